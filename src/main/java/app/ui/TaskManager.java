package app.ui;

import app.core.CommonUtil;
import java.util.HashMap;

/**
 * The task table of the current stage and the state of every task (J21).
 *
 * Table: stage file task.txt (loadText("game&lt;stage&gt;_conf", bin path + "/task.txt")), rows between
 * "task:" and "taskEnd", TAB columns:
 * 0 task id, 1 level number (scene the reward icon shows on), 2 type (0 main, 1 branch: the
 * TaskPanel tabs), 3 easy reward id, 4 hard reward id, 5 requirements, 6 conditions, 7 rewards,
 * 8 title, 9 description ("|" separates its lines). Columns 5-7 are "type,param,count|..." rows
 * (read by TaskItem) or "0" for none.
 *
 * States (TaskItem.refresh): 0 requirements not met, 1 available, 2 in progress, 3 conditions met,
 * 4 finished. taskStates holds {id, state} pairs in a flat array; it is saved as "task_states".
 */
public class TaskManager {
    /** Flat {taskId, state, taskId, state, ...}; null when no state is known. */
    public static int[] taskStates;
    private static HashMap<Integer, TaskData> tasks = new HashMap<>();

    /**
     * Loads the images the task UI uses into the resource cache (called with the other UI images).
     */
    public static void init() {
        ViewUtil.loadAniIfMissing(null, "/battle/taskIcon.av", 1, true);
        ViewUtil.loadImage("/sys/ui_finish.png", 2);
    }

    /**
     * Reads the current stage's task table; rows replace earlier ones with the same id.
     */
    public static void loadTasks() {
        tasks.clear();
        String[][] rows = CommonUtil.getStringMatrixLines(
                CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/task.txt"),
                "task:", "taskEnd", "\t");
        for (int i = 0; rows != null && i < rows.length; i++) {
            TaskData task = new TaskData();
            task.taskId = CommonUtil.parseInt(rows[i][0]);
            task.levelNumber = CommonUtil.parseInt(rows[i][1]);
            task.type = CommonUtil.parseInt(rows[i][2]);
            task.easyReward = CommonUtil.parseInt(rows[i][3]);
            task.hardReward = CommonUtil.parseInt(rows[i][4]);
            task.requirements = parseRows(rows[i][5]);
            task.conditions = parseRows(rows[i][6]);
            task.rewards = parseRows(rows[i][7]);
            task.title = rows[i][8];
            task.description = rows[i][9];
            tasks.put(task.taskId, task);
        }
    }

    private static short[][] parseRows(String cell) {
        if (cell.equals("0")) {
            return null;
        }
        return CommonUtil.getShortMatrix(cell, "|", ",");
    }

    /**
     * Gives every loaded task that has no state yet the state 0.
     */
    public static void initTasks() {
        for (Integer id : tasks.keySet()) {
            if (indexOfState(id) < 0) {
                setTaskState(id, 0);
            }
        }
    }

    /**
     * Forgets every task state, then starts the loaded tasks again at state 0.
     */
    public static void reset() {
        taskStates = null;
        initTasks();
    }

    public static TaskData getTask(int id) {
        return tasks.get(id);
    }

    private static int indexOfState(int id) {
        for (int i = 0; taskStates != null && i < taskStates.length - 1; i += 2) {
            if (taskStates[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** State of the task, 0 when none is recorded. */
    public static int getTaskState(int id) {
        int i = indexOfState(id);
        return i < 0 ? 0 : taskStates[i + 1];
    }

    public static int getTaskKind(int id) {
        return getTaskState(id);
    }

    public static void setTaskState(int id, int state) {
        int i = indexOfState(id);
        if (i < 0) {
            taskStates = CommonUtil.appendInt(taskStates, id);
            taskStates = CommonUtil.appendInt(taskStates, state);
        } else {
            taskStates[i + 1] = state;
        }
    }

    public static TaskItem[] appendTask(TaskItem[] list, TaskItem task) {
        int n = list == null ? 0 : list.length;
        TaskItem[] result = new TaskItem[n + 1];
        if (n > 0) {
            System.arraycopy(list, 0, result, 0, n);
        }
        result[n] = task;
        return result;
    }

    /** Index of the task with this id in list, -1 when absent. */
    public static short indexOfTask(TaskItem[] list, int id) {
        for (short i = 0; list != null && i < list.length; i++) {
            if (list[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts a kill of an enemy type for every task being done (type-1 conditions).
     */
    public static void onEnemyKilled(int typeId) {
        for (int i = 0; GameSave.doTasks != null && i < GameSave.doTasks.length; i++) {
            GameSave.doTasks[i].addProgress(typeId);
        }
    }
}
