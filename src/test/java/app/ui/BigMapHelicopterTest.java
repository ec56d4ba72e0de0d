package app.ui;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** At the street's helicopter the search button opens the big map by helicopter; the yard's marker enters scene 2. */
public class BigMapHelicopterTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theHelicopterTakesTheHeroToTheYard() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();

		// past the car, the helicopter (x 560-660) is offered
		run.openBigMapAt(1106);
		run.travelRight(() -> field.player.getLevelNumber() == 2);
	}
}
