/*
 * Shows a scrollable stage map inside a framed box and lets the player steer a cursor onto a
 * destination marker, then confirm or cancel. The constructor loads the images, sizes the box to
 * fit both the screen and the map, and places the cursor on the entry for the hero's current
 * scene. Each render call runs handleInput first, which moves mapX/mapY and sets selectedMarker,
 * and then drawMap, which derives the view origin from the cursor and draws the map, crosshair,
 * markers and labels. canMove reads selectedMarker and writes the chosen destination into
 * BigMapConfig's static fields before calling notifyCallback.
 */
package app.ui;

import java.util.Iterator;
import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.Log;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;

public class BigMapPanel extends BasePanel {
	private CanvasImage arrowWImage, arrowHImage;
	/**
	 * Radius in map pixels used both for snapping the cursor and for showing a marker's label; the
	 * code repeats it as the literal 15.0 rather than reading this field.
	 */
	private final byte snapDistance;
	/**
	 * Selects which list of each BigMapInfo matters: 1 uses monsters, 2 items, 3 rewards; entries
	 * whose list for this type is null are neither drawn nor snapped to.
	 */
	private byte markerType;
	/**
	 * Set when the cursor lands exactly on a marker; nothing in this class resets it, so it keeps
	 * the last marker reached.
	 */
	private BigMapInfo selectedMarker;
	/**
	 * Cursor position in map-image pixels, kept within [0, size-1] by scrollX and scrollY.
	 */
	private double mapX, mapY;
	private int viewX;
	private int viewY;
	private CanvasImage mapImage;
	private CanvasImage greenTargetImage;
	private CanvasImage redTargetImage;
	private CanvasImage manPosImage;
	private CanvasImage carPosImage;
	private CanvasImage helicopterPosImage;
	private CanvasImage currentPosImage;
	private CanvasImage blackHornImage;
	private CanvasImage frameHornImage;
	private TrackPlayer chooseAnimation;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	
	public BigMapPanel(int pMarkerType) {
		this.snapDistance = 15;
		this.markerType = (byte) pMarkerType;
		this.arrowWImage = ViewUtil.loadImage("/bigmap/ui_arrow_w.png", 2);
		this.arrowHImage = ViewUtil.loadImage("/bigmap/ui_arrow_h.png", 2);
		// Only stages 1 and 2 pick a map image here.
		int n2 = GameState2.stage;
		if (n2 == 1) {
			this.mapImage = ViewUtil.loadImage("/bigmap/uimapbg.png", 2);
		} else if (n2 == 2) {
			this.mapImage = ViewUtil.loadImage("/bigmap/uimapbg2.png", 2);
		}
		this.greenTargetImage = ViewUtil.loadImage("/bigmap/ui_map_green_target.png", 2);
		this.redTargetImage = ViewUtil.loadImage("/bigmap/ui_map_red_target.png", 2);
		this.manPosImage = ViewUtil.loadImage("/bigmap/man_pos.png", 2);
		this.carPosImage = ViewUtil.loadImage("/bigmap/car_pos.png", 2);
		this.helicopterPosImage = ViewUtil.loadImage("/bigmap/helicopter_pos.png", 2);
		// The cursor-position icon follows the marker type; any other type leaves currentPosImage
		// null.
		if (pMarkerType == 1) {
			this.currentPosImage = this.manPosImage;
		} else if (pMarkerType == 2) {
			this.currentPosImage = this.carPosImage;
		} else if (pMarkerType == 3) {
			this.currentPosImage = this.helicopterPosImage;
		}
		this.blackHornImage = ViewUtil.loadImage("/bigmap/ui_map_blackhorn.png", 2);
		this.frameHornImage = ViewUtil.loadImage("/bigmap/ui_map_framehorn.png", 2);
		this.chooseAnimation = ViewUtil.loadAni("/bigmap/ui_map_choose.av", 2);
		// Box sizing example: screen width 480 and boxX 20 give boxWidth 440; with a 400-wide map
		// the box shrinks to 400 and boxX becomes (480-400)/2 = 40, so it stays centred.
		this.boxX = getContentX() + 13;
		this.boxY = getBarY() + 12;
		this.boxWidth = Screen.width - this.boxX * 2;
		this.boxHeight = Screen.height - this.boxY - getButtonsWidth() - 15;
		if (this.boxWidth > this.mapImage.getWidth()) {
			this.boxWidth = this.mapImage.getWidth();
			this.boxX = (Screen.width - this.boxWidth) / 2;
		}
		// A map shorter than the box is centred vertically: boxHeight 300 against a map 260 tall
		// moves boxY down by 20 and sets boxHeight to 260.
		if (this.boxHeight > this.mapImage.getHeight()) {
			this.boxY += (this.boxHeight - this.mapImage.getHeight()) / 2;
			this.boxHeight = this.mapImage.getHeight();
		}
		BigMapInfo info = BigMapConfig.getEntry(GameScreen.instance.battleScreen.world.hero.getSceneId());
		// mapX and mapY start at 0, so adding the entry's point moves the cursor to that absolute
		// position, clamped to the map.
		if (info != null && info.points != null) {
			this.scrollX(info.points[0]);
			this.scrollY(info.points[1]);
		}
		// Clears the recorded key state and leaves pad mode so keys held when the panel opened are
		// not read as input.
		GameScreen.instance.pressedKeys = null;
        GamepadListener.getInstance().setPadMode(false);
	}

