/*
 * Runs a task on the libGDX main thread and blocks the caller until it finishes, running it
 * directly when already there; countDown sits in finally so a throwing task still frees the
 * waiter.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import java.util.concurrent.CountDownLatch;
import platform.BillingBridge;

public class MainThreadRunner {

	/**
	 * 让给定的 Runnable 在主线程执行，并阻塞当前线程直到完成。
	 */
	public static void runOnMainThread(Runnable task) {
		// 如果已经在主线程，直接执行
		if (Thread.currentThread() == BillingBridge.mainThread) {
			task.run();
			return;
		}
		// 否则安排到主线程执行，等待完成
		CountDownLatch latch = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				task.run();
			} finally {
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
