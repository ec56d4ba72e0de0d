/*
 * Holds the game's saved progress as static state and converts it to and from JSON records
 * exchanged with the server through NetworkClient. Saving copies the per-slot summary arrays,
 * builds a head record and a game record with buildStoryRecord, buildSaveRecord and
 * writeTeamState, uploads both, and only after a success reply commits the slot summary through
 * applyStorySlot. Loading goes the other way: downloadArchive parses the reply and passes the
 * record to applyFullSave, which restores every section and calls loadTeamState, or to
 * loadMinimalState while a stage inheritance is in progress. Free money and diamonds carry shadow
 * counters that isMoneyValid and isDiamondValid compare against the totals, and the four-entry
 * currentStats array has a tenfold copy checked by isAmmoSynced and isHealthSynced. initStories
 * has to run before any slot is saved or loaded, since it is what allocates the per-slot arrays.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import java.util.HashMap;
import java.util.Vector;
import json.JsonArray;
import json.JsonObject;
import net.Callback;
import net.ResponseCallback;
import net.ResultCallback;

public class GameSave {
	/**
	 * Each open flag except openMechUi and openMissionUi is written by buildSaveRecord and read
	 * back by applyFullSave; openBossUi travels under the key open_find_ui.
	 */
	public static boolean openBossUi;
	public static boolean openMechUi;
	public static boolean openMissionUi;
	public static boolean openUpgradeSkillUi;
	public static boolean openBuyMedicineUi;
	public static boolean openBuyWeaponUi;
	public static boolean openBuyAmmoUi;
	public static boolean openBuyArmorUi;
	/**
	 * Stored as already_rescue_count and narrowed to short when loaded.
	 */
	public static short rescueCount;
	public static byte weaponShopPhase;
	public static byte itemShopPhase;
	public static byte armorShopPhase;
	public static int gamePhase;
	/**
	 * Boss ids already defeated; null means none, and addBossKilled appends an id only if it is
	 * absent.
	 */
	public static int[] bossKilled;
	/**
	 * Written into the slot summary as the repeat column; on a new-game-plus load the in-memory
	 * value overrides the one in the record.
	 */
	public static int repeatPlayCount;
	public static boolean allowShowRadar;
	/**
	 * Null means empty; loaders grow this array one element at a time with CommonUtil.appendInt.
	 */
	public static int[] finishedEvents;
	public static int[] openedBox;
	/**
	 * Flat pairs of id then hp, so its length is even when filled by applyFullSave.
	 */
	public static int[] machineHp;
	/**
	 * Parallel to GameDataLoader.challengeIds: entry i holds the value for challengeIds[i];
	 * allocated by initChallenge.
	 */
	public static int[] challengeState;
	/**
	 * Four entries labelled in order by statLabels: 0 and 1 are a maximum and current value, 2 and
	 * 3 another maximum and current value; currentStatsScaled holds each entry times ten.
	 */
	public static int[] currentStats;
	public static int[] currentStatsScaled;
	/**
	 * Prefix for the head key and every slot title built in initStories.
	 */
	public static String savePrefix = "zombiecrisis20240121_";
	public static int saveVersion = 1;
	/**
	 * Fractional shadow of currentStats[3] so adjustMoneyValue can accumulate positive deltas
	 * smaller than one before truncating.
	 */
	public static double moneyDouble;
	/**
	 * Per-slot summaries sized storyCount; the Copy arrays are scratch versions that saveGame
	 * edits for the upload, leaving these untouched until the server accepts.
	 */
	public static int[] storyHardModes;
	public static int[] storyRepeats;
	static int[] storyHardModesCopy;
	static int[] storyRepeatsCopy;
	public static Player playerStats;
	public static ScriptedNpc[] teamRoles;
	/**
	 * Ten kill counters; calcLevelBonus reads entry idx - 1, and weaponKillsScaled keeps each
	 * value times ten.
	 */
	public static int[] weaponKills;
	public static int[] weaponKillsScaled;
	public static Weapon[] teamWeapons;
	/**
	 * Each row is three ints, saved flat in groups of three.
	 */
	public static int[][] boxMoveData;
	/**
	 * Each row is an item id and its count, saved flat as pairs.
	 */
	public static int[][] teamItems;
	public static HashMap<String, Integer> itemCountMap;
	// Shadow counters kept beside the free money and diamond totals so the totals can be cross-checked.
	private static long moneyBagAmount;
	/**
	 * With moneyBagAmount, splits teamFreeMoney into whole hundreds and remainder (1234 gives 12
	 * and 34); spending adds to usedFreeMoney instead of touching the split, so moneyBagAmount *
	 * 100 + leftMoney - usedFreeMoney stays equal to teamFreeMoney, which isMoneyValid checks.
	 */
	private static int leftMoney;
	private static long usedFreeMoney;
	/**
	 * Once usedFreeMoney passes this, addUsedFreeMoney rebases the split on the current
	 * teamFreeMoney and zeroes the used count, keeping the equality while bounding the counter.
	 */
	private static int freeMoneyLimit = 99999999;
	/**
	 * Diamond version of the split, in tens instead of hundreds (57 gives 5 and 7); isDiamondValid
	 * checks diamondBagAmount * 10 + leftDiamond - usedFreeDiamond against teamFreeDiamond.
	 */
	private static int diamondBagAmount;
	private static int leftDiamond;
	private static int usedFreeDiamond;
	/**
	 * totalGained and the gainedHigh/gainedLow pair, in base gainedBase, are both advanced by
	 * addGainedMoney so isGainCountValid can compare them.
	 */
	private static int totalGained;
	private static int gainedHigh;
	private static int gainedLow;
	private static int gainedBase = 10;
	/**
	 * Earned currency only; getTotalMoney and getTotalDiamond add the purchased amounts held in
	 * GameState.
	 */
	private static int teamFreeMoney;
	private static int teamFreeDiamond;
	public static int exchangeDiamondStore;
	/**
	 * Flat pairs of stage then kill count, maintained by addKilledEnemy.
	 */
	public static int[] killedEnemyAmount;
	/**
	 * Visited scene ids; addHaveGoneScene keeps them free of duplicates.
	 */
	public static int[] haveGoneScene;
	public static boolean mazeUnlocked = false;
	public static int[] mechAlready;
	public static int[] pendingMech;
	/**
	 * Set with lastGain by adjustPlayerAmmo on a negative change and cleared by a positive one or
	 * by adjustLevel.
	 */
	public static boolean healWaiting;
	/**
	 * Set with lastLoss by adjustMoneyValue on a negative change and cleared by a positive one or
	 * by adjustHealth.
	 */
	public static boolean moneyDepleted;
	public static int lastGain;
	public static int lastLoss;
	/**
	 * Flat pairs of slot then remaining value; putMechState updates or appends and getMechValue
	 * looks up.
	 */
	public static int[] mechState;
	public static TaskItem[] doTasks;

	/**
	 * Worked example: medalAddRate 0.1 with 3 units gives a factor of 1.3 if the cap is above it,
	 * so a standing player with recoverMpSpeed 2 and standMpRecoverRate 1.5 gets 3 × 1.3 = 3.9.
	 * playerStats must be set before calling.
	 */
	public static double calcAttack() {
		// Item 51 adds medalAddRate per unit on top of a base of 1.0, capped at medalAddRateMax.
		// At state 0 (standing) the base is also scaled by standMpRecoverRate.
		int items = ItemManager.getItemCount(51);
		double bonus = GameConfig.medalAddRate * items;
		bonus += 1.0d;
		if (bonus > GameConfig.medalAddRateMax)
			bonus = GameConfig.medalAddRateMax;
		double baseRecover = GameSave.playerStats.getStateId() == 0
				? (GameConfig.recoverMpSpeed * GameConfig.standMpRecoverRate)
				: GameConfig.recoverMpSpeed;
		return baseRecover * bonus;
	}

	/**
	 * Gathers up to count weapons whose kind is 2, scanning from startId to the end and then
	 * wrapping from 0, so results come in circular order: with five weapons, startId 3, count 2
	 * and kind 2 at indexes 1 and 4, it returns those at 4 then 1. Returns null, not an empty
	 * array, when nothing matches or teamWeapons is null.
	 */
	public static Weapon[] collectWeapons(int startId, int count) {
		Vector result = new Vector();
		boolean found = false;

		if (GameSave.teamWeapons != null) {
			int i;
			for (i = startId; i < GameSave.teamWeapons.length; i++) {
				Weapon wep = GameSave.teamWeapons[i];
				if (wep.kind == 2) {
					result.add(wep);
					// Decrementing before the test means a count of zero or less still takes the
					// first match and stops.
					if (--count <= 0) {
						found = true;
						break;
					}
				}
			}
			// The wrap pass runs only when the first pass ended without reaching count.
			if (!found) {
				for (i = 0; i < startId; i++) {
					Weapon wep = GameSave.teamWeapons[i];
					if (wep.kind == 2) {
						result.add(wep);
						if (--count <= 0) {
							break;
						}
					}
				}
			}
			if (result.size() > 0) {
				Weapon res[] = new Weapon[result.size()];
				result.copyInto(res);
				return res;
			}
		}
		return null;
	}

	/**
	 * Multiplying before dividing keeps precision in integer arithmetic: rate 50 with 30 levels
	 * gives 1500 / 100 = 15.
	 */
	public static int calcHpBonus(int skillId) {
		int levels = calcLevelBonus(skillId);
		return GameConfig.weaponSkillMaxAtkRate * levels / 100;
	}

	public static int getTotalDiamond() {
		return GameSave.teamFreeDiamond + GameState.buyDiamond;
	}

	public static int getTotalMoney() {
		return GameSave.teamFreeMoney + GameState.buyMoney;
	}

	/**
	 * Returns the first weapon whose typeId matches, or null when none does or the list is null.
	 */
	public static Weapon findWeaponById(int num) {
		if (GameSave.teamWeapons != null) {
			for (int i = 0; i < GameSave.teamWeapons.length; i++) {
				Weapon w = GameSave.teamWeapons[i];
				if (w.typeId == num) {
					return w;
				}
			}
		}
		return null;
	}

	/**
	 * Level is one per hundred kills of weapon idx - 1, capped at vipMaxWeaponSkill for VIP
	 * players and at 100 otherwise; idx 0 or below gives 0. For example 2350 kills gives 23.
	 */
	public static int calcLevelBonus(int idx) {
		int kills;
		if (GameState.hasVip()) {
			if (idx > 0) {
				kills = GameSave.weaponKills[idx - 1];
				kills /= 100;
				if (kills >= GameConfig.vipMaxWeaponSkill) {
					kills = GameConfig.vipMaxWeaponSkill;
				}
			} else {
				kills = 0;
			}
		} else {
			if (idx > 0) {
				kills = GameSave.weaponKills[idx - 1];
				kills /= 100;
				if (kills >= 100) {
					kills = 100;
				}
			} else {
				kills = 0;
			}
		}
		return kills;
	}

	public static boolean isBossKilled(int bossId) {
		if (bossKilled != null) {
			return CommonUtil.containsInt(bossKilled, bossId);
		} else {
			return false;
		}
	}

	/**
	 * Matches on attackType, whereas findWeaponById and hasTeamWeapon match on typeId.
	 */
	public static boolean hasWeaponId(int num) {
		for (int i = 0; GameSave.teamWeapons != null && i < GameSave.teamWeapons.length; i++) {
			if (GameSave.teamWeapons[i].attackType == num)
				return true;
		}

		return false;
	}

	/**
	 * Resets tasks and allocates a zeroed challengeState the length of challengeIds; when
	 * challengeIds is null the previous challengeState is left as it was. applyFullSave and
	 * buildSaveRecord index into this array, so it must be allocated first.
	 */
	public static void initChallenge() {
		TaskManager.reset();
		if (GameDataLoader.challengeIds != null) {
			GameSave.challengeState = new int[GameDataLoader.challengeIds.length];
		}
	}

	/**
	 * initCurrentStats reads GameState2.stage, so the stage must be set before this runs.
	 */
	public static void resetRecords() {
		initCurrentStats();
		GameSave.weaponKills = new int[10];
		GameSave.weaponKillsScaled = new int[10];
		initChallenge();
	}

	/**
	 * Per-slot key names built by initStories from savePrefix.
	 */
	public static String[] storyTitles;
	public static int[] storyScenes;
	public static String[] storyTimes;
	/**
	 * Number of save slots and the length of every per-slot array.
	 */
	public static byte storyCount = 6;
	/**
	 * Labels for the four currentStats entries, in index order.
	 */
	public static final String[] statLabels = { "最大血量", "当前血量", "最大体力", "当前体力" };
	public static byte currentMode;
	private static String headKey;
	static int[] storyScenesCopy;
	static String[] storyTimesCopy;
	/**
	 * Entry 0 is the helicopter scene used on reset and when a stage 1 record holds 0.
	 */
	public static final int[] helicopterSceneDefaults = new int[] { 59, 81 };
	public static final int[] defaultScenes = new int[] { 5 };
	public static final int[] defaultSceneIdsC = new int[] { 45 };
	/**
	 * Scene 27 is also restored whenever a loaded record holds 0 here.
	 */
	public static int carAtScene = 27;
	public static int helicopterAtScene = 59;
	public static int[] defaultSceneIdsA = new int[] { 150, 152 };
	public static int[] defaultSceneIdsB = new int[] { 102, 151 };
	/**
	 * One-based; saveGame stores slot + 1 and uploads to it.
	 */
	public static int lastSaveSlot;
	public static boolean openRoleInfoUi;
	public static boolean openWeaponUi;
	public static boolean openSysUi;
	public static boolean openMapUi;
	public static boolean openShortcutUi;
	public static byte emptySlot = -1;
	/**
	 * Next value handed out by nextId; resetAllState puts it back to 1000.
	 */
	private static int idCounter = 1000;

	/**
	 * slot is zero-based; the server slot is slot + 1 because server slot 0 holds the head record
	 * that downloadHeadRecord fetches.
	 */
	public static void downloadArchive(final int slot, final Callback callback) {
		try {
			Log.debugLog("------游戏 取挡-------");
			NetworkClient.loadStory(slot + 1, new ResponseCallback() {
				@Override
				public boolean onResponse(int tag, boolean success, String msg, byte[] data) {
					if (success) {
						try {
							if (tag == ItemTypes.codeTen) {
								String _res = new String(data, "UTF-8");
								JsonObject result = new JsonObject(_res);
								int errorCode = result.getInt("result");
								String errorMsg = result.getString("msg");
								result.getInt("slot");
								if (errorCode == StateCodes.stateIdle) {
									result.getInt("buy_money");
									result.getInt("buy_diamond");
									result.getInt("vip");
									String gameRecord = result.getString("record");
									Log.debugLog("下载到存档,slot=" + (slot + 1) + ",record=" + gameRecord);
									// During inheritance only money, diamonds, weapons, kill
									// counters, listed items and hard mode are carried over; the
									// stage is then switched to 2 before initCurrentStats, which
									// reads the stage to pick the maximum values, and scene and
									// mode data are reloaded for it.
									if (GameState2.inheriting) {
										applyRecordJson(gameRecord);
										GameState2.stage = 2;
										GameState2.inheriting = false;
										initCurrentStats();
										SceneConfig.loadEntries();
										GameDataLoader.reloadForMode();
									} else {
										// Any other load restores the whole record.
										applyFullSave(gameRecord);
									}
									// newGamePlus is cleared only after applyFullSave has read
									// it, so the restart stripping applies to this load only.
									GameState.newGamePlus = false;
									// Both split calls run after either load path has set the free
									// totals and before completion is reported.
									GameState.splitMoney();
									GameState.splitDiamonds();
									Log.debugLog("------取挡完成,数据长度 : " + gameRecord.length() + "------");
									// The callback runs only on the success code; an error code
									// hands the server message to PathManager.requestTarget, and
									// an exception reaches neither.
									callback.onComplete();
								} else
									PathManager.requestTarget(errorMsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches server slot 0, the head record holding every slot's summary; ArchiveScreen.busy is
	 * raised before the request, and every path other than a fully successful load clears it and
	 * returns false.
	 */
	public static void downloadHeadRecord() {
		try {
			Log.debugLog("------头记录 取挡-------");
			ArchiveScreen.busy = true;
			NetworkClient.loadStory(0, new ResponseCallback() {
				@Override
				public boolean onResponse(int tag, boolean success, String msg, byte[] data) {
					try {
						if (success) {
							if (tag == ItemTypes.codeTen) {
								String _res = new String(data, "UTF-8");
								JsonObject result = new JsonObject(_res);
								int errorCode = result.getInt("result");
								result.getInt("slot");
								if (errorCode == StateCodes.stateIdle) {
									String gameRecord = result.getString("record");
									loadHeadRecord(gameRecord);
									ArchiveScreen.resetState();
									// On success busy is not cleared here;
									// ArchiveScreen.resetState runs instead.
									return true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					ArchiveScreen.busy = false;
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commits the slot summary into the live arrays once the server has accepted the upload, then
	 * reports success; any exception is reported through r.onFailure.
	 */
	private static void applyStorySlot(int idx, JsonObject headRecordJson, JsonObject gameRecordJson,
			ResultCallback r) {
		try {
			// The scene column is filled from the battle player's getArmor(), the same source
			// saveGame uses for the uploaded copy.
			storyScenes[idx] = GameScreen.instance.battleScreen.player.getArmor();
			storyTimes[idx] = ViewUtil.now();
			storyHardModes[idx] = GameState2.firstStage ? 1 : 0;
			storyRepeats[idx] = repeatPlayCount;
			r.onSuccess();
		} catch (Exception ex) {
			ex.printStackTrace();
			r.onFailure(ex.toString());
		}
	}

	/**
	 * Sets eight of the open flags; the medicine, weapon and armor shop flags and the mech and
	 * mission flags are left as they are.
	 */
	public static void setOpenUiFlags(boolean v) {
		openRoleInfoUi = v;
		openWeaponUi = v;
		openMapUi = v;
		openSysUi = v;
		openShortcutUi = v;
		openBossUi = v;
		openUpgradeSkillUi = v;
		openBuyAmmoUi = v;
	}

	/**
	 * Allocates fresh arrays and fills them for the current stage: stage 1 gives 100 for both
	 * pairs, stage 2 takes story2MaxHp and story2MaxMp, and any other stage leaves zeros. Current
	 * values start equal to their maximum, so stage 1 yields [100, 100, 100, 100] and scaled
	 * [1000, 1000, 1000, 1000].
	 */
	public static void initCurrentStats() {
		GameSave.currentStats = new int[4];
		GameSave.currentStatsScaled = new int[4];
		int hp = 0;
		int mp = 0;

		if (GameState2.stage == 1) {
			hp = 100;
			mp = hp;
		} else if (GameState2.stage == 2) {
			hp = GameConfig.story2MaxHp;
			mp = GameConfig.story2MaxMp;
		}

		GameSave.currentStats[0] = hp;
		GameSave.currentStatsScaled[0] = hp * 10;
		GameSave.currentStats[1] = GameSave.currentStats[0];
		GameSave.currentStatsScaled[1] = GameSave.currentStats[1] * 10;
		GameSave.currentStats[2] = mp;
		GameSave.currentStatsScaled[2] = mp * 10;
		GameSave.currentStats[3] = GameSave.currentStats[2];
		GameSave.currentStatsScaled[3] = GameSave.currentStats[3] * 10;
		// Seeding moneyDouble from entry 3 keeps it in step with the integer value that
		// adjustMoneyValue later adjusts.
		GameSave.moneyDouble = GameSave.currentStats[3];
	}

	/**
	 * Allocates and clears the per-slot arrays; titles are numbered from 1, so slot 0 gets the
	 * suffix story_1, and each slot's repeat count starts at 1.
	 */
	public static void initStories() {
		headKey = savePrefix + "head";
		storyTitles = new String[storyCount];
		storyScenes = new int[storyCount];
		storyTimes = new String[storyCount];
		storyHardModes = new int[storyCount];
		storyRepeats = new int[storyCount];
		for (int i = 0; i < storyCount; i++) {
			storyTitles[i] = savePrefix + "story_" + (i + 1);
			storyScenes[i] = 0;
			storyTimes[i] = "";
			storyHardModes[i] = 0;
			storyRepeats[i] = 1;
		}
	}

	public static boolean isMode(int mode) {
		return mode == currentMode;
	}

	/**
	 * A parse or apply failure is printed and swallowed, leaving whatever was applied before it.
	 */
	private static void applyRecordJson(String gameRecord) {
		try {
			JsonObject json = new JsonObject(gameRecord);
			loadMinimalState(json);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Restores every section of a full game record into static state and into BattleScene,
	 * TaskManager, KillRecords and WeaponManager. An exception is printed and ends the restore at
	 * that point, leaving earlier sections applied.
	 */
	private static void applyFullSave(String gameRecord) {
		try {
			JsonObject json = new JsonObject(gameRecord);
			int idx;
			// For new game plus, progress keys are removed so the loops below find them absent and
			// leave those fields empty, while inventory, money and player data stay; the scene
			// becomes [1, 1] and the player is moved to the stage's start position facing
			// direction 1.
			if (GameState.newGamePlus) {
				json.remove("open_sys_ui");
				json.remove("mech_state");
				json.remove("exchange_diamond_store");
				json.remove("open_weapon_ui");
				json.remove("challenge_state");
				json.remove("used_free_diamond");
				json.remove("mech_already");
				json.remove("game_phase");
				json.remove("finished_events");
				json.remove("open_find_ui");
				json.put("scene", new JsonArray(new int[] { 1, 1 }));
				json.remove("item_shop_phase");
				json.remove("have_gone_scene");
				json.remove("helicopter_at_scene");
				json.remove("open_shortcut_ui");
				json.remove("opened_box");
				json.remove("armor_shop_phase");
				// Keeps only item pairs whose id is 1 to 12, 51, 201 to 220 or 501 to 506; a
				// trailing unpaired element is skipped by the size - 1 bound, so [3, 5, 99, 1, 7]
				// becomes [3, 5].
				JsonArray teamItemsArr = json.getArray("team_items");
				JsonArray newTeamItems = new JsonArray();
				int i = 0;
				if (teamItemsArr != null)
					while (i < teamItemsArr.size() - 1) {
						int itemId = teamItemsArr.getInt(i);
						int count = teamItemsArr.getInt(i + 1);
						if (((itemId >= 1) && (itemId <= 12)) || (itemId == 51)
								|| ((itemId >= 201) && (itemId <= 220)) || ((itemId >= 501) && (itemId <= 506))) {
							newTeamItems.add(itemId);
							newTeamItems.add(count);
						}
						i += 2;
					}
				json.remove("team_items");
				json.put("team_items", newTeamItems);
				if (GameState2.stage == 1) {
					json.getObject("player_data").putInt("x", 407);
					json.getObject("player_data").putInt("y", 722);
				} else if (GameState2.stage == 2) {
					json.getObject("player_data").putInt("x", 642);
					json.getObject("player_data").putInt("y", 129);
				}
				json.getObject("player_data").putInt("dir", 1);

				json.remove("weapon_shop_phase");
				json.remove("box_move_data");
				json.remove("open_role_info_ui");
				json.remove("open_map_ui");
				json.remove("team_roles");
				json.remove("team_roles_visible");
				json.remove("task_states");
				json.remove("do_task");
				json.remove("car_at_scene");
				json.remove("open_buy_ammo");
				json.remove("allow_show_radar");
				json.remove("max_maze_level");
				json.remove("current_maze_level");
				json.remove("machine_hp");
				json.remove("prison_kill");
				// Writing the in-memory count into the record makes the read below keep it
				// unchanged for new game plus.
				json.putInt("repeat_play_count", repeatPlayCount);
			}
			repeatPlayCount = json.getInt("repeat_play_count");
			BattleScene.restoreSceneData(json);

			// openedBox is appended to without being cleared first, as are mechAlready,
			// finishedEvents, doTasks, boxMoveData and haveGoneScene; resetAllState is what
			// empties them.
			JsonArray opened = json.getArray("opened_box");
			int i = 0;
			for (; (opened != null) && (i < opened.size()); i++) {
				GameSave.openedBox = CommonUtil.appendInt(openedBox, opened.getInt(i));
			}
			JsonArray mechArr = json.getArray("mech_state");
			mechState = null;
			i = 0;
			for (; (mechArr != null) && (i < mechArr.size()); i++) {
				mechState = CommonUtil.appendInt(mechState, mechArr.getInt(i));
			}
			machineHp = null;
			JsonArray machineArr = json.getArray("machine_hp");
			i = 0;
			// Pairs of id and hp; the size - 1 bound drops a trailing unpaired element.
			for (; (machineArr != null) && (i < machineArr.size() - 1); i += 2) {
				idx = machineArr.getInt(i);
				int hp = machineArr.getInt(i + 1);
				machineHp = CommonUtil.appendInt(machineHp = CommonUtil.appendInt(machineHp, idx), hp);
			}
			JsonArray mechAlreadyArr = json.getArray("mech_already");
			i = 0;
			for (; (mechAlreadyArr != null) && (i < mechAlreadyArr.size()); i++) {
				GameSave.mechAlready = CommonUtil.appendInt(mechAlready, mechAlreadyArr.getInt(i));
			}
			GameSave.allowShowRadar = json.getBoolean("allow_show_radar");
			JsonArray finishedArr = json.getArray("finished_events");
			i = 0;
			for (; (finishedArr != null) && (i < finishedArr.size()); i++) {
				GameSave.finishedEvents = CommonUtil.appendInt(finishedEvents, finishedArr.getInt(i));
			}
			// Task states are cleared before the saved id and state pairs are applied.
			TaskManager.reset();
			JsonArray taskArr = json.getArray("task_states");
			i = 0;
			for (; (taskArr != null) && (i < taskArr.size() - 1); i += 2) {
				TaskManager.setTaskState(taskArr.getInt(i), taskArr.getInt(i + 1));
			}
			JsonArray doTaskArr = json.getArray("do_task");
			i = 0;
			for (; (doTaskArr != null) && (i < doTaskArr.size()); i++) {
				int taskId = doTaskArr.getInt(i);
				doTasks = TaskManager.appendTask(doTasks, new TaskItem(taskId));
			}
			// Player, roles, weapons, items, currencies and kill counters are restored through the
			// shared team loader.
			loadTeamState(json, true);
			openRoleInfoUi = json.getBoolean("open_role_info_ui");
			openWeaponUi = json.getBoolean("open_weapon_ui");
			openSysUi = json.getBoolean("open_sys_ui");
			openMapUi = json.getBoolean("open_map_ui");
			openShortcutUi = json.getBoolean("open_shortcut_ui");
			openBossUi = json.getBoolean("open_find_ui");

			// Pairs of challenge id and value; each id is cast to byte before the lookup, and ids
			// not found in challengeIds are skipped.
			JsonArray challengeArr = json.getArray("challenge_state");

			i = 0;
			for (; (challengeArr != null) && (i < challengeArr.size() - 1); i += 2) {
				byte cidx = (byte) challengeArr.getInt(i);
				int cvalue = challengeArr.getInt(i + 1);
				short cindex = CommonUtil.indexOfInt(GameDataLoader.challengeIds, cidx);
				if (cindex >= 0) {
					challengeState[cindex] = cvalue;
				}
			}
			JsonArray boxMoveArr = json.getArray("box_move_data");
			i = 0;
			// Triples; the size - 2 bound drops one or two leftover elements.
			for (; (boxMoveArr != null) && (i < boxMoveArr.size() - 2); i += 3) {
				int[] boxData = { boxMoveArr.getInt(i), boxMoveArr.getInt(i + 1), boxMoveArr.getInt(i + 2) };
				GameSave.boxMoveData = CommonUtil.appendIntArray(boxMoveData, boxData);
			}
			GameSave.rescueCount = (short) json.getInt("already_rescue_count");
			GameSave.openUpgradeSkillUi = json.getBoolean("open_upgrade_skill");
			GameSave.openBuyMedicineUi = json.getBoolean("open_buy_medicine");
			GameSave.openBuyWeaponUi = json.getBoolean("open_buy_weapon");
			GameSave.openBuyAmmoUi = json.getBoolean("open_buy_ammo");
			GameSave.openBuyArmorUi = json.getBoolean("open_buy_armor");
			GameSave.weaponShopPhase = (byte) json.getInt("weapon_shop_phase");
			GameSave.itemShopPhase = (byte) json.getInt("item_shop_phase");
			GameSave.armorShopPhase = (byte) json.getInt("armor_shop_phase");
			GameSave.gamePhase = json.getInt("game_phase");
			// Boss kills are cleared first, so the record replaces rather than extends them.
			bossKilled = null;
			JsonArray bossArr = json.getArray("have_killed_boss");
			i = 0;
			for (; (bossArr != null) && (i < bossArr.size()); i++) {
				GameSave.bossKilled = CommonUtil.appendInt(bossKilled, bossArr.getInt(i));
			}

			JsonArray haveGoneArr = json.getArray("have_gone_scene");
			i = 0;
			for (; (haveGoneArr != null) && (i < haveGoneArr.size()); i++) {
				GameSave.haveGoneScene = CommonUtil.appendInt(haveGoneScene, haveGoneArr.getInt(i));
			}
			// A stored 0 means unset and restores scene 27.
			idx = json.getInt("car_at_scene");
			if (idx != 0) {
				carAtScene = idx;
			} else {
				carAtScene = 27;
			}
			// A stored 0 falls back to the default only in stage 1; other stages keep the current
			// value.
			idx = json.getInt("helicopter_at_scene");
			if (idx != 0) {
				helicopterAtScene = idx;
			} else if (GameState2.stage == 1) {
				helicopterAtScene = helicopterSceneDefaults[0];
			}

			if (json.getInt("hard_mode") == 1) {
				GameState2.firstStage = true;
			} else {
				GameState2.firstStage = false;
			}
			// The saved array object is kept as is and written back unchanged by buildSaveRecord.
			KillRecords.records = json.getArray("prison_kill");

			// Partners are rebuilt as ProgressTimer entries keyed by role id; the maximum comes
			// from computeDamage rather than the saved max_hp, and after update the current value
			// is clamped to it, so a saved hp of 120 against a computed 100 becomes 100.
			WeaponManager.entries = null;
			JsonArray partnersArr = json.getArray("partners");
			i = 0;
			for (; (partnersArr != null) && (i < partnersArr.length()); i++) {
				JsonObject partnerRec = partnersArr.getObject(i);
				ProgressTimer rt = new ProgressTimer();
				WeaponManager.putEntry(rt.x = partnerRec.getInt("role_id"), rt);
				rt.width = partnerRec.getInt("exp");
				rt.target = WeaponManager.computeDamage(rt.x);
				rt.y = partnerRec.getInt("kill_count");
				rt.state = partnerRec.getInt("status");
				rt.startTime = partnerRec.getLong("die_time");
				rt.endTime = partnerRec.getLong("recover_time");
				rt.elapsedSeconds = partnerRec.getInt("bed_num");
				rt.current = partnerRec.getInt("hp");
				rt.update();
				if (rt.current > rt.target)
					rt.current = rt.target;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the player, team roles, weapons, items, currencies, kill counters and maze level
	 * from a record; forHead is passed to the player's loadData. The player object is created only
	 * when absent, so an existing one is reloaded in place.
	 */
	public static void loadTeamState(JsonObject json, boolean forHead) {
		try {
			if (playerStats == null)
				playerStats = new Player(0, 0, 0);
			playerStats.loadData(json, forHead);

			// Roles are rebuilt from their ids; a missing or shorter visibility array leaves ready
			// at the ScriptedNpc default for the uncovered roles.
			teamRoles = null;
			JsonArray rolesArr = json.getArray("team_roles");
			JsonArray rolesVisibleArr = json.getArray("team_roles_visible");
			int i;
			if ((rolesArr != null) && (rolesArr.size() > 0)) {
				teamRoles = new ScriptedNpc[rolesArr.size()];
				i = 0;
				while (i < rolesArr.size()) {
					int roleId = rolesArr.getInt(i);
					teamRoles[i] = new ScriptedNpc(roleId, 0, 0, 0);
					if ((rolesVisibleArr != null) && (rolesVisibleArr.length() > i)) {
						int vis = rolesVisibleArr.getInt(i);
						teamRoles[i].ready = (vis == 1);
					}
					i++;
				}
				GameScreen2.logTeamSize();
			}
			// Each saved weapon is created and equipped through WeaponRegistry; when it has the
			// same typeId as the player's current weapon, the player is switched to the new
			// object.
			JsonArray weaponsArr = json.getArray("team_weapons");
			if ((weaponsArr != null) && (weaponsArr.size() > 0)) {
				for (i = 0; i < weaponsArr.size(); i++) {
					JsonObject wepJson = weaponsArr.getObject(i);
					Weapon w = WeaponRegistry.createWeapon(wepJson.getInt("num"));
					w.paint(wepJson);
					WeaponRegistry.equipWeapon(w);
					if ((playerStats.getWeapon() != null) && (w.typeId == playerStats.getWeapon().typeId)) {
						Log.debugLog("武器ID：" + w.id + " 替换武器ID：" + playerStats.getWeapon().id);
						playerStats.setWeapon(w);
					}
				}
			}
			// Item pairs are sorted before being added; a trailing unpaired element is skipped.
			JsonArray itemsArr = json.getArray("team_items");
			if (itemsArr != null) {
				JsonArray sortedItems = ItemManager.sortPairs(itemsArr);
				for (i = 0; (sortedItems != null) && (i < sortedItems.size() - 1); i += 2) {
					ItemManager.addItem(sortedItems.getInt(i), sortedItems.getInt(i + 1));
				}
			}
			// The split is rebuilt from the saved total rather than from the saved shadow
			// counters: 1234 money gives 12 bags and 34 left with nothing used, and 57 diamonds
			// give 5 and 7.
			int freeMoney = json.getInt("team_free_money");
			GameSave.teamFreeMoney = freeMoney;
			GameSave.usedFreeMoney = 0L;
			GameSave.moneyBagAmount = (GameSave.teamFreeMoney / 100);
			GameSave.leftMoney = (GameSave.teamFreeMoney % 100);
			freeMoney = json.getInt("team_free_diamond");
			GameSave.teamFreeDiamond = freeMoney;
			GameSave.usedFreeDiamond = 0;
			GameSave.diamondBagAmount = (GameSave.teamFreeDiamond / 10);
			GameSave.leftDiamond = (GameSave.teamFreeDiamond % 10);
			// The cheat flags override the totals outside mode 3 and re-split them, so the
			// validity checks still hold.
			if ((Cheats.infiniteMoney) && (GameSave.currentMode != 3)) {
				GameSave.teamFreeMoney = 1000000;
				GameSave.usedFreeMoney = 0L;
				GameSave.moneyBagAmount = (GameSave.teamFreeMoney / 100);
				GameSave.leftMoney = (GameSave.teamFreeMoney % 100);
			}
			if ((Cheats.infiniteDiamond) && (GameSave.currentMode != 3)) {
				GameSave.teamFreeDiamond = 10000;
				GameSave.usedFreeDiamond = 0;
				GameSave.diamondBagAmount = (GameSave.teamFreeDiamond / 10);
				GameSave.leftDiamond = (GameSave.teamFreeDiamond % 10);
			}
			GameSave.exchangeDiamondStore = json.getInt("exchange_diamond_store");

			// The kill arrays are always sized ten, whatever the record holds; the scaled copy is
			// rebuilt as each value times ten.
			GameSave.weaponKills = new int[10];
			GameSave.weaponKillsScaled = new int[10];
			JsonArray killsArr = json.getArray("weapon_kill");
			i = 0;
			for (; (killsArr != null) && (i < killsArr.size()); i++) {
				GameSave.weaponKills[i] = killsArr.getInt(i);
				GameSave.weaponKillsScaled[i] = (weaponKills[i] * 10);
			}

			GameSave.killedEnemyAmount = null;
			JsonArray killedArr = json.getArray("killed_enemy_amount");
			i = 0;
			for (; (killedArr != null) && (i < killedArr.size()); i++) {
				GameSave.killedEnemyAmount = CommonUtil.appendInt(killedEnemyAmount, killedArr.getInt(i));
			}

			// The maze level is at least 1, levels 2 and up set mazeUnlocked, and the stage limit
			// is ten per level, so level 3 gives 30.
			GameState.stageIndex = json.getInt("current_maze_level");
			if (GameState.stageIndex < 1) {
				GameState.stageIndex = 1;
			}
			if (GameState.stageIndex >= 2) {
				GameSave.mazeUnlocked = true;
			}
			GameState.stageLimit = (GameState.stageIndex * 10);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Carries over the subset used when moving to the next stage: currencies with a fresh split,
	 * weapons, kill counters, hard mode, and only items listed in GameConfig.inheritItems, added
	 * unsorted. Player and role data are not read.
	 */
	public static void loadMinimalState(JsonObject json) {
		try {
			int freeMoney = json.getInt("team_free_money");
			GameSave.teamFreeMoney = freeMoney;
			GameSave.usedFreeMoney = 0L;
			GameSave.moneyBagAmount = (GameSave.teamFreeMoney / 100);
			GameSave.leftMoney = (GameSave.teamFreeMoney % 100);
			freeMoney = json.getInt("team_free_diamond");
			GameSave.teamFreeDiamond = freeMoney;
			GameSave.usedFreeDiamond = 0;
			GameSave.diamondBagAmount = (GameSave.teamFreeDiamond / 10);
			GameSave.leftDiamond = (GameSave.teamFreeDiamond % 10);
			JsonArray weaponsArr = json.getArray("team_weapons");
			if ((weaponsArr != null) && (weaponsArr.size() > 0)) {
				for (int i = 0; i < weaponsArr.size(); i++) {
					JsonObject wepJson = weaponsArr.getObject(i);
					Weapon w = WeaponRegistry.createWeapon(wepJson.getInt("num"));
					w.paint(wepJson);
					WeaponRegistry.equipWeapon(w);
				}
			}

			GameSave.weaponKills = new int[10];
			GameSave.weaponKillsScaled = new int[10];
			JsonArray killsArr = json.getArray("weapon_kill");
			int i = 0;
			for (; (killsArr != null) && (i < killsArr.size()); i++) {
				GameSave.weaponKills[i] = killsArr.getInt(i);
				GameSave.weaponKillsScaled[i] = (weaponKills[i] * 10);
			}

			GameSave.killedEnemyAmount = null;
			JsonArray killedArr = json.getArray("killed_enemy_amount");
			i = 0;
			for (; (killedArr != null) && (i < killedArr.size()); i++) {
				GameSave.killedEnemyAmount = CommonUtil.appendInt(killedEnemyAmount, killedArr.getInt(i));
			}

			JsonArray itemsArr = json.getArray("team_items");
			if (itemsArr != null) {
				i = 0;
				while (i < itemsArr.size() - 1) {
					int itemId = itemsArr.getInt(i);
					int count = itemsArr.getInt(i + 1);
					if (CommonUtil.containsInt(GameConfig.inheritItems, itemId)) {
						ItemManager.addItem(itemId, count);
					}
					i += 2;
				}
			}

			if (json.getInt("hard_mode") == 1) {
				GameState2.firstStage = true;
			} else {
				GameState2.firstStage = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void addBossKilled(int bossId) {
		if (bossKilled != null) {
			if (!CommonUtil.containsInt(bossKilled, bossId)) {
				GameSave.bossKilled = CommonUtil.appendInt(bossKilled, bossId);
			}
		} else {
			GameSave.bossKilled = CommonUtil.appendInt(bossKilled, bossId);
		}
	}

	/**
	 * Counts are flat pairs of stage then kills: [3, 5, 7, 1] with stage 7 becomes [3, 5, 7, 2],
	 * and with stage 9 becomes [3, 5, 7, 1, 9, 1].
	 */
	public static void addKilledEnemy(int stage) {
		if (killedEnemyAmount == null) {
			int newSt[] = { stage, 1 };
			killedEnemyAmount = CommonUtil.concatInts(killedEnemyAmount, newSt);
		} else {
			for (int i = 0; i < killedEnemyAmount.length - 1; i += 2) {
				if (killedEnemyAmount[i] == stage) {
					killedEnemyAmount[i + 1]++;
					return;
				}
			}
			int newSt[] = { stage, 1 };
			killedEnemyAmount = CommonUtil.concatInts(killedEnemyAmount, newSt);
		}
	}

	public static void resetGainCounters() {
		GameSave.totalGained = 0;
		GameSave.gainedHigh = 0;
		GameSave.gainedLow = 0;
	}

	/**
	 * The copies are filled first because buildStoryRecord reads them; the live slot arrays change
	 * only after the server accepts, in applyStorySlot. lastSaveSlot is updated before the upload,
	 * whatever its outcome.
	 */
	public static void saveGame(final int slot, final ResultCallback r) {
		try {
			JsonObject json = new JsonObject();
			GameSave.storyScenesCopy = storyScenes.clone();
			GameSave.storyTimesCopy = storyTimes.clone();
			GameSave.storyHardModesCopy = storyHardModes.clone();
			GameSave.storyRepeatsCopy = storyRepeats.clone();
			GameSave.storyScenesCopy[slot] = GameScreen.instance.battleScreen.player.getArmor();
			GameSave.storyTimesCopy[slot] = ViewUtil.now();
			GameSave.storyHardModesCopy[slot] = GameState2.firstStage ? 1 : 0;
			GameSave.storyRepeatsCopy[slot] = repeatPlayCount;
			JsonObject headRecordJson = buildStoryRecord();
			GameSave.lastSaveSlot = slot + 1;
			headRecordJson.putInt("last_save", lastSaveSlot);
			json.put("head_record", headRecordJson);
			json.putInt("buy_money", GameState.buyMoney);
			json.putInt("buy_diamond", GameState.buyDiamond);
			json.putInt("used_money", GameState.moneyOffset);
			json.putInt("used_diamond", GameState.diamondOffset);
			json.putInt("vip", GameState.vipLevel);
			JsonObject dataJson = buildSaveRecord();
			// Throwing here sends the failure to the outer catch and r.onFailure instead of
			// uploading without a game record.
			if (dataJson == null) {
				throw new IllegalStateException("game_record");
			}
			json.put("game_record", dataJson);
			final JsonObject hDataJson = headRecordJson;
			final JsonObject fDataJson = dataJson;
			ResponseCallback callback = new ResponseCallback() {
				@Override
				public boolean onResponse(int tag, boolean success, String msg, byte[] data) {
					// Both result codes count as accepted; every branch returns true and reports
					// through r exactly once.
					if (success) {
						try {
							String _res = new String(data, "UTF-8");
							JsonObject result = new JsonObject(_res);
							int errorCode = result.getInt("result");
							String errorMsg = result.getString("msg");
							if ((errorCode == StateCodes.stateIdle)
									|| (errorCode == StateCodes.stateThirteen)) {
								GameState.splitMoney();
								GameState.splitDiamonds();
								applyStorySlot(slot, hDataJson, fDataJson, r);
							} else {
								r.onFailure(errorMsg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							r.onFailure(ex.toString());
						}

						return true;
					} else {
						r.onFailure(msg);
						return true;
					}
				}
			};
			NetworkClient.uploadStorySave(lastSaveSlot, json.toString(), callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			r.onFailure(ex.toString());
		}
	}

	static void loadHeadRecord(String headRec) {
		loadStoryRecords(headRec);
	}

	/**
	 * Updates the value for an existing slot or appends a new slot and value pair.
	 */
	public static void putMechState(int slot, int remaining) {
		for (int i = 0; (mechState != null) && (i < mechState.length - 1); i += 2) {
			if (mechState[i] == slot) {
				mechState[(i + 1)] = remaining;
				return;
			}
		}
		mechState = CommonUtil.appendInt(mechState = CommonUtil.appendInt(mechState, slot), remaining);
	}

	public static void setMode(int mode) {
		currentMode = (byte) mode;
	}

	/**
	 * Only reorders teamWeapons with CommonUtil.sort using 0 as its second argument; no entry is
	 * removed.
	 */
	public static void clearTeamWeapons() {
		if (teamWeapons != null)
			CommonUtil.sort(GameSave.teamWeapons, 0);
	}

	/**
	 * Carries overflow from the low digit into the high one: high 4, low 7, base 10 plus 5 gives
	 * 52, so high 5 and low 2.
	 */
	public static void addGainCounter(int amount) {
		int total = GameSave.gainedHigh * GameSave.gainedBase + GameSave.gainedLow + amount;
		GameSave.gainedHigh = (total / GameSave.gainedBase);
		GameSave.gainedLow = (total % GameSave.gainedBase);
	}

	/**
	 * Both the total and the split counter move together so isGainCountValid keeps holding.
	 */
	public static void addGainedMoney(int amount) {
		GameSave.totalGained += amount;
		addGainCounter(amount);
	}

	/**
	 * Carry across tens: 5 bags and 7 left plus 6 gives 63, so 6 and 3.
	 */
	private static void addFreeDiamond(int amount) {
		int total = diamondBagAmount * 10 + leftDiamond + amount;
		diamondBagAmount = (total / 10);
		leftDiamond = (total % 10);
	}

	/**
	 * Caps the earned diamonds per mode, with separate VIP limits; a negative limit or a mode
	 * other than 1 or 2 means no cap. The amount is trimmed to the remaining headroom, so a cap of
	 * 500 with 480 held turns 50 into 20, and at 500 nothing is added.
	 */
	public static void addDiamond(int amount) {
		if (!GameState.hasVip()) {
			if (GameSave.currentMode == 1) {
				if (GameConfig.storyMaxDiamond >= 0) {
					if (GameSave.teamFreeDiamond + amount > GameConfig.storyMaxDiamond) {
						amount = GameConfig.storyMaxDiamond - GameSave.teamFreeDiamond;
						if (amount <= 0) {
							return;
						}
					}
				}
			} else if (GameSave.currentMode == 2) {
				if (GameConfig.survivMaxDiamond >= 0) {
					if (GameSave.teamFreeDiamond + amount > GameConfig.survivMaxDiamond) {
						amount = GameConfig.survivMaxDiamond - GameSave.teamFreeDiamond;
						if (amount <= 0) {
							return;
						}
					}
				}
			}
		} else if (GameSave.currentMode == 1) {
			if (GameConfig.vipStoryMaxDiamond >= 0) {
				if (GameSave.teamFreeDiamond + amount > GameConfig.vipStoryMaxDiamond) {
					amount = GameConfig.vipStoryMaxDiamond - GameSave.teamFreeDiamond;
					if (amount <= 0) {
						return;
					}
				}
			}
		} else if (GameSave.currentMode == 2) {
			if (GameConfig.vipSurvivMaxDiamond >= 0) {
				if (GameSave.teamFreeDiamond + amount > GameConfig.vipSurvivMaxDiamond) {
					amount = GameConfig.vipSurvivMaxDiamond - GameSave.teamFreeDiamond;
					if (amount <= 0) {
						return;
					}
				}
			}
		}

		// The shadow split is advanced together with the total so isDiamondValid stays true.
		if (teamFreeDiamond + amount < Integer.MAX_VALUE) {
			teamFreeDiamond += amount;
			addFreeDiamond(amount);
		}
	}

	/**
	 * Record entries map to slots by position; the last-save slot comes back as the one-based
	 * number saveGame wrote.
	 */
	private static void loadStoryRecords(String headRec) {
		try {
			JsonObject json = new JsonObject(headRec);
			lastSaveSlot = json.getInt("last_save");
			JsonArray infos = json.getArray("record_info");
			int i = 0;
			for (; i < infos.size(); i++) {
				JsonObject info = infos.getObject(i);
				storyScenes[i] = info.getInt("story_record_scene");
				storyTimes[i] = info.getString("story_record_time");
				storyHardModes[i] = (byte) info.getInt("story_record_hard_mode");
				storyRepeats[i] = info.getInt("story_record_repeat");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same capping as addDiamond, using the money limits: with a cap of 1000 and 950 held, adding
	 * 100 adds 50.
	 */
	public static void addMoney(int amount) {
		if (!GameState.hasVip()) {
			if (GameSave.currentMode == 1) {
				if (GameConfig.storyMaxMoney >= 0) {
					if (GameSave.teamFreeMoney + amount > GameConfig.storyMaxMoney) {
						amount = GameConfig.storyMaxMoney - GameSave.teamFreeMoney;
						if (amount <= 0) {
							return;
						}
					}
				}
			} else if (GameSave.currentMode == 2) {
				if (GameConfig.survivMaxMoney >= 0) {
					if (GameSave.teamFreeMoney + amount > GameConfig.survivMaxMoney) {
						amount = GameConfig.survivMaxMoney - GameSave.teamFreeMoney;
						if (amount <= 0) {
							return;
						}
					}
				}
			}
		} else if (GameSave.currentMode == 1) {
			if (GameConfig.vipStoryMaxMoney >= 0) {
				if (GameSave.teamFreeMoney + amount > GameConfig.vipStoryMaxMoney) {
					amount = GameConfig.vipStoryMaxMoney - GameSave.teamFreeMoney;
					if (amount <= 0) {
						return;
					}
				}
			}
		} else if (GameSave.currentMode == 2) {
			if (GameConfig.vipSurvivMaxMoney >= 0) {
				if (GameSave.teamFreeMoney + amount > GameConfig.vipSurvivMaxMoney) {
					amount = GameConfig.vipSurvivMaxMoney - GameSave.teamFreeMoney;
					if (amount <= 0) {
						return;
					}

				}
			}
		}

		if (teamFreeMoney + amount < Integer.MAX_VALUE) {
			teamFreeMoney += amount;
			addMoneyBag(amount);
		}
	}

	/**
	 * Uses long arithmetic for the carry: 12 bags and 34 left plus 170 gives 1404, so 14 and 4.
	 */
	public static void addMoneyBag(int amount) {
		long fMoneyTotal = (moneyBagAmount * 100L + leftMoney + amount);
		moneyBagAmount = (fMoneyTotal / 100L);
		leftMoney = (int) (fMoneyTotal % 100L);
	}

	public static void addHaveGoneScene(int sceneId) {
		if (haveGoneScene == null) {
			haveGoneScene = CommonUtil.appendInt(haveGoneScene, sceneId);
		} else if (!CommonUtil.containsInt(haveGoneScene, sceneId)) {
			GameSave.haveGoneScene = CommonUtil.appendInt(haveGoneScene, sceneId);
		}
	}

	/**
	 * Spending is recorded here rather than in the split, which preserves the money equality.
	 */
	private static void addUsedFreeMoney(int amount) {
		usedFreeMoney += amount;
		if (usedFreeMoney > freeMoneyLimit) {
			usedFreeMoney = 0L;
			moneyBagAmount = (teamFreeMoney / 100);
			leftMoney = (teamFreeMoney % 100);
		}
	}

	/**
	 * Changes entry 1 of currentStats, limited above by entry 0. A negative change records the old
	 * value in lastGain and sets healWaiting unless the cheat flag disables it; a positive one
	 * clears both and shows the amount through the player's damage display fields. There is no
	 * lower limit on a negative change.
	 */
	public static void adjustPlayerAmmo(int amount) {
		if (amount < 0) {
			lastGain = currentStats[1];
			if (!Cheats.noHealWait) {
				GameSave.healWaiting = true;
			}
		} else if (amount > 0) {
			GameSave.healWaiting = false;
			GameSave.lastGain = 0;
			// A gain is trimmed to the headroom: maximum 100, current 90 and +25 becomes +10; at
			// full value it becomes 0, so nothing is shown or sent.
			int newVal = currentStats[1] + amount;
			if (newVal > currentStats[0]) {
				amount = currentStats[0] - currentStats[1];
			}
			if (amount > 0) {
				playerStats.damageValue = amount;
				playerStats.showDamage = true;
				playerStats.damageTimer = 15;
			}
		}
		GameSave.currentStats[1] += amount;
		GameSave.currentStatsScaled[1] += amount * 10;
		// the heal is the hero's own before the relay hears of it, so its answer comes after it
		if (amount > 0) {
			GameServerClient.sendAddHp(amount);
		}
	}

	/**
	 * Spends earned diamonds first and covers the rest from purchased ones: 30 earned and 50
	 * bought spending 45 leaves 0 earned, 35 bought, 30 added to the used count and 15 recorded as
	 * the offset. Returns false without changing anything when the amount is not positive or both
	 * pools together fall short.
	 */
	public static boolean spendDiamond(int amount) {
		if (amount > 0) {
			if (GameSave.teamFreeDiamond >= amount) {
				GameSave.teamFreeDiamond -= amount;
				GameSave.usedFreeDiamond += amount;
			} else {
				int need = amount - GameSave.teamFreeDiamond;
				if (GameState.buyDiamond < need) {
					return false;
				} else {
					GameSave.usedFreeDiamond += GameSave.teamFreeDiamond;
					GameSave.teamFreeDiamond = 0;
					GameState.buyDiamond -= need;
					GameState.addDiamondOffset(need);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Positive deltas accumulate in moneyDouble, capped at entry 2, and are truncated into entry
	 * 3, so 9.6 plus 0.7 gives 10.3 and stores 10. Negative deltas go straight into entry 3
	 * through a narrowing compound assignment, so 10 minus 2.5 stores 7 and scaled 100 becomes 75,
	 * then moneyDouble is resynced to 7.
	 */
	public static void adjustMoneyValue(double delta) {
		if (delta < 0.0D) {
			GameSave.lastLoss = currentStats[3];
		} else if (delta > 0.0D) {
			GameSave.moneyDepleted = false;
		}
		if (delta > 0.0D) {
			moneyDouble += delta;
			if (moneyDouble > currentStats[2]) {
				moneyDouble = currentStats[2];
			}
			GameSave.currentStats[3] = ((int) moneyDouble);
			GameSave.currentStatsScaled[3] = ((int) moneyDouble * 10);
		} else if (delta < 0.0D) {
			GameSave.currentStats[3] += delta;
			GameSave.currentStatsScaled[3] += delta * 10.0D;
			moneyDouble = currentStats[3];
			if (!Cheats.noMoneyDepletion) {
				moneyDepleted = true;
			}
		}
	}

	/**
	 * Earned money is spent first and the rest comes from purchased money; the earned part goes
	 * through addUsedFreeMoney so the split stays consistent. Returns false for a non-positive
	 * amount or when both pools together are short.
	 */
	public static boolean spendMoney(int amount) {
		if (amount > 0) {
			if (GameSave.teamFreeMoney >= amount) {
				GameSave.teamFreeMoney -= amount;
				addUsedFreeMoney(amount);
			} else {
				int need = amount - GameSave.teamFreeMoney;
				if (GameState.buyMoney < need) {
					return false;
				} else {
					addUsedFreeMoney(GameSave.teamFreeMoney);
					GameSave.teamFreeMoney = 0;
					GameState.buyMoney -= need;
					GameState.addMoneyOffset(need);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Raises entry 0 up to GameConfig.getMaxHp() and refills entry 1 to it, returning false if
	 * already at the limit: maximum 100 with a limit of 120 and +30 becomes +20, leaving both at
	 * 120. A decrease has no lower limit and only pulls entry 1 down if it now exceeds entry 0.
	 */
	public static boolean adjustLevel(int lvl) {
		if (lvl > 0) {
			if (currentStats[0] >= GameConfig.getMaxHp()) {
				return false;
			}
			if (currentStats[0] + lvl > GameConfig.getMaxHp()) {
				lvl = GameConfig.getMaxHp() - GameSave.currentStats[0];
			}

		}
		GameSave.currentStats[0] += lvl;
		GameSave.currentStatsScaled[0] += (lvl * 10);
		if (lvl > 0) {
			GameSave.currentStats[1] = currentStats[0];
			// The scaled current value is copied from the scaled maximum so both stay at ten times
			// the plain values.
			GameSave.currentStatsScaled[1] = currentStatsScaled[0];
		} else if (lvl < 0) {
			if (currentStats[1] > currentStats[0]) {
				GameSave.currentStats[1] = GameSave.currentStats[0];
				GameSave.currentStatsScaled[1] = currentStatsScaled[0];
			}
		}
		healWaiting = false;
		lastGain = 0;
		return true;
	}

	/**
	 * Counterpart of applyFullSave; null arrays are left out of the record, while task, challenge,
	 * boss and partner sections are written from current state. challengeState must be allocated,
	 * since its loop has no null check; any exception makes this return null, which saveGame
	 * reports as a failure.
	 */
	private static JsonObject buildSaveRecord() {
		try {
			JsonObject json = new JsonObject();
			BattleScene.saveSceneData(json);
			writeTeamState(json);
			int i;
			if (GameSave.openedBox != null)
				json.put("opened_box", new JsonArray(openedBox));
			if (GameSave.mechState != null)
				json.put("mech_state", new JsonArray(mechState));
			if (GameSave.mechAlready != null)
				json.put("mech_already", new JsonArray(mechAlready));
			if (GameSave.machineHp != null)
				json.put("machine_hp", new JsonArray(machineHp));
			json.putBoolean("allow_show_radar", GameSave.allowShowRadar);
			if (GameSave.finishedEvents != null)
				json.put("finished_events", new JsonArray(finishedEvents));
			JsonArray taskArr = new JsonArray();
			for (i = 0; (TaskManager.taskStates != null) && (i < TaskManager.taskStates.length); i++) {
				taskArr.add(TaskManager.taskStates[i]);
			}
			json.put("task_states", taskArr);
			JsonArray doTaskArr = new JsonArray();
			for (i = 0; (GameSave.doTasks != null) && (i < doTasks.length); i++) {
				TaskItem job = doTasks[i];
				doTaskArr.add(job.id);
			}
			json.put("do_task", doTaskArr);
			json.putBoolean("open_role_info_ui", GameSave.openRoleInfoUi);
			json.putBoolean("open_weapon_ui", GameSave.openWeaponUi);
			json.putBoolean("open_sys_ui", GameSave.openSysUi);
			json.putBoolean("open_map_ui", GameSave.openMapUi);
			json.putBoolean("open_shortcut_ui", GameSave.openShortcutUi);
			json.putBoolean("open_find_ui", GameSave.openBossUi);
			// Pairs of challenge id and value in challengeIds order, the layout applyFullSave
			// reads back.
			JsonArray challengeArr = new JsonArray();
			i = 0;
			for (; i < GameSave.challengeState.length; i++) {
				challengeArr.add(GameDataLoader.challengeIds[i]);
				challengeArr.add(challengeState[i]);
			}
			json.put("challenge_state", challengeArr);
			JsonArray boxMoveArr = new JsonArray();
			i = 0;
			for (; (GameSave.boxMoveData != null) && (i < boxMoveData.length); i++) {
				boxMoveArr.add(boxMoveData[i][0]);
				boxMoveArr.add(boxMoveData[i][1]);
				boxMoveArr.add(boxMoveData[i][2]);
			}
			json.put("box_move_data", boxMoveArr);
			json.putInt("already_rescue_count", GameSave.rescueCount);
			json.putBoolean("open_upgrade_skill", GameSave.openUpgradeSkillUi);
			json.putBoolean("open_buy_medicine", GameSave.openBuyMedicineUi);
			json.putBoolean("open_buy_weapon", GameSave.openBuyWeaponUi);
			json.putBoolean("open_buy_ammo", GameSave.openBuyAmmoUi);
			json.putBoolean("open_buy_armor", GameSave.openBuyArmorUi);
			json.putInt("weapon_shop_phase", GameSave.weaponShopPhase);
			json.putInt("item_shop_phase", GameSave.itemShopPhase);
			json.putInt("armor_shop_phase", GameSave.armorShopPhase);
			json.putInt("game_phase", GameSave.gamePhase);
			i = 0;
			JsonArray bossArr = new JsonArray();
			for (; (bossKilled != null) && (i < bossKilled.length); i++) {
				bossArr.add(bossKilled[i]);
			}
			json.put("have_killed_boss", bossArr);
			if (GameState2.firstStage) {
				json.putInt("hard_mode", 1);
			} else {
				json.putInt("hard_mode", 0);
			}
			if (GameSave.haveGoneScene != null)
				json.put("have_gone_scene", new JsonArray(haveGoneScene));
			json.putInt("car_at_scene", carAtScene);
			json.putInt("helicopter_at_scene", helicopterAtScene);
			json.putInt("repeat_play_count", repeatPlayCount);
			JsonArray prisonKill = KillRecords.records;
			if (prisonKill != null)
				json.put("prison_kill", prisonKill);
			json.putInt("current_maze_level", GameState.stageIndex);

			// update runs before the fields are read so the saved values reflect elapsed time.
			if (WeaponManager.entries != null) {
				JsonArray partnersArray = new JsonArray();
				for (Integer roleIdInteger : WeaponManager.entries.keySet()) {
					ProgressTimer rt = WeaponManager.entries.get(roleIdInteger);
					JsonObject roleJson = new JsonObject();
					roleJson.putInt("role_id", roleIdInteger);
					rt.update();
					roleJson.putInt("hp", rt.current);
					roleJson.putInt("max_hp", rt.target);
					roleJson.putInt("kill_count", rt.y);
					roleJson.putInt("exp", rt.width);
					roleJson.putInt("status", rt.state);
					roleJson.putLong("die_time", rt.startTime);
					roleJson.putLong("recover_time", rt.endTime);
					roleJson.putInt("bed_num", rt.elapsedSeconds);
					partnersArray.append(roleJson);
				}
				json.put("partners", partnersArray);
			}
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same pattern as adjustLevel for entries 2 and 3, limited by GameConfig.getMaxMp(): a raise
	 * refills entry 3, its scaled copy and moneyDouble to the new maximum, and a decrease only
	 * pulls entry 3 down when it exceeds entry 2.
	 */
	public static boolean adjustHealth(int ls) {
		if (ls > 0) {
			if (currentStats[2] >= GameConfig.getMaxMp()) {
				return false;
			}
			if (currentStats[2] + ls > GameConfig.getMaxMp()) {
				ls = GameConfig.getMaxMp() - GameSave.currentStats[2];
			}
		}
		GameSave.currentStats[2] += ls;
		GameSave.currentStatsScaled[2] += (ls * 10);
		if (ls > 0) {
			GameSave.currentStats[3] = currentStats[2];
			GameSave.currentStatsScaled[3] = currentStats[3] * 10;
			GameSave.moneyDouble = currentStats[3];
		} else if (currentStats[3] > currentStats[2]) {
			GameSave.currentStats[3] = GameSave.currentStats[2];
		}
		lastLoss = 0;
		moneyDepleted = false;
		return true;
	}

	/**
	 * Counterpart of loadTeamState. The shadow money and diamond counters are written too, but
	 * both loaders rebuild them from the saved totals instead of reading them.
	 */
	public static void writeTeamState(JsonObject json) {
		try {
			playerStats.saveData(json);
			JsonArray rolesArr = new JsonArray();
			JsonArray rolesVisibleArr = new JsonArray();
			int i = 0;
			for (; (teamRoles != null) && (i < teamRoles.length); i++) {
				rolesArr.add(teamRoles[i].group);
				rolesVisibleArr.add(teamRoles[i].ready ? 1 : 0);
			}
			json.put("team_roles", rolesArr);
			json.put("team_roles_visible", rolesVisibleArr);
			JsonArray weaponsArr = new JsonArray();
			i = 0;
			for (; (teamWeapons != null) && (i < teamWeapons.length); i++) {
				JsonObject wepJson = new JsonObject();
				wepJson.putInt("num", teamWeapons[i].typeId);
				teamWeapons[i].paintOverlay(wepJson);
				weaponsArr.add(wepJson);
			}
			json.put("team_weapons", weaponsArr);
			JsonArray itemsArr = new JsonArray();
			i = 0;
			for (; (teamItems != null) && (i < teamItems.length); i++) {
				itemsArr.add(teamItems[i][0]);
				itemsArr.add(teamItems[i][1]);
			}
			json.put("team_items", itemsArr);
			json.putInt("team_free_money", GameSave.teamFreeMoney);
			json.putLong("money_bag_amount", GameSave.moneyBagAmount);
			json.putInt("left_money", GameSave.leftMoney);
			json.putLong("used_free_money", GameSave.usedFreeMoney);
			json.putInt("team_free_diamond", GameSave.teamFreeDiamond);
			json.putInt("diamond_bag_amount", GameSave.diamondBagAmount);
			json.putInt("left_diamond", GameSave.leftDiamond);
			json.putInt("used_free_diamond", GameSave.usedFreeDiamond);
			json.putInt("exchange_diamond_store", GameSave.exchangeDiamondStore);
			if (GameSave.weaponKills != null)
				json.put("weapon_kill", new JsonArray(weaponKills));
			if (GameSave.killedEnemyAmount != null)
				json.put("killed_enemy_amount", new JsonArray(killedEnemyAmount));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isGainCountValid() {
		return (gainedHigh * gainedBase + gainedLow == getGainedTotal());
	}

	/**
	 * Example: 5 bags, 7 left and 12 used gives 45, which must equal teamFreeDiamond.
	 */
	public static boolean isDiamondValid() {
		return (diamondBagAmount * 10 + leftDiamond - usedFreeDiamond == getFreeDiamond());
	}

	public static boolean isMoneyValid() {
		return (moneyBagAmount * 100L + leftMoney - usedFreeMoney == getFreeMoney());
	}

	public static boolean hasHaveGoneScene(int sceneId) {
		return (haveGoneScene != null) && (CommonUtil.containsInt(haveGoneScene, sceneId));
	}

	public static boolean hasTeamWeapon(int num) {
		if (teamWeapons == null)
			return false;
		for (int i = 0; (teamWeapons != null) && (i < teamWeapons.length); i++) {
			Weapon w = teamWeapons[i];
			if ((w != null) && (w.typeId == num)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks entries 0 and 1 against their tenfold copies; isHealthSynced checks only entry 2.
	 */
	public static boolean isAmmoSynced() {
		if ((currentStats[0] * 10 != currentStatsScaled[0])
				|| (currentStats[1] * 10 != currentStatsScaled[1])) {
			return false;
		}
		return true;
	}

	public static boolean isHealthSynced() {
		return currentStats[2] * 10 == currentStatsScaled[2];
	}

	/**
	 * Returns the saved state to a fresh game; resetRecords runs through initCurrentStats, so the
	 * stage should already be set. Story slot arrays, currentMode, mazeUnlocked and lastSaveSlot
	 * are not touched.
	 */
	public static void resetAllState() {
		playerStats = null;
		resetRecords();
		teamRoles = null;
		teamWeapons = null;
		teamItems = null;
		itemCountMap = null;
		teamFreeMoney = 0;
		teamFreeDiamond = 0;
		WeaponManager.entries = null;
		openedBox = null;
		boxMoveData = null;
		GameSave.mechAlready = null;
		GameSave.pendingMech = null;
		GameSave.allowShowRadar = false;
		GameSave.finishedEvents = null;
		GameSave.doTasks = null;
		openRoleInfoUi = false;
		openWeaponUi = false;
		openSysUi = false;
		openMapUi = false;
		openShortcutUi = false;
		openBossUi = false;
		rescueCount = 0;
		openUpgradeSkillUi = false;
		openBuyWeaponUi = false;
		openBuyMedicineUi = false;
		openBuyAmmoUi = false;
		openBuyArmorUi = false;
		weaponShopPhase = 0;
		itemShopPhase = 0;
		armorShopPhase = 0;
		bossKilled = null;
		repeatPlayCount = 0;
		mechState = null;
		machineHp = null;
		TaskManager.reset();
		challengeState = null;
		idCounter = 1000;
		GameSave.emptySlot = -1;
		GameSave.moneyBagAmount = 0L;
		GameSave.leftMoney = 0;
		GameSave.usedFreeMoney = 0L;
		GameSave.diamondBagAmount = 0;
		GameSave.leftDiamond = 0;
		GameSave.usedFreeDiamond = 0;
		resetGainCounters();
		GameSave.exchangeDiamondStore = 0;
		GameSave.killedEnemyAmount = null;
		GameSave.gamePhase = 0;
		haveGoneScene = null;
		carAtScene = 27;
		helicopterAtScene = helicopterSceneDefaults[0];
		healWaiting = false;
		moneyDepleted = false;
		lastGain = 0;
		lastLoss = 0;
	}

	/**
	 * Reads the Copy arrays, which only saveGame fills, so calling it before a save fails and
	 * returns null.
	 */
	public static JsonObject buildStoryRecord() {
		try {
			JsonObject json = new JsonObject();
			JsonArray infos = new JsonArray();
			int i = 0;
			for (; i < GameSave.storyScenesCopy.length; i++) {
				JsonObject info = new JsonObject();
				info.putInt("story_record_scene", storyScenesCopy[i]);
				info.put("story_record_time", GameSave.storyTimesCopy[i]);
				info.putInt("story_record_hard_mode", GameSave.storyHardModesCopy[i]);
				info.putInt("story_record_repeat", GameSave.storyRepeatsCopy[i]);
				infos.add(info);
			}
			json.put("record_info", infos);
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getGainedTotal() {
		return totalGained;
	}

	public static int getFreeDiamond() {
		return teamFreeDiamond;
	}

	public static int getFreeMoney() {
		return GameSave.teamFreeMoney;
	}

	/**
	 * Hands out ids from 1000 upward; when the counter reaches Integer.MAX_VALUE it restarts at
	 * 1000, so MAX_VALUE itself is never returned.
	 */
	public static int nextId() {
		if (idCounter < Integer.MAX_VALUE) {
			return idCounter++;
		}
		idCounter = 1000;
		return 1000;
	}

	/**
	 * Returns -1 when the slot has no stored value.
	 */
	public static int getMechValue(int slot) {
		for (int i = 0; (mechState != null) && (i < mechState.length - 1); i += 2) {
			if (mechState[i] == slot) {
				return mechState[(i + 1)];
			}
		}

		return -1;
	}

}
