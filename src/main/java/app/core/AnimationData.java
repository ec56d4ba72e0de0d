/*
 * Holds an animation read from a binary file: image names, clips (rectangles cut from those
 * images, each with a transform byte), piece groups that place clips at offsets to form one frame,
 * hit boxes per frame group with a type byte, and actions that list frame-group indices. loadFile
 * or load fills these tables through parseData, and loadFrames then turns the image names into
 * CanvasImage objects under basePath, with optional name replacement, and calls buildRegions.
 * drawFrame walks the pieces of one action frame and draws each clip from whole images or from
 * pre-cut texture regions, depending on app.ui.Screen.maxPlayers (0, 1 or 2). The bounds and box
 * queries read the same tables, and getBounds and getUnionBounds cache their first result. load
 * must run before loadFrames, because loadFrames returns at once while frameNames is still null.
 */
package app.core;

import drawing.CanvasImage;
import drawing.Graphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class AnimationData {
    /**
     * Flip flags stored by loadFrames; buildRegions and replaceImages fold them into every clip
     * transform they cut.
     */
    private boolean flipX;
    private boolean flipY;
    /**
     * Chooses the image array that drawFrame reads when maxPlayers is 0: 0 uses images, 1 uses
     * framesMode1, 2 uses framesMode2. It is only read in this class.
     */
    public byte frameMode;
    public CanvasImage[] framesMode1;
    public CanvasImage[] framesMode2;
    /**
     * Indexed like frameNames and filled by loadFrames. buildRegions sets it to null when
     * maxPlayers is 2.
     */
    private CanvasImage[] images;
    /**
     * One slot per clip. A null slot makes drawFrame fall back to images when maxPlayers is 1, or
     * skip the piece when it is 2.
     */
    private com.badlogic.gdx.graphics.g2d.TextureRegion[] regions;
    /**
     * Clip table, parallel arrays indexed by clip number. clipImage holds an index into frameNames
     * and images.
     */
    private short[] clipH;
    private short[] clipImage;
    private short[] clipX;
    private short[] clipY;
    private short[] clipW;
    private byte[] clipTransform;
    /**
     * For each frame group, the x, y and clip index of every piece drawn in that frame. Offsets
     * are relative to the draw point.
     */
    private short[][] pieceX;
    private short[][] pieceY;
    private short[][] pieceClip;
    /**
     * Hit boxes per frame group, indexed like the piece arrays. boxType is what the flags argument
     * of the getPartBoxes methods filters on.
     */
    short[][] boxX;
    short[][] boxY;
    short[][] boxW;
    short[][] boxH;
    byte[][] boxType;
    /**
     * actions[a][f] is the frame-group index for frame f of action a. It is used for both the
     * piece and the box tables.
     */
    private short[][] actions;
    private String[] actionNames;
    /**
     * Holds the maxPlayers value at the last region build. loadFrames resets it to 0.
     */
    int loadMode;
    /**
     * Last image name drawFrame touched, so its error log can name it.
     */
    String currentName;
    private String[] frameNames;
    /**
     * Replacement lists stored by loadFrames. matches compares against them.
     */
    private String[] replaceFrom;
    private String[] replaceTo;
    /**
     * Copied from loadFrames arguments.
     */
    int[] xOffsets;
    int[] yOffsets;
    int sizeLimit;
    int loadFlags;
    /**
     * Caches filled on first call by getBounds and getUnionBounds.
     */
    private int[] firstFrameBounds;
    private int[] unionBounds;
    public String fileName;
    public String basePath;
    private byte formatVersion = 2;

    /**
     * Pre-cuts clips into texture regions. When maxPlayers is 1, only clips whose combined
     * transform is nonzero get a region. When it is 2, every clip with a loaded image gets one. At
     * 0 or below nothing is built.
     */
    private void buildRegions() {
        // regions was set to null by loadFrames, so at mode 0 drawFrame reads whole images.
        if (app.ui.Screen.maxPlayers <= 0) {
            return;
        }
        loadMode = app.ui.Screen.maxPlayers;
        // Needs clipX to be non-null, meaning the file held at least one clip.
        regions = new com.badlogic.gdx.graphics.g2d.TextureRegion[(clipX).length];
        int i;
        for (i = 0; i < (clipX).length; i++) {
            // A missing image leaves that region slot null. drawFrame then skips it or falls back.
            CanvasImage image = images[(clipImage[i])];
            if (image == null) {
                continue;
            }

            // flipX sets bit 2 and flipY sets bit 1, and XOR toggles the matching bits of the
            // stored transform. Example: a clip transform of 2 with flipX gives 2^2 = 0.
            int base = 0;
            if (flipX) {
                base |= 2;
            }
            if (flipY) {
                base |= 1;
            }

            try {
                if (app.ui.Screen.maxPlayers == 1) {
                    // A zero combined transform gets no region here. drawFrame then cuts that clip
                    // from the whole image with drawRegion.
                    if ((clipTransform[i] ^ base) > 0) {
                        CanvasImage region = CanvasImage.fromSourceRegion(
                                image,
                                clipX[i],
                                clipY[i],
                                clipW[i],
                                clipH[i],
                                clipTransform[i] ^ base);
                        regions[i] = region.getTexture();
                    }
                } else if (app.ui.Screen.maxPlayers == 2) {
                    CanvasImage region = CanvasImage.fromSourceRegion(
                            image,
                            clipX[i],
                            clipY[i],
                            clipW[i],
                            clipH[i],
                            clipTransform[i] ^ base);
                    regions[i] = region.getTexture();
                }
            } catch (Exception e) {
                // Reached when cutting fails, for instance when the clip rectangle exceeds the
                // image, as the log text reports. The log names the replacement pair when lists
                // are set, otherwise the image name, and the loop goes on to the next clip.
                if (replaceFrom != null) {
                    for (int j = 0; j < replaceFrom.length; j++) {
                        if (CommonUtil.sameResource(replaceFrom[j], frameNames[(clipImage[i])])) {
                            Log.debugLog(replaceFrom[j] + "替换成的" + replaceTo[j]
                                    + "切图错误,切图范围" + clipX[i] + "," + clipY[i] + ","
                                    + clipW[i] + "," + clipH[i] + "超过图宽高"
                                    + images[(clipImage[i])].getWidth() + ","
                                    + images[(clipImage[i])].getHeight());
                        }
                    }
                } else {
                    Log.debugLog(frameNames[(clipImage[i])] + "切图错误,切图范围" + clipX[i] + ","
                            + clipY[i] + "," + clipW[i] + "," + clipH[i] + "超过图宽高"
                            + images[(clipImage[i])].getWidth() + ","
                            + images[(clipImage[i])].getHeight());
                }
                e.printStackTrace();
            }
        }
        // In mode 2, drawFrame reads only regions, so the whole images are dropped after cutting.
        if (app.ui.Screen.maxPlayers == 2) {
            images = null;
        }
    }

    /**
     * Sets basePath. A null path keeps an existing basePath or falls back to fileName's directory.
     * A leading '/' makes the path absolute. Anything else is joined to fileName's directory.
     * Example: fileName "a/b/x.bin" and path "img" give "a/b/img/". fileName must be set, because
     * loadFile assigns it before calling here.
     */
    private void resolvePath(String path) {
        if (path == null) {
            if (basePath == null) {
                // With no '/' in fileName, idx is -1 and the directory part is empty. The check
                // below then turns it into "/".
                int idx = fileName.lastIndexOf('/');
                basePath = fileName.substring(0, idx + 1);
            }
        } else if (path.startsWith("/")) {
            basePath = path;
        } else {
            int idx = fileName.lastIndexOf('/');
            basePath = fileName.substring(0, idx + 1) + path;
        }

        // Guarantees the trailing slash that loadFrames relies on when it appends image names.
        if (!basePath.endsWith("/")) {
            basePath += "/";
        }
    }
    /**
     * Reads the tables in fixed order: images, clips, pieces, boxes, actions. Each count is a
     * signed short, and a count of zero or less leaves that table null. Returns false on an
     * IOException, such as the EOFException DataInputStream throws on truncated data, and true
     * otherwise, even if bytes remain.
     */
    private boolean parseData(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Skips two leading bytes without checking them.
            dis.read(new byte[2]);
            // Only version 2 and above carry action names at the end.
            byte version = dis.readByte();

            short imgCount = dis.readShort();
            if (imgCount > 0) {
                frameNames = new String[imgCount];
                for (int i = 0; i < imgCount; i++) {
                    frameNames[i] = dis.readUTF();
                }
            }

            short frameCount = dis.readShort();
            if (frameCount > 0) {
                clipImage = new short[frameCount];
                clipX = new short[frameCount];
                clipY = new short[frameCount];
                clipW = new short[frameCount];
                clipH = new short[frameCount];
                clipTransform = new byte[frameCount];

                // one flag per field: 1 means stored as short, else as unsigned byte
                byte[] hdr = new byte[4];
                // The four flags cover x, y, w and h, in that order.
                dis.read(hdr);

                for (int i = 0; i < frameCount; i++) {
                    // The image index is a short only when there are more than 255 images.
                    // Otherwise one unsigned byte is enough.
                    if (imgCount > 0xFF) {
                        clipImage[i] = dis.readShort();
                    } else {
                        // Masking keeps the byte unsigned, so byte -1 reads as 255.
                        clipImage[i] = (short) (dis.readByte() & 0xFF);
                    }
                    if (hdr[0] == 1) {
                        clipX[i] = dis.readShort();
                    } else {
                        clipX[i] = (short) (dis.readByte() & 0xFF);
                    }
                    if (hdr[1] == 1) {
                        clipY[i] = dis.readShort();
                    } else {
                        clipY[i] = (short) (dis.readByte() & 0xFF);
                    }
                    if (hdr[2] == 1) {
                        clipW[i] = dis.readShort();
                    } else {
                        clipW[i] = (short) (dis.readByte() & 0xFF);
                    }
                    if (hdr[3] == 1) {
                        clipH[i] = dis.readShort();
                    } else {
                        clipH[i] = (short) (dis.readByte() & 0xFF);
                    }
                    // The transform byte is read signed and unmasked. buildRegions and drawFrame
                    // XOR flip bits into it.
                    clipTransform[i] = dis.readByte();
                }
            }

            // Each piece group is a short count followed by that many entries.
            short pieceCount = dis.readShort();
            if (pieceCount > 0) {
                // Flags for piece x, y and clip index.
                byte[] hdr = new byte[3];
                dis.read(hdr);
                pieceX = new short[pieceCount][];
                pieceY = new short[pieceCount][];
                pieceClip = new short[pieceCount][];
                for (int i = 0; i < pieceCount; i++) {
                    short cnt = dis.readShort();
                    if (cnt > 0) {
                        pieceX[i] = new short[cnt];
                        pieceY[i] = new short[cnt];
                        pieceClip[i] = new short[cnt];
                        for (int j = 0; j < cnt; j++) {
                            if (hdr[0] == 1) {
                                pieceX[i][j] = dis.readShort();
                            } else {
                                // x and y are read as signed bytes, so negative offsets from -128
                                // to 127 are possible. The clip index is masked to stay unsigned.
                                pieceX[i][j] = dis.readByte();
                            }
                            if (hdr[1] == 1) {
                                pieceY[i][j] = dis.readShort();
                            } else {
                                pieceY[i][j] = dis.readByte();
                            }
                            if (hdr[2] == 1) {
                                pieceClip[i][j] = dis.readShort();
                            } else {
                                pieceClip[i][j] = (short) (dis.readByte() & 0xFF);
                            }
                        }
                    }
                }
            }

            short boxCount = dis.readShort();
            if (boxCount > 0) {
                boxX = new short[boxCount][];
                boxY = new short[boxCount][];
                boxW = new short[boxCount][];
                boxH = new short[boxCount][];
                boxType = new byte[boxCount][];
                // Box flags are x, y, w, h. x and y are signed when they are bytes, w and h are
                // unsigned, and the type is always one byte.
                byte[] hdr = new byte[4];
                dis.read(hdr);
                // boxX.length equals boxCount.
                for (int i = 0; i < boxX.length; i++) {
                    short cnt = dis.readShort();
                    if (cnt > 0) {
                        boxX[i] = new short[cnt];
                        boxY[i] = new short[cnt];
                        boxW[i] = new short[cnt];
                        boxH[i] = new short[cnt];
                        boxType[i] = new byte[cnt];
                        for (int j = 0; j < cnt; j++) {
                            if (hdr[0] == 1) {
                                boxX[i][j] = dis.readShort();
                            } else {
                                boxX[i][j] = dis.readByte();
                            }
                            if (hdr[1] == 1) {
                                boxY[i][j] = dis.readShort();
                            } else {
                                boxY[i][j] = dis.readByte();
                            }
                            if (hdr[2] == 1) {
                                boxW[i][j] = dis.readShort();
                            } else {
                                boxW[i][j] = (short) (dis.readByte() & 0xFF);
                            }
                            if (hdr[3] == 1) {
                                boxH[i][j] = dis.readShort();
                            } else {
                                boxH[i][j] = (short) (dis.readByte() & 0xFF);
                            }
                            boxType[i][j] = dis.readByte();
                        }
                    }
                }
            }

            short actCount = dis.readShort();
            if (actCount > 0) {
                actions = new short[actCount][];
                // One flag covers every frame index of every action.
                byte actHdr = dis.readByte();
                for (int i = 0; i < actCount; i++) {
                    short frameNum = dis.readShort();
                    if (frameNum > 0) {
                        actions[i] = new short[frameNum];
                        for (int j = 0; j < frameNum; j++) {
                            if (actHdr == 1) {
                                actions[i][j] = dis.readShort();
                            } else {
                                actions[i][j] = (short) (dis.readByte() & 0xFF);
                            }
                        }
                    }
                }
                // Allocated for all actions but filled only from version 2 on. Older files leave
                // every entry null.
                actionNames = new String[actCount];
                if (version >= 2) {
                    for (int i = 0; i < actCount; i++) {
                        actionNames[i] = dis.readUTF();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // Any read failure marks the whole load as failed. Tables filled before the failure
            // stay assigned.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the base names of path and fileName are equal and both replacement lists agree
     * with the stored ones. A pair agrees when both are null, or when both are non-null and each
     * given element equals the stored element at the same index.
     */
    public boolean matches(String path, String[] from, String[] to) {
        if (CommonUtil.baseName(path).equals(CommonUtil.baseName(fileName))) {
            boolean fromMatch = (from == null && replaceFrom == null);
            if (!fromMatch) {
                fromMatch = from != null;
                if (fromMatch && replaceFrom != null) {
                    try {
                        // Only the given list's length is compared, so given {"a"} against stored
                        // {"a","b"} matches. A shorter stored list or a null element throws, and
                        // the catch counts that as no match.
                        for (int i = 0; from != null && i < from.length; i++) {
                            boolean same = from[i].equals(replaceFrom[i]);
                            fromMatch &= same;
                        }
                    } catch (Exception e) {
                        fromMatch = false;
                    }
                } else {
                    fromMatch = false;
                }
            }
            if (!fromMatch) {
                return false;
            }

            boolean toMatch = (to == null && replaceTo == null);
            if (!toMatch) {
                toMatch = to != null;
                if (toMatch && replaceTo != null) {
                    try {
                        for (int i = 0; to != null && i < to.length; i++) {
                            boolean same = to[i].equals(replaceTo[i]);
                            toMatch &= same;
                        }
                    } catch (Exception e) {
                        toMatch = false;
                    }
                } else {
                    toMatch = false;
                }
            }
            if (fromMatch && toMatch) {
                return true;
            }
        }
        return false;
    }

    public int getActionCount() {
        if (actions != null) {
            return actions.length;
        }
        return 0;
    }

    /**
     * Returns {left, top, width, height} around all pieces of one frame, using each piece's clip
     * size. left and top start at 0, so the box always contains the origin. Example: pieces at x=5
     * with w=10 and at x=-3 with w=4 give left -3 and right 15, so width 18. Returns null for an
     * out-of-range action or frame, or for an action without frames.
     */
    public int[] getFrameBounds(int action, int frameIndex) {
        if (actions == null || action >= actions.length || action < 0) {
            return null;
        }
        short[] frames = actions[action];
        if (frames == null || frameIndex >= frames.length || frameIndex < 0) {
            return null;
        }

        // The frame-group index into the piece arrays. pieceX must be non-null here.
        short startIdx = frames[frameIndex];
        int left = 0;
        int right = 0;
        // A null group ends the loop at once, giving a zero-size box at the origin.
        for (int i = 0; pieceX[startIdx] != null && i < pieceX[startIdx].length; i++) {
            int x = pieceX[startIdx][i];
            if (left > x) {
                left = x;
            }
            int w = clipW[pieceClip[startIdx][i]];
            if (right < x + w) {
                right = x + w;
            }
        }

        int top = 0;
        int bottom = 0;
        for (int i = 0; pieceY[startIdx] != null && i < pieceY[startIdx].length; i++) {
            int y = pieceY[startIdx][i];
            if (top > y) {
                top = y;
            }
            int h = clipH[pieceClip[startIdx][i]];
            if (bottom < y + h) {
                bottom = y + h;
            }
        }

        return new int[]{left, top, right - left, bottom - top};
    }

    /**
     * Same computation as getFrameBounds for action 0, frame 0, without range checks. actions[0]
     * must hold at least one frame. The result is cached, and no code here resets it.
     */
    public int[] getBounds() {
        if (firstFrameBounds == null) {
            int startIdx = actions[0][0];
            int left = 0;
            int right = 0;
            for (int i = 0; pieceX[startIdx] != null && i < pieceX[startIdx].length; i++) {
                int x = pieceX[startIdx][i];
                if (left > x) {
                    left = x;
                }
                int w = clipW[pieceClip[startIdx][i]];
                if (right < x + w) {
                    right = x + w;
                }
            }
            int top = 0;
            int bottom = 0;
            for (int i = 0; pieceY[startIdx] != null && i < pieceY[startIdx].length; i++) {
                int y = pieceY[startIdx][i];
                if (top > y) {
                    top = y;
                }
                int h = clipH[pieceClip[startIdx][i]];
                if (bottom < y + h) {
                    bottom = y + h;
                }
            }
            firstFrameBounds = new int[]{left, top, right - left, bottom - top};
        }
        return firstFrameBounds;
    }

    /**
     * Returns 0 when there are no actions, when action is past the end, or when that action has no
     * frames.
     */
    public int getFrameCount(int action) {
        if (actions == null || action >= actions.length) {
            return 0;
        }
        short[] frames = actions[action];
        if (frames == null) {
            return 0;
        }
        return frames.length;
    }

    /**
     * Union of the bounds of every piece group, including groups no action refers to. The origin
     * is always inside. The first result is cached.
     */
    public int[] getUnionBounds() {
        if (unionBounds == null) {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            for (int a = 0; pieceX != null && a < pieceX.length; a++) {
                for (int i = 0; pieceX[a] != null && i < pieceX[a].length; i++) {
                    int x = pieceX[a][i];
                    if (left > x) {
                        left = x;
                    }
                    int w = clipW[pieceClip[a][i]];
                    if (right < x + w) {
                        right = x + w;
                    }
                }
                for (int i = 0; pieceY[a] != null && i < pieceY[a].length; i++) {
                    int y = pieceY[a][i];
                    if (top > y) {
                        top = y;
                    }
                    int h = clipH[pieceClip[a][i]];
                    if (bottom < y + h) {
                        bottom = y + h;
                    }
                }
            }
            unionBounds = new int[]{left, top, right - left, bottom - top};
        }
        return unionBounds;
    }

    /**
     * Returns the internal array itself, so changes by the caller affect drawing and logging here.
     */
    public String[] getFrameNames() {
        return frameNames;
    }

    /**
     * flags 0 selects boxes of every type.
     */
    public int[] getPartBoxes(int action, int frame, int offX, int offY,
            int flags) {
        return getPartBoxesMirrored(action, frame, offX, offY, flags, false);
    }

    /**
     * Returns a flat array with four ints per matching box: x, y, w, h, with x and y moved by offX
     * and offY. Returns null on bad indices, when the frame has no boxes, or when none matches
     * flags.
     */
    public int[] getPartBoxesMirrored(int action, int frame, int offX,
            int offY, int flags, boolean mirror) {
        if (actions != null && action < actions.length && action >= 0) {
            short[] frames = actions[action];
            if (frames != null && frame < frames.length && frame >= 0) {
                short partIdx = frames[frame];
                if (boxX != null && partIdx < boxX.length && boxX[partIdx] != null) {
                    int[] result = null;
                    for (int i = 0; i < boxX[partIdx].length; i++) {
                        if (flags == 0 || flags == boxType[partIdx][i]) {
                            if (result == null) {
                                result = new int[4];
                            } else {
                                // The array grows by 4 for each match, copying the earlier
                                // entries.
                                int[] a = new int[result.length + 4];
                                System.arraycopy(result, 0, a, 0, result.length);
                                result = a;
                            }
                            if (mirror) {
                                // Mirroring reflects the box about x=0 before the offset. Example:
                                // x=2, w=5 and offX=100 give 93, against 102 unmirrored. The short
                                // cast wraps values outside the 16-bit range.
                                result[result.length - 4] = (short) (-(boxX[partIdx][i] + boxW[partIdx][i]) + offX);
                            } else {
                                result[result.length - 4] = (short) (boxX[partIdx][i] + offX);
                            }
                            result[result.length - 3] = (short) (boxY[partIdx][i] + offY);
                            result[result.length - 2] = boxW[partIdx][i];
                            result[result.length - 1] = boxH[partIdx][i];
                        }
                    }
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Same as getPartBoxesMirrored but with float offsets and no short cast, so large sums do not
     * wrap.
     */
    public float[] getPartBoxesFloat(int action, int frame, float offX,
            float offY, int flags, boolean mirror) {
        if (actions != null && action < actions.length && action >= 0) {
            short[] frames = actions[action];
            if (frames != null && frame < frames.length && frame >= 0) {
                short partIdx = frames[frame];
                if (boxX != null && partIdx < boxX.length && boxX[partIdx] != null) {
                    float[] result = null;
                    for (int i = 0; i < boxX[partIdx].length; i++) {
                        if (flags == 0 || flags == boxType[partIdx][i]) {
                            if (result == null) {
                                result = new float[4];
                            } else {
                                float[] a = new float[result.length + 4];
                                System.arraycopy(result, 0, a, 0, result.length);
                                result = a;
                            }
                            if (mirror) {
                                result[result.length - 4] = -(boxX[partIdx][i] + boxW[partIdx][i]) + offX;
                            } else {
                                result[result.length - 4] = boxX[partIdx][i] + offX;
                            }
                            result[result.length - 3] = boxY[partIdx][i] + offY;
                            result[result.length - 2] = boxW[partIdx][i];
                            result[result.length - 1] = boxH[partIdx][i];
                        }
                    }
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Loads one image per frameNames entry under the resolved basePath, applying replacements,
     * then cuts regions for the current mode. Arguments are stored in fields first.
     */
    public void loadFrames(String basePath, String[] from, String[] to,
            int[] xOff, int[] yOff, int limit, boolean flipX, boolean flipY,
            int flags) {
        // Clearing these first means a skipped region build, at mode 0 or on early return, leaves
        // no regions from an earlier load.
        regions = null;
        loadMode = 0;

        // Nothing can load until parseData has filled the names.
        if (frameNames == null) {
            return;
        }

        // Resolved before the loop, because image paths are built from this.basePath, not from the
        // parameter.
        resolvePath(basePath);

        replaceFrom = from;
        replaceTo = to;

        this.flipX = flipX;
        this.flipY = flipY;

        images = new CanvasImage[frameNames.length];
        xOffsets = xOff;
        yOffsets = yOff;
        sizeLimit = limit;
        loadFlags = flags;

        for (int idx = 0; idx < frameNames.length; idx++) {
            String image = frameNames[idx];

            // With from given, a name equal to from[j] becomes to[j], and the first match wins. to
            // must then be at least as long as the matched index.
            if (from != null) {
                for (int j = 0; j < from.length; j++) {
                    if (from[j].equals(frameNames[idx])) {
                        image = to[j];
                        break;
                    }
                }
            } else if (to != null && idx < to.length && to[idx] != null) {
                // Without from, to replaces by position, and null entries keep the original name.
                image = to[idx];
            }

            // Raw bytes are decoded into a new image when yOff is given or limit is within 0 to
            // 99. Otherwise the cached object loader is used, so loadFramesDefault, which passes
            // -1, takes that path unless yOff is non-null.
            if (yOff != null || (limit >= 0 && limit < 100)) {
                byte[] bytes = ResourceCache.loadBlob(this.basePath + image, flags);
                if (bytes != null) {
                    images[idx] = CommonUtil.createImage(bytes);
                }
            } else {
                images[idx] = ResourceCache.loadObject(this.basePath + image, flags);
            }

            // A missing image is only logged. Its slot stays null, and later steps skip it.
            if (images[idx] == null) {
                Log.debugLog("Av loadImages未找到图片：" + this.basePath + image);
            }
        }

        // Runs after every image slot is filled, because regions are cut from these images.
        buildRegions();
    }

    /**
     * Passes limit -1 and flipY false.
     */
    public void loadFramesDefault(String basePath, String[] from, String[] to,
            int[] xOff, int[] yOff, boolean flipX, int flags) {
        loadFrames(basePath, from, to, xOff, yOff, -1, flipX, false, flags);
    }

    /**
     * Draws without vertical flip.
     */
    public void draw(Graphics g, int action, int frameIdx, int px, int py,
            boolean flipX) {
        drawFrame(g, action, frameIdx, px, py, flipX, false);
    }

    /**
     * Draws every piece of frame frameIdx of the given action at px, py. Drawing ends by returning
     * from inside the loop. The log checks after the loop run only when the range test fails.
     */
    public void drawFrame(Graphics g, int action, int frameIdx, int px, int py,
            boolean flipX, boolean flipY) {
        // With no actions or pieces there is nothing to draw, and nothing is logged.
        if (actions == null || pieceX == null) {
            return;
        }

        if (action < actions.length && actions[action] != null && frameIdx < actions[action].length) {
            // The frame-group index, the same key the bounds and box queries use.
            short partIdx = actions[action][frameIdx];
            int clipIdx = 0;
            // No exit test. The loop ends through the return below once the pieces run out, or
            // through the catch.
            for (int i = 0; ; i++) {
                try {
                    if (pieceX[partIdx] == null || i >= pieceX[partIdx].length) {
                        return;
                    }
                    // Flipping mirrors each piece offset about px or py. The short cast wraps
                    // large sums.
                    short dx = (short) ((flipX ? -pieceX[partIdx][i] : pieceX[partIdx][i]) + px);
                    short dy = (short) ((flipY ? -pieceY[partIdx][i] : pieceY[partIdx][i]) + py);
                    clipIdx = pieceClip[partIdx][i];

                    // anchor flags for the draw call
                    int transform = flipX ? 4 : 1;
                    // transform is 1|8 = 9 with no flips and 4|32 = 36 with both. mask uses the
                    // same bits as buildRegions and is XORed with the clip transform.
                    int mask = 0;

                    if (flipX) {
                        mask |= 2;
                    }

                    if (flipY) {
                        transform |= 32;
                        mask |= 1;
                    } else {
                        transform |= 8;
                    }

                    // Set before drawing so the catch can report which image failed.
                    currentName = frameNames[clipImage[clipIdx]];

                    // Mode 0 draws clips from whole images. images must be non-null even when
                    // frameMode picks framesMode1 or framesMode2.
                    if (app.ui.Screen.maxPlayers == 0) {
                        if (images != null) {
                            if (frameMode == 0) {
                                if (images[(clipImage[clipIdx])] != null) {
                                    g.drawRegion(images[(clipImage[clipIdx])], clipX[clipIdx],
                                            clipY[clipIdx], clipW[clipIdx], clipH[clipIdx],
                                            mask ^ clipTransform[clipIdx], dx, dy,
                                            transform);
                                }
                            } else if (frameMode == 1 && framesMode1 != null) {
                                g.drawRegion(framesMode1[(clipImage[clipIdx])], clipX[clipIdx],
                                        clipY[clipIdx], clipW[clipIdx], clipH[clipIdx],
                                        mask ^ clipTransform[clipIdx], dx, dy, transform);
                            } else if (frameMode == 2 && framesMode2 != null) {
                                g.drawRegion(framesMode2[(clipImage[clipIdx])], clipX[clipIdx],
                                        clipY[clipIdx], clipW[clipIdx], clipH[clipIdx],
                                        mask ^ clipTransform[clipIdx], dx, dy, transform);
                            }
                        }
                    } else if (app.ui.Screen.maxPlayers == 1) {
                        if (regions != null && regions[clipIdx] != null) {
                            // A pre-cut region already has the flips from loadFrames baked in.
                            // Only position and transform here follow this call's flip arguments.
                            g.drawTexture(regions[clipIdx], dx, dy, transform);
                        } else if (images[(clipImage[clipIdx])] != null) {
                            g.drawRegion(images[(clipImage[clipIdx])], clipX[clipIdx], clipY[clipIdx],
                                    clipW[clipIdx], clipH[clipIdx], mask ^ clipTransform[clipIdx],
                                    dx, dy, transform);
                        }
                    } else if (app.ui.Screen.maxPlayers == 2) {
                        // Mode 2 has no whole images left, so a clip without a region is not
                        // drawn.
                        if (regions != null && regions[clipIdx] != null) {
                            g.drawTexture(regions[clipIdx], dx, dy, transform);
                        }
                    }
                } catch (Exception e) {
                    // One failing piece stops the rest of the frame. The log gives the file,
                    // frame, image name and clip rectangle.
                    e.printStackTrace();
                    Log.debugLog(fileName + "的" + frameIdx + "帧错误");
                    Log.debugLog(fileName + "的" + frameIdx + "帧切割错误图片名=" + currentName);
                    Log.debugLog(fileName + "的" + frameIdx + "帧错误切割范围x=" + clipX[clipIdx]
                            + ",y=" + clipY[clipIdx] + ",w=" + clipW[clipIdx]
                            + ",h=" + clipH[clipIdx]);
                    return;
                }
            }
        }
        // Logs which range check failed: no actions, action too large, action without frames, or
        // frame too large.
        if (actions == null) {
            Log.debugLog("没有动作可播");
            return;
        }

        if (action >= actions.length) {
            Log.debugLog("动作号" + action + "越界超过了" + (actions.length - 1));
            return;
        }

        if (actions[action] == null) {
            Log.debugLog("动作号" + action + "没有帧");
            return;
        }

        if (frameIdx >= actions[action].length) {
            Log.debugLog("帧编号" + frameIdx + "越界超过了" + (actions[action].length - 1));
        }
    }

    /**
     * A null base path puts images next to the file.
     */
    public boolean load(String path) {
        return loadFile(path, null);
    }

    /**
     * Reads the file and parses it. Returns false when the data is missing or parsing fails.
     */
    public boolean loadFile(String path, String basePath) {
        // Assigned first because resolvePath reads fileName.
        fileName = path;
        byte[] data;
        // When musicEnabled is set, reads through the blob cache with Screen.lives as the flags.
        // Otherwise reads directly.
        if (app.ui.Screen.musicEnabled) {
            data = ResourceCache.loadBlob(fileName, app.ui.Screen.lives);
        } else {
            data = CommonUtil.loadBytes(fileName);
        }
        if (data == null) {
            Log.debugLog(fileName + "不存在");
            return false;
        }
        // Runs only after the data exists, so a missing file leaves basePath unchanged.
        resolvePath(basePath);
        return parseData(data);
    }

    /**
     * For each from[i], finds the first image name that is the same resource and loads to[i] under
     * basePath in its place. to must be at least as long as from. Names not found are logged and
     * skipped.
     */
    public void replaceImages(String[] from, String[] to) {
        if (from != null && to != null) {
            for (int i = 0; i < from.length; i++) {
                int idx = -1;
                for (int j = 0; j < frameNames.length; j++) {
                    if (CommonUtil.sameResource(frameNames[j], from[i])) {
                        idx = j;
                        break;
                    }
                }
                if (idx >= 0) {
                    // Mode 1 replaces the whole image and re-cuts regions for every clip that uses
                    // it. regions must already exist from loadFrames.
                    if (app.ui.Screen.maxPlayers == 1) {
                        CanvasImage image = ResourceCache.loadObject(basePath
                                + to[i]);
                        loadMode = app.ui.Screen.maxPlayers;
                        images[idx] = image;
                        for (int j = 0; j < clipImage.length; j++) {
                            if (clipImage[j] != idx) {
                                continue;
                            }
                            // Follows buildRegions at maxPlayers 1: a clip whose transform is zero
                            // after the flip bits gets no texture. Both flip bits are folded in
                            // here.
                            if (flipX) {
                                if ((clipTransform[j] ^ 2 ^ (flipY ? 1 : 0)) > 0) {
                                    CanvasImage region = CanvasImage.fromSourceRegion(
                                            image, clipX[j], clipY[j], clipW[j],
                                            clipH[j], clipTransform[j] ^ 2 ^ (flipY ? 1 : 0));
                                    regions[j] = region.getTexture();
                                }
                            } else if ((clipTransform[j] ^ (flipY ? 1 : 0)) > 0) {
                                CanvasImage region = CanvasImage.fromSourceRegion(
                                        image, clipX[j], clipY[j], clipW[j],
                                        clipH[j], clipTransform[j] ^ (flipY ? 1 : 0));
                                regions[j] = region.getTexture();
                            }
                        }
                    } else if (app.ui.Screen.maxPlayers == 2) {
                        // Mode 2 dropped images in buildRegions, so only the regions are re-cut,
                        // and every clip of that image gets one.
                        CanvasImage image = ResourceCache.loadObject(basePath
                                + to[i]);
                        loadMode = app.ui.Screen.maxPlayers;
                        for (int k = 0; k < clipImage.length; k++) {
                            if (clipImage[k] != idx) {
                                continue;
                            }
                            if (flipX) {
                                CanvasImage region = CanvasImage.fromSourceRegion(
                                        image, clipX[k], clipY[k], clipW[k],
                                        clipH[k], clipTransform[k] ^ 2 ^ (flipY ? 1 : 0));
                                regions[k] = region.getTexture();
                            } else {
                                CanvasImage region = CanvasImage.fromSourceRegion(
                                        image, clipX[k], clipY[k], clipW[k],
                                        clipH[k], clipTransform[k] ^ (flipY ? 1 : 0));
                                regions[k] = region.getTexture();
                            }
                        }
                    } else if (app.ui.Screen.maxPlayers == 0) {
                        // Mode 0 draws from whole images, so swapping the image is enough.
                        images[idx] = ResourceCache.loadObject(basePath + to[i]);
                    }
                } else {
                    // Logs from[i] when no image name matches it.
                    Log.debugLog("没找到要替换的" + from[i]);
                }
            }
        }
    }
}
