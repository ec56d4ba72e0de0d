/*
 * Lists the challenges in a scrollable menu, each row showing a name and up to five stars, and
 * starts the chosen one by switching the battle screen's player to that challenge's scene. Rows
 * are built once in the constructor from the GameDataLoader arrays and GameSave.challengeState,
 * all indexed alike. The static currentChallenge and resetArmed carry the started challenge across
 * screens: selectChallenge sets both, clearChallenge consumes them, and recordProgress adds a star
 * to a challenge by id. Key, pointer and drag input all end up in the list widget or in
 * selectChallenge.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import app.core.ResourceLoader;
import drawing.CanvasImage;
import drawing.Graphics;
import net.MenuItem;
import net.SelectionListener;

public class ChallengeScreen extends BasePanel implements SelectionListener {
   private MenuWidget listPanel;
   /**
    * Id of the challenge last started here; 0 after clearChallenge has cleared it.
    */
   public static int currentChallenge;
   private long startTime;
   private CanvasImage starImage = ViewUtil.loadImageIfMissing(null, "/sys/starshow.png", 2, true);
   private CanvasImage emptyStarImage = ViewUtil.loadImageIfMissing(null, "/sys/starhidden.png", 2, true);
   /**
    * One-shot guard for clearChallenge: starting a challenge sets it to false, so the first clear
    * after that only re-arms it and keeps currentChallenge.
    */
   private static boolean resetArmed = true;


   public ChallengeScreen() {
      // Rows are tall enough for either a star image or a line of text, plus 10 pixels of padding.
      byte rowHeight = (byte)(Math.max(this.emptyStarImage.getHeight(), CommonUtil.getMode()) + 10);
      int x = this.getContentX() + 5;
      // Uses the left margin x on both sides, so the list is centred horizontally.
      int width = Screen.width - x * 2;
      byte y = this.getBottomY();
      int height = Screen.height - y - this.getButtonsWidth();
      this.listPanel = new MenuWidget((byte)3, x, y, width, height, 5, rowHeight, 10);

      for(int i = 0; GameDataLoader.challengeIds != null && i < GameDataLoader.challengeIds.length; ++i) {
         // Locked challenges stay in the list under a placeholder name, so list indices keep
         // matching the GameDataLoader arrays and GameSave.challengeState.
         String label = ScriptRunner.allPreEventsDone(GameDataLoader.challengeExtras[i])?GameDataLoader.challengeNames[i]:"?????";
         this.listPanel.appendItem(new ChallengeScreen.ChallengeEntry(label, GameSave.challengeState[i]));
      }

      this.startTime = System.currentTimeMillis();
      this.listPanel.setListener(this);
   }

   /**
    * Called twice after a start: the first call sees resetArmed false and only sets it back to
    * true; the second call resets currentChallenge to 0.
    */
   public static void clearChallenge() {
      if(resetArmed) {
         currentChallenge = 0;
         Log.debugLog("清除当前挑战编号！");
      } else {
         resetArmed = true;
      }
   }

   /**
    * Locked rows show a notice; open rows below five stars start right away; fully starred rows
    * start only if the current stage's required event is in GameSave.finishedEvents. A stage other
    * than 1 or 2 does nothing for them.
    */
   private void selectChallenge() {
      short index = this.listPanel.getSelected();
      if(!ScriptRunner.allPreEventsDone(GameDataLoader.challengeExtras[index])) {
         PathManager.requestTarget(LangText.localize("尚未开启"));
      } else {
         int challengeId = GameDataLoader.challengeIds[index];
         // indexOfInt returns the first match, so if ids repeat, the star count read is that of
         // the first row with this id and not necessarily the selected row.
         short position = CommonUtil.indexOfInt(GameDataLoader.challengeIds, challengeId);
         if(position < 0) {
            PathManager.requestTarget("挑战不存在");
         } else if(GameSave.challengeState[position] < 5) {
            this.notifyCallback();
            currentChallenge = challengeId;
            // Blocks the next clearChallenge from wiping currentChallenge (see resetArmed).
            resetArmed = false;
            Log.debugLog("设置当前挑战编号：" + currentChallenge);
            GameScreen2 battleScreen = GameScreen.instance.battleScreen;
            battleScreen.player.changeScene(GameDataLoader.challengeParams[index]);
         } else {
            // Fully starred challenges can only be replayed once the stage's event has been finished
            switch(GameState2.stage) {
            case 1:
               if(CommonUtil.containsInt(GameSave.finishedEvents, 7703)) {
                  this.notifyCallback();
                  currentChallenge = challengeId;
                  resetArmed = false;
                  Log.debugLog("设置当前挑战编号：" + currentChallenge);
                  GameScreen2 battleScreen = GameScreen.instance.battleScreen;
                  battleScreen.player.changeScene(GameDataLoader.challengeParams[index]);
               } else {
                  PathManager.requestTarget(LangText.localize("本挑战已全部完成"));
               }
               break;
            case 2:
               if(CommonUtil.containsInt(GameSave.finishedEvents, 6201)) {
                  this.notifyCallback();
                  currentChallenge = challengeId;
                  resetArmed = false;
                  Log.debugLog("设置当前挑战编号：" + currentChallenge);
                  GameScreen2 battleScreen = GameScreen.instance.battleScreen;
                  battleScreen.player.changeScene(GameDataLoader.challengeParams[index]);
               } else {
                  PathManager.requestTarget(LangText.localize("本挑战已全部完成"));
               }
            }
         }

      }
   }

   /**
    * Adds one star to the challenge whose id matches, up to five, and grants the reward only on
    * the increment that brings the last challenge to five. For example, with states {5,5,4},
    * recording the third id makes it 5 and the loop finds no count below 5, so the message shows
    * and the item spawns. Any later call returns early at the five-star check, so the reward is
    * not repeated.
    */
   public static void recordProgress(byte foodType) {
      short position = CommonUtil.indexOfInt(GameDataLoader.challengeIds, foodType);
      if(position >= 0) {
         if(GameSave.challengeState[position] >= 5) {
            return;
         }

         int[] stars = GameSave.challengeState;
         stars[position] += 1;

         // Returns as soon as any challenge is still short of five stars.
         for(int i = 0; i < GameSave.challengeState.length; ++i) {
            if(GameSave.challengeState[i] < 5) {
               return;
            }
         }

         String message;
         if(ResourceLoader.getLanguage().equals("zh")) {
            message = "挑战全部完成，获得一枚英雄勋章!";
         } else if(ResourceLoader.getLanguage().equals("ja")) {
            message = "すべてのチャレンジを完了してヒーローメダルを獲得してください!";
         } else {
            message = "Complete all challenges and receive a Hero Medal!";
         }

         PathManager.requestGo(message);
         ItemDropManager.spawnItemsSimple(2, 51, 1, 1, false);
      } else {
         Log.debugLog("不存在的挑战编号！");
      }

   }

   public void onItemSelected(MenuItem item, boolean skip) {
      if(!skip) {
         this.selectChallenge();
      }

   }

   /**
    * Always reports finished; when the base class says it isn't, the sub-screen is closed first.
    */
   public boolean isFinished() {
      if(super.isFinished()) {
         return true;
      } else {
         GameScreen2.instance.closeSubScreen();
         return true;
      }
   }

   /**
    * Keys 1 and 6 go to the list, the menu key and keys 8 and 10 start the selected challenge, and
    * key 11 calls notifyCallback. Every key is reported as handled.
    */
   public boolean canMove(int key) {
      if(key != 1 && key != 6) {
         if(key != KeyCodes.keyMenu && key != 8 && key != 10) {
            if(key == 11) {
               this.notifyCallback();
            }
         } else {
            this.selectChallenge();
         }
      } else {
         this.listPanel.handleKey(key, true);
      }

      return true;
   }

   public boolean canMoveTo(int x, int y) {
      this.listPanel.selectAt(x, y);
      return true;
   }

   public void render(Graphics g) {
      this.drawBackground(g);
      this.drawHeader(g);
      this.drawTitle(g, LangText.localize("挑战"));
      this.listPanel.paint(g);
      this.drawBottomBar(g, (byte)1);
   }

   /**
    * Pointer events the base panel doesn't claim go to the list, as drag, press or release.
    */
   public boolean checkHit(int pointer, int x, int y) {
      if(super.checkHit(pointer, x, y)) {
         return true;
      } else {
         this.listPanel.drag(x, y);
         return true;
      }
   }

   public boolean checkCollision(int pointer, int x, int y) {
      if(super.checkCollision(pointer, x, y)) {
         return true;
      } else {
         this.listPanel.press(x, y);
         return true;
      }
   }

   public boolean checkRange(int pointer, int x, int y) {
      if(super.checkRange(pointer, x, y)) {
         return true;
      } else {
         this.listPanel.release(x, y);
         return true;
      }
   }

   /**
    * Draws one list row; the star count is copied at construction, so a row doesn't change until
    * the screen is rebuilt.
    */
   class ChallengeEntry implements MenuItem {
      private String label;
      private byte stars;


      public ChallengeEntry(String label, int stars) {
         this.label = label;
         this.stars = (byte)stars;
      }

      public void draw(Graphics g, int x, int y, boolean selected) {
         ChallengeScreen.this.drawPanel(g, x, y, ChallengeScreen.this.listPanel.itemWidth, ChallengeScreen.this.listPanel.itemHeight, selected);
         // The label colour changes once the row has all five stars.
         int color = 15073280;
         if(this.stars >= 5) {
            color = 959758;
         }

         ViewUtil.drawTextCentered(g, this.label, x + 10, y + (ChallengeScreen.this.listPanel.itemHeight - CommonUtil.getMode()) / 2, color, 1055008, 9);

         // Stars run right to left from the list's right edge, spaced one empty-star height apart,
         // so i = 4 sits at right - 10 and i = 0 at right - 10 - 4h. A star is filled while stars
         // > i, so 3 stars fill slots 0 to 2.
         for(int i = 0; i < 5; ++i) {
            g.drawImage(BasePanel.pickTexture(ChallengeScreen.this.starImage, ChallengeScreen.this.emptyStarImage, this.stars > i), ChallengeScreen.this.listPanel.originX + ChallengeScreen.this.listPanel.width - 10 - ChallengeScreen.this.emptyStarImage.getHeight() * (4 - i), y + ChallengeScreen.this.listPanel.itemHeight / 2, 20);
         }

      }

      public String getName() {
         return null;
      }

      public int getId() {
         return 0;
      }
   }
}
