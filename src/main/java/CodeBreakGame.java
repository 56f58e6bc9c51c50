/*
 * Runs the game's front-end screens, keyed by GameLoop.screenId: splash, sound prompt, main menu,
 * options, exit confirm, credits and credit roll, help, player count, the name and avatar editor,
 * continue prompts, records, achievements, platform pages and practice level select. updateState
 * sets a screen up when it is entered, handleInput advances it each frame and render draws it.
 * handleInput and render read the Carousel rows, rowTargets and layout values that updateState
 * fills, so updateState has to run for a screen before the other two. Screens change through
 * GameLoop.requestScreen, and the static fields carry editor, paging and record state between the
 * three methods, while drawLayers paints the backdrops chosen by a bit mask per screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CodeBreakGame
{
    /**
     * Text-id rows for the first-run sound prompt: row 0 holds three entries, so its selection 0–2
     * becomes volume 1–3 in handleInput, and row 1 turns music off.
     */
    private static byte[][] soundPromptRows;
    /**
     * mainMenuIcons, mainMenuRows and mainMenuTargets run in parallel: entry i of each gives a
     * row's icon, its label and the screen that confirming it requests. showMenu copies a filtered
     * subset of them into the active arrays.
     */
    private static byte[][] mainMenuIcons;
    private static byte[][] mainMenuRows;
    private static byte[] mainMenuTargets;
    /**
     * Row 0 lists four volume labels whose selection index is stored as MusicPlayer.volumeIndex,
     * where 0 means music off; row 1 lists two vibration labels, where index 0 means vibration on.
     */
    private static byte[][] optionsRows;
    /**
     * A target of -1 makes confirming an options row change no screen; those rows are changed by
     * value instead.
     */
    private static byte[] optionsTargets;
    /**
     * Three rows; handleInput maps selection i to i + 2 players, so party games have two to four
     * players, which keeps a free avatar among the six for the editor's search loops.
     */
    private static byte[][] playerCountRows;
    /**
     * Start choices after the player count: row 0 opens the name and avatar editor (screen 70),
     * row 1 starts at once with random avatars and the default names.
     */
    private static byte[][] partyStartRows;
    private static byte[][] singleStartRows;
    private static byte[][] playMenuRows;
    /**
     * Two-row confirmations; on the exit prompt row 0 returns to the main menu and row 1 leaves
     * the game, and on the link prompt row 1 opens a platform URL.
     */
    private static byte[][] linkConfirmRows;
    private static byte[][] exitConfirmRows;
    private static byte[][] continueRows;
    private static byte[][] recordsMenuRows;
    /**
     * Rows now handed to Carousel, rebuilt by showMenu on each menu entry. On the main menu it is
     * the filtered list, so its indices, rowTargets and lastMenuOption all follow the filtered
     * order, not the order of mainMenuRows.
     */
    static byte[][] activeRows;
    /**
     * Screen ids indexed like activeRows, filled only by the main menu and options cases of
     * showMenu; -1 means the confirmed row requests no screen.
     */
    private static byte[] rowTargets;
    /**
     * Icon rows for the main-menu carousel, filtered in step with activeRows.
     */
    private static byte[][] activeIcons;
    /**
     * Used in parallel with splashColors: splash step s fills the screen with splashColors[s] and
     * draws sprite splashSpriteIds[s]; each step lasts 30 frames, so the splash runs 60 frames
     * before screen 60 is requested.
     */
    private static final int[] splashSpriteIds;
    private static final int[] splashColors;
    /**
     * Where render last placed the paging arrows; every paged screen rewrites these before drawing
     * the arrow images.
     */
    private static int leftArrowX;
    private static int leftArrowY;
    private static int rightArrowX;
    private static int rightArrowY;
    /**
     * Each inner array lists text ids into GameLoop.helpTexts, one per line. The credits screen
     * shows one page at a time, and the credit roll reveals a page one line per frame.
     */
    private static short[][] creditPages;
    private static final int creditPageCount;
    /**
     * Credits page now shown, kept in 0 to creditPageCount - 1 by wrapping in both directions.
     */
    private static int creditPage;
    /**
     * Y of the first credits line, recomputed on each page change so the page sits centred in the
     * 416-pixel screen height.
     */
    private static int creditTopY;
    /**
     * Each help page lists text ids into GameLoop.helpTexts that Renderer.layoutLines wraps to the
     * page width.
     */
    private static short[][] helpPages;
    /**
     * One entry per help page, passed with the page to layoutLines and drawWrappedText; the static
     * block allocates the array but fills no entries.
     */
    private static byte[][] pageNames;
    private static final int helpPageCount;
    private static final int helpLineHeight;
    private static int helpPage;
    /**
     * Y of the first wrapped help line, recomputed on each help page change so the wrapped text
     * sits centred between helpTopY and y 402.
     */
    private static int pageTextY;
    /**
     * Y of the logo drawn by drawLayers; menus built by showMenu start their rows below it.
     */
    private static int logoY;
    /**
     * Row pitch of the vertical menus, twice the height of font 1.
     */
    static final int menuRowHeight;
    /**
     * Space left between a title or prompt banner and Carousel.originY, the top of the rows below
     * it.
     */
    private static int titleGap;
    /**
     * Line pitch of the prompt banner and of the achievement descriptions, the height of font 1.
     */
    private static int panelRowHeight;
    private static int helpTopY;
    /**
     * Title text last given to showMenu; showMenu measures it with Renderer.textWidth and sets it
     * to null when a prompt is used instead.
     */
    private static String pendingTitle;
    /**
     * titleBuffer and titleLines form a one-line text source for the prompt banner: titleBuffer[0]
     * = 0 selects titleLines[0] for layoutLines and drawWrappedText. A null titleLines[0] tells
     * render to skip the banner.
     */
    private static final short[] titleBuffer;
    private static final String[] titleLines;
    /**
     * titleY and titleHeight give the banner's top edge and height, set in showMenu and, on the
     * continue prompts, again whenever the focused row changes.
     */
    private static int titleY;
    private static int titleHeight;
    /**
     * Side of the large avatar in the editor, read from layoutTable[21][4]; the smaller player-row
     * frames use half of it.
     */
    static final int avatarSize;
    /**
     * playerRowY, nameBoxY, nameBoxHeight and slotRowY are editor positions fixed in the static
     * block: the row of player thumbnails, the name box below the large avatar and the row of four
     * letter glyphs inside it.
     */
    private static int playerRowY;
    private static int nameBoxY;
    private static int nameBoxHeight;
    private static int slotRowY;
    /**
     * Player whose avatar and name are being edited, from 0 to GameBoard.playerCount - 1.
     */
    private static int activeSlot;
    /**
     * Editor phase for the active player: true while the avatar is chosen, false while the name is
     * typed.
     */
    private static boolean pickingAvatar;
    /**
     * Drives the editor's blink and exit: 10 starts a short confirm blink that counts down one per
     * frame and switches the phase at zero; 99 marks a finished editor and 199 a cancelled one,
     * read once the transition completes, where a value above 100 returns to screen 69.
     */
    private static int flashTimer;
    /**
     * Pixel nudge given to the avatar arrows after a step, half the height of font 1 with the sign
     * of the step direction; render moves it one pixel toward zero each frame.
     */
    private static int shiftOffset;
    /**
     * Loop flag of the avatar search; it ends true once the active player's avatar differs from
     * every earlier player's.
     */
    private static boolean avatarFree;
    /**
     * Whether the typed name may be confirmed; confirm keys in the name phase do nothing while it
     * is false, and render then shows an error line and drops the left soft key.
     */
    private static boolean nameValid;
    /**
     * Frames the letter keys have been held in the name editor; it returns to 0 on any frame none
     * of them is down.
     */
    private static int repeatDelayCounter;
    private static final int repeatLimit;
    /**
     * 36 one-character strings built in the static block, indices 0–25 for A–Z and 26–35 for 0–9;
     * nameLetters values index it.
     */
    private static final String[] glyphTable;
    /**
     * Glyph indices of the four name slots being edited, each 0 to 35.
     */
    private static final byte[] nameLetters;
    /**
     * Copied into playerNames on each entry to screen 69, so names typed earlier are replaced by
     * these four defaults there.
     */
    static String[] defaultNames;
    /**
     * Names of up to four players; a name committed by the editor is the four glyphs joined and
     * trimmed, so trailing blanks are removed.
     */
    static String[] playerNames;
    /**
     * Height and top of the black band behind the practice level name, centred on y 208.
     */
    private static int practiceBandHeight;
    private static int practiceBandTop;
    /**
     * Letter slot under the cursor in the name editor, 0 to 3, wrapping in both directions.
     */
    private static int cursorSlot;
    /**
     * singleSaveExists and partySaveExists decide whether the play menu shows a continue prompt
     * first; continuingSave tells GameBoard.startLevel whether the player chose to continue.
     */
    static boolean singleSaveExists;
    static boolean partySaveExists;
    static boolean continuingSave;
    /**
     * Selects which half of the record tables screen 76 reads: false reads rows 0–7, true reads
     * rows 8–15.
     */
    private static boolean partyRecordsShown;
    /**
     * Four parallel tables of 16 rows by 3 entries, rows 0–7 for single games and 8–15 for party
     * games. The static block fills every entry with "-   ", score 0, avatar -1 and flag 0; an
     * avatar of -1 draws an empty icon frame.
     */
    static String[][] highScoreNames;
    static int[][] highScores;
    static int[][] highScoreAvatars;
    static int[][] highScoreFlags;
    /**
     * Records page on screen 76, 0 to 7, wrapping; party records skip page 4.
     */
    private static int pageIndex;
    /**
     * Layout of the records screen, fixed in the static block: infoY is the heading line, the
     * round panel holds the page title, and the page panel below it is split into three equal
     * cells of pageCellHeight.
     */
    private static int infoY;
    private static int roundPanelTop;
    private static int roundPanelHeight;
    private static int pageTop;
    private static int pageHeight;
    private static int pageCellHeight;
    private static int avatarIconSize;
    /**
     * Horizontal slide applied to record rows, even rows one way and odd rows the other; each
     * frame on screen 76 reduces it to two thirds.
     */
    private static int rowSlideOffset;
    /**
     * Ten entries each; the achievements screen reads entry (text id - 51) for the achievement
     * named by menu text id 51 + 2 × page + row.
     */
    static boolean[] earnedAchievements;
    static boolean[] newAchievements;
    static String[] achievementHolders;
    static int newAchievementCount;
    static int shownAchievement;
    /**
     * Achievements page, 0 to 4 with two achievements per page, wrapping in both directions.
     */
    private static int achievementPage;
    private static int menuStart;
    private static int menuLimit;
    /**
     * One flag per practice level, indexed by GameBoard.selectedSlot; a level can be started from
     * screen 83 only when its flag is set.
     */
    static boolean[] unlockedLevels;
    /**
     * Page and frame count of the credit roll on screen 84; the tick count is also how many lines
     * of the page render reveals.
     */
    private static int creditRollPage;
    private static int creditRollTicks;
    private static final int[] cheatKeys;
    /**
     * Position reached in cheatKeys on the credits screen; set to 0 on each entry there, and a key
     * that does not match leaves it unchanged.
     */
    private static int cheatStep;
    /**
     * Counted up on key 9 on the credits screen, stopping at 10.
     */
    private static int zeroKeyPresses;
    static boolean cheatActive;
    /**
     * Main-menu row last confirmed, an index into the filtered rows; restored when the main menu
     * is shown again and cleared when screen 65 is reached from elsewhere than 79 or 81.
     */
    private static int lastMenuOption;
    /**
     * When true the main menu includes mainMenuRows[2]; set during splash setup.
     */
    private static boolean extendedMenu;
    /**
     * Platform page shown on screens 78–80, from 0 to choiceLimit without wrapping; choiceLimit is
     * 2 or 3 by SettingsStore.staticMode.
     */
    private static int choiceIndex;
    private static int choiceLimit;
    /**
     * Burst colours used in turn: particleCursor is post-incremented and taken modulo the table
     * length, so four bursts cycle through all four colours.
     */
    private static final int[] particleColors;
    private static int particleCursor;
    
    /**
     * Sets GameLoop's frame rate to 20 as soon as the game object is built.
     */
    public CodeBreakGame() {
        GameLoop.setFrameRate(20);
    }
    
    /**
     * Prepares the screen named by GameLoop.screenId: loads its image groups, builds its carousel,
     * resets its paging or editor state, or requests a follow-on screen, and then makes sure the
     * right music is playing. The three transition flags are cleared first, so a screen starts
     * with no transition unless its case sets transitionOut.
     */
    static void updateState() {
        GameLoop.transitionOut = false;
        GameLoop.transitionIn = false;
        GameLoop.transitionDone = false;
        switch (GameLoop.screenId) {
            case 59: {
                // Splash setup: group 6 is loaded alone while the loading ring is off, then the
                // ring is turned on for the larger batch, which requests group 6 again along with
                // the rest.
                Renderer.clearGroups();
                Renderer.loadingRingEnabled = false;
                Renderer.requestGroup(6);
                Renderer.loadRequestedGroups();
                Renderer.loadingRingEnabled = true;
                Renderer.requestGroup(5);
                Renderer.requestGroup(6);
                Renderer.requestGroup(7);
                Renderer.requestGroup(8);
                Renderer.requestGroup(9);
                Renderer.requestGroup(2);
                Renderer.requestGroup(0);
                Renderer.requestGroup(1);
                Renderer.requestGroup(4);
                Renderer.requestGroup(10);
                Renderer.requestGroup(11);
                Renderer.requestGroup(5, new byte[0]);
                Renderer.requestGroup(6, new byte[0]);
                Renderer.loadRequestedGroups();
                // Vibration is tested and the platform configuration and settings text are read
                // here, before the sound prompt and the main menu that depend on
                // SettingsStore.mode and location.
                GameScreen.testVibration();
                CodeBreakGame.extendedMenu = true;
                SettingsStore.loadGmgConfig();
                SettingsStore.loadSettingsText();
                break;
            }
            case 60: {
                showMenu(CodeBreakGame.soundPromptRows, GameLoop.menuTexts[38], null);
                break;
            }
            case 62: {
                // Returning from the editor, the reload screen or the records page plays the entry
                // transition on the main menu.
                if (GameLoop.previousScreen == 70 || GameLoop.previousScreen == 65 || GameLoop.previousScreen == 76) {
                    GameLoop.transitionOut = true;
                }
                showMenu(CodeBreakGame.mainMenuRows, null, null);
                // Assigned after showMenu has built the carousel, so the row last confirmed is
                // selected again; it indexes the filtered rows.
                Carousel.selectedIndex = CodeBreakGame.lastMenuOption;
                break;
            }
            case 63: {
                showMenu(CodeBreakGame.optionsRows, GameLoop.menuTexts[2], null);
                break;
            }
            case 64: {
                CodeBreakGame.pendingTitle = GameLoop.menuTexts[6];
                CodeBreakGame.titleHeight = 2 + Renderer.lineHeights[2];
                CodeBreakGame.titleY = 1;
                Renderer.textWidth(2, CodeBreakGame.pendingTitle, 0);
                showMenu(CodeBreakGame.exitConfirmRows, null, GameLoop.menuTexts[31]);
                break;
            }
            case 65: {
                // Reload screen: the menu image groups are requested afresh and all three settings
                // blocks are read before any menu screen is requested.
                Renderer.clearGroups();
                Renderer.requestGroup(5);
                Renderer.requestGroup(6);
                Renderer.requestGroup(7);
                Renderer.requestGroup(8);
                Renderer.requestGroup(9);
                Renderer.requestGroup(12);
                Renderer.requestGroup(13);
                Renderer.requestGroup(10);
                Renderer.requestGroup(11);
                Renderer.requestGroup(2);
                Renderer.requestGroup(3);
                Renderer.requestGroup(22);
                Renderer.requestGroup(40);
                Renderer.requestGroup(54);
                Renderer.requestGroup(15);
                Renderer.requestGroup(20);
                Renderer.requestGroup(5, new byte[0]);
                Renderer.requestGroup(6, new byte[0]);
                Renderer.loadRequestedGroups();
                SettingsStore.loadSettings(0);
                SettingsStore.loadSettings(1);
                SettingsStore.loadSettings(2);
                // Coming back from screens 79 or 81 keeps the main-menu row; any other route
                // starts at row 0.
                if (GameLoop.previousScreen != 79 && GameLoop.previousScreen != 81) {
                    CodeBreakGame.lastMenuOption = 0;
                }
                GameBoard.pausePopup = 0;
                // Arriving from screen 51 plays the credit roll first; every other route goes
                // straight to the main menu.
                if (GameLoop.previousScreen == 51) {
                    GameLoop.requestScreen(84);
                    break;
                }
                GameLoop.requestScreen(62);
                break;
            }
            case 66: {
                CodeBreakGame.cheatStep = 0;
                CodeBreakGame.creditPage = 0;
                // Centres the page vertically: with 3 lines and a font-0 line height of 20, (416 -
                // 60) / 2 puts the first line at y 178.
                CodeBreakGame.creditTopY = (416 - CodeBreakGame.creditPages[CodeBreakGame.creditPage].length * Renderer.lineHeights[0]) / 2;
                break;
            }
            case 67: {
                CodeBreakGame.helpPage = 0;
                // layoutLines returns the wrapped line count for the page at a width of the screen
                // minus one frame tile and 10 pixels.
                final byte wrapLines = Renderer.layoutLines(CodeBreakGame.helpPages[CodeBreakGame.helpPage], GameLoop.helpTexts, CodeBreakGame.pageNames[CodeBreakGame.helpPage], 352 - Renderer.layoutTable[20][3] - 10, 0, 2);
                // Centres the text in the space from helpTopY + 1 to y 402: with helpTopY 20, 5
                // lines and helpLineHeight 14, 21 + (402 - 70 - 21) / 2 gives y 176.
                CodeBreakGame.pageTextY = CodeBreakGame.helpTopY + 1 + (402 - wrapLines * CodeBreakGame.helpLineHeight - CodeBreakGame.helpTopY - 1) / 2;
                break;
            }
            case 68: {
                if (GameLoop.previousScreen == 70) {
                    GameLoop.transitionOut = true;
                }
                showMenu(CodeBreakGame.playerCountRows, GameLoop.menuTexts[1], null);
                break;
            }
            case 69: {
                // Names are reset on each entry here, so after backing out of the editor the
                // defaults come back.
                for (int i = 0; i < CodeBreakGame.defaultNames.length; ++i) {
                    CodeBreakGame.playerNames[i] = CodeBreakGame.defaultNames[i];
                }
                // Party games get the party start rows and single games the single ones; both have
                // the editor in row 0 and the quick start in row 1.
                showMenu((GameBoard.playerCount > 1) ? CodeBreakGame.partyStartRows : CodeBreakGame.singleStartRows, GameLoop.menuTexts[1], null);
                break;
            }
            case 70: {
                // The editor starts on player 0 in the avatar phase, with no blink running and the
                // name counted valid.
                GameLoop.transitionOut = true;
                CodeBreakGame.nameValid = true;
                CodeBreakGame.avatarFree = true;
                CodeBreakGame.activeSlot = 0;
                CodeBreakGame.pickingAvatar = true;
                CodeBreakGame.flashTimer = 0;
                CodeBreakGame.shiftOffset = 0;
                // Players start on avatars 0, 1, 2 and so on, which are all distinct, so the
                // search loops later in the editor only ever move to a free avatar.
                for (int i = 0; i < GameBoard.playerCount; ++i) {
                    GameBoard.avatars[i] = i;
                }
                CodeBreakGame.cursorSlot = 0;
                // load the stored name as glyph indices; blanks map to the last glyph
                for (int i = 0; i < 4; ++i) {
                    if (i < CodeBreakGame.playerNames[0].length() && CodeBreakGame.playerNames[0].charAt(i) != ' ') {
                        // Characters below 'A' are taken as digits and placed after the 26
                        // letters; "PYR1" becomes 15, 24, 17 and 27. Names must hold only A–Z and
                        // 0–9 for the indices to stay within 0–35 and inside glyphTable.
                        if (CodeBreakGame.playerNames[0].charAt(i) < 'A') {
                            CodeBreakGame.nameLetters[i] = (byte)(CodeBreakGame.playerNames[0].charAt(i) - '0' + 26);
                        }
                        else {
                            CodeBreakGame.nameLetters[i] = (byte)(CodeBreakGame.playerNames[0].charAt(i) - 'A');
                        }
                    }
                    else {
                        CodeBreakGame.nameLetters[i] = 35;
                    }
                }
                // The editor uses soft-key sprites 9 and 10 on entry.
                GameLoop.leftSoftKeySprite = 9;
                GameLoop.rightSoftKeySprite = 10;
                break;
            }
            case 71: {
                // Continue prompt for single games: menu text 27 followed by text 30; handleInput
                // swaps the second part when the focused row changes.
                showMenu(CodeBreakGame.continueRows, null, String.valueOf(new StringBuffer().append(GameLoop.menuTexts[27]).append(GameLoop.menuTexts[30])));
                break;
            }
            case 73: {
                // Continue prompt for party games, built the same way from menu text 28.
                showMenu(CodeBreakGame.continueRows, null, String.valueOf(new StringBuffer().append(GameLoop.menuTexts[28]).append(GameLoop.menuTexts[30])));
                break;
            }
            case 75: {
                // Returning from the records or achievements pages plays the entry transition on
                // the records menu.
                if (GameLoop.previousScreen == 76 || GameLoop.previousScreen == 77) {
                    GameLoop.transitionOut = true;
                }
                showMenu(CodeBreakGame.recordsMenuRows, GameLoop.menuTexts[34], null);
                break;
            }
            case 76: {
                CodeBreakGame.pageIndex = 0;
                break;
            }
            case 77: {
                CodeBreakGame.achievementPage = 0;
                break;
            }
            case 78:
            case 79:
            case 80: {
                // Returning from the link prompt (81) skips reloading the image groups that are
                // already loaded.
                if (GameLoop.previousScreen != 81) {
                    Renderer.requestGroup(5);
                    Renderer.requestGroup(6);
                    Renderer.requestGroup(7);
                    Renderer.requestGroup(8);
                    Renderer.requestGroup(9);
                    Renderer.requestGroup(10);
                    Renderer.requestGroup(11);
                    Renderer.requestGroup(57);
                    Renderer.requestGroup(58);
                    Renderer.requestGroup(59);
                    Renderer.requestGroup(60);
                    Renderer.requestGroup(5, new byte[0]);
                    Renderer.requestGroup(6, new byte[0]);
                    Renderer.loadRequestedGroups();
                }
                CodeBreakGame.choiceIndex = 0;
                // choiceLimit is the last page index, so staticMode 0 gives three platform pages
                // (0–2) and any other value four (0–3).
                CodeBreakGame.choiceLimit = ((SettingsStore.staticMode == 0) ? 2 : 3);
                // Lays out SettingsStore.labels at width 294 before the first frame of these
                // screens is drawn.
                Renderer.layoutLines(new short[1], SettingsStore.labels, null, 294, 0, 1);
                // Only screen 78 plays the entry transition; 79 and 80 start without it.
                if (GameLoop.screenId == 78) {
                    GameLoop.transitionOut = true;
                }
                // In mode 1 with staticMode 0 these pages are skipped and the link prompt is
                // requested straight away; render draws nothing for them in that case.
                if (SettingsStore.mode == 1 && SettingsStore.staticMode == 0) {
                    GameLoop.requestScreen(81);
                    break;
                }
                break;
            }
            case 81: {
                showMenu(CodeBreakGame.linkConfirmRows, null, null);
                break;
            }
            case 82: {
                showMenu(CodeBreakGame.playMenuRows, null, null);
                break;
            }
            case 83: {
                // Practice starts with one player on a random avatar: nextInt() % 6 lies in -5..5,
                // and Math.abs brings it to 0..5.
                GameBoard.avatars[0] = Math.abs(GameScreen.random.nextInt() % 6);
                GameBoard.playerCount = 1;
                GameBoard.selectedSlot = 0;
                break;
            }
            case 84: {
                CodeBreakGame.creditRollPage = 0;
                CodeBreakGame.creditRollTicks = 0;
                break;
            }
        }
        ensureMusic();
    }
    
    /**
     * Builds the carousel for the screen now entered from rows of text ids, then places a title or
     * a prompt banner above it. The main menu and options cases filter rows and fill rowTargets;
     * every other screen takes all rows in order with no targets. title and prompt are used
     * exclusively: a non-null title wins and leaves the prompt banner empty.
     */
    private static void showMenu(final byte[][] rows, String title, String prompt) {
        switch (GameLoop.screenId) {
            case 62: {
                // The arrays are sized to the full source tables; entries past k stay null and
                // only the first k are given to the carousel.
                CodeBreakGame.activeRows = new byte[rows.length][];
                CodeBreakGame.rowTargets = new byte[CodeBreakGame.mainMenuTargets.length];
                CodeBreakGame.activeIcons = new byte[CodeBreakGame.mainMenuIcons.length][];
                int k = 0;
                // Rows 0 and 1 are always present; k counts how many rows have been placed so far.
                CodeBreakGame.activeRows[0] = rows[0];
                CodeBreakGame.activeIcons[0] = CodeBreakGame.mainMenuIcons[0];
                CodeBreakGame.rowTargets[0] = CodeBreakGame.mainMenuTargets[0];
                ++k;
                CodeBreakGame.activeRows[1] = rows[1];
                CodeBreakGame.activeIcons[1] = CodeBreakGame.mainMenuIcons[1];
                CodeBreakGame.rowTargets[1] = CodeBreakGame.mainMenuTargets[1];
                // Row 2 appears only when extendedMenu is set; without it the rows after it shift
                // up one place.
                if (CodeBreakGame.extendedMenu) {
                    ++k;
                    CodeBreakGame.activeRows[2] = rows[2];
                    CodeBreakGame.activeIcons[2] = CodeBreakGame.mainMenuIcons[2];
                    CodeBreakGame.rowTargets[2] = CodeBreakGame.mainMenuTargets[2];
                }
                ++k;
                // k now points at the next free place: with row 2 present the six fixed rows give
                // targets 82, 75, 63, 67, 66, 64, and without it 82, 75, 67, 66, 64.
                CodeBreakGame.activeRows[k] = rows[3];
                CodeBreakGame.activeIcons[k] = CodeBreakGame.mainMenuIcons[3];
                CodeBreakGame.rowTargets[k] = CodeBreakGame.mainMenuTargets[3];
                ++k;
                CodeBreakGame.activeRows[k] = rows[4];
                CodeBreakGame.activeIcons[k] = CodeBreakGame.mainMenuIcons[4];
                CodeBreakGame.rowTargets[k] = CodeBreakGame.mainMenuTargets[4];
                ++k;
                CodeBreakGame.activeRows[k] = rows[5];
                CodeBreakGame.activeIcons[k] = CodeBreakGame.mainMenuIcons[5];
                CodeBreakGame.rowTargets[k] = CodeBreakGame.mainMenuTargets[5];
                // Row 6 leading to screen 79 appears only when SettingsStore.mode is non-zero and
                // location is 1.
                if (SettingsStore.mode != 0 && SettingsStore.location == 1) {
                    ++k;
                    CodeBreakGame.activeRows[k] = rows[6];
                    CodeBreakGame.activeIcons[k] = CodeBreakGame.mainMenuIcons[6];
                    CodeBreakGame.rowTargets[k] = CodeBreakGame.mainMenuTargets[6];
                }
                // After this increment k is the row count, which setupCarousel takes as the number
                // of entries.
                ++k;
                Carousel.setupCarousel(CodeBreakGame.activeIcons, CodeBreakGame.activeRows, 176, 277, 0, k, 176, 346, 3, 3, 0);
                Carousel.confirmCycles = true;
                break;
            }
            case 63: {
                CodeBreakGame.activeRows = new byte[rows.length][];
                CodeBreakGame.rowTargets = new byte[CodeBreakGame.optionsTargets.length];
                int k = 0;
                CodeBreakGame.activeRows[0] = rows[0];
                CodeBreakGame.rowTargets[0] = CodeBreakGame.optionsTargets[0];
                ++k;
                // The vibration row is added only on handsets reporting vibration support, so the
                // options list has one or two rows.
                if (GameScreen.vibrationSupported) {
                    CodeBreakGame.activeRows[1] = rows[1];
                    CodeBreakGame.rowTargets[1] = CodeBreakGame.optionsTargets[1];
                    ++k;
                }
                // The list starts below the logo: logoY plus layoutTable[2][6] plus the height of
                // font 2.
                Carousel.setupList(CodeBreakGame.activeRows, (short)176, (short)(CodeBreakGame.logoY + Renderer.layoutTable[2][6] + Renderer.fontHeights[2]), 0, k, 3, 1, 1, 0, 0, CodeBreakGame.menuRowHeight);
                Carousel.confirmCycles = true;
                // Option values start from the live settings: the volume index selects the volume
                // label, and vibration on maps to index 0.
                Carousel.setSelection(0, MusicPlayer.volumeIndex);
                if (GameScreen.vibrationSupported) {
                    Carousel.setSelection(1, GameScreen.vibrateOn ? 0 : 1);
                    break;
                }
                break;
            }
            // All other menus take every row, with confirmCycles cleared and no rowTargets.
            default: {
                CodeBreakGame.activeRows = new byte[rows.length][];
                for (int l = 0; l < rows.length; ++l) {
                    CodeBreakGame.activeRows[l] = rows[l];
                }
                Carousel.setupList(CodeBreakGame.activeRows, (short)176, (short)(CodeBreakGame.logoY + Renderer.layoutTable[2][6] + Renderer.fontHeights[2]), 0, rows.length, 3, 1, 1, 0, 0, CodeBreakGame.menuRowHeight);
                Carousel.confirmCycles = false;
                break;
            }
        }
        // titleLines[0] is cleared first so the prompt banner disappears unless a prompt is placed
        // below.
        CodeBreakGame.titleLines[0] = null;
        CodeBreakGame.pendingTitle = title;
        if (title != null) {
            // A title sits one font-2 line plus 2 pixels and titleGap above the carousel;
            // titleLines[0] stays null, so render draws no banner for it.
            final int titleOffset = CodeBreakGame.titleGap + (Renderer.lineHeights[2] + 2);
            CodeBreakGame.titleLines[0] = null;
            CodeBreakGame.titleHeight = 2 + Renderer.lineHeights[2];
            CodeBreakGame.titleY = Carousel.originY - titleOffset;
            Renderer.textWidth(2, CodeBreakGame.pendingTitle, 0);
            return;
        }
        // A prompt is wrapped at width 342 into the banner, whose height is 2 plus its line count
        // times panelRowHeight; 2 lines at a row height of 18 give 38, and the banner top is then
        // originY - (titleGap + 38).
        if (prompt != null) {
            CodeBreakGame.pendingTitle = null;
            CodeBreakGame.titleBuffer[0] = 0;
            CodeBreakGame.titleLines[0] = prompt;
            CodeBreakGame.titleHeight = 2 + Renderer.layoutLines(CodeBreakGame.titleBuffer, CodeBreakGame.titleLines, null, 342, 1, 0) * CodeBreakGame.panelRowHeight;
            final int titleOffset = CodeBreakGame.titleGap + CodeBreakGame.titleHeight;
            CodeBreakGame.titleY = Carousel.originY - titleOffset;
        }
    }
    
    /**
     * Advances the current screen by one frame: reads keys through GameScreen.consumeKey or the
     * Carousel result flags, updates this class's static state and requests the next screen.
     * Screens that animate out set GameLoop.transitionIn and act only once GameLoop.transitionDone
     * is reported.
     */
    static void handleInput() {
        switch (GameLoop.screenId) {
            case 59: {
                // The splash lasts 30 frames per sprite, 60 frames for the two sprites, before the
                // sound prompt.
                if (GameLoop.frameCount >= 30 * CodeBreakGame.splashSpriteIds.length) {
                    GameLoop.requestScreen(60);
                    return;
                }
                break;
            }
            case 60: {
                Carousel.update();
                if (Carousel.confirmed) {
                    // Row 0 turns music on at volume selection + 1, so its three entries give
                    // volumes 1 to 3 and match options indices 1 to 3; row 1 turns music off with
                    // volume 0.
                    if (Carousel.selectedIndex == 0) {
                        MusicPlayer.musicEnabled = true;
                        MusicPlayer.volumeIndex = Carousel.selections[Carousel.selectedIndex] + 1;
                    }
                    else {
                        MusicPlayer.musicEnabled = false;
                        MusicPlayer.volumeIndex = 0;
                    }
                    MusicPlayer.requestTrack((byte)1, 0);
                    // With a non-zero platform mode and location 0 the platform pages come first;
                    // otherwise the reload screen follows.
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
                    // The confirmed row is remembered for the next visit, and its target comes
                    // from the filtered rowTargets.
                    CodeBreakGame.lastMenuOption = Carousel.selectedIndex;
                    GameLoop.requestScreen(CodeBreakGame.rowTargets[Carousel.selectedIndex]);
                    return;
                }
                break;
            }
            case 63: {
                // Key 6 returns to the main menu here, as on the other submenus.
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                Carousel.update();
                if (Carousel.confirmed) {
                    // Rows with target -1 stay on this screen when confirmed.
                    if (CodeBreakGame.rowTargets[Carousel.selectedIndex] != -1) {
                        GameLoop.requestScreen(CodeBreakGame.rowTargets[Carousel.selectedIndex]);
                        return;
                    }
                    break;
                }
                if (Carousel.valueChanged) {
                    // Changing the volume row stops the music and restarts track 1 only when the
                    // new index is non-zero, so index 0 leaves music silent.
                    if (Carousel.selectedIndex == 0) {
                        MusicPlayer.musicEnabled = Carousel.selections[Carousel.selectedIndex] != 0;
                        MusicPlayer.volumeIndex = Carousel.selections[Carousel.selectedIndex];
                        MusicPlayer.stop();
                        if (MusicPlayer.musicEnabled) {
                            MusicPlayer.requestTrack((byte)1, 0);
                        }
                    }
                    if (GameScreen.vibrationSupported) {
                        // The assignment inside the condition stores the new vibration state; only
                        // turning it on gives a 150 feedback buzz.
                        if (Carousel.selectedIndex == 1 && (GameScreen.vibrateOn = Carousel.selections[1] == 0)) {
                            GameScreen.vibrateFor(150);
                        }
                        // Settings block 2 is saved on this path, after any value change on a
                        // handset with vibration support.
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
                    // Row 0 returns to the main menu; row 1 either shows the exit platform page
                    // (80) or asks GameLoop to exit.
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
                // Cheat keys are read only until the cheat is active; enableCheat sets the flag in
                // the same frame the twelfth step is reached.
                if (!CodeBreakGame.cheatActive) {
                    if (GameScreen.keyState != 0) {
                        if (GameScreen.consumeKey((byte)9, true) && CodeBreakGame.zeroKeyPresses < 10) {
                            ++CodeBreakGame.zeroKeyPresses;
                        }
                        // Steps needing value 0 or 1 advance on keys 0 or 1; values 2 and 3
                        // advance through the page-turn branches below.
                        if ((GameScreen.consumeKey((byte)0, true) && CodeBreakGame.cheatKeys[CodeBreakGame.cheatStep] == 0) || (GameScreen.consumeKey((byte)1, true) && CodeBreakGame.cheatKeys[CodeBreakGame.cheatStep] == 1)) {
                            ++CodeBreakGame.cheatStep;
                        }
                    }
                    if (CodeBreakGame.cheatStep == CodeBreakGame.cheatKeys.length) {
                        enableCheat();
                    }
                    // On reaching step 10 the stores named "BZP" and "BZR" are deleted; the check
                    // runs on each frame the step count is still 10.
                    if (CodeBreakGame.cheatStep == 10) {
                        SettingsStore.deleteStore("BZP");
                        SettingsStore.deleteStore("BZR");
                    }
                }
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.requestScreen(62);
                    return;
                }
                // Next page on key 3 or 15, wrapping from the last page to the first; with 14
                // pages, page 13 goes to 0.
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    CodeBreakGame.creditPage = (CodeBreakGame.creditPage + 1) % CodeBreakGame.creditPageCount;
                    CodeBreakGame.creditTopY = (416 - CodeBreakGame.creditPages[CodeBreakGame.creditPage].length * Renderer.lineHeights[0] >> 1);
                    // A page turn also counts as the next cheat step when the sequence expects
                    // that direction; the cheatStep bound check keeps the index within cheatKeys.
                    if (CodeBreakGame.cheatStep < CodeBreakGame.cheatKeys.length && CodeBreakGame.cheatKeys[CodeBreakGame.cheatStep] == 3) {
                        ++CodeBreakGame.cheatStep;
                        return;
                    }
                }
                else if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    // Adding creditPageCount before the modulo keeps the index non-negative: from
                    // page 0 this gives (0 - 1 + 14) % 14 = 13.
                    CodeBreakGame.creditPage = (CodeBreakGame.creditPage - 1 + CodeBreakGame.creditPageCount) % CodeBreakGame.creditPageCount;
                    CodeBreakGame.creditTopY = (416 - CodeBreakGame.creditPages[CodeBreakGame.creditPage].length * Renderer.lineHeights[0] >> 1);
                    if (CodeBreakGame.cheatStep < CodeBreakGame.cheatKeys.length && CodeBreakGame.cheatKeys[CodeBreakGame.cheatStep] == 2) {
                        ++CodeBreakGame.cheatStep;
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
                // Help pages wrap like the credits pages, and each turn repeats the layout from
                // updateState so the new page is centred again.
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    CodeBreakGame.helpPage = (CodeBreakGame.helpPage + 1) % CodeBreakGame.helpPageCount;
                    final byte wrapLines = Renderer.layoutLines(CodeBreakGame.helpPages[CodeBreakGame.helpPage], GameLoop.helpTexts, CodeBreakGame.pageNames[CodeBreakGame.helpPage], 352 - Renderer.layoutTable[20][3] - 10, 0, 2);
                    CodeBreakGame.pageTextY = CodeBreakGame.helpTopY + 1 + (402 - wrapLines * CodeBreakGame.helpLineHeight - CodeBreakGame.helpTopY - 1) / 2;
                    return;
                }
                if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    CodeBreakGame.helpPage = (CodeBreakGame.helpPage - 1 + CodeBreakGame.helpPageCount) % CodeBreakGame.helpPageCount;
                    final byte wrapLines = Renderer.layoutLines(CodeBreakGame.helpPages[CodeBreakGame.helpPage], GameLoop.helpTexts, CodeBreakGame.pageNames[CodeBreakGame.helpPage], 352 - Renderer.layoutTable[20][3] - 10, 0, 2);
                    CodeBreakGame.pageTextY = CodeBreakGame.helpTopY + 1 + (402 - wrapLines * CodeBreakGame.helpLineHeight - CodeBreakGame.helpTopY - 1) / 2;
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
                    // The first player-count row is two players, the third is four.
                    GameBoard.playerCount = Carousel.selectedIndex + 2;
                    GameLoop.requestScreen(69);
                    return;
                }
                break;
            }
            case 69: {
                // After a start choice the screen waits here until the transition completes, then
                // acts on the focused row.
                if (GameLoop.transitionIn) {
                    if (!GameLoop.transitionDone) {
                        break;
                    }
                    if (Carousel.selectedIndex == 0) {
                        GameLoop.requestScreen(70);
                        return;
                    }
                    // Quick start gives player 0 a random avatar and each next player the
                    // following one modulo 6, so 4 for three players yields 4, 5, 0, all distinct.
                    GameBoard.avatars[0] = Math.abs(GameScreen.random.nextInt() % 6);
                    for (int i = 1; i < GameBoard.playerCount; ++i) {
                        GameBoard.avatars[i] = (GameBoard.avatars[i - 1] + 1) % 6;
                    }
                    for (int i = 0; i < GameBoard.playerCount; ++i) {
                        for (int j = 0; j < 4; ++j) {
                            if (j < CodeBreakGame.playerNames[0].length() && CodeBreakGame.playerNames[0].charAt(j) != ' ') {
                                if (CodeBreakGame.playerNames[0].charAt(j) < 'A') {
                                    CodeBreakGame.nameLetters[j] = (byte)(CodeBreakGame.playerNames[0].charAt(j) - '0' + 26);
                                }
                                else {
                                    CodeBreakGame.nameLetters[j] = (byte)(CodeBreakGame.playerNames[0].charAt(j) - 'A');
                                }
                            }
                            else {
                                CodeBreakGame.nameLetters[j] = 35;
                            }
                        }
                    }
                    GameBoard.startLevel();
                    return;
                }
                if (GameScreen.consumeKey((byte)6, true)) {
                    // Key 6 goes back to the player count in party mode (mode 2) and to the play
                    // menu otherwise.
                    GameLoop.requestScreen((GameBoard.mode == 2) ? 68 : 82);
                    return;
                }
                Carousel.update();
                if (!Carousel.confirmed) {
                    break;
                }
                // Both rows only start the exit transition; the choice is read once the transition
                // is done.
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
                // Once the exit transition ends, a cancelled editor (flashTimer 199) returns to
                // screen 69 and a finished one (99) starts the level.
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
                    boolean nameNeedsCheck = !CodeBreakGame.pickingAvatar;
                    if (CodeBreakGame.flashTimer <= 0) {
                        if (CodeBreakGame.pickingAvatar) {
                            // Keys 17 or 1 move forward through the six avatars; +1 modulo 6 wraps
                            // 5 to 0.
                            if (GameScreen.consumeKey((byte)17, true) || GameScreen.consumeKey((byte)1, true)) {
                                // step to the next avatar not taken by an earlier player
                                CodeBreakGame.avatarFree = false;
                                while (!CodeBreakGame.avatarFree) {
                                    GameBoard.avatars[CodeBreakGame.activeSlot] = (GameBoard.avatars[CodeBreakGame.activeSlot] + 1) % 6;
                                    CodeBreakGame.avatarFree = true;
                                    if (GameBoard.playerCount > 1) {
                                        // Only players before the active one are checked, so
                                        // player 0 may take any avatar; with players 0 and 1 on 2
                                        // and 3, a step from 1 passes 2 and 3 and stops at 4.
                                        for (int l = 0; l < CodeBreakGame.activeSlot; ++l) {
                                            if (GameBoard.avatars[CodeBreakGame.activeSlot] == GameBoard.avatars[l]) {
                                                CodeBreakGame.avatarFree = false;
                                            }
                                        }
                                    }
                                }
                                // The arrow nudge follows the step direction, and render eases it
                                // back to zero.
                                CodeBreakGame.shiftOffset = Renderer.fontHeights[1] >> 1;
                            }
                            else if (GameScreen.consumeKey((byte)11, true) || GameScreen.consumeKey((byte)0, true)) {
                                CodeBreakGame.avatarFree = false;
                                while (!CodeBreakGame.avatarFree) {
                                    // Adding 5 modulo 6 steps back by one without going negative:
                                    // 0 becomes 5.
                                    GameBoard.avatars[CodeBreakGame.activeSlot] = (GameBoard.avatars[CodeBreakGame.activeSlot] + 5) % 6;
                                    CodeBreakGame.avatarFree = true;
                                    if (GameBoard.playerCount > 1) {
                                        for (int l = 0; l < CodeBreakGame.activeSlot; ++l) {
                                            if (GameBoard.avatars[CodeBreakGame.activeSlot] == GameBoard.avatars[l]) {
                                                CodeBreakGame.avatarFree = false;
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
                                // Backing out of the avatar phase reopens the previous player's
                                // name, reloading its letters with the cursor on slot 0.
                                if (CodeBreakGame.activeSlot - 1 >= 0) {
                                    CodeBreakGame.pickingAvatar = false;
                                    --CodeBreakGame.activeSlot;
                                    CodeBreakGame.cursorSlot = 0;
                                    for (int l = 0; l < 4; ++l) {
                                        if (l < CodeBreakGame.playerNames[CodeBreakGame.activeSlot].length() && CodeBreakGame.playerNames[CodeBreakGame.activeSlot].charAt(l) != ' ') {
                                            if (CodeBreakGame.playerNames[CodeBreakGame.activeSlot].charAt(l) < 'A') {
                                                CodeBreakGame.nameLetters[l] = (byte)(CodeBreakGame.playerNames[CodeBreakGame.activeSlot].charAt(l) - '0' + 26);
                                            }
                                            else {
                                                CodeBreakGame.nameLetters[l] = (byte)(CodeBreakGame.playerNames[CodeBreakGame.activeSlot].charAt(l) - 'A');
                                            }
                                        }
                                        else {
                                            CodeBreakGame.nameLetters[l] = 35;
                                        }
                                    }
                                }
                                else {
                                    // At player 0 the editor is left: 199 marks the exit as
                                    // cancelled for the branch above.
                                    GameLoop.transitionIn = true;
                                    CodeBreakGame.flashTimer = 199;
                                }
                            }
                        }
                        else {
                            if (GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)14, true)) {
                                // Confirming the name is refused while it is not valid.
                                if (CodeBreakGame.nameValid) {
                                    CodeBreakGame.flashTimer = 10;
                                }
                            }
                            else if (GameScreen.consumeKey((byte)6, true)) {
                                // Key 6 in the name phase returns to the same player's avatar and
                                // stops any blink.
                                CodeBreakGame.pickingAvatar = true;
                                CodeBreakGame.flashTimer = 0;
                            }
                            else if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                                // Cursor moves wrap over the four slots; +3 modulo 4 steps left,
                                // so slot 0 goes to slot 3.
                                CodeBreakGame.cursorSlot = (CodeBreakGame.cursorSlot + 1) % 4;
                            }
                            else if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                                CodeBreakGame.cursorSlot = (CodeBreakGame.cursorSlot + 3) % 4;
                            }
                            // held keys cycle the glyph after a short delay
                            if (CodeBreakGame.repeatDelayCounter == 0 || CodeBreakGame.repeatDelayCounter > CodeBreakGame.repeatLimit) {
                                if (GameScreen.consumeKey((byte)0, false) || GameScreen.consumeKey((byte)11, false)) {
                                    // Keys 0 or 11 step forward through the 36 glyphs, wrapping
                                    // '9' (35) to 'A' (0); keys 1 or 17 step back with +35 modulo
                                    // 36.
                                    CodeBreakGame.nameLetters[CodeBreakGame.cursorSlot] = (byte)((CodeBreakGame.nameLetters[CodeBreakGame.cursorSlot] + 1) % 36);
                                    nameNeedsCheck = true;
                                }
                                else if (GameScreen.consumeKey((byte)1, false) || GameScreen.consumeKey((byte)17, false)) {
                                    CodeBreakGame.nameLetters[CodeBreakGame.cursorSlot] = (byte)((CodeBreakGame.nameLetters[CodeBreakGame.cursorSlot] + 35) % 36);
                                    nameNeedsCheck = true;
                                }
                            }
                            ++CodeBreakGame.repeatDelayCounter;
                            // The counter is cleared as soon as none of the four glyph keys is
                            // down, so the next press steps at once.
                            if (!GameScreen.consumeKey((byte)0, false) && !GameScreen.consumeKey((byte)11, false) && !GameScreen.consumeKey((byte)1, false) && !GameScreen.consumeKey((byte)17, false)) {
                                CodeBreakGame.repeatDelayCounter = 0;
                            }
                            if (nameNeedsCheck) {
                                CodeBreakGame.nameValid = false;
                                for (int l = 0; l < 4; ++l) {
                                    if (CodeBreakGame.nameLetters[l] != 36) {
                                        CodeBreakGame.nameValid = true;
                                        break;
                                    }
                                }
                                // a name already used by an earlier player is rejected
                                if (GameBoard.playerCount > 1) {
                                    // The typed name is built the same way as a committed one,
                                    // four glyphs joined and trimmed, so trailing blanks do not
                                    // hide a match with an earlier player.
                                    for (int m = 0; m < CodeBreakGame.activeSlot; ++m) {
                                        String typedName = "";
                                        for (int n = 0; n < 4; ++n) {
                                            typedName = String.valueOf(new StringBuffer().append(typedName).append(CodeBreakGame.glyphTable[CodeBreakGame.nameLetters[n]]));
                                        }
                                        typedName = typedName.trim();
                                        if (CodeBreakGame.playerNames[m].equals(typedName)) {
                                            CodeBreakGame.nameValid = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The blink counts down one per frame; at zero the phase flips, and the
                    // assignment inside the if stores and tests the new value.
                    if (CodeBreakGame.flashTimer > 0) {
                        if (--CodeBreakGame.flashTimer <= 0) {
                            CodeBreakGame.flashTimer = 0;
                            if (CodeBreakGame.pickingAvatar = !CodeBreakGame.pickingAvatar) {
                                // Leaving the name phase commits the four glyphs as this player's
                                // trimmed name.
                                CodeBreakGame.playerNames[CodeBreakGame.activeSlot] = "";
                                for (int i2 = 0; i2 < 4; ++i2) {
                                    CodeBreakGame.playerNames[CodeBreakGame.activeSlot] = String.valueOf(new StringBuffer().append(CodeBreakGame.playerNames[CodeBreakGame.activeSlot]).append(CodeBreakGame.glyphTable[CodeBreakGame.nameLetters[i2]]));
                                }
                                CodeBreakGame.playerNames[CodeBreakGame.activeSlot] = CodeBreakGame.playerNames[CodeBreakGame.activeSlot].trim();
                                // If players remain, the next one is loaded: its stored letters,
                                // cursor on slot 0, and its avatar advanced to one not used by any
                                // earlier player.
                                if (CodeBreakGame.activeSlot + 1 < GameBoard.playerCount) {
                                    CodeBreakGame.cursorSlot = 0;
                                    ++CodeBreakGame.activeSlot;
                                    for (int l = 0; l < 4; ++l) {
                                        if (l < CodeBreakGame.playerNames[CodeBreakGame.activeSlot].length() && CodeBreakGame.playerNames[CodeBreakGame.activeSlot].charAt(l) != ' ') {
                                            if (CodeBreakGame.playerNames[CodeBreakGame.activeSlot].charAt(l) < 'A') {
                                                CodeBreakGame.nameLetters[l] = (byte)(CodeBreakGame.playerNames[CodeBreakGame.activeSlot].charAt(l) - '0' + 26);
                                            }
                                            else {
                                                CodeBreakGame.nameLetters[l] = (byte)(CodeBreakGame.playerNames[CodeBreakGame.activeSlot].charAt(l) - 'A');
                                            }
                                        }
                                        else {
                                            CodeBreakGame.nameLetters[l] = 35;
                                        }
                                    }
                                    CodeBreakGame.avatarFree = false;
                                    while (!CodeBreakGame.avatarFree) {
                                        GameBoard.avatars[CodeBreakGame.activeSlot] = (GameBoard.avatars[CodeBreakGame.activeSlot] + 1) % 6;
                                        CodeBreakGame.avatarFree = true;
                                        for (int l = 0; l < CodeBreakGame.activeSlot; ++l) {
                                            if (GameBoard.avatars[CodeBreakGame.activeSlot] == GameBoard.avatars[l]) {
                                                CodeBreakGame.avatarFree = false;
                                            }
                                        }
                                    }
                                }
                                else {
                                    // After the last player the exit transition starts, with 99
                                    // marking the editor as finished.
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
                    // Row 0 continues the saved game; row 1 starts a new one, through the player
                    // count for party games (73) or the start choice for single games (71).
                    if (Carousel.selectedIndex == 0) {
                        CodeBreakGame.continuingSave = true;
                        GameBoard.startLevel();
                    }
                    else if (Carousel.selectedIndex == 1) {
                        CodeBreakGame.continuingSave = false;
                        if (GameLoop.screenId == 73) {
                            GameLoop.requestScreen(68);
                        }
                        else {
                            GameLoop.requestScreen(69);
                        }
                    }
                }
                // When the focused row changes, the prompt's second part becomes menu text 30 -
                // index, 30 for row 0 and 29 for row 1, and the banner is measured and placed
                // again.
                if (GameLoop.screenId == 71) {
                    if (Carousel.focusChanged) {
                        CodeBreakGame.titleLines[0] = String.valueOf(new StringBuffer().append(GameLoop.menuTexts[27]).append(GameLoop.menuTexts[30 - Carousel.selectedIndex]));
                        CodeBreakGame.titleHeight = 2 + Renderer.layoutLines(CodeBreakGame.titleBuffer, CodeBreakGame.titleLines, null, 342, 1, 0) * CodeBreakGame.panelRowHeight;
                        final int titleOffset = CodeBreakGame.titleGap + CodeBreakGame.titleHeight;
                        CodeBreakGame.titleY = Carousel.originY - titleOffset;
                    }
                    break;
                }
                if (GameLoop.screenId == 73 && Carousel.focusChanged) {
                    CodeBreakGame.titleLines[0] = String.valueOf(new StringBuffer().append(GameLoop.menuTexts[28]).append(GameLoop.menuTexts[30 - Carousel.selectedIndex]));
                    CodeBreakGame.titleHeight = 2 + Renderer.layoutLines(CodeBreakGame.titleBuffer, CodeBreakGame.titleLines, null, 342, 1, 0) * CodeBreakGame.panelRowHeight;
                    final int titleOffset = CodeBreakGame.titleGap + CodeBreakGame.titleHeight;
                    CodeBreakGame.titleY = Carousel.originY - titleOffset;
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
                    // Rows 0 and 1 open the same records page for single or party records; row 2
                    // opens the achievements.
                    switch (Carousel.selectedIndex) {
                        case 0: {
                            CodeBreakGame.partyRecordsShown = false;
                            GameLoop.requestScreen(76);
                            break;
                        }
                        case 1: {
                            CodeBreakGame.partyRecordsShown = true;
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
                // Once the exit transition ends the records menu returns, and
                // GameBoard.insertIndex is set to 3.
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(75);
                    GameBoard.insertIndex = 3;
                    return;
                }
                // Integer two-thirds decay: 30 becomes 20, 13, 8, 5, 3, 2, 1 and 0 over eight
                // frames.
                CodeBreakGame.rowSlideOffset = (CodeBreakGame.rowSlideOffset << 1) / 3;
                if (GameScreen.consumeKey((byte)6, true)) {
                    GameLoop.transitionIn = true;
                    return;
                }
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    // Pages wrap over 0–7; party records step past page 4 in either direction, so
                    // moving right from 3 lands on 5 and left from 5 on 3.
                    CodeBreakGame.pageIndex = (CodeBreakGame.pageIndex + 1) % 8;
                    if (CodeBreakGame.pageIndex == 4 && CodeBreakGame.partyRecordsShown) {
                        ++CodeBreakGame.pageIndex;
                        return;
                    }
                }
                else if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    CodeBreakGame.pageIndex = (CodeBreakGame.pageIndex - 1 + 8) % 8;
                    if (CodeBreakGame.pageIndex == 4 && CodeBreakGame.partyRecordsShown) {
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
                    // Five achievement pages, wrapping both ways: from page 0, (0 - 1 + 5) % 5 =
                    // 4.
                    CodeBreakGame.achievementPage = (CodeBreakGame.achievementPage - 1 + 5) % 5;
                    return;
                }
                if (GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) {
                    CodeBreakGame.achievementPage = (CodeBreakGame.achievementPage + 1) % 5;
                    return;
                }
                break;
            }
            case 78: {
                // Screen 78 leaves through its exit transition; screens 79 and 80 leave at once.
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(65);
                    return;
                }
                // Platform pages are clamped at both ends rather than wrapped.
                if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    if (CodeBreakGame.choiceIndex > 0) {
                        --CodeBreakGame.choiceIndex;
                    }
                }
                else if ((GameScreen.consumeKey((byte)3, true) || GameScreen.consumeKey((byte)15, true)) && CodeBreakGame.choiceIndex < CodeBreakGame.choiceLimit) {
                    ++CodeBreakGame.choiceIndex;
                }
                // With staticMode 0 a confirm key opens the link prompt and key 6 leaves; with
                // staticMode 1 any of these keys leaves; other staticMode values ignore these
                // keys.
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
                    // From the exit platform page, leaving means quitting the game.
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
                    // Row 1 opens a platform URL: in mode 1 the fourth entry of
                    // SettingsStore.urls, otherwise the one for the platform page last shown.
                    if (Carousel.selectedIndex == 1) {
                        if (SettingsStore.mode == 1) {
                            SettingsStore.openPlatformUrl(SettingsStore.urls[3]);
                        }
                        else {
                            SettingsStore.openPlatformUrl(SettingsStore.urls[CodeBreakGame.choiceIndex]);
                        }
                    }
                    else if (Carousel.selectedIndex == 0) {
                        // Row 0 quits when the prompt came from the exit location (2), otherwise
                        // it returns through the reload screen.
                        if (SettingsStore.location == 2) {
                            GameLoop.exitGame();
                        }
                        else {
                            GameLoop.requestScreen(65);
                        }
                    }
                }
                // Key 6 works here only at location 1, where render also shows the right soft key.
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
                            // Single play sets mode 0 and one player; with a save the continue
                            // prompt (71) comes first, otherwise settings block 0 is saved and the
                            // start choice (69) opens.
                            GameBoard.mode = 0;
                            GameBoard.playerCount = 1;
                            if (CodeBreakGame.singleSaveExists) {
                                GameLoop.requestScreen(71);
                            }
                            else {
                                CodeBreakGame.singleSaveExists = false;
                                CodeBreakGame.continuingSave = false;
                                System.gc();
                                SettingsStore.saveSettings(0);
                                GameLoop.requestScreen(69);
                            }
                            return;
                        }
                        case 1: {
                            // Party play sets mode 2; with a save the continue prompt (73) comes
                            // first, otherwise playerCount is set to 1 until the player count
                            // screen (68) picks 2 to 4.
                            GameBoard.mode = 2;
                            if (CodeBreakGame.partySaveExists) {
                                GameLoop.requestScreen(73);
                            }
                            else {
                                CodeBreakGame.partySaveExists = false;
                                CodeBreakGame.continuingSave = false;
                                GameBoard.playerCount = 1;
                                System.gc();
                                SettingsStore.saveSettings(0);
                                GameLoop.requestScreen(68);
                            }
                            return;
                        }
                        case 2: {
                            // Practice uses mode 1 and opens the level select (83).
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
                    // Eight practice levels, wrapping both ways: from slot 0, (0 + 8 - 1) % 8 = 7.
                    GameBoard.selectedSlot = (GameBoard.selectedSlot + 1) % 8;
                }
                else if (GameScreen.consumeKey((byte)2, true) || GameScreen.consumeKey((byte)13, true)) {
                    GameBoard.selectedSlot = (GameBoard.selectedSlot + 8 - 1) % 8;
                }
                else if (GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)14, true)) {
                    // Confirming a locked level does nothing.
                    if (CodeBreakGame.unlockedLevels[GameBoard.selectedSlot]) {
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
                // Each page advances on a confirm key or by itself after 101 frames; after the
                // last page, or on key 6, the main menu follows.
                ++CodeBreakGame.creditRollTicks;
                if (GameScreen.consumeKey((byte)4, true) || GameScreen.consumeKey((byte)5, true) || GameScreen.consumeKey((byte)14, true) || CodeBreakGame.creditRollTicks > 100) {
                    if (CodeBreakGame.creditRollPage + 1 < CodeBreakGame.creditPageCount) {
                        ++CodeBreakGame.creditRollPage;
                        CodeBreakGame.creditRollTicks = 0;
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
                // Key 5 either resumes a pending platform request by opening page 79, clearing the
                // request, or returns to the screen shown before this one.
                if (GameScreen.consumeKey((byte)5, true)) {
                    if (SettingsStore.platformRequested) {
                        SettingsStore.platformRequested = false;
                        GameLoop.requestScreen(79);
                    }
                    else {
                        GameLoop.requestScreen(GameLoop.previousScreen);
                    }
                    ensureMusic();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Paints backdrop layers chosen by bits of layers, in this order: 0x1 a vertical gradient, 0x2
     * a scrolling tiled image, 0x4 firework particle bursts, then one of the side-frame styles
     * 0x10, 0x20, 0x80 or 0x40, each drawing the logo over it when 0x8 is also set.
     */
    static void drawLayers(final Graphics graphics, final int layers) {
        if ((layers & 0x1) != 0x0) {
            // 22 strips 20 pixels apart cover 440 pixels, more than the 416-pixel height; each
            // strip is 21 high so neighbours overlap and leave no gap, and the blend weight rises
            // 0 to 231.
            for (int i = 0; i < 22; ++i) {
                graphics.setColor(Renderer.blendColor(0, 3492188, i * 11));
                graphics.fillRect(0, i * 20, 352, 21);
            }
        }
        if ((layers & 0x2) != 0x0) {
            // The tile scrolls one pixel per repaint and wraps at its width; copies one width to
            // each side, in two rows at y 0 and layoutTable[41][4], keep the screen covered at any
            // offset.
            final int scrollX = GameLoop.repaintCount % Renderer.layoutTable[41][3];
            Renderer.drawImage(18, scrollX, 0, 0, 0);
            Renderer.drawImage(18, scrollX, Renderer.layoutTable[41][4], 0, 0);
            Renderer.drawImage(18, scrollX - Renderer.layoutTable[41][3], 0, 0, 0);
            Renderer.drawImage(18, scrollX - Renderer.layoutTable[41][3], Renderer.layoutTable[41][4], 0, 0);
            Renderer.drawImage(18, scrollX + Renderer.layoutTable[41][3], 0, 0, 0);
            Renderer.drawImage(18, scrollX + Renderer.layoutTable[41][3], Renderer.layoutTable[41][4], 0, 0);
        }
        if ((layers & 0x4) != 0x0) {
            // A new burst starts every 20 repaints at a random point; positions are in 16.16 fixed
            // point, pixel times 65536, like the speeds and their ±65535 jitter.
            if (GameLoop.repaintCount % 20 == 0) {
                final int n2 = Math.abs(GameScreen.random.nextInt() % 352) << 16;
                final int burstY = Math.abs(GameScreen.random.nextInt() % 416) << 16;
                final int burstColor = CodeBreakGame.particleColors[CodeBreakGame.particleCursor++ % CodeBreakGame.particleColors.length];
                for (int j = 0; j < 20; ++j) {
                    // The 20 particles spread over a 512-step circle: (j << 9) / 20 gives 0, 25,
                    // 51 and so on up to 486. The x speed reads Renderer.sinTable 127 steps
                    // further on than the y speed.
                    final int burstAngle = (j << 9) / 20;
                    final int baseSpeedY = Renderer.sinTable[burstAngle % 512] * 3;
                    final int speedX = Renderer.sinTable[(burstAngle + 127) % 512] * 3 + GameScreen.random.nextInt() % 65536;
                    final int speedY = baseSpeedY + GameScreen.random.nextInt() % 65536;
                    Renderer.spawnParticle(n2, burstY, speedX, speedY, speedX >> 5, (speedY >> 5) - 3000, (byte)28, burstColor, (byte)1);
                }
            }
            Renderer.drawParticles(graphics, true);
        }
        if ((layers & 0x10) != 0x0) {
            Renderer.drawImage(20, (-Renderer.layoutTable[20][3] >> 1) + Renderer.layoutTable[19][5], 0, 0, 0);
            Renderer.drawImage(19, (Renderer.layoutTable[20][3] >> 1) + Renderer.layoutTable[19][3] - Renderer.layoutTable[19][5], 0, 0, 2);
            if ((layers & 0x8) != 0x0) {
                Renderer.drawImage(3, 58, 52, 0, CodeBreakGame.cheatActive ? 3 : 0);
            }
        }
        if ((layers & 0x20) != 0x0) {
            // Image 20 is tiled across a band around the screen centre; a last tile that would
            // pass bandRight is pulled left so it ends on bandRight. With tiles 40 wide from 80 to
            // 270, the tile at 240 would end at 280 and is drawn at 230.
            final int bandLeft = 88 - Renderer.layoutTable[19][5];
            final int bandRight = 264 + Renderer.layoutTable[19][5];
            for (int k = bandLeft; k < bandRight; k += Renderer.layoutTable[20][3]) {
                int lastTileShift = 0;
                if (k + Renderer.layoutTable[20][3] > bandRight) {
                    lastTileShift = -(k + Renderer.layoutTable[20][3] - bandRight);
                }
                Renderer.drawImage(20, k + lastTileShift, 0, 0, 0);
            }
            Renderer.drawImage(19, 88 - Renderer.layoutTable[19][3] + Renderer.layoutTable[19][5], 0, 0, 0);
            Renderer.drawImage(19, 264 + Renderer.layoutTable[19][3] - Renderer.layoutTable[19][5], 0, 0, 2);
            if ((layers & 0x8) != 0x0) {
                Renderer.drawImage(2, 176, CodeBreakGame.logoY, 0, CodeBreakGame.cheatActive ? 3 : 0);
            }
        }
        if ((layers & 0x80) != 0x0) {
            Renderer.drawImage(20, -35, 0, 0, 0);
            Renderer.drawImage(20, 278, 0, 0, 0);
            Renderer.drawImage(19, 88 - Renderer.layoutTable[19][3] + Renderer.layoutTable[19][5], 0, 0, 0);
            Renderer.drawImage(19, 264 + Renderer.layoutTable[19][3] - Renderer.layoutTable[19][5], 0, 0, 2);
            if ((layers & 0x8) != 0x0) {
                Renderer.drawImage(2, 176, CodeBreakGame.logoY, 0, CodeBreakGame.cheatActive ? 3 : 0);
            }
        }
        if ((layers & 0x40) != 0x0) {
            // pulsePhase runs 0 to 198; the value passed to fillShade falls from 255 to 156 over
            // the first half and climbs from 155 to 253 over the second, so phase 40 gives 215 and
            // phase 150 gives 205.
            final int pulsePhase = (GameLoop.repaintCount << 1) % 200;
            final int n2 = (pulsePhase < 100) ? (255 - pulsePhase) : (pulsePhase + 55);
            Renderer.fillShade(graphics, 88 - Renderer.layoutTable[19][5], 0, 176 + (Renderer.layoutTable[19][5] << 1), 416, 1852825, n2);
            Renderer.drawImage(19, 88 - Renderer.layoutTable[19][3] + Renderer.layoutTable[19][5], 0, 0, 0);
            Renderer.drawImage(19, 264 + Renderer.layoutTable[19][3] - Renderer.layoutTable[19][5], 0, 0, 2);
            if ((layers & 0x8) != 0x0) {
                Renderer.drawImage(2, 176, CodeBreakGame.logoY, 0, CodeBreakGame.cheatActive ? 3 : 0);
            }
        }
    }
    
    /**
     * Draws the current screen from the state set by updateState and handleInput: a backdrop from
     * drawLayers, then the screen's text, images or carousel, then the soft keys. It also records
     * where the paging arrows were placed.
     */
    static void render(final Graphics graphics) {
        switch (GameLoop.screenId) {
            case 59: {
                // The splash step is the frame count over 30, held at the last step; earlier steps
                // draw their sprite at the screen centre (176, 208), the last one at the origin.
                int splashStep = GameLoop.frameCount / 30;
                if (splashStep >= CodeBreakGame.splashColors.length) {
                    splashStep = CodeBreakGame.splashColors.length - 1;
                }
                graphics.setColor(CodeBreakGame.splashColors[splashStep]);
                graphics.fillRect(0, 0, 352, 416);
                if (splashStep < CodeBreakGame.splashColors.length - 1) {
                    Renderer.drawImage(CodeBreakGame.splashSpriteIds[splashStep], 176, 208, 0, 0);
                    return;
                }
                Renderer.drawImage(CodeBreakGame.splashSpriteIds[splashStep], 0, 0, 0, 0);
                return;
            }
            case 60: {
                // 41 is 0x20 | 0x8 | 0x1: gradient, tiled side band and logo.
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
                // 138 is 0x80 | 0x8 | 0x2: scrolling tiles, the fixed side frames and the logo.
                drawLayers(graphics, 138);
                // The banner is drawn only for prompts; titles leave titleLines[0] null.
                if (CodeBreakGame.titleLines[0] != null) {
                    graphics.setColor(55, 40, 75);
                    graphics.fillRect(0, CodeBreakGame.titleY, 352, CodeBreakGame.titleHeight);
                    graphics.setColor(128, 100, 167);
                    graphics.fillRect(0, CodeBreakGame.titleY, 352, 1);
                    graphics.fillRect(0, CodeBreakGame.titleY + CodeBreakGame.titleHeight - 1, 352, 1);
                    // Centres the wrapped lines in the banner: with height 38, row height 18 and 2
                    // lines, titleY + 28 - 18 starts the text at titleY + 10.
                    final int textY = CodeBreakGame.titleY + (CodeBreakGame.panelRowHeight + CodeBreakGame.titleHeight >> 1) - CodeBreakGame.panelRowHeight * Renderer.lineCount / 2;
                    Renderer.drawWrappedText(graphics, CodeBreakGame.titleBuffer, CodeBreakGame.titleLines, null, 176, textY, 342, 1, 0, CodeBreakGame.panelRowHeight, 3, -1, false, true);
                }
                Carousel.render(graphics);
                // The main menu draws only the left soft key.
                if (GameLoop.screenId == 62) {
                    GameLoop.drawSoftKeys(9, -1);
                    return;
                }
                GameLoop.drawSoftKeys(9, 10);
                return;
            }
            case 66: {
                // 29 is 0x10 | 0x8 | 0x4 | 0x1: gradient, particle bursts, the side frames and the
                // logo.
                drawLayers(graphics, 29);
                int textY = CodeBreakGame.creditTopY;
                for (int i = 0; i < CodeBreakGame.creditPages[CodeBreakGame.creditPage].length; ++i) {
                    Renderer.drawText(graphics, 0, GameLoop.helpTexts[CodeBreakGame.creditPages[CodeBreakGame.creditPage][i]], 176 + (Renderer.layoutTable[20][3] >> 2), textY, 2, 17, -1);
                    textY += Renderer.lineHeights[0];
                }
                // Page counter at the bottom edge, for example "3/14".
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(CodeBreakGame.creditPage + 1).append("/").append(CodeBreakGame.creditPages.length)), 176, 415, 2, 65, -1);
                if (CodeBreakGame.cheatActive) {
                    Renderer.drawText(graphics, 1, "CHEAT OK!!!", 1, 1, 1, 20, -1);
                }
                CodeBreakGame.leftArrowX = 132;
                CodeBreakGame.leftArrowY = 416 - (Renderer.fontHeights[0] >> 1);
                // The paging arrows are drawn on three frames of every four, which makes them
                // blink.
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    Renderer.drawImage(16, CodeBreakGame.leftArrowX, CodeBreakGame.leftArrowY, 0, 0);
                }
                CodeBreakGame.rightArrowX = 220;
                CodeBreakGame.rightArrowY = 416 - (Renderer.fontHeights[0] >> 1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    Renderer.drawImage(17, CodeBreakGame.rightArrowX, CodeBreakGame.rightArrowY, 0, 0);
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 67: {
                drawLayers(graphics, 29);
                Renderer.drawWrappedText(graphics, CodeBreakGame.helpPages[CodeBreakGame.helpPage], GameLoop.helpTexts, CodeBreakGame.pageNames[CodeBreakGame.helpPage], Renderer.layoutTable[20][3] - 1, CodeBreakGame.pageTextY, 352 - Renderer.layoutTable[20][3] - 10, 0, 2, CodeBreakGame.helpLineHeight, 20, -1, false, true);
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(CodeBreakGame.helpPage + 1).append("/").append(CodeBreakGame.helpPages.length)), 176, 415, 2, 65, -1);
                CodeBreakGame.leftArrowX = 132;
                CodeBreakGame.leftArrowY = 416 - (Renderer.fontHeights[0] >> 1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    Renderer.drawImage(16, CodeBreakGame.leftArrowX, CodeBreakGame.leftArrowY, 0, 0);
                }
                CodeBreakGame.rightArrowX = 220;
                CodeBreakGame.rightArrowY = 416 - (Renderer.fontHeights[0] >> 1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    Renderer.drawImage(17, CodeBreakGame.rightArrowX, CodeBreakGame.rightArrowY, 0, 0);
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 70: {
                // 5 is 0x4 | 0x1, gradient and particle bursts; the frame and logo are drawn over
                // the editor afterwards with mask 24.
                drawLayers(graphics, 5);
                if (GameBoard.playerCount > 1) {
                    for (int j = 0; j < GameBoard.playerCount; ++j) {
                        // Thumbnails share the width right of x 88: for 3 players 264 / 4 = 66
                        // puts them at x 154, 220 and 286, and for 2 players at 176 and 264.
                        final int playerX = 88 + 264 / (GameBoard.playerCount + 1) * (j + 1);
                        // A thumbnail shows the avatar once its player is done, when the editor
                        // has finished, or while its own name is typed; otherwise a "?" marks it.
                        // 128 is half of the 256 scale unit used elsewhere.
                        if (j < CodeBreakGame.activeSlot || (GameLoop.transitionIn && CodeBreakGame.flashTimer < 100) || (j == CodeBreakGame.activeSlot && !CodeBreakGame.pickingAvatar)) {
                            Renderer.drawImageScaled(21 + GameBoard.avatars[j], playerX + 1, CodeBreakGame.playerRowY + 1, 128, 128, 255, 0);
                        }
                        else {
                            Renderer.drawText(graphics, 2, "?", playerX + 1, CodeBreakGame.playerRowY + 1, 0, 3, -1);
                        }
                        graphics.setColor(9868950);
                        // The active player's frame flashes, five repaints in the second colour
                        // and five in the first.
                        if (j == CodeBreakGame.activeSlot && GameLoop.repaintCount % 10 < 5) {
                            graphics.setColor(16777215);
                        }
                        // Frames are half the large avatar's side, centred on each thumbnail.
                        graphics.drawRect(playerX - (CodeBreakGame.avatarSize >> 2), CodeBreakGame.playerRowY - (CodeBreakGame.avatarSize >> 2), CodeBreakGame.avatarSize >> 1, CodeBreakGame.avatarSize >> 1);
                        if (j < CodeBreakGame.activeSlot || (GameLoop.transitionIn && CodeBreakGame.flashTimer < 100)) {
                            Renderer.drawText(graphics, 0, CodeBreakGame.playerNames[j], playerX, CodeBreakGame.playerRowY + (CodeBreakGame.avatarSize >> 2) + 3, 1, 17, -1);
                        }
                    }
                }
                // The large avatar of the active player sits in a bevelled box centred on (220,
                // 208).
                drawBevelBox(graphics, 220, 208, CodeBreakGame.avatarSize);
                Renderer.drawImage(21 + GameBoard.avatars[CodeBreakGame.activeSlot], 220, 208, 0, 0);
                // The avatar arrows show only in the avatar phase, and during the confirm blink
                // only on even counts; a non-zero shiftOffset moves one arrow and moves one pixel
                // toward zero per drawn frame.
                if (CodeBreakGame.pickingAvatar && (CodeBreakGame.flashTimer & 0x1) == 0x0) {
                    int upArrowShift = 0;
                    int downArrowShift = 0;
                    if (CodeBreakGame.shiftOffset < 0) {
                        upArrowShift = CodeBreakGame.shiftOffset++;
                    }
                    if (CodeBreakGame.shiftOffset > 0) {
                        downArrowShift = CodeBreakGame.shiftOffset--;
                    }
                    Carousel.drawArrow(graphics, 220, 208 - (CodeBreakGame.avatarSize >> 1) - 26 + upArrowShift, CodeBreakGame.avatarSize - (CodeBreakGame.avatarSize >> 2) - upArrowShift, 2);
                    Carousel.drawArrow(graphics, 220, 208 + (CodeBreakGame.avatarSize >> 1) + 26 + downArrowShift, CodeBreakGame.avatarSize - (CodeBreakGame.avatarSize >> 2) + downArrowShift, 3);
                }
                // In the name phase a black band with grey edges holds the name box, with menu
                // text 72 below it while the name is not valid.
                if (!CodeBreakGame.pickingAvatar) {
                    graphics.setColor(0);
                    graphics.fillRect(0, CodeBreakGame.nameBoxY, 352, CodeBreakGame.nameBoxHeight);
                    graphics.setColor(9868950);
                    graphics.fillRect(0, CodeBreakGame.nameBoxY - 1, 352, 1);
                    graphics.fillRect(0, CodeBreakGame.nameBoxY + CodeBreakGame.nameBoxHeight, 352, 1);
                    drawDialogBox(graphics, 220, CodeBreakGame.nameBoxY, 210, Renderer.lineHeights[1], GameLoop.menuTexts[17]);
                    if (!CodeBreakGame.nameValid) {
                        Renderer.drawText(graphics, 0, GameLoop.menuTexts[72], 210, CodeBreakGame.nameBoxY + CodeBreakGame.nameBoxHeight + Renderer.lineHeights[0], 1, 3, -1);
                    }
                }
                for (int k = 0; k < 4; ++k) {
                    // Glyphs sit 35 pixels apart from x 168, at 168, 203, 238 and 273; during the
                    // name-phase blink they vanish on odd counts.
                    if (CodeBreakGame.pickingAvatar || (CodeBreakGame.flashTimer & 0x1) != 0x1) {
                        Renderer.drawText(graphics, 2, CodeBreakGame.glyphTable[CodeBreakGame.nameLetters[k]], 168 + k * 35, CodeBreakGame.slotRowY, 0, 3, -1);
                    }
                    // Cursor markers above and below the slot are drawn on two frames of every
                    // four, and only in the name phase with no blink running.
                    if ((GameLoop.repaintCount & 0x3) < 2 && k == CodeBreakGame.cursorSlot && !CodeBreakGame.pickingAvatar && CodeBreakGame.flashTimer == 0) {
                        Renderer.drawImage(14, 168 + k * 35 - 1, CodeBreakGame.slotRowY - (Renderer.lineHeights[2] >> 1), 0, 0);
                        Renderer.drawImage(15, 168 + k * 35 - 1, CodeBreakGame.slotRowY - 1 + (Renderer.lineHeights[2] >> 1), 0, 0);
                    }
                }
                drawLayers(graphics, 24);
                // While the typed name is not valid the left soft key is left off, as handleInput
                // ignores confirm then.
                if (!CodeBreakGame.nameValid && !CodeBreakGame.pickingAvatar) {
                    GameLoop.drawSoftKeys(-1, 10);
                    return;
                }
                GameLoop.drawSoftKeys(12, 10);
                return;
            }
            case 76: {
                // Party records read rows 8–15 of the record tables, single records rows 0–7.
                final byte recordsOffset = (byte)(CodeBreakGame.partyRecordsShown ? 8 : 0);
                drawLayers(graphics, 3);
                Renderer.drawText(graphics, 2, GameLoop.menuTexts[34], 176, CodeBreakGame.infoY - 1, 0, 65, -1);
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append("-").append(GameLoop.menuTexts[CodeBreakGame.partyRecordsShown ? 1 : 0]).append("-")), 176, CodeBreakGame.infoY + 1, 1, 17, -1);
                GameBoard.drawPanel(graphics, 22, CodeBreakGame.roundPanelTop, 308, CodeBreakGame.roundPanelHeight);
                System.out.println("444444444444444444");
                Renderer.drawImage(152 + CodeBreakGame.pageIndex + (CodeBreakGame.partyRecordsShown ? 2 : 0), 44 + (CodeBreakGame.roundPanelHeight >> 1), CodeBreakGame.roundPanelTop + (CodeBreakGame.roundPanelHeight >> 1), 0, 0);
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(GameLoop.gameTexts[GameBoard.titleTextIds[CodeBreakGame.pageIndex + recordsOffset][0]]).append(" ").append(GameLoop.gameTexts[GameBoard.titleTextIds[CodeBreakGame.pageIndex + recordsOffset][1]])), 307, CodeBreakGame.roundPanelTop + (CodeBreakGame.roundPanelHeight >> 1), 1, 10, -1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    CodeBreakGame.leftArrowX = 40;
                    CodeBreakGame.leftArrowY = CodeBreakGame.roundPanelTop + (CodeBreakGame.roundPanelHeight >> 1);
                    CodeBreakGame.rightArrowX = 312;
                    CodeBreakGame.rightArrowY = CodeBreakGame.roundPanelTop + (CodeBreakGame.roundPanelHeight >> 1);
                    Renderer.drawImage(16, CodeBreakGame.leftArrowX, CodeBreakGame.leftArrowY, 0, 0);
                    Renderer.drawImage(17, CodeBreakGame.rightArrowX, CodeBreakGame.rightArrowY, 0, 0);
                }
                GameBoard.drawPanel(graphics, 22, CodeBreakGame.pageTop, 308, CodeBreakGame.pageHeight);
                System.out.println("555555555555555555555555");
                // shrink the icons when they do not fit into a row
                int iconScale = 256;
                int iconSize = CodeBreakGame.avatarIconSize;
                if (iconSize > CodeBreakGame.pageCellHeight - 13) {
                    iconScale = 256 * (CodeBreakGame.pageCellHeight - 13) / iconSize;
                    iconSize = CodeBreakGame.pageCellHeight - 13;
                }
                for (int l = 0; l < 3; ++l) {
                    // Even rows slide one way and odd rows the other, each centred in its third of
                    // the page panel.
                    final int rowSlide = ((l & 0x1) == 0x0) ? CodeBreakGame.rowSlideOffset : (-CodeBreakGame.rowSlideOffset);
                    final int recordRowY = CodeBreakGame.pageTop + l * CodeBreakGame.pageCellHeight + (CodeBreakGame.pageCellHeight >> 1);
                    Renderer.drawText(graphics, 1, String.valueOf(CodeBreakGame.highScores[CodeBreakGame.pageIndex + recordsOffset][l]), rowSlide + 308, recordRowY, 0, 10, -1);
                    Renderer.drawText(graphics, 1, CodeBreakGame.highScoreNames[CodeBreakGame.pageIndex + recordsOffset][l], rowSlide + 44 + iconSize + 4, recordRowY, 0, 6, -1);
                    Renderer.drawBar(graphics, rowSlide + 44, recordRowY - (iconSize >> 1), iconSize, iconSize, 6902784, 13016832, 8);
                    // Entries with avatar -1 get the frame and bar but no avatar image.
                    if (CodeBreakGame.highScoreAvatars[CodeBreakGame.pageIndex + recordsOffset][l] != -1) {
                        if (iconScale == 256) {
                            Renderer.drawImage(27 + CodeBreakGame.highScoreAvatars[CodeBreakGame.pageIndex + recordsOffset][l], rowSlide + 44 + (iconSize >> 1), recordRowY, 0, 0);
                        }
                        else {
                            Renderer.drawImageScaled(27 + CodeBreakGame.highScoreAvatars[CodeBreakGame.pageIndex + recordsOffset][l], rowSlide + 44 + (iconSize >> 1), recordRowY, iconScale, iconScale, 255, 0);
                        }
                    }
                    graphics.setColor(16777215);
                    graphics.drawRect(rowSlide + 44, recordRowY - (iconSize >> 1), iconSize - 1, iconSize - 1);
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 77: {
                drawLayers(graphics, 5);
                Renderer.drawText(graphics, 2, GameLoop.menuTexts[49], 176, CodeBreakGame.infoY - 1, 0, 65, -1);
                GameBoard.drawPanel(graphics, 22, 52, 308, 312);
                System.out.println("666666666666666666");
                for (int pageRow = 0; pageRow < 2; ++pageRow) {
                    // The first achievement of a page sits one line below the panel top, the
                    // second at the screen's middle row y 208.
                    final int achievementY = (pageRow == 0) ? (52 + Renderer.lineHeights[0]) : 208;
                    // The text id is 51 + 2 × page + row: page 3, row 1 gives 58, earned flag 7
                    // and description text 68.
                    final short achievementTextId = (short)(pageRow + 51 + (CodeBreakGame.achievementPage << 1));
                    Renderer.drawText(graphics, 0, GameLoop.menuTexts[achievementTextId], 44, achievementY, 2, 518, -1);
                    if (CodeBreakGame.earnedAchievements[achievementTextId - 51]) {
                        Renderer.drawText(graphics, 0, GameLoop.menuTexts[71], 308, achievementY, 2, 10, -1);
                    }
                    Renderer.drawWrappedText(graphics, new short[] { (short)(achievementTextId + 10) }, GameLoop.menuTexts, null, 44, achievementY + Renderer.lineHeights[1], 264, 0, 2, CodeBreakGame.panelRowHeight, 6, -1, false, true);
                }
                final int pagerY = 364 - Renderer.lineHeights[0];
                // The pager arrows sit half the width of "WWWW" either side of the centre.
                final int pagerWidth = Renderer.textWidth(0, "WWWW", 2);
                Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(CodeBreakGame.achievementPage + 1).append("/").append(5)), 176, pagerY, 2, 3, -1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    CodeBreakGame.leftArrowX = 176 - (pagerWidth >> 1);
                    CodeBreakGame.leftArrowY = pagerY;
                    CodeBreakGame.rightArrowX = 176 + (pagerWidth >> 1);
                    CodeBreakGame.rightArrowY = pagerY;
                    Renderer.drawImage(16, CodeBreakGame.leftArrowX, CodeBreakGame.leftArrowY, 0, 0);
                    Renderer.drawImage(17, CodeBreakGame.rightArrowX, CodeBreakGame.rightArrowY, 0, 0);
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 78:
            case 79:
            case 80: {
                // Nothing is drawn in mode 1 with staticMode 0, since updateState has already
                // requested the link prompt for that case.
                if (SettingsStore.mode == 1 && SettingsStore.staticMode == 0) {
                    break;
                }
                drawLayers(graphics, 6);
                // Text starts so that the laid-out labels plus one line end at the bottom of the
                // screen.
                int textY = 416 - Renderer.lineHeights[0] * (Renderer.lineCount + 1);
                if (SettingsStore.mode == 1) {
                    // When the mode-1 image is found it is drawn vertically centred, and the text
                    // moves below it to 312 plus one line.
                    if (SettingsStore.imageFound) {
                        Renderer.drawImage(200, 0, 208 - ((Image)Renderer.images[57][0]).getHeight() / 2, 0, 0);
                        textY = 312 + Renderer.lineHeights[0];
                    }
                    Renderer.drawWrappedText(graphics, new short[1], SettingsStore.labels, null, 176, textY, 335, 0, 2, Renderer.lineHeights[0], 3, -1, false, true);
                }
                else {
                    // Each platform page draws its own image, vertically centred, with a pager
                    // such as "1/4" when choiceLimit is 3.
                    Renderer.drawImage(197 + CodeBreakGame.choiceIndex, 0, 208 - ((Image)Renderer.images[57 + CodeBreakGame.choiceIndex][0]).getHeight() / 2, 0, 0);
                    textY = 416 - Renderer.fontHeights[0] + 1;
                    Renderer.drawText(graphics, 0, String.valueOf(new StringBuffer().append(CodeBreakGame.choiceIndex + 1).append("/").append(CodeBreakGame.choiceLimit + 1)), 176, textY, 2, 3, -1);
                    CodeBreakGame.leftArrowX = 132;
                    CodeBreakGame.leftArrowY = textY;
                    // The arrows appear only toward pages that exist, matching the clamping in
                    // handleInput.
                    if (CodeBreakGame.choiceIndex > 0 && (GameLoop.repaintCount & 0x3) > 0) {
                        Renderer.drawImage(16, CodeBreakGame.leftArrowX, CodeBreakGame.leftArrowY, 0, 0);
                    }
                    CodeBreakGame.rightArrowX = 220;
                    CodeBreakGame.rightArrowY = textY;
                    if (CodeBreakGame.choiceIndex < CodeBreakGame.choiceLimit && (GameLoop.repaintCount & 0x3) > 0) {
                        Renderer.drawImage(17, CodeBreakGame.rightArrowX, CodeBreakGame.rightArrowY, 0, 0);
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
                // With SettingsStore.appState 0 a second label (entry 2) is shown after the first.
                short[] promptIds = { 0 };
                if (SettingsStore.appState == 0) {
                    promptIds = new short[] { 0, 2 };
                }
                Renderer.drawWrappedText(graphics, promptIds, SettingsStore.labels, null, 176, Renderer.lineHeights[0] * 3, 294, 0, 1, Renderer.lineHeights[0], 3, -1, false, true);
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
                // Locked levels draw their name with an extra 256 flag and menu text 44 at the
                // band's right end.
                int lockedStyle = 0;
                if (!CodeBreakGame.unlockedLevels[GameBoard.selectedSlot]) {
                    lockedStyle = 256;
                }
                graphics.setColor(0);
                graphics.fillRect(0, CodeBreakGame.practiceBandTop, 352, CodeBreakGame.practiceBandHeight);
                graphics.setColor(9868950);
                graphics.fillRect(0, CodeBreakGame.practiceBandTop - 1, 352, 1);
                graphics.fillRect(0, CodeBreakGame.practiceBandTop + CodeBreakGame.practiceBandHeight, 352, 1);
                drawDialogBox(graphics, 176, CodeBreakGame.practiceBandTop, 308, Renderer.lineHeights[1], GameLoop.menuTexts[42]);
                final String roundName = String.valueOf(new StringBuffer().append(GameLoop.gameTexts[GameBoard.titleTextIds[GameBoard.selectedSlot][0]]).append(" ").append(GameLoop.gameTexts[GameBoard.titleTextIds[GameBoard.selectedSlot][1]]));
                Renderer.drawText(graphics, 1, roundName, 176, 208, 0, 3 | lockedStyle, -1);
                if ((GameLoop.repaintCount & 0x3) > 0) {
                    // The arrows sit 22 pixels beyond each end of the level name, so they follow
                    // its width.
                    CodeBreakGame.leftArrowX = 176 - (Renderer.textWidth(1, roundName, 0) >> 1) - 22;
                    CodeBreakGame.leftArrowY = 208;
                    CodeBreakGame.rightArrowX = 176 + (Renderer.textWidth(1, roundName, 0) >> 1) + 22;
                    CodeBreakGame.rightArrowY = 208;
                    Renderer.drawImage(16, CodeBreakGame.leftArrowX, CodeBreakGame.leftArrowY, 0, 0);
                    Renderer.drawImage(17, CodeBreakGame.rightArrowX, CodeBreakGame.rightArrowY, 0, 0);
                }
                if (!CodeBreakGame.unlockedLevels[GameBoard.selectedSlot]) {
                    Renderer.drawText(graphics, 0, GameLoop.menuTexts[44], 349, CodeBreakGame.practiceBandTop + CodeBreakGame.practiceBandHeight - 2, 2, 72, -1);
                }
                if (CodeBreakGame.unlockedLevels[GameBoard.selectedSlot]) {
                    GameLoop.drawSoftKeys(9, 10);
                    return;
                }
                GameLoop.drawSoftKeys(-1, 10);
                return;
            }
            case 84: {
                drawLayers(graphics, 29);
                // The roll reveals one line per frame: line i shows once creditRollTicks exceeds
                // i, so a five-line page is complete after five frames.
                for (int creditLine = 0; creditLine < CodeBreakGame.creditPages[CodeBreakGame.creditRollPage].length && CodeBreakGame.creditRollTicks > creditLine; ++creditLine) {
                    Renderer.drawText(graphics, 0, GameLoop.helpTexts[CodeBreakGame.creditPages[CodeBreakGame.creditRollPage][creditLine]], 330, (creditLine + 1) * Renderer.lineHeights[0], 2, 24, -1);
                }
                GameLoop.drawSoftKeys(12, 10);
                return;
            }
            case 85: {
                // 45 is 0x20 | 0x8 | 0x4 | 0x1: gradient, particles, the tiled band and the logo.
                drawLayers(graphics, 45);
                Renderer.drawText(graphics, 1, GameLoop.gameTexts[105], 176, 207, 0, 3, -1);
                GameLoop.drawSoftKeys(9, -1);
                break;
            }
        }
    }
    
    /**
     * Draws a framed label box centred on (centerX, centerY): a grey plate 8 pixels taller than
     * height, a dark rounded body inset 17 pixels each side, and one-pixel edges above and below
     * that fade in segments; text is drawn at the centre when given.
     */
    private static void drawDialogBox(final Graphics graphics, final int centerX, final int centerY, final int width, final int height, final String text) {
        final int left = centerX - width / 2;
        final int top = centerY - height / 2;
        graphics.setColor(9868950);
        graphics.fillRect(left, top - 4, width, height + 8);
        graphics.setColor(1052688);
        graphics.fillRoundRect(left + 17, top, width - 34, height, 3, 3);
        graphics.fillRect(left + 1, top - 4 - 1, width - 2, 1);
        graphics.fillRect(left + 1, top + 4 + height, width - 2, 1);
        // 19 segments, each width / 20 wide, fade the edges from grey to dark: the top one from
        // the left end rightwards, the bottom one from the right end leftwards. With width 210
        // each segment is 10 pixels and the weight rises 0 to 216.
        for (int i = 0; i < 19; ++i) {
            graphics.setColor(Renderer.blendColor(9868950, 1052688, i * 12));
            graphics.fillRect(left + 1 + width / 20 * i, top - 4 - 1, width / 20, 1);
            graphics.fillRect(left + width - 1 - width / 20 * (i + 1), top + 4 + height, width / 20, 1);
        }
        if (text != null) {
            Renderer.drawText(graphics, 1, text, centerX, centerY + 1, 0, 3, -1);
        }
    }
    
    /**
     * Draws the bevelled box behind the large editor avatar, around (220, 208) where render places
     * that avatar: a light square of boxSize plus a tenth, darker one-pixel edges, and ten
     * horizontal bands darkening from 140 by 8 per band. With boxSize 60 the border is 6 and the
     * outer square runs from x 187 to 253.
     */
    private static void drawBevelBox(final Graphics graphics, final int n, final int n2, final int boxSize) {
        final int border = boxSize / 10;
        graphics.setColor(200, 200, 200);
        graphics.fillRect(220 - (boxSize + border >> 1), 208 - (boxSize + border >> 1), boxSize + border, boxSize + border);
        graphics.setColor(150, 150, 150);
        graphics.fillRect(220 - (boxSize + border >> 1) - 1, 208 - (boxSize + border >> 1), 1, boxSize + border);
        graphics.fillRect(220 + (boxSize + border >> 1), 208 - (boxSize + border >> 1), 1, boxSize + border);
        graphics.fillRect(220 - (boxSize + border >> 1), 208 - (boxSize + border >> 1) - 1, boxSize + border, 1);
        graphics.fillRect(220 - (boxSize + border >> 1), 208 + (boxSize + border >> 1), boxSize + border, 1);
        for (int i = 0; i < 10; ++i) {
            graphics.setColor(140 - (i << 3), 140 - (i << 3), 140 - (i << 3));
            // Bands start boxSize / 10 apart and are border + 1 high, so each overlaps the next by
            // about a pixel and leaves no gap.
            graphics.fillRect(220 - (boxSize >> 1), 208 - (boxSize >> 1) + boxSize * i / 10, boxSize, border + 1);
        }
    }
    
    /**
     * Unlocks every practice level, saves settings block 1 and sets cheatActive, which shows the
     * cheat banner on the credits screen and changes the logo frame drawn in drawLayers.
     */
    private static void enableCheat() {
        for (int i = 0; i < CodeBreakGame.unlockedLevels.length; ++i) {
            CodeBreakGame.unlockedLevels[i] = true;
        }
        SettingsStore.saveSettings(1);
        CodeBreakGame.cheatActive = true;
    }
    
    /**
     * Starts the menu track (1) on menu screens and the editor track (2) on screen 70 when its
     * player in MusicPlayer.players is null, stopping whatever plays first; other screens leave
     * the music as it is.
     */
    private static void ensureMusic() {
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
        // The tables below hold text ids, sprite ids, screen ids and layout values; the layout
        // values read Renderer's tables once, when this class is first used, so later changes to
        // those tables do not move these positions.
        soundPromptRows = new byte[][] { { 12, 13, 14 }, { 11 } };
        mainMenuIcons = new byte[][] { { 33 }, { 34 }, { 35 }, { 36 }, { 37 }, { 38 }, { 39 } };
        mainMenuRows = new byte[][] { { 41 }, { 48 }, { 2 }, { 3 }, { 4 }, { 5 }, { 39 } };
        mainMenuTargets = new byte[] { 82, 75, 63, 67, 66, 64, 79 };
        optionsRows = new byte[][] { { 11, 12, 13, 14 }, { 15, 16 } };
        optionsTargets = new byte[] { -1, -1 };
        playerCountRows = new byte[][] { { 24 }, { 25 }, { 26 } };
        partyStartRows = new byte[][] { { 37 }, { 35 } };
        singleStartRows = new byte[][] { { 36 }, { 35 } };
        playMenuRows = new byte[][] { { 0 }, { 23 }, { 43 } };
        linkConfirmRows = new byte[][] { { 8 }, { 7 } };
        exitConfirmRows = new byte[][] { { 8 }, { 7 } };
        continueRows = new byte[][] { { 32 }, { 33 } };
        recordsMenuRows = new byte[][] { { 0 }, { 1 }, { 49 } };
        splashSpriteIds = new int[] { 1, 4 };
        splashColors = new int[] { 0, 2237030 };
        // 14 credit pages of text ids into GameLoop.helpTexts.
        creditPages = new short[][] { { 1, 2, 3 }, { 1, 2, 8, 12, 13 }, { 4, 5, 16, 17, 11 }, { 6, 7 }, { 5, 9, 0, 7, 10 }, { 14, 15, 12, 13, 11 }, { 18, 0, 19, 22, 21, 20 }, { 18, 0, 33, 34, 35, 36, 37 }, { 18, 0, 39, 40, 41, 42 }, { 18, 0, 39, 43, 44, 45 }, { 24, 0, 25, 26, 0, 66, 67 }, { 24, 0, 27, 28, 0, 29, 30, 68 }, { 24, 0, 31, 32, 0, 33, 38, 69 }, { 48, 49 } };
        creditPageCount = CodeBreakGame.creditPages.length;
        // Eight help pages.
        helpPages = new short[][] { { 50, 0, 51 }, { 50, 0, 52 }, { 50, 0, 53 }, { 54, 0, 55 }, { 56, 0, 57, 0, 58 }, { 59, 0, 60, 0, 61 }, { 59, 0, 62, 0, 63 }, { 64, 0, 65 } };
        pageNames = new byte[CodeBreakGame.helpPages.length][];
        helpPageCount = CodeBreakGame.helpPages.length;
        // Help lines are spaced two pixels tighter than font 0.
        helpLineHeight = Renderer.lineHeights[0] - 2;
        CodeBreakGame.logoY = 20 + Renderer.layoutTable[2][6];
        menuRowHeight = Renderer.lineHeights[1] << 1;
        CodeBreakGame.titleGap = Renderer.lineHeights[2];
        CodeBreakGame.panelRowHeight = Renderer.lineHeights[1];
        CodeBreakGame.helpTopY = Renderer.lineHeights[2] + 2;
        titleBuffer = new short[1];
        titleLines = new String[1];
        avatarSize = Renderer.layoutTable[21][4];
        // The thumbnail row sits a quarter avatar plus 20 pixels from the top; the name box starts
        // one avatar side below the screen middle, and the glyph row sits in its middle, lowered
        // by half a font-0 line.
        CodeBreakGame.playerRowY = avatarSize >> 2;
        CodeBreakGame.playerRowY += 20;
        CodeBreakGame.nameBoxY = 208 + avatarSize;
        CodeBreakGame.nameBoxHeight = Renderer.lineHeights[2] << 1;
        CodeBreakGame.slotRowY = CodeBreakGame.nameBoxY + (CodeBreakGame.nameBoxHeight >> 1) + (Renderer.lineHeights[0] >> 1);
        repeatLimit = 5;
        glyphTable = new String[36];
        nameLetters = new byte[4];
        defaultNames = new String[] { "PYR1", "PYR2", "PYR3", "PYR4" };
        playerNames = new String[4];
        CodeBreakGame.practiceBandHeight = Renderer.lineHeights[2] << 1;
        CodeBreakGame.practiceBandTop = 208 - (CodeBreakGame.practiceBandHeight >> 1);
        // glyphs A-Z followed by 0-9
        final char[] glyphChar = new char[1];
        for (int i = 0; i < 26; ++i) {
            glyphChar[0] = (char)(i + 65);
            CodeBreakGame.glyphTable[i] = new String(glyphChar);
        }
        for (int i = 0; i < 10; ++i) {
            glyphChar[0] = (char)(i + 48);
            CodeBreakGame.glyphTable[i + 26] = new String(glyphChar);
        }
        // Rows 0–7 of the record tables hold single-game records and rows 8–15 party records,
        // three entries per row.
        highScoreNames = new String[16][3];
        highScores = new int[16][3];
        highScoreAvatars = new int[16][3];
        highScoreFlags = new int[16][3];
        CodeBreakGame.infoY = Renderer.lineHeights[2];
        CodeBreakGame.roundPanelTop = CodeBreakGame.infoY + Renderer.lineHeights[0];
        // The round panel is as tall as image 152 plus 17 pixels, and the page panel below takes
        // the remaining height, less one line at each end.
        CodeBreakGame.roundPanelHeight = Renderer.layoutTable[152][3] + 17;
        CodeBreakGame.pageTop = CodeBreakGame.roundPanelTop + CodeBreakGame.roundPanelHeight + Renderer.lineHeights[0];
        CodeBreakGame.pageHeight = 416 - CodeBreakGame.pageTop - Renderer.lineHeights[0];
        CodeBreakGame.pageCellHeight = CodeBreakGame.pageHeight / 3;
        CodeBreakGame.avatarIconSize = Renderer.layoutTable[27][3];
        for (int i = 0; i < 16; ++i) {
            for (int j = 0; j < 3; ++j) {
                CodeBreakGame.highScoreNames[i][j] = "-   ";
                CodeBreakGame.highScores[i][j] = 0;
                CodeBreakGame.highScoreAvatars[i][j] = -1;
                CodeBreakGame.highScoreFlags[i][j] = 0;
            }
        }
        earnedAchievements = new boolean[10];
        newAchievements = new boolean[10];
        // Achievement holders start with the same "-   " placeholder as empty records.
        achievementHolders = new String[10];
        for (int i = 0; i < 10; ++i) {
            CodeBreakGame.achievementHolders[i] = "-   ";
        }
        // menuStart and menuLimit are set from font 2's line height.
        CodeBreakGame.menuStart = 16 + Renderer.lineHeights[2];
        CodeBreakGame.menuLimit = 10 + CodeBreakGame.menuStart;
        unlockedLevels = new boolean[8];
        // key sequence checked on screen 66 that unlocks every level for practice
        cheatKeys = new int[] { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
        CodeBreakGame.cheatActive = false;
        // Burst colours, cycled by particleCursor.
        particleColors = new int[] { 16751001, 10066431, 10092441, 16777062 };
    }
}
