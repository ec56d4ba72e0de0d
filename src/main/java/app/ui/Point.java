/*
 * Holds a package-visible pair of integer x and y coordinates.
 */
package app.ui;

public class Point {
   int x;
   int y;

   Point(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
