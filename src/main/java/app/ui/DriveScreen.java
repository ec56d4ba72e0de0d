/*
 * Runs a vertical-scrolling driving mini-game: a single static instance scrolls a tile map under
 * the player's car, spawns obstacle and pickup sprites from tab-separated config tables, and draws
 * health, distance and timer displays over it. Static entry points forward to that instance and do
 * nothing once releaseGame clears it. Ids stored by startDrive are read in loadResources (through
 * execute) and zeroed by startTransition (through complete), so that order must hold. Each frame
 * render2 dispatches on state; hp loss, reaching the finish or a timeout lead through crash,
 * death, timeout and result states that end in a MessageMenu handled by handleButton.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import app.core.ResourceLoader;
import app.core.TileMap;
import app.core.TrackPlayer;
import app.core.Weighted;
import drawing.CanvasImage;
import drawing.Graphics;
import json.JsonObject;
import net.Callback2;
import net.DialogCallback;
import net.InputCallback;
import net.InputHandler;
import net.Task2;
import net.ResponseCallback;
import platform.BillingBridge;

import java.util.Vector;

public class DriveScreen extends BasePanel implements InputHandler, Task2, ResponseCallback {
   /**
    * Only 4 and 5 are tested: the HUD labels them EASY and HARD, and 5 adds the score-upload
    * option when the timer runs out.
    */
   public static int difficulty = 4;
   /**
    * Values of the state field that render2, canMove and checkRange dispatch on; they are mutable
    * statics, so every comparison uses whatever they hold at that moment.
    */
   public static int STATE_INIT = 0;
   public static int STATE_START = 1;
   public static int STATE_RUNNING = 2;
   public static int STATE_FINISH = 3;
   public static int STATE_CRASHED = 4;
   public static int STATE_DIED = 5;
   public static int STATE_DIALOG = 6;
   public static int STATE_WAIT = 7;
   public static int STATE_SHOP = 8;
   public static int STATE_TIMEOUT = 9;
   public static int STATE_RESULT = 10;
   private static DriveScreen instance;
   /**
    * Level tables filled once by loadConfig and shared by all instances; entries at the same index
    * describe the same drive, vehicle or sprite, so the appends in loadConfig must stay in step.
    */
   private static int[] driveIds;
   private static String[] driveNames;
   private static int[] driveLevels;
   private static byte[][] driveTracks;
   private static short[][] driveSpeeds;
   private static short[][] driveSpeedRanges;
   private static byte[] driveMusic;
   private static int[] vehicleIds;
   private static String[] vehicleNames;
   private static byte[] vehicleMaxSpeeds;
   private static byte[] vehicleMinSpeeds;
   private static int[] spriteIds;
   private static byte[] spriteTypes;
   private static String[] spriteFiles;
   private static short[] spriteSpeed;
   private static byte[] spawnChances;
   private static byte[] fastSpawnChances;
   private static boolean[] spriteFlip;
   private static byte[] spriteDamage;
   private static short[][][] spriteTeach;
   private static byte[] spriteStartsTeach;
   private static byte[] spriteWeights;
   private static int levelDriveId;
   private static int levelSpriteId;
   private static int teachId;
   private CanvasImage gearImage;
   private boolean errorSent;
   private CanvasImage finishImage;
   /**
    * Millisecond time of the timeout; checkTimeout moves from STATE_TIMEOUT to STATE_RESULT once
    * two seconds have passed since it.
    */
   long timeoutStartTime;
   /**
    * Length in milliseconds of the invincibility window started by startInvincible and ended by
    * updateInvincible.
    */
   int invincibleDuration;
   private Trail leftTrail;
   /**
    * floatingNumbers, floatingValues and floatingLives are parallel arrays (animation, value
    * shown, age in frames); drawPickups removes the same index from all three so they stay
    * aligned.
    */
   private TrackPlayer[] floatingNumbers;
   private Trail rightTrail;
   private short[] floatingValues;
   private MessageMenu menu;
   private byte[] floatingLives;
   private TransitionEffect loader;
   private ShopScreen shopScreen;
   private MainMenu2 mainMenu;
   /**
    * Scroll speed in pixels per update, driving map scroll, distance, enemy movement, spawn timers
    * and trail drift; it is stored as a byte, so derived targets are cast down to fit.
    */
   private byte speed;
   private byte maxSpeed;
   private byte minSpeed;
   private int state;
   private byte startSpeed;
   private int nextState;
   /**
    * While true, negative hp changes are ignored and the invincible effect is drawn around the
    * car.
    */
   private boolean reliving;
   private long reliveStart;
   private boolean bouncing;
   private byte bounceFrame;
   /**
    * distance grows by speed on each update the script world is not busy; outside mode 3 drawHud
    * ends the drive when it reaches finishDistance.
    */
   private int finishDistance;
   private int distance;
   /**
    * Screen-shake state: teachPlan rows are (x, y) offsets applied to the whole scene, one row per
    * third frame, and teachOffsetX/Y hold the row in use.
    */
   private byte teachStep;
   private byte[] route;
   private byte[][] teachPlan;
   private byte teachOffsetX;
   private byte teachOffsetY;
   /**
    * Per-drive spawn data: spawnXs lists fixed x positions, spawnXRange gives a min and max x, and
    * spawnThresholds/spawnTimers hold one counter per route entry.
    */
   private short[] spawnXs;
   private short[] spawnXRange;
   private short[] spawnThresholds;
   private short[] spawnTimers;
   /**
    * Set by a collision so the next running frame only draws, freezing all updates for that one
    * frame.
    */
   private boolean hitPause;
   private boolean nitro;
   private int hp;
   private short steer;
   private TileMap bgMap;
   /**
    * Top-left of the HUD row, not the car's position, which lives in car.posX/posY.
    */
   private int carX;
   private int mapWidth;
   private int carY;
   private int mapHeight;
   private int hpBarX;
   private int hpBarY;
   /**
    * Layout set in loadLevel: screenOffsetX/Y centre a map smaller than the screen, viewMinX/Y are
    * the map coordinates at the screen's top-left, and cameraX is a sideways shift opposite to the
    * car's motion.
    */
   private int screenOffsetX;
   private int screenOffsetY;
   private int barX;
   private int viewMinX;
   private int viewMinY;
   private int barY;
   private int barBottomY;
   private int viewWidth;
   private int barInnerY;
   private int viewHeight;
   private int barInnerHeight;
   private int cameraX;
   private int barWidth;
   public TrackPlayer car;
   private int markerWidth;
   private Enemy[] enemies;
   private int markerX;
   private CanvasImage mapImage;
   private int hitCount;
   private TrackPlayer sparkEffect;
   /**
    * hp before the last damage and whether damage has happened since the last heal; render2's
    * cheat check compares them with the current hp.
    */
   private boolean hpDropped;
   private TrackPlayer smokeEffect;
   private int hpBeforeDamage;
   private TrackPlayer diedAnimation;
   private boolean timerEnabled;
   private TrackPlayer invincibleEffect;
   public long startSeconds;
   private CanvasImage menuIcon;
   private CanvasImage materialImage;
   private CanvasImage hpBgBar, hpBar;
   private CanvasImage disTop;
   private CanvasImage disBottom;
   private CanvasImage disPos;
   private CanvasImage moneyImage;
   public long endSeconds;
   public String playerName;
   public String timeoutDate;
   /**
    * Set when the timer expires; it stops mode-3 updates in render2 and lets drawHud show the
    * finish effect.
    */
   private boolean timedOut;
   private ScaleAnimation finishEffect;
   int mode;
   /**
    * Once cheatClear goes false it never returns to true here, and render2 shows cheatMessage
    * every frame instead of the game.
    */
   private boolean cheatClear;
   private String cheatMessage;
   private final byte codeZero;
   private final byte codeOne;
   private final byte codeTwo;
   private final byte codeThree;
   private final byte codeFour;
   private final int maxHpConst;
   private Vector<Trail> trails;
   private final byte turnStep;
   private final byte[] laneSteps;
   private final byte[][] recoveryPlan;

   public DriveScreen() {
      this.codeZero = 0;
      this.codeOne = 1;
      this.codeTwo = 2;
      this.codeThree = 3;
      this.codeFour = 4;
      this.maxHpConst = 100;
      this.trails = new Vector();
      this.turnStep = 2;
      // Sideways pixels moved per steering update, indexed by the car's frame; with a 15-frame
      // steering track the middle frame 7 gives 0 and the two ends give -4 and 4.
      this.laneSteps = new byte[]{-4, -3, -3, -3, -2, -2, -1, 0, 1, 2, 2, 3, 3, 3, 4};
      // Shake offsets that startTeach copies into teachPlan; amplitudes shrink from (6, -20)
      // towards one pixel so the scene settles back to rest.
      this.recoveryPlan = new byte[][]{{6, -20}, {-3, 16}, {2, -10}, {-1, 7}, {0, -4}, {0, 2}, {0, -1}, {0, 1}};
      this.mode = 0;
      this.cheatClear = true;
      this.cheatMessage = "";
      GamepadListener.getInstance().setPadMode(true);
   }

   /**
    * Each route entry is a sprite id with its own timer: while the script world is not busy the
    * timer grows by speed each update, and once it reaches the sprite's threshold a spawn roll
    * happens and the timer restarts at a random value between minus and plus a tenth of the
    * threshold. Example: threshold 300, speed 5 and a reset to 20 give the next roll after 56
    * updates.
    */
   private void updateSpawns() {
      for(int i = 0; i < this.route.length; ++i) {
         // Route ids with no sprite entry are skipped, leaving their timers untouched.
         short spriteIndex = CommonUtil.indexOfInt(spriteIds, this.route[i]);
         if (spriteIndex >= 0) {
            if (this.spawnTimers[i] >= this.spawnThresholds[i]) {
               byte chance = spawnChances[spriteIndex];
               // With nitro on and speed above 1.2 times maxSpeed, for example 13 against a max of
               // 10, the sprite's fast spawn chance replaces the normal one.
               if (this.nitro && (double)this.speed > (double)this.maxSpeed * 1.2) {
                  chance = fastSpawnChances[spriteIndex];
               }

               if (ViewUtil.randomInRange(0, 100) < chance) {
                  Enemy enemy = new Enemy(spriteIndex);
                  boolean blocked = false;

                  // The candidate's frame-0 hitboxes are tested against every existing enemy; one
                  // overlap is enough to drop the candidate for this roll, though its timer still
                  // resets.
                  for(int j = 0; this.enemies != null && j < this.enemies.length; ++j) {
                     if (CommonUtil.rectListsOverlap(this.getHitboxes(enemy.animation, 1), this.getHitboxes(this.enemies[j].animation, 1))) {
                        blocked = true;
                        break;
                     }
                  }

                  // a new enemy is only placed where it overlaps no existing one
                  if (!blocked) {
                     this.enemies = this.appendEnemy(this.enemies, enemy);
                     // Type 1 sprites may bring a group: a 20% chance of 3 to 5 extra copies, or
                     // in mode 3 an 80% chance of 10 to 20, each jittered up to 10 pixels from the
                     // leader and appended without the overlap test.
                     if (spriteTypes[spriteIndex] == 1) {
                        int groupChance = GameSave.currentMode == 3 ? 80 : 20;
                        if (ViewUtil.randomInRange(0, 100) < groupChance) {
                           int count = ViewUtil.randomInRange(3, 5);
                           if (GameSave.currentMode == 3) {
                              count = ViewUtil.randomInRange(10, 20);
                           }

                           for(int k = 0; k < count; ++k) {
                              Enemy follower = new Enemy(spriteIndex);
                              follower.animation.posX = enemy.animation.posX + ViewUtil.randomInRange(-10, 10);
                              follower.animation.posY = enemy.animation.posY + ViewUtil.randomInRange(-10, 10);
                              this.enemies = this.appendEnemy(this.enemies, follower);
                           }
                        }
                     }

                     // Reordered after appending; Enemy exposes its weight through Weighted, and
                     // drawEnemies draws each weight band in array order.
                     this.enemies = (Enemy[])CommonUtil.sortNodes(this.enemies, 0);
                  }
               }

               this.spawnTimers[i] = (short)(ViewUtil.randomInRange(-spriteSpeed[spriteIndex], spriteSpeed[spriteIndex]) / 10);
            } else if (!GameScreen.instance.battleScreen.world.busy) {
               this.spawnTimers[i] = (short)(this.spawnTimers[i] + this.speed);
            }
         }
      }

   }

   /**
    * Returns a new array one longer with the enemy at the end; a null list gives a one-element
    * array, matching removeEnemy's use of null for an empty list.
    */
   private Enemy[] appendEnemy(Enemy[] list, Enemy enemy) {
      if (list == null) {
         return new Enemy[]{enemy};
      } else {
         int length = list.length;
         Enemy[] result = new Enemy[length + 1];
         System.arraycopy(list, 0, result, 0, list.length);
         result[length] = enemy;
         return result;
      }
   }

   /**
    * Tests whether rects shifted by dx, dy would touch the map's collision rects in screen
    * coordinates; nothing is moved here.
    */
   private boolean collidesAt(int[] rects, int dx, int dy) {
      int[] moved = Actor.adjustRect(rects, dx, dy);
      return ViewUtil.rectsIntersect(this.getCarBounds(), moved);
   }

   /**
    * Scrapes against map walls only while the car is turned off its middle frame and its kind-2
    * rects touch the map rects: hp drops by 1 on each even frame and speed by 1 per update, never
    * below minSpeed. Example: 20 frames of scraping from speed 10 with minSpeed 4 cost 10 hp and
    * leave speed at 4.
    */
   private void handleCollision() {
      if (this.car.getFrameIndex() != this.getMidRow() && ViewUtil.rectsIntersect(this.getCarBounds(), this.getRects(2))) {
         if (GameScreen.instance.frameCount % 2 == 0) {
            this.applyDamage(-1);
         }

         this.speed = (byte)Math.max(this.minSpeed, this.speed - 1);
      }

   }

   /**
    * Drops the death menu and death animation so a later crash builds fresh ones.
    */
   private void clearRefs() {
      this.menu = null;
      this.diedAnimation = null;
   }

   /**
    * loadConfig only reads the file while driveIds is null, so nulling the tables here is what
    * makes the next drive reread the config.
    */
   private static void clearTables() {
      driveIds = null;
      driveNames = null;
      driveLevels = null;
      driveTracks = (byte[][])null;
      driveSpeeds = (short[][])null;
      driveSpeedRanges = (short[][])null;
      driveMusic = null;
      vehicleIds = null;
      vehicleNames = null;
      vehicleMaxSpeeds = null;
      vehicleMinSpeeds = null;
      spriteIds = null;
      spriteTypes = null;
      spriteFiles = null;
      spriteSpeed = null;
      spawnChances = null;
      fastSpawnChances = null;
      spriteFlip = null;
      spriteDamage = null;
      spriteTeach = (short[][][])null;
      spriteStartsTeach = null;
      spriteWeights = null;
   }

   /**
    * Dispatches on the selected label by comparing it with localized strings, so these labels must
    * match the ones used to build the menu in applyDamage and checkTimeout.
    */
   private void handleButton() {
      if (this.menu.selectedText().equals(LangText.localize("原地复活"))) {
         StringBuffer buffer = new StringBuffer();
         // getMaxCount picks how the revive is paid: 1 is a store purchase priced from the product
         // title, 2 spends product.level diamonds; product.height is a bonus diamond count,
         // mentioned only when positive.
         final ChannelInfo product = BillingManager.findProduct("com.example.zombiecrisis.relive");
         if (product.getMaxCount() == 1) {
            String price = BillingManager.localize(product.packageName, "$" + product.title);
            if (ResourceLoader.getLanguage().equals("zh")) {
               buffer.append("确定花费" + price + "立即复活吗？");
            } else if (ResourceLoader.getLanguage().equals("ja")) {
               buffer.append("すぐに復活するために " + price + " ドルを費やしてもよろしいですか?");
            } else {
               buffer.append("Are you sure you want to spend " + price + " to relive immediately?");
            }

            if (product.height > 0) {
               if (ResourceLoader.getLanguage().equals("zh")) {
                  buffer.append("同时赠送" + product.height + "颗钻石和3个紧急喷雾!");
               } else if (ResourceLoader.getLanguage().equals("ja")) {
                  buffer.append("ダイヤモンド" + product.height + "個と緊急スプレー3個を同時にプレゼント！");
               } else {
                  buffer.append("Also gift " + product.height + " diamonds and 3 emergency spray!");
               }
            } else if (ResourceLoader.getLanguage().equals("zh")) {
               buffer.append("同时赠送3个紧急喷雾!");
            } else if (ResourceLoader.getLanguage().equals("ja")) {
               buffer.append("緊急スプレー3本を同時に無料プレゼント！");
            } else {
               buffer.append("Also gift 3 emergency sprays!");
            }
         } else if (product.getMaxCount() == 2) {
            if (ResourceLoader.getLanguage().equals("zh")) {
               buffer.append("确定花费" + product.level + "钻石立即复活吗？");
            } else if (ResourceLoader.getLanguage().equals("ja")) {
               buffer.append("すぐに復活させるためにダイヤモンド " + product.level + " 個を消費してもよろしいですか?");
            } else {
               buffer.append("Are you sure you want to spend " + product.level + " diamonds to relive immediately?");
            }
         }

         PathManager.requestActionWith(LangText.localize(buffer.toString()), (byte)9, new Callback2() {
            @Override
            public void onCancel() {
               Log.debugLog("不购买复活");
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm() {
               if (product != null) {
                  if (product.getMaxCount() == 1) {
                     BillingManager.getInstance().startPurchase("com.example.zombiecrisis.relive", null);
                  } else if (product.getMaxCount() == 2) {
                     // With too few diamonds, drops are aimed at the diamond counter and a top-up
                     // is bought for the shortfall; example: cost 50 with 30 held asks
                     // findStoneIdForAmount for 20.
                     int total = GameSave.getTotalDiamond();
                     int cost = product.level;
                     if (total >= cost) {
                        if (GameSave.spendDiamond(cost)) {
                           GameSave.playerStats.revive(product);
                        }
                     } else {
                        int[] target = DriveScreen.this.getDiamondCenter();
                        ItemDropManager.spawnWidth = target[0];
                        ItemDropManager.spawnHeight = target[1];
                        String stoneId = BillingManager.findStoneIdForAmount(product.level - GameSave.getTotalDiamond());
                        if (stoneId != null) {
                           BillingManager.getInstance().startPurchase(stoneId, null);
                        }
                     }
                  }
               }

            }
         });
      } else if (this.menu.selectedText().equals(LangText.localize("读取存档"))) {
         // Opens ArchiveScreen as a sub-screen of the battle screen.
         GameScreen.instance.battleScreen.setSubScreen(new ArchiveScreen((byte)1, false));
      } else if (this.menu.selectedText().equals(LangText.localize("回主菜单"))) {
         PathManager.requestAction("确定回主菜单吗？", (byte)2);
      } else if (this.menu.selectedText().equals(LangText.localize("重新开始"))) {
         PathManager.requestActionWith("确定重新开始？", (byte)9, new Callback2() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm() {
               GameFlow.startMission();
            }
         });
      } else if (this.menu.selectedText().equals(LangText.localize("上传成绩"))) {
         // A cached name skips the prompt; otherwise the typed name goes to
         // GameState.currentStage, and onResponse copies it into the cache after a successful
         // upload so later uploads do not ask again.
         if (!CommonUtil.isNullOrEmpty(GameState.cachedText)) {
            NetworkClient.uploadDriveScore(this);
         } else {
            BillingBridge.platform.requestInput("Input your name for ranking", new InputCallback() {
               @Override
               public void onCancel() {
                  BillingBridge.platform.dismissDialog();
               }

               @Override
               public void onInput(String text) {
                  GameState.currentStage = text.trim();
                  NetworkClient.uploadDriveScore(DriveScreen.this);
               }
            });
         }
      }

   }

   private void drawOverlay(Graphics g) {
   }

   /**
    * Each label rises one pixel per frame above the car as its age grows; once the age passes 20
    * the entry is removed from all three arrays and i stays put, so the entry shifted into place
    * is drawn in the same pass. Example: age 5 draws the label 5 pixels above car.posY.
    */
   private void drawPickups(Graphics g) {
      int i = 0;
      while(this.floatingNumbers != null && i < this.floatingNumbers.length) {
         if (this.floatingLives[i] <= 20) {
            int iconSize = this.floatingNumbers[i].getBoundingBox()[2];
            String text = " +" + this.floatingValues[i];
            int x = (int)(this.car.posX - CommonUtil.textWidth(text) / 2);
            int y = (int)(this.car.posY - this.floatingLives[i]);
            ++this.floatingLives[i];
            g.setColor(16777215);
            int half = iconSize / 2;
            g.drawString(text, x + half, y - half - (CommonUtil.getMode() - iconSize) / 2, 9);
            g.resetColor();
            this.floatingNumbers[i].setPosition(x, y);
            this.floatingNumbers[i].draw(g);
            this.floatingNumbers[i].advance(true);
            ++i;
         } else {
            this.floatingNumbers = ViewUtil.removeAt(this.floatingNumbers, i);
            this.floatingValues = CommonUtil.removeShortAt(this.floatingValues, i);
            this.floatingLives = CommonUtil.removeByteAt(this.floatingLives, i);
         }
      }

   }

   /**
    * Besides drawing, this ends the drive: outside mode 3, reaching finishDistance clamps distance
    * and sets STATE_FINISH, so the finish check runs in the draw path.
    */
   private void drawHud(Graphics g) {
      if (!GameSave.isMode(3) && this.distance >= this.finishDistance) {
         this.distance = this.finishDistance;
         this.state = STATE_FINISH;
      }

      g.drawImage(this.hpBgBar, this.carX, this.carY, 9);
      // The clip width scales with hp: a 90-pixel bar at hp 40 shows 36 pixels.
      g.drawImageClip(this.hpBarX, this.hpBarY, this.hpBar.getWidth() * this.hp / 100, this.hpBar.getHeight());
      g.drawImage(this.hpBar, this.hpBarX, this.hpBarY, 9);
      g.save();
      ViewUtil.drawText(g, 1, this.hp + "/100", this.hpBarX + 2, this.hpBarY + 2, 33);
      if (!GameSave.isMode(3)) {
         int innerHeight = this.barInnerHeight;
         // The fill grows upward from the bar's bottom: distance 500 of 2000 with an inner height
         // of 120 gives fill 30 and markerY 90 pixels below barInnerY.
         int fill = this.distance * innerHeight / this.finishDistance;
         int markerY = this.barInnerY + innerHeight - fill;
         g.drawImage(this.disTop, this.barX, this.barY, 9);
         g.drawImage(this.disBottom, this.barX, this.barBottomY, 33);
         g.setColor(4997682);
         g.fillRect(this.barX, this.barInnerY, this.barWidth, this.barInnerHeight);
         g.setColor(16774611);
         g.fillRect(this.barX, this.barInnerY, this.barWidth - 1, this.barInnerHeight);
         g.setColor(1117709);
         g.fillRect(this.barX, this.barInnerY, 1, this.barInnerHeight);
         g.setColor(4079425);
         g.fillRect(this.markerX, this.barInnerY, this.markerWidth, this.barInnerHeight);
         g.setColor(689887);
         g.fillRect(this.markerX, markerY, this.markerWidth, fill);
         g.resetColor();
         g.drawImage(this.disPos, this.barX + this.barWidth / 2, markerY, 18);
      }

      if (GameSave.isMode(3) && this.state == STATE_RUNNING) {
         g.setColor(16777215);
         // Distance is shown at 8 units per meter, so 600 reads as 75.
         g.drawString("Traveled " + this.distance / 8 + " meters", Screen.width - 2, 2, 12);
         g.resetColor();
      }

      if (GameSave.isMode(1)) {
         // The money row is drawn at carX + 140. getMoneyCenter uses the same x, so pickups fly to
         // it.
         this.drawTopInfo(g, this.carX + 140, this.carY + 1);
         g.drawImage(this.menuIcon, 0, Screen.height, 33);
      } else if (GameSave.isMode(3)) {
         this.drawMoneyInfoAtRow(g, this.carX + 140, this.carY + 1);
         g.drawImage(this.menuIcon, 0, Screen.height, 33);
         if (difficulty == 4) {
            CommonUtil.drawOutlinedText(g, "EASY", Screen.width / 2 - 80, 10, 16777215, 0, 9);
         } else if (difficulty == 5) {
            CommonUtil.drawOutlinedText(g, "HARD", Screen.width / 2 - 80, 10, 16777215, 0, 9);
         }

         if (this.timerEnabled) {
            if (this.state == STATE_RUNNING) {
               // Whole seconds since the epoch, compared with endSeconds from finishRace; the
               // remaining count is drawn only while it is not negative.
               long now = (long)((int)(System.currentTimeMillis() / 1000L));
               if (now <= this.endSeconds) {
                  CommonUtil.drawShadowText(g, "LEFT TIME: ", Screen.width / 2 - 30, 10, 16777215, 0, 9);
                  String remaining = String.valueOf(this.endSeconds - now);
                  int textX = Screen.width / 2 - 20;
                  CommonUtil.drawShadowText(g, remaining, CommonUtil.textWidth("LEFT TIME: ") + textX, 10, 16776960, 0, 10);
               }
            } else if (this.state == STATE_TIMEOUT && this.timedOut) {
               this.finishEffect.render(g, Screen.width / 2, Screen.height / 2);
            }
         }
      }

      // Passes half the image width and a frame index of 0 with nitro, 1 without, so the gear
      // image holds the two indicator poses side by side.
      g.drawImageFlip(this.gearImage, this.gearImage.getWidth() / 2, this.gearImage.getHeight(), !this.nitro ? 1 : 0, Screen.width - 2, Screen.height - 2, 36);
   }

   /**
    * Draws and advances only enemies whose weight lies between minWeight and maxWeight inclusive;
    * render calls this three times to layer sprites below the trails, between trails and car, and
    * above the car.
    */
   private void drawEnemies(Graphics g, int minWeight, int maxWeight) {
      for(int i = 0; this.enemies != null && i < this.enemies.length; ++i) {
         Enemy enemy = this.enemies[i];
         if (enemy.weight >= minWeight && enemy.weight <= maxWeight) {
            enemy.animation.draw(g);
            enemy.animation.advance(enemy.canHit);
         }
      }

   }

   /**
    * Draws the car, then a spark at the first kind-2 rect touching a wall while running, smoke
    * from the kind-5 rect when hp is between 1 and 65 (track 1 below 33, advanced every other
    * frame), the invincible ring while reliving, and the pickup labels.
    */
   private void drawWorld(Graphics g) {
      this.car.draw(g);
      int[] rects = this.getRects(2);
      if (this.state == STATE_RUNNING) {
         for(int i = 0; rects != null && i < rects.length - 3; i += 4) {
            int[] rect = new int[]{rects[i], rects[i + 1], rects[i + 2], rects[i + 3]};
            if (ViewUtil.rectsIntersect(this.getCarBounds(), rect)) {
               this.sparkEffect.render(g, rect[0] + rect[2], rect[1]);
               this.sparkEffect.advance(true);
               break;
            }
         }
      }

      if (this.hp < 66 && this.hp > 0) {
         int[] smokeRect = this.getRects(5);
         if (smokeRect != null) {
            if (this.hp < 33) {
               this.smokeEffect.setTrackIndex(1);
            } else {
               this.smokeEffect.setTrackIndex(0);
            }

            this.smokeEffect.setPosition(smokeRect[0] + smokeRect[2], smokeRect[1] + smokeRect[3]);
            this.smokeEffect.draw(g);
            if (GameScreen.instance.frameCount % 2 == 0) {
               this.smokeEffect.advance(true);
            }
         }
      }

      if (this.reliving) {
         this.invincibleEffect.render(g, (int)this.car.posX, (int)this.car.posY + this.car.getCurrentFrameData()[3] / 4);
         this.invincibleEffect.advance(true);
      }

      this.drawPickups(g);
   }

   /**
    * Trail points drift down at the scroll speed and are dropped once they reach the bottom; while
    * the car is turned, new points at the centres of its kind-3 and kind-4 rects are chained to
    * the previous ones so each draws a segment back to its predecessor. Going straight or losing a
    * rect breaks the chain.
    */
   private void drawTrails(Graphics g) {
      int i = 0;
      while(i < this.trails.size()) {
         Trail trail = this.trails.elementAt(i);
         trail.advance();
         if (trail.y >= Screen.height) {
            this.trails.removeElement(trail);
         } else {
            ++i;
         }
      }

      for(i = 0; i < this.trails.size(); ++i) {
         this.trails.elementAt(i).draw(g);
      }

      if (this.car.getTrackIndex() != 0) {
         int[] leftRect = this.getRects(3);
         int[] rightRect = this.getRects(4);
         if (leftRect != null) {
            this.leftTrail = new Trail(this.leftTrail, leftRect[0] + leftRect[2] / 2, leftRect[1] + leftRect[3] / 2);
            this.trails.addElement(this.leftTrail);
         } else {
            this.leftTrail = null;
         }

         if (rightRect != null) {
            this.rightTrail = new Trail(this.rightTrail, rightRect[0] + rightRect[2] / 2, rightRect[1] + rightRect[3] / 2);
            this.trails.addElement(this.rightTrail);
         } else {
            this.rightTrail = null;
         }
      } else {
         this.leftTrail = null;
         this.rightTrail = null;
      }

   }

   /**
    * Revives the running instance in place through reset2.
    */
   public static void restartStatic() {
      if (instance != null) {
         instance.reset2();
      }

   }

   /**
    * Afterwards the static entry points do nothing and the next loadConfig rereads the config.
    */
   public static void releaseGame() {
      instance = null;
      clearTables();
      ViewUtil.playSound((byte)5);
   }

   /**
    * Despite the name, returns the map's kind-1 collision rects shifted into screen coordinates,
    * writing the converted x and y back into the array getCollisionRects returned; the car's own
    * rects come from getRects.
    */
   private int[] getCarBounds() {
      int[] rects = this.bgMap.getCollisionRects(1);

      for(int i = 0; rects != null && i < rects.length - 3; i += 4) {
         rects[i] = this.toScreenX(rects[i]);
         rects[i + 1] = this.toScreenY(rects[i + 1]);
      }

      return rects;
   }

   public static DriveScreen getInstance() {
      return instance;
   }

   /**
    * Scaled rects of frame 0 of the player's current track for the given kind; a null player gives
    * null.
    */
   private int[] getHitboxes(TrackPlayer player, int kind) {
      return player != null ? player.getScaledFrameData(player.getTrackIndex(), 0, kind) : null;
   }

   private int[] getRects(int kind) {
      return this.car != null ? this.car.getIntBounds(kind) : null;
   }

   /**
    * Middle frame of the current track, the straight-ahead pose; a 15-frame track gives 7.
    */
   private int getMidRow() {
      return this.car.getCurrentTrackFrameCount() / 2;
   }

   /**
    * Stops music, restores the player's records and sets the battle screen back to sub-mode 0.
    */
   public static void exitToMenu() {
      MusicManager.stopAll();
      GameScreen.instance.battleScreen.player.setRecords(BigMapConfig.ints);
      GameScreen.instance.battleScreen.subMode = 0;
   }

   /**
    * Expects both ids to exist, which loadResources checks first; sets up per-route spawn timers,
    * vehicle speeds, map viewport and HUD layout, loads images, and starts the drive's music when
    * its code is non-zero.
    */
   private void loadLevel(int driveId, int vehicleId) {
      short driveIndex = CommonUtil.indexOfInt(driveIds, driveId);
      short vehicleIndex = CommonUtil.indexOfInt(vehicleIds, vehicleId);
      this.hitCount = 0;
      this.finishDistance = driveLevels[driveIndex];
      this.route = driveTracks[driveIndex];
      this.spawnXs = driveSpeeds[driveIndex];
      this.spawnXRange = driveSpeedRanges[driveIndex];
      this.spawnThresholds = new short[this.route.length];
      this.spawnTimers = new short[this.route.length];

      for(int i = 0; i < this.spawnThresholds.length; ++i) {
         short spriteIndex = CommonUtil.indexOfInt(spriteIds, this.route[i]);
         if (spriteIndex >= 0) {
            this.spawnThresholds[i] = spriteSpeed[spriteIndex];
            this.spawnTimers[i] = (short)(ViewUtil.randomInRange(-spriteSpeed[spriteIndex], spriteSpeed[spriteIndex]) / 10);
         }
      }

      this.maxSpeed = vehicleMaxSpeeds[vehicleIndex];
      this.minSpeed = vehicleMinSpeeds[vehicleIndex];
      this.startSpeed = (byte)Math.max((int)ViewUtil.polarToXY(60.0D, this.maxSpeed)[1], this.minSpeed);
      this.hp = 100;
      this.bgMap = new TileMap();
      this.bgMap.loadMapFromPath(GameState2.getMapPath() + "/" + driveNames[driveIndex]);
      this.bgMap.loadMap("/map_pics", 5);
      this.mapWidth = this.bgMap.getMapWidth();
      this.mapHeight = this.bgMap.getMapHeight();
      // Example: a 600x2000 map on a 480x320 screen gives screenOffsetX 0, viewMinX 60, viewMinY
      // 1680 (the bottom of the map), viewWidth 480 and viewHeight 320.
      this.screenOffsetX = (short)Math.max((Screen.width - this.mapWidth) / 2, 0);
      this.screenOffsetY = (short)Math.max((Screen.height - this.mapHeight) / 2, 0);
      this.viewMinX = (short)Math.max((this.mapWidth - Screen.width) / 2, 0);
      this.viewMinY = (short)Math.max(this.mapHeight - Screen.height, 0);
      this.viewWidth = (short)Math.min(Screen.width, this.mapWidth);
      this.viewHeight = (short)Math.min(Screen.height, this.mapHeight);
      this.bgMap.setViewport(this.viewMinX, this.viewMinY, this.viewWidth, this.viewHeight);
      this.car = ViewUtil.loadAniIfMissing(null, "/drive/" + vehicleNames[vehicleIndex], 5, true);
      this.car.setPosition(Screen.width / 2, Screen.height - this.car.getCurrentFrameData()[3]);
      this.car.setTrackIndex(0);
      this.car.setFrameIndex(this.getMidRow());
      this.mapImage = ViewUtil.loadImageIfMissing(null, "/sys/ui_map_blackhorn.png", 5, false);
      this.sparkEffect = ViewUtil.loadAniIfMissing(null, "/drive/dr_spark.av", 5, false);
      this.smokeEffect = ViewUtil.loadAniIfMissing(null, "/drive/dr_smoke.av", 5, false);
      this.menuIcon = ViewUtil.loadImageIfMissing(null, "/sys/ui_menuicon.png", 1, true);
      this.materialImage = ViewUtil.loadImageIfMissing(null, "/sys/ui_material.png", 1, true);
      this.hpBgBar = ViewUtil.loadImageIfMissing(null, "/sys/dr_hpbgbar.png", 5, false);
      this.hpBar = ViewUtil.loadImageIfMissing(null, "/sys/ui_barhp.png", 1, false);
      this.disTop = ViewUtil.loadImageIfMissing(null, "/sys/dr_dis_top.png", 5, false);
      this.disBottom = ViewUtil.loadImageIfMissing(null, "/sys/dr_dis_bottom.png", 5, false);
      this.disPos = ViewUtil.loadImageIfMissing(null, "/sys/dr_dis_pos.png", 5, false);
      this.moneyImage = ViewUtil.loadImageIfMissing(this.moneyImage, "/sys/ui_money.png", 5, true);
      this.gearImage = ViewUtil.loadImageIfMissing(null, "/drive/dr_shift.png", 5, false);
      this.carX = 0;
      this.carY = 0;
      this.hpBarX = 30;
      this.hpBarY = 9;
      this.barX = 3;
      this.barY = this.hpBgBar.getHeight() + 5;
      // The distance bar runs from below the hp bar to three fifths of the space above the menu
      // icon; markerX centres a 3-pixel marker, so barWidth 9 gives 3 + 4 - 1 = 6.
      this.barBottomY = (Screen.height - this.menuIcon.getHeight() - 5) * 3 / 5;
      this.barInnerY = this.barY + this.disTop.getHeight();
      this.barInnerHeight = this.barBottomY - this.disBottom.getHeight() - this.barInnerY;
      this.barWidth = this.disBottom.getWidth();
      this.markerWidth = 3;
      this.markerX = this.barX + this.barWidth / 2 - 3 / 2;
      byte music = driveMusic[driveIndex];
      if (music != 0) {
         this.mode = music;
         MusicManager.play(music);
      }

   }

   /**
    * Key 2 turns left and key 5 right, one frame per update, moving sideways by laneSteps only
    * when the step's sign matches the direction; with neither held, a turned car moves one frame
    * back towards the middle and by that frame's step. Afterwards cameraX shifts opposite to the
    * car's sideways motion and is clamped to the map's spare width.
    */
   private void updateCarInput() {
      if (!GameScreen.instance.battleScreen.world.busy) {
         short startX = (short)((int)this.car.posX);
         byte step = this.laneSteps[this.car.getFrameIndex()];
         if (GameScreen.instance.isKeyPressed(2)) {
            this.car.setTrackIndex(2);
            this.car.setFrameIndex(this.car.getFrameIndex() - 1);
            if (step < 0) {
               this.moveCar(step, 0);
            }
         } else if (GameScreen.instance.isKeyPressed(5)) {
            this.car.setTrackIndex(1);
            this.car.setFrameIndex(this.car.getFrameIndex() + 1);
            if (step > 0) {
               this.moveCar(step, 0);
            }
         } else if (this.car.getTrackIndex() != 0) {
            // steer back towards the straight frame
            if (this.car.getFrameIndex() < this.getMidRow()) {
               this.car.setTrackIndex(1);
               this.car.setFrameIndex(this.car.getFrameIndex() + 1);
               this.moveCar(step, 0);
            } else if (this.car.getFrameIndex() > this.getMidRow()) {
               this.car.setTrackIndex(2);
               this.car.setFrameIndex(this.car.getFrameIndex() - 1);
               this.moveCar(step, 0);
            } else {
               this.car.setTrackIndex(0);
            }
         }

         this.handleCollision();
         // Example: map width 600 and view 480 give viewMinX 60, so cameraX stays within -60 to
         // 60; a car move of +4 lowers cameraX by 4.
         int offset = (int)(this.cameraX - (this.car.posX - startX));
         this.cameraX = offset;
         if (offset < -this.viewMinX) {
            this.cameraX = (short)(-this.viewMinX);
         } else if (offset > this.mapWidth - (this.viewMinX + this.viewWidth)) {
            this.cameraX = (short)(this.mapWidth - (this.viewMinX + this.viewWidth));
         }
      }

   }

   public static void forwardKey(int key) {
      if (instance != null) {
         instance.canMove(key);
      }

   }

   private void moveBy(TrackPlayer player, int dx, int dy) {
      player.posX += (float)dx;
      player.posY += (float)dy;
   }

   /**
    * Called when the full move collides: the first pass tries dy, then values one step closer to
    * zero down to magnitude 1, and moves by the first that is clear; the second pass does the same
    * for dx while keeping the full dy. Both passes test the rects as they were before any move.
    * Example dy -3: tries -3, -2, -1.
    */
   private void slideMove(TrackPlayer player, int[] rects, int dx, int dy) {
      int step;
      if (dy < 0) {
         for(step = 0; step > dy; --step) {
            if (!this.collidesAt(rects, dx, dy - step)) {
               this.moveBy(player, dx, dy - step);
               break;
            }
         }
      } else if (dy > 0) {
         for(step = 0; step < dy; ++step) {
            if (!this.collidesAt(rects, dx, dy - step)) {
               this.moveBy(player, dx, dy - step);
               break;
            }
         }
      }

      if (dx < 0) {
         for(step = 0; step > dx; --step) {
            if (!this.collidesAt(rects, dx - step, dy)) {
               this.moveBy(player, dx - step, dy);
               break;
            }
         }
      } else if (dx > 0) {
         for(step = 0; step < dx; ++step) {
            if (!this.collidesAt(rects, dx - step, dy)) {
               this.moveBy(player, dx - step, dy);
               break;
            }
         }
      }

   }

   public static void pointerDown(int x, int y) {
      if (instance != null) {
         instance.checkCollision(0, x, y);
      }

   }

   public static void pointerUp(int x, int y) {
      if (instance != null) {
         instance.checkRange(0, x, y);
      }

   }

   /**
    * Drive columns read: 0 id, 1 map name, 2 finish distance, 4 route sprite ids, 5 fixed spawn x
    * list, 6 x range, 7 music. Vehicle: id, name, max and min speed. Sprite: id, type, file, spawn
    * threshold, chance, fast chance, fixed-x flag, damage, effects, shake flag, weight.
    */
   private static void loadConfig() {
      if (driveIds == null) {
         String text = CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/drive.txt");
         String[][] drives = CommonUtil.getStringMatrixLines(text, "drive:", "driveEnd", "\t");
         String[][] vehicles = CommonUtil.getStringMatrixLines(text, "vehicle:", "vehicleEnd", "\t");
         String[][] sprites = CommonUtil.getStringMatrixLines(text, "sprite:", "spriteEnd", "\t");

         int i;
         for(i = 0; drives != null && i < drives.length; ++i) {
            driveIds = CommonUtil.appendInt(driveIds, CommonUtil.parseShort(drives[i][0]));
            driveNames = CommonUtil.appendString(driveNames, drives[i][1]);
            driveLevels = CommonUtil.appendInt(driveLevels, CommonUtil.parseInt(drives[i][2]));
            driveTracks = CommonUtil.appendByteArray(driveTracks, CommonUtil.getByteArray(drives[i][4], ","));
            driveSpeeds = CommonUtil.appendShortArray(driveSpeeds, CommonUtil.getShortArray(drives[i][5], ","));
            driveSpeedRanges = CommonUtil.appendShortArray(driveSpeedRanges, CommonUtil.getShortArray(drives[i][6], ","));
            driveMusic = CommonUtil.appendByte(driveMusic, CommonUtil.parseInt(drives[i][7]));
         }

         for(i = 0; vehicles != null && i < vehicles.length; ++i) {
            vehicleIds = CommonUtil.appendInt(vehicleIds, CommonUtil.parseInt(vehicles[i][0]));
            vehicleNames = CommonUtil.appendString(vehicleNames, vehicles[i][1]);
            vehicleMaxSpeeds = CommonUtil.appendByte(vehicleMaxSpeeds, CommonUtil.parseInt(vehicles[i][2]));
            vehicleMinSpeeds = CommonUtil.appendByte(vehicleMinSpeeds, CommonUtil.parseInt(vehicles[i][3]));
         }

         spriteTeach = new short[sprites.length][][];

         for(i = 0; i < sprites.length; ++i) {
            spriteIds = CommonUtil.appendInt(spriteIds, CommonUtil.parseInt(sprites[i][0]));
            spriteTypes = CommonUtil.appendByte(spriteTypes, CommonUtil.parseInt(sprites[i][1]));
            spriteFiles = CommonUtil.appendString(spriteFiles, sprites[i][2]);
            spriteSpeed = CommonUtil.appendShort(spriteSpeed, CommonUtil.parseInt(sprites[i][3]));
            spawnChances = CommonUtil.appendByte(spawnChances, CommonUtil.parseInt(sprites[i][4]));
            fastSpawnChances = CommonUtil.appendByte(fastSpawnChances, CommonUtil.parseInt(sprites[i][5]));
            spriteFlip = CommonUtil.appendBoolean(spriteFlip, CommonUtil.parseBoolean(sprites[i][6]));
            spriteDamage = CommonUtil.appendByte(spriteDamage, CommonUtil.parseInt(sprites[i][7]));
            String effects = sprites[i][8];
            // A value of 0 means no effects; otherwise rows split by | hold comma-separated
            // numbers that updateEnemies reads as a kind followed by an amount.
            if (effects != null && !effects.equals("0")) {
               spriteTeach[i] = CommonUtil.getShortMatrix(sprites[i][8], "|", ",");
            }

            spriteStartsTeach = CommonUtil.appendByte(spriteStartsTeach, CommonUtil.parseInt(sprites[i][9]));
            spriteWeights = CommonUtil.appendByte(spriteWeights, CommonUtil.parseInt(sprites[i][10]));
         }
      }

      // With a non-zero teach id, the battle screen's script world is replaced by the drive-teach
      // events and each event whose id matches is started; while it is busy, distance, spawn
      // timers and steering are paused.
      if (teachId > 0) {
         String section = CommonUtil.getSection(CommonUtil.loadText("global_conf", "/data/drive_teach.txt"), "teach:", "teachEnd");
         GameScreen.instance.battleScreen.world = new ScriptRunner();
         GameScreen.instance.battleScreen.world.loadEvents(section);

         for(int i = 0; i < GameScreen.instance.battleScreen.world.events.length; ++i) {
            MapMarker marker = GameScreen.instance.battleScreen.world.events[i];
            if (marker.id == teachId) {
               GameScreen.instance.battleScreen.world.startEvent(marker);
            }
         }
      }

   }

   /**
    * The target is maxSpeed, 1.5 times that with nitro (10 becomes 15), and replaced by
    * polarToXY(70, target)[1] while turned. Speed climbs by 1 every fourth frame but drops
    * straight to the target. The map scrolls by lowering viewMinY by speed, wrapping by half the
    * map height once it goes negative.
    */
   private void updateSpeed() {
      byte target;
      if (this.nitro) {
         target = (byte)((int)((float)this.maxSpeed * 1.5F));
      } else {
         target = this.maxSpeed;
      }

      if (this.car.getTrackIndex() != 0) {
         target = (byte)((int)ViewUtil.polarToXY(70.0D, target)[1]);
      }

      if (this.speed < target) {
         if (GameScreen.instance.frameCount % 4 == 0) {
            ++this.speed;
         }
      } else if (this.speed > target) {
         this.speed = target;
      }

      this.viewMinY -= this.speed;
      if (!GameScreen.instance.battleScreen.world.busy) {
         this.distance += this.speed;
      }

      if (this.viewMinY < 0) {
         this.viewMinY += this.mapHeight / 2;
      }

      this.bgMap.setViewport(this.viewMinX - this.cameraX, this.viewMinY, this.viewWidth, this.viewHeight);
   }

   /**
    * Restores full hp with the car straight, reloads the invincible effect and resumes running;
    * clearRefs drops the death menu and animation.
    */
   private void reset2() {
      this.hp = 100;
      this.hpDropped = false;
      this.car.setTrackIndex(0);
      this.car.setFrameIndex(this.getMidRow());
      this.invincibleEffect = ViewUtil.loadAniIfMissing(null, "/battle/invincible.av", -1, false);
      this.nextState = STATE_WAIT;
      this.state = STATE_RUNNING;
      this.clearRefs();
   }

   /**
    * Shifts later entries left over index, then copies into an array one shorter; a null or
    * one-element list returns null, which callers treat as empty.
    */
   private Enemy[] removeEnemy(Enemy[] list, int index) {
      if (list != null && list.length != 1) {
         while(index < list.length - 1) {
            list[index] = list[index + 1];
            ++index;
         }

         Enemy[] result = new Enemy[list.length - 1];
         System.arraycopy(list, 0, result, 0, list.length - 1);
         return result;
      } else {
         return null;
      }
   }

   private void resetGear() {
      this.car.setTrackIndex(0);
   }

   /**
    * Per-frame driver: touch input is enabled only in STATE_RUNNING, and the battle screen's
    * render state is chosen by whether the drive is running.
    */
   private void render2(Graphics g) {
      Screen.setTouchEnabled(false);
      if (this.state == STATE_RUNNING) {
         GameScreen.instance.battleScreen.setRenderState((byte)3);
      } else {
         GameScreen.instance.battleScreen.setRenderState((byte)1);
      }

      // With cheat checks on, hp above 100 or hp not below its value before the last damage
      // freezes the screen on a warning, which is sent once to the server.
      if (Cheats.enabled) {
         if (!this.cheatClear) {
            g.setColor(16711680);
            g.drawString(this.cheatMessage, Screen.width / 2, Screen.height / 2, 18);
            g.resetColor();
            if (!this.errorSent) {
               NetworkClient.sendBan(this.cheatMessage);
               this.errorSent = true;
            }

            return;
         }

         if (this.hp > 100) {
            this.cheatMessage = "Car HP " + this.hp + "/100 is cheat,your account will be baned.";
            this.cheatClear = false;
            return;
         }

         // hp may not stay at or above its value from before the last damage
         if (this.hpDropped && this.hpBeforeDamage > 0 && this.hp >= this.hpBeforeDamage) {
            this.cheatMessage = "Car HP " + this.hp + ">before " + this.hpBeforeDamage + " is cheat,your account will be baned.";
            this.cheatClear = false;
            return;
         }
      }

      if (this.state == STATE_INIT) {
         ;
      } else if (this.state == STATE_START) {
         this.updateSpeed();
         this.render(g);
         this.loader.render(g);
         if (this.loader.isIdle()) {
            this.state = STATE_RUNNING;
         }
      } else if (this.state == STATE_RUNNING) {
         Screen.setTouchEnabled(true);
         // The frame after a hit only draws, giving a one-frame pause; the flag is cleared here.
         if (this.hitPause) {
            this.render(g);
            this.hitPause = false;
         } else {
            // Mode 1 updates every frame; mode 3 updates only after finishRace starts the timer
            // and until it expires.
            if (GameSave.isMode(1)) {
               this.updateInvincible();
               this.updateCarInput();
               this.updateSpeed();
               this.updateSpawns();
               this.updateEnemies();
            } else if (GameSave.isMode(3) && this.timerEnabled && !this.timedOut) {
               this.updateCarInput();
               this.updateSpeed();
               this.updateSpawns();
               this.updateEnemies();
               this.checkTimeout();
            }

            this.render(g);
         }

         GameScreen.instance.battleScreen.world.runScript();
      } else if (this.state == STATE_WAIT) {
         this.render(g);
         if (!PathManager.isPathing()) {
            this.reliving = true;
            this.reliveStart = System.currentTimeMillis();
            this.state = STATE_RUNNING;
         }
      } else if (this.state == STATE_FINISH) {
         if (this.enemies != null) {
            this.updateSpeed();
            this.updateCarInput();
            this.updateEnemies();
         } else if (this.car.posY > (float)(-this.car.getCurrentFrameData()[3])) {
            this.car.setTrackIndex(0);
            this.car.setFrameIndex(this.getMidRow());
            this.moveCar(0, -this.speed);
         } else {
            exitToMenu();
            releaseGame();
         }

         this.render(g);
      } else if (this.state == STATE_CRASHED) {
         this.render(g);
         if (this.car.getTrackIndex() == 3) {
            if (this.car.getFrameIndex() >= this.car.getCurrentTrackFrameCount() - 1) {
               this.car.setTrackIndex(4);
               this.car.setFrameIndex(0);
            }

            this.car.advance(false);
         } else if (this.car.getTrackIndex() == 4) {
            this.car.advance(true);
         }

         if (this.teachPlan == null && this.car.getTrackIndex() == 4) {
            this.diedAnimation = ViewUtil.loadAniIfMissing(this.diedAnimation, "/battle/died.av", -1, true);
            this.diedAnimation.setPosition(Screen.width / 2, 60.0F);
            this.state = STATE_DIED;
         }
      } else if (this.state == STATE_DIED) {
         // Draws the wreck on black, plays the death animation to its last frame and only then
         // shows the menu, so input in this state acts on a menu that may not be visible yet.
         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);
         g.resetColor();
         this.drawWorld(g);
         this.car.advance(true);
         this.diedAnimation.draw(g);
         if (this.diedAnimation.getFrameIndex() < this.diedAnimation.getCurrentTrackFrameCount() - 1) {
            this.diedAnimation.advance(false);
         } else {
            if (GameSave.currentMode == 3) {
               CommonUtil.drawShadowText(g, LangText.localize("车毁人亡，挑战失败") + "！", Screen.width / 2, Screen.height / 4, 16711680, 0, 10);
            }

            this.menu.render(g);
         }

         super.drawTopInfo(g, 120, 1);
      } else if (this.state == STATE_DIALOG) {
         this.shopScreen.render(g);
      } else if (this.state == STATE_SHOP) {
         this.mainMenu.render(g);
      } else if (this.state == STATE_TIMEOUT) {
         this.updateSpeed();
         this.checkTimeout();
         this.render(g);
      } else if (this.state == STATE_RESULT) {
         this.updateSpeed();
         this.render(g);
         this.menu.render(g);
      }

   }

   public static void renderStatic(Graphics g) {
      if (instance != null) {
         instance.render2(g);
      }

   }

   /**
    * Ends invincibility once invincibleDuration milliseconds have passed since reliveStart, and
    * drops the effect.
    */
   private void updateInvincible() {
      if (this.reliving && System.currentTimeMillis() - this.reliveStart >= (long)this.invincibleDuration) {
         this.reliving = false;
         this.reliveStart = 0L;
         this.invincibleEffect = null;
      }

   }

   /**
    * In RUNNING, once the current second passes endSeconds it builds the result menu (difficulty 5
    * adds score upload), clears enemies and enters TIMEOUT; in TIMEOUT it moves to RESULT after
    * two seconds.
    */
   private void checkTimeout() {
      if (this.state == STATE_RUNNING) {
         if (this.timerEnabled && (long)((int)(System.currentTimeMillis() / 1000L)) > this.endSeconds) {
            this.timedOut = true;
            String[] options;
            if (difficulty == 4) {
               options = new String[]{LangText.localize("重新开始"), LangText.localize("回主菜单")};
            } else if (difficulty == 5) {
               options = new String[]{LangText.localize("上传成绩"), LangText.localize("重新开始"), LangText.localize("回主菜单")};
            } else {
               options = new String[]{LangText.localize("重新开始"), LangText.localize("回主菜单")};
            }

            this.menu = new MessageMenu(options);
            this.menu.setListener(this);
            SoundRegistry.playEffect(30);
            this.enemies = null;
            this.timeoutStartTime = System.currentTimeMillis();
            this.timeoutDate = CommonUtil.currentDateTime();
            this.resetGear();
            this.state = STATE_TIMEOUT;
         }
      } else if (this.state == STATE_TIMEOUT && System.currentTimeMillis() - this.timeoutStartTime > 2000L) {
         this.state = STATE_RESULT;
      }

   }

   /**
    * Advances one row every third frame; the 8-row plan applies its rows and a ninth step zeroes
    * the offsets and clears the plan, so a shake lasts about 27 frames.
    */
   private void updateTeachStep() {
      if (this.teachPlan != null && GameScreen.instance.frameCount % 3 == 0) {
         if (this.teachStep <= this.teachPlan.length - 1) {
            this.teachOffsetX = this.teachPlan[this.teachStep][0];
            this.teachOffsetY = this.teachPlan[this.teachStep][1];
            ++this.teachStep;
         } else {
            this.teachOffsetX = 0;
            this.teachOffsetY = 0;
            this.teachStep = 0;
            this.teachPlan = (byte[][])null;
         }
      }

   }

   /**
    * Moves every enemy down with the scroll, applies hits against the car's kind-1 rects, and
    * removes enemies below the screen.
    */
   private void updateEnemies() {
      // A hit pushes the car 2 pixels down; the fifth update after that moves it back up, and a
      // repeat hit while bouncing restarts the count.
      if (this.bouncing) {
         if (this.bounceFrame >= 4) {
            this.moveCar(0, -2);
            this.bounceFrame = 0;
            this.bouncing = false;
         } else {
            ++this.bounceFrame;
         }
      }

      int i = 0;
      while(this.enemies != null && i < this.enemies.length) {
         Enemy enemy = this.enemies[i];
         this.moveBy(enemy.animation, 0, this.speed);
         // Type 1 enemies also wander one pixel every fourth frame in the direction given by their
         // track: 0 down, 1 up, 2 left, 3 right.
         if (GameScreen.instance.frameCount % 4 == 0 && enemy.type == 1) {
            if (enemy.animation.getTrackIndex() == 0) {
               this.moveBy(enemy.animation, 0, 1);
            } else if (enemy.animation.getTrackIndex() == 1) {
               this.moveBy(enemy.animation, 0, -1);
            } else if (enemy.animation.getTrackIndex() == 2) {
               this.moveBy(enemy.animation, -1, 0);
            } else if (enemy.animation.getTrackIndex() == 3) {
               this.moveBy(enemy.animation, 1, 0);
            }
         }

         // Judged before the hit test, so an enemy can still hit on the update it leaves the
         // screen.
         boolean offScreen = enemy.animation.posY + (float)enemy.animation.getCurrentFrameData()[1] > (float)Screen.height;
         // canHit goes false so each enemy takes effect at most once; the hit switches its
         // animation track by type.
         if (enemy.canHit && CommonUtil.rectListsOverlap(this.getRects(1), this.getHitboxes(enemy.animation, 1))) {
            if (enemy.type == 1) {
               enemy.animation.setTrackIndex(4);
               enemy.animation.setFrameIndex(0);
            } else if (enemy.type == 2) {
               enemy.animation.setTrackIndex(1);
               enemy.animation.setFrameIndex(0);
            } else if (enemy.type == 3) {
               enemy.animation.setTrackIndex(1);
               enemy.animation.setFrameIndex(0);
            }

            enemy.canHit = false;

            for(int j = 0; enemy.effects != null && j < enemy.effects.length; ++j) {
               // Kind 1 changes hp by the amount through applyDamage, kind 2 drops money; other
               // kinds do nothing.
               if (enemy.effects[j][0] == 1) {
                  this.applyDamage(enemy.effects[j][1]);
               } else if (enemy.effects[j][0] == 2) {
                  short amount = enemy.effects[j][1];
                  byte currentMode = GameSave.currentMode;
                  if (currentMode == 1) {
                     // In mode 1, hits at 1.3 times maxSpeed or more feed a counter, and each time
                     // it reaches 1000 one kind-3 item drops instead of money. Money splits into
                     // one piece per 10, or one piece at 10 or less: amount 35 gives 3 pieces.
                     if (this.speed >= (float)this.maxSpeed * 1.3F) {
                        ++GameSave.exchangeDiamondStore;
                        Log.debugLog("钻石兑换库增加=/" + GameSave.exchangeDiamondStore);
                        if (GameSave.exchangeDiamondStore >= 1000) {
                           GameSave.exchangeDiamondStore = 0;
                           ItemDropManager.spawnItems((int)this.car.posX, (int)this.car.posY, 3, 0, 1, 1, false);
                        } else {
                           int count = amount > 10 ? amount / 10 : 1;
                           ItemDropManager.spawnItems((int)this.car.posX, (int)this.car.posY, 1, 0, amount, count, false);
                        }
                     } else {
                        int count = amount > 10 ? amount / 10 : 1;
                        ItemDropManager.spawnItems((int)this.car.posX, (int)this.car.posY, 1, 0, amount, count, false);
                     }
                  } else if (currentMode == 3) {
                     // In mode 3 a fast hit triples the amount: 35 becomes 105 in 10 pieces.
                     if (this.speed >= (float)this.maxSpeed * 1.3F) {
                        int tripled = amount * 3;
                        int count = tripled > 10 ? tripled / 10 : 1;
                        ItemDropManager.spawnItems((int)this.car.posX, (int)this.car.posY, 1, 0, tripled, count, false);
                     } else {
                        int count = amount > 10 ? amount / 10 : 1;
                        ItemDropManager.spawnItems((int)this.car.posX, (int)this.car.posY, 1, 0, amount, count, false);
                     }
                  }
               } else {
                  short kind = enemy.effects[j][0];
               }
            }

            // In mode 1, obstacle types 1 and 3 cost speed equal to their damage, never below
            // minSpeed, and trigger the bounce and one-frame pause.
            if (GameSave.currentMode == 1 && (enemy.type == 1 || enemy.type == 3)) {
               this.speed = (byte)Math.max(this.minSpeed, this.speed - enemy.damage);
               if (!this.bouncing) {
                  this.moveCar(0, 2);
                  this.bouncing = true;
               } else {
                  this.bounceFrame = 0;
               }

               this.hitPause = true;
            }

            if (enemy.type == 1) {
               ++this.hitCount;
            }

            if (enemy.startsTeach) {
               this.startTeach();
            }
         }

         if (offScreen) {
            this.enemies = this.removeEnemy(this.enemies, i);
         } else {
            ++i;
         }
      }

   }

   /**
    * Restarts the shake from its first row, even if one is already running.
    */
   private void startTeach() {
      this.teachPlan = this.recoveryPlan;
      this.teachStep = 0;
   }

   /**
    * Stores the ids in statics for loadResources, which runs later through the Task2 callbacks
    * started by begin.
    */
   public static void startDrive(int driveId, int vehicleId, int teachEventId) {
      levelDriveId = driveId;
      levelSpriteId = vehicleId;
      teachId = teachEventId;
      instance = new DriveScreen();
      instance.begin();
   }

   /**
    * Starts drive 1 with vehicle 1 and no teach event.
    */
   public static void startDefault(int[] values) {
      levelDriveId = 1;
      levelSpriteId = 1;
      teachId = 0;
      instance = new DriveScreen();
      instance.begin();
   }

   /**
    * Positive amounts heal up to 100 and clear hpDropped; other amounts apply unless cheats are
    * disabled or the car is reliving, recording the previous hp. Reaching 0 clamps hp, builds the
    * death menu (restart and main menu in mode 3, revive, load and main menu otherwise), starts
    * the crash track and shake, and enters STATE_CRASHED.
    */
   private void applyDamage(int amount) {
      if (amount > 0) {
         if (this.hp + amount > 100) {
            this.hp = 100;
         } else {
            this.hp += amount;
         }

         this.hpDropped = false;
      } else if (!Cheats.disabled && !this.reliving) {
         this.hpBeforeDamage = this.hp;
         this.hp += amount;
         this.hpDropped = true;
         if (this.hp <= 0) {
            this.hp = 0;
            String[] options;
            if (GameSave.isMode(3)) {
               options = new String[]{LangText.localize("重新开始"), LangText.localize("回主菜单")};
            } else {
               options = new String[]{LangText.localize("原地复活"), LangText.localize("读取存档"), LangText.localize("回主菜单")};
            }

            this.menu = new MessageMenu(options);
            this.menu.setListener(this);
            GameScreen2.requestClear();
            this.car.setTrackIndex(3);
            this.car.setFrameIndex(0);
            this.startTeach();
            this.state = STATE_CRASHED;
         }
      }

   }

   /**
    * Moves straight when the full move is clear; otherwise slideMove looks for a shorter move.
    */
   private void moveCar(int dx, int dy) {
      int[] rects = this.getRects(1);
      if (this.collidesAt(rects, dx, dy)) {
         this.slideMove(this.car, rects, dx, dy);
      } else {
         this.moveBy(this.car, dx, dy);
      }

   }

   /**
    * Map x to screen x: 100 with viewMinX 60 and screenOffsetX 0 gives 40; the y version changes
    * each update as viewMinY scrolls.
    */
   private int toScreenX(int x) {
      return x - this.viewMinX + this.screenOffsetX;
   }

   private int toScreenY(int y) {
      return y - this.viewMinY + this.screenOffsetY;
   }

   /**
    * Runs after loadResources has read the ids, so zeroing them here leaves nothing stale for the
    * next startDrive.
    */
   public void startTransition() {
      this.loader = new TransitionEffect();
      this.loader.startForward();
      this.state = STATE_START;
      levelDriveId = 0;
      levelSpriteId = 0;
   }

   /**
    * Unknown drive or vehicle ids end the drive at once and only leave a debug log.
    */
   public void loadResources() {
      GameScreen.instance.battleScreen.player.playerRecord = null;
      BattleScene.reset();
      loadConfig();
      short driveIndex = CommonUtil.indexOfInt(driveIds, levelDriveId);
      short vehicleIndex = CommonUtil.indexOfInt(vehicleIds, levelSpriteId);
      if (driveIndex >= 0 && vehicleIndex >= 0) {
         instance.loadLevel(levelDriveId, levelSpriteId);
      } else {
         exitToMenu();
         releaseGame();
         Log.debugLog("驾驶模式编号不存在或座驾不存在，错误码：" + levelDriveId + " " + levelSpriteId);
      }

   }

   /**
    * Hands this screen to GameScreen.startTitle as the task whose execute and complete callbacks
    * load and start the drive.
    */
   public void begin() {
      this.state = STATE_INIT;
      GameScreen screen = GameScreen.instance;
      screen.battleScreen.subMode = 8;
      screen.startTitle(this);
   }

   @Override
   public void execute() {
      this.loadResources();
   }

   /**
    * Centre of the diamond icon on the HUD row; handleButton aims diamond drops here when a top-up
    * is bought.
    */
   @Override
   public int[] getDiamondCenter() {
      return new int[]{this.diamondX + this.diamondIcon.getWidth() / 2, this.carY + 1 + this.diamondIcon.getHeight() / 2};
   }

   /**
    * Only a successful response with a known result code returns true: the idle code caches the
    * player name and shows the message, starting a new game when it closes; codes eighteen and
    * nineteen just show the message. Failures, other codes and parse errors return false.
    */
   @Override
   public boolean onResponse(int requestId, boolean success, String url, byte[] data) {
      if (success) {
         try {
            String body = new String(data, "UTF-8");
            JsonObject json = new JsonObject(body);
            int result = json.getInt("result");
            String message = json.getString("msg");
            if (result == StateCodes.stateIdle) {
               if (CommonUtil.isNullOrEmpty(GameState.cachedText) && !CommonUtil.isNullOrEmpty(GameState.currentStage)) {
                  GameState.cachedText = GameState.currentStage;
               }

               BillingBridge.platform.dismissDialog();
               BillingBridge.platform.showMessageWithCallback(message, new DialogCallback() {
                  @Override
                  public void onClose() {
                     GameFlow.startNewGame();
                  }
               });
               return true;
            }

            if (result == StateCodes.stateNineteen) {
               BillingBridge.platform.showMessage(message);
               return true;
            }

            if (result == StateCodes.stateEighteen) {
               BillingBridge.platform.showMessage(message);
               return true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return false;
   }

   @Override
   public int[] getMoneyCenter() {
      return new int[]{this.carX + 140 + this.moneyImage.getWidth() / 2, this.carY + 1 + this.moneyImage.getHeight() / 2};
   }

   /**
    * Starts the fade-in transition and sets the global screen mode to 4.
    */
   @Override
   public void complete() {
      this.startTransition();
      GameScreen.mode = 4;
   }

   public void resetSteer() {
      this.steer = 0;
   }

   @Override
   public void onMenuSelected(MessageMenu selected) {
      if (this.menu != null) {
         this.handleButton();
      }

   }

   /**
    * Returns false only while the script world is busy. Running: the menu key asks before going to
    * the main menu, key 11 toggles nitro. Death and result menus: the menu key, 8 and 10 confirm,
    * 1 and 6 move the cursor.
    */
   @Override
   public boolean canMove(int key) {
      if (GameScreen.instance.battleScreen.world.busy) {
         return false;
      } else {
         if (this.state == STATE_RUNNING) {
            if (key == KeyCodes.keyMenu) {
               if (GameSave.isMode(1) || GameSave.isMode(3)) {
                  PathManager.requestAction(LangText.localize("确定回主菜单吗？"), (byte)2);
               }
            } else if (key == 11) {
               this.nitro = !this.nitro;
            }
         } else if (this.state == STATE_DIED) {
            if (key != KeyCodes.keyMenu && key != 8 && key != 10) {
               if (key == 1 || key == 6) {
                  this.menu.moveCursor(key, false);
               }
            } else {
               this.handleButton();
            }
         } else if (this.state == STATE_DIALOG) {
            this.shopScreen.canMove(key);
         } else if (this.state == STATE_SHOP) {
            this.mainMenu.canMove(key);
         } else if (this.state == STATE_RESULT && this.menu != null) {
            if (key != KeyCodes.keyMenu && key != 8 && key != 10) {
               if (key == 1 || key == 6) {
                  this.menu.moveCursor(key, false);
               }
            } else {
               this.handleButton();
            }
         }

         return true;
      }
   }

   /**
    * Durations of 5000 ms or more also load the ring animation; the window starts now either way.
    */
   public void startInvincible(int duration) {
      if (duration >= 5000) {
         this.invincibleEffect = ViewUtil.loadAniIfMissing(null, "/battle/invincible.av", -1, false);
         Log.debugLog("加载无敌动画");
      }

      this.invincibleDuration = duration;
      this.reliveStart = System.currentTimeMillis();
      this.reliving = true;
   }

   /**
    * Layers the scene inside the shake offset: black fill, map background, enemies of weight 1 to
    * 10, trails, enemies 11 to 20, car, enemies 21 to 30, then map foreground; the HUD is drawn
    * after the shake is undone so it stays still. Each translate is paired with its inverse.
    */
   @Override
   public void render(Graphics g) {
      this.updateTeachStep();
      g.translate(this.teachOffsetX, this.teachOffsetY);
      g.setColor(0);
      g.fillRect(0, 0, Screen.width, Screen.height);
      g.resetColor();
      g.translate(this.screenOffsetX, this.screenOffsetY);
      this.bgMap.drawBackground(g, 0, 0);
      g.translate(-this.screenOffsetX, -this.screenOffsetY);
      g.translate(this.cameraX, 0);
      this.drawEnemies(g, 1, 10);
      this.drawTrails(g);
      this.drawEnemies(g, 11, 20);
      this.drawWorld(g);
      this.drawEnemies(g, 21, 30);
      g.translate(-this.cameraX, 0);
      g.translate(this.screenOffsetX, this.screenOffsetY);
      this.bgMap.drawForeground(g, 0, 0);
      g.translate(-this.screenOffsetX, -this.screenOffsetY);
      g.translate(-this.teachOffsetX, -this.teachOffsetY);
      this.drawHud(g);
      this.drawOverlay(g);
      String savePrefix = GameSave.savePrefix;
   }

   /**
    * Pointer-down goes to the open menu if any, and is always reported as unhandled.
    */
   @Override
   public boolean checkCollision(int pointer, int x, int y) {
      if (this.menu != null) {
         this.menu.checkCollision(pointer, x, y);
      }

      return false;
   }

   @Override
   public boolean checkHit(int pointer, int x, int y) {
      return false;
   }

   /**
    * The superclass gets the pointer-up first; otherwise it goes to the main menu in STATE_SHOP or
    * to the open menu in the death and result states, and is always reported as handled.
    */
   @Override
   public boolean checkRange(int pointer, int x, int y) {
      if (super.checkRange(pointer, x, y)) {
         return true;
      } else {
         if (this.state == STATE_SHOP) {
            this.mainMenu.checkHit(pointer, x, y);
         } else if (this.state == STATE_DIED) {
            if (this.menu != null) {
               this.menu.canMoveTo(x, y);
            }
         } else if (this.state == STATE_RESULT && this.menu != null) {
            this.menu.canMoveTo(x, y);
         }

         return true;
      }
   }

   /**
    * Despite the name, starts a timed run: resets gain counters, sets start and end seconds
    * GameConfig.driveModeTime apart, enables the timer and prepares the finish effect shown at
    * timeout; playerName takes the current date text.
    */
   public void finishRace() {
      GameSave.resetGainCounters();
      this.startSeconds = System.currentTimeMillis() / 1000L;
      this.endSeconds = this.startSeconds + (long)GameConfig.driveModeTime;
      this.timerEnabled = true;
      this.playerName = CommonUtil.currentDateTime();
      this.finishImage = ViewUtil.loadImage("/drive/match_finish.png", 5);
      this.finishEffect = new ScaleAnimation();
      this.finishEffect.setImage(this.finishImage);
   }

   /**
    * Places the enemy at the car's x at its spawn height; the list is sorted before the append, so
    * the new enemy ends up last.
    */
   public void spawnEnemy(int spriteId) {
      short spriteIndex = CommonUtil.indexOfInt(spriteIds, spriteId);
      Enemy enemy = new Enemy(spriteIndex);
      enemy.animation.setPosition((int)this.car.posX, (int)enemy.animation.posY);
      this.enemies = (Enemy[])CommonUtil.sortNodes(this.enemies, 0);
      this.enemies = this.appendEnemy(this.enemies, enemy);
   }

   /**
    * One on-screen sprite with the values copied from the sprite tables at construction.
    */
   class Enemy implements Weighted {
      private TrackPlayer animation;
      private byte type;
      private byte damage;
      private short[][] effects;
      private boolean startsTeach;
      private byte weight;
      private boolean canHit;

      /**
       * Starts just above the top edge; with the fixed-x flag it takes a random entry of spawnXs,
       * otherwise a random x within spawnXRange, both converted to screen x. Type 1 also gets a
       * random track 0 to 3, which sets its wander direction.
       */
      public Enemy(int index) {
         String path = "/drive/" + spriteFiles[index];
         this.animation = ViewUtil.loadAniIfMissing(null, path, 5, false);
         int startY = -this.animation.getCurrentFrameData()[3];
         this.animation.setPosition(spriteFlip[index] ? toScreenX(spawnXs[ViewUtil.randomInRange(0, spawnXs.length - 1)]) : toScreenX(ViewUtil.randomInRange(spawnXRange[0], spawnXRange[1])), startY);
         if (spriteTypes[index] == 1) {
            this.animation.setTrackIndex(ViewUtil.randomInRange(0, 3));
         }

         this.type = spriteTypes[index];
         this.damage = spriteDamage[index];
         this.effects = spriteTeach[index];
         this.startsTeach = spriteStartsTeach[index] == 1;
         this.weight = spriteWeights[index];
         this.canHit = true;
      }

      @Override
      public double getWeight() {
         return (double)this.weight;
      }
   }

   /**
    * One point of a tyre mark, linked to the point laid before it on the same side.
    */
   class Trail {
      private Trail previous;
      private short x;
      private short y;

      public Trail(Trail previous, int x, int y) {
         this.previous = previous;
         this.x = (short)x;
         this.y = (short)y;
      }

      /**
       * Five lines offset -2 to 2 widen the segment to the previous point; the offset direction
       * flips with the x order of the two points.
       */
      public void draw(Graphics g) {
         if (this.previous != null) {
            g.setColor(1841950);

            for(int offset = -2; offset <= 2; ++offset) {
               if (this.x < this.previous.x) {
                  g.drawLine(this.x + offset, this.y + offset, this.previous.x + offset, this.previous.y + offset);
               } else {
                  g.drawLine(this.x - offset, this.y + offset, this.previous.x - offset, this.previous.y + offset);
               }
            }

            g.resetColor();
         }

      }

      /**
       * Drifts down with the current scroll speed so the mark stays fixed to the road.
       */
      public void advance() {
         this.y += DriveScreen.this.speed;
      }
   }
}
