package net;

/** Events of the multiplayer TCP connection (GameConnection): connected, disconnected, one received message. */
public interface GameListener {
    void onConnected();

    void onDisconnected();

    void onPacket(byte[] packet);
}
