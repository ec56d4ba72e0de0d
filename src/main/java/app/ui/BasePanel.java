/*
 * Provides the shared frame and drawing helpers for full-screen panels. The constructor forces the
 * virtual gamepad mode on, loads the frame, ornament and currency textures, and fixes the panel
 * rectangle; a subclass such as AboutScreen then calls drawBackground, drawHeader, its own content
 * and drawBottomBar from render. drawTopInfo records the x positions of the add buttons and the
 * row y, which checkCollision later uses as 22 px touch boxes. The border ornament, focus texture
 * and icon cache are static and shared by all panels. isFinished detaches the panel from its
 * parent and restores the gamepad mode captured when the panel was created.
 */
package app.ui;

import app.core.CommonUtil;
import app.core.Log;
import platform.BillingBridge;
import drawing.CanvasImage;
import drawing.Graphics;
import net.ResultCallback;

@SuppressWarnings("all")
public abstract class BasePanel extends WidgetGroup implements ResultCallback {
    /**
     * Top-left of the last money readout drawn, read by getMoneyCenter.
     */
    int lastX;
    int lastY;
    //钻石信息的坐标
    public int diamondX;
    public int diamondY;
    public int moneyBtnX;//进充值界面的按钮
    public int diamondBtnX;
    public int rowY;//钻石 金币组合的row的y,用于点击
    /**
     * Set to the panel itself by the constructor; notifyCallback casts it to Actor.
     */
    private ResultCallback callback;
    /**
     * 进入这个界面时的虚拟控制器模式状态
     *
     * 返回时恢复虚拟控制器模式状态
     */
    boolean savedState = GamepadListener.getInstance().getPadMode();
    /**
     * 缓存的图标
     */
    private static CanvasImage[] iconCache;
    /**
     * Variants of frameTexture built in the constructor with transform arguments 2, 1 and 3;
     * drawBackground places them at the other three corners.
     */
    private CanvasImage frameTopRight, frameBottomLeft, frameBottomRight;
    private static CanvasImage focusTexture;
    private CanvasImage weaponOrnTexture;
    private CanvasImage frameTexture;
    private static CanvasImage orTexture;
    private CanvasImage titleOrnTexture1, titleOrnTexture2;
    private CanvasImage bottomOrnTexture, bottomOrnRight;
    /**
     * The panel rectangle is set once in the constructor with a 4 px margin on the top, left and
     * right; the bottom reserves getButtonsWidth() for the bottom bar.
     */
    private short panelX;
    private short panelY;
    private short panelWidth;
    private short panelHeight;
    private short rowHeight;
    public CanvasImage moneyIcon; //左上角金钱图标
    //钻石图标
    public CanvasImage diamondIcon;
    //右上角"+"button
    public  CanvasImage addIcon;

