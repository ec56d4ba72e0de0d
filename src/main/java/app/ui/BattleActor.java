/*
 * Base for battle units that animate, walk and attack on a shared map. Each frame a subclass runs
 * its own turn and calls update(), which steps the path finder. updateAction() plays the current
 * animation, the attack effect and any scripted pending move. updateAi() either chases a target in
 * straight steps or asks the path finder for waypoints. The finder reports back through setPath,
 * and the unit then follows those waypoints. skipTerrainCheck, stopped, pathPoints and pathIndex
 * switch between these two modes. sizeX holds the facing code and layer the animation state. All
 * movement goes through moveBy, which handles collisions and sliding along obstacles.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.Log;
import app.core.TrackPlayer;
import drawing.Graphics;
import net.PathListener;

/**
 * Subclasses supply the mapping from a frame index to a facing and a state, the animation switch
 * and the reaction to a hit. Everything else here builds on those four methods.
 */
public abstract class BattleActor extends Actor implements PathListener {

   /**
    * Angle in degrees for the facing chosen by startPendingMove, taken from getFacingAngle.
    */
   public float facingAngle;
   /**
    * Counts how many more times the current track must reach its last frame before updateWait ends
    * the wait.
    */
   private int waitTicks;
   /**
    * The animation state (layer) saved by startPendingMove and put back when the wait ends.
    */
   private int savedState;
   /**
    * When set, the end of the wait advances the battle world's step once, then the flag is
    * cleared.
    */
   private boolean showHint;
   /**
    * The facing (sizeX) saved by startPendingMove and put back when the wait ends.
    */
   private byte savedDirection;
   /**
    * Rectangle as x, y, width, height; the AI aims at its centre.
    */
   public int[] targetArea;
   /**
    * Length of one step in pixels. It is also the distance within which a waypoint or target
    * counts as reached. It is set by init and setSpeed.
    */
   protected int attackRange; //移动速度
   public short stepCount;
   /**
    * Goal point of the latest path search; mode 2 uses it to filter nearby units as obstacles.
    */
   public int[] targetPoint;
   /**
    * Main chase target. The AI ignores it while solid is true.
    */
   public Actor targetEntity;
   /**
    * Index into pathPoints; it moves on once the unit is within one step of that waypoint.
    */
   public int pathIndex; //当前的路标号
   protected int moveRange;
   /**
    * Holds the result of distanceBetween toward the current waypoint, which is an angle in
    * degrees, and is passed to tryMove as the heading.
    */
   public int lastDistance;
   /**
    * Compared with the frame counter in isMyTurn to decide on which frames this unit acts.
    */
   private int phase; //行动帧相位
   /**
    * Last level given to setSpeedLevel; the phase is recomputed only when this changes.
    */
   private int speedLevel;//速度等级
   /**
    * The AI chases it only once updateTargetDistance has set solid.
    */
   public Actor enemyTarget; //次要追踪目标
   /**
    * Waypoints as [x, y] pairs delivered by setPath; null when the unit has no path.
    */
   public int[][] pathPoints;
   /**
    * True asks updateAi to start a new path search as soon as the finder is idle.
    */
   public boolean stopped;
   /**
    * Set by setAttackPending. When a state-5 animation ends, it picks state 3 instead of state 0
    * and is cleared.
    */
   private boolean pendingAttack;

   private TrackPlayer effectSprite; // 攻击特效动画
   private short effectOffset; // 攻击特效动画的纵向偏移
   private SimpleWeapon effectHolder; // 技能效果对象
   /**
    * Time of the last finished wander; with wanderRange set, the next wander waits from here.
    */
   public long lastWanderTime;
   public long lastMoveTime;
   /**
    * Time of the last scripted arrival or fixed-target arrival; wandering waits 2000 ms after it.
    */
   public long lastActionTime;
   /**
    * How long the current wander walk lasts, from 1000 to 4999 ms.
    */
   public long wanderDelay;
   public long wanderStart;
   /**
    * Set by setFixedTarget. While true the AI walks to (fixedX, fixedY) instead of any actor, and
    * arrival clears it.
    */
   boolean usingFixedTarget;
   /**
    * True while the attack effect animation plays once; updateEffect clears it at the last frame.
    */
   public boolean effectActive;
   public Actor backupTarget;
   /**
    * Frame index handed to applyIdleState when a wait ends.
    */
   public short idleFrame;
   /**
    * When above zero, the idle wait between wanders is drawn between 2 and 4 times this many ms.
    * For example, 500 gives a wait of 1000 to 2000 ms. At zero, the unit wanders each time the
    * idle animation ends.
    */
   public int wanderRange;
   int fixedX;
   int fixedY;
   /**
    * When the fixed target is reached by direct walking, this makes updateAi advance the Countdown
    * and stop for that frame.
    */
   boolean stopsOnArrival;
   /**
    * Path search runs over several frames: start() kicks it off, update() steps it, and setPath
    * receives the result.
    */
   public PathFinder pathFinder = new PathFinder();
   int[] boundsRect;
   /**
    * Set false by handleState(1) and true by handleState(2).
    */
   public boolean isMoving;
   /**
    * Together with height, decides hasSize(): both must be above zero.
    */
   public int width2;
   public int height;
   public int speedBonus;

   public int hitCount;
   public int maxStep;
   public int aiTier;

   /**
    * takeMoveTarget hands out a copy of it once and then sets it to null.
    */
   public int[] pendingRect; //待取用的移动目标
   /**
    * Axis order for the pending move. Mode 4 closes the x gap first; any other mode closes y first
    * and x only once y matches.
    */
   private byte pendingMode;
   private short targetX;
   private short targetY;
   /**
    * Facing applied on arrival at a pending or fixed target. A negative value keeps the current
    * facing on pending moves.
    */
   public int resumeDirection;
   /**
    * State given to handleState: 3 runs at once in setPendingMove, 1 and 2 run on arrival.
    */
   private byte pendingAction;
   /**
    * While true, updateAi does nothing and moveBy ignores all collisions, so the scripted walk
    * cannot be blocked.
    */
   private boolean isPendingMove;
   /**
    * When set, arrival at the pending target switches the animation to state 0.
    */
   private boolean hasPendingAction;
   private byte currentDirection;
   private byte currentState;
   /**
    * Lets an idle unit wander via updateWander. A TurretUnit gets it on reaching its fixed target.
    */
   public boolean isCharging = false;
   /**
    * Chooses the per-axis collision test with sliding in moveBy, instead of a single test of the
    * whole step.
    */
   public boolean diagonalMove = false;
   /**
    * When false, the AI neither picks nor chases actor targets; only a fixed target still moves
    * the unit.
    */
   public boolean canMove = true;
   /**
    * State that the next moveBy uses in place of state 1; -1 means none.
    */
   private byte queuedState = -1;
   StatefulUnit skillInfo;
   public int pathTimeout = 1000;
   /**
    * While true, updateAi returns at once.
    */
   public boolean frozen;
   /**
    * While true, updateAction runs updateWait in place of the normal animation.
    */
   public boolean waiting;
   /** 1 once init has run (a live unit). */
   public int status;
   /** The unit this one belongs to: the player for team members and placed turrets, else null. */
   public BattleActor owner;
   /** Built and ready: an enemy once constructed; a team member shown with the team (roles_visible). */
   public boolean ready;

