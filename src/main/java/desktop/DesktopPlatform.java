package desktop;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Locale;

import javax.swing.JOptionPane;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import app.core.Log;
import app.core.SystemInfo;
import json.JsonObject;
import net.DialogCallback;
import net.InputCallback;
import net.Inventory;
import net.Platform;
import net.ResponseCallback;

/**
 * The desktop's Platform: dialogs are Swing dialogs on their own thread whose answers are handed
 * back to the render thread; URLs open in the system browser.
 */
public class DesktopPlatform implements Platform {
    public static final String VERSION_NAME = "1.0";
    public static final int VERSION_CODE = 1;

    @Override
    public void exitApp() {
        // As on Android the process ends too: the HTTP worker and the tip thread would keep it alive.
        Gdx.app.exit();
        System.exit(0);
    }

    @Override
    public String getVersionName() {
        return VERSION_NAME;
    }

    @Override
    public int getVersionCode() {
        return VERSION_CODE;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Desktop;
    }

    @Override
    public String getCountry() {
        return SystemInfo.getCountry();
    }

    @Override
    public JsonObject collectDeviceInfo() {
        JsonObject data = new JsonObject();
        data.put("system_version", System.getProperty("os.version"));
        data.put("model", System.getProperty("os.name"));
        data.put("brand", System.getProperty("os.arch"));
        data.put("screen_width", Gdx.graphics.getWidth());
        data.put("screen_height", Gdx.graphics.getHeight());
        data.put("screen_scale", 1);
        data.put("ver_name", VERSION_NAME);
        data.put("ver_code", VERSION_CODE);
        data.put("uuid", app.core.StorageUtils.getUniqueId());
        data.put("country", getCountry());
        data.put("lang", Locale.getDefault().getLanguage());
        data.put("free_mem", (int) (Runtime.getRuntime().freeMemory() >> 20));
        data.put("total_mem", (int) (Runtime.getRuntime().maxMemory() >> 20));
        return data;
    }

    @Override
    public void showMessage(String message) {
        showMessageWithCallback(message, null);
    }

    @Override
    public void showMessageWithCallback(final String message, final DialogCallback callback) {
        new Thread(() -> {
            JOptionPane.showMessageDialog(null, message);
            if (callback != null) {
                Gdx.app.postRunnable(callback::onClose);
            }
        }, "message-dialog").start();
    }

    @Override
    public void requestInput(final String title, final InputCallback callback) {
        new Thread(() -> {
            String text = JOptionPane.showInputDialog(null, title);
            Gdx.app.postRunnable(() -> {
                if (text == null) {
                    callback.onCancel();
                } else {
                    callback.onInput(text.trim());
                }
            });
        }, "input-dialog").start();
    }

    /** The desktop has no store review: the request fails. */
    @Override
    public void requestRating(Inventory callback) {
        callback.onFailure(null);
    }

    @Override
    public void openStorePage() {
        openUrl(app.ui.GameConfig.googleStoreLink);
    }

    /** Swing dialogs close themselves when answered. */
    @Override
    public void dismissDialog() {
    }

    @Override
    public void openUrl(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            Log.debugLog("open url failed: " + e);
        }
    }

    /** An APK can't be installed on the desktop: the downloaded file is shown instead. */
    @Override
    public void installApk(String path) {
        showMessage(new File(path).getAbsolutePath());
    }

    /** The desktop build is not signed: the hash of its code location stands in. */
    @Override
    public String getSignatureHash() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(String.valueOf(DesktopPlatform.class.getProtectionDomain().getCodeSource().getLocation()).getBytes("UTF-8"));
            return java.util.Base64.getEncoder().encodeToString(md.digest());
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public int getBuildCode() {
        return getVersionCode();
    }

    @Override
    public void flush() {
    }

    @Override
    public void reportPurchase(double amount, String currency) {
        Log.debugLog("purchase revenue " + amount + " " + currency);
    }

    @Override
    public void shareVideo(String link, String storeLink, ResponseCallback callback) {
        openUrl(link);
    }

    @Override
    public void shareImage(String link, String storeLink, ResponseCallback callback) {
        openUrl(link);
    }
}
