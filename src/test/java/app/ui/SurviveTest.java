package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/**
 * Survive on easy starts its run in the easy yard; a phase's loot box, opened with Use, gives the
 * hero its rounds.
 */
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

	/** A loot box as SurviveGame drops one for a phase (type A, rounds), at a spot of the yard. */
	private PlayerUnit dropBox(int x, int y, int rounds) throws Exception {
		Method spawnBox = SurviveGame.class.getDeclaredMethod("spawnBox", int.class, int.class, int.class, int[][].class);
		spawnBox.setAccessible(true);
		return run.headless.call(() -> {
			spawnBox.invoke(SurviveGame.getInstance(), SurviveGame.boxTypeA, x, y, new int[][] {{2, 1, rounds}});
			return GameScreen2.unitList[GameScreen2.unitList.length - 1];
		});
	}

	@Test
	public void boxesOpenedWithUseGiveTheirRoundsEvenUnderTheHeroAndBesideASpentBox() throws Exception {
		run = GameRun.withServer();
		run.newSurvive();
		int before = run.headless.call(() -> ItemManager.getItemCount(1));
		// opened from just below it: the rounds fall behind the hero's body, off his feet
		PlayerUnit first = dropBox(400, 440, 100);
		run.standAt(400, 455);
		run.pressUntil("X", () -> first.rewardClaimed, 5000);
		run.headless.await(() -> ItemManager.getItemCount(1) >= before + 100, 5000);
		// the next phase's box, with the hero nearer the spent box's spot than the new box
		PlayerUnit next = dropBox(440, 440, 120);
		run.standAt(410, 440);
		run.pressUntil("X", () -> next.rewardClaimed, 5000);
		run.headless.await(() -> ItemManager.getItemCount(1) >= before + 220, 5000);
	}
}
