/*
 * Signs a user in with email and password through Firebase Authentication and routes to the
 * sign-up or password-reset screens. The button handler checks both fields locally first, and
 * login calls Firebase only when both checks pass, showing a blocking progress dialog until the
 * completion listener runs. On success the credentials are stored through ConfigHelper and the
 * camera screen replaces this one. On failure Firebase's own message is toasted and the form
 * stays.
 */
package com.lorsavia.gudakcamera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.lorsavia.gudakcamera.utils.FontCache;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Obtained once in onCreate; login uses it from there.
     */
    private FirebaseAuth firebaseAuth;

    private EditText etEmail;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_login);

        // One cached Roboto typeface is applied to every text view of the form.
        Typeface roboto = FontCache.get(this, "Roboto-Regular.ttf");

        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(roboto);

        etPassword = findViewById(R.id.etPassword);
        etPassword.setTypeface(roboto);

        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setTypeface(roboto);
        btnLogin.setOnClickListener(this);

        TextView tvSignup = findViewById(R.id.tvSignup);
        tvSignup.setTypeface(roboto);
        tvSignup.setOnClickListener(this);

        TextView tvForgotPW = findViewById(R.id.tvForgotPW);
        tvForgotPW.setTypeface(roboto);
        tvForgotPW.setOnClickListener(this);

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
            case R.id.btnLogin: {
                final String email = etEmail.getText().toString();
                final String password = etPassword.getText().toString();

                // Email is checked before password, so a form with both wrong reports only the
                // email; each failed check returns without calling Firebase.
                if (ConfigHelper.isValidEmail(email) == false) {
                    Toast.makeText(LoginActivity.this, "Please check Email", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (ConfigHelper.isValidPasswd(password) == false) {
                    Toast.makeText(LoginActivity.this, "Please check Password", Toast.LENGTH_SHORT).show();
                    return;
                }

                login(email, password);

                break;
            }
            case R.id.tvSignup: {
                EventHelper.getInstance().gudak_login_signup();

                Intent signupIntent = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(signupIntent);
                // Sign-up and password reset replace this screen rather than stacking on top of
                // it.
                finish();

                break;
            }
            case R.id.tvForgotPW: {
                EventHelper.getInstance().gudak_login_forgot_pw();

                Intent restIntent = new Intent(LoginActivity.this, RestPWActivity.class);
                startActivity(restIntent);
                finish();

                break;
            }
            default:
                break;
        }
    }

    private void login(final String email, final String password) {
        // Indeterminate and shown before the request goes out, so the form can't be submitted
        // again while it runs; the listener dismisses it first on both outcomes.
        final ProgressDialog progress = ProgressDialog.show(LoginActivity.this, "", "please wait...", true);

        firebaseAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        progress.dismiss();

                        if (task.isSuccessful() == true) {
                            EventHelper.getInstance().gudak_login_login();

                            // Saved only after a successful sign-in, so a failed attempt leaves
                            // the stored credentials as they were.
                            ConfigHelper.setEmail(getApplicationContext(), email);
                            ConfigHelper.setPassword(getApplicationContext(), password);

                            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            // Firebase's localized reason for the failure, such as a wrong
                            // password, is shown as is.
                            String errMsg = task.getException().getLocalizedMessage();
                            Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
