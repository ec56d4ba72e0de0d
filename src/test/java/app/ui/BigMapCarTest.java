package app.ui;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** At the street's car the search button opens the big map by car; the yard's marker starts a drive that ends in scene 2. */
public class BigMapCarTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theCarDrivesTheHeroToTheYard() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();

		// past the sign post, the car (x 440-540) is offered; the yard's marker loads the drive and it runs
		run.openBigMapAt(1105);
		run.travelRight(() -> GameScreen.mode == 4 && field.subMode == 8);
		// at the drive's end the hero is in the yard
		run.headless.await(() -> field.subMode == 0 && field.player.getLevelNumber() == 2, 60000);
	}
}