	/**
	 * Moves the cursor horizontally and clamps it to [0, width-1]; on an 800-wide map, 798 plus 3
	 * becomes 799.
	 */
	private void scrollX(double pDelta) {
		this.mapX += pDelta;
		if (this.mapX > this.mapImage.getWidth() - 1) {
			this.mapX = this.mapImage.getWidth() - 1;
		} else if (this.mapX < 0.0) {
			this.mapX = 0.0;
		}

	}

	private void scrollY(double pDelta) {
		this.mapY += pDelta;
		if (this.mapY > this.mapImage.getHeight() - 1) {
			this.mapY = this.mapImage.getHeight() - 1;
		} else if (this.mapY < 0.0) {
			this.mapY = 0.0;
		}

	}

	/**
	 * Centres the view on the cursor, then keeps it inside the map. Example with boxWidth 400 on
	 * an 800-wide map: mapX 100 gives 100-200 = -100, so 0; mapX 700 gives 500, above 800-400, so
	 * 400. A map narrower than the box fails both limits and ends at 0.
	 */
	private void clampView() {
		this.viewX = (int) (this.mapX - this.boxWidth / 2);
		if (this.viewX < 0) {
			this.viewX = 0;
		} else if (this.viewX > this.mapImage.getWidth() - this.boxWidth) {
			this.viewX = this.mapImage.getWidth() - this.boxWidth;
			if (this.viewX < 0) {
				this.viewX = 0;
			}
		}

		this.viewY = (int) (this.mapY - this.boxHeight / 2);
		if (this.viewY < 0) {
			this.viewY = 0;
		} else if (this.viewY > this.mapImage.getHeight() - this.boxHeight) {
			this.viewY = this.mapImage.getHeight() - this.boxHeight;
			if (this.viewY < 0) {
				this.viewY = 0;
			}
		}

	}

