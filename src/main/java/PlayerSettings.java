/*
 * Drives the quiz play screens as a state machine on GameLoop.state: onEnterState prepares a state
 * once when it is entered, tick reads keys and clocks on each call and asks GameLoop.requestState
 * to move on, and paint draws that state from the same shared fields. setupRound picks each
 * round's questions from per-resource bit sets and loads five texts per question, and state 2
 * shuffles the answers so a shuffleIndices value of 0 marks the correct one. Clocks run from
 * stateStartTime minus pausedTime. Score changes wait in scoreDelta and land on frame 20 of the
 * score animation, and pause requests pass through scheduleAction to the start of the next tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the quiz stages: round setup, per-state logic in onEnterState and tick, and all drawing in
 * paint. Its state and layout live in static fields shared with the other screens.
 */
public final class PlayerSettings {
    /**
     * Set by saveProgress when this run first reaches the stage's lowest medal score on a stage
     * not yet marked cleared; in result phase 4 it makes the confirm key open the unlock panel
     * (phase 5) instead of fading out.
     */
    private static boolean newlyUnlocked;
    /**
     * Rows of text ids for the pause menu. tick copies rows 0, 1 and 3, and row 2 only when
     * vibration is supported, so the menu has three or four entries and the last one opens the
     * quit confirmation.
     */
    private static byte[][] pauseMenuItems = {{22}, {11, 10}, {15, 16}, {21}};
    /**
     * Two-entry menu used in two places: as the quit confirmation in pauseMode 2, where entry 0
     * returns to the pause menu and entry 1 requests state 65, and as the betting question in
     * state 25, where entry 1 opens the amount editor and entry 0 goes on to the question.
     */
    private static byte[][] confirmItems = {{8}, {7}};
    /**
     * Three-entry menu for the bomb stage in state 26; the chosen cursor c sets bombTarget to c +
     * 2 and a fuse of 8000 + 2000 * c ms, so the entries ask for 2, 3 or 4 correct answers.
     */
    private static byte[][] choiceItems = {{45}, {46}, {47}};
    /**
     * Where paint last drew the left and right arrow sprites, either beside the stats page counter
     * or beside the bet amount.
     */
    private static int arrowLeftX;
    private static int arrowLeftY;
    private static int arrowRightX;
    private static int arrowRightY;
    /**
     * Per answer row, the left, top, right and bottom edges that paint records on each frame; the
     * right edge is the left edge plus the 141-pixel row image width.
     */
    private static int[] cellX = new int[4];
    private static int[] cellY = new int[4];
    private static int[] cellRight = new int[4];
    private static int[] cellBottom = new int[4];
    /**
     * Play mode read throughout: 0 runs the stages in order with saved progress, medals and stage
     * advance; 1 plays under the default name and leaves to state 65 when the stage ends.
     */
    static int playMode;
    /**
     * Index into every per-stage table in this class (question counts, time limits, scoring,
     * timers, medals), copied from stageOrder[stageIndex] when state 19 starts a stage.
     */
    private static byte stageType;
    private static byte[] stageOrder = {0, 1, 2, 3, 4, 5};
    /**
     * Best medal per stage position: 0 for none, otherwise 1 to 3 for the highest medalScores
     * threshold reached, written by saveProgress.
     */
    static byte[] stageMedals = {0, 0, 0, 0, 0, 0};
    /**
     * State 31 result animation: resultTimer counts frames within resultPhase, resultColor and
     * resultGlowColor are the burst colors being blended, and resultTextY is the rising y of the
     * score or medal.
     */
    private static int resultTimer;
    private static int resultPhase;
    private static int resultColor;
    private static int resultGlowColor;
    private static int resultTextY;
    /**
     * Medal earned in the last result: -1 for none, else 0 to 2 as the index of the highest
     * medalScores threshold the score reached; only state 30 in playMode 0 sets it.
     */
    private static int medal;
    /**
     * 1 when the stage draws its timer dial beside the question text, which also narrows that text
     * by three timer radii; stage 3 has 0 and draws its own time bar instead.
     */
    private static byte[][] stageShowsTimer = {{1}, {1}, {1}, {0}, {1}, {1}};
    /**
     * Two text ids per stage for the two title lines; state 20 slides them in from opposite sides
     * and the (top) placeholder joins them with a space.
     */
    static final byte[][] stageTitleIds = {{28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}};
    /**
     * Sprite set loaded for each stage when state 20 begins; stage types 2, 4 and 5 load extra
     * sets on top.
     */
    private static byte[] stageSpriteIds = {17, 18, 19, 20, 22, 23};
    /**
     * Sprite drawn in the middle of the stage title screen (state 20), indexed by stageType.
     */
    private static byte[] stageLogoIds = {46, 47, 48, 49, 51, 52};
    /**
     * Text ids of the intro pages for each stage, shown one by one in state 21; a single-entry
     * list marks the first page as the last.
     */
    private static int[][] introTextIds = {{56}, {57, 58, 59}, {60, 61}, {63, 64}, {66, 67}, {68, 69, 70}};
    /**
     * Three ascending score thresholds per stage for medals 0, 1 and 2. Stage 0 earns one point
     * per correct answer, so its thresholds 5, 7 and 9 count answers and also place the medal dots
     * on its ten-box bar.
     */
    private static short[][] medalScores = {{5, 7, 9}, {500, 1500, 3000}, {600, 900, 1200}, {600, 1200, 2400},
            {400, 800, 1200}, {400, 800, 1200}};
    /**
     * Questions per round for each stage; the largest value, 32, sizes roundQuestions, textIndices
     * and solvedQuestions in the static block.
     */
    private static short[] questionCounts = {32, 32, 2, 10, 32, 6};
    /**
     * Milliseconds per stage. Stages 0, 1 and 4 use it as the whole round budget loaded into
     * timeLeft in state 22; the others use it as the limit of each single question, checked
     * against elapsed in state 11.
     */
    private static int[] timeLimits = {36000, 45000, 10000, 10000, 20000, 10000};
    /**
     * Rounds per stage type before the results: 5 for type 2, 1 for the rest; state 23 compares
     * roundsPlayed against the copy in roundLimit.
     */
    private static byte[] roundCounts = {1, 1, 5, 1, 1, 1, 1, 1};
    /**
     * State entered after the intro pages and after a round ends: 17 spins for a category first
     * (stage type 2), 22 starts the next round directly.
     */
    private static int[] nextStates = {22, 22, 17, 22, 22, 22};
    /**
     * Scoring rule per stage, used in states 11 and 13: 0 pays pointValues[0] per answer, 3 pays
     * by correct streak, 2 and 5 pay less as time passes, and 1 and 5 refund unused question time
     * as bonus. Type 4 matches none of the paying rules, so its answers add 0 points.
     */
    private static byte[] scoringTypes = {0, 4, 0, 5, 3, 0};
    /**
     * 1 when one clock, timeLeft, runs over the whole round: state 13 subtracts each answer's
     * elapsed time from it and resets elapsed. With 0, state 1 restarts elapsed at 0 for each
     * question.
     */
    private static byte[] sharedTimer = {1, 1, 0, 0, 1, 0};
    /**
     * Point table per stage. Stage 1 uses all seven entries as a ladder indexed by the correct
     * streak, capped at the last entry; the other stages use only the first entry, which is 0 for
     * stages 4 and 5.
     */
    private static int[][] pointValues = {{1}, {0, 100, 250, 500, 1000, 1500, 2500}, {100}, {400}, {0}, {0}};
    /**
     * X positions of the seven ladder values drawn along the bottom bar in stage 1.
     */
    private static short[] ladderX = {26, 52, 78, 104, 130, 156, 182};
    /**
     * Bomb stage fuse: 0 while burning, 1 after the fuse ran out and the blast plays.
     */
    private static int fuseState;
    private static int blastFrame;
    /**
     * blastSize grows by blastSpeed each frame while blastSpeed drops by one: starting at 17 and
     * 17 it peaks at 170 after 17 frames and falls below 0 after 36, which ends its drawing.
     */
    private static int blastSize;
    private static int blastSpeed;
    /**
     * Pixels of fuse still unburnt, (fuseImageWidth - fuseImageHeight) * (fuseTime - elapsed) /
     * fuseTotal, recomputed in state 11; 0 or less sets off the blast.
     */
    private static int fuseLength;
    private static int fuseImageWidth;
    private static int fuseImageHeight;
    /**
     * Correct answers needed in the current bomb round, 2 to 4, chosen in state 26; reaching it
     * pays bombRewards[bombTarget].
     */
    private static int bombTarget;
    private static int bombRound;
    /**
     * fuseTime is the milliseconds left on the fuse, shortened by each answer's elapsed time in
     * state 13; fuseTotal keeps the starting value so the drawn fuse scales from full to empty.
     */
    private static long fuseTime;
    private static long fuseTotal;
    /**
     * Reward indexed by bombTarget; targets 2, 3 and 4 pay 250, 500 and 700.
     */
    private static short[] bombRewards = {0, 0, 250, 500, 700};
    /**
     * Bend points of the fuse drawing as {x offset along the fuse, y offset below 166}; paint
     * interpolates between the two points around the burning end to place the spark.
     */
    private static int[][] fusePath;
    /**
     * Wheel stage (state 24): wheelValues and wheelAvatars hold the prize and portrait of each of
     * six fields, wheelPositions their centers, and wheelPrizes the ring of prizes that state 24
     * reads from a random start.
     */
    private static int[] wheelAvatars;
    private static int[] wheelValues;
    private static int[][] wheelPositions;
    private static int[] wheelPrizes;
    /**
     * wheelStartTime starts the 5-second countdown; wheelTimer counts frames after the stop and
     * starts at 1, which keeps paint's division by it valid.
     */
    private static long wheelStartTime;
    private static int wheelTimer;
    /**
     * Field under the cursor; paint moves it one field every third frame until the wheel stops,
     * and tick pays that field's value.
     */
    private static int wheelCursor;
    private static boolean wheelStopped;
    /**
     * Betting state 25: betPhase 0 slides the answer rows out, 1 shows the confirmItems menu, 2
     * edits betAmount; betPlaced makes the next answer win or lose that amount.
     */
    private static int betPhase;
    private static boolean betPlaced;
    private static int betAmount;
    /**
     * Frames the bet keys have been held; a step applies when it is 0 and again each frame once it
     * passes betRepeatDelay, so holding a key steps once, pauses five frames, then repeats.
     */
    private static int betRepeat;
    private static int betRepeatDelay;
    private static int hintDelay;
    /**
     * Reveal counter of the hint state 29; paint shows twice this many characters and adds one per
     * frame.
     */
    private static int hintTextPos;
    /**
     * Category wheel for state 17: eight slices, each a triangle from spinCenter to spinPoints[i]
     * and spinPoints[i + 1]; spinColors gives each slice a color pair and spinUsed (0 or 1) picks
     * which, marking slices already chosen in this stage.
     */
    private static int[] spinCenter;
    private static int[][] spinPoints;
    private static int[][] spinColors;
    private static boolean spinning;
    private static byte[] spinUsed;
    /**
     * Characters of the story or intro page shown so far; paint adds one per frame for a typing
     * effect, and a confirm key jumps it to the full length.
     */
    private static int textPos;
    /**
     * Stats panel in result phase 4: statsZoom steps 0 to 6 as the panel grows to statsWidth by
     * statsHeight, statsRevealed counts rows shown one per frame after that, and statsPage picks
     * the page within statsPages[playMode].
     */
    private static int statsZoom;
    private static int statsRevealed;
    private static int statsPage;
    private static int statsWidth;
    private static int statsHeight;
    /**
     * Questions of the round, each packed as resource << 9 | question number, so resource 3
     * question 17 is 1553; textBase reads only the low eight bits, which matches the question
     * number while it is below 256.
     */
    private static short[] roundQuestions;
    /**
     * hintIndex picks one of four hint texts; winHints and loseHints count hints shown after right
     * and wrong answers, up to four each, and hintsShown keeps them from repeating.
     */
    private static int hintIndex;
    private static int winHints;
    private static int loseHints;
    /**
     * State to go to after the hint in state 29: 1 for the next question or 23 when the round is
     * over.
     */
    private static int nextState;
    private static boolean[][] hintsShown;
    /**
     * State 20 title animation: introPhase 0 slides the titles in, 1 holds them, 2 slides them
     * out; titleOffset is their distance from center and titleSpeed grows by 2 per frame.
     * introEffect picks which variant paint runs for introFadeA and introFadeB.
     */
    private static int introPhase;
    private static int logoX;
    private static int logoY;
    private static int introEffect;
    private static int introFrame;
    private static int introFadeA;
    private static int introFadeB;
    private static int titleOffset;
    private static int titleSpeed;
    /**
     * Runs from 208 to 0 as the result screens slide in over the previous view.
     */
    private static int slideOffset;
    /**
     * Text panel layout from the font sizes, set in the static block: marginX is half the line
     * size, textAreaHeight the top panel height inside two margins, and answersTop, answerGap and
     * answerHeight place the four answer rows below it.
     */
    private static int marginX;
    private static int marginY;
    private static int textAreaHeight;
    private static int lineHeight;
    private static int answersTop;
    private static int answerGap;
    private static int answersHeight;
    private static int answerHeight;
    /**
     * Text ids of the story pages (state 33), result pages (state 30), ending pages (state 50) and
     * the unlock message.
     */
    private static int[] storyTextIds;
    private static int[] resultTextIds;
    private static int[] endingTextIds;
    private static short[] unlockTextIds;
    /**
     * Text indices to load for the round: five per question, textBase + 0 for the question and + 1
     * to + 4 for the answers, with + 1 the correct one.
     */
    private static short[] textIndices;
    /**
     * Position in stageOrder; state 31 increments it after a medal, and state 19 goes to the
     * ending once it passes the last stage.
     */
    static int stageIndex;
    /**
     * roundsPlayed counts finished rounds of the current stage; colorScheme, copied from
     * stageIndex, picks the row of burstColors and backgroundColors.
     */
    private static int roundsPlayed;
    private static int colorScheme;
    private static int roundLimit;
    /**
     * shuffleIndices[row] is the answer shown in that row, with 0 meaning the correct answer;
     * state 2 fills it with a random permutation, or keeps 0, 1, 2, 3 with MainMenu.fixedOrder.
     */
    private static byte[] shuffleIndices;
    /**
     * Text index of the current question, five times its question number.
     */
    private static short textBase;
    private static short questionIndex;
    /**
     * Highlighted answer row, 0 to 3, or -1 for none.
     */
    private static byte selectedRow;
    /**
     * Set once the player commits to a row in state 11; lockFrames counts frames since then.
     */
    private static boolean answerLocked;
    /**
     * Clock base, set at the end of onEnterState so each state's timings count from its entry.
     * pausedTime is cleared on entry and grows by each pause; pauseStart is -1 while no pause is
     * being timed.
     */
    private static long stateStartTime;
    private static long pausedTime;
    static long pauseStart;
    /**
     * Milliseconds used on the current question, or with a shared timer since the clock was last
     * charged; state 11 recomputes it each frame as now - stateStartTime - pausedTime.
     */
    private static long elapsed;
    /**
     * Points the current answer is worth, recomputed each frame in state 11 and paid in state 13
     * on a correct answer.
     */
    private static int questionPoints;
    private static boolean[] solvedQuestions;
    private static int score;
    /**
     * Score change in flight: scoreDelta waits while scoreAnimFrame counts up, is added to score
     * and totalScore on frame 20, and scoreBounce pushes the plates down and decays by one per
     * frame.
     */
    private static boolean scoreAnimating;
    private static int scoreDelta;
    private static int scoreAnimFrame;
    private static int scoreBounce;
    /**
     * timeLeft is the remaining round budget in ms for shared-timer stages and timeTotal its
     * starting value for the dial; bonusTime is unused question time still being moved into
     * timeLeft, bonusTimeTotal its start for the stage 3 bar.
     */
    private static long timeLeft;
    private static long timeTotal;
    private static long bonusTime;
    private static long bonusTimeTotal;
    /**
     * One-entry arrays handed to Sprites.layoutText and Sprites.drawTextBlock: block id 0 and the
     * current text string.
     */
    private static short[] textBlockIds;
    private static String[] stringBuf;
    /**
     * Layout of the current text as set by setText, setStoryText or setHintText: line count,
     * position, height, width and style.
     */
    private static byte textLines;
    private static int textX;
    private static int textY;
    private static int textHeight;
    private static int textWidth;
    private static int textStyle;
    /**
     * Corner icon position; iconOffset is an extra slide-in distance that eases to 0 in state 21.
     */
    private static int iconX;
    private static int iconY;
    private static int iconOffset;
    private static int iconWidth;
    /**
     * Current page of a multi-page text; lastPage switches the left soft key from 12 to 9 on the
     * final page.
     */
    private static byte pageIndex;
    private static boolean lastPage;
    private static int lockFrames;
    /**
     * Which answer rows accept a choice in state 11; state 2 enables all four.
     */
    private static boolean[] answerEnabled;
    /**
     * 0 while playing, 1 for the pause menu, 2 for the quit confirmation; tick and paint hand
     * input and drawing to the menu while it is not 0.
     */
    static int pauseMode;
    /**
     * A mode change waiting for the start of the next tick, set by scheduleAction.
     */
    private static int scheduledPauseMode;
    private static boolean pauseModeScheduled;
    /**
     * Per text resource, a bit set of questions already asked, 16 bits per int; usedCounts counts
     * them until every question of that resource was used.
     */
    static final int[][] usedQuestions;
    static final int[] usedCounts;
    /**
     * Highest points of a correct answer in the round and the elapsed time of that answer; equal
     * points keep the faster time.
     */
    private static int bestPoints;
    private static long bestTime;
    /**
     * Outcome of the last evaluation and the run statistics shown on the stats pages.
     */
    private static boolean answerCorrect;
    private static byte correctCount;
    private static byte wrongCount;
    private static byte correctStreak;
    private static byte wrongStreak;
    private static byte bestCorrectStreak;
    private static byte bestWrongStreak;
    /**
     * fastestAnswer uses 0 for no value yet; averageAnswer mixes each new time half and half with
     * the old value, so answers of 2000, 4000 and 6000 ms give 2000, 3000 and then 4500.
     */
    private static long fastestAnswer;
    private static long averageAnswer;
    private static String playerName;
    /**
     * Portrait index; drawAvatar draws sprite 20 + avatarIndex, and the wheel screen swaps it for
     * a moment to draw other portraits.
     */
    static int avatarIndex;
    /**
     * Blink patterns indexed by frame modulo their length: -1 hides the text on that frame and
     * other values are OR-ed into the draw style; questionBlink hides the question on one frame in
     * six.
     */
    private static short[] questionBlink;
    private static short[] selectionBlink;
    /**
     * X of each answer row: 0 is in place and -208 or less is off the left edge. Sliding in halves
     * it each frame, -208, -104, -52, -26, -13, -6, -3, -1, 0; sliding out sets 0 to -1 and
     * doubles it, reaching -256 eight doublings later.
     */
    private static int[] answerOffsets;
    /**
     * True in state 11 once less than a quarter of the time is left; tick then plays a warning
     * sound every 40 frames.
     */
    private static boolean timeRunningOut;
    private static String titleLine1;
    private static String titleLine2;
    /**
     * Place 0 to 2 where saveProgress entered the score in the stage's top three, or 3 when it did
     * not qualify.
     */
    static int highScoreRank;
    /**
     * Whether the pause key works in this state and whether the right soft key is drawn; cleared
     * on each state entry and set again by states that allow pausing.
     */
    static boolean canPause;
    /**
     * Score summed over the stages, saved as savedTotal; score holds the current stage only.
     */
    private static int totalScore;
    private static int stageOffset;
    /**
     * cellImages[0] and [1] are the plain and active answer row backgrounds, drawn once in
     * startGame; bkgImage is the card background.
     */
    private static Image[] cellImages;
    private static Graphics[] cellGfx;
    private static Image bkgImage;
    private static Graphics bkgGfx;
    /**
     * The two question resources of the round, picked from 0 to 5, or in stage type 2 the category
     * chosen on the wheel, held in typeIndices[0].
     */
    private static int[] typeIndices;
    /**
     * currentGroup selects which entry of typeIndices the current question comes from;
     * questionGroups stores that choice per question and groupCount is 1 or 2.
     */
    private static int currentGroup;
    private static int[] questionGroups;
    private static int groupCount;
    /**
     * Dial size taken from sprite 34's bounds, minus 2.
     */
    private static int timerDiameter;
    private static int timerRadius;
    /**
     * Pairs of angles in sinTable steps, taken modulo 512, giving the two edges of each ray in
     * drawBurst.
     */
    private static short[][] rayAngles;
    /**
     * Up to ten burst particles, each {active, age, size, x, y, dx, dy}; a particle frees its slot
     * when its age reaches 50.
     */
    private static int[][] particles;
    /**
     * Direction signs for the next particle, turned through the four quadrants.
     */
    private static int particleDirX;
    private static int particleDirY;
    /**
     * Rectangle of the intro page frame; frameShrink is how much it still has to shrink.
     */
    private static int frameX;
    private static int frameY;
    private static int frameW;
    private static int frameH;
    private static int frameShrink;
    /**
     * Frames of the state 21 fade from the stage colors to grey; the page text appears once
     * fadeFrame passes fadeFrames.
     */
    private static int fadeFrame;
    /**
     * Two colors per color scheme for the title burst and for the background burst.
     */
    private static int[][] burstColors;
    private static int[][] backgroundColors;
    private static int fadeFrames;
    /**
     * Portrait card layout: avatarInset from the font sizes, the card as large as
     * MainMenu.avatarSize, and the score and name plates at scorePlateY and namePlateY in the
     * card's lower half.
     */
    private static int avatarInset;
    private static int avatarWidth;
    private static int avatarHeight;
    private static int cardWidth;
    private static int cardHeight;
    private static int plateWidth;
    private static int plateHeight;
    private static int plateX;
    private static int scorePlateY;
    private static int namePlateY;
    /**
     * Resume point written by saveProgress in playMode 0 and read back by startGame when
     * continuing.
     */
    static int savedStage;
    static int savedTotal;
    static int savedAvatar;
    static String savedName;
    /**
     * Stats pages per playMode, each a list of row codes drawn in state 31; a page holding only 32
     * shows the stage's top three instead.
     */
    private static byte[][][] statsPages;
    /**
     * Fill colors of medals 0, 1 and 2.
     */
    private static int[] medalColors;

