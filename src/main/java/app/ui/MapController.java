/*
 * Turns touch press, move and release events into button callbacks on a MapHandler for two kinds
 * of target: a circular Sector control, whose four angular parts become the hovered part, and a
 * list of tappable MapObjects, one of which can be selected. Dragging over the control also
 * records the touch angle, a distance factor in zoom and a target point clamped to the control's
 * rim. A quick double press can start the player's auto move. The handler must be set before any
 * event reaches a target, and render draws the control beneath the objects.
 */
package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;
import net.MapHandler;

public class MapController {
    public static MapController instance;
    /**
     * Compared against activeMode; only when the two are equal do presses and drags update the
     * target point.
     */
    public static int state;
    public static int activeMode = 1; //点击屏幕可响应的模式
    public static boolean paused; //暂停
    /**
     * Touch distance from the control centre in multiples of its radius, capped at 1.4.
     */
    public static float zoom;
    public static boolean objectsEnabled = true;
    public static boolean hidden;
    /**
     * Grown by one slot per add; null while no object was added.
     */
    private MapObject[] objects;
    public static int frameCount;
    private Sector ground;
    /**
     * Control part under the pointer, taken from Sector.partAt; selected is the object hit by a
     * press outside the control, cleared on release.
     */
    private MapObject hovered;
    private MapObject selected;
    private MapHandler handler;
    public int targetX;
    public int targetY;

    public MapController() {
        instance = this;
    }

    public static MapController getInstance() {
        return instance;
    }

    /**
     * Copies into an array one longer on every call, so n additions cost O(n²) copying in total;
     * null is ignored and duplicates are kept.
     */
    public void addObject(MapObject obj) {
        if (obj == null) {
            return;
        }
        if (objects == null) {
            objects = new MapObject[1];
            objects[0] = obj;
            return;
        }
        MapObject[] newArr = new MapObject[objects.length + 1];
        System.arraycopy(objects, 0, newArr, 0, objects.length);
        newArr[newArr.length - 1] = obj;
        objects = newArr;
    }

    public void clearObjects() {
        objects = null;
    }

    /**
     * Needs a ground set; true while any of its four parts is flagged as hovered.
     */
    public boolean hasHoveredZone() {
        return ground.getBottomPart().hovered || ground.getTopPart().hovered || ground.getLeftPart().hovered || ground.getOuterPart().hovered;
    }

    /**
     * Draws nothing when hidden or when touch input is off; the control is drawn first so visible
     * objects paint over it.
     */
    public void render(Graphics g) {
        if (hidden) {
            return;
        }
        if (!Screen.touchEnabled) {
            return;
        }
        int w = Screen.width;
        int h = Screen.height;
        g.setClip(0, 0, w, h);
        if (ground != null && ground.enabled) {
            ground.draw(g);
        }
        if (objectsEnabled) {
            for (byte i = 0; objects != null && i < objects.length; i++) {
                MapObject obj = objects[i];
                if (obj.visible) {
                    obj.draw(g);
                }
            }
        }
    }

