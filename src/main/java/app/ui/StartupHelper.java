package app.ui;

import app.core.Log;
import com.badlogic.gdx.Gdx;

/**
 * The last step of GameApp.initServices. initGame still runs setupControllers and
 * setupEventHandlers (billing config and product ids) after initServices, and the title menu
 * (MainMenu, which looks up products) must not open before them. So the end of startup is posted
 * to the render thread: it runs once GameApp.create has returned, before the next frame, and sets
 * GameScreen.loaded, which the boot screen (MenuScreen) waits for.
 */
public class StartupHelper {
	public static void run() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				GameScreen.instance.loaded = true;
				Log.debugLog("startup finished");
			}
		});
	}
}
