/*
 * Keeps the set of owned product ids in a private preferences file. The set is read back as a map
 * and grown one id at a time. The single shared instance holds no state of its own.
 */
package com.lorsavia.gudakcamera.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The in-app products the store reports as owned, kept in preferences.
 */
public class InAppManager {
    private static final String PREFERENCES_KEY = "in_app_purchase";

    private static InAppManager instance;

    public synchronized static InAppManager getInstance() {
        if (instance == null) {
            instance = new InAppManager();
        }
        return instance;
    }

    /**
     * Owned products by product id.
     */
    public HashMap<String, Boolean> getInAppPurchaseMap(Context context) {
        HashMap<String, Boolean> map = new HashMap<>();
        // Each stored id maps to true, so a missing key means not owned; with no saved set the map
        // is empty.
        for (String productId : preferences(context).getStringSet(PREFERENCES_KEY, new HashSet<String>())) {
            map.put(productId, true);
        }
        return map;
    }

    public void setInAppPurchase(Context context, String productId) {
        // A new set is built instead of editing one read from preferences; adding an id already
        // present leaves the set unchanged.
        Set<String> owned = new HashSet<>(getInAppPurchaseMap(context).keySet());
        owned.add(productId);
        // commit writes synchronously, so the id is saved before this method returns.
        preferences(context).edit().putStringSet(PREFERENCES_KEY, owned).commit();
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }
}
