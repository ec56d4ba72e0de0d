package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** A killed hero gets the death menu; reviving on the spot costs the relive's diamonds and is refused without them, taking none;
 *  back to the title asks once, whatever is tapped while it asks. */
public class DeathReliveTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	/** A new story's hero, past the trader, killed: returns the field, its death menu shown. */
	private GameScreen2 deadInTheFirstScene() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pastTheTrader();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.headless.call(() -> {
			GameSave.playerStats.onHit(1, 0, 0, 0);
			return null;
		});
		run.headless.await(() -> field.subMode == 4, 5000);
		return field;
	}

	@Test
	public void aDeadHeroRevivesForDiamondsOnly() throws Exception {
		GameScreen2 field = deadInTheFirstScene();
		int price = run.headless.call(() -> BillingManager.findProduct("com.example.zombiecrisis.relive").level);
		// this test's own data: free diamonds, one short of the relive
		run.headless.call(() -> {
			GameSave.spendDiamond(GameSave.getTotalDiamond());
			GameSave.addDiamond(price - 1);
			return null;
		});

		// the first entry, revive on the spot: too few diamonds, and the refusal takes none
		run.pad("A");
		run.headless.await(() -> PathManager.hasPath(), 5000);
		run.pressUntil("B", () -> !PathManager.hasPath(), 10000);
		assertEquals(4, field.subMode);
		assertEquals(price - 1, (int) run.headless.call(() -> GameSave.getTotalDiamond()));

		// the last diamond
		run.headless.call(() -> {
			GameSave.addDiamond(1);
			return null;
		});
		run.pad("A");
		run.headless.await(() -> field.subMode == 0, 5000);
		assertTrue(run.headless.call(() -> GameSave.currentStats[1] > 0));
		assertEquals(0, (int) run.headless.call(() -> GameSave.getTotalDiamond()));
	}

	@Test
	public void aTapOnTheBackToTitleQuestionLeavesOneQuestion() throws Exception {
		deadInTheFirstScene();
		// the last entry, back to the title; its question's text (y 168) lies over the death menu, between its last two rows
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> PathManager.hasPath(), 5000);
		run.tap(Math.round(Screen.width / 2 / Screen.scaleX), Math.round(168 / Screen.scaleY));
		run.pressUntil("A", () -> GameScreen.mode == 3, 10000);
		assertFalse(run.headless.call(() -> PathManager.hasPath()));
	}
}
