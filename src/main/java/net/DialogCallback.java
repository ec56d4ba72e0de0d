package net;

/** Told when the message dialog shown by Platform.showMessageWithCallback is closed with its OK button. */
public interface DialogCallback {
    void onClose();
}
