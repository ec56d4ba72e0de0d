/*
 * Spawns item drops onto the maze map and tracks them in one shared static list. spawnDrops splits
 * a quantity into stacks and emits one FallingDrop per stack from just above the player, each 50
 * ms after the previous one. DropTask places a single drop at a random free point and routes it
 * through addDrop, which puts it in the list and on one of the map's sprite layers. updateDrops
 * polls the listed drops and refreshDrops sweeps the map's sprite array. placeDrop detaches a drop
 * from the map layers and removeDrop from the list, so both are needed to drop it entirely.
 */
package app.ui;

import app.core.Actor;
import app.core.Log;
import java.util.Vector;
import net.Job;

public class ItemDropManager {

    public static int spawnX;
    public static int spawnY;
    public static int spawnWidth;
    public static int spawnHeight;
    /**
     * Start and end points given to item-type-2 drops when sourceId is 1; set by spawnItemsBetween
     * and kept until the next such call.
     */
    public static BattleActor sourceBag;
    public static BattleActor targetBag;
    /**
     * Overwritten from spawnDrops' flag on each spawn and stored as every item-type-2 drop's
     * startMode: 0 from spawnItems and spawnItemsSimple, 1 from spawnItemsBetween.
     */
    public static int sourceId;
    private static Vector<FallingDrop> drops = new Vector<FallingDrop>();
    public static byte[] emptyBytes= new byte[0];

    public static void queueDrop(FallingDrop drop) {
        addDrop(drop);
    }

    /**
     * Calls run directly, so the drop is built and queued on the caller's thread before this
     * returns.
     */
    public static void startTask(int[] params, int type, int count, int range, boolean instant) {
        new DropTask(params, type, count,range, instant).run();
    }

    /**
     * When the list already holds more than GameConfig.maxItemsOnGround drops, a lootKind 1 drop
     * is completed at once through onReached and is never listed or drawn; other kinds are always
     * added. lootKind 3 goes on the map's main sprite layer, the rest on the front layer.
     */
    public static void addDrop(FallingDrop flyingDrop) {
        if (flyingDrop.lootKind == 1 && drops.size() > GameConfig.maxItemsOnGround) {
            flyingDrop.onReached();
            return;
        }
        drops.addElement(flyingDrop);
        if (flyingDrop.lootKind == 3) {
            GameScreen2.mazeMap.addSprite(flyingDrop);
        } else {
            GameScreen2.mazeMap.addFrontSprite(flyingDrop);
        }
    }

    public static void updateDrops() {
        FallingDrop drop = null;
        // Only drops in state 1 are checked for proximity; the others are skipped but stay listed.
        for (short i = 0; i < drops.size(); i++) {
            drop = drops.elementAt(i);
            if (drop.isState((byte) 1)) {
                drop.checkNear();
            }
        }
    }

    /**
     * Only the tracking list is replaced; sprites already on the map stay where they are.
     */
    public static void clearDrops() {
        drops = new Vector<FallingDrop>();
    }

    public static void refreshDrops() {
        int i = 0;
        // The map is re-read on every pass, so the loop returns once it is gone and stops at the
        // end of the sprite array or when that array is null. Sprites of type 2 are cast to
        // FallingDrop, and only collectable ones are finished.
        while (true) {
            if (GameScreen2.mazeMap == null) {
                return;
            }
            if (GameScreen2.mazeMap.sprites == null || i >= GameScreen2.mazeMap.sprites.length) {
                break;
            }
            Actor e = GameScreen2.mazeMap.sprites[i];
            if (e != null && e.type == 2) {
                FallingDrop drop = (FallingDrop) e;
                if (drop.isCollectable()) {
                    drop.finish();
                }
            }
            i++;
        }
    }

