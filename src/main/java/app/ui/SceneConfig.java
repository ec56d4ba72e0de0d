/*
 * Loads stage configuration from text files, using GameState2.stage to pick both the file and the
 * cache slot. loadEntries turns tab-separated rows from scene.txt into MachineInfo entries, keyed
 * by id and cached per stage until clearCache. The getters look in the current stage's map, so
 * loadEntries has to run for that stage first, or sceneCache.get returns null and the lookup
 * throws. loadSceneScript rereads scene_change.txt on every call and fills the scene numbers,
 * connect points and per-scene A and P tables.
 */
package app.ui;

import app.core.CommonUtil;
import java.util.HashMap;

public class SceneConfig {
	
	
	public static HashMap<Integer,HashMap<Integer,MachineInfo>> sceneCache = new HashMap<Integer,HashMap<Integer,MachineInfo>>();

	public static int[] sceneNums;
	public static int[][] connectPoints;
	public static int[][][] sceneActionA;
	public static int[][][] sceneActionP;
	

	
	public static void clearCache(){
		
		sceneCache.clear();
		
	}
	
	public static MachineInfo getEntry(int entryNum) {
		return sceneCache.get(GameState2.stage).get(entryNum);
	}
	
	public static int getEntryLevel(int entryNum) {
		MachineInfo entry = getEntry(entryNum);
		// A missing id gives level 0 here, whereas getEntryName throws for the same id.
		return entry != null ? entry.sortOrder : 0;
	}
	
	public static String getEntryName(int entryNum) {
		return sceneCache.get(GameState2.stage).get(entryNum).title;
	}

	public static void loadEntries() {
		
		HashMap<Integer,MachineInfo> entryMap = sceneCache.get(GameState2.stage);
		
		if (entryMap==null) {
			
			entryMap = new HashMap<Integer,MachineInfo>();
			
			String data = CommonUtil.loadText("game"+GameState2.stage+"_conf",GameState2.getBinPath()+"/scene.txt");

			String[][] array = CommonUtil.getStringMatrixLines(data,"data:", "dataEnd", "\t");
		          
			// Columns 0 to 8 are id, title, cost, icon, description, rarity, sort order, unlocked
			// and restricted. A later row with the same id replaces the earlier one in the map.
			for (int i = 0; array != null && i < array.length; i++) {

				short id = CommonUtil.parseShort(array[i][0]);

				MachineInfo entry = new MachineInfo();

				entry.number = id;
				entry.title = array[i][1];
				entry.cost = CommonUtil.parseInt(array[i][2]);
				entry.iconName = array[i][3];
				entry.description = array[i][4];
				entry.rarity = CommonUtil.parseByte(array[i][5]);
				entry.sortOrder = CommonUtil.parseByte(array[i][6]);
				entry.unlocked = CommonUtil.parseBoolean(array[i][7]);
				entry.restricted = CommonUtil.parseBoolean(array[i][8]);

				entryMap.put((int)id, entry);
			}

			sceneCache.put(GameState2.stage, entryMap);
		}
	}

	public static void loadSceneScript() {
		
		// The four tables are cleared first, so a failed parse can't leave data from the previous
		// stage in place.
		sceneNums = null;
		connectPoints = null;
		sceneActionA = null;
		sceneActionP = null;
		
		String data =  CommonUtil.loadText("game"+GameState2.stage+"_conf",GameState2.getBinPath()+"/scene_change.txt");

		sceneNums = CommonUtil.getIntArrayValue(data, "SceneNum");
		connectPoints = CommonUtil.getIntMatrixSection(data, "Connect:", "ConnectEnd", "=");

		sceneActionA = new int[sceneNums.length][][];
		sceneActionP = new int[sceneNums.length][][];

		for (short i = 0; i < sceneNums.length; i++) {

			// The section markers are built from the scene number, so scene 3 reads "S3A:" to
			// "S3AEnd" and "S3P:" to "S3PEnd". Row i of each table lines up with sceneNums[i].
			sceneActionA[i] = CommonUtil.getIntMatrixSection(data, "S"+sceneNums[i]+"A:", "S"+sceneNums[i]+"AEnd", "=");
			sceneActionP[i] = CommonUtil.getIntMatrixSection(data, "S"+sceneNums[i]+"P:", "S"+sceneNums[i]+"PEnd", "=");
		}
	    
	    
	}
	
}