	/**
	 * Key codes are tried in a fixed order (2, 5, 1, 6), so only the first one held counts and the
	 * cursor moves along a single axis per frame.
	 */
	private void handleInput() {
		int n;
		if (GameScreen.instance.isKeyPressed(2)) {
			n = 2;
		} else if (GameScreen.instance.isKeyPressed(5)) {
			n = 3;
		} else if (GameScreen.instance.isKeyPressed(1)) {
			n = 1;
		} else if (GameScreen.instance.isKeyPressed(6)) {
			n = 0;
		} else {
			n = -1;
		}
		// Every scroll branch returns early, so snapping to markers only runs on frames where the
		// cursor was not moved.
		if (MapController.state == MapController.frameCount || MapController.paused) {
			if (n == 2) {
				this.scrollX(-3.0);
				return;
			}
			if (n == 3) {
				this.scrollX(3.0);
				return;
			}
			if (n == 1) {
				this.scrollY(-3.0);
				return;
			}
			if (n == 0) {
				this.scrollY(3.0);
				return;
			}
		} else if (MapController.state == MapController.activeMode) {
			// In active mode a hovered zone takes precedence over keys: the cursor moves 3 pixels
			// along the controller's angle, on both axes at once.
			if (MapController.getInstance().hasHoveredZone()) {
				float[] offset = ViewUtil.polarToXY(MapController.getInstance().angle, 3.0);
				this.scrollX((double) offset[0]);
				this.scrollY((double) offset[1]);
				return;
			}
			if (n == 2) {
				this.scrollX(-3.0);
				return;
			}
			if (n == 3) {
				this.scrollX(3.0);
				return;
			}
			if (n == 1) {
				this.scrollY(-3.0);
				return;
			}
			if (n == 0) {
				this.scrollY(3.0);
				return;
			}
		}
		// Pull the cursor onto a nearby usable marker
		Iterator<BigMapInfo> iterator = BigMapConfig.entries.values().iterator();
		while (iterator.hasNext()) {
			BigMapInfo entry = iterator.next();
			// Entries whose pre-event has not been completed are ignored, matching what drawMap
			// hides.
			if (!ScriptRunner.allPreEventsDone(new int[] { entry.preEventId })) {
				continue;
			}
			// For a marker type outside 1 to 3 the condition is false, so no entry is skipped at
			// this step.
			if (this.markerType == 1 ? entry.monsters == null
					: this.markerType == 2 ? entry.items == null
					: this.markerType == 3 && entry.rewards == null) {
				continue;
			}
			if (!(Math.abs(entry.points[0] - this.mapX) <= 15.0)
					|| !(Math.abs(entry.points[1] - this.mapY) <= 15.0)) {
				continue;
			}
			// Pulls the cursor 1 pixel per frame toward the point and jumps the last fraction.
			// Example: mapX 100.4 and point 103 give 101.4, then 102.4; as 102.4 is above 102,
			// mapX is set to 103.
			if (this.mapX < entry.points[0]) {
				if (this.mapX <= entry.points[0] - 1) {
					this.scrollX(1.0);
				} else {
					this.mapX = entry.points[0];
				}
			} else if (this.mapX > entry.points[0]) {
				if (this.mapX >= entry.points[0] + 1) {
					this.scrollX(-1.0);
				} else {
					this.mapX = entry.points[0];
				}
			}
			if (this.mapY < entry.points[1]) {
				if (this.mapY <= entry.points[1] - 1) {
					this.scrollY(1.0);
				} else {
					this.mapY = entry.points[1];
				}
			} else if (this.mapY > entry.points[1]) {
				if (this.mapY >= entry.points[1] + 1) {
					this.scrollY(-1.0);
				} else {
					this.mapY = entry.points[1];
				}
			}
			// selectedMarker is only set once the cursor sits exactly on the point; every entry in
			// range pulls the cursor during the same pass.
			if (this.mapX != entry.points[0] || this.mapY != entry.points[1]) continue;
			this.selectedMarker = entry;
		}
	}

	@Override
	public boolean isFinished() {
		// Closes the sub-screen as a side effect and reports finished on every call.
		GameScreen2.instance.closeSubScreen();
		return true;
	}

