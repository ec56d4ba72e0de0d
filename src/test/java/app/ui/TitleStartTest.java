package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.core.StorageUtils;
import testing.GameRun;

/** Boot, then a touch on the title runs the start-up chain against the server and opens the main menu. */
public class TitleStartTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}


	@Test
	public void touchingTheTitleLogsInLoadsTheConfigAndShowsTheMainMenu() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toTitle();
		assertEquals(menu.LOAD_WAIT_TOUCH, menu.loadState);
		run.tap(480, 270);
		run.headless.await(() -> menu.loadState == menu.LOAD_MENU, 30000);
		assertEquals(menu.PAGE_MAIN, menu.menuPage);
		assertTrue(GameState.playerId > 0);
		// the account the server made is the one saved on this device
		assertTrue(StorageUtils.getAccount().contains("\"playerId\":" + GameState.playerId));
		// the server's config files are kept for the next start
		assertNotNull(StorageUtils.getEncryptedPref("global_conf", "lang.txt"));
		assertTrue(run.analytics.events.contains("af_install"));
	}
}
