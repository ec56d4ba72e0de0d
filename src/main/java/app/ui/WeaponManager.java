/*
 * Static helpers for the team units in GameSave.teamRoles and their ProgressTimer entries, kept in
 * a TreeMap keyed by role id. An entry's width holds experience, from which getLevelProgress
 * derives a level and computeDamage a health maximum stored in target, while current holds present
 * health. Units are deployed as TurretUnit sprites on GameScreen2.mazeMap through spawnSprite or
 * repositionSprite, which also move a RUNNING entry to IDLE, and are removed from the team back
 * onto map markers by unplaceAll and unplaceUnit. Each updateAttacks call places every leveled
 * team unit at the player's position or a stored one and copies its entry's health into the
 * sprite. The static flags below steer that placement.
 */
package app.ui;

import app.core.Actor;
import app.core.IntArrays;
import java.util.TreeMap;
import java.util.Vector;

public class WeaponManager {
   /**
    * When set, updateAttacks uses storedX and storedY instead of the player's position.
    */
   public static boolean useStoredPos = false;
   public static int storedX = 0;
   public static int storedY = 0;
   /**
    * Makes the next updateAttacks call do nothing; that call clears the flag again.
    */
   public static boolean skipNextUpdate = false;
   /**
    * When set, updateAttacks uses the player's position even if useStoredPos is set.
    */
   public static boolean useLocalPos = false;
   public static TreeMap<Integer, ProgressTimer> entries;

   /**
    * Linear search by group; returns false when the team is null or empty.
    */
   public static boolean hasUnit(int group) {
      for(int index = 0; GameSave.teamRoles != null && index < GameSave.teamRoles.length; ++index) {
         if(GameSave.teamRoles[index].group == group) {
            return true;
         }
      }

      return false;
   }

   /**
    * Experience lives in the entry's width; a role with no entry has 0.
    */
   public static int getExperience(int roleId) {
      if(entries != null) {
         ProgressTimer entry = getEntry(roleId);
         if(entry != null) {
            return entry.width;
         }
      }

      return 0;
   }

   /**
    * The death penalty is applied first, then the entry restarts at 1 health with its target
    * recomputed and its state set to RUNNING. The revive end time is in seconds, for example a
    * reviveCost of 45 halved becomes 22.
    */
   public static void placeWeapon(int roleId) {
      subtractExperience(roleId, GameConfig.npcDieDecrease);
      ProgressTimer entry = getEntry(roleId);
      if(entry != null) {
         RoleInfo info = RoleRepository.getRole(roleId);
         entry.current = 1;
         entry.target = computeDamage(roleId);
         entry.state = ProgressTimer.RUNNING;
         // Revivable roles get an NPC slot; other roles restart their elapsed seconds at 0.
         if(info.canRevive) {
            NpcTimers.assignNpcSlot(entry);
         } else {
            entry.elapsedSeconds = 0;
         }

         int reviveTime = info.reviveCost;
         // halved on stage 2 once event 433 is finished
         if(GameState2.stage == 2 && IntArrays.containsInt(GameSave.finishedEvents, 433)) {
            reviveTime /= 2;
         }

         entry.startTime = System.currentTimeMillis() / 1000L;
         entry.endTime = entry.startTime + (long)reviveTime;
      }

   }

   public static void unplaceAll() {
      // The team is copied into a vector first so that removals do not disturb the loop over the
      // array.
      Vector remaining = new Vector();
      RoleInfo info = null;

      ScriptedNpc npc;
      for(int index = 0; GameSave.teamRoles != null && index < GameSave.teamRoles.length; ++index) {
         remaining.add(GameSave.teamRoles[index]);
      }

      for(int index = 0; GameSave.teamRoles != null && index < GameSave.teamRoles.length; ++index) {
         npc = GameSave.teamRoles[index];
         info = npc.roleInfo;
         // Only units above level 0 leave the team; each is put back at the map marker of its
         // group when one exists, and level-0 units stay in the team.
         if(info.level > 0) {
            npc.owner = null;
            Actor marker = GameScreen2.mazeMap.findSpriteByType(npc.group);
            if(marker != null) {
               npc.loaded = true;
               npc.active = true;
               npc.owner = null;
               npc.collidable = true;
               npc.ready = true;
               npc.setPosition(marker.posX, marker.posY);
               npc.setEnabled(true);
               npc.setSpeed(1);
               UnitManager.addUnit(npc);
            }

            remaining.remove(npc);
         }
      }

      // An empty team is stored as null rather than as an empty array.
      if(remaining.size() > 0) {
         GameSave.teamRoles = new ScriptedNpc[remaining.size()];
         remaining.copyInto(GameSave.teamRoles);
      } else {
         GameSave.teamRoles = null;
      }

   }

