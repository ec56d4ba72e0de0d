/*
 * Checks that picking Drive on the title menu, then its first entry, eventually puts the battle
 * screen into its drive sub-mode.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** Drive → Challenge → Easy: the race runs on the battle screen's drive sub-mode. */
public class DriveTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aDriveChallengeStartsTheRace() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		// Two rows down from Story is the Drive entry.
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		assertEquals(menu.PAGE_DRIVE, menu.menuPage);
		run.pad("A");
		// Mode 4 with sub-mode 8 is the running race.
		run.pressUntil("A", () -> GameScreen.mode == 4 && GameScreen.instance.battleScreen != null
				&& GameScreen.instance.battleScreen.subMode == 8, 30000);
	}
}
