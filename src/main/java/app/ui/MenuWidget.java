/*
 * Lays out menu items as a single column or a grid inside an aligned rectangle, tracks a selected
 * index and a vertical scroll offset, and paints the visible cells. The constructor snaps the
 * available space to whole cells and aligns the origin, and each appended item then recomputes
 * scrollMin, the lowest offset that clampScrollOffset allows. Touch scrolling runs press, then
 * drag, then release through dragging and dragStartY. handlePress, selectAt and paint all place
 * item i at column i % columns and row i / columns, shifted down by scrollOffset. Key codes move
 * the selection through handleKey.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.ResourceLoader;
import drawing.CanvasImage;
import drawing.Graphics;
import net.MenuItem;
import net.SelectionListener;

public class MenuWidget
{
    /**
     * Grows by one slot per appendItem; null means empty, and every method checks for null before
     * indexing.
     */
    private MenuItem[] items;
    /**
     * A value of -1 means nothing is selected; the move methods treat any negative value as 0.
     */
    private short selected;
    /**
     * Top-left corner of the aligned area; hit tests and paint measure every cell from here.
     */
    public short originX;
    public short originY;
    public short width;
    public short height;
    public short itemWidth;
    public short itemHeight;
    public byte columns;
    public byte rows;
    public byte type;
    public short columnGap;
    public short rowGap;
    private boolean showCursor;
    private CanvasImage arrowImage;
    private boolean enabled;
    private boolean focused;
    private boolean active;
    /**
     * Added to every item's y; clampScrollOffset keeps it between scrollMin and 0, so content can
     * only shift upward.
     */
    int scrollOffset;
    int scrollMin;
    /**
     * Last y seen while dragging, so each drag event applies only the movement since the previous
     * one.
     */
    int dragStartY;
    boolean dragging;
    SelectionListener listener;

    /**
     * For example, list type 1 with availHeight 100, spacing 4 and itemSize 20 gives 4 rows and
     * height 92, and alignOffsets can use the 8 spare pixels according to alignment.
     */
    public MenuWidget(byte menuType, int modX, int modY, int availWidth, int availHeight, int spacing, int itemSize, int alignment)
    {

        this.type = menuType;
        arrowImage = ViewUtil.loadImageIfMissing(arrowImage, "/sys/ui_arrow_h.png", 1, true);
        // types 0, 1 and 3 lay the items out in a single column, type 2 as a grid
        if(menuType == 1 || menuType == 0 || menuType == 3)
        {

            columnGap = 0;
            rowGap = (short) spacing;
            width = (short) availWidth;
            height = cellOffset(availHeight, spacing, itemSize);
            columns = 1;
            rows = rowCount(availHeight, spacing, itemSize);
            itemWidth = width;
            itemHeight = (short) itemSize;

        }
        else if(menuType == 2)
        {
            columnGap = rowGap = (short) spacing;
            width = cellOffset(availWidth, spacing, itemSize);
            height = cellOffset(availHeight, spacing, itemSize);
            columns = rowCount(availWidth, spacing, itemSize);
            rows = rowCount(availHeight, spacing, itemSize);
            itemWidth = itemHeight = (short) itemSize;
            showCursor = true;
        }

        // The first two entries of the returned array become the origin.
        int[] drawOffset = ViewUtil.alignOffsets(width, height, modX, modY, availWidth, availHeight, alignment);
        originX = (short)drawOffset[0];
        originY = (short)drawOffset[1];
        active = true;

    }

    /**
     * Steps back one row (columns entries) if possible, else one item, else wraps to the last item
     * when isCircular; with 3 columns, 4 goes to 1, 2 goes to 1, and 0 wraps.
     */
    private void moveLeft(boolean isCircular)
    {
        if(items != null)
        {

            int currentSelection = selected < 0 ? 0 : selected;

            if(currentSelection >= columns)
            {
                selected = (short) (currentSelection - columns);
            }
            else if(currentSelection > 0)
            {
                selected = (short) (currentSelection - 1);
            }
            else if(isCircular)
            {
                selected = (short) (items.length - 1);
            }
        }
    }

    private void updateScrollLimit()
    {
        if(items != null)
        {
            // Ceiling division, e.g. 7 items in 3 columns give 2 + 1 = 3 rows.
            int totalRows = items.length / columns + ((items.length % columns) != 0 ? 1 : 0);
            // Gaps sit only between rows, e.g. 5 rows of 20 with gap 4 need 116.
            int requiredHeight = (rowGap + itemHeight) * totalRows - rowGap;
            int scrollRange = height - requiredHeight;
            // scrollMin is 0 when everything fits, otherwise negative, e.g. height 92 against 116
            // gives -24, so the offset can range from -24 to 0.
            scrollMin = scrollRange > 0 ? 0 : scrollRange;
        }
    }

    /**
     * Steps forward one row while a full row remains, else one item, else wraps to 0; with 7 items
     * in 3 columns, 2 goes to 5, 5 goes to 6, and 6 wraps.
     */
    private void moveRight(boolean isCircular)
    {
        if(items != null)
        {

            int currentSelection = selected < 0 ? 0 : selected;

            if(currentSelection < items.length - columns)
            {
                selected = (short) (currentSelection + columns);
            }
            else if(++currentSelection <= items.length - 1)
            {
                selected = (short) currentSelection;
            }
            else if(isCircular)
            {
                selected = 0;
            }
        }
    }

    /**
     * Moves by one index regardless of columns.
     */
    private void moveUp(boolean isCircular)
    {
        if(items != null)
        {

            int currentSelection = selected < 0 ? 0 : selected;

            if(currentSelection > 0)
            {
                selected = (short) (currentSelection - 1);
            }
            else if(isCircular)
            {
                selected = (short) (items.length - 1);
            }
        }
    }

    private void clampScrollOffset()
    {
        // When scrollMin is 0 both bounds meet, so a list that fits cannot scroll.
        if(scrollOffset > 0) scrollOffset = 0;
        if(scrollOffset < scrollMin) scrollOffset = scrollMin;
    }

    /**
     * One gap is added to length because n cells need only n-1 gaps; length 100, gap 4, cell 20
     * gives 104 / 24 = 4.
     */
    public static byte rowCount(int length, int modX, int offsetX)
    {
        return (byte)((length + modX) / (offsetX + modX));
    }

    public static short cellOffset(int length, int modX, int offsetX)
    {
        // Drops the leftover that cannot hold another cell: 100 - 104 % 24 = 92, exactly 4 cells
        // and 3 gaps.
        return (short)(length - (length + modX) % (offsetX + modX));
    }

    private void moveDown(boolean isCircular)
    {
        if(items != null)
        {

            int currentSelection = selected < 0 ? 0 : selected;

            if(currentSelection < items.length - 1)
            {
                selected = (short) (currentSelection + 1);
            }
            else if(isCircular)
            {
                selected = 0;
            }
        }
    }

    /**
     * Clamps only from above when items exist; a negative index is stored unchanged.
     */
    public void setSelected(int index)
    {
        selected = (short)index;
        if(items != null && selected > items.length - 1) selected = (short) (items.length - 1);
    }

    public void setEnabled(boolean value)
    {
        enabled = value;
    }

    /**
     * Badge and label visibility copy enabled and focused at creation, so changing those fields
     * later leaves existing items as they were.
     */
    public ListItem addItem(int aniIndex, int value, int variant, String name, byte[] itemDescrData, CanvasImage iconImage)
    {

        ListItem item = new ListItem(type, aniIndex, value, variant, name, itemDescrData, iconImage);
        item.setLabelWidth(width);
        item.setSize(itemWidth, itemHeight);
        item.setShowBadge(enabled);
        item.setShowLabel(focused);
        appendItem(item);

        return item;
    }

    /**
     * Each string becomes an item with zero ids and no description data or icon.
     */
    public void addItems(String[] menuDescr)
    {

        if(menuDescr != null)
        {
            for(int i = 0; i < menuDescr.length; i++)
            {
                addItem(0, 0, 0, menuDescr[i], null, null);
            }
        }
    }

    /**
     * Copies into an array one longer on every call. Growing only lowers scrollMin, so the current
     * scrollOffset stays in range.
     */
    public void appendItem(MenuItem item)
    {

        if(items == null)
        {
            items = new MenuItem[1];
        }
        else
        {

            MenuItem[] newItems = new MenuItem[items.length + 1];
            System.arraycopy(items, 0, newItems, 0, items.length);
            items = newItems;
        }

        items[items.length - 1] = item;
        updateScrollLimit();
    }

    public void clear()
    {
        // Selection goes to -1 and the offset to 0.
        items = null;
        normalizeSelection(true);
        scrollOffset = 0;
    }

    public int getScrollOffset()
    {
        return scrollOffset;
    }

    /**
     * Returns 1 on a miss. It selects through setSelected and does not notify the listener.
     */
    public byte handlePress(int x, int y)
    {

        for(int i = 0; items != null && i < items.length; i++)
        {
            int column = i % columns;
            int row = i / columns;
            int itemX = originX + (itemWidth + columnGap) * column;
            int itemY = originY + (itemHeight + rowGap) * row + scrollOffset;

            // Cells partly inside the area vertically also count, so a half-scrolled cell can
            // still be hit.
            if(itemY <= originY + height && itemY + itemHeight + rowGap >= originY)
            {

                // The touch point is tested as a 1x1 rectangle.
                if(CommonUtil.rectOverlaps(x, y, 1, 1, itemX, itemY, itemWidth, itemHeight))
                {

                    // 2: the selected item was hit again, 3: the selection changed
                    byte result = 2;

                    if(selected != i)
                    {
                        result = 3;
                    }

                    setSelected(i);

                    return result;
                }
            }
        }

        return 1;
    }

    public short getSelected()
    {
        if(items != null)
        {
            int count = items.length;
        }

        return selected;
    }

    public String getSelectedName()
    {

        // Returns null when nothing valid is selected.
        return selected >= 0 && items != null && selected < items.length ? items[selected].getName() : null;
    }

    public int getSelectedValue()
    {

        // Returns 0 when nothing valid is selected.
        return selected >= 0 && items != null && selected < items.length ? items[selected].getId() : 0;
    }

    public int getCount()
    {
        return items != null ? items.length : 0;
    }

    /**
     * Codes 2, 5, 1 and 6 pick a direction and any other code is ignored; checkBounds becomes the
     * wrap-around flag.
     */
    public void handleKey(int value, boolean checkBounds)
    {
        if(value == 2)
        {
            moveUp(checkBounds);
        }
        else if(value == 5)
        {
            moveDown(checkBounds);
        }
        else if(value == 1)
        {
            moveLeft(checkBounds);
        }
        else if(value == 6)
        {
            moveRight(checkBounds);
        }
    }

    /**
     * Uses the same cell geometry as handlePress but stores the index directly and tells the
     * listener whether it changed; returns true on a hit.
     */
    public boolean selectAt(int x, int y)
    {
        for(int i = 0; items != null && i < items.length; i++)
        {
            int column = i % columns;
            int row = i / columns;
            int itemX = originX + (itemWidth + columnGap) * column;
            int itemY = originY + (itemHeight + rowGap) * row + scrollOffset;

            if(itemY <= originY + height && itemY + itemHeight + rowGap >= originY)
            {
                if(CommonUtil.rectOverlaps(x, y, 1, 1, itemX, itemY, itemWidth, itemHeight))
                {
                    boolean isSelectionChange = selected != i;
                    selected = (short)i;

                    if(listener != null)
                    {
                        listener.onItemSelected(items[selected], isSelectionChange);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public void paint(Graphics g)
    {

        // A language code of "ru" selects one font, and every other language selects the other.
        if(ResourceLoader.getLanguage().equals("ru"))
        {
            CommonUtil.useFontE();
        }
        else
        {
            CommonUtil.useFontC();
        }

        if(getCount() > 0)
        {

            // Drawing is clipped to the menu rectangle so scrolled cells do not spill outside it.
            g.pushClip(originX, originY, width, height);

            // -1 marks the cursor as not found; it is set only for the selected cell when it is
            // visible, the cursor is shown and the menu is active.
            int cursorX = -1;
            int cursorY = -1;

            try
            {

                for(int i = 0; i < items.length; i++)
                {

                    int row = i / columns;
                    int column = i % columns;
                    int itemX = originX + (itemWidth + columnGap) * column;
                    int itemY = originY + (itemHeight + rowGap) * row + scrollOffset;

                    if(itemY <= originY + height && itemY + itemHeight + rowGap >= originY)
                    {

                        // Grid cells are always drawn highlighted; list cells only when selected
                        // and the menu is active.
                        if(type == 2)
                        {
                            items[i].draw(g, itemX, itemY, true);
                        }
                        else
                        {
                            items[i].draw(g, itemX, itemY, active && i == selected);
                        }

                        if(selected >= 0 && showCursor && active)
                        {
                            if(i == selected)
                            {
                                cursorX = itemX;
                                cursorY = itemY;
                            }
                        }
                    }
                }

                if(items != null && selected >= 0 && cursorX >= 0 && cursorY >= 0)
                {
                    // The frame is given the cell centre, e.g. a 40x40 cell at (10, 20) gives (30,
                    // 40).
                    int frameX = cursorX + (itemWidth / 2);
                    int frameY = cursorY + (itemHeight / 2);
                    BasePanel.drawFocusFrame(g, frameX, frameY, itemWidth, itemHeight);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs even after a drawing error, so each pushClip has a matching pop.
                g.popClip();
            }
        }
    }

    /**
     * Moves only while a drag is active; with start 100 and y 90 the offset drops by 10 before
     * clamping.
     */
    public void drag(int x, int y)
    {
        if(dragging)
        {

            int dy = y - dragStartY;
            scrollOffset += dy;
            clampScrollOffset();
            dragStartY = y;
        }
    }

    public void press(int x, int y)
    {

        // A drag starts only when the press lands inside the menu rectangle.
        if(CommonUtil.rectOverlaps(x, y, 1, 1, originX, originY, width, height))
        {

            dragging = true;
            dragStartY = y;
        }
    }

    public void release(int x, int y)
    {
        // Ends the drag wherever the release happens.
        dragging = false;
    }

    /**
     * With resetOnEmpty true the selection always becomes -1; otherwise it is clamped to the last
     * item, or set to -1 when the list is empty.
     */
    public void normalizeSelection(boolean resetOnEmpty)
    {

        if(resetOnEmpty)
        {

            selected = -1;
        }
        else
        {

            if(items != null && items.length > 0)
            {

                if(selected > items.length - 1)
                {
                    selected = (short) (items.length - 1);
                }
            }
            else
            {

                selected = -1;
            }
        }
    }

    public void setListener(SelectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Out-of-range offsets are pulled back into scrollMin to 0.
     */
    public void setScrollOffset(int offset)
    {
        scrollOffset = offset;
        clampScrollOffset();
    }

    /**
     * Controls whether paint highlights the selected item and draws the cursor.
     */
    public void setActive(boolean value)
    {

        if(active != value)
        {
            active = value;
        }
    }

}
