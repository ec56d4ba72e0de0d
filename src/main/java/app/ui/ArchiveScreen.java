/*
 * Shows the save slots either for saving (type 0) or for loading (type 1), and turns key and touch
 * input into a chosen slot and an action on it. The constructor sets busy and calls reloadData.
 * Until the static resetState clears busy, render shows only a loading line, and slots can't be
 * selected or confirmed. Saving passes this screen to GameSave.saveGame, and onSuccess or
 * onFailure then removes the saving overlay. Loading hands the slot to GameFlow.requestAction and
 * closes through isFinished. With newGamePlus, an inherited load first shows a repeat-count menu
 * (MODE_LOAD).
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import drawing.CanvasImage;
import drawing.Graphics;
import net.Callback2;
import net.InputHandler;

public class ArchiveScreen extends BasePanel implements InputHandler {
	private static int MODE_MAIN = 0;
	private static int MODE_LOAD = 1;
	private String title;
	private byte screenType;
	private CanvasImage normalIcon;
	private CanvasImage hardIcon;
	private int slotX;
	private int slotY;
	private int slotWidth;
	private int slotHeight;
	/**
	 * Zero-based slot index. The constructor preselects the last used slot, which GameSave stores
	 * one-based; a lastSaveSlot of 0 leaves slot 0 selected.
	 */
	private byte selectedIndex;
	/**
	 * Non-null while a save runs; canMove rejects every key until onSuccess, onFailure or
	 * isFinished clears it.
	 */
	private LoadingText loadingText;
	private boolean inherited;
	/**
	 * Shared by all instances. It is true from construction until resetState, and while it is set
	 * the slots are neither drawn nor selectable.
	 */
	public static boolean busy = false;
	private MessageMenu repeatMenu;
	/**
	 * MODE_MAIN picks a slot. MODE_LOAD forwards input to repeatMenu, which exists only when
	 * newGamePlus was set at construction.
	 */
	private int mode;
	/**
	 * Set only in the constructor; checkHit uses it to drop touches in the first 500 ms.
	 */
	private long lastTouchTime;

	public ArchiveScreen(byte type, boolean inherited2) {
		this.inherited = inherited2;
		this.screenType = type;
		this.title = "";
		if (this.screenType == 0) {
			this.title = LangText.localize("存储记录");
		} else if (this.screenType == 1) {
			if (GameState.newGamePlus) {
				this.title = LangText.localize("选择一个存档开启时光之旅");
			} else if (GameState2.inheriting) {
				this.title = LangText.localize("继承存档数据");
			} else {
				this.title = LangText.localize("读取存档");
			}
		}
		this.normalIcon = ViewUtil.loadImage("/sys/normal.png", -1);
		this.hardIcon = ViewUtil.loadImage("/sys/hard.png", -1);
		this.slotX = getContentX() + 5;
		this.slotWidth = Screen.width - 25;
		this.slotHeight = getSlotHeight();
		byte top = getBottomY();
		// Worked example: storyCount 3 and slotHeight 32 need 3*32 + 2*5 = 106 pixels. With top 40
		// and availableHeight 206, slotY = 40 + (206 - 106) / 2 - 5 = 85.
		int availableHeight = (Screen.height - getBottomY()) - getButtonsWidth();
		// Slots are centred vertically in the space between the header and the button bar
		this.slotY = (top + ((availableHeight - ((this.slotHeight * GameSave.storyCount) + ((GameSave.storyCount - 1) * 5))) / 2)) - 5;
		this.lastTouchTime = System.currentTimeMillis();
		if (GameSave.lastSaveSlot > 0) {
			this.selectedIndex = (byte) (GameSave.lastSaveSlot - 1);
		}
		if (GameState.newGamePlus) {
			String[] ch = null;
			// Runs maxRepeatCount + 1 times, labelling entries 1 to maxRepeatCount + 1. The chosen
			// entry's zero-based index becomes GameSave.repeatPlayCount.
			for (int i = 0; i <= GameConfig.maxRepeatCount; i++) {
				ch = CommonUtil.appendString(ch, String.valueOf(LangText.localize("玩")) + " " + (i + 1) + " " + LangText.localize("周目"));
			}
			this.repeatMenu = new MessageMenu(ch);
			this.repeatMenu.setListener(this);
		}
		// busy is set before reloadData, so nothing is drawn or chosen until resetState runs.
		busy = true;
		reloadData();
	}

	private int getSlotHeight() {
		return 32;
	}

	/**
	 * Reloads the role and scene tables and clears busy, which makes the slots visible and
	 * selectable again.
	 */
	public static void resetState() {
		RoleRepository.loadRoles();
		SceneConfig.loadEntries();
		busy = false;
	}

	@Override
	public boolean onFailure(String str) {
		this.loadingText = null;
		PathManager.requestUrgent(str);
		return false;
	}

	@Override
	public void onMenuSelected(MessageMenu page) {
		GameSave.repeatPlayCount = page.selectedIndex();
		this.mode = MODE_MAIN;
		GameFlow.requestAction(this.selectedIndex);
		isFinished();
	}

	@Override
	public boolean isFinished() {
		if (super.isFinished()) {
			return true;
		}
		this.loadingText = null;
		GameScreen2 screen = GameScreen2.instance;
		if (screen != null && GameScreen.mode == 4) {
			screen.closeSubScreen();
		}
		return true;
	}

	@Override
	public boolean onSuccess() {
		this.loadingText = null;
		PathManager.requestUrgent(LangText.localize("保存成功！"));
		return true;
	}

	@Override
	public boolean canMove(int key) {
		if (this.loadingText != null) {
			return false;
		}
		// Keys keyMenu, 8 and 10 confirm the selected slot. canMoveTo also sends 8 for a tap on
		// the slot that is already selected.
		if (key == KeyCodes.keyMenu || key == 8 || key == 10) {
			if (this.screenType == 0) {
				if (busy) {
					return true;
				}
				// A non-zero storyScenes entry marks an occupied slot, so the prompt warns about
				// overwriting.
				PathManager.requestActionWith(GameSave.storyScenes[this.selectedIndex] != 0 ? LangText.localize("存档已存在，确定覆盖吗？") : LangText.localize("确定保存吗？"), (byte) 9, new Callback2() {
					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						ArchiveScreen.this.loadingText = new LoadingText(LangText.localize("存储中"));
						GameSave.saveGame(ArchiveScreen.this.selectedIndex, ArchiveScreen.this);
					}
				});
			} else if (this.screenType == 1) {
				if (busy) {
					return true;
				}
				if (this.mode == MODE_MAIN) {
					// Empty slots can't be loaded; confirming one does nothing.
					if (GameSave.storyScenes[this.selectedIndex] != 0) {
						// A plain load asks first. Inherited loads skip the prompt, and with
						// newGamePlus they switch to MODE_LOAD so a repeat count is picked before
						// loading.
						if (!this.inherited) {
							PathManager.requestActionWith(LangText.localize("确定载入之前的存档吗？"), (byte) 9, new Callback2() {
								@Override
								public void onDismiss() {
								}

								@Override
								public void onCancel() {
								}

								@Override
								public void onConfirm() {
									GameFlow.requestAction(ArchiveScreen.this.selectedIndex);
									ArchiveScreen.this.isFinished();
								}
							});
						} else if (GameState.newGamePlus) {
							this.mode = MODE_LOAD;
						} else {
							GameFlow.requestAction(this.selectedIndex);
							isFinished();
						}
					}
				} else if (this.mode == MODE_LOAD) {
					this.repeatMenu.canMove(key);
				}
			}
		} else if ((key == 1 || key == 6) && !busy) {
			if (this.mode == MODE_MAIN) {
				this.selectedIndex = (byte) ViewUtil.stepToward(this.selectedIndex, 0, GameSave.storyCount - 1, key, false);
			} else if (this.mode == MODE_LOAD) {
				this.repeatMenu.moveCursor(key, false);
			}
		} else if (key == 11) {
			if (this.mode == MODE_MAIN) {
				if (GameState2.inheriting) {
					GameState2.stage = 2;
					GameState2.inheriting = false;
					SceneConfig.clearCache();
					SceneConfig.loadEntries();
				}
				isFinished();
			} else if (this.mode == MODE_LOAD) {
				this.mode = MODE_MAIN;
			}
		}
		return true;
	}

	public void reloadData() {
		// While inheriting at stage 2, this drops to stage 1 and reloads the scene entries before
		// the record download.
		GameSave.initStories();
		if (GameState2.stage == 2 && GameState2.inheriting) {
			GameState2.stage = 1;
			SceneConfig.loadEntries();
		}
		GameSave.downloadHeadRecord();
	}

	@Override
	public boolean canMoveTo(int x, int y) {
		if (super.canMoveTo(x, y)) {
			return true;
		}
		if (this.mode == MODE_MAIN) {
			if (busy) {
				return true;
			}
			for (byte i = 0; i < GameSave.storyCount; i = (byte) (i + 1)) {
				if (CommonUtil.rectOverlaps(x, y, 1, 1, this.slotX, this.slotY + ((this.slotHeight + 5) * i), this.slotWidth, this.slotHeight)) {
					if (this.selectedIndex != i) {
						this.selectedIndex = i;
					} else {
						canMove(8);
					}
				}
			}
		} else if (this.mode == MODE_LOAD) {
			this.repeatMenu.canMoveTo(x, y);
		}
		return true;
	}

	@Override
	public void render(Graphics g) {
		CommonUtil.useFontC();
		drawBackground(g);
		drawHeader(g);
		drawTitle(g, this.title);
		if (!busy) {
			// An occupied slot shows its scene name, save time and difficulty icon. When
			// storyRepeats is above 0 it also shows the repeat value plus one, so a stored 1
			// displays as 2.
			for (int i = 0; i < GameSave.storyCount; i++) {
				boolean isSelected = i == this.selectedIndex;
				int y = this.slotY + (short) ((this.slotHeight + 5) * i);
				drawPanel(g, this.slotX, y, this.slotWidth, this.slotHeight, isSelected);
				int textColor = isSelected ? 4324186 : 7829367;
				g.setColor(textColor);
				int scene = GameSave.storyScenes[i];
				if (scene == 0) {
					g.drawString(LangText.localize("没有记录"), (this.slotX + (this.slotWidth / 2)) - 0, ((this.slotHeight / 2) + y) - 0, 18);
					g.restore();
				} else {
					CommonUtil.drawOutlinedText(g, SceneConfig.getEntryName(scene), ((this.slotX + (this.slotWidth / 2)) - 0) + 0, ((this.slotHeight / 2) + y + 2) - 0, textColor, 0, 34);
					ViewUtil.drawText(g, 1, GameSave.storyTimes[i], this.slotX + (this.slotWidth / 2), (this.slotHeight / 2) + y + 4, 10);
					if (GameSave.storyHardModes[i] == 1) {
						g.drawImage(this.hardIcon, this.slotX + 10, y + (this.slotHeight / 2), 17);
						if (GameSave.storyRepeats[i] > 0) {
							ViewUtil.drawNumber(g, 6, GameSave.storyRepeats[i] + 1, this.slotX + 45, (this.slotHeight / 2) + y + 1, 17);
						}
					} else {
						g.drawImage(this.normalIcon, this.slotX + 10, y + (this.slotHeight / 2), 17);
						if (GameSave.storyRepeats[i] > 0) {
							ViewUtil.drawNumber(g, 5, GameSave.storyRepeats[i] + 1, this.slotX + 45, (this.slotHeight / 2) + y + 1, 17);
						}
					}
					g.restore();
				}
			}
		} else {
			g.setColor(16777215);
			g.drawString("Loading...", Screen.width / 2, Screen.height / 2, 18);
		}
		// The repeat menu is drawn after the slots so it overlays them, and the saving overlay is
		// drawn last, on top.
		if (this.mode == MODE_LOAD) {
			this.repeatMenu.render(g);
		}
		drawBottomBar(g, (byte) 2);
		if (this.loadingText != null) {
			this.loadingText.render(g);
		}
	}

	@Override
	public boolean checkHit(int touchId, int x, int y) {
		if (super.checkHit(touchId, x, y)) {
			return true;
		}
		if (this.mode == MODE_MAIN) {
			// Ignore touches right after the screen opened
			if (System.currentTimeMillis() - this.lastTouchTime < 500) {
				return true;
			}
			for (byte i = 0; i < GameSave.storyCount; i = (byte) (i + 1)) {
				if (CommonUtil.rectOverlaps(x, y, 1, 1, this.slotX, this.slotY + ((this.slotHeight + 5) * i), this.slotWidth, this.slotHeight) && this.selectedIndex != i) {
					this.selectedIndex = i;
				}
			}
		} else if (this.mode == MODE_LOAD) {
			this.repeatMenu.checkHit(touchId, x, y);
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
		return false;
	}
}
