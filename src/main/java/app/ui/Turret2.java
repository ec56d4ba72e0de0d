/*
 * Holds the stats of one attack made by an actor's weapon. The constructor turns the weapon's
 * power and the ammo config from BulletManager into damage, range, sounds and effects.
 * attackTargets then applies that damage to every fitting actor within range on the maze map.
 * Subclasses supply the timing check, animation and bounds that this class reads.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;

public abstract class Turret2 extends Actor {
   public Actor owner;
   public Weapon data;
   public Actor parent;
   public int ammoId;
   public int level;
   public float rate;
   public int cost;
   public int range;
   public boolean remoteCopy;
   public String iconName;
   public byte[] flagBytes;
   public int damage;
   public int baseDamage;
   public int hitEffect;
   public String fireSound;
   public String hitSound;
   public int splash;
   public float fireTimer;
   public boolean active = true;
   public int hitChance = 100;
   public int pierceCount;
   public boolean stunned;
   public boolean silenced;
   public String flyIconName;
   public String hitIconName;
   public int lifeTime;
   public int hitSoundId;
   /** Set once a melee hit of this source has played its weapon's hit sound (Enemy.spawnAttack). */
   public boolean soundPlayed;


   public Turret2(int ammoId, Actor source, Weapon weapon, int attackLevel) {
      // power ends up as the weapon power plus an owner bonus; basePower keeps the unmodified
      // weapon power for the ammo multiplier.
      int power = 0;
      this.sizeY = 0;
      this.type = 8;
      this.data = weapon;
      this.ammoId = ammoId;
      this.parent = source;
      if(source != null) {
         this.kind = source.kind;
      }

      int basePower = 0;
      if(weapon != null) {
         power = weapon.power;
         basePower = power;
         int attackType = weapon.attackType;
         if(source != null && source instanceof BattleActor) {
            if(source == GameSave.playerStats) {
               // The player's bonus is a percentage: power 40 with a bonus of 25 gives 40 + 10 =
               // 50.
               power += power * GameSave.calcHpBonus(attackType) / 100;
            } else if(source instanceof TurretUnit) {
               // Turret units scale by their level progress times GameConfig.npcAtkArg, taken as a
               // percentage.
               power = (int)(power + WeaponManager.getLevelProgress(((TurretUnit)source).id) * power * GameConfig.npcAtkArg / 100.0D);
            }
         }
      }

      AmmoConfig ammo = BulletManager.getAmmo(ammoId);
      if(ammo != null) {
         this.cost = ammo.kind;
         this.rate = ammo.rate;
         this.range = ammo.range;
         if(this.data != null) {
            // Weapon level widens range by that many percent: range 100 at level 20 becomes 120.
            this.range += this.data.level * this.range / 100;
         }

         this.iconName = ammo.iconName;
         this.flagBytes = ammo.flags;
         this.flyIconName = ammo.flyIconName;
         this.hitIconName = ammo.hitIconName;
         this.lifeTime = ammo.delay;
         // The ammo's damage value is a percentage of the unmodified power, added on top of the
         // boosted power: power 50, basePower 40 and ammo damage 50 give 50 + 20 = 70. If no ammo
         // config exists, damage stays 0 and hitChance stays 100.
         this.baseDamage = this.damage = power + basePower * ammo.damage / 100;
         this.hitEffect = ammo.hitRadius;
         this.fireSound = ammo.soundName;
         // Fire and hit sounds both come from the same ammo sound name, which is also parsed as a
         // numeric id.
         this.hitSound = ammo.soundName;
         this.hitSoundId = CommonUtil.parseInt(ammo.soundName);
         this.splash = ammo.explodeRange;
         this.hitChance = ammo.hitRange;
         this.pierceCount = ammo.explodeDamage;
      }

      this.level = attackLevel;
   }

   // With falloff enabled, damage drops linearly with distance from the target's centre
   private int scaleDamage(int amount, int x, int y, int[] targetBounds, boolean falloff) {
      if(falloff) {
         // Distance is measured to the centre of the target's bounds {x, y, width, height}.
         int distance = CommonUtil.distance(x, y, targetBounds[0] + targetBounds[2] / 2, targetBounds[1] + targetBounds[3] / 2);
         if(distance <= this.range) {
            // Distance 25 with range 100 gives 75 percent, so 80 damage becomes 60; any distance
            // beyond range gives 0.
            byte percent = (byte)((this.range - distance) * 100 / this.range);
            amount = amount * percent / 100;
         } else {
            amount = 0;
         }
      }

      return amount;
   }

   /**
    * Nothing happens for a zero range or a remote copy. Actors of type 1 take damage if they are
    * in range, of a different kind and not behind an obstacle. Type 12 actors are made to
    * interact, and type 13 machines have their timer ticked by the damage. Both calls here pass
    * falloff as false, so the full damage is used.
    */
   public void attackTargets() {
      if(this.range > 0 && !this.remoteCopy) {
         Actor[] actors = GameScreen2.mazeMap.sprites;
         int[] bounds = this.getBounds();

         for(int i = actors.length - 1; i >= 0; --i) {
            Actor actor = actors[i];
            if(actor != null) {
               if(actor.type == 1) {
                  BattleActor target = (BattleActor)actor;
                  if(CommonUtil.distance((int)this.posX, (int)this.posY, (int)target.posX, (int)target.posY) <= this.range && target.kind != this.kind
                        && !Actor.blockedByObstacle(null, this.posX, this.posY, target.posX, target.posY, true)) {
                     // Attacks whose parent is an Enemy never damage a PlayerEntity.
                     if(this.parent == null || !(this.parent instanceof Enemy) || !(target instanceof PlayerEntity)) {
                        target.spawnAttack(this, this.scaleDamage(this.damage, bounds[0], bounds[1], target.getIntBounds(2), false), bounds[0], bounds[1], this.level, this.splash, null, this.fireTimer);
                     }
                  }
               } else if(actor.type == 12) {
                  if(CommonUtil.distance((int)this.posX, (int)this.posY, (int)actor.posX, (int)actor.posY) <= this.range) {
                     if(!Actor.blockedByObstacle(null, this.posX, this.posY, actors[i].posX, actors[i].posY, true)) {
                        ((PlayerUnit)actors[i]).interact();
                     }
                  }
               } else if(actor.type == 13) {
                  Machine machine = (Machine)actor;
                  if(CommonUtil.distance((int)this.posX, (int)this.posY, (int)actor.posX, (int)actor.posY) <= this.range) {
                     if(!Actor.blockedByObstacle(null, this.posX, this.posY, actors[i].posX, actors[i].posY, true)) {
                        machine.tickTimer(this.scaleDamage(this.damage, bounds[0], bounds[1], machine.getIntBounds(2), false));
                     }
                  }
               }
            }
         }

         // The shake runs after the loop whenever the flag is set, whether or not anything was
         // hit.
         if(GameState2.shakeOnAreaAttack) {
            BattleScene.startShake((byte)6, new int[]{3, -3, 2, -2, 1, -1, 1, -1});
         }

      }
   }

   public abstract void updateAnimation();

   public abstract boolean canAttack(float time, int[] area);

   /**
    * attackTargets uses the first two entries of this array as the attack origin passed with each
    * hit.
    */
   public abstract int[] getBounds();

   public abstract int[] getIntBounds(int mode);
}
