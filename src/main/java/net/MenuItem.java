package net;

import drawing.Graphics;

/** One entry of a MenuWidget list: its name, how it draws itself at (x, y), and its value. */
public interface MenuItem {
    String getName();

    void draw(Graphics g, int x, int y, boolean selected);

    int getId();
}
