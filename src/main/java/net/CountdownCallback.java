package net;

/** Told when the battle countdown (GameScreen2.startCountdown) reaches zero. */
public interface CountdownCallback {
    void onTimeUp();
}
