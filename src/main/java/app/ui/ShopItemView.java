/*
 * Draws one shop card for a ChannelInfo product and acts on taps on it. defaultCount picks the
 * behaviour. Value 3 is a share card that calls the platform share and gets its diamond reward
 * back through onResponse. Value 1 is a paid item bought through BillingManager.startPurchase.
 * With Cheats.fbEnabled set, cards other than share cards fill ShopDialog's gem name, price and
 * state instead, and isFinished later clears that state. Tapping, drawing and replies all read
 * ShopDialog.instance.
 */
package app.ui;

import platform.BillingBridge;
import app.core.CommonUtil;
import drawing.CanvasImage;
import drawing.Graphics;
import java.text.DecimalFormat;
import json.JsonObject;
import net.ResponseCallback;

public class ShopItemView extends Actor implements ResponseCallback {
   public CanvasImage cardImage = ViewUtil.loadImage("/pay/card_back.png", 2);
   public CanvasImage buttonImage = ViewUtil.loadImage("/pay/button_back.png", 2);
   public CanvasImage grayButtonImage = ViewUtil.loadImage("/pay/button_gray_back.png", 2);
   public CanvasImage badgeImage;
   ChannelInfo product;

   /**
    * A url of "0" means no badge image is loaded. The hit box takes the size of the card image.
    */
   public ShopItemView(ChannelInfo product) {
      if(!product.url.equals("0")) {
         this.badgeImage = ViewUtil.loadImage(product.url, 2);
      }

      this.hitWidth = (short) this.cardImage.getWidth();
      this.hitHeight = (short) this.cardImage.getHeight();
      this.product = product;
   }

   @Override
   public boolean canMove(final int direction) {
      return false;
   }

