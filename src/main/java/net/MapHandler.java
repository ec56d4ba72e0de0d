package net;

import app.ui.MapObject;

/**
 * Touch events of the on-screen controls (MapController), per control object:
 * onButtonTap when an object is pressed (selected), onButtonDown when a pad part or object is touched while dragging,
 * onButtonHold when the touch leaves a part, onButtonUp when it is released.
 */
public interface MapHandler {
    void onButtonTap(MapObject object);

    void onButtonDown(MapObject object);

    void onButtonHold(MapObject object);

    void onButtonUp(MapObject object);
}
