import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {
    private static boolean ready;
    static int mode;
    private static byte phase;
    private static byte[][][] categorySlots = {
        {{1, 2, 4}, {0}, {3, 5}, {0}, {6, 7}},
        {{0, 1, 2, 3, 4, 5, 6, 7}},
        {{8, 9, 13, 11, 10, 14, 15}}
    };
    static byte[][] counts = {{0, 0, 0}, {0}, {0, 0}, {0}, {0, 0}};
    private static short[] hitCounts = {32, 32, 2, 10, 10, 32, 6, 6, 2, 8, 3, 10, 10, 8, 6, 32}; // items per phase
    private static boolean confirmed;
    private static short[] rowBuffer;               // group << 9 | item, per generated item
    private static int cellSize;                    // height of a cell image plus 2 pixels
    private static short[] indexBuffer;             // five consecutive indices per generated item
    private static int cueA;
    static int index;
    private static int entryCount;
    private static short baseIndex;
    private static short achievementShown;          // position in lanes
    private static boolean[][] blockedCells;
    private static byte[] slots;
    private static int[] scores;
    static int pendingSound;
    private static int pendingValue;
    private static boolean dirty2;
    static int[][] achievementFlags;          // per-group bitmap of used items, 16 per entry
    static int[] bitCounts;                   // per-group count of used items
    static int entries;
    private static int cueD;
    private static int cueE;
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
    private static int[] levels2;
    private static Image[] icons;
    private static Graphics[] graphicsBuffers;
    private static Image backImage;
    private static Graphics backGraphics;
    private static int[] scrollOffsets;             // groups chosen for the current phase
    private static int cueJ;
    private static int[] lanes;                     // chosen group slot per generated item
    private static int cueK;                        // number of groups in use
    private static int barWidth2;
    private static int barHeight2;
    static int lastSlot;
    static int lastEntryCount;
    static int firstScore;
    static int firstRank;
    static String defaultLabel;
    static int pageSlot;
    static int pageEntries;
    static int[] savedLevels;
    static int[] bestScores;
    static String[] savedNames;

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
                cueA = 0;
                index = 0;
                entryCount = 0;
                names[0] = CodeBreakGame.guessCodes[0];
                confirmed = true;
                for (int i = 0; i < counts.length; i++) {
                    for (int j = 0; j < counts[i].length; j++) {
                        counts[i][j] = 0;
                    }
                }
                if (CodeBreakGame.cheatActive) {
                    // With the cheat active, play starts at the last slot of the first category.
                    entryCount = categorySlots[0].length - 1;
                }
            }
            else if (mode == 2) {
                cueA = 0;
                // Mode 2 starts with index at -1, not 0.
                index = -1;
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
            index = lastSlot;
            entryCount = lastEntryCount;
            cueA = 0;
            entries = 1;
            confirmed = false;
            levels2[0] = firstScore;
            levels[0] = firstRank;
            names[0] = defaultLabel;
        }
        // Restore saved state for mode 2
        else if (mode == 2) {
            index = pageSlot;
            cueA = 0;
            entries = pageEntries;
            for (int i = 0; i < 4; i++) {
                levels2[i] = savedLevels[i];
                levels[i] = bestScores[i];
                names[i] = savedNames[i];
            }
        }

        // Clamp to the size of the first category
        if (entryCount > categorySlots[0].length - 1) {
            entryCount = categorySlots[0].length - 1;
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
                graphicsBuffers[side].setColor(ColorUtil.blendColor(edge, shade, y * 255 / (cellSize >> 1)));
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
            int argb = ColorUtil.blendColor(16704860, 13016832, step * 255 / half);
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

        achievementShown = 0;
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
            baseIndex = (short) ((rowBuffer[item] & 255) * 5);
            for (int t = 0; t < 5; t++) {
                // indexBuffer must hold five entries per item, which is 160 for the largest phase
                // (32 items).
                indexBuffer[pos] = (short) (baseIndex + t);
                pos++;
            }
        }

        // Loading happens once per group in use, and each load is given the same full index
        // buffer.
        for (int item = 0; item < cueK; item++) {
            Effects.loadSlot(3 + scrollOffsets[item], GameLoop.stringGroups[scrollOffsets[item]], indexBuffer);
        }

        // Reset the four rows
        for (int item = 0; item < 4; item++) {
            slots[item] = 0;
            for (int t = 0; t < 10; t++) {
                blockedCells[item][t] = false;
            }
        }

        // The current lane starts at the group of the first generated item.
        cueJ = lanes[achievementShown];
    }
}
