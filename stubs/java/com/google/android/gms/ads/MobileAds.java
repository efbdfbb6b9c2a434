// Stand-in for Google Mobile Ads (not rebuilt: no ad service here): loads succeed and a shown ad
// plays through its callbacks and pays out; callbacks are posted to the main looper. A test may
// make the next load fail with failNextLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.function.Consumer;

public class MobileAds {
    private static Integer nextLoadFailure;

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener != null) {
            post(() -> listener.onInitializationComplete(new InitializationStatus() {
            }));
        }
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new VideoAd();
    }

    /** Test hook: the next ad load (of any kind) reports this error code instead of loading, once. */
    public static synchronized void failNextLoad(int errorCode) {
        nextLoadFailure = errorCode;
    }

    /** Used by the stand-in's ad classes: the code set by failNextLoad, or null; clears it. */
    public static synchronized Integer takeNextLoadFailure() {
        Integer failure = nextLoadFailure;
        nextLoadFailure = null;
        return failure;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class VideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;
        private boolean destroyed;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        /**
         * The ad unit id and request are ignored, so any id loads; the real SDK requests an ad for
         * that unit.
         */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            loaded = false;
            final Integer failure = takeNextLoadFailure();
            post(() -> {
                if (destroyed) {
                    return;
                }
                loaded = failure == null;
                if (listener == null) {
                    return;
                }
                if (failure == null) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(failure);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        /** Does nothing unless an ad is loaded; a loaded ad is shown once. */
        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            final RewardItem reward = new RewardItem() {
                @Override
                public String getType() {
                    return "reward";
                }
            };
            deliver(RewardedVideoAdListener::onRewardedVideoAdOpened);
            deliver(RewardedVideoAdListener::onRewardedVideoStarted);
            deliver(RewardedVideoAdListener::onRewardedVideoCompleted);
            deliver(l -> l.onRewarded(reward));
            deliver(RewardedVideoAdListener::onRewardedVideoAdClosed);
        }

        /**
         * Empty here, while the real rewarded video ad pauses and resumes with the activity.
         */
        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            destroyed = true;
            listener = null;
            loaded = false;
        }

        private void deliver(final Consumer<RewardedVideoAdListener> call) {
            post(() -> {
                if (!destroyed && listener != null) {
                    call.accept(listener);
                }
            });
        }
    }
}
