// Stand-in for Firebase Auth (not served): in-memory accounts with the checks a sign-in service
// makes; results are play-services-tasks Tasks.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");
    private static final int MIN_PASSWORD_LENGTH = 6;

    private static FirebaseAuth instance;

    /**
     * Accounts live only in this process and vanish when it ends, unlike Firebase, which keeps
     * them on its servers.
     */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Creates the account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!isWellFormed(email)) {
            return failed("The email address is badly formatted.");
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            return failed("The password is too weak: use at least " + MIN_PASSWORD_LENGTH + " characters.");
        }
        String key = key(email);
        if (accounts.containsKey(key)) {
            return failed("The email address is already used by another account.");
        }
        FirebaseUser user = new FirebaseUser(this, email.trim());
        accounts.put(key, user);
        passwords.put(key, password);
        currentUser = user;
        return succeeded();
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isWellFormed(email)) {
            return failed("The email address is badly formatted.");
        }
        String key = key(email);
        if (!accounts.containsKey(key)) {
            return failed("There is no account for this email address.");
        }
        if (password == null || !password.equals(passwords.get(key))) {
            return failed("The password is wrong.");
        }
        currentUser = accounts.get(key);
        return succeeded();
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!isWellFormed(email)) {
            return failed("The email address is badly formatted.");
        }
        if (!accounts.containsKey(key(email))) {
            return failed("There is no account for this email address.");
        }
        // No email is sent here, unlike Firebase, which mails a reset link; the task is already
        // complete when returned.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    synchronized Task<Void> delete(FirebaseUser user) {
        String key = key(user.getEmail());
        if (accounts.get(key) != user) {
            return failed("This account no longer exists.");
        }
        accounts.remove(key);
        passwords.remove(key);
        if (currentUser == user) {
            currentUser = null;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    private static boolean isWellFormed(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static Task<AuthResult> succeeded() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
        });
        return source.getTask();
    }

    private static <T> Task<T> failed(String message) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // Failures are a plain Exception set before the task is returned, unlike Firebase, which
        // completes later with FirebaseAuthException subclasses.
        source.setException(new Exception(message));
        return source.getTask();
    }
}
