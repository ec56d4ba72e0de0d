/*
 * Caches role definitions per GameState2.stage, loading each stage's role.txt once and then
 * overriding names from role_name.txt. Lookups always use the current stage's map, so getRole
 * returns null and getRoleName an empty string until loadRoles has run for that stage.
 */
package app.ui;

import app.core.CommonUtil;
import java.util.HashMap;

public class RoleRepository {
	public static HashMap<Integer, HashMap<Integer, RoleInfo>> rolesByGame = new HashMap<>();

	public static void clearRoles() {
		rolesByGame.clear();
	}

	public static RoleInfo getRole(int roleId) {
		HashMap<Integer, RoleInfo> roleMap = rolesByGame.get(GameState2.stage);
		if (roleMap != null) {
			return roleMap.get(roleId);
		}
		return null;
	}

	public static String getRoleName(int roleId) {
		RoleInfo role = getRole(roleId);
		if (role != null) {
			return role.name;
		}
		return "";
	}

	public static void loadRoles() {
		// A stage already in the map is never reloaded; clearRoles drops all stages so they load
		// again.
		if (rolesByGame.get(GameState2.stage) == null) {
			HashMap<Integer, RoleInfo> roleMap = new HashMap<>();
			String[][] rolesInfo = CommonUtil.getStringMatrixLines(
					CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/role.txt"),
					"role:", "roleEnd", "\t");
			for (int i = 0; rolesInfo != null && i < rolesInfo.length; i++) {
				RoleInfo role = new RoleInfo();
				role.roleId = CommonUtil.parseInt(rolesInfo[i][0]);
				role.name = rolesInfo[i][1];
				role.title = rolesInfo[i][2];
				role.cost = CommonUtil.parseInt(rolesInfo[i][3]);
				role.unlocked = CommonUtil.parseBoolean(rolesInfo[i][4]);
				role.level = CommonUtil.parseInt(rolesInfo[i][5]);
				role.premium = CommonUtil.parseBoolean(rolesInfo[i][6]);
				role.maxCount = CommonUtil.parseInt(rolesInfo[i][7]);
				role.sortOrder = CommonUtil.parseInt(rolesInfo[i][8]);
				// Revive columns are optional; shorter rows keep false and 0.
				if (rolesInfo[i].length > 9) {
					role.canRevive = CommonUtil.parseBoolean(rolesInfo[i][9]);
				}
				if (rolesInfo[i].length > 10) {
					role.reviveCost = CommonUtil.parseInt(rolesInfo[i][10]);
				}
				if (rolesInfo[i].length > 11) {
					role.reviveLimit = CommonUtil.parseInt(rolesInfo[i][11]);
				}
				// A repeated id replaces the earlier row.
				roleMap.put(role.roleId, role);
			}
			rolesByGame.put(GameState2.stage, roleMap);
			// Must follow the put above, because getRole finds roles only through rolesByGame.
			loadRoleNames();
		}
	}

	public static void loadRoleNames() {
		String[][] roleNames = CommonUtil.getStringMatrixLines(
				CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/role_name.txt"),
				"role:", "roleEnd", "\t");
		for (int i = 0; roleNames != null && i < roleNames.length; i++) {
			short id = CommonUtil.parseShort(roleNames[i][0]);
			String name = roleNames[i][1];
			// Ids absent from role.txt are skipped, so names never create roles.
			RoleInfo role = getRole(id);
			if (role != null) {
				role.name = name;
			}
		}
	}
}
