/*
 * Holds drawing settings as plain fields, except alpha, which is written straight into the shared
 * batch color in BillingBridge and so affects everything that batch draws next.
 */
package drawing;

import platform.BillingBridge;

import com.badlogic.gdx.graphics.Color;

public class Paint {

    public enum Style{STROKE , FILL , FILL_AND_STROKE}
    private Style style = Style.FILL;

    private int lineWidth = 1;
    private int layer = -1;
    private boolean antiAlias = false;

    public int getLayer() {
        return this.layer;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public Style getStyle() {
        return this.style;
    }

    public boolean isAntiAlias() {
        return this.antiAlias;
    }

    // Applies the alpha (clamped to 0..255) to the shared batch color.
    public void setAlpha(int a) {
        // Clamps, then keeps the batch's RGB and scales alpha to 0..1; for example, 128 gives
        // about 0.502 and 300 gives 1.0.
        if(a < 0) {
            a = 0;
        }
        if(a > 255) {
            a = 255;
        }
        Color c = BillingBridge.batch.getColor();
        BillingBridge.batch.setColor(c.r, c.g, c.b, (float)a/255);

    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    public void setStyle(Style style){
        this.style = style;
    }
}
