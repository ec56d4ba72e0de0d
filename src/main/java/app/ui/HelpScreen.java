package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;

/**
 * The in-game help page (GameScreen2.openScreenById(0), the "游戏帮助" entry): the lines between
 * "help:" and "helpEnd" of /data/help.txt (global_conf, one paragraph a line, "|" breaks a line),
 * each localized, in a box that keys 1 and 6 scroll. Key 11 closes it.
 */
public class HelpScreen extends BasePanel {
	private ScrollText text;

	public HelpScreen() {
		int x = getContentX() + 5;
		int y = getBarY() + 10;
		text = new ScrollText((byte) 1, x, y, Screen.width - x * 2, Screen.height - y - getButtonsWidth() - 10, 5);
		String[] lines = CommonUtil.getLines(CommonUtil.loadText("global_conf", "/data/help.txt"), "help:", "helpEnd");
		for (int i = 0; lines != null && i < lines.length; i++) {
			text.addPlain(LangText.localize(lines[i]), "|", 9, 0xF2F2F2);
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
	public boolean canMove(int keyCode) {
		// Every key is consumed; 11 closes through BasePanel.
		super.canMove(keyCode);
		return true;
	}

	@Override
	public void render(Graphics g) {
		drawBackground(g);
		drawHeaderBar(g, 3);
		drawTitle(g, LangText.localize("游戏帮助"));
		text.render(g);
		text.handleInput();
		drawBottomBar(g, (byte) 5);
		super.render(g);
	}
}
