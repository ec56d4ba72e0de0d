/*
 * A map actor whose sprite track doubles as its state: 0 off, 1 on, 2 busy, and 3 and 4 are
 * animations that settle into off and on. checkActivation reacts to touch in modes 1 and 4 by
 * checking two condition sets and setting passed. updateState runs each step and reads passed,
 * contact, the latched flag and those conditions to choose a transition through setState, then
 * plays frame-keyed sounds and advances the sprite. When not silent, setState saves each new state
 * to GameSave and sets unlocked on leaving track 3 or 4; after that, updateState only moves
 * between busy and off.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;

public class Switch extends Actor {
	/**
	 * These values serve both as sprite track indices and as values of layer; setState keeps the
	 * two equal.
	 */
	public static byte stateOff = 0;
	public static byte stateOn = 1;
	public static byte stateBusy = 2;
	public static byte stateDone = 3;
	public static byte stateLocked = 4;
	public int ownerId;
	public int extraFlags;
	public boolean latched;
	public int[][] passwordKeys;
	public int[][] answerKeys;
	public boolean silent;
	public String hintKey;
	public String wrongKey;
	public String doneKey;
	public boolean unlocked;
	public boolean passed;
	public boolean waiting;
	public boolean pending;
	public int mode;
	public SpawnInfo trigger;

	public Switch(TrackPlayer sprite) {
		sizeY = 1;
		type = 5;
		this.sprite = sprite;
		// Each switch gets a fresh group id, and hasContact ignores actors that share it.
		group = GameSave.nextId();
	}

	private void checkTriggers() {
		int track = sprite.getTrackIndex();
		int frame = sprite.getFrameIndex();
		if (trigger != null) {
			// bounds holds track, frame, sound triples
			int k = 0;
			while (true) {
				int[] bounds = trigger.bounds;
				// Stopping when fewer than three entries remain skips a trailing partial triple;
				// with length 7, only k = 0 and k = 3 are checked.
				if (bounds == null || k >= bounds.length - 2) {
					break;
				}
				if (track == bounds[k] && frame == bounds[k + 1]) {
					SoundRegistry.playEffect(bounds[k + 2]);
				}
				k += 3;
			}
		}
	}

	/**
	 * Returns passed, which stays true from an earlier call until updateState clears it, so true
	 * can come back without contact on this call.
	 */
	public boolean checkActivation(Actor[] actors) {
		if (hasContact(actors)) {
			int currentMode = mode;
			if ((currentMode == 1 || currentMode == 4) && !unlocked) {
				if (!MechController.checkConditions(passwordKeys)) {
					PathManager.requestGo(LangText.localize(hintKey));
				} else if (!MechController.checkConditions(answerKeys)) {
					PathManager.requestGo(LangText.localize(wrongKey));
					SoundRegistry.playEffect(93);
				} else {
					// Mode 4 also makes this switch the current mech and opens the password keypad
					// screen with its two images.
					if (mode == 4) {
						MechController.currentMech = this;
						MechController.keypadCursor = 1;
						GameScreen.instance.battleScreen.enterMode3();
						MechController.bottomImage = ViewUtil.loadImageIfMissing(null, "/sys/ui_passwordenter.png", -1,
								true);
						MechController.topImage = ViewUtil.loadImageIfMissing(null, "/sys/ui_passwordword.png", -1,
								true);
					}
					passed = true;
				}
			}
		}
		return passed;
	}

	public void updateState(Actor[] actors) {
		if (MechController.checkConditions(passwordKeys)) {
			int current = layer;
			// With the password conditions met, a busy switch returns to off only when it has
			// passwordKeys.
			if (current == stateBusy) {
				if (passwordKeys != null) {
					setState(stateOff);
				}
			} else if (!unlocked) {
				byte locked = stateLocked;
				if (current == locked || current == stateDone) {
					// after the transition animation ends, settle into the resting state
					if (sprite.getFrameIndex() >= sprite.getCurrentTrackFrameCount() - 1) {
						current = layer;
						if (current == locked) {
							setState(stateOn);
							if (!latched) {
								int currentMode = mode;
								if (currentMode == 1 || currentMode == 4) {
									PathManager.requestGo(LangText.localize(doneKey));
								}
							}
						} else if (current == stateDone) {
							setState(stateOff);
						}
					}
				} else if (latched) {
					if (MechController.checkConditions(answerKeys)) {
						if (layer == stateOff) {
							setState(locked);
						}
					} else if (layer == stateOn) {
						setState(stateDone);
					}
				} else {
					int currentMode = mode;
					// Modes 2 and 3 act as a hold switch: on only while touched and answerKeys
					// hold, otherwise an on switch runs track 3.
					if (currentMode == 3 || currentMode == 2) {
						if (current == stateOff || current == stateOn) {
							if (hasContact(actors) && MechController.checkConditions(answerKeys)) {
								if (layer == stateOff) {
									setState(locked);
								}
							} else if (layer == stateOn) {
								setState(stateDone);
							}
						}
					} else if (currentMode == 1 || currentMode == 4) {
						// Modes 1 and 4 toggle only after checkActivation set passed, and clearing
						// passed makes one activation toggle once.
						if (passed) {
							if (currentMode == 1) {
								if (current == stateOff) {
									setState(locked);
								} else if (current == stateOn) {
									// stays on while anything still stands on the switch
									for (int j = 0;; j++) {
										Actor[] sprites = GameScreen2.mazeMap.sprites;
										// Reaching the end with no overlap turns the switch off; a
										// null sprite list turns it off at once.
										if ((sprites == null || j >= sprites.length)) {
											setState(stateDone);
											break;
										}
										Actor actor = sprites[j];
										if (actor != null && actor.collidable
												&& ViewUtil.rectsIntersect(actor.getIntBounds(1),
														getIntBoundsFor(stateOff, 0, 1))) {
											break;
										}
									}
								}
								passed = false;
							} else if (currentMode == 4 && waiting) {
								if (pending) {
									if (current == stateOff) {
										setState(locked);
									} else if (current == stateOn) {
										setState(stateDone);
									}
									pending = false;
								}
								waiting = false;
								passed = false;
							}
						}
					}
				}
			}
		} else {
			// Unmet password conditions force busy from any state, unlocked switches included.
			int current = layer;
			byte busy = stateBusy;
			if (current != busy) {
				setState(busy);
			}
		}
		checkTriggers();
		sprite.advance(true);
	}

	public void setState(int state) {
		int track = sprite.getTrackIndex();
		if (track != state) {
			// Silent switches neither set unlocked nor touch GameSave.
			if (!(track == stateBusy) && (track == stateDone || track == stateLocked) && !silent) {
				unlocked = true;
				GameSave.mechAlready = CommonUtil.appendInt(GameSave.mechAlready, ownerId);
			}
			if (!silent) {
				GameSave.putMechState(ownerId, state);
			}
			layer = state;
			sprite.setTrackIndex(state);
			// Restarting at frame 0 lets updateState detect the last frame of each transition.
			sprite.setFrameIndex(0);
		}
	}

	public void setPosition(int x, int y) {
		// Narrowing to short wraps values outside -32768 to 32767, while the sprite receives the
		// original ints.
		posX = (short) x;
		posY = (short) y;
		sprite.setPosition(x, y);
	}

	@Override
	public int[] getIntBounds(int i) {
		// Part 1 follows the current animation frame; every other part uses frame 0 of the current
		// track.
		if (i == 1) {
			return getIntBoundsFor(sprite.getTrackIndex(), sprite.getFrameIndex(), i);
		}
		return getIntBoundsFor(sprite.getTrackIndex(), 0, i);
	}

	@Override
	public int[] getIntBoundsFor(int track, int frame, int part) {
		return sprite.getScaledFrameData(track, frame, part);
	}

	@Override
	public int[] getBoundingBox() {
		return sprite.getBoundingBox();
	}

	@Override
	public void draw(Graphics g) {
		TrackPlayer sprite = this.sprite;
		if (sprite != null)
			sprite.draw(g);
	}

	public boolean hasContact(Actor[] actors) {
		for (int i = 0; actors != null && i < actors.length; i++) {
			Actor actor = actors[i];
			// Only KIND_ONE actors from another group count; in mode 3 they must also be type 1,
			// while any other mode accepts every type.
			if (actor != null && actor.group != group && actor.kind == Actor.KIND_ONE) {
				int currentMode = mode;
				if (currentMode == 2 || currentMode == 1 || currentMode == 4
						|| currentMode != 3 || actor.type == 1) {
					// The switch's part 2 area is tested against the actor's part 1 area.
					if (ViewUtil.rectsIntersect(getIntBounds(2), actors[i].getIntBounds(1))) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
