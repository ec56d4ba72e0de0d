package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** Exit asks first: cancel keeps the game, confirm quits through the platform. */
public class ExitTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}


	/** Presses the button until the question, once its box has opened, takes it. */
	private void answer(String button) throws Exception {
		run.headless.await(() -> PathManager.hasPath(), 5000);
		for (int i = 0; i < 100 && run.headless.call(() -> PathManager.hasPath()); i++) {
			run.pad(button);
			Thread.sleep(20);
		}
	}

	@Test
	public void exitQuitsOnlyWhenConfirmed() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		run.headless.call(() -> {
			menu.onButtonClicked(menu.exitButton);
			return null;
		});
		answer("B");
		assertTrue(run.platformCalls.isEmpty());
		run.headless.call(() -> {
			menu.onButtonClicked(menu.exitButton);
			return null;
		});
		answer("A");
		assertEquals("[exitApp]", run.platformCalls.toString());
	}
}
