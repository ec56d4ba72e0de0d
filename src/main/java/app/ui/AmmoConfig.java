package app.ui;

/**
 * One ammo type, as read by BulletManager.loadAmmoConfig from the 18 tab-separated columns of
 * /data/ammo.txt (plus its name from /data/ammo_name.txt). BulletManager.getAmmo(id) returns it.
 *
 * The readers knew these columns under other names; each reader line now uses the column that
 * holds its value (chosen where the code does not show it):
 * Turret2 cost = kind (1 turret, 2 seeker), spriteName = iconName, spriteData = flags,
 * damagePercent = damage, hitEffect = hitRadius, hitChance = hitRange, splash = explodeRange,
 * pierceCount = explodeDamage, fireSound/hitSound = soundName; Turret lifeTime = delay (ms),
 * head sprite = flyIconName, trail sprite = hitIconName; SpriteFactory threshold = hitSpeed,
 * count = priority; TurretUnit iconFile = iconName.
 */
public class AmmoConfig {
	/** column 0 */
	public int id;
	/** column 1: 1 builds Turret shots (SpriteFactory), 2 a SeekerMissile */
	public short kind;
	/** column 2 */
	public byte rate;
	/** column 3 */
	public short speed;
	/** column 4 */
	public short range;
	/** column 5: animation under /ammo/, null for "0" */
	public String iconName;
	/** column 6: flag bytes (1 homing, 2 piercing, 4 fan of shots, 5 seeker waits for its last track) */
	public byte[] flags;
	/** column 7 */
	public byte priority;
	/** column 8: animation under /ammo/, null for "0" */
	public String hitIconName;
	/** column 9: animation under /ammo/, null for "0" */
	public String flyIconName;
	/** column 10 */
	public String soundName;
	/** column 11 */
	public int hitRange;
	/** column 12 */
	public int hitRadius;
	/** column 13 */
	public int hitSpeed;
	/** column 14 */
	public int damage;
	/** column 15 */
	public int explodeRange;
	/** column 16 */
	public int explodeDamage;
	/** column 17 */
	public int delay;
	/** from ammo_name.txt */
	public String name;
}
