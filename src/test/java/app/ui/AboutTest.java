package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** About opens from the title's corner button (or R1) and its link goes to the system browser; once it is closed, Back is the menu's again. */
public class AboutTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aboutOpensTheGameLinkAndClosesWithBack() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		run.pad("R1");
		run.pad("A");
		assertEquals("[openUrl " + GameConfig.link + "]", run.platformCalls.toString());
		run.pad("B");
		run.pad("A");
		// back on the main page: A presses Story again
		assertEquals(menu.PAGE_STORY_PART, menu.menuPage);
	}

	@Test
	public void afterAboutFromItsButtonTheFirstBackIsTheMenus() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		run.tap(Math.round(menu.aboutButton.posX / Screen.scaleX), Math.round(menu.aboutButton.posY / Screen.scaleY));
		run.pad("B");
		run.pad("A");
		assertEquals(menu.PAGE_STORY_PART, menu.menuPage);
		run.pad("B");
		assertEquals(menu.PAGE_MAIN, menu.menuPage);
	}
}
