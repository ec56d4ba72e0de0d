/*
 * Plays a libGDX Music clip a set number of times by turning off its own looping and replaying it
 * from one shared completion listener. The remaining counts are kept in a static map. playLooped
 * first cancels any earlier run of the same clip; cancelLoop, or the count reaching zero, stops
 * the clip and detaches the listener.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import java.util.HashMap;
import java.util.Map;

public class MusicLooper {
	private static final Map<Music, Integer> loopCounts = new HashMap<>();

	private static final Music.OnCompletionListener loopListener = new Music.OnCompletionListener() {
		@Override
		public void onCompletion(Music clip) {
			Integer remaining = loopCounts.get(clip);
			// A clip with no count, for example one already cancelled, is just stopped.
			if (remaining == null) {
				stopClip(clip);
				return;
			}
			// For example, with count 3 the first play is started by playLooped, completions at 2
			// and 1 replay the clip, and reaching 0 stops it, so the clip plays three times.
			remaining--;
			if (remaining > 0) {
				loopCounts.put(clip, remaining);
				clip.play();
				Gdx.app.log("StaticSoundManager", "Music " + clip.toString() + " remaining loops: " + remaining);
			} else {
				Gdx.app.log("StaticSoundManager", "Music " + clip.toString() + " finished playback.");
				loopCounts.remove(clip);
				stopClip(clip);
			}
		}
	};

	private static void stopClip(Music clip) {
		if (clip != null) {
			clip.stop();
			clip.setLooping(false);
			clip.setOnCompletionListener(null);
		}
	}

	public static void playLooped(Music clip, int count) {
		if (clip == null) {
			return;
		}

		cancelLoop(clip);

		if (count > 0) {
			clip.setLooping(false);
			clip.setOnCompletionListener(loopListener);
			loopCounts.put(clip, count);
			clip.play();
			Gdx.app.log("StaticSoundManager", "Music " + clip.toString() + " starting " + count + " loops.");
		}
	}

	public static void cancelLoop(Music clip) {
		if (clip == null) {
			return;
		}
		loopCounts.remove(clip);
		stopClip(clip);
	}
}
