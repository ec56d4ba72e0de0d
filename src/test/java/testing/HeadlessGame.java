/*
 * Runs a game listener on libGDX's headless backend at 60 updates per second. Before the game's
 * own create runs, it swaps Gdx.graphics, Gdx.input, Gdx.gl, Gdx.gl20 and Gdx.files for proxies.
 * The game then sees a 960x540 screen, a GL that returns canned answers, and a local storage path
 * in a fresh temporary folder. Tests reach the game only through call and await, which post work
 * to the game thread and block until it runs; exit stops the loop and waits for its thread.
 */
package testing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

/**
 * Runs a listener (the real GameApp) on libGDX's headless backend with a GL that draws nothing and a
 * screen of a fixed size, so the game's own code runs whole without a display.
 */
public final class HeadlessGame {
	public final HeadlessApplication app;

	public HeadlessGame(final ApplicationListener game, String prefsDir) {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		config.preferencesDirectory = prefsDir;
		// Each lifecycle method passes straight to the game; only create adds setup in front.
		app = new HeadlessApplication(new ApplicationListener() {
			@Override
			public void create() {
				// Runs before game.create so that every texture, shader and input processor the
				// game sets up in create goes through the proxies.
				installFakeGraphics(960, 540);
				useOwnStorage();
				game.create();
			}

			@Override
			public void resize(int width, int height) {
				game.resize(width, height);
			}

			@Override
			public void render() {
				game.render();
			}

			@Override
			public void pause() {
				game.pause();
			}

			@Override
			public void resume() {
				game.resume();
			}

			@Override
			public void dispose() {
				game.dispose();
			}
		}, config);
	}

	/** Runs the call on the game's thread between frames and returns its result. */
	public <T> T call(final Callable<T> call) throws Exception {
		// The atomic references carry the value or exception from the game thread, and the latch
		// makes them visible once it opens.
		final AtomicReference<T> result = new AtomicReference<>();
		final AtomicReference<Exception> error = new AtomicReference<>();
		final CountDownLatch done = new CountDownLatch(1);
		app.postRunnable(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			} finally {
				// Counting down in finally opens the latch even when the callable fails; an Error
				// is not caught, so it reaches the game thread while call returns null.
				done.countDown();
			}
		});
		// If the game thread is blocked or has stopped, the runnable never runs and the test fails
		// after 20 seconds instead of hanging.
		if (!done.await(20, TimeUnit.SECONDS)) {
			throw new AssertionError("the game thread did not answer");
		}
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Waits, frame by frame, until the condition (checked on the game's thread) holds. */
	public void await(final Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked at least once, even with millis 0, and each check may itself
		// wait up to 20 s, so the total can exceed millis. Polling every 20 ms is a little over
		// one 60 Hz frame.
		while (!call(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	public void exit() throws InterruptedException {
		app.exit();
		// The headless loop's thread is found by name among all live threads; if none is found,
		// exit returns without waiting.
		Thread t = findThread("HeadlessApplication");
		if (t != null) {
			t.join(5000);
		}
	}

	private static Thread findThread(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}

	/** A new user's local storage (the game's download folder) in a folder of its own. */
	private static void useOwnStorage() {
		final Files real = Gdx.files;
		final String dir;
		try {
			// The trailing "/" makes the path usable as a directory prefix, as a storage root.
			dir = java.nio.file.Files.createTempDirectory("local").toFile().getAbsolutePath() + "/";
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// Every Files method except getLocalStoragePath is forwarded to the backend's own Files.
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
				(proxy, method, args) -> method.getName().equals("getLocalStoragePath") ? dir : method.invoke(real, args));
	}

	private static void installFakeGraphics(final int width, final int height) {
		final Graphics real = Gdx.graphics;
		final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> {
					String n = method.getName();
					// Shader compile and program link status queries get 1 written at the buffer's
					// position with an absolute put, so the position is unchanged and the game's
					// status checks pass.
					if ((n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
						IntBuffer b = (IntBuffer) args[2];
						b.put(b.position(), 1);
						return null;
					}
					if (n.equals("glGetError")) {
						return 0;
					}
					// Because && binds tighter than ||, this matches glGetString or any glGet
					// method returning String, such as info logs, which get "" instead of null.
					if (n.equals("glGetString") || n.startsWith("glGet") && method.getReturnType() == String.class) {
						return "";
					}
					Class<?> r = method.getReturnType();
					// Any other int result is 1, so glCreateShader, glGenTexture and similar calls
					// return a nonzero handle; void and object results get null.
					if (r == int.class) {
						return 1;
					}
					if (r == boolean.class) {
						return false;
					}
					if (r == float.class) {
						return 0f;
					}
					return null;
				});
		// A one-element array lets the handler lambda replace the GL when setGL20 is called.
		final GL20[] current = {gl};
		InvocationHandler h = (proxy, method, args) -> {
			switch (method.getName()) {
			// The size stays fixed whatever resize reports; all other Graphics calls go to the
			// headless graphics.
			case "getWidth":
			case "getBackBufferWidth":
				return width;
			case "getHeight":
			case "getBackBufferHeight":
				return height;
			case "getGL20":
				return current[0];
			case "setGL20":
				current[0] = (GL20) args[0];
				return null;
			default:
				return method.invoke(real, args);
			}
		};
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class}, h);
		// the headless input forgets its processor: keep the one the game registers
		final Input realInput = Gdx.input;
		final InputProcessor[] processor = {null};
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "setInputProcessor":
				processor[0] = (InputProcessor) args[0];
				return null;
			case "getInputProcessor":
				return processor[0];
			default:
				return method.invoke(realInput, args);
			}
		});
		// These are set to the fake GL itself, so a later setGL20 changes only what getGL20
		// returns.
		Gdx.gl = gl;
		Gdx.gl20 = gl;
	}
}
