/*
 * Sends named analytics events to Firebase Analytics, with one public method per event. Callers
 * take the single shared instance from getInstance and call the method for the action. Each method
 * builds a new Bundle, adds any parameters, stores it in the bundle field and passes it with a
 * fixed event name to logEvent. A few methods translate their argument first: booleans become "ON"
 * or "OFF", and an ISO setting number becomes a text label.
 */
package com.lorsavia.gudakcamera.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventHelper {

    private static final String TAG = "EventHelper";

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static EventHelper instance;
    Context context;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Replaced at the start of every logging method, so an event never carries parameters left
     * over from an earlier one.
     */
    private Bundle bundle;

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public synchronized static EventHelper getInstance() {
        if (instance == null) {
            instance = new EventHelper();
        }
        return instance;
    }

    private EventHelper() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The roll count is sent as an integer under the key roll_count, not as text.
     */
    public void gudak_main_shutter(int rollCount) {
        bundle = new Bundle();
        bundle.putInt("roll_count", rollCount);

        firebaseAnalytics.logEvent("gudak_main_shutter", bundle);
    }

    /**
     * Events without arguments are logged with an empty Bundle, so only the event name is
     * recorded.
     */
    public void gudak_selfie_shutter() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_selfie_shutter", bundle);
    }

    public void gudak_default_shutter() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_default_shutter", bundle);
    }

    /**
     * true is sent as mode "ON" and false as "OFF".
     */
    public void gudak_main_flash(boolean flashOn) {
        bundle = new Bundle();
        bundle.putString("mode", flashOn ? "ON" : "OFF");

        firebaseAnalytics.logEvent("gudak_main_flash", bundle);
    }

    /**
     * Maps 1, 2 and 3 to ISO_100, ISO_400 and ISO_800; any other value, for example 0 or 4,
     * matches no case and keeps ISO_AUTO.
     */
    public void gudak_main_iso(int isoSetting) {
        bundle = new Bundle();

        String iso = "ISO_AUTO";

        switch (isoSetting) {
            case 1:
                iso = "ISO_100";
                break;
            case 2:
                iso = "ISO_400";
                break;
            case 3:
                iso = "ISO_800";
                break;
        }
        // The label goes under the same mode key that the flash and date stamp events use.
        bundle.putString("mode", iso);

        firebaseAnalytics.logEvent("gudak_main_iso", bundle);
    }

    /**
     * Uses the same ON/OFF mapping as gudak_main_flash.
     */
    public void gudak_main_date_stamp(boolean enabled) {
        bundle = new Bundle();
        bundle.putString("mode", enabled ? "ON" : "OFF");

        firebaseAnalytics.logEvent("gudak_main_date_stamp", bundle);
    }


    public void gudak_main_skin_change() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_main_skin_change", bundle);
    }

    public void gudak_main_press() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_main_press", bundle);
    }

    public void gudak_main_setting() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_main_setting", bundle);
    }

    /**
     * The url argument is stored unchanged under the url key.
     */
    public void gudak_main_site_link(String url) {
        bundle = new Bundle();
        bundle.putString("url", url);


        firebaseAnalytics.logEvent("gudak_main_site_link", bundle);
    }

    /**
     * The album events below take no arguments and differ only in event name.
     */
    public void gudak_album_back() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_back", bundle);
    }

    public void gudak_album_check() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_check", bundle);
    }

    public void gudak_album_name() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_name", bundle);
    }

    public void gudak_album_move() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_move", bundle);
    }

    public void gudak_album_delete() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_delete", bundle);
    }

    public void gudak_album_click() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_click", bundle);
    }

    public void gudak_album_gudak_book() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_gudak_book", bundle);
    }

    /**
     * Album detail events are logged under their own names, so they are counted apart from the
     * album list events above.
     */
    public void gudak_album_detail_back() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_detail_back", bundle);
    }

    public void gudak_album_detail_click() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_detail_click", bundle);
    }

    public void gudak_album_detail_check() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_detail_check", bundle);
    }

    public void gudak_album_detail_delete() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_album_detail_delete", bundle);
    }

    public void gudak_photo_hide_menu() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_photo_hide_menu", bundle);
    }

    public void gudak_photo_share() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_photo_share", bundle);
    }

    public void gudak_photo_delete() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_photo_delete", bundle);
    }

    /**
     * The skin-screen back event carries no parameters.
     */
    public void gudak_skin_back() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_skin_back", bundle);
    }

    /**
     * Both skin events send the given name under the name key; only the event name tells a
     * selection from a completion.
     */
    public void gudak_skin_skin(String name) {
        bundle = new Bundle();
        bundle.putString("name", name);

        firebaseAnalytics.logEvent("gudak_skin_skin", bundle);
    }

    public void gudak_skin_skin_complete(String name) {
        bundle = new Bundle();
        bundle.putString("name", name);

        firebaseAnalytics.logEvent("gudak_skin_skin_complete", bundle);
    }

    /**
     * Settings events take no arguments, so an empty Bundle is sent.
     */
    public void gudak_setting_push() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_setting_push", bundle);
    }

    public void gudak_setting_sns() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_setting_sns", bundle);
    }

    public void gudak_setting_buy_bw() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_setting_buy_bw", bundle);
    }

    public void gudak_setting_restore_bw() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_setting_restore_bw", bundle);
    }

    public void gudak_setting_account() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_setting_account", bundle);
    }

    public void gudak_setting_terms() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_setting_terms", bundle);
    }

    /**
     * The yes and no answers are two separate event names, not one event with a mode parameter.
     */
    public void gudak_push_yes() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_push_yes", bundle);
    }

    public void gudak_push_no() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_push_no", bundle);
    }

    /**
     * Uses the same name key as the skin events.
     */
    public void gudak_sns_click(String name) {
        bundle = new Bundle();
        bundle.putString("name", name);

        firebaseAnalytics.logEvent("gudak_sns_click", bundle);
    }

    /**
     * The account events below carry no parameters.
     */
    public void gudak_account_logout() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_account_logout", bundle);
    }

    public void gudak_account_unsubscribe() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_account_unsubscribe", bundle);
    }

    public void gudak_account_change_pw() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_account_change_pw", bundle);
    }

    /**
     * The login and signup events carry no parameters.
     */
    public void gudak_login_login() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_login_login", bundle);
    }

    public void gudak_login_signup() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_login_signup", bundle);
    }

    public void gudak_login_forgot_pw() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_login_forgot_pw", bundle);
    }

    public void gudak_signup_signup() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_signup_signup", bundle);
    }

    public void gudak_signup_login() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_signup_login", bundle);
    }

    public void gudak_signup_terms_of_service() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_signup_terms_of_service", bundle);
    }

    public void gudak_signup_privacy_policy() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_signup_privacy_policy", bundle);
    }

    public void gudak_forgot_rest_pw() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_forgot_rest_pw", bundle);
    }

    public void gudak_forgot_login() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_forgot_login", bundle);
    }

    /**
     * Logged as gudak_unsubscribe, a different name from gudak_account_unsubscribe, so the two are
     * counted separately.
     */
    public void gudak_unsubscribe() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_unsubscribe", bundle);
    }

    /**
     * Separate from gudak_account_change_pw for the same reason.
     */
    public void gudak_change_password() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_change_password", bundle);
    }

    /**
     * Both this event and gudak_developing_film send the caller's name string under the name key.
     */
    public void gudak_reload_roll(String name) {
        bundle = new Bundle();
        bundle.putString("name", name);

        firebaseAnalytics.logEvent("gudak_reload_roll", bundle);
    }

    public void gudak_developing_film(String name) {
        bundle = new Bundle();
        bundle.putString("name", name);

        firebaseAnalytics.logEvent("gudak_developing_film", bundle);
    }

    /**
     * Uses the same url key as gudak_main_site_link, under a separate event name.
     */
    public void gudak_splash_link(String url) {
        bundle = new Bundle();
        bundle.putString("url", url);

        firebaseAnalytics.logEvent("gudak_splash_link", bundle);
    }

    /**
     * The ad events carry no parameters.
     */
    public void gudak_ad_cheer() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_ad_cheer", bundle);
    }

    /**
     * The reload and developing reward events differ only in event name.
     */
    public void gudak_ad_reward_reload() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_ad_reward_reload", bundle);
    }

    public void gudak_ad_reward_developing() {
        bundle = new Bundle();

        firebaseAnalytics.logEvent("gudak_ad_reward_developing", bundle);
    }
}
