/*
 * Plain holder for a label's text, width and position.
 */
package app.ui;

public class LabelBox {
	public String label;
	public int width;
	public int x;
	public int y;
}
