/*
 * Stand-in for com.google.firebase.firestore.WriteBatch: writes collected (as copies) and applied
 * together at commit; an update of a missing document fails the commit and nothing is applied.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(new FirebaseFirestore.Write(documentRef, BeanMapper.toStoredMap(data), false));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value) {
        writes.add(new FirebaseFirestore.Write(documentRef, Collections.singletonMap(field, BeanMapper.toStored(value)), true));
        return this;
    }

    public Task<Void> commit() {
        return FirebaseFirestore.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                firestore.apply(writes);
                return null;
            }
        });
    }
}
