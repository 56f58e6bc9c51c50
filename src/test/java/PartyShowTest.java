import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Party show through keys: players, names, intro, turns, autosave and resume, route, final stats, credits. */
class PartyShowTest {
	static String text(int i) throws Exception {
		return (String) Handset.element("GameLoop", "gameTexts", i);
	}

	static String shown() throws Exception {
		return (String) Handset.element("GameBoard", "textBlockStrings", 0);
	}

	/** Moves the menu cursor to the row, then confirms. */
	static void choose(int row) throws Exception {
		for (int i = 0; i < 8 && Handset.integer("Carousel", "selectedIndex") != row; i++) {
			Handset.press(Handset.integer("Carousel", "selectedIndex") < row ? Handset.DOWN : Handset.UP);
		}
		Handset.press(Handset.FIRE);
	}

	/** Answers the question on screen 11 with the answer at string 5k+1, or a wrong one. */
	static void answer(boolean right) throws Exception {
		Handset.await(11, 10000);
		for (int r = 0; r < 4; r++) {
			if (((Number) Handset.element("GameBoard", "answerOrder", r)).intValue() == 0 == right) {
				Handset.digit(r + 1);
				return;
			}
		}
	}

	static void awaitAny(long ms, int... ids) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			for (int id : ids) {
				if (Handset.screen() == id && !(Boolean) Handset.field("GameLoop", "loading")) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("on " + Handset.screen());
			}
			Thread.sleep(30);
		}
	}

	@Test
	void partyShowForThreePlayersRunsItsRouteToTheCreditsAndResumes() throws Exception {
		Handset.bootToMainMenu();
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		choose(1);
		Handset.await(68, 10000);
		choose(1);
		Handset.await(69, 10000);
		// A slip: back from the setup returns to the number of players.
		Handset.press(Handset.SOFT_RIGHT);
		Handset.await(68, 10000);
		choose(1);
		Handset.await(69, 10000);
		choose(1);
		Handset.await(34, 10000);
		assertEquals(2, Handset.integer("GameBoard", "mode"));
		assertEquals(3, Handset.integer("GameBoard", "playerCount"));
		assertArrayEquals(new String[] {"PYR1", "PYR2", "PYR3", "PYR4"}, (String[]) Handset.field("GameBoard", "names"));
		assertEquals(text(22), shown());

		// Intro pages, then round 8's title, rules and wheel.
		List<Integer> route = new ArrayList<>();
		while (Handset.screen() != 1) {
			Handset.press(Handset.FIRE);
		}
		route.add(Handset.integer("GameBoard", "currentLevel"));
		assertEquals(8, route.get(0));
		int[] totals = (int[]) Handset.field("GameBoard", "totalScores");
		// Turn order: each player gets the question in turn, with his name in the banner.
		for (int p = 0; p < 3; p++) {
			Handset.await(1, 10000);
			assertEquals(p, Handset.integer("GameBoard", "currentPlayer"));
			assertEquals("PYR" + (p + 1) + text(7) + "1", shown());
			Handset.press(Handset.FIRE);
			answer(p != 1);
			Handset.await(12, 5000);
			assertEquals(text(17) + "PYR" + (p + 1) + text(18), shown());
			awaitAny(10000, 1, 29);
			if (Handset.screen() == 29) {
				Handset.press(Handset.FIRE, Handset.FIRE);
			}
		}
		Thread.sleep(1500);
		assertEquals(200, totals[0]);
		assertEquals(0, totals[1]);
		assertEquals(200, totals[2]);

		// Skip to round 9 (the cheat's # key); entering it autosaves the show.
		Handset.set("CodeBreakGame", "cheatActive", true);
		Handset.press('#');
		Handset.await(20, 10000);
		assertEquals(9, Handset.integer("GameBoard", "currentLevel"));

		// Quit through the pause menu, then continue the saved show from the play menu.
		Handset.press(Handset.FIRE);
		Handset.await(21, 10000);
		Thread.sleep(1500);
		Handset.press(Handset.SOFT_RIGHT);
		Thread.sleep(500);
		choose(2 + ((Boolean) Handset.field("GameScreen", "vibrationSupported") ? 1 : 0));
		Thread.sleep(500);
		choose(1);
		Handset.await(62, 20000);
		totals[0] = totals[1] = totals[2] = 0;
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		choose(1);
		Handset.await(73, 10000);
		Handset.press(Handset.DOWN);
		String[] texts = (String[]) Handset.field("GameLoop", "menuTexts");
		assertEquals(texts[28] + texts[29], Handset.element("CodeBreakGame", "titleLines", 0), "the text follows the cursor");
		choose(0);
		Handset.await(20, 20000);
		assertEquals(9, Handset.integer("GameBoard", "currentLevel"));
		assertEquals(3, Handset.integer("GameBoard", "playerCount"));
		assertEquals(200, totals[0]);
		assertEquals(200, totals[2]);
		route.add(9);

		// The rest of the route, one skip per round.
		while (Handset.screen() != 50) {
			Handset.press('#');
			awaitAny(15000, 20, 50);
			if (Handset.screen() == 20) {
				route.add(Handset.integer("GameBoard", "currentLevel"));
			}
		}
		assertEquals(5, route.size(), route.toString());
		assertTrue(route.get(2) == 13 || route.get(2) == 11 || route.get(2) == 10, route.toString());
		assertEquals(14, route.get(3));
		assertEquals(15, route.get(4));

		// Ending, final stats, then the credits roll.
		while (Handset.screen() == 50) {
			Handset.press(Handset.FIRE);
		}
		Handset.await(51, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(84, 20000);
		assertEquals(false, Handset.field("CodeBreakGame", "partySaveExists"));
	}
}
