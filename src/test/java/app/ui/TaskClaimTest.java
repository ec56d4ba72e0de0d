package app.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** The trader's task (kill a walker) is taken, refused while unfinished, and after the kill claimed for its reward. */
public class TaskClaimTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aTaskIsClaimedOnlyOnceItsWalkerIsKilled() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();
		assertEquals(2, (int) run.headless.call(() -> TaskManager.getTaskState(1)));

		// at the trader (search key) before the kill: "not finished yet", the task stays taken
		run.pressUntil("X", () -> PathManager.hasPath(), 5000);
		run.pressUntil("B", () -> !PathManager.hasPath() && !field.world.busy, 10000);
		assertEquals(2, (int) run.headless.call(() -> TaskManager.getTaskState(1)));

		int atTraderX = (int) GameSave.playerStats.posX;
		int atTraderY = (int) GameSave.playerStats.posY;
		Enemy walker = run.headless.call(() -> (Enemy) Arrays.stream(GameScreen2.mazeMap.sprites).filter(s -> s instanceof Enemy && ((Enemy) s).typeId == 100).findFirst().get());
		run.shootFromItsLine(walker);

		// back at the trader: claimed, and its diamonds are the player's
		int diamonds = run.headless.call(() -> GameSave.getTotalDiamond());
		run.standAt(atTraderX, atTraderY);
		run.pressUntil("X", () -> TaskManager.getTaskState(1) == 4, 10000);
		run.pressUntil("A", () -> GameSave.getTotalDiamond() == diamonds + 5, 15000);
	}
}
