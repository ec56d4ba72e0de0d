/*
 * Loads the sound files listed by GameDataLoader into id-keyed libGDX Sound effects. Entries whose
 * param is 1 also get a Music clip from the same file. Clips play only while GameSave.openMechUi
 * is true. loadSounds must run first; ids of 0 or below mean none, and unknown positive ids log
 * and return null.
 */
package app.ui;

import com.badlogic.gdx.files.FileHandle;
import app.core.Log;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import java.util.HashMap;
import java.util.Map;

public class SoundRegistry {
	private static final Map<Integer, Sound> effects = new HashMap<>();
	private static final Map<Integer, Music> musicClips = new HashMap<>();
	private static final Map<Integer, Music> loopClips = new HashMap<>();

	/**
	 * Afterwards both maps are empty, so loadSounds must run again before anything can play.
	 */
	public static void disposeAll() {
		Gdx.app.log("SoundMaster", "Disposing all sound resources.");
		for (Sound effect : effects.values()) {
			effect.dispose();
		}
		effects.clear();
		for (Music clip : musicClips.values()) {
			clip.dispose();
		}
		musicClips.clear();
	}

	public static Music getMusic(int id) {
		if (id > 0) {
			if (musicClips.containsKey(id)) {
				return musicClips.get(id);
			}
			Log.printLine("多播音效编号不存在:" + id);
		}
		return null;
	}

	public static Sound getEffect(int id) {
		if (id > 0) {
			if (effects.containsKey(id)) {
				return effects.get(id);
			}
			Log.printLine("音效编号不存在:" + id);
		}
		return null;
	}

	public static void playMusic(int id) {
		if (id > 0) {
			Music clip = getMusic(id);
			if (clip != null) {
				clip.setLooping(false);
				if (GameSave.openMechUi) {
					clip.play();
				}
			}
		}
	}

	public static void playEffect(int id) {
		if (id > 0) {
			Sound effect = getEffect(id);
			if (effect != null && GameSave.openMechUi) {
				effect.play();
			}
		}
	}

	public static void playEffectLooped(int id, int loopCount) {
		if (id <= 0) return;

		Sound effect = getEffect(id);
		if (effect == null) return;

		// -1 or lower loops forever and 0 or 1 play once; larger counts, e.g. 3, play the Music
		// clip three times through MusicLooper and so need a type-1 entry.
		if (loopCount <= -1) {
			if (GameSave.openMechUi) {
				effect.loop();
			}
		} else if (loopCount == 0 || loopCount == 1) {
			if (GameSave.openMechUi) {
				effect.play();
			}
		} else {
			Music clip = getMusic(id);
			if (clip != null && GameSave.openMechUi) {
				MusicLooper.playLooped(clip, loopCount);
			}
		}
	}

	public static void loadSounds() {
		for (int i = 0; i < GameDataLoader.musicIds.length; i++) {
			int id = GameDataLoader.musicIds[i];
			String path = GameDataLoader.musicNames[i];
			int type = GameDataLoader.musicParams[i];

			// Only /sound paths are loaded. A local assets copy is preferred over the packaged
			// internal file, which is opened without the leading slash.
			if (path.startsWith("/sound")) {
				FileHandle resource = Gdx.files.local("assets" + path);
				if (!resource.exists()) {
					resource = Gdx.files.internal(path.substring(1));
				}

				if (resource.exists()) {
					// Ids already loaded are kept, so a repeated call neither reloads nor replaces
					// them.
					if (!effects.containsKey(id)) {
						Sound effect=Gdx.audio.newSound(resource);
						effects.put(id, effect);
					}
					if (type == 1) {
						if (!musicClips.containsKey(id)) {
							Music clip=Gdx.audio.newMusic(resource);
							musicClips.put(id, clip);
						}
					}
				} else {
					Log.printLine("音效文件不存在,num=" + id);
				}
			}
		}
	}

	public static void stopAll() {
		for (Sound effect : effects.values()) {
			effect.stop();
		}
		for (Music clip : musicClips.values()) {
			clip.stop();
		}
	}

	public static void stopEffect(int id) {
		if (id > 0) {
			Sound effect = getEffect(id);
			if (effect != null) {
				effect.stop();
			}
		}
	}
}
