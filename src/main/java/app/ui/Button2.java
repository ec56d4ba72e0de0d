package app.ui;

import drawing.CanvasImage;
import drawing.Graphics;
import net.ClickListener;

/**
 * Image button of the menus (MainMenu, DifficultyScreen, DifficultyMenu, HeroPanelScreen). posX
 * and posY are its centre, hitWidth and hitHeight the size of its normal image. A touch down
 * inside it sets STATE_PRESSED, a tap (canMoveTo) inside it fires the click listener, and any
 * release clears the pressed state. The light image is drawn while it is pressed or focused.
 * A locked button still reports clicks (the listeners check isLocked) and is drawn dimmed.
 * setVisible is the same switch as setBackgroundVisible: the two twin screens DifficultyScreen
 * and DifficultyMenu call it in the same place.
 */
public class Button2 extends Actor {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_PRESSED = 1;
	/** Anchor of Graphics.drawImage: horizontal centre (2) and vertical centre (16). */
	private static final int ANCHOR_CENTER = 2 | 16;

	private ClickListener listener;
	private CanvasImage normalImage;
	private CanvasImage lightImage;
	private boolean locked;
	private boolean focused;
	private boolean backgroundVisible = true;
	private int state = STATE_NORMAL;

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	/** The normal image also gives the hit size. */
	public void setNormalImage(CanvasImage image) {
		this.normalImage = image;
		if (image != null) {
			this.hitWidth = image.getWidth();
			this.hitHeight = image.getHeight();
		}
	}

	public void setLightImage(CanvasImage image) {
		this.lightImage = image;
	}

	/** One image for both looks. */
	public void setImage(CanvasImage image) {
		setNormalImage(image);
		setLightImage(image);
	}

	public void setNormalSprite(ScaledSprite sprite) {
		setNormalImage(sprite);
	}

	public void setPressedSprite(ScaledSprite sprite) {
		setLightImage(sprite);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public void setBackgroundVisible(boolean visible) {
		this.backgroundVisible = visible;
	}

	public void setVisible(boolean visible) {
		setBackgroundVisible(visible);
	}

	public int getState() {
		return this.state;
	}

	/** Fires the click listener, as a confirm key on the focused button does. */
	public void press() {
		if (this.listener != null) {
			this.listener.onButtonClicked(this);
		}
	}

	public void performClick() {
		press();
	}

	private boolean contains(int x, int y) {
		return x >= this.posX - this.hitWidth / 2 && x <= this.posX + this.hitWidth / 2
				&& y >= this.posY - this.hitHeight / 2 && y <= this.posY + this.hitHeight / 2;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public boolean canUseSkill(int code) {
		return false;
	}

	@Override
	public boolean canMove(int code) {
		return false;
	}

	@Override
	public boolean canMoveTo(int x, int y) {
		if (this.visible && contains(x, y)) {
			press();
			return true;
		}
		return false;
	}

	@Override
	public void render(Graphics g) {
		if (!this.visible || this.normalImage == null) {
			return;
		}
		if (this.backgroundVisible) {
			// A 2 px frame around the image, in the colours of BasePanel.drawBox.
			g.setColor(0x757776);
			g.fillRect(this.posX - this.hitWidth / 2 - 2, this.posY - this.hitHeight / 2 - 2, this.hitWidth + 4, this.hitHeight + 4);
			g.setColor(0x2F312F);
			g.fillRect(this.posX - this.hitWidth / 2, this.posY - this.hitHeight / 2, this.hitWidth, this.hitHeight);
			g.resetColor();
		}
		CanvasImage image = this.normalImage;
		if ((this.state == STATE_PRESSED || this.focused) && this.lightImage != null) {
			image = this.lightImage;
		}
		if (this.locked) {
			g.setColor(128, 128, 128, 255);
		}
		g.drawImage(image, this.posX, this.posY, ANCHOR_CENTER);
		if (this.locked) {
			g.resetColor();
		}
	}

	/** A drag that leaves the button drops the pressed look. */
	@Override
	public boolean checkHit(int id, int x, int y) {
		if (this.state == STATE_PRESSED && !contains(x, y)) {
			this.state = STATE_NORMAL;
		}
		return false;
	}

	@Override
	public boolean checkCollision(int id, int x, int y) {
		if (this.visible && contains(x, y)) {
			this.state = STATE_PRESSED;
			return true;
		}
		return false;
	}

	@Override
	public boolean checkRange(int id, int x, int y) {
		this.state = STATE_NORMAL;
		return false;
	}
}
