/*
 * Builds the in-game system menu, whose items depend on the save mode, the platform value and
 * config flags. Key, touch and drag input is routed through the BasePanel super methods first, and
 * only unconsumed input reaches the menu. An activated item goes to handleSelection, which
 * identifies it by comparing its localized label, so each label string must match between the
 * constructor and handleSelection. Rating, community, update and account actions go through
 * PathManager confirmation dialogs, which use Callback2 and the BillingBridge rating request. The
 * menu is painted, and driven by input, only while state is stateIdle.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.KeyCodes;
import app.core.ResourceLoader;
import drawing.Graphics;
import net.Callback2;
import net.Inventory;
import net.ResultCallback;
import platform.BillingBridge;

public class MainMenu2 extends BasePanel implements ResultCallback {
	/**
	 * When the constructor's idx equals this value, the system-settings item is left out.
	 */
	public static int defaultIndex = 1;
	public static int currentPage;
	private final byte stateIdle = 0;
	private final byte stateMenu = 1;
	private byte state = stateIdle;
	private MenuWidget menu;

	public MainMenu2() {
		// Passes the shared currentPage as idx, so the settings item shows or hides according to
		// it.
		this(currentPage);
	}

	private void openCommunity() {
		// A "zh" language setting opens GameConfig.qqLink; every other language opens
		// GameConfig.link.
		if (ResourceLoader.getLanguage().equals("zh")) {
			openLink(GameConfig.qqLink);
		} else {
			openLink(GameConfig.link);
		}
	}

	private void openUpdateDownload() {
		// Chosen by handleSelection's update item when Cheats.platform is 3.
		openLink(GameConfig.appleStoreLink);
	}

	private void openUpdate() {
		// Chosen by the update item when Cheats.platform is 2, and by showStoreRequired's confirm.
		openLink(GameConfig.googleStoreLink);
	}

	private void showStoreRequired() {
		// Cancel and dismiss do nothing; only confirm opens the store link.
		PathManager.requestActionWith("需要到谷歌商店下载谷歌版才能评分", (byte) 9, new Callback2() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onDismiss() {
			}

			@Override
			public void onConfirm() {
				openUpdate();
			}
		});
	}

	private void rateGame() {
		// On failure, shows a message in Chinese, Japanese or English by language. On success,
		// offers the player community, and confirm calls openCommunity.
		BillingBridge.platform.requestRating(new Inventory() {
			@Override
			public void onFailure(String message) {
				if (ResourceLoader.getLanguage().equals("zh")) {
					PathManager.requestTarget("评分失败！");
				} else if (ResourceLoader.getLanguage().equals("ja")) {
					PathManager.requestTarget("評価に失敗しました！");
				} else {
					PathManager.requestTarget("Rating failed!");
				}
			}

			@Override
			public void onSuccess() {
				PathManager.requestActionWith(
						ResourceLoader.getLanguage().equals("zh") ? "感谢评分，现在前往玩家社区吗？"
								: (ResourceLoader.getLanguage().equals("ja")
										? "評価ありがとうございます! では、プレイヤーコミュニティに行きませんか?"
										: "Thanks for the rating! Now go to the player community?"),
						(byte) 9,
						new Callback2() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onDismiss() {
							}

							@Override
							public void onConfirm() {
								openCommunity();
							}
						});
			}
		});
	}

	private void handleSelection() {
		// Every branch compares against the same localized labels the constructor added, so a
		// label changed in one place must change in the other too.
		if (this.menu.getSelectedName().equals(LangText.localize("存储记录"))) {
			this.addChild(new ArchiveScreen((byte) 0, false));
		} else if (this.menu.getSelectedName().equals(LangText.localize("读取存档"))) {
			this.addChild(new ArchiveScreen((byte) 1, false));
		} else if (this.menu.getSelectedName().equals(LangText.localize("系统设置"))) {
			this.addChild(new SettingsScreen(1));
		} else if (this.menu.getSelectedName().equals(LangText.localize("玩家社区"))) {
			this.openCommunity();
		} else if (this.menu.getSelectedName().equals(LangText.localize("游戏评分"))) {
			// On this channel the Chinese tip rateTips[0] is shown for all languages. On confirm,
			// platform 3 rates directly and any other platform gets the store-required dialog.
			if (Cheats.altChannel) {
				PathManager.requestActionWith(GameConfig.rateTips[0], (byte) 9, new Callback2() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onConfirm() {
						if (Cheats.platform != 3) {
							showStoreRequired();
						} else {
							rateGame();
						}
					}
				});
			} else if (GameConfig.useRatingTips) {
				// Picks the tip by language: index 0 for zh, 2 for ja and 1 otherwise.
				String tip = GameConfig.rateTips[1];
				if (ResourceLoader.getLanguage().equals("zh")) {
					tip = GameConfig.rateTips[0];
				} else if (ResourceLoader.getLanguage().equals("ja")) {
					tip = GameConfig.rateTips[2];
				}
				PathManager.requestActionWith(tip, (byte) 9, new Callback2() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onConfirm() {
						rateGame();
					}
				});
			} else {
				this.rateGame();
			}
		} else if (this.menu.getSelectedName().startsWith(LangText.localize("更新版本"))) {
			if (Cheats.platform == 2) {
				this.openUpdate();
			} else if (Cheats.platform == 3) {
				this.openUpdateDownload();
			}
		} else if (this.menu.getSelectedName().equals(LangText.localize("删除账户"))) {
			PathManager.requestActionWith(LangText.localize("这将永久删除您所有的数据和存档，确认删除账户吗？"), (byte) 9,
					new Callback2() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public void onConfirm() {
							// Runs only after the player confirms the permanent-deletion prompt.
							GameState.deleteAccount();
						}
					});
		} else if (this.menu.getSelectedName().equals(LangText.localize("回主菜单"))) {
			// Uses requestAction with type 2 and no callback, unlike the Callback2 dialogs above.
			PathManager.requestAction(LangText.localize("确定回主菜单吗？"), (byte) 2);
		} else if (this.menu.getSelectedName().equals(LangText.localize("购买手柄"))) {
			addChild(new BuyScreen());
		}
	}

	/**
	 * 检查按键事件
	 * 
	 * @param code 按键码
	 * @return 始终返回true
	 */
	@Override
	public boolean canMove(int code) {
		// Input is offered to the super class first. Codes keyMenu, 8 and 10 activate the selected
		// item, 1 and 6 move within the menu, 11 calls notifyCallback, and any other code is
		// ignored. The method returns true in every case, so the key is treated as handled.
		if (super.canMove(code)) {
			return true;
		} else if (this.state == this.stateIdle) {
			if (code == KeyCodes.keyMenu || code == 8 || code == 10) {
				this.handleSelection();
			} else if (code != 1 && code != 6) {
				if (code == 11) {
					this.notifyCallback();
				}
			} else {
				this.menu.handleKey(code, true);
			}
		} else if (this.state == this.stateMenu) {
			// In stateMenu only the 挑战时间 item with code 11 does anything, setting state back to
			// stateIdle; every other item is a no-op.
			if (this.menu.getSelectedName().equals("游戏帮助")) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("系统设置"))) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("存储记录"))) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("读取存档"))) {
			} else if (this.menu.getSelectedName().equals("挑战时间") && code == 11) {
				this.state = this.stateIdle;
			}
		}

		return true;
	}

	/**
	 * 检查触摸事件
	 * 
	 * @param x 触摸x坐标
	 * @param y 触摸y坐标
	 * @return 始终返回true
	 */
	@Override
	public boolean canMoveTo(int x, int y) {
		if (super.canMoveTo(x, y)) {
			return true;
		} else if (this.state == this.stateIdle) {
			// Only a handlePress result of 2 activates the item; any other result is ignored here.
			if (this.menu.handlePress(x, y) == 2) {
				this.handleSelection();
			}
		} else if (this.state == this.stateMenu) {
			if (this.menu.getSelectedName().equals("游戏帮助")) {
			} else if (this.menu.getSelectedName().equals("制作人员")) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("系统设置"))) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("存储记录"))) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("读取存档"))) {
			}
		}

		return true;
	}

	public MainMenu2(int idx) {
		super();
		// The menu starts 10 px right of the content edge and 10 px below the bar. Its height
		// leaves room for the bottom buttons plus a 10 px margin.
		int menuX = this.getContentX() + 10;
		int menuY = getBarY() + 10;
		int menuWidth = Screen.width - 35;
		int menuHeight = Screen.height - menuY - this.getButtonsWidth() - 10;
		int buttonY = getBottomY();
		int buttonX = Screen.cameraX;
		int menuBtnRight = this.getButtonsWidth();
		int menuBtnY = this.getBottomY();
		String[] items = null;

		// Mode 1 adds save only if Cheats.allowSave and always adds load; modes 2 and 3 add
		// nothing. items stays null until the first appendString call.
		if (GameSave.isMode(1)) {
			if (Cheats.allowSave) {
				items = CommonUtil.appendString((String[]) null, LangText.localize("存储记录"));
			}

			items = CommonUtil.appendString(items, LangText.localize("读取存档"));
		} else if (GameSave.isMode(2)) {
		} else if (GameSave.isMode(3)) {
		}

		if (idx != defaultIndex) {
			items = CommonUtil.appendString(items, LangText.localize("系统设置"));
		}
		if (GameConfig.isCommunityVisible() || Cheats.altChannel) {
			items = CommonUtil.appendString(items, LangText.localize("玩家社区"));
		}
		if (GameConfig.isRatingVisible() || Cheats.altChannel) {
			items = CommonUtil.appendString(items, LangText.localize("游戏评分"));
		}
		if (GameConfig.showBuyController) {
			items = CommonUtil.appendString(items, LangText.localize("购买手柄"));
		}

		// Appears only when the installed version code is below the configured newest one. The
		// label is the localized text, a space, then the version name, with null turned into an
		// empty string.
		if ((Cheats.platform == 2) && (BillingBridge.platform.getVersionCode() < GameConfig.googleNewestVersion)) {
			items = CommonUtil.appendString(items,
					LangText.localize("更新版本") + " " + CommonUtil.nullToEmpty(GameConfig.googleNewestVersionName));
		}

		if ((Cheats.platform == 3) && (BillingBridge.platform.getVersionCode() < GameConfig.appleNewestVersion)) {
			items = CommonUtil.appendString(items,
					LangText.localize("更新版本") + " " + CommonUtil.nullToEmpty(GameConfig.appleNewestVersionName));
		}

		// The delete-account item is followed by a dash separator line. handleSelection matches no
		// branch for that line, so selecting it does nothing.
		if (Cheats.platform == 3 && !Cheats.altChannel) {
			items = CommonUtil.appendString(CommonUtil.appendString(items, LangText.localize("删除账户")),
					"\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		} else if (Cheats.platform == 2 && GameConfig.googleUseDeleteAccount) {
			items = CommonUtil.appendString(CommonUtil.appendString(items, LangText.localize("删除账户")),
					"\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
		}

		// Added unconditionally, so the menu always ends with return-to-main-menu and is never
		// empty.
		items = CommonUtil.appendString(items, LangText.localize("回主菜单"));

		this.menu = new MenuWidget((byte) 1, menuX, menuY, menuWidth, menuHeight, 5, CommonUtil.getMode() + 10, 10);
		this.menu.addItems(items);
	}

	/**
	 * @param state 状态
	 * @param x     x坐标
	 * @param y     y坐标
	 * @return 始终返回true
	 */
	@Override
	public boolean checkRange(int state, int x, int y) {
		super.checkRange(state, x, y);
		// The release is forwarded to the menu whatever super.checkRange returns.
		this.menu.release(x, y);
		return true;
	}

	/**
	 * 渲染界面，包括标题和按钮
	 * 
	 * @param g 图形上下文
	 */
	@Override
	public void render(Graphics g) {
		// The background and header are always drawn; the menu and bottom bar are drawn only in
		// stateIdle. super.render runs last, so whatever it draws lies over the menu.
		this.drawBackground(g);
		this.drawHeaderBar(g, 3);

		if (this.state == this.stateIdle) {
			this.menu.paint(g);
			this.drawBottomBar(g, (byte) 2);
		}

		super.render(g);
	}

	/**
	 * 检查点击事件
	 * 
	 * @param state 点击状态
	 * @param x     点击x坐标
	 * @param y     点击y坐标
	 * @return 始终返回true
	 */
	@Override
	public boolean checkHit(int state, int x, int y) {
		if (super.checkHit(state, x, y)) {
			return true;
		} else if (this.state == this.stateIdle) {
			// A drag scrolls the menu; only canMoveTo chooses.
			this.menu.drag(x, y);
		} else if (this.state == this.stateMenu) {
			if (this.menu.getSelectedName().equals("游戏帮助")) {
			} else if (this.menu.getSelectedName().equals("制作人员")) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("系统设置"))) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("存储记录"))) {
			} else if (this.menu.getSelectedName().equals(LangText.localize("读取存档"))) {
			}
		}

		return true;
	}

	/**
	 * @param state 状态
	 * @param x     x坐标
	 * @param y     y坐标
	 * @return 始终返回true
	 */
	@Override
	public boolean checkCollision(int state, int x, int y) {
		// The press reaches the menu only when the super class did not consume it.
		if (!super.checkCollision(state, x, y)) {
			this.menu.press(x, y);
		}
		return true;
	}
}
