package app.ui;

/**
 * Message types of the multiplayer TCP protocol (GameConnection frames, GameServerClient payloads).
 * An outbound payload starts with the byte header, then the short type; an inbound one starts with the short type.
 * The game's own values are not in the code; these are chosen here, and the stand-in game server uses the same table.
 */
public class MsgType {
    /** First byte of every message the client sends. */
    public static final byte header = 1;
    public static final short login = 1;
    public static final short heartbeat = 2;
    public static final short leaveRoom = 3;
    public static final short position = 4;
    public static final short stateChange = 5;
    public static final short changeEquip = 6;
    public static final short intPair = 7;
    public static final short addHp = 8;
    public static final short attack = 9;
    public static final short enterScene = 10;
    public static final short revive = 11;
    public static final short itemSpawn = 12;
    /** Server to client only: the room the player was put in. */
    public static final short roomAssigned = 13;
}
