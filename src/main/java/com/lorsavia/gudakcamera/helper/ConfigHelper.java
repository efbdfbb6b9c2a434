/*
 * Keeps the app's settings and state in one private SharedPreferences file: simple values are
 * stored directly, and model objects (current roll, album list, standby roll, skin) are stored as
 * JSON strings made by the shared Gson builder from CommonUtils. Standby entries are kept
 * differently. Each Standby is written by addStandby as its own JSON file in the "standby" data
 * directory, named by its standbyDate. getStandbyRolls then rebuilds the list from the stored
 * StandbyRoll JSON plus those files, after first moving any files left in the cache directory. The
 * remind interval and standby length switch to seconds-long values when LogHelper.DEBUG() is true,
 * and every preference write uses the synchronous commit().
 */
package com.lorsavia.gudakcamera.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.lorsavia.gudakcamera.models.AlbumList;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.Skin;
import com.lorsavia.gudakcamera.models.Standby;
import com.lorsavia.gudakcamera.models.StandbyRoll;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ConfigHelper {
    private static final String TAG = "ConfigHelper";

    /**
     * Name of the single SharedPreferences file that every accessor in this class opens in
     * MODE_PRIVATE.
     */
    private static final String PREFERENCES_KEY = "com.lorsavia.gudakcamera";

    /**
     * Both roll limits are 24, so getMaxRollCount returns 24 whether or not the debug flag is set.
     */
    private static final int MAX_ROLL_COUNT = 24;
    private static final int MAX_ROLL_COUNT_DEBUG = 24;

    //default Remind time = 1hour
    private static final long REMIND_TIME = 60 * 60 * 1000l;
    //default standby length = 3days
    private static final long STANDBY_DAY = 3 * 24 * 60 * 60 * 1000l;
    //default Remind time = 5sec for Debug
    private static final long REMIND_TIME_DEBUG = 5000l;
    //default standby length = 10sec for Debug
    private static final long STANDBY_DAY_DEBUG = 10000l;

    /**
     * Held in memory only; setCountry and getCountry never touch preferences, so the value goes
     * back to "NULL" when the process restarts.
     */
    private static String country = "NULL";

    /**
     * Returns true until setIntro has stored true under the same key; a key never written reads as
     * false, so the first launch shows the intro.
     */
    public static boolean showIntro(final Context context,
                                    final String keyIntro) {
        final SharedPreferences preferences = context.getSharedPreferences(
                ConfigHelper.PREFERENCES_KEY, Context.MODE_PRIVATE);
        return !preferences.getBoolean(keyIntro, false);
    }

    public static void setIntro(final Context context, final String keyIntro) {
        final SharedPreferences preferences = context.getSharedPreferences(
                ConfigHelper.PREFERENCES_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(keyIntro, true);
        // The boolean result of commit() is ignored, so a failed write leaves the intro to be
        // shown again.
        editor.commit();
    }

    /**
     * Unlike getRemindTime and getStandbyDay, both branches give the same value here.
     */
    public static int getMaxRollCount() {
        if (LogHelper.DEBUG())
            return MAX_ROLL_COUNT_DEBUG;
        else
            return MAX_ROLL_COUNT;

    }

    public static void setRollCount(final Context context, final int count) {
        final SharedPreferences preferences = context.getSharedPreferences(
                ConfigHelper.PREFERENCES_KEY, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putInt("roll_count", count);
        editor.commit();
    }

    public static int getRollCount(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                ConfigHelper.PREFERENCES_KEY, Context.MODE_PRIVATE);
        // The default is MAX_ROLL_COUNT, not getMaxRollCount(), so a fresh install starts with 24
        // rolls in either mode.
        return preferences.getInt("roll_count", MAX_ROLL_COUNT);
    }

    public static long getRemindTime() {
        if (LogHelper.DEBUG())
            return REMIND_TIME_DEBUG;
        else
            return REMIND_TIME;
    }

    /**
     * Despite the key name "remind_roll_count", this stores a millisecond timestamp, which
     * checkRemindRoll adds the remind interval to.
     */
    public static void setRemindRollTime(Context context, final long remind) {
        final SharedPreferences preferences = context.getSharedPreferences(
                ConfigHelper.PREFERENCES_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("remind_roll_count", remind);
        editor.commit();
    }

    public static long getRemindRollTime(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                ConfigHelper.PREFERENCES_KEY, Context.MODE_PRIVATE);
        // With nothing stored, the default is the current time, so checkRemindRoll sees the
        // interval as just starting and returns false.
        return preferences.getLong("remind_roll_count",
                System.currentTimeMillis());
    }

    /**
     * True once the remind interval has passed since the stored time. Example: a stored time T
     * with the release interval of 3,600,000 ms gives remindTime 0 at T+3,600,000, so the result
     * is true; at T+3,599,000 the remaining 1000 gives false. In debug mode the interval is 5000
     * ms, and any exception is swallowed and reported as false.
     */
    public static boolean checkRemindRoll(final Context context) {

        try {
            long remindCheck = getRemindRollTime(context);

            long remindTime = 0;
            if (LogHelper.DEBUG()) {
                remindTime = remindCheck + REMIND_TIME_DEBUG
                        - System.currentTimeMillis();
            } else {
                remindTime = remindCheck + REMIND_TIME
                        - System.currentTimeMillis();
            }
            return remindTime <= 0;
        } catch (Exception e) {
        }

        return false;

    }

    public static void setCurrentRoll(final Context context,
                                      final AlbumRoll currentAlbum) {

        // The same CommonUtils Gson builder is used for every JSON write and read in this class,
        // so both directions share one format.
        final Gson gson = CommonUtils.CreateGsonBuilder();

        final String jsonCurrentAlbum = gson.toJson(currentAlbum);

        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putString("current_album", jsonCurrentAlbum);
        editor.commit();
    }

    public static AlbumRoll getCurrentRoll(final Context context) {

        AlbumRoll currentRoll = null;
        final Gson gson = CommonUtils.CreateGsonBuilder();

        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);

        final String jsonCurrentAlbum = preferences.getString("current_album",
                "");
        // A missing key reads as "", and Gson returns null for empty input, which the next check
        // turns into a fresh AlbumRoll, so callers never receive null.
        currentRoll = gson.fromJson(jsonCurrentAlbum, AlbumRoll.class);

        if (currentRoll == null)
            currentRoll = new AlbumRoll();
        return currentRoll;
    }

    public static long getStandbyDay() {
        if (LogHelper.DEBUG())
            return STANDBY_DAY_DEBUG;
        else
            return STANDBY_DAY;
    }

    /**
     * The file is named by standbyDate, so a second standby with the same standbyDate replaces the
     * first, since FileOutputStream truncates. A write failure is logged and sent to Crashlytics
     * rather than thrown.
     */
    public static void addStandby(final Context context, Standby standby) {
        Gson gson = CommonUtils.CreateGsonBuilder();

        String jsonStandby = gson.toJson(standby);

        try {

            File myFile = new File(DirectoryHelper.createDataDir(context, DirectoryHelper.STANDBY_DIR) + standby.standbyDate);
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(jsonStandby);
            myOutWriter.close();
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public static void deleteStandby(final Context context, Standby standby) {
        // The path must be built exactly as in addStandby, so standbyDate has to be unchanged
        // since the write; the boolean from delete() is ignored.
        File myFile = new File(DirectoryHelper.createDataDir(context, DirectoryHelper.STANDBY_DIR) + standby.standbyDate);
        myFile.delete();
    }

    /**
     * The result starts from the StandbyRoll JSON saved by setStandbyRolls, or an empty roll.
     * Every standby file in the data directory whose dataPath still exists is then appended to
     * standbyList, after legacy cache files have been moved across.
     */
    public static StandbyRoll getStandbyRolls(final Context context) {

        StandbyRoll standbyRolls = null;
        final Gson gson = CommonUtils.CreateGsonBuilder();

        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);

        final String jsonStandbyRoll = preferences.getString("standby_roll", "");
        // The blank check skips Gson for a missing key; null from Gson still falls through to the
        // empty StandbyRoll below.
        if (!CommonUtils.IsNullOrWhiteSpace(jsonStandbyRoll))
            standbyRolls = gson.fromJson(jsonStandbyRoll, StandbyRoll.class);

        if (standbyRolls == null)
            standbyRolls = new StandbyRoll();

        // createDataDir and createCacheDir create the directories if they are missing, so the
        // isDirectory checks below fail only when creation itself failed.
        File dataDirs = new File(DirectoryHelper.createDataDir(context, DirectoryHelper.STANDBY_DIR));
        File cacheDirs = new File(DirectoryHelper.createCacheDir(context, DirectoryHelper.STANDBY_DIR));

        // move standby entries left in the legacy cache location into the data directory
        if (cacheDirs.isDirectory()) {
            for (String file : cacheDirs.list()) {
                LogHelper.writeLogInfo(TAG, "legacy.getStandbyRolls " + file);
                try {
                    // Copy first, then delete; if the copy throws, the delete is skipped and the
                    // entry stays in the cache, so the next call tries again.
                    DirectoryHelper.copyDirectory(
                            new File(cacheDirs.getAbsolutePath() + "/" + file),
                            new File(dataDirs.getAbsolutePath() + "/" + file));
                    DirectoryHelper.deleteDirectory(new File(cacheDirs.getAbsolutePath() + "/" + file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The data directory is listed again after the migration so the files just moved in are
        // included.
        dataDirs = new File(DirectoryHelper.createDataDir(context, DirectoryHelper.STANDBY_DIR));
        if (dataDirs.isDirectory()) {
            for (String file : dataDirs.list()) {
                LogHelper.writeLogInfo(TAG, "getStandbyRolls " + file);

                // loadDataStandby returns null for a missing or blank file, and such entries are
                // skipped.
                Standby st = DirectoryHelper.loadDataStandby(
                        dataDirs.getAbsolutePath() + "/" + file);
                if (st != null) {
                    // A standby whose dataPath file no longer exists is left out of the list, but
                    // its standby file is not deleted here.
                    boolean dataExists = (new File(st.dataPath)).exists();
                    LogHelper.writeLogInfo(TAG, st.dataPath);
                    LogHelper.writeLogInfo(TAG, "standby.date = " + dataExists);
                    if (dataExists) standbyRolls.standbyList.add(st);
                }
            }
        }

        return standbyRolls;
    }

    /**
     * Replaces the whole stored roll under "standby_roll", which getStandbyRolls uses as its
     * starting list before adding file-based entries.
     */
    public static void setStandbyRolls(final Context context, StandbyRoll standbyRoll) {


        final Gson gson = CommonUtils.CreateGsonBuilder();

        final String jsonStandbyRoll = gson.toJson(standbyRoll);

        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        editor.putString("standby_roll", jsonStandbyRoll);
        editor.commit();

    }

    public static void setAlbumList(final Context context,
                                    final AlbumList albumList) {

        Gson gson = CommonUtils.CreateGsonBuilder();

        String jsonAlbumList = gson.toJson(albumList);

        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("album_list", jsonAlbumList);
        editor.commit();
    }

    public static AlbumList getAlbumList(final Context context) {

        AlbumList albumList = null;
        Gson gson = CommonUtils.CreateGsonBuilder();

        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);

        final String jsonAlbumList = preferences.getString("album_list", "");
        // Logs the full stored JSON on every call.
        LogHelper.writeLogInfo(TAG, "getAlbumList : " + jsonAlbumList);
        // As in getCurrentRoll, an empty string gives null from Gson, and that becomes a new
        // AlbumList.
        albumList = gson.fromJson(jsonAlbumList, AlbumList.class);

        if (albumList == null)
            albumList = new AlbumList();

        return albumList;
    }

    public static void setDateStamp(final Context context,
                                    final boolean useDateStamp) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("use_date_stamp", useDateStamp);
        editor.commit();
    }

    public static boolean getDateStamp(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Date stamping is off until setDateStamp(true) has been committed.
        return preferences.getBoolean("use_date_stamp", false);
    }

    /**
     * A one-shot check: the first call for a key records it as shown and returns true; later calls
     * return false until removeGuide resets that key. Unlike showIntro, it writes the flag itself.
     */
    public static boolean showGuide(final Context context, final String key) {
        final SharedPreferences preferences = context.getSharedPreferences(
                ConfigHelper.PREFERENCES_KEY, Context.MODE_PRIVATE);
        boolean shown = preferences.getBoolean(key, false);
        if (!shown) {
            final Editor editor = preferences.edit();
            editor.putBoolean(key, true);
            editor.commit();
            return true;
        }
        return false;
    }

    public static void removeGuide(final Context context, final String key) {
        final SharedPreferences preferences = context.getSharedPreferences(
                ConfigHelper.PREFERENCES_KEY, Context.MODE_PRIVATE);
        final Editor editor = preferences.edit();
        // Writes false rather than removing the key; for showGuide this is the same as a key that
        // was never set, since its default is false.
        editor.putBoolean(key, false);
        editor.commit();
    }

    public static void setCountry(String c) {
        country = c;
    }

    public static String getCountry() {
        return country;
    }

    /**
     * This package is the paid version; the lite build returns true.
     */
    public static boolean isLiteMode() {
        return false;
    }

    public static String skinToJson(Skin skin) {
        return CommonUtils.CreateGsonBuilder().toJson(skin);
    }

    /**
     * Blank or missing JSON gives the default skin.
     */
    public static Skin jsonToSkin(final Context context, String json) {
        // Blank input skips Gson; a null from Gson is also replaced by the default Skin built from
        // the context.
        Skin skin = CommonUtils.IsNullOrWhiteSpace(json) ? null : CommonUtils.CreateGsonBuilder().fromJson(json, Skin.class);
        return skin == null ? new Skin(context) : skin;
    }

    public static void setSkin(final Context context, Skin skin) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Stored through skinToJson so that getSkin can read it back with jsonToSkin; a key never
        // set reads as "" and yields the default skin.
        preferences.edit().putString("skin", skinToJson(skin)).commit();
    }

    public static Skin getSkin(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        return jsonToSkin(context, preferences.getString("skin", ""));
    }

    public static boolean isValidEmail(String email) {
        // Blank input is rejected before the platform EMAIL_ADDRESS pattern, which must match the
        // whole string.
        return !CommonUtils.IsNullOrWhiteSpace(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPasswd(String password) {
        // Only the length is checked: "abcdef" passes and "abcde" fails; null fails.
        return password != null && password.length() >= 6;
    }

    public static void setEmail(final Context context, String email) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString("email", email).commit();
    }

    public static String getEmail(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Returns "" when no email has been stored.
        return preferences.getString("email", "");
    }

    public static void setPassword(final Context context, String password) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        preferences.edit().putString("password", password).commit();
    }

    public static String getPassword(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Returns "" when no password has been stored.
        return preferences.getString("password", "");
    }

    public static void setPush(final Context context, boolean push) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("push", push).commit();
    }

    public static boolean getPush(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Push is on by default until setPush(false) is committed.
        return preferences.getBoolean("push", true);
    }

    /**
     * Takes an absolute time in milliseconds, which checkRemindGudakTime compares against the
     * current time.
     */
    public static void setRemindGudakTime(final Context context, long time) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        preferences.edit().putLong("remind_gudak_time", time).commit();
    }

    /**
     * True when push reminders are on and the reminder time set with setRemindGudakTime has come.
     */
    public static boolean checkRemindGudakTime(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_KEY, Context.MODE_PRIVATE);
        // A key never written reads as Long.MAX_VALUE, so the check stays false until
        // setRemindGudakTime has been called.
        return getPush(context) && preferences.getLong("remind_gudak_time", Long.MAX_VALUE) <= System.currentTimeMillis();
    }
}
