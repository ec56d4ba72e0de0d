/*
 * Groups the store product ids by type, fetches their prices from the store and runs a purchase
 * from start to grant. reloadProductIds splits BillingConfig's parallel arrays into the static id
 * lists by type code. fetchPrices reads those lists, so it must run after reloadProductIds.
 * startPurchase records the listener and sets the purchasing flag, then hands off to
 * BillingBridge.store. Deliveries come back through deliverProduct, which forwards to that
 * listener or falls back to grantProduct. A server-checked path through purchase and onResponse
 * reports to the stored PurchaseCallback.
 */
package app.ui;

import platform.BillingBridge;
import app.core.CommonUtil;
import app.core.Log;
import java.util.Map;
import json.JsonObject;
import net.Inventory;
import net.KeyListener;
import net.MapCallback;
import net.PurchaseCallback;
import net.ResponseCallback;

public class BillingManager implements KeyListener, ResponseCallback {
   /**
    * Each of these five arrays holds the product ids of one type code: 2 stone, 1 gold, 3
    * subscription, 4 VIP and 5 pack. reloadProductIds builds them in BillingConfig order, and an
    * array stays null when no product has its type.
    */
   public static String[] stoneIds;
   public static String[] goldIds;
   public static String[] subscriptionIds;
   public static String[] vipIds;
   public static String[] packIds;
   /**
    * Created on the first getInstance call and shared after that.
    */
   private static BillingManager instance;
   /**
    * Store-supplied text per product id, set when the fetchPrices callback arrives; it is null
    * until then, and localize then returns its fallback.
    */
   private static Map<String, String> localizedNames;
   /**
    * Set to true by startPurchase and never reset in this class; it gates showProcessingTip and
    * the VIP message in grantProduct.
    */
   public static boolean purchasing;
   /**
    * Set by purchase and called by onResponse on every server result it handles; it is null until
    * purchase runs.
    */
   PurchaseCallback callback;
   /**
    * Receives deliveries and errors and is set by startPurchase; it may be this manager itself,
    * and deliverProduct checks for that so it does not call back into itself.
    */
   private KeyListener listener;

   /**
    * Joins the stone, subscription, pack and VIP ids, in that order, into one price request; gold
    * ids are not part of it. Example: 3 stone, 1 subscription, 2 pack and 1 VIP id give a 7-slot
    * array, with the packs at offsets 4 and 5 and the VIP id at 6. All four lists must be
    * non-null.
    */
   public static void fetchPrices() {
      int stoneCount = stoneIds.length;
      int subscriptionCount = subscriptionIds.length;
      int packCount = packIds.length;
      String[] source = stoneIds;
      String[] allIds = new String[stoneCount + subscriptionCount + packCount + vipIds.length];
      System.arraycopy(source, 0, allIds, 0, stoneCount);
      System.arraycopy(subscriptionIds, 0, allIds, stoneCount, subscriptionIds.length);
      int offset = stoneCount + subscriptionIds.length;
      source = packIds;
      System.arraycopy(source, 0, allIds, offset, source.length);
      // stoneCount is reused here as the start offset of the VIP ids.
      stoneCount = offset + packIds.length;
      String[] vips = vipIds;
      System.arraycopy(vips, 0, allIds, stoneCount, vips.length);
      // The answer arrives through the callback and replaces the whole map in one step.
      BillingBridge.store.getPrices(allIds, new MapCallback() {
         @Override
         public void onResult(Map<String, String> prices) {
            BillingManager.localizedNames = prices;
         }
      });
   }

   public static BillingManager getInstance() {
      if(instance == null) {
         instance = new BillingManager();
      }

      return instance;
   }

