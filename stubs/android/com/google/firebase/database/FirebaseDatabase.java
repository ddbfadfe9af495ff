// Stand-in for the Firebase Realtime Database client entry point: every reference it hands out
// reads and writes one in-memory tree shared by the whole process (InMemoryStore).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    /**
     * Needs no FirebaseApp set up; the real one does.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** path may hold several segments, "a/b/c". */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
