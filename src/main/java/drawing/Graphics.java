package drawing;

import bridge.FontPool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.IntBuffer;
import java.util.ArrayList;

import platform.BillingBridge;

/**
 * The game's 2D drawing API, in the style of a J2ME Graphics, drawn with the shared SpriteBatch
 * (BillingBridge.batch) under the game's y-down camera. A Graphics made from a mutable CanvasImage
 * draws into that image's texture instead (through a GL framebuffer).
 *
 * Coordinates are ints and are moved by translate(). Anchors are bit sets: 1 left, 2 horizontal
 * centre, 4 right, 8 top, 16 vertical centre, 32 bottom; on each axis the lowest set bit wins, and
 * with no bit the point is the left or top edge. Text is anchored on its line box (the font's
 * line height). Region transform codes: 0 none, 1 vertical flip, 2 horizontal flip, 3 both; any
 * other code draws unflipped.
 *
 * Colour: setColor(rgb), setColorAlpha and their aliases colour shapes and text only; the
 * four-component setColor also tints images (it sets the batch colour, as Paint.setAlpha does).
 * The reset family (resetColor and its aliases) goes back to opaque white for both.
 */
public class Graphics {
    private static final int LEFT = 1, HCENTER = 2, RIGHT = 4, TOP = 8, VCENTER = 16, BOTTOM = 32;

    /** 1x1 white texture every shape is drawn with. */
    private static Texture whitePixel;

    /** Off-screen target, or null when this Graphics draws on the screen. */
    private final CanvasImage target;

    private int translateX;
    private int translateY;

    /** Colour of shapes and text. */
    private final Color color = new Color(Color.WHITE);

    /** Clip in absolute (untranslated) coordinates; clipW < 0 means no clip. */
    private int clipX, clipY, clipW = -1, clipH = -1;
    private final ArrayList<int[]> clipStack = new ArrayList<>();

    private FontPool.Font font;
    private final GlyphLayout layout = new GlyphLayout();

    /** Cleared by disableTextureFilter (nearest sampling); otherwise images are drawn linear-filtered. */
    private boolean textureFilter = true;
    /** Cleared by disableColorMix: images are then drawn untinted. */
    private boolean colorMix = true;
    /** Set when disableDepthTest turned an enabled depth test off. */
    private boolean depthTestDisabled;

    /** State kept by saveState for restoreState: colour, clip, blending, filter, colour mix. */
    private float[] savedColor;
    private int[] savedClip;
    private boolean savedBlend, savedFilter, savedColorMix;
    private boolean hasSavedState;

    private final TextureRegion scratch = new TextureRegion();
    private final float[] quad = new float[20];
    private final Vector3 corner = new Vector3();

    // Off-screen framebuffer bookkeeping.
    private int framebuffer;
    private final Matrix4 targetProjection = new Matrix4();
    private final Matrix4 savedProjection = new Matrix4();
    private final IntBuffer intBuffer = BufferUtils.newIntBuffer(16);
    private int savedFramebuffer;
    private final int[] savedViewport = new int[4];
    private final int[] savedScissor = new int[4];
    private boolean savedScissorEnabled;
    private boolean batchWasDrawing;

    /** The on-screen Graphics; it takes BillingBridge.batch when it first draws. */
    public Graphics() {
        this.target = null;
    }

    /** A Graphics drawing into a mutable image (CanvasImage.getBuffer). */
    public Graphics(CanvasImage image) {
        this.target = image;
    }

    // ---------------------------------------------------------------- frame

    /** Starts a frame: no translation, no clip, white colour, the default font, cleared to bgColor. */
    public void begin(int bgColor) {
        translateX = 0;
        translateY = 0;
        clipStack.clear();
        hasSavedState = false;
        textureFilter = true;
        colorMix = true;
        font = BillingBridge.defaultFont;
        resetColor();
        resetClip();
        ScreenUtils.clear(((bgColor >> 16) & 0xFF) / 255f, ((bgColor >> 8) & 0xFF) / 255f, (bgColor & 0xFF) / 255f, 1f);
    }

    public void setFont(FontPool.Font font) {
        this.font = font;
    }

    /** The font text is drawn with (the default font until setFont). */
    public FontPool.Font getFont() {
        return font != null ? font : BillingBridge.defaultFont;
    }

