/*
 * Base class for map entities: it holds each actor's position, sprite, group and collision flags,
 * and provides static segment tests against blocker rectangles and other sprites. Movement runs
 * from moveBy to moveDistance, then to canMove and canMoveBy, which builds the swept area with
 * adjustRectF and passes it to canMoveTo. canMoveTo in turn asks collidesWith,
 * collidesWithEntities, mazeMap.collidesOtherSprite and nearOtherEntity. Every collision check
 * returns true for blocked. The checks read shared global state: the rectangle arrays on
 * GameScreen.instance.battleScreen.player and the GameScreen2.mazeMap.sprites array.
 */
package app.core;

import drawing.Graphics;
import app.ui.BattleActor;
import app.ui.BattleScene;
import app.ui.Enemy;
import app.ui.GameConfig;
import app.ui.GameSave;
import app.ui.GameScreen;
import app.ui.GameScreen2;
import app.ui.GameServerClient;
import app.ui.GameState2;
import app.ui.PlayerEntity;
import app.ui.PlayerUnit;
import app.ui.ScriptedNpc;
import app.ui.TurretUnit;
import app.ui.ViewUtil;

public abstract class Actor {
	/**
	 * Read by nearOtherEntity and collidesWithEntities; an actor with this false never blocks
	 * anyone in those checks.
	 */
	public boolean collidable = true;

	/**
	 * Last truncated position reported to the server by updateTileCache; zero means the value has
	 * not been seeded yet.
	 */
	short lastTileX;
	short lastTileY;
	public String name;
	public byte type;
	public String spriteName;
	public TrackPlayer sprite;
	public int[] bounds;

	public float posY;
	public float posX;
	/**
	 * Actors in the same group never block each other in nearOtherEntity or collidesWithEntities.
	 */
	public int group;
	public int layer;
	public byte sizeX;
	public byte sizeY;
	public boolean flipped;
	public boolean finished;
	public boolean solid;
	/**
	 * When set, canMoveTo skips the fixed-group entity check it otherwise runs when entities are
	 * not being checked.
	 */
	public boolean skipTerrainCheck;

	/**
	 * A ghost is passed through by actors whose blocking flag is set.
	 */
	public boolean ghost;
	public boolean blocking;
	public boolean alive = true;
	public int tileCol;
	public int tileRow;
	public int zOrder;
	public int width;
	public int frameIndex;
	public int frameTime;
	public int xOffset, yOffset;
	public int kind;
	public static byte KIND_ONE = 1;
	public static byte KIND_TWO = 2;
	public static byte KIND_THREE = 3;
	public static byte KIND_FOUR = 4;
	public static byte KIND_EXPLODING = 5;

