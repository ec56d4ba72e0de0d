package app.ui;

/**
 * One row of /data/weapon.txt (section "weapon:" .. "weaponEnd", tab separated), filled by
 * WeaponRegistry.loadWeaponInfos, plus name and short text from weapon_name.txt
 * (WeaponRegistry.loadWeaponNames). Each field is one column; the Weapon classes copy the values
 * into their own fields under the names the game uses. Column, field, and what the game does
 * with it:
 *
 * <pre>
 *  0 id            weapon type id (Weapon.typeId)
 *  1 -             not read
 *  2 type          weapon kind (Weapon.attackType): 1 = skill weapon (StatefulUnit, no ammo),
 *                  3 = fires straight ahead, 8 = marks the holder as attacking; others are guns
 *  3 group         appearance id (Weapon.spriteId): a GameDataLoader.changeIds entry, 0 = default
 *  4 subType       animation track of a shot, reload is the next one (Weapon.actionId)
 *  5 tier          tier (Weapon.tier, tierScore = tier * 10)
 *  6 levelBonuses  fire interval table (Weapon.durability): (shot count, interval) pairs plus a
 *                  fallback; each level lowers the intervals by one
 *  7 range         frame in /weapon_ui/ui_wea_big.png (Weapon.iconFrame)
 *  8 levelValues   ammo item codes a gun may load (GunWeapon.initAmmo, first one loaded), or the
 *                  effect ids of a skill weapon (effectIds, first one used)
 *  9 damage        damage stat (Weapon.damage)
 * 10 reloadTime    reload delay in ms (Weapon.costBase)
 * 11 clipSize      magazine capacity (Weapon.accuracy)
 * 12 ammoCost      diamonds per upgrade level: cost = ammoCost * (level + 1); also
 *                  Weapon.reloadTime and Weapon.costGrowth
 * 13 speed         bullet speed (Weapon.speed)
 * 14 spread        accuracy gain per level in percent (Weapon.rangeGrowth)
 * 15 piercing      shots aim at the holder's aim point (Weapon.lockOnRetarget)
 * 16 recoil        power gain per level in percent (Weapon.powerGrowth)
 * 17 scatter       damage gain per level in percent (Weapon.damageGrowth)
 * 18 burst         bullets per shot (Weapon.rate)
 * 19 pellets       power of one bullet (Weapon.power)
 * 20 kick         speed growth and fire delay (Weapon.speedGrowth, Weapon.fireDelay)
 * 21 noise         sound effect id of a shot (Weapon.bulletId)
 * 22 heatGain      speed gain per level in percent (Weapon.speedRate)
 * 23 heatMax       upgrade limit (Weapon.upgradeLimit)
 * 24 heatDrop      armor piercing of its shots (Weapon.bonusA)
 * 25 shakeTime     percent of damage its shots deal to shields (Weapon.bonusB)
 * 26 shakeAmount   weight for weighted picks (Weapon.weight)
 * 27 extraValues   extra stats (Weapon.extraStats)
 * 28 autoFire      continuous fire: the shot sound loops while firing, and the holder may
 *                  switch to the sub weapon by itself (Weapon.autoSwitch)
 * 29 silenced      hidden and locked flags (Weapon.hidden, Weapon.locked)
 * 30 price         shop price in diamonds (Weapon.price; priceCheck = price * 10)
 * 31 maxStack      highest level without VIP (Weapon.attackRange)
 * 32 extra         optional: sound effect id of a reload (Weapon.maxLevel), 0 = none
 * weapon_name.txt: name (col 1), shortDesc (col 2, Weapon.tag)
 * </pre>
 */
public class WeaponInfo {
	public int id;
	public int type;
	public int group;
	public int subType;
	public int tier;
	public int[] levelBonuses;
	public int range;
	public int[] levelValues;
	public int damage;
	public int reloadTime;
	public int clipSize;
	public int ammoCost;
	public int speed;
	public int spread;
	public boolean piercing;
	public int recoil;
	public int scatter;
	public int burst;
	public int pellets;
	public int kick;
	public int noise;
	public int heatGain;
	public int heatMax;
	public int heatDrop;
	public int shakeTime;
	public int shakeAmount;
	public int[] extraValues;
	public boolean autoFire;
	public boolean silenced;
	public int price;
	public int maxStack;
	public int extra;
	public String name;
	public String shortDesc;
}
