/*
 * Drives a game with no server behind it from the title. One tap at the window's centre starts
 * loading, which later gives up and returns to waiting for a touch.
 */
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


	@Test
	public void withTheServerDownTheTitleGivesUpAndWaitsForAnotherTouch() throws Exception {
		run = GameRun.withoutServer();
		MainMenu menu = run.toTitle();
		run.tap(480, 270);
		assertEquals(menu.LOAD_LOADING, (byte) run.headless.call(() -> menu.loadState));
		// Up to 30 seconds is allowed for the failed load to settle back on waiting for a touch.
		run.headless.await(() -> menu.loadState == menu.LOAD_WAIT_TOUCH, 30000);
		assertTrue(run.headless.call(() -> PathManager.hasPath()));
	}
}
