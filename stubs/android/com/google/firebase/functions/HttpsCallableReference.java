// Stand-in for the Firebase Cloud Functions client's callable reference: the one callable the app
// calls, "getTime", answers this machine's current time in milliseconds (a Long). Answers arrive on
// the main looper, after call() returns.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class HttpsCallableReference {

    HttpsCallableReference() {
    }

    public Task<HttpsCallableResult> call() {
        final TaskCompletionSource<HttpsCallableResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.setResult(new HttpsCallableResult(System.currentTimeMillis()));
            }
        });
        return result.getTask();
    }
}
