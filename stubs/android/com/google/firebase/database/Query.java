// Stand-in for the Firebase Realtime Database client's Query: a path in the in-memory tree
// (InMemoryStore) with optional startAt / endAt / limitToFirst / limitToLast on its children, which
// are always in key order (orderByKey changes nothing).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final String path;
    private final String startAt, endAt;
    private final int limitFirst, limitLast;

    Query(String path) {
        this(path, null, null, 0, 0);
    }

    private Query(String path, String startAt, String endAt, int limitFirst, int limitLast) {
        this.path = path;
        this.startAt = startAt;
        this.endAt = endAt;
        this.limitFirst = limitFirst;
        this.limitLast = limitLast;
    }

    public Query orderByKey() {
        return this;
    }

    public Query startAt(String key) {
        // Calling startAt twice replaces the first bound, and endAt likewise; the real client
        // throws IllegalArgumentException.
        return new Query(path, key, endAt, limitFirst, limitLast);
    }

    public Query endAt(String key) {
        return new Query(path, startAt, key, limitFirst, limitLast);
    }

    public Query limitToFirst(int limit) {
        // The limit isn't checked: 0 or less means no limit, and a second limit call replaces the
        // first; the real client throws IllegalArgumentException for both.
        return new Query(path, startAt, endAt, limit, 0);
    }

    public Query limitToLast(int limit) {
        return new Query(path, startAt, endAt, 0, limit);
    }

    /** The listener gets the current data, then the data again after every change to it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        InMemoryStore.addListener(this, listener, false);
        return listener;
    }

    /** The listener gets the current data once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        InMemoryStore.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        InMemoryStore.removeListener(this, listener);
    }

    /** This query's part of the node stored at its path. */
    @SuppressWarnings("unchecked")
    Object apply(Object node) {
        if (startAt == null && endAt == null && limitFirst == 0 && limitLast == 0) return node;
        if (!(node instanceof TreeMap)) return null;
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) node).entrySet()) {
            if (startAt != null && InMemoryStore.KEY_ORDER.compare(e.getKey(), startAt) < 0) continue;
            if (endAt != null && InMemoryStore.KEY_ORDER.compare(e.getKey(), endAt) > 0) continue;
            kept.add(e);
        }
        if (limitFirst > 0 && kept.size() > limitFirst) kept = kept.subList(0, limitFirst);
        if (limitLast > 0 && kept.size() > limitLast) kept = kept.subList(kept.size() - limitLast, kept.size());
        if (kept.isEmpty()) return null;
        TreeMap<String, Object> out = new TreeMap<>(InMemoryStore.KEY_ORDER);
        for (Map.Entry<String, Object> e : kept) out.put(e.getKey(), e.getValue());
        return out;
    }
}
