/*
 * Runs the game on one thread: run loads renderer resources, music and the three language string
 * tables, asks for screen 59, then loops until exitRequested. Each pass applies a pending screen
 * switch, hands the frame to CodeBreakGame or GameBoard by screen id, ticks the music and repaints
 * synchronously, so GameScreen.paint calls back into paint within the same pass. pauseGame and
 * resumeGame, driven by canvas visibility, toggle suspended, which skips updates and repaints
 * while frame pacing keeps running. paint draws the loading ring, the current screen and the
 * column fade used for transitions.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Drives the single game thread. Screen ids of 59 and above belong to CodeBreakGame, lower ids to GameBoard.
 */
public final class GameLoop implements Runnable {
	static int screenId;
	static int pendingScreen;
	static int previousScreen;
	private static int tickCounter;
	/**
	 * frameCount counts loop passes since the last switch; tickCounter adds elapsed frame periods,
	 * so it runs ahead when frames are late.
	 */
	static int frameCount;
	private static boolean screenChangeRequested;
	static boolean loading = true;
	public static int repaintCount;
	private static int tickDelta;
	private static long frameTimeNow;
	private static long lastFrameTime;
	private static int targetFps = 30;
	private static int frameDelayMs = 1000 / targetFps;
	private static Display display;
	private static boolean paused = false;
	private static boolean suspended;
	private static boolean initialized;
	static boolean exitRequested = false;
	static int loadedCount = 0;
	static int language;
	/**
	 * The first three counts size the /lng tables for gameTexts, menuTexts and helpTexts; the rest
	 * size stringGroups, matching resourcePaths from index 3.
	 */
	static final int[] stringCounts = {162, 73, 74, 500, 500, 500, 500, 500, 500, 500, 500, 500};
	static String[] resourcePaths = {"/lng", "/lng", "/lng", "/q0", "/q1", "/q2", "/q3", "/q4", "/q5", "/q6", "/q7", "/q8"};
	static String[] gameTexts = new String[stringCounts[0]];
	static String[] menuTexts = new String[stringCounts[1]];
	static String[] helpTexts = new String[stringCounts[2]];
	static String[][] stringGroups = new String[stringCounts.length - 3][];
	static int leftSoftKeySprite = -1;
	static int rightSoftKeySprite = -1;
	static boolean transitionOut;
	static boolean transitionIn;
	static boolean transitionDone;
	private static int transitionStep;

	public GameLoop() {
		System.gc();
		suspended = false;
		repaintCount = 0;
		initialized = false;
		System.gc();
		new GameScreen();
	}

	public static void initDisplay() {
		System.gc();
		if (!initialized) {
			initialized = true;
			// Only the first call binds the display and shows the canvas; later calls just clear
			// suspended.
			display = Display.getDisplay(Buzz.instance);
			display.numColors();
			System.getProperty("microedition.platform");
			System.getProperty("supports.mixing");
			display.setCurrent(GameScreen.instance);
			System.gc();
		} else {
			suspended = false;
		}
	}

