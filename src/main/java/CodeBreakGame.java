import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CodeBreakGame
{
    private static byte[][] emptyMenu;
    private static byte[][] menuKeys;
    private static byte[][] noMenuItems;
    private static byte[] emptyBytes;
    private static byte[][] codeDigits;
    private static byte[] blankBytes;
    private static byte[][] helpRows;
    private static byte[][] winRows;
    private static byte[][] loseRows;
    private static byte[][] extraRows;
    private static byte[][] hintRowsA;
    private static byte[][] hintRowsB;
    private static byte[][] creditRows;
    private static byte[][] extraMenu;
    static byte[][] activeRows;
    private static byte[] menuIds;
    private static byte[][] activeKeys;
    private static final int[] levelColors;
    private static final int[] levelBackdrops;
    private static int slotX;
    private static int slotY;
    private static int hintX;
    private static int hintY;
    private static short[][] levelLayouts;
    private static final int layoutCount;
    private static int layoutIndex;
    private static int layoutLeft;
    private static short[][] pageLayouts;
    private static byte[][] pageNames;
    private static final int pageCount;
    private static final int pageCellWidth;
    private static int pageSelect;
    private static int pageTextY;
    private static int textBaseY;
    static final int pageSpacing;
    private static int panelTop;
    private static int panelRowHeight;
    private static int panelBottom;
    private static String pendingTitle;
    private static final short[] titleBuffer;
    private static final String[] titleLines;
    private static int titleY;
    private static int titleHeight;
    static final int cellSize;
    private static int codeY;
    private static int boardTop;
    private static int boardHeight;
    private static int slotRowY;
    private static int activeSlot;
    private static boolean editing;
    private static int flashTimer;
    private static int shiftOffset;
    private static boolean stepDone;
    private static boolean codeValid;
    private static int repeatDelayCounter;
    private static final int repeatLimit;
    private static final String[] glyphTable;
    private static final byte[] currentCode;
    static String[] enteredCodes;
    static String[] guessCodes;
    private static int imageWidth;
    private static int imageHeight;
    private static int cursorSlot;
    static boolean cheatEnabled;
    static boolean cheatSeen;
    static boolean resumeFlag;
    private static boolean hintMode;
    static String[][] optionLabels;
    static int[][] optionCounts;
    static int[][] optionPicks;
    static int[][] optionMarks;
    private static int pageIndex;
    private static int infoY;
    private static int boardLeft;
    private static int boardRowHeight;
    private static int pageTop;
    private static int pageHeight;
    private static int pageCellHeight;
    private static int pageMaxRows;
    private static int animPhase;
    static boolean[] solvedFlags;
    static boolean[] unlockedFlags;
    static String[] menuLabels;
    static int selectedLevel;
    static int levelCount;
    private static int pageBlock;
    private static int menuStart;
    private static int menuLimit;
    static boolean[] revealedSlots;
    private static int titleCursor;
    private static int idleTicks;
    private static final int[] cycleDirs;
    private static int cycleStep;
    private static int cycleCount;
    static boolean cheatActive;
    private static int lastMenuOption;
    private static boolean extendedMenu;
    private static int choiceIndex;
    private static int choiceLimit;
    private static final int[] particleColors;
    private static int particleCursor;
    
    public CodeBreakGame() {
        GameLoop.setFrameRate(20);
    }
    
    static void updateState() {
        GameLoop.transitionOut = false;
        GameLoop.transitionIn = false;
        GameLoop.transitionDone = false;
        switch (GameLoop.screenId) {
            case 59: {
                Renderer.clearLayers();
                Renderer.cheatEnabled = false;
                Renderer.loadLayer(6);
                Renderer.resetLayers();
                Renderer.cheatEnabled = true;
                Renderer.loadLayer(5);
                Renderer.loadLayer(6);
                Renderer.loadLayer(7);
                Renderer.loadLayer(8);
                Renderer.loadLayer(9);
                Renderer.loadLayer(2);
                Renderer.loadLayer(0);
                Renderer.loadLayer(1);
                Renderer.loadLayer(4);
                Renderer.loadLayer(10);
                Renderer.loadLayer(11);
                Renderer.loadLayer(5, new byte[0]);
                Renderer.loadLayer(6, new byte[0]);
                Renderer.resetLayers();
                GameScreen.vibrate();
                CodeBreakGame.extendedMenu = true;
                SettingsStore.loadGmgConfig();
                SettingsStore.loadSettingsText();
                break;
            }
            case 60: {
                showMenu(CodeBreakGame.emptyMenu, GameLoop.textsSecondary[38], null);
                break;
            }
            case 62: {
                if (GameLoop.previousScreen == 70 || GameLoop.previousScreen == 65 || GameLoop.previousScreen == 76) {
                    GameLoop.transitionOut = true;
                }
                showMenu(CodeBreakGame.noMenuItems, null, null);
                Carousel.selectedIndex = CodeBreakGame.lastMenuOption;
                break;
            }
            case 63: {
                showMenu(CodeBreakGame.codeDigits, GameLoop.textsSecondary[2], null);
                break;
            }
            case 64: {
                CodeBreakGame.pendingTitle = GameLoop.textsSecondary[6];
                CodeBreakGame.titleHeight = 2 + Renderer.lineHeights[2];
                CodeBreakGame.titleY = 1;
                Renderer.textWidth(2, CodeBreakGame.pendingTitle, 0);
                showMenu(CodeBreakGame.hintRowsB, null, GameLoop.textsSecondary[31]);
                break;
            }
            case 65: {
                Renderer.clearLayers();
                Renderer.loadLayer(5);
                Renderer.loadLayer(6);
                Renderer.loadLayer(7);
                Renderer.loadLayer(8);
                Renderer.loadLayer(9);
                Renderer.loadLayer(12);
                Renderer.loadLayer(13);
                Renderer.loadLayer(10);
                Renderer.loadLayer(11);
                Renderer.loadLayer(2);
                Renderer.loadLayer(3);
                Renderer.loadLayer(22);
                Renderer.loadLayer(40);
                Renderer.loadLayer(54);
                Renderer.loadLayer(15);
                Renderer.loadLayer(20);
                Renderer.loadLayer(5, new byte[0]);
                Renderer.loadLayer(6, new byte[0]);
                Renderer.resetLayers();
                SettingsStore.loadSettings(0);
                SettingsStore.loadSettings(1);
                SettingsStore.loadSettings(2);
                if (GameLoop.previousScreen != 79 && GameLoop.previousScreen != 81) {
                    CodeBreakGame.lastMenuOption = 0;
                }
                GameBoard.pausePopup = 0;
                if (GameLoop.previousScreen == 51) {
                    GameLoop.requestScreen(84);
                    break;
                }
                GameLoop.requestScreen(62);
                break;
            }
            case 66: {
                CodeBreakGame.cycleStep = 0;
                CodeBreakGame.layoutIndex = 0;
                CodeBreakGame.layoutLeft = (416 - CodeBreakGame.levelLayouts[CodeBreakGame.layoutIndex].length * Renderer.lineHeights[0]) / 2;
                break;
            }
            case 67: {
                CodeBreakGame.pageSelect = 0;
                final byte wrapLines = Renderer.layoutLines(CodeBreakGame.pageLayouts[CodeBreakGame.pageSelect], GameLoop.textsExtra, CodeBreakGame.pageNames[CodeBreakGame.pageSelect], 352 - Renderer.layoutTable[20][3] - 10, 0, 2);
                CodeBreakGame.pageTextY = CodeBreakGame.panelBottom + 1 + (402 - wrapLines * CodeBreakGame.pageCellWidth - CodeBreakGame.panelBottom - 1) / 2;
                break;
            }
            case 68: {
                if (GameLoop.previousScreen == 70) {
                    GameLoop.transitionOut = true;
                }
                showMenu(CodeBreakGame.helpRows, GameLoop.textsSecondary[1], null);
                break;
            }
            case 69: {
                for (int i = 0; i < CodeBreakGame.enteredCodes.length; ++i) {
                    CodeBreakGame.guessCodes[i] = CodeBreakGame.enteredCodes[i];
                }
                showMenu((GameBoard.playerCount > 1) ? CodeBreakGame.winRows : CodeBreakGame.loseRows, GameLoop.textsSecondary[1], null);
                break;
            }
            case 70: {
                GameLoop.transitionOut = true;
                CodeBreakGame.codeValid = true;
                CodeBreakGame.stepDone = true;
                CodeBreakGame.activeSlot = 0;
                CodeBreakGame.editing = true;
                CodeBreakGame.flashTimer = 0;
                CodeBreakGame.shiftOffset = 0;
                for (int i = 0; i < GameBoard.playerCount; ++i) {
                    GameBoard.avatars[i] = i;
                }
                CodeBreakGame.cursorSlot = 0;
                // load the stored code as glyph indices; blanks map to the last glyph
                for (int i = 0; i < 4; ++i) {
                    if (i < CodeBreakGame.guessCodes[0].length() && CodeBreakGame.guessCodes[0].charAt(i) != ' ') {
                        if (CodeBreakGame.guessCodes[0].charAt(i) < 'A') {
                            CodeBreakGame.currentCode[i] = (byte)(CodeBreakGame.guessCodes[0].charAt(i) - '0' + 26);
                        }
                        else {
                            CodeBreakGame.currentCode[i] = (byte)(CodeBreakGame.guessCodes[0].charAt(i) - 'A');
                        }
                    }
                    else {
                        CodeBreakGame.currentCode[i] = 35;
                    }
                }
                GameLoop.selectedItem = 9;
                GameLoop.hoveredItem = 10;
                break;
            }
            case 71: {
                showMenu(CodeBreakGame.creditRows, null, String.valueOf(new StringBuffer().append(GameLoop.textsSecondary[27]).append(GameLoop.textsSecondary[30])));
                break;
            }
            case 73: {
                showMenu(CodeBreakGame.creditRows, null, String.valueOf(new StringBuffer().append(GameLoop.textsSecondary[28]).append(GameLoop.textsSecondary[30])));
                break;
            }
            case 75: {
                if (GameLoop.previousScreen == 76 || GameLoop.previousScreen == 77) {
                    GameLoop.transitionOut = true;
                }
                showMenu(CodeBreakGame.extraMenu, GameLoop.textsSecondary[34], null);
                break;
            }
            case 76: {
                CodeBreakGame.pageIndex = 0;
                break;
            }
            case 77: {
                CodeBreakGame.pageBlock = 0;
                break;
            }
            case 78:
            case 79:
            case 80: {
                if (GameLoop.previousScreen != 81) {
                    Renderer.loadLayer(5);
                    Renderer.loadLayer(6);
                    Renderer.loadLayer(7);
                    Renderer.loadLayer(8);
                    Renderer.loadLayer(9);
                    Renderer.loadLayer(10);
                    Renderer.loadLayer(11);
                    Renderer.loadLayer(57);
                    Renderer.loadLayer(58);
                    Renderer.loadLayer(59);
                    Renderer.loadLayer(60);
                    Renderer.loadLayer(5, new byte[0]);
                    Renderer.loadLayer(6, new byte[0]);
                    Renderer.resetLayers();
                }
                CodeBreakGame.choiceIndex = 0;
                CodeBreakGame.choiceLimit = ((SettingsStore.staticMode == 0) ? 2 : 3);
                Renderer.layoutLines(new short[1], SettingsStore.labels, null, 294, 0, 1);
                if (GameLoop.screenId == 78) {
                    GameLoop.transitionOut = true;
                }
                if (SettingsStore.mode == 1 && SettingsStore.staticMode == 0) {
                    GameLoop.requestScreen(81);
                    break;
                }
                break;
            }
            case 81: {
                showMenu(CodeBreakGame.hintRowsA, null, null);
                break;
            }
            case 82: {
                showMenu(CodeBreakGame.extraRows, null, null);
                break;
            }
            case 83: {
                GameBoard.avatars[0] = Math.abs(GameScreen.random.nextInt() % 6);
                GameBoard.playerCount = 1;
                GameBoard.selectedSlot = 0;
                break;
            }
            case 84: {
                CodeBreakGame.titleCursor = 0;
                CodeBreakGame.idleTicks = 0;
                break;
            }
        }
        updateFrame();
    }
    
    private static void showMenu(final byte[][] array, String magNeeded, String cheatSeen) {
        final int length = array.length;
        switch (GameLoop.screenId) {
            case 62: {
                CodeBreakGame.activeRows = new byte[array.length][];
                CodeBreakGame.menuIds = new byte[CodeBreakGame.emptyBytes.length];
                CodeBreakGame.activeKeys = new byte[CodeBreakGame.menuKeys.length][];
                int k = 0;
                CodeBreakGame.activeRows[0] = array[0];
                CodeBreakGame.activeKeys[0] = CodeBreakGame.menuKeys[0];
                CodeBreakGame.menuIds[0] = CodeBreakGame.emptyBytes[0];
                ++k;
                CodeBreakGame.activeRows[1] = array[1];
                CodeBreakGame.activeKeys[1] = CodeBreakGame.menuKeys[1];
                CodeBreakGame.menuIds[1] = CodeBreakGame.emptyBytes[1];
                if (CodeBreakGame.extendedMenu) {
                    ++k;
                    CodeBreakGame.activeRows[2] = array[2];
                    CodeBreakGame.activeKeys[2] = CodeBreakGame.menuKeys[2];
                    CodeBreakGame.menuIds[2] = CodeBreakGame.emptyBytes[2];
                }
                ++k;
                CodeBreakGame.activeRows[k] = array[3];
                CodeBreakGame.activeKeys[k] = CodeBreakGame.menuKeys[3];
                CodeBreakGame.menuIds[k] = CodeBreakGame.emptyBytes[3];
                ++k;
                CodeBreakGame.activeRows[k] = array[4];
                CodeBreakGame.activeKeys[k] = CodeBreakGame.menuKeys[4];
                CodeBreakGame.menuIds[k] = CodeBreakGame.emptyBytes[4];
                ++k;
                CodeBreakGame.activeRows[k] = array[5];
                CodeBreakGame.activeKeys[k] = CodeBreakGame.menuKeys[5];
                CodeBreakGame.menuIds[k] = CodeBreakGame.emptyBytes[5];
                if (SettingsStore.mode != 0 && SettingsStore.location == 1) {
                    ++k;
                    CodeBreakGame.activeRows[k] = array[6];
                    CodeBreakGame.activeKeys[k] = CodeBreakGame.menuKeys[6];
                    CodeBreakGame.menuIds[k] = CodeBreakGame.emptyBytes[6];
                }
                ++k;
                Carousel.setupCarousel(CodeBreakGame.activeKeys, CodeBreakGame.activeRows, 176, 277, 0, k, 176, 346, 3, 3, 0);
                Carousel.repeatEnabled = true;
                break;
            }
            case 63: {
                CodeBreakGame.activeRows = new byte[array.length][];
                CodeBreakGame.menuIds = new byte[CodeBreakGame.blankBytes.length];
                int k = 0;
                CodeBreakGame.activeRows[0] = array[0];
                CodeBreakGame.menuIds[0] = CodeBreakGame.blankBytes[0];
                ++k;
                if (GameScreen.vibrationBusy) {
                    CodeBreakGame.activeRows[1] = array[1];
                    CodeBreakGame.menuIds[1] = CodeBreakGame.blankBytes[1];
                    ++k;
                }
                Carousel.setupList(CodeBreakGame.activeRows, (short)176, (short)(CodeBreakGame.textBaseY + Renderer.layoutTable[2][6] + Renderer.fontHeights[2]), 0, k, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
                Carousel.repeatEnabled = true;
                Carousel.setSelection(0, MusicPlayer.maxVolumeIndex);
                if (GameScreen.vibrationBusy) {
                    Carousel.setSelection(1, GameScreen.vibrateOn ? 0 : 1);
                    break;
                }
                break;
            }
            default: {
                CodeBreakGame.activeRows = new byte[array.length][];
                for (int l = 0; l < length; ++l) {
                    CodeBreakGame.activeRows[l] = array[l];
                }
                Carousel.setupList(CodeBreakGame.activeRows, (short)176, (short)(CodeBreakGame.textBaseY + Renderer.layoutTable[2][6] + Renderer.fontHeights[2]), 0, length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
                Carousel.repeatEnabled = false;
                break;
            }
        }
        CodeBreakGame.titleLines[0] = null;
        CodeBreakGame.pendingTitle = magNeeded;
        if (magNeeded != null) {
            final int objSeen = CodeBreakGame.panelTop + (Renderer.lineHeights[2] + 2);
            CodeBreakGame.titleLines[0] = null;
            CodeBreakGame.titleHeight = 2 + Renderer.lineHeights[2];
            CodeBreakGame.titleY = Carousel.originY - objSeen;
            Renderer.textWidth(2, CodeBreakGame.pendingTitle, 0);
            return;
        }
        if (cheatSeen != null) {
            CodeBreakGame.pendingTitle = null;
            CodeBreakGame.titleBuffer[0] = 0;
            CodeBreakGame.titleLines[0] = cheatSeen;
            CodeBreakGame.titleHeight = 2 + Renderer.layoutLines(CodeBreakGame.titleBuffer, CodeBreakGame.titleLines, null, 342, 1, 0) * CodeBreakGame.panelRowHeight;
            final int objSeen = CodeBreakGame.panelTop + CodeBreakGame.titleHeight;
            CodeBreakGame.titleY = Carousel.originY - objSeen;
        }
    }
    
    static void handleInput() {
        switch (GameLoop.screenId) {
            case 59: {
                if (GameLoop.frameCount >= 30 * CodeBreakGame.levelColors.length) {
                    GameLoop.requestScreen(60);
                    return;
                }
                break;
            }
            case 60: {
                Carousel.update();
                if (Carousel.confirmed) {
                    if (Carousel.selectedIndex == 0) {
                        MusicPlayer.musicEnabled = true;
                        MusicPlayer.maxVolumeIndex = Carousel.selections[Carousel.selectedIndex] + 1;
                    }
                    else {
                        MusicPlayer.musicEnabled = false;
                        MusicPlayer.maxVolumeIndex = 0;
                    }
                    MusicPlayer.requestTrack((byte)1, 0);
                    if (SettingsStore.mode != 0 && SettingsStore.location == 0) {
                        GameLoop.requestScreen(78);
                        return;
                    }
                    GameLoop.requestScreen(65);
                    return;
                }
                break;
            }
            case 62: {
                Carousel.update();
                if (Carousel.confirmed) {
                    CodeBreakGame.lastMenuOption = Carousel.selectedIndex;
                    GameLoop.requestScreen(CodeBreakGame.menuIds[Carousel.selectedIndex]);
                    return;
                }
                break;
            }
            case 63: {
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                Carousel.update();
                if (Carousel.confirmed) {
                    if (CodeBreakGame.menuIds[Carousel.selectedIndex] != -1) {
                        GameLoop.requestScreen(CodeBreakGame.menuIds[Carousel.selectedIndex]);
                        return;
                    }
                    break;
                }
                if (Carousel.valueChanged) {
                    if (Carousel.selectedIndex == 0) {
                        MusicPlayer.musicEnabled = Carousel.selections[Carousel.selectedIndex] != 0;
                        MusicPlayer.maxVolumeIndex = Carousel.selections[Carousel.selectedIndex];
                        MusicPlayer.stop();
                        if (MusicPlayer.musicEnabled) {
                            MusicPlayer.requestTrack((byte)1, 0);
                        }
                    }
                    if (GameScreen.vibrationBusy) {
                        if (Carousel.selectedIndex == 1 && (GameScreen.vibrateOn = Carousel.selections[1] == 0)) {
                            GameScreen.vibrateFor(150);
                        }
                        SettingsStore.saveSettings(2);
                        return;
                    }
                }
                break;
            }
            case 64: {
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                Carousel.update();
                if (Carousel.confirmed) {
                    switch (Carousel.selectedIndex) {
                        case 0: {
                            GameLoop.requestScreen(62);
                            return;
                        }
                        case 1: {
                            if (SettingsStore.mode != 0 && SettingsStore.location == 2) {
                                GameLoop.requestScreen(80);
                                return;
                            }
                            GameLoop.exitRequested = true;
                            GameLoop.loading = true;
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                break;
            }
            case 66: {
                if (!CodeBreakGame.cheatActive) {
                    if (GameScreen.keyState != 0) {
                        if (GameScreen.consumeKey((byte)9, true) && CodeBreakGame.cycleCount < 10) {
                            ++CodeBreakGame.cycleCount;
                        }
                        if ((GameScreen.consumeKey((byte)0, true) && CodeBreakGame.cycleDirs[CodeBreakGame.cycleStep] == 0) || (GameScreen.consumeKey((byte)1, true) && CodeBreakGame.cycleDirs[CodeBreakGame.cycleStep] == 1)) {
                            ++CodeBreakGame.cycleStep;
                        }
                    }
                    if (CodeBreakGame.cycleStep == CodeBreakGame.cycleDirs.length) {
                        enableCheat();
                    }
                    if (CodeBreakGame.cycleStep == 10) {
                        SettingsStore.deleteStore("BZP");
                        SettingsStore.deleteStore("BZR");
                    }
                }
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    CodeBreakGame.layoutIndex = (CodeBreakGame.layoutIndex + 1) % CodeBreakGame.layoutCount;
                    CodeBreakGame.layoutLeft = (416 - CodeBreakGame.levelLayouts[CodeBreakGame.layoutIndex].length * Renderer.lineHeights[0] >> 1);
                    if (CodeBreakGame.cycleStep < CodeBreakGame.cycleDirs.length && CodeBreakGame.cycleDirs[CodeBreakGame.cycleStep] == 3) {
                        ++CodeBreakGame.cycleStep;
                        return;
                    }
                }
                else if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    CodeBreakGame.layoutIndex = (CodeBreakGame.layoutIndex - 1 + CodeBreakGame.layoutCount) % CodeBreakGame.layoutCount;
                    CodeBreakGame.layoutLeft = (416 - CodeBreakGame.levelLayouts[CodeBreakGame.layoutIndex].length * Renderer.lineHeights[0] >> 1);
                    if (CodeBreakGame.cycleStep < CodeBreakGame.cycleDirs.length && CodeBreakGame.cycleDirs[CodeBreakGame.cycleStep] == 2) {
                        ++CodeBreakGame.cycleStep;
                        return;
                    }
                }
                break;
            }
            case 67: {
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    CodeBreakGame.pageSelect = (CodeBreakGame.pageSelect + 1) % CodeBreakGame.pageCount;
                    final byte wrapLines = Renderer.layoutLines(CodeBreakGame.pageLayouts[CodeBreakGame.pageSelect], GameLoop.textsExtra, CodeBreakGame.pageNames[CodeBreakGame.pageSelect], 352 - Renderer.layoutTable[20][3] - 10, 0, 2);
                    CodeBreakGame.pageTextY = CodeBreakGame.panelBottom + 1 + (402 - wrapLines * CodeBreakGame.pageCellWidth - CodeBreakGame.panelBottom - 1) / 2;
                    return;
                }
                if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    CodeBreakGame.pageSelect = (CodeBreakGame.pageSelect - 1 + CodeBreakGame.pageCount) % CodeBreakGame.pageCount;
                    final byte wrapLines = Renderer.layoutLines(CodeBreakGame.pageLayouts[CodeBreakGame.pageSelect], GameLoop.textsExtra, CodeBreakGame.pageNames[CodeBreakGame.pageSelect], 352 - Renderer.layoutTable[20][3] - 10, 0, 2);
                    CodeBreakGame.pageTextY = CodeBreakGame.panelBottom + 1 + (402 - wrapLines * CodeBreakGame.pageCellWidth - CodeBreakGame.panelBottom - 1) / 2;
                    return;
                }
                break;
            }
            case 68: {
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(82);
                    return;
                }
                Carousel.update();
                if (Carousel.confirmed) {
                    GameBoard.playerCount = Carousel.selectedIndex + 2;
                    GameLoop.requestScreen(69);
                    return;
                }
                break;
            }
            case 69: {
                if (GameLoop.transitionIn) {
                    if (!GameLoop.transitionDone) {
                        break;
                    }
                    if (Carousel.selectedIndex == 0) {
                        GameLoop.requestScreen(70);
                        return;
                    }
                    GameBoard.avatars[0] = Math.abs(GameScreen.random.nextInt() % 6);
                    for (int i = 1; i < GameBoard.playerCount; ++i) {
                        GameBoard.avatars[i] = (GameBoard.avatars[i - 1] + 1) % 6;
                    }
                    for (int i = 0; i < GameBoard.playerCount; ++i) {
                        for (int j = 0; j < 4; ++j) {
                            if (j < CodeBreakGame.guessCodes[0].length() && CodeBreakGame.guessCodes[0].charAt(j) != ' ') {
                                if (CodeBreakGame.guessCodes[0].charAt(j) < 'A') {
                                    CodeBreakGame.currentCode[j] = (byte)(CodeBreakGame.guessCodes[0].charAt(j) - '0' + 26);
                                }
                                else {
                                    CodeBreakGame.currentCode[j] = (byte)(CodeBreakGame.guessCodes[0].charAt(j) - 'A');
                                }
                            }
                            else {
                                CodeBreakGame.currentCode[j] = 35;
                            }
                        }
                    }
                    GameBoard.startLevel();
                    return;
                }
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen((GameBoard.mode == 2) ? 68 : 82);
                    return;
                }
                Carousel.update();
                if (!Carousel.confirmed) {
                    break;
                }
                if (Carousel.selectedIndex == 0) {
                    GameLoop.transitionIn = true;
                }
                if (Carousel.selectedIndex == 1) {
                    GameLoop.transitionIn = true;
                    return;
                }
                break;
            }
            case 70: {
                if (GameLoop.transitionIn) {
                    if (!GameLoop.transitionDone) {
                        break;
                    }
                    if (CodeBreakGame.flashTimer > 100) {
                        GameLoop.requestScreen(69);
                    }
                    else {
                        GameBoard.startLevel();
                    }
                    return;
                }
                else {
                    // in the editor the name is checked on every frame: a default or returned name too
                    boolean b = !CodeBreakGame.editing;
                    if (CodeBreakGame.flashTimer <= 0) {
                        if (CodeBreakGame.editing) {
                            if (GameScreen.consumeKey((byte)17, true) || GameScreen.consumeKey((byte)1, true)) {
                                // step to the next level not yet taken by an earlier slot
                                CodeBreakGame.stepDone = false;
                                while (!CodeBreakGame.stepDone) {
                                    GameBoard.avatars[CodeBreakGame.activeSlot] = (GameBoard.avatars[CodeBreakGame.activeSlot] + 1) % 6;
                                    CodeBreakGame.stepDone = true;
                                    if (GameBoard.playerCount > 1) {
                                        for (int l = 0; l < CodeBreakGame.activeSlot; ++l) {
                                            if (GameBoard.avatars[CodeBreakGame.activeSlot] == GameBoard.avatars[l]) {
                                                CodeBreakGame.stepDone = false;
                                            }
                                        }
                                    }
                                }
                                CodeBreakGame.shiftOffset = Renderer.fontHeights[1] >> 1;
                            }
                            else if (GameScreen.consumeKey((byte)11, true) || GameScreen.consumeKey((byte)0, true)) {
                                CodeBreakGame.stepDone = false;
                                while (!CodeBreakGame.stepDone) {
                                    GameBoard.avatars[CodeBreakGame.activeSlot] = (GameBoard.avatars[CodeBreakGame.activeSlot] + 5) % 6;
                                    CodeBreakGame.stepDone = true;
                                    if (GameBoard.playerCount > 1) {
                                        for (int l = 0; l < CodeBreakGame.activeSlot; ++l) {
                                            if (GameBoard.avatars[CodeBreakGame.activeSlot] == GameBoard.avatars[l]) {
                                                CodeBreakGame.stepDone = false;
                                            }
                                        }
                                    }
                                }
                                CodeBreakGame.shiftOffset = -(Renderer.fontHeights[1] >> 1);
                            }
                            else if (GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)14, true)) {
                                CodeBreakGame.flashTimer = 10;
                            }
                            else if (GameScreen.consumeKey((byte)6, true)) {
                                if (CodeBreakGame.activeSlot - 1 >= 0) {
                                    CodeBreakGame.editing = false;
                                    --CodeBreakGame.activeSlot;
                                    CodeBreakGame.cursorSlot = 0;
                                    for (int l = 0; l < 4; ++l) {
                                        if (l < CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].length() && CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].charAt(l) != ' ') {
                                            if (CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].charAt(l) < 'A') {
                                                CodeBreakGame.currentCode[l] = (byte)(CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].charAt(l) - '0' + 26);
                                            }
                                            else {
                                                CodeBreakGame.currentCode[l] = (byte)(CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].charAt(l) - 'A');
                                            }
                                        }
                                        else {
                                            CodeBreakGame.currentCode[l] = 35;
                                        }
                                    }
                                }
                                else {
                                    GameLoop.transitionIn = true;
                                    CodeBreakGame.flashTimer = 199;
                                }
                            }
                        }
                        else {
                            if (GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)14, true)) {
                                if (CodeBreakGame.codeValid) {
                                    CodeBreakGame.flashTimer = 10;
                                }
                            }
                            else if (GameScreen.consumeKey((byte)6, true)) {
                                CodeBreakGame.editing = true;
                                CodeBreakGame.flashTimer = 0;
                            }
                            else if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                                CodeBreakGame.cursorSlot = (CodeBreakGame.cursorSlot + 1) % 4;
                            }
                            else if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                                CodeBreakGame.cursorSlot = (CodeBreakGame.cursorSlot + 3) % 4;
                            }
                            // held keys cycle the glyph after a short delay
                            if (CodeBreakGame.repeatDelayCounter == 0 || CodeBreakGame.repeatDelayCounter > CodeBreakGame.repeatLimit) {
                                if (GameScreen.consumeKey((byte)0, false) || GameScreen.consumeKey((byte)11, false)) {
                                    CodeBreakGame.currentCode[CodeBreakGame.cursorSlot] = (byte)((CodeBreakGame.currentCode[CodeBreakGame.cursorSlot] + 1) % 36);
                                    b = true;
                                }
                                else if (GameScreen.consumeKey((byte)1, false) || GameScreen.consumeKey((byte)17, false)) {
                                    CodeBreakGame.currentCode[CodeBreakGame.cursorSlot] = (byte)((CodeBreakGame.currentCode[CodeBreakGame.cursorSlot] + 35) % 36);
                                    b = true;
                                }
                            }
                            ++CodeBreakGame.repeatDelayCounter;
                            if (!GameScreen.consumeKey((byte)0, false) && !GameScreen.consumeKey((byte)11, false) && !GameScreen.consumeKey((byte)1, false) && !GameScreen.consumeKey((byte)17, false)) {
                                CodeBreakGame.repeatDelayCounter = 0;
                            }
                            if (b) {
                                CodeBreakGame.codeValid = false;
                                for (int l = 0; l < 4; ++l) {
                                    if (CodeBreakGame.currentCode[l] != 36) {
                                        CodeBreakGame.codeValid = true;
                                        break;
                                    }
                                }
                                // a code already used by an earlier slot is rejected
                                if (GameBoard.playerCount > 1) {
                                    for (int m = 0; m < CodeBreakGame.activeSlot; ++m) {
                                        String trim = "";
                                        for (int n = 0; n < 4; ++n) {
                                            trim = String.valueOf(new StringBuffer().append(trim).append(CodeBreakGame.glyphTable[CodeBreakGame.currentCode[n]]));
                                        }
                                        trim = trim.trim();
                                        if (CodeBreakGame.guessCodes[m].equals(trim)) {
                                            CodeBreakGame.codeValid = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (CodeBreakGame.flashTimer > 0) {
                        if (--CodeBreakGame.flashTimer <= 0) {
                            CodeBreakGame.flashTimer = 0;
                            if (CodeBreakGame.editing = !CodeBreakGame.editing) {
                                CodeBreakGame.guessCodes[CodeBreakGame.activeSlot] = "";
                                for (int i2 = 0; i2 < 4; ++i2) {
                                    CodeBreakGame.guessCodes[CodeBreakGame.activeSlot] = String.valueOf(new StringBuffer().append(CodeBreakGame.guessCodes[CodeBreakGame.activeSlot]).append(CodeBreakGame.glyphTable[CodeBreakGame.currentCode[i2]]));
                                }
                                CodeBreakGame.guessCodes[CodeBreakGame.activeSlot] = CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].trim();
                                if (CodeBreakGame.activeSlot + 1 < GameBoard.playerCount) {
                                    CodeBreakGame.cursorSlot = 0;
                                    ++CodeBreakGame.activeSlot;
                                    for (int l = 0; l < 4; ++l) {
                                        if (l < CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].length() && CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].charAt(l) != ' ') {
                                            if (CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].charAt(l) < 'A') {
                                                CodeBreakGame.currentCode[l] = (byte)(CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].charAt(l) - '0' + 26);
                                            }
                                            else {
                                                CodeBreakGame.currentCode[l] = (byte)(CodeBreakGame.guessCodes[CodeBreakGame.activeSlot].charAt(l) - 'A');
                                            }
                                        }
                                        else {
                                            CodeBreakGame.currentCode[l] = 35;
                                        }
                                    }
                                    CodeBreakGame.stepDone = false;
                                    while (!CodeBreakGame.stepDone) {
                                        GameBoard.avatars[CodeBreakGame.activeSlot] = (GameBoard.avatars[CodeBreakGame.activeSlot] + 1) % 6;
                                        CodeBreakGame.stepDone = true;
                                        for (int l = 0; l < CodeBreakGame.activeSlot; ++l) {
                                            if (GameBoard.avatars[CodeBreakGame.activeSlot] == GameBoard.avatars[l]) {
                                                CodeBreakGame.stepDone = false;
                                            }
                                        }
                                    }
                                }
                                else {
                                    GameLoop.transitionIn = true;
                                    CodeBreakGame.flashTimer = 99;
                                }
                            }
                        }
                        break;
                    }
                    break;
                }
            }
            case 71:
            case 73: {
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(82);
                    return;
                }
                Carousel.update();
                if (Carousel.confirmed) {
                    if (Carousel.selectedIndex == 0) {
                        CodeBreakGame.resumeFlag = true;
                        GameBoard.startLevel();
                    }
                    else if (Carousel.selectedIndex == 1) {
                        CodeBreakGame.resumeFlag = false;
                        if (GameLoop.screenId == 73) {
                            GameLoop.requestScreen(68);
                        }
                        else {
                            GameLoop.requestScreen(69);
                        }
                    }
                }
                if (GameLoop.screenId == 71) {
                    if (Carousel.focusChanged) {
                        CodeBreakGame.titleLines[0] = String.valueOf(new StringBuffer().append(GameLoop.textsSecondary[27]).append(GameLoop.textsSecondary[30 - Carousel.selectedIndex]));
                        CodeBreakGame.titleHeight = 2 + Renderer.layoutLines(CodeBreakGame.titleBuffer, CodeBreakGame.titleLines, null, 342, 1, 0) * CodeBreakGame.panelRowHeight;
                        final int objSeen = CodeBreakGame.panelTop + CodeBreakGame.titleHeight;
                        CodeBreakGame.titleY = Carousel.originY - objSeen;
                    }
                    break;
                }
                if (GameLoop.screenId == 73 && Carousel.focusChanged) {
                    CodeBreakGame.titleLines[0] = String.valueOf(new StringBuffer().append(GameLoop.textsSecondary[28]).append(GameLoop.textsSecondary[30 - Carousel.selectedIndex]));
                    CodeBreakGame.titleHeight = 2 + Renderer.layoutLines(CodeBreakGame.titleBuffer, CodeBreakGame.titleLines, null, 342, 1, 0) * CodeBreakGame.panelRowHeight;
                    final int objSeen = CodeBreakGame.panelTop + CodeBreakGame.titleHeight;
                    CodeBreakGame.titleY = Carousel.originY - objSeen;
                    break;
                }
                break;
            }
            case 75: {
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                Carousel.update();
                if (Carousel.confirmed) {
                    switch (Carousel.selectedIndex) {
                        case 0: {
                            CodeBreakGame.hintMode = false;
                            GameLoop.requestScreen(76);
                            break;
                        }
                        case 1: {
                            CodeBreakGame.hintMode = true;
                            GameLoop.requestScreen(76);
                            break;
                        }
                        case 2: {
                            GameLoop.requestScreen(77);
                            break;
                        }
                    }
                }
                break;
            }
            case 76: {
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(75);
                    GameBoard.insertIndex = 3;
                    return;
                }
                CodeBreakGame.animPhase = (CodeBreakGame.animPhase << 1) / 3;
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.transitionIn = true;
                    return;
                }
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    CodeBreakGame.pageIndex = (CodeBreakGame.pageIndex + 1) % 8;
                    if (CodeBreakGame.pageIndex == 4 && CodeBreakGame.hintMode) {
                        ++CodeBreakGame.pageIndex;
                        return;
                    }
                }
                else if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    CodeBreakGame.pageIndex = (CodeBreakGame.pageIndex - 1 + 8) % 8;
                    if (CodeBreakGame.pageIndex == 4 && CodeBreakGame.hintMode) {
                        --CodeBreakGame.pageIndex;
                        return;
                    }
                }
                break;
            }
            case 77: {
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(75);
                    return;
                }
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.transitionIn = true;
                    return;
                }
                if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    CodeBreakGame.pageBlock = (CodeBreakGame.pageBlock - 1 + 5) % 5;
                    return;
                }
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    CodeBreakGame.pageBlock = (CodeBreakGame.pageBlock + 1) % 5;
                    return;
                }
                break;
            }
            case 78: {
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(65);
                    return;
                }
                if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    if (CodeBreakGame.choiceIndex > 0) {
                        --CodeBreakGame.choiceIndex;
                    }
                }
                else if ((GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) && CodeBreakGame.choiceIndex < CodeBreakGame.choiceLimit) {
                    ++CodeBreakGame.choiceIndex;
                }
                if (SettingsStore.staticMode == 0) {
                    if (GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)14, true)) {
                        GameLoop.requestScreen(81);
                    }
                    if (GameScreen.consumeKey((byte)6, true)) {
                        GameLoop.transitionIn = true;
                        return;
                    }
                    break;
                }
                else if (SettingsStore.staticMode == 1) {
                    if (GameScreen.consumeKey((byte)6, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)14, true)) {
                        GameLoop.transitionIn = true;
                        return;
                    }
                    break;
                }
                break;
            }
            case 79: {
                if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    if (CodeBreakGame.choiceIndex > 0) {
                        --CodeBreakGame.choiceIndex;
                    }
                }
                else if ((GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) && CodeBreakGame.choiceIndex < CodeBreakGame.choiceLimit) {
                    ++CodeBreakGame.choiceIndex;
                }
                if (SettingsStore.staticMode == 0) {
                    if (GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)14, true)) {
                        GameLoop.requestScreen(81);
                        return;
                    }
                    if (GameScreen.consumeKey((byte)6, true)) {
                        GameLoop.requestScreen(65);
                        return;
                    }
                    break;
                }
                else if (SettingsStore.staticMode == 1) {
                    if (GameScreen.consumeKey((byte)6, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)14, true)) {
                        GameLoop.requestScreen(65);
                        return;
                    }
                    break;
                }
                break;
            }
            case 80: {
                if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    if (CodeBreakGame.choiceIndex > 0) {
                        --CodeBreakGame.choiceIndex;
                    }
                }
                else if ((GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) && CodeBreakGame.choiceIndex < CodeBreakGame.choiceLimit) {
                    ++CodeBreakGame.choiceIndex;
                }
                if (SettingsStore.staticMode == 0) {
                    if (GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)14, true)) {
                        GameLoop.requestScreen(81);
                        return;
                    }
                    if (GameScreen.consumeKey((byte)6, true)) {
                        GameLoop.exitGame();
                        return;
                    }
                    break;
                }
                else if (SettingsStore.staticMode == 1) {
                    if (GameScreen.consumeKey((byte)6, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)14, true)) {
                        GameLoop.exitGame();
                        return;
                    }
                    break;
                }
                break;
            }
            case 81: {
                Carousel.update();
                if (Carousel.confirmed) {
                    if (Carousel.selectedIndex == 1) {
                        if (SettingsStore.mode == 1) {
                            SettingsStore.openPlatformUrl(SettingsStore.urls[3]);
                        }
                        else {
                            SettingsStore.openPlatformUrl(SettingsStore.urls[CodeBreakGame.choiceIndex]);
                        }
                    }
                    else if (Carousel.selectedIndex == 0) {
                        if (SettingsStore.location == 2) {
                            GameLoop.exitGame();
                        }
                        else {
                            GameLoop.requestScreen(65);
                        }
                    }
                }
                if (SettingsStore.location == 1 && GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(65);
                    return;
                }
                break;
            }
            case 82: {
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                Carousel.update();
                if (Carousel.confirmed) {
                    switch (Carousel.selectedIndex) {
                        case 0: {
                            GameBoard.mode = 0;
                            GameBoard.playerCount = 1;
                            if (CodeBreakGame.cheatEnabled) {
                                GameLoop.requestScreen(71);
                            }
                            else {
                                CodeBreakGame.cheatEnabled = false;
                                CodeBreakGame.resumeFlag = false;
                                System.gc();
                                SettingsStore.saveSettings(0);
                                GameLoop.requestScreen(69);
                            }
                            return;
                        }
                        case 1: {
                            GameBoard.mode = 2;
                            if (CodeBreakGame.cheatSeen) {
                                GameLoop.requestScreen(73);
                            }
                            else {
                                CodeBreakGame.cheatSeen = false;
                                CodeBreakGame.resumeFlag = false;
                                GameBoard.playerCount = 1;
                                System.gc();
                                SettingsStore.saveSettings(0);
                                GameLoop.requestScreen(68);
                            }
                            return;
                        }
                        case 2: {
                            GameBoard.mode = 1;
                            GameLoop.requestScreen(83);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 83: {
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    GameBoard.selectedSlot = (byte)((GameBoard.selectedSlot + 1) % 8);
                }
                else if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    GameBoard.selectedSlot = (byte)((GameBoard.selectedSlot + 8 - 1) % 8);
                }
                else if (GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)14, true)) {
                    if (CodeBreakGame.revealedSlots[GameBoard.selectedSlot]) {
                        GameBoard.startLevel();
                        return;
                    }
                }
                else if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(82);
                    return;
                }
                break;
            }
            case 84: {
                ++CodeBreakGame.idleTicks;
                if (GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)14, true) || CodeBreakGame.idleTicks > 100) {
                    if (CodeBreakGame.titleCursor + 1 < CodeBreakGame.layoutCount) {
                        ++CodeBreakGame.titleCursor;
                        CodeBreakGame.idleTicks = 0;
                    }
                    else {
                        GameLoop.requestScreen(62);
                    }
                    return;
                }
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                break;
            }
            case 85: {
                if (GameScreen.consumeKey((byte)5, true)) {
                    if (SettingsStore.platformRequested) {
                        SettingsStore.platformRequested = false;
                        GameLoop.requestScreen(79);
                    }
                    else {
                        GameLoop.requestScreen(GameLoop.previousScreen);
                    }
                    updateFrame();
                    break;
                }
                break;
            }
        }
    }
    
    static void drawLayers(final Graphics graphics, final int n) {
        if ((n & 0x1) != 0x0) {
            for (int i = 0; i < 22; ++i) {
                graphics.setColor(Renderer.blendColor(0, 3492188, i * 11));
                graphics.fillRect(0, i * 20, 352, 21);
            }
        }
        if ((n & 0x2) != 0x0) {
            final int objSeen = GameLoop.repaintCount % Renderer.layoutTable[41][3];
            Renderer.drawImage(18, objSeen, 0, 0, 0);
            Renderer.drawImage(18, objSeen, Renderer.layoutTable[41][4], 0, 0);
            Renderer.drawImage(18, objSeen - Renderer.layoutTable[41][3], 0, 0, 0);
            Renderer.drawImage(18, objSeen - Renderer.layoutTable[41][3], Renderer.layoutTable[41][4], 0, 0);
            Renderer.drawImage(18, objSeen + Renderer.layoutTable[41][3], 0, 0, 0);
            Renderer.drawImage(18, objSeen + Renderer.layoutTable[41][3], Renderer.layoutTable[41][4], 0, 0);
        }
        if ((n & 0x4) != 0x0) {
            if (GameLoop.repaintCount % 20 == 0) {
                final int n2 = Math.abs(GameScreen.random.nextInt() % 352) << 16;
                final int n3 = Math.abs(GameScreen.random.nextInt() % 416) << 16;
                final int n4 = CodeBreakGame.particleColors[CodeBreakGame.particleCursor++ % CodeBreakGame.particleColors.length];
                for (int j = 0; j < 20; ++j) {
                    final int n5 = (j << 9) / 20;
                    final int n6 = Renderer.sinTable[n5 % 512] * 3;
                    final int n7 = Renderer.sinTable[(n5 + 127) % 512] * 3 + GameScreen.random.nextInt() % 65536;
                    final int n8 = n6 + GameScreen.random.nextInt() % 65536;
                    Renderer.spawnParticle(n2, n3, n7, n8, n7 >> 5, (n8 >> 5) - 3000, (byte)28, n4, (byte)1);
                }
            }
            Renderer.drawParticles(graphics, true);
        }
        if ((n & 0x10) != 0x0) {
            Renderer.drawImage(20, (-Renderer.layoutTable[20][3] >> 1) + Renderer.layoutTable[19][5], 0, 0, 0);
            Renderer.drawImage(19, (Renderer.layoutTable[20][3] >> 1) + Renderer.layoutTable[19][3] - Renderer.layoutTable[19][5], 0, 0, 2);
            if ((n & 0x8) != 0x0) {
                Renderer.drawImage(3, 58, 52, 0, CodeBreakGame.cheatActive ? 3 : 0);
            }
        }
        if ((n & 0x20) != 0x0) {
            final int objSeen2 = 88 - Renderer.layoutTable[19][5];
            final int objSeen3 = 264 + Renderer.layoutTable[19][5];
            for (int k = objSeen2; k < objSeen3; k += Renderer.layoutTable[20][3]) {
                int n9 = 0;
                if (k + Renderer.layoutTable[20][3] > objSeen3) {
                    n9 = -(k + Renderer.layoutTable[20][3] - objSeen3);
                }
                Renderer.drawImage(20, k + n9, 0, 0, 0);
            }
            Renderer.drawImage(19, 88 - Renderer.layoutTable[19][3] + Renderer.layoutTable[19][5], 0, 0, 0);
            Renderer.drawImage(19, 264 + Renderer.layoutTable[19][3] - Renderer.layoutTable[19][5], 0, 0, 2);
            if ((n & 0x8) != 0x0) {
                Renderer.drawImage(2, 176, CodeBreakGame.textBaseY, 0, CodeBreakGame.cheatActive ? 3 : 0);
            }
        }
        if ((n & 0x80) != 0x0) {
            Renderer.drawImage(20, -35, 0, 0, 0);
            Renderer.drawImage(20, 278, 0, 0, 0);
            Renderer.drawImage(19, 88 - Renderer.layoutTable[19][3] + Renderer.layoutTable[19][5], 0, 0, 0);
            Renderer.drawImage(19, 264 + Renderer.layoutTable[19][3] - Renderer.layoutTable[19][5], 0, 0, 2);
            if ((n & 0x8) != 0x0) {
                Renderer.drawImage(2, 176, CodeBreakGame.textBaseY, 0, CodeBreakGame.cheatActive ? 3 : 0);
            }
        }
        if ((n & 0x40) != 0x0) {
            final int objSeen5 = (GameLoop.repaintCount << 1) % 200;
            final int n2 = (objSeen5 < 100) ? (255 - objSeen5) : (objSeen5 + 55);
            Renderer.fillShade(graphics, 88 - Renderer.layoutTable[19][5], 0, 176 + (Renderer.layoutTable[19][5] << 1), 416, 1852825, n2);
            Renderer.drawImage(19, 88 - Renderer.layoutTable[19][3] + Renderer.layoutTable[19][5], 0, 0, 0);
            Renderer.drawImage(19, 264 + Renderer.layoutTable[19][3] - Renderer.layoutTable[19][5], 0, 0, 2);
            if ((n & 0x8) != 0x0) {
                Renderer.drawImage(2, 176, CodeBreakGame.textBaseY, 0, CodeBreakGame.cheatActive ? 3 : 0);
            }
        }
    }
    
    static void render(final Graphics graphics) {
        switch (GameLoop.screenId) {
            case 59: {
                int frameCount = GameLoop.frameCount / 30;
                if (frameCount >= CodeBreakGame.levelBackdrops.length) {
                    frameCount = CodeBreakGame.levelBackdrops.length - 1;
                }
                graphics.setColor(CodeBreakGame.levelBackdrops[frameCount]);
                graphics.fillRect(0, 0, 352, 416);
                if (frameCount < CodeBreakGame.levelBackdrops.length - 1) {
                    Renderer.drawImage(CodeBreakGame.levelColors[frameCount], 176, 208, 0, 0);
                    return;
                }
                Renderer.drawImage(CodeBreakGame.levelColors[frameCount], 0, 0, 0, 0);
                return;
            }
            case 60: {
                drawLayers(graphics, 41);
                Carousel.render(graphics);
                GameLoop.drawSoftKeys(9, -1);
                return;
            }
            case 62:
            case 63:
            case 64:
            case 68:
            case 69:
            case 71:
            case 73:
            case 75:
            case 82: {
                drawLayers(graphics, 138);
                final Graphics renderer = graphics;
                if (CodeBreakGame.titleLines[0] != null) {
                    renderer.setColor(55, 40, 75);
                    renderer.fillRect(0, CodeBreakGame.titleY, 352, CodeBreakGame.titleHeight);
                    renderer.setColor(128, 100, 167);
                    renderer.fillRect(0, CodeBreakGame.titleY, 352, 1);
                    renderer.fillRect(0, CodeBreakGame.titleY + CodeBreakGame.titleHeight - 1, 352, 1);
                    final int objSeen = CodeBreakGame.titleY + (CodeBreakGame.panelRowHeight + CodeBreakGame.titleHeight >> 1) - CodeBreakGame.panelRowHeight * Renderer.lineCount / 2;
                    Renderer.drawWrappedText(renderer, CodeBreakGame.titleBuffer, CodeBreakGame.titleLines, null, 176, objSeen, 342, 1, 0, CodeBreakGame.panelRowHeight, 3, -1, false, true);
                }
                Carousel.render(graphics);
                if (GameLoop.screenId == 62) {
                    GameLoop.drawSoftKeys(9, -1);
                    return;
                }
                GameLoop.drawSoftKeys(9, 10);
                return;
            }
            case 66: {
                drawLayers(graphics, 29);
                int objSeen = CodeBreakGame.layoutLeft;
                for (int i = 0; i < CodeBreakGame.levelLayouts[CodeBreakGame.layoutIndex].length; ++i) {
                    Renderer.drawText(graphics, 0, GameLoop.textsExtra[CodeBreakGame.levelLayouts[CodeBreakGame.layoutIndex][i]], 176 + (Renderer.layoutTable[20][3] >> 2), objSeen, 2, 17, -1);
                    objSeen += Renderer.lineHeights[0];
                }
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(CodeBreakGame.layoutIndex + 1).append("/").append(CodeBreakGame.levelLayouts.length)), 176, 415, 2, 65, -1);
                if (CodeBreakGame.cheatActive) {
                    Renderer.drawText(graphics, 1, "CHEAT OK!!!", 1, 1, 1, 20, -1);
                }
                CodeBreakGame.slotX = 132;
                CodeBreakGame.slotY = 416 - (Renderer.fontHeights[0] >> 1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    Renderer.drawImage(16, CodeBreakGame.slotX, CodeBreakGame.slotY, 0, 0);
                }
                CodeBreakGame.hintX = 220;
                CodeBreakGame.hintY = 416 - (Renderer.fontHeights[0] >> 1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    Renderer.drawImage(17, CodeBreakGame.hintX, CodeBreakGame.hintY, 0, 0);
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 67: {
                drawLayers(graphics, 29);
                Renderer.drawWrappedText(graphics, CodeBreakGame.pageLayouts[CodeBreakGame.pageSelect], GameLoop.textsExtra, CodeBreakGame.pageNames[CodeBreakGame.pageSelect], Renderer.layoutTable[20][3] - 1, CodeBreakGame.pageTextY, 352 - Renderer.layoutTable[20][3] - 10, 0, 2, CodeBreakGame.pageCellWidth, 20, -1, false, true);
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(CodeBreakGame.pageSelect + 1).append("/").append(CodeBreakGame.pageLayouts.length)), 176, 415, 2, 65, -1);
                CodeBreakGame.slotX = 132;
                CodeBreakGame.slotY = 416 - (Renderer.fontHeights[0] >> 1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    Renderer.drawImage(16, CodeBreakGame.slotX, CodeBreakGame.slotY, 0, 0);
                }
                CodeBreakGame.hintX = 220;
                CodeBreakGame.hintY = 416 - (Renderer.fontHeights[0] >> 1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    Renderer.drawImage(17, CodeBreakGame.hintX, CodeBreakGame.hintY, 0, 0);
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 70: {
                drawLayers(graphics, 5);
                if (GameBoard.playerCount > 1) {
                    for (int j = 0; j < GameBoard.playerCount; ++j) {
                        final int n = 88 + 264 / (GameBoard.playerCount + 1) * (j + 1);
                        if (j < CodeBreakGame.activeSlot || (GameLoop.transitionIn && CodeBreakGame.flashTimer < 100) || (j == CodeBreakGame.activeSlot && !CodeBreakGame.editing)) {
                            Renderer.drawImageScaled(21 + GameBoard.avatars[j], n + 1, CodeBreakGame.codeY + 1, 128, 128, 255, 0);
                        }
                        else {
                            Renderer.drawText(graphics, 2, "?", n + 1, CodeBreakGame.codeY + 1, 0, 3, -1);
                        }
                        graphics.setColor(9868950);
                        if (j == CodeBreakGame.activeSlot && GameLoop.repaintCount % 10 < 5) {
                            graphics.setColor(16777215);
                        }
                        graphics.drawRect(n - (CodeBreakGame.cellSize >> 2), CodeBreakGame.codeY - (CodeBreakGame.cellSize >> 2), CodeBreakGame.cellSize >> 1, CodeBreakGame.cellSize >> 1);
                        if (j < CodeBreakGame.activeSlot || (GameLoop.transitionIn && CodeBreakGame.flashTimer < 100)) {
                            Renderer.drawText(graphics, 0, CodeBreakGame.guessCodes[j], n, CodeBreakGame.codeY + (CodeBreakGame.cellSize >> 2) + 3, 1, 17, -1);
                        }
                    }
                }
                drawBevelBox(graphics, 220, 208, CodeBreakGame.cellSize);
                Renderer.drawImage(21 + GameBoard.avatars[CodeBreakGame.activeSlot], 220, 208, 0, 0);
                if (CodeBreakGame.editing && (CodeBreakGame.flashTimer & 0x1) == 0x0) {
                    int n2 = 0;
                    int n3 = 0;
                    if (CodeBreakGame.shiftOffset < 0) {
                        n2 = CodeBreakGame.shiftOffset++;
                    }
                    if (CodeBreakGame.shiftOffset > 0) {
                        n3 = CodeBreakGame.shiftOffset--;
                    }
                    Carousel.drawArrow(graphics, 220, 208 - (CodeBreakGame.cellSize >> 1) - 26 + n2, CodeBreakGame.cellSize - (CodeBreakGame.cellSize >> 2) - n2, 2);
                    Carousel.drawArrow(graphics, 220, 208 + (CodeBreakGame.cellSize >> 1) + 26 + n3, CodeBreakGame.cellSize - (CodeBreakGame.cellSize >> 2) + n3, 3);
                }
                if (!CodeBreakGame.editing) {
                    graphics.setColor(0);
                    graphics.fillRect(0, CodeBreakGame.boardTop, 352, CodeBreakGame.boardHeight);
                    graphics.setColor(9868950);
                    graphics.fillRect(0, CodeBreakGame.boardTop - 1, 352, 1);
                    graphics.fillRect(0, CodeBreakGame.boardTop + CodeBreakGame.boardHeight, 352, 1);
                    drawDialogBox(graphics, 220, CodeBreakGame.boardTop, 210, Renderer.lineHeights[1], GameLoop.textsSecondary[17]);
                    if (!CodeBreakGame.codeValid) {
                        Renderer.drawText(graphics, 0, GameLoop.textsSecondary[72], 210, CodeBreakGame.boardTop + CodeBreakGame.boardHeight + Renderer.lineHeights[0], 1, 3, -1);
                    }
                }
                for (int k = 0; k < 4; ++k) {
                    if (CodeBreakGame.editing || (CodeBreakGame.flashTimer & 0x1) != 0x1) {
                        Renderer.drawText(graphics, 2, CodeBreakGame.glyphTable[CodeBreakGame.currentCode[k]], 168 + k * 35, CodeBreakGame.slotRowY, 0, 3, -1);
                    }
                    if ((GameLoop.repaintCount & 0x3) < 2 && k == CodeBreakGame.cursorSlot && !CodeBreakGame.editing && CodeBreakGame.flashTimer == 0) {
                        Renderer.drawImage(14, 168 + k * 35 - 1, CodeBreakGame.slotRowY - (Renderer.lineHeights[2] >> 1), 0, 0);
                        Renderer.drawImage(15, 168 + k * 35 - 1, CodeBreakGame.slotRowY - 1 + (Renderer.lineHeights[2] >> 1), 0, 0);
                    }
                }
                drawLayers(graphics, 24);
                if (!CodeBreakGame.codeValid && !CodeBreakGame.editing) {
                    GameLoop.drawSoftKeys(-1, 10);
                    return;
                }
                GameLoop.drawSoftKeys(12, 10);
                return;
            }
            case 76: {
                final byte hintModeB = (byte)(CodeBreakGame.hintMode ? 8 : 0);
                drawLayers(graphics, 3);
                Renderer.drawText(graphics, 2, GameLoop.textsSecondary[34], 176, CodeBreakGame.infoY - 1, 0, 65, -1);
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append("-").append(GameLoop.textsSecondary[CodeBreakGame.hintMode ? 1 : 0]).append("-")), 176, CodeBreakGame.infoY + 1, 1, 17, -1);
                GameBoard.drawPanel(graphics, 22, CodeBreakGame.boardLeft, 308, CodeBreakGame.boardRowHeight);
                System.out.println("444444444444444444");
                Renderer.drawImage(152 + CodeBreakGame.pageIndex + (CodeBreakGame.hintMode ? 2 : 0), 44 + (CodeBreakGame.boardRowHeight >> 1), CodeBreakGame.boardLeft + (CodeBreakGame.boardRowHeight >> 1), 0, 0);
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(GameLoop.textsPrimary[GameBoard.titleTextIds[CodeBreakGame.pageIndex + hintModeB][0]]).append(" ").append(GameLoop.textsPrimary[GameBoard.titleTextIds[CodeBreakGame.pageIndex + hintModeB][1]])), 307, CodeBreakGame.boardLeft + (CodeBreakGame.boardRowHeight >> 1), 1, 10, -1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    CodeBreakGame.slotX = 40;
                    CodeBreakGame.slotY = CodeBreakGame.boardLeft + (CodeBreakGame.boardRowHeight >> 1);
                    CodeBreakGame.hintX = 312;
                    CodeBreakGame.hintY = CodeBreakGame.boardLeft + (CodeBreakGame.boardRowHeight >> 1);
                    Renderer.drawImage(16, CodeBreakGame.slotX, CodeBreakGame.slotY, 0, 0);
                    Renderer.drawImage(17, CodeBreakGame.hintX, CodeBreakGame.hintY, 0, 0);
                }
                GameBoard.drawPanel(graphics, 22, CodeBreakGame.pageTop, 308, CodeBreakGame.pageHeight);
                System.out.println("555555555555555555555555");
                // shrink the icons when they do not fit into a row
                int n4 = 256;
                int iconSize = CodeBreakGame.pageMaxRows;
                if (iconSize > CodeBreakGame.pageCellHeight - 13) {
                    n4 = 256 * (CodeBreakGame.pageCellHeight - 13) / iconSize;
                    iconSize = CodeBreakGame.pageCellHeight - 13;
                }
                for (int l = 0; l < 3; ++l) {
                    final int objSeen2 = ((l & 0x1) == 0x0) ? CodeBreakGame.animPhase : (-CodeBreakGame.animPhase);
                    final int n5 = CodeBreakGame.pageTop + l * CodeBreakGame.pageCellHeight + (CodeBreakGame.pageCellHeight >> 1);
                    Renderer.drawText(graphics, 1, String.valueOf(CodeBreakGame.optionCounts[CodeBreakGame.pageIndex + hintModeB][l]), objSeen2 + 308, n5, 0, 10, -1);
                    Renderer.drawText(graphics, 1, CodeBreakGame.optionLabels[CodeBreakGame.pageIndex + hintModeB][l], objSeen2 + 44 + iconSize + 4, n5, 0, 6, -1);
                    Renderer.drawBar(graphics, objSeen2 + 44, n5 - (iconSize >> 1), iconSize, iconSize, 6902784, 13016832, 8);
                    if (CodeBreakGame.optionPicks[CodeBreakGame.pageIndex + hintModeB][l] != -1) {
                        if (n4 == 256) {
                            Renderer.drawImage(27 + CodeBreakGame.optionPicks[CodeBreakGame.pageIndex + hintModeB][l], objSeen2 + 44 + (iconSize >> 1), n5, 0, 0);
                        }
                        else {
                            Renderer.drawImageScaled(27 + CodeBreakGame.optionPicks[CodeBreakGame.pageIndex + hintModeB][l], objSeen2 + 44 + (iconSize >> 1), n5, n4, n4, 255, 0);
                        }
                    }
                    graphics.setColor(16777215);
                    graphics.drawRect(objSeen2 + 44, n5 - (iconSize >> 1), iconSize - 1, iconSize - 1);
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 77: {
                drawLayers(graphics, 5);
                Renderer.drawText(graphics, 2, GameLoop.textsSecondary[49], 176, CodeBreakGame.infoY - 1, 0, 65, -1);
                GameBoard.drawPanel(graphics, 22, 52, 308, 312);
                System.out.println("666666666666666666");
                for (int n6 = 0; n6 < 2; ++n6) {
                    final int n7 = (n6 == 0) ? (52 + Renderer.lineHeights[0]) : 208;
                    final short n8 = (short)(n6 + 51 + (CodeBreakGame.pageBlock << 1));
                    Renderer.drawText(graphics, 0, GameLoop.textsSecondary[n8], 44, n7, 2, 518, -1);
                    if (CodeBreakGame.solvedFlags[n8 - 51]) {
                        Renderer.drawText(graphics, 0, GameLoop.textsSecondary[71], 308, n7, 2, 10, -1);
                    }
                    Renderer.drawWrappedText(graphics, new short[] { (short)(n8 + 10) }, GameLoop.textsSecondary, null, 44, n7 + Renderer.lineHeights[1], 264, 0, 2, CodeBreakGame.panelRowHeight, 6, -1, false, true);
                }
                final int n9 = 364 - Renderer.lineHeights[0];
                final int objSeen3 = Renderer.textWidth(0, "WWWW", 2);
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(CodeBreakGame.pageBlock + 1).append("/").append(5)), 176, n9, 2, 3, -1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    CodeBreakGame.slotX = 176 - (objSeen3 >> 1);
                    CodeBreakGame.slotY = n9;
                    CodeBreakGame.hintX = 176 + (objSeen3 >> 1);
                    CodeBreakGame.hintY = n9;
                    Renderer.drawImage(16, CodeBreakGame.slotX, CodeBreakGame.slotY, 0, 0);
                    Renderer.drawImage(17, CodeBreakGame.hintX, CodeBreakGame.hintY, 0, 0);
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 78:
            case 79:
            case 80: {
                if (SettingsStore.mode == 1 && SettingsStore.staticMode == 0) {
                    break;
                }
                drawLayers(graphics, 6);
                int objSeen = 416 - Renderer.lineHeights[0] * (Renderer.lineCount + 1);
                if (SettingsStore.mode == 1) {
                    if (SettingsStore.imageFound) {
                        Renderer.drawImage(200, 0, 208 - ((Image)Renderer.images[57][0]).getHeight() / 2, 0, 0);
                        objSeen = 312 + Renderer.lineHeights[0];
                    }
                    Renderer.drawWrappedText(graphics, new short[1], SettingsStore.labels, null, 176, objSeen, 335, 0, 2, Renderer.lineHeights[0], 3, -1, false, true);
                }
                else {
                    Renderer.drawImage(197 + CodeBreakGame.choiceIndex, 0, 208 - ((Image)Renderer.images[57 + CodeBreakGame.choiceIndex][0]).getHeight() / 2, 0, 0);
                    objSeen = 416 - Renderer.fontHeights[0] + 1;
                    Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(CodeBreakGame.choiceIndex + 1).append("/").append(CodeBreakGame.choiceLimit + 1)), 176, objSeen, 2, 3, -1);
                    CodeBreakGame.slotX = 132;
                    CodeBreakGame.slotY = objSeen;
                    if (CodeBreakGame.choiceIndex > 0 && (GameLoop.repaintCount & 0x3) > 0) {
                        Renderer.drawImage(16, CodeBreakGame.slotX, CodeBreakGame.slotY, 0, 0);
                    }
                    CodeBreakGame.hintX = 220;
                    CodeBreakGame.hintY = objSeen;
                    if (CodeBreakGame.choiceIndex < CodeBreakGame.choiceLimit && (GameLoop.repaintCount & 0x3) > 0) {
                        Renderer.drawImage(17, CodeBreakGame.hintX, CodeBreakGame.hintY, 0, 0);
                    }
                }
                GameBoard.drawPanel(graphics, 22, 3, 308, Renderer.lineHeights[0]);
                System.out.println("111111111111111111111111111");
                Renderer.drawText(graphics, 0, SettingsStore.labels[1], 176, (Renderer.lineHeights[0] >> 1) + 3, 2, 3, -1);
                if (SettingsStore.location == 1) {
                    GameLoop.drawSoftKeys(9, 10);
                    return;
                }
                GameLoop.drawSoftKeys(9, 12);
                return;
            }
            case 81: {
                drawLayers(graphics, 6);
                GameBoard.drawPanel(graphics, 22, 3, 308, Renderer.lineHeights[0]);
                System.out.println("22222222222222222222222222");
                Renderer.drawText(graphics, 0, SettingsStore.labels[1], 176, (Renderer.lineHeights[0] >> 1) + 3, 2, 3, -1);
                GameBoard.drawPanel(graphics, -5, Renderer.lineHeights[0] << 1, 362, Renderer.lineHeights[0] * (Renderer.lineCount + 1));
                System.out.println("333333333333333333333");
                short[] array4 = { 0 };
                if (SettingsStore.appState == 0) {
                    array4 = new short[] { 0, 2 };
                }
                Renderer.drawWrappedText(graphics, array4, SettingsStore.labels, null, 176, Renderer.lineHeights[0] * 3, 294, 0, 1, Renderer.lineHeights[0], 3, -1, false, true);
                Carousel.render(graphics);
                if (SettingsStore.location == 1) {
                    GameLoop.drawSoftKeys(9, 10);
                    return;
                }
                GameLoop.drawSoftKeys(9, -1);
                return;
            }
            case 83: {
                drawLayers(graphics, 29);
                int n10 = 0;
                if (!CodeBreakGame.revealedSlots[GameBoard.selectedSlot]) {
                    n10 = 256;
                }
                graphics.setColor(0);
                graphics.fillRect(0, CodeBreakGame.imageHeight, 352, CodeBreakGame.imageWidth);
                graphics.setColor(9868950);
                graphics.fillRect(0, CodeBreakGame.imageHeight - 1, 352, 1);
                graphics.fillRect(0, CodeBreakGame.imageHeight + CodeBreakGame.imageWidth, 352, 1);
                drawDialogBox(graphics, 176, CodeBreakGame.imageHeight, 308, Renderer.lineHeights[1], GameLoop.textsSecondary[42]);
                final String s = String.valueOf(new StringBuffer().append(GameLoop.textsPrimary[GameBoard.titleTextIds[GameBoard.selectedSlot][0]]).append(" ").append(GameLoop.textsPrimary[GameBoard.titleTextIds[GameBoard.selectedSlot][1]]));
                Renderer.drawText(graphics, 1, s, 176, 208, 0, 3 | n10, -1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    CodeBreakGame.slotX = 176 - (Renderer.textWidth(1, s, 0) >> 1) - 22;
                    CodeBreakGame.slotY = 208;
                    CodeBreakGame.hintX = 176 + (Renderer.textWidth(1, s, 0) >> 1) + 22;
                    CodeBreakGame.hintY = 208;
                    Renderer.drawImage(16, CodeBreakGame.slotX, CodeBreakGame.slotY, 0, 0);
                    Renderer.drawImage(17, CodeBreakGame.hintX, CodeBreakGame.hintY, 0, 0);
                }
                if (!CodeBreakGame.revealedSlots[GameBoard.selectedSlot]) {
                    Renderer.drawText(graphics, 0, GameLoop.textsSecondary[44], 349, CodeBreakGame.imageHeight + CodeBreakGame.imageWidth - 2, 2, 72, -1);
                }
                if (CodeBreakGame.revealedSlots[GameBoard.selectedSlot]) {
                    GameLoop.drawSoftKeys(9, 10);
                    return;
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 84: {
                drawLayers(graphics, 29);
                for (int n11 = 0; n11 < CodeBreakGame.levelLayouts[CodeBreakGame.titleCursor].length && CodeBreakGame.idleTicks > n11; ++n11) {
                    Renderer.drawText(graphics, 0, GameLoop.textsExtra[CodeBreakGame.levelLayouts[CodeBreakGame.titleCursor][n11]], 330, (n11 + 1) * Renderer.lineHeights[0], 2, 24, -1);
                }
                GameLoop.drawSoftKeys(12, 10);
                return;
            }
            case 85: {
                drawLayers(graphics, 45);
                Renderer.drawText(graphics, 1, GameLoop.textsPrimary[105], 176, 207, 0, 3, -1);
                GameLoop.drawSoftKeys(9, -1);
                break;
            }
        }
    }
    
    private static void drawDialogBox(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final String s) {
        final int n5 = n - n3 / 2;
        final int objSeen = n2 - n4 / 2;
        graphics.setColor(9868950);
        graphics.fillRect(n5, objSeen - 4, n3, n4 + 8);
        graphics.setColor(1052688);
        graphics.fillRoundRect(n5 + 17, objSeen, n3 - 34, n4, 3, 3);
        graphics.fillRect(n5 + 1, objSeen - 4 - 1, n3 - 2, 1);
        graphics.fillRect(n5 + 1, objSeen + 4 + n4, n3 - 2, 1);
        for (int i = 0; i < 19; ++i) {
            graphics.setColor(Renderer.blendColor(9868950, 1052688, i * 12));
            graphics.fillRect(n5 + 1 + n3 / 20 * i, objSeen - 4 - 1, n3 / 20, 1);
            graphics.fillRect(n5 + n3 - 1 - n3 / 20 * (i + 1), objSeen + 4 + n4, n3 / 20, 1);
        }
        if (s != null) {
            Renderer.drawText(graphics, 1, s, n, n2 + 1, 0, 3, -1);
        }
    }
    
    private static void drawBevelBox(final Graphics graphics, final int n, final int n2, final int n3) {
        final int objSeen = n3 / 10;
        graphics.setColor(200, 200, 200);
        graphics.fillRect(220 - (n3 + objSeen >> 1), 208 - (n3 + objSeen >> 1), n3 + objSeen, n3 + objSeen);
        graphics.setColor(150, 150, 150);
        graphics.fillRect(220 - (n3 + objSeen >> 1) - 1, 208 - (n3 + objSeen >> 1), 1, n3 + objSeen);
        graphics.fillRect(220 + (n3 + objSeen >> 1), 208 - (n3 + objSeen >> 1), 1, n3 + objSeen);
        graphics.fillRect(220 - (n3 + objSeen >> 1), 208 - (n3 + objSeen >> 1) - 1, n3 + objSeen, 1);
        graphics.fillRect(220 - (n3 + objSeen >> 1), 208 + (n3 + objSeen >> 1), n3 + objSeen, 1);
        for (int i = 0; i < 10; ++i) {
            graphics.setColor(140 - (i << 3), 140 - (i << 3), 140 - (i << 3));
            graphics.fillRect(220 - (n3 >> 1), 208 - (n3 >> 1) + n3 * i / 10, n3, objSeen + 1);
        }
    }
    
    private static void enableCheat() {
        for (int i = 0; i < CodeBreakGame.revealedSlots.length; ++i) {
            CodeBreakGame.revealedSlots[i] = true;
        }
        SettingsStore.saveSettings(1);
        CodeBreakGame.cheatActive = true;
    }
    
    private static void updateFrame() {
        switch (GameLoop.screenId) {
            case 62:
            case 63:
            case 64:
            case 66:
            case 67:
            case 68:
            case 69:
            case 71:
            case 73:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83: {
                if (MusicPlayer.players[1] == null) {
                    MusicPlayer.stop();
                    MusicPlayer.requestTrack((byte)1, 0);
                    break;
                }
                break;
            }
            case 70: {
                if (MusicPlayer.players[2] == null) {
                    MusicPlayer.stop();
                    MusicPlayer.requestTrack((byte)2, 0);
                    break;
                }
                break;
            }
        }
    }
    
    static {
        emptyMenu = new byte[][] { { 12, 13, 14 }, { 11 } };
        menuKeys = new byte[][] { { 33 }, { 34 }, { 35 }, { 36 }, { 37 }, { 38 }, { 39 } };
        noMenuItems = new byte[][] { { 41 }, { 48 }, { 2 }, { 3 }, { 4 }, { 5 }, { 39 } };
        emptyBytes = new byte[] { 82, 75, 63, 67, 66, 64, 79 };
        codeDigits = new byte[][] { { 11, 12, 13, 14 }, { 15, 16 } };
        blankBytes = new byte[] { -1, -1 };
        helpRows = new byte[][] { { 24 }, { 25 }, { 26 } };
        winRows = new byte[][] { { 37 }, { 35 } };
        loseRows = new byte[][] { { 36 }, { 35 } };
        extraRows = new byte[][] { { 0 }, { 23 }, { 43 } };
        hintRowsA = new byte[][] { { 8 }, { 7 } };
        hintRowsB = new byte[][] { { 8 }, { 7 } };
        creditRows = new byte[][] { { 32 }, { 33 } };
        extraMenu = new byte[][] { { 0 }, { 1 }, { 49 } };
        levelColors = new int[] { 1, 4 };
        levelBackdrops = new int[] { 0, 2237030 };
        levelLayouts = new short[][] { { 1, 2, 3 }, { 1, 2, 8, 12, 13 }, { 4, 5, 16, 17, 11 }, { 6, 7 }, { 5, 9, 0, 7, 10 }, { 14, 15, 12, 13, 11 }, { 18, 0, 19, 22, 21, 20 }, { 18, 0, 33, 34, 35, 36, 37 }, { 18, 0, 39, 40, 41, 42 }, { 18, 0, 39, 43, 44, 45 }, { 24, 0, 25, 26, 0, 66, 67 }, { 24, 0, 27, 28, 0, 29, 30, 68 }, { 24, 0, 31, 32, 0, 33, 38, 69 }, { 48, 49 } };
        layoutCount = CodeBreakGame.levelLayouts.length;
        pageLayouts = new short[][] { { 50, 0, 51 }, { 50, 0, 52 }, { 50, 0, 53 }, { 54, 0, 55 }, { 56, 0, 57, 0, 58 }, { 59, 0, 60, 0, 61 }, { 59, 0, 62, 0, 63 }, { 64, 0, 65 } };
        pageNames = new byte[CodeBreakGame.pageLayouts.length][];
        pageCount = CodeBreakGame.pageLayouts.length;
        pageCellWidth = Renderer.lineHeights[0] - 2;
        CodeBreakGame.textBaseY = 20 + Renderer.layoutTable[2][6];
        pageSpacing = Renderer.lineHeights[1] << 1;
        CodeBreakGame.panelTop = Renderer.lineHeights[2];
        CodeBreakGame.panelRowHeight = Renderer.lineHeights[1];
        CodeBreakGame.panelBottom = Renderer.lineHeights[2] + 2;
        titleBuffer = new short[1];
        titleLines = new String[1];
        cellSize = Renderer.layoutTable[21][4];
        CodeBreakGame.codeY = cellSize >> 2;
        CodeBreakGame.codeY += 20;
        CodeBreakGame.boardTop = 208 + cellSize;
        CodeBreakGame.boardHeight = Renderer.lineHeights[2] << 1;
        CodeBreakGame.slotRowY = CodeBreakGame.boardTop + (CodeBreakGame.boardHeight >> 1) + (Renderer.lineHeights[0] >> 1);
        repeatLimit = 5;
        glyphTable = new String[36];
        currentCode = new byte[4];
        enteredCodes = new String[] { "PYR1", "PYR2", "PYR3", "PYR4" };
        guessCodes = new String[4];
        CodeBreakGame.imageWidth = Renderer.lineHeights[2] << 1;
        CodeBreakGame.imageHeight = 208 - (CodeBreakGame.imageWidth >> 1);
        // glyphs A-Z followed by 0-9
        final char[] array = new char[1];
        for (int i = 0; i < 26; ++i) {
            array[0] = (char)(i + 65);
            CodeBreakGame.glyphTable[i] = new String(array);
        }
        for (int i = 0; i < 10; ++i) {
            array[0] = (char)(i + 48);
            CodeBreakGame.glyphTable[i + 26] = new String(array);
        }
        optionLabels = new String[16][3];
        optionCounts = new int[16][3];
        optionPicks = new int[16][3];
        optionMarks = new int[16][3];
        CodeBreakGame.infoY = Renderer.lineHeights[2];
        CodeBreakGame.boardLeft = CodeBreakGame.infoY + Renderer.lineHeights[0];
        CodeBreakGame.boardRowHeight = Renderer.layoutTable[152][3] + 17;
        CodeBreakGame.pageTop = CodeBreakGame.boardLeft + CodeBreakGame.boardRowHeight + Renderer.lineHeights[0];
        CodeBreakGame.pageHeight = 416 - CodeBreakGame.pageTop - Renderer.lineHeights[0];
        CodeBreakGame.pageCellHeight = CodeBreakGame.pageHeight / 3;
        CodeBreakGame.pageMaxRows = Renderer.layoutTable[27][3];
        for (int i = 0; i < 16; ++i) {
            for (int j = 0; j < 3; ++j) {
                CodeBreakGame.optionLabels[i][j] = "-   ";
                CodeBreakGame.optionCounts[i][j] = 0;
                CodeBreakGame.optionPicks[i][j] = -1;
                CodeBreakGame.optionMarks[i][j] = 0;
            }
        }
        solvedFlags = new boolean[10];
        unlockedFlags = new boolean[10];
        menuLabels = new String[10];
        for (int i = 0; i < 10; ++i) {
            CodeBreakGame.menuLabels[i] = "-   ";
        }
        CodeBreakGame.menuStart = 16 + Renderer.lineHeights[2];
        CodeBreakGame.menuLimit = 10 + CodeBreakGame.menuStart;
        revealedSlots = new boolean[8];
        // key sequence checked on screen 66 that unlocks every slot
        cycleDirs = new int[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
        CodeBreakGame.cheatActive = false;
        particleColors = new int[] { 16751001, 10066431, 10092441, 16777062 };
    }
}