    static {
        int[] flameColors = {16776960, 16759552, 16746496, 16724736};
        fusePath = new int[][]{{30, 7}, {54, 2}, {79, 8}, {108, 15}, {130, 12}, {142, 12}};
        wheelAvatars = new int[6];
        wheelValues = new int[6];
        wheelPositions = new int[][]{{69, 52}, {138, 52}, {174, 104}, {138, 156}, {69, 156}, {34, 104}};
        wheelPrizes = new int[]{-100, 100, -100, 300, -100, 200};
        betRepeatDelay = 5;
        spinCenter = new int[]{78, 46};
        spinPoints = new int[][]{{78, 3}, {113, 13}, {141, 46}, {128, 92}, {77, 116}, {27, 91}, {12, 47}, {41, 12}};
        spinColors = new int[][]{{8882135, 5724087}, {9474272, 6316208}, {9671651, 6513587}, {9869030, 6710966},
                {10066409, 6908345}, {9869030, 6710966}, {9671651, 6513587}, {9474272, 6316208}};
        spinUsed = new byte[spinPoints.length];
        hintsShown = new boolean[2][4];
        // With a line size of 12, marginX and marginY are 6, textAreaHeight is 57 and lineHeight
        // 13, so the question panel spans y 6 to 63.
        marginX = Sprites.layoutSizes[0] >> 1;
        marginY = 0 + marginX;
        textAreaHeight = 69 - (marginX << 1);
        lineHeight = Sprites.layoutSizes[0] + 1;
        // Answer rows start below y 69 plus a sprite size; with a sprite size of 12 that gives
        // answersTop 81, answerGap 3, answersHeight 57 and answerHeight (57 - 3) / 3 = 18.
        answersTop = 69 + Sprites.spriteSizes[0];
        answerGap = Sprites.spriteSizes[0] >> 2;
        answersHeight = 69 - Sprites.spriteSizes[0];
        answerHeight = (answersHeight - answerGap) / 3;
        // Rows shorter than the line size plus 2 are raised to that height; the block grows by
        // three times the shortfall and moves up by half of that, so a shortfall of 4 grows it by
        // 12 pixels and lifts it by 6.
        if (answerHeight < Sprites.layoutSizes[0] + 2) {
            answersTop -= (Sprites.layoutSizes[0] + 2 - answerHeight) * 3 >> 1;
            answersHeight += (Sprites.layoutSizes[0] + 2 - answerHeight) * 3;
            answerHeight = Sprites.layoutSizes[0] + 2;
        }
        byte[] ladderSteps = {15, 29, 42, 56, 68};
        storyTextIds = new int[]{22, 23, 24, 25};
        resultTextIds = new int[]{8};
        (new int[1])[0] = 1;
        int[] extraTextIds = {26, 27};
        endingTextIds = new int[]{135, 136};
        unlockTextIds = new short[]{91};
        shuffleIndices = new byte[4];
        short maxQuestions = 0;
        // Finds the largest question count so the scratch arrays fit any stage; with 32 that gives
        // 32 question slots and 32 * 4 * 5 = 640 text index slots.
        for (int i = 0; i < questionCounts.length; i++) {
            if (questionCounts[i] > maxQuestions) {
                maxQuestions = questionCounts[i];
            }
        }
        roundQuestions = new short[maxQuestions];
        textIndices = new short[maxQuestions * 4 * 5];
        solvedQuestions = new boolean[maxQuestions];
        textBlockIds = new short[1];
        stringBuf = new String[1];
        iconWidth = Sprites.spriteBounds[63][3];
        answerEnabled = new boolean[4];
        usedQuestions = new int[8][];
        usedCounts = new int[8];
        // one bit per question of each text resource
        for (int i = 0; i < 8; i++) {
            // A resource of 800 texts holds 160 five-text questions and gets 160 / 16 + 1 = 11
            // ints.
            usedQuestions[i] = new int[GameLoop.textCounts[i + 3] / 5 / 16 + 1];
        }
        questionBlink = new short[]{-1, 256, 0, 0, 0, 256};
        selectionBlink = new short[]{-1, 256, 512, 512, 512, 256};
        answerOffsets = new int[4];
        highScoreRank = 3;
        cellImages = new Image[2];
        cellGfx = new Graphics[2];
        typeIndices = new int[2];
        timerDiameter = Sprites.spriteBounds[34][4] - 2;
        timerRadius = timerDiameter >> 1;
        rayAngles = new short[][]{{10, 20}, {70, 75}, {130, 155}, {210, 220}, {230, 245}, {270, 280}, {310, 320},
                {330, 350}, {370, 380}, {410, 420}, {430, 450}, {470, 480}, {500, 502}};
        particles = new int[10][7];
        particleDirX = 1;
        particleDirY = 1;
        fadeFrame = 0;
        burstColors = new int[][]{{8135372, 10433535}, {2260172, 3383295}, {2276130, 4513092}, {13356066, 16711475},
                {13405730, 16757811}, {13378110, 16724820}};
        backgroundColors = new int[][]{{9395133, 11300580}, {6000573, 7253220}, {5878105, 7720309},
                {12369243, 14935150}, {12425563, 14989678}, {12409707, 14970497}};
        fadeFrames = 20;
        // The plates are inset from the card edges by avatarInset, and plateX is measured from the
        // card's center.
        avatarInset = Sprites.layoutSizes[0] - Sprites.spriteSizes[0] >> 1;
        avatarWidth = MainMenu.avatarSize;
        avatarHeight = MainMenu.avatarSize;
        cardWidth = avatarWidth;
        cardHeight = avatarHeight;
        plateWidth = cardWidth - (avatarInset << 2);
        plateHeight = Sprites.layoutSizes[0];
        plateX = -(cardWidth >> 1) + (avatarInset << 1);
        scorePlateY = (cardHeight - (plateHeight << 1)) / 3 + 1;
        namePlateY = plateHeight + (scorePlateY << 1) - 2;
        savedName = MainMenu.defaultName;
        byte[] pattern = {0, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1};
        statsPages = new byte[][][]{{{1, 2, 4, 5, 6, 7}, {32}}, {{1, 9, 11, 10}}};
        medalColors = new int[]{14513954, 12175828, 16504598};
    }

    /**
     * Applied at the top of the next tick, which opens the pause menu for 1 or the quit
     * confirmation for 2, or for 0 books the paused span into pausedTime.
     */
    static void scheduleAction(int action) {
        scheduledPauseMode = action;
        pauseModeScheduled = true;
    }

    /**
     * Prepares a new session. It restores or clears player data according to playMode and
     * MainMenu.continuing, builds the two answer-row images and the card background, then goes to
     * the story (33) on a fresh start with playMode other than 1, and to stage start (19)
     * otherwise.
     */
    static void startGame() {
        pauseModeScheduled = false;
        GameLoop.loading = true;
        scheduledPauseMode = 0;
        pauseMode = 0;
        GameLoop.setFps(15);
        GameLoop.loading = true;
        // Clears the solved flags of the previous session.
        for (int i = 0; i < solvedQuestions.length; i++) {
            solvedQuestions[i] = false;
        }
        // A fresh start clears the medals and takes the nickname in playMode 0, or uses the
        // default name in playMode 1; continuing in playMode 0 restores the saved stage, total,
        // portrait and name instead.
        if (!MainMenu.continuing) {
            if (playMode == 0) {
                stageIndex = 0;
                playerName = MainMenu.nickname;
                for (int i = 0; i < stageMedals.length; i++) {
                    stageMedals[i] = 0;
                }
            } else if (playMode == 1) {
                playerName = MainMenu.defaultName;
            }
            score = 0;
            totalScore = 0;
        } else if (playMode == 0) {
            stageIndex = savedStage;
            totalScore = savedTotal;
            avatarIndex = savedAvatar;
            playerName = savedName;
        }
        score = 0;
        // Renders the two row backgrounds, 141 wide and answerHeight - 2 high, index 0 plain and
        // index 1 for the active row: a border, a darker body with a gradient over its upper half,
        // corner dots and a square box on the left for the row number.
        for (int i = 0; i < 2; i++) {
            cellImages[i] = Image.createImage(141, answerHeight - 2);
            cellGfx[i] = cellImages[i].getGraphics();
            int borderColor = i == 0 ? 13016832 : 16704860;
            int lightColor = i == 0 ? 3492188 : 2372162;
            int darkColor = i == 0 ? 2701900 : 1120031;
            cellGfx[i].setColor(borderColor);
            cellGfx[i].fillRect(0, 0, 141, answerHeight - 2);
            cellGfx[i].setColor(darkColor);
            cellGfx[i].fillRect(2, 2, 137, answerHeight - 6);
            // With answerHeight 18 the gradient covers rows 2 to 8 at blend weights 56 to 226.
            for (int j = 2; j < answerHeight >> 1; j++) {
                cellGfx[i].setColor(Sprites.blendColor(darkColor, lightColor, j * 255 / (answerHeight >> 1)));
                cellGfx[i].fillRect(2, j, 137, 1);
            }
            cellGfx[i].setColor(borderColor);
            cellGfx[i].fillRect(138, 2, 1, 1);
            cellGfx[i].fillRect(138, answerHeight - 5, 1, 1);
            cellGfx[i].fillRect(answerHeight, 2, 1, 1);
            cellGfx[i].fillRect(answerHeight, answerHeight - 5, 1, 1);
            cellGfx[i].fillRect(0, 0, answerHeight, answerHeight - 2);
            cellGfx[i].setColor(0);
            cellGfx[i].fillRect(2, 1, answerHeight - 4, answerHeight - 4);
        }
        // Card background: one-pixel columns are painted in pairs from the center outward, each
        // pair one blend step further from the first color.
        bkgImage = Image.createImage(cardWidth, cardHeight);
        bkgGfx = bkgImage.getGraphics();
        for (int i = 0; i < cardWidth >> 1; i++) {
            bkgGfx.setColor(Sprites.blendColor(16704860, 13016832, i * 255 / 20));
            bkgGfx.fillRect((cardWidth >> 1) - 1 - i, 0, 1, cardHeight);
            bkgGfx.fillRect((cardWidth >> 1) + i, 0, 1, cardHeight);
        }
        // A new game outside playMode 1 opens with the story pages; continuing or playMode 1 goes
        // straight to the stage start.
        if (playMode != 1 && !MainMenu.continuing) {
            GameLoop.requestState(33);
            return;
        }
        GameLoop.requestState(19);
    }

    /**
     * Picks the resources and questions of a round and loads their texts. It resets questionIndex
     * to 0 and must run before state 2 reads roundQuestions and questionGroups.
     */
    private static void setupRound() {
        int textCount = 0;
        // Stage type 2 keeps typeIndices[0] from the category wheel and uses one group; the others
        // pick two different resources from 0 to 5, redrawing whenever a pick equals an earlier
        // one.
        switch (stageType) {
            case 2:
                groupCount = 1;
                currentGroup = 0;
                break;
            default:
                groupCount = 2;
                for (int i = 0; i < 2; i++) {
                    typeIndices[i] = GameCanvas.randomInt(6);
                    int done = 0;
                    int duplicate = 0;
                    while (done == 0) {
                        for (int j = i; j > 0; j--) {
                            if (typeIndices[i] == typeIndices[j - 1]) {
                                duplicate = 1;
                                break;
                            }
                        }
                        if (duplicate != 0) {
                            typeIndices[i] = GameCanvas.randomInt(6);
                            duplicate = 0;
                        } else {
                            done = 1;
                        }
                    }
                }
                break;
        }
        // Drops the texts of all eight resources and allocates arrays sized to the full text count
        // of both typeIndices entries.
        for (int i = 0; i < 8; i++) {
            GameLoop.questionTexts[i] = null;
        }
        for (int i = 0; i < 2; i++) {
            GameLoop.questionTexts[typeIndices[i]] = new String[GameLoop.textCounts[typeIndices[i] + 3]];
        }
        questionIndex = 0;
        questionGroups = new int[questionCounts[stageType]];
        roundQuestions = new short[questionCounts[stageType]];
        for (int i = 0; i < questionCounts[stageType]; i++) {
            // Each question picks one of the groups at random, and questionGroups records which one so
            // the right text array is used when it is shown.
            int group = GameCanvas.randomInt(groupCount);
            questionGroups[i] = group;
            int question;
            // Redraws until the question's bit is clear; a free question exists at each draw
            // because the set is cleared as soon as the last one is taken.
            do {
                question = GameCanvas.randomInt(GameLoop.textCounts[3 + typeIndices[group]] / 5);
            } while ((usedQuestions[typeIndices[group]][question / 16] & 1 << question % 16) != 0);
            usedCounts[typeIndices[group]]++;
            // once every question of a resource was asked, start over
            if (usedCounts[typeIndices[group]] >= GameLoop.textCounts[3 + typeIndices[group]] / 5) {
                // The question taken on the reset is not marked, so it can come up again right
                // away.
                usedCounts[typeIndices[group]] = 0;
                for (int j = 0; j < usedQuestions[typeIndices[group]].length; j++) {
                    usedQuestions[typeIndices[group]][j] = 0;
                }
            } else {
                usedQuestions[typeIndices[group]][question / 16] |= 1 << question % 16;
            }
            roundQuestions[i] = (short) (typeIndices[group] << 9 | question);
        }
        // Lists five consecutive text indices per question, question text first, in round order.
        for (int i = 0; i < questionCounts[stageType]; i++) {
            textBase = (short) ((roundQuestions[i] & 0xff) * 5);
            for (int j = 0; j < 5; j++) {
                textIndices[textCount] = (short) (textBase + j);
                textCount++;
            }
        }
        // Each group's resource is loaded with the same index list.
        for (int i = 0; i < groupCount; i++) {
            Storage.loadTexts(3 + typeIndices[i], GameLoop.questionTexts[typeIndices[i]], textIndices);
        }
        // This needs solvedQuestions to have at least ten entries; its length is the largest question
        // count.
        for (int i = 0; i < 10; i++) {
            solvedQuestions[i] = false;
        }
        currentGroup = questionGroups[questionIndex];
    }

