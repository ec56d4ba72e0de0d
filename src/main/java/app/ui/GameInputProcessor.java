/*
 * Converts libGDX touch events into game coordinates and forwards press, drag and release to
 * GameScreen.instance, returning true so libGDX treats them as handled. Keyboard, mouse-move and
 * scroll events return false. Each conversion subtracts the screen padding divided by scaleX,
 * truncated to int, then multiplies by scaleX; y is only multiplied by scaleY. Both factors start
 * at 1 until setScale changes them.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;

/**
 * 游戏输入处理器类，将触摸坐标按缩放换算后转发给游戏界面
 * 处理按下、拖动、抬起事件；键盘、鼠标移动、滚轮和触摸取消不处理
 */
@SuppressWarnings("all")
public class GameInputProcessor implements InputProcessor {
    private Vector2 leftPad;
    private Vector2 rightPad;
    private float padRadius;
    private float padOffsetY;
    private float scaleX=1f;
    private float scaleY=1f;

    private static GameInputProcessor instance;

    public GameInputProcessor(){
        // The pad centers sit 150 px in from the left and right edges, with a radius of 100.
        leftPad = new Vector2(150, 150); // 虚拟杆中心 X 轴，Y 轴
        padRadius = 100;
        rightPad = new Vector2(Gdx.graphics.getWidth() -150, 150);
        padOffsetY = 60;
        // The static field keeps the most recently constructed instance.
        instance = this;
    }
    public void setScale(float sx,float sy){
        scaleX=sx;
        scaleY=sy;
    }
    @Override
    public boolean keyDown(int i) {
        return false;
    }

    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    @Override
    public boolean keyUp(int i) {
        return false;
    }

    // InputProcessor has touchCancelled only from libGDX 1.12; on 1.11.0 this stays a plain method.
    public boolean touchCancelled(int i, int i1, int i2, int i3) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        float offset=Screen.defaultPadding;
        // Example: padding 40, scaleX 0.5 and raw x 280 give (280 - 80) * 0.5 = 100.
        x=(int)((x-(int)(offset/scaleX))*scaleX);
        y=(int)(y*scaleY);
        // A press also clears MapController.paused.
        MapController.paused=false;
        GameScreen.instance.onPointerPressed(pointer,x,y);
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        float offset=Screen.defaultPadding;
        x=(int)((x-(int)(offset/scaleX))*scaleX);
        y=(int)(y*scaleY);
        GameScreen.instance.onPointerReleased(pointer,x,y);
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        float offset=Screen.defaultPadding;
        x=(int)((x-(int)(offset/scaleX))*scaleX);
        y=(int)(y*scaleY);
        GameScreen.instance.onPointerDrag(pointer,x,y);
        return true;
    }

    @Override
    public boolean mouseMoved(int i, int i1) {
        return false;
    }

    @Override
    public boolean scrolled(float v, float v1) {
        return false;
    }
}
