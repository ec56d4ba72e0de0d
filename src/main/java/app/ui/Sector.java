/*
 * Circular control centred at (centerX, centerY) whose angle around the centre selects one of four
 * quarter parts. partAt maps a point to a part and keeps that angle in sector, and distanceTo
 * measures in multiples of radius. isWithin, activate and deactivate test distances and toggle
 * active. The parts draw nothing and serve as identities that carry hovered flags.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;

public abstract class Sector {
    public static int defaultSpan;
    public boolean enabled;
    public boolean active;
    /**
     * Takes defaultSpan's value at construction; later changes to defaultSpan leave existing
     * sectors unchanged.
     */
    public int span = defaultSpan;
    public short centerX;
    public short centerY;
    public short radius;

    private MapObject topPart;
    private MapObject bottomPart;
    private MapObject leftPart;
    private MapObject outerPart;
    public int sector;

    class SectorPart extends MapObject {


        public SectorPart(int centerX, int centerY, int radius) {
            super(centerX, centerY, radius);
        }

        @Override
        public void draw(Graphics g) {

        }
    }

    public abstract void draw(Graphics g);

    public Sector(int centerX, int centerY, int radius) {
        this.centerX = (short) centerX;
        this.centerY = (short) centerY;
        this.radius = (short) radius;
        this.enabled = true;
        topPart = (new SectorPart(centerX, centerY, radius));
        bottomPart = (new SectorPart(centerX, centerY, radius));
        leftPart = (new SectorPart(centerX, centerY, radius));
        outerPart = (new SectorPart(centerX, centerY, radius));
    }

    public MapObject partAt(int alx, int alh) {
        sector = CommonUtil.angleDegreesInt(centerX, centerY, alx, alh);
        // Every integer falls into one of the four ranges, so null is never returned: 90 gives
        // topPart, 180 leftPart, 270 bottomPart, and both 10 and 350 give outerPart.
        if (sector >= 315 || sector < 45) {
            return outerPart;
        }
        if (sector >= 45 && sector < 135) {
            return topPart;
        }
        if (sector >= 135 && sector < 225) {
            return leftPart;
        }
        if (sector >= 225 && sector < 315) {
            return bottomPart;
        }
        return null;
    }

    public MapObject getTopPart() {
        return topPart;
    }

    public MapObject getLeftPart() {
        return leftPart;
    }

    public MapObject getOuterPart() {
        return outerPart;
    }

    public MapObject getBottomPart() {
        return bottomPart;
    }


    public float distanceTo(int alx, int tly) {
        double d = Math.sqrt((alx - centerX) * (alx - centerX) + (tly - centerY) * (tly - centerY));
        // Floating division: a point 75 away with radius 50 gives 1.5, and a zero radius yields
        // infinity or NaN instead of an exception.
        float val = (float) (d / radius);
        return val;
    }

    public boolean isWithin(int alx, int tly, int dist) {
        int d = CommonUtil.distance(centerX, centerY, alx, tly);
        return d <= dist;
    }

    /**
     * Only ever sets active; clearing is done by deactivate, which ignores its arguments.
     */
    public void activate(int alx, int alh, int dist) {
        int d = CommonUtil.distance(centerX, centerY, alx, alh);
        if (d <= dist) {
            active = true;
        }
    }

    public void deactivate(int alx, int alh, int dist) {
        active = false;
    }



}
