/*
 * Shared static drawing and helper routines for the UI. It holds eight bitmap-digit images that
 * loadNumberImages fills once on the application thread; drawStyledText and its wrappers need them
 * loaded first. directionIndex4 and directionIndex16 turn an angle into a direction code, and
 * angleOf maps a code back to its angle through angleTable. The remaining routines load images and
 * animations through ResourceCache and TrackPlayer, resize TrackPlayer arrays, format times and
 * test flat rectangle arrays for overlap.
 */
package app.ui;

import java.util.Calendar;
import java.util.Date;

import app.core.CommonUtil;
import app.core.ResourceCache;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

public class ViewUtil {
   private static int[][] numberOffsets;
   private static CanvasImage numWhite;
   private static CanvasImage numWhite2;
   private static CanvasImage numEle;
   private static CanvasImage numEle2;
   private static CanvasImage numGreen;
   private static CanvasImage numRed;
   private static CanvasImage numYellow;
   private static CanvasImage numBlue;
   /**
    * Rows of {direction code, angle in degrees}, filled in the static block and searched by
    * angleOf.
    */
   private static final short[][] angleTable;
   /**
    * Per-style spacing and offset values passed to CommonUtil.drawBitmapText along with the
    * matching digit image.
    */
   public static byte whiteSpacing = 7;
   public static byte whiteOffset = 8;
   public static byte white2Spacing = 9;
   public static byte white2Offset = 10;
   public static byte eleSpacing = 10;
   public static byte eleOffset = 15;
   public static byte ele2Spacing = 14;
   public static byte ele2Offset = 17;
   public static byte greenSpacing = 7;
   public static byte greenOffset = 8;
   public static byte redSpacing = 7;
   public static byte redOffset = 8;
   public static byte yellowSpacing = 7;
   public static byte yellowOffset = 8;
   public static byte blueSpacing = 7;
   public static byte blueOffset = 8;

   public static void clearCache() {
      numberOffsets = null;
   }

   public static void playSound(byte group) {
      // Evicts the given ResourceCache group only while Screen.paused is set; otherwise it does
      // nothing.
      if(Screen.paused) {
         ResourceCache.evictGroup(group);
      }

   }

   public static void drawFrame(Graphics g, int style, int x, int y, int width, int height) {
      // Styles 1 and 3 differ only in the colour of the third fill. Style 2 draws an outline and
      // then two inset fills. Any other style draws nothing but still resets the state.
      if(style == 1) {
         g.setColor(1779993);
         g.fillRect(x - 3, y - 2, width + 6, height + 6);
         g.setColor(0);
         g.fillRect(x - 1, y, width + 2, height + 2);
         g.setColor(16774611);
         g.fillRect(x - 1, y, width + 2, height);
         g.setColor(3552822);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
      } else if(style == 2) {
         g.setColor(1779993);
         drawRect(g, x, y, width, height);
         g.setColor(11054250);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
         g.setColor(3552822);
         g.fillRect(x + 3, y + 3, width - 6, height - 6);
      } else if(style == 3) {
         g.setColor(1779993);
         g.fillRect(x - 3, y - 2, width + 6, height + 6);
         g.setColor(0);
         g.fillRect(x - 1, y, width + 2, height + 2);
         g.setColor(11054250);
         g.fillRect(x - 1, y, width + 2, height);
         g.setColor(3552822);
         g.fillRect(x + 1, y + 1, width - 2, height - 2);
      }

      g.resetState();
   }

   public static byte directionIndex4(float angle) {
      // Normalises to [0, 360). Example: -30 becomes 330.
      angle %= 360.0F;
      if(angle < 0.0F) {
         angle += 360.0F;
      }

      // Each 45° sector pair groups into 90° wedges centred on the axes. Example: 100° gives
      // sector 2 and direction 0, and angleOf(0) returns 90. 350° gives sector 7 and direction 3
      // (0°).
      int sector = (int)(angle / 45.0F);
      byte direction;
      switch(sector) {
      case 0:
      case 7:
         direction = 3;
         break;
      case 1:
      case 2:
         direction = 0;
         break;
      case 3:
      case 4:
         direction = 2;
         break;
      case 5:
      case 6:
         direction = 1;
         break;
      default:
         direction = 0;
      }

      return direction;
   }

