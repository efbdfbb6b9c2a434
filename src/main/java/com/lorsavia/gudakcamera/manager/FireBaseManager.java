package com.lorsavia.gudakcamera.manager;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sets up Firebase Analytics with the application context at launch, before any event is logged.
 */
public class FireBaseManager {
    private static FireBaseManager instance;

    /**
     * Created lazily. Synchronized so that two threads cannot build two instances.
     */
    public synchronized static FireBaseManager getInstance() {
        if (instance == null) {
            instance = new FireBaseManager();
        }
        return instance;
    }

    public void initFireBaseAnalytics(Context context) {
        // The application context is used so that analytics never holds on to an Activity.
        FirebaseAnalytics.getInstance(context.getApplicationContext());
    }
}
