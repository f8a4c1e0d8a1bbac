/*
 * Stand-in for com.google.firebase.firestore.DocumentReference: one document of the stand-in
 * store, read with get and replaced with set (a Map or a bean, copied at the call).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.concurrent.Callable;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.run(new Callable<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot call() {
                return firestore.snapshot(DocumentReference.this);
            }
        });
    }

    public Task<Void> set(Object data) {
        final FirebaseFirestore.Write write = new FirebaseFirestore.Write(this, BeanMapper.toStoredMap(data), false);
        return FirebaseFirestore.run(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                firestore.apply(Collections.singletonList(write));
                return null;
            }
        });
    }
}
