import javax.microedition.lcdui.Graphics;

/**
 * Static state and drawing for the result and record screens. updateRecords folds entries into the
 * per-phase top-three tables and unlocks achievements.
 */
public final class GameBoard {
    private static boolean ready;
    private static int arrowLeftX;
    private static int arrowY;
    private static int arrowRightX;
    private static int arrowRightY;
    static int mode;
    private static byte phase;
    private static byte[][][] categorySlots = new byte[][][]{
        new byte[][]{{1, 2, 4}, {0}, {3, 5}, {0}, {6, 7}},
        new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}},
        new byte[][]{{8, 9, 13, 11, 10, 14, 15}}
    };
    static byte[][] counts = new byte[][]{{0, 0, 0}, {0}, {0, 0}, {0}, {0, 0}};
    private static int bonus;
    static final byte[][] colorPairs = new byte[][]{{28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 41}, {42, 43},
        {44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 53}, {42, 43}, {54, 55}, {56, 57}};
    private static short[][] scoreValues = new short[][]{{5, 7, 9}, {500, 1500, 3000}, {600, 900, 1200}, {600, 1200, 2400}, {600, 1200, 2400}, {400, 800, 1200}, {400, 800, 1200}, {400, 800, 1200}};
    private static short[] hitCounts = new short[]{32, 32, 2, 10, 10, 32, 6, 6, 2, 8, 3, 10, 10, 8, 6, 32};
    private static short[] achievementNames = new short[]{0, 0, 250, 500, 700};
    private static boolean hasBonus;
    private static int hitY;
    private static boolean[][] coverage;
    private static short[][] layoutRects;
    private static int categoryIndex;
    static int index;
    private static int entryCount;
    private static short baseIndex;
    private static short achievementShown;
    static long lastTickTime;
    private static boolean[] done;
    private static int[] scores;
    private static int[] ageValues;
    static final int[][] achievementFlags;
    static int entries;
    private static int playerIndex;
    private static byte[] moveCounts;
    private static byte[] extraCounts;
    private static byte[] levelCounts;
    private static byte[] otherCounts;
    private static long[] stampsA;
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
    private static int bestIndex;
    static int insertIndex;
    private static int[] levels2;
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

    private static void drawShadedBar(Graphics graphics, int x, int y, int width, int height, int colorA, int colorB, int slant) {
        // The strips after the first are width/10 wide. Example: width 100 gives 10-pixel strips,
        // and strip 3 starts at x+30 with blend 76.
        int step = width / 10;
        // Strips 1 to 8 take the blend. Strips 0 and 9 are left to the slanted end caps below.
        // Each strip is drawn one pixel wider so integer rounding leaves no gaps.
        for (int s = 1; s < 9; s++) {
            graphics.setColor(ColorUtil.blendColor(colorA, colorB, s * 255 / 10));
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
            lastSlot = index;
            lastEntryCount = entryCount;
            rowCount = 1;
            // categorySlots has 3 rows, so any index above 2 clears the flag.
            if (index > categorySlots.length - 1) {
                CodeBreakGame.cheatEnabled = false;
            }

            firstScore = levels2[0];
            firstRank = levels[0];
            defaultLabel = names[0];
            ready = false;
            // ready is raised at most once per phase, because revealedSlots is set at the same
            // moment. It takes only the first threshold and uses the score without ageValues.
            if (scores[playerIndex] >= scoreValues[phase][0] && !CodeBreakGame.revealedSlots[phase]) {
                ready = true;
                CodeBreakGame.revealedSlots[phase] = true;
            }
        } else if (mode == 2) {
            CodeBreakGame.cheatSeen = true;
            // categorySlots[2][0] holds 7 ids, so any index above 6 clears the flag.
            if (index > categorySlots[mode][0].length - 1) {
                CodeBreakGame.cheatSeen = false;
            }

            pageSlot = index;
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
                    if (scores[playerIndex] + ageValues[playerIndex] >= scoreValues[phase][k]) {
                        // Stores how many of the phase's ascending thresholds the total reached,
                        // and Math.max keeps a slot from ever going down. Example: phase 1
                        // thresholds 500/1500/3000 and a total of 2000 give 2.
                        counts[categoryIndex][index] = (byte) Math.max(k + 1, counts[categoryIndex][index]);
                    }
                }
            }

            if (mode == 2) {
                for (k = 0; k < entries; k++) {
                    // Strict comparisons keep the earliest entry on ties. bestTime keeps the
                    // lowest stamp, the others the highest. The bests are compared against values
                    // left from earlier calls; nothing here resets them.
                    if (levels2[k] > bestScore) {
                        bestScore = levels2[k];
                        bestScoreIndex = (byte) k;
                    }

                    if (moveCounts[k] > bestMoves) {
                        bestMoves = moveCounts[k];
                        bestMovesIndex = (byte) k;
                    }

                    if (stampsA[k] < bestTime) {
                        bestTime = stampsA[k];
                        bestTimeIndex = (byte) k;
                    }

                    if (levelCounts[k] > bestLevel) {
                        bestLevel = levelCounts[k];
                        bestLevelIndex = (byte) k;
                    }
                }
            }

            // Unlock achievements not yet earned, recording the name of the player who earned them
            if (!CodeBreakGame.achievementFlags[0] && !CodeBreakGame.unlockedFlags[0] && levelCounts[bestIndex] >= 10) {
                CodeBreakGame.unlockedFlags[0] = true;
                CodeBreakGame.achievementFlags[0] = true;
                CodeBreakGame.menuLabels[0] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            if (!CodeBreakGame.achievementFlags[1] && !CodeBreakGame.unlockedFlags[1] && levelCounts[bestIndex] >= 20) {
                CodeBreakGame.unlockedFlags[1] = true;
                CodeBreakGame.achievementFlags[1] = true;
                CodeBreakGame.menuLabels[1] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            // The stamp must be above zero, so an entry with a zero stamp never earns the time
            // achievements.
            if (!CodeBreakGame.achievementFlags[2] && !CodeBreakGame.unlockedFlags[2] && stampsA[bestIndex] > 0L && stampsA[bestIndex] <= 1000L) {
                CodeBreakGame.unlockedFlags[2] = true;
                CodeBreakGame.achievementFlags[2] = true;
                CodeBreakGame.menuLabels[2] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            if (!CodeBreakGame.achievementFlags[3] && !CodeBreakGame.unlockedFlags[3] && stampsA[bestIndex] > 0L && stampsA[bestIndex] <= 500L) {
                CodeBreakGame.unlockedFlags[3] = true;
                CodeBreakGame.achievementFlags[3] = true;
                CodeBreakGame.menuLabels[3] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            if (!CodeBreakGame.achievementFlags[4] && !CodeBreakGame.unlockedFlags[4] && scores[bestIndex] + ageValues[bestIndex] >= 5000) {
                CodeBreakGame.unlockedFlags[4] = true;
                CodeBreakGame.achievementFlags[4] = true;
                CodeBreakGame.menuLabels[4] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            if (!CodeBreakGame.achievementFlags[5] && !CodeBreakGame.unlockedFlags[5] && scores[bestIndex] + ageValues[bestIndex] >= 10000) {
                CodeBreakGame.unlockedFlags[5] = true;
                CodeBreakGame.achievementFlags[5] = true;
                CodeBreakGame.menuLabels[5] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            // Only phases 4 and 10 qualify, and the moves must equal hitCounts for that phase (10
            // and 3).
            if (!CodeBreakGame.achievementFlags[6] && !CodeBreakGame.unlockedFlags[6] && (phase == 4 || phase == 10) && moveCounts[bestIndex] == hitCounts[phase]) {
                CodeBreakGame.unlockedFlags[6] = true;
                CodeBreakGame.achievementFlags[6] = true;
                CodeBreakGame.menuLabels[6] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            // Only phases 7 and 13 qualify, with hitCounts 6 and 8 respectively.
            if (!CodeBreakGame.achievementFlags[7] && !CodeBreakGame.unlockedFlags[7] && (phase == 7 || phase == 13) && moveCounts[bestIndex] == hitCounts[phase]) {
                CodeBreakGame.unlockedFlags[7] = true;
                CodeBreakGame.achievementFlags[7] = true;
                CodeBreakGame.menuLabels[7] = new String(names[bestIndex]);
                CodeBreakGame.selectedLevel++;
            }

            boolean allFilled;
            byte filled;
            if (!CodeBreakGame.achievementFlags[8] && !CodeBreakGame.unlockedFlags[8]) {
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
                    CodeBreakGame.achievementFlags[8] = true;
                    CodeBreakGame.menuLabels[8] = new String(names[bestIndex]);
                    CodeBreakGame.selectedLevel++;
                }
            }

            if (!CodeBreakGame.achievementFlags[9] && !CodeBreakGame.unlockedFlags[9]) {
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
                    CodeBreakGame.achievementFlags[9] = true;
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
            ColorUtil.drawImageScaled(172, x, y, tint, tint, 256, 0);
        } else {
            ColorUtil.drawImage(172, x, y, 0, 0);
        }

        if (kind == 0) {
            if (tint != 256) {
                ColorUtil.drawImageScaled(173, x, y, tint, tint, 256, 0);
                ColorUtil.drawImageScaled(176, x, y, tint, tint, 256, 0);
                ColorUtil.drawImageScaled(174, x, y, tint, tint, 256, 0);
            } else {
                // The condition reduces to blink being set and the current bitPattern entry being
                // non-zero.
                if (blink && (!blink || bitPattern[GameLoop.repaintCount % bitPattern.length] != 0)) {
                    ColorUtil.drawImage(173, x, y, 0, 0);
                    ColorUtil.drawImage(175, x, y, 0, 0);
                } else {
                    ColorUtil.drawImage(173, x, y, 0, 0);
                    ColorUtil.drawImage(176, x, y, 0, 0);
                }

                ColorUtil.drawImage(174, x, y, 0, 0);
                // The overlay is shown for 5 of every 60 repaints.
                if (GameLoop.repaintCount % 60 < 5) {
                    ColorUtil.drawImage(177, x, y, 0, 0);
                }
            }
        } else if (kind == 2) {
            // Kind 2 ignores tint and always draws at full size.
            ColorUtil.drawImage(173, x, y, 0, 0);
            if (blink && (!blink || bitPattern[GameLoop.repaintCount % bitPattern.length] != 0)) {
                ColorUtil.drawImage(179, x, y, 0, 0);
            } else {
                ColorUtil.drawImage(176, x, y, 0, 0);
            }

            ColorUtil.drawImage(181, x, y, 0, 0);
            if (GameLoop.repaintCount % 60 < 5) {
                ColorUtil.drawImage(177, x, y, 0, 0);
            }
        } else if (kind == 1) {
            if (tint != 256) {
                ColorUtil.drawImageScaled(173, x, y, tint, tint, 256, 0);
                ColorUtil.drawImageScaled(178, x, y, tint, tint, 256, 0);
                ColorUtil.drawImageScaled(176, x, y, tint, tint, 256, 0);
            } else {
                ColorUtil.drawImage(173, x, y, 0, 0);
                ColorUtil.drawImage(178, x, y, 0, 0);
                if (blink && (!blink || bitPattern[GameLoop.repaintCount % bitPattern.length] != 0)) {
                    ColorUtil.drawImage(176, x, y, 0, 0);
                } else {
                    ColorUtil.drawImage(179, x, y, 0, 0);
                }

                // The overlay is shown on repaints 0-5 and 13-17 of every 60.
                if (GameLoop.repaintCount % 60 < 6 || GameLoop.repaintCount % 60 > 12 && GameLoop.repaintCount % 60 < 18) {
                    ColorUtil.drawImage(180, x, y, 0, 0);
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
            ColorUtil.drawText(graphics, 0, new StringBuffer().append(GameLoop.textsPrimary[colorPairs[phase][0]]).append(" ").append(GameLoop.textsPrimary[colorPairs[phase][1]]).toString(), 176, top, 2, 3, -1);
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
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[115], labelX, rowY, 1, 6, -1);
                        ColorUtil.drawText(graphics, 0, String.valueOf(scores[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 2:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[116], labelX, rowY, 1, 6, -1);
                        if (bonus == -1) {
                            ColorUtil.drawText(graphics, 0, "-", valueX, rowY, 1, 10, -1);
                        } else {
                            ColorUtil.drawImage(169 + bonus, valueX, rowY, 0, 0);
                        }
                        break;
                    case 3:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[117], labelX, rowY, 1, 6, -1);
                        ColorUtil.drawText(graphics, 0, String.valueOf(scores[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 4:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[118], labelX, rowY, 1, 6, -1);
                        ColorUtil.drawText(graphics, 0, String.valueOf(moveCounts[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 5:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[119], labelX, rowY, 1, 6, -1);
                        ColorUtil.drawText(graphics, 0, String.valueOf(extraCounts[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 6:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[120], labelX, rowY, 1, 6, -1);
                        ColorUtil.drawText(graphics, 0, String.valueOf(levelCounts[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 7:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[121], labelX, rowY, 1, 6, -1);
                        ColorUtil.drawText(graphics, 0, String.valueOf(otherCounts[bestIndex]), valueX, rowY, 1, 10, -1);
                        break;
                    case 8:
                        // Toggles the 512 flag every 5 repaints, so this row flashes.
                        int blinkShift = GameLoop.repaintCount % 10 < 5 ? 0 : 512;
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[12], labelX, rowY, 1, 36 | blinkShift, -1);
                        ColorUtil.drawText(graphics, 0, new StringBuffer().append(names[bestScoreIndex]).append(" (").append(bestScore).append(")").toString(), valueX, rowY, 1, 24 | blinkShift, -1);
                        break;
                    case 9:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[13], labelX, rowY, 1, 6, -1);
                        String timeText = new StringBuffer().append(bestTime).append(GameLoop.textsPrimary[10]).toString();
                        if (bestTime > 999L) {
                            timeText = new StringBuffer().append(bestTime / 1000L).append("'").append(bestTime % 1000L / 100L).append(GameLoop.textsPrimary[11]).toString();
                        }

                        if (bestTime > 9999L) {
                            timeText = new StringBuffer().append(bestTime / 1000L).append(GameLoop.textsPrimary[11]).toString();
                        }
                        ColorUtil.drawText(graphics, 0, new StringBuffer().append(names[bestTimeIndex]).append(" (").append(timeText).append(")").toString(), valueX, rowY, 1, 10, -1);
                        break;
                    case 10:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[14], labelX, rowY, 1, 6, -1);
                        ColorUtil.drawText(graphics, 0, new StringBuffer().append(names[bestLevelIndex]).append(" (").append(bestLevel).append(")").toString(), valueX, rowY, 1, 10, -1);
                        break;
                    case 11:
                        ColorUtil.drawText(graphics, 0, GameLoop.textsPrimary[15], labelX, rowY, 1, 6, -1);
                        ColorUtil.drawText(graphics, 0, new StringBuffer().append(names[bestMovesIndex]).append(" (").append(bestMoves).append(")").toString(), valueX, rowY, 1, 10, -1);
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
                ColorUtil.drawText(graphics, 0, new StringBuffer().append(k + 1).append(". ").append(CodeBreakGame.optionLabels[phase][k]).toString(), labelX, rowY, 2, 6, -1);
                ColorUtil.drawText(graphics, 0, String.valueOf(CodeBreakGame.optionCounts[phase][k]), valueX, rowY, 2, 10, -1);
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
            ColorUtil.drawText(graphics, 1, pageText, 176, bottom, 2, 3, -1);
            // Arrows show on 10 of every 20 repaints. Their positions are stored only on frames
            // where they are drawn.
            if (GameLoop.repaintCount % 20 < 10) {
                int textWidth = ColorUtil.measureText(1, pageText, 2);
                arrowLeftX = 176 - textWidth;
                arrowY = bottom;
                arrowRightX = textWidth + 176;
                arrowRightY = bottom;
                ColorUtil.drawImage(16, 176 - textWidth, bottom, 0, 0);
                ColorUtil.drawImage(17, textWidth + 176, bottom, 0, 0);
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

}
