package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** The hero panel's VIP button opens the VIP panel with its products; a buy there ends unpaid and grants nothing. */
public class VipPanelTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aVipBoughtOnTheDesktopEndsUnpaid() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		run.pastTheTrader();
		GameScreen2 field = GameScreen.instance.battleScreen;
		// the HUD's health bar, then the hero panel's VIP button
		run.tap(Math.round(30 / Screen.scaleX), Math.round(10 / Screen.scaleY));
		run.tap(Math.round((Screen.width - 165 + Screen.defaultPadding) / Screen.scaleX), Math.round(57 / Screen.scaleY));
		run.headless.await(() -> field.subMode == 14, 5000);

		// the basic VIP's buy button, where TradeMenu places the panel and the panel its buttons
		int x = run.headless.call(() -> Screen.width / 2 - 252 + ViewUtil.loadImage("/pay/vip_back.png", 2).getWidth() / 2 - 50
				+ Screen.defaultPadding);
		run.tap(Math.round(x / Screen.scaleX), Math.round((Screen.height / 2 - 121 + 225) / Screen.scaleY));
		run.headless.await(() -> PathManager.hasPath(), 5000);
		assertEquals(0, GameState.vipLevel);
		assertEquals(0, run.server.getStore().byId(GameState.playerId).vip);
		assertTrue(run.headless.call(() -> field.subMode == 14));
	}
}
