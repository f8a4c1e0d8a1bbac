/*
 * Stand-in for com.google.firebase.firestore.Query over the stand-in store: equality and range
 * filters, ordering, limit, get and snapshot listeners. As in Firestore, values compare only with
 * values of the same kind (numbers, dates, strings, booleans), documents lacking an ordered field
 * drop out, and a range filter with no orderBy orders by its field.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Builds any mix of filters and orders without Firestore's checks, which reject range filters on
 * two fields or a first orderBy on another field than the range filter.
 */
public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters; // {field, "==" or ">=" or "<=", value}
    private final List<Object[]> orders; // {field, Direction}
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, "<=", value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> newOrders = new ArrayList<>(orders);
        newOrders.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, filters, newOrders, limit);
    }

    /**
     * Any limit is kept here and a negative one means no limit, while Firestore throws for a limit
     * that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.run(new Callable<QuerySnapshot>() {
            @Override
            public QuerySnapshot call() {
                return execute();
            }
        });
    }

    /**
     * The listener hears the result soon after this call, then again after every write to the
     * collection, until the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        // Unlike Firestore, which calls again only when the result changes, this stub calls after
        // every write to the collection.
        return firestore.listen(this, listener);
    }

    private Query where(String field, String operator, Object value) {
        List<Object[]> newFilters = new ArrayList<>(filters);
        newFilters.add(new Object[]{field, operator, BeanMapper.toStored(value)});
        return new Query(firestore, collectionPath, newFilters, orders, limit);
    }

    QuerySnapshot execute() {
        final List<Object[]> sortOrders = new ArrayList<>(orders);
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        for (Object[] filter : filters) {
            if (sortOrders.isEmpty() && !"==".equals(filter[1])) {
                sortOrders.add(new Object[]{filter[0], Direction.ASCENDING});
            }
        }
        documents:
        for (Map.Entry<String, Map<String, Object>> document : firestore.collectionDocuments(collectionPath).entrySet()) {
            Map<String, Object> data = document.getValue();
            for (Object[] filter : filters) {
                Object value = data.get(filter[0]);
                if (!data.containsKey(filter[0]) || kind(value) != kind(filter[2])) {
                    continue documents;
                }
                int comparison = compare(value, filter[2]);
                if ("==".equals(filter[1]) ? comparison != 0 : ">=".equals(filter[1]) ? comparison < 0 : comparison > 0) {
                    continue documents;
                }
            }
            for (Object[] order : sortOrders) {
                if (!data.containsKey(order[0])) {
                    continue documents;
                }
            }
            matches.add(new QueryDocumentSnapshot(document.getKey(), data));
        }
        Collections.sort(matches, new Comparator<QueryDocumentSnapshot>() {
            @Override
            public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                for (Object[] order : sortOrders) {
                    int comparison = Query.compare(a.get((String) order[0]), b.get((String) order[0]));
                    if (comparison != 0) {
                        return order[1] == Direction.DESCENDING ? -comparison : comparison;
                    }
                }
                // Ties here always fall back to ascending id, while Firestore orders them in the
                // direction of the last orderBy.
                return a.getId().compareTo(b.getId());
            }
        });
        if (limit >= 0 && matches.size() > limit) {
            matches = new ArrayList<>(matches.subList(0, (int) limit));
        }
        return new QuerySnapshot(matches);
    }

    /** Firestore's order of value kinds: null, booleans, numbers, dates, strings, then the rest. */
    private static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof Date ? 3 : value instanceof String ? 4 : 5;
    }

    private static int compare(Object a, Object b) {
        if (kind(a) != kind(b)) {
            return kind(a) - kind(b);
        }
        switch (kind(a)) {
            case 1:
                return ((Boolean) a).compareTo((Boolean) b);
            case 2:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            default:
                return 0;
        }
    }
}