	/**
	 * Returns true when the segment from (startX, startY) to (endX, endY) hits a blocker. It
	 * tests, in order, the debugPoints rectangles, then the debugShapes rectangles when checkAngle
	 * is set, then type-5 sprites other than source, then type-1 sprites of kind KIND_THREE. If
	 * the scene is missing, or both rectangle arrays are null, it returns false at once, so the
	 * sprite passes are skipped as well.
	 */
	public static boolean blockedByObstacle(Actor source, float startX, float startY, float endX, float endY,
			boolean checkAngle) {
		BattleScene battleScene = GameScreen.instance.battleScreen.player;

		if (battleScene == null || (battleScene.debugShapes == null && battleScene.debugPoints == null)) {
			return false;
		}

		int index;

		// Rectangles are packed as x, y, width, height in groups of four; the length-3 bound drops
		// an incomplete trailing group.
		for (index = 0; battleScene.debugPoints != null && index < battleScene.debugPoints.length - 3; index += 4) {
			int blockerX = battleScene.debugPoints[index];
			int blockerY = battleScene.debugPoints[index + 1];
			int blockerWidth = battleScene.debugPoints[index + 2];
			int blockerHeight = battleScene.debugPoints[index + 3];

			// Quick rejects: if both endpoints lie past the same side of the box, the segment
			// cannot touch it. For example, with a box at x 100 and width 50, a segment running
			// from x 160 to x 200 is skipped without calling segmentHitsRect.
			if (startX < blockerX && endX < blockerX) {
				continue;
			}

			if (startX > blockerX + blockerWidth && endX > blockerX + blockerWidth) {
				continue;
			}

			if (startY < blockerY && endY < blockerY) {
				continue;
			}

			if (startY > blockerY + blockerHeight && endY > blockerY + blockerHeight) {
				continue;
			}

			// The segment is shifted 25 units up for this exact test only; the reject tests above
			// use the unshifted points.
			if (CommonUtil.segmentHitsRect(startX, startY - 25, endX, endY - 25, new int[] { blockerX, blockerY,
					blockerWidth, blockerHeight })) {
				return true;
			}
		}

		if (checkAngle) {
			float angle = CommonUtil.angleDegrees(startX, startY, endX, endY);

			// Only directions at least GameConfig.checkHwallAngle degrees away from 0, 180 and 360
			// test the shapes, so near-horizontal segments skip this pass.
			if ((angle >= 180 + GameConfig.checkHwallAngle && angle <= 360 - GameConfig.checkHwallAngle)
					|| (angle >= GameConfig.checkHwallAngle && angle <= 180 - GameConfig.checkHwallAngle)) {
				for (index = 0; GameScreen.instance.battleScreen.player.debugShapes != null
						&& index < GameScreen.instance.battleScreen.player.debugShapes.length - 3; index += 4) {
					int shapeX = GameScreen.instance.battleScreen.player.debugShapes[index];
					int shapeY = GameScreen.instance.battleScreen.player.debugShapes[index + 1];
					int shapeWidth = GameScreen.instance.battleScreen.player.debugShapes[index + 2];
					int shapeHeight = GameScreen.instance.battleScreen.player.debugShapes[index + 3];

					if (startX < shapeX && endX < shapeX) {
						continue;
					}

					if (startX > shapeX + shapeWidth && endX > shapeX + shapeWidth) {
						continue;
					}

					if (startY < shapeY && endY < shapeY) {
						continue;
					}

					if (startY > shapeY + shapeHeight && endY > shapeY + shapeHeight) {
						continue;
					}

					// Only counts when the segment crosses the shape's bottom edge
					if (((startY > endY && startY > shapeY + shapeHeight && endY < shapeY + shapeHeight)
							|| (endY > startY && endY > shapeY + shapeHeight && startY < shapeY + shapeHeight))
							&& CommonUtil.segmentHitsRect(startX, startY, endX, endY,
									new int[] { shapeX, shapeY, shapeWidth, shapeHeight })) {
						return true;
					}
				}
			}
		}

		for (index = 0; GameScreen2.mazeMap.sprites != null && index < GameScreen2.mazeMap.sprites.length; index++) {
			Actor obstacle = GameScreen2.mazeMap.sprites[index];

			// Only type-5 sprites count here, and source is skipped so it cannot block its own
			// segment.
			if (obstacle == null || (source != null && obstacle == source) || obstacle.type != 5) {
				continue;
			}

			// Bounds type 1 uses frame 0 of the current track, so the box stays the same across
			// animation frames; a null box is skipped.
			int[] bounds = obstacle.getIntBounds(1);

			if (bounds == null) {
				continue;
			}

			int boundsX = bounds[0];
			int boundsY = bounds[1];
			int boundsWidth = bounds[2];
			int boundsHeight = bounds[3];

			if (startX < boundsX && endX < boundsX) {
				continue;
			}

			if (startX > boundsX + boundsWidth && endX > boundsX + boundsWidth) {
				continue;
			}

			if (startY < boundsY && endY < boundsY) {
				continue;
			}

			if (startY > boundsY + boundsHeight && endY > boundsY + boundsHeight) {
				continue;
			}

			if (CommonUtil.segmentHitsRect(startX, startY, endX, endY, new int[] { boundsX, boundsY, boundsWidth,
					boundsHeight })) {
				return true;
			}
		}

		for (index = 0; GameScreen2.mazeMap.sprites != null && index < GameScreen2.mazeMap.sprites.length; index++) {
			Actor actor = GameScreen2.mazeMap.sprites[index];

			// Type-1 sprites are cast to BattleActor before their kind is compared, so every
			// type-1 entry must be one.
			if (actor == null || actor.type != 1 || ((BattleActor) actor).kind != KIND_THREE) {
				continue;
			}

			int[] bounds = actor.getIntBounds(1);

			if (bounds == null) {
				continue;
			}

			int boundsX = bounds[0];
			int boundsY = bounds[1];
			int boundsWidth = bounds[2];
			int boundsHeight = bounds[3];

			if (startX < boundsX && endX < boundsX) {
				continue;
			}

			if (startX > boundsX + boundsWidth && endX > boundsX + boundsWidth) {
				continue;
			}

			if (startY < boundsY && endY < boundsY) {
				continue;
			}

			if (startY > boundsY + boundsHeight && endY > boundsY + boundsHeight) {
				continue;
			}

			if (CommonUtil.segmentHitsRect(startX, startY, endX, endY, new int[] { boundsX, boundsY, boundsWidth,
					boundsHeight })) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Tests the straight line between the truncated positions of from and to against type-12
	 * sprites only. It returns false when the scene or its debugLines array is null.
	 */
	public static boolean lineOfSightBlocked(Actor from, Actor to) {
		BattleScene battleScene = GameScreen.instance.battleScreen.player;

		if (battleScene == null || battleScene.debugLines == null) {
			return false;
		}

		// Positions are cut to int before testing, so 10.9 becomes 10.
		int fromX = (int) from.posX;
		int fromY = (int) from.posY;
		int toX = (int) to.posX;
		int toY = (int) to.posY;
		int index;

		for (index = 0; GameScreen2.mazeMap.sprites != null && index < GameScreen2.mazeMap.sprites.length; index++) {
			Actor wall = GameScreen2.mazeMap.sprites[index];

			if (wall == null || wall.type != 12) {
				continue;
			}

			int[] bounds = wall.getIntBounds(1);

			if (bounds == null) {
				continue;
			}

			int boundsX = bounds[0];
			int boundsY = bounds[1];
			int boundsWidth = bounds[2];
			int boundsHeight = bounds[3];

			if (fromX < boundsX && toX < boundsX) {
				continue;
			}

			if (fromX > boundsX + boundsWidth && toX > boundsX + boundsWidth) {
				continue;
			}

			if (fromY < boundsY && toY < boundsY) {
				continue;
			}

			if (fromY > boundsY + boundsHeight && toY > boundsY + boundsHeight) {
				continue;
			}

			if (CommonUtil.segmentHitsRect(fromX, fromY, toX, toY, new int[] { boundsX, boundsY, boundsWidth,
					boundsHeight })) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Segment test against the debugLines rectangles, then against type-1 sprites of kind
	 * KIND_THREE. Unlike blockedByObstacle, a missing scene still lets the sprite pass run.
	 */
	public static boolean isRectBlocked(Actor source, float startX, float startY, float endX, float endY) {
		BattleScene battleScene = GameScreen.instance.battleScreen.player;
		int index;

		if (battleScene != null && battleScene.debugLines != null) {
			for (index = 0; index < battleScene.debugLines.length - 3; index += 4) {
				int blockerX = battleScene.debugLines[index];
				int blockerY = battleScene.debugLines[index + 1];
				int blockerWidth = battleScene.debugLines[index + 2];
				int blockerHeight = battleScene.debugLines[index + 3];

				if (startX < blockerX && endX < blockerX) {
					continue;
				}

				if (endX > blockerX + blockerWidth && startX > blockerX + blockerWidth) {
					continue;
				}

				if (startY < blockerY && endY < blockerY) {
					continue;
				}

				if (startY > blockerY + blockerHeight && endY > blockerY + blockerHeight) {
					continue;
				}

				if (CommonUtil.segmentHitsRect(startX, startY, endX, endY, new int[] { blockerX, blockerY, blockerWidth,
						blockerHeight })) {
					return true;
				}
			}
		}

		for (index = 0; GameScreen2.mazeMap.sprites != null && index < GameScreen2.mazeMap.sprites.length; index++) {
			Actor obstacle = GameScreen2.mazeMap.sprites[index];

			if (obstacle == null || obstacle.type != 1 || ((BattleActor) obstacle).kind != KIND_THREE) {
				continue;
			}

			int[] rect = obstacle.getIntBounds(1);

			if (rect == null) {
				continue;
			}

			int rectX = rect[0];
			int rectY = rect[1];
			int rectWidth = rect[2];
			int rectHeight = rect[3];

			if (startX < rectX && endX < rectX) {
				continue;
			}

			if (startX > rectX + rectWidth && endX > rectX + rectWidth) {
				continue;
			}

			if (startY < rectY && endY < rectY) {
				continue;
			}

			if (startY > rectY + rectHeight && endY > rectY + rectHeight) {
				continue;
			}

			if (CommonUtil.segmentHitsRect(startX, startY, endX, endY, new int[] { rectX, rectY, rectWidth,
					rectHeight })) {
				return true;
			}
		}

		return false;
	}

	// Area the rect moves into when shifted by (deltaX, deltaY): the leading edge strip, or the corner box for
	// diagonal moves
	public static int[] adjustRect(int[] rect, int deltaX, int deltaY) {
		// The result starts as a copy shifted by the deltas. With both deltas zero no branch
		// matches, so this shifted copy, identical to rect, is returned.
		int[] newRect = new int[] { rect[0], rect[1], rect[2], rect[3] };
		newRect[0] = rect[0] + deltaX;
		newRect[1] = rect[1] + deltaY;
		newRect[2] = rect[2];
		newRect[3] = rect[3];

		if (deltaX < 0 && deltaY == 0) {
			newRect[0] = rect[0] + deltaX;
			newRect[2] = Math.abs(deltaX);

			return newRect;
		} else if (deltaX > 0 && deltaY == 0) {
			// Moving right, the strip starts at the old right edge; for example, rect {10, 20, 30,
			// 40} with deltaX 5 gives {40, 20, 5, 40}.
			newRect[0] = rect[0] + rect[2];
			newRect[2] = deltaX;

			return newRect;
		} else if (deltaX == 0 && deltaY < 0) {
			newRect[1] = rect[1] + deltaY;
			newRect[3] = Math.abs(deltaY);

			return newRect;
		} else if (deltaX == 0 && deltaY > 0) {
			newRect[1] = rect[1] + rect[3];
			newRect[3] = deltaY;

			return newRect;
		} else if (deltaX < 0 && deltaY < 0) {
			// Diagonal moves keep only the corner box of size |deltaX| by |deltaY|, not the side
			// strips; for example, {10, 20, 30, 40} with (-5, -3) gives {5, 17, 5, 3}.
			newRect[0] = rect[0] + deltaX;
			newRect[1] = rect[1] + deltaY;
			newRect[2] = Math.abs(deltaX);

			newRect[3] = Math.abs(deltaY);

			return newRect;
		} else if (deltaX > 0 && deltaY < 0) {
			newRect[0] = rect[0] + rect[2];
			newRect[1] = rect[1] + deltaY;
			newRect[2] = Math.abs(deltaX);

			newRect[3] = Math.abs(deltaY);

			return newRect;
		} else if (deltaX < 0 && deltaY > 0) {
			newRect[0] = rect[0] + deltaX;
			newRect[1] = rect[1] + rect[3];
			newRect[2] = Math.abs(deltaX);

			newRect[3] = Math.abs(deltaY);

			return newRect;
		} else if (deltaX > 0 && deltaY > 0) {
			newRect[0] = rect[0] + rect[2];
			newRect[1] = rect[1] + rect[3];
			newRect[2] = Math.abs(deltaX);

			newRect[3] = Math.abs(deltaY);
		}

		return newRect;
	}

	/**
	 * Float twin of adjustRect with the same branches; canMoveBy uses it to build the area tested
	 * for a move.
	 */
	public static float[] adjustRectF(float[] rect, float deltaX, float deltaY) {
		float[] newRect = new float[] { rect[0], rect[1], rect[2], rect[3] };
		newRect[0] = rect[0] + deltaX;
		newRect[1] = rect[1] + deltaY;
		newRect[2] = rect[2];
		newRect[3] = rect[3];

		if (deltaX < 0 && deltaY == 0) {
			newRect[0] = rect[0] + deltaX;
			newRect[2] = Math.abs(deltaX);

			return newRect;
		} else if (deltaX > 0 && deltaY == 0) {
			newRect[0] = rect[0] + rect[2];
			newRect[2] = deltaX;

			return newRect;
		} else if (deltaX == 0 && deltaY < 0) {
			newRect[1] = rect[1] + deltaY;
			newRect[3] = Math.abs(deltaY);

			return newRect;
		} else if (deltaX == 0 && deltaY > 0) {
			newRect[1] = rect[1] + rect[3];
			newRect[3] = deltaY;

			return newRect;
		} else if (deltaX < 0 && deltaY < 0) {
			newRect[0] = rect[0] + deltaX;
			newRect[1] = rect[1] + deltaY;
			newRect[2] = Math.abs(deltaX);

			newRect[3] = Math.abs(deltaY);

			return newRect;
		} else if (deltaX > 0 && deltaY < 0) {
			newRect[0] = rect[0] + rect[2];
			newRect[1] = rect[1] + deltaY;
			newRect[2] = Math.abs(deltaX);

			newRect[3] = Math.abs(deltaY);

			return newRect;
		} else if (deltaX < 0 && deltaY > 0) {
			newRect[0] = rect[0] + deltaX;
			newRect[1] = rect[1] + rect[3];
			newRect[2] = Math.abs(deltaX);

			newRect[3] = Math.abs(deltaY);

			return newRect;
		} else if (deltaX > 0 && deltaY > 0) {
			newRect[0] = rect[0] + rect[2];
			newRect[1] = rect[1] + rect[3];
			newRect[2] = Math.abs(deltaX);

			newRect[3] = Math.abs(deltaY);
		}

		return newRect;
	}

	public abstract void draw(Graphics graphics);

	// Sends the player's position to the server whenever it changes
	private void updateTileCache() {
		// Runs only in the first stage, and the next check limits it to the player object while
		// connected and in a game.
		if (!GameState2.isFirstStage()) {
			return;
		}

		if (this != GameSave.playerStats || !GameServerClient.inGame || !GameServerClient.connected) {
			return;
		}

		// Seeds the cache from the current position, so the first call sends nothing; a coordinate
		// that truncates to 0 is reseeded on every call.
		if (lastTileX == 0) {
			lastTileX = (short) posX;
		}

		if (lastTileY == 0) {
			lastTileY = (short) posY;
		}

		// Sends only when the truncated position changes, so sub-unit steps are reported once they
		// add up to a whole unit.
		if (lastTileX != (short) posX || lastTileY != (short) posY) {
			GameServerClient.sendPosition((int) posX, (int) posY, sizeX, layer);

			lastTileX = (short) posX;
			lastTileY = (short) posY;
		}
	}

	/**
	 * Returns true if rect hits the battle tile map or the maze spans. Leaving the map also blocks
	 * the player, and in mode 1 it blocks other actors too, but only while their own position is
	 * strictly inside the map. rect may hold several x, y, width, height groups; with mapWidth
	 * 800, a group {790, 10, 20, 20} ends at 810 and collides. With no battle screen it returns
	 * false.
	 */
	public boolean collidesWith(float[] rect) {
		boolean collides = false;

		if (GameScreen.instance.battleScreen != null) {
			if (GameScreen.instance.battleScreen.player.tileMap != null) {
				collides = GameScreen.instance.battleScreen.player.tileMap.collides(rect, 1);
			}

			if (!collides) {
				collides = GameScreen2.mazeMap.collidesSpan(rect, 1);
			}

			int index;

			if (!collides && this == GameSave.playerStats) {
				for (index = 0; rect != null && index < rect.length - 3; index += 4) {
					if (rect[index] < 0) {
						collides = true;

						break;
					}

					if (rect[index + 1] < 0) {
						collides = true;

						break;
					}

					if (rect[index] + rect[index + 2] > GameScreen.instance.battleScreen.player.mapWidth
							|| rect[index + 1] + rect[index + 3] > GameScreen.instance.battleScreen.player.mapHeight) {
						collides = true;

						break;
					}
				}
			}

			// Actors already outside the map are not held back by its edges, so they are free to
			// move back in.
			if (!collides && this != GameSave.playerStats && GameSave.currentMode == 1) {
				if (posX > 0 && posX < GameScreen.instance.battleScreen.player.mapWidth) {
					if (posY > 0 && posY < GameScreen.instance.battleScreen.player.mapHeight) {
						for (index = 0; rect != null && index < rect.length - 3; index += 4) {
							if (rect[index] < 0) {
								collides = true;

								break;
							}

							if (rect[index + 1] < 0) {
								collides = true;

								break;
							}

							if (rect[index] + rect[index + 2] > GameScreen.instance.battleScreen.player.mapWidth
									|| rect[index + 1] + rect[index + 3] > GameScreen.instance.battleScreen.player.mapHeight) {
								collides = true;

								break;
							}
						}
					}
				}
			}
		}

		return collides;
	}

	/**
	 * True if rect meets any collidable type-5 sprite from another group. The Manhattan distance
	 * from rect's corner to the sprite position must be under 100 before the intersect test runs,
	 * so a sprite whose position is farther away is ignored even if its box overlaps.
	 */
	public boolean nearOtherEntity(float[] rect) {
		if (GameScreen.instance.battleScreen == null || GameScreen2.mazeMap == null) {
			return false;
		}

		for (int index = 0; GameScreen2.mazeMap.sprites != null && index < GameScreen2.mazeMap.sprites.length; index++) {
			Actor obj = GameScreen2.mazeMap.sprites[index];

			if (obj == null || !obj.collidable || obj.group == this.group || obj.type != 5) {
				continue;
			}

			float distanceX = Math.abs(rect[0] - obj.posX);
			float distanceY = Math.abs(rect[1] - obj.posY);

			if (distanceX + distanceY < 100 && ViewUtil.rectsIntersectF(rect, obj.getBounds(1))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True if rect meets a collidable type-1 entity from another group, skipping ignore and, when
	 * this actor is blocking, skipping ghosts. With blockGroups, only entities in those groups or
	 * anchored Enemy instances block, with no distance limit. Without it, player-side exclusions
	 * apply and a distance filter gates the intersect test.
	 */
	public boolean collidesWithEntities(float[] rect, int[] blockGroups, Actor ignore) {
		if (GameScreen.instance.battleScreen == null || GameScreen2.mazeMap == null) {
			return false;
		}

		for (int index = 0; GameScreen2.mazeMap.sprites != null && index < GameScreen2.mazeMap.sprites.length; index++) {
			Actor obj = GameScreen2.mazeMap.sprites[index];

			if (obj == null || !obj.collidable || obj.group == this.group || obj.type != 1) {
				continue;
			}

			if (ignore != null && obj == ignore) {
				continue;
			}

			if (blocking && obj.ghost) {
				continue;
			}

			boolean shouldCheck = false;

			// Without blockGroups, two KIND_ONE actors whose positions are under 10 apart never
			// block each other, so units that already overlap can move apart. Type-1 sprites of
			// kind KIND_THREE are cast to ScriptedNpc in those tests, so they must be ScriptedNpc
			// instances.
			if (blockGroups != null) {
				if ((CommonUtil.containsInt(blockGroups, obj.group) && ViewUtil.rectsIntersectF(rect, obj.getBounds(1)))
						|| (obj instanceof Enemy && ((Enemy) obj).anchored && ViewUtil.rectsIntersectF(rect, obj.getBounds(1)))) {
					shouldCheck = true;
				}
			} else {
				// The player and the player's own units do not block each other
				if (!(this == GameSave.playerStats && obj.kind == KIND_THREE
						&& ((ScriptedNpc) obj).owner == GameSave.playerStats)
						&& !(this instanceof PlayerUnit && obj.kind == KIND_THREE
								&& ((ScriptedNpc) obj).owner == GameSave.playerStats)
						&& !(this instanceof ScriptedNpc && ((ScriptedNpc) this).owner == GameSave.playerStats
								&& obj instanceof PlayerUnit)
						&& !(this == GameSave.playerStats && obj instanceof TurretUnit
								&& ((TurretUnit) obj).owner == GameSave.playerStats)
						&& !(this == GameSave.playerStats && obj instanceof PlayerEntity)
						&& (this.kind != KIND_ONE || obj.kind != KIND_ONE
								|| CommonUtil.distance(posX, posY, obj.posX, obj.posY) >= 10)) {

					// Cheap Manhattan filter between rect's corner and the entity position, run
					// before the exact intersect test.
					if (Math.abs(rect[0] - obj.posX) + Math.abs(rect[1] - obj.posY) < 200) {
						if (ViewUtil.rectsIntersectF(rect, obj.getBounds(1))) {
							shouldCheck = true;
						}
					}
				}
			}

			if (shouldCheck) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true when the move is blocked; a thin wrapper with no ignored actor.
	 */
	public boolean canMove(float dx, float dy, boolean checkTerrain, boolean checkEntities, boolean checkTypes,
			boolean checkFinished) {
		return canMoveBy(dx, dy, checkTerrain, checkEntities, checkTypes, checkFinished, null);
	}

	public boolean canMoveBy(float dx, float dy, boolean checkTerrain, boolean checkEntities, boolean checkTypes,
			boolean checkFinished, Actor ignore) {
		// A null box returns false, which moveDistance reads as not blocked.
		float[] currentRect = getBounds(1);

		if (currentRect == null) {
			return false;
		}

		// Only the swept strip or corner from adjustRectF is tested, not the whole moved box.
		float[] targetRect = adjustRectF(currentRect, dx, dy);

		return canMoveTo(targetRect, checkTerrain, checkEntities, checkTypes, checkFinished, ignore);
	}

	/**
	 * Checks stop at the first hit, in this order: terrain, all entities, the fixed groups (when
	 * entities are off and skipTerrainCheck is clear), other sprites by group, then type-5 sprites
	 * via nearOtherEntity.
	 */
	public boolean canMoveTo(float[] rect, boolean checkTerrain, boolean checkEntities, boolean checkTypes,
			boolean checkFinished, Actor ignore) {
		if (checkTerrain && collidesWith(rect)) {
			return true;
		}

		if (checkEntities && collidesWithEntities(rect, null, ignore)) {
			return true;
		}

		if (!checkEntities && !skipTerrainCheck) {
			int[] solidTypes = new int[] { 102, 150, 151 };

			if (collidesWithEntities(rect, solidTypes, null)) {
				return true;
			}
		}

		if (checkTypes && GameScreen2.mazeMap.collidesOtherSprite(this.group, rect)) {
			return true;
		}

		return checkFinished && nearOtherEntity(rect);
	}

	public int getSpriteIndex() {
		return sprite != null ? sprite.getTrackIndex() : 0;
	}

	/**
	 * Bounds types 1 and 2 read frame 0 of the current track, while 3 and 4 read the current
	 * frame; any other type returns null.
	 */
	public int[] getIntBounds(int boundsType) {
		if (boundsType == 1) {
			return type == 1 ? getIntBoundsFor(sprite.getTrackIndex(), 0, boundsType)
					: getIntBoundsFor(sprite.getTrackIndex(), 0, boundsType);
		} else if (boundsType == 2) {
			return getIntBoundsFor(sprite.getTrackIndex(), 0, boundsType);
		} else if (boundsType == 3) {
			return getIntBoundsFor(sprite.getTrackIndex(), sprite.getFrameIndex(), boundsType);
		} else if (boundsType == 4) {
			return getIntBoundsFor(sprite.getTrackIndex(), sprite.getFrameIndex(), boundsType);
		}

		return null;
	}

	/**
	 * Returns null when there is no sprite; otherwise returns the track's scaled frame data for
	 * that element.
	 */
	public int[] getIntBoundsFor(int spriteIndex, int frameIdx, int element) {
		return sprite != null ? sprite.getScaledFrameData(spriteIndex, frameIdx, element) : null;
	}

	/**
	 * Float version of getIntBounds, with the same rules for choosing the frame.
	 */
	public float[] getBounds(int boundsType) {
		if (boundsType == 1) {
			return type == 1 ? getFloatBoundsFor(sprite.getTrackIndex(), 0, boundsType)
					: getFloatBoundsFor(sprite.getTrackIndex(), 0, boundsType);
		} else if (boundsType == 2) {
			return getFloatBoundsFor(sprite.getTrackIndex(), 0, boundsType);
		} else if (boundsType == 3) {
			return getFloatBoundsFor(sprite.getTrackIndex(), sprite.getFrameIndex(), boundsType);
		} else if (boundsType == 4) {
			return getFloatBoundsFor(sprite.getTrackIndex(), sprite.getFrameIndex(), boundsType);
		}

		return null;
	}

	public float[] getFloatBoundsFor(int spriteIndex, int frameIdx, int element) {
		return sprite != null ? sprite.getScaledFloatData(spriteIndex, frameIdx, element) : null;
	}

	public abstract int[] getBoundingBox();

	/**
	 * A zero move returns 0 without running any collision test.
	 */
	public float moveBy(int dx, int dy, boolean checkTerrain, boolean checkEntities, boolean checkTypes,
			boolean checkFinished) {
		if (dx == 0 && dy == 0) {
			return 0.0f;
		}

		return moveDistance(dx, dy, checkTerrain, checkEntities, checkTypes, checkFinished);
	}

	/**
	 * Returns 0 and leaves the actor in place when canMove reports a block. Otherwise it moves by
	 * the full delta, syncs the sprite, may report to the server, and returns CommonUtil.distance
	 * from the origin to the truncated absolute deltas, so a dx of -3.7 counts as 3.
	 */
	public float moveDistance(float dx, float dy, boolean checkTerrain, boolean checkEntities, boolean checkTypes,
			boolean checkFinished) {
		if (canMove(dx, dy, checkTerrain, checkEntities, checkTypes, checkFinished)) {
			return 0.0f;
		} else {
			posX += dx;
			posY += dy;
			sprite.setPosition(posX, posY);

			updateTileCache();

			return CommonUtil.distance(0.0, 0.0, (int) Math.abs(dx), (int) Math.abs(dy));
		}
	}

	/**
	 * Moves without any collision check, keeping the sprite and the server position in step.
	 */
	public void translate(float dx, float dy) {
		posX += dx;
		posY += dy;
		sprite.setPosition(posX, posY);

		updateTileCache();
	}

	/**
	 * Absolute jump with no collision check.
	 */
	public void teleportTo(int x, int y) {
		posX = x;
		posY = y;
		sprite.setPosition(posX, posY);

		updateTileCache();
	}

	/**
	 * Unlike translate and teleportTo, this updates only the fields; the sprite position and the
	 * server cache are left untouched.
	 */
	public void setPosition(float x, float y) {
		this.posX = x;
		this.posY = y;
	}
}
