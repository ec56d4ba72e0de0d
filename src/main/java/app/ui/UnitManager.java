/*
 * Keeps a static list of map units alongside GameSave.teamRoles, the growable array of team
 * members. updateUnits places each ready team member around a spawn point, taken from
 * WeaponManager's stored coordinates or from the player's position, and registers it through
 * addUnit, which puts it on the maze map and in the list. loadRoles reads a per-scene role text,
 * takes the first group whose phase and preEvent rules pass, then applies kill records, team
 * membership, timers and the car and helicopter scene rules before creating and adding each role.
 * initUnits must run before addUnit, selectUnitAt, removeUnit or tickUnits, since they use the
 * list directly. The chosen unit is stored on the battle screen's player and drawn by
 * renderSelection.
 */
package app.ui;

import java.util.Vector;
import app.core.Actor;
import app.core.CommonUtil;
import drawing.Graphics;

/**
 * 单位管理：维护 NPC 单位列表，负责队员的放置、场景角色的加载、单位的选中与选中标记的绘制。
 */
public class UnitManager {

    /** 单位列表。 */
    private static Vector<ScriptedNpc> units;
    /** 是否跳过 update。 */
    public static boolean skipUpdate = false;

    /**
     * addUnit。
     *
     * @param sprite sprite
     */
    public static void addUnit(BattleActor sprite) {
        // The sprite goes onto the map before the cast to ScriptedNpc runs, so the argument must
        // be a ScriptedNpc for the list to receive it too.
        GameScreen2.mazeMap.addSprite(sprite);
        units.addElement((ScriptedNpc) sprite);
    }

    /**
     * updateUnits。
     */
    public static void updateUnits() {
        // 如果标志为真，则将其设置为假并返回
        if (skipUpdate) {
            // One set of skipUpdate suppresses exactly one call; clearing it here means the
            // following call places the team again.
            skipUpdate = false;
            return;
        }
        int spawnX;
        int spawnY;
        // The spawn point is either the stored coordinates or the player's position truncated to
        // int, e.g. posX 12.7 gives 12.
        if (WeaponManager.useStoredPos) {
            spawnX = WeaponManager.storedX;
            spawnY = WeaponManager.storedY;
        } else {
            Actor player = GameSave.playerStats;
            spawnX = (int) player.posX;
            spawnY = (int) player.posY;
        }
        // 遍历所有的队员角色
        for (int i = 0; GameSave.teamRoles != null && i < GameSave.teamRoles.length; i++) {
            // 如果当前的队员角色不为空
            if (GameSave.teamRoles[i] != null) {
                // 获取当前的队员角色
                ScriptedNpc npc = GameSave.teamRoles[i];
                // 重置队员角色的路径
                npc.clearPath();
                // 将队员角色的状态设置为不存在
                npc.active = false;
                // 如果队员角色准备好了并且其信息的类型为0
                if (npc.ready && npc.roleInfo.level == 0) {
                    // Only ready members whose roleInfo.level is 0 get here; the others still had
                    // their path cleared and active set false but are not placed. Priority: the
                    // stored point exactly, then the player's exact float position when
                    // useLocalPos, otherwise a free point searched around the spawn within three
                    // times Player.baseSize for the npc's group.
                    if (WeaponManager.useStoredPos) {
                        npc.setPosition(spawnX, spawnY);
                    } else if (WeaponManager.useLocalPos) {
                        npc.setPosition(GameSave.playerStats.posX, GameSave.playerStats.posY);
                    } else {
                        // 计算出生点附近的放置点
                        int[] point = GameScreen2.randomFreePoint(spawnX, spawnY, Player.baseSize * 3, npc.group);
                        // 设置队员角色的位置
                        npc.setPosition(point[0], point[1]);
                    }
                    // 将队员角色的状态设置为已安置
                    npc.assigned = true;
                    // 设置跟随标志
                    npc.following = true;
                    // 将队员角色的owner设置为玩家
                    npc.owner = GameSave.playerStats;
                    // 设置碰撞器的状态
                    npc.collidable = true;
                    // 设置渲染状态为4
                    npc.setAnimState(4);
                    // 添加单位
                    addUnit(npc);
                }
            }
        }
    }