    //--全局变量和资源配置
    public BasePanel() {
        //虚拟控制器恢复初始化
        GamepadListener.getInstance().setPadMode(true);
        // savedState has already captured the previous gamepad mode, because field initializers
        // run before the constructor body. orTexture is static and is read without a null check by
        // drawBorderOrnaments, getBottomOrnHeight and getButtonsWidth, so it must be loaded before
        // any of them runs, including the panelHeight calculation below.
        orTexture= ViewUtil.loadImageIfMissing(orTexture,"/sys/ui_or.png",1,true);
        frameTexture = ViewUtil.loadImageIfMissing(frameTexture,"/sys/ui_bgorn.png",2,true);
        frameTopRight = CanvasImage.fromSourceRegion(frameTexture, 0, 0, frameTexture.getWidth(), frameTexture.getHeight(), 2);
        frameBottomLeft = CanvasImage.fromSourceRegion(frameTexture, 0, 0, frameTexture.getWidth(), frameTexture.getHeight(), 1);
        frameBottomRight = CanvasImage.fromSourceRegion(frameTexture, 0, 0, frameTexture.getWidth(), frameTexture.getHeight(), 3);
        titleOrnTexture1 = ViewUtil.loadImageIfMissing(titleOrnTexture1,"/sys/ui_titleorn_1.png",2,true);
        titleOrnTexture2 = ViewUtil.loadImageIfMissing(titleOrnTexture2,"/sys/ui_titleorn_2.png",2,true);
        bottomOrnTexture = ViewUtil.loadImageIfMissing(bottomOrnTexture,"/sys/ui_ororn.png",2,true);
        // Transform-2 variant of the bottom ornament, drawn at the right end of the bottom bar.
        bottomOrnRight = CanvasImage.fromSourceRegion(bottomOrnTexture, 0, 0, bottomOrnTexture.getWidth(), bottomOrnTexture.getHeight(), 2);
        panelX = 4;
        panelY = 4;
        panelWidth = (short) (Screen.width - 8);
        panelHeight = (short) (Screen.height - 4 - getButtonsWidth());
        rowHeight = 18;
        moneyIcon = ViewUtil.loadImageIfMissing(null,"/sys/small_money.png",2,false);
        //钻石图标
        diamondIcon = ViewUtil.loadImageIfMissing(null,"/sys/small_diamond.png",2,false);
        addIcon = ViewUtil.loadImageIfMissing(null,"/sys/ui_add.png",2,false);
        // Registers the panel itself as the target of notifyCallback.
        setCallback(this);
    }
    /**
     * 选择贴图（静态工具方法，供所有子类使用）
     *
     * @param newTexture  备选贴图
     * @param cachedTexture 已缓存的贴图
     * @param isLang      为 true 时总是使用 newTexture
     * @return 最终使用的贴图
     */
    public static CanvasImage pickTexture(CanvasImage newTexture, CanvasImage cachedTexture, boolean isLang) {
        // A non-null cached texture wins unless isLang is true; with a null cache, newTexture is
        // returned either way.
        return (cachedTexture != null && !isLang) ? cachedTexture : newTexture;
    }

    /*
    重置全局变量中的贴图资源
     */
    public static void reset(){
        // Later drawItemIcon calls rebuild the array and reload icons on demand.
        iconCache = null;
        ViewUtil.playSound((byte) 2);
    }
    /**
     * 绘制聚焦框外观
     * @param g 画布对象
     * @param x center x
     * @param y center y
     * @param w width
     * @param h height
     */
    public static void drawFocusFrame(Graphics g, int x, int y, int w, int h) {
        // Each half of the texture is one frame: frame 0 goes at the top-right corner and frame 1
        // at the bottom-left of the w by h box centered on x, y. Each frame is pushed outward by 2
        // px plus frameParity.
        focusTexture = ViewUtil.loadImageIfMissing(focusTexture,"/sys/ui_focus.png",2,true);
        g.drawRegion(focusTexture, focusTexture.getWidth() / 2, focusTexture.getHeight(), 0,
                x + w / 2 + 2 + GameScreen.instance.frameParity,
                y - h / 2 - 2 - GameScreen.instance.frameParity, 12);
        g.drawRegion(focusTexture, focusTexture.getWidth() / 2, focusTexture.getHeight(), 1,
                x - w / 2 - 2 - GameScreen.instance.frameParity,
                y + h / 2 + 2 + GameScreen.instance.frameParity, 33);
    }

    /**
     * 绘制边框装饰（用于背景）
     * @param g 画布
     * @param type 布局类型
     */
    public static void drawBorderOrnaments(Graphics g, byte type) {
        // orTexture holds three stacked frames, each a third of its height. Type 1 draws frames 0
        // and 1, type 2 draws 0 and 2, type 3 only 0, type 4 only 1 and type 5 only 2. Frame 0 is
        // placed at the bottom-left corner of the screen and the others at the bottom-right.
        if (type == 3 || type == 2 || type == 1) {
            g.drawRegion(orTexture, orTexture.getWidth(), orTexture.getHeight() / 3, 0, 0, Screen.height, 33);
        }
        if (type == 4 || type == 1) {
            g.drawRegion(orTexture, orTexture.getWidth(), orTexture.getHeight() / 3, 1, Screen.width, Screen.height, 36);
        }
        if (type == 5 || type == 2) {
            g.drawRegion(orTexture, orTexture.getWidth(), orTexture.getHeight() / 3, 2, Screen.width, Screen.height, 36);
        }
    }
    public static void drawItemIcon(Graphics g, byte[] iconData, int c, int w, int pos, boolean primary) {
        // iconData[0] is an icon id looked up in GameDataLoader.imgIconIds. Each id gets two cache
        // slots, index*2 for primary and index*2+1 otherwise; for example, index 3 non-primary
        // uses slot 7.
        short index = (short) CommonUtil.indexOfInt(GameDataLoader.imgIconIds, iconData[0]);
        byte idx = (byte) (index * 2 + (primary ? 0 : 1));
        // The cache is allocated on first use and again after reset.
        if (iconCache == null) {
            iconCache = new CanvasImage[GameDataLoader.imgIconIds.length * 2];
        }
        if (iconCache[idx] == null) {
            String path = "/icon/" + GameDataLoader.imgIconNames[index];
            iconCache[idx] = ViewUtil.loadImageIfMissing(iconCache[idx],path,1,true);
        }
        // imgIconFlags[index] supplies both the region width and height, and iconData[1] is a
        // 1-based frame number.
        g.drawRegion(iconCache[idx], GameDataLoader.imgIconFlags[index], GameDataLoader.imgIconFlags[index], iconData[1] - 1, c, w, pos);
    }

