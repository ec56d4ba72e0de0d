/*
 * Two-dimensional point with a side-of-line test and an inclusive rectangle containment test.
 */
package app.core;

public class Point {

    double x, y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Takes the cross product of the edge from (x1, a1) to (x2, a2) with the vector to this point;
     * a positive value returns true at once.
     */
    public boolean isOnLeftSide(double x1, double a1, double x2, double a2) {
        double b = x2 - x1;
        double v = a2 - a1;
        double temp = y - a1;
        double bDist2 = x - x1;
        double aLeftDist2 = b * temp - bDist2 * v;
        if (aLeftDist2 > 0) {
            return true;
        }
        temp = a2 * b - x2 * v;
        double aRightDist2 = temp - (b * a1 - x1 * v);
        return aRightDist2 > 0;
    }

    /**
     * rect is x, y, width, height, and edges count as inside, so {0, 0, 10, 10} contains (10, 5).
     */
    public boolean isInsideRect(int[] rect) {
        int x = rect[0];
        int y = rect[1];
        int w = rect[2];
        int h = rect[3] + y;
        if (this.x >= rect[0] && this.x <= w + x) {
            if (this.y >= rect[1] && this.y <= h) {
                return true;
            }
        }
        return false;
    }
}
