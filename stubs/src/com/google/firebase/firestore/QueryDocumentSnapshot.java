/*
 * Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot: a document of a query result,
 * which always exists.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