    /**
     * createUnit。
     *
     * @param group group
     *
     * @return 新建的 ScriptedNpc 实例
     */
    public static ScriptedNpc createUnit(int group) {
        // The new npc starts at 0,0 and is only appended to the team array; it reaches the map and
        // the unit list when updateUnits places it.
        ScriptedNpc npc = new ScriptedNpc(group, 0, 0, 0);
        appendUnit(npc);
        return npc;
    }

    /**
     * appendUnit。
     *
     * @param unit unit
     */
    public static void appendUnit(ScriptedNpc unit) {
        if (unit == null) {
            return;
        }
        // The first member creates a one-element array; a null unit is ignored above.
        if (GameSave.teamRoles == null) {
            GameSave.teamRoles = new ScriptedNpc[1];
            GameSave.teamRoles[0] = unit;
            return;
        }
        int len = GameSave.teamRoles.length;
        // Each append copies the array into one a slot larger; duplicates are not checked, so
        // appending the same unit twice stores it twice.
        ScriptedNpc[] newRoles = new ScriptedNpc[len + 1];
        System.arraycopy(GameSave.teamRoles, 0, newRoles, 0, GameSave.teamRoles.length);
        int i = len;
        newRoles[i] = unit;
        GameSave.teamRoles = newRoles;
    }

    /**
     * selectUnitAt。
     *
     * @param rect rect
     */
    public static void selectUnitAt(int[] rect) {
        if (rect == null) {
            return;
        }
        ScriptedNpc unit = null;
        // unit stays non-null only when the loop breaks; every non-matching pass resets it, so an
        // empty list or no match stores null and clears any earlier selection. Team members are
        // skipped, and only unlocked roles whose current rect overlaps rect qualify; the first in
        // list order wins.
        for (int i = 0; i < units.size(); i++) {
            unit = units.elementAt(i);
            if (!CommonUtil.containsObject(GameSave.teamRoles, unit)) {
                if (unit.roleInfo.unlocked && CommonUtil.rectListsOverlap(unit.getCurrentRect(), rect)) {
                    break;
                }
            }
            unit = null;
        }
        GameScreen.instance.battleScreen.player.selectedUnit = unit;
    }

    /**
     * initUnits。
     */
    public static void initUnits() {
        units = new Vector<>();
    }

    /**
     * renderSelection。
     *
     * @param g g
     * @param cx cx
     * @param cy cy
     */
    public static void renderSelection(Graphics g, int cx, int cy) {
        GameScreen2 screen = GameScreen.instance.battleScreen;
        // Nothing is drawn while the world is hidden, with no selection, or when the selected unit
        // is disabled.
        if (screen.world.hidden) {
            return;
        }
        ScriptedNpc unit = screen.player.selectedUnit;
        if (unit == null) {
            return;
        }
        if (!unit.isEnabled()) {
            return;
        }
        // Shifting by the negative camera offset lets the marker use world coordinates; the
        // matching translate at the end must run so later drawing is not offset.
        g.translate(-cx, -cy);
        Actor marker = ButtonAssets.proButtonImage;
        ScriptedNpc unit1 = GameScreen.instance.battleScreen.player.selectedUnit;
        // The marker sits at the unit's x and its top y, i.e. above the unit.
        marker.setPosition((int) unit1.posX, unit1.getTopY());
        ButtonAssets.proButtonImage.draw(g);
        // Advancing only on even frames runs the marker animation at half the frame rate.
        if (GameScreen.instance.frameCount % 2 == 0) {
            ButtonAssets.proButtonImage.advance(true);
        }
        g.translate(cx, cy);
    }

    /**
     * getUnit。
     *
     * @param trackingId trackingId
     *
     * @return ScriptedNpc；未找到则 null
     */
    public static ScriptedNpc getUnit(int trackingId) {
        Actor unit = GameScreen2.mazeMap.findSpriteByType(trackingId);
        // Sprites found by this id that are not ScriptedNpc are reported as not found.
        if (unit == null || !(unit instanceof ScriptedNpc)) {
            return null;
        }
        return (ScriptedNpc) unit;
    }

    /**
     * clearSelection。
     */
    public static void clearSelection() {
        // Every map sprite that is a ScriptedNpc owned by the player, as updateUnits sets for team
        // members, has collision turned off; selectedUnit is left as is.
        for (int i = 0; i < GameScreen2.mazeMap.sprites.length; i++) {
            Actor unit = GameScreen2.mazeMap.sprites[i];
            if (unit != null && unit instanceof ScriptedNpc && ((ScriptedNpc) unit).owner == GameSave.playerStats) {
                GameScreen2.mazeMap.sprites[i].collidable = false;
            }
        }
    }

