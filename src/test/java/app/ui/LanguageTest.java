package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import app.core.ResourceLoader;
import bridge.FontPool;
import testing.GameRun;

/** Setup → Language: the chosen language is saved, the menus are rebuilt in it and the font has its glyphs. */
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
		// the title's label is drawn in the game's font (font D), each glyph its own, none the '?' it falls back to
		String label = LangText.localize("触摸屏幕开始游戏");
		String drawn = run.headless.call(() -> {
			BitmapFont font = FontPool.fontD.bitmapFont;
			StringBuilder glyphs = new StringBuilder();
			for (GlyphLayout.GlyphRun line : new GlyphLayout(font, label).runs) {
				for (BitmapFont.Glyph glyph : line.glyphs) {
					glyphs.append(glyph == font.getData().missingGlyph ? '?' : (char) glyph.id);
				}
			}
			return glyphs.toString();
		});
		assertEquals(label, drawn);
	}
}
