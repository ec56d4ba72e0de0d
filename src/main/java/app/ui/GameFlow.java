/*
 * Sets up the move into a battle session. Each entry point calls GameScreen2.leaveGame, sets
 * GameScreen.mode to 4 and puts a new GameScreen2 in GameScreen.instance.battleScreen before
 * configuring it. startMission, requestAction and checkTurnResult put their work in a Task2 passed
 * to GameScreen.instance.startTitle; their complete methods are empty. The two network paths
 * decode the player-info JSON and compare its "result" to StateCodes.stateIdle; any other result
 * sends "msg" to PathManager.requestGo. checkTurnResult ends in returnToMain, which runs
 * resumeGame to reload saved state and start loading.
 */
package app.ui;

import json.JsonObject;
import net.Callback;
import net.ResponseCallback;
import net.Task2;

public class GameFlow {
    /**
     * Leaves any running game before a fresh GameScreen2 replaces battleScreen. state and subMode
     * are set on the new instance read back from GameScreen, so they must come after the
     * replacement or they would land on the discarded one.
     */
    public static void startNewGame() {
        GameScreen2.leaveGame();
        GameScreen.mode = 4;
        GameScreen instance = GameScreen.instance;
        instance.battleScreen = new GameScreen2();
        MusicManager.stopCurrent();
        GameScreen2 battle = GameScreen.instance.battleScreen;
        battle.state = 3;
        battle.subMode = (byte) 9;
        RankingScreen.create();
    }

    /**
     * Same steps as startNewGame, but with subMode 10, and RankingMapScreen.init takes the place
     * of RankingScreen.create.
     */
    public static void startTutorial() {
        GameScreen2.leaveGame();
        GameScreen.mode = 4;
        GameScreen instance = GameScreen.instance;
        instance.battleScreen = new GameScreen2();
        MusicManager.stopCurrent();
        GameScreen2 battle = GameScreen.instance.battleScreen;
        battle.state = 3;
        battle.subMode = (byte) 10;
        RankingMapScreen.init();
    }

    /**
     * Runs entirely inside the Task2 that startTitle is given. Records are reset and game data
     * started before the session is built, and the battle uses subMode 8.
     */
    public static void startMission() {
        GameScreen.instance.startTitle(new Task2() {
            @Override
            public void execute() {
                GameSave.resetRecords();
                // The roles the drive's money drops build the player from (ItemDropManager).
                GameDataLoader.startOnce();
                GameScreen2.leaveGame();
                GameScreen.mode = 4;
                GameScreen.instance.battleScreen = new GameScreen2();
                MusicManager.stopCurrent();
                GameScreen2 battle = GameScreen.instance.battleScreen;
                battle.state = 3;
                battle.subMode = (byte) 8;
                // The drive starts at the stored DriveScreen.difficulty. mode is written to 4
                // again after this call, so it ends at 4 whatever startDrive leaves in it.
                DriveScreen.startDrive(DriveScreen.difficulty, 1, 10102);
                GameScreen.mode = 4;
                NetworkClient.reportOnlineStatus(true, 3);
            }

            @Override
            public void complete() {
            }
        });
    }

    /**
     * The order matters: saved data, roles, the player and teams are loaded before the new
     * GameScreen2 exists, and resetPlayerState and startLoading run on that new instance.
     */
    private static void resumeGame() {
        GameSave.resetRecords();
        RoleRepository.loadRoles();
        Player.ensureInstance();
        GameScreen2.leaveGame();
        GameDataLoader.loadTeams();
        // The player is never left with zero of item 501. When the count is 0, one is added and
        // slot handle 1 is worn as armor. When the count is 1 or more, the armor is left alone.
        if (ItemManager.getItemCount(501) == 0) {
            ItemManager.addItem(501, 1);
            SlotEntry handle = GameDataLoader.newHandle(1);
            GameSave.playerStats.setArmor(handle);
        }
        // Only mode 2 refreshes extraIds from the icon table of the current PathTables.mode.
        if (GameSave.currentMode == (byte) 2) {
            GameDataLoader.extraIds = PathTables.getIconIds(PathTables.mode);
        }
        GameScreen.instance.battleScreen = new GameScreen2();
        GameDataLoader.reloadForMode();
        GameScreen.instance.battleScreen.resetPlayerState();
        GameScreen.instance.battleScreen.startLoading();
        GameScreen.mode = 4;
        // The online report carries the save mode, 1 or 2. Any other mode sends no report.
        byte b = GameSave.currentMode;
        if (b == (byte) 1) {
            NetworkClient.reportOnlineStatus(true, 1);
        } else if (b == (byte) 2) {
            NetworkClient.reportOnlineStatus(true, 2);
        }
    }

