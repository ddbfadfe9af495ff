// Stand-in for the Firebase Realtime Database client's DatabaseReference: a path in the
// in-memory tree (InMemoryStore); writes change the tree at once and return Tasks completed on the
// main looper after the value events they raise.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    /** pathString may hold several segments, "a/b/c". */
    public DatabaseReference child(String pathString) {
        // Segments aren't checked; the real client throws DatabaseException for a path holding
        // '.', '#', '$', '[' or ']'.
        return new DatabaseReference(InMemoryStore.join(path, pathString));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(PushKeys.next());
    }

    /** The last segment of the path; null for the root. */
    public String getKey() {
        int i = path.lastIndexOf('/');
        return path.isEmpty() ? null : path.substring(i + 1);
    }

    /**
     * Stores value here, replacing what was here: String, Boolean, numbers (integral ones as Long,
     * others as Double), Maps or Lists (as children "0".."n-1"). null removes the data.
     */
    public Task<Void> setValue(Object value) {
        return InMemoryStore.write(path, Collections.singletonMap("", Values.toNode(value)));
    }

    /** Sets each value at its key, a path relative to here ("a/b/c"); null values remove. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> nodes = new LinkedHashMap<>();
        // Overlapping keys, one path inside another, are simply written in turn here; the real
        // client refuses such an update with a DatabaseException.
        for (Map.Entry<String, Object> e : update.entrySet()) nodes.put(e.getKey(), Values.toNode(e.getValue()));
        return InMemoryStore.write(path, nodes);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** 8 characters of milliseconds then 12 random ones, from an alphabet in ASCII order. */
    static final class PushKeys {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final SecureRandom RANDOM = new SecureRandom();
        private static final int[] lastRandom = new int[12];
        private static long lastTime = -1;

        static synchronized String next() {
            long now = Math.max(System.currentTimeMillis(), lastTime);
            if (now == lastTime) {
                // Same millisecond: count up the random part so the key still sorts after the last.
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                if (i >= 0) lastRandom[i]++;
            } else {
                for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            }
            lastTime = now;
            char[] key = new char[20];
            for (int i = 7; i >= 0; i--) {
                key[i] = CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            for (int i = 0; i < 12; i++) key[8 + i] = CHARS.charAt(lastRandom[i]);
            return new String(key);
        }
    }
}
