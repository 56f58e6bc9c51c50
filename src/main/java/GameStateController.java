/*
 * Runs a set of menu and title screens as a state machine keyed on GameFlow.state: a splash, a
 * sound prompt, the main and option menus, an exit confirmation, paged credits and help pages,
 * four-letter name and avatar entry, a play menu, level selection, a score board and a timed
 * credits roll. enterCurrentState clears three GameFlow flags and prepares the fields a state
 * needs. updateCurrentState reads input and moves between states through GameFlow.changeState.
 * paintCurrentState draws each state with drawBackdrop and two private panel helpers. All of them
 * share this class's static fields, so a state's entry code must run before its update and paint
 * code read values such as activeStates, messageTop or helpTextY.
 */
import javax.microedition.lcdui.Graphics;

public final class GameStateController {

    /**
     * Construction only sets state 0x14. None of this class's switches has a case for 0x14, so
     * that state does nothing here.
     */
    public GameStateController() {
        GameFlow.setState(0x14);
    }


    /**
     * Clears busy, inputLocked and confirmReady first, so every state starts unlocked. The update
     * code relies on that, because several states lock input and then wait for confirmReady.
     * ensureSoundLoaded runs after the switch for every state.
     */
    static void enterCurrentState() {
        GameFlow.busy = false;
        GameFlow.inputLocked = false;
        GameFlow.confirmReady = false;

        switch (GameFlow.state) {

            // Requests resource groups in two batches. Groups 5 and 6 are flushed with
            // keepBackground false. Then keepBackground is set true, and group 6 is requested
            // again along with the rest before a second flush.
            case 0x3b:
                Renderer.clearScreen();
                Renderer.requestGroup(5);
                Renderer.keepBackground = false;
                Renderer.requestGroup(6);
                Renderer.flush();
                Renderer.keepBackground = true;
                Renderer.requestGroup(6);
                Renderer.requestGroup(7);
                Renderer.requestGroup(8);
                Renderer.requestGroup(9);
                Renderer.requestGroup(2);
                Renderer.requestGroup(0);
                Renderer.requestGroup(1);
                Renderer.requestGroup(10);
                Renderer.requestGroup(4);
                Renderer.flush();
                InputHandler.reset();
                // This is the only assignment of hasExtraOption in this class, so the third
                // main-menu row appears only after this state has been entered once.
                hasExtraOption = true;
                break;

            case 0x3c:
                showMenu(soundPromptKeys, GameFlow.labels[0x26], null);
                break;

            case 0x3e:
                // lastKey is compared with values that are also state codes in this class (0x46,
                // 0x41, 0x4c). Any of them sets busy before the menu is built.
                if (GameFlow.lastKey == 0x46 || GameFlow.lastKey == 0x41
                        || GameFlow.lastKey == 0x4c) {
                    GameFlow.busy = true;
                }
                showMenu(mainMenuKeys, null, null);
                // showMenu resets the menu, so the cursor is restored afterwards from
                // menuSelection. The update code stores that value on each choice, and state 0x41
                // zeroes it.
                MenuView.selectedIndex = menuSelection;
                break;

            case 0x3f:
                showMenu(optionMenuKeys, GameFlow.labels[0x02], null);
                break;

            case 0x40:
                menuTitle = GameFlow.labels[0x06];
                messageHeight  = 0 + Renderer.metrics[2];
                messageTop     = 0;
                Renderer.measureText(2, menuTitle, 0);
                // The message argument is non-null, so showMenu sets menuTitle back to null and
                // replaces messageHeight and messageTop with the wrapped-message layout computed
                // from labels[0x1f].
                showMenu(exitConfirmKeys, null, GameFlow.labels[0x1f]);
                break;

            case 0x41:
                Renderer.clearScreen();
                Renderer.requestGroup(5);
                Renderer.requestGroup(6);
                Renderer.requestGroup(7);
                Renderer.requestGroup(8);
                Renderer.requestGroup(9);
                Renderer.requestGroup(2);
                Renderer.requestGroup(11);
                Renderer.requestGroup(13);
                Renderer.requestGroup(27);
                Renderer.requestGroup(10);
                Renderer.requestGroup(25);
                Renderer.requestGroup(3);
                Renderer.flush();
                // The three effects play only when lastKey is 0x3c, the state whose update moves
                // here after its menu choice.
                if (GameFlow.lastKey == 0x3c) {
                    SfxPlayer.playSfx(0);
                    SfxPlayer.playSfx(1);
                    SfxPlayer.playSfx(2);
                }
                // Resets both cursors so the next menu starts on its first row.
                menuSelection = 0;
                SelectorPanel.rowIndex = 0;
                // This state does its setup and leaves at once, moving to 0x54 when lastKey is
                // 0x32 and to the main menu 0x3e otherwise.
                if (GameFlow.lastKey == 0x32) {
                    GameFlow.changeState(0x54);
                } else {
                    GameFlow.changeState(0x3e);
                }
                break;

            case 0x42:
                // Entering the credits pages restarts the hidden key sequence, so a partly entered
                // sequence does not survive leaving this state.
                cheatProgress = 0;
                creditPage  = 0;
                // Vertical start that centres this credits page's lines on the 160-pixel screen. For
                // example, 5 rows with metrics[0] = 12 give (160 - 60)/2 = 50. The value goes
                // negative when the rows exceed 160.
                creditTopY  = (160 - creditPages[creditPage].length
                        * Renderer.metrics[0]) / 2;
                break;

            case 0x43: {
                helpPage = 0;
                byte lineCount = Renderer.measureLines(
                    helpPages[helpPage], GameFlow.levelNames, null,
                    128 - Renderer.spriteInfo[19][3] - 10, 0, 1);
                // Centres the wrapped help text between helpTopY and y 150. For example,
                // origin 10, 4 rows and helpLineHeight 12 give 10 + (150 - 48 - 10)/2 = 56. The wrap
                // width leaves room for the sprite-19 frame plus 10 pixels.
                helpTextY = helpTopY
                    + (150 - lineCount * helpLineHeight - helpTopY) / 2;
                break;
            }

            case 0x45:
                // playerName is reset from defaultName on every entry to this state.
                playerName = defaultName;
                showMenu(playerMenuKeys, GameFlow.labels[0x01], null);
                break;

            case 0x46:
                // Entry starts in avatar-picking mode with slot 0 selected, no flash running and
                // no slide animation. The colour index is zeroed here, while state 0x45 randomises
                // it.
                GameFlow.busy = true;
                hasChars  = true;
                pickingAvatar   = true;
                flashTimer    = 0;
                slideOffset   = 0;
                SelectorPanel.colorIndex = 0;
                selectedSlot  = 0;
                // Turns playerName into four letter-table indexes. 'A'-'Z' become 0-25, any other
                // char below 'A' becomes char - '0' + 26, and blanks or positions past the end
                // become 0x23. For example, "PYR1" gives 15, 24, 17, 27.
                for (int i = 0; i < 4; i++) {
                    if (i >= playerName.length()
                        || playerName.charAt(i) == ' ') {
                        nameCodes[i] = 0x23;
                    } else if (playerName.charAt(i) < 'A') {
                        nameCodes[i] = (byte)(playerName.charAt(i) - 48 + 26);
                    } else {
                        nameCodes[i] = (byte)(playerName.charAt(i) - 65);
                    }
                }
                GameFlow.delay   = 9;
                GameFlow.delay   = 10;
                break;

            case 0x47:
                // The message is labels[27] followed by labels[30]. This matches the update code's
                // labels[30 - selectedIndex] with the cursor on row 0.
                showMenu(continueMenuKeys, null, new StringBuffer()
                    .append(GameFlow.labels[27])
                    .append(GameFlow.labels[30]).toString());
                break;

            case 0x4c:
                stageSelection = 0;
                break;

            case 0x52:
                showMenu(playMenuKeys, null, null);
                break;

            case 0x53:
                // nextInt() % 6 lies in -5 to 5, and Math.abs folds it into 0 to 5. For example,
                // -13 % 6 = -1 gives index 1.
                SelectorPanel.colorIndex =
                    Math.abs(InputHandler.random.nextInt() % 6);
                SelectorPanel.cursor = 0;
                break;

            case 0x54:
                creditIndex = 0;
                creditTimer = 0;
                break;

            default:
                break;
        }
        ensureSoundLoaded();
    }


    // ==================== Menu Builder ====================

