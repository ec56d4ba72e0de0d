package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.core.CommonUtil;
import server.GameServer;
import testing.GameRun;

/** Time travel stays behind its SVIP check: a new user is asked to upgrade; SVIP restarts a saved story from its start. */
public class TimeTravelTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void onlySvipTravelsInTime() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		run.pad("A");
		run.pad("A");
		run.headless.call(() -> {
			menu.onButtonClicked(menu.timeTravelButton);
			return null;
		});
		assertTrue(run.headless.call(() -> PathManager.hasPath()));
		run.pressUntil("B", () -> !PathManager.hasPath(), 10000);
		assertFalse(GameState.newGamePlus);

		// this test's own data: the player holds SVIP
		GameState.vipLevel = 2;
		run.headless.call(() -> {
			menu.onButtonClicked(menu.timeTravelButton);
			return null;
		});
		assertTrue(GameState.newGamePlus);
	}

	@Test
	public void svipRestartsASavedStoryFromItsStartAtTheChosenRound() throws Exception {
		GameServer server = GameRun.newServer();
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		run.newStory();
		run.pressUntil("A", () -> CommonUtil.containsInt(GameSave.finishedEvents, 1101) && !PathManager.hasPath(), 30000);
		run.saveInFirstSlot();

		run.headless.exit();
		run = GameRun.withServer(server, run.prefs);
		MainMenu menu = run.toMainMenu();
		run.pad("A");
		run.pad("A");
		// this test's own data: the player holds SVIP
		GameState.vipLevel = 2;
		run.headless.call(() -> {
			menu.onButtonClicked(menu.timeTravelButton);
			return null;
		});
		run.headless.await(() -> !ArchiveScreen.busy, 10000);
		// the first slot, then the second round
		run.pad("A");
		run.pad("DOWN");
		run.pressUntil("A", () -> GameScreen.mode == 4 && GameScreen2.mazeMap != null && GameSave.playerStats != null, 30000);
		assertEquals(1, GameSave.repeatPlayCount);
		assertEquals(1, (int) run.headless.call(() -> GameScreen.instance.battleScreen.player.getLevelNumber()));
		assertFalse(CommonUtil.containsInt(GameSave.finishedEvents, 1101));
		assertEquals(17, (int) run.headless.call(() -> GameSave.playerStats.getWeapon().typeId));
	}
}
