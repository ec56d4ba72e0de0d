/*
 * Short-lived particles kept in one static list. spawn builds one whose motion and stopping depth
 * come from per-kind tables in GameDataLoader, and drawAll, called each frame, draws every
 * particle, steps it and drops expired ones. A particle falls until its fixed-point y reaches its
 * limit, gets one random nudge, then lingers 2000 ms before expiring.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.FixedMath;
import drawing.Graphics;
import java.util.Vector;

public class Sparkle {

    private static Vector<Sparkle> sparkles = new Vector<Sparkle>();

    private long startTime;

    private byte kind;
    private boolean expired;

    private long posX;
    private long posY;

    private long dx;
    private long dy;
    private long ddy;

    private long limit;
    private boolean launched;

    private Sparkle(byte kind, int x, int y, int offset){
        this.posX = FixedMath.fromInt(x);
        this.posY = FixedMath.fromInt(y);

        this.kind = kind;

        // The kind's index in bulletcaseIds selects an entry in every table; each motion value
        // sums two entries in fixed point, and the limit is offset plus the kind's
        // bulletcaseParamG entry.
        short i = CommonUtil.indexOfInt(GameDataLoader.bulletcaseIds, kind);
        this.dx = FixedMath.add(FixedMath.fromInt(GameDataLoader.bulletcaseKinds[i]), FixedMath.fromInt(GameDataLoader.bulletcaseParamB[i]));
        this.dy = FixedMath.add(FixedMath.fromInt(GameDataLoader.bulletcaseParamC[i]), FixedMath.fromInt(GameDataLoader.bulletcaseParamD[i]));
        this.ddy = FixedMath.add(FixedMath.fromInt(GameDataLoader.bulletcaseParamE[i]), FixedMath.fromInt(GameDataLoader.bulletcaseParamF[i]));
        this.limit = FixedMath.fromInt(offset + GameDataLoader.bulletcaseParamG[i]);

        this.launched = true;
    }

    public static void spawn(byte kind, int x, int y, int offset){
        sparkles.addElement(new Sparkle(kind, x, y, offset));
    }

    public static void clear(){
        sparkles = new Vector<Sparkle>();
    }

    public static void drawAll(Graphics g, int scrollX, int scrollY, boolean clip){
        // Drawing happens only when clip is true. Positions are in world space, so the origin is
        // shifted by the scroll and restored afterward; i advances only when nothing was removed,
        // since removal shifts the next sparkle into slot i.
        if (!clip || sparkles.size() <= 0) return;

        g.translate(-scrollX, -scrollY);
        int i = 0;
        while (i < sparkles.size()){
            Sparkle sp = (Sparkle)sparkles.elementAt(i);
            sp.draw(g);

            if (sp.expired){
                sparkles.removeElement(sp);
            }else{
                i++;
            }
        }
        g.translate(scrollX, scrollY);
    }

    private void step(){
        // While above the limit, ddy is added to dy after each move: dy 0 and ddy 1 move y by 0,
        // 1, 2 pixels in successive steps.
        if (this.posY < this.limit){
            this.posX += this.dx;
            this.posY += this.dy;

            this.dy += this.ddy;
        }else{
            // On first reaching the limit the particle jitters up to 5 pixels each way and starts
            // its timer; it is still drawn until 2000 ms pass.
            if (this.launched){
                this.posX += FixedMath.fromInt(ViewUtil.randomInRange(-5, 5));
                this.posY += FixedMath.fromInt(ViewUtil.randomInRange(-5, 5));

                this.startTime = System.currentTimeMillis();
                this.launched = false;
            }else{
                if (System.currentTimeMillis() - this.startTime >= 2000) this.expired = true;
            }
        }
    }

    public void draw(Graphics g){
        int x = FixedMath.toInt(this.posX);
        int y = FixedMath.toInt(this.posY);

        // Kinds 0 to 7 draw a two-colored short line, vertical for 0 and 1, horizontal for 2 and
        // 3, diagonal for 4 to 7; other kinds draw nothing but still move and expire.
        if (this.kind == 0 || this.kind == 1){
            g.setColor(16564232);
            g.drawLine(x, y - 1, x, y + 1);
            g.setColor(16608537);
            g.drawLine(x + 1, y - 1, x + 1, y + 1);
        }else if (this.kind == 2 || this.kind == 3){
            g.setColor(16564232);
            g.drawLine(x - 1, y, x + 1, y);
            g.setColor(16608537);
            g.drawLine(x - 1, y + 1, x + 1, y + 1);
        }else if (this.kind == 6 || this.kind == 7){
            g.setColor(16564232);
            g.drawLine(x - 1, y - 1, x + 1, y + 1);
            g.setColor(16608537);
            g.drawLine(x - 1, y, x + 1, y + 2);
        }else if (this.kind == 4 || this.kind == 5){
            g.setColor(16564232);
            g.drawLine(x - 1, y + 1, x + 1, y - 1);
            g.setColor(16608537);
            g.drawLine(x - 1, y + 2, x + 1, y);
        }

        // Stepping after drawing means each frame shows the position from before that frame's
        // motion.
        step();
        g.flush();
    }

}