    /**
     * loadRoles。
     *
     * @param sceneId sceneId
     */
    public static void loadRoles(int sceneId) {
        // The text is looked up under "game<stage>_conf" at "<binPath>/s<sceneId>r.txt", e.g.
        // scene 12 reads s12r.txt; no text means no roles are loaded.
        String text = CommonUtil.loadText("game" + GameState2.stage + "_conf", GameState2.getBinPath() + "/s" + sceneId + "r.txt");
        if (text == null) {
            return;
        }
        short[] roleIds = CommonUtil.getShortArrayValue(text, "roles");
        //遍历所有的角色
        for (int roleIndex = 0; roleIds != null && roleIndex < roleIds.length; roleIndex++) {
            //获取当前角色的文本
            String roleText = CommonUtil.getSection(text, "role" + roleIds[roleIndex] + ":", "role" + roleIds[roleIndex] + "End");
            if (roleText == null) {
                continue;
            }
            ScriptedNpc role = null;
            //获取当前角色的 id
            short roleId = roleIds[roleIndex];
            //获取当前角色的group数量
            int no = CommonUtil.getByte(roleText, "amount");
            int inScene = 0;
            //初始化各种变量
            short[] pos = null;
            boolean visibleInScene = false;
            byte battleSceneId = 0;
            //遍历所有的group
            for (int groupIndex = 0; groupIndex < no; groupIndex++) {
                //获取当前group的文本
                String groupText = CommonUtil.getSection(roleText, "group" + (groupIndex + 1) + ":", "group" + (groupIndex + 1) + "End");
                if (groupText == null) {
                    continue;
                }
                //获取当前group的phase和preEvent
                short[] phase = CommonUtil.getShortArrayValue(groupText, "phase");
                short[] preEvent = CommonUtil.getShortArrayValue(groupText, "preEvent");
                //判断phase和preEvent的合法性
                boolean phaseOk = phase == null || (phase.length == 1 && phase[0] == 0) || CommonUtil.containsShort(phase, GameSave.saveVersion);
                boolean preEventOk = phaseOk && (preEvent == null || (preEvent.length == 1 && preEvent[0] == 0) || ScriptRunner.allEventIdsDone(preEvent));
                //如果phase和preEvent都合法，则更新变量
                if (phaseOk && preEventOk) {
                    inScene = 1;
                    pos = CommonUtil.getShortArrayValue(groupText, "pos");
                    battleSceneId = CommonUtil.getByte(roleText, "autoPlay");
                    visibleInScene = CommonUtil.getBoolean(roleText, "walk");
                    break;
                }
            }
            //判断当前角色是否可以在当前场景中出现
            if (KillRecords.hasKillRecord(sceneId, roleId)) {
                inScene = 0;
            }
            //判断当前角色是否已经存在于游戏中
            for (int teamIndex = 0; GameSave.teamRoles != null && teamIndex < GameSave.teamRoles.length; teamIndex++) {
                if (GameSave.teamRoles[teamIndex] != null) {
                    if (GameSave.teamRoles[teamIndex].group == roleId) {
                        inScene = 0;
                    }
                }
            }

            if (GameState2.stage == 2 && sceneId == 4 && NpcTimers.isNpcTimedOut(roleId)) {
                //第二阶段的场景 4 中，满足该条件的角色不出现
                inScene = 0;
            }

            // Reaching here needs a passing group, the role missing from pendingMech, and a
            // repository entry.
            if (inScene != 0 && !CommonUtil.contains(GameSave.pendingMech, roleId) && RoleRepository.getRole(roleId) != null) {
                //该角色是否在 helicopterSceneDefaults 列表中
                boolean extracted = CommonUtil.contains(GameSave.helicopterSceneDefaults, roleId);
                //判断当前角色是否可以在当前场景中出现
                if (extracted) {
                    if (GameState2.stage == 1) {
                        if (sceneId == 27) {
                            GameSave.carAtScene = 27;
                        }
                    } else if ((GameState2.stage == 2)
                            && CommonUtil.contains(GameSave.defaultScenes, sceneId)) {
                        GameSave.carAtScene = sceneId;
                    }
                    if (GameSave.carAtScene == sceneId) {
                        inScene = 1;
                    } else {
                        inScene = 0;
                    }
                    //判断当前角色是否可以在当前场景中出现
                } else {
                    // Roles absent from defaultSceneIdsB always appear; the rest follow
                    // helicopterAtScene. Stage 1 records scene 81 once event 5905 is done,
                    // otherwise any scene in helicopterSceneDefaults; stage 2 records 45 after
                    // event 4401, else 44. E.g. stage 2 with 4401 done in scene 44 leaves
                    // helicopterAtScene unchanged, so the role shows only if it was already 44.
                    if (!CommonUtil.contains(GameSave.defaultSceneIdsB, roleId)) {
                        inScene = 1;
                    } else {
                        //判断当前角色是否可以在当前场景中出现
                        if (GameState2.stage == 1) {
                            if (CommonUtil.contains(GameSave.finishedEvents, 5905)) {
                                if (sceneId == 81) {
                                    GameSave.helicopterAtScene = sceneId;
                                }
                            } else if (CommonUtil.contains(GameSave.helicopterSceneDefaults, sceneId)) {
                                GameSave.helicopterAtScene = sceneId;
                            }
                        } else {
                            if (GameState2.stage == 2) {
                                if (CommonUtil.contains(GameSave.finishedEvents, 4401)) {
                                    if (sceneId == 45) {
                                        GameSave.helicopterAtScene = 45;
                                    }
                                } else if (sceneId == 44) {
                                    GameSave.helicopterAtScene = 44;
                                }
                            }
                        }
                        if (GameSave.helicopterAtScene == sceneId) {
                            //如果当前场景是直升机出现的场景，则出现
                            inScene = 1;
                        } else {
                            //如果当前场景不是直升机出现的场景，则不出现
                            inScene = 0;
                        }
                    }
                }
                //如果当前角色可以在当前场景中出现，则创建当前角色的实例
                if (inScene != 0) {
                    // pos is the passing group's array, read as x, y and a third value; the role
                    // is active when autoPlay is 1 and visible per walk.
                    role = new ScriptedNpc(roleId, pos[0], pos[1], pos[2]);
                    //设置当前角色的待命状态
                    role.setActive(battleSceneId == 1);
                    //设置当前角色的隐藏状态
                    role.setVisible(visibleInScene);
                    role.placed = true;
                    //将当前角色添加到游戏中
                    addUnit(role);
                }
            }
        }
    }

