/*
 * Holds one channel's display and configuration fields; getMaxCount returns defaultCount except
 * for one package.
 */
package app.ui;

import app.core.ResourceLoader;

public class ChannelInfo {
    public int index;
    public String label;
    public String title;
    public String packageName;
    public String description;
    public String url;
    public int rank;
    public int level;
    public int width;
    public int height;
    public boolean visible;
    public boolean enabled;

    public int defaultCount;

    public int getMaxCount() {
        // For that package only, the limit is 2 when the language is zh or charging is not
        // allowed.
        if (packageName.equals("com.example.zombiecrisis.relive")) {
            if (ResourceLoader.getLanguage().equals("zh") || !GameConfig.isChargeAllowed()) {
                return 2;
            }
        }
        return defaultCount;
    }
}
