/*
 * Robolectric tests of three features. First, the SNS screen's Facebook link: it starts an https
 * link until the package manager reports a launchable Facebook activity, and then it starts an fb
 * link. Second, the WeChat screen's saving of a QR image: on success it writes a JPEG under
 * Pictures/Gudak and toasts that path, and on failure it toasts "Saving failed.". Third,
 * RemindGudakReceiver: with push on and the reminder time already past, it posts a notification
 * only when the roll count is not zero.
 */
package com.lorsavia.gudakcamera;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.lorsavia.gudakcamera.broadcast.RemindGudakReceiver;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SnsReminderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void snsLinksOpenTheAppOrATabAndWechatSavesTheQrAsJpeg() throws Exception {
        // Start.open builds the activity through setup() and then lets the main looper run 2.5 s,
        // so work the screen posts at start has already run.
        Activity sns = Start.open(new Intent(app, SNSActivity.class));
        sns.findViewById(R.id.llFacebook).performClick();
        assertEquals("https", shadowOf(sns).getNextStartedActivity().getData().getScheme());

        // Declaring this component with a MAIN/LAUNCHER intent filter makes the package manager
        // report a launchable Facebook activity, and the test expects the same click to switch
        // from an https link to an fb one.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(facebook);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(facebook, launcher);
        sns.findViewById(R.id.llFacebook).performClick();
        assertEquals("fb", shadowOf(sns).getNextStartedActivity().getData().getScheme());

        sns.findViewById(R.id.llWechat).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so each assertion
        // sees only the activity started by the click just before it.
        Activity wechat = Start.open(shadowOf(sns).getNextStartedActivity());
        wechat.findViewById(R.id.ibOfficial).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Gudak/Gudak_Wechat_Official.jpg");
        FileInputStream in = new FileInputStream(saved);
        // A JPEG file begins with the start-of-image marker 0xFF 0xD8, so these two bytes check
        // the format rather than only that a file exists.
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Pictures/Gudak/Gudak_Wechat_Official.jpg"));
    }

    @Test
    public void wechatSaveThatCannotWriteSaysSo() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file named Gudak is put where the picture folder would go, so the save cannot
        // create that folder and has to take its failure path.
        assertTrue(new File(pictures, "Gudak").createNewFile());
        Activity wechat = Start.open(new Intent(app, WechatActivity.class));
        wechat.findViewById(R.id.ibCommunity).performClick();
        assertEquals("Saving failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reminderIsPostedOnlyWithFramesLeft() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ConfigHelper.setPush(app, true);
        // The reminder time is 1000 ms in the past and push stays on for both broadcasts, so the
        // roll count is the only input that differs between the two cases.
        ConfigHelper.setRemindGudakTime(app, System.currentTimeMillis() - 1000);

        ConfigHelper.setRollCount(app, 0);
        app.sendBroadcast(new Intent(app, RemindGudakReceiver.class));
        // The broadcast is delivered on the main looper, so the looper has to idle before the
        // notification manager is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A size of 0 means nothing was posted while the roll count is 0.
        assertEquals(0, shadowOf(manager).size());

        ConfigHelper.setRollCount(app, 10);
        app.sendBroadcast(new Intent(app, RemindGudakReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // This reads the notification posted under id 3, and the assertion requires its content
        // intent to target SplashActivity.
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
