// Stand-in for Google Mobile Ads (not rebuilt: no ad service here): a single-use rewarded ad.
// A load succeeds unless a test called MobileAds.failNextLoad; show() opens, pays out and closes.
// Callbacks are posted to the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    /** Reported to onRewardedAdFailedToShow when show() is called without a loaded ad. */
    private static final int NOT_LOADED = 1;

    private boolean loaded;

    /**
     * Context and ad unit id are dropped, so any id loads; the real RewardedAd loads from that
     * unit.
     */
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        loaded = false;
        final Integer failure = MobileAds.takeNextLoadFailure();
        post(() -> {
            loaded = failure == null;
            if (callback == null) {
                return;
            }
            if (failure == null) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(failure);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            post(() -> callback.onRewardedAdFailedToShow(NOT_LOADED));
            return;
        }
        loaded = false;
        final RewardItem reward = new RewardItem() {
        };
        post(callback::onRewardedAdOpened);
        post(() -> callback.onUserEarnedReward(reward));
        post(callback::onRewardedAdClosed);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
