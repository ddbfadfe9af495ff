// Stand-in for the Firebase Realtime Database backend: the one in-memory tree every reference in
// this process reads and writes, and the value listeners registered on it. Not part of the real
// client API; tests call InMemoryStore.reset() for a clean tree with no listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class InMemoryStore {

    private InMemoryStore() {
    }

    /**
     * Firebase key order: keys that are 32-bit integers first, by value, then the rest as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    static final Object LOCK = new Object();

    /**
     * null, a leaf (String, Long, Double, Boolean) or a TreeMap of children in KEY_ORDER. Maps are
     * never changed once stored (a write copies the maps on its path), so snapshots share them.
     */
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    /** Empties the tree and drops every listener, including deliveries already posted. */
    public static void reset() {
        synchronized (LOCK) {
            root = null;
            for (Registration r : registrations) r.active = false;
            registrations.clear();
        }
    }

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        volatile boolean active = true;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---- paths ----

    /** Splits "a/b//c/" into [a, b, c]; "" is the root. */
    static String[] segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static String join(String base, String rel) {
        StringBuilder sb = new StringBuilder(base);
        for (String s : segments(rel)) {
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return sb.toString();
    }

    static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || b.startsWith(a + "/") || a.startsWith(b + "/");
    }

    static Object nodeAt(Object node, String[] segs, int from) {
        for (int i = from; i < segs.length && node != null; i++) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(segs[i]) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> m = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = setAt(m.get(segs[i]), segs, i + 1, value);
        if (child == null) m.remove(segs[i]);
        else m.put(segs[i], child);
        return m.isEmpty() ? null : m;
    }

    // ---- reads, writes, events ----

    static Object read(Query q) {
        synchronized (LOCK) {
            return q.apply(nodeAt(root, segments(q.path), 0));
        }
    }

    /**
     * Writes each node (already converted; null removes) at base/relative path, then raises value
     * events for the listeners whose result changed. Returns a Task completed after those events.
     */
    static Task<Void> write(String base, Map<String, Object> nodes) {
        synchronized (LOCK) {
            List<String> written = new ArrayList<>();
            for (Map.Entry<String, Object> e : nodes.entrySet()) {
                String path = join(base, e.getKey());
                root = setAt(root, segments(path), 0, e.getValue());
                written.add(path);
            }
            for (Registration r : registrations) {
                if (r.once || !r.active) continue;
                boolean hit = false;
                for (String w : written) hit |= related(r.query.path, w);
                if (!hit) continue;
                Object now = r.query.apply(nodeAt(root, segments(r.query.path), 0));
                if (!Objects.equals(now, r.last)) {
                    r.last = now;
                    deliver(r, now);
                }
            }
        }
        // The real client completes a write's Task once the server confirms it; here there is no
        // server, so it completes on the next main-looper pass.
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    static void addListener(Query q, ValueEventListener listener, boolean once) {
        synchronized (LOCK) {
            Registration r = new Registration(q, listener, once);
            r.last = q.apply(nodeAt(root, segments(q.path), 0));
            registrations.add(r);
            deliver(r, r.last);
        }
    }

    static void removeListener(Query q, ValueEventListener listener) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.query.path.equals(q.path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void deliver(final Registration r, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!r.active) return;
                    if (r.once) {
                        r.active = false;
                        registrations.remove(r);
                    }
                }
                r.listener.onDataChange(new DataSnapshot(new DatabaseReference(r.query.path), value));
            }
        });
    }
}