    /**
     * Maps a frame index to a facing code; startPendingMove and applyIdleState rely on it.
     */
    public abstract byte frameToDirection(int i);
    public abstract byte frameToState(int i);
    /**
     * Called by alertNearbyUnits on each unit hit. It receives the attacker's effect holder, a
     * damage value, the attacker's position, a knockback value, hit animation 1, no hit box and
     * the angle toward the victim.
     */
    public abstract void spawnAttack(Turret2 source, int damage, int hitX, int hitY, int knockback, int hitAnimation, int[] hitBox, float angle);
    /**
     * Must switch the sprite to state i for the current facing; setDirection relies on this to
     * refresh the track.
     */
    public abstract void setAnimState(int i);

    /**
     * States 1 and 2 cast this unit to ScriptedNpc, so they may only be used on such units. State
     * 3 works for any unit.
     */
    private void handleState(byte state) {
        if (state == 1) {
            this.isMoving = false;
            ScriptedNpc mover = (ScriptedNpc) this;
            UnitManager.appendUnit(mover);
            // KIND_THREE units leave the unit list and stop colliding while in state 1.
            if (this.kind == Actor.KIND_THREE) {
                UnitManager.removeUnit(mover);
                this.collidable = false;
            }
        } else if (state == 2) {
            this.isMoving = true;
            ScriptedNpc mover = (ScriptedNpc) this;
            UnitManager.appendUnit(mover);
            if (this.kind == Actor.KIND_THREE) {
                // A positive role level swaps the unit for a spawned sprite at the player's
                // position. At level 0 or below, the unit chases the player instead.
                if (mover.roleInfo.level > 0) {
                    UnitManager.removeUnit(mover);
                    this.collidable = false;
                    mover.fieldMap = WeaponManager.spawnSprite(this.group, mover.roleInfo.level, (int) GameSave.playerStats.posX,
                            (int) GameSave.playerStats.posY, GameSave.playerStats.sizeX);
                } else {
                    mover.enemyTarget = GameSave.playerStats;
                }
            }
        } else if (state == 3) {
            // State 3 undoes state 1 and 2 for KIND_THREE units by re-adding them and making them
            // collidable again.
            if (this.kind == Actor.KIND_THREE) {
                UnitManager.addUnit((ScriptedNpc) this);
                this.collidable = true;
            }
            // Runs for every kind: removes the unit registered under this group.
            UnitManager.removeUnitById(this.group);
        }
    }

    /**
     * Walks to (targetX, targetY) one axis at a time, one attackRange step per call. Collisions
     * are off while isPendingMove is set, and the last short gap is closed with translate. For
     * example, with attackRange 4, x 100 and target 110, the unit steps to 104, then 108, then
     * translates by 2. Arrival needs both truncated coordinates to match.
     */
    private void advancePendingMove() {
        if (isPendingMove) {
            // Arrival applies the resume facing, the deferred state 1 or 2, and the idle state. It
            // then stamps lastActionTime and advances the Countdown once.
            if ((int) this.posX == targetX && (int) this.posY == targetY) {
                isPendingMove = false;
                if (resumeDirection >= 0) {
                    setDirection(resumeDirection);
                }
                byte action = pendingAction;
                if (action == 2 || action == 1) {
                    handleState(action);
                }
                if (hasPendingAction) {
                    setAnimState(0);
                }
                lastActionTime = System.currentTimeMillis();
                Countdown.step();
            } else if ((int) this.posX != targetX && ((int) this.posY == targetY || pendingMode == 4)) {
                // Direction codes 3 and 2 close the x gap in the two directions. A gap smaller
                // than one step is closed exactly by translate.
                if (this.posX - targetX <= -attackRange) {
                    tryMoveDir((byte) 3, false, false, false, false, attackRange);
                } else if (this.posX - targetX >= attackRange) {
                    setAnimState(1);
                    tryMoveDir((byte) 2, false, false, false, false, attackRange);
                } else {
                    translate(targetX - this.posX, 0.0F);
                }
            } else if ((int) this.posY != targetY) {
                if (this.posY - targetY <= -attackRange) {
                    setAnimState(1);
                    tryMoveDir((byte) 0, false, false, false, false, attackRange);
                } else if (this.posY - targetY >= attackRange) {
                    setAnimState(1);
                    tryMoveDir((byte) 1, false, false, false, false, attackRange);
                } else {
                    translate(0.0F, targetY - this.posY);
                }
            }
        }
    }

    // 移动受阻时标记需要重新寻路
    private void resetPath() {
        // Only when repathOnStuck is on: skipTerrainCheck and stopped send the next updateAi into
        // the path search branch with an empty path.
        if (AiSettings.repathOnStuck) {
            skipTerrainCheck = true;
            stopped = true;
            pathIndex = 0;
            pathPoints = null;
            setAnimState(0);
        }
    }

    //绘制攻击特效
    private void drawEffect(Graphics graphics) {
        if (effectActive) {
            effectSprite.draw(graphics);
        }
    }

    /**
     * Pins the effect to the unit's x and to the vertical centre of its current frame rectangle,
     * shifted by effectOffset. It plays once: at the last frame it is rewound and switched off.
     */
    private void updateEffect() {
        if (effectActive) {
            int[] rect = getCurrentRect();
            effectSprite.setPosition((int) posX, rect[1] + rect[3] / 2 + effectOffset);
            if (effectSprite.getFrameIndex() >= effectSprite.getCurrentTrackFrameCount() - 1) {
                effectActive = false;
                effectSprite.setFrameIndex(0);
            } else {
                effectSprite.advance(false);
            }
        }
    }

    /**
     * The wait animation loops, and each pass ending on the last frame uses up one tick. A
     * negative count fits neither branch, so the unit stays waiting.
     */
    private void updateWait() {
        if (this.waitTicks > 0) {
            sprite.advance(true);
            if (sprite.getFrameIndex() >= sprite.getCurrentTrackFrameCount() - 1) {
                waitTicks--;
            }
        } else if (waitTicks == 0) {
            //等待时间结束之后，切换到对应的朝向和运动状态
            setDirection(savedDirection);
            setAnimState(savedState);
            waiting = false;
            // Runs after the saved state and facing are restored, so a valid idleFrame overrides
            // them.
            applyIdleState(idleFrame);
            if (showHint) {
                GameScreen.instance.battleScreen.world.nextStep(2, 73);
                showHint = false;
            }
        }
    }

    /**
     * Adds the rectangles of blockers to the given array for a path search in mode 2. Types 5, 12
     * and 13 are always added. Other type-1 units, but not the player, are added only when
     * isRectBlocked reports false toward (x, y) and they stand within 210 pixels of that point.
     * For example, a unit 150 pixels from the goal is added, but one 250 pixels away is not.
     */
    public int[] gatherObstacles(int[] blocked, float x, float y) {
        int i = 0;
        int[] result = blocked;
        Actor[] actors;
        while (true) {
            actors = GameScreen2.mazeMap.sprites;
            // The sprite array is read again on every pass; a null array ends the scan with
            // whatever has been gathered.
            if (actors == null || i >= actors.length) {
                break;
            }
            Actor actor = actors[i];
            if (actor != null && actor.collidable && actor != this) {
                byte type = actor.type;
                if (type == 5 || type == 13 || type == 12) {
                    result = CommonUtil.concatInts(result, actor.getIntBounds(1));
                } else if (type == 1 && actor != GameSave.playerStats) {
                    if (!isRectBlocked(this, posX, posY, x, y)) {
                        int dist = CommonUtil.distance((int) x, (int) y, (int) actor.posX, (int) actor.posY);
                        if (dist < 210) {
                            result = CommonUtil.concatInts(result, actor.getIntBounds(1));
                        }
                    }
                }
            }
            i++;
        }
        return result;
    }

    public void setSpriteFrame(int frame) {
        sprite.setFrameIndex(frame);
    }

    /**
     * The next moveBy plays this state instead of state 1, then resets it to -1.
     */
    public void setQueuedState(byte state) {
        queuedState = state;
    }