    /**
     * Runs once when GameLoop.state changes: clears per-state flags, sets default soft keys, runs
     * the setup of the new state, then chooses the music and stamps stateStartTime last so the
     * state's clock starts after its setup.
     */
    static void onEnterState() {
        pausedTime = 0L;
        canPause = false;
        lastPage = false;
        GameLoop.leftSoftKey = -1;
        GameLoop.rightSoftKey = 13;
        GameLoop.fadingIn = false;
        GameLoop.fadingOut = false;
        GameLoop.fadeDone = false;
        switch (GameLoop.state) {
            case 1:
                // Question number screen. Per-question stages restart elapsed here, while
                // shared-timer stages keep the running value.
                canPause = true;
                selectedRow = -1;
                timeRunningOut = false;
                questionPoints = pointValues[stageType][0];
                if (sharedTimer[stageType] == 0) {
                    elapsed = 0L;
                }
                // Unless coming back from the bet (state 25), whose rows are already out, the
                // first question starts with rows off screen and later ones start in place so
                // paint slides them out.
                if (GameLoop.prevState != 25) {
                    for (int i = 0; i < 4; i++) {
                        if (questionIndex == 0) {
                            answerOffsets[i] = -208;
                        } else {
                            answerOffsets[i] = 0;
                        }
                    }
                }
                setText("", false);
                break;
            case 2:
                {
                    canPause = true;
                    selectedRow = -1;
                    textBase = (short) ((roundQuestions[questionIndex] & 0xff) * 5);
                    // Builds a random permutation: answer i goes into a random free slot,
                    // shuffleIndices[slot] = i; with fixedOrder the identity stays and row 0 is
                    // correct.
                    boolean[] taken = new boolean[4];
                    for (byte i = 0; i < 4; i++) {
                        shuffleIndices[i] = i;
                        taken[i] = false;
                    }
                    if (!MainMenu.fixedOrder) {
                        for (byte i = 0; i < 4; i++) {
                            byte slot;
                            do {
                                slot = (byte) GameCanvas.randomInt(4);
                            } while (taken[slot]);
                            taken[slot] = true;
                            shuffleIndices[slot] = i;
                        }
                    }
                    currentGroup = questionGroups[questionIndex];
                    setText(GameLoop.questionTexts[typeIndices[currentGroup]][textBase], stageShowsTimer[stageType][0] == 1);
                    // All rows start off screen; tick moves on to state 11 once paint has slid the
                    // last row to 0.
                    for (int i = 0; i < 4; i++) {
                        answerEnabled[i] = true;
                        answerOffsets[i] = -208;
                    }
                    break;
                }
            case 5:
                // After a time-out: shows text 21 and selects the row holding answer 0, so paint
                // highlights the correct answer.
                canPause = true;
                setText(GameLoop.texts[21], sharedTimer[stageType] == 1 && stageShowsTimer[stageType][0] == 1);
                for (int i = 0; i < 4; i++) {
                    if (shuffleIndices[i] == 0) {
                        selectedRow = (byte) i;
                    }
                }
                break;
            case 11:
                // Answering state: pauseStart is -1 so only a pause started here is timed, and the
                // cursor starts on row 0.
                pauseStart = -1L;
                canPause = true;
                selectedRow = 0;
                lockFrames = 0;
                answerLocked = false;
                currentGroup = questionGroups[questionIndex];
                setText(GameLoop.questionTexts[typeIndices[currentGroup]][textBase], stageShowsTimer[stageType][0] == 1);
                break;
            case 12:
                canPause = true;
                // Names the player in a message; tick moves on to state 13 after 1800 ms.
                setText(new StringBuffer().append(GameLoop.texts[17]).append(playerName).append(GameLoop.texts[18]).toString(),
                        sharedTimer[stageType] == 1 && stageShowsTimer[stageType][0] == 1);
                Sound.play((byte) 6, 0);
                break;
            case 13:
                canPause = true;
                setText("", false);
                // The answer is right when the chosen row holds answer 0.
                answerCorrect = shuffleIndices[selectedRow] == 0;
                if (answerCorrect) {
                    wrongStreak = 0;
                    correctStreak++;
                    correctCount++;
                    if (correctStreak > bestCorrectStreak) {
                        bestCorrectStreak = correctStreak;
                    }
                    // 0 means no fastest time yet, so the first correct answer sets it.
                    if (fastestAnswer == 0L) {
                        fastestAnswer = elapsed;
                    } else if (elapsed < fastestAnswer) {
                        fastestAnswer = elapsed;
                    }
                    if (averageAnswer == 0L) {
                        averageAnswer = elapsed;
                    } else {
                        averageAnswer = (averageAnswer + elapsed) / 2L;
                    }
                    Sprites.stringWidth(2, GameLoop.texts[2], 3);
                    solvedQuestions[questionIndex] = true;
                    // Stage 4 charges 5001 ms less for a correct answer, not below 0, which also
                    // spares the fuse further down.
                    if (stageType == 4 && (elapsed -= 5001L) < 0L) {
                        elapsed = 0L;
                    }
                    Sound.play((byte) 7, 0);
                } else {
                    correctStreak = 0;
                    wrongStreak++;
                    wrongCount++;
                    if (wrongStreak > bestWrongStreak) {
                        bestWrongStreak = wrongStreak;
                    }
                    if (averageAnswer == 0L) {
                        averageAnswer = elapsed;
                    } else {
                        averageAnswer = (averageAnswer + elapsed) / 2L;
                    }
                    Sprites.stringWidth(2, GameLoop.texts[3], 3);
                    // A wrong answer costs 1001 ms extra in stages 4 and 0; in stage 4 the total
                    // is capped at timeLeft so the round clock does not go below 0.
                    if (stageType == 4 && (elapsed += 1001L) >= timeLeft) {
                        elapsed = timeLeft;
                    }
                    if (stageType == 0) {
                        elapsed += 1001L;
                    }
                    // A lost bet in stage 2 is taken back through the score animation.
                    if (stageType == 2 && betPlaced) {
                        scoreAnimating = true;
                        scoreDelta = -betAmount;
                        scoreAnimFrame = 0;
                    }
                    GameCanvas.vibrate(120);
                }
                // Pays the answer's points through the score animation and tracks the best answer
                // of the round, where equal points go to the faster time.
                if (answerCorrect) {
                    if (questionPoints > 0) {
                        scoreAnimating = true;
                        scoreDelta = questionPoints;
                        scoreAnimFrame = 0;
                    }
                    if (questionPoints > bestPoints) {
                        bestPoints = questionPoints;
                        bestTime = elapsed;
                    } else if (questionPoints == bestPoints && elapsed < bestTime) {
                        bestPoints = questionPoints;
                        bestTime = elapsed;
                    }
                    // Scoring types 1 and 5 turn the unused part of the question limit into bonus
                    // time; with a 10000 ms limit answered at 3500 ms that is 6500 ms.
                    if (scoringTypes[stageType] == 1 || scoringTypes[stageType] == 5) {
                        bonusTime = bonusTimeTotal = timeLimits[stageType] - elapsed;
                    }
                }
                if (stageType == 4) {
                    // The fuse burns for as long as the answer took.
                    fuseTime -= elapsed;
                }
                // Shared-timer stages charge the answer time to the round clock and restart
                // elapsed.
                if (sharedTimer[stageType] == 1) {
                    timeLeft -= elapsed;
                    elapsed = 0L;
                }
                break;
            case 14:
                // Time ran out: counts a wrong answer and loses any bet; tick shows state 5 after
                // 1000 ms.
                canPause = true;
                setText(GameLoop.texts[6], sharedTimer[stageType] == 1 && stageShowsTimer[stageType][0] == 1);
                answerCorrect = false;
                wrongStreak++;
                wrongCount++;
                if (wrongStreak > bestWrongStreak) {
                    bestWrongStreak = wrongStreak;
                }
                if (betPlaced) {
                    scoreAnimating = true;
                    scoreDelta = -betAmount;
                    scoreAnimFrame = 0;
                    betAmount = 0;
                }
                Sound.play((byte) 8, 0);
                break;
            case 17:
                // Category wheel: the highlight starts on the first slice not used yet in this
                // stage; the loop needs at least one unused slice to end.
                canPause = true;
                GameLoop.fadingIn = true;
                spinning = true;
                typeIndices[0] = 0;
                pausedTime = 0L;
                while (spinUsed[typeIndices[0]] == 1) {
                    typeIndices[0] = (typeIndices[0] + 1) % spinPoints.length;
                }
                break;
            case 19:
                // Stage start: clears the run statistics and the used wheel slices, then goes to
                // the title screen, or in playMode 0 to the ending once stageIndex passes the last
                // stage; progress is saved on the way.
                score = 0;
                for (int i = 0; i < spinPoints.length; i++) {
                    spinUsed[i] = 0;
                }
                scoreAnimating = false;
                scoreDelta = 0;
                scoreAnimFrame = 0;
                scoreBounce = 0;
                wrongStreak = 0;
                wrongCount = 0;
                correctStreak = 0;
                correctCount = 0;
                bestCorrectStreak = 0;
                bestWrongStreak = 0;
                fastestAnswer = 0L;
                averageAnswer = 0L;
                switch (playMode) {
                    case 0:
                        if (stageIndex > stageOrder.length - 1) {
                            GameLoop.requestState(50);
                            break;
                        }
                        stageType = stageOrder[stageIndex];
                        GameLoop.requestState(20);
                        break;
                    case 1:
                        stageType = stageOrder[stageIndex];
                        GameLoop.requestState(20);
                        break;
                    default:
                        break;
                }
                saveProgress(true, false);
                Storage.save(0);
                break;
            case 20:
                canPause = true;
                // Title screen: loads the stage sprites, centers the logo, places both titles 416
                // pixels out and picks an intro effect.
                roundsPlayed = 0;
                colorScheme = stageIndex;
                Sprites.loadRequested = true;
                Sprites.loadSprites(new short[]{5, 6, 7, 8, 9, 10, 2, 13, 28, 12, 25, 11, 27});
                Sprites.loadSprite(stageSpriteIds[stageType]);
                if (stageType == 2) {
                    Sprites.loadSprite(14);
                } else if (stageType == 4) {
                    Sprites.loadSprite(15);
                } else if (stageType == 5) {
                    Sprites.loadSprite(16);
                    Sprites.loadSprite(26);
                }
                Sprites.setSpriteFrames(5, new byte[]{-1, 0, 1});
                Sprites.setSpriteFrames(6, new byte[]{-1, 4});
                Sprites.finishLoading();
                GameLoop.fadingIn = true;
                titleLine1 = GameLoop.texts[stageTitleIds[stageType][0]].trim();
                titleLine2 = GameLoop.texts[stageTitleIds[stageType][1]].trim();
                titleOffset = 416;
                titleSpeed = 0;
                logoX = 104;
                logoY = 104;
                switch (introEffect = GameCanvas.randomInt(3)) {
                    case 0:
                    case 1:
                        introFadeB = 0;
                        introFadeA = 0;
                        break;
                    case 2:
                        introFadeB = 255;
                        introFadeA = 255;
                        break;
                    case 3:
                        introFadeB = 255;
                        introFadeA = 255;
                        logoX = titleOffset;
                        break;
                    default:
                        break;
                }
                switch (stageType) {
                    case 0:
                        timeTotal = timeLimits[stageType] * questionCounts[stageType];
                        break;
                    default:
                        break;
                }
                // The frame starts 260 square at -26 and state 21 shrinks it by 52 in total per
                // axis position, ending 156 square at 26, 26.
                frameW = 260;
                frameH = 260;
                frameX = -26;
                frameY = -26;
                frameShrink = 52;
                fadeFrame = 0;
                introPhase = 0;
                introFrame = 0;
                questionPoints = pointValues[stageType][0];
                elapsed = 0L;
                break;
            case 21:
                canPause = true;
                // Intro pages: the corner icon starts 312 pixels left of its place and eases in.
                setStoryText(GameLoop.texts[introTextIds[stageType][0]]);
                if (introTextIds[stageType].length == 1) {
                    lastPage = true;
                }
                iconOffset = 312;
                iconX = 208 - (iconWidth >> 1);
                pageIndex = 0;
                textPos = 0;
                break;
            case 22:
                // Round start: loads the questions, resets the best-answer record to 0 points at
                // 6000 ms, and for stages 0, 1 and 4 fills the round clock from timeLimits; stage
                // 4 also resets the fuse and reads the fuse image size.
                setupRound();
                GameLoop.fadingIn = true;
                selectedRow = -1;
                roundLimit = roundCounts[stageType];
                setText("", false);
                bestPoints = 0;
                bestTime = 6000L;
                for (int i = 0; i < 4; i++) {
                    answerOffsets[i] = 242;
                }
                switch (stageType) {
                    case 0:
                    case 1:
                        timeTotal = timeLeft = timeLimits[stageType];
                        break;
                    case 4:
                        blastSpeed = 0;
                        blastSize = 0;
                        blastFrame = 0;
                        bombRound = 0;
                        fuseState = 0;
                        timeTotal = timeLeft = timeLimits[stageType];
                        fuseImageWidth = ((Image) Sprites.spriteImages[15][0]).getWidth();
                        fuseImageHeight = ((Image) Sprites.spriteImages[15][0]).getHeight();
                        break;
                    default:
                        break;
                }
                Sound.stop();
                break;
            case 23:
                setText("", false);
                break;
            case 24:
                {
                    // Wheel: the prize ring is read from a random start, so the prizes keep their
                    // order but are rotated.
                    wheelCursor = 0;
                    wheelStopped = false;
                    wheelTimer = 1;
                    wheelStartTime = System.currentTimeMillis();
                    int start = GameCanvas.randomIndex(wheelValues.length);
                    wheelValues[0] = wheelPrizes[start];
                    if (wheelValues[0] < 0) {
                        wheelAvatars[0] = avatarIndex;
                    }
                    for (int i = 1; i < wheelValues.length; i++) {
                        start = (start + 1) % wheelValues.length;
                        wheelValues[i] = wheelPrizes[start];
                    }
                    // penalty fields show the player, the others show rivals
                    int rival = (avatarIndex + 1) % 6;
                    // With avatarIndex 2 the three prize fields show portraits 3, 4 and 5 in
                    // order.
                    for (int i = 0; i < wheelValues.length; i++) {
                        if (wheelValues[i] < 0) {
                            wheelAvatars[i] = avatarIndex;
                        } else {
                            wheelAvatars[i] = rival;
                            rival = (rival + 1) % 6;
                        }
                    }
                    break;
                }
            case 25:
                // Bet offer: resets the bet and opens the confirm menu; tick first slides the rows
                // out in betPhase 0.
                betPhase = 0;
                betPlaced = false;
                betAmount = 0;
                Menu.open(confirmItems, (short) 104, (short) 52, 0, confirmItems.length, 3, 1, 0, MainMenu.menuStyle);
                for (int i = 0; i < 4; i++) {
                    answerOffsets[i] = -208;
                }
                setText("", false);
                break;
            case 26:
                // Bomb target choice: charges the time so far to the round clock and draws a fresh
                // set of questions while the target menu is shown.
                pauseStart = -1L;
                canPause = true;
                bombRound++;
                Menu.open(choiceItems, (short) 104, (short) 52, 0, choiceItems.length, 3, 1, 0, MainMenu.menuStyle);
                timeLeft -= elapsed;
                elapsed = 0L;
                setupRound();
                break;
            case 29:
                hintDelay = 0;
                hintTextPos = 0;
                // Hint after an answer: texts 130 to 133 follow a correct answer and 126 to 129 a
                // wrong one.
                if (answerCorrect) {
                    setHintText(GameLoop.texts[130 + hintIndex]);
                    break;
                }
                setHintText(GameLoop.texts[126 + hintIndex]);
                break;
            case 30:
                canPause = true;
                // Result text: medal becomes the highest threshold the stage score reached, then
                // progress, high score and medal are saved to two storage slots.
                setStoryText(GameLoop.texts[resultTextIds[0]]);
                if (resultTextIds.length == 1) {
                    lastPage = true;
                }
                pageIndex = 0;
                slideOffset = 208;
                if (playMode == 0) {
                    medal = -1;
                    if (score >= medalScores[stageType][0]) {
                        medal = 0;
                    }
                    if (score >= medalScores[stageType][1]) {
                        medal = 1;
                    }
                    if (score >= medalScores[stageType][2]) {
                        medal = 2;
                    }
                }
                saveProgress(true, true);
                Storage.save(0);
                Storage.save(1);
                break;
            case 31:
                // Stats screen: the animation counters restart and the score text starts low at y
                // 182.
                statsPage = 0;
                statsRevealed = 0;
                statsZoom = 0;
                statsHeight = 0;
                statsWidth = 0;
                canPause = true;
                stageOffset = stageIndex << 1;
                resultTextY = 182;
                resultTimer = 0;
                resultPhase = 0;
                slideOffset = 208;
                break;
            case 33:
                // Story pages before the first stage, with the icon at the bottom middle.
                setStoryText(GameLoop.texts[storyTextIds[0]]);
                canPause = true;
                GameLoop.fadingIn = true;
                pageIndex = 0;
                iconX = 104;
                iconY = 188;
                textPos = 0;
                break;
            case 50:
                // Ending pages; the icon stays centered until the last page is confirmed.
                pageIndex = 0;
                iconX = 104;
                setStoryText(GameLoop.texts[endingTextIds[pageIndex]]);
                GameLoop.fadingIn = true;
                break;
            default:
                break;
        }
        updateMusic();
        stateStartTime = System.currentTimeMillis();
    }

    /**
     * Lays out question or status text centered in the top panel. With the timer shown the width
     * drops by three timer radii, so with timerRadius 10 it is 154 wide and textX shifts left by
     * 15 to 89; textY centers the spread from first to last line, (lines - 1) * lineHeight.
     */
    private static void setText(String text, boolean withTimer) {
        textBlockIds[0] = 0;
        stringBuf[0] = text;
        textWidth = 184;
        textStyle = 1;
        if (withTimer) {
            textWidth = 184 - timerRadius * 3;
        }
        textLines = Sprites.layoutText(textBlockIds, stringBuf, null, textWidth, 0, textStyle);
        textHeight = (textLines - 1) * lineHeight;
        textX = 104 - (184 - textWidth >> 1);
        textY = marginY + (textAreaHeight - textHeight >> 1);
    }

