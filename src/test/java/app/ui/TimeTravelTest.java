package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** Time travel stays behind its SVIP check: a new user is asked to upgrade; SVIP opens the slot choice. */
public class TimeTravelTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void onlySvipTravelsInTime() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		run.pad("A");
		run.pad("A");
		run.headless.call(() -> {
			menu.onButtonClicked(menu.timeTravelButton);
			return null;
		});
		assertTrue(run.headless.call(() -> PathManager.hasPath()));
		run.pressUntil("B", () -> !PathManager.hasPath(), 10000);
		assertFalse(GameState.newGamePlus);

		// this test's own data: the player holds SVIP
		GameState.vipLevel = 2;
		run.headless.call(() -> {
			menu.onButtonClicked(menu.timeTravelButton);
			return null;
		});
		assertTrue(GameState.newGamePlus);
	}
}
