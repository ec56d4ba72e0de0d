/*
 * Builds a level's mechanisms from a tab-separated config and keeps them in both the shared
 * GameScreen2.effectList and the activeMechs cache. It also runs a numeric password lock screen
 * for them. loadMechConfig must run before spawnMechs, which filters definitions by level and by
 * checkConditions, reuses or creates each mech and hands it to attachMech. The per-frame methods
 * walk effectList. While currentMech is set, paintLockScreen draws the keypad, and onKeyPress and
 * touches move keypadCursor or feed pressKey. pressKey compares inputBuffer with the password set
 * by a type-5 condition, then calls closeLock.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MechController {
	/**
	 * Keyed by the second config column, which is also copied into each mech's ownerId, so map
	 * keys and ownerId agree.
	 */
	public static HashMap<Integer, ItemInfo> mechDefs;
	public static HashMap<Integer, app.ui.Switch> activeMechs = new HashMap<>();
	/**
	 * Keyed by the type block's first column; label names the /mech/ animation and its sound, and
	 * value picks the map layer in attachMech.
	 */
	public static HashMap<Integer, ListEntry> mechTypes;

	public static app.ui.Switch currentMech;
	/**
	 * password and inputBuffer are set together by a type-5 condition and cleared by closeLock;
	 * pressKey compares them as strings.
	 */
	public static String password;
	public static StringBuffer inputBuffer;
	public static CanvasImage bottomImage;
	public static CanvasImage topImage;

	/**
	 * Cursor values 1-9 are the grid keys row by row, 0 is the key under 7, and 10 is the wide
	 * confirm key to its right.
	 */
	public static int keypadCursor = 1;
	/**
	 * Paired by index with keypadValues: 48-57 are the character codes of '0'-'9', and 8 is the
	 * confirm code pressKey checks, so cursor value 10 maps to code 8.
	 */
	public static final int[] keypadDigits = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 8};
	public static final int[] keypadValues = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

	/**
	 * setPendingTouch sets both; paintKey turns a touch inside a key's rect into one pressKey call
	 * and then clears fireRequested, so a held touch only keeps the highlight.
	 */
	public static boolean fireRequested;
	public static int[] pendingTouch;

	public static void spawnMechs(int levelId) {
		// Silent mechs leave the cache here, so they are rebuilt on every spawn, while the others
		// are reused as they stand.
		removeDestroyed();

		for (Map.Entry<Integer, ItemInfo> entry : mechDefs.entrySet()) {
			int id = entry.getKey();
			ItemInfo info = entry.getValue();

			// The short-circuit means conditions run only for rows of this level; a passing check
			// consumes its flagged items, and a type-5 row sets the password even when other
			// conditions fail.
			if (info.id != levelId || !checkConditions(info.frames)) {
				continue;
			}

			app.ui.Switch s;

			// A cached mech keeps its layer and flags and is only attached again.
			if (activeMechs.containsKey(id)) {
				s = activeMechs.get(id);
				ListEntry type = getMechType(info.height);
				attachMech(s, type.value);
				continue;
			}

			ListEntry type = getMechType(info.height);
			if (type == null) {
				continue;
			}

			TrackPlayer frames = ViewUtil.loadAniIfMissing(null, "/mech/" + type.label, 0, true);
			s = new app.ui.Switch(frames);
			s.setPosition(info.sizes[0], info.sizes[1]);
			// The definition key becomes ownerId, and the type id is kept in extraFlags.
			s.ownerId = info.width;
			s.extraFlags = info.height;
			s.trigger = MechSoundRegistry.getSound(type.label);
			s.latched = info.sellable;
			s.mode = info.rarity;
			s.passwordKeys = info.sprites;
			s.answerKeys = info.palettes;
			s.silent = info.stackable;
			// A non-silent mech whose ownerId is listed in GameSave.mechAlready starts unlocked.
			if (!s.silent && CommonUtil.containsInt(GameSave.mechAlready, s.ownerId)) {
				s.unlocked = true;
			}
			s.hintKey = info.name;
			s.wrongKey = info.description;
			s.doneKey = info.iconName;

			// Non-silent mechs restore their saved state, or the default from the config's cost
			// column when the saved value is negative. They jump to that track's last frame so
			// they appear already settled; silent mechs keep the animation's default track.
			if (!s.silent) {
				int savedValue = GameSave.getMechValue(s.ownerId);
				if (savedValue >= 0) {
					s.layer = savedValue;
					frames.setTrackIndex(savedValue);
					frames.setFrameIndex(frames.getCurrentTrackFrameCount() - 1);
				} else {
					s.layer = info.cost;
					frames.setTrackIndex(s.layer);
					frames.setFrameIndex(frames.getCurrentTrackFrameCount() - 1);
				}
			}

			attachMech(s, type.value);
			// Cached under the definition key, so the next spawn reuses it and getMechState can
			// read its layer.
			activeMechs.put(id, s);
		}
	}

	/**
	 * Grows effectList by exactly one slot per call, copying the old array. A type of 0 adds to
	 * the back layer and 1 to the front layer. Any other type (2) stands among the actors in the
	 * sprite layer, where the type-5 checks (walking, paths, shots) find its boxes, e.g. a door.
	 */
	public static void attachMech(app.ui.Switch s, int type) {
		if (GameScreen2.effectList == null) {
			GameScreen2.effectList = new app.ui.Switch[1];
			GameScreen2.effectList[0] = s;
		} else {
			int len = GameScreen2.effectList.length;
			app.ui.Switch[] newList = new app.ui.Switch[len + 1];
			System.arraycopy(GameScreen2.effectList, 0, newList, 0, GameScreen2.effectList.length);
			newList[len] = s;
			GameScreen2.effectList = newList;
		}

		if (type == 0) {
			GameScreen2.mazeMap.addBackSprite(s);
		} else if (type == 1) {
			GameScreen2.mazeMap.addFrontSprite(s);
		} else {
			GameScreen2.mazeMap.addSprite(s);
		}
	}

	/**
	 * Only mechs of mode 0 or 1 react: newState 1 sets stateLocked unless layer is already 1, and
	 * 0 sets stateDone unless layer is already 0. Other values do nothing. The search stops at the
	 * first matching ownerId even when that mech ignores the request.
	 */
	public static void setMechState(int id, int newState) {
		for (short i = 0; GameScreen2.effectList != null && i < GameScreen2.effectList.length; i++) {
			app.ui.Switch s = GameScreen2.effectList[i];
			if (s.ownerId == id) {
				if (s.mode == 1 || s.mode == 0) {
					if (newState == 1) {
						if (s.layer != 1) {
							GameScreen2.effectList[i].setState(app.ui.Switch.stateLocked);
						}
					} else if (newState == 0) {
						if (s.layer != 0) {
							GameScreen2.effectList[i].setState(app.ui.Switch.stateDone);
						}
					}
				}
				break;
			}
		}
	}

	// 条件全部满足后才扣除标记为需要消耗的物品
	public static boolean checkConditions(int[][] conditions) {
		// Each row starts with a kind code: 1 is an item count (id, count defaulting to 1, consume
		// flag), 2 is a mech state equal to a value, 3 is all listed pre-events done, 4 is a
		// matching event phase, and 5 is two numbers forming the lock password. A null array
		// passes.
		boolean ok = true;
		short[] pendingRemovals = null;

		for (int i = 0; conditions != null && i < conditions.length; i++) {
			int[] cond = conditions[i];
			if (cond[0] == 1) {
				int itemId = cond[1];
				// For example, {1, 205} needs one of item 205 and keeps it, while {1, 205, 3, 1}
				// needs three and removes three only if every row passes.
				int needCount = cond.length > 2 ? cond[2] : 1;
				int removeAfterCheck =
						cond.length > 3 ? cond[3] : 0;
				if (ItemManager.getItemCount(itemId) < needCount) {
					ok = false;
				} else if (removeAfterCheck == 1) {
					// Stored flat as id then count, so the final loop reads them two at a time.
					pendingRemovals = CommonUtil.appendShort(pendingRemovals, itemId);
					pendingRemovals = CommonUtil.appendShort(pendingRemovals, needCount);
				}
			} else if (cond[0] == 2) {
				if (getMechState(cond[1]) != conditions[i][2]) {
					ok = false;
				}
			} else if (cond[0] == 3) {
				int[] preEvents = new int[cond.length - 1];
				System.arraycopy(cond, 1, preEvents, 0, cond.length - 1);
				if (!ScriptRunner.allPreEventsDone(preEvents)) {
					ok = false;
				}
			} else if (cond[0] == 4) {
				int[] eventIds = new int[cond.length - 1];
				System.arraycopy(cond, 1, eventIds, 0, cond.length - 1);
				if (!ScriptRunner.phaseMatches(eventIds)) {
					ok = false;
				}
			} else if (cond[0] == 5) {
				// Two numbers below 10000 give at most 8 digits, which fits the 8-digit input cap
				// in pressKey; larger values are only logged.
				if (cond[1] >= 10000 || cond[2] >= 10000) {
					Log.debugLog("单项密码过长！");
				}
				// The numbers are joined as decimal text, e.g. {5, 12, 34} gives "1234".
				password = "" + conditions[i][1] + conditions[i][2];
				inputBuffer = new StringBuffer();
			}
		}

		if (ok && pendingRemovals != null) {
			// The length - 1 bound keeps i + 1 inside the array.
			for (int i = 0; i < pendingRemovals.length - 1; i += 2) {
				ItemManager.removeItem(pendingRemovals[i], pendingRemovals[i + 1]);
			}
		}

		return ok;
	}

	/**
	 * Every mech gets checkActivation, even after one has fired, and the result tells whether any
	 * of them did.
	 */
	public static boolean dispatchEvents(app.core.Actor[] targets) {
		boolean triggered = false;
		for (short i = 0; GameScreen2.effectList != null && i < GameScreen2.effectList.length; i = (short)(i + 1)) {
			app.ui.Switch s = GameScreen2.effectList[i];
			if (s.checkActivation(targets)) {
				triggered = true;
			}
		}
		return triggered;
	}

	/**
	 * True when the player touches a mech of mode 1 or 4 whose cached state is not stateBusy and
	 * that is either silent or not yet unlocked.
	 */
	public static boolean hasVisibleMech() {
		for (short i = 0; GameScreen2.effectList != null && i < GameScreen2.effectList.length; i++) {
			app.ui.Switch s = GameScreen2.effectList[i];
			if ((s.mode == 1 || s.mode == 4)
					&& getMechState(s.ownerId) != app.ui.Switch.stateBusy) {
				app.ui.Switch sw = GameScreen2.effectList[i];
				if ((sw.silent || !sw.unlocked)
						&& sw.hasContact(new BattleActor[] { GameSave.playerStats })) {
					return true;
				}
			}
		}
		return false;
	}

	public static void updateMechs(app.core.Actor[] targets) {
		for (short i = 0; GameScreen2.effectList != null && i < GameScreen2.effectList.length; i = (short)(i + 1)) {
			app.ui.Switch s = GameScreen2.effectList[i];
			s.updateState(targets);
		}
	}

	/**
	 * Resets both stores, so the next attachMech starts a fresh one-slot list and the next
	 * spawnMechs creates every mech anew.
	 */
	public static void clearMechs() {
		GameScreen2.effectList = null;
		activeMechs.clear();
	}

	// 移除缓存中标记为 silent 的 mech
	public static void removeDestroyed() {
		// The iterator's remove is needed because removing through the map inside a for-each would
		// throw ConcurrentModificationException.
		Iterator<Map.Entry<Integer, app.ui.Switch>> it = activeMechs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, app.ui.Switch> e = it.next();
			app.ui.Switch s = e.getValue();
			if (s.silent) {
				it.remove();
			}
		}
	}

	public static void paintLockScreen(Graphics g) {
		if (currentMech == null) {
			return;
		}

		// Shades the whole screen, then centres the 129x197 panel; for example, on a 240x320
		// screen it starts at (55, 61).
		g.fillRectAlpha(0, 0, Screen.width, Screen.height, 0, 50);

		short bgWidth = 129;
		short bgHeight = 197;
		short bgX = (short)((Screen.width - bgWidth) / 2);
		short bgY = (short)((Screen.height - bgHeight) / 2);
		g.setColor(0x11141F);
		g.fillRect(bgX + 3, bgY + 3, bgWidth, bgHeight);
		g.setColor(0x161D26);
		ViewUtil.drawRect(g, bgX, bgY, bgWidth, bgHeight);
		g.setColor(0xFFF5D3);
		g.fillRect(bgX + 1, bgY + 1, bgWidth - 2, bgHeight - 2);
		g.setColor(0x7B7B67);
		g.fillRect(bgX + 3, bgY + 3, bgWidth - 6, bgHeight - 6);
		g.resetClip();

		if (topImage != null) {
			g.drawImage(topImage, (short)(bgX + 10), (short)(bgY + 8), 9);
		}

		short inputX = (short)(bgX + 12);
		short inputY = (short)(bgY + 31);
		short inputWidth = 105;
		short inputHeight = (short)(ViewUtil.eleOffset + 10);
		g.setClip(inputX, inputY, inputWidth, inputHeight);
		g.setColor(0x637B58);
		g.fillRect(inputX, inputY, inputWidth, inputHeight);
		g.setColor(0x516341);
		ViewUtil.drawRect(g, inputX, inputY, inputWidth, inputHeight);
		g.setColor(0x88AC87);
		ViewUtil.drawRect(g, (short)(inputX - 1), (short)(inputY - 1), (short)(inputWidth + 1), (short)(inputHeight + 1));
		g.resetClip();
		g.restoreState();

		// Eight dashes mark the digit slots right-aligned: slot i sits (8 - i) steps of eleSpacing
		// + 1 left of the box's right edge minus 4.
		for (int i = 0; i < 8; i++) {
			ViewUtil.drawText(g, 3, "-",
					(short)(inputX + inputWidth - 4 - (ViewUtil.eleSpacing + 1) * (8 - i)),
					(short)(inputY + inputHeight / 2),
					17);
		}

		// inputBuffer must be non-null whenever currentMech is set. Typed digits fill the
		// rightmost slots with the same step, so the newest digit always sits in the last slot.
		if (inputBuffer.toString() != null && !inputBuffer.toString().equals("")) {
			for (int i = 0; i <= inputBuffer.length() - 1; i++) {
				ViewUtil.drawNumber(g, 3,
						CommonUtil.parseInt("" + inputBuffer.toString().charAt(i)),
						(short)(inputX + inputWidth - 4 - (ViewUtil.eleSpacing + 1) * (inputBuffer.length() - i)),
						(short)(inputY + inputHeight / 2),
						17);
			}
		}

		// The grid is 105 pixels wide, giving 35-pixel keys; keyH splits the height left below the
		// input box among four rows after three 6-pixel gaps.
		short gridX = (short)(bgX + 12);
		short gridY = (short)(bgY + 41 + inputHeight);
		short gridAvailHeight = (short)(bgHeight - 10 - (gridY - bgY));
		short gridWidth = (short)(bgWidth - 24);
		short keyW = (short)(gridWidth / 3);
		short keyH = (short)((gridAvailHeight - 18) / 4);

		int keyVal = 1;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				int[] rect = new int[4];
				short kx = (short)(gridX + col * (keyW + 6));
				short ky = (short)(gridY + row * (keyH + 6));
				rect[0] = kx;
				rect[1] = ky;
				rect[2] = keyW;
				rect[3] = keyH;
				// paintKey must run before fillRect because it chooses the fill colour, and it is
				// also where a touch on this key becomes a key press.
				paintKey(g, keyVal, rect, 0xD3CEBB, 0x989884);
				g.fillRect(kx, ky, keyW, keyH);
				ViewUtil.drawNumber(g, 2, keyVal, (short)(kx + keyW / 2), (short)(ky + keyH / 2), 18);
				keyVal++;
			}
		}

		// The bottom row holds 0 on the left and the confirm key on the right, which spans two key
		// widths plus the gap and uses value 10.
		int[] rect0 = new int[4];
		rect0[0] = gridX;
		rect0[1] = (short)(gridY + 3 * (keyH + 6));
		rect0[2] = keyW;
		rect0[3] = keyH;
		paintKey(g, 0, rect0, 0xD3CEBB, 0x989884);
		g.fillRect(gridX, (short)(gridY + 3 * (keyH + 6)), keyW, keyH);
		ViewUtil.drawNumber(g, 2, 0, (short)(gridX + keyW / 2), (short)(gridY + 3 * (keyH + 6) + keyH / 2),
				18);

		short confirmX = (short)(gridX + keyW + 6);
		int[] rect8 = new int[4];
		rect8[0] = confirmX;
		rect8[1] = (short)(gridY + 3 * (keyH + 6));
		rect8[2] = (short)(keyW * 2 + 6);
		rect8[3] = keyH;
		paintKey(g, 10, rect8, 0xD3CEBB, 0x3CB22A);
		g.fillRect(confirmX, (short)(gridY + 3 * (keyH + 6)), (short)(keyW * 2 + 6), keyH);
		g.setColor(0xFFFFFF);
		ViewUtil.drawRect(g, confirmX, (short)(gridY + 3 * (keyH + 6)), (short)(keyW * 2 + 6), keyH);

		if (bottomImage != null) {
			g.drawImage(bottomImage, (short)(confirmX + (short)(keyW * 2 + 6) / 2),
					(short)(gridY + 3 * (keyH + 6) + keyH / 2),
					18);
		}

		BasePanel.drawBorderOrnaments(g, (byte)4);
	}

	/**
	 * Returns to the field even when no lock is open. With a lock open, it sets waiting on the
	 * mech and clears every lock field, including pressed keys; keypadCursor is kept, so the next
	 * lock opens where the cursor was left.
	 */
	public static void closeLock() {
		GameScreen.instance.battleScreen.returnToField();
		if (currentMech != null) {
			currentMech.waiting = true;
			currentMech = null;
			password = null;
			inputBuffer = null;
			bottomImage = null;
			topImage = null;
			fireRequested = false;
			pendingTouch = null;
			GameScreen.instance.pressedKeys = null;
		}
	}

	public static int getMechState(int ownerId) {
		app.ui.Switch s = activeMechs.get(ownerId);
		// An id with no cached mech reads as 0, the same as a mech in state 0.
		return s != null ? s.layer : 0;
	}

	public static ListEntry getMechType(int typeId) {
		return mechTypes.get(typeId);
	}

	/**
	 * Event 2 moves left, 5 right, 1 up and 6 down over the layout 1-2-3 / 4-5-6 / 7-8-9 /
	 * 0-confirm, and a move off the grid returns unchanged. Event 8 presses the key under the
	 * cursor, 10 confirms directly and 11 goes to pressKey, which closes the lock. Other codes are
	 * ignored.
	 */
	public static void onKeyPress(int event) {
		if (event == 2) {
			// 左移:同一行内向左移动,或从确认键移到"0"
			if (keypadCursor == 10) {
				keypadCursor = 0;
			} else if (keypadCursor <= 0 || (keypadCursor - 1) % 3 <= 0) {
				return;
			} else {
				keypadCursor--;
			}
		} else if (event == 5) {
			// 右移:同一行内向右移动,或从"0"移到确认键
			if (keypadCursor <= 0) {
				if (keypadCursor == 0) keypadCursor = 10;
				else return;
			} else if (keypadCursor == 10 || (keypadCursor - 1) % 3 >= 2) {
				return;
			} else {
				keypadCursor++;
			}
		} else if (event == 1) {
			// 上移:向上一行,确认键移到"8","0"移到"7"
			if (keypadCursor == 10) {
				keypadCursor = 8;
			} else if (keypadCursor > 0) {
				// The top row (1-3) cannot move up.
				if (keypadCursor <= 3) return;
				keypadCursor -= 3;
			} else if (keypadCursor == 0) {
				keypadCursor = 7;
			} else {
				return;
			}
		} else if (event == 6) {
			// 下移:向下一行,"7"移到"0","8"/"9"移到确认键
			if (keypadCursor <= 0) return;
			// Keys 1-6 drop one row, e.g. 5 to 8.
			if (keypadCursor < 7) {
				keypadCursor += 3;
			} else if (keypadCursor == 7) {
				keypadCursor = 0;
			} else if (keypadCursor == 8 || keypadCursor == 9) {
				keypadCursor = 10;
			} else {
				return;
			}
		} else if (event == 8) {
			boolean pressed = false;
			int enterKey = 8;
			if (keypadCursor != 10) {
				// indexOfInt 找到按键值对应的索引(即同一下标的 digits[i])
				short idx = CommonUtil.indexOfInt(keypadValues, keypadCursor);
				if (idx >= 0) {
					pressed = true;
					enterKey = keypadDigits[idx];
				}
			} else if (keypadCursor == 10) {
				pressed = true;
				enterKey = 8;
			}
			if (pressed) {
				pressKey(enterKey);
			}
		} else if (event == 10) {
			pressKey(8);
		} else if (event == 11) {
			pressKey(event);
		}
	}

	/**
	 * Code 8 needs password, inputBuffer and currentMech to be set and compares the whole buffer
	 * with the password. A mismatch clears the buffer and shows two messages. Code 11 closes the
	 * lock. Any other code appends its digit only while fewer than 8 are typed and only if it
	 * appears in keypadDigits.
	 */
	public static void pressKey(int keyCode) {
		if (keyCode == 8) {
			Cheats.report("密码：" + password + "  输入 : " + inputBuffer.toString());
			if (password.equals(inputBuffer.toString())) {
				// pending must be set before closeLock, because closeLock nulls currentMech.
				currentMech.pending = true;
				SoundRegistry.playEffect(33);
				closeLock();
				PathManager.requestTarget(LangText.localize("密码正确！"));
			} else {
				inputBuffer = new StringBuffer();
				SoundRegistry.playEffect(34);
				PathManager.requestTarget(LangText.localize("密码错误！"));
				PathManager.requestTarget(LangText.localize("看下任务或道具里有没有提示"));
			}
		} else if (keyCode == 11) {
			closeLock();
		} else if (inputBuffer.length() < 8) {
			short idx = CommonUtil.indexOfInt(keypadDigits, keyCode);
			if (idx >= 0) {
				inputBuffer.append("" + keypadValues[idx]);
				SoundRegistry.playEffect(32);
			}
		}
	}

	/**
	 * The point is stored as a zero-size rect {x, y, 0, 0} so rectListsOverlap can test it against
	 * key rects, and the next paint presses the touched key once.
	 */
	public static void setPendingTouch(int x, int y) {
		pendingTouch = new int[] {x, y, 0, 0};
		fireRequested = true;
	}

	/**
	 * Reads the tab-separated mech: to mechEnd and type: to typeEnd blocks of the stage's
	 * mech.txt. Matrix columns use '|' between rows and ',' within one, e.g. "1,205,3,1|2,7,1"
	 * gives conditions {1,205,3,1} and {2,7,1}.
	 */
	public static void loadMechConfig() {
		mechDefs = new HashMap<>();
		String content = CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/mech.txt");
		String[][] rows = CommonUtil.getStringMatrixLines(content, "mech:", "mechEnd", "\t");
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				// Column order is level, mech key, type, position x,y, two key matrices,
				// conditions, default state, latched, mode, silent, then three text keys, so a row
				// needs all 14 columns. A "0" leaves the optional matrix and text fields null.
				ItemInfo info = new ItemInfo();
				info.id = CommonUtil.parseInt(rows[i][0]);
				info.width = CommonUtil.parseInt(rows[i][1]);
				info.height = CommonUtil.parseInt(rows[i][2]);
				info.sizes = CommonUtil.getIntArray(rows[i][3], ",");
				if (!rows[i][4].equals("0")) {
					info.sprites = CommonUtil.getIntMatrix(rows[i][4], "|", ",");
				}
				if (!rows[i][5].equals("0")) {
					info.palettes = CommonUtil.getIntMatrix(rows[i][5], "|", ",");
				}
				if (!rows[i][6].equals("0")) {
					info.frames = CommonUtil.getIntMatrix(rows[i][6], "|", ",");
				}
				info.cost = CommonUtil.parseByte(rows[i][7]);
				info.sellable = CommonUtil.parseBoolean(rows[i][8]);
				info.rarity = CommonUtil.parseByte(rows[i][9]);
				info.stackable = CommonUtil.parseBoolean(rows[i][10]);
				if (!rows[i][11].equals("0")) {
					info.name = rows[i][11];
				}
				if (!rows[i][12].equals("0")) {
					info.description = rows[i][12];
				}
				if (!rows[i][13].equals("0")) {
					info.iconName = rows[i][13];
				}
				// A later row with the same key replaces an earlier one.
				mechDefs.put(info.width, info);
			}
		}
		mechTypes = new HashMap<>();
		String[][] typeRows = CommonUtil.getStringMatrixLines(content, "type:", "typeEnd", "\t");
		for (int i = 0; typeRows != null && i < typeRows.length; i++) {
			ListEntry entry = new ListEntry();
			entry.entryId = CommonUtil.parseInt(typeRows[i][0]);
			entry.label = typeRows[i][1];
			entry.value = CommonUtil.parseInt(typeRows[i][2]);
			mechTypes.put(entry.entryId, entry);
		}
	}

	public static void clearPendingTouch(int x, int y) {
		pendingTouch = null;
	}

	/**
	 * Uses normalColor, or pressedColor while this key's code is held or the touch point lies
	 * inside bounds; a pending tap there also presses the key once and moves the cursor to it.
	 * When MapController.hidden is set, only the cursor decides the colour. keyValue must be one
	 * of 0-10, or the lookup index is -1.
	 */
	public static void paintKey(Graphics g, int keyValue, int[] bounds, int pressedColor, int normalColor) {
		g.setColor(normalColor);
		int idx = CommonUtil.indexOfInt(keypadValues, keyValue);
		if (GameScreen.instance.isKeyPressed(keypadDigits[idx])) {
			g.setColor(pressedColor);
		}
		if (CommonUtil.rectListsOverlap(pendingTouch, bounds)) {
			g.setColor(pressedColor);
			if (fireRequested) {
				int index = CommonUtil.indexOfInt(keypadValues, keyValue);
				if (index >= 0) {
					pressKey(keypadDigits[index]);
					keypadCursor = keyValue;
				}
				fireRequested = false;
			}
		}
		if (MapController.hidden) {
			if (keypadCursor == keyValue) {
				g.setColor(pressedColor);
			} else {
				g.setColor(normalColor);
			}
		}
	}
}
