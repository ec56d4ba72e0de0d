/*
 * Connects the local player to a multiplayer game server over a compact binary protocol, sending
 * the player's actions and applying other players' updates to the current scene. Each send method
 * builds a packet with a DataOutputStream: a header byte, a short message type, then fixed-order
 * fields, and passes it to GameConnection.send. The single instance registered by init receives
 * connection events and raw packets; onPacket reads a short type and dispatches on it. A server
 * address is either reused from serverIp/serverPort or requested through
 * NetworkClient.getMultiServer, whose reply arrives in onResponse, which connects; onConnected
 * then sends the login. Static fields such as connected, inGame and otherPlayers carry the state
 * shared between these paths.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.Log;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import json.JsonObject;
import net.GameListener;
import net.ResponseCallback;

/**
 * 联机多人游戏服服务器的对接协议
 */
public class GameServerClient implements GameListener, ResponseCallback {


    /**
     * Filled from a successful server-assignment reply in onResponse; reconnect reuses them only
     * when the address is non-null and the port is non-zero, otherwise it requests a fresh
     * assignment.
     */
    public static String serverIp = null;
    public static int serverPort = 0;


    /**
     * Most send methods need this and connected both true; sendLeaveRoom and sendHeartbeat check
     * only connected, and onDisconnected reconnects only while this is still true.
     */
    public static boolean inGame = false;
    // Last fire/reload action ids and facing sent, and a fire state change still to send (Player).
    public static int lastFireAction;
    public static int lastReloadAction;
    public static byte lastDirection;
    public static boolean pendingFire;
    /**
     * Set true in onConnected and false in onDisconnected and disconnect.
     */
    public static boolean connected = false;
    /**
     * Replaced by the short read from each roomAssigned packet.
     */
    public static int roomNumber = 0;


    public static boolean reconnectEnabled = false;
    public static int retryCount = 0;
    public static int heartbeatCount = 0;
    public static int lastError = 0;
    /**
     * Created by init and used both as the GameConnection listener and as the callback passed to
     * getMultiServer in reconnect, so it stays null until init runs.
     */
    static GameServerClient instance = null;


    /**
     * Holds every remote player created from an enterScene packet; each one is also added to the
     * map's sprites, and a leaveRoom packet removes it from both. Null until init runs.
     */
    public static ArrayList<PlayerEntity> otherPlayers = null;// 对面玩家

