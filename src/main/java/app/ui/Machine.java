/*
 * A stationary shooting actor that, each tick, picks the nearest eligible battle actor, turns its
 * sprite toward it and fires bullets through BulletManager, but only while its requirement rows
 * are met. Its animation track index is state * 8 + direction (sizeX). State 0 aims, state 1
 * fires, and state 2 is set when progress reaches 0, so setState and setOffset must keep that
 * layout. progress is measured against capacity: tickTimer lowers it, saves it through
 * MachineConfig.setValue and can start a short-lived bar that draw renders.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;

public class Machine extends Actor {
	public int typeId;
	public int capacity;
	/**
	 * 等级
	 * 
	 */
	public short level;
	/**
	 * Subtracted from every amount passed to tickTimer.
	 */
	public short cooldown;

	/**
	 * 攻击范围
	 * 
	 */
	public short range;

	/**
	 * Minimum milliseconds between the end of one firing animation and the start of the next.
	 */
	public short delay;
	/**
	 * Requirement rows for checkRequirements; null means none.
	 */
	public short[][] actions;
	public short cost;
	public short param;
	public byte state;
	/**
	 * Current value against capacity; 0 puts the machine in state 2.
	 */
	public int progress;
	public short angle;
	public long lastTime;
	public BattleActor target;
	boolean flashing;
	public boolean effectActive;
	int effectTimer;
	int blinkCounter;
	public GunWeapon shooter;
	/**
	 * Frame data used only to size and place the progress bar.
	 */
	int[] bounds2;

	/**
	 * bounds2 is captured once from the track, so the bar keeps the size of that frame.
	 */
	public Machine(TrackPlayer track) {
		kind = Actor.KIND_TWO;

		sizeY = 1;

		type = 13;

		sprite = track;

		group = GameSave.nextId();

		shooter = new GunWeapon((byte) 11);
		bounds2 = track.getOrientedFrameData();
	}

	/**
	 * Scans the frames of track sizeX + 8, which is the state-1 track for the current direction,
	 * and returns the first non-null box of kind 3; returns null if no frame has one. Example:
	 * sizeX 3 scans track 11.
	 */
	private int[] findTarget() {
		int trackIndex = sizeX + 8;
		int frameCount = sprite.getTrackFrameCount(trackIndex);
		int[] data = null;
		for (int i = 0; i < frameCount; i++) {
			data = sprite.getScaledFrameData(trackIndex, i, 3);
			if (data != null) {
				return data;
			}
		}
		return data;
	}

	/**
	 * Aims from the middle of the firing box to the middle of the target's kind-2 box, as x + w/2
	 * and y + h/2. Example: a box {10, 20, 6, 4} gives (13, 22). Either end falls back to its
	 * actor position when its box is null.
	 */
	private int computeAngle() {
		int[] src = findTarget();
		int[] dst = target.getIntBounds(2);
		int srcX, srcY;
		int dstX, dstY;
		if (src != null) {
			srcX = src[0] + src[2] / 2;
			srcY = src[1] + src[3] / 2;
		} else {
			srcX = (int) posX;
			srcY = (int) posY;
		}
		if (dst != null) {
			dstX = dst[0] + dst[2] / 2;
			dstY = dst[1] + dst[3] / 2;
		} else {
			dstX = (int) target.posX;
			dstY = (int) target.posY;
		}
		return CommonUtil.angleDegreesInt(srcX, srcY, dstX, dstY);
	}

	/**
	 * Re-applies the current state so the track switches to the new direction.
	 */
	public void setOffset(byte offset) {

		sizeX = offset;

		setState(state);
	}

	/**
	 * Every row is checked with no early exit, and true is returned only if all hold. Kind 1 needs
	 * every event id after the first element done, so {1, 4, 7} needs events 4 and 7. Kind 2 needs
	 * MechController state of id [1] to equal [2]. Other kinds are ignored.
	 */
	public boolean checkRequirements() {
		boolean allSatisfied = true;
		for (int i = 0; actions != null && i < actions.length; i++) {
			short action = actions[i][0];

			if (action == 1) {
				int length = actions[i].length - 1;
				short[] conditions = new short[length];
				System.arraycopy(actions[i], 1, conditions, 0, length);

				if (!ScriptRunner.allEventIdsDone(conditions)) {
					allSatisfied = false;
				}
			} else if (action == 2) {
				if (MechController.getMechState(actions[i][1]) != actions[i][2]) {
					allSatisfied = false;
				}
			}
		}
		return allSatisfied;

	}

	public boolean isActive() {
		return state != 2;
	}

	/**
	 * The bar is two thirds of the frame width, centred on posX and 3 pixels above the frame
	 * height, with a 1-pixel black border. Example: width 60 gives w 40, and progress 50 of
	 * capacity 200 fills 10 pixels. While flashing, the fill is red two draws out of three and
	 * white the third.
	 */
	public void drawProgress(Graphics g) {

		int x, y, w, h;
		if (bounds2 != null) {
			w = bounds2[2] * 2 / 3;

			x = (int) (posX - w / 2);
			y = (int) (posY - bounds2[3] - 3);
			h = 3;
			g.setColor(0x000000);
			g.fillRect(x - 1, y - 1, w + 2, h + 2);

			if (flashing) {

				if (++blinkCounter % 3 < 2) {

					g.setColor(0xff0000);

				} else {

					g.setColor(0xffffff);

				}
			} else {

				g.setColor(0xff0000);
			}
			g.fillRect(x, y, (int) ((float) w * progress / capacity), h);
			g.flush();
		}
	}

	/**
	 * Gives the state part of the track index, since each state owns 8 tracks.
	 */
	public int getFrameIndex() {
		if (sprite != null) {
			return sprite.getTrackIndex() / 8;
		}
		return 0;
	}

	public int getLabelY() {
		int[] data = sprite.getFrameDataAt(0, 0);
		return (int) (posY + data[1] - 5);
	}

	/**
	 * Does nothing without a live target (layer 10 is skipped) or with unmet requirements; in
	 * state 2 neither branch runs.
	 */
	public void update() {

		if (target == null) return;

		if (target.layer == 10) return;

		boolean flag = checkRequirements();

		if (!flag) return;

		// In range, the machine faces one of 16 directions and updates its aim, but starts firing
		// only once delay milliseconds have passed since the last volley ended.
		if (this.state == 0) {
			int distance = 0;
			distance = (short) CommonUtil.distance((int) posX, (int) posY,
					(int) target.posX, (int) target.posY);
			if (distance <= this.range) {
				setOffset(ViewUtil.directionIndex16(
						CommonUtil.angleDegreesInt((int) posX, (int) posY,
								(int) target.posX, (int) target.posY)));
				angle = (short) computeAngle();
				if ((System.currentTimeMillis() - this.lastTime) >= this.delay) {
					setState(1);
				}
			}
		} else if (state == 1) {
			// A bullet is spawned on every update in state 1 for which the current frame has a
			// kind-3 box.
			int[] dstRect = getIntBounds(3);
			if (dstRect != null) {
				int[] pos = BulletManager
						.getSpawnPosition(sizeX, dstRect);
				SoundRegistry.playEffect(55);
				BulletManager.spawnBullet(cost,
						shooter, 1, param, pos[0], pos[1], angle,
						this, target);
			}
			// The last frame of the firing track ends the volley; the time is stamped for the
			// delay check.
			if (sprite.getFrameIndex() >= sprite.getCurrentTrackFrameCount() - 1) {
				setState(0);
				lastTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * The sprite advances only on even frames, so the animation runs at half the paint rate, while
	 * targeting and firing run every tick.
	 */
	public void tick() {

		if ((GameScreen.instance.frameCount % 2) == 0) {
			sprite.advance(state != 2);
		}
		findNearest();
		update();
	}

	/**
	 * The local target shadows the field; the field is cleared first and set only at the end.
	 * Candidates must be type 1, collidable, of another kind than this machine and not KIND_THREE,
	 * not on layer 10, and must have a kind-2 box. With equal distances, the first one in the
	 * array is kept.
	 */
	public void findNearest() {
		target = null;
		Actor target = null;
		int nearestIndex = -1, minDist = 0, dist = 0;
		Actor[] actors = GameScreen2.mazeMap.sprites;
		for (int i = 0; actors != null && i < actors.length; i++) {
			target = actors[i];
			if (target != null && target.type == 1 && target.collidable) {
				if (target.kind == this.kind
						|| target.kind == Actor.KIND_THREE) {
					continue;
				}
				if (((BattleActor) target).layer == 10)
					continue;
				if (((BattleActor) target).getIntBounds(2) == null) {
					continue;
				}

				dist = CommonUtil.distance((int) posX, (int) posY,
						(int) actors[i].posX, (int) actors[i].posY);

				if (nearestIndex < 0 || dist < minDist) {
					minDist = dist;
					nearestIndex = i;
				}
			}

		}

		if (nearestIndex >= 0) {
			this.target = (BattleActor) actors[nearestIndex];

		}
	}

	/**
	 * The frame resets to 0 only when the track actually changes, so repeating the current state
	 * does not restart the animation; state stays unchanged when there is no sprite.
	 */
	public void setState(int state) {
		if (sprite != null) {
			int trackOffset = state * 8 + sizeX;
			if (sprite.getTrackIndex() != trackOffset) {
				sprite.setTrackIndex(trackOffset);
				sprite.setFrameIndex(0);
				this.state = (byte) state;
			}
		}
	}

	/**
	 * Below GameConfig.showHpBarValue capacity, no bar is shown.
	 */
	public void triggerEffect() {
		if (capacity >= GameConfig.showHpBarValue) {
			effectActive = true;
			effectTimer = 15;
			blinkCounter = 0;
		}
	}

	/**
	 * Kinds 1 and 2 come from frame 0 of the current track; kind 3 follows the current frame. Any
	 * other kind gives null.
	 */
	@Override
	public int[] getIntBounds(int index) {

		if (index == 1) {

			return sprite.getScaledFrameData(sprite.getTrackIndex(), 0, index);

		}
		if (index == 2) {
			return sprite.getScaledFrameData(sprite.getTrackIndex(), 0, index);
		}

		if (index == 3) {

			return sprite.getScaledFrameData(sprite.getTrackIndex(),
					sprite.getFrameIndex(), index);
		}
		return null;
	}

	@Override
	public int[] getBoundingBox() {
		return sprite.getBoundingBox();
	}

	/**
	 * The bar stays up for effectTimer draws, 15 after triggerEffect.
	 */
	@Override
	public void draw(Graphics g) {
		if (sprite != null) {
			sprite.draw(g);
		}
		if (this.effectActive) {
			drawProgress(g);

			effectTimer--;
			if (effectTimer <= 0) {
				effectActive = false;
			}
		}
	}

	/**
	 * Example: an amount of 30 with cooldown 10 removes 20; an amount at or below cooldown changes
	 * nothing. With Cheats.oneHitKill set, the whole remaining progress is removed. The new value
	 * is saved, so a respawn keeps it.
	 */
	public void tickTimer(int idleInterval) {
		// the incoming amount is reduced by the cooldown value
		int dt = idleInterval - (int) this.cooldown;
		if (Cheats.oneHitKill) {
			dt = progress;
		}
		if (dt > 0) {

			progress -= dt;
			if (progress <= 0) {

				progress = 0;

				setState(2);
			}
			MachineConfig.setValue(typeId, progress);

			if (GameState2.showEnemyHp) {
				triggerEffect();
			}
		}
	}
}
