/*
 * Sends named analytics events through one Facebook AppEventsLogger held by a lazily created
 * singleton; some events carry a count or an "ON"/"OFF" mode as string parameters. The Context
 * given to the first getInstance call builds the logger, and contexts passed on later calls are
 * ignored.
 */
package com.lorsavia.gudakcamera.helper;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookHelper {

    private static final String TAG = "FacebookHelper";
    private static FacebookHelper instance;

    final AppEventsLogger logger;

    private FacebookHelper(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one logger.
     */
    public static synchronized FacebookHelper getInstance(Context context) {
        if (instance == null)
            instance = new FacebookHelper(context);
        return instance;
    }

    /**
     * Also sends the "shooting number" event with the same count under "photo left", so each
     * shutter call logs two events.
     */
    public void logMain_shutterEvent(int rollCount) {
        Bundle params = new Bundle();
        params.putString("roll_count", String.valueOf(rollCount));
        logger.logEvent("main_shutter", params);
        legacyShooting(rollCount);
    }

    public void errorMain_shutterEvent(String message) {
        Bundle params = new Bundle();
        // String.valueOf turns a null message into the text "null" instead of failing.
        params.putString("message", String.valueOf(message));
        logger.logEvent("error_main_shutter", params);
    }

    public void logMain_flashEvent(boolean mode) {
        Bundle params = new Bundle();
        params.putString("mode", mode ? "ON" : "OFF");
        logger.logEvent("main_flash", params);
    }

    public void logMain_date_stampEvent(boolean mode) {
        Bundle params = new Bundle();
        params.putString("mode", mode ? "ON" : "OFF");
        logger.logEvent("main_date_stamp", params);
    }

    public void logMain_pressEvent() {
        logger.logEvent("main_press");
    }

    public void logAlbum_deleteEvent() {
        logger.logEvent("album_delete");
    }

    public void logAlbum_clickEvent() {
        logger.logEvent("album_click");
    }

    public void logAlbum_backEvent() {
        logger.logEvent("album_back");
    }

    public void logAlbum_shareEvent() {
        logger.logEvent("album_share");
    }

    public void logAlbum_redevelopEvent() {
        // The event name sent is "film develop done" and does not follow the album_ prefix used by
        // the other album events.
        logger.logEvent("film develop done");
    }

    private void legacyShooting(int rollCount) {
        Bundle params = new Bundle();
        params.putString("photo left", String.valueOf(rollCount));
        logger.logEvent("shooting number", params);
    }

    /**
     * Sends "film shot done" with no parameters.
     */
    public void legacyFilmPrint() {
        logger.logEvent("film shot done");
    }
}
