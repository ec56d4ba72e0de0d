/*
 * Inventory screen with four category tabs over GameSave.teamItems, a scrolling item list, an info
 * box for the selected item and a pop-up action menu. The byte state controls all input: 0 moves
 * between tabs, 1 moves within the list, 2 means the action menu is open. Key, pointer and menu
 * callbacks all branch on it. rebuildItemList filters items by the grades that belong to the
 * selected tab, and refreshInfo shows the selected item's name and description. Actions change
 * GameSave.playerStats or ItemManager, then rebuild the list and return to state 1, or to state 0
 * if the list is now empty.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.ResourceLoader;
import drawing.Graphics;
import net.InputHandler;
import net.MenuItem;
import net.SelectionListener;

public class ItemMenuPanel extends BasePanel implements InputHandler, SelectionListener {
    private int listHeight;
    private int listWidth;
    private int listX;
    private int listY;
    private MenuWidget itemList;
    /**
     * Non-null only while state is 2. openSubmenu creates it and closeSubmenu clears it.
     */
    private MessageMenu submenu;
    private StatusPanel infoBox;
    /**
     * Both tab-name arrays are indexed by selectedTab. render picks one by language, but
     * checkCollision hit-tests with the English array's length, so both arrays must keep four
     * entries.
     */
    String[] tabNamesEn;
    String[] tabNamesZh;
    /**
     * Index 0 to 3, clamped by stepToward in canMove. 0 is medicine, 1 ammo, 2 armor, 3 mission.
     */
    public byte selectedTab;
    private int tabHeight;
    private int tabWidth;
    private int tabX;
    private int tabY;
    /**
     * 0 means tab focus, 1 list focus and 2 submenu open. It starts at 0 by default.
     */
    public byte state;

    public ItemMenuPanel() {
        String[] strArr = new String[4];
        strArr[0] = "药品";
        strArr[1] = "弹药";
        strArr[2] = "防具";
        strArr[3] = "任务";
        this.tabNamesZh = strArr;
        String[] strArr2 = new String[4];
        strArr2[0] = "medicine";
        strArr2[1] = "ammo";
        strArr2[2] = "armor";
        strArr2[3] = "mission";
        this.tabNamesEn = strArr2;
        // Tabs sit 2 px inside the content area and 3 px below the header bar. The list box starts
        // directly under the 22 px tab row.
        this.tabX = getContentX() + 2;
        this.tabY = getBarY() + 3;
        this.tabWidth = 60;
        this.tabHeight = 22;
        this.listX = this.tabX;
        this.listY = (getBarY() + this.tabHeight) + 3;
        this.listWidth = Screen.width - 20;
        this.listHeight = 135;
        // The list is inset 10 px inside its box and is 20 px smaller on each axis. For example,
        // the box height of 135 gives a list height of 115, and the width becomes Screen.width -
        // 40.
        this.itemList = new MenuWidget((byte) 2, this.listX + 10, (getBarY() + this.tabHeight) + 13, (Screen.width - 20) - 20, 135 - 20, 8, 32, 10);
        // The list starts inactive because the panel opens in state 0 with the tabs focused.
        this.itemList.setActive(false);
        this.itemList.setEnabled(true);
        this.itemList.setListener(this);
        rebuildItemList();
        this.infoBox = new StatusPanel(9, 195, Screen.width - 20, 80);
        setCallback(this);
    }

    /**
     * The chosen action is found by comparing the submenu's selected text with localized labels,
     * so these labels must match those built in openSubmenu. Cancel matches but does nothing, and
     * so does unmatched text.
     */
    private void applyMenuAction() {
        if (this.submenu.selectedText().equals(LangText.localize("设置快捷"))) {
            int itemNum = this.itemList.getSelectedValue();
            GameSave.playerStats.setShortcutItemNum(itemNum);
            String name = ItemManager.getItemName(itemNum);
            // The list is rebuilt so the shortcut marker moves to the newly chosen item.
            rebuildItemList();
            SoundRegistry.playEffect(89);
            PathManager.requestTarget(new StringBuilder(String.valueOf(LangText.localize("快捷物品"))).append("：").append(name).toString());
        } else if (this.submenu.selectedText().equals(LangText.localize("使用"))) {
            ItemManager.useConsumable(this.itemList.getSelectedValue(), true);
            rebuildItemList();
            refreshInfo();
        } else if (this.submenu.selectedText().equals(LangText.localize("全部使用"))) {
            ItemManager.applyPassive(this.itemList.getSelectedValue(), true);
            rebuildItemList();
            refreshInfo();
        } else if (this.submenu.selectedText().equals(LangText.localize("穿上"))) {
            ItemInfo2 cf = ItemManager.getOrCreateItem(this.itemList.getSelectedValue());
            // Armor is worn through a slot handle built from the item's alias, and openSubmenu
            // later compares that alias with the armor's code.
            SlotEntry item = GameDataLoader.newHandle(cf.alias);
            GameSave.playerStats.setArmor(item);
            rebuildItemList();
            PathManager.requestTarget(new StringBuilder(String.valueOf(LangText.localize("已穿上"))).append(" ").append(cf.name).toString());
            SoundRegistry.playEffect(81);
        } else if (this.submenu.selectedText().equals(LangText.localize("脱下"))) {
            ItemInfo2 cf2 = ItemManager.getOrCreateItem(this.itemList.getSelectedValue());
            GameSave.playerStats.clearArmor();
            rebuildItemList();
            PathManager.requestTarget(new StringBuilder(String.valueOf(LangText.localize("已脱下"))).append(" ").append(cf2.name).toString());
            SoundRegistry.playEffect(82);
        } else if (this.submenu.selectedText().equals(LangText.localize("取消"))) {
        }
        // closeSubmenu puts the panel back in state 1. If the action emptied the list (for
        // example, using the last potion), state is then lowered to 0 so keys go back to the tabs.
        closeSubmenu();
        if (this.itemList.getCount() <= 0) {
            this.state = (byte) 0;
        }
    }

    private void closeSubmenu() {
        this.submenu = null;
        this.state = (byte) 1;
    }

    private void drawSubmenu(Graphics g) {
        if (this.submenu != null) {
            this.submenu.render(g);
        }
    }

    /**
     * The box is cleared first, so an empty list or no selection (-1) leaves it blank. Otherwise
     * it shows the name and the description split on "|".
     */
    private void refreshInfo() {
        this.infoBox.setText("");
        this.infoBox.clear();
        if (this.itemList.getCount() <= 0 || this.itemList.getSelected() < 0) {
            this.infoBox.setText("");
            this.infoBox.clear();
        } else if (this.state == 0 || this.state == 1 || this.state == 2) {
            ItemInfo2 cf = ItemManager.getOrCreateItem(this.itemList.getSelectedValue());
            this.infoBox.setText(cf.name);
            this.infoBox.setLabels(cf.desc, "|");
        }
    }

    @Override
    public void onItemSelected(MenuItem item, boolean inputmode) {
        if (inputmode) {
            useSelectedItem();
        } else {
            openSubmenu();
        }
    }

    @Override
    public void onMenuSelected(MessageMenu menu) {
        applyMenuAction();
    }

    /**
     * State 1 is entered only when the current tab has items. If the list is empty, a notice is
     * shown and the state stays the same.
     */
    public void useSelectedItem() {
        if (this.itemList.getCount() > 0) {
            this.itemList.setActive(true);
            this.state = (byte) 1;
            refreshInfo();
            return;
        }
        PathManager.requestTarget("无此类型的物品！");
    }

    @Override
    public boolean canMove(int keyCode) {
        if (this.state == (byte) 0) {
            if (keyCode == 2 || keyCode == 5) {
                this.selectedTab = (byte) ViewUtil.stepToward(this.selectedTab, 0, 3, keyCode, false);
                rebuildItemList();
                refreshInfo();
            } else if (keyCode == KeyCodes.keyMenu || keyCode == 8 || keyCode == 10) {
                // If nothing is selected yet, row 0 is selected first, so confirming from the tabs
                // lands on the first item.
                if (this.itemList.getSelected() == -1 && this.itemList.getCount() > 0) {
                    this.itemList.setSelected(0);
                }
                useSelectedItem();
            } else if (keyCode == 11) {
                notifyCallback();
            }
        } else if (this.state == (byte) 1) {
            if (keyCode == KeyCodes.keyMenu || keyCode == 8 || keyCode == 10) {
                if (this.itemList.getSelected() == -1 && this.itemList.getCount() > 0) {
                    this.itemList.setSelected(0);
                }
                openSubmenu();
            } else if (keyCode == 11) {
                this.itemList.setActive(false);
                this.state = (byte) 0;
                refreshInfo();
            } else {
                // Any other key in state 1 moves through the list, and the info box follows the
                // new selection.
                this.itemList.handleKey(keyCode, true);
                refreshInfo();
            }
        } else if (this.state == (byte) 2) {
            if (keyCode == KeyCodes.keyMenu || keyCode == 8 || keyCode == 10) {
                applyMenuAction();
            } else if (keyCode == 11) {
                closeSubmenu();
            } else if (keyCode == 1 || keyCode == 6) {
                // In state 2 only keys 1 and 6 move the menu cursor. Other keys are consumed and
                // ignored.
                this.submenu.moveCursor(keyCode, false);
            }
        }
        return true;
    }

    /**
     * Actions depend on cf.grade. Grade 1 offers use, plus set-shortcut unless it is already the
     * shortcut. Grade 2 always offers use and set-shortcut. Grade 9 offers remove when the worn
     * armor's code equals cf.alias, and wear otherwise. Every other grade (the ammo and mission
     * tabs) gets no menu and the state stays the same.
     */
    public void openSubmenu() {
        String[] acts = null;
        ItemInfo2 cf = ItemManager.getOrCreateItem(this.itemList.getSelectedValue());
        if (cf == null) {
            return;
        }
        // Example: a grade 1 item whose id equals the current shortcut number gets only use and
        // cancel.
        if (cf.grade == 1) {
            if (GameSave.playerStats.getShortcutItemNum() == cf.id) {
                acts = new String[2];
                acts[0] = LangText.localize("使用");
                acts[1] = LangText.localize("取消");
            } else {
                acts = new String[3];
                acts[0] = LangText.localize("使用");
                acts[1] = LangText.localize("设置快捷");
                acts[2] = LangText.localize("取消");
            }
        } else if (cf.grade == 2) {
            acts = new String[3];
            acts[0] = LangText.localize("使用");
            acts[1] = LangText.localize("设置快捷");
            acts[2] = LangText.localize("取消");
        } else if (cf.grade == 9) {
            SlotEntry item = GameSave.playerStats.getArmor();
            if (item != null) {
                if (item.code == cf.alias) {
                    acts = new String[2];
                    acts[0] = LangText.localize("脱下");
                    acts[1] = LangText.localize("取消");
                } else {
                    acts = new String[2];
                    acts[0] = LangText.localize("穿上");
                    acts[1] = LangText.localize("取消");
                }
            } else {
                acts = new String[2];
                acts[0] = LangText.localize("穿上");
                acts[1] = LangText.localize("取消");
            }
        }
        if (acts != null) {
            this.submenu = new MessageMenu(acts);
            this.submenu.setListener(this);
            this.state = (byte) 2;
        }
        refreshInfo();
    }

    @Override
    public boolean canMoveTo(int key, int keyType) {
        if (this.state == (byte) 0) {
            this.itemList.selectAt(key, keyType);
            return true;
        } else if (this.state == (byte) 1) {
            if (this.itemList.selectAt(key, keyType)) {
                return true;
            }
            return false;
        } else if (this.state != (byte) 2) {
            return true;
        } else {
            if (this.submenu.canMoveTo(key, keyType)) {
                return true;
            }
            closeSubmenu();
            return true;
        }
    }

    @Override
    public void render(Graphics g) {
        drawBackground(g);
        drawHeaderBar(g, 1);
        drawBox(g, this.listX, this.listY, this.listWidth, this.listHeight);
        // Tab i is drawn at tabX + 65 * i (the 60 px width plus a 5 px gap), and its label is
        // centered in the frame. The selected tab gets the highlighted frame.
        if (ResourceLoader.getLanguage().equals("zh")) {
            for (int i = 0; i < this.tabNamesZh.length; i++) {
                short cx = (short) ((this.tabWidth + 5) * i);
                drawFrame(g, this.tabX + cx, this.tabY, this.tabWidth, this.tabHeight, i == this.selectedTab);
                CommonUtil.drawOutlinedText(g, this.tabNamesZh[i], (this.tabX + (this.tabWidth / 2)) + cx, this.tabY + (this.tabHeight / 2), 16777215, 0, 18);
            }
        } else {
            for (int i2 = 0; i2 < this.tabNamesEn.length; i2++) {
                short cx2 = (short) ((this.tabWidth + 5) * i2);
                drawFrame(g, this.tabX + cx2, this.tabY, this.tabWidth, this.tabHeight, i2 == this.selectedTab);
                CommonUtil.drawOutlinedText(g, this.tabNamesEn[i2], (this.tabX + (this.tabWidth / 2)) + cx2, this.tabY + (this.tabHeight / 2), 16777215, 0, 18);
            }
        }
        this.itemList.paint(g);
        this.infoBox.draw(g);
        // The submenu is drawn after the list and info box so it appears over them.
        drawSubmenu(g);
        drawBottomBar(g, (byte) 2);
    }

    /**
     * Drags scroll the list in states 0 and 1 and go to the submenu in state 2.
     */
    @Override
    public boolean checkHit(int x, int x1, int y) {
        if (this.state == (byte) 1 || this.state == (byte) 0) {
            this.itemList.drag(x1, y);
        } else if (this.state == (byte) 2) {
            this.submenu.checkHit(x, x1, y);
        }
        return true;
    }

    @Override
    public boolean checkCollision(int tx, int x, int y) {
        // The base panel gets the first chance at the press. Tab hits are then checked as a 1x1
        // rectangle at the point.
        if (super.checkCollision(tx, x, y)) {
            return true;
        }
        for (int i = 0; i < this.tabNamesEn.length; i++) {
            short cx = (short) ((this.tabWidth + 5) * i);
            if (CommonUtil.rectOverlaps(x, y, 1, 1, this.tabX + cx, this.tabY, this.tabWidth, this.tabHeight)) {
                // A tab hit changes the tab in any state, including state 2, without changing
                // state or closing the submenu.
                this.selectedTab = (byte) i;
                rebuildItemList();
                refreshInfo();
            }
        }
        if (this.state == (byte) 0) {
            this.itemList.press(x, y);
        } else if (this.state == (byte) 1) {
            this.itemList.press(x, y);
        } else if (this.state == (byte) 2) {
            this.submenu.checkCollision(tx, x, y);
        }
        return true;
    }

    /**
     * Releases go to the same target that checkCollision pressed for the current state.
     */
    @Override
    public boolean checkRange(int tx, int x, int y) {
        if (this.state == (byte) 1 || this.state == (byte) 0) {
            this.itemList.release(x, y);
        } else if (this.state == (byte) 2) {
            this.submenu.checkRange(tx, x, y);
        }
        return true;
    }

    /**
     * The scroll offset is saved before clear and restored afterwards, so a rebuild does not jump
     * to the top. A null teamItems gives an empty list.
     */
    public void rebuildItemList() {
        if (this.itemList != null) {
            int saveOffset = this.itemList.getScrollOffset();
            this.itemList.clear();
            int i = 0;
            while (GameSave.teamItems != null && i < GameSave.teamItems.length) {
                // Each teamItems row holds an item id in [0] and a count in [1]. Ids for which
                // getOrCreateItem returns null are skipped.
                ItemInfo2 cf = ItemManager.getOrCreateItem(GameSave.teamItems[i][0]);
                if (cf != null) {
                    ListItem si = null;
                    // Grade filter by tab: tab 0 takes grades 1 and 2, tab 1 grade 3, tab 2 grade
                    // 9, and tab 3 grades 4 and 6.
                    if (this.selectedTab == (byte) 0) {
                        if (cf.grade == 1 || cf.grade == 2) {
                            si = this.itemList.addItem((byte) 0, cf.id, GameSave.teamItems[i][1], cf.name, cf.data, null);
                        }
                    } else if (this.selectedTab == (byte) 1) {
                        if (cf.grade == 3) {
                            si = this.itemList.addItem((byte) 0, cf.id, GameSave.teamItems[i][1], cf.name, cf.data, null);
                        }
                    } else if (this.selectedTab == (byte) 2) {
                        if (cf.grade == 9) {
                            si = this.itemList.addItem((byte) 0, cf.id, GameSave.teamItems[i][1], cf.name, cf.data, null);
                        }
                    } else if (this.selectedTab == (byte) 3 && (cf.grade == 4 || cf.grade == 6)) {
                        si = this.itemList.addItem((byte) 0, cf.id, GameSave.teamItems[i][1], cf.name, cf.data, null);
                    }
                    if (si != null) {
                        // Armor rows hide the badge, and the icon marks the armor being worn.
                        // Medicine rows show the icon on the current shortcut and use badge frame
                        // 5. Ammo rows use frame 7.
                        if (this.selectedTab == (byte) 2) {
                            si.setShowBadge(false);
                            SlotEntry item = GameSave.playerStats.getArmor();
                            if (item != null && item.code == cf.alias) {
                                si.setShowIcon(true);
                            }
                        } else if (this.selectedTab == (byte) 0) {
                            if (GameSave.playerStats.getShortcutItemNum() == cf.id) {
                                si.setShowIcon(true);
                            }
                            si.setBadgeFrame(5);
                        } else if (this.selectedTab == (byte) 1) {
                            si.setBadgeFrame(7);
                        }
                    }
                }
                i++;
            }
            this.itemList.setScrollOffset(saveOffset);
        }
    }
}