    /**
     * Starts a timed pose rather than a walk. It saves the facing and state, shows the facing and
     * state that the frame index maps to, and sets waiting. updateWait then counts durationTicks
     * track loops before restoring everything and applying idleFrame.
     */
    public void startPendingMove(int frame, int durationTicks, int idleFrame, boolean hint) {
        savedDirection = sizeX;
        savedState = layer;
        currentDirection = frameToDirection(frame);
        currentState = frameToState(frame);
        waitTicks = durationTicks;
        this.idleFrame = (short)idleFrame;
        setDirection(currentDirection);
        setAnimState(currentState);
        showHint = hint;
        waiting = true;
        facingAngle = getFacingAngle(currentDirection);
    }

    /**
     * Converts a heading in degrees and a distance into an x/y offset and moves with every
     * collision flag on. The int casts drop fractions, so an offset of (2.9, -0.7) moves by (2,
     * 0).
     */
    public void moveToCell(int distance, int direction) {
        float[] delta = ViewUtil.polarToXY(direction, distance);
        moveBy((int)delta[0], (int)delta[1], true, true, true, true);
    }

    /**
     * Advances the animation only on this unit's turn. Effects and pending moves advance on every
     * call whenever a sprite exists.
     */
    public void updateAction() {
        if (sprite != null) {
            if (isMyTurn()) {
                if (waiting) {
                    updateWait();
                } else {
                    int turnCount;
                    // When the player in state 4 holds an item of type 1 and reaches frame 5 or
                    // 11, a flagged weapon is released and the animation goes on. Otherwise the
                    // one-shot animation is cut short at that frame.
                    if (this == GameSave.playerStats && kind == Actor.KIND_ONE && layer == 4
                            && GameSave.playerStats.getActiveItemType() == 1 && (sprite.getFrameIndex() == 5 || sprite.getFrameIndex() == 11)) {
                        StatefulUnit weapon = (StatefulUnit) GameSave.playerStats.getActiveItem();
                        if (weapon.flag) {
                            weapon.release();
                            turnCount = 0;
                        } else {
                            turnCount = 1;
                        }
                    } else {
                        turnCount = 0;
                    }
                    // States 4, 5 and 2 play once and then switch. States 6 and 8 stay frozen on
                    // their frame, state 10 plays without looping, and all other states loop.
                    int state = layer;
                    if (state != 4 && state != 5 && state != 2) {
                        if (state != 6 && state != 8) {
                            if (state == 10) {
                                sprite.advance(false);
                            } else {
                                sprite.advance(true);
                            }
                        }
                    } else {
                        sprite.getTrackIndex();
                        // At the end of the track, state 4 goes to 3 (a dead player keeps looping
                        // instead), state 5 goes to 3 or 0 depending on pendingAttack, and state 2
                        // goes to 0.
                        if (sprite.getFrameIndex() < sprite.getCurrentTrackFrameCount() - 1 && turnCount == 0) {
                            sprite.advance(false);
                        } else {
                            if (layer == 4) {
                                if (this instanceof PlayerEntity) {
                                    if (((PlayerEntity) this).dead) {
                                        sprite.advance(true);
                                    } else {
                                        setAnimState(3);
                                    }
                                } else {
                                    setAnimState(3);
                                }
                            } else if (layer == 5) {
                                if (pendingAttack) {
                                    setAnimState(3);
                                    pendingAttack = false;
                                } else {
                                    setAnimState(0);
                                }
                            } else if (layer == 2) {
                                setAnimState(0);
                            }
                        }
                    }
                }
            }

            updateEffect();
            advancePendingMove();
        }
    }

    // 清除路径和路标索引
    public void clearPath() {
        // Clearing skipTerrainCheck sends updateAi back to straight-line chasing. Clearing stopped
        // keeps it from starting a new search.
        skipTerrainCheck = false;
        stopped = false;
        pathIndex = 0;
        pathPoints = null;
    }

    // 按帧号恢复动画状态和朝向
    public void applyIdleState(int frame) {
        // Frame indices past the sprite's last frame are ignored and leave the unit unchanged.
        if (frame <= sprite.getFrameCount() - 1) {
            setAnimState(frameToState(frame));
            setDirection(frameToDirection(frame));
        }
    }

    /**
     * Only TurretUnit and ScriptedNpc units update here: zOrder becomes their distance to the
     * player and solid is set from it. For a turret the switch has a gap. With xOffset 300 and
     * yOffset 100, it turns solid beyond 300, stops within 100, and keeps its value in between. A
     * ScriptedNpc switches at yOffset alone.
     */
    public void updateTargetDistance() {
        Player target;
        if (this instanceof TurretUnit) {
            target = GameSave.playerStats;
            zOrder = CommonUtil.distance(posX, posY, target.posX, target.posY);
            if (zOrder > xOffset) {
                solid = true;
            }
            if (zOrder <= yOffset) {
                solid = false;
            }
        }
        if (this instanceof ScriptedNpc) {
            target = GameSave.playerStats;
            zOrder = CommonUtil.distance(posX, posY, target.posX, target.posY);
            if (zOrder > yOffset) {
                solid = true;
            }
            if (zOrder <= yOffset) {
                solid = false;
            }
        }
    }

    /**
     * Re-applying the current layer makes setAnimState pick the track for the new facing.
     */
    public void setDirection(int direction) {
        sizeX = (byte) direction;
        setAnimState(layer);
    }

    /**
     * Stores phase as the frame counter modulo the period for the new level. For example, level 2
     * has period 2, so frame 7 gives phase 1.
     */
    public void setSpeedLevel(int level) {
        if (level != speedLevel) {
            phase = GameScreen.instance.frameCount % getTurnPeriod(level);
            speedLevel = level;
        }
    }

    /**
     * Replaces the skill and rebuilds the effect holder that alertNearbyUnits passes to
     * spawnAttack.
     */
    public void setSkill(int id, int level) {
        skillInfo = new StatefulUnit(id);
        skillInfo.level = level;
        createEffect();
    }

    public void setEffectLevel(int level) {
        if (effectHolder != null) {
            effectHolder.data.level = level;
        }
    }

    /**
     * True only when the screen allows interaction, the main view is shown and the state is one of
     * the moving states.
     */
    public boolean isActiveTurn() {
        return GameScreen2.canInteract() && GameScreen2.isMainView() && isMovingState();
    }