   /**
    * Matches the store id against BillingConfig.productDescs. It then copies the entry at that
    * index from every parallel BillingConfig array into a new ChannelInfo, so those arrays must
    * all be the same length. Returns null when the id is not listed.
    */
   public static ChannelInfo findProduct(String productId) {
      ChannelInfo product = new ChannelInfo();
      short index = CommonUtil.indexOfString(BillingConfig.productDescs, productId);
      if(index == -1) {
         return null;
      } else {
         product.index = BillingConfig.productIds[index];
         product.label = BillingConfig.productNames[index];
         product.packageName = BillingConfig.productDescs[index];
         product.url = BillingConfig.productPrices[index];
         product.visible = BillingConfig.consumable[index];
         product.enabled = BillingConfig.subscription[index];
         product.rank = BillingConfig.productTypes[index];
         product.defaultCount = BillingConfig.productFlags[index];
         product.title = BillingConfig.productCodes[index];
         product.level = BillingConfig.amounts[index];
         product.description = BillingConfig.currencies[index];
         product.width = BillingConfig.bonuses[index];
         product.height = BillingConfig.counts[index];
         return product;
      }
   }

   /**
    * Does the same copy as findProduct but matches on the numeric BillingConfig.productIds entry,
    * which is what the server reply in onResponse carries as product_id.
    */
   public static ChannelInfo findProductById(int id) {
      ChannelInfo product = new ChannelInfo();
      short index = CommonUtil.indexOfShort(BillingConfig.productIds, id);
      if(index == -1) {
         return null;
      } else {
         product.index = BillingConfig.productIds[index];
         product.label = BillingConfig.productNames[index];
         product.packageName = BillingConfig.productDescs[index];
         product.url = BillingConfig.productPrices[index];
         product.visible = BillingConfig.consumable[index];
         product.enabled = BillingConfig.subscription[index];
         product.rank = BillingConfig.productTypes[index];
         product.defaultCount = BillingConfig.productFlags[index];
         product.title = BillingConfig.productCodes[index];
         product.level = BillingConfig.amounts[index];
         product.description = BillingConfig.currencies[index];
         product.width = BillingConfig.bonuses[index];
         product.height = BillingConfig.counts[index];
         return product;
      }
   }

   /**
    * Returns the first type-2 product, in BillingConfig order, whose counts value is at least
    * amount; it is the smallest fit only if the config lists those products in ascending order.
    * Example: counts 60, 300 and 980 with an amount of 100 give the second id. Returns null when
    * none is large enough.
    */
   public static String findStoneIdForAmount(int amount) {
      for(int i = 0; i < BillingConfig.productIds.length; ++i) {
         if(BillingConfig.productTypes[i] == 2 && BillingConfig.counts[i] >= amount) {
            return BillingConfig.productDescs[i];
         }
      }

      return null;
   }

   /**
    * Uses the store text only when Screen.showHints is on and fetchPrices has supplied a value for
    * this id. Otherwise it returns the fallback, such as the "US$" price text that ShopItemView
    * builds.
    */
   public static String localize(String productId, String fallback) {
      if(Screen.showHints) {
         Map<String, String> names = localizedNames;
         String name;
         if(names != null) {
            name = names.get(productId);
         } else {
            name = null;
         }

         if(name != null) {
            return name;
         }
      }

      return fallback;
   }

   /**
    * Rebuilds the five lists from scratch by appending each id to the list for its type code; ids
    * with any other type code are left out. Run it before fetchPrices.
    */
   public static void reloadProductIds() {
      stoneIds = null;
      goldIds = null;
      vipIds = null;
      subscriptionIds = null;
      packIds = null;

      for(int i = 0; i < BillingConfig.productDescs.length; ++i) {
         byte type = BillingConfig.productTypes[i];
         if(type == 1) {
            goldIds = CommonUtil.appendString(goldIds, BillingConfig.productDescs[i]);
         } else if(type == 2) {
            stoneIds = CommonUtil.appendString(stoneIds, BillingConfig.productDescs[i]);
         } else if(type == 4) {
            vipIds = CommonUtil.appendString(vipIds, BillingConfig.productDescs[i]);
         } else if(type == 3) {
            subscriptionIds = CommonUtil.appendString(subscriptionIds, BillingConfig.productDescs[i]);
         } else if(type == 5) {
            packIds = CommonUtil.appendString(packIds, BillingConfig.productDescs[i]);
         }
      }

   }

