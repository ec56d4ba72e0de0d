package app.ui;

/**
 * Switches of the units' path-following AI (BattleActor). repathOnStuck: a unit whose step makes
 * less than half its move rate stops, drops its path and asks the path finder for a new one; off,
 * it keeps pushing along the old path. No data file sets it; it is on, so stuck units find a way
 * round.
 */
public class AiSettings {
    public static boolean repathOnStuck = true;
}
