/*
 * Seeds a fresh server with two survive records, at phases 1 and 2, and starts the game on it. It
 * opens the survive page and then its ranking by pad, and waits for RankingMapScreen's list to
 * check its order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import server.GameServer;
import server.Store;
import testing.GameRun;

/** Survive → Ranking shows the server's survive ranking, highest level first. */
public class SurviveRankingTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theSurviveRankingListsTheHighestLevelFirst() throws Exception {
		GameServer server = GameRun.newServer();
		for (String[] s : new String[][] {{"Early", "1"}, {"Tester", "2"}}) {
			Store.Account a = server.getStore().login(0, "");
			a.name = s[0];
			a.survivePhase = Integer.parseInt(s[1]);
			// Equal times for both accounts leave the phase as the only difference between them.
			a.surviveTime = 10;
			a.hasSurvive = true;
			server.getStore().save(a);
		}
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		MainMenu menu = run.toMainMenu();
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> menu.menuPage == menu.PAGE_SURVIVE, 10000);
		// new game, ranking, back
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> RankingMapScreen.instance != null && RankingMapScreen.instance.ranking != null, 15000);
		json.JsonArray list = RankingMapScreen.instance.ranking;
		assertEquals("Tester", ((json.JsonObject) list.get(0)).getString("player_name"));
		assertEquals("Early", ((json.JsonObject) list.get(1)).getString("player_name"));
	}
}
