/*
 * Plain holder for a labelled menu entry's position, id, selection flag and listener.
 */
package app.ui;

import net.Callback2;

public class MenuEntry {
    public String label;
    public int x;

    public int y;

    public int entryId;
    public boolean selected;
    public Callback2 listener;
}
