package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** In a story level the HUD's health bar opens the hero panel; the field opens the system menu. */
public class FieldPanelsTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theHeroPanelOpensFromTheHudAndTheSystemMenuFromTheField() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pressUntil("A", () -> GameSave.openRoleInfoUi && !PathManager.hasPath(), 30000);
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.tap(Math.round(30 / Screen.scaleX), Math.round(10 / Screen.scaleY));
		assertTrue(run.headless.call(() -> field.subScreen instanceof HeroPanelScreen));

		run.headless.call(() -> {
			field.closeSubScreen();
			field.openScreenById(3);
			return null;
		});
		assertTrue(run.headless.call(() -> field.subScreen instanceof MainMenu2));
	}
}
