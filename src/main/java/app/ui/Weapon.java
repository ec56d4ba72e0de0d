/*
 * Holds a weapon's stats, which the constructor copies from the WeaponInfo looked up by type id,
 * keeping base copies that later growth is measured against. levelUp raises power, and for attack
 * types other than 1 also damage, accuracy and durability, until the cap from getAttackRange is
 * reached. tryUpgrade charges diamonds through GameSave, updateSound and stopSound start and end
 * looping sounds for auto-fire configs, and attachTo swaps the owner's sprite images. Subclasses
 * supply painting, loading and state handling.
 */
package app.ui;

import com.badlogic.gdx.audio.Sound;
import app.core.Actor;
import app.core.IntArrays;
import app.core.Log;
import app.core.Weighted;
import json.JsonObject;

public abstract class Weapon implements Weighted {
   /**
    * Holds each of 0 through 9 exactly once, in a fixed order.
    */
   public static final int[] INDEX_ORDER = {0, 1, 5, 2, 3, 9, 8, 4, 6, 7};
   public int level;
   public int damage;
   /**
    * Set while a looping sound started by updateSound is playing, so that updateSound does not
    * start a second loop.
    */
   boolean loopActive = false;
   public int baseRange;
   public int baseDamage;
   public int basePower;
   public int baseCost;
   public int bonusB;
   public String name;
   public int[] extraStats;
   public int id;
   public Actor sprite;
   public int tier;
   public int tierScore;
   public int baseSpeed;
   public int damageGrowth;
   public int spriteId;
   public int speed;
   public boolean lockOnRetarget;
   public int typeId;
   public int costBase;
   public String tag;
   public int speedRate;
   public int power;
   public int attackType;
   public int maxLevel;
   public int attackRange;
   public boolean hidden;
   public boolean locked;
   public int upgradeLimit;
   public int fireDelay;
   public byte kind;
   public BattleActor owner;
   public int weight;
   public int accuracy;
   public int experience;
   public int costGrowth;
   public Sound sound;
   public int reloadTime;
   /**
    * Id returned by Sound.loop, or 0 when no loop id is recorded; stopSound stops that id.
    */
   long soundStart = 0L;
   public WeaponInfo config;
   public int rate;
   public int actionId;
   public int iconFrame;
   public boolean autoSwitch;
   public int price;
   public int priceCheck;

   public boolean tryUpgrade() {
      // The cost grows with level, for example ammoCost 50 at level 2 costs 50 * 3 = 150; diamonds
      // are spent only when the balance covers it, otherwise nothing is charged.
      int cost = this.config.ammoCost * (this.level + 1);
      if(GameSave.getTotalDiamond() >= cost) {
         GameSave.spendDiamond(cost);
         return true;
      } else {
         return false;
      }
   }

   public abstract void paintOverlay(JsonObject data);

   public abstract void paint(JsonObject data);

   public int bonusA;
   public int speedGrowth;
   public int bulletId;
   public int powerGrowth;
   public int[] durability;
   public int rangeGrowth;
   public int[] getStats() {
      // Five entries: accuracy, power times rate, 18 minus the last durability entry (18 with no
      // durability), 45 minus costBase / 100, and damage; for example costBase 1500 gives 45 - 15
      // = 30.
      int[] stats = new int[]{this.accuracy, this.power * this.rate, 0, 0, 0};
      stats[2] = this.durability == null?18:18 - this.durability[this.durability.length - 1];
      stats[3] = 45 - this.costBase / 100;
      stats[4] = this.damage;
      return stats;
   }

   public void levelUp(boolean silent) {
      // At or past the cap only a debug message is logged and no stat changes.
      if(this.level >= this.getAttackRange()) {
         Log.debugLog("\u6b66\u5668\u5347\u7ea7\u5df2\u8fbe\u5230\u7b49\u7ea7\u4e0a\u9650");
      } else {
         // Growth uses the base value, not the current one, with integer division: basePower 20
         // and powerGrowth 15 add 3 on every level.
         this.power += this.basePower * this.powerGrowth / 100;
         if(this.attackType != 1) {
            // Only odd indexes and the last index are decremented and clamped at 0; for a length
            // of 5 that is indexes 1, 3 and 4.
            for(int index = 0; this.durability != null && index < this.durability.length; ++index) {
               if(index % 2 == 1 || index == this.durability.length - 1) {
                  --this.durability[index];
                  if(this.durability[index] < 0) {
                     this.durability[index] = 0;
                  }
               }
            }

            this.damage += this.baseDamage * this.damageGrowth / 100;
            // Forced to at least 1 so accuracy always rises: baseRange 8 with rangeGrowth 10 gives
            // 80 / 100 = 0, which becomes 1.
            int rangeGain = this.baseRange * this.rangeGrowth / 100;
            if(rangeGain <= 0) {
               rangeGain = 1;
            }

            this.accuracy += rangeGain;
         }

         ++this.level;
         this.experience += 10;
         // Speed is rebuilt from baseSpeed rather than compounded: baseSpeed 100, speedRate 5 at
         // level 3 gives 100 + 1500 / 100 = 115.
         this.speed = this.baseSpeed + this.baseSpeed * this.speedRate * this.level / 100;
      }
   }

