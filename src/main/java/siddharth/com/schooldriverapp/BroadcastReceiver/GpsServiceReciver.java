/*
 * On any broadcast it receives, shows a toast saying whether LocationUpdateService is running
 * ("connected") or not ("stop"); the intent's action and extras are never read.
 */
package siddharth.com.schooldriverapp.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.service.LocationUpdateService;

public class GpsServiceReciver  extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utility.isServiceRunning(context, LocationUpdateService.class)) {
            Utility.showToast(context, "connected");
        } else {
            Utility.showToast(context, "stop");
        }
    }
}