   /**
    * Ids that grantProduct maps to VIP level 1 are refused once vipLevel is 1 or more. The ids
    * mapped to level 2, and the upgrade id, are refused once it is 2 or more. The part-two unlock
    * ids are refused once story2Unlocked is set. Any other id returns true.
    */
   public boolean canPurchase(String productId) {
      if(!productId.equals("com.examplestudio.zombiecrisis.svip") && !productId.equals("com.parapixgame.zombiecrisis.vip")) {
         if(!productId.equals("com.examplestudio.zombiecrisis.pvip") && !productId.equals("com.parapixgame.zombiecrisis.svip")) {
            if(productId.equals("com.examplestudio.zombiecrisis.upgrade2svip")) {
               if(GameState.vipLevel >= 2) {
                  return false;
               }
            } else if((productId.equals("com.examplestudio.zombiecrisis.unlock_part2") || productId.equals("com.parapixgame.zombiecrisis.unlock_part2")) && GameState.story2Unlocked) {
               return false;
            }
         } else if(GameState.vipLevel >= 2) {
            return false;
         }
      } else if(GameState.vipLevel >= 1) {
         return false;
      }

      return true;
   }

   /**
    * Forwards to a separate listener, or grants here when no listener is set or the listener is
    * this manager. Then, whoever handled the delivery, it reports any product with defaultCount 1
    * to the platform, sending its title parsed as a number together with the code "USD".
    */
   @Override
   public void deliverProduct(String productId, boolean restored) {
      KeyListener target = this.listener;
      if(target != null && target != this) {
         target.deliverProduct(productId, restored);
      } else {
         this.grantProduct(productId, restored);
      }

      ChannelInfo product = findProduct(productId);
      if(product != null && product.defaultCount == 1) {
         BillingBridge.platform.reportPurchase(CommonUtil.parseDouble(product.title), "USD");
      }

   }

