package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** In the hero panel's item bag a medkit heals only a hurt player, within the hp the relay keeps, and the vest is taken off and put on. */
public class ItemBagTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
		// the next game in this JVM starts without this test's VIP
		GameState.vipLevel = 0;
	}

	@Test
	public void aMedkitHealsOnlyWhenHurtAndTheVestComesOffAndOn() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pastTheTrader();
		// this test's own data: a medkit and a vest in the bag
		run.headless.call(() -> {
			ItemManager.addItem(201, 1);
			ItemManager.addItem(401, 1);
			return null;
		});
		// the hero panel (HUD health bar), its second entry: the items; the first tab holds the medkit
		run.tap(Math.round(30 / Screen.scaleX), Math.round(10 / Screen.scaleY));
		run.pad("DOWN");
		run.pad("A");
		run.pad("A");

		// at full health: not used
		run.pad("A");
		run.pad("A");
		assertEquals(1, (int) run.headless.call(() -> ItemManager.getItemCount(201)));
		run.pressUntil("B", () -> !PathManager.hasPath(), 10000);

		// hurt, with the relay that keeps the hero's hp connected
		run.headless.await(() -> GameServerClient.connected, 30000);
		int hurt = run.headless.call(() -> {
			GameSave.adjustPlayerAmmo(2 - GameSave.currentStats[1]);
			return GameSave.currentStats[1];
		});
		run.pad("A");
		run.pad("A");
		assertEquals(0, (int) run.headless.call(() -> ItemManager.getItemCount(201)));
		assertTrue(hurt + " " + java.util.Arrays.toString(GameSave.currentStats) + " " + GameSave.healWaiting, run.headless.call(() -> GameSave.currentStats[1] > hurt && GameSave.currentStats[1] <= GameSave.currentStats[0]));

		// the bag, now without medkits, is back on its tabs; the armour tab: the vest the hero wears off, then on
		run.pad("RIGHT");
		run.pad("RIGHT");
		run.pressUntil("A", () -> GameSave.playerStats.getArmor() == null, 10000);
		assertEquals(1, (int) run.headless.call(() -> ItemManager.getItemCount(401)));
		run.pressUntil("A", () -> GameSave.playerStats.getArmor() != null, 10000);
		assertEquals(1, (int) run.headless.call(() -> GameSave.playerStats.getArmor().code));
	}

	@Test
	public void aRaisedStaminaMaximumStaysFullAfterTheNextGain() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		int[] stamina = run.headless.call(() -> {
			// this test's own data: a VIP hero (stamina maximum 150) and an "ST MAX +10" item
			GameState.vipLevel = 1;
			ItemInfo2 stMax = ItemManager.getOrCreateItem(9901);
			stMax.grade = 2;
			stMax.params = new short[] {2, 10};
			ItemManager.addItem(9901, 1);
			GameSave.adjustMoneyValue(-30);
			ItemManager.useConsumable(9901, false);
			// the next regeneration tick (Player.stopPath) brings a fractional gain
			GameSave.adjustMoneyValue(0.5);
			return new int[] {GameSave.currentStats[2], GameSave.currentStats[3]};
		});
		assertEquals(110, stamina[0]);
		assertEquals(110, stamina[1]);
	}
}
