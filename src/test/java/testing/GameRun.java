package testing;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;

import analytics.EventRecorder;
import app.ui.Cheats;
import app.ui.GameApp;
import app.ui.GamepadListener;
import billing.UnpaidStore;
import desktop.DesktopPlatform;
import platform.BillingBridge;
import server.GameServer;
import signin.SignInStandIn;

/**
 * The desktop start as DesktopLauncher joins it (platform, unpaid store, analytics, sign-in), on
 * the headless backend, against a stand-in server on a free port of this machine. The desktop
 * platform keeps what the game asks of the system (links, exit) instead of doing it.
 */
public final class GameRun {
	public final GameServer server;
	public final GameApp game;
	public final HeadlessGame headless;
	public final EventRecorder analytics = new EventRecorder();
	public final List<String> platformCalls = new ArrayList<>();
	public final String prefs;
	/** What closing the message the game shows now does (the platform's message is a system dialog). */
	private volatile net.DialogCallback message;

	private GameRun(GameServer server, String prefs) throws Exception {
		this.server = server;
		this.prefs = prefs;
		Cheats.mainUrl = server != null ? "http://127.0.0.1:" + server.getPort() + "/" : "http://127.0.0.1:1/";
		Cheats.altUrl = Cheats.mainUrl;
		game = new GameApp();
		game.setPlatformHandler(new DesktopPlatform() {
			@Override
			public void openUrl(String url) {
				platformCalls.add("openUrl " + url);
			}

			@Override
			public void exitApp() {
				platformCalls.add("exitApp");
			}

			@Override
			public void showMessageWithCallback(String text, net.DialogCallback callback) {
				if (callback != null) {
					message = callback;
				}
			}
		});
		game.setAdHandler(new UnpaidStore());
		game.setAnalyticsHandler(analytics);
		BillingBridge.sdk = new SignInStandIn();
		headless = new HeadlessGame(game, prefs);
		// a new game process has no dialogs, no chat bubble and no story: drop what an earlier game of this JVM left
		app.ui.PathManager.reset();
		java.lang.reflect.Field bubble = app.ui.ChatBubble.class.getDeclaredField("current");
		bubble.setAccessible(true);
		bubble.set(null, null);
		app.ui.GameSave.resetAllState();
	}

	/** A new user's game with the stand-in server running. */
	public static GameRun withServer() throws Exception {
		return withServer(newServer(), ".prefs-test/" + System.nanoTime() + "/");
	}

	/** The game of the user whose preferences are in prefs, against server. */
	public static GameRun withServer(GameServer server, String prefs) throws Exception {
		return new GameRun(server, prefs);
	}

	public static GameServer newServer() throws Exception {
		GameServer server = new GameServer(Files.createTempDirectory("server").toFile(), new File("."));
		server.start(0, 0);
		return server;
	}

	/** A new user's game with no server to answer. */
	public static GameRun withoutServer() throws Exception {
		return new GameRun(null, ".prefs-test/" + System.nanoTime() + "/");
	}

	/** Boots to the title (waiting for a touch); returns its menu. */
	public app.ui.MainMenu toTitle() throws Exception {
		headless.await(() -> app.ui.GameScreen.mode == 3 && app.ui.GameScreen.instance.shopScreen != null, 15000);
		return menu();
	}

	/** Boots to the title and runs its start-up chain; returns the main menu (page S). */
	public app.ui.MainMenu toMainMenu() throws Exception {
		app.ui.MainMenu menu = toTitle();
		headless.call(() -> menu.checkCollision(0, 240, 160));
		headless.await(() -> menu.loadState == menu.LOAD_MENU, 30000);
		return menu;
	}

	/** From the main menu, Story → Story 1 → New story, until the first scene's player is there. */
	public void newStory() throws Exception {
		toMainMenu();
		pad("A");
		pad("A");
		pad("A");
		headless.await(() -> app.ui.GameScreen.mode == 4 && app.ui.GameScreen2.mazeMap != null
				&& app.ui.GameSave.playerStats != null, 30000);
	}

	/** From the main menu, Survive → New game → the first (easy) difficulty, until the run's field is free. */
	public void newSurvive() throws Exception {
		app.ui.MainMenu menu = toMainMenu();
		pad("DOWN");
		pad("A");
		headless.await(() -> menu.menuPage == menu.PAGE_SURVIVE, 10000);
		pad("A");
		pressUntil("A", () -> app.ui.GameScreen.mode == 4 && app.ui.GameScreen2.mazeMap != null
				&& app.ui.SurviveGame.getInstance() != null && !app.ui.PathManager.hasPath(), 30000);
	}

