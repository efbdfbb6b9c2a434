/*
 * Caches the display size in pixels and the pixel size of one dp in static fields the first time
 * setDeviceInfo runs, and switches an activity's window into or out of full-screen mode. The
 * getters return 0 until setDeviceInfo has been called with an activity.
 */
package com.lorsavia.gudakcamera.helper;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

public class DeviceHelper {

    /**
     * Width, height and pixels-per-dp share the one guard in setDeviceInfo and are written
     * together.
     */
    private static int DeviceWidth;
    private static int DeviceHeight;
    private static int DeviceResolution;

    public static void setDeviceInfo(Activity activity) {
        // A zero resolution means "not yet measured"; after the first call the values are kept, so
        // later rotations do not update width or height.
        if (DeviceResolution == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            DeviceWidth = dm.widthPixels;
            DeviceHeight = dm.heightPixels;

            // Converting 1 dip gives pixels per dp, truncated to int: a density of 2.75 stores 2.
            // A density below 1, such as 0.75, stores 0, which leaves the guard open so that the
            // next call measures again.
            DeviceResolution = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources()
                            .getDisplayMetrics());
        }
    }

    public static int getDeviceWidth() {
        return DeviceWidth;
    }

    public static int getDeviceHeight() {
        return DeviceHeight;
    }

    public static int getDeviceResolution() {
        return DeviceResolution;
    }

    public static void setFullScreen(Activity activity, boolean full) {
        if (activity != null) {
            if (full) {
                // LAYOUT_FULLSCREEN lets the content draw under the status bar, and the
                // window-level FLAG_FULLSCREEN hides the status bar as well.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // Restores both the system UI visibility and the window flag, so the window leaves
                // full-screen mode completely.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public static void setFullScreenAndHideNavi(Activity activity, boolean full) {
        if (activity != null) {
            if (full) {
                // From API 19, IMMERSIVE_STICKY keeps the bars hidden after a swipe shows them;
                // without it, on older versions, a touch clears HIDE_NAVIGATION and the navigation
                // bar returns.
                int uiOptions = Build.VERSION.SDK_INT >= 19 ?
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