    // replaces the "(nik)" and "(top)" placeholders with the player's name and the stage title
    private static void setStoryText(String text) {
        textBlockIds[0] = 0;
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            // Only the two letters after '(' are compared; a match skips the whole five-character
            // placeholder, and any other '(' is copied as it stands.
            if (text.charAt(i) == '(') {
                if (text.charAt(i + 1) == "(nik)".charAt(1) && text.charAt(i + 2) == "(nik)".charAt(2)) {
                    i += "(nik)".length() - 1;
                    result = new StringBuffer().append(result).append(playerName).toString();
                } else if (text.charAt(i + 1) == "(top)".charAt(1) && text.charAt(i + 2) == "(top)".charAt(2)) {
                    i += "(top)".length() - 1;
                    result = new StringBuffer().append(result).append(GameLoop.texts[stageTitleIds[stageType][0]]).append(" ")
                            .append(GameLoop.texts[stageTitleIds[stageType][1]]).toString();
                } else {
                    result = new StringBuffer().append(result).append(text.substring(i, i + 1)).toString();
                }
            } else {
                result = new StringBuffer().append(result).append(text.substring(i, i + 1)).toString();
            }
        }
        stringBuf[0] = result;
        // Story pages use a fixed 156-pixel width and 12-pixel lines, centered on x 104.
        textWidth = 156;
        textStyle = 1;
        textLines = Sprites.layoutText(textBlockIds, stringBuf, null, textWidth, 0, textStyle);
        textHeight = textLines * 12;
        textX = 104;
        textY = marginY + (textAreaHeight - textHeight >> 1);
    }

    /**
     * Same substitution as setStoryText, laid out like setText with the timer gap plus 10 more
     * pixels, which leaves room for the hint sprite drawn at 176, 34.
     */
    private static void setHintText(String text) {
        textBlockIds[0] = 0;
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '(') {
                if (text.charAt(i + 1) == "(nik)".charAt(1) && text.charAt(i + 2) == "(nik)".charAt(2)) {
                    i += "(nik)".length() - 1;
                    result = new StringBuffer().append(result).append(playerName).toString();
                } else if (text.charAt(i + 1) == "(top)".charAt(1) && text.charAt(i + 2) == "(top)".charAt(2)) {
                    i += "(top)".length() - 1;
                    result = new StringBuffer().append(result).append(GameLoop.texts[stageTitleIds[stageType][0]]).append(" ")
                            .append(GameLoop.texts[stageTitleIds[stageType][1]]).toString();
                } else {
                    result = new StringBuffer().append(result).append(text.substring(i, i + 1)).toString();
                }
            } else {
                result = new StringBuffer().append(result).append(text.substring(i, i + 1)).toString();
            }
        }
        stringBuf[0] = result;
        textWidth = 184 - timerRadius * 3 - 10;
        textStyle = 1;
        textLines = Sprites.layoutText(textBlockIds, stringBuf, null, textWidth, 0, textStyle);
        textHeight = (textLines - 1) * lineHeight;
        textX = 104 - (184 - textWidth >> 1);
        textY = marginY + (textAreaHeight - textHeight >> 1);
    }

    /**
     * Runs one frame: applies a scheduled pause mode, hands input to the pause menu while one is
     * open, otherwise runs the current state, then updates the fuse, the score animation and the
     * pause key.
     */
    static void tick() {
        if (pauseModeScheduled) {
            pauseModeScheduled = false;
            pauseMode = scheduledPauseMode;
            if (pauseMode == 1) {
                // Builds the pause menu list; the quit entry sits at index 2 without vibration
                // support and 3 with it, which the cursor check below matches.
                MainMenu.menuItems = new byte[pauseMenuItems.length][];
                int count = 0;
                MainMenu.menuItems[0] = pauseMenuItems[0];
                count++;
                MainMenu.menuItems[1] = pauseMenuItems[1];
                count++;
                if (GameCanvas.vibrationSupported) {
                    MainMenu.menuItems[2] = pauseMenuItems[2];
                    count++;
                }
                MainMenu.menuItems[count] = pauseMenuItems[3];
                count++;
                Menu.open(MainMenu.menuItems, (short) 104, (short) 138, 0, count, 3, 1, 0, MainMenu.menuStyle);
                Menu.hasToggles = true;
                // Entry 1 carries the sound toggle and entry 2 the vibration toggle.
                Menu.toggleStates[1] = (byte) (Sound.enabled ? 1 : 0);
                if (GameCanvas.vibrationSupported) {
                    Menu.setToggle(2, GameCanvas.vibrationOn ? 0 : 1);
                }
            } else if (pauseMode == 2) {
                Menu.open(confirmItems, (short) 104, (short) 138, 0, confirmItems.length, 3, 1, 0, MainMenu.menuStyle);
                Menu.hasToggles = false;
            } else if (pauseMode == 0) {
                // Leaving the pause adds the paused span to pausedTime, so the state clocks skip
                // it. Only a pause in states 11 and 26 recorded its start.
                if (pauseStart > 0L) {
                    pausedTime += System.currentTimeMillis() - pauseStart;
                }
                pauseStart = -1L;
            }
        }
        if (pauseMode != 0) {
            Menu.update();
            if (Menu.selected) {
                switch (pauseMode) {
                    case 1:
                        // Resume. State 26 shows its target menu through the same Menu, so that
                        // menu is opened again.
                        if (Menu.cursor == 0) {
                            scheduleAction(0);
                            if (GameLoop.state == 26) {
                                Menu.open(choiceItems, (short) 104, (short) 52, 0, choiceItems.length, 3, 1, 0,
                                        MainMenu.menuStyle);
                                return;
                            }
                            break;
                        }
                        if (Menu.cursor == 2 + (GameCanvas.vibrationSupported ? 1 : 0)) {
                            scheduleAction(2);
                            return;
                        }
                        // The other entries are toggles handled below, so the selection is
                        // dropped.
                        Menu.selected = false;
                        return;
                    case 2:
                        // Quit confirmation: entry 0 returns to the pause menu, entry 1 leaves to
                        // state 65.
                        switch (Menu.cursor) {
                            case 0:
                                scheduleAction(1);
                                return;
                            case 1:
                                GameLoop.requestState(65);
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            }
            if (Menu.toggled) {
                if (Menu.cursor == 1) {
                    // Switching sound resets the volume to the top level and, when enabled,
                    // restarts this state's music.
                    Sound.enabled = Menu.toggleStates[Menu.cursor] != 0;
                    Sound.volumeIndex = Sound.volumeLevels.length - 1;
                    Sound.stop();
                    if (Sound.enabled) {
                        updateMusic();
                    }
                }
                if (GameCanvas.vibrationSupported && Menu.cursor == 2) {
                    // Flips vibration, buzzes once when it was turned on, and saves the settings
                    // slot.
                    if (GameCanvas.vibrationOn = !GameCanvas.vibrationOn) {
                        GameCanvas.vibrate(150);
                    }
                    Storage.save(2);
                }
            }
            return;
        }
        switch (GameLoop.state) {
            case 1:
                // The question number can be skipped only after the last answer row has left;
                // moving on charges elapsed to timeLeft.
                if ((GameCanvas.keyPressed((byte) 4, true) || GameCanvas.keyPressed((byte) 5, true)
                        || GameCanvas.keyPressed((byte) 14, true)) && answerOffsets[3] <= -208) {
                    GameLoop.requestState(2);
                    timeLeft -= elapsed;
                    elapsed = 0L;
                }
                // Retitles the panel with the question number once the rows are gone.
                if (answerOffsets[3] <= -208) {
                    setText(new StringBuffer().append(GameLoop.texts[0]).append(questionIndex + 1).toString(),
                            sharedTimer[stageType] == 1 && stageShowsTimer[stageType][0] == 1);
                }
                break;
            case 2:
                // Answering starts when the last row has slid fully in.
                if (answerOffsets[3] == 0) {
                    GameLoop.requestState(11);
                }
                break;
            case 5:
            case 13:
                {
                    // After a correct answer with scoring type 1 or 5, a tenth of the remaining
                    // bonus moves into timeLeft each frame: 6500 ms gives 650, then 585, and a
                    // remainder under 10 moves at once.
                    if (GameLoop.state == 13 && answerCorrect && (scoringTypes[stageType] == 1 || scoringTypes[stageType] == 5)) {
                        if (bonusTime < 10L) {
                            timeLeft += bonusTime;
                            bonusTime = 0L;
                        } else {
                            timeLeft += bonusTime / 10L;
                            bonusTime -= bonusTime / 10L;
                        }
                    }
                    // Waits 4000 ms or a confirm key before moving on.
                    if (System.currentTimeMillis() - stateStartTime + pausedTime <= 4000L
                            && !GameCanvas.keyPressed((byte) 4, true) && !GameCanvas.keyPressed((byte) 5, true)
                            && !GameCanvas.keyPressed((byte) 14, true)) {
                        break;
                    }
                    int hasNext = 1;
                    if (++questionIndex >= questionCounts[stageType]) {
                        hasNext = 0;
                    }
                    if (hasNext != 0) {
                        nextState = 1;
                    } else {
                        nextState = 23;
                    }
                    // One time in four, after an evaluation only, a hint not yet shown for that
                    // outcome is inserted before nextState; the winHints and loseHints limits keep
                    // the redraw loops from running once all four were shown.
                    int showHint = 0;
                    if (GameCanvas.randomIndex(4) == 0 && GameLoop.state == 13) {
                        if (answerCorrect) {
                            if (winHints < 4) {
                                winHints++;
                                hintIndex = GameCanvas.randomIndex(4);
                                while (hintsShown[0][hintIndex]) {
                                    hintIndex = GameCanvas.randomIndex(4);
                                }
                                hintsShown[0][hintIndex] = true;
                                showHint = 1;
                            }
                        } else if (loseHints < 4) {
                            loseHints++;
                            hintIndex = GameCanvas.randomIndex(4);
                            while (hintsShown[1][hintIndex]) {
                                hintIndex = GameCanvas.randomIndex(4);
                            }
                            hintsShown[1][hintIndex] = true;
                            showHint = 1;
                        }
                    }
                    if (showHint != 0) {
                        GameLoop.requestState(29);
                    } else {
                        GameLoop.requestState(nextState);
                    }
                    // Stage follow-ups: stage 5 requests the wheel after a correct answer, stage 2
                    // requests the bet offer when the score including the pending change reaches
                    // 200 and questions remain, and stage 4 requests the next target choice when
                    // correctCount hits the target, paying bombRewards and resetting the count.
                    if (stageType == 5 && answerCorrect) {
                        GameLoop.requestState(24);
                    }
                    if (stageType == 2 && score + scoreDelta >= 200 && hasNext != 0) {
                        GameLoop.requestState(25);
                    }
                    if (stageType == 4 && correctCount == bombTarget) {
                        GameLoop.requestState(26);
                        correctCount = 0;
                        scoreDelta = bombRewards[bombTarget];
                        scoreAnimating = true;
                        scoreAnimFrame = 0;
                    }
                    // A bet lasts for one question only.
                    betPlaced = false;
                    betAmount = 0;
                    break;
                }
            case 11:
                if (!answerLocked) {
                    // Keys 10 to 13 pick and lock rows 0 to 3 directly when those rows are
                    // enabled.
                    if (GameCanvas.keyPressed((byte) 10, true) && answerEnabled[0]) {
                        selectedRow = 0;
                        answerLocked = true;
                    } else if (GameCanvas.keyPressed((byte) 11, true) && answerEnabled[1]) {
                        selectedRow = 1;
                        answerLocked = true;
                    } else if (GameCanvas.keyPressed((byte) 12, true) && answerEnabled[2]) {
                        selectedRow = 2;
                        answerLocked = true;
                    } else if (GameCanvas.keyPressed((byte) 13, true) && answerEnabled[3]) {
                        selectedRow = 3;
                        answerLocked = true;
                    } else if (GameCanvas.keyPressed((byte) 0, true)) {
                        // (selectedRow+3)&3 steps back with wrap-around, so row 0 goes to row 3.
                        // The line below steps forward the same way.
                        selectedRow = (byte) (selectedRow + 3 & 3);
                    } else if (GameCanvas.keyPressed((byte) 1, true)) {
                        selectedRow = (byte) (selectedRow + 1 & 3);
                    } else if (!GameCanvas.keyPressed((byte) 4, true) && !GameCanvas.keyPressed((byte) 5, true)
                            && !GameCanvas.keyPressed((byte) 14, true) || !answerEnabled[selectedRow]) {
                        if (GameCanvas.keyPressed((byte) 9, true)) {
                            if (stageType == 1 && correctStreak > 0) {
                                scoreAnimating = true;
                                // A streak of 3 cashes pointValues[1][3] = 500; streaks of 6 or
                                // more cash 2500.
                                scoreDelta = pointValues[stageType][Math.min(correctStreak, pointValues[stageType].length - 1)];
                                scoreAnimFrame = 0;
                                correctStreak = 0;
                            } else if (stageType == 4 && correctCount >= bombTarget) {
                                answerOffsets[3] = -208;
                                GameLoop.requestState(23);
                            }
                        }
                    } else {
                        answerLocked = true;
                    }
                }
                // Once locked, lockFrames counts up and state 12 is requested as soon as any time
                // has passed since the state began.
                if (answerLocked) {
                    lockFrames++;
                    if (System.currentTimeMillis() - stateStartTime + pausedTime > 0L) {
                        GameLoop.requestState(12);
                    }
                    break;
                }
                // Answer time so far, without the pauses booked in pausedTime.
                elapsed = System.currentTimeMillis() - stateStartTime - pausedTime;
                switch (stageType) {
                    case 0:
                    case 1:
                    case 4:
                        // Shared-timer stages end the whole round on time-out: questionIndex jumps
                        // to the count, so state 5 leads to the round end. With 36000 ms left at
                        // the question's start, timeRunningOut turns on below 9000 ms.
                        if (elapsed >= timeLeft) {
                            elapsed = timeLeft;
                            questionIndex = questionCounts[stageType];
                            GameLoop.requestState(14);
                        }
                        timeRunningOut = timeLeft - elapsed < timeLeft >> 2;
                        break;
                    default:
                        // Other stages limit each question to timeLimits; a 10000 ms limit warns
                        // from under 2500 ms left.
                        if (elapsed >= timeLimits[stageType]) {
                            elapsed = timeLimits[stageType];
                            GameLoop.requestState(14);
                        }
                        timeRunningOut = timeLimits[stageType] - elapsed < timeLimits[stageType] >> 2;
                        break;
                }
                if (GameLoop.frame % 40 == 0 && timeRunningOut) {
                    Sound.play((byte) 9, 0);
                }
                // Points on offer now: scoring types 2 and 5 fall linearly from pointValues[0] to
                // 0 over the limit, rounded down to tens, so 400 at 3456 of 10000 ms is 400 - 138
                // = 262, kept as 260.
                questionPoints = 0;
                if (scoringTypes[stageType] == 0) {
                    questionPoints = pointValues[stageType][0];
                } else if (scoringTypes[stageType] == 3) {
                    questionPoints = pointValues[stageType][Math.min(correctStreak, pointValues[stageType].length - 1)];
                } else if ((scoringTypes[stageType] == 2 || scoringTypes[stageType] == 5)
                        && (questionPoints = (int) (pointValues[stageType][0]
                                - pointValues[stageType][0] * elapsed / timeLimits[stageType]) / 10 * 10) < 0) {
                    questionPoints = 0;
                }
                // A placed bet replaces the offered points with the bet amount.
                if (stageType == 2 && betPlaced) {
                    questionPoints = betAmount;
                }
                break;
            case 12:
                if (System.currentTimeMillis() - stateStartTime + pausedTime > 1800L) {
                    GameLoop.requestState(13);
                }
                break;
            case 14:
                if (System.currentTimeMillis() - stateStartTime + pausedTime > 1000L) {
                    GameLoop.requestState(5);
                }
                break;
            case 17:
                // After the fade-in the highlight steps to the next unused slice every 100 ms in
                // stage type 2 (1500 ms otherwise) until a confirm key marks it used; 2000 ms
                // later the screen fades out and the chosen category's round is set up.
                if (!GameLoop.fadingIn) {
                    if (spinning) {
                        int delay = stageType == 2 ? 100 : 1500;
                        if (System.currentTimeMillis() - stateStartTime > delay) {
                            typeIndices[0] = (typeIndices[0] + 1) % spinPoints.length;
                            while (spinUsed[typeIndices[0]] == 1) {
                                typeIndices[0] = (typeIndices[0] + 1) % spinPoints.length;
                            }
                            stateStartTime = System.currentTimeMillis();
                        }
                        if (!GameCanvas.keyPressed((byte) 4, true) && !GameCanvas.keyPressed((byte) 5, true)
                                && !GameCanvas.keyPressed((byte) 14, true)) {
                            break;
                        }
                        stateStartTime = System.currentTimeMillis();
                        spinUsed[typeIndices[0]] = 1;
                        spinning = false;
                        break;
                    }
                    if (System.currentTimeMillis() - stateStartTime > 2000L) {
                        GameLoop.fadingOut = true;
                    }
                    if (GameLoop.fadeDone) {
                        setupRound();
                        GameLoop.requestState(22);
                    }
                }
                break;
            case 20:
                // The title screen ends on a confirm key or when the sliding titles pass -208.
                if (!GameCanvas.keyPressed((byte) 4, true) && !GameCanvas.keyPressed((byte) 5, true)
                        && !GameCanvas.keyPressed((byte) 14, true) && titleOffset >= -208) {
                    break;
                }
                GameLoop.requestState(21);
                break;
            case 21:
                // The typing restarts when the fade finishes, so the text only starts appearing
                // then.
                if (fadeFrame == fadeFrames) {
                    textPos = 0;
                }
                // A confirm first completes the typing, then turns the page, then fades out after
                // the last page.
                if (fadeFrame > fadeFrames && (GameCanvas.keyPressed((byte) 4, true) || GameCanvas.keyPressed((byte) 5, true)
                        || GameCanvas.keyPressed((byte) 14, true))) {
                    if (textPos < stringBuf[0].length()) {
                        textPos = stringBuf[0].length();
                    } else if (pageIndex < introTextIds[stageType].length - 1) {
                        textPos = 0;
                        if (++pageIndex == introTextIds[stageType].length - 1) {
                            lastPage = true;
                        }
                        setStoryText(GameLoop.texts[introTextIds[stageType][pageIndex]]);
                    } else {
                        GameLoop.fadingOut = true;
                    }
                }
                if (GameLoop.fadeDone) {
                    GameLoop.requestState(nextStates[stageType]);
                }
                break;
            case 22:
                // After the fade-in it requests state 1, then state 26 for stage 4, or state 25
                // for stage 2 with a score of at least 200.
                if (!GameLoop.fadingIn) {
                    GameLoop.requestState(1);
                    if (stageType == 4) {
                        GameLoop.requestState(26);
                        break;
                    }
                    if (stageType == 2 && score >= 200) {
                        GameLoop.requestState(25);
                    }
                }
                break;
            case 23:
                // The round ends once the last answer row has left.
                if (answerOffsets[3] <= -208 && !GameLoop.fadingOut) {
                    roundsPlayed++;
                    // roundCounts gives five rounds for stage type 2 and one for the others. After
                    // the last round the results follow, unless playMode is 1.
                    if (playMode != 1 && roundLimit <= roundsPlayed) {
                        GameLoop.requestState(30);
                    } else {
                        GameLoop.fadingOut = true;
                    }
                }
                if (GameLoop.fadeDone) {
                    if (playMode == 1) {
                        // With playMode 1, a stage whose next state is not 22 loops back until
                        // its rounds are used up, then leaves to state 65.
                        if (nextStates[stageType] != 22 && roundsPlayed < roundCounts[stageType]) {
                            GameLoop.requestState(nextStates[stageType]);
                            break;
                        }
                        GameLoop.requestState(65);
                        break;
                    }
                    GameLoop.requestState(nextStates[stageType]);
                }
                break;
            case 24:
                if (wheelStopped) {
                    // After the stop: a vibration on frame 5, then after 60 frames the next
                    // question, or the round end when all questions were asked.
                    if (++wheelTimer == 5) {
                        GameCanvas.vibrate(120);
                    }
                    if (wheelTimer > 60) {
                        if (questionIndex >= questionCounts[stageType]) {
                            GameLoop.requestState(23);
                            break;
                        }
                        selectedRow = -1;
                        bestPoints = 0;
                        GameLoop.requestState(1);
                    }
                    break;
                }
                // The wheel stops on a confirm key, or in stage 5 once 5000 ms passed; the field's
                // value goes into both scores at once, floored at 0.
                if (!GameCanvas.keyPressed((byte) 4, true) && !GameCanvas.keyPressed((byte) 5, true)
                        && !GameCanvas.keyPressed((byte) 14, true)
                        && (System.currentTimeMillis() - wheelStartTime <= 5000L || stageType != 5)) {
                    break;
                }
                if ((score += wheelValues[wheelCursor]) < 0) {
                    score = 0;
                }
                if ((totalScore += wheelValues[wheelCursor]) < 0) {
                    totalScore = 0;
                }
                wheelStopped = true;
                break;
            case 25:
                // Phase 0 slides the rows out as paint does in state 1, row i starting after 4 * i
                // frames.
                if (betPhase == 0) {
                    for (int i = 0; i < 4; i++) {
                        if (GameLoop.stateFrame > i << 2) {
                            if (answerOffsets[i] == 0) {
                                answerOffsets[i] = -1;
                            } else if (answerOffsets[i] > -208) {
                                for (int step = 0; step <= 0; step++) {
                                    answerOffsets[i] <<= 1;
                                }
                            }
                        }
                    }
                    if (answerOffsets[3] <= -208) {
                        betPhase = 1;
                    }
                    break;
                }
                if (betPhase == 1) {
                    // Input waits until the menu has finished opening.
                    if (Menu.openProgress == 0) {
                        Menu.update();
                        if (Menu.selected) {
                            if (Menu.cursor == 1) {
                                betPhase = 2;
                                break;
                            }
                            GameLoop.requestState(1);
                        }
                    }
                    break;
                }
                // Amount editing, stepping on the first held frame and then every frame once
                // betRepeat passes 5. Raising from 0 jumps to 200, then adds 100 while more than
                // 100 points stay unbet, else bets the whole score: with 550 points, 0, 200, 300,
                // 400, 500, 550. Lowering from 200 gives 0, otherwise subtracts 100 while above
                // 100: 550, 450, 350, 250, 150, 50, 0.
                if (betRepeat == 0 || betRepeat > betRepeatDelay) {
                    if (!GameCanvas.keyPressed((byte) 3, false) && !GameCanvas.keyPressed((byte) 15, false)) {
                        if (GameCanvas.keyPressed((byte) 2, false) || GameCanvas.keyPressed((byte) 13, false)) {
                            if (betAmount > 100) {
                                if (betAmount == 200) {
                                    betAmount -= 200;
                                } else {
                                    betAmount -= 100;
                                }
                            } else {
                                betAmount = 0;
                            }
                        }
                    } else {
                        if (score - betAmount > 100) {
                            if (betAmount == 0) {
                                betAmount += 200;
                            } else {
                                betAmount += 100;
                            }
                        } else {
                            betAmount = score;
                        }
                        if (betAmount > 9999) {
                            betAmount = 9999;
                        }
                    }
                }
                betRepeat++;
                if (!GameCanvas.keyPressed((byte) 3, false) && !GameCanvas.keyPressed((byte) 15, false)
                        && !GameCanvas.keyPressed((byte) 2, false) && !GameCanvas.keyPressed((byte) 13, false)) {
                    betRepeat = 0;
                }
                if (!GameCanvas.keyPressed((byte) 4, true) && !GameCanvas.keyPressed((byte) 5, true)
                        && !GameCanvas.keyPressed((byte) 14, true)) {
                    break;
                }
                // Confirming stores a bet only when it is above 0; the question starts either way.
                if (betAmount > 0) {
                    betPlaced = true;
                }
                GameLoop.requestState(1);
                break;
            case 26:
                // Choosing a target sets the fuse to 8000, 10000 or 12000 ms plus elapsed.
                if (Menu.openProgress == 0) {
                    Menu.update();
                    if (Menu.selected) {
                        GameLoop.requestState(1);
                        bombTarget = Menu.cursor + 2;
                        fuseTotal = fuseTime = 8000 + 2000 * Menu.cursor + elapsed;
                    }
                }
                // The round clock keeps running while the menu is open; running out ends the
                // round.
                if ((elapsed = System.currentTimeMillis() - stateStartTime - pausedTime) >= timeLeft) {
                    elapsed = timeLeft;
                    answerOffsets[3] = -208;
                    GameLoop.requestState(23);
                }
                break;
            case 29:
                if (!GameCanvas.keyPressed((byte) 4, true) && !GameCanvas.keyPressed((byte) 5, true)
                        && !GameCanvas.keyPressed((byte) 14, true)) {
                    break;
                }
                // The hint text shows two characters per frame, so the first confirm completes it
                // and the next one resumes play.
                if (hintTextPos << 1 < stringBuf[0].length()) {
                    hintTextPos = stringBuf[0].length();
                    break;
                }
                GameLoop.requestState(nextState);
                break;
            case 30:
                if (!GameCanvas.keyPressed((byte) 4, true) && !GameCanvas.keyPressed((byte) 5, true)
                        && !GameCanvas.keyPressed((byte) 14, true)) {
                    break;
                }
                // A confirm completes the typing, turns result pages, then moves to the stats once
                // the slide-in has finished.
                if (GameLoop.stateFrame < stringBuf[0].length()) {
                    GameLoop.stateFrame = stringBuf[0].length();
                    break;
                }
                if (pageIndex < resultTextIds.length - 1) {
                    GameLoop.stateFrame = 0;
                    if (++pageIndex == resultTextIds.length - 1) {
                        lastPage = true;
                    }
                    setStoryText(GameLoop.texts[resultTextIds[pageIndex]]);
                    break;
                }
                if (slideOffset == 0) {
                    GameLoop.requestState(31);
                }
                break;
            case 31:
                {
                    resultTimer++;
                    resultColor = burstColors[colorScheme][0];
                    resultGlowColor = burstColors[colorScheme][1];
                    int passed = 0;
                    // Passing needs playMode 0 and a medal. Otherwise the colors end on a fixed
                    // color instead of the stage's burst colors.
                    if (playMode == 0 && medal >= 0) {
                        passed = 1;
                    }
                    // Phases 0 and 2 raise resultTextY by 6 per frame from 182 until it reaches
                    // 34, 25 frames, and move on. Phase 1 holds 40 frames and sends the text back
                    // to 182 for the medal. Phase 3 blends over 40 frames, from white to the stage
                    // colors when passed or from them to grey when not, then phase 4 shows the
                    // stats.
                    if (resultPhase != 0 && resultPhase != 2) {
                        if (resultPhase == 1 || resultPhase == 3) {
                            if (resultTimer < 40) {
                                if (resultPhase == 3) {
                                    if (passed != 0) {
                                        resultColor = Sprites.blendColor(16777215, burstColors[colorScheme][0], 255 * resultTimer / 40);
                                        resultGlowColor = Sprites.blendColor(16777215, burstColors[colorScheme][1], 255 * resultTimer / 40);
                                    } else {
                                        resultColor = Sprites.blendColor(burstColors[colorScheme][0], 3355443, 255 * resultTimer / 40);
                                        resultGlowColor = Sprites.blendColor(burstColors[colorScheme][1], 3355443, 255 * resultTimer / 40);
                                    }
                                }
                            } else {
                                if (resultPhase == 1) {
                                    resultTextY = 182;
                                    resultTimer = 0;
                                    resultPhase++;
                                }
                                if (resultPhase == 3 && passed == 0) {
                                    resultColor = 3355443;
                                    resultGlowColor = 3355443;
                                }
                                if (resultPhase == 3 && resultTimer > 40) {
                                    resultTimer = 0;
                                    resultPhase = 4;
                                }
                            }
                        }
                    } else if ((resultTextY -= 6) < 34) {
                        resultTextY = 34;
                        resultTimer = 0;
                        resultPhase++;
                    }
                    if (resultPhase > 3 && passed == 0) {
                        resultColor = 3355443;
                        resultGlowColor = 3355443;
                    }
                    // In phase 4, after 10 frames, confirm opens the unlock panel when a medal was
                    // won and something was newly unlocked, else fades out; keys 2/13 and 3/15
                    // page back and forward with wrap-around, so from page 0 of two, back gives
                    // page 1.
                    if (!GameLoop.fadingOut && resultPhase == 4) {
                        if (resultTimer > 10) {
                            if (GameCanvas.keyPressed((byte) 4, true) || GameCanvas.keyPressed((byte) 5, true)
                                    || GameCanvas.keyPressed((byte) 14, true)) {
                                if (medal >= 0 && newlyUnlocked) {
                                    resultTimer = 0;
                                    resultPhase = 5;
                                } else {
                                    GameLoop.fadingOut = true;
                                }
                            }
                            if (!GameCanvas.keyPressed((byte) 2, true) && !GameCanvas.keyPressed((byte) 13, true)) {
                                if (GameCanvas.keyPressed((byte) 3, true) || GameCanvas.keyPressed((byte) 15, true)) {
                                    statsPage = (statsPage + 1) % statsPages[playMode].length;
                                }
                            } else {
                                statsPage = (statsPage - 1 + statsPages[playMode].length) % statsPages[playMode].length;
                            }
                        }
                        // The panel zooms over the first 6 frames of the phase, 26 pixels per
                        // frame up to 156, then rows appear one per frame.
                        if ((statsZoom = Math.min(resultTimer, 6)) == 6) {
                            statsRevealed++;
                        }
                        statsWidth = 156 * statsZoom / 6;
                        statsHeight = 156 * statsZoom / 6;
                    }
                    if (!GameLoop.fadingOut && resultPhase == 5 && resultTimer > 10
                            && (GameCanvas.keyPressed((byte) 4, true) || GameCanvas.keyPressed((byte) 5, true)
                                    || GameCanvas.keyPressed((byte) 14, true))) {
                        GameLoop.fadingOut = true;
                    }
                    // At the end of the fade: playMode 1 leaves to state 65; otherwise a medal
                    // marks the stage cleared and starts the next stage, and no medal leaves to
                    // state 65.
                    if (GameLoop.fadeDone) {
                        if (playMode == 1) {
                            GameLoop.requestState(65);
                            break;
                        }
                        if (medal >= 0) {
                            MainMenu.stageCleared[stageIndex] = true;
                        }
                        if (GameLoop.state == 31) {
                            if (medal >= 0) {
                                GameLoop.requestState(19);
                                stageIndex++;
                                break;
                            }
                            GameLoop.requestState(65);
                        }
                    }
                    break;
                }
            case 33:
                if (GameCanvas.keyPressed((byte) 4, true) || GameCanvas.keyPressed((byte) 5, true)
                        || GameCanvas.keyPressed((byte) 14, true)) {
                    if (textPos < stringBuf[0].length()) {
                        textPos = stringBuf[0].length();
                    } else if (pageIndex < storyTextIds.length - 1) {
                        textPos = 0;
                        if (++pageIndex == storyTextIds.length - 1) {
                            lastPage = true;
                        }
                        setStoryText(GameLoop.texts[storyTextIds[pageIndex]]);
                    } else {
                        GameLoop.fadingOut = true;
                    }
                }
                if (GameLoop.fadeDone) {
                    GameLoop.requestState(19);
                }
                break;
            case 50:
                if (GameCanvas.keyPressed((byte) 4, true) || GameCanvas.keyPressed((byte) 5, true)
                        || GameCanvas.keyPressed((byte) 14, true)) {
                    if (GameLoop.stateFrame < stringBuf[0].length()) {
                        GameLoop.stateFrame = stringBuf[0].length();
                    } else if (pageIndex < endingTextIds.length - 1) {
                        GameLoop.stateFrame = 0;
                        if (++pageIndex == endingTextIds.length - 1) {
                            lastPage = true;
                        }
                        setStoryText(GameLoop.texts[endingTextIds[pageIndex]]);
                    } else {
                        // After the last page, the first confirm nudges iconX off 104, which
                        // starts the slide-out below.
                        iconX++;
                    }
                }
                // The icon speeds right by a third of its distance from 104 plus 1 per frame: 105,
                // 106, 107, 109, 111 and so on; past 234 the game goes to state 65.
                if (iconX > 104 && (iconX += (iconX - 104) / 3 + 1) > 234) {
                    GameLoop.requestState(65);
                }
                break;
            default:
                break;
        }
        // Stage 4 fuse: in state 11 the unburnt length is recomputed; reaching 0 sets off the
        // blast, takes 200 points and empties the round clock, so the next answering frame times
        // out and ends the round.
        if (stageType == 4) {
            if (fuseState == 0) {
                if (GameLoop.state == 11
                        && (fuseLength = (int) ((fuseImageWidth - fuseImageHeight) * (fuseTime - elapsed) / fuseTotal)) <= 0) {
                    blastFrame = 0;
                    blastSize = 17;
                    blastSpeed = 17;
                    fuseState = 1;
                    scoreDelta = -200;
                    scoreAnimating = true;
                    scoreAnimFrame = 0;
                    GameCanvas.vibrate(240);
                    if (stageType == 4) {
                        timeLeft = 0L;
                    }
                }
            } else if (fuseState == 1) {
                blastSize += blastSpeed;
                blastSpeed--;
                blastFrame++;
            }
        }
        // The pending delta lands on frame 20 with both scores floored at 0, and the plates bounce
        // down by a quarter plate on frames 20 and 21.
        if (scoreAnimating) {
            if (++scoreAnimFrame == 1) {
                scoreBounce = 0;
            }
            if (scoreAnimFrame == 20) {
                score += scoreDelta;
                totalScore += scoreDelta;
                scoreBounce += plateHeight >> 2;
                scoreDelta = 0;
                if (score < 0) {
                    score = 0;
                }
                if (totalScore < 0) {
                    totalScore = 0;
                }
            } else if (scoreAnimFrame == 21) {
                scoreBounce += plateHeight >> 2;
                scoreAnimating = false;
            }
        }
        if (scoreBounce > 0) {
            scoreBounce--;
        }
        // Pause key: only where the state allows it and no fade runs. States 11 and 26 time the
        // pause so their clocks skip it.
        if (GameCanvas.keyPressed((byte) 6, true) && canPause && !GameLoop.fadingIn && !GameLoop.fadingOut
                && !GameLoop.fadeDone) {
            scheduleAction(1);
            if (GameLoop.state == 11 || GameLoop.state == 26) {
                pauseStart = System.currentTimeMillis();
            }
        }
    }

    /**
     * Draws the current state. Some drawing also advances animation counters (title slide, frame
     * shrink, typing positions, row slides, wheel cursor), so those move at the paint rate.
     */
    static void paint(Graphics graphics) {
        // Pause overlays: background, heading text and the menu.
        if (pauseMode != 0) {
            MainMenu.drawBackground(graphics, 45);
            if (pauseMode == 1) {
                Sprites.drawString(graphics, 1, GameLoop.texts[103], 104, 103, 0, 3, -1);
            } else if (pauseMode == 2) {
                Sprites.drawString(graphics, 1, GameLoop.menuTexts[50], 104, 103, 0, 3, -1);
            }
            Menu.paint(graphics);
        } else if (GameLoop.state == 20) {
            drawBurst(graphics, frameX, frameY, frameW, frameH, 2, burstColors[colorScheme][0], burstColors[colorScheme][1]);
            // Intro variants: 0 sets introFadeA from introFrame between frames 16 and 20, then
            // pulls the pair together until frame 32 sets both to 255; 1 eases introFadeA to 255
            // after frame 10; 2 pulses between 215 and 255; 3 moves the logo with titleSpeed.
            switch (introEffect) {
                case 0:
                    if (introFrame > 15 && introFrame <= 20) {
                        introFadeA = (introFrame - 15) * 86;
                        introFadeB = 82;
                        break;
                    }
                    if (introFrame > 20) {
                        int oldA = introFadeA;
                        int oldB = introFadeB;
                        if (introFadeA != introFadeB) {
                            int step = (introFadeA - introFadeB) / 5;
                            introFadeA = oldB + step;
                            introFadeB = oldA - step;
                            if (introFrame == 32) {
                                introFadeB = 255;
                                introFadeA = 255;
                            }
                        }
                    }
                    break;
                case 1:
                    if (introFrame > 10 && introFadeA < 255) {
                        introFadeA += (255 - introFadeA) / 4 + 1;
                    }
                    introFadeB = introFadeA;
                    break;
                case 2:
                    if (GameLoop.frame % 40 < 20) {
                        introFadeA = 215 + (GameLoop.frame % 20 << 1);
                    } else {
                        introFadeA = 255 - (GameLoop.frame % 20 << 1);
                    }
                    introFadeB = introFadeA;
                    break;
                case 3:
                    logoX = titleSpeed;
                    break;
                default:
                    break;
            }
            titleSpeed += 2;
            if (introPhase == 0 || introPhase == 2) {
                titleOffset -= titleSpeed;
            }
            if (introPhase == 0 && titleOffset < 0) {
                titleOffset = 0;
                introPhase = 1;
            }
            if (introPhase == 1 && introFrame > 42) {
                introPhase = 2;
                titleSpeed = 0;
            }
            Sprites.drawSprite(stageLogoIds[stageType], logoX, logoY, 0, 0);
            Sprites.drawString(graphics, 3, titleLine1, 104 + titleOffset, 20, 0, 3, -1);
            Sprites.drawString(graphics, 3, titleLine2, 104 - titleOffset, 188, 0, 3, -1);
            introFrame++;
            GameLoop.leftSoftKey = 9;
            GameLoop.rightSoftKey = 13;
        } else if (GameLoop.state == 21) {
            MainMenu.drawBackground(graphics, 5);
            // The frame border scales with the frame: 16 pixels at 260 high and 9 at 156.
            int border = frameH * 13 / 208;
            graphics.setColor(8947848);
            graphics.fillRect(frameX - border, frameY - border, frameW + (border << 1), border);
            graphics.fillRect(frameX - border, frameY + frameH, frameW + (border << 1), border);
            graphics.fillRect(frameX - border, frameY, border, frameH);
            graphics.fillRect(frameX + frameW, frameY, border, frameH);
            graphics.setColor(5592405);
            graphics.drawRect(frameX - border, frameY - border, frameW + (border << 1) - 1, frameH + (border << 1) - 1);
            graphics.drawRect(frameX - 2, frameY - 2, frameW + 3, frameH + 3);
            graphics.setColor(2236962);
            graphics.drawRect(frameX - border - 1, frameY - border - 1, frameW + (border << 1) + 1, frameH + (border << 1) + 1);
            graphics.drawRect(frameX - 1, frameY - 1, frameW + 1, frameH + 1);
            // For the first fadeFrames frames the stage burst fades to grey inside the frame and
            // the icon slides in; afterwards the page text types in on grey.
            if (fadeFrame++ < fadeFrames) {
                int color1 = Sprites.blendColor(burstColors[colorScheme][0], 3355443, 255 * fadeFrame / fadeFrames);
                int color2 = Sprites.blendColor(burstColors[colorScheme][1], 3355443, 255 * fadeFrame / fadeFrames);
                drawBurst(graphics, frameX, frameY, frameW, frameH, 2, color1, color2);
                drawCornerIcon(iconX - iconOffset, 208);
            } else {
                graphics.setColor(3355443);
                graphics.fillRect(frameX, frameY, frameW, frameH);
                Sprites.drawTextBlock(graphics, textBlockIds, stringBuf, null, frameX + 10, frameY + 10, frameW - 20, 0, 1, 12, 20,
                        textPos++, false, true);
                stringBuf[0].length();
                drawCornerIcon(iconX, 208);
            }
            // The icon offset closes by a quarter plus 1 per frame: 312, 233, 174 and so on.
            if (iconOffset > 0) {
                iconOffset -= iconOffset / 4 + 1;
            }
            // Each frame shrinks the frame by a sixth of the remaining amount plus 1 on every
            // side.
            if (frameShrink > 0) {
                int shrink = frameShrink / 6 + 1;
                frameX += shrink;
                frameY += shrink;
                frameW -= shrink << 1;
                frameH -= shrink << 1;
                frameShrink -= shrink;
            }
            GameLoop.leftSoftKey = -1;
            // The left soft key appears once the text shows: 12 before the last page, 9 on it.
            if (fadeFrame > fadeFrames) {
                if (!lastPage) {
                    GameLoop.leftSoftKey = 12;
                } else {
                    GameLoop.leftSoftKey = 9;
                }
            }
            GameLoop.rightSoftKey = 13;
        } else if (GameLoop.state == 33) {
            MainMenu.drawBackground(graphics, 21);
            stringBuf[0].length();
            drawCornerIcon(iconX, iconY);
            Sprites.drawTextBlock(graphics, textBlockIds, stringBuf, null, 104, 13, 156, 0, 1, 12, 3, textPos++, true, false);
            if (lastPage) {
                GameLoop.leftSoftKey = 9;
                GameLoop.rightSoftKey = 13;
            } else {
                GameLoop.leftSoftKey = 12;
                GameLoop.rightSoftKey = 13;
            }
        } else if (GameLoop.state == 30) {
            // Steps start at 1 near 208, grow toward 104 and shrink again below it, so the slide
            // eases in and out; the quiz view (layers 2, 32, 128) moves right out of view while
            // layers 1 and 16 follow from the left, with a bar along the seam.
            if (slideOffset > 0) {
                if (slideOffset > 104) {
                    slideOffset -= (208 - slideOffset) / 3 + 1;
                } else {
                    slideOffset -= slideOffset / 3 + 1;
                }
                drawLayers(graphics, 208 - slideOffset, 162);
            } else {
                slideOffset = 0;
            }
            drawLayers(graphics, -slideOffset, 17);
            graphics.setColor(153);
            graphics.fillRect(208 - slideOffset - 4, 0, 5, 195);
            int iconPos = 104 - slideOffset;
            stringBuf[0].length();
            drawCornerIcon(iconPos, 188);
            Sprites.drawTextBlock(graphics, textBlockIds, stringBuf, null, 104, 26, 156, 0, 1, 12, 3, GameLoop.stateFrame, true,
                    false);
            if (lastPage) {
                GameLoop.leftSoftKey = 9;
                GameLoop.rightSoftKey = 13;
            } else {
                GameLoop.leftSoftKey = 12;
                GameLoop.rightSoftKey = 13;
            }
        } else if (GameLoop.state == 31) {
            // Same easing; the text view leaves to the left while the stats burst and the card
            // with the grid (layers 96) enter from the right.
            if (slideOffset > 0) {
                if (slideOffset > 104) {
                    slideOffset -= (208 - slideOffset) / 3 + 1;
                } else {
                    slideOffset -= slideOffset / 3 + 1;
                }
                drawLayers(graphics, slideOffset - 208, 17);
                drawCornerIcon(slideOffset - 208 + 104, 188);
            } else {
                slideOffset = 0;
            }
            graphics.setColor(153);
            graphics.fillRect(slideOffset - 4, 0, 5, 195);
            drawBurst(graphics, slideOffset, 0, 208, 208, 2, resultColor, resultGlowColor);
            // Phases 0 and 1 show the score heading and value, later phases the medal sprite 60 +
            // medal, or text 5 without a medal.
            if (resultPhase != 0 && resultPhase != 1) {
                if (medal >= 0) {
                    Sprites.drawSprite(60 + medal, slideOffset + 104, resultTextY, 0, 0);
                } else {
                    Sprites.drawString(graphics, 2, GameLoop.texts[5], slideOffset + 104, resultTextY, 0, 3, -1);
                }
            } else {
                Sprites.drawString(graphics, 1, GameLoop.texts[9], slideOffset + 104, resultTextY - 1, 0, 65, -1);
                Sprites.drawString(graphics, 1, String.valueOf(score), slideOffset + 104, resultTextY + 1, 0, 17, -1);
            }
            drawLayers(graphics, slideOffset, 96);
            if (resultPhase == 4 && statsZoom > 0) {
                drawPanel(graphics, 26, 26, statsWidth, statsHeight);
                if (statsZoom == 6) {
                    // Rows fill the panel between two sprite sizes from each edge, spaced evenly:
                    // six rows use steps of height / 7.
                    int top = 26 + (Sprites.spriteSizes[0] << 1);
                    int bottom = 182 - (Sprites.spriteSizes[0] << 1);
                    int height = bottom - top;
                    Sprites.drawString(graphics, 0,
                            new StringBuffer().append(GameLoop.texts[stageTitleIds[stageType][0]]).append(" ")
                                    .append(GameLoop.texts[stageTitleIds[stageType][1]]).toString(), 104, top, 1, 3, -1);
                    if (statsPages[playMode][statsPage].length > 1) {
                        int rowY = top + height / (statsPages[playMode][statsPage].length + 1);
                        for (int row = 0; row < statsPages[playMode][statsPage].length && statsRevealed > row; row++) {
                            // Row codes: 1 and 3 show the score under different labels, 2 the
                            // medal as a colored dot or '-', 4 and 5 right and wrong counts, 6 and
                            // 7 the best streaks.
                            switch (statsPages[playMode][statsPage][row]) {
                                case 1:
                                    Sprites.drawString(graphics, 0, GameLoop.texts[115], 39, rowY, 1, 6, -1);
                                    Sprites.drawString(graphics, 0, String.valueOf(score), 169, rowY, 1, 10, -1);
                                    break;
                                case 2:
                                    {
                                        Sprites.drawString(graphics, 0, GameLoop.texts[116], 39, rowY, 1, 6, -1);
                                        if (medal == -1) {
                                            Sprites.drawString(graphics, 0, "-", 169, rowY, 1, 10, -1);
                                            break;
                                        }
                                        graphics.setColor(medalColors[medal]);
                                        byte size = Sprites.spriteSizes[0];
                                        graphics.fillRoundRect(169 - size, rowY - (size >> 1), size, size, size, size);
                                        break;
                                    }
                                case 3:
                                    Sprites.drawString(graphics, 0, GameLoop.texts[117], 39, rowY, 1, 6, -1);
                                    Sprites.drawString(graphics, 0, String.valueOf(score), 169, rowY, 1, 10, -1);
                                    break;
                                case 4:
                                    Sprites.drawString(graphics, 0, GameLoop.texts[118], 39, rowY, 1, 6, -1);
                                    Sprites.drawString(graphics, 0, String.valueOf(correctCount), 169, rowY, 1, 10, -1);
                                    break;
                                case 5:
                                    Sprites.drawString(graphics, 0, GameLoop.texts[119], 39, rowY, 1, 6, -1);
                                    Sprites.drawString(graphics, 0, String.valueOf(wrongCount), 169, rowY, 1, 10, -1);
                                    break;
                                case 6:
                                    Sprites.drawString(graphics, 0, GameLoop.texts[120], 39, rowY, 1, 6, -1);
                                    Sprites.drawString(graphics, 0, String.valueOf(bestCorrectStreak), 169, rowY, 1, 10, -1);
                                    break;
                                case 7:
                                    Sprites.drawString(graphics, 0, GameLoop.texts[121], 39, rowY, 1, 6, -1);
                                    Sprites.drawString(graphics, 0, String.valueOf(bestWrongStreak), 169, rowY, 1, 10, -1);
                                    break;
                                default:
                                    break;
                            }
                            rowY += height / (statsPages[playMode][statsPage].length + 1);
                        }
                    } else if (statsPages[playMode][statsPage][0] == 32) {
                        // high score table of the stage
                        int rowY = top + height / 4;
                        for (int rank = 0; rank < 3; rank++) {
                            Sprites.drawString(graphics, 0,
                                    new StringBuffer().append(rank + 1).append(". ").append(MainMenu.highScoreNames[stageType][rank])
                                            .toString(), 39, rowY, 1, 6, -1);
                            Sprites.drawString(graphics, 0, String.valueOf(MainMenu.highScores[stageType][rank]), 169, rowY, 1, 10,
                                    -1);
                            rowY += height / 4;
                        }
                    }
                    // The page counter and arrows appear once every row is revealed and only with
                    // more than one page; the arrows blink 10 frames in 20.
                    if (statsRevealed > statsPages[playMode][statsPage].length && statsPages[playMode].length > 1) {
                        String pageText = new StringBuffer().append(statsPage + 1).append("/").append(statsPages[playMode].length)
                                .toString();
                        Sprites.drawString(graphics, 1, pageText, 104, bottom, 1, 3, -1);
                        if (GameLoop.frame % 20 < 10) {
                            int halfWidth = Sprites.stringWidth(1, pageText, 2);
                            arrowLeftX = 104 - halfWidth;
                            arrowLeftY = bottom;
                            arrowRightX = halfWidth + 104;
                            arrowRightY = bottom;
                            Sprites.drawSprite(16, 104 - halfWidth, bottom, 0, 0);
                            Sprites.drawSprite(17, halfWidth + 104, bottom, 0, 0);
                        }
                    }
                }
            }
            // The unlock panel grows over 6 frames, then shows heading text 122 and the unlock
            // text.
            if (resultPhase == 5) {
                int boxHeight = 69 + (Sprites.spriteSizes[1] << 1);
                int boxY = 104 - (boxHeight >> 1);
                if (resultTimer < 6) {
                    drawPanel(graphics, 3, boxY, 202 * resultTimer / 6, boxHeight * resultTimer / 6);
                } else {
                    drawPanel(graphics, 3, boxY, 202, boxHeight);
                    Sprites.drawString(graphics, 1, GameLoop.texts[122], 104, 69 + Sprites.layoutSizes[0] / 2, 0, 3, -1);
                    Sprites.drawTextBlock(graphics, unlockTextIds, GameLoop.texts, null, 104, 104, 156, 0, 1, 12, 3, -1, false,
                            true);
                }
            }
            if ((resultPhase == 4 || resultPhase == 5) && resultTimer >= 6) {
                GameLoop.leftSoftKey = 9;
            }
            GameLoop.rightSoftKey = 13;
        } else if (GameLoop.state == 50) {
            drawLayers(graphics, 0, 13);
            GameLoop.leftSoftKey = 9;
            GameLoop.rightSoftKey = -1;
            stringBuf[0].length();
            drawCornerIcon(iconX, 208);
            // The ending text shows only while the icon is centered; once it slides, the page
            // disappears.
            if (iconX == 104) {
                Sprites.drawTextBlock(graphics, textBlockIds, stringBuf, null, 104, 26, 156, 0, 1, 12, 3, GameLoop.stateFrame, true,
                        false);
            }
        } else if (GameLoop.state == 17) {
            MainMenu.drawBackground(graphics, 17);
            // Slices are placed from the wheel sprite's anchor; the highlighted slice stays lit
            // while spinning and blinks every other frame after the stop.
            int originX = 104 - Sprites.spriteBounds[39][5];
            int originY = 98 - Sprites.spriteBounds[39][6];
            for (int i = 0; i < spinPoints.length; i++) {
                graphics.setColor(spinColors[i][spinUsed[i]]);
                if (i == typeIndices[0] && (spinning || !spinning && GameLoop.frame % 2 == 0)) {
                    graphics.setColor(15396420);
                }
                graphics.fillTriangle(originX + spinCenter[0], originY + spinCenter[1], originX + spinPoints[i][0],
                        originY + spinPoints[i][1], originX + spinPoints[(i + 1) % spinPoints.length][0],
                        originY + spinPoints[(i + 1) % spinPoints.length][1]);
            }
            Sprites.drawSprite(39, 104, 98, 0, 0);
            drawPanel(graphics, 8, 169, 191, 20);
            Sprites.drawString(graphics, 1, GameLoop.texts[92 + typeIndices[0]], 16, 180, 0, 6, -1);
            drawCornerIcon(208 - Sprites.spriteBounds[63][5], 208);
            GameLoop.leftSoftKey = 9;
            GameLoop.rightSoftKey = 13;
        } else if (GameLoop.state == 24) {
            drawBurst(graphics, 0, 0, 208, 208, 2, burstColors[colorScheme][0], burstColors[colorScheme][1]);
            // drawAvatar reads avatarIndex, so each field's portrait is swapped in and the
            // player's is restored after the loop.
            int playerAvatar = avatarIndex;
            for (int i = 0; i < wheelPositions.length; i++) {
                avatarIndex = wheelAvatars[i];
                drawAvatar(graphics, wheelPositions[i][0], wheelPositions[i][1], false);
                if (!wheelStopped) {
                    drawPanel(graphics, wheelPositions[i][0] - (MainMenu.avatarSize >> 1),
                            wheelPositions[i][1] + 17 - (Sprites.spriteSizes[1] >> 1), MainMenu.avatarSize, Sprites.spriteSizes[1]);
                    Sprites.drawString(graphics, 1, String.valueOf(wheelValues[i]), wheelPositions[i][0], wheelPositions[i][1] + 17,
                            0, 3, -1);
                }
            }
            avatarIndex = playerAvatar;
            if (!wheelStopped) {
                // Countdown as seconds and hundredths, so 3456 ms left gives 03:45; each character
                // sits in its own digit-wide column starting two digits left of center, so the
                // clock keeps its place as digits change.
                long remaining = 5000L - (System.currentTimeMillis() - wheelStartTime);
                String seconds = remaining > 0L ? new StringBuffer().append("0").append(remaining / 1000L).toString() : "00";
                int hundredths = (int) (remaining > 0L ? remaining % 1000L / 10L : 0L);
                String fraction = hundredths < 10 ? new StringBuffer().append("0").append(hundredths).toString()
                        : String.valueOf(hundredths);
                String clock = new StringBuffer().append(seconds).append(":").append(fraction).toString();
                int digitWidth = Sprites.stringWidth(1, "0", 0);
                drawPanel(graphics, 52, 191, 104, Sprites.layoutSizes[1]);
                for (int i = 0; i < clock.length(); i++) {
                    Sprites.drawString(graphics, 1, clock.substring(i, i + 1), 104 - (digitWidth << 1) + digitWidth * i,
                            191 + (Sprites.layoutSizes[1] >> 1), 0, 3, -1);
                }
            }
            if (!wheelStopped) {
                if (GameLoop.frame % 3 == 0) {
                    wheelCursor = (wheelCursor + 1) % wheelPositions.length;
                }
                Sprites.drawSprite(45, wheelPositions[wheelCursor][0] + (MainMenu.avatarSize >> 1),
                        wheelPositions[wheelCursor][1] + (MainMenu.avatarSize >> 1), 0, 0);
                GameLoop.leftSoftKey = 9;
                GameLoop.rightSoftKey = 13;
            } else {
                int x = wheelPositions[wheelCursor][0];
                int y = wheelPositions[wheelCursor][1];
                // After the stop, sprite 43 shrinks from scale 256 + 1000 / wheelTimer (1256 on
                // frame 1, 506 on frame 4), the screen flashes white on frame 5, then the value
                // floats up half a pixel per frame.
                if (wheelTimer < 5) {
                    Sprites.drawSpriteScaled(43, x, y, 256 + 1000 / wheelTimer, 256 + 1000 / wheelTimer, 255, 0);
                } else if (wheelTimer == 5) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 208, 208);
                } else {
                    Sprites.drawSprite(41, x, y, 0, 0);
                    if (GameLoop.frame % 30 < 20) {
                        Sprites.drawSprite(44, x, y, 0, 0);
                    }
                    int rise = 0;
                    if (wheelTimer > 2) {
                        rise = 0 + (wheelTimer - 2 >> 1);
                    }
                    Sprites.drawSprite(42, x, y + rise, 0, 0);
                    Sprites.drawString(graphics, 2, String.valueOf(wheelValues[wheelCursor]), x, y - 13 - (wheelTimer >> 1), 0, 3,
                            -1);
                }
                GameLoop.leftSoftKey = -1;
                GameLoop.rightSoftKey = 13;
            }
        } else if (GameLoop.state != 19) {
            // Quiz screen for the remaining states. When the round is over, the text panel, timer
            // and bottom bar follow answerOffsets[0], so they slide away with the rows.
            int finished = 0;
            if (questionIndex >= questionCounts[stageType]) {
                finished = 1;
            }
            System.currentTimeMillis();
            drawLayers(graphics, 0, 162);
            drawPanel(graphics, 6, marginY + (finished != 0 ? answerOffsets[0] : 0), 195, textAreaHeight);
            if (Sprites.lineBuffer[0] != null) {
                // Text visibility: a blink of -1 hides it. State 1 blinks with questionBlink,
                // states 2 and 11 draw it steady, state 29 leaves it to the hint drawing, and
                // other states hide it for their first two frames.
                short blink;
                if (GameLoop.state == 1) {
                    blink = questionBlink[GameLoop.frame % questionBlink.length];
                } else if (GameLoop.state != 2 && GameLoop.state != 11) {
                    if (GameLoop.stateFrame > 1 && GameLoop.state != 29) {
                        if (GameLoop.stateFrame != 2 && (GameLoop.state == GameLoop.requestedState || GameLoop.state == 2)) {
                            if (GameLoop.state != 3 && GameLoop.state != 2) {
                                blink = 0;
                            } else {
                                blink = 512;
                            }
                        } else {
                            blink = 256;
                        }
                    } else {
                        blink = -1;
                    }
                } else {
                    blink = 0;
                }
                if (blink >= 0) {
                    Sprites.drawTextBlock(graphics, textBlockIds, stringBuf, null, textX, textY, textWidth, 0, textStyle, lineHeight,
                            3 | blink, -1, false, false);
                }
            }
            // Shared timers show the round clock against timeTotal; per-question dials appear only
            // while the question is asked, labeled in whole seconds, so 7300 ms left shows 7.
            if (stageShowsTimer[stageType][0] == 1) {
                if (sharedTimer[stageType] == 1) {
                    drawTimer(graphics, "", 176, 34 + (finished != 0 ? answerOffsets[0] : 0), 1120031, 6902784,
                            (int) (timeLeft - elapsed), (int) timeTotal);
                } else if (GameLoop.state == 2 || GameLoop.state == 11) {
                    drawTimer(graphics, String.valueOf((timeLimits[stageType] - elapsed) / 1000L), 176, 34, 1120031, 6902784,
                            (int) (timeLimits[stageType] - elapsed), timeLimits[stageType]);
                }
            }
            if (GameLoop.state == 13) {
                // The verdict text blinks, drawn on 4 of every 6 frames.
                if (GameLoop.frame > 4 && GameLoop.frame % 6 > 1) {
                    if (stageShowsTimer[stageType][0] == 1 && sharedTimer[stageType] == 1) {
                        Sprites.drawString(graphics, 1, GameLoop.texts[answerCorrect ? 2 : 3], 104 - (timerRadius * 3 >> 1),
                                marginY + (textAreaHeight >> 1), 3, 3, -1);
                    } else {
                        Sprites.drawString(graphics, 2, GameLoop.texts[answerCorrect ? 2 : 3], 104, marginY + (textAreaHeight >> 1),
                                3, 3, -1);
                    }
                }
            } else if (GameLoop.state == 29) {
                // Hint sprite and text, revealed two characters per frame.
                hintTextPos++;
                Sprites.drawSprite(64, 176, 34, 0, 0);
                Sprites.drawTextBlock(graphics, textBlockIds, stringBuf, null, textX, textY, textWidth, 0, textStyle, lineHeight, 3,
                        hintTextPos << 1, false, false);
            }
            if (GameLoop.state != 22) {
                int rowY = answersTop;
                for (int i = 0; i < 4; i++) {
                    // Row slides start staggered, row i after 4 * i frames: state 2 halves the
                    // offset toward 0, and states 1 and 23 push rows out after the first question
                    // by doubling from -1.
                    if ((GameLoop.state == 2 || GameLoop.state == 1 || GameLoop.state == 23) && GameLoop.stateFrame > i << 2) {
                        if (GameLoop.state == 2) {
                            for (int step = 0; step <= 0; step++) {
                                answerOffsets[i] /= 2;
                            }
                        } else if (questionIndex > 0) {
                            if (answerOffsets[i] == 0) {
                                answerOffsets[i] = -1;
                            } else if (answerOffsets[i] > -208) {
                                for (int step = 0; step <= 0; step++) {
                                    answerOffsets[i] <<= 1;
                                }
                            }
                        }
                    }
                    // In state 12 every row uses the active image and the chosen one blinks with
                    // selectionBlink; in state 13 the correct row is active and the chosen row
                    // flashes; otherwise only the cursor row is highlighted.
                    short highlight = 256;
                    int active = 0;
                    if (GameLoop.state == 12) {
                        if (selectedRow == i) {
                            highlight = selectionBlink[GameLoop.frame % selectionBlink.length];
                        }
                        active = 1;
                    } else if (GameLoop.state == 13) {
                        if (shuffleIndices[i] == 0) {
                            highlight = 0;
                            active = 1;
                        }
                        if (selectedRow == i && (active == 0 || GameLoop.frame % 2 == 0)) {
                            highlight = 512;
                        }
                    } else {
                        highlight = selectedRow == i ? (short) 512 : (short) 0;
                        active = selectedRow == i ? 1 : 0;
                    }
                                        cellX[i] = answerOffsets[i];
                    cellY[i] = rowY;
                    cellRight[i] = answerOffsets[i] + 141;
                    cellBottom[i] = rowY + answerHeight;
                    // Rows are hidden during the bet and bomb menus.
                    if (GameLoop.state != 26 && GameLoop.state != 25) {
                        int x = answerOffsets[i];
                        graphics.drawImage(cellImages[active != 0 ? 1 : 0], x, rowY + 1, 0);
                        graphics.setColor(Menu.itemColors[i][active == 0 ? 1 : 0]);
                        graphics.drawRect(x + 3, rowY + 4, answerHeight - 7, answerHeight - 9);
                        graphics.drawRect(x + 4, rowY + 3, answerHeight - 9, answerHeight - 7);
                        Sprites.drawString(graphics, 1, String.valueOf(i + 1), x + (answerHeight >> 1) + 1, rowY + (answerHeight >> 1), 0,
                                3, -1);
                        drawGradientBar(graphics, x, rowY, 141, 1, 6902784, 16704860, 0);
                        drawGradientBar(graphics, x, rowY + answerHeight - 1, 141, 1, 16704860, 6902784, 1);
                        if (highlight >= 0) {
                            // The row shows text textBase + 1 + shuffleIndices[i], where textBase
                            // + 1 is the correct answer.
                            Sprites.drawString(graphics, 0, GameLoop.questionTexts[typeIndices[currentGroup]][textBase + shuffleIndices[i] + 1],
                                    answerHeight + answerOffsets[i] + 2, rowY + (answerHeight + answerGap >> 1), 1, 6 | highlight, -1);
                        }
                        rowY += answerHeight + answerGap;
                    }
                }
            }
            int barY = 182 - (finished != 0 ? answerOffsets[0] : 0);
            // Stage 0 bar: ten boxes filled up to correctCount, and medal dots at threshold * 11 +
            // 1, so threshold 5 sits at x 56 over the fifth box.
            if (stageType == 0) {
                barY -= 13;
                graphics.setColor(16704860);
                graphics.fillRect(5, barY, 112, 13);
                for (int i = 0; i < 10; i++) {
                    graphics.setColor(13016832);
                    graphics.fillRect(6 + i * 11, barY, 11, 13);
                    graphics.setColor(i < correctCount ? 6724095 : 3492188);
                    graphics.fillRect(7 + i * 11, barY + 2, 9, 9);
                }
                drawGradientBar(graphics, 5, barY - 2, 112, 2, 16704860, 6902784, 0);
                drawGradientBar(graphics, 5, barY + 13, 112, 2, 6902784, 16704860, 1);
                byte size = Sprites.spriteSizes[0];
                graphics.setColor(medalColors[0]);
                graphics.fillRoundRect(medalScores[stageType][0] * 11 + 1, barY - 3, size, size, size, size);
                graphics.setColor(16777215);
                graphics.drawRoundRect(medalScores[stageType][0] * 11 + 1, barY - 3, size, size, size, size);
                graphics.setColor(medalColors[1]);
                graphics.fillRoundRect(medalScores[stageType][1] * 11 + 1, barY - 3, size, size, size, size);
                graphics.setColor(16777215);
                graphics.drawRoundRect(medalScores[stageType][1] * 11 + 1, barY - 3, size, size, size, size);
                graphics.setColor(medalColors[2]);
                graphics.fillRoundRect(medalScores[stageType][2] * 11 + 1, barY - 3, size, size, size, size);
                graphics.setColor(16777215);
                graphics.drawRoundRect(medalScores[stageType][2] * 11 + 1, barY - 3, size, size, size, size);
            } else if (stageType == 3) {
                // Stage 3 bar: the marker moves from barLeft + 74 toward barLeft + 2 as time
                // passes, at barLeft + 38 halfway; after a correct answer a fill shows the bonus
                // still being refunded, shrinking with bonusTime.
                int barLeft = 26 + (Sprites.layoutSizes[0] >> 2);
                short barHeight = Sprites.spriteBounds[36][4];
                int markerX = (int) (barLeft + 72 - 72L * elapsed / timeLimits[stageType] + 2L);
                Sprites.drawSprite(36, barLeft, barY, 0, 0);
                if (GameLoop.state == 13 && answerCorrect) {
                    int fill = (int) ((markerX - barLeft) * bonusTime / bonusTimeTotal);
                    graphics.setColor(13421823);
                    graphics.fillRect(barLeft, barY - (barHeight >> 1) + 3, fill, barHeight - 5);
                    for (int i = 0; i < 3; i++) {
                        graphics.setColor(136 - i * 40, 136 - i * 40, 187 - i * 40);
                        graphics.fillRect(barLeft, barY - (barHeight >> 1) + 2 - i, fill, 1);
                        graphics.fillRect(barLeft, barY + (barHeight >> 1) - 3 + i, fill, 1);
                    }
                }
                // The dial at the left end shows the points on offer.
                drawTimer(graphics, String.valueOf(questionPoints), 26, barY, 1120031, 6902784, (int) (timeLimits[stageType] - elapsed),
                        timeLimits[stageType]);
                Sprites.drawSprite(34, 26, barY, 0, 0);
                // A pointer sits over the marker while the question runs or is judged.
                if ((GameLoop.state == 11 || GameLoop.state == 12 || GameLoop.state == 13) && elapsed != 0L) {
                    int leftX = markerX - 13;
                    int leftY = barY - 13 - (barHeight >> 2);
                    int rightX = markerX + 13;
                    int rightY = barY - 13 - (barHeight >> 2);
                    int tipX = markerX;
                    int tipY = barY - (barHeight >> 2);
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
            } else if (stageType == 1) {
                graphics.setColor(13016832);
                graphics.fillRect(0, barY - (Sprites.layoutSizes[0] >> 1), 208, Sprites.layoutSizes[0] + 1);
                graphics.setColor(3492188);
                graphics.fillRect(0, barY - (Sprites.layoutSizes[0] >> 1) - 1, 208, 1);
                graphics.fillRect(0, barY + (Sprites.layoutSizes[0] >> 1) + 1, 208, 1);
                // Ladder values up to the current streak are drawn plain and later ones with style
                // 256; the first entry is plain.
                int style = 0;
                for (int i = 0; i < pointValues[stageType].length; i++) {
                    if (i <= correctStreak) {
                        style = 0;
                    }
                    Sprites.drawString(graphics, 0, String.valueOf(pointValues[stageType][i]), ladderX[i], barY, 1, 3 | style, -1);
                    style = 256;
                }
                // During answering with a streak running, a prompt built from text 107 shows at
                // the bottom.
                if (GameLoop.state == 11 && correctStreak > 0) {
                    Sprites.drawString(graphics, 1, new StringBuffer().append("0 - ").append(GameLoop.texts[107]).toString(), 104, 207,
                            0, 65, -1);
                }
            } else if (stageType == 2) {
                // Stage 2: the category name panel, the placed bet, and in state 25 either the bet
                // menu or the editor with score and amount.
                drawPanel(graphics, 8, 169, 138, 20);
                Sprites.drawString(graphics, 0, GameLoop.texts[92 + typeIndices[0]], 16, 180, 1, 6, -1);
                if (betPlaced) {
                    Sprites.drawString(graphics, 1, new StringBuffer().append(GameLoop.texts[108]).append(" - ").append(betAmount)
                            .toString(), 104, 207, 0, 65, -1);
                }
                if (GameLoop.state == 25) {
                    if (betPhase == 1) {
                        Menu.paint(graphics);
                        Sprites.drawString(graphics, 1, GameLoop.texts[109], 104, marginY + (textAreaHeight >> 1), 0, 3, -1);
                    } else if (betPhase == 2) {
                        drawPanel(graphics, -10, 78, 225, 52);
                        Sprites.drawString(graphics, 0, new StringBuffer().append(GameLoop.texts[110]).append(" ").toString(), 13, 95, 1,
                                6, -1);
                        Sprites.drawString(graphics, 0, new StringBuffer().append(GameLoop.texts[111]).append(" ").toString(), 13, 112,
                                1, 6, -1);
                        Sprites.drawString(graphics, 1, String.valueOf(score), 182, 95, 2, 10, -1);
                        Sprites.drawString(graphics, 1, String.valueOf(betAmount), 182, 112, 2, 10, -1);
                        // Arrows blink 3 frames in 4; the left one shows while the bet can go
                        // down, the right one while it can go up.
                        if ((GameLoop.frame & 3) > 0) {
                            arrowLeftX = 177 - Sprites.stringWidth(1, String.valueOf(betAmount), 2);
                            arrowLeftY = 112;
                            arrowRightX = 187;
                            arrowRightY = 112;
                            if (betAmount > 0) {
                                Sprites.drawSprite(16, arrowLeftX, arrowLeftY, 0, 0);
                            }
                            if (score > betAmount && betAmount < 9999) {
                                Sprites.drawSprite(17, arrowRightX, arrowRightY, 0, 0);
                            }
                        }
                    }
                }
            } else if (stageType == 4) {
                if (GameLoop.state == 26) {
                    Menu.paint(graphics);
                    Sprites.drawString(graphics, 1, GameLoop.texts[112], 104 - (timerRadius * 3 >> 1), marginY + (textAreaHeight >> 1),
                            0, 3, -1);
                } else {
                    // The fuse image is clipped to the unburnt length plus its height, so it
                    // shortens from the right as time runs.
                    int fuseStart = 14 + fuseImageHeight;
                    if (fuseState == 0) {
                        if (GameLoop.state != 22) {
                            graphics.setClip(14, 166, fuseLength + fuseImageHeight, fuseImageHeight);
                            Sprites.drawSprite(66, 14, 166, 0, 0);
                            graphics.setClip(0, 0, 208, 208);
                        }
                        int sparkX = fuseStart + fuseLength;
                        int segment;
                        // fusePath holds x,y offsets of points along the fuse. The loop stops at
                        // the first point beyond the burning length, or at the last point, and the
                        // spark lies on the line from the point before it.
                        for (segment = 1; segment < fusePath.length - 1 && fusePath[segment][0] <= fuseLength; segment++) {}
                        // With fuseLength 60 the loop stops at segment 2, between points 54 and
                        // 79, so sparkY = 166 + 2 + 6 * 6 / 25 = 169.
                        int sparkY = 166 + fusePath[segment - 1][1]
                                + (fusePath[segment][1] - fusePath[segment - 1][1]) * (fuseLength - fusePath[segment - 1][0])
                                        / (fusePath[segment][0] - fusePath[segment - 1][0]);
                        // The spark flickers only while answering.
                        if (GameLoop.state == 11) {
                            blastSize = 17 + GameLoop.frame % 10;
                            Sprites.drawStar(graphics, sparkX, sparkY, blastSize >> 1, blastSize >> 2, 5, GameLoop.frame * 10,
                                    GameLoop.frame % 6 < 3 ? 16776960 : 16711680);
                            Sprites.drawStar(graphics, sparkX, sparkY, blastSize >> 2, blastSize >> 3, 5, GameLoop.frame * 10,
                                    GameLoop.frame % 6 < 3 ? 16711680 : 16776960);
                        }
                    } else if (fuseState == 1 && blastSize > 0) {
                        Sprites.drawStar(graphics, 14 + fuseImageHeight / 2, 166 + fuseImageHeight / 2, blastSize >> 1, blastSize >> 2, 5,
                                GameLoop.frame << 4, GameLoop.frame % 6 < 3 ? 16776960 : 16711680);
                        Sprites.drawStar(graphics, 14 + fuseImageHeight / 2, 166 + fuseImageHeight / 2, blastSize >> 2, blastSize >> 3, 5,
                                GameLoop.frame << 4, GameLoop.frame % 6 < 3 ? 16711680 : 16776960);
                        graphics.setColor(16777215);
                        if (blastFrame == 1) {
                            graphics.fillRoundRect(14 - (fuseImageHeight >> 1), 166 - (fuseImageHeight >> 1), fuseImageHeight << 1,
                                    fuseImageHeight << 1, fuseImageHeight << 1, fuseImageHeight << 1);
                        }
                        if (blastFrame == 2 || blastFrame == 4) {
                            graphics.fillRect(0, 0, 208, 208);
                        }
                    }
                    if (stageType == 4) {
                        // Counter of correct answers against the bomb target.
                        drawPanel(graphics, 84, 205 - Sprites.layoutSizes[0], 41, Sprites.layoutSizes[0]);
                        Sprites.drawString(graphics, 0, new StringBuffer().append(correctCount).append("/").append(bombTarget).toString(),
                                104, 208 - (Sprites.layoutSizes[0] >> 1) - 3, 1, 3, -1);
                    }
                }
            }
            // Soft keys: the bet state shows 9 once its menu is open and hides the right key;
            // answering, verdict, hint and target states, and state 1 once rows are gone, show 9
            // and 13; the rest show only 13.
            if (GameLoop.state == 25) {
                if (Menu.openProgress == 0) {
                    GameLoop.leftSoftKey = 9;
                } else {
                    GameLoop.leftSoftKey = -1;
                }
                GameLoop.rightSoftKey = -1;
            } else if (GameLoop.state != 11 && GameLoop.state != 13 && GameLoop.state != 29 && GameLoop.state != 26
                    && (GameLoop.state != 1 || answerOffsets[3] > -208)) {
                GameLoop.leftSoftKey = -1;
                GameLoop.rightSoftKey = 13;
            } else {
                GameLoop.leftSoftKey = 9;
                GameLoop.rightSoftKey = 13;
            }
        }
        // While a pause menu is open the right key is hidden; otherwise it shows only where
        // pausing is allowed.
        if (pauseMode == 0) {
            GameLoop.drawSoftKeys(GameLoop.leftSoftKey, canPause ? GameLoop.rightSoftKey : -1);
            return;
        }
        GameLoop.drawSoftKeys(9, -1);
    }

    /**
     * Draws a countdown dial: angle = remaining * 360 / total, so 2500 of 10000 ms gives 90
     * degrees of fillColor starting at the top; full time fills it all and 0 leaves only
     * backColor. Sprite 34 and the label go on top.
     */
    private static void drawTimer(Graphics graphics, String label, int x, int y, int backColor, int fillColor, int remaining,
            int total) {
        int angle = remaining * 360 / total;
        graphics.setColor(angle == 360 ? fillColor : backColor);
        graphics.fillRoundRect(x - timerRadius + 1, y - timerRadius + 1, timerDiameter - 2, timerDiameter - 2, timerDiameter - 2,
                timerDiameter - 2);
        if (angle > 0 && angle < 360) {
            graphics.setColor(fillColor);
            graphics.fillArc(x - timerRadius + 1, y - timerRadius + 1, timerDiameter - 2, timerDiameter - 2, 90, angle);
        }
        Sprites.drawSprite(34, x, y, 0, 0);
        if (label != null) {
            Sprites.drawString(graphics, 0, label, x, y, 1, 3, -1);
        }
    }

    /**
     * Fills the rectangle with baseColor under a clip, then draws a ring that grows from the
     * center over 64 frames while fading into the base, particles flying out, and two sets of rays
     * turning in opposite directions; the clip is reset to the whole 208 screen at the end.
     * Particles live in shared fields, so every burst drawn uses the same set.
     */
    private static void drawBurst(Graphics graphics, int x, int y, int width, int height, int style, int baseColor,
            int rayColor) {
        int halfW = width / 2;
        int halfH = height / 2;
        int radius = halfW + halfH;
        graphics.setClip(x, y, width, height);
        graphics.setColor(baseColor);
        graphics.fillRect(x, y, width, height);
        int phase = GameLoop.frame % 64;
        int ringX = x + halfW - halfH * phase / 64;
        int ringY = y + halfH - halfH * phase / 64;
        int ringSize = halfH * phase / 64 << 1;
        graphics.setColor(Sprites.blendColor(rayColor, baseColor, phase * 255 / 64));
        graphics.drawRoundRect(ringX, ringY, ringSize, ringSize, ringSize, ringSize);
        int centerX = x + halfW;
        int centerY = y + halfH;
        // Every ninth frame the first free particle starts at the center. For a 208-wide burst the
        // speed is 2 plus a remainder of -1 to 1 and the size 10 plus -4 to 4, since nextInt() % n
        // keeps the sign.
        if (GameLoop.frame % 9 == 0) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i][0] == 0) {
                    particles[i][0] = 1;
                    particles[i][1] = 0;
                    particles[i][3] = centerX;
                    particles[i][4] = centerY;
                    particles[i][5] = (halfW / 50 + GameCanvas.random.nextInt() % (1 + halfW / 100)) * particleDirX;
                    particles[i][6] = (halfH / 50 + GameCanvas.random.nextInt() % (1 + halfH / 100)) * particleDirY;
                    particles[i][2] = halfW / 10 + GameCanvas.random.nextInt() % (halfW / 20);
                    // each new particle flies into the next quadrant
                    if (particleDirX == 1 && particleDirY == 1) {
                        particleDirY = -1;
                        break;
                    }
                    if (particleDirX == 1 && particleDirY == -1) {
                        particleDirX = -1;
                        break;
                    }
                    if (particleDirX == -1 && particleDirY == -1) {
                        particleDirY = 1;
                        break;
                    }
                    if (particleDirX == -1 && particleDirY == 1) {
                        particleDirX = 1;
                    }
                    break;
                }
            }
        }
        // Particles age one per frame, fade toward the base color over 50 frames, and free their
        // slot at 50.
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] == 1) {
                particles[i][1]++;
                particles[i][3] += particles[i][5];
                particles[i][4] += particles[i][6];
                Sprites.drawStar(graphics, particles[i][3], particles[i][4], particles[i][2], particles[i][2] / 2, 5,
                        particles[i][1] * 10, Sprites.blendColor(rayColor, baseColor, 255 * (particles[i][1] / 2) / 50));
                if (particles[i][1] >= 50) {
                    particles[i][0] = 0;
                }
            }
        }
        // Each ray is a wedge between two table angles at radius halfW + halfH; x reads the table
        // 127 steps ahead of y, and the two passes turn by 2 steps per frame in opposite
        // directions.
        int spin = 512 - (GameLoop.frame << 1) % 512;
        for (int i = 0; i < rayAngles.length; i++) {
            Sprites.drawRay(graphics, centerX, centerY,
                    centerX + (radius * Sprites.sinTable[(rayAngles[i][0] + spin + 127) % 512] >> 16),
                    centerY + (radius * Sprites.sinTable[(rayAngles[i][0] + spin) % 512] >> 16),
                    centerX + (radius * Sprites.sinTable[(rayAngles[i][1] + spin + 127) % 512] >> 16),
                    centerY + (radius * Sprites.sinTable[(rayAngles[i][1] + spin) % 512] >> 16), rayColor);
        }
        int spinBack = (GameLoop.frame << 1) % 512;
        for (int i = 0; i < rayAngles.length; i++) {
            Sprites.drawRay(graphics, centerX, centerY,
                    centerX + (radius * Sprites.sinTable[(rayAngles[i][0] + spinBack + 127) % 512] >> 16),
                    centerY + (radius * Sprites.sinTable[(rayAngles[i][0] + spinBack) % 512] >> 16),
                    centerX + (radius * Sprites.sinTable[(rayAngles[i][1] + spinBack + 127) % 512] >> 16),
                    centerY + (radius * Sprites.sinTable[(rayAngles[i][1] + spinBack) % 512] >> 16), rayColor);
        }
        graphics.setClip(0, 0, 208, 208);
    }

    /**
     * Rounded panel: an outer rim 3 pixels wider, the upper half in one color and the lower in
     * another through clipping, then an unclipped band 10 pixels high across the middle in the
     * lower color.
     */
    static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(16704860);
        graphics.fillRoundRect(x - 3, y - 3, width + 6, height + 6, 13, 13);
        graphics.setClip(x, y, width, height >> 1);
        graphics.setColor(3492188);
        graphics.fillRoundRect(x, y, width, height, 13, 13);
        graphics.setClip(x, y + (height >> 1), width, height >> 1);
        graphics.setColor(2701900);
        graphics.fillRoundRect(x, y, width, height, 13, 13);
        graphics.setClip(0, 0, 208, 208);
        graphics.fillRoundRect(x, y + (height >> 1) - 5, width, 10, width, 10);
    }

    // layers is a bit set of background parts to draw
    private static void drawLayers(Graphics graphics, int x, int layers) {
        // Bit 1 draws a 22-band vertical gradient, 2 a burst in the background colors, 4 drifting
        // dots, 8 swinging triangles over a bottom band, 0x20 grid lines, 0x10 the header sprite
        // pair, and 0x40 and 0x80 the player card at x 104 or 175. Bits 4 and 8 ignore x.
        if ((layers & 1) != 0) {
            for (int i = 0; i < 22; i++) {
                graphics.setColor(Sprites.blendColor(0, 3492188, i * 11));
                graphics.fillRect(x, i * 10, 208, 11);
            }
        }
        if ((layers & 2) != 0) {
            drawBurst(graphics, x, 0, 208, 208, 2, backgroundColors[colorScheme][0], backgroundColors[colorScheme][1]);
        }
        if ((layers & 4) != 0) {
            graphics.setColor(6710784);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    graphics.fillRoundRect((i * 110 + 26 * (j % 2) + GameLoop.frame) % 221, (j * 58 + GameLoop.frame) % 117, 13,
                            13, 13, 13);
                }
            }
        }
        if ((layers & 8) != 0) {
            graphics.setColor(8947746);
            int swingA;
            // Triangle wave on the doubled frame: frame 40 gives 80, past 60, so the swing is 60 -
            // 20 = 40.
            if ((GameLoop.frame << 1) % 120 < 60) {
                swingA = (GameLoop.frame << 1) % 120;
            } else {
                swingA = 60 - (GameLoop.frame << 1) % 60;
            }
            graphics.fillTriangle(52, -52, swingA + 52, 104, swingA + 52 + 20, 104);
            int swingB;
            if ((GameLoop.frame << 1) % 180 < 90) {
                swingB = (GameLoop.frame << 1) % 180;
            } else {
                swingB = 90 - (GameLoop.frame << 1) % 90;
            }
            graphics.fillTriangle(-26, -52, swingB + 26, 156, swingB + 26 + 14, 156);
            graphics.fillTriangle(182, -52, 182 - swingB, 156, 182 - swingB + 14, 156);
            graphics.setColor(264746);
            graphics.fillRect(0, 156, 208, 52);
        }
        if ((layers & 0x20) != 0) {
            graphics.setColor(2236962);
            graphics.fillRect(x + 69, 0, 2, 208);
            graphics.fillRect(x + 138, 0, 2, 208);
            graphics.fillRect(x, 60, 208, 2);
            graphics.fillRect(x, 121, 208, 2);
            graphics.fillRect(x, 0, 208, 13);
        }
        if ((layers & 0x10) != 0) {
            Sprites.drawSprite(19, (-Sprites.spriteBounds[19][3] >> 1) + Sprites.spriteBounds[18][5] + x, 0, 0, 0);
            Sprites.drawSprite(18, (Sprites.spriteBounds[19][3] >> 1) + Sprites.spriteBounds[18][3] - Sprites.spriteBounds[18][5] + x,
                    0, 0, 2);
        }
        if ((layers & 0x40) != 0) {
            drawAvatar(graphics, x + 104, answersTop + (answerHeight << 1) - (avatarHeight >> 1), true);
        }
        if ((layers & 0x80) != 0) {
            drawAvatar(graphics, x + 175, answersTop + (answerHeight << 1) - (avatarHeight >> 1), true);
        }
    }

    /**
     * Draws a portrait card centered at x, y: a 10-band gradient and sprite 20 + avatarIndex
     * clipped to the card, then with withPlates the score and name plates, the verdict stamp in
     * state 13 and the incoming score change.
     */
    private static void drawAvatar(Graphics graphics, int x, int y, boolean withPlates) {
        graphics.setClip(x - (avatarWidth >> 1), y - (avatarHeight >> 1), avatarWidth, avatarHeight);
        for (int i = 0; i < 10; i++) {
            graphics.setColor(Sprites.blendColor(16704860, 3492188, i * 255 / 10));
            graphics.fillRect(x - (avatarWidth >> 1), y - (avatarHeight >> 1) + avatarHeight * i / 10, avatarWidth,
                    avatarHeight / 10 + 1);
        }
        Sprites.drawSprite(20 + avatarIndex, x, y, 0, 0);
        graphics.setColor(16704860);
        graphics.drawRect(x - (avatarWidth >> 1), y - (avatarHeight >> 1), avatarWidth - 1, avatarHeight - 1);
        graphics.setClip(0, 0, 208, 208);
        int bottom = y + avatarHeight;
        if (withPlates) {
            int top = bottom - (cardHeight >> 1);
            graphics.setColor(3492188);
            graphics.fillRect(x + plateX - 3, top + scorePlateY + scoreBounce - 1, plateWidth + 6, plateHeight + 2);
            graphics.fillRect(x + plateX - 3, top + namePlateY + scoreBounce - 1, plateWidth + 6, plateHeight + 2);
            graphics.setColor(16777215);
            graphics.drawRect(x + plateX - 4, top + scorePlateY + scoreBounce, plateWidth + 1 + 6, plateHeight);
            graphics.drawRect(x + plateX - 3, top + scorePlateY + scoreBounce - 1, plateWidth - 1 + 6, plateHeight + 2);
            graphics.drawRect(x + plateX - 4, top + namePlateY + scoreBounce, plateWidth + 1 + 6, plateHeight);
            graphics.drawRect(x + plateX - 3, top + namePlateY + scoreBounce - 1, plateWidth - 1 + 6, plateHeight + 2);
            Sprites.drawString(graphics, 0, String.valueOf(score), x, top + scorePlateY + (plateHeight >> 1) + scoreBounce, 1, 3, -1);
            Sprites.drawString(graphics, 0, playerName, x, top + namePlateY + (plateHeight >> 1) + scoreBounce, 1, 3, -1);
            // The verdict stamp starts at scale 555 and shrinks by 50 per frame to 305, then 256;
            // it stays opaque for 2000 ms and fades out by 4000 ms, when state 13 moves on by
            // itself.
            if (GameLoop.state == 13) {
                long shown = System.currentTimeMillis() - stateStartTime + pausedTime;
                int alpha = 255;
                int scale = 256;
                if (shown > 2000L) {
                    alpha = (int) (255L - 255L * (shown - 2000L) / 2000L);
                }
                if (GameLoop.stateFrame < 6) {
                    scale = 255 + (6 - GameLoop.stateFrame) * 50;
                }
                Sprites.drawSpriteScaled(answerCorrect ? 37 : 38, x + (avatarWidth >> 1), top + Sprites.layoutSizes[0], scale, scale,
                        alpha, 0);
            }
            // The delta plate sits one plate step above the score plate and drops half a step on
            // frames 19 and 20, landing on the score as it is added.
            if (scoreAnimating) {
                int blink = GameLoop.frame % 4 < 2 ? 0 : 512;
                int plateStep = namePlateY - scorePlateY + 1;
                int plateY = top + scorePlateY - plateStep + 2;
                if (scoreAnimFrame > 18) {
                    plateY += plateStep * (scoreAnimFrame - 18) / 2;
                }
                graphics.setColor(3492188);
                graphics.fillRect(x + plateX - 3, plateY, plateWidth + 6, plateHeight);
                graphics.setColor(16777215);
                graphics.drawRect(x + plateX - 4, plateY, plateWidth + 1 + 6, plateHeight);
                graphics.drawRect(x + plateX - 3, plateY - 1, plateWidth - 1 + 6, plateHeight + 2);
                Sprites.drawString(graphics, 0, new StringBuffer().append(scoreDelta > 0 ? "+" : "").append(scoreDelta).toString(), x,
                        plateY + (plateHeight >> 1), 1, 3 | blink, -1);
            }
        }
    }

    /**
     * Blends from fromColor to toColor across eight middle tenths, with end pieces in the plain
     * colors that taper one pixel per row, narrowing upward for direction 0 and downward
     * otherwise.
     */
    private static void drawGradientBar(Graphics graphics, int x, int y, int width, int height, int fromColor, int toColor,
            int direction) {
        int step = width / 10;
        for (int i = 1; i < 9; i++) {
            graphics.setColor(Sprites.blendColor(fromColor, toColor, i * 255 / 10));
            graphics.fillRect(x + width * i / 10, y, step + 1, height);
        }
        if (direction == 0) {
            for (int i = 0; i < height; i++) {
                graphics.setColor(fromColor);
                graphics.fillRect(x + i + 1, y + height - i - 1, step - i, 1);
                graphics.setColor(toColor);
                graphics.fillRect(x - step + width - 1, y + height - i - 1, step - i, 1);
            }
            return;
        }
        for (int i = 0; i < height; i++) {
            graphics.setColor(fromColor);
            graphics.fillRect(x + i + 1, y + i, step - i, 1);
            graphics.setColor(toColor);
            graphics.fillRect(x - step + width - 1, y + i, step - i, 1);
        }
    }

    /**
     * With playMode 0, records where to resume. When recordScore is set, it also enters the
     * score into the stage's top three and stores the medal reached in stageMedals.
     */
    private static void saveProgress(boolean unused, boolean recordScore) {
        if (playMode == 0) {
            MainMenu.saveAvailable = true;
            // A medal at the result state makes the saved resume point the next stage.
            if (GameLoop.state == 30 && medal >= 0) {
                savedStage = stageIndex + 1;
            } else {
                savedStage = stageIndex;
            }
            // Past the last stage there is nothing left to resume.
            if (stageIndex > stageOrder.length - 1) {
                MainMenu.saveAvailable = false;
            }
            savedTotal = totalScore;
            savedAvatar = avatarIndex;
            savedName = playerName;
            newlyUnlocked = false;
            if (score >= medalScores[stageType][0] && !MainMenu.stageCleared[stageIndex]) {
                newlyUnlocked = true;
                MainMenu.stageCleared[stageIndex] = true;
            }
        }
        if (recordScore) {
            highScoreRank = 3;
            // Counts how many of the three stored scores the new score beats, counting a pending
            // score change: with 900, 600, 300 a score of 700 gives rank 1, the lower entries
            // shift down one place, and the table becomes 900, 700, 600.
            for (int i = 0; i < 3 && score + scoreDelta > MainMenu.highScores[stageType][highScoreRank - 1]; i++) {
                highScoreRank--;
            }
            if (highScoreRank < 3) {
                for (int i = 2; i > highScoreRank; i--) {
                    MainMenu.highScores[stageType][i] = MainMenu.highScores[stageType][i - 1];
                    MainMenu.highScoreAvatars[stageType][i] = MainMenu.highScoreAvatars[stageType][i - 1];
                    MainMenu.highScoreNames[stageType][i] = MainMenu.highScoreNames[stageType][i - 1];
                }
                MainMenu.highScores[stageType][highScoreRank] = score + scoreDelta;
                MainMenu.highScoreAvatars[stageType][highScoreRank] = avatarIndex;
                MainMenu.highScoreNames[stageType][highScoreRank] = new String(playerName);
            }
            if (playMode == 0) {
                // stageMedals gets 1 to 3 for the highest threshold reached; below all thresholds
                // it is left unchanged.
                for (int i = 0; i < 3; i++) {
                    if (score + scoreDelta >= medalScores[stageType][i]) {
                        stageMedals[stageIndex] = (byte) (i + 1);
                    }
                }
            }
        }
    }

    private static void drawCornerIcon(int x, int y) {
        Sprites.drawSprite(63, x, y, 0, 0);
    }

    /**
     * Picks music on entering a state or switching sound on: states 17, 22, 24, 25, 26 and 29 stop
     * it and play sound 6 when paused; title, intro and ending start sound 5 unless its player
     * exists; results and story start sound 4 the same way; other states keep what plays.
     */
    static void updateMusic() {
        switch (GameLoop.state) {
            case 17:
            case 22:
            case 24:
            case 25:
            case 26:
            case 29:
                Sound.stop();
                if (pauseMode != 0) {
                    Sound.play((byte) 6, 0);
                }
                break;
            case 20:
            case 21:
            case 50:
                if (Sound.players[5] == null) {
                    Sound.stop();
                    Sound.play((byte) 5, 0);
                    return;
                }
                break;
            case 30:
            case 33:
                if (Sound.players[4] == null) {
                    Sound.stop();
                    Sound.play((byte) 4, 0);
                    return;
                }
                break;
            default:
                break;
        }
    }
}
