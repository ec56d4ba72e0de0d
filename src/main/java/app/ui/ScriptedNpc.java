/*
 * Drives a scripted NPC built from a RoleInfo. The constructor loads its animation and places it,
 * stopPath runs on each update, and pickScript reads a randomly chosen script group for it from a
 * stage text file. The direction value packs state and facing. Value / 4 of 0 or 1 gives anim
 * state 0 or 1 with facing value % 4. Any other value gives state 12 and is kept in stepCount,
 * which setAnimState then uses as the track index. checkTriggers plays or stops sound effects on
 * given animation frames for each stage and role group.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;

public class ScriptedNpc extends BattleActor {
   private int groupIndex;
   public boolean loaded;
   int intervalMs = 2000;
   long startTime = 0L;
   long pauseTime = 0L;
   long endTime = 0L;
   /**
    * Index of the group picked last time, or -1 until pickScript first succeeds.
    */
   private int lastGroup = -1;
   public RoleInfo roleInfo;
   public boolean active;
   public TurretUnit fieldMap;
   /** Team member flags: placed near the player on entering a scene, following the player, placed as a turret. */
   public boolean assigned;
   public boolean following;
   public boolean placed;

   public ScriptedNpc(int id, int x, int y, int direction) {
      this.roleInfo = RoleRepository.getRole(id);
      // With an unknown role only diagonalMove is set, and no animation is loaded or placed.
      if (this.roleInfo != null) {
         this.group = this.roleInfo.roleId;
         this.spriteName = this.roleInfo.name;
         TrackPlayer animation = new TrackPlayer();
         // A positive cost is looked up in changeIds, and the entries at that index in
         // changeOptionsA and changeOptionsB are passed to loadWithSubtitles.
         if (this.roleInfo.cost > 0) {
            int i = CommonUtil.indexOfInt(GameDataLoader.changeIds, this.roleInfo.cost);
            animation.loadWithSubtitles(this.roleInfo.title, "pics", GameDataLoader.changeOptionsA[i], GameDataLoader.changeOptionsB[i], 0);
         } else {
            animation = ViewUtil.loadAniIfMissing(null, this.roleInfo.title, 0, true);
         }

         // Java evaluates arguments left to right, so frameToState can set stepCount before
         // frameToDirection runs. frameToDirection reads the current layer, not the state just
         // computed. For example, direction 6 with layer not 12 gives state 1 and facing 2.
         super.init(animation, 1, x, y, this.frameToState(direction), this.frameToDirection(direction));
         super.kind = Actor.KIND_THREE;
         this.active = true;
         // Premium roles are owned by the player's stats object.
         if (this.roleInfo.premium) {
            super.owner = GameSave.playerStats;
         }

         super.yOffset = this.roleInfo.maxCount;
         super.xOffset = this.roleInfo.sortOrder;
      }

      super.diagonalMove = true;
   }

   private void checkTriggers() {
      // Runs only on this actor's turn. Each branch matches one exact track and frame and returns,
      // so at most one effect is played or stopped per call.
      if (this.isMyTurn()) {
         switch(GameState2.stage) {
         case 1:
            switch(this.group) {
            case 64:
               if (super.sprite.getTrackIndex() == 26 && super.sprite.getFrameIndex() == 4) {
                  SoundRegistry.playEffect(36);
                  return;
               }
               break;
            // Group 65 plays the same effect on every even frame from 0 to 8 of track 27.
            case 65:
               if (super.sprite.getTrackIndex() == 27) {
                  if (super.sprite.getFrameIndex() == 0) {
                     SoundRegistry.playEffect(56);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 2) {
                     SoundRegistry.playEffect(56);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 4) {
                     SoundRegistry.playEffect(56);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 6) {
                     SoundRegistry.playEffect(56);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 8) {
                     SoundRegistry.playEffect(56);
                     return;
                  }
               }
            }
            break;
         case 2:
            switch(this.group) {
            case 28:
               if (super.sprite.getTrackIndex() == 37) {
                  if (super.sprite.getFrameIndex() == 0) {
                     SoundRegistry.playEffect(59);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 17) {
                     SoundRegistry.playEffect(60);
                     return;
                  }
               }
               break;
            // On track 0, group 45 starts effect 13 at frame 3 and stops it at 12, and starts
            // effect 15 at 27 and stops it at 35.
            case 45:
               if (super.sprite.getTrackIndex() == 0) {
                  if (super.sprite.getFrameIndex() == 3) {
                     SoundRegistry.playEffect(13);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 12) {
                     SoundRegistry.stopEffect(13);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 26) {
                     SoundRegistry.playEffect(6);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 27) {
                     SoundRegistry.playEffect(15);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 35) {
                     SoundRegistry.stopEffect(15);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 64) {
                     SoundRegistry.playEffect(6);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 67) {
                     SoundRegistry.playEffect(69);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 69) {
                     SoundRegistry.playEffect(70);
                     return;
                  }
               }
               break;
            case 55:
               if (super.sprite.getTrackIndex() == 1) {
                  if (super.sprite.getFrameIndex() == 28) {
                     SoundRegistry.playEffect(4);
                     return;
                  }

                  if (super.sprite.getFrameIndex() == 30) {
                     SoundRegistry.playEffect(6);
                     return;
                  }
               }
            }
         }

      }
   }

   @Override
   public void setAnimState(int state) {
      // State 12 jumps to the stored stepCount track at frame 0. States 0 and 1 go through
      // setDirFrame. Other states leave the sprite alone, but every state still sets the speed
      // level.
      super.layer = state;
      if (super.layer == 0) {
         this.setDirFrame(0);
      } else if (super.layer == 1) {
         this.setDirFrame(1);
      } else if (super.layer == 12) {
         super.sprite.setTrackIndex(super.stepCount);
         super.sprite.setFrameIndex(0);
      }

      super.setSpeedLevel(super.layer);
   }

   @Override
   public void spawnAttack(Turret2 source, int damage, int hitX, int hitY, int knockback, int hitAnimation, int[] hitBox, float angle) {
   }

   public byte toDirection(int animState) {
      // Integer division: 0 to 3 map to 0 and 4 to 7 map to 1.
      return (byte)(animState / 4);
   }

   public String[][] pickScript(int id) {
      // Returns null when the file cannot be loaded or the role section gives an amount of 0 or
      // less.
      String content = CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/s" + id + "c.txt");
      if (content != null) {
         content = CommonUtil.getSection(content, "role" + this.group + ":", "role" + this.group + "End");
         byte groups = CommonUtil.getByte(content, "amount");
         if (groups > 0) {
            this.groupIndex = (int)(Math.random() * (double)groups);
            // avoid picking the same group twice in a row
            if (groups > 1 && this.lastGroup >= 0 && this.lastGroup == this.groupIndex) {
               do {
                  this.groupIndex = (int)(Math.random() * (double)groups);
               } while(this.groupIndex == this.lastGroup);
            }

            // The group index is 0-based but the section names are 1-based, so index 2 reads from
            // group3: to group3End.
            content = CommonUtil.getSection(content, "group" + (this.groupIndex + 1) + ":", "group" + (this.groupIndex + 1) + "End");
            String[][] strMatrix = CommonUtil.getStringMatrixLines(content, "script:", "scriptEnd", null);
            this.lastGroup = this.groupIndex;
            return strMatrix;
         }
      }

      return null;
   }

   public boolean isEnabled() {
      return this.roleInfo.unlocked;
   }

   public void setDirFrame(int dir) {
      if (super.sprite != null) {
         // The track is sizeX plus 4 per state: for example, sizeX 2 in state 1 gives track 6. The
         // frame restarts only when the track actually changes.
         int id = super.sizeX + 4 * dir;
         if (super.sprite.getTrackIndex() != id) {
            super.sprite.setTrackIndex(id);
            super.sprite.setFrameIndex(0);
         }

      }
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void setEnabled(boolean roleUnlocked) {
      this.roleInfo.unlocked = roleUnlocked;
   }

   public void setVisible(boolean visible) {
      super.isCharging = visible;
   }

   @Override
   public byte frameToDirection(int i) {
      // In state 12 the facing is the current sizeX instead of i % 4.
      return (byte)(super.layer != 12 ? i % 4 : super.sizeX);
   }

   @Override
   public byte frameToState(int direction) {
      // A value of 8 or more selects state 12 and stores the raw value in stepCount.
      byte sprite = this.toDirection(direction);
      if (sprite == 1) {
         return 1;
      } else if (sprite == 0) {
         return 0;
      } else {
         super.stepCount = (short)direction;
         return 12;
      }
   }

   @Override
   public void draw(Graphics g) {
      this.drawSelf(g);
   }

   @Override
   public void stopPath() {
      // The AI runs only while loaded is unset. Triggers read the current track and frame before
      // updateAction runs. An inactive NPC skips both but still reaches the base stopPath.
      if (!this.loaded) {
         this.updateAi();
      }

      if (this.active) {
         this.checkTriggers();
         this.updateAction();
         this.alertAround(0, 0);
      }

      super.stopPath();
   }
}
