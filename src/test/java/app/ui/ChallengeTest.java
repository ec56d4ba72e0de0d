/*
 * Drives a new story past the trader, opens the challenge list with START and enters the first
 * challenge. It then shoots down the arena's walker and checks that a star is recorded without
 * marking event 9001 finished. Finally it walks left out of the arena and checks that the current
 * challenge is cleared.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import app.core.CommonUtil;
import testing.GameRun;

/** The field's challenge list starts the arena; its walker shot down earns a star, and leaving ends the challenge. */
public class ChallengeTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void aWonChallengeEarnsAStarAndCanBePlayedAgain() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();
		Thread.sleep(600);
		run.pad("START");
		// START on the field opens the challenge screen as its sub-screen, in sub-mode 1.
		assertTrue(run.headless.call(() -> field.subScreen instanceof ChallengeScreen && field.subMode == 1));
		run.pad("A");
		// Scene 90 is the arena; entering it sets the current challenge to 1.
		run.headless.await(() -> field.player.getSceneId() == 90, 10000);
		assertEquals(1, ChallengeScreen.currentChallenge);

		run.pressUntil("A", () -> GameScreen2.dungeonActive, 10000);
		Enemy walker = run.headless.call(() -> (Enemy) Arrays.stream(GameScreen2.mazeMap.sprites).filter(s -> s instanceof Enemy && ((Enemy) s).typeId == 100).findFirst().get());
		run.shootDown(walker);
		run.headless.await(() -> !GameScreen2.dungeonActive, 10000);
		// The first challenge's slot holds one star, while 9001 stays out of the finished events,
		// so the challenge can be played again.
		assertEquals(1, GameSave.challengeState[0]);
		assertFalse(CommonUtil.containsInt(GameSave.finishedEvents, 9001));

		run.pressUntil("B", () -> !PathManager.hasPath() && !field.world.busy, 10000);
		// Walking left returns the hero to scene 1, which resets the current challenge to 0.
		run.pressUntil("LEFT", () -> field.player.getSceneId() == 1, 15000);
		assertEquals(0, ChallengeScreen.currentChallenge);
	}
}
