/*
 * Tests how the running LocationUpdateService publishes GPS fixes and handles incoming ride
 * requests. Every test starts from an online driver, and the gpsFix and request helpers feed the
 * service. The tests then check the database paths it writes and the MainActivity start it
 * triggers. A request is handled according to its age against a 30-second window and whether its
 * id matches the last ride. A request that is handled, ignored or expired must leave fix
 * publishing running.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.service.LocationUpdateService;

/** Location publishing and incoming requests, through the running LocationUpdateService. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdateServiceTest extends RideHost {

    @Before
    public void online() {
        // Going online is what sets up the publishing and request handling that every test here
        // exercises.
        driverOnline();
    }

    @Test
    public void gpsFixesArePublishedUnderAvailableThenWorking() {
        gpsFix(19.1, 72.85);
        Map<?, ?> geo = (Map<?, ?>) fb("DriverAvailable/1/1");
        assertNotNull("fix published under DriverAvailable/<branch>/<uid>", geo);
        // The list is compared in order, latitude first, so a swapped pair fails.
        assertEquals(Arrays.asList(19.1, 72.85), geo.get("l"));

        // Storing a customer id moves the next fix from DriverAvailable to DriverWorking.
        Utility.addPreferences(app, Constants.customerId, "C1");
        gpsFix(19.2, 72.9);
        assertEquals(Arrays.asList(19.2, 72.9), ((Map<?, ?>) fb("DriverWorking/1/1")).get("l"));
    }

    @Test
    public void freshRequestOpensTheRequestDialog() throws Exception {
        // At 5 s old and with an id that differs from the last ride, the request is inside the
        // window. MainActivity starts with flag "true" and the customer and request ids, and the
        // customer id is also saved to preferences.
        request("REQ1", "REQ0", System.currentTimeMillis() - 5000);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("true", started.getStringExtra("flag"));
        assertEquals("C1", started.getStringExtra("customerId"));
        assertEquals("REQ1", started.getStringExtra("customerRequestId"));
        assertEquals("C1", Utility.getPreferences(app, Constants.customerId));

        launch(started);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<String> seen = texts(dialog.getWindow().getDecorView());
        assertTrue(seen.toString(), seen.contains("Pick-Up : Andheri East"));
        assertTrue(seen.toString(), seen.contains("Drop : Bandra West"));
        // The countdown is 30 s minus the 5 s age, which gives 00:25. 00:24 is also accepted
        // because a second can pass before the dialog is drawn.
        assertTrue(seen.toString(), seen.contains("00:25") || seen.contains("00:24"));
    }

    /** The 30-s window: 30 s old is cleared, 29 s opens; the id of the last ride is ignored. */
    @Test
    public void requestWindowEdges() {
        // An id equal to the last ride's is ignored, but CustomerRequestId is left in place,
        // unlike the expired case below.
        request("REQ1", "REQ1", System.currentTimeMillis() - 1000);
        assertNull("same id as last ride: ignored", shadowOf(app).getNextStartedActivity());
        assertEquals("REQ1", fb("Users/Drivers/1/CustomerRequestId"));
        gpsFix(19.3, 72.8);
        assertEquals("still published after a handled request", Arrays.asList(19.3, 72.8),
                ((Map<?, ?>) fb("DriverAvailable/1/1")).get("l"));

        // At exactly 30000 ms the request counts as expired, so the window excludes its 30 s edge.
        // Both request fields are removed and nothing opens.
        request("REQ2", "REQ1", System.currentTimeMillis() - 30000);
        assertNull("30 s old: not opened", shadowOf(app).getNextStartedActivity());
        assertNull("30 s old: cleared", fb("Users/Drivers/1/CustomerRequestId"));
        assertNull(fb("Users/Drivers/1/RequestTimeStamp"));
        gpsFix(19.4, 72.8);
        assertEquals("still published after an old request", Arrays.asList(19.4, 72.8),
                ((Map<?, ?>) fb("DriverAvailable/1/1")).get("l"));

        // At 29500 ms the request is just inside the window. The half second of slack keeps the
        // test steady while time passes during it.
        request("REQ3", "REQ2", System.currentTimeMillis() - 29500);
        assertEquals("REQ3", shadowOf(app).getNextStartedActivity().getStringExtra("customerRequestId"));
    }

    /** A service that stopped (driver offline, then online again) leaves no GPS or request listener. */
    @Test
    public void stoppedServiceReleasesItsListeners() {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The count is taken before the extra service starts, so the comparison after destroy
        // shows it removed exactly the GPS listener it added.
        int gps = shadowOf(lm).getLocationUpdateListeners().size();
        ServiceController<LocationUpdateService> stopped = Robolectric.buildService(LocationUpdateService.class,
                new Intent(app, LocationUpdateService.class).setAction("siddharth.com.schooldriverapp.action.startforeground"))
                .create().startCommand(0, 1);
        idle();
        stopped.destroy();
        assertEquals(gps, shadowOf(lm).getLocationUpdateListeners().size());

        // A single request must open MainActivity exactly once. A second start would mean the
        // destroyed service's request listener still fires alongside the online one.
        request("REQ1", "REQ0", System.currentTimeMillis() - 1000);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull("opened once", shadowOf(app).getNextStartedActivity());
    }
}
