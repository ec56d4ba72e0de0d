package app.ui;

import app.core.CommonUtil;
import app.core.Log;

/**
 * The story event script engine held by the battle screen (GameScreen2.world). It keeps the event
 * list of the level (MapMarker[]), runs one event at a time step by step, and waits between steps
 * for a signal that the game sends when the awaited thing is over (a dialog closed, a black screen
 * finished, a drop arrived...). Signals come in through nextStep(kind, code) and its other names
 * setScene, showMessage, setCameraOffset, setPosition and transition.fade.
 *
 * Event rows (chosen format; rows between a "tag:" and a "tagEnd" line, TAB-separated):
 *   0 id, 1 type, 2 area "x,y,w,h" or "0", 3 name, 4 steps "cmd,arg,arg|cmd,arg|..." .
 * Types: 1 starts by itself when the player enters the area, 2 is offered there (search key 10
 * starts it, GameScreen2.consumeKey), any other type is started only by id (startEvent).
 * An event is played once; its id then goes into GameSave.finishedEvents.
 * Steps (signal codes the step waits for in brackets):
 *   say,text        chat bubble                               [24]
 *   ask,text        yes/no question; the answer is the choice [24]
 *   tip,text        notice dialog                             [22]
 *   black,text      black narrative screen (sub-mode 2)       [7]
 *   wait,ms         pause
 *   scene,id,entry  change the level's scene
 *   money,n / item,id,n / event,id   rewards and progress marks
 *   phase,n         sets GameSave.gamePhase
 *   choice,text,k   skips k steps unless the last choice was text
 *   countdown,s     leave countdown of s seconds              [5]
 *   save            opens the save menu
 *   open            opens the field's controls: weapon use, search key, menus (GameSave.setOpenUiFlags)
 *   map,type        opens the big map (BigMapPanel: 1 walk, 2 car, 3 helicopter) for a fast travel; it
 *                   does not wait (a walk changes the scene without signal 150) and ends the event
 *                   unmarked, so the travel point is offered again
 *   shop            opens the shop's medicine, weapon and armor pages (GameSave.openBuy*Ui; "open"
 *                   leaves them as they are)
 *   aim             the helicopter shooting scene (AimScene, battle sub-mode 11)  [150]
 *   race            starts the drive challenge's clock (DriveScreen.finishRace; the last step of the
 *                   drive tutorial, drive_teach.txt)
 *   task,id         takes task id (TaskManager/task.txt) into the task list, in progress (state 2)
 *   claim,id        a task whose conditions are met is finished (state 4) and its rewards given
 *                   (TaskItem.showInfo)                        [22]; otherwise a notice, and the
 *                   event ends unmarked so it is offered again
 *   battle,type     a script battle (GameScreen2.dungeonActive, targetType; Player ends it:
 *                   1 or 3 = every enemy of the scene down)                          [0]
 *   star            one more star for the challenge being played (ChallengeScreen.recordProgress
 *                   of ChallengeScreen.currentChallenge); the event is then not marked done, so
 *                   it is played again on the next visit of its scene (a challenge is played up to 5 times)
 */
public class ScriptRunner {
    /** Signal code of a finished script battle or round (Player, GameScreen2.drawRoundTimer). */
    public static final int SIGNAL_BATTLE = 0;

    public boolean busy;
    public boolean hasPending;
    public boolean hidden;
    public MapMarker pendingEvent;
    public MapMarker[] events;
    /** The scene the hero walks in (the level's BattleScene). */
    public BattleScene hero;
    public final Transition transition = new Transition();

    private MapMarker current;
    private int stepIndex;
    private int waitCode = -1;
    private long waitUntil;
    private String[] choices;

    /** Fade helper of the big map: begin() covers the screen, fade(kind, code) reveals it, starts a confirmed car or helicopter travel (BigMapConfig.apply) and signals. */
    public class Transition {
        public void begin() {
            if (hero != null) {
                hero.fadeOut();
            }
        }

        public void fade(int kind, int code) {
            if (hero != null) {
                hero.fadeIn();
            }
            if (BigMapConfig.loaded) {
                BigMapConfig.apply();
            }
            nextStep(kind, code);
        }
    }

    public ScriptRunner() {
        hero = GameScreen2.instance != null ? GameScreen2.instance.player : null;
    }

