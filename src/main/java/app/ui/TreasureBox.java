/*
 * Data for one treasure box row; chance tables stay null when configured as 0.
 */
package app.ui;

public class TreasureBox {
	public int boxId;
	public int itemId;
	public int quality;
	public int[] counts;
	public boolean guaranteed;
	public int price;
	public int[][] itemChances;
	public int[][] extraChances;
}
