/*
 * Runs the front-end screens selected by GameLoop.state: intro, main and settings menus, exit
 * prompt, credits, help, name and avatar entry, records, stage select, link pages and the credits
 * roll. setupScreen runs on entering a state: it clears the shared GameLoop flags, loads sprite
 * groups, and builds menus through showMenu into currentOptions, screenTargets and OptionPicker.
 * handleInput runs each tick, reads keys through GameCanvas.consumeKey and OptionPicker, and moves
 * to another state with GameLoop.requestState. drawScreen then paints the same state using
 * drawLayers, drawDialog and drawFrame. All of this state is static and shared, so setupScreen
 * must run for a state before handleInput and drawScreen read what it prepared, such as
 * screenTargets, helpTextY or nameLetters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelData {
    /**
     * Each row is a list of label ids handed to OptionPicker as one menu row. Rows of the settings
     * menu hold two ids; their position is set with OptionPicker.setSelection and read back from
     * OptionPicker.itemValues.
     */
    private static byte[][] startOptions = new byte[][]{{10}, {11}};
    private static byte[][] mainOptions = new byte[][]{{41}, {48}, {2}, {3}, {4}, {5}, {39}};
    /**
     * Parallel to mainOptions: entry i is the state requested when the row built from
     * mainOptions[i] is closed. showMenu copies both arrays in step, so a skipped row keeps labels
     * and targets aligned. For example, with hasExtraOption false, picker row 2 shows
     * mainOptions[3] and leads to state 67.
     */
    private static byte[] mainMenuTargets = new byte[]{82, 76, 63, 67, 66, 64, 79};
    private static byte[][] settingsMenuOptions = new byte[][]{{11, 10}, {15, 16}};
    /**
     * Same length as settingsMenuOptions; -1 marks a row that changes a value in place rather than
     * opening a screen.
     */
    private static byte[] settingsMenuTargets = new byte[]{-1, -1};
    private static byte[][] playerOptions = new byte[][]{{36}, {35}};
    private static byte[][] playOptions = new byte[][]{{0}, {43}};
    private static byte[][] linkConfirmOptions = new byte[][]{{8}, {7}};
    private static byte[][] exitConfirmOptions = new byte[][]{{8}, {7}};
    private static byte[][] continueOptions = new byte[][]{{32}, {33}};
    /**
     * Filled by showMenu for each menu state. In states 62 and 63 it is sized to every source row,
     * so trailing slots can stay null beyond the row count given to OptionPicker.
     */
    static byte[][] currentOptions;
    /**
     * Built alongside currentOptions in states 62 and 63 only; handleInput indexes it with
     * OptionPicker.selectedIndex in those two states.
     */
    private static byte[] screenTargets;
    /**
     * Sprite ids of the intro frames, one per 30 units of GameLoop.cursorPos. handleInput leaves
     * state 59 once cursorPos reaches 30 times the frame count, 60 here.
     */
    private static int[] introFrames = new int[]{1, 4};
    /**
     * Background fill colour for each intro frame, indexed the same way as introFrames.
     */
    private static int[] introColors = new int[]{0, 2237030};
    /**
     * Arrow positions are written by drawScreen just before it draws the page arrows for the
     * current screen.
     */
    private static int arrowLeftX;
    private static int arrowRightX;
    private static int arrowLeftY;
    private static int arrowRightY;
    /**
     * Each row lists indexes into GameLoop.textsC for one credits page. creditsPageCount follows the row
     * count, 14.
     */
    private static short[][] creditsPages = new short[][]{{1, 2, 3}, {1, 2, 8, 12, 13}, {4, 5, 16, 17, 11}, {6, 7}, {5, 9, 0, 7, 10}, {14, 15, 12, 13, 11}, {18, 0, 19, 22, 21, 20}, {18, 0, 33, 34, 35, 36, 37}, {18, 0, 39, 40, 41, 42}, {18, 0, 39, 43, 44, 45}, {24, 0, 25, 26, 0, 66, 67}, {24, 0, 27, 28, 0, 29, 30, 68}, {24, 0, 31, 32, 0, 33, 38, 69}, {48, 49}};
    private static int creditsPageCount = creditsPages.length;
    private static int creditsPage = 0;
    /**
     * Y of the first credits line, recomputed whenever creditsPage changes so each page is
     * centred.
     */
    private static int creditsTopY;
    /**
     * Each row is one help page: a list of GameLoop.textsC indexes that is wrapped and drawn as
     * one block.
     */
    private static short[][] helpPages = new short[][]{{50, 0, 51}, {50, 0, 52}, {50, 0, 53}, {54, 0, 55}, {56, 0, 57, 0, 58}, {59, 0, 60, 0, 61}, {59, 0, 62, 0, 63}, {64, 0, 65}};
    private static int helpPageCount = helpPages.length;
    /**
     * Line height used both to centre the help block and to draw it, so the two stay consistent.
     */
    private static int helpLineHeight = Sprites.layoutSizes[0];
    private static int helpPage = 0;
    /**
     * Y of the title sprite (sprite 2) drawn by drawLayers. Menus built by the configure path
     * start below it at titleBaseY + spriteBounds[2][6] + spriteSizes[2].
     */
    private static int titleBaseY = 10 + Sprites.spriteBounds[2][6];
    /**
     * Twice layoutSizes[1]; passed as the last argument of OptionPicker.configure for every menu
     * built through configure.
     */
    static final int menuRowHeight = Sprites.layoutSizes[1] << 1;
    private static int lineSpacing = Sprites.layoutSizes[2];
    private static int textLineHeight = Sprites.layoutSizes[1];
    private static int helpTopY = Sprites.layoutSizes[2] + 2;
    private static String currentText;
    /**
     * The single entry 0 makes countLines and drawTextBlock take their text from textLines[0].
     */
    private static short[] textCodes = new short[]{0};
    /**
     * Index 0 holds the wrapped prompt text. drawScreen draws the text band only while
     * textLines[0] is non-null, so a menu built with a one-line title leaves no band.
     */
    private static String[] textLines = new String[1];
    private static int textTopY;
    /**
     * Band height is 2 plus the wrapped line count times textLineHeight; two lines of 14 px give
     * 30.
     */
    private static int textHeight;
    /**
     * Taken from the bounds of sprite 20, the first avatar sprite, since state 70 draws sprite 20
     * + PlayerSettings.optionIndex. Sizes the avatar frame and places the name box below it.
     */
    static final int avatarSize;
    /**
     * Starts avatarSize below the avatar centre at y 104, which clears the avatar's lower half.
     */
    private static int nameBoxY;
    private static int nameBoxHeight;
    private static int letterY;
    /**
     * True while state 70 is on the avatar step, false while the four letters are being edited.
     */
    private static boolean pickingAvatar;
    private static int repeatDelayTicks;
    /**
     * Counts down after a confirm in state 70. While positive, input is not read and drawScreen
     * blinks the arrows or letters on its low bit.
     */
    private static int holdTimer;
    private static int arrowSlide;
    private static int keyHeldTicks;
    /**
     * Gates confirming in the letter editor and picks whether drawScreen shows soft-key mark 12 on
     * state 70.
     */
    private static boolean hasChars;
    /**
     * Dark band in state 83. listBoxY centres it on y 104, where the stage name is drawn.
     */
    private static int listBoxHeight;
    private static int listBoxY;
    /**
     * Which of the four name slots is edited; moves with +1 and +3 modulo 4, so left from slot 0
     * goes to slot 3.
     */
    private static int letterCursor;
    /**
     * Which of the six high-score tables state 76 shows, in the range 0..5.
     */
    private static int recordsStage;
    /**
     * headerY, panelY, panelSpan, valueY, valueSpan and rowHeight lay out the records screen from
     * top to bottom. They are computed once in the static initializer.
     */
    private static int headerY;
    private static int panelY;
    private static int panelSpan;
    private static int valueY;
    private static int valueSpan;
    /**
     * One third of valueSpan, one band for each of the three entries of a table.
     */
    private static int rowHeight;
    /**
     * Size taken from sprite 26, the first records avatar sprite, since a row draws sprite 26 +
     * its avatar index.
     */
    private static int avatarIconSize;
    /**
     * Horizontal shift of the records rows; handleInput in state 76 shrinks it each tick.
     */
    private static int rowSlideOffset;
    private static int labelY;
    private static int bottomY;
    /**
     * Copied into nickname each time state 69 is entered.
     */
    static String defaultName;
    /**
     * Up to four characters, built from letterTable and trimmed in state 70, and read back into
     * nameLetters with the reverse mapping.
     */
    static String nickname;
    private static int helpTextY;
    /**
     * When set, choosing row 0 of the play menu (state 82) leads to the continue prompt (state 71)
     * instead of straight to the name screens.
     */
    static boolean saveAvailable;
    static boolean continuing;
    /**
     * Four parallel tables of six rows by three entries: name, score, avatar index (-1 for none)
     * and flag.
     */
    static String[][] highScoreNames;
    static int[][] highScores;
    static int[][] highScoreAvatars;
    static int[][] highScoreFlags;
    /**
     * Position in patternSequence reached on the credits screen; a key that does not match leaves
     * it unchanged.
     */
    private static int patternIndex;
    /**
     * Main menu row last chosen; restored when state 62 is entered and reset to 0 in state 65.
     */
    private static int lastChoice;
    /**
     * One flag per stage; in state 83 a stage starts only when its flag is set.
     */
    static boolean[] solvedFlags;
    /**
     * creditsRollPage and creditsRollTicks drive the automatic credits roll of state 84.
     */
    private static int creditsRollPage;
    private static int creditsRollTicks;
    /**
     * Expected key codes for the credits sequence: the codes 0, 1, 2, 3 in order, three times
     * over.
     */
    private static int[] patternSequence;
    /**
     * Post-incremented once per firework burst and taken modulo palette.length, so bursts cycle
     * through the four colours.
     */
    private static int paletteIndex;
    /**
     * Set by markAllSolved. It switches the last drawSprite argument of the title sprite to 3,
     * shows a notice on the credits screen and stops the sequence check.
     */
    static boolean cheatActivated;
    /**
     * Page shown on states 78 to 80, clamped to 0..lastPageIndex.
     */
    private static int pageIndex;
    /**
     * Set in state 59; when false, showMenu leaves out main menu row 2.
     */
    private static boolean hasExtraOption;
    private static int lastPageIndex;
    private static int[] palette;
    /**
     * Four indexes into letterTable, one per name slot.
     */
    private static byte[] nameLetters;
    private static String[] letterTable;

    static {
        avatarSize = Sprites.spriteBounds[20][4];
        // Is also used for the grey edge lines just outside the name box.
        nameBoxY = 104 + avatarSize;
        nameBoxHeight = Sprites.layoutSizes[2] << 1;
        // Vertical position of the name letters, half a text height below the centre of the name
        // box.
        letterY = nameBoxY + (nameBoxHeight >> 1) + (Sprites.layoutSizes[0] >> 1);
        // Five ticks of a held step key pass before letters start repeating.
        repeatDelayTicks = 5;
        letterTable = new String[36];
        nameLetters = new byte[4];
        defaultName = "PYR1";
        listBoxHeight = Sprites.layoutSizes[2] << 1;
        // Centres the band on y 104: 104 minus half its height.
        listBoxY = 104 - (listBoxHeight >> 1);
        // letters A-Z followed by digits 0-9
        char[] cs = new char[1];
        // Indexes 0..25 hold 'A'..'Z' and indexes 26..35 hold '0'..'9'. nameLetters values index
        // this table directly.
        for (int letter = 0; letter < 26; letter++) {
            cs[0] = (char) (letter + 65);
            letterTable[letter] = new String(cs);
        }
        for (int digit = 0; digit < 10; digit++) {
            cs[0] = (char) (digit + 48);
            letterTable[digit + 26] = new String(cs);
        }
        // Six tables, one per stage, with three entries each.
        highScoreNames = new String[6][3];
        highScores = new int[6][3];
        highScoreAvatars = new int[6][3];
        highScoreFlags = new int[6][3];
        // headerY takes layoutSizes[2], and the panel starts one text height (layoutSizes[0])
        // below it.
        panelY = (headerY = Sprites.layoutSizes[2]) + Sprites.layoutSizes[0];
        // The panel is 8 px taller than sprite 54, the first of the stage sprites drawn inside it.
        panelSpan = Sprites.spriteBounds[54][3] + 8;
        valueY = panelY + panelSpan + Sprites.layoutSizes[0];
        // The entries fill the space from valueY to one text height above the bottom of the 208 px
        // area. With valueY 100 and layoutSizes[0] 12, valueSpan is 96 and rowHeight 32.
        rowHeight = (valueSpan = 208 - valueY - Sprites.layoutSizes[0]) / 3;
        avatarIconSize = Sprites.spriteBounds[26][3];
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 3; col++) {
                // Placeholder entries: a dash name, score 0, and avatar -1 so drawScreen draws no
                // avatar icon.
                highScoreNames[row][col] = "-   ";
                highScores[row][col] = 0;
                highScoreAvatars[row][col] = -1;
                highScoreFlags[row][col] = 0;
            }
        }
        labelY = 12 + Sprites.layoutSizes[2];
        bottomY = 10 + labelY;
        solvedFlags = new boolean[6];
        // Three repeats of the codes 0..3, so the full sequence is twelve keys long.
        patternSequence = new int[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
        cheatActivated = false;
        // Four RGB colours for the firework bursts of drawLayers.
        palette = new int[]{16751001, 10066431, 10092441, 16777062};
    }

    public LevelData() {
        // Only sets the frame rate to 20; none of the static fields are touched.
        GameLoop.setFps(20);
    }

    /**
     * Called on entering a state. It first clears GameLoop.inputLocked, wantsExit and
     * transitionReady, then prepares the state, then calls ensureMusic.
     */
    static void setupScreen() {
        GameLoop.inputLocked = false;
        GameLoop.wantsExit = false;
        GameLoop.transitionReady = false;
        switch (GameLoop.state) {
            case 59:
                // Loads in two passes: groups 5 and 6 are loaded and finished with
                // Sprites.blockInput false, then the remaining groups are loaded with blockInput
                // true.
                Sprites.beginLoading();
                Sprites.loadGroup(5);
                Sprites.blockInput = false;
                Sprites.loadGroup(6);
                Sprites.finishLoading();
                Sprites.blockInput = true;
                Sprites.loadGroup(6);
                Sprites.loadGroup(7);
                Sprites.loadGroup(8);
                Sprites.loadGroup(9);
                Sprites.loadGroup(2);
                Sprites.loadGroup(0);
                Sprites.loadGroup(1);
                Sprites.loadGroup(10);
                Sprites.loadGroup(4);
                Sprites.finishLoading();
                // Runs after every sprite group has finished loading.
                GameCanvas.initialize();
                hasExtraOption = true;
                if (!GameCanvas.flagSound) {
                    break;
                }
                break;
            case 60:
                showMenu(startOptions, GameLoop.cellLabels[38], null);
                break;
            case 62:
                // Coming back from name entry (70), loading (65) or records (76) sets inputLocked
                // again after it was cleared above.
                if (GameLoop.prevState == 70 || GameLoop.prevState == 65 || GameLoop.prevState == 76) {
                    GameLoop.inputLocked = true;
                }
                showMenu(mainOptions, null, null);
                // Assigned after showMenu has built the picker, so the cursor returns to the row
                // last chosen.
                OptionPicker.selectedIndex = lastChoice;
                break;
            case 63:
                showMenu(settingsMenuOptions, GameLoop.cellLabels[2], null);
                break;
            case 64:
                // The prompt shown is the wrapped block from cellLabels[31]; showMenu sets the
                // band height and position from it.
                currentText = GameLoop.cellLabels[6];
                textHeight = 2 + Sprites.layoutSizes[2];
                textTopY = 1;
                Sprites.stringWidth(2, currentText, 0);
                showMenu(exitConfirmOptions, null, GameLoop.cellLabels[31]);
                break;
            case 65:
                // Loading state: it loads the menu sprite groups, reads save slots 0 to 2 only
                // when arriving from the start screen (60), and then forwards at once.
                Sprites.beginLoading();
                Sprites.loadGroup(5);
                Sprites.loadGroup(6);
                Sprites.loadGroup(7);
                Sprites.loadGroup(8);
                Sprites.loadGroup(9);
                Sprites.loadGroup(2);
                Sprites.loadGroup(11);
                Sprites.loadGroup(13);
                Sprites.loadGroup(27);
                Sprites.loadGroup(10);
                Sprites.loadGroup(25);
                Sprites.loadGroup(3);
                Sprites.finishLoading();
                if (GameLoop.prevState == 60) {
                    SaveManager.loadSaveData(0);
                    SaveManager.loadSaveData(1);
                    SaveManager.loadSaveData(2);
                }
                lastChoice = 0;
                PlayerSettings.pendingMode = (byte) 0;
                // Arriving from state 50 leads to the credits roll (84); any other source leads to
                // the main menu.
                if (GameLoop.prevState == 50){
                    GameLoop.requestState(84);
                }
                else{
                    GameLoop.requestState(62);
                }
                break;
            case 66:
                // Resetting patternIndex here means a partly entered sequence does not carry over
                // into the next visit.
                patternIndex = 0;
                creditsPage = 0;
                // Centres the page's lines on the 208 px height. Five lines 16 px apart give (208 - 80) /
                // 2 = 64.
                creditsTopY = (208 - creditsPages[creditsPage].length * Sprites.layoutSizes[0]) / 2;
                break;
            case 67:
                helpPage = 0;
                // The wrap width, 208 minus sprite 19's width minus 10, matches the width
                // drawScreen uses for the help block, so the counted lines match the drawn ones.
                byte lineCount = Sprites.countLines(helpPages[helpPage], GameLoop.textsC, null, 208 - Sprites.spriteBounds[19][3] - 10, 0, 1);
                // Centres the wrapped help text in the band from helpTopY + 1 down to 194. With
                // 4 lines of 12 px and helpTopY 20, that is 21 + (194 - 48 - 21) / 2 = 83.
                helpTextY = helpTopY + 1 + (194 - lineCount * helpLineHeight - helpTopY - 1) / 2;
                break;
            case 69:
                // Each visit starts from defaultName, so a name from an earlier visit is replaced.
                nickname = defaultName;
                showMenu(playerOptions, GameLoop.cellLabels[1], null);
                break;
            case 70:
                GameLoop.inputLocked = true;
                // Entry opens on the avatar step with the first avatar, letter slot 0 and hasChars
                // true.
                pickingAvatar = true;
                hasChars = true;
                holdTimer = 0;
                arrowSlide = 0;
                PlayerSettings.optionIndex = (0);
                letterCursor = 0;
                // Characters below 'A' are taken as digits and map to 26..35, letters map to
                // 0..25, and a missing or blank character gets 35. For example, nickname "AB"
                // gives {0, 1, 35, 35}.
                for (int slot = 0; slot < 4; slot++) {
                    if (slot < nickname.length() && nickname.charAt(slot) != ' ') {
                        if (nickname.charAt(slot) < 'A') {
                            nameLetters[slot] = (byte) (nickname.charAt(slot) - 48 + 26);
                        } else {
                            nameLetters[slot] = (byte) (nickname.charAt(slot) - 65);
                        }
                    } else {
                        nameLetters[slot] = 35;
                    }
                }
                GameLoop.softKeyLeft = 9;
                GameLoop.softKeyRight = 10;
                break;
            case 71:
                // The prompt joins cellLabels[27] with cellLabels[30], the text for row 0;
                // handleInput swaps the second part when the cursor moves.
                showMenu(continueOptions, null, GameLoop.cellLabels[27] + GameLoop.cellLabels[30]);
                break;
            case 76:
                // Records open on table 0.
                recordsStage = (0);
                break;
            case 78:
            case 79:
            case 80:
                // Sprite groups for these pages are loaded unless the previous state was the link
                // confirm (81).
                if (GameLoop.prevState != 81) {
                    Sprites.loadGroup(5);
                    Sprites.loadGroup(6);
                    Sprites.loadGroup(7);
                    Sprites.loadGroup(8);
                    Sprites.loadGroup(9);
                    Sprites.loadGroup(29);
                    Sprites.loadGroup(30);
                    Sprites.loadGroup(31);
                    Sprites.loadGroup(32);
                    Sprites.finishLoading();
                }
                pageIndex = 0;
                // Pages run 0..2 and the footer shows "n/3".
                lastPageIndex = 2;
                Sprites.countLines(new short[]{0}, SaveManager.languages, null, 174, 0, 1);
                // Only state 78 sets inputLocked again after it was cleared above.
                if (GameLoop.state == 78) {
                    GameLoop.inputLocked = true;
                }
                break;
            case 81:
                showMenu(linkConfirmOptions, null, null);
                break;
            case 82:
                showMenu(playOptions, null, null);
                break;
            case 83:
                // Picks a random avatar in 0..5: % 6 gives -5..5 and Math.abs folds it, so -13
                // gives -1 and then 1.
                PlayerSettings.optionIndex = (Math.abs(GameCanvas.random.nextInt() % 6));
                PlayerSettings.stageCursor = (0);
                break;
            case 84:
                // The roll starts on page 0 with its tick counter at 0.
                creditsRollPage = 0;
                creditsRollTicks = 0;
                break;
        }

        ensureMusic();
    }

    /**
     * Copies options into currentOptions and configures OptionPicker. A non-null text becomes a
     * one-line title; otherwise altText becomes a wrapped block, 198 px wide, in textLines[0].
     * Either one is placed just above OptionPicker.originY.
     */
    private static void showMenu(byte[][] options, String text, String altText) {
        // States 62 and 63 build filtered menus with a matching screenTargets; every other state
        // copies all rows and leaves screenTargets as it was.
        switch (GameLoop.state) {
            case 62:
                // index tracks the last filled row. With hasExtraOption true, rows 0..5 are filled
                // and the count passed on is 6; with it false, options[3] lands in row 2 and the
                // count is 5. mainOptions[6] is not placed in either case.
                currentOptions = new byte[options.length][];
                screenTargets = new byte[mainMenuTargets.length];
                int index = 0;
                currentOptions[0] = options[0];
                screenTargets[0] = mainMenuTargets[0];
                ++index;
                currentOptions[1] = options[1];
                screenTargets[1] = mainMenuTargets[1];
                if (hasExtraOption) {
                    ++index;
                    currentOptions[2] = options[2];
                    screenTargets[2] = mainMenuTargets[2];
                }
                currentOptions[++index] = options[3];
                screenTargets[index] = mainMenuTargets[3];
                currentOptions[++index] = options[4];
                screenTargets[index] = mainMenuTargets[4];
                currentOptions[++index] = options[5];
                screenTargets[index] = mainMenuTargets[5];
                ++index;
                OptionPicker.reset(currentOptions, 104, 138, 0, index, 104, 172, 3, 3);
                OptionPicker.showLeftOption = true;
                break;
            case 63:
                currentOptions = new byte[options.length][];
                screenTargets = new byte[settingsMenuTargets.length];
                // The sound row is added only when GameCanvas.flagSound is set, so the menu has
                // one or two rows.
                int rowCount = 0;
                currentOptions[0] = options[0];
                screenTargets[0] = settingsMenuTargets[0];
                ++rowCount;
                if (GameCanvas.flagSound) {
                    currentOptions[1] = options[1];
                    screenTargets[1] = settingsMenuTargets[1];
                    ++rowCount;
                }
                OptionPicker.configure(currentOptions, (short) 104, (short) (titleBaseY + Sprites.spriteBounds[2][6] + Sprites.spriteSizes[2]), 0, rowCount, 3, 1, 0, menuRowHeight);
                OptionPicker.showLeftOption = true;
                // The two rows use opposite orders: music is on at position 1, sound is on at
                // position 0. handleInput reads itemValues with the same convention.
                OptionPicker.setSelection(0, MusicPlayer.musicOn ? 1 : 0);
                if (GameCanvas.flagSound) {
                    OptionPicker.setSelection(1, GameCanvas.soundOn ? 0 : 1);
                }
                break;
            default:
                currentOptions = new byte[options.length][];
                for (int idx = 0; idx < options.length; idx++) {
                    currentOptions[idx] = options[idx];
                }
                OptionPicker.configure(currentOptions, (short) 104, (short) (titleBaseY + Sprites.spriteBounds[2][6] + Sprites.spriteSizes[2]), 0, options.length, 3, 1, 0, menuRowHeight);
                OptionPicker.showLeftOption = false;
                break;
        }
        // Cleared before choosing, so a title-only menu or a menu with neither text shows no band.
        textLines[0] = null;
        currentText = text;
        if (text != null) {
            // The title sits one title height plus 2 px plus lineSpacing above
            // OptionPicker.originY.
            int heightAboveMenu = Sprites.layoutSizes[2] + 2 + lineSpacing;
            textLines[0] = null;
            textHeight = 2 + Sprites.layoutSizes[2];
            textTopY = OptionPicker.originY - heightAboveMenu;
            Sprites.stringWidth(2, currentText, 0);
        } else if (altText != null) {
            currentText = null;
            textCodes[0] = 0;
            textLines[0] = altText;
            // With two wrapped lines of 14 px and lineSpacing 18, textHeight is 30 and the band
            // top is originY - 48.
            int heightAboveMenu = (textHeight = 2 + Sprites.countLines(textCodes, textLines, null, 198, 1, 0) * textLineHeight) + lineSpacing;
            textTopY = OptionPicker.originY - heightAboveMenu;
        }
    }

    /**
     * Called each tick for the current state. Most menu cases call OptionPicker.advance and act on
     * pendingClose; the other screens act on keys read with GameCanvas.consumeKey.
     */
    static void handleInput() {
        switch (GameLoop.state) {
            case 59:
                if (GameLoop.cursorPos >= 30 * introFrames.length) {
                    GameLoop.requestState(60);
                    return;
                }
                break;
            case 60:
                // Row 0 turns music on with the last entry of trackNames, row 1 turns it off; in
                // both cases slot 1 is requested and loading (65) follows.
                OptionPicker.advance();
                if (OptionPicker.pendingClose) {
                    if (OptionPicker.selectedIndex == 0) {
                        MusicPlayer.musicOn = true;
                        MusicPlayer.musicTrack = MusicPlayer.trackNames.length - 1;
                    } else {
                        MusicPlayer.musicOn = false;
                        MusicPlayer.musicTrack = 0;
                    }
                    MusicPlayer.requestTrack((byte) 1, 0);
                    GameLoop.requestState(65);
                    return;
                }
                break;
            case 62:
                OptionPicker.advance();
                if (OptionPicker.pendingClose) {
                    // Stores the row for the next visit, then follows screenTargets. For example,
                    // row 0 leads to state 82 (the play menu).
                    lastChoice = OptionPicker.selectedIndex;
                    GameLoop.requestState(screenTargets[OptionPicker.selectedIndex]);
                    return;
                }
                break;
            case 63:
                // Key code 6 returns to the previous screen here, as it does on most screens
                // below.
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(62);
                    return;
                }
                OptionPicker.advance();
                if (OptionPicker.pendingClose) {
                    // Every settingsMenuTargets entry is -1, so closing this menu never changes state.
                    // Its rows only toggle values.
                    if (screenTargets[OptionPicker.selectedIndex] != -1) {
                        GameLoop.requestState(screenTargets[OptionPicker.selectedIndex]);
                        return;
                    }
                } else if (OptionPicker.menuCancelled) {
                    // This is the branch that applies a row's new value; row 0 sets music from
                    // itemValues[0] and restarts slot 1 only when music ends up on.
                    if (OptionPicker.selectedIndex == 0) {
                        MusicPlayer.musicOn = OptionPicker.itemValues[OptionPicker.selectedIndex] != 0;
                        MusicPlayer.musicTrack = MusicPlayer.trackNames.length - 1;
                        MusicPlayer.stopMusic();
                        if (MusicPlayer.musicOn) {
                            MusicPlayer.requestTrack((byte) 1, 0);
                        }
                    }
                    if (GameCanvas.flagSound) {
                        // soundOn is assigned whenever row 1 is the selected row; the 150
                        // vibration runs only when the new value is on.
                        if (OptionPicker.selectedIndex == 1 && (GameCanvas.soundOn = OptionPicker.itemValues[1] == 0)) {
                            GameCanvas.vibrate(150);
                        }
                        // Save slot 2 is written here only when GameCanvas.flagSound is set.
                        SaveManager.saveSavedData(2);
                        return;
                    }
                }
                break;
            case 64:
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(62);
                    return;
                }
                OptionPicker.advance();
                if (OptionPicker.pendingClose) {
                    // Row 0 returns to the main menu; row 1 sets GameLoop.finished and
                    // GameLoop.loading.
                    switch (OptionPicker.selectedIndex) {
                        case 0:
                            GameLoop.requestState(62);
                            return;
                        case 1:
                            GameLoop.finished = true;
                            GameLoop.loading = true;
                            break;
                    }
                    return;
                }
                break;
            case 66:
                // a secret key sequence on this screen unlocks every stage
                if (!cheatActivated) {
                    // A step counts only when the key pressed matches the expected code. Codes 0
                    // and 1 are checked here; codes 2 and 3 also turn credits pages and are
                    // counted in the page branches below.
                    if ((GameCanvas.keyState != 0) && (GameCanvas.consumeKey((byte) 0, true) && patternSequence[patternIndex] == 0 || GameCanvas.consumeKey((byte) 1, true) && patternSequence[patternIndex] == 1)) {
                        patternIndex++;
                    }
                    if (patternIndex == patternSequence.length) {
                        markAllSolved();
                    }
                    // The two stores are deleted once ten steps have been matched, before the
                    // sequence is complete.
                    if (patternIndex == 10) {
                        SaveManager.deleteStore("BZP");
                        SaveManager.deleteStore("BZR");
                    }
                }
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(62);
                    return;
                }
                if (GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 15, true)) {
                    // Forward stops on the last page, but a matching key still counts as a
                    // sequence step.
                    if (creditsPage + 1 < creditsPageCount) {
                        creditsPage++;
                        // The shift by one equals the division by 2 used in setupScreen, because
                        // the numerator is not negative for these pages.
                        creditsTopY = (208 - creditsPages[creditsPage].length * Sprites.layoutSizes[0]) >> 1;
                    }
                    if (patternIndex < patternSequence.length && patternSequence[patternIndex] == 3) {
                        patternIndex++;
                        return;
                    }
                } else if (GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 13, true)) {
                    if (creditsPage > 0) {
                        creditsPage--;
                        creditsTopY = (208 - creditsPages[creditsPage].length * Sprites.layoutSizes[0]) >> 1;
                    }
                    if (patternIndex < patternSequence.length && patternSequence[patternIndex] == 2) {
                        patternIndex++;
                        return;
                    }
                }
                break;
            case 67:
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(62);
                    return;
                }
                // Each page change recomputes helpTextY with the same formula as setupScreen,
                // because pages differ in line count.
                if (GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 15, true)) {
                    if (helpPage + 1 < helpPageCount) {
                        helpPage++;
                        byte lineCount = Sprites.countLines(helpPages[helpPage], GameLoop.textsC, null, 208 - Sprites.spriteBounds[19][3] - 10, 0, 1);
                        helpTextY = helpTopY + 1 + (194 - lineCount * helpLineHeight - helpTopY - 1) / 2;
                        return;
                    }
                } else if ((GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 13, true)) && helpPage > 0) {
                    helpPage--;
                    byte lineCount = Sprites.countLines(helpPages[helpPage], GameLoop.textsC, null, 208 - Sprites.spriteBounds[19][3] - 10, 0, 1);
                    helpTextY = helpTopY + 1 + (194 - lineCount * helpLineHeight - helpTopY - 1) / 2;
                    return;
                }
                break;
            case 69:
                // After a row is closed, wantsExit is set and this state waits for
                // GameLoop.transitionReady before acting on the chosen row.
                if (GameLoop.wantsExit) {
                    // Once the transition completes, row 0 opens name and avatar entry (state 70). Any other
                    // row picks a random avatar, reloads the name letters and starts the screen.
                    if (GameLoop.transitionReady) {
                        if (OptionPicker.selectedIndex == 0) {
                            GameLoop.requestState(70);
                            return;
                        }
                        // A random avatar in 0..5 is picked, as in state 83.
                        PlayerSettings.optionIndex = (Math.abs(GameCanvas.random.nextInt() % 6));
                        for (int slot = 0; slot < 4; slot++) {
                            // Same mapping from nickname to nameLetters as on entering state 70.
                            if (slot < nickname.length() && nickname.charAt(slot) != ' ') {
                                if (nickname.charAt(slot) < 'A') {
                                    nameLetters[slot] = (byte) (nickname.charAt(slot) - 48 + 26);
                                } else {
                                    nameLetters[slot] = (byte) (nickname.charAt(slot) - 65);
                                }
                            } else {
                                nameLetters[slot] = 35;
                            }
                        }
                        PlayerSettings.startGame();
                        return;
                    }
                    break;
                }
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(82);
                    return;
                }
                OptionPicker.advance();
                if (OptionPicker.pendingClose) {
                    // Both rows only set wantsExit; the chosen row is acted on once the transition
                    // is ready.
                    if (OptionPicker.selectedIndex == 0) {
                        GameLoop.wantsExit = true;
                    }
                    if (OptionPicker.selectedIndex == 1) {
                        GameLoop.wantsExit = true;
                        return;
                    }
                    break;
                }
                break;
            case 70:
                if (GameLoop.wantsExit) {
                    if (GameLoop.transitionReady) {
                        // holdTimer doubles as the exit code once wantsExit is set: backing out of
                        // entry stores 199, decremented once to 198 in the same tick, which is
                        // above 100 and returns to state 69; committing a name stores 99, which is
                        // not, so the screen is reset.
                        if (holdTimer > 100) {
                            GameLoop.requestState(69);
                            return;
                        }
                        PlayerSettings.startGame();
                        return;
                    }
                    break;
                }

                // Set when a letter stepped this tick, so hasChars is rechecked only after a
                // change.
                boolean changed = false;
                // No key is read while the confirm countdown runs.
                if (holdTimer <= 0) {
                    if (pickingAvatar) {
                        if (GameCanvas.consumeKey((byte) 17, true) || GameCanvas.consumeKey((byte) 1, true)) {
                            // Stepping by +1 and by +5 modulo 6 moves forward and back through the
                            // six avatars; back from 0 gives 5.
                            PlayerSettings.optionIndex = ((PlayerSettings.optionIndex + 1)) % 6;
                            // arrowSlide starts at half of spriteSizes[1]. drawScreen moves it one
                            // pixel toward 0 per frame to animate the arrows.
                            arrowSlide = Sprites.spriteSizes[1] >> 1;
                        } else if (GameCanvas.consumeKey((byte) 11, true) || GameCanvas.consumeKey((byte) 0, true)) {
                            PlayerSettings.optionIndex = ((PlayerSettings.optionIndex + 5)) % 6;
                            arrowSlide = -(Sprites.spriteSizes[1] >> 1);
                        } else if (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 14, true)) {
                            // A confirm starts the ten-tick countdown that switches the step.
                            holdTimer = 10;
                        } else {
                            if (GameCanvas.consumeKey((byte) 6, true)) {
                                GameLoop.wantsExit = true;
                                // Backing out of the avatar step leaves state 70 with the exit
                                // code 199.
                                holdTimer = 199;
                            }
                        }
                    } else {
                        if (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 14, true)) {
                            if (hasChars) {
                                holdTimer = 10;
                            }
                        } else if (GameCanvas.consumeKey((byte) 6, true)) {
                            // Back from the letter editor returns to the avatar step without
                            // leaving the state.
                            pickingAvatar = true;
                            holdTimer = 0;
                        } else if (GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 15, true)) {
                            // Left and right move the slot cursor with wrap-around; left from slot
                            // 0 goes to slot 3.
                            letterCursor = (letterCursor + 1) % 4;
                        } else if (GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 13, true)) {
                            letterCursor = (letterCursor + 3) % 4;
                        }
                        // keyHeldTicks is 0 on the first tick a step key is seen and then counts
                        // while one keeps being reported. A letter steps on that first tick and on
                        // every tick past repeatDelayTicks (5), which gives hold-to-repeat.
                        if (keyHeldTicks == 0 || keyHeldTicks > repeatDelayTicks) {
                            // The step keys here and the held-key check below pass false as the
                            // second argument, unlike the one-shot checks above.
                            if (GameCanvas.consumeKey((byte) 0, false) || GameCanvas.consumeKey((byte) 11, false)) {
                                // Letters step through 0..35 with wrap-around: forward from 35
                                // ('9') gives 0 ('A'), back from 0 gives 35.
                                nameLetters[letterCursor] = (byte) ((nameLetters[letterCursor] + 1) % 36);
                                changed = true;
                            } else if (GameCanvas.consumeKey((byte) 1, false) || GameCanvas.consumeKey((byte) 17, false)) {
                                nameLetters[letterCursor] = (byte) ((nameLetters[letterCursor] + 35) % 36);
                                changed = true;
                            }
                        }
                        keyHeldTicks++;
                        if (!GameCanvas.consumeKey((byte) 0, false) && !GameCanvas.consumeKey((byte) 11, false) && !GameCanvas.consumeKey((byte) 1, false) && !GameCanvas.consumeKey((byte) 17, false)) {
                            keyHeldTicks = 0;
                        }
                        if (changed) {
                            hasChars = false;
                            for (int idx = 0; idx < 4; idx++) {
                                if (nameLetters[idx] != 36) {
                                    hasChars = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // After a confirm, holdTimer runs 10 ticks and then flips pickingAvatar. Flipping to
                // false opens the four-letter editor. Flipping back to true commits the letters to
                // nickname and leaves with holdTimer 99.
                if (holdTimer > 0 && --holdTimer <= 0) {
                    holdTimer = 0;
                    if (pickingAvatar = !pickingAvatar) {
                        nickname = "";
                        for (int idx = 0; idx < 4; idx++) {
                            // The name is rebuilt from the four letters and then trimmed.
                            nickname = nickname + letterTable[nameLetters[idx]];
                        }
                        nickname = nickname.trim();
                        GameLoop.wantsExit = true;
                        holdTimer = 99;
                        return;
                    }
                }
                break;
            case 71:
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(82);
                    return;
                }
                OptionPicker.advance();
                if (OptionPicker.pendingClose) {
                    // Row 0 continues the saved game; row 1 starts fresh through the player menu
                    // (69).
                    if (OptionPicker.selectedIndex == 0) {
                        continuing = true;
                        PlayerSettings.startGame();
                    } else if (OptionPicker.selectedIndex == 1) {
                        continuing = false;
                        GameLoop.requestState(69);
                    }
                }
                if (OptionPicker.cursorMoved) {
                    // Row 0 shows cellLabels[30] and row 1 shows cellLabels[29]; the band is
                    // resized for the new text.
                    textLines[0] = GameLoop.cellLabels[27] + GameLoop.cellLabels[30 - OptionPicker.selectedIndex];
                    int heightAboveMenu = (textHeight = 2 + Sprites.countLines(textCodes, textLines, null, 198, 1, 0) * textLineHeight) + lineSpacing;
                    textTopY = OptionPicker.originY - heightAboveMenu;
                    return;
                }
                break;
            case 76:
                // Once the exit transition is ready, the main menu is requested and
                // PlayerSettings.rankIndex is set to 3.
                if (GameLoop.transitionReady) {
                    GameLoop.requestState(62);
                    PlayerSettings.rankIndex = 3;
                    return;
                }
                // rowSlideOffset shrinks to two thirds each tick with integer rounding: 30, 20, 13, 8,
                // 5, 3, 2, 1, 0.
                rowSlideOffset = (rowSlideOffset << 1) / 3;
                if (!(GameCanvas.consumeKey((byte) 6, true))) {
                    if (GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 15, true)) {
                        recordsStage = (recordsStage + 1) % 6;
                    } else if (GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 13, true)) {
                        // Adding 6 - 1 keeps the value non-negative, so back from table 0 gives 5.
                        recordsStage = (recordsStage + 6 - 1) % 6;
                    }
                } else {
                    GameLoop.wantsExit = true;
                }
                break;
            case 78:
                // The three page states differ in their exits: 78 waits for the transition and
                // goes to 65, 79 goes to 65 at once, and 80 calls GameLoop.exit.
                if (GameLoop.transitionReady) {
                    GameLoop.requestState(65);
                    return;
                }
                // Page changes are clamped to 0..lastPageIndex with no wrap-around.
                if (GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 13, true)) {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                } else if ((GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 15, true)) && pageIndex < lastPageIndex) {
                    pageIndex++;
                }
                if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 14, true)) {
                    GameLoop.requestState(81);
                }
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.wantsExit = true;
                    return;
                }
                break;
            case 79:
                if (GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 13, true)) {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                } else if ((GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 15, true)) && pageIndex < lastPageIndex) {
                    pageIndex++;
                }
                if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 14, true)) {
                    GameLoop.requestState(81);
                    return;
                }
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(65);
                    return;
                }
                break;
            case 80:
                if (GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 13, true)) {
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                } else if ((GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 15, true)) && pageIndex < lastPageIndex) {
                    pageIndex++;
                }
                if (GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 14, true)) {
                    GameLoop.requestState(81);
                    return;
                }
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.exit();
                    return;
                }
                break;
            case 81:
                OptionPicker.advance();
                if (OptionPicker.pendingClose) {
                    // Row 1 calls SaveManager.openLink(null) and exits; row 0 goes back to loading
                    // (65).
                    if (OptionPicker.selectedIndex == 1) {
                        SaveManager.openLink(null);
                        GameLoop.exit();
                    }
                    if (OptionPicker.selectedIndex == 0) {
                        GameLoop.requestState(65);
                    }
                }
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(65);
                    return;
                }
                break;
            case 82:
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(62);
                    return;
                }
                OptionPicker.advance();
                if (OptionPicker.pendingClose) {
                    switch (OptionPicker.selectedIndex) {
                        case 0:
                            // Row 0 sets playMode 0 and asks about continuing if a save exists;
                            // otherwise it clears the save state, writes slot 0 and opens the
                            // player menu. Row 1 sets playMode 1 and opens stage select.
                            PlayerSettings.playMode = 0;
                            if (saveAvailable) {
                                GameLoop.requestState(71);
                                return;
                            }
                            saveAvailable = false;
                            continuing = false;
                            System.gc();
                            SaveManager.saveSavedData(0);
                            GameLoop.requestState(69);
                            return;
                        case 1:
                            PlayerSettings.playMode = 1;
                            GameLoop.requestState(83);
                            return;
                    }
                    return;
                }
                break;
            case 83:
                if (GameCanvas.consumeKey((byte) 3, true) || GameCanvas.consumeKey((byte) 15, true)) {
                    // stageCursor wraps through the six stages in both directions.
                    PlayerSettings.stageCursor = (byte) ((PlayerSettings.stageCursor + 1) % 6);
                    return;
                } else if ((GameCanvas.consumeKey((byte) 2, true) || GameCanvas.consumeKey((byte) 13, true))) {
                    PlayerSettings.stageCursor = (byte) ((PlayerSettings.stageCursor + 6 - 1) % 6);
                    return;
                } else if (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 14, true)) {
                    // Confirm starts only a stage whose solvedFlags entry is set.
                    if (solvedFlags[PlayerSettings.stageCursor]) {
                        PlayerSettings.startGame();
                        return;
                    }
                } else if (GameCanvas.consumeKey((byte) 6, true)) {
                    GameLoop.requestState(82);
                    return;
                }
                break;
            case 84:
                ++creditsRollTicks;
                // A page advances on confirm or after 100 ticks. After the last of the creditsPageCount
                // pages, the main menu follows.
                if (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 14, true) || creditsRollTicks > 100) {
                    if (creditsRollPage + 1 < creditsPageCount) {
                        creditsRollPage++;
                        creditsRollTicks = 0;
                    } else {
                        GameLoop.requestState(62);
                    }
                    return;
                }
                break;
            case 85:
                if (GameCanvas.consumeKey((byte) 6, true)) {
                    // ensureMusic runs right after the request, so returning from this screen also
                    // rechecks music.
                    GameLoop.requestState(GameLoop.prevState);
                    ensureMusic();
                }
        }
    }

    /**
     * layers is a bit mask: 1 gradient background, 4 fireworks, 16 side sprites, 32 border row, 64
     * grey side panels, and 8 the title (only with 16, 32 or 64). For example, 73 is 1 + 8 + 64
     * and 29 is 1 + 4 + 8 + 16.
     */
    static void drawLayers(Graphics graphics, int layers) {
        int band;
        if ((layers & 1) != 0) {
            // 22 bands 10 px apart cover 220 px, more than the 208 px height; each is 11 px tall
            // so no gap shows, and the blend factor rises by 11 per band.
            for (band = 0; band < 22; band++) {
                graphics.setColor(Sprites.blendColor(0, 3492188, band * 11));
                graphics.fillRect(0, band * 10, 208, 11);
            }
        }
        if ((layers & 4) != 0) {
            // A new burst starts every 20th frame at a random point, with positions shifted left
            // 16 bits onto the scale of the velocity jitter of up to 65535.
            if (GameLoop.frameCount % 20 == 0) {
                int starX = Math.abs(GameCanvas.random.nextInt() % 208) << 16;
                int starY = Math.abs(GameCanvas.random.nextInt() % 208) << 16;
                int starColor = palette[paletteIndex++ % palette.length];
                int step = 0;
                while (step < 20) {
                    // Twenty steps spread over the 512 table entries; the cosine uses an offset of
                    // 127 entries, close to a quarter turn. Step 5 gives angle 128.
                    int angle = (step << 9) / 20;
                    int sinA = Sprites.sinTable[angle % 512] * 3;
                    int cosB = Sprites.sinTable[(angle + 127) % 512] * 3;
                    int dx = cosB + GameCanvas.random.nextInt() % 65536;
                    int dy = sinA + GameCanvas.random.nextInt() % 65536;
                    Sprites.spawnParticle(starX, starY, dx, dy, dx >> 5, (dy >> 5) - 3000, (byte) 28, starColor, (byte) 1);
                    ++step;
                }
            }
            // Existing particles are drawn every frame while bit 4 is set, not only on burst
            // frames.
            Sprites.drawParticles(graphics, true);
        }
        if ((layers & 16) != 0) {
            Sprites.drawSprite(19, (-Sprites.spriteBounds[19][3] >> 1) + Sprites.spriteBounds[18][5], 0, 0, 0);
            Sprites.drawSprite(18, (Sprites.spriteBounds[19][3] >> 1) + Sprites.spriteBounds[18][3] - Sprites.spriteBounds[18][5], 0, 0, 2);
            if ((layers & 8) != 0) {
                Sprites.drawSprite(3, 34, 26, 0, cheatActivated ? 3 : 0);
            }
        }
        if ((layers & 32) != 0) {
            int leftX = 52 - Sprites.spriteBounds[18][5];
            int rightX = 156 + Sprites.spriteBounds[18][5];
            // Tiles sprite 19 from leftX to rightX and pulls the last tile left so it ends at
            // rightX. With leftX 40, rightX 168 and width 50, the tiles sit at 40, 90 and 118.
            for (int x = leftX; x < rightX; x += Sprites.spriteBounds[19][3]) {
                int shift = 0;
                if (x + Sprites.spriteBounds[19][3] > rightX) {
                    shift = -(x + Sprites.spriteBounds[19][3] - rightX);
                }
                Sprites.drawSprite(19, x + shift, 0, 0, 0);
            }
            Sprites.drawSprite(18, 52 - Sprites.spriteBounds[18][3] + Sprites.spriteBounds[18][5], 0, 0, 0);
            Sprites.drawSprite(18, 156 + Sprites.spriteBounds[18][3] - Sprites.spriteBounds[18][5], 0, 0, 2);
            if ((layers & 8) != 0) {
                Sprites.drawSprite(2, 104, titleBaseY, 0, cheatActivated ? 3 : 0);
            }
        }
        if ((layers & 64) != 0) {
            graphics.setColor(10529457);
            // Each panel is 52 - spriteBounds[18][5] wide, so the right panel starting at 156 +
            // spriteBounds[18][5] ends exactly at 208.
            graphics.fillRect(0, 0, 52 - Sprites.spriteBounds[18][5], 208);
            graphics.fillRect(156 + Sprites.spriteBounds[18][5], 0, 52 - Sprites.spriteBounds[18][5], 208);
            Sprites.drawSprite(18, 52 - Sprites.spriteBounds[18][3] + Sprites.spriteBounds[18][5], 0, 0, 0);
            Sprites.drawSprite(18, 156 + Sprites.spriteBounds[18][3] - Sprites.spriteBounds[18][5], 0, 0, 2);
            if ((layers & 8) != 0) {
                Sprites.drawSprite(2, 104, titleBaseY, 0, cheatActivated ? 3 : 0);
            }
        }
    }

    /**
     * Paints the current state after handleInput has run, reading the fields that setupScreen and
     * handleInput leave behind.
     */
    static void drawScreen(Graphics graphics) {
        switch (GameLoop.state) {
            case 59:
                int frame;
                // Frame index is cursorPos / 30, clamped to the last colour so the final frame
                // stays up.
                if ((frame = GameLoop.cursorPos / 30) >= introColors.length) {
                    frame = introColors.length - 1;
                }
                graphics.setColor(introColors[frame]);
                graphics.fillRect(0, 0, 208, 208);
                // Every frame but the last is centred at (104, 104); the last is drawn at (0, 0).
                if (frame < introFrames.length - 1) {
                    Sprites.drawSprite(introFrames[frame], 104, 104, 0, 0);
                    return;
                }
                Sprites.drawSprite(introFrames[frame], 0, 0, 0, 0);
                break;
            case 60:
                drawLayers(graphics, 41);
                OptionPicker.paint(graphics);
                GameLoop.drawCursorMarks(9, -1);
                break;
            case 62:
            case 63:
            case 64:
            case 69:
            case 71:
            case 82:
                int textY;
                // Mask 73 is background, title and grey side panels.
                drawLayers(graphics, 73);
                if (textLines[0] != null) {
                    graphics.setColor(55, 40, 75);
                    graphics.fillRect(0, textTopY, 208, textHeight);
                    graphics.setColor(128, 100, 167);
                    graphics.fillRect(0, textTopY, 208, 1);
                    graphics.fillRect(0, textTopY + textHeight - 1, 208, 1);
                    textY = textTopY + (textLineHeight + textHeight >> 1) - textLineHeight * Sprites.solvedFlagsCount / 2;
                    Sprites.drawTextBlock(graphics, textCodes, textLines, null, 104, textY, 198, 1, 0, textLineHeight, 3, -1, false, true);
                }
                OptionPicker.paint(graphics);
                if (GameLoop.state == 62) {
                    GameLoop.drawCursorMarks(9, -1);
                    return;
                } else {
                    GameLoop.drawCursorMarks(9, 10);
                    return;
                }
            case 66:
                drawLayers(graphics, 29);
                textY = creditsTopY;
                for (int idx = 0; idx < creditsPages[creditsPage].length; idx++) {
                    // Credits lines are shifted right by a quarter of sprite 19's width.
                    Sprites.drawText(graphics, 0, GameLoop.textsC[creditsPages[creditsPage][idx]], 104 + (Sprites.spriteBounds[19][3] >> 2), textY, 1, 17, -1);
                    textY += Sprites.layoutSizes[0];
                }
                // The footer reads page n of 14.
                Sprites.drawText(graphics, 0, creditsPage + 1 + "/" + creditsPages.length, 104, 207, 1, 65, -1);
                if (cheatActivated) {
                    Sprites.drawText(graphics, 1, "CHEAT OK!!!", 1, 1, 1, 20, -1);
                }
                arrowLeftX = 78;
                arrowLeftY = 208 - (Sprites.spriteSizes[0] >> 1) - 2;
                // Page arrows appear only when a page exists in that direction, and blink by
                // showing on three of every four frames.
                if (creditsPage > 0 && (GameLoop.frameCount & 3) > 0) {
                    Sprites.drawSprite(16, arrowLeftX, arrowLeftY, 0, 0);
                }
                arrowRightX = 130;
                arrowRightY = 208 - (Sprites.spriteSizes[0] >> 1) - 2;
                if (creditsPage < creditsPageCount - 1 && (GameLoop.frameCount & 3) > 0) {
                    Sprites.drawSprite(17, arrowRightX, arrowRightY, 0, 0);
                }
                GameLoop.drawCursorMarks(-1, 10);
                break;
            case 67:
                drawLayers(graphics, 29);
                Sprites.drawTextBlock(graphics, helpPages[helpPage], GameLoop.textsC, null, Sprites.spriteBounds[19][3] - 1, helpTextY, (int) (208 - Sprites.spriteBounds[19][3] - 10), 0, 1, helpLineHeight, 20, -1, false, false);
                Sprites.drawText(graphics, 0, helpPage + 1 + "/" + helpPages.length, 104, 207, 1, 65, -1);
                arrowLeftX = 78;
                arrowLeftY = 208 - (Sprites.spriteSizes[0] >> 1) - 2;
                if (helpPage > 0 && ((GameLoop.frameCount & 3) > 0)) {
                    Sprites.drawSprite(16, arrowLeftX, arrowLeftY, 0, 0);
                }
                arrowRightX = 130;
                arrowRightY = 208 - (Sprites.spriteSizes[0] >> 1) - 2;
                if (helpPage < helpPageCount - 1 && ((GameLoop.frameCount & 3) > 0)) {
                    Sprites.drawSprite(17, arrowRightX, arrowRightY, 0, 0);
                }
                GameLoop.drawCursorMarks(-1, 10);
                break;
            case 70:
                drawLayers(graphics, 5);
                // The avatar frame and the avatar are both centred at (130, 104).
                drawFrame(graphics, 130, 104, avatarSize);
                Sprites.drawSprite((int) (20 + PlayerSettings.optionIndex), 130, 104, 0, 0);
                if (pickingAvatar && (holdTimer & 1) == 0) {
                    int upperShift = 0;
                    int lowerShift = 0;
                    if (arrowSlide < 0) {
                        // upperShift takes arrowSlide before the step toward 0, so the offset shrinks
                        // by one pixel per frame.
                        upperShift = arrowSlide++;
                    }
                    if (arrowSlide > 0) {
                        lowerShift = arrowSlide--;
                    }
                    // The arrows sit 13 px beyond the avatar's edges and move outward by the
                    // current slide offset.
                    OptionPicker.drawIndicator(graphics, 130, 104 - (avatarSize >> 1) - 13 + upperShift, avatarSize - (avatarSize >> 2) - upperShift, 2);
                    OptionPicker.drawIndicator(graphics, 130, 104 + (avatarSize >> 1) + 13 + lowerShift, avatarSize - (avatarSize >> 2) + lowerShift, 3);
                }
                // The letter editor shows the name band with cellLabels[17] in a dialog above the
                // letters.
                if (!pickingAvatar) {
                    graphics.setColor(0);
                    graphics.fillRect(0, nameBoxY, 208, nameBoxHeight);
                    graphics.setColor(9868950);
                    graphics.fillRect(0, nameBoxY - 1, 208, 1);
                    graphics.fillRect(0, nameBoxY + nameBoxHeight, 208, 1);
                    drawDialog(graphics, 130, nameBoxY, 124, (int) Sprites.layoutSizes[1], (String) GameLoop.cellLabels[17]);
                }
                for (int slot = 0; slot < 4; ++slot) {
                    // In the letter editor, letters are hidden on odd holdTimer values, so they
                    // blink during the confirm countdown.
                    if (pickingAvatar || (holdTimer & 1) != 1) {
                        Sprites.drawText(graphics, 2, letterTable[nameLetters[slot]], 100 + slot * 20, letterY, 0, 3, -1);
                    }
                    // The slot cursor is drawn only in the letter editor with no countdown
                    // running, on two of every four frames. Slots sit at x 100, 120, 140 and 160.
                    if ((GameLoop.frameCount & 3) >= 2 || slot != letterCursor || pickingAvatar || holdTimer != 0) continue;
                    Sprites.drawSprite(14, 100 + slot * 20 - 1, letterY - 1 - (Sprites.layoutSizes[2] >> 1), 0, 0);
                    Sprites.drawSprite(15, 100 + slot * 20 - 1, letterY + (Sprites.layoutSizes[2] >> 1), 0, 0);
                }
                // Mask 24 draws the side sprites and title last, over the content.
                drawLayers(graphics, 24);
                if (hasChars) {
                    GameLoop.drawCursorMarks(12, 10);
                    break;
                }
                GameLoop.drawCursorMarks(-1, 10);
                break;
            case 76:
                drawLayers(graphics, 1);
                Sprites.drawText(graphics, 2, (String) GameLoop.cellLabels[34], 104, headerY - 1, 0, 65, -1);
                PlayerSettings.drawFrame(graphics, 13, panelY, 182, panelSpan);
                // The stage sprite is 54 + recordsStage, centred vertically in the panel.
                Sprites.drawSprite(54 + recordsStage, 26 + (panelSpan >> 1), panelY + (panelSpan >> 1), 0, 0);
                Sprites.drawText(graphics, 0, GameLoop.strings[PlayerSettings.namePairs[recordsStage][0]] + " " + GameLoop.strings[PlayerSettings.namePairs[recordsStage][1]], 181, panelY + (panelSpan >> 1), 1, 10, -1);
                if ((GameLoop.frameCount & 3) > 0) {
                    arrowLeftX = 22;
                    arrowLeftY = panelY + (panelSpan >> 1);
                    arrowRightX = 186;
                    arrowRightY = panelY + (panelSpan >> 1);
                    Sprites.drawSprite(16, arrowLeftX, arrowLeftY, 0, 0);
                    Sprites.drawSprite(17, arrowRightX, arrowRightY, 0, 0);
                }
                PlayerSettings.drawFrame(graphics, 13, valueY, 182, valueSpan);
                int scale = 256;
                int boxSize;
                // If the marker box exceeds rowHeight - 6, scale is a 1/256 factor. For example,
                // avatarIconSize 40 with rowHeight 30 gives 256 * 24 / 40 = 153 and a 24 px box.
                // Scaled drawing is used only when scale != 256.
                if ((boxSize = avatarIconSize) > rowHeight - 6) {
                    scale = 256 * (rowHeight - 6) / boxSize;
                    boxSize = rowHeight - 6;
                }
                for (int row = 0; row < 3; row++) {
                    int rowCenter;
                    int offset;
                    // Even and odd rows slide in opposite directions by rowSlideOffset.
                    if ((row & 1) == 0) {
                        offset = rowSlideOffset;
                    } else {
                        offset = -rowSlideOffset;
                    }
                    // Rows are centred in thirds of the value area; valueY 100 and rowHeight 32
                    // give centres 116, 148 and 180.
                    rowCenter = valueY + row * rowHeight + (rowHeight >> 1);
                    Sprites.drawText(graphics, 1, String.valueOf(highScores[recordsStage][row]), offset + 182, rowCenter, 0, 10, -1);
                    // The name starts 4 px right of the marker box, which begins at x 26.
                    Sprites.drawText(graphics, 1, highScoreNames[recordsStage][row], offset + 26 + boxSize + 4, rowCenter, 0, 6, -1);
                    Sprites.fillGradientBox(graphics, offset + 26, rowCenter - (boxSize >> 1), boxSize, boxSize, 6902784, 13016832, 8);
                    if (highScoreAvatars[recordsStage][row] != -1) {
                        if (scale == 256) {
                            Sprites.drawSprite(26 + highScoreAvatars[recordsStage][row], offset + 26 + (boxSize >> 1), rowCenter, 0, 0);
                        } else {
                            Sprites.drawSpriteScaled(26 + highScoreAvatars[recordsStage][row], offset + 26 + (boxSize >> 1), rowCenter, scale, scale, 255, 0);
                        }
                    }
                    graphics.setColor(16777215);
                    // The white outline is drawn last so it sits over the gradient and the avatar.
                    graphics.drawRect(offset + 26, rowCenter - (boxSize >> 1), boxSize - 1, boxSize - 1);
                }
                GameLoop.drawCursorMarks(-1, 10);
                break;
            case 78:
            case 79:
            case 80:
                drawLayers(graphics, 5);
                // Centred vertically on the height of the first image of group 29 + pageIndex;
                // those groups are loaded in setupScreen.
                Sprites.drawSprite(67 + pageIndex, 0, 104 - ((Image) Sprites.spriteImages[29 + pageIndex][0]).getHeight() / 2, 0, 0);
                int rowY = 208 - Sprites.spriteSizes[0] + 1;
                Sprites.drawText(graphics, 0, pageIndex + 1 + "/" + (lastPageIndex + 1), 104, rowY, 1, 3, -1);
                arrowLeftX = 78;
                arrowLeftY = rowY;
                if (pageIndex > 0 && (GameLoop.frameCount & 3) > 0) {
                    Sprites.drawSprite(16, arrowLeftX, arrowLeftY, 0, 0);
                }
                arrowRightX = 130;
                arrowRightY = rowY;
                if (pageIndex < lastPageIndex && (GameLoop.frameCount & 3) > 0) {
                    Sprites.drawSprite(17, arrowRightX, arrowRightY, 0, 0);
                }
                PlayerSettings.drawFrame(graphics, 13, 3, 182, (int) Sprites.layoutSizes[0]);
                Sprites.drawText(graphics, 0, (String) SaveManager.languages[1], 104, (int) ((Sprites.layoutSizes[0] >> 1) + 3), 1, 3, -1);
                GameLoop.drawCursorMarks(9, -1);
                break;
            case 81:
                drawLayers(graphics, 5);
                PlayerSettings.drawFrame(graphics, 13, 3, 182, (int) Sprites.layoutSizes[0]);
                Sprites.drawText(graphics, 0, (String) SaveManager.languages[1], 104, (int) ((Sprites.layoutSizes[0] >> 1) + 3), 1, 3, -1);
                PlayerSettings.drawFrame(graphics, -5, (int) (Sprites.layoutSizes[0] << 1), 218, (int) (Sprites.layoutSizes[0] * (Sprites.solvedFlagsCount + 1)));
                // Indexes 0 and 2 of SaveManager.languages form the text block of this confirm
                // screen.
                short[] labelIds = new short[2];
                labelIds[0] = 0;
                labelIds[1] = 2;
                Sprites.drawTextBlock(graphics, labelIds,
                        SaveManager.languages, null, 104, (int) (Sprites.layoutSizes[0] * 3), 174, 0, 1, (int) Sprites.layoutSizes[0], 3, -1, false, true);
                OptionPicker.paint(graphics);
                GameLoop.drawCursorMarks(9, -1);
                break;
            case 83:
                drawLayers(graphics, 29);
                graphics.setColor(0);
                graphics.fillRect(0, listBoxY, 208, listBoxHeight);
                graphics.setColor(9868950);
                graphics.fillRect(0, listBoxY - 1, 208, 1);
                graphics.fillRect(0, listBoxY + listBoxHeight, 208, 1);
                // Mask 29 is background, fireworks, title and side sprites; the stage name then
                // sits in the dark band at y 104.
                drawDialog(graphics, 104, listBoxY, 182, (int) Sprites.layoutSizes[1], (String) GameLoop.cellLabels[42]);
                String pairText = GameLoop.strings[PlayerSettings.namePairs[PlayerSettings.stageCursor][0]] + " " + GameLoop.strings[PlayerSettings.namePairs[PlayerSettings.stageCursor][1]];
                Sprites.drawText(graphics, 1, pairText, 104, 104, 0, 3, -1);
                if ((GameLoop.frameCount & 3) > 0) {
                    // The arrows sit 13 px outside the measured width of the stage name, so they
                    // follow its length.
                    arrowLeftX = 104 - (Sprites.stringWidth(1, pairText, 0) >> 1) - 13;
                    arrowLeftY = 104;
                    arrowRightX = 104 + (Sprites.stringWidth(1, pairText, 0) >> 1) + 13;
                    arrowRightY = 104;
                    Sprites.drawSprite(16, arrowLeftX, arrowLeftY, 0, 0);
                    Sprites.drawSprite(17, arrowRightX, arrowRightY, 0, 0);
                }
                // An unsolved stage shows cellLabels[44] at the band's lower right and only
                // soft-key mark 10.
                if (!solvedFlags[PlayerSettings.stageCursor]) {
                    Sprites.drawText(graphics, 0, (String) GameLoop.cellLabels[44], 205, listBoxY + listBoxHeight - 2, 1, 72, -1);
                }
                if (solvedFlags[PlayerSettings.stageCursor]) {
                    GameLoop.drawCursorMarks(9, 10);
                    break;
                }
                GameLoop.drawCursorMarks(-1, 10);
                break;
            case 84:
                drawLayers(graphics, 29);
                for (int idx = 0; idx < creditsPages[creditsRollPage].length; idx++) {
                    // Entries appear one per tick: entry idx is shown once creditsRollTicks exceeds idx.
                    if (creditsRollTicks > idx) {
                        // Lines are right-aligned at x 195, one text height apart starting one
                        // text height down.
                        Sprites.drawText(graphics, 0, GameLoop.textsC[creditsPages[creditsRollPage][idx]], 195, (int) ((idx + 1) * Sprites.layoutSizes[0]), 1, 24, -1);
                        continue;
                    }
                    break;
                }
                GameLoop.drawCursorMarks(12, -1);
                break;
            case 85:
                // Mask 45 is background, fireworks, title and border row.
                drawLayers(graphics, 45);
                Sprites.drawText(graphics, 1, (String) GameLoop.strings[103], 104, 103, 0, 3, -1);
                GameLoop.drawCursorMarks(-1, 10);
        }
    }

    /**
     * Draws a grey strip 4 px taller than the box, a dark rounded body inset 10 px on each side,
     * and edge lines that blend from grey to dark.
     */
    private static void drawDialog(Graphics graphics, int centerX, int centerY, int width, int height, String label) {
        int left = centerX - width / 2;
        int top = centerY - height / 2;
        graphics.setColor(9868950);
        graphics.fillRect(left, top - 2, width, height + 4);
        graphics.setColor(1052688);
        graphics.fillRoundRect(left + 10, top, width - 20, height, 3, 3);
        graphics.fillRect(left + 1, top - 2 - 1, width - 2, 1);
        graphics.fillRect(left + 1, top + 2 + height, width - 2, 1);
        // Nineteen segments of width / 20 each; width 124 gives 6 px segments covering 114 px. The
        // top line runs left to right and the bottom line right to left.
        for (int step = 0; step < 19; step++) {
            graphics.setColor(Sprites.blendColor(9868950, 1052688, step * 12));
            graphics.fillRect(left + 1 + width / 20 * step, top - 2 - 1, width / 20, 1);
            graphics.fillRect(left + width - 1 - width / 20 * (step + 1), top + 2 + height, width / 20, 1);
        }
        if (label != null) {
            // The label is drawn 1 px below the box centre.
            Sprites.drawText(graphics, 1, label, centerX, centerY + 1, 0, 3, -1);
        }
    }

    // the frame is always centred at (130, 104); x and y are not used
    private static void drawFrame(Graphics graphics, int x, int y, int size) {
        // depth is a tenth of size; size 40 gives an outer square of 44 px.
        int depth = size / 10;
        graphics.setColor(200, 200, 200);
        graphics.fillRect(130 - (size + depth >> 1), 104 - (size + depth >> 1), size + depth, size + depth);
        graphics.setColor(150, 150, 150);
        graphics.fillRect(130 - (size + depth >> 1) - 1, 104 - (size + depth >> 1), 1, size + depth);
        graphics.fillRect(130 + (size + depth >> 1), 104 - (size + depth >> 1), 1, size + depth);
        graphics.fillRect(130 - (size + depth >> 1), 104 - (size + depth >> 1) - 1, size + depth, 1);
        graphics.fillRect(130 - (size + depth >> 1), 104 + (size + depth >> 1), size + depth, 1);
        // Ten horizontal stripes, each depth + 1 tall, darken from grey 140 by 8 per stripe down
        // to 68. With size 40 they start every 4 px.
        for (int shade = 0; shade < 10; shade++) {
            graphics.setColor(140 - (shade << 3), 140 - (shade << 3), 140 - (shade << 3));
            graphics.fillRect(130 - (size >> 1), 104 - (size >> 1) + size * shade / 10, size, depth + 1);
        }
    }

    /**
     * Sets every stage flag, writes save slot 1 and sets cheatActivated, which also stops the
     * credits sequence check.
     */
    private static void markAllSolved() {
        for (int idx = 0; idx < solvedFlags.length; idx++) {
            solvedFlags[idx] = true;
        }
        SaveManager.saveSavedData(1);
        cheatActivated = true;
    }

    /**
     * Menu screens need a track in music slot 1 and name entry needs one in slot 2. If that slot
     * is empty, current music is stopped and the slot's track is requested.
     */
    static void ensureMusic() {
        // States not listed, such as 59, 60, 65, 84 and 85, leave music as it is.
        switch (GameLoop.state) {
            case 62:
            case 63:
            case 64:
            case 66:
            case 67:
            case 69:
            case 71:
            case 76:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
                if (MusicPlayer.commandSlots[1] == null) {
                    MusicPlayer.stopMusic();
                    MusicPlayer.requestTrack((byte) 1, 0);
                    return;
                }
                break;
            case 70:
                if (MusicPlayer.commandSlots[2] == null) {
                    MusicPlayer.stopMusic();
                    MusicPlayer.requestTrack((byte) 2, 0);
                    return;
                }
                break;
        }
    }
}