   public static byte directionIndex16(float angle) {
      angle %= 360.0F;
      if(angle < 0.0F) {
         angle += 360.0F;
      }

      // Uses 22.5° sectors, so each of the eight codes covers a 45° wedge centred on a multiple of
      // 45°. Example: 30° gives sector 1 and code 7, and angleOf(7) returns 45. The codes match
      // angleTable.
      int sector = (int)(angle / 22.5F);
      byte direction;
      switch(sector) {
      case 0:
      case 15:
         direction = 3;
         break;
      case 1:
      case 2:
         direction = 7;
         break;
      case 3:
      case 4:
         direction = 0;
         break;
      case 5:
      case 6:
         direction = 4;
         break;
      case 7:
      case 8:
         direction = 2;
         break;
      case 9:
      case 10:
         direction = 6;
         break;
      case 11:
      case 12:
         direction = 1;
         break;
      case 13:
      case 14:
         direction = 5;
         break;
      default:
         direction = 0;
      }

      return direction;
   }

   public static void drawDot(Graphics g, int centerX, int centerY, int radius) {
      // The box starts at centre minus radius and spans 2 × radius. Example: centre (10, 10)
      // and radius 3 give a 6×6 box at (7, 7).
      int left = centerX - radius;
      int top = centerY - radius;
      int width = 2 * radius;
      int height = 2 * radius;
      g.fillArc(left, top, width, height, 0, 360);
   }

   public static void drawNumber(Graphics g, int style, int number, int x, int y, int anchor) {
      drawStyledText(g, style, String.valueOf(number), x, y, 0, anchor);
   }

   public static void drawText(Graphics g, int style, String text, int x, int y, int anchor) {
      drawStyledText(g, style, text, x, y, 0, anchor);
   }

   public static void drawStyledText(Graphics g, int style, String text, int x, int y, int extra, int anchor) {
      // Styles outside 1 to 8 draw nothing. Before loadNumberImages has run, the image passed is
      // still null.
      if(style == 1) {
         CommonUtil.drawBitmapText(g, text, x, y, numWhite, whiteSpacing, whiteOffset, extra, anchor);
      } else if(style == 2) {
         CommonUtil.drawBitmapText(g, text, x, y, numWhite2, white2Spacing, white2Offset, extra, anchor);
      } else if(style == 3) {
         CommonUtil.drawBitmapText(g, text, x, y, numEle, eleSpacing, eleOffset, extra, anchor);
      } else if(style == 4) {
         CommonUtil.drawBitmapText(g, text, x, y, numEle2, ele2Spacing, ele2Offset, extra, anchor);
      } else if(style == 5) {
         CommonUtil.drawBitmapText(g, text, x, y, numGreen, greenSpacing, greenOffset, extra, anchor);
      } else if(style == 6) {
         CommonUtil.drawBitmapText(g, text, x, y, numRed, redSpacing, redOffset, extra, anchor);
      } else if(style == 7) {
         CommonUtil.drawBitmapText(g, text, x, y, numYellow, yellowSpacing, yellowOffset, extra, anchor);
      } else if(style == 8) {
         CommonUtil.drawBitmapText(g, text, x, y, numBlue, blueSpacing, blueOffset, extra, anchor);
      }

   }

   public static void drawRect(Graphics g, int x, int y, int width, int height) {
      // The size is reduced by one before drawing. Example: a 10×10 request becomes g.drawRect(x,
      // y, 9, 9).
      g.drawRect(x, y, width - 1, height - 1);
   }

   public static void drawTextCentered(Graphics g, String text, int x, int y, int color, int outlineColor, int anchor) {
      // Passes color again as plainColor, so the text keeps the same colour on both branches of
      // drawLabel.
      drawLabel(g, text, x, y, color, outlineColor, color, anchor);
   }

