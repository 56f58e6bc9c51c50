import javax.microedition.lcdui.Graphics;

/**
 * Draws every game screen from static state. The current Engine.state and overlay mode pick the
 * screen, and drawing also advances several animation counters and sets the soft keys.
 */
public final class GameBoard {
    private static boolean enabled;
    private static byte[][] pairTable = {{8}, {7}};
    private static byte[][] lockSprites = {{7}, {8}};
    private static int arrowLeftX;
    private static int arrowLeftY;
    private static int arrowRightX;
    private static int arrowRightY;
    private static int[] slotLeft = new int[4];
    private static int[] slotTop = new int[4];
    private static int[] slotRight = new int[4];
    private static int[] slotBottom = new int[4];
    static int mode;
    private static byte phase;
    /**
     * Each mode's row is a list of columns and each column a list of phase ids. Mode 0 has five
     * columns of 3, 1, 2, 1 and 2 entries; modes 1 and 2 have a single column.
     */
    private static byte[][][] categorySlots = {{{1, 2, 4}, {0}, {3, 5}, {0}, {6, 7}}, {{0, 1, 2, 3, 4, 5, 6, 7}},
            {{8, 9, 13, 11, 10, 14, 15}}};
    /**
     * Indexed [column][row] and shaped like the mode 0 columns of categorySlots. A value above
     * zero draws a badge sprite numbered 168 + value.
     */
    static byte[][] counts = {{0, 0, 0}, {0}, {0, 0}, {0}, {0, 0}};
    private static int popupStep;
    private static int resultState;
    private static int backdropTop;
    private static int backdropBottom;
    private static int resultY;
    private static int resultIcon;
    private static int[] digitIcons = new int[4];
    /**
     * Per-phase arrays below hold 16 entries, one for each phase id 0 to 15.
     */
    private static byte[][] activeMask = {{1}, {1}, {1}, {0}, {1}, {1}, {1}, {1}, {1}, {0}, {1}, {0}, {1}, {1}, {1}, {0}};
    static final byte[][] colorPairs = {{28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 41}, {42, 43},
            {44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 53}, {42, 43}, {54, 55}, {56, 57}};
    private static byte[] digitOffsets = {30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37, 38, 39};
    private static byte[] backgroundIds = {64, 65, 66, 67, 68, 69, 70, 71, 66, 67, 68, 69, 70, 71, 72, 73};
    private static int[][] textIds = {{59, 60}, {61, 62}, {63, 64}, {66, 67}, {68, 147, 157, 160}, {69, 70}, {71, 72, 73},
            {74}, {75}, {76, 77}, {78, 79, 159, 161}, {80, 81}, {82, 83, 84}, {74}, {82, 85, 86}, {87, 88, 89, 90}};
    /**
     * Row 0 holds cell positions on the phase 0 progress bar, not points. 5, 7 and 9 place the
     * level markers at x = 96, 134 and 172.
     */
    private static short[][] scoreValues = {{5, 7, 9}, {500, 1500, 3000}, {600, 900, 1200}, {600, 1200, 2400},
            {600, 1200, 2400}, {400, 800, 1200}, {400, 800, 1200}, {400, 800, 1200}};
    /**
     * Once questionCount reaches this value for the phase, the panel, timer and bar are offset by
     * the first slot's slide.
     */
    private static short[] hitCounts = {32, 32, 2, 10, 10, 32, 6, 6, 2, 8, 3, 10, 10, 8, 6, 32};
    /**
     * Time limits in milliseconds, one per phase.
     */
    private static int[] durations = {36000, 50000, 10000, 10000, 30000, 20000, 10000, 20000, 9000, 50000, 15000, 20000, 30000,
            30000, 15000, 30000};
    private static byte[] gates = {1, 1, 5, 1, 1, 1, 1, 1, 8, 1, 1, 3, 1, 1, 1, 1};
    /**
     * 1 means the timer counts down against the current player's own deadline instead of the phase
     * duration.
     */
    private static byte[] isRepeat = {1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1};
    private static int[][] penaltyValues = {{1}, {0, 100, 250, 500, 1000, 1500, 2500}, {100}, {400}, {0}, {0}, {0},
            {100, 150, 200, 250, 350, 500}, {200}, {400}, {0}, {500}, {100}, {300}, {0}, {0}};
    /**
     * One x offset per entry of the phase 1 penalty ladder, 29 pixels apart. There are seven
     * offsets, matching the seven values in penaltyValues[1].
     */
    private static short[] barOffsets = {31, 60, 89, 118, 147, 176, 205};
    private static int fuseState;
    private static int fuseDelay;
    private static int fuseTicks;
    private static int explodeRing;
    private static int fuseProgress;
    private static int fuseSize;
    private static int targetCount;
    private static long savedTime;
    private static int[][] fusePath;
    private static int[] hexUnits;
    private static int[] hexValues;
    private static int[][] hexCenters;
    private static long countdownStart;
    private static int explodeStep;
    private static int cursorIndex;
    private static boolean exploding;
    private static int[] hitMarks;
    private static short[] sequence;
    private static boolean[] resolved;
    private static short[] enteredColors;
    private static int enteredCount;
    private static int resultStep;
    private static boolean showWager;
    private static int wager;
    private static int transferStep;
    private static int transferOffset;
    private static int transferFrom;
    private static int transferAmount;
    private static long[] playerTimes;
    private static int timeIndex;
    private static int introState;
    private static int animCounter;
    private static int[] wheelCenter;
    private static int[][] wheelPoints;
    private static int[][] segmentColors;
    private static boolean wheelSettled;
    private static byte soundId;
    private static byte[] segmentShades;
    private static int textProgress;
    private static int titleColor;
    private static int hintIndex;
    private static boolean showingHint;
    private static short[] hintTextIds;
    private static int recordStep;
    private static int recordHighlight;
    private static int recordOffset;
    private static int recordPanelWidth;
    private static int recordPanelHeight;
    private static int slideState;
    private static int logoX;
    private static int logoY;
    private static int animMode;
    private static int animTicks;
    private static int logoScaleX;
    private static int logoScaleY;
    private static int titleOffset;
    private static int titleSpeed;
    private static int panelShift;
    private static short[][] layoutTable;
    private static int panelY;
    private static int panelHeight;
    private static int lineSpacing;
    private static int itemTop;
    private static int itemGap;
    private static int itemHeight;
    private static short[] summaryTextIds;
    private static int cursorColumn;
    static int cursorRow;
    private static int backdropIndex;
    private static int unlockedColumns;
    private static byte[] answerOrder;
    private static short answerBase;
    private static short questionCount;

