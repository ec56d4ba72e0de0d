/*
 * Shows the languages as a two-column grid of cards and lets the player move the selection with
 * keys or pick a card with the pointer. A language is available only if its GameState2.mapNames
 * entry also appears in GameState2.binNames. Confirming an available language saves it, clears the
 * shop, stage, scene, task, role and resource caches, and reopens the shop. The card geometry,
 * column i%2 and row i/2, is computed separately in canMoveTo, render, checkCollision and
 * checkHit, so any layout change must be made in all four.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import app.core.ResourceCache;
import app.core.ResourceLoader;
import drawing.Graphics;
import net.ResultCallback;

public class LanguageSelectScreen extends BasePanel implements ResultCallback {

    private int margin = 12; // 卡片内边距
    /**
     * Grid width and top are fixed when the screen is built, from Screen.width and getBottomY at
     * that moment.
     */
    private int gridWidth = Screen.width - 25;
    private int gridTop = getBottomY();
    private int rowHeight = CommonUtil.getMode()+3+7;
    private int contentX = margin + 10;
    private int selectedIndex;
    private int titleY = gridTop + rowHeight / 2; // vertical center

    private int labelX = (gridWidth / 2) + 20;
    
    private int languageCount = GameState2.binNames.length;
    
    String noteLine1 = "Note: Except for Chinese, Japanese and English, the system menus in other languages are";
    String noteLine2 = "all in English.";

    /**
     * Starts on the binNames index that equals the saved language code; if none matches,
     * selectedIndex stays 0, and if several match, the last one wins.
     */
    public LanguageSelectScreen() {
        String language = ResourceLoader.getLanguageCode();
        for (int i=0;i<GameState2.binNames.length;i++) {
            if (GameState2.binNames[i].equals(language)) {
                this.selectedIndex = i;
            }
        }
        setCallback(this);
    }

    /**
     * The base class gets the key first. The keyMenu, 8 and 10 keys confirm; 2 and 5 switch
     * column; 1 and 6 move a row. Example with five languages, indices 0 to 4: from 3, key 1 goes
     * to 1, and key 6 goes to 4, because 3 is not below 5-2 but is below 5-1.
     */
    @Override
    public boolean canMove(int keyType) {
        if (super.canMove(keyType)) {
            return true;
        }
        if (keyType == KeyCodes.keyMenu || keyType == 8 || keyType == 10) {
            if (CommonUtil.containsString(GameState2.binNames, GameState2.mapNames[selectedIndex])) {
                Log.debugLog("选择了" + GameState2.mapNames[selectedIndex]);
                ResourceLoader.saveLanguage(LangText.toChineseText(GameState2.mapNames[selectedIndex]));
                // The shop screen is dropped and the stage is reset before the caches are cleared,
                // so openShop rebuilds everything in the newly saved language.
                GameScreen.instance.shopScreen = null;
                GameDataLoader.currentStage = -1;
                SceneConfig.clearCache();
                TaskManager.reset();
                RoleRepository.clearRoles();
                ResourceCache.clear();
                GameScreen.instance.openShop();
            } else {
                PathManager.requestTarget("Not available yet");
            }
        } else if (keyType == 2) {
            // Only an odd index (right column) moves left, one step back.
            if(selectedIndex % 2 == 1) {
                selectedIndex = selectedIndex - 1;
            }
        } else if (keyType == 5) {
            // Moves right only from the left column and only if a card exists there; a lone last
            // card stays put.
            if(selectedIndex % 2 == 0 && selectedIndex < GameState2.mapNames.length - 1) {
                selectedIndex = selectedIndex + 1;
            }
        } else if (keyType == 1) {
            // Moves up two indices; from index 1 it falls back to 0, and index 0 stays where it
            // is.
            if(selectedIndex > 1) {
                selectedIndex = selectedIndex - 2;
            } else if(selectedIndex > 0) {
                selectedIndex = selectedIndex - 1;
            }
        } else if (keyType == 6) {
            // Moves down two, or to the last card when only one index remains.
            if(selectedIndex < GameState2.mapNames.length - 2) {
                selectedIndex = selectedIndex + 2;
            } else if(selectedIndex < GameState2.mapNames.length - 1) {
                selectedIndex = selectedIndex + 1;
            }
        }
        // Every key is reported as handled, including unknown ones.
        return true;
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        // Tapping an available card selects it and confirms at once through canMove(8); tapping an
        // unavailable card only shows the message, and the selection does not change.
        int cellWidth = (gridWidth / 2) - 10;
        //遍历所有语言
        for (int i = 0; i < GameState2.mapNames.length; i++) {
            // Cell i sits at column i%2, row i/2. For i=3 the card is at margin + gridWidth/2 and
            // gridTop + rowHeight + 5. Each card is 10 px narrower than half the grid, which
            // leaves the gap.
            int col = i % 2;
            int row = i / 2;
            int cardX = margin + col * (gridWidth / 2);
            int cardY = gridTop + row * (rowHeight + 5);
            // 检测点是否在语言卡片内
            if (CommonUtil.rectOverlaps(x, y, 1, 1, cardX, cardY, cellWidth, rowHeight)) {
                if (CommonUtil.containsString(GameState2.binNames,  GameState2.mapNames[i])) {
                    this.selectedIndex = (byte) i;
                    this.canMove(8);
                } else {
                    PathManager.requestTarget("Not available yet");
                }
            }
        }
        return true;
    }

    @Override
    public void render(Graphics graphics) {
        // Background
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        graphics.resetColor();

        // Title
        drawTitle(graphics, LangText.localize("选择语言"));

        int cellWidth = (gridWidth / 2) - 10;
        //绘制所有语言
        for (int i = 0; i < GameState2.mapNames.length; i++) {
            int col = i % 2;
            int row = i / 2;
            int cardX = col * (gridWidth / 2) + margin;
            int cardY = row * (rowHeight + 5) + gridTop;
            // 绘制语言卡片，不可用的语言显示为灰色
            drawPanel(graphics, cardX, cardY, cellWidth, rowHeight, i == selectedIndex);
            if (CommonUtil.containsString(GameState2.binNames, GameState2.mapNames[i])) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(6456990);
            }
            graphics.drawString(GameState2.mapNames[i], cardX + cellWidth / 2, cardY + rowHeight / 2, 18);
            graphics.resetColor();
        }

        // The two note lines are drawn at fixed offsets of 60 and 40 pixels above the bottom of
        // the screen.
        CommonUtil.drawOutlinedText(graphics, noteLine1, 20, Screen.height - 60, 0xffffff, 0, 33);
        CommonUtil.drawOutlinedText(graphics, noteLine2, 20, Screen.height - 40, 0xffffff, 0, 33);

        // Bottom toolbar
        drawBottomBar(graphics, (byte)2);
    }

    /**
     * 检测碰撞
     */
    @Override
    public boolean checkCollision(final int keyType, final int pointerX, final int pointerY) {
        // 回调父类检测
        if (super.checkCollision(keyType, pointerX, pointerY)) {
            return true;
        }
        // Unlike canMoveTo, a pointer hit here only moves the selection; it never confirms, even
        // on an unavailable card.
        int cellWidth = (gridWidth / 2) - 10;
        //遍历所有语言
        for (int i = 0; i < GameState2.mapNames.length; i++) {
            int col = i % 2;
            int row = i / 2;
            int cardX = margin + col * (gridWidth / 2);
            int cardY = gridTop + row * (rowHeight + 5);
            // 检测点是否在语言卡片内
            if (CommonUtil.rectOverlaps(pointerX, pointerY, 1, 1, cardX, cardY, cellWidth, rowHeight)) {
                this.selectedIndex = (byte) i;
            }
        }
        return true;
    }

    /**
     * Same hit test as checkCollision but without asking the base class first.
     */
    @Override
    public boolean checkHit(final int keyType, final int pointerX, final int pointerY) {
        int cellWidth = (gridWidth / 2) - 10;
        //遍历所有语言
        for (int i = 0; i < GameState2.mapNames.length; i++) {
            int col = i % 2;
            int row = i / 2;
            int cardX = margin + col * (gridWidth / 2);
            int cardY = gridTop + row * (rowHeight + 5);
            // 检测点是否在语言卡片内
            if (CommonUtil.rectOverlaps(pointerX, pointerY, 1, 1, cardX, cardY, cellWidth, rowHeight)) {
                this.selectedIndex = (byte) i;
            }
        }
        return true;
    }

    /**
     * Every point is accepted as in range.
     */
    @Override
    public boolean checkRange(final int keyType, final int pointerX, final int pointerY) {
        return true;
    }
}
