/*
 * Builds a short grow-in animation of rectangles that ends on the pad area, draws one rectangle
 * per draw call, and turns touches on two bottom-corner zones into listener callbacks. The
 * constructor computes every frame up front into frames. draw steps frameIndex forward until the
 * last frame and then keeps redrawing it, and isFinished reports when that last step has happened.
 * reset empties the frames, so draw does nothing until a new pad is built.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import drawing.Graphics;

public class ControlPad {
	private int originX;
	private int originY;
	private int height;
	private int width;
	private byte frameType;
	private byte frameIndex;
	private boolean playing;
	private boolean initialized;
	private int[][] frames;// [byte:index][int:x,y,w,h]
	/**
	 * Receives the button callbacks from onTouch; while it is null, touches are ignored.
	 */
	ControlPadListener listener;

	public ControlPad(int rectId, int directionLeft, int directionTop, int destWidth, int destHeight,
			int animationId) {
		int[][] bgRects = null;
		int posX = directionLeft;
		int posY = directionTop;
		originX = directionLeft;
		originY = directionTop;
		width = destWidth;
		height = destHeight;
		if (!initialized) {
			int[][] fullRect = null;
			// Centred quarter-size and half-size rectangles, used as they are for animationId 18
			// and replaced by corner-anchored ones in the other branches.
			int[] rect1 =
					new int[] { (posX + destWidth * 3 / 8), (posY + destHeight * 3 / 8),
							destWidth / 4, destHeight / 4 };
			int[] rect2 =
					new int[] { (posX + destWidth / 4), (posY + destHeight / 4), destWidth / 2,
							destHeight / 2 };
			// leading frames grow towards the final rectangle from the side given by animationId
			if (animationId == 18) {
				fullRect = CommonUtil.appendIntArray(null, rect1);
				fullRect = CommonUtil.appendIntArray(fullRect, rect2);
			} else if (animationId == 33) {
				// Each remaining branch anchors both leading rectangles to one corner of the
				// target: bottom-left here, then bottom-right, top-left and top-right in turn.
				rect1 =
						new int[] { posX, (posY + destHeight * 3 / 4),
								destWidth / 4, destHeight / 4 };
				rect2 =
						new int[] { posX, (posY + destHeight / 2),
								destWidth / 2, destHeight / 2 };
				fullRect = CommonUtil.appendIntArray(null, rect1);
				fullRect = CommonUtil.appendIntArray(fullRect, rect2);
			} else if (animationId == 36) {
				rect1 =
						new int[] { (posX + destWidth * 3 / 4), (posY + destHeight * 3 / 4),
								destWidth / 4, destHeight / 4 };
				rect2 =
						new int[] { (posX + destWidth / 2), (posY + destHeight / 2),
								(destWidth / 2), destHeight / 2 };
				fullRect = CommonUtil.appendIntArray(null, rect1);
				fullRect = CommonUtil.appendIntArray(fullRect, rect2);
			} else if (animationId == 9) {
				rect1 = new int[] { posX, posY, (destWidth / 4), (destHeight / 4) };
				rect2 = new int[] { posX, posY, (destWidth / 2), (destHeight / 2) };
				fullRect = CommonUtil.appendIntArray(null, rect1);
				fullRect = CommonUtil.appendIntArray(fullRect, rect2);
			} else if (animationId == 12) {
				rect1 =
						new int[] { (posX + destWidth * 3 / 4), posY, (destWidth / 4),
								(destHeight / 4) };
				rect2 =
						new int[] { (posX + destWidth / 2), posY, (destWidth / 2),
								(destHeight / 2) };
				fullRect = CommonUtil.appendIntArray(null, rect1);
				fullRect = CommonUtil.appendIntArray(fullRect, rect2);
			}
			// The last two frames are an enlarged rectangle (3 left, 6 up, 6 wider, 6 taller) and
			// then the exact target. For origin (10,20), size 200x120 and animationId 18, the
			// frames are (85,65,50,30), (60,50,100,60), (7,14,206,126) and (10,20,200,120).
			rect1 = new int[] { (posX - 3), (posY - 6), (destWidth + 6), (destHeight + 6) };
			rect2 = new int[] { posX, posY, destWidth, destHeight };
			// For any other animationId, fullRect is still null here, so frames holds only these
			// last two rectangles.
			bgRects = CommonUtil.appendIntArray(fullRect, rect1);
			bgRects = CommonUtil.appendIntArray(bgRects, rect2);
			// rectId is narrowed to a byte and passed to ViewUtil.drawFrame on every draw as the
			// frame style.
			this.frameType = (byte) rectId;
			this.frameIndex = 0;
			this.frames = bgRects;
			playing = true;
			initialized = true;
		} else {
			Log.debugLog("有JumpBgRect正在显示！");
		}
	}

	public void reset() {
		frameType = 0;
		frameIndex = 0;
		frames = null;
		initialized = false;
	}

	public void draw(Graphics g) {
		if (initialized) {
			// Draws before advancing, so the first call shows frame 0. The call that first draws
			// the last frame also sets playing to false, and later calls keep drawing that frame.
			ViewUtil.drawFrame(g, frameType, frames[frameIndex][0], frames[frameIndex][1],
					frames[frameIndex][2], frames[frameIndex][3]);
			if (playing) {
				if (frameIndex < (frames.length - 1)) {
					frameIndex++;
				} else {
					playing = false;
				}
			}
		}
	}

	/**
	 * reset leaves playing unchanged, so after a reset this still reports the previous playback.
	 */
	public boolean isFinished() {
		return !playing;
	}

	public void onTouch(int x, int y) {
		// The touch is tested as a 1x1 rectangle against two 40x30 zones on the bottom edge, one
		// at each corner. The left zone is checked first, so it wins where the zones overlap on
		// pads narrower than 80.
		if (CommonUtil.rectOverlaps(x, y, 1, 1, this.originX, this.originY + this.height - 30, 40,
				30)) {
			if (listener != null) {
				listener.onFirstButton();
			}
		} else if (CommonUtil.rectOverlaps(x, y, 1, 1, this.originX + this.width - 40, this.originY
				+ this.height - 30, 40, 30)) {
			if (listener != null) {
				listener.onSecondButton();
			}
		}
	}

	public void setListener(ControlPadListener listener) {
		this.listener = listener;
	}

	public static interface ControlPadListener {
		public void onFirstButton();

		public void onSecondButton();
	}
}
