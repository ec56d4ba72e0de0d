/*
 * Seeds a fresh server with two accounts whose kill counts are the reverse of their death counts,
 * then starts the game on it with its own preferences folder. It then taps the ranking icon and
 * afterwards the screen's middle. Each tap divides the screen position by Screen.scaleX and
 * scaleY, so the point handed to tap lands on that spot once scaled.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Test;

import server.GameServer;
import server.Store;
import testing.GameRun;

/** Online in stage 1, the HUD's ranking icon shows the server's kill ranking, most kills first; a tap closes it. */
public class RankingOverlayTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theRankingIconShowsTheKillRankingUntilATap() throws Exception {
		GameServer server = GameRun.newServer();
		for (String[] s : new String[][] {{"Prey", "1", "2"}, {"Hunter", "2", "1"}}) {
			Store.Account a = server.getStore().login(0, "");
			a.name = s[0];
			a.killCount = Integer.parseInt(s[1]);
			a.beKillCount = Integer.parseInt(s[2]);
			server.getStore().save(a);
		}
		// A preferences folder named by nanoTime keeps this run from reading preferences left by
		// another run.
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();

		int[] icon = field.player.getRankingCenter();
		run.tap(Math.round(icon[0] / Screen.scaleX), Math.round(icon[1] / Screen.scaleY));
		run.headless.await(() -> field.showKillRanking, 10000);
		assertEquals("Hunter", ((json.JsonObject) field.killRanking.get(0)).getString("player_name"));
		assertEquals("Prey", ((json.JsonObject) field.killRanking.get(1)).getString("player_name"));

		run.tap(Math.round(Screen.width / 2 / Screen.scaleX), Math.round(Screen.height / 2 / Screen.scaleY));
		assertFalse(run.headless.call(() -> field.showKillRanking));
	}
}
