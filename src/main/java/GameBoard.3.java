import javax.microedition.lcdui.Image;

public final class GameBoard {
   private static boolean ready;
   private static byte sideMarkers[][] = {{8}, {7}};
   private static byte retryMarkers[][] = {{45}, {46}, {47}};
   private static int slotCounts[] = new int[4];
   static int mode;
   private static byte level;
   /**
    * Indexed [mode][stageRow][stageCol] to give a level number from 0 to 15. Row lengths of mode 0
    * must match slotFills row lengths (3, 1, 2, 1, 2).
    */
   private static byte stageRoutes[][][] = {
      {{1, 2, 4}, {0}, {3, 5}, {0}, {6, 7}},
      {{0, 1, 2, 3, 4, 5, 6, 7}},
      {{8, 9, 13, 11, 10, 14, 15}},
   };
   /**
    * Same shape as stageRoutes[0]; 0 marks a stage not yet finished. Case 19 picks the next stage
    * from it.
    */
   static byte slotFills[][] = {{0, 0, 0}, {0}, {0, 0}, {0}, {0, 0}};
   private static int scoreA;
   private static int scoreB;
   private static int resultsX;
   private static int medalRank;
   private static int laneTotals[] = new int[4];
   /**
    * Every table from here down to penaltyValues has 16 entries, one per level 0 to 15.
    */
   private static byte stageFlags[][] = {{1}, {1}, {1}, {0}, {1}, {1}, {1}, {1}, {1}, {0}, {1}, {0}, {1}, {1}, {1}, {0}};
   static final byte iconIndices[][] = {{28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 41}, {42, 43}, {44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 53}, {42, 43}, {54, 55}, {56, 57}};
   private static byte bonusIndex[] = {30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37, 38, 39};
   private static int textIds[][] = {{59, 60}, {61, 62}, {63, 64}, {66, 67}, {68, 147, 157, 160}, {69, 70}, {71, 72, 73}, {74}, {75}, {76, 77}, {78, 79, 159, 161}, {80, 81}, {82, 83, 84}, {74}, {82, 85, 86}, {87, 88, 89, 90}};
   /**
    * Only 8 rows, indexed by level. They are read only in mode 0, whose routes use levels 0 to 7.
    */
   private static short thresholds[][] = {{5, 7, 9}, {500, 1500, 3000}, {600, 900, 1200}, {600, 1200, 2400}, {600, 1200, 2400}, {400, 800, 1200}, {400, 800, 1200}, {400, 800, 1200}};
   private static short multipliers[] = {32, 32, 2, 10, 10, 32, 6, 6, 2, 8, 3, 10, 10, 8, 6, 32};
   private static int levelDurations[] = {36000, 50000, 10000, 10000, 30000, 20000, 10000, 20000, 9000, 50000, 15000, 20000, 30000, 30000, 15000, 30000};
   private static byte gates[] = {1, 1, 5, 1, 1, 1, 1, 1, 8, 1, 1, 3, 1, 1, 1, 1};
   private static byte actionTypes[] = {0, 4, 0, 5, 2, 3, 0, 3, 0, 5, 0, 0, 2, 3, 2, 4};
   private static byte isRepeat[] = {1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1};
   private static int penaltyValues[][] = {{1}, {0, 100, 250, 500, 1000, 1500, 2500}, {100}, {400}, {0}, {0}, {0}, {100, 150, 200, 250, 350, 500}, {200}, {400}, {0}, {500}, {100}, {300}, {0}, {0}};

