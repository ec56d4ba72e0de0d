/*
 * Keeps a static map from armor index to SlotInfo, filled by loadArmors from the global config
 * text. loadArmors must run before getArmor, which returns null for an unknown number.
 */
package app.ui;

import app.core.CommonUtil;
import java.util.HashMap;

public class ArmorTable {
   public static HashMap<Integer, SlotInfo> armors;

   public static SlotInfo getArmor(int number) {
      return armors.get(number);
   }

   public static void loadArmors() {
      armors = new HashMap();
      String text = CommonUtil.loadText("global_conf", "/data/armor.txt");
      String[][] rows = CommonUtil.getStringMatrixLines(text, "armor:", "armorEnd", "\t");
      int row = 0;

      // A null matrix leaves the map empty. Only columns 0, 3, 4 and 5 are read, and a repeated
      // index replaces the earlier row.
      while (rows != null && row < rows.length) {
         SlotInfo armor = new SlotInfo();
         armor.index = CommonUtil.parseInt(rows[row][0]);
         armor.count = CommonUtil.parseInt(rows[row][3]);
         armor.reloadReduce = CommonUtil.parseInt(rows[row][4]);
         armor.enabled = CommonUtil.parseBoolean(rows[row][5]);
         armors.put(armor.index, armor);
         row++;
      }
   }
}
