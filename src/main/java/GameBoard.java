import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Static state of the game board, its lookup tables and their initialization.
public final class GameBoard {
    private static boolean ready;
    private static byte[][] groupIds = new byte[][]{{22}, {11, 12, 13, 14}, {15, 16}, {21}};
    private static byte[][] pairTable = new byte[][]{{8}, {7}};
    private static byte[][] lockSprites = new byte[][]{{7}, {8}};
    private static byte[][] sequenceIds = new byte[][]{{45}, {46}, {47}};
    private static int arrowLeftX;
    private static int arrowY;
    private static int arrowRightX;
    private static int arrowRightY;
    private static int[] slotLeft = new int[4];
    private static int[] slotTop = new int[4];
    private static int[] slotRight = new int[4];
    private static int[] slotBottom = new int[4];
    static int mode;
    private static byte phase;
    /**
     * The first category splits into 5 groups of sizes 3, 1, 2, 1, 2. counts and groupMembers
     * below use the same shape.
     */
    private static byte[][][] categorySlots = new byte[][][]{{{1, 2, 4}, {0}, {3, 5}, {0}, {6, 7}}, {{0, 1, 2, 3, 4, 5, 6, 7}}, {{8, 9, 13, 11, 10, 14, 15}}};
    /**
     * One zero per slot of categorySlots[0]. Keep this shape in step when a group there changes.
     */
    static byte[][] counts = new byte[][]{{0, 0, 0}, {0}, {0, 0}, {0}, {0, 0}};
    private static int animStep;
    private static int elapsedTicks;
    private static int drawX;
    private static int drawY;
    private static int baseY2;
    private static int bonus;
    private static int[] digitIcons = new int[4];
    /**
     * This table and the tables through penaltyValues each hold 16 entries. Keep their lengths
     * equal when adding to or removing from one of them.
     */
    private static byte[][] activeMask = new byte[][]{{1}, {1}, {1}, {0}, {1}, {1}, {1}, {1}, {1}, {0}, {1}, {0}, {1}, {1}, {1}, {0}};
    static final byte[][] colorPairs = new byte[][]{{28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 41}, {42, 43}, {44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 53}, {42, 43}, {54, 55}, {56, 57}};
    private static byte[] digitOffsets = new byte[]{30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37, 38, 39};
    private static byte[] backgroundIds = new byte[]{64, 65, 66, 67, 68, 69, 70, 71, 66, 67, 68, 69, 70, 71, 72, 73};
    private static int[][] textIds = new int[][]{{59, 60}, {61, 62}, {63, 64}, {66, 67}, {68, 147, 157, 160}, {69, 70}, {71, 72, 73}, {74}, {75}, {76, 77}, {78, 79, 159, 161}, {80, 81}, {82, 83, 84}, {74}, {82, 85, 86}, {87, 88, 89, 90}};
    private static short[][] scoreValues = new short[][]{{5, 7, 9}, {500, 1500, 3000}, {600, 900, 1200}, {600, 1200, 2400}, {600, 1200, 2400}, {400, 800, 1200}, {400, 800, 1200}, {400, 800, 1200}};
    /**
     * Besides its per-entry use, the maximum of this table sizes rowBuffer, rowHistory and
     * blockedCells in the static block.
     */
    private static short[] hitCounts = new short[]{32, 32, 2, 10, 10, 32, 6, 6, 2, 8, 3, 10, 10, 8, 6, 32};
    private static int[] levelDurations = new int[]{36000, 50000, 10000, 10000, 30000, 20000, 10000, 20000, 9000, 50000, 15000, 20000, 30000, 30000, 15000, 30000};
    private static byte[] gates = new byte[]{1, 1, 5, 1, 1, 1, 1, 1, 8, 1, 1, 3, 1, 1, 1, 1};
    private static int[] durationTable = new int[]{22, 22, 17, 22, 22, 22, 22, 22, 17, 22, 22, 22, 22, 22, 22, 22};
    private static byte[] actionTypes = new byte[]{0, 4, 0, 5, 2, 3, 0, 3, 0, 5, 0, 0, 2, 3, 2, 4};
    private static byte[] isRepeat = new byte[]{1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1};
    private static int[][] penaltyValues = new int[][]{{1}, {0, 100, 250, 500, 1000, 1500, 2500}, {100}, {400}, {0}, {0}, {0}, {100, 150, 200, 250, 350, 500}, {200}, {400}, {0}, {500}, {100}, {300}, {0}, {0}};
    /**
     * The offsets step by 29, from 31 to 205.
     */
    private static short[] barOffsets = new short[]{31, 60, 89, 118, 147, 176, 205};
    private static int bounceState;
    private static int cursorY;
    private static int bounceFrames;
    private static int bounceY;
    private static int bounceVelocity;
    private static int bounceScore;
    private static int barX;
    private static int barY;
    private static int boxX;
    private static int boxY;
    private static long deadlineA;
    private static long deadlineB;
    private static short[] achievementNames = new short[]{0, 0, 250, 500, 700};
    private static int[][] buttonRects = new int[][]{{43, 10}, {74, 2}, {98, 6}, {133, 19}, {155, 22}, {183, 17}, {206, 18}};
    private static int[] buttonHot = new int[6];
    private static int[] buttonDown = new int[6];
    private static int[][] hexCenters = new int[][]{{117, 104}, {234, 104}, {294, 208}, {234, 312}, {117, 312}, {58, 208}};
    private static int[] slideOffsets = new int[]{-100, 100, -100, 300, -100, 200};
    private static int[] hitCounts2 = new int[4];
    private static short[] healthValues = new short[4];
    private static boolean[] isAlive = new boolean[4];
    private static short[] ammo = new short[4];
    private static long lastInputTime;
    private static int explodeStep;
    private static int pendingB;
    private static boolean hasBonus;
    private static int keysFilled;
    private static int offsetL;
    private static boolean dirty;
    private static int mapLeft;
    private static int idleFrames;
    private static int idleLimit;
    private static int hoverIndex;
    private static int dragIndex;
    private static int lastRow;
    private static int clickCount;
    private static boolean[] slotLocked;
    private static long[] baseTimes;
    private static int durationIndex;
    private static int colIndex;
    private static int introState;
    private static int animCounter;
    private static byte[] colorKeys;
    private static int[] anchor;
    private static int[][] animFrames;
    private static int[][] arrowColors;
    private static boolean animating;
    private static byte musicTrack;
    private static byte[] animDone;
    private static int swayStep;
    private static int gridY;
    private static int gridZ;
    private static boolean confirmed;
    private static short[] iconIds;
    private static int hitCount;
    private static int hitX;
    private static int hitY;
    private static int barWidth;
    private static int barHeight;
    private static short[] rowBuffer;
    private static int rowStart;
    private static int rowEnd;
    private static int rowCursor;
    private static int rowLength;
    private static boolean[][] coverage;
    private static int phaseState;
    private static int ballX;
    private static int ballY;
    private static int animMode;
    private static int animTicks;
    private static int alphaA;
    private static int alphaB;
    private static int pendingDrop;
    private static int shiftI;
    private static int finalState;
    private static short[][] layoutRects;
    private static int colorRed = 13876799;
    private static int colorGreen = 12824634;
    private static int colorBlue = 11377715;
    private static int colorCyan = 9338921;
    private static int colorMagenta = 7628577;
    private static int colorYellow = 6181658;
    private static int colorOrange = 5063701;
    private static int colorPurple = 3616782;
    private static int colorBrown = 2432520;
    private static int[][] colorGrid;
    private static int halfWidth;
    private static int panelY;
    private static int areaWidth;
    private static int iconSize;
    private static int itemTop;
    private static int itemGap;
    private static int innerY;
    private static int cellSize;
    private static short[] sequenceA;
    private static short[] sequenceB;
    private static short[] sequenceC;
    private static short[] chipIds;
    private static short[] sequenceD;
    private static short[] sequenceE;
    private static boolean lockedFlags;
    private static short[] rowHistory;
    private static int historyIndex;
    static int selectedSlot;
    private static int slotX;
    private static int slotY;
    private static int slotWidth;
    private static int slotHeight;
    private static byte[] itemIcons;
    private static short itemValue;
    private static short itemBonus;
    private static byte itemCount;
    private static boolean itemActive;
    private static long roundStart;
    private static long roundEnd;
    static long elapsedTime;
    private static long pauseTime;
    private static int playerIndex;
    private static boolean[] done;
    private static boolean[][] blockedCells;
    private static byte[] spriteAlpha;
    private static int[] scores;
    private static boolean[] finished;
    private static int[] ageValues;
    private static int[] ageLimits;
    private static int[] cooldowns;
    private static long[] startTimes;
    private static long[] endTimes;
    private static long lastFrameA;
    private static long lastFrameB;
    private static short[] cardIds;
    private static String[] cardNames;
    private static byte lineCount;
    private static int baseY;
    private static int cardY;
    private static int slotC;
    private static int cardW;
    private static int cardH;
    private static int scrollY;
    private static int slotG;
    private static int slotH;
    private static int slotI;
    private static int slotJ;
    private static byte brightness;
    private static boolean isVisible;
    private static int cueB;
    private static boolean[] occupied;
    static int pendingSound;
    private static int pendingValue;
    private static boolean dirty2;
    static final int[][] achievementFlags;
    static final int[] bitCounts;
    private static int cueC;
    static int entries;
    private static int cueD;
    private static int cueE;
    private static int cueF;
    private static int cueG;
    private static long lastUpdate;
    private static boolean isStarted;
    private static boolean fast;
    private static byte[] bufferJ;
    private static byte[] bufferK;
    private static byte[] bufferL;
    private static byte[] bufferM;
    private static byte[] bufferN;
    private static byte[] bufferO;
    private static long[] stampsA;
    private static long[] stampsB;
    static int bestScore;
    static byte bestScoreIndex;
    static long bestTime;
    static byte bestTimeIndex;
    static byte bestLevel;
    static byte bestLevelIndex;
    static byte bestMoves;
    static byte bestMovesIndex;
    private static String[] names;
    static int[] levels;
    private static int[] spriteIds;
    private static int[] prevSpriteIds;
    private static int[] fadeAlpha;
    private static short[] deltaX;
    private static short[] deltaY;
    private static int[] counters;
    private static boolean isLoaded;
    private static String titleText;
    private static String subtitleText;
    private static int bestIndex;
    static int insertIndex;
    static boolean isDebug;
    private static int[] levels2;
    private static int cueI;
    private static Image[] icons;
    private static Graphics[] graphicsBuffers;
    private static Image backImage;
    private static Graphics backGraphics;
    private static int[] scrollOffsets;
    private static int cueJ;
    private static int[] lanes;
    private static int cueK;
    private static int circleSize;
    private static int circleInset;
    private static short[][] hitboxes;
    private static int[][] grid;
    private static int cueN;
    private static int cueO;
    private static int cueP;
    private static int cueQ;
    private static int cueR;
    private static int cueS;
    private static int cueT;
    private static int cueU;
    private static int[][] paletteLight;
    private static int[][] gradientColors;
    private static byte[][] groupMembers;
    private static int cueV;
    private static int cueW;
    private static int cueX;
    private static int cueY;
    private static int cueZ;
    private static int barWidth2;
    private static int barHeight2;
    private static int barWidth3;
    private static int barHeight3;
    private static int barX2;
    private static int barY1;
    private static int barY2;
    static int lastSlot;
    static int lastEntryCount;
    static int rowCount;
    static int firstScore;
    static int firstRank;
    static String defaultLabel;
    static int pageSlot;
    static int pageOffset;
    static int pageEntries;
    static int[] savedLevels;
    static int[] bestScores;
    static String[] savedNames;
    private static byte[] bitPattern;
    private static byte[][][] pageLayouts;
    private static short[] cardValues;
    private static int cardTotal;
    private static short[] deckA;
    private static short[] deckB;
    private static byte phase2;
    private static byte[] pixelBuffer;
    private static boolean[] checked;
    private static byte cursor;
    private static int cardIndex;
    private static int cardOffset;
    private static byte pulse;
    private static byte hover;
    private static short cardCode;
    private static byte hardness;
    private static boolean exitRequested;
    private static short offsetX;
    private static short offsetY;
    private static short lastCard;
    private static int cardLeft;
    private static int cardTop;
    private static int cardRight;
    private static int cardBottom;
    private static short[] playCounts;

