package net;

import app.ui.MessageMenu;

/** Told when an entry of a MessageMenu is chosen. */
public interface InputHandler {
    void onMenuSelected(MessageMenu menu);
}
