/*
 * Renders an information panel with a developer credit, optional community links, and the player's
 * account ID, name and VIP tier, and opens a link when one of the two link texts is touched or key
 * 8 is pressed. render recomputes the on-screen rectangles of the two link strings on each frame
 * and stores them in the group and telegram fields. checkCollision later tests touches against
 * those stored rectangles, so touches only match after a render in which the community block was
 * shown. Every input hook here returns true, so callers see all input as handled.
 */
package app.ui;

import platform.BillingBridge;
import app.core.CommonUtil;
import drawing.Graphics;
import net.ResultCallback;

@SuppressWarnings("all")
public class AboutScreen extends BasePanel implements ResultCallback {
    /**
     * Field initializers run after the BasePanel constructor has set panelX, panelY and rowHeight,
     * so getContentX() and getBottomY() are valid here: with rowHeight 18, contentX is 7 + 5 = 12
     * and contentY is 63. contentWidth leaves an equal contentX margin on both sides.
     */
    int contentX = getContentX() + 5, contentY = getBottomY(), contentWidth = Screen.width - contentX * 2, contentHeight = Screen.height - getBottomY() - getButtonsWidth();    //qq群坐标
    /**
     * group fields hold the hit rectangle of the drawn GameConfig.qqGroup text; they are set
     * during render.
     */
    int groupX,groupY,groupWidth,groupHeight;    //Telegram坐标
    /**
     * Hit rectangle of the drawn GameConfig.link text on the Telegram row, also set during render.
     */
    int telegramX,telegramY,telegramWidth,telegramHeight;
    /**
     * Opens GameConfig.link, the same string drawn on the Telegram row; checkCollision calls this
     * for a touch on that text.
     */
    public void openQqGroup() {
        BillingBridge.platform.openUrl(GameConfig.link);
    }
    /**
     * Opens GameConfig.qqLink; checkCollision calls this for a touch on the QQ group text.
     */
    public void openTelegram() {
        BillingBridge.platform.openUrl(GameConfig.qqLink);
    }
    @Override
    public boolean canMove(int keyCode) {
        if (super.canMove(keyCode)) {
            return true;
        }
        // Keys the base panel does not consume fall through to here; key 8 opens GameConfig.link,
        // and true is returned for every key.
        if(keyCode==8){
                openQqGroup();
        }
        return true;
    }
    @Override
    public void render(Graphics g) {
        drawBackground(g);
        drawHeader(g);
        // y walks down the panel, advancing by CommonUtil.getMode() per text row; the same value
        // is the hit height of each link.
        int y=contentY;
        CommonUtil.drawShadowText(g,"Game developer:Example Works",contentX,y,0xffffff,0x000000,9);
        y+=(CommonUtil.getMode()*2);
        //玩家社区
        if (GameConfig.isCommunityVisible()) {
            CommonUtil.drawShadowText(g,LangText.localize("玩家社区")+":",contentX,y,0xffffff,0x000000,9);
            y+=CommonUtil.getMode();
            CommonUtil.drawShadowText(g,"QQ group：",contentX,y,0xffffff,0x000000,9);
            // The link text starts right after its label, and its width comes from the same
            // textWidth call used for drawing, so the stored rectangle lines up with the drawn
            // string.
            groupX=contentX+CommonUtil.textWidth("QQ group：");
            groupY=y;
            groupWidth=CommonUtil.textWidth(GameConfig.qqGroup);
            groupHeight=CommonUtil.getMode();
            g.setColor(0x00D8FF);
            g.drawString(GameConfig.qqGroup,groupX, groupY, 9);
            g.drawLine(groupX,groupY+CommonUtil.getMode()-2,groupX+CommonUtil.textWidth(GameConfig.qqGroup),groupY+CommonUtil.getMode()-2);
            y+=CommonUtil.getMode();
            CommonUtil.drawShadowText(g,"Telegram：",contentX,y,0xffffff,0x000000,9);
            telegramX=contentX+CommonUtil.textWidth("Telegram：");
            telegramY=y;
            telegramWidth=CommonUtil.textWidth(GameConfig.link);
            telegramHeight=CommonUtil.getMode();
            g.setColor(0x00D8FF);
            g.drawString(GameConfig.link,telegramX, telegramY, 9);
            g.drawLine(telegramX,telegramY+CommonUtil.getMode()-1,telegramX+CommonUtil.textWidth(GameConfig.link),telegramY+CommonUtil.getMode()-1);
            y+=CommonUtil.getMode();
            // The second step leaves a blank row before the account block.
            y+=CommonUtil.getMode();
        }
        //玩家账号信息
        CommonUtil.drawShadowText(g,LangText.localize("游戏账号")+":",contentX,y,0xffffff,0x000000,9);
        y+=CommonUtil.getMode();
        CommonUtil.drawShadowText(g,"ID:"+GameState.playerId, contentX, y,0xffffff,0x000000,9);
        y+=CommonUtil.getMode();
        CommonUtil.drawShadowText(g,"NAME:"+GameState.cachedText, contentX, y,0xffffff,0x000000,9);
        y+=CommonUtil.getMode();
        // The VIP row appears only when both charging and VIP flags are on; vipLevel values other
        // than 0, 1 or 2 draw nothing.
        if(GameConfig.isChargeAllowed() && GameConfig.isAppleVipEnabled()){
            if(GameState.vipLevel==0){
                CommonUtil.drawShadowText(g,"VIP:", contentX, y,0xffffff,0x000000,9);
            }else if(GameState.vipLevel==1){
                CommonUtil.drawShadowText(g,"VIP: Base VIP", contentX, y,0xffffff,0x000000,9);
            }else if(GameState.vipLevel==2){
                CommonUtil.drawShadowText(g,"VIP: Ultimate VIP", contentX, y,0xffffff,0x000000,9);
            }
        }
        g.flush();
        drawBottomBar(g, (byte) 5);
    }
    @Override
    public boolean checkHit(int type, int x, int y) {
            // Returns true without consulting BasePanel, so every hit test is reported as handled.
            return true;
    }
    @Override
    public boolean checkCollision(int button, int x, int y) {
        // A 1 by 1 box at the touch point is tested against the rectangles from the last render,
        // with the Telegram row checked first. BasePanel.checkCollision is not called, so the
        // charge buttons are not hit-tested on this panel.
        int minX=1;
        int minY=1;
        if (CommonUtil.rectOverlaps(x,y, minX, minY,telegramX,telegramY,telegramWidth,telegramHeight)) {
            openQqGroup();
        } else if (CommonUtil.rectOverlaps(x,y, minX, minY,groupX,groupY,groupWidth,groupHeight)) {
            openTelegram();
        }
        return true;
    }
    @Override
    public boolean checkRange(int x, int startX, int startY) {
        return true;
    }
}
