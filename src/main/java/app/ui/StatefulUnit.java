package app.ui;

import json.JsonObject;

/**
 * A skill weapon: the type-1 weapon of WeaponRegistry.createWeapon (attackType 1), the sibling of
 * GunWeapon that needs no ammo. Using it puts the holder into attack state 4; using it again while
 * that swing plays sets flag, and BattleActor.updateAction releases the flag on the swing's hit
 * frames (5 and 11) so the next swing follows without a pause. BattleActor.setSkill also builds one
 * for its skill effect, whose effect ids are config.levelValues.
 */
public class StatefulUnit extends Weapon {
   public boolean flag;

   public StatefulUnit(int typeId) {
      super(typeId);
   }

   /** Consumes a queued swing. */
   public void release() {
      this.flag = false;
   }

   @Override
   public void load() {
      Player player = (Player)super.owner;
      if (player.layer != 4) {
         player.setAnimState(4);
         super.updateSound();
      } else {
         // Already swinging: queue the next swing.
         this.flag = true;
      }
   }

   @Override
   public void clearState() {
      // A queued swing lapses once the holder has left the attack state.
      if (super.owner != null && ((Player)super.owner).layer != 4) {
         this.flag = false;
      }
   }

   @Override
   public void setActive(boolean active) {
      if (!active) {
         this.flag = false;
         super.stopSound();
      }
   }

   /** Reads the saved state ("state", "lv") written by paintOverlay. */
   @Override
   public void paint(JsonObject map) {
      super.kind = (byte)map.getInt("state");
      int levelCount = map.getInt("lv");
      for(int i = 0; i < levelCount; ++i) {
         this.levelUp(false);
      }
   }

   @Override
   public void paintOverlay(JsonObject props) {
      props.put("state", super.kind);
      props.put("lv", super.level);
   }
}