   /**
    * Every team unit of the given group is removed and, if a marker exists, put back on the map;
    * the last one removed is returned, or null when none matched.
    */
   public static ScriptedNpc unplaceUnit(int group) {
      Vector remaining = new Vector();
      ScriptedNpc removed = null;

      for(int index = 0; GameSave.teamRoles != null && index < GameSave.teamRoles.length; ++index) {
         remaining.add(GameSave.teamRoles[index]);
      }

      for(int index = 0; GameSave.teamRoles != null && index < GameSave.teamRoles.length; ++index) {
         ScriptedNpc npc = GameSave.teamRoles[index];
         if(npc.group == group) {
            npc.owner = null;
            Actor marker = GameScreen2.mazeMap.findSpriteByType(group);
            if(marker != null) {
               npc.loaded = true;
               npc.active = true;
               npc.owner = null;
               npc.collidable = true;
               npc.ready = true;
               npc.setPosition(marker.posX, marker.posY);
               npc.setEnabled(true);
               npc.setSpeed(1);
               UnitManager.addUnit(npc);
            }

            remaining.remove(npc);
            removed = npc;
         }
      }

      if(remaining.size() > 0) {
         GameSave.teamRoles = new ScriptedNpc[remaining.size()];
         remaining.copyInto(GameSave.teamRoles);
      } else {
         GameSave.teamRoles = null;
      }

      return removed;
   }

   /**
    * The level is experience / reviveLimit + 1, capped at npcMaxLv: 250 experience with a
    * reviveLimit of 100 gives level 3. The cheat flags override the result, and forceLevel100 wins
    * because it is checked last. A missing role, level 0 or a reviveLimit of 0 or less gives 0.
    */
   public static int getLevelProgress(int roleId) {
      RoleInfo info = RoleRepository.getRole(roleId);
      if(info != null && info.level > 0) {
         int experience = getExperience(roleId);
         int perLevel = info.reviveLimit;
         if(perLevel > 0) {
            int progress = experience / perLevel + 1;
            if(progress > GameConfig.npcMaxLv) {
               progress = GameConfig.npcMaxLv;
            }

            if(Cheats.forceLevel50) {
               progress = 50;
            }

            if(Cheats.forceLevel100) {
               progress = 100;
            }

            return progress;
         }
      }

      return 0;
   }

   /**
    * The slot count is partnerMinCount plus one for each role at the maximum level, capped at
    * partnerMaxCount: a minimum of 2 with 3 maxed roles and a cap of 4 gives 4.
    */
   public static int getMaxSlots() {
      int count = 0;
      if(entries != null) {
         for(Integer roleId : entries.keySet()) {
            if(getLevelProgress(roleId) >= GameConfig.npcMaxLv) {
               ++count;
            }
         }
      }

      count = GameConfig.partnerMinCount + count;
      if(count > GameConfig.partnerMaxCount) {
         count = GameConfig.partnerMaxCount;
      }

      return count;
   }

   /**
    * An existing unit reuses its sprite or gets a new one at its own position, then is removed and
    * appended again so that it moves to the end of the unit list. Without a unit, a new sprite is
    * spawned at the player and a new ScriptedNpc is created to hold it; a missing role or a level
    * of 0 skips this.
    */
   public static void deployWeapon(int roleId) {
      ScriptedNpc npc = UnitManager.getUnit(roleId);
      int x;
      int y;
      byte facing;
      TurretUnit sprite;
      if(npc != null) {
         x = (int)npc.posX;
         y = (int)npc.posY;
         facing = npc.sizeX;
         sprite = npc.fieldMap;
         if(sprite != null) {
            repositionSprite(sprite, x, y, facing);
         } else {
            RoleInfo info = RoleRepository.getRole(roleId);
            if(info != null && info.level > 0) {
               npc.fieldMap = spawnSprite(roleId, info.level, x, y, facing);
            }
         }

         UnitManager.removeUnit(npc);
         UnitManager.appendUnit(npc);
         npc.placed = true;
      } else {
         x = (int)GameSave.playerStats.posX;
         y = (int)GameSave.playerStats.posY;
         facing = GameSave.playerStats.sizeX;
         RoleInfo info = RoleRepository.getRole(roleId);
         if(info != null && info.level > 0) {
            sprite = spawnSprite(roleId, info.level, x, y, facing);
            npc = new ScriptedNpc(roleId, 0, 0, 0);
            npc.fieldMap = sprite;
            npc.placed = true;
            UnitManager.appendUnit(npc);
         }
      }

   }

