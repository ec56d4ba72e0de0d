/*
 * A projectile actor that flies in a straight line along the heading in fireTimer, with velocity
 * derived from that heading and rate. updateAnimation moves it each step and shifts a trail of
 * past positions. For shots with flag byte 1, it also picks the nearest hostile actor and steers
 * toward it by up to 30 degrees per turn. canAttack tests each box against map actors, wall spans,
 * the reach limit, the player's tile map and the lifetime, adds an impact effect and reports
 * whether anything was hit. posX2 and posY2 are the flight point used for collisions and drawing,
 * while posX and posY move in parallel from their own starting y.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;

public class Turret extends Turret2 {
	private float velX;
	private float velY;
	private int[] ignoredIds;

	private final byte turnRate;

	private byte cooldown;
	private TrackPlayer headSprite;
	private TrackPlayer ammoSprite;
	private float startX;
	private float startY;
	private float posX2;
	private float posY2;
	private int[] aimLine;
	private int reach;
	private int[] trailPoints;
	private long spawnTime;

	public Turret(int ammoId, Weapon weapon, int attackLevel, int baseReach, int srcX, int srcY, float angle, Actor shooter, Actor target) {
		super(ammoId, shooter, weapon, attackLevel);
		turnRate = 30;
		cooldown = 3;
		// The fly icon is the head, whose track follows the heading; the hit icon supplies the
		// trail frames.
		if (flyIconName != null) {
			headSprite = ViewUtil.loadAniIfMissing(null, "/ammo/" + flyIconName, 1, false);
		}
		if (hitIconName != null) {
			ammoSprite = ViewUtil.loadAniIfMissing(null, "/ammo/" + hitIconName, 1, false);
		}
		startX = srcX;
		startY = srcY;
		posX = startX;
		if (shooter != null) {
			int[] box = shooter.getIntBounds(1);
			int aspectHeight = box[1];
			// The sum reduces to box[1], so with a shooter posY starts at the y of the shooter's
			// part 1 area; without one it is srcY plus 33.
			posY = srcY + (aspectHeight - srcY);
		} else {
			posY = srcY + 33;
		}
		posX2 = startX;
		posY2 = startY;
		fireTimer = angle;
		if (shooter != null) {
			// The shooter's part 1 area at spawn is kept for the one-way wall test in
			// checkRectHit.
			aimLine = shooter.getIntBounds(1);
		}
		// The reach is baseReach shifted by a random amount of about 10 either way, so baseReach
		// 120 gives a reach near 110 to 130.
		reach = (short) (baseReach + ViewUtil.randomInRange(-10, 10));
		fireTimer = angle;
		// Flag byte 1 marks a homing shot: it starts with the given target as owner and, when
		// there is a shooter, takes its heading from angleOf the shooter's sizeX instead of angle.
		if (BulletManager.containsByte(flagBytes, (byte) 1)) {
			owner = target;
			if (shooter != null) {
				fireTimer = ViewUtil.angleOf(shooter.sizeX);
			}
		}
		if (ammoSprite != null) {
			// every trail point starts at the spawn position
			trailPoints = new int[ammoSprite.getCurrentTrackFrameCount() * 2];
			for (int i = 0; i < trailPoints.length - 1; i += 2) {
				trailPoints[i] = (short) posX2;
				trailPoints[i + 1] = (short) posY2;
			}
		}
		// Must run after the final heading is set, because velX, velY and the head track are all
		// derived from fireTimer.
		updateAim();
		// Start of the lifeTime window that canAttack checks.
		spawnTime = System.currentTimeMillis();
	}

	/**
	 * Each span gives a drawable index, then the kind, col and row of its shape. The loop
	 * continues after a hit, so one box can add several effects.
	 */
	private boolean checkShots(float angle, int[] box) {
		short[][] spans = GameScreen2.mazeMap.spanTable;
		boolean hit = false;
		for (int i = 0; spans != null && i < spans.length; i++) {
			short[] span = spans[i];
			short kind = span[1];
			short col = span[2];
			short row = span[3];
			Hitbox hitbox = GameScreen2.mazeMap.drawables[span[0]];
			int hw = GameConfig.checkHwallAngle;
			// Shape 6 counts only when the heading is at least checkHwallAngle away from 0 and
			// 180: with checkHwallAngle 20, a heading of 90 is tested and 10 is not. Shape 7 is
			// tested at any heading.
			if ((angle >= 180 + hw && angle <= 360 - hw || angle >= hw && angle <= 180 - hw) && checkRectHit(box,
					hitbox.transformShape(kind, col, row, 6))) {
				EffectManager.addEffect(this, box, false);
				hit = true;
			}
			if (ViewUtil.rectsIntersect(box, hitbox.transformShape(kind, col, row, 7))) {
				EffectManager.addEffect(this, box, false);
				hit = true;
			}
		}
		return hit;
	}

	/**
	 * Repeats the two-shape test against the player's tile map: rects 6 use the heading limit and
	 * the effect flag true, and a hit on rects 7 returns at once.
	 */
	private boolean checkTargetHits(int[] box) {
		app.core.TileMap tileMap = GameScreen.instance.battleScreen.player.tileMap;
		if (tileMap != null) {
			boolean hit = false;
			if (checkRectHit(box, tileMap.getCollisionRects(6)) && (fireTimer >= 180 + GameConfig.checkHwallAngle
					&& fireTimer <= 360 - GameConfig.checkHwallAngle
					|| fireTimer >= GameConfig.checkHwallAngle
							&& fireTimer <= 180 - GameConfig.checkHwallAngle)) {
				EffectManager.addEffect(this, box, true);
				hit = true;
			}
			if (ViewUtil.rectsIntersect(box,
					GameScreen.instance.battleScreen.player.tileMap.getCollisionRects(7))) {
				EffectManager.addEffect(this, box, false);
				return true;
			}
			return hit;
		}
		return false;
	}

	private boolean checkSwitchHit(Switch sw, int[] box) {
		// Shape 6 uses the directional test and shape 7 plain overlap; either one counts as a hit.
		boolean hit = checkRectHit(box, sw.getIntBounds(6));
		if (ViewUtil.rectsIntersect(box, sw
				.getIntBounds(7))) {
			return true;
		}
		return hit;
	}

	private boolean checkOutOfRange() {
		// Measured from the spawn point to the flight point, so with reach 120 the shot stops once
		// distance returns more than 120.
		if (CommonUtil.distance((int) startX, (int) startY, (int) posX2, (int) posY2) > reach) {
			EffectManager.addEffect(this, getIntBounds(1), true);
			return true;
		}
		return false;
	}

	private boolean checkObjectHits(int[] box) {
		Actor[] sprites = GameScreen2.mazeMap.sprites;
		if (sprites != null) {
			// Scans from the last sprite to the first and returns on the first hit that stops the
			// shot.
			for (int i = sprites.length - 1; i >= 0; i--) {
				Actor actor = sprites[i];
				if (actor == null || !actor.collidable) {
					continue;
				}
				byte type = actor.type;
				if (type == 1) {
					BattleActor target = (BattleActor) actor;
					// A piercing shot (flag byte 2) skips any actor whose group it has already
					// passed through.
					if (target == null || !BulletManager.containsByte(flagBytes, (byte) 2)
							|| !CommonUtil.containsInt(ignoredIds, target.group)) {
						if (target != null) {
							int kind = target.kind;
							if (kind != this.kind && kind != Actor.KIND_THREE
									&& CommonUtil.rectListsOverlap(target.getIntBounds(2), box)) {
								// Damage is dealt only when range is at most 0 and this is not a
								// remote copy, and never by an Enemy's shot to a PlayerEntity; the
								// impact effect is added regardless.
								if (range <= 0 && !remoteCopy) {
									Actor p = parent;
									if (p == null || !(p instanceof Enemy) || !(target instanceof PlayerEntity)) {
										target.spawnAttack(this, damage, (int) posX2, (int) posY2, level,
												splash, box, fireTimer);
									}
								}
								EffectManager.addEffect(this, box, false);
								if (BulletManager.containsByte(flagBytes, (byte) 2)) {
									// piercing shot: remember the target and fly on while damage remains
									ignoredIds = CommonUtil.appendInt(ignoredIds, target.group);
									// Each pierced target costs pierceCount percent of baseDamage:
									// with baseDamage 100 and pierceCount 40, damage goes 100, 60,
									// 20, then -20 is clamped to 0 and the shot stops.
									int hit = baseDamage * pierceCount / 100;
									damage -= hit;
									if (damage > 0) {
										continue;
									}
									damage = 0;
								}
								return true;
							}
						}
					}
					continue;
				}
				if (type == 12) {
					int sub = ammoId;
					// Ammo ids 22 and 23 pass through type 12 units.
					if (sub != 22 && sub != 23
							&& Collision.collidesWithUnit((PlayerUnit) actor, box)) {
						EffectManager.addEffect(this, box, false);
						return true;
					}
					continue;
				}
				if (type == 5) {
					Switch switch_ = (Switch) actor;
					if (checkSwitchHit(switch_, box)) {
						EffectManager.addEffect(this, box, false);
						return true;
					}
					continue;
				}
				if (type == 13) {
					Machine machine = (Machine) actor;
					if (CommonUtil.rectListsOverlap(machine.getIntBounds(2), box)) {
						// Only the local copy ticks the machine; a remote copy still stops on
						// impact.
						if (!remoteCopy) {
							machine.tickTimer(damage);
						}
						EffectManager.addEffect(this, box, false);
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean checkRectHit(int[] box, int[] rects) {
		if (rects != null) {
			// rects holds x, y, w, h groups; a hit also depends on the flight direction
			for (int i = 0; i < rects.length - 3; i += 4) {
				int rx = rects[i];
				int ry = rects[i + 1];
				int rw = rects[i + 2];
				int rh = rects[i + 3];
				int bx = box[0];
				int by = box[1];
				int bw = box[2];
				int bh = box[3];
				// Touching edges count as overlap, and headings of exactly 0 or 180 never hit.
				// Between 0 and 180 the wall is ignored when aimLine[1] >= ry + rh; between 180
				// and 360 it is ignored when aimLine[1] < ry + rh. For a wall at y 100 with height
				// 10 and heading 90, a shooter at y 115 passes and one at y 95 hits.
				if (bw + bx >= rx && bx <= rw + rx && bh + by >= ry && by <= rh + ry && fireTimer != 0.0F
						&& fireTimer != 180.0F && ((!(fireTimer > 0.0F) || !(fireTimer < 180.0F)
								|| aimLine == null || !(aimLine[1] >= rh + ry)) && (!(fireTimer > 180.0F)
										|| !(fireTimer < 360.0F) || aimLine == null || !(aimLine[1] < rh + ry))
								&& CommonUtil.rectListsOverlap(box,
										new int[] { rx, ry, rw, rh }))) {
					return true;
				}
			}
		}
		return false;
	}

	private void pickTarget() {
		// Clearing owner first means that, with no eligible actor, turnToward does nothing and
		// updateAnimation tries again next step.
		owner = null;
		TileMap map = GameScreen2.mazeMap;
		if (map != null) {
			Actor[] sprites = map.sprites;
			int best = -1;
			int bestDist = 0;
			// the nearest hostile actor becomes the new target
			for (int j = 0; sprites != null && j < sprites.length; j++) {
				Actor a = sprites[j];
				if (a == null || a.type != 1
						|| !a.collidable) {
					continue;
				}
				int kind = a.kind;
				if (kind == this.kind || kind == Actor.KIND_THREE) {
					continue;
				}
				BattleActor candidate = (BattleActor) a;
				// Skips actors on the same positive tileRow as the shot; a row of 0 or less
				// disables this rule.
				if (candidate != null && tileRow > 0 && candidate.tileRow > 0
						&& tileRow == candidate.tileRow) {
					continue;
				}
				// Layer 10 actors are never chosen, and updateAnimation drops an owner that
				// reaches layer 10.
				if (candidate.layer == 10) {
					continue;
				}
				// Distance is measured from posX, posY, not from the flight point. On a tie the
				// earlier sprite wins, since only a strictly smaller distance replaces it.
				int dist = CommonUtil.distance((int) posX, (int) posY, (int) a.posX, (int) a.posY);
				if (best < 0 || dist < bestDist) {
					best = j;
					bestDist = dist;
				}
			}
			if (best >= 0) {
				Actor picked = owner = sprites[best];
				if (!remoteCopy) {
					// Sends the shot's group and the target's tileCol; lockOn finds a target by
					// that same tileCol.
					GameServerClient.sendIntPair(group, picked.tileCol);
				}
			}
		}
	}

	private void updateAim() {
		TrackPlayer head = headSprite;
		if (head != null) {
			// one of 24 direction tracks, 15 degrees each
			float f = fireTimer;
			if (f < 15.0F) {
				head.setTrackIndex(0);
			} else if (f >= 15.0F && f < 30.0F) {
				head.setTrackIndex(1);
			} else if (f >= 30.0F && f < 45.0F) {
				head.setTrackIndex(2);
			} else if (f >= 45.0F && f < 60.0F) {
				head.setTrackIndex(3);
			} else if (f >= 60.0F && f < 75.0F) {
				head.setTrackIndex(4);
			} else if (f >= 75.0F && f < 90.0F) {
				head.setTrackIndex(5);
			} else if (f >= 90.0F && f < 105.0F) {
				head.setTrackIndex(6);
			} else if (f >= 105.0F && f < 120.0F) {
				head.setTrackIndex(7);
			} else if (f >= 120.0F && f < 135.0F) {
				head.setTrackIndex(8);
			} else if (f >= 135.0F && f < 150.0F) {
				head.setTrackIndex(9);
			} else if (f >= 150.0F && f < 165.0F) {
				head.setTrackIndex(10);
			} else if (f >= 165.0F && f < 180.0F) {
				head.setTrackIndex(11);
			} else if (f >= 180.0F && f < 195.0F) {
				head.setTrackIndex(12);
			} else if (f >= 195.0F && f < 210.0F) {
				head.setTrackIndex(13);
			} else if (f >= 210.0F && f < 225.0F) {
				head.setTrackIndex(14);
			} else if (f >= 225.0F && f < 240.0F) {
				head.setTrackIndex(15);
			} else if (f >= 240.0F && f < 255.0F) {
				head.setTrackIndex(16);
			} else if (f >= 255.0F && f < 270.0F) {
				head.setTrackIndex(17);
			} else if (f >= 270.0F && f < 285.0F) {
				head.setTrackIndex(18);
			} else if (f >= 285.0F && f < 300.0F) {
				head.setTrackIndex(19);
			} else if (f >= 300.0F && f < 315.0F) {
				head.setTrackIndex(20);
			} else if (f >= 315.0F && f < 330.0F) {
				head.setTrackIndex(21);
			} else if (f >= 330.0F && f < 345.0F) {
				head.setTrackIndex(22);
			} else if (f >= 345.0F && f < 360.0F) {
				head.setTrackIndex(23);
			}
		}
		// Velocity is recomputed from heading and rate, so every heading change must be followed
		// by this call.
		float[] vel = ViewUtil.polarToXY(fireTimer, rate);
		velX = vel[0];
		velY = vel[1];
	}

	private void turnToward() {
		Actor owner = this.owner;
		if (owner != null) {
			// cooldown starts at 3, so steering begins on the fourth call.
			byte delay = cooldown;
			if (delay != 0) {
				cooldown = (byte) (delay - 1);
			} else {
				int[] box = owner.getIntBounds(2);
				if (box != null) {
					// turn by at most 30 degrees per step, along the shorter way
					float targetAngle = CommonUtil.angleDegrees((int) posX2, (int) posY2,
							box[0] + box[2] / 2, box[1] + box[3] / 2);
					// When |delta| exceeds 180, the turn crosses 0/360 the other way: heading 340
					// toward 20 gives delta -320, so 30 is added to make 370, which wraps to 10.
					float delta = targetAngle - fireTimer;
					if (delta != 0.0F) {
						if (Math.abs(delta) <= 180.0F) {
							if (delta > 0.0F) {
								if (Math.abs(targetAngle - fireTimer) <= 30.0F) {
									fireTimer = targetAngle;
								} else {
									fireTimer += 30.0F;
								}
							} else {
								if (Math.abs(targetAngle - fireTimer) <= 30.0F) {
									fireTimer = targetAngle;
								} else {
									fireTimer -= 30.0F;
								}
							}
						} else {
							if (delta > 0.0F) {
								if (Math.abs(targetAngle - fireTimer) <= 30.0F) {
									fireTimer = targetAngle;
								} else {
									fireTimer -= 30.0F;
								}
							} else {
								if (Math.abs(targetAngle - fireTimer) <= 30.0F) {
									fireTimer = targetAngle;
								} else {
									fireTimer += 30.0F;
								}
							}
						}
						// Wrapping into 0 to 360 and narrowing to short drops any fraction: -20.5
						// becomes 339.
						fireTimer = (short) ((fireTimer + 360.0F) % 360.0F);
						updateAim();
					}
				}
			}
		}
	}

	@Override
	public boolean canAttack(float angle, int[] box) {
		boolean hit = false;
		// box holds x, y, w, h groups tested in turn, and the first group that hits ends the scan.
		for (int i = 0; box != null && i < box.length - 3; i += 4) {
			int[] rect = { box[i], box[i + 1], box[i + 2], box[i + 3] };
			// The || stops at the first true test, so an actor hit skips the wall and range checks
			// and their effects.
			if (checkObjectHits(rect) || checkShots(angle, rect) || checkOutOfRange()) {
				hit = true;
			}
			Actor p = parent;
			// Only shots whose parent is the player stats actor or a KIND_TWO actor test the
			// player's tile map.
			if (p != null && (p == GameSave.playerStats || p.kind == Actor.KIND_TWO)
					&& checkTargetHits(rect)) {
				hit = true;
			}
			// A lifeTime of 0 or less means no time limit; otherwise the shot stops lifeTime
			// milliseconds after spawn.
			if (lifeTime > 0 && System.currentTimeMillis() - spawnTime > lifeTime) {
				EffectManager.addEffect(this, rect, false);
				hit = true;
			}
			if (hit) {
				// Clearing owner on a hit stops any further steering.
				owner = null;
				return hit;
			}
		}
		return hit;
	}

	@Override
	public int[] getBounds() {
		// Returns only the flight point, x then y.
		return new int[] { (int) posX2, (int) posY2 };
	}

	@Override
	public void updateAnimation() {
		// Both position pairs move by the same velocity, so their offset from each other never
		// changes.
		posX2 += velX;
		posY2 += velY;
		posX += velX;
		posY += velY;
		if (ammoSprite != null) {
			// Shifts each pair one slot back, dropping the oldest, then stores the new point at
			// slot 0: with three pairs, (a, b, c) becomes (new, a, b).
			for (int i = trailPoints.length - 2; i >= 2; i -= 2) {
				trailPoints[i] = trailPoints[i - 2];
				trailPoints[i + 1] = trailPoints[i - 1];
			}
			trailPoints[0] = (short) posX2;
			trailPoints[1] = (short) posY2;
		}
		TrackPlayer head = headSprite;
		if (head != null) {
			head.advance(true);
		}
		if (BulletManager.containsByte(flagBytes, (byte) 1)) {
			Actor owner = this.owner;
			// A homing shot retargets when it has no owner or its owner is a type 1 actor at layer
			// 10, then steers.
			if (owner == null || owner.type == 1 && ((BattleActor)owner).layer == 10) {
				if (owner != null
						&& ((BattleActor)owner).layer == 10) {
					this.owner = null;
				}
				pickTarget();
			}
			turnToward();
		}
	}

	/**
	 * Sets owner to the first collidable, hostile type 1 actor whose tileCol equals id and whose
	 * layer is not 10; owner is left unchanged when none matches.
	 */
	public void lockOn(int id) {
		TileMap map = GameScreen2.mazeMap;
		if (map != null) {
			Actor[] sprites = map.sprites;
			for (int j = 0; sprites != null && j < sprites.length; j++) {
				Actor a = sprites[j];
				if (a == null || a.type != 1
						|| !a.collidable) {
					continue;
				}
				int kind = a.kind;
				if (kind == this.kind || kind == Actor.KIND_THREE) {
					continue;
				}
				BattleActor candidate = (BattleActor) a;
				if (candidate.tileCol == id && candidate.layer != 10) {
					owner = candidate;
					return;
				}
			}
		}
	}

	@Override
	public int[] getIntBounds(int i) {
		int[] bounds = null;
		// Only part 1 yields bounds; every other part returns null.
		if (i == 1) {
			TrackPlayer head = headSprite;
			if (head != null) {
				// The head is moved to the flight point first, so its scaled frame data, taken
				// from frame 0 of its track, sits at the current position.
				head.setPosition((int) posX2, (int) posY2);
				TrackPlayer current = headSprite;
				bounds = current.getScaledFrameData(current.getTrackIndex(), 0, i);
			}
			if (bounds == null) {
				// The fallback is a 5 by 5 box starting 2 before the flight point on each axis:
				// flight point (50, 40) gives (48, 38, 5, 5).
				return new int[] { (int) (posX2 - 2.0F), (int) (posY2 - 2.0F), 5, 5 };
			}
		}
		return bounds;
	}

	@Override
	public int[] getBoundingBox() {
		TrackPlayer head = headSprite;
		return head != null ? head.getBoundingBox() : new int[] { -2, -5, 5, 5 };
	}

	@Override
	public void draw(Graphics g) {
		if (ammoSprite != null) {
			for (int i = 0; i < trailPoints.length - 1; i += 2) {
				// Trail point k is drawn with hit frame k, so the newest position uses frame 0 and
				// older ones use later frames.
				ammoSprite.setFrameIndex(i / 2);
				ammoSprite.render(g, trailPoints[i], trailPoints[i + 1]);
			}
		}
		TrackPlayer head = headSprite;
		if (head != null) {
			head.render(g, (int) posX2, (int) posY2);
		} else {
			// no sprite: draw a yellow line along the velocity
			g.setColor(16776960);
			float x = posX2;
			// The line runs from one velocity step ahead of the flight point back to the flight
			// point.
			int i = (int) (velX + x);
			float y = posY2;
			g.drawLine(i, (int) (velY + y), (int) x, (int) y);
			g.restoreState();
		}
	}
}
