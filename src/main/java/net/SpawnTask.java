package net;

/** Something that spawns the next enemy (SurviveGame). */
public interface SpawnTask {
    void spawnEnemy();
}
