/**
 * Per-frame logic for a turn-based quiz board. All state is static and advanced one frame at a
 * time by update(); Game.state picks the branch, and gameType indexes the per-game tables below.
 */
public final class GameBoard {
    private static boolean extraPageAvailable;
    /**
     * Entry 2 of the pause menu is only copied into the live menu when the device can vibrate, so
     * the last entry lands at index 2 or 3.
     */
    private static byte[][] pauseMenuItems = {{22}, {11, 12, 13, 14}, {15, 16}, {21}};
    private static byte[][] quitMenuItems = {{8}, {7}};
    private static byte[][] quitMenuItemsReversed = {{7}, {8}};
    private static byte[][] levelMenuItems = {{45}, {46}, {47}};
    private static int[] slotCounters = new int[4];
    static int gameMode;
    private static byte gameType;
    private static byte[][][] gameSelection = {{{1, 2, 4}, {0}, {3, 5}, {0}, {6, 7}}, {{0, 1, 2, 3, 4, 5, 6, 7}},
            {{8, 9, 13, 11, 10, 14, 15}}};
    static byte[][] selectionMarks = {{0, 0, 0}, {0}, {0, 0}, {0}, {0, 0}};
    private static int resultTick;
    private static int resultPhase;
    private static int resultColor;
    private static int resultShadeColor;
    private static int resultPanelY;
    private static int resultRank;
    private static int[] slotMarks = new int[4];
    private static byte[][] bannerFlags = {{1}, {1}, {1}, {0}, {1}, {1}, {1}, {1}, {1}, {0}, {1}, {0}, {1}, {1}, {1}, {0}};
    private static byte[] gameTitleIds = {30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37, 38, 39};
    private static int[][] introTextIds = {{59, 60}, {61, 62}, {63, 64}, {66, 67}, {68, 147, 157, 160}, {69, 70}, {71, 72, 73},
            {74}, {75}, {76, 77}, {78, 79, 159, 161}, {80, 81}, {82, 83, 84}, {74}, {82, 85, 86}, {87, 88, 89, 90}};
    /**
     * Rows are read by column; nothing in update() reads this table.
     */
    private static short[][] difficultyTable = {{5, 7, 9}, {500, 1500, 3000}, {600, 900, 1200}, {600, 1200, 2400},
            {600, 1200, 2400}, {400, 800, 1200}, {400, 800, 1200}, {400, 800, 1200}};
    /**
     * A game ends once roundIndex reaches the entry for its gameType; a turn that runs out of bank
     * time forces this.
     */
    private static short[] roundLimits = {32, 32, 2, 10, 10, 32, 6, 6, 2, 8, 3, 10, 10, 8, 6, 32};
    private static int[] timeLimits = {36000, 50000, 10000, 10000, 30000, 20000, 10000, 20000, 9000, 50000, 15000, 20000, 30000,
            30000, 15000, 30000};
    private static byte[] playLimits = {1, 1, 5, 1, 1, 1, 1, 1, 8, 1, 1, 3, 1, 1, 1, 1};
    /**
     * 17 leads into the wheel state and 22 into the board. In mode 1 only games whose entry is not
     * 22 can be replayed.
     */
    private static int[] nextStates = {22, 22, 17, 22, 22, 22, 22, 22, 17, 22, 22, 22, 22, 22, 22, 22};
    /**
     * 0 gives a fixed prize, 3 a streak-indexed prize, and 2 or 5 a prize that decays with elapsed
     * time. 1 and 5 also refill the time bank from timeReserve.
     */
    private static byte[] scoringTypes = {0, 4, 0, 5, 2, 3, 0, 3, 0, 5, 0, 0, 2, 3, 2, 4};
    private static byte[] bannerEnabled = {1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1};
    private static int[][] pointTables = {{1}, {0, 100, 250, 500, 1000, 1500, 2500}, {100}, {400}, {0}, {0}, {0},
            {100, 150, 200, 250, 350, 500}, {200}, {400}, {0}, {500}, {100}, {300}, {0}, {0}};
    private static int dropPhase;
    private static int dropTick;
    private static int dropOffset;
    private static int dropSpeed;
    private static int fuseHeight;
    private static int fuseTop;
    private static int fuseBottom;
    private static int targetLevel;
    private static long fuseEnd;
    private static long fuseLength;
    /**
     * Indexed by targetLevel, which the level menu limits to 2..4, so entries 0 and 1 are never
     * used here.
     */
    private static short[] levelBonuses = {0, 0, 250, 500, 700};
    private static int[][] layoutTable;
    private static int[] choiceValues;
    private static long answerShownTime;
    private static int answerTicks;
    private static int selectedChoice;
    private static boolean answerResolved;
    private static int[] lives;
    private static short[] sequenceValues;
    private static boolean[] slotUsed;
    private static short[] sequenceSlots;
    private static int sequenceLength;
    private static int wagerPhase;
    private static boolean wagerPlaced;
    private static int wagerAmount;
    private static int repeatTicks;
    private static int repeatDelay;
    private static int transferPhase;
    private static int transferTicks;
    private static int transferTarget;
    private static int transferAmount;
    private static boolean[] bonusTaken;
    private static long[] bonusTimes;
    private static int leader;
    private static int leaderTotal;
    private static int bonusPhase;
    private static int textTicks;
    private static int[][] wheelSegments;
    private static boolean wheelSpinning;
    private static byte[] segmentUsed;
    private static int textProgress;
    private static int selectionTicks;
    private static int messageIndex;
    private static boolean messageActive;
    private static short[] messageIds;
    private static int revealStep;
    private static int revealTicks;
    private static int pageIndex;
    private static int revealWidth;
    private static int revealHeight;
    private static int bonusSlot;
    private static int playerBonuses;
    private static int rivalBonuses;
    private static int nextState;
    private static boolean[][] bonusSlotsTaken;
    private static int introOffset;
    private static int pendingDialogs;
    private static short[] winTextIds;
    private static short[] loseTextIds;
    private static short[] summaryTextIds;
    private static short[] endingTextIds;
    private static short[] altEndingTextIds;
    private static boolean altEnding;
    private static int selectionRow;
    static int selectionColumn;
    private static int gamesPlayed;
    private static int colorScheme;
    private static int lastSelectionRow;
    private static int gamesTotal;
    private static byte[] slotValues;
    private static short roundIndex;
    private static byte cursorSlot;
    private static boolean answerLocked;
    private static long stateStartTime;
    private static long pausedTime;
    static long pauseStartTime;
    private static long elapsedTime;
    private static int currentPrize;
    private static boolean[] eliminated;
    private static int[] scores;
    private static boolean[] scoreChanging;
    private static int creditsOffset;

