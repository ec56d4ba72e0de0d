package app.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.google.gson.JsonParser;

import server.GameServer;
import testing.GameRun;

/** Survive's phases 1 and 2 are won by play, each saved on the server; the next session continues the run. */
public class SurviveSaveTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void phasesWonByPlayAreSavedAndContinuedInTheNextSession() throws Exception {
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
		shootWalkersUntilSaved(server, id, 2);
		// phase 2 drops a box of rounds in the field: the hero opens it and picks them up
		run.headless.await(() -> GameScreen2.unitList != null, 5000);
		PlayerUnit box = run.headless.call(() -> Arrays.stream(GameScreen2.unitList).filter(u -> u.targetPaths != null).findFirst().get());
		run.standAt((int) box.posX, (int) box.posY);
		run.pressUntil("X", () -> ItemManager.getItemCount(1) >= 100, 10000);
		shootWalkersUntilSaved(server, id, 3);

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
		assertEquals(3, (int) run.headless.call(() -> SurviveGame.getInstance().phase));
	}

	/** Shoots each walker down as it comes until the server's survive record holds the phase. */
	private void shootWalkersUntilSaved(GameServer server, int id, int phase) throws Exception {
		long end = System.currentTimeMillis() + 150000;
		while (savedPhase(server, id) < phase) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("phase " + phase + " not saved");
			}
			Enemy walker = run.headless.call(() -> (Enemy) Arrays.stream(GameScreen2.mazeMap.sprites)
					.filter(s -> s instanceof Enemy && ((Enemy) s).typeId == 100 && ((Enemy) s).health > 0).findFirst().orElse(null));
			if (walker != null) {
				run.shootDown(walker);
			}
			Thread.sleep(200);
		}
	}

	private static int savedPhase(GameServer server, int id) {
		String record = server.getStore().byId(id).surviveRecord;
		return record == null ? 0 : JsonParser.parseString(record).getAsJsonObject().get("phase").getAsInt();
	}
}
