package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import drawing.Graphics;

/**
 * The screen list of the field (GameScreen2.openScreenById(4)): one entry per in-game screen the
 * save has opened (GameSave.open*Ui flags), and choosing one opens that screen on top, as
 * HeroPanelScreen and MainMenu2 open theirs. Entry values are openScreenById's numbers:
 * 0 help, 1 hero panel, 3 system menu, 5 challenges, 11 weapons; 21 is the task list.
 */
public class ScreenManagerPanel extends BasePanel {
	private MenuWidget menu;

	public ScreenManagerPanel() {
		int menuX = getContentX() + 10;
		int menuY = getBarY() + 10;
		menu = new MenuWidget((byte) 1, menuX, menuY, Screen.width - 35, Screen.height - menuY - getButtonsWidth() - 10, 5, CommonUtil.getMode() + 10, 10);
		if (GameSave.openRoleInfoUi) {
			menu.addItem(0, 1, 0, LangText.localize("角色"), null, null);
		}
		if (GameSave.openWeaponUi && GameSave.teamWeapons != null) {
			menu.addItem(0, 11, 0, LangText.localize("武器"), null, null);
		}
		menu.addItem(0, 21, 0, LangText.localize("任务"), null, null);
		menu.addItem(0, 5, 0, LangText.localize("挑战"), null, null);
		if (GameSave.openSysUi) {
			menu.addItem(0, 3, 0, LangText.localize("系统"), null, null);
		}
		menu.addItem(0, 0, 0, LangText.localize("游戏帮助"), null, null);
		menu.setSelected(0);
	}

	private void openSelected() {
		int id = menu.getSelectedValue();
		if (id == 1) {
			addChild(new HeroPanelScreen());
		} else if (id == 11) {
			addChild(new WeaponSelectPanel());
		} else if (id == 21) {
			addChild(new TaskPanel());
		} else if (id == 5) {
			addChild(new ChallengeScreen());
		} else if (id == 3) {
			addChild(new MainMenu2());
		} else if (id == 0) {
			addChild(new HelpScreen());
		}
	}

	@Override
	public boolean isFinished() {
		// Opened inside another panel, BasePanel only detaches it; opened by openScreenById it
		// closes the battle screen's sub-screen.
		boolean nested = getParent() != null;
		if (super.isFinished()) {
			return true;
		}
		if (!nested) {
			GameScreen2.instance.closeSubScreen();
		}
		return true;
	}

	@Override
	public boolean canMove(int code) {
		if (super.canMove(code)) {
			return true;
		}
		if (code == KeyCodes.keyMenu || code == 8 || code == 10) {
			openSelected();
		} else if (code == 1 || code == 6) {
			menu.handleKey(code, true);
		}
		return true;
	}

	@Override
	public boolean canMoveTo(int x, int y) {
		if (super.canMoveTo(x, y)) {
			return true;
		}
		// As in MainMenu2, a press result of 2 (the selected entry tapped again) opens it.
		if (menu.handlePress(x, y) == 2) {
			openSelected();
		}
		return true;
	}

	@Override
	public void render(Graphics g) {
		drawBackground(g);
		drawHeaderBar(g, 3);
		menu.paint(g);
		drawBottomBar(g, (byte) 2);
		super.render(g);
	}
}
