// Stand-in for the Firebase Cloud Functions client's callable reference: "getTime" answers this
// machine's current time in milliseconds (a Long); any other name fails. Answers arrive on the
// main looper, after call() returns.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call() {
        final TaskCompletionSource<HttpsCallableResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("getTime".equals(name)) {
                    result.setResult(new HttpsCallableResult(System.currentTimeMillis()));
                } else {
                    // Failures of the real client are FirebaseFunctionsException with a getCode();
                    // here only the message names NOT_FOUND.
                    result.setException(new FirebaseException("NOT_FOUND: no callable function named " + name));
                }
            }
        });
        return result.getTask();
    }
}
