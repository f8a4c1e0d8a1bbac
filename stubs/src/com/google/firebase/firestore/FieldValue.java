/*
 * Stand-in for com.google.firebase.firestore.FieldValue: only serverTimestamp(), a marker that the
 * stand-in store replaces with the write time.
 */
package com.google.firebase.firestore;

public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
