/*
 * Draws an image each frame at a scale taken from a fixed pop sequence, moving one step every
 * frameDelay calls, then either looping or holding the last scale.
 */
package app.ui;

import drawing.CanvasImage;
import drawing.Graphics;

/**
 * 按规则缩放
 */
public class ScaleAnimation {
	/**
	 * Jumps to 1.4 and settles back to 1.0 in steps of 0.1.
	 */
	private float[] scales = new float[] { 1.0F, 1.4F, 1.3F, 1.2F, 1.1F, 1.0F };
	private int frameDelay = 1;
	private int tickCount;
	private CanvasImage image;
	private int frameIndex;
	private boolean loop;

	/**
	 * 动画缩放
	 */
	public void render(Graphics g, int x, int y) {
		float actScale = this.scales[this.frameIndex];
		g.drawScaled(this.image, x, y, actScale, 18);
		this.tickCount++;
		// frameDelay must be nonzero; with 2 the index advances on every second render.
		if (this.tickCount % this.frameDelay == 0) {
			this.frameIndex++;
		}

		// Past the end, looping restarts at 0; otherwise the index stays on the final 1.0.
		if (this.frameIndex > this.scales.length - 1) {
			if (this.loop) {
				this.frameIndex = 0;
			} else {
				this.frameIndex = this.scales.length - 1;
			}
		}
	}

	public void setImage(CanvasImage image) {
		this.image = image;
	}

	public void setFrameDelay(int frameDelay) {
		this.frameDelay = frameDelay;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}
}
