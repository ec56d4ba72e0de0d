package app.ui;

import app.core.Actor;
import app.core.CommonUtil;

/**
 * Boxes and barrels of a scene (PlayerUnit, actor type 12, kept in GameScreen2.unitList) and the
 * player's push/pull grip on one of them. tryInteract opens a box in front of the player or, for a
 * pushable box (shielded), takes hold of it: while held (isActive/isOpen/isBusy) the player may
 * only move along the box's axis (allowedDirections); moving toward pullDirection pulls, the other
 * way pushes (Player.handleInput). Directions are PlayerUnit.move's: 0 +y, 1 -y, 2 -x, 3 +x.
 */
public class Collision {
    /** Pixels a box moves per push step (PlayerUnit.move). */
    public static int step = 2;
    /** The player's move rate while pushing or pulling. */
    public static int pushSpeed = 2;
    /** The move range of other players' avatars while they push (PlayerEntity). */
    public static int reducedRange = 2;
    public static byte[] allowedDirections;
    public static int pullDirection = -1;
    public static int unitIndex = -1;
    /** How close (pixels, centre to centre) a box must be to be opened or taken hold of. */
    private static final int REACH = 40;
    private static boolean active;

    public static void init() {
        active = false;
        allowedDirections = null;
        pullDirection = -1;
        unitIndex = -1;
    }

    /** Collects the boxes of a scene's sprite layer as the scene's units. */
    public static void setup(int sceneId, TileMap sprites) {
        init();
        GameScreen2.unitList = null;
        for (int i = 0; sprites != null && sprites.sprites != null && i < sprites.sprites.length; i++) {
            Actor a = sprites.sprites[i];
            if (a instanceof PlayerUnit) {
                appendUnit((PlayerUnit) a);
            }
        }
    }

    private static void appendUnit(PlayerUnit unit) {
        PlayerUnit[] list = GameScreen2.unitList;
        PlayerUnit[] grown = new PlayerUnit[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = unit;
        GameScreen2.unitList = grown;
    }

    /** Adds a box to the scene: to the unit list and onto the sprite layer. */
    public static void add(PlayerUnit unit) {
        appendUnit(unit);
        if (GameScreen2.mazeMap != null) {
            GameScreen2.mazeMap.addSprite(unit);
        }
    }

    /** Makes a spent box usable again and puts it back on the sprite layer if it was taken off. */
    public static void activate(PlayerUnit unit) {
        unit.attacked = false;
        unit.rewardClaimed = false;
        unit.setState((byte) 0);
        TileMap map = GameScreen2.mazeMap;
        if (map != null) {
            for (int i = 0; map.sprites != null && i < map.sprites.length; i++) {
                if (map.sprites[i] == unit) {
                    return;
                }
            }
            map.addSprite(unit);
        }
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isOpen() {
        return isActive();
    }

    public static boolean isBusy() {
        return isActive();
    }

    /** While a box is held, blocked actors do not slide around obstacles. */
    public static boolean isLocked() {
        return isActive();
    }

    public static void close() {
        init();
    }

    /**
     * Lets go of a held box, or opens / takes hold of the nearest box in reach; false when none. A
     * box already opened stays a unit but takes no more presses.
     */
    public static boolean tryInteract(Player player) {
        if (active) {
            close();
            return true;
        }
        PlayerUnit[] units = GameScreen2.unitList;
        int best = -1;
        int bestDistance = REACH + 1;
        for (int i = 0; units != null && i < units.length; i++) {
            PlayerUnit u = units[i];
            if (u == null || !u.collidable || u.rewardClaimed) {
                continue;
            }
            int d = CommonUtil.distance(player.posX, player.posY, u.posX, u.posY);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        if (best < 0) {
            return false;
        }
        PlayerUnit unit = units[best];
        if (!unit.shielded) {
            unit.interact();
            return true;
        }
        float dx = unit.posX - player.posX;
        float dy = unit.posY - player.posY;
        if (Math.abs(dx) > Math.abs(dy)) {
            allowedDirections = new byte[]{2, 3};
            pullDirection = dx > 0 ? 2 : 3;
        } else {
            allowedDirections = new byte[]{0, 1};
            pullDirection = dy > 0 ? 1 : 0;
        }
        unitIndex = best;
        active = true;
        return true;
    }

    /** Moves the held box one step; returns the distance it moved (0 when it could not). */
    public static float push(byte direction) {
        if (!active || GameScreen2.unitList == null || unitIndex < 0 || unitIndex >= GameScreen2.unitList.length) {
            return 0f;
        }
        return GameScreen2.unitList[unitIndex].move(direction);
    }

    /** True when the box, moved one step in the direction, would hit the level's walls or leave the map. */
    public static boolean isBlocked(byte direction, PlayerUnit unit, Actor player) {
        if (unit == null) {
            return true;
        }
        float x = unit.posX - 8;
        float y = unit.posY - 8;
        if (direction == 0) {
            y += step;
        } else if (direction == 1) {
            y -= step;
        } else if (direction == 2) {
            x -= step;
        } else if (direction == 3) {
            x += step;
        }
        float[] box = new float[]{x, y, 16, 16};
        BattleScene scene = GameScreen.instance.battleScreen.player;
        if (scene == null || scene.tileMap == null) {
            return false;
        }
        if (x < 0 || y < 0 || x + 16 > scene.mapWidth || y + 16 > scene.mapHeight) {
            return true;
        }
        return scene.tileMap.collides(box, 1) || scene.tileMap.collides(box, 5);
    }

    /** True when the box (x, y, w, h groups) overlaps the unit's body. */
    public static boolean collidesWithUnit(PlayerUnit unit, int[] box) {
        int[] body = unit.getIntBounds(2);
        return unit.collidable && body != null && box != null && ViewUtil.rectsIntersect(body, box);
    }

    /** A melee hit on a box opens or sets it off when the attack area reaches it. */
    public static void applyHit(PlayerUnit unit, int[] circle) {
        if (collidesWithUnit(unit, circle)) {
            unit.interact();
        }
    }

    /**
     * A box bursts: the screen shakes, what it carries (a survive loot box's entries) falls at its
     * spot and comes to the player a second later (drawn under him, a drop at his side would stay
     * hidden), and every other box within its range is set off too.
     */
    public static void explode(int x, int y, Actor source) {
        BattleScene.startShake((byte) 6, new int[]{3, -3, 2, -2, 1, -1, 1, -1});
        int[][] contents = source instanceof PlayerUnit ? ((PlayerUnit) source).targetPaths : null;
        for (int i = 0; contents != null && i < contents.length; i++) {
            ItemDropManager.queueDrop(new FallingDrop(contents[i], x, y, 0, 0, true));
        }
        int range = source instanceof PlayerUnit && ((PlayerUnit) source).attackRange > 0 ? ((PlayerUnit) source).attackRange : REACH;
        PlayerUnit[] units = GameScreen2.unitList;
        for (int i = 0; units != null && i < units.length; i++) {
            PlayerUnit u = units[i];
            if (u != null && u != source && !u.rewardClaimed && CommonUtil.distance(x, y, u.posX, u.posY) <= range) {
                u.interact();
            }
        }
    }
}
