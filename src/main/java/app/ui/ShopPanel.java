/*
 * Runs a store screen that sells one of four kinds of goods: weapons, shown one at a time with a
 * preview and paid in diamonds, or weapon-related items, medicines and armor, listed in a
 * MenuWidget and paid in gold or diamonds by item type. loadShopConfig must fill the static row
 * tables before a panel is built, because the constructor filters those rows by category and
 * current shop phase to make its goods list. Key, touch and render callbacks share the selection,
 * a confirming flag and a ControlPad quantity dialog. Choosing to buy opens the dialog, and
 * confirming runs completePurchase, which checks funds, deducts currency, grants the goods and
 * refreshes the text.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import app.core.ResourceLoader;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;
import java.util.Vector;
import net.Callback2;

// 四个TAB各有独立的加载逻辑
public class ShopPanel extends BasePanel implements ControlPad.ControlPadListener {
   /**
    * Parallel with weaponTypes and weaponItems: index i of all three holds one row of the weapon
    * section of shop.txt, so a row is chosen by matching this category column and then the phase
    * column.
    */
   private static byte[] weaponIds;// 武器行所属分类
   private static byte[] weaponTypes; // 武器行所属阶段
   private static short[][] weaponItems; // 武器ID
   /**
    * Category column of each medicine row, index-aligned with medicineTypes and medicineItems.
    */
   private static byte[] medicineIds;
   private static byte[] medicineTypes; // 药品行所属阶段
   private static short[][] medicineItems; // 药品ID
   private static byte[] armorIds; // 护甲行所属分类
   private static byte[] armorTypes; // 护甲行所属阶段
   private static short[][] armorItems; // 护甲ID
   /**
    * Status line drawn at the top right; refreshInfoText rewrites it on every selection or
    * purchase change, together with infoColor.
    */
   private String infoText; // 描述
   private int infoColor; // 颜色
   /**
    * 开始按键时间
    */
   private long holdStartTime;
   /**
    * Key being held in the quantity dialog, or -1 for none; with holdStartTime it drives the
    * repeat step in drawPurchasePanel, and canMove and checkRange clear it.
    */
   private int lastKey;
   /**
    * A new ControlPad is created each time a purchase prompt opens; it stays null until the first
    * prompt, and resetQuantity and confirmPurchase dereference it.
    */
   private ControlPad confirmPicker; // - 数量选择器
   /**
    * While true, keys and touches go to the quantity dialog instead of the list or weapon arrows.
    */
   private boolean confirming; // - 正在确认
   /**
    * Set to 1 when a prompt opens and back to 0 after a purchase or cancel; completePurchase
    * multiplies the unit price by it only for item shops, so weapons are bought singly.
    */
   private int quantity; // - 购买数量
   /**
    * Filled only for shop type 1; stays null when no weapon row matches the category and phase.
    */
   private Weapon[] items;   //武器数据
   /**
    * Index into items for the weapon shop; item shops track their selection inside itemList
    * instead.
    */
   private int selectedIndex; // 当前选中的武器下标
   private final int fixedLimit;
   private byte shopType; // 商店类别 4个属性
   private byte category; // 商店分类编号
   private boolean vipFlag;  // 为true时金币价格不加收10%
   private int listX;
   private int listY;
   private int listWidth;
   /**
    * Half of listHeight, plus 10, gives the vertical position of the weapon arrows.
    */
   private int listHeight; // 列表宽高
   private int infoX;
   private int infoY;
   private int infoWidth; // 信息区宽
   private int titleHeight;
   private CanvasImage countArrow; // 数量箭头图片
   /**
    * 确认面板的X坐标
    */
   private int boxX;
   /**
    * 确认面板的高度
    */
   private int boxHeight;
   /**
    * 确认面板的Y坐标
    */
   private int boxY;
   /**
    * 确认面板的宽度
    */
   private int boxWidth;
   private TrackPlayer previewAnim;//武器预览动画
   private TrackPlayer buyAnim;    //购买动画
   private TrackPlayer[] bulletAnims;
   private CanvasImage weaponImage;//武器图片
   private CanvasImage arrowImage;
   private int previewX;
   private int previewY;
   private int detailX;
   private int detailY;
   private byte iconGap;
   /**
    * With iconGap 20 each slot is 24 pixels, so the box is 72 wide and 24 tall.
    */
   private int iconBoxWidth;
   private int iconBoxHeight; // 图标框宽高
   private int iconBoxX;
   private int iconBoxY;
   private int detailHeight; // 详情文本高度
   /**
    * Created only for shop types 2 to 4; null for the weapon shop, which is why the loaders check
    * it.
    */
   private MenuWidget itemList;  //商品列表
   /**
    * 商品描述
    */
   private StatusPanel descriptionBox; // Description box widget

   /**
    * 创建商店面板
    *
    * @param shopType 商店类型（1武器、2武器相关道具、3药品、4护甲）
    * @param category 商店分类编号
    * @param vipFlag  为true时金币价格不加收10%
    */
   public ShopPanel(int shopType, int category, boolean vipFlag) {
      fixedLimit = 300;
      this.shopType = (byte) shopType;
      this.category = (byte) category;
      this.vipFlag = vipFlag;

      // The list starts 2 pixels inside the content area and 3 below the header bar; infoY is 15
      // below the bar, so the info line sits 12 pixels under the list top.
      this.listX = getContentX() + 2;
      this.listY = this.getBarY() + 3;

      this.listWidth = Screen.width - 2 * 10;
      this.listHeight = 140;//商品面板的高度
      this.infoX = this.listX;
      this.infoWidth = Screen.width - 10 * 2;

      this.infoY = this.getBarY() + 15;
      // Title band of 13 pixels: a 9-pixel line with 2 pixels of padding above and below.
      this.titleHeight = 2 + 9 + 2;
      int w3 = Screen.width - 10 * 2;
      this.countArrow = ViewUtil.loadImageIfMissing(null, "/sys/ui_countarrow.png", 2, true);

      // 数量面板尺寸 确认面板的大小
      this.boxX = 15;// X坐标
      // The dialog is nine rows of CommonUtil.getMode() tall and is centred vertically by
      // splitting the leftover screen height in half.
      this.boxHeight = CommonUtil.getMode() * 9;//高度
      this.boxY = (Screen.height - this.boxHeight) / 2;// y坐标
      this.boxWidth = Screen.width - 10 * 2;// 宽度

      // 根据商店类型初始化
      int type = shopType;
      // Shop type picks both the resources loaded and the loader that fills the goods: 1 builds
      // items, 2 to 4 build itemList.
      if (type == 1) {
         // 武器商店
         this.previewAnim = ViewUtil.loadAniIfMissing(null, "/sys/ui_weabg.av", 2, true);//武器预览框动画
         // Track 3 must be set here because the icon box position below reads this track's current
         // frame data.
         this.previewAnim.setTrackIndex(3);
         this.buyAnim = ViewUtil.loadAniIfMissing(null, "/sys/ui_shop_bus.av", 2, true);//购买动画
         this.bulletAnims = new TrackPlayer[3];

         int animIndex = 0;
         while (animIndex < this.bulletAnims.length) {
            this.bulletAnims[animIndex] = ViewUtil.loadAniIfMissing(null, "/sys/ui_bullock.av", 2, true);
            ++animIndex;
         }

         this.weaponImage = ViewUtil.loadImageIfMissing(null, "/weapon_ui/ui_wea_big.png", 2, true);//武器大图片
         this.arrowImage = ViewUtil.loadImageIfMissing(null, "/sys/ui_arrow_w.png", 2, true);//武器箭头图片
         // The preview sits a third of the way across the list and the stat text two thirds
         // across, pulled 110 pixels left.
         this.previewX = this.listX + this.listWidth / 3;
         this.previewY = 110;
         this.detailX = this.listX + this.listWidth * 2 / 3 - 110;
         this.detailY = 73;
         this.iconGap = 20;
         this.iconBoxWidth = (this.iconGap + 4) * 3;
         this.iconBoxHeight = this.iconGap + 4;
         this.iconBoxX = this.previewX - this.iconBoxWidth / 2;
         // Places the bullet icon box 5 pixels below the preview using entries 1 and 3 of the
         // preview frame data, so it depends on the track chosen above.
         this.iconBoxY = 110 + this.previewAnim.getCurrentFrameData()[1] + this.previewAnim.getCurrentFrameData()[3] + 5;
         this.detailHeight = 50;
         this.loadWeaponList();
      } else if (type == 2 || type == 3 || type == 4) {
         // 道具类商店
         this.itemList = new MenuWidget((byte) 2, this.listX + 10, this.infoY + this.titleHeight + 10, this.listWidth - 10 * 2, this.listHeight - (this.infoY - this.listY + this.titleHeight + 10) - 10, 8, 32 , 18);

         if (shopType == 2) {
            this.loadWeaponItems();
         } else if (shopType == 3) {
            this.loadMedicineItems();
         } else if (shopType == 4) {
            this.loadArmorItems();
         }
      }

      // The description box is shared by every shop type and shows the selected entry's title and
      // price text.
      this.descriptionBox = new StatusPanel(9, 190, w3, 90);//描述面板

      this.refreshInfoText();
      // If the list has entries but nothing selected, the first entry is selected and the text
      // rebuilt so the description matches it.
      if (this.itemList != null && this.itemList.getSelected() == -1 && this.itemList.getCount() > 0) {
         this.itemList.setSelected(0);
         this.refreshInfoText();
      }
   }

   /**
    * 取物品名称（武器/道具/护甲）
    */
   private String getItemName() {
      // Weapons take the name from the selected Weapon; item shops ask the list; any other type
      // gives null.
      int shopId = shopType;
      if (shopId == 1) {
         return this.items[this.selectedIndex].name;
      } else {
         return (shopId == 3 || shopId == 2 || shopId == 4) ? itemList.getSelectedName() : null;
      }
   }

   /**
    * 取物品价格
    */
   private int getItemPrice() {
      // This is the price charged and shown in the dialog; item shops start from
      // ItemManager.getEffectValue of the selected id and add the gold surcharge for item type 1
      // unless vipFlag is set.
      int shopId = shopType;
      if (shopId == 1) {
         return this.items[this.selectedIndex].price;
      } else {
         if (shopId == 3 || shopId == 2 || shopId == 4) {
            int itemId = itemList.getSelectedValue();
            int unitPrice = ItemManager.getEffectValue(itemId);
            if (ItemManager.getType(itemList.getSelectedValue()) == 1 && !this.vipFlag) {
               // Surcharge is 10% rounded down but at least 1: 50 becomes 55, and 5 becomes 6
               // because 5 * 10 / 100 is 0.
               unitPrice += unitPrice * 10 / 100 > 0 ? unitPrice * 10 / 100 : 1;
            }
            return unitPrice;
         } else {
            return 0;
         }
      }
   }

   /**
    * Returns the saved shop phase for category 1 of shop kinds 1, 3 and 4 and 0 otherwise; the
    * loaders require a row's phase column to equal it.
    */
   private byte getCurrencyKind(byte shopKind, byte categoryId) {
      if (shopKind == 1) {
         return categoryId == 1 ? GameSave.weaponShopPhase : 0;
      } else if (shopKind == 3) {
         return categoryId == 1 ? GameSave.itemShopPhase : 0;
      } else {
         return (byte) (shopKind == 4 && categoryId == 1 ? GameSave.armorShopPhase : 0);
      }
   }

   /**
    * 根据队伍武器和角色加载可购买的道具
    */
   private void loadWeaponItems() {
      // Builds the list from what the team can use rather than from shop.txt: ammunition codes of
      // each team weapon plus a bullet item for each enabled role, deduplicated with containsShort
      // so each code appears once.
      if (this.itemList != null) {
         this.itemList.clear();

         int weaponListCount = 0;
         short[] itemCodes = null;
         // With VIP every code of the weapon is offered; mode 2 skips index 0 of the weapon array;
         // mode 1 offers all; any other mode offers none for this weapon.
         for (; GameSave.teamWeapons != null && weaponListCount < GameSave.teamWeapons.length; ++weaponListCount) {
            int[] weaponArray = WeaponRegistry.getWeaponArray(GameSave.teamWeapons[weaponListCount]);
            if (GameState.hasVip()) {
               for (int i = 0; weaponArray != null && i < weaponArray.length; ++i) {
                  if (!CommonUtil.containsShort(itemCodes, weaponArray[i])) {
                     itemCodes = CommonUtil.appendShort(itemCodes, weaponArray[i]);
                  }
               }
            } else if (GameSave.currentMode == 2) {
               for (int i = 1; weaponArray != null && i < weaponArray.length; ++i) {
                  if (!CommonUtil.containsShort(itemCodes, weaponArray[i])) {
                     itemCodes = CommonUtil.appendShort(itemCodes, weaponArray[i]);
                  }
               }
            } else if (GameSave.currentMode == 1) {
               for (int i = 0; weaponArray != null && i < weaponArray.length; ++i) {
                  if (!CommonUtil.containsShort(itemCodes, weaponArray[i])) {
                     itemCodes = CommonUtil.appendShort(itemCodes, weaponArray[i]);
                  }
               }
            }
         }

         int j = 0;
         ScriptedNpc role;
         int bossId;
         UnitStats unitConf;
         // For each enabled role with a positive roleInfo.level, the enemy config's attackMode is
         // looked up in enatkTypeIds and the bullet item at the same index is added; an unmatched
         // mode gives -1 and is skipped.
         while (GameSave.teamRoles != null && j < GameSave.teamRoles.length) {
            role = GameSave.teamRoles[j];
            if (role.isEnabled()) {
               bossId = role.roleInfo.level;
               if (bossId > 0) {
                  unitConf = EnemySpawner.getEnemyConfig(bossId);
                  if (unitConf != null) {
                     int enatkType = unitConf.attackMode;
                     short index = CommonUtil.indexOfInt(GameDataLoader.enatkTypeIds, enatkType);
                     if (index != -1) {
                        short enatkCode = GameDataLoader.enatkBulletItemIds[index];
                        if (!CommonUtil.containsShort(itemCodes, enatkCode)) {
                           itemCodes = CommonUtil.appendShort(itemCodes, enatkCode);
                        }
                     }
                  }
               }
            }
            j++;
         }

         // Codes are converted to item ids, and the id becomes the entry value that
         // getSelectedValue returns for pricing and buying.
         int itemCount = 0;
         while (itemCodes != null && itemCount < itemCodes.length) {
            short code = itemCodes[itemCount];
            int i = ItemManager.getIdByCode(code);
            ItemInfo2 item = ItemManager.getOrCreateItem(i);
            this.itemList.addItem(0, i, 1, item.name, item.data, null);//添加菜单项
            itemCount++;
         }
      }
   }

   /**
    * 加载护甲商店
    */
   private void loadArmorItems() {
      // Uses only the first row whose category and phase match, because of the break after its
      // inner loop.
      if (this.itemList != null) {
         this.itemList.clear();

         int itemCount = 0;
         int itemId = 0;
         for (; itemCount < armorIds.length; ++itemCount) {
            if (armorIds[itemCount] == this.category && armorTypes[itemCount] == this.getCurrencyKind((byte) 4, (byte) this.category)) {
               for (; armorItems[itemCount] != null && itemId < armorItems[itemCount].length; ++itemId) {
                  ItemInfo2 item = ItemManager.getOrCreateItem(armorItems[itemCount][itemId]);
                  if (item != null) {
                     // Armor already held is left out, so a bought piece drops off the list once
                     // completePurchase reloads it.
                     if (ItemManager.getItemCount(item.id) == 0) {
                        this.itemList.addItem(0, armorItems[itemCount][itemId], 1, item.name, item.data, null);
                     }
                  } else {
                     // Unknown ids are logged and skipped rather than added.
                     Log.debugLog("不存在的道具编号:" + armorItems[itemCount][itemId]);
                  }
               }
               break;
            }
         }
      }
   }

   /**
    * 加载药品商店
    */
   private void loadMedicineItems() {
      // Same row selection as the armor shop, but medicines are listed whether or not the player
      // already holds some.
      if (itemList != null) {
         itemList.clear();

         int medicineIdx = 0;
         int itemIdx = 0;
         for (; medicineIdx < medicineIds.length; ++medicineIdx) {
            if (medicineIds[medicineIdx] == this.category && medicineTypes[medicineIdx] == this.getCurrencyKind((byte) 3, (byte) this.category)) {
               for (; medicineItems[medicineIdx] != null && itemIdx < medicineItems[medicineIdx].length; ++itemIdx) {
                  ItemInfo2 item = ItemManager.getOrCreateItem(medicineItems[medicineIdx][itemIdx]);
                  if (item != null) {
                     itemList.addItem(0, medicineItems[medicineIdx][itemIdx], 1, item.name, item.data, null);
                  } else {
                     Log.debugLog("不存在的道具编号:" + medicineItems[medicineIdx][itemIdx]);
                  }
               }
               break;
            }
         }
      }
   }

   // 加载武器列表
   private void loadWeaponList() {
      // Collects the weapons of the first row matching category and phase; codes for which
      // createWeapon returns null are dropped.
      Vector weaponVec = new Vector();
      int itemIndex = 0;
      int rowIndex = 0;

      for (; rowIndex < weaponIds.length; ++rowIndex) {
         if (weaponIds[rowIndex] == this.category && weaponTypes[rowIndex] == this.getCurrencyKind((byte) 1, (byte) this.category)) {
            for (; weaponItems[rowIndex] != null && itemIndex < weaponItems[rowIndex].length; ++itemIndex) {
               Weapon weapon = WeaponRegistry.createWeapon(weaponItems[rowIndex][itemIndex]);
               if (weapon != null) {
                  weaponVec.add(weapon);
               }
            }
            break;
         }
      }

      // items is assigned only when at least one weapon was created, otherwise it keeps its
      // previous value.
      if (weaponVec.size() > 0) {
         this.items = new Weapon[weaponVec.size()];
         weaponVec.copyInto(this.items);
      }
   }

   /**
    * Rebuilds the static tables shared by every ShopPanel; it must run before a panel is
    * constructed, and again after the stage changes because the config name depends on it.
    */
   public static void loadShopConfig() {
      weaponIds = null;
      weaponTypes = null;
      weaponItems = null;
      medicineIds = null;
      medicineTypes = null;
      medicineItems = null;
      armorIds = null;
      armorTypes = null;
      armorItems = null;
      // For stage 3 the resource name is "game3_conf", read with the shop.txt path under the
      // current bin path.
      String confName = "game" + GameState2.stage + "_conf";
      String shopText = CommonUtil.loadText(confName, GameState2.getBinPath() + "/shop.txt");
      // Each section is a block of tab-separated rows: column 0 is the category, column 1 the
      // phase, and column 2 a comma-separated list of item or weapon codes.
      String[][] weaponRows = CommonUtil.getStringMatrixLines(shopText, "weapon:", "weaponEnd", "\t");
      String[][] medicineRows = CommonUtil.getStringMatrixLines(shopText, "medicine:", "medicineEnd", "\t");
      String[][] armorRows = CommonUtil.getStringMatrixLines(shopText, "armor:", "armorEnd", "\t");

      int i;
      // Rows are appended in file order, keeping the three arrays of a section index-aligned; a
      // section with no rows leaves its arrays null.
      for (i = 0; weaponRows != null && i < weaponRows.length; ++i) {
         weaponIds = CommonUtil.appendByte(weaponIds, CommonUtil.parseInt(weaponRows[i][0]));
         weaponTypes = CommonUtil.appendByte(weaponTypes, CommonUtil.parseInt(weaponRows[i][1]));
         weaponItems = CommonUtil.appendShortArray(weaponItems, CommonUtil.getShortArray(weaponRows[i][2], ","));
      }

      for (i = 0; medicineRows != null && i < medicineRows.length; ++i) {
         medicineIds = CommonUtil.appendByte(medicineIds, CommonUtil.parseInt(medicineRows[i][0]));
         medicineTypes = CommonUtil.appendByte(medicineTypes, CommonUtil.parseInt(medicineRows[i][1]));
         medicineItems = CommonUtil.appendShortArray(medicineItems, CommonUtil.getShortArray(medicineRows[i][2], ","));
      }

      for (i = 0; armorRows != null && i < armorRows.length; ++i) {
         armorIds = CommonUtil.appendByte(armorIds, CommonUtil.parseInt(armorRows[i][0]));
         armorTypes = CommonUtil.appendByte(armorTypes, CommonUtil.parseInt(armorRows[i][1]));
         armorItems = CommonUtil.appendShortArray(armorItems, CommonUtil.getShortArray(armorRows[i][2], ","));
      }

   }

   /**
    * Builds the description title and body for the selection and sets infoText and infoColor to
    * show whether it is owned or how many are held.
    */
   private void refreshInfoText() {
      int shopId = shopType;
      String nameA = null;
      String nameB = null;
      String priceText;
      if (shopId == 1) {
         nameA = this.items[selectedIndex].name;
         // The weapon body repeats the name with its diamond price.
         priceText = this.items[selectedIndex].name + " Price:" + this.items[selectedIndex].price + " diamonds";
         nameB = priceText;
      } else if (shopId == 3 || shopId == 2 || shopId == 4) {//2 3 4的价格计算方式
         ItemInfo2 item = ItemManager.getOrCreateItem(itemList.getSelectedValue());
         if (item != null) {
            int unitPrice = 0;
            // item.hp selects the currency: 1 is gold priced from item.amount, 2 is diamonds priced
            // from item.altAmount. Any other value shows price 0 with no unit.
            if (item.hp == 1) {
               unitPrice += item.amount;
               if (!this.vipFlag) {
                  // Same 10% rule as getItemPrice but applied to item.amount: 50 shows 55, and 5
                  // shows 6 because the 10% share rounds to 0.
                  unitPrice += unitPrice * 10 / 100 > 0 ? unitPrice * 10 / 100 : 1;
                  priceText = "金币";
               } else {
                  priceText = "金币";
               }
            } else if (item.hp == 2) {
               unitPrice = item.altAmount;
               priceText = "钻石";
            } else {
               priceText = "";
            }

            nameA = item.name;
            // Body is the description, the localized price label, the unit price wrapped in an
            // inline colour tag, and the localized currency word.
            nameB = item.desc + " " + LangText.localize("价格") + ":" + "<0xFFFF00" + unitPrice + "> " + LangText.localize(priceText);
         }
      }

      // Without a title, as when no item is found, the box is only cleared.
      if (nameA != null) {
         this.descriptionBox.setText(nameA);
         this.descriptionBox.clear();
         this.descriptionBox.setLabels(nameB,"|");
      } else {
         this.descriptionBox.clear();
      }

      // Weapon status also switches the buy animation to track 2 when owned and track 1 when not.
      if (shopType == 1) {
         if (GameSave.hasTeamWeapon(items[selectedIndex].typeId)) {
            this.infoText = LangText.localize("已拥有");
            this.infoColor = 65280;
         } else {
            this.infoText = LangText.localize("未拥有");
            this.infoColor = 16711680;
         }

         if (GameSave.hasTeamWeapon(items[selectedIndex].typeId)) {
            this.buyAnim.setTrackIndex(2);
         } else {
            this.buyAnim.setTrackIndex(1);
         }
      } else if (shopType == 4) {
         if (ItemManager.getItemCount(itemList.getSelectedValue()) > 0) {
            this.infoText = LangText.localize("已拥有");
            this.infoColor = 65280;
         } else {
            this.infoText = LangText.localize("未拥有");
            this.infoColor = 16711680;
         }
      } else if (shopType == 3 || shopType == 2) {
         int backpackCount = ItemManager.getItemCount(itemList.getSelectedValue());
         if (backpackCount > 0) {
            if (ResourceLoader.getLanguage().equals("zh")) {
               this.infoText = "背包里有" + backpackCount + "个";
            } else {
               this.infoText = "have " + backpackCount + " in the bag";
            }

            this.infoColor = 16777215;
         } else {
            if (ResourceLoader.getLanguage().equals("zh")) {
               this.infoText = "背包里没有";
            } else {
               this.infoText = "Not in the bag";
            }

            this.infoColor = 16711680;
         }
      }

   }

   /**
    * 调整数量
    * <p>
    * 根据按键方向增加或减少购买数量，最小为1，最大受货币限制。
    * <p>
    * 最大数量计算：
    * <ul>
    *   <li>金币类型：可用金币 / 单价</li>
    *   <li>钻石类型：可用钻石 / 单价</li>
    * </ul>
    *
    * @param key 按键（2、6减少，5、1增加）
    * @param val 调整值
    */
   private void adjustQuantity(int key, int val) {
      if (key == 2) {
         this.quantity -= val;
      } else if (key == 5) {
         this.quantity += val;
      } else if (key== 1) {
         this.quantity += val;
      } else if (key == 6) {
         this.quantity -= val;
      }

      // Below 1 the count is raised to 1; otherwise it is capped by whole units affordable, e.g.
      // 250 gold at a price of 55 caps it at 4, and a cap of 0 leaves it at 0.
      if (this.quantity < 1) {
         this.quantity = 1;
      } else {
         // Item type 1 is capped by gold and type 2 by diamonds; any other type has no upper cap.
         int item_id = ItemManager.getType(itemList.getSelectedValue());
         if (item_id == 1) {
            if (this.quantity > GameSave.getTotalMoney() / this.getItemPrice()) {
               this.quantity = GameSave.getTotalMoney() / this.getItemPrice();
            }
         } else if (item_id == 2 && this.quantity > GameSave.getTotalDiamond() / this.getItemPrice()) {
            this.quantity = GameSave.getTotalDiamond() / this.getItemPrice();
         }
      }
   }

   /**
    * Cancel path: clears the count and the dialog without buying.
    */
   private void resetQuantity() {
      this.quantity = 0;
      this.confirmPicker.reset();
      this.confirming = false;
   }

   private void startPurchase() {

      // Armor already held cannot be bought again; the list usually hides it, so this guards a
      // stale selection.
      if (shopType==4 && ItemManager.getItemCount(itemList.getSelectedValue()) > 0) {
         PathManager.requestTarget(LangText.localize("没有库存了！"));
         return;
      }

      // Only one unit needs to be affordable to open the dialog; the full total is checked again
      // in completePurchase.
      int item_id = ItemManager.getType(itemList.getSelectedValue());
      if (item_id == 1) {
         if (GameSave.getTotalMoney()>= this.getItemPrice()) {
            this.quantity = 1;
            this.confirmPicker = new ControlPad(3, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 18);
            this.confirmPicker.setListener(this);
            this.confirming = true;
         } else {
            // Too little gold shows a prompt whose confirm button opens the store panel.
            PathManager.requestTargetWith(LangText.localize("金钱不足"), new Callback2() {
               @Override
               public void onConfirm() {
                  GameScreen2.instance.openStorePanel();
               }
               @Override
               public void onCancel() {
               }
               @Override
               public void onDismiss() {
               }
            });
         }
      } else if (item_id== 2) {
         if (GameSave.getTotalDiamond() >= this.getItemPrice()) {
            this.quantity = 1;
            this.confirmPicker = new ControlPad(3, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 18);
            this.confirmPicker.setListener(this);
            this.confirming = true;
         } else {
            // Too little diamonds shows a prompt whose confirm button opens the note panel
            // instead.
            PathManager.requestTargetWith(LangText.localize("钻石不足"), new Callback2() {
               @Override
               public void onConfirm() {
                  GameScreen2.instance.openNotePanel();
               }
               @Override
               public void onCancel() {
               }
               @Override
               public void onDismiss() {
               }
            });
         }
      }
   }

   // 确认购买并重置数量选择
   private void confirmPurchase() {
      // completePurchase runs first because it reads quantity; the text is refreshed before the
      // count and dialog are reset so owned state and counts update.
      this.completePurchase();
      this.refreshInfoText();
      this.quantity = 0;
      this.confirmPicker.reset();
      this.confirming = false;
   }

   private void buyWithDiamonds() {
      // Weapon path: an owned weapon shows the out-of-stock message, otherwise one price of
      // diamonds must be available to open the dialog.
      if (GameSave.hasTeamWeapon(items[selectedIndex].typeId)) {
         PathManager.requestTarget(LangText.localize("没有库存了！"));
      } else {
         if (GameSave.getTotalDiamond() >= this.getItemPrice()) {
            this.quantity = 1;
            this.confirmPicker = new ControlPad(3, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 18);
            this.confirmPicker.setListener(this);
            this.confirming = true;
         } else {
            PathManager.requestTargetWith(LangText.localize("钻石不足"), new Callback2() {
               @Override
               public void onConfirm() {
                  GameScreen2.instance.openNotePanel();
               }
               @Override
               public void onCancel() {
               }
               @Override
               public void onDismiss() {
               }
            });
         }
      }
   }

   /**
    * 绘制购买面板
    */
   private void drawPurchasePanel(Graphics g) {
      if (this.confirming) {
         this.confirmPicker.draw(g);
         // Dialog content is drawn only once confirmPicker.isFinished() returns true; rows are
         // spaced one CommonUtil.getMode() apart: name, unit price, then for types 2 and 3
         // quantity and total.
         if (this.confirmPicker.isFinished()) {
            g.setColor(16777215);
            g.drawString(LangText.localize("购买"), this.boxX + this.boxWidth / 2, this.boxY, 10);
            g.drawLine(this.boxX + 5, this.boxY + CommonUtil.getMode(), this.boxX + this.boxWidth - 5, this.boxY + CommonUtil.getMode());
            int rowY = this.boxY + CommonUtil.getMode() + 3;
            int labelX = this.boxX + 10;
            g.drawString(LangText.localize("购买"), labelX, rowY, 9);
            g.drawString(LangText.localize("单价"), labelX, rowY + CommonUtil.getMode(), 9);
            if (shopType == 3 || shopType == 2) {
               g.drawString(LangText.localize("数量"), labelX, rowY + CommonUtil.getMode() * 2, 9);
               g.drawString(LangText.localize("总价"), labelX, rowY + CommonUtil.getMode() * 3, 9);
            }

            // Values start six Chinese character widths to the right of the labels.
            int valueX = labelX + CommonUtil.chineseCharWidth() * 6;
            g.setColor(2424320);
            g.drawString(this.getItemName(), valueX, rowY, 9);
            g.setColor(16776960);//颜色值
            // Price text is shifted right by the diamond icon's width so the currency icon, gold
            // or diamond, fits in front of it.
            g.drawString(this.getItemPrice() + "", valueX + diamondIcon.getWidth(), rowY + CommonUtil.getMode() + 1, 9);
            g.resetPaint();
            if (shopType == 1) {
               g.drawImage(diamondIcon, valueX, rowY + CommonUtil.getMode() + 1, 3);
            } else if (shopType == 3 || shopType == 2 || shopType== 4) {
               // Item shops pick the icon by purchase mode for both the unit price row and the
               // total row.
               int purchaseMode = this.getPurchaseMode();
               if (purchaseMode == 1) {
                  g.drawImage(moneyIcon, valueX, rowY + CommonUtil.getMode() + 2, 3);
                  g.drawImage(moneyIcon, valueX, rowY + CommonUtil.getMode() * 3 + 2, 3);
               } else if (purchaseMode == 2) {
                  g.drawImage(diamondIcon, valueX, rowY + CommonUtil.getMode() + 1, 3);
                  g.drawImage(diamondIcon, valueX, rowY + CommonUtil.getMode() * 3 + 1, 3);
               }

               g.drawString(this.quantity + "", valueX, rowY + CommonUtil.getMode() * 2 + 1, 9);
               // Total shown is quantity times the current unit price, the same product
               // completePurchase charges.
               g.drawString(this.quantity * this.getItemPrice() + "", valueX + diamondIcon.getWidth(), rowY + CommonUtil.getMode() * 3, 9);
            }

            String okText = LangText.localize("确定");
            String cancelText = LangText.localize("取消");
            ViewUtil.drawTwoLabels(g, okText, cancelText, this.boxX + 5, this.boxY + this.boxHeight - 1, this.boxX + this.boxWidth - 5, this.boxY + this.boxHeight - 1);
            if (shopType == 3 || shopType == 2) {
               CanvasImage arrow = this.countArrow;
               // Frames 0 and 1 of countArrow flank the quantity, the right one placed after the
               // text width, and both shift by frameParity.
               g.drawImageFrame(arrow, arrow.getWidth() / 2, this.countArrow.getHeight(), 0, valueX - 2 - GameScreen.instance.frameParity, rowY + CommonUtil.getMode() * 2 + CommonUtil.getMode() / 2, 20);
               arrow = this.countArrow;
               g.drawImageFrame(arrow, arrow.getWidth() / 2, this.countArrow.getHeight(), 1, valueX + CommonUtil.textWidth(this.quantity + "") + 2 + GameScreen.instance.frameParity, rowY + CommonUtil.getMode() * 2 + CommonUtil.getMode() / 2, 17);
               // 长按时按经过的时长加速调整数量
               if (this.holdStartTime != 0L && this.lastKey != -1) {
                  // Runs on every render while a key is held: under 500 ms each frame adds 1, and
                  // after 1200 ms elapsed is 2, so each frame adds 20.
                  int elapsed = (int)((System.currentTimeMillis() - this.holdStartTime) / 500L);
                  if (elapsed == 0) {
                     this.adjustQuantity(this.lastKey, 1);
                  } else if (elapsed > 0) {
                     this.adjustQuantity(this.lastKey, 10 * elapsed);
                  }
               }
            }
         }
      }
   }

   /**
    * 绘制道具列表
    */
   private void drawItemList(Graphics g) {
      this.itemList.paint(g);
   }

   /**
    * 主绘制方法
    * <p>
    * 按顺序绘制：
    * <ol>
    *   <li>顶部信息文字（已拥有/未拥有）</li>
    *   <li>武器预览（武器商店）</li>
    *   <li>道具列表（道具/药品/护甲商店）</li>
    * </ol>
    */
   private void drawPanel(Graphics g) {
      // The status text is drawn right-aligned near the info area's right edge, below the title
      // band.
      drawTopInfo(g,10,5);
      ViewUtil.drawTextCentered(g, this.infoText, this.infoX + this.infoWidth - 5, this.infoY + this.titleHeight, this.infoColor, 0,36);
      if (this.shopType == 1) {
         this.drawWeaponPreview(g);
      } else if (this.shopType == 3 || this.shopType == 2 || this.shopType == 4) {
         this.drawItemList(g);
      }

   }

   /**
    * 绘制武器预览面板
    * <p>
    * 布局：
    * <ul>
    *   <li>中间：武器动画</li>
    *   <li>下方：武器图标大图</li>
    *   <li>左右：切换箭头</li>
    *   <li>右侧：武器详情（属性）</li>
    *   <li>底部：可选子弹图标</li>
    * </ul>
    */
   private void drawWeaponPreview(Graphics g) {
      int offsetY = 0;
      // Weapons with typeId 1 are drawn 15 pixels lower.
      if (this.items != null && this.items[this.selectedIndex].typeId == 1) {
         offsetY = 15;
      }

      this.previewAnim.render(g, this.previewX, this.previewY + offsetY);
      // The large weapon image is a vertical strip of WeaponRegistry.weaponInfoCount frames;
      // iconFrame picks the row for this weapon.
      g.drawImageFrame(this.weaponImage, this.weaponImage.getWidth(), this.weaponImage.getHeight() / WeaponRegistry.weaponInfoCount, this.items[this.selectedIndex].iconFrame, this.previewX, this.previewY + offsetY, 18);
      this.buyAnim.render(g, this.previewX, this.previewY - 10 + offsetY);
      // The price number is shown only for weapons the team does not own yet.
      if (!GameSave.hasTeamWeapon(this.items[this.selectedIndex].typeId)) {
         ViewUtil.drawNumber(g, 1, this.items[this.selectedIndex].price, this.previewX + 10, this.previewY - 34 + offsetY, 9);
      }

      // The preview animation advances on even frame counts only, so it runs at half the frame
      // rate.
      if (GameScreen.instance.frameCount % 2 == 0) {
         this.previewAnim.advance(true);
      }

      this.drawWeaponStats(g, this.items[this.selectedIndex], null, this.detailX, this.detailY, this.detailHeight, 0);
      // Arrows appear only when there is a neighbour in that direction, matching the index bounds
      // used by stepToward.
      if (this.selectedIndex > 0) {
         g.drawImageFrame(this.arrowImage, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), 0, this.listX + 15 + GameScreen.instance.frameParity, this.listY + this.listHeight / 2 + 10, 20);
      }

      if (this.selectedIndex < this.items.length - 1) {
         g.drawImageFrame(this.arrowImage, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight(), 1, this.listX + this.listWidth - 15 - GameScreen.instance.frameParity, this.listY + this.listHeight / 2 + 10, 17);
      }

      // Weapons whose attackType is not 1 get a bullet box: three nested fills form a two-step
      // border, then each damage code is turned into an item id and its icon drawn one slot
      // (iconGap + 4) apart.
      if (this.items[this.selectedIndex].attackType != 1) {
         g.setColor(6514020);
         g.fillRect(this.iconBoxX - 2, this.iconBoxY - 2, this.iconBoxWidth + 4, this.iconBoxHeight + 4);
         g.setColor(4671816);
         g.fillRect(this.iconBoxX - 1, this.iconBoxY - 1, this.iconBoxWidth + 2, this.iconBoxHeight + 2);
         g.setColor(724490);
         g.fillRect(this.iconBoxX, this.iconBoxY, this.iconBoxWidth, this.iconBoxHeight);
         g.resetPaint();
         int[] damageArray = WeaponRegistry.getDamageArray(this.items[this.selectedIndex]);
         WeaponRegistry.getWeaponArray(this.items[this.selectedIndex]);

         for (int i = 0; i < damageArray.length; ++i) {
            ItemInfo2 iconItem = ItemManager.getOrCreateItem(ItemManager.getIdByCode(damageArray[i]));
            drawItemIcon(g, iconItem.data, this.iconBoxX + 2 + (this.iconGap + 4) * i, this.iconBoxY + 2, 9, true);
         }
      }

   }

   /**
    * 获取购买模式
    *
    * @return 1=金币，2=钻石
    */
   private int getPurchaseMode() {
      // Weapons always count as diamonds (2); items use their ItemManager type, 1 for gold and 2
      // for diamonds.
      return this.shopType == 1 ? 2 : ItemManager.getType(this.itemList.getSelectedValue());
   }

   @Override
   public void onFirstButton() {
      // First dialog button confirms the purchase.
      this.confirmPurchase();
   }

   @Override
   public void onSecondButton() {
      // Second dialog button cancels it.
      this.resetQuantity();
   }

   @Override
   public boolean isFinished() {
      // While the dialog is open this only closes it and reports handled; otherwise, if the base
      // panel is not finished, the sub screen is closed and false is returned.
      if (this.confirming) {
         this.confirming = false;
         return true;
      } else if (super.isFinished()) {
         return true;
      } else {
         GameScreen2.instance.closeSubScreen();
         return false;
      }
   }

   /**
    * 执行购买
    */
   public void completePurchase() {
      // Funds are checked again here because the count or balance may have changed since the
      // dialog opened.
      if (this.shopType == 1) {
         if (GameSave.getTotalDiamond() >= this.getItemPrice()) {
            GameSave.spendDiamond(this.getItemPrice());

            Weapon weapon = WeaponRegistry.obtainWeapon(this.items[this.selectedIndex].typeId);
            // The bought weapon is set on the player only if that slot is empty; sound 87 plays.
            GameSave.playerStats.setWeaponIfEmpty(weapon);
            PathManager.requestGo(LangText.localize("获得") + " " + this.items[this.selectedIndex].name);
            this.refreshInfoText();
            SoundRegistry.playEffect(87);
         }
      } else if (this.shopType == 3 || this.shopType == 2 || this.shopType == 4) {
         int selectedItemType = ItemManager.getType(this.itemList.getSelectedValue());
         // Item total is unit price times quantity, paid in gold for type 1 or diamonds for type
         // 2, and the goods are added in that quantity.
         if (selectedItemType == 1) {
            if (GameSave.getTotalMoney() >= this.getItemPrice() * this.quantity) {
               GameSave.spendMoney(this.getItemPrice() * this.quantity);
               ItemManager.addItem(this.itemList.getSelectedValue(), this.quantity);

               PathManager.requestGo(LangText.localize("获得") + " " + this.itemList.getSelectedName() + " x " + this.quantity);
               SoundRegistry.playEffect(83);
            }
         } else if (selectedItemType == 2) {
            if (GameSave.getTotalDiamond() >= this.getItemPrice() * this.quantity) {
               GameSave.spendDiamond(this.getItemPrice() * this.quantity);
               ItemManager.addItem(this.itemList.getSelectedValue(), this.quantity);
               PathManager.requestGo(LangText.localize("获得") + " " + this.itemList.getSelectedName() + " x " + this.quantity);
               // Ids 501 to 599 play sound 87 and the rest play 84.
               if (this.itemList.getSelectedValue() >= 501 && this.itemList.getSelectedValue() < 600) {
                  SoundRegistry.playEffect(87);
               } else {
                  SoundRegistry.playEffect(84);
               }
            }
         }
         // Armor lists are rebuilt so the piece just bought, now held, is removed.
         if (shopType==4){
            loadArmorItems();
         }
      }

   }

   @Override
   public boolean canUseSkill(int key) {
      // While the dialog is open every key is reported handled so it cannot reach the list behind
      // it.
      if (super.canUseSkill(key)) {
         return true;
      } else if (this.confirming) {
         if (this.confirmPicker.isFinished()) {
            // In item and medicine shops keys 2 and 5 step the count by 1 and keys 1 and 6 by 10,
            // each starting the hold timer; lastKey is recorded for any shop type.
            if (key != 2 && key != 5) {
               if (key == 1 || key == 6) {
                  if (this.shopType == 3 || this.shopType == 2) {
                     this.adjustQuantity(key, 10);
                     this.holdStartTime = System.currentTimeMillis();
                  }

                  this.lastKey = key;
               }
            } else {
               if (this.shopType == 3 || this.shopType == 2) {
                  this.adjustQuantity(key, 1);
                  this.holdStartTime = System.currentTimeMillis();
               }

               this.lastKey = key;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean canMove(int key) {
      // Every key press stops the hold repeat first.
      this.lastKey = -1;
      if (super.canMove(key)) {
         return true;
      } else {
         if (this.confirming) {
            if (this.confirmPicker.isFinished()) {
               // In the dialog, keyMenu, 8 and 10 confirm and 11 cancels.
               if (key != KeyCodes.keyMenu && key != 8 && key != 10) {
                  if (key == 11) {
                     this.resetQuantity();
                  }
               } else {
                  this.confirmPurchase();
               }
            }
         } else if (key != KeyCodes.keyMenu && key != 8 && key != 10) {
            // Outside the dialog key 11 goes to notifyCallback, and keyMenu, 8 and 10 start a
            // purchase.
            if (key != 2 && key != 5 && key != 1 && key != 6) {
               if (key == 11) {
                  this.notifyCallback();
               }
            } else {
               if (this.shopType == 1) {
                  // The weapon shop moves only on keys 2 and 5; item lists handle all four
                  // direction keys.
                  if (key == 2 || key == 5) {
                     this.selectedIndex = ViewUtil.stepToward(this.selectedIndex, 0, this.items.length - 1, key,false);
                  }
               } else if (this.shopType == 3 || this.shopType == 2 || this.shopType == 4) {
                  this.itemList.handleKey(key,false);
               }

               this.refreshInfoText();
            }
         } else {
            if (this.shopType == 1) {
               this.buyWithDiamonds();
            } else if (this.shopType == 3 || this.shopType == 2 || this.shopType ==4) {
               // An unselected list with entries is pointed at its first entry before buying so
               // the price and type reads have a target.
               if (this.itemList.getSelected() == -1 && this.itemList.getCount() > 0) {
                  this.itemList.setSelected(0);
               }

               this.startPurchase();
            }
         }

         return true;
      }
   }

   /**
    * Each weapon's priceCheck must equal ten times its price, e.g. price 300 needs 3000; a
    * mismatch sets the screen's message and clears its cheatClean flag.
    */
   public void validatePrices() {
      if (this.items != null) {
         for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].price * 10 != this.items[i].priceCheck) {
               GameScreen2.instance.cheatMessage = "Weapon price is cheat,your account will be baned.";
               GameScreen2.instance.cheatClean = false;
            }
         }
      }

   }

   @Override
   public boolean canMoveTo(int x, int y) {

      // Touches in the dialog go to confirmPicker only once its isFinished() returns true.
      if (super.canMoveTo(x,y)) {
         return true;
      } else {
         if (shopType == 1) {
            if (this.confirming) {
               if (this.confirmPicker.isFinished()) {
                  this.confirmPicker.onTouch(x, y);
               }
            } else {
                // 武器左右箭头
                if (this.selectedIndex > 0 && CommonUtil.rectOverlaps(x, y, 1, 1, this.listX - 10, this.listY + this.listHeight / 2 + 10 - this.arrowImage.getHeight() / 2, this.arrowImage.getWidth(), this.arrowImage.getHeight())) {
                    // The left arrow hit area passes key 2, the same step the keys use for the
                    // previous weapon.
                    selectedIndex = ViewUtil.stepToward(this.selectedIndex, 0, this.items.length - 1, 2, false);
                    this.refreshInfoText();
                }

                if (this.selectedIndex < this.items.length - 1 && CommonUtil.rectOverlaps(x, y, 1, 1, this.listX + this.listWidth - 30, this.listY + this.listHeight / 2 + 10 - this.arrowImage.getHeight() / 2, this.arrowImage.getWidth(), this.arrowImage.getHeight())) {
                    selectedIndex = ViewUtil.stepToward(this.selectedIndex, 0, this.items.length - 1, 5, false);
                    this.refreshInfoText();
                }

                // 购买
                int weaponHeight = this.weaponImage.getHeight() / WeaponRegistry.weaponInfoCount;
                // The buy hit area spans the weapon image width and two frame heights, starting
                // half a frame above previewY.
                if (CommonUtil.rectOverlaps(x, y, 1, 1, this.previewX - this.weaponImage.getWidth() / 2, this.previewY - weaponHeight / 2, this.weaponImage.getWidth(), weaponHeight * 2)) {
                    this.buyWithDiamonds();
                }
            }
        } else if (this.shopType == 3 || this.shopType == 2 || this.shopType ==4) {
            if (this.confirming) {
               if (this.confirmPicker.isFinished()) {
                  confirmPicker.onTouch(x, y);
                 }
            } else {
               itemList.press(x, y);
               // A handlePress result of 3 refreshes the description and 2 starts a purchase.
               switch (itemList.handlePress(x, y)) {
                  case 3:
                     refreshInfoText();
                     break;
                  case 2:
                     this.startPurchase();
                     break;
                 }
               }
            }
         return true;
       }
   }

     @Override
     public void render(Graphics graphics) {
          // The purchase dialog is drawn last so it covers the panel, and prices are validated on
          // every frame.
          drawBackground(graphics);
          drawHeaderBar(graphics, 6);
          drawPanel(graphics);
          descriptionBox.draw(graphics);
          drawBottomBar(graphics, (byte) 2);
          drawPurchasePanel(graphics);
          validatePrices();
    }

    @Override
    public boolean checkHit(int x, int y, int pointerId) {
       // Reports every press as handled, whatever the base class returns.
       super.checkHit(x, y, pointerId);
       return true;
     }

     @Override
     public boolean checkCollision(int pointerId, int x, int y) {
        if (super.checkCollision(pointerId, x, y)) {
           return true;
        }
        int rowY;
        int valueX;

        // With the dialog open in item and medicine shops, a touch in a 50-pixel band below the
        // name row decreases the count left of valueX and increases it right of valueX + 10,
        // starting the hold repeat like the keys do.
        if (shopType == 3 || shopType == 2) {
           if (confirming && confirmPicker.isFinished()) {
              rowY = boxY + CommonUtil.getMode() + 3;
              valueX = boxX + 10 + CommonUtil.chineseCharWidth() * 6;
              if (CommonUtil.rectOverlaps(x, y, 1, 1, 0, rowY + CommonUtil.getMode(), valueX, 50)) {
                 adjustQuantity(2, 1);
                 holdStartTime = System.currentTimeMillis();
                 lastKey = 2;
              }

              if (CommonUtil.rectOverlaps(x, y, 1, 1, valueX + 10, rowY + CommonUtil.getMode(), Screen.width, 50)) {
                 adjustQuantity(5, 1);
                 holdStartTime = System.currentTimeMillis();
                 lastKey = 5;
              }
           }
        }
        return true;
     }

     @Override
     public boolean checkRange(int x, int y,int pressure) {
        if (super.checkRange(x,y,pressure)) {
           return true;
        } else {
           // When the base class does not handle it, the hold state is cleared so
           // drawPurchasePanel stops repeating the step.
           holdStartTime = 0L;
           lastKey = -1;
           return true;
        }
     }
}