   /**
    * Applies a purchase by type code. Type 2 drops diamonds, 1 drops gold, 3 flags a data reload,
    * 4 sets the VIP level and may add bonuses, and 5 is passed on to the listener. The id must be
    * known, because findProduct returns null otherwise.
    */
   public void grantProduct(String productId, boolean restored) {
      ChannelInfo product = findProduct(productId);
      int type = product.rank;
      if(type == 2) {
         int diamonds = product.height;
         // One dropped item per 20 diamonds, at least one
         int pieces = diamonds / 20;
         // Example: 500 diamonds give 25 drops, while 10 diamonds give 0, which is raised to 1.
         int dropCount = pieces <= 0 ? 1 : pieces;
         // Item kind 3 is passed for every diamond drop in these files and 1 for every gold drop.
         ItemDropManager.spawnItems(Screen.width / 2, Screen.height / 2, 3, 0, diamonds, dropCount, true);
         PathManager.requestPath(LangText.localize("\u8d2d\u4e70") + " " + product.height + " " + LangText.localize("\u94bb\u77f3") + " " + LangText.localize("\u6210\u529f")
               + ","
               + LangText.localize("\u8fd9\u4e9b\u8d2d\u4e70\u7684\u94bb\u77f3\u53ef\u4ee5\u5728\u6240\u6709\u7684\u5b58\u6863\u91cc\u4f7f\u7528"),
               true);
         Log.debugLog("\u8d2d\u4e70" + product.height + "\u94bb\u77f3\u5f00\u5206\u6210\u529f");
         return;
      }

      if(type == 1) {
         int gold = product.width;
         // One dropped item per 30 gold, at least one
         int pieces = gold / 30;
         // Example: 100 gold give 3 drops, with the remainder of 10 ignored.
         int dropCount = pieces <= 0 ? 1 : pieces;
         ItemDropManager.spawnItems(Screen.width / 2, Screen.height / 2, 1, 0, gold, dropCount, true);
         PathManager.requestPath(LangText.localize("\u8d2d\u4e70") + " " + product.width + " " + LangText.localize("\u91d1\u5e01") + " " + LangText.localize("\u6210\u529f"),
               true);
         Log.debugLog("\u8d2d\u4e70" + product.width + "\u91d1\u5e01\u5f00\u5206\u6210\u529f");
         return;
      }

      if(type == 3) {
         GameState.reloaded = true; // unlocks are kept by the server: reload the player data
         return;
      }

      if(type == 4) {
         StringBuffer message = new StringBuffer();
         // The first chain covers three ids and leaves 0 for any other id. The second chain then
         // sets the level for two ids that the first chain left at 0.
         int vipLevel;
         if(product.packageName.equals("com.examplestudio.zombiecrisis.svip")) {
            message.append(LangText.localize("\u606d\u559c\u4f60\u5df2\u6210\u4e3a\u6c38\u4e45\u7684\u57fa\u7840VIP\u7528\u6237")
                  + "\uff01");
            vipLevel = 1;
         } else if(product.packageName.equals("com.examplestudio.zombiecrisis.pvip")) {
            message.append(LangText.localize("\u606d\u559c\u4f60\u5df2\u6210\u4e3a\u6c38\u4e45\u7684\u81f3\u5c0aVIP\u7528\u6237")
                  + "\uff01");
            vipLevel = 2;
         } else if(!product.packageName.equals("com.examplestudio.zombiecrisis.upgrade2svip")) {
            vipLevel = 0;
         } else {
            message.append(LangText.localize("\u606d\u559c\u4f60\u5df2\u6210\u4e3a\u6c38\u4e45\u7684\u81f3\u5c0aVIP\u7528\u6237")
                  + "\uff01");
            vipLevel = 2;
         }

         if(product.packageName.equals("com.parapixgame.zombiecrisis.vip")) {
            message.append(LangText.localize("\u606d\u559c\u4f60\u5df2\u6210\u4e3a\u6c38\u4e45\u7684\u57fa\u7840VIP\u7528\u6237")
                  + "\uff01");
            vipLevel = 1;
         } else if(product.packageName.equals("com.parapixgame.zombiecrisis.svip")) {
            message.append(LangText.localize("\u606d\u559c\u4f60\u5df2\u6210\u4e3a\u6c38\u4e45\u7684\u81f3\u5c0aVIP\u7528\u6237")
                  + "\uff01");
            vipLevel = 2;
         }

         // Bonus gold and diamonds only come with a fresh purchase
         if(!restored) {
            if(product.width > 0) {
               message.append("," + LangText.localize("\u8d60\u9001") + " " + product.width + " " + LangText.localize("\u91d1\u5e01"));
               // Bonus items only drop while GameScreen.mode is 4, but the message names the bonus
               // in any mode.
               if(GameScreen.mode == 4) {
                  int gold = product.width;
                  int pieces = gold / 30;
                  int dropCount = pieces <= 0 ? 1 : pieces;
                  ItemDropManager.spawnItems(Screen.width / 2, Screen.height / 2, 1, 0, gold, dropCount, false);
               }
            }

            if(product.height > 0) {
               message.append("," + LangText.localize("\u8d60\u9001") + " " + product.height + " " + LangText.localize("\u94bb\u77f3"));
               if(GameScreen.mode == 4) {
                  int diamonds = product.height;
                  int pieces = diamonds / 20;
                  int dropCount = pieces <= 0 ? 1 : pieces;
                  ItemDropManager.spawnItems(Screen.width / 2, Screen.height / 2, 3, 0, diamonds, dropCount, true);
               }
            }
         }

         // The message, bonuses included, only appears once startPurchase has set purchasing.
         if(purchasing) {
            PathManager.requestPath(message.toString(), true);
         }

         // A vipLevel of 0 leaves the VIP state unchanged; level 2 also forces a data reload.
         if(vipLevel == 1) {
            GameState.raiseVipLevel(vipLevel);
            return;
         }

         if(vipLevel == 2) {
            GameState.raiseVipLevel(vipLevel);
            GameState.reloaded = true; // the server holds the new tier: reload the player data
            return;
         }
      } else if(type == 5) {
         // Type 5 grants nothing here; it is passed on only when a listener is set.
         KeyListener target = this.listener;
         if(target != null) {
            target.deliverProduct(product.packageName, restored);
         }
      }
   }

