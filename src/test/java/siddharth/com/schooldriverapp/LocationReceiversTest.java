/*
 * Tests how LocationService takes device fixes into its static lastLatLng and locationupdate
 * fields, and which toast the GPS broadcast receiver shows. The first test feeds fixes through
 * Robolectric's shadow LocationManager, lets SplashActivity start the service, and then drives the
 * service lifecycle itself. It checks that a fix known before start is kept, that each live fix
 * replaces it, and that fixes stop arriving after destroy. The second test sends the same
 * broadcast twice, and only what ActivityManager reports as running changes between the two sends.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import siddharth.com.schooldriverapp.activity.SplashActivity;
import siddharth.com.schooldriverapp.service.LocationService;
import siddharth.com.schooldriverapp.service.LocationUpdateService;

/** The GPS service broadcast's toast and LocationService's last device fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationReceiversTest extends AppHost {

    /**
     * Builds a GPS-provider fix stamped with the current time, so each simulated fix carries a
     * real timestamp rather than zero.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void locationServiceFromSplashKeepsLastKnownThenEachNewFix() {
        // Both fields are static and survive between tests in the same JVM, so an earlier test's
        // fix could otherwise satisfy the assertions below.
        LocationService.lastLatLng = null;
        LocationService.locationupdate = false;
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix is simulated before the service exists, so it is already the provider's last
        // known location when the service starts.
        shadowOf(lm).simulateLocation(fix(19.0760, 72.8777));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric only records the start request and does not create the service, so the test
        // builds it from the recorded intent and runs onCreate and onStartCommand itself (flags 0,
        // start id 1).
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started)
                .create().startCommand(0, 1);
        idle();
        assertEquals(19.0760, LocationService.lastLatLng.latitude, 1e-9);
        assertEquals(72.8777, LocationService.lastLatLng.longitude, 1e-9);
        // A fix read at start leaves locationupdate false; only a fix delivered to the running
        // listener sets it, as the next block shows.
        assertFalse(LocationService.locationupdate);

        shadowOf(lm).simulateLocation(fix(19.2183, 72.9781));
        idle();
        assertEquals(19.2183, LocationService.lastLatLng.latitude, 1e-9);
        assertEquals(72.9781, LocationService.lastLatLng.longitude, 1e-9);
        assertTrue(LocationService.locationupdate);

        // After destroy, the fix at 19.3 must not reach the service, so latitude stays at the
        // previous 19.2183.
        service.destroy();
        shadowOf(lm).simulateLocation(fix(19.3, 72.9));
        idle();
        assertEquals("no fixes after the service stopped", 19.2183, LocationService.lastLatLng.latitude, 1e-9);
    }

    @Test
    public void gpsBroadcastToastsWhetherLocationUpdatesRun() {
        // setPackage limits delivery to this app's own receivers.
        Intent broadcast = new Intent("siddharth.com.schooldriverapp.BroadcastReceiver.GpsServiceReciver")
                .setPackage(app.getPackageName());
        app.sendBroadcast(broadcast);
        idle();
        assertEquals("stop", ShadowToast.getTextOfLatestToast());

        // Robolectric reports no running services by default, which gives "stop" above; listing
        // one whose component is LocationUpdateService gives "connected".
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationUpdateService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        app.sendBroadcast(broadcast);
        idle();
        assertEquals("connected", ShadowToast.getTextOfLatestToast());
    }
}
