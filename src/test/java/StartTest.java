import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void bootShowsSplashThenSoundPromptThenMainMenu() throws Exception {
		Handset.boot();
		Handset.await(60, 30000);
		// the splash painted the loading ring up to the last image group
		assertTrue(Handset.integer("Renderer", "loadingFrame") > 0);
		assertEquals(Handset.integer("Renderer", "loadTotal"), Handset.integer("Renderer", "loadProgress"));
		assertEquals("Play with sound?", Handset.element("GameLoop", "menuTexts", 38));
		// sound on at the second volume
		Handset.press(Handset.RIGHT, Handset.FIRE);
		Handset.await(62, 30000);
		assertEquals(true, Handset.field("MusicPlayer", "musicEnabled"));
		assertEquals(2, Handset.integer("MusicPlayer", "volumeIndex"));
	}
}