    private static void showMenu(byte[][] keys, String title,
                                 String message) {
        // Builds the visible rows for the current state into activeKeys (and activeStates for
        // states 0x3e and 0x3f), lays them out through MenuView, then sets either a one-line title
        // or a wrapped message panel placed above MenuView.menuY.
        switch (GameFlow.state) {

            case 0x3e: { // main menu: the third entry only when enabled
                // Compacts the main menu. Without hasExtraOption, keys 0, 1, 3, 4 and 5 fill
                // indexes 0 to 4 and idx ends at 5. With it, keys 0 to 5 fill indexes 0 to 5 and
                // idx ends at 6. activeStates is filled in step with activeKeys, so a selected
                // index maps to the right target state.
                activeKeys = new byte[keys.length][];
                activeStates = new byte[mainMenuStates.length];
                int idx = 0;
                activeKeys[0] = keys[0];
                activeStates[0] = mainMenuStates[0];
                idx++;
                activeKeys[1] = keys[1];
                activeStates[1] = mainMenuStates[1];
                if (hasExtraOption) {
                    idx++;
                    activeKeys[2] = keys[2];
                    activeStates[2] = mainMenuStates[2];
                }
                idx++;
                activeKeys[idx] = keys[3];
                activeStates[idx] = mainMenuStates[3];
                idx++;
                activeKeys[idx] = keys[4];
                activeStates[idx] = mainMenuStates[4];
                idx++;
                activeKeys[idx] = keys[5];
                activeStates[idx] = mainMenuStates[5];
                idx++;
                MenuView.setupGrid(
                    activeKeys, 64, 106, 0, idx, 64, 132, 3, 3);
                MenuView.scrollable = true;
                break;
            }

            case 0x3f: {
                // Row 0 is always present. Row 1 is added only when InputHandler.twoPlayer is set,
                // and rowCount tells MenuView how many rows to show.
                activeKeys = new byte[keys.length][];
                activeStates = new byte[optionMenuStates.length];
                int rowCount = 0;
                activeKeys[0] = keys[0];
                activeStates[0] = optionMenuStates[0];
                rowCount++;
                if (InputHandler.twoPlayer) {
                    activeKeys[1] = keys[1];
                    activeStates[1] = optionMenuStates[1];
                    rowCount++;
                }
                MenuView.setup(activeKeys, (short) 64, (short)(sceneBaseY
                    + Renderer.spriteInfo[2][6] + Renderer.widths[2]),
                    0, rowCount, 3, 1, 0, menuRowHeight);
                MenuView.scrollable = true;
                // Row 0 starts at the current musicTrack value. Row 1 shows 0 when optionOn is set
                // and 1 otherwise, which is the inverse of the update code's optionOn = items[1]
                // == 0.
                MenuView.setValue(0, SoundManager.musicTrack);
                if (InputHandler.twoPlayer) {
                    MenuView.setValue(1, InputHandler.optionOn ? 0 : 1);
                }
                break;
            }

            default:
                // default menu layout
                activeKeys = new byte[keys.length][];
                for (int ki = 0; ki < keys.length; ki++) {
                    activeKeys[ki] = keys[ki];
                }
                MenuView.setup(activeKeys, (short) 64, (short)(sceneBaseY
                    + Renderer.spriteInfo[2][6] + Renderer.widths[2]),
                    0, keys.length, 3, 1, 0, menuRowHeight);
                MenuView.scrollable = false;
                break;

        }

        // Exactly one of title and message is used. A title clears messageLines[0], and paint
        // draws the message panel only when messageLines[0] is non-null. If both are null, the
        // panel is hidden and messageTop and messageHeight keep their earlier values.
        messageLines[0] = null;
        menuTitle  = title;
        if (menuTitle != null) {
            int spacing = Renderer.metrics[2] + lineSpacing;
            messageLines[0] = null;
            messageHeight   = 0 + Renderer.metrics[2];
            // The title sits one title height plus lineSpacing above the menu. For example,
            // metrics[2] 10, lineSpacing 10 and menuY 100 give messageTop 80.
            messageTop      = MenuView.menuY - spacing;
            Renderer.measureText(2, menuTitle, 0);
        } else if (message != null) {
            menuTitle  = null;
            // messageIds and messageLines are one-element arrays, so the message is passed to
            // measureLines as a single entry.
            messageIds[0] = 0;
            messageLines[0]  = message;
            // The message is wrapped to 118 pixels, and the panel sits lineSpacing above the menu.
            // For example, 3 lines of messageLineHeight 10, lineSpacing 8 and menuY 100 give height 30
            // and top 62.
            int numLines = Renderer.measureLines(messageIds, messageLines,
                null, 118, 1, 0);
            messageHeight = 0 + numLines * messageLineHeight;
            int spacing = messageHeight + lineSpacing;
            messageTop  = MenuView.menuY - spacing;
        }
    }

// ==================== Frame Update ====================

    static void updateCurrentState() {
        // Called once per frame for the current state. It reads input through
        // InputHandler.isPressed and MenuView.update, and leaves through GameFlow.changeState.
        // Most pages use key 6 to go back.
        switch (GameFlow.state) {

            case 0x3b:
                // Each splash sprite gets 30 frames, so the two entries move on at frame 60. paint
                // uses the same frameCount / 30 step to choose the colour and sprite.
                if (GameFlow.frameCount >= 30 * splashSpriteIds.length) {
                    GameFlow.changeState(0x3c);
                }
                break;

            case 0x3c:
                MenuView.update();
                if (MenuView.chosen) {
                    // Choosing row 0 turns music on with musicTrack set to the row's value plus
                    // one, so value 0 gives track 1. Any other row turns it off with track 0.
                    if (MenuView.selectedIndex == 0) {
                        SoundManager.musicOn    = true;
                        SoundManager.musicTrack =
                            MenuView.items[MenuView.selectedIndex] + 1;
                    } else {
                        SoundManager.musicOn    = false;
                        SoundManager.musicTrack = 0;
                    }
                    // playTrack runs for both choices, before the move to state 0x41.
                    SoundManager.playTrack((byte) 1, 0);
                    GameFlow.changeState(0x41);
                }
                break;

            case 0x3e:
                MenuView.update();
                if (MenuView.chosen) {
                    // The choice is kept for the next entry to this state. The target comes from
                    // activeStates. For example, with hasExtraOption off, row 2 holds
                    // mainMenuStates[3] = 67, which is state 0x43.
                    menuSelection = MenuView.selectedIndex;
                    GameFlow.changeState(activeStates[MenuView.selectedIndex]);
                }
                break;

            case 0x3f:
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.changeState(0x3e);
                    break;
                }
                MenuView.update();
                if (MenuView.chosen) {
                    // Rows whose target is -1 (all of optionMenuStates) do not change state. They
                    // are handled by the dismiss branch below.
                    if (activeStates[MenuView.selectedIndex] != -1) {
                        GameFlow.changeState(activeStates[MenuView.selectedIndex]);
                    }
                } else if (MenuView.dismissed) {
                    if (MenuView.selectedIndex == 0) {
                        SoundManager.musicOn = MenuView.items[MenuView.selectedIndex]
                                != 0;
                        SoundManager.musicTrack =
                            MenuView.items[MenuView.selectedIndex];
                        SoundManager.loadTrack();
                        if (SoundManager.musicOn) {
                            SoundManager.playTrack((byte) 1, 0);
                        }
                    }
                    if (InputHandler.twoPlayer) {
                        if (MenuView.selectedIndex == 1) {
                            // Value 0 on row 1 turns optionOn on, and only then does
                            // startRepeat(150) run.
                            InputHandler.optionOn =
                                MenuView.items[1] == 0;
                            if (InputHandler.optionOn) {
                                InputHandler.startRepeat(150);
                            }
                        }
                        // playMusic(2) runs on every dismissal while twoPlayer is set, whichever
                        // row was selected.
                        SfxPlayer.playMusic(2);
                    }
                }
                break;

            case 0x40:
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.changeState(0x3e);
                    break;
                }
                MenuView.update();
                if (MenuView.chosen) {
                    // Row 0 returns to the main menu. Row 1 sets both restartRequested and
                    // quitRequested and leaves the state unchanged here.
                    switch (MenuView.selectedIndex) {
                        case 0:
                            GameFlow.changeState(0x3e);
                            break;
                        case 1:
                            GameFlow.restartRequested = true;
                            GameFlow.quitRequested = true;
                            break;
                    }
                    break;
                }
                break;

