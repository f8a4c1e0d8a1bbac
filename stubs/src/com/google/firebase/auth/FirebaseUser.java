/*
 * Stand-in for com.google.firebase.auth.FirebaseUser: a signed-in email; the uid is derived from it
 * ("uid_" and the email with every other character than letters and digits as "_") and the display
 * name is the part before "@".
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return "uid_" + email.replaceAll("[^A-Za-z0-9]", "_");
    }

    public String getDisplayName() {
        return email.split("@")[0];
    }
}
