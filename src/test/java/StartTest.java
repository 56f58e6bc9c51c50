import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void bootShowsSplashThenSoundPromptThenMainMenu() throws Exception {
		Handset.boot();
		Handset.await(60, 30000);
		Handset.press(Handset.FIRE);
		Handset.await(62, 30000);
		assertEquals(62, Handset.screen());
	}
}
