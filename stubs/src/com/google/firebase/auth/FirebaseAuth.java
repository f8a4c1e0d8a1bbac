/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth: remembers, in memory, the email signed in on
 * the stand-in SignInActivity. Sign-in services are not rebuilt: nothing is checked.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    void signIn(String email) {
        currentUser = new FirebaseUser(email);
    }
}
