/*
 * Builds the projectile objects for one shot from the ammo settings that BulletManager holds for
 * the given id.
 */
package app.ui;

import app.core.Actor;

public class SpriteFactory {
    public static Turret2[] createSprites(int ammoId, Weapon weapon, int startX, int startY, int targetX, int targetY, float angle, Actor source, Actor target){
        AmmoConfig ammo = BulletManager.getAmmo(ammoId);

        // With ammo flag 4, a fan of ammo.priority projectiles is built 5 angle units apart around
        // the angle, with only the middle one active; count 3 gives offsets -5, 0 and +5, and
        // missing ammo gives an empty array. The player instead gets a single projectile when
        // hitSpeed is positive and calcLevelBonus for the weapon's attack type is below it.
        if (BulletManager.hasAmmoFlag(ammoId, (byte)4)){
            Turret[] sprites = null;

            int threshold = 0;
            if (ammo != null) threshold = ammo.hitSpeed;

            if (source == GameSave.playerStats && threshold > 0 && GameSave.calcLevelBonus(weapon.attackType) < threshold){
                sprites = new Turret[1];
                sprites[0] = new Turret(ammoId, weapon, startX, startY, targetX, targetY, angle, source, target);
            }else{
                int count = 0;
                if (ammo != null) count = ammo.priority;

                sprites = new Turret[count];
                int middle = count / 2;
                for (int i=0; i<sprites.length; i++){
                    Turret sprite = new Turret(ammoId, weapon, startX, startY, targetX, targetY, (int)angle + 5 * (i - middle), source, target);
                    sprites[i] = sprite;
                    if (i != middle){
                        sprite.active = false;
                    }
                }
            }

            return sprites;
        }else{
            Turret[] result = new Turret[1];
            result[0] = new Turret(ammoId, weapon, startX, startY, targetX, targetY, angle, source, target);
            return result;
        }
    }
}
