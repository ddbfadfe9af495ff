/*
 * Application subclass that captures the process-wide context when the app starts. It also
 * registers a connectivity receiver that stays registered for the life of the process.
 */
package siddharth.com.schooldriverapp;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import siddharth.com.schooldriverapp.BroadcastReceiver.ConnectivityReciver;

/**
 * Keeps the application context for code that has none of its own (services, Utility's
 * notifications), and registers the ConnectivityReciver, which the system no longer delivers
 * connectivity changes to from the manifest.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, before any activity or service runs. getContext returns null only if it is
     * called before the Application has started.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerReceiver(new ConnectivityReciver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getContext() {
        return context;
    }
}
