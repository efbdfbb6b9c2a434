/*
 * Robolectric tests that drive sign-up, login, password reset and unsubscribe through the real
 * screens. The helpers open an activity, type into the email, password and verify fields, and
 * click a button. They then run the main looper and read the latest toast or the next started
 * activity. The sign-up test checks each rejected field before a valid entry, then a repeated
 * email. The second test creates an account, logs in, tries a reset for an unknown address, then
 * unsubscribes and checks that the stored credentials are cleared.
 */
package com.lorsavia.gudakcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens login, clicks the given link and opens whichever activity that click started.
     */
    private Activity fromLogin(int link) throws Exception {
        Activity login = Start.open(new Intent(app, LoginActivity.class));
        login.findViewById(link).performClick();
        return Start.open(shadowOf(login).getNextStartedActivity());
    }

    private String submit(Activity activity, int button, String... fields) {
        // Fields are filled in this order, so two values set email and password and leave the
        // verify field untouched.
        int[] ids = {R.id.etEmail, R.id.etPassword, R.id.etPasswordVerify};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(fields[i]);
        }
        activity.findViewById(button).performClick();
        // Idling runs the work posted on the main thread, so toasts and started activities from
        // the click exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the latest toast overall, so a click that shows no toast returns the previous
        // text.
        return ShadowToast.getTextOfLatestToast();
    }

    private String started(Activity activity) {
        // Robolectric removes the intent it returns, so each call sees only activities started
        // since the last call; if none were started it returns null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the positive button of the newest alert, then idles again so the button's action
        // completes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signUpChecksFieldsStoresCredentialsAndRefusesTheSameEmail() throws Exception {
        Activity signup = fromLogin(R.id.tvSignup);
        assertEquals("Please check Email", submit(signup, R.id.btnSignup, "nobody", "secret1", "secret1"));
        assertEquals("Please check Password", submit(signup, R.id.btnSignup, "signup@gudak.test", "12345", "12345"));
        assertEquals("Please check Verify Password", submit(signup, R.id.btnSignup, "signup@gudak.test", "secret1", "secret2"));
        // None of the three rejected attempts starts an activity.
        assertNull(started(signup));

        submit(signup, R.id.btnSignup, "signup@gudak.test", "secret1", "secret1");
        assertEquals(MainActivity.class.getName(), started(signup));
        assertEquals("signup@gudak.test", ConfigHelper.getEmail(app));
        assertEquals("secret1", ConfigHelper.getPassword(app));

        Activity again = Start.open(new Intent(app, SignupActivity.class));
        assertEquals("The email address is already used by another account.",
                submit(again, R.id.btnSignup, "signup@gudak.test", "secret2", "secret2"));
        assertNull(started(again));
        // Deletes the account so the email is free for the next run.
        FirebaseAuth.getInstance().getCurrentUser().delete();
    }

    @Test
    public void logInResetAndUnsubscribe() throws Exception {
        // The account is created before login is tried.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("login@gudak.test", "secret1");

        Activity login = Start.open(new Intent(app, LoginActivity.class));
        assertEquals("The password is wrong.", submit(login, R.id.btnLogin, "login@gudak.test", "secret2"));
        assertNull(started(login));
        submit(login, R.id.btnLogin, "login@gudak.test", "secret1");
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals("login@gudak.test", ConfigHelper.getEmail(app));

        Activity reset = fromLogin(R.id.tvForgotPW);
        // Only the email field is set; the reset asks for confirmation before the toast checked
        // below appears.
        submit(reset, R.id.btnRestPassword, "unknown@gudak.test");
        confirm();
        assertEquals("There is no account for this email address.", ShadowToast.getTextOfLatestToast());

        Activity unsubscribe = Start.open(new Intent(app, UnsubscribeActivity.class));
        ((EditText) unsubscribe.findViewById(R.id.etPassword)).setText(ConfigHelper.getPassword(app));
        unsubscribe.findViewById(R.id.llOk).performClick();
        confirm();
        assertEquals(SplashActivity.class.getName(), started(unsubscribe));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("login@gudak.test", "secret1").isSuccessful());
        // Unsubscribing empties the stored email and password instead of leaving the last login in
        // place.
        assertEquals("", ConfigHelper.getEmail(app));
        assertEquals("", ConfigHelper.getPassword(app));
    }
}
