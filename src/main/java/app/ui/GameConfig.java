/*
 * Holds the game's tuning numbers, drop and reward rates, per-channel feature switches, links and
 * text as public static fields that other code reads directly. Many fields start from built-in
 * defaults; loadGlobalConfig replaces them by reading the "global_conf" text and handing it to
 * parseConfig. After parsing, loadGlobalConfig copies one per-channel anti-cheat flag into
 * Cheats.useAntiCheat. The accessor methods combine loaded flags with Cheats.channel and GameState
 * VIP state at call time. checkActivityStatus adds a rate-limited asynchronous server check that
 * can switch the unlimited-ammo activity off.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.ResourceLoader;
import json.JsonObject;
import net.ResponseCallback;

/**
 * 游戏配置，从global_conf中加载配置项
 */
public class GameConfig {
    //剧情金币掉落百分比
    public static int storyMoneyDropPercent;
    //生存金币掉落百分比
    public static int survivMoneyDropPercent;
    //剧情弹药百分比
    public static int storyAmmoPercent;
    //生存弹药百分比
    public static int survivAmmoPercent;
    //剧情金币百分比
    public static int storyMoneyPercent;
    //生存金币百分比
    public static int survivMoneyPercent;
    //剧情红宝石最大数量
    public static int storyMaxDiamond;
    //生存红宝石最大数量
    public static int survivMaxDiamond;
    //剧情金币最大数量
    public static int storyMaxMoney;
    //生存金币最大数量
    public static int survivMaxMoney;
    //剧情飞刀概率
    public static int storyKnifeRate;
    //生存飞刀概率
    public static int survivKnifeRate;
    //vip升级最大等级
    public static int vipUpgradeMaxLv;
    //武器技巧攻击每次提升
    public static int weaponSkillMaxAtkRate;
    //武器技巧爆头每次提升
    public static int weaponSkillMaxHeadRate;
    //自动捡起数量
    public static int autoPickupAmount;
    //剧情中红宝石兑换数提升比率
    public static int storyExchangeDiamondRate;
    //生存中红宝石兑换数提升比率
    public static int survivExchangeDiamondRate;
    //剧情中VIP红宝石兑换数提升比率
    public static int storyVipExchangeDiamondRate;
    //生存中VIP红宝石兑换数提升比率
    public static int survivVipExchangeDiamondRate;
    //hardMode攻击力增加比率
    public static int hardModeAtkAddRate = 100;
    //hardMode防御力增加比率
    public static int hardModeDefAddRate = 100;
    //hardMode血量增加比率
    public static int hardModeHpAddRate = 100;
    //穿甲伤害率
    public static double armorPiercingRate;
    //默认金币背包容量
    public static int coinMaxBag = 200;
    //最小护甲率
    public static double armorMinRate;
    //anti shell 概率
    public static int antiShellRate;
    //anti shell 最小值
    public static double antiShellMin = 1;
    //弹药返还最小
    public static int ammoReturnMinRate;
    //vip弹药返还最小
    public static int vipAmmoReturnMinRate;
    //弹药返还最大
    public static int ammoReturnMaxRate;
    //vip弹药返还最大
    public static int vipAmmoReturnMaxRate;
    //掉落一份弹药的概率
    public static int dropOneAmmoRate;
    //vip掉落一份弹药的概率
    public static int vipDropOneAmmoRate;
    //vip最大武器技巧
    public static int vipMaxWeaponSkill = 100;
    //随机替换敌人
    public static int[][] randReplaceEnemys;
    //随机替换敌人概率
    public static int[][] randReplaceRate;
    //滚动耗蓝
    public static int rollUseMp = 20;
    //飞刀耗蓝
    public static int knifeUseMp = 5;
    //回蓝速度
    public static double recoverMpSpeed = 0.3f;
    //站立回蓝速率
    public static double standMpRecoverRate = 0.3;
    //勋章掉落率
    public static double medalAddRate = 0.1;
    //勋章掉落率上限
    public static double medalAddRateMax = 1.0f;
    //红钻boss返还率
    public static double diamondBossReturnRate = 1.2;
    //最大复玩次数
    public static int maxRepeatCount = 2;
    //每次复玩增加血量
    public static int repeatHpAddRate = 100;
    //每次复玩增加攻击力
    public static int repeatAtkAddRate = 100;
    //每次复玩增加防御力
    public static int repeatDefAddRate = 100;
    //每次复玩增加红钻掉落率
    public static int repeatDiamondAddRate = 50;
    //每次复玩进入下一阶段时血量增加率
    public static int phaseHpAddRate;
    //每次复玩进入下一阶段时攻击力增加率
    public static int phaseAtkAddRate;
    //每次复玩进入下一阶段时防御力增加率
    public static int phaseDefAddRate;
    //默认帧率
    public static int defaultFps = 40;
    //地面最多存在物品
    public static int maxItemsOnGround = 100;
    //驾驶模式时间
    public static int driveModeTime = 100;
    //是否掉落英雄勋章
    public static boolean dropHeroMedal = false;
    //vip最大血量
    public static int vipMaxHp;
    //vip最大蓝
    public static int vipMaxMp;
    //最大血
    public static int maxHp;
    //最大蓝
    public static int maxMp;
    //vip剧情红宝石最大数量
    public static int vipStoryMaxDiamond;
    //剧情vip金币最大数量
    public static int vipStoryMaxMoney;
    //vip生存红宝石最大数量
    public static int vipSurvivMaxDiamond;
    //生存vip金币最大数量
    public static int vipSurvivMaxMoney;
    //是否开启苹果充值
    public static boolean appleOpenCharge = true;
    //自动拾取vip红钻
    public static boolean vipAutoPickupDiamond;
    //自动拾取vip金币
    public static boolean vipAutoPickupCoin;
    //vip自动拾取物品
    public static boolean vipAutoPickupItem;
    //苹果是否使用VIP
    public static boolean appleUseVip;
    //苹果是否显示社区按钮
    public static boolean appleShowCommunity;
    //苹果是否显示评分按钮
    public static boolean appleShowRating;
    //苹果是否显示输入昵称功能
    public static boolean appleShowInputName;
    //是否显示当地价格
    public static boolean showLocalPrice;
    //google是否显示本地价格
    public static boolean googleShowLocalPrice;
    //google是否使用删除账号功能
    public static boolean googleUseDeleteAccount;
    //封面是否使用删除账号功能
    public static boolean deleteAccountAtCover;
    //蜘蛛雷反应距离
    public static int spiderMineDis;
    //蜘蛛雷距离 Vip 增加率
    public static int spiderMineDisAddRate;
    //飞刀反应距离
    public static int knifeReactionDis = 35;
    /**
     * Read from check_knife_wall; having no initializer, it stays false until parseConfig reaches
     * that key.
     */
    public static boolean checkKnifeWall;
    //敌人等待时间
    public static int enemyWaitTime;
    /**
     * An int, not a boolean, read from show_hp_bar_value; it stays 0 until the config loads.
     */
    public static int showHpBarValue;
    //掉落红钻最大背包
    public static int dropDiamondMaxBag;
    //配置版本
    public static String version = "20250416";
    //是否使用评分提示
    public static boolean useRatingTips;
    //迷宫加成率
    public static double mazeAddRate = 0.5f;
    //购买提示
    public static String buyTips = "扫码购买后联系QQ:10000001确认发货";
    //评分提示
    public static String[] rateTips;
    //故事模式2最大生命值
    public static int story2MaxHp;
    //故事模式2最大魔法值
    public static int story2MaxMp;
    //npc死亡减少值
    public static int npcDieDecrease = 1000;
    //npc最大等级
    public static int npcMaxLv = 100;
    //npc血量系数
    public static double npcHpArg = 5.0f;
    //npc攻击系数
    public static double npcAtkArg = 5.0f;
    //npc普通攻击系数
    public static double npcCommonAtkArg = 5.0f;
    //npc射击范围系数
    public static double npcShootRangeArg = 2.0f;
    //最小伙伴数量
    public static int partnerMinCount = 2;
    //最大伙伴数量
    public static int partnerMaxCount = 10;
    //伙伴最大距离比率
    public static double partnerMaxDisRate;
    //staff信息
    public static String[][] staff;
    //版权
    public static String copyright;
    //结局npc
    public static int[] endingNpc;
    //链接
    public static String link = "https://t.me/example_channel";
    //qq链接
    public static String qqLink = "https://qm.qq.com/q/EXAMPLE_ID";
    //QQ群
    public static String qqGroup = "10000002";
    //google是否开启充值
    public static boolean googleOpenCharge = true;
    //是否显示buy-controller
    public static boolean showBuyController = true;
    //buy-controller更多信息地址
    public static String buyControllerMoreInfo = "https://controller.example/more-info";
    //buy-controller购买/联系地址
    public static String buyControllerBuyLink = "https://buy.stripe.com/PAYMENT_LINK_ID";
    //是否开启google商城登陆
    public static boolean openGoogleLogin;
    //是否开启apple商城登陆
    public static boolean openAppleLogin;
    //检查水平墙的角度
    public static int checkHwallAngle = 45;
    //google商城最新版本号
    public static int googleNewestVersion;
    /**
     * Starts empty and is replaced together with googleNewestVersion from separate keys, so the
     * number and the name can disagree if only one key is present.
     */
    public static String googleNewestVersionName = "";
    //apple商城最新版本号
    public static int appleNewestVersion;
    /**
     * Starts empty and is loaded next to appleNewestVersion from its own key, just like the Google
     * pair.
     */
    public static String appleNewestVersionName = "";
    //封面音乐
    public static int coverMusic = 12;
    //战斗音乐
    public static int battleMusic = 11;
    //竞速排行榜音乐
    public static int driverRankingMusic = 8;
    //生存排行榜音乐
    public static int survivRankingMusic = 11;
    //分享模式
    public static int shareMode = 1;
    //分享视频链接
    public static String shareVideoLink = "https://youtu.be/VIDEO_ID";
    //分享图片链接
    public static String shareImgLink = "http://images.example/images/1.jpg";
    //穿上武器音效
    public static int putonWeaponSound = 78;
    //卸下武器音效
    public static int putoffWeaponSound = 79;
    //谷歌商店链接
    public static String googleStoreLink = "https://play.google.com/store/apps/details?id=com.example.game";
    //苹果商店链接
    public static String appleStoreLink = "https://apps.apple.com/us/app/example-game/idAPP_ID";
    //vip收益倍率
    public static int vipMoneyDropRate;
    //vip权益说明
    public static String[] vipRights;
    //svip权益
    public static String[] svipRights;
    //中国是否开启传承功能
    public static boolean cnOpenInherit = true;
    //谷歌是否开启传承功能
    public static boolean googleOpenInherit = true;
    //苹果是否开启传承功能
    public static boolean appleOpenInherit = true;
    //可以继承的物品
    public static int[] inheritItems;
    //掉落血瓶的概率
    public static double dropAddHpItemRate;
    //掉落max血瓶的概率
    public static double dropAddMaxHpItemRate;
    //掉落maxmp血瓶的概率
    public static double dropAddMaxMpItemRate;
    //掉落物品数量上限
    public static int dropItemAmountLimit;
    //是否检测反作弊
    public static boolean androidUseAntiCheat = true;
    /**
     * Defaults to false while androidUseAntiCheat defaults to true; loadGlobalConfig copies this
     * value into Cheats.useAntiCheat only when Cheats.channel is 3.
     */
    public static boolean iosUseAntiCheat;

