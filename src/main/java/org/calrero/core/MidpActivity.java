/*
 * Hosts the game as an Android activity. onCreate sizes a virtual screen 320 pixels high, with its
 * width scaled from the display's aspect ratio, and creates the shared ScreenManager bitmap. It
 * also binds VDManager's input listeners, starts the game launcher and sets up analytics,
 * messaging and sign-in objects. Gamepad keys and stick motion are turned into canvas key codes
 * and pointer events, and D-pad keys are ignored for a short time after stick input. onPause and
 * onResume pause and resume the running game through HostHolder's paused flag and GameView's
 * static state. Results of other activities come back to onActivityResult by request code, and
 * exit clears static input and menu state before ending the process.
 */
package org.calrero.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import b3.p_2;

import bridge.ContentViewHost;
import bridge.MessageHost;

import com.alexhy.zombiecrisis.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.measurement.h1_2;
import com.google.android.gms.internal.measurement.k4_2;
import com.google.android.gms.internal.measurement.q1_2;
import com.google.android.gms.internal.measurement.u7_2;
import com.google.android.gms.internal.measurement.v4_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import data.DataObject;

import device.VirtualDevice;

import display.DisplayController;
import display.DisplayItem;
import display.TouchCanvas;

import g4.d_2;

import game.DataCallback;
import game.EventBus;
import game.GameEvent;
import game.GameLauncher;
import game.GameManager;
import game.GameScene;
import game.GameSession;
import game.GameView;
import game.Joystick;
import game.PendingRequests;

import graphics.BitmapGraphics;

import host.ActivityListener;
import host.DataMessage;
import host.DisplayView;
import host.EventMessage;
import host.GestureListener;
import host.HostEvent;
import host.HostHolder;
import host.MenuCommands;
import host.MidletRegistry;
import host.VDManager;

import j2.i_2;
import j2.w0_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Executor;

import k.i2_2;

import lang.Languages;

import midlet.MidletApp;

import o3.e_2;

import q7.o_2;

import r1.m_2;

import r4.q_2;

import s2.c0_2;

import s3.f_2;

import screen.ScreenManager;

import u1.a0_2;
import u1.n_2;
import u1.t;
import u1.u_2;
import u1.v0_2;

import util.DeviceHelper;

import v1.l_2;

public class MidpActivity extends Activity implements ContentViewHost, MessageHost, Handler.Callback {
    /**
     * Set in onCreate. reportFirebaseLogin reads its a field, so that method must only run after
     * onCreate.
     */
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Built at the end of onCreate from the server_client_id string. signInWithGoogle copies its
     * fields into a fresh e_2 on each attempt.
     */
    public e_2 signInOptions;
    public l_2 lifecycleHelper;
    /**
     * onCreate adds request-code entries to its a map. onActivityResult hands request codes 64206
     * and 64207 back to it.
     */
    public i_2 callbackManager;
    public FrameLayout contentLayout;
    public View contentView;
    /**
     * Cache for languageCode(); null means it has not been resolved yet.
     */
    public String languageCode;
    public GameManager midletManager;
    public d_2 signInClient;
    /**
     * Shared holder. onCreate stores the activity and RMS context in it, and its paused flag keeps
     * onPause and onResume from acting twice in a row.
     */
    public final HostHolder hostHolder = HostHolder.getInstance();
    public final ArrayList pendingItems = new ArrayList<>();
    /**
     * When true, dispatchGenericMotionEvent drops all motion input. Only setPaused writes it.
     */
    public boolean paused;
    public Dialog dialog;
    /**
     * Assigned first thing in onCreate. getVersionCode, collectDeviceInfo and languageCode reach
     * the activity through it, so they need onCreate to have run.
     */
    public static MidpActivity instance;
    /**
     * Parent of the app's files directory; languageCode looks for lang.txt here.
     */
    public String dataDir;
    public MidpActivity activity;
    /**
     * Built on the main looper, so runnables and messages sent to it run on the UI thread.
     */
    public c1.a_2 uiHandler;
    /**
     * Time of the first quick flick in a double-flick. It stays 0 until one happens.
     */
    public long lastTapTime;
    /**
     * Double-flick state: 0 idle, 1 after a quick full deflection, 2 once the stick has come back
     * to the dead zone. A quick flick while in state 2 fires onDoubleTap.
     */
    public int tapState;
    public boolean touchActive;
    /**
     * Set on each stick press, drag or flick. While touchActive is set, dispatchKeyEvent ignores
     * D-pad keys for 100 ms after this time.
     */
    public long lastTouchTime;
    /**
     * True after pointer 10 has been pressed for the stick and not yet released.
     */
    public boolean touchDown;
    /**
     * Time of that press. A full deflection counts as a flick only within 50 ms of it.
     */
    public long touchDownTime;

