/*
 * Stand-in for com.google.firebase.firestore.FirebaseFirestoreException: the failure of a
 * stand-in Firestore operation (for example an update of a missing document).
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