    /**
     * Read from allow_request_att and false until the config has been parsed.
     */
    public static boolean allowRequestAtt;
    //活动期间是否无限制弹药
    public static boolean activityBulletNoLimit;
    //活动开始时间
    public static String activityStartTimeText;
    /**
     * Epoch milliseconds parsed from activityStartTimeText, so it can be compared directly with
     * System.currentTimeMillis; it is 0 until loaded.
     */
    public static long activityStartTime;
    //活动结束时间
    public static String activityEndTimeText;
    /**
     * Epoch milliseconds parsed from activityEndTimeText; checkActivityStatus treats it as an
     * inclusive upper bound.
     */
    public static long activityEndTime;
    //检测间隔
    public static int activityCheckInterval = 10000;
    //上次检测时间
    public static long lastActivityCheckTime = 0;

    /**
     * Returns true only when the player has VIP at level 2, activityBulletNoLimit is on and the
     * current time lies in the activity window. The result never waits for the server: when the
     * check interval has passed, a heartbeat is sent and the answer only affects later calls, by
     * clearing activityBulletNoLimit. Example with interval 10000: the last check at time T, a
     * call at T+12000 sends a heartbeat and records the time, and a call at T+15000 sends nothing
     * and still returns true.
     */
    public static boolean checkActivityStatus() {
        // 非vip、vip等级不符或活动无限制弹药开关关闭，直接返回false
        if (!GameState.hasVip() || GameState.vipLevel != 2 || !activityBulletNoLimit) return false;
        // 检查当前时间是否在活动时间范围内
        long currentTime = System.currentTimeMillis();
        // Both bounds are inclusive: a time equal to activityStartTime or activityEndTime still
        // counts as inside the window.
        if (currentTime < activityStartTime || currentTime > activityEndTime) return false;
        // 距上次检测超过间隔时，异步向服务器确认活动状态
        if (System.currentTimeMillis() - lastActivityCheckTime > activityCheckInterval) {
            // lastActivityCheckTime starts at 0, so the first call that passes the local checks
            // sends a heartbeat; lastActivityCheckTime is updated right after sending, not in the
            // callback, so a slow reply does not trigger a second request within the same
            // interval.
            NetworkClient.heartBeat(new ResponseCallback() {
                @Override
                public boolean onResponse(int resultCode, boolean success, String contentType, byte[] data) {
                    try {
                        // The response body is decoded as UTF-8 JSON; only its "result" field is
                        // inspected.
                        String jsonString = new String(data, "UTF-8");
                        JsonObject json = new JsonObject(jsonString);
                        int result = json.getInt("result");
                        // Any result other than ResultCode.ok turns the activity off for the rest
                        // of the session; in this class only parseConfig can set the flag back to
                        // true.
                        if (result != ResultCode.ok) {
                            //关闭活动无限制弹药
                            activityBulletNoLimit = false;
                        }
                    } catch (Exception e) {
                        // A failed decode or parse, such as a null body or a missing "result" key,
                        // is also treated as "activity not allowed" and turns the flag off.
                        e.printStackTrace();
                        //关闭活动无限制弹药
                        activityBulletNoLimit = false;
                    }
                    return true;
                }
            });
            //更新上次检测时间
            lastActivityCheckTime = System.currentTimeMillis();
        }
        // Reaching here means every local check passed; true is returned even while a heartbeat
        // reply is still pending.
        return true;
    }

