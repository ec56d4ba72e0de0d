package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** With no server, the title retries, shows its message and waits for another touch. */
public class TitleServerDownTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	private MainMenu bootToTitle() throws Exception {
		run.headless.await(() -> GameScreen.mode == 3 && GameScreen.instance.shopScreen != null, 15000);
		return run.headless.call(() -> GameScreen.instance.shopScreen);
	}


	@Test
	public void withTheServerDownTheTitleGivesUpAndWaitsForAnotherTouch() throws Exception {
		run = GameRun.withoutServer();
		MainMenu menu = bootToTitle();
		run.tap(480, 270);
		assertEquals(menu.N, (byte) run.headless.call(() -> menu.loadState));
		run.headless.await(() -> menu.loadState == menu.M, 30000);
		assertTrue(run.headless.call(() -> PathManager.hasPath()));
	}
}
