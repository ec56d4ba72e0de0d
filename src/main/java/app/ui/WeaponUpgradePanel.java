/*
 * A panel for raising the level of the team's weapons and unlocking ammo types for gun weapons,
 * both paid in diamonds. selectedIndex picks from GameSave.teamWeapons; keys or arrow taps change
 * it, and each key or tap handler ends with refreshView, which rebuilds the stat labels, the
 * next-level preview, the ammo lock animations and the single unlock button over the first locked
 * ammo. The upgrade button or confirm key leads to tryUpgrade's confirmation prompt, and
 * upgradeWeapon applies the level-up after a one-second delay. The upgrade cap is getAttackRange,
 * replaced by 10 when WeaponRegistry.isWeaponLocked, and the upgrading flag stops new prompts and
 * unlock clicks while a delayed task is pending.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;
import net.Callback2;
import net.ClickListener;
import com.badlogic.gdx.utils.Timer;

public class WeaponUpgradePanel extends BasePanel implements ItemButton.Listener, ClickListener {

    /**
     * Set by the constructor and set to null when key 11 closes the panel.
     */
    public static WeaponUpgradePanel instance;

    /**
     * Its track index follows the selected weapon's kind, set in refreshView.
     */
    private TrackPlayer backgroundAnim;
    private TrackPlayer waveAnim;
    /**
     * One lock animation for each of the three ammo slots, indexed by slot in drawWeapon.
     */
    private TrackPlayer[] bullockAnims;
    private CanvasImage weaponBigImage;
    private CanvasImage arrowImage;
    private CanvasImage eImage;
    private CanvasImage moneyImage;
    private CanvasImage diamondImage;

    /**
     * 面板左边界 X 坐标（像素）
     */
    private int leftX;

    /**
     * 面板顶边界 Y 坐标（像素）
     */
    private int topY;

    /**
     * 内容区域宽度（像素），即左右箭头之间的可用宽度
     */
    private int innerWidth;

    /**
     * 面板整体高度（像素）
     */
    private int cardHeight;

    /**
     * 武器大图的 X 坐标
     */
    private int columnX;

    /**
     * 武器大图的 Y 坐标
     */
    private int columnY;

    private int statsX;
    private int statsY;

    //弹药位置
    private byte slotSize;
    private int slotsX;
    private int slotsY;
    private int slotRowWidth;
    private int slotHeight;

    private int detailY;
    private int levelX;
    private int levelY;
    private int maxWidth;
    private int textGap;

    /**
     * With modeOff (0) the confirm key upgrades; with modeOn (1) it unlocks the first locked ammo.
     * Keys 6 and 1 switch modes, and it drops back to 0 once no locked ammo remains.
     */
    private byte modeFlag;
    /**
     * A weapon one level above the selected one, or null at the cap.
     */
    private Weapon previewUnit;
    private int selectedIndex;
    private final byte modeOff;
    private final byte modeOn;

    private StatusPanel statsView;

    UnlockButton hoverButton;

    /**
     * True from a confirmed upgrade or unlock until its one-second task runs.
     */
    boolean upgrading;
    /**
     * 属性面板与价格显示区域
     */
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    private ItemButton upgradeButton;

    public WeaponUpgradePanel() {
        modeOff = 0;
        modeOn = 1;
        panelX = 9;
        panelY = 185;
        panelWidth = Screen.width - 20;
        panelHeight = 95;
        instance = WeaponUpgradePanel.this;
        backgroundAnim = ViewUtil.loadAniIfMissing(null, "/sys/ui_weabg.av", 2, true);
        backgroundAnim.setTrackIndex(2);
        waveAnim = ViewUtil.loadAniIfMissing(null, "/sys/ui_wealv.av", 2, true);
        bullockAnims = new TrackPlayer[3];
        for (int i = 0; i < bullockAnims.length; ++i) {
            bullockAnims[i] = ViewUtil.loadAniIfMissing(null, "/sys/ui_bullock.av", 2, true);
        }
        weaponBigImage = ViewUtil.loadImage("/weapon_ui/ui_wea_big.png", 2);
        arrowImage = ViewUtil.loadImage("/sys/ui_arrow_w.png", 2);
        eImage = ViewUtil.loadImage("/sys/ui_e.png", 2);
        moneyImage = ViewUtil.loadImage("/sys/small_money.png", 2);
        diamondImage = ViewUtil.loadImage("/pay/button_diamond.png", 2);
        leftX = getContentX() + 2;
        topY = getBarY() + 3;
        // E.g. Screen.width 800 gives innerWidth 780, columnX leftX+260 and statsX leftX+520-110 =
        // leftX+410.
        innerWidth = Screen.width - 20;
        cardHeight = 160;
        columnX = this.leftX + (this.innerWidth / 3);
        columnY = 80;
        statsX = (this.leftX + ((this.innerWidth * 2) / 3)) - 110;
        statsY = 40;
        slotSize = 20;
        // Three slots of 20 plus a 4-pixel gap give a 72-pixel row, 24 high, centred under columnX
        // at columnX-36.
        slotRowWidth = (this.slotSize + 4) * 3;
        slotHeight = this.slotSize + 4;
        slotsX = this.columnX - (this.slotRowWidth / 2);
        //子弹栏位于武器动画下方
        slotsY = columnY + backgroundAnim.getBoundingBox()[1] + backgroundAnim.getBoundingBox()[3] + 5;
        detailY = 30;
        levelX = getContentX() + 2;
        maxWidth = Screen.width - 20;
        levelY = getBarY() + 15;
        textGap = 13;
        statsView = new StatusPanel(panelX, panelY, panelWidth, panelHeight);
        // Runs before upgradeButton exists; refreshView does not use the button.
        refreshView();
        //升级按钮居中放在子弹栏与面板底部之间
        int buttonX = leftX + (innerWidth - 350) / 2;
        int buttonY = slotsY + slotHeight + (topY + cardHeight - slotsY - slotHeight - 35) / 2;
        upgradeButton = new ItemButton("Upgrade", buttonX, buttonY, 350, 35);
        upgradeButton.setListener(this);
    }


    /**
     * Only asks for confirmation, with action code 7; no diamonds are spent here. Cost is ammoCost
     * times the next level, e.g. ammoCost 5 at level 2 costs 15. When short of diamonds,
     * dismissing the notice opens the note panel.
     */
    private void tryUpgrade() {
        if (GameSave.teamWeapons == null)
            return;
        int d = GameSave.teamWeapons[selectedIndex].getAttackRange();
        if (WeaponRegistry.isWeaponLocked())
            d = 10;
        if (GameSave.teamWeapons[selectedIndex].level >= d)
            return;
        int cost = WeaponRegistry.getWeaponInfo(GameSave.teamWeapons[selectedIndex].typeId).ammoCost * (GameSave.teamWeapons[selectedIndex].level + 1);
        if (GameSave.getTotalDiamond() >= cost)
        {
            if (!upgrading)
                PathManager.requestAction(LangText.localize("确定花费") + " " + cost + " " + LangText.localize("钻石") + " "
                        + LangText.localize("升级武器吗?"), (byte) 7);
        }
        else
        {
            PathManager.requestTargetWith(LangText.localize("钻石不足"), new Callback2() {
                @Override
                public void onCancel() {
                }
                @Override
                public void onDismiss() {
                    GameScreen2.instance.openNotePanel();
                }
                @Override
                public void onConfirm() {
                }
            });
        }
    }

    private void drawHeader2(Graphics g) {
        drawTopInfo(g, 10, 5);
    }

    /**
     * Uses the same cap and cost formula as tryUpgrade; cyan means affordable, red not, and a zero
     * cost draws nothing.
     */
    private void drawCost(Graphics g) {
        if (GameSave.teamWeapons == null)
            return;
        if (GameSave.teamWeapons.length == 0)
            return;
        int cap = GameSave.teamWeapons[selectedIndex].getAttackRange();
        if (WeaponRegistry.isWeaponLocked())
            cap = 10;
        if (GameSave.teamWeapons[selectedIndex].level >= cap)
        {
            CommonUtil.drawShadowText(g, "LEVEL MAX", panelX + 10, panelY + 40, 0xffff00, 0, 9);
            return;
        }
        int cost = WeaponRegistry.getWeaponInfo(GameSave.teamWeapons[selectedIndex].typeId).ammoCost * (GameSave.teamWeapons[selectedIndex].level + 1);
        if (cost > 0)
        {
            g.drawImage(diamondImage, panelX + 22, panelY + 37 + 14, 18);
            if (GameSave.getTotalDiamond() >= cost)
            {
                g.setColor(0x23DDFF);
            }
            else
            {
                g.setColor(0xF43333);
            }
            g.drawString(cost + " / " + GameSave.getTotalDiamond(), panelX + 42, panelY + 37 + 14, 17);
            g.resetColor();
        }
    }

    //武器信息
    private void drawWeapon(Graphics g) {
        if (GameSave.teamWeapons != null)
        {
            // Weapons of kind 1 are drawn 15 pixels lower.
            int offsetY = GameSave.teamWeapons != null && GameSave.teamWeapons[selectedIndex].kind == 1 ? 15 : 0;
            backgroundAnim.render(g, columnX, columnY + offsetY);
            //大图按武器数量纵向分帧
            int frameHeight = weaponBigImage.getHeight() / WeaponRegistry.weaponInfoCount;
            g.drawFrame(weaponBigImage, weaponBigImage.getWidth(), frameHeight, GameSave.teamWeapons[selectedIndex].iconFrame, columnX, columnY + offsetY, 18);
            //不加这个动画框不更新
            if (GameScreen.instance.frameCount % 2 == 0)
            {
                backgroundAnim.advance(true);
            }
            // -37是y轴上移动
            CommonUtil.drawShadowText(g, "Lv " + GameSave.teamWeapons[selectedIndex].level + "/"
                    + GameSave.teamWeapons[selectedIndex].getAttackRange(), columnX, columnY + offsetY - 37, 0xffff00, 0, 9);
            drawWeaponStats(g, GameSave.teamWeapons[selectedIndex], previewUnit, statsX, statsY, detailY, 0);
            // An arrow shows only when a neighbour exists in that direction; frameParity makes it
            // wobble.
            if (selectedIndex > 0)
            {
                g.drawFrame(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight(), 0, leftX + 15 + GameScreen.instance.frameParity, topY + (cardHeight / 2), 20);
            }
            if (selectedIndex < GameSave.teamWeapons.length - 1)
            {
                g.drawFrame(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight(), 1, leftX + innerWidth - 15 - GameScreen.instance.frameParity, topY + (cardHeight / 2), 17);
            }
            // Ammo slots are drawn only for weapons not of kind 1, which are cast to GunWeapon
            // below.
            if (GameSave.teamWeapons[selectedIndex].kind != 1)
            {
                // 三层边框底色
                g.setColor(0x636564);
                g.fillRect(this.slotsX - 2, this.slotsY - 2, this.slotRowWidth + 4, this.slotHeight + 4);
                g.setColor(0x474948);
                g.fillRect(this.slotsX - 1, this.slotsY - 1, this.slotRowWidth + 2, this.slotHeight + 2);
                g.setColor(0x0B0E0A);
                g.fillRect(this.slotsX, this.slotsY, this.slotRowWidth, this.slotHeight);
                //子弹列
                int[] arr = WeaponRegistry.getDamageArray(GameSave.teamWeapons[selectedIndex]);
                int[] arr1 = WeaponRegistry.getWeaponArray(GameSave.teamWeapons[selectedIndex]);
                boolean ifbtn = false;
                // Only the first locked slot can get track 1; when the map is hidden it needs
                // modeOn, otherwise it always does. Later locked slots get track 0. E.g. ammo
                // {1,2,3} with {1} usable marks slot 2 and leaves slot 3 plain.
                for (int slot = 0; slot < arr.length; ++slot)
                {
                    BasePanel.drawItemIcon(g, ItemManager.getOrCreateItem(ItemManager.getIdByCode(arr[slot])).data, this.slotsX + 2 + (this.slotSize + 4) * slot, this.slotsY + 2, 9, true);
                    //未解锁的子弹显示锁动画，只有第一个可以激活
                    if (!CommonUtil.contains(arr1, arr[slot]))
                    {
                        if (ifbtn == false)
                        {
                            if (MapController.hidden) {
                                if (modeFlag != 1) {
                                    bullockAnims[slot].setTrackIndex(0);
                                } else {
                                    bullockAnims[slot].setTrackIndex(1);
                                    ifbtn = true;
                                }
                            } else {
                                bullockAnims[slot].setTrackIndex(1);
                                ifbtn = true;
                            }
                        }
                        else
                        {
                            bullockAnims[slot].setTrackIndex(0);
                        }
                        bullockAnims[slot].render(g, this.slotsX + this.slotSize / 2 + 2 + (this.slotSize + 4) * slot, this.slotsY + this.slotSize / 2 + 2);
                        if (GameScreen.instance.frameCount % 3 == 0)
                        {
                            bullockAnims[slot].advance(true);
                        }
                    }
                    //子弹是否是装备着的
                    if (arr[slot] == ((GunWeapon) GameSave.teamWeapons[selectedIndex]).getAmmoNum())
                    {
                        g.drawImage(eImage, this.slotsX + 2 + (this.slotSize + 4) * slot + 20, this.slotsY + 2, 12);
                    }
                }
            }

            if (upgradeButton != null)
            {
                int d = GameSave.teamWeapons[selectedIndex].getAttackRange();
                if (WeaponRegistry.isWeaponLocked())
                    d = 10;
                // The button is drawn as usable only while the level is below the cap.
                upgradeButton.draw(g, GameSave.teamWeapons[selectedIndex].level < d);
            }
        }
    }

    //预览武器
    private void preparePreview() {
        // Builds a fresh weapon of the same type and calls levelUp(false) level+1 times, e.g. four
        // times for level 3, so the preview sits one level higher.
        if (GameSave.teamWeapons != null)
        {
            previewUnit = null;
            int d = GameSave.teamWeapons[selectedIndex].getAttackRange();
            if (WeaponRegistry.isWeaponLocked())
                d = 10;
            if (GameSave.teamWeapons[selectedIndex].level < d)
            {
                //预览下一级的武器
                previewUnit = WeaponRegistry.createWeapon(GameSave.teamWeapons[selectedIndex].typeId);
                for (int i = 0; i < GameSave.teamWeapons[selectedIndex].level; ++i)
                {
                    previewUnit.levelUp(false);
                }
                previewUnit.levelUp(false);
            }
        }
    }

    //刷新布局
    private void refreshView() {
        if (GameSave.teamWeapons == null)
        {
            return;
        }
        // Order matters: labels and track are reset before the preview, lock frames restart at 0,
        // and the unlock button is rebuilt last.
        Weapon weap = GameSave.teamWeapons[selectedIndex];
        statsView.clear();
        statsView.setLabels(weap.tag, "|");
        backgroundAnim.setTrackIndex(GameSave.teamWeapons[selectedIndex].kind);
        preparePreview();
        for (int i = 0; i < bullockAnims.length; ++i)
        {
            bullockAnims[i].setFrameIndex(0);
        }
        createFirstLockButton();
    }


    //获取第一个没解锁的按钮
    private void createFirstLockButton() {
        // Removing all children first keeps at most one UnlockButton, placed over the first ammo
        // not yet usable.
        clearChildren();
        hoverButton = null;
        if (GameSave.teamWeapons == null) return;
        if (GameSave.teamWeapons.length == 0) return;
        if (GameSave.teamWeapons[selectedIndex].kind != 1)
        {
            int[] arr = WeaponRegistry.getDamageArray(GameSave.teamWeapons[selectedIndex]);
            int[] arr1 = WeaponRegistry.getWeaponArray(GameSave.teamWeapons[selectedIndex]);
            for (int i = 0; i < arr.length; i++)
            {
                if (!CommonUtil.contains(arr1, arr[i]))
                {
                    hoverButton = new UnlockButton();
                    hoverButton.setBounds(columnX - slotRowWidth / 2 + 4 + (slotSize + 2) * i, slotsY, slotSize + 2, slotSize + 2);
                    hoverButton.setListener(this);
                    hoverButton.setSlotIndex(arr[i]);
                    addChild(hoverButton);
                    break;
                }
            }
        }
        //这个代表全解锁了
        if (hoverButton == null)
        {
            modeFlag = 0;
        }
    }

    // 未解锁按钮的回调点
    @Override
    public void onButtonClicked(Actor unlockButton) {
        // Ignored while an upgrade or unlock is pending. The price is the altAmount of the ammo's
        // item.
        if (upgrading)
        {
            return;
        }
        Log.debugLog("点击了解锁子弹按钮");
        int index = ((UnlockButton) unlockButton).getSlotIndex();
        AmmoConfig info = BulletManager.getAmmo(index);
        if (info != null)
        {
            String name = info.name;
            // The unlock price is the diamond price (altAmount) of the ammo's item.
            int diamondPrice = ItemManager.getOrCreateItem(ItemManager.getIdByCode(index)).altAmount;
            if (GameSave.getTotalDiamond() >= diamondPrice)
            {
                {
                    PathManager.requestActionWith(LangText.localize("确定花费") + " " + diamondPrice + " " + LangText.localize("钻石") + " " + LangText.localize("解锁") + " " + name + "？", (byte) 9, new Callback2() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onConfirm() {
                            Log.debugLog("点击了确定购买");
                            // Nothing changes unless spendDiamond succeeds; the ammo id is then
                            // added to the usable list if absent.
                            if (GameSave.spendDiamond(diamondPrice))
                            {
                                {
                                    //先把未解锁的子弹加到列表
                                    int[] arr = ((GunWeapon) GameSave.teamWeapons[selectedIndex]).getCanUseAmmo();
                                    if (!CommonUtil.contains(arr, index))
                                    {
                                        int[] allBullets = CommonUtil.appendInt(arr, index);
                                        ((GunWeapon) GameSave.teamWeapons[selectedIndex]).setCanUseAmmo(allBullets);
                                        int RealNo = ItemManager.getIdByCode(index);
                                        ItemManager.getOrCreateItem(RealNo);
                                        // An empty stock is topped up once: 10 rounds for item ids
                                        // 207, 211, 212 and 214, 50 otherwise.
                                        if (ItemManager.getItemCount(RealNo) <= 0)
                                        {
                                            ItemManager.addItem(RealNo, RealNo == 207 || RealNo == 211 || RealNo == 212 || RealNo == 214 ? 10 : 50);
                                        }
                                        upgrading = true;
                                        SoundRegistry.playEffect(80);
                                        //延迟
                                        Timer.schedule(new Timer.Task() {
                                            @Override
                                            public void run() {
                                                PathManager.requestTarget(LangText.localize("解锁成功!"));
                                                WeaponUpgradePanel.this.clearChildren();
                                                WeaponUpgradePanel.this.hoverButton = null;
                                                WeaponUpgradePanel.this.upgrading = false;
                                            }
                                        }, 1.0f);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            else
            {
                PathManager.requestTargetWith(LangText.localize("钻石不足") + diamondPrice, new Callback2() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDismiss() {
                        GameScreen2.instance.openNotePanel();
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        }
    }

    @Override
    public void onClick() {
        // Triggered by the upgrade button's listener.
        tryUpgrade();
    }

    @Override
    public boolean isFinished() {
        if (super.isFinished()) {
            return true;
        }
        // While the base panel is not finished, this closes the sub screen and reports false.
        GameScreen2.instance.closeSubScreen();
        return false;
    }

    @Override
    public boolean canMove(int key) {
        if (super.canMove(key))
        {
            return true;
        }
        // Keys menu, 8 and 10 confirm by mode; 2 and 5 step the weapon within 0 to length-1; 1 and
        // 6 switch mode; 11 closes. Every key then refreshes the view and is consumed.
        if (key == KeyCodes.keyMenu || key == 8 || key == 10)
        {
            if (modeFlag == modeOff)
            {
                tryUpgrade();
            }
            else if (modeFlag == modeOn)
            {
                if (hoverButton != null)
                {
                    onButtonClicked(hoverButton);
                }
            }
        }
        else if (key == 2 || key == 5)
        {
            selectedIndex = ViewUtil.stepToward(selectedIndex, 0, GameSave.teamWeapons.length - 1, key, false);
        }
        else if (key == 1)
        {
            if (modeFlag == modeOn)
            {
                modeFlag = modeOff;
            }
        }
        else if (key == 6)
        {
            if (modeFlag == modeOff)
            {
                modeFlag = modeOn;
            }
        }
        else if (key == 11)
        {
            isFinished();
            WeaponUpgradePanel.instance = null;
        }
        refreshView();
        return true;
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        if (super.canMoveTo(x, y)) {
            return true;
        }
        // A pointer position not taken by the base panel is tested against the upgrade button.
        if (upgradeButton != null)
        {
            upgradeButton.handleClick(x, y);
        }
        return true;
    }


    @Override
    public void render(Graphics g) {
        // Children are rendered last so the unlock button sits above the slots.
        super.drawBackground(g);
        drawHeaderBar(g, 7);
        drawWeapon(g);
        drawHeader2(g);
        statsView.draw(g);
        drawCost(g);
        drawBorderOrnaments(g, (byte) 1);
        super.render(g);
    }


    @Override
    public boolean checkHit(int count, int key, int types) {
        // The base handler still runs, but the event is always consumed.
        super.checkHit(count, key, types);
        return true;
    }

    //点击左右箭头切换武器
    @Override
    public boolean checkCollision(int pointer, int x, int y) {
        // Taps are tested as 1x1 rectangles; the left arrow box starts at leftX-5, the right at
        // leftX+innerWidth-20, and the view refreshes after any tap.
        if (super.checkCollision(pointer, x, y)) {
            return true;
        }
        //左
        if (CommonUtil.rectOverlaps(x, y, 1, 1, leftX - 5, topY + cardHeight / 2 - arrowImage.getHeight() / 2, arrowImage.getWidth(), arrowImage.getHeight()))
        {
            selectedIndex = ViewUtil.stepToward(selectedIndex, 0, GameSave.teamWeapons.length - 1, 2, false);
        }
        //右
        if (CommonUtil.rectOverlaps(x, y, 1, 1, leftX + innerWidth - 20, topY + cardHeight / 2 - arrowImage.getHeight() / 2, arrowImage.getWidth(), arrowImage.getHeight()))
        {
            selectedIndex = ViewUtil.stepToward(selectedIndex, 0, GameSave.teamWeapons.length - 1, 5, false);
        }
        refreshView();
        return true;
    }

    public void upgradeWeapon() {
        // The weapon's own tryUpgrade decides success; on success the level rises after one second
        // and the view refreshes then, on failure a message shows for 500.
        boolean isUpgrade = GameSave.teamWeapons[selectedIndex].tryUpgrade();
        if (isUpgrade)
        {
            upgrading = true;
            SoundRegistry.playEffect(80);
            // The level-up happens after a one-second delay. selectedIndex is read when the task
            // is scheduled, not when it runs.
            final int upgradeIndex = selectedIndex;
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    //点击升级，进行了具体的数据提升
                    GameSave.teamWeapons[upgradeIndex].levelUp(true);
                    //提示升级成功
                    PathManager.requestGo(LangText.localize("升级成功"));
                    refreshView();
                    upgrading = false;
                }
            }, 1.0f);
        }
        else
        {
            PathManager.requestWalk("升级失败", 500);
        }

    }

    @Override
    public boolean checkRange(int count, int key, int types) {
        // The base handler still runs, but the event is always consumed.
        super.checkRange(count, key, types);
        return true;
    }
}