   /**
    * Treats (x, y) as a tap point. Any tap inside the card returns true, whether or not it led to
    * an action, and a tap outside returns false.
    */
   @Override
   public boolean canMoveTo(final int x, final int y) {
      if(CommonUtil.rectOverlaps(x, y, 0, 0, posX, posY, hitWidth, hitHeight)) {
         if(Cheats.fbEnabled) {
            if(this.product.defaultCount == 3) {
               if(GameState.canShareToFacebook()) {
                  // shareMode 1 shares a video, 2 shares an image, and any other value does
                  // nothing.
                  if(GameConfig.shareMode == 1) {
                     BillingBridge.platform.shareVideo(GameConfig.shareVideoLink, GameConfig.googleStoreLink, this);
                  } else if(GameConfig.shareMode == 2) {
                     BillingBridge.platform.shareImage(GameConfig.shareImgLink, GameConfig.googleStoreLink, this);
                  }
               }
            } else {
               // Shown price is twice the listed one, rounded up when above 0.5
               double price = CommonUtil.parseDouble(this.product.title) * 2.0D;
               if(price > 0.5D) {
                  price = Math.ceil(price);
               }

               // Example: a title of 0.99 doubles to 1.98, is rounded up to 2 and shows as "2";
               // 0.2 doubles to 0.4, stays as it is and shows as "0.4".
               String priceText = (new DecimalFormat("#.##")).format(price);
               ShopDialog.instance.gemName = String.valueOf(this.product.height);
               ShopDialog.instance.price = priceText;
               // isFinished reads this state and resets it to 0.
               ShopDialog.instance.state = 1;
            }
         } else if(this.product.defaultCount == 3) {
            if(GameState.canShareToFacebook()) {
               if(GameConfig.shareMode == 1) {
                  BillingBridge.platform.shareVideo(GameConfig.shareVideoLink, GameConfig.googleStoreLink, this);
               } else if(GameConfig.shareMode == 2) {
                  BillingBridge.platform.shareImage(GameConfig.shareImgLink, GameConfig.googleStoreLink, this);
               }
            }
         } else if(this.product.defaultCount == 1) {
            // Stores the card centre, 41 px below its top, as spawnX/spawnY and ShopDialog's
            // diamond centre as spawnWidth/spawnHeight. The purchase started next can then drop
            // its items from these points.
            ItemDropManager.spawnX = this.posX + this.hitWidth / 2;
            ItemDropManager.spawnY = this.posY + 41;
            int[] center = ShopDialog.instance.getDiamondCenter();
            ItemDropManager.spawnWidth = center[0];
            ItemDropManager.spawnHeight = center[1];
            BillingManager.getInstance().startPurchase(this.product.packageName, null);
            return true;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean canUseSkill(final int skill) {
      return false;
   }

   @Override
   public boolean checkCollision(final int x, final int y, final int size) {
      return false;
   }

   @Override
   public boolean checkHit(final int x, final int y, final int size) {
      return false;
   }

   @Override
   public boolean checkRange(final int x, final int y, final int size) {
      return false;
   }

   @Override
   public boolean isFinished() {
      // With fbEnabled set, this returns true once after a card has set ShopDialog's state and
      // clears it, so the next call returns false.
      if(Cheats.fbEnabled && ShopDialog.instance.state > 0) {
         ShopDialog.instance.state = 0;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void render(Graphics g) {
      g.drawImage(this.cardImage, this.posX, this.posY, 9);
      // A share card that cannot be shared right now gets the grey button and grey label.
      if(this.product.defaultCount == 3 && !GameState.canShareToFacebook()) {
         g.drawImage(this.grayButtonImage, this.posX + this.cardImage.getWidth() / 2 + 4, this.posY + 101, 18);
      } else {
         g.drawImage(this.buttonImage, this.posX + this.cardImage.getWidth() / 2 + 4, this.posY + 101, 18);
      }

      if(Cheats.fbEnabled) {
         if(this.product.defaultCount == 3) {
            if(GameState.canShareToFacebook()) {
               ViewUtil.drawTextCentered(g, "FB Share", this.posX + this.cardImage.getWidth() / 2 + 1, this.posY + 99, 16777215, 0, 18);
            } else {
               ViewUtil.drawTextCentered(g, "FB Share", this.posX + this.cardImage.getWidth() / 2 + 1, this.posY + 99, 13421772, 0, 18);
            }
         } else {
            // Uses the same doubling and rounding as canMoveTo, so the shown price matches what a
            // tap puts into ShopDialog.
            double doubled = CommonUtil.parseDouble(this.product.title) * 2.0D;
            double price = doubled;
            if(doubled > 0.5D) {
               price = Math.ceil(doubled);
            }

            ViewUtil.drawTextCentered(g, "\uffe5" + (new DecimalFormat("#.##")).format(price), this.posX + this.cardImage.getWidth() / 2 + 1, this.posY + 99, 16777215, 0, 18);
         }
      } else if(this.product.defaultCount == 3) {
         if(GameState.canShareToFacebook()) {
            ViewUtil.drawTextCentered(g, "FB Share", this.posX + this.cardImage.getWidth() / 2 + 1, this.posY + 99, 16777215, 0, 18);
         } else {
            ViewUtil.drawTextCentered(g, "FB Share", this.posX + this.cardImage.getWidth() / 2 + 1, this.posY + 99, 13421772, 0, 18);
         }
      } else if(this.product.defaultCount == 1) {
         // Paid items show the store's text when localize has it, and otherwise "US$" followed by
         // the title.
         ViewUtil.drawTextCentered(g, BillingManager.localize(this.product.packageName, "US$" + this.product.title), this.posX + this.cardImage.getWidth() / 2 + 1, this.posY + 99, 16777215, 0, 18);
      }

      g.setColor(5239295);
      g.drawString(String.valueOf(this.product.height), this.posX + this.cardImage.getWidth() / 2, this.posY + 61, 18);
      g.resetColor();
      // A description of "0" means none; any other text is drawn over a filled band across the
      // card.
      if(!this.product.description.equals("0")) {
         g.setColor(1202538);
         g.fillRect(this.posX, this.posY + 69, this.cardImage.getWidth(), 17);
         g.setColor(16776960);
         g.drawString(this.product.description, this.posX + this.cardImage.getWidth() / 2, this.posY + 78, 18);
         g.resetColor();
      }

      g.drawImage(this.badgeImage, this.posX + this.cardImage.getWidth() / 2, this.posY + 31, 18);
   }

   /**
    * Handles the reply to a share. A failed request, or a result other than stateIdle, shows the
    * message through requestGo and returns true. For stateIdle, a positive diamond count drops the
    * reward from this card and marks the share done for GameState2.stage 1 or 2. A successful
    * reply with another request id returns false.
    */
   @Override
   public boolean onResponse(final int requestId, final boolean ok, final String message, final byte[] body) {
      try {
         if(!ok) {
            PathManager.requestGo(message);
            return true;
         }

         if(requestId == ItemTypes.codeTwentyEight) {
            JsonObject json = new JsonObject(new String(body, "UTF-8"));
            if(json.getInt("result") == StateCodes.stateIdle) {
               int diamonds = json.getInt("diamond");
               String msg = json.getString("msg");
               if(diamonds > 0) {
                  PathManager.requestTarget(msg);
                  ItemDropManager.spawnX = this.posX + this.hitWidth / 2;
                  ItemDropManager.spawnY = this.posY + 41;
                  int[] center = ShopDialog.instance.getDiamondCenter();
                  ItemDropManager.spawnWidth = center[0];
                  ItemDropManager.spawnHeight = center[1];
                  // The count of 1 drops the whole reward as a single item, unlike the per-20
                  // split in grantProduct.
                  ItemDropManager.spawnItems(Screen.width / 2, Screen.height / 2, 3, 0, diamonds, 1, false);
                  int stage = GameState2.stage;
                  if(stage == 1) {
                     GameState.fbShare = 1;
                  } else if(stage == 2) {
                     GameState.fbShare2 = 1;
                  }
               } else {
                  PathManager.requestTarget(msg);
               }

               return true;
            }

            PathManager.requestGo(json.getString("msg"));
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }
}
