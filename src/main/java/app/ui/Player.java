/*
 * Runs the battle-side player character: it keeps the main weapon, an optional melee sub-weapon,
 * the item in hand (activeItem) and armor, and writes health and stamina into the shared
 * GameSave.currentStats array, where index 1 is capped by index 0 and index 3 by index 2. Each
 * frame stopPath updates timers, picks a target with findTarget, checks dungeon goals and plays
 * low-health warnings, while handleInput and the move methods turn keys and the MapController into
 * moves, pushes, pulls and rolls. setAnimState stores a state number in the inherited layer field,
 * picks the matching animation frame and reports it through GameServerClient; frameToState maps a
 * frame back to a state. ensureInstance must run before drawing, since it loads the two static
 * indicator animations, and saveData and loadData share the "player_data" JSON layout.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.Log;
import app.core.TrackPlayer;
import drawing.Graphics;
import json.JsonArray;
import json.JsonObject;

/**
 * Single player unit; the instance in use lives in GameSave.playerStats, and several methods act
 * on that shared instance rather than on this.
 */
public class Player extends BattleUnit {

    public static int baseSize = 32;
    public boolean dataLoaded;
    /**
     * Set by markAttacked and cleared by updateAttackFlag once more than 1000 ms have passed;
     * while set, a hit does not force the hurt state in spawnAttack.
     */
    public boolean recentlyAttacked;
    public Weapon weapon;
    /**
     * Found by autoSelectWeapon as the last team weapon with attackType 1 and kind 2; equipped
     * only when targets are close and the main weapon allows auto switching.
     */
    private StatefulUnit subWeapon;
    /**
     * Item currently in hand, which can differ from the main weapon; any attackType other than 1
     * is cast to GunWeapon in findTarget, drawReloadBar, draw and autoSelectWeapon.
     */
    private Weapon activeItem;
    private SlotEntry armor;
    long lastAttackTime;
    /**
     * Item id used by the shortcut slot; 0 means none and lets selectFallbackWeapon pick one.
     */
    private int shortcutItemNum;
    /**
     * Shared by all players and loaded only in ensureInstance; drawIndicator and drawReloadBar
     * dereference them without a null check.
     */
    private static TrackPlayer indicatorAnim;
    private static TrackPlayer loadBulletAnim;
    /**
     * Separate from the inherited invincible flag that spawnAttack checks; this one frees rolls
     * from their stamina cost, and its duration counts seconds, turned into milliseconds in
     * stopPath.
     */
    private boolean invincible2;
    private byte invincibleDuration2;
    private long invincibleStart;
    /**
     * Stun timer in seconds from stunStart, expired in stopPath through resetStunState.
     */
    private boolean stunned;
    private byte stunDuration;
    private long stunStart;
    /**
     * Time and direction of the previous directional press, compared by moveInDirection to detect
     * a double press.
     */
    private long lastMoveTime2;
    private int lastMoveDir;
    /**
     * True only while a roll's canMove check is evaluated, then reset at once.
     */
    private boolean moving;
    byte defaultDir;
    /** Multiplayer: the account id, the gang id (0 = none); the gang name is Actor.name. */
    public int playerId;
    /**
     * Above 0 when the player belongs to a gang; a PlayerEntity with the same positive value is
     * skipped as a target, and the name tag gets a gang prefix.
     */
    public int gangCount;

    /**
     * Copies identity and gang data from GameState and starts in state 0; setAnimState reads
     * GameSave.currentStats, so that array must exist before construction. level 6 becomes the
     * walking step, because attackRange is reused as the movement distance for moves and rolls.
     */
    public Player(int x, int y, int dir) {
        this.defaultDir = (byte) -1;
        this.type = 1;
        this.playerId = GameState.playerId;
        this.displayName = GameState.cachedText;
        this.level = 6;
        this.attackRange = 6;
        this.diagonalMove = true;
        this.gangCount = GameState.gangCount;
        this.name = GameState.gangsName;
        init(ViewUtil.loadAniIfMissing(null, RoleRepository.getRole(1).title, 1, true), this.level, x, y, 0, dir);
        this.kind = Actor.KIND_ONE;
        setAnimState(0);
        this.alive = true;
    }

    /**
     * Clears the per-frame state of the item in hand and, when the main weapon is a different
     * item, of that too; stopPath calls it every frame, and spawnAttack calls it before switching
     * to the hurt state.
     */
    private void releaseActiveItem() {
        Weapon item = this.activeItem;
        if (item != null) {
            item.clearState();
            Weapon weapon = this.weapon;
            // Comparing ids keeps the same weapon from being cleared twice when it is also the
            // item in hand.
            if (weapon != null && this.activeItem.id != weapon.id) {
                weapon.clearState();
            }
        }
    }

