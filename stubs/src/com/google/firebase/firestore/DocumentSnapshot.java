/*
 * Stand-in for com.google.firebase.firestore.DocumentSnapshot: a copy of one document of the
 * stand-in store as it was when read (no data when the document does not exist).
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : BeanMapper.toStoredMap(data);
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    /** The document as a bean of the class, or null when it does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : BeanMapper.toBean(data, valueType);
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public Double getDouble(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.doubleValue();
    }
}
