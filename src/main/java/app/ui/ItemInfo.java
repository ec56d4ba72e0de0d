/*
 * Plain mutable data record for one item: identity, cost, text, icon, flags, size, and sprite,
 * palette and frame tables.
 */
package app.ui;

public class ItemInfo {

    public int id;
    public String name;
    public int cost;
    public String description;
    public String iconName;
    public boolean sellable;
    public boolean stackable;
    public int width;
    public int height;

    public int[][] sprites;
    public int[][] palettes;
    public int[][] frames;
    public int[] sizes;
    public int rarity;

}
