/*
 * Runs a multi-player quiz game as a static state machine. onEnterState prepares the screen named
 * by GameLoop.screenId when that screen is entered, update advances the screen's logic once per
 * frame, and render draws it and picks the soft keys. All three work on the static fields below,
 * and the 16-entry tables near the top are indexed by currentLevel to choose each mini-game's
 * timing, scoring, texts and images. startLevel must run first: it resets or restores the players,
 * builds the answer-slot and info-box images, and requests the first screen. buildSequence draws
 * unused questions for a game, the card game of levels 4 and 10 runs through dealCard,
 * updateRound, handleInput and updateBonus under screen 35, and updateRecords folds results into
 * the score, medal, save and achievement tables before the settings are saved.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Static state of the game board, its lookup tables and their initialization.
public final class GameBoard {
    /**
     * Set by updateRecords in mode 0 when the score reaches the level's first medal threshold and
     * the level was not yet in CodeBreakGame.unlockedLevels. Screen 31 reads it to show the unlock
     * popup (resultPhase 6) once, then clears it.
     */
    private static boolean newlyUnlocked;
    /**
     * Rows of the pause menu. update copies them by reference into CodeBreakGame.activeRows and
     * leaves out row 2 when vibration is not supported, so the last row moves up to index 2 and
     * the popup-2 index check in update adds one only when the vibration row exists.
     */
    private static byte[][] pauseMenuRows = new byte[][]{{22}, {11, 12, 13, 14}, {15, 16}, {21}};
    /**
     * Two-row list used for the yes/no prompt of screen 25 and for pause popup 2. In popup 2,
     * index 0 returns to the pause menu and index 1 requests screen 65; on screen 25, index 1
     * opens the wager amount entry and any other confirmed index goes to screen 1.
     */
    private static byte[][] confirmRows = new byte[][]{{8}, {7}};
    /**
     * The same two entries in the opposite order, set up by updateRound as the card game's
     * continue prompt. handleInput treats index 0 as continuing through endRound and any other
     * index as stopping with the time bonus.
     */
    private static byte[][] confirmRowsReversed = new byte[][]{{7}, {8}};
    /**
     * Three rows of the screen 26 menu used by levels 5 and 11. update turns the chosen index 0, 1
     * or 2 into targetCount 2, 3 or 4 and a fuse of 8000, 10000 or 12000 ms.
     */
    private static byte[][] targetMenuRows = new byte[][]{{45}, {46}, {47}};
    /**
     * The arrow positions are recorded each time the two arrows beside the wager amount or the
     * record page indicator are drawn.
     */
    private static int arrowLeftX;
    private static int arrowLeftY;
    private static int arrowRightX;
    private static int arrowRightY;
    /**
     * Left, top, right and bottom of each of the four answer slots, written by render every frame.
     * A slot is 218 pixels wide starting at its answerOffsets entry and cellSize tall.
     */
    private static int[] slotLeft = new int[4];
    private static int[] slotTop = new int[4];
    private static int[] slotRight = new int[4];
    private static int[] slotBottom = new int[4];
    /**
     * Game flow selector. 0 follows the levelMaps[0] route with medals and one player, 1 plays one
     * entry of levelMaps[1][0] and then requests screen 65, and 2 walks levelMaps[2][0] with names
     * for all four slots and keeps the run records.
     */
    static int mode;
    /**
     * Index into every 16-entry table of this class. onEnterState for screen 19 sets it from
     * levelMaps, and render on screen 18 rewrites it from the highlighted grid cell.
     */
    private static byte currentLevel;
    /**
     * The first map splits into 5 rows of sizes 3, 1, 2, 1, 2. stageMedals and groupMembers
     * below use the same shape.
     */
    private static byte[][][] levelMaps = new byte[][][]{{{1, 2, 4}, {0}, {3, 5}, {0}, {6, 7}}, {{0, 1, 2, 3, 4, 5, 6, 7}}, {{8, 9, 13, 11, 10, 14, 15}}};
    /**
     * One zero per slot of levelMaps[0]. Keep this shape in step when a group there changes.
     */
    static byte[][] stageMedals = new byte[][]{{0, 0, 0}, {0}, {0, 0}, {0}, {0, 0}};
    /**
     * Frame counter of the screen 31 animation. update raises it each frame and resets it to 0
     * whenever resultPhase changes; render grows its popups over animStep 0 to 5.
     */
    private static int animStep;
    /**
     * Stage of the screen 31 sequence: 0 slides the score up, 1 holds it for 40 frames, 2 slides
     * the medal or podium up, 3 fades the backdrop over 40 frames, 4 shows one new achievement per
     * confirm, 5 shows the statistics panel and 6 the unlock popup.
     */
    private static int resultPhase;
    /**
     * Backdrop and ray colours of screen 31. update recomputes them every frame from
     * paletteLight[colorScheme] and blends them toward fixed colours during phase 3; render passes
     * them to drawBackdrop.
     */
    private static int resultBackColor;
    private static int resultRayColor;
    /**
     * Vertical position of the result title, medal or podium. It starts at 364 and update moves it
     * up 12 pixels per frame; after 25 frames it would pass 69, so it is clamped to 69 and the
     * phase advances.
     */
    private static int resultY;
    /**
     * -1 when the mode 0 score reached no medal threshold, otherwise 0, 1 or 2 for the highest
     * threshold reached. render adds it to sprite 163 and 169 to pick the medal image. Example:
     * level 1 thresholds 500, 1500, 3000 and a score of 1600 give 1.
     */
    private static int medalRank;
    /**
     * Mode 2 place per player: 2 for the highest total, then 1 and 0, and -1 for anyone unranked;
     * equal totals share a place. render draws sprite 166 plus the place, and drawUnit plays the
     * winning frames only for place 2.
     */
    private static int[] podiumPlaces = new int[4];
    /**
     * This table and the tables through pointValues each hold 16 entries. Keep their lengths
     * equal when adding to or removing from one of them.
     */
    private static byte[][] timerShownFlags = new byte[][]{{1}, {1}, {1}, {0}, {1}, {1}, {1}, {1}, {1}, {0}, {1}, {0}, {1}, {1}, {1}, {0}};
    /**
     * Two text ids per level that form its title when joined with a space. Screen 20 shows them as
     * separate lines, while the "(top)" token, the screen 18 info panel and drawRecordPage use the
     * joined form.
     */
    static final byte[][] titleTextIds = new byte[][]{{28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 41}, {42, 43}, {44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 53}, {42, 43}, {54, 55}, {56, 57}};
    /**
     * Renderer group requested for the level when screen 20 loads resources. Levels 8 to 13 reuse
     * the groups of levels 2 to 7.
     */
    private static byte[] levelImageGroups = new byte[]{30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37, 38, 39};
    /**
     * Logo sprite per level, drawn scaled on screen 20 and fading out on screen 21. It repeats the
     * same sharing of levels 8 to 13 with 2 to 7 as levelImageGroups.
     */
    private static byte[] logoSpriteIds = new byte[]{64, 65, 66, 67, 68, 69, 70, 71, 66, 67, 68, 69, 70, 71, 72, 73};
    /**
     * Text ids of the rules pages shown on screen 21. The row length is the page count, so a
     * single-entry row makes the first page the last one.
     */
    private static int[][] textIds = new int[][]{{59, 60}, {61, 62}, {63, 64}, {66, 67}, {68, 147, 157, 160}, {69, 70}, {71, 72, 73}, {74}, {75}, {76, 77}, {78, 79, 159, 161}, {80, 81}, {82, 83, 84}, {74}, {82, 85, 86}, {87, 88, 89, 90}};
    /**
     * Ascending medal thresholds in score points, with rows for levels 0 to 7, the ids found in
     * levelMaps[0]. Level 0 earns 1 point per right answer (pointValues[0] is {1}), so its
     * thresholds are answer counts, and render places its medal icons over a ten-cell bar at
     * threshold * 19 + 1.
     */
    private static short[][] medalThresholds = new short[][]{{5, 7, 9}, {500, 1500, 3000}, {600, 900, 1200}, {600, 1200, 2400}, {600, 1200, 2400}, {400, 800, 1200}, {400, 800, 1200}, {400, 800, 1200}};
    /**
     * Besides its per-entry use, the maximum of this table sizes questionItems, questionTextIndices and
     * rightAnswerFlags in the static block.
     */
    private static short[] questionCounts = new short[]{32, 32, 2, 10, 10, 32, 6, 6, 2, 8, 3, 10, 10, 8, 6, 32};
    /**
     * Time limits in milliseconds. The bank levels (0, 1, 4, 5, 10 and 11) start each player's
     * timeBanks entry with this value; other levels compare each turn's elapsed time against it,
     * and the decaying score types divide by it.
     */
    private static int[] levelDurations = new int[]{36000, 50000, 10000, 10000, 30000, 20000, 10000, 20000, 9000, 50000, 15000, 20000, 30000, 30000, 15000, 30000};
    /**
     * Plays of a level before its summary. onEnterState copies it into roundPlayLimit on screen
     * 22, except that mode 2 uses playerCount for levels 11 and 12; mode 1 also uses it to count
     * replays.
     */
    private static byte[] gamesPerLevel = new byte[]{1, 1, 5, 1, 1, 1, 1, 1, 8, 1, 1, 3, 1, 1, 1, 1};
    /**
     * Screen that follows the rules and each replay: 22 starts a game directly, while 17 (levels 2
     * and 8) first spins the wheel that chooses the question group.
     */
    private static int[] gameStartScreens = new int[]{22, 22, 17, 22, 22, 22, 22, 22, 17, 22, 22, 22, 22, 22, 22, 22};
    /**
     * How screen 11 computes questionPoints: 0 takes pointValues[level][0], 3 indexes pointValues
     * by the current right streak, 2 and 5 decay with elapsed time, and any other value leaves 0.
     * Types 1 and 5 also move the unused time of a right answer into the bank on screen 13.
     */
    private static byte[] scoringTypes = new byte[]{0, 4, 0, 5, 2, 3, 0, 3, 0, 5, 0, 0, 2, 3, 2, 4};
    /**
     * 1 for levels whose turn time is charged to timeBanks[currentPlayer] after each answer. Their
     * timer circle shows the bank, and screen 1 leaves turnElapsedTime alone for them instead of
     * zeroing it.
     */
    private static byte[] sharedTimerFlags = new byte[]{1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1};
    /**
     * Points per level. Entry 0 is the base award; level 1's row is the streak ladder cashed in
     * with key 9, and scoring type 3 indexes its row by streak, capped at the last entry. A row
     * holding a single 0 gives nothing per answer.
     */
    private static int[][] pointValues = new int[][]{{1}, {0, 100, 250, 500, 1000, 1500, 2500}, {100}, {400}, {0}, {0}, {0}, {100, 150, 200, 250, 350, 500}, {200}, {400}, {0}, {500}, {100}, {300}, {0}, {0}};
    /**
     * Horizontal offsets of the seven level 1 ladder labels from ladderX, one per pointValues[1]
     * entry, 29 pixels apart.
     */
    private static short[] barOffsets = new short[]{31, 60, 89, 118, 147, 176, 205};
    /**
     * Explosion state of levels 5 and 11: 0 while the fuse burns and 1 after the blast. Screen 22
     * resets it to 0.
     */
    private static int fuseState;
    /**
     * Frames between bomb sprite flickers on level 11, set every frame to one plus the seconds
     * left; 9 seconds left gives a flicker every 10 frames, so the flicker quickens as time runs
     * out.
     */
    private static int bombFlickerDelay;
    /**
     * After a blast it counts frames since the explosion, which times render's white flashes;
     * while the level 11 fuse burns, render counts it up toward bombFlickerDelay.
     */
    private static int bombTicks;
    /**
     * Explosion star size. Each frame after a blast ringSize grows by ringSpeed and ringSpeed
     * drops by one, so starting from 29 and 29 it peaks at 464 after 29 frames and then shrinks;
     * render stops drawing once it is not above 0.
     */
    private static int ringSize;
    private static int ringSpeed;
    /**
     * Length in pixels of level 5 fuse still to burn, recomputed each frame on screen 11 as
     * (fuseImageWidth - fuseImageHeight) scaled by the remaining share of fuseTotalTime. Reaching
     * 0 sets off the bomb.
     */
    private static int fuseLength;
    /**
     * Size of the fuse image 26 (level 5) or 27 (level 11), read on screen 22; the width minus the
     * height is the burnable length.
     */
    private static int fuseImageWidth;
    private static int fuseImageHeight;
    /**
     * Right answers needed on level 5 before the target menu returns, 2 to 4, chosen on screen 26.
     * It also indexes targetBonusPoints.
     */
    private static int targetCount;
    /**
     * Number of target menus shown in this game, raised on every entry to screen 26 and reset on
     * screen 22.
     */
    private static int targetRound;
    /**
     * Value of turnElapsedTime at which the level 5 fuse runs out. Screen 26 sets it from the menu
     * choice plus the time already used, and screen 13 subtracts each answered turn's time because
     * the turn clock then restarts at 0, keeping the remaining fuse unchanged. Example: 10000 at
     * 3000 elapsed becomes 7000 with the clock at 0, still 7000 left.
     */
    private static long fuseEndTime;
    /**
     * Fuse length in milliseconds chosen on screen 26; it is the divisor that turns remaining fuse
     * time into fuseLength.
     */
    private static long fuseTotalTime;
    /**
     * Bonus booked for reaching targetCount right answers on level 5, indexed by targetCount 2 to
     * 4.
     */
    private static short[] targetBonusPoints = new short[]{0, 0, 250, 500, 700};
    /**
     * Points along the fuse image as x, y offsets from its origin, ordered by x; render
     * interpolates between neighbouring points to place the spark.
     */
    private static int[][] fusePath = new int[][]{{43, 10}, {74, 2}, {98, 6}, {133, 19}, {155, 22}, {183, 17}, {206, 18}};
    /**
     * Avatar drawn on each hex of the level 6 pick screen. Level 12 reuses the first playerCount
     * entries to hold each player's own avatar.
     */
    private static int[] hexAvatars = new int[6];
    /**
     * Prize or penalty under each hex, a rotation of prizeTable set on screen 24 outside mode 2.
     * The picked value is added to the current player's score and total, each clamped at 0.
     */
    private static int[] hexPrizes = new int[6];
    /**
     * Centres of the six hexes on screen 24; their count also bounds pickCursor on level 6.
     */
    private static int[][] hexCenters = new int[][]{{117, 104}, {234, 104}, {294, 208}, {234, 312}, {117, 312}, {58, 208}};
    /**
     * Values rotated into hexPrizes. Negative entries are penalties, and their hexes show the
     * player's own avatar.
     */
    private static int[] prizeTable = new int[]{-100, 100, -100, 300, -100, 200};
    /**
     * Level 12 lives per player, set to 2 on screen 20. A pick on screen 24 takes one, and
     * reaching 0 marks the player done and lowers playersAlive.
     */
    private static int[] livesLeft = new int[4];
    /**
     * For levels 7 and 13, the answerOrder value of each slot in the order the player entered
     * them; the turn counts as right only when it reads 0, 1, 2, 3.
     */
    private static short[] enteredOrder = new short[4];
    /**
     * Displayed slots already entered on levels 7 and 13, so a slot cannot be entered twice; undo
     * with key 9 clears the last one.
     */
    private static boolean[] slotEntered = new boolean[4];
    /**
     * Displayed slot of each entry, used to undo the last entry and to print the slot numbers in
     * the entry list.
     */
    private static short[] enteredSlots = new short[4];
    /**
     * Time screen 24 was entered. Level 6 picks by itself once 5000 ms have passed, and render
     * shows the countdown from it.
     */
    private static long pickStartTime;
    /**
     * Explosion step of screen 24, starting at 1. After the pick it rises by one per frame: step 5
     * flashes the screen and vibrates, and above 60 the screen moves on.
     */
    private static int explodeStep;
    /**
     * Roaming cursor of screen 24, advanced by render rather than by keys; level 6 steps over the
     * six hexes and level 12 over players not yet done.
     */
    private static int pickCursor;
    /**
     * Set once a pick is made on screen 24; from then update only runs the explosion and render
     * shows the result.
     */
    private static boolean pickMade;
    /**
     * Slots entered so far on levels 7 and 13, 0 to 4; reaching 4 locks the answer.
     */
    private static int enteredCount;
    /**
     * Step of the wager screen 25: 0 slides the answer slots out, 1 shows the yes/no menu and 2
     * takes the amount with the up and down keys.
     */
    private static int wagerStep;
    /**
     * Set when a non-zero wager is confirmed. While set, screen 11 scores the wager as
     * questionPoints and a miss or timeout subtracts it; screens 5 and 13 clear it after each
     * turn.
     */
    private static boolean wagerPlaced;
    /**
     * Amount staked on level 2, kept between 0 and the current score and capped at 9999.
     */
    private static int wagerAmount;
    /**
     * Frames the up or down key has been held on the wager screen, 0 when no such key is down.
     */
    private static int keyHeldFrames;
    private static int keyRepeatDelay;
    /**
     * Step of screen 27: 0 while a player is chosen to lose points, 1 while the transfer is shown.
     */
    private static int transferStep;
    /**
     * Frames since screen 27 or its transfer began; after the transfer, 60 frames pass before the
     * next screen.
     */
    private static int transferTicks;
    /**
     * Player who loses points on screen 27; moving it with the keys skips bestAnswerer.
     */
    private static int transferTarget;
    /**
     * Points moved from transferTarget to bestAnswerer: 500, or the target's whole total when that
     * is smaller.
     */
    private static int transferAmount;
    /**
     * Level 15 marks of which players have had the bonus screen 28. When the level ends, players
     * still unmarked get their bank set to bonusTimes and their total zeroed.
     */
    private static boolean[] bonusTaken;
    /**
     * Level 15 bank each player is entitled to, 40000 ms times the player's total over the
     * leader's total; screen 28 moves the bank toward it.
     */
    private static long[] bonusTimes;
    /**
     * Player with the highest total when level 15 starts; that player's bonusTimes value sets the
     * scale of the level 15 time bar.
     */
    private static int bonusLeader;
    /**
     * Highest total when level 15 starts, floored at 300. Screen 30 multiplies it by the
     * survivor's bank over 40000 ms to give that player's score.
     */
    private static int leaderTotal;
    /**
     * Step of screen 28: 0 shows the message and 1 converts total points into bank time each
     * frame.
     */
    private static int messageStep;
    /**
     * Shared animation counter of the message, card and transfer screens; their text is revealed
     * animCounter << 1 characters at a time, so 20 frames show 40 characters.
     */
    private static int animCounter;
    /**
     * Text shown on screen 28, picked by player slot and alternating between two ids.
     */
    private static byte[] bonusTextIds;
    /**
     * Hub of the wheel relative to its origin; every segment triangle starts there.
     */
    private static int[] anchor;
    /**
     * Rim points of the wheel in order around it. Segment i spans from point i to point i + 1, so
     * the point count is also the number of segments and of question groups the wheel can land on.
     */
    private static int[][] wheelRimPoints;
    /**
     * Two colours per segment, chosen by its segmentUsed value so used segments look different;
     * render reads only the first wheelRimPoints.length rows.
     */
    private static int[][] segmentColors;
    /**
     * True while the wheel on screen 17 is still stepping. A confirm key stops it on the current
     * segment and marks that segment used.
     */
    private static boolean wheelSpinning;
    /**
     * Player whose spin it is, advanced modulo playerCount on each entry to screen 17; screen 19
     * sets it to -1 so the first spin belongs to player 0.
     */
    private static byte wheelTurn;
    /**
     * 1 for segments already landed on in this run, 0 otherwise; screen 19 clears them. The spin
     * skips used segments, so at least one must stay 0.
     */
    private static byte[] segmentUsed;
    /**
     * Reveal counter of the text on screens 18, 21, 33 and 34, reset on each page; setting it to
     * the text length shows the page at once.
     */
    private static int textRevealTicks;
    /**
     * Reveal counter of the screen 18 info title, reset whenever the cursor moves so the new title
     * types out again.
     */
    private static int titleRevealTicks;
    /**
     * Hint page shown on screen 18; passing the last page turns showingHints off.
     */
    private static int hintIndex;
    /**
     * Whether screen 18 shows hint pages instead of the level grid; startLevel turns it on only
     * for a fresh mode 0 run.
     */
    private static boolean showingHints;
    private static short[] hintTextIds;
    /**
     * Growth step of the screen 31 statistics panel, 0 to 6. The panel measures statsPanelStep / 6
     * of 264 by 312 pixels, and its rows appear only at step 6.
     */
    private static int statsPanelStep;
    /**
     * Rows of the statistics page revealed so far; it rises one per frame once the panel is full.
     */
    private static int statsRevealTicks;
    /**
     * Page of the record layouts on screens 31 and 51, cycled with the left and right keys.
     */
    private static int statsPage;
    private static int statsPanelWidth;
    private static int statsPanelHeight;
    /**
     * Items of the current game. Each packs the question group shifted left by 9 with the question
     * number; readers take the low 8 bits with & 255 and multiply by 5 to reach the first of the
     * question's five strings.
     */
    private static short[] questionItems;
    /**
     * Which of four remark texts follows a turn; texts 130 to 133 follow right answers and 126 to
     * 129 wrong ones.
     */
    private static int remarkIndex;
    /**
     * Remarks shown after right answers in this game, at most 4; wrongRemarkCount does the same
     * for wrong answers.
     */
    private static int rightRemarkCount;
    private static int wrongRemarkCount;
    /**
     * Screen that follows a turn when no remark is shown; screen 29 goes there after its remark
     * too.
     */
    private static int nextScreen;
    /**
     * Remark slots used in this game, row 0 for right answers and row 1 for wrong ones; screen 19
     * clears them.
     */
    private static boolean[][] remarkUsed;
    /**
     * Slide stage of the screen 20 titles, 0 to 2.
     */
    private static int titleSlidePhase;
    /**
     * Logo position on screen 20, starting at the screen centre; animMode 3 drives logoX from
     * titleSpeed.
     */
    private static int logoX;
    private static int logoY;
    /**
     * Logo animation picked at random on screen 20: 0 stretches and then wobbles to full size, 1
     * grows smoothly, 2 pulses and 3 moves with the titles.
     */
    private static int animMode;
    /**
     * Frames since screen 20 started, which schedules the logo animation and the title hold.
     */
    private static int animTicks;
    /**
     * Logo scale on screen 20 as passed to Renderer.drawImageScaled; animations 0 and 1 end at
     * 255.
     */
    private static int logoScaleX;
    private static int logoScaleY;
    /**
     * Horizontal offset of the screen 20 titles; the title is drawn at 176 + titleOffset and the
     * subtitle at 176 - titleOffset, so they slide in from opposite sides.
     */
    private static int titleOffset;
    /**
     * Per-frame slide of the titles, growing by 2 every frame so the slide speeds up.
     */
    private static int titleSpeed;
    /**
     * Horizontal offset of the incoming panel on screens 30 and 31, easing from 352 down to 0.
     */
    private static int slideInOffset;
    /**
     * Lights drawn by drawBackground flag 0x10, each as x, y, then the width and height values
     * passed to fillRoundRect.
     */
    private static short[][] layoutRects;
    /**
     * Nine lamp colours that colorGrid arranges into frames of a light cycle.
     */
    private static int lampColor1 = 13876799;
    private static int lampColor2 = 12824634;
    private static int lampColor3 = 11377715;
    private static int lampColor4 = 9338921;
    private static int lampColor5 = 7628577;
    private static int lampColor6 = 6181658;
    private static int lampColor7 = 5063701;
    private static int lampColor8 = 3616782;
    private static int lampColor9 = 2432520;
    /**
     * Lamp colours per frame; drawBackground picks row repaintCount % 9 and the light's column, so
     * each light steps through nine colours.
     */
    private static int[][] colorGrid;
    /**
     * Derived once in the static block from the font heights.
     */
    private static int halfLineHeight;
    private static int panelY;
    private static int panelHeight;
    private static int lineSpacing;
    private static int itemTop;
    private static int itemGap;
    private static int itemAreaHeight;
    private static int cellSize;
    /**
     * Text ids of the intro pages of screen 33, and below those of screen 34; the array lengths
     * give the page counts.
     */
    private static short[] singleIntroTextIds;
    private static short[] partyIntroTextIds;
    /**
     * Page text ids of the summary screen 30.
     */
    private static short[] summaryTextIds;
    /**
     * Text shown in the screen 31 unlock popup.
     */
    private static short[] practiceUnlockTextIds;
    /**
     * Ending pages of screen 50; the gold set is used when achievement 9 is earned.
     */
    private static short[] endingTextIds;
    private static short[] goldEndingTextIds;
    private static boolean useGoldEnding;
    /**
     * String indices gathered by buildSequence, five consecutive ones per item, handed to
     * SettingsStore.readStringTable.
     */
    private static short[] questionTextIndices;
    /**
     * Row of levelMaps[mode] holding the current level; screen 18 moves it with the up and down
     * keys within 0 to lastOpenGroup.
     */
    private static int selectedGroup;
    /**
     * Column within the selected row. In mode 2 it walks the route and starts at -1, so the first
     * screen 19 raises it to 0.
     */
    static int selectedSlot;
    /**
     * Games played of the current level; screen 23 counts one per finished game.
     */
    private static int roundPlays;
    /**
     * Row of paletteLight and gradientColors used for backdrops, taken from groupMembers in mode 0
     * and from selectedSlot otherwise; both tables have ten rows.
     */
    private static int colorScheme;
    /**
     * Highest unlocked row of levelMaps[mode]; screen 18 shades rows above it and keeps the cursor
     * below it.
     */
    private static int lastOpenGroup;
    /**
     * Games after which screen 23 opens the summary; the pick and card games lower it to
     * roundPlays to end early.
     */
    private static int roundPlayLimit;
    /**
     * Maps each displayed slot to its original answer index, 0 being the right answer; render
     * draws slot text from questionTextIndex + answerOrder[slot] + 1.
     */
    private static byte[] answerOrder;
    /**
     * Index of the current question's text; the four strings after it are its answers.
     */
    private static short questionTextIndex;
    /**
     * Position in the current item list; it moves on when a round of players completes.
     */
    private static short questionIndex;
    /**
     * Displayed slot chosen or under the cursor, -1 for none; screen 5 moves it to the right
     * answer.
     */
    private static byte selectedAnswer;
    /**
     * Set once an answer is chosen on screen 11; update then requests screen 12 and stops updating
     * the turn clock.
     */
    private static boolean answerLocked;
    /**
     * Time the current screen was entered, or the wheel last stepped; it is the base of all
     * per-screen timers.
     */
    private static long stateStartTime;
    /**
     * Milliseconds spent in the pause menu during the current screen; onEnterState clears it, and
     * the turn clock subtracts it.
     */
    private static long pausedTime;
    /**
     * Start of the current pause, stamped only on screens 11 and 26 whose clocks subtract pauses;
     * -1 when none is running.
     */
    static long pauseStartTime;
    /**
     * Milliseconds the current player has used this turn, clamped to the turn limit or bank.
     * Shared-timer levels charge it to timeBanks and clear it after each answer.
     */
    private static long turnElapsedTime;
    /**
     * Points the current answer would earn, recomputed every frame on screen 11 and booked on
     * screen 13 if the answer is right.
     */
    private static int questionPoints;
    /**
     * Per player, set when the player is out of the current game; the rotation loops skip done
     * players.
     */
    private static boolean[] done;
    /**
     * Per player and item, set when the player answered that item right; startLevel and
     * buildSequence clear it.
     */
    private static boolean[][] rightAnswerFlags;
    private static byte[] spriteAlpha;
    /**
     * Points of the current game per player; totalScores keeps the run total. Both are clamped at
     * 0 when a change is booked.
     */
    private static int[] scores;
    /**
     * Per player, set while a score change animates; the change is booked into scores on tick 20.
     */
    private static boolean[] scoreAnimating;
    /**
     * Points waiting to be booked per player, shown in a sliding box until then. updateRecords
     * adds them to the score, so a pending change already counts there.
     */
    private static int[] pendingPoints;
    private static int[] scoreAnimTicks;
    /**
     * Downward shift of a player's score plates, raised by a quarter plate height on ticks 20 and
     * 21 and lowered by one pixel per frame, which makes the plates bounce.
     */
    private static int[] scoreBounceOffsets;
    /**
     * Remaining time in milliseconds per player on the bank levels; the turn clock runs against
     * it.
     */
    private static long[] timeBanks;
    /**
     * Full value of each bank, used as the denominator of the timer circle.
     */
    private static long[] timeBankTotals;
    /**
     * Unused time of a right answer on types 1 and 5 still to move into the bank; screen 13 moves
     * a tenth per frame and the time bar shows bonusTimeLeft / bonusTimeTotal.
     */
    private static long bonusTimeLeft;
    private static long bonusTimeTotal;
    /**
     * One-entry arrays handed to Renderer.layoutLines and drawWrappedText: id 0 with a literal
     * string, except that renderSpecial puts a text id here and passes gameTexts instead.
     */
    private static short[] textBlockIds;
    private static String[] textBlockStrings;
    /**
     * Result of the last layout call: line count, and the width, centre x and top of the text
     * block in the question panel.
     */
    private static byte lineCount;
    private static int textBlockX;
    private static int textBlockY;
    private static int textBlockHeight;
    private static int textBlockWidth;
    /**
     * Letter spacing passed to the renderer with the text block, 2 in every layout method.
     */
    private static int letterSpacing;
    /**
     * Position, slide-in shift and scale of the status icon drawn by drawStatusIcon.
     */
    private static int statusIconX;
    private static int statusIconY;
    private static int statusIconOffset;
    private static int statusIconScale;
    private static int statusIconWidth;
    /**
     * Page of a paged text screen; isLastPage is set on the final page and changes the left soft
     * key.
     */
    private static byte textPage;
    private static boolean isLastPage;
    /**
     * Frames spent with the answer locked on screen 11.
     */
    private static int answerLockedTicks;
    /**
     * Per displayed slot, whether it may be chosen; screen 2 enables all four.
     */
    private static boolean[] answerEnabled;
    /**
     * Open pause popup: 0 none, 1 the pause menu, 2 the confirmation. Requests are applied at the
     * start of the next update.
     */
    static int pausePopup;
    private static int requestedPausePopup;
    private static boolean pausePopupRequested;
    /**
     * One bit per question of each group, sixteen bits per int, marking questions already asked;
     * buildSequence clears a group's bits once all its questions were used.
     */
    static final int[][] usedQuestionBits;
    /**
     * Questions drawn from each group since its bits were last cleared.
     */
    static final int[] usedQuestionCounts;
    /**
     * Players not yet out in the pick game; mode 2 ends those games when it falls to 1 or below.
     */
    private static int playersAlive;
    /**
     * Number of players: 1 in mode 0 and taken from the save in mode 2. Per-player arrays hold
     * four entries, so it must stay at 4 or below.
     */
    static int playerCount;
    /**
     * Player who answered last, shown instead of currentPlayer while showPreviousPlayer is set.
     */
    private static int previousPlayer;
    private static int currentPlayer;
    /**
     * Player with the best right answer of the round, -1 for none; levels 12 and 14 use it to
     * choose who picks or who takes points.
     */
    private static int bestAnswerer;
    /**
     * Points and time of bestAnswerer's answer; higher points win and equal points go to the
     * faster time.
     */
    private static int bestAnswerPoints;
    private static long bestAnswerTime;
    /**
     * Selects whose figure and bar render shows: previousPlayer when set, currentPlayer otherwise.
     */
    private static boolean showPreviousPlayer;
    /**
     * Result of the last answer, set on screen 13 and cleared on a timeout; the card game reads it
     * to choose the deck and the outcome.
     */
    private static boolean answeredRight;
    /**
     * Per-player right and wrong counts, current streaks and longest streaks of the current game,
     * reset on screen 19 and read by the record pages and achievements.
     */
    private static byte[] rightCounts;
    private static byte[] wrongCounts;
    private static byte[] rightStreaks;
    private static byte[] wrongStreaks;
    private static byte[] longestRightStreaks;
    private static byte[] longestWrongStreaks;
    /**
     * Fastest right answer per player in milliseconds, 0 when there is none yet.
     */
    private static long[] fastestAnswerTimes;
    /**
     * Answer time per player averaged with each new time, so recent answers weigh most. Example:
     * 2000 then 4000 gives 3000, and a further 1000 gives 2000.
     */
    private static long[] averageAnswerTimes;
    /**
     * Mode 2 records of the run, best total, right-answer count, fastest time and longest streak,
     * each with the player who holds it; startLevel resets them in mode 2.
     */
    static int bestScore;
    static byte bestScoreIndex;
    static long bestTime;
    static byte bestTimeIndex;
    static byte bestStreak;
    static byte bestStreakIndex;
    static byte bestRightCount;
    static byte bestRightCountIndex;
    /**
     * Player names by slot; layoutWithTokens fills the "(nik)" token from names[0].
     */
    private static String[] names;
    /**
     * Avatar number per player, which picks the player's sprites and image groups.
     */
    static int[] avatars;
    /**
     * Sprite drawn for each player by drawUnit and the one drawn before; a change starts a
     * crossfade through fadeAlpha.
     */
    private static int[] spriteIds;
    private static int[] prevSpriteIds;
    /**
     * Crossfade level of the large figure, 255 when settled.
     */
    private static int[] fadeAlpha;
    /**
     * Text styles cycled by repaintCount on screens 1 and 12; -1 skips drawing that frame, which
     * makes the text blink.
     */
    private static short[] questionBlinkStyles;
    private static short[] selectionBlinkStyles;
    /**
     * Horizontal offset of each answer slot, 0 at rest and -352 or less when slid out to the left.
     * Sliding in halves the offset each frame, and sliding out starts at -1 and doubles, so a slot
     * leaves within ten frames.
     */
    private static int[] answerOffsets;
    /**
     * True when less than a quarter of the turn limit or bank is left; update then plays the
     * warning sound every 40 frames.
     */
    private static boolean timeRunningOut;
    /**
     * Trimmed title and subtitle of the level shown on screen 20.
     */
    private static String titleText;
    private static String subtitleText;
    /**
     * Player with the highest game score, first on ties; the statistics pages and achievement
     * checks read this player's values.
     */
    private static int bestIndex;
    /**
     * High-score row where the last entry went, 3 when it placed nowhere.
     */
    static int insertIndex;
    /**
     * Whether the pause key works on the current screen; when false the right soft key is hidden
     * too.
     */
    static boolean pauseAllowed;
    private static int[] totalScores;
    /**
     * Offset taken from selectedSlot on screen 31, doubled outside mode 2.
     */
    private static int stageOffset;
    /**
     * Prerendered answer-slot images with their Graphics, 0 normal and 1 selected, built by
     * startLevel at 218 by cellSize - 2.
     */
    private static Image[] cellImages;
    private static Graphics[] cellGraphics;
    /**
     * Prerendered background of the info box behind the score plates, drawn in mode 2 and the card
     * HUD.
     */
    private static Image backImage;
    private static Graphics backGraphics;
    /**
     * Question group ids of the current game, one or two; entry 0 is also the segment the wheel
     * points at on screen 17.
     */
    private static int[] questionGroups;
    /**
     * Index into questionGroups of the current question's group.
     */
    private static int currentGroupIndex;
    /**
     * Per item, the questionGroups index it was drawn from.
     */
    private static int[] itemGroupIndices;
    /**
     * Number of groups used by the current game, 1 or 2.
     */
    private static int groupCount;
    /**
     * Diameter of the timer circle and half of it; the text block narrows by three radii when the
     * circle is shown.
     */
    private static int circleSize;
    private static int circleRadius;
    /**
     * Pairs of angles bounding each backdrop ray, in sine-table steps of 512 per turn.
     */
    private static short[][] rayAngles;
    /**
     * Ten backdrop particles of seven fields: active flag, age in frames, size, x, y, x step and y
     * step.
     */
    private static int[][] particles;
    /**
     * Direction signs for the next particle; drawBackdrop rotates the pair through the four
     * diagonals.
     */
    private static int particleDirX;
    private static int particleDirY;
    /**
     * Frame of the screen 21 rules box; onEnterState starts it larger than the screen and render
     * shrinks it inward each frame.
     */
    private static int rulesFrameX;
    private static int rulesFrameY;
    private static int rulesFrameWidth;
    private static int rulesFrameHeight;
    /**
     * Inset still to apply to each side of the rules box, 0 once it has settled.
     */
    private static int rulesFrameShrink;
    /**
     * Frames of the rules fade done so far; when it passes rulesFadeSteps the text appears.
     */
    private static int rulesFadeStep;
    /**
     * Backdrop colour pairs per colorScheme for the pick, title, result and rules screens.
     */
    private static int[][] paletteLight;
    /**
     * Colour pairs used by drawBackground flag 2, one row per colorScheme.
     */
    private static int[][] gradientColors;
    /**
     * For each row of levelMaps[0], the colorScheme of each slot.
     */
    private static byte[][] groupMembers;
    private static int rulesFadeSteps;
    /**
     * Sizes and offsets of the player info box and its score and name plates, derived once in the
     * static block.
     */
    private static int avatarWidth;
    private static int avatarHeight;
    private static int avatarRowY;
    private static int plateInset;
    private static int infoBoxWidth;
    private static int infoBoxHeight;
    private static int plateWidth;
    private static int plateHeight;
    private static int plateX;
    private static int scorePlateY;
    private static int namePlateY;
    /**
     * Mode 0 save: route slot, unlocked row, total, avatar and name, written by updateRecords and
     * restored by startLevel when continuing.
     */
    static int savedSingleSlot;
    static int savedSingleOpenColumn;
    static int savedSingleEntries;
    static int savedSingleTotal;
    static int savedSingleAvatar;
    static String savedSingleName;
    /**
     * Mode 2 save: route slot, player count, totals, avatars and names.
     */
    static int savedPartySlot;
    static int pageOffset;
    static int savedPartyEntries;
    static int[] savedPartyTotals;
    static int[] savedPartyAvatars;
    static String[] savedNames;
    /**
     * Blink pattern of 26 frames indexed by repaintCount; a 1 selects the alternate sprite in
     * drawStatusIcon.
     */
    private static byte[] bitPattern;
    /**
     * Record page layouts indexed by page set and page. Each byte selects a row of drawRecordPage,
     * and a lone 32 draws the level's top-three table.
     */
    private static byte[][][] pageLayouts;
    /**
     * Point value of each card in the card game of levels 4 and 10; the cards are dealt onto one
     * tile each.
     */
    private static short[] cardValues;
    /**
     * Number of cards, which is also the number of board tiles.
     */
    private static int cardTotal;
    /**
     * Card texts dealt after a right answer (hardDeck) and after a wrong one (easyDeck).
     */
    private static short[] hardDeck;
    private static short[] easyDeck;
    /**
     * Stage of the card game on screen 35: 0 shows the dealt text, 1 moves the cursor, 2 flips a
     * tile, 4 reveals the card, 5 asks whether to continue, 6 counts the time bonus and 7 ends on
     * a timeout.
     */
    private static byte cardPhase;
    /**
     * Card index lying on each board tile, -1 for an empty tile.
     */
    private static byte[] tileCards;
    /**
     * Per card, whether it still lies on the board; the value grid dims removed cards.
     */
    private static boolean[] cardOnBoard;
    /**
     * Board tile under the cursor, kept on a non-empty tile.
     */
    private static byte cursor;
    /**
     * Repaint count copied each frame on screen 35; its bit 2 picks the highlight image set.
     */
    private static int boardFrame;
    /**
     * Frame counter of the flip (eight frames per flipFrame step) and of the bonus countdown
     * (three frames per second counted).
     */
    private static int stepTicks;
    /**
     * Flip frame 0 to 2, added to the tile and highlight sprite ids.
     */
    private static byte flipFrame;
    /**
     * Tile being flipped, -1 for none.
     */
    private static byte openedTile;
    /**
     * Value of the revealed card, added to the player's score in updateRound after a right answer.
     */
    private static short cardPoints;
    /**
     * Result of the revealed card, 0 neutral, 1 good, 2 bad, which selects drawUnit's reaction
     * frames.
     */
    private static byte cardOutcome;
    /**
     * Set when level 4 runs out of bank time; dealCard then ends the game instead of dealing.
     */
    private static boolean timeRanOut;
    private static short continueTextId;
    /**
     * Frames left before a card screen moves on without a key.
     */
    private static short waitTicks;
    /**
     * Last card text dealt, -1 at game start; dealCard avoids dealing it twice in a row.
     */
    private static short lastCard;
    /**
     * Seconds of bank time still to convert into points during card phase 6.
     */
    private static int bonusSecondsLeft;
    /**
     * Player whose card turn is shown; update copies currentPlayer into it before rotating.
     */
    private static int cardPlayer;
    /**
     * Players still taking card turns on level 10; the summary follows when it reaches 0.
     */
    private static int playersLeft;
    private static int playersAtStart;
    /**
     * Cards dealt per player; reaching questionCounts for the level ends that player's run with
     * the time bonus.
     */
    private static short[] playCounts;

    static {
        int[] colors = new int[]{16776960, 16759552, 16746496, 16724736};
        // Wager keys auto-repeat after being held for this many frames.
        keyRepeatDelay = 5;
        bonusTaken = new boolean[4];
        bonusTimes = new long[4];
        bonusTextIds = new byte[]{124, 125, 124, 125};
        anchor = new int[]{112, 67};
        // Eight rim points, so the wheel has eight segments and segmentUsed eight flags.
        wheelRimPoints = new int[][]{{112, 7}, {165, 20}, {203, 67}, {191, 139}, {112, 175}, {30, 141}, {22, 67}, {60, 20}};
        segmentColors = new int[][]{{8882135, 5724087}, {9474272, 6316208}, {9671651, 6513587}, {9869030, 6710966},
                {10066409, 6908345}, {9869030, 6710966}, {9671651, 6513587}, {9474272, 6316208}, {8882135, 5724071},
                {8684756, 5526692}};
        // This is sized from wheelRimPoints, so adding a rim point also adds a used flag.
        segmentUsed = new byte[wheelRimPoints.length];
        hintTextIds = new short[]{135, 136, 137};
        remarkUsed = new boolean[2][4];
        // Three groups of six lights; drawBackground reads light, light + 6 and light + 12.
        layoutRects = new short[][]{{45, 306, 8, 4}, {54, 284, 7, 3}, {62, 262, 6, 3}, {70, 243, 5, 2}, {78, 227, 4, 1},
                {88, 214, 4, 1}, {152, 319, 8, 4}, {151, 294, 7, 3}, {150, 269, 6, 3}, {149, 249, 5, 2},
                {148, 231, 4, 1}, {147, 216, 4, 1}, {271, 306, 8, 4}, {253, 284, 7, 3}, {240, 262, 6, 3},
                {230, 243, 5, 2}, {223, 227, 4, 1}, {216, 214, 4, 1}};
        int[][] colorRows = new int[][]{{lampColor1, lampColor4, lampColor7}, {lampColor2, lampColor5, lampColor8},
                {lampColor3, lampColor6, lampColor9}, {lampColor4, lampColor7, lampColor1}, {lampColor5, lampColor8, lampColor2},
                {lampColor6, lampColor9, lampColor3}, {lampColor7, lampColor1, lampColor4}, {lampColor8, lampColor2, lampColor5},
                {lampColor9, lampColor3, lampColor6}};
        // Nine rows, one per frame of the lamp cycle, and six columns, one per light of a group.
        colorGrid = new int[][]{{lampColor1, lampColor3, lampColor4, lampColor6, lampColor7, lampColor9},
                {lampColor2, lampColor4, lampColor5, lampColor3, lampColor8, lampColor1},
                {lampColor3, lampColor5, lampColor6, lampColor3, lampColor9, lampColor2},
                {lampColor4, lampColor6, lampColor7, lampColor3, lampColor1, lampColor3},
                {lampColor5, lampColor7, lampColor8, lampColor3, lampColor2, lampColor4},
                {lampColor6, lampColor8, lampColor9, lampColor3, lampColor3, lampColor5},
                {lampColor7, lampColor9, lampColor1, lampColor3, lampColor4, lampColor6},
                {lampColor8, lampColor1, lampColor2, lampColor3, lampColor5, lampColor7},
                {lampColor9, lampColor2, lampColor3, lampColor3, lampColor6, lampColor8}};
        // This is half the first font height. An odd height rounds down, so 13
        // gives 6.
        halfLineHeight = Renderer.lineHeights[0] >> 1;
        // The panel leaves half a line above and below inside the top 138 pixels. Example:
        // lineHeights[0] = 13 gives panelY 6 and panelHeight 126, so the panel spans 6 to 132.
        panelY = halfLineHeight;
        panelHeight = 138 - (halfLineHeight << 1);
        // One pixel more than a line, the step between wrapped lines.
        lineSpacing = Renderer.lineHeights[0] + 1;
        // Answer slots start one font height below the 138-pixel question area.
        itemTop = 138 + Renderer.fontHeights[0];
        itemGap = Renderer.fontHeights[0] >> 2;
        itemAreaHeight = 138 - (Renderer.fontHeights[0] << 1);
        // Three rows of cells share the space left after one itemGap. Example: with lineHeights[0]
        // = 12 and fontHeights[0] = 40, itemGap = 10, itemAreaHeight = 138 - 80 = 58 and cellSize = (58 -
        // 10) / 3 = 16.
        cellSize = (itemAreaHeight - itemGap) / 3;
        // Cells may not get smaller than a line; the missing height is taken from above the items.
        if (cellSize < Renderer.lineHeights[0] + 2) {
            // Example: lineHeights[0] = 12 and a computed cellSize of 10 leave a shortfall of 4,
            // so itemTop rises by 6, itemAreaHeight grows by 12 and cellSize becomes 14.
            itemTop -= (Renderer.lineHeights[0] + 2 - cellSize) * 3 >> 1;
            itemAreaHeight += (Renderer.lineHeights[0] + 2 - cellSize) * 3;
            cellSize = Renderer.lineHeights[0] + 2;
        }
        byte[] sizes = new byte[]{22, 42, 62, 82, 101};
        singleIntroTextIds = new short[]{22, 23, 24, 25};
        partyIntroTextIds = new short[]{22, 24, 102, 103};
        summaryTextIds = new short[]{8};
        short[] buffer = new short[1];
        (buffer)[0] = 1;
        short[] tileIds = new short[]{26, 27};
        practiceUnlockTextIds = new short[]{93};
        endingTextIds = new short[]{138, 139, 141};
        goldEndingTextIds = new short[]{138, 140, 141};
        // Per-player arrays of four entries; loops up to playerCount index them.
        answerOrder = new byte[4];
        done = new boolean[4];
        rightAnswerFlags = new boolean[4][];
        spriteAlpha = new byte[4];
        scores = new int[4];
        scoreAnimating = new boolean[4];
        pendingPoints = new int[4];
        scoreAnimTicks = new int[4];
        scoreBounceOffsets = new int[4];
        timeBanks = new long[4];
        timeBankTotals = new long[4];
        short maxLength = 0;
        // The longest entry of questionCounts, which is currently 32, sizes the buffers below. Raising
        // any entry past it grows questionItems, questionTextIndices and every rightAnswerFlags row.
        for (int i = 0; i < GameBoard.questionCounts.length; i++) {
            if (GameBoard.questionCounts[i] > maxLength) {
                maxLength = GameBoard.questionCounts[i];
            }
        }

        // With the largest count of 32 this is 32 items and 640 text indices; buildSequence later
        // replaces questionItems with an array sized for the current level.
        questionItems = new short[maxLength];
        questionTextIndices = new short[maxLength * 4 * 5];

        for (int i = 0; i < 4; i++) {
            // Each player's flag row is as long as the largest question count, so any
            // questionIndex of any level fits.
            rightAnswerFlags[i] = new boolean[maxLength];
        }

        // The layout methods write their single string here.
        textBlockIds = new short[1];
        textBlockStrings = new String[1];
        // This requires layoutTable to have at least 173 rows with at least 4 columns.
        statusIconWidth = Renderer.layoutTable[172][3];
        // Screen 2 sets every entry to true before answers are chosen.
        answerEnabled = new boolean[4];
        usedQuestionBits = new int[9][];
        usedQuestionCounts = new int[9];

        for (int i = 0; i < 9; i++) {
            // Each row is sized from GameLoop.stringCounts[3..11], so stringCounts needs at least 12
            // entries. The +1 keeps at least one int for counts below 80. Example: a count of 800
            // gives 800 / 5 / 16 + 1 = 11 ints.
            usedQuestionBits[i] = new int[GameLoop.stringCounts[i + 3] / 5 / 16 + 1];
        }

        rightCounts = new byte[4];
        wrongCounts = new byte[4];
        rightStreaks = new byte[4];
        wrongStreaks = new byte[4];
        longestRightStreaks = new byte[4];
        longestWrongStreaks = new byte[4];
        fastestAnswerTimes = new long[4];
        averageAnswerTimes = new long[4];
        names = new String[4];
        avatars = new int[4];
        spriteIds = new int[4];
        prevSpriteIds = new int[4];
        fadeAlpha = new int[4];
        // Entries cycle by repaintCount; a -1 frame hides the question text, the others change its
        // style.
        questionBlinkStyles = new short[]{-1, 256, 0, 0, 0, 256};
        selectionBlinkStyles = new short[]{-1, 256, 512, 512, 512, 256};
        answerOffsets = new int[4];
        // 3 is the "not placed" value updateRecords starts each insertion from.
        insertIndex = 3;
        totalScores = new int[4];
        // Index 0 holds the plain slot image and index 1 the selected one; startLevel draws both.
        cellImages = new Image[2];
        cellGraphics = new Graphics[2];
        questionGroups = new int[2];
        // This requires row 50 of layoutTable to have at least 5 columns. circleRadius is half of
        // circleSize, rounded down.
        circleSize = Renderer.layoutTable[50][4] - 2;
        circleRadius = circleSize >> 1;
        // Thirteen rays, each the wedge between two angles.
        rayAngles = new short[][]{{10, 20}, {70, 75}, {130, 155}, {210, 220}, {230, 245}, {270, 280}, {310, 320}, {330, 350}, {370, 380}, {410, 420},{430, 450}, {470, 480}, {500, 502}};
        // Ten particle slots; a new particle takes the first free one.
        particles = new int[10][7];

        // The first particle moves with positive x and y; later ones rotate through the other
        // diagonals.
        particleDirX = 1;
        particleDirY = 1;
        rulesFadeStep = 0;
        // Ten rows indexed by colorScheme: column 0 is the base colour and column 1 the ray colour
        // of drawBackdrop.
        paletteLight = new int[][] {
                {2237132, 3355647},
                {2260172, 3383295},
                {8135372, 10433535},
                {2276130, 4513092},
                {9620514, 12189491},
                {13356066, 16711475},
                {13405730, 16757811},
                {13391138, 16740403},
                {13382434, 16730163},
                {13378110, 16724820},
        };
        gradientColors = new int[][] {
                {5987261, 7237348},
                {6000573, 7253220},
                {9395133, 11300580},
                {5878105, 7720309},
                {10206557, 12313710},
                {12369243, 14935150},
                {12425563, 14989678},
                {12417115, 14979438},
                {12412251, 14973550},
                {12409707, 14970497},
        };
        // The members number 0..8 consecutively across the 5 groups, which is 9 in all.
        // usedQuestionBits and usedQuestionCounts also have 9 rows.
        groupMembers = new byte[][] {
                {0, 1, 2 },
                {3 },
                {4, 5 },
                {6 },
                {7, 8 }
        };
        // The rules fade lasts twenty frames.
        rulesFadeSteps = 20;
        // The avatar is square; both sides come from the same layout entry.
        avatarWidth = Renderer.layoutTable[116][3];
        avatarHeight = Renderer.layoutTable[116][3];
        // The avatar row is centred half an avatar below itemTop.
        avatarRowY = itemTop + (avatarHeight >> 1);
        // The subtraction binds tighter than the shift. The result goes negative when
        // fontHeights[0] exceeds the font height, and then the shift rounds toward negative
        // infinity. Example: 12 and 8 give 2.
        plateInset = Renderer.lineHeights[0] - Renderer.fontHeights[0] >> 1;
        // The info box has the avatar's size.
        infoBoxWidth = avatarWidth;
        infoBoxHeight = avatarHeight;
        // Two plateInset shifts narrow the inner bar by 4 * plateInset in total, 2 * plateInset on each side.
        plateWidth = infoBoxWidth - (plateInset << 2);
        // Each plate is one line tall.
        plateHeight = Renderer.lineHeights[0];
        // The left edge is relative to the bar centre, moved in by 2 * plateInset. An inner bar of width
        // plateWidth then ends 2 * plateInset short of the right edge, so it stays centred when infoBoxWidth
        // is even.
        plateX = -(infoBoxWidth >> 1) + (plateInset << 1);
        // The height left after two text lines is split into three gaps, plus one. Example:
        // infoBoxHeight = 40 and plateHeight = 12 give 16 / 3 + 1 = 6.
        scorePlateY = (infoBoxHeight - (plateHeight << 1)) / 3 + 1;
        // The name plate sits below the score plate. Example: plateHeight 12 and scorePlateY 6
        // give 12 + 12 - 2 = 22.
        namePlateY = plateHeight + (scorePlateY << 1) - 2;
        // This is read once at class initialization, so later changes to defaultNames[0] do not
        // reach savedSingleName.
        savedSingleName = CodeBreakGame.defaultNames[0];
        savedPartyTotals = new int[4];
        savedPartyAvatars = new int[4];
        // Placeholder names for the mode 2 save until updateRecords copies the real ones.
        savedNames = new String[]{"PYR1", "PYR2", "PYR3", "PYR4"};
        // Blink pattern of 26 frames read modulo its length.
        bitPattern = new byte[]{0, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1};
        // Set 0 holds a statistics page and a table page, set 1 the run records (rows 8 to 11),
        // which screen 51 shows, and set 2 only the table.
        pageLayouts = new byte[][][]{{{1, 2, 4, 5, 6, 7 }, {32 }}, {{8, 9, 11, 10 }}, {{32}}};
        // Fifteen values, which give a 3 by 5 board.
        cardValues = new short[]{-500, -200, -100, -100, 0, 100, 100, 100, 200, 200, 300, 400, 500, 500, 1000};
        byte[] indices = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        // tileCards and cardOnBoard take this length, so they always match cardValues. Editing
        // cardValues resizes them.
        cardTotal = cardValues.length;
        // Each deck holds four text ids.
        hardDeck = new short[] {142, 150, 151, 152};
        easyDeck = new short[] {143, 153, 154, 155};
        // One entry per tile and per card.
        tileCards = new byte[cardTotal];
        cardOnBoard = new boolean[cardTotal];
        cursor = 0;
        // Cards dealt per player, cleared on screen 22 for the card levels.
        playCounts = new short[4];
    }

    /**
     * This stores the value unchecked and also raises pausePopupRequested. Writing requestedPausePopup directly would
     * leave pausePopupRequested unchanged.
     */
    static void requestPausePopup(int value) {
        requestedPausePopup = value;
        pausePopupRequested = true;
    }

    /**
     * Starts a run in the current mode: clears the pause state and answer flags, starts fresh or
     * restores the save, rebuilds the slot and info-box images, and requests the first screen (33
     * or 34 for a fresh run of mode 0 or 2, otherwise 19).
     */
    static void startLevel() {
        pausePopupRequested = false;
        GameLoop.loading = true;
        requestedPausePopup = 0;
        pausePopup = 0;

        GameLoop.setFrameRate(15);
        GameLoop.loading = true;
        // Only the first four rows of rightAnswerFlags are cleared.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < rightAnswerFlags[i].length; j++) {
                rightAnswerFlags[i][j] = false;
            }
        }

        // Fresh start
        if (!CodeBreakGame.continuingSave) {
            // A fresh mode 0 run starts at the first route row with no medals and shows the hint
            // pages.
            if (mode == 0) {
                selectedGroup = 0;
                selectedSlot = 0;
                lastOpenGroup = 0;
                names[0] = CodeBreakGame.playerNames[0];
                showingHints = true;
                for (int i = 0; i < stageMedals.length; i++) {
                    for (int j = 0; j < stageMedals[i].length; j++) {
                        stageMedals[i][j] = 0;
                    }
                }
                // With the cheat active every route row is open from the start.
                if (CodeBreakGame.cheatActive) {
                    lastOpenGroup = levelMaps[0].length - 1;
                }
            }
            else if (mode == 2) {
                selectedGroup = 0;
                // Mode 2 starts with selectedSlot at -1, not 0.
                selectedSlot = -1;
                for (int i = 0; i < 4; i++) {
                    names[i] = CodeBreakGame.playerNames[i];
                }
            }
            else if (mode == 1) {
                // Mode 1 plays under the first default name.
                names[0] = CodeBreakGame.defaultNames[0];
            }
            // A fresh run clears both the game and run scores.
            for (int i = 0; i < 4; i++) {
                scores[i] = 0;
                totalScores[i] = 0;
            }
        }
        // Restore saved state for mode 0
        else if (mode == 0) {
            // Continuing mode 0 restores the route position and the saved player, and skips the
            // hints.
            selectedSlot = savedSingleSlot;
            lastOpenGroup = savedSingleOpenColumn;
            selectedGroup = 0;
            playerCount = 1;
            showingHints = false;
            totalScores[0] = savedSingleTotal;
            avatars[0] = savedSingleAvatar;
            names[0] = savedSingleName;
        }
        // Restore saved state for mode 2
        else if (mode == 2) {
            // Continuing mode 2 restores the route slot and all four players, including their run
            // totals.
            selectedSlot = savedPartySlot;
            selectedGroup = 0;
            playerCount = savedPartyEntries;
            for (int i = 0; i < 4; i++) {
                totalScores[i] = savedPartyTotals[i];
                avatars[i] = savedPartyAvatars[i];
                names[i] = savedNames[i];
            }
        }

        // Clamp to the size of the first category
        if (lastOpenGroup > levelMaps[0].length - 1) {
            lastOpenGroup = levelMaps[0].length - 1;
        }
        previousPlayer = 0;
        currentPlayer = 0;
        // Game scores are cleared on every path; run totals survive only when continuing.
        for (int i = 0; i < 4; i++) {
            scores[i] = 0;
        }

        // Create the two cell images
        for (int side = 0; side < 2; side++) {
            cellImages[side] = Image.createImage(218, cellSize - 2);
            cellGraphics[side] = cellImages[side].getGraphics();
            // Side 0 is drawn in the plain colours and side 1 in the selected ones.
            int color = side == 0 ? 13016832 : 16704860;
            int shade = side == 0 ? 3492188 : 2372162;
            int faceColor = side == 0 ? 2701900 : 1120031;
            cellGraphics[side].setColor(color);
            cellGraphics[side].fillRect(0, 0, 218, cellSize - 2);
            cellGraphics[side].setColor(faceColor);
            cellGraphics[side].fillRect(2, 2, 214, cellSize - 6);
            // The top half of the face is shaded from faceColor toward shade. Example: cellSize 16
            // shades rows 2 to 7 with blend amounts 63 to 191.
            for (int y = 2; y < (cellSize >> 1); y++) {
                cellGraphics[side].setColor(Renderer.blendColor(faceColor, shade, y * 255 / (cellSize >> 1)));
                cellGraphics[side].fillRect(2, y, 214, 1);
            }
            cellGraphics[side].setColor(color);
            cellGraphics[side].fillRect(215, 2, 1, 1);
            cellGraphics[side].fillRect(215, cellSize - 5, 1, 1);
            cellGraphics[side].fillRect(cellSize, 2, 1, 1);
            cellGraphics[side].fillRect(cellSize, cellSize - 5, 1, 1);
            // The left square is repainted in the frame colour and then holds the black number box
            // at 647.
            cellGraphics[side].fillRect(0, 0, cellSize, cellSize - 2);
            cellGraphics[side].setColor(0);
            cellGraphics[side].fillRect(2, 1, cellSize - 4, cellSize - 4);
        }

        // Create background with center-out gradient
        backGraphics = (backImage = Image.createImage(infoBoxWidth, infoBoxHeight)).getGraphics();
        int half = infoBoxWidth >> 1;
        // Example: infoBoxWidth 40 gives 20 steps with blend amounts 0 to 242.
        for (int step = 0; step < half; step++) {
            int argb = Renderer.blendColor(16704860, 13016832, step * 255 / half);
            backGraphics.setColor(argb);
            backGraphics.fillRect((infoBoxWidth >> 1) - 1 - step, 0, 1, infoBoxHeight);
            backGraphics.fillRect((infoBoxWidth >> 1) + step, 0, 1, infoBoxHeight);
        }

        // Reset records for mode 2
        if (mode == 2) {
            bestScore = 0;
            bestTime = 60000L;
            bestStreak = 0;
            bestRightCount = 0;
            bestScoreIndex = 0;
            bestStreakIndex = 0;
            bestTimeIndex = 0;
            bestRightCountIndex = 0;
        }

        // Switch to the next screen
        if (mode != 1) {
            if (mode == 2) {
                if (!CodeBreakGame.continuingSave) {
                    GameLoop.requestScreen(34);
                    return;
                }
                GameLoop.requestScreen(19);
                return;
            }
            if (!CodeBreakGame.continuingSave) {
                GameLoop.requestScreen(33);
                return;
            }
        }
        GameLoop.requestScreen(19);
    }

    /**
     * Picks the question groups of the current game, draws one unused question per item, expands
     * each item into the indices of its five strings, loads those strings, and sets the group of
     * the first item.
     */
    private static void buildSequence() {
        int pos = 0;

        // Choose the groups used in this level
        switch (currentLevel) {
            // Levels 2 and 8 use the single group the wheel on screen 17 stored in
            // questionGroups[0].
            case 2:
            case 8:
                groupCount = 1;
                currentGroupIndex = 0;
                break;
            // Levels 7 and 13 always ask from group 8.
            case 7:
            case 13:
                groupCount = 1;
                questionGroups[0] = 8;
                break;
            default: // two distinct random groups
                groupCount = 2;
                // Each pick is compared with all earlier picks and redrawn while it matches one of
                // them.
                for (int pickIndex = 0; pickIndex < 2; pickIndex++) {
                    questionGroups[pickIndex] = GameScreen.randomBelow(7);
                    boolean unique = false;
                    boolean conflict = false;
                    while (unique == false) {
                        for (int earlierPick = pickIndex; earlierPick > 0; earlierPick--) {
                            if (questionGroups[pickIndex] == questionGroups[earlierPick - 1]) {
                                conflict = true;
                                break;
                            }
                        }
                        if (conflict) {
                            questionGroups[pickIndex] = GameScreen.randomBelow(7);
                            conflict = false;
                        } else {
                            unique = true;
                        }
                    }
                }
                break;
        }

        questionIndex = 0;
        // The currentLevel indexes questionCounts, so it must stay within 0 to 15. All three per-item arrays
        // get the same length.
        itemGroupIndices = new int[questionCounts[currentLevel]];
        questionItems = new short[questionCounts[currentLevel]];
        short[] questionNumbers = new short[questionCounts[currentLevel]];

        // Pick items, skipping ones already marked in the used-bitmap
        for (int item = 0; item < questionCounts[currentLevel]; item++) {
            int kind = GameScreen.randomBelow(groupCount);
            itemGroupIndices[item] = kind;
            int question;
            // A group with N strings holds N / 5 questions; draws are repeated while the
            // question's bit is set.
            do {
                question = GameScreen.randomBelow(GameLoop.stringCounts[3 + questionGroups[kind]] / 5);
            } while ((usedQuestionBits[questionGroups[kind]][question / 16] & 1 << question % 16) != 0);

            // Mark as used, clearing the bitmap once every item was used
            usedQuestionCounts[questionGroups[kind]]++;
            // When every question of the group has been drawn, its bits and count are cleared and
            // this question is left unmarked. Example: 40 strings give 8 questions, and the eighth
            // draw clears the group.
            if (usedQuestionCounts[questionGroups[kind]] >= GameLoop.stringCounts[3 + questionGroups[kind]] / 5) {
                usedQuestionCounts[questionGroups[kind]] = 0;
                for (int w = 0; w < usedQuestionBits[questionGroups[kind]].length; w++) {
                    usedQuestionBits[questionGroups[kind]][w] = 0;
                }
            } else {
                usedQuestionBits[questionGroups[kind]][question / 16] |= 1 << question % 16;
            }
            // The packed value keeps the group above bit 9 and the question number below it.
            questionItems[item] = (short) (questionGroups[kind] << 9 | question);
            questionNumbers[item] = (short) question;
        }

        // Expand each item into five consecutive indices
        for (int item = 0; item < questionCounts[currentLevel]; item++) {
            questionTextIndex = (short) ((questionItems[item] & 255) * 5);
            for (int t = 0; t < 5; t++) {
                // questionTextIndices must hold five entries per item, which is 160 for the largest level
                // (32 items).
                questionTextIndices[pos] = (short) (questionTextIndex + t);
                pos++;
            }
        }

        // Each chosen group's strings are read with the full index list.
        for (int item = 0; item < groupCount; item++) {
            SettingsStore.readStringTable(3 + questionGroups[item], GameLoop.stringGroups[questionGroups[item]], questionTextIndices);
        }

        // Reset the four rows
        for (int item = 0; item < 4; item++) {
            spriteAlpha[item] = 0;
            for (int t = 0; t < 10; t++) {
                rightAnswerFlags[item][t] = false;
            }
        }

        // The current group index starts at the group of the first generated item.
        currentGroupIndex = itemGroupIndices[questionIndex];
    }

   /**
    * Runs once when GameLoop.screenId changes to a new screen: it sets the common defaults (no
    * left key, right key 13, transitions cleared, pause off) and then the case for the screen
    * overrides them.
    */
   static void onEnterState() {
      pausedTime = 0L;

      pauseAllowed = false;
      isLastPage = false;
      GameLoop.leftSoftKeySprite = -1;
      GameLoop.rightSoftKeySprite = 13;
      GameLoop.transitionOut = false;
      GameLoop.transitionIn = false;
      GameLoop.transitionDone = false;

      switch (GameLoop.screenId) {
         // Screen 25 (level 2 wager): with every offset at -352, update finds slot 3 already out
         // and goes to the yes/no menu on the first frame.
         case 25:
            wagerStep = 0;
            wagerPlaced = false;
            wagerAmount = 0;
            Carousel.setupList(confirmRows, (short) 176, (short) 104, 0, confirmRows.length, 3, 1, 1, 0, 0, CodeBreakGame.menuRowHeight);
            for(int i = 0; i < 4; i++)
               answerOffsets[i] = -352;
            layoutWithIndent("", false);
            break;
         // Screen 1 announces the next question and slides the previous answers out.
         case 1:
            showPreviousPlayer = false;
            pauseAllowed = true;
            selectedAnswer = -1;
            timeRunningOut = false;
            questionPoints = pointValues[currentLevel][0];
            // Shared-timer levels keep accumulating time across turns; others restart it.
            if(sharedTimerFlags[currentLevel] == 0)
               turnElapsedTime = 0L;
            // Coming back from screen 25 keeps the answer offsets as they were.
            if(GameLoop.previousScreen != 25)
               for(int i = 0; i < 4; i++) {
                  // The first question, or a return from the card screen, keeps the slots hidden;
                  // otherwise they start at 0 so render slides them out.
                  if(questionIndex == 0 || GameLoop.previousScreen == 35)
                     answerOffsets[i] = -352;
                  else
                     answerOffsets[i] = 0;
               }

            // Levels 7 and 13 start each question with an empty entry list.
            if(currentLevel == 7 || currentLevel == 13) {
               enteredCount = 0;
               for(int i = 0; i < slotEntered.length; i++)
                  slotEntered[i] = false;
            }
            layoutWithIndent("", false);
            break;
         // Screen 21 shows the rules of the level, one page of textIds at a time.
         case 21:
            pauseAllowed = true;
            layoutWithTokens(GameLoop.gameTexts[textIds[currentLevel][0]]);
            if(textIds[currentLevel].length == 1)
               isLastPage = true;
            // Places the status icon by its width statusIconWidth, e.g. width 100 gives 352 - 100 + 24 =
            // 276.
            statusIconX = 352 - statusIconWidth + 24;
            textPage = 0;
            textRevealTicks = 0;
            break;
         // Screen 24 is the pick game of levels 6 and 12.
         case 24:
            pickCursor = 0;
            pickMade = false;
            explodeStep = 1;
            pickStartTime = System.currentTimeMillis();
            // The prizes are prizeTable rotated from a random start, e.g. length 4 and start 2
            // gives entries 2, 3, 0, 1. Negative entries take the first avatar. The rest get the
            // following avatar numbers mod 6, so they differ from it while fewer than 6 lanes need
            // one.
            if(mode != 2) {
               // rotate the prize order from a random start
               int prizeIndex = GameScreen.randomRange(hexPrizes.length);
               // The first prize comes from a random position of prizeTable and the rest follow it
               // in order, wrapping at the end.
               hexPrizes[0] = prizeTable[prizeIndex];
               if(hexPrizes[0] < 0)
                  hexAvatars[0] = avatars[0];

               for(int i = 1; i < hexPrizes.length; i++) {
                  prizeIndex = (prizeIndex + 1) % hexPrizes.length;
                  hexPrizes[i] = prizeTable[prizeIndex];
               }

               // Prize hexes get the next avatar numbers after the player's, wrapping modulo 6.
               int nextAvatar = (avatars[0] + 1) % 6;
               for(int i = 0; i < hexPrizes.length; i++) {
                  if(hexPrizes[i] < 0)
                     hexAvatars[i] = avatars[0];
                  else {
                     hexAvatars[i] = nextAvatar;
                     nextAvatar = (nextAvatar + 1) % 6;
                  }
               }
            }
            break;
         // Screen 11 is the answering screen; the turn clock runs here and pauses are stamped.
         case 11:
            pauseStartTime = -1L;
            pauseAllowed = true;

            selectedAnswer = 0;
            answerLockedTicks = 0;
            answerLocked = false;

            // The question text and its group are taken from the item at questionIndex.
            currentGroupIndex = itemGroupIndices[questionIndex];
            layoutWithIndent(GameLoop.stringGroups[questionGroups[currentGroupIndex]][questionTextIndex], timerShownFlags[currentLevel][0] == 1);
            break;
         // Screen 12 holds the locked answer while the reaction sound plays.
         case 12:
            pauseAllowed = true;
            layoutWithIndent(GameLoop.gameTexts[17] + names[currentPlayer] + GameLoop.gameTexts[18], sharedTimerFlags[currentLevel] == 1 && timerShownFlags[currentLevel][0] == 1);
            MusicPlayer.requestTrack((byte) 6, 0);
            break;
         // Screen 26 is the level 5 and 11 target menu; the bank is charged for the time used so
         // far and a new question sequence is built.
         case 26:
            pauseStartTime = -1L;
            pauseAllowed = true;
            targetRound++;

            Carousel.setupList(targetMenuRows, (short) 176, (short) 104, 0, targetMenuRows.length, 3, 1, 1, 0, 0, CodeBreakGame.menuRowHeight);

            timeBanks[currentPlayer] -= turnElapsedTime;
            turnElapsedTime = 0L;
            buildSequence();
            break;
         // Screen 20 loads the level's resources and shows its title.
         case 20:
            pauseAllowed = true;
            roundPlays = 0;
            // In mode 0 the colour scheme comes from the route slot; otherwise the slot number
            // itself is the scheme.
            if(mode == 0)
               colorScheme = groupMembers[selectedGroup][selectedSlot];
            else
               colorScheme = selectedSlot;

            Renderer.loadingRingEnabled = true;
            // Everything must be queued before loadRequestedGroups. Screen 22 later reads images 26 and 27
            // for levels 5 and 11, which are queued here.
            Renderer.requestGroups(new short[] {5, 6, 7, 8, 9, 11, 2, 22, 56, 21, 24, 40, 14, 15, 18, 19, 20, 54});
            // Two avatar groups are loaded per player.
            for(int i = 0; i < playerCount; i++) {
               Renderer.requestGroup(41 + avatars[i]);
               Renderer.requestGroup(47 + avatars[i]);
            }
            Renderer.requestGroup(levelImageGroups[currentLevel]);
            Renderer.requestGroup(55);
            // Each level adds its own image groups to the shared list.
            if(currentLevel == 2 || currentLevel == 8) {
               Renderer.requestGroup(25);
            } else if(currentLevel == 5) {
               Renderer.requestGroup(26);
            } else if(currentLevel == 11) {
               Renderer.requestGroup(27);
            } else if(currentLevel == 14) {
               Renderer.requestGroup(53);
            } else if(currentLevel == 6) {
               Renderer.requestGroup(28);
               Renderer.requestGroup(53);
               Renderer.requestGroup(13);
            } else if(currentLevel == 12) {
               Renderer.requestGroup(28);
               Renderer.requestGroup(53);
            } else if(currentLevel == 15) {
               Renderer.requestGroup(29);
            } else if(currentLevel == 4 || currentLevel == 10) {
               Renderer.requestGroup(61);
            }
            Renderer.requestGroup(5, new byte[] {-1, 0, 1});
            Renderer.requestGroup(6, new byte[] {-1, 4});

            Renderer.loadRequestedGroups();

            GameLoop.transitionOut = true;
            statusIconOffset = 528;

            // The title pair is trimmed for the two-line title display.
            titleText = GameLoop.gameTexts[titleTextIds[currentLevel][0]].trim();
            subtitleText = GameLoop.gameTexts[titleTextIds[currentLevel][1]].trim();

            titleOffset = 704;
            titleSpeed = 0;
            logoX = 176;
            logoY = 208;
            animMode = GameScreen.randomBelow(3);
            // Animations 0 and 1 start the logo at zero size; 2 and 3 start it at 255.
            switch (animMode) {
               case 0:
               case 1:
                  logoScaleY = 0;
                  logoScaleX = 0;
                  break;
               case 2:
                  logoScaleY = 255;
                  logoScaleX = 255;
                  break;
               case 3:
                  logoScaleY = 255;
                  logoScaleX = 255;
                  logoX = titleOffset;
                  break;
            }
            // Level 0 starts each bank total at the whole level's time, its duration times its
            // question count.
            switch (currentLevel) {
               case 0:
                  for(int i = 0; i < playerCount; i++)
                     timeBankTotals[i] = levelDurations[currentLevel] * questionCounts[currentLevel];
                  break;
               case 7:
               case 13:
                  enteredCount = 0;
                  for(int i = 0; i < slotEntered.length; i++)
                     slotEntered[i] = false;
                  break;
               case 12:
                  for(int i = 0; i < playerCount; i++) {
                     livesLeft[i] = 2;
                     hexAvatars[i] = avatars[i];
                  }
                  break;
               case 15:
                  for(int i = 0; i < bonusTaken.length; i++)
                     bonusTaken[i] = false;
                  break;
            }

            // The rules frame starts 88 pixels wider than the screen on each side and full height;
            // shrinking 104 pixels per side ends it at x 16, y 104, 320 by 208.
            rulesFrameWidth = 352;
            rulesFrameHeight = 416;
            rulesFrameX = 0;
            rulesFrameY = 0;
            rulesFrameShrink = 104;
            rulesFrameWidth = 528;
            rulesFrameX = -88;
            rulesFadeStep = 0;
            titleSlidePhase = 0;
            animTicks = 0;
            // The base points are shown before the first answer.
            questionPoints = pointValues[currentLevel][0];
            turnElapsedTime = 0L;
            break;
         // Screen 2 shuffles the answers and slides the slots in from -352.
         case 2: {
            pauseAllowed = true;

            selectedAnswer = -1;
            // The question's first string index is its number times 5.
            questionTextIndex = (short) ((questionItems[questionIndex] & 0xFF) * 5);

            boolean used[] = new boolean[4];

            // Before the shuffle each slot shows its own answer, so without the shuffle slot 0
            // holds the right one.
            for(byte i = 0; i < 4; i++) {
               answerOrder[i] = i;
               used[i] = false;
            }

            // Shuffle
            if(!CodeBreakGame.cheatActive)
               for(byte i = 0; i < 4; i++) {
                  byte r;
                  do {
                     // Each original answer i is placed in a random free slot r, so answerOrder[r]
                     // = i.
                     r = (byte) GameScreen.randomBelow(4);
                  }
                  while(used[r]);

                  used[r] = true;
                  answerOrder[r] = i;
               }

            currentGroupIndex = itemGroupIndices[questionIndex];
            layoutWithIndent(GameLoop.stringGroups[questionGroups[currentGroupIndex]][questionTextIndex], timerShownFlags[currentLevel][0] == 1);

            for(int i = 0; i < 4; i++) {
               answerEnabled[i] = true;
               answerOffsets[i] = -352;
            }
            break;
         }
         // Screen 30 shows the summary pages, records the results and saves the settings.
         case 30: {
            // the last player still in the game
            int survivor = 0;
            // The last index not done is taken; 0 if all are done.
            for(int i = 0; i < playerCount; i++)
               if(!done[i])
                  survivor = i;

            if(currentLevel == 15) {
               // Score scales with time left in the bank, e.g. leaderTotal 1000 and 80000 ms (the
               // cap) gives 2000.
               scores[survivor] = (int) (leaderTotal * timeBanks[survivor] / 40000L);
               totalScores[survivor] = scores[survivor];
            }

            pauseAllowed = true;
            layoutWithTokens(GameLoop.gameTexts[summaryTextIds[0]]);
            if(summaryTextIds.length == 1)
               isLastPage = true;
            textPage = 0;
            slideInOffset = 352;

            // The game is recorded with flush set, so high scores, medals and achievements are
            // updated before saving.
            updateRecords(true, true);
            SettingsStore.saveSettings(0);
            SettingsStore.saveSettings(1);
            break;
         }
         // Screen 13 judges the answer, updates the player's statistics and books points and time.
         case 13: {
            pauseAllowed = true;
            layoutWithIndent("", false);
            boolean correct;

            // Win/Loss Detection
            if(currentLevel == 7 || currentLevel == 13) {
               // Levels 7 and 13 are right only when the entered answerOrder values read 0, 1, 2,
               // 3 in order.
               correct = true;
               for(int i = 0; i < enteredOrder.length; i++)
                  if(enteredOrder[i] != i) {
                     correct = false;
                     break;
                  }
            } else {
               // Other levels are right when the chosen slot holds answer 0.
               correct = answerOrder[selectedAnswer] == 0;
            }
            answeredRight = correct;

            if(answeredRight) {
               wrongStreaks[currentPlayer] = 0;
               rightStreaks[currentPlayer]++;
               rightCounts[currentPlayer]++;
               if(rightStreaks[currentPlayer] > longestRightStreaks[currentPlayer])
                  longestRightStreaks[currentPlayer] = rightStreaks[currentPlayer];
               // fastestAnswerTimes keeps the fastest correct time, with 0 meaning none yet.
               if(fastestAnswerTimes[currentPlayer] == 0L)
                  fastestAnswerTimes[currentPlayer] = turnElapsedTime;
               else if(turnElapsedTime < fastestAnswerTimes[currentPlayer])
                  fastestAnswerTimes[currentPlayer] = turnElapsedTime;

               // The average is the mean of the old average and the new time, 0 meaning no answer
               // yet.
               if(averageAnswerTimes[currentPlayer] == 0L)
                  averageAnswerTimes[currentPlayer] = turnElapsedTime;
               else
                  averageAnswerTimes[currentPlayer] = (averageAnswerTimes[currentPlayer] + turnElapsedTime) / 2L;

               Renderer.textWidth(2, GameLoop.gameTexts[2], 4);
               // The flag is indexed by questionIndex, which stays below the row length set from
               // the largest question count.
               rightAnswerFlags[currentPlayer][questionIndex] = true;

               // A right answer on level 5 gives 5001 ms back to the turn, down to 0.
               if(currentLevel == 5) {
                  turnElapsedTime -= 5001L;
                  if(turnElapsedTime < 0L)
                     turnElapsedTime = 0L;
               }
               MusicPlayer.requestTrack((byte) 7, 0);
            } else {
               rightStreaks[currentPlayer] = 0;
               wrongStreaks[currentPlayer]++;
               wrongCounts[currentPlayer]++;
               if(wrongStreaks[currentPlayer] > longestWrongStreaks[currentPlayer])
                  longestWrongStreaks[currentPlayer] = wrongStreaks[currentPlayer];

               if(averageAnswerTimes[currentPlayer] == 0L)
                  averageAnswerTimes[currentPlayer] = turnElapsedTime;
               else
                  averageAnswerTimes[currentPlayer] = (averageAnswerTimes[currentPlayer] + turnElapsedTime) / 2L;

               Renderer.textWidth(2, GameLoop.gameTexts[3], 4);
               spriteAlpha[currentPlayer] = 0;
               // A miss on level 5 costs 1001 ms, up to the whole bank.
               if(currentLevel == 5) {
                  turnElapsedTime += 1001L;
                  if(turnElapsedTime >= timeBanks[currentPlayer])
                     turnElapsedTime = timeBanks[currentPlayer];
               }
               // A miss on level 0 costs 4000 ms of bank time.
               if(currentLevel == 0)
                  turnElapsedTime += 4000L;
               // A level-2 miss while a wager is placed scores the wager as a loss.
               if(currentLevel == 2 && wagerPlaced) {
                  scoreAnimating[currentPlayer] = true;
                  pendingPoints[currentPlayer] = -wagerAmount;
                  scoreAnimTicks[currentPlayer] = 0;
               }
               GameScreen.vibrateFor(120);
            }

            // Higher questionPoints takes the lead; an equal score takes it only with a faster time.
            if(answeredRight) {
               // A right answer queues questionPoints when positive.
               if(questionPoints > 0) {
                  scoreAnimating[currentPlayer] = true;
                  pendingPoints[currentPlayer] = questionPoints;
                  scoreAnimTicks[currentPlayer] = 0;
               }
               if(questionPoints > bestAnswerPoints) {
                  bestAnswerer = currentPlayer;
                  bestAnswerPoints = questionPoints;
                  bestAnswerTime = turnElapsedTime;
               } else if(questionPoints == bestAnswerPoints && turnElapsedTime < bestAnswerTime) {
                  bestAnswerer = currentPlayer;
                  bestAnswerPoints = questionPoints;
                  bestAnswerTime = turnElapsedTime;
               }
               // Types 1 and 5 turn the unused turn time into bonus time. Example: level 3 lasts
               // 10000 ms, so an answer at 2500 ms leaves 7500 ms to move into the bank.
               if(scoringTypes[currentLevel] == 1 || scoringTypes[currentLevel] == 5)
                  bonusTimeLeft = bonusTimeTotal = levelDurations[currentLevel] - turnElapsedTime;
            }

            // Level 15 moves 5000 ms per answer: a miss takes it and can put the player out, a
            // right answer adds it up to 80000 ms.
            if(currentLevel == 15)
            {
               if(answeredRight == false) {
                  timeBanks[currentPlayer] -= 5000L;
                  if(timeBanks[currentPlayer] - turnElapsedTime < 0L) {
                     timeBanks[currentPlayer] = 0L;
                     done[currentPlayer] = true;
                  }
               } else {
                  timeBanks[currentPlayer] += 5000L;
                  if(timeBanks[currentPlayer] > 80000L)
                     timeBanks[currentPlayer] = 80000L;
               }
            }

            if(currentLevel == 5) {
               fuseEndTime -= turnElapsedTime;
            }
            // Shared-timer levels charge this turn's time to the player's bank and zero it, so the next
            // turn starts its clock fresh.
            if(sharedTimerFlags[currentLevel] == 1) {
               timeBanks[currentPlayer] -= turnElapsedTime;
               turnElapsedTime = 0L;
            }
            break;
         }
         // Screen 28 is the level 15 bonus for the current player; the bank total restarts at the
         // current bank.
         case 28:
            timeBankTotals[currentPlayer] = timeBanks[currentPlayer];
            messageStep = 0;
            animCounter = 0;

            layoutWithSlot(GameLoop.gameTexts[bonusTextIds[currentPlayer]], currentPlayer);
            break;
         // Screen 29 shows a remark about the previous player's answer.
         case 29:
            showPreviousPlayer = true;

            messageStep = 0;
            animCounter = 0;

            // Text 130 onward follows a correct answer and 126 onward a wrong one, shifted by
            // remarkIndex.
            if(answeredRight)
               layoutWithSlot(GameLoop.gameTexts[130 + remarkIndex], previousPlayer);
            else
               layoutWithSlot(GameLoop.gameTexts[126 + remarkIndex], previousPlayer);
            break;
         // Screen 27 lets the best answerer take points from another player; the first target is
         // player 0, or player 1 when player 0 is the best answerer.
         case 27:
            transferStep = 0;
            transferTicks = 0;
            transferTarget = 0;

            if(0 == bestAnswerer)
               transferTarget = 1;

            layoutWithSlot(GameLoop.gameTexts[134], bestAnswerer);
            break;
         // Screen 18 is the mode 0 route grid, preceded by the hint pages on a fresh run.
         case 18:
            pauseAllowed = true;
            titleRevealTicks = 0;
            hintIndex = 0;
            textRevealTicks = 0;

            if(showingHints)
               layoutWithTokens(GameLoop.gameTexts[hintTextIds[0]]);
            break;
         // Screen 19 resets per-game statistics, chooses the next level of the route and saves
         // progress.
         case 19:
            for(int i = 0; i < 4; i++) {
               done[i] = false;
               scores[i] = 0;
            }

            // New achievements of the previous game are cleared before the next one.
            CodeBreakGame.newAchievementCount = 0;
            for(int i = 0; i < 10; i++)
               CodeBreakGame.newAchievements[i] = false;

            playersAlive = playerCount;
            wrongRemarkCount = 0;
            rightRemarkCount = 0;

            for(int i = 0; i < 2; i++)
               for(int k = 0; k < 4; k++)
                  remarkUsed[i][k] = false;

            wheelTurn = -1;
            // segmentUsed must be at least as long as wheelRimPoints.
            for(int i = 0; i < wheelRimPoints.length; i++)
               segmentUsed[i] = 0;

            for(int i = 0; i < 4; i++) {
               scoreAnimating[i] = false;
               pendingPoints[i] = 0;
               scoreAnimTicks[i] = 0;
               scoreBounceOffsets[i] = 0;
               spriteAlpha[i] = 0;
               wrongStreaks[i] = 0;
               wrongCounts[i] = 0;
               rightStreaks[i] = 0;
               rightCounts[i] = 0;
               longestRightStreaks[i] = 0;
               longestWrongStreaks[i] = 0;
               fastestAnswerTimes[i] = 0L;
               averageAnswerTimes[i] = 0L;
            }

            switch (mode) {
               case 0:
                  // Finished key stages pick the row before the scan, checked from the furthest row back. A
                  // fill in row 3 jumps to row 4; both row-2 stages filled jumps to row 3; row 1
                  // filled jumps to row 2.
                  if(stageMedals[3][0] > 0) {
                     selectedGroup = 4;
                     lastOpenGroup = 4;
                     selectedSlot = 0;
                  } else if(stageMedals[2][0] > 0 && stageMedals[2][1] > 0) {
                     selectedGroup = 3;
                     lastOpenGroup = 3;
                     selectedSlot = 0;
                  } else if(stageMedals[1][0] > 0) {
                     selectedGroup = 2;
                     lastOpenGroup = 2;
                     selectedSlot = 0;
                  }

                  // find the first unfinished stage of the current row
                  for(int i = 0; i < stageMedals[selectedGroup].length; i++) {
                     if(stageMedals[selectedGroup][i] == 0) {
                        selectedSlot = i;
                        break;
                     }

                     // When every slot of the row is filled and this is the newest open row, the
                     // next row opens and its first slot is chosen.
                     if(i == levelMaps[mode][selectedGroup].length - 1) {
                        if(selectedGroup == lastOpenGroup) {
                           selectedGroup++;
                           lastOpenGroup++;
                           selectedSlot = 0;
                        }
                        break;
                     }
                  }
                  CodeBreakGame.continuingSave = false;

                  // Moving past the last row ends the route; the row is stepped back and the
                  // ending screen 50 is requested.
                  if(selectedGroup > levelMaps[mode].length - 1) {
                     selectedGroup--;
                     lastOpenGroup--;
                     GameLoop.requestScreen(50);
                     break;
                  }
                  currentLevel = levelMaps[mode][selectedGroup][selectedSlot];

                  GameLoop.requestScreen(18);
                  break;
               case 1:
                  // Mode 1 plays the slot chosen before this screen.
                  currentLevel = levelMaps[1][0][selectedSlot];
                  GameLoop.requestScreen(20);
                  break;
               case 2:
                  if(!CodeBreakGame.continuingSave) {
                     if(selectedSlot > 0 && selectedSlot <= 4) {
                        // The route runs 0, 1, then 2 plus randomRange(3), then 5 and 6; column 7
                        // ends it. Continuing a save keeps the saved slot.
                        if(selectedSlot == 1)
                           selectedSlot = 2 + GameScreen.randomRange(3);
                        else
                           selectedSlot = 5;
                     } else {
                        selectedSlot++;
                     }
                  }

                  CodeBreakGame.continuingSave = false;

                  // Mode 2 has a single route row, so selectedGroup must be 0 here. Once the column
                  // passes 6 the run is over and the ending screen is shown.
                  if(selectedSlot > levelMaps[mode][0].length - 1) {
                     GameLoop.requestScreen(50);
                     break;
                  }
                  currentLevel = levelMaps[mode][selectedGroup][selectedSlot];

                  GameLoop.requestScreen(20);
                  break;
            }

            // Progress is saved without flushing scores.
            updateRecords(true, false);
            SettingsStore.saveSettings(0);
            SettingsStore.saveSettings(1);
            break;
         // Screen 50 shows the ending pages.
         case 50:
            textPage = 0;
            statusIconX = 176;
            // The all-gold achievement picks the alternate ending text.
            useGoldEnding = CodeBreakGame.earnedAchievements[9];
            layoutWithTokens(GameLoop.gameTexts[useGoldEnding ? goldEndingTextIds[textPage] : endingTextIds[textPage]]);
            GameLoop.transitionOut = true;
            break;
         // Screen 14 is the timeout: it counts as a wrong answer and plays sound 8.
         case 14:
            pauseAllowed = true;
            layoutWithIndent(GameLoop.gameTexts[6], sharedTimerFlags[currentLevel] == 1 && timerShownFlags[currentLevel][0] == 1);
            spriteAlpha[currentPlayer] = 0;
            answeredRight = false;
            wrongStreaks[currentPlayer]++;
            wrongCounts[currentPlayer]++;
            if(wrongStreaks[currentPlayer] > longestWrongStreaks[currentPlayer])
               longestWrongStreaks[currentPlayer] = wrongStreaks[currentPlayer];

            // Timing out with a wager placed scores it as a loss and clears it so it is not
            // charged again.
            if(wagerPlaced) {
               scoreAnimating[currentPlayer] = true;
               pendingPoints[currentPlayer] = -wagerAmount;
               scoreAnimTicks[currentPlayer] = 0;
               wagerAmount = 0;
            }
            MusicPlayer.requestTrack((byte) 8, 0);
            break;
         case 51:
            statsPage = 0;
            break;
         // Screen 5 reveals the right answer after a timeout by moving selectedAnswer to the slot
         // holding answer 0.
         case 5:
            pauseAllowed = true;
            layoutWithIndent(GameLoop.gameTexts[21], sharedTimerFlags[currentLevel] == 1 && timerShownFlags[currentLevel][0] == 1);
            for(int i = 0; i < 4; i++)
               if(answerOrder[i] == 0)
                  selectedAnswer = (byte) i;
            spriteAlpha[currentPlayer] = 0;
            break;
         // Screen 22 starts a game: it builds the question sequence and resets the per-game state
         // of the level.
         case 22:
            buildSequence();
            GameLoop.transitionOut = true;

            showPreviousPlayer = false;
            selectedAnswer = -1;
            bestAnswerer = -1;

            // Mode 2 gives levels 11 and 12 one play per player.
            roundPlayLimit = gamesPerLevel[currentLevel];
            if(mode == 2 && (currentLevel == 12 || currentLevel == 11))
               roundPlayLimit = playerCount;

            layoutWithIndent("", false);
            previousPlayer = 0;
            currentPlayer = 0;
            bestAnswerPoints = 0;
            // 60000 ms lets any real answer time beat the starting record.
            bestAnswerTime = 60000L;
            // The slots start at 410, to the right of the screen.
            for(int i = 0; i < 4; i++)
               answerOffsets[i] = 410;

            switch (currentLevel) {
               case 0:
               case 1:
                  for(int i = 0; i < playerCount; i++) {
                     timeBanks[i] = levelDurations[currentLevel];
                     timeBankTotals[i] = timeBanks[i];
                  }
                  break;
               case 2:
                  wagerPlaced = false;
                  wagerAmount = 0;
                  break;
               case 4:
               case 10: {
                  // Every tile starts empty; each card then goes to a random empty tile found by
                  // retrying.
                  for(int i = 0; i < cardTotal; i++)
                     tileCards[i] = -1;
                  // deal the cards in random order
                  for(int i = 0; i < cardTotal; i++) {
                     int pick;
                     do {
                        pick = GameScreen.randomRange(cardTotal);
                     } while(tileCards[pick] != -1);
                     tileCards[pick] = (byte) i;
                     cardOnBoard[i] = true;
                  }
                  cursor = 0;
                  for(int i = 0; i < playerCount; i++) {
                     timeBanks[i] = levelDurations[currentLevel];
                     timeBankTotals[i] = timeBanks[i];
                  }
                  timeRanOut = false;
                  lastCard = -1;
                  playersLeft = playerCount;
                  playersAtStart = playerCount;
                  for(int i = 0; i < 4; i++)
                     playCounts[i] = 0;

                  break;
               }
               // Levels 5 and 11 reset the bomb and start every bank.
               case 5:
               case 11:
                  ringSpeed = 0;
                  ringSize = 0;
                  bombTicks = 0;
                  targetRound = 0;
                  fuseState = 0;
                  for(int i = 0; i < playerCount; i++) {
                     timeBanks[i] = levelDurations[currentLevel];
                     timeBankTotals[i] = timeBanks[i];
                  }
                  // The fuse image is read from the group loaded on screen 20: 26 for level 5 and
                  // 27 for level 11.
                  if(currentLevel == 5) {
                     fuseImageWidth = ((Image) Renderer.images[26][0]).getWidth();
                     fuseImageHeight = ((Image) Renderer.images[26][0]).getHeight();
                  } else {
                     fuseImageWidth = ((Image) Renderer.images[27][0]).getWidth();
                     fuseImageHeight = ((Image) Renderer.images[27][0]).getHeight();
                     turnElapsedTime = 0L;
                  }
                  break;
            }
            for(int i = 0; i < playerCount; i++) {
               // The large figure's base sprite is 74 plus seven per avatar, the same formula
               // drawUnit uses.
               spriteIds[i] = 74 + avatars[i] * 7;
               prevSpriteIds[i] = spriteIds[i];
               fadeAlpha[i] = 255;
            }
            MusicPlayer.stop();
            break;
         case 23:
            layoutWithIndent("", false);
            break;
         // Screens 33 and 34 show the intro pages of modes 0 and 2.
         case 33:
         case 34:
            if(GameLoop.screenId == 33)
               layoutWithTokens(GameLoop.gameTexts[singleIntroTextIds[0]]);
            else
               layoutWithTokens(GameLoop.gameTexts[partyIntroTextIds[0]]);

            pauseAllowed = true;
            GameLoop.transitionOut = true;

            textPage = 0;
            statusIconX = 176;
            statusIconY = 375;
            statusIconScale = 256;
            textRevealTicks = 0;
            break;
         // Screen 35 deals a card from the hard deck after a right answer and from the easy deck
         // after a wrong one.
         case 35: {
            dealCard(answeredRight);
            break;
         }
         // Screen 31 shows results: it finds the game's best player, the mode 0 medal or the mode
         // 2 podium.
         case 31: {
            int topScore = 0;
            statsPage = 0;
            statsRevealTicks = 0;
            statsPanelStep = 0;
            statsPanelHeight = 0;
            statsPanelWidth = 0;
            pauseAllowed = true;

            stageOffset = selectedSlot;
            if(mode != 2)
               stageOffset <<= 1;

            // bestIndex is the first player with the highest score above 0, or 0 when nobody
            // scored.
            bestIndex = 0;
            for(int i = 0; i < playerCount; i++)
               if(scores[i] > topScore) {
                  topScore = scores[i];
                  bestIndex = i;
               }

            resultY = 364;
            animStep = 0;
            resultPhase = 0;
            slideInOffset = 352;

            // Each threshold reached raises the rank, so the last one passed wins.
            if(mode == 0) {
               medalRank = -1;
               if(scores[currentPlayer] >= medalThresholds[currentLevel][0])
                  medalRank = 0;
               if(scores[currentPlayer] >= medalThresholds[currentLevel][1])
                  medalRank = 1;
               if(scores[currentPlayer] >= medalThresholds[currentLevel][2])
                  medalRank = 2;
            } else if(mode == 2) {
               // rank the top three scores
               for(int i = 0; i < podiumPlaces.length; i++)
                  podiumPlaces[i] = -1;
               // Three passes rank the highest unranked total. Example: totals 500, 300, 500 give
               // players 0 and 2 place 2 and player 1 place 1, and the third pass finds nobody
               // left.
               for(int k = 0; k < 3; k++) {
                  int highestUnranked = -1;
                  for(int i = 0; i < playerCount; i++)
                     if(totalScores[i] > highestUnranked && podiumPlaces[i] == -1)
                        highestUnranked = totalScores[i];
                  for(int i = 0; i < playerCount; i++)
                     if(totalScores[i] == highestUnranked)
                        podiumPlaces[i] = 2 - k;
               }
            }

            break;
         }
         // Screen 17 spins the wheel: the pointer starts at segment 0 and moves to the first
         // unused segment.
         case 17:
            pauseAllowed = true;
            GameLoop.transitionOut = true;
            wheelSpinning = true;

            questionGroups[0] = 0;
            pausedTime = 0L;

            // The spin passes to the next player each time the wheel is entered.
            wheelTurn = (byte) ((wheelTurn + 1) % playerCount);
            // skip segments that were already used
            while(segmentUsed[questionGroups[0]] == 1)
               questionGroups[0] = (questionGroups[0] + 1) % wheelRimPoints.length;
            break;
      }
      // stateStartTime is stamped last, so setup time is not counted against the turn.
      updateMusic();
      stateStartTime = System.currentTimeMillis();
   }

    /**
     * Lays one string out in the question panel at width 308, narrowed by three timer radii when
     * the timer circle is shown, and centres the block in the panel.
     */
    private static void layoutWithIndent(String text, boolean withTimer) {
        textBlockIds[0] = 0;
        textBlockStrings[0] = text;
        textBlockWidth = 308;
        letterSpacing = 2;
        if (withTimer) {
            textBlockWidth = 308 - circleRadius * 3;
        }
        lineCount = Renderer.layoutLines(textBlockIds, textBlockStrings, null, textBlockWidth, 0, letterSpacing);
        // The height spans from the first line to the last, so a single line has height 0 and sits
        // at the panel centre.
        textBlockHeight = (lineCount - 1) * lineSpacing;
        // Subtraction binds before the shift, so this is 176 minus half the width lost; textBlockWidth 248
        // gives 176 - 30 = 146.
        textBlockX = 176 - (308 - textBlockWidth >> 1);
        // Equal space either side of the text block within panelHeight.
        textBlockY = panelY + (panelHeight - textBlockHeight >> 1);
    }
    
    // Replaces "(nik)" with the first name and "(top)" with the current color pair's texts.
    private static void layoutWithTokens(String storyText) {
        // Builds the text character by character; a '(' followed by "ni" or "to" is taken as a
        // five-character token, anything else is copied. Example: "Hi (nik)!" with names[0] "Ann"
        // gives "Hi Ann!".
        textBlockIds[0] = 0;
        String expandedText = "";
        for (int i = 0; i < storyText.length(); i++) {
            if (storyText.charAt(i) == '(') {
                if (storyText.charAt(i + 1) == "(nik)".charAt(1) && storyText.charAt(i + 2) == "(nik)".charAt(2)) {
                    i += "(nik)".length() - 1;
                    expandedText += names[0];
                } else if (storyText.charAt(i + 1) == "(top)".charAt(1) && storyText.charAt(i + 2) == "(top)".charAt(2)) {
                    i += "(top)".length() - 1;
                    // The "(top)" token becomes the level's two title texts joined by a space.
                    expandedText += GameLoop.gameTexts[titleTextIds[currentLevel][0]] + " " + GameLoop.gameTexts[titleTextIds[currentLevel][1]];
                } else {
                    expandedText += storyText.substring(i, i + 1);
                }
            } else {
                expandedText += storyText.substring(i, i + 1);
            }
        }
        
        textBlockStrings[0] = expandedText;
        // Story text is 264 wide and centred at 176, 16 pixels per line.
        textBlockWidth = 264;
        letterSpacing = 2;
        lineCount = Renderer.layoutLines(textBlockIds, textBlockStrings, null, textBlockWidth, 0, letterSpacing);
        textBlockHeight = lineCount << 4;
        textBlockX = 176;
        textBlockY = panelY + (panelHeight - textBlockHeight >> 1);
    }
    
    // Same token replacement, with "(nik)" taken from the given name slot.
    private static void layoutWithSlot(String captionText, int nameSlot) {
        // Same token expansion as layoutWithTokens, with "(nik)" taken from names[nameSlot]; the
        // block is laid out like layoutWithIndent with the timer shown.
        textBlockIds[0] = 0;
        String filledText = "";
        for (int j = 0; j < captionText.length(); j++) {
            if (captionText.charAt(j) == '(') {
                if (captionText.charAt(j + 1) == "(nik)".charAt(1) && captionText.charAt(j + 2) == "(nik)".charAt(2)) {
                    j += "(nik)".length() - 1;
                    filledText += names[nameSlot];
                } else if (captionText.charAt(j + 1) == "(top)".charAt(1) && captionText.charAt(j + 2) == "(top)".charAt(2)) {
                    j += "(top)".length() - 1;
                    filledText += GameLoop.gameTexts[titleTextIds[currentLevel][0]] + " " + GameLoop.gameTexts[titleTextIds[currentLevel][1]];
                } else {
                    filledText += captionText.substring(j, j + 1);
                }
            } else {
                filledText += captionText.substring(j, j + 1);
            }
        }
        
        textBlockStrings[0] = filledText;
        textBlockWidth = 308 - circleRadius * 3;
        letterSpacing = 2;
        lineCount = Renderer.layoutLines(textBlockIds, textBlockStrings, null, textBlockWidth, 0, letterSpacing);
        textBlockHeight = (lineCount - 1) * lineSpacing;
        textBlockX = 176 - (308 - textBlockWidth >> 1);
        textBlockY = panelY + (panelHeight - textBlockHeight >> 1);
    }

    /**
 * Per-frame logic for a turn-based quiz board. All state is static and advanced one frame at a
 * time by update(); GameLoop.screenId picks the branch, and currentLevel indexes the per-game tables
 * below.
 */
    static void update() {
        // Pause changes are applied here rather than in requestPausePopup. The menu is rebuilt on the
        // frame after the request.
        if (pausePopupRequested) {
            pausePopupRequested = false;
            // The assignment both applies the request and chooses the branch.
            if ((pausePopup = requestedPausePopup) == 1) {
                // Build the pause menu; the vibration entry is only offered when supported.
                CodeBreakGame.activeRows = new byte[pauseMenuRows.length][];
                int menuRows = 0;
                CodeBreakGame.activeRows[0] = pauseMenuRows[0];
                menuRows++;
                CodeBreakGame.activeRows[1] = pauseMenuRows[1];
                menuRows++;
                if (GameScreen.vibrationSupported) {
                    CodeBreakGame.activeRows[2] = pauseMenuRows[2];
                    menuRows++;
                }
                CodeBreakGame.activeRows[menuRows] = pauseMenuRows[3];
                menuRows++;
                // The quit entry is written at selectedAnswer, so it follows straight after the volume
                // row when vibration is missing.
                Carousel.setupList(CodeBreakGame.activeRows, (short) 176, (short) 276, 0, menuRows, 3, 1, 1, 0, 0, CodeBreakGame.menuRowHeight);
                Carousel.confirmCycles = true;
                // The volume row starts on the current volume.
                Carousel.selections[1] = (byte) MusicPlayer.volumeIndex;
                if (GameScreen.vibrationSupported) {
                    // The vibration row starts on 0 when vibration is on and 1 when it is off.
                    Carousel.setSelection(2, GameScreen.vibrateOn ? 0 : 1);
                }
            } else if (pausePopup == 2) {
                // Popup 2 shows the two confirm rows.
                Carousel.setupList(confirmRows, (short) 176, (short) 276, 0, confirmRows.length, 3, 1, 1, 0, 0, CodeBreakGame.menuRowHeight);
                Carousel.confirmCycles = false;
            } else if (pausePopup == 0) {
                // Adds the length of this pause to pausedTime so the timers that subtract it stand
                // still. -1 (or 0 before any) marks that no pause start was recorded.
                if (pauseStartTime > 0L) {
                    pausedTime += System.currentTimeMillis() - pauseStartTime;
                }
                pauseStartTime = -1L;
            }
        }
        // While a popup is open only the Carousel runs; the screen logic, timers and score
        // animation below wait.
        if (pausePopup != 0) {
            Carousel.update();
            if (Carousel.confirmed) {
                switch (pausePopup) {
                    case 1:
                        // Resume. Pausing replaced the shared Carousel contents, so state 26 must
                        // reopen its level menu, and state 18 restarts sound 1 instead of the game
                        // music.
                        if (Carousel.selectedIndex == 0) {
                            requestPausePopup(0);
                            if (GameLoop.screenId == 26) {
                                Carousel.setupList(targetMenuRows, (short) 176, (short) 104, 0, targetMenuRows.length, 3, 1, 1, 0, 0, CodeBreakGame.menuRowHeight);
                                return;
                            }
                            if (GameLoop.screenId == 18) {
                                MusicPlayer.stop();
                                MusicPlayer.requestTrack((byte) 1, 0);
                                return;
                            }
                            MusicPlayer.stop();
                            if (MusicPlayer.musicEnabled) {
                                updateMusic();
                                return;
                            }
                            break;
                        }
                        // The row after the volume and optional vibration rows opens popup 2.
                        if (Carousel.selectedIndex == 2 + (GameScreen.vibrationSupported ? 1 : 0)) {
                            requestPausePopup(2);
                            return;
                        }
                        // Other rows clear the confirm so the menu stays open.
                        Carousel.confirmed = false;
                        return;
                    case 2:
                        // In popup 2, index 0 returns to the pause menu and index 1 leaves for
                        // screen 65.
                        switch (Carousel.selectedIndex) {
                            case 0:
                                requestPausePopup(1);
                                return;
                            case 1:
                                GameLoop.requestScreen(65);
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            }
            if (Carousel.valueChanged) {
                if (Carousel.selectedIndex == 1) {
                    // Volume 0 turns the music off; any other value turns it on at that volume.
                    MusicPlayer.musicEnabled = Carousel.selections[Carousel.selectedIndex] != 0;
                    MusicPlayer.volumeIndex = Carousel.selections[Carousel.selectedIndex];
                    MusicPlayer.stop();
                    if (MusicPlayer.musicEnabled) {
                        updateMusic();
                    }
                }
                if (GameScreen.vibrationSupported && Carousel.selectedIndex == 2) {
                    // The toggle vibrates briefly when switched on, and the new setting is saved.
                    if (GameScreen.vibrateOn = !GameScreen.vibrateOn) {
                        GameScreen.vibrateFor(150);
                    }
                    SettingsStore.saveSettings(2);
                }
            }
            return;
        }
        switch (GameLoop.screenId) {
            case 1:
                // Screen 1 accepts a confirm only after slot 3 has slid out; the time used so far
                // is charged to the bank.
                if ((GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) && answerOffsets[3] <= -352) {
                    GameLoop.requestScreen(2);
                    timeBanks[currentPlayer] -= turnElapsedTime;
                    turnElapsedTime = 0L;
                }
                // The caption is rebuilt while the slots are out: text 0 and the question number,
                // or in mode 2 the player's name, text 7 and the number.
                if (answerOffsets[3] <= -352) {
                    layoutWithIndent(mode == 2 ? new StringBuffer().append(names[currentPlayer]).append(GameLoop.gameTexts[7]).append(questionIndex + 1).toString()
                            : new StringBuffer().append(GameLoop.gameTexts[0]).append(questionIndex + 1).toString(),
                            sharedTimerFlags[currentLevel] == 1 && timerShownFlags[currentLevel][0] == 1);
                }
                break;
            case 2:
                // Screen 2 moves on when slot 3 has slid in to 0.
                if (answerOffsets[3] == 0) {
                    GameLoop.requestScreen(11);
                }
                break;
            case 5:
            case 13:
                {
                    // A tenth of the bonus time moves into the bank each frame, the rest at once
                    // when under 10 ms. Example: 5000 ms moves 500, then 450, then 405.
                    if (GameLoop.screenId == 13 && answeredRight && (scoringTypes[currentLevel] == 1 || scoringTypes[currentLevel] == 5)) {
                        if (bonusTimeLeft < 10L) {
                            timeBanks[currentPlayer] += bonusTimeLeft;
                            bonusTimeLeft = 0L;
                        } else {
                            timeBanks[currentPlayer] += bonusTimeLeft / 10L;
                            bonusTimeLeft -= bonusTimeLeft / 10L;
                        }
                    }
                    // The result stays up for 4000 ms unless a confirm key is pressed.
                    if (System.currentTimeMillis() - stateStartTime + pausedTime <= 4000L && !GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true)
                            && !GameScreen.consumeKey((byte) 14, true)) {
                        break;
                    }
                    // continueRound says whether another question follows; roundAdvanced whether
                    // questionIndex moves on.
                    int continueRound = 1;
                    int roundAdvanced = 0;
                    previousPlayer = currentPlayer;
                    // On level 11 the turn passes only after a right answer, and the next player
                    // inherits the previous player's bank; every answer advances the question.
                    if (currentLevel == 11) {
                        if (answeredRight) {
                            currentPlayer = (currentPlayer + 1) % playerCount;
                            timeBanks[currentPlayer] = timeBanks[(currentPlayer + playerCount - 1) % playerCount];
                        }
                        roundAdvanced = 1;
                    } else if (currentLevel == 15) {
                        int activeCount = 0;
                        for (int player = 0; player < playerCount; player++) {
                            if (!done[player]) {
                                activeCount++;
                            }
                        }
                        if (activeCount > 1) {
                            if ((currentPlayer = (currentPlayer + 1) % playerCount) == 0) {
                                roundAdvanced = 1;
                            }
                            while (currentPlayer < playerCount && done[currentPlayer]) {
                                currentPlayer = (currentPlayer + 1) % playerCount;
                            }
                        } else {
                            continueRound = 0;
                            roundAdvanced = 1;
                            for (int player = 0; player < playerCount; player++) {
                                if (!bonusTaken[player]) {
                                    timeBanks[player] = bonusTimes[player];
                                    totalScores[player] = 0;
                                }
                            }
                        }
                        turnElapsedTime = 0L;
                    } else if (currentLevel == 10) {
                        cardPlayer = currentPlayer;
                        if (playersLeft > 0) {
                            currentPlayer = (currentPlayer + 1) % playerCount;
                            while (currentPlayer < playerCount && done[currentPlayer]) {
                                currentPlayer = (currentPlayer + 1) % playerCount;
                            }
                            if (currentPlayer <= cardPlayer) {
                                roundAdvanced = 1;
                            }
                        }
                    } else {
                        // Other levels rotate to the next player not out; wrapping to player 0
                        // advances the question.
                        cardPlayer = currentPlayer;
                        if ((currentPlayer = (currentPlayer + 1) % playerCount) == 0) {
                            roundAdvanced = 1;
                        }
                        while (currentPlayer < playerCount && done[currentPlayer]) {
                            currentPlayer = (currentPlayer + 1) % playerCount;
                        }
                    }
                    if (roundAdvanced != 0) {
                        questionIndex++;
                    }
                    // Reaching the level's question count ends the game.
                    if (questionIndex >= questionCounts[currentLevel]) {
                        continueRound = 0;
                    }
                    if (continueRound != 0) {
                        nextScreen = 1;
                        showPreviousPlayer = false;
                    } else {
                        // The end of a game goes to screen 23 and shows the player who just
                        // answered.
                        nextScreen = 23;
                        showPreviousPlayer = true;
                    }
                    // One in four chance of a remark after a timed turn.
                    int remarkShown = 0;
                    // A remark is only possible after an answered turn (state 13). Each side holds
                    // at most four. Since the counter is below 4, one of the four slots is still
                    // free and the retry loop ends.
                    if (GameScreen.randomRange(4) == 0 && GameLoop.screenId == 13) {
                        // A remark slot is picked at random among the four not yet used on that
                        // side.
                        if (answeredRight) {
                            if (rightRemarkCount < 4) {
                                rightRemarkCount++;
                                remarkIndex = GameScreen.randomRange(4);
                                while (remarkUsed[0][remarkIndex]) {
                                    remarkIndex = GameScreen.randomRange(4);
                                }
                                remarkUsed[0][remarkIndex] = true;
                                remarkShown = 1;
                                showPreviousPlayer = true;
                            }
                        } else if (wrongRemarkCount < 4) {
                            wrongRemarkCount++;
                            remarkIndex = GameScreen.randomRange(4);
                            while (remarkUsed[1][remarkIndex]) {
                                remarkIndex = GameScreen.randomRange(4);
                            }
                            remarkUsed[1][remarkIndex] = true;
                            remarkShown = 1;
                            showPreviousPlayer = true;
                        }
                    }
                    // The remark screen 29 goes to nextScreen afterwards.
                    if (remarkShown != 0) {
                        GameLoop.requestScreen(29);
                    } else {
                        GameLoop.requestScreen(nextScreen);
                    }
                    // From here level checks call requestScreen again for the screens their game
                    // needs after a turn.
                    if (currentLevel == 6 && answeredRight) {
                        GameLoop.requestScreen(24);
                        showPreviousPlayer = false;
                    }
                    // Level 4 ends after a timeout reveal once the bank is gone; otherwise it
                    // deals a card.
                    if (currentLevel == 4) {
                        if (GameLoop.screenId == 5 && timeRanOut) {
                            GameLoop.requestScreen(23);
                        } else {
                            GameLoop.requestScreen(35);
                        }
                    } else if (currentLevel == 10) {
                        // Level 10 deals cards while players remain and ends when none are left.
                        if (playersLeft > 0) {
                            GameLoop.requestScreen(35);
                        } else {
                            GameLoop.requestScreen(23);
                        }
                    }
                    // Levels 12 and 14 run their pick or transfer screen after each full round
                    // that had a right answer.
                    if (currentLevel == 12 && currentPlayer == 0 && bestAnswerer != -1) {
                        GameLoop.requestScreen(24);
                        showPreviousPlayer = false;
                    }
                    if (currentLevel == 14 && currentPlayer == 0 && bestAnswerer != -1) {
                        GameLoop.requestScreen(27);
                        showPreviousPlayer = false;
                    }
                    // Level 2 offers a wager once the score, counting pending points, reaches 200
                    // and the game continues.
                    if (currentLevel == 2 && scores[currentPlayer] + pendingPoints[currentPlayer] >= 200 && continueRound != 0) {
                        GameLoop.requestScreen(25);
                        showPreviousPlayer = false;
                    }
                    // Level 15 gives each player the bonus screen once, on the player's first
                    // turn.
                    if (currentLevel == 15 && continueRound != 0 && !bonusTaken[currentPlayer]) {
                        GameLoop.requestScreen(28);
                        bonusTaken[currentPlayer] = true;
                        showPreviousPlayer = false;
                    }
                    // Reaching the target level opens the level menu again, resets the level and
                    // queues targetBonusPoints[targetCount]. A target of 3 gives 500.
                    if (currentLevel == 5 && rightCounts[currentPlayer] == targetCount) {
                        GameLoop.requestScreen(26);
                        rightCounts[currentPlayer] = 0;
                        pendingPoints[currentPlayer] = targetBonusPoints[targetCount];
                        scoreAnimating[currentPlayer] = true;
                        scoreAnimTicks[currentPlayer] = 0;
                    }
                    // Mode 2 games end when no player is left.
                    if (mode == 2 && playersAlive <= 0) {
                        GameLoop.requestScreen(23);
                        showPreviousPlayer = true;
                    }
                    wagerPlaced = false;
                    wagerAmount = 0;
                    break;
                }
            case 11:
                if (!answerLocked) {
                    // Keys 10 to 13 pick slots 0 to 3 directly when enabled.
                    if (GameScreen.consumeKey((byte) 10, true) && answerEnabled[0]) {
                        selectedAnswer = 0;
                        answerLocked = true;
                    } else if (GameScreen.consumeKey((byte) 11, true) && answerEnabled[1]) {
                        selectedAnswer = 1;
                        answerLocked = true;
                    } else if (GameScreen.consumeKey((byte) 12, true) && answerEnabled[2]) {
                        selectedAnswer = 2;
                        answerLocked = true;
                    } else if (GameScreen.consumeKey((byte) 13, true) && answerEnabled[3]) {
                        selectedAnswer = 3;
                        answerLocked = true;
                    } else if (GameScreen.consumeKey((byte) 0, true)) {
                        // Left and right cycle the cursor over the four slots; adding 3 and
                        // masking with 3 steps back, so 0 goes to 3.
                        selectedAnswer = (byte) (selectedAnswer + 3 & 3);
                    } else if (GameScreen.consumeKey((byte) 1, true)) {
                        selectedAnswer = (byte) (selectedAnswer + 1 & 3);
                    } else if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true) || !answerEnabled[selectedAnswer]) {
                        if (GameScreen.consumeKey((byte) 9, true)) {
                            // On level 1, key 9 cashes in the current streak.
                            if (currentLevel == 1 && rightStreaks[currentPlayer] > 0) {
                                scoreAnimating[currentPlayer] = true;
                                // Cashes in the streak. The streak indexes pointValues, capped at
                                // the last entry: a streak of 3 gives 500, 9 gives 2500.
                                pendingPoints[currentPlayer] = pointValues[currentLevel][Math.min(rightStreaks[currentPlayer], pointValues[currentLevel].length - 1)];
                                scoreAnimTicks[currentPlayer] = 0;
                                rightStreaks[currentPlayer] = 0;
                            } else if (currentLevel == 5) {
                                // On level 5, key 9 ends the game once the target was reached.
                                if (rightCounts[currentPlayer] >= targetCount) {
                                    answerOffsets[3] = -352;
                                    GameLoop.requestScreen(23);
                                }
                            } else if ((currentLevel == 7 || currentLevel == 13) && enteredCount > 0 && enteredCount < enteredOrder.length) {
                                enteredCount--;
                                slotEntered[enteredSlots[enteredCount]] = false;
                            }
                        }
                    } else {
                        answerLocked = true;
                    }
                }
                // On levels 7 and 13 a lock only enters the slot; the lock stays set once the
                // fourth slot is entered.
                if ((currentLevel == 7 || currentLevel == 13) && answerLocked) {
                    answerLocked = false;
                    if (!slotEntered[selectedAnswer]) {
                        slotEntered[selectedAnswer] = true;
                        enteredOrder[enteredCount] = answerOrder[selectedAnswer];
                        enteredSlots[enteredCount] = selectedAnswer;
                        if (++enteredCount >= enteredOrder.length) {
                            answerLocked = true;
                        }
                    }
                }
                // A locked answer moves to screen 12 and the turn clock stops.
                if (answerLocked) {
                    answerLockedTicks++;
                    if (System.currentTimeMillis() - stateStartTime + pausedTime > 0L) {
                        GameLoop.requestScreen(12);
                    }
                    break;
                }
                // Elapsed time leaves out pauses.
                turnElapsedTime = System.currentTimeMillis() - stateStartTime - pausedTime;
                switch (currentLevel) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 11:
                        // Running out of bank on levels 0, 1, 4, 5 and 11 ends the whole game.
                        if (turnElapsedTime >= timeBanks[currentPlayer]) {
                            turnElapsedTime = timeBanks[currentPlayer];
                            // Running out of bank time for these types ends the game by pushing
                            // questionIndex to its limit.
                            questionIndex = questionCounts[currentLevel];
                            if (currentLevel == 4) {
                                timeRanOut = true;
                            }
                            GameLoop.requestScreen(14);
                        }
                        timeRunningOut = timeBanks[currentPlayer] - turnElapsedTime < timeBanks[currentPlayer] >> 2;
                        break;
                    // On level 10 running out puts only the current player out.
                    case 10:
                        if (turnElapsedTime >= timeBanks[currentPlayer]) {
                            GameLoop.requestScreen(14);
                            done[currentPlayer] = true;
                            playersLeft--;
                        }
                        timeRunningOut = timeBanks[currentPlayer] - turnElapsedTime < timeBanks[currentPlayer] >> 2;
                        break;
                    // On level 15 running out puts the player out with the bank used up.
                    case 15:
                        if (turnElapsedTime >= timeBanks[currentPlayer]) {
                            turnElapsedTime = timeBanks[currentPlayer];
                            done[currentPlayer] = true;
                            GameLoop.requestScreen(14);
                        }
                        timeRunningOut = timeBanks[currentPlayer] - turnElapsedTime < timeBanks[currentPlayer] >> 2;
                        break;
                    // Other levels time each turn against the level duration.
                    default:
                        if (turnElapsedTime >= levelDurations[currentLevel]) {
                            turnElapsedTime = levelDurations[currentLevel];
                            GameLoop.requestScreen(14);
                        }
                        timeRunningOut = levelDurations[currentLevel] - turnElapsedTime < levelDurations[currentLevel] >> 2;
                        break;
                }
                // The warning sound plays on every fortieth repaint while time runs short.
                if (GameLoop.repaintCount % 40 == 0 && timeRunningOut) {
                    MusicPlayer.requestTrack((byte) 9, 0);
                }
                questionPoints = 0;
                if (scoringTypes[currentLevel] == 0) {
                    questionPoints = pointValues[currentLevel][0];
                } else if (scoringTypes[currentLevel] == 3) {
                    questionPoints = pointValues[currentLevel][Math.min(rightStreaks[currentPlayer], pointValues[currentLevel].length - 1)];
                } else if ((scoringTypes[currentLevel] == 2 || scoringTypes[currentLevel] == 5)
                        && (questionPoints = (questionPoints = (int) (pointValues[currentLevel][0] - pointValues[currentLevel][0] * turnElapsedTime / levelDurations[currentLevel])) / 10 * 10) < 0) {
                    questionPoints = 0;
                }
                // An active wager replaces the computed points.
                if (currentLevel == 2 && wagerPlaced) {
                    questionPoints = wagerAmount;
                }
                break;
            case 12:
                // Screen 12 waits 1800 ms before judging.
                if (System.currentTimeMillis() - stateStartTime + pausedTime > 1800L) {
                    GameLoop.requestScreen(13);
                }
                break;
            case 14:
                // Screen 14 waits 1000 ms before revealing the answer.
                if (System.currentTimeMillis() - stateStartTime + pausedTime > 1000L) {
                    GameLoop.requestScreen(5);
                }
                break;
            case 17:
                if (!GameLoop.transitionOut) {
                    if (wheelSpinning) {
                        // The wheel steps every 100 ms on level 2 and every 1500 ms otherwise,
                        // skipping used segments.
                        int spinDelay = currentLevel == 2 ? 100 : 1500;
                        if (System.currentTimeMillis() - stateStartTime > spinDelay) {
                            questionGroups[0] = (questionGroups[0] + 1) % wheelRimPoints.length;
                            while (segmentUsed[questionGroups[0]] == 1) {
                                questionGroups[0] = (questionGroups[0] + 1) % wheelRimPoints.length;
                            }
                            stateStartTime = System.currentTimeMillis();
                        }
                        if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                            break;
                        }
                        stateStartTime = System.currentTimeMillis();
                        // The chosen segment is marked used so later spins skip it.
                        segmentUsed[questionGroups[0]] = 1;
                        wheelSpinning = false;
                        break;
                    }
                    // After stopping, the wheel blinks for 2000 ms before the transition starts.
                    if (System.currentTimeMillis() - stateStartTime > 2000L) {
                        GameLoop.transitionIn = true;
                    }
                    // The question sequence is built from the chosen group once the transition has
                    // finished.
                    if (GameLoop.transitionDone) {
                        buildSequence();
                        GameLoop.requestScreen(22);
                    }
                }
                break;
            case 18:
                if (showingHints) {
                    if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                        // The hint is revealed two characters per tick, so half its length in
                        // ticks completes it; a second press turns the page.
                        if (textRevealTicks < GameLoop.gameTexts[hintTextIds[hintIndex]].length() >> 1) {
                            textRevealTicks = GameLoop.gameTexts[hintTextIds[hintIndex]].length() >> 1;
                        } else {
                            hintIndex++;
                            textRevealTicks = 0;
                            if (hintIndex == hintTextIds.length) {
                                showingHints = false;
                                titleRevealTicks = 0;
                            } else {
                                layoutWithTokens(GameLoop.gameTexts[hintTextIds[hintIndex]]);
                            }
                        }
                    }
                } else {
                    // Outside the hints, a confirm key starts the highlighted level.
                    if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                        GameLoop.requestScreen(20);
                    }
                    // Left and right move only in rows with more than one slot, wrapping at both
                    // ends.
                    int length = levelMaps[mode][selectedGroup].length;
                    if (levelMaps[mode][selectedGroup].length > 1) {
                        if (!GameScreen.consumeKey((byte) 0, true) && !GameScreen.consumeKey((byte) 11, true)) {
                            if (GameScreen.consumeKey((byte) 1, true) || GameScreen.consumeKey((byte) 17, true)) {
                                titleRevealTicks = 0;
                                selectedSlot = (selectedSlot + 1) % length;
                            }
                        } else {
                            titleRevealTicks = 0;
                            selectedSlot = (selectedSlot + length - 1) % length;
                        }
                    }
                    // Up and down wrap over rows 0..lastOpenGroup. Row 0 starts at column 1,
                    // the others at column 0.
                    if (lastOpenGroup > 0) {
                        if (!GameScreen.consumeKey((byte) 2, true) && !GameScreen.consumeKey((byte) 13, true)) {
                            if (GameScreen.consumeKey((byte) 3, true) || GameScreen.consumeKey((byte) 15, true)) {
                                titleRevealTicks = 0;
                                if (++selectedGroup > lastOpenGroup) {
                                    selectedGroup = 0;
                                }
                                selectedSlot = 0;
                                if (selectedGroup == 0) {
                                    selectedSlot = 1;
                                }
                            }
                        } else {
                            titleRevealTicks = 0;
                            if (--selectedGroup < 0) {
                                selectedGroup = lastOpenGroup;
                            }
                            selectedSlot = 0;
                            if (selectedGroup == 0) {
                                selectedSlot = 1;
                            }
                        }
                    }
                }
                titleRevealTicks++;
                textRevealTicks++;
                break;
            case 20:
                // Leaves when a confirm key is pressed or once titleOffset has passed -352.
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true) && titleOffset >= -352) {
                    break;
                }
                GameLoop.requestScreen(21);
                break;
            case 21:
                // The text starts revealing when the fade finishes.
                if (rulesFadeStep == rulesFadeSteps) {
                    textRevealTicks = 0;
                }
                if (rulesFadeStep > rulesFadeSteps && (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true))) {
                    // A first press completes the page, the next turns it, and on the last page it
                    // starts the transition.
                    if (textRevealTicks < textBlockStrings[0].length()) {
                        textRevealTicks = textBlockStrings[0].length();
                    } else if (textPage < textIds[currentLevel].length - 1) {
                        textRevealTicks = 0;
                        if (++textPage == textIds[currentLevel].length - 1) {
                            isLastPage = true;
                        }
                        layoutWithTokens(GameLoop.gameTexts[textIds[currentLevel][textPage]]);
                    } else {
                        GameLoop.transitionIn = true;
                    }
                }
                // After the transition the level starts at its own first screen.
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(gameStartScreens[currentLevel]);
                }
                break;
            case 22:
                // Screen 22 waits until the slide-in transition ends, then requests screen 1
                // unless the level needs another start.
                if (!GameLoop.transitionOut) {
                    GameLoop.requestScreen(1);
                    // Level 5 opens the target menu before the first question.
                    if (currentLevel == 5) {
                        GameLoop.requestScreen(26);
                        break;
                    }
                    // Level 2 offers a wager at the start when the score already reaches 200.
                    if (currentLevel == 2) {
                        if (scores[currentPlayer] >= 200) {
                            GameLoop.requestScreen(25);
                        }
                        break;
                    }
                    if (currentLevel == 15) {
                        // Bonus times are shared out in proportion to each player's total.
                        leaderTotal = 0;
                        // Totals below 300 are raised to 300, so every player gets some bonus
                        // time.
                        for (int player = 0; player < playerCount; player++) {
                            if (totalScores[player] < 300) {
                                totalScores[player] = 300;
                            }
                        }
                        for (int player = 0; player < playerCount; player++) {
                            timeBanks[player] = 0L;
                        }
                        for (int player = 0; player < playerCount; player++) {
                            if (totalScores[player] > leaderTotal) {
                                leaderTotal = totalScores[player];
                                bonusLeader = player;
                            }
                        }
                        // Banks are shared out in proportion to the totals. Example: totals 1200
                        // and 600 give 40000 and 20000 ms.
                        for (int player = 0; player < playerCount; player++) {
                            bonusTimes[player] = 40000 * totalScores[player] / leaderTotal;
                        }
                        // Player 0 takes the bonus screen first.
                        GameLoop.requestScreen(28);
                        bonusTaken[0] = true;
                    }
                }
                break;
            case 23:
                // Counts the game once, when the slide-out ends. Afterwards transitionIn is set or
                // the state changes, so it is not counted twice.
                if (answerOffsets[3] <= -352 && !GameLoop.transitionIn) {
                    roundPlays++;
                    // Outside mode 1, reaching roundPlayLimit opens the summary (state 30) instead of
                    // the next game.
                    if (mode != 1 && roundPlayLimit <= roundPlays) {
                        GameLoop.requestScreen(30);
                    } else {
                        GameLoop.transitionIn = true;
                    }
                }
                if (GameLoop.transitionDone) {
                    // Mode 1 replays the wheel levels up to their play count and then leaves for
                    // screen 65.
                    if (mode == 1) {
                        // Mode 1 replays only the wheel games (types 2 and 8), up to gamesPerLevel: 5
                        // and 8 plays.
                        if (gameStartScreens[currentLevel] != 22 && roundPlays < gamesPerLevel[currentLevel]) {
                            GameLoop.requestScreen(gameStartScreens[currentLevel]);
                            break;
                        }
                        GameLoop.requestScreen(65);
                        break;
                    }
                    GameLoop.requestScreen(gameStartScreens[currentLevel]);
                }
                break;
            case 24:
                // After a pick the explosion runs, and above step 60 the next question or the
                // game's end follows.
                if (pickMade) {
                    if (++explodeStep == 5) {
                        GameScreen.vibrateFor(120);
                    }
                    if (explodeStep > 60) {
                        if (questionIndex >= questionCounts[currentLevel]) {
                            roundPlayLimit = roundPlays;
                            GameLoop.requestScreen(23);
                        } else {
                            selectedAnswer = -1;
                            bestAnswerer = -1;
                            bestAnswerPoints = 0;
                            GameLoop.requestScreen(1);
                        }
                        // When one player or none is left in mode 2 the game ends and every player
                        // not out gets 2000 points.
                        if (mode == 2 && playersAlive <= 1) {
                            roundPlayLimit = roundPlays;
                            GameLoop.requestScreen(23);
                            for (int player = 0; player < 4; player++) {
                                if (!done[player]) {
                                    scores[player] += 2000;
                                    totalScores[player] += 2000;
                                }
                            }
                        }
                    }
                    break;
                }
                // The pick waits for a confirm key, or on level 6 for 5000 ms.
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)
                        && (System.currentTimeMillis() - pickStartTime <= 5000L || currentLevel != 6)) {
                    break;
                }
                // Level 12 takes a life from the picked player; other levels book the hex prize
                // for the current player.
                if (currentLevel == 12) {
                    livesLeft[pickCursor]--;
                    if (livesLeft[pickCursor] == 0) {
                        done[pickCursor] = true;
                        playersAlive--;
                    }
                } else {
                    scores[currentPlayer] += hexPrizes[pickCursor];
                    if (scores[currentPlayer] < 0) {
                        scores[currentPlayer] = 0;
                    }
                    totalScores[currentPlayer] += hexPrizes[pickCursor];
                    if (totalScores[currentPlayer] < 0) {
                        totalScores[currentPlayer] = 0;
                    }
                }
                pickMade = true;
                break;
            case 25:
                if (wagerStep == 0) {
                    // Slot n starts moving once frameCount passes 4 times n, so the slots leave
                    // one after another.
                    for (int lane = 0; lane < 4; lane++) {
                        if (GameLoop.frameCount > lane << 2) {
                            if (answerOffsets[lane] == 0) {
                                answerOffsets[lane] = -1;
                            } else if (answerOffsets[lane] > -352) {
                                answerOffsets[lane] <<= 1;
                            }
                        }
                    }
                    if (answerOffsets[3] <= -352) {
                        wagerStep = 1;
                    }
                    break;
                }
                // On step 1 the menu reacts only when it is not swaying.
                if (wagerStep == 1) {
                    if (Carousel.swayOffset == 0) {
                        Carousel.update();
                        if (Carousel.confirmed) {
                            if (Carousel.selectedIndex == 1) {
                                wagerStep = 2;
                                break;
                            }
                            GameLoop.requestScreen(1);
                        }
                    }
                    break;
                }
                // Acts on the first frame of a press, then every frame once the key has been held
                // longer than keyRepeatDelay.
                if (keyHeldFrames == 0 || keyHeldFrames > keyRepeatDelay) {
                    if (!GameScreen.consumeKey((byte) 3, false) && !GameScreen.consumeKey((byte) 15, false)) {
                        if (GameScreen.consumeKey((byte) 2, false) || GameScreen.consumeKey((byte) 13, false)) {
                            // Down lowers the wager by 100, and from 200 or less it drops to 0.
                            if (wagerAmount > 100) {
                                if (wagerAmount == 200) {
                                    wagerAmount -= 200;
                                } else {
                                    wagerAmount -= 100;
                                }
                            } else {
                                wagerAmount = 0;
                            }
                        }
                    } else {
                        // Up starts at 200 and adds 100 while more than 100 remain above it;
                        // otherwise the whole score is staked. Example: a score of 450 goes 200,
                        // 300, 400, 450.
                        if (scores[currentPlayer] - wagerAmount > 100) {
                            if (wagerAmount == 0) {
                                wagerAmount += 200;
                            } else {
                                wagerAmount += 100;
                            }
                        } else {
                            wagerAmount = scores[currentPlayer];
                        }
                        if (wagerAmount > 9999) {
                            wagerAmount = 9999;
                        }
                    }
                }
                // Held frames count up while any wager key is down and reset when none is.
                keyHeldFrames++;
                if (!GameScreen.consumeKey((byte) 3, false) && !GameScreen.consumeKey((byte) 15, false) && !GameScreen.consumeKey((byte) 2, false) && !GameScreen.consumeKey((byte) 13, false)) {
                    keyHeldFrames = 0;
                }
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                    break;
                }
                // Confirming with a zero wager plays the question without one.
                if (wagerAmount > 0) {
                    wagerPlaced = true;
                }
                GameLoop.requestScreen(1);
                break;
            case 26:
                // The menu reacts only when not swaying; the chosen row sets the target and the
                // fuse.
                if (Carousel.swayOffset == 0) {
                    Carousel.update();
                    if (Carousel.confirmed) {
                        GameLoop.requestScreen(1);
                        // Menu entries 0..2 give target levels 2..4. The fuse lasts 8000, 10000 or
                        // 12000 ms, counted on the turnElapsedTime clock.
                        targetCount = Carousel.selectedIndex + 2;
                        fuseTotalTime = fuseEndTime = 8000 + 2000 * Carousel.selectedIndex + turnElapsedTime;
                    }
                }
                // The bank keeps running on the menu, and running out ends the game.
                if ((turnElapsedTime = System.currentTimeMillis() - stateStartTime - pausedTime) >= timeBanks[currentPlayer]) {
                    turnElapsedTime = timeBanks[currentPlayer];
                    answerOffsets[3] = -352;
                    GameLoop.requestScreen(23);
                }
                break;
            case 27:
                transferTicks++;
                if (transferStep == 0) {
                    // Left and right move the target to the next player who is not the best
                    // answerer; this needs at least two players.
                    if (!GameScreen.consumeKey((byte) 3, true) && !GameScreen.consumeKey((byte) 15, true)) {
                        if (GameScreen.consumeKey((byte) 2, true) || GameScreen.consumeKey((byte) 13, true)) {
                            while ((transferTarget = (transferTarget + playerCount - 1) % playerCount) == bestAnswerer) {}
                        }
                    } else {
                        while ((transferTarget = (transferTarget + 1) % playerCount) == bestAnswerer) {}
                    }
                    if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                        break;
                    }
                    animCounter = textBlockStrings[0].length();
                    transferStep = 1;
                    transferTicks = 0;
                    // Up to 500 points move from the target to the best answerer, in both the game
                    // score and the run total.
                    if (totalScores[transferTarget] < 500) {
                        transferAmount = totalScores[transferTarget];
                    } else {
                        transferAmount = 500;
                    }
                    totalScores[bestAnswerer] += transferAmount;
                    scores[bestAnswerer] += transferAmount;
                    totalScores[transferTarget] -= transferAmount;
                    scores[transferTarget] -= transferAmount;
                    break;
                }
                // After 60 frames the next question follows, or the game ends after the last.
                if (transferStep == 1 && transferTicks > 60) {
                    if (questionIndex >= questionCounts[currentLevel]) {
                        GameLoop.requestScreen(23);
                        break;
                    }
                    GameLoop.requestScreen(1);
                    selectedAnswer = -1;
                    bestAnswerer = -1;
                    bestAnswerTime = 60000L;
                }
                break;
            case 28:
                // The answer slots leave one after another, as on screen 25.
                for (int lane = 0; lane < 4; lane++) {
                    if (GameLoop.frameCount > lane << 2) {
                        if (answerOffsets[lane] == 0) {
                            answerOffsets[lane] = -1;
                        } else if (answerOffsets[lane] > -352) {
                            answerOffsets[lane] <<= 1;
                        }
                    }
                }
                // The message stays up until a confirm key is pressed.
                if (messageStep == 0) {
                    if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true) && animCounter <= textBlockStrings.length + 60) {
                        break;
                    }
                    messageStep = 1;
                    animCounter = 0;
                    break;
                }
                if (messageStep == 1) {
                    // A player with no points gets a 5000 ms bank and plays on.
                    if (totalScores[currentPlayer] == 0) {
                        timeBanks[currentPlayer] = 5000L;
                        GameLoop.requestScreen(1);
                    }
                    // Each frame moves a fifth of the remaining difference toward bonusTimes and
                    // drains a fifth of the total. Example: bank 5000 toward 40000 becomes 12000
                    // while a total of 1000 becomes 800.
                    timeBanks[currentPlayer] += (bonusTimes[currentPlayer] - timeBanks[currentPlayer]) / 5L;
                    totalScores[currentPlayer] -= totalScores[currentPlayer] / 5;
                    // Under 5 points left the transfer completes with the bank at its full bonus
                    // value.
                    if (totalScores[currentPlayer] < 5) {
                        totalScores[currentPlayer] = 0;
                        timeBanks[currentPlayer] = bonusTimes[currentPlayer];
                        timeBankTotals[currentPlayer] = timeBanks[currentPlayer];
                        GameLoop.requestScreen(1);
                    }
                }
                break;
            case 29:
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                    break;
                }
                // A first confirm completes the text. animCounter is doubled before the compare, so
                // half the length already counts as complete.
                if (animCounter << 1 < textBlockStrings[0].length()) {
                    animCounter = textBlockStrings[0].length();
                    break;
                }
                // After the remark the saved next screen follows.
                GameLoop.requestScreen(nextScreen);
                break;
            case 30:
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                    break;
                }
                // Screen 30 uses GameLoop.frameCount as its reveal counter; a first press
                // completes the page.
                if (GameLoop.frameCount < textBlockStrings[0].length()) {
                    GameLoop.frameCount = textBlockStrings[0].length();
                    break;
                }
                // Further presses turn pages until the last summary page.
                if (textPage < summaryTextIds.length - 1) {
                    GameLoop.frameCount = 0;
                    if (++textPage == summaryTextIds.length - 1) {
                        isLastPage = true;
                    }
                    layoutWithTokens(GameLoop.gameTexts[summaryTextIds[textPage]]);
                    break;
                }
                // Moves on only once the slide-in has ended.
                if (slideInOffset == 0) {
                    GameLoop.requestScreen(31);
                }
                break;
            case 31:
                {
                    // The base colours are reset each frame before the phase blends them.
                    animStep++;
                    resultBackColor = paletteLight[colorScheme][0];
                    resultRayColor = paletteLight[colorScheme][1];
                    // Highlighted results (mode 2, or a mode 0 medal) fade toward one colour, and
                    // others fade to grey.
                    int highlight = 0;
                    if (mode == 2) {
                        highlight = 1;
                    } else if (mode == 0 && medalRank >= 0) {
                        highlight = 1;
                    }
                    if (resultPhase != 0 && resultPhase != 2) {
                        if (resultPhase == 1 || resultPhase == 3) {
                            if (animStep < 40) {
                                if (resultPhase == 3) {
                                    if (highlight != 0) {
                                        resultBackColor = Renderer.blendColor(16777215, paletteLight[colorScheme][0], 255 * animStep / 40);
                                        resultRayColor = Renderer.blendColor(16777215, paletteLight[colorScheme][1], 255 * animStep / 40);
                                    } else {
                                        resultBackColor = Renderer.blendColor(paletteLight[colorScheme][0], 3355443, 255 * animStep / 40);
                                        resultRayColor = Renderer.blendColor(paletteLight[colorScheme][1], 3355443, 255 * animStep / 40);
                                    }
                                }
                            } else {
                                // The hold of phase 1 ends by sending the medal up from the
                                // bottom.
                                if (resultPhase == 1) {
                                    resultY = 364;
                                    animStep = 0;
                                    resultPhase++;
                                }
                                if (resultPhase == 3 && highlight == 0) {
                                    resultBackColor = 3355443;
                                    resultRayColor = 3355443;
                                }
                                // After the fade, new achievements are shown one at a time before
                                // the statistics.
                                if (resultPhase == 3 && animStep > 40) {
                                    animStep = 0;
                                    if (CodeBreakGame.newAchievementCount > 0) {
                                        resultPhase = 4;
                                        // The loop runs down to slot 1, so the last match is the
                                        // lowest such slot.
                                        for (int slot = CodeBreakGame.newAchievements.length - 1; slot > 0; slot--) {
                                            if (CodeBreakGame.newAchievements[slot]) {
                                                CodeBreakGame.shownAchievement = slot;
                                            }
                                        }
                                        CodeBreakGame.newAchievements[CodeBreakGame.shownAchievement] = false;
                                        CodeBreakGame.newAchievementCount--;
                                    } else {
                                        resultPhase = 5;
                                    }
                                }
                            }
                        }
                    } else if ((resultY -= 12) < 69) {
                        resultY = 69;
                        animStep = 0;
                        resultPhase++;
                    }
                    if (resultPhase > 3 && highlight == 0) {
                        resultBackColor = 3355443;
                        resultRayColor = 3355443;
                    }
                    // Each confirm on an achievement shows the next one, or the statistics when
                    // none are left.
                    if (resultPhase == 4 && animStep > 10 && (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true))) {
                        animStep = 0;
                        if (CodeBreakGame.newAchievementCount > 0) {
                            resultPhase = 4;
                            for (int slot = CodeBreakGame.newAchievements.length - 1; slot > 0; slot--) {
                                if (CodeBreakGame.newAchievements[slot]) {
                                    CodeBreakGame.shownAchievement = slot;
                                }
                            }
                            CodeBreakGame.newAchievements[CodeBreakGame.shownAchievement] = false;
                            CodeBreakGame.newAchievementCount--;
                        } else {
                            resultPhase = 5;
                        }
                    }
                    if (!GameLoop.transitionIn && resultPhase == 5) {
                        if (animStep > 10) {
                            if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                                // A newly unlocked level shows the unlock popup before leaving.
                                if (medalRank >= 0 && newlyUnlocked) {
                                    animStep = 0;
                                    resultPhase = 6;
                                    newlyUnlocked = false;
                                } else {
                                    GameLoop.transitionIn = true;
                                }
                            }
                            if (!GameScreen.consumeKey((byte) 2, true) && !GameScreen.consumeKey((byte) 13, true)) {
                                if (GameScreen.consumeKey((byte) 3, true) || GameScreen.consumeKey((byte) 15, true)) {
                                    statsPage = (statsPage + 1) % pageLayouts[mode].length;
                                }
                            } else {
                                statsPage = (statsPage - 1 + pageLayouts[mode].length) % pageLayouts[mode].length;
                            }
                        }
                        // The panel grows over six frames and then reveals one row per frame.
                        if ((statsPanelStep = Math.min(animStep, 6)) == 6) {
                            statsRevealTicks++;
                        }
                        statsPanelWidth = 264 * statsPanelStep / 6;
                        statsPanelHeight = 312 * statsPanelStep / 6;
                    }
                    if (!GameLoop.transitionIn && resultPhase == 6 && animStep > 10
                            && (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true))) {
                        GameLoop.transitionIn = true;
                    }
                    // After the transition mode 1 leaves the run and the other modes go to screen
                    // 19.
                    if (GameLoop.transitionDone) {
                        if (mode == 1) {
                            GameLoop.requestScreen(65);
                            break;
                        }
                        if (GameLoop.screenId == 31) {
                            GameLoop.requestScreen(19);
                        }
                    }
                    break;
                }
            case 33:
            case 34:
                if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                    // The page list depends on whether screen 33 or 34 is shown.
                    short[] pageTextIds = GameLoop.screenId == 33 ? singleIntroTextIds : partyIntroTextIds;
                    // A first press completes the page, the next turns it, and on the last page it
                    // starts the transition.
                    if (textRevealTicks < textBlockStrings[0].length()) {
                        textRevealTicks = textBlockStrings[0].length();
                    } else if (textPage < pageTextIds.length - 1) {
                        textRevealTicks = 0;
                        if (++textPage == pageTextIds.length - 1) {
                            isLastPage = true;
                        }
                        layoutWithTokens(GameLoop.gameTexts[pageTextIds[textPage]]);
                    } else {
                        GameLoop.transitionIn = true;
                    }
                }
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(19);
                }
                break;
            case 35:
                boardFrame = GameLoop.repaintCount;
                pauseAllowed = true;
                GameLoop.leftSoftKeySprite = 9;
                switch (cardPhase) {
                    case 0:
                        animCounter++;
                        // Phase 0 shows the dealt text until a confirm key or 150 frames.
                        if (!isActionPressed() && --waitTicks > 0) {
                            break;
                        }
                        // Phase 1 lets the player choose a tile.
                        cardPhase = 1;
                        break;
                    case 1:
                        moveCursor();
                        break;
                    case 2:
                        {
                            // flipFrame only advances when stepTicks wraps, so the spin ends
                            // after 3 rounds of 8 ticks, 24 frames.
                            if ((stepTicks = (stepTicks + 1) % 8) == 0 && (flipFrame = (byte) ((flipFrame + 1) % 3)) == 0) {
                                cardPhase = 4;
                                waitTicks = 90;
                                // The revealed card leaves the board and its text and outcome are
                                // set; 90 frames of reveal follow.
                                cardPoints = cardValues[tileCards[openedTile]];
                                cardOnBoard[tileCards[openedTile]] = false;
                                tileCards[openedTile] = -1;
                                openedTile = -1;
                                // After a right answer a positive card is outcome 1 and anything
                                // else outcome 2. After a wrong one this is reversed.
                                if (answeredRight) {
                                    layoutWithSlot(GameLoop.gameTexts[144], 0);
                                    if (cardPoints <= 0) {
                                        cardOutcome = 2;
                                    } else {
                                        cardOutcome = 1;
                                    }
                                } else {
                                    layoutWithSlot(GameLoop.gameTexts[145], 0);
                                    if (cardPoints > 0) {
                                        cardOutcome = 2;
                                    } else {
                                        cardOutcome = 1;
                                    }
                                }
                                animCounter = 0;
                            }
                            break;
                        }
                    case 4:
                        animCounter++;
                        if (isActionPressed()) {
                            // A confirm before frame 39 jumps the reveal to its end; after that a
                            // confirm, or the wait running out, ends the turn.
                            if (animCounter > 38) {
                                updateRound();
                                break;
                            }
                            animCounter = 39;
                            break;
                        }
                        if (animCounter > 38 && --waitTicks <= 0) {
                            updateRound();
                        }
                        break;
                    case 5:
                        // The continue prompt cannot be paused.
                        pauseAllowed = false;
                        handleInput();
                        break;
                    case 6:
                        updateBonus();
                        break;
                    default:
                        break;
                }
                break;
            case 50:
                if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                    // A first press completes the ending page, the next turns it, and on the last
                    // one it starts the status icon sliding away.
                    if (GameLoop.frameCount < textBlockStrings[0].length()) {
                        GameLoop.frameCount = textBlockStrings[0].length();
                    } else if (textPage < goldEndingTextIds.length - 1) {
                        GameLoop.frameCount = 0;
                        if (++textPage == goldEndingTextIds.length - 1) {
                            isLastPage = true;
                        }
                        // goldEndingTextIds sets the page count for both endings.
                        layoutWithTokens(GameLoop.gameTexts[useGoldEnding ? goldEndingTextIds[textPage] : endingTextIds[textPage]]);
                    } else {
                        statusIconX++;
                    }
                }
                // Once the icon leaves 176 it accelerates by a third of its distance plus one per
                // frame; past 396 the screen ends. Example: 180 moves to 182.
                if (statusIconX > 176 && (statusIconX += (statusIconX - 176) / 3 + 1) > 396) {
                    // Mode 2 shows the run records next; the other modes leave for screen 65.
                    if (mode == 2) {
                        GameLoop.requestScreen(51);
                        break;
                    }
                    GameLoop.requestScreen(65);
                }
                break;
            case 51:
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                    if (!GameScreen.consumeKey((byte) 2, true) && !GameScreen.consumeKey((byte) 13, true)) {
                        if (!GameScreen.consumeKey((byte) 3, true) && !GameScreen.consumeKey((byte) 15, true)) {
                            break;
                        }
                        // Left and right cycle the record pages; a confirm leaves.
                        statsPage = (statsPage + 1) % pageLayouts[1].length;
                        break;
                    }
                    statsPage = (statsPage - 1 + pageLayouts[1].length) % pageLayouts[1].length;
                    break;
                }
                GameLoop.requestScreen(65);
                break;
            default:
                break;
        }
        if (currentLevel == 5) {
            if (fuseState == 0) {
                // The fuse shrinks with the share of fuse time left. Example: a 220 by 20 image
                // gives 200 pixels, and 2500 ms left of 10000 gives 50.
                if (GameLoop.screenId == 11 && (fuseLength = (int) ((fuseImageWidth - fuseImageHeight) * (fuseEndTime - turnElapsedTime) / fuseTotalTime)) <= 0) {
                    bombTicks = 0;
                    ringSize = 29;
                    ringSpeed = 29;
                    fuseState = 1;
                    // The blast costs 200 points and empties the bank.
                    pendingPoints[currentPlayer] = -200;
                    scoreAnimating[currentPlayer] = true;
                    scoreAnimTicks[currentPlayer] = 0;
                    GameScreen.vibrateFor(240);
                    timeBanks[currentPlayer] = 0L;
                }
            } else if (fuseState == 1) {
                ringSize += ringSpeed;
                ringSpeed--;
                bombTicks++;
            }
        }
        if (currentLevel == 11) {
            if (fuseState == 0) {
                // On level 11 a timeout sets off the bomb, costing 500 points.
                if (GameLoop.screenId == 14) {
                    bombTicks = 0;
                    ringSize = 29;
                    ringSpeed = 29;
                    fuseState = 1;
                    pendingPoints[currentPlayer] = -500;
                    scoreAnimating[currentPlayer] = true;
                    scoreAnimTicks[currentPlayer] = 0;
                    GameScreen.vibrateFor(240);
                }
            } else if (fuseState == 1) {
                ringSize += ringSpeed;
                ringSpeed--;
                bombTicks++;
            }
        }
        // Pending points are booked on the 20th tick of a score animation.
        for (int player = 0; player < playerCount; player++) {
            // Score changes run 21 ticks; points are booked on tick 20.
            if (scoreAnimating[player]) {
                scoreAnimTicks[player]++;
                // Tick 1 clears the flash. Ticks 20 and 21 each add a quarter of plateHeight, and
                // tick 21 ends the animation.
                if (scoreAnimTicks[player] == 1) {
                    scoreBounceOffsets[player] = 0;
                }
                if (scoreAnimTicks[player] == 20) {
                    scores[player] += pendingPoints[player];
                    totalScores[player] += pendingPoints[player];
                    scoreBounceOffsets[player] += plateHeight >> 2;
                    pendingPoints[player] = 0;
                    if (scores[player] < 0) {
                        scores[player] = 0;
                    }
                    if (totalScores[player] < 0) {
                        totalScores[player] = 0;
                    }
                } else if (scoreAnimTicks[player] == 21) {
                    scoreBounceOffsets[player] += plateHeight >> 2;
                    scoreAnimating[player] = false;
                }
            }
            // The bounce shift falls back one pixel per frame.
            if (scoreBounceOffsets[player] > 0) {
                scoreBounceOffsets[player]--;
            }
        }
        // The pause key is ignored while a transition runs or when pausing is not allowed on this
        // screen.
        if (GameScreen.consumeKey((byte) 6, true) && pauseAllowed && !GameLoop.transitionOut && !GameLoop.transitionIn && !GameLoop.transitionDone) {
            MusicPlayer.stop();
            requestPausePopup(1);
            // Only screens 11 and 26 time the pause, because only their clocks subtract
            // pausedTime.
            if (GameLoop.screenId == 11 || GameLoop.screenId == 26) {
                pauseStartTime = System.currentTimeMillis();
            }
        }
        // In mode 2 with the cheat active, key 7 skips to the next level.
        if (mode == 2 && CodeBreakGame.cheatActive && GameScreen.consumeKey((byte) 7, true)) {
            GameLoop.requestScreen(19);
        }
    }

    /**
 * Draws every game screen from static state. The current GameLoop.screenId and overlay mode pick the
 * screen, and drawing also advances several animation counters and sets the soft keys.
 */
    /**
     * Called once per frame. Many branches advance counters (animTicks, textRevealTicks, slideInOffset,
     * rulesFrameShrink, pickCursor), so calling it twice in one frame speeds those animations up.
     */
    static void render(Graphics graphics) {
        // An open popup is drawn over layer 45 instead of the screen, with title text 105 or menu
        // text 50.
        if (pausePopup != 0) {
            CodeBreakGame.drawLayers(graphics, 45);
            if (pausePopup == 1) {
                Renderer.drawText(graphics, 1, GameLoop.gameTexts[105], 176, 207, 0, 3, -1);
            } else if (pausePopup == 2) {
                Renderer.drawText(graphics, 1, GameLoop.menuTexts[50], 176, 207, 0, 3, -1);
            }
            Carousel.render(graphics);
        } else if (GameLoop.screenId == 35) {
            renderSpecial(graphics);
        } else if (GameLoop.screenId == 18) {
            drawBackground(graphics, 0, 1);
            drawPanel(graphics, 14, 13, 323, 41);
            System.out.println("7777777777777777777777");
            Renderer.drawText(graphics, 1, GameLoop.gameTexts[20], 28, 33, 0, 6, -1);
            // Rows of the grid are one level icon tall plus 2.
            int rowHeight = Renderer.layoutTable[152][4] + 2;
            int gridTop = rowHeight + 13 + 13;
            // Columns are spread evenly. Example: five rows in levelMaps[0] give columns 58 pixels
            // apart starting at 176 - 116 = 60.
            int columnWidth = 352 / (levelMaps[mode].length + 1);
            int gridLeft = 176 - columnWidth * (levelMaps[mode].length - 1) / 2;
            // locked columns are drawn first and then shaded over
            for (int column = 0; column < levelMaps[mode].length; column++) {
                // Each column is centred vertically around the middle of a three-row band.
                int columnTop = gridTop + (rowHeight >> 1) * 3 - (levelMaps[mode][column].length - 1) * rowHeight / 2;
                for (int row = 0; row < levelMaps[mode][column].length; row++) {
                    // Columns beyond lastOpenGroup are drawn before the shade so they end up
                    // dimmed. Unlocked ones are drawn after it at full brightness.
                    if (column > lastOpenGroup) {
                        Renderer.drawImage(152 + levelMaps[mode][column][row], gridLeft + column * columnWidth,
                                columnTop + row * rowHeight, 0, 0);
                    }
                }
            }
            // The shade darkens the locked icons already drawn; open ones are drawn over it.
            Renderer.fillShade(graphics, 14, gridTop, 323, rowHeight * 3 + 2, 0, 120);
            for (int column = 0; column < levelMaps[mode].length; column++) {
                int columnTop = gridTop + (rowHeight >> 1) * 3 - (levelMaps[mode][column].length - 1) * rowHeight / 2;
                for (int row = 0; row < levelMaps[mode][column].length; row++) {
                    if (column <= lastOpenGroup) {
                        Renderer.drawImage(152 + levelMaps[mode][column][row], gridLeft + column * columnWidth,
                                columnTop + row * rowHeight, 0, 0);
                        // The cursor blinks on three of every five frames, and not while the hints
                        // show.
                        if (selectedSlot == row && selectedGroup == column && GameLoop.repaintCount % 5 < 3 && !showingHints) {
                            Renderer.drawImage(162, gridLeft + column * columnWidth, columnTop + row * rowHeight, 0, 0);
                        }
                    }
                }
            }
            for (int column = 0; column < levelMaps[mode].length; column++) {
                int columnTop = gridTop + (rowHeight >> 1) * 3 - (levelMaps[mode][column].length - 1) * rowHeight / 2;
                for (int row = 0; row < levelMaps[mode][column].length; row++) {
                    // A filled slot shows its medal sprite, 169 plus the medal count, to the top
                    // right of the icon.
                    if (stageMedals[column][row] > 0) {
                        Renderer.drawImage(168 + stageMedals[column][row], gridLeft + column * columnWidth + 11,
                                columnTop + row * rowHeight - 11, 0, 0);
                    }
                }
            }
            // Rendering writes currentLevel from the cursor position, so the detail screens drawn later
            // (background sprite, timer, bars) show the category that was last highlighted on this
            // grid.
            currentLevel = levelMaps[mode][selectedGroup][selectedSlot];
            // The info panel sits below the grid.
            int infoTop = gridTop + rowHeight * 3 + 26;
            if (!showingHints) {
                drawPanel(graphics, 14, infoTop, 323, 59);
            }
            System.out.println("8888888888888888888888");
            if (!showingHints) {
                Renderer.drawText(graphics, 0,
                        new StringBuffer().append(GameLoop.gameTexts[titleTextIds[currentLevel][0]]).append(" ")
                                .append(GameLoop.gameTexts[titleTextIds[currentLevel][1]]).toString(),
                        28, infoTop + 14 + 1, 2, 6, titleRevealTicks);
                Renderer.drawText(graphics, 0,
                        new StringBuffer().append(GameLoop.gameTexts[58]).append(CodeBreakGame.highScores[currentLevel][0]).toString(), 28,
                        infoTop + 59 - 14 - 1, 1, 6, -1);
            }
            boolean iconBlinking = false;
            // The hint text is revealed textRevealTicks << 1 characters at a time, so comparing
            // textRevealTicks with half the length keeps the icon blinking until the whole hint is
            // shown.
            if (showingHints && textRevealTicks < GameLoop.gameTexts[hintTextIds[hintIndex]].length() >> 1) {
                iconBlinking = true;
            }
            // The status icon blinks while the hint page is still revealing.
            drawStatusIcon(308, 416, 2, 256, iconBlinking);
            if (!showingHints) {
                int lineY = infoTop + 59 + Renderer.lineHeights[0];
                byte lineHeight = Renderer.lineHeights[0];
                // The legend lists each medal icon with its threshold, one line each.
                for (int level = 0; level < medalThresholds[currentLevel].length; level++) {
                    Renderer.drawImage(level + 169, 36, lineY - 1, 0, 0);
                    Renderer.drawText(graphics, 0, String.valueOf(medalThresholds[currentLevel][level]),
                            14 + Renderer.textWidth(0, "00", 2) + 22, lineY + 1, 1, 6, -1);
                    lineY += lineHeight;
                }
                GameLoop.leftSoftKeySprite = 9;
            } else {
                // Hint pages reveal two characters per tick.
                Renderer.drawWrappedText(graphics, textBlockIds, textBlockStrings, null, 176, 52, 264, 0, 2, 16, 3,
                        textRevealTicks << 1, true, false);
                GameLoop.leftSoftKeySprite = 12;
            }
            GameLoop.rightSoftKeySprite = 13;
        } else if (GameLoop.screenId == 20) {
            // Screen 20 draws the backdrop and then animates the logo by animMode.
            drawBackdrop(graphics, rulesFrameX, rulesFrameY, rulesFrameWidth, rulesFrameHeight, 2, paletteLight[colorScheme][0],
                    paletteLight[colorScheme][1]);
            switch (animMode) {
                case 0:
                    // Animation 0 stretches the logo horizontally on ticks 16 to 20 while keeping
                    // it flat.
                    if (animTicks > 15 && animTicks <= 20) {
                        logoScaleX = (animTicks - 15) * 86;
                        logoScaleY = 82;
                        break;
                    }
                    if (animTicks > 20) {
                        int previousScaleX = logoScaleX;
                        int previousScaleY = logoScaleY;
                        // The two scales swap and move a fifth of their difference each tick,
                        // which wobbles them together. Example: 430 and 82 give 151 and 361, then
                        // 319 and 193. Tick 32 forces both to 255.
                        if (logoScaleX != logoScaleY) {
                            int step = (logoScaleX - logoScaleY) / 5;
                            logoScaleX = previousScaleY + step;
                            logoScaleY = previousScaleX - step;
                            if (animTicks == 32) {
                                logoScaleY = 255;
                                logoScaleX = 255;
                            }
                        }
                    }
                    break;
                case 1:
                    // Animation 1 grows by a quarter of the remaining size plus one each frame
                    // from tick 11.
                    if (animTicks > 10 && logoScaleX < 255) {
                        logoScaleX += (255 - logoScaleX) / 4 + 1;
                    }
                    logoScaleY = logoScaleX;
                    break;
                case 2:
                    // pulsing scale
                    if (GameLoop.repaintCount % 40 < 20) {
                        // Animation 2 rises from 215 to 253 over 20 frames and falls from 255 to
                        // 217 over the next 20.
                        logoScaleX = 215 + (GameLoop.repaintCount % 20 << 1);
                    } else {
                        logoScaleX = 255 - (GameLoop.repaintCount % 20 << 1);
                    }
                    logoScaleY = logoScaleX;
                    break;
                case 3:
                    logoX = titleSpeed;
                    break;
                default:
                    break;
            }
            // The title speed grows by 2 every frame. titleSlidePhase 0 slides the titles in until the
            // offset passes 0, 1 holds them until tick 42, and 2 restarts from speed 0 and slides
            // them out the other way.
            titleSpeed += 2;
            if (titleSlidePhase == 0 || titleSlidePhase == 2) {
                titleOffset -= titleSpeed;
            }
            if (titleSlidePhase == 0 && titleOffset < 0) {
                titleOffset = 0;
                titleSlidePhase = 1;
            }
            if (titleSlidePhase == 1 && animTicks > 42) {
                titleSlidePhase = 2;
                titleSpeed = 0;
            }
            // Only at exactly (256, 256) is the logo drawn without scaling.
            if (logoX == 256 && logoY == 256) {
                Renderer.drawImage(logoSpriteIds[currentLevel], logoX, logoY, 0, 0);
            } else {
                Renderer.drawImageScaled(logoSpriteIds[currentLevel], logoX, logoY, logoScaleX, logoScaleY, 255, 0);
            }
            // The title and subtitle slide from opposite sides.
            Renderer.drawText(graphics, 3, titleText, 176 + titleOffset, 41, 0, 3, -1);
            Renderer.drawText(graphics, 3, subtitleText, 176 - titleOffset, 375, 0, 3, -1);
            animTicks++;
            GameLoop.leftSoftKeySprite = 9;
            GameLoop.rightSoftKeySprite = 13;
        } else if (GameLoop.screenId == 21) {
            drawBackground(graphics, 0, 13);
            // The arrow gap scales with the frame height, 22 pixels at 416.
            int arrowGap = rulesFrameHeight * 22 / 416;
            drawFramedBox(graphics, rulesFrameX, rulesFrameY, rulesFrameWidth, rulesFrameHeight, arrowGap);
            int iconX;
            int iconY;
            int iconType;
            int iconScale;
            boolean iconBlinking;
            // rulesFadeStep is incremented even when the test fails, so on the first settled frame it
            // becomes rulesFadeSteps + 1, which is what turns on the left soft key further down.
            if (rulesFadeStep++ < rulesFadeSteps) {
                // fade from the backdrop colours to the dialog colour
                int topColor = Renderer.blendColor(paletteLight[colorScheme][0], 3355443, 255 * rulesFadeStep / rulesFadeSteps);
                int bottomColor = Renderer.blendColor(paletteLight[colorScheme][1], 3355443, 255 * rulesFadeStep / rulesFadeSteps);
                drawBackdrop(graphics, rulesFrameX, rulesFrameY, rulesFrameWidth, rulesFrameHeight, 2, topColor, bottomColor);
                // The logo is full scale (256) at a frame height of 416 and shrinks with the frame
                // while it fades.
                int logoScale = (rulesFrameHeight << 8) / 416;
                Renderer.drawImageScaled(logoSpriteIds[currentLevel], rulesFrameX + (rulesFrameWidth >> 1), rulesFrameY + (rulesFrameHeight >> 1),
                        logoScale, logoScale, 256 - 256 * rulesFadeStep / rulesFadeSteps, 0);
                // The arrows shrink from 512 at height 416 toward 256 at height 208.
                int arrowScaleNow = (rulesFrameHeight << 8) / 208;
                Renderer.drawImageScaled(44, rulesFrameX + (rulesFrameWidth >> 1), rulesFrameY - arrowGap, arrowScaleNow, arrowScaleNow,
                        256, 0);
                Renderer.drawImageScaled(45, rulesFrameX + (rulesFrameWidth >> 1), rulesFrameY + rulesFrameHeight + arrowGap, arrowScaleNow,
                        arrowScaleNow, 256, 0);
                // The status icon slides in from the left by statusIconOffset.
                iconX = statusIconX - statusIconOffset;
                iconY = 422;
                iconType = 0;
                iconScale = arrowScaleNow;
                iconBlinking = false;
            } else {
                // Once settled the frame is filled and the rules text is revealed, one character
                // per frame.
                graphics.setColor(3355443);
                graphics.fillRect(rulesFrameX, rulesFrameY, rulesFrameWidth, rulesFrameHeight);
                Renderer.drawWrappedText(graphics, textBlockIds, textBlockStrings, null, rulesFrameX + 17, rulesFrameY + 17, rulesFrameWidth - 35,
                        0, 2, 16, 20, textRevealTicks++, false, true);
                Renderer.drawImage(44, rulesFrameX + (rulesFrameWidth >> 1), rulesFrameY - arrowGap, 0, 0);
                Renderer.drawImage(45, rulesFrameX + (rulesFrameWidth >> 1), rulesFrameY + rulesFrameHeight + arrowGap, 0, 0);
                iconX = statusIconX;
                iconY = 422;
                iconType = 0;
                iconScale = 256;
                // The icon blinks while the page is still revealing.
                if (textRevealTicks < textBlockStrings[0].length() && !GameLoop.transitionIn) {
                    iconBlinking = true;
                } else {
                    iconBlinking = false;
                }
            }
            drawStatusIcon(iconX, iconY, iconType, iconScale, iconBlinking);
            if (statusIconOffset > 0) {
                // The step is statusIconOffset / 4 + 1, which is never larger than statusIconOffset, so the
                // shift settles exactly on 0.
                statusIconOffset -= statusIconOffset / 4 + 1;
            }
            // Each step insets every side by rulesFrameShrink / 6 + 1 and never overshoots, so the
            // frame ends inset by exactly the starting rulesFrameShrink. For example, 60 shrinks by 11,
            // then 9, then 7, and so on down to 0.
            if (rulesFrameShrink > 0) {
                int shrink = rulesFrameShrink / 6 + 1;
                rulesFrameX += shrink;
                rulesFrameY += shrink;
                rulesFrameWidth -= shrink << 1;
                rulesFrameHeight -= shrink << 1;
                rulesFrameShrink -= shrink;
            }
            // The left key appears only after the fade; it shows "more" until the last page.
            GameLoop.leftSoftKeySprite = -1;
            if (rulesFadeStep > rulesFadeSteps) {
                if (!isLastPage) {
                    GameLoop.leftSoftKeySprite = 12;
                } else {
                    GameLoop.leftSoftKeySprite = 9;
                }
            }
            GameLoop.rightSoftKeySprite = 13;
        } else if (GameLoop.screenId != 33 && GameLoop.screenId != 34) {
            if (GameLoop.screenId == 30) {
                if (slideInOffset > 0) {
                    // The slide accelerates over the first half and decelerates over the second.
                    // Example: from 352 the first steps are 1, 1, 1, 2 pixels.
                    if (slideInOffset > 176) {
                        slideInOffset -= (352 - slideInOffset) / 3 + 1;
                    } else {
                        slideInOffset -= slideInOffset / 3 + 1;
                    }
                    // While sliding, the incoming background sits immediately to the right of the
                    // outgoing one, and the strip drawn at 352 - slideInOffset marks their seam.
                    drawBackground(graphics, 352 - slideInOffset, 162);
                } else {
                    slideInOffset = 0;
                }
                // The summary background follows the slide offset.
                drawBackground(graphics, -slideInOffset, 16);
                graphics.setColor(0);
                graphics.fillRect(352 - slideInOffset - 1, 0, 2, 387);
                graphics.setColor(5308431);
                graphics.fillRect(352 - slideInOffset - 1, 387, 2, 29);
                // The status icon blinks while the summary page is revealing.
                drawStatusIcon(176 - slideInOffset, 375, 1, 256, GameLoop.frameCount < textBlockStrings[0].length());
                Renderer.drawWrappedText(graphics, textBlockIds, textBlockStrings, null, 176, 52, 264, 0, 2, 16, 3,
                        GameLoop.frameCount, true, false);
                if (isLastPage) {
                    GameLoop.leftSoftKeySprite = 9;
                    GameLoop.rightSoftKeySprite = 13;
                } else {
                    GameLoop.leftSoftKeySprite = 12;
                    GameLoop.rightSoftKeySprite = 13;
                }
            } else if (GameLoop.screenId == 31) {
                if (slideInOffset > 0) {
                    if (slideInOffset > 176) {
                        slideInOffset -= (352 - slideInOffset) / 3 + 1;
                    } else {
                        slideInOffset -= slideInOffset / 3 + 1;
                    }
                    // Mirror of state 30: the previous screen slides out to the left while the
                    // results backdrop follows at slideInOffset.
                    drawBackground(graphics, slideInOffset - 352, 16);
                    drawStatusIcon(slideInOffset - 352 + 176, 375, 1, 256, false);
                } else {
                    slideInOffset = 0;
                }
                // The strip at slideInOffset marks the edge of the incoming results panel.
                graphics.setColor(153);
                graphics.fillRect(slideInOffset - 4, 0, 5, 390);
                graphics.setColor(5308431);
                graphics.fillRect(slideInOffset - 4, 390, 5, 26);
                // The results backdrop slides in with the panel.
                drawBackdrop(graphics, slideInOffset, 0, 352, 416, 2, resultBackColor, resultRayColor);
                // Mode 0 shows the score during phases 0 and 1, then the medal, or text 5 when no
                // medal was reached.
                if (mode == 0) {
                    if (resultPhase != 0 && resultPhase != 1) {
                        if (medalRank >= 0) {
                            Renderer.drawImage(163 + medalRank, slideInOffset + 176, resultY, 0, 0);
                        } else {
                            Renderer.drawText(graphics, 2, GameLoop.gameTexts[5], slideInOffset + 176, resultY, 0, 3, -1);
                        }
                    } else {
                        Renderer.drawText(graphics, 1, GameLoop.gameTexts[9], slideInOffset + 176, resultY - 1, 0, 65, -1);
                        Renderer.drawText(graphics, 1, String.valueOf(scores[bestIndex]), slideInOffset + 176, resultY + 1,
                                0, 17, -1);
                    }
                } else if (resultPhase > 1) {
                    // Other modes show each player's podium sprite from phase 2 on, spaced evenly
                    // across the screen.
                    for (int player = 0; player < playerCount; player++) {
                        Renderer.drawImage(166 + podiumPlaces[player], slideInOffset + 352 / (playerCount + 1) * (player + 1),
                                resultY, 0, 0);
                    }
                }
                // Flag 96 draws the grid lines and the players.
                drawBackground(graphics, slideInOffset, 96);
                if (GameLoop.screenId == 31 && statsPanelStep > 0) {
                    drawPanel(graphics, 44, 52, statsPanelWidth, statsPanelHeight);
                    System.out.println("1999999999999999999999999999");
                    if (statsPanelStep == 6) {
                        drawRecordPage(graphics, 66, 52 + (Renderer.fontHeights[0] << 1), 286,
                                364 - (Renderer.fontHeights[0] << 1), mode, statsPage, statsRevealTicks);
                    }
                }
                if (resultPhase == 4) {
                    // The achievement popup is centred on the screen.
                    int popupHeight = 138 + (Renderer.fontHeights[1] << 1);
                    int popupTop = 208 - (popupHeight >> 1);
                    // the popup grows over six frames before its content is shown
                    if (animStep < 6) {
                        // The popup grows from nothing over animStep 0 to 5. At step 3 it is 173
                        // wide and half its final height.
                        drawPanel(graphics, 3, popupTop, 346 * animStep / 6, popupHeight * animStep / 6);
                        System.out.println("10101010101010101010");
                    } else {
                        drawPanel(graphics, 3, popupTop, 346, popupHeight);
                        System.out.println("11 11 11 11 11 11 11 11 11 11 11 11 111");
                        // Achievements below 8 have their own icons; 8 and 9 reuse the medal
                        // sprites 163 and 165.
                        if (CodeBreakGame.shownAchievement < 8) {
                            Renderer.drawImage(186 + CodeBreakGame.shownAchievement, 176, 208 + Renderer.lineHeights[0], 0, 0);
                        } else if (CodeBreakGame.shownAchievement == 8) {
                            Renderer.drawImage(163, 176,
                                    208 + Renderer.lineHeights[0] - (Renderer.layoutTable[163][4] >> 1), 0, 0);
                        } else if (CodeBreakGame.shownAchievement == 9) {
                            Renderer.drawImage(165, 176,
                                    208 + Renderer.lineHeights[0] - (Renderer.layoutTable[163][4] >> 1), 0, 0);
                        }
                        Renderer.drawText(graphics, 1, GameLoop.gameTexts[122], 176, 138 + Renderer.lineHeights[0] / 2, 0, 3, -1);
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[123], 176, 208 + Renderer.lineHeights[0] / 2 * 3, 2, 3,
                                -1);
                        Renderer.drawText(graphics, 0, GameLoop.menuTexts[51 + CodeBreakGame.shownAchievement], 176,
                                208 + Renderer.lineHeights[0] / 2 * 5, 2, 3, -1);
                    }
                }
                // The unlock popup grows the same way and then shows the unlock text.
                if (resultPhase == 6) {
                    if (animStep < 6) {
                        drawPanel(graphics, 3, 104, 346 * animStep / 6, 208 * animStep / 6);
                        System.out.println("12 12 12 12 12 12 12 12 ");
                    } else {
                        drawPanel(graphics, 3, 104, 346, 208);
                        System.out.println("13 13 13 13 13 ");
                        Renderer.drawText(graphics, 1, GameLoop.gameTexts[122], 176, 138 + Renderer.lineHeights[0] / 2, 0, 3, -1);
                        Renderer.drawWrappedText(graphics, practiceUnlockTextIds, GameLoop.gameTexts, null, 176, 208, 264, 0, 2, 16, 3,
                                -1, false, true);
                    }
                }
                // The left key appears once a popup or the statistics are fully open.
                if ((resultPhase == 5 || resultPhase == 4 || resultPhase == 6) && animStep >= 6) {
                    GameLoop.leftSoftKeySprite = 9;
                }
                GameLoop.rightSoftKeySprite = 13;
            } else if (GameLoop.screenId != 50 && GameLoop.screenId != 51) {
                if (GameLoop.screenId == 17) {
                    CodeBreakGame.drawLayers(graphics, 17);
                    // The wheel origin is placed from layout row 55 so the fan lines up with image
                    // 55.
                    int wheelX = 176 - Renderer.layoutTable[55][5];
                    int wheelY = 195 - Renderer.layoutTable[55][6];
                    // The wheel is a fan of triangles from anchor to consecutive rim points.
                    // The last segment wraps to point 0 through the modulo.
                    for (int segment = 0; segment < wheelRimPoints.length; segment++) {
                        graphics.setColor(segmentColors[segment][segmentUsed[segment]]);
                        // The pointed segment is highlighted while spinning and blinks every other
                        // frame once stopped.
                        if (segment == questionGroups[0] && (wheelSpinning || !wheelSpinning && GameLoop.repaintCount % 2 == 0)) {
                            graphics.setColor(15396420);
                        }
                        graphics.fillTriangle(wheelX + anchor[0], wheelY + anchor[1],
                                wheelX + wheelRimPoints[segment][0], wheelY + wheelRimPoints[segment][1],
                                wheelX + wheelRimPoints[(segment + 1) % wheelRimPoints.length][0],
                                wheelY + wheelRimPoints[(segment + 1) % wheelRimPoints.length][1]);
                    }
                    Renderer.drawImage(55, 176, 195, 0, 0);
                    drawPanel(graphics, 14, 13, 323, 41);
                    System.out.println("14 14 14 14 14 14 14 14 14 ");
                    Renderer.drawText(graphics, 0, GameLoop.gameTexts[16], 28, 33, 2, 6, -1);
                    drawPanel(graphics, 14, 338, 323, 41);
                    System.out.println("15 15 15 15 15 15 15 15");
                    // The label below names the pointed segment with text 94 plus its number.
                    Renderer.drawText(graphics, 1, GameLoop.gameTexts[94 + questionGroups[0]], 28, 359, 0, 6, -1);
                    drawStatusIcon(352 - Renderer.layoutTable[172][3], 416, 0, 256, false);
                    GameLoop.leftSoftKeySprite = 9;
                    GameLoop.rightSoftKeySprite = 13;
                } else if (GameLoop.screenId == 24) {
                    drawBackdrop(graphics, 0, 0, 352, 416, 2, paletteLight[colorScheme][0],
                            paletteLight[colorScheme][1]);
                    if (currentLevel == 6) {
                        for (int hex = 0; hex < hexCenters.length; hex++) {
                            // drawUnit reads avatars[index], so slot 1 is loaded with each hex's
                            // avatar before drawing; avatars[1] keeps the last hex's value
                            // afterwards.
                            avatars[1] = hexAvatars[hex];
                            drawUnit(graphics, 1, 1, hexCenters[hex][0], hexCenters[hex][1], false);
                            if (!pickMade) {
                                drawPanel(graphics, hexCenters[hex][0] - (CodeBreakGame.avatarSize >> 1),
                                        hexCenters[hex][1] + 34 - (Renderer.fontHeights[1] >> 1), CodeBreakGame.avatarSize,
                                        Renderer.fontHeights[1]);
                                System.out.println("16 16 16 16 16 16 16 ");
                                Renderer.drawText(graphics, 1, String.valueOf(hexPrizes[hex]), hexCenters[hex][0],
                                        hexCenters[hex][1] + 34, 0, 3, -1);
                            }
                        }
                        if (!pickMade) {
                            // five second countdown shown as "ss:hh"
                            long remaining;
                            // The seconds are printed with a leading zero. Example: 3456 ms left
                            // gives "03" and "45", shown as "03:45".
                            String seconds = (remaining = 5000L - (System.currentTimeMillis() - pickStartTime)) > 0L
                                    ? new StringBuffer().append("0").append(remaining / 1000L).toString() : "00";
                            int hundredths;
                            String fraction = (hundredths = (int) (remaining > 0L ? remaining % 1000L / 10L : 0L)) < 10
                                    ? new StringBuffer().append("0").append(hundredths).toString()
                                    : String.valueOf(hundredths);
                            String clock = new StringBuffer().append(seconds).append(":").append(fraction).toString();
                            int digitWidth = Renderer.textWidth(1, "0", 0);
                            drawPanel(graphics, 88, 382, 176, Renderer.lineHeights[1]);
                            System.out.println("17 17 17 17 17 17 17 17");
                            // Each character is drawn separately, one digit width apart, starting
                            // two digits left of centre, which keeps the clock from shifting.
                            for (int position = 0; position < clock.length(); position++) {
                                Renderer.drawText(graphics, 1, clock.substring(position, position + 1),
                                        176 - (digitWidth << 1) + digitWidth * position,
                                        382 + (Renderer.lineHeights[1] >> 1), 0, 3, -1);
                            }
                        }
                    } else {
                        for (int player = 0; player < playerCount; player++) {
                            drawUnit(graphics, 0, player, 352 / (playerCount + 1) * (player + 1), 208, false);
                            graphics.setColor(16711680);
                            // Each remaining life is a dot below the player, 22 pixels apart.
                            for (int mark = 0; mark < livesLeft[player]; mark++) {
                                graphics.fillRoundRect(352 / (playerCount + 1) * (player + 1) + mark * 22 - 22,
                                        208 + avatarHeight, 14, 14, 14, 14);
                            }
                        }
                        if (!pickMade) {
                            drawPanel(graphics, 14, 17, 323, Renderer.lineHeights[0]);
                            System.out.println("18 18 18 18 18 18 18 18 ");
                            Renderer.drawText(graphics, 0,
                                    new StringBuffer().append(names[bestAnswerer]).append(" ").append(GameLoop.gameTexts[106])
                                            .toString(),
                                    176, 17 + (Renderer.lineHeights[0] >> 1), 2, 3, -1);
                        }
                        // With one player left, the first player not out is named the winner.
                        if (playersAlive <= 1) {
                            drawPanel(graphics, 14, 17, 323, Renderer.lineHeights[0]);
                            System.out.println("19 19 19 19 19 19 19");
                            int winner = 0;
                            for (int player = 0; player < playerCount; player++) {
                                if (!done[player]) {
                                    winner = player;
                                    break;
                                }
                            }
                            Renderer.drawText(graphics, 0,
                                    new StringBuffer().append(names[winner]).append(GameLoop.gameTexts[91]).toString(), 176,
                                    17 + (Renderer.lineHeights[0] >> 1), 2, 3, -1);
                        }
                    }
                    if (!pickMade) {
                        if (currentLevel == 6) {
                            if (GameLoop.repaintCount % 3 == 0) {
                                // The selection cursor roams on its own: every 3 frames over hexes
                                // in level 6, otherwise every 4 frames over players.
                                pickCursor = (pickCursor + 1) % hexCenters.length;
                            }
                            Renderer.drawImage(61, hexCenters[pickCursor][0], hexCenters[pickCursor][1], 0, 0);
                        } else {
                            // On level 12 the cursor steps every fourth frame and skips players
                            // who are out.
                            if (GameLoop.repaintCount % 4 == 0) {
                                pickCursor = (pickCursor + 1) % playerCount;
                                while (done[pickCursor]) {
                                    pickCursor = (pickCursor + 1) % playerCount;
                                }
                            }
                            Renderer.drawImage(61, 352 / (playerCount + 1) * (pickCursor + 1), 208, 0, 0);
                        }
                        GameLoop.leftSoftKeySprite = 9;
                        GameLoop.rightSoftKeySprite = 13;
                    } else {
                        int targetX;
                        int targetY;
                        if (currentLevel == 6) {
                            targetX = hexCenters[pickCursor][0];
                            targetY = hexCenters[pickCursor][1];
                        } else {
                            targetX = 352 / (playerCount + 1) * (pickCursor + 1);
                            targetY = 208;
                        }
                        // The pick shrinks in over steps 1 to 4: 256 + 1000 / step gives 1256,
                        // 756, 589 and 506.
                        if (explodeStep < 5) {
                            Renderer.drawImageScaled(59, targetX, targetY, 256 + 1000 / explodeStep,
                                    256 + 1000 / explodeStep, 255, 0);
                        } else if (explodeStep == 5) {
                            // Step 5 fills the screen with one colour.
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, 352, 416);
                        } else {
                            Renderer.drawImage(57, targetX, targetY, 0, 0);
                            // The flame overlay shows on 20 of every 30 frames.
                            if (GameLoop.repaintCount % 30 < 20) {
                                Renderer.drawImage(60, targetX, targetY, 0, 0);
                            }
                            int drop = 0;
                            // The bomb piece drops one pixel per two steps after step 2.
                            if (explodeStep > 2) {
                                drop = explodeStep - 2 >> 1;
                            }
                            Renderer.drawImage(58, targetX, targetY + drop, 0, 0);
                            if (currentLevel == 6) {
                                Renderer.drawText(graphics, 2, String.valueOf(hexPrizes[pickCursor]), targetX,
                                        targetY - 26 - (explodeStep >> 1), 0, 3, -1);
                            }
                        }
                        GameLoop.leftSoftKeySprite = -1;
                        GameLoop.rightSoftKeySprite = 13;
                    }
                } else if (GameLoop.screenId == 27) {
                    drawBackdrop(graphics, 0, 0, 352, 416, 2, paletteLight[colorScheme][0],
                            paletteLight[colorScheme][1]);
                    drawPanel(graphics, 11, panelY, 330, panelHeight);
                    System.out.println("20 20 20 20 20 20 20 ");
                    Renderer.drawImage(184, 297, 69, 0, 0);
                    // The transfer message reveals two characters per frame.
                    animCounter++;
                    Renderer.drawWrappedText(graphics, textBlockIds, textBlockStrings, null, textBlockX, textBlockY, textBlockWidth, 0,
                            letterSpacing, lineSpacing, 3, animCounter << 1, false, false);
                    for (int player = 0; player < playerCount; player++) {
                        drawUnit(graphics, 0, player, 352 / (playerCount + 1) * (player + 1), avatarRowY, true);
                    }
                    // During the choice the cursor sits over the target; afterwards the amounts
                    // rise above both players.
                    if (transferStep == 0) {
                        Renderer.drawImage(61, 352 / (playerCount + 1) * (transferTarget + 1), 174, 0, 0);
                    } else {
                        Renderer.drawText(graphics, 1, new StringBuffer().append("-").append(transferAmount).toString(),
                                352 / (playerCount + 1) * (transferTarget + 1), 182 - (transferTicks >> 1), 0, 3, -1);
                        Renderer.drawText(graphics, 1, new StringBuffer().append("+").append(transferAmount).toString(),
                                352 / (playerCount + 1) * (bestAnswerer + 1), 182 - (transferTicks >> 1), 0, 3, -1);
                    }
                    GameLoop.leftSoftKeySprite = transferStep == 0 ? 9 : -1;
                    GameLoop.rightSoftKeySprite = 13;
                } else if (GameLoop.screenId != 19) {
                    // The remaining screens share the question layout: panel, text, timer, answer
                    // slots and the level's bar.
                    int sliding = 0;
                    // Once the level's question count is reached, the panel, timers and bar follow
                    // answerOffsets[0] as the slots slide out.
                    if (questionIndex >= questionCounts[currentLevel]) {
                        sliding = 1;
                    }
                    System.currentTimeMillis();
                    // Flag 162 draws the backdrop, grid lines and the active player.
                    drawBackground(graphics, 0, 162);
                    // Screen 25 draws its own panel.
                    if (GameLoop.screenId != 25) {
                        drawPanel(graphics, 11, panelY + (sliding != 0 ? answerOffsets[0] : 0), 330, panelHeight);
                    }
                    if (Renderer.wrappedLines[0] != null) {
                        short textStyle;
                        // Screen 1 blinks the caption, screens 2 and 11 draw it plainly, and the
                        // other screens pick a style from the frame count; -1 hides it.
                        if (GameLoop.screenId == 1) {
                            textStyle = questionBlinkStyles[GameLoop.repaintCount % questionBlinkStyles.length];
                        } else if (GameLoop.screenId != 2 && GameLoop.screenId != 11) {
                            if (GameLoop.frameCount > 1 && GameLoop.screenId != 28 && GameLoop.screenId != 29) {
                                if (GameLoop.frameCount != 2 && (GameLoop.screenId == GameLoop.pendingScreen || GameLoop.screenId == 2)) {
                                    if (GameLoop.screenId != 3 && GameLoop.screenId != 2) {
                                        textStyle = 0;
                                    } else {
                                        textStyle = 512;
                                    }
                                } else {
                                    textStyle = 256;
                                }
                            } else {
                                textStyle = -1;
                            }
                        } else {
                            textStyle = 0;
                        }
                        if (textStyle >= 0) {
                            Renderer.drawWrappedText(graphics, textBlockIds, textBlockStrings, null, textBlockX, textBlockY,
                                    textBlockWidth, 0, letterSpacing, lineSpacing, 3 | textStyle, -1, false, false);
                        }
                    }
                    // The timer circle shows the bank for shared-timer levels, and the turn's
                    // remaining time only on screens 2 and 11 otherwise.
                    if (timerShownFlags[currentLevel][0] == 1) {
                        String timeText = "";
                        // Levels 4 and 10 print the seconds left before the current player's
                        // deadline inside the timer circle. Other levels pass an empty string.
                        if (currentLevel == 4 || currentLevel == 10) {
                            // Levels 4 and 10 print whole seconds left in the bank.
                            timeText = new StringBuffer().append("")
                                    .append((timeBanks[currentPlayer] - turnElapsedTime) / 1000L).toString();
                        }
                        if (sharedTimerFlags[currentLevel] == 1) {
                            drawTimerCircle(graphics, timeText, 297, 69 + (sliding != 0 ? answerOffsets[0] : 0), 1120031,
                                    6902784, (int) (timeBanks[currentPlayer] - turnElapsedTime),
                                    (int) timeBankTotals[currentPlayer]);
                        } else if (GameLoop.screenId == 2 || GameLoop.screenId == 11) {
                            // For example, a 36000 ms level with 12500 ms elapsed shows "23".
                            drawTimerCircle(graphics, String.valueOf((levelDurations[currentLevel] - turnElapsedTime) / 1000L), 297, 69,
                                    1120031, 6902784, (int) (levelDurations[currentLevel] - turnElapsedTime), levelDurations[currentLevel]);
                        }
                    }
                    if (GameLoop.screenId == 13) {
                        // After four frames the result text blinks, shown on four of every six
                        // frames.
                        if (GameLoop.repaintCount > 4 && GameLoop.repaintCount % 6 > 1) {
                            // With the timer shown, the result text is centred in the space left
                            // of it.
                            if (timerShownFlags[currentLevel][0] == 1 && sharedTimerFlags[currentLevel] == 1) {
                                Renderer.drawText(graphics, 1, GameLoop.gameTexts[answeredRight ? 2 : 3],
                                        176 - (circleRadius * 3 >> 1), panelY + (panelHeight >> 1), 4, 3, -1);
                            } else {
                                Renderer.drawText(graphics, 2, GameLoop.gameTexts[answeredRight ? 2 : 3], 176,
                                        panelY + (panelHeight >> 1), 4, 3, -1);
                            }
                        }
                    } else if (GameLoop.screenId == 28 || GameLoop.screenId == 29) {
                        animCounter++;
                        // On step 0 the message is revealed; on step 1 the icon squashes
                        // vertically by 26 per frame.
                        if (messageStep == 0) {
                            Renderer.drawImage(184, 297, 69, 0, 0);
                            Renderer.drawWrappedText(graphics, textBlockIds, textBlockStrings, null, textBlockX, textBlockY,
                                    textBlockWidth, 0, letterSpacing, lineSpacing, 3, animCounter << 1, false, false);
                        } else {
                            Renderer.drawImageScaled(184, 297, 69, 256, 256 - animCounter * 26, 255, 0);
                        }
                    }
                    // Screen 22 draws no answer slots.
                    if (GameLoop.screenId != 22) {
                        int itemY = itemTop;
                        for (int slot = 0; slot < 4; slot++) {
                            // answer slots slide in and out one after another
                            if ((GameLoop.screenId == 2 || GameLoop.screenId == 1 || GameLoop.screenId == 23)
                                    && GameLoop.frameCount > slot << 2) {
                                if (GameLoop.screenId == 2) {
                                    // Screen 2 halves the offset toward 0. Example: -352, -176,
                                    // -88, -44, -22, -11, -5, -2, -1, 0.
                                    answerOffsets[slot] /= 2;
                                } else if (questionIndex > 0 || currentPlayer > 0) {
                                    // Other screens slide slots out by starting at -1 and
                                    // doubling; the first question of the first player keeps them
                                    // where they are.
                                    if (answerOffsets[slot] == 0) {
                                        answerOffsets[slot] = -1;
                                    } else if (answerOffsets[slot] > -352) {
                                        answerOffsets[slot] <<= 1;
                                    }
                                }
                            }
                            short answerStyle = 256;
                            boolean highlighted = false;
                            if (currentLevel != 7 && currentLevel != 13) {
                                // Screen 12 blinks the chosen slot; screen 13 marks the right
                                // answer and blinks the chosen one over it.
                                if (GameLoop.screenId == 12) {
                                    if (selectedAnswer == slot) {
                                        answerStyle = selectionBlinkStyles[GameLoop.repaintCount % selectionBlinkStyles.length];
                                    }
                                    highlighted = true;
                                } else if (GameLoop.screenId == 13) {
                                    if (answerOrder[slot] == 0) {
                                        answerStyle = 0;
                                        highlighted = true;
                                    }
                                    if (selectedAnswer == slot && (!highlighted || GameLoop.repaintCount % 2 == 0)) {
                                        answerStyle = 512;
                                    }
                                } else {
                                    answerStyle = selectedAnswer == slot ? (short) 512 : (short) 0;
                                    highlighted = selectedAnswer == slot;
                                }
                            } else {
                                answerStyle = selectedAnswer == slot ? (short) 512 : (short) 0;
                                highlighted = selectedAnswer == slot;
                            }
                            int answerY = itemY;
                            // In levels 7 and 13, slots are placed by their answerOrder position
                            // instead of in sequence, and drawn unstyled.
                            if ((currentLevel == 7 || currentLevel == 13) && (GameLoop.screenId == 13 || GameLoop.screenId == 5
                                    || GameLoop.screenId == 1 || GameLoop.screenId == 29)) {
                                // The slot's row follows its answerOrder position, spaced by
                                // cellSize + itemGap.
                                answerY = itemTop + answerOrder[slot] * (cellSize + itemGap);
                                answerStyle = 0;
                            }
                            // The slot bounds are recorded even on screens where the slots are not
                            // drawn.
                            slotLeft[slot] = answerOffsets[slot];
                            slotTop[slot] = answerY;
                            slotRight[slot] = answerOffsets[slot] + 218;
                            slotBottom[slot] = answerY + cellSize;
                            // Screens 25 and 26 hide the slots, and itemY only advances for drawn
                            // slots.
                            if (GameLoop.screenId != 26 && GameLoop.screenId != 25) {
                                drawSlot(graphics, answerOffsets[slot], answerY, slot, highlighted);
                                if (answerStyle >= 0) {
                                    Renderer.drawText(graphics, 0,
                                            GameLoop.stringGroups[questionGroups[currentGroupIndex]][questionTextIndex + answerOrder[slot] + 1],
                                            cellSize + answerOffsets[slot] + 2, answerY + (cellSize + itemGap >> 1), 1,
                                            6 | answerStyle, -1);
                                }
                                itemY += cellSize + itemGap;
                            }
                        }
                    }
                    // The bar sits at 364 and rises with answerOffsets[0] while the slots slide
                    // out at the game's end.
                    int barTop = 364 - (sliding != 0 ? answerOffsets[0] : 0);
                    // Level 0 draws ten cells of 19 pixels, the first rightCounts cells filled,
                    // with the medal icons over their thresholds.
                    if (currentLevel == 0) {
                        barTop -= 26;
                        graphics.setColor(16704860);
                        graphics.fillRect(10, barTop, 192, 26);
                        // Ten 19-pixel cells starting at x 11. The first
                        // rightCounts[currentPlayer] cells are filled.
                        for (int cell = 0; cell < 10; cell++) {
                            graphics.setColor(16704860);
                            graphics.fillRect(11 + cell * 19, barTop, 19, 26);
                            graphics.setColor(cell < rightCounts[currentPlayer] ? 6724095 : 3492188);
                            graphics.fillRect(12 + cell * 19, barTop + 2, 17, 22);
                        }
                        // Slanted caps above and below finish the bar.
                        drawShadedBar(graphics, 10, barTop - 2, 192, 2, 16704860, 3492188, 0);
                        drawShadedBar(graphics, 10, barTop + 26, 192, 2, 3492188, 16704860, 1);
                        Renderer.drawImage(169, medalThresholds[currentLevel][0] * 19 + 1, barTop - 3, 0, 0);
                        Renderer.drawImage(170, medalThresholds[currentLevel][1] * 19 + 1, barTop - 3, 0, 0);
                        Renderer.drawImage(171, medalThresholds[currentLevel][2] * 19 + 1, barTop - 3, 0, 0);
                    } else if (currentLevel != 3 && currentLevel != 9) {
                        // Level 8 shows the group chosen by the wheel.
                        if (currentLevel == 8) {
                            drawPanel(graphics, 14, 338, 205, 41);
                            Renderer.drawText(graphics, 0, GameLoop.gameTexts[94 + questionGroups[0]], 28, 359, 2, 6, -1);
                        } else if (currentLevel == 1) {
                            // The ladder image is centred; the subtraction binds before the shift.
                            int ladderX = 352 - Renderer.layoutTable[51][3] >> 1;
                            Renderer.drawImage(51, ladderX, barTop, 0, 0);
                            int style = 0;
                            for (int step = 0; step < pointValues[currentLevel].length; step++) {
                                // Labels up to the current streak are drawn in style 0, the rest
                                // in style 256.
                                if (currentPlayer >= 0 && step <= rightStreaks[currentPlayer]) {
                                    style = 0;
                                }
                                Renderer.drawText(graphics, 0, String.valueOf(pointValues[currentLevel][step]),
                                        ladderX + barOffsets[step], barTop, 1, 3 | style, -1);
                                style = 256;
                            }
                            // During an answer with a streak, the key 9 hint is shown.
                            if (GameLoop.screenId == 11 && rightStreaks[currentPlayer] > 0) {
                                Renderer.drawText(graphics, 1,
                                        new StringBuffer().append("0 - ").append(GameLoop.gameTexts[107]).toString(), 176, 415, 0,
                                        65, -1);
                            }
                        } else if (currentLevel == 2) {
                            // Level 2 shows the wheel's group and, while a wager stands, its
                            // amount.
                            drawPanel(graphics, 14, 338, 205, 41);
                            Renderer.drawText(graphics, 0, GameLoop.gameTexts[94 + questionGroups[0]], 28, 359, 2, 6, -1);
                            if (wagerPlaced) {
                                Renderer.drawText(graphics, 1,
                                        new StringBuffer().append(GameLoop.gameTexts[108]).append(" - ").append(wagerAmount).toString(),
                                        176, 415, 0, 65, -1);
                            }
                            if (GameLoop.screenId == 25) {
                                // Step 1 shows the yes/no menu; step 2 shows the score and the
                                // wager with arrows.
                                if (wagerStep == 1) {
                                    Carousel.render(graphics);
                                    Renderer.drawText(graphics, 1, GameLoop.gameTexts[109], 176, panelY + (panelHeight >> 1), 0,
                                            3, -1);
                                } else if (wagerStep == 2) {
                                    drawPanel(graphics, -17, 156, 381, 104);
                                    Renderer.drawText(graphics, 0,
                                            new StringBuffer().append(GameLoop.gameTexts[110]).append(" ").toString(), 17, 190, 2,
                                            6, -1);
                                    Renderer.drawText(graphics, 0,
                                            new StringBuffer().append(GameLoop.gameTexts[111]).append(" ").toString(), 17, 224, 2,
                                            6, -1);
                                    Renderer.drawText(graphics, 1, String.valueOf(scores[currentPlayer]), 335, 190, 2, 10,
                                            -1);
                                    Renderer.drawText(graphics, 1, String.valueOf(wagerAmount), 335, 224, 2, 10, -1);
                                    // blinking arrows beside the wager
                                    if ((GameLoop.repaintCount & 3) > 0) {
                                        arrowLeftX = 330 - Renderer.textWidth(1, String.valueOf(wagerAmount), 2);
                                        arrowLeftY = 224;
                                        arrowRightX = 340;
                                        arrowRightY = 224;
                                        // The left arrow shows while the wager can go down, and
                                        // the right one while it can go up.
                                        if (wagerAmount > 0) {
                                            Renderer.drawImage(16, arrowLeftX, arrowLeftY, 0, 0);
                                        }
                                        if (scores[currentPlayer] > wagerAmount && wagerAmount < 9999) {
                                            Renderer.drawImage(17, arrowRightX, arrowRightY, 0, 0);
                                        }
                                    }
                                }
                            }
                        } else if (currentLevel != 5 && currentLevel != 11) {
                            if (currentLevel != 7 && currentLevel != 13) {
                                // Level 15 shows a bar of the bank left, for the previous player
                                // while showPreviousPlayer is set.
                                if (currentLevel == 15) {
                                    int player = currentPlayer;
                                    if (showPreviousPlayer) {
                                        player = (currentPlayer - 1 + playerCount) % playerCount;
                                    }
                                    Renderer.drawImage(62, 29, 364, 0, 0);
                                    Renderer.drawImage(63, 323, 364, 0, 0);
                                    if (bonusTimes[player] > 0L) {
                                        short maxHeight = Renderer.layoutTable[62][4];
                                        int minHeight = Renderer.layoutTable[62][4] >> 2;
                                        int barStart = 29 + Renderer.layoutTable[62][3];
                                        int barEnd = 352 - (29 + Renderer.layoutTable[63][3]);
                                        // The bar is full when the time left equals twice
                                        // bonusTimes[bonusLeader], and it is cut short
                                        // proportionally below that.
                                        int fillEnd = (int) (barStart + (barEnd - barStart)
                                                * (timeBanks[player] - turnElapsedTime) / (bonusTimes[bonusLeader] << 1));
                                        // The bar is drawn as segments every 9 pixels, growing
                                        // taller and shifting colour toward its far end.
                                        for (int x = barStart; x < fillEnd; x += 9) {
                                            int segmentHeight = minHeight + (maxHeight - minHeight) * (x - barStart)
                                                    / (barEnd - barStart);
                                            graphics.setColor(Renderer.blendColor(16759552, 4521728,
                                                    255 * (x - barStart) / (barEnd - barStart)));
                                            graphics.fillRect(x, 364 - (segmentHeight >> 1), 7, segmentHeight);
                                            graphics.setColor(16777215);
                                            graphics.drawRect(x, 364 - (segmentHeight >> 1), 6, segmentHeight - 1);
                                        }
                                    }
                                }
                            } else {
                                // Levels 7 and 13 list the four entries, with the entered slot
                                // numbers in their colours and "?" for the rest.
                                drawPanel(graphics, 58, 312, 117, (Renderer.fontHeights[0] + 1 << 2) + 13);
                                int rowY = 318;
                                byte boxHeight = Renderer.fontHeights[0];
                                for (int entry = 0; entry < enteredOrder.length; entry++) {
                                    String label;
                                    int color;
                                    int style;
                                    if (entry < enteredCount) {
                                        label = String.valueOf(enteredSlots[entry] + 1);
                                        color = Carousel.colorPairs[enteredSlots[entry]][0];
                                        style = 0;
                                    } else {
                                        label = "?";
                                        color = 4473924;
                                        style = 512;
                                        // The next empty entry blinks.
                                        if (entry == enteredCount && GameLoop.repaintCount % 10 < 5) {
                                            color = 6710886;
                                        }
                                    }
                                    graphics.setColor(0);
                                    graphics.fillRect(89, rowY, 54, boxHeight + 1);
                                    graphics.setColor(color);
                                    graphics.drawRect(90, rowY + 2, 51, boxHeight - 4);
                                    graphics.drawRect(91, rowY + 1, 49, boxHeight - 2);
                                    Renderer.drawText(graphics, 0, label, 82, rowY, 0, 0x11 | style, -1);
                                    Renderer.drawText(graphics, 0, label, 150, rowY, 0, 0x11 | style, -1);
                                    rowY += boxHeight + 1;
                                }
                                // While some but not all slots are entered, the key 9 undo hint
                                // shows.
                                if (enteredCount > 0 && enteredCount < enteredOrder.length) {
                                    Renderer.drawText(graphics, 1,
                                            new StringBuffer().append("0 - ").append(GameLoop.gameTexts[104]).toString(), 176,
                                            415, 0, 65, -1);
                                }
                            }
                        } else if (GameLoop.screenId == 26) {
                            // Levels 5 and 11 on screen 26 draw the target menu.
                            Carousel.render(graphics);
                            Renderer.drawText(graphics, 1, GameLoop.gameTexts[112], 176 - (circleRadius * 3 >> 1),
                                    panelY + (panelHeight >> 1), 0, 3, -1);
                        } else {
                            // The fuse starts right of the bomb image.
                            int fuseLeft = 22 + fuseImageHeight;
                            if (fuseState == 0) {
                                int sparkX;
                                int sparkY;
                                if (currentLevel == 11) {
                                    int bombSprite = 195;
                                    // The bomb shows sprite 196 only on frames where bombTicks
                                    // reaches bombFlickerDelay.
                                    bombFlickerDelay = (int) (1L + (levelDurations[currentLevel] - turnElapsedTime) / 1000L);
                                    if (bombTicks++ >= bombFlickerDelay) {
                                        bombTicks = 0;
                                        bombSprite++;
                                    }
                                    if (GameLoop.screenId != 22) {
                                        Renderer.drawImage(bombSprite, 22, 347, 0, 0);
                                    }
                                    // The level 11 spark sits 20 pixels further along the fuse.
                                    sparkX = fuseLeft + (fuseLength + 20);
                                    int point;
                                    // Walks to the first path point whose x is past fuseLength (at
                                    // most the last), so fusePath must be ordered by x; the spark
                                    // lies on the line from the point before it.
                                    for (point = 1; point < fusePath.length - 1 && fusePath[point][0] <= fuseLength; point++) {}
                                    // Example: fuseLength 58 lies between (43, 10) and (74, 2),
                                    // giving 347 + 10 - 8 * 15 / 31 = 354.
                                    sparkY = 347 + fusePath[point - 1][1] + (fusePath[point][1] - fusePath[point - 1][1])
                                            * (fuseLength - fusePath[point - 1][0]) / (fusePath[point][0] - fusePath[point - 1][0]);
                                } else {
                                    // Level 5 draws the fuse image, clipped to the burnt length on
                                    // the answer screens.
                                    if (GameLoop.screenId == 22 || GameLoop.screenId != 11) {
                                        Renderer.drawImage(194, 22, 347, 0, 0);
                                    }
                                    if (GameLoop.screenId != 22) {
                                        // The clip width grows with fuseLength, revealing more
                                        // of the sprite. It is reset to the full 352x416 screen
                                        // afterwards so later drawing is not cut.
                                        graphics.setClip(22, 347, fuseLength + fuseImageHeight, fuseImageHeight);
                                        Renderer.drawImage(194, 22, 347, 0, 0);
                                        graphics.setClip(0, 0, 352, 416);
                                    }
                                    sparkX = fuseLeft + fuseLength;
                                    int point;
                                    for (point = 1; point < fusePath.length - 1 && fusePath[point][0] <= fuseLength; point++) {}
                                    sparkY = 347 + fusePath[point - 1][1] + (fusePath[point][1] - fusePath[point - 1][1])
                                            * (fuseLength - fusePath[point - 1][0]) / (fusePath[point][0] - fusePath[point - 1][0]);
                                }
                                if (GameLoop.screenId == 11) {
                                    // The spark pulses over ten frames and alternates colours
                                    // every three.
                                    ringSize = 29 + GameLoop.repaintCount % 10;
                                    Renderer.fillStar(graphics, sparkX, sparkY, ringSize >> 1, ringSize >> 2, 5,
                                            GameLoop.repaintCount * 10, GameLoop.repaintCount % 6 < 3 ? 16776960 : 16711680);
                                    Renderer.fillStar(graphics, sparkX, sparkY, ringSize >> 2, ringSize >> 3, 5,
                                            GameLoop.repaintCount * 10, GameLoop.repaintCount % 6 < 3 ? 16711680 : 16776960);
                                }
                            } else if (fuseState == 1 && ringSize > 0) {
                                // After the blast the star is centred on the bomb.
                                Renderer.fillStar(graphics, 22 + fuseImageHeight / 2, 347 + fuseImageHeight / 2, ringSize >> 1,
                                        ringSize >> 2, 5, GameLoop.repaintCount << 4, GameLoop.repaintCount % 6 < 3 ? 16776960 : 16711680);
                                Renderer.fillStar(graphics, 22 + fuseImageHeight / 2, 347 + fuseImageHeight / 2, ringSize >> 2,
                                        ringSize >> 3, 5, GameLoop.repaintCount << 4, GameLoop.repaintCount % 6 < 3 ? 16711680 : 16776960);
                                graphics.setColor(16777215);
                                // bombTicks 1 draws a white disc twice the fuse size, and ticks 2
                                // and 4 flash the whole screen white.
                                if (bombTicks == 1) {
                                    graphics.fillRoundRect(22 - (fuseImageHeight >> 1), 347 - (fuseImageHeight >> 1), fuseImageHeight << 1,
                                            fuseImageHeight << 1, fuseImageHeight << 1, fuseImageHeight << 1);
                                }
                                if (bombTicks == 2 || bombTicks == 4) {
                                    graphics.fillRect(0, 0, 352, 416);
                                }
                            }
                            if (currentLevel == 5) {
                                drawPanel(graphics, 141, 413 - Renderer.lineHeights[0], 70, Renderer.lineHeights[0]);
                                Renderer.drawText(graphics, 0,
                                        new StringBuffer().append(rightCounts[currentPlayer]).append("/")
                                                .append(targetCount).toString(),
                                        176, 416 - (Renderer.lineHeights[0] >> 1) - 3, 2, 3, -1);
                            }
                        }
                    } else {
                        // Levels 3 and 9 show a time bar with a marker and the current points in
                        // the timer circle.
                        int barLeft = 44 + (Renderer.lineHeights[0] >> 2);
                        short timeBarHeight = Renderer.layoutTable[52][4];
                        // The marker moves from 106 to 2 pixels right of barLeft over the
                        // duration. Example: 10000 ms with 5000 elapsed gives barLeft + 54.
                        int markerX = (int) (barLeft + 104 - 104L * turnElapsedTime / levelDurations[currentLevel] + 2L);
                        Renderer.drawImage(52, barLeft, barTop, 0, 0);
                        // A right answer highlights the bonus share of the bar.
                        if (GameLoop.screenId == 13 && answeredRight) {
                            // On a correct answer, the highlighted width is the share of the
                            // marker's distance given by bonusTimeLeft / bonusTimeTotal.
                            int bonusWidth = (int) ((markerX - barLeft) * bonusTimeLeft / bonusTimeTotal);
                            Renderer.directGraphics.setARGBColor(-1431655681);
                            graphics.fillRect(barLeft, barTop - (timeBarHeight >> 1), bonusWidth, timeBarHeight);
                        }
                        drawTimerCircle(graphics, String.valueOf(questionPoints), 44, barTop, 1120031, 6902784,
                                (int) (levelDurations[currentLevel] - turnElapsedTime), levelDurations[currentLevel]);
                        Renderer.drawImage(50, 44, barTop, 0, 0);
                        // The marker triangle shows only while a turn's time is counted.
                        if ((GameLoop.screenId == 11 || GameLoop.screenId == 12 || GameLoop.screenId == 13) && turnElapsedTime != 0L) {
                            // marker triangle above the time bar
                            int leftX = markerX - 22;
                            int leftY = barTop - 22 - (timeBarHeight >> 2);
                            int rightX = markerX + 22;
                            int rightY = barTop - 22 - (timeBarHeight >> 2);
                            int tipX = markerX;
                            int tipY = barTop - (timeBarHeight >> 2);
                            graphics.setColor(3568599);
                            graphics.fillTriangle(leftX, leftY, rightX, rightY, tipX, tipY);
                            graphics.setColor(3492188);
                            graphics.drawLine(leftX, leftY, rightX, rightY);
                            graphics.drawLine(leftX + 1, leftY + 1, rightX - 2, rightY + 1);
                            graphics.drawLine(leftX, leftY, tipX, tipY);
                            graphics.drawLine(leftX - 1, leftY, tipX - 1, tipY);
                            graphics.drawLine(rightX, rightY, tipX, tipY);
                            graphics.drawLine(rightX + 1, rightY, tipX + 1, tipY);
                        }
                    }
                    // Screen 25 shows the left key only when the menu is not swaying and never the
                    // right key.
                    if (GameLoop.screenId == 25) {
                        if (Carousel.swayOffset == 0) {
                            GameLoop.leftSoftKeySprite = 9;
                        } else {
                            GameLoop.leftSoftKeySprite = -1;
                        }
                        GameLoop.rightSoftKeySprite = -1;
                    } else if (GameLoop.screenId != 11 && GameLoop.screenId != 13 && GameLoop.screenId != 29 && GameLoop.screenId != 26
                            && (GameLoop.screenId != 1 || answerOffsets[3] > -352) && (GameLoop.screenId != 28 || messageStep != 0)) {
                        GameLoop.leftSoftKeySprite = -1;
                        GameLoop.rightSoftKeySprite = 13;
                    } else {
                        GameLoop.leftSoftKeySprite = 9;
                        GameLoop.rightSoftKeySprite = 13;
                    }
                }
            } else {
                // Screens 50 and 51 draw a framed box with the heading text 92.
                drawBackground(graphics, 0, 13);
                Renderer.drawText(graphics, 1, GameLoop.gameTexts[92], 176, 26, 0, 3, -1);
                graphics.setColor(3355443);
                graphics.fillRect(33, 104, 286, 208);
                drawFramedBox(graphics, 33, 104, 286, 208, 11);
                // Screen 51 shows the run records, one row per frame.
                if (GameLoop.screenId == 51) {
                    drawRecordPage(graphics, 55, 115 + Renderer.fontHeights[0], 297, 301 - Renderer.fontHeights[0], 1,
                            statsPage, GameLoop.frameCount);
                }
                Renderer.drawImage(44, 176, 93, 0, 0);
                Renderer.drawImage(45, 176, 323, 0, 0);
                GameLoop.leftSoftKeySprite = 9;
                GameLoop.rightSoftKeySprite = -1;
                // Screen 50 shows the ending text only while the icon is at 176, so the text
                // disappears as the icon slides away.
                if (GameLoop.screenId == 50) {
                    drawStatusIcon(statusIconX, 416, 0, 256, GameLoop.frameCount < textBlockStrings[0].length() && !GameLoop.transitionIn);
                    if (statusIconX == 176) {
                        Renderer.drawWrappedText(graphics, textBlockIds, textBlockStrings, null, 176, 69, 264, 0, 2, 16, 3,
                                GameLoop.frameCount, true, false);
                    }
                }
            }
        } else {
            // Screens 33 and 34 show the intro text and the status icon.
            drawBackground(graphics, 0, 16);
            drawStatusIcon(statusIconX, statusIconY, 1, statusIconScale, GameLoop.frameCount < textBlockStrings[0].length());
            Renderer.drawWrappedText(graphics, textBlockIds, textBlockStrings, null, 176, 69, 264, 0, 2, 16, 3, textRevealTicks++,
                    true, false);
            if (isLastPage) {
                GameLoop.leftSoftKeySprite = 9;
                GameLoop.rightSoftKeySprite = 13;
            } else {
                GameLoop.leftSoftKeySprite = 12;
                GameLoop.rightSoftKeySprite = 13;
            }
        }
        if (pausePopup == 0) {
            // The right key is only passed on when pauseAllowed is set.
            GameLoop.drawSoftKeys(GameLoop.leftSoftKeySprite, pauseAllowed ? GameLoop.rightSoftKeySprite : -1);
            return;
        }
        // With a popup open, only the left key shows.
        GameLoop.drawSoftKeys(9, -1);
    }

	/**
	 * Draws a rounded panel: a border colour ring 3 pixels wide, the top half in one colour and
	 * the bottom half in another through clipping, and a rounded band across the middle in the
	 * bottom colour; the clip is reset to the full 352 by 416 screen.
	 */
	static void drawPanel(Graphics graphics, int x, int y, int width, int height)
	{

		graphics.setColor(16704860);
		graphics.fillRoundRect(x - 3, y - 3, width + 6, height + 6, 22, 22);
		graphics.setClip(x, y, width, height >> 1);
		graphics.setColor(3492188);
		graphics.fillRoundRect(x, y, width, height, 22, 22);
		graphics.setClip(x, y + (height >> 1), width, height >> 1);
		graphics.setColor(2701900);
		graphics.fillRoundRect(x, y, width, height, 22, 22);
		graphics.setClip(0, 0, 352, 416);

		graphics.fillRoundRect(x, y + (height >> 1) - 10, width, 20, width, 20);
	}

	/**
	 * Draws one answer slot from the prerendered image, a coloured frame around the number box,
	 * and the slot number.
	 */
	private static void drawSlot(Graphics graphics, int x, int y, int index, boolean selected)
	{
		graphics.drawImage(cellImages[(selected ? 1 : 0)], x, y + 1, 0);
		// The slot colour pair comes from Carousel.colorPairs; a selected slot takes entry 0 and
		// an unselected one entry 1.
		graphics.setColor(Carousel.colorPairs[index][(!selected ? 1 : 0)]);
		graphics.drawRect(x + 3, y + 4, cellSize - 7, cellSize - 9);
		graphics.drawRect(x + 4, y + 3, cellSize - 9, cellSize - 7);
		Renderer.drawText(graphics, 1, String.valueOf(index + 1), x + (cellSize >> 1) + 1, y + (cellSize >> 1) + 1, 0, 3, -1);
	}

	/**
	 * Draws a round timer: the base colour fills the disc, a sector of the fill colour shows the
	 * share left, and image 50 frames it with the label in the centre.
	 */
	private static void drawTimerCircle(Graphics graphics, String label, int centerX, int centerY, int backColor, int fillColor, int progress, int total)
	{
		// sector angle from the progress
		int angle = progress * 360 / total;
		// A full circle is filled with the fill colour; no arc is drawn at 0 or 360.
		graphics.setColor(angle == 360 ? fillColor: backColor); // fill colour by progress
		// fill the circle with its base colour
		graphics.fillRoundRect(centerX - circleRadius + 1, centerY - circleRadius + 1, circleSize - 2, circleSize - 2,
				circleSize - 2, circleSize - 2);
		// The sector starts at the top (90 degrees) and sweeps counter-clockwise, as MIDP fillArc
		// measures angles.
		if (angle > 0 && angle < 360)
		{
			graphics.setColor(fillColor);
			// fill the sector
			graphics.fillArc(centerX - circleRadius + 1, centerY - circleRadius + 1, circleSize - 2, circleSize - 2,
					90, angle);
		}
		Renderer.drawImage(50, // the timer circle's frame
				centerX, centerY, 0, 0);
		if (label != null) {
			Renderer.drawText(graphics, 0, label, centerX, centerY, 1, 3, -1);
		}
	}

	/*
	 * Draws the animated backdrop: a growing ring fading into the base colour, particles and rays
	 */
	private static void drawBackdrop(Graphics graphics, int x, int y, int width, int height,
			int maxRadius, int baseColor, int rayColor)
	{

		// Draws a clipped backdrop: the base colour, a ring growing from the centre every 64
		// frames, star particles spawned every 9 frames and two sets of rays turning in opposite
		// directions.
		int halfWidth = width / 2;
		int halfHeight = height / 2;

		// Half width plus half height is at least the distance to a corner, so rays reach every
		// edge.
		int length = halfWidth + halfHeight;
		graphics.setClip(x, y, width, height);
		graphics.setColor(baseColor);
		graphics.fillRect(x, y, width, height);
		int ringStep = GameLoop.repaintCount % 64;
		// The ring grows from the centre to the full height over 64 ticks; at ringStep 32 with height
		// 416 the edge is 208.
		int arcX = x + width / 2 - height / 2 * ringStep / 64;
		int arcY = y + height / 2 - height / 2 * ringStep / 64;
		int arcEdge = (height / 2 * ringStep / 64) << 1;
		// The ring fades from the ray colour into the base colour as it grows.
		graphics.setColor(Renderer.blendColor(rayColor, baseColor, 255 * ringStep / 64));
		graphics.drawRoundRect(arcX, arcY, arcEdge, arcEdge, arcEdge, arcEdge);


		int startX = x + width / 2;
		int startY = y + height / 2;
		// a new particle every 9 frames
		if (GameLoop.repaintCount % 9 == 0) {
			for (int k = 0; k < particles.length; k++)
				if (particles[k][0] == 0) {
					particles[k][0] = 1; particles[k][1] = 0;
					particles[k][3] = startX; particles[k][4] = startY;
					// Java's % keeps the sign of nextInt(), so the jitter is symmetric around
					// width / 50; particleDirX and particleDirY pick the quadrant.
					particles[k][5] = (width / 50 + GameScreen.random.nextInt() % (1 + width / 100)) * particleDirX;
					particles[k][6] = (height / 50 + GameScreen.random.nextInt() % (1 + height / 100)) * particleDirY;
					// The particle size is a tenth of the width, give or take a twentieth.
					// Example: width 352 gives 35 with up to 16 either way.
					particles[k][2] =
					width / 10 + GameScreen.random.nextInt() % (width / 20);
					// rotate the next particle's direction
					if ((particleDirX == 1) && (particleDirY == 1)) {
						particleDirY = 0xFFFFFFFF; break; }
					if ((particleDirX == 1) && (particleDirY == 0xFFFFFFFF)) {
						particleDirX = 0xFFFFFFFF; break; }
					if ((particleDirX == 0xFFFFFFFF) && (particleDirY == 0xFFFFFFFF)) {
						particleDirY = 1; break; }
					if ((particleDirX != 0xFFFFFFFF) || (particleDirY != 1))
						break;
					particleDirX = 1;

					break;
				} }
		for (int k = 0; k < particles.length; k++) {
			if (particles[k][0] == 1) {
				// Each active particle ages one frame and moves by its step.
				particles[k][1] += 1;
				particles[k][3] += particles[k][5];
				particles[k][4] += particles[k][6];

				Renderer.fillStar(graphics, particles[k][3], particles[k][4], particles[k][2], particles[k][2] / 2, 5,
						particles[k][1] * 10, Renderer.blendColor(rayColor, baseColor, 255 * (particles[k][1] / 2) / 50));
				if (particles[k][1] >= 50) // a 50-frame lifetime
					particles[k][0] = 0;
			}
		}
		/* the turning rays of the backdrop */
		int reverseAngle = 512 - (GameLoop.repaintCount << 1) % 512;
		for (int k = 0; k < rayAngles.length; k++)
		{
			// The sine table covers a full turn in 512 steps, and reading 127 steps ahead gives
			// the cosine; products are shifted right by 16 as fixed-point values. Each rayAngles
			// row holds two angles that bound one ray wedge.
			Renderer.fillTriangle(graphics, startX, startY,
					startX + (length * Renderer.sinTable[(rayAngles[k][0] + reverseAngle + 127) % 512] >> 16),
					startY + (length * Renderer.sinTable[(rayAngles[k][0] + reverseAngle) % 512] >> 16),
					startX + (length * Renderer.sinTable[(rayAngles[k][1] + reverseAngle + 127) % 512] >> 16),
					startY + (length * Renderer.sinTable[(rayAngles[k][1] + reverseAngle) % 512] >> 16), rayColor);
		}
		int forwardAngle = (GameLoop.repaintCount << 1) % 512;
		for (int k = 0; k < rayAngles.length; k++)
		{
			Renderer.fillTriangle(graphics, startX, startY,
					startX + (length * Renderer.sinTable[(rayAngles[k][0] + forwardAngle + 127) % 512]
							>> 16),
							startY + (length * Renderer.sinTable[(rayAngles[k][0] + forwardAngle) % 512] >> 16),
							startX + (length * Renderer.sinTable[(rayAngles[k][1] + forwardAngle + 127) % 512]
									>> 16),
									startY + (length * Renderer.sinTable[(rayAngles[k][1] + forwardAngle) % 512] >> 16),
									rayColor);
		}




		// The clip is reset to the full screen for later drawing.
		graphics.setClip(0, 0, 352, 416);
	}

	// draws the background layers selected by the flag bits
	private static void drawBackground(Graphics graphics, int offsetX, int flags)
	{
		// Each flag bit adds one layer, drawn in the order tested, so later layers paint over
		// earlier ones. Example: 162 draws the backdrop, grid lines and active player.
		if ((flags & 1) != 0)
		{
			// Image 41 scrolls one pixel per frame, tiled three times so there is no gap.
			int scroll = GameLoop.repaintCount % Renderer.layoutTable[41][3];
			Renderer.drawImage(41, scroll, 0, 0, 0);
			Renderer.drawImage(41, scroll - Renderer.layoutTable[41][3], 0, 0, 0);
			Renderer.drawImage(41, scroll + Renderer.layoutTable[41][3], 0, 0, 0);
			graphics.setColor(69153);
			// The area below the image is filled with one colour.
			graphics.fillRect(0, 416 - (416 - Renderer.layoutTable[41][4]), 352, 416 - Renderer.layoutTable[41][4]);
		}
		if ((flags & 2) != 0)
		{
			drawBackdrop(graphics, offsetX, 0, 352, 416, 2, gradientColors[colorScheme][0], gradientColors[colorScheme][1]);
		}
		if ((flags & 4) != 0)
		{
			int spanX = 352 + Renderer.layoutTable[46][3];
			int spanY = 312 + Renderer.layoutTable[46][4];
			for (int col = 0; col < 2; col++)
			{
				for (int row = 0; row < 2; row++)
				{
					// Four copies of image 46 drift diagonally, wrapping past the screen edge plus
					// the image size.
					Renderer.drawImage(46, (spanX / 2 * col + 44 * (row % 2) + GameLoop.repaintCount) % spanX,
							(spanY / 2 * row + GameLoop.repaintCount) % spanY, 0, 0);
				}
			}
		}
		if ((flags & 8) != 0)
		{
			// beams swinging back and forth
			Renderer.directGraphics.setARGBColor(1442840541);
			int swingA;
			// The beams swing on triangle waves: 0 to 58 and back for the first, 0 to 88 and back
			// for the other two.
			if ((GameLoop.repaintCount << 1) % 120 < 60)
			{
				swingA = (GameLoop.repaintCount << 1) % 120;
			}
			else
			{
				swingA = 60 - (GameLoop.repaintCount << 1) % 60;
			}
			graphics.fillTriangle(88, -104, swingA + 88, 208, swingA + 88 + 35, 208);
			int swingB;
			if ((GameLoop.repaintCount << 1) % 180 < 90)
			{
				swingB = (GameLoop.repaintCount << 1) % 180;
			}
			else
			{
				swingB = 90 - (GameLoop.repaintCount << 1) % 90;
			}
			graphics.fillTriangle(-44, -104, swingB + 44, 312, swingB + 44 + 25, 312);
			graphics.fillTriangle(308, -104, 308 - swingB, 312, 308 - swingB + 25, 312);
			graphics.setColor(264746);
			// A floor band covers the bottom 104 pixels.
			graphics.fillRect(0, 312, 352, 104);
		}
		if ((flags & 0x20) != 0)
		{
			graphics.setColor(2236962);
			// Flag 0x20 draws grid lines and a top band, shifted with offsetX.
			graphics.fillRect(offsetX + 117, 0, 4, 416);
			graphics.fillRect(offsetX + 234, 0, 4, 416);
			graphics.fillRect(offsetX, 121, 352, 4);
			graphics.fillRect(offsetX, 242, 352, 4);
			graphics.fillRect(offsetX, 0, 352, 26);
			Renderer.drawImage(40, offsetX, 468, 0, 0);
		}
		if ((flags & 0x10) != 0)
		{
			Renderer.drawImage(48, offsetX, 0, 0, 0);
			// Offsets 6 and 12 assume layoutRects holds three groups of six rows (18 in all); each
			// colorGrid row needs at least length / 3 entries.
			for (int light = 0; light < layoutRects.length / 3; light++)
			{
				graphics.setColor(colorGrid[GameLoop.repaintCount % colorGrid.length][light]);
				graphics.fillRoundRect(offsetX + layoutRects[light][0], layoutRects[light][1], offsetX + layoutRects[light][2],
						layoutRects[light][3], offsetX + layoutRects[light][2], layoutRects[light][3]);
				graphics.fillRoundRect(offsetX + layoutRects[light + 6][0], layoutRects[light + 6][1], offsetX + layoutRects[light + 6][2],
						layoutRects[light + 6][3], offsetX + layoutRects[light + 6][2], layoutRects[light + 6][3]);
				graphics.fillRoundRect(offsetX + layoutRects[light + 12][0], layoutRects[light + 12][1], offsetX + layoutRects[light + 12][2],
						layoutRects[light + 12][3], offsetX + layoutRects[light + 12][2], layoutRects[light + 12][3]);
			}
		}
		if ((flags & 0x40) != 0)
		{
			if (mode == 0)
			{
				// Mode 0 shows the best player's large figure; the others show every player's
				// small avatar.
				drawUnit(graphics, 2, bestIndex, offsetX + 176, itemTop + (cellSize << 1), true);
			}
			else
			{
				for (int player = 0; player < playerCount; player++)
				{
					drawUnit(graphics, 0, player, offsetX + 352 / (playerCount + 1) * (player + 1), itemTop + (cellSize << 1), true);
				}
			}
		}
		if ((flags & 0x80) != 0)
		{
			// The player drawn is the previous one while showPreviousPlayer is set.
			int player = showPreviousPlayer ? previousPlayer : currentPlayer;
			int unitX = offsetX + 285;
			if (mode == 2)
			{
				drawUnit(graphics, 0, player, unitX, avatarRowY, true);
				// Mode 2 shows the active player as a small avatar at avatarRowY; the return only
				// skips the large figure drawn below.
				return;
			}
			drawUnit(graphics, 2, player, unitX, itemTop + (cellSize << 1), true);
		}
	}

	/**
	 * Draws a player: type 0 the small animated avatar, type 1 a plain avatar icon, type 2 the
	 * large figure standing at the bottom; showInfo adds the score and name plates.
	 */
	private static void drawUnit(Graphics graphics, int type, int index, int x, int y, boolean showInfo)
	{
		int infoX = 0;
		int infoY = 0;
		if ((type == 0) || (type == 1))
		{
			int size = avatarWidth;
			if (type == 1)
			{
				size = CodeBreakGame.avatarSize;
			}
			// The avatar is clipped to a square centred on x and y.
			graphics.setClip(x - (size >> 1), y - (size >> 1), size, size);
			// gradient base colour
			for (int band = 0; band < 10; band++)
			{
				graphics.setColor(Renderer.blendColor(16704860, 6902784, band * 255 / 10));
				graphics.fillRect(x - (size >> 1), y - (size >> 1) +
						size * band / 10, size, size / 10 + 1);
			}

			// avatar animation frame
			if (type == 0)
			{
				// Small avatar frames start at 116 plus six per avatar: +1 blink, +2 and +3 right,
				// +4 and +5 wrong.
				spriteIds[index] = (116 + avatars[index] * 6);
				if (GameLoop.screenId == 13)
				{
					if (answeredRight)
					{
						spriteIds[index] += (GameLoop.frameCount < 5 ? 2 : 3);
					}
					else
					{
						spriteIds[index] += (GameLoop.frameCount < 5 ? 4 : 5);
					}
				}
				else if (GameLoop.screenId == 35)
				{
					// On the card screen the reaction starts after 22 frames; outcome 1 plays the
					// right frames and 2 the wrong ones.
					if (animCounter > 22) {
						if (cardOutcome == 1) {
							 spriteIds[index] += 
							 							 							 ((animCounter - 22 < 5) ? 2 : 3);
						}
						else if (cardOutcome == 2) {
							 spriteIds[index] += ((animCounter - 22 < 5) ? 4 : 5);
						}
						else if (GameLoop.repaintCount % 100 < 20){
							spriteIds[index] += 1;
						}

					}
				}
				else if (GameLoop.screenId == 29)
				{
					spriteIds[index] += (answeredRight ? 3 : 5);
				}

				else if (GameLoop.repaintCount % 100 < 20)
				{
					spriteIds[index] += 1;
				}

				// On the mode 2 results, the winner cheers and the others play the wrong frames.
				if ((mode == 2) && 
						(GameLoop.screenId == 31) && 
								(resultPhase > 2))
				{
					if (podiumPlaces[index] == 2) {
						spriteIds[index] = (116 + avatars[index] * 6 + ((
								animStep < 5) ? 2 : 3));
					}
					else {
						spriteIds[index] = (116 + avatars[index] * 6 + ((
								animStep < 5) ? 4 : 5));
					}
				}
				Renderer.drawImage(spriteIds[index], x - (size >> 1), y -
						(size >> 1), 0, 0);
			}

			else
			{
				Renderer.drawImage(21 + avatars[index], x, y, 0, 0);
			}


			graphics.setColor(16704860);
			graphics.drawRect(x - (size >> 1), y - (size >> 1), size - 1,
					size - 1);


			graphics.setClip(0, 0, 352, 416);
			infoX = x;
			infoY = y + avatarHeight;
		}
		else if (type == 2)
		{
			// Large figure frames start at 74 plus seven per avatar: +3 is drawn behind, +1 right
			// and +2 wrong.
			spriteIds[index] = (74 + avatars[index] * 7);
			Renderer.drawImage(spriteIds[index] + 3, x, 416, 0, 0);
			if (avatars[index] == 3)
			{
				// Avatar 3 has an extra layer at +6.
				Renderer.drawImage(spriteIds[index] + 6, x, 416, 0, 0);
			}

			if ((GameLoop.screenId == 13) || (GameLoop.screenId == 29))
			{
				spriteIds[index] += (answeredRight ? 1 : 2);
			}
			if ((mode == 0) && (GameLoop.screenId == 31) &&
					(resultPhase > 2))
			{
				spriteIds[index] += (medalRank >= 0 ? 1 : 2);
			}

			// fade in and out when the sprite changes
			if ((spriteIds[index] != prevSpriteIds[index]) && (fadeAlpha[index] == 255))
			{
				fadeAlpha[index] = 3;
			}
			if (fadeAlpha[index] < 255)
			{
				fadeAlpha[index] += 63;

				if (fadeAlpha[index] == 255)
				{
					prevSpriteIds[index] = spriteIds[index];
				}
			}
			if (fadeAlpha[index] == 255)
			{
				Renderer.drawImage(spriteIds[index], x, 416, 0, 0);

				// At rest the +4 overlay shows on 15 of every 60 frames.
				if ((spriteIds[index] != 97) && (GameLoop.repaintCount % 60 < 15))
				{
					Renderer.drawImage(spriteIds[index] + 4, x, 416, 0, 0);
				}
			}

			else
			{
				Renderer.drawImageScaled(spriteIds[index], x + 1, 417, 256, 256, fadeAlpha[index], 0);
				Renderer.drawImageScaled(prevSpriteIds[index], x + 1, 417, 256, 256, 318 - fadeAlpha[index], 0);
			}
			Renderer.drawImage(47, x, 416, 0, 0);
			infoX = x;
			// The plates sit below the figure, three lines above its top edge.
			infoY = 416 - Renderer.layoutTable[47][6] + Renderer.lineHeights[0] * 3;
		}

		if (showInfo)

		{
			boolean withPanel = false;
			if ((mode == 2))
			{
				withPanel = true;
			}
			// On levels 1 and 5, outside screen 31, the plates move to the bar row at 364.
			if (((currentLevel == 1) || (currentLevel == 5)) && (
					(GameLoop.screenId != 31)))
			{
				infoY = 364 - (infoBoxHeight >> 1) - (namePlateY + plateHeight >> 1);
			}



			if (withPanel)
			{
				drawShadedBar(graphics, x - (infoBoxWidth >> 1), infoY +
						(infoBoxHeight >> 1), infoBoxWidth, 4, 3492188, 16704860, 1);
			}
			drawUnitInfo(graphics, index, infoX, infoY, withPanel);


		}
	}

	/**
	 * Draws a player's score and name plates; the score plate shows the run total in mode 2 and
	 * the game score otherwise, and both move down with the bounce.
	 */
	private static void drawUnitInfo(Graphics graphics, int index, int x, int y, boolean withPanel)
	{
		int top = y - (infoBoxHeight >> 1);
		if (withPanel)
		{
			graphics.drawImage(backImage, x - (infoBoxWidth >> 1), top, 0);
		}
		graphics.setColor(3492188);
		graphics.fillRect(x + plateX, top + scorePlateY + scoreBounceOffsets[index], plateWidth, plateHeight); //cuttentScore
		graphics.fillRect(x + plateX, top + namePlateY + scoreBounceOffsets[index], plateWidth, plateHeight); //cuttentName
		graphics.setColor(16777215);
		graphics.drawRect(x + plateX - 1, top + scorePlateY + 1 + scoreBounceOffsets[index], plateWidth + 1, plateHeight - 2);
		graphics.drawRect(x + plateX, top + scorePlateY + scoreBounceOffsets[index], plateWidth - 1, plateHeight);

		graphics.drawRect(x + plateX - 1, top + namePlateY + 1 + scoreBounceOffsets[index], plateWidth + 1, plateHeight - 2);
		graphics.drawRect(x + plateX, top + namePlateY + scoreBounceOffsets[index], plateWidth - 1, plateHeight);

		Renderer.drawText(graphics, 0, mode == 2 ? String.valueOf(totalScores[index]) : String.valueOf(scores[index]), x + 1, top + scorePlateY + (plateHeight >> 1) + 1 + scoreBounceOffsets[index], 1, 3, -1);
		Renderer.drawText(graphics, 0, names[index], x + 1, top + namePlateY + (plateHeight >> 1) + 1 + scoreBounceOffsets[index], 1, 3, -1);
		if (GameLoop.screenId == 13)
		{
			int alpha = 255;
			int scale = 256;
			long elapsed;
			// start fading out after 2 seconds
			if ((elapsed = System.currentTimeMillis() - stateStartTime + pausedTime) > 2000L)
			{
				alpha = (int)(255L - 255L * (elapsed - 2000L) / 2000L);
			}
			// The mark pops in: frameCount 0 gives scale 555 and 5 gives 305.
			if (GameLoop.frameCount < 6)
			{
				scale = 255 + (6 - GameLoop.frameCount) * 50;
			}
			Renderer.drawImageScaled(answeredRight ? 53 : 54, x + (avatarWidth >> 1), top + Renderer.lineHeights[0],
					scale, scale, alpha, 0);
		}
		if (scoreAnimating[index])
		{
			int blink = GameLoop.repaintCount % 4 < 2 ? 0 : 512;
			int step = namePlateY - scorePlateY + 1;
			// The pending change box starts one plate step above the score plate.
			int deltaBoxY = top + scorePlateY - step + 2;
			if (scoreAnimTicks[index] > 18)
			{
				// From tick 19 it slides down half a step per tick, reaching the score plate on
				// tick 20 when the points are booked.
				deltaBoxY += step * (scoreAnimTicks[index] - 18) / 2;
			}
			graphics.setColor(3492188);
			graphics.fillRect(x + plateX, deltaBoxY, plateWidth, plateHeight);
			graphics.setColor(16777215);
			graphics.drawRect(x + plateX - 1, deltaBoxY + 1, plateWidth + 1, plateHeight - 2);
			graphics.drawRect(x + plateX, deltaBoxY, plateWidth - 1, plateHeight);
			// Positive changes get a "+" sign and the text blinks every two frames.
			Renderer.drawText(graphics, 0, (pendingPoints[index] > 0 ? "+" : "") + pendingPoints[index], x, deltaBoxY + (plateHeight >> 1) + 1, 1, 3 | blink, -1);
		}
	}

    /**
 * Static state and drawing for the result and record screens. updateRecords folds entries into the
 * per-level top-three tables and unlocks achievements.
 */
    private static void drawShadedBar(Graphics graphics, int x, int y, int width, int height, int colorA, int colorB, int slant) {
        // Draws a bar of ten strips: eight blended strips between two slanted end caps, colorA on
        // the left and colorB on the right. Example: width 192 gives 19-pixel strips.
        int step = width / 10;
        for (int strip = 1; strip < 9; strip++) {
            graphics.setColor(Renderer.blendColor(colorA, colorB, strip * 255 / 10));
            graphics.fillRect(x + width * strip / 10, y, step + 1, height);
        }

        int k;
        // With slant 0 the caps are widest at the bottom row; otherwise at the top row.
        if (slant == 0) {
            for (k = 0; k < height; k++) {
                graphics.setColor(colorA);
                graphics.fillRect(x + k + 1, y + height - k - 1, step - k, 1);
                graphics.setColor(colorB);
                graphics.fillRect(x - step + width - 1, y + height - k - 1, step - k, 1);
            }
        } else {
            for (k = 0; k < height; k++) {
                graphics.setColor(colorA);
                graphics.fillRect(x + k + 1, y + k, step - k, 1);
                graphics.setColor(colorB);
                graphics.fillRect(x - step + width - 1, y + k, step - k, 1);
            }
        }

    }

    /**
     * Saves mode 0 or 2 progress; when flush is set it also inserts each player into the level's
     * top three, updates medals, mode 2 records and achievements. The isNew argument is not read.
     */
    private static void updateRecords(boolean isNew, boolean flush) {
        int k;
        if (mode == 0) {
            // The mode 0 save is written on every call.
            CodeBreakGame.singleSaveExists = true;
            savedSingleSlot = selectedSlot;
            savedSingleOpenColumn = lastOpenGroup;
            savedSingleEntries = 1;
            // The route past its last row has requested the ending, so there is nothing to continue.
            if (GameLoop.pendingScreen == 50) {
                CodeBreakGame.singleSaveExists = false;
            }

            savedSingleTotal = totalScores[0];
            savedSingleAvatar = avatars[0];
            savedSingleName = names[0];
            newlyUnlocked = false;
            // newlyUnlocked is raised at most once per level, because unlockedLevels is set at the same
            // moment. It takes only the first threshold and uses the score without pendingPoints.
            if (scores[currentPlayer] >= medalThresholds[currentLevel][0] && !CodeBreakGame.unlockedLevels[currentLevel]) {
                // Unlocking marks the level in unlockedLevels so screen 31 can show the popup.
                newlyUnlocked = true;
                CodeBreakGame.unlockedLevels[currentLevel] = true;
            }
        } else if (mode == 2) {
            // The mode 2 save is written on every call; a route past its end leaves no save.
            CodeBreakGame.partySaveExists = true;
            // levelMaps[2][0] holds 7 ids, so any selectedSlot above 6 clears the flag.
            if (selectedSlot > levelMaps[mode][0].length - 1) {
                CodeBreakGame.partySaveExists = false;
            }

            savedPartySlot = selectedSlot;
            pageOffset = 0;
            savedPartyEntries = playerCount;

            // Requires totalScores, avatars and names to hold at least 4 entries.
            for (k = 0; k < 4; k++) {
                savedPartyTotals[k] = totalScores[k];
                savedPartyAvatars[k] = avatars[k];
                savedNames[k] = names[k];
            }
        }

        if (flush) {
            // Insert each entry into the top-three table of the current level
            for (k = 0; k < playerCount; k++) {
                insertIndex = 3;

                // Walks up from the bottom slot while the total (score plus pendingPoints) is at least
                // the slot above, so a tie goes ahead of the equal entry. This relies on the
                // level's table being kept in descending order. Example: table {900, 600, 300} and
                // a total of 600 gives insertIndex 1.
                for (int i = 0; i < 3 && scores[k] + pendingPoints[k] >= CodeBreakGame.highScores[currentLevel][insertIndex - 1]; i++) {
                    insertIndex--;
                }

                int i = 2;

                // Lower rows shift down one place to free the insertion row.
                if (insertIndex < 3) {
                    while (i > insertIndex) {
                        CodeBreakGame.highScores[currentLevel][i] = CodeBreakGame.highScores[currentLevel][i - 1];
                        CodeBreakGame.highScoreAvatars[currentLevel][i] = CodeBreakGame.highScoreAvatars[currentLevel][i - 1];
                        CodeBreakGame.highScoreNames[currentLevel][i] = CodeBreakGame.highScoreNames[currentLevel][i - 1];
                        --i;
                    }

                    CodeBreakGame.highScores[currentLevel][insertIndex] = scores[k] + pendingPoints[k];
                    CodeBreakGame.highScoreAvatars[currentLevel][insertIndex] = avatars[k];
                    // The name is copied into the table.
                    CodeBreakGame.highScoreNames[currentLevel][insertIndex] = new String(names[k]);
                }
            }

            // Each threshold reached by score plus pending points raises the slot's medal count.
            if (mode == 0) {
                for (k = 0; k < 3; k++) {
                    if (scores[currentPlayer] + pendingPoints[currentPlayer] >= medalThresholds[currentLevel][k]) {
                        // Stores how many of the level's ascending thresholds the total reached,
                        // and Math.max keeps a slot from ever going down. Example: level 1
                        // thresholds 500/1500/3000 and a total of 2000 give 2.
                        stageMedals[selectedGroup][selectedSlot] = (byte) Math.max(k + 1, stageMedals[selectedGroup][selectedSlot]);
                    }
                }
            }

            // The run records keep the best values of every player.
            if (mode == 2) {
                for (k = 0; k < playerCount; k++) {
                    // Strict comparisons keep the earliest entry on ties. bestTime keeps the
                    // lowest stamp above 0 (0 is no right answer), the others the highest. The
                    // bests are compared against values left from earlier calls; nothing here
                    // resets them.
                    if (totalScores[k] > bestScore) {
                        bestScore = totalScores[k];
                        bestScoreIndex = (byte) k;
                    }

                    if (rightCounts[k] > bestRightCount) {
                        bestRightCount = rightCounts[k];
                        bestRightCountIndex = (byte) k;
                    }

                    if (fastestAnswerTimes[k] > 0L && fastestAnswerTimes[k] < bestTime) {
                        bestTime = fastestAnswerTimes[k];
                        bestTimeIndex = (byte) k;
                    }

                    if (longestRightStreaks[k] > bestStreak) {
                        bestStreak = longestRightStreaks[k];
                        bestStreakIndex = (byte) k;
                    }
                }
            }

            // Unlock achievements not yet earned, recording the name of the player who earned them
            if (!CodeBreakGame.earnedAchievements[0] && !CodeBreakGame.newAchievements[0] && longestRightStreaks[bestIndex] >= 10) {
                CodeBreakGame.newAchievements[0] = true;
                CodeBreakGame.earnedAchievements[0] = true;
                CodeBreakGame.achievementHolders[0] = new String(names[bestIndex]);
                CodeBreakGame.newAchievementCount++;
            }

            if (!CodeBreakGame.earnedAchievements[1] && !CodeBreakGame.newAchievements[1] && longestRightStreaks[bestIndex] >= 20) {
                CodeBreakGame.newAchievements[1] = true;
                CodeBreakGame.earnedAchievements[1] = true;
                CodeBreakGame.achievementHolders[1] = new String(names[bestIndex]);
                CodeBreakGame.newAchievementCount++;
            }

            // Achievements 2 and 3 need a right answer within 1000 and 500 ms.
            if (!CodeBreakGame.earnedAchievements[2] && !CodeBreakGame.newAchievements[2] && fastestAnswerTimes[bestIndex] > 0L && fastestAnswerTimes[bestIndex] <= 1000L) {
                CodeBreakGame.newAchievements[2] = true;
                CodeBreakGame.earnedAchievements[2] = true;
                CodeBreakGame.achievementHolders[2] = new String(names[bestIndex]);
                CodeBreakGame.newAchievementCount++;
            }

            if (!CodeBreakGame.earnedAchievements[3] && !CodeBreakGame.newAchievements[3] && fastestAnswerTimes[bestIndex] > 0L && fastestAnswerTimes[bestIndex] <= 500L) {
                CodeBreakGame.newAchievements[3] = true;
                CodeBreakGame.earnedAchievements[3] = true;
                CodeBreakGame.achievementHolders[3] = new String(names[bestIndex]);
                CodeBreakGame.newAchievementCount++;
            }

            // Achievements 4 and 5 need 5000 and 10000 points in one game.
            if (!CodeBreakGame.earnedAchievements[4] && !CodeBreakGame.newAchievements[4] && scores[bestIndex] + pendingPoints[bestIndex] >= 5000) {
                CodeBreakGame.newAchievements[4] = true;
                CodeBreakGame.earnedAchievements[4] = true;
                CodeBreakGame.achievementHolders[4] = new String(names[bestIndex]);
                CodeBreakGame.newAchievementCount++;
            }

            if (!CodeBreakGame.earnedAchievements[5] && !CodeBreakGame.newAchievements[5] && scores[bestIndex] + pendingPoints[bestIndex] >= 10000) {
                CodeBreakGame.newAchievements[5] = true;
                CodeBreakGame.earnedAchievements[5] = true;
                CodeBreakGame.achievementHolders[5] = new String(names[bestIndex]);
                CodeBreakGame.newAchievementCount++;
            }

            // Only levels 4 and 10 qualify, and the moves must equal questionCounts for that level (10
            // and 3).
            if (!CodeBreakGame.earnedAchievements[6] && !CodeBreakGame.newAchievements[6] && (currentLevel == 4 || currentLevel == 10) && rightCounts[bestIndex] == questionCounts[currentLevel]) {
                CodeBreakGame.newAchievements[6] = true;
                CodeBreakGame.earnedAchievements[6] = true;
                CodeBreakGame.achievementHolders[6] = new String(names[bestIndex]);
                CodeBreakGame.newAchievementCount++;
            }

            // Only levels 7 and 13 qualify, with questionCounts 6 and 8 respectively.
            if (!CodeBreakGame.earnedAchievements[7] && !CodeBreakGame.newAchievements[7] && (currentLevel == 7 || currentLevel == 13) && rightCounts[bestIndex] == questionCounts[currentLevel]) {
                CodeBreakGame.newAchievements[7] = true;
                CodeBreakGame.earnedAchievements[7] = true;
                CodeBreakGame.achievementHolders[7] = new String(names[bestIndex]);
                CodeBreakGame.newAchievementCount++;
            }

            boolean allFilled;
            byte slot;
            // Achievement 8 needs a medal in every route slot; achievement 9 needs the third medal
            // in every slot.
            if (!CodeBreakGame.earnedAchievements[8] && !CodeBreakGame.newAchievements[8]) {
                allFilled = true;

                // The break leaves only the inner row, but allFilled stays false, so the result is
                // still correct. stageMedals has the same shape as levelMaps[0] (3, 1, 2, 1, 2
                // slots).
                for (k = 0; k < stageMedals.length; k++) {
                    for (slot = 0; slot < stageMedals[k].length; slot++) {
                        if (stageMedals[k][slot] == 0) {
                            allFilled = false;
                            break;
                        }
                    }
                }

                if (allFilled) {
                    CodeBreakGame.newAchievements[8] = true;
                    CodeBreakGame.earnedAchievements[8] = true;
                    CodeBreakGame.achievementHolders[8] = new String(names[bestIndex]);
                    CodeBreakGame.newAchievementCount++;
                }
            }

            if (!CodeBreakGame.earnedAchievements[9] && !CodeBreakGame.newAchievements[9]) {
                allFilled = true;

                for (k = 0; k < stageMedals.length; k++) {
                    for (slot = 0; slot < stageMedals[k].length; slot++) {
                        if (stageMedals[k][slot] < 3) {
                            allFilled = false;
                            break;
                        }
                    }
                }

                if (allFilled) {
                    CodeBreakGame.newAchievements[9] = true;
                    CodeBreakGame.earnedAchievements[9] = true;
                    CodeBreakGame.achievementHolders[9] = new String(names[bestIndex]);
                    CodeBreakGame.newAchievementCount++;
                }
            }
        }

    }

    /**
     * Draws the status icon as base sprite 172 plus overlays chosen by kind; blinking swaps one
     * overlay following bitPattern.
     */
    private static void drawStatusIcon(int x, int y, int kind, int scale, boolean blink) {
        if (scale != 256) {
            // A scale of 256 means full size and uses the plain draw. Any other value scales by
            // scale/256.
            Renderer.drawImageScaled(172, x, y, scale, scale, 256, 0);
        } else {
            Renderer.drawImage(172, x, y, 0, 0);
        }

        if (kind == 0) {
            if (scale != 256) {
                Renderer.drawImageScaled(173, x, y, scale, scale, 256, 0);
                Renderer.drawImageScaled(176, x, y, scale, scale, 256, 0);
                Renderer.drawImageScaled(174, x, y, scale, scale, 256, 0);
            } else {
                // The condition reduces to blink set and the pattern bit at 1.
                if (blink && (!blink || bitPattern[GameLoop.repaintCount % bitPattern.length] != 0)) {
                    Renderer.drawImage(173, x, y, 0, 0);
                    Renderer.drawImage(175, x, y, 0, 0);
                } else {
                    Renderer.drawImage(173, x, y, 0, 0);
                    Renderer.drawImage(176, x, y, 0, 0);
                }

                Renderer.drawImage(174, x, y, 0, 0);
                // A flash overlay shows on the first 5 of every 60 frames.
                if (GameLoop.repaintCount % 60 < 5) {
                    Renderer.drawImage(177, x, y, 0, 0);
                }
            }
        } else if (kind == 2) {
            // Kind 2 ignores scale and always draws at full size.
            Renderer.drawImage(173, x, y, 0, 0);
            if (blink && (!blink || bitPattern[GameLoop.repaintCount % bitPattern.length] != 0)) {
                Renderer.drawImage(179, x, y, 0, 0);
            } else {
                Renderer.drawImage(176, x, y, 0, 0);
            }

            Renderer.drawImage(181, x, y, 0, 0);
            if (GameLoop.repaintCount % 60 < 5) {
                Renderer.drawImage(177, x, y, 0, 0);
            }
        } else if (kind == 1) {
            if (scale != 256) {
                Renderer.drawImageScaled(173, x, y, scale, scale, 256, 0);
                Renderer.drawImageScaled(178, x, y, scale, scale, 256, 0);
                Renderer.drawImageScaled(176, x, y, scale, scale, 256, 0);
            } else {
                Renderer.drawImage(173, x, y, 0, 0);
                Renderer.drawImage(178, x, y, 0, 0);
                if (blink && (!blink || bitPattern[GameLoop.repaintCount % bitPattern.length] != 0)) {
                    Renderer.drawImage(176, x, y, 0, 0);
                } else {
                    Renderer.drawImage(179, x, y, 0, 0);
                }

                // Kind 1 flashes on frames 0 to 5 and 13 to 17 of every 60.
                if (GameLoop.repaintCount % 60 < 6 || GameLoop.repaintCount % 60 > 12 && GameLoop.repaintCount % 60 < 18) {
                    Renderer.drawImage(180, x, y, 0, 0);
                }
            }
        }

    }

    /**
     * Draws one record page: pageIndex picks the set in pageLayouts (mode, or 1 for the run
     * records), layoutIndex the page, and rowLimit how many rows are revealed.
     */
    private static void drawRecordPage(Graphics graphics, int labelX, int top, int valueX, int bottom, int pageIndex, int layoutIndex, int rowLimit) {
        int span = bottom - top;
        int rowY = top;
        if (pageIndex != 1) {
            Renderer.drawText(graphics, 0, new StringBuffer().append(GameLoop.gameTexts[titleTextIds[currentLevel][0]]).append(" ").append(GameLoop.gameTexts[titleTextIds[currentLevel][1]]).toString(), 176, top, 2, 3, -1);
        }

        // Pages with several rows draw a label and a value per row.
        if (pageLayouts[pageIndex][layoutIndex].length > 1) {
            if (pageIndex != 1) {
                // Rows are spread over span / (n + 1); the run records page starts at the top and
                // uses span / (n - 1). Example: six rows over 300 pixels are 42 apart.
                rowY = top + span / (pageLayouts[pageIndex][layoutIndex].length + 1);
            }

            for (int k = 0; k < pageLayouts[pageIndex][layoutIndex].length && rowLimit > k; k++) {
                switch (pageLayouts[pageIndex][layoutIndex][k]) {
                    case 1:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[115], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(scores[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 2:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[116], labelX, rowY, 1, 6, -1);
                        if (medalRank == -1) {
                            Renderer.drawText(graphics, 0, "-", valueX, rowY, 1, 10, -1);
                        } else {
                            Renderer.drawImage(169 + medalRank, valueX, rowY, 0, 0);
                        }
                        break;
                    case 3:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[117], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(scores[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 4:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[118], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(rightCounts[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 5:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[119], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(wrongCounts[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 6:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[120], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(longestRightStreaks[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 7:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[121], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(longestWrongStreaks[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 8:
                        // The best-total row blinks every five frames.
                        int blinkStyle = GameLoop.repaintCount % 10 < 5 ? 0 : 512;
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[12], labelX, rowY, 1, 36 | blinkStyle, -1);
                        Renderer.drawText(graphics, 0, new StringBuffer().append(names[bestScoreIndex]).append(" (").append(bestScore).append(")").toString(), valueX, rowY, 1, 24 | blinkStyle, -1);
                        break;
                    case 9:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[13], labelX, rowY, 1, 6, -1);
                        // Times under 1000 ms show milliseconds, up to 9999 ms seconds and tenths,
                        // and above that whole seconds. Example: 2340 gives 2'3 followed by text
                        // 11.
                        String timeText = new StringBuffer().append(bestTime).append(GameLoop.gameTexts[10]).toString();
                        if (bestTime > 999L) {
                            timeText = new StringBuffer().append(bestTime / 1000L).append("'").append(bestTime % 1000L / 100L).append(GameLoop.gameTexts[11]).toString();
                        }

                        if (bestTime > 9999L) {
                            timeText = new StringBuffer().append(bestTime / 1000L).append(GameLoop.gameTexts[11]).toString();
                        }
                        Renderer.drawText(graphics, 0, new StringBuffer().append(names[bestTimeIndex]).append(" (").append(timeText).append(")").toString(), valueX, rowY, 1, 10, -1);
                        break;
                    case 10:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[14], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, new StringBuffer().append(names[bestStreakIndex]).append(" (").append(bestStreak).append(")").toString(), valueX, rowY, 1, 10, -1);
                        break;
                    case 11:
                        Renderer.drawText(graphics, 0, GameLoop.gameTexts[15], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, new StringBuffer().append(names[bestRightCountIndex]).append(" (").append(bestRightCount).append(")").toString(), valueX, rowY, 1, 10, -1);
                }

                if (pageIndex != 1) {
                    rowY += span / (pageLayouts[pageIndex][layoutIndex].length + 1);
                } else {
                    rowY += span / (pageLayouts[pageIndex][layoutIndex].length - 1);
                }
            }
        } else if (pageLayouts[pageIndex][layoutIndex][0] == 32) {
            // Top-three table of the current level
            if (pageIndex != 1) {
                rowY = top + span / 4;
            }

            // The top-three table lists rank, name and score.
            for (int k = 0; k < 3; k++) {
                Renderer.drawText(graphics, 0, new StringBuffer().append(k + 1).append(". ").append(CodeBreakGame.highScoreNames[currentLevel][k]).toString(), labelX, rowY, 2, 6, -1);
                Renderer.drawText(graphics, 0, String.valueOf(CodeBreakGame.highScores[currentLevel][k]), valueX, rowY, 2, 10, -1);
                if (pageIndex != 1) {
                    rowY += span / 4;
                } else {
                    rowY += span / 2;
                }
            }
        }

        // The page indicator appears only once every row of the layout is revealed and the page
        // has more than one layout. statsPage is shown 1-based.
        if (rowLimit > pageLayouts[pageIndex][layoutIndex].length && pageLayouts[pageIndex].length > 1) {
            String pageText = new StringBuffer().append(statsPage + 1).append("/").append(pageLayouts[pageIndex].length).toString();
            Renderer.drawText(graphics, 1, pageText, 176, bottom, 2, 3, -1);
            if (GameLoop.repaintCount % 20 < 10) {
                int textWidth = Renderer.textWidth(1, pageText, 2);
                arrowLeftX = 176 - textWidth;
                arrowLeftY = bottom;
                arrowRightX = textWidth + 176;
                arrowRightY = bottom;
                Renderer.drawImage(16, 176 - textWidth, bottom, 0, 0);
                Renderer.drawImage(17, textWidth + 176, bottom, 0, 0);
            }
        }

    }

    /**
     * Draws a border of the given width around a box, then light and dark outline rectangles
     * outside and inside it.
     */
    private static void drawFramedBox(Graphics graphics, int x, int y, int width, int height, int border) {
        graphics.setColor(8947848);
        graphics.fillRect(x - border, y - border, width + (border << 1), border);
        graphics.fillRect(x - border, y + height, width + (border << 1), border);
        graphics.fillRect(x - border, y, border, height);
        graphics.fillRect(x + width, y, border, height);
        graphics.setColor(5592405);
        graphics.drawRect(x - border, y - border, width + (border << 1) - 1, height + (border << 1) - 1);
        graphics.drawRect(x - 2, y - 2, width + 3, height + 3);
        graphics.setColor(2236962);
        graphics.drawRect(x - border - 1, y - border - 1, width + (border << 1) + 1, height + (border << 1) + 1);
        graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
    }

    /**
     * Stops the music, or starts the screen's track (6 while the pause menu is open, 5 for the title
     * and story screens, 4 for the summary screens) unless its player is already loaded.
     */
    private static void updateMusic() {
        // Only one track is kept at a time, so each group stops the current one before requesting
        // its own. Screens 20/21/50/51 and 30/31/33/34 skip the request when their track's player
        // is already present.
        switch (GameLoop.screenId) {
            // The game screens run without music unless the pause menu is open.
            case 17:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            // This group always stops the music. It requests track 6 only when pausePopup is nonzero,
            // so these screens can run with no music.
            case 28:
            case 29:
                MusicPlayer.stop();
                if (pausePopup != 0) {
                    MusicPlayer.requestTrack((byte) 6, 0);
                }
                break;

            case 20:
            case 21:
            case 50:
            case 51:
                if (MusicPlayer.players[5] == null) {
                    MusicPlayer.stop();
                    MusicPlayer.requestTrack((byte) 5, 0);
                }
                break;

            case 30:
            case 31:
            case 33:
            case 34:
                if (MusicPlayer.players[4] == null) {
                    MusicPlayer.stop();
                    MusicPlayer.requestTrack((byte) 4, 0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Deals one card text to cardPlayer, or ends the game on a level 4 timeout, and resets the
     * card phase to 0 with 150 frames to read it.
     */
    private static void dealCard(boolean difficult) {
        // Running out of time replaces the deal with cardPhase 7 and screen 23. No card is dealt and
        // playCounts is not advanced.
        if (timeRanOut) {
            cardPhase = 7;
            GameLoop.requestScreen(23);
            return;
        }
        // The cursor starts on the first tile that still holds a card.
        cursor = 0;
        // The loop assumes at least one tile is not -1 and that cardTotal > 0. If every slot is
        // empty, it never ends.
        while (tileCards[cursor] == -1) {
            cursor = (byte) ((cursor + 1) % cardTotal);
        }
        cardPhase = 0;
        animCounter = 0;
        flipFrame = 0;
        stepTicks = 0;
        openedTile = -1;
        cardOutcome = 0;
        short[] deck = difficult ? hardDeck : easyDeck;
        int pickIdx = GameScreen.randomRange(deck.length);
        // Avoid dealing the same card twice in a row
        if (deck[pickIdx] == lastCard) {
            pickIdx = (pickIdx + 1) % deck.length;
        }
        lastCard = deck[pickIdx];
        layoutWithSlot(GameLoop.gameTexts[lastCard], 0);
        animCounter = 0;
        waitTicks = 150;
        // Each deal counts toward the player's card limit.
        playCounts[cardPlayer]++;
    }

    /**
     * Draws the card game by cardPhase over a backdrop with grid lines (flags 34) and the question
     * panel.
     */
    private static void renderSpecial(Graphics g) {
        drawBackground(g, 0, 34);
        drawPanel(g, 11, panelY, 330, panelHeight);

        switch (cardPhase) {
            case 0:
                // Phase 0 shows the board without a cursor and the dealt text with the answer's
                // reaction image.
                drawBoard(-1, cardTotal);
                textBlockIds[0] = lastCard;
                Renderer.drawImage(answeredRight ? 184 : 185, 297, 69, 0, 0);
                Renderer.drawWrappedText(g, textBlockIds, GameLoop.gameTexts, null,
                        textBlockX, textBlockY, textBlockWidth, 0, letterSpacing,
                        lineSpacing, 3, animCounter << 1, false, false);
                drawHud(g);
                break;

            case 1:
            case 2:
                // The value grid shows every card's value in 3 rows of 5, dimmed when the card is
                // gone.
                int tileX = 38, tileY = 24;
                int tileW = 42, tileH = 20;
                int colStep = 58, rowStep = 32;
                for (int row = 0, idx = 0; row < 3 && idx < cardTotal; row++) {
                    for (int col = 0; col < 5 && idx < cardTotal; col++, idx++) {
                        if (cardOnBoard[idx]) {
                            g.setColor(0x695400);
                        } else {
                            g.setColor(0x11171F);
                        }
                        g.fillRect(tileX, tileY, tileW, tileH);

                        int flags;
                        if (cardOnBoard[idx]) {
                            flags = 1 | 2;
                            g.setColor(0xC69F00);
                        } else {
                            flags = 1 | 256;
                            g.setColor(0x727984);
                        }
                        g.drawRect(tileX - 1, tileY + 1, tileW + 1, tileH - 1);
                        g.drawRect(tileX, tileY, tileW - 1, tileH + 1);

                        Renderer.drawText(g, 0, "" + cardValues[idx],
                                tileX + (tileW >> 1), tileY + (tileH >> 1) + 2,
                                1, 3 | flags, -1);
                        tileX += colStep;
                    }
                    tileY += rowStep;
                    tileX = 38;
                }
                // The board is drawn with the cursor highlight.
                drawBoard(cursor, cardTotal);
                drawHud(g);
                break;

            case 3:
                drawBoard(cursor, cardTotal);
                break;

            case 4:
                drawBoard(-1, cardTotal);
                drawHud(g);
                // The reveal shows the card text two characters per frame.
                Renderer.drawWrappedText(g, textBlockIds, textBlockStrings, null,
                        44, 52, textBlockWidth, 0, letterSpacing,
                        lineSpacing, 2, animCounter << 1, false, false);
                // Bonus line appears after a delay, blinking until it settles
                if (animCounter > 22 && (animCounter > 38 || (animCounter & 1) != 0)) {
                    Renderer.drawText(g, 1, "" + cardPoints + " " + GameLoop.gameTexts[146],
                            44, 78, 3, 16, -1);
                }
                Renderer.drawImage(203, 286, 96, 0, 0);
                if (!answeredRight) {
                    Renderer.drawImage(204, 286, 65, 0, 0);
                }
                break;

            // Phase 5 shows the continue prompt with the large figure.
            case 5:
                drawUnit(g, 2, cardPlayer, 285, itemTop + (cellSize << 1), true);
                Carousel.render(g);
                Renderer.drawWrappedText(g, textBlockIds, textBlockStrings, null,
                        33, 52, textBlockWidth, 0, letterSpacing,
                        lineSpacing, 2, animCounter << 1, false, false);
                Renderer.drawImage(184, 297, 69, 0, 0);
                break;

            // Phase 6 shows the seconds being counted down.
            case 6:
                drawUnit(g, 2, cardPlayer, 285, itemTop + (cellSize << 1), true);
                drawTimerCircle(g, bonusSecondsLeft + "", 297, 69, 0x11171F, 0x695400, bonusSecondsLeft, levelDurations[currentLevel]);
                int btnY = panelY + (panelHeight >> 1);
                // Addition binds tighter than the shift, so this is (3 * circleRadius) >> 1. For
                // example, circleRadius 40 gives 60, so btnX = 116.
                int btnX = 176 - ((circleRadius << 1) + circleRadius >> 1);
                Renderer.drawText(g, 1, GameLoop.gameTexts[156], btnX, btnY, 4, 1 | 2, -1);
                break;

            case 7:
                drawUnit(g, 2, cardPlayer, 285, itemTop + (cellSize << 1), true);
                break;

            default:
                break;
        }
    }

    /**
     * Draws the board in 3 rows of 5 tiles from (41, 192), 68 by 55 pixels apart; the flipped tile
     * uses sprite 201 plus flipFrame, full tiles 201 and empty tiles nothing.
     */
    private static void drawBoard(int selectedIdx, int total) {
        int slotX = 41;
        int slotY = 192;
        int slotIdx = 0;
        int highlightX = -1, highlightY = -1;

        int slotStepX = 62 + 6;
        int slotStepY = 50 + 5;
        int cols = 5;

        for (int row = 0; row < 3 && slotIdx < total; row++) {
            for (int col = 0; col < cols && slotIdx < total; col++, slotIdx++) {
                // The flipping tile shows its flip frame.
                if (openedTile == slotIdx) {
                    Renderer.drawImage(201 + flipFrame, slotX, slotY, 0, 0);
                } else if (tileCards[slotIdx] != -1) {
                    Renderer.drawImage(201, slotX, slotY, 0, 0);
                }
                if (slotIdx == selectedIdx) {
                    highlightX = slotX;
                    highlightY = slotY;
                }
                slotX += slotStepX;
            }
            slotY += slotStepY;
            slotX = 41;
        }

        if (highlightX != -1) {
            // Bit 2 of boardFrame picks which highlight image set is drawn over the selected
            // slot.
            if ((boardFrame & 2) == 0) {
                Renderer.drawImage(208 + flipFrame, highlightX, highlightY, 0, 0);
            } else {
                Renderer.drawImage(205 + flipFrame, highlightX, highlightY, 0, 0);
            }
        }
    }

    /**
     * Draws the card player's avatar and info box at row 364 with shaded bars above and below.
     */
    private static void drawHud(Graphics g) {
        drawUnit(g, 0, cardPlayer, 117, 364, false);
        drawShadedBar(g, 235 - (infoBoxWidth >> 1), 364 - (infoBoxHeight >> 1) - 4,
                infoBoxWidth, 4, 0xFEE55C, 0x695400, 0);
        drawShadedBar(g, 235 - (infoBoxWidth >> 1), 364 - (infoBoxHeight >> 1) + infoBoxHeight,
                infoBoxWidth, 4, 0x695400, 0xFEE55C, 1);
        drawUnitInfo(g, cardPlayer, 235, 364, true);
    }

    private static void moveCursor() {
        // A confirm key opens the tile under the cursor and starts the flip.
        if (isActionPressed()) {
            openedTile = cursor;
            stepTicks = 0;
            flipFrame = 0;
            cardPhase = 2;
        } else if (GameScreen.consumeKey((byte) 0, true) || GameScreen.consumeKey((byte) 11, true)) {
            // Moving by 5 steps one row in the 5-column grid and wraps between the top and bottom
            // rows. With 15 tiles, cursor 2 goes to 12. If cardTotal is not a multiple of 5, the
            // column shifts on wrap.
            cursor = (byte) ((cursor + cardTotal - 5) % cardTotal);
        } else if (GameScreen.consumeKey((byte) 1, true) || GameScreen.consumeKey((byte) 17, true)) {
            cursor = (byte) ((cursor + 5) % cardTotal);
        } else if (GameScreen.consumeKey((byte) 3, true) || GameScreen.consumeKey((byte) 15, true)) {
            // Right steps to the next tile.
            cursor = (byte) ((cursor + 1) % cardTotal);
        } else if (GameScreen.consumeKey((byte) 2, true) || GameScreen.consumeKey((byte) 13, true)) {
            // Left steps back until it finds a tile with a card.
            do {
                cursor = (byte) ((cursor + cardTotal - 1) % cardTotal);
            } while (tileCards[cursor] == -1);
        }
        // Skip over empty slots
        while (tileCards[cursor] == -1) {
            cursor = (byte) ((cursor + 1) % cardTotal);
        }
    }

    /**
     * Ends a card turn: a player who stopped ends the round, a right answer books the card,
     * reaching the card limit adds the time bonus, and otherwise the continue prompt opens.
     */
    private static void updateRound() {
        if (done[cardPlayer]) {
            endRound();
            if (currentLevel == 10) {
                turnElapsedTime = 0L;
            }
            return;
        }
        // Card points count only after a right answer.
        if (answeredRight) {
            scores[cardPlayer] += cardPoints;
            totalScores[cardPlayer] += cardPoints;
        }
        if (playCounts[cardPlayer] >= questionCounts[currentLevel]) {
            // The time bonus is 10 points per whole second left. Example: 12500 ms left gives 120.
            int timeBonus = (int) ((timeBanks[cardPlayer] - turnElapsedTime) / 1000L) * 10;
            scores[cardPlayer] += timeBonus;
            totalScores[cardPlayer] += timeBonus;
            cardOutcome = 0;
            endRound();
            return;
        }
        // The continue prompt uses the reversed rows, with its slots hidden.
        Carousel.setupList(confirmRowsReversed, (short) 176, (short) 104, 0, confirmRowsReversed.length, 3, 1, 1, 0, 0, CodeBreakGame.menuRowHeight);
        for (int z = 0; z < 4; z++) {
            answerOffsets[z] = -352;
        }
        // The prompt text is 148 or 149, followed by text 158 and the bonus on offer.
        continueTextId = (short) (148 + GameScreen.randomRange(2));
        int timeBonus = (int) ((timeBanks[cardPlayer] - turnElapsedTime) / 1000L) * 10;
        String promptText = GameLoop.gameTexts[continueTextId] + " (" + GameLoop.gameTexts[158] + timeBonus + ")";
        layoutWithSlot(promptText, 0);
        animCounter = 0;
        cardOutcome = 0;
        cardPhase = 5;
    }

    /**
     * Handles the continue prompt: index 0 plays on, any other choice stops the player and starts
     * the bonus count.
     */
    private static void handleInput() {
        Carousel.update();
        animCounter++;
        if (Carousel.confirmed) {
            if (Carousel.selectedIndex == 0) {
                cardOutcome = 0;
                endRound();
                return;
            }
            // Any choice other than index 0 starts the cardPhase 6 countdown. The countdown uses the
            // remaining time in whole seconds, without the ×10 applied in updateRound.
            cardPhase = 6;
            bonusSecondsLeft = (int) ((timeBanks[cardPlayer] - turnElapsedTime) / 1000L);
            stepTicks = 0;
            scoreAnimating[cardPlayer] = true;
            pendingPoints[cardPlayer] = 0;
            scoreAnimTicks[cardPlayer] = 0;
            // Stopping marks the player out.
            done[cardPlayer] = true;
        }
    }

    /**
     * Counts the stopped player's bonus: one second every three frames adds 10 points, and a
     * confirm adds the rest at once; after a 60-frame wait the next player continues or the
     * summary follows.
     */
    private static void updateBonus() {
        if (bonusSecondsLeft > 0) {
            if (isActionPressed()) {
                pendingPoints[cardPlayer] += bonusSecondsLeft * 10;
                bonusSecondsLeft = 0;
            } else if (++stepTicks > 2) {
                stepTicks = 0;
                bonusSecondsLeft--;
                pendingPoints[cardPlayer] += 10;
                scoreAnimTicks[cardPlayer] = 0;
            }
            if (bonusSecondsLeft <= 0) {
                waitTicks = 60;
            }
            return;
        }
        if (isActionPressed() || --waitTicks < 0) {
            // Screen 30 is requested only once playersLeft reaches zero. Every earlier pass returns
            // through endRound.
            if (--playersLeft > 0) {
                cardOutcome = 0;
                endRound();
            } else {
                GameLoop.requestScreen(30);
            }
        }
    }

    /**
     * Ends the current turn: after the last question it ends the game, otherwise it clears the
     * round's best answer and returns to screen 1 with the slots hidden.
     */
    private static void endRound() {
        if (questionIndex >= questionCounts[currentLevel]) {
            roundPlayLimit = roundPlays;
            GameLoop.requestScreen(23);
            return;
        }
        selectedAnswer = -1;
        bestAnswerer = -1;
        bestAnswerPoints = 0;
        for (int i = 0; i < 4; i++) {
            answerOffsets[i] = -352;
        }
        GameLoop.requestScreen(1);
    }

    /**
     * Reports a confirm press from keys 4, 5 or 14; the || stops at the first key that reports a
     * press, so later keys are not queried on that call.
     */
    private static boolean isActionPressed() {
        return GameScreen.consumeKey((byte) 4, true)
                || GameScreen.consumeKey((byte) 5, true)
                || GameScreen.consumeKey((byte) 14, true);
    }
}
