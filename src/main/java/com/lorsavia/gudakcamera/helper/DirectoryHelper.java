/*
 * Builds the app's directories (cache, internal data, and "Gudak" folders under public DCIM and
 * Pictures), creating them when missing and returning paths that end in "/", so callers append a
 * file name directly. It formats timestamps for file names and reads and writes AlbumRoll and
 * Standby models as JSON text files through readFromFile and the CommonUtils Gson builder. It also
 * copies and deletes directories, asks the media scanner to index saved files, turns content URIs
 * into file paths, and loads skin bitmaps and sounds from assets.
 */
package com.lorsavia.gudakcamera.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.Standby;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectoryHelper {

    public static final String ENCODING_DIR = "encoding";
    public static final String CURRENT_DIR = "current";
    public static final String STANDBY_DIR = "standby";
    public static final String DATA_DIR = "data";
    public static final int ITEM_LEAKING_COUNT = 58;
    public static final String ITEM_PREFIX_LEAKING = "leaking_";


    /**
     * The returned path ends with "/"; the mkdirs result is ignored, so the path may not exist if
     * creation failed.
     */
    public static String createCacheDir(final Context context,
                                        final String denoteName) {
        final String denotePath = context.getCacheDir().getAbsolutePath() + "/"
                + denoteName + "/";
        final File denoteDirectory = new File(denotePath);
        if (!denoteDirectory.exists()) {
            denoteDirectory.mkdirs();
        }
        return denotePath;
    }

    public static String createDataDir(final Context context,
                                       final String denoteName) {

        // Context.getDataDir exists only from API 24; older versions read the same directory from
        // ApplicationInfo.dataDir.
        String datadir= Build.VERSION.SDK_INT >= 24 ? context.getDataDir().getAbsolutePath() : context.getApplicationInfo().dataDir;
        final String denotePath = datadir + "/"
                + denoteName + "/";
        final File denoteDirectory = new File(denotePath);
        if (!denoteDirectory.exists()) {
            denoteDirectory.mkdirs();
        }
        return denotePath;
    }

    public static String createDCMIDir() {
        // Lives on shared external storage rather than in app-private space, so saved photos are
        // visible to other apps and to the gallery.
        final String denotePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Gudak/";
        final File denoteDirectory = new File(denotePath);
        if (!denoteDirectory.exists()) {
            denoteDirectory.mkdirs();
        }
        return denotePath;
    }

    public static String createPICDir() {
        final String denotePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Gudak/";
        final File denoteDirectory = new File(denotePath);
        if (!denoteDirectory.exists()) {
            denoteDirectory.mkdirs();
        }
        return denotePath;
    }

    public static String dateFormat_yyyyMMdd() {
        // The pattern ends with a dot, so the result is year, month and day each followed by a
        // dot.
        return (new SimpleDateFormat("yyyy.MM.dd."))
                .format(new Date());
    }

    public static String dateFormat() {
        return (new SimpleDateFormat("yyyyMMdd_HHmmss"))
                .format(new Date());
    }

    public static String dateFormat(final int number) {
        // The number is put into the pattern itself; digits are not pattern letters, so they
        // appear literally: 3 gives a name ending in "_3".
        return (new SimpleDateFormat("yyyyMMdd_HHmmss_" + number))
                .format(new Date());
    }

    /**
     * Writes the roll as JSON to the given full path; failures are logged and sent to Crashlytics,
     * not thrown.
     */
    public static void createDataFile(AlbumRoll data, String denoteFile) {

        Gson gson = CommonUtils.CreateGsonBuilder();

        String jsonData = gson.toJson(data);

        try {
            File myFile = new File(denoteFile);
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(jsonData);
            myOutWriter.close();
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public static void saveDataFile(AlbumRoll data, String denoteFile) {

        Gson gson = CommonUtils.CreateGsonBuilder();

        String jsonData = gson.toJson(data);

        try {
            File myFile = new File(denoteFile);
            // Removes any existing file before writing, unlike createDataFile, which opens the
            // path directly.
            if (myFile.exists()) {
                myFile.delete();
            }
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(jsonData);
            myOutWriter.close();

        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public static AlbumRoll loadDataFile(final String denotePath) {
        // readFromFile returns "" for a missing or unreadable file, so that case and a blank file
        // both give null here.
        final String jsonData = readFromFile(denotePath);
        LogHelper.writeLogInfo("DirectoryHelper", "[loadDataFile] ==> " +
                "dataPath : " + denotePath + "\n" +
                "loadDataFile : " + jsonData);
        if (CommonUtils.IsNullOrWhiteSpace(jsonData)) {
            return null;
        }
        Gson gson = CommonUtils.CreateGsonBuilder();

        // Gson can still throw on malformed JSON, and that exception is not caught here.
        return gson.fromJson(jsonData, AlbumRoll.class);
    }

    public static Standby loadDataStandby(final String denotePath) {
        final String jsonData = readFromFile(denotePath);
        if (CommonUtils.IsNullOrWhiteSpace(jsonData)) {
            return null;
        }

        Gson gson = CommonUtils.CreateGsonBuilder();

        return gson.fromJson(jsonData, Standby.class);
    }

    /**
     * Goes only one level deep: a child that is a non-empty directory is not removed, and the
     * final delete then fails, because File.delete removes only empty directories.
     */
    public static void deleteDirectory(File path) {
        if (path.isDirectory()) {
            String[] children = path.list();
            for (int i = 0; i < children.length; i++) {
                new File(path, children[i]).delete();
            }
        }

        path.delete();
    }

    /**
     * Recursively mirrors a file or directory tree, creating target directories as needed and
     * overwriting existing target files; a directory that cannot be created raises IOException.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()
                    && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir "
                        + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]), new File(
                        targetLocation, children[i]));
            }
        } else {

            // make sure the target's parent directory exists
            File directory = targetLocation.getParentFile();
            // Creates the parent so that a single-file copy into a new location works without
            // first copying its directory.
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir "
                        + directory.getAbsolutePath());
            }

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass copies up to 1024
            // bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * For a directory, each direct entry is scanned on its own (nested entries are not visited);
     * anything else is scanned as a single file.
     */
    public static void refreshGallery(Context context, File dataDir) {
        if (dataDir.isDirectory()) {
            for (String file : dataDir.list()) {
                refreshFile(context, Uri.fromFile(new File(dataDir, file)));
            }
        } else {

            refreshFile(context, Uri.fromFile(dataDir));
        }

    }

    private static void refreshFile(Context context, Uri data) {
        // From KitKat a per-file scan broadcast is sent; older versions get the media-mounted
        // broadcast carrying the same URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(data);
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, data));
        }
    }

    public static String getPathFromUri(Context context, Uri contentUri) {
        // Reads the "_data" column from the first row the content resolver returns for the URI.
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToNext();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }

    /**
     * readLine drops line endings, so the lines are joined without separators, which is harmless
     * for the JSON these files hold. An IOException, including a missing file, is reported to
     * Crashlytics and gives "".
     */
    private static String readFromFile(String denotePath) {
        String ret = "";
        try {

            File myFile = new File(denotePath);

            InputStream inputstream = new FileInputStream(myFile);
            InputStreamReader inputstreamreader = new InputStreamReader(
                    inputstream);
            BufferedReader bufferedreader = new BufferedReader(
                    inputstreamreader);
            String receiveString = "";
            StringBuilder stringbuilder = new StringBuilder();

            while ((receiveString = bufferedreader.readLine()) != null) {
                stringbuilder.append(receiveString);
            }

            inputstream.close();

            ret = stringbuilder.toString();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Decodes a skin image from assets; null when it cannot be read.
     */
    public static Bitmap getFileToBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogHelper.writeLogError("DirectoryHelper", "getFileToBitmap " + assetPath + " " + e);
            return null;
        }
    }

    /**
     * Loads a skin sound from assets into the pool; 0 when it cannot be read.
     */
    public static int getFileToSoundId(Context context, SoundPool soundPool, String assetPath) {
        try {
            // Priority 1 is passed to SoundPool.load; the returned id is used for playback once
            // loading finishes.
            return soundPool.load(context.getAssets().openFd(assetPath), 1);
        } catch (IOException e) {
            LogHelper.writeLogError("DirectoryHelper", "getFileToSoundId " + assetPath + " " + e);
            return 0;
        }
    }
}
