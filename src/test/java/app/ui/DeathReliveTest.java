package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** A killed hero gets the death menu; reviving on the spot costs the relive's diamonds and is refused without them, taking none. */
public class DeathReliveTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aDeadHeroRevivesForDiamondsOnly() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pastTheTrader();
		GameScreen2 field = GameScreen.instance.battleScreen;
		int price = run.headless.call(() -> BillingManager.findProduct("com.example.zombiecrisis.relive").level);
		// this test's own data: free diamonds, one short of the relive
		run.headless.call(() -> {
			GameSave.playerStats.onHit(1, 0, 0, 0);
			GameSave.spendDiamond(GameSave.getTotalDiamond());
			GameSave.addDiamond(price - 1);
			return null;
		});
		run.headless.await(() -> field.subMode == 4, 5000);

		// the first entry, revive on the spot: too few diamonds, and the refusal takes none
		run.pad("A");
		run.headless.await(() -> PathManager.hasPath(), 5000);
		run.pressUntil("B", () -> !PathManager.hasPath(), 10000);
		assertEquals(4, field.subMode);
		assertEquals(price - 1, (int) run.headless.call(() -> GameSave.getTotalDiamond()));

		// the last diamond
		run.headless.call(() -> {
			GameSave.addDiamond(1);
			return null;
		});
		run.pad("A");
		run.headless.await(() -> field.subMode == 0, 5000);
		assertTrue(run.headless.call(() -> GameSave.currentStats[1] > 0));
		assertEquals(0, (int) run.headless.call(() -> GameSave.getTotalDiamond()));
	}
}
