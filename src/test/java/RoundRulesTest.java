/*
 * Drives one booted handset through practice rounds by keys, and reads or sets game fields by name
 * where a state is quicker to set than to play. The tests run in their @Order sequence on shared
 * state: most end with quit() back on screen 62, but the seventh leaves the show on its ending
 * screen 50, and the ninth starts from there. Records, medals, unlocked rounds and used-question
 * bits written by one test are still in place for the next. The shared helpers are practice(),
 * quit() and route().
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Practice of single rounds and the rules of scoring, route, records and achievements. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RoundRulesTest {
	/**
	 * A single boot for the whole class, because each test starts on the screen the previous one
	 * left.
	 */
	@BeforeAll
	static void boot() throws Exception {
		Handset.bootToMainMenu();
	}

	static void okUntil(int screen, long ms) throws Exception {
		SingleShowTest.okUntil(screen, ms);
	}

	static int score() throws Exception {
		return SingleShowTest.score();
	}

	/** From the main menu to the first question of practice round r (unlocked by hand). */
	static void practice(int round) throws Exception {
		// Main menu to the play menu (82), two rows down to practice (83). The round is unlocked
		// and selected through fields rather than the cursor, so a locked round is not refused.
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		Handset.press(Handset.DOWN, Handset.DOWN, Handset.FIRE);
		Handset.await(83, 10000);
		Array.set(Handset.field("CodeBreakGame", "unlockedLevels"), round, true);
		Handset.set("GameBoard", "selectedSlot", round);
		okUntil(11, 40000);
		// In practice the selected slot is the round itself, so the level reached must equal the
		// argument.
		assertEquals(round, Handset.integer("GameBoard", "currentLevel"));
	}

	static void quit() throws Exception {
		// Pause, then the key path through the pause menu and its confirmation that leaves the
		// show for menu screen 62.
		Handset.press(Handset.SOFT_RIGHT, Handset.UP, Handset.FIRE, Handset.DOWN, Handset.FIRE);
		Handset.await(62, 10000);
	}

	static long bank() throws Exception {
		return ((Number) Handset.element("GameBoard", "timeBanks", 0)).longValue();
	}

	@Test
	@Order(1)
	void practiceRoundScoresAndEndsInTheMenu() throws Exception {
		// questionIndex is a short field, so the value must be cast to short before it is set.
		practice(3);
		// Decaying score: 400 less its share of the 10 s answer time, in tens
		Handset.set("GameBoard", "questionIndex", (short) 9);
		Handset.answerRight();
		Handset.await(13, 5000);
		long t = ((Number) Handset.element("GameBoard", "fastestAnswerTimes", 0)).longValue();
		Thread.sleep(2000);
		// Worked case: t = 2345 ms gives 400 * 2345 / 10000 = 93 by integer division, 400 - 93 =
		// 307, and 307 / 10 * 10 = 300.
		assertEquals((400 - 400 * t / 10000) / 10 * 10, score());
		okUntil(62, 20000);
		// Row 3 of the table belongs to round 3, so an entry there would mean practice had written
		// a record.
		assertEquals(0, ((int[][]) Handset.field("CodeBreakGame", "highScores"))[3][0], "practice keeps no records");
	}

	@Test
	@Order(2)
	void fixedScoreAndTimeBankRound() throws Exception {
		practice(0);
		Handset.answerRight();
		// A pause in the answer's 1.8 s hold (no pause clock runs there) leaves the hold as it was
		Handset.await(12, 3000);
		Handset.press(Handset.SOFT_RIGHT);
		// Restarting the state clock while paused, then resuming, must not end the hold early: the
		// screen stays on 12.
		Handset.set("GameBoard", "stateStartTime", System.currentTimeMillis());
		Handset.press(Handset.FIRE);
		assertEquals(12, Handset.screen());
		Handset.await(13, 5000);
		Thread.sleep(2000);
		assertEquals(1, score());
		okUntil(11, 20000);
		long before = bank();
		// If slot 0 holds the right answer (item 0), press 2; otherwise press 1, whose item is not
		// 0. Either way the answer is wrong.
		Handset.digit(1 + (((Number) Handset.element("GameBoard", "answerOrder", 0)).intValue() == 0 ? 1 : 0));
		Handset.await(13, 5000);
		assertTrue(before - bank() >= 4000, "a wrong answer costs 4 s of the bank");
		assertEquals(1, score());
		quit();
	}

	@Test
	@Order(3)
	void bombTargetPaysWhenReached() throws Exception {
		practice(5);
		// The bomb round's first row needs two right answers; the second one leads to screen 26
		// instead of the next question.
		assertEquals(2, Handset.integer("GameBoard", "targetCount"), "first row: two right answers");
		Handset.paint();
		for (int i = 0; i < 2; i++) {
			Handset.answerRight();
			Handset.await(13, 5000);
			okUntil(i == 0 ? 11 : 26, 20000);
		}
		Thread.sleep(2000);
		assertEquals(250, score());
		quit();
	}

	@Test
	@Order(4)
	void orderingStreakAndUndo() throws Exception {
		practice(7);
		// slotOf inverts answerOrder: slotOf[item] is the slot, 0..3, showing that item, so digit
		// slotOf[k] + 1 picks item k.
		int[] slotOf = new int[4];
		for (int slot = 0; slot < 4; slot++) {
			slotOf[((Number) Handset.element("GameBoard", "answerOrder", slot)).intValue()] = slot;
		}
		// A wrong first pick, undone with 0, then the right order
		Handset.digit(slotOf[1] + 1);
		// Key 0 takes back the last pick, so the count of entered items drops back to 0.
		Handset.digit(0);
		assertEquals(0, Handset.integer("GameBoard", "enteredCount"));
		for (int k = 0; k < 4; k++) {
			Handset.digit(slotOf[k] + 1);
		}
		Handset.await(13, 5000);
		assertTrue((Boolean) Handset.field("GameBoard", "answeredRight"));
		Thread.sleep(2000);
		assertEquals(100, score());
		quit();
	}

	@Test
	@Order(5)
	void tileCardAddsItsValue() throws Exception {
		practice(4);
		Handset.answerRight();
		Handset.await(35, 10000);
		Handset.paint();
		Handset.press(Handset.FIRE, Handset.FIRE);
		Thread.sleep(2000);
		Handset.paint();
		// OK is pressed until the card has reached phase 5, where its value has been booked.
		while (((Number) Handset.field("GameBoard", "cardPhase")).intValue() != 5) {
			Handset.press(Handset.FIRE);
		}
		// The right answer itself adds nothing: the whole score is the card's value.
		assertEquals(((Number) Handset.field("GameBoard", "cardPoints")).intValue(), score(), "no points for the answer, the card's value");
		// Row 0 plays on
		Handset.press(Handset.FIRE);
		Handset.await(1, 10000);
		quit();
	}

	/**
	 * Copies only as many bytes as each stageMedals row holds, so each row of medals must be at
	 * least that long. Screen 19 then picks the next round from medals, group and last open group,
	 * and the sleep gives it time.
	 */
	static void route(byte[][] medals, int group, int width) throws Exception {
		byte[][] counts = (byte[][]) Handset.field("GameBoard", "stageMedals");
		for (int i = 0; i < counts.length; i++) {
			System.arraycopy(medals[i], 0, counts[i], 0, counts[i].length);
		}
		Handset.set("GameBoard", "selectedGroup", group);
		Handset.set("GameBoard", "lastOpenGroup", width);
		Handset.call("GameLoop", "requestScreen", 19);
		Thread.sleep(1500);
	}

	@Test
	@Order(6)
	void routeOpensGroupsByMedalsAndEnds() throws Exception {
		// Mode 0 with hints off, so the route step goes straight to a round or to the ending
		// without hint screens.
		Handset.set("GameBoard", "mode", 0);
		Handset.set("GameBoard", "showingHints", false);
		// Round 1 of group 0 has no medal, so the group stays the last open one and the route
		// offers a round of it: level 2 here.
		route(new byte[][] {{1, 0, 2}, {0}, {0, 0}, {0}, {0, 0}}, 0, 0);
		assertEquals(18, Handset.screen());
		assertEquals(0, Handset.integer("GameBoard", "lastOpenGroup"), "group 0 not finished");
		assertEquals(2, Handset.integer("GameBoard", "currentLevel"));
		// Every round of group 0 has a medal, so group 1 opens and the route starts over at level
		// 0.
		route(new byte[][] {{1, 3, 2}, {0}, {0, 0}, {0}, {0, 0}}, 0, 0);
		assertEquals(1, Handset.integer("GameBoard", "lastOpenGroup"));
		assertEquals(0, Handset.integer("GameBoard", "currentLevel"));
		route(new byte[][] {{1, 3, 2}, {1}, {0, 1}, {0}, {0, 0}}, 1, 1);
		assertEquals(2, Handset.integer("GameBoard", "selectedGroup"));
		assertEquals(3, Handset.integer("GameBoard", "currentLevel"));
		route(new byte[][] {{1, 3, 2}, {1}, {1, 0}, {0}, {0, 0}}, 2, 2);
		assertEquals(5, Handset.integer("GameBoard", "currentLevel"), "the round of the group still without a medal");
		route(new byte[][] {{1, 3, 2}, {1}, {1, 1}, {1}, {2, 1}}, 4, 4);
		assertEquals(50, Handset.screen(), "every round has a medal: the ending");
		// Byte 5 of record BZP, the length of the string shown, is 0 once the show has ended.
		assertEquals(0, Handset.record("BZP")["1.0.0".length()], "a finished show is not offered to continue");
	}

	@Test
	@Order(7)
	void resultsInsertRecordsAndEarnAchievements() throws Exception {
		int[][] table = (int[][]) Handset.field("CodeBreakGame", "highScores");
		// Row 3 is prefilled 900, 600, 300. A new 600 goes in at index 1, ahead of the old 600,
		// and the 300 drops out.
		table[3][0] = 900;
		table[3][1] = 600;
		table[3][2] = 300;
		java.util.Arrays.fill((boolean[]) Handset.field("CodeBreakGame", "earnedAchievements"), false);
		Handset.set("GameBoard", "bestIndex", 0);
		Handset.set("GameBoard", "mode", 0);
		Handset.set("GameBoard", "currentLevel", (byte) 3);
		Handset.set("GameBoard", "selectedGroup", 2);
		Handset.set("GameBoard", "selectedSlot", 0);
		Array.set(Handset.field("GameBoard", "names"), 0, "ABCD");
		Array.set(Handset.field("GameBoard", "scores"), 0, 600);
		Array.set(Handset.field("GameBoard", "longestRightStreaks"), 0, (byte) 10);
		Array.set(Handset.field("GameBoard", "fastestAnswerTimes"), 0, 700L);
		byte[][] counts = (byte[][]) Handset.field("GameBoard", "stageMedals");
		for (byte[] row : counts) {
			java.util.Arrays.fill(row, (byte) 3);
		}
		// Every medal is 3 except round 3's, which is 0, so this result decides that medal and the
		// gold-everywhere achievement.
		counts[2][0] = 0;
		Handset.call("GameLoop", "requestScreen", 30);
		Handset.await(30, 10000);
		assertArrayEquals(new int[] {900, 600, 600}, table[3], "a tie goes ahead of the equal entry");
		assertEquals("ABCD", ((String[][]) Handset.field("CodeBreakGame", "highScoreNames"))[3][1]);
		assertEquals(1, counts[2][0], "600 reaches the first medal of round 3");
		boolean[] earned = (boolean[]) Handset.field("CodeBreakGame", "earnedAchievements");
		// Achievements 0, 2 and 8 are earned by this result; 9 needs every medal at 3.
		assertArrayEquals(new boolean[] {true, false, true, false, false, false, false, false, true, false}, earned);
		assertEquals("ABCD", Array.get(Handset.field("CodeBreakGame", "achievementHolders"), 0));
		byte[] bzr = Handset.record("BZR");
		assertEquals(1, bzr[768 + 8], "achievement 0 saved");
		// In record BZR, offset 768 + 8 holds achievement 0's flag, and the holder's four name
		// bytes follow it.
		assertEquals("ABCD", new String(bzr, 768 + 8 + 1, 4));
		// Gold everywhere earns the last achievement, which picks the other ending
		counts[2][0] = 3;
		Handset.call("GameLoop", "requestScreen", 30);
		Thread.sleep(1500);
		assertTrue(earned[9]);
		route(counts, 4, 4);
		assertEquals(50, Handset.screen());
		assertTrue((Boolean) Handset.field("GameBoard", "useGoldEnding"), "all-gold ending");
	}

	@Test
	@Order(8)
	void questionsComeFromTheRoundsPacksAndRepeatNoneUntilAPackIsUsedUp() throws Exception {
		int[][] used = (int[][]) Handset.field("GameBoard", "usedQuestionBits");
		for (int[] pack : used) {
			java.util.Arrays.fill(pack, 0);
		}
		java.util.Arrays.fill((int[]) Handset.field("GameBoard", "usedQuestionCounts"), 0);
		// A normal round takes its 32 questions from two different packs of q0..q6
		Handset.set("GameBoard", "currentLevel", (byte) 0);
		Handset.call("GameBoard", "buildSequence");
		java.util.Set<Integer> packs = new java.util.HashSet<Integer>();
		for (short q : (short[]) Handset.field("GameBoard", "questionItems")) {
			// q >> 9 is the pack and q & 255 the question within it.
			packs.add(q >> 9);
			assertTrue((q >> 9) < 7);
		}
		assertEquals(2, packs.size());
		// Ordering rounds read q8, and the chosen questions are loaded
		Handset.set("GameBoard", "currentLevel", (byte) 7);
		java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
		for (int round = 0; round < 16; round++) {
			Handset.call("GameBoard", "buildSequence");
			for (short q : (short[]) Handset.field("GameBoard", "questionItems")) {
				assertEquals(8, q >> 9);
				// Each question takes five strings in its pack's group, so index * 5 is its first
				// string, which is non-null once loaded.
				assertTrue(((String[][]) Handset.field("GameLoop", "stringGroups"))[8][(q & 255) * 5] != null);
				assertTrue(seen.add(q & 255), "question " + (q & 255) + " repeated before the pack was used up");
			}
		}
		// 96 of the 100 are used: the next round uses the rest up and the pack starts again
		Handset.call("GameBoard", "buildSequence");
		// Sixteen builds of six questions use 96 of 100. The next build takes the last 4 and
		// restarts the pack with 2 more, so the count is 2.
		assertEquals(2, ((int[]) Handset.field("GameBoard", "usedQuestionCounts"))[8]);
	}

	/** On the wager screen: Yes, the stake raised a number of steps, placed; then the question. */
	static void wager(int steps) throws Exception {
		Handset.await(25, 10000);
		// The wager screen is waited on until its step reaches 1, where the Yes/No choice takes
		// keys.
		while (Handset.integer("GameBoard", "wagerStep") != 1) {
			Thread.sleep(50);
		}
		Handset.paint();
		// DOWN then OK chooses Yes; each RIGHT then raises the stake by one step.
		Handset.press(Handset.DOWN, Handset.FIRE);
		for (int i = 0; i < steps; i++) {
			Handset.press(Handset.RIGHT);
		}
		Handset.paint();
		Handset.press(Handset.FIRE);
		okUntil(11, 20000);
	}

	@Test
	@Order(9)
	void wheelThenWagerWinsOrLosesTheStake() throws Exception {
		okUntil(62, 60000); // from the ending reached above
		practice(2);
		// The wheel stopped by OK; a category's two right answers reach 200, which opens the wager
		Handset.answerRight();
		okUntil(11, 20000);
		Handset.answerRight();
		okUntil(25, 30000);
		Thread.sleep(1500);
		assertEquals(200, score(), "100 a right answer");
		// A stake raised past the score stops at the score
		wager(2);
		Handset.answerRight();
		okUntil(25, 30000);
		Thread.sleep(1500);
		assertEquals(400, score(), "the stake of 200 won");
		// From 400 the same two steps stake 300, and losing leaves 100.
		wager(2);
		Handset.digit(1 + (((Number) Handset.element("GameBoard", "answerOrder", 0)).intValue() == 0 ? 1 : 0));
		Handset.await(13, 5000);
		Thread.sleep(2000);
		assertEquals(100, score(), "the stake of 300 lost");
		quit();
	}

	@Test
	@Order(10)
	void hexagonTakesTheValueUnderTheCursor() throws Exception {
		practice(6);
		// No points for the answer itself: the hexagon under the cursor is added, on OK and then after 5 s
		Array.set(Handset.field("GameBoard", "scores"), 0, 500);
		for (int i = 0; i < 2; i++) {
			int before = score();
			Handset.answerRight();
			okUntil(24, 20000);
			assertEquals(1, Handset.integer("GameBoard", "explodeStep"), "the pick's first frame is drawn at step 1");
			Handset.paint();
			if (i == 0) {
				Handset.press(Handset.FIRE);
			} else {
				// On the second turn no key is pressed: 5.5 s outlasts the 5 s after which the
				// pick is made by itself.
				Thread.sleep(5500);
			}
			assertTrue((Boolean) Handset.field("GameBoard", "pickMade"));
			int value = ((int[]) Handset.field("GameBoard", "hexPrizes"))[Handset.integer("GameBoard", "pickCursor")];
			assertEquals(before + value, score());
			Handset.paint();
			okUntil(11, 20000);
		}
		quit();
	}
}