    // 追踪目标，或沿寻路得到的路径点移动
    public void updateAi() {
        // 正在执行预定移动或被冻结时不处理
        if (isPendingMove || frozen) {
            return;
        }

        // Holds isRectBlocked from this unit toward its target. While the unit follows a path, it
        // keeps the path from being dropped early and turns off the second collision flag.
        boolean hasNearbyCharacter = false;

        if (!usingFixedTarget && canMove) {
            if (targetEntity != null && !solid) {
                hasNearbyCharacter = isRectBlocked(this, posX, posY, targetEntity.posX, targetEntity.posY);
            } else if (enemyTarget != null && isRectBlocked(this, posX, posY, enemyTarget.posX, enemyTarget.posY)) {
                hasNearbyCharacter = true;
            }

            // 沿路径走过若干路标后，满足条件时放弃当前路径
            if (skipTerrainCheck && !pathFinder.running) {
                if (hasSize()) {
                    if (pathPoints != null && targetEntity != null) {
                        // The unit must pass the waypoint at min(4, length - 1). For a 3-point
                        // path that is index 2, after which it returns to direct chasing once
                        // nothing blocks the way.
                        int targetIndex = Math.min(4, pathPoints.length - 1);
                        if (pathIndex >= targetIndex && !isBlockedByTarget() && !hasNearbyCharacter) {
                            clearPath();
                        }
                    }
                } else if (!hasNearbyCharacter && pathPoints != null) {
                    int targetIndex = Math.min(4, pathPoints.length - 1);
                    if (pathIndex >= targetIndex) {
                        clearPath();
                    }
                }
            }
            // 没有攻击目标
            if (targetEntity == null && targetArea == null && enemyTarget == null) {
                // With no target at all the unit drops any path and, if isCharging, wanders
                // instead.
                clearPath();
                if (isCharging) {
                    updateWander();
                }
                return;
            }
        }

        // 没有寻路路径时直接朝目标移动
        if (!skipTerrainCheck) {
            int targetX;
            int targetY;
            if (usingFixedTarget) {
                targetX = fixedX;
                targetY = fixedY;
            } else {
                if (!canMove) {
                    return;
                }
                if (GameScreen2.canInteract() && GameScreen2.isMainView()) {
                    if (targetEntity != null && !solid) {
                        targetX = (int) targetEntity.posX;
                        targetY = (int) targetEntity.posY;
                    } else if (targetArea != null) {
                        // Aims at the centre of the area; for example {100, 200, 40, 60} gives
                        // (120, 230).
                        targetX = targetArea[0] + targetArea[2] / 2;
                        targetY = targetArea[1] + targetArea[3] / 2;
                    } else if (enemyTarget != null) {
                        // Sets solid from the distance to the player; the enemy is chased only
                        // while solid is true.
                        updateTargetDistance();
                        if (solid) {
                            targetX = (int) enemyTarget.posX;
                            targetY = (int) enemyTarget.posY;
                        } else if (isCharging) {
                            updateWander();
                            return;
                        } else {
                            setAnimState(0);
                            return;
                        }
                    } else {
                        targetX = 0;
                        targetY = 0;
                    }
                } else {
                    if (enemyTarget != null) {
                        updateTargetDistance();
                        if (solid) {
                            targetX = (int) enemyTarget.posX;
                            targetY = (int) enemyTarget.posY;
                        } else if (isCharging) {
                            updateWander();
                            return;
                        } else {
                            setAnimState(0);
                            return;
                        }
                    } else {
                        targetX = 0;
                        targetY = 0;
                    }
                }
            }

            // (0, 0) means no target, so a target lying exactly at the origin is not chased.
            if (targetX > 0 || targetY > 0) {
                // 距离超过一步时朝目标移动，移动受阻则重新寻路
                if (CommonUtil.distance((double) (int) posX, (double) (int) posY, (double) targetX, (double) targetY) > attackRange) {
                    int angle = (int)CommonUtil.angleDegrees((int)posX, (int)posY, (double) targetX, (double) targetY);
                    float[] movement = ViewUtil.polarToXY(angle, attackRange);
                    float moved = tryMove(angle, true, true, true, true, attackRange);
                    // Counts as stuck when less than half a step was made. For example,
                    // attackRange 6 with under 3 pixels moved starts a new search.
                    if (moved < attackRange / 2.0f) {
                        resetPath();
                        return;
                    }
                } else {
                    // Within one step of the target the unit stops. On a fixed target it also
                    // turns to resumeDirection, and a TurretUnit begins its idle timer.
                    setAnimState(0);
                    if (usingFixedTarget) {
                        usingFixedTarget = false;
                        if (this instanceof TurretUnit) {
                            isCharging = true;
                            lastActionTime = System.currentTimeMillis();
                        }
                        setDirection(resumeDirection);
                        if (stopsOnArrival) {
                            Countdown.step();
                            return;
                        }
                    }
                }
            }
        } else {
            // 需要重新寻路且寻路组件空闲时，发起寻路
            if (stopped && !pathFinder.running) {
                long now = System.currentTimeMillis();
                // Without frame data, a 16x16 box centred on the unit stands in for its size.
                int[] frameData = sprite.getFrameData(0, 0, 1, 0, 0);
                if (frameData == null) {
                    frameData = new int[] { -8, -8, 16, 16 };
                }

                // The goal rectangle for the search. With no goal the search is skipped, and the
                // unit waits with stopped still set.
                int[] obsBounds = null;
                int[] lastPoint;
                if (!usingFixedTarget) {
                    if (GameScreen2.canInteract() && GameScreen2.isMainView() && canMove) {
                        if (targetEntity != null && !solid) {
                            obsBounds = targetEntity.getIntBoundsFor(0, 0, 1);
                            lastPoint = new int[] { (int)targetEntity.posX, (int)targetEntity.posY };
                            targetPoint = lastPoint;
                        } else if (targetArea != null) {
                            obsBounds = targetArea;
                            lastPoint = new int[] { targetArea[0] + targetArea[2] / 2, targetArea[1] + targetArea[3] / 2 };
                            targetPoint = lastPoint;
                        } else if (enemyTarget != null) {
                            obsBounds = enemyTarget.getIntBoundsFor(0, 0, 1);
                            lastPoint = new int[] { (int)enemyTarget.posX, (int)enemyTarget.posY };
                            targetPoint = lastPoint;
                        }
                    } else if (enemyTarget != null) {
                        obsBounds = enemyTarget.getIntBoundsFor(0, 0, 1);
                        lastPoint = new int[] { (int)enemyTarget.posX, (int)enemyTarget.posY };
                        targetPoint = lastPoint;
                    }
                } else {
                    // A fixed target becomes a 16x16 goal box around the point.
                    obsBounds = new int[] { fixedX - 8, fixedY - 8, 16, 16 };
                }

                int pathW = frameData[2];
                int pathH = frameData[3];
                int offX = 8;
                int offY = 8;
                int[] battleBounds = GameScreen.instance.battleScreen.player.getBounds();
                // 将battleBound的整体范围扩大100像素
                if ((byte)GameSave.currentMode == 2) {
                    // Each side moves out by 50 pixels, so a 400-pixel-wide area becomes 500 wide.
                    battleBounds[0] -= 50;
                    battleBounds[1] -= 50;
                    battleBounds[2] += 100;
                    battleBounds[3] += 100;
                }
                int[] collidables = null;
                // Actor targets use the obstacle rule of the current mode: gatherObstacles in mode
                // 2, expandObstacles in mode 1, and none in other modes. A fixed target uses only
                // the map's own obstacles.
                if (!usingFixedTarget) {
                    if ((byte)GameSave.currentMode == 2) {
                        collidables = gatherObstacles(GameScreen.instance.battleScreen.player.obstacles, targetPoint[0],
                                targetPoint[1]);
                    } else if ((byte)GameSave.currentMode == 1) {
                        collidables = expandObstacles(GameScreen.instance.battleScreen.player.obstacles);
                    }
                } else {
                    collidables = GameScreen.instance.battleScreen.player.obstacles;
                }

                if (obsBounds != null) {
                    // This unit is the listener, so the result comes back through setPath.
                    pathFinder.start(posX, posY, obsBounds, new int[] { offX, offY }, collidables, battleBounds, false, 2000, this);
                }
            }

            // 沿路径点移动
            if (!pathFinder.running && pathPoints != null) {
                // 计算到最后一个路标点的距离
                int distToLast = CommonUtil.distance((int)posX, (int)posY, pathPoints[pathPoints.length - 1][0],
                        pathPoints[pathPoints.length - 1][1]);

                // While chasing enemyTarget (solid), the unit stops and clears solid once the last
                // waypoint lies within yOffset.
                if (!usingFixedTarget) {
                    if (solid) {
                        if (distToLast <= yOffset) {
                            solid = false;
                            clearPath();
                            return;
                        }

                        int currentX = (int)posX;
                        int currentY = (int)posY;
                        int[] startRect = { currentX, currentY, 1, 1 };
                        int[] endPoint = { pathPoints[pathIndex][0], pathPoints[pathIndex][1], 1, 1 };
                        // distanceBetween returns the angle from the unit to the waypoint. That
                        // angle is the heading for this step.
                        lastDistance = distanceBetween(startRect, endPoint);
                        // The second collision flag is turned on only within 200 pixels of the end
                        // and when the line to the target is clear.
                        float actualMove = distToLast < 200 && !hasNearbyCharacter
                                ? tryMove(lastDistance, true, true, true, true, attackRange)
                                : tryMove(lastDistance, true, false, true, true, attackRange);
                        // A step of a quarter of attackRange or less drops the path. For example,
                        // with attackRange 8, moving 2 pixels or less counts as stuck.
                        if (actualMove <= attackRange / 4.0f) {
                            clearPath();
                            return;
                        }

                        // A waypoint counts as reached within one step, and the next call aims at
                        // the following one.
                        if (CommonUtil.distance((double) (int) posX, (double) (int) posY, (short) pathPoints[pathIndex][0], (short) pathPoints[pathIndex][1]) <= attackRange) {
                            pathIndex++;
                        }

                        // Past the last waypoint the path is done and direct chasing resumes.
                        if (pathIndex > pathPoints.length - 1) {
                            pathPoints = null;
                            skipTerrainCheck = false;
                            stopped = false;
                        }

                        if (pathPoints != null) {

                        }
                    } else {
                        // Not chasing the enemy: within one step of the end, the unit snaps onto
                        // the final waypoint and drops the path.
                        if (distToLast <= attackRange) {
                            posX = pathPoints[pathPoints.length - 1][0];
                            posY = pathPoints[pathPoints.length - 1][1];
                            clearPath();
                            return;
                        }

                        int currentX = (int)posX;
                        int currentY = (int)posY;
                        int[] startRect = { currentX, currentY, 1, 1 };
                        int[] endPoint = { pathPoints[pathIndex][0], pathPoints[pathIndex][1], 1, 1 };
                        lastDistance = distanceBetween(startRect, endPoint);
                        float actualMove = distToLast < 200 && !hasNearbyCharacter
                                ? tryMove(lastDistance, false, true, true, true, attackRange)
                                : tryMove(lastDistance, false, false, true, true, attackRange);
                        if (actualMove <= attackRange / 4.0f) {
                            clearPath();
                            return;
                        }

                        if (CommonUtil.distance((double) (int) posX, (double) (int) posY, (short) pathPoints[pathIndex][0], (short) pathPoints[pathIndex][1]) <= attackRange) {
                            pathIndex++;
                        }

                        if (pathIndex > pathPoints.length - 1) {
                            pathPoints = null;
                            skipTerrainCheck = false;
                            stopped = false;
                        }

                        if (pathPoints != null) {

                        }
                    }
                } else {
                    // A fixed target snaps onto the final waypoint in the same way. When stuck it
                    // calls resetPath, which asks for a new search, instead of just dropping the
                    // path.
                    if (distToLast <= attackRange) {
                        posX = (float)pathPoints[pathPoints.length - 1][0];
                        posY = (float)pathPoints[pathPoints.length - 1][1];
                        clearPath();
                        return;
                    }

                    int currentX = (int)posX;
                    int currentY = (int)posY;
                    int[] startRect = { currentX, currentY, 1, 1 };
                    int[] endPoint = { pathPoints[pathIndex][0], pathPoints[pathIndex][1], 1, 1 };
                    // All collision flags are off here, so only the moveBy handling of those flags
                    // decides the step.
                    float actualMove = tryMove(lastDistance = distanceBetween(startRect, endPoint), false, false, false,
                            false, attackRange);
                    if (actualMove <= attackRange / 4.0f) {
                        resetPath();
                        return;
                    }

                    if (CommonUtil.distance((double) (int) posX, (double) (int) posY, (short) pathPoints[pathIndex][0], (short) pathPoints[pathIndex][1]) <= attackRange) {
                        pathIndex++;
                    }

                    if (pathIndex > pathPoints.length - 1) {
                        pathPoints = null;
                        skipTerrainCheck = false;
                        stopped = false;
                        return;
                    }
                }
            } else if (!pathFinder.running) {
                clearPath();
            }
        }
    }