    // ---------------------------------------------------------------- colour

    /** Colour 0xRRGGBB, opaque, for shapes and text. */
    public void setColor(int rgb) {
        setColorAlpha(rgb, 255);
    }

    public void setTint(int rgb) {
        setColor(rgb);
    }

    /** Colour 0xRRGGBB with alpha 0..255 for shapes and text. */
    public void setColorAlpha(int rgb, int alpha) {
        color.set(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, (alpha & 0xFF) / 255f);
    }

    public void setRange(int rgb, int alpha) {
        setColorAlpha(rgb, alpha);
    }

    /** Components 0..255; colours shapes and text and also tints the images drawn after it. */
    public void setColor(int r, int g, int b, int a) {
        color.set((r & 0xFF) / 255f, (g & 0xFF) / 255f, (b & 0xFF) / 255f, (a & 0xFF) / 255f);
        SpriteBatch batch = BillingBridge.batch;
        if (batch != null) {
            batch.setColor(color);
        }
    }

    /** Same as setColor(r, g, b, a) with the alpha first. */
    public void setColorArgb(int a, int r, int g, int b) {
        setColor(r, g, b, a);
    }

    /** Back to opaque white for shapes, text and image tint. */
    public void resetColor() {
        color.set(Color.WHITE);
        SpriteBatch batch = BillingBridge.batch;
        if (batch != null) {
            batch.setColor(Color.WHITE);
        }
    }

    public void flush() {
        resetColor();
    }

    public void reset() {
        resetColor();
    }

    public void restore() {
        resetColor();
    }

    public void restoreColor() {
        resetColor();
    }

    public void resetState() {
        resetColor();
    }

    public void resetTint() {
        resetColor();
    }

    public void resetPaint() {
        resetColor();
    }

    // ---------------------------------------------------------------- clip

    /** Replaces the clip with the rectangle (translated coordinates). */
    public void setClip(int x, int y, int w, int h) {
        clipX = x + translateX;
        clipY = y + translateY;
        clipW = Math.max(w, 0);
        clipH = Math.max(h, 0);
        applyClip();
    }

    public void clipRect(int x, int y, int w, int h) {
        setClip(x, y, w, h);
    }

    public void setClipRect(int x, int y, int w, int h) {
        setClip(x, y, w, h);
    }

    public void clipTo(int x, int y, int w, int h) {
        setClip(x, y, w, h);
    }

    /** Sets the clip; the images drawn next are cut to it. */
    public void drawImageClip(int x, int y, int w, int h) {
        setClip(x, y, w, h);
    }

    /** Keeps the current clip on a stack and sets a new one; popClip brings the kept one back. */
    public void pushClip(int x, int y, int w, int h) {
        clipStack.add(new int[]{clipX, clipY, clipW, clipH});
        setClip(x, y, w, h);
    }

    public void popClip() {
        if (clipStack.isEmpty()) {
            resetClip();
            return;
        }
        int[] c = clipStack.remove(clipStack.size() - 1);
        clipX = c[0];
        clipY = c[1];
        clipW = c[2];
        clipH = c[3];
        applyClip();
    }

    /** Removes the clip. */
    public void resetClip() {
        clipW = -1;
        clipH = -1;
        applyClip();
    }

    public void restoreClip() {
        resetClip();
    }

    public void clearClip() {
        resetClip();
    }

    /** Ends the clip set by drawImageClip. */
    public void save() {
        resetClip();
    }

    /** Keeps colour, clip and the GL switches for restoreState. */
    public void saveState() {
        savedColor = new float[]{color.r, color.g, color.b, color.a};
        savedClip = new int[]{clipX, clipY, clipW, clipH};
        SpriteBatch batch = BillingBridge.batch;
        savedBlend = batch == null || batch.isBlendingEnabled();
        savedFilter = textureFilter;
        savedColorMix = colorMix;
        hasSavedState = true;
    }