	static void exitGame() {
		// Exceptions are swallowed so shutdown goes on quietly; music stops before the MIDlet is
		// destroyed.
		try {
			MusicPlayer.stop();
			Buzz.instance.destroyApp(true);
			Buzz.instance.notifyDestroyed();
			Buzz.gameThread = null;
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * fps must be nonzero; 15 gives 66 ms, the integer division dropping the remainder.
	 */
	static void setFrameRate(int fps) {
		GameLoop.targetFps = fps;
		GameLoop.frameDelayMs = 1000 / GameLoop.targetFps;
	}

	public final void run() {
		System.gc();
		for (int i = 0; i < stringGroups.length; i++) {
			stringGroups[i] = new String[stringCounts[i + 3]];
		}
		System.gc();


		Renderer.init();
		Renderer.loadFonts();
		Renderer.loadSpriteTable();

		tickDelta = 1;
		lastFrameTime = System.currentTimeMillis();
		setFrameRate(15);
		MusicPlayer.initPlayers();
		SettingsStore.readStringTable(0, gameTexts, null);
		SettingsStore.readStringTable(1, menuTexts, null);
		SettingsStore.readStringTable(2, helpTexts, null);
		StringBuffer buffer = new StringBuffer();
		helpTexts[3] = buffer.append(helpTexts[3]).append(Buzz.instance.getAppProperty("MIDlet-Version")).toString();

		requestScreen(59);

		while (!exitRequested) {
			if (!suspended) {
				try {
					// The flag lets a request for the current screen re-enter it; lastFrameTime is
					// reset afterwards so time spent setting up does not turn into a burst of
					// ticks.
					if (screenChangeRequested || screenId != pendingScreen) {
						switchScreen(pendingScreen);
						lastFrameTime = System.currentTimeMillis();
					}
					if (screenId >= 59) {
						CodeBreakGame.handleInput();
					} else {
						GameBoard.update();
					}
					MusicPlayer.tick();
					tickCounter += tickDelta;
					frameCount++;
				} catch (Exception ex) {}

				repaintCount++;
				GameScreen.instance.repaint();
				GameScreen.instance.serviceRepaints();
			}

			frameTimeNow = System.currentTimeMillis();
			// tickDelta counts whole frame periods since lastFrameTime; below one, the loop yields
			// until a period has passed and counts it as one.
			tickDelta = (int) ((frameTimeNow - lastFrameTime) / frameDelayMs);
			if (tickDelta <= 0) {
				tickDelta = 1;
				while (System.currentTimeMillis() - lastFrameTime < frameDelayMs) {
					Thread.yield();
				}
			}

			try {
				Thread.sleep(5L);
			} catch (InterruptedException ex) {}
			// Advancing by whole periods keeps the remainder: at 66 ms, 150 ms elapsed gives
			// tickDelta 2 and carries 18 ms into the next frame.
			lastFrameTime += tickDelta * frameDelayMs;
		}

		exitGame();
		Buzz.gameThread = null;
	}

	static void pauseGame() {
		suspended = true;
		long startTime = System.currentTimeMillis();
		// Give the music player up to 1.5 s to finish before stopping it
		while (MusicPlayer.busy && System.currentTimeMillis() - startTime < 1500L) {
			try {
				Thread.sleep(150L);
			} catch (Exception ex) {}
		}
		MusicPlayer.stop();
		// Opens the pause popup only where allowed and none is showing; screens 11 and 26 also
		// note when the pause began.
		if (GameBoard.pauseAllowed && GameBoard.pausePopup == 0) {
			GameBoard.requestPausePopup(1);
			if (screenId == 11 || screenId == 26) {
				GameBoard.pauseStartTime = System.currentTimeMillis();
			}
		}
		// CodeBreakGame screens go to 85; the switch takes effect once the loop is no longer
		// suspended.
		if (screenId >= 59 && screenId != 85) {
			requestScreen(85);
		}
	}

	static void resumeGame() {
		suspended = false;
	}

	/**
	 * The switch happens at the start of the next unsuspended loop pass.
	 */
	static void requestScreen(int screen) {
		pendingScreen = screen;
		screenChangeRequested = true;
	}

	private static void switchScreen(int screen) {
		// Transition flags restart here, and loading stays true while the new screen sets up,
		// which makes paint return early; keys are cleared afterwards so presses made during setup
		// are dropped.
		transitionStep = 0;
		transitionIn = false;
		transitionDone = false;
		try {
			System.gc();
			loading = true;
			previousScreen = screenId;
			screenId = screen;
			frameCount = 0;
			tickCounter = 0;
			screenChangeRequested = false;
			System.gc();
			if (screen >= 59) {
				CodeBreakGame.updateState();
			} else {
				GameBoard.onEnterState();
			}
		} catch (Exception ex) {}
		loading = false;
		GameScreen.clearKeys();
	}

	/**
	 * Sprite ids, -1 for none. The right key is hidden during transitions and loading; sprite 12
	 * sits at x 336, others at 350.
	 */
	static void drawSoftKeys(int leftKey, int rightKey) {
		if (leftKey != -1) {
			Renderer.drawImage(leftKey, 2, 414, 0, 0);
		}
		if (transitionOut || transitionIn || transitionDone || Renderer.showLoading) {
			return;
		}
		if (rightKey == 12) {
			Renderer.drawImage(rightKey, 336, 414, 0, 0);
			return;
		}
		if (rightKey != -1) {
			Renderer.drawImage(rightKey, 350, 414, 0, 0);
		}
	}

	static void paint(Graphics graphics) {
		int sweep;
		if (Renderer.showLoading) {
			// The full-screen shade is laid only on the first loading frame.
			if (Renderer.loadingFrame == 0) {
				Renderer.fillShade(graphics, 0, 0, 352, 416, 0, 180);
			}
			// loadTotal must be nonzero. The sweep is progress in degrees: 3 of 12 gives 90 and
			// the label 25%.
			sweep = (Renderer.loadProgress * 360) / Renderer.loadTotal;
			if (screenId == 59) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 352, 416);
			}
			graphics.setColor(0);
			graphics.fillRect(0, 311, 352, 79);
			graphics.setColor(16777215);
			graphics.fillRect(0, 311, 352, 1);
			graphics.fillRect(0, 389, 352, 1);
			graphics.fillArc(264, 328, 44, 44, 90, sweep);
			graphics.drawRoundRect(262, 326, 47, 47, 47, 47);
			graphics.setColor(0);
			graphics.fillRoundRect(275, 339, 21, 21, 21, 21);
			Renderer.drawText(graphics, 1, new StringBuffer().append((sweep * 100) / 360).append("%").toString(), 260, 350, 0, 10, -1);
			Renderer.loadingFrame++;
		}
		if (loading) {
			return;
		}
		if (screenId >= 59) {
			CodeBreakGame.render(graphics);
		} else {
			GameBoard.render(graphics);
		}
		// No fade is drawn while a pause popup or screen 85 is up.
		if (GameBoard.pausePopup != 0 || screenId == 85) {
			return;
		}
		// Fade-out over eight 44-px columns, one step per paint. At step 2, columns 0 to 2 get
		// alpha 100, 150 and 200 while 3 to 7 stay black; after 12 steps the flag clears.
		if (transitionOut) {
			int x = 0;
			graphics.setColor(0);
			graphics.fillRoundRect(-10, -5, -10, -5, 5, 5);
			for (int col = 0; col < 8; col++) {
				if (col + 4 > transitionStep) {
					int alpha;
					if (col > transitionStep) {
						alpha = 255;
					} else {
						alpha = 50 * (4 - (transitionStep - col));
					}
					if (alpha == 255) {
						graphics.setColor(0);
						graphics.fillRect(x, 0, 44, 416);
					} else if (alpha > 0) {
						Renderer.fillShade(graphics, x, 0, 44, 416, 0, alpha);
					}
				}
				x += 44;
			}
			if (++transitionStep >= 12) {
				transitionOut = false;
				transitionStep = 0;
			}
			return;
		}
		// Fade-in darkens columns left to right, column c reaching black at step c + 5: at step 3,
		// columns 0 to 2 get alpha 150, 100 and 50. Past step 12 transitionDone is set;
		// switchScreen clears both flags.
		if (transitionIn) {
			int x = 0;
			graphics.setColor(0);
			graphics.fillRoundRect(-10, -5, -10, -5, 5, 5);
			for (int col = 0; col < 8; col++) {
				if (col < transitionStep) {
					int alpha;
					if (transitionStep > col + 4) {
						alpha = 255;
					} else {
						alpha = 50 * (transitionStep - col);
					}
					if (alpha == 255) {
						graphics.setColor(0);
						graphics.fillRect(x, 0, 44, 416);
					} else if (alpha > 0) {
						Renderer.fillShade(graphics, x, 0, 44, 416, 0, alpha);
					}
				}
				x += 44;
			}
			if (++transitionStep > 12) {
				transitionDone = true;
			}
		}
	}
}