    /**
     * action is truncated to a byte for GameSave.emptySlot but passed as a full int to
     * downloadArchive. The new battle screen is reset and begins loading only from the download's
     * onComplete callback, so loading waits for the archive.
     */
    public static void requestAction(final int action) {
        GameScreen.instance.startTitle(new Task2() {
            @Override
            public void execute() {
                GameDataLoader.reloadForMode();
                GameScreen2.leaveGame();
                GameSave.resetRecords();
                Player.ensureInstance();
                NetworkClient.getPlayerInfo(new ResponseCallback() {
                    @Override
                    public boolean onResponse(int requestId, boolean success, String json, byte[] stream) {
                        // A failed request, or any exception while parsing, returns false. A
                        // handled reply of either result returns true.
                        if (!success) {
                            return false;
                        }
                        try {
                            // The JSON is read from the raw stream bytes as UTF-8; the json String
                            // parameter is not used.
                            JsonObject r = new JsonObject(new String(stream, "UTF-8"));
                            // Server data is applied before the result is checked, so it is stored
                            // even when the result is not idle.
                            GameState.applyServerData(r);
                            if (r.getInt("result") == StateCodes.stateIdle) {
                                GameScreen.instance.battleScreen = new GameScreen2();
                                GameSave.emptySlot = (byte) action;
                                GameSave.downloadArchive(action, new Callback() {
                                    @Override
                                    public void onComplete() {
                                        GameScreen.instance.battleScreen.resetPlayerState();
                                        GameScreen.instance.battleScreen.startLoading();
                                    }
                                });
                            } else {
                                PathManager.requestGo(r.getString("msg"));
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
            }

            @Override
            public void complete() {
            }
        });
    }

    /**
     * Scene entries load first. If GameState.reloaded is set, the mode check waits for a fresh
     * player-info reply; otherwise it runs at once. Modes 1 and 2 both go to returnToMain, and any
     * other mode does nothing.
     */
    public static void checkTurnResult() {
        GameScreen.instance.startTitle(new Task2() {
            @Override
            public void execute() {
                SceneConfig.loadEntries();
                if (GameState.reloaded) {
                    NetworkClient.getPlayerInfo(new ResponseCallback() {
                        @Override
                        public boolean onResponse(int requestId, boolean success, String json, byte[] stream) {
                            // Replies whose requestId is not ItemTypes.codeFifteen are ignored and
                            // return false.
                            if (requestId != ItemTypes.codeFifteen || !success) {
                                return false;
                            }
                            try {
                                JsonObject r = new JsonObject(new String(stream, "UTF-8"));
                                int ret = r.getInt("result");
                                String msg = r.getString("msg");
                                if (ret == StateCodes.stateIdle) {
                                    // Here server data is applied only for the idle result, unlike
                                    // requestAction.
                                    GameState.applyServerData(r);
                                    byte b = GameSave.currentMode;
                                    if (b == (byte) 1) {
                                        returnToMain();
                                    } else if (b == (byte) 2) {
                                        returnToMain();
                                    }
                                } else {
                                    PathManager.requestGo(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure shows the exception text through requestGo and
                                // still returns true.
                                PathManager.requestGo(e.toString());
                            }
                            return true;
                        }
                    });
                    // This return stops the code below from calling returnToMain a second time
                    // without waiting for the reply.
                    return;
                }
                byte b = GameSave.currentMode;
                if (b == (byte) 1) {
                    returnToMain();
                } else if (b == (byte) 2) {
                    returnToMain();
                }
            }

            @Override
            public void complete() {
            }
        });
    }

    /**
     * A package-visible entry into the private resumeGame.
     */
    static void returnToMain() {
        resumeGame();
    }
}
