/*
 * Plain record for one big-map entry, filled by BigMapConfig.load().
 */
package app.ui;

/**
 * 大地图入口数据
 */
public class BigMapInfo {
	public int id;
	public String name;
	public short[] points;
	public int preEventId;
	public int[] monsters;
	public int[] items;
	public int[] rewards;
	public String description;
}
