package testing;

import java.io.File;
import java.nio.file.Files;

import analytics.EventRecorder;
import app.ui.Cheats;
import app.ui.GameApp;
import billing.UnpaidStore;
import desktop.DesktopPlatform;
import platform.BillingBridge;
import server.GameServer;
import signin.SignInStandIn;

/**
 * The desktop start as DesktopLauncher joins it (platform, unpaid store, analytics, sign-in), on
 * the headless backend, against a fresh stand-in server on a free port of this machine.
 */
public final class GameRun {
	public final GameServer server;
	public final GameApp game;
	public final HeadlessGame headless;
	public final EventRecorder analytics = new EventRecorder();

	private GameRun(GameServer server) throws Exception {
		this.server = server;
		if (server != null) {
			Cheats.mainUrl = "http://127.0.0.1:" + server.getPort() + "/";
		} else {
			Cheats.mainUrl = "http://127.0.0.1:1/";
		}
		Cheats.altUrl = Cheats.mainUrl;
		game = new GameApp();
		game.setPlatformHandler(new DesktopPlatform());
		game.setAdHandler(new UnpaidStore());
		game.setAnalyticsHandler(analytics);
		BillingBridge.sdk = new SignInStandIn();
		headless = new HeadlessGame(game, ".prefs-test/" + System.nanoTime() + "/");
	}

	/** A new user's game with the stand-in server running. */
	public static GameRun withServer() throws Exception {
		GameServer server = new GameServer(Files.createTempDirectory("server").toFile(), new File("."));
		server.start(0, 0);
		return new GameRun(server);
	}

	/** A new user's game with no server to answer. */
	public static GameRun withoutServer() throws Exception {
		return new GameRun(null);
	}

	public void stop() throws Exception {
		headless.exit();
		if (server != null) {
			server.stop();
		}
	}
}
