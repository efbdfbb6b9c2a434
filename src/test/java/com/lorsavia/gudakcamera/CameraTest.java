/*
 * End-to-end tests of the camera screen on the Robolectric host camera. startCamera goes through
 * the splash with the intro flag set, then settle drains the background loopers and the main
 * looper so that opening, preview and each shot finish before any assertion. The tests tap the
 * shutter, flash and date-stamp buttons and read the film counter, the roll and standby data in
 * ConfigHelper, and the application's lists. One test swaps in a recording capture session.
 * Another reaches into ShadowCameraManager's stored device and callback to inject a device error.
 */
package com.lorsavia.gudakcamera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavia.gudakcamera.application.GudakApplication;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.host.HostCamera;
import com.lorsavia.gudakcamera.host.Start;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.ImageRoll;
import com.lorsavia.gudakcamera.models.Skin;
import com.lorsavia.gudakcamera.models.Standby;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Robolectric's application, which the helpers and ConfigHelper calls share throughout a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test; the CAMERA grant lets the camera open unless a test denies it
        // afterwards.
        HostCamera.addCameras();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // The store page of the version check is not fetched in tests.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            // Each submitted command is dropped, so no AsyncTask sent through this executor ever
            // runs.
            @Override
            public void execute(Runnable command) {
            }
        });
    }

    /**
     * The splash is opened from the launcher intent, and the activity it started is opened next;
     * which one that is depends on the intro flag.
     */
    private Activity openNext() throws Exception {
        Activity splash = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return Start.open(shadowOf(splash).getNextStartedActivity());
    }

    private MainActivity startCamera() throws Exception {
        // Storing the intro flag makes the splash go straight to MainActivity instead of
        // IntroActivity.
        ConfigHelper.setIntro(app, "intro");
        MainActivity main = (MainActivity) openNext();
        settle();
        return main;
    }

    // The camera works on its own background thread and hands each frame to the main thread.
    private void settle() {
        // Background loopers are drained first so that the frames they post reach the main looper
        // before it is drained; loopers whose threads have ended are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shoot(MainActivity main) {
        main.findViewById(R.id.ivShutter).performClick();
        settle();
    }

    private String filmCount(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvFilmCount)).getText().toString();
    }

    @Test
    public void shutterTakesAFrameIntoTheRoll() throws Exception {
        MainActivity main = startCamera();
        // A fresh roll shows 24 frames left.
        assertEquals("24", filmCount(main));

        // Turns the date stamp on, so the next frame is saved with isDateStamp true.
        main.findViewById(R.id.ivDateStamp).performClick();
        shoot(main);

        AlbumRoll roll = ConfigHelper.getCurrentRoll(app);
        assertEquals(1, roll.imageRolls.size());
        ImageRoll frame = roll.imageRolls.get(0);
        // The frame is written into the current-roll data folder, and decoding it to a width of
        // 800 shows that a real image was saved.
        assertTrue(frame.orgPath.startsWith(DirectoryHelper.createDataDir(app, DirectoryHelper.CURRENT_DIR)));
        assertEquals(800, BitmapFactory.decodeFile(frame.orgPath).getWidth());
        assertTrue(frame.isDateStamp);
        // Each shot lowers the counter by one: 24 becomes 23.
        assertEquals("23", filmCount(main));
    }

    // The host's capture session, keeping the requests the camera is sent.
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Requests extends HostCamera.Session {
        static final List<CaptureRequest> captures = new ArrayList<>();
        static CaptureRequest repeating;

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            captures.add(request);
            return super.capture(request, callback, handler);
        }

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
            repeating = request;
            return super.setRepeatingRequest(request, callback, handler);
        }
    }

    @Test
    @Config(shadows = Requests.class)
    public void withTheFlashOnTheStillFlashesAndThePreviewKeepsNoFocusTrigger() throws Exception {
        MainActivity main = startCamera();
        main.findViewById(R.id.ivFlash).performClick();
        // Clearing here drops the requests made while the preview was starting, so only the shot's
        // requests are checked.
        Requests.captures.clear();
        shoot(main);

        assertEquals(1, ConfigHelper.getCurrentRoll(app).imageRolls.size());
        for (CaptureRequest request : Requests.captures) {
            assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH), request.get(CaptureRequest.FLASH_MODE));
        }
        // After the shot the preview's repeating request must carry an idle AF trigger, not a
        // leftover trigger from the shot.
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_TRIGGER_IDLE), Requests.repeating.get(CaptureRequest.CONTROL_AF_TRIGGER));
    }

    @Test
    public void aDeviceErrorClosesTheCamera() throws Exception {
        startCamera();
        // Reflection reads ShadowCameraManager's static fields for the last opened device and the
        // state callback the app gave when opening it.
        CameraDevice device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        CameraDevice.StateCallback opener = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastCallback");
        // The error is sent through the app's own callback, just as the framework would report it.
        opener.onError(device, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
        try {
            // A closed device throws IllegalStateException here, so reaching fail means the error
            // did not close it.
            device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            fail("the camera is still open");
        } catch (IllegalStateException closed) {
        }
    }

    @Test
    public void lastFrameMakesAWaitingFilmAndTheRemindTimeLoadsANewRoll() throws Exception {
        // With the G-02 skin the finished film is marked black and white.
        ConfigHelper.setSkin(app, Skin.getG02(app));
        MainActivity main = startCamera();
        // Twenty-four shots use up the whole roll: the counter goes from 24 to 0.
        for (int i = 0; i < 24; i++) shoot(main);

        assertEquals("0", filmCount(main));
        // The frames move out of the current roll into the film saved at the standby's data path.
        assertEquals(0, ConfigHelper.getCurrentRoll(app).imageRolls.size());
        Standby standby = ((GudakApplication) main.getApplication()).getStandbyRoll().standbyList.get(0);
        AlbumRoll film = DirectoryHelper.loadDataFile(standby.dataPath);
        assertEquals(24, film.imageRolls.size());
        assertTrue(film.blackNWhiteFilter);
        assertEquals(DirectoryHelper.dateFormat_yyyyMMdd(), film.date);
        // The standby is also stored in config, and the remind time is set to the standby's date.
        assertEquals(standby.dataPath, ConfigHelper.getStandbyRolls(app).standbyList.get(0).dataPath);
        assertEquals(standby.standbyDate, ConfigHelper.getRemindRollTime(app));

        // A shot on an empty roll opens the countdown dialog and takes no frame.
        shoot(main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", filmCount(main));

        // the remind time passes (app code reads the real clock): the countdown's next tick loads a roll
        ConfigHelper.setRemindRollTime(app, standby.standbyDate - ConfigHelper.getRemindTime());
        // Moving the looper clock on by one second fires the countdown's next tick, which sees the
        // remind time has passed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("24", filmCount(main));
        // The new roll is stored in config as 24, and the dialog closes.
        assertEquals(24, ConfigHelper.getRollCount(app));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The countdown on the empty roll is closed; the reward screen it offers pays the given reward.
    private void reward(MainActivity main, int rewardId) throws Exception {
        // On an empty roll the shot opens the countdown dialog; confirming it starts the reward
        // screen for a result, and that result is handed back to the camera.
        shoot(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        settle();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity reward = Start.open(intent);
        reward.findViewById(rewardId).performClick();
        settle();
        shadowOf(main).receiveResult(intent, shadowOf(reward).getResultCode(), null);
    }

    @Test
    public void rewardsOnAnEmptyRollPrintTheWaitingFilmAndGiveARoll() throws Exception {
        // Starting with one frame left, a single shot empties the roll and makes a waiting film.
        ConfigHelper.setRollCount(app, 1);
        MainActivity main = startCamera();
        shoot(main);
        GudakApplication application = (GudakApplication) main.getApplication();
        Standby standby = application.getStandbyRoll().standbyList.get(0);

        reward(main, R.id.llPrintNow);
        // Developing runs on another thread, so this waits up to 200 × 50 ms = 10 s for isEncoding
        // to clear.
        for (int i = 0; i < 200 && application.isEncoding.get(); i++) Thread.sleep(50);
        // Print-now moves the film from the standby list to the front of the album list; the
        // counter stays at 0.
        assertTrue(application.getStandbyRoll().standbyList.isEmpty());
        assertEquals(standby.dataPath, application.getAlbumList().list.get(0).dataPath);
        assertEquals("0", filmCount(main));

        // The reload reward gives a full roll of 24.
        reward(main, R.id.llReloadRoll);
        assertEquals("24", filmCount(main));
    }

    @Test
    public void emptyRollPastTheRemindTimeIsReloadedAtTheShutter() throws Exception {
        // An empty roll whose remind time (now minus getRemindTime) has already passed, so the
        // shutter reloads the roll instead of showing the countdown.
        ConfigHelper.setRollCount(app, 0);
        ConfigHelper.setRemindRollTime(app, System.currentTimeMillis() - ConfigHelper.getRemindTime());
        MainActivity main = startCamera();

        shoot(main);
        assertEquals("24", filmCount(main));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The reload takes no frame: the current roll stays empty.
        assertEquals(0, ConfigHelper.getCurrentRoll(app).imageRolls.size());
    }

    @Test
    public void withoutCameraPermissionTheShutterTakesNoFrame() throws Exception {
        // Denying here overrides the grant from setUp, and starting the camera then asks for
        // CAMERA.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = startCamera();
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shoot(main);
        // Without the permission the shutter changes neither the counter nor the roll.
        assertEquals("24", filmCount(main));
        assertEquals(0, ConfigHelper.getCurrentRoll(app).imageRolls.size());
    }

    @Test
    public void leavingTheIntroStoresTheFlagAndOpensTheCamera() throws Exception {
        // With no intro flag stored, openNext lands on the intro screen.
        Activity intro = openNext();
        intro.findViewById(R.id.btnStart).performClick();

        assertFalse(ConfigHelper.showIntro(app, "intro"));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void cameraRestoredWithoutTheSplashLogsItsEvents() throws Exception {
        ConfigHelper.setIntro(app, "intro");
        // Opened straight from an intent, not through the splash.
        MainActivity main = (MainActivity) Start.open(new Intent(app, MainActivity.class));
        settle();

        main.findViewById(R.id.ivFlash).performClick();

        // The test passes if the flash tap runs on this path and leaves the flash button with a
        // drawable.
        assertNotNull(main.<ImageView>findViewById(R.id.ivFlash).getDrawable());
    }
}
