/*
 * Draws a centred, dimmed list of the carried items over the battle field and turns keys and
 * touches into cursor moves, item use or closing. All state is static: selected is the cursor row
 * and pressedRow the row under the last press. box and rowAt work out the layout again on each
 * call from the current item count and font, so drawing and hit tests stay in step as items are
 * used up. Closing returns control by setting the battle screen's sub mode to 0.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;

/**
 * The quick item bag drawn over the field in battle sub-mode 7: the carried items
 * (GameSave.teamItems rows of id and count) as a list. Keys 1/6 move the cursor, 8 or 10 use the
 * selected item (ItemManager.useConsumable), 11 closes. A press picks a row, a release on the
 * picked row uses it, a release outside the box closes the bag.
 */
public class InventoryScreen {
    /**
     * Cursor row; it can point past the end after items run out, and render pulls it back to the
     * last row.
     */
    private static int selected;
    /**
     * Row picked by the last press, or -1 when the press missed every row; cleared after each
     * release and on close.
     */
    private static int pressedRow = -1;

    private static int rowHeight() {
        return CommonUtil.getMode() + 8;
    }

    /**
     * Sized for at least one row so the empty-bag message has room; the height is capped at
     * Screen.height - 40, so with a 24-pixel pitch 10 items ask for 10 * 24 + 16 = 256 pixels.
     */
    private static int[] box() {
        int rows = Math.max(1, GameSave.teamItems != null ? GameSave.teamItems.length : 0);
        int w = Screen.width / 2;
        int h = Math.min(Screen.height - 40, rows * rowHeight() + 16);
        return new int[]{(Screen.width - w) / 2, (Screen.height - h) / 2, w, h};
    }

    /**
     * Rows start 8 pixels under the box top, so with a 24-pixel pitch a point 38 pixels down gives
     * (38 - 8) / 24 = row 1; points below the last item give -1.
     */
    private static int rowAt(int x, int y) {
        int[] b = box();
        if (GameSave.teamItems == null || !CommonUtil.rectOverlaps(x, y, 1, 1, b[0], b[1], b[2], b[3])) {
            return -1;
        }
        int row = (y - b[1] - 8) / rowHeight();
        return row >= 0 && row < GameSave.teamItems.length ? row : -1;
    }

    private static void close() {
        pressedRow = -1;
        GameScreen.instance.battleScreen.subMode = 0;
    }

    /**
     * The bounds check keeps a stale cursor from indexing past the list; a non-null name from
     * useConsumable is shown as a battle message.
     */
    private static void useSelected() {
        if (GameSave.teamItems != null && selected < GameSave.teamItems.length) {
            String name = ItemManager.useConsumable(GameSave.teamItems[selected][0], true);
            if (name != null) {
                GameScreen.instance.battleScreen.player.addMessage(name, 0, 1);
            }
        }
    }

    public static void render(Graphics g) {
        int[] b = box();
        CommonUtil.useFontC();
        g.setColorAlpha(0, 200);
        g.fillRect(b[0], b[1], b[2], b[3]);
        g.reset();
        int count = GameSave.teamItems != null ? GameSave.teamItems.length : 0;
        if (count == 0) {
            CommonUtil.drawShadowText(g, LangText.localize("背包是空的"), Screen.width / 2, Screen.height / 2, 0xFFFFFF, 0, 3);
            return;
        }
        // Items may have been used up since the last frame.
        if (selected >= count) {
            selected = count - 1;
        }
        for (int i = 0; i < count; i++) {
            int y = b[1] + 8 + i * rowHeight();
            // Rows that would spill past the capped box are not drawn.
            if (y + rowHeight() > b[1] + b[3]) {
                break;
            }
            int color = i == selected ? 0xFFFF00 : 0xFFFFFF;
            ItemInfo2 info = ItemManager.getOrCreateItem(GameSave.teamItems[i][0]);
            String name = info != null && info.name != null ? info.name : String.valueOf(GameSave.teamItems[i][0]);
            CommonUtil.drawShadowText(g, name, b[0] + 10, y, color, 0, 20);
            CommonUtil.drawShadowText(g, "x" + GameSave.teamItems[i][1], b[0] + b[2] - 10, y, color, 0, 24);
        }
    }

    public static void handleKey(int key) {
        int count = GameSave.teamItems != null ? GameSave.teamItems.length : 0;
        if (key == 1 && selected > 0) {
            selected--;
        } else if (key == 6 && selected < count - 1) {
            selected++;
        } else if (key == 8 || key == 10) {
            useSelected();
        } else if (key == 11) {
            close();
        }
    }

    public static void handleMove(int x, int y) {
        int row = rowAt(x, y);
        if (row >= 0) {
            selected = row;
        }
    }

    public static void handlePress(int x, int y) {
        pressedRow = rowAt(x, y);
        if (pressedRow >= 0) {
            selected = pressedRow;
        }
    }

    /**
     * Every release is consumed: outside the box it closes the bag, on the pressed row it uses
     * that item, elsewhere it only clears the press.
     */
    public static boolean handleRelease(int x, int y) {
        int row = rowAt(x, y);
        int[] b = box();
        if (!CommonUtil.rectOverlaps(x, y, 1, 1, b[0], b[1], b[2], b[3])) {
            close();
            return true;
        }
        if (row >= 0 && row == pressedRow) {
            selected = row;
            useSelected();
        }
        pressedRow = -1;
        return true;
    }
}
