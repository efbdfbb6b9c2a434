/*
 * Defines the camera skins: each Skin holds asset paths for camera art, sounds, leak overlays and
 * ad images, plus film settings and ad unit IDs, and its @Expose fields are the ones Gson writes
 * and reads when configured to require that annotation. The G-01 art and settings are the field
 * defaults, and each static factory starts from a fresh Skin, lists its own leak folder through
 * AssetManager and overrides only the fields that differ. skinDataInit builds the five skins in a
 * fixed order and marks the saved one selected by matching its code against the skin ConfigHelper
 * returns.
 */
package com.lorsavia.gudakcamera.models;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.annotations.Expose;
import com.lorsavia.gudakcamera.filters.FilterSet;
import com.lorsavia.gudakcamera.filters.FilterSet_A01;
import com.lorsavia.gudakcamera.filters.FilterType;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;

import java.util.ArrayList;

/**
 * Each factory overwrites a subset of these public fields, so any field it leaves alone keeps the
 * G-01 default declared here.
 */
public class Skin {
    /**
     * Identifies a skin; skinDataInit compares it against the saved skin's code, so each factory
     * must set a distinct value.
     */
    @Expose
    public String code = "";

    @Expose
    public String name = "";

    @Expose
    public String imageName = "skin/G-01/skin_icon.png";

    /**
     * Set true only by getG01, and rewritten for every skin by skinDataInit when a saved code
     * exists.
     */
    @Expose
    public boolean select = false;

    @Expose
    public boolean isDownload = true;

    @Expose
    public String site_link = "";

    @Expose
    public boolean isPaid = false;

    /**
     * Kept at 24 by every factory here.
     */
    @Expose
    public int film_max_photo_number = 24;

    /**
     * Default 0.09f, used by G-01, G-02 and A-01; the E-01 and E-02 factories raise it to 0.21f.
     */
    @Expose
    public float film_leak_percent = 0.09f;

    @Expose
    public String film_leak_folder_path = "";

    @Expose
    public String film_ad_folder_path = "";

    /**
     * The field initializer's empty list is replaced in both constructors, and again in every
     * factory, by five sets in the order DF1, DF2, DNF1, DNF4, DNF6.
     */
    @Expose
    public ArrayList<FilterSet> film_filter_sets = new ArrayList<>();

    /**
     * Asset paths of leak overlay images, built as folder prefix plus each entry name returned by
     * AssetManager.list; stays empty when nothing is listed or the listing fails.
     */
    @Expose
    public ArrayList<String> film_filter_image_leak = new ArrayList<>();

    // Ad
    @Expose
    public Boolean ad_use = false;
    @Expose
    public String ad_watermark = "";
    @Expose
    public String ad_logo_image = "";
    /**
     * Filled only by getA01 from skin/A-01/ad/port, and ad_image_land from skin/A-01/ad/land;
     * every other skin keeps both lists empty.
     */
    @Expose
    public ArrayList<String> ad_image_port = new ArrayList<>();
    @Expose
    public ArrayList<String> ad_image_land = new ArrayList<>();
    /**
     * These defaults stay on G-01, G-02, E-01 and E-02; getA01 replaces seven of them, but not the
     * three reward IDs.
     */
    @Expose
    public String ad_id_splash = "YOUR_AD_UNIT_ID_SPLASH";
    @Expose
    public String ad_id_reload_roll = "YOUR_AD_UNIT_ID_RELOAD_ROLL";
    @Expose
    public String ad_id_developing_film = "YOUR_AD_UNIT_ID_DEVELOPING_FILM";
    @Expose
    public String ad_id_skin_change = "YOUR_AD_UNIT_ID_SKIN_CHANGE";
    @Expose
    public String ad_id_banner_roll = "YOUR_AD_UNIT_ID_BANNER_ROLL";
    @Expose
    public String ad_id_banner_image_list = "YOUR_AD_UNIT_ID_BANNER_IMAGE_LIST";
    @Expose
    public String ad_id_banner_image = "YOUR_AD_UNIT_ID_BANNER_IMAGE";
    @Expose
    public String ad_id_reward_test = "ca-app-pub-3940256099942544/5224354917";
    @Expose
    public String ad_id_reward_developing_film = "YOUR_AD_UNIT_ID_REWARD_DEVELOPING_FILM";
    @Expose
    public String ad_id_reward_reload_roll = "YOUR_AD_UNIT_ID_REWARD_RELOAD_ROLL";


