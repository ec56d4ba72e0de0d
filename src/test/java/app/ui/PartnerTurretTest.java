package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** The first scene's partner stands by the hero, and its turret shoots a hero who comes within reach. */
public class PartnerTurretTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void thePartnerJoinsAndTheTurretShootsTheHeroInReach() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pastTheTrader();
		TurretUnit partner = run.headless.call(() -> (TurretUnit) Arrays.stream(GameScreen2.mazeMap.sprites).filter(s -> s instanceof TurretUnit).findFirst().get());
		assertTrue(partner.owner == GameSave.playerStats);
		assertEquals(3, GameSave.teamRoles[0].group);

		Machine turret = run.headless.call(() -> Arrays.stream(GameScreen2.itemList).filter(m -> m.typeId == 2).findFirst().get());
		int health = GameSave.currentStats[1];
		run.standAt((int) turret.posX - 80, (int) turret.posY);
		run.headless.await(() -> GameSave.currentStats[1] < health, 10000);
	}
}
