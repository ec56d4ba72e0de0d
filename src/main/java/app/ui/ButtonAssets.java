/*
 * Keeps one static TrackPlayer for the pro button, reassigned from ViewUtil.loadAniIfMissing on
 * each load call.
 */
package app.ui;

import app.core.TrackPlayer;

public class ButtonAssets {
    public static TrackPlayer proButtonImage;

    public static void loadProButton() {
        proButtonImage = ViewUtil.loadAniIfMissing(proButtonImage, "/battle/pro_button_3.av", 1, false);
    }
}
