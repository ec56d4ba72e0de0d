/*
 * Both tests start from joinThePartner, which starts the game against a fresh server, plays a new
 * story past the trader and returns the first TurretUnit among the maze's sprites. One test then
 * moves the hero 80 px left of the first type-2 machine and waits for its health to fall. The
 * other reads the partner's private gun by reflection, adds experience and compares two turrets'
 * damage.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** The first scene's partner stands by the hero, and its turret shoots a hero who comes within reach. */
public class PartnerTurretTest {
	/**
	 * Assigned inside joinThePartner, so tearDown stops the game that each test started through
	 * it.
	 */
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void thePartnerJoinsAndTheTurretShootsTheHeroInReach() throws Exception {
		TurretUnit partner = joinThePartner();
		assertTrue(partner.owner == GameSave.playerStats);
		assertEquals(3, GameSave.teamRoles[0].group);

		Machine turret = run.headless.call(() -> Arrays.stream(GameScreen2.itemList).filter(m -> m.typeId == 2).findFirst().get());
		int health = GameSave.currentStats[1];
		run.standAt((int) turret.posX - 80, (int) turret.posY);
		run.headless.await(() -> GameSave.currentStats[1] < health, 10000);
	}

	@Test
	public void thePartnersShotGainsItsLevelBonus() throws Exception {
		TurretUnit partner = joinThePartner();
		java.lang.reflect.Field gunWeapon = Enemy.class.getDeclaredField("gunWeapon");
		gunWeapon.setAccessible(true);
		Weapon gun = (Weapon) gunWeapon.get(partner);
		int ammoId = BulletManager.ammoMap.entrySet().stream().filter(a -> a.getValue().kind == 1).findFirst().get().getKey();
		// nine levels more: level 10, so a shot the partner fires gains 10 × npc_atk_arg percent power
		WeaponManager.addExperience(partner.id, RoleRepository.getRole(partner.id).reviveLimit * 9);
		// The two turrets are built alike except for the owner argument, null against the partner,
		// so the gap in damage comes from the owner alone.
		int[] damage = run.headless.call(() -> new int[] {
				new Turret(ammoId, gun, 0, 100, 0, 0, 0, null, null).damage,
				new Turret(ammoId, gun, 0, 100, 0, 0, 0, partner, null).damage });
		assertTrue(damage[0] + " then " + damage[1], damage[1] > damage[0]);
	}

	private TurretUnit joinThePartner() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pastTheTrader();
		return run.headless.call(() -> (TurretUnit) Arrays.stream(GameScreen2.mazeMap.sprites).filter(s -> s instanceof TurretUnit).findFirst().get());
	}
}
