/*
 * Builds and draws a diamond-purchase panel. The constructor places one ShopItemView for each
 * product that BillingManager.findProduct resolves from stoneIds, in a four-column grid around the
 * screen centre, and stores itself in the static instance. render draws the panel bars first and
 * the children after them. When Cheats.offlinePayment is set and state is 1, it then draws an
 * overlay with the buy image, the price, the gem name and the player ID. The diamond tips line
 * comes last. Key 11 resumes GameScreen2, and every touch test answers true.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.CanvasImage;
import drawing.Graphics;

public class ShopDialog extends BasePanel {
   /**
    * Value 1 turns on the offline-payment overlay in render and makes canMoveTo skip the base
    * class; other values are not read here.
    */
   public int state;
   public CanvasImage buyIcon;
   public String price;
   public String gemName;
   /**
    * Overwritten by every constructor call, so it refers to the most recently built dialog.
    */
   public static ShopDialog instance = null;
   /**
    * Grid step and origin offsets used to place item views relative to the screen centre.
    */
   int gridStepX = 130;
   int gridStepY = 123;
   int gridOffsetX = -240;
   int gridOffsetY = -123;

   public ShopDialog() {
      instance = this;
      this.buyIcon = ViewUtil.loadImage("/pay/buy_diamond.png", 2);
      if(BillingManager.stoneIds != null) {
         // Counts only products that were found, so unknown ids leave no gap in the grid.
         int count = 0;

         for(int index = 0; index < BillingManager.stoneIds.length; ++index) {
            ChannelInfo product = BillingManager.findProduct(BillingManager.stoneIds[index]);
            if(product != null) {
               // Column is count % 4 and row is count / 4. Example: the sixth found product (count
               // 5) is column 1, row 1, at (width/2 - 240 + 130, height/2 - 123 + 123).
               int x = Screen.width / 2 + this.gridOffsetX + count % 4 * this.gridStepX;
               int y = Screen.height / 2 + this.gridOffsetY + count / 4 * this.gridStepY;
               ShopItemView itemView = new ShopItemView(product);
               itemView.posX = (short)x;
               itemView.posY = (short)y;
               this.addChild(itemView);
               ++count;
            }
         }
      }

   }

   @Override
   public void render(Graphics g) {
      super.drawBackground(g);
      drawHeaderBar(g, 6);
      drawTopInfo(g, 10, 5);
      drawBottomBar(g, (byte)5);
      // Runs after the header, info and bottom bars so the base-class drawing lands on top of
      // them, and before the overlay so the overlay covers it.
      super.render(g);
      if(Cheats.offlinePayment && this.state == 1) {
         g.drawImage(this.buyIcon, Screen.width / 2, Screen.height / 2, 18);
         g.setColor(14466849);
         g.drawString("￥" + this.price + " 购买 " + this.gemName + " 钻石", Screen.width / 2, Screen.height / 2 - 85, 18);
         g.setColor(12565692);
         g.drawString("购买时备注上自己的ID:" + GameState.playerId + " 和购买 " + this.gemName + " 钻石", Screen.width / 2, Screen.height / 2 + 92, 18);
         g.drawString(GameConfig.buyTips, Screen.width / 2, Screen.height / 2 + 108, 18);
         // Restores the graphics state after the colour changes made for the overlay text.
         g.resetState();
      }

      CommonUtil.drawShadowText(g, BillingConfig.diamondTips, Screen.width / 2, Screen.height - 15, 16777215, 0, 18);
   }

   @Override
   public boolean canMove(int key) {
      // Only key 11 is handled. When the panel is not yet finished, the paused game screen is
      // resumed first, and true is returned either way.
      if(key == 11) {
         if(super.isFinished()) {
            return true;
         }

         GameScreen2.instance.resumeFromPause();
         return true;
      }

      return false;
   }

   @Override
   public boolean canMoveTo(int x, int y) {
      // While the offline overlay is showing, the base handler is skipped. In both paths the move
      // is reported as allowed.
      if(Cheats.offlinePayment && this.state == 1) {
         return true;
      }

      super.canMoveTo(x, y);
      return true;
   }

   @Override
   public boolean checkCollision(int x, int y, int id) {
      return true;
   }

   @Override
   public boolean checkHit(int x, int y, int id) {
      return true;
   }

   @Override
   public boolean checkRange(int x, int y, int id) {
      return true;
   }
}
