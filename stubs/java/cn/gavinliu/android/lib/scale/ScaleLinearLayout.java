// Stand-in for cn.gavinliu.android.lib.scale (not served): a plain LinearLayout, no scaling.
package cn.gavinliu.android.lib.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Lays out children unscaled, unlike the library's layout.
 */
public class ScaleLinearLayout extends LinearLayout {
    public ScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
