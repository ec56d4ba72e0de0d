/*
 * Runs a ranking display as a static singleton. create builds it, and init loads a tile map,
 * overlay images and music, starts an entry transition and asks NetworkClient for the drive
 * ranking with this object as the callback. Each frame, renderFrame scrolls the map upward, draws
 * it, then draws the dark box with headers and any rows onResponse has stored. phase is 1 while
 * the transition plays and 2 once it is idle; only phase 2 lets key 11 open the shop.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import app.core.TileMap;
import drawing.CanvasImage;
import drawing.Graphics;
import json.JsonArray;
import json.JsonObject;
import net.ResponseCallback;

/**
 * 排行榜渲染器。
 *
 */
public class RankingScreen extends BasePanel implements ResponseCallback {

        /**
         * Replaced on every create call. The static entry points do nothing while it is null.
         */
        static RankingScreen instance;
        /**
         * Stays 0 until init sets 1; updateFrame draws nothing for any other value.
         */
        private byte phase;
        private TileMap map;
        private int mapWidth;
        private int mapHeight;
        /**
         * offsetX/offsetY centre a map smaller than the screen, and cropX centres a wider map by
         * cropping. viewWidth/viewHeight clip the viewport to whichever of map and screen is
         * smaller.
         */
        private int offsetX;
        private int offsetY;
        private int cropX;
        /**
         * The top row of the visible map slice. It starts at the bottom of the map and decreases
         * each frame.
         */
        private int scrollY;
        private int viewWidth;
        private int viewHeight;
        private TransitionEffect transition;
        int boxX;
        int boxY;
        int boxWidth;
        int boxHeight;

        CanvasImage titleImage;
        CanvasImage frameImage;
        private final byte STATE_INIT;
        private final byte STATE_SHOW;
        private final byte STATE_DONE;
        private byte scrollSpeed;
        int rowHeight;

        private RankingScreen() {
                this.STATE_INIT = 0;
                this.STATE_SHOW = 1;
                this.STATE_DONE = 2;
                this.scrollSpeed = (byte) 1;
                this.rowHeight = 22;
        }

        /**
         * Written by onResponse from the response's ranking array. Each element must be an object
         * with player_id, player_name and score.
         */
        JsonArray rankings;

        private void drawRanking(Graphics g) {

                // Alpha 128 of 255 darkens the map behind the box by about half while leaving it
                // visible.
                g.setColorAlpha(0, 128);
                g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);

                CommonUtil.drawOutlinedText(g, "HARD MODE ONLY",
                                Screen.width / 2, boxY + boxHeight + 3, 0xffffff, 0, 10);

                g.drawImageAnchor(this.titleImage, Screen.width / 2, 30, 10);
                g.drawImage(this.frameImage, 0, 62, this.frameImage.getWidth(), 32, 0, Screen.width, Screen.height, 36);

                CommonUtil.drawShadowText(g, "Name",
                                this.boxX + 90, this.boxY + 47, 0xffff00, 0, 18);
                CommonUtil.drawShadowText(g, "Score",
                                this.boxX + 228, this.boxY + 47, 0xffff00, 0, 20);

