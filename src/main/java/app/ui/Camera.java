package app.ui;

/**
 * The view of the battle scene (BattleScene.camera): half its width and height, the box a unit
 * uses as its view bounds while an overlay is drawn over it (Enemy.getViewBounds).
 */
public class Camera {
    public int halfWidth;
    public int halfHeight;

    public Camera() {
        halfWidth = Screen.width / 2;
        halfHeight = Screen.height / 2;
    }
}
