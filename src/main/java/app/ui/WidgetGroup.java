/*
 * An Actor that holds an ordered list of child actors, created on first add. Input queries run
 * from the last-added child back to the first and stop at the first one that returns true. Because
 * render draws children from first to last, the child drawn on top gets each input first.
 * isFinished reflects only the last child.
 */
package app.ui;

import drawing.Graphics;
import java.util.ArrayList;

public class WidgetGroup extends Actor {
    private ArrayList<Actor> children;

    /**
     * Null children and children already in the list are ignored. Only a new child has its parent
     * set to this group.
     */
    public void addChild(Actor child) {
        if (child != null) {
            if (this.children == null) {
                this.children = new ArrayList<>();
            }
            if (!this.children.contains(child)) {
                this.children.add(child);
                child.setParent(this);
            }
        }
    }

    public boolean isOpaque() {
        return false;
    }

    /**
     * Children are dropped from the list, but their parent reference is left unchanged.
     */
    public void clearChildren() {
        if (this.children != null) {
            this.children.clear();
        }
    }

    public void removeChild(Actor child) {
        if (this.children != null) {
            this.children.remove(child);
        }
    }

    @Override
    public boolean isFinished() {
        if (this.children == null || this.children.size() <= 0) {
            return false;
        }
        return ((Actor) this.children.get(this.children.size() - 1)).isFinished();
    }

    @Override
    public boolean checkCollision(int testX, int x, int y) {
        if (this.children != null) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                if (((Actor) this.children.get(i)).checkCollision(testX, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkRange(int testX, int x, int y) {
        if (this.children != null) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                if (((Actor) this.children.get(i)).checkRange(testX, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canUseSkill(int item) {
        if (this.children != null) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                if (((Actor) this.children.get(i)).canUseSkill(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canMove(int direction) {
        if (this.children != null) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                if (((Actor) this.children.get(i)).canMove(direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean canMoveTo(int x, int y) {
        if (this.children != null) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                if (((Actor) this.children.get(i)).canMoveTo(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkHit(int testX, int x, int y) {
        if (this.children != null) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                if (((Actor) this.children.get(i)).checkHit(testX, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int childCount() {
        return this.children != null ? this.children.size() : 0;
    }

    @Override
    public void render(Graphics g) {
        int i = 0;
        while (this.children != null && i < this.children.size()) {
            Actor child = (Actor) this.children.get(i);
            if (child != null) {
                child.render(g);
            }
            i++;
        }
    }
}
