/*
 * A map actor that plays sprite tracks and, on the attack frame of track 1 while state is 2, hits
 * everything within attackRange once. After that hit it switches the sprite to track 2. Damage
 * falls off linearly with distance through calcDamage. Units in range have interact called on
 * them, which can set off their own payouts or explosions. interact turns the actor's state field
 * into a one-time payout. That payout is an explosion, a scheduled screen, or the chest contents
 * listed in targetPaths. The state field is never written here; setState only changes the sprite's
 * track and frame.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;

public class PlayerUnit extends Actor {
	/**
	 * Passed as the attack source when hitting TurretUnit and Enemy actors.
	 */
	private SimpleWeapon ai;
	public boolean attacked;
	/**
	 * The full-strength amount for every hit; update copies it into eval.
	 */
	public int cooldown;
	public boolean hasBomb;
	public int facing;
	public int itemId;
	/**
	 * Each entry is {kind, amount or item id, item count}; the third value is read only for kind
	 * 2.
	 */
	public int[][] targetPaths;
	/**
	 * Set when interact pays out, so each actor pays out at most once.
	 */
	public boolean rewardClaimed;
	/**
	 * Read by interact, update, endTurn and isDead but not written in this class; the values 1, 2
	 * and 3 select the behaviour.
	 */
	public int state;
	public boolean shielded;
	/**
	 * Stamped at the end of each attack track; the bomb check in update counts 5000 ms from it.
	 */
	private long lastShotTime;
	public int attackRange;
	public int attackPower;

	public PlayerUnit(TrackPlayer trackPlayer) {
		super();
		this.sizeY = 1;
		this.type = 12;
		this.sprite = trackPlayer;
		this.group = GameSave.nextId();
		this.ai = new SimpleWeapon(100, this, null);
	}

	/**
	 * The first argument is the full-strength amount and the second is the radius. The result is
	 * the amount times the whole percentage of the radius left. With amount 200, radius 100 and
	 * distance 25, the percentage is 75 and the result is 150. At or beyond the radius the result
	 * is 0.
	 */
	private int calcDamage(int attackRange2, int attackPower2, int myPosX, int myPosY, int i, int j) {
		int dis = CommonUtil.distance(myPosX, myPosY, i, j);
		if (dis <= attackPower2) {
			int mask = 100 * (attackPower2 - dis) / attackPower2;
			return attackRange2 * mask / 100;
		} else {
			return 0;
		}
	}

	private void endTurn() {
		// Only states 1, 2 and 3 switch the sprite to track 2 and, with hasBomb, take the actor
		// off the maze map; the timer is reset in every state.
		if (state == 1 || state == 2
				|| this.state == 3) {
			this.setState((byte) 2);
			if (hasBomb) {
				GameScreen2.mazeMap.removeSprite(this);
			}
		}
		lastShotTime = System.currentTimeMillis();
	}

	private void registerItem() {
		if (!CommonUtil.containsInt(GameSave.openedBox, itemId)) {
			GameSave.openedBox = CommonUtil.appendInt(GameSave.openedBox, itemId);
		}
	}

	public boolean isOwner(byte playerIndex) {
		return sprite.getTrackIndex() == playerIndex;
	}

	public int getBarY() {
		// Uses frame 0 of track 0 whatever track is playing, so the bar height does not follow the
		// animation.
		int[] data = sprite.getFrameDataAt(0, 0);
		int barY = (int) (this.posY + data[1] - 5.0F);
		return barY;

	}

	public float move(byte direction) {
		float moved;
		// The direction is also stored in sizeX. Directions 2 and 3 move along x by minus and plus
		// Collision.step, and 1 and 0 move along y the same way. Any other value leaves dx and dy
		// at zero but still calls moveBy.
		this.sizeX = direction;
		int dx = 0;
		int dy = 0;
		if (direction == 2) {
			dx = -Collision.step;
		} else if (direction == 3) {
			dx = Collision.step;
		} else if (direction == 1) {
			dy = -Collision.step;
		} else if (direction == 0) {
			dy = Collision.step;
		}
		moved = this.moveBy(dx, dy, true, true, true, true);
		return moved;
	}

	public void interact() {
		// In effect only states 1, 2 and 3 with rewardClaimed still false do anything, because the
		// three branches below test those states. setState does not touch the state field, so
		// exactly one branch runs per call.
		if (this.state != 1 && this.state != 3
				&& this.state != 2
				|| !this.rewardClaimed) {
			if (this.state == 2) {
				this.rewardClaimed = true;
				this.registerItem();
				this.setState((byte) 1);
				TaskScheduler.schedule(new ShowScreenTask("油桶爆炸"), 1000L);
			}
			if (this.state == 1) {
				this.rewardClaimed = true;
				this.registerItem();
				this.setState((byte) 1);
				Collision.explode((int) posX, (int) posY, this);
				SoundRegistry.playEffect(94);
			}
			if (this.state == 3) {
				this.rewardClaimed = true;
				this.registerItem();
				this.setState((byte) 1);
				SoundRegistry.playEffect(90);
				for (int i = 0; targetPaths != null && i < targetPaths.length; i++) {
					if (targetPaths[i][0] == 1) {// 金币
						int amount = (targetPaths[i][1]);
						// One dropped unit per 30 of the amount, with at least one: 75 gives 2
						// units and 20 gives 1.
						int units = (amount / 30);
						ItemDropManager.spawnItems(0, 0, 1, 0,
								(amount), (units <= 0 ? 1 : units), false);
						PathManager.requestGo(LangText.localize("打开宝箱，获得金币") + amount);
					} else if (targetPaths[i][0] == 3) {// 钻石
						int amount = (targetPaths[i][1]);
						// Diamonds use 20 per unit instead of 30.
						int units = (amount / 20);
						ItemDropManager.spawnItems(0, 0, 3, 0,
								(amount), (units <= 0 ? 1 : units), false);
						PathManager.requestGo(LangText.localize("打开宝箱，获得钻石") + amount);
					} else if (targetPaths[i][0] == 2) {// 道具
						int idz = (targetPaths[i][1]);
						ItemManager.addItem(idz, targetPaths[i][2]);
						ItemInfo2 ii = ItemManager.getOrCreateItem(idz);
						PathManager.requestGo(LangText.localize("打开宝箱，获得") + ii.name);
					}
				}
			}
		}
	}

	public void update() {
		// Logic runs only on every third frame, so the animation and the bomb check advance at a
		// third of the frame rate.
		if (GameScreen.instance.frameCount % 3 == 0) {
			if (sprite.getTrackIndex() == 1) {
				sprite.advance(false);
				if (this.state == 2) {
					// attacked latches, so the area hit fires once even if several frames of the
					// track carry type-3 bounds; nothing in this class clears it.
					if (!this.attacked && this.getIntBounds(3) != null) {// 攻击帧
						this.attacked = true;
						int eval = cooldown;
						BattleScene.startShake((byte) 6, new int[]{3, -3, 2, -2, 1, -1, 1, -1});
						if (GameScreen2.mazeMap.sprites != null) {
							// Turrets and the player take a tenth of the damage with eval/50 as
							// the fourth argument. Enemies take the full damage with eval/5. With
							// eval 200, radius 100 and a target 40 away, an enemy gets 120 and 40,
							// and a turret gets 12 and 4.
							for (int i = GameScreen2.mazeMap.sprites.length - 1; i >= 0; i--) {
								Actor a = GameScreen2.mazeMap.sprites[i];
								if (a != null) {
									if (a instanceof TurretUnit) {
										TurretUnit k = (TurretUnit) a;
										if (!Actor.blockedByObstacle(this, this.posX,
												this.posY, k.posX, k.posY, true)) {
											if (CommonUtil.distance((int) this.posX, (int) this.posY,
													(int) k.posX, (int) k.posY) <= attackRange) {
												float startAngle =
														CommonUtil.angleDegrees((int) this.posX,
																(int) this.posY, (int) k.posX,
																(int) k.posY);
												int value =
														this.calcDamage(eval, attackRange,
																(int) this.posX, (int) this.posY,
																(int) k.posX, (int) k.posY);
												k.spawnAttack(ai, (value / 10),
														(int) this.posX, (int) this.posY,
														(eval / 50),
														2,
														null, startAngle);
											}
										}
									} else if (a instanceof Enemy) {
										Enemy k = (Enemy) a;
										if (!Actor.blockedByObstacle(this, this.posX,
												this.posY, k.posX, k.posY, true)) {
											if (CommonUtil.distance((int) this.posX, (int) this.posY,
													(int) k.posX, (int) k.posY) <= attackRange) {
												float startAngle =
														CommonUtil.angleDegrees((int) this.posX,
																(int) this.posY, (int) k.posX,
																(int) k.posY);
												int value =
														this.calcDamage(eval, attackRange,
																(int) this.posX, (int) this.posY,
																(int) k.posX, (int) k.posY);

												k.spawnAttack(ai, value, (int) this.posX,
														(int) this.posY, (eval / 5),
														1, null,
														startAngle);

											}

										}
									}
								}
							}
						}
						float startAngle =
								CommonUtil.angleDegrees((int) this.posX, (int) this.posY,
										(int) GameSave.playerStats.posX,
										(int) GameSave.playerStats.posY);
						if (CommonUtil.distance((int) this.posX, (int) this.posY,
								(int) GameSave.playerStats.posX, (int) GameSave.playerStats.posY) <= attackRange) {
							if (!Actor.blockedByObstacle(this, this.posX, this.posY,
									GameSave.playerStats.posX, GameSave.playerStats.posY, true)) {
								int value =
										this.calcDamage(eval, attackRange, (int) this.posX,
												(int) this.posY,
												(int) GameSave.playerStats.posX,
												(int) GameSave.playerStats.posY);
								GameSave.playerStats.spawnAttack(null, (value / 10),
										(int) this.posX, (int) this.posY, (eval / 50),
										2,
										null, startAngle);
							}
						}
						// Other units in range and in line of sight have interact called, so one
						// attack can trigger their payouts or explosions in the same tick.
						for (int i = 0; GameScreen2.unitList != null && i < GameScreen2.unitList.length; i++) {
							Actor b = GameScreen2.unitList[i];
							if (b != this) {
								if (CommonUtil.distance((int) this.posX, (int) this.posY,
										(int) b.posX, (int) b.posY) <= attackRange) {
									if (!Actor.blockedByObstacle(this, this.posX, this.posY,
											GameScreen2.unitList[i].posX,
											GameScreen2.unitList[i].posY, true)) {
										GameScreen2.unitList[i].interact();
									}
								}
							}
						}
						// Items in range receive the full distance-scaled damage through
						// tickTimer.
						for (int i = 0; GameScreen2.itemList != null && i < GameScreen2.itemList.length; i++) {
							if (CommonUtil.distance((int) this.posX, (int) this.posY,
									(int) GameScreen2.itemList[i].posX,
									(int) GameScreen2.itemList[i].posY) <= attackRange) {
								if (!Actor.blockedByObstacle(this, this.posX, this.posY,
										GameScreen2.itemList[i].posX,
										GameScreen2.itemList[i].posY, true)) {
									int value =
											this.calcDamage(eval, attackRange,
													(int) this.posX, (int) this.posY,
													(int) GameScreen2.itemList[i].posX,
													(int) GameScreen2.itemList[i].posY);
									GameScreen2.itemList[i].tickTimer(value);
								}
							}
						}
					}
				}
				// Reaching the last frame of track 1 ends the turn, which moves the sprite to
				// track 2 in states 1 to 3.
				if (sprite.getFrameIndex() >= (sprite.getCurrentTrackFrameCount() - 1)) {
					this.endTurn();
				}
			} else {
				sprite.advance(true);
			}
			if (hasBomb) {
				if (sprite.getTrackIndex() == 2) {
					if (this.state == 1 || this.state == 2) {
						// While the sprite is on track 2 in state 1 or 2, Collision.activate is
						// called on each logic tick once 5000 ms have passed since lastShotTime.
						if (System.currentTimeMillis() - lastShotTime >= 5000L) {
							Collision.activate(this);
						}
					}
				}

			}
		}
	}

	public void setState(byte i) {
		// Restarts the chosen track from frame 0 and leaves the state field unchanged.
		this.sprite.setTrackIndex(i);
		this.sprite.setFrameIndex(0);
	}

	public void setPosition(int posX2, int posY2) {
		this.posX = posX2;
		this.posY = posY2;
		this.sprite.setPosition(this.posX, this.posY);
	}

	@Override
	public int[] getIntBounds(int type) {
		// Type 3 follows the current frame so that the attack frame can be detected; other types
		// always use frame 0 of the current track.
		if (type == 3) {
			return sprite.getScaledFrameData(sprite.getTrackIndex(),
					sprite.getFrameIndex(), type);
		} else {
			return sprite.getScaledFrameData(sprite.getTrackIndex(), 0, type);
		}
	}

	@Override
	public int[] getBoundingBox() {
		return this.sprite.getBoundingBox();
	}

	@Override
	public void draw(Graphics g) {
		if (this.sprite != null) {
			this.sprite.draw(g);
		}
		// The debug view draws the attack radius in red around the actor's position.
		if (Cheats.debugDraw) {
			if (this.attackRange > 0) {
				g.setColor(0xff0000);
				ViewUtil.drawDot(g, (int) posX, (int) posY, attackRange);
				g.resetColor();
			}
		}
	}

	public boolean isDead() {
		return this.state == 1;
	}

}
