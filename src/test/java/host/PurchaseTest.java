/*
 * Drives real-money purchases end to end on Robolectric. A proxy Gdx.app supplies preferences and
 * a render queue, a local GameServer verifies purchases, and the billing bridge gets the Android
 * helper and billing manager. setUp connects, logs in, then loads and primes the store. Each test
 * pays on StandInStore before startPurchase and polls with waitFor for the outcome.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.android.billingclient.api.StandInStore;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

import app.platform.AndroidPlatformHelper;
import app.ui.BillingConfig;
import app.ui.BillingManager;
import app.ui.Cheats;
import app.ui.GameState;
import app.ui.NetworkClient;
import app.ui.ResultCode;
import json.JsonObject;
import net.KeyListener;
import platform.BillingBridge;
import server.GameServer;

/**
 * A real-money purchase through the classes HostActivity hands the game: the Play-billing adapter
 * on the Play Billing stand-in, the game's purchase flow, and the server's verification.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * The three products the tests buy; setUp offers each to StandInStore with a price.
	 */
	private static final String DIAMONDS = "com.example.game.diamond60";
	private static final String SUPREME_VIP = "com.examplestudio.zombiecrisis.pvip";
	private static final String UNBAN = "com.examplestudio.zombiecrisis.unban";
	private GameServer server;
	private BillingManager shop;
	/**
	 * Records each delivery or error as text, with a suffix on a restored delivery, so a test
	 * compares the whole sequence as one string.
	 */
	private final List<String> delivered = new ArrayList<>();
	private final KeyListener screen = new KeyListener() {
		@Override
		public void deliverProduct(String productId, boolean restored) {
			delivered.add(productId + (restored ? " restored" : ""));
		}

		@Override
		public void onPurchaseError(String productId, String message) {
			delivered.add("error " + productId);
		}
	};

	@After
	public void tearDown() {
		server.stop();
		// StandInStore is used through static calls, so its offers and payments are reset here or
		// they would reach the next test.
		StandInStore.reset();
		Gdx.app = null;
	}

	@Before
	public void setUp() throws Exception {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).get();
		// libGDX's Android backend can't start here: its preferences and files are given the way it
		// gives them; the game's screens (dialogs posted to the render thread) don't run
		final List<Runnable> renderQueue = new ArrayList<>();
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getPreferences":
						return new AndroidPreferences(activity.getSharedPreferences((String) args[0], 0));
					case "postRunnable":
						renderQueue.add((Runnable) args[0]);
						return null;
					case "getType":
						return Application.ApplicationType.Android;
					default:
						return null;
					}
				});
		Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false);
		server = new GameServer(Files.createTempDirectory("server").toFile(), new File("."));
		server.start(0, 0);
		// Both the main and the alternate URL point at the local server, so a request that
		// switches to the alternate still reaches it.
		Cheats.mainUrl = Cheats.altUrl = "http://127.0.0.1:" + server.getPort() + "/";
		// The billing bridge's static fields are filled before the store is loaded below, with the
		// Android helper and billing manager on this activity.
		BillingBridge.platform = new AndroidPlatformHelper(activity);
		BillingBridge.store = new app.platform.BillingManager(activity);
		NetworkClient.connect();
		// The login fills GameState.playerId, which the server's purchase record is later checked
		// against.
		assertEquals(ResultCode.ok, login());

		// as GameApp.setupEventHandlers starts the store
		BillingConfig.load();
		BillingManager.reloadProductIds();
		// Each product is offered before queryPrices so the query can find it; getPrices later
		// reads back US$0.99 for the diamonds.
		StandInStore.offer(DIAMONDS, "US$0.99");
		StandInStore.offer(SUPREME_VIP, "US$9.99");
		StandInStore.offer(UNBAN, "US$4.99");
		shop = BillingManager.getInstance();
		shop.queryPrices(BillingConfig.productDescs);
		shop.release();
		shop.queryInventory(null);
	}

	@Test
	public void anUnpaidPurchaseDeliversNothingAndAPaidOneIsVerifiedDeliveredAndConsumed() throws Exception {
		final List<String> prices = new ArrayList<>();
		BillingBridge.store.getPrices(new String[] {DIAMONDS}, (Map<String, String> p) -> prices.addAll(p.values()));
		assertEquals("[US$0.99]", prices.toString());

		// Without StandInStore.pay the purchase ends unpaid: nothing is delivered and nothing is
		// left owned.
		shop.startPurchase(DIAMONDS, screen);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(delivered.isEmpty());
		assertTrue(StandInStore.owned().isEmpty());

		// Once paid, delivery comes asynchronously, so waitFor polls for it instead of checking at
		// once.
		StandInStore.pay(DIAMONDS);
		shop.startPurchase(DIAMONDS, screen);
		waitFor(() -> !delivered.isEmpty());
		assertEquals("[" + DIAMONDS + "]", delivered.toString());
		// consumed once the server verified it, so it can be bought again
		assertTrue(StandInStore.owned().isEmpty());
		String recorded = new String(Files.readAllBytes(new File(server.getStore().getDir(), "purchases.json").toPath()),
				StandardCharsets.UTF_8);
		// Both spacings of the playerId key are accepted, so the check does not depend on how the
		// JSON is formatted.
		assertTrue(recorded.contains("\"playerId\": " + GameState.playerId) || recorded.contains("\"playerId\":" + GameState.playerId));
	}

	@Test
	public void aPaidSupremeVipIsKeptByTheNextLoginAndAPaidUnbanLetsTheNextLoginIn() throws Exception {
		StandInStore.pay(SUPREME_VIP);
		// as the VIP panel's buy button starts it
		shop.startPurchase(SUPREME_VIP, null);
		waitFor(() -> GameState.vipLevel == 2);
		// the next login's player data (applied as the title applies it) keeps it
		assertEquals(ResultCode.ok, login());
		assertEquals(2, GameState.vipLevel);

		// as the battle screen reports a cheat
		NetworkClient.sendBan("Free money");
		// After the ban report the login is refused; the paid unban must be delivered before the
		// final login returns ok.
		assertEquals(ResultCode.banned, login());
		StandInStore.pay(UNBAN);
		// as the banned login's unban offer starts it
		shop.startPurchase(UNBAN, screen);
		waitFor(() -> !delivered.isEmpty());
		assertEquals("[" + UNBAN + "]", delivered.toString());
		assertEquals(ResultCode.ok, login());
	}

	/** The title's login: the account kept in GameState, the player data applied; returns the result. */
	private static int login() throws InterruptedException {
		// -1 means no reply yet; waitFor below returns once the callback has stored the server's
		// result code.
		final int[] result = {-1};
		NetworkClient.login((act, ok, msg, body) -> {
			JsonObject reply = new JsonObject(new String(body, StandardCharsets.UTF_8));
			// Only a successful reply has its account and data applied; a refused one sets just
			// the result code.
			if (reply.getInt("result") == ResultCode.ok) {
				GameState.playerId = reply.getInt("player_id");
				GameState.password = reply.getString("password");
				GameState.statusText = reply.getString("token");
				GameState.applyServerData(reply);
			}
			result[0] = reply.getInt("result");
			return true;
		});
		waitFor(() -> result[0] != -1);
		return result[0];
	}

	/**
	 * Polls the condition every 50 ms up to 200 times, about 10 seconds, then asserts it, so a
	 * timeout fails instead of hanging.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Nothing counts this latch down, so each await is just an interruptible 50 ms pause.
		CountDownLatch never = new CountDownLatch(1);
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			never.await(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}
}
