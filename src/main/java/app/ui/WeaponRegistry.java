/*
 * Loads weapon definitions from tab-separated text into weaponInfos, keyed by id, and manages the
 * team's weapon array in GameSave.teamWeapons. loadWeaponInfos must run before createWeapon,
 * getWeaponInfo or loadWeaponNames can find anything, and loadWeaponNames then adds names to the
 * loaded entries. obtainWeapon and equipWeapon add or replace team weapons by typeId, and
 * removeWeapon drops them. Adds and removals call GameSave.clearTeamWeapons afterwards; the
 * in-place replacement does not.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import java.util.HashMap;
import java.util.Vector;

public class WeaponRegistry {
	/**
	 * Counts parsed rows, not distinct ids, so a repeated id counts twice while the map keeps only
	 * its last row.
	 */
	public static int weaponInfoCount;
	public static HashMap<Integer, WeaponInfo> weaponInfos;

	/**
	 * Grows the array by one on each call, copying the old entries so that the order of addition
	 * is kept.
	 */
	private static void appendWeapon(Weapon weapon) {
		if (GameSave.teamWeapons == null) {
			GameSave.teamWeapons = new Weapon[1];
			GameSave.teamWeapons[0] = weapon;
		} else {
			Weapon[] newWeapons = new Weapon[GameSave.teamWeapons.length + 1];
			System.arraycopy(GameSave.teamWeapons, 0, newWeapons, 0, GameSave.teamWeapons.length);
			newWeapons[newWeapons.length - 1] = weapon;
			GameSave.teamWeapons = newWeapons;
		}
	}

	public static Weapon obtainWeapon(int id) {
		// An already owned typeId is not added again. Instead the player gets a message and a drop
		// of 5 type-3 items, and the owned weapon is returned.
		if (!GameSave.hasTeamWeapon(id)) {
			Weapon w = createWeapon(id);
			if (w != null) {
				return equipWeapon(w);
			}
			return null;
		} else {
			PathManager.requestTarget(LangText.localize("已存在相同武器，赠送5钻石"));
			ItemDropManager.spawnItemsSimple(3, 0, 5, 1, false);
			return GameSave.findWeaponById(id);
		}
	}

	public static Weapon equipWeapon(Weapon weapon) {
		// With VIP level 2, equipping typeId 1 also ensures typeId 17 is on the team, added before
		// the weapon itself.
		if (GameState.hasVip() && GameState.vipLevel == 2
				&& weapon.typeId == 1) {
			ensureDefaultWeapon();
		}
		if (!GameSave.hasTeamWeapon(weapon.typeId)) {
			// A new weapon of kind 0 is set to kind 2, the kind that isEquipped checks for.
			if (weapon.kind == 0) {
				weapon.setKind((byte) 2);
			}
			appendWeapon(weapon);
			GameSave.clearTeamWeapons();
			return weapon;
		} else {
			// An owned typeId is replaced in place. Every entry is copied to v2L with matching
			// ones swapped for weapon, so v2L has the array's length and copyInto overwrites the
			// existing array.
			Vector v2L = new Vector();
			for (int p = 0; p < GameSave.teamWeapons.length; p++) {
				Weapon w2L = GameSave.teamWeapons[p];
				if (w2L.typeId != weapon.typeId) {
					v2L.add(w2L);
				} else {
					v2L.add(weapon);
				}
			}
			if (v2L.size() > 0) {
				v2L.copyInto(GameSave.teamWeapons);
			}
			return weapon;
		}
	}

	public static boolean isEquipped(Weapon[] team, int typeId) {
		Weapon w = findWeapon(team, typeId);
		return w != null && w.kind == 2;
	}

	public static Weapon createWeapon(int typeId) {
		if (typeId > 0) {
			WeaponInfo info = WeaponRegistry.getWeaponInfo(typeId);
			if (info != null) {
				// info.type comes from the third column of weapon.txt; 1 builds a StatefulUnit and
				// any other value builds a GunWeapon.
				if (info.type == 1) {
					StatefulUnit eapon = new StatefulUnit(typeId);
					return eapon;
				} else {
					GunWeapon gunWeapon = new GunWeapon(typeId);
					return gunWeapon;
				}
			} else {
				System.out.println("装备的编号错误：" + typeId);
				return null;
			}

		} else {
			System.out.println("要创造的装备的编号错误：" + typeId);
			return null;
		}
	}

	public static int[] getDamageArray(Weapon heavyGun) {
		int[] map = null;
		if (heavyGun != null) {
			// attackType 1 has no ammo array. Any other type is cast to GunWeapon, so such weapons
			// must be GunWeapon instances.
			if (heavyGun.attackType == 1) {
				map = null;
			} else {
				map = ((GunWeapon) heavyGun).initAmmo;
			}
		}
		return map;
	}

	public static int[] getWeaponArray(Weapon heavyGun) {
		int[] map = null;
		if (heavyGun != null) {
			if (heavyGun.attackType == 1) {
				map = null;
			} else {
				// Same choice as getDamageArray, but returns the ammo GunWeapon reports as usable
				// instead of initAmmo.
				map = ((GunWeapon) heavyGun).getCanUseAmmo();
			}
		}
		return map;
	}

	public static Weapon findWeapon(Weapon[] team, int typeId) {
		for (int i = 0; team != null && i < team.length; i++) {
			Weapon w = team[i];
			if (w != null && w.typeId == typeId) {
				return w;
			}
		}
		return null;
	}

	public static String getWeaponName(int typeId) {
		// The typeId must already be loaded, because the info is dereferenced without a null
		// check.
		return getWeaponInfo(typeId).name;
	}

	public static int indexOfCurrentWeapon() {
		int index = -1;
		// Matches on id, not typeId, and returns the first team slot holding the player's current
		// weapon, or -1. teamWeapons must not be null.
		for (int i = 0; i <= (GameSave.teamWeapons.length - 1); i++) {
			if (GameSave.teamWeapons[i].id == GameSave.playerStats.getWeapon().id) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static WeaponInfo getWeaponInfo(int typeId) {
		WeaponInfo info = null;
		if (weaponInfos != null) {
			info = (WeaponInfo) weaponInfos.get(typeId);
		}
		return info;
	}

	public static void ensureDefaultWeapon() {
		// Adds typeId 17 with kind 0, so it is on the team but isEquipped reports false for it.
		if (!GameSave.hasTeamWeapon(17)) {
			Weapon weapon = createWeapon(17);
			weapon.setKind((byte) 0);
			appendWeapon(weapon);
			GameSave.clearTeamWeapons();
		}
	}

	public static boolean isWeaponLocked() {
		// Locked only in stage 2 until event 404 is among finishedEvents; every other stage is
		// unlocked.
		if (GameState2.stage == 1) {
			return false;
		} else if (GameState2.stage == 2) {
			if (CommonUtil.containsInt(GameSave.finishedEvents, 404))
				return false;
			return true;

		}
		return false;
	}

	public static void loadWeaponInfos() {
		// Loads only once; later calls do nothing while weaponInfos is set.
		if (weaponInfos == null) {
			weaponInfos = new HashMap();
			int count = 0;
			String txt =
					(CommonUtil.loadText("global_conf", "/data/weapon.txt"));
			String[][] matrix = CommonUtil.getStringMatrixLines(txt, "weapon:", "weaponEnd", "\t");
			for (int i = 0; matrix != null && i < matrix.length; i++) {
				int n = 0;
				// Columns are read by position. Column 0 is the id, column 1 is skipped, columns 2
				// through 31 fill the values below in order, and column 32 is optional.
				int id = CommonUtil.parseInt(matrix[i][n++]);
				n++;// column 1 is not read
				int iconIndex = CommonUtil.parseInt(matrix[i][n++]);
				int typeIndex = CommonUtil.parseInt(matrix[i][n++]);
				int attackTypeIndex = CommonUtil.parseInt(matrix[i][n++]);
				int potentialFitRate = CommonUtil.parseInt(matrix[i][n++]);
				int[] potentialBonus = CommonUtil.getIntArray(matrix[i][n++], ",");
				int attackTraitIndex = CommonUtil.parseInt(matrix[i][n++]);
				int[] attackTraitFitRate = CommonUtil.getIntArray(matrix[i][n++], ",");
				int baseDamage = CommonUtil.parseInt(matrix[i][n++]);
				int attackSpeed = CommonUtil.parseInt(matrix[i][n++]);
				int basicClipSize = CommonUtil.parseInt(matrix[i][n++]);
				int costPerShot = CommonUtil.parseInt(matrix[i][n++]);
				int pursuitSpeed = CommonUtil.parseInt(matrix[i][n++]);
				int muzzleWidth = CommonUtil.parseInt(matrix[i][n++]);
				boolean hitThrough = CommonUtil.parseBoolean(matrix[i][n++]);
				int recoilStrength = CommonUtil.parseInt(matrix[i][n++]);
				int shockRatio = CommonUtil.parseInt(matrix[i][n++]);
				int bulletCount = CommonUtil.parseInt(matrix[i][n++]);
				int individualHarm = CommonUtil.parseInt(matrix[i][n++]);
				int recoil = CommonUtil.parseInt(matrix[i][n++]);
				int noise = CommonUtil.parseInt(matrix[i][n++]);
				int overheatIncrment = CommonUtil.parseInt(matrix[i][n++]);
				int max_temperature = CommonUtil.parseInt(matrix[i][n++]);
				int decreasePerSecond = CommonUtil.parseInt(matrix[i][n++]);
				int shakeRange = CommonUtil.parseInt(matrix[i][n++]);
				int shockDuration = CommonUtil.parseInt(matrix[i][n++]);
				int[] muzzleShift = CommonUtil.getIntArray(matrix[i][n++], ",");
				boolean isContinueShooting = CommonUtil.parseBoolean(matrix[i][n++]);
				boolean haveSound = CommonUtil.parseBoolean(matrix[i][n++]);
				int price = CommonUtil.parseInt(matrix[i][n++]);
				int heavyUpperLimit = CommonUtil.parseInt(matrix[i][n++]);
				int bulletValue = 0;
				// A row without column 32 throws on the index; the exception is caught here,
				// leaving bulletValue at 0.
				try {
					bulletValue = CommonUtil.parseInt(matrix[i][n++]);
				} catch (Exception ex) {
				}
				WeaponInfo weaponInfo = new WeaponInfo();
				weaponInfo.id = id;
				// Local names and field names differ because the mapping is positional; for
				// example, the value read as iconIndex becomes type.
				weaponInfo.type = iconIndex;
				weaponInfo.group = typeIndex;
				weaponInfo.subType = attackTypeIndex;
				weaponInfo.tier = potentialFitRate;
				weaponInfo.levelBonuses = potentialBonus;
				weaponInfo.range = attackTraitIndex;
				weaponInfo.levelValues = attackTraitFitRate;
				weaponInfo.damage = baseDamage;
				weaponInfo.reloadTime = attackSpeed;
				weaponInfo.clipSize = basicClipSize;
				weaponInfo.ammoCost = costPerShot;
				weaponInfo.speed = pursuitSpeed;
				weaponInfo.spread = muzzleWidth;
				weaponInfo.piercing = hitThrough;
				weaponInfo.recoil = recoilStrength;
				weaponInfo.scatter = shockRatio;
				weaponInfo.burst = bulletCount;
				weaponInfo.pellets = individualHarm;
				weaponInfo.kick = recoil;
				weaponInfo.noise = noise;
				weaponInfo.heatGain = overheatIncrment;
				weaponInfo.heatMax = max_temperature;
				weaponInfo.heatDrop = decreasePerSecond;
				weaponInfo.shakeTime = shakeRange;
				weaponInfo.shakeAmount = shockDuration;
				weaponInfo.extraValues = muzzleShift;
				weaponInfo.autoFire = isContinueShooting;
				weaponInfo.silenced = haveSound;
				weaponInfo.price = price;
				weaponInfo.maxStack = heavyUpperLimit;
				weaponInfo.extra = bulletValue;
				// A repeated id replaces the earlier entry.
				weaponInfos.put(id, weaponInfo);
				count++;
			}
			weaponInfoCount = count;
		}
	}

	public static void loadWeaponNames() {
		String txt =
						(CommonUtil.loadText("global_conf", "/data/weapon_name.txt"));
		String[][] matrix =
						CommonUtil.getStringMatrixLines(txt, "weaponName:", "weaponNameEnd",
								"\t");
		// Each row is id, name and short description. Rows whose id was not loaded are skipped, so
		// this has an effect only after loadWeaponInfos.
		for (int i = 0; matrix != null && i < matrix.length; i++) {
			int typeId = CommonUtil.parseInt(matrix[i][0]);
			WeaponInfo weaponInfo = getWeaponInfo(typeId);
			if (weaponInfo != null) {
				weaponInfo.name = matrix[i][1];
				weaponInfo.shortDesc = matrix[i][2];
			}
		}
	}

	public static void removeWeapon(int typeId) {
		Vector tmp = new Vector();
		boolean found = false;
		// Removes every entry with the typeId; for example, typeIds [5, 7, 5] minus 5 leave [7].
		// If nothing remains the array becomes null, and if nothing matched the array is kept.
		for (int p = 0; GameSave.teamWeapons != null && p < GameSave.teamWeapons.length; p++) {
			Weapon w = GameSave.teamWeapons[p];
			if (w.typeId == typeId) {
				found = true;
			} else {
				tmp.add(w);
			}
		}
		if (tmp.size() > 0) {
			if (found) {
				GameSave.teamWeapons = new Weapon[tmp.size()];
				tmp.copyInto(GameSave.teamWeapons);
			}
		} else {
			GameSave.teamWeapons = null;
		}
		// Called whether or not anything was removed.
		GameSave.clearTeamWeapons();
		if (!found) {
			Log.debugLog("要移除的装备在装备数组中未找到，装备：" + typeId);
		}
	}

}