   private static int comboCount;
   private static int imageRowC;
   private static int imageRowB;
   private static int imageRowA;
   private static int imageWidth;
   private static int imageHeight;
   private static int retryCount;
   private static long deadlineA;
   private static long deadlineB;
   private static int laneColors[];
   private static int laneOrder[];
   private static int turnOrder[];
   private static long lastInputTime;
   private static int frameCounter;
   private static int frameTicks;
   private static boolean hasBonus;
   private static int laneLevels[];
   private static short sequenceOrder[];
   private static boolean slotLocked[];
   private static int slotIndex;
   private static int pageIndex;
   private static boolean dirty;
   private static int bonusValue;
   private static int revealStep;
   private static int revealTick;
   private static int revealFlag;
   private static boolean tileFlags[];
   private static int powerScale;
   private static int messageStep;
   private static int messageTick;
   private static byte spawnTypes[];
   private static int trackRoutes[][];
   private static boolean animating;
   private static byte musicTrack;
   private static byte trackPlayed[];
   private static int animStep;
   private static int animCount;
   private static int animTotal;
   private static boolean hasIntro;
   private static short introIndex[];
   private static int podiumStep;
   private static int podiumTick;
   private static int podiumScroll;
   private static int podiumAlpha;
   private static int podiumDelay;
   private static short rowBuffer[];
   private static int resultTextOffset;
   private static int matchPointsB;
   private static int matchPointsA;
   private static boolean coverage[][];
   private static int spawnBlocks;
   private static int panelY;
   private static int styleIndex;
   private static int animMode;
   private static int introTick;
   private static int fadeLevel;
   private static int fadeTarget;
   private static int panelWidth;
   private static int panelOffset;
   private static int scrollX;
   private static short hintIds[];
   private static short responseIds[];
   private static short resultIds[];
   private static short endingIds[];
   private static short altEndingIds[];
   private static boolean useAltSeq;
   private static int stageRow;
   static int stageCol;
   private static int introFrame;
   private static int stageId;
   private static int stageRowLimit;
   private static int roundLimit;
   private static byte answerOrder[];
   private static short pickupOffset;
   private static short selectedSlot;
   private static byte dropChance;
   private static boolean hasMoved;
   private static long startTime;
   private static long elapsedBase;
   static long timeCursor;
   private static long elapsedTime;
   private static int scoreDelta;
   private static boolean done[];
   private static boolean lanePlayed[][];
   private static long remainingTime;

