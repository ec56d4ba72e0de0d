package net;

/**
 * Listener of a PopupDialog's buttons (PathManager.requestActionWith / requestTargetWith).
 * onConfirm: confirm key on a question dialog; onCancel: cancel key on it; onDismiss: always, after the dialog closed.
 */
public interface Callback2 {
    void onConfirm();

    void onCancel();

    void onDismiss();
}