    /**
     * Adds blockers for a path search in mode 1. Types 12 and 13 always count. Type 5 and other
     * non-player units count only when this unit is not a TurretUnit, and there is no distance
     * filter.
     */
    public int[] expandObstacles(int[] blocked) {
        int i = 0;
        int[] result = blocked;
        Actor[] actors;
        while((actors = GameScreen2.mazeMap.sprites) != null && i < actors.length) {
           Actor actor = actors[i];
           if(actor != null && actor.collidable) {
              if(actor == this) {
                 ++i;
                 continue;
              }

              if(actor.type == 5 && !(this instanceof TurretUnit)) {
                 result = CommonUtil.concatInts(result, actor.getIntBounds(1));
              }

              byte type = actor.type;
              if(type == 13 || type == 12) {
                 result = CommonUtil.concatInts(result, actor.getIntBounds(1));
              } else if(type == 1 && actor != GameSave.playerStats && !(this instanceof TurretUnit)) {
                 result = CommonUtil.concatInts(result, actor.getIntBounds(1));
              }
           }

           ++i;
        }

        return result;
     }

    /**
     * States 0, 1, 3, 6, 7, 8 and 9 count as moving; 2, 4, 5 and 10 do not.
     */
    public boolean isMovingState() {
        int state = layer;
        return state == 1 || state == 0 || state == 3 || state == 7 || state == 9 || state == 6 || state == 8;
    }

    /**
     * Tests the line of sight to targetEntity with raised points. TurretUnit and Enemy use
     * positions as they are when below the target, and otherwise raise themselves by 50 and the
     * target by 32. Other units always use 45 and 32.
     */
    public boolean isBlockedByTarget() {
        if (targetEntity == null) {
            return false;
        } else {
            boolean blocked;
            if (this instanceof TurretUnit) {
                if (posY > targetEntity.posY) {
                    blocked = blockedByObstacle(this, posX, posY, targetEntity.posX, targetEntity.posY, true);
                } else {
                    blocked = blockedByObstacle(this, posX, posY - 50.0f, targetEntity.posX, targetEntity.posY - 32.0f, true);
                }
            } else if (this instanceof Enemy) {
                if (posY > targetEntity.posY) {
                    blocked = blockedByObstacle(this, posX, posY, targetEntity.posX, targetEntity.posY, true);
                } else {
                    blocked = blockedByObstacle(this, posX, posY - 50.0f, targetEntity.posX, targetEntity.posY - 32.0f, true);
                }
            } else {
                blocked = blockedByObstacle(this, posX, posY - 45.0f, targetEntity.posX, targetEntity.posY - 32.0f, true);
            }

            if (!blocked) {
                return false;
            } else {
                return true;
            }
        }
    }


    public void alertAround(int x, int y) {
        // Uses the unit's bounds of kind 3 as the attack area.
        alertNearbyUnits(getIntBounds(3), x, y);
    }

