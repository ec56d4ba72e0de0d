package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** The main menu's pages driven by a gamepad: focus moves with the d-pad, A presses, B goes back. */
public class MenuPadTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void storyTwoIsChosenWithThePadAndBackReturnsToTheMainPage() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		run.pad("A");
		assertEquals(menu.PAGE_STORY_PART, menu.menuPage);
		run.pad("DOWN");
		run.pad("A");
		assertEquals(menu.PAGE_STORY_MODE, menu.menuPage);
		assertEquals(2, GameState2.stage);
		run.pad("B");
		assertEquals(menu.PAGE_MAIN, menu.menuPage);
		// the survive page opens once the server has answered whether a run is saved
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> menu.menuPage == menu.PAGE_SURVIVE, 10000);
		assertEquals(null, SurviveGame.savedData);
	}
}
