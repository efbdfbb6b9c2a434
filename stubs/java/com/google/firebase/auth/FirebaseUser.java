// Stand-in for Firebase Auth (not served): an account held in memory by FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String email;

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** Removes the account; if it is signed in, signs it out. */
    public Task<Void> delete() {
        return auth.delete(this);
    }
}
