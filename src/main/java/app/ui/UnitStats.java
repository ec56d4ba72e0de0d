package app.ui;

/**
 * One enemy type, one row of /data/enemy.txt as read by EnemySpawner.loadEnemyConfigs (33
 * tab-separated columns). EnemySpawner.getEnemyConfig(id) / getStats(id) return it.
 *
 * Enemy and the panels knew these columns under other names; their lines now read the column that
 * holds the value (chosen where the code does not show it): maxHealth = hp, pathSpeed = attack
 * (it scales with the attack add rates), shield = defense, resourcePath = aniPath, baseSpeed and
 * the init speed = speed, maxRange = attackRange, actionSpeed = attackDelay, expValue and score =
 * exp, diamondLimit = money, coinRate = dropRate, itemRate = dropItem, kind = moveMode,
 * attackKind and the panel's enemyId = attackMode, attackSoundId = hitSound, collectible = boss,
 * behaviorType = skill, canSpecial = flying, skins = frameIds, skillParams = skillIds,
 * elementDrops = skillRates, killReward = summonId, bonusValue = summonCount,
 * damageWindowSeconds = summonDelay, damageWindowPercent = escapeHp, knockbackResist = armor,
 * fadeAfterDeath = stunImmune, immuneWeaponTypes = resistances, immuneBulletKinds = weaknesses,
 * wanderRange = sightRange.
 */
public class UnitStats {
	public short id;
	public String name;
	public int[] frameIds;
	public int hp;
	public int attack;
	public int defense;
	public String aniPath;
	public int speed;
	public int sightRange;
	public int attackRange;
	public int attackDelay;
	public int exp;
	public int money;
	public int dropRate;
	public int dropItem;
	public int moveMode;
	public int attackMode;
	/** above 0: EnemySpawner builds a QteBattle for this type */
	public int qteType;
	public int deathSound;
	public int hitSound;
	public boolean boss;
	public int skill;
	public boolean flying;
	public int[] skillIds;
	public int[] skillRates;
	public int summonId;
	public int summonCount;
	public int summonDelay;
	public int escapeHp;
	public int armor;
	public boolean stunImmune;
	public int[] resistances;
	public int[] weaknesses;
}
