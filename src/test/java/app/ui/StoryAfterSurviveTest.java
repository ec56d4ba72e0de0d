package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** A story begun after a survive run carries nothing of it: no survive waves, none of its drops. */
public class StoryAfterSurviveTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aStoryBegunAfterASurviveRunCarriesNothingOfIt() throws Exception {
		run = GameRun.withServer();
		// new game, easy; the pistol and rounds it drops are left lying
		run.newSurvive();
		long surviveStart = SurviveGame.getInstance().startTime;

		// System → Back to title (MainMenu2's entry asks this), confirmed
		run.headless.call(() -> {
			PathManager.requestAction(LangText.localize("确定回主菜单吗？"), (byte) 2);
			return null;
		});
		run.pressUntil("A", () -> GameScreen.mode == 3, 10000);
		// Story (the title keeps Survive focused), Story 1, New story
		MainMenu title = run.menu();
		run.pad("UP");
		run.pad("A");
		run.headless.await(() -> title.menuPage == title.PAGE_STORY_PART, 10000);
		run.pad("A");
		run.headless.await(() -> title.menuPage == title.PAGE_STORY_MODE, 10000);
		run.pressUntil("A", () -> GameScreen.mode == 4 && GameScreen.instance.battleScreen != null
				&& GameScreen.instance.battleScreen.player != null && GameScreen.instance.battleScreen.player.getLevelNumber() == 1, 30000);

		// the hero stands where the run's pistol lay, past the time its first wave would come (a 10 s wait,
		// then a walker every 1.5 s that sees the whole map)
		run.standAt(317, 473);
		Thread.sleep(Math.max(1000, surviveStart + 13000 - System.currentTimeMillis()));
		assertEquals(0, (long) run.headless.call(() -> Arrays.stream(GameScreen2.mazeMap.sprites)
				.filter(s -> s instanceof Enemy && ((Enemy) s).sightRange == 0x7FFF).count()));
		assertNull(run.headless.call(() -> GameSave.teamWeapons));
	}
}
