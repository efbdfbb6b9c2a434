package com.lorsavia.gudakcamera;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;

/**
 * Shown when the rewarded video failed to load: the reward is passed on to the caller with a
 * cheer instead of a video; the exit returns without it.
 */
public class ADFailedActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Result code the caller checks for the cheer path. The exit sets no result, so the caller
     * gets the default RESULT_CANCELED and no reward.
     */
    public static final int RESULT_REWARD = -98;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_ad_failed);

        findViewById(R.id.ibExit).setOnClickListener(this);
        findViewById(R.id.btnCheer).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCheer:
                // The event is logged before the result is set and the screen closes, so it is
                // recorded whatever the caller does with the reward.
                EventHelper.getInstance().gudak_ad_cheer();

                setResult(RESULT_REWARD);
                finish();
                break;
            case R.id.ibExit:
                finish();
                break;
            default:
                break;
        }
    }
}
