/*
 * Pairs a name with an integer bounds array and has no behaviour of its own.
 */
package app.ui;

public class SpawnInfo {
	public String name;
	public int[] bounds;
}
