/*
 * Keeps a static table of looping music clips keyed by numeric id, filled by loadAll, plus a
 * single currentMusic that play, pauseCurrent, resumeCurrent and stopCurrent act on. Playback only
 * starts while GameSave.openMissionUi is true, yet play still records the clip as current, so
 * resumeCurrent can start it later. disposeAll empties the table, so loadAll must run again before
 * any id resolves.
 */
package app.ui;

import app.core.Log;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import java.util.HashMap;
import java.util.Map;

/**
 * 音乐加载与播放控制。
 * <p>从文件加载音乐资源，并根据 GameSave.openMissionUi 决定是否真实播放。
 */
public class MusicManager {
    /**
     * Filled only by loadAll; the first clip loaded for an id is kept.
     */
    private static final Map<Integer, Music> musicMap = new HashMap<Integer, Music>();
    /**
     * The last clip chosen by play, even if it was not started; set to null only by disposeAll.
     */
    private static Music currentMusic;

    /**
     * 释放资源并清理状态
     */
    public static void disposeAll() {
        Gdx.app.log("MusicManager", "Disposing all music resources.");
        stopCurrent();
        for (Music clip : musicMap.values()) {
            clip.dispose();
        }
        musicMap.clear();
        currentMusic = null;
    }

    /**
     * 根据标记获取音乐
     */
    public static Music getMusic(int id) {

        // Ids of zero or less mean no music and return null without logging; unknown positive ids
        // are logged.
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
            currentMusic.play();
        }
    }

    public static void play(int id) {

        if (id > 0) {
            Music music = getMusic(id);
            if (music != null) {
                if (currentMusic != null) {
                    // A repeated request for the current clip only starts it if it is not playing
                    // and openMissionUi is true. It then returns without stopping anything or
                    // touching looping.
                    if (currentMusic == music) {
                        if (!currentMusic.isPlaying()) {
                            if (GameSave.openMissionUi) {
                                currentMusic.play();
                            }
                        }
                        return; // 已经在播放，不重复播放
                    }
                }
                // Every loaded clip is stopped, not only the current one, so switching tracks
                // never leaves two playing.
                stopAll();
                music.setLooping(true);
                if (GameSave.openMissionUi) {
                    music.play();
                }
                currentMusic = music;
            }
        }
    }

    public static void loadAll() {
        for (int i = 0; i < GameDataLoader.musicIds.length; i++) {
            int id = GameDataLoader.musicIds[i];
            String path = GameDataLoader.musicNames[i];
            // Only entries whose path starts with /music are loaded. A local assets copy wins over
            // the bundled internal file, whose path drops the leading slash: /music/a.ogg tries
            // local assets/music/a.ogg, then internal music/a.ogg.
            if (!path.startsWith("/music")) {
                continue;
            }
            FileHandle resource = Gdx.files.local("assets" + path);
            if (!resource.exists()) {
                resource = Gdx.files.internal(path.substring(1));
            }
            if (resource.exists()) {
                if (musicMap.containsKey(id)) {
                    continue;
                }
                Music sound = Gdx.audio.newMusic(resource);
                musicMap.put(id, sound);
            } else {
                Log.printLine("音乐文件不存在,num=" + id);
            }
        }
    }

    public static void pauseCurrent() {
        try {
            if (currentMusic != null) {
                currentMusic.pause();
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
                    // The scene entry's cost field is used as the music id; 0 means no level
                    // music.
                    int musicId = SceneConfig.getEntry(scene.getLevelNumber()).cost;
                    if (musicId != 0 && !GameState2.musicEnabled) {
                        play(musicId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopAll() {
        // Leaves currentMusic set, so a later play of the same id restarts that clip instead of
        // stopping everything.
        for (Music clip : musicMap.values()) {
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