    /**
     * Decides whether a target kept from an earlier frame may stay targeted: an alive KIND_TWO
     * Enemy that is collidable, not in state 10 and has hit bounds at index 2; an alive KIND_FOUR
     * PlayerEntity with hp above 0 and the same checks; a PlayerUnit in state 1 or 2 that passes
     * isOwner(0); or a Machine not on frame 2. Null and every other type give false.
     */
    private boolean isAttackable(Actor target) {
        if (target != null) {
            byte type = target.type;
            if (type != 1) {
                if (type == 12) {
                    PlayerUnit unit = (PlayerUnit) target;
                    int i = unit.state;
                    if (i == 2 || i == 1) {
                        if (unit.isOwner((byte) 0)) {
                            return true;
                        }
                    }
                } else if (type == 13) {
                    return ((Machine) target).getFrameIndex() != 2;
                }
            } else if (target.alive && ((BattleActor) target).kind == Actor.KIND_TWO) {
                Enemy enemy = (Enemy) target;
                if (enemy.collidable && enemy.layer != 10 && enemy.getIntBounds(2) != null) {
                    return true;
                }
            } else if (target.alive && ((BattleActor) target).kind == Actor.KIND_FOUR) {
                PlayerEntity entity = (PlayerEntity) target;
                if (entity.hp > 0 && entity.layer != 10 && entity.getIntBounds(2) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateAttackFlag() {
        // Example: markAttacked at 5000 ms leaves the flag set until the first call after 6000 ms.
        if (this.recentlyAttacked && System.currentTimeMillis() - this.lastAttackTime > 1000L) {
            this.recentlyAttacked = false;
        }
    }

    private void clearActiveItem() {
        if (this.activeItem != null) {
            this.activeItem = null;
        }
    }

    /**
     * Draws a marker over the current target, choosing its track by remaining health in thirds,
     * with integer division: for a cap of 90, health below 30 picks track 2, below 60 track 1,
     * otherwise track 0. PlayerUnit targets keep whatever track was set before, and types with no
     * match get a top of 0.
     */
    private void drawIndicator(Graphics g) {
        int topY;
        Actor target = this.targetEntity;
        // Nothing is drawn while the player is in state 10.
        if (target == null || this.layer == 10) {
            return;
        }
        if (target.type == 1) {
            int kind = target.kind;
            if (kind == Actor.KIND_TWO) {
                Enemy enemy = (Enemy) target;
                if (enemy.health < enemy.getHealthCap() / 3) {
                    indicatorAnim.setTrackIndex(2);
                } else if (enemy.health < enemy.getHealthCap() * 2 / 3) {
                    indicatorAnim.setTrackIndex(1);
                } else {
                    indicatorAnim.setTrackIndex(0);
                }
                topY = enemy.getTopY();
            } else {
                if (kind != Actor.KIND_FOUR) {
                    topY = 0;
                } else {
                    PlayerEntity entity = (PlayerEntity) this.targetEntity;
                    if (entity.hp < entity.maxHp / 3) {
                        indicatorAnim.setTrackIndex(2);
                    } else if (entity.hp < (entity.maxHp * 2) / 3) {
                        indicatorAnim.setTrackIndex(1);
                    } else {
                        indicatorAnim.setTrackIndex(0);
                    }
                    topY = entity.getTopY();
                }
            }
        } else if (target.type == 12) {
            topY = ((PlayerUnit) target).getBarY();
        } else if (target.type == 13) {
            Machine machine = (Machine) target;
            if (machine.progress < machine.capacity / 3) {
                indicatorAnim.setTrackIndex(2);
            } else if (machine.progress < (machine.capacity * 2) / 3) {
                indicatorAnim.setTrackIndex(1);
            } else {
                indicatorAnim.setTrackIndex(0);
            }
            topY = machine.getLabelY();
        } else {
            topY = 0;
        }
        indicatorAnim.setPosition((int) this.targetEntity.posX, topY);
        indicatorAnim.draw(g);
        // Stepping the animation only on even frames halves its playback speed.
        if (GameScreen.instance.frameCount % 2 == 0) {
            indicatorAnim.advance(true);
        }
    }

    /**
     * Static overlay that draws the marker above the shared player, not above this instance, in
     * world coordinates: the graphics origin is moved by the negative camera offset and restored
     * afterwards.
     */
    public static void drawTargetIndicator(Graphics g, int offsetX, int offsetY) {
        ScriptRunner scriptRunner = GameScreen.instance.battleScreen.world;
        // Draws only when the world script is not busy and either has a pending event or a
        // Collision interaction is active.
        if (scriptRunner.busy || !scriptRunner.hasPendingEvent() && !Collision.isActive())
            return;
        g.translate(-offsetX, -offsetY);
        Actor marker = ButtonAssets.proButtonImage;
        Player player = GameSave.playerStats;
        marker.setPosition((int) player.posX, player.getTopY());
        ButtonAssets.proButtonImage.draw(g);
        // Advancing every third frame slows the marker to a third of the frame rate.
        if (GameScreen.instance.frameCount % 3 == 0) {
            ButtonAssets.proButtonImage.advance(true);
        }
        g.translate(offsetX, offsetY);
    }

    /**
     * Shows the reload animation over the player while the gun in hand is reloading; melee items
     * (attackType 1) and an empty hand draw nothing.
     */
    private void drawReloadBar(Graphics g) {
        Weapon item = this.activeItem;
        if (item == null || item.attackType == 1) {
            return;
        }
        if (((GunWeapon) item).isReloading()) {
            loadBulletAnim.setPosition((int) this.posX, getTopY());
            loadBulletAnim.draw(g);
            if (GameScreen.instance.frameCount % 2 == 0) {
                loadBulletAnim.advance(true);
            }
        }
    }

    /**
     * Builds the multiplayer label as "[gang]name", leaving out the prefix when there is no gang
     * or the name is empty, and falling back to the numeric player id when GameState.cachedText is
     * empty; it is drawn 70 pixels above the player's position.
     */
    private void drawNameTag(Graphics g) {
        g.setColor(16776960);
        StringBuffer nameBuf = new StringBuffer();
        if (this.gangCount > 0 && !CommonUtil.isNullOrEmpty(this.name)) {
            nameBuf.append("[" + this.name + "]");
        }
        if (!CommonUtil.isNullOrEmpty(GameState.cachedText)) {
            nameBuf.append(GameState.cachedText);
        } else {
            nameBuf.append(GameState.playerId);
        }
        g.drawString(nameBuf.toString(), (int) this.posX, (int) (this.posY - 70.0f), 34);
        g.restore();
    }

    /**
     * The armor's info.count is used as a damage reduction percentage in spawnAttack; with no
     * armor it is 0.
     */
    private int getArmorDefense() {
        SlotEntry armor2 = getArmor();
        if (armor2 != null) {
            return armor2.info.count;
        }
        return 0;
    }

    /**
     * Keeps the current direction in sizeX unless there is a target, in which case it takes the
     * 16-way direction index of getTargetDistance.
     */
    private byte getDirection2() {
        byte dir = this.sizeX;
        if (this.targetEntity != null) {
            dir = ViewUtil.directionIndex16(getTargetDistance());
        }
        return dir;
    }

    /**
     * Linear scan of the team weapons; with no list or no match it logs and returns null, and
     * frameToState then falls back to state 0. Entries are dereferenced without a null check.
     */
    private Weapon findWeaponByAct(int actionId) {
        int i = 0;
        while (GameSave.teamWeapons != null && i < GameSave.teamWeapons.length) {
            Weapon weapon = GameSave.teamWeapons[i];
            // each weapon owns two consecutive action ids: fire and reload
            if (weapon.actionId == actionId || weapon.actionId + 1 == actionId) {
                return weapon;
            }
            i++;
        }
        Log.debugLog("getWeaponByAct 背包中未找到需要的武器");
        return null;
    }

    /**
     * Looser check used to keep a target picked by setTarget: an Enemy of KIND_TWO not in state
     * 10, a PlayerEntity of KIND_FOUR with hp above 0 and not in state 10, or a PlayerUnit in
     * state 2 whose reward is unclaimed. The argument must not be null.
     */
    private boolean isValidTarget(Actor b) {
        byte type = b.type;
        if (type == 1) {
            if (b instanceof Enemy) {
                Enemy obj = (Enemy) b;
                if (obj.kind == Actor.KIND_TWO && obj.layer != 10) {
                    return true;
                }
            } else if (b instanceof PlayerEntity) {
                PlayerEntity bos = (PlayerEntity) b;
                if (bos.kind == Actor.KIND_FOUR && bos.hp > 0 && bos.layer != 10) {
                    return true;
                }
            }
        } else if (type == 12) {
            PlayerUnit mimi = (PlayerUnit) b;
            if (mimi.state == 2 && !mimi.rewardClaimed) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the shared player on first call and loads both static animations at the same time; a
     * Player built elsewhere, as loadData does, does not load them.
     */
    public static void ensureInstance() {
        if (GameSave.playerStats == null) {
            GameSave.playerStats = new Player(0, 0, 0);
            indicatorAnim = ViewUtil.loadAniIfMissing(null, "/battle/indicator.av", 1, true);
            loadBulletAnim = ViewUtil.loadAniIfMissing(null, "/battle/loadbul.av", 1, true);
        }
    }

    /**
     * Refills current values to their maximums and rebuilds the scaled copies at ten times each;
     * for example, max 200 gives current 200 and scaled 2000. moneyDouble mirrors index 3, and
     * both waiting flags are cleared.
     */
    public void syncHpData() {
        GameSave.currentStats[1] = GameSave.currentStats[0];
        GameSave.currentStatsScaled[1] = GameSave.currentStats[1] * 10;
        GameSave.currentStats[3] = GameSave.currentStats[2];
        GameSave.currentStatsScaled[3] = GameSave.currentStats[3] * 10;
        GameSave.moneyDouble = GameSave.currentStats[3];
        GameSave.healWaiting = false;
        GameSave.moneyDepleted = false;
    }

    public void resetStunState() {
        this.stunned = false;
        this.stunDuration = (byte) 0;
        this.stunStart = 0;
    }

    /**
     * Once current health (index 1) is 0 or less, only state 10 is accepted, so a dead player
     * cannot be switched back by movement or weapon code. States 0 and 2 set the step size, with
     * state 2 at one and a half times level (level 6 gives 9), and states 6 to 9 use
     * Collision.pushSpeed.
     */
    @Override
    public void setAnimState(int state) {
        if (GameSave.currentStats[1] <= 0 && state != 10) return;
        this.layer = state;
        if (this.layer == 0) {
            this.attackRange = this.level;
            setFrameIndex(0);
            // Only entering state 0 sends the full position to the server; most other states send
            // a state change with the facing direction.
            GameServerClient.sendPosition((int) this.posX, (int) this.posY, this.sizeX, this.layer);
        } else if (this.layer == 1) {
            setFrameIndex(1);
        } else if (this.layer == 2) {
            this.attackRange = (byte) ((this.level * 3) / 2);
            setFrameIndex(2);
        } else if (this.layer == 3) {
            // States 3 and 4 read activeItem without a null check, so an item must be in hand
            // first; equipItem sets it before calling this.
            setFrameIndex(this.activeItem.actionId);
            // The last fire and reload actions are stored instead of sent; handleInput later sends
            // a pending fire using lastFireAction.
            GameServerClient.lastFireAction = this.activeItem.actionId;
            GameServerClient.lastDirection = this.sizeX;
        } else if (this.layer == 4) {
            setFrameIndex(this.activeItem.actionId + 1);
            GameServerClient.lastReloadAction = this.activeItem.actionId + 1;
            GameServerClient.lastDirection = this.sizeX;
        } else if (this.layer == 5) {
            setFrameIndex(3);
            GameServerClient.sendStateChange(this.layer, 0, this.sizeX);
        } else if (this.layer == 7 || this.layer == 6) {
            this.attackRange = Collision.pushSpeed;
            setFrameIndex(4);
            GameServerClient.sendStateChange(this.layer, 0, this.sizeX);
        } else if (this.layer == 9 || this.layer == 8) {
            this.attackRange = Collision.pushSpeed;
            setFrameIndex(5);
            GameServerClient.sendStateChange(this.layer, 0, this.sizeX);
        } else if (this.layer == 10) {
            setFrameIndex(6);
            GameServerClient.sendStateChange(this.layer, 0, this.sizeX);
        } else if (this.layer == 12) {
            this.sprite.setTrackIndex(this.stepCount);
            this.sprite.setFrameIndex(0);
        }
        // Leaving the fire and reload states silences the item in hand.
        if (this.layer != 4 && this.layer != 3 && this.activeItem != null) {
            this.activeItem.stopSound();
        }
        // Movement speed follows the new state number.
        setSpeedLevel(this.layer);
    }

    /**
     * Writes position, facing, the whole currentStats array, the main weapon's typeId and the
     * armor code (0 when absent) and the shortcut item under "player_data", the keys loadData
     * reads. Exceptions are printed and swallowed, so a failure can leave saveObj without this
     * entry.
     */
    public void saveData(JsonObject saveObj) {
        try {
            JsonObject playerData = new JsonObject();
            playerData.putInt("x", (int) this.posX);
            playerData.putInt("y", (int) this.posY);
            playerData.putInt("dir", this.sizeX);
            JsonArray hpData = new JsonArray(GameSave.currentStats);
            playerData.putValue("hp_data", hpData);
            playerData.putInt("cur_weapon", this.weapon != null ? this.weapon.typeId : 0);
            playerData.putInt("cur_armor", this.armor != null ? this.armor.code : 0);
            playerData.putInt("shortcut_item_num", this.shortcutItemNum);
            saveObj.putValue("player_data", playerData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored during battle state 5, with the ignoreHits cheat, while already in the hurt state 5,
     * while invincible, or for damage of 0 or less. An enemy's damage mode can replace the damage
     * with a percentage of maximum health; armor then reduces it by a percentage, and the result
     * is clamped to between 1 and current health.
     */
    @Override
    public void spawnAttack(Turret2 source, int damageToDeal, int hitX, int hitY, int knockback, int hitAnimation, int[] hitBox, float angle) {
        if (GameScreen.instance.battleScreen.state == 5 || Cheats.ignoreHits || this.layer == 5 || this.invincible || damageToDeal <= 0)
            return;
        int spreadAttackType = 0;
        int spreadHitDamage = 0;

        if (source != null && source.parent instanceof Enemy) {
            Enemy enemy2 = (Enemy) source.parent;
            spreadAttackType = enemy2.damageMode;
            spreadHitDamage = enemy2.damagePercent;
            // Mode 2 always uses the percentage; other modes use it only when a threshold is set
            // and maximum health exceeds it. Example: maximum 500 and 20 percent give 100 damage.
            if (spreadAttackType == 2) {
                damageToDeal = (GameSave.currentStats[0] * spreadHitDamage) / 100;
            } else if (enemy2.damageThreshold > 0 && GameSave.currentStats[0] > enemy2.damageThreshold && spreadHitDamage > 0) {
                damageToDeal = (GameSave.currentStats[0] * spreadHitDamage) / 100;
            }
        }

        int armorDefense = getArmorDefense();
        // Armor is skipped only for a mode 2 hit at 100 percent; otherwise, for example, 100
        // damage with armor 30 becomes 70.
        if (armorDefense > 0 && (spreadAttackType != 2 || spreadHitDamage != 100)) {
            damageToDeal = (damageToDeal * (100 - armorDefense)) / 100;
        }
        if (damageToDeal <= 0) {
            damageToDeal = 1;
        } else if (damageToDeal > GameSave.currentStats[1]) {
            damageToDeal = GameSave.currentStats[1];
        }
        GameSave.adjustPlayerAmmo(-damageToDeal);

        // With the immortal cheat, health emptied by the hit is refilled to the maximum and its
        // scaled copy too.
        if (Cheats.immortal && GameSave.currentStats[1] <= 0) {
            GameSave.currentStats[1] = GameSave.currentStats[0];
            GameSave.currentStatsScaled[1] = GameSave.currentStatsScaled[0];
        }

        if (damageToDeal > 0) {
            GameScreen.instance.battleScreen.player.flashScreen(10223616);
        }

        int knockDir = (angle != 0.0f) ? (int) angle : 0;
        // The layer check makes the death handling run once: targets are dropped, state 10 is
        // entered, the death menu opens and all music and sounds stop. In mode 2 the stored
        // survival record is deleted as well.
        if (GameSave.currentStats[1] <= 0 && this.layer != 10) {
            this.targetEntity = null;
            setAnimState(10);
            GameScreen.instance.battleScreen.player.deathMenu();
            MusicManager.stopAll();
            SoundRegistry.stopAll();
            if (GameSave.currentMode == 2) {
                NetworkClient.deleteSurviveRecord();
                SurviveGame.savedData = null;
                SurviveGame.loadSaved = false;
                SoundRegistry.playEffect(16);
            } else if (GameSave.currentMode == 1) {
                SoundRegistry.playEffect(16);
            }
        } else if (damageToDeal > 0) {
            // Enabled armor or a recent attack keeps the current action going; knockback and 500
            // ms of invincibility are applied on every non-lethal hit.
            SlotEntry armorSlot2 = getArmor();
            boolean armorShield = armorSlot2 != null && armorSlot2.info.enabled;
            if (!this.recentlyAttacked && !armorShield) {
                releaseActiveItem();
                setAnimState(5);
            }
            moveToCell(knockback, knockDir);
            startInvincible(500);
            BattleScene.loadBloodEffects();
        }

        // The hit effect plays for both lethal and non-lethal hits.
        if (damageToDeal > 0) {
            loadBattleEffect(hitAnimation, knockDir, hitBox);
        }
    }

    /**
     * Chooses targetEntity for a gun in hand only. A still-valid backup target from setTarget is
     * tried first and kept while it is attackable and closer than the gun's computeX range.
     * Otherwise the nearest reachable PlayerUnit to rescue within range wins, and only if there is
     * none is the nearest enemy, rival PlayerEntity or Machine taken, in that pass with no range
     * limit.
     */
    public void findTarget() {
        Actor target;

        if (activeItem == null || activeItem.attackType == 1) return;
        this.targetEntity = null;
        if (this.backupTarget != null) {
            if (isValidTarget(this.backupTarget)) {
                this.targetEntity = this.backupTarget;
            } else {
                this.backupTarget = null;
            }
        }
        // With no maze map, the backup target (or null) is left as the result; without this return
        // the loops would read a null map.
        if (GameScreen2.mazeMap == null) return;
        // Searching happens only while idle (0), firing (3) or reloading (4); in other states the
        // backup target found above stays.
        if (this.layer != 3 && this.layer != 4 && this.layer != 0) return;
        if (this.targetEntity != null) {
            int distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) this.targetEntity.posX, (int) this.targetEntity.posY);
            if (isAttackable(this.targetEntity) && distance < ((GunWeapon) this.activeItem).computeX()) {
                return;
            }
            this.targetEntity = null;
        }
        Actor[] actors = GameScreen2.mazeMap.sprites;
        // Read only once bestIndex is set.
        int minDistance = 0;
        int bestIndex = -1;
        int actorIndex = 0;
        // units to rescue take priority over enemies
        while (true) {
            if (actors != null && actorIndex < actors.length) {
                if (actors[actorIndex] != null && actors[actorIndex].type == 12) {
                    PlayerUnit curePlayer = (PlayerUnit) actors[actorIndex];
                    if (!Actor.blockedByObstacle(this, this.posX, this.posY, curePlayer.posX, curePlayer.posY, true)) {
                        if (curePlayer.state == 2 && !curePlayer.rewardClaimed) {
                            target = actors[actorIndex];
                            int distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) target.posX, (int) target.posY);
                            if (distance < ((GunWeapon) this.activeItem).computeX() && (bestIndex < 0 || distance < minDistance)) {
                                minDistance = distance;
                                bestIndex = actorIndex;
                            }
                        } else if (curePlayer.state == 1 && !curePlayer.rewardClaimed) {
                            target = actors[actorIndex];
                            int distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) target.posX, (int) target.posY);
                            if (distance < ((GunWeapon) this.activeItem).computeX() && (bestIndex < 0 || distance < minDistance)) {
                                minDistance = distance;
                                bestIndex = actorIndex;
                            }
                        }
                    }
                }
                actorIndex++;
            } else {
                break;
            }
        }
        if (bestIndex >= 0) {
            this.targetEntity = actors[bestIndex];
            return;
        }
        int actorIndex2 = 0;
        while (true) {
            if (actors != null && actorIndex2 < actors.length) {
                if (actors[actorIndex2] != null) {
                    Actor actor = actors[actorIndex2];
                    int distance = -1;
                    if (actor.type == 1) {
                        if (actor.alive && ((BattleActor) actor).kind == Actor.KIND_TWO) {
                            Enemy enemy2 = (Enemy) actor;
                            // Enemies are measured to a point 40 pixels above their position, both
                            // for the obstacle check and for the distance.
                            if (!Actor.blockedByObstacle(this, this.posX, this.posY, enemy2.posX, enemy2.posY - 40.0f, true) && enemy2.layer != 10) {
                                Actor target2 = actors[actorIndex2];
                                distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) target2.posX, ((int) target2.posY) - 40);
                            }
                        } else if (actor.alive && ((BattleActor) actor).kind == Actor.KIND_FOUR) {
                            PlayerEntity boss = (PlayerEntity) actor;
                            // Gang members are spared only when both counts are positive and
                            // equal: 3 and 3 are skipped, while 0 and 0 can still be targeted.
                            boolean sameGang = this.gangCount > 0 && boss.gangCount > 0 && this.gangCount == boss.gangCount;
                            if (!boss.god && !sameGang && !Actor.blockedByObstacle(this, this.posX, this.posY - 50.0f, boss.posX, boss.posY - 40.0f, true) && boss.hp > 0 && boss.layer != 10) {
                                Actor target3 = actors[actorIndex2];
                                distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) target3.posX, ((int) target3.posY) - 40);
                            }
                        }
                    } else if (actor.type == 13) {
                        Machine machine = (Machine) actor;
                        if (!Actor.blockedByObstacle(this, this.posX, this.posY, machine.posX, machine.posY, false) && machine.getFrameIndex() != 2) {
                            Actor target4 = actors[actorIndex2];
                            distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) target4.posX, (int) target4.posY);
                        }
                    }
                    // distance stays -1 for actors that failed their checks, which keeps them out
                    // of the choice.
                    if (distance >= 0 && (bestIndex < 0 || distance < minDistance)) {
                        minDistance = distance;
                        bestIndex = actorIndex2;
                    }
                }
                actorIndex2++;
            } else {
                break;
            }
        }
        if (bestIndex >= 0) {
            this.targetEntity = actors[bestIndex];
        }
    }

    /**
     * Switching to a different item drops the target, detaches the old item, attaches the new one
     * and enters state 3, whose frame comes from this item's actionId, so activeItem must be
     * assigned before setAnimState. Passing the item already in hand changes no state and only
     * refreshes the effect level of a melee item. Null is ignored.
     */
    public void equipItem(Weapon item) {
        if (item == null) {
            return;
        }
        if (this.activeItem == null || item.id != this.activeItem.id) {
            this.targetEntity = null;
            if (this.activeItem != null) {
                this.activeItem.detach();
            }
            this.activeItem = item;
            item.attachTo(this);
            setAnimState(3);
            this.activeItem.setOwner(this);
            if (item.attackType == 1) {
                // Melee items (attackType 1) also set the skill from their typeId and level.
                setSkill(item.typeId, item.level);
            }
        } else if (item.attackType == 1) {
            setEffectLevel(item.level);
        }
    }

    public void setShortcutItemNum(int itemNum) {
        this.shortcutItemNum = itemNum;
    }

    /**
     * The target is only stored as the backup; findTarget adopts it on a later frame if
     * isValidTarget still accepts it. Null leaves the previous backup in place.
     */
    public void setTarget(Actor target) {
        if (target == null) {
            return;
        }
        CommonUtil.distance((int) this.posX, (int) this.posY, (int) target.posX, (int) target.posY);
        this.backupTarget = target;
    }

    /**
     * Does nothing without a main weapon or when it is melee.
     */
    public void fireWeapon() {
        if (this.weapon == null || this.weapon.attackType == 1) {
            return;
        }
        // Equipped as the fire key's autoSelectWeapon does, which gives the weapon its owner.
        equipItem(this.weapon);
        ((GunWeapon) this.weapon).fire();
    }

    public void markAttacked() {
        this.recentlyAttacked = true;
        this.lastAttackTime = System.currentTimeMillis();
    }

    public void clearAttacked() {
        this.recentlyAttacked = false;
    }

    /**
     * Picks what to hold when the weapon key is pressed: the melee sub-weapon when an enemy or a
     * PlayerUnit in state 1 on track 0 is closer than knifeReactionDis and the main weapon has
     * autoSwitch set, otherwise the main weapon. It then retargets, faces the target, activates
     * the item and loads it.
     */
    public void autoSelectWeapon() {
        this.subWeapon = null;
        if (GameSave.teamWeapons != null) {
            for (int itemIndex = GameSave.teamWeapons.length - 1; itemIndex >= 0; itemIndex--) {
                Weapon item = GameSave.teamWeapons[itemIndex];
                if (item.attackType == 1 && item.kind == 2) {
                    this.subWeapon = (StatefulUnit) item;
                    break;
                }
            }
        }
        if (this.subWeapon != null) {
            int dist = GameConfig.knifeReactionDis;
            boolean hasTargets = false;
            // Reached only when a sub-weapon exists, and mazeMap is read without a null check, so
            // a map must be loaded.
            Actor[] actors = GameScreen2.mazeMap.sprites;
            for (int actorIdx = 0; actors != null && actorIdx < actors.length; actorIdx++) {
                if (actors[actorIdx] != null && (actors[actorIdx] instanceof Enemy)) {
                    Enemy enemy = (Enemy) actors[actorIdx];
                    if (enemy.kind == Actor.KIND_TWO && enemy.collidable && enemy.layer != 10 && enemy.alive
                            && CommonUtil.distance((int) enemy.posX, (int) enemy.posY, (int) this.posX, (int) this.posY) < dist) {
                        hasTargets = true;
                        break;
                    }
                }
            }
            if (!hasTargets) {
                for (int mimiIdx = 0; GameScreen2.unitList != null && mimiIdx < GameScreen2.unitList.length; mimiIdx++) {
                    PlayerUnit mimiPlayer = GameScreen2.unitList[mimiIdx];
                    if (mimiPlayer.state == 1 && mimiPlayer.sprite.getTrackIndex() == 0
                            && CommonUtil.distance((int) mimiPlayer.posX, (int) mimiPlayer.posY, (int) this.posX, (int) this.posY) < dist) {
                        hasTargets = true;
                        break;
                    }
                }
            }
            // With targets near but no main weapon, the else branch passes null to equipItem,
            // which ignores it and leaves the current item in hand.
            if (hasTargets && this.weapon != null && this.weapon.autoSwitch) {
                stopActiveItem();
                equipItem(this.subWeapon);
            } else {
                equipItem(this.weapon);
            }
        } else if (this.weapon != null) {
            equipItem(this.weapon);
        } else {
            // With neither a sub-weapon nor a main weapon the hand is emptied, so the code below
            // is skipped.
            clearActiveItem();
        }
        if (this.activeItem != null) {
            findTarget();
            boolean threshold;
            // An attackType 5 gun whose ammo has flag 1 keeps its current facing instead of
            // turning toward the target.
            if (this.activeItem.attackType == 5) {
                threshold = BulletManager.hasAmmoFlag(((GunWeapon) this.activeItem).getAmmoNum(), (byte) 1);
            } else {
                threshold = false;
            }
            if (!threshold) {
                setDirection(getDirection2());
            }
            this.activeItem.setActive(true);
            this.activeItem.load();
        }
    }

    /**
     * Only stops the item's sound; the item stays equipped and active.
     */
    public void stopActiveItem() {
        if (this.activeItem != null) {
            this.activeItem.stopSound();
        }
    }

    /**
     * Refills health and stamina, clears effects and sets state 0 and frame 0 directly, so unlike
     * setAnimState(0) no position is sent and setSpeedLevel is not called here; the server is told
     * through sendRevive. Music depends on whether a dungeon is active.
     */
    @Override
    public void revive() {
        EffectManager.clearFrontEffects();
        EffectManager.clearBackEffects();
        syncHpData();
        this.layer = 0;
        setFrameIndex(0);
        BattleScene.startShake((byte) 0, null);
        // (GameScreen2.killCounter.count = 0 in the other version: this GameScreen2 keeps no kill counter)
        if (GameScreen2.dungeonActive) {
            MusicManager.play(GameConfig.battleMusic);
        } else {
            MusicManager.playLevelMusic();
        }
        BattleScene battleScene = GameScreen.instance.battleScreen.player;
        if (battleScene != null) {
            battleScene.resetScene();
        }
        GameServerClient.sendRevive();
    }

    /**
     * Shows a success message, grants 3 of item 4, and in cheat modes 2 or 3 with a positive level
     * and rank 1 drops items at the screen centre. The shared player is revived only in game modes
     * 1 and 2, with 5000 ms of invincibility given to the shared player when in an online game and
     * to this instance otherwise.
     */
    public void revive(ChannelInfo item) {
        StringBuffer message = new StringBuffer().append(LangText.localize("复活") + " " + LangText.localize("成功"));
        int mode = Cheats.mode;
        if ((mode == 2 || mode == 3) && item.level > 0 && item.rank == 1) {
            ItemDropManager.spawnItems(Screen.width / 2, Screen.height / 2, 3, 0, item.level, 1, true);
        }
        ItemManager.addItem(4, 3);
        PathManager.requestPath(message.append("," + LangText.localize("赠送") + " 3 " + LangText.localize("紧急喷雾")).toString(), true);
        byte currentMode = GameSave.currentMode;
        if (currentMode == 1 || currentMode == 2) {
            if (GameServerClient.inGame) {
                GameSave.playerStats.revive();
                GameSave.playerStats.startInvincible(5000);
            } else {
                GameSave.playerStats.revive();
                startInvincible(5000);
            }
        }
        Log.debugLog("复活成功");
    }

    /**
     * Sets the shortcut to the first item id with a positive count, in the order 1, 2, 3, 4, 11,
     * 5, 6, 7; with none in stock the shortcut is left unchanged.
     */
    public void selectWeaponFromInventory() {
        if (GameSave.teamItems != null) {
            if (ItemManager.getItemCount(1) > 0) {
                GameSave.playerStats.setShortcutItemNum(1);
            } else if (ItemManager.getItemCount(2) > 0) {
                GameSave.playerStats.setShortcutItemNum(2);
            } else if (ItemManager.getItemCount(3) > 0) {
                GameSave.playerStats.setShortcutItemNum(3);
            } else if (ItemManager.getItemCount(4) > 0) {
                GameSave.playerStats.setShortcutItemNum(4);
            } else if (ItemManager.getItemCount(11) > 0) {
                GameSave.playerStats.setShortcutItemNum(11);
            } else if (ItemManager.getItemCount(5) > 0) {
                GameSave.playerStats.setShortcutItemNum(5);
            } else if (ItemManager.getItemCount(6) > 0) {
                GameSave.playerStats.setShortcutItemNum(6);
            } else if (ItemManager.getItemCount(7) > 0) {
                GameSave.playerStats.setShortcutItemNum(7);
            }
        }
    }

    /**
     * Fills only an empty shortcut (0) and checks only items 1 to 4.
     */
    public void selectFallbackWeapon() {
        if (GameSave.playerStats.getShortcutItemNum() == 0 && GameSave.teamItems != null) {
            if (ItemManager.getItemCount(1) > 0) {
                GameSave.playerStats.setShortcutItemNum(1);
            } else if (ItemManager.getItemCount(2) > 0) {
                GameSave.playerStats.setShortcutItemNum(2);
            } else if (ItemManager.getItemCount(3) > 0) {
                GameSave.playerStats.setShortcutItemNum(3);
            } else if (ItemManager.getItemCount(4) > 0) {
                GameSave.playerStats.setShortcutItemNum(4);
            }
        }
    }

    /**
     * Works only when double-press rolling is enabled and no Collision interaction is active, and
     * only on the player's turn or while reloading. The roll vector is attackRange along the
     * facing angle, so a range of 6 at angle 0 gives dx 6 and dy 0. The roll happens only when
     * stamina index 3 covers rollUseMp and canMove returns false, and its cost is waived by
     * invincible2 or the infinite-stamina cheat.
     */
    public void moveInDirection(int direction) {
        if (!GameState2.doubleClickRoll || Collision.isActive()) return;
        if (!this.isActiveTurn() && this.layer != 4) return;
        long currentTime = System.currentTimeMillis();
        // a second press of the same direction within 300 ms starts a roll
        if (this.lastMoveTime2 > 0 && currentTime - this.lastMoveTime2 < 300 && direction == this.lastMoveDir) {
            this.facingAngle = this.getFacingAngle(direction);
            double angleRad = CommonUtil.toRadians(this.facingAngle);
            float dx = (float)(this.attackRange * Math.cos(angleRad));
            float dy = (float)(this.attackRange * Math.sin(angleRad));
            this.moving = true;
            if (GameSave.currentStats[3] >= GameConfig.rollUseMp && !this.canMove(dx, dy, true, false, true, true)) {
                this.setAnimState(2);
                if (!this.invincible2 && !Cheats.infiniteStamina) {
                    Log.debugLog("翻滚中。。。");
                    GameSave.adjustMoneyValue(-GameConfig.rollUseMp);
                } else {
                    Log.debugLog("无限体力中。。。");
                }
            }
            this.moving = false;
        } else if (this.layer != 4) {
            this.setAnimState(1);
        }
        // Updated on every call, so a third press within 300 ms of the second counts as another
        // double press.
        this.lastMoveTime2 = currentTime;
        this.lastMoveDir = direction;
    }

    public void clearTargets() {
        this.targetEntity = null;
        this.backupTarget = null;
    }

    /**
     * Roll handling for the two input schemes. In the MapController's active mode the joystick
     * angle is split into X and Y moves checked one at a time, and a roll starts when either check
     * returns false. When the controller is in its frameCount state or paused, the battle screen's
     * last direction is used instead. In any other controller state nothing happens.
     */
    public void autoMove() {
        if (Collision.isActive()) return;
        if (MapController.state != MapController.frameCount && !MapController.paused) {
            if (MapController.state == MapController.activeMode && (this.isActiveTurn() || this.layer == 4)) {
                this.moving = true;
                float[] moveVec = ViewUtil.polarToXY((int) MapController.getInstance().angle, this.attackRange);
                int dx = (int) moveVec[0];
                int dy = (int) moveVec[1];
                boolean moveX = this.canMove(dx, 0.0f, true, false, true, true);
                boolean moveY = this.canMove(0.0f, dy, true, false, true, true);
                boolean blocked = !moveX || !moveY;
                if (GameSave.currentStats[3] >= GameConfig.rollUseMp && blocked) {
                    this.setAnimState(2);
                    this.facingAngle = MapController.getInstance().angle;
                    if (!this.invincible2 && !Cheats.infiniteStamina) {
                        GameSave.adjustMoneyValue(-GameConfig.rollUseMp);
                    } else {
                        Log.debugLog("无限体力中。。。");
                    }
                }
                this.moving = false;
            }
        } else if (this.isActiveTurn() || this.layer == 4) {
            this.facingAngle = this.getFacingAngle(GameScreen.instance.battleScreen.lastDirection);
            double angleRad = CommonUtil.toRadians(this.facingAngle);
            float dx = (float)(this.attackRange * Math.cos(angleRad));
            float dy = (float)(this.attackRange * Math.sin(angleRad));
            this.moving = true;
            if (GameSave.currentStats[3] >= GameConfig.rollUseMp && !this.canMove(dx, dy, true, false, true, true)) {
                this.setAnimState(2);
                if (!this.invincible2 && !Cheats.infiniteStamina) {
                    GameSave.adjustMoneyValue(-GameConfig.rollUseMp);
                } else {
                    Log.debugLog("无限体力中。。。");
                }
            }
            this.moving = false;
        }
    }

    /**
     * Returns the item's own extraStats array, or null with nothing in hand.
     */
    public int[] getActiveItemData() {
        if (this.activeItem != null) {
            return this.activeItem.extraStats;
        }
        return null;
    }

    public Weapon getActiveItem() {
        return this.activeItem;
    }

    /**
     * -1 means nothing in hand.
     */
    public int getActiveItemType() {
        if (this.activeItem != null) {
            return this.activeItem.attackType;
        }
        return -1;
    }

    public SlotEntry getArmor() {
        return this.armor;
    }

    /**
     * Reverses setAnimState's frame choice: frame 4 maps to 7 and frame 5 to 9, never to 6 or 8.
     * Weapon frames in FRAMES_ODD map to fire state 3 and those in FRAMES_EVEN to reload state 4,
     * and as a side effect they equip the weapon owning that action id. Any other value is stored
     * in stepCount and gives state 12, which setAnimState shows as that track.
     */
    @Override
    public byte frameToState(int maio) {
        byte fLevel = getDirectionFrame(maio);
        if (fLevel == 1) {
            return 1;
        }
        if (fLevel == 2) {
            return 2;
        }
        if (fLevel == 0) {
            return 0;
        }
        if (fLevel == 3) {
            return 5;
        }
        if (fLevel == 4) {
            return 7;
        }
        if (fLevel == 5) {
            return 9;
        }
        if (fLevel == 6) {
            return 10;
        }
        if (CommonUtil.containsByte(BattleUnit.FRAMES_ODD, fLevel) || CommonUtil.containsByte(BattleUnit.FRAMES_EVEN, fLevel)) {
            Weapon weapon = findWeaponByAct(fLevel);
            if (weapon != null) {
                equipItem(weapon);
                if (CommonUtil.containsByte(BattleUnit.FRAMES_ODD, fLevel)) {
                    return 3;
                }
                return 4;
            }
            // A weapon frame whose weapon is not in the team falls back to idle state 0.
            Log.debugLog("根据动作ID获取状态：操作失败，指定类型的枪械未找到。错误码：" + fLevel);
            return 0;
        }
        this.stepCount = (short) maio;
        return 12;
    }

    /** The account id of this player (GameScreen2 passes it to QteBattle.findQteTarget). */
    public int getCurrentId() {
        return this.playerId;
    }

    public int getShortcutItemNum() {
        return this.shortcutItemNum;
    }

    public Weapon getWeapon() {
        return this.weapon;
    }

    /**
     * While rolling (state 2) it keeps moving along the facing angle and reads no keys. Otherwise
     * direction keys give 3, 1 or 0, key 2 or no key press keeps the default 2, and no key at all
     * gives -1 and ends walking. During a Collision interaction an allowed direction pulls (state
     * 9, moving first and pushing only if the move went anywhere) or pushes (state 7, pushing
     * first and moving only if the push had strength).
     */
    public void handleInput() {
        if (this.layer == 2) {
            setQueuedState((byte) 2);
            tryMove((int) this.facingAngle, true, false, true, true, this.attackRange);
            return;
        }

        int inputDirection = 2;

        if (isActiveTurn()) {
            // The weapon key with the weapon UI open hands control to autoSelectWeapon, which
            // skips the target clearing below.
            if (GameScreen.instance.isKeyPressed(8) && GameSave.openWeaponUi) {
                autoSelectWeapon();
                return;
            }

            clearTargets();
            stopActiveItem();
            // The fire action held since setAnimState(3) is sent only once here, when control
            // returns to movement.
            if (GameServerClient.pendingFire) {
                GameServerClient.pendingFire = false;
                GameServerClient.sendStateChange(3, GameServerClient.lastFireAction, this.sizeX);
            }
            if (!GameScreen.instance.isKeyPressed(2)) {
                if (GameScreen.instance.isKeyPressed(5)) {
                    inputDirection = 3;
                } else if (GameScreen.instance.isKeyPressed(1)) {
                    inputDirection = 1;
                } else if (GameScreen.instance.isKeyPressed(6)) {
                    inputDirection = 0;
                } else {
                    if (this.layer == 1) {
                        setAnimState(0);
                    }
                    inputDirection = -1;
                }
            }

            if (Collision.isActive()) {
                if (inputDirection >= 0 && CommonUtil.containsByte(Collision.allowedDirections, inputDirection)) {
                    if (inputDirection == Collision.pullDirection) {
                        setQueuedState((byte) 9);
                        if (Collision.isBlocked((byte) inputDirection, GameScreen2.unitList[Collision.unitIndex], this)) {
                            Log.debugLog("不满足拉动条件，方向 ： " + inputDirection);
                            return;
                        }
                        if (tryMoveDir((byte) inputDirection, true, true, true, true, this.attackRange) > 0.0f) {
                            Collision.push((byte) inputDirection);
                            return;
                        }
                    } else {
                        if (Collision.isBlocked((byte) inputDirection, GameScreen2.unitList[Collision.unitIndex], this)) {
                            Log.debugLog("不满足推动条件，方向 ： " + inputDirection);
                            return;
                        }
                        float pushStrength = Collision.push((byte) inputDirection);
                        setQueuedState((byte) 7);
                        if (pushStrength > 0.0f) {
                            tryMoveDir((byte) inputDirection, false, false, false, false, this.attackRange);
                        }
                    }
                } else {
                    // With no allowed direction, pull (9) and push (7) fall back to their held
                    // states 8 and 6.
                    if (this.layer == 9) {
                        setAnimState(8);
                    } else if (this.layer == 7) {
                        setAnimState(6);
                    }
                }
            } else if (inputDirection >= 0) {
                // Arrow-style movement is used when the controller is in its frameCount state or
                // paused; in active mode a hovered zone steers by the joystick angle.
                if (MapController.state == MapController.frameCount || MapController.paused) {
                    tryMoveDir((byte) inputDirection, true, true, true, true, this.attackRange);
                } else if (MapController.state == MapController.activeMode) {
                    if (MapController.getInstance().hasHoveredZone()) {
                        tryMove((int) MapController.getInstance().angle, true, true, true, true, this.getMoveRange());
                    } else {
                        tryMoveDir((byte) inputDirection, true, true, true, true, this.getMoveRange());
                    }
                }
            }
        } else if (!GameScreen.instance.isKeyPressed(8)) {
            if (this.activeItem != null) {
                this.activeItem.setActive(false);
            }
            stopActiveItem();
        }
    }

    /**
     * Reports invincible2, not the inherited invincible flag that spawnAttack checks.
     */
    public boolean isInvincible() {
        return this.invincible2;
    }

    /**
     * Restores what saveData wrote. With isSaveData the shared player, created if absent, is moved
     * and turned, not necessarily this instance. Stats are read into new arrays of length 4 and
     * clamped as they arrive, so more than four saved values throw, and the catch then skips
     * everything after them.
     */
    public void loadData(JsonObject saveObj, boolean isSaveData) {
        try {
            JsonObject playerData = saveObj.getObject("player_data");
            int x = playerData.getInt("x");
            int y = playerData.getInt("y");
            byte dir = (byte) playerData.getInt("dir");
            if (isSaveData) {
                if (GameSave.playerStats == null) {
                    GameSave.playerStats = new Player(0, 0, 0);
                }
                GameSave.playerStats.setPosition(x, y);
                GameSave.playerStats.setDirection(dir);
            }
            this.dataLoaded = true;
            GameSave.currentStats = new int[4];
            GameSave.currentStatsScaled = new int[4];
            JsonArray hpData = playerData.getArray("hp_data");
            int i = 0;
            while (i < hpData.length()) {
                GameSave.currentStats[i] = hpData.getInt(i);
                // Example: a saved [300, 350, 80, 90] with a health cap of 250 and an energy cap
                // of 100 becomes [250, 250, 80, 80]; index 1 is clamped against the already
                // clamped index 0, and index 3 against index 2.
                if (i == 0) {
                    if (GameDataLoader.isMode1) {
                        if (GameSave.currentStats[i] > GameConfig.getMaxHp()) {
                            GameSave.currentStats[i] = GameConfig.getMaxHp();
                        }
                    } else if (GameSave.currentStats[i] > GameConfig.story2MaxHp) {
                        GameSave.currentStats[i] = GameConfig.story2MaxHp;
                    }
                } else if (i == 1 && GameSave.currentStats[i] > GameSave.currentStats[0]) {
                    GameSave.currentStats[i] = GameSave.currentStats[0];
                }
                if (i == 2) {
                    if (GameDataLoader.isMode1) {
                        if (GameSave.currentStats[i] > GameConfig.getMaxMp()) {
                            GameSave.currentStats[i] = GameConfig.getMaxMp();
                        }
                    } else if (GameSave.currentStats[i] > GameConfig.story2MaxMp) {
                        GameSave.currentStats[i] = GameConfig.story2MaxMp;
                    }
                } else if (i == 3) {
                    if (GameSave.currentStats[i] > GameSave.currentStats[2]) {
                        GameSave.currentStats[i] = GameSave.currentStats[2];
                    }
                    GameSave.moneyDouble = GameSave.currentStats[i];
                }
                GameSave.currentStatsScaled[i] = GameSave.currentStats[i] * 10;
                i++;
            }
            short weaponId = (short) playerData.getInt("cur_weapon");
            if (weaponId > 0) {
                Weapon weapon = WeaponRegistry.createWeapon(weaponId);
                if (weapon != null) {
                    // A weapon already set is kept; the saved one is used only to fill an empty
                    // slot.
                    setWeaponIfEmpty(weapon);
                }
            }
            short armorId = (short) playerData.getInt("cur_armor");
            if (armorId > 0) {
                SlotEntry armorItem = GameDataLoader.newHandle(armorId);
                if (armorItem != null) {
                    setArmor(armorItem);
                }
            }
            // Clearing the hand forces equipItem down its switching path; with no main weapon the
            // hand stays empty. setAnimState(3) is refused if the loaded health is 0 or less.
            this.activeItem = null;
            equipItem(this.weapon);
            this.shortcutItemNum = playerData.getInt("shortcut_item_num");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports code 0 to the server as the new equipment.
     */
    public void clearArmor() {
        this.armor = null;
        GameServerClient.sendChangeEquip(0);
    }

    /**
     * Resets to idle only when a weapon was held; the item in hand is left as it is.
     */
    public void clearWeapon() {
        if (this.weapon != null) {
            this.weapon = null;
            setAnimState(0);
        }
    }

    /**
     * Draws the sprite first and the invincibility effect last, so the effect sits on top; the
     * health bar and name tag appear only in an online game in the first stage while the player is
     * not in state 10. The cheat overlays show the gun's range as a dot and current/maximum health
     * 65 pixels above the player.
     */
    @Override
    public void draw(Graphics g) {
        drawSelf(g);
        drawIndicator(g);
        drawReloadBar(g);
        drawDamageText(g);
        if (GameState2.isFirstStage() && GameServerClient.inGame && this.layer != 10) {
            drawHpBar(g);
            drawNameTag(g);
        }
        if (Cheats.showRange) {
            g.setColor(16711680);
            if (this.activeItem != null && (this.activeItem instanceof GunWeapon)) {
                ViewUtil.drawDot(g, (int) this.posX, (int) this.posY, ((GunWeapon) this.activeItem).computeX());
            }
            g.restore();
        }
        if (Cheats.showHp) {
            g.setColor(16777215);
            g.drawString(GameSave.currentStats[1] + "/" + GameSave.currentStats[0], (int) this.posX, (int) (this.posY - 65.0f), 34);
        }
        drawInvincibleEffect(g);
    }

    /**
     * Per-frame update: clears item state, advances actions, expires timers and retargets, then
     * refills stamina by calcAttack while index 3 is below index 2. During a dungeon the goal
     * check ends the scripted fight.
     */
    @Override
    public void stopPath() {
        releaseActiveItem();
        updateAction();
        updateAttackFlag();
        updateInvincible();
        findTarget();
        if (GameSave.currentStats[3] < GameSave.currentStats[2]) {
            GameSave.adjustMoneyValue(GameSave.calcAttack());
        }
        if (GameScreen2.dungeonActive && this.layer != 10) {
            // Goal types 1 and 3 finish when no QTE battle runs and no matching sprite remains;
            // type 2 finishes when the target's health percentage falls to the limit, for example
            // 30 of 200 is 15 percent, which meets a limit of 20. No goal completes while any
            // bullet is still exploding.
            boolean killAll = GameScreen2.targetType == 1 && QteBattle.current == null && !EnemySpawner.hasMatchingSprite(null);
            boolean retrieve = GameScreen2.targetType == 2 && GameScreen2.targetUnit.health * 100 / GameScreen2.targetUnit.getHealthCap() <= GameScreen2.targetPercent;
            boolean killEnemy = GameScreen2.targetType == 3 && QteBattle.current == null && !EnemySpawner.hasMatchingSprite(null);
            if ((killAll || retrieve || killEnemy) && !BulletManager.isAnyExploding()) {
                GameScreen2.resetDungeon();
                setAnimState(0);
                GameScreen.instance.battleScreen.world.setPosition(0, 0);
                Log.debugLog("脚本战斗结束！");
            }
        }
        // Durations are stored in seconds, so 3 expires 3000 ms after the start.
        if (this.invincible2 && System.currentTimeMillis() - this.invincibleStart >= this.invincibleDuration2 * 1000) {
            this.invincible2 = false;
            this.invincibleStart = 0;
            this.invincibleDuration2 = 0;
        }
        if (this.stunned && System.currentTimeMillis() - this.stunStart >= this.stunDuration * 1000) {
            resetStunState();
        }
        if (GameSave.openShortcutUi) {
            // An empty shortcut, or one whose item has run out, is refilled from inventory while
            // the shortcut UI is open.
            if (this.shortcutItemNum <= 0 || ItemManager.getItemCount(this.shortcutItemNum) == 0) {
                GameSave.playerStats.selectWeaponFromInventory();
            }
        }
        // Warning at a quarter of maximum health or below, for example 100 of 400; the sound plays
        // only while health is still positive, and the screen flashes every fourth frame.
        if (GameSave.openSysUi && GameSave.currentStats[1] <= GameSave.currentStats[0] / 4) {
            if (GameSave.currentStats[1] > 0) {
                SoundRegistry.playMusic(46);
            }
            if (GameScreen.instance.frameCount % 4 == 0) {
                GameScreen.instance.battleScreen.player.flashScreen(10223616);
            }
        }
    }

    /**
     * Null is ignored; otherwise the server is sent the armor's code.
     */
    public void setArmor(SlotEntry item) {
        if (item != null) {
            this.armor = item;
            GameServerClient.sendChangeEquip(item.code);
        }
    }

    /**
     * Replaces the main weapon after silencing the old one, but leaves the item in hand unchanged
     * until equipItem is called.
     */
    public void setWeapon(Weapon weapon) {
        if (weapon != null) {
            if (this.weapon != null) {
                this.weapon.stopSound();
            }
            this.weapon = weapon;
            if (weapon.attackType == 1) {
                setSkill(weapon.typeId, weapon.level);
            }
        }
    }

    /**
     * Unlike setWeapon, it never replaces an existing weapon and does not touch any sound;
     * loadData relies on this.
     */
    public void setWeaponIfEmpty(Weapon weapon) {
        if (weapon != null && this.weapon == null) {
            this.weapon = weapon;
            if (weapon.attackType == 1) {
                setSkill(weapon.typeId, weapon.level);
            }
        }
    }
}
