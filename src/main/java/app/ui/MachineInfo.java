package app.ui;

/**
 * Plain data holder with public fields and no behaviour: one scene row of scene.txt (SceneConfig).
 * restricted (col 8): in this scene other players are shown joining only when they share the
 * player's gang (GameServerClient).
 */
public class MachineInfo {

	public boolean restricted;
	public String title;
	public String iconName;
	public int cost;
	public int number;

	public int sortOrder;

	public String description;
	public int rarity;
	public boolean unlocked;
}
