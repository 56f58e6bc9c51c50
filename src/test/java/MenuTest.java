/*
 * Drives the booted game through its menus with simulated key presses and checks screen ids and
 * engine fields, all read by reflection through Handset. The tests share the one boot made by the
 * first test and run in @Order order. Each starts from wherever the previous test left the game,
 * and open itself waits for the main menu, screen 62. The exit test must come last because it ends
 * the MIDlet. The record-store test fills every saved field with new values, saves, fills again,
 * loads and compares text snapshots taken before and after.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** One boot: sound off, then the main menu items, options, records, help, credits, more games, exit. */
@TestMethodOrder(OrderAnnotation.class)
class MenuTest {
	/**
	 * TARGETS[i] is the screen id that carousel item i opens and LABELS[i] the text it shows, both
	 * in carousel order, so open(i) and then await(TARGETS[i]) check both.
	 */
	private static final int[] TARGETS = {82, 75, 63, 67, 66, 64, 81};
	private static final String[] LABELS = {"Play", "Records", "Options", "Help", "Credits", "Exit", "More Games"};

	/** Turns the main-menu carousel to the item and opens it; gives the label it showed. */
	private static Object open(int item) throws Exception {
		Handset.await(62, 10000);
		// Turns one step per press; press holds each key for at least three frames, so the index
		// read here has already taken the step.
		while (Handset.integer("Carousel", "selectedIndex") != item) {
			Handset.press(Handset.RIGHT);
		}
		// The first byte of a carousel option is an index into GameLoop.menuTexts, which gives the
		// label compared against LABELS.
		byte label = ((byte[]) Handset.element("Carousel", "options", item))[0];
		Handset.press(Handset.FIRE);
		return Handset.element("GameLoop", "menuTexts", label);
	}

	/** The canvas is hidden and shown again, as the host does for a call. */
	private static void interrupt() throws Exception {
		Object canvas = Handset.field("GameScreen", "instance");
		// hideNotify goes first so the game sees its canvas leave and then return, which is what
		// brings up screen 85 in the later test.
		for (String name : new String[] {"hideNotify", "showNotify"}) {
			Method m = canvas.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			m.invoke(canvas);
		}
	}

	@Test
	@Order(1)
	void soundOffThenEachMainMenuItemOpensItsScreen() throws Exception {
		// Boots without bootToMainMenu because the sound prompt is answered here with its second
		// row (DOWN, then FIRE), which turns music off; the options test starts from that state.
		Handset.boot();
		Handset.await(60, 30000);
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.await(62, 30000);
		assertEquals(false, Handset.field("MusicPlayer", "musicEnabled"));
		assertEquals(0, Handset.integer("MusicPlayer", "volumeIndex"));
		for (int i = 0; i < TARGETS.length; i++) {
			assertEquals(LABELS[i], open(i));
			Handset.await(TARGETS[i], 10000);
			// SOFT_RIGHT backs out of each screen; the next open waits for screen 62 before
			// turning the carousel.
			Handset.press(Handset.SOFT_RIGHT);
		}
		Handset.await(62, 10000);
	}

	@Test
	@Order(2)
	void optionsChangeVolumeAndSaveVibration() throws Exception {
		open(2);
		Handset.await(63, 10000);
		// RIGHT on the first options row raises the volume from 0 to 1 and switches music on; LEFT
		// takes both back.
		Handset.press(Handset.RIGHT);
		assertEquals(true, Handset.field("MusicPlayer", "musicEnabled"));
		assertEquals(1, Handset.integer("MusicPlayer", "volumeIndex"));
		Handset.press(Handset.LEFT);
		assertEquals(false, Handset.field("MusicPlayer", "musicEnabled"));
		// the vibration row is there (the probe worked) and each change is saved in BZS
		Handset.press(Handset.DOWN, Handset.FIRE);
		assertEquals(false, Handset.field("GameScreen", "vibrateOn"));
		// BZS holds a single byte, the vibration flag as 0 or 1, read back as the last record of
		// that store.
		assertArrayEquals(new byte[] {0}, Handset.record("BZS"));
		Handset.press(Handset.RIGHT);
		assertEquals(true, Handset.field("GameScreen", "vibrateOn"));
		assertArrayEquals(new byte[] {1}, Handset.record("BZS"));
		Handset.press(Handset.SOFT_RIGHT);
		Handset.await(62, 10000);
	}

