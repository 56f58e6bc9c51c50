import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the built MIDlet suite in MicroEmulator's headless host, inside the test JVM, and reaches
 * the game's classes through the MIDlet's class loader. Each test class runs in a JVM of its own.
 */
final class Handset {
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	private static ClassLoader loader;

	static void boot() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "352", "416", "target/buzz-1.0.0.jar"});
		long end = System.currentTimeMillis() + 20000;
		while (MIDletBridge.getCurrentMIDlet() == null || field("GameScreen", "instance") == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not start");
			}
			Thread.sleep(50);
		}
	}

	/** Boots and takes the sound prompt's first row to the main menu. */
	static void bootToMainMenu() throws Exception {
		boot();
		await(60, 30000);
		press(FIRE);
		await(62, 30000);
	}

	static Class<?> type(String name) throws Exception {
		if (loader == null) {
			if (MIDletBridge.getCurrentMIDlet() == null) {
				return null;
			}
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		return Class.forName(name, true, loader);
	}

	static Object field(String cls, String name) throws Exception {
		Class<?> c = type(cls);
		if (c == null) {
			return null;
		}
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void set(String cls, String name, Object value) throws Exception {
		Field f = type(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static int integer(String cls, String name) throws Exception {
		return ((Number) field(cls, name)).intValue();
	}

	static Object element(String cls, String name, int index) throws Exception {
		return Array.get(field(cls, name), index);
	}

	static Object call(String cls, String name, Object... args) throws Exception {
		for (Method m : type(cls).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(cls + "." + name);
	}

	/** The last record of a record store of the MIDlet suite, or null when the store is missing. */
	static byte[] record(String store) throws Exception {
		Class<?> rs = type("javax.microedition.rms.RecordStore");
		Object opened;
		try {
			opened = rs.getMethod("openRecordStore", String.class, boolean.class).invoke(null, store, false);
		} catch (java.lang.reflect.InvocationTargetException missing) {
			return null;
		}
		int n = (Integer) rs.getMethod("getNumRecords").invoke(opened);
		byte[] last = n == 0 ? null : (byte[]) rs.getMethod("getRecord", int.class).invoke(opened, n);
		rs.getMethod("closeRecordStore").invoke(opened);
		return last;
	}

	/** Paints one frame of the current screen offscreen; whatever the drawing throws is thrown here. */
	static void paint() throws Exception {
		Class<?> image = type("javax.microedition.lcdui.Image");
		Object img = image.getMethod("createImage", int.class, int.class).invoke(null, 352, 416);
		call("GameLoop", "paint", image.getMethod("getGraphics").invoke(img));
	}

	/** Presses the digit of the answer slot showing the question's right answer (GameBoard.answerOrder[slot] == 0). */
	static void answerRight() throws Exception {
		for (int slot = 0; slot < 4; slot++) {
			if (((Number) element("GameBoard", "answerOrder", slot)).intValue() == 0) {
				digit(slot + 1);
				return;
			}
		}
	}

	static int screen() throws Exception {
		return integer("GameLoop", "screenId");
	}

	/** Holds the key for a few frames, as a finger does, then lets it go. */
	static void press(int keyCode) throws Exception {
		Object canvas = field("GameScreen", "instance");
		Method down = canvas.getClass().getMethod("keyPressed", int.class);
		Method up = canvas.getClass().getMethod("keyReleased", int.class);
		down.invoke(canvas, keyCode);
		// held for three frames at least while the game runs: a frame held up (opening a MIDI
		// player is slow here) must still see the key
		int seen = integer("GameLoop", "repaintCount") + 3;
		long end = System.currentTimeMillis() + 10000;
		Thread.sleep(200);
		while (integer("GameLoop", "repaintCount") < seen && field("Buzz", "gameThread") != null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		up.invoke(canvas, keyCode);
		Thread.sleep(150);
	}

	static void press(int... keyCodes) throws Exception {
		for (int k : keyCodes) {
			press(k);
		}
	}

	static void digit(int d) throws Exception {
		press('0' + d);
	}

	/** Waits until the engine shows the screen and has left its loading state. */
	static void await(int screenId, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (screen() != screenId || (Boolean) field("GameLoop", "loading")) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen " + screenId + " not reached; on " + screen());
			}
			Thread.sleep(30);
		}
		Thread.sleep(300);
	}
}
