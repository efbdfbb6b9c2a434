/*
 * Debug-only logging: each method writes to logcat at its own level, or shows a toast, only when
 * DEBUG() returns true, and DEBUG() returns false, so as written nothing is logged or shown. The
 * writeLog methods swallow any exception, so logging cannot break a caller.
 */
package com.lorsavia.gudakcamera.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class LogHelper {

    public static final String TAG = "LogHelper";

    /**
     * A toast has to be shown on the main thread: off it, the call is reposted through
     * Activity.runOnUiThread and the repeated call takes the main-thread branch. Off the main
     * thread with a context that is not an Activity, the message is dropped.
     */
    public static void showTest(final Context context, final String str) {
        if (DEBUG()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, str);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTest(context, str);
                        }
                    });
                }
            }
        }
    }

    public static void writeLog(String category, String msg) {
        try {
            if (DEBUG()) {
                Log.v(category, msg);
            }
        } catch (Exception e) { }
    }
    public static void writeLogDebug(String category, String msg) {
        try {
            if (DEBUG()) {
                Log.d(category, msg);
            }
        } catch (Exception e) { }
    }
    public static void writeLogInfo(String category, String msg) {
        try {
            if (DEBUG()) {
                Log.i(category, msg);
            }
        } catch (Exception e) { }
    }
    public static void writeLogWarn(String category, String msg) {
        try {
            if (DEBUG()) {
                Log.w(category, msg);
            }
        } catch (Exception e) { }
    }
    public static void writeLogError(String category, String msg) {
        try {
            if (DEBUG()) {
                Log.e(category, msg);
            }
        } catch (Exception e) { }
    }

    /**
     * Single switch that gates every method in this class.
     */
    public static boolean DEBUG() {
        return false;
    }
}
