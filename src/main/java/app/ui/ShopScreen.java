/*
 * Top-level shop menu. The constructor builds a list of localized labels whose entries depend on
 * game mode, stage, unlock flags, the cheat flag, whether charging is allowed and the VIP level,
 * then places it in a MenuWidget. Keys and pointer events are forwarded to the list:
 * checkCollision presses it, checkHit drags it and checkRange releases it. A choice made with a
 * confirm key, or a press that the list reports as 2, reaches handleItemChosen. That method
 * matches the selected label against the same localized strings and either adds a child panel or
 * shows a message through PathManager.requestGo.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import drawing.Graphics;
import net.ResultCallback;

public class ShopScreen extends BasePanel implements ResultCallback {
    private int contentX;
    private int boxX;
    private int itemY;
    private int itemHeight;
    private MenuWidget itemList;
    private ScrollText infoPanel;
    private byte mode;
    private final byte TYPE_ITEMS = 0;
    private final byte TYPE_POTIONS = 1;
    private final byte TYPE_EQUIPMENT = 2;
    public static byte[] sharedBuffer;
    public static boolean loaded;

    public ShopScreen() {
        // Each appendString result is reassigned, so the order of these calls is the order of the
        // menu entries.
        String[] item = new String[0];
        // In mode 1 the entries depend on the stage; any stage other than 1 or 2 adds no game
        // entries here. Stages 1 and 2 differ only in which finished event (3004 or 412) unlocks
        // the upgrade entry.
        if (GameSave.isMode(1)) {
            if (GameState2.stage == 1) {
                item = CommonUtil.appendString(item, LangText.localize("购买药品"));
                if (Cheats.enabled || GameSave.openBuyWeaponUi) {
                    item = CommonUtil.appendString(item, LangText.localize("购买武器"));
                }
                if (Cheats.enabled || GameSave.openBuyArmorUi) {
                    item = CommonUtil.appendString(item, LangText.localize("购买防具"));
                }
                item = CommonUtil.appendString(item, LangText.localize("购买弹药"));
                if (Cheats.enabled || CommonUtil.containsInt(GameSave.finishedEvents, 3004) || GameSave.openUpgradeSkillUi) {
                    item = CommonUtil.appendString(item, LangText.localize("升级武器"));
                }
            } else if (GameState2.stage == 2) {
                item = CommonUtil.appendString(item, LangText.localize("购买药品"));
                if (Cheats.enabled || GameSave.openBuyWeaponUi) {
                    item = CommonUtil.appendString(item, LangText.localize("购买武器"));
                }
                if (Cheats.enabled || GameSave.openBuyArmorUi) {
                    item = CommonUtil.appendString(item, LangText.localize("购买防具"));
                }
                item = CommonUtil.appendString(item, LangText.localize("购买弹药"));
                if (Cheats.enabled || CommonUtil.containsInt(GameSave.finishedEvents, 412) || GameSave.openUpgradeSkillUi) {
                    item = CommonUtil.appendString(item, LangText.localize("升级武器"));
                }
            }
        } else if (GameSave.isMode(2)) {
            item = CommonUtil.appendString(item, LangText.localize("购买药品"));
            item = CommonUtil.appendString(item, LangText.localize("购买武器"));
            item = CommonUtil.appendString(item, LangText.localize("购买防具"));
            item = CommonUtil.appendString(item, LangText.localize("购买弹药"));
            item = CommonUtil.appendString(item, LangText.localize("升级武器"));
        }
        // Charging entries always come after the game entries. Outside mode 2 a non-VIP player
        // sees the VIP upgrade, a level-1 VIP sees the higher tier, and any other level sees
        // neither.
        if (GameConfig.isChargeAllowed()) {
            item = CommonUtil.appendString(item, LangText.localize("购买金币"));
            item = CommonUtil.appendString(item, LangText.localize("购买钻石"));
            if (GameConfig.isAppleVipEnabled() && !GameSave.isMode(2)) {
                if (!GameState.hasVip()) {
                    item = CommonUtil.appendString(item, LangText.localize("升级VIP"));
                } else if (GameState.vipLevel == 1) {
                    item = CommonUtil.appendString(item, LangText.localize("升级至尊VIP"));
                }
            }
        }
        // Layout: the highlighted header row starts 12 px below the bar, and the list starts
        // itemHeight + 10 = 23 px below that; for example a bar at y 40 gives itemY 52 and a list
        // top of 75.
        this.contentX = getContentX();
        this.boxX = Screen.width - 20;
        this.itemY = getBarY() + 12;
        this.itemHeight = 13;
        int menuX = getContentX() + 10;
        int menuWidth = Screen.width - 35;
        int menuHeight = Screen.height - getButtonsWidth() - 55;
        this.itemList = new MenuWidget((byte) 1, menuX, this.itemY + this.itemHeight + 10, menuWidth, menuHeight, 5, CommonUtil.getMode() + 10, 10);
        this.itemList.addItems(item);
        this.mode = 0;
    }

    /**
     * The flag argument is not read; this constructor only sets mode 2, which selects the info
     * branch of render.
     */
    public ShopScreen(byte flag) {
        this.mode = 2;
    }

    @Override
    public boolean canMove(int key) {
        // Keys are handled here only when the base panel did not take them; the method returns
        // true either way.
        if (!super.canMove(key)) {
            if (key != KeyCodes.keyMenu && key != 8 && key != 10) {
                if (key == 11) {
                    notifyCallback();
                } else if (key == 1 || key == 6) {
                    // Only keys 1 and 6 move the list; other keys not listed above are ignored.
                    this.itemList.handleKey(key, true);
                }
            } else {
                handleItemChosen();
            }
            return true;
        }
        return true;
    }

    /**
     * Branches by comparing the selected label with freshly localized strings, so these literals
     * must stay identical to the ones used in the constructor. The two VIP labels both open the
     * battle screen's reward panel.
     */
    private void handleItemChosen() {
        if (!this.itemList.getSelectedName().equals(LangText.localize("升级VIP")) && !this.itemList.getSelectedName().equals(LangText.localize("升级至尊VIP"))) {
            if (this.itemList.getSelectedName().equals(LangText.localize("购买金币"))) {
                GameScreen2.instance.openStorePanel();
            } else if (this.itemList.getSelectedName().equals(LangText.localize("购买钻石"))) {
                GameScreen2.instance.openNotePanel();
            } else if (this.itemList.getSelectedName().equals(LangText.localize("购买药品"))) {
                // In mode 1 medicine opens when the unlock flag or cheats are set, or when
                // vipLevel is 2; otherwise the player gets a message that depends on whether
                // charging is allowed.
                if (GameSave.currentMode == 1) {
                    if (!GameSave.openBuyMedicineUi && !Cheats.enabled) {
                        if (GameState.hasVip() && GameState.vipLevel == 2) {
                            this.addChild(new ShopPanel(3, 1, false));
                            return;
                        }
                        if (GameConfig.isChargeAllowed()) {
                            PathManager.requestGo(LangText.localize("永久SVIP直接开启"));
                        } else {
                            PathManager.requestGo(LangText.localize("暂未开启"));
                        }
                        return;
                    }
                    this.addChild(new ShopPanel(3, 1, false));
                    return;
                }
                // Mode 2 requires any VIP level, with the same charge-dependent message otherwise.
                if (GameSave.currentMode == 2) {
                    if (GameState.hasVip()) {
                        this.addChild(new ShopPanel(3, 2, false));
                    } else if (GameConfig.isChargeAllowed()) {
                        PathManager.requestGo(LangText.localize("仅限VIP用户使用"));
                    } else {
                        PathManager.requestGo(LangText.localize("暂未开启"));
                    }
                }
            } else if (this.itemList.getSelectedName().equals(LangText.localize("购买弹药"))) {
                // Same gate as medicine in mode 1, but it opens ShopPanel(2, 2); in mode 2 ammo
                // always opens.
                if (GameSave.currentMode == 1) {
                    if (!GameSave.openBuyAmmoUi && !Cheats.enabled) {
                        if (GameState.hasVip() && GameState.vipLevel == 2) {
                            this.addChild(new ShopPanel(2, 2, false));
                            return;
                        }
                        if (GameConfig.isChargeAllowed()) {
                            PathManager.requestGo(LangText.localize("SVIP直接开启"));
                        } else {
                            PathManager.requestGo(LangText.localize("暂未开启"));
                        }
                        return;
                    }
                    this.addChild(new ShopPanel(2, 2, false));
                    return;
                }
                if (GameSave.currentMode == 2) {
                    this.addChild(new ShopPanel(2, 2, false));
                }
            } else if (this.itemList.getSelectedName().equals(LangText.localize("购买防具"))) {
                // Armor and weapons in mode 1 need only the unlock flag or cheats, with no VIP
                // path; in mode 2 they need any VIP level.
                if (GameSave.currentMode == 1) {
                    if (!Cheats.enabled && !GameSave.openBuyArmorUi) {
                        PathManager.requestGo(LangText.localize("暂未开启"));
                        return;
                    }
                    this.addChild(new ShopPanel(4, 1, false));
                    return;
                }
                if (GameSave.currentMode == 2) {
                    if (GameState.hasVip()) {
                        this.addChild(new ShopPanel(4, 2, false));
                    } else if (GameConfig.isChargeAllowed()) {
                        PathManager.requestGo(LangText.localize("仅限VIP用户使用"));
                    } else {
                        PathManager.requestGo(LangText.localize("暂未开启"));
                    }
                }
            } else if (this.itemList.getSelectedName().equals(LangText.localize("购买武器"))) {
                if (GameSave.currentMode == 1) {
                    if (!Cheats.enabled && !GameSave.openBuyWeaponUi) {
                        PathManager.requestGo(LangText.localize("暂未开启"));
                        return;
                    }
                    this.addChild(new ShopPanel(1, 2, false));
                    return;
                }
                if (GameSave.currentMode == 2) {
                    if (GameState.hasVip()) {
                        this.addChild(new ShopPanel(1, 2, false));
                    } else if (GameConfig.isChargeAllowed()) {
                        PathManager.requestGo(LangText.localize("仅限VIP用户使用"));
                    } else {
                        PathManager.requestGo(LangText.localize("暂未开启"));
                    }
                }
            } else if (this.itemList.getSelectedName().equals(LangText.localize("升级武器"))) {
                // In mode 1 stage 1 the upgrade needs vipLevel 2, even though the constructor may
                // list the entry; later stages and mode 2 open it directly.
                if (GameSave.currentMode == 1) {
                    if (GameState2.stage == 1) {
                        if (GameState.hasVip() && GameState.vipLevel == 2) {
                            this.addChild(new WeaponUpgradePanel());
                        } else if (GameConfig.isChargeAllowed()) {
                            PathManager.requestGo(LangText.localize("仅限SVIP使用"));
                        } else {
                            PathManager.requestGo(LangText.localize("暂未开启"));
                        }
                        return;
                    }
                    this.addChild(new WeaponUpgradePanel());
                } else if (GameSave.currentMode == 2) {
                    this.addChild(new WeaponUpgradePanel());
                }
            }
        } else {
            GameScreen.instance.battleScreen.openRewardPanel();
        }
    }

    @Override
    public boolean canMoveTo(int pressX, int pressY) {
        if (!super.canMoveTo(pressX, pressY)) {
            // Only a handlePress result of 2 counts as a choice; any other value just updates the
            // list.
            if (this.itemList.handlePress(pressX, pressY) == 2) {
                handleItemChosen();
            }
            return true;
        }
        return true;
    }

    @Override
    public void render(Graphics g) {
        if (this.mode == 0) {
            drawBackground(g);
            drawHeaderBar(g, (byte) 4);
            g.setColor(7698294);
            // Fills the header row in a fixed colour across boxX pixels, behind the top info and
            // the list.
            g.fillRect(this.contentX, this.itemY, this.boxX, this.itemHeight);
            g.resetColor();
            drawTopInfo(g, 10, 5);
            this.itemList.paint(g);
            drawBottomBar(g, (byte) 2);
        } else {
            if (this.mode == 2) {
                drawBackground(g);
                drawHeaderBar(g, (byte) 4);
                drawTitle(g, "Buy info");
                this.infoPanel.render(g);
                // Input for the info panel is polled during render, once per frame.
                this.infoPanel.handleInput();
                drawBottomBar(g, (byte) 2);
            }
        }
        // Called after this screen's own drawing, so whatever the base panel draws lands on top of
        // it.
        super.render(g);
    }

    @Override
    public boolean checkHit(int pointerId, int pressX, int pressY) {
        if (!super.checkHit(pointerId, pressX, pressY)) {
            if (this.mode == 0) {
                // Drag is forwarded only in menu mode.
                this.itemList.drag(pressX, pressY);
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean checkCollision(int pointerId, int pressX, int pressY) {
        if (!super.checkCollision(pointerId, pressX, pressY)) {
            if (this.mode == 0) {
                this.itemList.press(pressX, pressY);
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean checkRange(int pointerId, int pressX, int pressY) {
        // The base result is ignored; the list is released on every pointer-up.
        super.checkRange(pointerId, pressX, pressY);
        this.itemList.release(pressX, pressY);
        return true;
    }
}
