/*
 * Implements the game's Platform interface on Android by delegating to the host activity: package
 * and version lookups, device info, dialogs, rating, store and URL intents, APK install, sharing
 * and process exit. Dialog requests may come from any thread. showMessageWithCallback and
 * requestInput wrap their arguments in MessageData or InputData and post them to a main-looper
 * Handler, whose handleMessage builds the dialog. The last input dialog is kept in a field so
 * dismissDialog can close it, and the constructor stores the newest helper in a static field.
 */
package app.platform;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import net.DialogCallback;
import net.InputCallback;
import net.Inventory;
import net.Platform;
import net.ResponseCallback;
import com.badlogic.gdx.Application.ApplicationType;

import app.ui.GameState2;
import app.ui.Screen;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import app.core.CommonUtil;
import app.core.Log;
import app.core.StorageUtils;
import app.core.SystemInfo;

import json.JsonObject;

import app.game.R;

import host.HostActivity;

public class AndroidPlatformHelper implements Platform {

    private HostActivity activity;
    /**
     * Message codes read by the handler: 1 shows a message dialog and 2 an input dialog.
     */
    private static int MSG_SHOW_MESSAGE = 1;
    private static int MSG_SHOW_INPUT = 2;
    /**
     * Holds only the most recent input dialog; message dialogs are not stored, so dismissDialog
     * cannot close them.
     */
    Dialog dialog;
    /**
     * Overwritten by each constructed helper, so it refers to the latest one.
     */
    private static Platform instance;
    public Handler handler;

