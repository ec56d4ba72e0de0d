package app.ui;

import drawing.CanvasImage;
import tasks.Executor2;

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
		// The fields are assigned only when the executor runs this task. Until then they keep
		// their previous values, which start as null.
		Executor2.instance.execute(new Runnable() {
			public void run() {
				eIcon = DrawUtil.loadImage("/sys/ui_e.png", 2);

				countArrowIcon = DrawUtil.loadImage("/sys/ui_countarrow.png", 2);

				rankingIcon = DrawUtil.loadImage("/sys/ranking.png", 2);
			}
		});
	}
}