                // Rows start one row below the header. Row i is drawn at boxY + 47 + 22 * (i +
                // 1), so the first row is at boxY + 69. Until the response arrives only the
                // header shows.
                for (int i = 0; this.rankings != null && i < this.rankings.length(); i++) {
                        JsonObject entry = (JsonObject) this.rankings.get(i);
                        int playerId = entry.getInt("player_id");
                        String playerName = entry.getString("player_name");
                        int score = entry.getInt("score");
                        // Players without a name are listed by their numeric id.
                        if (CommonUtil.isNullOrEmpty(playerName)) {
                                playerName = String.valueOf(playerId);
                        }
                        CommonUtil.drawShadowText(g, playerName,
                                        this.boxX + 90, this.boxY + 47 + this.rowHeight * (i + 1), 0xffffff, 0, 18);
                        CommonUtil.drawShadowText(g, String.valueOf(score),
                                        this.boxX + 228, this.boxY + 47 + this.rowHeight * (i + 1), 0xffffff, 0, 20);
                }
        }

        private void init() {
                this.map = new TileMap();
                this.map.loadMapFromPath("/map/150.map");
                this.map.loadMap("/map_pics", 5);

                this.mapWidth = this.map.getMapWidth();
                this.mapHeight = this.map.getMapHeight();
                // With an 800-wide screen and a 640-wide map: offsetX 80, cropX 0, viewWidth 640.
                // With a 960-wide map: offsetX 0, cropX 80, viewWidth 800.
                this.offsetX = (short) Math.max((Screen.width - this.mapWidth) / 2, 0);
                this.offsetY = (short) Math.max((Screen.height - this.mapHeight) / 2, 0);
                this.cropX = (short) Math.max((this.mapWidth - Screen.width) / 2, 0);
                // Starts the view at the bottom of the map, e.g. 480 for a 960-high map on a
                // 480-high screen, and 0 when the map fits.
                this.scrollY = (short) Math.max(this.mapHeight - Screen.height, 0);
                this.viewWidth = (short) Math.min(Screen.width, this.mapWidth);
                this.viewHeight = (short) Math.min(Screen.height, this.mapHeight);
                this.map.setViewport(this.cropX, this.scrollY, this.viewWidth,
                                this.viewHeight);

                this.boxX = 130;
                this.boxY = 19;
                // Margins are 130 and 19 on each side, so an 800 by 480 screen gives a 540 by 442
                // box.
                this.boxWidth = Screen.width - this.boxX * 2;
                this.boxHeight = Screen.height - this.boxY * 2;

                this.titleImage = ViewUtil.loadImage("/drive/ranking_title.png", 5);
                this.frameImage = ViewUtil.loadImage("/sys/ui_or.png", 5);

                GameScreen2.instance.subMode = 9;
                this.transition = new TransitionEffect();
                this.transition.startForward();
                this.phase = 1;

                // The request goes out before the first frame is drawn, and rows appear whenever
                // onResponse stores them.
                NetworkClient.getDriveRanking(this);

                MusicManager.play(GameConfig.driverRankingMusic);
        }

        /**
         * 按键交给界面。
         */
        public static void handleKey(int k) {
                if (RankingScreen.instance != null) {
                        RankingScreen.instance.canUseSkill(k);
                }
        }

        /** 触摸/指针事件 */
        public static void handlePointer(int x, int y) {
                if (RankingScreen.instance != null) {
                        RankingScreen.instance.checkCollision(0, x, y);
                }
        }

        private void scrollMap() {
                // Moves up by scrollSpeed, one pixel, per frame. Once it passes the top it jumps
                // down by half the map height, so -1 becomes 479 for a 960-high map and the scroll
                // never stops.
                this.scrollY = this.scrollY - this.scrollSpeed;
                if (this.scrollY < 0) {
                        this.scrollY = this.scrollY + this.mapHeight / 2;
                }
                this.map.setViewport(this.cropX, this.scrollY, this.viewWidth,
                                this.viewHeight);
        }

        private void updateFrame(Graphics g) {

                // Touch input is switched off again on every frame while the ranking shows.
                Screen.setTouchEnabled(false);
                if (this.phase == 1) {
                        this.scrollMap();
                        this.render(g);
                        this.drawRanking(g);
                        this.transition.render(g);
                        // The transition is drawn over the ranking until it is idle. After that
                        // phase 2 stops drawing it.
                        if (this.transition.isIdle()) {
                                this.phase = 2;
                        }
                } else if (this.phase == 2) {
                        this.scrollMap();
                        this.render(g);
                        this.drawRanking(g);
                }
        }

        /** 绘制一帧 */
        public static void renderFrame(Graphics g) {
                if (RankingScreen.instance != null) {
                        RankingScreen.instance.updateFrame(g);
                }
        }

        /**
         * 初始化并打开排行榜。
         */
        public static void create() {

                RankingScreen.instance = new RankingScreen();
                RankingScreen.instance.init();
        }

        @Override
        public boolean onResponse(int code, boolean success, String errorMsg, byte[] data) {

                try {
                        // The status arguments are ignored and the body is decoded as UTF-8 JSON.
                        // A null or malformed body throws, is caught and returns false, leaving
                        // rankings unchanged.
                        JsonObject json = new JsonObject(new String(data, "UTF-8"));
                        int res = json.getInt("result");
                        if (res == ResultCode.ok) {
                                this.rankings = json.getArray("ranking");
                                Log.debugPrint(this.rankings);
                                return true;
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return false;
        }

        @Override
        public boolean canUseSkill(int skill) {
                // Returns true for every key, whether or not it acted.
                if (this.phase == 2 && skill == 11) {
                        GameScreen.instance.openShop();
                }
                return true;
        }

        @Override
        public void render(Graphics g) {
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                g.reset();
                // Each layer is drawn under the map offset, which is undone straight after, so the
                // box and text drawn later use plain screen coordinates.
                g.translate(this.offsetX, this.offsetY);
                this.map.drawBackground(g, 0, 0);
                g.translate(-this.offsetX, -this.offsetY);

                g.translate(this.offsetX, this.offsetY);
                this.map.drawForeground(g, 0, 0);
                g.translate(-this.offsetX, -this.offsetY);

        }

        @Override
        public boolean checkHit(int type, int x, int y) {
                // Hit and range checks always report false; checkCollision only passes on the base
                // panel's answer.
                return false;
        }

        @Override
        public boolean checkCollision(int eventType, int x, int y) {
                if (super.checkCollision(eventType, x, y)) {
                        return true;
                }
                return false;
        }

        @Override
        public boolean checkRange(int a, int b, int c) {
                return false;
        }

}