	public void drawMap(Graphics g) {
		g.setColor(0);
		// A black outer frame 8 pixels wider on each side, then a coloured band 1 pixel wider and
		// 3 pixels taller on each side, surround the clipped map area.
		g.fillRect(this.boxX - 8, this.boxY - 7, this.boxWidth + 16, this.boxHeight + 14);
		g.setColor(6456990);
		g.fillRect(this.boxX - 1, this.boxY - 3, this.boxWidth + 2, this.boxHeight + 6);
		g.resetColor();
		g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		try {
			this.clampView();
			// After this translate, drawing uses map coordinates directly; the finally block
			// reverses it and the clip, including on the early return and on exceptions.
			g.translate(this.boxX - this.viewX, this.boxY - this.viewY);
			g.drawImage(this.mapImage, 0, 0, 9);
			g.setColor(1441773);
			// Crosshair lines run the full map width and height through the cursor.
			g.drawLine((int) this.mapX, 0, (int) this.mapX, this.mapImage.getHeight());
			g.drawLine(0, (int) this.mapY, this.mapImage.getWidth(), (int) this.mapY);
			g.resetColor();
			Iterator<BigMapInfo> iterator = BigMapConfig.entries.values().iterator();
			while (true) {
				BigMapInfo entry;
				int n;
				do {
					if (!iterator.hasNext()) {
						return;
					}
					entry = iterator.next();
				} while (!ScriptRunner.allPreEventsDone(new int[] { entry.preEventId }));
				// n takes the first id of the type's list and decides green (scene already
				// visited) or red.
				n = 0;
				if (this.markerType == 1) {
					if (entry.monsters == null) {
						continue;
					}
					n = entry.monsters[0];
				} else if (this.markerType == 2) {
					if (entry.items == null) {
						continue;
					}
					n = entry.items[0];
				} else if (this.markerType == 3) {
					if (entry.rewards == null) {
						continue;
					}
					n = entry.rewards[0];
				}
				// The hero's current scene shows the position icon and never the selection
				// animation.
				if (GameScreen.instance.battleScreen.world.hero.getSceneId() == entry.id) {
					g.drawImage(this.currentPosImage, entry.points[0], entry.points[1], 18);
				} else {
					if (GameSave.hasHaveGoneScene(n)) {
						g.drawImage(this.greenTargetImage, entry.points[0], entry.points[1], 18);
					} else {
						g.drawImage(this.redTargetImage, entry.points[0], entry.points[1], 18);
					}
					if (entry == this.selectedMarker) {
						this.chooseAnimation.setPosition(entry.points[0], entry.points[1]);
						this.chooseAnimation.draw(g);
						// The selection animation advances on even frame counts only, so it plays
						// at half the frame rate.
						if (GameScreen.instance.frameCount % 2 == 0) {
							this.chooseAnimation.advance(true);
						}
					}
				}
				// Labels appear only for markers within 15 pixels of the cursor on both axes.
				if (!(Math.abs(entry.points[0] - this.mapX) <= 15.0)
						|| !(Math.abs(entry.points[1] - this.mapY) <= 15.0)) {
					continue;
				}
				// h serves as the label width and w as its height, as passed to drawRect. Example:
				// map width 800, point x 790, text width 60 give x 800 and h 70; since 870 exceeds
				// 797, x becomes 727.
				int x = (short) (entry.points[0] + 10);
				int h = (short) (CommonUtil.textWidth(entry.name) + 10);
				int y = (short) (entry.points[1] - 5 - CommonUtil.getMode() - 2);
				int w = (short) (CommonUtil.getMode() + 2);
				if (x + h > this.mapImage.getWidth() - 3) {
					x = (short) (this.mapImage.getWidth() - h - 3);
				}
				if (y < 3) {
					y = 3;
				}
				g.setColor(1304792);
				ViewUtil.drawRect(g, x, y, h, w);
				g.setColor(22392);
				g.fillRect(x + 1, y + 1, h - 2, w - 2);
				g.resetColor();
				ViewUtil.drawTextCentered(g, entry.name, x + 5, y + 1, 16448250, 18499, 9);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			g.translate(-(this.boxX - this.viewX), -(this.boxY - this.viewY));
			g.resetClip();
		}
	}

	@Override
	public boolean canMove(int pKeyCode) {
		// KeyCodes.keyMenu, 8 and 10 confirm; choosing the hero's current scene or having no
		// selection only writes a debug log.
		if (pKeyCode == KeyCodes.keyMenu || pKeyCode == 8 || pKeyCode == 10) {
			if (this.selectedMarker != null && this.selectedMarker.id != GameScreen.instance.battleScreen.world.hero.getSceneId()) {
				BigMapConfig.loaded = true;
				BigMapConfig.mode = this.markerType;
				// Type 1 starts the transition and moves the hero using the monsters list; types 2
				// and 3 store their list in BigMapConfig.ints before notifyCallback, so it is set
				// by the time the callback runs.
				if (this.markerType == 1) {
					GameScreen.instance.battleScreen.world.transition.begin();
					this.notifyCallback();
					GameScreen.instance.battleScreen.world.hero.moveTo(this.selectedMarker.monsters);
				} else if (this.markerType == 2) {
					BigMapConfig.ints = this.selectedMarker.items;
					this.notifyCallback();
					GameScreen.instance.battleScreen.world.transition.fade(0, 150);
				} else if (this.markerType == 3) {
					BigMapConfig.ints = this.selectedMarker.rewards;
					this.notifyCallback();
					GameScreen.instance.battleScreen.world.transition.fade(0, 150);
				}
			} else if (this.selectedMarker != null) {
				Log.debugLog("已经在这了！");
			} else {
				Log.debugLog("不可用的位置！");
			}
		} else if (pKeyCode == 11) {
			BigMapConfig.loaded = false;
			GameScreen.instance.battleScreen.world.transition.fade(0, 150);
			this.notifyCallback();
		}
		// Every key code reports true, including ones that do nothing.
		return true;
	}

	@Override
	public void render(Graphics g) {
		Screen.setTouchEnabled(true);
		// Input runs before any drawing, so each frame shows the cursor and selection from this
		// frame.
		this.handleInput();
		this.drawBackground(g);
		this.drawHeaderBar(g, 8);
		this.drawMap(g);
		this.drawBottomBar(g, (byte) 1);
	}

	@Override
	public boolean checkCollision(int x, int y, int pointerId) {
		// Pointer hits are not handled by this panel.
		return false;
	}

	@Override
	public boolean checkHit(int x, int y, int pointerId) {
		return false;
	}

	@Override
	public boolean checkRange(int x, int y, int pointerId) {
		return false;
	}
}
