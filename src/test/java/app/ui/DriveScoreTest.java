package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import server.GameServer;
import testing.GameRun;

/** A new account's hard race (open from the login) offers "upload score" first; the score shows under the name in the drive ranking. */
public class DriveScoreTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aNewAccountsHardRaceUploadsItsScoreToTheRanking() throws Exception {
		GameServer server = GameRun.newServer();
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		MainMenu menu = run.toMainMenu();
		// this test's own data: a short race and a name for the ranking
		GameConfig.driveModeTime = 3;
		GameState.cachedText = "Racer";
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> menu.menuPage == menu.PAGE_DRIVE, 10000);
		run.pad("A");
		run.pad("RIGHT");
		// through the tutorial and the race, then the result's first entry
		run.pressUntil("A", () -> server.getStore().byId(GameState.playerId).hasDriveScore, 60000);
		assertTrue(DriveScreen.difficulty == 5);
		// the upload's message closed opens the drive ranking, which lists the name
		run.closeMessage(10000);
		run.headless.await(() -> RankingScreen.instance != null && RankingScreen.instance.rankings != null, 15000);
		assertEquals("Racer", ((json.JsonObject) RankingScreen.instance.rankings.getObject(0)).getString("player_name"));
	}
}