    public static void drawProgressBar(Graphics g, int value, int fillColor, int max, int backColor, int x, int y, int w) {
        // 使用纯色填充绘制进度条
        g.setColor(0x000000);
        g.fillRect(x, y, w, 8);
        g.setColor(0xC1EAFF);
        ViewUtil.drawRect(g, x, y, w, 8);
        g.setColor(backColor);
        g.fillRect(x + 2, y + 2, w - 4, 3);
        g.setColor(fillColor);
        // The value is multiplied before dividing so integer math keeps precision, and max must be
        // nonzero. Example: w 104, value 25 and max 100 give 100 * 25 / 100 = 25 px of fill inside
        // the 3 px track.
        g.fillRect(x + 2, y + 2, (w - 4) * value / max, 3);
        g.flush();
    }

    public static short getBottomOrnHeight() {
        // Height of one of the three orTexture frames; it also sizes the bottom bar and
        // getButtonsWidth.
        return (short) (orTexture.getHeight() / 3);
    }

    public static short getBottomOrnWidth() {
        return (short) (orTexture.getWidth());
    }
    /** 屏幕高度不足 320 时按比例缩小 */
    public static int scaleH(int offset) {
        // Example: offset 40 on a 240 px tall screen gives 40 * 240 / 320 = 30.
        return Screen.height < 320 ? offset * Screen.height / 320 : offset;
    }
    /** 屏幕宽度不足 240 时按比例缩小 */
    public static int scaleW(int offset) {
        // Example: offset 24 on a 180 px wide screen gives 24 * 180 / 240 = 18.
        return Screen.width < 240 ? offset * Screen.width / 240 : offset;
    }
    /** 触发回调 */
    public void notifyCallback() {
        // The cast requires the callback object to be an Actor; the constructor registers the
        // panel itself.
        if (callback != null) {
            ((Actor) callback).isFinished();
        } else {
            Log.debugLog("回调对象为空");
        }
    }
    /**
     * 绘制"+"按钮，返回占用宽度
     */
    public int drawAddButton(Graphics g, int x, int y) {
        g.drawImage(addIcon, x, y, 9);
        // The width includes a 5 px gap, so callers can add it straight to their running x.
        return addIcon.getWidth()+5;
    }
    /*
    背景
     */
    public void drawBackground(Graphics g) {
        // 背景
        g.setColor(0x121711);
        g.fillRect(0, 0, Screen.width, Screen.height);
        // 区块
        g.setColor(0x818583);
        // The outer gray panel is covered by a darker fill inset 3 px horizontally and 1 px
        // vertically, leaving a visible border.
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        g.setColor(0x353835);
        g.fillRect(panelX + 3, panelY + 1, panelWidth - 6, panelHeight - 2);
        g.flush();
        // Corner pieces are drawn only when frameTexture is non-null.
        if (frameTexture != null) {
            g.drawImage(frameTexture,panelX, panelY, 9);
            g.drawImage(frameTopRight, panelX + panelWidth, panelY, 12);
            g.drawImage(frameBottomLeft, panelX, panelY + panelHeight,33);
            g.drawImage(frameBottomRight,panelX + panelWidth, panelY + panelHeight, 36);
        }
    }
    /**
     * 绘制底部条
     */
    public void drawBottomBar(Graphics g, byte type) {
        drawBottomBarWithLine(g, type, true);
    }

