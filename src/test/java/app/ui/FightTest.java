package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** In the first scene a walker under the player's fire loses health until it dies, leaves the field and drops coins. */
public class FightTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aWalkerUnderFireDiesAndDropsCoins() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		// through the opening and the trader's events
		run.pastTheTrader();
		Enemy walker = run.headless.call(() -> (Enemy) Arrays.stream(GameScreen2.mazeMap.sprites).filter(s -> s instanceof Enemy && ((Enemy) s).typeId == 100).findFirst().get());
		int coins = run.headless.call(() -> GameSave.getTotalMoney());

		run.shootFromItsLine(walker);
		assertFalse(run.headless.call(() -> Arrays.asList(GameScreen2.mazeMap.sprites).contains(walker)));
		// the coins lie where it fell: walk there
		long end = System.currentTimeMillis() + 15000;
		while (run.headless.call(() -> GameSave.getTotalMoney()) <= coins) {
			assertTrue("no coins picked up", System.currentTimeMillis() < end);
			float dx = walker.posX - GameSave.playerStats.posX;
			float dy = walker.posY - GameSave.playerStats.posY;
			run.pad(Math.abs(dx) > 4 ? (dx > 0 ? "RIGHT" : "LEFT") : Math.abs(dy) > 4 ? (dy > 0 ? "DOWN" : "UP") : "A");
		}
	}
}
