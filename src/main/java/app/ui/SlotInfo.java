package app.ui;

/**
 * Plain data holder with no behaviour: one armor row of /data/armor.txt (ArmorTable). index is
 * the armor id (col 0), count the defense percent taken off a hit (col 3), reloadReduce the
 * percent cut from a gun's reload delay (col 4), enabled whether hits no longer interrupt the
 * wearer (col 5).
 */
public class SlotInfo {
	public int count;
	public int reloadReduce;
	public int index;
	public boolean enabled;
}
