/*
 * Reads tab-separated configuration sections into static parallel arrays, where the same index in
 * several arrays describes one row of a table. Tables shared by every stage load once in
 * loadDataTables and loadMusic. Per-stage tables load in reloadForMode, which runs only when
 * GameState2.stage differs from currentStage. startOnce and resetModeData put -1 in currentStage,
 * which forces the next reloadForMode to load everything again. In most columns the text "0" means
 * the row has no value, and the matching slot is left null.
 */
package app.ui;

import java.util.HashMap;

public class GameDataLoader
{
	/**
	 * Set by startOnce and by reloadForMode on stage 1. Stage 2 clears it, so startOnce loads the
	 * roles again.
	 */
	static boolean loaded;
	public static int[] challengeIds = null;
	public static String[] challengeNames = null;
	public static int[] musicIds = null;
	public static String[] musicNames;
	public static int[] musicParams;
	public static int[] imgIconIds = null;
	public static String[] imgIconNames;
	public static byte[] imgIconFlags;
	public static int[] aviconIds = null;
	public static String[] aviconNames;
	public static int[] changeIds = null;
	public static String[][] changeOptionsA = null;
	public static String[][] changeOptionsB = null;
	public static int[] emotionIds = null;
	public static String[] emotionNames;
	public static int[] enemyAreaIds = null;
	public static String[] enemyAreaFiles;
	public static short[] enemyAtkKinds;
	public static int[] enemyAtkParams;
	public static byte[] enemyAtkFlags;
	public static int[][] enemyAtkSkills;
	public static int[][] enemyAtkDamage;
	public static int[][] enemyAtkValues;
	public static int[] enemyAtkTimings;
	public static int[][] enemyAtkEffects;
	public static byte[][] enemyAtkMasks;
	public static short[] faceIds = null;
	public static String[] faceNames;
	public static int[] defaultStory;
	public static int[] extraIds = null;
	public static int[] bulletcaseIds = null;
	public static int[] defaultStartIds = null;
	public static byte[] bulletcaseKinds;
	public static short[] defaultEquip;
	public static byte[] bulletcaseParamB;
	public static short[] defaultItem;
	public static byte[] bulletcaseParamC;
	public static byte defaultDifficulty;
	public static byte[] bulletcaseParamD;
	public static byte defaultMode;
	public static byte[] bulletcaseParamE;
	public static byte defaultRank;
	public static byte[] bulletcaseParamF;
	public static boolean defaultFlag;
	public static byte[] bulletcaseParamG;
	public static short[] defaultRoster = null;
	public static String gameSetText;
	public static int[] enatkTypeIds = null;
	public static short[] enatkBulletItemIds;
	public static short[] enatkReaches;
	public static short[] enatkSoundIds;
	public static short[] enatkWeaponIds;
	public static String[] enatkTypeNames;
	public static byte[] bossIds = null;
	public static short[] bossA;
	public static byte[] bossB;
	public static byte[] bossC;
	public static String[] bossSpecialNames;
	public static short[][] bossParams;
	public static short[][][] bossSkills;
	/**
	 * Replaced with an empty map each time loadEnemyArea runs, so nothing cached for one stage's
	 * enemy area carries into the next.
	 */
	public static HashMap<Integer, String[][]> cachedBattleData;
	public static String enemyAreaText;
	/**
	 * -1 never equals a real stage, so a reload is forced on the next reloadForMode.
	 */
	public static int currentStage;
	/**
	 * resetModeData does its reload only while this is false. Stage 1 sets it true in
	 * reloadForMode and stage 2 sets it false.
	 */
	static boolean isMode1;
	public static int[][] challengeExtras;
	public static int[][] challengeParams;
	
	static {
		GameDataLoader.currentStage = -1;
		GameDataLoader.isMode1 = false;
	}
	
	public static SlotEntry newHandle(final int index) {
		return new SlotEntry(index);
	}
	
