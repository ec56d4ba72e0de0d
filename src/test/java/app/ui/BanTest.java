package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import server.GameServer;
import testing.GameRun;

/** A cheat report sent in the background bans the account; the next start offers the unban purchase. */
public class BanTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aReportedCheatBansTheAccountAndTheNextLoginOffersTheUnban() throws Exception {
		GameServer server = GameRun.newServer();
		run = GameRun.withServer(server, ".prefs-test/" + System.nanoTime() + "/");
		run.toMainMenu();
		int id = GameState.playerId;
		// as the battle screen reports a money mismatch
		run.headless.call(() -> {
			NetworkClient.sendBan("Free money");
			return null;
		});
		run.headless.await(() -> server.getStore().byId(id).banned, 10000);
		assertEquals("Free money", server.getStore().byId(id).banReason);

		run.headless.exit();
		run = GameRun.withServer(server, run.prefs);
		MainMenu menu = run.toTitle();
		run.headless.call(() -> menu.checkCollision(0, 240, 160));
		run.headless.await(() -> menu.banDialogShown, 20000);
		assertEquals(id, GameState.playerId);
		// declining the unban leaves the account banned and the title waiting
		for (int i = 0; i < 200 && run.headless.call(() -> PathManager.hasPath()); i++) {
			run.pad("B");
			Thread.sleep(20);
		}
		assertEquals(menu.LOAD_WAIT_TOUCH, menu.loadState);
		assertTrue(server.getStore().byId(id).banned);
	}
}
