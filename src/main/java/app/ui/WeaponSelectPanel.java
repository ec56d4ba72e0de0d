/*
 * Shows the team's weapons one at a time, lets the player equip or take off the shown one and, for
 * guns, choose which usable ammo to load. In state 0 the player browses weapons by key or by
 * tapping arrows; in state 1 a cursor moves over the ammo slots. Key and pointer handlers change
 * GameSave.teamWeapons and GameSave.playerStats directly, then call refreshDescription so the text
 * box follows selectedIndex and subIndex. A tapped skill cell is stored in selectedType by
 * checkCollision and applied afterwards by checkRange, which jumps to the first weapon whose
 * attackType equals it.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import app.core.ResourceLoader;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;

public class WeaponSelectPanel extends BasePanel
{
    /**
     * The code tests the literals 0 (browsing weapons) and 1 (choosing ammo), which equal modeMain
     * and modeSub.
     */
    private byte state; // 界面状态
    /**
     * Index into the usable ammo list from WeaponRegistry.getWeaponArray, not into the drawn slot
     * row.
     */
    private int subIndex; // 子弹选择下标
    /**
     * Weapon id of the tapped skill cell, 0 when none is pending; checkCollision sets it, and
     * checkRange consumes and clears it.
     */
    int selectedType; // 已选择的武器类型
    private final byte modeMain = 0;
    private final byte modeSub = 1;

    int skillStartX = 20;
    int skillY = 35;
    /**
     * Ten skill cells share the width left after 20-pixel margins; a 480-pixel screen gives (480 -
     * 40) / 10 = 44 per cell.
     */
    int cellWidth = (Screen.width - 40) / 10;

    private TrackPlayer bgAnim; // 背景动画
    private TrackPlayer bgGlowAnim; // 背景闪光动画
    /**
     * One mask per slot position, indexed by slot.
     */
    private TrackPlayer[] bulletAnims; // 不可用子弹的遮罩动画
    private CanvasImage bigWeaponIcon; // 大武器图标
    private CanvasImage arrowIcon; // 左右切换箭头
    private CanvasImage greenSkillIcon;
    private CanvasImage graySkillIcon;
    /**
     * Index into GameSave.teamWeapons, starting at the player's equipped weapon when it is found.
     */
    private int selectedIndex; // 当前选中武器下标
    private int boxX; // 武器面板X坐标
    private int boxY; // 武器面板Y坐标
    private int boxWidth; // 武器面板宽度
    private int boxHeight; // 武器面板高度
    private int centerX; // 中心X坐标
    private int centerY; // 中心Y坐标
    private int rightX; // 右侧X坐标
    private int weaponStatsY; // 武器数值Y坐标
    private byte slotGap; // 子弹图标间距
    private int slotWidth; // 子弹格子宽度
    private int slotHeight; // 子弹格子高度
    private int slotsX; // 子弹格子X坐标
    private int slotsY; // 子弹格子Y坐标

    private int statsWidth; // 数值文本宽度
    private StatusPanel descBox; // 武器说明框

    public WeaponSelectPanel() {
        this.bgAnim = ViewUtil.loadAni("/sys/ui_weabg.av", 2);
        this.bgGlowAnim = ViewUtil.loadAni("/sys/ui_wealv.av", 2);
        this.bulletAnims = new TrackPlayer[3];
        for (int i = 0; i < this.bulletAnims.length; ++i) {
            this.bulletAnims[i] = ViewUtil.loadAni("/sys/ui_bullock.av", 2);
        }
        this.bigWeaponIcon = ViewUtil.loadImage("/weapon_ui/ui_wea_big.png", 2);
        this.arrowIcon = ViewUtil.loadImage("/sys/ui_arrow_w.png", 2);
        this.greenSkillIcon =ViewUtil. loadImage("/sys/weapon_skill_green_icon.png", 2);
        this.graySkillIcon =  ViewUtil.loadImage("/sys/weapon_skill_gray_icon.png", 2);

        // With no weapon, or no team weapon with the same id, selectedIndex keeps its default of
        // 0.
        if (GameSave.playerStats.getWeapon() != null) {
            for (int j = 0; j < GameSave.teamWeapons.length; ++j) {
                if (GameSave.teamWeapons[j].id == GameSave.playerStats.getWeapon().id) {
                    this.selectedIndex = j;
                    break;
                }
            }
        }
        this.boxX = this.getContentX() + 2;
        this.boxY = this.getBarY() + 3;
        this.boxWidth = Screen.width - 20;
        this.boxHeight = 140;
        this.centerX = this.boxX + this.boxWidth / 3;
        this.centerY = 100;
        this.rightX = this.boxX + this.boxWidth * 2 / 3 - 110;
        this.weaponStatsY = 58;
        this.slotGap = 20; // 子弹图标间距
        this.slotWidth = (20 + 4) * 3; // （子弹图标大小 + 边框）* 3
        this.slotHeight = 20 + 4; // 子弹格子高度（子弹图标大小 + 边框）
        this.slotsX = this.centerX - this.slotWidth / 2; // 子弹格子X坐标
        // Derived once from centerY 100; drawWeaponDetail draws slots only for weapons it also
        // places at centerY 100, so the row stays under the animation.
        this.slotsY = this.centerY + this.bgAnim.getCurrentFrameData()[1]  // 位于背景动画下方
                + this.bgAnim.getCurrentFrameData()[3] + 5;  // 加上边距
        this.statsWidth = 50;
        this.descBox = new StatusPanel(9, 190, Screen.width - 20, 80);
        // Fills the box before the first render.
        this.refreshDescription();
    }

    // 装备或卸下当前武器
    private void toggleEquip() {
        // Kind 2 is switched to 1 with the take-off sound; any other kind is switched to 2 with
        // the put-on sound and becomes the player's weapon.
        Weapon w = GameSave.teamWeapons[this.selectedIndex];
        if (w.kind == 2) {
            w.setKind((byte) 1);
            SoundRegistry.playEffect(GameConfig.putoffWeaponSound);
            if (GameSave.teamWeapons[this.selectedIndex].equals(GameSave.playerStats.getWeapon())) {
                GameSave.playerStats.clearWeapon();
                // When the player's current weapon is taken off, the first remaining kind-2 weapon
                // becomes current; if none is left, the player keeps no weapon.
                for (int i = 0; i < GameSave.teamWeapons.length; ++i) {
                    if (GameSave.teamWeapons[i].kind == 2) {
                        GameSave.playerStats.setWeapon(GameSave.teamWeapons[i]);
                        break;
                    }
                }
            }
        }
        else {
            // Other weapons keep their kind, so several can be kind 2 at once, and only the last
            // one equipped is the player's weapon.
            w.setKind((byte) 2);
            GameSave.playerStats.setWeapon(GameSave.teamWeapons[this.selectedIndex]);
            SoundRegistry.playEffect( GameConfig.putonWeaponSound);
        }
    }

    private void drawWeaponDetail(Graphics g) {
        Weapon weapon = GameSave.teamWeapons[this.selectedIndex];
        // Weapons with attackType 1 have no ammo slots and are drawn 20 pixels lower; centerY is a
        // field, so checkCollision tests the big icon where it was last drawn.
        if (weapon.attackType == 1) {
            this.centerY = 120;
        } else {
            this.centerY = 100;
        }
        this.weaponStatsY = 80;
        this.bgAnim.render(g, this.centerX, this.centerY);
        // The big icon is a strip of weaponInfoCount equal-height frames, and iconFrame picks this
        // weapon's frame.
        g.drawImage(this.bigWeaponIcon, this.bigWeaponIcon.getWidth(),
                this.bigWeaponIcon.getHeight() / WeaponRegistry.weaponInfoCount, weapon.iconFrame, this.centerX,
                this.centerY, 18);
        // Advancing only on even frames runs the animation at half speed.
        if (GameScreen.instance.frameCount % 2 == 0) {
            this.bgAnim.advance(true);
        }
        int level = weapon.level;
        CommonUtil.drawShadowText(g, "Lv " + level + "/" + weapon.getAttackRange(), this.centerX, this.centerY - 37,
                16776960, 0, 9);
        // Integer math divides by 100 before multiplying by rate: power 50 with a bonus of 120
        // gives 50 * 120 / 100 = 60, and with rate 3 that is 180.
        int attack = weapon.power * GameSave.calcHpBonus(weapon.attackType) / 100 * weapon.rate;
        drawWeaponStats(g, weapon, null, this.rightX, this.weaponStatsY, this.statsWidth, attack);
        if (this.state == 0) {
            // Arrows appear only while browsing and only toward an existing neighbour; frameParity
            // shifts them inward so they move with the frame count.
            if (this.selectedIndex > 0)
                g.drawImage(this.arrowIcon, this.arrowIcon.getWidth() / 2, this.arrowIcon.getHeight(), 0,
                        this.boxX + 15 + GameScreen.instance.frameParity, this.boxY + this.boxHeight / 2, 20);
            if (this.selectedIndex < GameSave.teamWeapons.length - 1)
                g.drawImage(this.arrowIcon, this.arrowIcon.getWidth() / 2, this.arrowIcon.getHeight(), 1,
                        this.boxX + this.boxWidth - 15 - GameScreen.instance.frameParity,
                        this.boxY + this.boxHeight / 2, 17);
        }
        if (weapon.attackType != 1) {
            g.setColor(6514020);
            // Three nested fills give the slot row a two-pixel border.
            g.fillRect(this.slotsX - 2, this.slotsY - 2, this.slotWidth + 4, this.slotHeight + 4);
            g.setColor(4671816);
            g.fillRect(this.slotsX - 1, this.slotsY - 1, this.slotWidth + 2, this.slotHeight + 2);
            g.setColor(724490);
            g.fillRect(this.slotsX, this.slotsY, this.slotWidth, this.slotHeight);
            g.restore();
            // Slots follow damageTypes, while weaponTypes holds the ammo this weapon can use; slot
            // i is drawn at slotsX + 2 + 24 * i.
            int[] damageTypes = WeaponRegistry.getDamageArray(weapon);
            int[] weaponTypes = WeaponRegistry.getWeaponArray(weapon);
            for (int slotIndex = 0; slotIndex < damageTypes.length; ++slotIndex) {
                int iconIndex = ItemManager.getIdByCode(damageTypes[slotIndex]);
                BasePanel.drawItemIcon(g, ItemManager.getOrCreateItem(iconIndex).data,
                        this.slotsX + 2 + (this.slotGap + 4) * slotIndex,
                        this.slotsY + 2, 9, true);
                // Ammo outside the usable list is covered with its slot's mask animation.
                if (!CommonUtil.containsInt(weaponTypes, damageTypes[slotIndex])) {
                    this.bulletAnims[slotIndex].render(g,
                            this.slotsX + this.slotGap / 2 + 2 + (this.slotGap + 4) * slotIndex,
                            this.slotsY + this.slotGap / 2 + 2);
                }
                // The loaded ammo from getAmmoNum gets the marker icon and, below it, its stock
                // count from ItemManager; other usable ammo shows no count.
                if (damageTypes[slotIndex] == ((GunWeapon) weapon).getAmmoNum()) {
                    g.drawAnchored(UiIcons.eIcon, this.slotsX + 10 + (this.slotGap + 4) * slotIndex, this.slotsY, 12);
                }
                if (CommonUtil.containsInt(weaponTypes, damageTypes[slotIndex])) {
                    int itemCount = ItemManager.getItemCount(iconIndex);
                    if (damageTypes[slotIndex] == ((GunWeapon) weapon).getAmmoNum()) {
                        ViewUtil.drawNumber(g, 7, itemCount,
                                this.slotsX + 2 + (this.slotGap + 4) * slotIndex + this.slotGap / 2,
                                this.slotsY + 28, 10);
                    }
                }
            }
            // The cursor frame sits on slot position subIndex and appears only in ammo mode while
            // MapController.hidden is set.
            if (this.state == 1 && MapController.hidden) {
                BasePanel.drawFocusFrame(g,
                        this.slotsX + this.slotGap / 2 + 2 + (this.slotGap + 4) * this.subIndex,
                        this.slotsY + this.slotGap / 2 + 2, this.slotGap, this.slotGap);
            }
            // The loaded ammo's name from BulletManager goes under the slot row.
            CommonUtil.drawOutlinedText(g, BulletManager.getAmmo(((GunWeapon) weapon).getAmmoNum()).name,
                    (int) (this.slotsX + this.slotGap * 1.8f), this.slotsY + this.slotHeight + 15, 16777215, 0, 10);
        }

        // 绘制武器技能
        for (int i=0; i < 10; i++) {
            // Cell i shows weapon id INDEX_ORDER[i] + 1, cut from column i of a 45 by 19 sheet:
            // green if GameSave has that weapon id, gray otherwise, and nudged 2 pixels right and
            // down when it is the pending selectedType.
            int wid = Weapon.INDEX_ORDER[i] + 1;
            int isSelected = 0;
            if (this.selectedType == wid) isSelected = 2;
            if (GameSave.hasWeaponId(wid)) {
                g.drawRegion(greenSkillIcon, 45 * i, 0, 45, 19, 0, skillStartX + cellWidth * i + isSelected, skillY + isSelected, 9);
            } else {
                g.drawRegion(graySkillIcon, 45 * i, 0, 45, 19, 0, skillStartX + cellWidth * i + isSelected, skillY + isSelected, 9);
            }
        }
    }

    // 选中指定攻击类型的武器
    private void selectWeaponByAmmoId(int ammoId) {
        // Picks the first weapon whose attackType equals the argument; with no match or no team
        // weapons, selection and text stay as they were.
        for (int i=0; GameSave.teamWeapons != null && i < GameSave.teamWeapons.length; i++) {
            Weapon weapon = GameSave.teamWeapons[i];
            if (weapon.attackType == ammoId) {
                this.selectedIndex = i;
                this.refreshDescription();
                return;
            }
        }
    }

    /**
     * Handles a key for the current mode and returns true every time. While browsing, the menu
     * key, 8 and 10 toggle equip; 2 and 5 step selectedIndex with bounds 0 and the last index; 6
     * enters ammo mode for weapons whose attackType is not 1; and 11 calls notifyCallback.
     */
    @Override
    public boolean canMove(int key) {
        if (this.state == 0) {
            if (key == KeyCodes.keyMenu || key == 8 || key == 10) this.toggleEquip();
            else if (key == 5 || key == 2) {// 左右切换武器
                this.selectedIndex = ViewUtil.stepToward(this.selectedIndex, 0, GameSave.teamWeapons.length - 1, key, false);
            } else if (key == 6) {// 进入子弹选择
                Weapon weapon = GameSave.teamWeapons[this.selectedIndex];
                if (weapon.attackType != 1) {
                    // Ammo mode starts at the loaded ammo's position in the usable list.
                    this.subIndex = CommonUtil.indexOfInt(WeaponRegistry.getWeaponArray(weapon),
                            ((GunWeapon) weapon).getAmmoNum());
                    this.state = 1;
                }
            } else if (key == 11) notifyCallback(); // 关闭
        } else if (this.state == 1) {
            // In ammo mode, 2 and 5 move subIndex over the usable list; 8 and 10 load that ammo
            // and play the sound whose id is the weapon info's damage field, when it is positive;
            // 1 or 11 return to browsing.
            int[] weaponTypes = WeaponRegistry.getWeaponArray(GameSave.teamWeapons[this.selectedIndex]);
            if (key == 2 || key == 5) {
                this.subIndex = ViewUtil.stepToward(this.subIndex, 0, weaponTypes.length - 1, key, false);
            } else if (key == 8 || key == 10) {
                ((GunWeapon) GameSave.teamWeapons[this.selectedIndex]).setAmmoNum(weaponTypes[this.subIndex]);
                int weaponIndex = WeaponRegistry.getWeaponInfo(GameSave.teamWeapons[this.selectedIndex].typeId).damage;
                if (weaponIndex > 0) {
                    SoundRegistry.playEffect( weaponIndex);
                }
            } else if (key == 1 || key == 11) this.state = 0;
        }
        // Runs after any key, including ones that change nothing.
        this.refreshDescription();
        return true;
    }

    /**
     * Gives the base handler the first chance and returns true in every case.
     */
    @Override
    public boolean canMoveTo(int pointerX, int pointerY) {
        if (super.canMoveTo(pointerX, pointerY)) return true;

        // 点击武器技能
        for (int i = 0; i < 10; i++) {
            int wid = Weapon.INDEX_ORDER[i] + 1;
            if (GameSave.hasWeaponId(wid)) {
                CommonUtil.rectOverlaps(pointerX, pointerY, 0, 0, skillStartX + cellWidth * i, skillY, 45, 19);
            }
        }
        return true;
    }

    /**
     * Rebuilds descBox for the current mode. Browsing shows the weapon name and tag, plus a hint
     * when the gun has more than one usable ammo, with labels split at the pipe character. Ammo
     * mode shows the item for the ammo at subIndex.
     */
    public void refreshDescription() {
        this.descBox.clear();
        if (this.state == 0) {
            Weapon weapon = GameSave.teamWeapons[this.selectedIndex];
            this.descBox.setText(weapon.name);
            String desc = weapon.tag;
            if (weapon.attackType != 1 && ((GunWeapon) weapon).getCanUseAmmo().length > 1) {
                desc += LangText.localize("点击武器下的子弹图标可以切换使用不同类型的子弹。");
            }
            this.descBox.setLabels(desc, "|");
            // The track index is the weapon's kind, so equipping or taking off changes the
            // background.
            this.bgAnim.setTrackIndex(GameSave.teamWeapons[this.selectedIndex].kind);
        } else if (this.state == 1) {
            int weaponIndex = WeaponRegistry.getWeaponArray(GameSave.teamWeapons[this.selectedIndex])[this.subIndex];
            ItemInfo2 item = ItemManager.findItem(weaponIndex);
            this.descBox.setText(item.name);
            this.descBox.setLabels(item.desc, "|");
        }
    }

    /**
     * Draws back to front: background and header bar, weapon detail, the description box in the
     * font chosen for the language, then the bottom bar.
     */
    @Override
    public void render(Graphics g) {
        super.drawBackground(g);
        super.drawHeaderBar(g, 0);
        this.drawWeaponDetail(g);
        if (ResourceLoader.getLanguage().equals("ru")) {
            CommonUtil.useFontE();
        } else {
            CommonUtil.useFontC();
        }
        this.descBox.draw(g);
        this.drawBottomBar(g, (byte) 2);
    }

    /**
     * Accepts every pointer event without testing a position.
     */
    @Override
    public boolean checkHit(int pointerId, int pointerX, int pointerY) {
        return true;
    }

    /**
     * Handles a tap. While browsing, the arrow areas step the weapon; the big icon toggles equip;
     * a usable slot other than the loaded one loads that ammo; and a skill cell records its weapon
     * id in selectedType. The description is then refreshed and true is returned whatever was hit.
     */
    @Override
    public boolean checkCollision(int pointerId, int pointerX, int pointerY) {
        Weapon weapons = GameSave.teamWeapons[this.selectedIndex];
        int[] weaponTypes = WeaponRegistry.getWeaponArray(weapons);

        if (this.state == 0 && CommonUtil.rectOverlaps(pointerX, pointerY, 1, 1, this.boxX - 5, this.boxY + this.boxHeight / 2
                - this.arrowIcon.getHeight() / 2, this.arrowIcon.getWidth(), this.arrowIcon.getHeight())) {
            // Passes key code 2, the same value the keyboard path hands to stepToward, with bounds
            // 0 and the last index.
            this.selectedIndex = ViewUtil.stepToward(this.selectedIndex, 0, GameSave.teamWeapons.length - 1,
                    2, false);
        }
        if (this.state == 0 && CommonUtil.rectOverlaps(pointerX, pointerY, 1, 1, this.boxX + this.boxWidth - 20,
                this.boxY + this.boxHeight / 2 - this.arrowIcon.getHeight() / 2, this.arrowIcon.getWidth(),
                this.arrowIcon.getHeight())) {
            this.selectedIndex = ViewUtil.stepToward(this.selectedIndex, 0, GameSave.teamWeapons.length - 1,
                    5, false);
        }
        // The hit box is one frame of the icon strip, centred on centerX and centerY as last
        // drawn.
        int bigIconH = this.bigWeaponIcon.getHeight() / WeaponRegistry.weaponInfoCount;
        if (CommonUtil.rectOverlaps(pointerX, pointerY, 1, 1, this.centerX - this.bigWeaponIcon.getWidth() / 2,
                this.centerY - bigIconH / 2, this.bigWeaponIcon.getWidth(), bigIconH)) {
            this.toggleEquip();
        }
        // Read again because the arrow taps above may have moved selectedIndex.
        weapons = GameSave.teamWeapons[this.selectedIndex];
        if (weapons.attackType != 1) {
            int[] damageTypes = WeaponRegistry.getDamageArray(weapons);
            for (int slotIndex = 0; slotIndex < damageTypes.length; ++slotIndex) {
                // Only usable ammo that is not already loaded reacts, inside the 20 by 20 icon at
                // the slot's drawn position; subIndex moves to the same ammo so key input
                // continues from there.
                if (CommonUtil.containsInt(weaponTypes, damageTypes[slotIndex])
                        && damageTypes[slotIndex] != ((GunWeapon) GameSave.teamWeapons[this.selectedIndex]).getAmmoNum()
                        && CommonUtil.rectOverlaps(pointerX, pointerY, 1, 1,
                        this.slotsX + 2 + (this.slotGap + 4) * slotIndex, this.slotsY + 2, 20, 20)) {
                    this.subIndex = CommonUtil.indexOfInt(weaponTypes, damageTypes[slotIndex]);
                    ((GunWeapon) GameSave.teamWeapons[this.selectedIndex])
                            .setAmmoNum(damageTypes[slotIndex]);
                    int weaponIndex = WeaponRegistry
                            .getWeaponInfo(GameSave.teamWeapons[this.selectedIndex].typeId).damage;
                    if (weaponIndex > 0) {
                        SoundRegistry.playEffect( weaponIndex);
                    }
                }
            }
        }
        this.refreshDescription();

        // 点击武器技能
        for (int i=0; i < 10; i++) {
            int wid = Weapon.INDEX_ORDER[i] + 1;
            // Only weapon ids GameSave has react; when cells overlap the point, the last one
            // checked wins.
            if (GameSave.hasWeaponId(wid) && CommonUtil.rectOverlaps(pointerX, pointerY, 0, 0, skillStartX + cellWidth * i, skillY, 45, 19)) {
                Log.debugLog("点中了武器类型" + wid);
                this.selectedType = wid;
            }
        }
        return true;
    }

    /**
     * Selects the first weapon whose attackType equals the pending skill id, then clears
     * selectedType so each tap applies once; returns true either way.
     */
    @Override
    public boolean checkRange(int pointerId, int pointerX, int pointerY) {
        int selectedType = this.selectedType;
        if (selectedType > 0) { // 选中了武器
            selectWeaponByAmmoId(selectedType);
        }
        this.selectedType = 0;
        return true;
    }
}
