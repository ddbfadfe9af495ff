// Stand-in for the Firebase Realtime Database client's DataSnapshot: an unchanging copy of one
// location of the in-memory tree (InMemoryStore) as it was when the event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * null, String, Long, Double, Boolean, a List for children keyed "0".."n-1", otherwise a Map in
     * key order. Each call returns new collections.
     */
    public Object getValue() {
        // Only the untyped form exists; the real DataSnapshot also maps the value to a class with
        // getValue(Class).
        return Values.toJava(node);
    }

    /** path may hold several segments, "a/b". */
    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, InMemoryStore.nodeAt(node, InMemoryStore.segments(path), 0));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return node instanceof TreeMap ? ((TreeMap<?, ?>) node).size() : 0;
    }

    /** Children in key order: integer keys by value first, then the others as strings. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<?, ?> e : ((TreeMap<?, ?>) node).entrySet()) {
                out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return out;
    }

    public String getKey() {
        return ref.getKey();
    }
}
