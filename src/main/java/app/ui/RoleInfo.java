/*
 * Plain holder for one role row parsed from role.txt.
 */
package app.ui;

public class RoleInfo {
	int roleId;
	String name;
	String title;
	int cost;
	boolean unlocked;
	int level;
	boolean premium;
	int maxCount;
	int sortOrder;
	boolean canRevive;
	int reviveCost;
	int reviveLimit;
}
