/*
 * Menu item that draws itself in one of three styles chosen by the style field: 0 is a text row, 1
 * a bordered row that can act as a divider, and 2 an icon cell with an optional overlay, number
 * badge, marker and label. Width, height and labelWidth come only from their setters and stay 0
 * until set, and draw uses them to centre and size everything.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.CanvasImage;
import drawing.Graphics;
import net.MenuItem;

// 列表项
public class ListItem implements MenuItem {

    private int itemId;
    private String label;
    public int style;
    private byte[] iconData;
    private CanvasImage icon;
    private int posX;
    private int width;
    private int height;
    private byte iconSize;
    /**
     * Passed with badgeY as the first two arguments of ViewUtil.drawNumber; it defaults to 1.
     */
    private int badgeFrame = 1;
    private int badgeY;
    private int labelWidth;
    private boolean showBadge;
    private boolean showLabel;
    private boolean showIcon;

    public ListItem(int style, int posX, int itemId, int badgeY, String label, byte[] iconData, CanvasImage icon) {
        this.style = style;
        this.posX = posX;
        this.itemId = itemId;
        this.badgeY = badgeY;
        this.label = label;
        this.iconData = iconData;
        this.icon = icon;

        if (iconData != null) {
            // The first byte of iconData is an icon id, looked up in imgIconIds to read its size
            // from the parallel imgIconFlags array; with no icon data, iconSize stays 0.
            short idx = CommonUtil.indexOfInt(GameDataLoader.imgIconIds, iconData[0]);
            iconSize = GameDataLoader.imgIconFlags[idx];
        }
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    @Override
    public String getName() {
        return this.label;
    }

    @Override
    public void draw(Graphics g, int x, int y, boolean selected) {
        if (this.style == 0) {
            int fgColor = 3092783;
            int shadowColor = 7829367;
            int selLabelColor = 7829367;
            // Selection swaps the colours and fills a box 2 pixels wider on each side and 1 pixel
            // taller above and below than the item.
            if (selected) {
                selLabelColor = 16777214;
                fgColor = 3284992;
                shadowColor = fgColor;
                g.setColor(12022784);
                g.fillRect(x - 2, y - 1, this.width + 4, this.height + 2);
                g.resetColor();
            }

            // The label's x is offset by half of labelWidth.
            ViewUtil.drawLabel(g, this.label, x + this.labelWidth / 2, y, selLabelColor, fgColor, shadowColor, 10);

        } else if (this.style == 1) {
            // 以破折号开头的项为分隔线
            boolean isDivider = label.startsWith("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            int fgColor = 7829367;
            int bgColor = 2174003;
            int rectColor = 5195067;
            int shadowColor = 3092783;
            int selLabelColor = 7829367;
            // A divider never takes the selection colours and, below, gets no box, so only its
            // dashes show.
            if (selected && !isDivider) {
                selLabelColor = 16777214;
                shadowColor = 3284992;
                fgColor = shadowColor;
                rectColor = 6970964;
                bgColor = 12022784;
            }

            if (!isDivider) {
                g.setColor(bgColor);
                g.fillRect(x, y, this.width, this.height);
                g.setColor(rectColor);
                ViewUtil.drawRect(g, x, y, this.width, this.height);
                g.resetColor();
            }

            // The label moves down by half of height minus CommonUtil.getMode(); with height 30
            // and getMode() returning 16, that is 7 pixels.
            ViewUtil.drawLabel(g, this.label, x + this.labelWidth / 2, y + (this.height - CommonUtil.getMode()) / 2,
                    selLabelColor, shadowColor, fgColor, 10);
            if (this.icon != null) {
                g.drawImage(this.icon, x + 5, y + (this.height - CommonUtil.getMode()) / 2, 1 | 8);
            }

        } else if (this.style == 2) {
            // The icon is centred in the cell, and the overlay image sits just past its
            // lower-right corner, one pixel beyond half of iconSize.
            BasePanel.drawItemIcon(g, this.iconData, x + this.width / 2, y + this.height / 2, 18, selected);
            if (this.icon != null) {
                g.drawImage(this.icon, x + this.width / 2 + this.iconSize / 2 + 1, y + this.height / 2 + this.iconSize / 2 + 1,
                        32 | 4);
            }

            // The badge sits 2 pixels below the icon's lower edge.
            if (this.showBadge) {
                ViewUtil.drawNumber(g, this.badgeFrame, this.badgeY, x + this.width / 2,
                        y + this.height / 2 + this.iconSize / 2 + 2, 10);
            }

            // The label is drawn 5 pixels under the cell only when it is both enabled and
            // selected.
            if (this.showLabel && selected) {
                ViewUtil.drawTextCentered(g, this.label, x + this.width / 2, y + this.height + 5, 16448250, 2373186,
                        10);
            }

            if (this.showIcon) {
                g.drawImage(UiIcons.eIcon, x + 4, y + 4, 9);
            }

        }
    }

    @Override
    public int getId() {
        return this.itemId;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBadgeFrame(int badgeFrame) {
        this.badgeFrame = badgeFrame;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }
}
