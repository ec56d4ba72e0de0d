package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import server.GameServer;
import testing.GameRun;

/** A finished hard race offers "upload score" first, and the score reaches the server's record of the account. */
public class DriveScoreTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aFinishedHardRaceUploadsItsScore() throws Exception {
		GameServer server = GameRun.newServer();
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		MainMenu menu = run.toMainMenu();
		// this test's own data: hard races open to the player, a short race and a name for the ranking
		GameState.drivePlayModes = new int[] {1, 2};
		GameConfig.driveModeTime = 3;
		GameState.cachedText = "Racer";
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> menu.menuPage == menu.W, 10000);
		run.pad("A");
		run.pad("RIGHT");
		// through the tutorial and the race, then the result's first entry
		run.pressUntil("A", () -> server.getStore().byId(GameState.playerId).hasDriveScore, 60000);
		assertTrue(DriveScreen.difficulty == 5);
	}
}
