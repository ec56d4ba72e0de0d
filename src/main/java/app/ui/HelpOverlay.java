package app.ui;

import app.core.CommonUtil;
import drawing.Graphics;

/**
 * The help text shown over the field while GameScreen2.showHelp is set (the back key closes it):
 * the lines between "help:" and "helpEnd" of /data/help.txt, the same text as HelpScreen, in a
 * dimmed box.
 */
public class HelpOverlay {
    private static String[] lines;

    public static void render(Graphics g) {
        if (lines == null) {
            lines = CommonUtil.getLines(CommonUtil.loadText("global_conf", "/data/help.txt"), "help:", "helpEnd");
            if (lines == null) {
                lines = new String[0];
            }
        }
        CommonUtil.useFontC();
        int lineHeight = CommonUtil.getMode() + 4;
        int h = Math.min(Screen.height - 20, lines.length * lineHeight + 20);
        int y = (Screen.height - h) / 2;
        g.setColorAlpha(0, 180);
        g.fillRect(10, y, Screen.width - 20, h);
        g.reset();
        for (int i = 0; i < lines.length && 10 + (i + 1) * lineHeight < h; i++) {
            CommonUtil.drawShadowText(g, LangText.localize(lines[i]), 20, y + 10 + i * lineHeight, 0xFFFFFF, 0, 20);
        }
    }
}
