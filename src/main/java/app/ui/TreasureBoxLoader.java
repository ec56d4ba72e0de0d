/*
 * Rebuilds the treasure box list from the current stage's treasure_box.txt, one box per
 * tab-separated row.
 */
package app.ui;

import app.core.CommonUtil;
import java.util.ArrayList;

public class TreasureBoxLoader {
	static ArrayList<TreasureBox> boxes;

	public static void loadBoxes() {
		// Replaced rather than cleared, so earlier boxes are dropped and no rows leaves an empty
		// list.
		boxes = new ArrayList<>();
		String[][] matrix = CommonUtil.getStringMatrixLines(
				CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/treasure_box.txt"),
				"box:", "end", "\t");
		if (matrix != null) {
			for (int i = 0; i < matrix.length; i++) {
				TreasureBox box = new TreasureBox();
				box.boxId = CommonUtil.parseInt(matrix[i][0]);
				box.itemId = CommonUtil.parseInt(matrix[i][1]);
				box.quality = CommonUtil.parseInt(matrix[i][2]);
				box.counts = CommonUtil.getIntArray(matrix[i][3], ",");
				box.guaranteed = CommonUtil.parseBoolean(matrix[i][4]);
				box.price = CommonUtil.parseInt(matrix[i][5]);
				// A literal "0" leaves the table null; otherwise the text is split on '|' into
				// rows and ',' into values, so "1,5|2,3" gives two rows.
				if (!matrix[i][6].equals("0")) {
					box.itemChances = CommonUtil.getIntMatrix(matrix[i][6], "|", ",");
				}
				if (!matrix[i][7].equals("0")) {
					box.extraChances = CommonUtil.getIntMatrix(matrix[i][7], "|", ",");
				}
				boxes.add(box);
			}
		}
	}
}