	/**
	 * The arrays are cleared first so this stage's rows are not added after those of an earlier
	 * load. challengeExtras is sized to the row count up front because it is filled by index, not
	 * appended.
	 */
	private static void loadChallenges() {
		GameDataLoader.challengeIds = null;
		GameDataLoader.challengeNames = null;
		GameDataLoader.challengeExtras = null;
		GameDataLoader.challengeParams = null;
		
		final String text = app.core.CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/challenge.txt");
		final String[][] lines = app.core.CommonUtil.getStringMatrixLines(text, "challenge:", "challengeEnd", "\t");
		GameDataLoader.challengeExtras = new int[lines.length][];
		for (int i = 0; i < lines.length; ++i) {
			GameDataLoader.challengeIds = app.core.CommonUtil.appendInt(GameDataLoader.challengeIds, app.core.CommonUtil.parseInt(lines[i][0]));
			GameDataLoader.challengeNames = app.core.CommonUtil.appendString(GameDataLoader.challengeNames, lines[i][1]);
			// "0" marks a challenge without extra values
			final String tmpX = lines[i][2];
			// A "0" or missing third column leaves challengeExtras[i] null for that challenge. The
			// fourth column is always parsed and appended, so challengeParams has one entry per
			// row.
			if (tmpX != null && !tmpX.equals("0")) {
				GameDataLoader.challengeExtras[i] = app.core.CommonUtil.getIntArray(lines[i][2], ",");
			}
			GameDataLoader.challengeParams = app.core.CommonUtil.appendIntArray(GameDataLoader.challengeParams, app.core.CommonUtil.getIntArray(lines[i][3], ","));
		}
		
		// One state slot per challenge row. This replaces any earlier progress array, and
		// GameSave.initChallenge depends on the new size.
		GameSave.challengeState = new int[lines.length];
	}
	
	/**
	 * Only the raw text is kept here, with an empty map for cached battle data.
	 */
	public static void loadEnemyArea() {
		GameDataLoader.enemyAreaText = app.core.CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/enemy_area.txt");
		GameDataLoader.cachedBattleData = new HashMap<Integer, String[][]>();
	}
	
	/**
	 * enemyAtkSkills is not cleared with the others because it is rebuilt below at the row count
	 * and filled by index, so index i stays matched to row i.
	 */
	public static void loadEnemyAttacks() {
		GameDataLoader.enemyAtkKinds = null;
		GameDataLoader.enemyAtkParams = null;
		GameDataLoader.enemyAtkFlags = null;
		GameDataLoader.enemyAtkDamage = null;
		GameDataLoader.enemyAtkValues = null;
		GameDataLoader.enemyAtkTimings = null;
		GameDataLoader.enemyAtkEffects = null;
		GameDataLoader.enemyAtkMasks = null;
		
		final String text = app.core.CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/enemy_atk.txt");
		final String[][] lines = app.core.CommonUtil.getStringMatrixLines(text, "enemyatk:", "enemyatkEnd", "\t");
		GameDataLoader.enemyAtkSkills = new int[lines.length][];
		for (int i = 0; i < lines.length; ++i) {
			GameDataLoader.enemyAtkKinds = app.core.CommonUtil.appendShort(GameDataLoader.enemyAtkKinds, app.core.CommonUtil.parseShort(lines[i][0]));
			GameDataLoader.enemyAtkParams = app.core.CommonUtil.appendInt(GameDataLoader.enemyAtkParams, app.core.CommonUtil.parseInt(lines[i][1]));
			GameDataLoader.enemyAtkFlags = app.core.CommonUtil.appendByte(GameDataLoader.enemyAtkFlags, app.core.CommonUtil.parseByte(lines[i][2]));
			final String tmpX = lines[i][3];
			if (tmpX != null && !tmpX.equals("0")) {
				// Column 3 is a comma list of skills. "0" leaves the slot null. Columns 4 to 8 are
				// always parsed for every row.
				GameDataLoader.enemyAtkSkills[i] = app.core.CommonUtil.getIntArray(lines[i][3], ",");
			}
			GameDataLoader.enemyAtkDamage = app.core.CommonUtil.appendIntArray(GameDataLoader.enemyAtkDamage, app.core.CommonUtil.getIntArray(lines[i][4], ","));
			GameDataLoader.enemyAtkValues = app.core.CommonUtil.appendIntArray(GameDataLoader.enemyAtkValues, app.core.CommonUtil.getIntArray(lines[i][5], ","));
			GameDataLoader.enemyAtkTimings = app.core.CommonUtil.appendInt(GameDataLoader.enemyAtkTimings, app.core.CommonUtil.parseInt(lines[i][6]));
			GameDataLoader.enemyAtkEffects = app.core.CommonUtil.appendIntArray(GameDataLoader.enemyAtkEffects, app.core.CommonUtil.getIntArray(lines[i][7], ","));
			GameDataLoader.enemyAtkMasks = app.core.CommonUtil.appendByteArray(GameDataLoader.enemyAtkMasks, app.core.CommonUtil.getByteArray(lines[i][8], ","));
		}
	}
	