    /**
     * Acts only on this unit's turn and expects the map's sprite array to be set. The x and y
     * arguments are passed on as the damage and knockback values.
     */
    public void alertNearbyUnits(int[] circle, int x, int y) {
        if (isMyTurn() && circle != null) {
            Actor[] actors = GameScreen2.mazeMap.sprites;

            for(int i = actors.length - 1; i >= 0; --i) {
               Actor actor = actors[i];
               if(actor != null && actor.collidable) {
                  byte t = actor.type;
                  if(t == 1) {
                     BattleActor unit = (BattleActor)actor;
                     // A type-1 unit is hit when it is of another kind, is not a PlayerEntity
                     // struck by an Enemy, and is not in state 10. Its kind-2 bounds must also
                     // overlap the area, and when checkKnifeWall is on there must be a clear line.
                     if(unit.kind != kind && (!(this instanceof Enemy) || !(unit instanceof PlayerEntity)) && unit.getStateId() != 10 && ViewUtil.rectsIntersect(unit.getIntBounds(2), circle) && (GameConfig.checkKnifeWall?!blockedByObstacle(this, posX, posY, unit.posX, unit.posY, true):true)) {
                        float angle = (float)CommonUtil.angleDegreesInt((int)posX, (int)posY, (int)unit.posX, (int)unit.posY);
                        unit.spawnAttack(effectHolder, x, (int)posX, (int)posY, y, 1, null, angle);
                     }
                  } else if(t == 12) {
                        PlayerUnit p=(PlayerUnit)actor;
                        // A type-12 unit is hit when the player's weapon has typeId 17; otherwise
                        // only when it is already dead.
                        if(GameSave.playerStats.weapon!=null && GameSave.playerStats.weapon.typeId == 17) {
                            Collision.applyHit((PlayerUnit)actor,circle);
                        } else if (p.isDead()) {
                            Collision.applyHit((PlayerUnit) actors[i], circle);
                        }
                  }
               }
            }

        }
    }

    public void setAttackPending() {
        int layoutState= layer;
        // Only states 3 and 4 can queue the follow-up attack.
        if (layoutState != 3 && layoutState != 4) {
            return;
        }
        pendingAttack = true;
    }

    /**
     * The period comes from getTurnPeriod(layer). The turn matches when frameCount modulo that
     * period equals phase modulo that period.
     */
    public boolean isMyTurn() {
        // State 1 gives period 1, so every frame matches. Any other state gives period 2, so with
        // phase 1 only odd frames match.
        return GameScreen.instance.frameCount % getTurnPeriod(layer) == phase % getTurnPeriod(layer);
    }

    public void createEffect() {
        if (skillInfo != null) {
           StatefulUnit info = skillInfo;
           // The effect id is the first value in the skill's level table.
           int effectId = info.config.levelValues[0];
           effectHolder = new SimpleWeapon(effectId, this, info);
           effectHolder.owner = this;
        }
    
     }

    // 设定固定的移动目标点
    public void setFixedTarget(int x, int y) {
        fixedX = x;
        fixedY = y;
        usingFixedTarget = true;
    }

    /**
     * A pending rectangle is returned once, as a copy. Otherwise the result is the centre of the
     * target's kind-2 bounds, so {10, 20, 30, 40} gives (25, 40). Without a target or bounds it
     * returns null.
     */
    public int[] takeMoveTarget() {
        if (pendingRect != null) {
            int[] result = pendingRect.clone();
            pendingRect = null;
            return result;
        }

        if (targetEntity != null) {
            int[] targetRect = targetEntity.getIntBounds(2);
            if (targetRect == null) {
                targetEntity.getIntBounds(1);
                return null;
            }
            return new int[] { targetRect[0] + targetRect[2] / 2, targetRect[1] + targetRect[3] / 2 };
        }

        return null;
    }

    /**
     * Grows the kind-1 bounds by 15 on each side, so {100, 100, 20, 40} becomes {85, 85, 50, 70}.
     */
    public int[] getHitBox() {
        int[] bounds = getIntBounds(1);
        bounds[0] -= 15;
        bounds[1] -= 15;
        bounds[2] += 30;
        bounds[3] += 30;
        return bounds;
    }

    /**
     * Maps 2 to 180, 5 to 0, 1 to 270 and 6 to 90 degrees; any other value gives 0.
     */
    public float getSpriteAngle(int i) {
        if(i == 2) {
            return 180.0F;
        } else if(i == 5) {
            return 0.0F;
        } else if(i == 1) {
            return 270.0F;
        } else {
            return i == 6?90.0F:0.0F;
        }
    }

    /**
     * Maps facing 0 to 90, 1 to 270 and 2 to 180 degrees; any other facing gives 0.
     */
    public float getFacingAngle(int dir) {
        if (dir == 1) {
            return 270.0F;
        }
        if (dir == 0) {
            return 90.0F;
        }
        if (dir == 2) {
            return 180.0F;
        }
        return 0.0F;
    }

    public int getTargetDistance() {
        // Needs a non-null targetEntity and returns what distanceBetween gives: the angle between
        // the two centres.
        return distanceBetween(getIntBounds(2), targetEntity.getIntBounds(2));
    }

    /**
     * Takes the centre of each rectangle. If rectA is null the unit's own position is used. If
     * rectB is null the target's position is used, or (0, 0) when there is no target. The result
     * is the angle in degrees from the first point to the second; for example {0, 0, 10, 10}
     * centres at (5, 5).
     */
    public int distanceBetween(int[] rectA, int[] rectB) {
        int ax = (int)posX;
        int ay = (int)posY;
        int bx = 0;
        int by = 0;
        if (targetEntity != null) {
           bx = (int)targetEntity.posX;
           by = (int)targetEntity.posY;
        }
  
        if (rectA != null) {
           ax = rectA[0] + rectA[2] / 2;
           ay = rectA[1] + rectA[3] / 2;
        }
  
        if (rectB != null) {
           bx = rectB[0] + rectB[2] / 2;
           by = rectB[1] + rectB[3] / 2;
        }
  
        return CommonUtil.angleDegreesInt(ax, ay, bx, by);
     }

    @Override
    public void setPath(boolean hasPath, int[][] pathData) {
        // A found path restarts at index 0 and keeps skipTerrainCheck set, so updateAi follows it.
        // A failed search clears skipTerrainCheck, which sends the unit back to straight chasing.
        if (hasPath) {
            pathIndex = 0;
            pathPoints = pathData;
            stopped = false;
            pathTimeout = 2000;
            skipTerrainCheck = true;
            lastMoveTime = System.currentTimeMillis();
        } else {
            pathPoints = null;
            stopped = true;
            skipTerrainCheck = false;
            pathTimeout = 2000;
            lastMoveTime = System.currentTimeMillis();
        }
    }

    public int[] getCurrentRect() {
        return getRectAt(sprite.getTrackIndex(), sprite.getFrameIndex());
    }

    /**
     * Turns the frame's offset rectangle into map coordinates by adding the unit's position; null
     * when the frame has no data.
     */
    public int[] getRectAt(int track, int frame) {
        int[] rect = this.sprite.getFrameDataAt(track, frame);
        if(rect != null) {
            rect[0] = (int)((float)rect[0] + this.posX);
            rect[1] = (int)((float)rect[1] + this.posY);
            return rect;
        } else {
            return null;
        }
    }

    public int getDirection() {
        return sizeX;
    }

    /**
     * Returns the larger of the frame rectangle (moved to map coordinates) and the kind-1 bounds.
     * For example, a 20x30 frame (600) beats 10x40 bounds (400). When both are missing, it logs
     * and returns a zero-size rectangle at the unit's position.
     */
    public int[] getCollisionRect() {
        int[] range = sprite.getCurrentFrameData();
        int[] bounds = getIntBounds(1);
        int[] result = new int[] { (int)posX, (int)posY, 0, 0 };

        if (range == null && bounds == null) {
            Log.debugLog("操作对象的操作区域为空");
            return result;
        }

        if (bounds == null) {
            if (range != null) {
                range[0] = (int)(range[0] + posX);
                range[1] = (int)(range[1] + posY);
                return range;
            }
        }
        if (range != null && range[2] * range[3] >= bounds[2] * bounds[3]) {
            range[0] = (int)(range[0] + posX);
            range[1] = (int)(range[1] + posY);
            return range;
        }

        return bounds;
    }

