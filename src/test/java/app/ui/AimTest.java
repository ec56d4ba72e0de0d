package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** Scene 2's helicopter event opens the aim scene (the battle screen's helicopter shooting mode). */
public class AimTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theHelicopterEventOpensTheAimScene() throws Exception {
		openTheAimScene();
	}

	/** A second fire press while the first missile still flies spends no bullet. */
	@Test
	public void aFirePressWhileTheMissileFliesSpendsNoBullet() throws Exception {
		openTheAimScene();
		java.lang.reflect.Field bullets = AimScene.class.getDeclaredField("bullets");
		bullets.setAccessible(true);
		int before = run.headless.call(() -> (int) bullets.getByte(AimScene.getInstance()));
		int left = run.headless.call(() -> {
			// fire, then fire again before the next frame moves the missile
			GameScreen.instance.onKeyDown(8);
			GameScreen.instance.onKeyPressed(8);
			GameScreen.instance.onKeyDown(8);
			GameScreen.instance.onKeyPressed(8);
			return (int) bullets.getByte(AimScene.getInstance());
		});
		assertEquals(before - 1, left);
	}

	private void openTheAimScene() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pressUntil("A", () -> GameSave.openWeaponUi && !PathManager.hasPath(), 30000);
		BattleScene scene = run.headless.call(() -> GameScreen.instance.battleScreen.player);
		run.headless.call(() -> {
			scene.changeScene(new int[] {2, 1});
			return null;
		});
		run.headless.await(() -> scene.getLevelNumber() == 2 && GameScreen.instance.battleScreen.subMode == 0, 20000);
		// the yard's own event plays first
		run.pressUntil("A", () -> !GameScreen.instance.battleScreen.world.busy && !PathManager.hasPath(), 20000);
		// the player walks up to the helicopter spot and searches there
		run.headless.call(() -> {
			GameSave.playerStats.posX = 250;
			GameSave.playerStats.posY = 240;
			return null;
		});
		run.pressUntil("X", () -> GameScreen.instance.battleScreen.world.busy, 10000);
		run.pressUntil("A", () -> GameScreen.instance.battleScreen.subMode == 11, 20000);
	}
}
