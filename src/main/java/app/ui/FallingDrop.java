/*
 * Models a loot pickup that rests in the world, credits money for kind 1, an item for kind 2 and
 * diamonds for kind 3, then flies to a HUD spot and credits its value there. itemState holds the
 * phase: 1 resting, 2 flying, 3 credited. checkNear or expiry in draw calls finish, which hands
 * the drop to ItemDropManager and calls computeTarget to fix start, target and a constant velocity
 * before adding the drop to GameScreen2's drawables. draw then calls moveToward each frame in
 * phase 2, and on arrival onReached credits the value and removes the drawable.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import drawing.Graphics;

public class FallingDrop extends Actor {
    /**
     * Set by checkNear while a collectable drop overlaps the player; it shows the prompt button
     * and, together with collectable, makes isCollectable true.
     */
    public boolean inRange;
    /**
     * When true, overlap only marks the drop in range; when false, overlap finishes it
     * automatically once 500 ms have passed since lastTouch.
     */
    public boolean collectable;
    /**
     * In startMode 1, startPoint gives the flight start 40 pixels above it, and startPointAlt
     * gives an item's target the same way.
     */
    public BattleActor startPoint;
    public BattleActor startPointAlt;
    /**
     * Stamped by computeTarget and again on the first moveToward call; motion waits until
     * delayMillis have passed since it.
     */
    public long startTime;
    public int delayMillis;
    /**
     * Credits through the instant paths with a sound effect, bypassing the mode check for money.
     */
    public boolean instant;
    /**
     * Makes finish run once, whether expiry, checkNear or another caller triggers it.
     */
    boolean done;
    private int targetX;
    private int targetY;
    /**
     * Shortest distance to the target seen so far; a larger new distance means the drop has
     * overshot.
     */
    float distance;
    boolean started;
    /**
     * 0 starts from the home point; 1 starts above startPoint and resets the camera offset on
     * arrival.
     */
    public int startMode = 0;
    /**
     * With hasExpiry, draw finishes the drop this many milliseconds after spawnTime.
     */
    public long expireMillis = 1000L;
    /**
     * Pixels per frame; items in startMode 1 move at half this speed.
     */
    private float speed = 10.0F;
    float velX = 0.0F;
    float velY = 0.0F;
    public boolean hasExpiry;
    public long spawnTime;
    /**
     * Screen start point for startMode 0; (0, 0) means computeTarget derives it from the world
     * position.
     */
    public int homeX;
    public int homeY;
    public long lastTouch;
    public byte lootKind;
    public int value;
    public int itemId;
    public byte itemState;

    public FallingDrop(int[] data, int x, int y, int homeX, int homeY) {
        this(data, x, y, homeX, homeY, false);
    }

    /**
     * data[0] is the kind. Kinds 1 and 3 read [kind, value]; kind 2 reads [kind, itemId, count],
     * so {2, 17, 3} gives three of item 17. The icon id (1, 36 or the item's extraValue) is looked
     * up in aviconIds to pick the sprite file.
     */
    public FallingDrop(int[] data, int x, int y, int homeX, int homeY, boolean hasExpiry) {
        this.hasExpiry = hasExpiry;
        spawnTime = System.currentTimeMillis();
        this.homeX = homeX;
        this.homeY = homeY;
        lastTouch = System.currentTimeMillis();
        layer = 0;
        type = 2;
        lootKind = (byte) data[0];
        byte iconId;
        if (lootKind == 1) {
            value = data[1];
            iconId = 1;
        } else if (lootKind == 3) {
            value = data[1];
            iconId = 36;
        } else if (lootKind == 2) {
            itemId = data[1];
            value = data[2];
            iconId = (byte) ItemManager.getOrCreateItem(itemId).extraValue;
        } else {
            iconId = 0;
        }
        try {
            sprite = ViewUtil.loadAniIfMissing(null,
                    "/drop/" + GameDataLoader.aviconNames[CommonUtil.indexOf(GameDataLoader.aviconIds, iconId)], 1, false);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("出错了");
        }
        sprite.setTrackIndex(0);
        sprite.setFrameIndex(0);
        setPosition(x, y);
        itemState = 1;
    }

    public boolean isState(byte state) {
        return this.itemState == state;
    }

    /**
     * Moves by a fixed velocity each frame and snaps to the target when within one speed step or
     * when the distance starts growing. From 25 away at speed 10: 15, then 5, which is within 10,
     * so it snaps.
     */
    public void moveToward() {
        if (!started) {
            startTime = System.currentTimeMillis();
            started = true;
        }

        if (System.currentTimeMillis() - startTime >= delayMillis) {
            posX += velX;
            posY += velY;
            float dist = CommonUtil.distance((int) posX, (int) posY, targetX, targetY);
            // Snap to the target once the distance starts growing again
            if (dist < distance) {
                distance = dist;
            } else if (dist > distance) {
                posX = targetX;
                posY = targetY;
                onReached();
                // Restores the camera offset to (0, 0) for drops launched from startPoint.
                if (startMode == 1) {
                    GameScreen.instance.battleScreen.world.setCameraOffset(0, 0);
                }

                return;
            }

            if (dist <= speed) {
                posX = targetX;
                posY = targetY;
                onReached();
                if (startMode == 1) {
                    GameScreen.instance.battleScreen.world.setCameraOffset(0, 0);
                }
            }
        }
    }

    /**
     * Money goes to addMoney, or to addGainedMoney in save mode 3 unless instant; diamonds go to
     * GameState.addDiamonds when instant, otherwise to GameSave.addDiamond; items go through
     * addItem with their count. The drop is then removed from the drawables.
     */
    public void onReached() {
        if (lootKind == 1) {
            if (instant) {
                GameSave.addMoney(value);
                SoundRegistry.playEffect(85);
            } else if (GameSave.isMode(3)) {
                GameSave.addGainedMoney(value);
            } else {
                GameSave.addMoney(value);
            }
        } else if (lootKind == 3) {
            if (instant) {
                GameState.addDiamonds(value);
                SoundRegistry.playEffect(86);
            } else {
                GameSave.addDiamond(value);
            }
        } else if (lootKind == 2) {
            ItemManager.addItem(itemId, value);
        }

        GameScreen2.instance.removeDrawable(this);
        itemState = 3;
    }

    /**
     * Shows a pickup message for diamonds and items but not money, then lets ItemDropManager place
     * and remove the drop before launching the flight.
     */
    public void finish() {
        if (!done) {
            inRange = false;
            byte dropKind = lootKind;
            String assetName;
            if (dropKind == 1) {
                assetName = LangText.localize("金币");
            } else if (dropKind == 3) {
                assetName = LangText.localize("钻石");
            } else if (dropKind == 2) {
                assetName = ItemManager.getOrCreateItem(itemId).name;
            } else {
                assetName = "";
            }

            if (dropKind == 3) {
                GameScreen.instance.battleScreen.player.addMessage(assetName, value, 0);
            } else if (dropKind == 2) {
                GameScreen.instance.battleScreen.player.addMessage(assetName, value, 0);
            }

            ItemDropManager.placeDrop(this);
            ItemDropManager.removeDrop(this);
            computeTarget();
            itemState = 2;
            done = true;
        }
    }

    /**
     * Fixes the flight. startMode 0 starts at home and startMode 1 starts 40 pixels above
     * startPoint. The target depends on kind and battle subMode, and some subModes move the start
     * to ItemDropManager's spawn point. Velocity is fixed from the starting angle.
     */
    public void computeTarget() {
        startTime = System.currentTimeMillis();
        if (startMode == 0) {
            if (homeX == 0 && homeY == 0) {
                int[] screenPos = BattleScene.toScreenX((int) posX, (int) posY);
                homeX = screenPos[0];
                homeY = screenPos[1];
            }

            posX = homeX;
            posY = homeY;
        } else if (startMode == 1) {
            int[] screenPos = BattleScene.toScreenX((int) startPoint.posX,
                    (int) startPoint.posY - 40);
            homeX = screenPos[0];
            homeY = screenPos[1];
            posX = homeX;
            posY = homeY;
        }

        int[] targetPos = GameScreen.instance.battleScreen.player.getMoneyCenter();
        float angle;
        byte subMode;
        if (lootKind == 1) {
            subMode = GameScreen.instance.battleScreen.subMode;
            if (subMode == 8) {
                targetPos = DriveScreen.getInstance().getMoneyCenter();
            } else if (subMode == 12) {
                posX = ItemDropManager.spawnX;
                posY = ItemDropManager.spawnY;
                targetPos = GameScreen2.instance.storePanel.getMoneyCenter();
            } else {
                targetPos = GameScreen.instance.battleScreen.player.getMoneyCenter();
            }

            targetX = targetPos[0];
            targetY = targetPos[1];
            distance = CommonUtil.distance((int) posX, (int) posY, targetX, targetY);
            angle = CommonUtil.angleDegrees((int) posX, (int) posY, targetX, targetY);
            float[] velocity = ViewUtil.polarToXY((double) angle, (double) speed);
            velX = velocity[0];
            velY = velocity[1];
        } else if (lootKind == 3) {
            subMode = GameScreen.instance.battleScreen.subMode;
            if (subMode == 8) {
                targetPos = DriveScreen.getInstance().getDiamondCenter();
            } else if (subMode == 13) {
                posX = ItemDropManager.spawnX;
                posY = ItemDropManager.spawnY;
                targetPos = GameScreen2.instance.notePanel.getDiamondCenter();
            } else if (subMode == 12) {
                posX = ItemDropManager.spawnX;
                posY = ItemDropManager.spawnY;
                // In subModes 12 and 14 the diamond target is read from spawnWidth and
                // spawnHeight.
                targetPos[0] = ItemDropManager.spawnWidth;
                targetPos[1] = ItemDropManager.spawnHeight;
            } else if (subMode == 14) {
                posX = ItemDropManager.spawnX;
                posY = ItemDropManager.spawnY;
                targetPos[0] = ItemDropManager.spawnWidth;
                targetPos[1] = ItemDropManager.spawnHeight;
            } else {
                targetPos = GameScreen.instance.battleScreen.player.getDiamondCenter();
            }

            targetX = targetPos[0];
            targetY = targetPos[1];
            distance = CommonUtil.distance((int) posX, (int) posY, targetX, targetY);
            angle = CommonUtil.angleDegrees((int) posX, (int) posY, targetX, targetY);
            float[] velocity = ViewUtil.polarToXY((double) angle, (double) speed);
            velX = velocity[0];
            velY = velocity[1];
        } else if (lootKind == 2) {
            // Item subCategory 3 targets the weapon, 7 the health bar and 5 the diamond spot (the
            // drive screen's in subMode 8); all others target the ammo spot.
            byte itemType = (byte) ItemManager.getOrCreateItem(itemId).subCategory;
            if (itemType != 1 && itemType != 2) {
                if (itemType == 3) {
                    targetPos = GameScreen.instance.battleScreen.player.getWeaponCenter();
                } else if (itemType == 7) {
                    targetPos = GameScreen.instance.battleScreen.player.getHealthBarPos();
                } else if (itemType == 5) {
                    if (GameScreen.instance.battleScreen.subMode == 8) {
                        targetPos = DriveScreen.getInstance().getDiamondCenter();
                    } else {
                        targetPos = GameScreen.instance.battleScreen.player.getDiamondCenter();
                    }
                } else {
                    targetPos = GameScreen.instance.battleScreen.player.getAmmoCenter();
                }
            } else {
                targetPos = GameScreen.instance.battleScreen.player.getAmmoCenter();
            }

            if (startMode == 0) {
                targetX = targetPos[0];
                targetY = targetPos[1];
            } else if (startMode == 1) {
                int[] sp = BattleScene.toScreenX((int) startPointAlt.posX,
                        (int) startPointAlt.posY - 40);
                targetX = sp[0];
                targetY = sp[1];
            }

            distance = CommonUtil.distance((int) posX, (int) posY, targetX, targetY);
            angle = CommonUtil.angleDegrees((int) posX, (int) posY, targetX, targetY);
            float[] polar;
            if (startMode == 0) {
                polar = ViewUtil.polarToXY((double) angle, (double) speed);
                velX = polar[0];
                velY = polar[1];
            } else if (startMode == 1) {
                polar = ViewUtil.polarToXY((double) angle, (double) (speed / 2.0F));
                velX = polar[0];
                velY = polar[1];
            }
        }

        GameScreen2.instance.addDrawable(this);
    }

    public boolean isCollectable() {
        return collectable && inRange;
    }

    @Override
    public int[] getIntBounds(int part) {
        // Only part 2 has bounds: frame 0 of the current track, scaled. Other parts return null.
        if (part == 2) {
            return sprite.getScaledFrameData(sprite.getTrackIndex(), 0, part);
        }
        return null;
    }

    @Override
    public int[] getBoundingBox() {
        return this.sprite.getBoundingBox();
    }

    @Override
    public void draw(Graphics graphics) {
        int heightBuffer = this.sprite.getBoundingBox()[2];
        // A resting drop is drawn at its position cast through short; a flying drop first moves,
        // then is drawn at its float position.
        if (this.itemState == 1) {
            this.sprite.setPosition((short) ((int) this.posX), (short) ((int) this.posY));
        } else if (this.itemState == 2) {
            this.moveToward();
            this.sprite.setPosition(this.posX, this.posY);
        }

        this.sprite.draw(graphics);
        this.sprite.advance(true);
        // The prompt button sits 10 pixels above the sprite's bounding-box height and animates on
        // every third frame.
        if (this.inRange) {
            ButtonAssets.proButtonImage.setPosition((int) this.posX,
                    (int) this.posY - this.sprite.getBoundingBox()[3] - 10);
            ButtonAssets.proButtonImage.draw(graphics);
            if (GameScreen.instance.frameCount % 3 == 0) {
                ButtonAssets.proButtonImage.advance(true);
            }
        }

        // An expiring drop finishes itself once more than expireMillis have passed since it
        // spawned.
        if (this.hasExpiry && !this.done) {
            if (System.currentTimeMillis() - this.spawnTime > this.expireMillis) {
                this.finish();
            }
        }

    }

    /**
     * Only resting drops react. Player bounds part 1 are tested against the drop's part 2.
     * Non-collectable drops finish only after more than 500 ms since lastTouch, which the
     * constructor sets at spawn. Leaving the overlap clears inRange.
     */
    public void checkNear() {
        if (this.itemState == 1) {
            int[] playerBounds = GameSave.playerStats.getIntBounds(1);
            int[] dropBounds = this.getIntBounds(2);
            if (CommonUtil.rectListsOverlap(playerBounds, dropBounds)) {
                if (this.collectable) {
                    this.inRange = true;
                } else if (System.currentTimeMillis() - this.lastTouch > 500L) {
                    this.finish();
                }
            } else {
                this.inRange = false;
            }
        }

    }
}
