/*
 * Holds one grid tile for a path search: step cost, estimate and their sum, with a parent link for
 * tracing the route back.
 */
package app.ui;

public class PathNode {
   public int tileX;
   public int tileY;
   public int gCost;
   public int hCost;
   public int fCost;
   public PathNode parent;

   public PathNode(int tileX, int tileY) {
      this.tileX = tileX;
      this.tileY = tileY;
   }

   public void update(PathNode parent, int targetX, int targetY) {
      this.parent = parent;
      int parentCost;
      if (parent != null) {
         parentCost = parent.gCost;
      } else {
         parentCost = 0;
      }

      this.gCost = parentCost + 1;
      // Manhattan distance to the target tile
      this.hCost = Math.abs(this.tileX - targetX) + Math.abs(this.tileY - targetY);
      // Example: parent gCost 4, tile (2,3), target (5,1) give g 5, h 5, f 10.
      this.fCost = this.gCost + this.hCost;
   }
}
