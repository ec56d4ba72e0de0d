package host;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import analytics.EventRecorder;
import app.platform.AndroidPlatformHelper;
import app.platform.BillingManager;
import app.ui.GameApp;
import platform.BillingBridge;
import signin.SignInStandIn;

/**
 * The Android launcher activity: creates the game, hands it the platform helper, the Play-billing
 * adapter and analytics, then starts it on libGDX's Android backend.
 */
public class HostActivity extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameApp game = new GameApp();
        game.setPlatformHandler(new AndroidPlatformHelper(this));
        game.setAdHandler(new BillingManager(this));
        game.setAnalyticsHandler(new EventRecorder());
        BillingBridge.sdk = new SignInStandIn();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        initialize(game, config);
    }
}
