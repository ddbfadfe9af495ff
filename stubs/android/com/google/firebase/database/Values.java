// Stand-in for the Firebase Realtime Database client's value mapping: the Maps, Lists, Strings,
// numbers and Booleans the app writes to tree nodes (InMemoryStore), and tree nodes back to Java
// values.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private Values() {
    }

    /** null, a leaf (String, Long, Double, Boolean) or a TreeMap of children; empty maps are null. */
    static Object toNode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                return ((Number) v).longValue();
            }
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        TreeMap<String, Object> m = new TreeMap<>(InMemoryStore.KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(m, (String) e.getKey(), e.getValue());
        } else {
            int i = 0;
            // Other objects fail this cast; the real client maps them by getters and fields.
            for (Object o : (Collection<?>) v) put(m, String.valueOf(i++), o);
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(TreeMap<String, Object> m, String key, Object value) {
        Object node = toNode(value);
        if (node != null) m.put(key, node);
    }

    /** Tree node to Java: LinkedHashMap in key order, ArrayList when the keys are "0".."n-1". */
    static Object toJava(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<?, ?> m = (TreeMap<?, ?>) node;
        // The real client also gives a List, nulls filling gaps, when integer keys fill over half
        // of 0..max; here only exact 0..n-1 does.
        boolean list = true;
        int i = 0;
        for (Object k : m.keySet()) {
            if (!k.equals(String.valueOf(i++))) {
                list = false;
                break;
            }
        }
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object v : m.values()) out.add(toJava(v));
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toJava(e.getValue()));
        return out;
    }
}
