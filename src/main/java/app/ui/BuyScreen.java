/*
 * Full-screen purchase prompt drawn over a black fill, with two images at fixed positions acting
 * as buttons. A release inside the left button reports click code 1 and opens
 * GameConfig.buyControllerMoreInfo, and a release inside the right one reports code 2 and opens
 * GameConfig.buyControllerBuyLink. Key 11 hands control back through notifyCallback. Every input
 * handler returns true, so this screen consumes all input while shown.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.CanvasImage;
import drawing.Graphics;

public class BuyScreen extends BasePanel {
    /**
     * All five images are loaded when the screen is constructed, not on first render.
     */
    CanvasImage mainImage = ViewUtil.loadImage("/buy_controller/main.png", -1);
    CanvasImage wordImage1 = ViewUtil.loadImage("/buy_controller/word1.png", -1);
    CanvasImage wordImage2 = ViewUtil.loadImage("/buy_controller/word2.png", -1);
    CanvasImage buttonImage1 = ViewUtil.loadImage("/buy_controller/button1.png", -1);
    CanvasImage buttonImage2 = ViewUtil.loadImage("/buy_controller/button2.png", -1);

    /**
     * Opaque colour 0 with alpha 255 over the whole screen, so nothing from earlier frames shows
     * through.
     */
    private void drawBackground2(Graphics g) {
        g.setColorAlpha(0, 255);
        g.fillRect(0, 0, Screen.width, Screen.height);
    }

    @Override
    public boolean canMove(int key) {
        // Only key 11 does anything here; every other key is swallowed by the return below.
        if (key == 11) {
            notifyCallback();
        }
        return true;
    }

    @Override
    public boolean canMoveTo(int pressX, int pressY) {
        return true;
    }

    @Override
    public void render(Graphics g) {
        // The fill must come first because each later draw paints over it; the bottom bar is drawn
        // last so it stays on top.
        drawBackground2(g);
        g.drawImage(wordImage1, 18, 23, 9);
        g.drawImage(wordImage2, Screen.width - 13, 113, 12);
        g.drawImage(mainImage, 81, 117, 9);
        // These two positions match the hit rectangles in checkRange, so moving a button means
        // changing both places.
        g.drawImage(buttonImage1, 136, 276, 9);
        g.drawImage(buttonImage2, 258, 276, 9);
        drawBottomBarWithLine(g, (byte) 4, false);
    }

    @Override
    public boolean checkCollision(int pointerId, int pressX, int pressY) {
        return true;
    }

    @Override
    public boolean checkRange(int pointerId, int pressX, int pressY) {
        // The press point is tested as a 1x1 rectangle against each 77x28 button; for example, a
        // release at (150, 280) lies in 136..213 by 276..304 and takes the first branch.
        if (CommonUtil.rectOverlaps(pressX, pressY, 1, 1, 136, 276, 77, 28)) {
            NetworkClient.sendClickBuy(0x1);
            openLink(GameConfig.buyControllerMoreInfo);
        } else if (CommonUtil.rectOverlaps(pressX, pressY, 1, 1, 258, 276, 77, 28)) {
            NetworkClient.sendClickBuy(0x2);
            openLink(GameConfig.buyControllerBuyLink);
        }
        return true;
    }
}
