/*
 * Reports whether the device has an active network that is connected or connecting. The result is
 * either pushed from connectivity broadcasts to one static listener, or read on demand through
 * isConnected. Both paths apply the same test, so a listener and a direct caller see the same
 * answer for the same network state.
 */
package siddharth.com.schooldriverapp.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import siddharth.com.schooldriverapp.MyApplication;

public class ConnectivityReciver extends BroadcastReceiver {

    /**
     * Single shared slot: setting it replaces any earlier listener, and broadcasts are dropped
     * while it is null.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {


        Log.e("connectivityreceived","received");
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        ConnectivityManager
                cm = (ConnectivityManager) MyApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
