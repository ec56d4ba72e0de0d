package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import server.GameServer;
import testing.GameRun;

/** A story saved to a slot at a save spot is kept by the server and continued after a restart. */
public class SaveContinueTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	private void waitForLevel() throws Exception {
		run.headless.await(() -> GameScreen.mode == 4 && GameScreen2.mazeMap != null && GameSave.playerStats != null
				&& GameScreen.instance.battleScreen.subMode == 0, 30000);
	}

	@Test
	public void aSavedSlotIsListedAndLoadedInTheNextSession() throws Exception {
		GameServer server = GameRun.newServer();
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		run.toMainMenu();
		run.pad("A");
		run.pad("A");
		run.pad("A");
		waitForLevel();
		run.pressUntil("A", () -> GameSave.openWeaponUi, 30000);
		run.saveInFirstSlot();

		run.headless.exit();
		run = GameRun.withServer(server, run.prefs);
		run.toMainMenu();
		run.pad("A");
		run.pad("A");
		run.pad("DOWN");
		run.pad("A");
		// the slot list comes from the server; the first slot is chosen once it is there
		run.headless.await(() -> !ArchiveScreen.busy, 10000);
		for (int i = 0; i < 30 && !run.headless.call(() -> GameScreen.mode == 4 && GameScreen2.mazeMap != null); i++) {
			run.pad("A");
			Thread.sleep(500);
		}
		waitForLevel();
		assertEquals(1, (int) run.headless.call(() -> GameScreen.instance.battleScreen.player.getLevelNumber()));
	}
}
