package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import signin.SignInStandIn;
import testing.GameRun;

/** Binding a Google sign-in to the account from the title menu, then deleting the account. */
public class AccountTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		SignInStandIn.googleToken = null;
		run.stop();
	}

	@Test
	public void aGoogleSignInIsBoundOnTheServerAndTheAccountCanBeDeleted() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		int id = GameState.playerId;

		SignInStandIn.googleToken = "ann@example.org";
		run.headless.call(() -> {
			menu.onButtonClicked(menu.googleButton);
			return null;
		});
		// confirm the question once its box has opened
		run.headless.await(() -> {
			PathManager.sendAction(8);
			return "ann@example.org".equals(GameState.googleUserName);
		}, 20000);
		assertEquals(id, run.server.getStore().byGoogleId("ann@example.org").id);

		run.headless.call(() -> {
			GameState.deleteAccount();
			return null;
		});
		run.headless.await(() -> GameState.playerId == 0, 20000);
		assertNull(run.server.getStore().byId(id));
	}
}
