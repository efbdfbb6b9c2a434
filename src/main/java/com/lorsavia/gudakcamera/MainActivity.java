/*
 * The camera screen of a film-style camera. The remaining frame count lives in ConfigHelper, and
 * each shutter press captures through Camera2Preview: the JPEG is written on the camera thread,
 * then the UI thread appends the frame to the current roll and decrements the count. When the
 * count reaches zero the roll is stored as a waiting film with GudakApplication and an empty roll
 * takes its place. A press at zero opens the remind dialog, which reloads the count or leads to
 * rewarded ads. Skins supply every image and sound and are reapplied on each resume, and leaving a
 * partly used roll schedules a reminder alarm.
 */
package com.lorsavia.gudakcamera;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorsavia.gudakcamera.application.GudakApplication;
import com.lorsavia.gudakcamera.broadcast.RemindGudakReceiver;
import com.lorsavia.gudakcamera.dialogs.RemindDialog;
import com.lorsavia.gudakcamera.enums.ActivityType;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;
import com.lorsavia.gudakcamera.helper.FacebookHelper;
import com.lorsavia.gudakcamera.helper.ImageHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.helper.VersionHelper;
import com.lorsavia.gudakcamera.layouts.AutoFitTextureView;
import com.lorsavia.gudakcamera.layouts.Camera2Preview;
import com.lorsavia.gudakcamera.models.AlbumRoll;
import com.lorsavia.gudakcamera.models.ImageRoll;
import com.lorsavia.gudakcamera.models.Skin;
import com.lorsavia.gudakcamera.models.Standby;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The camera screen: the shutter takes a frame into the current roll, the last frame turns the roll
 * into a waiting film, and an empty roll is reloaded after the remind time.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tag for the error log written when a frame can't be saved.
     */
    private static final String TAG = "MainActivity";

    // a started roll is reminded of a day after the camera was left
    private static final long REMIND_GUDAK_TIME = 24 * 60 * 60 * 1000l;

    /**
     * Owns the camera device and its preview: opened by onResume and openCamera, closed by
     * onPause, and closed then reopened on a lens switch.
     */
    private Camera2Preview camera2Preview;
    /**
     * Holds the skin's sounds; the three ids below index into it and are replaced on every
     * setSkin.
     */
    private SoundPool sound_pool;
    /**
     * Read in setSkin; every image path, sound file and site link used below comes from it.
     */
    private Skin skin;

    private ImageView ivCamera;
    private ImageView ivShutter;
    private ImageView ivFlash;
    private ImageView ivIso;
    private ImageView ivDateStamp;
    private ImageView ivFilmCountLeft;
    private ImageView ivFilmCountRight;
    private ImageView ivAlbum;
    private ImageView ivSiteLink;
    private TextView tvFilmCount;

    /**
     * Session-only settings: the lens, flash and ISO start at back, off and auto on each creation,
     * while the date stamp is persisted through ConfigHelper.
     */
    private int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * Index from 0 to 3 into isoImage's array, matching the value passed to setISOSetting.
     */
    private int iSOSetting = 0;
    private boolean isFlash = false;

    /**
     * SoundPool ids of the current skin's sounds; 0 until setSkin loads them.
     */
    private int sound_flash = 0;
    private int sound_wind = 0;
    private int sound_reload = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageHelper.init(getApplicationContext());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_main);

        DeviceHelper.setDeviceInfo(this);

        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivShutter = (ImageView) findViewById(R.id.ivShutter);
        ivFlash = (ImageView) findViewById(R.id.ivFlash);
        ivIso = (ImageView) findViewById(R.id.ivIso);
        ivDateStamp = (ImageView) findViewById(R.id.ivDateStamp);
        ivFilmCountLeft = (ImageView) findViewById(R.id.ivFilmCountLeft);
        ivFilmCountRight = (ImageView) findViewById(R.id.ivFilmCountRight);
        ivAlbum = (ImageView) findViewById(R.id.ivAlbum);
        ivSiteLink = (ImageView) findViewById(R.id.ivSiteLink);
        tvFilmCount = (TextView) findViewById(R.id.tvFilmCount);

        ivShutter.setOnClickListener(this);
        ivFlash.setOnClickListener(this);
        ivIso.setOnClickListener(this);
        ivDateStamp.setOnClickListener(this);
        ivAlbum.setOnClickListener(this);
        ivSiteLink.setOnClickListener(this);
        findViewById(R.id.ivLens).setOnClickListener(this);
        findViewById(R.id.ivSkin).setOnClickListener(this);
        findViewById(R.id.ivSetting).setOnClickListener(this);

        AutoFitTextureView textureView = (AutoFitTextureView) findViewById(R.id.textureView);
        // Fixes the preview to a 3:4 frame.
        textureView.setAspectRatio(3, 4);
        camera2Preview = new Camera2Preview(this, textureView);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Large-heap limit in bytes: a large memory class of 512 MB gives 512 × 1024 × 1024 =
        // 536,870,912.
        camera2Preview.setLargeHeapSize(activityManager.getLargeMemoryClass() * 1024 * 1024);

        sound_pool = new SoundPool(8, AudioManager.STREAM_SYSTEM, 0);

        // Camera2Preview opens the device only once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 0);
        }

        // The check runs asynchronously, and its dialog appears only if a newer version is
        // reported.
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceHelper.setFullScreen(this, true);

        // The skin may have been changed on the skin screen.
        setSkin();
        // The count is redrawn from ConfigHelper each time the screen comes back.
        updateFilmCount();

        // The preview is resumed before openCamera opens the device on the chosen lens.
        camera2Preview.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity pauses, so other apps can open it.
        camera2Preview.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Frames are left on a started roll: a notification reminds of it later.
        int rollCount = ConfigHelper.getRollCount(getApplicationContext());
        // Only a started roll triggers a reminder: if the maximum were 24, counts 1 to 23 schedule
        // one, while 0 (roll finished) and 24 (nothing taken) do not.
        if (rollCount > 0 && rollCount < ConfigHelper.getMaxRollCount()) {
            // One day ahead, 24 × 60 × 60 × 1000 = 86,400,000 ms after the camera is left.
            long remindTime = System.currentTimeMillis() + REMIND_GUDAK_TIME;
            ConfigHelper.setRemindGudakTime(getApplicationContext(), remindTime);

            Intent intent = new Intent(getApplicationContext(), RemindGudakReceiver.class);
            // Request code 0 and FLAG_UPDATE_CURRENT give the same PendingIntent on every stop, so
            // each new alarm replaces the earlier one instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at the wall-clock time even while the device sleeps.
            alarmManager.set(AlarmManager.RTC_WAKEUP, remindTime, pendingIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the pool and its loaded sounds before the activity goes.
        sound_pool.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShutter:
                shutter();
                break;
            case R.id.ivFlash:
                // The overlay shows the state: the skin's flash image when on, nothing when off.
                isFlash = !isFlash;
                EventHelper.getInstance().gudak_main_flash(isFlash);
                FacebookHelper.getInstance(getApplicationContext()).logMain_flashEvent(isFlash);

                camera2Preview.setCameraFlash(isFlash);
                ivFlash.setImageBitmap(isFlash ? skinImage(skin.main_flash) : null);
                break;
            case R.id.ivIso:
                // auto -> 100 -> 400 -> 800 -> auto
                iSOSetting = (iSOSetting + 1) % 4;
                EventHelper.getInstance().gudak_main_iso(iSOSetting);

                camera2Preview.setISOSetting(iSOSetting);
                ivIso.setImageBitmap(skinImage(isoImage()));
                break;
            case R.id.ivDateStamp:
                // Flips the persisted setting, so it survives restarts and is read again by
                // addFrame for each new frame.
                boolean dateStamp = !ConfigHelper.getDateStamp(getApplicationContext());
                EventHelper.getInstance().gudak_main_date_stamp(dateStamp);
                FacebookHelper.getInstance(getApplicationContext()).logMain_date_stampEvent(dateStamp);

                ConfigHelper.setDateStamp(getApplicationContext(), dateStamp);
                ivDateStamp.setImageBitmap(dateStamp ? null : skinImage(skin.main_datestamp_mask));
                break;
            case R.id.ivLens:
                lensFacing = lensFacing == CameraCharacteristics.LENS_FACING_BACK ?
                        CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
                // The open camera is closed before the other lens opens, and the body image
                // switches to the matching front or back art.
                camera2Preview.onPause();
                openCamera();
                ivCamera.setImageBitmap(skinImage(cameraImage()));
                break;
            case R.id.ivAlbum:
                EventHelper.getInstance().gudak_main_press();
                FacebookHelper.getInstance(getApplicationContext()).logMain_pressEvent();

                startActivity(new Intent(MainActivity.this, AlbumListActivity.class));
                break;
            case R.id.ivSkin:
                EventHelper.getInstance().gudak_main_skin_change();

                startActivity(new Intent(MainActivity.this, SkinActivity.class));
                break;
            case R.id.ivSetting:
                EventHelper.getInstance().gudak_main_setting();

                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            case R.id.ivSiteLink:
                EventHelper.getInstance().gudak_main_site_link(skin.site_link);

                // Opens the skin's link in whatever app handles it; setSkin hides the button when
                // the link is blank.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(skin.site_link)));
                break;
            default:
                break;
        }
    }

    private void openCamera() {
        // The orientation is set only when openCamera reports success.
        if (camera2Preview.openCamera(lensFacing)) {
            // After layout, so the preview transform uses the view's size.
            ivCamera.post(new Runnable() {
                @Override
                public void run() {
                    camera2Preview.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
                }
            });
        }
    }

    private void shutter() {
        int rollCount = ConfigHelper.getRollCount(getApplicationContext());
        // A press on an empty roll takes no picture and shows the remind dialog instead.
        if (rollCount == 0) {
            showRemind();
            return;
        }

        EventHelper.getInstance().gudak_main_shutter(rollCount);
        FacebookHelper.getInstance(getApplicationContext()).logMain_shutterEvent(rollCount);
        if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            EventHelper.getInstance().gudak_selfie_shutter();
        } else {
            EventHelper.getInstance().gudak_default_shutter();
        }

        // The shutter-down image and flash sound come at once; addFrame restores the shutter image
        // on success and onCaptureError does so on failure.
        ivShutter.setImageBitmap(skinImage(skin.main_shutter_down));
        sound_pool.play(sound_flash, 1.0f, 1.0f, 0, 0, 1.0f);

        camera2Preview.takePicture(new Camera2Preview.Camera2PreviewCallback() {
            @Override
            public void onCaptureError() {
                // May run on the camera thread, so the image change is posted to the UI thread.
                FacebookHelper.getInstance(getApplicationContext()).errorMain_shutterEvent("onCaptureError");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ivShutter.setImageBitmap(skinImage(skin.main_shutter));
                    }
                });
            }

            // Runs on the camera's background thread.
            @Override
            public void onCaptureCompleted(ImageReader imageReader) {
                // Read when the capture completes, before the file is written, and kept as the
                // frame's date stamp.
                final long shotTime = System.currentTimeMillis();
                try {
                    // The file is written here, off the UI thread; only the roll update, which
                    // touches ConfigHelper state and views, is posted to the UI thread.
                    final String path = saveFrame(imageReader);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addFrame(path, shotTime);
                        }
                    });
                } catch (IOException e) {
                    LogHelper.writeLogError(TAG, e.getLocalizedMessage());
                    // A failed write is handled like a capture error: the shutter image is
                    // restored and no frame is counted.
                    onCaptureError();
                }
                // Reached after both a success and a caught write failure, so the preview can take
                // the next picture.
                camera2Preview.releasePicture();
            }
        });
    }

    /**
     * Writes the captured JPEG to a new file of the current roll's directory.
     */
    private String saveFrame(ImageReader imageReader) throws IOException {
        // For a JPEG image, plane 0 carries the whole compressed file, which is copied out into a
        // byte array.
        Image image = imageReader.acquireLatestImage();
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // The reader holds one image, so it is closed before the next capture.
        image.close();

        // The name joins the roll directory with DirectoryHelper.dateFormat of the remaining
        // count, read here before addFrame decrements it.
        String path = DirectoryHelper.createDataDir(getApplicationContext(), DirectoryHelper.CURRENT_DIR)
                + DirectoryHelper.dateFormat(ConfigHelper.getRollCount(getApplicationContext())) + ".jpg";
        FileOutputStream output = new FileOutputStream(path);
        output.write(bytes);
        output.close();
        return path;
    }

    private void addFrame(String path, long shotTime) {
        ivShutter.setImageBitmap(skinImage(skin.main_shutter));
        sound_pool.play(sound_wind, 1.0f, 1.0f, 0, 0, 1.0f);

        ImageRoll imageRoll = new ImageRoll();
        // The saved file becomes orgPath, and the frame also keeps whether the date stamp was on
        // and the capture time.
        imageRoll.orgPath = path;
        imageRoll.isDateStamp = ConfigHelper.getDateStamp(getApplicationContext());
        imageRoll.dateStamp = shotTime;

        // The current roll is read, extended and written back through ConfigHelper, so it persists
        // between frames and restarts.
        AlbumRoll currentRoll = ConfigHelper.getCurrentRoll(getApplicationContext());
        currentRoll.imageRolls.add(imageRoll);
        ConfigHelper.setCurrentRoll(getApplicationContext(), currentRoll);

        // The decrement comes after the frame is stored: with one frame left, the count goes from
        // 1 to 0 and the roll is finished in the same call.
        int rollCount = ConfigHelper.getRollCount(getApplicationContext()) - 1;
        ConfigHelper.setRollCount(getApplicationContext(), rollCount);
        if (rollCount == 0) {
            finishRoll(currentRoll);
        }
        updateFilmCount();
    }

    /**
     * The full roll becomes a waiting film, and the remind time until the next roll starts.
     */
    private void finishRoll(AlbumRoll roll) {
        long now = System.currentTimeMillis();
        // Dated today; the black-and-white filter is set only when the skin's code equals "G-02".
        roll.date = DirectoryHelper.dateFormat_yyyyMMdd();
        roll.blackNWhiteFilter = skin.code.equals("G-02");

        // The roll's data file is created under DATA_DIR with a name from
        // DirectoryHelper.dateFormat, and that path and the finish time are what the Standby
        // tracks.
        String dataPath = DirectoryHelper.createDataDir(getApplicationContext(), DirectoryHelper.DATA_DIR) + DirectoryHelper.dateFormat();
        DirectoryHelper.createDataFile(roll, dataPath);
        ((GudakApplication) getApplication()).addStandby(new Standby(now, dataPath));

        // An empty roll replaces the finished one, and now becomes the remind-roll time.
        ConfigHelper.setCurrentRoll(getApplicationContext(), new AlbumRoll());
        ConfigHelper.setRemindRollTime(getApplicationContext(), now);
    }

    private void showRemind() {
        final RemindDialog remindDialog = new RemindDialog();
        remindDialog.setListener(new RemindDialog.RemindListener() {
            // Called once the remind time has passed: a new roll is loaded.
            @Override
            public void remind() {
                loadRoll();
                remindDialog.dismiss();
            }

            // While the roll is still empty, the rewarded ads offer a roll or the prints now.
            @Override
            public void dismiss() {
                // The ad screen opens only if the roll is still empty, so a close after remind()
                // has reloaded the roll opens nothing.
                if (ConfigHelper.getRollCount(getApplicationContext()) == 0) {
                    Intent intent = new Intent(MainActivity.this, ADRewardActivity.class);
                    intent.putExtra(ADRewardActivity.SKIN_DATA, ConfigHelper.skinToJson(skin));
                    // The skin goes along as JSON, and the request code comes back in
                    // onActivityResult.
                    startActivityForResult(intent, ActivityType.AD_Reward.getValue());
                }
            }
        });
        remindDialog.show(getSupportFragmentManager(), "remind");
    }

    private void loadRoll() {
        // Refills the count to the maximum and plays the reload sound.
        ConfigHelper.setRollCount(getApplicationContext(), ConfigHelper.getMaxRollCount());
        sound_pool.play(sound_reload, 1.0f, 1.0f, 0, 0, 1.0f);
        updateFilmCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of any other request are ignored.
        if (ActivityType.ConvertInt(requestCode) != ActivityType.AD_Reward) return;
        // A rewarded roll refills the count; a rewarded print makes the waiting films due.
        if (resultCode == ADRewardActivity.RESULT_REWARD_ROLL) {
            EventHelper.getInstance().gudak_reload_roll(skin.name);
            loadRoll();
        } else if (resultCode == ADRewardActivity.RESULT_REWARD_PRINT) {
            EventHelper.getInstance().gudak_developing_film(skin.name);
            // The waiting films are made due now, and developing starts.
            GudakApplication application = (GudakApplication) getApplication();
            // The loop runs over a copy, so removeStandby and addStandby may change standbyList
            // while it runs; each film's date moves back by the standby period before encodingRoll
            // runs.
            for (Standby standby : new ArrayList<>(application.getStandbyRoll().standbyList)) {
                application.removeStandby(standby);
                standby.standbyDate -= ConfigHelper.getStandbyDay();
                application.addStandby(standby);
            }
            application.encodingRoll();
        }
    }

    private void checkVersion() {
        VersionHelper versionHelper = new VersionHelper(getApplicationContext(), getPackageName());
        versionHelper.setVersionCheckCallback(new VersionHelper.VersionCheckCallback() {
            @Override
            public void result(boolean isNew) {
                // Only a newer version shows the dialog, which closes only through its buttons.
                if (isNew) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setMessage(getString(R.string.dialog_new_version));
                    alert.setCancelable(false);
                    alert.setPositiveButton(getString(R.string.dialog_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.lorsavia.gudakcamera"));
                                    // CommonUtils.startMarket opens the store page for this
                                    // package.
                                    CommonUtils.startMarket(MainActivity.this, intent);
                                }
                            });
                    alert.setNegativeButton(getString(R.string.dialog_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alert.show();
                }
            }
        });
        versionHelper.execute();
    }

    private void setSkin() {
        skin = ConfigHelper.getSkin(getApplicationContext());

        ivCamera.setImageBitmap(skinImage(cameraImage()));
        ivShutter.setImageBitmap(skinImage(skin.main_shutter));
        ivFlash.setImageBitmap(isFlash ? skinImage(skin.main_flash) : null);
        ivIso.setImageBitmap(skinImage(isoImage()));
        // The mask covers the date while the date stamp is off.
        ivDateStamp.setImageBitmap(ConfigHelper.getDateStamp(getApplicationContext()) ? null : skinImage(skin.main_datestamp_mask));
        ivFilmCountLeft.setImageBitmap(skinImage(skin.main_film_count_left));
        ivFilmCountRight.setImageBitmap(skinImage(skin.main_film_count_right));
        ivAlbum.setImageBitmap(skinImage(skin.main_album));
        // Hidden when the link is null or whitespace, so the button is only shown with a link to
        // open.
        ivSiteLink.setVisibility(CommonUtils.IsNullOrWhiteSpace(skin.site_link) ? View.GONE : View.VISIBLE);

        // The previous skin's sounds leave the pool before this skin's are loaded.
        sound_pool.unload(sound_flash);
        sound_pool.unload(sound_wind);
        sound_pool.unload(sound_reload);
        // Each sound file of the new skin is loaded, and its id is kept for the play calls.
        sound_flash = DirectoryHelper.getFileToSoundId(getApplicationContext(), sound_pool, skin.sound_flash);
        sound_wind = DirectoryHelper.getFileToSoundId(getApplicationContext(), sound_pool, skin.sound_wind);
        sound_reload = DirectoryHelper.getFileToSoundId(getApplicationContext(), sound_pool, skin.sound_reload);
    }

    /**
     * Resolves a skin path to a bitmap through DirectoryHelper.
     */
    private Bitmap skinImage(String assetPath) {
        return DirectoryHelper.getFileToBitmap(getApplicationContext(), assetPath);
    }

    private String cameraImage() {
        // The front lens uses the skin's front body image.
        return lensFacing == CameraCharacteristics.LENS_FACING_FRONT ? skin.main_image_front : skin.main_image;
    }

    private String isoImage() {
        // The order matches the ISO cycle, so an iSOSetting of 2 picks main_iso_400.
        String[] isoImages = {skin.main_iso_auto, skin.main_iso_100, skin.main_iso_400, skin.main_iso_800};
        return isoImages[iSOSetting];
    }

    private void updateFilmCount() {
        // Shows the frames left, read from ConfigHelper rather than from a cached field.
        tvFilmCount.setText(String.valueOf(ConfigHelper.getRollCount(getApplicationContext())));
    }
}
