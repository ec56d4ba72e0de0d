/*
 * Represents one task whose definition comes from TaskManager.getTask and whose state number lives
 * in TaskManager, read and written through getState and setState. refresh moves the state: states
 * 0 and 1 depend on the requirement table, states 2 and 3 on the condition table, and state 4 is
 * left alone. addProgress counts events by alias into the progress pairs that condition type 1
 * checks. updateReward places an animated icon over the reward item in the current level, and
 * showInfo grants the reward table and shows a summary.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.TrackPlayer;
import drawing.Graphics;

public class TaskItem {
    public int id;
    public int type;
    public String title;
    public String description;
    private int easyReward;
    private int hardReward;
    /**
     * The item id the icon is anchored to: easyReward in state 1, hardReward in states 2 and 3,
     * otherwise 0.
     */
    private int reward;
    /**
     * Flat pairs of alias and count, e.g. {7, 2, 9, 1}. The pair at even index k is alias
     * progress[k] with count progress[k + 1].
     */
    private short[] progress = new short[0];
    TaskData data;
    private TrackPlayer icon;

    public TaskItem(int id) {
        this.id = id;
        TaskData taskData = TaskManager.getTask(id);
        data = taskData;
        // When the id has no definition the fields keep their defaults, leaving data and icon
        // null.
        if (taskData != null) {
            title = taskData.title;
            type = taskData.type;
            easyReward = taskData.easyReward;
            hardReward = taskData.hardReward;
            description = taskData.description;
            icon = ViewUtil.loadAniIfMissing(null, "/battle/taskIcon.av", 1, true);
        }
    }

    /**
     * 检查前提条件
     */
    private boolean checkRequirements() {
        short[][] ds = data.requirements;
        boolean flag = true;
        if (ds != null) {
            // Every row must hold. Type 1 needs enough items and type 3 a finished event; type 2
            // and unlisted types always pass, and a null or empty table passes.
            for (short s = 0; ds != null && s < ds.length; s++) {
                short t = ds[s][0];
                if (t == 1) {
                    //拥有道具
                    if (ItemManager.getItemCount(ds[s][1]) < ds[s][2]) {
                        return false;
                    }
                } else if (t == 2) {
                    //类型 2 不检查
                } else if (t == 3) {
                    //检查事件完成
                    if (!ScriptRunner.allEventIdsDone(new short[]{ds[s][1]})) {
                        return false;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 检查达成条件
     */
    private boolean checkConditions() {
        short[][] back = data.conditions;
        if (back != null) {
            for (short j = 0; back != null && j < back.length; j++) {
                short cond = back[j][0];
                short index = -1;
                if (cond == 1) {
                    // The loop stops at length - 1 so the count at k + 1 is always in range, and a
                    // missing alias fails the row. With row {1, 7, 3} and progress {7, 2}, the row
                    // fails until the count reaches 3.
                    for (int k = 0; k < progress.length - 1; k += 2) {
                        if (progress[k] == back[j][1]) {
                            index = (short) k;
                            break;
                        }
                    }
                    if (index < 0 || progress[index + 1] < back[j][2]) {
                        return false;
                    }
                } else if (cond == 2) {
                    //拥有道具
                    if (ItemManager.getItemCount(back[j][1]) < back[j][2]) {
                        return false;
                    }
                } else if (cond == 3) {
                    //队内武器
                    if (!GameSave.hasTeamWeapon(back[j][1])) {
                        return false;
                    }
                } else if (cond == 4) {
                    //检查事件完成
                    if (!ScriptRunner.allEventIdsDone(new short[]{back[j][1]})) {
                        return false;
                    }
                } else if (cond == 5) {
                    //机甲状态
                    if (MechController.getMechState(back[j][1]) != back[j][2]) {
                        return false;
                    }
                } else if (cond == 6) {
                    //装备武器
                    if (!WeaponRegistry.isEquipped(GameSave.teamWeapons, back[j][1])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void setIconState(int state) {
        // Only a change of track rewinds the animation, so calling this on every refresh keeps an
        // animation that is already shown running.
        if (icon.getTrackIndex() != state) {
            icon.setTrackIndex(state);
            icon.setFrameIndex(0);
        }
    }

    private void updateReward() {
        // collidable doubles as the visibility flag that draw checks. It is cleared first, so the
        // icon stays hidden unless every check below passes.
        icon.collidable = false;
        if (getState() != 4) {
            reward = 0;
            if (getState() == 1) {
                reward = easyReward;
            } else if (getState() == 2 || getState() == 3) {
                reward = hardReward;
            }
            // The icon is shown only for tasks of the level currently loaded, and only when a
            // battle actor with the reward id exists. It sits at that actor's x and top edge.
            if (data.levelNumber == GameScreen2.instance.player.getLevelNumber()) {
                BattleActor item = GameScreen2.findItemById(reward);
                if (item != null) {
                    // The track index is the state minus one: state 1 uses track 0, state 2 track
                    // 1 and state 3 track 2.
                    if (getState() == 1) {
                        setIconState(0);
                    } else if (getState() == 2) {
                        setIconState(1);// 未完成
                    } else if (getState() == 3) {
                        setIconState(2);// 已完成
                    }
                    icon.setPosition((int) item.posX, item.getTopY());
                    icon.collidable = true;
                }
            }
        }
    }

    public void draw(Graphics g) {
        if (icon.collidable) {
            icon.draw(g);// 画icon
            // Advances the animation on one frame in three, so it runs at a third of the frame
            // rate.
            if (GameScreen.instance.frameCount % 3 == 0) {
                icon.advance(true);
            }
        }
    }

    public void showInfo() {
        StringBuffer buffer = new StringBuffer();
        try {
            // Segments are separated by |, and the title is wrapped in a <0xffff00 ...> colour
            // span. Reward lines below use the same markup.
            buffer.append(LangText.localize("任务") + " <0xffff00" + title + "> " + LangText.localize("完成") + "|");
            if (data.rewards != null) {
                buffer.append("Get：|");
                short[][] sh = data.rewards;
                for (int a = 0; sh != null && a < sh.length; a++) {
                    short type = sh[a][0];
                    // Type 1 grants coins in the amount of column 1. Type 2 grants column 2 copies
                    // of item column 1, type 3 one weapon by alias, and type 4 diamonds in the
                    // amount of column 1. Other types are skipped.
                    if (type == 1) {
                        ItemDropManager.spawnItemsSimple(1, 0, sh[a][1], 20, false);
                        buffer.append("Coin " + sh[a][1] + "|");
                        GameScreen.instance.battleScreen.player.addMessage("Coin", sh[a][1], 0);
                    } else if (type == 2) {
                        ItemInfo2 info = ItemManager.getOrCreateItem(sh[a][1]);
                        // Items of grade 2 or 4 are listed in the highlight colour.
                        if (info.grade == 2 || info.grade == 4) {
                            buffer.append("<0xFFF043" + info.name + " X" + sh[a][2] + ">|");
                        } else {
                            buffer.append(info.name + " X " + sh[a][2] + "|");
                        }
                        ItemDropManager.spawnItemsSimple(2, sh[a][1], sh[a][2], 5, false);
                        GameScreen.instance.battleScreen.player.addMessage(info.name, sh[a][2], 0);
                    } else if (type == 3) {
                        String n = WeaponRegistry.getWeaponName(sh[a][1]);
                        buffer.append("<0xFFF043" + n + ">|");
                        int id = ItemManager.getIdByAlias(sh[a][1]);
                        // A weapon alias with no item id (-1) is still announced but drops
                        // nothing.
                        if (id != -1) {
                            ItemDropManager.spawnItemsSimple(2, id, 1, 1, false);
                        }

                        GameScreen.instance.battleScreen.player.addMessage("获得 " + n, 0, 0);
                    } else if (type == 4) {
                        short val = sh[a][1];
                        // Diamond drops pass a fourth argument of 1 for ten or fewer diamonds and
                        // 10 above that.
                        if (val <= 10) {
                            ItemDropManager.spawnItemsSimple(3, 0, val, 1, false);
                        } else {
                            ItemDropManager.spawnItemsSimple(3, 0, val, 10, false);
                        }
                        buffer.append("<0xFFF043 Diamond X " + sh[a][1] + ">|");
                        GameScreen.instance.battleScreen.player.addMessage("Diamond", val, 0);
                    }
                }
            }
            PathManager.requestPriority(buffer.toString());
        } catch (Exception e) {
            // On any exception the summary is skipped and message 0, 22 is shown instead. Rewards
            // spawned before the failure are not taken back.
            e.printStackTrace();
            GameScreen.instance.battleScreen.world.showMessage(0, 22);
        }
    }

    /**
     * 获取状态
     */
    public int getState() {
        return TaskManager.getTaskState(id);
    }

    /**
     * 设置状态
     */
    public void setState(int state) {
        TaskManager.setTaskState(id, state);
    }

    public void addProgress(int alias) {
        // Progress counts only while the state is 2.
        if (getState() == 2) {
            short[][] back = data.conditions;
            if (back != null) {
                for (short a = 0; back != null && a < back.length; a++) {
                    // Matches type-1 condition rows for this alias. A new alias starts at 1, and
                    // an existing count grows by one up to the row's required amount. Row {1, 7,
                    // 3} gives {7, 1}, {7, 2}, {7, 3}, then stays at 3.
                    if (back[a][0] == 1 && back[a][1] == alias) {
                        short idx = -1;
                        for (int j = 0; j < progress.length - 1; j += 2) {
                            if (progress[j] == back[a][1]) {
                                idx = (short) j;
                                break;
                            }
                        }
                        if (idx >= 0) {
                            if (progress[idx + 1] < back[a][2]) {
                                progress[idx + 1]++;
                            }
                        } else {
                            // progress add
                            progress = CommonUtil.appendShort(progress, alias);
                            progress = CommonUtil.appendShort(progress, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新任务数据
     */
    public void refresh() {
        // State 4 is final here. From 0 or 1 the task switches on its requirements, and from 2 or
        // 3 on its conditions, so state 3 falls back to 2 if a condition stops holding. The icon
        // is updated after the state change in every case.
        if (getState() != 4) {
            if (getState() == 0 || getState() == 1) {
                //任务条件
                if (checkRequirements()) {
                    setState(1);
                } else {
                    setState(0);
                }
            } else if (checkConditions()) {
                setState(3);// 已完成
            } else {
                setState(2);
            }
        }
        updateReward();
    }
}
