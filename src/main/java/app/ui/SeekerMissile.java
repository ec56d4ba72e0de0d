/*
 * Fires a projectile that works in one of two modes, chosen by flag byte 5. Without the flag it
 * hits the first overlapping actor in the maze sprite list. With the flag it acts as a homing
 * mine: it searches for the nearest reachable actor, plays a start-up track and steps toward the
 * target. Once the bounds overlap it plays a final track and only then reports a hit. The chosen
 * target lives in owner, the phase is the sprite's track index, and hasArrived links
 * updateAnimation to canAttack.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import drawing.Graphics;

public class SeekerMissile extends Turret2 {
    /**
     * Set only when the final track (3) reaches its last frame. After that the flagged canAttack
     * returns true and updateAnimation skips its phase logic.
     */
    private boolean hasArrived;

    public SeekerMissile(int ammoId, Weapon weapon, int attackLevel, int unused, int startX, int startY, float speed, Actor source, Actor target) {
        super(ammoId, source, weapon, attackLevel);
        this.type = 14;
        // The sprite must be assigned before setPosition below, because setPosition writes through
        // to it.
        this.sprite = ViewUtil.loadAniIfMissing(null, "/ammo/" + this.iconName, 1, false);
        setPosition(startX, startY);
    }

    // Picks the closest reachable target within searchRadius and stores it in owner.
    private void findNearestTarget(int searchRadius) {
        // bestDistance of -1 means no candidate has been accepted yet. A later candidate replaces
        // owner only when strictly closer, so on a tie the earlier one in list order wins. With
        // radius 50 and candidates at 40 and then 30, owner ends as the one at 30; one at exactly
        // 50 is excluded. owner is not cleared here, so the caller must reset it first.
        Actor[] targetList = GameScreen2.mazeMap.sprites;
        int bestDistance = -1;
        for (int loopIndex = 0; targetList != null && loopIndex < targetList.length; loopIndex++) {
            Actor candidate = targetList[loopIndex];
            if (candidate != null && candidate.type == 1) {
                BattleActor target = (BattleActor) candidate;
                // Both rows must be positive to count as the same row, so row 0 never excludes a
                // player.
                boolean isOnSameLine = target != null && this.tileRow > 0 && target.tileRow > 0 && this.tileRow == target.tileRow;
                int distanceToTarget;
                if (target instanceof Enemy) {
                    if (target.kind == Actor.KIND_THREE || target.kind == this.kind || !target.collidable || target.layer == 10) {
                        continue;
                    }
                    distanceToTarget = CommonUtil.distance(this.posX, this.posY, target.posX, target.posY);
                    if (distanceToTarget >= searchRadius || Actor.isRectBlocked(this, this.posX, this.posY, target.posX, target.posY)) {
                        continue;
                    }
                    if (bestDistance == -1) {
                        this.owner = target;
                    } else {
                        if (bestDistance <= distanceToTarget) {
                            continue;
                        }
                        this.owner = target;
                    }
                } else if (target instanceof PlayerEntity) {
                    // Players are skipped at 0 hp or below, or when they share this missile's
                    // column or row.
                    if (target.kind == Actor.KIND_THREE || target.kind == this.kind || !target.collidable || ((PlayerEntity) target).hp <= 0 || this.tileCol == target.tileCol || isOnSameLine) {
                        continue;
                    }
                    distanceToTarget = CommonUtil.distance(this.posX, this.posY, target.posX, target.posY);
                    if (distanceToTarget >= searchRadius || Actor.isRectBlocked(this, this.posX, this.posY, target.posX, target.posY)) {
                        continue;
                    }
                    if (bestDistance == -1) {
                        this.owner = target;
                    } else {
                        if (bestDistance <= distanceToTarget) {
                            continue;
                        }
                        this.owner = target;
                    }
                } else {
                    if (target.kind == Actor.KIND_THREE || target.kind == this.kind || !target.collidable || target.layer == 10) {
                        continue;
                    }
                    distanceToTarget = CommonUtil.distance(this.posX, this.posY, target.posX, target.posY);
                    if (distanceToTarget >= searchRadius || Actor.isRectBlocked(this, this.posX, this.posY, target.posX, target.posY)) {
                        continue;
                    }
                    if (bestDistance == -1) {
                        this.owner = target;
                    } else {
                        if (bestDistance <= distanceToTarget) {
                            continue;
                        }
                        this.owner = target;
                    }
                }
                // Reached only for an accepted candidate, because every rejection above continues
                // the loop.
                bestDistance = distanceToTarget;
            }
        }
    }

    private void setPhase(int trackIndex) {
        // The frame is reset only on a real change, so repeated calls with the current track do
        // not restart its animation.
        if (trackIndex != this.sprite.getTrackIndex()) {
            this.sprite.setTrackIndex(trackIndex);
            this.sprite.setFrameIndex(0);
        }
    }

    @Override
    public boolean canAttack(float time, int[] area) {
        // Without flag byte 5 this hits the first actor in list order whose bounds overlap
        // area. With the flag, it hits only once the final animation has finished.
        if (!BulletManager.containsByte(this.flagBytes, (byte) 5)) {
            Actor[] actors = GameScreen2.mazeMap.sprites;
            for (int loopIndex = 0; actors != null && loopIndex < actors.length; loopIndex++) {
                if (actors[loopIndex] != null && actors[loopIndex].type == 1) {
                    BattleActor target = (BattleActor) actors[loopIndex];
                    if (target instanceof Enemy) {
                        // A player also needs hp above 0 and a different tileCol, while other
                        // actors are rejected on layer 10.
                        if (target.kind != this.kind && target.layer != 10 && CommonUtil.rectListsOverlap(target.getIntBounds(1), area)) {
                            EffectManager.addEffect(this, area, true);
                            return true;
                        }
                    } else if (target instanceof PlayerEntity) {
                        if (target.kind != this.kind && target.tileCol != this.tileCol && ((PlayerEntity) target).hp > 0 && CommonUtil.rectListsOverlap(target.getIntBounds(1), area)) {
                            EffectManager.addEffect(this, area, true);
                            return true;
                        }
                    } else if (target.kind != this.kind && target.layer != 10 && CommonUtil.rectListsOverlap(target.getIntBounds(1), area)) {
                        EffectManager.addEffect(this, area, true);
                        return true;
                    }
                }
            }
            return false;
        } else if (this.hasArrived) {
            EffectManager.addEffect(this, area, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int[] getBounds() {
        // Gives a two-element array holding the sprite position, each value cut to short range.
        return new int[]{(short) ((int) this.sprite.posX), (short) ((int) this.sprite.posY)};
    }

    // Phases by track index: 0 searching, 1 start-up, 2 chasing the target, 3 final animation.
    @Override
    public void updateAnimation() {
        // Phase logic runs only for flagged missiles that have not yet arrived, but the sprite
        // advances every frame regardless.
        if (BulletManager.containsByte(this.flagBytes, (byte) 5) && !this.hasArrived) {
            int trackIndex = this.sprite.getTrackIndex();
            if (trackIndex == 0) {
                Actor target = this.owner;
                // The search only runs when there is no target, or the target is on layer 10, or
                // it is a player at 0 hp or below. A target that is still valid is kept.
                if (target == null || ((BattleActor) target).layer == 10 || target instanceof PlayerEntity && ((PlayerEntity) target).hp <= 0) {
                    this.owner = null;
                    // radius = level * spiderMineDis * spiderMineDisAddRate / 100 + spiderMineDis,
                    // in integer arithmetic. For example, with spiderMineDis 100, rate 20 and
                    // level 3: 3*100*20/100 + 100 = 160.
                    findNearestTarget(this.data.level * GameConfig.spiderMineDis * GameConfig.spiderMineDisAddRate / 100 + GameConfig.spiderMineDis);
                }
                Actor newTarget = this.owner;
                // If no target was found the missile stays in phase 0 and searches again next
                // frame.
                if (newTarget != null) {
                    if (newTarget instanceof Enemy && ((BattleActor) newTarget).layer != 10) {
                        setPhase(1);
                    } else if (newTarget instanceof PlayerEntity && ((PlayerEntity) newTarget).hp > 0) {
                        setPhase(1);
                    } else if (newTarget == GameSave.playerStats) {
                        setPhase(1);
                    }
                }
            } else if (trackIndex == 1) {
                // Chasing starts only after the last frame of the start-up track.
                if (this.sprite.getFrameIndex() >= this.sprite.getCurrentTrackFrameCount() - 1) {
                    setPhase(2);
                }
            } else if (trackIndex == 2) {
                Actor target = this.owner;
                if (target != null) {
                    if (target instanceof Enemy && ((BattleActor) target).layer != 10 || target instanceof PlayerEntity && ((PlayerEntity) target).hp > 0
                            || target == GameSave.playerStats) {
                        if (!Actor.isRectBlocked(this, this.posX, this.posY, target.posX, target.posY)) {
                            // Moves 5 units per frame along the line to the target. Overlap is
                            // tested after posX and posY change but before setPosition truncates
                            // them.
                            float[] moveSpeed = ViewUtil.polarToXYFromPoints((double) this.posX, (double) this.posY, (double) this.owner.posX, (double) this.owner.posY, 5.0d);
                            this.posX += moveSpeed[0];
                            this.posY += moveSpeed[1];
                            boolean isArrivedFrame = CommonUtil.rectListsOverlap(getIntBounds(1), this.owner.getIntBounds(1));
                            // The cast to int and then short drops any fractional part of each
                            // step.
                            setPosition((int) this.posX, (int) this.posY);
                            if (isArrivedFrame) {
                                setPhase(3);
                            }
                        } else {
                            // With line of sight blocked the missile goes back to phase 0 but
                            // keeps owner. The search then reruns only if that target has become
                            // invalid.
                            setPhase(0);
                        }
                    } else {
                        setPhase(0);
                    }
                } else {
                    setPhase(0);
                }
            } else if (trackIndex == 3 && this.sprite.getFrameIndex() >= this.sprite.getCurrentTrackFrameCount() - 1) {
                this.hasArrived = true;
            }
        }
        this.sprite.advance(true);
    }

    public void setPosition(int x, int y) {
        // Positions are kept in short range, and the sprite receives the same coordinates so
        // drawing and bounds stay in sync.
        this.posX = (short) x;
        this.posY = (short) y;
        this.sprite.setPosition(x, y);
    }

    @Override
    public int[] getIntBounds(int mode) {
        // Uses frame 0 of the current track scaled by mode, for both hit testing and arrival
        // detection.
        return this.sprite.getScaledFrameData(this.sprite.getTrackIndex(), 0, mode);
    }

    @Override
    public int[] getBoundingBox() {
        return this.sprite.getBoundingBox();
    }

    @Override
    public void draw(Graphics g) {
        this.sprite.draw(g);
    }
}