            case 0x42:
                // hidden key sequence that unlocks every level
                if (!cheatEnabled) {
                    // A key that does not match the expected step is ignored and progress is not
                    // reset. Only keys 0 and 1 are checked here, while steps 2 and 3 are matched
                    // by the page-turn branches below.
                    if (InputHandler.pressedCount != 0) {
                        if (cheatProgress < cheatSequence.length
                                && ((InputHandler.isPressed((byte) 0, true)
                                && cheatSequence[cheatProgress] == 0)
                                || (InputHandler.isPressed((byte) 1, true)
                                && cheatSequence[cheatProgress] == 1))) {
                            cheatProgress++;
                        }
                    }
                    // unlockAllLevels sets cheatEnabled, so this whole block is skipped from the
                    // next frame on and the unlock happens once.
                    if (cheatProgress == cheatSequence.length) {
                        unlockAllLevels();
                    }
                    // While progress stays at 10, the two named effects are requested on every
                    // frame until the next step is matched.
                    if (cheatProgress == 10) {
                        SfxPlayer.playByName("BZP");
                        SfxPlayer.playByName("BZR");
                    }
                }
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.changeState(0x3e);
                    break;
                }
                if (InputHandler.isPressed((byte) 3, true)
                        || InputHandler.isPressed((byte) 15, true)) {
                    if (creditPage + 1 < creditPageCount) {
                        creditPage++;
                        // Shift binds more loosely than subtraction, so this is (160 - rows *
                        // metrics[0]) >> 1, the same centring that entry uses.
                        creditTopY = 160 - creditPages[creditPage].length
                            * Renderer.metrics[0] >> 1;
                    }
                    // The step counts even when creditPage is already at the last page and did
                    // not move.
                    if (cheatProgress < cheatSequence.length
                            && cheatSequence[cheatProgress] == 3) {
                        cheatProgress++;
                        break;
                    }
                    break;
                }
                if (InputHandler.isPressed((byte) 2, true)
                        || InputHandler.isPressed((byte) 13, true)) {
                    if (creditPage > 0) {
                        creditPage--;
                        creditTopY = 160 - creditPages[creditPage].length
                            * Renderer.metrics[0] >> 1;
                    }
                    if (cheatProgress < cheatSequence.length
                            && cheatSequence[cheatProgress] == 2) {
                        cheatProgress++;
                        break;
                    }
                    break;
                }
                break;

            case 0x43:
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.changeState(0x3e);
                    break;
                }
                if (InputHandler.isPressed((byte) 3, true)
                        || InputHandler.isPressed((byte) 15, true)) {
                    if (helpPage + 1 < helpPageCount) {
                        helpPage++;
                        // Paging stops at the first and last help page. The row count is measured
                        // again because each page wraps to its own number of lines.
                        byte rows = Renderer.measureLines(
                            helpPages[helpPage], GameFlow.levelNames,
                            null, 128 - Renderer.spriteInfo[19][3] - 10,
                            0, 1);
                        // Recomputed on every page change because each help page wraps to a different
                        // number of rows. This must match the formula used on entry.
                        helpTextY = helpTopY
                            + (150 - rows * helpLineHeight - helpTopY) / 2;
                        break;
                    }
                    break;
                }
                if (InputHandler.isPressed((byte) 2, true)
                        || InputHandler.isPressed((byte) 13, true)) {
                    if (helpPage > 0) {
                        helpPage--;
                        byte rows = Renderer.measureLines(
                            helpPages[helpPage], GameFlow.levelNames,
                            null, 128 - Renderer.spriteInfo[19][3] - 10,
                            0, 1);
                        helpTextY = helpTopY
                            + (150 - rows * helpLineHeight - helpTopY) / 2;
                        break;
                    }
                    break;
                }
                break;

            case 0x45:
                // After a choice input stays locked. Nothing happens until GameFlow.confirmReady
                // is set, and then row 0 leads to state 0x46.
                if (GameFlow.inputLocked) {
                    if (GameFlow.confirmReady) {
                        if (MenuView.selectedIndex == 0) {
                            GameFlow.changeState(0x46);
                            break;
                        }
                        SelectorPanel.colorIndex =
                            Math.abs(InputHandler.random.nextInt() % 6);
                        // Same decoding as on entry to state 0x46, so the panel shows the current
                        // name's letters.
                        for (int ni = 0; ni < 4; ni++) {
                            if (ni >= playerName.length()
                                    || playerName.charAt(ni) == ' ') {
                                nameCodes[ni] = 0x23;
                            } else if (playerName.charAt(ni) < 'A') {
                                nameCodes[ni] = (byte)
                                    (playerName.charAt(ni) - 48 + 26);
                            } else {
                                nameCodes[ni] = (byte)
                                    (playerName.charAt(ni) - 65);
                            }
                        }
                        SelectorPanel.refresh();
                    }
                    break;
                }
                // Key 6 goes back to the play menu 0x52, not to the main menu.
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.changeState(0x52);
                    break;
                }
                MenuView.update();
                // Both rows lock input. The row that was chosen is read again once confirmReady
                // arrives.
                if (MenuView.chosen) {
                    if (MenuView.selectedIndex == 0) {
                        GameFlow.inputLocked = true;
                    }
                    if (MenuView.selectedIndex == 1) {
                        GameFlow.inputLocked = true;
                        break;
                    }
                    break;
                }
                break;

            case 0x46:
                // Handles avatar and letter input only while unlocked. While locked, it waits for
                // confirmReady and then uses flashTimer to tell the two ways of leaving apart.
                if (!GameFlow.inputLocked) {
                    boolean codeChanged = false;
                    // Input is ignored while a flash is counting down, so a confirmation cannot be
                    // pressed twice during the 10-frame blink.
                    if (flashTimer <= 0) {
                        if (pickingAvatar) {
                            if (InputHandler.isPressed((byte) 17, true)
                                    || InputHandler.isPressed((byte) 1, true)) {
                                // The colour wraps over six avatars. Adding 6 - 1 keeps the
                                // previous index non-negative, so 0 goes to 5. slideOffset starts
                                // the half-width slide that paint eases back to zero.
                                SelectorPanel.colorIndex =
                                    (SelectorPanel.colorIndex + 1) % 6;
                                slideOffset = Renderer.widths[1] >> 1;
                            } else if (InputHandler.isPressed((byte) 11, true)
                                    || InputHandler.isPressed((byte) 0, true)) {
                                SelectorPanel.colorIndex =
                                    (SelectorPanel.colorIndex + 6 - 1) % 6;
                                slideOffset = -(Renderer.widths[1] >> 1);
                            } else if (InputHandler.isPressed((byte) 4, true)
                                    || InputHandler.isPressed((byte) 5, true)
                                    || InputHandler.isPressed((byte) 14, true)) {
                                // Confirming in avatar mode starts a 10-frame flash. When it ends,
                                // pickingAvatar flips to false and letter editing begins.
                                flashTimer = 10;
                            } else if (InputHandler.isPressed((byte) 6, true)) {
                                GameFlow.inputLocked = true;
                                // Backing out locks input with 199. After confirmReady, the value
                                // is above 100, so the flow returns to state 0x45.
                                flashTimer = 199;
                            }
                        } else {
                            if (InputHandler.isPressed((byte) 4, true)
                                    || InputHandler.isPressed((byte) 5, true)
                                    || InputHandler.isPressed((byte) 14, true)) {
                                // A confirmation in letter mode starts the flash only while
                                // hasChars is set.
                                if (hasChars) {
                                    flashTimer = 10;
                                }
                            } else if (InputHandler.isPressed((byte) 6, true)) {
                                // Key 6 in letter mode returns to avatar picking at once, without
                                // rebuilding playerName.
                                pickingAvatar = true;
                                flashTimer  = 0;
                            } else if (InputHandler.isPressed((byte) 3, true)
                                    || InputHandler.isPressed((byte) 15, true)) {
                                // The slot cursor wraps over four slots. Adding 3 steps back, so
                                // slot 0 goes to slot 3.
                                selectedSlot = (selectedSlot + 1) % 4;
                            } else if (InputHandler.isPressed((byte) 2, true)
                                    || InputHandler.isPressed((byte) 13, true)) {
                                selectedSlot = (selectedSlot + 3) % 4;
                            }

                            // Auto-repeat for changing a letter. The first frame with keyHeldTicks 0
                            // steps the letter once. The next five frames (keyHeldTicks 1 to 5,
                            // repeatDelayTicks 5) are skipped, and from keyHeldTicks 6 on it steps every
                            // frame until none of keys 0, 11, 1 and 17 report pressed.
                            if (keyHeldTicks == 0 || keyHeldTicks > repeatDelayTicks) {
                                if (InputHandler.isPressed((byte) 0, false)
                                        || InputHandler.isPressed((byte) 11, false)) {
                                    // Letter codes wrap over the 36-entry table. Code 35 plus one
                                    // becomes 0, and code 0 minus one (plus 35) becomes 35.
                                    nameCodes[selectedSlot] =
                                        (byte)((nameCodes[selectedSlot] + 1) % 36);
                                    codeChanged = true;
                                } else if (InputHandler.isPressed((byte) 1, false)
                                        || InputHandler.isPressed((byte) 17, false)) {
                                    nameCodes[selectedSlot] =
                                        (byte)((nameCodes[selectedSlot] + 35) % 36);
                                    codeChanged = true;
                                }
                            }
                            keyHeldTicks++;
                            if (!InputHandler.isPressed((byte) 0, false)
                                    && !InputHandler.isPressed((byte) 11, false)
                                    && !InputHandler.isPressed((byte) 1, false)
                                    && !InputHandler.isPressed((byte) 17, false)) {
                                keyHeldTicks = 0;
                            }
                        }
                    }
                    // flashTimer is counted down only here, and only while input is unlocked. When
                    // it reaches zero, pickingAvatar flips. Going from letter editing back to avatar
                    // picking also rebuilds playerName and locks input with flashTimer 99.
                    if (flashTimer > 0 && --flashTimer <= 0) {
                        flashTimer = 0;
                        // This is an assignment, not a comparison. The toggled value is both
                        // stored and tested, so the block runs only when pickingAvatar switches back
                        // to true.
                        if (pickingAvatar = !pickingAvatar) {
                            // Joins the four letters and trims spaces. For example, codes 15, 24,
                            // 17 and 27 give "PYR1", because letterNames[27] is '1'.
                            playerName = "";
                            for (int ci = 0; ci < 4; ci++) {
                                playerName = new StringBuffer()
                                    .append(playerName)
                                    .append(letterNames[nameCodes[ci]])
                                    .toString();
                            }
                            playerName     = playerName.trim();
                            GameFlow.inputLocked = true;
                            // The lock value 99 stays at or below 100, so after confirmReady this
                            // exit calls SelectorPanel.refresh instead of going back to 0x45.
                            flashTimer      = 99;
                        }
                    }
                    // hasChars is recomputed only on frames where a letter code changed.
                    if (codeChanged) {
                        hasChars = false;
                        for (int ci = 0; ci < 4; ci++) {
                            if (nameCodes[ci] != 0x24) {
                                hasChars = true;
                                break;
                            }
                        }
                    }
                } else if (GameFlow.confirmReady) {
                    // 199 comes from backing out in avatar mode and 99 from finishing the name, so
                    // 100 splits the two exits.
                    if (flashTimer > 100) {
                        GameFlow.changeState(0x45);
                    } else {
                        SelectorPanel.refresh();
                    }
                }
                break;

            case 0x47:
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.changeState(0x52);
                    break;
                }
                MenuView.update();
                if (MenuView.chosen) {
                    // Row 0 sets continuing and refreshes the selector panel. Row 1 clears
                    // continuing and goes to name entry 0x45.
                    if (MenuView.selectedIndex == 0) {
                        continuing = true;
                        SelectorPanel.refresh();
                    } else if (MenuView.selectedIndex == 1) {
                        continuing = false;
                        GameFlow.changeState(0x45);
                    }
                }
                if (MenuView.pendingRedraw) {
                    // When the cursor moves, the message is rebuilt from labels[30 -
                    // selectedIndex], so row 0 shows label 30 and row 1 shows label 29. It is then
                    // laid out with the same wrap and spacing as showMenu.
                    messageLines[0] = new StringBuffer()
                        .append(GameFlow.labels[27])
                        .append(GameFlow.labels[30 - MenuView.selectedIndex])
                        .toString();
                    int numLines = Renderer.measureLines(messageIds,
                        messageLines, null, 118, 1, 0);
                    messageHeight = 0 + numLines * messageLineHeight;
                    int spacing = messageHeight + lineSpacing;
                    messageTop  = MenuView.menuY - spacing;
                }
                break;

            case 0x4c:
                // Key 6 only locks input. The move back to the main menu happens on the
                // confirmReady frame, which also sets SelectorPanel.nextState to 3.
                if (GameFlow.confirmReady) {
                    GameFlow.changeState(0x3e);
                    SelectorPanel.nextState = 3;
                    break;
                }
                // shakeOffset decays by a third per frame in integer steps. For example, 9 becomes
                // 6, 4, 2, 1 and then 0.
                shakeOffset = (shakeOffset << 1) / 3;
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.inputLocked = true;
                    break;
                }
                if (InputHandler.isPressed((byte) 3, true)
                        || InputHandler.isPressed((byte) 15, true)) {
                    // stageSelection wraps over the six score tables and sprites 54 to 59.
                    stageSelection = (stageSelection + 1) % 6;
                    break;
                }
                if (InputHandler.isPressed((byte) 2, true)
                        || InputHandler.isPressed((byte) 13, true)) {
                    stageSelection = (stageSelection + 6 - 1) % 6;
                    break;
                }
                break;

            case 0x52:
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.changeState(0x3e);
                    break;
                }
                MenuView.update();
                if (MenuView.chosen) {
                    switch (MenuView.selectedIndex) {
                        case 0:
                            // Row 0 uses selector mode 0 and goes to the continue prompt when
                            // hasContinue is set. Otherwise it clears both continue flags, starts
                            // music 0 and goes to name entry. Row 1 uses mode 1 and goes to level
                            // selection 0x53.
                            SelectorPanel.mode = 0;
                            if (hasContinue) {
                                GameFlow.changeState(0x47);
                                break;
                            }
                            hasContinue = false;
                            continuing   = false;
                            System.gc();
                            SfxPlayer.playMusic(0);
                            GameFlow.changeState(0x45);
                            break;
                        case 1:
                            SelectorPanel.mode = 1;
                            GameFlow.changeState(0x53);
                            break;
                    }
                    break;
                }
                break;

            case 0x53:
                if (InputHandler.isPressed((byte) 3, true)
                        || InputHandler.isPressed((byte) 15, true)) {
                    // Key group 3/15 adds one and 2/13 subtracts one, as on the other pages. The
                    // cursor wraps over the six levelsCleared entries.
                    SelectorPanel.cursor =
                        (byte)((SelectorPanel.cursor + 1) % 6);
                    break;
                }
                if (InputHandler.isPressed((byte) 2, true)
                        || InputHandler.isPressed((byte) 13, true)) {
                    SelectorPanel.cursor =
                        (byte)((SelectorPanel.cursor + 6 - 1) % 6);
                    break;
                }
                if (InputHandler.isPressed((byte) 4, true)
                        || InputHandler.isPressed((byte) 5, true)
                        || InputHandler.isPressed((byte) 14, true)) {
                    // Confirmation acts only on a level marked in levelsCleared. For other levels
                    // paint also leaves out the left command.
                    if (levelsCleared[SelectorPanel.cursor]) {
                        SelectorPanel.refresh();
                    }
                    break;
                }
                if (InputHandler.isPressed((byte) 6, true)) {
                    GameFlow.changeState(0x52);
                    break;
                }
                break;

            case 0x54:
                // Each page advances on a confirm key or once creditTimer passes 100. The timer
                // restarts per page, and the last page returns to the main menu.
                creditTimer++;
                if (InputHandler.isPressed((byte) 4, true)
                        || InputHandler.isPressed((byte) 5, true)
                        || InputHandler.isPressed((byte) 14, true)
                        || creditTimer > 100) {
                    if (creditIndex + 1 < creditPageCount) {
                        creditIndex++;
                        creditTimer = 0;
                        break;
                    }
                    GameFlow.changeState(0x3e);
                }
                break;

            case 0x55:
                if (InputHandler.isPressed((byte) 6, true)) {
                    // Returns to the state held in GameFlow.lastKey, then reloads music for that
                    // state.
                    GameFlow.changeState(GameFlow.lastKey);
                    ensureSoundLoaded();
                }
                break;

            default:
                break;
        }
    }