    public byte getTurnPeriod(int level) {
        // State or level 1 acts every frame; everything else acts every second frame.
        return level == 1 ? (byte)1 : (byte)2;
    }

    /**
     * Shifts the kind-1 bounds one step ahead: y by attackRange for facings 0 and 1, x by twice
     * that for 2 and 3. For example, attackRange 5 facing 2 moves x by -10.
     */
    public int[] getNextRect() {
        int[] bounds = getIntBounds(1);
        if (bounds == null) {
            return null;
        }

        if (sizeX == 0) {
            bounds[1] += attackRange;
        } else if (sizeX == 1) {
            bounds[1] -= attackRange;
        } else if (sizeX == 2) {
            bounds[0] -= attackRange * 2;
        } else if (sizeX == 3) {
            bounds[0] += attackRange * 2;
        }

        return bounds;
    }

    /**
     * Needs a non-null targetEntity. It offsets the target's position by dist against the
     * stepDirection direction for the unit's facing: facing 0 subtracts from y, facing 3 subtracts
     * from x.
     */
    public int[] getOffsetPoint(int dist) {
        int dx = 0;
        int dy = 0;
        if (sizeX == 0) {
            dy = -dist;
        } else if (sizeX == 1) {
            dy = dist;
        } else if (sizeX == 2) {
            dx = dist;
        } else if (sizeX == 3) {
            dx = -dist;
        }
        return new int[] { (int)targetEntity.posX + dx, (int)targetEntity.posY + dy };
    }

    public float getMoveRange() {
        // In the active map mode, the step scales with the zoom but never below 0.9. For example,
        // zoom 0.5 gives 0.9 × attackRange.
        if (MapController.state == MapController.frameCount) {
            return (float) attackRange;
        }

        if (MapController.state == MapController.activeMode) {
            float scale = MapController.zoom;
            if (scale < 0.9) {
                scale = 0.9f;
            }
            return scale * attackRange;
        }

        return (float) attackRange;
    }

    public short getTopY() {
        // Top edge of track 0 frame 0, raised by 5 pixels.
        int[] rect = getRectAt(0, 0);
        return (short) (rect[1] - 5);
    }

    public int getStateId() {
        return layer;
    }

    public void init(TrackPlayer sprite, int speed, int x, int y, int state, int dir) {
        // Marks the unit live and as type 1. setAnimState runs before setPosition, and setSkill
        // runs even when the sprite failed to load.
        status = 1;
        this.type = 1;
        this.sprite = sprite;
        if (sprite != null) {
            attackRange = speed;
            moveRange = speed;
            sizeX = (byte) dir;
            setAnimState(state);
            bounds = sprite.getBoundingBox();
            // The third and fourth entries of the sprite's bounding box are stored in frameIndex
            // and frameTime.
            frameIndex = this.bounds[2];
            frameTime = this.bounds[3];
            setPosition(x, y);
            boundsRect = sprite.getOrientedFrameData();
        } else {
            Log.debugLog("人物动画加载失败！");
        }
        setSkill(1, 0);
    }

    public void setSpeed(int speed) {
        attackRange = speed;
        moveRange = speed;
    }

    @Override
    public int[] getBoundingBox() {
        return bounds;
    }
    //是否有体积
    public boolean hasSize() {
        return width2 > 0 && height > 0;
    }