    // 发送添加HP
    public static void sendAddHp(final int add_hp) {
        // Dropped silently unless in the first stage, in game and connected; the same guard
        // protects most senders below.
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            // Packet is 7 bytes: 1 header byte, 2 type bytes, then the 4-byte amount.
            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.addHp);
            dos.writeInt(add_hp);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
            Log.debugLog("发送玩家加血add_hp=" + add_hp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送已命中对方
    public static void sendAttack(final int target_player_id, final int attack, final int effectNum, final float atkAngle,
                                  final int weapon_num, final int weapon_level_num, final int ammo_num) {
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.attack);

            dos.writeInt(target_player_id);
            dos.writeInt(attack);
            // writeByte keeps only the low 8 bits, so an effect, weapon or ammo number above 255
            // wraps; 300 is sent as 44.
            dos.writeByte(effectNum);
            dos.writeByte(weapon_num);
            dos.writeByte(weapon_level_num);
            dos.writeByte(ammo_num);
            // The angle is truncated toward zero and then narrowed to 16 bits: 123.9 becomes 123
            // and -45.7 becomes -45.
            int atkAngleInt = (int) atkAngle;
            dos.writeShort((short) atkAngleInt);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
            Log.debugLog("发送攻击到玩家=" + target_player_id + ",atk=" + attack + ",effectNum=" + effectNum +
                    ",weaponNum=" + weapon_num + ",weaponLevel=" + weapon_level_num + ",ammo_num=" + ammo_num + ",atkAngle=" + atkAngleInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送改变动作状态
    public static void sendStateChange(final int state, final int atkState, final int atkDir) {
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.stateChange);
            // Each value is cut to its low byte, so state, atkState and atkDir must fit in one
            // byte to arrive unchanged.
            dos.writeByte((byte) state);
            dos.writeByte((byte) atkState);
            dos.writeByte((byte) atkDir);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
            Log.debugLog("发送改变动作状态state=" + state + ",atkState=" + atkState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送更换防具
    public static void sendChangeEquip(int equipNum) {
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.changeEquip);

            dos.writeByte(equipNum);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
            Log.debugLog("发送更换防具equipNum=" + equipNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送两个Int
    public static void sendIntPair(int val1, int val2) {
        // Body is the two ints in argument order, 11 bytes in total; unlike most senders nothing
        // is logged.
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.intPair);
            dos.writeInt(val1);
            dos.writeInt(val2);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a stored address it reconnects directly; otherwise it asks for a server with instance
     * as the callback, so the reply goes to onResponse, which stores the address and connects.
     * init must have run first.
     */
    public static void reconnect() {
        if (serverIp != null && serverPort != 0) {
            GameConnection.setServer(serverIp, serverPort);
            GameConnection.connect();
        } else {
            NetworkClient.getMultiServer(instance);
        }
    }

    /**
     * Clears connected but leaves inGame and the stored address, so a later reconnect can reuse
     * that address.
     */
    public static void disconnect() {
        GameConnection.stop();
        connected = false;
    }

    // 发送玩家进入场景
    public static void sendEnterScene(final int scene, final int x, final int y, final int dir) {
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.enterScene);

            // Scene, x and y go out as 16-bit values, keeping only their low 16 bits.
            dos.writeShort(scene);
            dos.writeShort(x);
            dos.writeShort(y);
            dos.writeByte(dir);

            // The first two entries of currentStats follow as 4-byte ints.
            dos.writeInt(GameSave.currentStats[0]);
            dos.writeInt(GameSave.currentStats[1]);

            // 防具
            SlotEntry armor = GameSave.playerStats.getArmor();
            // Armor is sent as its code byte, or 0 when nothing is equipped.
            if (armor != null) {
                dos.writeByte(armor.code);
            } else {
                dos.writeByte(0);
            }
            dos.writeByte(GameSave.repeatPlayCount);

            dos.writeInt(GameState.gangCount);
            // writeUTF throws on null, so a null or empty gang name is sent as an empty string and
            // the field order stays intact for the reader.
            if (!CommonUtil.isNullOrEmpty(GameState.gangsName)) {
                dos.writeUTF(GameState.gangsName);
            } else {
                dos.writeUTF("");
            }

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据player_id查找玩家
    private PlayerEntity findPlayer(int player_id) {
        // Linear scan of the map's sprite array that returns the first PlayerEntity with the given
        // id; it returns null when the array is null or nothing matches, and it does not consult
        // otherPlayers.
        Actor[] actors = GameScreen2.mazeMap.sprites;
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null && actors[i] instanceof PlayerEntity) {
                    PlayerEntity player = (PlayerEntity) actors[i];
                    if (player.playerId == player_id) {
                        return player;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Must run before any connection work: it creates the single listener instance, registers it
     * and creates the otherPlayers list.
     */
    public static void init() {
        instance = new GameServerClient();
        GameConnection.setListener(instance);
        otherPlayers = new ArrayList<PlayerEntity>();
    }

    public static void sendLeaveRoom() {
        // Does not require inGame, so it can still be sent after inGame has been cleared.
        if (!GameState2.isFirstStage() || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.leaveRoom);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendLogin() {
        // Called from onConnected, so a connection made while inGame is false sends no login.
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.login);
            // Login body: player id, cachedText as modified UTF-8, then VIP and god levels as
            // single bytes.
            dos.writeInt(GameState.playerId);
            dos.writeUTF(GameState.cachedText);
            dos.writeByte(GameState.vipLevel);
            dos.writeByte(GameState.godLevel);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 3-byte packet with no body, sent whenever connected in the first stage, whether or not in
     * game.
     */
    public static void sendHeartbeat() {
        if (!GameState2.isFirstStage() || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.heartbeat);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPosition(final int x, final int y, final int dir, final int state) {
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.position);

            // Body is 6 bytes: x and y as shorts, then dir and state as bytes.
            dos.writeShort((short) x);
            dos.writeShort((short) y);
            dos.writeByte((byte) dir);
            dos.writeByte((byte) state);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops path movement on every tracked remote player; it throws NullPointerException if init
     * has not created the list.
     */
    public static void updateAll() {
        ArrayList<PlayerEntity> al = otherPlayers;
        int size = al.size();
        for (int i = 0; i < size; i++) {
            PlayerEntity player = al.get(i);
            player.stopPath();
        }
    }

    /**
     * Carries no body; the incoming revive packet, by contrast, starts with a player id.
     */
    public static void sendRevive() {
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.revive);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
            Log.debugLog("发送玩家复活");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送生成道具
    public static void sendItemSpawn(final int bullet_id, final int type, final int weapon_num, final int curScence, final int x, final int y, final float drawAngle, final int delay, final int flyStep) {
        if (!GameState2.isFirstStage() || !inGame || !connected) {
            return;
        }

        // Body is 22 bytes: int id, type and weapon bytes, scene, x, y and angle as shorts, then
        // two ints; the float angle is truncated to a short.
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            java.io.DataOutputStream dos = new java.io.DataOutputStream(bao);

            dos.writeByte(MsgType.header);
            dos.writeShort(MsgType.itemSpawn);

            dos.writeInt(bullet_id);
            dos.writeByte(type);
            dos.writeByte(weapon_num);
            dos.writeShort(curScence);
            dos.writeShort(x);
            dos.writeShort(y);
            dos.writeShort((short) drawAngle);
            dos.writeInt(delay);
            dos.writeInt(flyStep);

            byte[] packet = bao.toByteArray();
            GameConnection.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        Log.debugLog("和游戏服连接上了");
        // Marks the link up before sending the login, because sendLogin returns early while
        // connected is false.
        connected = true;
        sendLogin();
    }

    @Override
    public void onDisconnected() {
        Log.debugLog("被游戏服断开了TCP");

        // Cleared before the wait so any send attempted during the next second is dropped.
        connected = false;

        Log.debugLog("准备重新连接");
        try {
            // Blocks the calling thread for one second, then reconnects only if still in the first
            // stage and in game; an interrupt is rethrown as a RuntimeException.
            Thread.sleep(1000);
            if (GameState2.isFirstStage() && inGame) {
                reconnect();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPacket(final byte[] data) {
        Log.debugLog("读取到来自游戏服的数据");

        try {
            // Incoming packets start directly with the short type, with no header byte read here;
            // unknown types match no branch and are ignored. A packet shorter than its branch
            // expects throws EOFException, which is caught and printed at the end.
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bin);

            short msg = dis.readShort();

            if (msg == MsgType.login) {
                // 登录游戏服返回
                byte isOk = dis.readByte();
                // Only 0 counts as success and queues an IntBox; any other value is ignored.
                if (isOk == 0) {
                    //登录成功
                    Log.debugLog("登录游戏服成功");

                    IntBoxQueue.enqueue(new IntBox(IntBox.defaultValue));
                }
            } else if (msg == MsgType.enterScene) {
                // 其他玩家进入场景
                int player_id = dis.readInt();
                String player_name = dis.readUTF();
                short scene = dis.readShort();
                short x = dis.readShort();
                short y = dis.readShort();
                byte dir = dis.readByte();
                int hpMax = dis.readInt();
                int hp = dis.readInt();
                int gangsCount = dis.readInt();
                String gangsName = dis.readUTF();
                byte godLevel = dis.readByte();
                Log.debugLog("收到别的玩家进入信息player_id=" + player_id + ",player_name=" + player_name + "," +
                        "scene=" + scene + ",x=" + x + ",y=" + y +
                        ",dir=" + dir + ",hp_max=" + hpMax + ",hp=" + hp + ",gangs=" + gangsCount + ",gangs_name=" + gangsName + ",god=" + godLevel);

                // Players entering a different scene from the local player are ignored and never
                // added.
                if (scene == GameScreen2.instance.player.getSceneId()) {
                    // 检查是否同帮派
                    MachineInfo info = SceneConfig.getEntry(GameScreen2.instance.player.getSceneId());
                    // In a restricted scene a local player without a gang sees nobody, and one
                    // whose gangCount differs from the sender's skips them: local 3 with sender 3
                    // is shown, sender 5 is not.
                    if (info.restricted) {
                        if (GameState.gangCount == 0) {
                            return;
                        } else if (GameState.gangCount > 0 && GameState.gangCount != gangsCount) {
                            return;
                        }
                    }

                    // 查看player是否已经在了，如已在则更新位置
                    Actor[] actors = GameScreen2.mazeMap.sprites;
                    if (actors != null) {
                        for (int i = 0; i < actors.length; i++) {
                            if (actors[i] != null && actors[i] instanceof PlayerEntity) {
                                PlayerEntity player = (PlayerEntity) actors[i];
                                if (player.playerId == player_id) {
                                    player.setPosition(x, y);
                                    player.setDirection(dir);

                                    player.maxHp = hpMax;
                                    player.hp = hp;
                                    player.gangCount = gangsCount;
                                    player.name = gangsName;
                                    player.god = (godLevel == 1);
                                    return;
                                }
                            }
                        }
                    }

                    // A newcomer is added to both the map and otherPlayers so a later leaveRoom
                    // can remove it from each.
                    Log.debugLog("加入新玩家" + player_id + "到场景" + scene);
                    PlayerEntity player = new PlayerEntity(player_id, player_name, x, y, dir);
                    player.maxHp = hpMax;
                    player.hp = hp;
                    player.gangCount = gangsCount;
                    player.name = gangsName;
                    player.god = (godLevel == 1);
                    GameScreen2.mazeMap.addSprite(player);

                    otherPlayers.add(player);
                }
            } else if (msg == MsgType.roomAssigned) {
                // 服务器分配了房间号给我
                roomNumber = dis.readShort();

                System.out.println("当前场景被分配的房间号=" + roomNumber);
            } else if (msg == MsgType.position) {
                // 收到其他玩家的移动位置
                int player_id = dis.readInt();
                short x = dis.readShort();
                short y = dis.readShort();
                byte dir = dis.readByte();
                byte state = dis.readByte();

                // Packets for ids not on the map are dropped; the animation is reset only when the
                // state differs, so repeated packets do not restart it.
                PlayerEntity player = findPlayer(player_id);
                if (player != null) {
                    player.setPosition(x, y);
                    player.setDirection(dir);
                    if (player.getStateId() != state) {
                        player.setAnimState(state);
                    }
                }
            } else if (msg == MsgType.stateChange) {
                // 收到其他玩家动作变化
                int player_id = dis.readInt();
                byte state = dis.readByte();
                byte atkState = dis.readByte();
                byte atkDir = dis.readByte();

                System.out.println("收到玩家" + player_id + "改变state=" + state + ",atkState=" + atkState + ",atkDir=" + atkDir);

                PlayerEntity player = findPlayer(player_id);
                if (player != null) {
                    // atkDir is always applied; everything else only when the state differs from
                    // the current one.
                    player.atkDir = atkDir;
                    if (player.getStateId() != state) {
                        // State 3 stores atkState as attackLevel and state 4 stores it as
                        // speedLevel2; a player in state 4 who receives state 3 gets dead cleared
                        // and returns without an animation change, while state 4 from any other
                        // state sets dead and switches animation.
                        if (state == 3) {
                            // 攻击
                            player.attackLevel = atkState;
                        } else if (state == 4) {
                            player.speedLevel2 = atkState;
                        }

                        if (state == 3 && player.getStateId() == 4) {
                            player.dead = false;
                            return;
                        }

                        if (state == 4) {
                            player.dead = true;
                        }

                        player.setAnimState(state);
                    }
                }
            } else if (msg == MsgType.leaveRoom) {
                int player_id = dis.readInt();

                System.out.println("收到玩家" + player_id + "断线或离开场景");
                PlayerEntity player = findPlayer(player_id);
                if (player != null) {
                    // 从场景和otherPlayers中删除
                    GameScreen2.mazeMap.removeSprite(player);
                    otherPlayers.remove(player);
                }
            } else if (msg == MsgType.attack) {
                // 收到有玩家命中另一个玩家

                int from_player_id = dis.readInt();
                int target_player_id = dis.readInt();
                int atk = dis.readInt();
                int hp = dis.readInt();
                byte effectNum = dis.readByte();
                short atkAngle = dis.readShort();

                // A hit on the local player goes to playerStats; any other hit, whether the local
                // player or someone else attacked, is applied to the target found on the map,
                // together with the remaining hp sent by the server.
                if (target_player_id == GameState.playerId) {
                    GameSave.playerStats.onHit(atk, hp, effectNum, atkAngle);
                } else if (target_player_id != GameState.playerId && from_player_id != GameState.playerId) {
                    // 其他玩家之间的攻击
                    BattleUnit p = findPlayer(target_player_id);
                    if (p != null) {
                        (p).onHit(atk, hp, effectNum, atkAngle);
                    }
                } else if (target_player_id != GameState.playerId && from_player_id == GameState.playerId) {
                    // 我攻击其他玩家
                    BattleUnit p = findPlayer(target_player_id);
                    if (p != null) {
                        (p).onHit(atk, hp, effectNum, atkAngle);
                    }
                }
                System.out.println("收到玩家" + from_player_id + "攻击另一个玩家" + target_player_id + ",伤害=" + atk + ",剩余hp=" + hp + ",effectNum=" + effectNum + ",atkAngle=" + atkAngle);
            } else if (msg == MsgType.addHp) {
                // 有玩家发来加血信息
                int player_id = dis.readInt();
                int do_hp = dis.readInt();
                int hp = dis.readInt();

                // The receiver's hp is set to the server's value; a floating number with a timer
                // of 15 is shown only when the amount added is positive.
                if (player_id != GameState.playerId) {
                    // 加血其他玩家
                    BattleUnit p = findPlayer(player_id);
                    if (p == null) {
                        return;
                    }
                    p.setHp(hp);
                    if (do_hp > 0) {
                        // 显示加血数值
                        p.damageValue = do_hp;
                        p.showDamage = true;
                        p.damageTimer = 15;
                    }
                } else {
                    // 加我自已的血
                    GameSave.playerStats.setHp(hp);
                    if (do_hp > 0) {
                        // 显示加血数值
                        BattleUnit player = GameSave.playerStats;
                        player.damageValue = do_hp;
                        player.showDamage = true;
                        player.damageTimer = 15;
                    }
                }
            } else if (msg == MsgType.revive) {
                // 有玩家发来复活信息
                int player_id = dis.readInt();
                // Revive packets about the local player are ignored; a remote player is revived
                // and then made invincible for 5000 units of startInvincible.
                if (player_id != GameState.playerId) {
                    BattleUnit p = findPlayer(player_id);
                    if (p == null) {
                        return;
                    }
                    p.revive();
                    p.startInvincible(5000);
                }
            } else if (msg == MsgType.itemSpawn) {
                // 有玩家生成了道具
                int player_id = dis.readInt();
                int bullet_id = dis.readInt();
                byte type = dis.readByte();
                byte weapon_num = dis.readByte();
                short curScence = dis.readShort();
                short x = dis.readShort();
                short y = dis.readShort();
                short drawAngle = dis.readShort();
                int delay = dis.readInt();
                int flyStep = dis.readInt();

                BulletManager.spawnPlayerBullet(player_id, bullet_id, type, weapon_num, curScence, x, y, drawAngle, delay, flyStep);
            } else if (msg == MsgType.intPair) {
                // The incoming pair carries the sender's id between the two values, making three
                // ints, while the outgoing form carries only two.
                int val1 = dis.readInt();
                int player_id = dis.readInt();
                int val2 = dis.readInt();

                BulletManager.updateBulletDelay(val1, player_id, val2);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Decodes the reply body as UTF-8 JSON and branches on result: an idle result stores ip and
     * port and connects, a full server shows a localized tip, and an error shows the server's msg.
     * These three return true; any other result or any exception, such as bad JSON, a missing key
     * or null data, returns false. status and ok are not read.
     */
    @Override
    public boolean onResponse(int status, boolean ok, String msg, byte[] data) {
        // 读出数据的内容，根据内容判断是否有数据，如有数据是json字符串则转字符串后在解析出json
        String jsonStr;
        try {
            jsonStr = new String(data, "UTF-8");
            JsonObject jo = new JsonObject(jsonStr);
            int result = jo.getInt("result");
            if (result == StateCodes.stateIdle) {
                String ip = jo.getString("ip");
                int port = jo.getInt("port");


                // Stored before connecting so a later reconnect can reach the same server without
                // a new request.
                serverIp = ip;
                serverPort = port;

                GameConnection.setServer(serverIp, serverPort);
                GameConnection.connect();

                return true;
            } else if (result == StateCodes.serverFull) {
                String tip = LangText.localize("服务器已满员");
                PathManager.requestTarget(tip);
                return true;
            } else if (result == StateCodes.errorMessage) {
                String tip = jo.getString("msg");
                PathManager.requestTarget(tip);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