   /**
    * Adds to the entry's y field; roles without an entry are ignored.
    */
   public static void addTimer(int roleId, int amount) {
      if(entries != null) {
         ProgressTimer entry = getEntry(roleId);
         if(entry != null) {
            entry.y += amount;
         }
      }

   }

   /**
    * Replaces any entry already stored for the role.
    */
   public static void putEntry(int roleId, ProgressTimer entry) {
      if(entries == null) {
         entries = new TreeMap();
      }

      entries.put(Integer.valueOf(roleId), entry);
   }

   /**
    * slot is set to 15 when the new level is lower than the current one; a missing entry is
    * created with x set to the role id, runs the same check and is stored.
    */
   public static void updateLevel(int roleId, int level) {
      if(entries == null) {
         entries = new TreeMap();
      }

      ProgressTimer entry = getEntry(roleId);
      if(entry != null) {
         if(entry.current > level) {
            entry.slot = 15;
         }

         entry.current = level;
      } else {
         entry = new ProgressTimer();
         entry.x = roleId;
         if(entry.current > level) {
            entry.slot = 15;
         }

         entry.current = level;
         entries.put(Integer.valueOf(roleId), entry);
      }

   }

   /**
    * Creates the map on first use so that callers never meet a null map; returns null for a role
    * with no entry.
    */
   public static ProgressTimer getEntry(int roleId) {
      if(entries == null) {
         entries = new TreeMap();
      }

      return (ProgressTimer)entries.get(Integer.valueOf(roleId));
   }

   /**
    * Experience is clamped at 0, and the target is recomputed because the level may have dropped;
    * current health is cut down to the new maximum.
    */
   public static void subtractExperience(int roleId, int amount) {
      ProgressTimer entry;
      if(entries != null) {
         entry = getEntry(roleId);
         if(entry != null) {
            entry.width -= amount;
            if(entry.width < 0) {
               entry.width = 0;
            }

            int maxValue = computeDamage(roleId);
            entry.target = maxValue;
            if(entry.current > maxValue) {
               entry.current = maxValue;
            }
         }
      }

   }

   /**
    * The target is recomputed because the added experience may raise the level; current health is
    * left unchanged.
    */
   public static void addExperience(int roleId, int amount) {
      if(entries != null) {
         ProgressTimer entry = getEntry(roleId);
         if(entry != null) {
            entry.width += amount;
            entry.target = computeDamage(roleId);
         }
      }

   }

   /**
    * Base hp from the enemy config for the role's level is scaled by npcHpArg percent per level
    * above 1: hp 200, npcHpArg 10 and level 3 give 200 + 200 * 10 * 2 / 100 = 240. The cast
    * truncates, and a missing role, a level of 0 or no stats give 0.
    */
   public static int computeDamage(int roleId) {
      RoleInfo info = RoleRepository.getRole(roleId);
      if(info != null && info.level > 0) {
         UnitStats stats = EnemySpawner.getEnemyConfig(info.level);
         if(stats != null) {
            int hp = stats.hp;
            int levelProgress = getLevelProgress(roleId);
            hp = (int)((double)hp + (double)hp * GameConfig.npcHpArg * (double)(levelProgress - 1) / 100.0D);
            return hp;
         }
      }

      return 0;
   }

   /**
    * Every sprite made here is owned by GameSave.playerStats.
    */
   public static TurretUnit newSprite(int roleId, int level, int x, int y, int facing) {
      TurretUnit sprite = new TurretUnit(roleId, level, x, y, facing, 0);
      sprite.owner = GameSave.playerStats;
      return sprite;
   }

   /**
    * Turns off collision for every TurretUnit on the map; enableSprites turns it back on.
    */
   public static void resetSpriteFlags() {
      // This expects mazeMap.sprites to be non-null, unlike resetSprites.
      for(int index = 0; index < GameScreen2.mazeMap.sprites.length; ++index) {
         if(GameScreen2.mazeMap.sprites[index] != null && GameScreen2.mazeMap.sprites[index] instanceof TurretUnit) {
            GameScreen2.mazeMap.sprites[index].collidable = false;
         }
      }

   }

   public static void enableSprites() {
      for(int index = 0; index < GameScreen2.mazeMap.sprites.length; ++index) {
         if(GameScreen2.mazeMap.sprites[index] != null && GameScreen2.mazeMap.sprites[index] instanceof TurretUnit) {
            GameScreen2.mazeMap.sprites[index].collidable = true;
         }
      }

   }

