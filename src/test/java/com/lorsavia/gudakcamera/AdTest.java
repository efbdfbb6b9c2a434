/*
 * Robolectric tests of the ad screens when an ad load fails. Each test queues failures with
 * MobileAds.failNextLoad, builds a screen, taps its buttons and drains the main looper so queued
 * callbacks run. It then checks the wait dialog, the activity started for a result, or the result
 * code the screen set. failedAdAnswered links the reload screen to ADFailedActivity: it builds the
 * failed screen from the started intent and hands its result code back through receiveResult,
 * because Robolectric passes no results between activities on its own.
 */
package com.lorsavia.gudakcamera;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.lorsavia.gudakcamera.enums.ActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Opens the reload screen with a failing load, taps Watch and answers ADFailedActivity with
     * the result its button gives; returns the reload screen.
     */
    private Activity failedAdAnswered(int buttonId) {
        MobileAds.failNextLoad(3);
        Activity reload = Robolectric.buildActivity(ADReloadActivity.class).setup().get();
        // The looper is drained before Watch is tapped, so the failing load reports first; this is
        // the reverse of the order in the first test.
        shadowOf(Looper.getMainLooper()).idle();
        reload.findViewById(R.id.llWatch).performClick();

        // Holds the intent and request code given to startActivityForResult; the request code must
        // equal ActivityType.AD_Failed's value.
        ShadowActivity.IntentForResult started = shadowOf(reload).getNextStartedActivityForResult();
        assertEquals(ADFailedActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(ActivityType.AD_Failed.getValue(), started.requestCode);

        // The failed screen is built from the very intent the reload screen sent, so it sees the
        // same extras.
        ActivityController<ADFailedActivity> failed = Robolectric.buildActivity(ADFailedActivity.class, started.intent).setup();
        failed.get().findViewById(buttonId).performClick();
        assertTrue(failed.get().isFinishing());
        // The failed screen's result code reaches the reload screen's result handler with null
        // data; it stands in for the framework's delivery.
        shadowOf(reload).receiveResult(started.intent, shadowOf(failed.get()).getResultCode(), null);
        return reload;
    }

    @Test
    public void watchTappedBeforeAFailedLoadEndsTheWaitAndOffersTheFailedScreen() {
        // Each screen with a Watch button is built fresh, so the failing loads are queued again on
        // every pass.
        for (Class<? extends Activity> type : Arrays.asList(ADReloadActivity.class, ADSkinChangeActivity.class)) {
            MobileAds.failNextLoad(3);
            // Only create() runs, and the tap comes before any idling, so Watch is pressed before
            // the queued load callbacks can run.
            Activity screen = Robolectric.buildActivity(type).create().get();
            screen.findViewById(R.id.llWatch).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(ADFailedActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void rewardTappedBeforeOrAfterAFailedLoadEndsTheWaitAndReloadsTheAd() {
        // With tapFirst true the tap comes before the failure is delivered; with false the looper
        // is drained first, so the failure is already in.
        for (boolean tapFirst : new boolean[]{true, false}) {
            MobileAds.failNextLoad(3);
            Activity reward = Robolectric.buildActivity(ADRewardActivity.class).create().get();
            if (!tapFirst) shadowOf(Looper.getMainLooper()).idle();
            reward.findViewById(R.id.llPrintNow).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // The second tap, after the wait has closed, must finish the reward flow with
            // RESULT_REWARD_PRINT.
            reward.findViewById(R.id.llPrintNow).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ADRewardActivity.RESULT_REWARD_PRINT, shadowOf(reward).getResultCode());
        }
    }

    @Test
    public void failedVideoPassesTheCheerRewardOnAndExitGivesNone() {
        Activity cheered = failedAdAnswered(R.id.btnCheer);
        assertTrue(cheered.isFinishing());
        assertEquals(ADReloadActivity.RESULT_REWARD, shadowOf(cheered).getResultCode());

        // The exit button passes no reward, so the reload screen ends with RESULT_CANCELED.
        Activity exited = failedAdAnswered(R.id.ibExit);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exited).getResultCode());
    }
}
