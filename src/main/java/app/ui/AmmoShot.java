/*
 * Plays a one-shot projectile animation from /ammo/<name>, centred on a hit box, with an optional
 * looping tracer taken from track 1 of the same file. paint draws the tracer behind the main
 * sprite and sets hit once the main sprite reaches its last frame. launch stamps launchTime and
 * moves a tracer shot into the back effects list; in every case it removes the shot from the front
 * list. paintTracer then draws the tracer until two seconds have passed and sets expired.
 */
package app.ui;

import app.core.TrackPlayer;
import drawing.Graphics;

public class AmmoShot {
	public boolean tracer;
	public TrackPlayer sprite;
	public TrackPlayer tracerSprite;
	public int centerX;
	public int centerY;
	public boolean hit;
	public boolean expired;
	public long launchTime;
	public final byte type = 2;

	public AmmoShot(String name, int[] hitbox, boolean isTracer) {
		tracer = isTracer;
		// hitbox is x, y, width, height, and these two lines give its centre; for example {10, 20,
		// 8, 6} gives (14, 23).
		centerX = hitbox[0] + hitbox[2] / 2;
		centerY = hitbox[1] + hitbox[3] / 2;
		sprite = ViewUtil.loadAniIfMissing(null, "/ammo/" + name, 1, true);
		sprite.setPosition(centerX, centerY);
		if (isTracer) {
			tracerSprite = ViewUtil.loadAniIfMissing(null, "/ammo/" + name, 1, true);
			tracerSprite.setTrackIndex(1);
			tracerSprite.setPosition(centerX, centerY);
		}
	}

	public void paint(Graphics g) {
		if (sprite != null) {
			if (tracer) {
				tracerSprite.draw(g);
				tracerSprite.advance(true);
			}
			sprite.draw(g);
			if (sprite.getFrameIndex() >= sprite.getCurrentTrackFrameCount() - 1) {
				hit = true;
			} else {
				sprite.advance(false);
			}
		}
	}

	public void paintTracer(Graphics g) {
		tracerSprite.draw(g);
		tracerSprite.advance(true);
		if (System.currentTimeMillis() - launchTime >= 2000L) {
			expired = true;
		}
	}

	public void launch() {
		if (tracer) {
			EffectManager.backEffects.addElement(this);
			launchTime = System.currentTimeMillis();
		}
		EffectManager.frontEffects.removeElement(this);
	}

	public void remove() {
		EffectManager.backEffects.removeElement(this);
	}
}
