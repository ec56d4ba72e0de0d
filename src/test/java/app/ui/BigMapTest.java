package app.ui;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** At the street's sign post the search button opens the big map; walking to the yard's marker loads scene 2. */
public class BigMapTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theBigMapTakesTheHeroToTheYard() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();

		// past the trader, the sign post (x 220-420) is offered
		run.openBigMapAt(1103);
		run.travelRight(() -> field.player.getLevelNumber() == 2);
	}
}
