package app.ui;

/**
 * Plain data holder with no behaviour.
 */
public class SlotInfo {
	public int code;
	public int level;
	public int index;
	public boolean unlocked;
}
