package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** Touches in window pixels are scaled to the 320-high virtual screen; the bottom corners are keys. */
public class TouchInputTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aTapOnAButtonPressesItAndTheBottomRightCornerGoesBack() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		// the window is 960x540; the virtual screen is 320 high
		assertEquals(320, Screen.height);
		int x = Math.round(menu.storyModeButton.posX / Screen.scaleX);
		int y = Math.round(menu.storyModeButton.posY / Screen.scaleY);
		run.tap(x, y);
		assertEquals(menu.PAGE_STORY_PART, menu.menuPage);
		run.tap(955, 535);
		assertEquals(menu.PAGE_MAIN, menu.menuPage);
	}
}
