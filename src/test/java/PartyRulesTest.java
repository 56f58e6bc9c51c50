import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Rules of the party rounds, on one booted three-player party show. Each test jumps to its round
 * the way a resumed show does (route column + resume flag, then screen 19) and plays it by keys,
 * setting banks or totals through the game's fields where waiting would be too slow.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class PartyRulesTest {
	@BeforeAll
	static void startPartyOfThree() throws Exception {
		Handset.bootToMainMenu();
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		PartyShowTest.choose(1);
		Handset.await(68, 10000);
		PartyShowTest.choose(1);
		Handset.await(69, 10000);
		PartyShowTest.choose(1);
		Handset.await(34, 10000);
	}

	static int[] ints(String name) throws Exception {
		return (int[]) Handset.field("GameBoard", name);
	}

	static long[] longs(String name) throws Exception {
		return (long[]) Handset.field("GameBoard", name);
	}

	/** Plays the party route's column: 1 = round 9, 2 = 13, 3 = 11, 4 = 10, 5 = 14, 6 = 15. */
	static void enterRound(int column) throws Exception {
		Handset.set("GameBoard", "selectedSlot", column);
		Handset.set("CodeBreakGame", "continuingSave", true);
		Handset.call("GameLoop", "requestScreen", 19);
		Handset.await(20, 10000);
		toQuestion();
	}

	/** Confirms until the turn's question is up. */
	static void toQuestion() throws Exception {
		while (Handset.screen() != 11) {
			if (Handset.screen() == 1 || Handset.screen() == 28 || Handset.screen() >= 20) {
				Handset.press(Handset.FIRE);
			} else {
				Thread.sleep(50);
			}
		}
		Thread.sleep(200);
	}

	/** Answers, then waits for the points to be booked and the next turn. */
	static void answer(boolean right) throws Exception {
		PartyShowTest.answer(right);
		PartyShowTest.awaitAny(10000, 5, 13);
		Thread.sleep(1800);
	}

	static void order(int[] picks) throws Exception {
		for (int k : picks) {
			for (int r = 0; r < 4; r++) {
				if (((Number) Handset.element("GameBoard", "answerOrder", r)).intValue() == k) {
					Handset.digit(r + 1);
				}
			}
		}
		PartyShowTest.awaitAny(10000, 5, 13);
		Thread.sleep(1800);
	}

	@Test
	void a_scoringOfDecayOrderingAndPassedBankRounds() throws Exception {
		int[] totals = ints("totalScores");
		// Round 9: 400 falling with the answer time, in tens; a wrong answer scores nothing.
		enterRound(1);
		int before = totals[0];
		answer(true);
		int quick = totals[0] - before;
		toQuestion();
		Thread.sleep(6000);
		before = totals[1];
		answer(true);
		int slow = totals[1] - before;
		toQuestion();
		before = totals[2];
		answer(false);
		assertTrue(quick > 350 && quick <= 400 && quick % 10 == 0, "quick " + quick);
		assertTrue(slow > 300 && slow < quick && slow % 10 == 0, "slow " + slow);
		assertEquals(before, totals[2]);

		// Round 13: 300 for the items in the right order, nothing for a wrong order.
		enterRound(2);
		before = totals[0];
		order(new int[] {0, 1, 2, 3});
		assertEquals(300, totals[0] - before);
		toQuestion();
		before = totals[1];
		order(new int[] {1, 0, 2, 3});
		assertEquals(before, totals[1]);

		// Round 11: a right answer passes the bank on; running out costs 500 and drops the bomb.
		enterRound(3);
		before = totals[0];
		answer(true);
		assertEquals(500, totals[0] - before);
		toQuestion();
		assertEquals(1, Handset.integer("GameBoard", "currentPlayer"));
		totals[1] = 1200;
		longs("timeBanks")[1] = 500;
		PartyShowTest.awaitAny(10000, 14);
		Thread.sleep(1800);
		assertEquals(700, totals[1]);
		assertEquals(1, Handset.integer("GameBoard", "fuseState"));
	}

	@Test
	void b_stealTakesUpToFiveHundredFromTheChosenPlayer() throws Exception {
		enterRound(5);
		int[] totals = ints("totalScores");
		totals[0] = 1000;
		totals[1] = 300;
		totals[2] = 2000;
		Handset.set("GameBoard", "bestAnswerer", 2);
		Handset.call("GameLoop", "requestScreen", 27);
		Handset.await(27, 10000);
		assertTrue(((String) Handset.element("GameBoard", "textBlockStrings", 0)).startsWith("PYR3"));
		Handset.press(Handset.FIRE);
		Thread.sleep(500);
		assertArrayEquals(new int[] {500, 300, 2500}, java.util.Arrays.copyOf(totals, 3));
		PartyShowTest.awaitAny(10000, 1, 11);
		Handset.set("GameBoard", "bestAnswerer", 2);
		Handset.call("GameLoop", "requestScreen", 27);
		Handset.await(27, 10000);
		// Right skips the taker himself: from player 1 past player 3 to player 2.
		Handset.press(Handset.RIGHT, Handset.FIRE);
		Thread.sleep(500);
		assertArrayEquals(new int[] {500, 0, 2800}, java.util.Arrays.copyOf(totals, 3));
	}

	@Test
	void c_tileCardsAndFinalEliminateOnAnEmptyBank() throws Exception {
		int[] totals = ints("totalScores");
		long[] banks = longs("timeBanks");
		boolean[] out = (boolean[]) Handset.field("GameBoard", "done");
		// Round 10: the player whose bank runs out is out of the tile-card round.
		enterRound(4);
		banks[0] = 300;
		PartyShowTest.awaitAny(10000, 14);
		assertTrue(out[0]);
		assertEquals(2, Handset.integer("GameBoard", "playersLeft"));

		// Round 15: totals (at least 300) become time, 40 s for the leader.
		totals[0] = 1200;
		totals[1] = 600;
		totals[2] = 100;
		enterRound(6);
		assertArrayEquals(new long[] {40000, 20000, 10000, 0}, longs("bonusTimes"));
		assertEquals(40000, banks[0]);
		assertEquals(0, totals[0]);
		long bank = banks[0];
		answer(false);
		assertTrue(banks[0] <= bank - 5000 && banks[0] > bank - 8000, "wrong " + banks[0]);
		toQuestion();
		bank = banks[1];
		assertEquals(20000, bank);
		answer(true);
		assertTrue(banks[1] > bank && banks[1] <= bank + 5000, "right " + banks[1]);
		// Players 3 and 2 run out of time: player 1 is left and scored by his bank.
		toQuestion();
		banks[2] = 300;
		PartyShowTest.awaitAny(10000, 14);
		assertTrue(out[2]);
		toQuestion();
		bank = banks[0];
		answer(true);
		toQuestion();
		banks[1] = 300;
		PartyShowTest.awaitAny(20000, 30);
		assertTrue(out[1] && !out[0]);
		assertEquals((int) (1200 * banks[0] / 40000), ints("scores")[0]);
	}

	@Test
	void d_roundRecordsAndPartyStats() throws Exception {
		enterRound(1);
		int[] scores = ints("scores");
		int[] totals = ints("totalScores");
		scores[0] = 500;
		scores[1] = 900;
		scores[2] = 100;
		totals[0] = 2000;
		totals[1] = 3000;
		totals[2] = 1000;
		byte[] right = (byte[]) Handset.field("GameBoard", "rightCounts");
		byte[] streak = (byte[]) Handset.field("GameBoard", "longestRightStreaks");
		long[] fastest = longs("fastestAnswerTimes");
		right[0] = 3; right[1] = 5; right[2] = 1;
		streak[0] = 2; streak[1] = 4; streak[2] = 1;
		// Player 1 has no right answer yet (0), player 3 the fastest one.
		fastest[0] = 0; fastest[1] = 1200; fastest[2] = 800;
		// The bests of a fresh show, as startLevel leaves them.
		Handset.set("GameBoard", "bestScore", 0);
		Handset.set("GameBoard", "bestTime", 60000L);
		Handset.set("GameBoard", "bestStreak", (byte) 0);
		Handset.set("GameBoard", "bestRightCount", (byte) 0);
		Handset.call("GameLoop", "requestScreen", 30);
		Handset.await(30, 10000);
		int[] top = ((int[][]) Handset.field("CodeBreakGame", "highScores"))[9];
		String[] who = ((String[][]) Handset.field("CodeBreakGame", "highScoreNames"))[9];
		assertArrayEquals(new int[] {900, 500, 100}, top);
		assertArrayEquals(new String[] {"PYR2", "PYR1", "PYR3"}, who);
		assertEquals(3000, Handset.integer("GameBoard", "bestScore"));
		assertEquals(1, Handset.integer("GameBoard", "bestScoreIndex"));
		assertEquals(5, Handset.integer("GameBoard", "bestRightCount"));
		assertEquals(1, Handset.integer("GameBoard", "bestRightCountIndex"));
		assertEquals(4, Handset.integer("GameBoard", "bestStreak"));
		assertEquals(800, ((Number) Handset.field("GameBoard", "bestTime")).longValue());
		assertEquals(2, Handset.integer("GameBoard", "bestTimeIndex"));
	}
}
