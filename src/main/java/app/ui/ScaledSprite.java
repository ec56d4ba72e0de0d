/*
 * Wraps an image region cut by fromSourceRegion and keeps a second copy cut with the same
 * arguments in baseSprite. drawRotated passes that copy's texture to Graphics.drawTexture with the
 * given angle and scale.
 */
package app.ui;

import drawing.CanvasImage;
import drawing.Graphics;

public class ScaledSprite extends CanvasImage {
   CanvasImage baseSprite;
   int posX;
   int posY;
   int frameWidth;
   int frameHeight;

   public ScaledSprite(CanvasImage source, int width, int height, int startX, int spacing) {
      super(fromSourceRegion(source, width, height, startX, spacing, 0).getTexture());
      this.baseSprite = fromSourceRegion(source, width, height, startX, spacing, 0);
      this.posX = width;
      this.posY = height;
      // getWidth and getHeight return the constructor's startX and spacing arguments, not width
      // and height.
      this.frameWidth = startX;
      this.frameHeight = spacing;
   }

   @Override
   public int getHeight() {
      return this.frameHeight;
   }

   @Override
   public int getWidth() {
      return this.frameWidth;
   }

   public void drawRotated(Graphics g, int x, int y, float scale, int angle) {
      g.drawTexture(this.baseSprite.getTexture(), x, y, angle, scale);
   }
}
