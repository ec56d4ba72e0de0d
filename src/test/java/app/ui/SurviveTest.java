package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** Survive on easy starts its run in the easy yard. */
public class SurviveTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aNewSurviveRunStartsInTheEasyYard() throws Exception {
		run = GameRun.withServer();
		run.newSurvive();
		assertEquals(201, (int) run.headless.call(() -> GameScreen.instance.battleScreen.player.getLevelNumber()));
		assertNotNull(GameSave.playerStats);
	}
}
