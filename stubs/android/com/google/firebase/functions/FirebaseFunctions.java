// Stand-in for the Firebase Cloud Functions client: callables answered in this process (see
// HttpsCallableReference) instead of by a server.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    private FirebaseFunctions() {
    }

    /**
     * Needs no FirebaseApp; the real one does.
     */
    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
