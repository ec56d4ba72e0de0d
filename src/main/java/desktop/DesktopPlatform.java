package desktop;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
    /** The open input question (requestInput), on Swing's thread. */
    private JDialog inputDialog;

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

    /**
     * As on Android, the question stays open when answered, until the game closes it with
     * dismissDialog: a name the server refuses is typed again in it.
     */
    @Override
    public void requestInput(final String title, final InputCallback callback) {
        SwingUtilities.invokeLater(() -> {
            JTextField field = new JTextField(16);
            JOptionPane pane = new JOptionPane(new Object[] {title, field}, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = new JDialog((Frame) null, title);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.setContentPane(pane);
            pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
                Object value = e.getNewValue();
                if (value == JOptionPane.UNINITIALIZED_VALUE) {
                    return;
                }
                pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                String text = field.getText().trim();
                Gdx.app.postRunnable(() -> {
                    if (Integer.valueOf(JOptionPane.OK_OPTION).equals(value)) {
                        callback.onInput(text);
                    } else {
                        callback.onCancel();
                    }
                });
            });
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
            inputDialog = dialog;
        });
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

    /** Closes the input question; message dialogs close themselves when answered. */
    @Override
    public void dismissDialog() {
        SwingUtilities.invokeLater(() -> {
            if (inputDialog != null) {
                inputDialog.dispose();
                inputDialog = null;
            }
        });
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