// ==================== Scene Rendering ====================

    static void paintCurrentState(Graphics graphics) {
        // Draws the current state and sets its two soft commands through GameFlow.setCommands,
        // with -1 for an empty command slot.
        switch (GameFlow.state) {

            case 0x3b: {
                // The splash step is clamped to the last colour. The last sprite is drawn at the
                // origin, and earlier ones are centred at (64, 80) on the 128 by 160 screen.
                int splashStep =
                    GameFlow.frameCount / 30;
                if (splashStep >= splashColors.length) {
                    splashStep = splashColors.length - 1;
                }
                graphics.setColor(splashColors[splashStep]);
                graphics.fillRect(0, 0, 128, 160);
                if (splashStep < splashSpriteIds.length - 1) {
                    Renderer.drawSprite(splashSpriteIds[splashStep],
                        64, 80, 0, 0);
                } else {
                    Renderer.drawSprite(splashSpriteIds[splashStep],
                        0, 0, 0, 0);
                }
                break;
            }

            case 0x3c:
                drawBackdrop(graphics, 41);
                MenuView.paint(graphics);
                GameFlow.setCommands(9, -1);
                break;

            case 0x3e:
            case 0x3f:
            case 0x40:
            case 0x45:
            case 0x47:
            case 0x52: {
                drawBackdrop(graphics, 73);
                // The message panel is a dark band with one-pixel light lines at its top and
                // bottom edges, drawn only when showMenu or the continue update stored a message.
                if (messageLines[0] != null) {
                    graphics.setColor(55, 40, 75);
                    graphics.fillRect(0, messageTop, 128, messageHeight);
                    graphics.setColor(128, 100, 167);
                    graphics.fillRect(0, messageTop, 128, 1);
                    graphics.fillRect(0, messageTop + messageHeight - 1,
                        128, 1);
                    // Centres the block of lines in the panel: messageTop + (messageLineHeight +
                    // messageHeight)/2 - messageLineHeight*lineCount/2. For example, top 62, height 30,
                    // glyph 10 and 3 lines give 62 + 20 - 15 = 67.
                    int txtY = messageTop
                        + (messageLineHeight + messageHeight >> 1)
                        - messageLineHeight * Renderer.lineCount / 2;
                    Renderer.drawWrapped(
                        graphics, messageIds, messageLines, null,
                        64, txtY, 118, 1, 0, messageLineHeight, 3,
                        -1, false, true);
                }
                MenuView.paint(graphics);
                // The main menu shows only the left command. The other menu states also get the
                // right command 10.
                if (GameFlow.state == 0x3e) {
                    GameFlow.setCommands(9, -1);
                } else {
                    GameFlow.setCommands(9, 10);
                }
                break;
            }

            case 0x42: {
                drawBackdrop(graphics, 29);
                // Credit lines start at creditTopY and step by metrics[0], with x shifted right by
                // a quarter of sprite 19's width.
                int lineY = creditTopY;
                for (int li = 0; li < creditPages[creditPage].length;
                        li++) {
                    Renderer.drawLabel(graphics, 0,
                        GameFlow.levelNames
                            [creditPages[creditPage][li]],
                        64 + (Renderer.spriteInfo[19][3] >> 2),
                        lineY, 1, 17, -1);
                    lineY += Renderer.metrics[0];
                }
                // Page label such as "3/14", right-aligned at the bottom row 159.
                Renderer.drawLabel(graphics, 0,
                    new StringBuffer()
                        .append(creditPage + 1)
                        .append("/")
                        .append(creditPages.length).toString(),
                    64, 159, 1, 65, -1);
                // After the hidden sequence, a banner is shown at the top-left corner of the
                // credits pages.
                if (cheatEnabled) {
                    Renderer.drawLabel(graphics, 1, "CHEAT OK!!!", 1, 1,
                        1, 20, -1);
                }
                leftArrowX
                    = 48;
                leftArrowY = 160 - (Renderer.widths[0] >> 1) - 2;
                // Arrows appear only when there is a page in that direction, and blink by hiding
                // on one tick in four.
                if (creditPage > 0
                        && (GameFlow.frameTick & 3) > 0) {
                    Renderer.drawSprite(16, leftArrowX,
                        leftArrowY, 0, 0);
                }
                rightArrowX
                    = 80;
                rightArrowY = 160 - (Renderer.widths[0] >> 1) - 2;
                if (creditPage < creditPageCount - 1
                        && (GameFlow.frameTick & 3) > 0) {
                    Renderer.drawSprite(17, rightArrowX,
                        rightArrowY, 0, 0);
                }
                GameFlow.setCommands(-1, 10);
                break;
            }

            case 0x43:
                drawBackdrop(graphics, 29);
                // Help text is drawn from the x of sprite 19's width minus 1, using the same wrap
                // width that the update code measured for helpTextY.
                Renderer.drawWrapped(graphics,
                    helpPages[helpPage],
                    GameFlow.levelNames, null,
                    Renderer.spriteInfo[19][3] - 1,
                    helpTextY,
                    128 - Renderer.spriteInfo[19][3] - 10, 0, 1,
                    helpLineHeight, 20, -1, false, false);
                Renderer.drawLabel(graphics, 0,
                    new StringBuffer()
                        .append(helpPage + 1)
                        .append("/")
                        .append(helpPages.length).toString(),
                    64, 159, 1, 65, -1);
                leftArrowX
                    = 48;
                leftArrowY = 160 - (Renderer.widths[0] >> 1) - 2;
                if (helpPage > 0
                        && (GameFlow.frameTick & 3) > 0) {
                    Renderer.drawSprite(16, leftArrowX,
                        leftArrowY, 0, 0);
                }
                rightArrowX
                    = 80;
                rightArrowY = 160 - (Renderer.widths[0] >> 1) - 2;
                if (helpPage < helpPageCount - 1
                        && (GameFlow.frameTick & 3) > 0) {
                    Renderer.drawSprite(17, rightArrowX,
                        rightArrowY, 0, 0);
                }
                GameFlow.setCommands(-1, 10);
                break;

            case 0x46:
                // Mask 5 gives the gradient and fireworks. The bevel frame and the chosen avatar
                // sprite (20 plus colorIndex) are centred at (80, 80).
                drawBackdrop(graphics, 5);
                drawBevelFrame(graphics, 80, 80, avatarSize);
                Renderer.drawSprite(
                    20 + SelectorPanel.colorIndex, 80, 80, 0,
                    0);
                // The two wheels above and below the avatar show only in avatar mode, and blink
                // off on odd flashTimer values during a flash.
                if (pickingAvatar && (flashTimer & 1) == 0) {
                    int upperShift  = 0;
                    int lowerShift = 0;
                    if (slideOffset < 0) {
                        // Post-increment and decrement use the current slideOffset and then move
                        // it one step toward zero on each paint. For example, -6 draws with -6 and
                        // leaves -5.
                        upperShift = slideOffset++;
                    }
                    if (slideOffset > 0) {
                        lowerShift = slideOffset--;
                    }
                    MenuView.drawWheel(graphics, 80,
                        80 - (avatarSize >> 1) - 10 + upperShift,
                        avatarSize - (avatarSize >> 2) - upperShift,
                        2);
                    MenuView.drawWheel(graphics, 80,
                        80 + (avatarSize >> 1) + 10 + lowerShift,
                        avatarSize - (avatarSize >> 2) + lowerShift,
                        3);
                }
                // In letter mode a dark band with light edges sits at titleY, behind a dialog box
                // showing labels[17].
                if (!pickingAvatar) {
                    graphics.setColor(0);
                    graphics.fillRect(0, titleY, 128,
                        boxHeight);
                    graphics.setColor(9868950);
                    graphics.fillRect(0, titleY - 1, 128, 1);
                    graphics.fillRect(0, titleY + boxHeight,
                        128, 1);
                    drawDialogBox(graphics, 80, titleY, 76,
                        Renderer.metrics[1], GameFlow.labels[17]);
                }
                for (int ni = 0; ni < 4; ni++) {
                    // The letters blink on odd flashTimer values, but only in letter mode. Slots
                    // are drawn at x 62, 74, 86 and 98.
                    if (pickingAvatar || (flashTimer & 1) != 1) {
                        Renderer.drawLabel(graphics, 2,
                            letterNames[nameCodes[ni]],
                            62 + ni * 12, letterY, 0, 3, -1);
                    }
                    // Up and down markers frame the selected slot on two ticks of every four, only
                    // in letter mode and with no flash running.
                    if ((GameFlow.frameTick & 3) < 2 && ni == selectedSlot
                            && !pickingAvatar && flashTimer == 0) {
                        Renderer.drawSprite(14,
                            62 + ni * 12 - 1,
                            letterY - 1
                                - (Renderer.metrics[2] >> 1),
                            0, 0);
                        Renderer.drawSprite(15,
                            62 + ni * 12 - 1,
                            letterY
                                + (Renderer.metrics[2] >> 1),
                            0, 0);
                    }
                }
                // Mask 24 is 0x10 plus 0x08, and 0x08 is tested only inside the 0x20 and 0x40
                // layers. So this draws just the sprite 18 and 19 pair on top.
                drawBackdrop(graphics, 24);
                // The left command appears only while hasChars is set.
                if (hasChars) {
                    GameFlow.setCommands(12, 10);
                } else {
                    GameFlow.setCommands(-1, 10);
                }
                break;

            case 0x4c: {
                drawBackdrop(graphics, 1);
                Renderer.drawLabel(graphics, 2,
                    GameFlow.labels[34], 64, headerY - 1, 0,
                    65, -1);
                SelectorPanel.drawPanel(graphics, 8, boardTop,
                    112, boardHeight);
                // The stage sprite is 54 plus stageSelection, centred vertically in the board
                // panel, with its name pair from SelectorPanel.pairs.
                Renderer.drawSprite(
                    54 + stageSelection,
                    16 + (boardHeight >> 1),
                    boardTop + (boardHeight >> 1), 0, 0);
                Renderer.drawLabel(graphics, 0,
                    new StringBuffer()
                        .append(GameFlow.texts
                            [SelectorPanel
                                .pairs[stageSelection][0]])
                        .append(" ")
                        .append(GameFlow.texts
                            [SelectorPanel
                                .pairs[stageSelection][1]])
                        .toString(),
                    111, boardTop + (boardHeight >> 1), 1,
                    10, -1);
                // Arrows blink by hiding on one tick in four. On this page both are drawn whatever
                // the selection, since selection wraps.
                if ((GameFlow.frameTick & 3) > 0) {
                    leftArrowX = 12;
                    leftArrowY = boardTop + (boardHeight >> 1);
                    rightArrowX = 116;
                    rightArrowY = boardTop + (boardHeight >> 1);
                    Renderer.drawSprite(16, leftArrowX,
                        leftArrowY, 0, 0);
                    Renderer.drawSprite(17, rightArrowX,
                        rightArrowY, 0, 0);
                }
                SelectorPanel.drawPanel(graphics, 8, statusTop,
                    112, statusHeight);
                int iconScale;
                int boxSize;
                // When the avatar icon is taller than the row allows, it is clamped to rowHeight - 5
                // and the sprite is scaled in 8.8 fixed point, where 256 means 1.0. For example,
                // rowHeight 17 and avatarIconSize 16 give size 12 and scale 256*12/16 = 192 (0.75).
                if ((boxSize = avatarIconSize) > rowHeight - 5) {
                    iconScale = 256
                        * (rowHeight - 5) / boxSize;
                    boxSize = rowHeight - 5;
                } else {
                    iconScale = 256;
                }
                // Three score rows are centred in thirds of the status panel, each with a score, a
                // name, a framed avatar box and a white outline.
                for (int si = 0; si < 3; si++) {
                    int shakeX;
                    // Even rows shift right and odd rows shift left by shakeOffset.
                    if ((si & 1) == 0) {
                        shakeX = shakeOffset;
                    } else {
                        shakeX = -shakeOffset;
                    }
                    int rowY = statusTop + si * rowHeight
                        + (rowHeight >> 1);
                    Renderer.drawLabel(graphics, 1,
                        String.valueOf(
                            highScores[stageSelection][si]),
                        shakeX + 112, rowY, 0, 10, -1);
                    Renderer.drawLabel(graphics, 1,
                        highScoreNames[stageSelection][si],
                        shakeX + 16 + boxSize + 4, rowY, 0, 6,
                        -1);
                    Renderer.drawBox(graphics,
                        shakeX + 16, rowY - (boxSize >> 1),
                        boxSize, boxSize, 6902784, 13016832, 8);
                    // An avatar of -1, the initial value of every row, leaves the box empty.
                    if (highScoreAvatars[stageSelection][si] != -1) {
                        if (iconScale == 256) {
                            Renderer.drawSprite(
                                26 + highScoreAvatars[stageSelection][si],
                                shakeX + 16 + (boxSize >> 1),
                                rowY, 0, 0);
                        } else {
                            Renderer.drawSpriteScaled(
                                26 + highScoreAvatars[stageSelection][si],
                                shakeX + 16 + (boxSize >> 1),
                                rowY, iconScale, iconScale, 255, 0);
                        }
                    }
                    graphics.setColor(16777215);
                    graphics.drawRect(shakeX + 16,
                        rowY - (boxSize >> 1),
                        boxSize - 1, boxSize - 1);
                }
                GameFlow.setCommands(-1, 10);
                break;
            }

            case 0x53: {
                drawBackdrop(graphics, 29);
                graphics.setColor(0);
                // Same band and dialog layout as the letter-mode title, centred on y 80, showing
                // labels[42].
                graphics.fillRect(0, bannerTop, 128,
                    bannerHeight);
                graphics.setColor(9868950);
                graphics.fillRect(0, bannerTop - 1, 128, 1);
                graphics.fillRect(0, bannerTop + bannerHeight,
                    128, 1);
                drawDialogBox(graphics, 64, bannerTop, 112,
                    Renderer.metrics[1], GameFlow.labels[42]);
                String pairStr = new StringBuffer()
                    .append(GameFlow.texts
                        [SelectorPanel.pairs
                            [SelectorPanel.cursor][0]])
                    .append(" ")
                    .append(GameFlow.texts
                        [SelectorPanel.pairs
                            [SelectorPanel.cursor][1]]).toString();
                Renderer.drawLabel(graphics, 1, pairStr, 64,
                    80, 0, 3, -1);
                if ((GameFlow.frameTick & 3) > 0) {
                    // Arrows sit 8 pixels beyond each end of the centred pair text. For example,
                    // text 40 wide places them at x 36 and 92.
                    leftArrowX
                        = 64
                        - (Renderer.measureText(1, pairStr, 0)
                            >> 1) - 8;
                    leftArrowY = 80;
                    rightArrowX
                        = 64
                        + (Renderer.measureText(1, pairStr, 0)
                            >> 1) + 8;
                    rightArrowY = 80;
                    Renderer.drawSprite(16, leftArrowX,
                        leftArrowY, 0, 0);
                    Renderer.drawSprite(17, rightArrowX,
                        rightArrowY, 0, 0);
                }
                // Locked levels show labels[44] near the banner's bottom-right corner.
                if (!levelsCleared[SelectorPanel.cursor]) {
                    Renderer.drawLabel(graphics, 0,
                        GameFlow.labels[44], 125,
                        bannerTop + bannerHeight - 2, 1, 72, -1);
                }
                if (levelsCleared[SelectorPanel.cursor]) {
                    GameFlow.setCommands(9, 10);
                } else {
                    GameFlow.setCommands(-1, 10);
                }
                break;
            }

            case 0x54:
                drawBackdrop(graphics, 29);
                for (int ci = 0; ci < creditPages[creditIndex].length
                        && creditTimer > ci; ci++) {
                    Renderer.drawLabel(
                        graphics, 0,
                        GameFlow.levelNames
                            [creditPages[creditIndex][ci]],
                        120, (ci + 1) * Renderer.metrics[0], 1, 24, -1);
                }
                GameFlow.setCommands(12, -1);
                break;

            case 0x55:
                drawBackdrop(graphics, 45);
                // Shows texts[103] centred, with only the right command. Key 6 in the update code
                // leaves.
                Renderer.drawLabel(graphics, 1,
                    GameFlow.texts[103], 64, 79, 0, 3, -1);
                GameFlow.setCommands(-1, 10);
                break;

            default:
                break;
        }
    }


