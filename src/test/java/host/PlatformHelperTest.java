/*
 * Exercises AndroidPlatformHelper on a Robolectric activity: dialogs, version and device info,
 * view intents, APK install, a rating request and the signature hash. Each test gets a fresh
 * activity and helper from setUp, and calls idle before checking anything the helper posted to the
 * main looper.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;

import app.game.R;
import app.platform.AndroidPlatformHelper;
import net.InputCallback;
import net.Inventory;

/**
 * The platform helper's jobs on the activity HostActivity hands it. libGDX's Android backend can't
 * start under Robolectric, so the activity is built without onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {
	private HostActivity activity;
	private AndroidPlatformHelper helper;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(HostActivity.class).get();
		helper = new AndroidPlatformHelper(activity);
	}

	@After
	public void tearDown() {
		// Gdx.app is static, so clearing it keeps the proxy from appInfoComesFromThePackage out of
		// later tests in the same JVM.
		Gdx.app = null;
	}

	/**
	 * Runs the tasks queued on Robolectric's main looper, so dialogs and callbacks the helper
	 * posted there have happened before a test checks them.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageDialogCallsBackOnOk() {
		// A one-element array lets the lambda set a flag, since a captured local must be
		// effectively final.
		final boolean[] closed = {false};
		helper.showMessageWithCallback("Saved", () -> closed[0] = true);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(closed[0]);
	}

	@Test
	public void inputDialogSubmitsTrimmedTextOrCancels() {
		final List<String> got = new ArrayList<>();
		InputCallback callback = new InputCallback() {
			@Override
			public void onInput(String text) {
				got.add("input:" + text);
			}

			@Override
			public void onCancel() {
				got.add("cancel");
			}
		};
		helper.requestInput("Nickname", callback);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(R.id.editText);
		// Padding is expected to be trimmed: "  Ann  " arrives as Ann, and an all-space entry
		// arrives as an empty string rather than as a cancel.
		input.setText("  Ann  ");
		((Button) dialog.findViewById(R.id.confirmButton)).performClick();
		input.setText("   ");
		((Button) dialog.findViewById(R.id.confirmButton)).performClick();
		((Button) dialog.findViewById(R.id.cancelButton)).performClick();
		assertEquals("[input:Ann, input:, cancel]", got.toString());
		helper.dismissDialog();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void appInfoComesFromThePackage() {
		// the device info keeps its stored id in the game's preferences, which libGDX's backend
		// holds on Android
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] {Application.class}, (proxy, method, args) -> method.getName().equals("getPreferences")
						? new AndroidPreferences(activity.getSharedPreferences((String) args[0], 0)) : null);
		// The name 1.0 and the codes are what Robolectric's package info reports for this package;
		// the build code is expected to match the version code.
		assertEquals("1.0", helper.getVersionName());
		assertEquals(1, helper.getVersionCode());
		assertEquals(1, helper.getBuildCode());
		// The proxy answers only getPreferences, with the activity's SharedPreferences under the
		// name asked for; every other Application call gets null.
		assertNotNull(helper.collectDeviceInfo().getString("model"));
	}

	@Test
	public void urlsAndStorePageOpenAViewIntent() {
		helper.openUrl("https://example.org/help");
		// Started intents come off the shadow's queue in order, so the second read below sees the
		// store page's intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/help", intent.getDataString());
		helper.openStorePage();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void downloadedApkIsInstalledThroughTheFileProvider() throws Exception {
		File apk = new File(activity.getFilesDir(), "game.apk");
		apk.createNewFile();
		helper.installApk(apk.getPath());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// The APK is handed over as a content URI under the app.game.fileProvider authority, not
		// as a file path.
		assertEquals("content", intent.getData().getScheme());
		assertEquals("app.game.fileProvider", intent.getData().getAuthority());
	}

	@Test
	public void reviewRequestCompletes() {
		final String[] result = {null};
		helper.requestRating(new Inventory() {
			@Override
			public void onSuccess() {
				result[0] = "ok";
			}

			@Override
			public void onFailure(String err) {
				result[0] = "fail";
			}
		});
		idle();
		// A result of fail would mean onFailure ran; null would mean neither callback had run by
		// the time idle returned.
		assertEquals("ok", result[0]);
	}

	@Test
	public void signatureHashIsTheBase64Sha1OfTheFirstSignature() throws Exception {
		byte[] cert = {1, 2, 3, 4};
		// The package gets two signatures; only the first one's bytes feed the expected digest, so
		// hashing the second would fail.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {new Signature(cert), new Signature(new byte[] {9})};
		// "SHA" is SHA-1: its 20-byte digest encodes to 28 Base64 characters, ending in one '='
		// pad.
		String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(cert));
		assertEquals(expected, helper.getSignatureHash());
	}
}
