/*
 * Tests of how ride status follows outside events: the customer cancelling a ride, finished rides
 * queued offline being written back once the device is online, and buttons being enabled or
 * disabled as connectivity changes. network() fakes the active network and sends the connectivity
 * broadcast. startWatch() starts CheckRideStatusService and waits for its first posted value. The
 * queue under KeyAfterOngingRide is read from preferences as a list, and one broadcast syncs only
 * its head.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import siddharth.com.schooldriverapp.BroadcastReceiver.ConnectivityReciver;
import siddharth.com.schooldriverapp.activity.ActivityCollectMoney;
import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;
import siddharth.com.schooldriverapp.service.CheckRideStatusService;

/** Customer cancels, offline sync of finished rides, buttons follow connectivity. */
@RunWith(RobolectricTestRunner.class)
public class RideStatusSyncTest extends RideHost {

    /** Sets the device online or offline and sends the system's connectivity broadcast. */
    private void network(boolean online) {
        // Both the detailed and the simple state follow the flag, and the broadcast after it makes
        // registered receivers read the new network info.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /**
     * Starts the service and waits till its handler thread has attached the watch (posted its first
     * value), for at most 2 s: startCommand's own idling may already have run that post.
     */
    private void startWatch() throws InterruptedException {
        // Idling first empties the main looper, so the loop below can tell a post made by the
        // service apart from older work.
        idle();
        Robolectric.buildService(CheckRideStatusService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 2000;
        // Sleeps in 10 ms steps until the main looper has something queued, for at most 2 s; if
        // startCommand's idling already ran the post, the loop just waits out the 2 s.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** Started for an earlier request that got no ride, then for this one: one watch, one notice. */
    @Test
    public void customerCancelNotifiesAndMovesTheRide() throws Exception {
        loggedInAsDriver1();
        put("Ongoing/R1", ride("1", "Cash"));
        cacheRide(Constants.KeyOngingRide, "Cash", "status", "1");
        // Two starts stand for an earlier request that never got a ride and then this one; there
        // should still be only one notification.
        startWatch();
        startWatch();
        put("Users/Drivers/1/ongoing/Rideid", "R1");

        put("Ongoing/R1/cancelby", "customer");
        put("Ongoing/R1/status", "4");
        // The ride is moved from KeyOngingRide to KeyAfterOngingRide. The driver's ongoing node is
        // removed and the ride is filed under history.
        waitFor(() -> Utility.getOnGoingData(app, Constants.KeyAfterOngingRide) != null);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Ride Canceled", shadowOf(posted.get(0)).getContentTitle().toString());
        ResponseOngoingData moved = Utility.getOnGoingData(app, Constants.KeyAfterOngingRide).get(0);
        assertEquals("R1", moved.getRide_id());
        assertEquals("4", moved.getStatus());
        assertTrue(Utility.getOnGoingData(app, Constants.KeyOngingRide).isEmpty());
        assertNull(fb("Users/Drivers/1/ongoing"));
        assertEquals(Boolean.TRUE, fb("Users/Drivers/1/history/R1"));
    }

    /** A cancelled ride writes its cancel fields, a finished one its trip results; one per broadcast. */
    @Test
    public void backOnlineSyncsTheQueueHeadByHead() throws Exception {
        loggedInAsDriver1();
        put("Ongoing/R1", ride("1", "Cash"));
        put("Ongoing/R2", ride("5", "Cash"));
        List<Object> queue = new ArrayList<>();
        // The queue head R1 is a cancel (status 4 with a cancel time); R2 is finished, with times,
        // amount and wallet balances.
        queue.add(rideJson("R1", "status", "4", "cancel_time", "01-Mar-2019 09:05:00 AM"));
        queue.add(rideJson("R2", "status", "3", "start_time", "01-Mar-2019 10:00:00 AM",
                "end_time", "01-Mar-2019 10:10:00 AM", "total_time", "10", "distance", "8.0",
                "ride_amount", "158.0", "customer_wallet_balance", "500", "driver_wallet_balance", "984.2"));
        Utility.addPreferences(app, Constants.KeyAfterOngingRide, new com.google.gson.Gson().toJson(queue));
        home(); // registers the app's NetworkReciver

        // While offline the queue keeps both entries; the first online broadcast writes only R1,
        // as a cancel by the driver with no end time, and leaves R2 at status 5.
        network(false);
        assertEquals(2, Utility.getOnGoingData(app, Constants.KeyAfterOngingRide).size());
        network(true);
        Map<?, ?> r1 = (Map<?, ?>) fb("Ongoing/R1");
        assertEquals("4", r1.get("status"));
        assertEquals("driver", r1.get("cancelby"));
        assertEquals("01-Mar-2019 09:05:00 AM", r1.get("cancel_time"));
        assertNull(r1.get("end_time"));
        assertEquals("R2", Utility.getOnGoingData(app, Constants.KeyAfterOngingRide).get(0).getRide_id());
        assertEquals("5", fb("Ongoing/R2/status"));

        // A second broadcast writes R2's trip results and the driver's wallet balance, files R2
        // under history and empties the queue.
        network(true);
        Map<?, ?> r2 = (Map<?, ?>) fb("Ongoing/R2");
        assertEquals("3", r2.get("status"));
        assertEquals("01-Mar-2019 10:10:00 AM", r2.get("end_time"));
        assertEquals("158.0", r2.get("ride_amount"));
        assertEquals("10", r2.get("total_time"));
        assertNull(r2.get("cancelby"));
        assertEquals("984.2", fb("Users/Drivers/1/wallet_balance"));
        assertEquals(Boolean.TRUE, fb("Users/Drivers/1/history/R2"));
        assertTrue(Utility.getOnGoingData(app, Constants.KeyAfterOngingRide).isEmpty());
    }

    private static Object rideJson(String id, String... extra) {
        Map<String, Object> r = ride(null, "Cash");
        r.put("ride_id", id);
        for (int i = 0; i < extra.length; i += 2) {
            r.put(extra[i], extra[i + 1]);
        }
        return r;
    }

    @Test
    public void buttonsFollowConnectivity() throws Exception {
        // The receiver must be registered in code at run time, not only declared in the manifest.
        assertTrue("registered at run time, as phones need", shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof ConnectivityReciver));
        seedRide(null, "Cash");
        MainActivity home = home();
        Button reached = home.findViewById(R.id.reached);
        assertEquals("REACHED", reached.getText().toString());
        // The button is disabled by hand, so becoming enabled again proves the online broadcast
        // turned it back on.
        reached.setEnabled(false);
        network(true);
        assertTrue(reached.isEnabled());

        // A cached ride with start and end times and a driver wallet give the collect-money screen
        // what it needs to show its bill.
        cacheRide(Constants.KeyOngingRide, "Cash", "start_time", "01-Mar-2019 09:00:00 AM",
                "end_time", "01-Mar-2019 09:10:00 AM");
        Utility.addPreferences(app, Constants.keyDriverWallet, "1000");
        Activity bill = launch(new Intent(app, ActivityCollectMoney.class));
        Button collected = bill.findViewById(R.id.collected);
        // Going offline disables the collect button and shows a connection-failure dialog; coming
        // back online enables the button again.
        network(false);
        assertFalse(collected.isEnabled());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Internet Connection Fail"));
        network(true);
        assertTrue(collected.isEnabled());
    }
}
