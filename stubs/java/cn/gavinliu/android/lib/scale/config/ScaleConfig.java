// Stand-in for cn.gavinliu.android.lib.scale (not served): takes the design size; scales nothing.
package cn.gavinliu.android.lib.scale.config;

import android.content.Context;

public class ScaleConfig {
    private ScaleConfig() {
    }

    public static ScaleConfig create(Context context, int designWidth, int designHeight,
            float designDensity, float designFontScale, int unit) {
        // The design size is ignored and nothing is scaled.
        return new ScaleConfig();
    }
}
