/*
 * Draws a letterbox curtain: two black bars grow from the top and bottom edges while opening and
 * shrink while closing. The battle world's nextStep is called when the bars are fully open and
 * again when they are fully closed, after which the singleton is dropped.
 */
package app.ui;

import drawing.Graphics;

public class ScreenCurtain
{
    private short barOffset;
    private final byte barLimit;
    private final byte barStep;
    private boolean opening;
    private static ScreenCurtain instance;
    private boolean finished;

    private ScreenCurtain() {
        this.barStep = 2;
        // With a screen height of 240 the bars stop at 30 pixels, reached after 15 draws of 2
        // pixels each.
        this.barLimit = ((byte)(Screen.height / 8));
        this.opening = true;
    }

    /**
     * Needs create to have run first; after a finished close, instance is null again.
     */
    public static void beginClose() {
        ScreenCurtain.instance.opening = false;
    }

    public static void create() {
        ScreenCurtain.instance = new ScreenCurtain();
    }

    public static void draw(Graphics g) {
        if(ScreenCurtain.instance != null) {
            ScreenCurtain.instance.updateAndDraw(g);
        }
    }

    public void updateAndDraw(Graphics g) {
        if(this.opening) {
            if(this.barOffset < this.barLimit) {
                this.barOffset += 2;
            }
            else {
                // finished limits the open-side nextStep to a single call.
                if(!this.finished) {
                    GameScreen.instance.battleScreen.world.nextStep(0, 115);
                    this.finished = true;
                }
            }
        }
        else {
            if(this.barOffset > 0) {
                this.barOffset -= 2;
            }
            else {
                GameScreen.instance.battleScreen.world.nextStep(0, 115);
                ScreenCurtain.instance = null;
            }
        }

        g.setColor(0);
        g.fillRect(-10, 0, Screen.width + 20, this.barOffset);
        g.fillRect(-10, Screen.height - this.barOffset, Screen.width + 20, this.barOffset);
        g.restore();
    }
}