    // Sound
    @Expose
    public String sound_wind = "skin/G-01/sound_wind.wav";
    /**
     * The E-01 and E-02 factories replace all three sound paths with their own folders' files.
     */
    @Expose
    public String sound_flash = "skin/G-01/sound_flash.wav";
    @Expose
    public String sound_reload = "skin/G-01/sound_reload.wav";

    // Main image
    @Expose
    public String main_image = "skin/G-01/main_camera.png";
    /**
     * Every factory except getE01 and getE02 keeps the G-01 background, flash and ISO images
     * declared from here down.
     */
    @Expose
    public String main_image_front = "skin/G-01/main_camera_front.png";
    @Expose
    public String main_background = "skin/G-01/main_background.png";
    @Expose
    public String main_shutter = "skin/G-01/main_shutter.png";
    @Expose
    public String main_shutter_down = "skin/G-01/main_shutter_down.png";
    @Expose
    public String main_flash = "skin/G-01/main_flash.png";
    @Expose
    public String main_iso_auto = "skin/G-01/main_iso_auto.png";
    @Expose
    public String main_iso_100 = "skin/G-01/main_iso_100.png";
    @Expose
    public String main_iso_400 = "skin/G-01/main_iso_400.png";
    @Expose
    public String main_iso_800 = "skin/G-01/main_iso_800.png";
    @Expose
    public String main_datestamp_mask = "skin/G-01/main_datestamp_mask.png";
    @Expose
    public String main_film_count_left = "skin/G-01/main_film_count_left.png";
    @Expose
    public String main_film_count_right = "skin/G-01/main_film_count_right.png";
    @Expose
    public String main_album = "skin/G-01/main_album.png";
    @Expose
    public String main_album_loaded = "skin/G-01/main_album_loaded.gif";

    private static String TAG = "Skin";

