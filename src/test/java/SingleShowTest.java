/*
 * Plays one single-player show by pressing keys on the Handset and reading the game's fields by
 * class and name to check its state. The three tests run in their Order and share the one boot
 * done in boot(), so each test starts on the screen the one before it left. The first plays and
 * saves a ladder round, the second pauses, interrupts and quits to screen 62, and the third
 * continues the save, quits again, then starts a new show. Screens are int ids, and every wait has
 * a timeout.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A single-player show played through keys: map, a round, results, pause menu, interruption, continue. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SingleShowTest {
	@BeforeAll
	static void boot() throws Exception {
		Handset.bootToMainMenu();
	}

	/** Presses OK until the screen is reached. */
	static void okUntil(int screen, long ms) throws Exception {
		// Presses FIRE as fast as the loop turns until the id matches, failing with the id
		// actually shown once ms has passed; the final await then gives the screen up to 5 s to
		// settle.
		long end = System.currentTimeMillis() + ms;
		while (Handset.screen() != screen) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen " + screen + " not reached; on " + Handset.screen());
			}
			Handset.press(Handset.FIRE);
		}
		Handset.await(screen, 5000);
	}

	static int score() throws Exception {
		// Reads element 0 of GameBoard.scores through Number, so any numeric element type works.
		return ((Number) Handset.element("GameBoard", "scores", 0)).intValue();
	}

	@Test
	@Order(1)
	void ladderRoundWinsBronzeAndIsSaved() throws Exception {
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(69, 10000);
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.await(33, 10000);
		okUntil(18, 30000);
		// Map hints take FIRE presses one by one and must be gone before the cursor can move.
		while ((Boolean) Handset.field("GameBoard", "showingHints")) {
			Handset.press(Handset.FIRE);
		}
		// Only group 0 is open: right stays there; the cursor starts on its first round, the ladder (L1)
		Handset.press(Handset.RIGHT);
		assertEquals(0, Handset.integer("GameBoard", "selectedGroup"));
		assertEquals(1, Handset.integer("GameBoard", "currentLevel"));
		okUntil(11, 40000);
		// Each right answer passes through screen 13 and returns to screen 11 for the next
		// question.
		for (int i = 0; i < 3; i++) {
			Handset.answerRight();
			Handset.await(13, 5000);
			assertTrue((Boolean) Handset.field("GameBoard", "answeredRight"));
			okUntil(11, 20000);
		}
		assertEquals(0, score(), "the ladder scores nothing until banked");
		// Digit 0 banks the streak; the sleep gives the score time to update before it is read.
		Handset.digit(0);
		Thread.sleep(2000);
		assertEquals(500, score(), "a streak of 3 banks the third rung");
		// Answer a wrong one as the round's last question
		Handset.set("GameBoard", "questionIndex", (short) 31);
		// Picks a digit that does not match answerOrder[0]: if that is 0 it presses 2, otherwise
		// 1.
		Handset.digit(1 + (((Number) Handset.element("GameBoard", "answerOrder", 0)).intValue() == 0 ? 1 : 0));
		Handset.await(13, 5000);
		assertFalse((Boolean) Handset.field("GameBoard", "answeredRight"));
		okUntil(30, 20000);
		assertEquals(500, score());
		assertEquals(1, ((byte[][]) Handset.field("GameBoard", "stageMedals"))[0][0], "bronze medal");
		assertTrue((Boolean) Handset.element("CodeBreakGame", "unlockedLevels", 1), "practice of the round unlocked");
		byte[] bzr = Handset.record("BZR");
		// Entries are 16 bytes; index 1*3+0 = 3 gives offset 48, with a 4-byte tag and then a
		// big-endian score.
		int at = (1 * 3 + 0) * 16;
		assertEquals("PYR1", new String(bzr, at, 4));
		// Masking the three lower bytes with 255 stops sign extension, so 500 reads back as
		// 0,0,1,244.
		assertEquals(500, (bzr[at + 4] << 24) | (bzr[at + 5] & 255) << 16 | (bzr[at + 6] & 255) << 8 | (bzr[at + 7] & 255));
		assertEquals(1, bzr[768 + 1], "practice unlock saved");
		byte[] bzp = Handset.record("BZP");
		// The flag is the byte just after the 5 bytes of "1.0.0".
		assertEquals(1, bzp["1.0.0".length()], "a saved single show");
		okUntil(18, 30000);
		// The next round of group 0 without a medal is chosen
		assertEquals(0, Handset.integer("GameBoard", "selectedGroup"));
		assertEquals(1, Handset.integer("GameBoard", "selectedSlot"));
	}

	@Test
	@Order(2)
	void pauseMenuStopsTheClockAndInterruptionOpensIt() throws Exception {
		okUntil(11, 40000);
		Handset.press(Handset.SOFT_RIGHT);
		assertEquals(1, Handset.integer("GameBoard", "pausePopup"));
		long before = ((Number) Handset.field("GameBoard", "turnElapsedTime")).longValue();
		Thread.sleep(1500);
		// turnElapsedTime must not move over 1.5 s while pausePopup is 1.
		assertEquals(before, ((Number) Handset.field("GameBoard", "turnElapsedTime")).longValue(), "the clock stands while paused");
		Handset.press(Handset.FIRE);
		assertEquals(0, Handset.integer("GameBoard", "pausePopup"));
		assertEquals(11, Handset.screen());
		Object canvas = Handset.field("GameScreen", "instance");
		// Calls hideNotify then showNotify by reflection, as the system would around an
		// interruption; the show is expected to come back paused.
		java.lang.reflect.Method hide = canvas.getClass().getDeclaredMethod("hideNotify");
		java.lang.reflect.Method show = canvas.getClass().getDeclaredMethod("showNotify");
		hide.setAccessible(true);
		show.setAccessible(true);
		hide.invoke(canvas);
		show.invoke(canvas);
		Thread.sleep(300);
		assertEquals(1, Handset.integer("GameBoard", "pausePopup"));
		// Quit: the last row, then Yes
		Handset.press(Handset.UP, Handset.FIRE);
		assertEquals(2, Handset.integer("GameBoard", "pausePopup"));
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.await(62, 10000);
	}

	@Test
	@Order(3)
	void continueSavedShowOrStartNew() throws Exception {
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(71, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(18, 20000);
		assertFalse((Boolean) Handset.field("GameBoard", "showingHints"), "no map hints on a resumed show");
		assertArrayEquals(new byte[] {1, 0, 0}, ((byte[][]) Handset.field("GameBoard", "stageMedals"))[0]);
		assertEquals(1, Handset.integer("GameBoard", "selectedSlot"));
		// Repeats the quit path in one call: open pause, last row, FIRE, then Yes.
		Handset.press(Handset.SOFT_RIGHT, Handset.UP, Handset.FIRE, Handset.DOWN, Handset.FIRE);
		Handset.await(62, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(71, 10000);
		String[] texts = (String[]) Handset.field("GameLoop", "menuTexts");
		// The title line is menuTexts 27 joined to the entry under the cursor, 30 first and 29
		// after DOWN.
		assertEquals(texts[27] + texts[30], Handset.element("CodeBreakGame", "titleLines", 0));
		Handset.press(Handset.DOWN);
		assertEquals(texts[27] + texts[29], Handset.element("CodeBreakGame", "titleLines", 0), "the text follows the cursor");
		Handset.press(Handset.FIRE);
		Handset.await(69, 10000);
	}
}