    /**
     * Runs once per frame. While a pause or quit menu is open it handles only that menu and
     * returns early. The game type hooks, the score animation and the pause key run after the
     * state switch on every other frame.
     */
    static void update() {
        // Pause changes are applied here rather than in setPauseMode. The menu is rebuilt on the
        // frame after the request.
        if (pauseModeChanged) {
            pauseModeChanged = false;
            if ((pauseMode = requestedPauseMode) == 1) {
                // Build the pause menu; the vibration entry is only offered when supported.
                GameData.menuItems = new byte[pauseMenuItems.length][];
                int itemCount = 0;
                GameData.menuItems[0] = pauseMenuItems[0];
                itemCount++;
                GameData.menuItems[1] = pauseMenuItems[1];
                itemCount++;
                if (Device.hasVibration) {
                    GameData.menuItems[2] = pauseMenuItems[2];
                    itemCount++;
                }
                GameData.menuItems[itemCount] = pauseMenuItems[3];
                itemCount++;
                // The quit entry is written at itemCount, so it follows straight after the volume
                // row when vibration is missing.
                Menu.open(GameData.menuItems, (short) 176, (short) 276, 0, itemCount, 3, 1, 1, 0, 0, GameData.menuFont);
                Menu.hasToggles = true;
                Menu.values[1] = (byte) Sound.volume;
                if (Device.hasVibration) {
                    // Menu value 0 means vibration on.
                    Menu.setValue(2, Device.vibrationOn ? 0 : 1);
                }
            } else if (pauseMode == 2) {
                Menu.open(quitMenuItems, (short) 176, (short) 276, 0, quitMenuItems.length, 3, 1, 1, 0, 0, GameData.menuFont);
                Menu.hasToggles = false;
            } else if (pauseMode == 0) {
                // Adds the length of this pause to pausedTime so the timers that subtract it stand
                // still. -1 marks that no pause is running.
                pausedTime += System.currentTimeMillis() - pauseStartTime;
                pauseStartTime = -1L;
            }
        }
        if (pauseMode != 0) {
            Menu.update();
            if (Menu.selected) {
                switch (pauseMode) {
                    case 1:
                        // Resume. Pausing replaced the shared Menu contents, so state 26 must
                        // reopen its level menu, and state 18 restarts sound 1 instead of the game
                        // music.
                        if (Menu.cursor == 0) {
                            setPauseMode(0);
                            if (Game.state == 26) {
                                Menu.open(levelMenuItems, (short) 176, (short) 104, 0, levelMenuItems.length, 3, 1, 1, 0, 0, GameData.menuFont);
                                return;
                            }
                            if (Game.state == 18) {
                                Sound.stopAll();
                                Sound.play((byte) 1, 0);
                                return;
                            }
                            Sound.stopAll();
                            if (Sound.enabled) {
                                startMusic();
                                return;
                            }
                            break;
                        }
                        // Must match the position of the quit entry chosen while building the
                        // menu: 2 without vibration, 3 with it.
                        if (Menu.cursor == 2 + (Device.hasVibration ? 1 : 0)) {
                            setPauseMode(2);
                            return;
                        }
                        // Volume and vibration rows are toggles, not actions. Clearing the
                        // selection keeps the menu open.
                        Menu.selected = false;
                        return;
                    case 2:
                        switch (Menu.cursor) {
                            // Quit menu: entry 0 goes back to the pause menu, entry 1 leaves the
                            // game through state 65.
                            case 0:
                                setPauseMode(1);
                                return;
                            case 1:
                                Game.setState(65);
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            }
            if (Menu.changed) {
                if (Menu.cursor == 1) {
                    // A volume of 0 also switches sound off.
                    Sound.enabled = Menu.values[Menu.cursor] != 0;
                    Sound.volume = Menu.values[Menu.cursor];
                    Sound.stopAll();
                    if (Sound.enabled) {
                        startMusic();
                    }
                }
                if (Device.hasVibration && Menu.cursor == 2) {
                    // Toggles inside the condition. It buzzes only when vibration was just
                    // switched on, then stores the setting.
                    if (Device.vibrationOn = !Device.vibrationOn) {
                        Device.vibrate(150);
                    }
                    Settings.save(2);
                }
            }
            return;
        }
        switch (Game.state) {
            case 1:
                // Input is ignored until lane 3 has slid fully out, past -352. The time used so
                // far is charged to the player's bank before the turn starts.
                if ((Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true)) && slideOffsets[3] <= -352) {
                    Game.setState(2);
                    timeBanks[currentPlayer] -= elapsedTime;
                    elapsedTime = 0L;
                }
                if (slideOffsets[3] <= -352) {
                    // Round numbers are shown 1-based. Mode 2 prefixes the player name.
                    showBanner(gameMode == 2 ? new StringBuffer().append(playerNames[currentPlayer]).append(Game.texts[7]).append(roundIndex + 1).toString()
                            : new StringBuffer().append(Game.texts[0]).append(roundIndex + 1).toString(),
                            bannerEnabled[gameType] == 1 && bannerFlags[gameType][0] == 1);
                }
                break;
            case 2:
                if (slideOffsets[3] == 0) {
                    Game.setState(11);
                }
                break;
            case 5:
            case 13:
                {
                    // Moves a tenth of the reserve into the bank each frame, for example 1000
                    // leaves 900. Below 10 the tenth would be 0, so the rest moves at once and the
                    // reserve reaches zero.
                    if (Game.state == 13 && playerTurn && (scoringTypes[gameType] == 1 || scoringTypes[gameType] == 5)) {
                        if (timeReserve < 10L) {
                            timeBanks[currentPlayer] += timeReserve;
                            timeReserve = 0L;
                        } else {
                            timeBanks[currentPlayer] += timeReserve / 10L;
                            timeReserve -= timeReserve / 10L;
                        }
                    }
                    // The turn result stays up for 4 seconds unless a confirm key skips it.
                    if (System.currentTimeMillis() - stateStartTime + pausedTime <= 4000L && !Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true)
                            && !Device.isKeyPressed((byte) 14, true)) {
                        break;
                    }
                    int continueRound = 1;
                    int roundAdvanced = 0;
                    lastPlayer = currentPlayer;
                    if (gameType == 11) {
                        // Only a player turn hands over. The next player starts with the previous
                        // player's bank, and every pass counts as a round.
                        if (playerTurn) {
                            currentPlayer = (currentPlayer + 1) % playerCount;
                            timeBanks[currentPlayer] = timeBanks[(currentPlayer + playerCount - 1) % playerCount];
                        }
                        roundAdvanced = 1;
                    } else if (gameType == 15) {
                        int activeCount = 0;
                        for (int player = 0; player < playerCount; player++) {
                            if (!eliminated[player]) {
                                activeCount++;
                            }
                        }
                        // With one or no active player left the game ends. Players who never took
                        // their bonus get their bonus time and lose their total.
                        if (activeCount > 1) {
                            // A wrap to player 0 counts as a new round. It is checked before
                            // eliminated players are skipped, so skipping past 0 does not count.
                            if ((currentPlayer = (currentPlayer + 1) % playerCount) == 0) {
                                roundAdvanced = 1;
                            }
                            // activeCount > 1 guarantees a player who is not eliminated, so this
                            // skip loop ends.
                            while (currentPlayer < playerCount && eliminated[currentPlayer]) {
                                currentPlayer = (currentPlayer + 1) % playerCount;
                            }
                        } else {
                            continueRound = 0;
                            roundAdvanced = 1;
                            for (int player = 0; player < playerCount; player++) {
                                if (!bonusTaken[player]) {
                                    timeBanks[player] = bonusTimes[player];
                                    totals[player] = 0;
                                }
                            }
                        }
                        elapsedTime = 0L;
                    } else if (gameType == 10) {
                        previousPlayer = currentPlayer;
                        if (playersLeft > 0) {
                            currentPlayer = (currentPlayer + 1) % playerCount;
                            while (currentPlayer < playerCount && eliminated[currentPlayer]) {
                                currentPlayer = (currentPlayer + 1) % playerCount;
                            }
                            // The round advances when the turn order wraps, that is when the new
                            // index is not above the old one.
                            if (currentPlayer <= previousPlayer) {
                                roundAdvanced = 1;
                            }
                        }
                    } else {
                        previousPlayer = currentPlayer;
                        if ((currentPlayer = (currentPlayer + 1) % playerCount) == 0) {
                            roundAdvanced = 1;
                        }
                        // At least one player must remain not eliminated here, or this skip loop
                        // does not end.
                        while (currentPlayer < playerCount && eliminated[currentPlayer]) {
                            currentPlayer = (currentPlayer + 1) % playerCount;
                        }
                    }
                    if (roundAdvanced != 0) {
                        roundIndex++;
                    }
                    if (roundIndex >= roundLimits[gameType]) {
                        continueRound = 0;
                    }
                    if (continueRound != 0) {
                        nextState = 1;
                        turnOver = false;
                    } else {
                        nextState = 23;
                        turnOver = true;
                    }
                    // One in four chance of a bonus slot after a timed turn.
                    int bonusAwarded = 0;
                    // A bonus is only possible after an answered turn (state 13). Each side holds
                    // at most four. Since the counter is below 4, one of the four slots is still
                    // free and the retry loop ends.
                    if (Device.random(4) == 0 && Game.state == 13) {
                        if (playerTurn) {
                            if (playerBonuses < 4) {
                                playerBonuses++;
                                bonusSlot = Device.random(4);
                                while (bonusSlotsTaken[0][bonusSlot]) {
                                    bonusSlot = Device.random(4);
                                }
                                bonusSlotsTaken[0][bonusSlot] = true;
                                bonusAwarded = 1;
                                turnOver = true;
                            }
                        } else if (rivalBonuses < 4) {
                            rivalBonuses++;
                            bonusSlot = Device.random(4);
                            while (bonusSlotsTaken[1][bonusSlot]) {
                                bonusSlot = Device.random(4);
                            }
                            bonusSlotsTaken[1][bonusSlot] = true;
                            bonusAwarded = 1;
                            turnOver = true;
                        }
                    }
                    // The checks below run in order and each may overwrite the next state. The
                    // last one that matches decides, so mode 2 with no players alive always ends
                    // the game.
                    if (bonusAwarded != 0) {
                        Game.setState(29);
                    } else {
                        Game.setState(nextState);
                    }
                    if (gameType == 6 && playerTurn) {
                        Game.setState(24);
                        turnOver = false;
                    }
                    if (gameType == 4) {
                        // For type 4 a turn that timed out ends the game. Any other result goes to
                        // state 35.
                        if (Game.state == 5 && timedOut) {
                            Game.setState(23);
                        } else {
                            Game.setState(35);
                        }
                    } else if (gameType == 10) {
                        if (playersLeft > 0) {
                            Game.setState(35);
                        } else {
                            Game.setState(23);
                        }
                        eliminated[previousPlayer] = eliminated[previousPlayer];
                    }
                    if (gameType == 12 && currentPlayer == 0 && transferSource != -1) {
                        Game.setState(24);
                        turnOver = false;
                    }
                    if (gameType == 14 && currentPlayer == 0 && transferSource != -1) {
                        Game.setState(27);
                        turnOver = false;
                    }
                    // Counts pending points too, so a score that is still animating past 200
                    // already opens the wager (state 25).
                    if (gameType == 2 && scores[currentPlayer] + pendingPoints[currentPlayer] >= 200 && continueRound != 0) {
                        Game.setState(25);
                        turnOver = false;
                    }
                    if (gameType == 15 && continueRound != 0 && !bonusTaken[currentPlayer]) {
                        Game.setState(28);
                        bonusTaken[currentPlayer] = true;
                        turnOver = false;
                    }
                    // Reaching the target level opens the level menu again, resets the level and
                    // queues levelBonuses[targetLevel]. A target of 3 gives 500.
                    if (gameType == 5 && levels[currentPlayer] == targetLevel) {
                        Game.setState(26);
                        levels[currentPlayer] = 0;
                        pendingPoints[currentPlayer] = levelBonuses[targetLevel];
                        scoreChanging[currentPlayer] = true;
                        scoreAnimTicks[currentPlayer] = 0;
                    }
                    if (gameMode == 2 && playersAlive <= 0) {
                        Game.setState(23);
                        turnOver = true;
                    }
                    // A wager applies to one turn only.
                    wagerPlaced = false;
                    wagerAmount = 0;
                    break;
                }
            case 11:
                if (!answerLocked) {
                    // Keys 10..13 pick an answer directly, but only if that answer is still
                    // available.
                    if (Device.isKeyPressed((byte) 10, true) && answerAvailable[0]) {
                        cursorSlot = 0;
                        answerLocked = true;
                    } else if (Device.isKeyPressed((byte) 11, true) && answerAvailable[1]) {
                        cursorSlot = 1;
                        answerLocked = true;
                    } else if (Device.isKeyPressed((byte) 12, true) && answerAvailable[2]) {
                        cursorSlot = 2;
                        answerLocked = true;
                    } else if (Device.isKeyPressed((byte) 13, true) && answerAvailable[3]) {
                        cursorSlot = 3;
                        answerLocked = true;
                    } else if (Device.isKeyPressed((byte) 0, true)) {
                        // Adding 3 and masking with 3 steps back through 0..3 with wrap-around, so
                        // 0 becomes 3.
                        cursorSlot = (byte) (cursorSlot + 3 & 3);
                    } else if (Device.isKeyPressed((byte) 1, true)) {
                        cursorSlot = (byte) (cursorSlot + 1 & 3);
                    } else if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true) || !answerAvailable[cursorSlot]) {
                        if (Device.isKeyPressed((byte) 9, true)) {
                            if (gameType == 1 && streaks[currentPlayer] > 0) {
                                scoreChanging[currentPlayer] = true;
                                // Cashes in the streak. The streak indexes pointTables, capped at
                                // the last entry: a streak of 3 gives 500, 9 gives 2500.
                                pendingPoints[currentPlayer] = pointTables[gameType][Math.min(streaks[currentPlayer], pointTables[gameType].length - 1)];
                                scoreAnimTicks[currentPlayer] = 0;
                                streaks[currentPlayer] = 0;
                            } else if (gameType == 5) {
                                if (levels[currentPlayer] >= targetLevel) {
                                    slideOffsets[3] = -352;
                                    Game.setState(23);
                                }
                            } else if ((gameType == 7 || gameType == 13) && sequenceLength > 0 && sequenceLength < sequenceValues.length) {
                                sequenceLength--;
                                slotUsed[sequenceSlots[sequenceLength]] = false;
                            }
                        }
                    } else {
                        answerLocked = true;
                    }
                }
                // Types 7 and 13 build a sequence. Each lock adds the slot once, and a used slot
                // is ignored. The answer only stays locked when the sequence is full.
                if ((gameType == 7 || gameType == 13) && answerLocked) {
                    answerLocked = false;
                    if (!slotUsed[cursorSlot]) {
                        slotUsed[cursorSlot] = true;
                        sequenceValues[sequenceLength] = (short) slotValues[cursorSlot];
                        sequenceSlots[sequenceLength] = (short) cursorSlot;
                        if (++sequenceLength >= sequenceValues.length) {
                            answerLocked = true;
                        }
                    }
                }
                if (answerLocked) {
                    answerCount++;
                    if (System.currentTimeMillis() - stateStartTime + pausedTime > 0L) {
                        Game.setState(12);
                    }
                    break;
                }
                // Paused time is subtracted so the clock stops during the pause menu. The pause
                // key records its start only in states 11 and 26.
                elapsedTime = System.currentTimeMillis() - stateStartTime - pausedTime;
                switch (gameType) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                    case 11:
                        if (elapsedTime >= timeBanks[currentPlayer]) {
                            elapsedTime = timeBanks[currentPlayer];
                            // Running out of bank time for these types ends the game by pushing
                            // roundIndex to its limit.
                            roundIndex = roundLimits[gameType];
                            if (gameType == 4) {
                                timedOut = true;
                            }
                            Game.setState(14);
                        }
                        // Shift binds tighter than '<'. This is true when under a quarter of the
                        // bank is left, for example under 10000 of 40000 ms.
                        timeLow = timeBanks[currentPlayer] - elapsedTime < timeBanks[currentPlayer] >> 2;
                        break;
                    case 10:
                        if (elapsedTime >= timeBanks[currentPlayer]) {
                            Game.setState(14);
                            // Type 10 eliminates the player whose bank ran out, and playersLeft
                            // drops with it.
                            eliminated[currentPlayer] = true;
                            playersLeft--;
                        }
                        timeLow = timeBanks[currentPlayer] - elapsedTime < timeBanks[currentPlayer] >> 2;
                        break;
                    case 15:
                        if (elapsedTime >= timeBanks[currentPlayer]) {
                            elapsedTime = timeBanks[currentPlayer];
                            eliminated[currentPlayer] = true;
                            Game.setState(14);
                        }
                        timeLow = timeBanks[currentPlayer] - elapsedTime < timeBanks[currentPlayer] >> 2;
                        break;
                    default:
                        if (elapsedTime >= timeLimits[gameType]) {
                            elapsedTime = timeLimits[gameType];
                            Game.setState(14);
                        }
                        timeLow = timeLimits[gameType] - elapsedTime < timeLimits[gameType] >> 2;
                        break;
                }
                // The warning sound repeats every 40 frames while time is low.
                if (Game.frame % 40 == 0 && timeLow) {
                    Sound.play((byte) 9, 0);
                }
                currentPrize = 0;
                if (scoringTypes[gameType] == 0) {
                    currentPrize = pointTables[gameType][0];
                } else if (scoringTypes[gameType] == 3) {
                    currentPrize = pointTables[gameType][Math.min(streaks[currentPlayer], pointTables[gameType].length - 1)];
                } else if ((scoringTypes[gameType] == 2 || scoringTypes[gameType] == 5)
                        && (currentPrize = (currentPrize = (int) (pointTables[gameType][0] - pointTables[gameType][0] * elapsedTime / timeLimits[gameType])) / 10 * 10) < 0) {
                    currentPrize = 0;
                }
                if (gameType == 2 && wagerPlaced) {
                    // A placed wager replaces the normal prize.
                    currentPrize = wagerAmount;
                }
                break;
            case 12:
                // State 12 holds for 1.8 seconds and state 14 for 1 second, both measured with
                // pausedTime added.
                if (System.currentTimeMillis() - stateStartTime + pausedTime > 1800L) {
                    Game.setState(13);
                }
                break;
            case 14:
                if (System.currentTimeMillis() - stateStartTime + pausedTime > 1000L) {
                    Game.setState(5);
                }
                break;
            case 17:
                if (!Game.transitioning) {
                    if (wheelSpinning) {
                        // The wheel steps one segment per interval: 100 ms for type 2, 1500 ms
                        // otherwise. Used segments are skipped, so at least one segment must be
                        // unused.
                        int spinDelay = gameType == 2 ? 100 : 1500;
                        if (System.currentTimeMillis() - stateStartTime > spinDelay) {
                            wheelPositions[0] = (wheelPositions[0] + 1) % wheelSegments.length;
                            while (segmentUsed[wheelPositions[0]] == 1) {
                                wheelPositions[0] = (wheelPositions[0] + 1) % wheelSegments.length;
                            }
                            stateStartTime = System.currentTimeMillis();
                        }
                        if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true)) {
                            break;
                        }
                        stateStartTime = System.currentTimeMillis();
                        // The stopped segment is marked used and cannot come up again.
                        segmentUsed[wheelPositions[0]] = 1;
                        wheelSpinning = false;
                        break;
                    }
                    // The result is applied only after 2 seconds and a full fade.
                    if (System.currentTimeMillis() - stateStartTime > 2000L) {
                        Game.fadeOut = true;
                    }
                    if (Game.fadeDone) {
                        applyWheelResult();
                        Game.setState(22);
                    }
                }
                break;
            case 18:
                if (messageActive) {
                    if (Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true)) {
                        // The first confirm completes the message, which counts as fully shown at
                        // half its length. The next confirm moves to the following message.
                        if (textProgress < Game.texts[messageIds[messageIndex]].length() >> 1) {
                            textProgress = Game.texts[messageIds[messageIndex]].length() >> 1;
                        } else {
                            messageIndex++;
                            textProgress = 0;
                            if (messageIndex == messageIds.length) {
                                messageActive = false;
                                selectionTicks = 0;
                            } else {
                                showText(Game.texts[messageIds[messageIndex]]);
                            }
                        }
                    }
                } else {
                    if (Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true)) {
                        Game.setState(20);
                    }
                    int length = gameSelection[gameMode][selectionRow].length;
                    // Left and right wrap within the row and only act on rows with more than one
                    // entry.
                    if (gameSelection[gameMode][selectionRow].length > 1) {
                        if (!Device.isKeyPressed((byte) 0, true) && !Device.isKeyPressed((byte) 11, true)) {
                            if (Device.isKeyPressed((byte) 1, true) || Device.isKeyPressed((byte) 17, true)) {
                                selectionTicks = 0;
                                selectionColumn = (selectionColumn + 1) % length;
                            }
                        } else {
                            selectionTicks = 0;
                            selectionColumn = (selectionColumn + length - 1) % length;
                        }
                    }
                    // Up and down wrap over rows 0..lastSelectionRow. Row 0 starts at column 1,
                    // the others at column 0.
                    if (lastSelectionRow > 0) {
                        if (!Device.isKeyPressed((byte) 2, true) && !Device.isKeyPressed((byte) 13, true)) {
                            if (Device.isKeyPressed((byte) 3, true) || Device.isKeyPressed((byte) 15, true)) {
                                selectionTicks = 0;
                                if (++selectionRow > lastSelectionRow) {
                                    selectionRow = 0;
                                }
                                selectionColumn = 0;
                                if (selectionRow == 0) {
                                    selectionColumn = 1;
                                }
                            }
                        } else {
                            selectionTicks = 0;
                            if (--selectionRow < 0) {
                                selectionRow = lastSelectionRow;
                            }
                            selectionColumn = 0;
                            if (selectionRow == 0) {
                                selectionColumn = 1;
                            }
                        }
                    }
                }
                selectionTicks++;
                textProgress++;
                break;
            case 20:
                // Leaves when a confirm key is pressed or once introOffset has passed -352.
                if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true) && introOffset >= -352) {
                    break;
                }
                Game.setState(21);
                break;
            case 21:
                // Confirm is ignored until the scroll has started moving.
                if (scrollPosition == scrollStart) {
                    textProgress = 0;
                }
                if (scrollPosition > scrollStart && (Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true))) {
                    if (textProgress < textLines[0].length()) {
                        textProgress = textLines[0].length();
                    } else if (textPage < introTextIds[gameType].length - 1) {
                        textProgress = 0;
                        if (++textPage == introTextIds[gameType].length - 1) {
                            lastPage = true;
                        }
                        showText(Game.texts[introTextIds[gameType][textPage]]);
                    } else {
                        Game.fadeOut = true;
                    }
                }
                if (Game.fadeDone) {
                    Game.setState(nextStates[gameType]);
                }
                break;
            case 22:
                if (!Game.transitioning) {
                    Game.setState(1);
                    if (gameType == 5) {
                        Game.setState(26);
                        break;
                    }
                    if (gameType == 2) {
                        if (scores[currentPlayer] >= 200) {
                            Game.setState(25);
                        }
                        break;
                    }
                    if (gameType == 15) {
                        // Bonus times are shared out in proportion to each player's total.
                        leaderTotal = 0;
                        for (int player = 0; player < playerCount; player++) {
                            if (totals[player] < 300) {
                                totals[player] = 300;
                            }
                        }
                        for (int player = 0; player < playerCount; player++) {
                            timeBanks[player] = 0L;
                        }
                        for (int player = 0; player < playerCount; player++) {
                            if (totals[player] > leaderTotal) {
                                leaderTotal = totals[player];
                                leader = player;
                            }
                        }
                        for (int player = 0; player < playerCount; player++) {
                            // The leader gets 40000 ms and the rest scale down; totals of 300 and
                            // 1200 give 10000 and 40000.
                            bonusTimes[player] = 40000 * totals[player] / leaderTotal;
                        }
                        // Player 0 takes the first bonus here, so it is marked taken.
                        Game.setState(28);
                        bonusTaken[0] = true;
                    }
                }
                break;
            case 23:
                // Counts the game once, when the slide-out ends. Afterwards fadeOut is set or the
                // state changes, so it is not counted twice.
                if (slideOffsets[3] <= -352 && !Game.fadeOut) {
                    gamesPlayed++;
                    // Outside mode 1, reaching gamesTotal opens the summary (state 30) instead of
                    // the next game.
                    if (gameMode != 1 && gamesTotal <= gamesPlayed) {
                        Game.setState(30);
                    } else {
                        Game.fadeOut = true;
                    }
                }
                if (Game.fadeDone) {
                    if (gameMode == 1) {
                        // Mode 1 replays only the wheel games (types 2 and 8), up to playLimits: 5
                        // and 8 plays.
                        if (nextStates[gameType] != 22 && gamesPlayed < playLimits[gameType]) {
                            Game.setState(nextStates[gameType]);
                            break;
                        }
                        Game.setState(65);
                        break;
                    }
                    Game.setState(nextStates[gameType]);
                }
                break;
            case 24:
                if (answerResolved) {
                    // Vibrates once, 5 ticks into the result. The result stays for 60 ticks.
                    if (++answerTicks == 5) {
                        Device.vibrate(120);
                    }
                    if (answerTicks > 60) {
                        if (roundIndex >= roundLimits[gameType]) {
                            gamesTotal = gamesPlayed;
                            Game.setState(23);
                        } else {
                            cursorSlot = -1;
                            transferSource = -1;
                            comboCount = 0;
                            Game.setState(1);
                        }
                        // In mode 2, once one player or none is alive the game ends. Every player
                        // still standing gets 2000 on both score and total.
                        if (gameMode == 2 && playersAlive <= 1) {
                            gamesTotal = gamesPlayed;
                            Game.setState(23);
                            for (int player = 0; player < 4; player++) {
                                if (!eliminated[player]) {
                                    scores[player] += 2000;
                                    totals[player] += 2000;
                                }
                            }
                        }
                    }
                    break;
                }
                // Waits for a confirm key. Type 6 also continues by itself after 5 seconds.
                if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true)
                        && (System.currentTimeMillis() - answerShownTime <= 5000L || gameType != 6)) {
                    break;
                }
                if (gameType == 12) {
                    // In type 12 the choice picks a player, who loses a life and is eliminated at
                    // zero.
                    lives[selectedChoice]--;
                    if (lives[selectedChoice] == 0) {
                        eliminated[selectedChoice] = true;
                        playersAlive--;
                    }
                } else {
                    scores[currentPlayer] += choiceValues[selectedChoice];
                    // Choice values can be negative. Score and total both stop at 0.
                    if (scores[currentPlayer] < 0) {
                        scores[currentPlayer] = 0;
                    }
                    totals[currentPlayer] += choiceValues[selectedChoice];
                    if (totals[currentPlayer] < 0) {
                        totals[currentPlayer] = 0;
                    }
                }
                answerResolved = true;
                break;
            case 25:
                if (wagerPhase == 0) {
                    for (int lane = 0; lane < 4; lane++) {
                        // Lanes start one after another, 4 counter ticks apart. Each offset starts
                        // at -1 and doubles every frame: -1, -2, ..., -256, -512. It passes -352
                        // on the tenth step.
                        if (Game.counter > lane << 2) {
                            if (slideOffsets[lane] == 0) {
                                slideOffsets[lane] = -1;
                            } else if (slideOffsets[lane] > -352) {
                                for (int step = 0; step <= 0; step++) {
                                    slideOffsets[lane] <<= 1;
                                }
                            }
                        }
                    }
                    if (slideOffsets[3] <= -352) {
                        // The wager menu only opens once the last lane is out.
                        wagerPhase = 1;
                    }
                    break;
                }
                if (wagerPhase == 1) {
                    if (Menu.animation == 0) {
                        Menu.update();
                        if (Menu.selected) {
                            if (Menu.cursor == 1) {
                                wagerPhase = 2;
                                break;
                            }
                            Game.setState(1);
                        }
                    }
                    break;
                }
                // Acts on the first frame of a press, then every frame once the key has been held
                // longer than repeatDelay.
                if (repeatTicks == 0 || repeatTicks > repeatDelay) {
                    if (!Device.isKeyPressed((byte) 3, false) && !Device.isKeyPressed((byte) 15, false)) {
                        if (Device.isKeyPressed((byte) 2, false) || Device.isKeyPressed((byte) 13, false)) {
                            // Down mirrors the first step up: 200 drops straight to 0, and at 100
                            // or less the wager becomes 0.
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
                        // Up starts at 200 and then steps by 100. Within 100 of the score it jumps
                        // to the whole score, so the wager never exceeds it. A score of 250 gives
                        // 0, 200, 250.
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
                repeatTicks++;
                if (!Device.isKeyPressed((byte) 3, false) && !Device.isKeyPressed((byte) 15, false) && !Device.isKeyPressed((byte) 2, false) && !Device.isKeyPressed((byte) 13, false)) {
                    repeatTicks = 0;
                }
                if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true)) {
                    break;
                }
                // A zero wager is not treated as placed.
                if (wagerAmount > 0) {
                    wagerPlaced = true;
                }
                Game.setState(1);
                break;
            case 26:
                if (Menu.animation == 0) {
                    Menu.update();
                    if (Menu.selected) {
                        Game.setState(1);
                        // Menu entries 0..2 give target levels 2..4. The fuse lasts 8000, 10000 or
                        // 12000 ms, counted on the elapsedTime clock.
                        targetLevel = Menu.cursor + 2;
                        fuseLength = fuseEnd = 8000 + 2000 * Menu.cursor + elapsedTime;
                    }
                }
                // The time bank keeps running while the level menu is open, and running out ends
                // the game.
                if ((elapsedTime = System.currentTimeMillis() - stateStartTime - pausedTime) >= timeBanks[currentPlayer]) {
                    elapsedTime = timeBanks[currentPlayer];
                    slideOffsets[3] = -352;
                    Game.setState(23);
                }
                break;
            case 27:
                transferTicks++;
                if (transferPhase == 0) {
                    if (!Device.isKeyPressed((byte) 3, true) && !Device.isKeyPressed((byte) 15, true)) {
                        if (Device.isKeyPressed((byte) 2, true) || Device.isKeyPressed((byte) 13, true)) {
                            // The empty loops skip the transferring player, so playerCount must be
                            // at least 2 or they never end.
                            while ((transferTarget = (transferTarget + playerCount - 1) % playerCount) == transferSource) {}
                        }
                    } else {
                        while ((transferTarget = (transferTarget + 1) % playerCount) == transferSource) {}
                    }
                    if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true)) {
                        break;
                    }
                    textTicks = textLines[0].length();
                    transferPhase = 1;
                    transferTicks = 0;
                    // Takes up to 500 from the target, never more than the target's total. A
                    // target holding 320 gives all 320.
                    if (totals[transferTarget] < 500) {
                        transferAmount = totals[transferTarget];
                    } else {
                        transferAmount = 500;
                    }
                    totals[transferSource] += transferAmount;
                    scores[transferSource] += transferAmount;
                    totals[transferTarget] -= transferAmount;
                    scores[transferTarget] -= transferAmount;
                    break;
                }
                if (transferPhase == 1 && transferTicks > 60) {
                    if (roundIndex >= roundLimits[gameType]) {
                        Game.setState(23);
                        break;
                    }
                    Game.setState(1);
                    cursorSlot = -1;
                    transferSource = -1;
                    // Resets the turn limit to 60000 ms for the next turn.
                    turnTimeLimit = 60000L;
                }
                break;
            case 28:
                // Same lane slide as the wager screen: staggered by 4 ticks, doubling from -1.
                for (int lane = 0; lane < 4; lane++) {
                    if (Game.counter > lane << 2) {
                        if (slideOffsets[lane] == 0) {
                            slideOffsets[lane] = -1;
                        } else if (slideOffsets[lane] > -352) {
                            for (int step = 0; step <= 0; step++) {
                                slideOffsets[lane] <<= 1;
                            }
                        }
                    }
                }
                if (bonusPhase == 0) {
                    if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true) && textTicks <= textLines.length + 60) {
                        break;
                    }
                    bonusPhase = 1;
                    textTicks = 0;
                    break;
                }
                if (bonusPhase == 1) {
                    if (totals[currentPlayer] == 0) {
                        timeBanks[currentPlayer] = 5000L;
                        Game.setState(1);
                    }
                    // Each frame moves the bank a fifth of the way to the bonus time and drains a
                    // fifth of the total. 1000 becomes 800, then 640. Below 5 both snap to their
                    // final values.
                    timeBanks[currentPlayer] += (bonusTimes[currentPlayer] - timeBanks[currentPlayer]) / 5L;
                    totals[currentPlayer] -= totals[currentPlayer] / 5;
                    if (totals[currentPlayer] < 5) {
                        totals[currentPlayer] = 0;
                        timeBanks[currentPlayer] = bonusTimes[currentPlayer];
                        savedTimes[currentPlayer] = timeBanks[currentPlayer];
                        Game.setState(1);
                    }
                }
                break;
            case 29:
                if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true)) {
                    break;
                }
                // A first confirm completes the text. textTicks is doubled before the compare, so
                // half the length already counts as complete.
                if (textTicks << 1 < textLines[0].length()) {
                    textTicks = textLines[0].length();
                    break;
                }
                Game.setState(nextState);
                break;
            case 30:
                if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true)) {
                    break;
                }
                // A first confirm completes the page, the next one turns to the next page.
                if (Game.counter < textLines[0].length()) {
                    Game.counter = textLines[0].length();
                    break;
                }
                if (textPage < summaryTextIds.length - 1) {
                    Game.counter = 0;
                    if (++textPage == summaryTextIds.length - 1) {
                        lastPage = true;
                    }
                    showText(Game.texts[summaryTextIds[textPage]]);
                    break;
                }
                // Moves on only when no dialog is still pending.
                if (pendingDialogs == 0) {
                    Game.setState(31);
                }
                break;
            case 31:
                {
                    resultTick++;
                    resultColor = colorPairs[colorScheme][0];
                    resultShadeColor = colorPairs[colorScheme][1];
                    int highlight = 0;
                    if (gameMode == 2) {
                        highlight = 1;
                    } else if (gameMode == 0 && resultRank >= 0) {
                        highlight = 1;
                    }
                    // Result phases: 0 and 2 slide the panel up, 1 and 3 wait 40 ticks, 4 shows
                    // rewards one at a time, 5 shows the pages, 6 shows the extra page.
                    if (resultPhase != 0 && resultPhase != 2) {
                        if (resultPhase == 1 || resultPhase == 3) {
                            if (resultTick < 40) {
                                if (resultPhase == 3) {
                                    if (highlight != 0) {
                                        // Over 40 ticks, a highlighted result blends from 16777215
                                        // to the scheme colours. Any other result blends from the
                                        // scheme colours to 3355443.
                                        resultColor = ColorUtil.blend(16777215, colorPairs[colorScheme][0], 255 * resultTick / 40);
                                        resultShadeColor = ColorUtil.blend(16777215, colorPairs[colorScheme][1], 255 * resultTick / 40);
                                    } else {
                                        resultColor = ColorUtil.blend(colorPairs[colorScheme][0], 3355443, 255 * resultTick / 40);
                                        resultShadeColor = ColorUtil.blend(colorPairs[colorScheme][1], 3355443, 255 * resultTick / 40);
                                    }
                                }
                            } else {
                                if (resultPhase == 1) {
                                    // Puts the panel back at 364 so phase 2 slides it in again.
                                    resultPanelY = 364;
                                    resultTick = 0;
                                    resultPhase++;
                                }
                                if (resultPhase == 3 && highlight == 0) {
                                    resultColor = 3355443;
                                    resultShadeColor = 3355443;
                                }
                                if (resultPhase == 3 && resultTick > 40) {
                                    resultTick = 0;
                                    if (GameData.rewardCount > 0) {
                                        resultPhase = 4;
                                        // Counts down and overwrites, so it settles on the lowest
                                        // set reward index above 0. Index 0 is never chosen.
                                        for (int slot = GameData.rewards.length - 1; slot > 0; slot--) {
                                            if (GameData.rewards[slot]) {
                                                GameData.currentReward = slot;
                                            }
                                        }
                                        GameData.rewards[GameData.currentReward] = false;
                                        GameData.rewardCount--;
                                    } else {
                                        resultPhase = 5;
                                    }
                                }
                            }
                        }
                    } else if ((resultPanelY -= 12) < 69) {
                        resultPanelY = 69;
                        resultTick = 0;
                        resultPhase++;
                    }
                    if (resultPhase > 3 && highlight == 0) {
                        resultColor = 3355443;
                        resultShadeColor = 3355443;
                    }
                    // A confirm after 10 ticks shows the next reward, or phase 5 once none are
                    // left.
                    if (resultPhase == 4 && resultTick > 10 && (Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true))) {
                        resultTick = 0;
                        if (GameData.rewardCount > 0) {
                            resultPhase = 4;
                            for (int slot = GameData.rewards.length - 1; slot > 0; slot--) {
                                if (GameData.rewards[slot]) {
                                    GameData.currentReward = slot;
                                }
                            }
                            GameData.rewards[GameData.currentReward] = false;
                            GameData.rewardCount--;
                        } else {
                            resultPhase = 5;
                        }
                    }
                    if (!Game.fadeOut && resultPhase == 5) {
                        if (resultTick > 10) {
                            if (Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true)) {
                                // The extra page is shown at most once, only with a rank of 0 or
                                // more.
                                if (resultRank >= 0 && extraPageAvailable) {
                                    resultTick = 0;
                                    resultPhase = 6;
                                    extraPageAvailable = false;
                                } else {
                                    Game.fadeOut = true;
                                }
                            }
                            if (!Device.isKeyPressed((byte) 2, true) && !Device.isKeyPressed((byte) 13, true)) {
                                if (Device.isKeyPressed((byte) 3, true) || Device.isKeyPressed((byte) 15, true)) {
                                    pageIndex = (pageIndex + 1) % pageLists[gameMode].length;
                                }
                            } else {
                                pageIndex = (pageIndex - 1 + pageLists[gameMode].length) % pageLists[gameMode].length;
                            }
                        }
                        // The reveal grows over 6 ticks to 264 by 312. Step 3 gives 132 by 156.
                        if ((revealStep = Math.min(resultTick, 6)) == 6) {
                            revealTicks++;
                        }
                        revealWidth = 264 * revealStep / 6;
                        revealHeight = 312 * revealStep / 6;
                    }
                    if (!Game.fadeOut && resultPhase == 6 && resultTick > 10
                            && (Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true))) {
                        Game.fadeOut = true;
                    }
                    if (Game.fadeDone) {
                        if (gameMode == 1) {
                            Game.setState(65);
                            break;
                        }
                        // Only leaves if no branch above has already changed the state.
                        if (Game.state == 31) {
                            Game.setState(19);
                        }
                    }
                    break;
                }
            case 33:
            case 34:
                if (Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true)) {
                    // Win and lose texts share one page loop. Only the list of text ids differs.
                    short[] textIds = Game.state == 33 ? winTextIds : loseTextIds;
                    if (textProgress < textLines[0].length()) {
                        textProgress = textLines[0].length();
                    } else if (textPage < textIds.length - 1) {
                        textProgress = 0;
                        if (++textPage == textIds.length - 1) {
                            lastPage = true;
                        }
                        showText(Game.texts[textIds[textPage]]);
                    } else {
                        Game.fadeOut = true;
                    }
                }
                if (Game.fadeDone) {
                    Game.setState(19);
                }
                break;
            case 35:
                lastActiveFrame = Game.frame;
                pauseAllowed = true;
                Game.softKeys = 9;
                switch (cardPhase) {
                    case 0:
                        textTicks++;
                        if (!isAnimationDone() && --waitTicks > 0) {
                            break;
                        }
                        cardPhase = 1;
                        break;
                    case 1:
                        dealCards();
                        break;
                    case 2:
                        {
                            boolean wasPlayerTurn = playerTurn;
                            // spinRounds only advances when spinTicks wraps, so the spin ends
                            // after 3 rounds of 8 ticks, 24 frames.
                            if ((spinTicks = (spinTicks + 1) % 8) == 0 && (spinRounds = (byte) ((spinRounds + 1) % 3)) == 0) {
                                cardPhase = 4;
                                waitTicks = 90;
                                cardValue = cardValues[cardSlots[pickedCard]];
                                cardOpen[cardSlots[pickedCard]] = false;
                                cardSlots[pickedCard] = -1;
                                pickedCard = -1;
                                // On the player's turn a positive card is outcome 1 and anything
                                // else outcome 2. On the rival's turn this is reversed.
                                if (wasPlayerTurn) {
                                    showCaption(Game.texts[144], 0);
                                    if (cardValue <= 0) {
                                        cardOutcome = 2;
                                    } else {
                                        cardOutcome = 1;
                                    }
                                } else {
                                    showCaption(Game.texts[145], 0);
                                    if (cardValue > 0) {
                                        cardOutcome = 2;
                                    } else {
                                        cardOutcome = 1;
                                    }
                                }
                                textTicks = 0;
                            }
                            break;
                        }
                    case 4:
                        textTicks++;
                        if (isAnimationDone()) {
                            // The result stays at least 39 ticks. Afterwards the round moves on
                            // when the animation ends or waitTicks runs out.
                            if (textTicks > 38) {
                                nextCardRound();
                                break;
                            }
                            textTicks = 39;
                            break;
                        }
                        if (textTicks > 38 && --waitTicks <= 0) {
                            nextCardRound();
                        }
                        break;
                    case 5:
                        pauseAllowed = false;
                        endCardGame();
                        break;
                    case 6:
                        showCardResult();
                        break;
                    default:
                        break;
                }
                break;
            case 50:
                if (Device.isKeyPressed((byte) 4, true) || Device.isKeyPressed((byte) 5, true) || Device.isKeyPressed((byte) 14, true)) {
                    if (Game.counter < textLines[0].length()) {
                        Game.counter = textLines[0].length();
                    } else if (textPage < altEndingTextIds.length - 1) {
                        Game.counter = 0;
                        if (++textPage == altEndingTextIds.length - 1) {
                            lastPage = true;
                        }
                        // altEndingTextIds sets the page count for both endings.
                        showText(Game.texts[altEnding ? altEndingTextIds[textPage] : endingTextIds[textPage]]);
                    } else {
                        creditsOffset++;
                    }
                }
                // Below 176 the credits only move on confirm presses after the last page. Past 176
                // they accelerate by (offset - 176) / 3 + 1 per frame, so 177 becomes 179, and
                // they end past 396.
                if (creditsOffset > 176 && (creditsOffset += (creditsOffset - 176) / 3 + 1) > 396) {
                    if (gameMode == 2) {
                        Game.setState(51);
                        break;
                    }
                    Game.setState(65);
                }
                break;
            case 51:
                if (!Device.isKeyPressed((byte) 4, true) && !Device.isKeyPressed((byte) 5, true) && !Device.isKeyPressed((byte) 14, true)) {
                    if (!Device.isKeyPressed((byte) 2, true) && !Device.isKeyPressed((byte) 13, true)) {
                        if (!Device.isKeyPressed((byte) 3, true) && !Device.isKeyPressed((byte) 15, true)) {
                            break;
                        }
                        pageIndex = (pageIndex + 1) % pageLists[1].length;
                        break;
                    }
                    pageIndex = (pageIndex - 1 + pageLists[1].length) % pageLists[1].length;
                    break;
                }
                Game.setState(65);
                break;
            default:
                break;
        }
        if (gameType == 5) {
            if (dropPhase == 0) {
                // The fuse height falls in proportion to the fuse time left. When it burns out the
                // player loses 200 points, the bank is emptied and the drop starts.
                if (Game.state == 11 && (fuseHeight = (int) ((fuseTop - fuseBottom) * (fuseEnd - elapsedTime) / fuseLength)) <= 0) {
                    dropTick = 0;
                    dropOffset = 29;
                    dropSpeed = 29;
                    dropPhase = 1;
                    pendingPoints[currentPlayer] = -200;
                    scoreChanging[currentPlayer] = true;
                    scoreAnimTicks[currentPlayer] = 0;
                    Device.vibrate(240);
                    timeBanks[currentPlayer] = 0L;
                }
            } else if (dropPhase == 1) {
                // The drop speed falls by 1 every frame. Starting from 29 and 29 the offset peaks
                // at 464 after 29 frames and then falls back.
                dropOffset += dropSpeed;
                dropSpeed--;
                dropTick++;
            }
        }
        if (gameType == 11) {
            if (dropPhase == 0) {
                // For type 11 a timed-out turn (state 14) costs 500 points and starts the same
                // drop.
                if (Game.state == 14) {
                    dropTick = 0;
                    dropOffset = 29;
                    dropSpeed = 29;
                    dropPhase = 1;
                    pendingPoints[currentPlayer] = -500;
                    scoreChanging[currentPlayer] = true;
                    scoreAnimTicks[currentPlayer] = 0;
                    Device.vibrate(240);
                }
            } else if (dropPhase == 1) {
                dropOffset += dropSpeed;
                dropSpeed--;
                dropTick++;
            }
        }
        // Pending points are booked on the 20th tick of a score animation.
        for (int player = 0; player < playerCount; player++) {
            if (scoreChanging[player]) {
                scoreAnimTicks[player]++;
                // Tick 1 clears the flash. Ticks 20 and 21 each add a quarter of flashLength, and
                // tick 21 ends the animation.
                if (scoreAnimTicks[player] == 1) {
                    flashTicks[player] = 0;
                }
                if (scoreAnimTicks[player] == 20) {
                    scores[player] += pendingPoints[player];
                    totals[player] += pendingPoints[player];
                    flashTicks[player] += flashLength >> 2;
                    pendingPoints[player] = 0;
                    if (scores[player] < 0) {
                        scores[player] = 0;
                    }
                    if (totals[player] < 0) {
                        totals[player] = 0;
                    }
                } else if (scoreAnimTicks[player] == 21) {
                    flashTicks[player] += flashLength >> 2;
                    scoreChanging[player] = false;
                }
            }
            if (flashTicks[player] > 0) {
                flashTicks[player]--;
            }
        }
        // Pausing is blocked during transitions and fades. The pause start is recorded only in the
        // two states whose timers subtract pausedTime.
        if (Device.isKeyPressed((byte) 6, true) && pauseAllowed && !Game.transitioning && !Game.fadeOut && !Game.fadeDone) {
            Sound.stopAll();
            setPauseMode(1);
            if (Game.state == 11 || Game.state == 26) {
                pauseStartTime = System.currentTimeMillis();
            }
        }
        // In mode 2, key 7 jumps straight to state 19 when skipping is enabled.
        if (gameMode == 2 && GameData.skipEnabled && Device.isKeyPressed((byte) 7, true)) {
            Game.setState(19);
        }
    }
}
