/*
 * Shows a splash screen for about two seconds, then opens either the intro or the main screen and
 * closes itself. onCreate sets up analytics and crash reporting. It then uses the stored
 * splash_signature to choose between the layout's image and a downloaded splash image, and may
 * show an Instagram credit row that opens a link. Each onStart posts the delayed switch on the
 * handler and onStop removes it, so the switch only fires while the screen stays visible. The
 * credit row's click and the delayed task share the bInstagramClick flag.
 */
package com.lorsavia.gudakcamera;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gavinliu.android.lib.scale.ScaleLinearLayout;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.lorsavia.gudakcamera.enums.ActivityType;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.DirectoryHelper;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.manager.FireBaseManager;
import com.lorsavia.gudakcamera.purchase.InAppGoogleManager;
import com.lorsavia.gudakcamera.utils.CommonUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    private ScaleLinearLayout instaLayout;
    private TextView tagTextView;
    private TextView nameTextView;

    /**
     * Set only by the Instagram row's click and read by the delayed task, so MainActivity is not
     * also opened after the user has left for the link.
     */
    private boolean bInstagramClick = false;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireBaseManager.getInstance().initFireBaseAnalytics(this);
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_splash);

        DeviceHelper.setDeviceInfo(this);
        if (LogHelper.DEBUG()) {
            CommonUtils.getHashKey(this, "com.lorsavia.gudakcamera");
        }

        instaLayout = (ScaleLinearLayout) findViewById(R.id.insta_layout);
        tagTextView = (TextView) findViewById(R.id.tag_tv);
        nameTextView = (TextView) findViewById(R.id.name_tv);

        // The font is loaded from the app assets each time onCreate runs and applied to both
        // credit texts.
        Typeface mtypeface = Typeface.createFromAsset(getAssets(), "NotoSans-Thin.ttf");

        tagTextView.setTypeface(mtypeface);
        nameTextView.setTypeface(mtypeface);

        // Both run after setContentView and after the text views are found, since settingInstaInfo
        // writes to tagTextView and nameTextView.
        settingSplashImage();
        settingInstaInfo();
        InAppGoogleManager inAppGoogleManager = new InAppGoogleManager(this);
    }

    private void settingSplashImage() {
        ImageView splashImageView = (ImageView) findViewById(R.id.splash_iv);
        RelativeLayout splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);
        // A stored splash_signature of 0, which is also the default when the key is missing, means
        // no downloaded splash: only the layout's image view is shown and splash_layout is hidden.
        // Any other value loads splash_android.png from the app data directory into the same image
        // view and shows both views.
        if(CommonUtils.getAppPreferencesLong(getApplicationContext(),"splash_signature",0) == 0){
            splashImageView.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.GONE);
        }else{
            String path = DirectoryHelper.createDataDir(getApplicationContext(), DirectoryHelper.DATA_DIR);
            File splashFile = new File(path + "splash_android.png");
            splashImageView.setImageURI(Uri.fromFile(splashFile));
            splashImageView.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.VISIBLE);
        }
    }

    private void settingInstaInfo() {

        String isInstagramString = CommonUtils.getAppPreferencesString(getApplicationContext(),"is_instagram","0");
        // The credit row is hidden when there is no downloaded splash or the is_instagram flag is
        // "0", which is also its default; any other flag value, such as "1", shows it.
        if(CommonUtils.getAppPreferencesLong(getApplicationContext(),"splash_signature",0) == 0 || isInstagramString.equals("0")){
            findViewById(R.id.insta_layout).setVisibility(View.GONE);
        }else{
            // Missing keys give empty strings, so the row would read "#" and "Photo by @" with
            // nothing after them.
            final String url = CommonUtils.getAppPreferencesString(getApplicationContext(),"instagram_url","");
            final String user_id = CommonUtils.getAppPreferencesString(getApplicationContext(),"instagram_id","");
            final String tag = CommonUtils.getAppPreferencesString(getApplicationContext(),"instagram_tag","");

            if(isInstagramString.equals("0")){
                findViewById(R.id.insta_layout).setVisibility(View.GONE);
            }else{
                tagTextView.setText("#" + tag);
                nameTextView.setText("Photo by @" + user_id);

                instaLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bInstagramClick = true;
                                Uri uri = Uri.parse(url);
                                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                                SplashActivity.this.startActivity(instagramIntent);
                                // The splash is closed here. Its stop drops the delayed task;
                                // if the task runs first, it skips MainActivity because
                                // bInstagramClick is set.
                                finish();
                            }
                        }
                );

                findViewById(R.id.insta_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Requested here and again in onResume, so full screen is reapplied each time the activity
        // becomes visible and each time it returns to the foreground.
        DeviceHelper.setFullScreen(this, true);
        // The handler is created on the main thread, so the task runs there about 2000 ms after
        // each onStart. onStop drops a task that has not run yet, so only one is ever pending.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // When the intro is due, it opens instead of MainActivity; the splash finishes
                // right after either launch, so it never stays under the next screen.
                boolean showIntro = ConfigHelper.showIntro(getApplicationContext(), "intro");
                if (showIntro) {
                    Intent intent = new Intent(SplashActivity.this, IntroActivity.class);
                    startActivityForResult(intent, ActivityType.Intro.getValue());
                } else {
                    // The Instagram link already left the splash screen
                    if(!bInstagramClick){
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
                finish();
            }
        }, 2000);

        // Each start of the splash cancels this app's notifications with ids 1 and 2;
        // getSystemService can return null, hence the check.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm!=null) {
            nm.cancel(1);
            nm.cancel(2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending callback and message on this handler, which here is
        // the single delayed switch task.
        handler.removeCallbacksAndMessages(null);
    }



}
