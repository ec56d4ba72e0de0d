package app.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.google.gson.JsonParser;

import server.GameServer;
import testing.GameRun;

/** Reaching a survive phase's kill target by play saves the run on the server; the next session continues it. */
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
		run.newSurvive();
		int id = GameState.playerId;
		// the ranking name the player gave before (the platform's name prompt is a system dialog)
		run.headless.call(() -> GameState.cachedText = "Tester");

		// the pistol and the rounds the run drops beside the hero are picked up
		run.standAt(317, 473);
		run.headless.await(() -> GameSave.teamWeapons != null, 5000);
		run.standAt(370, 473);
		run.headless.await(() -> ItemManager.getItemCount(1) > 0, 5000);
		// each walker of phase 1 is shot down as it comes until the kill target is reached
		long end = System.currentTimeMillis() + 90000;
		while (server.getStore().byId(id).surviveRecord == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no survive record saved");
			}
			Enemy walker = run.headless.call(() -> (Enemy) Arrays.stream(GameScreen2.mazeMap.sprites)
					.filter(s -> s instanceof Enemy && ((Enemy) s).typeId == 100 && ((Enemy) s).health > 0).findFirst().orElse(null));
			if (walker != null) {
				run.shootDown(walker);
			}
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
