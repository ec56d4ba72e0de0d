/*
 * Draws a translucent strip near the bottom of the screen with a centred loading message followed
 * by a row of dots that grows and resets. render() is called each frame and drives the dot
 * animation.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;

/**
 * 场景加载提示文字，点递增动画
 */
public class LoadingText {
	private int posX = 0;
	private int width = (short) Screen.width;
	private int height = CommonUtil.getFontHeight();
	/**
	 * Strip sits two font heights above the bottom edge.
	 */
	private int posY = (short) (Screen.height - CommonUtil.getFontHeight() * 2);
	/**
	 * 加载文字
	 */
	private String text;
	/**
	 * 点
	 */
	private StringBuffer dots;

	public LoadingText(String text) {
		this.text = text;
		this.dots = new StringBuffer("");
	}

	/**
	 * 加载场景文本
	 */
	public void render(Graphics g) {
		g.fillRectAlpha(posX, posY, width, height, 16777215, 70);
		g.setColor(11206656);
		g.drawString(this.text, Screen.width / 2, this.posY, 10);
		// Dots start at the right edge of the centred message.
		g.drawString(this.dots.toString(), Screen.width / 2 + CommonUtil.textWidth(this.text) / 2, this.posY, 9);

		// Every third frame adds a dot up to four; the next tick after four empties the row, so it
		// cycles through 0 to 4 dots.
		if (GameScreen.instance.frameCount % 3 == 0) {
			if (this.dots.length() < 4) {
				this.dots.append(".");
			} else {
				this.dots = new StringBuffer("");
			}
		}
		g.resetColor();
	}
}
