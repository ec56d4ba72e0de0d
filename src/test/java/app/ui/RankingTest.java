/*
 * Seeds a fresh server with two accounts holding drive scores of 900 and 4870, then starts the
 * game on that server. It walks the main menu by pad to the ranking and waits until RankingScreen
 * has its list before checking the order and the top score.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import server.GameServer;
import server.Store;
import testing.GameRun;

/** Drive → Ranking shows the ranking the server built from the submitted scores, best first. */
public class RankingTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theDriveRankingListsTheServersScoresBestFirst() throws Exception {
		GameServer server = GameRun.newServer();
		for (String[] s : new String[][] {{"Slow", "900"}, {"Racer", "4870"}}) {
			Store.Account a = server.getStore().login(0, "");
			a.name = s[0];
			a.driveScore = Integer.parseInt(s[1]);
			a.hasDriveScore = true;
			server.getStore().save(a);
		}
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		MainMenu menu = run.toMainMenu();
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		run.pad("DOWN");
		run.pad("A");
		// The screen instance and its list are waited on separately, since the list may still be
		// null once the screen exists.
		run.headless.await(() -> RankingScreen.instance != null && RankingScreen.instance.rankings != null, 15000);
		json.JsonArray list = RankingScreen.instance.rankings;
		assertEquals("Racer", ((json.JsonObject) list.getObject(0)).getString("player_name"));
		assertEquals(4870, ((json.JsonObject) list.getObject(0)).getInt("score"));
		assertEquals("Slow", ((json.JsonObject) list.getObject(1)).getString("player_name"));
	}
}