    /**
     * 绘制底部条（可控制是否显示底色和线条）
     */
    public void drawBottomBarWithLine(Graphics g, byte type, boolean showLine) {
        // The bar sits inside the ornament height, starting 2 px below its top and 4 px shorter.
        // For example, an ornament height of 30 gives a 26 px bar starting 28 px above the screen
        // bottom.
        short y = (short) (Screen.height - getBottomOrnHeight() + 2);
        short height = (short) (getBottomOrnHeight() - 4);
        if (showLine) {
            g.setColor(0x606663);
            g.fillRect(0, y, Screen.width, height);
            g.setColor(0x818583);
            g.drawLine(0, y, Screen.width, y);
            g.flush();
        }
        // 绘制底部装饰
        if (bottomOrnTexture != null) {
            // The left ornament is drawn for types 1, 2 and 3 and the right one for types 1, 2 and
            // 5.
            if (type == 3 || type == 1 || type== 2 ) {
                g.drawImage(bottomOrnTexture, getBottomOrnWidth(), Screen.height, 36);
            }
            if(type == 5 || type == 1 || type== 2 ) {
                g.drawImage(bottomOrnRight, Screen.width - getBottomOrnWidth(), Screen.height, 33);
            }
        }
        // 绘制边框装饰
        drawBorderOrnaments(g, type);
    }
    /*
    绘制钻石图标和数量
     */
    public int drawDiamondInfo(Graphics g, int x, int y) {
        // 钻石图标和数量
        g.drawImage(diamondIcon,x,y+2,9);
        // The returned width assumes 6 px per digit. For example, a 12 px icon and 1234 diamonds
        // give 12 + 5 + 24 + 5 = 46.
        ViewUtil.drawNumber(g,1,GameSave.getTotalDiamond(),x+diamondIcon.getWidth()+5,y+6,9);
        // 返回钻石信息区域的宽度
        return diamondIcon.getWidth()+5 + String.valueOf(GameSave.getTotalDiamond()).length()*6 +5;
    }

    /**
     * 绘制左上角金币信息
     * 金钱图标和数量
     * @param g Graphics对象
     * @param x 左边距
     * @param y 顶边距
     * @return 金币信息区域的宽度
     */
    public int drawGainedMoney(Graphics g, int x, int y) {
        // Records the position for getMoneyCenter; drawTotalMoney records the same fields.
        lastX=x;
        lastY=y;
        // 金钱图标和数量
        g.drawImage(moneyIcon, x, y + 5, 9);
        ViewUtil.drawNumber(g,1,GameSave.getGainedTotal(),x+2+moneyIcon.getWidth(),y+6,9);
        // 返回金币信息区域的宽度
        return moneyIcon.getWidth() + 5 + String.valueOf(GameSave.getGainedTotal()).length() * 6 + 5;
    }
    /**
     * 绘制金币信息（使用rowY，用于固定行）
     */
    public void drawMoneyInfoAtRow(Graphics g, int x, int y) {
        // rowY is also the y of the add-button touch boxes in checkCollision.
        rowY=y;
        drawGainedMoney(g, x,y);
    }