    /**
     * 判断当前平台是否允许充值
     *
     * @return true 表示允许充值，false 表示禁止充值
     */
    public static boolean isChargeAllowed() {
        // Channel 3 is gated by appleOpenCharge and channel 2 by googleOpenCharge; every other
        // channel value allows charging unconditionally.
        int channel = Cheats.channel;
        if (channel == 3) {   // iOS 渠道
            return appleOpenCharge;  // 根据 iOS 开关判断
        } else if (channel == 2) {  // Android/Google 渠道
            return googleOpenCharge;  // 根据 Android 开关判断
        }
        // 其他渠道不受限制
        return true;
    }


    /**
     * VIP status is checked on each call, so the cap switches as soon as GameState.hasVip changes;
     * both caps are 0 until the config has been loaded.
     */
    public static int getMaxHp() {
        if (GameState.hasVip()) {
            return vipMaxHp;
        } else {
            return maxHp;
        }
    }

    /**
     * Same VIP choice as getMaxHp, applied to vipMaxMp and maxMp.
     */
    public static int getMaxMp() {
        if (GameState.hasVip()) {
            return vipMaxMp;
        } else {
            return maxMp;
        }
    }

    /**
     * 加载全局配置
     */
    public static void loadGlobalConfig() {
        // The text comes from CommonUtil.loadText using the "global_conf" key and the
        // "/data/game_conf.txt" path, then goes straight to parseConfig.
        String content = CommonUtil.loadText("global_conf",
                "/data/game_conf.txt");
        GameConfig.parseConfig(content);

        // This must run after parseConfig so it sees the loaded flags; if parsing stopped earlier,
        // the defaults apply (true on non-3 channels, false on channel 3).
        if (Cheats.channel == 3) {
            Cheats.useAntiCheat = iosUseAntiCheat;
        } else {
            Cheats.useAntiCheat = androidUseAntiCheat;
        }

    }