    static {
        int[] colors = new int[]{16776960, 16759552, 16746496, 16724736};
        idleLimit = 5;
        slotLocked = new boolean[4];
        baseTimes = new long[4];
        colorKeys = new byte[]{124, 125, 124, 125};
        anchor = new int[]{112, 67};
        animFrames = new int[][]{{112, 7}, {165, 20}, {203, 67}, {191, 139}, {112, 175}, {30, 141}, {22, 67}, {60, 20}};
        arrowColors = new int[][]{{8882135, 5724087}, {9474272, 6316208}, {9671651, 6513587}, {9869030, 6710966},
                {10066409, 6908345}, {9869030, 6710966}, {9671651, 6513587}, {9474272, 6316208}, {8882135, 5724071},
                {8684756, 5526692}};
        // This is sized from animFrames, so adding a frame point also adds a done flag.
        animDone = new byte[animFrames.length];
        iconIds = new short[]{135, 136, 137};
        coverage = new boolean[2][4];
        // Three runs of six rows. Within each run the third and fourth values fall from 8/4 to
        // 4/1.
        layoutRects = new short[][]{{45, 306, 8, 4}, {54, 284, 7, 3}, {62, 262, 6, 3}, {70, 243, 5, 2}, {78, 227, 4, 1},
                {88, 214, 4, 1}, {152, 319, 8, 4}, {151, 294, 7, 3}, {150, 269, 6, 3}, {149, 249, 5, 2},
                {148, 231, 4, 1}, {147, 216, 4, 1}, {271, 306, 8, 4}, {253, 284, 7, 3}, {240, 262, 6, 3},
                {230, 243, 5, 2}, {223, 227, 4, 1}, {216, 214, 4, 1}};
        int[][] colorRows = new int[][]{{colorRed, colorCyan, colorOrange}, {colorGreen, colorMagenta, colorPurple},
                {colorBlue, colorYellow, colorBrown}, {colorCyan, colorOrange, colorRed}, {colorMagenta, colorPurple, colorGreen},
                {colorYellow, colorBrown, colorBlue}, {colorOrange, colorRed, colorCyan}, {colorPurple, colorGreen, colorMagenta},
                {colorBrown, colorBlue, colorYellow}};
        // This 9x6 grid reads the color fields declared above. Static field initializers and this
        // block run in textual order, so those fields must stay declared before the block or they
        // read as 0.
        colorGrid = new int[][]{{colorRed, colorBlue, colorCyan, colorYellow, colorOrange, colorBrown},
                {colorGreen, colorCyan, colorMagenta, colorBlue, colorPurple, colorRed},
                {colorBlue, colorMagenta, colorYellow, colorBlue, colorBrown, colorGreen},
                {colorCyan, colorYellow, colorOrange, colorBlue, colorRed, colorBlue},
                {colorMagenta, colorOrange, colorPurple, colorBlue, colorGreen, colorCyan},
                {colorYellow, colorPurple, colorBrown, colorBlue, colorBlue, colorMagenta},
                {colorOrange, colorBrown, colorRed, colorBlue, colorCyan, colorYellow},
                {colorPurple, colorRed, colorGreen, colorBlue, colorMagenta, colorOrange},
                {colorBrown, colorGreen, colorBlue, colorBlue, colorYellow, colorPurple}};
        // This is half the first font height despite the name. An odd height rounds down, so 13
        // gives 6.
        halfWidth = Resources.fontHeights[0] >> 1;
        panelY = 0 + halfWidth;
        // A full font height is subtracted, rebuilt from the rounded half. A height of 13
        // therefore removes only 12.
        areaWidth = 138 - (halfWidth << 1);
        iconSize = Resources.fontHeights[0] + 1;
        itemTop = 138 + Resources.multipliers[0];
        itemGap = Resources.multipliers[0] >> 2;
        innerY = 138 - (Resources.multipliers[0] << 1);
        // Three rows of cells share the space left after one itemGap. Example: with fontHeights[0]
        // = 12 and multipliers[0] = 40, itemGap = 10, innerY = 138 - 80 = 58 and cellSize = (58 -
        // 10) / 3 = 16.
        cellSize = (innerY - itemGap) / 3;
        // Cells may not get smaller than a line; the missing height is taken from above the items.
        if (cellSize < Resources.fontHeights[0] + 2) {
            // The shift binds weaker than the multiplication, so this moves itemTop up by half of
            // the added height. The other half extends below.
            itemTop -= (Resources.fontHeights[0] + 2 - cellSize) * 3 >> 1;
            innerY += (Resources.fontHeights[0] + 2 - cellSize) * 3;
            cellSize = Resources.fontHeights[0] + 2;
        }
        byte[] sizes = new byte[]{22, 42, 62, 82, 101};
        sequenceA = new short[]{22, 23, 24, 25};
        sequenceB = new short[]{22, 24, 102, 103};
        sequenceC = new short[]{8};
        short[] buffer = new short[1];
        (buffer)[0] = 1;
        short[] tileIds = new short[]{26, 27};
        chipIds = new short[]{93};
        sequenceD = new short[]{138, 139, 141};
        sequenceE = new short[]{138, 140, 141};
        itemIcons = new byte[4];
        done = new boolean[4];
        blockedCells = new boolean[4][];
        spriteAlpha = new byte[4];
        scores = new int[4];
        finished = new boolean[4];
        ageValues = new int[4];
        ageLimits = new int[4];
        cooldowns = new int[4];
        startTimes = new long[4];
        endTimes = new long[4];
        short maxLength = 0;
        // The longest entry of hitCounts, which is currently 32, sizes the buffers below. Raising
        // any entry past it grows rowBuffer, rowHistory and every blockedCells row.
        for (int i = 0; i < GameBoard.hitCounts.length; i++) {
            if (GameBoard.hitCounts[i] > maxLength) {
                maxLength = GameBoard.hitCounts[i];
            }
        }

        rowBuffer = new short[maxLength];
        // With a longest entry of 32 this is 32 * 4 * 5 = 640 shorts.
        rowHistory = new short[maxLength * 4 * 5];

        // Every row gets the same maximum length, whatever the per-entry count is.
        for (int i = 0; i < 4; i++) {
            blockedCells[i] = new boolean[maxLength];
        }

        cardIds = new short[1];
        cardNames = new String[1];
        // This requires spriteInfo to have at least 173 rows with at least 4 columns.
        slotJ = Resources.spriteInfo[172][3];
        occupied = new boolean[4];
        achievementFlags = new int[9][];
        bitCounts = new int[9];

        for (int i = 0; i < 9; i++) {
            // Each row is sized from Records.maxCounts[3..11], so maxCounts needs at least 12
            // entries. The +1 keeps at least one int for counts below 80. Example: a count of 800
            // gives 800 / 5 / 16 + 1 = 11 ints.
            achievementFlags[i] = new int[Records.maxCounts[i + 3] / 5 / 16 + 1];
        }

        bufferJ = new byte[4];
        bufferK = new byte[4];
        bufferL = new byte[4];
        bufferM = new byte[4];
        bufferN = new byte[4];
        bufferO = new byte[4];
        stampsA = new long[4];
        stampsB = new long[4];
        names = new String[4];
        levels = new int[4];
        spriteIds = new int[4];
        prevSpriteIds = new int[4];
        fadeAlpha = new int[4];
        deltaX = new short[]{-1, 256, 0, 0, 0, 256};
        deltaY = new short[]{-1, 256, 512, 512, 512, 256};
        counters = new int[4];
        // 3 is the last index of the four-entry arrays.
        insertIndex = 3;
        levels2 = new int[4];
        icons = new Image[2];
        graphicsBuffers = new Graphics[2];
        scrollOffsets = new int[2];
        // This requires row 50 of spriteInfo to have at least 5 columns. circleInset is half of
        // circleSize, rounded down.
        circleSize = Resources.spriteInfo[50][4] - 2;
        circleInset = circleSize >> 1;
        hitboxes = new short[][]{{10, 20}, {70, 75}, {130, 155}, {210, 220}, {230, 245}, {270, 280}, {310, 320}, {330, 350}, {370, 380}, {410, 420},{430, 450}, {470, 480}, {500, 502}};
        grid = new int[10][7];

        cueN = 1;
        cueO = 1;
        cueU = 0;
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
        // achievementFlags and bitCounts also have 9 rows.
        groupMembers = new byte[][] {
                {0, 1, 2 },
                {3 },
                {4, 5 },
                {6 },
                {7, 8 }
        };
        cueV = 20;
        cueW = Resources.spriteInfo[116][3];
        cueX = Resources.spriteInfo[116][3];
        // This must run after the cellSize adjustment above, because it reads the possibly raised
        // itemTop.
        cueY = itemTop + (cueX >> 1);
        // The subtraction binds tighter than the shift. The result goes negative when
        // multipliers[0] exceeds the font height, and then the shift rounds toward negative
        // infinity. Example: 12 and 8 give 2.
        cueZ = Resources.fontHeights[0] - Resources.multipliers[0] >> 1;
        barWidth2 = cueW;
        barHeight2 = cueX;
        // Two cueZ shifts narrow the inner bar by 4 * cueZ in total, 2 * cueZ on each side.
        barWidth3 = barWidth2 - (cueZ << 2);
        barHeight3 = Resources.fontHeights[0];
        // The left edge is relative to the bar centre, moved in by 2 * cueZ. An inner bar of width
        // barWidth3 then ends 2 * cueZ short of the right edge, so it stays centred when barWidth2
        // is even.
        barX2 = -(barWidth2 >> 1) + (cueZ << 1);
        // The height left after two text lines is split into three gaps, plus one. Example:
        // barHeight2 = 40 and barHeight3 = 12 give 16 / 3 + 1 = 6.
        barY1 = (barHeight2 - (barHeight3 << 1)) / 3 + 1;
        // With the numbers above this gives 12 + 12 - 2 = 22.
        barY2 = barHeight3 + (barY1 << 1) - 2;
        // This is read once at class initialization, so later changes to enteredCodes[0] do not
        // reach defaultLabel.
        defaultLabel = Texts.enteredCodes[0];
        savedLevels = new int[4];
        bestScores = new int[4];
        savedNames = new String[]{"PYR1", "PYR2", "PYR3", "PYR4"};
        bitPattern = new byte[]{0, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 1};
        pageLayouts = new byte[][][]{{{1, 2, 4, 5, 6, 7 }, {32 }}, {{8, 9, 11, 10 }}, {{32}}};
        cardValues = new short[]{-500, -200, -100, -100, 0, 100, 100, 100, 200, 200, 300, 400, 500, 500, 1000};
        byte[] indices = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        // pixelBuffer and checked take this length, so they always match cardValues. Editing
        // cardValues resizes them.
        cardTotal = cardValues.length;
        deckA = new short[] {142, 150, 151, 152};
        deckB = new short[] {143, 153, 154, 155};
        pixelBuffer = new byte[cardTotal];
        checked = new boolean[cardTotal];
        cursor = 0;
        playCounts = new short[4];
    }

    /**
     * This stores the value unchecked and also raises dirty2. Writing pendingValue directly would
     * leave dirty2 unchanged.
     */
    static void setPendingValue(int value) {
        pendingValue = value;
        dirty2 = true;
    }
}
