/*
 * Shows the task list in two tabs, main and branch, by keeping the tasks in GameSave.doTasks whose
 * type equals the selected tab index. The chosen task's title and description appear in a status
 * panel below the list. Mode 0 means the tab bar has focus and mode 1 the task menu. Keys and
 * pointer events switch tabs, move the selection or leave the list, and each change either
 * rebuilds the menu through reloadTasks or refreshes the panel through updateDetail. Every input
 * method returns true.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.ResourceLoader;
import drawing.CanvasImage;
import drawing.Graphics;
import net.MenuItem;
import net.SelectionListener;

public class TaskPanel extends BasePanel implements SelectionListener {
   /**
    * 0 while the tab bar has focus, 1 while the task menu is active.
    */
   private byte mode = 0;
   /**
    * Index of the shown tab, compared directly with each task's type.
    */
   private byte selectedTab = 0;
   private final byte tabMain = 0;
   private final byte tabBranch = 1;
   private final byte modeMain = 0;
   private final byte modeBranch = 1;
   String[] tabNames;
   String[] tabNamesEn;
   private CanvasImage backIcon;
   private int tabX;
   private int tabY;
   private int tabWidth;
   private int tabHeight;
   private int listX;
   private int listY;
   private int listWidth;
   private int listHeight;
   private StatusPanel infoPanel;
   private MenuWidget taskMenu;

   public TaskPanel() {
      this.tabNames = new String[]{"主线", "支线"};
      this.tabNamesEn = new String[]{"Main", "Branch"};
      this.backIcon = ViewUtil.loadImage("/sys/ui_finish.png", 2);
      this.tabX = this.getContentX() + 2;
      this.tabY = this.getBarY() + 3;
      this.tabWidth = 60;
      this.tabHeight = 22;
      this.listX = this.tabX;
      this.listY = this.getBarY() + this.tabHeight + 3;
      this.listWidth = Screen.width - 20;
      this.listHeight = 140;
      this.infoPanel = new StatusPanel(9, 197, Screen.width - 20, 80);
      // The menu sits 10 px inside the list box on each side, so it is 20 px narrower and shorter
      // than the box.
      this.taskMenu = new MenuWidget((byte)1, this.listX + 10, this.listY + 10, Screen.width - 20 - 20, 140 - 20, 5, CommonUtil.getMode() + 10, 10);
      this.taskMenu.setActive(false);
      this.taskMenu.setListener(this);
      this.reloadTasks();
      this.updateTaskView();
   }

   private void updateTaskView() {
      // With at least one task the menu takes focus. Otherwise a localized no-tasks message is
      // shown and mode is left unchanged.
      if (this.taskMenu.getCount() > 0) {
         this.taskMenu.setActive(true);
         this.mode = 1;
         this.updateDetail();
      } else {
         PathManager.requestTarget(LangText.localize("当前无任务！"));
      }

   }

   private void updateDetail() {
      // The panel is cleared first and filled only in mode 1, so leaving the menu blanks it. A
      // selected value not found in doTasks also leaves it blank.
      this.infoPanel.setText("");
      this.infoPanel.clear();
      if (this.mode == 1 && this.taskMenu.getCount() > 0) {
         short id = TaskManager.indexOfTask(GameSave.doTasks, this.taskMenu.getSelectedValue());
         if (id != -1) {
            this.infoPanel.setText(GameSave.doTasks[id].title);
            this.infoPanel.setLabels(GameSave.doTasks[id].description, "|");
         }
      }

   }

   private void reloadTasks() {
      this.taskMenu.clear();
      TaskItem[] tasks = GameSave.doTasks;
      if (tasks != null) {
         // Tasks are added from the end of doTasks backward, so the last one is listed first.
         // Tasks of kind 4 get backIcon.
         for(int i = tasks.length - 1; i >= 0; --i) {
            TaskItem task = tasks[i];
            if (task.type == this.selectedTab) {
               int kind = TaskManager.getTaskKind(task.id);
               this.taskMenu.addItem(0, task.id, 0, task.title, null, kind == 4 ? this.backIcon : null);
            }
         }
      }

      // Every rebuild resets the selection to the first entry.
      this.taskMenu.setSelected(0);
      this.updateDetail();
   }

   @Override
   public void onItemSelected(MenuItem goal, boolean canceled) {
      // Any selection or cancel re-enters the list if it has entries.
      this.updateTaskView();
   }

   @Override
   public boolean canMove(int code) {
      if (this.mode == 0) {
         // Keys 2 and 5 step the tab between 0 and 1 and rebuild the list, while focus stays on
         // the tabs.
         if (code == 2 || code == 5) {
            this.selectedTab = (byte)ViewUtil.stepToward(this.selectedTab, 0, 1, code, false);
            this.reloadTasks();
         } else if (code == KeyCodes.keyMenu || code == 8 || code == 10) {
            this.updateTaskView();
         } else if (code == 11) {
            // Key 11 on the tabs hands control back through notifyCallback.
            this.notifyCallback();
         }
      } else if (this.mode == 1) {
         switch(code) {
         case 1:
         case 6:
            // Keys 1 and 6 go to the menu, then fall through to the break below.
            this.taskMenu.handleKey(code, false);
            this.updateDetail();
         case 3:
         case 4:
         case 7:
         case 8:
         case 9:
         case 10:
         default:
            break;
         case 2:
         case 5:
            // Switching tabs from the list keeps mode 1 and the menu active.
            this.selectedTab = (byte)ViewUtil.stepToward(this.selectedTab, 0, 1, code, false);
            this.reloadTasks();
            break;
         case 11:
            // Key 11 returns focus to the tabs and blanks the detail panel.
            this.taskMenu.setActive(false);
            this.mode = 0;
            this.updateDetail();
         }
      }

      return true;
   }

   @Override
   public boolean canMoveTo(int x, int y) {
      this.taskMenu.selectAt(x, y);
      return true;
   }

   @Override
   public void render(Graphics g) {
      this.drawBackground(g);
      this.drawHeaderBar(g, 2);
      this.drawBox(g, this.listX, this.listY, this.listWidth, this.listHeight);
      int i;
      int dx;
      if (ResourceLoader.getLanguage().equals("zh")) {
         for(i = 0; i < this.tabNames.length; ++i) {
            // Tabs sit tabWidth + 5 = 65 px apart. The zh branch and the other branch differ only
            // in the label text.
            dx = (short)(i * (this.tabWidth + 5));
            this.drawFrame(g, this.tabX + dx, this.tabY, this.tabWidth, this.tabHeight, i == this.selectedTab);
            CommonUtil.drawOutlinedText(g, this.tabNames[i], this.tabX + this.tabWidth / 2 + dx, this.tabY + this.tabHeight / 2, 16777215, 0, 18);
         }
      } else {
         for(i = 0; i < this.tabNamesEn.length; ++i) {
            dx = (short)(i * (this.tabWidth + 5));
            this.drawFrame(g, this.tabX + dx, this.tabY, this.tabWidth, this.tabHeight, i == this.selectedTab);
            CommonUtil.drawOutlinedText(g, this.tabNamesEn[i], this.tabX + this.tabWidth / 2 + dx, this.tabY + this.tabHeight / 2, 16777215, 0, 18);
         }
      }

      this.taskMenu.paint(g);
      this.infoPanel.draw(g);
      this.drawBottomBar(g, (byte)5);
   }

   @Override
   public boolean checkHit(int x, int y, int i) {
      if (this.mode == 0) {
         this.taskMenu.drag(y, i);
      } else if (this.mode == 1) {
         this.taskMenu.drag(y, i);
      }

      return true;
   }

   @Override
   public boolean checkCollision(int realY, int realX, int slotX) {
      if (super.checkCollision(realY, realX, slotX)) {
         return true;
      } else {
         int row;
         int dx;
         for(row = 0; row < this.tabNamesEn.length; ++row) {
            dx = (short)(row * (this.tabWidth + 5));
            // The point (realX, slotX) is tested as a 1x1 rect, so tab 1 spans tabX + 65 to tabX +
            // 125.
            if (CommonUtil.rectOverlaps(realX, slotX, 1, 1, this.tabX + dx, this.tabY, this.tabWidth, this.tabHeight)) {
               this.selectedTab = (byte)row;
               this.reloadTasks();
               // The info panel is cleared after reloadTasks, which may have just filled it.
               this.infoPanel.setText("");
               this.infoPanel.clear();
            }
         }

         if (this.mode == 0) {
            this.taskMenu.press(realX, slotX);
         } else if (this.mode == 1) {
            this.taskMenu.press(realX, slotX);
         }

         return true;
      }
   }

   @Override
   public boolean checkRange(int x, int y, int i) {
      this.taskMenu.release(y, i);
      // After the release reaches the menu, the detail panel is refreshed for whatever is now
      // selected.
      this.updateDetail();
      return true;
   }
}
