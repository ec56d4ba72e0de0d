package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.After;
import org.junit.Test;

import app.core.ResourceLoader;
import testing.GameRun;

/** Setup → Language: the chosen language is saved and the menus are rebuilt in it. */
public class LanguageTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void choosingChineseSavesItAndTheTextsChange() throws Exception {
		run = GameRun.withServer();
		MainMenu menu = run.toMainMenu();
		assertEquals("Quit the game?", LangText.localize("确定退出游戏吗？"));
		run.headless.call(() -> {
			menu.onButtonClicked(menu.setupButton);
			return null;
		});
		// the third row opens the languages; the grid starts on the current one, English
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("A");
		run.pad("UP");
		run.pad("A");
		assertEquals("zh", ResourceLoader.getLanguage());
		assertEquals("确定退出游戏吗？", LangText.localize("确定退出游戏吗？"));
		assertNotSame(menu, run.menu());
	}
}