    /**
     * Called once per frame. Many branches advance counters (animTicks, textProgress, panelShift,
     * frameShrink, cursorIndex), so calling it twice in one frame speeds those animations up.
     */
    static void render(Graphics graphics) {
        // Any overlay mode replaces the whole screen and later forces the soft keys to (9, -1).
        if (overlayMode != 0) {
            Game.drawScene(graphics, 45);
            if (overlayMode == 1) {
                Resources.drawText(graphics, 1, Engine.texts[105], 176, 207, 0, 3, -1);
            } else if (overlayMode == 2) {
                Resources.drawText(graphics, 1, Engine.extraTexts[50], 176, 207, 0, 3, -1);
            }
            Overlay.draw(graphics);
        } else if (Engine.state == 35) {
            renderSpecial(graphics);
        } else if (Engine.state == 18) {
            drawBackground(graphics, 0, 1);
            drawPanel(graphics, 14, 13, 323, 41);
            System.out.println("7777777777777777777777");
            Resources.drawText(graphics, 1, Engine.texts[20], 28, 33, 0, 6, -1);
            int rowHeight = Resources.spriteFrames[152][4] + 2;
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
                    // Columns beyond unlockedColumns are drawn before the shade so they end up
                    // dimmed. Unlocked ones are drawn after it at full brightness.
                    if (column > unlockedColumns) {
                        Resources.drawSprite(152 + categorySlots[mode][column][row], gridLeft + column * columnWidth,
                                columnTop + row * rowHeight, 0, 0);
                    }
                }
            }
            Resources.shadeRect(graphics, 14, gridTop, 323, rowHeight * 3 + 2, 0, 120);
            for (int column = 0; column < categorySlots[mode].length; column++) {
                int columnTop = gridTop + (rowHeight >> 1) * 3 - (categorySlots[mode][column].length - 1) * rowHeight / 2;
                for (int row = 0; row < categorySlots[mode][column].length; row++) {
                    if (column <= unlockedColumns) {
                        Resources.drawSprite(152 + categorySlots[mode][column][row], gridLeft + column * columnWidth,
                                columnTop + row * rowHeight, 0, 0);
                        // The cursor sprite shows on 3 of every 5 frames and is hidden while a
                        // hint is open.
                        if (cursorRow == row && cursorColumn == column && Engine.frame % 5 < 3 && !showingHint) {
                            Resources.drawSprite(162, gridLeft + column * columnWidth, columnTop + row * rowHeight, 0, 0);
                        }
                    }
                }
            }
            for (int column = 0; column < categorySlots[mode].length; column++) {
                int columnTop = gridTop + (rowHeight >> 1) * 3 - (categorySlots[mode][column].length - 1) * rowHeight / 2;
                for (int row = 0; row < categorySlots[mode][column].length; row++) {
                    if (counts[column][row] > 0) {
                        Resources.drawSprite(168 + counts[column][row], gridLeft + column * columnWidth + 11,
                                columnTop + row * rowHeight - 11, 0, 0);
                    }
                }
            }
            // Rendering writes phase from the cursor position, so the detail screens drawn later
            // (background sprite, timer, bars) show the category that was last highlighted on this
            // grid.
            phase = categorySlots[mode][cursorColumn][cursorRow];
            int infoTop = gridTop + rowHeight * 3 + 26;
            if (!showingHint) {
                drawPanel(graphics, 14, infoTop, 323, 59);
            }
            System.out.println("8888888888888888888888");
            if (!showingHint) {
                Resources.drawText(graphics, 0,
                        new StringBuffer().append(Engine.texts[colorPairs[phase][0]]).append(" ")
                                .append(Engine.texts[colorPairs[phase][1]]).toString(),
                        28, infoTop + 14 + 1, 2, 6, titleColor);
                Resources.drawText(graphics, 0,
                        new StringBuffer().append(Engine.texts[58]).append(Game.optionCounts[phase][0]).toString(), 28,
                        infoTop + 59 - 14 - 1, 1, 6, -1);
            }
            boolean iconBlinking = false;
            // The hint text is revealed textProgress << 1 characters at a time, so comparing
            // textProgress with half the length keeps the icon blinking until the whole hint is
            // shown.
            if (showingHint && textProgress < Engine.texts[hintTextIds[hintIndex]].length() >> 1) {
                iconBlinking = true;
            }
            drawStatusIcon(308, 416, 2, 256, iconBlinking);
            if (!showingHint) {
                int lineY = infoTop + 59 + Resources.fontHeights[0];
                byte lineHeight = Resources.fontHeights[0];
                for (int level = 0; level < scoreValues[phase].length; level++) {
                    Resources.drawSprite(level + 169, 36, lineY - 1, 0, 0);
                    Resources.drawText(graphics, 0, String.valueOf(scoreValues[phase][level]),
                            14 + Resources.textWidth(0, "00", 2) + 22, lineY + 1, 1, 6, -1);
                    lineY += lineHeight;
                }
                Engine.leftSoftKey = 9;
            } else {
                Resources.drawWrappedText(graphics, textLayout, textLines, null, 176, 52, 264, 0, 2, 16, 3,
                        textProgress << 1, true, false);
                Engine.leftSoftKey = 12;
            }
            Engine.rightSoftKey = 13;
        } else if (Engine.state == 20) {
            drawBackdrop(graphics, frameX, frameY, frameWidth, frameHeight, 2, backdropColors[backdropIndex][0],
                    backdropColors[backdropIndex][1]);
            switch (animMode) {
                case 0:
                    // Ticks 16 to 20 stretch the logo horizontally in 86-unit steps up to 430
                    // while the height stays at 82.
                    if (animTicks > 15 && animTicks <= 20) {
                        logoScaleX = (animTicks - 15) * 86;
                        logoScaleY = 82;
                        break;
                    }
                    if (animTicks > 20) {
                        int previousScaleX = logoScaleX;
                        int previousScaleY = logoScaleY;
                        // Width and height trade places each frame while closing a fifth of their
                        // gap. For example, 430/82 becomes 151/361, then 319/193. At tick 32 both
                        // are forced to 255 if they still differ.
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
                    if (animTicks > 10 && logoScaleX < 255) {
                        // The step (255 - x) / 4 + 1 is never larger than the remaining gap, so
                        // the scale lands exactly on 255.
                        logoScaleX += (255 - logoScaleX) / 4 + 1;
                    }
                    logoScaleY = logoScaleX;
                    break;
                case 2:
                    // pulsing scale
                    if (Engine.frame % 40 < 20) {
                        logoScaleX = 215 + (Engine.frame % 20 << 1);
                    } else {
                        logoScaleX = 255 - (Engine.frame % 20 << 1);
                    }
                    logoScaleY = logoScaleX;
                    break;
                case 3:
                    logoX = titleSpeed;
                    break;
                default:
                    break;
            }
            // The title speed grows by 2 every frame. slideState 0 slides the titles in until the
            // offset passes 0, 1 holds them until tick 42, and 2 restarts from speed 0 and slides
            // them out the other way.
            titleSpeed += 2;
            if (slideState == 0 || slideState == 2) {
                titleOffset -= titleSpeed;
            }
            if (slideState == 0 && titleOffset < 0) {
                titleOffset = 0;
                slideState = 1;
            }
            if (slideState == 1 && animTicks > 42) {
                slideState = 2;
                titleSpeed = 0;
            }
            // Only at exactly (256, 256) is the background drawn without scaling.
            if (logoX == 256 && logoY == 256) {
                Resources.drawSprite(backgroundIds[phase], logoX, logoY, 0, 0);
            } else {
                Resources.drawScaledSprite(backgroundIds[phase], logoX, logoY, logoScaleX, logoScaleY, 255, 0);
            }
            // Title and subtitle use opposite offsets, so they move in opposite directions.
            Resources.drawText(graphics, 3, titleText, 176 + titleOffset, 41, 0, 3, -1);
            Resources.drawText(graphics, 3, subtitleText, 176 - titleOffset, 375, 0, 3, -1);
            animTicks++;
            Engine.leftSoftKey = 9;
            Engine.rightSoftKey = 13;
        } else if (Engine.state == 21) {
            drawBackground(graphics, 0, 13);
            // The arrow gap scales with the frame height and is 22 pixels at the full 416.
            int arrowGap = frameHeight * 22 / 416;
            drawFramedBox(graphics, frameX, frameY, frameWidth, frameHeight, arrowGap);
            int iconX;
            int iconY;
            int iconType;
            int iconScale;
            boolean iconBlinking;
            // frameStep is incremented even when the test fails, so on the first settled frame it
            // becomes frameSteps + 1, which is what turns on the left soft key further down.
            if (frameStep++ < frameSteps) {
                // fade from the backdrop colours to the dialog colour
                int topColor = Resources.blendColor(backdropColors[backdropIndex][0], 3355443, 255 * frameStep / frameSteps);
                int bottomColor = Resources.blendColor(backdropColors[backdropIndex][1], 3355443, 255 * frameStep / frameSteps);
                drawBackdrop(graphics, frameX, frameY, frameWidth, frameHeight, 2, topColor, bottomColor);
                // Scales are 8.8 fixed point. The logo is at natural size (256) when the frame is
                // 416 high. The arrows use 208 as their reference, so a 208-high frame gives 256
                // and a 416-high frame gives 512.
                int logoScale = (frameHeight << 8) / 416;
                Resources.drawScaledSprite(backgroundIds[phase], frameX + (frameWidth >> 1), frameY + (frameHeight >> 1),
                        logoScale, logoScale, 256 - 256 * frameStep / frameSteps, 0);
                int arrowScaleNow = (frameHeight << 8) / 208;
                Resources.drawScaledSprite(44, frameX + (frameWidth >> 1), frameY - arrowGap, arrowScaleNow, arrowScaleNow,
                        256, 0);
                Resources.drawScaledSprite(45, frameX + (frameWidth >> 1), frameY + frameHeight + arrowGap, arrowScaleNow,
                        arrowScaleNow, 256, 0);
                iconX = arrowX - arrowShift;
                iconY = 422;
                iconType = 0;
                iconScale = arrowScaleNow;
                iconBlinking = false;
            } else {
                graphics.setColor(3355443);
                graphics.fillRect(frameX, frameY, frameWidth, frameHeight);
                Resources.drawWrappedText(graphics, textLayout, textLines, null, frameX + 17, frameY + 17, frameWidth - 35,
                        0, 2, 16, 20, textProgress++, false, true);
                Resources.drawSprite(44, frameX + (frameWidth >> 1), frameY - arrowGap, 0, 0);
                Resources.drawSprite(45, frameX + (frameWidth >> 1), frameY + frameHeight + arrowGap, 0, 0);
                iconX = arrowX;
                iconY = 422;
                iconType = 0;
                iconScale = 256;
                // The icon blinks while the text is still being revealed, unless fast-forward is
                // on.
                if (textProgress < textLines[0].length() && !Engine.fastForward) {
                    iconBlinking = true;
                } else {
                    iconBlinking = false;
                }
            }
            drawStatusIcon(iconX, iconY, iconType, iconScale, iconBlinking);
            if (arrowShift > 0) {
                // The step is arrowShift / 4 + 1, which is never larger than arrowShift, so the
                // shift settles exactly on 0.
                arrowShift -= arrowShift / 4 + 1;
            }
            // Each step insets every side by frameShrink / 6 + 1 and never overshoots, so the
            // frame ends inset by exactly the starting frameShrink. For example, 60 shrinks by 11,
            // then 9, then 7, and so on down to 0.
            if (frameShrink > 0) {
                int shrink = frameShrink / 6 + 1;
                frameX += shrink;
                frameY += shrink;
                frameWidth -= shrink << 1;
                frameHeight -= shrink << 1;
                frameShrink -= shrink;
            }
            Engine.leftSoftKey = -1;
            if (frameStep > frameSteps) {
                if (!canContinue) {
                    Engine.leftSoftKey = 12;
                } else {
                    Engine.leftSoftKey = 9;
                }
            }
            Engine.rightSoftKey = 13;
        } else if (Engine.state != 33 && Engine.state != 34) {
            if (Engine.state == 30) {
                if (panelShift > 0) {
                    if (panelShift > 176) {
                        // Above half the screen the step grows as the panel leaves 352 (1 pixel at
                        // first); below half it shrinks toward 0. This gives a slide that eases in
                        // and out.
                        panelShift -= (352 - panelShift) / 3 + 1;
                    } else {
                        panelShift -= panelShift / 3 + 1;
                    }
                    // While sliding, the incoming background sits immediately to the right of the
                    // outgoing one, and the strip drawn at 352 - panelShift marks their seam.
                    drawBackground(graphics, 352 - panelShift, 162);
                } else {
                    panelShift = 0;
                }
                drawBackground(graphics, -panelShift, 16);
                graphics.setColor(0);
                graphics.fillRect(352 - panelShift - 1, 0, 2, 387);
                graphics.setColor(5308431);
                graphics.fillRect(352 - panelShift - 1, 387, 2, 29);
                drawStatusIcon(176 - panelShift, 375, 1, 256, Engine.stateTicks < textLines[0].length());
                Resources.drawWrappedText(graphics, textLayout, textLines, null, 176, 52, 264, 0, 2, 16, 3,
                        Engine.stateTicks, true, false);
                if (canContinue) {
                    Engine.leftSoftKey = 9;
                    Engine.rightSoftKey = 13;
                } else {
                    Engine.leftSoftKey = 12;
                    Engine.rightSoftKey = 13;
                }
            } else if (Engine.state == 31) {
                if (panelShift > 0) {
                    if (panelShift > 176) {
                        panelShift -= (352 - panelShift) / 3 + 1;
                    } else {
                        panelShift -= panelShift / 3 + 1;
                    }
                    // Mirror of state 30: the previous screen slides out to the left while the
                    // results backdrop follows at panelShift.
                    drawBackground(graphics, panelShift - 352, 16);
                    drawStatusIcon(panelShift - 352 + 176, 375, 1, 256, false);
                } else {
                    panelShift = 0;
                }
                graphics.setColor(153);
                graphics.fillRect(panelShift - 4, 0, 5, 390);
                graphics.setColor(5308431);
                graphics.fillRect(panelShift - 4, 390, 5, 26);
                drawBackdrop(graphics, panelShift, 0, 352, 416, 2, backdropTop, backdropBottom);
                if (mode == 0) {
                    if (resultState != 0 && resultState != 1) {
                        if (resultIcon >= 0) {
                            Resources.drawSprite(163 + resultIcon, panelShift + 176, resultY, 0, 0);
                        } else {
                            Resources.drawText(graphics, 2, Engine.texts[5], panelShift + 176, resultY, 0, 3, -1);
                        }
                    } else {
                        Resources.drawText(graphics, 1, Engine.texts[9], panelShift + 176, resultY - 1, 0, 65, -1);
                        Resources.drawText(graphics, 1, String.valueOf(scores[bestPlayer]), panelShift + 176, resultY + 1,
                                0, 17, -1);
                    }
                } else if (resultState > 1) {
                    for (int player = 0; player < playerCount; player++) {
                        // Per-player items are spread at 352 / (playerCount + 1) steps. Three
                        // players land at x 88, 176 and 264. The same spacing is used for units,
                        // cursors and transfer numbers.
                        Resources.drawSprite(166 + digitIcons[player], panelShift + 352 / (playerCount + 1) * (player + 1),
                                resultY, 0, 0);
                    }
                }
                drawBackground(graphics, panelShift, 96);
                if (Engine.state == 31 && recordStep > 0) {
                    drawPanel(graphics, 44, 52, recordPanelWidth, recordPanelHeight);
                    System.out.println("1999999999999999999999999999");
                    if (recordStep == 6) {
                        drawRecordRow(graphics, 66, 52 + (Resources.rowHeights[0] << 1), 286,
                                364 - (Resources.rowHeights[0] << 1), mode, recordOffset, recordHighlight);
                    }
                }
                if (resultState == 4) {
                    int popupHeight = 138 + (Resources.rowHeights[1] << 1);
                    // Centres the popup vertically on the 416-high screen.
                    int popupTop = 208 - (popupHeight >> 1);
                    // the popup grows over six frames before its content is shown
                    if (popupStep < 6) {
                        // The popup grows from nothing over popupStep 0 to 5. At step 3 it is 173
                        // wide and half its final height.
                        drawPanel(graphics, 3, popupTop, 346 * popupStep / 6, popupHeight * popupStep / 6);
                        System.out.println("10101010101010101010");
                    } else {
                        drawPanel(graphics, 3, popupTop, 346, popupHeight);
                        System.out.println("11 11 11 11 11 11 11 11 11 11 11 11 111");
                        // Levels below 8 have their own sprites, 8 and 9 reuse sprites 163 and
                        // 165, and higher levels show only the texts.
                        if (Game.levelCount < 8) {
                            Resources.drawSprite(186 + Game.levelCount, 176, 208 + Resources.fontHeights[0], 0, 0);
                        } else if (Game.levelCount == 8) {
                            Resources.drawSprite(163, 176,
                                    208 + Resources.fontHeights[0] - (Resources.spriteFrames[163][4] >> 1), 0, 0);
                        } else if (Game.levelCount == 9) {
                            Resources.drawSprite(165, 176,
                                    208 + Resources.fontHeights[0] - (Resources.spriteFrames[163][4] >> 1), 0, 0);
                        }
                        Resources.drawText(graphics, 1, Engine.texts[122], 176, 138 + Resources.fontHeights[0] / 2, 0, 3, -1);
                        Resources.drawText(graphics, 0, Engine.texts[123], 176, 208 + Resources.fontHeights[0] / 2 * 3, 2, 3,
                                -1);
                        Resources.drawText(graphics, 0, Engine.extraTexts[51 + Game.levelCount], 176,
                                208 + Resources.fontHeights[0] / 2 * 5, 2, 3, -1);
                    }
                }
                if (resultState == 6) {
                    if (popupStep < 6) {
                        drawPanel(graphics, 3, 104, 346 * popupStep / 6, 208 * popupStep / 6);
                        System.out.println("12 12 12 12 12 12 12 12 ");
                    } else {
                        drawPanel(graphics, 3, 104, 346, 208);
                        System.out.println("13 13 13 13 13 ");
                        Resources.drawText(graphics, 1, Engine.texts[122], 176, 138 + Resources.fontHeights[0] / 2, 0, 3, -1);
                        Resources.drawWrappedText(graphics, summaryTextIds, Engine.texts, null, 176, 208, 264, 0, 2, 16, 3,
                                -1, false, true);
                    }
                }
                // The OK key appears only once the popup has finished growing.
                if ((resultState == 5 || resultState == 4 || resultState == 6) && popupStep >= 6) {
                    Engine.leftSoftKey = 9;
                }
                Engine.rightSoftKey = 13;
            } else if (Engine.state != 50 && Engine.state != 51) {
                if (Engine.state == 17) {
                    Game.drawScene(graphics, 17);
                    // Rim coordinates are relative to the wheel sprite's origin, taken from its
                    // frame data, so they line up with sprite 55 drawn at (176, 195).
                    int wheelX = 176 - Resources.spriteFrames[55][5];
                    int wheelY = 195 - Resources.spriteFrames[55][6];
                    // The wheel is a fan of triangles from wheelCenter to consecutive rim points.
                    // The last segment wraps to point 0 through the modulo.
                    for (int segment = 0; segment < wheelPoints.length; segment++) {
                        graphics.setColor(segmentColors[segment][segmentShades[segment]]);
                        // Until the wheel settles, the chosen segment flashes on even frames. Once
                        // settled it stays lit.
                        if (segment == categories[0] && (wheelSettled || !wheelSettled && Engine.frame % 2 == 0)) {
                            graphics.setColor(15396420);
                        }
                        graphics.fillTriangle(wheelX + wheelCenter[0], wheelY + wheelCenter[1],
                                wheelX + wheelPoints[segment][0], wheelY + wheelPoints[segment][1],
                                wheelX + wheelPoints[(segment + 1) % wheelPoints.length][0],
                                wheelY + wheelPoints[(segment + 1) % wheelPoints.length][1]);
                    }
                    Resources.drawSprite(55, 176, 195, 0, 0);
                    drawPanel(graphics, 14, 13, 323, 41);
                    System.out.println("14 14 14 14 14 14 14 14 14 ");
                    Resources.drawText(graphics, 0, Engine.texts[16], 28, 33, 2, 6, -1);
                    drawPanel(graphics, 14, 338, 323, 41);
                    System.out.println("15 15 15 15 15 15 15 15");
                    Resources.drawText(graphics, 1, Engine.texts[94 + categories[0]], 28, 359, 0, 6, -1);
                    drawStatusIcon(352 - Resources.spriteFrames[172][3], 416, 0, 256, false);
                    Engine.leftSoftKey = 9;
                    Engine.rightSoftKey = 13;
                } else if (Engine.state == 24) {
                    drawBackdrop(graphics, 0, 0, 352, 416, 2, backdropColors[backdropIndex][0],
                            backdropColors[backdropIndex][1]);
                    if (phase == 6) {
                        for (int hex = 0; hex < hexCenters.length; hex++) {
                            unitParams[1] = hexUnits[hex];
                            drawUnit(graphics, 1, 1, hexCenters[hex][0], hexCenters[hex][1], false);
                            if (!exploding) {
                                drawPanel(graphics, hexCenters[hex][0] - (Game.labelWidth >> 1),
                                        hexCenters[hex][1] + 34 - (Resources.rowHeights[1] >> 1), Game.labelWidth,
                                        Resources.rowHeights[1]);
                                System.out.println("16 16 16 16 16 16 16 ");
                                Resources.drawText(graphics, 1, String.valueOf(hexValues[hex]), hexCenters[hex][0],
                                        hexCenters[hex][1] + 34, 0, 3, -1);
                            }
                        }
                        if (!exploding) {
                            // five second countdown shown as "ss:hh"
                            long remaining;
                            // Five-second countdown shown as seconds and hundredths. For example,
                            // 3456 ms left gives "03:45". When time is up both parts read "00".
                            String seconds = (remaining = 5000L - (System.currentTimeMillis() - countdownStart)) > 0L
                                    ? new StringBuffer().append("0").append(remaining / 1000L).toString() : "00";
                            int hundredths;
                            String fraction = (hundredths = (int) (remaining > 0L ? remaining % 1000L / 10L : 0L)) < 10
                                    ? new StringBuffer().append("0").append(hundredths).toString()
                                    : String.valueOf(hundredths);
                            String clock = new StringBuffer().append(seconds).append(":").append(fraction).toString();
                            int digitWidth = Resources.textWidth(1, "0", 0);
                            drawPanel(graphics, 88, 382, 176, Resources.fontHeights[1]);
                            System.out.println("17 17 17 17 17 17 17 17");
                            // Characters are placed one digit width apart from two widths left of
                            // centre, so the clock stays still as the digits change.
                            for (int position = 0; position < clock.length(); position++) {
                                Resources.drawText(graphics, 1, clock.substring(position, position + 1),
                                        176 - (digitWidth << 1) + digitWidth * position,
                                        382 + (Resources.fontHeights[1] >> 1), 0, 3, -1);
                            }
                        }
                    } else {
                        for (int player = 0; player < playerCount; player++) {
                            drawUnit(graphics, 0, player, 352 / (playerCount + 1) * (player + 1), 208, false);
                            graphics.setColor(16711680);
                            for (int mark = 0; mark < hitMarks[player]; mark++) {
                                // Hit marks run 22 pixels apart, starting 22 pixels left of the
                                // player's column.
                                graphics.fillRoundRect(352 / (playerCount + 1) * (player + 1) + mark * 22 - 22,
                                        208 + hitMarkOffset, 14, 14, 14, 14);
                            }
                        }
                        if (!exploding) {
                            drawPanel(graphics, 14, 17, 323, Resources.fontHeights[0]);
                            System.out.println("18 18 18 18 18 18 18 18 ");
                            Resources.drawText(graphics, 0,
                                    new StringBuffer().append(playerNames[turnPlayer]).append(" ").append(Engine.texts[106])
                                            .toString(),
                                    176, 17 + (Resources.fontHeights[0] >> 1), 2, 3, -1);
                        }
                        if (remainingPlayers <= 1) {
                            drawPanel(graphics, 14, 17, 323, Resources.fontHeights[0]);
                            System.out.println("19 19 19 19 19 19 19");
                            // When no player is left, the name shown falls back to player 0.
                            int winner = 0;
                            for (int player = 0; player < playerCount; player++) {
                                if (!eliminated[player]) {
                                    winner = player;
                                    break;
                                }
                            }
                            Resources.drawText(graphics, 0,
                                    new StringBuffer().append(playerNames[winner]).append(Engine.texts[91]).toString(), 176,
                                    17 + (Resources.fontHeights[0] >> 1), 2, 3, -1);
                        }
                    }
                    if (!exploding) {
                        if (phase == 6) {
                            if (Engine.frame % 3 == 0) {
                                // The selection cursor roams on its own: every 3 frames over hexes
                                // in phase 6, otherwise every 4 frames over players.
                                cursorIndex = (cursorIndex + 1) % hexCenters.length;
                            }
                            Resources.drawSprite(61, hexCenters[cursorIndex][0], hexCenters[cursorIndex][1], 0, 0);
                        } else {
                            if (Engine.frame % 4 == 0) {
                                cursorIndex = (cursorIndex + 1) % playerCount;
                                // Eliminated players are skipped. At least one player must remain
                                // or this loop never ends.
                                while (eliminated[cursorIndex]) {
                                    cursorIndex = (cursorIndex + 1) % playerCount;
                                }
                            }
                            Resources.drawSprite(61, 352 / (playerCount + 1) * (cursorIndex + 1), 208, 0, 0);
                        }
                        Engine.leftSoftKey = 9;
                        Engine.rightSoftKey = 13;
                    } else {
                        int targetX;
                        int targetY;
                        if (phase == 6) {
                            targetX = hexCenters[cursorIndex][0];
                            targetY = hexCenters[cursorIndex][1];
                        } else {
                            targetX = 352 / (playerCount + 1) * (cursorIndex + 1);
                            targetY = 208;
                        }
                        // explodeStep must be at least 1 here. The sprite shrinks from scale 1256
                        // at step 1 to 506 at step 4, step 5 flashes the whole screen white, and
                        // later steps show the result.
                        if (explodeStep < 5) {
                            Resources.drawScaledSprite(59, targetX, targetY, 256 + 1000 / explodeStep,
                                    256 + 1000 / explodeStep, 255, 0);
                        } else if (explodeStep == 5) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, 352, 416);
                        } else {
                            Resources.drawSprite(57, targetX, targetY, 0, 0);
                            if (Engine.frame % 30 < 20) {
                                Resources.drawSprite(60, targetX, targetY, 0, 0);
                            }
                            int drop = 0;
                            if (explodeStep > 2) {
                                drop = explodeStep - 2 >> 1;
                            }
                            Resources.drawSprite(58, targetX, targetY + drop, 0, 0);
                            if (phase == 6) {
                                Resources.drawText(graphics, 2, String.valueOf(hexValues[cursorIndex]), targetX,
                                        targetY - 26 - (explodeStep >> 1), 0, 3, -1);
                            }
                        }
                        Engine.leftSoftKey = -1;
                        Engine.rightSoftKey = 13;
                    }
                } else if (Engine.state == 27) {
                    drawBackdrop(graphics, 0, 0, 352, 416, 2, backdropColors[backdropIndex][0],
                            backdropColors[backdropIndex][1]);
                    drawPanel(graphics, 11, panelY, 330, panelHeight);
                    System.out.println("20 20 20 20 20 20 20 ");
                    Resources.drawSprite(184, 297, 69, 0, 0);
                    animCounter++;
                    Resources.drawWrappedText(graphics, textLayout, textLines, null, textBoxX, textBoxY, textBoxWidth, 0,
                            textFont, lineSpacing, 3, animCounter << 1, false, false);
                    for (int player = 0; player < playerCount; player++) {
                        drawUnit(graphics, 0, player, 352 / (playerCount + 1) * (player + 1), unitsY, true);
                    }
                    if (transferStep == 0) {
                        Resources.drawSprite(61, 352 / (playerCount + 1) * (transferFrom + 1), 174, 0, 0);
                    } else {
                        // The paid amount floats up above the giving player while the same amount
                        // floats up over the turn player.
                        Resources.drawText(graphics, 1, new StringBuffer().append("-").append(transferAmount).toString(),
                                352 / (playerCount + 1) * (transferFrom + 1), 182 - (transferOffset >> 1), 0, 3, -1);
                        Resources.drawText(graphics, 1, new StringBuffer().append("+").append(transferAmount).toString(),
                                352 / (playerCount + 1) * (turnPlayer + 1), 182 - (transferOffset >> 1), 0, 3, -1);
                    }
                    // OK is offered only before the transfer animation starts.
                    Engine.leftSoftKey = transferStep == 0 ? 9 : -1;
                    Engine.rightSoftKey = 13;
                } else if (Engine.state != 19) {
                    int sliding = 0;
                    // Once the phase's question count is reached, the panel, timers and bar follow
                    // slotOffsets[0] as the slots slide out.
                    if (questionCount >= hitCounts[phase]) {
                        sliding = 1;
                    }
                    System.currentTimeMillis();
                    drawBackground(graphics, 0, 162);
                    if (Engine.state != 25) {
                        drawPanel(graphics, 11, panelY + (sliding != 0 ? slotOffsets[0] : 0), 330, panelHeight);
                    }
                    if (Resources.textImages[0] != null) {
                        short textStyle;
                        if (Engine.state == 1) {
                            // A negative style hides the text. Style 256 is used on tick 2 or on
                            // the first frame after a state change, 512 in state 3 once settled,
                            // and 0 otherwise.
                            textStyle = blinkPattern[Engine.frame % blinkPattern.length];
                        } else if (Engine.state != 2 && Engine.state != 11) {
                            if (Engine.stateTicks > 1 && Engine.state != 28 && Engine.state != 29) {
                                if (Engine.stateTicks != 2 && (Engine.state == Engine.previousState || Engine.state == 2)) {
                                    if (Engine.state != 3 && Engine.state != 2) {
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
                            Resources.drawWrappedText(graphics, textLayout, textLines, null, textBoxX, textBoxY,
                                    textBoxWidth, 0, textFont, lineSpacing, 3 | textStyle, -1, false, false);
                        }
                    }
                    if (activeMask[phase][0] == 1) {
                        String timeText = "";
                        // Phases 4 and 10 print the seconds left before the current player's
                        // deadline inside the timer circle. Other phases pass an empty string.
                        if (phase == 4 || phase == 10) {
                            timeText = new StringBuffer().append("")
                                    .append((playerDeadlines[currentPlayer] - elapsedTime) / 1000L).toString();
                        }
                        if (isRepeat[phase] == 1) {
                            drawTimerCircle(graphics, timeText, 297, 69 + (sliding != 0 ? slotOffsets[0] : 0), 1120031,
                                    6902784, (int) (playerDeadlines[currentPlayer] - elapsedTime),
                                    (int) playerTimeLimits[currentPlayer]);
                        } else if (Engine.state == 2 || Engine.state == 11) {
                            // For example, a 36000 ms phase with 12500 ms elapsed shows "23".
                            drawTimerCircle(graphics, String.valueOf((durations[phase] - elapsedTime) / 1000L), 297, 69,
                                    1120031, 6902784, (int) (durations[phase] - elapsedTime), durations[phase]);
                        }
                    }
                    if (Engine.state == 13) {
                        if (Engine.frame > 4 && Engine.frame % 6 > 1) {
                            if (activeMask[phase][0] == 1 && isRepeat[phase] == 1) {
                                Resources.drawText(graphics, 1, Engine.texts[answerCorrect ? 2 : 3],
                                        176 - (shakeOffset * 3 >> 1), panelY + (panelHeight >> 1), 4, 3, -1);
                            } else {
                                Resources.drawText(graphics, 2, Engine.texts[answerCorrect ? 2 : 3], 176,
                                        panelY + (panelHeight >> 1), 4, 3, -1);
                            }
                        }
                    } else if (Engine.state == 28 || Engine.state == 29) {
                        animCounter++;
                        if (introState == 0) {
                            Resources.drawSprite(184, 297, 69, 0, 0);
                            Resources.drawWrappedText(graphics, textLayout, textLines, null, textBoxX, textBoxY,
                                    textBoxWidth, 0, textFont, lineSpacing, 3, animCounter << 1, false, false);
                        } else {
                            Resources.drawScaledSprite(184, 297, 69, 256, 256 - animCounter * 26, 255, 0);
                        }
                    }
                    if (Engine.state != 22) {
                        int itemY = itemTop;
                        for (int slot = 0; slot < 4; slot++) {
                            // answer slots slide in and out one after another
                            if ((Engine.state == 2 || Engine.state == 1 || Engine.state == 23)
                                    && Engine.stateTicks > slot << 2) {
                                if (Engine.state == 2) {
                                    for (int pass = 0; pass <= 0; pass++) {
                                        // Halving with truncation reaches 0 exactly. From -352 it
                                        // goes -176, -88, -44, -22, -11, -5, -2, -1, 0.
                                        slotOffsets[slot] /= 2;
                                    }
                                } else if (questionCount > 0 || currentPlayer > 0) {
                                    if (slotOffsets[slot] == 0) {
                                        // A slot at 0 is nudged to -1 so that doubling can move
                                        // it. It then goes -2, -4 and so on to -512, stopping once
                                        // past -352.
                                        slotOffsets[slot] = -1;
                                    } else if (slotOffsets[slot] > -352) {
                                        for (int pass = 0; pass <= 0; pass++) {
                                            slotOffsets[slot] <<= 1;
                                        }
                                    }
                                }
                            }
                            short answerStyle = 256;
                            boolean highlighted = false;
                            if (phase != 7 && phase != 13) {
                                if (Engine.state == 12) {
                                    if (selectedAnswer == slot) {
                                        answerStyle = highlightPattern[Engine.frame % highlightPattern.length];
                                    }
                                    highlighted = true;
                                } else if (Engine.state == 13) {
                                    // A slot whose answerOrder is 0 shows the question's first
                                    // answer text. It is marked during the reveal, and if it is
                                    // also the selected slot it alternates styles every frame.
                                    if (answerOrder[slot] == 0) {
                                        answerStyle = 0;
                                        highlighted = true;
                                    }
                                    if (selectedAnswer == slot && (!highlighted || Engine.frame % 2 == 0)) {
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
                            int slotY = itemY;
                            // In phases 7 and 13, slots are placed by their answerOrder position
                            // instead of in sequence, and drawn unstyled.
                            if ((phase == 7 || phase == 13) && (Engine.state == 13 || Engine.state == 5
                                    || Engine.state == 1 || Engine.state == 29)) {
                                slotY = itemTop + answerOrder[slot] * (itemHeight + itemGap);
                                answerStyle = 0;
                            }
                            // Slot bounds are stored every frame, including in states 25 and 26
                            // where the slots are not drawn. Each slot is 218 pixels wide from its
                            // slide offset.
                            slotLeft[slot] = slotOffsets[slot];
                            slotTop[slot] = slotY;
                            slotRight[slot] = slotOffsets[slot] + 218;
                            slotBottom[slot] = slotY + itemHeight;
                            if (Engine.state != 26 && Engine.state != 25) {
                                drawSlot(graphics, slotOffsets[slot], slotY, slot, highlighted);
                                if (answerStyle >= 0) {
                                    Resources.drawText(graphics, 0,
                                            Engine.questionTexts[categories[categoryIndex]][answerBase + answerOrder[slot] + 1],
                                            itemHeight + slotOffsets[slot] + 2, slotY + (itemHeight + itemGap >> 1), 1,
                                            6 | answerStyle, -1);
                                }
                                // The next y only advances for drawn slots.
                                itemY += itemHeight + itemGap;
                            }
                        }
                    }
                    int barTop = 364 - (sliding != 0 ? slotOffsets[0] : 0);
                    if (phase == 0) {
                        barTop -= 26;
                        graphics.setColor(16704860);
                        graphics.fillRect(10, barTop, 192, 26);
                        // Ten 19-pixel cells starting at x 11. The first
                        // progressCounts[currentPlayer] cells are filled.
                        for (int cell = 0; cell < 10; cell++) {
                            graphics.setColor(16704860);
                            graphics.fillRect(11 + cell * 19, barTop, 19, 26);
                            graphics.setColor(cell < progressCounts[currentPlayer] ? 6724095 : 3492188);
                            graphics.fillRect(12 + cell * 19, barTop + 2, 17, 22);
                        }
                        drawShadedBar(graphics, 10, barTop - 2, 192, 2, 16704860, 3492188, 0);
                        drawShadedBar(graphics, 10, barTop + 26, 192, 2, 3492188, 16704860, 1);
                        Resources.drawSprite(169, scoreValues[phase][0] * 19 + 1, barTop - 3, 0, 0);
                        Resources.drawSprite(170, scoreValues[phase][1] * 19 + 1, barTop - 3, 0, 0);
                        Resources.drawSprite(171, scoreValues[phase][2] * 19 + 1, barTop - 3, 0, 0);
                    } else if (phase != 3 && phase != 9) {
                        if (phase == 8) {
                            drawPanel(graphics, 14, 338, 205, 41);
                            Resources.drawText(graphics, 0, Engine.texts[94 + categories[0]], 28, 359, 2, 6, -1);
                        } else if (phase == 1) {
                            // The shift applies after the subtraction, so this is (352 - width) /
                            // 2, centring the ladder sprite.
                            int ladderX = 352 - Resources.spriteFrames[51][3] >> 1;
                            Resources.drawSprite(51, ladderX, barTop, 0, 0);
                            int style = 0;
                            for (int step = 0; step < penaltyValues[phase].length; step++) {
                                // Step 0 is always plain. Later steps are plain only up to the
                                // player's penalty level and dimmed beyond it, because style is
                                // reset to 256 after each step.
                                if (currentPlayer >= 0 && step <= penaltyLevels[currentPlayer]) {
                                    style = 0;
                                }
                                Resources.drawText(graphics, 0, String.valueOf(penaltyValues[phase][step]),
                                        ladderX + barOffsets[step], barTop, 1, 3 | style, -1);
                                style = 256;
                            }
                            if (Engine.state == 11 && penaltyLevels[currentPlayer] > 0) {
                                Resources.drawText(graphics, 1,
                                        new StringBuffer().append("0 - ").append(Engine.texts[107]).toString(), 176, 415, 0,
                                        65, -1);
                            }
                        } else if (phase == 2) {
                            drawPanel(graphics, 14, 338, 205, 41);
                            Resources.drawText(graphics, 0, Engine.texts[94 + categories[0]], 28, 359, 2, 6, -1);
                            if (showWager) {
                                Resources.drawText(graphics, 1,
                                        new StringBuffer().append(Engine.texts[108]).append(" - ").append(wager).toString(),
                                        176, 415, 0, 65, -1);
                            }
                            if (Engine.state == 25) {
                                if (resultStep == 1) {
                                    Overlay.draw(graphics);
                                    Resources.drawText(graphics, 1, Engine.texts[109], 176, panelY + (panelHeight >> 1), 0,
                                            3, -1);
                                } else if (resultStep == 2) {
                                    drawPanel(graphics, -17, 156, 381, 104);
                                    Resources.drawText(graphics, 0,
                                            new StringBuffer().append(Engine.texts[110]).append(" ").toString(), 17, 190, 2,
                                            6, -1);
                                    Resources.drawText(graphics, 0,
                                            new StringBuffer().append(Engine.texts[111]).append(" ").toString(), 17, 224, 2,
                                            6, -1);
                                    Resources.drawText(graphics, 1, String.valueOf(scores[currentPlayer]), 335, 190, 2, 10,
                                            -1);
                                    Resources.drawText(graphics, 1, String.valueOf(wager), 335, 224, 2, 10, -1);
                                    // blinking arrows beside the wager
                                    if ((Engine.frame & 3) > 0) {
                                        arrowLeftX = 330 - Resources.textWidth(1, String.valueOf(wager), 2);
                                        arrowLeftY = 224;
                                        arrowRightX = 340;
                                        arrowRightY = 224;
                                        // The left arrow only appears when the wager can be
                                        // lowered. The right arrow only appears while the wager is
                                        // below both the player's score and 9999.
                                        if (wager > 0) {
                                            Resources.drawSprite(16, arrowLeftX, arrowLeftY, 0, 0);
                                        }
                                        if (scores[currentPlayer] > wager && wager < 9999) {
                                            Resources.drawSprite(17, arrowRightX, arrowRightY, 0, 0);
                                        }
                                    }
                                }
                            }
                        } else if (phase != 5 && phase != 11) {
                            if (phase != 7 && phase != 13) {
                                if (phase == 15) {
                                    int player = currentPlayer;
                                    // After the turn has passed, the bar still shows the player
                                    // who just answered. With currentPlayer 0 that is the last
                                    // player.
                                    if (turnAdvanced) {
                                        player = (currentPlayer - 1 + playerCount) % playerCount;
                                    }
                                    Resources.drawSprite(62, 29, 364, 0, 0);
                                    Resources.drawSprite(63, 323, 364, 0, 0);
                                    if (playerTimes[player] > 0L) {
                                        short maxHeight = Resources.spriteFrames[62][4];
                                        int minHeight = Resources.spriteFrames[62][4] >> 2;
                                        int barStart = 29 + Resources.spriteFrames[62][3];
                                        int barEnd = 352 - (29 + Resources.spriteFrames[63][3]);
                                        // The bar is full when the time left equals twice
                                        // playerTimes[timeIndex], and it is cut short
                                        // proportionally below that.
                                        int fillEnd = (int) (barStart + (barEnd - barStart)
                                                * (playerDeadlines[player] - elapsedTime) / (playerTimes[timeIndex] << 1));
                                        for (int x = barStart; x < fillEnd; x += 9) {
                                            // Segments step 9 pixels. Their height grows linearly
                                            // from a quarter of the end sprite's height to its
                                            // full height, and their colour blends along the bar.
                                            int segmentHeight = minHeight + (maxHeight - minHeight) * (x - barStart)
                                                    / (barEnd - barStart);
                                            graphics.setColor(Resources.blendColor(16759552, 4521728,
                                                    255 * (x - barStart) / (barEnd - barStart)));
                                            graphics.fillRect(x, 364 - (segmentHeight >> 1), 7, segmentHeight);
                                            graphics.setColor(16777215);
                                            graphics.drawRect(x, 364 - (segmentHeight >> 1), 6, segmentHeight - 1);
                                        }
                                    }
                                }
                            } else {
                                drawPanel(graphics, 58, 312, 117, (Resources.rowHeights[0] + 1 << 2) + 13);
                                int rowY = 318;
                                byte boxHeight = Resources.rowHeights[0];
                                for (int entry = 0; entry < sequence.length; entry++) {
                                    String label;
                                    int color;
                                    int style;
                                    // Entered colours show their 1-based number in that colour.
                                    // The rest show "?", and the next one to enter brightens for 5
                                    // of every 10 frames.
                                    if (entry < enteredCount) {
                                        label = String.valueOf(enteredColors[entry] + 1);
                                        color = Overlay.colors[enteredColors[entry]][0];
                                        style = 0;
                                    } else {
                                        label = "?";
                                        color = 4473924;
                                        style = 512;
                                        if (entry == enteredCount && Engine.frame % 10 < 5) {
                                            color = 6710886;
                                        }
                                    }
                                    graphics.setColor(0);
                                    graphics.fillRect(89, rowY, 54, boxHeight + 1);
                                    graphics.setColor(color);
                                    graphics.drawRect(90, rowY + 2, 51, boxHeight - 4);
                                    graphics.drawRect(91, rowY + 1, 49, boxHeight - 2);
                                    Resources.drawText(graphics, 0, label, 82, rowY, 0, 0x11 | style, -1);
                                    Resources.drawText(graphics, 0, label, 150, rowY, 0, 0x11 | style, -1);
                                    rowY += boxHeight + 1;
                                }
                                // The prompt appears only part way through entering a sequence.
                                if (enteredCount > 0 && enteredCount < sequence.length) {
                                    Resources.drawText(graphics, 1,
                                            new StringBuffer().append("0 - ").append(Engine.texts[104]).toString(), 176,
                                            415, 0, 65, -1);
                                }
                            }
                        } else if (Engine.state == 26) {
                            Overlay.draw(graphics);
                            Resources.drawText(graphics, 1, Engine.texts[112], 176 - (shakeOffset * 3 >> 1),
                                    panelY + (panelHeight >> 1), 0, 3, -1);
                        } else {
                            int fuseLeft = 22 + fuseSize;
                            if (fuseState == 0) {
                                int sparkX;
                                int sparkY;
                                if (phase == 11) {
                                    int bombSprite = 195;
                                    // The flicker period follows the seconds left. With 9.5 s left
                                    // the delay is 10, so sprite 196 shows for one frame in every
                                    // 11, and the flicker gets faster as time runs out.
                                    fuseDelay = (int) (1L + (durations[phase] - elapsedTime) / 1000L);
                                    if (fuseTicks++ >= fuseDelay) {
                                        fuseTicks = 0;
                                        bombSprite++;
                                    }
                                    if (Engine.state != 22) {
                                        Resources.drawSprite(bombSprite, 22, 347, 0, 0);
                                    }
                                    sparkX = fuseLeft + (fuseProgress + 20);
                                    int point;
                                    // Walks to the first path point whose x is past fuseProgress,
                                    // so fusePath must be ordered by x.
                                    for (point = 0; point < fusePath.length && fusePath[point][0] <= fuseProgress; point++) {}
                                    sparkY = 347 + fusePath[point][1] + (fusePath[point + 1][1] - fusePath[point][1])
                                            * (fusePath[point + 1][0] - fusePath[point][0]) / (fusePath[point + 1][0] - fuseProgress);
                                } else {
                                    if (Engine.state == 22 || Engine.state != 11) {
                                        Resources.drawSprite(194, 22, 347, 0, 0);
                                    }
                                    if (Engine.state != 22) {
                                        // The clip width grows with fuseProgress, revealing more
                                        // of the sprite. It is reset to the full 352x416 screen
                                        // afterwards so later drawing is not cut.
                                        graphics.setClip(22, 347, fuseProgress + fuseSize, fuseSize);
                                        Resources.drawSprite(194, 22, 347, 0, 0);
                                        graphics.setClip(0, 0, 352, 416);
                                    }
                                    sparkX = fuseLeft + fuseProgress;
                                    int point;
                                    for (point = 0; point < fusePath.length && fusePath[point][0] <= fuseProgress; point++) {}
                                    sparkY = 347 + fusePath[point][1] + (fusePath[point + 1][1] - fusePath[point][1])
                                            * (fusePath[point + 1][0] - fusePath[point][0]) / (fusePath[point + 1][0] - fuseProgress);
                                }
                                if (Engine.state == 11) {
                                    explodeRing = 29 + Engine.frame % 10;
                                    Resources.drawRing(graphics, sparkX, sparkY, explodeRing >> 1, explodeRing >> 2, 5,
                                            Engine.frame * 10, Engine.frame % 6 < 3 ? 16776960 : 16711680);
                                    Resources.drawRing(graphics, sparkX, sparkY, explodeRing >> 2, explodeRing >> 3, 5,
                                            Engine.frame * 10, Engine.frame % 6 < 3 ? 16711680 : 16776960);
                                }
                            } else if (fuseState == 1 && explodeRing > 0) {
                                Resources.drawRing(graphics, 22 + fuseSize / 2, 347 + fuseSize / 2, explodeRing >> 1,
                                        explodeRing >> 2, 5, Engine.frame << 4, Engine.frame % 6 < 3 ? 16776960 : 16711680);
                                Resources.drawRing(graphics, 22 + fuseSize / 2, 347 + fuseSize / 2, explodeRing >> 2,
                                        explodeRing >> 3, 5, Engine.frame << 4, Engine.frame % 6 < 3 ? 16711680 : 16776960);
                                graphics.setColor(16777215);
                                // fuseTicks 1 draws a white disc twice the fuse size, and ticks 2
                                // and 4 flash the whole screen white.
                                if (fuseTicks == 1) {
                                    graphics.fillRoundRect(22 - (fuseSize >> 1), 347 - (fuseSize >> 1), fuseSize << 1,
                                            fuseSize << 1, fuseSize << 1, fuseSize << 1);
                                }
                                if (fuseTicks == 2 || fuseTicks == 4) {
                                    graphics.fillRect(0, 0, 352, 416);
                                }
                            }
                            if (phase == 5) {
                                drawPanel(graphics, 141, 413 - Resources.fontHeights[0], 70, Resources.fontHeights[0]);
                                Resources.drawText(graphics, 0,
                                        new StringBuffer().append(progressCounts[currentPlayer]).append("/")
                                                .append(targetCount).toString(),
                                        176, 416 - (Resources.fontHeights[0] >> 1) - 3, 2, 3, -1);
                            }
                        }
                    } else {
                        int barLeft = 44 + (Resources.fontHeights[0] >> 2);
                        short barHeight = Resources.spriteFrames[52][4];
                        // The marker travels 104 pixels leftward as time elapses: from barLeft +
                        // 106 at the start to barLeft + 2 at the full duration. Halfway it sits at
                        // barLeft + 54.
                        int markerX = (int) (barLeft + 104 - 104L * elapsedTime / durations[phase] + 2L);
                        Resources.drawSprite(52, barLeft, barTop, 0, 0);
                        if (Engine.state == 13 && answerCorrect) {
                            // On a correct answer, the highlighted width is the share of the
                            // marker's distance given by bonusElapsed / bonusTotal.
                            int bonusWidth = (int) ((markerX - barLeft) * bonusElapsed / bonusTotal);
                            Resources.directGraphics.setARGBColor(-1431655681);
                            graphics.fillRect(barLeft, barTop - (barHeight >> 1), bonusWidth, barHeight);
                        }
                        drawTimerCircle(graphics, String.valueOf(displayValue), 44, barTop, 1120031, 6902784,
                                (int) (durations[phase] - elapsedTime), durations[phase]);
                        Resources.drawSprite(50, 44, barTop, 0, 0);
                        if ((Engine.state == 11 || Engine.state == 12 || Engine.state == 13) && elapsedTime != 0L) {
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
                    if (Engine.state == 25) {
                        if (Overlay.state == 0) {
                            Engine.leftSoftKey = 9;
                        } else {
                            Engine.leftSoftKey = -1;
                        }
                        Engine.rightSoftKey = -1;
                    } else if (Engine.state != 11 && Engine.state != 13 && Engine.state != 29 && Engine.state != 26
                            && (Engine.state != 1 || slotOffsets[3] > -352) && (Engine.state != 28 || introState != 0)) {
                        Engine.leftSoftKey = -1;
                        Engine.rightSoftKey = 13;
                    } else {
                        Engine.leftSoftKey = 9;
                        Engine.rightSoftKey = 13;
                    }
                }
            } else {
                drawBackground(graphics, 0, 13);
                Resources.drawText(graphics, 1, Engine.texts[92], 176, 26, 0, 3, -1);
                graphics.setColor(3355443);
                graphics.fillRect(33, 104, 286, 208);
                drawFramedBox(graphics, 33, 104, 286, 208, 11);
                if (Engine.state == 51) {
                    drawRecordRow(graphics, 55, 115 + Resources.rowHeights[0], 297, 301 - Resources.rowHeights[0], 1,
                            recordOffset, Engine.stateTicks);
                }
                Resources.drawSprite(44, 176, 93, 0, 0);
                Resources.drawSprite(45, 176, 323, 0, 0);
                Engine.leftSoftKey = 9;
                Engine.rightSoftKey = -1;
                if (Engine.state == 50) {
                    drawStatusIcon(arrowX, 416, 0, 256, Engine.stateTicks < textLines[0].length() && !Engine.fastForward);
                    if (arrowX == 176) {
                        Resources.drawWrappedText(graphics, textLayout, textLines, null, 176, 69, 264, 0, 2, 16, 3,
                                Engine.stateTicks, true, false);
                    }
                }
            }
        } else {
            drawBackground(graphics, 0, 16);
            drawStatusIcon(arrowX, arrowY, 1, arrowScale, Engine.stateTicks < textLines[0].length());
            Resources.drawWrappedText(graphics, textLayout, textLines, null, 176, 69, 264, 0, 2, 16, 3, textProgress++,
                    true, false);
            if (canContinue) {
                Engine.leftSoftKey = 9;
                Engine.rightSoftKey = 13;
            } else {
                Engine.leftSoftKey = 12;
                Engine.rightSoftKey = 13;
            }
        }
        if (overlayMode == 0) {
            // The right key is only passed on when showBackKey is set.
            Engine.setSoftKeys(Engine.leftSoftKey, showBackKey ? Engine.rightSoftKey : -1);
            return;
        }
        Engine.setSoftKeys(9, -1);
    }
}
