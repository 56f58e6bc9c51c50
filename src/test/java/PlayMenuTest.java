import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Array;

import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One boot: the play menu, practice, players and names; each ends where the show starts. */
@TestMethodOrder(OrderAnnotation.class)
class PlayMenuTest {
	/** The show has started on its first screen; back to the menus, as the game does after a round. */
	private static void started(int screen) throws Exception {
		Handset.await(screen, 15000);
		Handset.call("GameLoop", "requestScreen", 65);
		Handset.await(62, 10000);
	}

	/** OK on the name-entry screen, then the wait while the choice flashes (the last one leaves the screen). */
	private static void ok() throws Exception {
		Handset.press(Handset.FIRE);
		long end = System.currentTimeMillis() + 5000;
		while (Handset.integer("CodeBreakGame", "flashTimer") % 99 != 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		for (int frame = Handset.integer("GameLoop", "repaintCount") + 2; Handset.integer("GameLoop", "repaintCount") < frame;) {
			Thread.sleep(20);
		}
	}

	private static String text(int index) throws Exception {
		return (String) Handset.element("GameLoop", "menuTexts", index);
	}

	@Test
	@Order(1)
	void practiceRefusesALockedRoundAndStartsAnUnlockedOne() throws Exception {
		Handset.bootToMainMenu();
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		Handset.press(Handset.DOWN, Handset.DOWN, Handset.FIRE);
		Handset.await(83, 10000);
		Handset.press(Handset.FIRE);
		assertEquals(83, Handset.screen());
		Handset.press(Handset.RIGHT);
		Array.setBoolean(Handset.field("CodeBreakGame", "unlockedLevels"), 1, true);
		Handset.press(Handset.FIRE);
		started(20); // through 19, the route step
		assertEquals(1, Handset.integer("GameBoard", "mode"));
		assertEquals(1, Handset.integer("GameBoard", "selectedSlot"));
	}

	@Test
	@Order(2)
	void singlePlayerPicksAvatarAndNameThenTheShowStarts() throws Exception {
		// "Start" at once: the default name
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(69, 10000);
		Handset.press(Handset.DOWN, Handset.FIRE);
		started(33);
		assertEquals("PYR1", Handset.element("CodeBreakGame", "playerNames", 0));
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(69, 10000);
		Handset.press(Handset.FIRE);
		Handset.await(70, 10000);
		Handset.press(Handset.DOWN);
		ok();
		Handset.press(Handset.UP);
		ok();
		started(33);
		assertEquals("QYR1", Handset.element("CodeBreakGame", "playerNames", 0));
		assertEquals(1, Array.getInt(Handset.field("GameBoard", "avatars"), 0));
	}

	@Test
	@Order(3)
	void partyOfThreeRefusesARepeatedName() throws Exception {
		Handset.press(Handset.FIRE);
		Handset.await(82, 10000);
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.await(68, 10000);
		Handset.press(Handset.DOWN, Handset.FIRE);
		Handset.await(69, 10000);
		assertEquals(3, Handset.integer("GameBoard", "playerCount"));
		Handset.press(Handset.FIRE);
		Handset.await(70, 10000);
		// the first player takes PYR2, the second player's default name
		ok();
		Handset.press(Handset.LEFT, Handset.UP);
		ok();
		ok();
		assertEquals("That name is taken!", text(72));
		assertEquals(false, Handset.field("CodeBreakGame", "nameValid"));
		ok();
		assertEquals(1, Handset.integer("CodeBreakGame", "activeSlot"));
		assertEquals(false, Handset.field("CodeBreakGame", "pickingAvatar"));
		// back to the first player, whose name is his own
		Handset.press(Handset.SOFT_RIGHT, Handset.SOFT_RIGHT);
		assertEquals(0, Handset.integer("CodeBreakGame", "activeSlot"));
		assertEquals(true, Handset.field("CodeBreakGame", "nameValid"));
		ok();
		ok();
		Handset.press(Handset.UP);
		ok();
		ok();
		ok();
		started(34);
		assertArrayEquals(new String[] {"PYR2", "QYR2", "PYR3"}, java.util.Arrays.copyOf((String[]) Handset.field("CodeBreakGame", "playerNames"), 3));
		int[] avatars = (int[]) Handset.field("GameBoard", "avatars");
		assertNotEquals(avatars[0], avatars[1]);
		assertNotEquals(avatars[1], avatars[2]);
		assertNotEquals(avatars[0], avatars[2]);
	}
}
