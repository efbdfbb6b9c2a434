/*
 * Checks in the background whether the store lists a newer version of a package than the installed
 * one. doInBackground downloads the package's store details page and extracts the version text
 * from the HTML; onPostExecute, on the UI thread, compares it with the installed versionName and
 * passes the result to the optional callback. Set the callback before calling execute. The execute
 * arguments are ignored, because packageName comes from the constructor.
 */
package com.lorsavia.gudakcamera.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionHelper extends AsyncTask<String, String, String> {

    public static final String TAG = "VersionHelper";

    private Context context;
    private VersionCheckCallback versionCheckCallback;
    private String packageName;

    public VersionHelper(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public interface VersionCheckCallback {
        void result(boolean isNew);
    }

    public void setVersionCheckCallback(final VersionCheckCallback versionCheckCallback) {
        this.versionCheckCallback = versionCheckCallback;
    }

    @Override
    protected String doInBackground(final String... params) {
        // Runs off the UI thread; a null result means no version could be read.
        return getMarketVersionFast(packageName);
    }

    @Override
    protected void onPostExecute(final String onlineVersion) {

        boolean isNew;

        if (onlineVersion != null) {
            String currentVersion = getAppVersion(context);

            Version firstVersion = new Version(onlineVersion);
            Version secondVersion = new Version(currentVersion);
            LogHelper.writeLogInfo(TAG, firstVersion.toString());
            LogHelper.writeLogInfo(TAG, secondVersion.toString());

            int result = firstVersion.compareTo(secondVersion);
            // Only a strictly higher online version counts as new: 1.3 against 1.2.5 gives 3 > 2
            // in the second part and so 1, while equal versions give 0 and false.
            isNew = result >= 1;
        } else {
            isNew = false;
        }

        // The callback is optional; without one the result is dropped.
        if(versionCheckCallback != null) {
            versionCheckCallback.result(isNew);
        }
    }

    /**
     * Installed versionName of packageName, which need not be this app; an empty string if that
     * package is not installed.
     */
    private String getAppVersion(Context context){
        String result = "";
        try {
            result = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    private String getMarketVersionFast(String packageName){
        String html = "";
        try {
            // Requests the store details page for the package; any network or I/O exception
            // returns null, which onPostExecute reports as not new.
            URL url = new URL("https://play.google.com/store/apps/details?id=" + packageName);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            if (con == null){
                return null;
            }
            con.setConnectTimeout(5000);
            con.setUseCaches(false);
            con.setDoOutput(true);
            // On any response other than 200 the html stays empty, so the marker is not found and
            // null is returned.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                // readLine drops line breaks, so the page is joined into one string.
                while ((line = rd.readLine()) != null) {
                    html += line;
                }
                rd.close();
            }
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String versionString = "softwareVersion\">";
        int versionTagIndex = html.indexOf(versionString);
        if (versionTagIndex != -1){
            // Takes the 100 characters after the marker, cuts them at the first '<' and trims;
            // e.g. softwareVersion"> 2.1.0 </div> yields 2.1.0.
            String versionNumberString = html.substring(versionTagIndex+versionString.length(),versionTagIndex+versionString.length()+100);
            int endVersionTag = versionNumberString.indexOf("<");
            versionNumberString = versionNumberString.substring(0,endVersionTag).trim();
            return  versionNumberString;
        }
        return null;
    }

    /**
     * Dotted numeric version; the constructor rejects null and anything but digits separated by
     * single dots, so 1.2.3 is accepted and 1.2-beta or 1..2 throw IllegalArgumentException.
     */
    private class Version implements Comparable<Version> {

        private String version;

        public final String get() {
            return this.version;
        }

        public Version(final String version) {

            if (version == null) {
                throw new IllegalArgumentException("Version can not be null");
            }
            if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
                throw new IllegalArgumentException("Invalid version format");
            }
            this.version = version;
        }

        /**
         * Compares part by part as integers, treating missing parts as 0: 1.10 is greater than
         * 1.9, and 1.2 equals 1.2.0. A null argument ranks below any version.
         */
        @Override public int compareTo(final Version that) {
            if(that == null) {
                return 1;
            }
            String[] thisParts = this.get().split("\\.");
            String[] thatParts = that.get().split("\\.");
            int length = Math.max(thisParts.length, thatParts.length);
            for(int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;
                if(thisPart < thatPart) {
                    return -1;
                }
                if(thisPart > thatPart) {
                    return 1;
                }
            }
            return 0;
        }

        /**
         * Equality follows compareTo, so 1 and 1.0 are equal.
         */
        @Override public boolean equals(final Object that) {
            if(this == that) {
                return true;
            }
            if(that == null) {
                return false;
            }
            if(this.getClass() != that.getClass()) {
                return false;
            }

            return this.compareTo((Version) that) == 0;
        }

        @Override
        public String toString() {
            return version;
        }
    }
}
