package bridge;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import platform.BillingBridge;

/**
 * The fonts screens switch between: the default one (BillingBridge.defaultFont, CommonUtil.useFontC)
 * and fonts B, D and E (CommonUtil.useFontB/D/E). The game's own font files are not bundled, so
 * every font is made from the bundled WenQuanYi Micro Hei (Latin, Chinese, Japanese kana) at 15 px
 * with the 1 px shadow libGDX's built-in font had, y-flipped for the y-down camera, its glyphs made as
 * text first needs them; B, D and E share the default one until their own files are bundled.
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
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 15;
        parameter.flip = true;
        parameter.incremental = true;
        parameter.shadowOffsetX = 1;
        parameter.shadowOffsetY = 1;
        BitmapFont bitmapFont = new FreeTypeFontGenerator(Gdx.files.internal("font/wqy-microhei.ttc"))
                .generateFont(parameter);
        // A character the font lacks shows as '?' and takes its width instead of vanishing.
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
