/*
 * Holds one task's definition in public fields, which TaskItem copies and reads when checking and
 * granting the task.
 */
package app.ui;

public class TaskData {
    public int levelNumber;
    public int taskId;
    public String title;
    public int type;
    public int easyReward;
    public int hardReward;
    public String description;
    // 以下数组每行: {类型, 参数, 数量}
    public short[][] requirements;
    public short[][] conditions;
    public short[][] rewards;
}
