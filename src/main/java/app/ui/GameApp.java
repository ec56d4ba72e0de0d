/*
 * Runs the libGDX application. create calls initGame, which records the static instance and main
 * thread, sets the frame interval, builds the camera, sprite batch and virtual screen size, and
 * then starts services, gamepads and billing queries. setupScreenSize has to come before
 * initServices, because initServices hands spriteBatch to BillingBridge.init and scales input with
 * Screen.scaleX and scaleY. initServices also calls BillingBridge.analytics and, when debug is on,
 * BillingBridge.platform, so the setters at the end of the class have to run before create. Each
 * render draws the scene and overlays, reads the profiler's draw-call count, and then sleeps off
 * whatever is left of the frame interval to cap the frame rate.
 */
package app.ui;

import platform.BillingBridge;
import bridge.FontPool;
import app.core.CommonUtil;
import app.core.Log;
import app.core.ResourceLoader;
import app.core.StorageUtils;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.utils.ScreenUtils;
import drawing.Graphics;
import java.util.ArrayList;
import net.AnalyticsHandler;
import net.BillingPlatform;
import net.Inventory;
import net.Platform;

public class GameApp extends ApplicationAdapter {
	

	
	public static GameApp instance;
	/**
	 * Static, so setFrameRate affects every instance. At 60 fps this is 1000000000 / 60 = 16666666
	 * ns.
	 */
	private static long frameIntervalNanos = 1000000000L / GameConfig.defaultFps;
	private long frameStartNanos = System.nanoTime();
	
	private static ArrayList<String> debugLines  = new ArrayList<>();
	

	
	int drawCalls;
	
	
	GameScreen battleScene;

	Graphics graphics;
	private OrthographicCamera camera;
	SpriteBatch spriteBatch;
	GLProfiler mapRenderer;
	GameInputProcessor inputHandler;
	

	
	/**
	 * Each debug line is drawn at x = 2 and one font line height below the previous one.
	 */
	private void drawDebugLines() {
		
		if (debugLines != null) {


			graphics.setColor(255, 255, 255, 255);
			
			for (int i=0;i<debugLines.size();i++) {
				String str = debugLines.get(i);
				graphics.drawText(str,2,2+BillingBridge.defaultFont.getLineHeight()*i,9);
				
			}
		}
	}
	
	private void drawFpsOverlay() {
		
		int fps = Gdx.graphics.getFramesPerSecond();
		CommonUtil.useFontC();
		


		graphics.setColor(255, 255, 255, 255);
		graphics.drawText("fps="+fps+ " drawcall="+drawCalls,Screen.width*3/4,0,10);
		

	}
	
	/**
	 * Only the left and right safe insets are used: it takes the larger one and returns it only
	 * when it exceeds 30 pixels. For example, insets of 44 and 0 give 44, while 20 and 0 give 0.
	 */
	private int getNotchHeight() {
			
			Gdx.graphics.getSafeInsetTop();
			Gdx.graphics.getSafeInsetBottom();
			
			int primaryFps =  Gdx.graphics.getSafeInsetLeft();
			int otherFps =  Gdx.graphics.getSafeInsetRight();
			int notchHeight = Math.max(primaryFps,otherFps);

			return notchHeight > 30 ? notchHeight : 0;
			
		}
		
	
	private void initGame() {
		
		instance = this;
		BillingBridge.mainThread = Thread.currentThread();
	
		setFrameRate(GameConfig.defaultFps);
		setupScreenSize();
		initServices();
		setupControllers();
		setupEventHandlers();
	}
	