	/**
	 * Unlike loadChallenges, a missing face section is tolerated: the loop does not run and both
	 * arrays stay null.
	 */
	private static void loadFaces() {
		GameDataLoader.faceIds = null;
		GameDataLoader.faceNames = null;
		final String text = app.core.CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/face.txt");
		final String[][] lines = app.core.CommonUtil.getStringMatrixLines(text, "face:", "faceEnd", "\t");
		for (int i = 0; lines != null && i < lines.length; ++i) {
			GameDataLoader.faceIds = app.core.CommonUtil.appendShort(GameDataLoader.faceIds, app.core.CommonUtil.parseShort(lines[i][0]));
			GameDataLoader.faceNames = app.core.CommonUtil.appendString(GameDataLoader.faceNames, lines[i][1]);
		}
	}
	
	/**
	 * The loaded text is also stored in gameSetText for later readers. The start ids, difficulty,
	 * mode, rank, flag and empty roster are fixed here and not read from the file.
	 */
	public static void initGameSet() {
		GameDataLoader.defaultStory = app.core.CommonUtil.getIntArrayValue(GameDataLoader.gameSetText = app.core.CommonUtil.loadText("global_conf", "/data/game_set.txt"), "storyDefault");
		GameDataLoader.defaultEquip = app.core.CommonUtil.getShortArrayValue(GameDataLoader.gameSetText, "defaultEquip");
		GameDataLoader.defaultItem = app.core.CommonUtil.getShortArrayValue(GameDataLoader.gameSetText, "defaultItem");
		GameDataLoader.defaultStartIds = new int[] { 210, 1 };
		GameDataLoader.defaultDifficulty = 1;
		GameDataLoader.defaultMode = 2;
		GameDataLoader.defaultRank = 2;
		GameDataLoader.defaultFlag = false;
		GameDataLoader.defaultRoster = new short[0];
	}
	
