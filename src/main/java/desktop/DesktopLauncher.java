package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import analytics.EventRecorder;
import app.ui.GameApp;
import billing.UnpaidStore;
import platform.BillingBridge;
import signin.SignInStandIn;

/**
 * Starts the game on the desktop. The working directory holds the bundled assets; the game
 * server's address is the system property game.server (see Cheats.mainUrl).
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        GameApp game = new GameApp();
        game.setPlatformHandler(new DesktopPlatform());
        game.setAdHandler(new UnpaidStore());
        game.setAnalyticsHandler(new EventRecorder());
        BillingBridge.sdk = new SignInStandIn();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Game");
        config.setWindowedMode(960, 540);
        config.setForegroundFPS(60);
        new Lwjgl3Application(game, config);
        // the window has closed, whatever closed it: the HTTP worker, tip and relay threads would keep the process alive
        System.exit(0);
    }
}
