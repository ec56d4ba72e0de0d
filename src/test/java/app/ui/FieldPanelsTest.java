package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** In a story level the HUD's health bar opens the hero panel; the field opens the system menu, whose list scrolls by touch to its last entry. */
public class FieldPanelsTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theHeroPanelOpensFromTheHudAndTheSystemMenuFromTheField() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pressUntil("A", () -> GameSave.openRoleInfoUi && !PathManager.hasPath(), 30000);
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.tap(Math.round(30 / Screen.scaleX), Math.round(10 / Screen.scaleY));
		assertTrue(run.headless.call(() -> field.subScreen instanceof HeroPanelScreen));

		run.headless.call(() -> {
			field.closeSubScreen();
			return null;
		});
		run.pastTheTrader();
		run.headless.call(() -> {
			field.openScreenById(3);
			return null;
		});
		assertTrue(run.headless.call(() -> field.subScreen instanceof MainMenu2));

		// its last entry, back to title, lies below the frame: a drag up brings it in, a tap takes it
		java.lang.reflect.Field menuField = MainMenu2.class.getDeclaredField("menu");
		menuField.setAccessible(true);
		MenuWidget menu = (MenuWidget) menuField.get(field.subScreen);
		int x = Math.round((menu.originX + 20) / Screen.scaleX);
		int last = menu.originY + menu.height - menu.rowGap - menu.itemHeight / 2;
		run.drag(x, Math.round((menu.originY + menu.height - 5) / Screen.scaleY), x, Math.round((menu.originY + 5) / Screen.scaleY));
		run.tap(x, Math.round(last / Screen.scaleY));
		assertEquals(LangText.localize("回主菜单"), run.headless.call(() -> menu.getSelectedName()));
		run.tap(x, Math.round(last / Screen.scaleY));
		run.pressUntil("A", () -> GameScreen.mode == 3, 10000);
	}
}