	private void initServices() {

		if (Cheats.debugEnabled) {
			Log.debugLog("apk sign Key="+BillingBridge.platform.getSignatureHash());
		}

		// The graphics wrapper is created before BillingBridge.init and the font pool, which the
		// scene and overlays draw through.
		graphics = new Graphics(); 
	
		BillingBridge.init(spriteBatch);
		ResourceLoader.initRootFolder();
		FontPool.init();

		BillingBridge.analytics.init();

		GameState.loadAccount();
		// After loadAccount, a playerId of 0 is what triggers the install event.
		if (GameState.playerId==0) 
			BillingBridge.analytics.trackEvent("af_install");
		NetworkClient.connect();
		// The multiplayer client's listener and player list, before a story level can connect (BattleScene).
		GameServerClient.init();
		LangText.loadLangTable();

		battleScene = new GameScreen();
		
		inputHandler = new GameInputProcessor();
		// Scaling the input processor lets touch positions in device pixels map onto virtual
		// screen coordinates.
		inputHandler.setScale(Screen.scaleX, Screen.scaleY);
		Gdx.input.setInputProcessor(inputHandler);
		
		
		// Each of the four stored switches is parsed as a boolean and falls back to true when the
		// preference has never been saved.
		if ( StorageUtils.getGlobalPref("musicSwitch")!=null ) {
			GameSave.openMissionUi = CommonUtil.parseBoolean(StorageUtils.getGlobalPref("musicSwitch"));
		}
		else {
			GameSave.openMissionUi = true;
		}
		
		if ( StorageUtils.getGlobalPref("soundSwitch")!=null ) {
			GameSave.openMechUi = CommonUtil.parseBoolean(StorageUtils.getGlobalPref("soundSwitch"));
		}
		else {
			GameSave.openMechUi = true;
		}
		
		if ( StorageUtils.getGlobalPref("show_enemy_hp")!=null ) {
			GameState2.showEnemyHp = CommonUtil.parseBoolean(StorageUtils.getGlobalPref("show_enemy_hp"));
		}
		else {
			GameState2.showEnemyHp = true;
		}
		
		if ( StorageUtils.getGlobalPref("double_click_roll")!=null ) {
			GameState2.doubleClickRoll = CommonUtil.parseBoolean(StorageUtils.getGlobalPref("double_click_roll"));
		}
		else {
			GameState2.doubleClickRoll = true;
		}

		battleScene.showMenu();

		StartupHelper.run();
	}
	
	/**
	 * Loads the billing config, refreshes product ids and prices, and then queries inventory. Only
	 * a successful query triggers fetchPrices; a failure is ignored.
	 */
	private void setupEventHandlers() {
		
		BillingConfig.load();
		

		BillingManager.reloadProductIds();
		BillingManager.getInstance().queryPrices(BillingConfig.productDescs);
		BillingManager.getInstance().release();
		
		BillingManager.getInstance().queryInventory(new Inventory() {
			
			@Override
			public void onSuccess() {
				BillingManager.fetchPrices();
			}
			
			@Override
			public void onFailure(String err) {
				
				
			}
			
		});

		
	}
	private void setupScreenSize() {
	
		mapRenderer = new GLProfiler(Gdx.graphics); 
		mapRenderer.enable();

		float actualWidth = Gdx.graphics.getWidth();
		float actualHeight = Gdx.graphics.getHeight();
		
		Log.debugLog("屏幕实际宽="+actualWidth);
		Log.debugLog("屏幕实际高="+actualHeight);

		Screen.cameraX = (int) actualWidth;
		Screen.cameraY = (int) actualHeight;
		// The virtual height is fixed and the width follows the device aspect ratio. For example,
		// a 2400x1080 display with a height of 480 gives a width of 1066 and scaleX of about
		// 0.444.
		Screen.width = (int)(Screen.height * (actualWidth/actualHeight));

		
		Log.debugLog("游戏虚拟屏幕宽="+Screen.width);
		Log.debugLog("游戏虚拟屏幕高="+Screen.height);
		
		Screen.scaleX = Screen.width / actualWidth;
		Screen.scaleY = Screen.height / actualHeight;
	
		Log.debugLog("Config.xScale="+Screen.scaleX);
		Log.debugLog("Config.yScale="+Screen.scaleY);

		camera = new OrthographicCamera();
		// With true, the camera's y axis points down, so y = 0 is the top of the screen.
		camera.setToOrtho(true, Screen.width,Screen.height);
		camera.update();
		
		int notchHeight = getNotchHeight();
		
		// The notch padding is converted into virtual units and taken off both sides. It is
		// removed after the camera is built, so the camera still spans the full width while
		// Screen.width excludes the padding: a 44-pixel notch gives 19 and a width of 1066 - 38 =
		// 1028.
		Screen.defaultPadding = (int) (notchHeight*Screen.scaleX);

		Screen.width = Screen.width - Screen.defaultPadding*2;
		
		spriteBatch = new SpriteBatch();
		spriteBatch.setProjectionMatrix(camera.combined);
	}

