/*
 * Draws a player status screen beside a column of five menu buttons whose clicks open sub-panels
 * as children: face, ID and name, a partner or party line, an HP heart with HP and ST values, the
 * armor slot, a ten-entry weapon skill grid and a VIP button. Key input moves selectedIndex over
 * the buttons and clicks one through activateSelected. Taps on the armor slot, the nickname prompt
 * and the partner line are hit-tested against coordinates that mirror drawStatus. The nickname
 * prompt uploads the trimmed name with this screen as callback, and onResponse reads the JSON
 * reply. isPressed, set and cleared by the touch handlers, switches the skill grid between levels
 * and kill counts.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import drawing.CanvasImage;
import drawing.Graphics;
import json.JsonObject;
import net.ClickListener;
import net.InputCallback;
import net.ResponseCallback;
import net.ResultCallback;
import platform.BillingBridge;

public class HeroPanelScreen extends BasePanel implements ResultCallback, ClickListener, ResponseCallback {
   private CanvasImage menuImage;
   private int menuX;
   private int menuY;
   /**
    * Horizontal scroll position of the heart image inside its frame; drawHeart advances it by
    * heartStep on each call and wraps it to 0.
    */
   private int heartOffset;
   private Button2[] menuButtons;
   /**
    * True while a touch in the weapon skill area is held: set in checkCollision, cleared in
    * checkRange, and read by drawStatus to show kill counts instead of levels.
    */
   boolean isPressed;
   private final byte stateIdle = 0;
   private final byte stateActive = 1;
   /**
    * Highlighted menu button, kept in 0..4 by canMove; render places the arrow at menuY +
    * selectedIndex * 50 to match the button spacing.
    */
   private byte selectedIndex = 0;
   private CanvasImage vip3Image;
   private CanvasImage vip4Image;
   private CanvasImage vipOffImage;
   private CanvasImage weaponSkillImage;
   private CanvasImage faceImage;
   private CanvasImage armorBackImage;
   private CanvasImage armorIconImage;
   private CanvasImage handImage;
   private ScaleAnimation cursor;
   private byte heartStep;
   private CanvasImage heartImage;
   private CanvasImage heartBackground;
   private int boxX;
   private int boxY;
   private int boxWidth;
   private int boxHeight;
   private int avatarX;
   private int statusY;
   private int heartY;
   private int barY;
   private int barX;
   private int barWidth;
   private int barEndX;
   private int heartWidth;
   private int barRowY;
   int skillX;
   int skillY;
   /**
    * At 0, render draws the selection arrow; activateSelected sets 1 and isOpaque resets it to 0.
    */
   private byte menuState;

   public HeroPanelScreen() {
      this.vip3Image = ViewUtil.loadImage("/pay/vip3.png", 2);
      this.vip4Image = ViewUtil.loadImage("/pay/vip4.png", 2);
      this.vipOffImage = ViewUtil.loadImage("/sys/vip_off.png", 2);
      this.weaponSkillImage = ViewUtil.loadImage("/sys/weapon_skill_icon.png", 2);
      this.faceImage = ViewUtil.loadImage("/sys/ui_face_full.png", 2);
      this.armorBackImage = ViewUtil.loadImage("/sys/armor_back.png", 2);
      this.armorIconImage = ViewUtil.loadImage("/icon/icon_armor_big.png", 2);
      this.handImage = ViewUtil.loadImage("/sys/hand.png", 2);
      this.cursor = new ScaleAnimation();
      this.cursor.setImage(this.handImage);
      this.cursor.setLoop(true);
      this.cursor.setFrameDelay(5);
      String heartPath;
      int hp = GameSave.currentStats[1];
      int maxHp = GameSave.currentStats[0];
      // Stats index 1 is current HP and index 0 the maximum. Integer division picks the band: with
      // maxHp 90, hp 30 gives image 3 and step 3, hp 50 gives image 2, and hp 70 gives image 1;
      // both upper bands scroll at step 2.
      if (hp <= maxHp / 3) {
         this.heartStep = 3;
         heartPath = "/sys/ui_heartav3.png";
      } else if (hp <= maxHp * 2 / 3) {
         this.heartStep = 2;
         heartPath = "/sys/ui_heartav2.png";
      } else {
         this.heartStep = 2;
         heartPath = "/sys/ui_heartav1.png";
      }

      this.heartImage = ViewUtil.loadImageIfMissing(null, heartPath, 2, true);
      this.heartBackground = ViewUtil.loadImageIfMissing(null, "/sys/ui_heartavbg.png", 2, true);
      this.boxX = this.getContentX() + 2;
      int barTop = this.getBarY();
      this.boxY = barTop + 2;
      this.boxWidth = Screen.width - 110;
      this.boxHeight = 250;
      this.avatarX = this.boxX + this.boxWidth / 2 - 10;
      this.statusY = barTop + 4;
      this.heartY = this.boxX + (this.boxWidth - this.heartBackground.getWidth()) / 2;
      this.barY = 150;
      this.barX = this.boxX + 5;
      this.barWidth = this.boxWidth - 8;
      this.barEndX = this.barX + this.barWidth;
      this.heartWidth = this.heartBackground.getWidth();
      this.barRowY = this.barY;
      // skillX and skillY anchor the VIP images in drawSkillButton and the VIP hit box in
      // checkCollision.
      this.skillX = Screen.width - 135;
      this.skillY = 57;
      this.initMenuButtons();
      this.menuState = 0;
   }

   private void initMenuButtons() {
      this.menuX = Screen.width - 52;
      this.menuY = 48;
      this.menuImage = ViewUtil.loadImage("/sys/ui_menu_s.png", 2);
      this.menuButtons = new Button2[5];
      // The menu image is cut into five equal rows: a 250-pixel-tall image gives 50 pixels per
      // button, and button 2 uses rows 100 to 149.
      int buttonWidth = this.menuImage.getWidth();
      int buttonHeight = this.menuImage.getHeight() / 5;

      for (int i = 0; i < this.menuButtons.length; i++) {
         int top = i * buttonHeight;
         ScaledSprite normalSprite = new ScaledSprite(this.menuImage, 0, top, buttonWidth, buttonHeight);
         ScaledSprite pressedSprite = new ScaledSprite(this.menuImage, 0, top, buttonWidth, buttonHeight);
         this.menuButtons[i] = new Button2();
         this.menuButtons[i].setNormalSprite(normalSprite);
         this.menuButtons[i].setPressedSprite(pressedSprite);
         // Every button reports to onButtonClicked, which tells them apart by comparing the widget
         // with the array entries.
         this.menuButtons[i].setClickListener(this);
         // Buttons sit 50 pixels apart from menuY; the arrow in render and the 0..4 range in
         // canMove assume this five-button layout.
         this.menuButtons[i].setPosition(this.menuX, this.menuY + i * 50);
         this.addChild(this.menuButtons[i]);
      }
   }

   private void drawHeart(Graphics g, int x, int y) {
      g.setColor(0);
      // Order matters: black fill, then a clip two pixels smaller than the frame, then the offset
      // heart, then the frame image over it, so the scrolling heart stays inside the frame.
      g.fillRect(x, y, this.heartWidth, this.heartBackground.getHeight());
      g.restoreColor();
      g.clipRect(x, y, this.heartBackground.getWidth() - 2, this.heartBackground.getHeight() - 2);
      g.drawImage(this.heartImage, x + this.heartOffset, y, 12);
      g.drawImage(this.heartBackground, x, y, 9);
      g.restoreClip();
      // The offset moves once per draw, so scroll speed follows the frame rate. It wraps once the
      // heart has fully passed, e.g. a 60-pixel frame and a 40-pixel heart wrap at 100, which
      // takes 50 draws at step 2.
      this.heartOffset = this.heartOffset + this.heartStep;
      if (this.heartOffset >= this.heartWidth + this.heartImage.getWidth()) {
         this.heartOffset = 0;
      }

      g.setColor(12708607);
      ViewUtil.drawRect(g, x, y, this.heartWidth, this.heartBackground.getHeight());
      g.restoreColor();
      int[] stats = GameSave.currentStats;
      BasePanel.drawProgressBar(g, stats[1], 16711680, stats[0], 4718592, x, y + this.heartBackground.getHeight(), this.heartWidth);
   }

   private void drawStatus(Graphics g) {
      this.drawBoxWithColor(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, 1185553);
      int clipY = this.boxY + 2;
      g.clipRect(0, clipY, Screen.width, 150);
      g.drawImage(this.faceImage, 30, 10, 9);
      g.restoreClip();
      g.setColor(3487797);
      g.fillRect(13, 182, this.barWidth, 18);
      g.setColor(2105632);
      g.fillRect(13, 200, this.barWidth, 76);
      g.restoreColor();
      this.drawTopInfo(g, 10, 5);
      CommonUtil.useFontC();
      g.setColor(16777215);
      g.drawString("ID:" + GameState.playerId, 17, 38, 9);
      // An empty name shows the underlined setup prompt when name input is allowed; canMoveTo
      // hit-tests the same spot, so changes to these coordinates or strings must be mirrored
      // there.
      if (!CommonUtil.isNullOrEmpty(GameState.cachedText)) {
         g.drawString("NAME:" + GameState.cachedText, 17, 38 + CommonUtil.getMode(), 9);
      } else {
         g.drawString("NAME:", 17, 38 + CommonUtil.getMode(), 9);
         g.setColor(55551);
         int nameX = 17 + CommonUtil.textWidth("NAME:");
         int nameY = 38 + CommonUtil.getMode();
         if (GameConfig.isInputNameVisible()) {
            g.drawString("setup nick name", nameX, nameY, 9);
            g.drawLine(nameX, nameY + CommonUtil.getMode(), nameX + CommonUtil.textWidth("setup nick name"), nameY + CommonUtil.getMode());
         }

         g.restoreColor();
      }

      // Stage 2 shows active units over maximum slots as an underlined link, which canMoveTo
      // answers with setTeamFlags(true, false). Stage 1 on its first stage shows the party name
      // only when gangCount is positive and the name is not empty.
      int stage = GameState2.stage;
      if (stage == 2) {
         g.setColor(16777215);
         g.drawString("Partner:", 17, 40 + CommonUtil.getMode() * 2, 9);
         g.setColor(55551);
         int partnerX = 17 + CommonUtil.textWidth("Partner:");
         int partnerY = 40 + CommonUtil.getMode() * 2;
         String partnerText = WeaponManager.countActiveUnits() + "/" + WeaponManager.getMaxSlots();
         g.drawString(partnerText, partnerX, partnerY, 9);
         g.drawLine(partnerX, partnerY + CommonUtil.getMode(), partnerX + CommonUtil.textWidth(partnerText), partnerY + CommonUtil.getMode());
         g.restoreColor();
      } else if (stage == 1 && GameState2.isFirstStage()) {
         g.setColor(16777215);
         if (GameState.gangCount > 0 && !CommonUtil.isNullOrEmpty(GameState.gangsName)) {
            g.drawString("PARTY:", 17, 40 + CommonUtil.getMode() * 2, 9);
            g.setColor(55551);
            g.drawString(GameState.gangsName, 17 + CommonUtil.textWidth("PARTY:"), 40 + CommonUtil.getMode() * 2, 9);
            g.restoreColor();
         }
      }

      CommonUtil.useFontB();
      this.drawHeart(g, Screen.width - 300, 130);
      g.setColor(16777215);
      g.drawString("HP", Screen.width - 195, 153, 17);
      ViewUtil.drawStyledText(
         g, 5, GameSave.currentStats[1] + "/" + GameSave.currentStats[0], Screen.width - 180, 153, -1, 17
      );
      g.drawString("ST", Screen.width - 195, 156 + CommonUtil.getMode(), 17);
      ViewUtil.drawStyledText(
         g, 8, GameSave.currentStats[3] + "/" + GameSave.currentStats[2], Screen.width - 180, 155 + CommonUtil.getMode(), -1, 17
      );
      g.drawImage(this.armorBackImage, 45, 148, 18);
      SlotEntry armor = GameSave.playerStats.getArmor();
      if (armor != null) {
         // Armor icons are 32-pixel cells in one row, picked by armor.code - 1: code 1 takes x 0,
         // code 3 takes x 64.
         g.drawRegion(this.armorIconImage, (armor.code - 1) * 32, 0, 32, 32, 0, 46, 149, 18);
      }

      CommonUtil.drawShadowText(g, "Weapon skill", 18, 190, 16777215, 0, 17);
      // Five columns share the width minus 120: at width 720 each column is 120 pixels.
      int columnWidth = (Screen.width - 120) / 5;

      for (int i = 0; i < 5; i++) {
         g.drawRegion(this.weaponSkillImage, i * 45, 0, 45, 53, 0, 40 + i * columnWidth, 208, 9);
      }

      // Ten entries fill two rows of five, and INDEX_ORDER maps each slot to a weapon index. For i
      // = 7: column 2, row 1, drawn at x 62 + 2 * columnWidth and y 270.
      for (int i = 0; i < 10; i++) {
         int column = i % 5;
         int row = i / 5;
         int weapon = Weapon.INDEX_ORDER[i];
         int kills = GameSave.weaponKills[weapon];
         // The level comes from calcLevelBonus with the one-based weapon number, while weaponKills
         // is indexed from zero.
         int level = GameSave.calcLevelBonus(weapon + 1);
         // A held touch shows kill counts. Otherwise the level is shown against a cap of
         // vipMaxWeaponSkill for VIP players or 100 for others, and reaching the cap shows Master.
         if (this.isPressed) {
            ViewUtil.drawNumber(g, 6, kills, 62 + column * columnWidth, 233 + row * 37, 18);
         } else if (GameState.hasVip()) {
            if (level >= GameConfig.vipMaxWeaponSkill) {
               g.setColor(65364);
               g.drawString("Master", 62 + column * columnWidth, 233 + row * 37, 18);
               g.restoreColor();
            } else {
               ViewUtil.drawStyledText(
                  g, 7, level + "/" + GameConfig.vipMaxWeaponSkill, 62 + column * columnWidth, 233 + row * 37, -1, 18
               );
            }
         } else if (level >= 100) {
            g.setColor(65364);
            g.drawString("Master", 62 + column * columnWidth, 233 + row * 37, 18);
            g.restoreColor();
         } else {
            ViewUtil.drawStyledText(g, 7, level + "/100", 62 + column * columnWidth, 233 + row * 37, -1, 18);
         }
      }

      if (GameConfig.isChargeAllowed() && GameConfig.isAppleVipEnabled()) {
         this.drawSkillButton(g);
      }
   }

   private void drawSkillButton(Graphics g) {
      // VIP level 1 draws vip3 and higher levels draw vip4, both 30 pixels left of skillX. Non-VIP
      // players get vipOff at skillX, with the hand cursor while soundEnabled is true.
      if (GameState.hasVip()) {
         if (GameState.vipLevel > 1) {
            g.drawImage(this.vip4Image, this.skillX - 30, this.skillY, 18);
         }

         if (GameState.vipLevel == 1) {
            g.drawImage(this.vip3Image, this.skillX - 30, this.skillY, 18);
         }
      } else {
         g.drawImage(this.vipOffImage, this.skillX, this.skillY, 18);
         if (GameState2.soundEnabled) {
            this.cursor.render(g, this.skillX + 10, this.skillY + 10);
         }
      }
   }

   @Override
   public boolean isOpaque() {
      // Besides reporting not opaque, each call resets menuState so that render shows the
      // selection arrow again.
      this.menuState = 0;
      return false;
   }

   /**
    * Handles the reply to the nickname upload started in canMoveTo. Returning true tells
    * HttpRequestWorker the reply was handled, so it shows no message of its own; false is returned
    * on failure, on other result codes and on a parse error.
    */
   @Override
   public boolean onResponse(int index, boolean success, String error, byte[] data) {
      if (success) {
         try {
            String text = new String(data, "UTF-8");
            JsonObject json = new JsonObject(text);
            int result = json.getInt("result");
            String message = json.getString("msg");
            // On success, the name that onInput stored in currentStage becomes cachedText when no
            // name is cached yet, so drawStatus shows it instead of the prompt.
            if (result == StateCodes.stateIdle) {
               if (CommonUtil.isNullOrEmpty(GameState.cachedText) && !CommonUtil.isNullOrEmpty(GameState.currentStage)) {
                  GameState.cachedText = GameState.currentStage;
               }

               BillingBridge.platform.dismissDialog();
               PathManager.requestTarget(message);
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

   /**
    * Button 0 needs team weapons and otherwise only shows a message; the other buttons open their
    * panel as a child of this screen.
    */
   @Override
   public void onButtonClicked(Actor widget) {
      if (widget == this.menuButtons[0]) {
         if (GameSave.teamWeapons != null) {
            this.addChild(new WeaponSelectPanel());
         } else {
            PathManager.requestTarget(LangText.localize("背包中没有武器"));
         }
      } else if (widget == this.menuButtons[1]) {
         this.addChild(new ItemMenuPanel());
      } else if (widget == this.menuButtons[2]) {
         this.addChild(new ShopScreen());
         return;
      } else if (widget == this.menuButtons[3]) {
         this.addChild(new TaskPanel());
      } else if (widget == this.menuButtons[4]) {
         this.addChild(new MainMenu2());
         return;
      }
   }

   /**
    * When the base class reports finished, selectedIndex resets once no children remain. Otherwise
    * the team list is hidden if it is open, or else the sub screen is closed; either way true is
    * returned.
    */
   @Override
   public boolean isFinished() {
      if (super.isFinished()) {
         if (this.childCount() == 0) {
            this.selectedIndex = 0;
         }

         return true;
      } else {
         GameScreen2 screen = GameScreen2.instance;
         if (screen.showTeamList) {
            screen.showTeamList = false;
         } else {
            screen.closeSubScreen();
         }

         return true;
      }
   }

   /**
    * Marks the menu active, which hides the arrow in render, and clicks the highlighted button; a
    * negative index does nothing.
    */
   public void activateSelected() {
      if (this.selectedIndex >= 0) {
         this.menuState = 1;
         this.menuButtons[this.selectedIndex].performClick();
      }
   }

   /**
    * Every key the base class leaves is consumed: 8 and 10 activate the selection, first turning
    * -1 into 0; 1 and 6 step it within 0..4; 2 and 5 only turn -1 into 0; the menu key and 11 call
    * notifyCallback.
    */
   @Override
   public boolean canMove(int key) {
      if (super.canMove(key)) {
         return true;
      } else {
         if (key != 8 && key != 10) {
            if (key == 1 || key == 6) {
               this.selectedIndex = (byte)ViewUtil.stepToward(this.selectedIndex, 0, 4, key, false);
            } else if (key == 2 || key == 5) {
               if (this.selectedIndex == -1) {
                  this.selectedIndex = 0;
               }
            } else if (key == KeyCodes.keyMenu || key == 11) {
               this.notifyCallback();
            }
         } else {
            if (this.selectedIndex == -1) {
               this.selectedIndex = 0;
            }

            this.activateSelected();
         }

         return true;
      }
   }

   @Override
   public boolean canMoveTo(int x, int y) {
      if (super.canMoveTo(x, y)) {
         return true;
      } else {
         // A tap in the 40-pixel square at (25, 131) opens the item menu on tab 2; the tab is set
         // before rebuildItemList so that the list is built for it.
         if (CommonUtil.rectOverlaps(x, y, 1, 1, 25, 131, 40, 40)) {
            ItemMenuPanel panel = new ItemMenuPanel();
            panel.selectedTab = 2;
            panel.rebuildItemList();
            this.addChild(panel);
         }

         // The box matches the prompt in drawStatus: x after the NAME: label, y one text line
         // below 38, as wide as the prompt and one line high.
         if (GameConfig.isInputNameVisible()
            && CommonUtil.isNullOrEmpty(GameState.cachedText)
            && CommonUtil.rectOverlaps(
               x,
               y,
               1,
               1,
               17 + CommonUtil.textWidth("NAME:"),
               38 + CommonUtil.getMode(),
               CommonUtil.textWidth("setup nick name"),
               CommonUtil.getMode()
            )) {
            BillingBridge.platform.requestInput("Input your nick name", new InputCallback() {
               @Override
               public void onCancel() {
                  BillingBridge.platform.dismissDialog();
               }

               @Override
               public void onInput(String name) {
                  Log.debugLog("输入了" + name);
                  // The trimmed name waits in currentStage until onResponse copies it into
                  // cachedText on success.
                  GameState.currentStage = name.trim();
                  if (!CommonUtil.isNullOrEmpty(GameState.currentStage)) {
                     NetworkClient.uploadNickName(HeroPanelScreen.this);
                  } else {
                     PathManager.requestTarget("please input your nick name");
                  }
               }
            });
         }

         if (GameState2.stage == 2
            && CommonUtil.rectOverlaps(
               x, y, 1, 1, 17 + CommonUtil.textWidth("Partner:"), 38 + CommonUtil.getMode() * 2, CommonUtil.textWidth("100/100"), CommonUtil.getMode()
            )) {
            GameScreen2.instance.setTeamFlags(true, false);
         }

         return true;
      }
   }

   /**
    * Draw order: background, header, status, bottom bar, then super.render. After that the arrow
    * goes beside the selected button when menuState is 0 and MapController.hidden is set.
    */
   @Override
   public void render(Graphics g) {
      CommonUtil.useFontB();
      this.drawBackground(g);
      this.drawHeaderBar(g, 5);
      this.drawStatus(g);
      this.drawBottomBar(g, (byte)4);
      super.render(g);
      if (this.menuState == 0 && MapController.hidden) {
         CanvasImage arrow = UiIcons.countArrowIcon;
         g.drawFrame(
            arrow, arrow.getWidth() / 2, UiIcons.countArrowIcon.getHeight(), 1, this.menuX - this.menuImage.getWidth() / 2 - 3, this.menuY + this.selectedIndex * 50, 20
         );
      }
   }

   @Override
   public boolean checkHit(int pointer, int x, int y) {
      super.checkHit(pointer, x, y);
      return true;
   }

   @Override
   public boolean checkCollision(int pointer, int x, int y) {
      if (super.checkCollision(pointer, x, y)) {
         return true;
      } else {
         // The VIP box uses vip4's size centred on (skillX - 30, skillY), whichever image is
         // drawn. A tap opens the reward panel and clears soundEnabled, which stops the hand
         // cursor in drawSkillButton.
         if (GameConfig.isChargeAllowed() && GameConfig.isAppleVipEnabled()) {
            int buttonX = this.skillX - 30 - this.vip4Image.getWidth() / 2;
            int buttonY = this.skillY - this.vip4Image.getHeight() / 2;
            if (CommonUtil.rectOverlaps(
               x, y, 1, 1, buttonX, buttonY, this.vip4Image.getWidth(), this.vip4Image.getHeight()
            )) {
               GameScreen.instance.battleScreen.openRewardPanel();
               GameState2.soundEnabled = false;
               return true;
            }
         }

         // A tap in the 90-pixel band from y 188, over the weapon skill grid, starts the
         // kill-count view.
         if (CommonUtil.rectOverlaps(x, y, 1, 1, 0, 188, Screen.width - 100, 90)) {
            this.isPressed = true;
         }

         return true;
      }
   }

   /**
    * When the base class does not take the event, isPressed is cleared and the grid goes back to
    * levels.
    */
   @Override
   public boolean checkRange(int pointer, int x, int y) {
      if (super.checkRange(pointer, x, y)) {
         return true;
      } else {
         this.isPressed = false;
         return true;
      }
   }
}
