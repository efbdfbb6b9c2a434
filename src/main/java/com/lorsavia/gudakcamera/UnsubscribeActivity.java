/*
 * Deletes the signed-in Firebase account after the user retypes the locally stored password and
 * confirms a dialog. The typed password is checked against the value saved through ConfigHelper,
 * not against Firebase. Only a match opens the Yes/No dialog, and only Yes reaches unsubscribe().
 * After a successful delete the saved credentials are blanked and the app's launch activity is
 * started again. The close button just finishes, while the exit button first sets RESULT_EXIT for
 * the calling activity.
 */
package com.lorsavia.gudakcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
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

public class UnsubscribeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Only the exit button sets this result code, so the activity that started this one can tell
     * an exit apart from a plain close, which sets no result.
     */
    public static final int RESULT_EXIT = -99;
    private static final String TAG = "UnsubscribeActivity";

    /**
     * Set in onCreate and read in unsubscribe(), which can only run later, from the dialog opened
     * by a click.
     */
    private FirebaseAuth firebaseAuth;

    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setContentView(R.layout.activity_unsubscribe);

        findViewById(R.id.ibClose).setOnClickListener(this);

        findViewById(R.id.ibExit).setOnClickListener(this);

        TextView tvEmail = (TextView)findViewById(R.id.tvEmail);
        tvEmail.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));
        // The shown email comes from the locally saved value, not from the Firebase user.
        tvEmail.setText("Email: " + ConfigHelper.getEmail(getApplicationContext()));

        TextView tvPassword = (TextView)findViewById(R.id.tvPassword);
        tvPassword.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        etPassword = (EditText)findViewById(R.id.etPassword);
        etPassword.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        findViewById(R.id.llOk).setOnClickListener(this);

        TextView tvOk = (TextView)findViewById(R.id.tvOk);
        tvOk.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf"));

        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceHelper.setFullScreen(this, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.ibClose:
                finish();
                break;
            case R.id.ibExit:
                setResult(RESULT_EXIT);
                finish();
                break;
            case R.id.llOk:
                String pwd = etPassword.getText().toString();

                // An empty entry returns without any message, and so does a wrong password on the
                // next check; in neither case is the dialog shown.
                if (pwd.equals(""))
                    return;

                if (!pwd.equals(ConfigHelper.getPassword(getApplicationContext())))
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to unsubscribe?");
                // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
                // one of the two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                unsubscribe();
                            }
                        });
                builder.setNegativeButton(
                        getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
                break;
        }
    }

    private void unsubscribe() {
        // With no signed-in user the method does nothing: no event is sent, nothing is deleted and
        // the local credentials stay.
        if (firebaseAuth.getCurrentUser() != null) {
            // The event is sent before the delete is attempted, so it is recorded even when the
            // delete later fails.
            EventHelper.getInstance().gudak_unsubscribe();

            // The stored email and password are cleared and the app restarts only once the
            // account is deleted; a failed delete is shown and keeps both.
            firebaseAuth.getCurrentUser().delete()
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        // Called on the main thread when the delete finishes; because the listener
                        // is registered with this activity, it is removed once the activity stops,
                        // and a result arriving after that is not handled.
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful() == true) {
                                ConfigHelper.setEmail(getApplicationContext(), "");
                                ConfigHelper.setPassword(getApplicationContext(), "");

                                Intent i = getBaseContext().getPackageManager()
                                        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                                // CLEAR_TOP together with NEW_TASK brings the app back at its
                                // launch activity and clears any activities above it in that task,
                                // so the app restarts with the now-blank credentials.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            } else {
                                String errMsg = task.getException().getLocalizedMessage();
                                Toast.makeText(UnsubscribeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
