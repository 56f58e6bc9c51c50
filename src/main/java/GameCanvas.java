/*
 * Runs a full-screen Nokia canvas that turns key events into a bit mask, shares a fixed-seed
 * random source, and passes paint and visibility events on to Renderer and GameLoop. keyPressed
 * sets one bit per event and keyReleased clears it. Callers such as OptionPicker poll keyState
 * through consumeKey, which can also clear a bit so that a press is acted on once. The constructor
 * stores itself in instance and loads the shading image. vibrate does nothing until testVibration
 * has succeeded.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas {
    /**
     * Set by the constructor and null until a canvas has been built.
     */
    public static GameCanvas instance = null;
    static boolean vibrateEnabled = true;
    static boolean vibrationSupported = false;
    /**
     * The fixed seed makes the sequence repeat from one launch to the next.
     */
    public static Random random = new Random(0L);
    static Image shadingImage;
    static int shadingHeight;
    /**
     * Holds one bit per held key, laid out as in keyPressed; zero means no key is held.
     */
    static int keyState;

    /**
     * Takes the remainder first and then its absolute value, so nextInt -7 with bound 5 gives -2
     * and then 2. A zero bound throws ArithmeticException.
     */
    static int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    static int randomIndex(int bound) {
        int r;
        // A negative bound keeps the sign of the random value, so results run from -(|bound|-1) to
        // |bound|-1. For example, bound -4 with nextInt -9 gives -9 % 4 = -1.
        if (bound < 0) {
            r = random.nextInt();
            bound = -bound;
            r %= bound;
        } else {
            r = random.nextInt();
            r = Math.abs(r);
            r = r % bound;
        }
        return r;
    }

    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        try {
            // A load failure is swallowed, leaving both shading fields as they were.
            shadingImage = Image.createImage("/Shading.png");
            shadingHeight = shadingImage.getHeight();
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        try {
            // Renderer gets the frame's Graphics before GameLoop draws. An exception from either
            // is swallowed, so a failed frame is simply skipped.
            Renderer.beginFrame(g);
            try {
                GameLoop.paint(g);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    static void resetKeys() {
        keyState = 0;
    }

    // digit keys map to bits 9..18, soft keys to 5/6, '#' to 7, '*' to 8, game actions to 0..4
    public final void keyPressed(int code) {
        int gameAction = 0;
        try {
            // getGameAction throws IllegalArgumentException for unknown codes. gameAction then stays
            // 0.
            gameAction = getGameAction(code);
        } catch (Exception e) {
        }
        // Digit codes are tested before any game action, so a digit key that the device also maps
        // to a game action sets only its digit bit. For example, KEY_NUM2 sets 2048, which is bit
        // 11. Each press sets at most one bit.
        if (code == KEY_NUM0) {
            keyState |= 512;
        } else if (code == KEY_NUM1) {
            keyState |= 1024;
        } else if (code == KEY_NUM2) {
            keyState |= 2048;
        } else if (code == KEY_NUM3) {
            keyState |= 4096;
        } else if (code == KEY_NUM4) {
            keyState |= 8192;
        } else if (code == KEY_NUM5) {
            keyState |= 16384;
        } else if (code == KEY_NUM6) {
            keyState |= 32768;
        } else if (code == KEY_NUM7) {
            keyState |= 65536;
        } else if (code == KEY_NUM8) {
            keyState |= 131072;
        } else if (code == KEY_NUM9) {
            keyState |= 262144;
        } else if (gameAction == UP) {
            keyState |= 1;
        } else if (code == -6) {
            keyState |= 32;
        } else if (code == -7) {
            keyState |= 64;
        } else if (code == KEY_POUND) {
            keyState |= 128;
        } else if (code == KEY_STAR) {
            keyState |= 256;
        } else if (gameAction == DOWN) {
            keyState |= 2;
        } else if (gameAction == LEFT) {
            keyState |= 4;
        } else if (gameAction == RIGHT) {
            keyState |= 8;
        } else if (gameAction == FIRE) {
            if (code != -10) keyState |= 16;
        }
    }

    public final void keyReleased(int code) {
        int gameAction = 0;
        try {
            gameAction = getGameAction(code);
        } catch (Exception e) {
        }
        // Each mask clears just the bit that keyPressed set for that key; 0xFFFFFDFF is every bit
        // except 512, the KEY_NUM0 bit. Here the soft keys, '#' and '*' are tested before UP,
        // which is a different order from keyPressed.
        if (code == KEY_NUM0) {
            keyState &= 0xFFFFFDFF;
        } else if (code == KEY_NUM1) {
            keyState &= 0xFFFFFBFF;
        } else if (code == KEY_NUM2) {
            keyState &= 0xFFFFF7FF;
        } else if (code == KEY_NUM3) {
            keyState &= 0xFFFFEFFF;
        } else if (code == KEY_NUM4) {
            keyState &= 0xFFFFDFFF;
        } else if (code == KEY_NUM5) {
            keyState &= 0xFFFFBFFF;
        } else if (code == KEY_NUM6) {
            keyState &= 0xFFFF7FFF;
        } else if (code == KEY_NUM7) {
            keyState &= 0xFFFEFFFF;
        } else if (code == KEY_NUM8) {
            keyState &= 0xFFFDFFFF;
        } else if (code == KEY_NUM9) {
            keyState &= 0xFFFBFFFF;
        } else if (code == -6) {
            keyState &= 0xFFFFFFDF;
        } else if (code == -7) {
            keyState &= 0xFFFFFFBF;
        } else if (code == KEY_POUND) {
            keyState &= 0xFFFFFF7F;
        } else if (code == KEY_STAR) {
            keyState &= 0xFFFFFEFF;
        } else if (gameAction == UP) {
            keyState &= 0xFFFFFFFE;
        } else if (gameAction == DOWN) {
            keyState &= 0xFFFFFFFD;
        } else if (gameAction == LEFT) {
            keyState &= 0xFFFFFFFB;
        } else if (gameAction == RIGHT) {
            keyState &= 0xFFFFFFF7;
        } else if (gameAction == FIRE) {
            if (code != -10) keyState &= 0xFFFFFFEF;
        }
    }

    /**
     * Returns whether the bit is set. With remove it also clears the bit, so one press is seen
     * once even while held. keyBit must be 0 to 31.
     */
    static boolean consumeKey(byte keyBit, boolean remove) {
        boolean pressed;
        // The XOR runs only after the bit was found set, so it can only clear it.
        if ((pressed = (keyState & 1 << keyBit) != 0) && remove) {
            keyState ^= 1 << keyBit;
        }
        return pressed;
    }

    protected final void hideNotify() {
        GameLoop.pauseGame();
    }

    protected final void showNotify() {
        GameLoop.resumeGame();
        // Clearing after resuming means a key released while the canvas was hidden does not stay
        // set.
        keyState = 0;
    }

    /**
     * Probes for a vibrator. vibrationSupported turns true only if startVibra did not throw, and a
     * failed probe can be retried on a later call.
     */
    static void testVibration() {
        if (!vibrationSupported) {
            try {
                vibrationSupported = false;
                DeviceControl.startVibra(1, 1L);
                vibrationSupported = true;
                // The one-millisecond probe is stopped at once; the only thing that matters is
                // whether startVibra threw.
                DeviceControl.stopVibra();
            } catch (Exception e) {
            }
        }
    }

    static void vibrate(int ms) {
        try {
            // Needs both a successful probe and the user setting. Any exception from the device
            // call is swallowed.
            if (vibrationSupported && vibrateEnabled) {
                DeviceControl.startVibra(50, ms);
            }
        } catch (Exception e) {
        }
    }
}