	@Override
	public void resume() {
		
		Log.debugLog("on resume");

	}
	
	@Override
	public void pause() {
		
		Log.debugLog("on pause");
	
	}
	
	@Override
	public void resize(int width, int height) {
		
		Log.debugLog("on resize");
		
	}

	@Override
	public void create() {
		
		initGame();
		
	}

	@Override
	public void dispose() {
		
		mapRenderer.disable();
		

		
		MusicManager.disposeAll();
		SoundRegistry.disposeAll();
		
		
	
		spriteBatch.dispose();

	}

	@Override
	public void render() {
	
		ScreenUtils.clear(0f, 0f, 0f, 1f);
		
		spriteBatch.begin();

		graphics.begin(BillingBridge.bgColor);


		// Timing starts after the clear and the begin calls, so only the scene and overlay work
		// counts toward the frame budget.
		frameStartNanos = System.nanoTime();
		
		battleScene.render(graphics);
		
		if (Cheats.showFps) drawFpsOverlay();
		
		if (Cheats.debugEnabled) drawDebugLines();
		

		spriteBatch.end();
		
		// The count is read after end() so that it includes the final flush, and it is reset for
		// the next frame. The fps overlay therefore shows the previous frame's count.
		drawCalls = mapRenderer.getDrawCalls();
		
		mapRenderer.reset();
		
		long elapsedNanos = System.nanoTime() - frameStartNanos;
		
		if (elapsedNanos < frameIntervalNanos) { 
			
			long remaining = frameIntervalNanos - elapsedNanos;
			try {
				
				// The remaining nanoseconds are split into milliseconds plus a nanosecond
				// remainder: 5300000 ns becomes sleep(5, 300000). An interrupt or any other
				// exception just skips the rest of the wait.
				Thread.sleep( remaining / 1000000L,(int)(remaining % 1000000L));
			}
			catch (Exception e) {}
			
		}
		

		
	}

	/**
	 * Gdx.app.exit only asks the app to shut down, so the platform flush after it still runs.
	 */
	public void saveProgress(){
		Gdx.app.exit();
		BillingBridge.platform.flush();
		
	}
	
	public void setupControllers() {
		// Clearing the listeners first keeps repeated calls from adding a second gamepad listener.
		Controllers.clearListeners();
		Controllers.addListener(new GamepadListener());
		
		for (Controller controller : Controllers.getControllers()) {
		    Gdx.app.log("Controller", "当前已连接手柄: " + controller.getName());
		}
	}
	
	
	public void resetFrameRate() {
		setFrameRate(GameConfig.defaultFps);
	}
	
	/**
	 * fps has to be positive; 0 throws ArithmeticException from the long division.
	 */
	public void setFrameRate(int fps) {
		frameIntervalNanos = 1000000000L / fps;
	}

	public void setAdHandler(BillingPlatform h){
		BillingBridge.store = h;
	}

	public void setAnalyticsHandler(AnalyticsHandler h){
		BillingBridge.analytics = h;
	}

	public void setPlatformHandler(Platform h){
		BillingBridge.platform = h;
	}
	
}
