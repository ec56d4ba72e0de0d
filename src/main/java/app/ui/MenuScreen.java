package app.ui;

import app.core.KeyCodes;
import drawing.Graphics;

/**
 * GameScreen mode 2: the boot screen that GameApp.initServices opens (GameScreen.showMenu). It
 * shows a loading line until startup has finished (GameScreen.loaded, set by StartupHelper once
 * GameApp.create has returned) and then opens the title menu (GameScreen.openShop, mode 3).
 * Mode 2 receives key presses only, never touch, so it goes on by itself. It stays up at least
 * MIN_SHOW_MS (a chosen value) so it is seen; a confirm key (8, 10 or keyMenu) skips that wait.
 */
public class MenuScreen {
	static final long MIN_SHOW_MS = 1000L;

	private final long shownAt;
	private boolean skipWait;
	/** Made on the first frame: LoadingText reads the font, which GameScreen.paint sets up. */
	private LoadingText loadingText;

	public MenuScreen() {
		this.shownAt = System.currentTimeMillis();
	}

	public void onKey(int keyCode) {
		if (keyCode == 8 || keyCode == 10 || keyCode == KeyCodes.keyMenu) {
			this.skipWait = true;
		}
	}

	public void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		g.resetColor();
		if (this.loadingText == null) {
			this.loadingText = new LoadingText(LangText.localize("加载中"));
		}
		this.loadingText.render(g);
		if (GameScreen.instance.loaded && (this.skipWait || System.currentTimeMillis() - this.shownAt >= MIN_SHOW_MS)) {
			GameScreen.instance.openShop();
		}
	}
}
