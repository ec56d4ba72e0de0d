package app.ui;

import app.core.Log;
import java.util.Vector;
import net.SpawnTask;

/**
 * 简易延时任务调度器：runDueTasks() 逐条检测并执行到期任务。
 */
public class TaskScheduler {
    /**
     * The list is created on the first schedule() call, and runDueTasks() does nothing before
     * that.
     */
    private static Vector<DelayedTask> tasks;

    /**
     * 延时任务基类：继承后实现 run() 方法即可。
     */
    public abstract static class DelayedTask {
        /** 任务执行逻辑 */
        public abstract void run();

        /** 加入调度时记录的起始时间（毫秒） */
        long startTime;
        /** 本次任务的延迟（毫秒） */
        long delay;
        /** 标记任务是否已经执行过 */
        public boolean done;
        public String name;
    }

    /**
     * 添加一项延时任务。
     * @param task  继承自 DelayedTask 并重写 run() 的实例
     * @param delayMs 延迟时长（毫秒）
     */
    public static void schedule(DelayedTask task, long delayMs) {
        if (tasks == null) {
            tasks = new Vector<>();
        }
        // 记录加入时刻和延迟
        task.startTime = System.currentTimeMillis();
        task.delay     = delayMs;
        tasks.add(task);
    }

    /** The scheduler as an object, for callers that hold it (SurviveGame); its state stays static. */
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    public static TaskScheduler instance() {
        return INSTANCE;
    }

    /**
     * Schedules one spawn: task.spawnEnemy() runs on the next runDueTasks() call.
     */
    public void schedule(final SpawnTask task) {
        DelayedTask spawn = new DelayedTask() {
            @Override
            public void run() {
                task.spawnEnemy();
            }
        };
        spawn.name = "spawnEnemy";
        schedule(spawn, 0L);
    }

    /**
     * 执行所有已到期的延时任务，并移除已执行的任务。
     */
    public static void runDueTasks() {
        if (tasks == null) return;
        // 遍历所有任务，执行到期且未执行的
        for (int i = 0; tasks.size() >0  && i < tasks.size(); i++) {
            DelayedTask task = tasks.get(i);
            // A task is due once elapsed time reaches its delay, so a delay of 0 runs on the next
            // call. The done flag keeps it from running twice.
            if (!task.done && (System.currentTimeMillis() - task.startTime) >= task.delay) {
                task.run();       // 执行真正的逻辑
                task.done = true; // 标记为已执行
            }
        }
        // Removal runs in a second pass, backwards, so that removing an entry does not shift the
        // indices still to be checked.
        if(tasks.size() >0) {
            for (int i = tasks.size() - 1; i >= 0; i--) {
                DelayedTask task = tasks.get(i);
                if (task.done) {
                    tasks.remove(i);
                    Log.debugLog("移除延时任务:"+task.name);
                }
            }
        }
    }
}