   public void setKind(byte kind) {
      this.kind = kind;
   }

   public void stopSound() {
      // Acts only for auto-fire configs with a loaded sound; clearing loopActive and soundStart
      // lets the next updateSound start a new loop.
      if(this.sound != null && this.config.autoFire) {
         if(this.soundStart != 0L) {
            this.sound.stop(this.soundStart);
         }

         this.loopActive = false;
         this.soundStart = 0L;
      }
   }

   public void setOwner(Player owner) {
      this.owner = owner;
   }

   /**
    * The config must be fetched first because every field below is read from it; the base fields
    * snapshot the starting values for levelUp.
    */
   public Weapon(int typeId) {
      this.config = WeaponRegistry.getWeaponInfo(typeId);
      this.id = GameSave.nextId();
      this.typeId = typeId;
      this.name = this.config.name;
      this.spriteId = this.config.group;
      this.power = this.config.pellets;
      this.damage = this.config.damage;
      this.accuracy = this.config.clipSize;
      this.costBase = this.config.reloadTime;
      this.rate = this.config.burst;
      this.attackType = this.config.type;
      this.speed = this.config.speed;
      this.bulletId = this.config.noise;
      this.maxLevel = this.config.extra;
      this.actionId = this.config.subType;
      this.iconFrame = this.config.range;
      this.autoSwitch = this.config.autoFire;
      this.price = this.config.price;
      // Always ten times the price.
      this.priceCheck = this.price * 10;
      this.basePower = this.power;
      this.baseDamage = this.damage;
      this.baseRange = this.accuracy;
      this.baseCost = this.costBase;
      this.baseSpeed = this.speed;
      if(null != this.config.levelBonuses) {
         // Cloned so that levelUp's decrements change this weapon's own array, not the config's
         // array.
         this.durability = (int[])this.config.levelBonuses.clone();
      }

      this.fireDelay = this.config.kick;
      this.lockOnRetarget = this.config.piercing;
      this.tier = this.config.tier;
      this.tierScore = this.tier * 10;
      this.reloadTime = this.config.ammoCost;
      this.attackRange = this.config.maxStack;
      this.powerGrowth = this.config.recoil;
      this.damageGrowth = this.config.scatter;
      this.rangeGrowth = this.config.spread;
      this.speedGrowth = this.config.kick;
      this.costGrowth = this.config.ammoCost;
      this.upgradeLimit = this.config.heatMax;
      this.bonusA = this.config.heatDrop;
      this.bonusB = this.config.shakeTime;
      if(null != this.config.extraValues) {
         // Cloned for the same reason, so this weapon's array is separate from the config's.
         this.extraStats = (int[])this.config.extraValues.clone();
      }

      this.hidden = this.config.silenced;
      this.locked = this.config.silenced;
      this.weight = this.config.shakeAmount;
      this.speedRate = this.config.heatGain;
      this.tag = this.config.shortDesc;
   }

   public void updateSound() {
      // Does nothing unless GameSave.openMechUi is set; the sound is loaded once, and only for a
      // positive bulletId.
      if(GameSave.openMechUi) {
         if(this.sound == null && this.bulletId > 0) {
            this.sound = SoundRegistry.getEffect(this.bulletId);
         }

         // Auto-fire sounds start one loop, guarded by loopActive; other sounds play once on every
         // call.
         if(this.config.autoFire) {
            if(this.sound != null && !this.loopActive) {
               this.soundStart = this.sound.loop();
               this.loopActive = true;
            }
         } else if(this.sound != null) {
            this.sound.play();
         }

      }
   }

   public void attachTo(Player player) {
      this.owner = player;
      // A positive spriteId is looked up in changeIds, and the matching index picks the
      // replacement pair from changeOptionsA and changeOptionsB; with no match the images stay as
      // they are. Otherwise the sprite's own frame names are passed for both arguments.
      if(this.spriteId > 0) {
         short index = IntArrays.indexOfInt(GameDataLoader.changeIds, this.spriteId);
         if(index >= 0) {
            player.sprite.source.replaceImages(GameDataLoader.changeOptionsA[index], GameDataLoader.changeOptionsB[index]);
         }
      } else {
         player.sprite.source.replaceImages(player.sprite.source.getFrameNames(), player.sprite.source.getFrameNames());
      }

   }

   public abstract void clearState();

   public void detach() {
      this.owner = null;
   }

   @Override
   public double getWeight() {
      // Exposes the weight field to Weighted as a double.
      return (double)this.weight;
   }

   public abstract void setActive(boolean active);

   public abstract void load();

   public int getAttackRange() {
      // The level cap used by levelUp: a VIP state replaces this weapon's attackRange with the
      // configured vipUpgradeMaxLv.
      return GameState.hasVip()?GameConfig.vipUpgradeMaxLv:this.attackRange;
   }
}