    /**
     * 绘制状态条
     */
    public void drawStatBar(Graphics g, int value, int compareValue, int maxValue, int barW, int x, int y, int w, boolean isFill, int rw) {
        short d = 0;
        g.setColor(0xDA8A00);
        // maxValue must be nonzero. For example, w 140, value 60 and maxValue 120 give d = 136 * 60 / 120 = 68,
        // and d is then capped at 135.
        d = (short) ((w - 4) * value / maxValue);
        // 条长最多 135
        if (d > 135) d = 135;
        g.fillRect(x + 2, y, d, 5);
        g.flush();
        if (isFill) {
            int vd = 0;
            vd = compareValue - value;
            // 显示差异变化
            short ds = (short) ((w - 4) * vd / maxValue);
            // A nonzero difference that rounds to 0 px is still shown as a 1 px sliver. For
            // example, w 140, vd 1 and maxValue 1800 give 0, which becomes 1.
            if (ds == 0){
                if(vd > 0){
                    ds=1;
                }else if(vd<0){
                    ds=-1;
                }
            }
            if (ds >= 0) {
                // 绘制增量
                int cx = x + 2 + d + ds + 2;
                int cy = y + 3;
                ViewUtil.drawNumber(g, 1, value, cx, cy, 17);
                if (ds > 0) {
                    g.setColor(0x81BD2F);
                    g.fillRect(x + 2 + d, y, ds, 5);
                    g.flush();
                    // 绘制增量数字
                    ViewUtil.drawText(g, 5, "+" + vd, cx + CommonUtil.digitCount(value) * ViewUtil.whiteSpacing + 1, cy, 16);
                }
            } else if (ds < 0) {
                // 绘制差异变化
                int cx = x + 2 + d + 2;
                int cy = y + 3;
                ViewUtil.drawNumber(g, 1, value, cx, cy, 17);
                ds = (short) Math.abs(ds);
                g.setColor(0xD82828);
                g.fillRect(x + 2 + d - ds, y, ds, 5);
                g.flush();
                // 绘制差异数字
                ViewUtil.drawNumber(g, 6, vd, cx + CommonUtil.digitCount(value) * ViewUtil.whiteSpacing + 1, cy, 16);
            }
        } else {
            // 绘制当前数字
            int cx = x + 2 + d + 2;
            int cy = y + 3;
            ViewUtil.drawNumber(g, 1, value, cx, cy, 17);
            // rw is shown only when there is no comparison; it is placed 8 px per digit after value.
            if (rw > 0) {
                ViewUtil.drawText(g, 5, "+" + rw, cx + (String.valueOf(value)).length() * 8, cy, 17);
            }
        }
    }
    /**
     * 绘制顶部的信息：金币数量、钻石数量和充值按钮
     */
    public void drawTopInfo(Graphics g,int x,int y) {
        // When the system UI is off, nothing is drawn and the button positions keep their earlier
        // values.
        if (!GameSave.openSysUi) {
            return;
        }
        rowY=y;
        // offset is a running x that starts at x plus the width of the money readout.
        int offset=drawTotalMoney(g,x,y);
        offset+=x;
        // 绘制"+"按钮（如果允许充值）
        if(GameConfig.isChargeAllowed()){
            // The add buttons are hidden in sub-modes 12, 13 and 14; moneyBtnX and diamondBtnX
            // change only when their button is drawn.
            if(GameScreen2.instance.subMode!= 13
                    && GameScreen2.instance.subMode!= 12
                    && GameScreen2.instance.subMode!= 14){
                moneyBtnX=offset;
                offset+=drawAddButton(g,offset,y);
            }
        }
        // Leaves a 20 px gap between the money and diamond groups.
        offset+=20;
        diamondX=offset;
        diamondY=y;
        int width=drawDiamondInfo(g, offset, y);
        offset+=width;
        if(GameConfig.isChargeAllowed()){
            if(GameScreen2.instance.subMode!= 13
                    && GameScreen2.instance.subMode!= 12
                    && GameScreen2.instance.subMode!= 14){
                diamondBtnX=offset;
                width=drawAddButton(g,offset,y);
            }
        }
        offset+=width;
        // Debug mode appends the exchange store and coin cap after the row.
        if(Cheats.debugMode){
            g.drawString("兑换库="+GameSave.exchangeDiamondStore+"/"+ GameState.coinCap, offset, y+4, 9);
        }
    }

    /*
   绘制界面UI控件
    */
    public void drawPanel(Graphics g, int x, int y, int w, int h, final boolean flag) {
        int backgroundColor, borderColor;
        // flag picks the highlighted color pair.
        if (flag) {
            // 已选中
            backgroundColor = 0xB77400;
            borderColor = 0x6A5E54;
        } else {
            // 未选中
            backgroundColor = 0x212C33;
            borderColor = 0x4F453B;
        }
        // 选项背景
        g.setColor(backgroundColor);
        g.fillRect(x , y , w , h);
        // 选项边框
        g.setColor(borderColor);
        ViewUtil.drawRect(g, x , y , w , h);
        g.flush();
    }

