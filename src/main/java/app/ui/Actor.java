/*
 * Abstract base for a positioned element with a hit box, a parent group and visible/active flags,
 * both true on construction. Subclasses supply drawing, the finish test, movement and skill
 * permission by code, and the hit, collision and range tests against a point and an id.
 */
package app.ui;

import drawing.Graphics;

public abstract class Actor
{
	public int posX;
	public int posY;
	public int hitWidth;
	public int hitHeight;
	private WidgetGroup parent;
	public boolean visible;
	public boolean active;
	
	public Actor() {
		this.visible = true;
		this.active = true;
	}
	
	public WidgetGroup getParent() {
		return this.parent;
	}
	
	public void setParent(final WidgetGroup parent) {
		this.parent = parent;
	}
	
	/**
	 * Each coordinate is cut to 16 bits before it is stored, so values outside -32768..32767 wrap;
	 * for example x = 40000 is stored as 40000 - 65536 = -25536.
	 */
	public void setPosition(final int x, final int y) {
		this.posX = (short)x;
		this.posY = (short)y;
	}
	
	public abstract boolean isFinished();
	
	public abstract boolean canUseSkill(final int code);
	
	public abstract boolean canMove(final int code);
	
	public abstract boolean canMoveTo(final int x, final int y);
	
	public abstract void render(final Graphics g);
	
	public abstract boolean checkHit(final int x, final int y, final int id);
	
	public abstract boolean checkCollision(final int x, final int y, final int id);
	
	public abstract boolean checkRange(final int x, final int y, final int id);
}
