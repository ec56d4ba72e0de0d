package app.ui;

/**
 * Plain data holder with public fields and no behaviour.
 */
public class MachineInfo {

	public boolean visible;
	public String title;
	public String iconName;
	public int cost;
	public int number;

	public int sortOrder;

	public String description;
	public int rarity;
	public boolean unlocked;
}
