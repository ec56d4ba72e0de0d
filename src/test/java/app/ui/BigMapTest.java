package app.ui;

import static org.junit.Assert.assertTrue;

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

		// past the trader, the sign post (x 220-420) is offered; the touch search button uses it
		run.pressUntil("RIGHT", () -> GameSave.playerStats.posX > 220 && field.world.hasPending, 10000);
		run.tap(Math.round(field.searchButton.x / Screen.scaleX), Math.round(field.searchButton.y / Screen.scaleY));
		run.headless.await(() -> field.subScreen instanceof BigMapPanel, 5000);

		// the cursor, from the street's marker, right to the yard's; confirm there
		long end = System.currentTimeMillis() + 15000;
		while (run.headless.call(() -> field.player.getLevelNumber()) != 2) {
			assertTrue("not travelled to the yard", System.currentTimeMillis() < end);
			run.hold("RIGHT", 50);
			run.pad("A");
		}
	}
}
