/*
 * Pairs an armor code with its row from ArmorTable.
 */
package app.ui;

public class SlotEntry {
	public int code;
	public SlotInfo info;

	public SlotEntry(int code2) {
		this.code = (short) code2;
		this.info = ArmorTable.getArmor(code2);
	}
}
