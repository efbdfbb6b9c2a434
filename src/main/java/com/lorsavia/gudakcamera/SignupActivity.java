/*
 * Creates a Firebase email/password account from three input fields. It moves to MainActivity on
 * success, or back to LoginActivity by link or by the back key. The sign-up tap checks the email,
 * then the password rule in ConfigHelper, then that both password fields match, stopping at the
 * first failure with a toast. Only after all three pass does createUser send the request, and on
 * success it saves the credentials through ConfigHelper. The terms text gets clickable spans over
 * the terms-of-service and privacy-policy phrases, each opening TermsActivity with a flag that
 * picks the document.
 */
package com.lorsavia.gudakcamera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fetched once at the end of onCreate and used only by createUser.
     */
    private FirebaseAuth firebaseAuth;

    private EditText etEmail;
    private EditText etPassword;
    private EditText etPasswordVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_signup);

        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        etPassword = findViewById(R.id.etPassword);
        etPassword.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        etPasswordVerify = findViewById(R.id.etPasswordVerify);
        etPasswordVerify.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        TextView tvLogin = findViewById(R.id.tvLogin);
        tvLogin.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        tvLogin.setOnClickListener(this);

        Button btnSignup = findViewById(R.id.btnSignup);
        btnSignup.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        btnSignup.setOnClickListener(this);

        TextView tvTerms = findViewById(R.id.tvTerms);
        tvTerms.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        // Re-setting the text with BufferType.SPANNABLE lets setClickableSpan cast getText() to
        // Spannable and add spans in place; without it that cast throws ClassCastException.
        tvTerms.setText(tvTerms.getText(), TextView.BufferType.SPANNABLE);
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        // Each call adds spans for one phrase. Both phrases are string resources, so the visible
        // text must contain them as matches of the resource text for the links to appear.
        setClickableSpan(tvTerms, getString(R.string.signup_terms));
        setClickableSpan(tvTerms, getString(R.string.signup_policy));

        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignup: {
                final String email = etEmail.getText().toString();
                final String password = etPassword.getText().toString();
                final String passwordVerify = etPasswordVerify.getText().toString();

                // Checks run in order: email, then password rule, then confirmation match, and
                // only the first failure is reported. For example, a bad email with mismatched
                // passwords shows only the email toast.
                if (ConfigHelper.isValidEmail(email) == false) {
                    Toast.makeText(SignupActivity.this, "Please check Email", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ConfigHelper.isValidPasswd(password) == false) {
                    Toast.makeText(SignupActivity.this, "Please check Password", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only after the password passed ConfigHelper.isValidPasswd, so a rejected
                // password never gets this far.
                if (password.equals(passwordVerify) == false) {
                    Toast.makeText(SignupActivity.this, "Please check Verify Password", Toast.LENGTH_SHORT).show();
                    return;
                }

                createUser(email, password);

                break;
            }
            case R.id.tvLogin: {
                EventHelper.getInstance().gudak_signup_login();

                Intent loginIntent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                finish();

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; the login screen is then started in
        // its place, the same as the tvLogin path.
        super.onBackPressed();

        Intent loginIntent = new Intent(SignupActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    private void createUser(final String email, final String password) {
        // Indeterminate, untitled dialog; it is dismissed first in the completion callback on both
        // success and failure.
        final ProgressDialog progress = ProgressDialog.show(SignupActivity.this, "", "please wait...", true);

        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        progress.dismiss();

                        if (task.isSuccessful() == true) {
                            EventHelper.getInstance().gudak_signup_signup();

                            // The email and password just used are stored through ConfigHelper
                            // before the main screen opens. This screen is then finished so back
                            // does not return to it.
                            ConfigHelper.setEmail(getApplicationContext(), email);
                            ConfigHelper.setPassword(getApplicationContext(), password);

                            Intent mainIntent = new Intent(SignupActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            // On failure the fields keep their contents and the exception's
                            // localized message is shown as returned.
                            String errMsg = task.getException().getLocalizedMessage();
                            Toast.makeText(SignupActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setClickableSpan(TextView tv, final String tag) {
        // Relies on the text already being Spannable, as set in onCreate; spans are added to that
        // same object.
        Spannable spannableString = (Spannable) tv.getText();

        // The phrase is compiled as a regular expression, so any regex metacharacters in the
        // string resource act as syntax rather than literal text.
        Pattern pattern = Pattern.compile(tag);
        Matcher matcher = pattern.matcher(spannableString);
        // Each occurrence of the phrase gets its own blue colour span and click span, so a phrase
        // that appears twice gives two links.
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")),
                    matcher.start(), matcher.end(), 0);

            // The matched text is what the click handler compares with both resources to choose
            // the document. Each span is therefore tied to its own phrase.
            final String tagName = matcher.group(0);
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    if (tagName.equals(getString(R.string.signup_terms))) {
                        EventHelper.getInstance().gudak_signup_terms_of_service();

                        Intent termsIntent = new Intent(SignupActivity.this, TermsActivity.class);
                        // IS_TERMS true selects the terms of service in TermsActivity; the policy
                        // branch below passes false.
                        termsIntent.putExtra(TermsActivity.IS_TERMS, true);
                        startActivity(termsIntent);
                    }

                    if (tagName.equals(getString(R.string.signup_policy))) {
                        EventHelper.getInstance().gudak_signup_privacy_policy();

                        Intent policyIntent = new Intent(SignupActivity.this, TermsActivity.class);
                        policyIntent.putExtra(TermsActivity.IS_TERMS, false);
                        startActivity(policyIntent);
                    }
                }

                public void updateDrawState(TextPaint ds) {
                    // Delegates to ClickableSpan's default drawing, which applies the paint's link
                    // colour and underline.
                    super.updateDrawState(ds);
                }
            };

            // EXCLUSIVE_EXCLUSIVE keeps the link from growing onto text inserted at either edge.
            spannableString.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(spannableString);
        // LinkMovementMethod lets the click spans receive taps; onCreate already set it, and it is
        // set again here.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