   /**
    * Handles the server reply to the request with id ItemTypes.codeFourteen. Result stateIdle
    * delivers the product as a new purchase, stateTwentyFour delivers it as restored, and any
    * other result reports its msg as an error; each of these then calls callback.onSuccess. Only
    * the error branch returns true; the other results, other requests and exceptions caught below
    * return false.
    */
   @Override
   public boolean onResponse(int requestId, boolean ok, String message, byte[] body) {
      try {
         if(ok && requestId == ItemTypes.codeFourteen) {
            // The body is decoded as UTF-8 JSON, and product_id is looked up with findProductById.
            JsonObject json = new JsonObject(new String(body, "UTF-8"));
            int result = json.getInt("result");
            ChannelInfo product = findProductById(json.getInt("product_id"));
            if(result == StateCodes.stateIdle) {
               KeyListener target = this.listener;
               if(target != null) {
                  target.deliverProduct(product.packageName, false);
               } else {
                  this.deliverProduct(product.packageName, false);
               }

               this.callback.onSuccess();
            } else {
               if(result != StateCodes.stateTwentyFour) {
                  String msg = json.getString("msg");
                  KeyListener target = this.listener;
                  if(target != null) {
                     target.onPurchaseError(product.packageName, msg);
                  }

                  // With no listener set, the error goes to this manager's own onPurchaseError,
                  // which shows it.
                  if(this.listener == null) {
                     this.onPurchaseError(product.packageName, msg);
                  }

                  this.callback.onSuccess();
                  return true;
               }

               KeyListener target = this.listener;
               if(target != null) {
                  target.deliverProduct(product.packageName, true);
               } else {
                  this.deliverProduct(product.packageName, true);
               }

               this.callback.onSuccess();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   /**
    * For a separate listener the message is localized and passed on, even when it is empty.
    * Otherwise it is shown here, and null or empty messages are skipped.
    */
   @Override
   public void onPurchaseError(String productId, String message) {
      KeyListener target = this.listener;
      if(target != null && target != this) {
         target.onPurchaseError(productId, LangText.localize(message));
      } else if(message != null && !message.equals("")) {
         PathManager.requestPath(LangText.localize(message), true);
      }

   }

   /**
    * Stores the callback for onResponse and sends the order to the server only when the product's
    * getMaxCount() is 1. In any other case nothing is sent and the callback is not called.
    */
   public void purchase(String productId, String orderId, String payload, PurchaseCallback callback) {
      this.callback = callback;
      ChannelInfo product = findProduct(productId);
      if(product.getMaxCount() == 1) {
         NetworkClient.sendBilling(orderId, payload, product, this);
      }

   }

   /**
    * This method and the next two pass straight through to BillingBridge.store.
    */
   public void queryInventory(Inventory inventory) {
      BillingBridge.store.startConnection(inventory);
   }

   public void queryPrices(String[] productIds) {
      BillingBridge.store.setProductIds(productIds);
   }

   public void release() {
      BillingBridge.store.init();
   }

   /**
    * The waiting message only appears while purchasing is set.
    */
   public void showProcessingTip() {
      if(purchasing) {
         Log.debugLog("提示用户处理订单中");
         PathManager.requestPath(LangText.localize("处理订单中，请稍等..."), true);
      }

   }

   /**
    * Uses this manager as the listener when none is given and shows a "preparing" message with the
    * product's label. It sets purchasing and the listener before the store call, so any delivery
    * or error that call triggers finds them. The id must be known.
    */
   public void startPurchase(String productId, KeyListener target) {
      if(target == null) {
         target = this;
      }

      ChannelInfo product = findProduct(productId);
      PathManager.requestGo(LangText.localize("准备购买") + " " + product.label);
      purchasing = true;
      this.listener = target;
      BillingBridge.store.purchase(productId, target);
   }
}