    /**
     * With touch off, only type 10 gets through. A drag of type 0, 1 or 10 within twice the radius
     * of an active control is always consumed by it; otherwise the visible object under the point
     * that comes last in array order takes the selection.
     */
    public boolean handleMove(int type, int x, int y) {
        if (!Screen.touchEnabled) {
            if (type != 10)
            {
                return false;
            }
        }
        int d;
        if (ground != null && ground.enabled) {

            if (ground.active && ground.isWithin(x, y, ground.radius * 2) && (type == 0 || type == 1 || type == 10)) {
                zoom = ground.distanceTo(x, y);
                if (zoom > 1.4) {
                    zoom = 1.4f;
                }
                // The target follows the finger inside the rim and is pulled onto it outside: with
                // radius 50, a touch 100 pixels from the centre gives a target 50 pixels out along
                // the same angle. A player on layer 2 blocks this.
                if ((hovered != null) && state == activeMode && GameSave.playerStats.layer != 2) {
                    float angle = CommonUtil.angleDegrees(ground.centerX, ground.centerY, x, y);

                    this.angle = CommonUtil.angleDegrees(ground.centerX, ground.centerY, x, y);

                    d = CommonUtil.distance(ground.centerX, ground.centerY, x, y);
                    if (d > ground.radius) {
                        float radians = CommonUtil.toRadians(angle);
                        targetX = (int) (ground.centerX + ground.radius * Math.cos(radians));
                        targetY = (int) (ground.centerY + ground.radius * Math.sin(radians));
                    } else {
                        targetX = x;
                        targetY = y;
                    }
                }
                // Moving into another part sends onButtonHold to the old one and onButtonTap to
                // the new one, swapping their hovered flags.
                MapObject part = ground.partAt(x, y);
                if (part != hovered) {
                    if (hovered != null) {
                        handler.onButtonHold(hovered);
                        hovered.hovered = false;
                    }
                    hovered = part;
                    if (hovered != null) {
                        handler.onButtonTap(hovered);
                        hovered.hovered = true;
                    }
                }
                return true;
            }

        }
        if (objectsEnabled) {
            MapObject target = null;
            for (byte i = 0; objects != null && i < objects.length; i++) {
                if (objects[i].visible && objects[i].containsPoint(x, y)) {
                    target = objects[i];
                }
            }
            if (target != null) {
                if (target != selected) {
                    if (selected != null) {
                        handler.onButtonHold(selected);
                        selected.hovered = false;
                    }
                    selected = (MapObject) target;
                    handler.onButtonTap(selected);
                    selected.hovered = true;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    long lastClickTime;
    int lastClickX, lastClickY;

    /**
     * Only a press while no part is hovered can engage the control, which activates within twice
     * its radius. The object test afterwards runs only while nothing is selected.
     */
    public boolean handlePress(int i, int x, int y) {
        if (!Screen.touchEnabled) {
            if (i != 10)
            {
                return false;
            }
        }
        int d;
        MapObject object = null;
        if (hovered == null) {
            if (ground != null && ground.enabled && ground.isWithin(x, y, (int) (ground.radius * 2.0f))) {
                ground.activate(x, y, (int) (ground.radius * 2.0f));
                zoom = ground.distanceTo(x, y);
                if (zoom > 1.4) {
                    zoom = 1.4f;
                }
                object = ground.partAt(x, y);
                angle = CommonUtil.angleDegrees(ground.centerX, ground.centerY, x, y);
                if (state == activeMode && GameSave.playerStats.layer != 2) {
                    if (zoom > 0.4) //在中心范围内不响应
                    {
                        targetX = x;
                        targetY = y;
                        //双击
                        if (lastClickTime == 0) {
                            // A lastClickTime of 0 marks no earlier press. A press within 200 ms
                            // and 20 pixels of the previous one, for example 150 ms later and 11
                            // pixels away, starts auto move when doubleClickRoll is set, and every
                            // such press becomes the new reference.
                            lastClickTime = System.currentTimeMillis();
                            lastClickX = x;
                            lastClickY = y;
                        } else {
                            long dt = System.currentTimeMillis() - lastClickTime;
                            d = CommonUtil.distance(x, y, lastClickX, lastClickY);
                            if (dt < 200 && d < 20) {
                                if (GameState2.doubleClickRoll) {
                                    GameSave.playerStats.autoMove();
                                }
                            }
                            lastClickTime = System.currentTimeMillis();
                            lastClickX = x;
                            lastClickY = y;
                        }
                    }
                }
            }
            if (object != null) {
                if (hovered != null && hovered != object) {
                    handler.onButtonHold(hovered);
                    hovered.hovered = false;
                }
                hovered = object;
                handler.onButtonDown(hovered);
                hovered.hovered = true;
                // The press is consumed here only inside the radius; between the radius and twice
                // the radius it is also offered to the objects.
                if (ground.isWithin(x, y, (int) (ground.radius * 1.0f))) {
                    return true;
                }
            }

        }
        if ((objectsEnabled) && selected == null) {
            object = null;
            for (byte n = 0; objects != null && n < objects.length; n++) {
                if ((objects[n].visible) && ((MapObject) objects[n]).containsPoint(x, y)) {
                    object = objects[n];
                }
            }
            if (object != null) {
                selected = (MapObject) object;
                handler.onButtonDown(selected);
                selected.hovered = true;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * With touch off, everything held is released and the event is not consumed. Otherwise a lift
     * within three radii releases only the control part and deactivates it, returning true inside
     * the radius. A lift outside that circle releases the selected object instead, so a selection
     * survives lifts near the control.
     */
    public boolean handleUp(int i, int x, int y) {
        if (!Screen.touchEnabled) {
            if (hovered != null) {
                hovered.hovered = false;
                handler.onButtonUp(hovered);
                hovered = null;
            }
            if (selected != null) {
                handler.onButtonUp(selected);
                selected.hovered = false;
                selected = null;
            }
            return false;
        }
        if (ground != null && ground.isWithin(x, y, 3 * ground.radius)) {
            if ((ground != null) && ground.enabled) {
                if (hovered != null) {
                    handler.onButtonUp(hovered);
                    hovered.hovered = false;
                    hovered = null;
                }
                ground.deactivate(x, y, (int) ground.radius);
                if (ground.isWithin(x, y, ground.radius)) {
                    return true;
                }
            }
        } else {
            if (selected != null) {
                handler.onButtonUp(selected);
                selected.hovered = false;
                selected = null;
                return true;
            }
        }
        return false;
    }

    public void setGround(Sector e) {
        ground = e;
    }

    public void setHandler(MapHandler mgh) {
        handler = mgh;
    }
    /**
     * Last angle from the control centre to a touch point, in the units CommonUtil.angleDegrees
     * returns.
     */
    public float angle;
}