	/**
	 * imgIconIds being null is the only guard. If the imgicon section is missing or empty,
	 * imgIconIds stays null and the whole block runs again on the next call.
	 */
	public static void loadDataTables() {
		if (GameDataLoader.imgIconIds == null) {
			final String str = app.core.CommonUtil.loadText("global_conf", "/data/data.txt");
			// All five sections come from the single data.txt text. Boss, attack-type and change
			// tables are read from their own files further down.
			final String[][] effectRows = app.core.CommonUtil.getStringMatrixLines(str, "beatkeffect:", "beatkeffectEnd", "\t");
			final String[][] imgIconRows = app.core.CommonUtil.getStringMatrixLines(str, "imgicon:", "imgiconEnd", "\t");
			final String[][] aviconRows = app.core.CommonUtil.getStringMatrixLines(str, "avicon:", "aviconEnd", "\t");
			final String[][] emotionRows = app.core.CommonUtil.getStringMatrixLines(str, "emotion:", "emotionEnd", "\t");
			final String[][] bulletCaseRows = app.core.CommonUtil.getStringMatrixLines(str, "bulletcase:", "bulletcaseEnd", "\t");
			for (int i = 0; imgIconRows != null && i < imgIconRows.length; ++i) {
				// The first column is parsed as a byte and then stored in the int id array.
				GameDataLoader.imgIconIds = app.core.CommonUtil.appendInt(GameDataLoader.imgIconIds, app.core.CommonUtil.parseByte(imgIconRows[i][0]));
				GameDataLoader.imgIconNames = app.core.CommonUtil.appendString(GameDataLoader.imgIconNames, imgIconRows[i][1]);
				GameDataLoader.imgIconFlags = app.core.CommonUtil.appendByte(GameDataLoader.imgIconFlags, app.core.CommonUtil.parseByte(imgIconRows[i][2]));
			}
			final String[][] bossRows = app.core.CommonUtil.getStringMatrixLines(app.core.CommonUtil.loadText("global_conf", "/data/boss.txt"), "boss:", "bossEnd", "\t");
			// The three per-boss arrays are allocated at the row count so they can be filled by
			// index j, while the id and A/B/C columns are appended.
			GameDataLoader.bossSpecialNames = new String[bossRows.length];
			GameDataLoader.bossParams = new short[bossRows.length][];
			GameDataLoader.bossSkills = new short[bossRows.length][][];
			for (int j = 0; j < bossRows.length; ++j) {
				GameDataLoader.bossIds = app.core.CommonUtil.appendByte(GameDataLoader.bossIds, app.core.CommonUtil.parseInt(bossRows[j][0]));
				GameDataLoader.bossA = app.core.CommonUtil.appendShort(GameDataLoader.bossA, app.core.CommonUtil.parseInt(bossRows[j][1]));
				GameDataLoader.bossB = app.core.CommonUtil.appendByte(GameDataLoader.bossB, app.core.CommonUtil.parseInt(bossRows[j][2]));
				GameDataLoader.bossC = app.core.CommonUtil.appendByte(GameDataLoader.bossC, app.core.CommonUtil.parseInt(bossRows[j][3]));
				final String specialName = bossRows[j][4];
				// A boss gets a special name and the column-5 parameters only when column 4 is not
				// "0". Otherwise column 5 is not read and both slots stay null.
				if (specialName != null && !specialName.equals("0")) {
					GameDataLoader.bossSpecialNames[j] = bossRows[j][4];
					GameDataLoader.bossParams[j] = app.core.CommonUtil.getShortArray(bossRows[j][5], ",");
				}
				final String skillsColumn = bossRows[j][6];
				if (skillsColumn != null && !skillsColumn.equals("0")) {
					// Column 6 holds groups split by "|", each a comma list of values, giving one
					// short array per group.
					GameDataLoader.bossSkills[j] = app.core.CommonUtil.getShortMatrix(bossRows[j][6], "|", ",");
				}
			}
			final String[][] attackTypeRows = app.core.CommonUtil.getStringMatrixLines(app.core.CommonUtil.loadText("global_conf", "/data/enemy_atk_type.txt"), "enatktype:", "enatktypeEnd", "\t");
			for (int k = 0; attackTypeRows != null && k < attackTypeRows.length; ++k) {
				GameDataLoader.enatkTypeIds = app.core.CommonUtil.appendInt(GameDataLoader.enatkTypeIds, app.core.CommonUtil.parseInt(attackTypeRows[k][0]));
				GameDataLoader.enatkBulletItemIds = app.core.CommonUtil.appendShort(GameDataLoader.enatkBulletItemIds, app.core.CommonUtil.parseInt(attackTypeRows[k][1]));
				GameDataLoader.enatkReaches = app.core.CommonUtil.appendShort(GameDataLoader.enatkReaches, app.core.CommonUtil.parseInt(attackTypeRows[k][2]));
				GameDataLoader.enatkSoundIds = app.core.CommonUtil.appendShort(GameDataLoader.enatkSoundIds, app.core.CommonUtil.parseInt(attackTypeRows[k][3]));
				GameDataLoader.enatkWeaponIds = app.core.CommonUtil.appendShort(GameDataLoader.enatkWeaponIds, app.core.CommonUtil.parseInt(attackTypeRows[k][4]));
				GameDataLoader.enatkTypeNames = app.core.CommonUtil.appendString(GameDataLoader.enatkTypeNames, attackTypeRows[k][5]);
			}
			// Rows of the beatkeffect section fill enemyAreaIds and enemyAreaFiles.
			// enemyAreaFiles[l] is the name just appended, which holds because the array starts
			// empty on this first pass.
			for (int l = 0; effectRows != null && l < effectRows.length; ++l) {
				GameDataLoader.enemyAreaIds = app.core.CommonUtil.appendInt(GameDataLoader.enemyAreaIds, app.core.CommonUtil.parseInt(effectRows[l][0]));
				GameDataLoader.enemyAreaFiles = app.core.CommonUtil.appendString(GameDataLoader.enemyAreaFiles, effectRows[l][1]);
				// The named animation under /battle/ is loaded at this point if it is not already
				// present.
				ViewUtil.loadAniIfMissing(null, "/battle/" + GameDataLoader.enemyAreaFiles[l], 1, false);
			}
			for (int n = 0; aviconRows != null && n < aviconRows.length; ++n) {
				GameDataLoader.aviconIds = app.core.CommonUtil.appendInt(GameDataLoader.aviconIds, app.core.CommonUtil.parseByte(aviconRows[n][0]));
				GameDataLoader.aviconNames = app.core.CommonUtil.appendString(GameDataLoader.aviconNames, aviconRows[n][1]);
				// Drop icons are loaded from /drop/ the same way, with the same false final
				// argument.
				ViewUtil.loadAniIfMissing(null, "/drop/" + GameDataLoader.aviconNames[n], 1, false);
			}
			final String[][] changeRows = app.core.CommonUtil.getStringMatrixLines(app.core.CommonUtil.loadText("global_conf", "/data/change.txt"), "change:", "changeEnd", "\t");
			GameDataLoader.changeOptionsA = new String[changeRows.length][];
			GameDataLoader.changeOptionsB = new String[changeRows.length][];
			for (int i = 0; i < changeRows.length; ++i) {
				GameDataLoader.changeIds = app.core.CommonUtil.appendInt(GameDataLoader.changeIds, app.core.CommonUtil.parseByte(changeRows[i][0]));
				// Columns 1 and 2 are read without a null check. "0" leaves the option list null,
				// and any other value is split on commas.
				if (!changeRows[i][1].equals("0")) {
					GameDataLoader.changeOptionsA[i] = app.core.CommonUtil.splitString(changeRows[i][1], ",");
				}
				if (!changeRows[i][2].equals("0")) {
					GameDataLoader.changeOptionsB[i] = app.core.CommonUtil.splitString(changeRows[i][2], ",");
				}
			}
			for (int i = 0; emotionRows != null && i < emotionRows.length; ++i) {
				GameDataLoader.emotionIds = app.core.CommonUtil.appendInt(GameDataLoader.emotionIds, app.core.CommonUtil.parseShort(emotionRows[i][0]));
				GameDataLoader.emotionNames = app.core.CommonUtil.appendString(GameDataLoader.emotionNames, emotionRows[i][1]);
				// Emotion animations are the only ones here loaded with true as the last argument.
				ViewUtil.loadAniIfMissing(null, "/emotion/" + GameDataLoader.emotionNames[i], 1, true);
			}
			// Columns 1 to 7 are each parsed as an int and appended to a byte array, one array per
			// column.
			for (int i = 0; i < bulletCaseRows.length; ++i) {
				GameDataLoader.bulletcaseIds = app.core.CommonUtil.appendInt(GameDataLoader.bulletcaseIds, app.core.CommonUtil.parseInt(bulletCaseRows[i][0]));
				GameDataLoader.bulletcaseKinds = app.core.CommonUtil.appendByte(GameDataLoader.bulletcaseKinds, app.core.CommonUtil.parseInt(bulletCaseRows[i][1]));
				GameDataLoader.bulletcaseParamB = app.core.CommonUtil.appendByte(GameDataLoader.bulletcaseParamB, app.core.CommonUtil.parseInt(bulletCaseRows[i][2]));
				GameDataLoader.bulletcaseParamC = app.core.CommonUtil.appendByte(GameDataLoader.bulletcaseParamC, app.core.CommonUtil.parseInt(bulletCaseRows[i][3]));
				GameDataLoader.bulletcaseParamD = app.core.CommonUtil.appendByte(GameDataLoader.bulletcaseParamD, app.core.CommonUtil.parseInt(bulletCaseRows[i][4]));
				GameDataLoader.bulletcaseParamE = app.core.CommonUtil.appendByte(GameDataLoader.bulletcaseParamE, app.core.CommonUtil.parseInt(bulletCaseRows[i][5]));
				GameDataLoader.bulletcaseParamF = app.core.CommonUtil.appendByte(GameDataLoader.bulletcaseParamF, app.core.CommonUtil.parseInt(bulletCaseRows[i][6]));
				GameDataLoader.bulletcaseParamG = app.core.CommonUtil.appendByte(GameDataLoader.bulletcaseParamG, app.core.CommonUtil.parseInt(bulletCaseRows[i][7]));
			}
			// The ammo, armor, weapon, item and enemy tables load only after the shared tables
			// above, and only inside the same first-load guard.
			BulletManager.loadAmmoConfig();
			ArmorTable.loadArmors();
			WeaponRegistry.loadWeaponInfos();
			ItemManager.loadItems();
			EnemySpawner.loadEnemyConfigs();
		}
	}
	
