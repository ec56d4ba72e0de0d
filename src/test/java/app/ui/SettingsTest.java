package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

import app.core.StorageUtils;
import server.GameServer;
import testing.GameRun;

/** Switching the music off in Setup is kept, and the next start reads it back. */
public class SettingsTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theMusicSwitchIsKeptAcrossARestart() throws Exception {
		GameServer server = GameRun.newServer();
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		MainMenu menu = run.toMainMenu();
		run.headless.call(() -> {
			menu.onButtonClicked(menu.setupButton);
			return null;
		});
		// the first row, music, is selected: confirm toggles it
		run.headless.call(() -> GameScreen.instance.onKeyPressed(8));
		assertFalse(GameSave.openMissionUi);
		assertEquals("false", run.headless.call(() -> StorageUtils.getGlobalPref("musicSwitch")));

		run.headless.exit();
		GameSave.openMissionUi = true;
		run = GameRun.withServer(server, run.prefs);
		run.headless.await(() -> GameScreen.mode == 3, 15000);
		assertFalse(GameSave.openMissionUi);
	}
}
