package app.ui;

import A0.Resource;
import app.core.Log;
import u0.Executor2;
import v0.SoundClip;
import v0.SoundEffect;
import java.util.HashMap;
import java.util.Map;

/**
 * Effects are keyed by id. A clip is also created only for entries of type 1.
 */
public class SoundRegistry {
	private static final Map<Integer, SoundEffect> effects = new HashMap<>();
	private static final Map<Integer, SoundClip> musicClips = new HashMap<>();
	private static final Map<Integer, SoundClip> loopClips = new HashMap<>();

	public static void disposeAll() {
		Executor2.logger.log("SoundMaster", "Disposing all sound resources.");
		for (SoundEffect effect : effects.values()) {
			effect.dispose();
		}
		effects.clear();
	}

	/**
	 * An id of zero or less returns null without a log line.
	 */
	public static SoundClip getMusic(int id) {
		if (id > 0) {
			if (musicClips.containsKey(id)) {
				return musicClips.get(id);
			}
			Log.printLine("多播音效编号不存在:" + id);
		}
		return null;
	}

	public static SoundEffect getEffect(int id) {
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
			SoundClip clip = getMusic(id);
			if (clip != null) {
				clip.setLooping(false);
				// Playback happens only while GameSave.openMechUi is set. The looping flag is
				// cleared either way.
				if (GameSave.openMechUi) {
					clip.play();
				}
			}
		}
	}

	public static void playEffect(int id) {
		if (id > 0) {
			SoundEffect effect = getEffect(id);
			if (effect != null && GameSave.openMechUi) {
				effect.play();
			}
		}
	}

	/**
	 * A count of -1 or less plays forever, and 0 or 1 plays once. 2 or more needs the clip loaded
	 * for the same id (type 1), otherwise nothing plays.
	 */
	public static void playEffectLooped(int id, int loopCount) {
		if (id <= 0) return;

		SoundEffect effect = getEffect(id);
		if (effect == null) return;

		if (loopCount <= -1) {
			if (GameSave.openMechUi) {
				effect.playForever();
			}
		} else if (loopCount == 0 || loopCount == 1) {
			if (GameSave.openMechUi) {
				effect.play();
			}
		} else {
			SoundClip clip = getMusic(id);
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

			// Only paths under "/sound" are loaded. Assets are tried first, then the root with the
			// leading slash removed.
			if (path.startsWith("/sound")) {
				Resource resource = Executor2.resources.findInAssets("assets" + path);
				if (!resource.exists()) {
					resource = Executor2.resources.findInRoot(path.substring(1));
				}

				if (resource.exists()) {
					// When an id repeats, the first resource loaded for it is kept.
					if (!effects.containsKey(id)) {
						SoundEffect effect=Executor2.soundFactory.createEffect(resource);
						effects.put(id, effect);
					}
					if (type == 1) {
						if (!musicClips.containsKey(id)) {
							SoundClip clip=Executor2.soundFactory.createClip(resource);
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
		for (SoundEffect effect : effects.values()) {
			effect.stop();
		}
		for (SoundClip clip : musicClips.values()) {
			clip.stop();
		}
	}

	public static void stopEffect(int id) {
		if (id > 0) {
			SoundEffect effect = getEffect(id);
			if (effect != null) {
				effect.stop();
			}
		}
	}
}
