/*
 * Stateless static helpers used around the app, from JSON setup and text checks to image EXIF
 * handling, preference reads and small screen tasks. Each method stands alone, and none of them
 * depends on call order.
 */
package com.lorsavia.gudakcamera.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.ExifInterface;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorsavia.gudakcamera.helper.LogHelper;

import java.security.MessageDigest;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * copyExif copies only these tags; anything else in the source, such as a thumbnail, stays
     * behind.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH, ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP};

    /**
     * Models mark their stored fields with @Expose; everything else stays in memory.
     */
    public static Gson CreateGsonBuilder() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public static boolean IsNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean IsNullOrWhiteSpace(String value) {
        // Unlike IsNullOrEmpty, a value of only spaces or tabs counts as empty here, so " " gives
        // true.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Copies the shot's EXIF data (time, camera, orientation, location) to the developed image.
     */
    public static void copyExif(String source, String dest) throws Exception {
        ExifInterface sourceExif = new ExifInterface(source);
        ExifInterface destExif = new ExifInterface(dest);
        for (String tag : EXIF_TAGS) {
            String value = sourceExif.getAttribute(tag);
            // A tag missing from the source keeps whatever value the destination already had.
            if (value != null) destExif.setAttribute(tag, value);
        }
        // Rewrites the destination file; a read or write failure is thrown to the caller.
        destExif.saveAttributes();
    }

    /**
     * Time left as text, e.g. "2d 03:04:05" or "03:04:05"; a negative time counts as zero.
     */
    public static String dateDifference(long millis) {
        // Worked case: 90061000 ms is 90061 s, which is 1 day; then 90061/3600%24 = 1, 90061/60%60
        // = 1 and 90061%60 = 1, giving "1d 01:01:01".
        long seconds = Math.max(millis, 0) / 1000;
        long days = seconds / 86400;
        String time = String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        // Under a day, the days part is left out entirely.
        return days > 0 ? days + "d " + time : time;
    }

    public static int exifOrientationToDegrees(int exifOrientation) {
        // Only plain rotations map to degrees; mirrored, transposed, normal and undefined
        // orientations all give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static long getAppPreferencesLong(Context context, String key, long defaultValue) {
        // Both getters read the preferences file named after the package, not the default
        // preferences.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static String getAppPreferencesString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Logs the signing key hash of the package, which the Facebook app settings ask for.
     */
    public static void getHashKey(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return;
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1, and one line is logged for each signing certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogHelper.writeLogInfo(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            // Failures, such as an unknown package name, are logged and swallowed.
            LogHelper.writeLogError(TAG, "getHashKey " + e);
        }
    }

    public static void setDialogMargins(Dialog dialog, int left, int top, int right, int bottom) {
        // A dialog with no window yet is left as it is.
        if (dialog.getWindow() == null) return;
        // Padding on the window's decor view acts as the dialog's outer margin, and the
        // MATCH_PARENT width lets the dialog span the screen minus that padding.
        dialog.getWindow().getDecorView().setPadding(left, top, right, bottom);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Opens a market link; a device with no app for the market scheme gets a message instead.
     */
    public static void startMarket(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No store app is installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