    /**
     * 是否显示社区按钮
     */
    public static boolean isCommunityVisible() {
        // The button is shown on every channel except 3, where appleShowCommunity decides.
        return Cheats.channel != 3 || appleShowCommunity;
    }

    /**
     * 是否显示输入昵称按钮
     */
    public static boolean isInputNameVisible() {
        // Same rule as isCommunityVisible, gated on channel 3 by appleShowInputName.
        return Cheats.channel != 3 || appleShowInputName;
    }

    /**
     * 是否显示评分按钮
     */
    public static boolean isRatingVisible() {
        // Same rule, gated on channel 3 by appleShowRating.
        return Cheats.channel != 3 || appleShowRating;
    }

    /**
     * 是否使用VIP
     */
    public static boolean isAppleVipEnabled() {
        // Same rule, gated on channel 3 by appleUseVip.
        return Cheats.channel != 3 || appleUseVip;
    }

    /**
     * Assigns every field from its key in a fixed order inside one try block. If any getter or
     * date parse throws, the remaining keys stay unread, the frame rate is not applied and the
     * resource version is not saved. The fields already assigned keep their new values, while
     * later ones keep their defaults or previous values, so the order of assignments decides what
     * survives a malformed file.
     */
    private static void parseConfig(String content) {
        try {
            // Story and survival modes each have a separately keyed value; the config spells
            // survival as "survive_" while the fields use "surviv".
            storyMoneyDropPercent = CommonUtil.getInt(content, "story_money_drop_percent");
            survivMoneyDropPercent = CommonUtil.getInt(content, "survive_money_drop_percent");
            storyAmmoPercent = CommonUtil.getInt(content, "story_ammo_percent");
            survivAmmoPercent = CommonUtil.getInt(content, "survive_ammo_percent");
            storyMoneyPercent = CommonUtil.getInt(content, "story_money_percent");
            survivMoneyPercent = CommonUtil.getInt(content, "survive_money_percent");
            storyMaxDiamond = CommonUtil.getInt(content, "story_max_diamond");
            survivMaxDiamond = CommonUtil.getInt(content, "survive_max_diamond");
            storyKnifeRate = CommonUtil.getInt(content, "story_knife_rate");
            survivKnifeRate = CommonUtil.getInt(content, "survive_knife_rate");
            // vipUpgradeMaxLv has no default, so it is 0 if parsing fails before this line.
            vipUpgradeMaxLv = CommonUtil.getInt(content, "vip_upgrade_max_lv");

            //音乐配置
            coverMusic = CommonUtil.getInt(content, "cover_music");
            // The music values replace the defaults of 11 and 8 shown with the field declarations.
            battleMusic = CommonUtil.getInt(content, "battle_music");
            driverRankingMusic = CommonUtil.getInt(content, "driver_ranking_music");
            survivRankingMusic = CommonUtil.getInt(content, "survive_ranking_music");

            // Replaces the driveModeTime default of 100.
            driveModeTime = CommonUtil.getInt(content, "drive_mode_time");

            // The field is vipMoneyDropRate but the key is "vip_money_rate".
            vipMoneyDropRate = CommonUtil.getInt(content, "vip_money_rate");

            weaponSkillMaxAtkRate = CommonUtil.getInt(content, "weapon_skill_max_atk_rate");

            weaponSkillMaxHeadRate = CommonUtil.getInt(content, "weapon_skill_max_head_rate");

            autoPickupAmount = CommonUtil.getInt(content, "auto_pickup_amount");

            // The exchange rates come in four variants: story, survival, and the VIP version of
            // each.
            storyExchangeDiamondRate = CommonUtil.getInt(content,
                    "story_exchange_diamond_rate");

            survivExchangeDiamondRate = CommonUtil.getInt(content,
                    "survive_exchange_diamond_rate");

            storyVipExchangeDiamondRate = CommonUtil.getInt(content,
                    "story_vip_exchange_diamond_rate");
            survivVipExchangeDiamondRate = CommonUtil.getInt(content,
                    "survive_vip_exchange_diamond_rate");

            // The three hard-mode rates overwrite their defaults of 100.
            hardModeAtkAddRate = CommonUtil.getInt(content, "hard_mode_atk_add_rate");
            hardModeDefAddRate = CommonUtil.getInt(content, "hard_mode_def_add_rate");
            hardModeHpAddRate = CommonUtil.getInt(content, "hard_mode_hp_add_rate");
            storyMaxMoney = CommonUtil.getInt(content, "story_max_money");
            survivMaxMoney = CommonUtil.getInt(content, "survive_max_money");
            // The version string loaded here is the one passed to ResourceLoader.saveResVersion at
            // the end of a successful parse.
            version = CommonUtil.getValue(content, "ver");
            // armorPiercingRate, like the other double fields, is read with getDouble, so it keeps
            // any fractional part from the file.
            armorPiercingRate = CommonUtil.getDouble(content, "armor_piercing_rate");
            vipAutoPickupDiamond = CommonUtil.getBoolean(content, "vip_auto_pickup_diamond");
            vipAutoPickupCoin = CommonUtil.getBoolean(content, "vip_auto_pickup_coin");
            vipAutoPickupItem = CommonUtil.getBoolean(content, "vip_auto_pickup_item");
            // Replaces the coinMaxBag default of 200.
            coinMaxBag = CommonUtil.getInt(content, "coin_max_bag");
            armorMinRate = CommonUtil.getDouble(content, "armor_min_rate");
            antiShellRate = CommonUtil.getInt(content, "anti_shell_rate");
            // Replaces the antiShellMin default of 1.
            antiShellMin = CommonUtil.getDouble(content, "anti_shell_min");
            ammoReturnMinRate = CommonUtil.getInt(content, "ammo_return_min_rate");
            vipAmmoReturnMinRate = CommonUtil.getInt(content, "vip_ammo_return_min_rate");
            ammoReturnMaxRate = CommonUtil.getInt(content, "ammo_return_max_rate");
            vipAmmoReturnMaxRate = CommonUtil.getInt(content, "vip_ammo_return_max_rate");
            dropOneAmmoRate = CommonUtil.getInt(content, "drop_one_ammo_rate");
            vipDropOneAmmoRate = CommonUtil.getInt(content, "vip_drop_one_ammo_rate");
            // Replaces the vipMaxWeaponSkill default of 100.
            vipMaxWeaponSkill = CommonUtil.getInt(content, "vip_max_weapon_skill");
            // randReplaceEnemys and randReplaceRate are both read as rows of ints and are kept as
            // separate arrays.
            randReplaceEnemys = CommonUtil.getIntRows(content, "rand_replace_enemys");
            randReplaceRate = CommonUtil.getIntRows(content, "rand_replace_rate");
            dropHeroMedal = CommonUtil.getBoolean(content, "drop_hero_medal");
            // rollUseMp and knifeUseMp replace their defaults of 20 and 5.
            rollUseMp = CommonUtil.getInt(content, "roll_use_mp");
            knifeUseMp = CommonUtil.getInt(content, "knife_use_mp");
            // The MP recovery values replace defaults of 0.3, written as a float literal for
            // recoverMpSpeed and as a double for standMpRecoverRate.
            recoverMpSpeed = CommonUtil.getDouble(content, "recover_mp_speed");
            standMpRecoverRate = CommonUtil.getDouble(content, "stand_mp_recover_rate");
            // Replaces the medal defaults of 0.1 and 1.0.
            medalAddRate = CommonUtil.getDouble(content, "medal_add_rate");
            medalAddRateMax = CommonUtil.getDouble(content, "medal_add_rate_max");
            // Replaces the 1.2 default.
            diamondBossReturnRate =
                    CommonUtil.getDouble(content, "diamond_boss_return_rate");
            //活动期间是否无限制弹药
            activityBulletNoLimit =
                    CommonUtil.getBoolean(content, "activity_bullet_nolimit");
            //活动开始时间
            activityStartTimeText = CommonUtil.getValue(content, "activity_start_time");
            // The text is kept in activityStartTimeText, and its parsed millisecond value goes to
            // the field checkActivityStatus compares against; a value that cannot be parsed aborts
            // the rest of parseConfig.
            activityStartTime = CommonUtil.parseDate(activityStartTimeText).getTime();
            //活动结束时间
            activityEndTimeText = CommonUtil.getValue(content, "activity_end_time");
            // The end time goes through the same parse, and a failure here also stops every later
            // assignment, including the interval on the next line.
            activityEndTime = CommonUtil.parseDate(activityEndTimeText).getTime();
            //活动检测间隔
            activityCheckInterval = CommonUtil.getInt(content, "activity_check_inter");

            //vip权益说明
            vipRights = CommonUtil.getStringArray(content, "vip_rights");
            //svip权益说明
            svipRights = CommonUtil.getStringArray(content, "svip_rights");

            //复玩难度提升幅度
            maxRepeatCount = CommonUtil.getInt(content, "max_repeat_count");
            // The repeat rates replace defaults of 100, 100, 100 and 50 for HP, attack, defence
            // and diamonds.
            repeatHpAddRate = CommonUtil.getInt(content, "repeat_hp_add_rate");
            repeatAtkAddRate = CommonUtil.getInt(content, "repeat_atk_add_rate");
            repeatDefAddRate = CommonUtil.getInt(content, "repeat_def_add_rate");
            repeatDiamondAddRate = CommonUtil.getInt(content, "repeat_diamond_add_rate");

            //复玩阶段难度提升幅度
            phaseHpAddRate = CommonUtil.getInt(content, "phase_hp_add_rate");
            // The phase attack and defence rates have no defaults and are 0 until loaded.
            phaseAtkAddRate = CommonUtil.getInt(content, "phase_atk_add_rate");
            phaseDefAddRate = CommonUtil.getInt(content, "phase_def_add_rate");

            // 配置地图中最大物品数量
            maxItemsOnGround = CommonUtil.getInt(content, "max_items_on_ground");
            // vip最大hp
            vipMaxHp = CommonUtil.getInt(content, "vip_max_hp");
            // Paired with vipMaxHp; getMaxHp and getMaxMp pick between the VIP and non-VIP caps.
            vipMaxMp = CommonUtil.getInt(content, "vip_max_mp");
            maxHp = CommonUtil.getInt(content, "max_hp");
            maxMp = CommonUtil.getInt(content, "max_mp");
            // The VIP caps are loaded separately from storyMaxDiamond, storyMaxMoney and their
            // survival counterparts.
            vipStoryMaxDiamond = CommonUtil.getInt(content, "vip_story_max_diamond");
            vipStoryMaxMoney = CommonUtil.getInt(content, "vip_story_max_money");
            vipSurvivMaxDiamond = CommonUtil.getInt(content, "vip_survive_max_diamond");
            vipSurvivMaxMoney = CommonUtil.getInt(content, "vip_survive_max_money");
            // appleOpenCharge is read here and read again later from the same key, so the later
            // assignment decides the final value.
            appleOpenCharge = CommonUtil.getBoolean(content, "apple_open_charge");

            //蜘蛛雷反应距离
            spiderMineDis = CommonUtil.getInt(content, "spider_mine_dis");
            //蜘蛛雷反应距离 Vip 增加率
            spiderMineDisAddRate = CommonUtil.getInt(content, "spider_mine_dis_add_rate");

            //显示血条数值
            showHpBarValue = CommonUtil.getInt(content, "show_hp_bar_value");
            //掉落红钻最大背包
            dropDiamondMaxBag = CommonUtil.getInt(content, "drop_diamond_max_bag");
            //敌人等待时间
            enemyWaitTime = CommonUtil.getInt(content, "enemy_wait_time");
            //是否使用评分提示
            useRatingTips = CommonUtil.getBoolean(content, "use_rating_tips");
            //迷宫加成率
            mazeAddRate = CommonUtil.getDouble(content, "maze_add_rate");
            //购买提示
            buyTips = CommonUtil.getValue(content, "buy_tips");
            //评分提示
            rateTips = CommonUtil.getStringArrayWithSep(content, "rate_tips", "|");
            //故事模式2最大生命值
            story2MaxHp = CommonUtil.getInt(content, "story2_max_hp");
            // Paired with story2MaxHp and kept separate from maxHp and maxMp.
            story2MaxMp = CommonUtil.getInt(content, "story2_max_mp");
            //npc死亡减少值
            npcDieDecrease = CommonUtil.getInt(content, "npc_die_decrease");
            //npc最大等级
            npcMaxLv = CommonUtil.getInt(content, "npc_max_lv");
            //npc血量系数
            npcHpArg = CommonUtil.getDouble(content, "npc_hp_arg");
            //npc攻击系数
            npcAtkArg = CommonUtil.getDouble(content, "npc_atk_arg");
            //npc普通攻击系数
            npcCommonAtkArg = CommonUtil.getDouble(content, "npc_common_atk_arg");
            //npc射击范围系数
            npcShootRangeArg = CommonUtil.getDouble(content, "npc_shoot_range_arg");
            //最小伙伴数量
            partnerMinCount = CommonUtil.getInt(content, "partner_min_count");
            //最大伙伴数量
            partnerMaxCount = CommonUtil.getInt(content, "partner_max_count");
            //伙伴最大距离比率
            partnerMaxDisRate = CommonUtil.getDouble(content, "partner_max_dis_rate");
            //staff信息
            staff = CommonUtil.getStringMatrixValue(content, "staff");
            //版权
            copyright = CommonUtil.getValue(content, "copyright");
            //结局npc
            endingNpc = CommonUtil.getIntArrayValue(content, "ending_npc");
            //链接
            link = CommonUtil.getValue(content, "link");
            //qq链接
            qqLink = CommonUtil.getValue(content, "qq_link");
            //qq群
            qqGroup = CommonUtil.getValue(content, "qq_group");
            //google是否开启充值
            googleOpenCharge = CommonUtil.getBoolean(content, "google_open_charge");
            // Reads apple_open_charge a second time, with the same result as the earlier read when
            // the file is unchanged.
            appleOpenCharge = CommonUtil.getBoolean(content, "apple_open_charge");
            //是否显示buy-controller
            showBuyController = CommonUtil.getBoolean(content, "show_buy_controller");
            //buy-controller 更多信息链接
            buyControllerMoreInfo = CommonUtil.getValue(content, "buy_controller_more_info");
            //buy-controller 购买链接
            buyControllerBuyLink = CommonUtil.getValue(content, "buy_controller_buy_link");
            //是否开启google商城登陆
            openGoogleLogin = CommonUtil.getBoolean(content, "open_google_login");
            //是否开启apple商城登陆
            openAppleLogin = CommonUtil.getBoolean(content, "open_apple_login");
            //检查水平墙的角度
            checkHwallAngle = CommonUtil.getInt(content, "check_hwall_angle");
            //google商店版本号
            googleNewestVersion = CommonUtil.getInt(content, "google_newest_version");
            // The version name is read with getValue as text, while the version number on the line
            // above is read with getInt.
            googleNewestVersionName = CommonUtil.getValue(content, "google_newest_version_name");
            //apple商店版本号
            appleNewestVersion = CommonUtil.getInt(content, "apple_newest_version");
            // Loaded as text alongside the numeric appleNewestVersion.
            appleNewestVersionName = CommonUtil.getValue(content, "apple_newest_version_name");
            //分享模式
            shareMode = CommonUtil.getInt(content, "share_mode");
            //分享视频链接
            shareVideoLink = CommonUtil.getValue(content, "share_video_link");
            //分享图片链接
            shareImgLink = CommonUtil.getValue(content, "share_img_link");
            //是否开启传承功能 中国
            cnOpenInherit = CommonUtil.getBoolean(content, "cn_open_inherit");
            //是否开启传承功能 谷歌
            googleOpenInherit = CommonUtil.getBoolean(content, "google_open_inherit");
            //是否开启传承功能 苹果
            appleOpenInherit = CommonUtil.getBoolean(content, "apple_open_inherit");
            //可以继承的物品
            inheritItems = CommonUtil.getIntArrayValue(content, "inherit_items");
            //掉落血瓶的概率
            dropAddHpItemRate = CommonUtil.getDouble(content, "drop_add_hp_item_rate");
            //掉落max血瓶的概率
            dropAddMaxHpItemRate = CommonUtil.getDouble(content, "drop_add_maxhp_item_rate");
            //掉落maxmp血瓶的概率
            dropAddMaxMpItemRate = CommonUtil.getDouble(content, "drop_add_maxmp_item_rate");
            //掉落物品数量上限
            dropItemAmountLimit = CommonUtil.getInt(content, "drop_item_amount_limit");
            //穿上武器音效
            putonWeaponSound = CommonUtil.getInt(content, "puton_weapon_sound");
            //卸下武器音效
            putoffWeaponSound = CommonUtil.getInt(content, "putoff_weapon_sound");
            //谷歌商店链接
            googleStoreLink = CommonUtil.getValue(content, "google_store_link");
            //苹果商店链接
            appleStoreLink = CommonUtil.getValue(content, "apple_store_link");
            // These channel-3 flags feed isAppleVipEnabled, isCommunityVisible, isRatingVisible
            // and isInputNameVisible.
            appleUseVip = CommonUtil.getBoolean(content, "apple_use_vip");
            appleShowCommunity = CommonUtil.getBoolean(content, "apple_show_community");
            appleShowRating = CommonUtil.getBoolean(content, "apple_show_rating");
            appleShowInputName = CommonUtil.getBoolean(content, "apple_show_input_name");
            // showLocalPrice and googleShowLocalPrice are separate flags read from separate keys.
            showLocalPrice = CommonUtil.getBoolean(content, "show_local_price");
            googleShowLocalPrice = CommonUtil.getBoolean(content, "google_show_local_price");
            // The delete-account feature has two independent flags, one for the Google channel and
            // one for the cover.
            googleUseDeleteAccount = CommonUtil.getBoolean(content, "google_use_delete_account");
            deleteAccountAtCover = CommonUtil.getBoolean(content, "delete_account_at_cover");
            //knife反应距离
            knifeReactionDis = CommonUtil.getInt(content, "knife_reaction_dis");
            //是否检查飞刀撞墙
            checkKnifeWall = CommonUtil.getBoolean(content, "check_knife_wall");
            //是否使用反作弊
            androidUseAntiCheat = CommonUtil.getBoolean(content, "android_use_anti_cheat");
            // Read here but only applied to Cheats.useAntiCheat by loadGlobalConfig after parsing
            // returns.
            iosUseAntiCheat = CommonUtil.getBoolean(content, "ios_use_anti_cheat");
            //是否允许请求ATT授权
            allowRequestAtt = CommonUtil.getBoolean(content, "allow_request_att");
            //默认帧率
            int configFps = CommonUtil.getInt(content, "default_fps");
            // Only positive values are accepted: with default_fps of 0 or negative, defaultFps
            // keeps its previous value (40 at first start), so the frame rate never becomes zero.
            if (configFps > 0) {
                defaultFps = configFps;
            }
            // The frame rate is pushed to the app on every successful load, even when defaultFps
            // did not change.
            GameApp.instance.setFrameRate(defaultFps);
            //保存资源版本
            ResourceLoader.saveResVersion(version);
        } catch (Exception e) {
            // Errors are only printed; loadGlobalConfig continues with whatever mix of loaded and
            // default values the abort left behind.
            e.printStackTrace();
        }
    }
}
