package app.ui;

/**
 * 道具信息
 */
public class ItemInfo2 {
	public String name;
	public byte[] data;
	public int id;
	public int cost;
	public int grade;
	public int rank;
	public int slot;
	public int power;
	public short[] levels;
	public int hp;
	public int atk;
	public int def;
	public int speed;
	public int range;
	public String desc;
}
