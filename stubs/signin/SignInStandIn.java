// Stand-in for the third-party SDKs behind BillingBridge.sdk (Google/Apple/Facebook sign-in,
// attribution events); none is rebuilt here. Sign-in grants nothing by itself: a sign-in ends
// without an account unless a test's own call set one, in which case its result goes to the game
// as the real SDK's would, through ReplyDispatcher.
package signin;

import java.util.ArrayList;
import java.util.List;

import app.ui.ReplyDispatcher;
import app.ui.ServerReply;
import json.JsonObject;
import net.PurchaseListener;
import net.SdkHandler;

public class SignInStandIn implements SdkHandler {
	/** The signed-in identity tokens, set only by tests; null = the sign-in is cancelled. */
	public static String googleToken;
	public static String appleUser;

	public final List<String> events = new ArrayList<>();
	public boolean started;

	@Override
	public void initSdk() {
	}

	@Override
	public void initBilling() {
	}

	@Override
	public void start() {
		started = true;
	}

	@Override
	public void logEvent(String event, String key, String value) {
		events.add(event + ":" + key + "=" + value);
	}

	@Override
	public void postStartup() {
	}

	@Override
	public void googleLogin() {
		if (googleToken != null) {
			JsonObject data = new JsonObject();
			data.putString("token", googleToken);
			ReplyDispatcher.notifyAll(new ServerReply(ServerReply.TYPE_FIRST, data));
		}
	}

	@Override
	public void appleLogin(PurchaseListener listener) {
		if (appleUser != null) {
			JsonObject data = new JsonObject();
			data.putString("user", appleUser);
			ReplyDispatcher.notifyAll(new ServerReply(ServerReply.TYPE_SECOND, data));
		}
	}

	@Override
	public void facebookLogin() {
	}
}
