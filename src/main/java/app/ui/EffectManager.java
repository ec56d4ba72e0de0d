/*
 * Keeps two static lists of shots and draws them in world coordinates, translating the graphics by
 * the negative camera offset and restoring it afterward. Front shots are painted and passed to
 * launch once hit. Back shots draw their tracer and are passed to remove once expired. The clear
 * methods swap in a fresh list.
 */
package app.ui;

import drawing.Graphics;
import java.util.Vector;

// 特效列表管理器
// 管理前/后层特效动画
public class EffectManager {
    public static Vector<AmmoShot> frontEffects = new Vector<>();
    public static Vector<AmmoShot> backEffects = new Vector<>();

    public static void addEffect(Turret2 turret, int[] targetPos, boolean isBackLayer) {
        // The turret fires at its targets before a shot using its icon name is queued.
        turret.attackTargets();
        AmmoShot shot = new AmmoShot(turret.iconName, targetPos, isBackLayer);
        frontEffects.addElement(shot);
    }

    public static void clearFrontEffects() {
        frontEffects = new Vector<>();
    }

    public static void clearBackEffects() {
        backEffects = new Vector<>();
    }

    public static void drawFrontEffects(Graphics g, int cx, int cy) {
        g.translate(-cx, -cy);
        int i = 0;
        while (i < frontEffects.size()) {
            AmmoShot shot = frontEffects.elementAt(i);
            shot.paint(g);
            if (shot.hit) {
                // 结束的特效被移出列表，下标保持不变
                shot.launch();
                continue;
            }
            i++;
        }
        g.translate(cx, cy);
    }

    public static void drawBackEffects(Graphics g, int cx, int cy) {
        g.translate(-cx, -cy);
        int i = 0;
        while (i < backEffects.size()) {
            AmmoShot shot = backEffects.elementAt(i);
            shot.paintTracer(g);
            if (shot.expired) {
                // 结束的特效被移出列表，下标保持不变
                shot.remove();
                continue;
            }
            i++;
        }
        g.translate(cx, cy);
    }
}
