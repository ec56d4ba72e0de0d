package bridge;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import platform.BillingBridge;

/**
 * The fonts screens switch between: the default one (BillingBridge.defaultFont, CommonUtil.useFontC)
 * and fonts B, D and E (CommonUtil.useFontB/D/E). The game's own font files are not bundled, so
 * every font is libGDX's built-in bitmap font (arial 15 px), loaded y-flipped for the y-down camera;
 * B, D and E share the default one until their own files are bundled.
 */
public class FontPool {

    /** One font with the integer metrics the game lays text out with. */
    public static final class Font {
        public final BitmapFont bitmapFont;
        private final GlyphLayout layout = new GlyphLayout();

        public Font(BitmapFont bitmapFont) {
            this.bitmapFont = bitmapFont;
        }

        /** Distance between two text lines, in pixels. */
        public int getLineHeight() {
            return Math.round(bitmapFont.getLineHeight());
        }

        /** Width of the string in this font, in pixels. */
        public int stringWidth(String text) {
            layout.setText(bitmapFont, text);
            return Math.round(layout.width);
        }
    }

    public static Font fontB;
    public static Font fontD;
    public static Font fontE;

    /** Loads the fonts; runs on the render thread, after BillingBridge.init. */
    public static void init() {
        BitmapFont bitmapFont = new BitmapFont(true);
        // The built-in font has Latin glyphs only; other characters (Chinese, Cyrillic) show as '?'
        // and take its width instead of vanishing.
        bitmapFont.getData().missingGlyph = bitmapFont.getData().getGlyph('?');
        // The game lays text out at 16 px a line (PopupDialog, ScrollText boxes); the font's own 18 would
        // leave a one-line question's text box unfinished, so its OK/Cancel never act.
        bitmapFont.getData().setLineHeight(16);
        Font font = new Font(bitmapFont);
        BillingBridge.defaultFont = font;
        fontB = font;
        fontD = font;
        fontE = font;
    }
}
