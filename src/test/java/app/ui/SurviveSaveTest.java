package app.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.google.gson.JsonParser;

import server.GameServer;
import testing.GameRun;

/** Survive's phases 1 and 2 are won by play on the pad, each saved on the server; the next session continues the run. */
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
		walkTo(317, 473);
		run.headless.await(() -> GameSave.teamWeapons != null, 5000);
		walkTo(370, 473);
		run.headless.await(() -> ItemManager.getItemCount(1) > 0, 5000);
		// each walker of phase 1 is shot down as it comes until the kill target is reached
		fightUntilSaved(server, id, 2);
		// phase 2 drops a box of rounds in the field: the hero walks to it, opens it and picks them up
		run.headless.await(() -> GameScreen2.unitList != null, 5000);
		PlayerUnit box = run.headless.call(() -> Arrays.stream(GameScreen2.unitList).filter(u -> u.targetPaths != null).findFirst().get());
		walkTo((int) box.posX, (int) box.posY);
		run.pressUntil("X", () -> ItemManager.getItemCount(1) >= 100, 10000);
		fightUntilSaved(server, id, 3);

		run.headless.exit();
		run = GameRun.withServer(server, run.prefs);
		MainMenu next = run.toMainMenu();
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> next.menuPage == next.PAGE_SURVIVE, 10000);
		// New game, Continue, ...
		run.pad("DOWN");
		run.pad("A");
		run.pressUntil("A", () -> GameScreen.mode == 4 && SurviveGame.getInstance() != null, 30000);
		assertEquals(3, (int) run.headless.call(() -> SurviveGame.getInstance().phase));
	}

	/**
	 * As a player with a gamepad fights, by its directions and fire button alone: the nearest walker
	 * in the yard is lined up on the hero's row, faced (after a step back when it is close) and shot,
	 * until the server's survive record holds the phase.
	 */
	private void fightUntilSaved(GameServer server, int id, int phase) throws Exception {
		long end = System.currentTimeMillis() + 240000;
		while (savedPhase(server, id) < phase) {
			if (System.currentTimeMillis() > end || run.headless.call(() -> GameSave.currentStats[1] <= 0)) {
				throw new AssertionError("phase " + phase + " not saved, hp " + GameSave.currentStats[1]);
			}
			Enemy walker = run.headless.call(() -> (Enemy) Arrays.stream(GameScreen2.mazeMap.sprites)
					.filter(s -> s instanceof Enemy && ((Enemy) s).typeId == 100 && ((Enemy) s).health > 0
							&& s.posX >= 0 && s.posY >= 0 && s.posX <= 800 && s.posY <= 600)
					.min((a, b) -> Float.compare(distance(a), distance(b))).orElse(null));
			float x = GameSave.playerStats.posX, y = GameSave.playerStats.posY;
			if (x < 60 || x > 740 || y < 60 || y > 540) {
				// back from the yard's edge, where it could not step aside
				boolean vertical = y < 60 || y > 540;
				step(vertical, () -> vertical ? 300f : 400f, 10);
				continue;
			}
			if (walker == null) {
				Thread.sleep(100);
				continue;
			}
			float dx = walker.posX - x, dy = walker.posY - y;
			if (Math.abs(dx) < 50) {
				// too close to shoot along the row: a step back
				run.holdUntil(dx > 0 ? "LEFT" : "RIGHT", () -> false, 10);
			} else if (Math.abs(dy) > 8) {
				// onto its row, a stretch at most, as it keeps coming
				step(true, () -> walker.posY, 10);
			} else if (Math.abs(dx) > 240) {
				// out of reach: it comes along the row
				Thread.sleep(100);
			} else {
				if (GameSave.playerStats.sizeX != (dx > 0 ? 3 : 2)) {
					run.pad(dx > 0 ? "RIGHT" : "LEFT");
				}
				run.pad("A");
				Thread.sleep(100);
			}
		}
	}

	private static float distance(app.core.Actor actor) {
		return Math.abs(actor.posX - GameSave.playerStats.posX) + Math.abs(actor.posY - GameSave.playerStats.posY);
	}

	/** Walks the hero by the pad to a spot: down or up to its row, then right or left to it. */
	private void walkTo(int x, int y) throws Exception {
		step(true, () -> (float) y, 150);
		step(false, () -> (float) x, 150);
	}

	/** Holds the pad's direction along one axis toward a coordinate until the hero is within 6 px of it or past it. */
	private void step(boolean vertical, java.util.concurrent.Callable<Float> target, int frames) throws Exception {
		java.util.concurrent.Callable<Float> offset = () -> target.call() - (vertical ? GameSave.playerStats.posY : GameSave.playerStats.posX);
		float sign = Math.signum(offset.call());
		if (Math.abs(offset.call()) > 6) {
			run.holdUntil(vertical ? (sign > 0 ? "DOWN" : "UP") : (sign > 0 ? "RIGHT" : "LEFT"), () -> offset.call() * sign <= 6, frames);
		}
	}

	private static int savedPhase(GameServer server, int id) {
		String record = server.getStore().byId(id).surviveRecord;
		return record == null ? 0 : JsonParser.parseString(record).getAsJsonObject().get("phase").getAsInt();
	}
}
