package net;

/** Result of the text input dialog (Platform.requestInput): the entered text, or cancel. */
public interface InputCallback {
    void onInput(String text);

    void onCancel();
}
