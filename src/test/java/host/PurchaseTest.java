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
	private static final String DIAMONDS = "com.example.game.diamond60";
	private GameServer server;

	@After
	public void tearDown() {
		server.stop();
		StandInStore.reset();
		Gdx.app = null;
	}

	@Test
	public void anUnpaidPurchaseDeliversNothingAndAPaidOneIsVerifiedDeliveredAndConsumed() throws Exception {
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
		Cheats.mainUrl = Cheats.altUrl = "http://127.0.0.1:" + server.getPort() + "/";
		BillingBridge.platform = new AndroidPlatformHelper(activity);
		BillingBridge.store = new app.platform.BillingManager(activity);
		NetworkClient.connect();
		NetworkClient.login((act, ok, msg, body) -> {
			JsonObject reply = new JsonObject(new String(body, StandardCharsets.UTF_8));
			GameState.playerId = reply.getInt("player_id");
			GameState.statusText = reply.getString("token");
			return true;
		});
		waitFor(() -> GameState.playerId > 0);

		// as GameApp.setupEventHandlers starts the store
		BillingConfig.load();
		BillingManager.reloadProductIds();
		StandInStore.offer(DIAMONDS, "US$0.99");
		BillingManager shop = BillingManager.getInstance();
		shop.queryPrices(BillingConfig.productDescs);
		shop.release();
		shop.queryInventory(null);
		final List<String> prices = new ArrayList<>();
		BillingBridge.store.getPrices(new String[] {DIAMONDS}, (Map<String, String> p) -> prices.addAll(p.values()));
		assertEquals("[US$0.99]", prices.toString());

		final List<String> delivered = new ArrayList<>();
		KeyListener screen = new KeyListener() {
			@Override
			public void deliverProduct(String productId, boolean restored) {
				delivered.add(productId + (restored ? " restored" : ""));
			}

			@Override
			public void onPurchaseError(String productId, String message) {
				delivered.add("error " + productId);
			}
		};
		shop.startPurchase(DIAMONDS, screen);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(delivered.isEmpty());
		assertTrue(StandInStore.owned().isEmpty());

		StandInStore.pay(DIAMONDS);
		shop.startPurchase(DIAMONDS, screen);
		waitFor(() -> !delivered.isEmpty());
		assertEquals("[" + DIAMONDS + "]", delivered.toString());
		// consumed once the server verified it, so it can be bought again
		assertTrue(StandInStore.owned().isEmpty());
		String recorded = new String(Files.readAllBytes(new File(server.getStore().getDir(), "purchases.json").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(recorded.contains("\"playerId\": " + GameState.playerId) || recorded.contains("\"playerId\":" + GameState.playerId));
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		CountDownLatch never = new CountDownLatch(1);
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			never.await(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}
}
