package app.ui;

/**
 * 道具信息: one row of /data/item.txt (ItemManager.loadItems) plus name and desc from
 * item_name.txt. Columns: 0 id, 2 data (icon bytes for drawItemIcon), 3 subCategory (where a
 * dropped item flies: 3 weapon, 5 diamonds, 7 health bar, others the ammo counter), 4 grade
 * (1 HP/stamina potion, 2 max HP/stamina raise, 3, 4, 7 weapon converter, 8 black box, 9),
 * 5 code (ammo code, GunWeapon), 6 alias (weapon id of a converter, armor id of an armor item),
 * 7 extraValue (drop icon id, GameDataLoader.aviconIds), 8 params ({kind, value}), 9 hp (price
 * currency: 1 gold, 2 diamonds), 10 amount (gold price), 11 altAmount (diamond price).
 * amountCheck and altAmountCheck hold ten times the prices to detect tampering.
 */
public class ItemInfo2 {
	public String name;
	public byte[] data;
	public int id;
	public int code;
	public int grade;
	public int subCategory;
	public int extraValue;
	public int alias;
	public short[] params;
	public int hp;
	public int amount;
	public int amountCheck;
	public int altAmount;
	public int altAmountCheck;
	public String desc;
}
