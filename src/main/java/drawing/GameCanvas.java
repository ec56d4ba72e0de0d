package drawing;

import app.ui.Screen;

/**
 * Base of the game's top canvas (app.ui.GameScreen): GameApp renders it once a frame with
 * render(Graphics), which hands over to the subclass's paint.
 */
public abstract class GameCanvas {

    /** Turns touch input for the game on or off (the global Screen.touchEnabled switch). */
    public void setTouchEnabled(boolean enabled) {
        Screen.setTouchEnabled(enabled);
    }

    /** Draws one frame. */
    public void render(Graphics g) {
        paint(g);
    }

    protected abstract void paint(Graphics g);
}
