import javax.microedition.lcdui.Graphics;

public final class GameBoard {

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
                Cursor.release();
                if (pendingSound != 0) {
                    Cursor.load((byte) 6, 0);
                }
                break;

            case 20:
            case 21:
            case 50:
            case 51:
                if (Cursor.resources[5] == null) {
                    Cursor.release();
                    Cursor.load((byte) 5, 0);
                }
                break;

            case 30:
            case 31:
            case 33:
            case 34:
                if (Cursor.resources[4] == null) {
                    Cursor.release();
                    Cursor.load((byte) 4, 0);
                }
                break;

            default:
                break;
        }
    }

    private static void dealCard(boolean difficult) {
        // A pending exit replaces the deal with phase 7 and screen 23. No card is dealt and
        // roundCounts is not advanced.
        if (exitRequested) {
            phase = 7;
            GameLoop.requestScreen(23);
            return;
        }
        cursor = 0;
        // The loop assumes at least one tile is not -1 and that tileCount > 0. If every slot is
        // empty, it never ends.
        while (tileValues[cursor] == -1) {
            cursor = (byte) ((cursor + 1) % tileCount);
        }
        phase = 0;
        frameCount = 0;
        flipFrame = 0;
        tickDelay = 0;
        openedTile = -1;
        hardness = 0;
        short[] deck = difficult ? hardDeck : easyDeck;
        int pickIdx = Input.random(deck.length);
        // Avoid dealing the same card twice in a row
        if (deck[pickIdx] == currentCard) {
            // Stepping to the neighbour stops an immediate repeat only when the deck has two or
            // more cards. With a single card, the same card is dealt again.
            pickIdx = (pickIdx + 1) % deck.length;
        }
        currentCard = deck[pickIdx];
        drawWithBigNumber(GameLoop.textsPrimary[currentCard], 0);
        frameCount = 0;
        offsetY = 150;
        roundCounts[currentPlayer]++;
    }

    private static void render(Graphics g) {
        drawBackground(g, 0, 34);
        drawPanel(g, 11, panelY, 330, areaWidth);

        switch (phase) {
            case 0:
                drawBoard(-1, tileCount);
                cardText[0] = currentCard;
                ColorUtil.drawImage(bonusActive ? 184 : 185, 297, 69, 0, 0);
                ColorUtil.drawTextBlock(g, cardText, textLines, null,
                        baseY, cardY, cardW, 0, cardH,
                        iconSize, 3, frameCount << 1, false, false);
                drawHud(g);
                break;

            case 1:
            case 2:
                int total = tileCount;
                int mx = 38, my = 24;
                int tileW = 42, tileH = 20;
                int colStep = 58, rowStep = 32;
                // At most 15 tiles are drawn (3 rows by 5 columns). Tiles beyond index 14 have no
                // position.
                for (int row = 0, idx = 0; row < 3 && idx < total; row++) {
                    for (int col = 0; col < 5 && idx < total; col++, idx++) {
                        if (tileRevealed[idx]) {
                            g.setColor(0x695400);
                        } else {
                            g.setColor(0x11171F);
                        }
                        g.fillRect(mx, my, tileW, tileH);

                        int flags;
                        if (tileRevealed[idx]) {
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

                        ColorUtil.drawString(g, 0, "" + tileNumbers[idx],
                                mx + (tileW >> 1), my + (tileH >> 1) + 2,
                                1, 3 | flags, -1);
                        mx += colStep;
                    }
                    my += rowStep;
                    mx = 38;
                }
                drawBoard(cursor, tileCount);
                drawHud(g);
                break;

            case 3:
                drawBoard(cursor, tileCount);
                break;

            case 4:
                drawBoard(-1, tileCount);
                drawHud(g);
                ColorUtil.drawTextBlock(g, cardText, textLines, null,
                        44, 52, cardW, 0, cardH,
                        iconSize, 2, frameCount << 1, false, false);
                // Bonus line appears after a delay, blinking until it settles
                if (frameCount > 22 && (frameCount > 38 || (frameCount & 1) != 0)) {
                    ColorUtil.drawString(g, 1, "" + bonusPoints + " " + GameLoop.textsPrimary[146],
                            44, 78, 3, 16, -1);
                }
                ColorUtil.drawImage(203, 286, 96, 0, 0);
                if (!bonusActive) {
                    ColorUtil.drawImage(204, 286, 65, 0, 0);
                }
                break;

            case 5:
                drawUnit(g, 2, currentPlayer, 285, itemTop + (cellSize << 1), true);
                Carousel.render(g);
                ColorUtil.drawTextBlock(g, cardText, textLines, null,
                        33, 52, cardW, 0, cardH,
                        iconSize, 2, frameCount << 1, false, false);
                ColorUtil.drawImage(184, 297, 69, 0, 0);
                break;

            case 6:
                drawUnit(g, 2, currentPlayer, 285, itemTop + (cellSize << 1), true);
                soundPlayer(g, bonusTicks + "", 297, 69, 0x11171F, 0x695400, bonusTicks, timeLimits[level]);
                int btnY = panelY + (areaWidth >> 1);
                // Addition binds tighter than the shift, so this is (3 * textWidth) >> 1. For
                // example, textWidth 40 gives 60, so btnX = 116.
                int btnX = 176 - ((textWidth << 1) + textWidth >> 1);
                ColorUtil.drawString(g, 1, GameLoop.textsPrimary[156], btnX, btnY, 4, 1 | 2, -1);
                break;

            case 7:
                drawUnit(g, 2, currentPlayer, 285, itemTop + (cellSize << 1), true);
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
                if (openedTile == slotIdx) {
                    // The opened tile shows its flip frame. Slots holding -1 are left blank.
                    ColorUtil.drawImage(201 + flipFrame, slotX, slotY, 0, 0);
                } else if (tileValues[slotIdx] != -1) {
                    ColorUtil.drawImage(201, slotX, slotY, 0, 0);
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
            // Bit 2 of buttonFlags picks which highlight image set is drawn over the selected
            // slot.
            if ((buttonFlags & 2) == 0) {
                ColorUtil.drawImage(208 + flipFrame, highlightX, highlightY, 0, 0);
            } else {
                ColorUtil.drawImage(205 + flipFrame, highlightX, highlightY, 0, 0);
            }
        }
    }

    private static void drawHud(Graphics g) {
        drawUnit(g, 0, currentPlayer, 117, 364, false);
        drawShadedBar(g, 235 - (barWidth2 >> 1), 364 - (barHeight2 >> 1) - 4,
                barWidth2, 4, 0xFEE55C, 0x695400, 0);
        drawShadedBar(g, 235 - (barWidth2 >> 1), 364 - (barHeight2 >> 1) + barHeight2,
                barWidth2, 4, 0x695400, 0xFEE55C, 1);
        drawUnitInfo(g, currentPlayer, 235, 364, true);
    }

    private static void moveCursor() {
        if (isActionPressed()) {
            openedTile = cursor;
            tickDelay = 0;
            flipFrame = 0;
            phase = 2;
        } else if (Input.isKeyPressed((byte) 0, true) || Input.isKeyPressed((byte) 11, true)) {
            // Moving by 5 steps one row in the 5-column grid and wraps between the top and bottom
            // rows. With 15 tiles, cursor 2 goes to 12. If tileCount is not a multiple of 5, the
            // column shifts on wrap.
            cursor = (byte) ((cursor + tileCount - 5) % tileCount);
        } else if (Input.isKeyPressed((byte) 1, true) || Input.isKeyPressed((byte) 17, true)) {
            cursor = (byte) ((cursor + 5) % tileCount);
        } else if (Input.isKeyPressed((byte) 3, true) || Input.isKeyPressed((byte) 15, true)) {
            cursor = (byte) ((cursor + 1) % tileCount);
        } else if (Input.isKeyPressed((byte) 2, true) || Input.isKeyPressed((byte) 13, true)) {
            // Left scans backwards past empty slots so the cursor does not bounce forward again.
            // The other directions rely on the forward skip below, which may land on a later slot
            // than the one pressed toward.
            do {
                cursor = (byte) ((cursor + tileCount - 1) % tileCount);
            } while (tileValues[cursor] == -1);
        }
        // Skip over empty slots
        while (tileValues[cursor] == -1) {
            cursor = (byte) ((cursor + 1) % tileCount);
        }
    }

    private static void updateRound() {
        // A player flagged in handleInput goes straight to endRound without a second score update.
        if (roundFinished[currentPlayer]) {
            endRound();
            if (level == 10) {
                startTime = 0L;
            }
            return;
        }
        if (bonusActive) {
            scores[currentPlayer] += bonusPoints;
            totalScores[currentPlayer] += bonusPoints;
        }
        if (roundCounts[currentPlayer] >= multipliers[level]) {
            // Remaining time in whole seconds, times 10. For example, 12 500 ms left gives 12 s,
            // which gives 120 points. The sub-second remainder is dropped.
            int timeBonus = (int) ((deadlines[currentPlayer] - startTime) / 1000L) * 10;
            scores[currentPlayer] += timeBonus;
            totalScores[currentPlayer] += timeBonus;
            hardness = 0;
            endRound();
            return;
        }
        Carousel.setupList(choiceItems, (short) 176, (short) 104, 0, choiceItems.length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
        for (int z = 0; z < 4; z++) {
            // Uses the same reset value as endRound, so both paths leave the slots at one starting
            // offset.
            slotOffsets[z] = -352;
        }
        messageId = (short) (148 + Input.random(2));
        int timeBonus = (int) ((deadlines[currentPlayer] - startTime) / 1000L) * 10;
        String string = GameLoop.textsPrimary[messageId] + " (" + GameLoop.textsPrimary[158] + timeBonus + ")";
        drawWithBigNumber(string, 0);
        frameCount = 0;
        hardness = 0;
        phase = 5;
    }

    private static void handleInput() {
        Carousel.update();
        frameCount++;
        if (Carousel.confirmed) {
            if (Carousel.selectedIndex == 0) {
                hardness = 0;
                endRound();
                return;
            }
            // Any choice other than index 0 starts the phase 6 countdown. The countdown uses the
            // remaining time in whole seconds, without the ×10 applied in updateRound.
            phase = 6;
            bonusTicks = (int) ((deadlines[currentPlayer] - startTime) / 1000L);
            tickDelay = 0;
            bonusClaimed[currentPlayer] = true;
            bonusScores[currentPlayer] = 0;
            streaks[currentPlayer] = 0;
            // Marking the round finished makes the next updateRound end it directly.
            roundFinished[currentPlayer] = true;
        }
    }

    private static void updateBonus() {
        if (bonusTicks > 0) {
            if (isActionPressed()) {
                // Pressing action banks all remaining ticks at once. This totals the same as
                // letting them count down, at 10 points per tick.
                bonusScores[currentPlayer] += bonusTicks * 10;
                bonusTicks = 0;
            } else if (++tickDelay > 2) {
                tickDelay = 0;
                bonusTicks--;
                bonusScores[currentPlayer] += 10;
                streaks[currentPlayer] = 0;
            }
            if (bonusTicks <= 0) {
                // After payout, up to 60 more calls pass before leaving the bonus, unless action
                // is pressed.
                offsetY = 60;
            }
            return;
        }
        if (isActionPressed() || --offsetY < 0) {
            // Screen 30 is requested only once roundsLeft reaches zero. Every earlier pass returns
            // through endRound.
            if (--roundsLeft > 0) {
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
        if (roundsPlayed >= multipliers[level]) {
            lastResultCode = resultCode;
            GameLoop.requestScreen(23);
            return;
        }
        selectedChoice = -1;
        hoverIndex = -1;
        scrollOffset = 0;
        for (int i = 0; i < 4; i++) {
            slotOffsets[i] = -352;
        }
        GameLoop.requestScreen(1);
    }

    /**
     * Any of three keys counts as the action press.
     */
    private static boolean isActionPressed() {
        return Input.isKeyPressed((byte) 4, true)
                || Input.isKeyPressed((byte) 5, true)
                || Input.isKeyPressed((byte) 14, true);
    }

    private static boolean initialized;
    private static byte[][] choiceItems = new byte[][] {
            new byte[]{(byte) 7},
            new byte[]{(byte) 8}
    };
    private static byte level;
    private static byte[][][] groupTable = new byte[][][] {
            new byte[][]{
                    new byte[]{(byte) 1, (byte) 2, (byte) 4},
                    new byte[]{(byte) 0},
                    new byte[]{(byte) 3, (byte) 5},
                    new byte[]{(byte) 0},
                    new byte[]{(byte) 6, (byte) 7}
            },
            new byte[][]{
                    new byte[]{(byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6, (byte) 7}
            },
            new byte[][]{
                    new byte[]{(byte) 8, (byte) 9, (byte) 13, (byte) 11, (byte) 10, (byte) 14, (byte) 15}
            }
    };
    private static int[] slotValues = new int[4];
    private static int[][] textIds = new int[][] {
            {59, 60},
            {61, 62},
            {63, 64},
            {66, 67},
            {68, 147, 157, 160},
            {69, 70},
            {71, 72, 73},
            {74},
            {75},
            {76, 77},
            {78, 79, 159, 161},
            {80, 81},
            {82, 83, 84},
            {74},
            {82, 85, 86},
            {87, 88, 89, 90}
    };
    /**
     * Indexed by level, alongside timeLimits and textIds. Each has 16 entries, so level must stay
     * in 0..15.
     */
    private static short[] multipliers = new short[] {32, 32, 2, 10, 10, 32, 6, 6, 2, 8, 3, 10, 10, 8, 6, 32};
    private static int[] timeLimits = new int[] {36000, 50000, 10000, 10000, 30000, 20000, 10000, 20000, 9000, 50000, 15000, 20000, 30000, 30000, 15000, 30000};
    private static int frameCount;
    private static int panelY, areaWidth, iconSize;
    private static int itemTop;
    private static int cellSize;
    private static int resultCode;
    private static int lastResultCode;
    private static short roundsPlayed;
    private static byte selectedChoice;
    private static long startTime;
    private static boolean[] roundFinished;
    private static int[] scores;
    private static boolean[] bonusClaimed;
    private static int[] bonusScores;
    private static int[] streaks;
    private static long[] deadlines;
    private static short[] cardText;
    private static String[] textLines;
    private static int baseY, cardY, cardW, cardH;
    static int pendingSound;
    private static int hoverIndex;
    private static int scrollOffset;
    private static boolean bonusActive;
    private static int[] slotOffsets;
    private static int[] totalScores;
    private static int textWidth;
    private static int barWidth2;
    private static int barHeight2;
    private static short[] tileNumbers;
    private static int tileCount;
    private static short[] hardDeck;
    private static short[] easyDeck;
    private static byte phase;
    private static byte[] tileValues;
    private static boolean[] tileRevealed;
    /**
     * Kept as a byte, so tile indices above 127 would wrap. The grid only lays out 15 tiles.
     */
    private static byte cursor;
    private static int buttonFlags;
    private static int tickDelay;
    private static byte flipFrame;
    private static byte openedTile;
    private static short bonusPoints;
    private static byte hardness;
    private static boolean exitRequested;
    private static short messageId;
    private static short offsetY;
    private static short currentCard;
    private static int bonusTicks;
    private static int currentPlayer;
    private static int roundsLeft;
    private static short[] roundCounts;
}
