/*
 * Stand-in for com.google.firebase.firestore.FirebaseFirestore: one in-memory document store per
 * process, filled from the seed file firestore-seed.json on the class path (the server's content:
 * {collection: {documentId: {field: value}}}). Every operation runs on the main thread, posted to
 * its Looper, and completes a real Task there.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Documents by path "collection/id". */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
        Reader reader = new InputStreamReader(FirebaseFirestore.class.getResourceAsStream("/firestore-seed.json"), StandardCharsets.UTF_8);
        Map<String, Map<String, Map<String, Object>>> seed = new Gson().fromJson(reader,
                new TypeToken<Map<String, Map<String, Map<String, Object>>>>() {
                }.getType());
        for (Map.Entry<String, Map<String, Map<String, Object>>> collection : seed.entrySet()) {
            for (Map.Entry<String, Map<String, Object>> document : collection.getValue().entrySet()) {
                documents.put(collection.getKey() + "/" + document.getKey(), BeanMapper.toStoredMap(document.getValue()));
            }
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Stand-in only, not in Firestore: drops every document and listener and starts again from
     * the seed file. Tests call it so that each case starts from the seed.
     */
    public static synchronized void resetToSeed() {
        instance = new FirebaseFirestore();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * Runs the function on the main thread; its writes are applied together, or none of them
     * when it throws or an update finds no document.
     */
    public <TResult> Task<TResult> runTransaction(final Transaction.Function<TResult> function) {
        return run(new Callable<TResult>() {
            @Override
            public TResult call() throws Exception {
                Transaction transaction = new Transaction(FirebaseFirestore.this);
                TResult result = function.apply(transaction);
                apply(transaction.writes);
                return result;
            }
        });
    }

    /** Posts the work to the main Looper and completes the returned Task with its outcome. */
    static <T> Task<T> run(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    DocumentSnapshot snapshot(DocumentReference reference) {
        return new DocumentSnapshot(reference.getId(), documents.get(reference.path));
    }

    /** The documents of one collection, in id order. */
    Map<String, Map<String, Object>> collectionDocuments(String collectionPath) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.subMap(collectionPath + "/", collectionPath + "0").entrySet()) {
            result.put(entry.getKey().substring(collectionPath.length() + 1), entry.getValue());
        }
        return result;
    }

    /**
     * Applies the writes all together, with FieldValue.serverTimestamp() as the time of this call,
     * then tells the listeners of the written collections. An update of a missing document fails
     * the whole set and nothing is applied.
     */
    void apply(List<Write> writes) throws FirebaseFirestoreException {
        Date now = new Date();
        Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
        for (Write write : writes) {
            String path = write.reference.path;
            Map<String, Object> document = changed.containsKey(path) ? changed.get(path) : documents.get(path);
            if (write.update && document == null) {
                throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
            }
            document = write.update ? new LinkedHashMap<>(document) : new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> field : write.data.entrySet()) {
                document.put(field.getKey(), field.getValue() instanceof FieldValue ? new Date(now.getTime()) : field.getValue());
            }
            changed.put(path, document);
        }
        documents.putAll(changed);
        Set<String> collections = new HashSet<>();
        for (String path : changed.keySet()) {
            collections.add(path.substring(0, path.lastIndexOf('/')));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (collections.contains(registration.query.collectionPath)) {
                registration.post();
            }
        }
    }

    ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        registration.post();
        return registration;
    }

    /** One set (data is the whole document) or update (data holds the changed fields). */
    static class Write {
        final DocumentReference reference;
        final Map<String, Object> data;
        final boolean update;

        Write(DocumentReference reference, Map<String, Object> data, boolean update) {
            this.reference = reference;
            this.data = data;
            this.update = update;
        }
    }

    private class Registration implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Delivers the query's result as it stands when the main Looper gets to it. */
        void post() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (registrations.contains(Registration.this)) {
                        listener.onEvent(query.execute(), null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            registrations.remove(this);
        }
    }
}