    /**
     * removeUnit。
     *
     * @param npc npc
     */
    public static void removeUnit(ScriptedNpc npc) {
        // Removes from the map and the unit list only; the team array is left untouched.
        GameScreen2.mazeMap.removeSprite(npc);
        units.removeElement(npc);
    }

    /**
     * removeUnitById。
     *
     * @param rawNo rawNo
     */
    public static void removeUnitById(int rawNo) {
        // Finds the first team member whose group equals rawNo, detaches its owner and assignment,
        // then closes the gap: [A,B,C] minus B shifts to [A,C,C] and the first two are copied into
        // [A,C]. Removing the only member leaves a null array. The unit stays on the map and in
        // the list.
        int index = -1;
        if (GameSave.teamRoles != null) {
            for (int i = 0; i < GameSave.teamRoles.length; i++) {
                ScriptedNpc unit = GameSave.teamRoles[i];
                if (rawNo == unit.group) {
                    unit.owner = null;
                    unit.assigned = false;
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                if (GameSave.teamRoles.length == 1) {
                    GameSave.teamRoles = null;
                } else {
                    for (int i = index; i < GameSave.teamRoles.length - 1; i++) {
                        GameSave.teamRoles[i] = GameSave.teamRoles[i + 1];
                    }
                    ScriptedNpc[] newArr = new ScriptedNpc[GameSave.teamRoles.length - 1];
                    System.arraycopy(GameSave.teamRoles, 0, newArr, 0, GameSave.teamRoles.length - 1);
                    GameSave.teamRoles = newArr;
                }
            }
        }
    }

    /**
     * tickUnits。
     */
    public static void tickUnits() {
        // Resets the wander timer of each unit in the list.
        for (int i = 0; i < units.size(); i++) {
            units.elementAt(i).resetWanderTimer();
        }
    }

}
