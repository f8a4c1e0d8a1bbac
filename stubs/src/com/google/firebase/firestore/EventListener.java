/*
 * Stand-in for com.google.firebase.firestore.EventListener: receives snapshots of a listened query.
 */
package com.google.firebase.firestore;

import android.support.annotation.Nullable;

public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
