/*
 * Loading screen that draws a random tip, rotated every switchInterval milliseconds, above an
 * animation, while a background thread runs submitted tasks in order. Each submission restarts the
 * tip timer and picks a new tip; start4 must be called before the queue is drained.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.Task2;

public class TipScreen implements Runnable {
	/**
	 * Static, so each new TipScreen replaces the animation used by all instances.
	 */
	private static TrackPlayer tipImage;
	private final BlockingQueue<Task2> taskQueue = new LinkedBlockingQueue<>();
	String[] tips;
	long lastSwitch;
	int tipIndex;
	int switchInterval = 5000;

	private void pickRandomTip() {
		// Needs a non-empty tips array, which the constructor fills through loadTips.
		tipIndex = ViewUtil.randomInRange(0, tips.length - 1);
	}

	public void submitTask(Task2 task) {
		taskQueue.add(task);
		lastSwitch = System.currentTimeMillis();
		pickRandomTip();
	}

	public void render(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, Screen.width, Screen.height);
		graphics.flush();
		if (System.currentTimeMillis() - lastSwitch > switchInterval) {
			pickRandomTip();
			lastSwitch = System.currentTimeMillis();
		}
		graphics.setColor(0xFA7C39);
		graphics.drawString(tips[tipIndex], Screen.width / 2, 5, 10);
		graphics.setColor(0xFFFFFF);
		graphics.drawArc(Screen.width / 2 - 50, Screen.height / 2 - 20, 100, 40, 0, 360);
		graphics.flush();
		tipImage.render(graphics, Screen.width / 2, Screen.height / 2);
		tipImage.advance(true);
	}

	public void loadTips() {
		tips = CommonUtil.getLines(CommonUtil.loadText("global_conf", "/data/tip.txt"), "tip:", "tipEnd");
	}

	public void start4() {
		new Thread(this).start();
	}

	public TipScreen() {
		tipImage = ViewUtil.loadAniIfMissing(null, "/role/player.av", 1, true);
		tipImage.setTrackIndex(7);
		loadTips();

	}

	@Override
	public void run() {
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			// Runs queued tasks one after another until interrupted
			while (true) {
				// Blocks until a task arrives; complete runs after execute and a 1 ms pause, one
				// task at a time.
				Task2 task = taskQueue.take();
				task.execute();
				Thread.sleep(1);
				task.complete();
			}
		} catch (InterruptedException e) {
		}
	}
}