	/**
	 * Re-reads display names, then the scene entries (their titles) of the current stage.
	 */
	public static void reloadNames() {
		WeaponRegistry.loadWeaponNames();
		BulletManager.loadAmmoNames();
		ItemManager.loadItemNames();
		SceneConfig.clearCache();
		SceneConfig.loadEntries();
	}
	
	/**
	 * The table loads only while musicIds is null, so an empty or missing section leaves it null
	 * and the file is read again on the next call.
	 */
	public static void loadMusic() {
		if (GameDataLoader.musicIds == null) {
			final String[][] lines = app.core.CommonUtil.getStringMatrixLines(app.core.CommonUtil.loadText("global_conf", "/data/music.txt"), "music:", "musicEnd", "\t");
			for (int i = 0; lines != null && i < lines.length; ++i) {
				GameDataLoader.musicIds = app.core.CommonUtil.appendInt(GameDataLoader.musicIds, app.core.CommonUtil.parseInt(lines[i][0]));
				GameDataLoader.musicNames = app.core.CommonUtil.appendString(GameDataLoader.musicNames, lines[i][1]);
				GameDataLoader.musicParams = app.core.CommonUtil.appendInt(GameDataLoader.musicParams, app.core.CommonUtil.parseInt(lines[i][2]));
			}
		}
	}
	
