/*
 * Models a hostile battle unit, and the base of TurretUnit, whose stats come from a per-type
 * UnitStats entry and are scaled by stage, replay count, hard mode and game phase. Each frame,
 * update() refreshes the target with findTarget. Then takeTurn either runs the normal loop
 * (updateAI, updateGuardTimer, checkSpecial) or, while specialActive is set, advances the
 * punctureState step machine in runSpecial. The layer field holds the animation state that all of
 * these read: 4 is an attack in progress and 10 is dead. Incoming hits pass through the shield and
 * immunity rules in spawnAttack. Death runs die, which pays out coins, diamonds and items through
 * dropLoot and ItemDropManager.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.EventDispatcher;
import app.core.Log;
import app.core.SequenceCounter;
import app.core.TrackPlayer;
import drawing.Graphics;
import java.util.Vector;

public class Enemy extends BattleActor
{
  /**
   * Behaviour ids compared with behaviorType (from UnitStats.skill) in setupBehavior, checkSpecial
   * and runSpecial; each selects one special-skill state machine, and ids with no branch in
   * checkSpecial never start a special skill.
   */
  public static int TYPE_DASH = 1;
  public static int TYPE_FAN_SHOT = 2;
  public static int TYPE_PUNCTURE = 3;
  public static int TYPE_LEAP_BEAM = 4;
  public static int TYPE_CHARGE_BEAM = 5;
  public static int TYPE_SHOW_EFFECT = 6;
  public static int TYPE_HIDDEN = 7;
  public static int TYPE_BURST = 8;
  public static int TYPE_FOUR_WAY = 9;
  public static int TYPE_FLASH = 10;
  public static int TYPE_SKILL = 11;
  public static int TYPE_TIMED_SKILL = 12;
  public static int TYPE_PLAYER_ONLY = 13; // 只攻击玩家
  /**
   * Slot number handed to each TYPE_HIDDEN enemy by setupBehavior, which takes the current value
   * and then advances this shared counter.
   */
  static byte nextSlotId = 2;
  /**
   * Pool used by dropLoot: a recorded drop whose id is 10, 11 or 14 to 18 is replaced by one entry
   * from here, picked at random.
   */
  private static short[] dropItemIds = {201, 202, 203, 217, 218};

  public boolean engaged;
  byte guardStep;
  public boolean stunned;
  byte guardCount;
  /**
   * Built by recordKill from the bullet kind of each damaging player hit; dropLoot turns each pair
   * into ammo or item drops scaled by itemRate.
   */
  public int[] dropItems; // 成对存放：物品ID、数量
  byte hiddenAction;
  public int rewardLevel;
  byte hiddenPhase;
  byte hiddenSteps;
  long hiddenSince;
  byte slotNumber;
  byte hiddenFrame;
  public boolean healthBarVisible;
  byte fourWayFirstAction;
  boolean shieldFlashing;
  byte fourWaySecondAction;
  boolean healthFlashing;
  byte fourWayThirdAction;
  int healthFlashFrames;
  byte fourWayFourthAction;
  byte fourWayStep;
  int fourWayBaseValue;
  /**
   * While set, takeTurn calls runSpecial instead of the normal AI; checkSpecial sets it, and the
   * last step of each skill clears it.
   */
  public boolean specialActive; // 正在执行特殊技能
  byte flashStep;
  /**
   * Shared by every behaviour type; 0 means the skill has not started, and each skill puts it back
   * to 0 when it finishes.
   */
  private byte punctureState; // 特殊技能步骤
  byte flashCount;
  /**
   * Extra drawing layered over the sprite by drawOverlay; runSpecial installs it for the puncture
   * and charge effects and clears it when they end, and getBoundingBox widens while it is set.
   */
  private Painter painter;
  boolean flashEnabled;
  /**
   * Per-frame dash step for TYPE_DASH, set by checkSpecial to a sixth of (distance - 10) along the
   * target heading; a target 310 away gives 50 units per frame over frames 8 to 12, 250 in all.
   */
  private float[] pathPoints2;
  byte flashStartAction;
  /**
   * TYPE_DASH retry counter: counts checks that found line of sight blocked, and after 50 of them
   * checkSpecial falls back to the rectangle-blocking test.
   */
  private byte sampleState;
  byte flashEndAction;
  /**
   * TYPE_FAN_SHOT arming flag: set once the timerStart wait has run 3000 ms, and cleared when the
   * fan shot starts within 160 of the target.
   */
  private boolean timerRunning;
  byte flashTick;
  /**
   * Start of the TYPE_FAN_SHOT arming wait; 0 when no wait is running.
   */
  private long timerStart;
  boolean flashVisible;
  /**
   * TYPE_PUNCTURE mode picked by checkSpecial: 1 leaps at the target, 2 plays the puncture effect
   * at the target's position, 0 when idle.
   */
  private byte guardCounter;
  int flashTimer;
  /**
   * Counts checkSpecial calls spent between 100 and 200 units from the target; the leap starts
   * once it has reached 100.
   */
  private byte attackCounter2;
  int shieldFlashTick;
  /**
   * Calls the TYPE_PUNCTURE leap waits after landing (step 2) before the strike: 3.
   */
  private byte attackCounter;
  int healthFlashTick;
  /**
   * Effect animation loaded on first use and rewound for each use; step 2 of puncture mode 2
   * damages units inside its attack box.
   */
  private TrackPlayer punctureEffect;
  int healthBarFrames;
  /**
   * TYPE_LEAP_BEAM mode: 1 leap, 2 beam, 0 idle; isInvulnerable makes the unit immune to damage
   * except while it is 2.
   */
  private byte shieldValue;
  /**
   * Type 54 transform timer: 0 until updateGuardTimer first runs, then the time the
   * guardDelay-second wait began.
   */
  private long guardTimerStart;
  /**
   * TYPE_LEAP_BEAM counterpart of attackCounter2, counted while 100 to 200 units from the target.
   */
  private byte leapCounter;
  private int guardDelay;
  /**
   * TYPE_LEAP_BEAM counterpart of attackCounter, for the wait after landing.
   */
  private byte leapWait;
  /**
   * Track and frame of the last shootAt call; a repeat on the same pair fires nothing, so a held
   * animation frame spawns one bullet. The 0/0 pair counts as unset.
   */
  private int lastShotAction;
  /**
   * TYPE_LEAP_BEAM beam cooldown start; beam mode triggers 15000 ms after it.
   */
  private long beamTimer;
  private int lastShotFrame;
  /**
   * When the TYPE_LEAP_BEAM beam animation ended; the unit stays in the skill for 3000 ms after
   * it.
   */
  private long beamEndTime;
  /**
   * Queued drops {itemId, count, pileSize}, added by queueSpawn during dropLoot and spawned by
   * dropLoot after the coins; only the first two entries are read.
   */
  Vector<int[]> pendingAttacks;
  /**
   * TYPE_CHARGE_BEAM mode: 1 charge effect at the target, 2 straight beam, 0 idle.
   */
  byte secondMode;
  /**
   * Start of the wait before the next charge effect; the wait lasts wanderRange milliseconds.
   */
  long chargeTimer;
  /**
   * Charge effect animation drawn through painter during charge mode 1; its attack box deals the
   * damage.
   */
  TrackPlayer chargeEffect;
  /**
   * TYPE_CHARGE_BEAM beam cooldown start, 15000 ms per beam.
   */
  long chargeBeamTimer;
  /**
   * When the charge beam animation ended; the skill holds for 3000 ms after it.
   */
  long lastPathTime;
  /**
   * TYPE_SKILL and TYPE_TIMED_SKILL mode chosen by checkSpecial: 1 shot, 2 blink forward.
   */
  byte punctureKind;
  /**
   * Action group of the shot track (track = group * 4 + facing); 7 for TYPE_TIMED_SKILL, left at 0
   * for TYPE_SKILL.
   */
  byte punctureStep2;
  /**
   * Action group of the blink track: 8 for TYPE_TIMED_SKILL, 7 for TYPE_SKILL.
   */
  byte blinkAction;
  /**
   * Charges available; checkSpecial adds one every skillChargeSeconds up to skillMaxCharges, and
   * each started skill spends one.
   */
  byte skillCharges;
  long skillChargeTimer;
  int skillChargeSeconds;
  int skillMaxCharges;
  long punctureStart;
  int punctureStartPos;
  byte burstStep;
  byte burstCount;
  /**
   * Set by die; removeWhenDone waits 2000 ms from it before removing units that fade.
   */
  public long deathTime;
  boolean hiddenMode;
  public long lastHitTime; // 重置累积时间
  boolean showEffect;
  /**
   * Damage taken since lastHitTime; spawnAttack compares it with damageWindowPercent of the health
   * cap.
   */
  public int recentDamage;
  /**
   * Health cap captured at the end of setupBehavior.
   */
  int initialHealth;
  /**
   * Set by any hit that lands or makes the unit flinch; lets acquireTarget keep a target up to
   * chaseRange, and cleared when the target is dropped.
   */
  public boolean provoked;
  byte burstAction;
  /**
   * Firing heading in degrees for shootAt and the fan shot, computed by aimAngleAt from the attack
   * box toward the target's centre.
   */
  public int aimAngle;
  int burstBaseValue;
  /**
   * Damage tallies by bullet kind, kept by spawnAttack: 200 and 201 count as player damage, 100 as
   * turret damage, anything else as other. dropLoot reads playerDamage.
   */
  int playerDamage = 0;
  int otherDamage = 0;
  int turretDamage = 0;
  /**
   * Last TYPE_DASH check time; checkSpecial runs the dash check at most once per 100 ms.
   */
  long stunTimer = 0L;
  public UnitStats stats;
  /**
   * Percent-of-health attacks (Player.spawnAttack): mode 2 hits for damagePercent of the player's
   * maximum health; otherwise so does any hit once that maximum is above damageThreshold (> 0).
   * No enemy.txt column holds them; 0 = plain damage.
   */
  public int damageMode;
  public int damagePercent;
  public int damageThreshold;
  public int typeId; // 当前敌人类型 ID
  /**
   * Cap on diamonds per kill when above 0; -1 selects the boss-style payout in dropLoot, and 0 or
   * below keeps coins from moving into the exchange store.
   */
  public int diamondLimit;
  /**
   * Percent of the remaining coin value that drops as coins.
   */
  public int coinRate;
  /**
   * Percent of each recorded drop's value used for item drops; 0 disables them.
   */
  public int itemRate;
  public int maxHealth;
  public int sightRange; // 视距
  public int maxRange; // 攻击距离
  /**
   * Twice the base sight range; a provoked unit keeps its target until the distance reaches this.
   */
  public int chaseRange;
  /**
   * Holds the unit's attack value (UnitStats.attack): it is the damage passed to alertAround, part
   * of the drop value and the default gun's speed.
   */
  public int pathSpeed;
  /**
   * Current shield points; while above 0 on a KIND_TWO unit, spawnAttack zeroes the incoming
   * damage before the kill cheats and the instant-kill roll.
   */
  public double shield;
  public double maxShield;
  /**
   * Knockback resistance from 0 to 10; knockback is scaled by (10 - resist) / 10.
   */
  public int knockbackResist;
  /**
   * Experience granted to the WeaponManager slot of a TurretUnit that kills this unit.
   */
  public int killReward;
  public int behaviorType;
  /**
   * Percent of the health cap that damage within damageWindowSeconds must reach before spawnAttack
   * clears lastHitTime and recentDamage; 0 disables the window.
   */
  public int damageWindowPercent;
  public int damageWindowSeconds;
  /**
   * When set, a dead unit is removed 2000 ms after death; mode 2 does the same for every unit.
   */
  public boolean fadeAfterDeath;
  /**
   * Passed with the attack value to alertAround and to every spawned bullet.
   */
  public int actionSpeed;
  /**
   * Selects the 8-direction action layout: attacks use tracks from 28, and ranged aiming faces 16
   * directions.
   */
  public boolean canSpecial;
  /**
   * Weapon type ids and bullet kinds whose hits on a KIND_TWO unit are zeroed and cannot make it
   * flinch, before the kill cheats and the instant-kill roll.
   */
  public int[] immuneWeaponTypes;
  public int[] immuneBulletKinds;
  public int expValue;
  public int scoreValue;
  public int bonusValue;
  public int attackSoundId;
  /**
   * Boss flag (UnitStats.boss): the first story-mode kill of its type forces a diamond payout and
   * drops item 51.
   */
  boolean collectible;
  public int health; // 当前血量
  public int startHealth;
  public int startSpeed;
  /**
   * Gun passed to BulletManager for this unit's bullets; a turret's own GunWeapon when one is
   * found, otherwise a GunWeapon(11) carrying the attack value.
   */
  private GunWeapon gunWeapon;
  /**
   * Except for KIND_ONE units, updateAI holds attacks until GameConfig.enemyWaitTime has passed
   * since this time.
   */
  long spawnTime;
  /**
   * Unit id: GameSave.nextId() for enemies; TurretUnit keeps its role id here (its WeaponManager
   * slot).
   */
  public int id;
  /** Heading to the target in degrees, as last taken from getTargetDistance(). */
  int targetAngle;
  /** Distance at which the unit attacks; a gun's range for turrets. */
  public int attackReach;
  /** Ammo id fired by ranged attacks (enemy attack type table column 1). */
  public int bulletItemId;
  /** 0 melee, above 0 ranged, -1 and -2 suicide attacks (from UnitStats.attackMode). */
  public int attackKind;
  public int shotSoundId;
  public int weaponId;
  public int knockbackForce;
  /**
   * Track index stored by frameToState when a track falls outside the known action groups;
   * setAnimState(12) replays it.
   */
  short customAction;
  /**
   * When false, updateAI skips targeting and only runs the inherited updateAi.
   */
  public boolean aiEnabled;
  /**
   * Rooted units report false from canMove; type ids 56 and 57 are rooted at construction.
   */
  public boolean rooted;
  public boolean anchored;
  /**
   * While set, updateAI skips targeting, as with a false aiEnabled.
   */
  public boolean busy;
  /**
   * Cleared to 0 whenever checkSpecial starts a special skill.
   */
  long idleSince;
  /** Fixed walk path {x, y, ...}; while set the unit neither acquires nor changes targets. */
  int[] fixedPath;
  public int baseSpeed;
  /** Attack added per level step (TurretUnit, SurviveGame scaling). */
  public int pathSpeedStep;

  /**
   * Builds an enemy of the given type id at a start position and facing; skinMode is passed to
   * animation loading. Stats are copied and scaled before animation setup, and setupBehavior runs
   * last because it reads the final health cap and knockbackForce.
   */
  public Enemy(int type, int startX, int startY, int facing, int skinMode)
  {
    this.aiEnabled = true;
    this.stats = EnemySpawner.getEnemyConfig(type);
    this.id = GameSave.nextId();
    this.typeId = type;
    // BattleActor.updateAi chases targetEntity only while solid is false (solid = regroup with
    // enemyTarget, which enemies never have).
    this.solid = false;
    UnitStats unitStats = this.stats;
    this.baseSpeed = unitStats.speed;
    int baseDiamondLimit = unitStats.money;
    this.diamondLimit = baseDiamondLimit;
    this.coinRate = unitStats.dropRate;
    this.itemRate = unitStats.dropItem;
    int baseHealth = unitStats.hp;
    this.maxHealth = baseHealth;
    int baseSight = this.sightRange = unitStats.sightRange;
    this.maxRange = unitStats.attackRange;
    this.chaseRange = baseSight * 2;
    int baseSpeedValue = unitStats.attack;
    this.pathSpeed = baseSpeedValue;
    double baseShield = unitStats.defense;
    this.shield = baseShield;
    this.maxShield = baseShield;
    // wanderRange gets the sight range; updateAI and checkSpecial use it as a wait in
    // milliseconds.
    this.wanderRange = unitStats.sightRange;
    int resist = unitStats.armor;
    // Capping at 10 keeps the (10 - resist) knockback factor from going negative.
    this.knockbackResist = resist > 10 ? 10 : resist;
    this.killReward = unitStats.summonId;
    this.behaviorType = unitStats.skill;
    this.damageWindowPercent = unitStats.escapeHp;
    this.damageWindowSeconds = unitStats.summonDelay;
    this.fadeAfterDeath = unitStats.stunImmune;
    this.actionSpeed = unitStats.attackDelay;
    this.canSpecial = unitStats.flying;
    this.immuneWeaponTypes = unitStats.resistances;
    this.immuneBulletKinds = unitStats.weaknesses;
    this.expValue = unitStats.exp;
    this.scoreValue = unitStats.exp;
    this.bonusValue = unitStats.summonCount;
    this.attackSoundId = unitStats.hitSound;
    // moveMode sets the unit kind; only KIND_TWO units get the scaling below and the shield,
    // immunity and instant-kill rules in spawnAttack.
    int unitKind = this.kind = unitStats.moveMode;
    this.collectible = unitStats.boss;
    if (unitKind == Actor.KIND_TWO)
    {
      int chapter = GameState2.stage;
      if (chapter == 1)
      {
        // Stage scaling applies only to level 78 in chapter 1 and level 75 in chapter 2, from the
        // second stage on: with base health 100, a rate of 0.1 and stageIndex 3, maxHealth grows
        // by 100 * 0.1 * 2 = 20.
        if (GameScreen2.instance.player.getLevelNumber() == 78 && GameState.stageIndex > 1)
        {
          this.maxHealth = (int) (this.maxHealth + baseHealth * GameConfig.mazeAddRate * (GameState.stageIndex - 1));
          this.pathSpeed = (int) (this.pathSpeed + baseSpeedValue * GameConfig.mazeAddRate * (GameState.stageIndex - 1));
          if (baseDiamondLimit > 0)
          {
            this.diamondLimit = (int) (this.diamondLimit + baseDiamondLimit * GameConfig.mazeAddRate * (GameState.stageIndex - 1));
          }
        }
      } else if (chapter == 2 && GameScreen2.instance.player.getLevelNumber() == 75 && GameState.stageIndex > 1)
      {
        this.maxHealth = (int) (this.maxHealth + baseHealth * GameConfig.mazeAddRate * (GameState.stageIndex - 1));
        this.pathSpeed = (int) (this.pathSpeed + baseSpeedValue * GameConfig.mazeAddRate * (GameState.stageIndex - 1));
        if (baseDiamondLimit > 0)
        {
          this.diamondLimit = (int) (this.diamondLimit + baseDiamondLimit * GameConfig.mazeAddRate * (GameState.stageIndex - 1));
        }
      }
      // Each replay adds a percent of the base values: base health 200, 2 replays and a rate of 10
      // give 200 * 2 * 10 / 100 = 40 extra health.
      int difficulty = GameSave.repeatPlayCount;
      if (difficulty > 0)
      { // 敌人属性强化
        this.maxHealth += difficulty * baseHealth * GameConfig.repeatHpAddRate / 100;
        this.pathSpeed += GameSave.repeatPlayCount * baseSpeedValue * GameConfig.repeatAtkAddRate / 100;
        this.maxShield += GameSave.repeatPlayCount * baseShield * GameConfig.repeatDefAddRate / 100.0;
        if (baseDiamondLimit > 0)
        {
          this.diamondLimit += baseDiamondLimit * GameSave.repeatPlayCount * GameConfig.repeatDiamondAddRate / 100;
        }
      }
      // Hard-mode bonuses are percents of the base values, added on top of the stage and replay
      // bonuses.
      if (GameState2.firstStage)
      {
        this.pathSpeed += GameConfig.hardModeAtkAddRate * baseSpeedValue / 100;
        this.maxShield += GameConfig.hardModeDefAddRate * baseShield / 100.0;
        this.maxHealth += GameConfig.hardModeHpAddRate * baseHealth / 100;
      }
      // 精英属性强化
      this.maxHealth += baseHealth * GameSave.gamePhase * GameConfig.phaseHpAddRate / 100;
      this.pathSpeed += baseSpeedValue * GameSave.gamePhase * GameConfig.phaseAtkAddRate / 100;
      this.maxShield += baseShield * GameSave.gamePhase * GameConfig.phaseDefAddRate / 100.0;
    }

    // The shield starts full at the scaled maximum; before this it still held the unscaled
    // defense.
    this.shield = this.maxShield;
    int statsAttackKind = this.stats.attackMode;
    this.attackKind = statsAttackKind;

    // Only ranged attack modes (above 0) read the enemy attack table; an id missing from it leaves
    // bulletItemId and attackReach at 0, so tryAttack refuses ranged attacks and updateAI falls
    // back to its no-bullet branch.
    if (statsAttackKind > 0)
    {
      short index = CommonUtil.indexOf(GameDataLoader.enatkTypeIds, statsAttackKind);
      if (index != -1)
      {
        this.bulletItemId = GameDataLoader.enatkBulletItemIds[index];
        this.attackReach = GameDataLoader.enatkReaches[index];
        this.shotSoundId = GameDataLoader.enatkSoundIds[index];
        this.weaponId = GameDataLoader.enatkWeaponIds[index];
      }
    }

    // startHealth and startSpeed keep the scaled values as built.
    this.startHealth = this.health = this.maxHealth;
    this.startSpeed = this.pathSpeed;
    TrackPlayer p = new TrackPlayer();

    // 设置了固定皮肤则随机选取其中之一
    int[] skins = this.stats.frameIds;
    // With a skin list, one entry is picked at random; a positive id loads the animation with that
    // skin's options from the change table, and any other id loads the default animation.
    if (skins != null)
    {
      int rand = ViewUtil.randomInRange(0, skins.length - 1);
      int cid = this.stats.frameIds[rand];
      if (cid > 0)
      {
        short clothIndex = CommonUtil.indexOf(GameDataLoader.changeIds, cid);
        p.loadWithSubtitles(this.stats.aniPath, "pics",
            GameDataLoader.changeOptionsA[clothIndex],
            GameDataLoader.changeOptionsB[clothIndex],
            skinMode);
      } else
      {
        p = ViewUtil.loadAniIfMissing(null, this.stats.aniPath, skinMode, true);
      }
    } else
    {
      p = ViewUtil.loadAniIfMissing(null, this.stats.aniPath, skinMode, true);
    }
    this.init(p, this.stats.speed, startX, startY, 0, facing);

    // Type ids 56 and 57 are rooted and 58 is anchored; no other type sets these here.
    if (type == 56)
    {
      this.rooted = true;
    }
    if (type == 57)
    {
      this.rooted = true;
    }
    if (type == 58)
    {
      this.anchored = true;
    }

    // Turrets take their reach from their weapon's computeX, looking in the save first and in
    // WeaponRegistry otherwise; weapons of attackType 1 are skipped and the attack-table reach
    // stays.
    if (this instanceof TurretUnit)
    {
      int turretWeaponId = this.weaponId;
      if (turretWeaponId > 0)
      {
        Weapon w = GameSave.findWeaponById(turretWeaponId);
        if (w != null)
        {
          if (w.attackType != 1)
          {
            this.attackReach = (this.gunWeapon = (GunWeapon) w).computeX();
          }
        } else
        {
          Weapon registered = WeaponRegistry.createWeapon(this.weaponId);
          if (registered != null && registered.attackType != 1)
          {
            this.attackReach = (this.gunWeapon = (GunWeapon) registered).computeX();
          }
        }
      }
    }
    // Every unit without a turret gun gets a GunWeapon(11) whose speed field carries the attack
    // value.
    if (this.gunWeapon == null)
    {
      (this.gunWeapon = new GunWeapon(11)).speed = this.pathSpeed;
    }
    this.gunWeapon.owner = this;
    this.spawnTime = System.currentTimeMillis();

    this.ready = true;
    this.setupBehavior();
  }

  /**
   * True when e lies in the 90-degree sector the unit faces: facing 0 covers 45 to 134 degrees, 1
   * covers 225 to 314, 2 covers 135 to 224 and 3 the rest. A target at 100 degrees is in the cone
   * of facing 0 only.
   */
  private boolean inAttackCone(Actor e)
  {
    int angle = CommonUtil.angleBetween((int) this.posX, (int) this.posY, (int) e.posX, (int) e.posY);
    byte facing = this.sizeX;
    if (facing == 0)
    {
      if (angle >= 45 && angle < 135)
      {
        return true;
      }
    } else if (facing == 1)
    {
      if (angle >= 225 && angle < 315)
      {
        return true;
      }
    } else if (facing == 2)
    {
      if (angle >= 135 && angle < 225)
      {
        return true;
      }
    } else if (facing == 3 && (angle < 45 || angle >= 315 && angle < 360 || angle == 0))
    {
      return true;
    }
    return false;
  }

  /**
   * Runs each frame of an attack (layer 4): melee units damage around them with the attack value,
   * ranged units call shootAt, and attack modes -1 and -2 damage around them every frame and die
   * once the attack animation reaches its last frame.
   */
  private void stepAttack()
  {
    if (this.layer == 4)
    {
      int currentKind = this.attackKind;
      if (currentKind == 0)
      {
        this.alertAround(this.getPathSpeed(), this.actionSpeed);
        return;
      }
      if (currentKind != -1 && currentKind != -2)
      {
        shootAt(this.bulletItemId, this.attackReach);
        return;
      }
      this.alertAround(this.getPathSpeed(), this.actionSpeed);
      // 攻击动作结束
      if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
      {
        this.die();
      }
    }
  }

  /**
   * 计算Enemy专用的实时角度
   */
  private int aimAngleAt(int[] attackBox)
  {
    // Aims from the bullet spawn point, derived from facing and attackBox, at the middle of the
    // target's kind-2 bounds, or without those at a point half the sprite's height above its
    // position. Returns 0 after logging when attackBox is null.
    if (attackBox != null)
    {
      int[] dp = BulletManager.getSpawnPosition(this.sizeX, attackBox);
      Actor aimed = this.targetEntity;
      int tx = (int) aimed.posX;
      int ty = (int) aimed.posY - aimed.sprite.getBoundingBox()[3] / 2;
      int[] tbox = this.targetEntity.getIntBounds(2);
      if (tbox != null)
      {
        tx = tbox[0] + tbox[2] / 2;
        ty = tbox[1] + tbox[3] / 2;
      }
      return CommonUtil.angleBetween(dp[0], dp[1], tx, ty);
    }
    Log.debug("Enemy 计算远程攻击角度失败，攻击框为空");
    return 0; // 失败
  }

  /**
   * 掉落战利品
   */
  private void dropLoot()
  {
    // Turns the kill into rewards in this order: a coin value from health cap and attack, a share
    // moved to the diamond exchange store, recorded item drops, coin bags, queued drops, a diamond
    // payout, then element drops weighted by stats.skillRates.
    int type = this.typeId;
    // Type ids 54, 55, 57, 58 and 61, turret units and the noDrops cheat get no loot at all.
    if (type != 55 && type != 57 && type != 58 && type != 54 && type != 61)
    {
      if (this instanceof TurretUnit)
      {
        return;
      }
      if (!Cheats.noDrops)
      {
        // The base value is the health cap plus ten times the attack: cap 200 and attack 15 give
        // 350, and VIP adds vipMoneyDropRate percent of that.
        int totalValue = this.getHealthCap() + this.pathSpeed * 10;
        if (GameState.hasVip())
        {
          totalValue += GameConfig.vipMoneyDropRate * totalValue / 100;
        }
        // Modes 1 and 2 take their own percents; any other mode pays no coins, which zeroes every
        // value derived below.
        byte mode = GameSave.currentMode;
        int freshCoinValue;
        if (mode == 1)
        {
          freshCoinValue = totalValue * GameConfig.storyMoneyDropPercent / 100;
        } else if (mode == 2)
        {
          freshCoinValue = totalValue * GameConfig.survivMoneyDropPercent / 100;
        } else
        {
          freshCoinValue = 0;
        }
        byte diamondMode = GameSave.currentMode;
        int freshDiamondValue = diamondMode == 1 ? freshCoinValue * GameConfig.storyMoneyPercent / 100
            : diamondMode == 2 ? freshCoinValue * GameConfig.survivMoneyPercent / 100 : 0;

        // 玩家造成伤害占生命值的比例
        float exp1 = (float) playerDamage / this.getHealthCap();
        // exp1 is playerDamage divided by the health cap, so the percent below shrinks as the
        // player deals more: with a minimum of 40 and the player dealing half, expValue = 40 + 60
        // * 0.5 = 70.
        byte rewardMode = GameSave.currentMode;
        int expValue;
        if (rewardMode == 1)
        {
          int min = GameConfig.storyAmmoPercent;
          expValue = (int) (min + (100 - min) * (1.0F - exp1));
        } else if (rewardMode != 2)
        {
          expValue = 0;
        } else
        {
          int min = GameConfig.survivAmmoPercent;
          expValue = (int) (min + (100 - min) * (1.0F - exp1));
        }

        // rewardValue is the diamond share cut to expValue percent; part of it moves into the
        // exchange store as coinToDiamond, but only when diamondLimit is above 0.
        int rewardValue = freshDiamondValue * expValue / 100;
        int coinToDiamond;
        if (rewardValue > 0)
        {
          byte bankMode = GameSave.currentMode;
          if (bankMode == 1)
          {
            if (GameState.hasVip())
            {
              coinToDiamond = GameConfig.storyVipExchangeDiamondRate * rewardValue / 100;
            } else
            {
              coinToDiamond = GameConfig.storyExchangeDiamondRate * rewardValue / 100;
            }
          } else if (bankMode == 2)
          {
            if (GameState.hasVip())
            {
              coinToDiamond = GameConfig.survivVipExchangeDiamondRate * rewardValue / 100;
            } else
            {
              coinToDiamond = GameConfig.survivExchangeDiamondRate * rewardValue / 100;
            }
          } else
          {
            coinToDiamond = 0;
          }
        } else
        {
          coinToDiamond = 0;
        }
        if (coinToDiamond > 0)
        {
          if (GameState.hasVip())
          {
            if (this.diamondLimit > 0)
            {
              GameSave.exchangeDiamondStore += coinToDiamond;
            }
          } else if (this.diamondLimit > 0)
          {
            GameSave.exchangeDiamondStore += coinToDiamond;
          }
        }
        // What is left after the diamond share drops as coins, scaled by coinRate and never below
        // 0.
        int adjustedDrop = (rewardValue - coinToDiamond) * this.coinRate / 100;
        if (adjustedDrop < 0)
        {
          adjustedDrop = 0;
        }
        if (coinToDiamond > 0)
        {
          Log.debug("钻石兑换库增加=" + coinToDiamond + "/" + GameSave.exchangeDiamondStore);
        }
        int[] items = this.dropItems;
        // Spread for the VIP level 2 diamond piles below, raised to the diamond count between 16
        // and 64.
        int diamondPileSize = 16;
        // For each recorded pair, value = count * item value * itemRate / 100, then a random
        // percent between the min and max return rates: count 4, value 5, itemRate 50 and a 60
        // percent roll give 10 * 60 / 100 = 6, so 6 / 5 = 1 item.
        if (items != null && this.itemRate > 0)
        {
          for (int i = 0; i < this.dropItems.length - 1; i += 2)
          {
            int itemID = this.dropItems[i];
            int count = this.dropItems[i + 1];
            short itemValue = (short) ItemManager.getEffectValue(itemID);
            int baseItemValue = count * itemValue * this.itemRate / 100;
            int finalDropNumbers;
            if (GameState.hasVip())
            {
              double random = Math.random();
              int max = GameConfig.vipAmmoReturnMaxRate;
              int min = GameConfig.vipAmmoReturnMinRate;
              finalDropNumbers = baseItemValue * ((int) ((max - min) * random) + min) / 100;
            } else
            {
              double random = Math.random();
              int max = GameConfig.ammoReturnMaxRate;
              int min = GameConfig.ammoReturnMinRate;
              finalDropNumbers = baseItemValue * ((int) (random * (max - min)) + min) / 100;
            }
            // Ids 100 and 200 drop nothing; ids 10, 11 and 14 to 18 become a random entry of
            // dropItemIds; any other id drops as its inventory slot, if it has one.
            if (itemID != 10 && itemID != 11 && itemID != 14 && itemID != 15 && itemID != 16 && itemID != 17 && itemID != 18)
            {
              if (itemID != 100 && itemID != 200)
              {
                int slot = ItemManager.getIdByCode(itemID);
                if (slot != -1)
                {
                  int dropNum = finalDropNumbers / itemValue;
                  if (dropNum > 0)
                  {
                    this.queueSpawn(slot, dropNum, 20);
                  } else
                  {
                    int random = (int) (Math.random() * 100.0);
                    if (GameState.hasVip())
                    {
                      if (random < GameConfig.vipDropOneAmmoRate)
                      {
                        this.queueSpawn(slot, 1, 20);
                      }
                    } else if (random < GameConfig.dropOneAmmoRate)
                    {
                      this.queueSpawn(slot, 1, 20);
                    }
                  }
                }
              }
            } else
            {
              double tempnumber = Math.random();
              short[] ids = Enemy.dropItemIds;
              short finalSkillItem = ids[(int) (ids.length * tempnumber)];
              int dropSkillNum = finalDropNumbers / itemValue;
              if (dropSkillNum > 0)
              {
                this.queueSpawn(finalSkillItem, dropSkillNum, 20);
              } else
              {
                int random = (int) (Math.random() * 100.0);
                if (GameState.hasVip())
                {
                  if (random < GameConfig.vipDropOneAmmoRate)
                  {
                    this.queueSpawn(finalSkillItem, 1, 20);
                  }
                } else if (random < GameConfig.dropOneAmmoRate)
                {
                  this.queueSpawn(finalSkillItem, 1, 20);
                }
              }
            }
          }
        }
        // Boss-style payout for diamondLimit -1: the store is set to whole multiples of coinCap
        // from the recorded drops' value times diamondBossReturnRate, plus coinCap * 50 * exp1.
        // With coinCap 100, a scaled drop value of 120 and exp1 0.5, that is (120 + 2500) / 100 =
        // 26 diamonds, stored as 2600.
        if (this.diamondLimit == -1)
        {
          int coinValue1;
          if (this.dropItems != null)
          {
            int coinValue = 0;
            for (int i = 0; i < this.dropItems.length - 1; i += 2)
            {
              int itemID = this.dropItems[i];
              coinValue += this.dropItems[i + 1] * (short) ItemManager.getEffectValue(itemID);
            }
            coinValue1 = (int) (GameConfig.diamondBossReturnRate * coinValue);
          } else
          {
            coinValue1 = 0;
          }
          float eliteValue = coinValue1;
          int cap = GameState.coinCap;
          int coinCount = (int) (eliteValue + cap * 50 * exp1) / cap;
          if (coinCount >= 1)
          {
            GameSave.exchangeDiamondStore = coinCount * cap;
          }
        }

        Log.debug("敌人" + this.typeId + "预计掉落金币总价值=" + adjustedDrop);
        Log.debug("最终获得金币总价值=" + adjustedDrop);

        if (adjustedDrop > 0)
        {
          // 最少16个，最多70个掉落物
          int dropCount;
          if (adjustedDrop < 16)
          {
            dropCount = 16;
          } else
          {
            dropCount = adjustedDrop;
          }
          if (dropCount > 70)
          {
            dropCount = 70;
          }
          // Coins drop in bags of adjustedDrop / coinMaxBag, at least 1, until the value runs out:
          // 250 with coinMaxBag 10 gives ten bags of 25, all spread over 70.
          int subtotal = adjustedDrop / GameConfig.coinMaxBag;
          if (subtotal <= 0)
          {
            subtotal = 1;
          }
          do
          {
            int[] dropInfo = new int[2];
            dropInfo[0] = 1;
            if (adjustedDrop > 0)
            {
              if (adjustedDrop > subtotal)
              {
                dropInfo[1] = subtotal;
                adjustedDrop -= subtotal;
              } else
              {
                dropInfo[1] = adjustedDrop;
                adjustedDrop = 0;
              }
            }
            // 迷宫进度足够或会员开启时进入磁吸模式
            boolean magnet = GameScreen2.mazeMap.frontCount() > GameConfig.maxItemsOnGround
                || GameState.hasVip() && GameConfig.vipAutoPickupCoin;
            ItemDropManager.startTask(dropInfo, (int) this.posX, (int) this.posY, dropCount, magnet);
          } while (adjustedDrop > 0);
        }
        // Queued ammo and item drops spawn as one pile each, holding the queued count.
        if (this.pendingAttacks != null)
        {
          for (int i = 0; i < this.pendingAttacks.size(); i++)
          {
            int[] action = this.pendingAttacks.get(i);
            int itemId = action[0];
            int total = action[1];
            this.spawnDrops(itemId, total, total);
          }
        }
        boolean kjdb_mark;
        // The first story-mode kill of a boss type tops the exchange store up to coinCap so that a
        // diamond drop follows.
        if (this.collectible && GameSave.currentMode == 1 && !GameSave.isBossKilled(this.typeId))
        {
          int bank = GameSave.exchangeDiamondStore;
          int cap = GameState.coinCap;
          if (bank < cap)
          {
            GameSave.exchangeDiamondStore = cap;
          }
          kjdb_mark = true;
        } else
        {
          kjdb_mark = false;
        }
        // Diamonds drop for the boss-style payout, for the first boss kill, or once a unit with a
        // positive limit finds the store holding at least coinCap.
        boolean dropDiamonds = kjdb_mark
            || this.diamondLimit > 0 && GameSave.exchangeDiamondStore >= GameState.coinCap;
        if (this.diamondLimit == -1 || dropDiamonds)
        {
          // VIP level 2 turns the store into store / coinCap diamonds, capped by diamondLimit and
          // spread over at most dropDiamondMaxBag piles: 23 diamonds with 10 piles give ten piles
          // of 2 and one more pile of 3. A store below coinCap drops nothing and is kept.
          if (GameState.hasVip() && GameState.vipLevel == 2)
          {
            boolean ishuyuan = GameConfig.vipAutoPickupDiamond;
            if (GameSave.exchangeDiamondStore >= GameState.coinCap)
            {
              int finalDiamond = GameSave.exchangeDiamondStore / GameState.coinCap;
              int limit = this.diamondLimit;
              if (limit > 0 && finalDiamond > limit)
              {
                finalDiamond = limit;
              }
              int maxPiles = GameConfig.dropDiamondMaxBag;
              int finalDiamondAmount;
              int yyReminder;
              if (finalDiamond > maxPiles)
              {
                finalDiamondAmount = finalDiamond / maxPiles;
                yyReminder = finalDiamond - finalDiamondAmount * maxPiles;
                finalDiamond = maxPiles;
              } else
              {
                yyReminder = 0;
                finalDiamondAmount = 1;
              }
              if (finalDiamond >= 16)
              {
                diamondPileSize = finalDiamond;
              }
              if (diamondPileSize > 64)
              {
                diamondPileSize = 64;
              }
              for (int i = 0; i < finalDiamond; i++)
              {
                ItemDropManager.startTask(new int[]{3, finalDiamondAmount}, (int) this.posX, (int) this.posY, diamondPileSize, ishuyuan);
              }
              if (yyReminder > 0)
              {
                ItemDropManager.startTask(new int[]{3, yyReminder}, (int) this.posX, (int) this.posY, diamondPileSize, ishuyuan);
              }
              GameSave.exchangeDiamondStore = 0;
            }
          } else
          {
            boolean ishuyuanone = GameState.hasVip() && GameState.vipLevel == 1 ? GameConfig.vipAutoPickupDiamond : false;
            int[] dropInfo = {3, 1};
            GameSave.exchangeDiamondStore = 0;
            ItemDropManager.startTask(dropInfo, (int) this.posX, (int) this.posY, 0, ishuyuanone);
          }
        }
        // 元素掉落
        UnitStats unitStats = this.stats;
        if (unitStats != null && unitStats.skillRates != null)
        {
          int randomValue = (int) (Math.random() * 10000.0);
          int[] counts = GameSave.currentStats;
          float type1DropR = (float) counts[1] / counts[0];
          float type2DropR = (float) counts[0] / GameConfig.getMaxHp();
          float type3DropR = (float) GameSave.currentStats[2] / GameConfig.getMaxMp();
          int tempDroptype = 0;
          for (int i = 0; i < this.stats.skillRates.length - 1; i += 2)
          {
            int[] drops = this.stats.skillRates;
            int sign_code = drops[i];
            int settingDrop = drops[i + 1] + tempDroptype;
            if (ItemManager.getItemCount(sign_code) + GameScreen2.mazeMap.countSpecial(sign_code) >= GameConfig.dropItemAmountLimit)
            {
              // 已达上限的元素不占概率
              settingDrop = tempDroptype;
            } else if (randomValue >= tempDroptype && randomValue < settingDrop)
            {
              // A rolled code is still skipped once its ratio of GameSave.currentStats reaches its
              // GameConfig rate: codes 1 to 3 use currentStats[1] / currentStats[0], codes 5 to 7
              // and 11 use currentStats[0] against getMaxHp, and codes 8 to 10 and 12 use
              // currentStats[2] against getMaxMp.
              boolean forbiddenAddSign = (sign_code == 1 || sign_code == 2 || sign_code == 3)
                  && type1DropR >= GameConfig.dropAddHpItemRate;
              if ((sign_code == 5 || sign_code == 6 || sign_code == 7 || sign_code == 11)
                  && type2DropR >= GameConfig.dropAddMaxHpItemRate)
              {
                forbiddenAddSign = true;
              }
              if ((sign_code == 8 || sign_code == 9 || sign_code == 10 || sign_code == 12)
                  && type3DropR >= GameConfig.dropAddMaxMpItemRate)
              {
                forbiddenAddSign = true;
              }
              if (!forbiddenAddSign)
              {
                this.spawnDrops(sign_code, 1, 1);
              }
            }
            tempDroptype = settingDrop;
          }
        }
        // The kill is recorded only after the diamond check above has read isBossKilled, so the
        // first-kill bonus applies once per type.
        if (GameSave.currentMode == 1 && this.collectible && !GameSave.isBossKilled(this.typeId))
        {
          GameSave.addBossKilled(this.typeId);
          this.spawnDrops(51, 1, 1);
        }
      }
    }
  }

  /**
   * Draws a bar two thirds of the bounds width, centred on posX and 3 units above the bounds
   * height, over a black frame one unit larger; green for turrets, red for enemies. The fill is
   * width * health / cap: width 60, health 30 and cap 120 give 15.
   */
  private void drawHealthBar(Graphics g)
  {
    int[] box = this.boundsRect;
    if (box != null)
    {
      int healthWidth = box[2] * 2 / 3;
      int barX = (int) (this.posX - healthWidth / 2);
      int barY = (int) (this.posY - box[3] - 3.0F);
      int color;
      if (this instanceof TurretUnit)
      {
        color = 0x00ff00;
      } else
      {
        color = 0xff0000;
      }

      g.setColor(0);
      g.fillRect(barX - 1, barY - 1, healthWidth + 2, 5);
      g.resetColor();

      // After a damaging hit the fill turns white on every third tick for 15 frames, then the flag
      // clears.
      if (this.healthFlashing)
      {
        int tick = ++this.healthFlashTick;
        if (--this.healthFlashFrames > 0)
        {
          if (tick % 3 < 2)
          {
            g.setColor(color);
          } else
          {
            g.setColor(0xffffff);
          }
        } else
        {
          g.setColor(color);
          this.healthFlashing = false;
        }
      } else
      {
        g.setColor(color);
      }

      g.fillRect(barX, barY, (int) ((float) healthWidth * this.health / this.getHealthCap()), 3);
      // The shield is drawn in white over the same row, scaled by shield / maxShield, and blinks
      // the same way while shieldFlashing is set.
      if (this.shield > 0.0)
      {
        g.setColor(0xffffff);
        if (this.shieldFlashing)
        {
          if (++this.shieldFlashTick % 3 < 2)
          {
            g.fillRect(barX, barY, (int) (healthWidth * this.shield / this.maxShield), 3);
          }
        } else
        {
          g.fillRect(barX, barY, (int) (healthWidth * this.shield / this.maxShield), 3);
        }
      }
      g.resetColor();
    }
  }

  /**
   * Splits totalValue into totalValue / pileCount piles of pileCount, plus one pile with the
   * remainder: 23 in piles of 5 gives four piles of 5 and one of 3. The spread is a sixth of the
   * pile count, at least 8. Items fly to the player when ground items exceed maxItemsOnGround or
   * VIP item auto-pickup is on.
   */
  private void spawnDrops(int itemID, int totalValue, int pileCount)
  {
    int value = totalValue / pileCount;
    int subtotal = totalValue % pileCount;

    int dropCount = value / 6;
    if (dropCount < 8)
    {
      dropCount = 8;
    }

    for (int i = 0; i < value; i++)
    {
      int[] dropInfo = {2, itemID, pileCount};
      boolean magnet = GameScreen2.mazeMap.frontCount() > GameConfig.maxItemsOnGround;
      if (GameState.hasVip() && GameConfig.vipAutoPickupItem)
      {
        magnet = true;
      }
      ItemDropManager.startTask(dropInfo, (int) this.posX, (int) this.posY, dropCount, magnet);
    }
    if (subtotal > 0)
    {
      int[] dropInfo = {2, itemID, subtotal};
      boolean magnet = GameScreen2.mazeMap.frontCount() > GameConfig.maxItemsOnGround;
      if (GameState.hasVip() && GameConfig.vipAutoPickupItem)
      {
        magnet = true;
      }
      ItemDropManager.startTask(dropInfo, (int) this.posX, (int) this.posY, dropCount, magnet);
    }
  }

  /**
   * Decides whether the unit keeps a target this frame, storing the distance in zOrder; a fixed
   * path counts as having one. A live BattleActor target is kept within maxRange, within
   * sightRange inside the facing cone, or while provoked under chaseRange; otherwise both it and
   * provoked are dropped.
   */
  private boolean acquireTarget()
  {
    if (this.fixedPath != null) // 正在寻路
    {
      return true;
    }

    updateTargetDistance();

    Actor current = this.targetEntity;
    if (current == null)
    {
      return false;
    }
    if (current.collidable)
    {
      boolean forbidden;
      if (current.type == 1 && ((BattleActor) current).layer != 10)
      {
        int distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) current.posX, (int) current.posY);
        this.zOrder = distance;
        if (distance <= this.maxRange
            || distance <= this.sightRange && inAttackCone(this.targetEntity)
            || this.provoked && this.zOrder < this.chaseRange)
        {
          forbidden = true; // 锁定目标
        } else
        {
          this.provoked = false;
          this.targetEntity = null;
          forbidden = false;
        }
      } else
      {
        forbidden = false;
      }

      // 处理机械单位
      Actor machine = this.targetEntity;
      // Machine targets not in state 2 get the same range test; out of range they return false
      // unless provoked within chaseRange, but they stay in targetEntity.
      if (machine != null && machine.type == 13 && ((Machine) machine).state != 2)
      {
        Actor aimed = this.targetEntity;
        int distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) aimed.posX, (int) aimed.posY);
        this.zOrder = distance;
        if (distance > this.maxRange && (distance > this.sightRange || !inAttackCone(this.targetEntity)))
        {
          if (this.provoked && this.zOrder < this.chaseRange)
          {
            return true;
          }
          this.provoked = false;
          return forbidden;
        }
        return true;
      }
      return forbidden;
    }
    return false;
  }

  /**
   * 获取指定动作所有帧的攻击框（无重复）
   */
  private int[] gatherTileIds(int type)
  {
    // Collects the values of the kind-3 bounds of every frame of the given track into one array,
    // each value once, for rectsIntersect and aimAngleAt; the result is null when no frame has
    // such bounds.
    int[] idArr = null;
    for (int i = 0; i < this.sprite.getTrackFrameCount(type); i++)
    {
      int[] box = getIntBoundsFor(type, i, 3);
      if (box != null)
      {
        for (int j = 0; j < box.length; j++)
        {
          idArr = CommonUtil.addUnique(idArr, box[j]);
        }
      }
    }
    return idArr;
  }

  private void updateGuardTimer()
  {
    // Type id 54 only: the first call starts a 5-second timer, after which track 28 plays; when
    // that track reaches its last frame, a type 55 enemy spawns at the same place and facing, and
    // this one is removed.
    if (this.typeId == 54 && this.layer != 10)
    {
      if (this.guardTimerStart == 0L)
      {
        this.guardDelay = 5;
        this.guardTimerStart = System.currentTimeMillis();
        return;
      }
      if (this.sprite.getTrackIndex() != 28)
      {
        if (System.currentTimeMillis() - this.guardTimerStart >= this.guardDelay * 1000)
        {
          this.applyIdleState(28);
          return;
        }
      } else if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
      {
        // 动作结束后替换为新的怪物
        EnemySpawner.spawnSprite(55, (int) this.posX, (int) this.posY, this.sizeX, false);
        EnemySpawner.removeSprite(this);
      }
    }
  }

  private void drawOverlay(Graphics g)
  {
    Painter current = this.painter;
    if (current != null)
    {
      current.draw(g);
    }
  }

  private void queueSpawn(int itemId, int count, int pileSize)
  {
    // Queues a drop for dropLoot to spawn after its coin bags; the vector is created on first use.
    if (this.pendingAttacks == null)
    {
      this.pendingAttacks = new Vector<>();
    }
    this.pendingAttacks.add(new int[]{itemId, count, pileSize});
  }

  // 切换动画状态
  @Override
  public void setAnimState(int state)
  {
    // Once health is 0, only the death state 10 is accepted, so a dead unit cannot be put back
    // into another animation. States map to facing modes 0→0, 1→1, 11→2, 5→3, 10→4, 3→5 and 4→6;
    // state 12 replays customAction from frame 0, and other values change only layer and the speed
    // level.
    if (this.health <= 0 && state != 10)
    {
      return;
    }
    this.layer = state;
    if (state == 0)
    {
      this.setFacingDirection(0);
    } else if (state == 1)
    {
      this.setFacingDirection(1);
    } else if (state == 11)
    {
      this.setFacingDirection(2);
    } else if (state == 3)
    {
      this.setFacingDirection(5);
    } else if (state == 4)
    {
      this.setFacingDirection(6);
    } else if (state == 5)
    {
      this.setFacingDirection(3);
    } else if (state == 10)
    { // 死亡
      this.setFacingDirection(4);
    } else if (state == 12)
    {
      this.sprite.setTrackIndex(this.customAction);
      this.sprite.setFrameIndex(0);
    }
    this.setSpeedLevel(this.layer);
  }

  @Override
  public void spawnAttack(Turret2 source, int damage, int hitX, int hitY, int knockback, int hitAnimation, int[] hitFrames, float forcedIndex)
  {
    // Applies one hit; dead units and the ignoreHits cheat take nothing. Damage passes, in order,
    // the shield, the immunity lists, the kill cheats and the instant-kill roll. It then ends
    // either in a zero-damage flinch or in a health loss with kill bookkeeping, a hit effect and
    // knockback.
    if (this.layer != 10 && !Cheats.ignoreHits)
    {
      Actor attacker;
      boolean punctureAttack;
      int bulletKind;
      int visualState;
      int punctureDefence;
      int shieldRate;
      int damageKind;
      boolean critLike;
      if (source != null)
      {
        attacker = source.owner;
        // An enemy with no target and no fixed path turns on the BattleActor that hit it, unless
        // it only attacks the player.
        if (attacker instanceof BattleActor && this.fixedPath == null
            && this.targetEntity == null
            && this.behaviorType != TYPE_PLAYER_ONLY)
        {
          this.targetEntity = attacker;
        }
        // Hits from turret units count as shield-piercing and ignore the weapon's shield rate.
        punctureAttack = attacker instanceof TurretUnit;
        bulletKind = source.ammoId;
        Weapon w = source.data;
        if (w != null)
        {
          damageKind = w.attackType;
          visualState = w.typeId;
          punctureDefence = w.bonusA;
          shieldRate = w.bonusB;
        } else
        {
          shieldRate = 100;
          damageKind = 0;
          visualState = 0;
          punctureDefence = 0;
        }
        // Flag bit 2 of the source also makes the hit shield-piercing.
        critLike = CommonUtil.hasFlag(source.flagBytes, 2);
      } else
      {
        shieldRate = 100;
        damageKind = 0;
        critLike = false;
        visualState = 0;
        punctureDefence = 0;
        punctureAttack = false;
        bulletKind = 0;
        attacker = null;
      }
      this.shieldFlashing = false;
      this.healthFlashing = false;
      if (this.layer != 10 && this.collidable && damage > 0 && !this.isInvulnerable())
      {
        boolean shieldHit;
        if (this.kind == Actor.KIND_TWO && this.shield > 0.0)
        {
          double currentShield = this.shield;
          if (punctureAttack)
          {
            shieldRate = 100;
          }
          // Only piercing hits wear the shield. A hit of at least maxShield removes (hit -
          // maxShield) * shieldRate / 100 * antiShellRate / 1000, never less than armorMinRate,
          // and smaller hits remove armorMinRate. Damage 150, maxShield 100, rate 100 and
          // antiShellRate 500 remove 25.
          if (critLike || punctureDefence == 1 || punctureAttack)
          {
            double hit = damage;
            double shieldMax = this.maxShield;
            if (hit >= shieldMax)
            {
              double effectDamage = (hit - shieldMax) * shieldRate / 100.0 * GameConfig.antiShellRate / 1000.0;
              double minDamage = GameConfig.armorMinRate; // 最小数值
              this.shield = currentShield - (effectDamage <= minDamage ? minDamage : effectDamage);
              this.shieldFlashing = true;
            } else
            {
              this.shield = currentShield - GameConfig.armorMinRate;
              this.shieldFlashing = true;
            }
            if (this.shield < 0.0)
            {
              this.shield = 0.0;
            }
            shieldHit = true;
          } else
          {
            shieldHit = false;
          }
        } else
        {
          shieldHit = false;
        }
        boolean allowStun;
        // Any shield left after that zeroes the damage, and the unit may flinch only if the shield
        // itself was worn down; only the later kill cheats and instant-kill roll can still set a
        // damage.
        if (this.kind == Actor.KIND_TWO && this.shield > 0.0)
        {
          damage = 0;
          allowStun = shieldHit;
        } else
        {
          allowStun = true;
        }
        if (this.kind == Actor.KIND_TWO)
        {
          int[] immuneTypes = this.immuneWeaponTypes;
          if (immuneTypes != null && CommonUtil.contains(immuneTypes, visualState))
          {
            this.shieldFlashing = false;
            damage = 0;
            allowStun = false;
          }
          int[] immuneKinds = this.immuneBulletKinds;
          if (immuneKinds != null && CommonUtil.contains(immuneKinds, bulletKind))
          {
            this.shieldFlashing = false;
            damage = 0;
            allowStun = false;
          }
        }
        if (Cheats.oneHitKill && attacker == GameSave.playerStats)
        {
          damage = this.health;
        }
        boolean guiMode = this instanceof TurretUnit;
        if (guiMode && Cheats.turretOneHit)
        {
          damage = this.health;
        }
        // Type ids 3 to 11 hit by the player die outright with a chance of weaponSkillMaxHeadRate
        // * calcLevelBonus(weapon attack type) / 100 percent.
        if (this.kind == Actor.KIND_TWO)
        {
          int type = this.typeId;
          if (type >= 3 && type <= 11 && attacker == GameSave.playerStats)
          {
            int chance = GameSave.calcLevelBonus(damageKind);
            int cchance = GameConfig.weaponSkillMaxHeadRate * chance / 100;
            if ((int) (Math.random() * 100.0) < cchance)
            {
              damage = this.health;
            }
          }
        }
        int index;
        // forcedIndex, when non-zero, is passed on as the effect and knockback index.
        if (forcedIndex != 0.0F)
        {
          index = (int) forcedIndex;
        } else
        {
          index = 0;
        }
        // For a hit with no damage left, attack-type 3 simple weapons on a KIND_TWO unit make it
        // flinch with effect 2 and knockback; other hits make it flinch only when allowed. In each
        // case the health bar flashes if enemy health display is on.
        if (damage <= 0 && this.health > 0)
        {
          if (source != null && source instanceof SimpleWeapon)
          {
            Turret2 sw = (SimpleWeapon) source;
            if (this.kind == Actor.KIND_TWO)
            {
              Weapon w = sw.data;
              if (w != null && w.attackType == 3)
              {
                if (this.knockbackForce != 0)
                {
                  // Knockback is scaled by resistance: 20 with knockbackResist 4 moves the unit 20
                  // * 6 / 10 = 12.
                  this.moveToCell(knockback * (10 - this.knockbackResist) / 10, index);
                }
                this.provoked = true;
                if (GameState2.showEnemyHp)
                {
                  this.flashHealthBar();
                }
                this.loadBattleEffect(2, index, hitFrames);
                return;
              }
            }
          }
          if (allowStun)
          {
            this.loadBattleEffect(hitAnimation, index, hitFrames);
            if (this.knockbackForce != 0)
            {
              this.moveToCell(knockback * (10 - this.knockbackResist) / 10, index);
            }
            this.provoked = true;
            if (GameState2.showEnemyHp)
            {
              this.flashHealthBar();
              return;
            }
          } else if (GameState2.showEnemyHp)
          {
            this.flashHealthBar();
            return;
          }
        } else
        {
          this.healthFlashing = true;
          this.healthFlashFrames = 15;
          // Damage passes GameScreen2.limitDamage and is clamped to the health left, so the
          // tallies below never exceed the health lost.
          int finalDamage = GameScreen2.limitDamage(this, damage);
          int currentHealth = this.health;
          if (finalDamage > currentHealth)
          {
            finalDamage = currentHealth;
          }
          this.health = currentHealth - finalDamage;
          if (bulletKind == 100)
          {
            this.turretDamage += finalDamage;
          } else if (bulletKind != 200 && bulletKind != 201)
          {
            this.otherDamage += finalDamage;
          } else
          {
            this.playerDamage += finalDamage;
          }
          // Each damaging player hit records its bullet kind as a future drop through recordKill.
          if (source != null && source.owner == GameSave.playerStats)
          {
            recordKill(bulletKind);
          }
          if (this.health <= 0)
          {
            // 击杀统计
            if (source != null)
            {
              Actor owner = source.owner;
              if (owner == GameSave.playerStats)
              {
                // Player kills with a weapon of attack type 1 or more, except for type ids 54, 55,
                // 57 and 58, add to weaponKills[type - 1], add 10 to the scaled count and record
                // the enemy type.
                if (damageKind > 0)
                {
                  int type = this.typeId;
                  if (type != 57 && type != 58 && type != 54 && type != 55)
                  {
                    int[] killCounts = GameSave.weaponKills;
                    int slot = damageKind - 1;
                    killCounts[slot]++;
                    GameSave.weaponKillsScaled[slot] += 10;
                    GameSave.addKilledEnemy(type);
                  }
                }
                BattleActor player = GameSave.playerStats;
                if (this == player.backupTarget)
                {
                  player.backupTarget = null;
                }
              } else if (owner instanceof TurretUnit)
              {
                WeaponManager.addTimer(((TurretUnit) owner).id, 1);
                WeaponManager.addExperience(((TurretUnit) source.owner).id, this.killReward);
              }
            }
            // A destroyed turret unit is removed from UnitManager, and its weapon is put back in
            // its WeaponManager slot.
            if (guiMode)
            {
              UnitManager.removeUnitById(this.id);
              WeaponManager.placeWeapon(this.id);
            }
            this.die();
          } else
          {
            // Damage window: hits are summed from lastHitTime, the sum restarts once
            // damageWindowSeconds have passed, and both clear when the sum reaches
            // damageWindowPercent of the cap. With cap 1000 and 20 percent, hits of 150 and 100
            // inside the window clear it at 250.
            if (this.damageWindowPercent > 0)
            {
              if (this.lastHitTime == 0L)
              {
                this.lastHitTime = System.currentTimeMillis();
              } else if (System.currentTimeMillis() - this.lastHitTime >= this.damageWindowSeconds * 1000)
              {
                this.lastHitTime = System.currentTimeMillis();
                this.recentDamage = 0;
              }
              if ((this.recentDamage += finalDamage) * 100 / this.getHealthCap() >= this.damageWindowPercent)
              {
                this.lastHitTime = 0L;
                this.recentDamage = 0;
              }
            }
            if (this.kind == Actor.KIND_TWO && GameSave.playerStats.getActiveItemType() == 1)
            {
              ViewUtil.randomInRange(0, 100);
            }
            if (this.knockbackForce != 0)
            {
              this.moveToCell((10 - this.knockbackResist) * knockback / 10, index);
            }
            this.provoked = true;
            // A damaged turret reports its remaining health to WeaponManager.
            if (guiMode)
            {
              WeaponManager.updateLevel(this.id, this.health);
            }
            if (GameState2.showEnemyHp)
            {
              this.flashHealthBar();
            }
          }
          // A simple weapon plays its hit sound while soundPlayed is false; the weapon's bulletId
          // sound also plays and, when present, sets soundPlayed, so later targets of the same
          // source stay silent.
          if (source != null && source instanceof SimpleWeapon)
          {
            Turret2 sw = (SimpleWeapon) source;
            if (!source.soundPlayed)
            {
              SoundRegistry.playEffect(source.hitSoundId);
              Weapon w = source.data;
              if (w != null)
              {
                int hitSound = w.bulletId;
                if (hitSound > 0)
                {
                  SoundRegistry.playEffect(hitSound);
                  source.soundPlayed = true; // 只播放一次
                }
              }
            }
            if (this.kind == Actor.KIND_TWO)
            {
              Weapon w = sw.data;
              if (w != null && w.attackType == 3)
              {
                this.loadBattleEffect(2, index, hitFrames);
                return;
              }
            }
          }
          this.loadBattleEffect(hitAnimation, index, hitFrames);
        }
      }
    }
  }

  public boolean isInvulnerable()
  {
    // TYPE_LEAP_BEAM units take no damage except while in beam mode (shieldValue 2).
    return this.behaviorType == TYPE_LEAP_BEAM && this.shieldValue != 2;
  }

  public void die()
  {
    // Health is zeroed first, and setAnimState(10) is still accepted at zero health. Mode 2
    // dispatches a death event before the loot, the unit leaves the maze map, and deathTime starts
    // the removal wait in removeWhenDone. Story-mode KIND_TWO kills count toward tasks.
    this.health = 0;
    if (GameSave.isMode(2))
    {
      EventDispatcher.dispatch(SequenceCounter.sequence, new Object[]{this});
    }
    this.dropLoot();
    this.setAnimState(10);
    GameScreen2.mazeMap.removeSprite(this);
    this.deathTime = System.currentTimeMillis();
    // 统计死亡数量
    if (this.kind == Actor.KIND_TWO && GameSave.isMode(1))
    {
      TaskManager.onEnemyKilled(this.typeId);
    }
    GameSave.isMode(2);
  }

  public boolean tryAttack(boolean isSelfInTarget, boolean isFrontal)
  {
    // Checks whether the target can be hit from here and, if so, faces it in 4 directions. Attack
    // boxes come from every frame of track 24 + direction, or 28 + direction for canSpecial units.
    // Melee needs them to overlap the target's kind-2 bounds; mode -1 the same with isSelfInTarget
    // false; mode -2 the kind-1 bounds; ranged needs a bullet, zOrder within attackReach and
    // isFrontal false. With no attack boxes there is no attack.
    Actor current = this.targetEntity;
    boolean success = false;
    if (current == null)
    {
      return false;
    }
    if (!current.collidable)
    {
      return false;
    }

    byte i = ViewUtil.directionIndex4(CommonUtil.directionAngle((int) this.posX, (int) this.posY, (int) current.posX, (int) current.posY));

    int[] attackTiles;
    if (this.canSpecial)
    {
      attackTiles = this.gatherTileIds(i + 28);
    } else
    {
      attackTiles = this.gatherTileIds(i + 24);
    }

    if (attackTiles != null)
    {
      int currentKind = this.attackKind;
      if (currentKind == 0)
      {
        if (ViewUtil.rectsIntersect(attackTiles, this.targetEntity.getIntBounds(2)))
        {
          success = true;
        }
      } else if (currentKind == -1)
      {
        if (!isSelfInTarget && ViewUtil.rectsIntersect(attackTiles, this.targetEntity.getIntBounds(2)))
        {
          success = true;
        }
      } else if (currentKind == -2)
      {
        if (!isSelfInTarget && ViewUtil.rectsIntersect(attackTiles, this.targetEntity.getIntBounds(1)))
        {
          success = true;
        }
      } else
      { // 远程攻击距离判断
        if (this.bulletItemId > 0 && this.zOrder <= this.attackReach && !isFrontal)
        {
          success = true;
        }
      }
    }
    if (success)
    {
      this.setDirection(i);
    }
    return success;
  }

  public boolean canMove()
  {
    return !this.rooted;
  }

  // 发射子弹
  public void shootAt(int bulletType, int range)
  {
    // Fires one bullet of bulletType with the given range from the spawn point of the attack box
    // along aimAngle, at most once per track/frame pair. Turret units first take one item of their
    // ammo from the inventory and fire nothing when it is empty. With no attack box on this frame
    // nothing fires, but the frame is still recorded.
    int[] box = getIntBounds(3);
    if (box != null)
    {
      int lastAction = this.lastShotAction;
      if (lastAction == 0 && this.lastShotFrame == 0)
      {
        this.lastShotAction = this.sprite.getTrackIndex();
        this.lastShotFrame = this.sprite.getFrameIndex();
      } else
      {
        // 同一帧只发射一次
        if (lastAction == this.sprite.getTrackIndex() && this.lastShotFrame == this.sprite.getFrameIndex())
        {
          return;
        }
        this.lastShotAction = this.sprite.getTrackIndex();
        this.lastShotFrame = this.sprite.getFrameIndex();
      }
      if (!(this instanceof TurretUnit))
      {
        int sound = this.shotSoundId;
        if (sound > 0)
        {
          SoundRegistry.playEffect(sound);
        }
        int[] origin = BulletManager.getSpawnPosition(this.sizeX, box);
        BulletManager.spawnBullet(bulletType, this.gunWeapon, this.actionSpeed, range, origin[0], origin[1], this.aimAngle, this, this.targetEntity);
        return;
      }
      // 炮台需要消耗子弹
      int slot = ItemManager.getIdByCode(this.bulletItemId);
      if (ItemManager.getItemCount(slot) > 0)
      {
        ItemManager.removeItem(slot, 1);
        int sound = this.shotSoundId;
        if (sound > 0)
        {
          SoundRegistry.playEffect(sound);
        }
        int[] origin = BulletManager.getSpawnPosition(this.sizeX, box);
        BulletManager.spawnBullet(bulletType, this.gunWeapon, this.actionSpeed, range, origin[0], origin[1], this.aimAngle, this, this.targetEntity);
      }
      return;
    }
    this.lastShotAction = this.sprite.getTrackIndex();
    this.lastShotFrame = this.sprite.getFrameIndex();
  }

  // 更新动作
  public void updateAI()
  {
    // Normal AI step. With interaction allowed, the unit free, and no attack, flinch or custom
    // animation playing, it either starts an attack (layer 4), once tryAttack succeeds and it is
    // the unit's turn, or moves with the inherited updateAi. Breaking out of the labelled block
    // still advances an attack in progress below.
    attack:
    {
      if (GameScreen2.canInteract() && GameScreen2.isMainView() && !this.busy && this.aiEnabled)
      {
        int current = this.layer;
        if (current != 4 && current != 11 && current != 12)
        {
          if (this.acquireTarget())
          {
            boolean isFrontal;
            boolean inTarget;
            if (this.targetEntity != null)
            {
              // isFrontal is tested only when the target is within attackReach.
              if (this.hasSize() && this.zOrder <= this.attackReach)
              {
                isFrontal = isBlockedByTarget();
              } else
              {
                isFrontal = false;
              }
              int currentKind = this.attackKind;
              // Attack modes -1 and -2 also test whether the straight line to the target is
              // blocked.
              if (currentKind == -1 || currentKind == -2)
              {
                Actor aimed = this.targetEntity;
                inTarget = Actor.isRectBlocked(this, this.posX, this.posY, aimed.posX, aimed.posY);
              } else
              {
                inTarget = false;
              }
            } else
            {
              isFrontal = false;
              inTarget = false;
            }
            if (this.fixedPath == null && this.tryAttack(inTarget, isFrontal))
            {
              if (this.isMyTurn())
              {
                int currentKind = this.attackKind;
                if (currentKind == 0)
                {
                  // Melee attacks wait wanderRange ms after lastWanderTime between swings.
                  if (System.currentTimeMillis() - this.lastWanderTime < this.wanderRange)
                  {
                    break attack;
                  }
                } else if ((currentKind != -1 || inTarget || isFrontal) && (currentKind != -2 || inTarget || isFrontal))
                {
                  if (isFrontal || this.targetEntity == null)
                  {
                    break attack;
                  }
                  int angle = this.getTargetDistance();
                  this.targetAngle = angle;
                  if (this.canSpecial)
                  {
                    this.setDirection(ViewUtil.directionIndex16(angle));
                  } else
                  {
                    this.setDirection(ViewUtil.directionIndex4(angle));
                  }
                  if (System.currentTimeMillis() - this.lastWanderTime < this.wanderRange)
                  {
                    break attack;
                  }
                  if (this.canSpecial)
                  {
                    this.aimAngle = aimAngleAt(gatherTileIds(this.sizeX + 28));
                  } else
                  {
                    this.aimAngle = aimAngleAt(gatherTileIds(this.sizeX + 24));
                  }
                  // 炮台没有子弹时不攻击
                  if (this instanceof TurretUnit && ItemManager.getItemCount(ItemManager.getIdByCode(this.bulletItemId)) <= 0)
                  {
                    break attack;
                  }
                }
                // This return also skips the attack-step code below for this frame.
                if (this.kind != Actor.KIND_ONE && System.currentTimeMillis() - this.spawnTime < GameConfig.enemyWaitTime)
                {
                  return;
                }
                int sound = this.attackSoundId;
                if (sound > 0)
                {
                  SoundRegistry.playEffect(sound);
                }
                this.setAnimState(4);
              }
            } else if (this.attackKind > 0 && this.bulletItemId == 0)
            {
              if (this.zOrder <= this.attackReach)
              {
                this.setAnimState(0);
              } else
              {
                this.updateAi();
              }
            } else
            {
              this.updateAi();
            }
          } else if (this.enemyTarget != null)
          {
            this.updateAi();
          } else
          {
            this.stopPath();
          }
        }
      } else
      {
        this.updateAi();
      }
    }
    // When the attack animation reaches its last frame, the wander timer resets and starts the
    // cooldown; the flinch state 11 returns to idle at its end.
    int current = this.layer;
    if (current == 4)
    {
      stepAttack();
      if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
      {
        this.resetWanderTimer();
        return;
      }
    } else if (current == 11 && this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
    {
      this.setAnimState(0);
    }
  }

  public void recordKill(int armorPiece)
  {
    // Counts one more drop of the given bullet kind in dropItems, appending a new {kind, 1} pair
    // the first time; 0 is ignored.
    if (armorPiece == 0)
    {
      return;
    }
    if (this.dropItems == null)
    {
      int[] created = new int[2];
      this.dropItems = created;
      created[0] = armorPiece;
      created[1] = 1;
      return;
    }
    // 检查是否重复
    for (int i = 0; i < this.dropItems.length - 1; i += 2)
    {
      if (this.dropItems[i] == armorPiece)
      {
        this.dropItems[i + 1]++;
        return;
      }
    }
    this.dropItems = CommonUtil.concat(this.dropItems, new int[]{armorPiece, 1});
  }

  public void removeWhenDone()
  {
    // A dead unit without a sprite is removed at once; with a sprite it is removed 2000 ms after
    // death only if it fades or the game is in mode 2, and otherwise it stays.
    if (this.sprite != null)
    {
      // 死亡2秒后移除
      if ((this.fadeAfterDeath || GameSave.isMode(2))
          && System.currentTimeMillis() - this.deathTime >= 2000L)
      {
        EnemySpawner.removeSprite(this);
      }
      return;
    }
    EnemySpawner.removeSprite(this);
  }

  public void takeTurn()
  {
    // The freeze cheat stops units that are not turrets, and dead units only wait for removal.
    // Turrets act every frame; enemies idle while interaction or the main view is off, and
    // otherwise act only on their turn, with the type 54 timer run between the AI and the special
    // checks.
    if (this instanceof TurretUnit || !Cheats.freezeEnemies)
    {
      if (this.layer == 10)
      {
        this.removeWhenDone();
        return;
      }
      if (this instanceof TurretUnit)
      {
        if (!this.specialActive)
        {
          this.updateAI();
          this.checkSpecial();
          return;
        }
        this.runSpecial();
        return;
      }
      if (!GameScreen2.canInteract() || !GameScreen2.isMainView())
      {
        this.setAnimState(0);
        return;
      }
      if (this.isMyTurn())
      {
        if (!this.specialActive)
        {
          this.updateAI();
          this.updateGuardTimer();
          this.checkSpecial();
          return;
        }
        this.runSpecial();
      }
    }
  }

  public byte actionGroupOf(int dir)
  {
    // Maps a track index to its action group: four tracks per group, except that canSpecial units
    // use eight-track groups from track 20. Track 28 gives 28 / 4 = 7, so (28 - 20) / 8 + 5 = 6;
    // track 36 gives 7.
    int dd = dir / 4;
    return (byte) (dd > 5 && this.canSpecial ? (dir - 20) / 8 + 5 : dd);
  }

  // 根据动作获得对应的方向
  @Override
  public byte frameToDirection(int state)
  {
    // Recovers the facing from a track index: a custom track keeps the current facing, the first
    // four groups use index mod 4, and canSpecial units use (index - 12) mod 8, so track 30 gives
    // facing 2.
    int current = this.sizeX;
    if (frameToState(state) == 12)
    {
      return (byte) current;
    }
    if (state / 4 <= 3)
    {
      return (byte) (state % 4);
    } else if (this.canSpecial)
    {
      return (byte) ((state - 12) % 8);
    } else
    {
      return (byte) (state % 4);
    }
  }

  public int getPathSpeed()
  {
    return this.pathSpeed;
  }

  public int getHealthCap()
  {
    // Turret units take their cap from WeaponManager.computeDamage for their slot id; everything
    // else uses maxHealth.
    if (this instanceof TurretUnit)
    {
      return WeaponManager.computeDamage(this.id);
    }
    return this.maxHealth;
  }

  public void setupBehavior()
  {
    // Prepares the fields of the chosen behaviour. For the skill types, stats.skillIds holds, in
    // order, seconds per charge, the charge cap, the distance threshold, two long-range roll
    // thresholds and the short-range roll threshold; entries 0 and 1 are read here.
    int type = this.behaviorType;
    if (type == TYPE_BURST)
    {
      this.burstAction = 7;
      this.burstBaseValue = this.knockbackForce;
      this.showEffect = true;
    } else if (type == TYPE_SHOW_EFFECT)
    {
      this.showEffect = true;
    } else if (type == TYPE_FLASH)
    {
      this.flashStartAction = 7;
      this.flashEndAction = 8;
      this.flashEnabled = true;
      this.showEffect = true;
    } else if (type == TYPE_HIDDEN)
    {
      // Hidden units start non-collidable, with their hiding time taken now.
      this.slotNumber = nextSlotId++;
      this.hiddenAction = 28;
      this.hiddenPhase = 1;
      this.hiddenSteps = 3;
      this.collidable = false;
      this.hiddenSince = System.currentTimeMillis();
      this.hiddenMode = true;
    } else if (type == TYPE_FOUR_WAY)
    {
      this.fourWayFirstAction = 28;
      this.fourWaySecondAction = 29;
      this.fourWayThirdAction = 30;
      this.fourWayFourthAction = 31;
      this.fourWayBaseValue = this.knockbackForce;
      this.showEffect = true;
    } else if (type == TYPE_SKILL || type == TYPE_TIMED_SKILL)
    {
      if (type == TYPE_TIMED_SKILL)
      {
        this.punctureStart = System.currentTimeMillis();
        this.punctureStep2 = 7;
        this.blinkAction = 8;
      } else
      {
        this.blinkAction = 7;
      }
      this.showEffect = true;
      int[] params = this.stats.skillIds;
      this.skillChargeSeconds = params[0];
      this.skillMaxCharges = params[1];
    }
    // 记录初始血量
    this.initialHealth = this.getHealthCap();
    this.showEffect = true;
  }

  // 仇恨检查
  public void findTarget()
  {
    // Rebuilds targetEntity each frame: turrets start from the player's backupTarget and enemies
    // from nothing. A dead BattleActor, a KIND_THREE one or a machine in state 2 is dropped. With
    // no target and no fixed path, the nearest live collidable BattleActor of another kind that is
    // not KIND_THREE is taken (only the player for TYPE_PLAYER_ONLY); turrets also consider
    // machines not in state 2, and ties keep the earlier entry.
    boolean isTurret = this instanceof TurretUnit;
    if (isTurret)
    {
      this.targetEntity = null;
      Actor locked = GameSave.playerStats.backupTarget;
      if (locked != null)
      {
        this.targetEntity = locked;
      }
    } else
    {
      this.targetEntity = null;
    }
    Actor current = this.targetEntity;
    if (current != null)
    {
      if (current.type == 1)
      {
        // 是否死亡
        if (((BattleActor) current).layer == 10)
        {
          this.targetEntity = null;
        }
        Actor checked = this.targetEntity;
        if (checked != null && checked.kind == Actor.KIND_THREE)
        {
          this.targetEntity = null;
        }
      }
      // 机械单位
      Actor machine = this.targetEntity;
      if (machine != null && machine.type == 13 && ((Machine) machine).state == 2)
      {
        this.targetEntity = null;
      }
    }

    Actor remaining = this.targetEntity;
    if (remaining == null && this.fixedPath == null)
    {
      TileMap mazeMap = GameScreen2.mazeMap;
      if (mazeMap != null && (remaining == null || ((BattleActor) remaining).layer == 10))
      {
        this.targetEntity = null;
        Actor[] arr = mazeMap.sprites;
        int closestIndex = -1;
        // Read only once closestIndex is set.
        int closestDistance = 0;
        // 获取距离最近的对象
        for (int i = 0; arr != null && i < arr.length; i++)
        {
          Actor candidate = arr[i];
          if (candidate != null)
          {
            if (candidate.type == 1 && candidate.collidable)
            {
              int candidateKind = candidate.kind;
              if (candidateKind != this.kind && candidateKind != Actor.KIND_THREE)
              {
                BattleActor actor = (BattleActor) candidate;
                if (this.behaviorType == TYPE_PLAYER_ONLY && actor != GameSave.playerStats)
                {
                  continue;
                }
                if (actor.layer != 10)
                {
                  int distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) candidate.posX, (int) candidate.posY);
                  if (closestIndex < 0 || distance < closestDistance)
                  {
                    closestIndex = i;
                    closestDistance = distance;
                  }
                }
              }
            }
            if (isTurret)
            {
              Actor other = arr[i];
              if (other.type == 13)
              {
                Machine machineUnit = (Machine) other;
                if (machineUnit.state != 2)
                {
                  int distance = CommonUtil.distance((int) this.posX, (int) this.posY, (int) machineUnit.posX, (int) machineUnit.posY);
                  if (closestIndex < 0 || distance < closestDistance)
                  {
                    closestIndex = i;
                    closestDistance = distance;
                  }
                }
              }
            }
          }
        }
        if (closestIndex >= 0)
        {
          this.targetEntity = arr[closestIndex];
        }
      }
    }
  }

  // 根据动作模式切换动画
  public void setFacingDirection(int modeID)
  {
    // Turns a facing mode and the facing in sizeX into a track, and restarts the track from frame
    // 0 only if it differs. Modes 0 to 4, and all modes without canSpecial, use mode * 4 + facing,
    // with facings above 3 folded down by 4. canSpecial units use (mode - 5) * 8 + facing + 20 for
    // modes 5 and up, so mode 6 with facing 5 gives 33; an empty 8-direction track drops back 4,
    // to 29 with facing 1.
    TrackPlayer track = this.sprite;
    if (track != null)
    {
      int resultState;
      if (modeID <= 4)
      {
        byte current = this.sizeX;
        if (current > 3)
        {
          this.sizeX = (byte) (current - 4);
        }
        resultState = modeID * 4 + this.sizeX;
      } else if (this.canSpecial)
      {
        resultState = (modeID - 5) * 8 + this.sizeX + 20;
      } else
      {
        byte current = this.sizeX;
        if (current > 3)
        {
          this.sizeX = (byte) (current - 4);
        }
        resultState = modeID * 4 + this.sizeX;
      }
      if (track.getTrackFrameCount(resultState) <= 0 && this.canSpecial)
      {
        this.sizeX -= 4;
        resultState -= 4;
      }
      if (this.sprite.getTrackIndex() != resultState)
      {
        this.sprite.setTrackIndex(resultState);
        this.sprite.setFrameIndex(0);
      }
    }
  }

  @Override
  public byte frameToState(int i)
  {
    // Inverse of the setAnimState mapping: groups 0 to 6 give states 0, 1, 11, 5, 10, 3 and 4; any
    // other group keeps the track in customAction and returns 12.
    byte trans = actionGroupOf(i);
    if (trans == 1)
    {
      return 1;
    }
    if (trans == 2)
    {
      return 11;
    }
    if (trans == 0)
    {
      return 0;
    }
    if (trans == 3)
    {
      return 5;
    }
    if (trans == 4)
    {
      return 10;
    }
    if (trans == 5)
    {
      return 3;
    }
    if (trans == 6)
    {
      return 4;
    }
    this.customAction = (short) i;
    return 12;
  }

  public void setMaxRange(int range)
  {
    this.maxRange = (short) range;
  }

  public void setFixedPath(int[] path)
  {
    // While a path is set, acquireTarget reports a target, findTarget does not search and
    // spawnAttack does not retarget.
    this.fixedPath = path;
    this.targetEntity = null;
  }

  public void setSightRange(int sightrange)
  {
    this.sightRange = (short) sightrange;
  }

  /**
   * 显示血条
   */
  public void flashHealthBar()
  {
    // Shows the bar for 15 draws and restarts both blink counters.
    this.healthBarVisible = true;
    this.healthBarFrames = 15;
    this.shieldFlashTick = 0;
    this.healthFlashTick = 0;
  }

  @Override
  public int[] getBoundingBox()
  {
    // While an overlay effect is drawn, the box is camera-sized, from minus half the view to plus
    // half around the unit, instead of the sprite's.
    if (this.painter != null)
    {
      int[] bounds = new int[4];
      Camera camera = GameScreen.instance.battleScreen.player.camera;
      int halfWidth = camera.halfWidth;
      bounds[0] = -halfWidth;
      int halfHeight = camera.halfHeight;
      bounds[1] = -halfHeight;
      bounds[2] = halfWidth * 2;
      bounds[3] = halfHeight * 2;
      return bounds;
    }
    return super.getBoundingBox();
  }

  // 执行特殊技能
  public void runSpecial()
  {
    // Advances the active skill by one step per call, keyed by behaviorType and that type's mode
    // field, with punctureState as the step. Most first steps wait for a target and face it; each
    // skill ends by clearing its mode, punctureState and specialActive.
    int type = this.behaviorType;
    if (type == TYPE_DASH)
    {
      byte step = this.punctureState;
      if (step == 0)
      {
        if (this.targetEntity != null)
        {
          this.setDirection(ViewUtil.directionIndex4(this.targetAngle = this.getTargetDistance()));
          byte facing = this.sizeX;
          // startPendingMove plays track 36 + facing; the dash moves only during frames 8 to 12
          // but damages around it with twice the attack on every call of this step.
          this.startPendingMove(36 + facing, 1, facing, false);
          this.punctureState++;
        }
      } else if (step == 1)
      {
        if (this.sprite.getFrameIndex() >= 8 && this.sprite.getFrameIndex() <= 12)
        {
          float[] vec = this.pathPoints2;
          this.moveBy((int) vec[0], (int) vec[1], true, false, false, true);
        }
        this.getPathSpeed();
        this.alertAround(this.getPathSpeed() * 2, this.actionSpeed);
        if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
        {
          this.punctureState++;
        }
      } else if (step == 2)
      {
        this.punctureState = 0;
        this.pathPoints2 = null;
        this.specialActive = false;
      }
    } else if (type == TYPE_FAN_SHOT)
    {
      byte step = this.punctureState;
      if (step == 0)
      {
        if (this.targetEntity != null)
        {
          this.setDirection(ViewUtil.directionIndex4(this.targetAngle = this.getTargetDistance()));
          byte facing = this.sizeX;
          this.startPendingMove(36 + facing, 1, facing, false);
          this.aimAngle = this.aimAngleAt(gatherTileIds(this.sprite.getTrackIndex()));
          this.punctureState++;
        }
      } else if (step == 1)
      {
        // 扇形发射5发子弹
        int[] attackBox = getIntBounds(3);
        // Every call in this step fires five kind-14 bullets of range 160, at aimAngle and at ±25
        // and ±45 degrees, until the animation ends.
        if (attackBox != null)
        {
          int[] origin = BulletManager.getSpawnPosition(this.sizeX, attackBox);
          BulletManager.spawnBullet(14, this.gunWeapon, this.actionSpeed, 160, origin[0], origin[1], this.aimAngle, this, this.targetEntity);
          BulletManager.spawnBullet(14, this.gunWeapon, this.actionSpeed, 160, origin[0], origin[1], this.aimAngle - 45, this, this.targetEntity);
          BulletManager.spawnBullet(14, this.gunWeapon, this.actionSpeed, 160, origin[0], origin[1], this.aimAngle + 45, this, this.targetEntity);
          BulletManager.spawnBullet(14, this.gunWeapon, this.actionSpeed, 160, origin[0], origin[1], this.aimAngle - 25, this, this.targetEntity);
          BulletManager.spawnBullet(14, this.gunWeapon, this.actionSpeed, 160, origin[0], origin[1], this.aimAngle + 25, this, this.targetEntity);
        }
        if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
        {
          this.punctureState++;
        }
      } else if (step == 2)
      {
        this.punctureState = 0;
        this.specialActive = false;
      }
    } else if (type == TYPE_PUNCTURE)
    {
      byte mode = this.guardCounter;
      if (mode == 1)
      {
        byte step = this.punctureState;
        if (step == 0)
        {
          if (this.targetEntity != null)
          {
            this.setDirection(ViewUtil.directionIndex4(this.targetAngle = this.getTargetDistance()));
            byte facing = this.sizeX;
            this.startPendingMove(36 + facing, 1, facing, false);
            this.punctureState++;
          }
        } else if (step == 1)
        {
          // At the end of the wind-up, the unit jumps to 10 units short of the target with sprite
          // collision off, waits 3 calls, then strikes with track 8 + facing for twice the attack.
          if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
          {
            Actor aimed = this.targetEntity;
            if (this.targetEntity != null)
            {
              this.zOrder = CommonUtil.distance((int) this.posX, (int) this.posY, (int) aimed.posX, (int) aimed.posY);
              float[] vec = ViewUtil.polarToXY(this.targetAngle = this.getTargetDistance(), this.zOrder - 10);
              this.moveBy((int) vec[0], (int) vec[1], false, false, false, true);
              this.sprite.collidable = false;
              this.punctureState++;
            }
          }
        } else if (step == 2)
        {
          if (++this.attackCounter >= 3)
          {
            this.attackCounter = 0;
            this.punctureState = (byte) (step + 1);
          }
        } else if (step == 3)
        {
          this.sprite.collidable = true;
          byte facing = this.sizeX;
          this.startPendingMove(8 + facing, 1, facing, false);
          this.punctureState++;
        } else if (step == 4)
        {
          this.alertAround(this.getPathSpeed() * 2, this.actionSpeed);
          if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
          {
            this.punctureState++;
          }
        } else if (step == 5)
        {
          this.guardCounter = 0;
          this.punctureState = 0;
          this.specialActive = false;
        }
      } else if (mode == 2)
      {
        byte step = this.punctureState;
        if (step == 0)
        {
          // Puncture mode 2 plays track 40, then places the effect on the target; the effect
          // damages units in its attack box each frame with the attack value, plays a sound at
          // effect frame 12 and ends with track 42.
          this.startPendingMove(40, 1, 41, false);
          this.punctureState++;
        } else if (step == 1)
        {
          if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1 && this.targetEntity != null)
          {
            Actor aimed = this.targetEntity;
            this.punctureEffect.setPosition((int) aimed.posX, (int) aimed.posY);
            this.painter = new Painter()
            {
              @Override
              public void draw(Graphics g)
              {
                Enemy.this.punctureEffect.draw(g);
              }
            };
            this.punctureState++;
          }
        } else if (step == 2)
        {
          this.alertNearbyUnits(this.punctureEffect.getIntBounds(3), this.getPathSpeed(), this.actionSpeed);
          this.punctureEffect.advance(false);
          if (this.punctureEffect.getFrameIndex() == 12)
          {
            SoundRegistry.playEffect(36);
          }
          if (this.punctureEffect.getFrameIndex() >= this.punctureEffect.getFrameCount() - 1)
          {
            this.painter = null;
            this.startPendingMove(42, 1, this.sizeX, false);
            this.punctureState++;
          }
        } else if (step == 3)
        {
          this.guardCounter = 0;
          this.punctureState = 0;
          this.specialActive = false;
        }
      }
    } else if (type == TYPE_LEAP_BEAM)
    {
      byte mode = this.shieldValue;
      if (mode == 1)
      {
        byte step = this.punctureState;
        if (step == 0)
        {
          if (this.targetEntity != null)
          {
            this.setDirection(ViewUtil.directionIndex4(this.targetAngle = this.getTargetDistance()));
            byte facing = this.sizeX;
            // Leap mode follows the puncture leap step for step, with leapWait as the landing
            // wait.
            this.startPendingMove(facing + 36, 1, facing, false);
            this.punctureState++;
          }
        } else if (step == 1)
        {
          if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
          {
            Actor aimed = this.targetEntity;
            if (this.targetEntity != null)
            {
              this.zOrder = CommonUtil.distance((int) this.posX, (int) this.posY, (int) aimed.posX, (int) aimed.posY);
              float[] vec = ViewUtil.polarToXY(this.targetAngle = this.getTargetDistance(), this.zOrder - 10);
              this.moveBy((int) vec[0], (int) vec[1], false, false, false, true);
              this.sprite.collidable = false;
              this.punctureState++;
            }
          }
        } else if (step == 2)
        {
          if (++this.leapWait >= 3)
          {
            this.leapWait = 0;
            this.punctureState = (byte) (step + 1);
          }
        } else if (step == 3)
        {
          this.sprite.collidable = true;
          byte facing = this.sizeX;
          this.startPendingMove(facing + 8, 1, facing, false);
          this.punctureState++;
        } else if (step == 4)
        {
          this.alertAround(this.getPathSpeed() * 2, this.actionSpeed);
          if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
          {
            this.punctureState++;
          }
        } else if (step == 5)
        {
          this.shieldValue = 0;
          this.punctureState = 0;
          this.specialActive = false;
        }
      } else if (mode == 2)
      {
        byte step = this.punctureState;
        if (step == 0)
        {
          if (this.targetEntity != null)
          {
            // Beam mode plays track 40 + direction, then 50 + direction, fires kind-26 beams of
            // range 300 once per animation frame through shootAt, and holds for 3000 ms after the
            // animation before returning to idle.
            this.startPendingMove(ViewUtil.directionIndex4(this.targetAngle = this.getTargetDistance()) + 40, 1,
                ViewUtil.directionIndex4(this.targetAngle) + 50, false);
            this.aimAngle = this.aimAngleAt(gatherTileIds(this.sprite.getTrackIndex()));
            this.punctureState++;
          }
        } else if (step == 1)
        {
          // 发射光线
          this.shootAt(26, 300);
          if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
          {
            this.beamEndTime = System.currentTimeMillis();
            this.punctureState++;
          }
        } else if (step == 2 && System.currentTimeMillis() - this.beamEndTime >= 3000L)
        {
          this.setAnimState(0);
          this.beamEndTime = 0L;
          this.shieldValue = 0;
          this.punctureState = 0;
          this.specialActive = false;
        }
      }
    } else if (type == TYPE_CHARGE_BEAM)
    {
      // 蓄力模式
      byte mode = this.secondMode;
      if (mode == 1)
      {
        byte step = this.punctureState;
        if (step == 0 && this.targetEntity != null)
        {
          byte facing = this.sizeX;
          // Charge mode plays attack track 24 + facing and damages units inside the charge effect
          // at the target each frame until the effect ends.
          this.startPendingMove(facing + 24, 1, facing, false);
          Actor aimed = this.targetEntity;
          this.chargeEffect.setPosition((int) aimed.posX, (int) aimed.posY);
          this.painter = new Painter()
          {
            @Override
            public void draw(Graphics g)
            {
              Enemy.this.chargeEffect.draw(g);
            }
          };
          this.punctureState++;
        } else if (step == 1)
        {
          this.alertNearbyUnits(this.chargeEffect.getIntBounds(3), this.getPathSpeed(), this.actionSpeed);
          this.chargeEffect.advance(false);
          if (this.chargeEffect.getFrameIndex() >= this.chargeEffect.getFrameCount() - 1)
          {
            this.painter = null;
            this.punctureState++;
          }
        } else if (step == 2)
        {
          this.secondMode = 0;
          this.punctureState = 0;
          this.specialActive = false;
        }
      } else if (mode == 2)
      {
        // 直线蓄力
        byte step = this.punctureState;
        if (step == 0)
        {
          if (this.targetEntity != null)
          {
            // Straight charge beams play track 0 to 3 by direction with a fixed aimAngle of 90.
            this.startPendingMove(ViewUtil.directionIndex4(this.targetAngle = this.getTargetDistance()), 1,
                ViewUtil.directionIndex4(this.targetAngle), false);
            this.aimAngle = 90;
            this.punctureState++;
          }
        } else if (step == 1)
        {
          // 发射光线
          this.shootAt(26, 300);
          if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
          {
            this.lastPathTime = System.currentTimeMillis();
            this.punctureState++;
          }
        } else if (step == 2 && System.currentTimeMillis() - this.lastPathTime >= 3000L)
        {
          this.setAnimState(0);
          this.lastPathTime = 0L;
          this.secondMode = 0;
          this.punctureState = 0;
          this.specialActive = false;
        }
      }
    } else if (type == TYPE_SKILL || type == TYPE_TIMED_SKILL)
    {
      byte mode = this.punctureKind;
      if (mode == 1)
      {
        byte step = this.punctureState;
        if (step == 0)
        {
          if (this.targetEntity != null)
          {
            this.setDirection(ViewUtil.directionIndex4(this.targetAngle = this.getTargetDistance()));
            // Shot mode plays track punctureStep2 * 4 + facing and fires kind-26 bullets of range
            // 500; the step advances even without a target.
            int baseAction = this.punctureStep2 * 4;
            byte facing = this.sizeX;
            this.startPendingMove(baseAction + facing, 1, facing, false);
            this.punctureStartPos = this.targetAngle;
          }
          this.punctureState++;
        } else if (step == 1)
        {
          this.shootAt(26, 500);
          if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
          {
            this.punctureStart = System.currentTimeMillis();
            this.punctureState = 0;
            this.specialActive = false;
          }
        }
      } else if (mode == 2)
      {
        byte step = this.punctureState;
        if (step == 0)
        {
          if (this.targetEntity != null)
          {
            this.setDirection(ViewUtil.directionIndex4(this.targetAngle = this.getTargetDistance()));
            int baseAction = this.blinkAction * 4;
            byte facing = this.sizeX;
            this.startPendingMove(baseAction + facing, 1, facing, false);
          }
          this.punctureState++;
        } else if (step == 1 && this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1)
        {
          // 前方位置无阻挡时瞬移过去
          int[] vec = this.getOffsetPoint(32);
          // The free-space test uses a 32 by 32 box centred on the point 32 ahead; a blocked blink
          // leaves the unit where it is.
          if (!this.collidesWith(new float[]{vec[0] - 16, vec[1] - 16, 32.0F, 32.0F}))
          {
            this.setPosition(vec[0], vec[1]);
          }
          this.punctureState = 0;
          this.specialActive = false;
        }
      }
    }
  }

  /**
   * 检查是否触发特殊技能
   */
  public void checkSpecial()
  {
    // Starts a special skill when its trigger holds, setting the type's mode field and
    // specialActive, after first refreshing zOrder to the target distance. Does nothing without a
    // target.
    Actor current = this.targetEntity;
    if (current != null)
    {
      if (current != null)
      {
        this.zOrder = CommonUtil.distance((int) this.posX, (int) this.posY, (int) current.posX, (int) current.posY);
      }
      int type = this.behaviorType;
      if (type == TYPE_DASH)
      {
        // Dash checks run at most every 100 ms, within 400 units and with a clear path. With clear
        // line of sight, each check starts the dash half the time; otherwise, after 50 blocked
        // checks, the unit dashes if the rectangle test passes.
        if (System.currentTimeMillis() - this.stunTimer > 100L)
        {
          this.stunTimer = System.currentTimeMillis();
          if (this.zOrder <= 400)
          {
            Actor aimed = this.targetEntity;
            if (!Actor.blockedByObstacle(this, this.posX, this.posY, aimed.posX, aimed.posY, true))
            {
              if (!Actor.lineOfSightBlocked(this, this.targetEntity))
              {
                if ((int) (Math.random() * 100.0) < 50)
                {
                  Actor chased = this.targetEntity;
                  this.zOrder = CommonUtil.distance((int) this.posX, (int) this.posY, (int) chased.posX, (int) chased.posY);
                  if (this.targetEntity != null)
                  {
                    this.pathPoints2 = ViewUtil.polarToXY(this.targetAngle = this.getTargetDistance(), (this.zOrder - 10) / 6);
                    this.specialActive = true;
                    this.sampleState = 0;
                  }
                }
              } else
              {
                byte tries = this.sampleState;
                if (tries >= 50)
                {
                  Actor chased = this.targetEntity;
                  this.zOrder = CommonUtil.distance((int) this.posX, (int) this.posY, (int) chased.posX, (int) chased.posY);
                  Actor visible = this.targetEntity;
                  if (visible != null && !Actor.isRectBlocked(this, this.posX, this.posY, visible.posX, visible.posY))
                  {
                    this.pathPoints2 = ViewUtil.polarToXY(this.targetAngle = this.getTargetDistance(), (this.zOrder - 10) / 6);
                    this.specialActive = true;
                    this.sampleState = 0;
                  }
                } else
                {
                  this.sampleState = (byte) (tries + 1);
                }
              }
            }
          }
        }
      } else if (type == TYPE_FAN_SHOT)
      {
        Actor aimed = this.targetEntity;
        // With a clear path, the fan shot arms after a 3000 ms wait and fires the next time the
        // target is within 160.
        if (!Actor.blockedByObstacle(this, this.posX, this.posY, aimed.posX, aimed.posY, true))
        {
          if (!this.timerRunning)
          {
            if (this.timerStart <= 0L)
            {
              this.timerStart = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - this.timerStart >= 3000L)
            {
              this.timerRunning = true;
              this.timerStart = 0L;
            }
          } else if (this.zOrder <= 160)
          {
            this.specialActive = true;
            this.timerRunning = false;
          }
        }
      } else if (type == TYPE_PUNCTURE)
      {
        // Between 100 and 200 units, the 101st such check starts the leap; beyond 200 units the
        // remote puncture starts at once.
        int distance = this.zOrder;
        if (distance >= 100 && distance <= 200)
        {
          byte count = this.attackCounter2;
          if (count >= 100)
          {
            this.guardCounter = 1;
            this.specialActive = true;
            this.attackCounter2 = 0;
          } else
          {
            this.attackCounter2 = (byte) (count + 1);
          }
        }
        if (!this.specialActive && distance > 200)
        {
          (this.punctureEffect = ViewUtil.loadAniIfMissing(this.punctureEffect, "/enemy/kdf_puncture.av", 0, true)).setTrackIndex(0);
          this.punctureEffect.setFrameIndex(0);
          this.guardCounter = 2;
          this.specialActive = true;
        }
      } else if (type == TYPE_LEAP_BEAM)
      {
        // The beam fires every 15000 ms from the first check and takes priority; otherwise the
        // leap uses the same 100-to-200 counter rule as the puncture.
        if (this.beamTimer == 0L)
        {
          this.beamTimer = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - this.beamTimer >= 15000L)
        {
          this.shieldValue = 2;
          this.specialActive = true;
          this.beamTimer = 0L;
        }
        if (!this.specialActive)
        {
          int distance = this.zOrder;
          if (distance >= 100 && distance <= 200)
          {
            byte count = this.leapCounter;
            if (count >= 100)
            {
              this.shieldValue = 1;
              this.specialActive = true;
              this.leapCounter = 0;
            } else
            {
              this.leapCounter = (byte) (count + 1);
            }
          }
        }
      } else if (type == TYPE_CHARGE_BEAM)
      {
        // 蓄力模式
        if (this.chargeBeamTimer == 0L)
        {
          this.chargeBeamTimer = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - this.chargeBeamTimer >= 15000L)
        {
          this.secondMode = 2;
          this.specialActive = true;
          this.chargeBeamTimer = 0L;
        }
        if (!this.specialActive)
        {
          if (this.chargeTimer == 0L)
          {
            this.chargeTimer = System.currentTimeMillis();
          } else if (System.currentTimeMillis() - this.chargeTimer >= this.wanderRange)
          {
            this.secondMode = 1;
            (this.chargeEffect = ViewUtil.loadAniIfMissing(this.chargeEffect, "/enemy/kdf_puncture.av", 0, true)).setTrackIndex(0);
            this.chargeEffect.setFrameIndex(0);
            this.specialActive = true;
            this.chargeTimer = 0L;
          }
        }
      } else if (type == TYPE_SKILL || type == TYPE_TIMED_SKILL)
      {
        // 恢复技能次数
        if (this.skillCharges < this.skillMaxCharges)
        {
          if (this.skillChargeTimer == 0L)
          {
            this.skillChargeTimer = System.currentTimeMillis();
          } else if (System.currentTimeMillis() - this.skillChargeTimer > this.skillChargeSeconds * 1000)
          {
            this.skillCharges++;
            this.skillChargeTimer = 0L;
          }
        }
        if (!this.specialActive)
        {
          int randomSuccess = ViewUtil.randomInRange(0, 100);
          byte charges = this.skillCharges;
          if (charges > 0)
          {
            int distance = this.zOrder;
            int[] params = this.stats.skillIds;
            if (distance > params[2])
            { // 长距
              if (randomSuccess < params[3])
              {
                this.punctureKind = 1;
                this.skillCharges = (byte) (charges - 1);
                this.specialActive = true;
              } else if (randomSuccess < params[4])
              {
                this.punctureKind = 2;
                this.skillCharges = (byte) (charges - 1);
                this.specialActive = true;
              }
            } else if (randomSuccess < params[5])
            {
              this.punctureKind = 1;
              this.skillCharges = (byte) (charges - 1);
              this.specialActive = true;
            }
          }
        }
      }
      if (this.specialActive)
      {
        this.idleSince = 0L;
      }
    }
  }

  @Override
  public void draw(Graphics g)
  {
    // Draws the sprite, then the overlay, then the health bar: turrets always show it, enemies
    // only for the 15 draws after flashHealthBar. The rest are overlays behind cheat flags: path
    // obstacles, searched nodes, the found path, range circles, health, id and hit boxes.
    this.drawSelf(g);
    this.drawOverlay(g);
    boolean guiMode = this instanceof TurretUnit;
    if (guiMode)
    {
      this.drawHealthBar(g);
    } else if (this.healthBarVisible)
    {
      this.drawHealthBar(g);
      if (--this.healthBarFrames <= 0)
      {
        this.healthBarVisible = false;
      }
    }

    if (Cheats.showPathRects)
    {
      PathFinder search = this.pathFinder;
      if (search != null && search.obstacleBoxes != null)
      {
        for (int i = 0; i < this.pathFinder.obstacleBoxes.length - 3; i += 4)
        {
          g.setColor(0xff0000);
          int[] rects = this.pathFinder.obstacleBoxes;
          g.drawRect(rects[i], rects[i + 1], rects[i + 2], rects[i + 3]);
          g.resetColor();
        }
      }
    }
    if (Cheats.showPathNodes)
    {
      PathFinder search = this.pathFinder;
      if (search != null)
      {
        if (search.finished)
        {
          int[] spredsize = search.nodeSize;
          int dw = spredsize[0];
          int dh = spredsize[1];
          g.setColor(0xff0000);
          for (int i = 0; this.pathFinder.closedNodes != null && i < this.pathFinder.closedNodes.length; i++)
          {
            PathNode node = this.pathFinder.closedNodes[i];
            g.drawRect(node.tileX - dw / 2, node.tileY - dh / 2, dw, dh);
          }
          g.setColor(0xff);
          for (int i = 0; this.pathFinder.openNodes != null && i < this.pathFinder.openNodes.length; i++)
          {
            PathNode node = this.pathFinder.openNodes[i];
            g.drawRect(node.tileX - dw / 2, node.tileY - dh / 2, dw, dh);
          }
          g.resetColor();
        }
        PathFinder currentSearch = this.pathFinder;
        // The found path is shown only while a fixed path is set.
        if (currentSearch.pathResult != null && this.fixedPath != null)
        {
          int[] spredsize = currentSearch.nodeSize;
          if (spredsize != null)
          {
            int dw = spredsize[0];
            int dh = spredsize[1];
            g.setColor(0xff00);
            for (int i = 0; i < this.pathFinder.pathResult.length; i++)
            {
              int[] p = this.pathFinder.pathResult[i];
              g.drawRect(p[0] - dw / 2, p[1] - dh / 2, dw, dh);
            }
            g.resetColor();
          }
        }
      }
    }

    if (Cheats.showRanges)
    {
      g.setColor(0xff0000); // 攻击范围
      ViewUtil.drawDot(g, (int) this.posX, (int) this.posY, this.maxRange);
      g.setColor(0xff); // 视距
      ViewUtil.drawDot(g, (int) this.posX, (int) this.posY, this.sightRange);
      g.resetColor();
    }
    // 显示怪物血量
    if (Cheats.showHealth && this.kind == Actor.KIND_TWO)
    {
      g.setColor(0xffffff);
      g.drawString(this.health + "/" + this.getHealthCap(), (int) this.posX, (int) (this.posY - 65.0F), 34);
      g.resetColor();
    }

    if (Cheats.showSlots && this.id > 0)
    {
      g.setColor(0xffffff);
      g.drawString(String.valueOf(this.id), (int) this.posX, (int) (this.posY - 65.0F), 34);
      g.resetColor();
    }

    if (Cheats.showHitBoxes)
    {
      g.setColor(0xff0000);
      int[] sprect = getIntBounds(1);
      for (int i = 0; sprect != null && i < sprect.length - 3; i += 4)
      {
        g.drawRect(sprect[i], sprect[i + 1], sprect[i + 2], sprect[i + 3]);
      } // 被攻击框
      g.resetColor();
    }
  }

  @Override
  public void update()
  {
    // findTarget runs before takeTurn so that the AI and skill checks see this frame's target; the
    // inherited update runs last.
    this.findTarget();
    this.updateAction();
    this.takeTurn();
    super.update();
  }

  /**
   * Drawing callback for the effect overlays of runSpecial, held in painter.
   */
  interface Painter
  {
    void draw(Graphics g);
  }
}