   /**
    * Prepares static state for the screen in GameLoop.screenId. Shared flags are cleared first and
    * each case turns on only what it needs.
    */
   static void onEnterState() {
      elapsedBase = 0L;

      isDebug = false;
      isVisible = false;
      GameLoop.selectedItem = -1;
      GameLoop.hoveredItem = 13;
      GameLoop.transitionOut = false;
      GameLoop.transitionIn = false;
      GameLoop.transitionDone = false;

      switch (GameLoop.screenId) {
         case 25:
            pageIndex = 0;
            dirty = false;
            bonusValue = 0;
            Carousel.setupList(sideMarkers, (short) 176, (short) 104, 0, sideMarkers.length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);
            for(int i = 0; i < 4; i++)
               counters[i] = -352;
            layoutWithIndent("", false);
            break;
         case 1:
            isStarted = false;
            isDebug = true;
            dropChance = -1;
            isLoaded = false;
            scoreDelta = penaltyValues[level][0];
            // Repeat levels keep accumulating time across turns; others restart it.
            if(isRepeat[level] == 0)
               elapsedTime = 0L;
            // Coming back from screen 25 keeps the counters as they were.
            if(GameLoop.previousScreen != 25)
               for(int i = 0; i < 4; i++) {
                  if(selectedSlot == 0 || GameLoop.previousScreen == 35)
                     counters[i] = -352;
                  else
                     counters[i] = 0;
               }

            if(level == 7 || level == 13) {
               slotIndex = 0;
               for(int i = 0; i < slotLocked.length; i++)
                  slotLocked[i] = false;
            }
            layoutWithIndent("", false);
            break;
         case 21:
            isDebug = true;
            layoutWithTokens(GameLoop.textsPrimary[textIds[level][0]]);
            if(textIds[level].length == 1)
               isVisible = true;
            // Puts the text block's bottom near the screen edge, e.g. height 100 gives 352 - 100 +
            // 24 = 276.
            scrollY = 352 - textBlockHeight + 24;
            textPage = 0;
            animStep = 0;
            break;
         case 24:
            frameTicks = 0;
            hasBonus = false;
            frameCounter = 0;
            lastInputTime = System.currentTimeMillis();
            // Turn order is turnOrder rotated from a random start, e.g. length 4 and start 2 gives
            // entries 2, 3, 0, 1. Negative entries take the first avatar. The rest get the
            // following avatar numbers mod 6, so they differ from it while fewer than 6 lanes need
            // one.
            if(mode != 2) {
               // rotate the turn order from a random start
               int lastTurn = GameScreen.randomRange(laneOrder.length);
               laneOrder[0] = turnOrder[lastTurn];
               if(laneOrder[0] < 0)
                  laneColors[0] = avatars[0];

               for(int i = 1; i < laneOrder.length; i++) {
                  lastTurn = (lastTurn + 1) % laneOrder.length;
                  laneOrder[i] = turnOrder[lastTurn];
               }

               int aiLastTurn = (avatars[0] + 1) % 6;
               for(int i = 0; i < laneOrder.length; i++) {
                  if(laneOrder[i] < 0)
                     laneColors[i] = avatars[0];
                  else {
                     laneColors[i] = aiLastTurn;
                     aiLastTurn = (aiLastTurn + 1) % 6;
                  }
               }
            }
            break;
         case 11:
            timeCursor = -1L;
            isDebug = true;

            dropChance = 0;
            answerTick = 0;
            hasMoved = false;

            questionSet = lanes[selectedSlot];
            layoutWithIndent(GameLoop.stringGroups[scrollOffsets[questionSet]][pickupOffset], stageFlags[level][0] == 1);
            break;
         case 12:
            isDebug = true;
            layoutWithIndent(GameLoop.textsPrimary[17] + playerNames[currentSlot] + GameLoop.textsPrimary[18], isRepeat[level] == 1 && stageFlags[level][0] == 1);
            Cursor.trigger((byte) 6, 0);
            break;
         case 26:
            timeCursor = -1L;
            isDebug = true;
            retryCount++;

            Carousel.setupList(retryMarkers, (short) 176, (short) 104, 0, retryMarkers.length, 3, 1, 1, 0, 0, CodeBreakGame.pageSpacing);

            // The failed attempt's time is charged to the player before the timer restarts.
            startTimes[currentSlot] -= elapsedTime;
            elapsedTime = 0L;
            buildSequence();
            break;
         case 20:
            isDebug = true;
            introFrame = 0;
            if(mode == 0)
               stageId = stageIds[stageRow][stageCol];
            else
               stageId = stageCol;

            ColorUtil.grid = true;
            // Everything must be queued before loadQueued. Screen 22 later reads images 26 and 27
            // for levels 5 and 11, which are queued here.
            ColorUtil.queueImages(new short[] {5, 6, 7, 8, 9, 11, 2, 22, 56, 21, 24, 40, 14, 15, 18, 19, 20, 54});
            for(int i = 0; i < entries; i++) {
               // Avatars run 0 to 5, so these take images 41 to 46 and 47 to 52.
               ColorUtil.queueImage(41 + avatars[i]);
               ColorUtil.queueImage(47 + avatars[i]);
            }
            ColorUtil.queueImage(bonusIndex[level]);
            ColorUtil.queueImage(55);
            if(level == 2 || level == 8) {
               ColorUtil.queueImage(25);
            } else if(level == 5) {
               ColorUtil.queueImage(26);
            } else if(level == 11) {
               ColorUtil.queueImage(27);
            } else if(level == 14) {
               ColorUtil.queueImage(53);
            } else if(level == 6) {
               ColorUtil.queueImage(28);
               ColorUtil.queueImage(53);
               ColorUtil.queueImage(13);
            } else if(level == 12) {
               ColorUtil.queueImage(28);
               ColorUtil.queueImage(53);
            } else if(level == 15) {
               ColorUtil.queueImage(29);
            } else if(level == 4 || level == 10) {
               ColorUtil.queueImage(61);
            }
            ColorUtil.queueFrames(5, new byte[] {-1, 0, 1});
            ColorUtil.queueFrames(6, new byte[] {-1, 4});

            ColorUtil.loadQueued();

            GameLoop.transitionOut = true;
            introPanelX = 528;

            titleText = GameLoop.textsPrimary[iconIndices[level][0]].trim();
            subtitleText = GameLoop.textsPrimary[iconIndices[level][1]].trim();

            panelWidth = 704;
            panelOffset = 0;
            panelY = 176;
            styleIndex = 208;
            animMode = GameScreen.randomBelow(3);
            switch (animMode) {
               case 0:
               case 1:
                  fadeTarget = 0;
                  fadeLevel = 0;
                  break;
               case 2:
                  fadeTarget = 255;
                  fadeLevel = 255;
                  break;
               case 3:
                  fadeTarget = 255;
                  fadeLevel = 255;
                  panelY = panelWidth;
                  break;
            }
            switch (level) {
               case 0:
                  for(int i = 0; i < entries; i++)
                     endTimes[i] = levelDurations[level] * multipliers[level];
                  break;
               case 7:
               case 13:
                  slotIndex = 0;
                  for(int i = 0; i < slotLocked.length; i++)
                     slotLocked[i] = false;
                  break;
               case 12:
                  for(int i = 0; i < entries; i++) {
                     laneLevels[i] = 2;
                     laneColors[i] = avatars[i];
                  }
                  break;
               case 15:
                  for(int i = 0; i < tileFlags.length; i++)
                     tileFlags[i] = false;
                  break;
            }

            curtainX = 352;
            curtainY = 416;
            curtainOffset = 0;
            curtainSpeed = 0;
            curtainHeight = 104;
            curtainX = 528;
            curtainOffset = -88;
            podiumY = 0;
            spawnBlocks = 0;
            introTick = 0;
            scoreDelta = penaltyValues[level][0];
            elapsedTime = 0L;
            break;
         case 2: {
            isDebug = true;

            dropChance = -1;
            // Only the low byte counts, times 5 entries per group, e.g. 0x0103 gives 3 * 5 = 15.
            pickupOffset = (short) ((rowBuffer[selectedSlot] & 0xFF) * 5);

            boolean used[] = new boolean[4];

            // answerOrder[r] = i places answer i at position r, so answer 0 is the correct one
            // wherever it lands. Each pass takes one unused position out of 4, so the retry loop
            // always ends. With the cheat on, order stays identity and the correct answer sits at
            // position 0.
            for(byte i = 0; i < 4; i++) {
               answerOrder[i] = i;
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
                  answerOrder[r] = i;
               }

            questionSet = lanes[selectedSlot];
            layoutWithIndent(GameLoop.stringGroups[scrollOffsets[questionSet]][pickupOffset], stageFlags[level][0] == 1);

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

            if(level == 15) {
               // Score scales with time left in the bank, e.g. powerScale 1000 and 80000 ms (the
               // cap) gives 2000.
               scores[survivor] = (int) (powerScale * startTimes[survivor] / 40000L);
               scoreValues[survivor] = scores[survivor];
            }

            isDebug = true;
            layoutWithTokens(GameLoop.textsPrimary[resultIds[0]]);
            if(resultIds.length == 1)
               isVisible = true;
            textPage = 0;
            scrollX = 352;

            updateRecords(true, true);
            Effects.reset(0);
            Effects.reset(1);
            break;
         }
         case 13: {
            isDebug = true;
            layoutWithIndent("", false);
            boolean correct;

            // Win/Loss Detection
            if(level == 7 || level == 13) {
               correct = true;
               for(int i = 0; i < sequenceOrder.length; i++)
                  if(sequenceOrder[i] != i) {
                     correct = false;
                     break;
                  }
            } else {
               correct = answerOrder[dropChance] == 0;
            }
            passed = correct;

            if(passed) {
               lossStreaks[currentSlot] = 0;
               winStreaks[currentSlot]++;
               totalWins[currentSlot]++;
               if(winStreaks[currentSlot] > bestWinStreaks[currentSlot])
                  bestWinStreaks[currentSlot] = winStreaks[currentSlot];
               // stampsA keeps the fastest correct time, with 0 meaning none yet.
               if(stampsA[currentSlot] == 0L)
                  stampsA[currentSlot] = elapsedTime;
               else if(elapsedTime < stampsA[currentSlot])
                  stampsA[currentSlot] = elapsedTime;

               // Running average that halves old history each turn, e.g. 4000 then 2000 gives
               // 3000.
               if(stampsB[currentSlot] == 0L)
                  stampsB[currentSlot] = elapsedTime;
               else
                  stampsB[currentSlot] = (stampsB[currentSlot] + elapsedTime) / 2L;

               ColorUtil.showMessage(2, GameLoop.textsPrimary[2], 4);
               lanePlayed[currentSlot][selectedSlot] = true;

               // Level 5 rewards a hit with 5001 ms off the clock, never below 0. A miss below
               // adds 1001 ms, capped at the player's bank.
               if(level == 5) {
                  elapsedTime -= 5001L;
                  if(elapsedTime < 0L)
                     elapsedTime = 0L;
               }
               Cursor.trigger((byte) 7, 0);
            } else {
               winStreaks[currentSlot] = 0;
               lossStreaks[currentSlot]++;
               totalLosses[currentSlot]++;
               if(lossStreaks[currentSlot] > worstLossStreaks[currentSlot])
                  worstLossStreaks[currentSlot] = lossStreaks[currentSlot];

               if(stampsB[currentSlot] == 0L)
                  stampsB[currentSlot] = elapsedTime;
               else
                  stampsB[currentSlot] = (stampsB[currentSlot] + elapsedTime) / 2L;

               ColorUtil.showMessage(2, GameLoop.textsPrimary[3], 4);
               slots[currentSlot] = 0;
               if(level == 5) {
                  elapsedTime += 1001L;
                  if(elapsedTime >= startTimes[currentSlot])
                     elapsedTime = startTimes[currentSlot];
               }
               if(level == 0)
                  elapsedTime += 4000L;
               // A level-2 miss while the bonus is pending scores the bonus as a loss.
               if(level == 2 && dirty) {
                  finished[currentSlot] = true;
                  ageValues[currentSlot] = -bonusValue;
                  ageLimits[currentSlot] = 0;
               }
               GameScreen.vibrateFor(120);
            }

            // Higher scoreDelta takes the lead; an equal score takes it only with a faster time.
            if(passed) {
               if(scoreDelta > 0) {
                  finished[currentSlot] = true;
                  ageValues[currentSlot] = scoreDelta;
                  ageLimits[currentSlot] = 0;
               }
               if(scoreDelta > bestScore) {
                  bestIndex = currentSlot;
                  bestScore = scoreDelta;
                  lastUpdate = elapsedTime;
               } else if(scoreDelta == bestScore && elapsedTime < lastUpdate) {
                  bestIndex = currentSlot;
                  bestScore = scoreDelta;
                  lastUpdate = elapsedTime;
               }
               // In the table no level has type 1; only levels 3 and 9 have type 5.
               if(actionTypes[level] == 1 || actionTypes[level] == 5)
                  remainingTime = timeBonus = levelDurations[level] - elapsedTime;
            }

            // Level 15 time bank: a miss costs 5000 ms, and once the bank is below the time
            // already used the player is out. A hit adds 5000 ms, capped at 80000.
            if(level == 15)
            {
               if(passed == false) {
                  startTimes[currentSlot] -= 5000L;
                  if(startTimes[currentSlot] - elapsedTime < 0L) {
                     startTimes[currentSlot] = 0L;
                     done[currentSlot] = true;
                  }
               } else {
                  startTimes[currentSlot] += 5000L;
                  if(startTimes[currentSlot] > 80000L)
                     startTimes[currentSlot] = 80000L;
               }
            }

            if(level == 5) {
               deadlineA -= elapsedTime;
            }
            // Repeat levels charge this turn's time to the player's bank and zero it, so the next
            // turn starts its clock fresh.
            if(isRepeat[level] == 1) {
               startTimes[currentSlot] -= elapsedTime;
               elapsedTime = 0L;
            }
            break;
         }
         case 28:
            // Snapshot of the player's bank before the turn message.
            endTimes[currentSlot] = startTimes[currentSlot];
            messageStep = 0;
            messageTick = 0;

            layoutWithSlot(GameLoop.textsPrimary[spawnTypes[currentSlot]], currentSlot);
            break;
         case 29:
            isStarted = true;

            messageStep = 0;
            messageTick = 0;

            // Text 130 onward follows a correct answer and 126 onward a wrong one, shifted by
            // resultTextOffset.
            if(passed)
               layoutWithSlot(GameLoop.textsPrimary[130 + resultTextOffset], speakerSlot);
            else
               layoutWithSlot(GameLoop.textsPrimary[126 + resultTextOffset], speakerSlot);
            break;
         case 27:
            revealStep = 0;
            revealTick = 0;
            revealFlag = 0;

            if(0 == bestIndex)
               revealFlag = 1;

            layoutWithSlot(GameLoop.textsPrimary[134], bestIndex);
            break;
         case 18:
            isDebug = true;
            animCount = 0;
            animTotal = 0;
            animStep = 0;

            if(hasIntro)
               layoutWithTokens(GameLoop.textsPrimary[introIndex[0]]);
            break;
         case 19:
            for(int i = 0; i < 4; i++) {
               done[i] = false;
               scores[i] = 0;
            }

            CodeBreakGame.selectedLevel = 0;
            for(int i = 0; i < 10; i++)
               CodeBreakGame.unlockedFlags[i] = false;

            playersLeft = entries;
            matchPointsA = 0;
            matchPointsB = 0;

            for(int i = 0; i < 2; i++)
               for(int k = 0; k < 4; k++)
                  coverage[i][k] = false;

            musicTrack = -1;
            // trackPlayed must be at least as long as trackRoutes.
            for(int i = 0; i < trackRoutes.length; i++)
               trackPlayed[i] = 0;

            for(int i = 0; i < 4; i++) {
               finished[i] = false;
               ageValues[i] = 0;
               ageLimits[i] = 0;
               cooldowns[i] = 0;
               slots[i] = 0;
               lossStreaks[i] = 0;
               totalLosses[i] = 0;
               winStreaks[i] = 0;
               totalWins[i] = 0;
               bestWinStreaks[i] = 0;
               worstLossStreaks[i] = 0;
               stampsA[i] = 0L;
               stampsB[i] = 0L;
            }

            switch (mode) {
               case 0:
                  // find the first unfinished stage of the current row
                  for(int i = 0; i < slotFills[stageRow].length; i++) {
                     if(slotFills[stageRow][i] == 0) {
                        stageCol = i;
                        break;
                     }

                     if(i == stageRoutes[mode][stageRow].length - 1) {
                        if(stageRow == stageRowLimit) {
                           stageRow++;
                           stageRowLimit++;
                           stageCol = 0;
                        }
                        break;
                     }
                  }
                  // Finished key stages override the scan, checked from the furthest row back. A
                  // fill in row 3 jumps to row 4; both row-2 stages filled jumps to row 3; row 1
                  // filled jumps to row 2.
                  if(slotFills[3][0] > 0) {
                     stageRow = 4;
                     stageRowLimit = 4;
                     stageCol = 0;
                  } else if(slotFills[2][0] > 0 && slotFills[2][1] > 0) {
                     stageRow = 3;
                     stageRowLimit = 3;
                     stageCol = 0;
                  } else if(slotFills[1][0] > 0) {
                     stageRow = 2;
                     stageRowLimit = 2;
                     stageCol = 0;
                  }

                  CodeBreakGame.resumeFlag = false;

                  // Mode 0 has 5 rows. Stepping past row 4 means every row is done, so the row
                  // counters step back to a valid row and the ending screen 50 is requested
                  // instead of a level.
                  if(stageRow > stageRoutes[mode].length - 1) {
                     stageRow--;
                     stageRowLimit--;
                     GameLoop.requestScreen(50);
                     break;
                  }
                  level = stageRoutes[mode][stageRow][stageCol];

                  GameLoop.requestScreen(18);
                  break;
               case 1:
                  level = stageRoutes[1][0][stageCol];
                  GameLoop.requestScreen(20);
                  break;
               case 2:
                  if(!CodeBreakGame.resumeFlag) {
                     // Mode 2 route {8, 9, 13, 11, 10, 14, 15}: column 1 jumps to a random column
                     // from 2 to 4, and any of 2 to 4 jumps to 5. So only one of levels 13, 11 or
                     // 10 is played per run. A resumed run keeps its column.
                     if(stageCol > 0 && stageCol <= 4) {
                        if(stageCol == 1)
                           stageCol = 2 + GameScreen.randomRange(3);
                        else
                           stageCol = 5;
                     } else {
                        stageCol++;
                     }
                  }

                  CodeBreakGame.resumeFlag = false;

                  // Mode 2 has a single route row, so stageRow must be 0 here. Once the column
                  // passes 6 the run is over and the ending screen is shown.
                  if(stageCol > stageRoutes[mode][0].length - 1) {
                     GameLoop.requestScreen(50);
                     break;
                  }
                  level = stageRoutes[mode][stageRow][stageCol];

                  GameLoop.requestScreen(20);
                  break;
            }

            updateRecords(true, false);
            Effects.reset(0);
            Effects.reset(1);
            break;
         case 50:
            textPage = 0;
            scrollY = 176;
            // The last unlock flag picks the alternate ending text.
            useAltSeq = CodeBreakGame.unlockedFlags[9];
            layoutWithTokens(GameLoop.textsPrimary[useAltSeq ? altEndingIds[textPage] : endingIds[textPage]]);
            GameLoop.transitionOut = true;
            break;
         case 14:
            isDebug = true;
            layoutWithIndent(GameLoop.textsPrimary[6], isRepeat[level] == 1 && stageFlags[level][0] == 1);
            slots[currentSlot] = 0;
            passed = false;
            lossStreaks[currentSlot]++;
            totalLosses[currentSlot]++;
            if(lossStreaks[currentSlot] > worstLossStreaks[currentSlot])
               worstLossStreaks[currentSlot] = lossStreaks[currentSlot];

            // Timing out with a pending bonus scores it as a loss and clears it so it is not
            // charged again.
            if(dirty) {
               finished[currentSlot] = true;
               ageValues[currentSlot] = -bonusValue;
               ageLimits[currentSlot] = 0;
               bonusValue = 0;
            }
            Cursor.trigger((byte) 8, 0);
            break;
         case 51:
            podiumScroll = 0;
            break;
         case 5:
            isDebug = true;
            layoutWithIndent(GameLoop.textsPrimary[21], isRepeat[level] == 1 && stageFlags[level][0] == 1);
            // Marks the position that held the correct answer so it can be shown.
            for(int i = 0; i < 4; i++)
               if(answerOrder[i] == 0)
                  dropChance = (byte) i;
            slots[currentSlot] = 0;
            break;
         case 22:
            buildSequence();
            GameLoop.transitionOut = true;

            isStarted = false;
            dropChance = -1;
            bestIndex = -1;

            // In mode 2, levels 11 and 12 give every entry one round instead of the table value.
            roundLimit = gates[level];
            if(mode == 2 && (level == 12 || level == 11))
               roundLimit = entries;

            layoutWithIndent("", false);
            speakerSlot = 0;
            currentSlot = 0;
            bestScore = 0;
            // Starting at 60000 lets the first equal score at any time under 60 s take the lead.
            lastUpdate = 60000L;
            for(int i = 0; i < 4; i++)
               counters[i] = 410;

            switch (level) {
               case 0:
               case 1:
                  for(int i = 0; i < entries; i++) {
                     startTimes[i] = levelDurations[level];
                     endTimes[i] = startTimes[i];
                  }
                  break;
               case 2:
                  dirty = false;
                  bonusValue = 0;
                  break;
               case 4:
               case 10: {
                  // Rejection sampling: each card retries until it hits a slot still -1. There are
                  // as many slots as cards, so it always ends.
                  int tempCardCount = entries;
                  for(int i = 0; i < cardCount; i++)
                     cardOrder[i] = -1;
                  // deal the cards in random order
                  for(int i = 0; i < cardCount; i++) {
                     int pick;
                     do {
                        pick = GameScreen.randomRange(cardCount);
                     } while(cardOrder[pick] != -1);
                     cardOrder[pick] = (byte) i;
                     cardActive[i] = true;
                  }
                  cardCursor = 0;
                  for(int i = 0; i < entries; i++) {
                     startTimes[i] = levelDurations[level];
                     endTimes[i] = startTimes[i];
                  }
                  exitRequested = false;
                  lastCard = -1;
                  cardsLeftA = tempCardCount;
                  cardsLeftB = tempCardCount;
                  for(int i = 0; i < 4; i++)
                     playCounts[i] = 0;

                  break;
               }
               case 5:
               case 11:
                  imageRowA = 0;
                  imageRowB = 0;
                  imageRowC = 0;
                  retryCount = 0;
                  comboCount = 0;
                  for(int i = 0; i < entries; i++) {
                     startTimes[i] = levelDurations[level];
                     endTimes[i] = startTimes[i];
                  }
                  if(level == 5) {
                     imageWidth = ((Image) ColorUtil.images[26][0]).getWidth();
                     imageHeight = ((Image) ColorUtil.images[26][0]).getHeight();
                  } else {
                     imageWidth = ((Image) ColorUtil.images[27][0]).getWidth();
                     imageHeight = ((Image) ColorUtil.images[27][0]).getHeight();
                     elapsedTime = 0L;
                  }
                  break;
            }
            for(int i = 0; i < entries; i++) {
               // Seven sprite frames per avatar, e.g. avatar 2 starts at 74 + 14 = 88.
               spriteIds[i] = 74 + avatars[i] * 7;
               prevSpriteIds[i] = spriteIds[i];
               fadeAlpha[i] = 255;
            }
            Cursor.start();
            break;
         case 23:
            layoutWithIndent("", false);
            break;
         case 33:
         case 34:
            if(GameLoop.screenId == 33)
               layoutWithTokens(GameLoop.textsPrimary[hintIds[0]]);
            else
               layoutWithTokens(GameLoop.textsPrimary[responseIds[0]]);

            isDebug = true;
            GameLoop.transitionOut = true;

            textPage = 0;
            scrollY = 176;
            textBoxY = 375;
            textBoxWidth = 256;
            animStep = 0;
            break;
         case 35: {
            dealCard(passed);
            break;
         }
         case 31: {
            int topScore = 0;
            podiumScroll = 0;
            podiumTick = 0;
            podiumStep = 0;
            podiumDelay = 0;
            podiumAlpha = 0;
            isDebug = true;

            // Doubled outside mode 2, e.g. column 3 gives 6.
            stageBonus = stageCol;
            if(mode != 2)
               stageBonus <<= 1;

            leaderIndex = 0;
            // Only a strictly higher score takes the lead, so ties keep the earlier player, and
            // all zeros leave player 0.
            for(int i = 0; i < entries; i++)
               if(scores[i] > topScore) {
                  topScore = scores[i];
                  leaderIndex = i;
               }

            resultsX = 364;
            scoreA = 0;
            scoreB = 0;
            scrollX = 352;

            if(mode == 0) {
               medalRank = -1;
               // Checked in ascending order so the highest threshold reached wins, e.g. 1600
               // against {500, 1500, 3000} gives rank 1. Below the first it stays -1.
               if(scores[currentSlot] >= thresholds[level][0])
                  medalRank = 0;
               if(scores[currentSlot] >= thresholds[level][1])
                  medalRank = 1;
               if(scores[currentSlot] >= thresholds[level][2])
                  medalRank = 2;
            } else if(mode == 2) {
               // rank the top three scores
               for(int i = 0; i < laneTotals.length; i++)
                  laneTotals[i] = -1;
               for(int k = 0; k < 3; k++) {
                  int maxScorez = -1;
                  for(int i = 0; i < entries; i++)
                     if(scoreValues[i] > maxScorez && laneTotals[i] == -1)
                        maxScorez = scoreValues[i];
                  for(int i = 0; i < entries; i++)
                     if(scoreValues[i] == maxScorez)
                        laneTotals[i] = 2 - k;
               }
            }

            break;
         }
         case 17:
            isDebug = true;
            GameLoop.transitionOut = true;
            animating = true;

            scrollOffsets[0] = 0;
            elapsedBase = 0L;

            musicTrack = (byte) ((musicTrack + 1) % entries);
            // skip tracks that were already played
            while(trackPlayed[scrollOffsets[0]] == 1)
               scrollOffsets[0] = (scrollOffsets[0] + 1) % trackRoutes.length;
            break;
      }
      // startTime is stamped last, so setup time is not counted against the turn.
      checkStateTransition();
      startTime = System.currentTimeMillis();
   }
}
