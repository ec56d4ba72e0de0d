/*
 * Shows a survival-mode ranking table over a tile map and sprite layer. init builds the single
 * instance and loads everything, then requests the ranking, whose reply fills the list through
 * onResponse. Static renderFrame, dispatchKey and dispatchPointer forward to that instance and do
 * nothing before init. Each frame plays the entry transition in the active state; once it is idle,
 * the screen switches to the finished state, where key 11 opens the shop.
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

public class RankingMapScreen extends BasePanel implements ResponseCallback
{
    /**
     * Set only by init; a second init replaces it and reloads everything.
     */
    static RankingMapScreen instance;
    private final byte stateIdle = 0;
    private final byte stateActive = 1;
    private final byte stateFinished = 2;
    /**
     * Starts at 0 (stateIdle), which drawFrame paints as a black screen only; loadResources moves
     * it to stateActive.
     */
    private byte state;
    private byte defaultState = stateActive;
    app.ui.TileMap sprites;
    int rowHeight = 22;
    private TransitionEffect panel;
    int marginX;
    /** 纵向边距 */
    int marginY;
    /** 可用宽度 */
    int contentWidth;
    /** 可用高度 */
    int contentHeight;
    CanvasImage titleImage;
    CanvasImage uiImage;
    JsonArray ranking;

    private RankingMapScreen()
    {
    }

    @Override
    public void render(Graphics g)
    {
    }

    @Override
    public boolean canMove(int keyCode)
    {
        // Key 11 reaches the shop only after the transition has finished; the result is true for
        // every key.
        if (state == stateFinished && keyCode == 11) {
            GameScreen.instance.openShop();
        }
        return true;
    }

    @Override
    public boolean checkHit(int id,int x, int y)
    {
        return false;
    }

    @Override
    public boolean checkRange(int id,int x, int y)
    {
        return false;
    }

    @Override
    public boolean checkCollision(int id, int x, int y)
    {
        // Same result as the base check; this class adds no hit areas of its own.
        if (super.checkCollision(id, x, y)) {
            return true;
        }
        return false;
    }


    private int mapWidth;
    private int mapHeight;
    private int mapOffsetX;
    private int mapOffsetY;
    private int scrollRangeX;
    private int scrollRangeY;
    private int viewWidth;
    private int viewHeight;

    private TileMap map;

    /**************************** 加载 *********************************/

    private void loadResources() {
        // 地图
        map = new TileMap();
        map.loadMapFromPath("/map/200.map");
        map.loadMap("/map_pics", 2);
        mapWidth = map.getMapWidth();
        mapHeight = map.getMapHeight();
        // Centering offsets are nonzero only when the screen is larger than the map, and the
        // scroll ranges only when it is smaller. Example: screen 800 wide, map 1000 wide gives
        // offsetX max(-100,0)=0, scrollRangeX 100, viewWidth 800. Vertical range uses the full
        // difference, not half.
        mapOffsetX = Math.max((Screen.width - mapWidth) / 2, 0);
        mapOffsetY = Math.max((Screen.height - mapHeight) / 2, 0);
        scrollRangeX = Math.max((mapWidth - Screen.width) / 2, 0);
        scrollRangeY = Math.max((mapHeight - Screen.height), 0);
        viewWidth = Math.min(Screen.width, mapWidth);
        viewHeight = Math.min(Screen.height, mapHeight);

        // Map and sprites share one viewport origin so the two layers stay aligned.
        map.setViewport(224, 258, Screen.width, Screen.height);

        // 精灵
        sprites = new app.ui.TileMap();
        sprites.loadMap("/building/s200sp.dat", "/sprite/", "/sprite/pics");
        sprites.setViewport(224, 258, Screen.width, Screen.height);
        // 碰撞数据
        BoxTypeRegistry.loadBoxTypes();
        TreasureBoxLoader.loadBoxes();
        // Must follow the sprite load, since it receives the sprites object; 200 matches the map
        // number loaded above.
        Collision.setup(200, sprites);
        marginX = 130;
        marginY = 19;
        // Panel is inset by the margins on both sides; for an 800x480 screen that is 540x442.
        contentWidth = Screen.width - marginX * 2;
        contentHeight = Screen.height - marginY * 2;
        titleImage=ViewUtil.loadImage("/drive/ranking_title.png",5);
        uiImage=ViewUtil.loadImage("/sys/ui_or.png",5);
        GameScreen2.instance.subMode = 10;
        panel=new TransitionEffect();
        panel.startForward();
        state=stateActive;
        // Asynchronous: ranking stays null until onResponse accepts a reply, so the table draws
        // with headers only until then.
        NetworkClient.getSurviveRanking(this);
        MusicManager.play(GameConfig.survivRankingMusic);
    }

    public static void dispatchKey(int keyCode) {
        if (instance != null) {
            instance.canMove(keyCode);
        }
    }

    public static void dispatchPointer(int x, int y) {
        if (instance != null) {
            // Pointer taps are checked with id 0.
            instance.checkCollision(0,x, y);
        }
    }

    private void drawMap(Graphics g) {
        // Sprites are drawn between map background and foreground, so foreground tiles cover them.
        map.drawBackground(g, 0, 0);
        sprites.drawBackground(g,0,0);
        map.drawForeground(g, 0, 0);
    }
    private void drawRanking(Graphics g) {
        CommonUtil.useFontC();
        // Half-transparent black (alpha 128) behind the table.
        g.setColorAlpha(0, 128);
        g.fillRect(marginX, marginY, contentWidth, contentHeight);
        // Placed 3 pixels below the panel's bottom edge.
        CommonUtil.drawOutlinedText(g,
                "HARD MODE ONLY",
                Screen.width/2, marginY+contentHeight+3,
                0xFFFFFF,0,
                10);
        g.drawImage(titleImage, Screen.width / 2, 30,
                10);
        g.drawRegion(uiImage,
                0, 62,
                uiImage.getWidth(), 32,
                0,
                Screen.width, Screen.height,
                36);
        // Header row at marginY+47; columns sit 50 pixels in from each panel edge and at its
        // center.
        CommonUtil.drawShadowText(g,"Name",marginX+50,marginY+47,0xffff00,0,18);
        CommonUtil.drawShadowText(g,"Level",marginX+contentWidth/2,marginY+47,0xffff00,0,18);
        CommonUtil.drawShadowText(g,"Time",marginX+contentWidth-50,marginY+47,0xffff00,0,20);
        // Row i sits rowHeight*(i+1) below the header line, so the first row is 22 pixels under
        // it. The null check covers frames drawn before the reply.
        for (int i = 0; ranking != null && i < ranking.length(); i++) {
            JsonObject ranker=(JsonObject) ranking.get(i);
            int pid=ranker.getInt("player_id");
            String player_name=ranker.getString("player_name");
            int phase=ranker.getInt("phase");
            int surviveTime=ranker.getInt("survive_time");
            // A missing or empty name falls back to the numeric player id.
            if(CommonUtil.isNullOrEmpty(player_name)) {
                player_name=String.valueOf(pid);
            }
            CommonUtil.drawShadowText(g,player_name,marginX+50,marginY+47+rowHeight*(i+1),0xffffff,0,18);
            CommonUtil.drawShadowText(g,String.valueOf(phase),marginX+contentWidth/2,marginY+47+rowHeight*(i+1),0xffffff,0,18);
            CommonUtil.drawShadowText(g,String.valueOf(surviveTime),marginX+contentWidth-50,marginY+47+rowHeight*(i+1),0xffffff,0,20);
        }
    }

    /**************************** 绘制 *********************************/

    private void drawFrame(Graphics g) {
        // Every frame starts by clearing to black, so the idle state shows a blank screen.
        Screen.setTouchEnabled(false);
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.reset();
        if (state==stateActive) {
            drawMap(g);
            drawRanking(g);
            panel.render(g);
            // The switch happens on the first frame the transition reports idle; from then on only
            // map and table are drawn.
            if (panel.isIdle()) {
                state=stateFinished;
            }
        }else if (state==stateFinished) {
            drawMap(g);
            drawRanking(g);
        }
    }

    public static void renderFrame(Graphics g) {
        if (instance != null) {
            instance.drawFrame(g);
        }
    }

    public static void init() {
        instance = new RankingMapScreen();
        instance.loadResources();
    }

    @Override
    public boolean onResponse(int code, boolean isSuccess,
                              String unusedJson, byte[] rawBytes)
    {
        try {
            // The string parameter is ignored; the raw bytes are decoded as UTF-8 instead.
            String json = new String(rawBytes, "UTF-8");
            JsonObject reply = new JsonObject(json);
            int result=reply.getInt("result");
            // Only a result equal to StateCodes.stateIdle replaces the list; any other result, or
            // any exception while parsing, returns false and keeps the previous ranking.
            if(result==StateCodes.stateIdle) {
                ranking = reply.getArray("ranking");
                Log.debugPrint(ranking);
            }else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
