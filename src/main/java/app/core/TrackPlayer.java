/*
 * Plays one track of a loaded AnimationData on an actor by keeping a track index and a frame index
 * that advance() steps and the setters clamp to the track's length. Loading goes either through
 * ResourceCache or, when track or image maps are given, through a fresh AnimationData. Drawing and
 * every bounds query pass the same track and frame to the source, using either the actor's own
 * position or a caller's offset. The mirrored flag is read at load time and on every draw and
 * bounds call, so flipping it changes both rendering and collision boxes.
 */
package app.core;

import drawing.Graphics;

/**
 * Actor that shows an {@link AnimationData}, keeping the current track (action) and frame,
 * optionally mirrored horizontally.
 */
public class TrackPlayer extends Actor {
    /**
     * Read by loading, drawing and every bounds call; when set, boxes are reflected around the x
     * origin.
     */
    public boolean mirrored;
    public AnimationData source;
    /**
     * Set by advance() when a non-looping track passes its last frame; cleared by either setter.
     */
    boolean ended;
    private short trackIndex;
    private short currentFrame;

    /**
     * Returns the source's action count, which setTrackIndex uses as the upper limit for a track
     * index; 0 when nothing is loaded.
     */
    public int getFrameCount() {
        if (source != null) {
            return source.getActionCount();
        }
        return 0;
    }

    public int[] getFrameData(int action, int frame, int delta, int x, int y) {
        if (source != null) {
            return source.getPartBoxesMirrored(action, frame, x, y, delta, mirrored);
        }
        return null;
    }

    /**
     * Same as getFrameData but uses the actor's position, truncated from float to int.
     */
    public int[] getScaledFrameData(int action, int frame, int delta) {
        if (source != null) {
            return source.getPartBoxesMirrored(action, frame, (int) posX, (int) posY, delta, mirrored);
        } else {
            return null;
        }
    }

    public float[] getScaledFloatData(int track, int frame, int delta) {
        if (source != null)
            return source.getPartBoxesFloat(track, frame, posX, posY, delta, mirrored);
        return null;
    }

    public int[] getCurrentFrameData() {
        if (source != null) {
            return source.getFrameBounds(trackIndex, currentFrame);
        }
        return null;
    }

    public int[] getFrameDataAt(int action, int frame) {
        if (source != null) {
            return source.getFrameBounds(action, frame);
        }
        return null;
    }

    /**
     * Mirroring keeps the width and height and reflects the left edge: left 5, width 10 (span
     * 5..15) becomes left -15 (span -15..-5).
     */
    public int[] getOrientedFrameData() {
        // When flipped, the box is mirrored around the x origin
        if (mirrored) {
            int[] bounds = new int[4];
            int[] bounds2 = source.getBounds();
            bounds[0] = -(bounds2[0] + bounds2[2]);
            bounds[1] = bounds2[1];
            bounds[2] = bounds2[2];
            bounds[3] = bounds2[3];
            return bounds;
        }
        return source.getBounds();
    }

    public int getFrameIndex() {
        return currentFrame;
    }

    public int getCurrentTrackFrameCount() {
        int result = 0;
        if (trackIndex >= 0 && source != null) {
            result = source.getFrameCount(trackIndex);
        }
        return result;
    }

    public int getTrackFrameCount(int action) {
        int result = 0;
        if (trackIndex >= 0 && source != null) {
            result = source.getFrameCount(action);
        }
        return result;
    }

    /**
     * With a 4-frame track, frames 0..2 step forward; at frame 3 the frame wraps to 0 if
     * endWithEnd is set, otherwise it stays at 3 and ended is set. An empty track never steps.
     */
    public void advance(boolean endWithEnd) {
        if (currentFrame < getTrackFrameCount(trackIndex) - 1) {
            currentFrame++;
        } else if (endWithEnd) {
            currentFrame = 0;
        } else {
            ended = true;
        }
    }

    /**
     * Includes conditional to draw or not depending on the collidable state
     *
     * @param g target graphics
     * @param x offset in X
     * @param y offset in Y
     */
    public void render(Graphics g, int x, int y) {
        if (collidable && source != null) {
            source.draw(g, trackIndex, currentFrame, (short) x, (short) y, mirrored);
        }
    }

    public boolean load(String pathName, String header, int delta) {
        source = ResourceCache.openEntry(pathName, header, mirrored, delta);
        return source != null;
    }

    /**
     * Passes null track and image maps, so loading always takes the cached ResourceCache path.
     */
    public boolean loadWithSubtitles(String pathName, String header, String[] frames, String[] str2, int delta) {
        return loadTracks(pathName, header, frames, str2, null, null, delta);
    }

    public boolean loadTracks(String pathName, String header, String[] strArr, String[] strArr2, int[] track, int[] imagemap, int delta) {
        // Either map given means a new, uncached AnimationData is built and its frames are set up
        // with the current mirrored flag.
        if (track != null || imagemap != null) {
            source = new AnimationData();
            if (source.load(pathName)) {
                source.loadFramesDefault(header, strArr, strArr2, track, imagemap, mirrored, delta);
                return true;
            }
            return false;
        } else {
            source = ResourceCache.loadEntry(pathName, header, strArr, strArr2, null, null, -1, false, false, delta);
            return source != null;
        }
    }

    public void setTrackIndex(int action) {
        ended = false;
        // An action beyond the action count leaves the track unchanged, yet the frame check below
        // still runs against the current track.
        if (action >= 0) {
            if (action <= getFrameCount() - 1) {
                trackIndex = (short) action;
            }
            // The frame is reset to 0 only when it lies past the end of a non-empty track: frame 5
            // on a 3-frame track becomes 0, while on an empty track it is left as is.
            if (currentFrame > getTrackFrameCount(trackIndex) - 1 && getTrackFrameCount(trackIndex) - 1 >= 0) {
                currentFrame = 0;
            }
        }
    }

    public void setFrameIndex(int frame) {
        ended = false;
        // An out-of-range frame is ignored, but ended is still cleared.
        if (frame >= 0 && frame <= getTrackFrameCount(trackIndex) - 1) {
            currentFrame = (short) frame;
        }
    }

    @Override
    public int[] getIntBounds(int delta) {
        return getFrameData(trackIndex, currentFrame, delta, (int) posX, (int) posY);
    }

    @Override
    public int[] getIntBoundsFor(int delta, int x, int y) {
        return getFrameData(trackIndex, currentFrame, delta, x, y);
    }

    @Override
    public int[] getBoundingBox() {
        if (mirrored) {
            int[] bounds = new int[4];
            // Uses the union bounds rather than getBounds, reflected the same way as in
            // getOrientedFrameData.
            int[] bounds2 = source.getUnionBounds();
            bounds[0] = -(bounds2[0] + bounds2[2]);
            bounds[1] = bounds2[1];
            bounds[2] = bounds2[2];
            bounds[3] = bounds2[3];
            return bounds;
        }
        return source.getUnionBounds();
    }

    @Override
    public void draw(Graphics g) {
        if (collidable && source != null) {
            source.draw(g, trackIndex, currentFrame, (short) posX, (short) posY, mirrored);
        }
    }

    public int getTrackIndex() {
        return trackIndex;
    }
}
