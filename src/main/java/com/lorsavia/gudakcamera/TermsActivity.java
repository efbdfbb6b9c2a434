/*
 * Shows either the terms text or the policy text on a full-screen page, choosing which by the
 * boolean IS_TERMS extra of the launching intent, and closes when the exit button is tapped.
 */
package com.lorsavia.gudakcamera;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsavia.gudakcamera.helper.DeviceHelper;

public class TermsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key read in onCreate: true selects the terms strings, while false or a missing
     * extra selects the policy strings.
     */
    public static final String IS_TERMS = "is_terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.activity_terms);

        findViewById(R.id.ibExit).setOnClickListener(this);

        TextView tvText1 = (TextView)findViewById(R.id.tvText1);
        tvText1.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        TextView tvText2 = (TextView)findViewById(R.id.tvText2);
        tvText2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        boolean isTerms = getIntent().getBooleanExtra(IS_TERMS, false);
        if (isTerms) {
            tvText1.setText(getString(R.string.signup_terms));
            tvText2.setText(getString(R.string.signup_terms_body));
        } else {
            tvText1.setText(getString(R.string.signup_policy));
            tvText2.setText(getString(R.string.signup_policy_body));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only in onCreate, so the full-screen setting is applied again
        // whenever the activity comes back to the foreground.
        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.ibExit:
                finish();
                break;
        }
    }
}
