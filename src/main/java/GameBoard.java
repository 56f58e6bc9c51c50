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
        halfWidth = Renderer.lineHeights[0] >> 1;
        panelY = 0 + halfWidth;
        // A full font height is subtracted, rebuilt from the rounded half. A height of 13
        // therefore removes only 12.
        areaWidth = 138 - (halfWidth << 1);
        iconSize = Renderer.lineHeights[0] + 1;
        itemTop = 138 + Renderer.fontHeights[0];
        itemGap = Renderer.fontHeights[0] >> 2;
        innerY = 138 - (Renderer.fontHeights[0] << 1);
        // Three rows of cells share the space left after one itemGap. Example: with lineHeights[0]
        // = 12 and fontHeights[0] = 40, itemGap = 10, innerY = 138 - 80 = 58 and cellSize = (58 -
        // 10) / 3 = 16.
        cellSize = (innerY - itemGap) / 3;
        // Cells may not get smaller than a line; the missing height is taken from above the items.
        if (cellSize < Renderer.lineHeights[0] + 2) {
            // The shift binds weaker than the multiplication, so this moves itemTop up by half of
            // the added height. The other half extends below.
            itemTop -= (Renderer.lineHeights[0] + 2 - cellSize) * 3 >> 1;
            innerY += (Renderer.lineHeights[0] + 2 - cellSize) * 3;
            cellSize = Renderer.lineHeights[0] + 2;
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
        // This requires layoutTable to have at least 173 rows with at least 4 columns.
        slotJ = Renderer.layoutTable[172][3];
        occupied = new boolean[4];
        achievementFlags = new int[9][];
        bitCounts = new int[9];

        for (int i = 0; i < 9; i++) {
            // Each row is sized from GameLoop.stringCounts[3..11], so stringCounts needs at least 12
            // entries. The +1 keeps at least one int for counts below 80. Example: a count of 800
            // gives 800 / 5 / 16 + 1 = 11 ints.
            achievementFlags[i] = new int[GameLoop.stringCounts[i + 3] / 5 / 16 + 1];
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
        // This requires row 50 of layoutTable to have at least 5 columns. circleInset is half of
        // circleSize, rounded down.
        circleSize = Renderer.layoutTable[50][4] - 2;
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
        cueW = Renderer.layoutTable[116][3];
        cueX = Renderer.layoutTable[116][3];
        // This must run after the cellSize adjustment above, because it reads the possibly raised
        // itemTop.
        cueY = itemTop + (cueX >> 1);
        // The subtraction binds tighter than the shift. The result goes negative when
        // fontHeights[0] exceeds the font height, and then the shift rounds toward negative
        // infinity. Example: 12 and 8 give 2.
        cueZ = Renderer.lineHeights[0] - Renderer.fontHeights[0] >> 1;
        barWidth2 = cueW;
        barHeight2 = cueX;
        // Two cueZ shifts narrow the inner bar by 4 * cueZ in total, 2 * cueZ on each side.
        barWidth3 = barWidth2 - (cueZ << 2);
        barHeight3 = Renderer.lineHeights[0];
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
        defaultLabel = CodeBreakGame.enteredCodes[0];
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

    static void startLevel() {
        dirty2 = false;
        GameLoop.loading = true;
        pendingValue = 0;
        pendingSound = 0;

        GameLoop.setFrameRate(15);
        GameLoop.loading = true;
        // Only the first four rows of blockedCells are cleared.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < blockedCells[i].length; j++) {
                blockedCells[i][j] = false;
            }
        }

        // Fresh start
        if (!CodeBreakGame.resumeFlag) {
            if (mode == 0) {
                historyIndex = 0;
                selectedSlot = 0;
                slotWidth = 0;
                names[0] = CodeBreakGame.guessCodes[0];
                confirmed = true;
                for (int i = 0; i < counts.length; i++) {
                    for (int j = 0; j < counts[i].length; j++) {
                        counts[i][j] = 0;
                    }
                }
                if (CodeBreakGame.cheatActive) {
                    // With the cheat active, play starts at the last slot of the first category.
                    slotWidth = categorySlots[0].length - 1;
                }
            }
            else if (mode == 2) {
                historyIndex = 0;
                // Mode 2 starts with selectedSlot at -1, not 0.
                selectedSlot = -1;
                for (int i = 0; i < 4; i++) {
                    names[i] = CodeBreakGame.guessCodes[i];
                }
            }
            else if (mode == 1) {
                names[0] = CodeBreakGame.enteredCodes[0];
            }
            for (int i = 0; i < 4; i++) {
                scores[i] = 0;
                levels2[i] = 0;
            }
        }
        // Restore saved state for mode 0
        else if (mode == 0) {
            selectedSlot = lastSlot;
            slotWidth = lastEntryCount;
            historyIndex = 0;
            entries = 1;
            confirmed = false;
            levels2[0] = firstScore;
            levels[0] = firstRank;
            names[0] = defaultLabel;
        }
        // Restore saved state for mode 2
        else if (mode == 2) {
            selectedSlot = pageSlot;
            historyIndex = 0;
            entries = pageEntries;
            for (int i = 0; i < 4; i++) {
                levels2[i] = savedLevels[i];
                levels[i] = bestScores[i];
                names[i] = savedNames[i];
            }
        }

        // Clamp to the size of the first category
        if (slotWidth > categorySlots[0].length - 1) {
            slotWidth = categorySlots[0].length - 1;
        }
        cueD = 0;
        cueE = 0;
        // Scores are cleared on both fresh and resumed starts.
        for (int i = 0; i < 4; i++) {
            scores[i] = 0;
        }

        // Create the two cell images
        for (int side = 0; side < 2; side++) {
            icons[side] = Image.createImage(218, cellSize - 2);
            graphicsBuffers[side] = icons[side].getGraphics();
            int color = side == 0 ? 13016832 : 16704860;
            int shade = side == 0 ? 3492188 : 2372162;
            int edge = side == 0 ? 2701900 : 1120031;
            graphicsBuffers[side].setColor(color);
            graphicsBuffers[side].fillRect(0, 0, 218, cellSize - 2);
            graphicsBuffers[side].setColor(edge);
            graphicsBuffers[side].fillRect(2, 2, 214, cellSize - 6);
            // The shading covers only the top half of the cell. For example, with cellSize 20,
            // rows 2 to 9 get weights 51 to 229.
            for (int y = 2; y < (cellSize >> 1); y++) {
                graphicsBuffers[side].setColor(Renderer.blendColor(edge, shade, y * 255 / (cellSize >> 1)));
                graphicsBuffers[side].fillRect(2, y, 214, 1);
            }
            graphicsBuffers[side].setColor(color);
            graphicsBuffers[side].fillRect(215, 2, 1, 1);
            graphicsBuffers[side].fillRect(215, cellSize - 5, 1, 1);
            graphicsBuffers[side].fillRect(cellSize, 2, 1, 1);
            graphicsBuffers[side].fillRect(cellSize, cellSize - 5, 1, 1);
            // The left square, cellSize wide, is repainted in the base color and then filled with
            // a black inset.
            graphicsBuffers[side].fillRect(0, 0, cellSize, cellSize - 2);
            graphicsBuffers[side].setColor(0);
            graphicsBuffers[side].fillRect(2, 1, cellSize - 4, cellSize - 4);
        }

        // Create background with center-out gradient
        backGraphics = (backImage = Image.createImage(barWidth2, barHeight2)).getGraphics();
        // Each step paints two columns mirrored around the centre. Step 0 gives the first color at
        // the centre. With width 240, step 0 paints columns 119 and 120, and step 119 paints
        // columns 0 and 239.
        int half = barWidth2 >> 1;
        for (int step = 0; step < half; step++) {
            int argb = Renderer.blendColor(16704860, 13016832, step * 255 / half);
            backGraphics.setColor(argb);
            backGraphics.fillRect((barWidth2 >> 1) - 1 - step, 0, 1, barHeight2);
            backGraphics.fillRect((barWidth2 >> 1) + step, 0, 1, barHeight2);
        }

        // Reset records for mode 2
        if (mode == 2) {
            bestScore = 0;
            bestTime = 60000L;
            bestLevel = 0;
            bestMoves = 0;
            bestScoreIndex = 0;
            bestLevelIndex = 0;
            bestTimeIndex = 0;
            bestMovesIndex = 0;
        }

        // Switch to the next screen
        if (mode != 1) {
            if (mode == 2) {
                if (!CodeBreakGame.resumeFlag) {
                    GameLoop.requestScreen(34);
                    return;
                }
                GameLoop.requestScreen(19);
                return;
            }
            if (!CodeBreakGame.resumeFlag) {
                GameLoop.requestScreen(33);
                return;
            }
        }
        GameLoop.requestScreen(19);
    }

    private static void buildSequence() {
        int pos = 0;

        // Choose the groups used in this phase
        switch (phase) {
            case 2:
            case 8:
                cueK = 1;
                cueJ = 0;
                break;
            case 7:
            case 13:
                cueK = 1;
                scrollOffsets[0] = 8;
                break;
            default: // two distinct random groups
                cueK = 2;
                // The second group is redrawn until it differs from every earlier pick.
                for (int swapCount = 0; swapCount < 2; swapCount++) {
                    scrollOffsets[swapCount] = GameScreen.randomBelow(7);
                    boolean uniqueCheck = false;
                    boolean conflict = false;
                    while (uniqueCheck == false) {
                        for (int dupCheck = swapCount; dupCheck > 0; dupCheck--) {
                            if (scrollOffsets[swapCount] == scrollOffsets[dupCheck - 1]) {
                                conflict = true;
                                break;
                            }
                        }
                        if (conflict) {
                            scrollOffsets[swapCount] = GameScreen.randomBelow(7);
                            conflict = false;
                        } else {
                            uniqueCheck = true;
                        }
                    }
                }
                break;
        }

        itemBonus = 0;
        // The phase indexes hitCounts, so it must stay within 0 to 15. All three per-item arrays
        // get the same length.
        lanes = new int[hitCounts[phase]];
        rowBuffer = new short[hitCounts[phase]];
        short[] cellIndex = new short[hitCounts[phase]];

        // Pick items, skipping ones already marked in the used-bitmap
        for (int item = 0; item < hitCounts[phase]; item++) {
            int kind = GameScreen.randomBelow(cueK);
            lanes[item] = kind;
            int cell;
            do {
                // Each item owns five consecutive strings, so a group with 40 strings offers items
                // 0 to 39 divided by five, that is 8 items.
                cell = GameScreen.randomBelow(GameLoop.stringCounts[3 + scrollOffsets[kind]] / 5);
            } while ((achievementFlags[scrollOffsets[kind]][cell / 16] & 1 << cell % 16) != 0);

            // Mark as used, clearing the bitmap once every item was used
            bitCounts[scrollOffsets[kind]]++;
            // When the count reaches the group's item total, the whole bitmap is cleared instead
            // of the last pick being marked, so every item becomes available again.
            if (bitCounts[scrollOffsets[kind]] >= GameLoop.stringCounts[3 + scrollOffsets[kind]] / 5) {
                bitCounts[scrollOffsets[kind]] = 0;
                for (int w = 0; w < achievementFlags[scrollOffsets[kind]].length; w++) {
                    achievementFlags[scrollOffsets[kind]][w] = 0;
                }
            } else {
                achievementFlags[scrollOffsets[kind]][cell / 16] |= 1 << cell % 16;
            }
            rowBuffer[item] = (short) (scrollOffsets[kind] << 9 | cell);
            cellIndex[item] = (short) cell;
        }

        // Expand each item into five consecutive indices
        for (int item = 0; item < hitCounts[phase]; item++) {
            // Only the low eight bits of the packed value are kept, so the item number must stay
            // below 256 to survive. For example, group 3, item 7 packs to 1543, masks back to 7,
            // and expands to indices 35 to 39.
            itemValue = (short) ((rowBuffer[item] & 255) * 5);
            for (int t = 0; t < 5; t++) {
                // rowHistory must hold five entries per item, which is 160 for the largest phase
                // (32 items).
                rowHistory[pos] = (short) (itemValue + t);
                pos++;
            }
        }

        // Loading happens once per group in use, and each load is given the same full index
        // buffer.
        for (int item = 0; item < cueK; item++) {
            SettingsStore.readStringTable(3 + scrollOffsets[item], GameLoop.stringGroups[scrollOffsets[item]], rowHistory);
        }

        // Reset the four rows
        for (int item = 0; item < 4; item++) {
            spriteAlpha[item] = 0;
            for (int t = 0; t < 10; t++) {
                blockedCells[item][t] = false;
            }
        }

        // The current lane starts at the group of the first generated item.
        cueJ = lanes[itemBonus];
    }

   /**
    * Prepares static state for the screen in GameLoop.screenId. Shared flags are cleared first and
    * each case turns on only what it needs.
    */
   static void onEnterState() {
      roundEnd = 0L;

      isDebug = false;
      isVisible = false;
      GameLoop.selectedItem = -1;
      GameLoop.hoveredItem = 13;
      GameLoop.transitionOut = false;
      GameLoop.transitionIn = false;
      GameLoop.transitionDone = false;

      switch (GameLoop.screenId) {
         case 25:
            offsetL = 0;
            dirty = false;
            mapLeft = 0;
            Carousel.setupList(pairTable, (short) 176, (short) 104, 0, pairTable.length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
            for(int i = 0; i < 4; i++)
               counters[i] = -352;
            layoutWithIndent("", false);
            break;
         case 1:
            isStarted = false;
            isDebug = true;
            itemCount = -1;
            isLoaded = false;
            playerIndex = penaltyValues[phase][0];
            // Repeat levels keep accumulating time across turns; others restart it.
            if(isRepeat[phase] == 0)
               pauseTime = 0L;
            // Coming back from screen 25 keeps the counters as they were.
            if(GameLoop.previousScreen != 25)
               for(int i = 0; i < 4; i++) {
                  if(itemBonus == 0 || GameLoop.previousScreen == 35)
                     counters[i] = -352;
                  else
                     counters[i] = 0;
               }

            if(phase == 7 || phase == 13) {
               keysFilled = 0;
               for(int i = 0; i < isAlive.length; i++)
                  isAlive[i] = false;
            }
            layoutWithIndent("", false);
            break;
         case 21:
            isDebug = true;
            layoutWithTokens(GameLoop.textsPrimary[textIds[phase][0]]);
            if(textIds[phase].length == 1)
               isVisible = true;
            // Places the status icon by its width slotJ, e.g. width 100 gives 352 - 100 + 24 =
            // 276.
            scrollY = 352 - slotJ + 24;
            brightness = 0;
            swayStep = 0;
            break;
         case 24:
            pendingB = 0;
            hasBonus = false;
            explodeStep = 1;
            lastInputTime = System.currentTimeMillis();
            // Turn order is slideOffsets rotated from a random start, e.g. length 4 and start 2
            // gives entries 2, 3, 0, 1. Negative entries take the first avatar. The rest get the
            // following avatar numbers mod 6, so they differ from it while fewer than 6 lanes need
            // one.
            if(mode != 2) {
               // rotate the turn order from a random start
               int lastTurn = GameScreen.randomRange(buttonDown.length);
               buttonDown[0] = slideOffsets[lastTurn];
               if(buttonDown[0] < 0)
                  buttonHot[0] = levels[0];

               for(int i = 1; i < buttonDown.length; i++) {
                  lastTurn = (lastTurn + 1) % buttonDown.length;
                  buttonDown[i] = slideOffsets[lastTurn];
               }

               int aiLastTurn = (levels[0] + 1) % 6;
               for(int i = 0; i < buttonDown.length; i++) {
                  if(buttonDown[i] < 0)
                     buttonHot[i] = levels[0];
                  else {
                     buttonHot[i] = aiLastTurn;
                     aiLastTurn = (aiLastTurn + 1) % 6;
                  }
               }
            }
            break;
         case 11:
            elapsedTime = -1L;
            isDebug = true;

            itemCount = 0;
            cueB = 0;
            itemActive = false;

            cueJ = lanes[itemBonus];
            layoutWithIndent(GameLoop.stringGroups[scrollOffsets[cueJ]][itemValue], activeMask[phase][0] == 1);
            break;
         case 12:
            isDebug = true;
            layoutWithIndent(GameLoop.textsPrimary[17] + names[cueE] + GameLoop.textsPrimary[18], isRepeat[phase] == 1 && activeMask[phase][0] == 1);
            MusicPlayer.requestTrack((byte) 6, 0);
            break;
         case 26:
            elapsedTime = -1L;
            isDebug = true;
            boxY++;

            Carousel.setupList(sequenceIds, (short) 176, (short) 104, 0, sequenceIds.length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);

            // The failed attempt's time is charged to the player before the timer restarts.
            startTimes[cueE] -= pauseTime;
            pauseTime = 0L;
            buildSequence();
            break;
         case 20:
            isDebug = true;
            slotX = 0;
            if(mode == 0)
               slotY = groupMembers[historyIndex][selectedSlot];
            else
               slotY = selectedSlot;

            Renderer.cheatEnabled = true;
            // Everything must be queued before resetLayers. Screen 22 later reads images 26 and 27
            // for levels 5 and 11, which are queued here.
            Renderer.queueImages(new short[] {5, 6, 7, 8, 9, 11, 2, 22, 56, 21, 24, 40, 14, 15, 18, 19, 20, 54});
            for(int i = 0; i < entries; i++) {
               // Avatars run 0 to 5, so these take images 41 to 46 and 47 to 52.
               Renderer.loadLayer(41 + levels[i]);
               Renderer.loadLayer(47 + levels[i]);
            }
            Renderer.loadLayer(digitOffsets[phase]);
            Renderer.loadLayer(55);
            if(phase == 2 || phase == 8) {
               Renderer.loadLayer(25);
            } else if(phase == 5) {
               Renderer.loadLayer(26);
            } else if(phase == 11) {
               Renderer.loadLayer(27);
            } else if(phase == 14) {
               Renderer.loadLayer(53);
            } else if(phase == 6) {
               Renderer.loadLayer(28);
               Renderer.loadLayer(53);
               Renderer.loadLayer(13);
            } else if(phase == 12) {
               Renderer.loadLayer(28);
               Renderer.loadLayer(53);
            } else if(phase == 15) {
               Renderer.loadLayer(29);
            } else if(phase == 4 || phase == 10) {
               Renderer.loadLayer(61);
            }
            Renderer.loadLayer(5, new byte[] {-1, 0, 1});
            Renderer.loadLayer(6, new byte[] {-1, 4});

            Renderer.resetLayers();

            GameLoop.transitionOut = true;
            slotH = 528;

            titleText = GameLoop.textsPrimary[colorPairs[phase][0]].trim();
            subtitleText = GameLoop.textsPrimary[colorPairs[phase][1]].trim();

            pendingDrop = 704;
            shiftI = 0;
            ballX = 176;
            ballY = 208;
            animMode = GameScreen.randomBelow(3);
            switch (animMode) {
               case 0:
               case 1:
                  alphaB = 0;
                  alphaA = 0;
                  break;
               case 2:
                  alphaB = 255;
                  alphaA = 255;
                  break;
               case 3:
                  alphaB = 255;
                  alphaA = 255;
                  ballX = pendingDrop;
                  break;
            }
            switch (phase) {
               case 0:
                  for(int i = 0; i < entries; i++)
                     endTimes[i] = levelDurations[phase] * hitCounts[phase];
                  break;
               case 7:
               case 13:
                  keysFilled = 0;
                  for(int i = 0; i < isAlive.length; i++)
                     isAlive[i] = false;
                  break;
               case 12:
                  for(int i = 0; i < entries; i++) {
                     hitCounts2[i] = 2;
                     buttonHot[i] = levels[i];
                  }
                  break;
               case 15:
                  for(int i = 0; i < slotLocked.length; i++)
                     slotLocked[i] = false;
                  break;
            }

            cueR = 352;
            cueS = 416;
            cueP = 0;
            cueQ = 0;
            cueT = 104;
            cueR = 528;
            cueP = -88;
            cueU = 0;
            phaseState = 0;
            animTicks = 0;
            playerIndex = penaltyValues[phase][0];
            pauseTime = 0L;
            break;
         case 2: {
            isDebug = true;

            itemCount = -1;
            // Only the low byte counts, times 5 entries per group, e.g. 0x0103 gives 3 * 5 = 15.
            itemValue = (short) ((rowBuffer[itemBonus] & 0xFF) * 5);

            boolean used[] = new boolean[4];

            // itemIcons[r] = i places answer i at position r, so answer 0 is the correct one
            // wherever it lands. Each pass takes one unused position out of 4, so the retry loop
            // always ends. With the cheat on, order stays identity and the correct answer sits at
            // position 0.
            for(byte i = 0; i < 4; i++) {
               itemIcons[i] = i;
               used[i] = false;
            }

            // Shuffle
            if(!CodeBreakGame.cheatActive)
               for(byte i = 0; i < 4; i++) {
                  byte r;
                  do {
                     r = (byte) GameScreen.randomBelow(4);
                  }
                  while(used[r]);

                  used[r] = true;
                  itemIcons[r] = i;
               }

            cueJ = lanes[itemBonus];
            layoutWithIndent(GameLoop.stringGroups[scrollOffsets[cueJ]][itemValue], activeMask[phase][0] == 1);

            for(int i = 0; i < 4; i++) {
               occupied[i] = true;
               counters[i] = -352;
            }
            break;
         }
         case 30: {
            // the last player still in the game
            int survivor = 0;
            for(int i = 0; i < entries; i++)
               if(!done[i])
                  survivor = i;

            if(phase == 15) {
               // Score scales with time left in the bank, e.g. colIndex 1000 and 80000 ms (the
               // cap) gives 2000.
               scores[survivor] = (int) (colIndex * startTimes[survivor] / 40000L);
               levels2[survivor] = scores[survivor];
            }

            isDebug = true;
            layoutWithTokens(GameLoop.textsPrimary[sequenceC[0]]);
            if(sequenceC.length == 1)
               isVisible = true;
            brightness = 0;
            finalState = 352;

            updateRecords(true, true);
            SettingsStore.saveSettings(0);
            SettingsStore.saveSettings(1);
            break;
         }
         case 13: {
            isDebug = true;
            layoutWithIndent("", false);
            boolean correct;

            // Win/Loss Detection
            if(phase == 7 || phase == 13) {
               correct = true;
               for(int i = 0; i < healthValues.length; i++)
                  if(healthValues[i] != i) {
                     correct = false;
                     break;
                  }
            } else {
               correct = itemIcons[itemCount] == 0;
            }
            fast = correct;

            if(fast) {
               bufferM[cueE] = 0;
               bufferL[cueE]++;
               bufferJ[cueE]++;
               if(bufferL[cueE] > bufferN[cueE])
                  bufferN[cueE] = bufferL[cueE];
               // stampsA keeps the fastest correct time, with 0 meaning none yet.
               if(stampsA[cueE] == 0L)
                  stampsA[cueE] = pauseTime;
               else if(pauseTime < stampsA[cueE])
                  stampsA[cueE] = pauseTime;

               // Running average that halves old history each turn, e.g. 4000 then 2000 gives
               // 3000.
               if(stampsB[cueE] == 0L)
                  stampsB[cueE] = pauseTime;
               else
                  stampsB[cueE] = (stampsB[cueE] + pauseTime) / 2L;

               Renderer.textWidth(2, GameLoop.textsPrimary[2], 4);
               blockedCells[cueE][itemBonus] = true;

               // Level 5 rewards a hit with 5001 ms off the clock, never below 0. A miss below
               // adds 1001 ms, capped at the player's bank.
               if(phase == 5) {
                  pauseTime -= 5001L;
                  if(pauseTime < 0L)
                     pauseTime = 0L;
               }
               MusicPlayer.requestTrack((byte) 7, 0);
            } else {
               bufferL[cueE] = 0;
               bufferM[cueE]++;
               bufferK[cueE]++;
               if(bufferM[cueE] > bufferO[cueE])
                  bufferO[cueE] = bufferM[cueE];

               if(stampsB[cueE] == 0L)
                  stampsB[cueE] = pauseTime;
               else
                  stampsB[cueE] = (stampsB[cueE] + pauseTime) / 2L;

               Renderer.textWidth(2, GameLoop.textsPrimary[3], 4);
               spriteAlpha[cueE] = 0;
               if(phase == 5) {
                  pauseTime += 1001L;
                  if(pauseTime >= startTimes[cueE])
                     pauseTime = startTimes[cueE];
               }
               if(phase == 0)
                  pauseTime += 4000L;
               // A level-2 miss while the bonus is pending scores the bonus as a loss.
               if(phase == 2 && dirty) {
                  finished[cueE] = true;
                  ageValues[cueE] = -mapLeft;
                  ageLimits[cueE] = 0;
               }
               GameScreen.vibrateFor(120);
            }

            // Higher playerIndex takes the lead; an equal score takes it only with a faster time.
            if(fast) {
               if(playerIndex > 0) {
                  finished[cueE] = true;
                  ageValues[cueE] = playerIndex;
                  ageLimits[cueE] = 0;
               }
               if(playerIndex > cueG) {
                  cueF = cueE;
                  cueG = playerIndex;
                  lastUpdate = pauseTime;
               } else if(playerIndex == cueG && pauseTime < lastUpdate) {
                  cueF = cueE;
                  cueG = playerIndex;
                  lastUpdate = pauseTime;
               }
               // In the table no level has type 1; only levels 3 and 9 have type 5.
               if(actionTypes[phase] == 1 || actionTypes[phase] == 5)
                  lastFrameA = lastFrameB = levelDurations[phase] - pauseTime;
            }

            // Level 15 time bank: a miss costs 5000 ms, and once the bank is below the time
            // already used the player is out. A hit adds 5000 ms, capped at 80000.
            if(phase == 15)
            {
               if(fast == false) {
                  startTimes[cueE] -= 5000L;
                  if(startTimes[cueE] - pauseTime < 0L) {
                     startTimes[cueE] = 0L;
                     done[cueE] = true;
                  }
               } else {
                  startTimes[cueE] += 5000L;
                  if(startTimes[cueE] > 80000L)
                     startTimes[cueE] = 80000L;
               }
            }

            if(phase == 5) {
               deadlineA -= pauseTime;
            }
            // Repeat levels charge this turn's time to the player's bank and zero it, so the next
            // turn starts its clock fresh.
            if(isRepeat[phase] == 1) {
               startTimes[cueE] -= pauseTime;
               pauseTime = 0L;
            }
            break;
         }
         case 28:
            // Snapshot of the player's bank before the turn message.
            endTimes[cueE] = startTimes[cueE];
            introState = 0;
            animCounter = 0;

            layoutWithSlot(GameLoop.textsPrimary[colorKeys[cueE]], cueE);
            break;
         case 29:
            isStarted = true;

            introState = 0;
            animCounter = 0;

            // Text 130 onward follows a correct answer and 126 onward a wrong one, shifted by
            // rowStart.
            if(fast)
               layoutWithSlot(GameLoop.textsPrimary[130 + rowStart], cueD);
            else
               layoutWithSlot(GameLoop.textsPrimary[126 + rowStart], cueD);
            break;
         case 27:
            hoverIndex = 0;
            dragIndex = 0;
            lastRow = 0;

            if(0 == cueF)
               lastRow = 1;

            layoutWithSlot(GameLoop.textsPrimary[134], cueF);
            break;
         case 18:
            isDebug = true;
            gridY = 0;
            gridZ = 0;
            swayStep = 0;

            if(confirmed)
               layoutWithTokens(GameLoop.textsPrimary[iconIds[0]]);
            break;
         case 19:
            for(int i = 0; i < 4; i++) {
               done[i] = false;
               scores[i] = 0;
            }

            CodeBreakGame.selectedLevel = 0;
            for(int i = 0; i < 10; i++)
               CodeBreakGame.unlockedFlags[i] = false;

            cueC = entries;
            rowCursor = 0;
            rowEnd = 0;

            for(int i = 0; i < 2; i++)
               for(int k = 0; k < 4; k++)
                  coverage[i][k] = false;

            musicTrack = -1;
            // animDone must be at least as long as animFrames.
            for(int i = 0; i < animFrames.length; i++)
               animDone[i] = 0;

            for(int i = 0; i < 4; i++) {
               finished[i] = false;
               ageValues[i] = 0;
               ageLimits[i] = 0;
               cooldowns[i] = 0;
               spriteAlpha[i] = 0;
               bufferM[i] = 0;
               bufferK[i] = 0;
               bufferL[i] = 0;
               bufferJ[i] = 0;
               bufferN[i] = 0;
               bufferO[i] = 0;
               stampsA[i] = 0L;
               stampsB[i] = 0L;
            }

            switch (mode) {
               case 0:
                  // Finished key stages pick the row before the scan, checked from the furthest row back. A
                  // fill in row 3 jumps to row 4; both row-2 stages filled jumps to row 3; row 1
                  // filled jumps to row 2.
                  if(counts[3][0] > 0) {
                     historyIndex = 4;
                     slotWidth = 4;
                     selectedSlot = 0;
                  } else if(counts[2][0] > 0 && counts[2][1] > 0) {
                     historyIndex = 3;
                     slotWidth = 3;
                     selectedSlot = 0;
                  } else if(counts[1][0] > 0) {
                     historyIndex = 2;
                     slotWidth = 2;
                     selectedSlot = 0;
                  }

                  // find the first unfinished stage of the current row
                  for(int i = 0; i < counts[historyIndex].length; i++) {
                     if(counts[historyIndex][i] == 0) {
                        selectedSlot = i;
                        break;
                     }

                     if(i == categorySlots[mode][historyIndex].length - 1) {
                        if(historyIndex == slotWidth) {
                           historyIndex++;
                           slotWidth++;
                           selectedSlot = 0;
                        }
                        break;
                     }
                  }
                  CodeBreakGame.resumeFlag = false;

                  // Mode 0 has 5 rows. Stepping past row 4 means every row is done, so the row
                  // counters step back to a valid row and the ending screen 50 is requested
                  // instead of a level.
                  if(historyIndex > categorySlots[mode].length - 1) {
                     historyIndex--;
                     slotWidth--;
                     GameLoop.requestScreen(50);
                     break;
                  }
                  phase = categorySlots[mode][historyIndex][selectedSlot];

                  GameLoop.requestScreen(18);
                  break;
               case 1:
                  phase = categorySlots[1][0][selectedSlot];
                  GameLoop.requestScreen(20);
                  break;
               case 2:
                  if(!CodeBreakGame.resumeFlag) {
                     // Mode 2 route {8, 9, 13, 11, 10, 14, 15}: column 1 jumps to a random column
                     // from 2 to 4, and any of 2 to 4 jumps to 5. So only one of levels 13, 11 or
                     // 10 is played per run. A resumed run keeps its column.
                     if(selectedSlot > 0 && selectedSlot <= 4) {
                        if(selectedSlot == 1)
                           selectedSlot = 2 + GameScreen.randomRange(3);
                        else
                           selectedSlot = 5;
                     } else {
                        selectedSlot++;
                     }
                  }

                  CodeBreakGame.resumeFlag = false;

                  // Mode 2 has a single route row, so historyIndex must be 0 here. Once the column
                  // passes 6 the run is over and the ending screen is shown.
                  if(selectedSlot > categorySlots[mode][0].length - 1) {
                     GameLoop.requestScreen(50);
                     break;
                  }
                  phase = categorySlots[mode][historyIndex][selectedSlot];

                  GameLoop.requestScreen(20);
                  break;
            }

            updateRecords(true, false);
            SettingsStore.saveSettings(0);
            SettingsStore.saveSettings(1);
            break;
         case 50:
            brightness = 0;
            scrollY = 176;
            // The all-gold achievement picks the alternate ending text.
            lockedFlags = CodeBreakGame.solvedFlags[9];
            layoutWithTokens(GameLoop.textsPrimary[lockedFlags ? sequenceE[brightness] : sequenceD[brightness]]);
            GameLoop.transitionOut = true;
            break;
         case 14:
            isDebug = true;
            layoutWithIndent(GameLoop.textsPrimary[6], isRepeat[phase] == 1 && activeMask[phase][0] == 1);
            spriteAlpha[cueE] = 0;
            fast = false;
            bufferM[cueE]++;
            bufferK[cueE]++;
            if(bufferM[cueE] > bufferO[cueE])
               bufferO[cueE] = bufferM[cueE];

            // Timing out with a pending bonus scores it as a loss and clears it so it is not
            // charged again.
            if(dirty) {
               finished[cueE] = true;
               ageValues[cueE] = -mapLeft;
               ageLimits[cueE] = 0;
               mapLeft = 0;
            }
            MusicPlayer.requestTrack((byte) 8, 0);
            break;
         case 51:
            hitY = 0;
            break;
         case 5:
            isDebug = true;
            layoutWithIndent(GameLoop.textsPrimary[21], isRepeat[phase] == 1 && activeMask[phase][0] == 1);
            // Marks the position that held the correct answer so it can be shown.
            for(int i = 0; i < 4; i++)
               if(itemIcons[i] == 0)
                  itemCount = (byte) i;
            spriteAlpha[cueE] = 0;
            break;
         case 22:
            buildSequence();
            GameLoop.transitionOut = true;

            isStarted = false;
            itemCount = -1;
            cueF = -1;

            // In mode 2, levels 11 and 12 give every entry one round instead of the table value.
            slotHeight = gates[phase];
            if(mode == 2 && (phase == 12 || phase == 11))
               slotHeight = entries;

            layoutWithIndent("", false);
            cueD = 0;
            cueE = 0;
            cueG = 0;
            // Starting at 60000 lets the first equal score at any time under 60 s take the lead.
            lastUpdate = 60000L;
            for(int i = 0; i < 4; i++)
               counters[i] = 410;

            switch (phase) {
               case 0:
               case 1:
                  for(int i = 0; i < entries; i++) {
                     startTimes[i] = levelDurations[phase];
                     endTimes[i] = startTimes[i];
                  }
                  break;
               case 2:
                  dirty = false;
                  mapLeft = 0;
                  break;
               case 4:
               case 10: {
                  // Rejection sampling: each card retries until it hits a slot still -1. There are
                  // as many slots as cards, so it always ends.
                  int tempCardCount = entries;
                  for(int i = 0; i < cardTotal; i++)
                     pixelBuffer[i] = -1;
                  // deal the cards in random order
                  for(int i = 0; i < cardTotal; i++) {
                     int pick;
                     do {
                        pick = GameScreen.randomRange(cardTotal);
                     } while(pixelBuffer[pick] != -1);
                     pixelBuffer[pick] = (byte) i;
                     checked[i] = true;
                  }
                  cursor = 0;
                  for(int i = 0; i < entries; i++) {
                     startTimes[i] = levelDurations[phase];
                     endTimes[i] = startTimes[i];
                  }
                  exitRequested = false;
                  lastCard = -1;
                  cardRight = tempCardCount;
                  cardBottom = tempCardCount;
                  for(int i = 0; i < 4; i++)
                     playCounts[i] = 0;

                  break;
               }
               case 5:
               case 11:
                  bounceVelocity = 0;
                  bounceY = 0;
                  bounceFrames = 0;
                  boxY = 0;
                  bounceState = 0;
                  for(int i = 0; i < entries; i++) {
                     startTimes[i] = levelDurations[phase];
                     endTimes[i] = startTimes[i];
                  }
                  if(phase == 5) {
                     barX = ((Image) Renderer.images[26][0]).getWidth();
                     barY = ((Image) Renderer.images[26][0]).getHeight();
                  } else {
                     barX = ((Image) Renderer.images[27][0]).getWidth();
                     barY = ((Image) Renderer.images[27][0]).getHeight();
                     pauseTime = 0L;
                  }
                  break;
            }
            for(int i = 0; i < entries; i++) {
               // Seven sprite frames per avatar, e.g. avatar 2 starts at 74 + 14 = 88.
               spriteIds[i] = 74 + levels[i] * 7;
               prevSpriteIds[i] = spriteIds[i];
               fadeAlpha[i] = 255;
            }
            MusicPlayer.stop();
            break;
         case 23:
            layoutWithIndent("", false);
            break;
         case 33:
         case 34:
            if(GameLoop.screenId == 33)
               layoutWithTokens(GameLoop.textsPrimary[sequenceA[0]]);
            else
               layoutWithTokens(GameLoop.textsPrimary[sequenceB[0]]);

            isDebug = true;
            GameLoop.transitionOut = true;

            brightness = 0;
            scrollY = 176;
            slotG = 375;
            slotI = 256;
            swayStep = 0;
            break;
         case 35: {
            dealCard(fast);
            break;
         }
         case 31: {
            int topScore = 0;
            hitY = 0;
            hitX = 0;
            hitCount = 0;
            barHeight = 0;
            barWidth = 0;
            isDebug = true;

            // Doubled outside mode 2, e.g. column 3 gives 6.
            cueI = selectedSlot;
            if(mode != 2)
               cueI <<= 1;

            bestIndex = 0;
            // Only a strictly higher score takes the lead, so ties keep the earlier player, and
            // all zeros leave player 0.
            for(int i = 0; i < entries; i++)
               if(scores[i] > topScore) {
                  topScore = scores[i];
                  bestIndex = i;
               }

            baseY2 = 364;
            animStep = 0;
            elapsedTicks = 0;
            finalState = 352;

            if(mode == 0) {
               bonus = -1;
               // Checked in ascending order so the highest threshold reached wins, e.g. 1600
               // against {500, 1500, 3000} gives rank 1. Below the first it stays -1.
               if(scores[cueE] >= scoreValues[phase][0])
                  bonus = 0;
               if(scores[cueE] >= scoreValues[phase][1])
                  bonus = 1;
               if(scores[cueE] >= scoreValues[phase][2])
                  bonus = 2;
            } else if(mode == 2) {
               // rank the top three scores
               for(int i = 0; i < digitIcons.length; i++)
                  digitIcons[i] = -1;
               for(int k = 0; k < 3; k++) {
                  int maxScorez = -1;
                  for(int i = 0; i < entries; i++)
                     if(levels2[i] > maxScorez && digitIcons[i] == -1)
                        maxScorez = levels2[i];
                  for(int i = 0; i < entries; i++)
                     if(levels2[i] == maxScorez)
                        digitIcons[i] = 2 - k;
               }
            }

            break;
         }
         case 17:
            isDebug = true;
            GameLoop.transitionOut = true;
            animating = true;

            scrollOffsets[0] = 0;
            roundEnd = 0L;

            musicTrack = (byte) ((musicTrack + 1) % entries);
            // skip tracks that were already played
            while(animDone[scrollOffsets[0]] == 1)
               scrollOffsets[0] = (scrollOffsets[0] + 1) % animFrames.length;
            break;
      }
      // roundStart is stamped last, so setup time is not counted against the turn.
      checkStateTransition();
      roundStart = System.currentTimeMillis();
   }

    private static void layoutWithIndent(String s, boolean flag) {
        cardIds[0] = 0;
        cardNames[0] = s;
        cardW = 308;
        cardH = 2;
        if (flag) {
            cardW = 308 - circleInset * 3;
        }
        lineCount = Renderer.layoutLines(cardIds, cardNames, null, cardW, 0, cardH);
        // Span from first to last line; one line gives 0.
        slotC = (lineCount - 1) * iconSize;
        // Subtraction binds before the shift, so this is 176 minus half the width lost; cardW 248
        // gives 176 - 30 = 146.
        baseY = 176 - (308 - cardW >> 1);
        // Equal space either side of the text block within areaWidth.
        cardY = panelY + (areaWidth - slotC >> 1);
    }
    
    // Replaces "(nik)" with the first name and "(top)" with the current color pair's texts.
    private static void layoutWithTokens(String s) {
        cardIds[0] = 0;
        String s1 = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '(') {
                // Only the two letters after '(' are compared; the closing ')' is not checked
                // before the whole token is skipped.
                if (s.charAt(i + 1) == "(nik)".charAt(1) && s.charAt(i + 2) == "(nik)".charAt(2)) {
                    // Adds 4, and the loop's i++ resumes right after the token: a token at 3
                    // resumes at 8.
                    i += "(nik)".length() - 1;
                    s1 += names[0];
                } else if (s.charAt(i + 1) == "(top)".charAt(1) && s.charAt(i + 2) == "(top)".charAt(2)) {
                    i += "(top)".length() - 1;
                    s1 += GameLoop.textsPrimary[colorPairs[phase][0]] + " " + GameLoop.textsPrimary[colorPairs[phase][1]];
                } else {
                    s1 += s.substring(i, i + 1);
                }
            } else {
                s1 += s.substring(i, i + 1);
            }
        }
        
        cardNames[0] = s1;
        cardW = 264;
        cardH = 2;
        lineCount = Renderer.layoutLines(cardIds, cardNames, null, cardW, 0, cardH);
        // Fixed 16 per line here: 3 lines give 48.
        slotC = lineCount << 4;
        baseY = 176;
        cardY = panelY + (areaWidth - slotC >> 1);
    }
    
    // Same token replacement, with "(nik)" taken from the given name slot.
    private static void layoutWithSlot(String s, int i) {
        cardIds[0] = 0;
        String s1 = "";
        for (int j = 0; j < s.length(); j++) {
            if (s.charAt(j) == '(') {
                if (s.charAt(j + 1) == "(nik)".charAt(1) && s.charAt(j + 2) == "(nik)".charAt(2)) {
                    j += "(nik)".length() - 1;
                    s1 += names[i];
                } else if (s.charAt(j + 1) == "(top)".charAt(1) && s.charAt(j + 2) == "(top)".charAt(2)) {
                    j += "(top)".length() - 1;
                    s1 += GameLoop.textsPrimary[colorPairs[phase][0]] + " " + GameLoop.textsPrimary[colorPairs[phase][1]];
                } else {
                    s1 += s.substring(j, j + 1);
                }
            } else {
                s1 += s.substring(j, j + 1);
            }
        }
        
        cardNames[0] = s1;
        cardW = 308 - circleInset * 3;
        cardH = 2;
        lineCount = Renderer.layoutLines(cardIds, cardNames, null, cardW, 0, cardH);
        slotC = (lineCount - 1) * iconSize;
        baseY = 176 - (308 - cardW >> 1);
        cardY = panelY + (areaWidth - slotC >> 1);
    }

    /**
 * Per-frame logic for a turn-based quiz board. All state is static and advanced one frame at a
 * time by update(); GameLoop.screenId picks the branch, and phase indexes the per-game tables
 * below.
 */
    /**
     * Runs once per frame. While a pause or quit menu is open it handles only that menu and
     * returns early. The game type hooks, the score animation and the pause key run after the
     * state switch on every other frame.
     */
    static void update() {
        // Pause changes are applied here rather than in setPendingValue. The menu is rebuilt on the
        // frame after the request.
        if (dirty2) {
            dirty2 = false;
            if ((pendingSound = pendingValue) == 1) {
                // Build the pause menu; the vibration entry is only offered when supported.
                CodeBreakGame.activeRows = new byte[groupIds.length][];
                int itemCount = 0;
                CodeBreakGame.activeRows[0] = groupIds[0];
                itemCount++;
                CodeBreakGame.activeRows[1] = groupIds[1];
                itemCount++;
                if (GameScreen.vibrationBusy) {
                    CodeBreakGame.activeRows[2] = groupIds[2];
                    itemCount++;
                }
                CodeBreakGame.activeRows[itemCount] = groupIds[3];
                itemCount++;
                // The quit entry is written at itemCount, so it follows straight after the volume
                // row when vibration is missing.
                Carousel.setupList(CodeBreakGame.activeRows, (short) 176, (short) 276, 0, itemCount, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
                Carousel.repeatEnabled = true;
                Carousel.selections[1] = (byte) MusicPlayer.maxVolumeIndex;
                if (GameScreen.vibrationBusy) {
                    // Menu value 0 means vibration on.
                    Carousel.setSelection(2, GameScreen.vibrateOn ? 0 : 1);
                }
            } else if (pendingSound == 2) {
                Carousel.setupList(pairTable, (short) 176, (short) 276, 0, pairTable.length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
                Carousel.repeatEnabled = false;
            } else if (pendingSound == 0) {
                // Adds the length of this pause to roundEnd so the timers that subtract it stand
                // still. -1 (or 0 before any) marks that no pause start was recorded.
                if (elapsedTime > 0L) {
                    roundEnd += System.currentTimeMillis() - elapsedTime;
                }
                elapsedTime = -1L;
            }
        }
        if (pendingSound != 0) {
            Carousel.update();
            if (Carousel.confirmed) {
                switch (pendingSound) {
                    case 1:
                        // Resume. Pausing replaced the shared Carousel contents, so state 26 must
                        // reopen its level menu, and state 18 restarts sound 1 instead of the game
                        // music.
                        if (Carousel.selectedIndex == 0) {
                            setPendingValue(0);
                            if (GameLoop.screenId == 26) {
                                Carousel.setupList(sequenceIds, (short) 176, (short) 104, 0, sequenceIds.length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
                                return;
                            }
                            if (GameLoop.screenId == 18) {
                                MusicPlayer.stop();
                                MusicPlayer.requestTrack((byte) 1, 0);
                                return;
                            }
                            MusicPlayer.stop();
                            if (MusicPlayer.musicEnabled) {
                                checkStateTransition();
                                return;
                            }
                            break;
                        }
                        // Must match the position of the quit entry chosen while building the
                        // menu: 2 without vibration, 3 with it.
                        if (Carousel.selectedIndex == 2 + (GameScreen.vibrationBusy ? 1 : 0)) {
                            setPendingValue(2);
                            return;
                        }
                        // Volume and vibration rows are toggles, not actions. Clearing the
                        // selection keeps the menu open.
                        Carousel.confirmed = false;
                        return;
                    case 2:
                        switch (Carousel.selectedIndex) {
                            // Quit menu: entry 0 goes back to the pause menu, entry 1 leaves the
                            // game through state 65.
                            case 0:
                                setPendingValue(1);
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
                    // A volume of 0 also switches sound off.
                    MusicPlayer.musicEnabled = Carousel.selections[Carousel.selectedIndex] != 0;
                    MusicPlayer.maxVolumeIndex = Carousel.selections[Carousel.selectedIndex];
                    MusicPlayer.stop();
                    if (MusicPlayer.musicEnabled) {
                        checkStateTransition();
                    }
                }
                if (GameScreen.vibrationBusy && Carousel.selectedIndex == 2) {
                    // Toggles inside the condition. It buzzes only when vibration was just
                    // switched on, then stores the setting.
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
                // Input is ignored until lane 3 has slid fully out, past -352. The time used so
                // far is charged to the player's bank before the turn starts.
                if ((GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) && counters[3] <= -352) {
                    GameLoop.requestScreen(2);
                    startTimes[cueE] -= pauseTime;
                    pauseTime = 0L;
                }
                if (counters[3] <= -352) {
                    // Round numbers are shown 1-based. Mode 2 prefixes the player name.
                    layoutWithIndent(mode == 2 ? new StringBuffer().append(names[cueE]).append(GameLoop.textsPrimary[7]).append(itemBonus + 1).toString()
                            : new StringBuffer().append(GameLoop.textsPrimary[0]).append(itemBonus + 1).toString(),
                            isRepeat[phase] == 1 && activeMask[phase][0] == 1);
                }
                break;
            case 2:
                if (counters[3] == 0) {
                    GameLoop.requestScreen(11);
                }
                break;
            case 5:
            case 13:
                {
                    // Moves a tenth of the reserve into the bank each frame, for example 1000
                    // leaves 900. Below 10 the tenth would be 0, so the rest moves at once and the
                    // reserve reaches zero.
                    if (GameLoop.screenId == 13 && fast && (actionTypes[phase] == 1 || actionTypes[phase] == 5)) {
                        if (lastFrameA < 10L) {
                            startTimes[cueE] += lastFrameA;
                            lastFrameA = 0L;
                        } else {
                            startTimes[cueE] += lastFrameA / 10L;
                            lastFrameA -= lastFrameA / 10L;
                        }
                    }
                    // The turn result stays up for 4 seconds unless a confirm key skips it.
                    if (System.currentTimeMillis() - roundStart + roundEnd <= 4000L && !GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true)
                            && !GameScreen.consumeKey((byte) 14, true)) {
                        break;
                    }
                    int continueRound = 1;
                    int roundAdvanced = 0;
                    cueD = cueE;
                    if (phase == 11) {
                        // Only a player turn hands over. The next player starts with the previous
                        // player's bank, and every pass counts as a round.
                        if (fast) {
                            cueE = (cueE + 1) % entries;
                            startTimes[cueE] = startTimes[(cueE + entries - 1) % entries];
                        }
                        roundAdvanced = 1;
                    } else if (phase == 15) {
                        int activeCount = 0;
                        for (int player = 0; player < entries; player++) {
                            if (!done[player]) {
                                activeCount++;
                            }
                        }
                        // With one or no active player left the game ends. Players who never took
                        // their bonus get their bonus time and lose their total.
                        if (activeCount > 1) {
                            // A wrap to player 0 counts as a new round. It is checked before
                            // eliminated players are skipped, so skipping past 0 does not count.
                            if ((cueE = (cueE + 1) % entries) == 0) {
                                roundAdvanced = 1;
                            }
                            // activeCount > 1 guarantees a player who is not eliminated, so this
                            // skip loop ends.
                            while (cueE < entries && done[cueE]) {
                                cueE = (cueE + 1) % entries;
                            }
                        } else {
                            continueRound = 0;
                            roundAdvanced = 1;
                            for (int player = 0; player < entries; player++) {
                                if (!slotLocked[player]) {
                                    startTimes[player] = baseTimes[player];
                                    levels2[player] = 0;
                                }
                            }
                        }
                        pauseTime = 0L;
                    } else if (phase == 10) {
                        cardTop = cueE;
                        if (cardRight > 0) {
                            cueE = (cueE + 1) % entries;
                            while (cueE < entries && done[cueE]) {
                                cueE = (cueE + 1) % entries;
                            }
                            // The round advances when the turn order wraps, that is when the new
                            // index is not above the old one.
                            if (cueE <= cardTop) {
                                roundAdvanced = 1;
                            }
                        }
                    } else {
                        cardTop = cueE;
                        if ((cueE = (cueE + 1) % entries) == 0) {
                            roundAdvanced = 1;
                        }
                        // At least one player must remain not eliminated here, or this skip loop
                        // does not end.
                        while (cueE < entries && done[cueE]) {
                            cueE = (cueE + 1) % entries;
                        }
                    }
                    if (roundAdvanced != 0) {
                        itemBonus++;
                    }
                    if (itemBonus >= hitCounts[phase]) {
                        continueRound = 0;
                    }
                    if (continueRound != 0) {
                        rowLength = 1;
                        isStarted = false;
                    } else {
                        rowLength = 23;
                        isStarted = true;
                    }
                    // One in four chance of a bonus slot after a timed turn.
                    int bonusAwarded = 0;
                    // A bonus is only possible after an answered turn (state 13). Each side holds
                    // at most four. Since the counter is below 4, one of the four slots is still
                    // free and the retry loop ends.
                    if (GameScreen.randomRange(4) == 0 && GameLoop.screenId == 13) {
                        if (fast) {
                            if (rowEnd < 4) {
                                rowEnd++;
                                rowStart = GameScreen.randomRange(4);
                                while (coverage[0][rowStart]) {
                                    rowStart = GameScreen.randomRange(4);
                                }
                                coverage[0][rowStart] = true;
                                bonusAwarded = 1;
                                isStarted = true;
                            }
                        } else if (rowCursor < 4) {
                            rowCursor++;
                            rowStart = GameScreen.randomRange(4);
                            while (coverage[1][rowStart]) {
                                rowStart = GameScreen.randomRange(4);
                            }
                            coverage[1][rowStart] = true;
                            bonusAwarded = 1;
                            isStarted = true;
                        }
                    }
                    // The checks below run in order and each may overwrite the next state. The
                    // last one that matches decides, so mode 2 with no players alive always ends
                    // the game.
                    if (bonusAwarded != 0) {
                        GameLoop.requestScreen(29);
                    } else {
                        GameLoop.requestScreen(rowLength);
                    }
                    if (phase == 6 && fast) {
                        GameLoop.requestScreen(24);
                        isStarted = false;
                    }
                    if (phase == 4) {
                        // For type 4 a turn that timed out ends the game. Any other result goes to
                        // state 35.
                        if (GameLoop.screenId == 5 && exitRequested) {
                            GameLoop.requestScreen(23);
                        } else {
                            GameLoop.requestScreen(35);
                        }
                    } else if (phase == 10) {
                        if (cardRight > 0) {
                            GameLoop.requestScreen(35);
                        } else {
                            GameLoop.requestScreen(23);
                        }
                        done[cardTop] = done[cardTop];
                    }
                    if (phase == 12 && cueE == 0 && cueF != -1) {
                        GameLoop.requestScreen(24);
                        isStarted = false;
                    }
                    if (phase == 14 && cueE == 0 && cueF != -1) {
                        GameLoop.requestScreen(27);
                        isStarted = false;
                    }
                    // Counts pending points too, so a score that is still animating past 200
                    // already opens the wager (state 25).
                    if (phase == 2 && scores[cueE] + ageValues[cueE] >= 200 && continueRound != 0) {
                        GameLoop.requestScreen(25);
                        isStarted = false;
                    }
                    if (phase == 15 && continueRound != 0 && !slotLocked[cueE]) {
                        GameLoop.requestScreen(28);
                        slotLocked[cueE] = true;
                        isStarted = false;
                    }
                    // Reaching the target level opens the level menu again, resets the level and
                    // queues achievementNames[boxX]. A target of 3 gives 500.
                    if (phase == 5 && bufferJ[cueE] == boxX) {
                        GameLoop.requestScreen(26);
                        bufferJ[cueE] = 0;
                        ageValues[cueE] = achievementNames[boxX];
                        finished[cueE] = true;
                        ageLimits[cueE] = 0;
                    }
                    if (mode == 2 && cueC <= 0) {
                        GameLoop.requestScreen(23);
                        isStarted = true;
                    }
                    // A wager applies to one turn only.
                    dirty = false;
                    mapLeft = 0;
                    break;
                }
            case 11:
                if (!itemActive) {
                    // Keys 10..13 pick an answer directly, but only if that answer is still
                    // available.
                    if (GameScreen.consumeKey((byte) 10, true) && occupied[0]) {
                        itemCount = 0;
                        itemActive = true;
                    } else if (GameScreen.consumeKey((byte) 11, true) && occupied[1]) {
                        itemCount = 1;
                        itemActive = true;
                    } else if (GameScreen.consumeKey((byte) 12, true) && occupied[2]) {
                        itemCount = 2;
                        itemActive = true;
                    } else if (GameScreen.consumeKey((byte) 13, true) && occupied[3]) {
                        itemCount = 3;
                        itemActive = true;
                    } else if (GameScreen.consumeKey((byte) 0, true)) {
                        // Adding 3 and masking with 3 steps back through 0..3 with wrap-around, so
                        // 0 becomes 3.
                        itemCount = (byte) (itemCount + 3 & 3);
                    } else if (GameScreen.consumeKey((byte) 1, true)) {
                        itemCount = (byte) (itemCount + 1 & 3);
                    } else if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true) || !occupied[itemCount]) {
                        if (GameScreen.consumeKey((byte) 9, true)) {
                            if (phase == 1 && bufferL[cueE] > 0) {
                                finished[cueE] = true;
                                // Cashes in the streak. The streak indexes penaltyValues, capped at
                                // the last entry: a streak of 3 gives 500, 9 gives 2500.
                                ageValues[cueE] = penaltyValues[phase][Math.min(bufferL[cueE], penaltyValues[phase].length - 1)];
                                ageLimits[cueE] = 0;
                                bufferL[cueE] = 0;
                            } else if (phase == 5) {
                                if (bufferJ[cueE] >= boxX) {
                                    counters[3] = -352;
                                    GameLoop.requestScreen(23);
                                }
                            } else if ((phase == 7 || phase == 13) && keysFilled > 0 && keysFilled < healthValues.length) {
                                keysFilled--;
                                isAlive[ammo[keysFilled]] = false;
                            }
                        }
                    } else {
                        itemActive = true;
                    }
                }
                // Types 7 and 13 build a sequence. Each lock adds the slot once, and a used slot
                // is ignored. The answer only stays locked when the sequence is full.
                if ((phase == 7 || phase == 13) && itemActive) {
                    itemActive = false;
                    if (!isAlive[itemCount]) {
                        isAlive[itemCount] = true;
                        healthValues[keysFilled] = (short) itemIcons[itemCount];
                        ammo[keysFilled] = (short) itemCount;
                        if (++keysFilled >= healthValues.length) {
                            itemActive = true;
                        }
                    }
                }
                if (itemActive) {
                    cueB++;
                    if (System.currentTimeMillis() - roundStart + roundEnd > 0L) {
                        GameLoop.requestScreen(12);
                    }
                    break;
                }
                // Paused time is subtracted so the clock stops during the pause menu. The pause
                // key records its start only in states 11 and 26.
                pauseTime = System.currentTimeMillis() - roundStart - roundEnd;
                switch (phase) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 11:
                        if (pauseTime >= startTimes[cueE]) {
                            pauseTime = startTimes[cueE];
                            // Running out of bank time for these types ends the game by pushing
                            // itemBonus to its limit.
                            itemBonus = hitCounts[phase];
                            if (phase == 4) {
                                exitRequested = true;
                            }
                            GameLoop.requestScreen(14);
                        }
                        // Shift binds tighter than '<'. This is true when under a quarter of the
                        // bank is left, for example under 10000 of 40000 ms.
                        isLoaded = startTimes[cueE] - pauseTime < startTimes[cueE] >> 2;
                        break;
                    case 10:
                        if (pauseTime >= startTimes[cueE]) {
                            GameLoop.requestScreen(14);
                            // Type 10 eliminates the player whose bank ran out, and cardRight
                            // drops with it.
                            done[cueE] = true;
                            cardRight--;
                        }
                        isLoaded = startTimes[cueE] - pauseTime < startTimes[cueE] >> 2;
                        break;
                    case 15:
                        if (pauseTime >= startTimes[cueE]) {
                            pauseTime = startTimes[cueE];
                            done[cueE] = true;
                            GameLoop.requestScreen(14);
                        }
                        isLoaded = startTimes[cueE] - pauseTime < startTimes[cueE] >> 2;
                        break;
                    default:
                        if (pauseTime >= levelDurations[phase]) {
                            pauseTime = levelDurations[phase];
                            GameLoop.requestScreen(14);
                        }
                        isLoaded = levelDurations[phase] - pauseTime < levelDurations[phase] >> 2;
                        break;
                }
                // The warning sound repeats every 40 frames while time is low.
                if (GameLoop.repaintCount % 40 == 0 && isLoaded) {
                    MusicPlayer.requestTrack((byte) 9, 0);
                }
                playerIndex = 0;
                if (actionTypes[phase] == 0) {
                    playerIndex = penaltyValues[phase][0];
                } else if (actionTypes[phase] == 3) {
                    playerIndex = penaltyValues[phase][Math.min(bufferL[cueE], penaltyValues[phase].length - 1)];
                } else if ((actionTypes[phase] == 2 || actionTypes[phase] == 5)
                        && (playerIndex = (playerIndex = (int) (penaltyValues[phase][0] - penaltyValues[phase][0] * pauseTime / levelDurations[phase])) / 10 * 10) < 0) {
                    playerIndex = 0;
                }
                if (phase == 2 && dirty) {
                    // A placed wager replaces the normal prize.
                    playerIndex = mapLeft;
                }
                break;
            case 12:
                // State 12 holds for 1.8 seconds and state 14 for 1 second, both measured with
                // roundEnd added.
                if (System.currentTimeMillis() - roundStart + roundEnd > 1800L) {
                    GameLoop.requestScreen(13);
                }
                break;
            case 14:
                if (System.currentTimeMillis() - roundStart + roundEnd > 1000L) {
                    GameLoop.requestScreen(5);
                }
                break;
            case 17:
                if (!GameLoop.transitionOut) {
                    if (animating) {
                        // The wheel steps one segment per interval: 100 ms for type 2, 1500 ms
                        // otherwise. Used segments are skipped, so at least one segment must be
                        // unused.
                        int spinDelay = phase == 2 ? 100 : 1500;
                        if (System.currentTimeMillis() - roundStart > spinDelay) {
                            scrollOffsets[0] = (scrollOffsets[0] + 1) % animFrames.length;
                            while (animDone[scrollOffsets[0]] == 1) {
                                scrollOffsets[0] = (scrollOffsets[0] + 1) % animFrames.length;
                            }
                            roundStart = System.currentTimeMillis();
                        }
                        if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                            break;
                        }
                        roundStart = System.currentTimeMillis();
                        // The stopped segment is marked used and cannot come up again.
                        animDone[scrollOffsets[0]] = 1;
                        animating = false;
                        break;
                    }
                    // The result is applied only after 2 seconds and a full fade.
                    if (System.currentTimeMillis() - roundStart > 2000L) {
                        GameLoop.transitionIn = true;
                    }
                    if (GameLoop.transitionDone) {
                        buildSequence();
                        GameLoop.requestScreen(22);
                    }
                }
                break;
            case 18:
                if (confirmed) {
                    if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                        // The first confirm completes the message, which counts as fully shown at
                        // half its length. The next confirm moves to the following message.
                        if (swayStep < GameLoop.textsPrimary[iconIds[gridZ]].length() >> 1) {
                            swayStep = GameLoop.textsPrimary[iconIds[gridZ]].length() >> 1;
                        } else {
                            gridZ++;
                            swayStep = 0;
                            if (gridZ == iconIds.length) {
                                confirmed = false;
                                gridY = 0;
                            } else {
                                layoutWithTokens(GameLoop.textsPrimary[iconIds[gridZ]]);
                            }
                        }
                    }
                } else {
                    if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                        GameLoop.requestScreen(20);
                    }
                    int length = categorySlots[mode][historyIndex].length;
                    // Left and right wrap within the row and only act on rows with more than one
                    // entry.
                    if (categorySlots[mode][historyIndex].length > 1) {
                        if (!GameScreen.consumeKey((byte) 0, true) && !GameScreen.consumeKey((byte) 11, true)) {
                            if (GameScreen.consumeKey((byte) 1, true) || GameScreen.consumeKey((byte) 17, true)) {
                                gridY = 0;
                                selectedSlot = (selectedSlot + 1) % length;
                            }
                        } else {
                            gridY = 0;
                            selectedSlot = (selectedSlot + length - 1) % length;
                        }
                    }
                    // Up and down wrap over rows 0..slotWidth. Row 0 starts at column 1,
                    // the others at column 0.
                    if (slotWidth > 0) {
                        if (!GameScreen.consumeKey((byte) 2, true) && !GameScreen.consumeKey((byte) 13, true)) {
                            if (GameScreen.consumeKey((byte) 3, true) || GameScreen.consumeKey((byte) 15, true)) {
                                gridY = 0;
                                if (++historyIndex > slotWidth) {
                                    historyIndex = 0;
                                }
                                selectedSlot = 0;
                                if (historyIndex == 0) {
                                    selectedSlot = 1;
                                }
                            }
                        } else {
                            gridY = 0;
                            if (--historyIndex < 0) {
                                historyIndex = slotWidth;
                            }
                            selectedSlot = 0;
                            if (historyIndex == 0) {
                                selectedSlot = 1;
                            }
                        }
                    }
                }
                gridY++;
                swayStep++;
                break;
            case 20:
                // Leaves when a confirm key is pressed or once pendingDrop has passed -352.
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true) && pendingDrop >= -352) {
                    break;
                }
                GameLoop.requestScreen(21);
                break;
            case 21:
                // Confirm is ignored until the scroll has started moving.
                if (cueU == cueV) {
                    swayStep = 0;
                }
                if (cueU > cueV && (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true))) {
                    if (swayStep < cardNames[0].length()) {
                        swayStep = cardNames[0].length();
                    } else if (brightness < textIds[phase].length - 1) {
                        swayStep = 0;
                        if (++brightness == textIds[phase].length - 1) {
                            isVisible = true;
                        }
                        layoutWithTokens(GameLoop.textsPrimary[textIds[phase][brightness]]);
                    } else {
                        GameLoop.transitionIn = true;
                    }
                }
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(durationTable[phase]);
                }
                break;
            case 22:
                if (!GameLoop.transitionOut) {
                    GameLoop.requestScreen(1);
                    if (phase == 5) {
                        GameLoop.requestScreen(26);
                        break;
                    }
                    if (phase == 2) {
                        if (scores[cueE] >= 200) {
                            GameLoop.requestScreen(25);
                        }
                        break;
                    }
                    if (phase == 15) {
                        // Bonus times are shared out in proportion to each player's total.
                        colIndex = 0;
                        for (int player = 0; player < entries; player++) {
                            if (levels2[player] < 300) {
                                levels2[player] = 300;
                            }
                        }
                        for (int player = 0; player < entries; player++) {
                            startTimes[player] = 0L;
                        }
                        for (int player = 0; player < entries; player++) {
                            if (levels2[player] > colIndex) {
                                colIndex = levels2[player];
                                durationIndex = player;
                            }
                        }
                        for (int player = 0; player < entries; player++) {
                            // The leader gets 40000 ms and the rest scale down; totals of 300 and
                            // 1200 give 10000 and 40000.
                            baseTimes[player] = 40000 * levels2[player] / colIndex;
                        }
                        // Player 0 takes the first bonus here, so it is marked taken.
                        GameLoop.requestScreen(28);
                        slotLocked[0] = true;
                    }
                }
                break;
            case 23:
                // Counts the game once, when the slide-out ends. Afterwards transitionIn is set or
                // the state changes, so it is not counted twice.
                if (counters[3] <= -352 && !GameLoop.transitionIn) {
                    slotX++;
                    // Outside mode 1, reaching slotHeight opens the summary (state 30) instead of
                    // the next game.
                    if (mode != 1 && slotHeight <= slotX) {
                        GameLoop.requestScreen(30);
                    } else {
                        GameLoop.transitionIn = true;
                    }
                }
                if (GameLoop.transitionDone) {
                    if (mode == 1) {
                        // Mode 1 replays only the wheel games (types 2 and 8), up to gates: 5
                        // and 8 plays.
                        if (durationTable[phase] != 22 && slotX < gates[phase]) {
                            GameLoop.requestScreen(durationTable[phase]);
                            break;
                        }
                        GameLoop.requestScreen(65);
                        break;
                    }
                    GameLoop.requestScreen(durationTable[phase]);
                }
                break;
            case 24:
                if (hasBonus) {
                    // Vibrates once, 5 ticks into the result. The result stays for 60 ticks.
                    if (++explodeStep == 5) {
                        GameScreen.vibrateFor(120);
                    }
                    if (explodeStep > 60) {
                        if (itemBonus >= hitCounts[phase]) {
                            slotHeight = slotX;
                            GameLoop.requestScreen(23);
                        } else {
                            itemCount = -1;
                            cueF = -1;
                            cueG = 0;
                            GameLoop.requestScreen(1);
                        }
                        // In mode 2, once one player or none is alive the game ends. Every player
                        // still standing gets 2000 on both score and total.
                        if (mode == 2 && cueC <= 1) {
                            slotHeight = slotX;
                            GameLoop.requestScreen(23);
                            for (int player = 0; player < 4; player++) {
                                if (!done[player]) {
                                    scores[player] += 2000;
                                    levels2[player] += 2000;
                                }
                            }
                        }
                    }
                    break;
                }
                // Waits for a confirm key. Type 6 also continues by itself after 5 seconds.
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)
                        && (System.currentTimeMillis() - lastInputTime <= 5000L || phase != 6)) {
                    break;
                }
                if (phase == 12) {
                    // In type 12 the choice picks a player, who loses a life and is eliminated at
                    // zero.
                    hitCounts2[pendingB]--;
                    if (hitCounts2[pendingB] == 0) {
                        done[pendingB] = true;
                        cueC--;
                    }
                } else {
                    scores[cueE] += buttonDown[pendingB];
                    // Choice values can be negative. Score and total both stop at 0.
                    if (scores[cueE] < 0) {
                        scores[cueE] = 0;
                    }
                    levels2[cueE] += buttonDown[pendingB];
                    if (levels2[cueE] < 0) {
                        levels2[cueE] = 0;
                    }
                }
                hasBonus = true;
                break;
            case 25:
                if (offsetL == 0) {
                    for (int lane = 0; lane < 4; lane++) {
                        // Lanes start one after another, 4 counter ticks apart. Each offset starts
                        // at -1 and doubles every frame: -1, -2, ..., -256, -512. It passes -352
                        // on the tenth step.
                        if (GameLoop.frameCount > lane << 2) {
                            if (counters[lane] == 0) {
                                counters[lane] = -1;
                            } else if (counters[lane] > -352) {
                                for (int step = 0; step <= 0; step++) {
                                    counters[lane] <<= 1;
                                }
                            }
                        }
                    }
                    if (counters[3] <= -352) {
                        // The wager menu only opens once the last lane is out.
                        offsetL = 1;
                    }
                    break;
                }
                if (offsetL == 1) {
                    if (Carousel.swayOffset == 0) {
                        Carousel.update();
                        if (Carousel.confirmed) {
                            if (Carousel.selectedIndex == 1) {
                                offsetL = 2;
                                break;
                            }
                            GameLoop.requestScreen(1);
                        }
                    }
                    break;
                }
                // Acts on the first frame of a press, then every frame once the key has been held
                // longer than idleLimit.
                if (idleFrames == 0 || idleFrames > idleLimit) {
                    if (!GameScreen.consumeKey((byte) 3, false) && !GameScreen.consumeKey((byte) 15, false)) {
                        if (GameScreen.consumeKey((byte) 2, false) || GameScreen.consumeKey((byte) 13, false)) {
                            // Down mirrors the first step up: 200 drops straight to 0, and at 100
                            // or less the wager becomes 0.
                            if (mapLeft > 100) {
                                if (mapLeft == 200) {
                                    mapLeft -= 200;
                                } else {
                                    mapLeft -= 100;
                                }
                            } else {
                                mapLeft = 0;
                            }
                        }
                    } else {
                        // Up starts at 200 and then steps by 100. Within 100 of the score it jumps
                        // to the whole score, so the wager never exceeds it. A score of 250 gives
                        // 0, 200, 250.
                        if (scores[cueE] - mapLeft > 100) {
                            if (mapLeft == 0) {
                                mapLeft += 200;
                            } else {
                                mapLeft += 100;
                            }
                        } else {
                            mapLeft = scores[cueE];
                        }
                        if (mapLeft > 9999) {
                            mapLeft = 9999;
                        }
                    }
                }
                idleFrames++;
                if (!GameScreen.consumeKey((byte) 3, false) && !GameScreen.consumeKey((byte) 15, false) && !GameScreen.consumeKey((byte) 2, false) && !GameScreen.consumeKey((byte) 13, false)) {
                    idleFrames = 0;
                }
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                    break;
                }
                // A zero wager is not treated as placed.
                if (mapLeft > 0) {
                    dirty = true;
                }
                GameLoop.requestScreen(1);
                break;
            case 26:
                if (Carousel.swayOffset == 0) {
                    Carousel.update();
                    if (Carousel.confirmed) {
                        GameLoop.requestScreen(1);
                        // Menu entries 0..2 give target levels 2..4. The fuse lasts 8000, 10000 or
                        // 12000 ms, counted on the pauseTime clock.
                        boxX = Carousel.selectedIndex + 2;
                        deadlineB = deadlineA = 8000 + 2000 * Carousel.selectedIndex + pauseTime;
                    }
                }
                // The time bank keeps running while the level menu is open, and running out ends
                // the game.
                if ((pauseTime = System.currentTimeMillis() - roundStart - roundEnd) >= startTimes[cueE]) {
                    pauseTime = startTimes[cueE];
                    counters[3] = -352;
                    GameLoop.requestScreen(23);
                }
                break;
            case 27:
                dragIndex++;
                if (hoverIndex == 0) {
                    if (!GameScreen.consumeKey((byte) 3, true) && !GameScreen.consumeKey((byte) 15, true)) {
                        if (GameScreen.consumeKey((byte) 2, true) || GameScreen.consumeKey((byte) 13, true)) {
                            // The empty loops skip the transferring player, so entries must be
                            // at least 2 or they never end.
                            while ((lastRow = (lastRow + entries - 1) % entries) == cueF) {}
                        }
                    } else {
                        while ((lastRow = (lastRow + 1) % entries) == cueF) {}
                    }
                    if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                        break;
                    }
                    animCounter = cardNames[0].length();
                    hoverIndex = 1;
                    dragIndex = 0;
                    // Takes up to 500 from the target, never more than the target's total. A
                    // target holding 320 gives all 320.
                    if (levels2[lastRow] < 500) {
                        clickCount = levels2[lastRow];
                    } else {
                        clickCount = 500;
                    }
                    levels2[cueF] += clickCount;
                    scores[cueF] += clickCount;
                    levels2[lastRow] -= clickCount;
                    scores[lastRow] -= clickCount;
                    break;
                }
                if (hoverIndex == 1 && dragIndex > 60) {
                    if (itemBonus >= hitCounts[phase]) {
                        GameLoop.requestScreen(23);
                        break;
                    }
                    GameLoop.requestScreen(1);
                    itemCount = -1;
                    cueF = -1;
                    // Resets the turn limit to 60000 ms for the next turn.
                    lastUpdate = 60000L;
                }
                break;
            case 28:
                // Same lane slide as the wager screen: staggered by 4 ticks, doubling from -1.
                for (int lane = 0; lane < 4; lane++) {
                    if (GameLoop.frameCount > lane << 2) {
                        if (counters[lane] == 0) {
                            counters[lane] = -1;
                        } else if (counters[lane] > -352) {
                            for (int step = 0; step <= 0; step++) {
                                counters[lane] <<= 1;
                            }
                        }
                    }
                }
                if (introState == 0) {
                    if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true) && animCounter <= cardNames.length + 60) {
                        break;
                    }
                    introState = 1;
                    animCounter = 0;
                    break;
                }
                if (introState == 1) {
                    if (levels2[cueE] == 0) {
                        startTimes[cueE] = 5000L;
                        GameLoop.requestScreen(1);
                    }
                    // Each frame moves the bank a fifth of the way to the bonus time and drains a
                    // fifth of the total. 1000 becomes 800, then 640. Below 5 both snap to their
                    // final values.
                    startTimes[cueE] += (baseTimes[cueE] - startTimes[cueE]) / 5L;
                    levels2[cueE] -= levels2[cueE] / 5;
                    if (levels2[cueE] < 5) {
                        levels2[cueE] = 0;
                        startTimes[cueE] = baseTimes[cueE];
                        endTimes[cueE] = startTimes[cueE];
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
                if (animCounter << 1 < cardNames[0].length()) {
                    animCounter = cardNames[0].length();
                    break;
                }
                GameLoop.requestScreen(rowLength);
                break;
            case 30:
                if (!GameScreen.consumeKey((byte) 4, true) && !GameScreen.consumeKey((byte) 5, true) && !GameScreen.consumeKey((byte) 14, true)) {
                    break;
                }
                // A first confirm completes the page, the next one turns to the next page.
                if (GameLoop.frameCount < cardNames[0].length()) {
                    GameLoop.frameCount = cardNames[0].length();
                    break;
                }
                if (brightness < sequenceC.length - 1) {
                    GameLoop.frameCount = 0;
                    if (++brightness == sequenceC.length - 1) {
                        isVisible = true;
                    }
                    layoutWithTokens(GameLoop.textsPrimary[sequenceC[brightness]]);
                    break;
                }
                // Moves on only when no dialog is still pending.
                if (finalState == 0) {
                    GameLoop.requestScreen(31);
                }
                break;
            case 31:
                {
                    animStep++;
                    drawX = paletteLight[slotY][0];
                    drawY = paletteLight[slotY][1];
                    int highlight = 0;
                    if (mode == 2) {
                        highlight = 1;
                    } else if (mode == 0 && bonus >= 0) {
                        highlight = 1;
                    }
                    // Result phases: 0 and 2 slide the panel up, 1 and 3 wait 40 ticks, 4 shows
                    // rewards one at a time, 5 shows the pages, 6 shows the extra page.
                    if (elapsedTicks != 0 && elapsedTicks != 2) {
                        if (elapsedTicks == 1 || elapsedTicks == 3) {
                            if (animStep < 40) {
                                if (elapsedTicks == 3) {
                                    if (highlight != 0) {
                                        // Over 40 ticks, a highlighted result blends from 16777215
                                        // to the scheme colours. Any other result blends from the
                                        // scheme colours to 3355443.
                                        drawX = Renderer.blendColor(16777215, paletteLight[slotY][0], 255 * animStep / 40);
                                        drawY = Renderer.blendColor(16777215, paletteLight[slotY][1], 255 * animStep / 40);
                                    } else {
                                        drawX = Renderer.blendColor(paletteLight[slotY][0], 3355443, 255 * animStep / 40);
                                        drawY = Renderer.blendColor(paletteLight[slotY][1], 3355443, 255 * animStep / 40);
                                    }
                                }
                            } else {
                                if (elapsedTicks == 1) {
                                    // Puts the panel back at 364 so phase 2 slides it in again.
                                    baseY2 = 364;
                                    animStep = 0;
                                    elapsedTicks++;
                                }
                                if (elapsedTicks == 3 && highlight == 0) {
                                    drawX = 3355443;
                                    drawY = 3355443;
                                }
                                if (elapsedTicks == 3 && animStep > 40) {
                                    animStep = 0;
                                    if (CodeBreakGame.selectedLevel > 0) {
                                        elapsedTicks = 4;
                                        // Counts down and overwrites, so it settles on the lowest
                                        // set reward index above 0. Index 0 is never chosen.
                                        for (int slot = CodeBreakGame.unlockedFlags.length - 1; slot > 0; slot--) {
                                            if (CodeBreakGame.unlockedFlags[slot]) {
                                                CodeBreakGame.levelCount = slot;
                                            }
                                        }
                                        CodeBreakGame.unlockedFlags[CodeBreakGame.levelCount] = false;
                                        CodeBreakGame.selectedLevel--;
                                    } else {
                                        elapsedTicks = 5;
                                    }
                                }
                            }
                        }
                    } else if ((baseY2 -= 12) < 69) {
                        baseY2 = 69;
                        animStep = 0;
                        elapsedTicks++;
                    }
                    if (elapsedTicks > 3 && highlight == 0) {
                        drawX = 3355443;
                        drawY = 3355443;
                    }
                    // A confirm after 10 ticks shows the next reward, or phase 5 once none are
                    // left.
                    if (elapsedTicks == 4 && animStep > 10 && (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true))) {
                        animStep = 0;
                        if (CodeBreakGame.selectedLevel > 0) {
                            elapsedTicks = 4;
                            for (int slot = CodeBreakGame.unlockedFlags.length - 1; slot > 0; slot--) {
                                if (CodeBreakGame.unlockedFlags[slot]) {
                                    CodeBreakGame.levelCount = slot;
                                }
                            }
                            CodeBreakGame.unlockedFlags[CodeBreakGame.levelCount] = false;
                            CodeBreakGame.selectedLevel--;
                        } else {
                            elapsedTicks = 5;
                        }
                    }
                    if (!GameLoop.transitionIn && elapsedTicks == 5) {
                        if (animStep > 10) {
                            if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                                // The extra page is shown at most once, only with a rank of 0 or
                                // more.
                                if (bonus >= 0 && ready) {
                                    animStep = 0;
                                    elapsedTicks = 6;
                                    ready = false;
                                } else {
                                    GameLoop.transitionIn = true;
                                }
                            }
                            if (!GameScreen.consumeKey((byte) 2, true) && !GameScreen.consumeKey((byte) 13, true)) {
                                if (GameScreen.consumeKey((byte) 3, true) || GameScreen.consumeKey((byte) 15, true)) {
                                    hitY = (hitY + 1) % pageLayouts[mode].length;
                                }
                            } else {
                                hitY = (hitY - 1 + pageLayouts[mode].length) % pageLayouts[mode].length;
                            }
                        }
                        // The reveal grows over 6 ticks to 264 by 312. Step 3 gives 132 by 156.
                        if ((hitCount = Math.min(animStep, 6)) == 6) {
                            hitX++;
                        }
                        barWidth = 264 * hitCount / 6;
                        barHeight = 312 * hitCount / 6;
                    }
                    if (!GameLoop.transitionIn && elapsedTicks == 6 && animStep > 10
                            && (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true))) {
                        GameLoop.transitionIn = true;
                    }
                    if (GameLoop.transitionDone) {
                        if (mode == 1) {
                            GameLoop.requestScreen(65);
                            break;
                        }
                        // Only leaves if no branch above has already changed the state.
                        if (GameLoop.screenId == 31) {
                            GameLoop.requestScreen(19);
                        }
                    }
                    break;
                }
            case 33:
            case 34:
                if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
                    // Win and lose texts share one page loop. Only the list of text ids differs.
                    short[] textIds = GameLoop.screenId == 33 ? sequenceA : sequenceB;
                    if (swayStep < cardNames[0].length()) {
                        swayStep = cardNames[0].length();
                    } else if (brightness < textIds.length - 1) {
                        swayStep = 0;
                        if (++brightness == textIds.length - 1) {
                            isVisible = true;
                        }
                        layoutWithTokens(GameLoop.textsPrimary[textIds[brightness]]);
                    } else {
                        GameLoop.transitionIn = true;
                    }
                }
                if (GameLoop.transitionDone) {
                    GameLoop.requestScreen(19);
                }
                break;
            case 35:
                cardIndex = GameLoop.repaintCount;
                isDebug = true;
                GameLoop.selectedItem = 9;
                switch (phase2) {
                    case 0:
                        animCounter++;
                        if (!isActionPressed() && --offsetY > 0) {
                            break;
                        }
                        phase2 = 1;
                        break;
                    case 1:
                        moveCursor();
                        break;
                    case 2:
                        {
                            boolean wasPlayerTurn = fast;
                            // pulse only advances when cardOffset wraps, so the spin ends
                            // after 3 rounds of 8 ticks, 24 frames.
                            if ((cardOffset = (cardOffset + 1) % 8) == 0 && (pulse = (byte) ((pulse + 1) % 3)) == 0) {
                                phase2 = 4;
                                offsetY = 90;
                                cardCode = cardValues[pixelBuffer[hover]];
                                checked[pixelBuffer[hover]] = false;
                                pixelBuffer[hover] = -1;
                                hover = -1;
                                // On the player's turn a positive card is outcome 1 and anything
                                // else outcome 2. On the rival's turn this is reversed.
                                if (wasPlayerTurn) {
                                    layoutWithSlot(GameLoop.textsPrimary[144], 0);
                                    if (cardCode <= 0) {
                                        hardness = 2;
                                    } else {
                                        hardness = 1;
                                    }
                                } else {
                                    layoutWithSlot(GameLoop.textsPrimary[145], 0);
                                    if (cardCode > 0) {
                                        hardness = 2;
                                    } else {
                                        hardness = 1;
                                    }
                                }
                                animCounter = 0;
                            }
                            break;
                        }
                    case 4:
                        animCounter++;
                        if (isActionPressed()) {
                            // The result stays at least 39 ticks. Afterwards the round moves on
                            // when the animation ends or offsetY runs out.
                            if (animCounter > 38) {
                                updateRound();
                                break;
                            }
                            animCounter = 39;
                            break;
                        }
                        if (animCounter > 38 && --offsetY <= 0) {
                            updateRound();
                        }
                        break;
                    case 5:
                        isDebug = false;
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
                    if (GameLoop.frameCount < cardNames[0].length()) {
                        GameLoop.frameCount = cardNames[0].length();
                    } else if (brightness < sequenceE.length - 1) {
                        GameLoop.frameCount = 0;
                        if (++brightness == sequenceE.length - 1) {
                            isVisible = true;
                        }
                        // sequenceE sets the page count for both endings.
                        layoutWithTokens(GameLoop.textsPrimary[lockedFlags ? sequenceE[brightness] : sequenceD[brightness]]);
                    } else {
                        scrollY++;
                    }
                }
                // Below 176 the credits only move on confirm presses after the last page. Past 176
                // they accelerate by (offset - 176) / 3 + 1 per frame, so 177 becomes 179, and
                // they end past 396.
                if (scrollY > 176 && (scrollY += (scrollY - 176) / 3 + 1) > 396) {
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
                        hitY = (hitY + 1) % pageLayouts[1].length;
                        break;
                    }
                    hitY = (hitY - 1 + pageLayouts[1].length) % pageLayouts[1].length;
                    break;
                }
                GameLoop.requestScreen(65);
                break;
            default:
                break;
        }
        if (phase == 5) {
            if (bounceState == 0) {
                // The fuse height falls in proportion to the fuse time left. When it burns out the
                // player loses 200 points, the bank is emptied and the drop starts.
                if (GameLoop.screenId == 11 && (bounceScore = (int) ((barX - barY) * (deadlineA - pauseTime) / deadlineB)) <= 0) {
                    bounceFrames = 0;
                    bounceY = 29;
                    bounceVelocity = 29;
                    bounceState = 1;
                    ageValues[cueE] = -200;
                    finished[cueE] = true;
                    ageLimits[cueE] = 0;
                    GameScreen.vibrateFor(240);
                    startTimes[cueE] = 0L;
                }
            } else if (bounceState == 1) {
                // The drop speed falls by 1 every frame. Starting from 29 and 29 the offset peaks
                // at 464 after 29 frames and then falls back.
                bounceY += bounceVelocity;
                bounceVelocity--;
                bounceFrames++;
            }
        }
        if (phase == 11) {
            if (bounceState == 0) {
                // For type 11 a timed-out turn (state 14) costs 500 points and starts the same
                // drop.
                if (GameLoop.screenId == 14) {
                    bounceFrames = 0;
                    bounceY = 29;
                    bounceVelocity = 29;
                    bounceState = 1;
                    ageValues[cueE] = -500;
                    finished[cueE] = true;
                    ageLimits[cueE] = 0;
                    GameScreen.vibrateFor(240);
                }
            } else if (bounceState == 1) {
                bounceY += bounceVelocity;
                bounceVelocity--;
                bounceFrames++;
            }
        }
        // Pending points are booked on the 20th tick of a score animation.
        for (int player = 0; player < entries; player++) {
            if (finished[player]) {
                ageLimits[player]++;
                // Tick 1 clears the flash. Ticks 20 and 21 each add a quarter of barHeight3, and
                // tick 21 ends the animation.
                if (ageLimits[player] == 1) {
                    cooldowns[player] = 0;
                }
                if (ageLimits[player] == 20) {
                    scores[player] += ageValues[player];
                    levels2[player] += ageValues[player];
                    cooldowns[player] += barHeight3 >> 2;
                    ageValues[player] = 0;
                    if (scores[player] < 0) {
                        scores[player] = 0;
                    }
                    if (levels2[player] < 0) {
                        levels2[player] = 0;
                    }
                } else if (ageLimits[player] == 21) {
                    cooldowns[player] += barHeight3 >> 2;
                    finished[player] = false;
                }
            }
            if (cooldowns[player] > 0) {
                cooldowns[player]--;
            }
        }
        // Pausing is blocked during transitions and fades. The pause start is recorded only in the
        // two states whose timers subtract roundEnd.
        if (GameScreen.consumeKey((byte) 6, true) && isDebug && !GameLoop.transitionOut && !GameLoop.transitionIn && !GameLoop.transitionDone) {
            MusicPlayer.stop();
            setPendingValue(1);
            if (GameLoop.screenId == 11 || GameLoop.screenId == 26) {
                elapsedTime = System.currentTimeMillis();
            }
        }
        // In mode 2, key 7 jumps straight to state 19 when skipping is enabled.
        if (mode == 2 && CodeBreakGame.cheatActive && GameScreen.consumeKey((byte) 7, true)) {
            GameLoop.requestScreen(19);
        }
    }

    /**
 * Draws every game screen from static state. The current GameLoop.screenId and overlay mode pick the
 * screen, and drawing also advances several animation counters and sets the soft keys.
 */
    /**
     * Called once per frame. Many branches advance counters (animTicks, swayStep, finalState,
     * cueT, pendingB), so calling it twice in one frame speeds those animations up.
     */
    static void render(Graphics graphics) {
        // Any overlay mode replaces the whole screen and later forces the soft keys to (9, -1).
        if (pendingSound != 0) {
            CodeBreakGame.drawLayers(graphics, 45);
            if (pendingSound == 1) {
                Renderer.drawText(graphics, 1, GameLoop.textsPrimary[105], 176, 207, 0, 3, -1);
            } else if (pendingSound == 2) {
                Renderer.drawText(graphics, 1, GameLoop.textsSecondary[50], 176, 207, 0, 3, -1);
            }
            Carousel.render(graphics);
        } else if (GameLoop.screenId == 35) {
            renderSpecial(graphics);
        } else if (GameLoop.screenId == 18) {
            drawBackground(graphics, 0, 1);
            drawPanel(graphics, 14, 13, 323, 41);
            System.out.println("7777777777777777777777");
            Renderer.drawText(graphics, 1, GameLoop.textsPrimary[20], 28, 33, 0, 6, -1);
            int rowHeight = Renderer.layoutTable[152][4] + 2;
            int gridTop = rowHeight + 13 + 13;
            // Columns are spread evenly across the 352-pixel width. With five columns, the width
            // is 58 and gridLeft is 176 - 58 * 4 / 2 = 60, putting the columns at 60, 118, 176,
            // 234 and 292.
            int columnWidth = 352 / (categorySlots[mode].length + 1);
            int gridLeft = 176 - columnWidth * (categorySlots[mode].length - 1) / 2;
            // locked columns are drawn first and then shaded over
            for (int column = 0; column < categorySlots[mode].length; column++) {
                // Centres each column on a three-row band. A three-entry column starts one row
                // above the centre row, and a one-entry column sits on it.
                int columnTop = gridTop + (rowHeight >> 1) * 3 - (categorySlots[mode][column].length - 1) * rowHeight / 2;
                for (int row = 0; row < categorySlots[mode][column].length; row++) {
                    // Columns beyond slotWidth are drawn before the shade so they end up
                    // dimmed. Unlocked ones are drawn after it at full brightness.
                    if (column > slotWidth) {
                        Renderer.drawImage(152 + categorySlots[mode][column][row], gridLeft + column * columnWidth,
                                columnTop + row * rowHeight, 0, 0);
                    }
                }
            }
            Renderer.fillShade(graphics, 14, gridTop, 323, rowHeight * 3 + 2, 0, 120);
            for (int column = 0; column < categorySlots[mode].length; column++) {
                int columnTop = gridTop + (rowHeight >> 1) * 3 - (categorySlots[mode][column].length - 1) * rowHeight / 2;
                for (int row = 0; row < categorySlots[mode][column].length; row++) {
                    if (column <= slotWidth) {
                        Renderer.drawImage(152 + categorySlots[mode][column][row], gridLeft + column * columnWidth,
                                columnTop + row * rowHeight, 0, 0);
                        // The cursor sprite shows on 3 of every 5 frames and is hidden while a
                        // hint is open.
                        if (selectedSlot == row && historyIndex == column && GameLoop.repaintCount % 5 < 3 && !confirmed) {
                            Renderer.drawImage(162, gridLeft + column * columnWidth, columnTop + row * rowHeight, 0, 0);
                        }
                    }
                }
            }
            for (int column = 0; column < categorySlots[mode].length; column++) {
                int columnTop = gridTop + (rowHeight >> 1) * 3 - (categorySlots[mode][column].length - 1) * rowHeight / 2;
                for (int row = 0; row < categorySlots[mode][column].length; row++) {
                    if (counts[column][row] > 0) {
                        Renderer.drawImage(168 + counts[column][row], gridLeft + column * columnWidth + 11,
                                columnTop + row * rowHeight - 11, 0, 0);
                    }
                }
            }
            // Rendering writes phase from the cursor position, so the detail screens drawn later
            // (background sprite, timer, bars) show the category that was last highlighted on this
            // grid.
            phase = categorySlots[mode][historyIndex][selectedSlot];
            int infoTop = gridTop + rowHeight * 3 + 26;
            if (!confirmed) {
                drawPanel(graphics, 14, infoTop, 323, 59);
            }
            System.out.println("8888888888888888888888");
            if (!confirmed) {
                Renderer.drawText(graphics, 0,
                        new StringBuffer().append(GameLoop.textsPrimary[colorPairs[phase][0]]).append(" ")
                                .append(GameLoop.textsPrimary[colorPairs[phase][1]]).toString(),
                        28, infoTop + 14 + 1, 2, 6, gridY);
                Renderer.drawText(graphics, 0,
                        new StringBuffer().append(GameLoop.textsPrimary[58]).append(CodeBreakGame.optionCounts[phase][0]).toString(), 28,
                        infoTop + 59 - 14 - 1, 1, 6, -1);
            }
            boolean iconBlinking = false;
            // The hint text is revealed swayStep << 1 characters at a time, so comparing
            // swayStep with half the length keeps the icon blinking until the whole hint is
            // shown.
            if (confirmed && swayStep < GameLoop.textsPrimary[iconIds[gridZ]].length() >> 1) {
                iconBlinking = true;
            }
            drawStatusIcon(308, 416, 2, 256, iconBlinking);
            if (!confirmed) {
                int lineY = infoTop + 59 + Renderer.lineHeights[0];
                byte lineHeight = Renderer.lineHeights[0];
                for (int level = 0; level < scoreValues[phase].length; level++) {
                    Renderer.drawImage(level + 169, 36, lineY - 1, 0, 0);
                    Renderer.drawText(graphics, 0, String.valueOf(scoreValues[phase][level]),
                            14 + Renderer.textWidth(0, "00", 2) + 22, lineY + 1, 1, 6, -1);
                    lineY += lineHeight;
                }
                GameLoop.selectedItem = 9;
            } else {
                Renderer.drawWrappedText(graphics, cardIds, cardNames, null, 176, 52, 264, 0, 2, 16, 3,
                        swayStep << 1, true, false);
                GameLoop.selectedItem = 12;
            }
            GameLoop.hoveredItem = 13;
        } else if (GameLoop.screenId == 20) {
            drawBackdrop(graphics, cueP, cueQ, cueR, cueS, 2, paletteLight[slotY][0],
                    paletteLight[slotY][1]);
            switch (animMode) {
                case 0:
                    // Ticks 16 to 20 stretch the logo horizontally in 86-unit steps up to 430
                    // while the height stays at 82.
                    if (animTicks > 15 && animTicks <= 20) {
                        alphaA = (animTicks - 15) * 86;
                        alphaB = 82;
                        break;
                    }
                    if (animTicks > 20) {
                        int previousScaleX = alphaA;
                        int previousScaleY = alphaB;
                        // Width and height trade places each frame while closing a fifth of their
                        // gap. For example, 430/82 becomes 151/361, then 319/193. At tick 32 both
                        // are forced to 255 if they still differ.
                        if (alphaA != alphaB) {
                            int step = (alphaA - alphaB) / 5;
                            alphaA = previousScaleY + step;
                            alphaB = previousScaleX - step;
                            if (animTicks == 32) {
                                alphaB = 255;
                                alphaA = 255;
                            }
                        }
                    }
                    break;
                case 1:
                    if (animTicks > 10 && alphaA < 255) {
                        // The step (255 - x) / 4 + 1 is never larger than the remaining gap, so
                        // the scale lands exactly on 255.
                        alphaA += (255 - alphaA) / 4 + 1;
                    }
                    alphaB = alphaA;
                    break;
                case 2:
                    // pulsing scale
                    if (GameLoop.repaintCount % 40 < 20) {
                        alphaA = 215 + (GameLoop.repaintCount % 20 << 1);
                    } else {
                        alphaA = 255 - (GameLoop.repaintCount % 20 << 1);
                    }
                    alphaB = alphaA;
                    break;
                case 3:
                    ballX = shiftI;
                    break;
                default:
                    break;
            }
            // The title speed grows by 2 every frame. phaseState 0 slides the titles in until the
            // offset passes 0, 1 holds them until tick 42, and 2 restarts from speed 0 and slides
            // them out the other way.
            shiftI += 2;
            if (phaseState == 0 || phaseState == 2) {
                pendingDrop -= shiftI;
            }
            if (phaseState == 0 && pendingDrop < 0) {
                pendingDrop = 0;
                phaseState = 1;
            }
            if (phaseState == 1 && animTicks > 42) {
                phaseState = 2;
                shiftI = 0;
            }
            // Only at exactly (256, 256) is the background drawn without scaling.
            if (ballX == 256 && ballY == 256) {
                Renderer.drawImage(backgroundIds[phase], ballX, ballY, 0, 0);
            } else {
                Renderer.drawImageScaled(backgroundIds[phase], ballX, ballY, alphaA, alphaB, 255, 0);
            }
            // Title and subtitle use opposite offsets, so they move in opposite directions.
            Renderer.drawText(graphics, 3, titleText, 176 + pendingDrop, 41, 0, 3, -1);
            Renderer.drawText(graphics, 3, subtitleText, 176 - pendingDrop, 375, 0, 3, -1);
            animTicks++;
            GameLoop.selectedItem = 9;
            GameLoop.hoveredItem = 13;
        } else if (GameLoop.screenId == 21) {
            drawBackground(graphics, 0, 13);
            // The arrow gap scales with the frame height and is 22 pixels at the full 416.
            int arrowGap = cueS * 22 / 416;
            drawFramedBox(graphics, cueP, cueQ, cueR, cueS, arrowGap);
            int iconX;
            int iconY;
            int iconType;
            int iconScale;
            boolean iconBlinking;
            // cueU is incremented even when the test fails, so on the first settled frame it
            // becomes cueV + 1, which is what turns on the left soft key further down.
            if (cueU++ < cueV) {
                // fade from the backdrop colours to the dialog colour
                int topColor = Renderer.blendColor(paletteLight[slotY][0], 3355443, 255 * cueU / cueV);
                int bottomColor = Renderer.blendColor(paletteLight[slotY][1], 3355443, 255 * cueU / cueV);
                drawBackdrop(graphics, cueP, cueQ, cueR, cueS, 2, topColor, bottomColor);
                // Scales are 8.8 fixed point. The logo is at natural size (256) when the frame is
                // 416 high. The arrows use 208 as their reference, so a 208-high frame gives 256
                // and a 416-high frame gives 512.
                int logoScale = (cueS << 8) / 416;
                Renderer.drawImageScaled(backgroundIds[phase], cueP + (cueR >> 1), cueQ + (cueS >> 1),
                        logoScale, logoScale, 256 - 256 * cueU / cueV, 0);
                int arrowScaleNow = (cueS << 8) / 208;
                Renderer.drawImageScaled(44, cueP + (cueR >> 1), cueQ - arrowGap, arrowScaleNow, arrowScaleNow,
                        256, 0);
                Renderer.drawImageScaled(45, cueP + (cueR >> 1), cueQ + cueS + arrowGap, arrowScaleNow,
                        arrowScaleNow, 256, 0);
                iconX = scrollY - slotH;
                iconY = 422;
                iconType = 0;
                iconScale = arrowScaleNow;
                iconBlinking = false;
            } else {
                graphics.setColor(3355443);
                graphics.fillRect(cueP, cueQ, cueR, cueS);
                Renderer.drawWrappedText(graphics, cardIds, cardNames, null, cueP + 17, cueQ + 17, cueR - 35,
                        0, 2, 16, 20, swayStep++, false, true);
                Renderer.drawImage(44, cueP + (cueR >> 1), cueQ - arrowGap, 0, 0);
                Renderer.drawImage(45, cueP + (cueR >> 1), cueQ + cueS + arrowGap, 0, 0);
                iconX = scrollY;
                iconY = 422;
                iconType = 0;
                iconScale = 256;
                // The icon blinks while the text is still being revealed, unless fast-forward is
                // on.
                if (swayStep < cardNames[0].length() && !GameLoop.transitionIn) {
                    iconBlinking = true;
                } else {
                    iconBlinking = false;
                }
            }
            drawStatusIcon(iconX, iconY, iconType, iconScale, iconBlinking);
            if (slotH > 0) {
                // The step is slotH / 4 + 1, which is never larger than slotH, so the
                // shift settles exactly on 0.
                slotH -= slotH / 4 + 1;
            }
            // Each step insets every side by cueT / 6 + 1 and never overshoots, so the
            // frame ends inset by exactly the starting cueT. For example, 60 shrinks by 11,
            // then 9, then 7, and so on down to 0.
            if (cueT > 0) {
                int shrink = cueT / 6 + 1;
                cueP += shrink;
                cueQ += shrink;
                cueR -= shrink << 1;
                cueS -= shrink << 1;
                cueT -= shrink;
            }
            GameLoop.selectedItem = -1;
            if (cueU > cueV) {
                if (!isVisible) {
                    GameLoop.selectedItem = 12;
                } else {
                    GameLoop.selectedItem = 9;
                }
            }
            GameLoop.hoveredItem = 13;
        } else if (GameLoop.screenId != 33 && GameLoop.screenId != 34) {
            if (GameLoop.screenId == 30) {
                if (finalState > 0) {
                    if (finalState > 176) {
                        // Above half the screen the step grows as the panel leaves 352 (1 pixel at
                        // first); below half it shrinks toward 0. This gives a slide that eases in
                        // and out.
                        finalState -= (352 - finalState) / 3 + 1;
                    } else {
                        finalState -= finalState / 3 + 1;
                    }
                    // While sliding, the incoming background sits immediately to the right of the
                    // outgoing one, and the strip drawn at 352 - finalState marks their seam.
                    drawBackground(graphics, 352 - finalState, 162);
                } else {
                    finalState = 0;
                }
                drawBackground(graphics, -finalState, 16);
                graphics.setColor(0);
                graphics.fillRect(352 - finalState - 1, 0, 2, 387);
                graphics.setColor(5308431);
                graphics.fillRect(352 - finalState - 1, 387, 2, 29);
                drawStatusIcon(176 - finalState, 375, 1, 256, GameLoop.frameCount < cardNames[0].length());
                Renderer.drawWrappedText(graphics, cardIds, cardNames, null, 176, 52, 264, 0, 2, 16, 3,
                        GameLoop.frameCount, true, false);
                if (isVisible) {
                    GameLoop.selectedItem = 9;
                    GameLoop.hoveredItem = 13;
                } else {
                    GameLoop.selectedItem = 12;
                    GameLoop.hoveredItem = 13;
                }
            } else if (GameLoop.screenId == 31) {
                if (finalState > 0) {
                    if (finalState > 176) {
                        finalState -= (352 - finalState) / 3 + 1;
                    } else {
                        finalState -= finalState / 3 + 1;
                    }
                    // Mirror of state 30: the previous screen slides out to the left while the
                    // results backdrop follows at finalState.
                    drawBackground(graphics, finalState - 352, 16);
                    drawStatusIcon(finalState - 352 + 176, 375, 1, 256, false);
                } else {
                    finalState = 0;
                }
                graphics.setColor(153);
                graphics.fillRect(finalState - 4, 0, 5, 390);
                graphics.setColor(5308431);
                graphics.fillRect(finalState - 4, 390, 5, 26);
                drawBackdrop(graphics, finalState, 0, 352, 416, 2, drawX, drawY);
                if (mode == 0) {
                    if (elapsedTicks != 0 && elapsedTicks != 1) {
                        if (bonus >= 0) {
                            Renderer.drawImage(163 + bonus, finalState + 176, baseY2, 0, 0);
                        } else {
                            Renderer.drawText(graphics, 2, GameLoop.textsPrimary[5], finalState + 176, baseY2, 0, 3, -1);
                        }
                    } else {
                        Renderer.drawText(graphics, 1, GameLoop.textsPrimary[9], finalState + 176, baseY2 - 1, 0, 65, -1);
                        Renderer.drawText(graphics, 1, String.valueOf(scores[bestIndex]), finalState + 176, baseY2 + 1,
                                0, 17, -1);
                    }
                } else if (elapsedTicks > 1) {
                    for (int player = 0; player < entries; player++) {
                        // Per-player items are spread at 352 / (entries + 1) steps. Three
                        // players land at x 88, 176 and 264. The same spacing is used for units,
                        // cursors and transfer numbers.
                        Renderer.drawImage(166 + digitIcons[player], finalState + 352 / (entries + 1) * (player + 1),
                                baseY2, 0, 0);
                    }
                }
                drawBackground(graphics, finalState, 96);
                if (GameLoop.screenId == 31 && hitCount > 0) {
                    drawPanel(graphics, 44, 52, barWidth, barHeight);
                    System.out.println("1999999999999999999999999999");
                    if (hitCount == 6) {
                        drawRecordRow(graphics, 66, 52 + (Renderer.fontHeights[0] << 1), 286,
                                364 - (Renderer.fontHeights[0] << 1), mode, hitY, hitX);
                    }
                }
                if (elapsedTicks == 4) {
                    int popupHeight = 138 + (Renderer.fontHeights[1] << 1);
                    // Centres the popup vertically on the 416-high screen.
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
                        // Levels below 8 have their own sprites, 8 and 9 reuse sprites 163 and
                        // 165, and higher levels show only the texts.
                        if (CodeBreakGame.levelCount < 8) {
                            Renderer.drawImage(186 + CodeBreakGame.levelCount, 176, 208 + Renderer.lineHeights[0], 0, 0);
                        } else if (CodeBreakGame.levelCount == 8) {
                            Renderer.drawImage(163, 176,
                                    208 + Renderer.lineHeights[0] - (Renderer.layoutTable[163][4] >> 1), 0, 0);
                        } else if (CodeBreakGame.levelCount == 9) {
                            Renderer.drawImage(165, 176,
                                    208 + Renderer.lineHeights[0] - (Renderer.layoutTable[163][4] >> 1), 0, 0);
                        }
                        Renderer.drawText(graphics, 1, GameLoop.textsPrimary[122], 176, 138 + Renderer.lineHeights[0] / 2, 0, 3, -1);
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[123], 176, 208 + Renderer.lineHeights[0] / 2 * 3, 2, 3,
                                -1);
                        Renderer.drawText(graphics, 0, GameLoop.textsSecondary[51 + CodeBreakGame.levelCount], 176,
                                208 + Renderer.lineHeights[0] / 2 * 5, 2, 3, -1);
                    }
                }
                if (elapsedTicks == 6) {
                    if (animStep < 6) {
                        drawPanel(graphics, 3, 104, 346 * animStep / 6, 208 * animStep / 6);
                        System.out.println("12 12 12 12 12 12 12 12 ");
                    } else {
                        drawPanel(graphics, 3, 104, 346, 208);
                        System.out.println("13 13 13 13 13 ");
                        Renderer.drawText(graphics, 1, GameLoop.textsPrimary[122], 176, 138 + Renderer.lineHeights[0] / 2, 0, 3, -1);
                        Renderer.drawWrappedText(graphics, chipIds, GameLoop.textsPrimary, null, 176, 208, 264, 0, 2, 16, 3,
                                -1, false, true);
                    }
                }
                // The OK key appears only once the popup has finished growing.
                if ((elapsedTicks == 5 || elapsedTicks == 4 || elapsedTicks == 6) && animStep >= 6) {
                    GameLoop.selectedItem = 9;
                }
                GameLoop.hoveredItem = 13;
            } else if (GameLoop.screenId != 50 && GameLoop.screenId != 51) {
                if (GameLoop.screenId == 17) {
                    CodeBreakGame.drawLayers(graphics, 17);
                    // Rim coordinates are relative to the wheel sprite's origin, taken from its
                    // frame data, so they line up with sprite 55 drawn at (176, 195).
                    int wheelX = 176 - Renderer.layoutTable[55][5];
                    int wheelY = 195 - Renderer.layoutTable[55][6];
                    // The wheel is a fan of triangles from anchor to consecutive rim points.
                    // The last segment wraps to point 0 through the modulo.
                    for (int segment = 0; segment < animFrames.length; segment++) {
                        graphics.setColor(arrowColors[segment][animDone[segment]]);
                        // Until the wheel settles, the chosen segment flashes on even frames. Once
                        // settled it stays lit.
                        if (segment == scrollOffsets[0] && (animating || !animating && GameLoop.repaintCount % 2 == 0)) {
                            graphics.setColor(15396420);
                        }
                        graphics.fillTriangle(wheelX + anchor[0], wheelY + anchor[1],
                                wheelX + animFrames[segment][0], wheelY + animFrames[segment][1],
                                wheelX + animFrames[(segment + 1) % animFrames.length][0],
                                wheelY + animFrames[(segment + 1) % animFrames.length][1]);
                    }
                    Renderer.drawImage(55, 176, 195, 0, 0);
                    drawPanel(graphics, 14, 13, 323, 41);
                    System.out.println("14 14 14 14 14 14 14 14 14 ");
                    Renderer.drawText(graphics, 0, GameLoop.textsPrimary[16], 28, 33, 2, 6, -1);
                    drawPanel(graphics, 14, 338, 323, 41);
                    System.out.println("15 15 15 15 15 15 15 15");
                    Renderer.drawText(graphics, 1, GameLoop.textsPrimary[94 + scrollOffsets[0]], 28, 359, 0, 6, -1);
                    drawStatusIcon(352 - Renderer.layoutTable[172][3], 416, 0, 256, false);
                    GameLoop.selectedItem = 9;
                    GameLoop.hoveredItem = 13;
                } else if (GameLoop.screenId == 24) {
                    drawBackdrop(graphics, 0, 0, 352, 416, 2, paletteLight[slotY][0],
                            paletteLight[slotY][1]);
                    if (phase == 6) {
                        for (int hex = 0; hex < hexCenters.length; hex++) {
                            levels[1] = buttonHot[hex];
                            drawUnit(graphics, 1, 1, hexCenters[hex][0], hexCenters[hex][1], false);
                            if (!hasBonus) {
                                drawPanel(graphics, hexCenters[hex][0] - (CodeBreakGame.cellSize >> 1),
                                        hexCenters[hex][1] + 34 - (Renderer.fontHeights[1] >> 1), CodeBreakGame.cellSize,
                                        Renderer.fontHeights[1]);
                                System.out.println("16 16 16 16 16 16 16 ");
                                Renderer.drawText(graphics, 1, String.valueOf(buttonDown[hex]), hexCenters[hex][0],
                                        hexCenters[hex][1] + 34, 0, 3, -1);
                            }
                        }
                        if (!hasBonus) {
                            // five second countdown shown as "ss:hh"
                            long remaining;
                            // Five-second countdown shown as seconds and hundredths. For example,
                            // 3456 ms left gives "03:45". When time is up both parts read "00".
                            String seconds = (remaining = 5000L - (System.currentTimeMillis() - lastInputTime)) > 0L
                                    ? new StringBuffer().append("0").append(remaining / 1000L).toString() : "00";
                            int hundredths;
                            String fraction = (hundredths = (int) (remaining > 0L ? remaining % 1000L / 10L : 0L)) < 10
                                    ? new StringBuffer().append("0").append(hundredths).toString()
                                    : String.valueOf(hundredths);
                            String clock = new StringBuffer().append(seconds).append(":").append(fraction).toString();
                            int digitWidth = Renderer.textWidth(1, "0", 0);
                            drawPanel(graphics, 88, 382, 176, Renderer.lineHeights[1]);
                            System.out.println("17 17 17 17 17 17 17 17");
                            // Characters are placed one digit width apart from two widths left of
                            // centre, so the clock stays still as the digits change.
                            for (int position = 0; position < clock.length(); position++) {
                                Renderer.drawText(graphics, 1, clock.substring(position, position + 1),
                                        176 - (digitWidth << 1) + digitWidth * position,
                                        382 + (Renderer.lineHeights[1] >> 1), 0, 3, -1);
                            }
                        }
                    } else {
                        for (int player = 0; player < entries; player++) {
                            drawUnit(graphics, 0, player, 352 / (entries + 1) * (player + 1), 208, false);
                            graphics.setColor(16711680);
                            for (int mark = 0; mark < hitCounts2[player]; mark++) {
                                // Hit marks run 22 pixels apart, starting 22 pixels left of the
                                // player's column.
                                graphics.fillRoundRect(352 / (entries + 1) * (player + 1) + mark * 22 - 22,
                                        208 + cueX, 14, 14, 14, 14);
                            }
                        }
                        if (!hasBonus) {
                            drawPanel(graphics, 14, 17, 323, Renderer.lineHeights[0]);
                            System.out.println("18 18 18 18 18 18 18 18 ");
                            Renderer.drawText(graphics, 0,
                                    new StringBuffer().append(names[cueF]).append(" ").append(GameLoop.textsPrimary[106])
                                            .toString(),
                                    176, 17 + (Renderer.lineHeights[0] >> 1), 2, 3, -1);
                        }
                        if (cueC <= 1) {
                            drawPanel(graphics, 14, 17, 323, Renderer.lineHeights[0]);
                            System.out.println("19 19 19 19 19 19 19");
                            // When no player is left, the name shown falls back to player 0.
                            int winner = 0;
                            for (int player = 0; player < entries; player++) {
                                if (!done[player]) {
                                    winner = player;
                                    break;
                                }
                            }
                            Renderer.drawText(graphics, 0,
                                    new StringBuffer().append(names[winner]).append(GameLoop.textsPrimary[91]).toString(), 176,
                                    17 + (Renderer.lineHeights[0] >> 1), 2, 3, -1);
                        }
                    }
                    if (!hasBonus) {
                        if (phase == 6) {
                            if (GameLoop.repaintCount % 3 == 0) {
                                // The selection cursor roams on its own: every 3 frames over hexes
                                // in phase 6, otherwise every 4 frames over players.
                                pendingB = (pendingB + 1) % hexCenters.length;
                            }
                            Renderer.drawImage(61, hexCenters[pendingB][0], hexCenters[pendingB][1], 0, 0);
                        } else {
                            if (GameLoop.repaintCount % 4 == 0) {
                                pendingB = (pendingB + 1) % entries;
                                // Eliminated players are skipped. At least one player must remain
                                // or this loop never ends.
                                while (done[pendingB]) {
                                    pendingB = (pendingB + 1) % entries;
                                }
                            }
                            Renderer.drawImage(61, 352 / (entries + 1) * (pendingB + 1), 208, 0, 0);
                        }
                        GameLoop.selectedItem = 9;
                        GameLoop.hoveredItem = 13;
                    } else {
                        int targetX;
                        int targetY;
                        if (phase == 6) {
                            targetX = hexCenters[pendingB][0];
                            targetY = hexCenters[pendingB][1];
                        } else {
                            targetX = 352 / (entries + 1) * (pendingB + 1);
                            targetY = 208;
                        }
                        // explodeStep must be at least 1 here. The sprite shrinks from scale 1256
                        // at step 1 to 506 at step 4, step 5 flashes the whole screen white, and
                        // later steps show the result.
                        if (explodeStep < 5) {
                            Renderer.drawImageScaled(59, targetX, targetY, 256 + 1000 / explodeStep,
                                    256 + 1000 / explodeStep, 255, 0);
                        } else if (explodeStep == 5) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, 352, 416);
                        } else {
                            Renderer.drawImage(57, targetX, targetY, 0, 0);
                            if (GameLoop.repaintCount % 30 < 20) {
                                Renderer.drawImage(60, targetX, targetY, 0, 0);
                            }
                            int drop = 0;
                            if (explodeStep > 2) {
                                drop = explodeStep - 2 >> 1;
                            }
                            Renderer.drawImage(58, targetX, targetY + drop, 0, 0);
                            if (phase == 6) {
                                Renderer.drawText(graphics, 2, String.valueOf(buttonDown[pendingB]), targetX,
                                        targetY - 26 - (explodeStep >> 1), 0, 3, -1);
                            }
                        }
                        GameLoop.selectedItem = -1;
                        GameLoop.hoveredItem = 13;
                    }
                } else if (GameLoop.screenId == 27) {
                    drawBackdrop(graphics, 0, 0, 352, 416, 2, paletteLight[slotY][0],
                            paletteLight[slotY][1]);
                    drawPanel(graphics, 11, panelY, 330, areaWidth);
                    System.out.println("20 20 20 20 20 20 20 ");
                    Renderer.drawImage(184, 297, 69, 0, 0);
                    animCounter++;
                    Renderer.drawWrappedText(graphics, cardIds, cardNames, null, baseY, cardY, cardW, 0,
                            cardH, iconSize, 3, animCounter << 1, false, false);
                    for (int player = 0; player < entries; player++) {
                        drawUnit(graphics, 0, player, 352 / (entries + 1) * (player + 1), cueY, true);
                    }
                    if (hoverIndex == 0) {
                        Renderer.drawImage(61, 352 / (entries + 1) * (lastRow + 1), 174, 0, 0);
                    } else {
                        // The paid amount floats up above the giving player while the same amount
                        // floats up over the turn player.
                        Renderer.drawText(graphics, 1, new StringBuffer().append("-").append(clickCount).toString(),
                                352 / (entries + 1) * (lastRow + 1), 182 - (dragIndex >> 1), 0, 3, -1);
                        Renderer.drawText(graphics, 1, new StringBuffer().append("+").append(clickCount).toString(),
                                352 / (entries + 1) * (cueF + 1), 182 - (dragIndex >> 1), 0, 3, -1);
                    }
                    // OK is offered only before the transfer animation starts.
                    GameLoop.selectedItem = hoverIndex == 0 ? 9 : -1;
                    GameLoop.hoveredItem = 13;
                } else if (GameLoop.screenId != 19) {
                    int sliding = 0;
                    // Once the phase's question count is reached, the panel, timers and bar follow
                    // counters[0] as the slots slide out.
                    if (itemBonus >= hitCounts[phase]) {
                        sliding = 1;
                    }
                    System.currentTimeMillis();
                    drawBackground(graphics, 0, 162);
                    if (GameLoop.screenId != 25) {
                        drawPanel(graphics, 11, panelY + (sliding != 0 ? counters[0] : 0), 330, areaWidth);
                    }
                    if (Renderer.textImages[0] != null) {
                        short textStyle;
                        if (GameLoop.screenId == 1) {
                            // A negative style hides the text. Style 256 is used on tick 2 or on
                            // the first frame after a state change, 512 in state 3 once settled,
                            // and 0 otherwise.
                            textStyle = deltaX[GameLoop.repaintCount % deltaX.length];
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
                            Renderer.drawWrappedText(graphics, cardIds, cardNames, null, baseY, cardY,
                                    cardW, 0, cardH, iconSize, 3 | textStyle, -1, false, false);
                        }
                    }
                    if (activeMask[phase][0] == 1) {
                        String timeText = "";
                        // Phases 4 and 10 print the seconds left before the current player's
                        // deadline inside the timer circle. Other phases pass an empty string.
                        if (phase == 4 || phase == 10) {
                            timeText = new StringBuffer().append("")
                                    .append((startTimes[cueE] - pauseTime) / 1000L).toString();
                        }
                        if (isRepeat[phase] == 1) {
                            drawTimerCircle(graphics, timeText, 297, 69 + (sliding != 0 ? counters[0] : 0), 1120031,
                                    6902784, (int) (startTimes[cueE] - pauseTime),
                                    (int) endTimes[cueE]);
                        } else if (GameLoop.screenId == 2 || GameLoop.screenId == 11) {
                            // For example, a 36000 ms phase with 12500 ms elapsed shows "23".
                            drawTimerCircle(graphics, String.valueOf((levelDurations[phase] - pauseTime) / 1000L), 297, 69,
                                    1120031, 6902784, (int) (levelDurations[phase] - pauseTime), levelDurations[phase]);
                        }
                    }
                    if (GameLoop.screenId == 13) {
                        if (GameLoop.repaintCount > 4 && GameLoop.repaintCount % 6 > 1) {
                            if (activeMask[phase][0] == 1 && isRepeat[phase] == 1) {
                                Renderer.drawText(graphics, 1, GameLoop.textsPrimary[fast ? 2 : 3],
                                        176 - (circleInset * 3 >> 1), panelY + (areaWidth >> 1), 4, 3, -1);
                            } else {
                                Renderer.drawText(graphics, 2, GameLoop.textsPrimary[fast ? 2 : 3], 176,
                                        panelY + (areaWidth >> 1), 4, 3, -1);
                            }
                        }
                    } else if (GameLoop.screenId == 28 || GameLoop.screenId == 29) {
                        animCounter++;
                        if (introState == 0) {
                            Renderer.drawImage(184, 297, 69, 0, 0);
                            Renderer.drawWrappedText(graphics, cardIds, cardNames, null, baseY, cardY,
                                    cardW, 0, cardH, iconSize, 3, animCounter << 1, false, false);
                        } else {
                            Renderer.drawImageScaled(184, 297, 69, 256, 256 - animCounter * 26, 255, 0);
                        }
                    }
                    if (GameLoop.screenId != 22) {
                        int itemY = itemTop;
                        for (int slot = 0; slot < 4; slot++) {
                            // answer slots slide in and out one after another
                            if ((GameLoop.screenId == 2 || GameLoop.screenId == 1 || GameLoop.screenId == 23)
                                    && GameLoop.frameCount > slot << 2) {
                                if (GameLoop.screenId == 2) {
                                    for (int pass = 0; pass <= 0; pass++) {
                                        // Halving with truncation reaches 0 exactly. From -352 it
                                        // goes -176, -88, -44, -22, -11, -5, -2, -1, 0.
                                        counters[slot] /= 2;
                                    }
                                } else if (itemBonus > 0 || cueE > 0) {
                                    if (counters[slot] == 0) {
                                        // A slot at 0 is nudged to -1 so that doubling can move
                                        // it. It then goes -2, -4 and so on to -512, stopping once
                                        // past -352.
                                        counters[slot] = -1;
                                    } else if (counters[slot] > -352) {
                                        for (int pass = 0; pass <= 0; pass++) {
                                            counters[slot] <<= 1;
                                        }
                                    }
                                }
                            }
                            short answerStyle = 256;
                            boolean highlighted = false;
                            if (phase != 7 && phase != 13) {
                                if (GameLoop.screenId == 12) {
                                    if (itemCount == slot) {
                                        answerStyle = deltaY[GameLoop.repaintCount % deltaY.length];
                                    }
                                    highlighted = true;
                                } else if (GameLoop.screenId == 13) {
                                    // A slot whose itemIcons is 0 shows the question's first
                                    // answer text. It is marked during the reveal, and if it is
                                    // also the selected slot it alternates styles every frame.
                                    if (itemIcons[slot] == 0) {
                                        answerStyle = 0;
                                        highlighted = true;
                                    }
                                    if (itemCount == slot && (!highlighted || GameLoop.repaintCount % 2 == 0)) {
                                        answerStyle = 512;
                                    }
                                } else {
                                    answerStyle = itemCount == slot ? (short) 512 : (short) 0;
                                    highlighted = itemCount == slot;
                                }
                            } else {
                                answerStyle = itemCount == slot ? (short) 512 : (short) 0;
                                highlighted = itemCount == slot;
                            }
                            int slotY = itemY;
                            // In phases 7 and 13, slots are placed by their itemIcons position
                            // instead of in sequence, and drawn unstyled.
                            if ((phase == 7 || phase == 13) && (GameLoop.screenId == 13 || GameLoop.screenId == 5
                                    || GameLoop.screenId == 1 || GameLoop.screenId == 29)) {
                                slotY = itemTop + itemIcons[slot] * (cellSize + itemGap);
                                answerStyle = 0;
                            }
                            // Slot bounds are stored every frame, including in states 25 and 26
                            // where the slots are not drawn. Each slot is 218 pixels wide from its
                            // slide offset.
                            slotLeft[slot] = counters[slot];
                            slotTop[slot] = slotY;
                            slotRight[slot] = counters[slot] + 218;
                            slotBottom[slot] = slotY + cellSize;
                            if (GameLoop.screenId != 26 && GameLoop.screenId != 25) {
                                drawSlot(graphics, counters[slot], slotY, slot, highlighted);
                                if (answerStyle >= 0) {
                                    Renderer.drawText(graphics, 0,
                                            GameLoop.stringGroups[scrollOffsets[cueJ]][itemValue + itemIcons[slot] + 1],
                                            cellSize + counters[slot] + 2, slotY + (cellSize + itemGap >> 1), 1,
                                            6 | answerStyle, -1);
                                }
                                // The next y only advances for drawn slots.
                                itemY += cellSize + itemGap;
                            }
                        }
                    }
                    int barTop = 364 - (sliding != 0 ? counters[0] : 0);
                    if (phase == 0) {
                        barTop -= 26;
                        graphics.setColor(16704860);
                        graphics.fillRect(10, barTop, 192, 26);
                        // Ten 19-pixel cells starting at x 11. The first
                        // bufferJ[cueE] cells are filled.
                        for (int cell = 0; cell < 10; cell++) {
                            graphics.setColor(16704860);
                            graphics.fillRect(11 + cell * 19, barTop, 19, 26);
                            graphics.setColor(cell < bufferJ[cueE] ? 6724095 : 3492188);
                            graphics.fillRect(12 + cell * 19, barTop + 2, 17, 22);
                        }
                        drawShadedBar(graphics, 10, barTop - 2, 192, 2, 16704860, 3492188, 0);
                        drawShadedBar(graphics, 10, barTop + 26, 192, 2, 3492188, 16704860, 1);
                        Renderer.drawImage(169, scoreValues[phase][0] * 19 + 1, barTop - 3, 0, 0);
                        Renderer.drawImage(170, scoreValues[phase][1] * 19 + 1, barTop - 3, 0, 0);
                        Renderer.drawImage(171, scoreValues[phase][2] * 19 + 1, barTop - 3, 0, 0);
                    } else if (phase != 3 && phase != 9) {
                        if (phase == 8) {
                            drawPanel(graphics, 14, 338, 205, 41);
                            Renderer.drawText(graphics, 0, GameLoop.textsPrimary[94 + scrollOffsets[0]], 28, 359, 2, 6, -1);
                        } else if (phase == 1) {
                            // The shift applies after the subtraction, so this is (352 - width) /
                            // 2, centring the ladder sprite.
                            int ladderX = 352 - Renderer.layoutTable[51][3] >> 1;
                            Renderer.drawImage(51, ladderX, barTop, 0, 0);
                            int style = 0;
                            for (int step = 0; step < penaltyValues[phase].length; step++) {
                                // Step 0 is always plain. Later steps are plain only up to the
                                // player's penalty level and dimmed beyond it, because style is
                                // reset to 256 after each step.
                                if (cueE >= 0 && step <= bufferL[cueE]) {
                                    style = 0;
                                }
                                Renderer.drawText(graphics, 0, String.valueOf(penaltyValues[phase][step]),
                                        ladderX + barOffsets[step], barTop, 1, 3 | style, -1);
                                style = 256;
                            }
                            if (GameLoop.screenId == 11 && bufferL[cueE] > 0) {
                                Renderer.drawText(graphics, 1,
                                        new StringBuffer().append("0 - ").append(GameLoop.textsPrimary[107]).toString(), 176, 415, 0,
                                        65, -1);
                            }
                        } else if (phase == 2) {
                            drawPanel(graphics, 14, 338, 205, 41);
                            Renderer.drawText(graphics, 0, GameLoop.textsPrimary[94 + scrollOffsets[0]], 28, 359, 2, 6, -1);
                            if (dirty) {
                                Renderer.drawText(graphics, 1,
                                        new StringBuffer().append(GameLoop.textsPrimary[108]).append(" - ").append(mapLeft).toString(),
                                        176, 415, 0, 65, -1);
                            }
                            if (GameLoop.screenId == 25) {
                                if (offsetL == 1) {
                                    Carousel.render(graphics);
                                    Renderer.drawText(graphics, 1, GameLoop.textsPrimary[109], 176, panelY + (areaWidth >> 1), 0,
                                            3, -1);
                                } else if (offsetL == 2) {
                                    drawPanel(graphics, -17, 156, 381, 104);
                                    Renderer.drawText(graphics, 0,
                                            new StringBuffer().append(GameLoop.textsPrimary[110]).append(" ").toString(), 17, 190, 2,
                                            6, -1);
                                    Renderer.drawText(graphics, 0,
                                            new StringBuffer().append(GameLoop.textsPrimary[111]).append(" ").toString(), 17, 224, 2,
                                            6, -1);
                                    Renderer.drawText(graphics, 1, String.valueOf(scores[cueE]), 335, 190, 2, 10,
                                            -1);
                                    Renderer.drawText(graphics, 1, String.valueOf(mapLeft), 335, 224, 2, 10, -1);
                                    // blinking arrows beside the wager
                                    if ((GameLoop.repaintCount & 3) > 0) {
                                        arrowLeftX = 330 - Renderer.textWidth(1, String.valueOf(mapLeft), 2);
                                        arrowY = 224;
                                        arrowRightX = 340;
                                        arrowRightY = 224;
                                        // The left arrow only appears when the wager can be
                                        // lowered. The right arrow only appears while the wager is
                                        // below both the player's score and 9999.
                                        if (mapLeft > 0) {
                                            Renderer.drawImage(16, arrowLeftX, arrowY, 0, 0);
                                        }
                                        if (scores[cueE] > mapLeft && mapLeft < 9999) {
                                            Renderer.drawImage(17, arrowRightX, arrowRightY, 0, 0);
                                        }
                                    }
                                }
                            }
                        } else if (phase != 5 && phase != 11) {
                            if (phase != 7 && phase != 13) {
                                if (phase == 15) {
                                    int player = cueE;
                                    // After the turn has passed, the bar still shows the player
                                    // who just answered. With cueE 0 that is the last
                                    // player.
                                    if (isStarted) {
                                        player = (cueE - 1 + entries) % entries;
                                    }
                                    Renderer.drawImage(62, 29, 364, 0, 0);
                                    Renderer.drawImage(63, 323, 364, 0, 0);
                                    if (baseTimes[player] > 0L) {
                                        short maxHeight = Renderer.layoutTable[62][4];
                                        int minHeight = Renderer.layoutTable[62][4] >> 2;
                                        int barStart = 29 + Renderer.layoutTable[62][3];
                                        int barEnd = 352 - (29 + Renderer.layoutTable[63][3]);
                                        // The bar is full when the time left equals twice
                                        // baseTimes[durationIndex], and it is cut short
                                        // proportionally below that.
                                        int fillEnd = (int) (barStart + (barEnd - barStart)
                                                * (startTimes[player] - pauseTime) / (baseTimes[durationIndex] << 1));
                                        for (int x = barStart; x < fillEnd; x += 9) {
                                            // Segments step 9 pixels. Their height grows linearly
                                            // from a quarter of the end sprite's height to its
                                            // full height, and their colour blends along the bar.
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
                                drawPanel(graphics, 58, 312, 117, (Renderer.fontHeights[0] + 1 << 2) + 13);
                                int rowY = 318;
                                byte boxHeight = Renderer.fontHeights[0];
                                for (int entry = 0; entry < healthValues.length; entry++) {
                                    String label;
                                    int color;
                                    int style;
                                    // Entered colours show their 1-based number in that colour.
                                    // The rest show "?", and the next one to enter brightens for 5
                                    // of every 10 frames.
                                    if (entry < keysFilled) {
                                        label = String.valueOf(ammo[entry] + 1);
                                        color = Carousel.colorPairs[ammo[entry]][0];
                                        style = 0;
                                    } else {
                                        label = "?";
                                        color = 4473924;
                                        style = 512;
                                        if (entry == keysFilled && GameLoop.repaintCount % 10 < 5) {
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
                                // The prompt appears only part way through entering a sequence.
                                if (keysFilled > 0 && keysFilled < healthValues.length) {
                                    Renderer.drawText(graphics, 1,
                                            new StringBuffer().append("0 - ").append(GameLoop.textsPrimary[104]).toString(), 176,
                                            415, 0, 65, -1);
                                }
                            }
                        } else if (GameLoop.screenId == 26) {
                            Carousel.render(graphics);
                            Renderer.drawText(graphics, 1, GameLoop.textsPrimary[112], 176 - (circleInset * 3 >> 1),
                                    panelY + (areaWidth >> 1), 0, 3, -1);
                        } else {
                            int fuseLeft = 22 + barY;
                            if (bounceState == 0) {
                                int sparkX;
                                int sparkY;
                                if (phase == 11) {
                                    int bombSprite = 195;
                                    // The flicker period follows the seconds left. With 9.5 s left
                                    // the delay is 10, so sprite 196 shows for one frame in every
                                    // 11, and the flicker gets faster as time runs out.
                                    cursorY = (int) (1L + (levelDurations[phase] - pauseTime) / 1000L);
                                    if (bounceFrames++ >= cursorY) {
                                        bounceFrames = 0;
                                        bombSprite++;
                                    }
                                    if (GameLoop.screenId != 22) {
                                        Renderer.drawImage(bombSprite, 22, 347, 0, 0);
                                    }
                                    sparkX = fuseLeft + (bounceScore + 20);
                                    int point;
                                    // Walks to the first path point whose x is past bounceScore (at
                                    // most the last), so buttonRects must be ordered by x; the spark
                                    // lies on the line from the point before it.
                                    for (point = 1; point < buttonRects.length - 1 && buttonRects[point][0] <= bounceScore; point++) {}
                                    sparkY = 347 + buttonRects[point - 1][1] + (buttonRects[point][1] - buttonRects[point - 1][1])
                                            * (bounceScore - buttonRects[point - 1][0]) / (buttonRects[point][0] - buttonRects[point - 1][0]);
                                } else {
                                    if (GameLoop.screenId == 22 || GameLoop.screenId != 11) {
                                        Renderer.drawImage(194, 22, 347, 0, 0);
                                    }
                                    if (GameLoop.screenId != 22) {
                                        // The clip width grows with bounceScore, revealing more
                                        // of the sprite. It is reset to the full 352x416 screen
                                        // afterwards so later drawing is not cut.
                                        graphics.setClip(22, 347, bounceScore + barY, barY);
                                        Renderer.drawImage(194, 22, 347, 0, 0);
                                        graphics.setClip(0, 0, 352, 416);
                                    }
                                    sparkX = fuseLeft + bounceScore;
                                    int point;
                                    for (point = 1; point < buttonRects.length - 1 && buttonRects[point][0] <= bounceScore; point++) {}
                                    sparkY = 347 + buttonRects[point - 1][1] + (buttonRects[point][1] - buttonRects[point - 1][1])
                                            * (bounceScore - buttonRects[point - 1][0]) / (buttonRects[point][0] - buttonRects[point - 1][0]);
                                }
                                if (GameLoop.screenId == 11) {
                                    bounceY = 29 + GameLoop.repaintCount % 10;
                                    Renderer.drawRing(graphics, sparkX, sparkY, bounceY >> 1, bounceY >> 2, 5,
                                            GameLoop.repaintCount * 10, GameLoop.repaintCount % 6 < 3 ? 16776960 : 16711680);
                                    Renderer.drawRing(graphics, sparkX, sparkY, bounceY >> 2, bounceY >> 3, 5,
                                            GameLoop.repaintCount * 10, GameLoop.repaintCount % 6 < 3 ? 16711680 : 16776960);
                                }
                            } else if (bounceState == 1 && bounceY > 0) {
                                Renderer.drawRing(graphics, 22 + barY / 2, 347 + barY / 2, bounceY >> 1,
                                        bounceY >> 2, 5, GameLoop.repaintCount << 4, GameLoop.repaintCount % 6 < 3 ? 16776960 : 16711680);
                                Renderer.drawRing(graphics, 22 + barY / 2, 347 + barY / 2, bounceY >> 2,
                                        bounceY >> 3, 5, GameLoop.repaintCount << 4, GameLoop.repaintCount % 6 < 3 ? 16711680 : 16776960);
                                graphics.setColor(16777215);
                                // bounceFrames 1 draws a white disc twice the fuse size, and ticks 2
                                // and 4 flash the whole screen white.
                                if (bounceFrames == 1) {
                                    graphics.fillRoundRect(22 - (barY >> 1), 347 - (barY >> 1), barY << 1,
                                            barY << 1, barY << 1, barY << 1);
                                }
                                if (bounceFrames == 2 || bounceFrames == 4) {
                                    graphics.fillRect(0, 0, 352, 416);
                                }
                            }
                            if (phase == 5) {
                                drawPanel(graphics, 141, 413 - Renderer.lineHeights[0], 70, Renderer.lineHeights[0]);
                                Renderer.drawText(graphics, 0,
                                        new StringBuffer().append(bufferJ[cueE]).append("/")
                                                .append(boxX).toString(),
                                        176, 416 - (Renderer.lineHeights[0] >> 1) - 3, 2, 3, -1);
                            }
                        }
                    } else {
                        int barLeft = 44 + (Renderer.lineHeights[0] >> 2);
                        short barHeight = Renderer.layoutTable[52][4];
                        // The marker travels 104 pixels leftward as time elapses: from barLeft +
                        // 106 at the start to barLeft + 2 at the full duration. Halfway it sits at
                        // barLeft + 54.
                        int markerX = (int) (barLeft + 104 - 104L * pauseTime / levelDurations[phase] + 2L);
                        Renderer.drawImage(52, barLeft, barTop, 0, 0);
                        if (GameLoop.screenId == 13 && fast) {
                            // On a correct answer, the highlighted width is the share of the
                            // marker's distance given by lastFrameA / lastFrameB.
                            int bonusWidth = (int) ((markerX - barLeft) * lastFrameA / lastFrameB);
                            Renderer.directGraphics.setARGBColor(-1431655681);
                            graphics.fillRect(barLeft, barTop - (barHeight >> 1), bonusWidth, barHeight);
                        }
                        drawTimerCircle(graphics, String.valueOf(playerIndex), 44, barTop, 1120031, 6902784,
                                (int) (levelDurations[phase] - pauseTime), levelDurations[phase]);
                        Renderer.drawImage(50, 44, barTop, 0, 0);
                        if ((GameLoop.screenId == 11 || GameLoop.screenId == 12 || GameLoop.screenId == 13) && pauseTime != 0L) {
                            // marker triangle above the time bar
                            int leftX = markerX - 22;
                            int leftY = barTop - 22 - (barHeight >> 2);
                            int rightX = markerX + 22;
                            int rightY = barTop - 22 - (barHeight >> 2);
                            int tipX = markerX;
                            int tipY = barTop - (barHeight >> 2);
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
                    if (GameLoop.screenId == 25) {
                        if (Carousel.swayOffset == 0) {
                            GameLoop.selectedItem = 9;
                        } else {
                            GameLoop.selectedItem = -1;
                        }
                        GameLoop.hoveredItem = -1;
                    } else if (GameLoop.screenId != 11 && GameLoop.screenId != 13 && GameLoop.screenId != 29 && GameLoop.screenId != 26
                            && (GameLoop.screenId != 1 || counters[3] > -352) && (GameLoop.screenId != 28 || introState != 0)) {
                        GameLoop.selectedItem = -1;
                        GameLoop.hoveredItem = 13;
                    } else {
                        GameLoop.selectedItem = 9;
                        GameLoop.hoveredItem = 13;
                    }
                }
            } else {
                drawBackground(graphics, 0, 13);
                Renderer.drawText(graphics, 1, GameLoop.textsPrimary[92], 176, 26, 0, 3, -1);
                graphics.setColor(3355443);
                graphics.fillRect(33, 104, 286, 208);
                drawFramedBox(graphics, 33, 104, 286, 208, 11);
                if (GameLoop.screenId == 51) {
                    drawRecordRow(graphics, 55, 115 + Renderer.fontHeights[0], 297, 301 - Renderer.fontHeights[0], 1,
                            hitY, GameLoop.frameCount);
                }
                Renderer.drawImage(44, 176, 93, 0, 0);
                Renderer.drawImage(45, 176, 323, 0, 0);
                GameLoop.selectedItem = 9;
                GameLoop.hoveredItem = -1;
                if (GameLoop.screenId == 50) {
                    drawStatusIcon(scrollY, 416, 0, 256, GameLoop.frameCount < cardNames[0].length() && !GameLoop.transitionIn);
                    if (scrollY == 176) {
                        Renderer.drawWrappedText(graphics, cardIds, cardNames, null, 176, 69, 264, 0, 2, 16, 3,
                                GameLoop.frameCount, true, false);
                    }
                }
            }
        } else {
            drawBackground(graphics, 0, 16);
            drawStatusIcon(scrollY, slotG, 1, slotI, GameLoop.frameCount < cardNames[0].length());
            Renderer.drawWrappedText(graphics, cardIds, cardNames, null, 176, 69, 264, 0, 2, 16, 3, swayStep++,
                    true, false);
            if (isVisible) {
                GameLoop.selectedItem = 9;
                GameLoop.hoveredItem = 13;
            } else {
                GameLoop.selectedItem = 12;
                GameLoop.hoveredItem = 13;
            }
        }
        if (pendingSound == 0) {
            // The right key is only passed on when isDebug is set.
            GameLoop.drawSoftKeys(GameLoop.selectedItem, isDebug ? GameLoop.hoveredItem : -1);
            return;
        }
        GameLoop.drawSoftKeys(9, -1);
    }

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

		// The clip is already reset, so this band spans the midline across both halves and hides
		// the colour seam.
		graphics.fillRoundRect(x, y + (height >> 1) - 10, width, 20, width, 20);
	}

	private static void drawSlot(Graphics graphics, int x, int y, int index, boolean selected)
	{
		graphics.drawImage(icons[(selected ? 1 : 0)], x, y + 1, 0);
		graphics.setColor(Carousel.colorPairs[index][(!selected ? 1 : 0)]);
		graphics.drawRect(x + 3, y + 4, cellSize - 7, cellSize - 9);
		graphics.drawRect(x + 4, y + 3, cellSize - 9, cellSize - 7);
		Renderer.drawText(graphics, 1, String.valueOf(index + 1), x + (cellSize >> 1) + 1, y + (cellSize >> 1) + 1, 0, 3, -1);
	}

	private static void drawTimerCircle(Graphics graphics, String label, int centerX, int centerY, int initialAngleOffset, int startAngle, int progress, int total)
	{
		//按进度计算扇形角度
		int angle = progress * 360 / total;
		graphics.setColor(angle == 360 ? 6902784: 1120031); //根据绘制进度选择填充颜色
		//填充圆形底色
		graphics.fillRoundRect(centerX - circleInset + 1, centerY - circleInset + 1, circleSize - 2, circleSize - 2,
				circleSize - 2, circleSize - 2);
		if (angle > 0 && angle < 360)
		{
			graphics.setColor(6902784);
			//扇形填充
			graphics.fillArc(centerX - circleInset + 1, centerY - circleInset + 1, circleSize - 2, circleSize - 2,
					90, angle);
		}
		Renderer.drawImage(50, //绘制计时器圆圈的背景框
				centerX, centerY, 0, 0);
		if (label != null) {
			Renderer.drawText(graphics, 0, label, centerX, centerY, 1, 3, -1);
		}
	}

	/*
	 * 动态绘制平滑过度色圆框
	 */
	private static void drawBackdrop(Graphics graphics, int x, int y, int width, int height,
			int maxRadius, int c1, int c2)
	{

		int halfWidth = width / 2;
		int halfHeight = height / 2;

		int length = halfWidth + halfHeight;
		graphics.setClip(x, y, width, height);
		graphics.setColor(c1);
		graphics.fillRect(x, y, width, height);
		int diff = GameLoop.repaintCount % 64;
		// The ring grows from the centre to the full height over 64 ticks; at diff 32 with height
		// 416 the edge is 208.
		int arcX = x + width / 2 - height / 2 * diff / 64;
		int arcY = y + height / 2 - height / 2 * diff / 64;
		int arcEdge = (height / 2 * diff / 64) << 1;
		graphics.setColor(Renderer.blendColor(c2, c1, 255 * diff / 64));
		graphics.drawRoundRect(arcX, arcY, arcEdge, arcEdge, arcEdge, arcEdge);


		int startX = x + width / 2;
		int startY = y + height / 2;
		//每9帧加入一个新粒子
		if (GameLoop.repaintCount % 9 == 0) {
			for (int k = 0; k < grid.length; k++)
				if (grid[k][0] == 0) {
					grid[k][0] = 1; grid[k][1] = 0;
					grid[k][3] = startX; grid[k][4] = startY;
					// Java's % keeps the sign of nextInt(), so the jitter is symmetric around
					// width / 50; cueN and cueO pick the quadrant.
					grid[k][5] = (width / 50 + GameScreen.random.nextInt() % (1 + width / 100)) * cueN;
					grid[k][6] = (height / 50 + GameScreen.random.nextInt() % (1 + height / 100)) * cueO;
					grid[k][2] =
					width / 10 + GameScreen.random.nextInt() % (width / 20);
					//轮换下一个粒子的运动方向
					if ((cueN == 1) && (cueO == 1)) {
						cueO = 0xFFFFFFFF; break; }
					if ((cueN == 1) && (cueO == 0xFFFFFFFF)) {
						cueN = 0xFFFFFFFF; break; }
					if ((cueN == 0xFFFFFFFF) && (cueO == 0xFFFFFFFF)) {
						cueO = 1; break; }
					if ((cueN != 0xFFFFFFFF) || (cueO != 1))
						break;
					cueN = 1;

					break;
				} }
		for (int k = 0; k < grid.length; k++) {
			if (grid[k][0] == 1) {
				grid[k][1] += 1;
				grid[k][3] += grid[k][5];
				grid[k][4] += grid[k][6];

				Renderer.drawRing(graphics, grid[k][3], grid[k][4], grid[k][2], grid[k][2] / 2, 5,
						grid[k][1] * 10, Renderer.blendColor(c2, c1, 255 * (grid[k][1] / 2) / 50));
				if (grid[k][1] >= 50) //50帧的生命周期
					grid[k][0] = 0;
			}
		}
		/* 画背景滚动射线 */
		int reverseTemp = 512 - (GameLoop.repaintCount << 1) % 512;
		for (int k = 0; k < hitboxes.length; k++)
		{
			// The sine table covers a full turn in 512 steps, and reading 127 steps ahead gives
			// the cosine; products are shifted right by 16 as fixed-point values. Each hitboxes
			// row holds two angles that bound one ray wedge.
			Renderer.fillTriangle(graphics, startX, startY,
					startX + (length * Renderer.sinTable[(hitboxes[k][0] + reverseTemp + 127) % 512] >> 16),
					startY + (length * Renderer.sinTable[(hitboxes[k][0] + reverseTemp) % 512] >> 16),
					startX + (length * Renderer.sinTable[(hitboxes[k][1] + reverseTemp + 127) % 512] >> 16),
					startY + (length * Renderer.sinTable[(hitboxes[k][1] + reverseTemp) % 512] >> 16), c2);
		}
		int temp = (GameLoop.repaintCount << 1) % 512;
		for (int k = 0; k < hitboxes.length; k++)
		{
			Renderer.fillTriangle(graphics, startX, startY,
					startX + (length * Renderer.sinTable[(hitboxes[k][0] + temp + 127) % 512]
							>> 16),
							startY + (length * Renderer.sinTable[(hitboxes[k][0] + temp) % 512] >> 16),
							startX + (length * Renderer.sinTable[(hitboxes[k][1] + temp + 127) % 512]
									>> 16),
									startY + (length * Renderer.sinTable[(hitboxes[k][1] + temp) % 512] >> 16),
									c2);
		}




		graphics.setClip(0, 0, 352, 416);
	}

	//按标志位组合绘制背景层
	private static void drawBackground(Graphics graphics, int offsetX, int flags)
	{
		if ((flags & 1) != 0)
		{
			// Three copies spaced one sprite width apart cover the screen while the strip scrolls,
			// so no gap shows at the seam.
			int scroll = GameLoop.repaintCount % Renderer.layoutTable[41][3];
			Renderer.drawImage(41, scroll, 0, 0, 0);
			Renderer.drawImage(41, scroll - Renderer.layoutTable[41][3], 0, 0, 0);
			Renderer.drawImage(41, scroll + Renderer.layoutTable[41][3], 0, 0, 0);
			graphics.setColor(69153);
			// The fill starts at the strip's height (416 - (416 - h) = h) and covers the rest of
			// the screen below it.
			graphics.fillRect(0, 416 - (416 - Renderer.layoutTable[41][4]), 352, 416 - Renderer.layoutTable[41][4]);
		}
		if ((flags & 2) != 0)
		{
			drawBackdrop(graphics, offsetX, 0, 352, 416, 2, gradientColors[slotY][0], gradientColors[slotY][1]);
		}
		if ((flags & 4) != 0)
		{
			// The wrap span is the screen plus the sprite size, so a tile leaves the screen
			// completely before reappearing on the other side.
			int spanX = 352 + Renderer.layoutTable[46][3];
			int spanY = 312 + Renderer.layoutTable[46][4];
			for (int col = 0; col < 2; col++)
			{
				for (int row = 0; row < 2; row++)
				{
					Renderer.drawImage(46, (spanX / 2 * col + 44 * (row % 2) + GameLoop.repaintCount) % spanX,
							(spanY / 2 * row + GameLoop.repaintCount) % spanY, 0, 0);
				}
			}
		}
		if ((flags & 8) != 0)
		{
			//来回摆动的光束
			Renderer.directGraphics.setARGBColor(1442840541);
			int swingA;
			// Ping-pong sweep: (2t) % 120 rises from 0 to 59, then 60 - (2t) % 60 falls from 60 to
			// 1, so the beam swings between 0 and 60 pixels.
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
			graphics.fillRect(0, 312, 352, 104);
		}
		if ((flags & 0x20) != 0)
		{
			graphics.setColor(2236962);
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
				drawUnit(graphics, 2, bestIndex, offsetX + 176, itemTop + (cellSize << 1), true);
			}
			else
			{
				for (int player = 0; player < entries; player++)
				{
					// Players are spread evenly: with three players x is 88, 176 and 264.
					drawUnit(graphics, 0, player, offsetX + 352 / (entries + 1) * (player + 1), itemTop + (cellSize << 1), true);
				}
			}
		}
		if ((flags & 0x80) != 0)
		{
			int player = isStarted ? cueD : cueE;
			int unitX = offsetX + 285;
			if (mode == 2)
			{
				drawUnit(graphics, 0, player, unitX, cueY, true);
				// Mode 2 shows the active player as a small avatar at cueY; the return only
				// skips the large figure drawn below.
				return;
			}
			drawUnit(graphics, 2, player, unitX, itemTop + (cellSize << 1), true);
		}
	}

	private static void drawUnit(Graphics graphics, int type, int index, int x, int y, boolean showInfo)
	{
		int infoX = 0;
		int infoY = 0;
		if ((type == 0) || (type == 1))
		{
			int size = cueW;
			if (type == 1)
			{
				size = CodeBreakGame.cellSize;
			}
			graphics.setClip(x - (size >> 1), y - (size >> 1), size, size);
			//渐变底色
			for (int band = 0; band < 10; band++)
			{
				// Each band is one pixel taller than size / 10, so rounding leaves no gap between
				// bands.
				graphics.setColor(Renderer.blendColor(16704860, 6902784, band * 255 / 10));
				graphics.fillRect(x - (size >> 1), y - (size >> 1) +
						size * band / 10, size, size / 10 + 1);
			}

			//头像动画帧
			if (type == 0)
			{
				// Each avatar owns six frames: 0 idle, 1 blink, 2 and 3 correct, 4 and 5 wrong;
				// the second frame of a pair shows from frame 5 on.
				spriteIds[index] = (116 + levels[index] * 6);
				if (GameLoop.screenId == 13)
				{
					if (fast)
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
					if (animCounter > 22) {
						if (hardness == 1) {
							 spriteIds[index] += 
							 							 							 ((animCounter - 22 < 5) ? 2 : 3);
						}
						else if (hardness == 2) {
							 spriteIds[index] += ((animCounter - 22 < 5) ? 4 : 5);
						}
						else if (GameLoop.repaintCount % 100 < 20){
							spriteIds[index] += 1;
						}

					}
				}
				else if (GameLoop.screenId == 29)
				{
					spriteIds[index] += (fast ? 3 : 5);
				}

				else if (GameLoop.repaintCount % 100 < 20)
				{
					spriteIds[index] += 1;
				}

				if ((mode == 2) && 
						(GameLoop.screenId == 31) && 
								(elapsedTicks > 2))
				{
					if (digitIcons[index] == 2) {
						spriteIds[index] = (116 + levels[index] * 6 + ((
								animStep < 5) ? 2 : 3));
					}
					else {
						spriteIds[index] = (116 + levels[index] * 6 + ((
								animStep < 5) ? 4 : 5));
					}
				}
				Renderer.drawImage(spriteIds[index], x - (size >> 1), y -
						(size >> 1), 0, 0);
			}

			else
			{
				Renderer.drawImage(21 + levels[index], x, y, 0, 0);
			}


			graphics.setColor(16704860);
			graphics.drawRect(x - (size >> 1), y - (size >> 1), size - 1,
					size - 1);


			graphics.setClip(0, 0, 352, 416);
			infoX = x;
			infoY = y + cueX;
		}
		else if (type == 2)
		{
			// Large figures own seven frames from 74 + avatar * 7: +3 is drawn behind, +6 is an
			// extra layer for avatar 3, +1 and +2 are correct and wrong, and +4 is a blink
			// overlay.
			spriteIds[index] = (74 + levels[index] * 7);
			Renderer.drawImage(spriteIds[index] + 3, x, 416, 0, 0);
			if (levels[index] == 3)
			{
				Renderer.drawImage(spriteIds[index] + 6, x, 416, 0, 0);
			}

			if ((GameLoop.screenId == 13) || (GameLoop.screenId == 29))
			{
				spriteIds[index] += (fast ? 1 : 2);
			}
			if ((mode == 0) && (GameLoop.screenId == 31) &&
					(elapsedTicks > 2))
			{
				spriteIds[index] += (bonus >= 0 ? 1 : 2);
			}

			//精灵切换时淡入淡出
			if ((spriteIds[index] != prevSpriteIds[index]) && (fadeAlpha[index] == 255))
			{
				fadeAlpha[index] = 3;
			}
			if (fadeAlpha[index] < 255)
			{
				// Alpha steps 3, 66, 129, 192, 255, so it lands exactly on 255 after four frames;
				// the equality tests around here depend on the start value 3 and the step 63
				// adding up to 255.
				fadeAlpha[index] += 63;

				if (fadeAlpha[index] == 255)
				{
					prevSpriteIds[index] = spriteIds[index];
				}
			}
			if (fadeAlpha[index] == 255)
			{
				Renderer.drawImage(spriteIds[index], x, 416, 0, 0);

				if ((spriteIds[index] != 97) && (GameLoop.repaintCount % 60 < 15))
				{
					Renderer.drawImage(spriteIds[index] + 4, x, 416, 0, 0);
				}
			}

			else
			{
				Renderer.drawImageScaled(spriteIds[index], x + 1, 417, 256, 256, fadeAlpha[index], 0);
				// The outgoing sprite uses the complementary alpha 318 - a, giving 252, 189, 126,
				// 63 while the new one fades in.
				Renderer.drawImageScaled(prevSpriteIds[index], x + 1, 417, 256, 256, 318 - fadeAlpha[index], 0);
			}
			Renderer.drawImage(47, x, 416, 0, 0);
			infoX = x;
			infoY = 416 - Renderer.layoutTable[47][6] + Renderer.lineHeights[0] * 3;
		}

		if (showInfo)

		{
			boolean withPanel = false;
			if ((mode == 2))
			{
				withPanel = true;
			}
			if (((phase == 1) || (phase == 5)) && (
					(GameLoop.screenId != 31)))
			{
				// On screen types 1 and 5, outside state 31, the info box is placed at a fixed
				// height instead of below the unit.
				infoY = 364 - (barHeight2 >> 1) - (barY2 + barHeight3 >> 1);
			}



			if (withPanel)
			{
				drawShadedBar(graphics, x - (barWidth2 >> 1), infoY +
						(barHeight2 >> 1), barWidth2, 4, 3492188, 16704860, 1);
			}
			drawUnitInfo(graphics, index, infoX, infoY, withPanel);


		}
	}

	private static void drawUnitInfo(Graphics graphics, int index, int x, int y, boolean withPanel)
	{
		int top = y - (barHeight2 >> 1);
		if (withPanel)
		{
			graphics.drawImage(backImage, x - (barWidth2 >> 1), top, 0);
		}
		graphics.setColor(3492188);
		graphics.fillRect(x + barX2, top + barY1 + cooldowns[index], barWidth3, barHeight3); //cuttentScore
		graphics.fillRect(x + barX2, top + barY2 + cooldowns[index], barWidth3, barHeight3); //cuttentName
		graphics.setColor(16777215);
		graphics.drawRect(x + barX2 - 1, top + barY1 + 1 + cooldowns[index], barWidth3 + 1, barHeight3 - 2);
		graphics.drawRect(x + barX2, top + barY1 + cooldowns[index], barWidth3 - 1, barHeight3);

		graphics.drawRect(x + barX2 - 1, top + barY2 + 1 + cooldowns[index], barWidth3 + 1, barHeight3 - 2);
		graphics.drawRect(x + barX2, top + barY2 + cooldowns[index], barWidth3 - 1, barHeight3);

		// Mode 2 shows the bonus score in place of the running score.
		Renderer.drawText(graphics, 0, mode == 2 ? String.valueOf(levels2[index]) : String.valueOf(scores[index]), x + 1, top + barY1 + (barHeight3 >> 1) + 1 + cooldowns[index], 1, 3, -1);
		Renderer.drawText(graphics, 0, names[index], x + 1, top + barY2 + (barHeight3 >> 1) + 1 + cooldowns[index], 1, 3, -1);
		if (GameLoop.screenId == 13)
		{
			int alpha = 255;
			int scale = 256;
			long elapsed;
			//2秒后开始淡出
			if ((elapsed = System.currentTimeMillis() - roundStart + roundEnd) > 2000L)
			{
				// The icon stays opaque for 2 s, then fades out over the next 2 s; at 3000 ms
				// alpha is 255 - 127 = 128.
				alpha = (int)(255L - 255L * (elapsed - 2000L) / 2000L);
			}
			if (GameLoop.frameCount < 6)
			{
				// The icon pops in at 555/256 scale on frame 0 and shrinks by 50 each frame; from
				// frame 6 it stays at 256 (unscaled).
				scale = 255 + (6 - GameLoop.frameCount) * 50;
			}
			Renderer.drawImageScaled(fast ? 53 : 54, x + (cueW >> 1), top + Renderer.lineHeights[0],
					scale, scale, alpha, 0);
		}
		if (finished[index])
		{
			// 512 is ORed into the text flags during two of every four ticks to make the delta
			// blink.
			int blink = GameLoop.repaintCount % 4 < 2 ? 0 : 512;
			int step = barY2 - barY1 + 1;
			int deltaY = top + barY1 - step + 2;
			if (ageLimits[index] > 18)
			{
				// The delta box starts one row above the score box and, after 18 ticks, slides
				// down half a row per tick; at 20 ticks it covers the score box.
				deltaY += step * (ageLimits[index] - 18) / 2;
			}
			graphics.setColor(3492188);
			graphics.fillRect(x + barX2, deltaY, barWidth3, barHeight3);
			graphics.setColor(16777215);
			graphics.drawRect(x + barX2 - 1, deltaY + 1, barWidth3 + 1, barHeight3 - 2);
			graphics.drawRect(x + barX2, deltaY, barWidth3 - 1, barHeight3);
			// Only positive deltas get an explicit "+"; negatives carry their own sign and zero
			// prints as "0".
			Renderer.drawText(graphics, 0, (ageValues[index] > 0 ? "+" : "") + ageValues[index], x, deltaY + (barHeight3 >> 1) + 1, 1, 3 | blink, -1);
		}
	}

    /**
 * Static state and drawing for the result and record screens. updateRecords folds entries into the
 * per-phase top-three tables and unlocks achievements.
 */
    private static void drawShadedBar(Graphics graphics, int x, int y, int width, int height, int colorA, int colorB, int slant) {
        // The strips after the first are width/10 wide. Example: width 100 gives 10-pixel strips,
        // and strip 3 starts at x+30 with blend 76.
        int step = width / 10;
        // Strips 1 to 8 take the blend. Strips 0 and 9 are left to the slanted end caps below.
        // Each strip is drawn one pixel wider so integer rounding leaves no gaps.
        for (int s = 1; s < 9; s++) {
            graphics.setColor(Renderer.blendColor(colorA, colorB, s * 255 / 10));
            graphics.fillRect(x + width * s / 10, y, step + 1, height);
        }

        int k;
        if (slant == 0) {
            // Each cap row shrinks by one pixel, giving a 45-degree edge. With slant 0 it narrows
            // upward from the bottom row, otherwise downward from the top. Rows past step have
            // negative width and draw nothing.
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
     * mode 0 snapshots the first entry. mode 2 snapshots the first four and later tracks bests
     * across all entries. flush commits to the tables.
     */
    private static void updateRecords(boolean isNew, boolean flush) {
        int k;
        if (mode == 0) {
            CodeBreakGame.cheatEnabled = true;
            lastSlot = selectedSlot;
            lastEntryCount = slotWidth;
            rowCount = 1;
            // The route past its last row has requested the ending, so there is nothing to continue.
            if (GameLoop.pendingScreen == 50) {
                CodeBreakGame.cheatEnabled = false;
            }

            firstScore = levels2[0];
            firstRank = levels[0];
            defaultLabel = names[0];
            ready = false;
            // ready is raised at most once per phase, because revealedSlots is set at the same
            // moment. It takes only the first threshold and uses the score without ageValues.
            if (scores[cueE] >= scoreValues[phase][0] && !CodeBreakGame.revealedSlots[phase]) {
                ready = true;
                CodeBreakGame.revealedSlots[phase] = true;
            }
        } else if (mode == 2) {
            CodeBreakGame.cheatSeen = true;
            // categorySlots[2][0] holds 7 ids, so any selectedSlot above 6 clears the flag.
            if (selectedSlot > categorySlots[mode][0].length - 1) {
                CodeBreakGame.cheatSeen = false;
            }

            pageSlot = selectedSlot;
            pageOffset = 0;
            pageEntries = entries;

            // Requires levels2, levels and names to hold at least 4 entries.
            for (k = 0; k < 4; k++) {
                savedLevels[k] = levels2[k];
                bestScores[k] = levels[k];
                savedNames[k] = names[k];
            }
        }

        if (flush) {
            // Insert each entry into the top-three table of the current phase
            for (k = 0; k < entries; k++) {
                insertIndex = 3;

                // Walks up from the bottom slot while the total (score plus ageValues) is at least
                // the slot above, so a tie goes ahead of the equal entry. This relies on the
                // phase's table being kept in descending order. Example: table {900, 600, 300} and
                // a total of 600 gives insertIndex 1.
                for (int i = 0; i < 3 && scores[k] + ageValues[k] >= CodeBreakGame.optionCounts[phase][insertIndex - 1]; i++) {
                    insertIndex--;
                }

                int i = 2;

                if (insertIndex < 3) {
                    // Shifts from the bottom up so each slot is copied before it is overwritten.
                    // Whatever was in slot 2 drops out of the table. Continuing the example, the
                    // table becomes {900, 600, 600}.
                    while (i > insertIndex) {
                        CodeBreakGame.optionCounts[phase][i] = CodeBreakGame.optionCounts[phase][i - 1];
                        CodeBreakGame.optionPicks[phase][i] = CodeBreakGame.optionPicks[phase][i - 1];
                        CodeBreakGame.optionLabels[phase][i] = CodeBreakGame.optionLabels[phase][i - 1];
                        --i;
                    }

                    CodeBreakGame.optionCounts[phase][insertIndex] = scores[k] + ageValues[k];
                    CodeBreakGame.optionPicks[phase][insertIndex] = levels[k];
                    CodeBreakGame.optionLabels[phase][insertIndex] = new String(names[k]);
                }
            }

            if (mode == 0) {
                for (k = 0; k < 3; k++) {
                    if (scores[cueE] + ageValues[cueE] >= scoreValues[phase][k]) {
                        // Stores how many of the phase's ascending thresholds the total reached,
                        // and Math.max keeps a slot from ever going down. Example: phase 1
                        // thresholds 500/1500/3000 and a total of 2000 give 2.
                        counts[historyIndex][selectedSlot] = (byte) Math.max(k + 1, counts[historyIndex][selectedSlot]);
                    }
                }
            }

            if (mode == 2) {
                for (k = 0; k < entries; k++) {
                    // Strict comparisons keep the earliest entry on ties. bestTime keeps the
                    // lowest stamp above 0 (0 is no right answer), the others the highest. The
                    // bests are compared against values left from earlier calls; nothing here
                    // resets them.
                    if (levels2[k] > bestScore) {
                        bestScore = levels2[k];
                        bestScoreIndex = (byte) k;
                    }

                    if (bufferJ[k] > bestMoves) {
                        bestMoves = bufferJ[k];
                        bestMovesIndex = (byte) k;
                    }

                    if (stampsA[k] > 0L && stampsA[k] < bestTime) {
                        bestTime = stampsA[k];
                        bestTimeIndex = (byte) k;
                    }

                    if (bufferN[k] > bestLevel) {
                        bestLevel = bufferN[k];
                        bestLevelIndex = (byte) k;
                    }
                }
            }

            // Unlock achievements not yet earned, recording the name of the player who earned them
            if (!CodeBreakGame.solvedFlags[0] && !CodeBreakGame.unlockedFlags[0] && bufferN[bestIndex] >= 10) {
                CodeBreakGame.unlockedFlags[0] = true;
                CodeBreakGame.solvedFlags[0] = true;
                CodeBreakGame.menuLabels[0] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            if (!CodeBreakGame.solvedFlags[1] && !CodeBreakGame.unlockedFlags[1] && bufferN[bestIndex] >= 20) {
                CodeBreakGame.unlockedFlags[1] = true;
                CodeBreakGame.solvedFlags[1] = true;
                CodeBreakGame.menuLabels[1] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            // The stamp must be above zero, so an entry with a zero stamp never earns the time
            // achievements.
            if (!CodeBreakGame.solvedFlags[2] && !CodeBreakGame.unlockedFlags[2] && stampsA[bestIndex] > 0L && stampsA[bestIndex] <= 1000L) {
                CodeBreakGame.unlockedFlags[2] = true;
                CodeBreakGame.solvedFlags[2] = true;
                CodeBreakGame.menuLabels[2] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            if (!CodeBreakGame.solvedFlags[3] && !CodeBreakGame.unlockedFlags[3] && stampsA[bestIndex] > 0L && stampsA[bestIndex] <= 500L) {
                CodeBreakGame.unlockedFlags[3] = true;
                CodeBreakGame.solvedFlags[3] = true;
                CodeBreakGame.menuLabels[3] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            if (!CodeBreakGame.solvedFlags[4] && !CodeBreakGame.unlockedFlags[4] && scores[bestIndex] + ageValues[bestIndex] >= 5000) {
                CodeBreakGame.unlockedFlags[4] = true;
                CodeBreakGame.solvedFlags[4] = true;
                CodeBreakGame.menuLabels[4] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            if (!CodeBreakGame.solvedFlags[5] && !CodeBreakGame.unlockedFlags[5] && scores[bestIndex] + ageValues[bestIndex] >= 10000) {
                CodeBreakGame.unlockedFlags[5] = true;
                CodeBreakGame.solvedFlags[5] = true;
                CodeBreakGame.menuLabels[5] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            // Only phases 4 and 10 qualify, and the moves must equal hitCounts for that phase (10
            // and 3).
            if (!CodeBreakGame.solvedFlags[6] && !CodeBreakGame.unlockedFlags[6] && (phase == 4 || phase == 10) && bufferJ[bestIndex] == hitCounts[phase]) {
                CodeBreakGame.unlockedFlags[6] = true;
                CodeBreakGame.solvedFlags[6] = true;
                CodeBreakGame.menuLabels[6] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            // Only phases 7 and 13 qualify, with hitCounts 6 and 8 respectively.
            if (!CodeBreakGame.solvedFlags[7] && !CodeBreakGame.unlockedFlags[7] && (phase == 7 || phase == 13) && bufferJ[bestIndex] == hitCounts[phase]) {
                CodeBreakGame.unlockedFlags[7] = true;
                CodeBreakGame.solvedFlags[7] = true;
                CodeBreakGame.menuLabels[7] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            boolean allFilled;
            byte filled;
            if (!CodeBreakGame.solvedFlags[8] && !CodeBreakGame.unlockedFlags[8]) {
                allFilled = true;

                // The break leaves only the inner row, but allFilled stays false, so the result is
                // still correct. counts has the same shape as categorySlots[0] (3, 1, 2, 1, 2
                // slots).
                for (k = 0; k < counts.length; k++) {
                    for (filled = 0; filled < counts[k].length; filled++) {
                        if (counts[k][filled] == 0) {
                            allFilled = false;
                            break;
                        }
                    }
                }

                if (allFilled) {
                    CodeBreakGame.unlockedFlags[8] = true;
                    CodeBreakGame.solvedFlags[8] = true;
                    CodeBreakGame.menuLabels[8] = new String(names[bestIndex]);
                    CodeBreakGame.selectedLevel++;
                }
            }

            if (!CodeBreakGame.solvedFlags[9] && !CodeBreakGame.unlockedFlags[9]) {
                allFilled = true;

                for (k = 0; k < counts.length; k++) {
                    for (filled = 0; filled < counts[k].length; filled++) {
                        // Needs every slot to have reached its third, highest threshold.
                        if (counts[k][filled] < 3) {
                            allFilled = false;
                            break;
                        }
                    }
                }

                if (allFilled) {
                    CodeBreakGame.unlockedFlags[9] = true;
                    CodeBreakGame.solvedFlags[9] = true;
                    CodeBreakGame.menuLabels[9] = new String(names[bestIndex]);
                    CodeBreakGame.selectedLevel++;
                }
            }
        }

    }

    private static void drawStatusIcon(int x, int y, int kind, int tint, boolean blink) {
        if (tint != 256) {
            // A tint of 256 means full size and uses the plain draw. Any other value scales by
            // tint/256.
            Renderer.drawImageScaled(172, x, y, tint, tint, 256, 0);
        } else {
            Renderer.drawImage(172, x, y, 0, 0);
        }

        if (kind == 0) {
            if (tint != 256) {
                Renderer.drawImageScaled(173, x, y, tint, tint, 256, 0);
                Renderer.drawImageScaled(176, x, y, tint, tint, 256, 0);
                Renderer.drawImageScaled(174, x, y, tint, tint, 256, 0);
            } else {
                // The condition reduces to blink being set and the current bitPattern entry being
                // non-zero.
                if (blink && (!blink || bitPattern[GameLoop.repaintCount % bitPattern.length] != 0)) {
                    Renderer.drawImage(173, x, y, 0, 0);
                    Renderer.drawImage(175, x, y, 0, 0);
                } else {
                    Renderer.drawImage(173, x, y, 0, 0);
                    Renderer.drawImage(176, x, y, 0, 0);
                }

                Renderer.drawImage(174, x, y, 0, 0);
                // The overlay is shown for 5 of every 60 repaints.
                if (GameLoop.repaintCount % 60 < 5) {
                    Renderer.drawImage(177, x, y, 0, 0);
                }
            }
        } else if (kind == 2) {
            // Kind 2 ignores tint and always draws at full size.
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
            if (tint != 256) {
                Renderer.drawImageScaled(173, x, y, tint, tint, 256, 0);
                Renderer.drawImageScaled(178, x, y, tint, tint, 256, 0);
                Renderer.drawImageScaled(176, x, y, tint, tint, 256, 0);
            } else {
                Renderer.drawImage(173, x, y, 0, 0);
                Renderer.drawImage(178, x, y, 0, 0);
                if (blink && (!blink || bitPattern[GameLoop.repaintCount % bitPattern.length] != 0)) {
                    Renderer.drawImage(176, x, y, 0, 0);
                } else {
                    Renderer.drawImage(179, x, y, 0, 0);
                }

                // The overlay is shown on repaints 0-5 and 13-17 of every 60.
                if (GameLoop.repaintCount % 60 < 6 || GameLoop.repaintCount % 60 > 12 && GameLoop.repaintCount % 60 < 18) {
                    Renderer.drawImage(180, x, y, 0, 0);
                }
            }
        }

    }

    /**
     * Draws one layout of a record page, either stat rows or the top-three table, plus a page
     * indicator.
     */
    private static void drawRecordRow(Graphics graphics, int labelX, int top, int valueX, int bottom, int pageIndex, int layoutIndex, int rowLimit) {
        int topY = top;
        int span = bottom - top;
        int rowY = top;
        if (pageIndex != 1) {
            Renderer.drawText(graphics, 0, new StringBuffer().append(GameLoop.textsPrimary[colorPairs[phase][0]]).append(" ").append(GameLoop.textsPrimary[colorPairs[phase][1]]).toString(), 176, top, 2, 3, -1);
        }

        if (pageLayouts[pageIndex][layoutIndex].length > 1) {
            if (pageIndex != 1) {
                // Pages other than 1 leave a gap above and below, spacing rows span/(n+1) apart.
                // Page 1 uses span/(n-1), placing its first and last rows on top and bottom.
                // Example: span 120 and 4 rows gives 24/48/72/96 versus 0/40/80/120. n is at least
                // 2 here, so n-1 never divides by zero.
                rowY = topY + span / (pageLayouts[pageIndex][layoutIndex].length + 1);
            }

            // rowLimit caps how many rows are drawn, so rows can be revealed one by one.
            for (int k = 0; k < pageLayouts[pageIndex][layoutIndex].length && rowLimit > k; k++) {
                switch (pageLayouts[pageIndex][layoutIndex][k]) {
                    case 1:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[115], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(scores[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 2:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[116], labelX, rowY, 1, 6, -1);
                        if (bonus == -1) {
                            Renderer.drawText(graphics, 0, "-", valueX, rowY, 1, 10, -1);
                        } else {
                            Renderer.drawImage(169 + bonus, valueX, rowY, 0, 0);
                        }
                        break;
                    case 3:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[117], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(scores[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 4:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[118], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(bufferJ[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 5:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[119], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(bufferK[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 6:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[120], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(bufferN[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 7:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[121], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, String.valueOf(bufferO[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 8:
                        // Toggles the 512 flag every 5 repaints, so this row flashes.
                        int blinkShift = GameLoop.repaintCount % 10 < 5 ? 0 : 512;
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[12], labelX, rowY, 1, 36 | blinkShift, -1);
                        Renderer.drawText(graphics, 0, new StringBuffer().append(names[bestScoreIndex]).append(" (").append(bestScore).append(")").toString(), valueX, rowY, 1, 24 | blinkShift, -1);
                        break;
                    case 9:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[13], labelX, rowY, 1, 6, -1);
                        String timeText = new StringBuffer().append(bestTime).append(GameLoop.textsPrimary[10]).toString();
                        if (bestTime > 999L) {
                            timeText = new StringBuffer().append(bestTime / 1000L).append("'").append(bestTime % 1000L / 100L).append(GameLoop.textsPrimary[11]).toString();
                        }

                        if (bestTime > 9999L) {
                            timeText = new StringBuffer().append(bestTime / 1000L).append(GameLoop.textsPrimary[11]).toString();
                        }
                        Renderer.drawText(graphics, 0, new StringBuffer().append(names[bestTimeIndex]).append(" (").append(timeText).append(")").toString(), valueX, rowY, 1, 10, -1);
                        break;
                    case 10:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[14], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, new StringBuffer().append(names[bestLevelIndex]).append(" (").append(bestLevel).append(")").toString(), valueX, rowY, 1, 10, -1);
                        break;
                    case 11:
                        Renderer.drawText(graphics, 0, GameLoop.textsPrimary[15], labelX, rowY, 1, 6, -1);
                        Renderer.drawText(graphics, 0, new StringBuffer().append(names[bestMovesIndex]).append(" (").append(bestMoves).append(")").toString(), valueX, rowY, 1, 10, -1);
                }

                if (pageIndex != 1) {
                    rowY += span / (pageLayouts[pageIndex][layoutIndex].length + 1);
                } else {
                    rowY += span / (pageLayouts[pageIndex][layoutIndex].length - 1);
                }
            }
        } else if (pageLayouts[pageIndex][layoutIndex][0] == 32) {
            // Top-three table of the current phase
            if (pageIndex != 1) {
                // Three rows span/4 apart, or on page 1 span/2 apart, so they land on top, middle
                // and bottom.
                rowY = topY + span / 4;
            }

            for (int k = 0; k < 3; k++) {
                Renderer.drawText(graphics, 0, new StringBuffer().append(k + 1).append(". ").append(CodeBreakGame.optionLabels[phase][k]).toString(), labelX, rowY, 2, 6, -1);
                Renderer.drawText(graphics, 0, String.valueOf(CodeBreakGame.optionCounts[phase][k]), valueX, rowY, 2, 10, -1);
                if (pageIndex != 1) {
                    rowY += span / 4;
                } else {
                    rowY += span / 2;
                }
            }
        }

        // The page indicator appears only once every row of the layout is revealed and the page
        // has more than one layout. hitY is shown 1-based.
        if (rowLimit > pageLayouts[pageIndex][layoutIndex].length && pageLayouts[pageIndex].length > 1) {
            String pageText = new StringBuffer().append(hitY + 1).append("/").append(pageLayouts[pageIndex].length).toString();
            Renderer.drawText(graphics, 1, pageText, 176, bottom, 2, 3, -1);
            // Arrows show on 10 of every 20 repaints. Their positions are stored only on frames
            // where they are drawn.
            if (GameLoop.repaintCount % 20 < 10) {
                int textWidth = Renderer.textWidth(1, pageText, 2);
                arrowLeftX = 176 - textWidth;
                arrowY = bottom;
                arrowRightX = textWidth + 176;
                arrowRightY = bottom;
                Renderer.drawImage(16, 176 - textWidth, bottom, 0, 0);
                Renderer.drawImage(17, textWidth + 176, bottom, 0, 0);
            }
        }

    }

    private static void drawFramedBox(Graphics graphics, int x, int y, int width, int height, int border) {
        graphics.setColor(8947848);
        // The frame lies entirely outside the x, y, width, height rectangle, and the interior is
        // left untouched. Example: x 10, width 50 and border 4 give a band from 6 across 58
        // pixels.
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
     * Check if a screen needs lazy-loaded resources and load them.
     */
    private static void checkStateTransition() {
        // Only one lazily loaded resource set is kept at a time, so each group releases the
        // current set before loading its own. Screens 20/21/50/51 and 30/31/33/34 skip the reload
        // when their set is already present.
        switch (GameLoop.screenId) {
            case 17:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            // This group always releases. It loads set 6 only when pendingSound is nonzero, so
            // these screens can run with nothing loaded.
            case 28:
            case 29:
                MusicPlayer.stop();
                if (pendingSound != 0) {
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

    private static void dealCard(boolean difficult) {
        // A pending exit replaces the deal with phase2 7 and screen 23. No card is dealt and
        // playCounts is not advanced.
        if (exitRequested) {
            phase2 = 7;
            GameLoop.requestScreen(23);
            return;
        }
        cursor = 0;
        // The loop assumes at least one tile is not -1 and that cardTotal > 0. If every slot is
        // empty, it never ends.
        while (pixelBuffer[cursor] == -1) {
            cursor = (byte) ((cursor + 1) % cardTotal);
        }
        phase2 = 0;
        animCounter = 0;
        pulse = 0;
        cardOffset = 0;
        hover = -1;
        hardness = 0;
        short[] deck = difficult ? deckA : deckB;
        int pickIdx = GameScreen.randomRange(deck.length);
        // Avoid dealing the same card twice in a row
        if (deck[pickIdx] == lastCard) {
            // Stepping to the neighbour stops an immediate repeat only when the deck has two or
            // more cards. With a single card, the same card is dealt again.
            pickIdx = (pickIdx + 1) % deck.length;
        }
        lastCard = deck[pickIdx];
        layoutWithSlot(GameLoop.textsPrimary[lastCard], 0);
        animCounter = 0;
        offsetY = 150;
        playCounts[cardTop]++;
    }

    private static void renderSpecial(Graphics g) {
        drawBackground(g, 0, 34);
        drawPanel(g, 11, panelY, 330, areaWidth);

        switch (phase2) {
            case 0:
                drawBoard(-1, cardTotal);
                cardIds[0] = lastCard;
                Renderer.drawImage(fast ? 184 : 185, 297, 69, 0, 0);
                Renderer.drawWrappedText(g, cardIds, GameLoop.textsPrimary, null,
                        baseY, cardY, cardW, 0, cardH,
                        iconSize, 3, animCounter << 1, false, false);
                drawHud(g);
                break;

            case 1:
            case 2:
                int total = cardTotal;
                int mx = 38, my = 24;
                int tileW = 42, tileH = 20;
                int colStep = 58, rowStep = 32;
                // At most 15 tiles are drawn (3 rows by 5 columns). Tiles beyond index 14 have no
                // position.
                for (int row = 0, idx = 0; row < 3 && idx < total; row++) {
                    for (int col = 0; col < 5 && idx < total; col++, idx++) {
                        if (checked[idx]) {
                            g.setColor(0x695400);
                        } else {
                            g.setColor(0x11171F);
                        }
                        g.fillRect(mx, my, tileW, tileH);

                        int flags;
                        if (checked[idx]) {
                            flags = 1 | 2;
                            g.setColor(0xC69F00);
                        } else {
                            flags = 1 | 256;
                            g.setColor(0x727984);
                        }
                        // The two rectangles offset by one pixel draw the tile border. Revealed
                        // tiles use the gold pair and hidden tiles use the grey pair.
                        g.drawRect(mx - 1, my + 1, tileW + 1, tileH - 1);
                        g.drawRect(mx, my, tileW - 1, tileH + 1);

                        Renderer.drawText(g, 0, "" + cardValues[idx],
                                mx + (tileW >> 1), my + (tileH >> 1) + 2,
                                1, 3 | flags, -1);
                        mx += colStep;
                    }
                    my += rowStep;
                    mx = 38;
                }
                drawBoard(cursor, cardTotal);
                drawHud(g);
                break;

            case 3:
                drawBoard(cursor, cardTotal);
                break;

            case 4:
                drawBoard(-1, cardTotal);
                drawHud(g);
                Renderer.drawWrappedText(g, cardIds, cardNames, null,
                        44, 52, cardW, 0, cardH,
                        iconSize, 2, animCounter << 1, false, false);
                // Bonus line appears after a delay, blinking until it settles
                if (animCounter > 22 && (animCounter > 38 || (animCounter & 1) != 0)) {
                    Renderer.drawText(g, 1, "" + cardCode + " " + GameLoop.textsPrimary[146],
                            44, 78, 3, 16, -1);
                }
                Renderer.drawImage(203, 286, 96, 0, 0);
                if (!fast) {
                    Renderer.drawImage(204, 286, 65, 0, 0);
                }
                break;

            case 5:
                drawUnit(g, 2, cardTop, 285, itemTop + (cellSize << 1), true);
                Carousel.render(g);
                Renderer.drawWrappedText(g, cardIds, cardNames, null,
                        33, 52, cardW, 0, cardH,
                        iconSize, 2, animCounter << 1, false, false);
                Renderer.drawImage(184, 297, 69, 0, 0);
                break;

            case 6:
                drawUnit(g, 2, cardTop, 285, itemTop + (cellSize << 1), true);
                drawTimerCircle(g, cardLeft + "", 297, 69, 0x11171F, 0x695400, cardLeft, levelDurations[phase]);
                int btnY = panelY + (areaWidth >> 1);
                // Addition binds tighter than the shift, so this is (3 * circleInset) >> 1. For
                // example, circleInset 40 gives 60, so btnX = 116.
                int btnX = 176 - ((circleInset << 1) + circleInset >> 1);
                Renderer.drawText(g, 1, GameLoop.textsPrimary[156], btnX, btnY, 4, 1 | 2, -1);
                break;

            case 7:
                drawUnit(g, 2, cardTop, 285, itemTop + (cellSize << 1), true);
                break;

            default:
                break;
        }
    }

    private static void drawBoard(int selectedIdx, int total) {
        int slotX = 41;
        int slotY = 192;
        int slotIdx = 0;
        int highlightX = -1, highlightY = -1;

        int slotW = 62 + 6;
        int slotH = 50 + 5;
        int cols = 5;

        for (int row = 0; row < 3 && slotIdx < total; row++) {
            for (int col = 0; col < cols && slotIdx < total; col++, slotIdx++) {
                if (hover == slotIdx) {
                    // The opened tile shows its flip frame. Slots holding -1 are left blank.
                    Renderer.drawImage(201 + pulse, slotX, slotY, 0, 0);
                } else if (pixelBuffer[slotIdx] != -1) {
                    Renderer.drawImage(201, slotX, slotY, 0, 0);
                }
                if (slotIdx == selectedIdx) {
                    highlightX = slotX;
                    highlightY = slotY;
                }
                slotX += slotW;
            }
            slotY += slotH;
            slotX = 41;
        }

        if (highlightX != -1) {
            // Bit 2 of cardIndex picks which highlight image set is drawn over the selected
            // slot.
            if ((cardIndex & 2) == 0) {
                Renderer.drawImage(208 + pulse, highlightX, highlightY, 0, 0);
            } else {
                Renderer.drawImage(205 + pulse, highlightX, highlightY, 0, 0);
            }
        }
    }

    private static void drawHud(Graphics g) {
        drawUnit(g, 0, cardTop, 117, 364, false);
        drawShadedBar(g, 235 - (barWidth2 >> 1), 364 - (barHeight2 >> 1) - 4,
                barWidth2, 4, 0xFEE55C, 0x695400, 0);
        drawShadedBar(g, 235 - (barWidth2 >> 1), 364 - (barHeight2 >> 1) + barHeight2,
                barWidth2, 4, 0x695400, 0xFEE55C, 1);
        drawUnitInfo(g, cardTop, 235, 364, true);
    }

    private static void moveCursor() {
        if (isActionPressed()) {
            hover = cursor;
            cardOffset = 0;
            pulse = 0;
            phase2 = 2;
        } else if (GameScreen.consumeKey((byte) 0, true) || GameScreen.consumeKey((byte) 11, true)) {
            // Moving by 5 steps one row in the 5-column grid and wraps between the top and bottom
            // rows. With 15 tiles, cursor 2 goes to 12. If cardTotal is not a multiple of 5, the
            // column shifts on wrap.
            cursor = (byte) ((cursor + cardTotal - 5) % cardTotal);
        } else if (GameScreen.consumeKey((byte) 1, true) || GameScreen.consumeKey((byte) 17, true)) {
            cursor = (byte) ((cursor + 5) % cardTotal);
        } else if (GameScreen.consumeKey((byte) 3, true) || GameScreen.consumeKey((byte) 15, true)) {
            cursor = (byte) ((cursor + 1) % cardTotal);
        } else if (GameScreen.consumeKey((byte) 2, true) || GameScreen.consumeKey((byte) 13, true)) {
            // Left scans backwards past empty slots so the cursor does not bounce forward again.
            // The other directions rely on the forward skip below, which may land on a later slot
            // than the one pressed toward.
            do {
                cursor = (byte) ((cursor + cardTotal - 1) % cardTotal);
            } while (pixelBuffer[cursor] == -1);
        }
        // Skip over empty slots
        while (pixelBuffer[cursor] == -1) {
            cursor = (byte) ((cursor + 1) % cardTotal);
        }
    }

    private static void updateRound() {
        // A player flagged in handleInput goes straight to endRound without a second score update.
        if (done[cardTop]) {
            endRound();
            if (phase == 10) {
                pauseTime = 0L;
            }
            return;
        }
        if (fast) {
            scores[cardTop] += cardCode;
            levels2[cardTop] += cardCode;
        }
        if (playCounts[cardTop] >= hitCounts[phase]) {
            // Remaining time in whole seconds, times 10. For example, 12 500 ms left gives 12 s,
            // which gives 120 points. The sub-second remainder is dropped.
            int timeBonus = (int) ((startTimes[cardTop] - pauseTime) / 1000L) * 10;
            scores[cardTop] += timeBonus;
            levels2[cardTop] += timeBonus;
            hardness = 0;
            endRound();
            return;
        }
        Carousel.setupList(lockSprites, (short) 176, (short) 104, 0, lockSprites.length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
        for (int z = 0; z < 4; z++) {
            // Uses the same reset value as endRound, so both paths leave the slots at one starting
            // offset.
            counters[z] = -352;
        }
        offsetX = (short) (148 + GameScreen.randomRange(2));
        int timeBonus = (int) ((startTimes[cardTop] - pauseTime) / 1000L) * 10;
        String string = GameLoop.textsPrimary[offsetX] + " (" + GameLoop.textsPrimary[158] + timeBonus + ")";
        layoutWithSlot(string, 0);
        animCounter = 0;
        hardness = 0;
        phase2 = 5;
    }

    private static void handleInput() {
        Carousel.update();
        animCounter++;
        if (Carousel.confirmed) {
            if (Carousel.selectedIndex == 0) {
                hardness = 0;
                endRound();
                return;
            }
            // Any choice other than index 0 starts the phase2 6 countdown. The countdown uses the
            // remaining time in whole seconds, without the ×10 applied in updateRound.
            phase2 = 6;
            cardLeft = (int) ((startTimes[cardTop] - pauseTime) / 1000L);
            cardOffset = 0;
            finished[cardTop] = true;
            ageValues[cardTop] = 0;
            ageLimits[cardTop] = 0;
            // Marking the round finished makes the next updateRound end it directly.
            done[cardTop] = true;
        }
    }

    private static void updateBonus() {
        if (cardLeft > 0) {
            if (isActionPressed()) {
                // Pressing action banks all remaining ticks at once. This totals the same as
                // letting them count down, at 10 points per tick.
                ageValues[cardTop] += cardLeft * 10;
                cardLeft = 0;
            } else if (++cardOffset > 2) {
                cardOffset = 0;
                cardLeft--;
                ageValues[cardTop] += 10;
                ageLimits[cardTop] = 0;
            }
            if (cardLeft <= 0) {
                // After payout, up to 60 more calls pass before leaving the bonus, unless action
                // is pressed.
                offsetY = 60;
            }
            return;
        }
        if (isActionPressed() || --offsetY < 0) {
            // Screen 30 is requested only once cardRight reaches zero. Every earlier pass returns
            // through endRound.
            if (--cardRight > 0) {
                hardness = 0;
                endRound();
            } else {
                GameLoop.requestScreen(30);
            }
        }
    }

    private static void endRound() {
        // The same per-level limit used in updateRound decides when play leaves for screen 23. The
        // last result code is kept before that switch.
        if (itemBonus >= hitCounts[phase]) {
            slotHeight = slotX;
            GameLoop.requestScreen(23);
            return;
        }
        itemCount = -1;
        cueF = -1;
        cueG = 0;
        for (int i = 0; i < 4; i++) {
            counters[i] = -352;
        }
        GameLoop.requestScreen(1);
    }

    /**
     * Any of three keys counts as the action press.
     */
    private static boolean isActionPressed() {
        return GameScreen.consumeKey((byte) 4, true)
                || GameScreen.consumeKey((byte) 5, true)
                || GameScreen.consumeKey((byte) 14, true);
    }
}
