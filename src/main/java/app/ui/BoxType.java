/*
 * Holds one box type read from box_type.txt by BoxTypeRegistry.
 */
package app.ui;

public class BoxType {
	public int typeId;
	public String name;
	public boolean isSpecial;
	public int price;
	public int count;
	public int[] rewards;
	public boolean locked;
}
