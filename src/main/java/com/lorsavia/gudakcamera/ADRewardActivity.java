/*
 * Offers two rewarded ads, one for printing (the developing-film unit) and one for reloading a
 * roll, and reports the one the user earned as RESULT_REWARD_PRINT or RESULT_REWARD_ROLL. onCreate
 * parses the skin from the SKIN extra and creates both ads through createAndLoadRewardedAd; debug
 * builds use the skin's test unit for both. The load callbacks, onClick and failedAds share
 * progressDialog and the two ad fields. A tap shows a loaded ad, or else retries an ad whose load
 * failed and waits behind a dialog. Closing an ad replaces it with a new load, and earning a
 * reward sets the result and finishes.
 */
package com.lorsavia.gudakcamera;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.models.Skin;

import java.util.HashMap;
import java.util.Map;

public class ADRewardActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ADRewardActivity";
    public static final String SKIN_DATA = "SKIN";
    /**
     * The codes are negative, so they stay clear of RESULT_OK (-1) and RESULT_CANCELED (0). Exit
     * sets no result, so the caller then sees RESULT_CANCELED.
     */
    public static final int RESULT_REWARD_ROLL = -98;
    public static final int RESULT_REWARD_PRINT = -97;
    public static final int RESULT_EXIT = -99;

    private Skin skin;
    private RewardedAd rewardedAd_roll;
    private RewardedAd rewardedAd_print;
    /**
     * One dialog serves both buttons, and whichever ad's load callback fires first dismisses it.
     */
    private ProgressDialog progressDialog;
    // Ads whose load failed with no tap waiting, with their unit ids, to load again at the next tap.
    private final Map<RewardedAd, String> failedAds = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_ad_reward);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(
                Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));

        ((TextView) findViewById(R.id.tvReloadRoll)).setTypeface(
                Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));

        ((TextView) findViewById(R.id.tvPrintNow)).setTypeface(
                Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));

        findViewById(R.id.llReloadRoll).setOnClickListener(this);
        findViewById(R.id.llPrintNow).setOnClickListener(this);

        findViewById(R.id.ibExit).setOnClickListener(this);

        skin = ConfigHelper.jsonToSkin(getApplicationContext(), getIntent().getStringExtra(SKIN_DATA));

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // In debug builds both fields load the same test unit, but each stays a separate
        // RewardedAd with its own callback.
        if(LogHelper.DEBUG()){
            rewardedAd_print = createAndLoadRewardedAd(skin.ad_id_reward_test);
            rewardedAd_roll = createAndLoadRewardedAd(skin.ad_id_reward_test);
        }else {
            rewardedAd_print = createAndLoadRewardedAd(skin.ad_id_reward_developing_film);
            rewardedAd_roll = createAndLoadRewardedAd(skin.ad_id_reward_reload_roll);
        }
    }

    /**
     * Each call creates a new RewardedAd and starts its load; every retry makes a new object. The
     * caller must store the return value in rewardedAd_print or rewardedAd_roll, because the
     * failure path and onClick compare against those fields.
     */
    public RewardedAd createAndLoadRewardedAd(String ad_id){
        // Use an activity context to create the rewarded ad.
        RewardedAd rewardedAd = new RewardedAd(this,
                ad_id);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                LogHelper.writeLogInfo(TAG, "onRewardedAdLoaded");

                // The loaded ad is not shown here. The waiting dialog is dismissed, and the user
                // taps the button again to see the ad.
                if(progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                LogHelper.writeLogInfo(TAG, "onRewardedAdFailedToLoad");

                // A tap waiting on a load gets its dialog dismissed, and the failed ad is loaded
                // again so that the next tap can show it.
                if(progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                    // rewardedAd is the object this callback was built for, and comparing it with
                    // the print field picks the field that gets the replacement. For example, a
                    // print ad that fails while the dialog is up becomes a new print ad with the
                    // same ad_id. Any ad that isn't the print field's is treated as the roll ad.
                    if (rewardedAd == rewardedAd_print) {
                        rewardedAd_print = createAndLoadRewardedAd(ad_id);
                    } else {
                        rewardedAd_roll = createAndLoadRewardedAd(ad_id);
                    }
                } else {
                    // With no tap waiting, the retry is put off until the user taps that ad's
                    // button.
                    failedAds.put(rewardedAd, ad_id);
                }
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        return rewardedAd;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibExit:{
                finish();
                break;
            }
            case R.id.llPrintNow:{
                // A loaded print ad is shown with a callback that reports the print reward;
                // otherwise the else branch waits for a load.
                if (rewardedAd_print.isLoaded()) {


                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                            super.onRewardedAdOpened();
                            LogHelper.writeLogInfo(TAG, "onRewardedAdOpened");
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            super.onRewardedAdClosed();
                            // Ad closed.

                            if(LogHelper.DEBUG()){
                                rewardedAd_print = createAndLoadRewardedAd(skin.ad_id_reward_test);
                            }else {
                                // Each close replaces the print ad with a new load, so the next
                                // tap finds a fresh ad. The unit follows the same debug rule as
                                // onCreate.
                                rewardedAd_print = createAndLoadRewardedAd(skin.ad_id_reward_developing_film);
                            }

                            LogHelper.writeLogInfo(TAG, "onRewardedAdClosed");
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            super.onRewardedAdFailedToShow(errorCode);
                            // Ad failed to display.
                            LogHelper.writeLogInfo(TAG, "onRewardedAdFailedToShow");
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                            LogHelper.writeLogInfo(TAG, "onUserEarnedReward print");

                            EventHelper.getInstance().gudak_ad_reward_developing();

                            // The result and finish() come straight from the reward event, without
                            // waiting for the ad to close.
                            setResult(RESULT_REWARD_PRINT);
                            finish();
                        }
                    };
                    rewardedAd_print.show(ADRewardActivity.this, adCallback);
                } else {
                    // If this ad's earlier load failed with no tap waiting, a new ad for the
                    // stored unit replaces it, and removing the map entry means one failure gives
                    // one retry. An ad still loading is left alone, and the dialog waits for its
                    // callback.
                    if (failedAds.containsKey(rewardedAd_print)) rewardedAd_print = createAndLoadRewardedAd(failedAds.remove(rewardedAd_print));
                    progressDialog = ProgressDialog.show(ADRewardActivity.this, "",
                            "please wait...", true);
                    LogHelper.writeLogInfo(TAG, "The rewarded ad wasn't loaded yet.");
                }
                break;
            }
            case R.id.llReloadRoll:{
                if (rewardedAd_roll.isLoaded()) {
                    // This follows the same flow as the print button, with the roll unit and
                    // RESULT_REWARD_ROLL.
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                            super.onRewardedAdOpened();
                            LogHelper.writeLogInfo(TAG, "onRewardedAdOpened");
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            super.onRewardedAdClosed();
                            // Ad closed.

                            if(LogHelper.DEBUG()){
                                rewardedAd_roll = createAndLoadRewardedAd(skin.ad_id_reward_test);
                            }else {
                                // The roll ad is replaced on each close, with the same debug rule
                                // for its unit as in onCreate.
                                rewardedAd_roll = createAndLoadRewardedAd(skin.ad_id_reward_reload_roll);
                            }

                            LogHelper.writeLogInfo(TAG, "onRewardedAdClosed");
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            super.onRewardedAdFailedToShow(errorCode);
                            // Ad failed to display.
                            LogHelper.writeLogInfo(TAG, "onRewardedAdFailedToShow");
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                            LogHelper.writeLogInfo(TAG, "onUserEarnedReward Roll");

                            EventHelper.getInstance().gudak_ad_reward_reload();

                            // RESULT_REWARD_ROLL is set before finishing, so the caller can tell
                            // this reward from the print reward (-97).
                            setResult(RESULT_REWARD_ROLL);
                            finish();
                        }
                    };
                    rewardedAd_roll.show(ADRewardActivity.this, adCallback);
                } else {
                    // As with the print button, a roll ad that failed earlier is replaced before
                    // the dialog goes up, so the dialog has a load to wait on.
                    if (failedAds.containsKey(rewardedAd_roll)) rewardedAd_roll = createAndLoadRewardedAd(failedAds.remove(rewardedAd_roll));
                    progressDialog = ProgressDialog.show(ADRewardActivity.this, "",
                            "please wait...", true);
                    LogHelper.writeLogInfo(TAG, "The rewarded ad wasn't loaded yet.");
                }
                break;
            }
        }
    }
}