	@Test
	@Order(3)
	void recordsPageOverTheRoundsAndTheAchievements() throws Exception {
		open(1);
		Handset.await(75, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(76, 10000);
		Handset.press(Handset.RIGHT, Handset.RIGHT, Handset.RIGHT, Handset.RIGHT);
		assertEquals(4, Handset.integer("CodeBreakGame", "pageIndex"));
		Handset.press(Handset.SOFT_RIGHT);
		Handset.await(75, 10000);
		// the party records have no page for the fifth round
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.await(76, 10000);
		Handset.press(Handset.LEFT, Handset.LEFT, Handset.LEFT, Handset.LEFT);
		assertEquals(3, Handset.integer("CodeBreakGame", "pageIndex"));
		Handset.press(Handset.SOFT_RIGHT);
		Handset.await(75, 10000);
		Handset.press(Handset.DOWN, Handset.DOWN, Handset.FIRE);
		Handset.await(77, 10000);
		Handset.press(Handset.LEFT);
		// The achievement pages wrap both ways: LEFT from page 0 gives the last page, 4, and two
		// RIGHT presses go through 0 to 1.
		assertEquals(4, Handset.integer("CodeBreakGame", "achievementPage"));
		Handset.press(Handset.RIGHT, Handset.RIGHT);
		assertEquals(1, Handset.integer("CodeBreakGame", "achievementPage"));
		Handset.press(Handset.SOFT_RIGHT);
		Handset.await(75, 10000);
		Handset.press(Handset.SOFT_RIGHT);
		Handset.await(62, 10000);
	}

	@Test
	@Order(4)
	void helpAndCreditsPagesWrapAndTheHiddenSequenceUnlocksPractice() throws Exception {
		open(3);
		Handset.await(67, 10000);
		Handset.press(Handset.LEFT);
		// The help pages wrap the same way: LEFT from 0 gives 7, and RIGHT twice gives 0 and then
		// 1.
		assertEquals(7, Handset.integer("CodeBreakGame", "helpPage"));
		Handset.press(Handset.RIGHT, Handset.RIGHT);
		assertEquals(1, Handset.integer("CodeBreakGame", "helpPage"));
		Handset.press(Handset.SOFT_RIGHT);
		// Stores 0 and 1 are saved first so that BZP and BZR exist, which makes the assertNull
		// checks below show that the sequence deleted them.
		Handset.call("SettingsStore", "saveSettings", 0);
		Handset.call("SettingsStore", "saveSettings", 1);
		open(4);
		Handset.await(66, 10000);
		Handset.press(Handset.LEFT);
		assertEquals(13, Handset.integer("CodeBreakGame", "creditPage"));
		// a stray key does not count; up, down, left, right twice, then up, down erase the saves
		Handset.press(Handset.FIRE);
		Handset.press(Handset.UP, Handset.DOWN, Handset.LEFT, Handset.RIGHT, Handset.UP, Handset.DOWN, Handset.LEFT, Handset.RIGHT);
		Handset.press(Handset.UP, Handset.DOWN);
		assertNull(Handset.record("BZP"));
		assertNull(Handset.record("BZR"));
		// The saves are gone once the sequence ends, but cheatActive only turns on after the LEFT,
		// RIGHT that follow.
		assertEquals(false, Handset.field("CodeBreakGame", "cheatActive"));
		Handset.press(Handset.LEFT, Handset.RIGHT);
		assertEquals(true, Handset.field("CodeBreakGame", "cheatActive"));
		// a frame whose update throws is drawn but not counted
		int thrown = Handset.integer("GameLoop", "repaintCount") - Handset.integer("GameLoop", "frameCount");
		Handset.press(Handset.LEFT, Handset.RIGHT);
		assertEquals(thrown, Handset.integer("GameLoop", "repaintCount") - Handset.integer("GameLoop", "frameCount"), "the pages turn after the sequence");
		byte[] bzr = Handset.record("BZR");
		// In BZR, bytes 768 to 775 are set to 1, one for each of the eight rounds, once the cheat
		// is active.
		for (int round = 0; round < 8; round++) {
			assertEquals(1, bzr[768 + round]);
		}
		Handset.press(Handset.SOFT_RIGHT);
		Handset.await(62, 10000);
	}

	@Test
	@Order(5)
	void moreGamesOpensTheLinkAndAnInterruptionPausesTheMenu() throws Exception {
		StringBuffer url = new StringBuffer();
		// The host's message listener collects the text of every message, and the link that was
		// opened ends up at the end of it, hence the endsWith check.
		Message.addListener((level, title, text, thrown) -> url.append(text));
		open(6);
		Handset.await(81, 10000);
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.await(81, 10000);
		Thread.sleep(500);
		assertTrue(url.toString().endsWith("http://localhost:8080/games"), url.toString());
		// back from the browser: the notice, then the "more games" page again
		interrupt();
		// 85 is the notice shown after an interruption; FIRE leaves the screen at 85, and only
		// SOFT_LEFT goes back.
		Handset.await(85, 10000);
		Handset.press(Handset.FIRE);
		assertEquals(85, Handset.screen());
		Handset.press(Handset.SOFT_LEFT);
		Handset.await(81, 10000);
		assertEquals(79, Handset.integer("GameLoop", "previousScreen"));
		Handset.press(Handset.SOFT_RIGHT);
		open(2);
		Handset.await(63, 10000);
		interrupt();
		Handset.await(85, 10000);
		Handset.press(Handset.SOFT_LEFT);
		Handset.await(63, 10000);
		Handset.press(Handset.SOFT_RIGHT);
	}

	/**
	 * STORES[n] lists, as Class.field, every static field that store n of saveSettings and
	 * loadSettings covers; store 0 is written to BZP and store 2 to BZS.
	 */
	private static final String[][] STORES = {
		{"CodeBreakGame.singleSaveExists", "CodeBreakGame.partySaveExists", "GameBoard.savedSingleSlot", "GameBoard.savedSingleOpenColumn",
			"GameBoard.savedSingleEntries", "GameBoard.savedSingleTotal", "GameBoard.savedSingleAvatar", "GameBoard.savedSingleName", "GameBoard.stageMedals",
			"GameBoard.savedPartySlot", "GameBoard.pageOffset", "GameBoard.savedPartyEntries", "GameBoard.savedPartyTotals", "GameBoard.savedPartyAvatars",
			"GameBoard.savedNames", "GameBoard.bestScore", "GameBoard.bestScoreIndex", "GameBoard.bestTime", "GameBoard.bestTimeIndex",
			"GameBoard.bestStreak", "GameBoard.bestStreakIndex", "GameBoard.bestRightCount", "GameBoard.bestRightCountIndex",
			"GameBoard.usedQuestionBits", "GameBoard.usedQuestionCounts"},
		{"CodeBreakGame.highScoreNames", "CodeBreakGame.highScores", "CodeBreakGame.highScoreAvatars", "CodeBreakGame.highScoreFlags",
			"CodeBreakGame.unlockedLevels", "CodeBreakGame.earnedAchievements", "CodeBreakGame.achievementHolders"},
		{"GameScreen.vibrateOn"}};
	private static int seed;

	/** A new value of the type for each call: ints with all four bytes set, names of four letters. */
	private static Object next(Class<?> type) {
		seed++;
		if (type == int.class) {
			// For example, seed 1 gives 0x81000000 | 0x010203 = 0x81010203. Every byte is nonzero
			// and the value is negative, so a store that dropped a byte or the sign would fail the
			// comparison.
			return 0x81000000 | seed * 0x010203;
		} else if (type == byte.class) {
			return (byte) (seed * 7);
		} else if (type == long.class) {
			return 40000L + seed;
		} else if (type == boolean.class) {
			return seed % 2 == 0;
		}
		// For example, seed 27 gives 'B', 'B', 7 and "Z", which makes "BB7Z".
		return "" + (char) ('A' + seed % 26) + (char) ('A' + seed / 26 % 26) + seed % 10 + "Z";
	}

	/** Gives every listed field (arrays element by element) new values. */
	private static void fill(String[] fields) throws Exception {
		for (String f : fields) {
			String[] part = f.split("\\.");
			Object v = Handset.field(part[0], part[1]);
			// Arrays keep their own objects and are filled in place; scalar fields are replaced
			// through set with a value of the field's declared type.
			if (v.getClass().isArray()) {
				fillArray(v);
			} else {
				Handset.set(part[0], part[1], next(Handset.type(part[0]).getDeclaredField(part[1]).getType()));
			}
		}
	}

	private static String text(String[] fields) throws Exception {
		StringBuilder all = new StringBuilder();
		for (String f : fields) {
			String[] part = f.split("\\.");
			// Wrapping the value in a one-element array lets deepToString print nested arrays by
			// their content, so the text snapshots can be compared with equals.
			all.append(Arrays.deepToString(new Object[] {Handset.field(part[0], part[1])}));
		}
		return all.toString();
	}

	private static void fillArray(Object array) {
		for (int i = 0; i < Array.getLength(array); i++) {
			Object e = Array.get(array, i);
			if (e != null && e.getClass().isArray()) {
				fillArray(e);
			} else {
				// Null and scalar elements get values of the array's component type, so a null
				// String slot receives a new name.
				Array.set(array, i, next(array.getClass().getComponentType()));
			}
		}
	}

	@Test
	@Order(6)
	void recordStoresGiveBackWhatWasSavedAndTextTablesRead() throws Exception {
		for (int store = 0; store < 3; store++) {
			fill(STORES[store]);
			String saved = text(STORES[store]);
			// The fields are filled again between the save and the load, so equal text afterwards
			// proves the values came back from the store.
			Handset.call("SettingsStore", "saveSettings", store);
			fill(STORES[store]);
			Handset.call("SettingsStore", "loadSettings", store);
			assertEquals(saved, text(STORES[store]), "store " + store);
		}
		assertTrue(new String(Handset.record("BZP"), 0, 5).equals("1.0.0"));
		// a save made by version 1.0 is read past its own, shorter version string
		fill(STORES[0]);
		String saved = text(STORES[0]);
		Handset.call("SettingsStore", "saveSettings", 0);
		byte[] current = Handset.record("BZP");
		// Drops the first two bytes and puts '1' in the new first byte, which turns the leading
		// "1.0.0" into "1.0" with the rest of the save following it.
		byte[] older = new byte[current.length - 2];
		System.arraycopy(current, 2, older, 0, older.length);
		older[0] = '1';
		// writeRecord stores the given length of SettingsStore.buffer, so the altered bytes are
		// placed there first.
		Handset.set("SettingsStore", "buffer", older);
		Handset.call("SettingsStore", "writeRecord", "BZP", older.length);
		fill(STORES[0]);
		Handset.call("SettingsStore", "loadSettings", 0);
		assertEquals(saved, text(STORES[0]), "a save of version 1.0");
		// a missing store leaves the values as they are
		Handset.call("SettingsStore", "deleteStore", "BZS");
		Handset.set("GameScreen", "vibrateOn", false);
		Handset.call("SettingsStore", "loadSettings", 2);
		assertEquals(false, Handset.field("GameScreen", "vibrateOn"));
		assertNull(Handset.record("BZS"));

		// With a null id list the whole table is read; with a list only those ids are filled, and
		// the other slots stay null, as the checks on 494 and 0 show.
		String[] help = new String[74];
		Handset.call("SettingsStore", "readStringTable", 2, help, null);
		assertEquals("HOW TO PLAY", help[50]);
		assertEquals("Thank you!", help[73]);
		String[] pack = new String[500];
		Handset.call("SettingsStore", "readStringTable", 11, pack, null);
		String[] question = new String[500];
		Handset.call("SettingsStore", "readStringTable", 11, question, new short[] {495, 496, 497, 498, 499});
		assertEquals(pack[499], question[499]);
		assertEquals(pack[495], question[495]);
		assertNull(question[494]);
		assertNull(question[0]);
	}

	@Test
	@Order(7)
	void exitAsksFirstThenEndsTheMidlet() throws Exception {
		open(5);
		Handset.await(64, 10000);
		// FIRE on the first row of the exit screen backs out to the menu; DOWN then FIRE confirms
		// the exit.
		Handset.press(Handset.FIRE);
		open(5);
		Handset.await(64, 10000);
		Handset.press(Handset.DOWN, Handset.FIRE);
		long end = System.currentTimeMillis() + 10000;
		// The engine clears Buzz.gameThread when its thread ends; this waits up to ten seconds for
		// that.
		while (Handset.field("Buzz", "gameThread") != null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNull(Handset.field("Buzz", "gameThread"));
		// Once the game has exited, the host no longer reports Buzz as the current MIDlet.
		assertTrue(!(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Buzz")));
	}
}
