/*
 * Lets a user ask Firebase Authentication to email a password-reset link, and returns to
 * LoginActivity by link or by the back key. A tap on the reset button reads the email field and
 * checks it with ConfigHelper.isValidEmail. It then asks for confirmation in a dialog, and only a
 * Yes calls restPassword. restPassword shows a blocking progress dialog until the Firebase task
 * completes, then reports the outcome in a toast.
 */
package com.lorsavia.gudakcamera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.google.firebase.auth.FirebaseAuth;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.helper.DeviceHelper;
import com.lorsavia.gudakcamera.helper.EventHelper;

public class RestPWActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Obtained once in onCreate and used by restPassword for the reset request.
     */
    private FirebaseAuth firebaseAuth;

    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_rest_pw);

        TextView tvText1 = findViewById(R.id.tvText1);
        // Each text view loads Roboto-Regular.ttf from the app's assets separately; a renamed or
        // missing asset makes createFromAsset throw during onCreate.
        tvText1.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        TextView tvText2 = findViewById(R.id.tvText2);
        tvText2.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        TextView tvLogin = findViewById(R.id.tvLogin);
        tvLogin.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        tvLogin.setOnClickListener(this);

        Button btnRestPassword = findViewById(R.id.btnRestPassword);
        btnRestPassword.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        btnRestPassword.setOnClickListener(this);

        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done in onResume rather than onCreate so full-screen mode is applied again each time the
        // screen comes back to the foreground.
        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRestPassword:
                // Read at tap time and captured as final, so the dialog's Yes handler sends the
                // address that was validated even if the field is edited while the dialog is up.
                final String email = etEmail.getText().toString();

                // An invalid address ends the tap with a short toast; no dialog and no network
                // request follow.
                if (ConfigHelper.isValidEmail(email) == false) {
                    Toast.makeText(RestPWActivity.this, "Please check Email", Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder restAlert = new AlertDialog.Builder(RestPWActivity.this);
                restAlert.setMessage("Send a password reset email?");
                // Not cancelable: the back key and outside taps do not close it, so the user must
                // answer Yes or No.
                restAlert.setCancelable(false);
                restAlert.setPositiveButton(getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                restPassword(email);
                            }
                        });
                restAlert.setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                restAlert.show();

                break;
            case R.id.tvLogin:
                // Logs an analytics event, then starts the login screen and finishes this one so
                // it does not stay on the back stack.
                EventHelper.getInstance().gudak_forgot_login();

                Intent loginIntent = new Intent(RestPWActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; the login screen is then started in
        // its place, the same as the tvLogin path.
        super.onBackPressed();

        Intent loginIntent = new Intent(RestPWActivity.this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    private void restPassword(String email) {
        // Indeterminate, untitled dialog; it is dismissed first in the completion callback whether
        // the request succeeded or failed.
        final ProgressDialog progress = ProgressDialog.show(this, "", "please wait...", true);

        firebaseAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        progress.dismiss();

                        // On success the user stays on this screen; only an event and a
                        // confirmation toast are produced.
                        if (task.isSuccessful() == true) {
                            EventHelper.getInstance().gudak_forgot_rest_pw();

                            Toast.makeText(RestPWActivity.this, "You have sent a password reset email.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The failure text is the localized message of the task's exception,
                            // shown as returned by the auth service.
                            String errorMessage = task.getException().getLocalizedMessage();
                            Toast.makeText(RestPWActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