    /** Reads the event rows of one section's text, the lines between its tags (see the class comment). */
    public void loadEvents(String section) {
        events = null;
        String[][] rows = parseRows(section);
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (rows[i] == null || rows[i].length < 5) {
                continue;
            }
            MapMarker m = new MapMarker();
            m.id = CommonUtil.parseInt(rows[i][0]);
            m.type = (byte) CommonUtil.parseInt(rows[i][1]);
            if (!rows[i][2].equals("0")) {
                m.position = CommonUtil.getShortArray(rows[i][2], ",");
            }
            m.name = rows[i][3];
            String[] steps = CommonUtil.splitString(rows[i][4], "|");
            m.dialogLines = new String[steps.length][];
            for (int s = 0; s < steps.length; s++) {
                m.dialogLines[s] = CommonUtil.splitString(steps[s], ",");
            }
            m.enabled = !isDone(m.id);
            events = appendMarker(events, m);
        }
    }

    private static String[][] parseRows(String section) {
        if (section == null) {
            return null;
        }
        String[] lines = section.split("\r?\n");
        String[][] rows = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().length() == 0) {
                continue;
            }
            String[] cols = lines[i].split("\t");
            String[][] grown = new String[rows == null ? 1 : rows.length + 1][];
            if (rows != null) {
                System.arraycopy(rows, 0, grown, 0, rows.length);
            }
            grown[grown.length - 1] = cols;
            rows = grown;
        }
        return rows;
    }

    private static MapMarker[] appendMarker(MapMarker[] list, MapMarker m) {
        MapMarker[] grown = new MapMarker[list == null ? 1 : list.length + 1];
        if (list != null) {
            System.arraycopy(list, 0, grown, 0, list.length);
        }
        grown[grown.length - 1] = m;
        return grown;
    }

    /** Per frame in the field: finds area events under the player, then runs the script. */
    public void updateEvents() {
        if (!busy) {
            hasPending = false;
            pendingEvent = null;
            Player p = GameSave.playerStats;
            for (int i = 0; p != null && events != null && i < events.length; i++) {
                MapMarker m = events[i];
                if (!m.enabled || m.position == null || m.position.length < 4) {
                    continue;
                }
                boolean inside = CommonUtil.rectOverlaps((int) p.posX, (int) p.posY, 1, 1,
                        m.position[0], m.position[1], m.position[2], m.position[3]);
                m.active = inside;
                if (inside && m.type == 1) {
                    startEvent(m);
                    break;
                } else if (inside && m.type == 2) {
                    hasPending = true;
                    pendingEvent = m;
                }
            }
        }
        runScript();
    }

    public boolean hasPendingEvent() {
        return hasPending && pendingEvent != null;
    }

    public void startEvent(MapMarker marker) {
        if (marker == null) {
            return;
        }
        Log.debugLog("开始事件：" + marker.id);
        current = marker;
        marker.marked = true;
        stepIndex = 0;
        waitCode = -1;
        waitUntil = 0;
        choices = null;
        busy = true;
        hasPending = false;
        pendingEvent = null;
        runScript();
    }

    /** Runs steps of the current event until one has to wait. */
    public void runScript() {
        while (busy && current != null && waitCode < 0) {
            if (waitUntil > 0) {
                if (System.currentTimeMillis() < waitUntil) {
                    return;
                }
                waitUntil = 0;
            }
            String[][] steps = current.dialogLines;
            if (steps == null || stepIndex >= steps.length) {
                finishEvent();
                return;
            }
            execute(steps[stepIndex++]);
        }
    }

    private void execute(String[] step) {
        String cmd = step[0];
        String arg = step.length > 1 ? LangText.localize(step[1]) : "";
        GameScreen2 screen = GameScreen2.instance;
        if (cmd.equals("say")) {
            waitCode = 24;
            ChatBubble.show((byte) 0, new String[]{arg});
        } else if (cmd.equals("ask")) {
            waitCode = 24;
            PathManager.requestAction(arg, (byte) 1);
        } else if (cmd.equals("tip")) {
            waitCode = 22;
            PathManager.requestPriority(arg);
        } else if (cmd.equals("black")) {
            waitCode = 7;
            // Mode 2 fades the text in, holds it while it is read and fades it out before signal 7
            // (mode 1 signals as soon as the screen is black, before the text could be read).
            BlackScreen.start((byte) 2, arg, 0, 0, null);
            if (screen != null) {
                screen.subMode = 2;
            }
        } else if (cmd.equals("wait")) {
            waitUntil = System.currentTimeMillis() + CommonUtil.parseInt(step[1]);
        } else if (cmd.equals("scene")) {
            if (hero != null) {
                hero.changeScene(new int[]{CommonUtil.parseInt(step[1]), step.length > 2 ? CommonUtil.parseInt(step[2]) : 0});
            }
        } else if (cmd.equals("money")) {
            GameSave.addMoney(CommonUtil.parseInt(step[1]));
        } else if (cmd.equals("item")) {
            ItemManager.addItem(CommonUtil.parseInt(step[1]), step.length > 2 ? CommonUtil.parseInt(step[2]) : 1);
        } else if (cmd.equals("event")) {
            markDone(CommonUtil.parseInt(step[1]));
        } else if (cmd.equals("phase")) {
            GameSave.gamePhase = CommonUtil.parseInt(step[1]);
        } else if (cmd.equals("choice")) {
            if (!lastChoiceIs(arg)) {
                stepIndex += CommonUtil.parseInt(step[2]);
            }
        } else if (cmd.equals("countdown")) {
            waitCode = 5;
            GameScreen2.startLeaveCountdown(CommonUtil.parseInt(step[1]));
        } else if (cmd.equals("aim")) {
            waitCode = 150;
            AimScene.getInstance();
            AimScene.setGameMode();
        } else if (cmd.equals("open")) {
            GameSave.setOpenUiFlags(true);
        } else if (cmd.equals("save")) {
            if (hero != null) {
                hero.openSaveMenu();
            }
        } else if (cmd.equals("map")) {
            if (screen != null) {
                screen.setSubScreen(new BigMapPanel(CommonUtil.parseInt(step[1])));
            }
            endEvent();
        } else if (cmd.equals("shop")) {
            GameSave.openBuyMedicineUi = true;
            GameSave.openBuyWeaponUi = true;
            GameSave.openBuyArmorUi = true;
        } else if (cmd.equals("race")) {
            if (DriveScreen.getInstance() != null) {
                DriveScreen.getInstance().finishRace();
            }
        } else if (cmd.equals("task")) {
            int id = CommonUtil.parseInt(step[1]);
            if (TaskManager.indexOfTask(GameSave.doTasks, id) < 0 && TaskManager.getTask(id) != null) {
                GameSave.doTasks = TaskManager.appendTask(GameSave.doTasks, new TaskItem(id));
                TaskManager.setTaskState(id, 2);
            }
        } else if (cmd.equals("battle")) {
            waitCode = SIGNAL_BATTLE;
            GameScreen2.targetType = (byte) CommonUtil.parseInt(step[1]);
            GameScreen2.dungeonActive = true;
        } else if (cmd.equals("star")) {
            ChallengeScreen.recordProgress((byte) ChallengeScreen.currentChallenge);
            current.marked = false;
        } else if (cmd.equals("claim")) {
            short index = TaskManager.indexOfTask(GameSave.doTasks, CommonUtil.parseInt(step[1]));
            if (index >= 0) {
                GameSave.doTasks[index].refresh();
            }
            if (index >= 0 && GameSave.doTasks[index].getState() == 3) {
                waitCode = 22;
                GameSave.doTasks[index].setState(4);
                GameSave.doTasks[index].showInfo();
            } else {
                PathManager.requestTarget(LangText.localize("任务尚未完成"));
                endEvent();
            }
        } else {
            Log.debugLog("未知脚本指令：" + cmd);
        }
    }

    private boolean lastChoiceIs(String text) {
        return choices != null && choices.length > 0 && choices[choices.length - 1].equals(text);
    }

    /** A signal from the game: when the running step waits for this code, the script goes on. */
    public void nextStep(int kind, int code) {
        if (busy && waitCode == code) {
            waitCode = -1;
            if (code == 7 && GameScreen2.instance != null && GameScreen2.instance.subMode == 2) {
                GameScreen2.instance.subMode = 0;
            }
            runScript();
        }
    }

    public void setScene(int kind, int code) {
        nextStep(kind, code);
    }

    public void showMessage(int kind, int code) {
        nextStep(kind, code);
    }

    public void setCameraOffset(int kind, int code) {
        nextStep(kind, code);
    }

    public void setPosition(int kind, int code) {
        nextStep(kind, code);
    }

    /** Records the answer of a question or a chat choice; the next step reads it. */
    public void addChoice(String choice) {
        String[] grown = new String[choices == null ? 1 : choices.length + 1];
        if (choices != null) {
            System.arraycopy(choices, 0, grown, 0, choices.length);
        }
        grown[grown.length - 1] = choice;
        choices = grown;
    }

    /** Plays the current event again from its first step. */
    public void resetStep() {
        if (current != null) {
            startEvent(current);
        }
    }

    /** Stops the current event without marking it done. */
    public void endEvent() {
        current = null;
        busy = false;
        waitCode = -1;
        waitUntil = 0;
    }

    private void finishEvent() {
        if (current != null) {
            if (current.marked) {
                markDone(current.id);
            }
            current.enabled = false;
        }
        endEvent();
    }

    private static boolean isDone(int id) {
        return CommonUtil.containsInt(GameSave.finishedEvents, id);
    }

    private static void markDone(int id) {
        if (!isDone(id)) {
            GameSave.finishedEvents = CommonUtil.appendInt(GameSave.finishedEvents, id);
        }
    }

    /** ids > 0 must be finished, ids < 0 must not be (as the sprite-layer visibility rules); 0 is ignored. */
    public static boolean allEventIdsDone(short[] ids) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] > 0 && !isDone(ids[i]) || ids[i] < 0 && isDone(-ids[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean allPreEventsDone(int[] ids) {
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] > 0 && !isDone(ids[i]) || ids[i] < 0 && isDone(-ids[i])) {
                return false;
            }
        }
        return true;
    }

    /** True when no phases are listed or the current game phase is one of them. */
    public static boolean phaseMatches(int[] phases) {
        return phases == null || CommonUtil.containsInt(phases, GameSave.gamePhase);
    }

    /** Gives the reward item of a round (id 0 gives nothing). */
    public static void grantReward(short rewardId) {
        if (rewardId > 0) {
            ItemManager.addItem(rewardId, 1);
        }
    }
}