    /**
     * Brings back what saveState kept (once), or the defaults when nothing was kept: white, no
     * clip, blending, filtering and colour mixing on; a depth test turned off is turned back on.
     */
    public void restoreState() {
        SpriteBatch batch = BillingBridge.batch;
        boolean blend = true;
        if (hasSavedState) {
            color.set(savedColor[0], savedColor[1], savedColor[2], savedColor[3]);
            clipX = savedClip[0];
            clipY = savedClip[1];
            clipW = savedClip[2];
            clipH = savedClip[3];
            blend = savedBlend;
            textureFilter = savedFilter;
            colorMix = savedColorMix;
            hasSavedState = false;
        } else {
            color.set(Color.WHITE);
            clipW = -1;
            clipH = -1;
            textureFilter = true;
            colorMix = true;
        }
        if (batch != null) {
            batch.setColor(Color.WHITE);
            if (blend) {
                batch.enableBlending();
            } else {
                batch.disableBlending();
            }
        }
        if (depthTestDisabled) {
            flushBatch();
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            depthTestDisabled = false;
        }
        applyClip();
    }

    // ---------------------------------------------------------------- transform and GL switches

    public void translate(int dx, int dy) {
        translateX += dx;
        translateY += dy;
    }

    public void disableBlend() {
        SpriteBatch batch = BillingBridge.batch;
        if (batch != null) {
            batch.disableBlending();
        }
    }

    public void disableDepthTest() {
        if (Gdx.gl.glIsEnabled(GL20.GL_DEPTH_TEST)) {
            flushBatch();
            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
            depthTestDisabled = true;
        }
    }

    /** Images are sampled nearest-neighbour until restoreState. */
    public void disableTextureFilter() {
        textureFilter = false;
    }

    /** Images are drawn untinted until restoreState. */
    public void disableColorMix() {
        colorMix = false;
    }

    // ---------------------------------------------------------------- text

    public void drawString(String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        FontPool.Font f = getFont();
        if (f == null || !beginDraw()) {
            return;
        }
        try {
            f.bitmapFont.setColor(color);
            layout.setText(f.bitmapFont, text);
            int lineHeight = f.getLineHeight();
            int left = anchorX(x + translateX, Math.round(layout.width), anchor);
            int top = anchorY(y + translateY, lineHeight, anchor);
            // The glyphs' cap height sits in the middle of the line box, descenders below it.
            float capTop = top + (lineHeight - f.bitmapFont.getCapHeight() - Math.abs(f.bitmapFont.getDescent())) / 2f;
            f.bitmapFont.draw(BillingBridge.batch, layout, left, capTop);
        } finally {
            endDraw();
        }
    }

    public void drawText(String text, int x, int y, int anchor) {
        drawString(text, x, y, anchor);
    }

    // ---------------------------------------------------------------- images

    public void drawImage(CanvasImage img, int x, int y, int anchor) {
        if (img == null) {
            return;
        }
        drawScaledImage(img, x, y, img.getWidth(), img.getHeight(), anchor, null);
    }

    public void drawImageAnchor(CanvasImage img, int x, int y, int anchor) {
        drawImage(img, x, y, anchor);
    }

    public void drawCenteredImage(CanvasImage img, int x, int y, int anchor) {
        drawImage(img, x, y, anchor);
    }

    public void drawAnchored(CanvasImage img, int x, int y, int anchor) {
        drawImage(img, x, y, anchor);
    }

    /** The whole image stretched to w x h. */
    public void drawImage(CanvasImage img, int x, int y, int w, int h, int anchor) {
        drawScaledImage(img, x, y, w, h, anchor, null);
    }

    /**
     * The whole image stretched to w x h; a Paint (may be null) without anti-aliasing samples it
     * nearest-neighbour.
     */
    public void drawScaledImage(CanvasImage img, int x, int y, int w, int h, int anchor, Paint paint) {
        if (!ready(img)) {
            return;
        }
        boolean filter = textureFilter && (paint == null || paint.isAntiAlias());
        drawQuad(img.getTexture(), anchorX(x + translateX, w, anchor), anchorY(y + translateY, h, anchor), w, h, filter);
    }

    public void drawStretched(CanvasImage img, int x, int y, int w, int h, int anchor, Paint paint) {
        drawScaledImage(img, x, y, w, h, anchor, paint);
    }

    /** The whole image scaled by scale, anchored on the scaled size. */
    public void drawScaled(CanvasImage img, int x, int y, float scale, int anchor) {
        if (img == null) {
            return;
        }
        drawScaledImage(img, x, y, Math.round(img.getWidth() * scale), Math.round(img.getHeight() * scale), anchor, null);
    }