	/**
	 * Putting -1 into currentStage makes the next reloadForMode reload all per-stage data, even
	 * for the stage already active.
	 */
	public static void startOnce() {
		if (!GameDataLoader.loaded) {
			RoleRepository.loadRoles();
			GameDataLoader.loaded = true;
			GameDataLoader.currentStage = -1;
		}
	}
	
	/**
	 * game_set.txt is read again because loadTeams clears gameSetText at its end. Each team id
	 * becomes a ScriptedNpc with zeroed remaining arguments, and a missing team entry leaves
	 * teamRoles unchanged.
	 */
	public static void loadTeams() {
		final short[] teamIds = app.core.CommonUtil.getShortArrayValue(GameDataLoader.gameSetText = app.core.CommonUtil.loadText("global_conf", "/data/game_set.txt"), "team");
		if (teamIds != null) {
			GameSave.teamRoles = new ScriptedNpc[teamIds.length];
			for (int i = 0; i < teamIds.length; ++i) {
				GameSave.teamRoles[i] = new ScriptedNpc(teamIds[i], 0, 0, 0);
			}
		}
		GameSave.finishedEvents = app.core.CommonUtil.getIntArrayValue(GameDataLoader.gameSetText, "finishedEvent");
		// After this, gameSetText stays null until initGameSet loads it again.
		GameDataLoader.gameSetText = null;
	}
	
	/**
	 * The full per-stage reload runs only when the stage has changed. It loads roles, mech data,
	 * tasks, names, scene script, faces, enemy attacks, challenges, map, boxes, shop, machines and
	 * enemy area, and only then records the stage. The challenge state is set up on every call.
	 * For example, stage 1 after currentStage -1 reloads and sets isMode1 and loaded to true. A
	 * following call on stage 2 reloads again and clears both flags.
	 */
	public static void reloadForMode() {
		if (GameState2.stage != GameDataLoader.currentStage) {
			RoleRepository.clearRoles();
			RoleRepository.loadRoles();
			MechController.loadMechConfig();
			MechSoundRegistry.loadSounds();
			TaskManager.loadTasks();
			TaskManager.initTasks();
			reloadNames();
			SceneConfig.loadSceneScript();
			GameDataLoader.loadFaces();
			GameDataLoader.loadEnemyAttacks();
			// This also resizes GameSave.challengeState, which initChallenge below relies on.
			GameDataLoader.loadChallenges();
			BigMapConfig.load();
			BoxTypeRegistry.loadBoxTypes();
			TreasureBoxLoader.loadBoxes();
			ShopPanel.loadShopConfig();
			MachineConfig.loadConfig();
			GameDataLoader.loadEnemyArea();
			// The stage is recorded inside the condition. Stages other than 1 and 2 leave loaded
			// and isMode1 unchanged.
			if ((GameDataLoader.currentStage = GameState2.stage) == 1) {
				GameDataLoader.loaded = (GameDataLoader.isMode1 = true);
			}
			else if (GameDataLoader.currentStage == 2) {
				GameDataLoader.loaded = (GameDataLoader.isMode1 = false);
			}
		}
		GameSave.initChallenge();
	}
	
	/**
	 * Only a subset is reloaded: roles, scene entries and script, mech data, boxes and shop.
	 * Faces, enemy attacks, challenges and tasks are kept. Setting currentStage to -1 afterward
	 * makes the next reloadForMode do a full reload whatever the stage.
	 */
	public static void resetModeData() {
		if (!GameDataLoader.isMode1) {
			RoleRepository.loadRoles();
			SceneConfig.loadEntries();
			SceneConfig.loadSceneScript();
			MechController.loadMechConfig();
			MechSoundRegistry.loadSounds();
			BoxTypeRegistry.loadBoxTypes();
			TreasureBoxLoader.loadBoxes();
			ShopPanel.loadShopConfig();
			GameDataLoader.isMode1 = true;
			GameDataLoader.currentStage = -1;
		}
		// Runs whether or not the reload above happened, using the current size of
		// GameSave.challengeState.
		GameSave.initChallenge();
	}
}
