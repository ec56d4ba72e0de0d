/*
 * Draws a VIP purchase panel and turns taps on its price buttons into purchases. The constructor
 * loads the images and looks up store products by channel. render draws the VIP badge and two
 * columns of rights, then either two tier buttons (no VIP), one upgrade button (level 1) or none.
 * canMoveTo serves as the tap handler. In the China build a hit stores selectedPlan, which render
 * shows as a payment image and isFinished consumes once. Otherwise it sets ItemDropManager's spawn
 * area and starts a BillingManager purchase.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.CanvasImage;
import drawing.Graphics;

public class VipPurchasePanel extends Actor {

    public VipPurchasePanel() {
        selectedPlan = 0;
        vipBackImage = ViewUtil.loadImage("/pay/vip_back.png", 2);
        yellowButtonImage = ViewUtil.loadImage("/pay/button_yellow_back.png", 2);
        yellowButtonImage2 = ViewUtil.loadImage("/pay/button_yellow_back2.png", 2);
        vip30Image = ViewUtil.loadImage("/pay/vip30.png", 2);
        vip70Image = ViewUtil.loadImage("/pay/vip70.png", 2);
        vip100Image = ViewUtil.loadImage("/pay/vip100.png", 2);
        vip3Image = ViewUtil.loadImage("/pay/vip3.png", 2);
        vip4Image = ViewUtil.loadImage("/pay/vip4.png", 2);
        vipOffImage = ViewUtil.loadImage("/sys/vip_off.png", 2);
        checkImage = ViewUtil.loadImage("/pay/check.png", 2);
        checkOffImage = ViewUtil.loadImage("/pay/check_off.png", 2);
        // The hit size matches the background image, and half of hitWidth gives the spawn x used
        // before purchases.
        hitWidth = (short)vipBackImage.getWidth();
        hitHeight = (short)vipBackImage.getHeight();
        // Channels 1 and 2 look up three products, including the upgrade. Other channels leave
        // upgradePlan null, and canMoveTo switches to svipPlan for the upgrade only when the
        // channel is 3.
        if(Cheats.channel == 2 || Cheats.channel == 1) {
            vipPlan = BillingManager.findProduct("com.examplestudio.zombiecrisis.svip");
            svipPlan = BillingManager.findProduct("com.examplestudio.zombiecrisis.pvip");
            upgradePlan = BillingManager.findProduct("com.examplestudio.zombiecrisis.upgrade2svip");
        }else {
            vipPlan = BillingManager.findProduct("com.parapixgame.zombiecrisis.vip");
            svipPlan = BillingManager.findProduct("com.parapixgame.zombiecrisis.svip");
        }
    }

    @Override
    public void render(Graphics canvas) {
        CommonUtil.useFontC();
        // The badge is centred horizontally on the background, 15 px (37 - 22) below posY. Levels
        // 1 and 2 draw different badges, and any other level with hasVip draws none.
        int levelX = posX + vipBackImage.getWidth() / 2;
        int levelY = posY + 37 - 22;
        if(GameState.hasVip()) {
            if(GameState.vipLevel == 1) {
                canvas.drawImage(vip3Image, levelX, levelY, 18);
            }else if(GameState.vipLevel == 2) {
                canvas.drawImage(vip4Image, levelX, levelY, 18);
            }
        }else {
            canvas.drawImage(vipOffImage, levelX, levelY, 18);
        }

        int tableX = posX + 28;
        // With VIP, the rights table starts 25 px lower, and the column titles sit 15 px above it.
        int tableY = posY + 37 + 19;
        if(GameState.hasVip()) {
            tableY += 25;
        }

        canvas.setColor(0x29C0FF);
        canvas.drawString(LangText.localize("基础VIP权益"), tableX, tableY - 15, 9);
        // The second column is 268 px to the right of the first. The loop below subtracts 268 to
        // draw the basic rights in the first column, with rows 18 px apart.
        tableX += 268;
        canvas.drawString(LangText.localize("至尊VIP额外权益"), tableX, tableY - 15, 9);

        canvas.setColor(0xD4B31B);
        for(int i = 0; i < GameConfig.vipRights.length; i++) {
            canvas.drawString(LangText.localize(GameConfig.vipRights[i]), tableX - 268, tableY + i * 18, 9);
        }

        canvas.setColor(0xD4B31B);
        for(int i = 0; i < GameConfig.svipRights.length; i++) {
            canvas.drawString(LangText.localize(GameConfig.svipRights[i]), tableX, tableY + i * 18, 9);
        }

        canvas.reset();

        // These button positions must stay in line with the hit boxes in canMoveTo. The two tier
        // buttons are drawn 50 px either side of the panel centre, at posY + 230.
        if(!GameState.hasVip()) {
            CommonUtil.drawShadowText(canvas, LangText.localize("基础VIP"), posX + vipBackImage.getWidth() / 2 - 50, posY + 100 + 107, 0x29C0FF, 0, 18);

            canvas.drawImage(yellowButtonImage, posX + vipBackImage.getWidth() / 2 - 50, posY + 100 + 130, 18);
            // Outside the China build, the price text comes from BillingManager.localize, with
            // "US$" plus the product title as its fallback.
            if(Cheats.isChinaBuild) CommonUtil.drawOutlinedText(canvas, "￥30", posX + vipBackImage.getWidth() / 2 - 51, posY + 100 + 128, 0xffffff, 0, 18);
            else CommonUtil.drawOutlinedText(canvas, BillingManager.localize(vipPlan.packageName, "US$" + vipPlan.title), posX + vipBackImage.getWidth() / 2 - 51, posY + 100 + 128, 0xffffff, 0, 18);

            CommonUtil.drawShadowText(canvas, LangText.localize("至尊VIP"), posX + vipBackImage.getWidth() / 2 + 50, posY + 100 + 107, 0x29C0FF, 0, 18);

            canvas.drawImage(yellowButtonImage, posX + vipBackImage.getWidth() / 2 + 50, posY + 100 + 130, 18);
            if(Cheats.isChinaBuild) CommonUtil.drawOutlinedText(canvas, "￥100", posX + vipBackImage.getWidth() / 2 + 48, posY + 100 + 128, 0xffffff, 0, 18);
            else CommonUtil.drawOutlinedText(canvas, BillingManager.localize(svipPlan.packageName, "US$" + svipPlan.title), posX + vipBackImage.getWidth() / 2 + 48, posY + 100 + 128, 0xffffff, 0, 18);
        }else if(GameState.hasVip() && GameState.vipLevel == 1) {
            // Level 1 members see one wider upgrade button centred on the panel; level 2 members
            // get no button.
            if(Cheats.isChinaBuild) {
                canvas.drawImage(yellowButtonImage2, posX + vipBackImage.getWidth() / 2, posY + 100 + 132, 18);
                CommonUtil.drawOutlinedText(canvas, "升级至尊VIP ￥70", posX + vipBackImage.getWidth() / 2, posY + 100 + 130, 0xffffff, 0, 18);
            }else {
                canvas.drawImage(yellowButtonImage2, posX + vipBackImage.getWidth() / 2, posY + 100 + 132, 18);
                String title = BillingManager.localize(svipPlan.packageName, "US$" + svipPlan.title);
                CommonUtil.drawOutlinedText(canvas, LangText.localize("至尊VIP") + " " + title, posX + vipBackImage.getWidth() / 2, posY + 100 + 130, 0xffffff, 0, 18);
            }
        }

        // The payment image for the chosen plan is drawn over the panel at the screen centre, with
        // the player ID and buyTips 92 and 108 px below it.
        if(Cheats.isChinaBuild) {
            if(selectedPlan == 1) {
                canvas.drawImage(vip30Image, Screen.width / 2, Screen.height / 2, 18);
            }else if(selectedPlan == 2) {
                canvas.drawImage(vip100Image, Screen.width / 2, Screen.height / 2, 18);
            }else if(selectedPlan == 3) {
                canvas.drawImage(vip70Image, Screen.width / 2, Screen.height / 2, 18);
            }
            if(selectedPlan > 0) {
                canvas.setColor(0xBFBCBC);
                canvas.drawString("购买时备注上自己的ID:" + GameState.playerId, Screen.width / 2, Screen.height / 2 + 92, 18);
                canvas.drawString(GameConfig.buyTips, Screen.width / 2, Screen.height / 2 + 108, 18);
                canvas.reset();
            }
        }

    }

    /**
     * Acts as the tap handler: the tap point is tested as a zero-size rectangle against fixed
     * boxes 30 px tall from posY + 210. The left box spans centre - 90 to centre - 10, and the
     * right one centre + 10 to centre + 90. Returns true when either tier button is hit.
     */
    @Override
    public boolean canMoveTo(int targetX, int targetY) {
        if(!GameState.hasVip()) {
            int keyX = posX + vipBackImage.getWidth() / 2 - 90, keyY = posY + 100 + 110;
            if(CommonUtil.rectOverlaps(targetX, targetY, 0, 0, keyX, keyY, 80, 30)) {
                if(Cheats.isChinaBuild) {
                    selectedPlan = 1;
                }else {
                    // The purchase reward spawns from the panel's horizontal centre, 41 px below
                    // its top. The two values from TradeMenu's getDiamondCenter become the spawn
                    // width and height.
                    ItemDropManager.spawnX = posX + hitWidth / 2;
                    ItemDropManager.spawnY = posY + 41;
                    int[] size = TradeMenu.instance.getDiamondCenter();
                    ItemDropManager.spawnWidth = size[0];
                    ItemDropManager.spawnHeight = size[1];
                    BillingManager.getInstance().startPurchase(vipPlan.packageName, null);
                }
                return true;
            }

            keyX = posX + vipBackImage.getWidth() / 2 + 10;
            keyY = posY + 100 + 110;
            if(CommonUtil.rectOverlaps(targetX, targetY, 0, 0, keyX, keyY, 80, 30)) {
                if(Cheats.isChinaBuild) {
                    selectedPlan = 2;
                }else {
                    ItemDropManager.spawnX = posX + hitWidth / 2;
                    ItemDropManager.spawnY = posY + 41;
                    int[] size = TradeMenu.instance.getDiamondCenter();
                    ItemDropManager.spawnWidth = size[0];
                    ItemDropManager.spawnHeight = size[1];
                    BillingManager.getInstance().startPurchase(svipPlan.packageName, null);
                }
                return true;
            }

        }else if(GameState.vipLevel == 1) {
            // The upgrade box is 120 px wide, from centre - 90 to centre + 30. Unlike the tier
            // buttons, this branch does not return true.
            if(CommonUtil.rectOverlaps(targetX, targetY, 0, 0, posX + vipBackImage.getWidth() / 2 - 90, posY + 100 + 110, 120, 30)) {
                if(Cheats.isChinaBuild) {
                    selectedPlan = 3;
                }else {
                    ItemDropManager.spawnX = posX + hitWidth / 2;
                    ItemDropManager.spawnY = posY + 41;
                    int[] size = TradeMenu.instance.getDiamondCenter();
                    ItemDropManager.spawnWidth = size[0];
                    ItemDropManager.spawnHeight = size[1];
                    // Channel 3 buys svipPlan as the upgrade; every other channel buys
                    // upgradePlan.
                    if(Cheats.channel == 3) {
                        BillingManager.getInstance().startPurchase(svipPlan.packageName, null);
                    }else {
                        BillingManager.getInstance().startPurchase(upgradePlan.packageName, null);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Movement, skill, range, collision and hit checks all return false, so the panel never takes
     * part in those Actor interactions.
     */
    @Override
    public boolean canMove(int direction) {
        return false;
    }

    @Override
    public boolean canUseSkill(int skillId) {
        return false;
    }

    @Override
    public boolean checkRange(int otherX, int otherY, int range) {
        return false;
    }

    @Override
    public boolean checkCollision(int otherX, int otherY, int hitRadius) {
        return false;
    }

    @Override
    public boolean checkHit(int otherX, int otherY, int distance) {
        return false;
    }

    /**
     * Only the China build reports finished. The first call after a plan is chosen returns true
     * and resets selectedPlan to 0, so it is true once per selection and the payment image goes
     * away.
     */
    @Override
    public boolean isFinished() {
        if(Cheats.isChinaBuild) {
            if(selectedPlan > 0) {
                selectedPlan = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * vipBackImage sets the panel's size and centre line for all drawing and hit tests.
     */
    public CanvasImage vipBackImage, yellowButtonImage, yellowButtonImage2;
    private CanvasImage vip30Image, vip70Image, vip100Image, vip3Image, vip4Image, vipOffImage;
    private CanvasImage checkImage, checkOffImage;
    /**
     * Products come from BillingManager.findProduct. packageName is the id passed to
     * startPurchase, and title feeds the price fallback text.
     */
    ChannelInfo vipPlan, svipPlan, upgradePlan;
    // 1 = basic plan, 2 = supreme plan, 3 = upgrade to supreme
    private static int selectedPlan = 0;
}
