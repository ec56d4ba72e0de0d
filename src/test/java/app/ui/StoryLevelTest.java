package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** New story from the main menu: the first scene loads, its opening event arms the player, who then
 *  moves with the pad, fires and rolls; story 2 starts its own first scene. */
public class StoryLevelTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aNewStoryLoadsTheFirstSceneWhereThePlayerMovesAndFires() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		assertEquals(1, (int) run.headless.call(() -> GameScreen.instance.battleScreen.player.getLevelNumber()));
		run.pressUntil("A", () -> GameSave.openWeaponUi && GameSave.playerStats.getActiveItem() != null, 30000);
		GunWeapon gun = (GunWeapon) run.headless.call(() -> GameSave.playerStats.getActiveItem());

		float x = run.headless.call(() -> GameSave.playerStats.posX);
		run.hold("RIGHT", 500);
		assertTrue(run.headless.call(() -> GameSave.playerStats.posX) > x);

		int loaded = gun.ammoAmount;
		run.hold("A", 300);
		run.headless.await(() -> gun.ammoAmount < loaded, 5000);

		// a second press of a direction within 300 ms rolls, for the roll's stamina
		int stamina = run.headless.call(() -> GameSave.currentStats[3]);
		run.pad("LEFT");
		run.pad("LEFT");
		assertEquals(stamina - GameConfig.rollUseMp, run.headless.call(() -> GameSave.currentStats[3]), 3); // less what it regained since
	}

	@Test
	public void storyTwoWithoutInheritingStartsItsOwnFirstScene() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		run.pad("A");
		run.headless.await(() -> menu.menuPage == menu.PAGE_STORY_PART, 5000);
		run.pad("DOWN");
		run.pad("A");
		run.headless.await(() -> menu.menuPage == menu.PAGE_STORY_MODE, 5000);
		// New story; "inherit a part-1 save?" answered no where it is asked
		run.pad("A");
		run.pressUntil("B", () -> GameScreen.mode == 4 && GameScreen2.mazeMap != null && GameSave.playerStats != null, 30000);
		assertEquals(2, GameState2.stage);
		assertEquals(1, (int) run.headless.call(() -> GameScreen.instance.battleScreen.player.getLevelNumber()));
	}
}
