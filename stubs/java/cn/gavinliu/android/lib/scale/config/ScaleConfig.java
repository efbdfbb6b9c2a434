// Stand-in for cn.gavinliu.android.lib.scale (not served): records the design size; scales nothing.
package cn.gavinliu.android.lib.scale.config;

import android.content.Context;

public class ScaleConfig {
    private static ScaleConfig instance;

    private final int designWidth;
    private final int designHeight;

    private ScaleConfig(int designWidth, int designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    public static ScaleConfig create(Context context, int designWidth, int designHeight,
            float designDensity, float designFontScale, int unit) {
        instance = new ScaleConfig(designWidth, designHeight);
        return instance;
    }

    public static ScaleConfig getInstance() {
        return instance;
    }

    public int getDesignWidth() {
        return designWidth;
    }

    public int getDesignHeight() {
        return designHeight;
    }
}
