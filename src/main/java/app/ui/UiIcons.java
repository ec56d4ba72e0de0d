/*
 * Loads three shared UI icons into static fields through libGDX postRunnable, so the fields stay
 * null until that runnable has run on the application thread.
 */
package app.ui;

import drawing.CanvasImage;
import com.badlogic.gdx.Gdx;

/**
 * 图标与素材加载辅助
 */
public class UiIcons {
	public static CanvasImage eIcon;
	public static CanvasImage countArrowIcon;
	public static CanvasImage rankingIcon;

	/**
	 * 通过执行器加载UI图标。
	 */
	public static void loadIcons() {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				eIcon = ViewUtil.loadImage("/sys/ui_e.png", 2);

				countArrowIcon = ViewUtil.loadImage("/sys/ui_countarrow.png", 2);

				rankingIcon = ViewUtil.loadImage("/sys/ranking.png", 2);
			}
		});
	}
}
