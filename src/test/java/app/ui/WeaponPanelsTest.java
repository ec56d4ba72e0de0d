package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** The hero panel's weapon list takes weapons off and puts them on, the field's change-weapon key switches between those on; the shop sells a second weapon; the shop's upgrade is SVIP's in story 1 and costs diamonds. */
public class WeaponPanelsTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
		// the next game in this JVM starts without this test's VIP and upgrade panel
		GameState.vipLevel = 0;
		WeaponUpgradePanel.instance = null;
	}

	/** A new story with its pistol, through the opening and the trader, the hero panel open. */
	private GameScreen2 heroPanel() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();
		run.tap(Math.round(30 / Screen.scaleX), Math.round(10 / Screen.scaleY));
		assertTrue(run.headless.call(() -> field.subScreen instanceof HeroPanelScreen));
		return field;
	}

	/** From the hero panel: the shop, its fifth entry, upgrade weapon. */
	private void shopsUpgradeEntry() throws Exception {
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		for (int i = 0; i < 4; i++) {
			run.pad("DOWN");
		}
		run.pad("A");
	}

	@Test
	public void theWeaponListEquipsAndTheFieldSwitchesBetweenEquippedWeapons() throws Exception {
		heroPanel();
		Weapon pistol = run.headless.call(() -> GameSave.playerStats.getWeapon());
		assertEquals(17, pistol.typeId);
		run.pad("A");
		run.pad("A");
		assertNull(run.headless.call(() -> GameSave.playerStats.getWeapon()));
		assertEquals(1, pistol.kind);
		run.pad("A");
		assertSame(pistol, run.headless.call(() -> GameSave.playerStats.getWeapon()));
		assertEquals(2, pistol.kind);
		// its ammo list: the loaded pistol ammo chosen again
		run.pad("DOWN");
		run.pad("A");
		assertEquals(1, (int) run.headless.call(() -> ((GunWeapon) pistol).getAmmoNum()));
		run.pad("UP");

		// this test's own data: a rifle in the bag, which comes equipped; the list's next weapon, taken off and
		// put on again, is in hand
		run.headless.call(() -> {
			ItemManager.addItem(302, 1);
			return null;
		});
		run.pad("RIGHT");
		run.pad("A");
		run.pad("A");
		Weapon rifle = run.headless.call(() -> GameSave.playerStats.getWeapon());
		assertEquals(18, rifle.typeId);
		// back in the field the change-weapon key takes up the other equipped weapon, and back again
		run.pressUntil("B", () -> GameScreen.instance.battleScreen.subMode == 0, 5000);
		run.pad("B");
		assertSame(pistol, run.headless.call(() -> GameSave.playerStats.getWeapon()));
		run.pad("B");
		assertSame(rifle, run.headless.call(() -> GameSave.playerStats.getWeapon()));
	}

	@Test
	public void theShopSellsTheRifleAndTheWeaponListPutsItOn() throws Exception {
		heroPanel();
		// the shop, its second entry: buy weapons; the list's next weapon (the pistol is owned), bought
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		run.pad("DOWN");
		run.pad("A");
		run.pad("RIGHT");
		run.pressUntil("A", () -> GameSave.hasTeamWeapon(18), 10000);
		run.pressUntil("A", () -> !PathManager.hasPath(), 10000);

		// the weapon list, its next weapon: taken off and put on again, it is in hand
		run.pressUntil("B", () -> GameScreen.instance.battleScreen.subMode == 0, 5000);
		run.tap(Math.round(30 / Screen.scaleX), Math.round(10 / Screen.scaleY));
		run.pad("A");
		run.pad("RIGHT");
		run.pad("A");
		run.pad("A");
		assertEquals(18, run.headless.call(() -> GameSave.playerStats.getWeapon().typeId).intValue());
	}

	@Test
	public void onlySvipUpgradesAndOnlyWithTheDiamonds() throws Exception {
		GameScreen2 field = heroPanel();
		Weapon pistol = run.headless.call(() -> GameSave.playerStats.getWeapon());
		int level = pistol.level;
		shopsUpgradeEntry();
		assertTrue(run.headless.call(() -> PathManager.hasPath()));
		assertNull(WeaponUpgradePanel.instance);
		run.pressUntil("B", () -> !PathManager.hasPath(), 10000);

		// this test's own data: the player holds SVIP, but too few diamonds
		GameState.vipLevel = 2;
		run.pad("A");
		assertTrue(run.headless.call(() -> WeaponUpgradePanel.instance != null));
		int cost = run.headless.call(() -> WeaponRegistry.getWeaponInfo(17).ammoCost * (pistol.level + 1));
		run.headless.call(() -> {
			GameSave.spendDiamond(GameSave.getTotalDiamond());
			return null;
		});
		run.pad("A");
		run.headless.await(() -> PathManager.hasPath(), 5000);
		// the shortfall, once read, offers the diamond shop
		run.pressUntil("B", () -> field.subMode == 13, 10000);
		assertEquals(level, pistol.level);
		run.pressUntil("B", () -> field.subMode == 1, 10000);

		// with the diamonds: confirmed, paid, a level up
		run.headless.call(() -> {
			GameSave.addDiamond(cost);
			return null;
		});
		run.pad("A");
		run.headless.await(() -> PathManager.hasPath(), 5000);
		run.pressUntil("A", () -> !PathManager.hasPath(), 10000);
		run.headless.await(() -> pistol.level == level + 1, 5000);
		assertEquals(0, (int) run.headless.call(() -> GameSave.getTotalDiamond()));
		assertFalse(run.headless.call(() -> pistol.level == level));
	}

	@Test
	public void theUpgradePaidForLevelsThatWeaponWhenTheListMovesOnDuringTheDelay() throws Exception {
		heroPanel();
		// this test's own data: a rifle beside the pistol, SVIP, and the diamonds for the pistol's upgrade
		run.headless.call(() -> {
			ItemManager.addItem(302, 1);
			return null;
		});
		Weapon pistol = run.headless.call(() -> GameSave.teamWeapons[0]);
		Weapon rifle = run.headless.call(() -> GameSave.teamWeapons[1]);
		int pistolLevel = pistol.level, rifleLevel = rifle.level;
		GameState.vipLevel = 2;
		run.headless.call(() -> {
			GameSave.spendDiamond(GameSave.getTotalDiamond());
			GameSave.addDiamond(WeaponRegistry.getWeaponInfo(pistol.typeId).ammoCost * (pistolLevel + 1));
			return null;
		});
		// on the pistol
		shopsUpgradeEntry();
		assertTrue(run.headless.call(() -> WeaponUpgradePanel.instance != null));
		run.pad("A");
		run.headless.await(() -> PathManager.hasPath(), 5000);
		run.pressUntil("A", () -> !PathManager.hasPath(), 10000);
		// paid; within the one-second delay the list moves on to the rifle
		run.pad("RIGHT");
		run.headless.await(() -> pistol.level != pistolLevel || rifle.level != rifleLevel, 5000);
		assertEquals(pistolLevel + 1, pistol.level);
		assertEquals(rifleLevel, rifle.level);
	}
}
