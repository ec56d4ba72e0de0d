package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testing.GameRun;

/** In the first scene the lever powers the keypad, its password opens the door, and the door blocks until then. */
public class MechKeypadTest {
	private GameRun run;

	@After
	public void tearDown() throws Exception {
		run.stop();
	}

	@Test
	public void theLeverPowersTheKeypadWhosePasswordOpensTheDoor() throws Exception {
		run = GameRun.withServer();
		run.newStory();
		GameScreen2 field = GameScreen.instance.battleScreen;
		run.pastTheTrader();
		assertTrue(run.headless.call(() -> GameScreen2.mazeMap.collidesSprite(new float[] {282, 326, 16, 6})));

		// the keypad without power does not open
		run.standAt(170, 160);
		run.pad("X");
		assertEquals(0, field.subMode);
		run.pressUntil("B", () -> !PathManager.hasPath() && !field.world.busy, 10000);
		run.standAt(170, 340);
		run.pad("X");
		run.headless.await(() -> MechController.getMechState(11) == 1 && MechController.getMechState(12) == 0, 5000);

		run.standAt(170, 160);
		run.pressUntil("X", () -> field.subMode == 3, 5000);
		// a wrong code ("1") is refused and cleared; then 1 2 3 4 and OK with the cursor keys
		run.pad("A");
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("RIGHT");
		run.pad("A");
		assertEquals(3, field.subMode);
		run.pressUntil("B", () -> !PathManager.hasPath(), 10000);
		assertEquals("", run.headless.call(() -> MechController.inputBuffer.toString()));
		run.pad("UP");
		run.pad("UP");
		run.pad("UP");
		run.pad("LEFT");
		run.pad("A");
		run.pad("RIGHT");
		run.pad("A");
		run.pad("RIGHT");
		run.pad("A");
		run.pad("DOWN");
		run.pad("LEFT");
		run.pad("LEFT");
		run.pad("A");
		assertEquals("1234", run.headless.call(() -> MechController.inputBuffer.toString()));
		run.pad("DOWN");
		run.pad("DOWN");
		run.pad("RIGHT");
		run.pad("A");
		run.headless.await(() -> field.subMode == 0 && MechController.getMechState(13) == 1, 5000);
		assertFalse(run.headless.call(() -> GameScreen2.mazeMap.collidesSprite(new float[] {282, 326, 16, 6})));
	}
}