// ==================== Background Renderer ====================

    static void drawBackdrop(Graphics graphics, int layerMask) {

        // Draws the layers picked by layerMask bits in a fixed order: 0x01 gradient, 0x04
        // fireworks, 0x10 sprite pair, 0x20 tiled frame, 0x40 side fills. Bit 0x08 adds sprite 2
        // inside the last two. For example, 73 is 0x40, 0x08 and 0x01. The gradient uses 22 bands
        // 8 pixels apart and 9 tall, so each overlaps the next and they cover 176 rows. The blend
        // argument rises by 11 per band from 0 to 231.
        if ((layerMask & 0x01) != 0) {
            for (int bi = 0; bi < 22; bi++) {
                graphics.setColor(
                    Renderer.blendColor(0, 3492188, bi * 11));
                graphics.fillRect(0, bi << 3, 128, 9);
            }
        }

        if ((layerMask & 0x04) != 0) {
            // spawn a firework burst every 20 ticks
            if (GameFlow.frameTick % 20 == 0) {
                // Burst centres are random screen positions scaled by 65536, from 0 to 127 across
                // and 0 to 159 down, and colours cycle through sparkColors.
                int burstX = Math.abs(
                    InputHandler.random.nextInt() % 128)
                    << 16;
                int burstY = Math.abs(
                    InputHandler.random.nextInt() % 160)
                    << 16;
                int burstColor = sparkColors[
                    sparkIndex++ % sparkColors.length];
                for (int ci = 0; ci < 20; ci++) {
                    // Spreads 20 particles evenly over the 512-entry table. For example, ci 5
                    // gives 2560 / 20 = 128. The x speed reads the entry 127 places further on.
                    int burstAngle = (ci << 9) / 20;
                    int speedY = Renderer.sineTable[burstAngle % 512] * 3;
                    int speedX = Renderer.sineTable[
                        (burstAngle + 127) % 512] * 3;
                    // nextInt() % 65536 adds a jitter between -65535 and 65535 to each speed.
                    speedX += InputHandler.random.nextInt()
                        % 65536;
                    speedY += InputHandler.random.nextInt()
                        % 65536;
                    // The last speed pair is each speed shifted right by 5, with 3000 taken from
                    // the y value.
                    Renderer.spawnParticle(
                        burstX, burstY, speedX, speedY,
                        speedX >> 5, (speedY >> 5) - 3000,
                        (byte) 28, burstColor, (byte) 1);
                }
            }
            // renderFrame runs on every call with this bit, not only on burst ticks, so existing
            // particles keep drawing between bursts.
            Renderer.renderFrame(graphics, true);
        }

        if ((layerMask & 0x10) != 0) {
            // Sprite 19 is placed at the left edge offset by half its width, and sprite 18 is
            // drawn with transform 2 on the matching right side.
            Renderer.drawSprite(19,
                (-Renderer.spriteInfo[19][3] >> 1)
                    + Renderer.spriteInfo[18][5],
                0, 0, 0);
            Renderer.drawSprite(18,
                (Renderer.spriteInfo[19][3] >> 1)
                    + Renderer.spriteInfo[18][3]
                    - Renderer.spriteInfo[18][5],
                0, 0, 2);
        }

        if ((layerMask & 0x20) != 0) {
            // Tiles sprite 19 between the inner edges of the two sprite-18 posts. The last tile is
            // pulled left so it ends at xRight. For example, xLeft 28, xRight 100 and width 20
            // draw tiles at 28, 48, 68, then 80 instead of 88.
            int xLeft = 32 - Renderer.spriteInfo[18][5];
            int xRight = 96 + Renderer.spriteInfo[18][5];
            for (int ti = xLeft;
                    ti < xRight;
                    ti += Renderer.spriteInfo[19][3]) {
                int offset =
                    0;
                if (ti + Renderer.spriteInfo[19][3] > xRight) {
                    offset = -(ti
                        + Renderer.spriteInfo[19][3] - xRight);
                }
                Renderer.drawSprite(19, ti + offset, 0,
                    0, 0);
            }
            Renderer.drawSprite(18,
                32 - Renderer.spriteInfo[18][3]
                    + Renderer.spriteInfo[18][5],
                0, 0, 0);
            Renderer.drawSprite(18,
                96 + Renderer.spriteInfo[18][3]
                    - Renderer.spriteInfo[18][5],
                0, 0, 2);
            // Sprite 2 uses frame 3 once cheatEnabled is set and frame 0 before that.
            if ((layerMask & 0x08) != 0) {
                Renderer.drawSprite(2, 64, sceneBaseY, 0,
                    cheatEnabled ? 3 : 0);
            }
        }

        if ((layerMask & 0x40) != 0) {
            // Fills the margins outside the two posts with a flat colour: 0 to 32 - s on the left,
            // and the same width from 96 + s on the right.
            graphics.setColor(10529457);
            graphics.fillRect(0, 0,
                32 - Renderer.spriteInfo[18][5], 160);
            graphics.fillRect(96
                + Renderer.spriteInfo[18][5], 0,
                32 - Renderer.spriteInfo[18][5], 160);
            Renderer.drawSprite(18,
                32 - Renderer.spriteInfo[18][3]
                    + Renderer.spriteInfo[18][5],
                0, 0, 0);
            Renderer.drawSprite(18,
                96 + Renderer.spriteInfo[18][3]
                    - Renderer.spriteInfo[18][5],
                0, 0, 2);
            if ((layerMask & 0x08) != 0) {
                Renderer.drawSprite(2, 64, sceneBaseY, 0,
                    cheatEnabled ? 3 : 0);
            }
        }
    }

    // ==================== Private Helper Methods ====================

    // -------- Dialog Panel --------

    private static void drawDialogBox(Graphics graphics, int cx, int cy,
                                      int w, int h, String title) {
        // The box is centred on (cx, cy). Its background strip runs one pixel beyond the box at
        // top and bottom, the inner rounded rectangle is inset 6 pixels on each side, and single
        // lines run just outside the top and bottom.
        int left = cx - (w / 2);
        int top  = cy - (h / 2);

        graphics.setColor(9868950);
        graphics.fillRect(left, top - 1, w, h + 2);

        final int fg = 1052688;
        graphics.setColor(fg);
        graphics.fillRoundRect(left + 6, top, w - 12, h, 3, 3);
        graphics.fillRect(left + 1, top - 1 - 1, w - 2, 1);
        graphics.fillRect(left + 1, top + 1 + h, w - 2, 1);

        // Overlays 19 segments of width w / 20, each blended a further 12 steps. The top row
        // starts at the left edge and the bottom row at the right edge. For example, w 112 gives
        // segments 5 pixels wide.
        for (int si = 0; si < 19; si++) {
            graphics.setColor(Renderer.blendColor(9868950, fg, si * 12));
            graphics.fillRect(left + 1 + w / 20 * si,
                top - 1 - 1, w / 20, 1);
            graphics.fillRect(left + w - 1 - w / 20 * (si + 1),
                top + 1 + h, w / 20, 1);
        }

        if (title != null) {
            Renderer.drawLabel(graphics, 1, title, cx, cy + 1, 0, 3, -1);
        }
    }

    // -------- Bevel Panel --------

    private static void drawBevelFrame(Graphics graphics, int cx, int cy,
                                       int size) {
        // The border is a tenth of the size. For example, size 40 gives border 4 and a 44-pixel
        // square from 58 to 102 on both axes around the fixed centre (80, 80), with one-pixel
        // darker edges outside it.
        int border = size / 10;

        graphics.setColor(200, 200, 200);
        graphics.fillRect(80 - (size + border >> 1),
            80 - (size + border >> 1),
            size + border, size + border);

        graphics.setColor(150, 150, 150);
        graphics.fillRect(80 - (size + border >> 1) - 1,
            80 - (size + border >> 1),
            1, size + border);
        graphics.fillRect(80 + (size + border >> 1),
            80 - (size + border >> 1),
            1, size + border);
        graphics.fillRect(80 - (size + border >> 1),
            80 - (size + border >> 1) - 1,
            size + border, 1);
        graphics.fillRect(80 - (size + border >> 1),
            80 + (size + border >> 1),
            size + border, 1);

        // Ten strips, each border + 1 tall so they overlap, darken from 140 down to 68 in steps of
        // 8 from top to bottom. With size 40 they start at y 60, 64, 68 and so on.
        for (int si = 0; si < 10; si++) {
            int shade = 140 - (si << 3);
            graphics.setColor(shade, shade, shade);
            graphics.fillRect(80 - (size >> 1),
                80 - (size >> 1)
                    + size * si / 10,
                size, border + 1);
        }
    }

    // -------- Cheat Unlock --------

    private static void unlockAllLevels() {
        // Marks all six levels cleared for level selection, plays music 1 and sets cheatEnabled.
        // That flag ends the key-sequence checks and changes the credits banner and sprite 2's
        // frame.
        for (int li = 0; li < levelsCleared.length; li++) {
            levelsCleared[li] = true;
        }
        SfxPlayer.playMusic(1);
        cheatEnabled = true;
    }

    // ==================== Music Loader ====================

    static void ensureSoundLoaded() {
        // Only the listed menu states load and start track 1, and only the avatar state 0x46 loads
        // and starts track 2. Each does so only when that clip slot is still null. Other states
        // leave sound as it is.
        switch (GameFlow.state) {
            case 0x3e:
            case 0x3f:
            case 0x40:
            case 0x42:
            case 0x43:
            case 0x45:
            case 0x47:
            case 0x4c:
            case 0x52:
            case 0x53:
                if (SoundManager.loadedClips[1] == null) {
                    SoundManager.loadTrack();
                    SoundManager.playTrack((byte) 1, 0);
                }
                break;
            case 0x46:
                if (SoundManager.loadedClips[2] == null) {
                    SoundManager.loadTrack();
                    SoundManager.playTrack((byte) 2, 0);
                }
                break;
            default:
                break;
        }
    }

    // ==================== Static Data Members ====================

    private static byte[][] soundPromptKeys = new byte[][] {{12, 13, 14},
        {11}};
    /**
     * showMenu for state 0x3e reads only entries 0 to 5, which match mainMenuStates by index.
     */
    private static byte[][] mainMenuKeys = new byte[][] {{41},
        {48}, {2}, {3}, {4}, {5}, {39}};
    /**
     * Target states for the six main-menu rows, in decimal: 82, 76, 63, 67, 66 and 64 are states
     * 0x52, 0x4c, 0x3f, 0x43, 0x42 and 0x40.
     */
    private static byte[] mainMenuStates = new byte[] {82, 76,
        63, 67, 66, 64};
    private static byte[][] optionMenuKeys = new byte[][] {{11, 12, 13, 14},
        {15, 16}};
    /**
     * -1 marks a row that changes no state when chosen. Its value is applied on dismissal instead.
     */
    private static byte[] optionMenuStates = new byte[] {-1, -1};
    private static byte[][] playerMenuKeys = new byte[][] {{36}, {35}};
    private static byte[][] playMenuKeys = new byte[][] {{0},
        {43}};
    private static byte[][] exitConfirmKeys = new byte[][] {{8},
        {7}};
    private static byte[][] continueMenuKeys = new byte[][] {{32}, {33}};
    /**
     * Rows shown by the current menu, rebuilt by each showMenu call. activeStates is index-aligned
     * with it only for states 0x3e and 0x3f.
     */
    static byte[][] activeKeys;
    private static byte[] activeStates;
    /**
     * Index-aligned pair: step 0 uses colour 0 with sprite 1, and step 1 uses colour 2237030 with
     * sprite 4.
     */
    private static int[] splashSpriteIds    = new int[] {1, 4};
    private static int[] splashColors         = new int[] {0, 2237030};
    /**
     * Arrow positions are rewritten on every paint of a paged or selection state before the arrow
     * sprites are drawn.
     */
    private static int   leftArrowX;
    private static int   leftArrowY;
    private static int   rightArrowX;
    private static int   rightArrowY;
    /**
     * Each row lists indexes into GameFlow.levelNames. creditPageCount and the page label both come
     * from this array's length.
     */
    private static short[][] creditPages   = new short[][] {{1, 2, 3},
        {1, 2, 8, 12, 13}, {4, 5, 16, 17, 11}, {6, 7}, {5, 9, 0, 7, 10},
        {14, 15, 12, 13, 11}, {18, 0, 19, 22, 21, 20},
        {18, 0, 33, 34, 35, 36, 37}, {18, 0, 39, 40, 41, 42},
        {18, 0, 39, 43, 44, 45}, {24, 0, 25, 26, 0, 66, 67},
        {24, 0, 27, 28, 0, 29, 30, 68}, {24, 0, 31, 32, 0, 33, 38, 69},
        {48, 49}};
    /**
     * Shared by the credits pages (0x42) and the timed credits roll (0x54), which both index
     * creditPages.
     */
    private static int   creditPageCount;
    private static int   creditPage;
    private static int   creditTopY;
    private static short[][] helpPages = new short[][] {
        {50, 0, 51}, {50, 0, 52}, {50, 0, 53},
        {54, 0, 55}, {56, 0, 57, 0, 58}, {59, 0, 60, 0, 61},
        {59, 0, 62, 0, 63}, {64, 0, 65}};
    private static int   helpPageCount;
    private static int   helpLineHeight;
    private static int   helpPage;
    private static int   helpTextY;
    private static int   sceneBaseY;
    static final int         menuRowHeight;
    private static int   lineSpacing;
    private static int   messageLineHeight;
    private static int   helpTopY;
    private static String  menuTitle;
    /**
     * One-element buffers passed to measureLines and drawWrapped for the menu message panel.
     */
    private static short[] messageIds  = new short[1];
    private static String[] messageLines = new String[1];
    private static int   messageTop;
    private static int   messageHeight;
    static final int         avatarSize;
    private static int   titleY;
    private static int   boxHeight;
    private static int   letterY;
    private static boolean pickingAvatar;
    /**
     * Counts down in the 0x46 update and doubles as a lock marker: 10 for a confirmation blink,
     * and 199 or 99 to tell the two exits apart.
     */
    private static int   flashTimer;
    private static int   slideOffset;
    private static boolean hasChars;
    private static int   keyHeldTicks;
    /**
     * Number of frames skipped after the first step of a held letter key before auto-repeat
     * begins.
     */
    private static int   repeatDelayTicks      = 5;
    private static String[] letterNames = new String[36];
    /**
     * Four indexes into letterNames, each kept in 0 to 35 by the modulo steps while editing.
     */
    private static byte[]   nameCodes   = new byte[4];
    static String  defaultName = "PYR1";
    static String  playerName;
    private static int   bannerHeight;
    private static int   bannerTop;
    private static int   selectedSlot;
    static boolean hasContinue;
    static boolean continuing;
    /**
     * Score tables of 6 stages by 3 rows, all set to defaults in the static initializer.
     */
    static String[][] highScoreNames     = new String[6][3];
    static int[][]    highScores     = new int[6][3];
    static int[][]    highScoreAvatars      = new int[6][3];
    static int[][]    highScoreFlags      = new int[6][3];
    private static int   stageSelection;
    private static int   headerY;
    private static int   boardTop;
    private static int   boardHeight;
    private static int   statusTop;
    private static int   statusHeight;
    private static int   rowHeight;
    private static int   avatarIconSize;
    private static int   shakeOffset;
    private static int   menuTop;
    private static int   menuBottom;
    /**
     * Indexed by SelectorPanel.cursor in level selection. Only cleared entries can be confirmed.
     */
    static boolean[] levelsCleared = new boolean[6];
    private static int   creditIndex;
    private static int   creditTimer;
    /**
     * Twelve steps, 0 to 3 repeated three times, matched against key groups 0, 1, 2/13 and 3/15 on
     * the credits pages.
     */
    private static int   cheatSequence[] = {0, 1, 2, 3, 0, 1, 2, 3,
        0, 1, 2, 3};
    private static int   cheatProgress;
    static boolean cheatEnabled = false;
    private static int   menuSelection;
    private static boolean hasExtraOption;
    /**
     * Colours used in turn for firework bursts. sparkIndex grows without limit and is reduced
     * modulo the length.
     */
    private static int[] sparkColors = new int[] {16751001, 10066431,
        10092441, 16777062};
    private static int sparkIndex;

    static {
        // Reads Renderer.metrics and spriteInfo once, when the class initializes. The derived
        // layout fields do not follow later changes to those arrays.
        creditPageCount    = creditPages.length;
        helpPageCount   = helpPages.length;
        helpLineHeight   = Renderer.metrics[0];
        // sceneBaseY is 8 pixels plus entry 6 of sprite 2's info, the y used for sprite 2 and as
        // the base for menu placement.
        sceneBaseY    = 8 + Renderer.spriteInfo[2][6];
        menuRowHeight    = Renderer.metrics[1] << 1;
        lineSpacing   = Renderer.metrics[2];
        messageLineHeight   = Renderer.metrics[1];
        helpTopY = Renderer.metrics[2];
        avatarSize     = Renderer.spriteInfo[20][4];
        // The name box sits one avatar size below the centre row 80. letterY centres the letters
        // in the box by adding half the box height and half a line height.
        titleY        = 80 + avatarSize;
        boxHeight     = Renderer.metrics[2] << 1;
        letterY       = titleY + (boxHeight >> 1)
            + (Renderer.metrics[0] >> 1);
        bannerHeight  = Renderer.metrics[2] << 1;
        // Centres the level-selection banner on row 80. For example, metrics[2] 10 gives height 20
        // and top 70.
        bannerTop     = 80 - (bannerHeight >> 1);

        // letter table: 0-25 = 'A'-'Z', 26-35 = '0'-'9'
        char[] letter = new char[1];
        for (int li = 0; li < 26; li++) {
            letter[0] = (char) (li + 65);
            letterNames[li] = new String(letter);
        }
        for (int li = 0; li < 10; li++) {
            letter[0] = (char) (li + 48);
            letterNames[li + 26] = new String(letter);
        }

        headerY      = Renderer.metrics[2];
        boardTop     = headerY + Renderer.metrics[0];
        // Score-page layout stacks a header, the board (stage sprite height plus 6) and the status
        // panel, with one line height between them. The status panel takes what is left of 160
        // less a bottom margin.
        boardHeight  = Renderer.spriteInfo[54][3] + 6;
        statusTop    = boardTop + boardHeight + Renderer.metrics[0];
        statusHeight = 160 - statusTop - Renderer.metrics[0];
        // Integer thirds. For example, statusHeight 52 gives rowHeight 17.
        rowHeight    = statusHeight / 3;
        avatarIconSize     = Renderer.spriteInfo[26][3];
        for (int si = 0; si < 6; si++) {
            for (int ri = 0; ri < 3; ri++) {
                // Every score row starts as the name "-   " with score 0 and avatar -1, so paint
                // draws an empty box.
                highScoreNames[si][ri] = "-   ";
                highScores[si][ri] = 0;
                highScoreAvatars[si][ri]  = -1;
                highScoreFlags[si][ri]  = 0;
            }
        }
        menuTop    = 8 + Renderer.metrics[2];
        menuBottom = 8 + menuTop;
    }
}
