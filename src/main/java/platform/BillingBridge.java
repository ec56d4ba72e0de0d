package platform;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import net.AnalyticsHandler;
import net.BillingPlatform;
import net.Platform;
import net.SdkHandler;

import bridge.FontPool;

/**
 * The game's one static holder of what the host and the renderer hand in: the sprite batch every
 * Graphics draws on, the frame background colour, the default font, the render ("main") thread,
 * and the platform, store, analytics and sdk handlers the host sets before create().
 */
public class BillingBridge {
    /** The batch of the on-screen frame; set by init() in GameApp.initServices. */
    public static SpriteBatch batch;
    /** Background colour (0xRRGGBB) that Graphics.begin clears each frame to; black by default. */
    public static int bgColor;
    /** The font screens draw with unless CommonUtil.useFontB/D/E picks another; set by FontPool.init(). */
    public static FontPool.Font defaultFont;
    /** The thread running create() and render(), which owns the GL context. */
    public static Thread mainThread;
    /** The host platform (GameApp.setPlatformHandler). */
    public static Platform platform;
    /** The store's billing service (GameApp.setAdHandler). */
    public static BillingPlatform store;
    /** Analytics / attribution (GameApp.setAnalyticsHandler). */
    public static AnalyticsHandler analytics;
    /** Sign-in and attribution SDKs; set by the host directly. */
    public static SdkHandler sdk;

    public static void init(SpriteBatch spriteBatch) {
        batch = spriteBatch;
    }
}
