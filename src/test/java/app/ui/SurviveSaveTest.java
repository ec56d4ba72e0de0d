package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.google.gson.JsonParser;

import server.GameServer;
import testing.GameRun;

/** Reaching a survive phase's kill target saves the run on the server; the next session continues it. */
public class SurviveSaveTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aFinishedPhaseIsSavedAndContinuedInTheNextSession() throws Exception {
		GameServer server = GameRun.newServer();
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		MainMenu menu = run.toMainMenu();
		int id = GameState.playerId;
		// the ranking name the player gave before (the platform's name prompt is a system dialog)
		run.headless.call(() -> GameState.cachedText = "Tester");
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> menu.menuPage == menu.V, 10000);
		run.pad("A");
		run.pressUntil("A", () -> GameScreen.mode == 4 && SurviveGame.getInstance() != null && !PathManager.hasPath(), 30000);

		// each walker of phase 1 is killed as it comes (Enemy.die, where a fatal hit ends) until the kill target is reached
		long end = System.currentTimeMillis() + 90000;
		while (server.getStore().byId(id).surviveRecord == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no survive record saved");
			}
			run.headless.call(() -> {
				for (app.core.Actor a : GameScreen2.mazeMap.sprites) {
					if (a instanceof Enemy && ((Enemy) a).health > 0) {
						((Enemy) a).die();
					}
				}
				return null;
			});
			Thread.sleep(200);
		}
		assertEquals(2, JsonParser.parseString(server.getStore().byId(id).surviveRecord).getAsJsonObject().get("phase").getAsInt());

		run.headless.exit();
		run = GameRun.withServer(server, run.prefs);
		MainMenu next = run.toMainMenu();
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> next.menuPage == next.V, 10000);
		// New game, Continue, ...
		run.pad("DOWN");
		run.pad("A");
		run.pressUntil("A", () -> GameScreen.mode == 4 && SurviveGame.getInstance() != null, 30000);
		assertEquals(2, (int) run.headless.call(() -> SurviveGame.getInstance().phase));
	}
}
