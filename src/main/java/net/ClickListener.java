package net;

import app.ui.Actor;

/** Told when a button widget (UnlockButton, Button2) is clicked; the argument is the clicked widget. */
public interface ClickListener {
    void onButtonClicked(Actor widget);
}
