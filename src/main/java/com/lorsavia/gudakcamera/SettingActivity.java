/*
 * Settings screen with a push switch saved through ConfigHelper, rows that open the social,
 * account and terms screens, and rows that buy or restore the black-and-white filter through
 * InAppGoogleManager. Each row logs an EventHelper event before it acts. Every child screen is
 * started with one request code. A child that ends with RESULT_EXIT closes this screen too, so an
 * exit passes back up the stack. The billing manager is built in onCreate before the purchase
 * dialog can appear, whether the dialog comes from the buy row or opens at once because the launch
 * intent carries inapp=1.
 */
package com.lorsavia.gudakcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.lorsavia.gudakcamera.dialogs.InAppPurchaseDialog;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;
import com.lorsavia.gudakcamera.purchase.InAppGoogleManager;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Result code a child screen returns to close this screen as well; onActivityResult only acts
     * on it for SETTING_CHILD_REQUEST_CODE.
     */
    public static final int RESULT_EXIT = -99;

    /**
     * Every child started from onClick uses this code, so one check in onActivityResult covers
     * SNS, login, unsubscribe and terms.
     */
    private final int SETTING_CHILD_REQUEST_CODE = 200;

    private InAppGoogleManager inAppGoogleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_setting);

        findViewById(R.id.ibClose).setOnClickListener(this);

        Switch swPush = (Switch)findViewById(R.id.swPush);
        // The stored value is set before the listener is attached, so loading it neither logs an
        // event nor writes the preference back.
        swPush.setChecked(ConfigHelper.getPush(getApplicationContext()));
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventHelper.getInstance().gudak_setting_push();

                ConfigHelper.setPush(getApplicationContext(), isChecked);
            }
        });

        findViewById(R.id.tvSNS).setOnClickListener(this);
        findViewById(R.id.tvBuyBW).setOnClickListener(this);
        findViewById(R.id.tvRestoreBW).setOnClickListener(this);
        findViewById(R.id.tvAccount).setOnClickListener(this);
        findViewById(R.id.tvTerms).setOnClickListener(this);

        // Building the manager also starts a billing connection that records owned products, and
        // it must exist before showInAppPurchase, whose callback uses it.
        inAppGoogleManager = new InAppGoogleManager(this);

        // An inapp extra of 1 opens the purchase dialog straight away; a missing extra reads as 0
        // and opens nothing.
        if (getIntent().getIntExtra("inapp", 0) == 1) {
            showInAppPurchase();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so full screen is set again whenever a child screen or another app
        // hands control back here.
        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result falls through to the superclass without closing this
        // screen.
        if (requestCode == SETTING_CHILD_REQUEST_CODE && resultCode == RESULT_EXIT) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibClose:
                finish();
                break;
            case R.id.tvSNS:
                EventHelper.getInstance().gudak_setting_sns();

                startActivityForResult(new Intent(SettingActivity.this, SNSActivity.class), SETTING_CHILD_REQUEST_CODE);
                break;
            case R.id.tvBuyBW:
                EventHelper.getInstance().gudak_setting_buy_bw();

                showInAppPurchase();
                break;
            case R.id.tvRestoreBW:
                EventHelper.getInstance().gudak_setting_restore_bw();

                // Starts a fresh billing connection and records again every product the store
                // reports as owned.
                inAppGoogleManager.restore();
                break;
            case R.id.tvAccount:
                EventHelper.getInstance().gudak_setting_account();

                Intent accountIntent;
                // With no signed-in Firebase user the row opens login; with one it opens
                // unsubscribe.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    accountIntent = new Intent(SettingActivity.this, LoginActivity.class);
                } else {
                    accountIntent = new Intent(SettingActivity.this, UnsubscribeActivity.class);
                }
                startActivityForResult(accountIntent, SETTING_CHILD_REQUEST_CODE);
                break;
            case R.id.tvTerms:
                EventHelper.getInstance().gudak_setting_terms();

                Intent termsIntent = new Intent(SettingActivity.this, TermsActivity.class);
                termsIntent.putExtra(TermsActivity.IS_TERMS, true);
                startActivityForResult(termsIntent, SETTING_CHILD_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    private void showInAppPurchase() {
        InAppPurchaseDialog dialog = new InAppPurchaseDialog(SettingActivity.this);
        dialog.setCallback(new InAppPurchaseDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull InAppPurchaseDialog dialog, @NonNull InAppPurchaseDialog.DialogAction which) {
                // Only the positive action buys; any other action does nothing here.
                if (which == InAppPurchaseDialog.DialogAction.POSITIVE) {
                    // Fixed product id; once bought, InAppGoogleManager stores it in InAppManager
                    // under this same string.
                    inAppGoogleManager.purchase("black_and_white_filter");
                }
            }
        });
        dialog.show();
    }
}
