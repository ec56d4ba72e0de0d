/*
 * Shop panel holding a single VipPurchasePanel placed 252 pixels left of and 121 above the screen
 * centre. It is drawn over the standard header and bars, with the VIP tip text centred 15 pixels
 * above the bottom edge. The panel reports itself as never finished, and every hit, collision,
 * range and move test accepts the event.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;

public class TradeMenu extends BasePanel {

    public static TradeMenu instance;
    int offsetX = -252;
    int offsetY = -121;

    public TradeMenu() {
        instance = this;
        int x = Screen.width / 2-252;
        int y = Screen.height / 2-121;
        Actor widget=(new VipPurchasePanel());
        widget.posX=(short)x;
        widget.posY=(short)y;
        addChild(widget);
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean canMove(int type) {
        // On type 11, returns to the game only when the base panel is not finished; either way the
        // event counts as handled.
        if (type == 11)
        {
            if (super.isFinished()) {

                return true;
            }
            GameScreen2.instance.resumeFromShop();
            return true;
        }
        return false;
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        super.canMoveTo(x, y);
        return true;
    }

    @Override
    public boolean checkHit(int type, int x, int y) {
        return true;
    }

    @Override
    public boolean checkCollision(int type, int x, int y) {
        return true;
    }

    @Override
    public boolean checkRange(int type, int w, int h) {
        return true;
    }

    @Override
    public void render(Graphics g) {
        super.drawBackground(g);
        drawHeaderBar(g, 6);
        drawTopInfo(g,10,5);
        drawBottomBar(g, (byte) 5);
        super.render(g);
        CommonUtil.drawShadowText(g, BillingConfig.vipTips, Screen.width/2, Screen.height - 15, 0xffffff, 0, 18);
    }
}
