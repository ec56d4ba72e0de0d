/*
 * Keeps a static table of item definitions keyed by id, filled from tab-separated text by
 * loadItems and loadItemNames. It moves item counts in and out of GameSave.teamItems, an array of
 * [itemId, count] rows. Each count change is mirrored in GameSave.itemCountMap under "item_"+id as
 * ten times the count, and addItem and removeItem compare that mirror with the row count before
 * updating it. useConsumable and applyPassive read an item's grade and params to change player
 * stats, then take the spent items away through removeItem.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import json.JsonArray;

public class ItemManager {
	/**
	 * Definitions keyed by item id, created lazily by getOrCreateItem; the scans that read it
	 * directly (findItem, getIdByCode, getIdByAlias, getAmountByCode, isConsistent) need the map
	 * to exist first or they throw a NullPointerException.
	 */
	public static HashMap<Integer, ItemInfo2> items;
	public static Object lock = new Object();

	public static void addItem(int itemId, int count) {
		if(itemId<=0)return;
		try {
			ItemInfo2 item = ItemManager.getOrCreateItem(itemId);
			if(item==null)return;
			// Items of grade ΤΚfirearmBlack are not stored: they grant item params[0] with count
			// params[1] through a recursive call, and the count passed in is not used.
			if(item.grade==ItemManager.ΤΚfirearmBlack) {
				addItem(item.params[0], item.params[1]);
				return;
			}
			// Grade ΤΚfirearmTransform items become the weapon registered under their alias and
			// are not counted in teamItems.
			if(item.grade==ItemManager.ΤΚfirearmTransform) {
				Weapon weapon = WeaponRegistry.obtainWeapon(item.alias);
				GameSave.playerStats.setWeaponIfEmpty(weapon);
				return;
			}
			boolean found = false;
			int oldCount = 0;
			// A null array starts as a single [itemId, count] row.
			if(GameSave.teamItems == null) {
				GameSave.teamItems = new int[1][2];
				GameSave.teamItems[0][0] = itemId;
				GameSave.teamItems[0][1] = count;
			} else {
				for(int i=0; GameSave.teamItems!=null && i < GameSave.teamItems.length; i++) {
					if(GameSave.teamItems[i][0] == itemId) {
						found = true;
						oldCount = GameSave.teamItems[i][1];
						GameSave.teamItems[i][1] += count;
						break;
					}
				}
				// No row matched, so the array grows by one row; for example {{3,1}} plus item 5
				// with count 2 gives {{3,1},{5,2}}.
				if(!found) {
					int[][] newItems1 = new int[GameSave.teamItems.length + 1][2];
					System.arraycopy(GameSave.teamItems, 0, newItems1, 0, GameSave.teamItems.length);//存储旧数据
					newItems1[newItems1.length - 1][0] = itemId;
					newItems1[newItems1.length - 1][1] = count;
					GameSave.teamItems = newItems1;
				}
			}
			GameSave.playerStats.selectFallbackWeapon();
			// The check runs only when a row already held a positive count. The mirror stores
			// count*10, so a row count of 4 must match 40. A null map fails the check, while a
			// missing key passes it. The row has already been increased here, so the early return
			// leaves the map unchanged.
			if(oldCount>0) {//检查道具数量
				//检查修改后的道具值是否合法
				boolean legal= true;
				int oldAmount = 0;
				if(GameSave.itemCountMap==null)legal=false;
				else {
					Integer value = (Integer)GameSave.itemCountMap.get("item_"+itemId);
					if(value != null) {
						oldAmount = value.intValue()/10;
						if(oldAmount!=oldCount)legal=false;
					}
				}
				if(!legal) {//如果值不合理，不准交易
					if(GameScreen2.instance!=null) {
						GameScreen2.instance.cheatClean = false;
						GameScreen2.instance.cheatMessage = "Item amount is abnormal " + oldCount + "!=" + oldAmount + ",your account will be baned.";
					}
					return;
				}
			}
			if(GameSave.itemCountMap==null)GameSave.itemCountMap = new HashMap<String, Integer>();
			Integer value = GameSave.itemCountMap.get("item_"+itemId);
			if(value!=null) {
				// The mirror grows by count*10, so 40 plus 2 items becomes 60; a new key starts at
				// count*10.
				GameSave.itemCountMap.put("item_"+itemId, value.intValue()+count*10);
			}else {
				GameSave.itemCountMap.put("item_"+itemId, count*10);
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so callers get no signal, and any step already
			// taken stays in place.
			e.printStackTrace();
		}
		
	}
	/**
	 * True only when every definition still has amount and altAmount equal to a tenth of the check
	 * copies that loadItems set.
	 */
	public static boolean isConsistent() {
		Collection<ItemInfo2> col = items.values();
		for(ItemInfo2 item:col) {
			if(item.amount*10!=item.amountCheck)return false;
			if(item.altAmount*10!=item.altAmountCheck)return false;
			
		}
		return true;
	}
	public static int getType(int itemId){
		// Returns the definition's hp field; an id of 0 or less makes getOrCreateItem return null,
		// and this line then throws.
		return getOrCreateItem(itemId).hp;
	}
	public static ItemInfo2 findItem(int code) {
		// Linear scan; when several definitions share a code, HashMap iteration order decides
		// which one is returned.
		Collection<ItemInfo2> col = ItemManager.items.values();
		Iterator<ItemInfo2> iterator = col.iterator();
		while(iterator.hasNext()){
			ItemInfo2 item = iterator.next();
			if(item.code == code){
				return item;
			}
		}
		return null;
	}
	/**
	 * Any positive id yields a definition, with an empty one created if none exists, so a positive
	 * id never gives null even without loaded data; ids of 0 or less give null.
	 */
	public static ItemInfo2 getOrCreateItem(int itemId) {
		ItemInfo2 item;
		if(ItemManager.items==null)ItemManager.items = new HashMap<Integer, ItemInfo2>();
		if(itemId>0){
			item = ItemManager.items.get(itemId);
			if(item == null){
				item = new ItemInfo2();
				item.id = itemId;
				ItemManager.items.put(itemId, item);
			}
		}else return null;
		return item;
	}
	public static int getItemCount(int itemId) {
		int count = 0;
		// Sums every row for the id and skips null rows; returns 0 when there is no array or no
		// matching row.
		for(int i = 0; GameSave.teamItems != null &&i < GameSave.teamItems.length; i++){
			if(GameSave.teamItems[i] == null) continue;
			if(GameSave.teamItems[i][0] == itemId){
				count += GameSave.teamItems[i][1];
			}
		}
		return count ;
	}
	/**
	 * 获取道具名称
	 */
	public static String getItemName(int itemId) {
		ItemInfo2 item = getOrCreateItem(itemId);
		// Because getOrCreateItem creates entries, the log branch is reached only for ids of 0 or
		// less; an unknown positive id returns whatever name the new entry holds.
		if(item != null){
			return item.name;
		}
		Log.debugLog("道具"+itemId+"不存在");
		return "";
	}
	/**
	 * 通过code获取道具的id
	 */
	public static int getIdByCode(int code) {
		Collection<ItemInfo2> col = ItemManager.items.values();
		Iterator<ItemInfo2> iterator = col.iterator();
		while(iterator.hasNext()){
			ItemInfo2 item = iterator.next();
			if(item.code == code){
				return item.id;
			}
		}
		return -1;
	}
	/** 根据别名可以获取id*/
	public static int getIdByAlias(int alias) {
		Collection<ItemInfo2> col = ItemManager.items.values();
		Iterator<ItemInfo2> iterator = col.iterator();
		while(iterator.hasNext()){
			ItemInfo2 item = iterator.next();
			if(item.alias == alias){
				return item.id;
			}
		}
		return -1;
	}
	public static int getCategory(int itemId) {
		ItemInfo2 item = getOrCreateItem(itemId);
		// Returns the grade, or -1 only for ids of 0 or less.
		if(item != null){
			return item.grade;
		}
		Log.debugLog("道具"+itemId+"不存在");
		return -1;
	}
	public static int getAmountByCode(int code) {
		Collection<ItemInfo2> col = ItemManager.items.values();
		Iterator<ItemInfo2> iterator = col.iterator();
		while(iterator.hasNext()){
			ItemInfo2 item = iterator.next();
			if(item.code == code){
				return item.amount;
			}
		}
		return 0;
	}
	public static int getEffectValue(int itemId) {
		ItemInfo2 item = getOrCreateItem(itemId);
		int v=0;
		// hp selects the effect field: 1 gives amount, 2 gives altAmount, and any other value
		// gives 0.
		switch(item.hp) {
		case 1:
			v = item.amount;
			break;
		case 2:
			v = item.altAmount;
			break;
		}
		return v;
	}
	/**
	 * Grade codes compared with ItemInfo2.grade in addItem, applyPassive and useConsumable.
	 */
	private static final int ΤΚforce = 1;// 体力药，HP药
	private static final int ΤΚfirearm = 2;// HP/体力上限提升
	private static final int ΤΚfirearmBlack = 8;//黑盒
	private static final int ΤΚfirearmTransform = 7;//武器转换器
	public static void loadItems() {
		// Loading happens only while items is null, so any earlier getOrCreateItem call, including
		// one made by loadItemNames, creates the map and this method then loads nothing.
		if(ItemManager.items == null) {
			String s = CommonUtil.loadText("global_conf", "/data/item.txt");
			String[][] matrix = CommonUtil.getStringMatrixLines(s, "item:", "itemEnd", "\t");
			ItemInfo2 item;
			for(int i=0;matrix!=null && i<matrix.length;i++) {
				// Each tab-split row fills one definition, column 1 is not read, and a later row
				// with the same id overwrites an earlier one.
				item = ItemManager.getOrCreateItem(CommonUtil.parseShort(matrix[i][0]));
				item.data = CommonUtil.getByteArray(matrix[i][2], ",");
				item.subCategory = CommonUtil.parseByte(matrix[i][3]);
				item.grade = CommonUtil.parseByte(matrix[i][4]);
				item.code = CommonUtil.parseByte(matrix[i][5]);
				item.alias = CommonUtil.parseByte(matrix[i][6]);
				item.extraValue = CommonUtil.parseByte(matrix[i][7]);
				item.params = CommonUtil.getShortArray(matrix[i][8], ",");
				item.hp = CommonUtil.parseByte(matrix[i][9]);
				item.amount = CommonUtil.parseInt(matrix[i][10]);
				// These tenfold copies are what isConsistent compares later.
				item.amountCheck = item.amount*10;//校验用的副本
				item.altAmount = CommonUtil.parseInt(matrix[i][11]);
				item.altAmountCheck = item.altAmount*10;
				
			}
		}
	}
	public static void loadItemNames() {
//		ID	,名称 ,description
		String s = CommonUtil.loadText("global_conf", "/data/item_name.txt");
		String[][] matrix = CommonUtil.getStringMatrixLines(s, "itemName:", "itemNameEnd", "\t");
		ItemInfo2 item;
		for(int i=0;matrix!=null && i<matrix.length;i++) {
			// Names and descriptions are merged into existing definitions or create new ones.
			item = getOrCreateItem(CommonUtil.parseInt(matrix[i][0]));
			item.name = matrix[i][1];
			item.desc = matrix[i][2];
		}
	}
	public static void removeItem(int itemId, int count) {
		if(GameSave.teamItems == null)return;//未获得任何道具
		int oldCount = 0;
		// Every matching row is lowered by count and clamped at zero; oldCount keeps the count of
		// the last matching row before it changed.
		for(int i=0; count>0 && i < GameSave.teamItems.length; i++){
			if(GameSave.teamItems[i][0] == itemId){
				oldCount = GameSave.teamItems[i][1];
				if(GameSave.teamItems[i][1] >= count){
					GameSave.teamItems[i][1] -= count;
				}else GameSave.teamItems[i][1] = 0;
			}
		}
		// Walks backwards so removing a row does not shift rows still to be checked; every row at
		// or below zero is dropped, whatever its item.
		for(int i=GameSave.teamItems.length-1;i>=0;i--){
			if(GameSave.teamItems[i][1]<=0){//删除道具为0的条目
				GameSave.teamItems = CommonUtil.removeIntRowAt(GameSave.teamItems, i);
			}
		}
		// The same tenfold check as in addItem, but the rows are already lowered and pruned, so a
		// mismatch returns with the rows changed and the map untouched.
		if(oldCount>0) {//检查道具数量
			//检查修改后的道具值是否合法
			boolean legal= true;
			int oldAmount = 0;
			if(GameSave.itemCountMap==null)legal=false;
			else {
				Integer value = (Integer)GameSave.itemCountMap.get("item_"+itemId);
				if(value != null) {
					oldAmount = value.intValue()/10;
					if(oldAmount!=oldCount)legal=false;
				}
			}
			if(!legal) {//如果值不合理，不准交易
				if(GameScreen2.instance!=null) {
					GameScreen2.instance.cheatClean = false;
					GameScreen2.instance.cheatMessage = "Item amount is abnormal " + oldCount + "!=" + oldAmount + ",your account will be baned.";
				}
				return;
			}
			Integer value = GameSave.itemCountMap.get("item_"+itemId);
			if(value!=null) {
				// The mirror falls by count*10 and is clamped at 0, so 30 minus 5 items gives 0.
				if(value.intValue()>=count*10) {
					GameSave.itemCountMap.put("item_"+itemId, value.intValue()-count*10);
				}else {
					GameSave.itemCountMap.put("item_"+itemId, 0);
				}
			}
		}
	}
	public static JsonArray sortPairs(JsonArray pairs) {
	    // Arrays with fewer than two values are returned as the same object.
	    if (pairs == null || pairs.size() < 2) {// 如果列表为空或长度小于2，无需处理
	        return pairs;
	    }
	 
	    // 偶数下标的元素作为二元组的左值，紧接着的奇数下标的元素作为二元组的右值
	    java.util.ArrayList<Point> pairList = new java.util.ArrayList<Point>();
	    // Reads the flat array as (left, right) pairs, and a trailing unpaired value is not
	    // copied; [5,1,2,9,7] becomes [2,9,5,1].
	    for (int i = 0; i + 1 < pairs.size(); i = i + 2) {
	        int left = pairs.getInt(i);
	        int right = pairs.getInt(i + 1);
	        pairList.add(new Point(left, right));
	    }
	 
	    // 对二元组列表按左值进行排序
	    Collections.sort(pairList, (Point o1, Point o2)->Integer.compare(o1.x, o2.x));
	 
	    // 重建排序后的列表
	    pairs = new JsonArray();
	    for (Point pair : pairList) {
	        pairs.add(pair.x);
	        pairs.add(pair.y);
	    }
	 
	    return pairs;
	}
	public static String applyPassive(int itemId, boolean isNotify) {
		String ret = null;
		do {
			if(itemId<=0)break;
			// Uses the whole stack at once: for grade ΤΚfirearm the bonus is params[1] times the
			// held count, so 3 items with params[1]=5 give +15. Other grades change no stat and
			// return null, but the stack is still removed.
			if(getItemCount(itemId)<=0)break;
			ItemInfo2 item = getOrCreateItem(itemId);
			int count = getItemCount(itemId);
			if(item.grade==ΤΚfirearm) {
				if(item.params[0]==1) {
					GameSave.adjustLevel(item.params[1]*count);
					ret = "HP MAX +"+item.params[1]*count;
				}else if(item.params[0]==2) {
					GameSave.adjustHealth(item.params[1]*count);
					ret = "ST MAX +"+item.params[1]*count;
				}
				
			}
			removeItem(itemId, count);
			SoundRegistry.playEffect(88);
			// With isNotify set, ret is passed on even when it is null.
			if(isNotify)PathManager.requestTarget(ret);
		}while(false);
		return ret;
	}
	public static String useConsumable(int itemId, boolean isNotify) {
		String ret = null;
		do {
			if(itemId<=0)break;
			// Uses one item, which is removed only when ok became true, so a full pool keeps the
			// stack and returns the localized reason.
			if(getItemCount(itemId)<=0)break;
			ItemInfo2 item = getOrCreateItem(itemId);
			boolean ok = false;
			//currentStats: [0]HP上限 [1]HP [2]体力上限 [3]体力
			if(item.grade==ΤΚforce) {
				if(item.params[0]==1) {//HP回复
					// The heal is params[1] percent of currentStats[0], capped at the missing
					// amount: cap 200, current 150 and params[1]=30 give 60, capped to 50.
					int heal = item.params[1]*GameSave.currentStats[0]/100;
					if(GameSave.currentStats[1]<GameSave.currentStats[0]) {
						ok = true;
						GameSave.adjustPlayerAmmo(GameSave.currentStats[1]+heal>GameSave.currentStats[0]?
								(GameSave.currentStats[0]-GameSave.currentStats[1]):heal);
					}
					// Each role whose fieldMap is below its cap also gets params[1] percent of
					// that cap, and this alone can set ok.
					if(GameSave.teamRoles!=null) {
						for(int i=0;i<GameSave.teamRoles.length;i++) {
							if(GameSave.teamRoles[i].fieldMap!=null) {
								if(GameSave.teamRoles[i].fieldMap.health<GameSave.teamRoles[i].fieldMap.getHealthCap()) {
									ok = true;
									GameSave.teamRoles[i].fieldMap.applyDamage(GameSave.teamRoles[i].fieldMap.getHealthCap()*item.params[1]/100);
								}
							}
						}
					}
					if(!ok)ret = LangText.localize("HP已满，无需用药");
				}else if(item.params[0]==2) {//体力回复
					// Stamina uses currentStats[2] and currentStats[3] with the same percent and
					// cap rule.
					int stamina = item.params[1]*GameSave.currentStats[2]/100;
					if(GameSave.currentStats[3]<GameSave.currentStats[2]) {
						ok = true;
						GameSave.adjustHealth(GameSave.currentStats[3]+stamina>GameSave.currentStats[2]?
								(GameSave.currentStats[2]-GameSave.currentStats[3]):stamina);
					}
					if(!ok)ret = LangText.localize("体力已满，无需用药");	
				}
				
			}else if(item.grade==ΤΚfirearm) {
				// For grade ΤΚfirearm the boolean from adjustLevel or adjustHealth decides ok, and
				// false returns the localized limit message.
				if(item.params[0]==1) {
				    ok = GameSave.adjustLevel(item.params[1]);
				    if(ok)ret = "HP MAX +"+item.params[1];
				    else ret = LangText.localize("HP已达到上限");
				}else if(item.params[0]==2) {
					ok = GameSave.adjustHealth(item.params[1]);
					if(ok)ret = "ST MAX +"+item.params[1];
					else ret = LangText.localize("体力已达上限");
				}
			}
			
			if(ok) {
				removeItem(itemId, 1);
				SoundRegistry.playEffect(88);
			}
			// A null message is never forwarded here.
			if(isNotify&&ret!=null)PathManager.requestTarget(ret);
		}while(false);
		return ret;
	}
}
