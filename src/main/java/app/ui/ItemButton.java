/*
 * Draws a menu button with a stretched background, two edge caps and two animated edge effects,
 * all switching between a selected and an unselected look, with a centred label, and forwards taps
 * inside its box to a listener. The constructor loads the images and derives a drawing rectangle
 * inset from the hit box. draw() is called each frame with the current selection state and
 * handleClick() with tap coordinates.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;

/**
 * 菜单图标
 */
public class ItemButton {
	private CanvasImage hoverBg;
	private CanvasImage selectedBg;
	private CanvasImage selectedDimBg;
	private int x;
	private int y;
	private int w;
	private int h;
	/**
	 * Set through setListener; taps are ignored while it is null.
	 */
	Listener listener;
	private boolean selected;

	private CanvasImage hoverDimBg;
	private TrackPlayer leftAnim;
	private TrackPlayer rightAnim;
	private String label;
	private short drawX;
	private short drawY;
	private short drawW;
	private short labelY;

	public ItemButton(String label, int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.selectedBg = ViewUtil.loadImageIfMissing(this.selectedBg, "/sys/ui_item_bg_s.png", 2, true);
		this.selectedDimBg = ViewUtil.loadImageIfMissing(this.selectedDimBg, "/sys/ui_item_bg_sm.png", 2, true);
		this.hoverBg = ViewUtil.loadImageIfMissing(this.hoverBg, "/sys/ui_item_bg_h.png", 2, true);
		this.hoverDimBg = ViewUtil.loadImageIfMissing(this.hoverDimBg, "/sys/ui_item_bg_hm.png", 2, true);
		this.leftAnim = ViewUtil.loadAniIfMissing(this.leftAnim, "/sys/ui_item_l.av", 2, true);
		this.rightAnim = ViewUtil.loadAniIfMissing(this.rightAnim, "/sys/ui_item_r.av", 2, true);
		// Half the width of the selected background image, or 9 when that image failed to load.
		int halfIcon = this.selectedBg != null ? this.selectedBg.getWidth() / 2 : 9;
		this.label = label;
		// Both sides are inset by halfIcon - 9: a 30-pixel-wide image gives halfIcon 15, so drawX
		// = x + 6 and drawW = w - 12.
		this.drawX = (short) (x + halfIcon - 9);
		this.drawY = (short) y;
		this.drawW = (short) (w - (halfIcon - 9) * 2);
		// Holds the button height, used only to centre the label vertically.
		this.labelY = (short) h;
	}

	public void draw(Graphics g, boolean selected) {
		if (selected) {
			this.selected = true;
		} else {
			this.selected = false;
		}

		if (selected) {
			// Body uses the dimmed image variants, stretched to drawW with a 9-pixel border.
			g.drawStretched(this.selectedDimBg, this.drawX, this.drawY, this.drawW,
					this.selectedDimBg.getHeight(), 9, null);
		} else {
			g.drawStretched(this.hoverDimBg, this.drawX, this.drawY, this.drawW,
					this.hoverDimBg.getHeight(), 9, null);
		}

		// Each cap draws half of the chosen image, the left at drawX + 9 and the right at drawX +
		// drawW - 9, and both use the same selection state so the two ends match.
		if (this.selectedBg != null && this.hoverBg != null) {
			CanvasImage left = BasePanel.pickTexture(this.selectedBg, this.hoverBg, selected);
			g.drawRegion(left, this.selectedBg.getWidth() / 2, this.selectedBg.getHeight(), 0, this.drawX + 9, this.drawY, 12);
			CanvasImage right = BasePanel.pickTexture(this.selectedBg, this.hoverBg, selected);
			g.drawRegion(right, this.selectedBg.getWidth() / 2, this.selectedBg.getHeight(), 1,
					this.drawX + this.drawW - 9, this.drawY, 9);
		}

		if (selected) {
			this.leftAnim.render(g, this.drawX + 9, this.drawY);
			this.rightAnim.render(g, this.drawX + this.drawW - 9, this.drawY);
			// Edge animations render only while selected and advance only on even frames, half the
			// draw rate; an unselected button keeps its animation frame for the next selection.
			if (GameScreen.instance.frameCount % 2 == 0) {
				this.leftAnim.advance(true);
				this.rightAnim.advance(true);
			}
		}

		// Label is white when selected and grey otherwise.
		g.setColor(selected ? 16777215 : 11184810);
		// Centres the font height within labelY and lifts it 2 pixels: labelY 40 with a 20-pixel
		// font gives drawY + 8.
		g.drawString(this.label, this.drawX + this.drawW / 2,
				this.drawY + (this.labelY - CommonUtil.getFontHeight()) / 2 - 2, 10);
		g.resetColor();
	}

	public void handleClick(int x, int y) {
		// Hit test uses the original x, y, w, h box, not the inset drawing rectangle, with the tap
		// as a 1x1 rectangle.
		if (CommonUtil.rectOverlaps(x, y, 1, 1, this.x, this.y, this.w, this.h)
				&& this.listener != null) {
			this.listener.onClick();
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onClick();
	}
}