    /**
     * MIDP drawRegion: the part (sx, sy, sw, sh) of the image, flipped by transform, with its
     * sw x sh box anchored at (x, y).
     */
    public void drawRegion(CanvasImage img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        if (!ready(img) || sw <= 0 || sh <= 0) {
            return;
        }
        TextureRegion full = img.getTexture();
        float w = img.getWidth();
        float h = img.getHeight();
        // Image pixel (px, py), y down as displayed, lies at u + (u2 - u) * px / w and
        // v2 + (v - v2) * py / h, since the batch puts (u, v2) at the quad's top-left here.
        float u = full.getU() + (full.getU2() - full.getU()) * sx / w;
        float u2 = full.getU() + (full.getU2() - full.getU()) * (sx + sw) / w;
        float top = full.getV2() + (full.getV() - full.getV2()) * sy / h;
        float bottom = full.getV2() + (full.getV() - full.getV2()) * (sy + sh) / h;
        scratch.setTexture(full.getTexture());
        scratch.setRegion(u, bottom, u2, top);
        if (transform == 1 || transform == 3) {
            scratch.flip(false, true);
        }
        if (transform == 2 || transform == 3) {
            scratch.flip(true, false);
        }
        drawQuad(scratch, anchorX(x + translateX, sw, anchor), anchorY(y + translateY, sh, anchor), sw, sh, textureFilter);
    }

    public void drawImage(CanvasImage img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
    }

    /**
     * Frame frameIndex of an image cut into frameW x frameH cells, counted left to right, then
     * top to bottom.
     */
    public void drawFrame(CanvasImage img, int frameW, int frameH, int frameIndex, int x, int y, int anchor) {
        if (img == null || frameW <= 0 || frameH <= 0) {
            return;
        }
        int columns = Math.max(1, img.getWidth() / frameW);
        drawRegion(img, (frameIndex % columns) * frameW, (frameIndex / columns) * frameH, frameW, frameH, 0, x, y, anchor);
    }

    public void drawRegion(CanvasImage img, int frameW, int frameH, int frameIndex, int x, int y, int anchor) {
        drawFrame(img, frameW, frameH, frameIndex, x, y, anchor);
    }

    public void drawImageFrame(CanvasImage img, int frameW, int frameH, int frameIndex, int x, int y, int anchor) {
        drawFrame(img, frameW, frameH, frameIndex, x, y, anchor);
    }

    public void drawImage(CanvasImage img, int frameW, int frameH, int frameIndex, int x, int y, int anchor) {
        drawFrame(img, frameW, frameH, frameIndex, x, y, anchor);
    }

    public void drawImageFlip(CanvasImage img, int frameW, int frameH, int frameIndex, int x, int y, int anchor) {
        drawFrame(img, frameW, frameH, frameIndex, x, y, anchor);
    }

    public void drawTransformed(CanvasImage img, int frameW, int frameH, int frameIndex, int x, int y, int anchor) {
        drawFrame(img, frameW, frameH, frameIndex, x, y, anchor);
    }

    /** A pre-cut region (already oriented for the y-down screen) anchored at (x, y). */
    public void drawRegion(TextureRegion region, int x, int y, int anchor) {
        if (region == null || region.getTexture() == null) {
            return;
        }
        int w = region.getRegionWidth();
        int h = region.getRegionHeight();
        drawQuad(region, anchorX(x + translateX, w, anchor), anchorY(y + translateY, h, anchor), w, h, textureFilter);
    }

    public void drawTexture(TextureRegion region, int x, int y, int anchor) {
        drawRegion(region, x, y, anchor);
    }

    /** A region centred on (x, y), scaled and turned angle degrees (clockwise on screen). */
    public void drawTexture(TextureRegion region, int x, int y, int angle, float scale) {
        if (region == null || region.getTexture() == null || !beginDraw()) {
            return;
        }
        try {
            float w = region.getRegionWidth();
            float h = region.getRegionHeight();
            applyFilter(region.getTexture(), textureFilter);
            SpriteBatch batch = BillingBridge.batch;
            float tint = batch.getPackedColor();
            if (!colorMix) {
                batch.setColor(Color.WHITE);
            }
            batch.draw(region, x + translateX - w / 2, y + translateY - h / 2, w / 2, h / 2, w, h, scale, scale, angle);
            batch.setPackedColor(tint);
        } finally {
            endDraw();
        }
    }

