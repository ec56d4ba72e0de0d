/*
 * Keeps the live list of projectiles in the maze, turns ammo ids into projectile sprites and loads
 * ammo settings from two tab-separated text tables. spawnBullet builds sprites for a local shot,
 * discards those whose canAttack check already passes, and reports the local player's own shots
 * through GameServerClient before registering them. spawnPlayerBullet rebuilds a shot from network
 * fields. A registered bullet sits both in the static list and in a front or back sprite layer of
 * GameScreen2.mazeMap; removeBullet, also reached from updateBullets, takes it out of the list
 * and, by its cost field, out of a layer. Ammo lookups go through ammoMap, which loadAmmoConfig
 * and loadAmmoNames fill by id in either order.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.Log;
import java.util.HashMap;
import java.util.Vector;

public class BulletManager
{
    /**
     * Active bullets in insertion order; updateBulletDelay locks on this object, and because reset
     * swaps in a new one, the lock covers only the list current at that moment.
     */
    private static Vector<Turret2> bullets = new Vector<>();
    /**
     * Created on the first lookup by getOrCreateAmmo; only ids above zero are ever stored.
     */
    public static HashMap<Integer, AmmoConfig> ammoMap;

    public static void spawnBullet(int ammoId, Weapon weapon, int x, int y, int targetX, int targetY, float speed,
                                   Actor attacker, Actor target) {
        // An id with no config skips everything below and is only logged.
        AmmoConfig ammoConfig = getAmmo(ammoId);
        if (ammoConfig != null) {
            Turret2[] sprites = null;
            // Kind 1 may yield several sprites from SpriteFactory, kind 2 exactly one
            // SeekerMissile; any other kind leaves sprites null, so the loop below does nothing
            // and nothing is logged.
            if (ammoConfig.kind == 1) {
                sprites = SpriteFactory.createSprites(ammoId, weapon, x, y, targetX, targetY, speed, attacker, target);
            } else if (ammoConfig.kind == 2) {
                sprites = new Turret2[1];
                sprites[0] = new SeekerMissile(ammoId, weapon, x, y, targetX, targetY, speed, attacker, target);
            }

            // attacker is dereferenced here, so it cannot be null, while target may be.
            int[] bounds = attacker.getIntBounds(3);
            for (int i = 0; sprites != null && i < sprites.length; ++i) {
                // A sprite is kept only if canAttack is false against the attacker's bounds and
                // against its own bounds; if either call returns true the sprite is never
                // registered, drawn or sent to the server.
                if (!sprites[i].canAttack(speed, bounds) && !sprites[i].canAttack(speed, sprites[i].getIntBounds(1))) {
                    // Only the local player's shots are reported; group gets a fresh id from
                    // GameSave.nextId, and lockID stays 0 without a target, matching
                    // spawnPlayerBullet, which locks on only for ids above 0.
                    if (attacker == GameSave.playerStats) {
                        sprites[i].group = GameSave.nextId();
                        sprites[i].tileRow = GameState.gangCount;
                        int lockID = 0;
                        if (target != null) {
                            lockID = target.tileCol;
                        }
                        GameServerClient.sendItemSpawn(sprites[i].group, weapon.level, sprites[i].ammoId, targetX, targetY, y, sprites[i].fireTimer, sprites[i].tileRow, lockID);
                    }
                    bullets.addElement(sprites[i]);
                    // The layer follows the ammo kind here, while removeBullet chooses it from the
                    // bullet's cost field.
                    if (ammoConfig.kind == 1) {
                        GameScreen2.mazeMap.addFrontSprite(sprites[i]);
                    } else if (ammoConfig.kind == 2) {
                        GameScreen2.mazeMap.addBackSprite(sprites[i]);
                    }
                }
            }
            return;
        }
        Log.debugLog("不存在的弹药编号，错误码：" + ammoId);
    }

    /**
     * Recreates a reported bullet: a new GunWeapon carries only the level, attacker and target are
     * null, and tileCol and group take agent and group so updateBulletDelay can find it later.
     * Marked remoteCopy, it is registered without the canAttack filter or any server message;
     * unknown ids and kinds other than 1 and 2 are dropped without logging.
     */
    public static void spawnPlayerBullet(int agent, int group, int level, int ammoId, int x, int y, int targetX, float speed, int tileRow, int lockId) {
        AmmoConfig ammoConfig = getAmmo(ammoId);
        if (ammoConfig != null) {
            if (ammoConfig.kind == 1) {
                Weapon adWeapon = new GunWeapon(11);
                adWeapon.level = level;
                Turret turret = new Turret(ammoId, adWeapon, 0, targetX, x, y, speed, null, null);
                turret.tileCol = agent;
                turret.group = group;
                turret.tileRow = tileRow;
                turret.remoteCopy = true;
                if (lockId > 0) {
                    turret.lockOn(lockId);
                }
                GameScreen2.mazeMap.addFrontSprite(turret);
                bullets.addElement(turret);
                return;
            }
            if (ammoConfig.kind == 2) {
                Weapon adWeapon = new GunWeapon(9);
                adWeapon.level = level;
                SeekerMissile seeker = new SeekerMissile(ammoId, adWeapon, 0, targetX, x, y, speed, null, null);
                seeker.tileCol = agent;
                seeker.group = group;
                seeker.tileRow = tileRow;
                seeker.remoteCopy = true;
                GameScreen2.mazeMap.addBackSprite(seeker);
                bullets.addElement(seeker);
            }
        }
    }

    /**
     * An empty list gives false.
     */
    public static boolean isAnyExploding() {
        for (short i = 0; i < bullets.size(); i++) {
            if (bullets.elementAt(i).kind == Actor.KIND_EXPLODING) return true;
        }
        return false;
    }

    /**
     * Unknown ammo ids report no flags instead of failing.
     */
    public static boolean hasAmmoFlag(int ammoId, byte flag) {
        AmmoConfig ammoConfig = BulletManager.getAmmo(ammoId);
        if (ammoConfig != null) {
            return BulletManager.containsByte(ammoConfig.flags, flag);
        }
        return false;
    }

    public static boolean containsByte(byte[] values, byte value) {
        return CommonUtil.containsByte(values, value);
    }

    /**
     * Drops every reference by swapping in a new list; sprites already placed in the maze layers
     * are not touched here.
     */
    public static void reset() {
        bullets = new Vector<>();
    }

    public static AmmoConfig getAmmo(int ammoId) {
        return getOrCreateAmmo(ammoId, false);
    }

    /**
     * Ids of 0 or less give null even when create is true. Otherwise a missing id yields null, or
     * with create a new config holding only the id, stored so that later loads fill that same
     * object.
     */
    public static AmmoConfig getOrCreateAmmo(int ammoId, boolean create) {
        if (ammoMap == null) {
            ammoMap = new HashMap<>();
        }
        if (ammoId > 0) {
            AmmoConfig ammoConfig = ammoMap.get(ammoId);
            if (ammoConfig == null && create) {
                ammoConfig = new AmmoConfig();
                ammoConfig.id = ammoId;
                ammoMap.put(ammoId, ammoConfig);
            }
            return ammoConfig;
        } else return null;
    }

    /**
     * Maps a side code 0 to 7 onto the box {x, y, width, height}: 0 and 1 are the middles of the
     * y+height and y edges, 2 and 3 the middles of the x and x+width edges, and 4 to 7 the
     * corners. For bounds {10, 20, 40, 30} and side 0 the result is {30, 50}; halves are
     * integer-divided, and an unknown side gives {0, 0}.
     */
    public static int[] getSpawnPosition(byte side, int[] bounds) {
        int centerX = 0;
        int centerY = 0;
        switch (side) {
            case 0: {
                centerX = bounds[0] + bounds[2] / 2;
                centerY = bounds[1] + bounds[3];
                break;
            }
            case 1: {
                centerX = bounds[0] + bounds[2] / 2;
                centerY = bounds[1];
                break;
            }
            case 2: {
                centerX = bounds[0];
                centerY = bounds[1] + bounds[3] / 2;
                break;
            }
            case 3: {
                centerX = bounds[0] + bounds[2];
                centerY = bounds[1] + bounds[3] / 2;
                break;
            }
            case 4: {
                centerX = bounds[0];
                centerY = bounds[1] + bounds[3];
                break;
            }
            case 5: {
                centerX = bounds[0] + bounds[2];
                centerY = bounds[1];
                break;
            }
            case 6: {
                centerX = bounds[0];
                centerY = bounds[1];
                break;
            }
            case 7: {
                centerX = bounds[0] + bounds[2];
                centerY = bounds[1] + bounds[3];
                break;
            }
        }
        return new int[]{centerX, centerY};
    }

    /**
     * Reads the rows between the ammo: and ammoEnd markers, one tab-separated row per id with
     * columns in fixed order: id, kind, rate, speed, range, icon, flags, priority, hit icon, fly
     * icon, sound, hit range, hit radius, hit speed, damage, explode range, explode damage, delay.
     * An existing id updates its object in place, so a name set by loadAmmoNames survives.
     */
    public static void loadAmmoConfig() {
        String data = CommonUtil.loadText("global_conf", "/data/ammo.txt");
        String[][] strings = CommonUtil.getStringMatrixLines(data, "ammo:", "ammoEnd", "	");
        for (int i = 0; strings != null && i < strings.length; ++i) {
            AmmoConfig ammoConfig = BulletManager.getOrCreateAmmo(CommonUtil.parseInt(strings[i][0]),true);
            ammoConfig.kind = CommonUtil.parseShort(strings[i][1]);
            ammoConfig.rate = CommonUtil.parseByte(strings[i][2]);
            ammoConfig.speed = CommonUtil.parseShort(strings[i][3]);
            ammoConfig.range = CommonUtil.parseShort(strings[i][4]);
            // In the icon, flags, hit icon and fly icon columns "0" means none and leaves the
            // field unchanged; each named animation is loaded from /ammo/ only if not loaded
            // already.
            if (strings[i][5] != null && !strings[i][5].equals("0")) {
                ammoConfig.iconName = strings[i][5];
                ViewUtil.loadAniIfMissing(null, "/ammo/" + strings[i][5], 1, true);
            }
            if (strings[i][6] != null && !strings[i][6].equals("0")) {
                // A comma-separated list of bytes, later tested by hasAmmoFlag.
                ammoConfig.flags = CommonUtil.getByteArray(strings[i][6], ",");
            }
            ammoConfig.priority = CommonUtil.parseByte(strings[i][7]);
            if (strings[i][8] != null && !strings[i][8].equals("0")) {
                ammoConfig.hitIconName = strings[i][8];
                ViewUtil.loadAniIfMissing(null, "/ammo/" + strings[i][8], 1, false);
            }
            if (strings[i][9] != null && !strings[i][9].equals("0")) {
                ammoConfig.flyIconName = strings[i][9];
                ViewUtil.loadAniIfMissing(null, "/ammo/" + strings[i][9], 1, false);
            }
            ammoConfig.soundName = strings[i][10];
            ammoConfig.hitRange = CommonUtil.parseInt(strings[i][11]);
            ammoConfig.hitRadius = CommonUtil.parseInt(strings[i][12]);
            ammoConfig.hitSpeed = CommonUtil.parseInt(strings[i][13]);
            ammoConfig.damage = CommonUtil.parseInt(strings[i][14]);
            ammoConfig.explodeRange = CommonUtil.parseInt(strings[i][15]);
            ammoConfig.explodeDamage = CommonUtil.parseInt(strings[i][16]);
            ammoConfig.delay = CommonUtil.parseInt(strings[i][17]);
        }
    }

    /**
     * Reads id and name pairs between the ammoName: and ammoNameEnd markers; it may run before or
     * after loadAmmoConfig because both go through getOrCreateAmmo.
     */
    public static void loadAmmoNames() {
        String data = CommonUtil.loadText("global_conf", "/data/ammo_name.txt");
        String[][] buf = CommonUtil.getStringMatrixLines(data, "ammoName:", "ammoNameEnd", "	");
        for (int j = 0; buf != null && j < buf.length; ++j) {
            AmmoConfig ammoConfig = BulletManager.getOrCreateAmmo(CommonUtil.parseInt(buf[j][0]),true);
            ammoConfig.name = buf[j][1];
        }
    }

    /**
     * Removes the bullet from the list first; cost 1 then clears the front layer, cost 2 the back
     * layer, and any other value touches no layer.
     */
    public static void removeBullet(Turret2 bullet) {
        bullets.removeElement(bullet);
        if (bullet.cost == 1) {
            GameScreen2.mazeMap.removeFrontSprite(bullet);
            return;
        }
        if (bullet.cost == 2) {
            GameScreen2.mazeMap.removeBackSprite(bullet);
        }
    }

    /**
     * Advances each bullet's animation, and once it is finished or its canAttack test with
     * fireTimer on its own bounds passes, plays its hit sound and removes it.
     */
    public static void updateBullets() {
        if (bullets.size() > 0) {
            int i = 0;
            // The index advances only when the current bullet stays; a removal shifts the next
            // bullet into slot i, so advancing then would skip it.
            while (i < bullets.size()) {
                Turret2 bullet = bullets.elementAt(i);
                bullet.updateAnimation();
                if (bullet.finished || bullet.canAttack(bullet.fireTimer, bullet.getIntBounds(1))) {
                    SoundRegistry.playEffect( bullet.hitSoundId);
                    removeBullet(bullet);
                    continue;
                }
                ++i;
            }
        }
    }

    /**
     * Re-targets each Turret whose tileCol and group both match, the pair spawnPlayerBullet sets
     * from agent and group; other Turret2 types, such as SeekerMissile, are skipped.
     */
    public static void updateBulletDelay(int tileCol, int group, int lockId) {
        synchronized (bullets) {
            for (Turret2 bullet : bullets) {
                if (bullet.tileCol != tileCol || bullet.group != group || !(bullet instanceof Turret)) continue;
                ((Turret) bullet).lockOn(lockId);
            }
        }
    }
}
