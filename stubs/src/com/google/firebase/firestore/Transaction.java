/*
 * Stand-in for com.google.firebase.firestore.Transaction: reads the stand-in store directly and
 * collects writes, which FirebaseFirestore.runTransaction applies together.
 */
package com.google.firebase.firestore;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Firestore, which throws when a transaction reads after writing, get may follow set or
 * update here.
 */
public class Transaction {
    public interface Function<TResult> {
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return firestore.snapshot(documentRef);
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(new FirebaseFirestore.Write(documentRef, BeanMapper.toStoredMap(data), false));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        writes.add(new FirebaseFirestore.Write(documentRef, Collections.singletonMap(field, BeanMapper.toStored(value)), true));
        return this;
    }
}
