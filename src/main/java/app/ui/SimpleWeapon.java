/*
 * A Turret2 with no behaviour of its own: each bounds method returns an empty array, canAttack
 * always returns false, draw and updateAnimation do nothing, and the constructor passes a fixed 0
 * to Turret2.
 */
package app.ui;

import app.core.Actor;
import drawing.Graphics;

public class SimpleWeapon extends Turret2 {
   @Override
   public int[] getBoundingBox() {
      return new int[0];
   }

   @Override
   public void updateAnimation() {
   }

   @Override
   public int[] getIntBounds(int index) {
      return new int[0];
   }

   @Override
   public boolean canAttack(float value, int[] bounds) {
      return false;
   }

   @Override
   public void draw(Graphics graphics) {
   }

   public SimpleWeapon(int id, Actor actor, Weapon weapon) {
      super(id, actor, weapon, 0);
   }

   @Override
   public int[] getBounds() {
      return new int[0];
   }
}