   public static void drawLabel(Graphics g, String text, int x, int y, int color, int outlineColor, int plainColor, int anchor) {
      // Screen.vibrationEnabled chooses between outlined text and plain text drawn in plainColor.
      if(Screen.vibrationEnabled) {
         CommonUtil.drawOutlinedText(g, text, x, y, color, outlineColor, anchor);
      } else {
         g.setColor(plainColor);
         g.drawString(text, x, y, anchor);
      }

      g.resetState();
   }

   public static void drawTwoLabels(Graphics g, String left, String right, int leftX, int leftY, int rightX, int rightY) {
      g.setColor(16776960);
      // Each string is drawn only if it is non-null, both in one colour, with different anchors.
      if(left != null) {
         g.drawString(left, leftX, leftY, 33);
      }

      if(right != null) {
         g.drawString(right, rightX, rightY, 36);
      }

      g.resetState();
   }

   static {
      // Each row pairs a direction code with the angle that directionIndex4 and directionIndex16
      // assign to it.
      short[] dir0 = new short[]{(short)0, (short)90};
      short[] dir1 = new short[]{(short)1, (short)270};
      short[] dir2 = new short[]{(short)2, (short)180};
      short[] dir3 = new short[]{(short)3, (short)0};
      short[] dir4 = new short[]{(short)4, (short)135};
      short[] dir5 = new short[]{(short)5, (short)315};
      short[] dir6 = new short[]{(short)6, (short)225};
      short[] dir7 = new short[]{(short)7, (short)45};
      angleTable = new short[][]{dir0, dir1, dir2, dir3, dir4, dir5, dir6, dir7};
   }

   public static int angleOf(byte direction) {
      for(int index = 0; index < angleTable.length; ++index) {
         if(angleTable[index][0] == direction) {
            return angleTable[index][1];
         }
      }

      // Codes not in the table fall back to 0 degrees.
      return 0;
   }

   public static String now() {
      return formatTime(System.currentTimeMillis());
   }

