package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** In the trader's shop (hero panel → shop → medicine) coins buy a medkit; with too few coins nothing is bought. */
public class ShopBuyTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void coinsBuyAMedkitUntilTheyRunShort() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		// through the opening and the trader's event, which opens his shop
		run.pastTheTrader();
		int coins = run.headless.call(() -> GameSave.getTotalMoney());
		int medkits = run.headless.call(() -> ItemManager.getItemCount(201));

		// the hero panel (HUD health bar), its third entry: the shop; the first page: medicine
		run.tap(Math.round(30 / Screen.scaleX), Math.round(10 / Screen.scaleY));
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		run.pad("A");
		// the first medkit, its quantity picker, confirmed
		run.pressUntil("A", () -> GameSave.getTotalMoney() < coins, 10000);
		assertEquals(coins - 110, (int) run.headless.call(() -> GameSave.getTotalMoney()));
		assertEquals(medkits + 1, (int) run.headless.call(() -> ItemManager.getItemCount(201)));

		// "got Medkit x 1" closed, then the next medkit: too few coins
		run.pressUntil("A", () -> !PathManager.hasPath(), 10000);
		run.pad("A");
		assertTrue(run.headless.call(() -> PathManager.hasPath()));
		assertEquals(coins - 110, (int) run.headless.call(() -> GameSave.getTotalMoney()));
		assertEquals(medkits + 1, (int) run.headless.call(() -> ItemManager.getItemCount(201)));
	}
}