   /**
    * Sprites go on layer 4, and only roles that are unlocked get AI and the ready flag. A RUNNING
    * entry becomes IDLE because the unit is back on the field.
    */
   public static TurretUnit spawnSprite(int roleId, int level, int x, int y, int facing) {
      TurretUnit sprite = newSprite(roleId, level, x, y, facing);
      sprite.layer = 4;
      if(RoleRepository.getRole(roleId).unlocked) {
         sprite.aiEnabled = true;
         sprite.ready = true;
      }

      ProgressTimer entry = getEntry(roleId);
      if(entry != null && entry.state == ProgressTimer.RUNNING) {
         entry.state = ProgressTimer.IDLE;
      }

      GameScreen2.mazeMap.addSprite(sprite);
      return sprite;
   }

   /**
    * Moves an existing sprite and adds it to the map again; its entry is looked up with
    * sprite.width as the key.
    */
   public static TurretUnit repositionSprite(TurretUnit sprite, int x, int y, int facing) {
      sprite.setPosition(x, y);
      sprite.setDirection(facing);
      sprite.layer = 4;
      ProgressTimer entry = getEntry(sprite.width);
      if(entry != null && entry.state == ProgressTimer.RUNNING) {
         entry.state = ProgressTimer.IDLE;
      }

      GameScreen2.mazeMap.addSprite(sprite);
      return sprite;
   }

   public static void updateAttacks(int tick) {
      if(skipNextUpdate) {
         skipNextUpdate = false;
      } else {
         int x = 0;
         int y = 0;
         if(useStoredPos) {
            x = storedX;
            y = storedY;
         } else {
            x = (int)GameSave.playerStats.posX;
            y = (int)GameSave.playerStats.posY;
         }

         for(int index = 0; GameSave.teamRoles != null && index < GameSave.teamRoles.length; ++index) {
            ScriptedNpc npc = GameSave.teamRoles[index];
            // The condition reduces to a level above 0, because both parts of the test require it.
            if((npc.placed || npc.roleInfo.level > 0) && npc.roleInfo.level > 0) {
               TurretUnit sprite;
               // useLocalPos takes precedence over the x and y chosen above.
               if(useLocalPos) {
                  if(npc.fieldMap != null) {
                     sprite = repositionSprite(npc.fieldMap, (int)GameSave.playerStats.posX, (int)GameSave.playerStats.posY, GameSave.playerStats.sizeX);
                  } else {
                     sprite = spawnSprite(npc.group, npc.roleInfo.level, (int)GameSave.playerStats.posX, (int)GameSave.playerStats.posY, GameSave.playerStats.sizeX);
                  }
               } else {
                  int[] position = new int[]{x, y};
                  if(npc.fieldMap != null) {
                     sprite = repositionSprite(npc.fieldMap, position[0], position[1], GameSave.playerStats.sizeX);
                  } else {
                     sprite = spawnSprite(npc.group, npc.roleInfo.level, position[0], position[1], GameSave.playerStats.sizeX);
                  }
               }

               ProgressTimer entry = getEntry(npc.group);
               if(entry != null) {
                  // The timer is advanced before its current health is copied into the sprite, so
                  // the sprite shows the updated value.
                  entry.update();
                  sprite.health = entry.current;
               }

               npc.fieldMap = sprite;
               sprite.ready = true;
            }
         }
      }

   }

   /**
    * Clears the target, path and provoked flag of every TurretUnit on the map; an exception from
    * one sprite is ignored so that the loop goes on to the rest.
    */
   public static void resetSprites() {
      for(int index = 0; GameScreen2.mazeMap.sprites != null && index < GameScreen2.mazeMap.sprites.length; ++index) {
         if(GameScreen2.mazeMap.sprites[index] != null && GameScreen2.mazeMap.sprites[index] instanceof TurretUnit) {
            try {
               ((TurretUnit)GameScreen2.mazeMap.sprites[index]).targetEntity = null;
               ((TurretUnit)GameScreen2.mazeMap.sprites[index]).clearPath();
               ((TurretUnit)GameScreen2.mazeMap.sprites[index]).provoked = false;
            } catch (Exception ignored) {
               ;
            }
         }
      }

   }

   /**
    * Counts team slots that are not null and whose role level is above 0; a null team gives 0.
    */
   public static int countActiveUnits() {
      int count = 0;

      for(int index = 0; GameSave.teamRoles != null && index < GameSave.teamRoles.length; ++index) {
         if(GameSave.teamRoles[index] != null && GameSave.teamRoles[index].roleInfo.level > 0) {
            ++count;
         }
      }

      return count;
   }

}
