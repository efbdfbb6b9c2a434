/*
 * First-run screen: its start button records that the intro was seen, opens the camera and closes
 * this screen.
 */
package com.lorsavia.gudakcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;

/**
 * First-run screen; leaving it records that the intro was seen and opens the camera.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_intro);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intro flag is stored before the camera screen starts.
                ConfigHelper.setIntro(getApplicationContext(), "intro");
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                // finish removes the intro from the back stack, so back from the camera does not
                // return here.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceHelper.setFullScreen(this, true);
    }
}
