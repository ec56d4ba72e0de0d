/*
 * Loads a binary tile map and draws its background and foreground layers for a scrolling viewport,
 * and answers collision queries against rectangles stored in the same file. loadMapFromPath reads
 * the bytes, and parse decodes the header, the tile resource table, the layers and the collision
 * boxes; when every tile in a layer group has exactly the tile size, that group is turned into
 * per-layer grids and its tile lists are released. loadTextures must run after parsing, because it
 * loads one image per resource path found by parse and then builds regions through buildRegions.
 * setViewport clamps the scroll position and, with caching on, refreshes the strips of a wrapping
 * off-screen cache that drawBackground builds on first use. draw paints the background and then
 * the foreground from either the grids or the tile lists.
 */
package app.core;

import app.ui.Screen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import drawing.CanvasImage;
import drawing.Graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public final class TileMap {

    /**
     * Type byte for each collision box, compared with the filter argument of collides and
     * getCollisionRects.
     */
    private byte[] objTypes;
    /**
     * Directory prefix put before every resource path; resolveBasePath makes it end with "/".
     */
    private String basePath;
    public String mapPath;
    /**
     * Read only for format version 2 and above, so version 1 maps keep 0; set as the drawing color
     * before tile blocks are drawn.
     */
    private int bgColor;
    /**
     * Off-screen image of cacheWidth by cacheHeight pixels holding background tiles at positions
     * taken modulo the cache size, so it wraps in both directions; null until drawBackground
     * builds it or after clearCache.
     */
    private CanvasImage cacheTexture;
    private Graphics cacheBatch;
    /**
     * Starts false and is only read in this class; when true, the background is drawn through the
     * wrapping cache instead of tile by tile.
     */
    private boolean cacheEnabled = false;
    private boolean cacheReady;
    /**
     * Tile-aligned map position of the area the cache currently holds; updateCache compares it
     * with the scroll position to find strips to redraw.
     */
    private int cacheOriginX;
    private int cacheOriginY;
    /**
     * View size rounded up to whole tiles, plus cacheMargin.
     */
    private int cacheWidth;
    private int cacheHeight;
    private int cacheCols;
    private int cacheRows;
    /**
     * Two tile widths; updateCache redraws once scrolling right or down reaches this distance.
     */
    private int cacheMargin;
    /**
     * Background grids as [layer][row][column], each cell holding a resource index plus one so
     * that 0 means an empty cell; null when the background layers are drawn from tile lists.
     */
    private int[][][] backTiles;
    /**
     * Foreground grids with the same layout, one per layer from bgLayerCount onward.
     */
    private int[][][] frontTiles;
    private boolean accelEnabled = true;
    /**
     * Fourth header byte; it chooses between 16-bit and 32-bit map sizes, tile counts, coordinates
     * and collision fields.
     */
    private byte formatVersion;
    private int mapWidth;
    private int mapHeight;
    private int viewWidth;
    private int viewHeight;
    private int scrollX;
    private int scrollY;
    private byte tileWidth;
    private byte tileHeight;
    /**
     * Image file names relative to basePath, one per texture; null when the map lists none.
     */
    private String[] resourcePaths;
    private CanvasImage[] textures;
    /**
     * texIndex, srcX, srcY, srcW, srcH and alpha are parallel arrays with one entry per tile
     * resource: the texture it uses, its source rectangle and its alpha byte.
     */
    private short[] texIndex;
    private short[] srcX;
    private short[] srcY;
    private short[] srcW;
    private short[] srcH;
    private byte[] alpha;
    /**
     * Prebuilt regions indexed like texIndex; drawing prefers them and falls back to cutting from
     * textures when an entry is null.
     */
    private TextureRegion[] regions;
    /**
     * tileCol, tileRow and tileIndex hold, per layer, parallel lists of placed tiles given as cell
     * column, cell row and resource index; a layer's lists are nulled once it is copied into a
     * grid.
     */
    private int[][] tileCol;
    private int[][] tileRow;
    private short[][] tileIndex;
    /**
     * Encoding of each layer (0 placed list, 1 full grid, 2 repeated resource); filled only for
     * format version 2 and above.
     */
    byte[] layerTypes;
    /**
     * Layers below this count are background and the rest foreground; a negative value makes every
     * layer background and leaves nothing for drawForeground.
     */
    private byte bgLayerCount;
    /**
     * collX, collY, collW and collH are the collision rectangles, parallel to objTypes.
     */
    private int[] collX;
    private int[] collY;
    private int[] collW;
    private int[] collH;

    /**
     * True when every tile of the layer has a source rectangle exactly one cell in size, and also
     * when there are no layers or the layer is empty. Grid drawing visits only the cells inside
     * the view, so a larger tile whose anchor cell lies outside would be missed; parse therefore
     * uses grids only for groups that pass this test.
     */
    private boolean isLayerUniform(int layerIndex) {
        int i = 0;
        while (true) {
            // tileIndex is read again on each pass, so a map without layers returns true at once.
            if (this.tileIndex == null) {
                return true;
            }
            short[] shArr = this.tileIndex[layerIndex];
            if (shArr == null || i >= shArr.length) {
                break;
            } else if (this.srcW[this.tileIndex[layerIndex][i]] != this.tileWidth) {
                return false;
            } else {
                if (this.srcH[this.tileIndex[layerIndex][i]] != this.tileHeight) {
                    return false;
                }
                i++;
            }
        }
        return true;
    }

    /**
     * Redraws whole map columns firstCol..lastCol into the cache, with tileX as the first map row
     * and rowOffset as the number of rows that fit before the cache wraps vertically. The first
     * block goes from the row's wrapped cache position to the cache bottom, and the second
     * continues at cache y 0. With cacheRows 10 and a first row of 23, the caller passes rowOffset
     * 7: map rows 23..29 go to cache rows 3..9 and rows 30..32 go to cache rows 0..2.
     */
    private void drawRows(int firstCol, int lastCol, int rowOffset, int tileX) {
        for (int col = firstCol; col <= lastCol; col++) {
            if (rowOffset > 0) {
                drawTileBlock(this.cacheBatch, col * this.tileWidth % this.cacheWidth, tileX * this.tileHeight % this.cacheHeight, new int[]{col * this.tileWidth, tileX * this.tileHeight, this.tileWidth, this.tileHeight * rowOffset});
            }
            // Skipped when the rows before the wrap already fill the whole cache height.
            if (rowOffset < this.cacheRows) {
                drawTileBlock(this.cacheBatch, col * this.tileWidth % this.cacheWidth, 0, new int[]{col * this.tileWidth, (tileX + rowOffset) * this.tileHeight, this.tileWidth, (this.cacheRows - rowOffset) * this.tileHeight});
            }
        }
    }

    /**
     * Same split as drawRows turned sideways: col runs over map rows, tileX is the first map
     * column and tileY the number of columns before the cache wraps horizontally. With cacheCols
     * 12 and a first column of 5, tileY is 7, so columns 5..11 land at cache columns 5..11 and
     * columns 12..16 wrap to cache columns 0..4.
     */
    private void drawColumns(int firstCol, int lastCol, int tileY, int tileX) {
        for (int col = firstCol; col <= lastCol; col++) {
            if (tileY > 0) {
                drawTileBlock(this.cacheBatch, tileX * this.tileWidth % this.cacheWidth, col * this.tileHeight % this.cacheHeight, new int[]{tileX * this.tileWidth, col * this.tileHeight, this.tileWidth * tileY, this.tileHeight});
            }
            if (tileY < this.cacheCols) {
                // (tileY + tileX) columns is a whole multiple of cacheCols, so this offset comes
                // out 0 and the second block starts at the cache's left edge.
                int targetX = (tileY + tileX) * this.tileWidth % this.cacheWidth;
                int targetY = col * this.tileHeight % this.cacheHeight;
                int cols = this.cacheCols;
                drawTileBlock(this.cacheBatch, targetX, targetY, new int[]{(tileY + tileX) * this.tileWidth, col * this.tileHeight, (cols - tileY) * this.tileWidth, this.tileHeight});
            }
        }
    }

    /**
     * Builds regions according to Screen.retryLimit; for any value other than 1 or 2, regions is
     * left as it was.
     */
    private void buildRegions() {
        // With value 1, only resources whose alpha byte is positive (1..127 as a signed byte) get
        // a region; the rest are drawn from textures.
        if (Screen.retryLimit == 1) {
            this.regions = new TextureRegion[this.srcX.length];
            for (int i = 0; i < this.srcX.length; i++) {
                CanvasImage tex = this.textures[this.texIndex[i]];
                if (tex != null) {
                    byte texAlpha = this.alpha[i];
                    if (texAlpha > 0) {
                        CanvasImage region = CanvasImage.fromSourceRegion(tex, this.srcX[i], this.srcY[i], this.srcW[i], this.srcH[i], texAlpha);
                        this.regions[i] = region.getTexture();
                    }
                }
            }
        }
        // With value 2, every resource with a loaded texture gets a region, and textures is then
        // dropped, so later drawing goes through regions only and the texture fallbacks find a
        // null array.
        if (Screen.retryLimit == 2) {
            this.regions = new TextureRegion[this.srcX.length];
            for (int i2 = 0; i2 < this.srcX.length; i2++) {
                CanvasImage tex2 = this.textures[this.texIndex[i2]];
                if (tex2 != null) {
                    this.regions[i2] = CanvasImage.fromSourceRegion(tex2, this.srcX[i2], this.srcY[i2], this.srcW[i2], this.srcH[i2], this.alpha[i2]).getTexture();
                }
            }
            this.textures = null;
        }
    }

    /**
     * Sets basePath from the directory argument: null keeps an existing basePath or takes the map
     * file's directory, a leading "/" uses the argument as it stands, and anything else is joined
     * to the map's directory. For a map path "maps/a.map", a null argument gives "maps/" and "tex"
     * gives "maps/tex/". mapPath must be set whenever the argument is not absolute.
     */
    private void resolveBasePath(String dataDir) {
        if (dataDir == null) {
            if (this.basePath == null) {
                int slashIdx2 = this.mapPath.lastIndexOf('/');
                this.basePath = this.mapPath.substring(0, slashIdx2 + 1);
            }
        } else if (dataDir.startsWith("/")) {
            this.basePath = dataDir;
        } else {
            int slashIdx3 = this.mapPath.lastIndexOf('/');
            this.basePath = this.mapPath.substring(0, slashIdx3 + 1) + dataDir;
        }
        // Guarantees the trailing slash that loadTextures relies on when it appends a file name.
        if (!this.basePath.endsWith("/")) {
            this.basePath += "/";
        }
    }

    /**
     * Decodes the map bytes into the fields above and returns false for null data or a read
     * failure. Reads are strictly in file order, so each step depends on the widths chosen by the
     * fields before it.
     */
    private boolean parse(byte[] data) {
        if (data == null) {
            return false;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Skips three leading header bytes without checking them.
            dis.read(new byte[3]);
            byte byteAt = (byte) dis.readByte();
            this.formatVersion = byteAt;
            // Versions up to 2 store the map size as signed 16-bit values, later versions as
            // 32-bit values.
            if (byteAt <= 2) {
                this.mapWidth = dis.readShort();
                this.mapHeight = dis.readShort();
            } else {
                this.mapWidth = dis.readInt();
                this.mapHeight = dis.readInt();
            }
            this.tileWidth = (byte) dis.readByte();
            this.tileHeight = (byte) dis.readByte();
            // Each path is a length-prefixed modified UTF-8 string as written by
            // DataOutputStream.writeUTF.
            short resCount = dis.readShort();
            if (resCount > 0) {
                this.resourcePaths = new String[resCount];
                for (int i = 0; i < resCount; i++) {
                    this.resourcePaths[i] = dis.readUTF();
                }
            }
            short objCount = dis.readShort();
            // A map without tile resources stops here with success, leaving layers and collision
            // boxes null and bgLayerCount at 0.
            if (objCount <= 0) {
                return true;
            }
            this.texIndex = new short[objCount];
            this.srcX = new short[objCount];
            this.srcY = new short[objCount];
            this.srcW = new short[objCount];
            this.srcH = new short[objCount];
            this.alpha = new byte[objCount];
            // Four width flags, one each for x, y, width and height of every resource: 1 selects a
            // signed 16-bit value, any other value an unsigned byte in 0..255.
            byte[] flags = new byte[4];
            dis.read(flags);
            for (int objIdx = 0; objIdx < objCount; objIdx++) {
                this.texIndex[objIdx] = dis.readShort();
                if (flags[0] == 1) {
                    this.srcX[objIdx] = dis.readShort();
                } else {
                    this.srcX[objIdx] = (short) (dis.readByte() & 255);
                }
                if (flags[1] == 1) {
                    this.srcY[objIdx] = dis.readShort();
                } else {
                    this.srcY[objIdx] = (short) (dis.readByte() & 255);
                }
                if (flags[2] == 1) {
                    this.srcW[objIdx] = dis.readShort();
                } else {
                    this.srcW[objIdx] = (short) (dis.readByte() & 255);
                }
                if (flags[3] == 1) {
                    this.srcH[objIdx] = dis.readShort();
                } else {
                    this.srcH[objIdx] = (short) (dis.readByte() & 255);
                }
                this.alpha[objIdx] = (byte) dis.readByte();
            }
            // Version 1 has no layer types and no background color; coordinates are signed bytes,
            // and the resource index is 16-bit only when there are more than 255 resources,
            // otherwise an unsigned byte.
            if (this.formatVersion == 1) {
                byte layerCount = (byte) dis.readByte();
                if (layerCount > 0) {
                    this.tileCol = new int[layerCount][];
                    this.tileRow = new int[layerCount][];
                    this.tileIndex = new short[layerCount][];
                    for (int layerIdx = 0; layerIdx < layerCount; layerIdx++) {
                        short tileCount = dis.readShort();
                        if (tileCount > 0) {
                            this.tileCol[layerIdx] = new int[tileCount];
                            this.tileRow[layerIdx] = new int[tileCount];
                            this.tileIndex[layerIdx] = new short[tileCount];
                            for (int t = 0; t < tileCount; t++) {
                                this.tileCol[layerIdx][t] = dis.readByte();
                                this.tileRow[layerIdx][t] = dis.readByte();
                                if (objCount > 255) {
                                    this.tileIndex[layerIdx][t] = dis.readShort();
                                } else {
                                    this.tileIndex[layerIdx][t] = (short) (dis.readByte() & 255);
                                }
                            }
                        }
                    }
                }
            } else if (this.formatVersion >= 2) {
                byte layerCount2 = (byte) dis.readByte();
                if (layerCount2 > 0) {
                    this.tileCol = new int[layerCount2][];
                    this.tileRow = new int[layerCount2][];
                    this.tileIndex = new short[layerCount2][];
                    this.layerTypes = new byte[layerCount2];
                    for (int layerIdx2 = 0; layerIdx2 < layerCount2; layerIdx2++) {
                        // Types other than 0, 1 and 2 read nothing further and leave the layer
                        // empty.
                        byte layerType = (byte) dis.readByte();
                        this.layerTypes[layerIdx2] = layerType;
                        if (layerType == 0) {
                            // explicit list of placed tiles
                            int tileCount2 = 0;
                            // Version 2 uses a 16-bit tile count and signed byte coordinates,
                            // while later versions use 32-bit values for both.
                            if (this.formatVersion == 2) {
                                tileCount2 = dis.readShort();
                            } else if (this.formatVersion > 2) {
                                tileCount2 = dis.readInt();
                            }
                            if (tileCount2 > 0) {
                                this.tileCol[layerIdx2] = new int[tileCount2];
                                this.tileRow[layerIdx2] = new int[tileCount2];
                                this.tileIndex[layerIdx2] = new short[tileCount2];
                                for (int t2 = 0; t2 < tileCount2; t2++) {
                                    if (this.formatVersion == 2) {
                                        this.tileCol[layerIdx2][t2] = (byte) dis.readByte();
                                        this.tileRow[layerIdx2][t2] = (byte) dis.readByte();
                                    } else if (this.formatVersion > 2) {
                                        this.tileCol[layerIdx2][t2] = dis.readInt();
                                        this.tileRow[layerIdx2][t2] = dis.readInt();
                                    }
                                    if (objCount > 255) {
                                        this.tileIndex[layerIdx2][t2] = dis.readShort();
                                    } else {
                                        this.tileIndex[layerIdx2][t2] = (short) (dis.readByte() & 255);
                                    }
                                }
                            }
                        } else if (layerType == 1) {
                            // full grid, one entry per cell, 0 meaning empty
                            int colCount = (this.mapWidth / this.tileWidth) + (this.mapWidth % this.tileWidth == 0 ? 0 : 1);
                            int rowCount = (this.mapHeight / this.tileHeight) + (this.mapHeight % this.tileHeight == 0 ? 0 : 1);
                            // texIndex.length equals the resource count, so entries are 16-bit
                            // only when there are more than 255 resources.
                            if (this.texIndex.length > 255) {
                                for (int row = 0; row < rowCount; row++) {
                                    for (int col = 0; col < colCount; col++) {
                                        int idx = dis.readShort();
                                        if (idx > 0) {
                                            this.tileCol[layerIdx2] = CommonUtil.appendInt(this.tileCol[layerIdx2], col);
                                            this.tileRow[layerIdx2] = CommonUtil.appendInt(this.tileRow[layerIdx2], row);
                                            this.tileIndex[layerIdx2] = CommonUtil.appendShort(this.tileIndex[layerIdx2], idx - 1);
                                        }
                                    }
                                }
                            } else {
                                for (int row2 = 0; row2 < rowCount; row2++) {
                                    for (int col2 = 0; col2 < colCount; col2++) {
                                        int idx2 = (short) (dis.readByte() & 255);
                                        if (idx2 > 0) {
                                            this.tileCol[layerIdx2] = CommonUtil.appendInt(this.tileCol[layerIdx2], col2);
                                            this.tileRow[layerIdx2] = CommonUtil.appendInt(this.tileRow[layerIdx2], row2);
                                            this.tileIndex[layerIdx2] = CommonUtil.appendShort(this.tileIndex[layerIdx2], idx2 - 1);
                                        }
                                    }
                                }
                            }
                        } else if (layerType == 2) {
                            // a single resource repeated over the whole map
                            int colCount2 = (this.mapWidth / this.tileWidth) + (this.mapWidth % this.tileWidth == 0 ? 0 : 1);
                            int rowCount2 = (this.mapHeight / this.tileHeight) + (this.mapHeight % this.tileHeight == 0 ? 0 : 1);
                            int resIdx;
                            if (this.texIndex.length > 255) {
                                resIdx = dis.readShort();
                            } else {
                                resIdx = (short) (dis.readByte() & 255);
                            }
                            // The resource is stepped by the number of cells it covers, at least
                            // one; a 64-pixel-wide resource on 16-pixel tiles is placed at columns
                            // 0, 4, 8 and onward.
                            int hStep = Math.max(1, this.srcW[resIdx] / this.tileWidth);
                            int vStep = Math.max(1, this.srcH[resIdx] / this.tileHeight);
                            for (int row3 = 0; row3 < rowCount2; row3 += vStep) {
                                for (int col3 = 0; col3 < colCount2; col3 += hStep) {
                                    this.tileCol[layerIdx2] = CommonUtil.appendInt(this.tileCol[layerIdx2], col3);
                                    this.tileRow[layerIdx2] = CommonUtil.appendInt(this.tileRow[layerIdx2], row3);
                                    this.tileIndex[layerIdx2] = CommonUtil.appendShort(this.tileIndex[layerIdx2], resIdx);
                                }
                            }
                        }
                    }
                }
                // The background color comes after all layers, only in version 2 and above.
                this.bgColor = dis.readInt();
            }
            // Read for every version; negative values mark all layers as background.
            this.bgLayerCount = (byte) dis.readByte();
            short colObjCount = dis.readShort();
            if (colObjCount > 0) {
                // Width flags for collision x, y, width and height. Up to version 2, 1 means a
                // signed 16-bit value and anything else a byte (signed for x and y, unsigned for
                // width and height); later versions also allow any other flag value to select a
                // 32-bit int.
                byte[] flags2 = new byte[4];
                dis.read(flags2);
                this.collX = new int[colObjCount];
                this.collY = new int[colObjCount];
                this.collW = new int[colObjCount];
                this.collH = new int[colObjCount];
                this.objTypes = new byte[colObjCount];
                for (int collIdx = 0; collIdx < colObjCount; collIdx++) {
                    if (this.formatVersion <= 2) {
                        if (flags2[0] == 1) {
                            this.collX[collIdx] = dis.readShort();
                        } else {
                            this.collX[collIdx] = dis.readByte();
                        }
                        if (flags2[1] == 1) {
                            this.collY[collIdx] = dis.readShort();
                        } else {
                            this.collY[collIdx] = dis.readByte();
                        }
                        if (flags2[2] == 1) {
                            this.collW[collIdx] = dis.readShort();
                        } else {
                            this.collW[collIdx] = dis.readByte() & 255;
                        }
                        if (flags2[3] == 1) {
                            this.collH[collIdx] = dis.readShort();
                        } else {
                            this.collH[collIdx] = dis.readByte() & 255;
                        }
                    } else {
                        if (flags2[0] == 0) {
                            this.collX[collIdx] = dis.readByte();
                        } else if (flags2[0] == 1) {
                            this.collX[collIdx] = dis.readShort();
                        } else {
                            this.collX[collIdx] = dis.readInt();
                        }
                        if (flags2[1] == 0) {
                            this.collY[collIdx] = dis.readByte();
                        } else if (flags2[1] == 1) {
                            this.collY[collIdx] = dis.readShort();
                        } else {
                            this.collY[collIdx] = dis.readInt();
                        }
                        if (flags2[2] == 0) {
                            this.collW[collIdx] = dis.readByte() & 255;
                        } else if (flags2[2] == 1) {
                            this.collW[collIdx] = dis.readShort();
                        } else {
                            this.collW[collIdx] = dis.readInt();
                        }
                        if (flags2[3] == 0) {
                            this.collH[collIdx] = dis.readByte() & 255;
                        } else if (flags2[3] == 1) {
                            this.collH[collIdx] = dis.readShort();
                        } else {
                            this.collH[collIdx] = dis.readInt();
                        }
                    }
                    this.objTypes[collIdx] = dis.readByte();
                }
            }
            // Both groups start out eligible, and a single non-uniform layer disables its whole
            // group.
            boolean bgAccelerable = true;
            boolean fgAccelerable = true;
            if (this.accelEnabled && this.tileCol != null) {
                // layers whose tiles all have exactly the tile size can be turned into lookup grids
                if (this.bgLayerCount >= 0) {
                    int layer = 0;
                    while (true) {
                        if (layer >= this.bgLayerCount) {
                            break;
                        } else if (!isLayerUniform(layer)) {
                            Log.debugLog("地图" + layer + "层图块不合标准，背景不能使用矩阵加速");
                            bgAccelerable = false;
                            break;
                        } else {
                            layer++;
                        }
                    }
                    layer = this.bgLayerCount;
                    while (true) {
                        if (layer >= this.tileCol.length) {
                            break;
                        } else if (!isLayerUniform(layer)) {
                            Log.debugLog("地图" + layer + "层图块不合标准，前景不能使用矩阵加速");
                            fgAccelerable = false;
                            break;
                        } else {
                            layer++;
                        }
                    }
                } else if (this.bgLayerCount < 0) {
                    int layer = 0;
                    while (true) {
                        if (layer >= this.tileCol.length) {
                            break;
                        } else if (!isLayerUniform(layer)) {
                            Log.debugLog("地图" + layer + "层图块不合标准，背景不能使用矩阵加速");
                            bgAccelerable = false;
                            break;
                        } else {
                            layer++;
                        }
                    }
                    fgAccelerable = false;
                }
                // A count of zero means there is no background group, so only the foreground grid
                // can be built.
                if (this.bgLayerCount > 0) {
                    if (bgAccelerable) {
                        this.backTiles = new int[this.bgLayerCount][][];
                    }
                    if (fgAccelerable) {
                        this.frontTiles = new int[this.tileCol.length - this.bgLayerCount][][];
                    }
                } else if (this.bgLayerCount == 0) {
                    if (fgAccelerable) {
                        this.frontTiles = new int[this.tileCol.length - this.bgLayerCount][][];
                    }
                } else if (bgAccelerable) {
                    this.backTiles = new int[this.tileCol.length][][];
                }
                int layer = 0;
                while (this.backTiles != null && layer < this.backTiles.length) {
                    // Each grid has ceil(mapHeight / tileHeight) rows and ceil(mapWidth /
                    // tileWidth) columns, so a 100 by 40 map on 16-pixel tiles gives 3 rows of 7
                    // columns. A later tile in the same cell overwrites an earlier one.
                    this.backTiles[layer] = (int[][]) Array.newInstance(int.class, (int) Math.ceil((float) this.mapHeight / this.tileHeight), (int) Math.ceil((float) this.mapWidth / this.tileWidth));
                    for (int t3 = 0; this.tileCol[layer] != null && t3 < this.tileCol[layer].length; t3++) {
                        int x = this.tileCol[layer][t3];
                        int y = this.tileRow[layer][t3];
                        // coordinates read as signed bytes
                        if (x < 0) {
                            // Maps -128..-1 to 128..255, so byte-stored coordinates can reach
                            // column or row 255.
                            x += 256;
                        }
                        if (y < 0) {
                            y += 256;
                        }
                        // The index is stored plus one so that 0 marks an empty cell; the drawing
                        // loops subtract it again.
                        this.backTiles[layer][y][x] = this.tileIndex[layer][t3] + 1;
                    }
                    // The converted layer's lists are released; since backTiles is non-null,
                    // drawTileBlock reads only the grid afterwards.
                    this.tileCol[layer] = null;
                    this.tileRow[layer] = null;
                    this.tileIndex[layer] = null;
                    layer++;
                }
                for (int frontLayer = 0; this.frontTiles != null && frontLayer < this.frontTiles.length; frontLayer++) {
                    this.frontTiles[frontLayer] = (int[][]) Array.newInstance(int.class, (int) Math.ceil((float) this.mapHeight / this.tileHeight), (int) Math.ceil((float) this.mapWidth / this.tileWidth));
                    // Foreground grid f is filled from layer bgLayerCount + f of the tile lists.
                    for (int t4 = 0; this.tileCol[this.bgLayerCount + frontLayer] != null && t4 < this.tileCol[this.bgLayerCount + frontLayer].length; t4++) {
                        int x2 = this.tileCol[this.bgLayerCount + frontLayer][t4];
                        int y2 = this.tileRow[this.bgLayerCount + frontLayer][t4];
                        if (x2 < 0) {
                            x2 += 256;
                        }
                        if (y2 < 0) {
                            y2 += 256;
                        }
                        this.frontTiles[frontLayer][y2][x2] = this.tileIndex[this.bgLayerCount + frontLayer][t4] + 1;
                    }
                    // Released for the same reason, because drawForeground uses the grid whenever
                    // frontTiles is set.
                    this.tileCol[this.bgLayerCount + frontLayer] = null;
                    this.tileRow[this.bgLayerCount + frontLayer] = null;
                    this.tileIndex[this.bgLayerCount + frontLayer] = null;
                }
                if (bgAccelerable && this.backTiles != null) {
                    Log.debugLog("背景使用矩阵加速");
                }
                if (fgAccelerable && this.frontTiles != null) {
                    Log.debugLog("前景使用矩阵加速");
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Draws the background part of the map rectangle srcRect (x, y, width, height) with its
     * top-left corner at (dstX, dstY) on g. It uses the background grids when they exist,
     * otherwise the background tile lists through drawTileLayers.
     */
    private void drawTileBlock(Graphics g, int dstX, int dstY, int[] srcRect) {
        g.setColor(this.bgColor);
        g.setClip(0, 0, Screen.width, Screen.height);
        g.saveState();
        if (this.backTiles != null) {
            int x0 = srcRect[0];
            int x1 = srcRect[0] + srcRect[2];
            int y0 = srcRect[1];
            int y1 = srcRect[1] + srcRect[3];
            // Equals x0 / tileWidth; the end bounds round up, so partly covered cells are
            // included. With x0 40, a width of 100 and 16-pixel tiles, columns 2 through 8 are
            // drawn and the first one starts at map x 32.
            int col0 = ((x0 / this.tileWidth) * this.tileWidth) / this.tileWidth;
            int col1 = (x1 / this.tileWidth) + (x1 % this.tileWidth == 0 ? 0 : 1);
            int row0 = ((y0 / this.tileHeight) * this.tileHeight) / this.tileHeight;
            int row1 = (y1 / this.tileHeight) + (y1 % this.tileHeight == 0 ? 0 : 1);
            if (col0 < 0) {
                col0 = 0;
            }
            if (row0 < 0) {
                row0 = 0;
            }
            // Shifts map coordinates so that map point (x0, y0) lands on (dstX, dstY); it is
            // undone after the layers are drawn.
            g.translate(dstX - x0, dstY - y0);
            if (this.cacheEnabled) {
                g.setColor(this.bgColor);
                g.setClip(x0, y0, x1 - x0, y1 - y0);
            }
            int ptx = col0 * this.tileWidth;
            for (int l = 0; l < this.backTiles.length; l++) {
                int pty = row0 * this.tileHeight;
                // The grid-length checks keep a rectangle that runs past the map's last row or
                // column inside the arrays.
                for (int j = row0; j < row1 && j < this.backTiles[l].length; j++) {
                    int ptx2 = ptx;
                    for (int k = col0; k < col1 && k < this.backTiles[l][j].length; k++) {
                        short rid = (short) (this.backTiles[l][j][k] - 1);
                        if (rid >= 0) {
                            if (!(this.regions == null || this.regions[rid] == null)) {
                                g.drawRegion(this.regions[rid], ptx2, pty, 9);
                            } else if (!(this.textures == null || this.textures[this.texIndex[rid]] == null)) {
                                g.drawImage(this.textures[this.texIndex[rid]], this.srcX[rid], this.srcY[rid], this.srcW[rid], this.srcH[rid], this.alpha[rid], ptx2, pty, 9);
                            }
                        }
                        ptx2 += this.tileWidth;
                    }
                    pty += this.tileHeight;
                }
            }
            g.translate(-dstX + x0, -dstY + y0);
        } else if (this.bgLayerCount > 0) {
            short[] ds = new short[this.bgLayerCount];
            for (int i = 0; i < this.bgLayerCount; i++) {
                ds[i] = (short) i;
            }
            if (this.cacheEnabled) {
                g.setColor(this.bgColor);
                // The clip is set while the map-to-destination shift is in effect, and the shift
                // is then removed because drawTileLayers applies it again itself.
                g.translate(dstX - srcRect[0], dstY - srcRect[1]);
                g.setClip(srcRect[0], srcRect[1], srcRect[2], srcRect[3]);
                g.translate(-dstX + srcRect[0], -dstY + srcRect[1]);
            }
            drawTileLayers(g, ds, dstX, dstY, srcRect);
        } else if (this.bgLayerCount < 0) {
            short[] ds2 = new short[this.tileCol.length];
            for (int i = 0; i < this.tileCol.length; i++) {
                ds2[i] = (short) i;
            }
            if (this.cacheEnabled) {
                g.setColor(this.bgColor);
                g.translate(dstX - srcRect[0], dstY - srcRect[1]);
                g.setClip(srcRect[0], srcRect[1], srcRect[2], srcRect[3]);
                g.translate(-dstX + srcRect[0], -dstY + srcRect[1]);
            }
            drawTileLayers(g, ds2, dstX, dstY, srcRect);
        }
    }

    /**
     * Draws the placed tiles of the listed layers that fall inside srcRect, shifted so srcRect's
     * corner lands on (dstX, dstY), and ends by undoing the shift and calling restoreState.
     */
    private void drawTileLayers(Graphics g, short[] layerIds, int dstX, int dstY, int[] srcRect) {
        if (layerIds != null) {
            int srcLeft = srcRect[0];
            int srcRight = srcRect[0] + srcRect[2];
            int srcTop = srcRect[1];
            int srcBottom = srcRect[1] + srcRect[3];
            g.disableBlend();
            g.disableDepthTest();
            g.disableTextureFilter();
            g.disableColorMix();
            // Limits drawing to the destination area of srcRect's size before the
            // map-to-destination shift is applied.
            g.clipTo(dstX, dstY, srcRect[2], srcRect[3]);
            g.translate(dstX - srcRect[0], dstY - srcRect[1]);
            int col0 = srcLeft / this.tileWidth;
            int row0 = srcTop / this.tileHeight;
            // Upper bounds round up and are compared inclusively below, so cells touching the
            // rectangle's right or bottom edge are kept.
            int col2 = (srcRight / this.tileWidth) + (srcRight % this.tileWidth == 0 ? 0 : 1);
            int row2 = (srcBottom / this.tileHeight) + (srcBottom % this.tileHeight == 0 ? 0 : 1);
            if (col0 < 0) {
                col0 = 0;
            }
            if (row0 < 0) {
                row0 = 0;
            }
            for (short drawLayer : layerIds) {
                for (int tileIdx = 0; this.tileCol[drawLayer] != null && tileIdx < this.tileCol[drawLayer].length; tileIdx++) {
                    int col = this.tileCol[drawLayer][tileIdx];
                    int row = this.tileRow[drawLayer][tileIdx];
                    // Same signed-byte correction as in parse for coordinates stored as bytes.
                    if (col < 0) {
                        col += 256;
                    }
                    if (row < 0) {
                        row += 256;
                    }
                    int x = this.tileWidth * col;
                    int y = this.tileHeight * row;
                    short[] sArr = this.tileIndex[drawLayer];
                    if (sArr == null) {
                        Log.debugLog("resIndexArr=null");
                    } else if (tileIdx > sArr.length - 1) {
                        Log.debugLog("resIndexArr下标越界,i=" + tileIdx);
                    } else {
                        short idx = sArr[tileIdx];
                        // tiles no larger than a cell are culled by cell, larger ones by their own bounds
                        if (this.srcW[idx] <= this.tileWidth && this.srcH[idx] <= this.tileHeight) {
                            if (col >= col0 && col <= col2 && row >= row0 && row <= row2) {
                                if (this.regions != null && this.regions[idx] != null) {
                                    g.drawRegion(this.regions[idx], x, y, 9);
                                } else if (!(this.textures == null || this.textures[this.texIndex[idx]] == null)) {
                                    g.drawImage(this.textures[this.texIndex[idx]], this.srcX[idx], this.srcY[idx], this.srcW[idx], this.srcH[idx], this.alpha[idx], x, y, 9);
                                }
                            }
                        } else if (CommonUtil.rectOverlaps(srcRect[0], srcRect[1], srcRect[2], srcRect[3], x, y, this.srcW[idx], this.srcH[idx])) {
                            if (this.regions != null && this.regions[idx] != null) {
                                g.drawRegion(this.regions[idx], x, y, 9);
                            } else if (!(this.textures == null || this.textures[this.texIndex[idx]] == null)) {
                                g.drawImage(this.textures[this.texIndex[idx]], this.srcX[idx], this.srcY[idx], this.srcW[idx], this.srcH[idx], this.alpha[idx], x, y, 9);
                            }
                        }
                    }
                }
            }
            // Undoes the shift from above, leaving the caller's translation unchanged.
            g.translate(-(dstX - srcRect[0]), -(dstY - srcRect[1]));
            g.restoreState();
        }
    }

    // redraws the strips of the wrapping background cache uncovered by scrolling
    private void updateCache() {
        // Nothing happens before drawBackground has built the cache. Horizontal scrolling is
        // handled first, so the vertical steps use the updated cacheOriginX as their starting
        // column.
        if (this.cacheTexture != null) {
            // Scrolling right by at least cacheMargin redraws the columns just past the cache's
            // old right edge. With 16-pixel tiles, cacheWidth 352, origin 0 and scrollX 40,
            // columns 22 and 23 are redrawn (wrapping to cache columns 0 and 1) and the origin
            // moves to 32.
            if (this.scrollX - this.cacheOriginX >= this.cacheMargin) {
                int firstCol = (this.cacheOriginX + this.cacheWidth) / this.tileWidth;
                int lastCol = firstCol + ((this.scrollX - this.cacheOriginX) / this.tileWidth) + -1;
                int startRow = this.cacheOriginY / this.tileHeight;
                int rows = this.cacheRows;
                drawRows(firstCol, lastCol, rows - (startRow % rows), startRow);
                this.cacheOriginX = (short) ((this.scrollX / this.tileWidth) * this.tileWidth);
            }
            // Scrolling left past the origin redraws the columns from the new scroll column up to
            // the one before the old origin.
            if (this.scrollX < this.cacheOriginX) {
                int lastCol = (this.cacheOriginX / this.tileWidth) - 1;
                int firstCol = this.scrollX / this.tileWidth;
                int startRow = this.cacheOriginY / this.tileHeight;
                int rows = this.cacheRows;
                drawRows(firstCol, lastCol, rows - (startRow % rows), startRow);
                this.cacheOriginX = (short) ((this.scrollX / this.tileWidth) * this.tileWidth);
            }
            // Vertical counterpart of the right-scroll case, redrawing the rows just below the
            // cache's old bottom edge through drawColumns.
            if (this.scrollY - this.cacheOriginY >= this.cacheMargin) {
                int firstRow = (this.cacheOriginY + this.cacheHeight) / this.tileHeight;
                int lastRow = firstRow + ((this.scrollY - this.cacheOriginY) / this.tileHeight) + -1;
                int startCol = this.cacheOriginX / this.tileWidth;
                int cols = this.cacheCols;
                drawColumns(firstRow, lastRow, cols - (startCol % cols), startCol);
                this.cacheOriginY = (short) ((this.scrollY / this.tileHeight) * this.tileHeight);
            }
            // Vertical counterpart of the left-scroll case, redrawing the rows above the old
            // origin.
            if (this.scrollY < this.cacheOriginY) {
                int lastRow = (this.cacheOriginY / this.tileHeight) - 1;
                int firstRow = this.scrollY / this.tileHeight;
                int startCol = this.cacheOriginX / this.tileWidth;
                int cols = this.cacheCols;
                drawColumns(firstRow, lastRow, cols - (startCol % cols), startCol);
                this.cacheOriginY = (short) ((this.scrollY / this.tileHeight) * this.tileHeight);
            }
        }
    }

    /**
     * True as soon as any hitbox overlaps a collision box whose type passes the filter. hitboxes
     * holds groups of four floats (x, y, width, height), so its length is expected to be a
     * multiple of four. A filter of 0 or less accepts every type, and a null array or a map
     * without boxes gives false.
     */
    public boolean collides(float[] hitboxes, int filter) {
        int boxIdx = 0;
        while (hitboxes != null && boxIdx < hitboxes.length) {
            int cIdx = 0;
            while (this.collX != null && cIdx < this.collX.length) {
                if ((filter <= 0 || filter == this.objTypes[cIdx]) && CommonUtil.rectsOverlapF(hitboxes[boxIdx], hitboxes[boxIdx + 1], hitboxes[boxIdx + 2], hitboxes[boxIdx + 3], this.collX[cIdx], this.collY[cIdx], this.collW[cIdx], this.collH[cIdx])) {
                    return true;
                }
                cIdx++;
            }
            boxIdx += 4;
        }
        return false;
    }

    /**
     * Drops the cache so the next cached drawBackground rebuilds it at the current scroll
     * position.
     */
    public void clearCache() {
        this.cacheTexture = null;
        this.cacheBatch = null;
        this.cacheReady = false;
    }

    /**
     * Returns the matching collision boxes packed four ints each (x, y, width, height), or null
     * when none match. The array grows by four per match, so two matches give length 8, in file
     * order.
     */
    public int[] getCollisionRects(int filter) {
        int[] rects = null;
        int cIdx = 0;
        while (this.collX != null && cIdx < this.collX.length) {
            if (filter <= 0 || filter == this.objTypes[cIdx]) {
                if (rects == null) {
                    rects = new int[4];
                } else {
                    int[] tmp = new int[rects.length + 4];
                    System.arraycopy(rects, 0, tmp, 0, rects.length);
                    rects = tmp;
                }
                rects[rects.length - 4] = this.collX[cIdx];
                rects[rects.length - 3] = this.collY[cIdx];
                rects[rects.length - 2] = this.collW[cIdx];
                rects[rects.length - 1] = this.collH[cIdx];
            }
            cIdx++;
        }
        return rects;
    }

    public int getMapHeight() {
        return this.mapHeight;
    }

    public int getMapWidth() {
        return this.mapWidth;
    }

    /**
     * The string becomes loadTextures' directory argument, and a null x with y of -1 selects its
     * loadObject branch.
     */
    public void loadMap(String mapPath, int mode) {
        loadTextures(mapPath, null, null, null, null, -1, mode);
    }

    /**
     * Loads one image per resource path under basePath, then builds regions. When both name arrays
     * are given, a resource whose path appears in filename takes the filepath entry at the same
     * index; otherwise a non-null filepath[i] replaces resource i by position. Does nothing until
     * parse has found resource paths.
     */
    public void loadTextures(String dataDir, String[] filename, String[] filepath, int[] textureIds, int[] x, int y, int mode) {
        if (this.resourcePaths != null) {
            this.textures = new CanvasImage[this.resourcePaths.length];
            resolveBasePath(dataDir);
            for (int i = 0; i < this.resourcePaths.length; i++) {
                String filepathKey = this.resourcePaths[i];
                if (filename == null || filepath == null) {
                    if (filepath == null || i >= filepath.length || filepath[i] == null) {
                        filepathKey = this.resourcePaths[i];
                    } else {
                        filepathKey = filepath[i];
                    }
                } else {
                    int c = 0;
                    while (true) {
                        if (c < filename.length) {
                            if (filename[c].equals(this.resourcePaths[i])) {
                                filepathKey = filepath[c];
                                break;
                            }
                            // Resets to the resource's own path after each mismatch, so the key
                            // stays unchanged when no name matches.
                            filepathKey = this.resourcePaths[i];
                            c++;
                        } else {
                            break;
                        }
                    }
                }
                // A non-null x or a non-negative y decodes the raw file bytes into an image;
                // otherwise ResourceCache.loadObject supplies the image.
                if (x != null || y >= 0) {
                    byte[] imgData = ResourceCache.loadBlob(this.basePath + filepathKey, mode);
                    this.textures[i] = CanvasImage.decode(imgData, 0, imgData.length);
                } else {
                    this.textures[i] = ResourceCache.loadObject(this.basePath + filepathKey, mode);
                }
            }
            // Needs textures filled first, because regions are cut from them.
            buildRegions();
        }
    }

    /**
     * Background first so the foreground layers are drawn over it.
     */
    public void draw(Graphics g, int dstX, int dstY) {
        drawBackground(g, dstX, dstY);
        drawForeground(g, dstX, dstY);
    }

    /**
     * With caching on, the first call builds the cache and then draws from it; later calls only
     * blit the cache. Without caching, the view rectangle is drawn tile by tile on every call.
     */
    public void drawBackground(Graphics g, int dstX, int dstY) {
        if (this.cacheEnabled) {
            if (!this.cacheReady) {
                // The margin is two tile widths and is added to both cache sizes. With a 320 by
                // 240 view on 16-pixel tiles the cache is 352 by 272, giving 22 columns and 17
                // rows.
                this.cacheMargin = this.tileWidth * 2;
                this.cacheWidth = ((this.viewWidth / this.tileWidth) * this.tileWidth) + (this.viewWidth % this.tileWidth == 0 ? 0 : this.tileWidth) + this.cacheMargin;
                this.cacheHeight = ((this.viewHeight / this.tileHeight) * this.tileHeight) + (this.viewHeight % this.tileHeight == 0 ? 0 : this.tileHeight) + this.cacheMargin;
                this.cacheCols = this.cacheWidth / this.tileWidth;
                this.cacheRows = this.cacheHeight / this.tileHeight;
                this.cacheOriginX = (this.scrollX / this.tileWidth) * this.tileWidth;
                this.cacheOriginY = (this.scrollY / this.tileHeight) * this.tileHeight;
                this.cacheTexture = CanvasImage.createBlank(this.cacheWidth, this.cacheHeight);
                this.cacheBatch = this.cacheTexture.getBuffer();
                this.cacheBatch.setColor(this.bgColor);
                this.cacheBatch.setClip(0, 0, this.cacheWidth, this.cacheHeight);
                // The visible area is written in up to four blocks split at the cache's wrap
                // lines. Continuing the example with scroll (100, 50): column 6 and row 3 give
                // scrollRight 16 and scrollBottom 14, so map columns 6..21 and rows 3..16 go to
                // cache position (96, 48), and the remaining columns and rows wrap to cache x 0
                // and y 0.
                int scrollCol = this.scrollX / this.tileWidth;
                int scrollRow = this.scrollY / this.tileHeight;
                int scrollRight = this.cacheCols - (scrollCol % this.cacheCols);
                int scrollBottom = this.cacheRows - (scrollRow % this.cacheRows);
                drawTileBlock(this.cacheBatch, (scrollCol % this.cacheCols) * this.tileWidth, (scrollRow % this.cacheRows) * this.tileHeight, new int[]{scrollCol * this.tileWidth, scrollRow * this.tileHeight, this.tileWidth * scrollRight, this.tileHeight * scrollBottom});
                if (this.cacheCols > scrollRight) {
                    int cacheRow = scrollRow % this.cacheRows;
                    drawTileBlock(this.cacheBatch, 0, cacheRow * this.tileHeight, new int[]{(scrollCol + scrollRight) * this.tileWidth, scrollRow * this.tileHeight, (this.cacheCols - scrollRight) * this.tileWidth, this.tileHeight * scrollBottom});
                }
                if (this.cacheRows > scrollBottom) {
                    drawTileBlock(this.cacheBatch, (scrollCol % this.cacheCols) * this.tileWidth, 0, new int[]{scrollCol * this.tileWidth, (scrollRow + scrollBottom) * this.tileHeight, scrollRight * this.tileWidth, (this.cacheRows - scrollBottom) * this.tileHeight});
                }
                if (this.cacheCols > scrollRight && this.cacheRows > scrollBottom) {
                    drawTileBlock(this.cacheBatch, 0, 0, new int[]{(scrollCol + scrollRight) * this.tileWidth, (scrollRow + scrollBottom) * this.tileHeight, (this.cacheCols - scrollRight) * this.tileWidth, (this.cacheRows - scrollBottom) * this.tileHeight});
                }
                this.cacheReady = true;
                // cacheReady is now true, so the second call goes straight to the blit below.
                drawBackground(g, dstX, dstY);
                return;
            }
            // the cache wraps around, so it is drawn in four pieces
            int lx = this.scrollX % this.cacheWidth;
            int ly = this.scrollY % this.cacheHeight;
            // lx is how far into the cache the view starts. With cacheWidth 352 and scrollX 400,
            // lx is 48: cache x 48..351 is drawn at dstX and cache x 0..47 at dstX + 304; the four
            // calls cover the top-left, top-right, bottom-right and bottom-left pieces.
            g.drawImage(this.cacheTexture, lx, ly, this.cacheWidth - lx, this.cacheHeight - ly, 0, dstX, dstY, 9);
            g.drawImage(this.cacheTexture, 0, ly, lx, this.cacheHeight - ly, 0, this.cacheWidth + dstX - lx, dstY, 9);
            g.drawImage(this.cacheTexture, 0, 0, lx, ly, 0, this.cacheWidth + dstX - lx, this.cacheHeight + dstY - ly, 9);
            g.drawImage(this.cacheTexture, lx, 0, this.cacheWidth - lx, ly, 0, dstX, this.cacheHeight + dstY - ly, 9);
            return;
        }
        // Draws the current view directly, so the result follows the latest setViewport call.
        drawTileBlock(g, dstX, dstY, new int[]{this.scrollX, this.scrollY, this.viewWidth, this.viewHeight});
    }

    /**
     * Draws the foreground layers for the current view, from the grids when they exist and
     * otherwise from the tile lists of layers bgLayerCount onward.
     */
    public void drawForeground(Graphics g, int dstX, int dstY) {
        if (this.frontTiles != null) {
            int left = this.scrollX;
            int right = this.scrollX + this.viewWidth;
            int top = this.scrollY;
            int bottom = this.scrollY + this.viewHeight;
            // Rows and columns below zero are clamped to 0, and the upper bounds to the grid's
            // last index, so a view wider than the map stays inside the arrays.
            int col0 = left / this.tileWidth;
            // Bounds here are inclusive and clamped to the grid's last column and row, which keeps
            // indexes inside the grid.
            int col1 = right / this.tileWidth;
            int row0 = top / this.tileHeight;
            int row1 = bottom / this.tileHeight;
            if (col0 < 0) {
                col0 = 0;
            }
            if (row0 < 0) {
                row0 = 0;
            }
            if (col1 > (int) Math.ceil((float) this.mapWidth / this.tileWidth) - 1) {
                col1 = (int) Math.ceil((float) this.mapWidth / this.tileWidth) - 1;
            }
            if (row1 > (int) Math.ceil((float) this.mapHeight / this.tileHeight) - 1) {
                row1 = (int) Math.ceil((float) this.mapHeight / this.tileHeight) - 1;
            }
            // Map point (scrollX, scrollY) lands on (dstX, dstY) while the grid cells are drawn.
            g.translate(dstX - left, dstY - top);
            int ptx = col0 * this.tileWidth;
            for (int l = 0; l < this.frontTiles.length; l++) {
                int pty = row0 * this.tileHeight;
                for (int j = row0; j <= row1; j++) {
                    int ptx2 = ptx;
                    for (int k = col0; k <= col1; k++) {
                        short rid = (short) (this.frontTiles[l][j][k] - 1);
                        if (rid >= 0) {
                            if (!(this.regions == null || this.regions[rid] == null)) {
                                g.drawRegion(this.regions[rid], ptx2, pty, 9);
                            } else if (!(this.textures == null || this.textures[this.texIndex[rid]] == null)) {
                                g.drawImage(this.textures[this.texIndex[rid]], this.srcX[rid], this.srcY[rid], this.srcW[rid], this.srcH[rid], this.alpha[rid], ptx2, pty, 9);
                            }
                        }
                        ptx2 += this.tileWidth;
                    }
                    pty += this.tileHeight;
                }
            }
            g.translate(-dstX + left, -dstY + top);
        } else if (this.tileCol != null && this.bgLayerCount >= 0) {
            short[] fgIds = new short[(this.tileCol.length - this.bgLayerCount)];
            for (int i = 0; i < fgIds.length; i++) {
                fgIds[i] = (short) (this.bgLayerCount + i);
            }
            drawTileLayers(g, fgIds, dstX, dstY, new int[]{this.scrollX, this.scrollY, this.viewWidth, this.viewHeight});
        }
    }

    /**
     * Stores the path, reads the file and parses it; returns false when the file cannot be read or
     * parse fails. Screen.soundEnabled chooses between ResourceCache.loadBlob (with
     * Screen.playerCount as its mode) and CommonUtil.loadBytes.
     */
    public boolean loadMapFromPath(String mapPath) {
        byte[] m;
        Log.debugLog("载入地图" + mapPath);
        this.mapPath = mapPath;
        if (Screen.soundEnabled) {
            m = ResourceCache.loadBlob(mapPath, Screen.playerCount);
        } else {
            m = CommonUtil.loadBytes(mapPath);
        }
        // Runs before parsing so basePath takes the map's directory unless it was already set,
        // ready for loadTextures.
        resolveBasePath(null);
        if (m != null) {
            return parse(m);
        }
        Log.debugLog(mapPath + "文件找不到");
        return false;
    }

    /**
     * Sets the view size and scroll position, keeping the view inside the map. With mapWidth 1000
     * and width 320, x 900 is pulled back to 680; a map narrower than the view ends at 0, because
     * the lower clamp runs second.
     */
    public void setViewport(int x, int y, int width, int height) {
        this.scrollX = x;
        this.scrollY = y;
        this.viewWidth = width;
        this.viewHeight = height;
        if (x > this.mapWidth - width) {
            this.scrollX = this.mapWidth - width;
        }
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        if (y > this.mapHeight - height) {
            this.scrollY = this.mapHeight - height;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
        // Cache strips uncovered by the new scroll position are redrawn here, before the next
        // drawBackground.
        if (this.cacheEnabled) {
            updateCache();
        }
    }
}