   public static String formatTime(long millis) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(millis));
      // Calendar fields 1, 2 and 5 are year, month and day. The month is zero-based, hence the +1.
      // Date parts are not zero-padded, but the time parts below are.
      StringBuffer buffer = (new StringBuffer()).append(calendar.get(1) + "/").append(calendar.get(2) + 1 + "/").append(calendar.get(5) + " ");
      int hour = calendar.get(11);
      int minute = calendar.get(12);
      int second = calendar.get(13);
      // Pads hour, minute and second to two digits. Example: 9:05:30 gives "09:05:30", after a
      // date such as "2/3/".
      StringBuilder hourBuilder = (new StringBuilder()).append(CommonUtil.digitCount(hour) < 2?"0":"");
      String hourText = hourBuilder.append(hour).append(":").toString();
      StringBuilder minuteBuilder = (new StringBuilder()).append(CommonUtil.digitCount(minute) < 2?"0":"");
      String minuteText = minuteBuilder.append(minute).append(":").toString();
      StringBuilder secondBuilder = (new StringBuilder()).append(CommonUtil.digitCount(second) < 2?"0":"");
      String secondText = secondBuilder.append(second).toString();
      return buffer.append(hourText).append(minuteText).append(secondText).toString();
   }

   public static float[] polarToXY(double angle, double length) {
      // Only one turn is added. Since cos and sin are periodic, this does not change the result.
      if(angle < 0.0D) {
         angle += 360.0D;
      }

      double radians = Math.toRadians(angle);
      // Example: angle 90 and length 10 give about (0, 10).
      double x = Math.cos(radians) * length;
      double y = Math.sin(radians) * length;
      float[] result = new float[]{(float)x, (float)y};
      return result;
   }

   public static int randomInRange(int min, int max) {
      // Orders the bounds so MathUtils.random always gets min <= max.
      if(min > max) {
         int swap = min;
         min = max;
         max = swap;
      }

      return MathUtils.random(min, max);
   }

   public static float[] polarToXYFromPoints(double x1, double y1, double x2, double y2, double length) {
      // The direction from the first point to the second comes from CommonUtil.angleDegrees, and
      // the result is a vector of the given length along it.
      double angle = CommonUtil.angleDegrees(x1, y1, x2, y2);
      return polarToXY(angle, length);
   }

   // Key codes 1, 2 and 42 step down towards min, 5, 6 and 35 step up towards max.
   public static int stepToward(int value, int min, int max, int key, boolean wrap) {
      switch(key) {
      case 1:
      case 2:
      case 42:
         // Stepping down below min: with wrap it jumps to max. Without wrap it keeps value, except
         // that -1 falls through and becomes min.
         if(value > min) {
            return value - 1;
         }

         if(wrap) {
            return max;
         }

         if(value != -1) {
            return value;
         }
         break;
      case 5:
      case 6:
      case 35:
         // Stepping up past max: with wrap it falls through to return min, and without wrap it
         // stays at value.
         if(value < max) {
            return value + 1;
         }

         if(!wrap) {
            return value;
         }
         break;
      default:
         return value;
      }

      return min;
   }

   public static TrackPlayer loadAni(String path, int type) {
      return loadAniIfMissing(null, path, type, false);
   }

   public static TrackPlayer loadAniIfMissing(TrackPlayer player, String path, int type, boolean onlyIfMissing) {
      // With onlyIfMissing false a new player is always built. With it true, one is built only
      // when player is null. Either way the path must be non-empty.
      boolean missing = onlyIfMissing?player == null:true;
      if((missing || !onlyIfMissing) && path != null && !path.equals("")) {
         player = new TrackPlayer();
         player.load(path, "pics", type);
      }

      // Logs when no player exists afterwards, for example a null or empty path with no player
      // passed in.
      if(player == null) {
         Cheats.log("the Ani path : " + path + " is not found!!");
      }

      return player;
   }

   public static CanvasImage loadImage(String path, int type) {
      return loadImageIfMissing(null, path, type, false);
   }

   public static CanvasImage loadImageIfMissing(CanvasImage image, String path, int type, boolean onlyIfMissing) {
      boolean hasImage = image != null;
      // An existing image is returned as is. Otherwise a non-empty path loads through
      // ResourceCache, and an empty path returns null.
      if(!hasImage && path != null && !path.equals("")) {
         image = ResourceCache.loadObject(path, type);
      }

      return image;
   }

   public static void loadNumberImages() {
      // Posting the loader to the application thread makes the loading happen there, later, not
      // during this call.
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public void run() {
            // The null check on numWhite makes the whole block run once. The other subsystem
            // initialisers are tied to this first load.
            if(ViewUtil.numWhite == null) {
               ViewUtil.numWhite = ViewUtil.loadImage("/sys/num_white.png", 1);
               ViewUtil.numWhite2 = ViewUtil.loadImage("/sys/num_white2.png", 1);
               ViewUtil.numEle = ViewUtil.loadImage("/sys/num_ele.png", 1);
               ViewUtil.numEle2 = ViewUtil.loadImage("/sys/num_ele2.png", 1);
               ViewUtil.numGreen = ViewUtil.loadImage("/sys/num_green.png", 1);
               ViewUtil.numRed = ViewUtil.loadImage("/sys/num_red.png", 1);
               ViewUtil.numYellow = ViewUtil.loadImage("/sys/num_yellow.png", 1);
               ViewUtil.numBlue = ViewUtil.loadImage("/sys/num_blue.png", 1);
               Collision.init();
               TaskManager.init();
               BattleScene.loadImages();
               ButtonAssets.loadProButton();
            }

         }
      });
   }

   public static TrackPlayer[] removeAt(TrackPlayer[] players, int index) {
      TrackPlayer[] result = null;
      // A null or one-element input gives null. Otherwise the elements after index are shifted
      // left inside the caller's own array, then all but the last slot are copied. Example: [a, b,
      // c] with index 1 yields [a, c].
      if(players != null && players.length != 1) {
         while(index < players.length - 1) {
            players[index] = players[index + 1];
            ++index;
         }

         TrackPlayer[] shrunk = new TrackPlayer[players.length - 1];
         System.arraycopy(players, 0, shrunk, 0, players.length - 1);
         result = shrunk;
      }

      return result;
   }

   public static TrackPlayer[] appendItem(TrackPlayer[] players, TrackPlayer player) {
      TrackPlayer[] result;
      // A null array becomes a one-element array. Otherwise the array is copied into one that is
      // one slot longer.
      if(players == null) {
         TrackPlayer[] single = new TrackPlayer[]{player};
         result = single;
      } else {
         int length = players.length;
         TrackPlayer[] grown = new TrackPlayer[length + 1];
         System.arraycopy(players, 0, grown, 0, players.length);
         grown[length] = player;
         result = grown;
      }

      return result;
   }

   // Bits 1, 2 and 4 pick the horizontal alignment, bits 8, 16 and 32 the vertical one.
   public static int[] alignOffsets(int width, int height, int x, int y, int areaWidth, int areaHeight, int flags) {
      int[] offsets = new int[2];
      // Only the first matching bit in each group is used. With no bit in a group, that offset
      // stays 0. Example: width 20, areaWidth 100, x 10 and flag 2 give 10 + 40 = 50. Results are
      // cast to short.
      if((flags & 1) == 1) {
         offsets[0] = (short)x;
      } else if((flags & 2) == 2) {
         offsets[0] = (short)(x + (areaWidth - width) / 2);
      } else if((flags & 4) == 4) {
         offsets[0] = (short)(x + (areaWidth - width));
      }

      if((flags & 8) == 8) {
         offsets[1] = (short)y;
      } else if((flags & 16) == 16) {
         offsets[1] = (short)(y + (areaHeight - height) / 2);
      } else if((flags & 32) == 32) {
         offsets[1] = (short)(y + (areaHeight - height));
      }

      return offsets;
   }

   public static boolean rectsIntersect(int[] rects, int[] otherRects) {
      if(rects != null && otherRects != null) {
         boolean hit = false;

         // The arrays hold rectangles in groups of four values. Any trailing group with fewer than
         // four values is ignored. The break leaves only the inner loop, but hit stays true once
         // set.
         for(int index = 0; index < rects.length - 3; index += 4) {
            for(int otherIndex = 0; otherIndex < otherRects.length - 3; otherIndex += 4) {
               if(CommonUtil.rectOverlaps(rects[index], rects[index + 1], rects[index + 2], rects[index + 3], otherRects[otherIndex], otherRects[otherIndex + 1], otherRects[otherIndex + 2], otherRects[otherIndex + 3])) {
                  hit = true;
                  break;
               }
            }
         }

         return hit;
      } else {
         return false;
      }
   }

   public static boolean rectsIntersectF(float[] rects, float[] otherRects) {
      if(rects != null && otherRects != null) {
         boolean hit = false;

         // Float version of rectsIntersect with the same grouping, using CommonUtil.rectsOverlapF.
         for(int index = 0; index < rects.length - 3; index += 4) {
            for(int otherIndex = 0; otherIndex < otherRects.length - 3; otherIndex += 4) {
               if(CommonUtil.rectsOverlapF(rects[index], rects[index + 1], rects[index + 2], rects[index + 3], otherRects[otherIndex], otherRects[otherIndex + 1], otherRects[otherIndex + 2], otherRects[otherIndex + 3])) {
                  hit = true;
                  break;
               }
            }
         }

         return hit;
      } else {
         return false;
      }
   }

   public static boolean pointHitsRects(int x, int y, int[] rects) {
      // Treats the point as a zero-size rectangle and tests it against each group in rects.
      return rectsIntersect(new int[]{x, y, 0, 0}, rects);
   }

   public static void drawWarning(Graphics g, String text, int x, int y) {
      g.setColor(16776960);
      if(text != null) {
         // Skips drawing when text is null but still resets the colour.
         g.drawString(text, x, y, 34);
      }

      g.resetState();
   }
}
