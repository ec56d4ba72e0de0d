/*
 * Runs a player's gun. It tracks the loaded ammo type and clip count, fires bullets through
 * BulletManager, and refills the clip on a timer from inventory kept by ItemManager. load moves
 * the owner from anim layer 3 to state 4 when rounds remain or ammo is unlimited, and starts a
 * reload when the clip is empty. clearState then fires once per call while the owner is on layer 4
 * and it is its turn, and it finishes a pending reload once reloadDelay milliseconds have passed.
 * paint reads five JSON keys and paintOverlay writes the same five.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import json.JsonArray;
import json.JsonObject;

public class GunWeapon extends Weapon {
   /**
    * Code of the loaded ammo type. ItemManager.getIdByCode turns it into an inventory item id, and
    * a negative id makes startReload and the reload completion do nothing.
    */
   private int ammoNum;
   /**
    * Rounds in the clip. Each shot lowers it by one unless ammo is unlimited, and a finished
    * reload refills it to at most accuracy.
    */
   public int ammoAmount;
   /**
    * Ammo codes this gun accepts. It starts with only the default code, paint adds stored codes
    * without duplicates, and the getter returns this same array.
    */
   private int[] canUseAmmo;
   private int maxAmmo;
   private boolean reloading;
   private long reloadStartTime;
   /**
    * Copy of the config's levelValues. Element 0 is the ammo code the gun starts with.
    */
   public int[] initAmmo;
   /**
    * Shot counter raised by incLevel and reset to 0 by setActive(false). updateMaxAmmo uses it as
    * the lookup key.
    */
   private short level2;
   /**
    * Clip count before the last shot. hasAmmoLeft compares it with ammoAmount while ammoSpent is
    * set.
    */
   int prevAmmo;
   boolean ammoSpent;
   public int computedX;

   public GunWeapon(int id) {
      super(id);
      this.updateMaxAmmo();
      this.computedX = super.damage + 70;
      if (super.config.levelValues != null) {
         this.initAmmo = (int[])super.config.levelValues.clone();
      }

      // The clip starts at clipSize. setAmmoNum then sees ammoNum still 0, so nothing is returned
      // to inventory, and startReload may move these rounds into inventory and start a timed
      // refill.
      this.ammoAmount = super.config.clipSize;
      int[] aid = new int[]{this.initAmmo[0]};
      this.canUseAmmo = aid;
      this.setAmmoNum(this.initAmmo[0]);
   }

   public static boolean isUnlimitedAmmo() {
      return Cheats.unlimitedAmmo || GameConfig.checkActivityStatus();
   }

   private void updateMaxAmmo() {
      if (super.durability != null) {
         // odd-length table: (threshold, value) pairs followed by a fallback value
         if (super.durability.length > 1 && super.durability.length % 2 == 1) {
            // With the table {5, 10, 20, 30, 40}, level2 3 gives 10. Level2 7 passes 5 and stops
            // at 20, giving 30. Level2 25 passes both thresholds and falls back to 40.
            for(int i = 0; i <= super.durability.length - 3; i += 2) {
               if (this.level2 <= super.durability[i]) {
                  this.maxAmmo = super.durability[i + 1];
                  return;
               }
            }

            this.maxAmmo = super.durability[super.durability.length - 1];
         } else {
            // An even-length or single-entry table has no pairs, so only its last value is used.
            this.maxAmmo = super.durability[super.durability.length - 1];
         }
      }

   }

   private void drawReloadEffect() {
      Player player = (Player)super.owner;
      int[] data = player.getIntBounds(4);
      if (data != null) {
         // Spawns at data[0] + data[2] / 2, data[1] + data[3] / 2. For example, {100, 50, 20, 40}
         // gives (110, 70). Nothing spawns when the player returns no bounds.
         Sparkle.spawn(player.sizeX, data[0] + data[2] / 2, data[1] + data[3] / 2, (int)player.posY);
      }

   }

   private void incLevel() {
      ++this.level2;
   }

   private float scaleDamage(float angle, int x, int y) {
      int[] target = ((Player)super.owner).takeMoveTarget();
      // Returns the angle in degrees from the spawn point to the player's move target when one
      // exists, otherwise the incoming angle unchanged.
      return target != null ? (float)CommonUtil.angleDegrees(x, y, target[0], target[1]) : angle;
   }

   public void fire() {
      // Nothing happens during a reload. The clip count is not checked here; load is where it is
      // checked.
      if (!this.reloading) {
         Player player = (Player)super.owner;
         int[] data = player.getIntBounds(3);
         if (data != null) {
            int[] bulletPos = BulletManager.getSpawnPosition(player.sizeX, data);
            float angle = ViewUtil.angleOf(player.sizeX);
            // The round is taken off before the bullet spawns, and prevAmmo keeps the count from
            // before the shot.
            this.recordAmmoChange();
            // Attack type 3 and the default path spawn the same way. Only lockOnRetarget re-aims
            // at the move target first.
            if (super.attackType == 3) {
               super.updateSound();
               BulletManager.spawnBullet(this.ammoNum, this, super.speed, super.damage, bulletPos[0], bulletPos[1], angle, super.owner, super.owner.targetEntity);
            } else if (super.lockOnRetarget) {
               angle = this.scaleDamage(angle, bulletPos[0], bulletPos[1]);
               super.updateSound();
               BulletManager.spawnBullet(this.ammoNum, this, super.speed, super.damage, bulletPos[0], bulletPos[1], angle, super.owner, super.owner.targetEntity);
            } else {
               super.updateSound();
               BulletManager.spawnBullet(this.ammoNum, this, super.speed, super.damage, bulletPos[0], bulletPos[1], angle, super.owner, super.owner.targetEntity);
            }

            this.notifyAmmoChange(player.sizeX);
            this.incLevel();
         }
      }

   }

   private int reloadDelay() {
      SlotEntry last = GameSave.playerStats.getArmor();
      // Gives the reload time in milliseconds: costBase reduced by the equipped armor's
      // reloadReduce percent, in integer math. For example, costBase 1000 with reloadReduce 25
      // gives 1000 - 250 = 750. With no armor the full costBase is used.
      return last != null ? super.costBase - super.costBase * last.info.reloadReduce / 100 : super.costBase;
   }

   public boolean isReloading() {
      return this.reloading;
   }

   public void setAmmoNum(int code) {
      // Changing the type first returns the loaded rounds of the old type to inventory. When the
      // old code is 0 or has no item, the clip count is kept as it is, and startReload handles it
      // next.
      if (this.ammoNum != 0) {
         int id = ItemManager.getIdByCode(this.ammoNum);
         if (id >= 0) {
            ItemManager.addItem(id, this.ammoAmount);
            this.ammoAmount = 0;
         }
      }

      this.ammoNum = code;
      this.startReload();
   }

   public void setCanUseAmmo(int[] aid) {
      this.canUseAmmo = aid;
   }

   public void recordAmmoChange() {
      if (!isUnlimitedAmmo()) {
         // The post-decrement stores the count from before the shot: a clip of 5 becomes prevAmmo
         // 5 and ammoAmount 4.
         this.prevAmmo = this.ammoAmount--;
         this.ammoSpent = true;
      }

   }

   public void notifyAmmoChange(byte heroId) {
      if (GameState2.shakeOnAmmoChange) {
         // Heroes pair up by id: an even id shakes the next id and an odd id the previous one, so
         // 2 pairs with 3 and 3 with 2.
         byte otherId = (byte)(heroId % 2 == 0 ? heroId + 1 : heroId - 1);
         int[] data = GameSave.playerStats.getActiveItemData();
         if (data != null) {
            BattleScene.startShake(otherId, data);
         }
      }

   }

   @Override
   public void load() {
      Player player = (Player)super.owner;
      // Layers other than 3 and 4 are set to anim state 3. On layer 4 this method does nothing.
      if (player.layer != 3) {
         if (player.layer != 4) {
            player.setAnimState(3);
         }
      } else if (!this.reloading) {
         if (isUnlimitedAmmo()) {
            player.setAnimState(4);
            // The reconnectEnabled check makes the state-change message go out only while the flag
            // is still unset.
            if (!GameServerClient.reconnectEnabled) {
               GameServerClient.reconnectEnabled = true;
               GameServerClient.sendStateChange(4, GameServerClient.heartbeatCount, GameServerClient.lastError);
            }
         } else if (this.ammoAmount > 0) {
            // Attack type 8 marks the player as attacked; any other type clears that mark before
            // the owner enters state 4.
            if (super.attackType == 8) {
               player.markAttacked();
            } else {
               player.clearAttacked();
            }

            player.setAnimState(4);
            if (!GameServerClient.reconnectEnabled) {
               GameServerClient.reconnectEnabled = true;
               GameServerClient.sendStateChange(4, GameServerClient.heartbeatCount, GameServerClient.lastError);
            }
         } else if (this.ammoAmount <= 0) {
            // An empty clip stops the active item and starts a timed reload instead of firing.
            GameSave.playerStats.stopActiveItem();
            this.startReload();
         }
      }

   }

   @Override
   public void paint(JsonObject map) {
      // Restores saved state. The level is rebuilt by calling levelUp(false) once per stored level
      // (99 under the maxLevels cheat). The ammo fields are set directly, without setAmmoNum or
      // startReload.
      super.kind = (byte)map.getInt("state");
      short levelCount = (short)map.getInt("lv");
      if (Cheats.maxLevels) {
         levelCount = 99;
      }

      for(int i = 0; i < levelCount; ++i) {
         this.levelUp(false);
      }

      this.ammoNum = (short)map.getInt("ammo_num");
      this.ammoAmount = map.getInt("ammo_amount");
      JsonArray ammo = map.getArray("can_use_ammo");
      if (ammo != null) {
         for(int i = 0; i < ammo.size(); ++i) {
            int code = ammo.getInt(i);
            if (!CommonUtil.containsInt(this.canUseAmmo, code)) {
               this.canUseAmmo = CommonUtil.appendInt(this.canUseAmmo, code);
            }
         }
      }

   }

   @Override
   public void clearState() {
      Player player;
      // While the owner is on layer 4 and it is its turn, each call fires one shot.
      if (super.owner != null && (player = (Player)super.owner).layer == 4 && player.isMyTurn()) {
         this.fire();
         this.drawReloadEffect();
      }

      // The clip takes the lesser of the inventory count and accuracy. For example, 50 in
      // inventory with accuracy 30 loads 30 and leaves 20. If the code has no item, reloading
      // stays set.
      if (this.reloading && System.currentTimeMillis() - this.reloadStartTime >= (long)this.reloadDelay()) {
         int id = ItemManager.getIdByCode(this.ammoNum);
         if (id >= 0) {
            int value = ItemManager.getItemCount(id);
            value = (int)((short)(value >= super.accuracy ? (short)super.accuracy : value));
            this.ammoAmount = (short)value;
            this.ammoSpent = false;
            ItemManager.removeItem(id, (short)value);
            this.reloading = false;
         }
      }

   }

   @Override
   public void paintOverlay(JsonObject props) {
      // Any exception is printed, and the keys after the failing put are not written.
      try {
         props.put("state", super.kind);
         props.put("lv", super.level);
         props.put("ammo_num", this.ammoNum);
         props.put("ammo_amount", this.ammoAmount);
         props.put("can_use_ammo", new JsonArray(this.canUseAmmo));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void setActive(boolean inBattle) {
      // Leaving battle resets the shot counter, so maxAmmo is taken again for level2 0.
      if (!inBattle) {
         this.level2 = 0;
      }

      this.updateMaxAmmo();
   }

   public boolean hasAmmoLeft() {
      // True before any shot since the last refill, or while the clip is below its count before
      // the shot. Right after a shot this holds, for example 4 < 5.
      return !this.ammoSpent || this.ammoAmount < this.prevAmmo;
   }

   public void startReload() {
      // The sound for bulletId stops first. The reload is then skipped if the ammo code has no
      // item, the clip already holds accuracy or more, or inventory is empty. Otherwise the clip
      // goes back to inventory and the timer starts: for example, clip 10 and inventory 40 become
      // clip 0 and inventory 50.
      if (!this.reloading) {
         SoundRegistry.stopEffect(super.bulletId);
         int id = ItemManager.getIdByCode(this.ammoNum);
         if (id >= 0) {
            if (this.ammoAmount < super.accuracy && ItemManager.getItemCount(id) > 0) {
               if (super.maxLevel > 0) {
                  SoundRegistry.playEffect(super.maxLevel);
               }

               this.ammoSpent = false;
               if (this.ammoAmount > 0) {
                  ItemManager.addItem(id, this.ammoAmount);
               }

               this.ammoAmount = (short)0;
               if (ItemManager.getItemCount(id) > 0) {
                  this.reloading = true;
                  this.reloadStartTime = System.currentTimeMillis();
               } else {
                  Log.debugLog("没有这把枪的子弹可用！");
               }
            }

         }
      }
   }

   public int computeX() {
      // Overwrites computedX with damage + 40, unlike the damage + 70 set in the constructor.
      this.computedX = super.damage + 40;
      return this.computedX;
   }

   public int getAmmoNum() {
      return this.ammoNum;
   }

   public int getAmmoAmount() {
      return this.ammoAmount;
   }

   public int[] getCanUseAmmo() {
      return this.canUseAmmo;
   }
}