	/** In the new story's first scene: through the opening and the trader's events, until the field is free. */
	public void pastTheTrader() throws Exception {
		pressUntil("A", () -> app.core.CommonUtil.containsInt(app.ui.GameSave.finishedEvents, 1101)
				&& !app.ui.GameScreen.instance.battleScreen.world.busy && !app.ui.PathManager.hasPath(), 30000);
	}

	/** In a story scene: right until the travel point eventId is offered, then the touch search button, until its big map is open. */
	public void openBigMapAt(int eventId) throws Exception {
		app.ui.GameScreen2 field = app.ui.GameScreen.instance.battleScreen;
		pressUntil("RIGHT", () -> field.world.hasPending && field.world.pendingEvent.id == eventId, 20000);
		tap(Math.round(field.searchButton.x / app.ui.Screen.scaleX), Math.round(field.searchButton.y / app.ui.Screen.scaleY));
		headless.await(() -> field.subScreen instanceof app.ui.BigMapPanel, 5000);
	}

	/**
	 * On the big map: the cursor right and confirm, until arrived holds. Each step holds RIGHT for 7
	 * frames (about 21 px: out of the street marker's 15 px pull, within the yard's 30 px) and waits
	 * for the pull onto a marker before confirming; frames are counted, so a loaded machine's slow
	 * frames change nothing.
	 */
	public void travelRight(java.util.concurrent.Callable<Boolean> arrived) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!headless.call(arrived)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not travelled" + fieldState());
			}
			holdUntil("RIGHT", () -> false, 6);
			int up = headless.call(() -> app.ui.GameScreen.instance.frameCount);
			headless.await(() -> app.ui.GameScreen.instance.frameCount >= up + 20, 5000);
			pad("A");
		}
	}

	/** The save spot's action in a story level: the slot list, then the first slot, until the server holds it. */
	public void saveInFirstSlot() throws Exception {
		int id = app.ui.GameState.playerId;
		headless.call(() -> {
			app.ui.GameScreen.instance.battleScreen.player.openSaveMenu();
			return null;
		});
		pressUntil("A", () -> server.getStore().byId(id).storyRecords.containsKey("1"), 20000);
	}

	/** The game's current title menu (a new one after a language change). */
	public app.ui.MainMenu menu() throws Exception {
		return headless.call(() -> app.ui.GameScreen.instance.shopScreen);
	}

	/** A gamepad button pressed and released, as libGDX's controllers hand it to GamepadListener. */
	public void pad(String button) throws Exception {
		int code = Pad.code(button);
		headless.call(() -> GamepadListener.getInstance().buttonDown(Pad.CONTROLLER, code));
		headless.call(() -> GamepadListener.getInstance().buttonUp(Pad.CONTROLLER, code));
	}

	/** A gamepad button held down for a while. */
	public void hold(String button, long millis) throws Exception {
		int code = Pad.code(button);
		headless.call(() -> GamepadListener.getInstance().buttonDown(Pad.CONTROLLER, code));
		Thread.sleep(millis);
		headless.call(() -> GamepadListener.getInstance().buttonUp(Pad.CONTROLLER, code));
	}

	/**
	 * A gamepad button held down until the condition holds or a number of the game's frames have
	 * passed (counted, so that a loaded machine's slow frames change nothing).
	 */
	public void holdUntil(String button, java.util.concurrent.Callable<Boolean> condition, int frames) throws Exception {
		int code = Pad.code(button);
		headless.call(() -> GamepadListener.getInstance().buttonDown(Pad.CONTROLLER, code));
		int down = headless.call(() -> app.ui.GameScreen.instance.frameCount);
		headless.await(() -> condition.call() || app.ui.GameScreen.instance.frameCount >= down + frames, 5000 + frames * 100L);
		headless.call(() -> GamepadListener.getInstance().buttonUp(Pad.CONTROLLER, code));
	}

	/** Presses the button (e.g. through dialogs and events) until the condition holds. */
	public void pressUntil(String button, java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!headless.call(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out pressing " + button + fieldState());
			}
			pad(button);
			Thread.sleep(50);
		}
	}

	/** The hero and the field as a timed-out wait left them, for its message. */
	private String fieldState() throws Exception {
		return headless.call(() -> {
			app.ui.GameScreen2 field = app.ui.GameScreen.instance == null ? null : app.ui.GameScreen.instance.battleScreen;
			app.ui.Player hero = app.ui.GameSave.playerStats;
			return field == null || hero == null ? "" : " (hero at " + hero.posX + "," + hero.posY + " in state " + hero.layer
					+ ", sub-mode " + field.subMode + (field.cheatClean ? "" : ", " + field.cheatMessage) + ")";
		});
	}

	/** The player's OK on the message the game shows, once it shows one that does something when closed. */
	public void closeMessage(long millis) throws Exception {
		headless.await(() -> message != null, millis);
		net.DialogCallback closed = message;
		message = null;
		headless.call(() -> {
			closed.onClose();
			return null;
		});
	}

	/** A touch pressed and released at a point of the window. */
	public void tap(int x, int y) throws Exception {
		headless.call(() -> {
			com.badlogic.gdx.Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
			com.badlogic.gdx.Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
			return null;
		});
	}

	/** A touch pressed at a point of the window, dragged in steps to another and released there. */
	public void drag(int x, int y, int toX, int toY) throws Exception {
		headless.call(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
		for (int i = 1; i <= 10; i++) {
			int stepX = x + (toX - x) * i / 10, stepY = y + (toY - y) * i / 10;
			headless.call(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().touchDragged(stepX, stepY, 0));
		}
		headless.call(() -> com.badlogic.gdx.Gdx.input.getInputProcessor().touchUp(toX, toY, 0, 0));
	}

	/** Places the hero on a spot of the scene (a test's shortcut past the walk there). */
	public void standAt(int x, int y) throws Exception {
		headless.call(() -> {
			app.ui.GameSave.playerStats.setPosition(x, y);
			return null;
		});
		Thread.sleep(300);
	}

	/**
	 * As a player fells scene 1's walker from the trader's spot: a step down to its line (shots from
	 * above miss a walker that stands lower and never turns to come), right into the pistol's reach,
	 * then fire until it falls.
	 */
	public void shootFromItsLine(app.ui.Enemy walker) throws Exception {
		pressUntil("DOWN", () -> app.ui.GameSave.playerStats.posY >= walker.posY - 2, 5000);
		pressUntil("RIGHT", () -> app.ui.GameSave.playerStats.posX >= 230, 10000);
		pressUntil("A", () -> walker.health <= 0, 20000);
	}

	/** Stands the hero in the pistol's reach, level with the enemy, whenever it is out of line; faces it and fires until it falls. */
	public void shootDown(app.ui.Enemy enemy) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (headless.call(() -> enemy.health > 0)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the enemy still stands");
			}
			float dx = enemy.posX - app.ui.GameSave.playerStats.posX;
			float dy = enemy.posY - app.ui.GameSave.playerStats.posY;
			if (Math.abs(dy) > 12 || Math.abs(dx) < 60 || Math.abs(dx) > 150) {
				int side = enemy.posX > 200 ? -100 : 100;
				standAt((int) enemy.posX + side, (int) enemy.posY);
				pad(side < 0 ? "RIGHT" : "LEFT");
			}
			pad("A");
		}
	}

	public void stop() throws Exception {
		headless.exit();
		if (server != null) {
			server.stop();
		}
	}

	/** A gamepad with the standard layout. */
	static final class Pad extends ControllerMapping {
		static final Pad MAPPING = new Pad();
		static final Controller CONTROLLER = (Controller) Proxy.newProxyInstance(Pad.class.getClassLoader(),
				new Class<?>[] {Controller.class}, (p, m, a) -> {
					switch (m.getName()) {
					case "getMapping":
						return MAPPING;
					case "getName":
						return "pad";
					default:
						Class<?> r = m.getReturnType();
						return r == boolean.class ? false : r == int.class ? 0 : r == float.class ? 0f : null;
					}
				});

		Pad() {
			super(0, 1, 2, 3, 0, 1, 2, 3, 4, 6, 9, 15, 10, 16, 11, 12, 13, 14, 7, 8);
		}

		static int code(String button) {
			switch (button) {
			case "A":
				return MAPPING.buttonA;
			case "B":
				return MAPPING.buttonB;
			case "X":
				return MAPPING.buttonX;
			case "R1":
				return MAPPING.buttonR1;
			case "START":
				return MAPPING.buttonStart;
			case "UP":
				return MAPPING.buttonDpadUp;
			case "DOWN":
				return MAPPING.buttonDpadDown;
			case "LEFT":
				return MAPPING.buttonDpadLeft;
			case "RIGHT":
				return MAPPING.buttonDpadRight;
			default:
				throw new IllegalArgumentException(button);
			}
		}
	}
}
