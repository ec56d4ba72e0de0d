/*
 * Builds a shop grid with one PayCardItem per gold product id that BillingManager can resolve,
 * three per row around the screen centre, and draws it above the panel's standard header and bars.
 * Event type 11 returns to the game; the hit, collision and range checks accept everything.
 */
package app.ui;

import drawing.Graphics;

public class ItemMenu extends BasePanel {

    public static ItemMenu instance;
    WidgetGroup menuList;
    int stepX = 142;
    int stepY = 123;
    int offsetX = -191;
    int offsetY = -123;

    public ItemMenu() {
        instance = this;
        menuList = new WidgetGroup();
        if (BillingManager.goldIds == null) {
            return;
        }
        // n counts only placed cards, so unresolved ids leave no gap: the fifth card (n = 4) lands
        // in column 1, row 1, at centre x - 191 + 142 and centre y - 123 + 123.
        for (int i = 0, n = 0; i < BillingManager.goldIds.length; i++) {
            ChannelInfo stats = BillingManager.findProduct(BillingManager.goldIds[i]);
            if (stats == null) {
                continue;
            }
            Actor widget;
            {
                int col = n % 3;
                int row = (int) (n / 3);
                int x = Screen.width / 2 + offsetX + col * stepX;
                int y = Screen.height / 2 + offsetY + row * stepY;
                widget = (new PayCardItem(stats));
                widget.posX = (short) x;
                widget.posY = (short) y;
                menuList.addChild(widget);
                n++;
            }
        }

    }

    @Override
    public boolean canMove(int type) {
        if (type == 11)
        {
            GameScreen2.instance.resumeFromMenu();
            return true;
        }
        return false;
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        return menuList.canMoveTo(x, y);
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
        menuList.render(g);
    }
}
