package app.ui;

import app.core.Actor;
import drawing.Graphics;

/**
 * An enemy type with qteType above 0 (EnemySpawner.createSprite), finished by a quick-time event:
 * the search key next to it opens battle sub mode 5, where the player must press the shown
 * direction keys in order before the time runs out. Success kills the enemy; a wrong key or the
 * timeout closes the event and leaves it alive.
 *
 * Chosen values (the code shows none): the sequence has qteType keys (at least 3), drawn from the
 * four directions 0 up, 1 down, 2 left, 3 right (key codes -1, -2, -3, -4 or 2, 8, 4, 6); the reach
 * is 80 and the time QTE_TIME_MS.
 */
public class QteBattle extends Enemy {
	/** While set, the event cannot be started on this enemy. */
	public boolean blocked;

	static final int QTE_RANGE = 80;
	static final long QTE_TIME_MS = 5000L;
	private static final String[] ARROWS = { "UP", "DOWN", "LEFT", "RIGHT" };

	/** The enemy whose event is running, or null. */
	static QteBattle current;
	static int[] sequence;
	static int step;
	static long startTime;

	public QteBattle(int type, int startX, int startY, int facing, int skinMode) {
		super(type, startX, startY, facing, skinMode);
	}

	/**
	 * Starts the event on the nearest free QteBattle within reach of the player and switches the
	 * battle screen to sub mode 5. Returns false when there is none, so the search key goes on to
	 * its other uses. playerId is the id of the searching player; only the local player starts it.
	 */
	public static boolean findQteTarget(int playerId) {
		Player player = GameSave.playerStats;
		Actor[] actors = GameScreen2.mazeMap != null ? GameScreen2.mazeMap.sprites : null;
		if (player == null || actors == null || current != null) {
			return false;
		}
		QteBattle best = null;
		int bestDistance = QTE_RANGE + 1;
		for (int i = 0; i < actors.length; i++) {
			if (actors[i] instanceof QteBattle) {
				QteBattle e = (QteBattle) actors[i];
				if (e.blocked || e.health <= 0 || e.layer == 10) {
					continue;
				}
				int d = (int) Math.hypot(e.posX - player.posX, e.posY - player.posY);
				if (d < bestDistance) {
					bestDistance = d;
					best = e;
				}
			}
		}
		if (best == null) {
			return false;
		}
		start(best);
		return true;
	}

	static void start(QteBattle target) {
		current = target;
		int count = target.stats != null && target.stats.qteType > 3 ? target.stats.qteType : 3;
		sequence = new int[count];
		for (int i = 0; i < count; i++) {
			sequence[i] = (int) (Math.random() * 4.0);
		}
		step = 0;
		startTime = System.currentTimeMillis();
		GameScreen.instance.battleScreen.subMode = 5;
	}

	/** Maps a key code to a direction 0 up, 1 down, 2 left, 3 right, or -1. */
	static int directionOf(int keyCode) {
		switch (keyCode) {
		case -1:
		case 50:
			return 0;
		case -2:
		case 56:
			return 1;
		case -3:
		case 52:
			return 2;
		case -4:
		case 54:
			return 3;
		default:
			return -1;
		}
	}

	/** A key press in sub mode 5. */
	public static void onPress(int keyCode) {
		int dir = directionOf(keyCode);
		if (current == null || dir < 0) {
			return;
		}
		answer(dir);
	}

	/**
	 * A touch in sub mode 5: the screen is split into four sectors around its centre (top, bottom,
	 * left, right), each standing for one direction.
	 */
	public static void onTick(int x, int y) {
		if (current == null) {
			return;
		}
		int dx = x - Screen.width / 2;
		int dy = y - Screen.height / 2;
		int dir;
		if (Math.abs(dx) > Math.abs(dy)) {
			dir = dx < 0 ? 2 : 3;
		} else {
			dir = dy < 0 ? 0 : 1;
		}
		answer(dir);
	}

	static void answer(int dir) {
		if (System.currentTimeMillis() - startTime > QTE_TIME_MS || sequence[step] != dir) {
			finish(false);
			return;
		}
		step++;
		if (step >= sequence.length) {
			finish(true);
		}
	}

	static void finish(boolean success) {
		QteBattle target = current;
		current = null;
		sequence = null;
		step = 0;
		GameScreen.instance.battleScreen.subMode = 0;
		if (success && target != null && target.health > 0) {
			target.die();
		}
	}

	/** Draws the prompt of sub mode 5 over the battle scene; ends the event on timeout. */
	public static void drawStatic(Graphics g) {
		if (current == null) {
			return;
		}
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed > QTE_TIME_MS) {
			finish(false);
			return;
		}
		int cx = Screen.width / 2;
		int cy = Screen.height / 2;
		int slot = 70;
		int left = cx - sequence.length * slot / 2;
		for (int i = 0; i < sequence.length; i++) {
			g.setColor(i < step ? 0x00ff00 : i == step ? 0xffff00 : 0xffffff);
			g.drawString(ARROWS[sequence[i]], left + i * slot + slot / 2, cy, 2 | 16);
		}
		int barWidth = sequence.length * slot;
		g.setColor(0);
		g.fillRect(left - 1, cy + 30 - 1, barWidth + 2, 7);
		g.setColor(0xff0000);
		g.fillRect(left, cy + 30, (int) (barWidth * (QTE_TIME_MS - elapsed) / QTE_TIME_MS), 5);
		g.resetColor();
	}
}
