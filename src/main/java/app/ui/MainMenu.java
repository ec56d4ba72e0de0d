/*
 * Runs the title screen and the main menu. It waits for a touch or key, then runs a chain of
 * startup requests through onResponse: announcement, app version, full resources, language pack,
 * login and game files. After that it shows a paged button menu for the story, survive and drive
 * modes. loadState moves from LOAD_WAIT_TOUCH to LOAD_LOADING on the first touch or key. Most
 * failed steps set it back to LOAD_WAIT_TOUCH, so the next touch restarts the chain from the
 * announcement. Each successful step sends the next NetworkClient request with this object as its
 * callback. The mode buttons are built only once the game files have arrived, and until then
 * showPage does nothing.
 */
package app.ui;

import drawing.CanvasImage;
import drawing.Graphics;
import app.core.CommonUtil;
import app.core.Log;
import app.core.ResourceLoader;
import app.core.StorageUtils;
import app.core.ZipExtractor;
import com.badlogic.gdx.Gdx;
import json.JsonArray;
import json.JsonObject;
import net.Callback2;
import net.ClickListener;
import net.KeyListener;
import net.PointerListener;
import net.PurchaseListener;
import net.ResponseCallback;
import platform.BillingBridge;
import platform.SizeFormatter;

/**
 * One object serves as the click listener of every button it creates and as the callback of almost
 * every request it sends. render draws each frame. checkCollision and canMove are where touches
 * and key codes arrive while the startup chain has not yet run.
 */
