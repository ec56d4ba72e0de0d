/*
 * Loads a level map from a binary file and keeps its drawables, three tables of placed drawables
 * called spans, and four actor layers, then draws them and answers collision and hit queries.
 * loadMapWithParams calls readMapFile, which parses the tables and computes span visibility from
 * finished events and the current mask; only if that succeeds does loadSprites turn the resource
 * names into Hitbox drawables. drawLayers draws spanTableA, the back and front layers, then
 * sprites sorted by y interleaved with spanTable rows; drawSpanB and drawOverlays are separate
 * passes. Visibility arrays are built lazily and stay until clearFlags or another readMapFile
 * resets them.
 */
package app.ui;

import app.core.Actor;
import app.core.CommonUtil;
import app.core.ResourceCache;
import app.core.TrackPlayer;
import drawing.CanvasImage;
import drawing.Graphics;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileMap {
    public static byte defaultScale = 10;
    /**
     * Set by the constructor, so it holds the most recently constructed map.
     */
    static TileMap instance;
    /**
     * Paired with dstIndices by position: mapIndex finds a value here and returns the entry at the
     * same position in dstIndices, so the defaults swap 0 with 1 and 4 with 5.
     */
    private static int[] srcIndices = new int[]{0, 1, 4, 5};
    private static int[] dstIndices = new int[]{1, 0, 5, 4};
    /**
     * Compared with lock table entries only while computeFlags rebuilds an array, so a change
     * takes effect after the next clearFlags or readMapFile.
     */
    private int mask;
    /**
     * The viewport is in world coordinates; every draw pass translates by it and culls against it.
     */
    private short viewX;
    private short viewY;
    private short viewWidth;
    private short viewHeight;
    private String fileName;
    private String dirPath;
    private String resourceDir;
    /**
     * Only filled between readMapFile and loadSprites; loadSprites nulls it together with
     * resourceIds.
     */
    private String[] resourceNames;
    /**
     * Indexed like resourceNames; an entry is null for an empty name, an unhandled extension, or a
     * position past the names list.
     */
    public Hitbox[] drawables;
    /**
     * One row per resource, passed to each Hitbox; a row is null when its stored length byte is
     * zero or negative.
     */
    int[][] resourceIds;
    /**
     * Each row holds four shorts: drawable index, x, y and frame. drawLayers uses each row's y as
     * the lower edge of a band of sprites, comparing it with the previous row's y.
     */
    public short[][] spanTable;
    /**
     * Drawn by drawLayers before any actor; spanTableB is drawn only by drawSpanB.
     */
    private short[][] spanTableA;
    private short[][] spanTableB;
    public Actor[] backSprites;
    public Actor[] frontSprites;
    public Actor[] sprites;
    Actor[] extraSprites;
    /**
     * Rows of event conditions: the first entry is a span index, the rest are event ids. The A, B
     * and C rows target spanTable, spanTableA and spanTableB.
     */
    private int[][] blockedA;
    private int[][] blockedB;
    private int[][] blockedC;
    /**
     * Rows whose first entry is a span index and whose other entries are the mask values that keep
     * that span visible.
     */
    private short[][] lockTableA;
    private short[][] lockTableB;
    private short[][] lockTableC;
    /**
     * Parallel to spanTable; null means not yet computed, and isSpanEnabled then rebuilds it.
     */
    boolean[] activeFlags;
    boolean[] activeSprites;
    boolean[] activeTiles;
    /**
     * Drawn by drawOverlays, which stops at the first null slot.
     */
    public Actor[] overlays;

    public TileMap() {
        instance = this;
    }

    /**
     * The arrays should have equal length, since mapIndex indexes dstIndices with positions found
     * in srcIndices; a null srcIndices makes mapIndex return its argument unchanged.
     */
    public static void setIndexMap(int[] from, int[] to) {
        TileMap.srcIndices = from;
        TileMap.dstIndices = to;
    }

    // A row of a blocked table hides its span (first entry) when a positive event is not finished
    // or a negative event is finished; a row of a lock table hides it unless it lists the current mask.
    private void computeFlags() {
        // Each of the three blocks runs only while its array is null, so the result stays fixed
        // until clearFlags or readMapFile nulls it, even if events or the mask change.
        if (this.activeFlags == null && this.spanTable != null) {
            this.activeFlags = new boolean[this.spanTable.length];

            // Every span starts visible; rows can only turn spans off.
            for (int index = 0; index < this.activeFlags.length; ++index) {
                this.activeFlags[index] = true;
            }

            // Example: row {3, 7, -9} hides span 3 if event 7 is unfinished or event 9 is
            // finished; the break stops at the first condition that hides it.
            for (int row = 0; this.blockedA != null && row < this.blockedA.length; ++row) {
                for (int col = 1; col < this.blockedA[row].length; ++col) {
                    int event = this.blockedA[row][col];
                    if ((event > 0 && !CommonUtil.containsInt(GameSave.finishedEvents, event))
                            || (event < 0 && CommonUtil.containsInt(GameSave.finishedEvents, -event))) {
                        this.activeFlags[this.blockedA[row][0]] = false;
                        break;
                    }
                }
            }

            for (int row = 0; this.lockTableA != null && row < this.lockTableA.length; ++row) {
                short[] lock = this.lockTableA[row];
                int col = 1;
                // Example: row {2, 1, 4} with mask 4 stops at col 2 and keeps span 2; with mask 5
                // col reaches the row length and span 2 is hidden. A row holding only its index
                // always hides its span.
                while (col < lock.length && lock[col] != this.mask) {
                    ++col;
                }

                if (col >= lock.length) {
                    this.activeFlags[lock[0]] = false;
                }
            }
        }

        // Same rules as above, applied to spanTableA through blockedB and lockTableB.
        if (this.activeSprites == null && this.spanTableA != null) {
            this.activeSprites = new boolean[this.spanTableA.length];

            for (int index = 0; index < this.activeSprites.length; ++index) {
                this.activeSprites[index] = true;
            }

            for (int row = 0; this.blockedB != null && row < this.blockedB.length; ++row) {
                for (int col = 1; col < this.blockedB[row].length; ++col) {
                    int event = this.blockedB[row][col];
                    if ((event > 0 && !CommonUtil.containsInt(GameSave.finishedEvents, event))
                            || (event < 0 && CommonUtil.containsInt(GameSave.finishedEvents, -event))) {
                        this.activeSprites[this.blockedB[row][0]] = false;
                        break;
                    }
                }
            }

            for (int row = 0; this.lockTableB != null && row < this.lockTableB.length; ++row) {
                short[] lock = this.lockTableB[row];
                int col = 1;
                while (col < lock.length && lock[col] != this.mask) {
                    ++col;
                }

                if (col >= lock.length) {
                    this.activeSprites[lock[0]] = false;
                }
            }
        }

        // Same rules again, applied to spanTableB through blockedC and lockTableC.
        if (this.activeTiles == null && this.spanTableB != null) {
            this.activeTiles = new boolean[this.spanTableB.length];

            for (int index = 0; index < this.activeTiles.length; ++index) {
                this.activeTiles[index] = true;
            }

            for (int row = 0; this.blockedC != null && row < this.blockedC.length; ++row) {
                for (int col = 1; col < this.blockedC[row].length; ++col) {
                    int event = this.blockedC[row][col];
                    if ((event > 0 && !CommonUtil.containsInt(GameSave.finishedEvents, event))
                            || (event < 0 && CommonUtil.containsInt(GameSave.finishedEvents, -event))) {
                        this.activeTiles[this.blockedC[row][0]] = false;
                        break;
                    }
                }
            }

            for (int row = 0; this.lockTableC != null && row < this.lockTableC.length; ++row) {
                short[] lock = this.lockTableC[row];
                int col = 1;
                while (col < lock.length && lock[col] != this.mask) {
                    ++col;
                }

                if (col >= lock.length) {
                    this.activeTiles[lock[0]] = false;
                }
            }
        }

    }

    /**
     * Builds one drawable per resource name. .gf and .png names become image Hitboxes, .av names
     * become TrackPlayer Hitboxes, and every other name leaves a null entry. The match ignores
     * case.
     */
    private void loadSprites(String[] aliasNames, String[] aliasFiles, int[] trackIds, int[] imageIds, int imageIndex, int loadMode) {
        if (this.resourceNames != null && this.resourceNames.length > 0) {
            this.drawables = new Hitbox[this.resourceNames.length];

            for (int index = 0; this.resourceNames != null && index < this.resourceNames.length; ++index) {
                if (this.resourceNames[index] != null && !this.resourceNames[index].equals("")) {
                    String file = this.resourceNames[index];
                    if (!file.toLowerCase().endsWith(".gf") && !this.resourceNames[index].toLowerCase().endsWith(".png")) {
                        // The track player receives the resolved resource directory and all the
                        // alias and id arrays, so aliases are resolved inside loadTracks on this
                        // path.
                        if (this.resourceNames[index].toLowerCase().endsWith(".av")) {
                            TrackPlayer player = new TrackPlayer();
                            player.loadTracks(this.dirPath + this.resourceNames[index], this.resourceDir, aliasNames, aliasFiles, trackIds, imageIds, loadMode);
                            this.drawables[index] = new Hitbox(player, this.resourceIds[index]);
                        }
                    } else {
                        // With aliasNames, the first alias whose name equals this resource picks
                        // the file at the same position in aliasFiles. Without aliasNames,
                        // aliasFiles is read by resource position, and missing or null entries
                        // keep the name.
                        if (aliasNames != null) {
                            for (int alias = 0; alias < aliasNames.length; ++alias) {
                                if (aliasNames[alias].equals(this.resourceNames[index])) {
                                    file = aliasFiles[alias];
                                    break;
                                }
                            }
                        } else if (aliasFiles != null && index < aliasFiles.length && aliasFiles[index] != null) {
                            file = aliasFiles[index];
                        }

                        CanvasImage image;
                        // With no imageIds and a negative imageIndex, the image is loaded by its
                        // own name through loadObject. The file chosen above is only used on the
                        // blob path below.
                        if (imageIds == null && imageIndex < 0) {
                            image = ResourceCache.loadObject(this.dirPath + this.resourceNames[index], loadMode);
                        } else {
                            byte[] data = ResourceCache.loadBlob(this.dirPath + file, loadMode);
                            // A failed load gives a null image; a Hitbox is still created for it.
                            image = data != null ? CommonUtil.createImage(data) : null;
                        }

                        this.drawables[index] = new Hitbox(image, this.resourceIds[index]);
                    }
                }
            }
        }

        // Raw names and ids are dropped once the drawables exist, so loadSprites cannot run twice
        // on one read.
        this.resourceNames = null;
        this.resourceIds = null;
    }

    /**
     * Example with dirPath "maps/a.bin": null dir gives "maps/", "tiles" gives "maps/tiles/",
     * "/res" gives "/res/". If dirPath has no slash, the prefix is empty, so a null dir yields
     * "/". A null dir keeps an already set resourceDir.
     */
    private void resolveDir(String dir) {
        if (dir == null) {
            if (this.resourceDir == null) {
                int slash = this.dirPath.lastIndexOf('/');
                this.resourceDir = this.dirPath.substring(0, slash + 1);
            }
        } else if (dir.startsWith("/")) {
            this.resourceDir = dir;
        } else {
            int slash = this.dirPath.lastIndexOf('/');
            this.resourceDir = this.dirPath.substring(0, slash + 1) + dir;
        }

        if (!this.resourceDir.endsWith("/")) {
            this.resourceDir = this.resourceDir + "/";
        }

    }

    /**
     * Reads big-endian data in this order: a short name count and UTF names; a short id count with
     * a signed byte length and shorts per entry; three span tables, each a short count and four
     * shorts per row; three condition tables, each a short row count, then per row a short entry
     * count and ints.
     */
    private boolean readMapFile(String fileName, String dirPath, String resourceDir) {
        this.fileName = fileName;
        this.dirPath = dirPath;
        this.resolveDir(resourceDir);
        this.resourceNames = null;
        this.resourceIds = null;
        // Tables and visibility arrays are cleared so nothing from a previous map survives a
        // failed read. The lock tables, mask and drawables keep their values.
        this.spanTable = null;
        this.spanTableA = null;
        this.spanTableB = null;
        this.blockedA = null;
        this.blockedB = null;
        this.blockedC = null;
        this.activeFlags = null;
        this.activeSprites = null;
        this.activeTiles = null;
        byte[] data;
        // The source depends on Screen.soundEnabled: the cache is used with playerCount as its
        // load mode, otherwise the bytes are read directly.
        if (Screen.soundEnabled) {
            data = ResourceCache.loadBlob(fileName, Screen.playerCount);
        } else {
            data = CommonUtil.loadBytes(fileName);
        }

        if (data == null) {
            return false;
        } else {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(bytes);

            try {
                short nameCount = stream.readShort();
                this.resourceNames = new String[nameCount];

                for (int index = 0; index < nameCount; ++index) {
                    this.resourceNames[index] = stream.readUTF();
                }

                short idCount = stream.readShort();
                this.resourceIds = new int[idCount][];

                for (int index = 0; index < idCount; ++index) {
                    // readByte is signed, so at most 127 ids per entry; each id is a signed short
                    // widened to int.
                    byte length = stream.readByte();
                    if (length > 0) {
                        this.resourceIds[index] = new int[length];

                        for (int entry = 0; entry < length; ++entry) {
                            this.resourceIds[index][entry] = stream.readShort();
                        }
                    }
                }

                short spanCount = stream.readShort();
                // A zero or negative count leaves the table null, which the draw and collision
                // code treat as no spans.
                if (spanCount > 0) {
                    this.spanTable = new short[spanCount][];

                    for (int index = 0; index < spanCount; ++index) {
                        this.spanTable[index] = new short[4];

                        for (int entry = 0; entry < 4; ++entry) {
                            this.spanTable[index][entry] = stream.readShort();
                        }
                    }
                }

                short spanCountA = stream.readShort();
                if (spanCountA > 0) {
                    this.spanTableA = new short[spanCountA][];

                    for (int index = 0; index < spanCountA; ++index) {
                        this.spanTableA[index] = new short[4];

                        for (int entry = 0; entry < 4; ++entry) {
                            this.spanTableA[index][entry] = stream.readShort();
                        }
                    }
                }

                short spanCountB = stream.readShort();
                if (spanCountB > 0) {
                    this.spanTableB = new short[spanCountB][];

                    for (int index = 0; index < spanCountB; ++index) {
                        this.spanTableB[index] = new short[4];

                        for (int entry = 0; entry < 4; ++entry) {
                            this.spanTableB[index][entry] = stream.readShort();
                        }
                    }
                }

                short blockedCountA = stream.readShort();
                if (blockedCountA > 0) {
                    this.blockedA = new int[blockedCountA][];

                    for (int row = 0; row < blockedCountA; ++row) {
                        // Each row starts null and grows by one int per value through appendInt.
                        short entries = stream.readShort();

                        for (int entry = 0; entry < entries; ++entry) {
                            this.blockedA[row] = CommonUtil.appendInt(this.blockedA[row], stream.readInt());
                        }
                    }
                }

                short blockedCountB = stream.readShort();
                if (blockedCountB > 0) {
                    this.blockedB = new int[blockedCountB][];

                    for (int row = 0; row < blockedCountB; ++row) {
                        short entries = stream.readShort();

                        for (int entry = 0; entry < entries; ++entry) {
                            this.blockedB[row] = CommonUtil.appendInt(this.blockedB[row], stream.readInt());
                        }
                    }
                }

                short blockedCountC = stream.readShort();
                if (blockedCountC > 0) {
                    this.blockedC = new int[blockedCountC][];

                    for (int row = 0; row < blockedCountC; ++row) {
                        short entries = stream.readShort();

                        for (int entry = 0; entry < entries; ++entry) {
                            this.blockedC[row] = CommonUtil.appendInt(this.blockedC[row], stream.readInt());
                        }
                    }
                }

                // Visibility is computed immediately, using the mask and finished events as they
                // are now.
                this.computeFlags();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Example with the default maps: 0 gives 1, 5 gives 4, and 2 has no match and comes back as 2.
     */
    public static int mapIndex(int index) {
        for (int i = 0; srcIndices != null && i < srcIndices.length; ++i) {
            if (srcIndices[i] == index) {
                return dstIndices[i];
            }
        }

        return index;
    }

    /**
     * Nulls the first slot holding this exact actor without shrinking the array. sortAllLayers
     * later moves the hole to the end and trims it; until then frontCount still counts it.
     */
    public void removeFrontSprite(Actor actor) {
        if (actor != null && this.frontSprites != null) {
            int found = -1;
            for (int index = 0; this.frontSprites != null && index < this.frontSprites.length; ++index) {
                if (this.frontSprites[index] == actor) {
                    found = index;
                    break;
                }
            }

            if (found >= 0) {
                this.frontSprites[found] = null;
            }
        }

    }

    public void removeBackSprite(Actor actor) {
        if (actor != null && this.backSprites != null) {
            int found = -1;
            for (int index = 0; this.backSprites != null && index < this.backSprites.length; ++index) {
                if (this.backSprites[index] == actor) {
                    found = index;
                    break;
                }
            }

            if (found >= 0) {
                this.backSprites[found] = null;
            }
        }

    }

    /**
     * Removes and returns the first TurretUnit whose id matches by nulling its slot; returns null
     * if none matches.
     */
    public TurretUnit takeSpriteById(int id) {
        if (this.sprites == null) {
            return null;
        } else {
            int found = -1;
            TurretUnit unit = null;
            for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
                Actor actor = this.sprites[index];
                if (actor != null && actor instanceof TurretUnit && ((TurretUnit) actor).id == id) {
                    found = index;
                    unit = (TurretUnit) actor;
                    break;
                }
            }

            if (found >= 0) {
                this.sprites[found] = null;
            }

            return unit;
        }
    }

    public void removeSprite(Actor actor) {
        if (actor != null && this.sprites != null) {
            int found = -1;
            for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
                if (this.sprites[index] == actor) {
                    found = index;
                    break;
                }
            }

            if (found >= 0) {
                this.sprites[found] = null;
            }
        }

    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    /**
     * Drops all three visibility arrays so the next computeFlags rebuilds them from the current
     * mask and finished events.
     */
    public void clearFlags(int[] ids) {
        this.activeFlags = null;
        this.activeSprites = null;
        this.activeTiles = null;
    }

    public void setExtraSprites(Actor[] extraSprites) {
        this.extraSprites = extraSprites;
    }

    /**
     * Each value is cast to short, so anything outside the short range wraps.
     */
    public void setViewport(int x, int y, int width, int height) {
        this.viewX = (short) x;
        this.viewY = (short) y;
        this.viewWidth = (short) width;
        this.viewHeight = (short) height;
    }

    public void sortSprites(Actor[] actors) {
        this.insertionSort(actors, 0);
    }

    // Gapped insertion sort by y; null entries count as the largest value.
    public void insertionSort(Actor[] actors, int order) {
        // Order 0 sorts ascending and any other value descending. Because nulls count as
        // Float.MAX_VALUE, they end up last in ascending order and first in descending order.
        if (actors != null) {
            int length = actors.length;
            // The gap halves each round down to 1. Example: length 5 uses gaps 2 then 1; the final
            // pass with gap 1 is a plain insertion sort.
            int gap = length / 2;

            while (gap != 0) {
                for (int index = gap; index < length; ++index) {
                    Actor current = actors[index];
                    float currentY = current == null ? Float.MAX_VALUE : current.posY;
                    int back = index - gap;
                    float otherY = actors[back] == null ? Float.MAX_VALUE : actors[back].posY;
                    if (order == 0) {
                        while (currentY < otherY && back >= 0 && back < length) {
                            actors[back + gap] = actors[back];
                            back -= gap;
                            // Stops before actors[back] is read at a negative index once the
                            // shifted element reaches the front.
                            if (back < 0 || back >= length) {
                                break;
                            }

                            otherY = actors[back] == null ? Float.MAX_VALUE : actors[back].posY;
                        }
                    } else {
                        while (currentY > otherY && back >= 0 && back < length) {
                            actors[back + gap] = actors[back];
                            back -= gap;
                            if (back < 0 || back >= length) {
                                break;
                            }

                            otherY = actors[back] == null ? Float.MAX_VALUE : actors[back].posY;
                        }
                    }

                    // back + gap is the hole left by the shifts, or the current slot itself when
                    // nothing moved.
                    actors[back + gap] = current;
                }

                gap /= 2;
            }

        }
    }

    /**
     * Grows the array by one on each call and appends at the end; drawing re-sorts by y.
     */
    public void addFrontSprite(Actor actor) {
        if (this.frontSprites == null) {
            this.frontSprites = new Actor[1];
        } else {
            Actor[] grown = new Actor[this.frontSprites.length + 1];
            System.arraycopy(this.frontSprites, 0, grown, 0, this.frontSprites.length);
            this.frontSprites = grown;
        }

        this.frontSprites[this.frontSprites.length - 1] = actor;
    }

    public void addBackSprite(Actor actor) {
        if (this.backSprites == null) {
            this.backSprites = new Actor[1];
        } else {
            Actor[] grown = new Actor[this.backSprites.length + 1];
            System.arraycopy(this.backSprites, 0, grown, 0, this.backSprites.length);
            this.backSprites = grown;
        }

        this.backSprites[this.backSprites.length - 1] = actor;
    }

    public void addSprite(Actor actor) {
        if (this.sprites == null) {
            this.sprites = new Actor[1];
        } else {
            Actor[] grown = new Actor[this.sprites.length + 1];
            System.arraycopy(this.sprites, 0, grown, 0, this.sprites.length);
            this.sprites = grown;
        }

        this.sprites[this.sprites.length - 1] = actor;
    }

    /**
     * rects holds groups of four floats. The method returns true as soon as any group overlaps any
     * four-int part of an enabled span's transformed shape. Spans whose drawable has no bounds or
     * whose shape is null are skipped.
     */
    public boolean collidesSpan(float[] rects, int mode) {
        if (rects == null) {
            return false;
        } else {
            for (int span = 0; this.drawables != null && this.spanTable != null && span < this.spanTable.length; ++span) {
                if (this.spanTable[span] != null && this.isSpanEnabled(span) && this.drawables[this.spanTable[span][0]].getBounds() != null) {
                    short frame = this.spanTable[span][3];
                    int[] shape = this.drawables[this.spanTable[span][0]].transformShape(this.spanTable[span][1], this.spanTable[span][2], frame, mode);
                    if (shape != null) {
                        for (int rect = 0; rect < rects.length; rect += 4) {
                            for (int part = 0; part < shape.length; part += 4) {
                                if (CommonUtil.rectsOverlapF(rects[rect], rects[rect + 1], rects[rect + 2], rects[rect + 3], shape[part], shape[part + 1], shape[part + 2], shape[part + 3])) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * The Manhattan distance between rect's first two values and the actor position is a cheap
     * prefilter. Example: rect at (10,10) and actor at (60,70) give 50 + 60 = 110, which is not
     * below 100, so the actor is skipped before its bounds are checked. Only collidable type 5
     * actors count.
     */
    public boolean collidesSprite(float[] rect) {
        for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
            Actor actor = this.sprites[index];
            if (actor != null && actor.collidable
                    && actor.type == 5
                    && Math.abs(rect[0] - actor.posX) + Math.abs(rect[1] - actor.posY) < 100.0F
                    && CommonUtil.anyRectOverlap(rect, actor.getBounds(1))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test, but only for collidable type 1 actors outside the given group, with a distance
     * limit of 200.
     */
    public boolean collidesOtherSprite(int group, float[] rect) {
        for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
            Actor actor = this.sprites[index];
            if (actor != null
                    && actor.collidable
                    && actor.group != group
                    && actor.type == 1
                    && Math.abs(rect[0] - actor.posX) + Math.abs(rect[1] - actor.posY) < 200.0F
                    && CommonUtil.anyRectOverlap(rect, actor.getBounds(1))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Converts the screen point to world coordinates and tests it as a 1x1 rectangle against
     * getIntBounds(2). It returns the first qualifying actor in current array order and never
     * returns GameSave.playerStats.
     */
    public Actor findSpriteAt(int screenX, int screenY) {
        int worldX = BattleScene.toWorldX(screenX);
        int worldY = BattleScene.toWorldY(screenY);

        for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
            Actor actor = this.sprites[index];
            if (actor != null && actor.collidable && actor != GameSave.playerStats) {
                byte type = actor.type;
                if (type == 1) {
                    if (actor instanceof Enemy) {
                        Enemy enemy = (Enemy) actor;
                        if (enemy.kind == Actor.KIND_TWO && enemy.layer != 10) {
                            int[] bounds = enemy.getIntBounds(2);
                            if (bounds != null && CommonUtil.rectOverlaps(worldX, worldY, 1, 1, bounds[0], bounds[1], bounds[2], bounds[3])) {
                                return enemy;
                            }
                        }
                    } else if (actor instanceof PlayerEntity) {
                        PlayerEntity player = (PlayerEntity) actor;
                        if (player.hp > 0 && !player.finished && player.kind == Actor.KIND_FOUR && player.layer != 10) {
                            int[] bounds = player.getIntBounds(2);
                            if (bounds != null && CommonUtil.rectOverlaps(worldX, worldY, 1, 1, bounds[0], bounds[1], bounds[2], bounds[3])) {
                                return player;
                            }
                        }
                    }
                } else if (type == 12) {
                    // Every type 12 actor is assumed to be a PlayerUnit; any other class with that
                    // type would throw ClassCastException here.
                    PlayerUnit unit = (PlayerUnit) actor;
                    if (unit.state == 2 && !unit.rewardClaimed) {
                        int[] bounds = unit.getIntBounds(2);
                        if (bounds != null && CommonUtil.rectOverlaps(worldX, worldY, 1, 1, bounds[0], bounds[1], bounds[2], bounds[3])) {
                            return unit;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same distance prefilter and overlap test as collidesOtherSprite, applied to collidable type
     * 12 actors of another group.
     */
    public boolean collidesType12(int group, float[] rect) {
        for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
            Actor actor = this.sprites[index];
            if (actor != null && actor.collidable
                    && actor.group != group
                    && actor.type == 12
                    && Math.abs(rect[0] - actor.posX) + Math.abs(rect[1] - actor.posY) < 200.0F
                    && CommonUtil.anyRectOverlap(rect, actor.getBounds(1))) {
                return true;
            }
        }

        return false;
    }

    // Sorts each layer and trims the trailing null entries.
    public void sortAllLayers() {
        int last;
        Actor[] trimmed;
        if (this.backSprites != null) {
            this.sortSprites(this.backSprites);

            // After the ascending sort nulls sit at the end, so the first non-null slot from the
            // end sets the new length. Example: [a, b, null, null] gives last = 1 and a length of
            // 2. An all-null layer reaches last == 0 and becomes null.
            for (last = this.backSprites.length - 1; last >= 0; --last) {
                if (this.backSprites[last] != null) {
                    trimmed = new Actor[last + 1];
                    System.arraycopy(this.backSprites, 0, trimmed, 0, trimmed.length);
                    this.backSprites = trimmed;
                    break;
                }

                if (last == 0) {
                    this.backSprites = null;
                }
            }
        }

        if (this.frontSprites != null) {
            this.sortSprites(this.frontSprites);

            for (last = this.frontSprites.length - 1; last >= 0; --last) {
                if (this.frontSprites[last] != null) {
                    trimmed = new Actor[last + 1];
                    System.arraycopy(this.frontSprites, 0, trimmed, 0, trimmed.length);
                    this.frontSprites = trimmed;
                    break;
                }

                if (last == 0) {
                    this.frontSprites = null;
                }
            }
        }

        if (this.sprites != null) {
            this.sortSprites(this.sprites);

            for (last = this.sprites.length - 1; last >= 0; --last) {
                if (this.sprites[last] != null) {
                    trimmed = new Actor[last + 1];
                    System.arraycopy(this.sprites, 0, trimmed, 0, trimmed.length);
                    this.sprites = trimmed;
                    break;
                }

                if (last == 0) {
                    this.sprites = null;
                }
            }
        }

        if (this.overlays != null) {
            this.sortSprites(this.overlays);

            for (last = this.overlays.length - 1; last >= 0; --last) {
                if (this.overlays[last] != null) {
                    trimmed = new Actor[last + 1];
                    System.arraycopy(this.overlays, 0, trimmed, 0, trimmed.length);
                    this.overlays = trimmed;
                    break;
                }

                if (last == 0) {
                    this.overlays = null;
                }
            }
        }

    }

    /**
     * Collects every enabled span shape part that overlaps a query rectangle, as four ints per
     * hit. A part hit by two query rectangles appears twice. Returns null when nothing overlaps.
     */
    public int[] findIntersections(int[] rects, int mode) {
        int[] result = null;

        for (int rect = 0; rects != null && rect < rects.length; rect += 4) {
            for (int span = 0; this.spanTable != null && span < this.spanTable.length; ++span) {
                if (this.spanTable[span] != null && this.isSpanEnabled(span) && this.drawables[this.spanTable[span][0]].getBounds() != null) {
                    short frame = this.spanTable[span][3];
                    int[] shape = this.drawables[this.spanTable[span][0]].transformShape(this.spanTable[span][1], this.spanTable[span][2], frame, mode);
                    if (shape != null) {
                        for (int part = 0; part < shape.length; part += 4) {
                            if (CommonUtil.rectOverlaps(rects[rect], rects[rect + 1], rects[rect + 2], rects[rect + 3], shape[part], shape[part + 1], shape[part + 2], shape[part + 3])) {
                                if (result == null) {
                                    result = new int[4];
                                } else {
                                    int[] grown = new int[result.length + 4];
                                    System.arraycopy(result, 0, grown, 0, result.length);
                                    result = grown;
                                }

                                result[result.length - 4] = shape[part];
                                result[result.length - 3] = shape[part + 1];
                                result[result.length - 2] = shape[part + 2];
                                result[result.length - 1] = shape[part + 3];
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Defaults mean no aliases and no track or image ids, an imageIndex of -1 and load mode 0, so
     * images load by name through loadObject.
     */
    public void loadMap(String fileName, String dirPath, String resourceDir) {
        this.loadMapWithParams(fileName, dirPath, resourceDir, null, null, null, null, -1, 0);
    }

    /**
     * Drawables are rebuilt only when the read succeeds; on failure the previous drawables stay.
     */
    public void loadMapWithParams(String fileName, String dirPath, String resourceDir, String[] aliasNames, String[] aliasFiles, int[] trackIds, int[] imageIds, int imageIndex, int loadMode) {
        if (this.readMapFile(fileName, dirPath, resourceDir)) {
            this.loadSprites(aliasNames, aliasFiles, trackIds, imageIds, imageIndex, loadMode);
        }

    }

    public int frontCount() {
        return this.frontSprites != null ? this.frontSprites.length : 0;
    }

    /**
     * Only FallingDrop actors with lootKind 2 and the given item count, and their values are summed.
     * No front layer gives 0.
     */
    public int countSpecial(int itemId) {
        if (this.frontSprites != null) {
            int total = 0;
            for (int index = 0; index < this.frontSprites.length; ++index) {
                Actor actor = this.frontSprites[index];
                if (actor != null && actor instanceof FallingDrop) {
                    FallingDrop drop = (FallingDrop) actor;
                    if (drop.lootKind == 2 && drop.itemId == itemId) {
                        total += drop.value;
                    }
                }
            }

            return total;
        }

        return 0;
    }

    /**
     * Has no break, so it returns the last non-null sprite in the given group, or null if there is
     * none.
     */
    public Actor findSpriteByType(int group) {
        Actor found = null;

        for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
            if (this.sprites[index] != null && this.sprites[index].group == group) {
                found = this.sprites[index];
            }
        }

        return found;
    }

    /**
     * Triggers the lazy rebuild first. It returns true when no spanTable visibility exists, and
     * throws for an index outside activeFlags.
     */
    public boolean isSpanEnabled(int span) {
        this.computeFlags();
        return this.activeFlags != null ? this.activeFlags[span] : true;
    }

    /**
     * The slot in sprites is nulled, not removed, and the actor is appended to the back layer even
     * if it was not found in sprites.
     */
    public void moveToBack(Actor actor) {
        this.removeSprite(actor);
        this.addBackSprite(actor);
    }

    public void drawBackground(Graphics graphics, int offsetX, int offsetY) {
        this.drawLayers(graphics, offsetX, offsetY, null, true);
    }

    /**
     * The steps run in order: rebuild missing visibility, sort the three layers ascending so nulls
     * trail, translate so world viewX and viewY land at the offsets, draw spanTableA, the back
     * layer, the front layer, then the banded sprites and spanTable, and finally undo the
     * translation.
     */
    public void drawLayers(Graphics graphics, int offsetX, int offsetY, short[] spans, boolean fullPass) {
        this.computeFlags();
        this.sortSprites(this.sprites);
        this.sortSprites(this.backSprites);
        this.sortSprites(this.frontSprites);
        graphics.translate(-this.viewX + offsetX, -this.viewY + offsetY);

        for (int index = 0; this.spanTableA != null && index < this.spanTableA.length; ++index) {
            // Not null here, because computeFlags above builds activeSprites whenever spanTableA
            // exists.
            if (this.activeSprites[index]) {
                Hitbox drawable = this.drawables[this.spanTableA[index][0]];
                if (drawable != null) {
                    int[] bounds = drawable.getBounds();
                    // The drawable's bounds are shifted by the span's x and y, then culled against
                    // the viewport in world coordinates.
                    if (bounds != null
                            && CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight,
                            this.spanTableA[index][1] + bounds[0],
                            this.spanTableA[index][2] + bounds[1],
                            bounds[2], bounds[3])) {
                        short frame = this.spanTableA[index][3];
                        this.drawables[this.spanTableA[index][0]].draw(graphics, frame, this.spanTableA[index][1], this.spanTableA[index][2]);
                    }
                }
            }
        }

        for (int index = 0; this.backSprites != null && index < this.backSprites.length; ++index) {
            Actor actor = this.backSprites[index];
            // Actors whose collidable flag is false are not drawn.
            if (actor != null && actor.collidable) {
                // FallingDrop and Turret actors skip viewport culling and are always drawn.
                if (!(actor instanceof FallingDrop) && !(actor instanceof Turret)) {
                    int[] box = actor.getBoundingBox();
                    if (box != null
                            && CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight,
                            (int) actor.posX + box[0],
                            (int) actor.posY + box[1],
                            box[2], box[3])) {
                        actor.draw(graphics);
                    }
                } else {
                    actor.draw(graphics);
                }
            }
        }

        for (int index = 0; this.frontSprites != null && index < this.frontSprites.length; ++index) {
            Actor actor = this.frontSprites[index];
            if (actor != null && actor.collidable) {
                if (!(actor instanceof FallingDrop) && !(actor instanceof Turret)) {
                    int[] box = actor.getBoundingBox();
                    if (box != null
                            && CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight,
                            (int) actor.posX + box[0],
                            (int) actor.posY + box[1],
                            box[2], box[3])) {
                        actor.draw(graphics);
                    }
                } else {
                    actor.draw(graphics);
                }
            }
        }

        // Sprites are sorted by y and drawn interleaved with the spans, each span's y (entry 2) closing a band.
        int next;
        // Without spans, every sprite is drawn in one pass up to the first null slot.
        if (this.spanTable == null) {
            next = 0;
            for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
                Actor actor = this.sprites[index];
                if (actor == null) {
                    break;
                }

                if (actor.collidable) {
                    if (!(actor instanceof FallingDrop) && !(actor instanceof Turret)) {
                        int[] box = actor.getBoundingBox();
                        if (box != null
                                && CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight,
                                (int) actor.posX + box[0], (int) actor.posY + box[1], box[2], box[3])) {
                            actor.draw(graphics);
                        }

                        next = this.sprites.length;
                    } else {
                        actor.draw(graphics);
                        next = this.sprites.length;
                    }
                }
            }
        } else {
            // The first band covers sprites at or above the first span's y and is drawn before
            // span 0. The break at the first actor past that line relies on the ascending sort.
            short firstLine = this.spanTable[0][2];
            next = 0;

            for (int index = 0; this.sprites != null && index < this.sprites.length; ++index) {
                Actor actor = this.sprites[index];
                if (actor == null) {
                    break;
                }

                if (actor.collidable) {
                    if (!(actor instanceof FallingDrop) && !(actor instanceof Turret)) {
                        int[] box = actor.getBoundingBox();
                        if (box != null) {
                            float y = actor.posY;
                            if (!(y <= firstLine)) {
                                break;
                            }

                            if (CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight, (int) actor.posX + box[0], (int) y + box[1], box[2], box[3])) {
                                actor.draw(graphics);
                            }

                            // An actor with a null box does not advance next, so the band scan for
                            // the next span reaches it again.
                            next = index + 1;
                        }
                    } else {
                        if (!(actor.posY <= firstLine)) {
                            break;
                        }

                        actor.draw(graphics);
                        next = index + 1;
                    }
                } else {
                    next = index + 1;
                }
            }
        }

        // For span k > 0, sprites with y above row k-1's y and at most row k's y are drawn first,
        // then the span covers them. Example: with row ys 100 and 200, a sprite at 150 is drawn
        // after span 0 and before span 1, one at 200 also comes before span 1, and one at 250
        // waits for the tail pass.
        for (int span = 0; this.spanTable != null && span < this.spanTable.length; ++span) {
            if (span > 0 && span < this.spanTable.length) {
                // next is rewound to resume, the slot after the last actor handled in this band,
                // so the following band's scan starts from there.
                int resume = next;
                for (; this.sprites != null && next < this.sprites.length; ++next) {
                    Actor actor = this.sprites[next];
                    if (actor == null) {
                        break;
                    }

                    if (actor.collidable) {
                        if (!(actor instanceof FallingDrop) && !(actor instanceof Turret)) {
                            int[] box = actor.getBoundingBox();
                            if (box != null) {
                                float y = actor.posY;
                                if (y > this.spanTable[span - 1][2]) {
                                    if (!(y <= this.spanTable[span][2])) {
                                        break;
                                    }

                                    if (CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight, (int) actor.posX + box[0], (int) y + box[1], box[2], box[3])) {
                                        actor.draw(graphics);
                                    }

                                    resume = next + 1;
                                }
                            }
                        } else {
                            float y = actor.posY;
                            if (y > this.spanTable[span - 1][2]) {
                                if (!(y <= this.spanTable[span][2])) {
                                    break;
                                }

                                actor.draw(graphics);
                                resume = next + 1;
                            }
                        }
                    } else {
                        resume = next + 1;
                    }
                }

                next = resume;
            }

            // The span is drawn after its band, so sprites at or above its y line appear beneath
            // it.
            if (this.isSpanEnabled(span)) {
                Hitbox drawable = this.drawables[this.spanTable[span][0]];
                if (drawable != null) {
                    int[] bounds = drawable.getBounds();
                    if (bounds != null
                            && CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight,
                            this.spanTable[span][1] + bounds[0],
                            this.spanTable[span][2] + bounds[1],
                            bounds[2], bounds[3])) {
                        short frame = this.spanTable[span][3];
                        this.drawables[this.spanTable[span][0]].draw(graphics, frame, this.spanTable[span][1], this.spanTable[span][2]);
                    }
                }
            }
        }

        // The tail pass draws the remaining sprites whose y lies below the last span's y.
        if (this.spanTable != null) {
            short lastLine = this.spanTable[this.spanTable.length - 1][2];

            for (; this.sprites != null && next < this.sprites.length; ++next) {
                Actor actor = this.sprites[next];
                if (actor == null) {
                    break;
                }

                if (actor.collidable) {
                    if (!(actor instanceof FallingDrop) && !(actor instanceof Turret)) {
                        int[] box = actor.getBoundingBox();
                        if (box != null) {
                            float y = actor.posY;
                            if (y > lastLine
                                    && CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight, (int) actor.posX + box[0], (int) y + box[1], box[2], box[3])) {
                                actor.draw(graphics);
                            }
                        }
                    } else if (actor.posY > lastLine) {
                        actor.draw(graphics);
                    }
                }
            }
        }

        // Reverses the opening translation; the offsets must match the ones used at the start.
        graphics.translate(this.viewX - offsetX, this.viewY - offsetY);
    }

    /**
     * Sorts the overlays ascending, then draws collidable ones inside the viewport, stopping at
     * the first null. Unlike drawLayers, FallingDrop and Turret overlays are culled too.
     */
    public void drawOverlays(Graphics graphics, int offsetX, int offsetY) {
        this.sortSprites(this.overlays);
        graphics.translate(-this.viewX + offsetX, -this.viewY + offsetY);

        for (int index = 0; this.overlays != null && index < this.overlays.length && this.overlays[index] != null; ++index) {
            if (this.overlays[index].collidable) {
                int[] box = this.overlays[index].getBoundingBox();
                if (box != null
                        && CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight,
                        (int) this.overlays[index].posX + box[0],
                        (int) this.overlays[index].posY + box[1],
                        box[2], box[3])) {
                    this.overlays[index].draw(graphics);
                }
            }
        }

        graphics.translate(this.viewX - offsetX, this.viewY - offsetY);
    }

    /**
     * Reads activeTiles without rebuilding it, so computeFlags must have run since the last
     * clearFlags, through readMapFile, drawLayers or isSpanEnabled. Rows are drawn in table order
     * without sorting.
     */
    public void drawSpanB(Graphics graphics, int offsetX, int offsetY) {
        graphics.translate(-this.viewX + offsetX, -this.viewY + offsetY);

        for (int index = 0; this.spanTableB != null && index < this.spanTableB.length; ++index) {
            if (this.activeTiles[index]) {
                Hitbox drawable = this.drawables[this.spanTableB[index][0]];
                if (drawable != null) {
                    int[] bounds = drawable.getBounds();
                    if (bounds != null
                            && CommonUtil.rectOverlaps(this.viewX, this.viewY, this.viewWidth, this.viewHeight,
                            this.spanTableB[index][1] + bounds[0],
                            this.spanTableB[index][2] + bounds[1],
                            bounds[2], bounds[3])) {
                        short frame = this.spanTableB[index][3];
                        this.drawables[this.spanTableB[index][0]].draw(graphics, frame, this.spanTableB[index][1], this.spanTableB[index][2]);
                    }
                }
            }
        }

        graphics.translate(this.viewX - offsetX, this.viewY - offsetY);
    }

    /**
     * Calls resetAnimation on each non-null drawable; the array and its entries are kept.
     */
    public void disposeDrawables() {
        for (int index = 0; this.drawables != null && index < this.drawables.length; ++index) {
            if (this.drawables[index] != null) {
                this.drawables[index].resetAnimation();
            }
        }

    }
}
