/*
 * Shows a menu of social-network links and logs each tap through EventHelper. Each link opens in
 * its native app when that app is installed, and otherwise as a web page in a Custom Tab. The
 * WechatActivity entry is started for a result, and onActivityResult passes its RESULT_EXIT on to
 * this activity's caller. Web pages are also opened for a result, but with a code onActivityResult
 * does not act on. The close button only finishes, while the exit button finishes with
 * RESULT_EXIT, so a caller can tell a plain return from a request to exit further.
 */
package com.lorsavia.gudakcamera;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.lorsavia.gudakcamera.enums.ActivityType;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;

public class SNSActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SNSActivity";

    /**
     * Result code sent back when the user asks to exit rather than just close; -99 differs from
     * the platform's RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell them apart.
     */
    public static final int RESULT_EXIT = -99;

    /**
     * Request code for pages opened by showURL; onActivityResult has no branch for it, so
     * returning from a page does nothing here.
     */
    private final int CHROME_CUSTOM_TAB_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_sns);

        ImageButton ibClose = findViewById(R.id.ibClose);
        ibClose.setOnClickListener(this);

        ImageButton ibExit = findViewById(R.id.ibExit);
        ibExit.setOnClickListener(this);

        LinearLayout llFacebook = findViewById(R.id.llFacebook);
        llFacebook.setOnClickListener(this);

        TextView tvFacebook = findViewById(R.id.tvFacebook);
        tvFacebook.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        LinearLayout llInstagram = findViewById(R.id.llInstagram);
        llInstagram.setOnClickListener(this);

        TextView tvInstagram = findViewById(R.id.tvInstagram);
        tvInstagram.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        LinearLayout llGudaker = findViewById(R.id.llGudaker);
        llGudaker.setOnClickListener(this);

        TextView tvGudaker = findViewById(R.id.tvGudaker);
        tvGudaker.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        LinearLayout llWechat = findViewById(R.id.llWechat);
        llWechat.setOnClickListener(this);

        TextView tvWechat = findViewById(R.id.tvWechat);
        tvWechat.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        LinearLayout llWeibo = findViewById(R.id.llWeibo);
        llWeibo.setOnClickListener(this);

        TextView tvWeibo = findViewById(R.id.tvWeibo);
        tvWeibo.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityType.ConvertInt maps the request code back to its enum. Only an exit from
        // WechatActivity is forwarded: this activity reports RESULT_EXIT to its own caller and
        // closes, so an exit chosen two screens deep unwinds both.
        if (ActivityType.ConvertInt(requestCode) == ActivityType.Wechat && resultCode == WechatActivity.RESULT_EXIT) {
            setResult(RESULT_EXIT);
            finish();
        }

        // Called for every result, including the one handled above, so the superclass still sees
        // them all.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibClose:
                // Closing without setResult leaves the platform's default result, RESULT_CANCELED.
                finish();
                break;
            case R.id.ibExit:
                setResult(RESULT_EXIT);
                finish();
                break;
            case R.id.llFacebook:
                EventHelper.getInstance().gudak_sns_click("FACEBOOK");

                // A null launch intent means the package is not installed or has no launcher
                // entry, so the web page is shown instead. Otherwise a view intent with the app's
                // own URI scheme opens it directly.
                Intent fIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                if (fIntent == null) {
                    showURL("https://www.facebook.com/sample.page");
                } else {
                    Intent fb_intent = new Intent(Intent.ACTION_VIEW);
                    fb_intent.setData(Uri.parse("fb://page/100000000000000"));
                    startActivity(fb_intent);
                }
                break;
            case R.id.llInstagram:
                EventHelper.getInstance().gudak_sns_click("INSTAGRAM");

                // Same installed-app check as above, using this network's package and its username
                // URI.
                Intent iIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                if (iIntent == null) {
                    showURL("https://www.instagram.com/sample_account/");
                } else {
                    Intent instagram_intent = new Intent(Intent.ACTION_VIEW);
                    instagram_intent.setData(Uri.parse("instagram://user?username=sample_account"));
                    startActivity(instagram_intent);
                }
                break;
            case R.id.llGudaker:
                EventHelper.getInstance().gudak_sns_click("GUDAKER");

                // This entry has no app branch and always goes to the web page.
                showURL("http://community.example");
                break;
            case R.id.llWechat:
                EventHelper.getInstance().gudak_sns_click("WECHAT");

                Intent wechatIntent = new Intent(SNSActivity.this, WechatActivity.class);
                // Started for a result, with the ActivityType value as the request code, which
                // onActivityResult maps back through ActivityType.ConvertInt.
                startActivityForResult(wechatIntent, ActivityType.Wechat.getValue());
                break;
            case R.id.llWeibo:
                EventHelper.getInstance().gudak_sns_click("WEIBO");

                showURL("https://www.weibo.com/1000000000");
                break;
            default:
                break;
        }
    }

    private void showURL(String url) {
        // Builds a Custom Tab tinted with colorPrimary and carrying the default share item. The
        // URL is set on the built intent, which is launched for a result with
        // CHROME_CUSTOM_TAB_REQUEST_CODE.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        builder.addDefaultShareMenuItem();

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setData(Uri.parse(url));
        startActivityForResult(customTabsIntent.intent, CHROME_CUSTOM_TAB_REQUEST_CODE);
    }
}
