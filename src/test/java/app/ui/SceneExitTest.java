package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** A player standing in the first scene's exit (scene_change.txt S1A) goes on to scene 2 at its entry 1. */
public class SceneExitTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theExitOfSceneOneLeadsToSceneTwo() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();

		// the exit box at the right edge: 740,192 28x96 → scene 2, entry 1 (80,240)
		run.headless.call(() -> {
			GameSave.playerStats.setPosition(750, 240);
			return null;
		});
		run.headless.await(() -> field.player.getLevelNumber() == 2, 5000);
		assertEquals(80, run.headless.call(() -> GameSave.playerStats.posX), 0);
		assertEquals(240, run.headless.call(() -> GameSave.playerStats.posY), 0);
	}
}