    // 按位移移动，返回实际移动的距离
    public float moveBy(float dx, float dy, boolean collideNormal, boolean collideA, boolean collideB, boolean collideC) {
        // Every call picks a walk state, even when the unit ends up not moving.
        if (queuedState >= 0) {
            setAnimState(queuedState);
            queuedState = -1;
        } else {
            setAnimState(1);
        }

        // A scripted pending move switches off all collision tests.
        if (isPendingMove) {
            collideNormal = false;
            collideA = false;
            collideB = false;
            collideC = false;
        }

        if (collideNormal || collideA || collideB || collideC) {
            // 不分轴移动
            if (!diagonalMove) {

                if (dx == 0.0f && dy == 0.0f) {
                    return 0.0f;
                }
                // canMove reports a blockage: a false result lets the whole step through. A
                // blocked step falls through and returns 0.
                if (!canMove(dx, dy, collideNormal, collideA, collideB, collideC)) {
                    translate(dx, dy);
                    return (float) Math.sqrt(dx * dx + dy * dy);
                }
            } else {

                //设置阈值判断移动距离是否为0
                if (Math.abs(dx) < 0.1) {
                    dx = 0.0f;
                }
                if (Math.abs(dy) < 0.1) {
                    dy = 0.0f;
                }

                boolean canMoveX = true;
                boolean canMoveY = true;
                if (dx != 0) {
                    canMoveX = canMove(dx, 0.0f, collideNormal, collideA, collideB, collideC);
                }
                if (dy != 0) {
                    canMoveY = canMove(0.0f, dy, collideNormal, collideA, collideB, collideC);
                }

                // Both axes are blocked here. A vertical step tries to slide sideways. The side
                // offsets ±dy shrink by 1 while both sides stay blocked, down to a size of 1. For
                // example, with dy 5, if the offset 3 is free on one side, the unit moves 3 pixels
                // sideways and returns 3.
                if (canMoveX && canMoveY && !Collision.isLocked()) {
                    if (canMoveY && dx == 0.0f && dy != 0.0f) {
                        // 逐步缩小侧向偏移，尝试从侧面绕开
                        boolean adjustDown = false;
                        if (dy > 0) {
                            adjustDown = true;
                        }
                        boolean left = canMove(dy, dy, collideNormal, collideA, collideB, collideC);
                        boolean right = canMove(-dy, dy, collideNormal, collideA, collideB, collideC);
                        float xDirection = dy;

                        while (left && right) {
                            if (adjustDown) {
                                if (xDirection > 1.0f) {
                                    xDirection--;
                                } else {
                                    break;
                                }
                            } else {
                                if (xDirection < -1.0f) {
                                    xDirection++;
                                } else {
                                    break;
                                }
                            }
                            left = canMove(xDirection, dy, collideNormal, collideA, collideB, collideC);
                            right = canMove(-xDirection, dy, collideNormal, collideA, collideB, collideC);
                        }
                        
                        
                        if (!left) {
                            translate(xDirection, 0.0f);
                            return (float) Math.sqrt(xDirection * xDirection);
                        }
                        if (!right) {
                            translate(-xDirection, 0.0f);
                            return (float) Math.sqrt(xDirection * xDirection);
                        }
                    }
                    
                    // A blocked step that moves on both axes, or moves on neither, makes no
                    // progress.
                    if (!canMoveX || dx == 0.0f || dy != 0.0f) {
                        return 0.0f;
                    }

                    // A blocked horizontal step slides up or down in the same way, testing offsets
                    // ±dx with the same shrinking loop.
                    boolean adjustDown = false;
                    if (dx > 0) {
                        adjustDown = true;
                    }

                    boolean up = canMove(dx, dx, collideNormal, collideA, collideB, collideC);
                    boolean down = canMove(dx, -dx, collideNormal, collideA, collideB, collideC);
                    float yDirection = dx;
                    
                    while (up && down) {
                        if (adjustDown) {
                            if (yDirection > 1.0f) {
                                yDirection--;
                            } else {
                                break;
                            }
                        } else {
                            if (yDirection < -1.0f) {
                                yDirection++;
                            } else {
                                break;
                            }
                        }
                        up = canMove(dx, yDirection, collideNormal, collideA, collideB, collideC);
                        down = canMove(dx, -yDirection, collideNormal, collideA, collideB, collideC);
                    }
                    
                    if (!up) {
                        translate(0.0f, yDirection);
                        return (float) Math.sqrt(yDirection * yDirection);
                    }
                    if (!down) {
                        translate(0.0f, -yDirection);
                        return (float) Math.sqrt(yDirection * yDirection);
                    }
                } else if (canMoveX && !canMoveY) {
                    if (dy == 0.0f) {
                        return 0.0f;
                    } else {
                        translate(0.0f, dy);
                        return (float) Math.sqrt(dy * dy);
                    }
                } else if (!canMoveX && canMoveY) {
                    if (dx == 0.0f) {
                        return 0.0f;
                    } else {
                        translate(dx, 0.0f);
                        return (float) Math.sqrt(dx * dx);
                    }
                } else {
                    // Reached when both axes are free, or when both are blocked but Collision is
                    // locked; only the free case moves.
                    if (canMoveX || canMoveY) {
                        return 0.0f;
                    }
                    if (dx == 0.0f && dy == 0.0f) {
                        return 0.0f;
                    }
                    translate(dx, dy);
                    return (float) Math.sqrt(dx * dx + dy * dy);
                }
            }
        } else {
            // With all flags off, the step is applied without any test.
            translate(dx, dy);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        return 0.0f;
    }

    // 按角度和步长移动，同时更新朝向
    public float tryMove(float angle, boolean allowThroughWalls, boolean checkObstacles, boolean forceMove, boolean strictCheck, float minPreference) {
        // Sets the facing from the heading, then moves minPreference pixels along it; returns the
        // distance actually moved.
        sizeX = ViewUtil.directionIndex4(angle);
        float[] velocity = ViewUtil.polarToXY(angle, minPreference);
        return moveBy(velocity[0], velocity[1], allowThroughWalls, checkObstacles, forceMove, strictCheck);
    }

    // 按方向移动
    public float tryMoveDir(byte dir, boolean arg1, boolean arg2, boolean arg3, boolean arg4, float minPreference) {
        // Turns a facing code into its heading and moves like tryMove.
        return tryMove(ViewUtil.angleOf(dir), arg1, arg2, arg3, arg4, minPreference);
    }

    public void drawSelf(Graphics graphics) {
        if(sprite != null) {
            sprite.draw(graphics);
        }

        // The effect is drawn after the sprite, so it appears on top.
        drawEffect(graphics);
    }

    // 空闲超过2秒后随机选择方向游走
    public void updateWander() {
            // Only for units with isCharging, and only 2000 ms after the last action.
            if (isCharging && System.currentTimeMillis() - lastActionTime >= 2000L) {
               switch(layer) {
               case 0:
                  boolean flag = false;
                  // A pending pause decides when to start walking: after a random wait when
                  // wanderRange is set, or else when the idle animation reaches its last frame.
                  if(wanderRange > 0?System.currentTimeMillis() - lastWanderTime >= (long)(wanderRange * 4) - Math.random() * (double)(wanderRange * 2):!flag && sprite.getFrameIndex() >= sprite.getCurrentTrackFrameCount() - 1) {
                     flag = true;
                  }
     
                  // A ScriptedNpc with an enemy to chase never starts wandering.
                  if(this instanceof ScriptedNpc && enemyTarget != null) {
                     flag = false;
                  }
     
                  if(flag) {
                     wanderDelay = (int)(Math.random() * 4000.0D + 1000.0D);
                     wanderStart = System.currentTimeMillis();
                     setDirection(ViewUtil.randomInRange(0, 3));
                     setAnimState(1);
                  }
                  break;
               // The walk ends when its time runs out or a step moves less than 0.1 pixels; both
               // restart the pause timer.
               case 1:
                  if(System.currentTimeMillis() - wanderStart > wanderDelay) {
                     setAnimState(0);
                     resetWanderTimer();
                  } else if(tryMoveDir(sizeX, true, true, true, true, attackRange) < 0.1D) {
                     setAnimState(0);
                     resetWanderTimer();
                  }
                  break;
               default:
                  setAnimState(0);
               }
     
            }
        }

    public void resetWanderTimer() {
        lastWanderTime = System.currentTimeMillis();
    }
    /**
     * The per-frame step of a unit; subclasses run their own turn first and then call this,
     * which advances the running path search.
     */
    public void update() {
        stopPath();
    }

    /**
     * Steps the path finder once. A finished search reports through setPath on this unit.
     */
    public void stopPath() {
        if (this.pathFinder != null) {
            this.pathFinder.step();
        }
    }

    /**
     * Queues a pending move one step away: 2 decreases x, 3 increases x, 0 increases y and 1
     * decreases y. Horizontal moves use mode 4 and all others mode 5; any other code queues the
     * current position. The facing is kept and no state change is made.
     */
    public void stepDirection(int currentDirection, int stepDistance, byte flag) {
        int x = (int)posX;
        int y = (int)posY;
        int newDirection = 4;

        if (currentDirection == 2) {
            x -= stepDistance;
        } else if (currentDirection == 3) {
            x += stepDistance;
        } else {
            newDirection = 5;
            if (currentDirection == 0) {
                y += stepDistance;
            } else if (currentDirection == 1) {
                y -= stepDistance;
            }
        }

        setPendingMove(newDirection, x, y, -1, (byte) 0);
    }

    @Override
    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
        // Moves the sprite as well, so drawing follows the unit.
        sprite.setPosition(x, y);
    }

    /**
     * Coordinates are stored as shorts, so they must fit -32768 to 32767. Action 3 runs at once;
     * actions 1 and 2 wait for arrival in advancePendingMove.
     */
    public void setPendingMove(int mode, int x, int y, int resumeDir, byte action) {
        pendingMode = (byte)mode;
        targetX = (short)x;
        targetY = (short)y;
        resumeDirection = (byte)resumeDir;
        pendingAction = action;
        if (pendingAction == 3) {
            handleState(action);
        }
        hasPendingAction = true;
        isPendingMove = true;
    }

    public void loadBattleEffect(int typeIndex, int direction, int[] extraBounds) {
        // 找不到对应特效时不播放
        short effectIndex = (short)CommonUtil.indexOfInt(GameDataLoader.enemyAreaIds, typeIndex);
        if (effectIndex >= 0) {
            // 调整特效动画的Y轴偏移（中心）
            if (extraBounds != null) {
                int[] bounds = getCurrentRect();
                int centerY1 = extraBounds[1] + extraBounds[3] / 2;
                int centerY2 = bounds[1] + bounds[3] / 2;
                // The offset changes only when the other rectangle's centre lies between 10 pixels
                // below this unit's top and 10 pixels above its centre. For example, a rectangle
                // at y 100 with height 80 centres at 140, so centres 110 to 130 are accepted, and
                // 120 gives -20. Otherwise the old offset stays.
                if (centerY1 >= bounds[1] + 10 && centerY1 <= centerY2 - 10) {
                    effectOffset = (short)(extraBounds[1] + extraBounds[3] / 2 - (bounds[1] + bounds[3] / 2));
                }
            }

            // 创建战斗特效动画
            effectSprite = ViewUtil.loadAniIfMissing(null, "/battle/" + GameDataLoader.enemyAreaFiles[effectIndex], 1, false);
            // The track follows the four-way facing derived from the given direction.
            int trackIdx = (byte)ViewUtil.directionIndex4(direction);
            effectSprite.setTrackIndex(trackIdx);
            effectSprite.setFrameIndex(0);
            effectActive = true;

            // 播放怪物特效动画的声音
            if (typeIndex == 2) {
                SoundRegistry.playEffect(76);
            }
        }
    }
}
