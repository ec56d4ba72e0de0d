/*
 * Counts down either a 150-tick timer or a single step; when either reaches zero it deactivates,
 * resets the step counter to 1 and advances the battle world with nextStep(2, 73).
 */
package app.ui;

public class Countdown {

	public static int stepCounter =1;
	public static int remaining;
	public static boolean active;

	public static void tick() {
		if (active && remaining > 0) {
			remaining--;
			if (remaining <= 0) {
				active = false;
				remaining =0;
				GameScreen.instance.battleScreen.world.nextStep(2, 73);
				stepCounter =1;
			}
		}
	}

	public static void step(){
		stepCounter--;
		if(stepCounter<=0){
			active = false;
			remaining =0;
			GameScreen.instance.battleScreen.world.nextStep(2, 73);
			stepCounter =1;
		}
	}

	public static void start() {
		active = true;
		remaining=150;
	}
}