    /**
     * Item type 2 with grade 4, 8 or 9 skips the animation: the quantity goes straight into
     * ItemManager, and only grade 4 also notifies the battle player. Otherwise drops start 40
     * pixels above the player, with a default Player created when none is saved.
     */
    public static void spawnDrops(int flag, int type, int count, int itemType, int itemId, int quantity, int amount, boolean immediate) {
        sourceId = flag;
        int[] items;
        if (itemType == 2) {
            ItemInfo2 item = ItemManager.getOrCreateItem(itemId);
            if (item.grade == 4 || item.grade == 8 || item.grade == 9) {
                ItemManager.addItem(itemId, quantity);
                if (item.grade == 4) {
                    GameScreen.instance.battleScreen.player.giveItem(item.name, quantity, 0);
                }
                return;
            }
        }
        if (GameSave.playerStats == null) {
            GameSave.playerStats = new Player(0,0, 0);
        }
        Actor actor=GameSave.playerStats;
        int x = (int) actor.posX;
        int y = (int) actor.posY - 40;
        // A non-positive stack size becomes 1, so the division and remainder below never divide by
        // zero.
        if (amount <= 0) {
            amount = 1;
        }
        // Full stacks plus one leftover: quantity 7 with amount 3 gives two drops of 3 at 0 and 50
        // ms and one drop of 1 at 100 ms.
        int count2 = quantity / amount;
        Log.debugLog("bagAmount=" + count2);
        int k = quantity % amount;
        switch (itemType) {
            case 1:
            case 3: {
                for (int m = 0; m < count2; m++) {
                    // Types 1 and 3 carry {type, amount}, the two-element layout DropTask accepts
                    // for them.
                    items = (new int[]{itemType, amount});
                    FallingDrop thingDrop = new FallingDrop(items, x, y, type, count);
                    thingDrop.delayMillis = (m * 50);
                    thingDrop.instant = immediate;
                    thingDrop.finish();
                }
                if (k > 0) {
                    items = (new int[]{itemType, k});
                    FallingDrop thingDrop2 = new FallingDrop(items, x, y, type, count);
                    thingDrop2.delayMillis = (count2 * 50);
                    thingDrop2.finish();
                }
                break;
            }
            case 2: {
                for (int n4 = 0; n4 < count2; n4++) {
                    // Type 2 carries {type, itemId, amount}, the three-element layout DropTask
                    // requires for it.
                    items = (new int[]{itemType, itemId, amount});
                    FallingDrop flyingDrop = new FallingDrop(items, x, y, type, count);

                    flyingDrop.startMode = sourceId;

                    if (sourceId == 1) {

                        flyingDrop.startPoint = sourceBag;
                        flyingDrop.startPointAlt = targetBag;
                    }
                    flyingDrop.delayMillis = (n4 * 50);
                    flyingDrop.finish();
                }
                if (k > 0) {
                    items = (new int[]{itemType, itemId, k});
                    FallingDrop flyingDrop = (new FallingDrop(items, x, y, type, count));
                    flyingDrop.startMode = sourceId;
                    if (sourceId == 1) {
                        flyingDrop.startPoint = sourceBag;
                        flyingDrop.startPointAlt = targetBag;
                    }
                    flyingDrop.delayMillis = (count2 * 50);
                    flyingDrop.finish();
                    break;
                }
                break;
            }
        }
    }

    public static void spawnItems(int type, int count, int itemType, int itemId, int quantity, int amount, boolean instant) {
        ItemDropManager.spawnDrops(0, type, count, itemType, itemId, quantity, amount, instant);
    }

    public static void spawnItemsSimple(int itemType, int itemId, int quantity, int amount, boolean instant) {
        ItemDropManager.spawnDrops(0, 0, 0, itemType, itemId, quantity, amount, instant);
    }

    public static void spawnItemsBetween(BattleActor e1, BattleActor e2, int itemType, int itemId, int quantity, int amount, boolean instant) {
        sourceBag = e1;
        targetBag = e2;
        ItemDropManager.spawnDrops(1, 0, 0, itemType, itemId, quantity, amount, instant);
    }


    /**
     * Removes the drop from all three sprite layers but leaves it in the tracking list, which
     * removeDrop handles.
     */
    public static void placeDrop(FallingDrop drop) {
        GameScreen2.mazeMap.removeSprite(drop);
        GameScreen2.mazeMap.removeBackSprite(drop);
        GameScreen2.mazeMap.removeFrontSprite(drop);
    }

    public static void removeDrop(FallingDrop flyingDrop) {
        drops.removeElement(flyingDrop);
    }

    public static class DropTask implements Job {
        private int[] params;
        private int mapX;
        private int mapY;
        private boolean autoPlace;
        private int range;


        public DropTask(int[] params, int type, int count,int range, boolean immediate) {
            this.params = params;
            mapX = type;
            mapY = count;
            autoPlace = immediate;
            this.range=range;
        }

        @Override
        public void run() {
            int type = this.params[0];
            // Types 1 and 3 need at least two entries and type 2 at least three; any other type
            // passes. For example, {2, 7} is rejected while {1, 5} is placed.
            if (type != 1 && type != 3 ? type != 2 || this.params.length >= 3 : this.params.length >= 2) {
                // mapX, mapY and range go in as the first three arguments to pick the free point
                // the drop starts from.
                int[] pos = GameScreen2.randomFreePoint(mapX, mapY, range, 0);
                FallingDrop drop = new FallingDrop(this.params, pos[0], pos[1],0,0, autoPlace);

                queueDrop(drop);
            } else {
                Log.debugLog("地面物品信息参数错误！ length : " + (this.params != null ? this.params.length : 0));
            }
        }
    }
}
