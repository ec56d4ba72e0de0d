package app.ui;

import app.core.Log;
import java.util.HashMap;
import java.util.Map;

/**
 * 音乐加载与播放控制。
 * <p>从文件加载音乐资源，并根据 GameSave.openMissionUi 决定是否真实播放。
 */
public class MusicManager {
    /**
     * One clip per music id. loadAll fills it, and disposeAll empties it.
     */
    private static final Map<Integer, v0.a_2> musicMap = new HashMap<Integer, v0.a_2>();
    private static v0.a_2 currentMusic;

    /**
     * 释放资源并清理状态
     */
    public static void disposeAll() {
        // Stops the current clip before disposing. Afterwards getMusic returns null until loadAll
        // runs again.
        u0.i_2.a.c("MusicManager", "Disposing all music resources.");
        stopCurrent();
        for (v0.a_2 clip : musicMap.values()) {
            clip.dispose();
        }
        musicMap.clear();
        currentMusic = null;
    }

    /**
     * 根据标记获取音乐
     */
    public static v0.a_2 getMusic(int id) {

        // Ids of 0 or below mean no music. An unknown id is logged and gives null.
        if (id > 0) {
            if (musicMap.containsKey(id)) {
                return musicMap.get(id);
            } else {
                Log.printLine("音乐编号不存在:" + id);
                return null;
            }
        } else
            return null;
    }

    public static void resumeCurrent() {

        if (currentMusic == null) {
            return;
        } else if (GameSave.openMissionUi) {
            currentMusic.c();
        }
    }

    public static void play(int id) {

        if (id > 0) {
            v0.a_2 music = getMusic(id);
            if (music != null) {
                if (currentMusic != null) {
                    // Requesting the clip that is already current never restarts it and skips
                    // stopAll.
                    if (currentMusic == music) {
                        if (!currentMusic.q()) {
                            if (GameSave.openMissionUi) {
                                currentMusic.c();
                            }
                        }
                        return; // 已经在播放，不重复播放
                    }
                }
                // Every loaded clip is stopped before the new one becomes current.
                stopAll();
                music.f(true);
                if (GameSave.openMissionUi) {
                    music.c();
                }
                currentMusic = music;
            }
        }
    }

    public static void loadAll() {
        for (int i = 0; i < GameDataLoader.musicIds.length; i++) {
            int id = GameDataLoader.musicIds[i];
            String path = GameDataLoader.musicNames[i];
            // Only paths under "/music" load. "assets" plus the path is tried first, then the path
            // without its leading slash. A repeated id keeps the first clip.
            if (!path.startsWith("/music")) {
                continue;
            }
            A0.a_2 resource = u0.i_2.e.c("assets" + path);
            if (!resource.c()) {
                resource = u0.i_2.e.b(path.substring(1));
            }
            if (resource.c()) {
                if (musicMap.containsKey(id)) {
                    continue;
                }
                v0.a_2 sound = u0.i_2.c.u(resource);
                musicMap.put(id, sound);
            } else {
                Log.printLine("音乐文件不存在,num=" + id);
            }
        }
    }

    public static void pauseCurrent() {
        try {
            if (currentMusic != null) {
                currentMusic.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playLevelMusic() {
        try {
            GameScreen screen = GameScreen.instance;
            if (screen != null) {
                GameScreen2 battleScreen = screen.battleScreen;
                if (battleScreen == null) {
                    return;
                }
                BattleScene scene = battleScreen.player;
                if (scene != null) {
                    int musicId = SceneConfig.getEntry(scene.getLevelNumber()).musicId;
                    // Plays only when the level has a nonzero music id and musicEnabled is false.
                    if (musicId != 0 && !GameState2.musicEnabled) {
                        play(musicId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * currentMusic is kept, so a later play of the same id takes the early return.
     */
    public static void stopAll() {
        for (v0.a_2 clip : musicMap.values()) {
            clip.stop();
        }
    }

    /**
     * 停止当前音乐
     */
    public static void stopCurrent() {
        //停止播放
        if (currentMusic != null) {
            currentMusic.stop();
        }
    }
}