public class MainMenu extends BasePanel implements
		ClickListener, ResponseCallback, KeyListener,
		PointerListener {
	/**
	 * Static so that the static drawVersion can read it. initLayout fills it from the platform
	 * version name.
	 */
	static String versionName;// 版本
	private CanvasImage titleImage;
	private CanvasImage coverBackground2;
	private CanvasImage coverBackground1;
	/**
	 * Baseline of the status strip, set once in initLayout to the screen height minus three times
	 * CommonUtil.getMode(). render fills a 23 pixel band starting 2 pixels above it.
	 */
	private int textY;
	private int centerX;
	/**
	 * Drawn only while loadState is LOAD_LOADING. The startup steps and the download and unzip
	 * progress callbacks overwrite it so the strip shows the current step.
	 */
	String statusText = "";
	/**
	 * Zero means the blink has not started. render sets it to the current time on the first frame
	 * in LOAD_WAIT_TOUCH and again at each toggle.
	 */
	private long blinkStartTime;
	private boolean textVisible;
	/**
	 * Focus for the story part, survive and drive pages. showPage clears it on every page change,
	 * so these pages always start focused on their first button.
	 */
	Button2 focusedButton;// 焦点按钮
	/**
	 * Focus kept only for PAGE_MAIN. showPage never clears it, so returning to the main page
	 * restores the button that was last focused.
	 */
	Button2 mainFocusButton;//主菜单焦点按钮
	/**
	 * Focus kept only for PAGE_STORY_MODE. Like mainFocusButton, it survives page changes.
	 */
	Button2 storyFocusButton;//剧情模式焦点按钮
	/**
	 * Each array gives the key navigation order of one page, and its index 0 is the page's default
	 * focus. backButton sits in four of these arrays.
	 */
	private Button2[] mainButtons;
	private Button2[] surviveButtons;
	private Button2[] driveButtons;
	private Button2[] storyGameButtons;
	private Button2[] storyModeButtons;
	/**
	 * Holds the last child screen opened from the menu: settings, about or archive.
	 */
	private BasePanel currentScreen;
	Button2 facebookButton;
	Button2 googleButton;
	Button2 appleButton;
	/**
	 * Set when the About screen or the time travel archive is opened from a click. While it is
	 * true, isFinished does not redraw the main page, and key 55 does not open a second About
	 * screen.
	 */
	boolean aboutOpened;
	/**
	 * True from the ban dialog until it is cancelled, the unban purchase fails or its success
	 * dialog is dismissed. While it is true, checkCollision swallows touches so the startup chain
	 * does not restart under the dialog.
	 */
	boolean banDialogShown;
	Button2 aboutButton;
	private int defaultSpacing = 40;
	/**
	 * These are instance constants, not statics, so every check compares against this object's
	 * copies.
	 */
	public final byte LOAD_WAIT_TOUCH = 0;// 阶段0：等待点击屏幕
	public final byte LOAD_LOADING = 1;// 阶段1：加载中
	public final byte LOAD_MENU = 2;// 阶段2：菜单
	public final byte LOAD_STATE_3 = 3;
	public byte loadState;
	/**
	 * PAGE_NONE makes showPage keep only the corner buttons, with no mode buttons.
	 */
	public final byte PAGE_NONE = 0;
	public final byte PAGE_MAIN = 1;
	public final byte PAGE_STORY_PART = 2;
	public final byte PAGE_STORY_MODE = 3;
	public final byte PAGE_SURVIVE = 4;
	public final byte PAGE_DRIVE = 5;
	public byte menuPage;
	Button2 challengeButton;
	Button2 challengeRankingButton;
	Button2 surviveRankingButton;
	Button2 continueSurviveButton;
	Button2 newSurviveButton;
	Button2 backButton;
	Button2 storyModeButton;
	Button2 surviveModeButton;
	Button2 driveModeButton;
	Button2 setupButton;
	Button2 exitButton;
	Button2 storyGame1Button;
	Button2 storyGame2Button;
	Button2 newStoryButton;
	Button2 continueStoryButton;
	Button2 timeTravelButton;

	/**
	 * checkAppVersion runs first, so any cache clearing happens before initLayout loads the title
	 * images. The state starts at LOAD_WAIT_TOUCH, which makes the first touch or key start the
	 * network chain. The register call lets onEvent receive the third-party login replies.
	 */
	public MainMenu() {
		checkAppVersion();
		initLayout();
		loadState = LOAD_WAIT_TOUCH;// 默认阶段0：等待点击屏幕
		GameState2.initProducts();
		ReplyDispatcher.register(this);
	}

	/**
	 * Builds every mode button from a normal and a highlighted image, with this object as the
	 * listener for each. The two ranking buttons share one image pair. The arrays built at the end
	 * decide focus order. surviveButtons is rebuilt later in the survive click callback, depending
	 * on whether the server holds a survive record.
	 */
	private void createButtons() {
		CanvasImage storyModeImg = ViewUtil.loadImage("/touch2/btn_story_mode.png", -1);
		CanvasImage storyModeLight = ViewUtil.loadImage("/touch2/btn_story_mode_light.png", -1);
		CanvasImage surviveModeImg = ViewUtil.loadImage("/touch2/btn_survive_mode.png", -1);
		CanvasImage surviveModeLight = ViewUtil.loadImage("/touch2/btn_survive_mode_light.png", -1);
		CanvasImage driveModeImg = ViewUtil.loadImage("/touch2/btn_drive_mode.png", -1);
		CanvasImage driveModeLight = ViewUtil.loadImage("/touch2/btn_drive_mode_light.png", -1);
		CanvasImage setupImg = ViewUtil.loadImage("/touch2/btn_setup.png", -1);
		CanvasImage setupLight = ViewUtil.loadImage("/touch2/btn_setup_light.png", -1);
		CanvasImage exitImg = ViewUtil.loadImage("/touch2/btn_exit.png", -1);
		CanvasImage exitLight = ViewUtil.loadImage("/touch2/btn_exit_light.png", -1);
		CanvasImage backImg = ViewUtil.loadImage("/touch2/btn_back.png", -1);
		CanvasImage backLight = ViewUtil.loadImage("/touch2/btn_back_light.png", -1);
		CanvasImage storyGame1Img = ViewUtil.loadImage("/touch2/btn_story_game1.png", -1);
		CanvasImage storyGame1Light = ViewUtil.loadImage("/touch2/btn_story_game1_light.png", -1);
		CanvasImage storyGame2Img = ViewUtil.loadImage("/touch2/btn_story_game2.png", -1);
		CanvasImage storyGame2Light = ViewUtil.loadImage("/touch2/btn_story_game2_light.png", -1);
		CanvasImage newStoryImg = ViewUtil.loadImage("/touch2/btn_new_story.png", -1);
		CanvasImage newStoryLight = ViewUtil.loadImage("/touch2/btn_new_story_light.png", -1);
		CanvasImage continueStoryImg = ViewUtil.loadImage("/touch2/btn_continue_story.png", -1);
		CanvasImage continueStoryLight = ViewUtil.loadImage("/touch2/btn_continue_story_light.png", -1);
		CanvasImage timeTravelImg = ViewUtil.loadImage("/touch2/btn_time_travel.png", -1);
		CanvasImage timeTravelLight = ViewUtil.loadImage("/touch2/btn_time_travel_light.png", -1);
		CanvasImage newSurviveImg = ViewUtil.loadImage("/touch2/btn_new_survive.png", -1);
		CanvasImage newSurviveLight = ViewUtil.loadImage("/touch2/btn_new_survive_light.png", -1);
		CanvasImage continueSurviveImg = ViewUtil.loadImage("/touch2/btn_continue_survive.png", -1);
		CanvasImage continueSurviveLight = ViewUtil.loadImage("/touch2/btn_continue_survive_light.png", -1);
		CanvasImage challengeImg = ViewUtil.loadImage("/touch2/btn_challenge.png", -1);
		CanvasImage challengeLight = ViewUtil.loadImage("/touch2/btn_challenge_light.png", -1);
		CanvasImage rankingImg = ViewUtil.loadImage("/touch2/btn_ranking.png", -1);
		CanvasImage rankingLight = ViewUtil.loadImage("/touch2/btn_ranking_light.png", -1);
        storyModeButton = new Button2();
        storyModeButton.setNormalImage(storyModeImg);
        storyModeButton.setLightImage(storyModeLight);
        storyModeButton.setClickListener(this);
        surviveModeButton = new Button2();
        surviveModeButton.setNormalImage(surviveModeImg);
        surviveModeButton.setLightImage(surviveModeLight);
        surviveModeButton.setClickListener(this);
        driveModeButton = new Button2();
        driveModeButton.setNormalImage(driveModeImg);
        driveModeButton.setLightImage(driveModeLight);
        driveModeButton.setClickListener(this);
        setupButton = new Button2();
        setupButton.setNormalImage(setupImg);
        setupButton.setLightImage(setupLight);
        setupButton.setClickListener(this);
        exitButton = new Button2();
        exitButton.setNormalImage(exitImg);
        exitButton.setLightImage(exitLight);
        exitButton.setClickListener(this);
        storyGame1Button = new Button2();
        storyGame1Button.setNormalImage(storyGame1Img);
        storyGame1Button.setLightImage(storyGame1Light);
        storyGame1Button.setClickListener(this);
        storyGame2Button = new Button2();
        storyGame2Button.setNormalImage(storyGame2Img);
        storyGame2Button.setLightImage(storyGame2Light);
        storyGame2Button.setClickListener(this);
        newStoryButton = new Button2();
        newStoryButton.setNormalImage(newStoryImg);
        newStoryButton.setLightImage(newStoryLight);
        newStoryButton.setClickListener(this);
        continueStoryButton = new Button2();
        continueStoryButton.setNormalImage(continueStoryImg);
        continueStoryButton.setLightImage(continueStoryLight);
        continueStoryButton.setClickListener(this);
        timeTravelButton = new Button2();
        timeTravelButton.setNormalImage(timeTravelImg);
        timeTravelButton.setLightImage(timeTravelLight);
        timeTravelButton.setClickListener(this);
        backButton = new Button2();
        backButton.setNormalImage(backImg);
        backButton.setLightImage(backLight);
        backButton.setClickListener(this);
        newSurviveButton = new Button2();
        newSurviveButton.setNormalImage(newSurviveImg);
        newSurviveButton.setLightImage(newSurviveLight);
        newSurviveButton.setClickListener(this);
        continueSurviveButton = new Button2();
        continueSurviveButton.setNormalImage(continueSurviveImg);
        continueSurviveButton.setLightImage(continueSurviveLight);
        continueSurviveButton.setClickListener(this);
        surviveRankingButton = new Button2();
        surviveRankingButton.setNormalImage(rankingImg);
        surviveRankingButton.setLightImage(rankingLight);
        surviveRankingButton.setClickListener(this);
        challengeButton = new Button2();
        challengeButton.setNormalImage(challengeImg);
        challengeButton.setLightImage(challengeLight);
        challengeButton.setClickListener(this);
        challengeRankingButton = new Button2();
        challengeRankingButton.setNormalImage(rankingImg);
        challengeRankingButton.setLightImage(rankingLight);
        challengeRankingButton.setClickListener(this);
        // The array order matches the top-to-bottom placement in showPage, so moving to the next
        // index moves focus to the button drawn below.
        mainButtons = new Button2[]{storyModeButton, surviveModeButton, driveModeButton, setupButton, exitButton};
        storyGameButtons = new Button2[]{storyGame1Button, storyGame2Button, backButton};
        storyModeButtons = new Button2[]{newStoryButton, continueStoryButton, timeTravelButton, backButton};
        surviveButtons = new Button2[]{newSurviveButton, continueSurviveButton, surviveRankingButton, backButton};
        driveButtons = new Button2[]{challengeButton, challengeRankingButton, backButton};
	}

	/**
	 * Puts the gamepad listener in pad mode and opens the main page. Both enterGame and resumeMenu
	 * call it.
	 */
	private void startGameMenu() {
		GamepadListener.getInstance().setPadMode(true);
		loadState = LOAD_MENU;// 设置当前阶段为2：菜单
		showPage(PAGE_MAIN);
	}

	/**
	 * Sets focus only when the current page's focus field is null, so calling it on every key
	 * press in canMove is harmless. PAGE_MAIN uses mainFocusButton, PAGE_STORY_MODE uses
	 * storyFocusButton and the other pages share focusedButton. That is why canMove picks the
	 * field the same way.
	 */
	private void focusFirstButton() {
        if (menuPage == PAGE_MAIN) {
            if (mainFocusButton == null) {
            	mainFocusButton = mainButtons[0];
                mainFocusButton.setFocused(true);
            }
        } else if (menuPage == PAGE_STORY_PART) {
            if (focusedButton == null) {
            	focusedButton = storyGameButtons[0];
                focusedButton.setFocused(true);
            }
        } else if (menuPage == PAGE_STORY_MODE) {
            if (storyFocusButton == null) {
            	storyFocusButton = storyModeButtons[0];
                storyFocusButton.setFocused(true);
            }
        } else if (menuPage == PAGE_SURVIVE) {
            if (focusedButton == null) {
            	focusedButton = surviveButtons[0];
                focusedButton.setFocused(true);
            }
        } else if (menuPage == PAGE_DRIVE && focusedButton == null) {
        	focusedButton = driveButtons[0];
            focusedButton.setFocused(true);
        }
	}

	/**
	 * Until createButtons has run, storyModeButton is null. Any call made during loading, for
	 * example from isFinished, returns here without changing menuPage or the children.
	 */
	private void showPage(byte page) {
		if (storyModeButton == null) {
			return;
		}
		menuPage = page;
		// Every page is rebuilt from scratch. The old page's buttons and any screens added with
		// addChild are dropped, and the buttons for the new page are added again below.
		clearChildren();
		addChild(aboutButton);
		// At most one login button appears. Channels 1 and 2 show the Google button when
		// openGoogleLogin is set. Channel 3 shows the Apple button when openAppleLogin is set and
		// Gdx.app.getVersion() is at least 13. Both buttons share one corner position, so the
		// single choice keeps them from overlapping.
		if (GameConfig.openGoogleLogin && Cheats.channel == 2) {// 谷歌
			addChild(googleButton);
		} else if (Cheats.channel == 1 && GameConfig.openGoogleLogin) {
			addChild(googleButton);
		} else if (Cheats.channel == 3 && GameConfig.openAppleLogin
				&& Gdx.app.getVersion() >= 13) {// 苹果
			addChild(appleButton);
		}
		// Leaves only the about button and the login button, and keeps the current focus as it is.
		if (page == PAGE_NONE) {
			return;
		}

		// The main page stacks five buttons 30 pixels apart from y 180 to 300. The other pages
		// space their buttons 40 pixels apart.
		if (page == PAGE_MAIN) {
			storyModeButton.setPosition(Screen.width / 2, 180);
			surviveModeButton.setPosition(Screen.width / 2, 210);
			driveModeButton.setPosition(Screen.width / 2, 240);
			setupButton.setPosition(Screen.width / 2, 270);
			exitButton.setPosition(Screen.width / 2, 300);
			addChild(storyModeButton);
			addChild(surviveModeButton);
			addChild(driveModeButton);
			addChild(setupButton);
			addChild(exitButton);
		} else if (page == PAGE_STORY_PART) {
			storyGame1Button.setPosition(Screen.width / 2, 180);
			storyGame2Button.setPosition(Screen.width / 2, 220);
			backButton.setPosition(Screen.width / 2, 260);
			addChild(storyGame1Button);
			addChild(storyGame2Button);
			addChild(backButton);
		} else if (page == PAGE_STORY_MODE) {
			newStoryButton.setPosition(Screen.width / 2, 180);
			continueStoryButton.setPosition(Screen.width / 2, 220);
			timeTravelButton.setPosition(Screen.width / 2, 260);
			backButton.setPosition(Screen.width / 2, 300);
			addChild(newStoryButton);
			addChild(continueStoryButton);
			addChild(timeTravelButton);
			addChild(backButton);
		}else if (page == PAGE_SURVIVE) {
			// The continue button appears only when SurviveGame.hasSavedData() is true, and the
			// rest move up to close the gap. With a save the y values are 180, 220, 260 and 300.
			// Without one they are 180, 220 and 260.
			int localPlusOffset = 180;// 纵向位置
			newSurviveButton.setPosition(Screen.width / 2, localPlusOffset);
			addChild(newSurviveButton);
			localPlusOffset += 40;// 切换到第二个位置
			if (SurviveGame.hasSavedData()) {
				continueSurviveButton.setPosition(Screen.width / 2, localPlusOffset);
				addChild(continueSurviveButton);
				localPlusOffset += 40;// 切换到第三个位置
			}
			surviveRankingButton.setPosition(Screen.width / 2, localPlusOffset);
			addChild(surviveRankingButton);
			localPlusOffset = localPlusOffset + 40;// 切换到下一个位置
			backButton.setPosition(Screen.width / 2, localPlusOffset);
			addChild(backButton);
		} else if (page == PAGE_DRIVE) {
			challengeButton.setPosition(Screen.width / 2, 200);
			addChild(challengeButton);
			challengeRankingButton.setPosition(Screen.width / 2, 240);
			addChild(challengeRankingButton);
			backButton.setPosition(Screen.width / 2, 280);
			addChild(backButton);
		}
		// The shared focusedButton may still point at a button from the page just left. It is
		// unfocused and cleared so that focusFirstButton picks index 0 of the new page.
		if (this.focusedButton != null) {
			this.focusedButton.setFocused(false);
			this.focusedButton = null;
		}
		focusFirstButton();
	}

	/**
	 * Opens the difficulty screen for the challenge as a child drawn over the menu.
	 */
	private void openChallengeScreen() {
		addChild(new DifficultyScreen());
	}

	private void openNewSurviveScreen() {
		addChild(new DifficultyMenu());
	}

	/**
	 * Clears the resource cache when no app version has been stored, or when the installed version
	 * code is larger than the stored one. For example, stored "12" with installed 13 clears it,
	 * and stored "13" with installed 13 keeps it.
	 */
	private void checkAppVersion() {
		String str = ResourceLoader.getAppVersion();
		if (!str.equals("")) {
			int appVersion = CommonUtil.parseInt(str);
			int currentVersion = BillingBridge.platform.getVersionCode();
			if (currentVersion > appVersion) {
				ResourceLoader.clearCache();
			}
		} else {
			ResourceLoader.clearCache();
		}
	}

	/**
	 * Draws text anchored near the bottom right corner of the screen, such as "V" + versionName +
	 * "_" + channel. A "_" and the resource version are added only when GameConfig.version is not
	 * empty.
	 */
	public static void drawVersion(Graphics g) {
		if (!CommonUtil.isNullOrEmpty(GameConfig.version)) {
			CommonUtil.drawShadowText(g, "V" + versionName + "_" + Cheats.channel + "_" + GameConfig.version,
					Screen.width - 5, Screen.height - 2, 16777215, 0, 36);
		} else {
			CommonUtil.drawShadowText(g, "V" + versionName + "_" + Cheats.channel, Screen.width - 5,
					Screen.height - 2, 16777215, 0, 36);
		}
	}

	/**
	 * Searches the array of the given page for current by reference. Key code 6 returns the next
	 * entry and key code 1 the previous one. A null current returns index 0. At either end, for
	 * any other key code or when current is not in the array, it returns null, and canMove then
	 * leaves the focus in place. Example: on PAGE_MAIN with exitButton at index 4, key 6 gives
	 * null because 4 is not below length - 1, which is 4.
	 */
	private Button2 findAdjacentButton(int state, Button2 current, int keyCode) {
		if (state == PAGE_MAIN) {
			if (current == null) {
				return mainButtons[0];
			}
			for (int i = 0; i < mainButtons.length; i++) {
				if (mainButtons[i] == current) {
					if (keyCode == 6) {
						if (i < mainButtons.length - 1) {
							return mainButtons[i + 1];
						}
					} else if (keyCode == 1) {
						if (i > 0) {
							return mainButtons[i - 1];
						}
					}
				}
			}
		} else if (state == PAGE_STORY_PART) {
			if (current == null) {
				return storyGameButtons[0];
			}
			for (int i = 0; i < storyGameButtons.length; i++) {
				if (storyGameButtons[i] == current) {
					if (keyCode == 6) {
						if (i < storyGameButtons.length - 1) {
							return storyGameButtons[i + 1];
						}
					} else if (keyCode == 1) {
						if (i > 0) {
							return storyGameButtons[i - 1];
						}
					}
				}
			}
		} else if (state == PAGE_STORY_MODE) {
			if (current == null) {
				return storyModeButtons[0];
			}
			for (int i = 0; i < storyModeButtons.length; i++) {
				if (storyModeButtons[i] == current) {
					if (keyCode == 6) {
						if (i < storyModeButtons.length - 1) {
							return storyModeButtons[i + 1];
						}
					} else if (keyCode == 1) {
						if (i > 0) {
							return storyModeButtons[i - 1];
						}
					}
				}
			}
		} else if (state == PAGE_SURVIVE) {
			if (current == null) {
				return surviveButtons[0];
			}
			for (int i = 0; i < surviveButtons.length; i++) {
				if (surviveButtons[i] == current) {
					if (keyCode == 6) {
						if (i < surviveButtons.length - 1) {
							return surviveButtons[i + 1];
						}
					} else if (keyCode == 1) {
						if (i > 0) {
							return surviveButtons[i - 1];
						}
					}
				}
			}
		} else if (state == PAGE_DRIVE) {
			if (current == null) {
				return driveButtons[0];
			}
			for (int i = 0; i < driveButtons.length; i++) {
				if (driveButtons[i] == current) {
					if (keyCode == 6) {
						if (i < driveButtons.length - 1) {
							return driveButtons[i + 1];
						}
					} else if (keyCode == 1) {
						if (i > 0) {
							return driveButtons[i - 1];
						}
					}
				}
			}
		}
		return null;
	}

	private void exitApp() {
		BillingBridge.platform.exitApp();
	}

	/**
	 * Restores the saved cover choice into GameState.coverIndex, which render uses to pick the
	 * background. Only 0 and 1 draw a background. It loads the title art and the corner buttons,
	 * which exist before login, unlike the mode buttons. The Apple button uses the same image for
	 * both states, so focusing it changes nothing visible.
	 */
	private void initLayout() {
		String option_cover = StorageUtils.getGlobalPref("cover");
		if (option_cover != null) {
			GameState.coverIndex = CommonUtil.parseInt(option_cover);
		}
		coverBackground1 = ViewUtil.loadImage("/touch2/cover_back1.jpg", -1);
		coverBackground2 = ViewUtil.loadImage("/touch2/cover_back2.jpg", -1);
		titleImage = ViewUtil.loadImage("/touch2/title.png", -1);
		centerX = Screen.width / 2;
		textY = Screen.height - CommonUtil.getMode() * 3;
		CanvasImage aboutImg = ViewUtil.loadImage("/touch2/about.png", -1);
		CanvasImage aboutLight = ViewUtil.loadImage("/touch2/about_light.png", -1);
		aboutButton = new Button2();
		aboutButton.setNormalImage(aboutImg);
		aboutButton.setLightImage(aboutLight);
		aboutButton.setClickListener(this);
		aboutButton.setPosition(Screen.width - 35, 35);
		CanvasImage googleImg = ViewUtil.loadImage("/touch2/btn_google.png", -1);
		CanvasImage googleLight = ViewUtil.loadImage("/touch2/btn_google_light.png", -1);
		googleButton = new Button2();
		googleButton.setNormalImage(googleImg);
		googleButton.setLightImage(googleLight);
		googleButton.setClickListener(this);
		googleButton.setPosition(Screen.width - 35, 85);
		CanvasImage appleImg = ViewUtil.loadImage("/touch2/btn_apple.png", -1);
		appleButton = new Button2();
		appleButton.setNormalImage(appleImg);
		appleButton.setLightImage(appleImg);
		appleButton.setClickListener(this);
		appleButton.setPosition(Screen.width - 35, 85);
		CanvasImage facebookImg = ViewUtil.loadImage("/touch2/btn_facebook.png", -1);
		CanvasImage facebookLight = ViewUtil.loadImage("/touch2/btn_facebook_light.png", -1);
		facebookButton = new Button2();
		facebookButton.setNormalImage(facebookImg);
		facebookButton.setLightImage(facebookLight);
		facebookButton.setClickListener(this);
		facebookButton.setPosition(Screen.width - 35, 135);
		// Both values are read by drawVersion on every frame.
		MainMenu.versionName = BillingBridge.platform.getVersionName();
		GameConfig.version = ResourceLoader.getResVersion();
	}

	/**
	 * Leaves any running game, marks the game as entered and returns to the main page. It stops
	 * all music and sounds before starting the cover music, so nothing from the game keeps playing
	 * over the menu.
	 */
	public void enterGame() {
		GameScreen2.leaveGame();
		GameState.gameEntered = true;
		startGameMenu();
		loadState = LOAD_MENU;
		showPage(PAGE_MAIN);
		MusicManager.stopAll();
		SoundRegistry.stopAll();
		MusicManager.play(GameConfig.coverMusic);
	}

	/**
	 * Same return path as enterGame without touching the music. The download game file step uses
	 * it to show the menu for the first time, and plays the cover music itself afterwards.
	 */
	public void resumeMenu() {
		GameScreen2.leaveGame();
		startGameMenu();
		loadState = LOAD_MENU;
		showPage(PAGE_MAIN);
		focusFirstButton();
	}

	/**
	 * Handles every step of the startup chain and the account binding replies, selected by action.
	 * Each handled case returns true. Any exception, such as a JSON or encoding error, is printed
	 * and the method returns false with loadState unchanged. For the startup steps, "failed" and
	 * any other result code both show the server message and send loadState back to
	 * LOAD_WAIT_TOUCH.
	 */
	@Override
	public boolean onResponse(int action, boolean success, String msg,
			byte[] extra) {
		try {
			// A failed request shows its message. The Google and Apple binding requests leave
			// loadState alone because they are sent from the finished menu. Any other failed
			// request sends the screen back to waiting for a touch.
			if (!success) {// 请求失败
				PathManager.requestGo(msg);
				if (action != ActionCode.LOGIN_GOOGLE_ACCOUNT
						&& action != ActionCode.LOGIN_APPLE_ACCOUNT) {
					loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
				}
				return true;
			}
			// allow_enter_game is consulted only when the announcement has a message. The chain
			// then continues when the dialog is dismissed and the value is 1. With an empty
			// message the chain continues at once. Cheats.versionCheck decides whether the app
			// version check comes first or the chain skips to the full resource check.
			if (action == ActionCode.GET_ANNOUNCEMENT) {// 公告信息
				String jsonData = new String(extra, "UTF-8");
				JsonObject json = new JsonObject(jsonData);
				final int resultCode = json.getInt("result");
				if (resultCode == ResultCode.ok) {
					String msg2 = json.getString("msg");
					final int canEnterGame = json.getInt("allow_enter_game");
					// The backup domain fields are stored before the message is examined, so they
					// take effect even when the chain does not continue.
					Cheats.backupDomain = json.getString("backup_domain");
					Screen.debugMode = json.getInt("use_backup_domain") == 1;
					if (!msg2.equals("")) {
						PathManager.requestTargetWith(msg2, new Callback2() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onDismiss() {
								if (canEnterGame == 1) {
									if (Cheats.versionCheck) {
										statusText = LangText.localize("检查app版本")
												+ "...";
										try {
											Thread.sleep(1L);
										} catch (Exception e) {
										}
										NetworkClient.checkAppVersion(MainMenu.this);
									} else {
										NetworkClient.checkFullResVersion(MainMenu.this);
									}
								}
							}

							@Override
							public void onConfirm() {
							}
						});
					} else if (Cheats.versionCheck) {
						statusText = LangText.localize("检查app版本") + "...";
						try {
							Thread.sleep(1L);
						} catch (Exception e) {
						}
						NetworkClient.checkAppVersion(MainMenu.this);
					} else {
						NetworkClient.checkFullResVersion(MainMenu.this);
					}
					return true;
				}
				if (resultCode == ResultCode.failed) {
					String msg2 = json.getString("msg");
					PathManager.requestGo(msg2);
					loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
					return true;
				}
				PathManager.requestGo(json.getString("msg"));
				loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
				return true;
			}
			// A non-empty url means a newer app is available. Channel 1 downloads the installer
			// into the resource root folder and installs it when the "ready" dialog is dismissed.
			// Other channels only show the message: dismissing it exits the app, and confirm or
			// cancel returns to the touch prompt. An empty url moves on to the full resource
			// check.
			if (action == ActionCode.CHECK_APP_VER) {// 校验app版本
				String jsonData = new String(extra, "UTF-8");
				JsonObject json = new JsonObject(jsonData);
				final int resultCode = json.getInt("result");
				if (resultCode == ResultCode.ok) {
					String downloadUrl = json.getString("url");
					if (!downloadUrl.equals("")) {
						final String msg2 = json.getString("msg");
						if (Cheats.channel == 1) {
							if (!msg2.equals("")) {
								PathManager.requestGo(msg2);
							}
							final String apkPath = ResourceLoader
									.getRootFolder() + "/zombie_crisis.apk";
							FileDownloader.download(downloadUrl, apkPath,
									new FileDownloader.ProgressListener() {
										@Override
										public void onProgress(long downloaded,
												long total) {
											Log.debugLog("onDownloadProgress："
													+ downloaded + "/" + total);
											// The product is taken in long before the cast. For
											// example, 5,000,000 of 20,000,000 bytes gives
											// 500,000,000 / 20,000,000 = 25, shown as "(25%)".
											int progress = (int) (downloaded
													* 100 / total);
											statusText = LangText
													.localize("发现新版本，下载apk")
													+ "(" + progress + "%)";
											try {
												Thread.sleep(1L);
											} catch (Exception e) {
											}
										}

										@Override
										public void onComplete() {
											Log.debugLog("onDownloadFinish");
											PathManager.requestTargetWith(LangText.localize("准备安装"), new Callback2() {
												@Override
												public void onCancel() {
												}
												
												@Override
												public void onDismiss() {
													BillingBridge.platform
															.installApk(apkPath);
												}
												
												@Override
												public void onConfirm() {
												}
											});
										}

										@Override
										public void onError(String msg) {
											Log.debugLog("onDownloadFail,msg="
													+ msg);
											PathManager.requestGo(msg);
										}

									});
						} else {
							PathManager.requestTargetWith(msg2, new Callback2() {
								
								@Override
								public void onConfirm() {
									loadState = LOAD_WAIT_TOUCH;
								}
								
								@Override
								public void onDismiss() {
									loadState = LOAD_WAIT_TOUCH;
									exitApp();
								}
								
								@Override
								public void onCancel() {
									loadState = LOAD_WAIT_TOUCH;
								}
							});
						}
					} else {
						NetworkClient.checkFullResVersion(MainMenu.this);
					}
					return true;
				}
				if (resultCode == ResultCode.failed) {
					String msg2 = json.getString("msg");
					PathManager.requestGo(msg2);
					loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
					return true;
				}
				PathManager.requestGo(json.getString("msg"));
				loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
				return true;
			}
			// A non-empty url asks the player, showing the formatted file_size, before downloading
			// the full asset archive. Confirming downloads it, extracts it, stores the md5 from
			// this response and deletes the archive, then moves on to the language check. A
			// download or unzip error shows the message and repeats this same check, so the player
			// is asked again. Cancelling returns to the touch prompt, and an empty url skips
			// straight to the language check.
			if (action == ActionCode.CHECK_FULL_RES_VER) {// 完整包更新
				String jsonData = new String(extra, "UTF-8");
				JsonObject json = new JsonObject(jsonData);
				final int resultCode = json.getInt("result");
				if (resultCode == ResultCode.ok) {
					final String downloadUrl = json.getString("url");
					final String md5 = json.getString("md5");
					int fileSize = json.getInt("file_size");
					if (!downloadUrl.equals("")) {
						String sizeStr = SizeFormatter.format(fileSize);
						String message2 = LangText.localize("需要下载更新资料，大小") + "="
								+ sizeStr;
						PathManager.requestActionWith(message2, (byte) 9,
								new Callback2() {

									@Override
									public void onDismiss() {
										
									}

									@Override
									public void onConfirm() {
										final String zipPath = ResourceLoader
												.getRootFolder()
												+ "/full_assets.zip";
										FileDownloader
												.download(downloadUrl, zipPath,
														new FileDownloader.ProgressListener() {
															@Override
															public void onProgress(
																	long downloaded,
																	long total) {
																Log
																		.debugLog("onDownloadProgress："
																				+ downloaded
																				+ "/"
																				+ total);
																long progress = downloaded
																		* 100
																		/ total;
																String downloadStr = SizeFormatter
																		.format(downloaded);
																String totalStr = SizeFormatter
																		.format(total);
																// Shows the downloaded and total sizes instead of a
																// percentage, both formatted by SizeFormatter.
																statusText = LangText
																		.localize("下载资源")
																		+ "("
																		+ downloadStr
																		+ "/"
																		+ totalStr
																		+ ")";
																try {
																	Thread
																			.sleep(1L);
																} catch (Exception e) {
																}
															}

															@Override
															public void onComplete() {
																Log
																		.debugLog("onDownloadFinish");
																// 下载完成后解压
																ResourceLoader
																		.startDownload(
																				zipPath,
																				new ZipExtractor.ExtractListener() {
																					@Override
																					public void onFinished() {
																						Log
																								.debugLog("onUnzipFinish");
																						// The md5 file is written only after extraction has
																						// finished, so it is never written for an archive
																						// that failed to unpack. The archive is then deleted
																						// before the next request starts.
																						ResourceLoader
																								.writeFile(
																										ResourceLoader
																												.getRootFolder()
																												+ "/full_md5.txt",
																										md5
																												.getBytes());
																						ResourceLoader
																								.removeFile(zipPath);
																						NetworkClient
																								.checkLangResVersion(MainMenu.this);
																					}

																					@Override
																					public void onProgress(
																							int current,
																							int total) {
																						// The percentage of entries extracted, in int
																						// arithmetic. For example, 30 of 120 gives 3000 /
																						// 120 = 25.
																						int sign = (current * 100)
																								/ total;
																						statusText = LangText
																								.localize("解压资源")
																								+ "("
																								+ sign
																								+ "%)";
																						try {
																							Thread
																									.sleep(1L);
																						} catch (Exception e) {
																						}
																					}
																					
																					@Override
																					public void onError(
																						String msg) {
																						Log
																								.debugLog("onUnzipFail,msg="
																										+ msg);
																						PathManager
																								.requestGo(msg);
																						NetworkClient
																								.checkFullResVersion(MainMenu.this);
																					}
																				});
															}

															@Override
															public void onError(
																	String msg) {
																Log
																		.debugLog("onDownloadFail,msg="
																				+ msg);
																PathManager
																		.requestGo(msg);
																NetworkClient
																		.checkFullResVersion(MainMenu.this);
															}

														});
									}

									@Override
									public void onCancel() {
										loadState = LOAD_WAIT_TOUCH;
									}
								});
					} else {
						NetworkClient.checkLangResVersion(MainMenu.this);
					}
					return true;
				}
				if (resultCode == ResultCode.failed) {
					String message3 = json.getString("msg");
					PathManager.requestGo(message3);
					loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
					return true;
				}
				PathManager.requestGo(json.getString("msg"));
				loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
				return true;
			}
			// Same shape as the full resource step, with the language archive and lang_md5.txt.
			// Success, or an empty url, continues to login. Errors repeat the language check, and
			// cancelling returns to the touch prompt.
			if (action == ActionCode.CHECK_LANG_RES_VER) {// 语言包更新
				String jsonData = new String(extra, "UTF-8");
				JsonObject json = new JsonObject(jsonData);
				final int result = json.getInt("result");
				if (result == ResultCode.ok) {
					final String str2 = json.getString("url");
					final String md5 = json.getString("md5");
					int fileSize = json.getInt("file_size");
					if (!str2.equals("")) {
						String sizeStr = SizeFormatter.format(fileSize);
						String message3 = LangText.localize("需要下载语言包，大小") + "="
								+ sizeStr;
						PathManager.requestActionWith(message3, (byte) 9,
								new Callback2() {

									@Override
									public void onDismiss() {
										
									}

									@Override
									public void onConfirm() {
										final String zipPath = ResourceLoader
												.getRootFolder()
												+ "/lang_assets.zip";
										FileDownloader
												.download(str2, zipPath,
														new FileDownloader.ProgressListener() {
															@Override
															public void onProgress(
																	long downloaded,
																	long total) {
																Log
																		.debugLog("onDownloadProgress："
																				+ downloaded
																				+ "/"
																				+ total);
																String downloadStr = SizeFormatter
																		.format(downloaded);
																String totalStr = SizeFormatter
																		.format(total);
																statusText = LangText
																		.localize("下载资源")
																		+ "("
																		+ downloadStr
																		+ "/"
																		+ totalStr
																		+ ")";
																try {
																	Thread
																			.sleep(1L);
																} catch (Exception e) {
																}
															}

															@Override
															public void onComplete() {
																Log
																		.debugLog("onDownloadFinish");
																// 下载完成后解压
																ResourceLoader
																		.startDownload(
																				zipPath,
																				new ZipExtractor.ExtractListener() {
																					@Override
																					public void onFinished() {
																						Log
																								.debugLog("onUnzipFinish");
																						ResourceLoader
																								.writeFile(
																										ResourceLoader
																												.getRootFolder()
																												+ "/lang_md5.txt",
																										md5
																												.getBytes());
																						ResourceLoader
																								.removeFile(zipPath);
																						NetworkClient
																								.login(MainMenu.this);
																					}

																					@Override
																					public void onProgress(
																							int current,
																							int total) {
																						int rate = (current * 100)
																								/ total;
																						statusText = LangText
																								.localize("解压资源")
																								+ "("
																								+ rate
																								+ "%)";
																						try {
																							Thread
																									.sleep(1L);
																						} catch (Exception e) {
																						}
																					}
																					
																					@Override
																					public void onError(
																						String msg) {
																						Log
																								.debugLog("onUnzipFail,msg="
																										+ msg);
																						PathManager
																								.requestGo(msg);
																						NetworkClient
																								.checkLangResVersion(MainMenu.this);
																					}
																				});
															}

															@Override
															public void onError(
																	String msg) {
																Log
																		.debugLog("onDownloadFail,msg="
																				+ msg);
																PathManager
																		.requestGo(msg);
																NetworkClient
																		.checkLangResVersion(MainMenu.this);
															}

														});
									}

									@Override
									public void onCancel() {
										loadState = LOAD_WAIT_TOUCH;
									}
								});
					} else {
						// The status text is set after the login request has been sent. It is
						// shown until the login response replaces it or resets the state.
						NetworkClient.login(MainMenu.this);
						this.statusText = LangText.localize("登录中") + "...";
						Thread.sleep(1L);
					}
					return true;
				}
				if (result == ResultCode.failed) {
					String message4 = json.getString("msg");
					PathManager.requestGo(message4);
					loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
					return true;
				}
				PathManager.requestGo(json.getString("msg"));
				loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
				return true;
			}
			// On success it stores the player id, password, token, name and the other server
			// fields, saves the account and applies the server data. It then writes the current
			// version code to app_ver.txt in the resource root. The survive record is requested
			// with its own callback, the SDK is started and the login event logged, and finally
			// the game files are requested. That request is the next link in the chain.
			if (action == ActionCode.LOGIN) {// 登录
				String jsonData = new String(extra, "UTF-8");
				JsonObject json = new JsonObject(jsonData);
				int result = json.getInt("result");
				if (result == ResultCode.ok) {
					GameState.playerId = json.getInt("player_id");// 用户id
					GameState.password = json.getString("password");// 密码
					GameState.statusText = json.getString("token");// token
					GameState.cachedText = json.getString("player_name");// 昵称
					GameState.coinCap = json.getInt("diamond_exchange_amount");
					GameState.mazeRank = json.getInt("maze_rank");
					// 迷宫区的层数
					GameState.saveAccount();
					GameState.applyServerData(json);
					// 保存当前的app版本号
					ResourceLoader.writeFile(
							ResourceLoader.getRootFolder() + "/app_ver.txt", String
									.valueOf(BillingBridge.platform.getVersionCode())
									.getBytes());
					Thread.sleep(1L);
					GameSave.initStories();
					// Sets GameState2.debugMode from the survive record. "ok" gives true, "no
					// record" falls back to the local save check, and any other code gives false.
					// A failed request or an exception returns false and leaves the flag as it
					// was.
					NetworkClient.loadSurvive(new ResponseCallback() {
						@Override
						public boolean onResponse(int action, boolean success,
								String msg, byte[] extra) {
							if (success) {
								try {
									String jsonData = new String(extra,
											"UTF-8");
									JsonObject json = new JsonObject(jsonData);
									int result = json.getInt("result");
									if (result == ResultCode.ok) {
										GameState2.debugMode = true;
										return true;
									}
									if (result == ResultCode.noRecord) {
										// 没有存档
										GameState2.debugMode = SurviveGame.hasSavedData();
										return true;
									}
									GameState2.debugMode = false;
									return true;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return false;
						}
					});
					// The SDK is initialised, billing is set up and the SDK started before the
					// login event is logged with the player id.
					BillingBridge.sdk.initSdk();
					BillingBridge.sdk.initBilling();
					BillingBridge.sdk.start();
					BillingBridge.sdk.logEvent("af_login", "player_id", String
							.valueOf(GameState.playerId));
					Thread.sleep(1L);
					NetworkClient.downloadGameFile(MainMenu.this);
					return true;
				}
				if (result == ResultCode.failed) {
					String msg3 = json.getString("msg");
					PathManager.requestGo(msg3);
					loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
					return true;
				}
				// A banned account gets a dialog that offers the unban purchase. banDialogShown
				// blocks the touch restart until the dialog is cancelled or the purchase ends.
				// loadState is set to LOAD_WAIT_TOUCH at once, but touches stay swallowed while
				// the flag is set.
				if (result == ResultCode.banned) {
					banDialogShown = true;
					String msgx = json.getString("msg");
					PathManager.requestActionWith(msgx
							+ LangText.localize("是否执行解封操作？"), (byte) 9,
							new Callback2() {
								@Override
								public void onCancel() {
									Log.debugLog("onMessageCancelPressed()");
									banDialogShown = false;
								}

								@Override
								public void onDismiss() {
									Log.debugLog("onMessageClose()");
								}

								@Override
								public void onConfirm() {
									// 解封
									BillingManager.getInstance().startPurchase(GameState2.unbanProduct.packageName, MainMenu.this);
								}
							});
					loadState = LOAD_WAIT_TOUCH;
					return true;
				}
				String msg2 = json.getString("msg");
				PathManager.requestGo(LangText.localize("login failed") + ",code="
						+ result + ",msg=" + msg2);
				loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
				return true;
			}
			// Each of the three preference groups is cleared and then refilled from the matching
			// array. Keys are the lowercased file_name, so two names that differ only in case
			// share one key and the later entry wins. The loaders run after the preferences are
			// filled. createButtons must run before resumeMenu, because showPage returns early
			// while the mode buttons are null.
			if (action == ActionCode.DOWNLOAD_GAME_FILE) {// 加载游戏配置文件
				String jsonData = new String(extra, "UTF-8");
				JsonObject json = new JsonObject(jsonData);
				int result = json.getInt("result");
				if (result == ResultCode.ok) {
					StorageUtils.clearPrefs("global_conf");
					StorageUtils.clearPrefs("game1_conf");
					StorageUtils.clearPrefs("game2_conf");
					JsonArray config1 = json.getArray("global_files");
					for (int i = 0; i < config1.length(); i++) {
						JsonObject item = (JsonObject) config1.getObject(i);
						String key = item.getString("file_name");
						key = key.toLowerCase();
						String value = item.getString("file_content");
						StorageUtils.putEncryptedPref("global_conf", key, value);
					}
					JsonArray config2 = json.getArray("game1_files");
					for (int i = 0; i < config2.length(); i++) {
						JsonObject item = (JsonObject) config2.getObject(i);
						String key = item.getString("file_name");
						key = key.toLowerCase();
						String value = item.getString("file_content");
						StorageUtils.putEncryptedPref("game1_conf", key, value);
					}
					JsonArray config3 = json.getArray("game2_files");
					for (int i = 0; i < config3.length(); i++) {
						JsonObject item = (JsonObject) config3.getObject(i);
						String key = item.getString("file_name");
						key = key.toLowerCase();
						String value = item.getString("file_content");
						StorageUtils.putEncryptedPref("game2_conf", key, value);
					}
					GameConfig.loadGlobalConfig();// 加载全局配置信息
					LangText.loadLangTable();
					LocalPriceConfig.loadLocalPrices();
					Screen.showHints = LocalPriceConfig.useLocalPrice();
					BillingConfig.loadTips();
					GameState2.binNames = LangText.getEnabledLanguages();
					GameState2.mapNames = LangText.getLanguageNames();
					GameDataLoader.loadDataTables();// 加载游戏数据表
					statusText = LangText.localize("加载公共资源") + "...";
					Thread.sleep(1L);
					ViewUtil.loadNumberImages();
					UiIcons.loadIcons();
					statusText = LangText.localize("加载音乐资源") + "...";
					GameDataLoader.loadMusic();
					SoundRegistry.loadSounds();
					MusicManager.loadAll();
					GameDataLoader.loadEnemyArea();
					GameDataLoader.loadEnemyAttacks();
					createButtons();
					if (GameConfig.allowRequestAtt) {
						// postStartup is queued with Gdx.app.postRunnable, so it runs on the
						// libGDX rendering thread and not inside this callback. It is queued only
						// when GameConfig.allowRequestAtt is set.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								BillingBridge.sdk.postStartup();
							}

						});
					}
					resumeMenu();
					Thread.sleep(1L);
					MusicManager.play(GameConfig.coverMusic);
					return true;
				}
				if (result == ResultCode.failed) {
					String str3 = json.getString("msg");
					PathManager.requestGo(str3);
					loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
					return true;
				}
				String errorMsg = "load game config file failed,code=" + result + ",msg="
						+ json.getString("msg");
				PathManager.requestGo(errorMsg);
				loadState = LOAD_WAIT_TOUCH;// 设置阶段0：等待点击屏幕
				return true;
			}
			// "ok" stores the Google user name and confirms the current player id. "alreadyBound"
			// offers to switch to the player the Google account was bound to before. Confirming
			// replaces the stored id and password, clears the menu children and reruns the login
			// step, which reaches the menu again through the game file download. The third result
			// code stores the name and shows the server message. Any other code only shows the
			// message.
			if (action == ActionCode.LOGIN_GOOGLE_ACCOUNT) {// 绑定谷歌账号
				String str2 = new String(extra, "UTF-8");
				JsonObject json = new JsonObject(str2);
				int code = json.getInt("result");
				int usePlayerId;
				String usePassword;
				if (code == ResultCode.ok) {
					GameState.googleUserName = json
							.getString("google_user_name");// 谷歌用户名
					GameState.saveAccount();
					PathManager.requestPath(LangText.localize("已经绑定过你的账号") + " "
							+ GameState.playerId, true);
					return true;
				}
				if (code == ResultCode.alreadyBound) {
					usePlayerId = json.getInt("player_id");
					usePassword = json.getString("password");
					GameState.googleUserName = json
							.getString("google_user_name");
					// VIP level is reset before the switch so the level of the current account
					// does not carry over to the other one. The login response then supplies the
					// new account's data.
					GameState.vipLevel = 0;
					PathManager.requestActionWith(LangText
							.localize("将重新登录到你之前绑定的账号")
							+ " " + usePlayerId, (byte) 9, new Callback2() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public void onConfirm() {
							GameState.playerId = usePlayerId;
							GameState.password = usePassword;
							loadState = LOAD_LOADING;// 设置当前阶段为1：加载中
							clearChildren();
							statusText = LangText.localize("登录中") + "...";
							NetworkClient.login(MainMenu.this);
						}
					});
					return true;
				}
				if (code == ResultCode.googleBindResult) {
					String str3 = json.getString("msg");
					GameState.googleUserName = json
							.getString("google_user_name");
					GameState.saveAccount();
					PathManager.requestPath(str3, true);
					return true;
				}
				PathManager.requestPath(json.getString("msg"), true);
				return true;
			}
			// Follows the same rules as the Google branch above, but uses the Apple user name and
			// the Apple bind result code.
			if (action == ActionCode.LOGIN_APPLE_ACCOUNT) {// 绑定苹果账号
				String jsonData = new String(extra, "UTF-8");
				JsonObject json = new JsonObject(jsonData);
				int result = json.getInt("result");
				int usePlayerId;

				String usePassword;
				if (result == ResultCode.ok) {
					GameState.appleUserName = json.getString("apple_user_name");// 用户名
					GameState.saveAccount();
					PathManager.requestPath(LangText.localize("已经绑定过你的账号") + " "
							+ GameState.playerId, true);
					return true;
				}
				if (result == ResultCode.alreadyBound) {
					usePlayerId = json.getInt("player_id");
					usePassword = json.getString("password");
					GameState.appleUserName = json.getString("apple_user_name");
					GameState.vipLevel = 0;
					PathManager.requestActionWith(LangText
							.localize("将重新登录到你之前绑定的账号")
							+ " " + usePlayerId, (byte) 9, new Callback2() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public void onConfirm() {
							GameState.playerId = usePlayerId;
							GameState.password = usePassword;
							loadState = LOAD_LOADING;// 设置当前阶段为1：加载中
							clearChildren();
							statusText = LangText.localize("登录中") + "...";
							NetworkClient.login(MainMenu.this);
						}
					});
					return true;
				}
				if (result == ResultCode.appleBindResult) {
					String msgCode = json.getString("msg");
					GameState.appleUserName = json.getString("apple_user_name");
					GameState.saveAccount();
					PathManager.requestPath(msgCode, true);
					return true;
				}
				PathManager.requestPath(json.getString("msg"), true);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Reply type TYPE_FIRST carries a Google token, which is sent to bind the Google account.
	 * TYPE_SECOND forwards the whole Apple data object. Either reply comes back through onResponse
	 * under its own action code.
	 */
	@Override
	public void onEvent(ServerReply event) {
		int status = event.type;
		if (status == ServerReply.TYPE_FIRST) {// 谷歌
			String token = event.data.getString("token");
			NetworkClient.loginGoogleAccount(token, this);
		} else if (status == ServerReply.TYPE_SECOND) {// Apple
			JsonObject json = event.data;
			NetworkClient.loginAppleAccount(json, this);
		}
	}

	/**
	 * A rank 4 product raises the VIP level to 2 and shows a congratulation, but only when its
	 * package name is one of the three ids compared here. Any other rank 4 product changes
	 * nothing. The unban product shows a notice, and dismissing it lifts the touch block and
	 * returns to the touch prompt, so the next touch restarts the startup chain.
	 */
	@Override
	public void deliverProduct(String productId, boolean success) {
		ChannelInfo product = BillingManager.findProduct(productId);
		if (product.rank == 4) {//VIP商品
			byte newLevel = 0;
			StringBuffer msg = new StringBuffer();
			if (product.packageName.equals("com.examplestudio.zombiecrisis.pvip")) {
				newLevel = 2;
				msg.append(LangText.localize("恭喜你已成为永久的至尊VIP用户") + "！");
			} else if (product.packageName.equals("com.examplestudio.zombiecrisis.upgrade2svip")) {
				newLevel = 2;
				msg.append(LangText.localize("恭喜你已成为永久的至尊VIP用户") + "！");
			} else if (product.packageName.equals("com.parapixgame.zombiecrisis.svip")) {
				newLevel = 2;
				msg.append(LangText.localize("恭喜你已成为永久的至尊VIP用户") + "！");
			}
			if (newLevel == 2) {
				PathManager.requestPath(msg.toString(), true);
				GameState.raiseVipLevel(newLevel);
			}
		} else if (productId.equals("com.examplestudio.zombiecrisis.unban")) {
			PathManager.requestTargetWith(LangText.localize("账号解封成功，请勿再使用作弊手段！"), new Callback2() {
				
				@Override
				public void onConfirm() {
					
				}
				
				@Override
				public void onDismiss() {
					banDialogShown=false;
					loadState = LOAD_WAIT_TOUCH;
				}
				
				@Override
				public void onCancel() {
					
				}
			});
		}
	}

	/**
	 * Dispatches each button by reference. Mode buttons set GameState2.stage and GameSave's mode,
	 * then change page or start a game flow. Buttons that open a screen add it as a child.
	 * Purchases and logins first ask the player in a dialog.
	 */
	@Override
	public void onButtonClicked(Actor button) {
		if (button == storyModeButton) {//进入剧情模式
			// The stored "dirMode" preference wins, and MapController.activeMode is the fallback.
			// The survive callback below repeats the same choice.
			if (StorageUtils.getGlobalPref("dirMode") != null) {
				MapController.state = CommonUtil.parseByte(StorageUtils
						.getGlobalPref("dirMode"));
			} else {
				MapController.state = MapController.activeMode;
			}
			GameSave.setMode(1);
			showPage(PAGE_STORY_PART);
		} else if (button == storyGame1Button) {
			GameState2.stage = 1;
			showPage(PAGE_STORY_MODE);
		} else if (button == storyGame2Button) {
			GameState2.stage = 2;
			showPage(PAGE_STORY_MODE);
		} else if (button == surviveModeButton) {// 进入生存模式
			GameState2.stage = 1;
			// A locked survive button only shows a notice. Otherwise the server record decides the
			// page layout. With a record, the saved data and its survive_id are stored and
			// continue is added to the focus order. Without one, the saved data is set to null and
			// continue is left out. Either way the focus order matches what showPage places. A
			// parse error is shown to the player and the page is not changed.
			if (surviveModeButton.isLocked()) {
				PathManager.requestTarget(LangText.localize("生存模式需要剧情模式通关后开启！"));
			} else {
				GameDataLoader.resetModeData();
				NetworkClient.loadSurvive(new ResponseCallback() {
					@Override
					public boolean onResponse(int action, boolean success,
							String msg, byte[] extra) {
						if (success) {
							try {
								String jsonData = new String(extra, "UTF-8");
								JsonObject json = new JsonObject(jsonData);
								int resultCode = json.getInt("result");
								String resultDesc = json.getString("msg");
								if (resultCode == ResultCode.ok) {
									SurviveGame.savedData = json.getString("record");// 存档
									JsonObject saveObj = new JsonObject(
											SurviveGame.savedData);
									int scene = saveObj.getInt("survive_id");
									PathTables.setMode(scene);
									surviveButtons = new Button2[] { newSurviveButton, continueSurviveButton, surviveRankingButton, backButton };
								} else {
									SurviveGame.savedData = null;
									surviveButtons = new Button2[] { newSurviveButton, surviveRankingButton, backButton };
								}
								if (StorageUtils.getGlobalPref("dirMode") != null) {
									MapController.state = CommonUtil
											.parseByte(StorageUtils
													.getGlobalPref("dirMode"));
								} else {
									MapController.state = MapController.activeMode;
								}
								GameSave.setMode(2);
								showPage(PAGE_SURVIVE);
							} catch (Exception e) {
								e.printStackTrace();
								PathManager.requestGo(e.toString());
							}
							return true;
						}
						return false;
					}
				});
			}
		} else if (button == driveModeButton) {// 进入驾驶模式
			GameState2.stage = 1;
			if (driveModeButton.isLocked()) {
				PathManager.requestTarget(LangText.localize("驾驶模式需要剧情模式通关后开启！"));
			} else {
				GameSave.setMode(3);
				showPage(PAGE_DRIVE);
			}
		} else if (button == setupButton) {
			currentScreen = new SettingsScreen(0);
			addChild(currentScreen);
		} else if (button == challengeButton) {
			GameState2.stage = 1;
			GameDataLoader.initGameSet();
			openChallengeScreen();
		} else if (button == challengeRankingButton) {
			GameState2.stage = 1;
			GameFlow.startNewGame();
		} else if (button == surviveRankingButton) {
			GameState2.stage = 1;
			GameFlow.startTutorial();
		} else if (button == exitButton) {
			PathManager.requestActionWith(LangText.localize("确定退出游戏吗？"),
					(byte) 9, new Callback2() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public void onConfirm() {
							exitApp();
						}
					});
		} else if (button == newStoryButton) {
			GameState.newGamePlus = false;
			if (GameState2.stage == 2) {
				// && binds tighter than ||, so this is three separate channel tests. Channel 1, 2
				// or 3 offers inheritance when its own config flag is set, and channel 3 also
				// needs GameConfig.isAppleVipEnabled().
				if (Cheats.channel == 1 && GameConfig.googleOpenInherit
						|| Cheats.channel == 2
						&& GameConfig.cnOpenInherit
						|| Cheats.channel == 3
						&& GameConfig.appleOpenInherit
						&& GameConfig.isAppleVipEnabled()) {
					String message4 = LangText.localize("要继承一代存档数据吗？");
					PathManager.requestActionWith(message4, (byte) 9,
							new Callback2() {
								@Override
								public void onCancel() {
									GameFlow.checkTurnResult();
								}

								@Override
								public void onDismiss() {
								}

								@Override
								public void onConfirm() {
									// Inheriting a save needs the VIP level to be 2. Otherwise the
									// player is offered an upgrade. On channel 3 that is one
									// product. Elsewhere level 0 buys one product and level 1 the
									// upgrade product, and any other level starts no purchase.
									if (GameState.hasVip()
											&& GameState.vipLevel == 2) {
										GameState2.inheriting = true;
										currentScreen = new ArchiveScreen(
												(byte) 1, true);
										addChild(currentScreen);
									} else {
										PathManager
												.requestActionWith(
														LangText
																.localize("只有至尊VIP可以使用继承存档功能，需要升级为至尊VIP吗？"),
														(byte) 9, new Callback2() {
															@Override
															public void onCancel() {
															}

															@Override
															public void onDismiss() {
															}
	
															@Override
															public void onConfirm() {
																if (Cheats.channel == 3) {// iOS
																	BillingManager.getInstance().startPurchase(
																			"com.parapixgame.zombiecrisis.svip", MainMenu.this);
																} else {// android
																	int vipLevel = GameState.vipLevel;
																	if (vipLevel == 0) {
																		BillingManager.getInstance().startPurchase("com.examplestudio.zombiecrisis.pvip", MainMenu.this);
																	} else if (vipLevel == 1) {
																		BillingManager.getInstance().startPurchase("com.examplestudio.zombiecrisis.upgrade2svip", MainMenu.this);
																	}
	
																}
	
															}
	
														});
									}
								}
							});
				} else {
					GameFlow.checkTurnResult();
				}
			} else {
				GameFlow.checkTurnResult();
			}
		} else if (button == continueStoryButton) {
			GameState.newGamePlus = false;
			currentScreen = new ArchiveScreen((byte) 1, true);
			addChild(currentScreen);
		} else if (button == newSurviveButton) {
			SurviveGame.loadSaved = false;
			openNewSurviveScreen();
		} else if (button == continueSurviveButton) {
			SurviveGame.loadSaved = true;
			GameFlow.checkTurnResult();
		} else if (button == backButton) {
			if (menuPage == PAGE_STORY_MODE) {
				showPage(PAGE_STORY_PART);
			} else {
				showPage(PAGE_MAIN);
			}
		} else if (button == aboutButton) {
			currentScreen = new AboutScreen();
			addChild(currentScreen);
			aboutOpened = true;
		} else if (button == googleButton) {
			String msg = LangText.localize("确定绑定谷歌账号吗？");
			// The prompt depends on whether a Google user name is already stored: a first login,
			// or a login again.
			String msg2 = CommonUtil.isNullOrEmpty(GameState.googleUserName) ? LangText.localize("确定登录谷歌账号吗？") : LangText.localize("重新登录谷歌账号吗？");
			PathManager.requestActionWith(msg2, (byte) 9, new Callback2() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public void onConfirm() {
							PathManager.requestTarget(LangText.localize("登录谷歌中..."));
							BillingBridge.sdk.googleLogin();
						}
			});
		} else if (button == appleButton) {
			String msg = LangText.localize("确定绑定苹果账号吗？");
			String msg2 = CommonUtil.isNullOrEmpty(GameState.appleUserName) ? LangText.localize("确定登录苹果账号吗？") : LangText.localize("重新登录苹果账号吗？");
			PathManager.requestActionWith(msg2, (byte) 9, new Callback2() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onDismiss() {
						}

						@Override
						public void onConfirm() {
							PathManager.requestTarget(LangText.localize("登录苹果中..."));
							BillingBridge.sdk.appleLogin(new PurchaseListener() {

							});
						}
			});
		} else if (button == facebookButton) {
			PathManager.requestTarget(LangText.localize("Facebook登录中..."));
			BillingBridge.sdk.facebookLogin();
		} else if (button == timeTravelButton) {
			// Time travel is allowed at VIP level 2, or on channel 3 when appleUseVip is off. It
			// opens the archive in new game plus mode and sets aboutOpened like the About screen
			// does.
			boolean canUse = false;
			if (GameState.hasVip() && GameState.vipLevel == 2) {
				canUse = true;
			}
			//苹果平台未开启VIP限制时可直接使用
			if (Cheats.channel == 3 && !GameConfig.appleUseVip) {
				canUse = true;
			}
			if (canUse) {
				GameState.newGamePlus = true;
				currentScreen = new ArchiveScreen((byte) 1, true);
				addChild(currentScreen);
				aboutOpened = true;
			} else {
				PathManager.requestActionWith(LangText.localize("可继承任意存档重新开始游戏，仅限至尊VIP使用，需要升级为至尊VIP吗？"), (byte) 9, new Callback2() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onConfirm() {
						// On channel 3, levels 0 and 1 both buy the same product. Elsewhere level
						// 0 and level 1 buy different products, and any other level starts no
						// purchase.
						if (Cheats.channel == 3) {// iOS
							int vipLevel = GameState.vipLevel;
							if (vipLevel == 0 || vipLevel == 1) {
								BillingManager.getInstance().startPurchase("com.parapixgame.zombiecrisis.svip", MainMenu.this);
							}
						} else {// android
							int vipLevel = GameState.vipLevel;
							if (vipLevel == 0) {
								BillingManager.getInstance().startPurchase("com.examplestudio.zombiecrisis.pvip", MainMenu.this);
							} else if (vipLevel == 1) {
								BillingManager.getInstance().startPurchase("com.examplestudio.zombiecrisis.upgrade2svip", MainMenu.this);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * A failed unban purchase lifts the touch block. For the unban and the two VIP products, a
	 * China build shows a fixed instruction. Other builds show the localized platform message, and
	 * only when it is not empty. Other products are ignored.
	 */
	@Override
	public void onPurchaseError(String productId, String msg) {
		if (productId.equals("com.examplestudio.zombiecrisis.unban")) {
			banDialogShown=false;
			if (Cheats.isChinaBuild) {
				PathManager.requestPath(LangText.localize("中国用户请到QQ群：" + GameConfig.qqGroup + "申请解封账号"), true);
			} else {
				if (msg != null && !msg.equals("")) {
					PathManager.requestPath(LangText.localize(msg), true);
				}
			}
		} else if (productId.equals("com.examplestudio.zombiecrisis.pvip") || productId.equals("com.parapixgame.zombiecrisis.svip")) {
			if (Cheats.isChinaBuild) {
				PathManager.requestPath(LangText.localize("中国用户请到游戏内扫码购买至尊VIP"), true);
			} else {
				if (msg != null && !msg.equals("")) {
					PathManager.requestPath(LangText.localize(msg), true);
				}
			}
		}
	}

	/**
	 * Always reports true. Unless aboutOpened is set, it redraws the main page, which also drops
	 * any child screens, and clears the shared focus. Then the flag is reset for the next call.
	 */
	@Override
	public boolean isFinished() {
		super.isFinished();
		if (!aboutOpened) {
			showPage(PAGE_MAIN);
			if (focusedButton != null) {
				focusedButton.setFocused(false);
				focusedButton = null;
			}
		}
		aboutOpened = false;
		return true;
	}

	/** Called when a child screen (About, the time travel slots) has closed itself: the next back press is this menu's again. */
	@Override
	public boolean isOpaque() {
		aboutOpened = false;
		return false;
	}

	/**
	 * Keys go to the children first. In LOAD_WAIT_TOUCH any key starts the chain just as a touch
	 * does. In LOAD_LOADING keys are ignored. In LOAD_MENU, codes 8 and 10 press the focused
	 * button, codes 1 and 6 move the focus, and 55 opens About when aboutOpened is not set.
	 */
	@Override
	public boolean canMove(int dirX) {
		if (super.canMove(dirX)) {
			return true;
		}
		if (loadState == LOAD_WAIT_TOUCH) {
			loadState = LOAD_LOADING;
			statusText = LangText.localize("获取公告信息") + "...";
			// The "game_conf" preferences are cleared before each new announcement request.
			// checkCollision does the same for a touch.
			StorageUtils.clearPrefs("game_conf");
			NetworkClient.getAnnouncement(this);
		} else if (loadState == LOAD_MENU) {
			// Ensures the focus field for the current page is not null before the press below uses
			// it, even when a page was shown without a key press.
			focusFirstButton();
			// The press goes to the same focus field that focusFirstButton fills for this page:
			// mainFocusButton, storyFocusButton or focusedButton.
			if (dirX == 8 || dirX == 10) {
				if (menuPage == PAGE_MAIN) {
					mainFocusButton.press();
				} else if (menuPage == PAGE_STORY_MODE) {
					storyFocusButton.press();
				} else {
					focusedButton.press();
				}
			} else if (dirX == 1 || dirX == 6) {
				if (menuPage == PAGE_MAIN) {
					if (mainFocusButton != null) {
						Button2 nextButton = findAdjacentButton(menuPage, mainFocusButton, dirX);
						if (nextButton != null) {
							mainFocusButton.setFocused(false);
							mainFocusButton = nextButton;
							mainFocusButton.setFocused(true);
						}
					}
				} else if (menuPage == PAGE_STORY_MODE) {
					if (storyFocusButton != null) {
						Button2 nextButton = findAdjacentButton(menuPage, storyFocusButton, dirX);
						if (nextButton != null) {
							storyFocusButton.setFocused(false);
							storyFocusButton = nextButton;
							storyFocusButton.setFocused(true);
						}
					}
				} else {
					if (focusedButton != null) {
						Button2 nextButton = findAdjacentButton(menuPage, focusedButton, dirX);
						if (nextButton != null) {
							focusedButton.setFocused(false);
							focusedButton = nextButton;
							focusedButton.setFocused(true);
						}
					}
				}
			} else if (dirX == 55 && !aboutOpened) {
				currentScreen = new AboutScreen();
				addChild(currentScreen);
			}
		}
		return false;
	}

	@Override
	public boolean canMoveTo(int arg1, int arg2) {
		super.canMoveTo(arg1, arg2);
		return true;
	}

	/**
	 * Background, title and version are drawn first, and super.render runs last, so buttons and
	 * child screens appear on top. For "zh" the status text moves down one pixel.
	 */
	@Override
	public void render(Graphics g) {
		CommonUtil.useFontD();
		int background = GameState.coverIndex;
		if (background == 0) {
			g.drawImage(coverBackground1, 0, 0, Screen.width, Screen.height, 9);
		} else if (background == 1) {
			g.drawImage(coverBackground2, 0, 0, Screen.width, Screen.height, 9);
		}

		g.drawCenteredImage(titleImage, Screen.width / 2, 97, 18);
		MainMenu.drawVersion(g);
		String language = ResourceLoader.getLanguage();
		int zhOffset = language.equals("zh") ? 1 : 0;
		// Blink: the prompt toggles once more than 500 ms have passed since the last toggle. With
		// a frame every 16 ms that is about every 32 frames, roughly one visible change per half
		// second.
		if (loadState == LOAD_WAIT_TOUCH) {
			if (blinkStartTime == 0L) {
				textVisible = true;
				blinkStartTime = System.currentTimeMillis();
			}
			g.setColor(0xdaceb0);
			g.fillRect(0, textY - 2, Screen.width, 23);
			if (textVisible) {
				g.setColor(0);
				g.drawText(LangText.localize("触摸屏幕开始游戏"), centerX, textY + 8 + zhOffset, 18);
			}
			g.resetState();
			if (System.currentTimeMillis() - blinkStartTime > 500L) {
				textVisible = !textVisible;
				blinkStartTime = System.currentTimeMillis();
			}
		} else if (loadState == LOAD_LOADING) {
			g.setColor(0xdaceb0);
			g.fillRect(0, textY - 2, Screen.width, 23);
			g.setColor(0);
			g.drawText(statusText, centerX, textY + 8 + zhOffset, 18);
			g.resetState();
		}
		super.render(g);
	}

	@Override
	public boolean checkHit(int arg1, int arg2, int arg3) {
		if (super.checkHit(arg1, arg2, arg3)) {
			return true;
		}
		return false;
	}

	/**
	 * The touch counterpart of the key start in canMove. A touch handled by a child returns true
	 * first. In LOAD_WAIT_TOUCH a touch starts the announcement request unless the ban dialog flag
	 * is set, in which case it is consumed without starting anything.
	 */
	@Override
	public boolean checkCollision(int arg1, int arg2, int arg3) {
		if (super.checkCollision(arg1, arg2, arg3)) {
			return true;
		}
		if (loadState == LOAD_WAIT_TOUCH) {
			if (banDialogShown) {
				return true;
			}
			loadState = LOAD_LOADING;
			statusText = LangText.localize("获取公告信息") + "...";
			StorageUtils.clearPrefs("game_conf");
			NetworkClient.getAnnouncement(this);
		}
		return false;
	}

	@Override
	public boolean checkRange(int arg1, int arg2, int arg3) {
		if (super.checkRange(arg1, arg2, arg3)) {
			return true;
		}
		return false;
	}
}
