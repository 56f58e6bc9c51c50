/*
 * Full-screen canvas that turns key events into bits of keyState, which game code reads and clears
 * through consumeKey. paint hands each frame to Renderer.beginFrame and then GameLoop.paint,
 * swallowing exceptions. Visibility callbacks pause and resume the game loop, and the class also
 * holds the shared random generator and the vibration helpers.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends FullCanvas {
	public static GameScreen instance = null;
	// Bit set of currently held keys
	static int keyState;

	/**
	 * bound must be nonzero; a positive bound gives 0 to bound-1.
	 */
	static int randomBelow(int bound) {
		return Math.abs(GameScreen.random.nextInt() % bound);
	}

	static int randomRange(int bound) {
		// A negative bound gives a signed result: -5 yields -4 to 4.
		if (bound < 0) {
			return GameScreen.random.nextInt() % -bound;
		}
		return Math.abs(GameScreen.random.nextInt()) % bound;
	}

	public GameScreen() {
		GameScreen.instance = this;
		setFullScreenMode(true);
	}

	public final void paint(Graphics graphics) {
		try {
			Renderer.beginFrame(graphics);
			try {
				GameLoop.paint(graphics);
			} catch (Exception ex) {}
		} catch (Exception ex) {}
	}

	static void clearKeys() {
		keyState = 0;
	}

	/**
	 * Key code -10 is ignored. Digit and soft-key codes are tested before game actions, so a digit
	 * key the device also maps to an action sets only its digit bit; if getGameAction throws, no
	 * action bit is set.
	 */
	public final void keyPressed(int keyCode) {
		int gameAction = 0;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception ex) {}
		if (keyCode == -10) {
			return;
		}
		if (keyCode == KEY_NUM0) {
			keyState |= 0x200;
			return;
		}
		if (keyCode == KEY_NUM1) {
			keyState |= 0x400;
			return;
		}
		if (keyCode == KEY_NUM2) {
			keyState |= 0x800;
			return;
		}
		if (keyCode == KEY_NUM3) {
			keyState |= 0x1000;
			return;
		}
		if (keyCode == KEY_NUM4) {
			keyState |= 0x2000;
			return;
		}
		if (keyCode == KEY_NUM5) {
			keyState |= 0x4000;
			return;
		}
		if (keyCode == KEY_NUM6) {
			keyState |= 0x8000;
			return;
		}
		if (keyCode == KEY_NUM7) {
			keyState |= 0x10000;
			return;
		}
		if (keyCode == KEY_NUM8) {
			keyState |= 0x20000;
			return;
		}
		if (keyCode == KEY_NUM9) {
			keyState |= 0x40000;
			return;
		}
		if (keyCode == -6) {
			keyState |= 0x20;
			return;
		}
		if (keyCode == -7) {
			keyState |= 0x40;
			return;
		}
		if (keyCode == KEY_POUND) {
			keyState |= 0x80;
			return;
		}
		if (keyCode == KEY_STAR) {
			keyState |= 0x100;
			return;
		}
		if (gameAction == UP) {
			keyState |= 1;
			return;
		}
		if (gameAction == DOWN) {
			keyState |= 2;
			return;
		}
		if (gameAction == LEFT) {
			keyState |= 4;
			return;
		}
		if (gameAction == RIGHT) {
			keyState |= 8;
			return;
		}
		if (gameAction == FIRE) {
			keyState |= 0x10;
		}
	}

	public final void keyReleased(int keyCode) {
		int gameAction = 0;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception ex) {}

		if (keyCode == KEY_NUM0) {
			keyState &= ~0x200;
			return;
		}
		if (keyCode == KEY_NUM1) {
			keyState &= ~0x400;
			return;
		}
		if (keyCode == KEY_NUM2) {
			keyState &= ~0x800;
			return;
		}
		if (keyCode == KEY_NUM3) {
			keyState &= ~0x1000;
			return;
		}
		if (keyCode == KEY_NUM4) {
			keyState &= ~0x2000;
			return;
		}
		if (keyCode == KEY_NUM5) {
			keyState &= ~0x4000;
			return;
		}
		if (keyCode == KEY_NUM6) {
			keyState &= ~0x8000;
			return;
		}
		if (keyCode == KEY_NUM7) {
			keyState &= ~0x10000;
			return;
		}
		if (keyCode == KEY_NUM8) {
			keyState &= ~0x20000;
			return;
		}
		if (keyCode == KEY_NUM9) {
			keyState &= ~0x40000;
			return;
		}
		if (keyCode == -6) {
			keyState &= ~0x20;
			return;
		}
		if (keyCode == -7) {
			keyState &= ~0x40;
			return;
		}
		if (keyCode == KEY_POUND) {
			keyState &= ~0x80;
			return;
		}
		if (keyCode == KEY_STAR) {
			keyState &= ~0x100;
			return;
		}
		if (gameAction == UP) {
			keyState &= ~1;
			return;
		}
		if (gameAction == DOWN) {
			keyState &= ~2;
			return;
		}
		if (gameAction == LEFT) {
			keyState &= ~4;
			return;
		}
		if (gameAction == RIGHT) {
			keyState &= ~8;
			return;
		}
		if (gameAction == FIRE) {
			keyState &= ~0x10;
		}
	}

	/**
	 * key is a bit position. With consume set, the XOR clears the bit, which is known to be set,
	 * so a held key counts once until it is released and pressed again.
	 */
	static boolean consumeKey(byte key, boolean consume) {
		boolean pressed;
		if ((pressed = (keyState & 1 << key) != 0) && consume) {
			keyState ^= 1 << key;
		}
		return pressed;
	}

	protected final void hideNotify() {
		GameLoop.pauseGame();
	}

	protected final void showNotify() {
		GameLoop.resumeGame();
		// Clearing here keeps any key held before the canvas was hidden from staying set.
		clearKeys();
	}

	/**
	 * Fixed seed: the same sequence on every run.
	 */
	public static Random random = new Random(0L);
	static boolean vibrateOn = true;
	static boolean vibrationSupported = false;

	/**
	 * vibrationSupported becomes true only once startVibra has returned without an exception. After
	 * that this method does nothing, and vibrateFor is allowed to run.
	 */
	static void testVibration() {
		if (vibrationSupported) {
			return;
		}
		try {
			// A 1 ms probe; if startVibra throws, the flag stays false and a later call tries
			// again.
			vibrationSupported = false;
			DeviceControl.startVibra(1, 1L);
			vibrationSupported = true;
			DeviceControl.stopVibra();
		} catch (Exception ex) {
			return;
		}
	}

	static void vibrateFor(int duration) {
		try {
			if (vibrationSupported && vibrateOn) {
				// Intensity 50 on the 0 to 100 scale, for duration milliseconds.
				DeviceControl.startVibra(50, duration);
			}
		} catch (Exception ex) {
			return;
		}
	}
}