    /**
     * 绘制界面UI控件
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h, final boolean flag) {
        // When selected, a gray base 2 px taller than h is drawn with an orange inner fill and a
        // dark 2 px strip along its bottom. Otherwise a flat gray rectangle of the given size is
        // drawn.
        if (flag) {
            // 选中
            g.setColor(0x757776);
            g.fillRect(x, y, w, h + 2);
            g.setColor(0xC87F00);
            g.fillRect(x + 2, y + 2, w - 4, h - 2);
            g.setColor(0x2F312F);
            g.fillRect(x + 2, y + h, w - 4, 2);
        } else {
            // 灰色边框
            g.setColor(0x474948);
            g.fillRect(x, y, w, h);
        }
        g.flush();
    }

    /**
     * 绘制金币信息（显示总金额）
     */
    public int drawTotalMoney(Graphics g, int x, int y) {
        lastX=x;
        lastY=y;
        // 金钱图标和数量
        g.drawImage(moneyIcon, x, y + 5, 9);
        ViewUtil.drawNumber(g,1,GameSave.getTotalMoney(),x+2+moneyIcon.getWidth(),y+6,9);
        // 返回金币信息区域的宽度
        return moneyIcon.getWidth() + 5 + String.valueOf(GameSave.getTotalMoney())
                .length() * 6 + 5;
    }

    /**
     * 绘制盒子
     */
    public void drawBox(Graphics g, int x, int y, int w, int h) {
        drawBoxWithColor(g, x, y, w, h, 0x2F312F);
    }

    /**
     * 绘制盒子（可自定义颜色）
     */
    public void drawBoxWithColor(Graphics g, int x, int y, int w, int h, int color) {
        // Leaves a 2 px gray border around the colored interior.
        g.setColor(0x757776);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.flush();
    }

    public void drawTitle(Graphics g, String s) {
        // Null or empty titles draw nothing; text is placed at contentX + 5 and getBarY() + 25.
        if (s != null && !s.equals("")) {
            short x = getContentX();
            short y = (short) (getBarY()+12);
            // 单行文本 - 无背景框
            g.setColor(0x757776);
            ViewUtil.drawTextCentered(g, s, x + 5, y + 13, 0xffffff, 0x000000, 33);
            g.flush();
        }
    }
    /**
     * 绘制标题ornament和背景
     */
    public void drawHeader(Graphics g) {
        drawHeaderBar(g, 3);
    }

    @Override
    public boolean onSuccess() {
        return false;
    }

    @Override
    public boolean onFailure(String str) {
        return false;
    }

    /**
     * 绘制标题条背景条
     * @param g        画布对象
     * @param style    样式（当前未使用）
     */
    public void drawHeaderBar(Graphics g, int style) {
        g.setColor(0x121711);
        // With rowHeight 18, the three overlapping fills leave a dark bar from y 5 to 22, a green
        // 3 px strip from 23 to 25 and a dark 2 px edge from 26 to 27.
        g.fillRect(7, 5, Screen.width - 14, rowHeight + 5);
        g.setColor(0x576E5E);
        g.fillRect(7, 5, Screen.width - 14, rowHeight + 3);
        g.setColor(0x121711);
        g.fillRect(7, 5, Screen.width - 14, rowHeight);
        g.flush();
        // 标题背景
        if (titleOrnTexture1 != null) {
            g.drawImage(titleOrnTexture1, 7, 5, 9);
        }
    }

    /**
     * 绘制武器对比统计标签
     */
    public void drawWeaponStats(Graphics g, Weapon w1, Weapon w2, int x, int y, int w, int rw) {
        if (w1 != null || w2 != null) {
            // 属性名称贴图
            weaponOrnTexture = ViewUtil.loadImageIfMissing(weaponOrnTexture,"/sys/ui_weaproword.png",2,true);
            // A null weapon leaves an all-zero array, so with only w2 set the bars grow from 0.
            int[] stats1 = new int[5];
            int[] stats2 = new int[5];
            // Per-row maxima scale each bar; the row order follows the five frames of the label
            // texture.
            final int[] maxs = {120, 1800, 18, 45, 280};
            if (w1 != null) {
                stats1 = w1.getStats();
            }
            if (w2 != null) {
                stats2 = w2.getStats();
            }
            for (int i = 0; i < stats1.length; i++) {
                // Rows are spaced by one label frame height plus 2 px.
                short svy = (short) (i * (weaponOrnTexture.getHeight() / 5 + 2));
                g.drawRegion(weaponOrnTexture, weaponOrnTexture.getWidth(), weaponOrnTexture.getHeight() / 5, i, x, y + svy, 9);
                // Only row 1 shows the rw bonus, and the comparison is drawn only when w2 is
                // present.
                if (i == 1) {
                    drawStatBar(g, stats1[i], stats2[i], maxs[i], 0, x + weaponOrnTexture.getWidth() + 5, y + 5 + svy, w, w2 != null, rw);
                } else {
                    drawStatBar(g, stats1[i], stats2[i], maxs[i], 0, x + weaponOrnTexture.getWidth() + 5, y + 5 + svy, w, w2 != null, 0);
                }
            }
        }
    }


