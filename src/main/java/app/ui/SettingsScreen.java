/*
 * Draws and drives the settings list in two layouts chosen by page. Page 0 lists music, sound,
 * language and, on one platform setup, account deletion, followed by two cover background
 * previews. Other pages list music, sound, enemy health bars, double-tap roll and direction
 * control. Keys and taps change selectedIndex. Confirming a row flips the matching flag and writes
 * it through StorageUtils.putGlobalPref, so the choice persists. Row hit rectangles and drawn
 * panels both start at startY and step by itemHeight + 5.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.StorageUtils;
import app.core.ResourceLoader;
import drawing.CanvasImage;
import drawing.Graphics;
import drawing.Paint;
import net.ResultCallback;
import net.Callback2;

public class SettingsScreen extends BasePanel implements ResultCallback {
	private int page;
	private int itemCount;
	/**
	 * Row count for every page other than 0, used to clamp the down key and to loop over hits and
	 * drawing.
	 */
	private int pageItemCount;
	/**
	 * Shared by both layouts; the down key clamps it to the active page's row count.
	 */
	private byte selectedIndex;
	private int itemX;
	private int itemWidth;
	private int labelX;
	private int valueX;
	private int centerY;
	private LanguageSelectScreen menu;
	private CanvasImage coverBack1;
	private CanvasImage coverBack2;
	Paint coverPaint;
	/**
	 * Left edges of the two cover previews; each is coverWidth by coverHeight and starts at
	 * coverY.
	 */
	int coverBackX = 139;
	int coverBackX2 = 354;
	/**
	 * Each page 0 render sets this to the y below the last row, so checkRange only matches covers
	 * after a frame has been drawn.
	 */
	int coverY = 0;
	int coverWidth = 170;
	int coverHeight = 87;
	private int startY;
	private int itemHeight;

	public SettingsScreen(int page2) {
		this.page = page2;
		this.coverPaint = new Paint();
		this.coverPaint.setAntiAlias(true);
		// The fourth row, account deletion, exists only when all three conditions hold; otherwise
		// page 0 has 3 rows.
		if (Cheats.platform == 3 && GameConfig.deleteAccountAtCover && !Cheats.restricted) {
			this.itemCount = 4;
		} else {
			this.itemCount = 3;
		}
		this.pageItemCount = 7;
		this.coverBack1 = ViewUtil.loadImage("/touch2/cover_back1.jpg", -1);
		this.coverBack2 = ViewUtil.loadImage("/touch2/cover_back2.jpg", -1);
		this.itemX = 12;
		this.itemWidth = Screen.width - 25;
		this.startY = getBottomY();
		// Row height is CommonUtil.getMode() plus 10 pixels.
		this.itemHeight = CommonUtil.getMode() + 10;
		this.labelX = this.itemX + 10;
		this.centerY = this.startY + (this.itemHeight / 2);
		// Example: Screen.width 480 gives itemWidth 455 and valueX 20
		// + 227 = 247.
		this.valueX = 20 + (this.itemWidth / 2);
		// Created once and attached with addChild when the language row is confirmed.
		this.menu = new LanguageSelectScreen();
		setCallback(this);
	}

	@Override
	public boolean canMove(int key) {
		if (super.canMove(key)) {
			return true;
		}
		// Keys keyMenu, 8 and 10 activate the selected row; canMoveTo sends 8 after a tap.
		if (key == KeyCodes.keyMenu || key == 8 || key == 10) {
			if (this.page == 0) {
				if (this.selectedIndex == 0) {
					// Music row: flips GameSave.openMissionUi, resumes or stops the current track
					// to match, then stores the flag as musicSwitch.
					GameSave.openMissionUi = !GameSave.openMissionUi;
					if (GameSave.openMissionUi) {
						MusicManager.resumeCurrent();
					} else {
						MusicManager.stopCurrent();
					}
					StorageUtils.putGlobalPref("musicSwitch", String.valueOf(GameSave.openMissionUi));
				} else if (this.selectedIndex == 1) {
					GameSave.openMechUi = !GameSave.openMechUi;
					StorageUtils.putGlobalPref("soundSwitch", String.valueOf(GameSave.openMechUi));
				} else if (this.selectedIndex == 2) {
					addChild(this.menu);
				} else if (this.selectedIndex == 3) {
					// Deletion runs only from the dialog's confirm callback; dismiss and cancel do
					// nothing.
					PathManager.requestActionWith(LangText.localize("这将永久删除您所有的数据和存档，确认删除账户吗？"), (byte) 9, new Callback2() {
						@Override
						public void onDismiss() {
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							GameState.deleteAccount();
						}
					});
				}
			} else if (this.selectedIndex == 0) {
				// Rows 0 and 1 on other pages behave as on page 0.
				GameSave.openMissionUi = !GameSave.openMissionUi;
				if (GameSave.openMissionUi) {
					MusicManager.resumeCurrent();
				} else {
					MusicManager.stopCurrent();
				}
				StorageUtils.putGlobalPref("musicSwitch", String.valueOf(GameSave.openMissionUi));
			} else if (this.selectedIndex == 1) {
				GameSave.openMechUi = !GameSave.openMechUi;
				StorageUtils.putGlobalPref("soundSwitch", String.valueOf(GameSave.openMechUi));
			} else if (this.selectedIndex == 2) {
				GameState2.showEnemyHp = !GameState2.showEnemyHp;
				StorageUtils.putGlobalPref("show_enemy_hp", String.valueOf(GameState2.showEnemyHp));
			} else if (this.selectedIndex == 3) {
				GameState2.doubleClickRoll = !GameState2.doubleClickRoll;
				StorageUtils.putGlobalPref("double_click_roll", String.valueOf(GameState2.doubleClickRoll));
			} else if (this.selectedIndex == 4) {
				// Switch between the d-pad and the joystick
				if (MapController.state == MapController.frameCount) {
					// The row alternates between frameCount and activeMode; any other state stays
					// unchanged. Each switch stores dirMode, calls setPadMode(false) and clears
					// the inherited savedState.
					MapController.state = MapController.activeMode;
					StorageUtils.putGlobalPref("dirMode", String.valueOf(MapController.state));
					GamepadListener.getInstance().setPadMode(false);
					this.savedState = false;
				} else if (MapController.state == MapController.activeMode) {
					MapController.state = MapController.frameCount;
					StorageUtils.putGlobalPref("dirMode", String.valueOf(MapController.state));
					GamepadListener.getInstance().setPadMode(false);
					this.savedState = false;
				}
			}
		} else if (key == 1) {
			// Key 1 moves up and stops at 0.
			if (this.selectedIndex > 0) {
				this.selectedIndex = (byte) (this.selectedIndex - 1);
			}
		} else if (key == 6) {
			// Key 6 moves down and stops at the last row of the active layout: itemCount - 1 on
			// page 0, pageItemCount - 1 elsewhere.
			if (this.page == 0) {
				if (this.selectedIndex < this.itemCount - 1) {
					this.selectedIndex = (byte) (this.selectedIndex + 1);
				}
			} else if (this.selectedIndex < this.pageItemCount - 1) {
				this.selectedIndex = (byte) (this.selectedIndex + 1);
			}
		} else if (key == 2) {
			// Keys 2 and 5 pick cover 0 or 1, only on page 0, and persist the choice as cover.
			if (this.page == 0) {
				GameState.coverIndex = 0;
				StorageUtils.putGlobalPref("cover", "0");
			}
		} else if (key == 5 && this.page == 0) {
			GameState.coverIndex = 1;
			StorageUtils.putGlobalPref("cover", "1");
		}
		return true;
	}

	@Override
	public boolean canMoveTo(int x, int y) {
		if (super.canMoveTo(x, y)) {
			return true;
		}
		if (this.page == 0) {
			for (byte i = 0; i < this.itemCount; i = (byte) (i + 1)) {
				if (CommonUtil.rectOverlaps(x, y, 1, 1, this.itemX, this.startY + ((this.itemHeight + 5) * i), this.itemWidth, this.itemHeight)) {
					this.selectedIndex = i;
					if (canMove(8)) {
						return true;
					}
				}
			}
		} else {
			for (byte i2 = 0; i2 < this.pageItemCount; i2 = (byte) (i2 + 1)) {
				if (CommonUtil.rectOverlaps(x, y, 1, 1, this.itemX, this.startY + ((this.itemHeight + 5) * i2), this.itemWidth, this.itemHeight)) {
					this.selectedIndex = i2;
					if (canMove(8)) {
						return true;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void render(Graphics g) {
		drawBackground(g);
		drawHeader(g);
		drawTitle(g, LangText.localize("系统设置"));
		if (this.page == 0) {
			// Worked example: with getMode() 20, itemHeight is 30 and centerY is startY + 15. Then
			// y = startY + 15 - 10 - 1 = startY + 4, and the panel drawn at y - 4 starts at
			// startY, matching the hit rectangle.
			int y = (this.centerY - (CommonUtil.getMode() / 2)) - 1;
			int step = this.itemHeight + 5;
			for (int i = 0; i < this.itemCount; i++) {
				String label = "";
				String value = "";
				int valueColor = 0;
				if (i == 0) {
					label = LangText.localize("音乐");
					value = GameSave.openMissionUi ? LangText.localize("开") : LangText.localize("关");
					valueColor = GameSave.openMissionUi ? 65280 : 16711680;
				} else if (i == 1) {
					label = LangText.localize("音效");
					value = GameSave.openMechUi ? LangText.localize("开") : LangText.localize("关");
					valueColor = GameSave.openMechUi ? 65280 : 16711680;
				} else if (i == 2) {
					label = LangText.localize("语言");
					value = ResourceLoader.getLanguageCode();
					valueColor = 65280;
				} else if (i == 3) {
					label = LangText.localize("账户操作");
					value = LangText.localize("删除账户");
					valueColor = 65280;
				}
				drawPanel(g, this.itemX, y - 4, this.itemWidth, this.itemHeight, i == this.selectedIndex);
				if (i == this.selectedIndex) {
					g.setColor(16777215);
				} else {
					g.setColor(6456990);
				}
				g.drawString(label, this.labelX, y, 9);
				g.setColor(valueColor);
				g.drawString(value, this.valueX, y, 10);
				g.restore();
				y += step;
			}
			// The cover previews sit below the last row; remember where for touch hits
			this.coverY = y;
			g.setColor(6456990);
			g.drawString(LangText.localize("封面背景"), this.labelX, y + 33, 9);
			g.restore();
			// Anti-aliasing is turned back on each frame because the outline below switches it off
			// on the same Paint.
			this.coverPaint.setAntiAlias(true);
			g.drawScaledImage(this.coverBack1, this.coverBackX, y, this.coverWidth, this.coverHeight, 9, this.coverPaint);
			g.drawScaledImage(this.coverBack2, this.coverBackX2, y, this.coverWidth, this.coverHeight, 9, this.coverPaint);
			this.coverPaint.setLayer(-1);
			this.coverPaint.setLineWidth(3);
			this.coverPaint.setStyle(Paint.Style.STROKE);
			this.coverPaint.setAntiAlias(false);
			// Only the active cover gets an outline; a coverIndex other than 0 or 1 leaves both
			// plain.
			if (GameState.coverIndex == 0) {
				g.drawRect(this.coverBackX, y, this.coverWidth, this.coverHeight, this.coverPaint);
			} else if (GameState.coverIndex == 1) {
				g.drawRect(this.coverBackX2, y, this.coverWidth, this.coverHeight, this.coverPaint);
			}
		} else {
			for (int i2 = 0; i2 < this.pageItemCount; i2++) {
				// Rows here sit directly at startY + (itemHeight + 5) * i2, the same origin the
				// hit rectangles use.
				int y2 = this.startY + ((this.itemHeight + 5) * i2);
				String label2 = "";
				String value2 = "";
				int valueColor2 = 0;
				if (i2 == 0) {
					label2 = LangText.localize("音乐");
					value2 = GameSave.openMissionUi ? LangText.localize("开") : LangText.localize("关");
					valueColor2 = GameSave.openMissionUi ? 65280 : 16711680;
				} else if (i2 == 1) {
					label2 = LangText.localize("音效");
					value2 = GameSave.openMechUi ? LangText.localize("开") : LangText.localize("关");
					valueColor2 = GameSave.openMechUi ? 65280 : 16711680;
				} else if (i2 == 2) {
					label2 = LangText.localize("显示敌人血条");
					value2 = GameState2.showEnemyHp ? LangText.localize("开") : LangText.localize("关");
					valueColor2 = GameState2.showEnemyHp ? 65280 : 16711680;
				} else if (i2 == 3) {
					label2 = LangText.localize("双击方向翻滚");
					value2 = GameState2.doubleClickRoll ? LangText.localize("开") : LangText.localize("关");
					valueColor2 = GameState2.doubleClickRoll ? 65280 : 16711680;
				} else if (i2 == 4) {
					label2 = LangText.localize("方向键");
					// Names the direction mode; a state matching neither mode shows an empty
					// value.
					value2 = MapController.state == MapController.frameCount ? LangText.localize("十字键") : MapController.state == MapController.activeMode ? LangText.localize("摇杆") : "";
					valueColor2 = 65280;
				}
				drawPanel(g, this.itemX, y2, this.itemWidth, this.itemHeight, i2 == this.selectedIndex);
				if (i2 == this.selectedIndex) {
					g.setColor(16777215);
				} else {
					g.setColor(6456990);
				}
				g.drawString(label2, this.labelX, (this.centerY - (CommonUtil.getMode() / 2)) + ((this.itemHeight + 5) * i2) + -1, 9);
				g.setColor(valueColor2);
				g.drawString(value2, this.valueX, (this.centerY - (CommonUtil.getMode() / 2)) + ((this.itemHeight + 5) * i2) + -1, 10);
				g.restore();
			}
		}
		drawBottomBar(g, (byte) 2);
		CommonUtil.drawShadowText(g, LangText.localize("建议使用蓝牙手柄游玩，体验最佳！"), Screen.width / 2, Screen.height - 15, 16777215, 0, 18);
		super.render(g);
	}

	@Override
	public boolean checkHit(int touchId, int x, int y) {
		if (super.checkHit(touchId, x, y)) {
			return true;
		}
		if (this.page == 0) {
			for (byte i = 0; i < this.itemCount; i = (byte) (i + 1)) {
				if (CommonUtil.rectOverlaps(x, y, 1, 1, this.itemX, this.startY + ((this.itemHeight + 5) * i), this.itemWidth, this.itemHeight)) {
					this.selectedIndex = i;
				}
			}
		} else {
			for (byte i2 = 0; i2 < this.pageItemCount; i2 = (byte) (i2 + 1)) {
				if (CommonUtil.rectOverlaps(x, y, 1, 1, this.itemX, this.startY + ((this.itemHeight + 5) * i2), this.itemWidth, this.itemHeight)) {
					this.selectedIndex = i2;
				}
			}
		}
		return true;
	}

	@Override
	public boolean checkCollision(int touchId, int x, int y) {
		super.checkCollision(touchId, x, y);
		return true;
	}

	@Override
	public boolean checkRange(int touchId, int x, int y) {
		if (super.checkRange(touchId, x, y)) {
			return true;
		}
		if (this.page == 0) {
			if (CommonUtil.rectOverlaps(x, y, 0, 0, this.coverBackX, this.coverY, this.coverWidth, this.coverHeight)) {
				GameState.coverIndex = 0;
				StorageUtils.putGlobalPref("cover", "0");
			} else if (CommonUtil.rectOverlaps(x, y, 0, 0, this.coverBackX2, this.coverY, this.coverWidth, this.coverHeight)) {
				GameState.coverIndex = 1;
				StorageUtils.putGlobalPref("cover", "1");
			}
		}
		return true;
	}
}
