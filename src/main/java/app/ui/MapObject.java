/*
 * Hit-testable screen element. Shape 1 is a circle around (x, y) that contains points no farther
 * than range; shape 2 is a rectangle centred on (x, y), widened by radius on every side; other
 * shapes hit nothing. Subclasses supply draw, and coordinates and sizes are cut to short.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;

public abstract class MapObject {
    private byte shape;
    public boolean visible;
    public short x;
    public short y;
    private int radius;
    private short width;
    private short height;
    private short range;
    public boolean hovered;


    /**
     * Stores its radius argument in range; the radius field stays 0 here and only widens
     * rectangles.
     */
    public MapObject(int x, int y, int radius) {
        this.shape = 1;
        this.x = (short) x;
        this.y = (short) y;
        this.range = (short) radius;
        this.visible = true;
    }

    public MapObject(int x, int y, int width, int height) {
        this.shape = 2;
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
        this.visible = true;
    }

    public abstract void draw(Graphics g);

    public boolean containsPoint(int a, int b) {
        switch (this.shape) {
            case 1: {
                int alx = CommonUtil.distance(this.x, this.y, a, b);
                return alx <= this.range;
            }
            case 2: {
                // For example, 40 by 20 at (100, 100) with radius 5 tests the box from (75, 85),
                // 50 wide and 30 high, against a 1 by 1 box at the point.
                int alx2 = this.x - this.width / 2 - this.radius;
                int tly = this.y - this.height / 2 - this.radius;
                int alw = this.width + this.radius * 2;
                int alh = this.height + this.radius * 2;
                final boolean overs = CommonUtil.rectOverlaps(alx2, tly, alw, alh, a, b, 1, 1);
                return overs;
            }
            default: {
                return false;
            }
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
