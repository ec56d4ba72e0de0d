/*
 * Top-level canvas that routes drawing and input to a screen chosen by the static mode: 1 the tip
 * screen, 2 MenuScreen, 3 the shop (MainMenu), 4 GameScreen2, and 5 a "touch to continue" pause.
 * PathManager, ChatBubble and NetworkClient checks run before the mode-specific screen and can
 * swallow an event. Held keys are tracked in pressedKeys between onKeyDown and onKeyPressed. A
 * press followed by a short, nearly still release of the same pointer becomes handleClick. Other
 * classes reach the canvas through the static instance and read frameCount and frameParity as
 * frame clocks.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import platform.BillingBridge;
import drawing.GameCanvas;
import drawing.Graphics;
import java.util.Random;
import net.Task2;

public class GameScreen extends GameCanvas {

	/**
	 * Values 1 to 5 select a screen; any other value draws only the black background and sends
	 * input to no screen.
	 */
	public static byte mode;
	/**
	 * The mode that restoreDefaultMode returns to when the mode-5 pause is dismissed.
	 */
	public static byte defaultMode;
	/**
	 * Message of the last exception caught in onKeyDown.
	 */
	public static String errorMessage;
	public static GameScreen instance;
	public static Random random;
	public static boolean ready;
	public int frameCount;
	/**
	 * Key codes currently held, kept without duplicates: added in onKeyDown and removed in
	 * onKeyPressed.
	 */
	public int[] pressedKeys;
	/**
	 * Flips between 0 and 1 on each painted frame whose count is a multiple of 4.
	 */
	public byte frameParity;
	public MenuScreen menuScreen;
	public MainMenu shopScreen;
	public GameScreen2 battleScreen;

	/**
	 * Despite the names, touchX holds the pointer index of the last press and touchY and touchZ
	 * hold its x and y; onPointerReleased compares against them to detect a click.
	 */
	int touchX;
	int touchY;
	int touchZ;
	long touchTime;
	public boolean loaded;
	public TipScreen tipScreen;

	/**
	 * Registers itself as the static instance and starts the tip screen; loaded stays false here.
	 */
	public GameScreen() {

		setTouchEnabled(true);

		instance = this;

		loaded = false;

		// The Random lives in a static field, so it is created and seeded from the clock only
		// once, even if several GameScreens are built.
		if (random == null) {
			random = new Random();
			random.setSeed(System.currentTimeMillis());

		}

		tipScreen = new TipScreen();

		tipScreen.start4();

	}

	/**
	 * A hit in the bottom-left back region is sent as keyMenu, and a hit in the bottom-right
	 * 50-pixel square as key 11. Returns true only when onKeyPressed consumed that key, and
	 * handleClick then stops there.
	 */
	private boolean isPauseButtonHit(int x, int y) {
		int[] region = new int[] { Screen.width - 50, Screen.height - 50, 50,
				50 };

		int translateX = Screen.cameraX;
		if (isBackButtonHit(x, y)) {
			if (onKeyPressed(KeyCodes.keyMenu)) return true;
		}
		if (ViewUtil.pointHitsRects(x, y, region)) {
			return onKeyPressed(11);
		}
		return false;
	}

	/**
	 * Resumes music and leaves the pause by going back to defaultMode.
	 */
	private void restoreDefaultMode() {
		MusicManager.resumeCurrent();
		mode = defaultMode;
	}

	/**
	 * Switches to the tip screen and hands the task to it.
	 */
	public void startTitle(Task2 task) {
		mode = 1;
		tipScreen.submitTask(task);
	}

	/**
	 * Reads the shared instance's pressedKeys, not this object's.
	 */
	public boolean isKeyPressed(int keyCode) {
		return CommonUtil.containsInt(GameScreen.instance.pressedKeys, keyCode);
	}

	public boolean isBackButtonHit(int x, int y) {
		int[] region = new int[] { 0, Screen.height - 50, 50, 50 };
		if (ViewUtil.pointHitsRects(x, y, region)) {
			return true;
		}
		return false;
	}

	/**
	 * While PathManager has a path, the key is only recorded in pressedKeys and no screen sees it.
	 */
	public void onKeyDown(int keyCode) {

		try {

			if (!CommonUtil.containsInt(pressedKeys, keyCode)) {

				pressedKeys = CommonUtil.appendInt(
						pressedKeys, keyCode);

			}

			if (!PathManager.hasPath()) {
				if (GameScreen.mode == 2) {

					if (menuScreen != null) {
						menuScreen.onKey(keyCode);
					}
					return;

				} else if (GameScreen.mode == 3) {
					return;

				} else if (GameScreen.mode == 4) {
					if (battleScreen != null) {
						// An open chat bubble takes text keys before the battle controls do.
						if (ChatBubble.isShowing()) {
							ChatBubble.dispatchTextKey(keyCode);
							return;
						}

						// Marks the on-screen control that matches the key as hovered;
						// onKeyPressed clears the same flag when the key is released.
						if (keyCode == 1) {
							battleScreen.directionPad.getBottomPart().hovered = true;

						} else if (keyCode == 6) {
							battleScreen.directionPad.getTopPart().hovered = true;

						} else if (keyCode == 2) {

							battleScreen.directionPad.getLeftPart().hovered = true;

						} else if (keyCode == 5) {

							battleScreen.directionPad.getOuterPart().hovered = true;

						} else if (keyCode == 8) {
							battleScreen.fireButton.hovered = true;

						} else if (keyCode == 10) {
							battleScreen.searchButton.hovered = true;

						} else if (keyCode == 11) {
							battleScreen.changeWeaponButton.hovered = true;

						} else if (keyCode == 12) {
							battleScreen.reloadButton.hovered = true;
						}
						battleScreen.onKeyEvent(keyCode);

					}
					return;
				} else if (GameScreen.mode == 5) {
					// Only key 8 dismisses the pause screen.
					if (keyCode == 8) {
						restoreDefaultMode();
					}
					return;
				}
			}

		} catch (Exception e) {
			errorMessage = e.getMessage();
			e.printStackTrace();

		}
	}

	/**
	 * Release handler; returns true when the key was consumed. PathManager and an open chat bubble
	 * get the first claim. In mode 3 the shop reacts, but false is still returned.
	 */
	public boolean onKeyPressed(int keyCode) {

		if (CommonUtil.containsInt(pressedKeys, keyCode)) {
			pressedKeys = CommonUtil.removeInt(pressedKeys,
					keyCode);
		}

        if (PathManager.sendAction(keyCode)) {
            return true;
        }

        if (ChatBubble.isShowing()) {
            ChatBubble.dispatchDialogKey(keyCode);
            return true;
        }

		if (mode == 3) {

			if (shopScreen != null) {
				shopScreen.canMove(keyCode);
			}

		} else if (mode == 4) {

			if (battleScreen != null) {

				if (keyCode == 1) {

					battleScreen.directionPad.getBottomPart().hovered = false;

				} else if (keyCode == 6) {

					battleScreen.directionPad.getTopPart().hovered = false;

				} else if (keyCode == 2) {

					battleScreen.directionPad.getLeftPart().hovered = false;

				} else if (keyCode == 5) {

					battleScreen.directionPad.getOuterPart().hovered = false;

				} else if (keyCode == 8) {

					battleScreen.fireButton.hovered = false;

				} else if (keyCode == 10) {

					battleScreen.searchButton.hovered = false;

				} else if (keyCode == 11) {

					battleScreen.changeWeaponButton.hovered = false;

				} else if (keyCode == 12) {

					battleScreen.reloadButton.hovered = false;
				}
				// Release codes mirror onKeyDown, clearing the same pressed flags.
				if (battleScreen.isKeyHandled(keyCode)) return true;

			}
			return false;

		}
		return false;
	}

	/**
	 * Called for a tap detected in onPointerReleased. The corner buttons, then PathManager, get
	 * the tap first; any of them returning true keeps it from the shop or battle screen.
	 */
	public void handleClick(int x, int y) {

		if (isPauseButtonHit(x, y)) return;

		if (PathManager.handleTouch(x, y)) return;
		if (PathManager.isBusy(x, y)) return;
		if (mode == 3) {

			if (shopScreen != null) {
				shopScreen.canMoveTo(x, y);
			}

		} else if (mode == 4) {

			if (battleScreen != null) {
				battleScreen.onTap(x, y);
			}
		}
	}

	protected void paint(Graphics g) {

		// Publishes the graphics context for code that draws through CommonUtil.
		CommonUtil.graphics = g;

		CommonUtil.useFontC();

		// Clears the full width, including the padding on both sides. The origin is then shifted
		// right by one padding, so screens draw without accounting for it.
		g.setClip(0, 0, Screen.width + Screen.defaultPadding * 2, Screen.height);

		g.setColor(0);

		g.fillRect(0, 0, Screen.width + Screen.defaultPadding * 2,
				Screen.height);

		g.translate(Screen.defaultPadding, 0);

		g.setFont(BillingBridge.defaultFont);
		try {
			if (mode == 1) {
				tipScreen.render(g);
			} else if (mode == 2) {
				if (menuScreen != null) {
					menuScreen.render(g);
				}

			} else if (mode == 3) {

				if (shopScreen != null) {
					shopScreen.render(g);

				}
			} else if (mode == 4) {

				if (battleScreen != null) {

					battleScreen.render(g);

				}

			} else if (mode == 5) {

				g.setColor(0);
				g.fillRect(0, 0, Screen.width, Screen.height);

				g.setColor(0xffffff);
				g.drawString("Touch screen to continue", Screen.width / 2,
						Screen.height / 2, 34);

			}

			// Runs after the screen, so its output is drawn on top.
			PathManager.dispatchInput(g);

			frameCount++;

			// Resets just before the int would overflow: from Integer.MAX_VALUE - 1 the increment
			// reaches MAX_VALUE and the counter restarts at 0.
			if (frameCount >= Integer.MAX_VALUE) {

				frameCount = 0;

			}
			if (GameScreen.instance.frameCount % 4 == 0) {

				if (frameParity == 0) {

					frameParity = 1;

				} else {
					frameParity = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Undoing the translation in finally keeps the origin right for the next frame even
			// when a screen throws.
			g.translate(-Screen.defaultPadding, 0);
			g.restore();
		}
	}

	public void onPointerDrag(int index, int x, int y) {

		// Drag input is dropped while a network request is busy or PathManager is routing.
		if (NetworkClient.isBusy()) return;
		if (PathManager.isRouting(x, y)) return;
		if (mode == 3) {

			if (shopScreen != null) {
				shopScreen.checkHit(index, x, y);
			}

		} else if (mode == 4) {

			if (battleScreen != null) {

				battleScreen.handleTouchMove(index, x, y);

			}

		}
	}

	public void onPointerPressed(int index, int x, int y) {

		touchX = index;
		touchY = x;
		touchZ = y;

		touchTime = System.currentTimeMillis();
		// Only pointer 0 makes MapController visible again, while any pointer unpauses it.
		if (touchX == 0) {
			MapController.hidden = false;
		}
		MapController.paused = false;
		if (PathManager.isBusy(x, y)) return;

		if (NetworkClient.isBusy()) return;

		// On the pause screen any touch resumes, wherever it lands, once PathManager and the
		// network are not busy.
		if (mode == 5) {
			restoreDefaultMode();
			return;
		}
		if (mode == 3) {

			if (shopScreen != null) {
				shopScreen.checkCollision(index, x, y);
			}

		} else if (mode == 4) {

			if (battleScreen != null) {

				battleScreen.handleTouchDown(index, x, y);

			}
		}
	}

	public void onPointerReleased(int index, int x, int y) {

		try {
			if (NetworkClient.isBusy()) return;


			if (mode == 3) {

				if (shopScreen != null) {
					shopScreen.checkRange(index, x, y);
				}

			} else if (mode == 4) {

				if (battleScreen != null) {

					battleScreen.handleTouchUp(index, x, y);

				}

			}

			// a short, nearly stationary touch counts as a click
			if (index == touchX) {
				// The release must use the same pointer index as the press. Example: a release 150
				// ms after the press, with CommonUtil.distance under 5, is a click; the same
				// release after 250 ms is not.
				int dist = CommonUtil.distance(touchY, touchZ, x, y);
				int duration = (int) (System.currentTimeMillis() - touchTime);
				if (dist < 5 && duration < 200) {
					handleClick(x, y);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Later calls reuse the existing shop, re-enter it and report the online status to
	 * NetworkClient; either way the mode ends at 3.
	 */
	public void openShop() {
		if (shopScreen == null) {
			// Create the shop screen only the first time

			shopScreen = new MainMenu();
		} else {

			shopScreen.enterGame();

			NetworkClient.reportOnlineStatus(true, 0);
		}
		GameScreen.mode = 3;
	}

	/**
	 * Builds the menu and switches to mode 2 only the first time; once a menu exists, this call
	 * changes nothing.
	 */
	public void showMenu() {

		if (menuScreen == null) {
			mode = 2;
			menuScreen = new MenuScreen();
		}

	}
}