    /**
     * Looks up the app's own package info by name and returns its packageName; any exception is
     * printed, and the method returns null.
     */
    public static String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构建安卓平台辅助类
     * @param activity:宿主窗口
     */
    public AndroidPlatformHelper(HostActivity activity) {
        this.activity = activity;
        instance = this;
        // Bound to the main looper, so dialogs are created on the UI thread even when showMessage
        // or requestInput is called from another thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SHOW_MESSAGE) {
                    showMessageDialog((MessageData)msg.obj);
                }
                else if (msg.what == MSG_SHOW_INPUT) {
                    showInputDialog((InputData)msg.obj);
                }
            }
        };
    }

    /**
     * 显示信息窗口，并提供确认功能
     * @param messageData:信息数据
     */
    private void showMessageDialog(final MessageData messageData) {
        // Single-button dialog; when a callback is present, it runs after the dialog is cancelled
        // from the ok button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageData.message)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (messageData.callback != null) {
                            messageData.callback.onClose();
                        }
                    }
                });
        Dialog alertDialog = builder.create();
        // A tap outside the dialog does not close it, so that tap cannot skip callback.onClose.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public int getTotalMemoryMb() {
        // Shifting right by 20 divides by 1,048,576, turning bytes into whole megabytes;
        // 4,294,967,296 bytes gives 4096.
        return (int)(SystemInfo.getMemoryBytes() >> 20);
    }

    /**
     * 显示输入对话窗口
     * @param inputData:输入数据
     */
    public void showInputDialog(InputData inputData) {
        String title = inputData.title;
        InputCallback callback = inputData.callback;

        // Stored in the field so dismissDialog can close it later; each call replaces the previous
        // reference.
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.main);
        dialog.setTitle(title);

        final EditText input = (EditText) dialog.findViewById(R.id.editText);
        Button confirmButton = (Button) dialog.findViewById(R.id.confirmButton);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

        // 如果点击了确认按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so "  abc " reaches onInput as "abc". Neither
                // button dismisses the dialog, so closing it is left to dismissDialog.
                String value = input.getText().toString().trim();
                callback.onInput(value);
            }
        });
        // 如果点击了取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is half of Screen.cameraX wide; a cameraX of 1080 gives 540 pixels.
        lp.width = (Screen.cameraX / 2);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 退出应用程序
     */
    @Override
    public void exitApp() {
        // Closes this activity and those below it that share its affinity, then kills the process.
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 获取版本名称
     * @return
     */
    @Override
    public String getVersionName() {
        // Any lookup failure is printed, and the method returns an empty string.
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
            return pinfo.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取版本代码
     * @return
     */
    @Override
    public int getVersionCode() {
        // Reads the int versionCode field; on failure the method returns 0.
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
            int versionCode = pinfo.versionCode;
            return versionCode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取OS类型
     * @return
     */
    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    /**
     * 获取国家代码
     * @return
     */
    @Override
    public String getCountry() {
        return SystemInfo.getCountry();
    }

    /**
     * 收集设备信息
     * @return
     */
    @Override
    public JsonObject collectDeviceInfo() {
        // Any exception while filling the object discards everything put so far and returns null,
        // so callers get either the whole object or null.
        JsonObject data = new JsonObject();
        try {
            String system_version = Build.VERSION.RELEASE;
            // Besides being reported, the release string is parsed into GameState2.directionMode.
            GameState2.directionMode = CommonUtil.parseInt(system_version);
            data.put("system_version", system_version);

            String model = Build.MODEL;
            data.put("model", model);

            String brand = Build.BRAND;
            data.put("brand", brand);

            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics reports the full display size, including the areas used by system
            // bars.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            data.put("screen_width", width);
            data.put("screen_height", height);

            // The scale is always reported as 1.
            int screen_scale = 1;
            data.put("screen_scale", screen_scale);

            PackageManager pm = activity.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
            String ver_name = pinfo.versionName;
            int ver_code = pinfo.versionCode;
            data.put("ver_name", ver_name);
            data.put("ver_code", ver_code);

            String uuid = null;
            // On API 26 and above, uuid is the Android ID. Below that, the StorageUtils id is
            // tried first, and the p2p0 MAC address is used when that id is null or empty.
            if (Build.VERSION.SDK_INT >= 26) {
                uuid = getAndroidId();
            } else {
                uuid = StorageUtils.getUniqueId();
                if (CommonUtil.isNullOrEmpty(uuid)) {
                    uuid = getWifiMacAddress();
                }
            }
            if (uuid != null) {
                data.put("uuid", uuid);
            }

            // uuid2 is the StorageUtils id on every API level, so below API 26 it can equal uuid.
            String uuid2 = StorageUtils.getUniqueId();
            if (uuid2 != null) {
                data.put("uuid2", uuid2);
            }

            String isp = getNetworkOperatorName(activity);
            // The operator name is added only when it is non-empty.
            if (!CommonUtil.isNullOrEmpty(isp)) {
                data.put("isp", isp);
            }

            String country = SystemInfo.getCountry();
            data.put("country", country);

            String lang = SystemInfo.getLanguage();
            data.put("lang", lang);

            // Both memory values are megabytes, produced by the >> 20 shift.
            int free_mem = (int)getAvailableMemoryMb();
            data.put("free_mem", free_mem);

            int total_mem = (int)getTotalMemoryMb();
            data.put("total_mem", total_mem);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * 显示消息
     * @param message:消息
     */
    @Override
    public void showMessage(String message) {
        showMessageWithCallback(message, null);
    }

    /**
     * 显示带回调的消息
     * @param message:消息
     * @param callback：回调函数
     */
    @Override
    public void showMessageWithCallback(String message, DialogCallback callback) {
        // Builds a MessageData and queues it; the dialog appears later on the main thread, so this
        // call returns before the dialog is shown.
        MessageData data = new MessageData();
        data.message = message;
        data.callback = callback;
        Message msg = new Message();
        msg.what = MSG_SHOW_MESSAGE;
        msg.obj = data;
        getHandler().sendMessage(msg);
    }

    /**
     * 请求输入
     * @param title:标题
     * @param callback:玩家点击完成后进行回调函数
     */
    @Override
    public void requestInput(String title, InputCallback callback) {
        // Queued the same way as showMessageWithCallback; the callback's onInput or onCancel fires
        // later from the dialog's buttons.
        InputData data = new InputData();
        data.title = title;
        data.callback = callback;
        Message msg = new Message();
        msg.what = MSG_SHOW_INPUT;
        msg.obj = data;
        getHandler().sendMessage(msg);
    }

    /**
     * 请求评分
     * @param callback:成功则调用onSuccess、失败则调用onFailure
     */
    @Override
    public void requestRating(final Inventory callback) {
        try {
            Log.debugLog("准备拉起评分");
            // Requests review info, then launches the review flow. onSuccess fires when the launch
            // task completes, whatever its outcome, and onFailure(null) fires when the info
            // request fails. An exception thrown while starting is printed, and no callback is
            // made.
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> flow = manager.requestReviewFlow();
            flow.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.debugLog("获取评分reviewInfo成功");
                    ReviewInfo reviewInfo = task.getResult();
                    Task<?> flow1 = manager.launchReviewFlow(activity, reviewInfo);
                    flow1.addOnCompleteListener(task1 -> {
                        Log.debugLog("评分成功");
                        callback.onSuccess();
                    });
                }
                else {
                    Log.debugLog("获取评分reviewInfo失败");
                    callback.onFailure(null);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开商店网页
     */
    @Override
    public void openStorePage() {
        // Opens the app's store listing with an ACTION_VIEW intent.
        Intent intent = new Intent();
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"));
        intent.setAction("android.intent.action.VIEW");
        activity.startActivity(intent);
    }

    /**
     * 取消弹窗
     */
    @Override
    public void dismissDialog() {
        // Does nothing when no input dialog has been shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 打开链接
     * @param url：URL
     */
    @Override
    public void openUrl(String url) {
        // The URL is parsed as given; if no app handles it, startActivity throws
        // ActivityNotFoundException to the caller.
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction("android.intent.action.VIEW");
        activity.startActivity(intent);
    }

    /**
     * 安装apk
     * @param filePath:文件路径
     */
    @Override
    public void installApk(String filePath) {
        // The file is exposed through FileProvider under the authority package name plus
        // ".fileProvider", which must match a provider declared in the manifest. The
        // read-permission flag lets the installer open the content URI, and a failed start is only
        // printed.
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider" , file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        try {
            activity.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取签名哈希
     * @return
     */
    @Override
    public String getSignatureHash() {
        try {
            // Digests each signing certificate with SHA-1 but keeps only the first digest,
            // Base64-encoded and trimmed of the trailing newline that flag 0 adds. An empty
            // signature array gives null, and any exception returns its message in place of a
            // hash.
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    AndroidPlatformHelper.getPackageName(activity),
                    PackageManager.GET_SIGNATURES);
            String hash = null;
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                if (null == hash) {
                    hash = Base64.encodeToString(md.digest(), 0).trim();
                }
            }
            return hash;
        }
        catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * 获取版本代码
     * @return
     */
    @Override
    public int getBuildCode() {
        // Returns the same value as getVersionCode.
        return getVersionCode();
    }

    /**
     * Nothing is buffered on the Android side: preferences are written when they are put.
     */
    @Override
    public void flush() {
    }

    /**
     * Revenue reports go to an analytics service, which is not part of this build: the report is logged.
     */
    @Override
    public void reportPurchase(double amount, String currency) {
        Log.debugLog("purchase revenue " + amount + " " + currency);
    }

    /**
     * Opens the system share sheet with the video link and the store link. The share reward needs the
     * social network's confirmation, which is not part of this build, so callback is not called.
     */
    @Override
    public void shareVideo(String link, String storeLink, ResponseCallback callback) {
        // Both links are joined by one space into a single text extra.
        share(link + " " + storeLink);
    }

    /**
     * Opens the system share sheet with the image link and the store link; see shareVideo.
     */
    @Override
    public void shareImage(String link, String storeLink, ResponseCallback callback) {
        share(link + " " + storeLink);
    }

    /**
     * Sends plain text through the system chooser; the null title leaves the chooser's default
     * heading.
     */
    private void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 获取WIFIMAC地址
     * @return
     */
    public String getWifiMacAddress(){
        try{
            // Only an interface named p2p0, compared ignoring case, is examined; all others are
            // skipped.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {

                if (!nif.getName().equalsIgnoreCase("p2p0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();

                if (macBytes == null) {
                    continue;
                }
                StringBuilder res1 = new StringBuilder();
                // Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A and 0xFF
                // give "0A:FF:", and removing the trailing colon leaves "0A:FF".
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:",b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length()-1);
                }
                return res1.toString();
            }
        }
        catch(Exception ex){
            Log.debugLog("GetWifiMac  Exception: " + ex.getMessage());
        }
        // Reached when no p2p0 interface with a hardware address exists or when the enumeration
        // throws.
        Log.debugLog("GetWifiMac 2 = " + null);
        return null;
    }

    /**
     * 获取安卓ID
     * @return
     */
    public String getAndroidId() {
        // Reads Settings.Secure.ANDROID_ID through the activity's content resolver.
        ContentResolver cr = activity.getContentResolver();
        return android.provider.Settings.Secure.getString(cr,
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取可用内存量(MB)
     * @return
     */
    public int getAvailableMemoryMb() {
        // availMem is the system's available memory in bytes, reduced to megabytes by the shift.
        ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long bytes = memInfo.availMem;
        return (int)(bytes >> 20);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 获取运营商名称
     * @param context
     * @return
     */
    public String getNetworkOperatorName(Context context) {
        // Returns the operator name exactly as TelephonyManager reports it, which can be empty.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telManager.getNetworkOperatorName();
        return operatorName;
    }

    /**
     * Payloads carried in Message.obj from the posting methods to the handler.
     */
    public class MessageData {
        public String message;
        public DialogCallback callback;
    }

    public class InputData {
        public String title;
        /**
         * Package-private; requestInput sets it and showInputDialog reads it.
         */
        InputCallback callback;
    }
}