    /**
     * Tears down in a fixed order: it cancels notifications 254 and 255, clears VDManager's static
     * references and key and touch state, detaches that manager's view listeners, empties both
     * menu vectors, then finishes the activity and ends the process.
     */
    public final void exit() {
        ((NotificationManager) getSystemService("notification")).cancel(254);
        ((NotificationManager) getSystemService("notification")).cancel(255);

        Vector midlets = MidletRegistry.midlets;
        if (!midlets.isEmpty()) {
            Iterator iterator = midlets.iterator();
            if (iterator.hasNext()) {
                a8.d_2.x(iterator.next());
                throw null;
            }
        }

        ((NotificationManager) HostHolder.getInstance().activity.getSystemService("notification")).cancel(254);

        // These statics outlive the activity, so they are cleared to keep them from pointing at
        // the old input targets.
        VDManager.callback = null;
        VDManager.target = null;
        VDManager.source = null;
        VDManager.keyStates.clear();
        VDManager.touchStates.clear();

        VDManager vdManager = VDManager.instance;
        View view = vdManager.view;
        // The view is null when onCreate found no surface view, so detaching is guarded.
        if (view != null) {
            view.setOnKeyListener(null);
            vdManager.view.setOnTouchListener(null);
        }
        Log.d("VDManager", "VD Manager is recycled.");

        MenuCommands.commands.removeAllElements();
        MenuCommands.menuItems.removeAllElements();

        System.gc();

        this.finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the hardware address of the interface named p2p0 (case ignored) as colon-separated
     * upper-case hex. It returns null when no such interface exists, its address is null, or
     * anything throws.
     */
    public static String getP2pMacAddress() {
        // 获取设备上的所有网络接口
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(java.net.NetworkInterface.getNetworkInterfaces());
            // 遍历网络接口，查找名称为 p2p0 的接口
            for (NetworkInterface networkInterface : networkInterfaces) {
                if (networkInterface.getName().equalsIgnoreCase("p2p0")) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder macAddress = new StringBuilder();
                        for (int i = 0; i < macBytes.length; i++) {
                            // %02X on a Byte prints the byte unsigned as two digits, so -85
                            // becomes AB, and each pair is followed by a colon.
                            macAddress.append(String.format("%02X:", macBytes[i]));
                        }

                        // 删除最后一个冒号
                        if (macAddress.length() > 0) {
                            // Drops the trailing colon: bytes {0x02, 0xAB} give "02:AB:", then
                            // "02:AB".
                            macAddress.deleteCharAt(macAddress.length() - 1);
                        }

                        return macAddress.toString();
                    }
                }
            }
        } catch (Exception e) {
            // The exception is swallowed, and control falls through to the null return.
            e.getMessage();
        }
        return null; // 如果未找到 p2p0 接口或发生错误，则返回 null
    }

    /**
     * Returns total RAM in MiB. It parses the first line of /proc/meminfo and caches the byte
     * count in k4_2.d so later calls skip the file read.
     */
    public static int getTotalMemorySizeGo() {
        if (k4_2.d == 0) {
            String dir = "/proc/meminfo";
            try {
                FileReader fr = new FileReader(dir);
                BufferedReader br = new BufferedReader(fr, 8192);
                // Only the first line is read. It is split on whitespace, and index 1 is taken as
                // the number in kB.
                String line = br.readLine();
                br.close();
                // Example: "MemTotal:  3809636 kB" gives 3809636 × 1024 = 3901067264 bytes.
                long longToalSize = Long.valueOf(line.split("\\s+")[1]) * 1024;
                k4_2.d = longToalSize;
            } catch (Exception e) {
                e.printStackTrace();
                // A failure returns 0 and leaves the cache at 0, so the next call reads the file
                // again.
                return 0;
            }
        }

        // Shifting right by 20 turns bytes into whole MiB, rounding down: 3901067264 >> 20 = 3720.
        return (int) (k4_2.d >> 20);
    }

    /**
     * Reads the package's version code through the static instance. Any exception, including
     * instance still being null, yields 0.
     */
    public static int getVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the whole file into an array sized to its length. Any exception, such as a missing
     * file, returns null.
     */
    public static byte[] readFileBytes(String filePath) {
        try {
            File file = new File(filePath);
            byte[] buffer = new byte[Long.valueOf(file.length()).intValue()];
            FileInputStream fin = new FileInputStream(file);
            fin.read(buffer);
            fin.close();
            return buffer;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Creates missing parent directories and the file, then overwrites its contents. I/O errors
     * are printed and swallowed, so the caller is not told of a failed write.
     */
    public static void writeFileBytes(String filePath, byte[] byteContent) {
        try {
            // The path is URL-decoded first, so "%20" and "+" both become spaces before the file
            // is opened.
            filePath = java.net.URLDecoder.decode(filePath, "utf-8");
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(filePath);
            outputStream.write(byteContent);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Builds a bundle with channel "2", the version code and GameSession.playerId, all as strings.
     * It hands the bundle, named login, to the analytics object's a field through q1_2.
     */
    public final void reportFirebaseLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("channel", String.valueOf(2));
        bundle.putString("ver_code", String.valueOf(MidpActivity.getVersionCode()));
        bundle.putString("player_id", String.valueOf(GameSession.playerId));
        h1_2 firebaseAnalytics = this.firebaseAnalytics.a;
        firebaseAnalytics.b(new q1_2(firebaseAnalytics, null, "login", bundle, false));
        System.out.println("firebase记录登录成功事件");
    }

    /**
     * Gathers OS, model, brand, screen size, app version, device ids, carrier, locale and memory
     * into one DataObject for reporting. It uses the static instance and the activity field, so it
     * only works after onCreate.
     */
    public final DataObject collectDeviceInfo() {
        DataObject deviceInfo = new DataObject();
        try {
            String systemVersion = Build.VERSION.RELEASE;
            m_2.k0(systemVersion);
            // As every call here shows, putString takes the value first and the key second, the
            // reverse of putInt.
            deviceInfo.putString(systemVersion, "system_version");
            deviceInfo.putString(Build.MODEL, "model");
            deviceInfo.putString(Build.BRAND, "brand");

            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics reports the full display including system bars, unlike the getSize
            // call in onCreate.
            MidpActivity.instance.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int realWidth = displayMetrics.widthPixels;
            int realHeight = displayMetrics.heightPixels;
            deviceInfo.putInt("screen_width", realWidth);
            deviceInfo.putInt("screen_height", realHeight);
            // The scale is always reported as 1.
            deviceInfo.putInt("screen_scale", 1);

            PackageManager pm = MidpActivity.instance.getPackageManager();
            PackageInfo info = pm.getPackageInfo(MidpActivity.instance.getPackageName(), 0);
            String versionName = info.versionName;
            int versionCode = info.versionCode;
            deviceInfo.putString(versionName, "ver_name");
            deviceInfo.putInt("ver_code", versionCode);
            String uuid = null;
            // From Android O on, ANDROID_ID is used. On older versions DeviceHelper's id is used,
            // and when m_2.P holds for it, the p2p0 MAC address is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                uuid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                uuid = DeviceHelper.getDeviceId();
                if (m_2.P(uuid)) {
                    uuid = getP2pMacAddress();
                }
            }
            // The uuid key is omitted when no id was found, for example when the MAC lookup
            // returned null.
            if (uuid != null) {
                deviceInfo.putString(uuid, "uuid");
            }
            // uuid2 always comes from DeviceHelper whatever the API level, so on older devices
            // uuid and uuid2 can hold the same value.
            uuid = DeviceHelper.getDeviceId();
            if (uuid != null) {
                deviceInfo.putString(uuid, "uuid2");
            }
            String operator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            // isp is only written when m_2.P does not hold for the operator name.
            if (!m_2.P(operator)) {
                deviceInfo.putString(operator, "isp");
            }
            Locale locale = Locale.getDefault();
            // getISO3Country gives a three-letter code. It throws MissingResourceException when
            // none is known, and the outer catch then turns the whole result into null.
            deviceInfo.putString(locale.getISO3Country(), "country");
            deviceInfo.putString(locale.getLanguage(), "lang");
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // availMem is in bytes, and the shift gives MiB: 1610612736 becomes 1536.
            deviceInfo.putInt("free_mem", (int) (memoryInfo.availMem >> 20));
            deviceInfo.putInt("total_mem", getTotalMemorySizeGo());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return deviceInfo;
    }

    /**
     * Treats generic motion as an analog stick and emulates a touch pointer (id 10) on the current
     * TouchCanvas. The stick is released in the dead zone, pressed on leaving it and dragged while
     * held. A quick full deflection is fed to a double-flick detector. The thresholds 0.10 and
     * 0.95 treat x and y as a deflection where 1 is full.
     */
    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motion) {
        if (paused) {
            return false;
        }
        // The input flag is set before the current-display check, so it is set even when no canvas
        // is showing.
        Joystick.inputActive = true;
        if (DisplayController.current != null) {
            // The vertical centre is the virtual height minus 100. With the 320 set in onCreate,
            // that is 220.
            short aq100 = (short) (v4_2.D0 - 100);
            float x = motion.getX();
            float y = motion.getY();
            float dist = (float) Math.sqrt(y * y + x * x);
            // The stick maps to a box 72 units from a fixed centre. (0,0) gives (92,220),
            // (0.5,-0.5) gives (128,184) and (-1,0) gives (20,220).
            int screenX = (int) (x * 72 + 92);
            int screenY = (int) (y * 72 + aq100);
            // Inside the dead zone a held stick is released once. The release moves tapState from
            // 1 to 2, so a second flick can complete the pair.
            if (dist < 0.10) {
                if (touchDown) {
                    try {
                        ((TouchCanvas) DisplayController.current).pointerReleased(10, screenX, screenY);
                    } catch (Exception ignored) {
                    }
                    if (tapState == 1) {
                        tapState = 2;
                    }
                    touchDown = false;
                }
            } else {

                // The first event outside the dead zone only sends the press. Drags and flicks are
                // checked on the following events while the stick stays held.
                if (!touchDown) {
                    touchDownTime = System.currentTimeMillis();
                    try {
                        ((TouchCanvas) DisplayController.current).pointerPressed(10, screenX, screenY);
                    } catch (Exception ignored) {
                    }
                    touchDown = true;
                    touchActive = true;
                    Joystick.keyboardControl = false;
                    lastTouchTime = System.currentTimeMillis();
                } else if (touchDown) {
                    // Every further move outside the dead zone sends a drag with the new mapped
                    // position.
                    if (dist > 0.10) {
                        try {
                            ((TouchCanvas) DisplayController.current).pointerDragged(10, screenX, screenY);
                        } catch (Exception ignored) {
                        }
                        touchActive = true;
                        Joystick.keyboardControl = false;
                        lastTouchTime = System.currentTimeMillis();
                    }
                    // A near-full deflection counts as a flick only when it comes within 50 ms of
                    // the press.
                    if (dist >= 0.95) {
                        touchActive = true;
                        Joystick.keyboardControl = false;
                        lastTouchTime = System.currentTimeMillis();
                        long currentTime = System.currentTimeMillis();
                        if (System.currentTimeMillis() - touchDownTime < 50) {
                            // Flicks more than 200 ms after the first one start over. Example:
                            // press at 0 ms and flick at 20 ms, so state 1 and lastTapTime 20.
                            // Return to centre, so state 2. Press at 150 ms and flick at 170 ms:
                            // 170 − 20 = 150 ≤ 200, so onDoubleTap fires and the state goes back
                            // to 0.
                            if (lastTapTime > 0 && System.currentTimeMillis() - lastTapTime > 200) {
                                tapState = 0;
                            }
                            if (tapState == 0) {
                                tapState = 1;
                                lastTapTime = System.currentTimeMillis();
                            } else if (tapState == 2) {
                                tapState = 0;
                                // 处理轻触屏幕事件
                                GameScene scene = v4_2.d;
                                if (scene != null) {
                                    scene.onDoubleTap();
                                }
                            }
                        }
                    }

                }
            }
        }
        // Always returns false, and super is not called, so the event is never marked as handled
        // here.
        return false;
    }

    /**
     * Turns D-pad and gamepad buttons into canvas key codes on DisplayController.instance. Nothing
     * is forwarded while DisplayController.current is null. super is never called, so the value
     * returned here is the whole result of key dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent key) {
        boolean bDispathTouch = false;
        // If stick input came in the last 100 ms, D-pad events are skipped so they don't fight the
        // emulated pointer.
        if (touchActive && System.currentTimeMillis() - lastTouchTime < 100) {
            bDispathTouch = true;
        }
        int keyCode = 0;
        Joystick.inputActive = true;
        // Keys go to DisplayController.instance, while the null check is on
        // DisplayController.current.
        DisplayController canvas = DisplayController.instance;
        if (DisplayController.current != null) {
            // A D-pad press is sent only on its first repeat (0). It also points the joystick (up
            // 270, down 90, left 180, right 0) and sets keyboardControl. Up, down, left and right
            // become -1, -2, -3 and -4.
            if (!bDispathTouch && key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (key.getRepeatCount() == 0) {
                    keyCode = -1;
                    Joystick joystick = Joystick.instance;
                    if (joystick != null) {
                        joystick.angle = 270;
                        Joystick.keyboardControl = true;
                    }
                    canvas.keyPressed(keyCode);
                }
            } else if (!bDispathTouch && key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                keyCode = -1;
                canvas.keyReleased(keyCode);
            } else if (!bDispathTouch && key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (key.getRepeatCount() == 0) {
                    keyCode = -2;
                    Joystick joystick = Joystick.instance;
                    if (joystick != null) {
                        joystick.angle = 90;
                        Joystick.keyboardControl = true;
                    }
                    canvas.keyPressed(keyCode);
                }
            } else if (!bDispathTouch && key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                keyCode = -2;
                canvas.keyReleased(keyCode);
            } else if (!bDispathTouch && key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (key.getRepeatCount() == 0) {
                    keyCode = -3;
                    Joystick joystick = Joystick.instance;
                    if (joystick != null) {
                        joystick.angle = 180;
                        Joystick.keyboardControl = true;
                    }
                    canvas.keyPressed(keyCode);
                }
            } else if (!bDispathTouch && key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                keyCode = -3;
                canvas.keyReleased(keyCode);
            } else if (!bDispathTouch && key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (key.getRepeatCount() == 0) {
                    keyCode = -4;
                    Joystick joystick = Joystick.instance;
                    if (joystick != null) {
                        joystick.angle = 0;
                        Joystick.keyboardControl = true;
                    }
                    canvas.keyPressed(keyCode);
                }
            } else if (!bDispathTouch && key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                keyCode = -4;
                canvas.keyReleased(keyCode);
            }

            // This second chain is checked for every event, including D-pad ones, which match none
            // of its branches. Key 108 is forwarded as itself, and its held-down repeats return
            // false at once.
            if (key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == 108) {
                if (key.getRepeatCount() == 0) {
                    keyCode = 108;
                    canvas.keyPressed(keyCode);
                } else {
                    return false;
                }
            } else if (key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {
                keyCode = 109;
                canvas.keyReleased(keyCode);
                return true;
            } else if (key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) {
                if (key.getRepeatCount() == 0) {
                    keyCode = 109;
                    canvas.keyPressed(keyCode);
                }
                return true;
            } else if ((key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == 108)) {
                keyCode = 108;
                canvas.keyReleased(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == 105)) {
                if (key.getRepeatCount() != 0) {
                    return false;
                }
                keyCode = 96;
                canvas.keyPressed(keyCode);
                return false;
            } else if ((key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == 105)) {
                keyCode = 96;
                canvas.keyReleased(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == 96)) {
                if (key.getRepeatCount() != 0) {
                    return false;
                }
                keyCode = 96;
                canvas.keyPressed(keyCode);
                return false;

            } else if ((key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == 96)) {
                keyCode = 96;
                canvas.keyReleased(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B)) {
                if (key.getRepeatCount() != 0) {
                    return false;
                }
                keyCode = 97;
                canvas.keyPressed(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B)) {
                keyCode = 97;
                canvas.keyReleased(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X)) {
                if (key.getRepeatCount() != 0) {
                    return false;
                }
                keyCode = 99;
                canvas.keyPressed(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X)) {
                keyCode = 99;
                canvas.keyReleased(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y)) {
                if (key.getRepeatCount() != 0) {
                    return false;
                }
                keyCode = 100;
                canvas.keyPressed(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y)) {
                keyCode = 100;
                canvas.keyReleased(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1)) {
                if (key.getRepeatCount() != 0) {
                    return false;
                }
                keyCode = -6;
                canvas.keyPressed(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1)) {
                keyCode = -6;
                canvas.keyReleased(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1)) {
                if (key.getRepeatCount() != 0) {
                    return false;
                }
                keyCode = 103;
                canvas.keyPressed(keyCode);
            } else if ((key.getAction() == KeyEvent.ACTION_UP && key.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1)) {
                keyCode = 103;
                canvas.keyReleased(keyCode);
            }

        }
        // Unmatched keys, and every key while no current display exists, end here with false.
        return false;

    }

    /**
     * Resolved once and cached. It uses the contents of lang.txt in dataDir when the file exists,
     * otherwise the default locale's language.
     */
    public final String languageCode() {
        if (languageCode == null) {
            String filePath = instance.dataDir + "/lang.txt";
            File file = new File(filePath);
            if (file.exists()) {
                byte[] arr = readFileBytes(filePath);
                // The bytes are decoded with the default charset and used as they are, so a
                // trailing newline in the file stays part of the code.
                languageCode = new String(arr);
            }
            if (languageCode == null) {
                languageCode = Locale.getDefault().getLanguage();
            }
        }
        return languageCode;
    }

    public final String getLanguageCodeName() {
        String language = languageCode();
        // Searches row 1 from index 1, skipping column 0. A match returns row 2's entry in the
        // same column. For example, if table[1][3] equals the code, table[2][3] is returned, and
        // with no match the code comes back unchanged.
        for (int i = 1; i < Languages.table[1].length; ++i) {
            if (!Languages.table[1][i].equals(language))
                continue;
            language = Languages.table[2][i];
            break;
        }
        return language;
    }

    public final void killOtherProcesses() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        int currentPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Skips this process and kills every listed process whose importance number is above
            // IMPORTANCE_SERVICE, meaning less important than a service.
            if (process.pid != currentPid && process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                android.os.Process.killProcess(process.pid);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Zombie", "OnCreate.");

        // instance and activity are set before anything else, because the dataDir line below and
        // later helpers reach the activity through them.
        MidpActivity.instance = this;
        MidpActivity.this.activity = this;
        Intent intent = getIntent();
        Uri data = intent.getData();
        // A deep link's source query parameter is stored in GameSession.source. It is null when
        // the link has no such parameter.
        if (data != null) {
            // 处理 deep link 数据
            String uriString = data.toString();
            String sourceParam = data.getQueryParameter("source");
            Log.d("Zombie", "来源参数=" + sourceParam);
            GameSession.source = sourceParam;
        }

        {
            DeviceHelper.activity = this;
        }
        dataDir = instance.getFilesDir().getParentFile().getPath();
        uiHandler = new c1.a_2(MidpActivity.this, Looper.getMainLooper(), 2);

        // Kill other process.
        killOtherProcesses();

        Display display = MidpActivity.this.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        // Taking the smaller and larger side gives the same result whichever way the device was
        // held at creation.
        int smallerSide = Math.min(screenWidth, screenHeight);
        int largerSide = Math.max(screenWidth, screenHeight);

        Log.d("Zombie", "Screen full width is " + smallerSide + "px and height is " + largerSide + "px.");
        v4_2.E0 = largerSide;
        // Example: 2400×1080 gives ratio 2.222, so the width is floor(320 × 2.222) = 711. The
        // virtual screen is 711×320, and E0 gets 2400.
        float ratio = (float) largerSide / smallerSide;
        Log.d("Zombie", "屏幕宽高比例是:" + ratio);
        // These system properties are parsed back later in this method by the ScreenManager setup,
        // so they must be set first.
        System.setProperty("screenHeight", "320");
        int width = (int) Math.floor(320 * ratio);
        System.setProperty("screenWidth", String.valueOf(width));
        v4_2.C0 = (short) width;
        v4_2.D0 = (short) 320;

        HostHolder holder = hostHolder;
        holder.activity = this;
        Log.d("Zombie", "Bind Activity success.");

        holder.rmsContext = this;
        Log.d("Zombie", "RMS initilized complete.");

        // 初始化当前Activity的线程优先级
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // requestWindowFeature must run before any content view is set. That holds here, since
        // content is only added later through changeContentView.
        getWindow().setBackgroundDrawable(null);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 6 is SYSTEM_UI_FLAG_HIDE_NAVIGATION (2) combined with SYSTEM_UI_FLAG_FULLSCREEN (4).
        this.getWindow().getDecorView().setSystemUiVisibility(6);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Application application = getApplication();
        c4.j_2 loggerCompanion = l_2.b;
        String loggerValue = v1.m_2.c;
        i5.e_2.h(application, null);
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        t5.g_2.e(this);
        u7_2 messagingStore = FirebaseMessaging.l;
        FirebaseMessaging messaging;
        // The messaging instance is fetched while holding the class lock.
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(t5.g_2.b());
        }
        // Attaches a listener built from t("all"), executor r4.j_2.a and a fresh q_2 to
        // messaging.h, then calls o() on that task.
        t topicContinuation = new t("all");
        q_2 tokenTask = messaging.h;
        p_2 executor = r4.j_2.a;
        q_2 topicTask = new q_2();
        r4.l_2 topicListener = new r4.l_2(executor, topicContinuation, topicTask);
        tokenTask.b.b(topicListener);
        tokenTask.o();
        u1.w0_2 settingsManager = u1.w0_2.a;
        // Runs only when o2.a_2.b returns false. It stamps setting d with TRUE and the current
        // time, then calls m or e depending on the b flag. Any throwable goes to o2.a_2.a. The
        // block below does the same for setting e.
        if (!o2.a_2.b(u1.w0_2.class)) {
            try {
                v0_2 setting = u1.w0_2.d;
                setting.c = Boolean.TRUE;
                setting.d = System.currentTimeMillis();
                if (u1.w0_2.b.get()) {
                    u1.w0_2 manager = u1.w0_2.a;
                    manager.m(setting);
                } else {
                    u1.w0_2.a.e();
                }
            } catch (Throwable th) {
                o2.a_2.a(u1.w0_2.class, th);
            }
        }
        u1.a0_2.s = true;
        u1.a0_2.s = true;

        u1.w0_2 settingsManager2 = u1.w0_2.a;
        if (!o2.a_2.b(u1.w0_2.class)) {
            try {
                v0_2 setting = u1.w0_2.e;
                setting.c = Boolean.TRUE;
                setting.d = System.currentTimeMillis();
                if (u1.w0_2.b.get()) {
                    u1.w0_2 manager = u1.w0_2.a;
                    manager.m(setting);
                } else {
                    u1.w0_2.a.e();
                }
            } catch (Throwable th) {
                o2.a_2.a(u1.w0_2.class, th);
            }
        }

        Context context = a0_2.a();
        String applicationId = d2.c_2.a;
        d2.c_2.b((Application) context, a0_2.b());
        {
            c4.j_2 companion = l_2.b;
            lifecycleHelper = new l_2(this);
            callbackManager = new i_2();
        }
        // dispatcher.d takes this callbackManager when empty. If a different manager is already
        // there, only a warning is logged and the first one is kept. The entry is keyed by
        // dispatcher.c with ActivityListener mode 0.
        j2.o_2 dispatcher = new x2.d_2(this);
        {
            i_2 manager = this.callbackManager;
            ActivityListener shareListener = new ActivityListener(this, 0);
            n_2 registrar = dispatcher.d;
            if (registrar == null) {
                dispatcher.d = manager;
            } else if (registrar != manager) {
                Log.w("FacebookDialog", "You're registering a callback on a Facebook dialog with two different callback managers. It's almost wrong and may cause unexpected results. Only the first callback manager will be used for handling activity result with androidx.");
            }
            int requestCode = dispatcher.c;
            v2.j_2 callbackEntry = new v2.j_2(requestCode, shareListener);
            manager.a.put(requestCode, callbackEntry);
        }

        {
            c0_2 loginManager = c0_2.a();
            i_2 callbackManager1 = this.callbackManager;
            ActivityListener loginListener = new ActivityListener(this, 1);
            if (!(callbackManager1 instanceof i_2)) {
                throw new u_2("Unexpected CallbackManager, please use the provided Factory.");
            }
            q7.g_2.h();
            // A second entry, with ActivityListener mode 1, is keyed by a0_2.i.
            int code = a0_2.i + 0;
            s2.a0_2 aux = new s2.a0_2(loginManager, loginListener);
            callbackManager1.a.put(code, aux);
        }

        // 初始化屏幕管理器
        ScreenManager screenManager = new ScreenManager();
        // Published in w0_2.j, which onResume, onPause and both menu methods read.
        w0_2.j = screenManager;
        screenManager.host = HostHolder.getInstance();
        AudioManager audioManager = (AudioManager) screenManager.host.activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        screenManager.displayView = new DisplayView(Objects.requireNonNull(HostHolder.getInstance().activity));
        ScreenManager.screenWidth = Integer.parseInt(System.getProperty("screenWidth"));
        int height = Integer.parseInt(System.getProperty("screenHeight"));
        screenManager.ready = true;
        // RGB_565 uses 2 bytes per pixel, so the 711×320 example takes 455,040 bytes.
        ScreenManager.screenBitmap = Bitmap.createBitmap(ScreenManager.screenWidth, height, Bitmap.Config.RGB_565);
        ScreenManager.graphics = new BitmapGraphics(ScreenManager.screenBitmap);

        // The same bitmap is shared, so drawing through ScreenManager.graphics changes the frame
        // DisplayView shows.
        DisplayView.frameBitmap = ScreenManager.screenBitmap;
        System.gc();

        // 初始化VirtualDevice管理器.
        VirtualDevice previousDevice = VDManager.device;
        // Failures are only logged. If the constructor throws, VDManager.device keeps its old
        // value. If init throws, the new device stays in place without being initialised.
        try {
            VDManager.device = new VirtualDevice();
            Log.d("VDManager", "Default VirtualDevice created.");

            VDManager.device.init();
            Log.d("VDManager", "VirtualDevice initilized complete .");
        } catch (Exception e2) {
            Log.w("VDManager", e2.toString());
            e2.printStackTrace();
        }
        VDManager vdManager = VDManager.instance;
        View surfaceView = w0_2.j.displayView.getSurfaceView();
        vdManager.view = surfaceView;
        // Without a surface view, no listeners are bound, and exit skips detaching them.
        if (surfaceView != null) {
            surfaceView.setOnKeyListener(vdManager);
            Log.d("VDManager", "OnKeyListener is binded .");

            vdManager.view.setOnTouchListener(vdManager);
            Log.d("VDManager", "OnTouchListener is binded .");

            // 注册手势识别器
            vdManager.gestureListener = new GestureListener();
            new GestureDetector(this, vdManager.gestureListener);
            Log.d("VDManager", "GestureDetector is binded .");

            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }

        // The launcher is created only when no midlet is held yet. An activity recreated in the
        // same process with a midlet already set skips this block.
        if (holder.midlet == null) {
            Log.d("Zombie", "No current MIDlet load. Start to request MIDlet Launcher.");
            try {
                holder.midlet = new GameLauncher().wrapper;
                Vector midlets = MidletRegistry.midlets;
                holder.stopped = false;
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.w("JAM", e2.toString());
            }
            i2_2 mlet = holder.midlet;
            boolean launched = true;
            try {
                if (mlet != null) {
                    holder.midlet = mlet;
                    // If mlet.p is not a GameLauncher, the ClassCastException is caught and
                    // launched becomes false, so the start is not logged.
                    GameLauncher launcher = (GameLauncher) (MidletApp) mlet.p;
                    Log.d("dead", "执行startApp()");

                    GameView conn = launcher.gameView;
                    if (conn != null) {
                        conn.resumeGame();
                    }
                    Vector startedMidlets = MidletRegistry.midlets;
                } else {
                    Log.w("JAM", "Start Null MIDlet.");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.w("JAM", "StartApp exception!" + e2.toString());
                launched = false;
            }
            if (launched) {
                Log.d("JAM", "StartApp " + ((MidletApp) mlet.p).getClass().getName());
            }
        }

        // On Android 13 and later, notification permission is requested with request code 2. Its
        // result goes to onRequestPermissionsResult, which only acts on code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && c0.h_2.a(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            b0.d_2.d(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
        }

        this.signInClient = new d_2(this, new o3.h_2());

        o3.c_2 interface_ = new o3.c_2(false, null, null);
        o3.b_2 interface_1 = new o3.b_2(null, false);
        o3.d_2 interface_2 = new o3.d_2(true);
        // signInOptions must exist before signInWithGoogle runs. It is built from this string
        // resource after passing it to o_2.e.
        String ver = getString(R.string.server_client_id);

        o_2.e(ver);
        o3.a_2 interface_3 = new o3.a_2(true, ver, null, false, null, null, false);

        this.signInOptions = new e_2(interface_2, interface_3, null, true, 0, interface_, interface_1, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        HostHolder holder = hostHolder;
        // Acts only when a midlet exists and onPause set the paused flag, so the first resume
        // after onCreate does nothing here.
        if (holder.midlet != null && holder.paused) {
            holder.paused = false;
            Vector books = MidletRegistry.midlets;
            View cvs;

            DisplayItem canvas = w0_2.j.getCurrent();
            // Focus goes back to the canvas view so key events reach it again.
            if ((canvas != null) && (cvs = ((TouchCanvas) canvas).view) != null) {
                cvs.requestFocus();
                if (w0_2.j.getCurrent() != null) {
                    try {
                        DisplayItem current = DisplayController.current;
                        boolean isPlayer;
                        if (current != null) {
                            int flag = current.type;
                            // Displays of type 0 or 1 are treated as a GameView and resumed.
                            // Exceptions are swallowed so resume never fails.
                            isPlayer = flag == 0 || flag == 1;
                        } else {
                            isPlayer = false;
                        }
                        if (isPlayer) {
                            ((GameView) current).resumeGame();
                        }
                    } catch (Exception e2) {
                    }
                }
            }
            Log.d("JAM", "ResumeApp " + (((MidletApp) holder.midlet.p)).getClass().getName());
        }

        // The content container is redrawn after resuming.
        View layout = contentLayout;
        if (layout != null) {
            layout.invalidate();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        HostHolder holder = hostHolder;
        // Mirrors onResume. The paused flag keeps a second onPause from saving state again.
        if (holder.midlet != null && !holder.paused) {
            holder.paused = true;
            Vector books = MidletRegistry.midlets;

            if (w0_2.j.getCurrent() != null && w0_2.j.getCurrent() != null) {
                try {
                    DisplayItem current = DisplayController.current;
                    boolean isPlayer;
                    if (current != null) {
                        int flag = current.type;
                        isPlayer = flag == 0 || flag == 1;
                    } else {
                        isPlayer = false;
                    }
                    if (isPlayer) {
                        GameView gameView = (GameView) current;
                        byte state = GameView.state;
                        // State 6 is written, and the prior state is saved only when the game
                        // isn't already in 6. A pause while already paused therefore keeps the
                        // real earlier state.
                        if (state != 6) {
                            GameView.previousState = state;
                            GameView.state = 6;
                        }
                        DeviceHelper.onAppPaused();
                        gameView.paused = true;
                    }
                } catch (Exception e) {
                }
            }
            Log.d("JAM", "PauseApp " + (((MidletApp) holder.midlet.p)).getClass().getName());
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle aState) {
        super.onSaveInstanceState(aState);
    }

    @Override
    public final void onRestoreInstanceState(Bundle saveState) {
        super.onRestoreInstanceState(saveState);
    }

    @Override
    public final boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public final void onLowMemory() {
        // Other processes are killed before the platform's own low-memory handling runs.
        killOtherProcesses();
        super.onLowMemory();
    }

    @Override
    public void changeContentView(View view) {
        // The container is built once: opaque black (0xFF000000), a fixed id, and MATCH_PARENT
        // (-1) in both directions.
        if (contentLayout == null) {
            FrameLayout layout = new FrameLayout(this);
            contentLayout = layout;
            layout.setBackgroundColor(-16777216);
            contentLayout.setId(792998026);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        }
        // The swap is posted to the main-looper handler, so callers on game threads never touch
        // views directly.
        uiHandler.post(new r4.m_2(this, 5, view));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Vector books = MenuCommands.commands;

        // Menu ids below 100 index MenuCommands.menuItems. Ids from 100 up index the current
        // display's commands at id − 100, so 103 gives index 3.
        int command = menuItem.getItemId();
        if (command < 100) {
            a8.d_2.x(MenuCommands.menuItems.get(command));
            throw null;
        }
        if (w0_2.j.getCurrent() != null) {
            a8.d_2.x(w0_2.j.getCurrent().commands.get(command - 100));
            if (DisplayController.current != null) {
                throw null;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        Vector books = MenuCommands.commands;

        // The menu and menuItems are rebuilt on every prepare. Returning true lets the menu show.
        menu.clear();
        Vector screens = MenuCommands.menuItems;
        screens.removeAllElements();
        if (w0_2.j.getCurrent() != null) {
            ArrayList commands = w0_2.j.getCurrent().commands;
            if (!commands.isEmpty() && commands.size() > 0) {
                a8.d_2.x(commands.get(0));
                throw null;
            }
        }
        Iterator iterator = MenuCommands.commands.iterator();

        if (iterator.hasNext()) {
            a8.d_2.x(iterator.next());
            screens.add(null);
            throw null;
        }

        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        Log.d("Zombie", "Configuration changed.");
        super.onConfigurationChanged(config);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Zombie", "onActivityResult:" + requestCode + "|" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the sign-in result. A non-null token posts a GameEvent with result 0 and the
        // token, then clears PendingRequests' queue and current under its lock. A null token does
        // nothing.
        if (requestCode == 2) {
            String str = "";
            try {
                String idToken;
                if ((idToken = signInClient.c(data).u) != null) {
                    str = "\u8c37\u6b4c\u767b\u5f55\u6210\u529f";
                    System.out.println(str);
                    DataObject canvas = new DataObject();
                    canvas.putInt("result", 0);
                    canvas.putString(idToken, "token");
                    EventBus.post(new GameEvent(canvas));
                    synchronized (PendingRequests.lock) {
                        PendingRequests.queue = new Vector<>();
                        PendingRequests.current = null;
                    }
                }
            } catch (t3.c_2 e) {
                e.printStackTrace();
                System.out.println("\u767b\u5f55\u5931\u8d25");
                PendingRequests.showMessage(Languages.translate("\u767b\u5f55\u5931\u8d25"));
                int result = e.o.o;
            }
        } else if (requestCode == 64206) {
            System.out.println("FB登录回调");
            callbackManager.a(requestCode, resultCode, data);
        } else if (requestCode == 64207) {
            System.out.println("FB分享回调");
            callbackManager.a(requestCode, resultCode, data);
        } else {
            // Code 4 retries sign-in only when Play Services now reports SUCCESS.
            if (requestCode == 4) {
                int play = f_2.d.b(this, s3.g_2.a);
                if (play == ConnectionResult.SUCCESS) {
                    signInWithGoogle();
                } else {
                    // 非Google Play Services可用
                    Log.i("GoogleLogin", "Google Play Services not available.");
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. A denial or an empty grant array opens this app's
        // settings page and then calls exit, which ends the process.
        switch (requestCode) {
            case 1: {
                if (requestCode == 1) {
                    if ((grantResults.length <= 0) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        exit();
                    }
                }
                break;
            }
        }
    }

    /**
     * Wraps the payload as message type 1. postEventMessage uses 2, so the handler's receiver can
     * tell the two payload types apart by what.
     */
    public final void postDataMessage(String info, DataCallback log) {
        DataMessage myMessage = new DataMessage();
        myMessage.info = info;
        myMessage.callback = log;
        Message message = new Message();
        message.what = 1;
        message.obj = myMessage;
        uiHandler.sendMessage(message);
    }

    public final void postEventMessage(String subject, HostEvent msg) {
        EventMessage myMessage = new EventMessage();
        myMessage.subject = subject;
        myMessage.event = msg;
        Message message = new Message();
        message.what = 2;
        message.obj = myMessage;
        uiHandler.sendMessage(message);
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * When Play Services is not available, v1.c_2(17) is posted 1000 ms later on a Handler for the
     * calling thread's looper, so this must run on a looper thread. Otherwise the options are
     * rebuilt with client.k, and a task is submitted with two listeners attached.
     */
    public final void signInWithGoogle() {

        // 最终检测Google Play Services设备是否正常可用。
        if (f_2.d.b(this, s3.g_2.a) != ConnectionResult.SUCCESS) {
            // Google Play Services不可用时延迟执行。
            Handler handler = new Handler();
            handler.postDelayed(new v1.c_2(17), 1000);
            return;
        }
        d_2 client = signInClient;
        e_2 opt = signInOptions;
        o_2.i(opt);
        new o3.c_2(false, null, null);
        o_2.i(opt.p);
        o_2.i(opt.o);
        o_2.i(opt.t);
        o_2.i(opt.u);
        boolean forceCodeForRefreshToken = opt.r;
        int consentPromptStrategy = opt.s;
        boolean useBackgroundAuthorizationForJSONObject = opt.v;

        // Copies every field of the saved options except the third, which comes from client.k.
        e_2 newOptions = new e_2(opt.o, opt.p, client.k,
                forceCodeForRefreshToken, consentPromptStrategy, opt.t, opt.u, useBackgroundAuthorizationForJSONObject);

        u3.m_2 builder = new u3.m_2();
        // The call declares feature "auth_api_credentials_begin_sign_in" at version 8, with c
        // false and d 1553.
        builder.b = new s3.d_2[]{new s3.d_2("auth_api_credentials_begin_sign_in", 8L)};
        builder.e = new g4.b_2(client, newOptions);
        builder.c = false;
        builder.d = 1553;

        int taskApiCall = 0;
        q_2 task = client.b(taskApiCall, new u3.m_2(builder, (s3.d_2[]) builder.b, builder.c, builder.d));

        // The mode 3 listener is attached to the task and also registered with the r4.p_2 stored
        // as TaskOnStopCallback in this activity's lifecycle helper. A new r4.p_2 is made when
        // none is stored.
        ActivityListener listener = new ActivityListener(MidpActivity.this, 3);

        p_2 executor = r4.j_2.a;
        r4.l_2 taskListener = new r4.l_2((Executor) executor, (r4.f_2) listener);
        task.b.b(taskListener);

        u3.h_2 helper = LifecycleCallback.b(MidpActivity.this);
        r4.p_2 callback;
        synchronized (helper) {
            callback = (r4.p_2) helper.d(r4.p_2.class, "TaskOnStopCallback");
            if (callback == null) {
                callback = new r4.p_2(helper);
            }
        }
        callback.j(taskListener);

        task.o();

        // The mode 2 listener is attached the same way, through r4.p_2.i(this), and o() is called
        // again after it.
        ActivityListener listener2 = new ActivityListener(MidpActivity.this, 2);
        r4.l_2 taskListener2 = new r4.l_2((Executor) executor, (r4.e_2) listener2);
        task.b.b(taskListener2);

        r4.p_2.i(this).j(taskListener2);

        task.o();

    }
}