    /**
     * Matches the no-arg constructor and also fills film_filter_image_leak from skin/G-01/leak.
     * Any exception from the asset listing is swallowed, which leaves the leak list empty or
     * partly filled.
     */
    public Skin(Context context) {
        this.film_filter_sets = new ArrayList<>();
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DF1));
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DF2));
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DNF1));
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DNF4));
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DNF6));

        // get filter leak
        try {
            AssetManager assetManager = context.getAssets();
            // list returns entry names relative to the folder, so the full asset path is rebuilt
            // by prepending the folder below.
            String[] files = assetManager.list("skin/G-01/leak");
            if (files != null) {
                LogHelper.writeLogError(TAG, "filter length:" + files.length);
                for (String fileName : files) {
                    this.film_filter_image_leak.add("skin/G-01/leak/" + fileName);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the five default filter sets and no leak images. Each factory calls it first and then
     * overwrites fields, so anything a factory skips keeps these defaults.
     */
    public Skin() {
        this.film_filter_sets = new ArrayList<>();
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DF1));
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DF2));
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DNF1));
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DNF4));
        this.film_filter_sets.add(FilterSet.getFilter(FilterType.DNF6));
    }

    /**
     * Returns the skins in the fixed order G-01, G-02, E-01, E-02, A-01; callers that index into
     * the list depend on this order.
     */
    public static ArrayList<Skin> skinDataInit(Context context) {
        ArrayList<Skin> skinList = new ArrayList<>();
        skinList.add(getG01(context));
        skinList.add(getG02(context));
        skinList.add(getE01(context));
        skinList.add(getE02(context));
        skinList.add(getA01(context));

        // The application context is passed so the stored skin lookup does not hold onto the
        // caller's context. skin.code is read without a null check on skin, so this code expects
        // getSkin to return an object.
        Skin skin = ConfigHelper.getSkin(context.getApplicationContext());
        // With no stored code the loop is skipped, and G-01 stays the only selected skin because
        // getG01 sets select to true.
        if (skin.code != null && !skin.code.equals("")) {
            for (Skin s : skinList) {
                // Assigns rather than only sets true, which also clears G-01's default selection.
                // For example, a stored code of E-01 gives G-01 false and E-01 true. A stored code
                // that matches no skin leaves all five false.
                s.select = skin.code.equals(s.code);
            }
        }

        return skinList;
    }

    // region Skin Define

    public static Skin getG01(Context context) {
        // Every field is assigned after the asset listing, so if list throws, the returned skin
        // keeps code "" and select false instead of G-01's identity.
        Skin newSkin = new Skin();
        try {
            ArrayList<FilterSet> filterSets = new ArrayList<>();
            filterSets.add(FilterSet.getFilter(FilterType.DF1));
            filterSets.add(FilterSet.getFilter(FilterType.DF2));
            filterSets.add(FilterSet.getFilter(FilterType.DNF1));
            filterSets.add(FilterSet.getFilter(FilterType.DNF4));
            filterSets.add(FilterSet.getFilter(FilterType.DNF6));

            ArrayList<String> images = new ArrayList<>();
            AssetManager assetManager = context.getAssets();
            // Logs the entry count through the error log helper, then keeps one asset path per
            // listed file.
            String[] files = assetManager.list("skin/G-01/leak");
            if (files != null) {
                LogHelper.writeLogError(TAG, "filter length:" + files.length);
                for (String fileName : files) {
                    images.add("skin/G-01/leak/" + fileName);
                }
            }

            newSkin.code = "G-01";
            newSkin.name = "Gudak cam";
            newSkin.imageName = "skin/G-01/skin_icon.png";
            // The only factory that preselects its skin, so G-01 is the default choice before
            // skinDataInit applies the saved code.
            newSkin.select = true;
            newSkin.film_filter_sets = filterSets;
            newSkin.film_filter_image_leak = images;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newSkin;
    }

    public static Skin getG02(Context context) {
        // Shares G-01's filters and leak images and swaps only the camera body, front and shutter
        // art for the G-02 versions.
        Skin newSkin = new Skin();
        try {
            ArrayList<FilterSet> filterSets = new ArrayList<>();
            filterSets.add(FilterSet.getFilter(FilterType.DF1));
            filterSets.add(FilterSet.getFilter(FilterType.DF2));
            filterSets.add(FilterSet.getFilter(FilterType.DNF1));
            filterSets.add(FilterSet.getFilter(FilterType.DNF4));
            filterSets.add(FilterSet.getFilter(FilterType.DNF6));

            ArrayList<String> images = new ArrayList<>();
            AssetManager assetManager = context.getAssets();
            // Lists the G-01 leak folder rather than a G-02 one, so both skins get the same
            // overlay paths.
            String[] files = assetManager.list("skin/G-01/leak");
            if (files != null) {
                LogHelper.writeLogError(TAG, "filter length:" + files.length);
                for (String fileName : files) {
                    images.add("skin/G-01/leak/" + fileName);
                }
            }

            newSkin.code = "G-02";
            newSkin.name = "B&W";
            newSkin.imageName = "skin/G-02/skin_icon.png";
            newSkin.film_filter_sets = filterSets;
            newSkin.film_filter_image_leak = images;

            newSkin.main_image = "skin/G-02/main_camera.png";
            newSkin.main_shutter = "skin/G-02/main_shutter.png";
            newSkin.main_shutter_down = "skin/G-02/main_shutter_down.png";
            newSkin.main_image_front = "skin/G-02/main_camera_front.png";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newSkin;
    }

    public static Skin getE01(Context context) {
        // Sets its own leak folder, isPaid, a 0.21f leak value and the full set of sounds and main
        // images from skin/E-01. Unlike the G factories, it does not log the file count.
        Skin newSkin = new Skin();
        try {
            ArrayList<FilterSet> filterSets = new ArrayList<>();
            filterSets.add(FilterSet.getFilter(FilterType.DF1));
            filterSets.add(FilterSet.getFilter(FilterType.DF2));
            filterSets.add(FilterSet.getFilter(FilterType.DNF1));
            filterSets.add(FilterSet.getFilter(FilterType.DNF4));
            filterSets.add(FilterSet.getFilter(FilterType.DNF6));

            ArrayList<String> images = new ArrayList<>();
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list("skin/E-01/leak");
            if (files != null) {
                for (String fileName : files) {
                    images.add("skin/E-01/leak/" + fileName);
                }
            }

            newSkin.code = "E-01";
            newSkin.name = "Halloween 2018";
            newSkin.imageName = "skin/E-01/skin_icon.png";
            // Like every assignment in this block, this runs only if the leak listing above did
            // not throw; otherwise the skin is returned with the defaults.
            newSkin.isPaid = true;
            newSkin.film_leak_percent = 0.21f;
            newSkin.film_filter_sets = filterSets;
            newSkin.film_filter_image_leak = images;

            // specific
            newSkin.sound_wind = "skin/E-01/sound_wind.wav";
            newSkin.sound_flash = "skin/E-01/sound_flash.wav";
            newSkin.sound_reload = "skin/E-01/sound_reload.wav";
            newSkin.main_image = "skin/E-01/main_camera.png";
            newSkin.main_background = "skin/E-01/main_background.png";
            newSkin.main_shutter = "skin/E-01/main_shutter.png";
            newSkin.main_shutter_down = "skin/E-01/main_shutter_down.png";
            newSkin.main_flash = "skin/E-01/main_flash.png";
            newSkin.main_iso_auto = "skin/E-01/main_iso_auto.png";
            newSkin.main_iso_100 = "skin/E-01/main_iso_100.png";
            newSkin.main_iso_400 = "skin/E-01/main_iso_400.png";
            newSkin.main_iso_800 = "skin/E-01/main_iso_800.png";
            newSkin.main_datestamp_mask = "skin/E-01/main_datestamp_mask.png";
            newSkin.main_film_count_left = "skin/E-01/main_film_count_left.png";
            newSkin.main_film_count_right = "skin/E-01/main_film_count_right.png";
            newSkin.main_album = "skin/E-01/main_album.png";
            newSkin.main_album_loaded = "skin/E-01/main_album_loaded.gif";
            newSkin.main_image_front = "skin/E-01/main_camera_front.png";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newSkin;
    }

    public static Skin getE02(Context context) {
        // Same layout as getE01, but it points at skin/E-02 files except for the ISO and datestamp
        // images.
        Skin newSkin = new Skin();

        try {
            ArrayList<FilterSet> filterSets = new ArrayList<>();
            filterSets.add(FilterSet.getFilter(FilterType.DF1));
            filterSets.add(FilterSet.getFilter(FilterType.DF2));
            filterSets.add(FilterSet.getFilter(FilterType.DNF1));
            filterSets.add(FilterSet.getFilter(FilterType.DNF4));
            filterSets.add(FilterSet.getFilter(FilterType.DNF6));

            ArrayList<String> images = new ArrayList<>();
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list("skin/E-02/leak");
            if (files != null) {
                for (String fileName : files) {
                    images.add("skin/E-02/leak/" + fileName);
                }
            }

            newSkin.code = "E-02";
            newSkin.name = "Christmas 2018";
            newSkin.imageName = "skin/E-02/skin_icon.png";
            newSkin.isPaid = true;
            newSkin.film_leak_percent = 0.21f;
            newSkin.film_filter_sets = filterSets;
            newSkin.film_filter_image_leak = images;

            // specific
            newSkin.sound_wind = "skin/E-02/sound_wind.wav";
            newSkin.sound_flash = "skin/E-02/sound_flash.wav";
            newSkin.sound_reload = "skin/E-02/sound_reload.wav";
            newSkin.main_image = "skin/E-02/main_camera.png";
            newSkin.main_background = "skin/E-02/main_background.png";
            newSkin.main_shutter = "skin/E-02/main_shutter.png";
            newSkin.main_shutter_down = "skin/E-02/main_shutter_down.png";
            newSkin.main_flash = "skin/E-02/main_flash.png";
            // The four ISO images and the datestamp mask come from the E-01 folder, so E-01 and
            // E-02 share them.
            newSkin.main_iso_auto = "skin/E-01/main_iso_auto.png";
            newSkin.main_iso_100 = "skin/E-01/main_iso_100.png";
            newSkin.main_iso_400 = "skin/E-01/main_iso_400.png";
            newSkin.main_iso_800 = "skin/E-01/main_iso_800.png";
            newSkin.main_datestamp_mask = "skin/E-01/main_datestamp_mask.png";
            newSkin.main_film_count_left = "skin/E-02/main_film_count_left.png";
            newSkin.main_film_count_right = "skin/E-02/main_film_count_right.png";
            newSkin.main_album = "skin/E-02/main_album.png";
            newSkin.main_album_loaded = "skin/E-02/main_album_loaded.gif";
            newSkin.main_image_front = "skin/E-02/main_camera_front.png";

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newSkin;
    }

    public static Skin getA01(Context context) {
        // Builds its filters from FilterSet_A01 with the same five type keys, and sets A-01 art
        // and ad assets on top of the G-01 defaults.
        Skin newSkin = new Skin();
        try {
            ArrayList<FilterSet> filterSets = new ArrayList<>();
            filterSets.add(FilterSet_A01.getFilter(FilterType.DF1));
            filterSets.add(FilterSet_A01.getFilter(FilterType.DF2));
            filterSets.add(FilterSet_A01.getFilter(FilterType.DNF1));
            filterSets.add(FilterSet_A01.getFilter(FilterType.DNF4));
            filterSets.add(FilterSet_A01.getFilter(FilterType.DNF6));

            ArrayList<String> images = new ArrayList<>();
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list("skin/A-01/leak");
            if (files != null) {
                LogHelper.writeLogError(TAG, "filter length:" + files.length);
                for (String fileName : files) {
                    images.add("skin/A-01/leak/" + fileName);
                }
            }

            newSkin.code = "A-01";
            newSkin.name = "LCS X GUDAK";
            newSkin.imageName = "skin/A-01/skin_icon.png";
            newSkin.isPaid = true;
            // Written as an empty string, which is the same as the field default.
            newSkin.site_link = "";
            newSkin.film_filter_sets = filterSets;
            newSkin.film_filter_image_leak = images;

            // specific
            newSkin.main_image = "skin/A-01/main_camera.png";
            newSkin.main_shutter = "skin/A-01/main_shutter.png";
            newSkin.main_shutter_down = "skin/A-01/main_shutter_down.png";
            newSkin.main_album = "skin/A-01/main_album.png";
            newSkin.main_album_loaded = "skin/A-01/main_album_loaded.gif";
            newSkin.main_image_front = "skin/A-01/main_camera_front.png";


            // Ad
            newSkin.ad_use = false;
            // Paths are assigned even though ad_use is false; nothing here reads ad_use.
            newSkin.ad_watermark = "skin/A-01/ad_watermark.png";
            newSkin.ad_logo_image = "skin/A-01/ad_logo.png";
            // If this or the land listing below throws, the code, art and filters set above
            // remain, but the ad image lists may be partly filled and all ad IDs keep their
            // default values.
            String[] filesAdPort = assetManager.list("skin/A-01/ad/port");
            if (filesAdPort != null) {
                LogHelper.writeLogError(TAG, "filter length:" + filesAdPort.length);
                for (String fileName : filesAdPort) {
                    newSkin.ad_image_port.add("skin/A-01/ad/port/" + fileName);
                }
            }

            String[] filesAdLand = assetManager.list("skin/A-01/ad/land");
            if (filesAdLand != null) {
                LogHelper.writeLogError(TAG, "filter length:" + filesAdLand.length);
                for (String fileName : filesAdLand) {
                    newSkin.ad_image_land.add("skin/A-01/ad/land/" + fileName);
                }
            }
            // Ad code
            newSkin.ad_id_splash = "YOUR_A01_AD_UNIT_ID_SPLASH";
            // Replaces seven ad unit IDs with A-01 values, while the test and two reward IDs keep
            // the class defaults.
            newSkin.ad_id_reload_roll = "YOUR_A01_AD_UNIT_ID_RELOAD_ROLL";
            newSkin.ad_id_developing_film = "YOUR_A01_AD_UNIT_ID_DEVELOPING_FILM";
            newSkin.ad_id_skin_change = "YOUR_A01_AD_UNIT_ID_SKIN_CHANGE";
            newSkin.ad_id_banner_roll = "YOUR_A01_AD_UNIT_ID_BANNER_ROLL";
            newSkin.ad_id_banner_image_list = "YOUR_A01_AD_UNIT_ID_BANNER_IMAGE_LIST";
            newSkin.ad_id_banner_image = "YOUR_A01_AD_UNIT_ID_BANNER_IMAGE";

        } catch (Exception e) {
            // The exception is only printed, and the partly built skin is still returned and added
            // to the list.
            e.printStackTrace();
        }
        return newSkin;
    }

    // endregion Skin Define
}