    /*getter*/
    /**
     * 获取内容区的左边距
     */
    public short getContentX() {
        // With panelX 4, this is 7.
        return (short) (panelX + 3);
    }
    public short getButtonsWidth() {
        // Height reserved below the panel for the bottom bar; it feeds panelHeight and
        // AboutScreen's content height.
        return (short) (getBottomOrnHeight() + 6);
    }
    public int[] getDiamondCenter(){
        // Reads the position recorded by drawTopInfo, so it is only meaningful after that has run.
        int tempX=diamondX+1+diamondIcon.getWidth()/2;
        int tempY=diamondY+3+diamondIcon.getHeight()/2;
        return new int[]{tempX,tempY};
    }
    public int[] getMoneyCenter(){
        // Uses lastX and lastY from the most recent money readout.
        int tempX=lastX+moneyIcon.getWidth()/2;
        int tempY=lastY+3+moneyIcon.getHeight()/2;
        return new int[]{tempX,tempY};
    }
    public byte getBottomY() {
        // With rowHeight 18, getBarY() is 28 and this is 63; the result is cast to byte, so it
        // stays correct only below 128.
        return (byte) (getBarY()+35);
    }
    public short getBarY() {
        return (short) (panelY + 1 + rowHeight + 5);
    }

    public void openLink(String url) {
        // Null URLs are ignored.
        if (url == null) return;
        BillingBridge.platform.openUrl(url);
    }

    /**
     * init 回调函数
     * @param callback 回调对象
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
    // 重写
    @Override
    public boolean isFinished() {
        // If the parent chain does not finish first, the panel removes itself from its parent and
        // restores the gamepad mode saved at construction; this branch returns false.
        if (super.isFinished()){
            return true;
        }

        if(getParent()!=null){
            getParent().removeChild(BasePanel.this);
            getParent().isOpaque();
            GamepadListener.getInstance().setPadMode(savedState);
        }
        return false;
    }
    @Override
    public boolean canUseSkill(int skillId) {
        if (super.canUseSkill(skillId)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canMove(int keyCode) {
        if (super.canMove(keyCode)) {
            return true;
        }
        // Key 11 closes the panel through isFinished and is reported as handled.
        if(keyCode == 11) {
            isFinished();
            return true;
        }
        return false;
    }

    @Override
    public boolean canMoveTo(int dx, int dy) {
        if (super.canMoveTo(dx, dy)) {
            return true;
        }
        return false;
    }

    @Override
    public void render(Graphics g) {
        // Font C is selected before the children render.
        CommonUtil.useFontC();
        super.render(g);
    }

    @Override
    public boolean checkHit(int type, int x, int y) {
        if (super.checkHit(type, x, y)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkCollision(int button, int x, int y) {
        if(super.checkCollision(button, x, y)){
            return true;
        }
        // 未绘制充值按钮时不处理
        if(moneyBtnX==0){
            return false;
        }
        // Each button is a 22 by 22 box at its recorded x and rowY; only the diamond button checks
        // isChargeAllowed again.
        if(CommonUtil.rectOverlaps(x, y, 0, 0, moneyBtnX, rowY, 22, 22)) {
            Log.debugLog("点了购买金钱");
            GameScreen2.instance.openStorePanel();
            return true;
        } else if(GameConfig.isChargeAllowed() && CommonUtil.rectOverlaps(x, y, 0, 0, diamondBtnX, rowY, 22, 22)) {
            Log.debugLog("点了购买钻石");
            GameScreen2.instance.openNotePanel();
            return true;
        }
        return false;
    }

    @Override
    public boolean checkRange(int x, int startX, int startY) {
        if (super.checkRange(x, startX, startY)) {
            return true;
        }
        return false;
    }
}
