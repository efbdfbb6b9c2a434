/*
 * Offers one rewarded video for the skin's ad_id_reload_roll unit and tells the caller, through
 * the activity result, whether the user earned it. onCreate parses the skin from the SKIN extra
 * and starts the load. The listener callbacks and onClick share isFailed, isReward and
 * progressDialog to decide what a Watch tap does: show a loaded ad, wait behind a dialog for a
 * pending load, or, after a failed load, open ADFailedActivity and pass on its RESULT_REWARD. A
 * reward sets the result at once, and the activity finishes when the ad closes; a close without a
 * reward starts a fresh load.
 */
package com.lorsavia.gudakcamera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lorsavia.gudakcamera.enums.ActivityType;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.models.Skin;

public class ADReloadActivity extends AppCompatActivity implements View.OnClickListener,
        RewardedVideoAdListener {
    private static final String TAG = "ADReloadActivity";
    public static final String SKIN_DATA = "SKIN";
    /**
     * The result codes are negative, so they stay clear of the framework's RESULT_OK (-1) and
     * RESULT_CANCELED (0). Exit sets no result, so the caller sees RESULT_CANCELED unless
     * onRewarded ran first.
     */
    public static final int RESULT_REWARD = -98;
    public static final int RESULT_EXIT = -99;

    private Skin skin;
    private RewardedVideoAd mRewardedVideoAd;
    private ProgressDialog progressDialog;
    /**
     * Only a failed load sets this, and nothing in this class clears it, so from then on every
     * Watch tap goes to ADFailedActivity.
     */
    private boolean isFailed = false;
    /**
     * Only onRewarded sets this. onRewardedVideoAdClosed reads it to choose between finishing and
     * loading another ad.
     */
    private boolean isReward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_ad_reload);

        findViewById(R.id.ibExit).setOnClickListener(this);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(
                Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));
        ((TextView) findViewById(R.id.tvSubTitle)).setTypeface(
                Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));

        findViewById(R.id.llWatch).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvWatch)).setTypeface(
                Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf"));

        // The skin supplies the ad unit id, which both this first load and the reload on close
        // read.
        skin = ConfigHelper.jsonToSkin(getApplicationContext(), getIntent().getStringExtra(SKIN_DATA));

        mRewardedVideoAd =
                MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(skin.ad_id_reload_roll,
                new AdRequest.Builder().build());
    }

    @Override
    protected void onResume() {
        // The SDK instance is told of each resume, pause and destroy, so it follows the activity's
        // lifecycle.
        mRewardedVideoAd.resume(this);
        super.onResume();

        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibExit: {
                finish();
                break;
            }
            case R.id.llWatch: {
                // A Watch tap has three outcomes: after a failed load it hands off to
                // ADFailedActivity, with a loaded ad it shows the ad, and otherwise it waits
                // behind a dialog.
                if(isFailed){
                    Intent intent = new Intent(getApplicationContext(),
                            ADFailedActivity.class);
                    startActivityForResult(intent, ActivityType.AD_Failed.getValue());
                }else {
                    if (mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show();
                    } else {
                        // A non-null progressDialog marks a tap that is waiting on the load.
                        // onRewardedVideoAdLoaded then shows the ad, and
                        // onRewardedVideoAdFailedToLoad sends the tap on to ADFailedActivity.
                        progressDialog = ProgressDialog.show(ADReloadActivity.this, "",
                                "please wait...", true);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_REWARD from ADFailedActivity is passed on to this activity's caller; any
        // other result leaves the user on this screen.
        if(ActivityType.ConvertInt(requestCode) == ActivityType.AD_Failed){
            if(resultCode == RESULT_REWARD){
                setResult(RESULT_REWARD);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        LogHelper.writeLogInfo(TAG, "onRewarded " + reward.getType());
        // The result is set at the reward event rather than on close, so it already stands
        // whenever the activity ends.
        setResult(RESULT_REWARD);
        isReward = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        LogHelper.writeLogInfo(TAG, "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        LogHelper.writeLogInfo(TAG, "onRewardedVideoAdClosed");

        if(isReward){
            finish();
        }else {
            // An ad closed without a reward is replaced by a fresh load of the same unit, so the
            // next Watch tap has something to show.
            mRewardedVideoAd =
                    MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            mRewardedVideoAd.loadAd(skin.ad_id_reload_roll,
                    new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        LogHelper.writeLogInfo(TAG, "onRewardedVideoAdFailedToLoad " + errorCode);
        isFailed = true;

        // A tap already waiting on this load gets its dialog dismissed and goes on to
        // ADFailedActivity, as a Watch tap after the failure does.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            onClick(findViewById(R.id.llWatch));
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        LogHelper.writeLogInfo(TAG, "onRewardedVideoAdLoaded");

        // With no tap waiting, the loaded ad stays ready for onClick's isLoaded check.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        LogHelper.writeLogInfo(TAG, "onRewardedVideoAdOpened");

    }

    @Override
    public void onRewardedVideoStarted() {
        LogHelper.writeLogInfo(TAG, "onRewardedVideoStarted");

    }

    @Override
    public void onRewardedVideoCompleted() {
        LogHelper.writeLogInfo(TAG, "onRewardedVideoCompleted");
    }

}