    // ---------------------------------------------------------------- shapes

    public void fillRect(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || !beginDraw()) {
            return;
        }
        try {
            fillAbsolute(x + translateX, y + translateY, w, h);
        } finally {
            endDraw();
        }
    }

    /** A fill in colour rgb at alpha 0..255; the current colour is kept. */
    public void fillRectAlpha(int x, int y, int w, int h, int rgb, int alpha) {
        float r = color.r, g = color.g, b = color.b, a = color.a;
        setColorAlpha(rgb, alpha);
        fillRect(x, y, w, h);
        color.set(r, g, b, a);
    }

    /** J2ME outline: covers (w + 1) x (h + 1) pixels. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0 || !beginDraw()) {
            return;
        }
        try {
            int ax = x + translateX;
            int ay = y + translateY;
            fillAbsolute(ax, ay, w + 1, 1);
            fillAbsolute(ax, ay + h, w + 1, 1);
            fillAbsolute(ax, ay + 1, 1, h - 1);
            fillAbsolute(ax + w, ay + 1, 1, h - 1);
        } finally {
            endDraw();
        }
    }

    /** The w x h rectangle stroked inside its edges with the Paint's line width, or filled if its style is FILL. */
    public void drawRect(int x, int y, int w, int h, Paint paint) {
        if (paint != null && paint.getStyle() != Paint.Style.STROKE) {
            fillRect(x, y, w, h);
            return;
        }
        int lw = paint == null ? 1 : Math.max(1, paint.getLineWidth());
        if (w <= 0 || h <= 0 || !beginDraw()) {
            return;
        }
        try {
            int ax = x + translateX;
            int ay = y + translateY;
            lw = Math.min(lw, Math.min((w + 1) / 2, (h + 1) / 2));
            fillAbsolute(ax, ay, w, lw);
            fillAbsolute(ax, ay + h - lw, w, lw);
            fillAbsolute(ax, ay + lw, lw, h - 2 * lw);
            fillAbsolute(ax + w - lw, ay + lw, lw, h - 2 * lw);
        } finally {
            endDraw();
        }
    }

    /** A one-pixel line through both end points. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (!beginDraw()) {
            return;
        }
        try {
            lineAbsolute(x1 + translateX + 0.5f, y1 + translateY + 0.5f, x2 + translateX + 0.5f, y2 + translateY + 0.5f, 1f);
        } finally {
            endDraw();
        }
    }

    /** Outline of the ellipse arc in the w x h box; angles in degrees, 0 at 3 o'clock, counter-clockwise. */
    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        if (w < 0 || h < 0 || !beginDraw()) {
            return;
        }
        try {
            float cx = x + translateX + w / 2f, cy = y + translateY + h / 2f;
            int steps = arcSteps(w, h, arcAngle);
            float px = 0, py = 0;
            for (int i = 0; i <= steps; i++) {
                double a = Math.toRadians(startAngle + (double) arcAngle * i / steps);
                float qx = cx + (float) (Math.cos(a) * w / 2);
                float qy = cy - (float) (Math.sin(a) * h / 2);
                if (i > 0) {
                    lineAbsolute(px, py, qx, qy, 1f);
                }
                px = qx;
                py = qy;
            }
        } finally {
            endDraw();
        }
    }

    /** The filled ellipse sector in the w x h box; angles as in drawArc. */
    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        if (w <= 0 || h <= 0 || !beginDraw()) {
            return;
        }
        try {
            float cx = x + translateX + w / 2f, cy = y + translateY + h / 2f;
            int steps = arcSteps(w, h, arcAngle);
            float px = 0, py = 0;
            for (int i = 0; i <= steps; i++) {
                double a = Math.toRadians(startAngle + (double) arcAngle * i / steps);
                float qx = cx + (float) (Math.cos(a) * w / 2);
                float qy = cy - (float) (Math.sin(a) * h / 2);
                if (i > 0) {
                    quadAbsolute(cx, cy, px, py, qx, qy, qx, qy);
                }
                px = qx;
                py = qy;
            }
        } finally {
            endDraw();
        }
    }

    // ---------------------------------------------------------------- internals

    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & LEFT) != 0) {
            return x;
        } else if ((anchor & HCENTER) != 0) {
            return x - w / 2;
        } else if ((anchor & RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & TOP) != 0) {
            return y;
        } else if ((anchor & VCENTER) != 0) {
            return y - h / 2;
        } else if ((anchor & BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }

    private static int arcSteps(int w, int h, int arcAngle) {
        int steps = (int) (Math.abs(arcAngle) / 360f * Math.max(w, h) * 1.5f);
        return Math.max(8, Math.min(steps, 360));
    }

    /** An image that has finished loading (its texture exists). */
    private static boolean ready(CanvasImage img) {
        return img != null && img.getTextureData() != null;
    }

    /** Draws a region into the box with the image tint and filtering rules. */
    private void drawQuad(TextureRegion region, float x, float y, float w, float h, boolean filter) {
        if (w <= 0 || h <= 0 || !beginDraw()) {
            return;
        }
        try {
            SpriteBatch batch = BillingBridge.batch;
            applyFilter(region.getTexture(), filter);
            float tint = batch.getPackedColor();
            if (!colorMix) {
                batch.setColor(Color.WHITE);
            }
            batch.draw(region, x, y, w, h);
            batch.setPackedColor(tint);
        } finally {
            endDraw();
        }
    }

    private void applyFilter(Texture texture, boolean filter) {
        Texture.TextureFilter wanted = filter ? Texture.TextureFilter.Linear : Texture.TextureFilter.Nearest;
        if (texture.getMinFilter() != wanted || texture.getMagFilter() != wanted) {
            // The filter is texture state read when the batch flushes, so earlier draws go first.
            BillingBridge.batch.flush();
            texture.setFilter(wanted, wanted);
        }
    }

    private static Texture white() {
        if (whitePixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            whitePixel = new Texture(pixmap, false);
            pixmap.dispose();
        }
        return whitePixel;
    }

    /** A filled rectangle in absolute coordinates, in the shape colour. */
    private void fillAbsolute(float x, float y, float w, float h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        quadAbsolute(x, y, x + w, y, x + w, y + h, x, y + h);
    }

    /** A line of the given thickness between two points, extended by half the thickness at both ends. */
    private void lineAbsolute(float x1, float y1, float x2, float y2, float thickness) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float half = thickness / 2f;
        if (len == 0) {
            fillAbsolute(x1 - half, y1 - half, thickness, thickness);
            return;
        }
        float ux = dx / len * half, uy = dy / len * half;
        // (ux, uy) runs along the line, (-uy, ux) across it.
        quadAbsolute(x1 - ux - uy, y1 - uy + ux, x2 + ux - uy, y2 + uy + ux, x2 + ux + uy, y2 + uy - ux, x1 - ux + uy, y1 - uy - ux);
    }

    /** Any quadrilateral (a triangle when two corners are equal) in the shape colour. */
    private void quadAbsolute(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float c = color.toFloatBits();
        float[] v = quad;
        v[0] = x1; v[1] = y1; v[2] = c; v[3] = 0.5f; v[4] = 0.5f;
        v[5] = x2; v[6] = y2; v[7] = c; v[8] = 0.5f; v[9] = 0.5f;
        v[10] = x3; v[11] = y3; v[12] = c; v[13] = 0.5f; v[14] = 0.5f;
        v[15] = x4; v[16] = y4; v[17] = c; v[18] = 0.5f; v[19] = 0.5f;
        BillingBridge.batch.draw(white(), v, 0, 20);
    }

    private void flushBatch() {
        SpriteBatch batch = BillingBridge.batch;
        if (batch != null && batch.isDrawing()) {
            batch.flush();
        }
    }

    /**
     * Makes the batch ready for this Graphics. On screen the batch is already drawing (GameApp
     * begins it). Off screen, the screen's pending draws are flushed and the batch is pointed at
     * this image's texture until endDraw.
     */
    private boolean beginDraw() {
        SpriteBatch batch = BillingBridge.batch;
        if (batch == null) {
            return false;
        }
        if (target == null) {
            if (!batch.isDrawing()) {
                return false;
            }
            return true;
        }
        if (target.getTextureData() == null) {
            return false;
        }
        batchWasDrawing = batch.isDrawing();
        if (batchWasDrawing) {
            batch.flush();
        }
        GL20 gl = Gdx.gl;
        intBuffer.clear();
        gl.glGetIntegerv(GL20.GL_FRAMEBUFFER_BINDING, intBuffer);
        savedFramebuffer = intBuffer.get(0);
        intBuffer.clear();
        gl.glGetIntegerv(GL20.GL_VIEWPORT, intBuffer);
        for (int i = 0; i < 4; i++) {
            savedViewport[i] = intBuffer.get(i);
        }
        savedScissorEnabled = gl.glIsEnabled(GL20.GL_SCISSOR_TEST);
        intBuffer.clear();
        gl.glGetIntegerv(GL20.GL_SCISSOR_BOX, intBuffer);
        for (int i = 0; i < 4; i++) {
            savedScissor[i] = intBuffer.get(i);
        }
        if (framebuffer == 0) {
            framebuffer = gl.glGenFramebuffer();
            gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, framebuffer);
            gl.glFramebufferTexture2D(GL20.GL_FRAMEBUFFER, GL20.GL_COLOR_ATTACHMENT0, GL20.GL_TEXTURE_2D,
                    target.getTextureData().getTextureObjectHandle(), 0);
        } else {
            gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, framebuffer);
        }
        int w = target.getWidth();
        int h = target.getHeight();
        gl.glViewport(0, 0, w, h);
        // Framebuffer row 0 is the texture's first row, the image's top as displayed, so image y
        // runs up the framebuffer: a y-up projection keeps the screen's drawing rules.
        targetProjection.setToOrtho2D(0, 0, w, h);
        savedProjection.set(batch.getProjectionMatrix());
        if (!batchWasDrawing) {
            batch.begin();
        }
        batch.setProjectionMatrix(targetProjection);
        applyScissor();
        return true;
    }

    /** Off screen: writes the draws into the image and gives the batch back to the screen. */
    private void endDraw() {
        if (target == null) {
            return;
        }
        SpriteBatch batch = BillingBridge.batch;
        GL20 gl = Gdx.gl;
        batch.flush();
        gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, savedFramebuffer);
        gl.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
        gl.glScissor(savedScissor[0], savedScissor[1], savedScissor[2], savedScissor[3]);
        if (savedScissorEnabled) {
            gl.glEnable(GL20.GL_SCISSOR_TEST);
        } else {
            gl.glDisable(GL20.GL_SCISSOR_TEST);
        }
        batch.setProjectionMatrix(savedProjection);
        if (!batchWasDrawing) {
            batch.end();
        }
    }

    /** Hands the clip to GL now (on screen), after the draws made under the old clip. */
    private void applyClip() {
        if (target != null) {
            // Off screen the clip is applied at each draw, inside the image's framebuffer.
            return;
        }
        SpriteBatch batch = BillingBridge.batch;
        if (batch == null || Gdx.gl == null) {
            return;
        }
        flushBatch();
        applyScissor();
    }

    /** Sets the GL scissor from the clip, mapped through the batch projection to window pixels. */
    private void applyScissor() {
        GL20 gl = Gdx.gl;
        if (clipW < 0) {
            gl.glDisable(GL20.GL_SCISSOR_TEST);
            return;
        }
        Matrix4 projection = BillingBridge.batch.getProjectionMatrix();
        int viewW = target == null ? Gdx.graphics.getBackBufferWidth() : target.getWidth();
        int viewH = target == null ? Gdx.graphics.getBackBufferHeight() : target.getHeight();
        corner.set(clipX, clipY, 0).prj(projection);
        float x0 = (corner.x + 1) / 2 * viewW, y0 = (corner.y + 1) / 2 * viewH;
        corner.set(clipX + clipW, clipY + clipH, 0).prj(projection);
        float x1 = (corner.x + 1) / 2 * viewW, y1 = (corner.y + 1) / 2 * viewH;
        int left = Math.round(Math.min(x0, x1));
        int bottom = Math.round(Math.min(y0, y1));
        int right = Math.round(Math.max(x0, x1));
        int topEdge = Math.round(Math.max(y0, y1));
        gl.glEnable(GL20.GL_SCISSOR_TEST);
        gl.glScissor(left, bottom, right - left, topEdge - bottom);
    }
}
