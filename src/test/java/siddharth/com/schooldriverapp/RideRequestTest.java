/*
 * Tests of the request dialog that the service opens for a customer's request. Before each test
 * the driver is online with a GPS fix and the customer's pickup location is stored. requestShown
 * writes the request to the driver node and launches the MainActivity the service started, and
 * each test then accepts, rejects or ignores the dialog and checks what ends up in Firebase and in
 * the started services. The tests use Robolectric's looper clock to step past the timeouts.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.service.CheckRideStatusService;

/** Answering the request dialog that the service opened. */
@RunWith(RobolectricTestRunner.class)
public class RideRequestTest extends RideHost {

    @Before
    public void online() {
        driverOnline();
        gpsFix(19.1, 72.85);
        // The request location is stored as a [lat, lng] list under customerRequest/REQ1/C1/l.
        put("customerRequest/REQ1/C1/l", Arrays.asList(PICK_LAT, PICK_LNG));
    }

    private MainActivity requestShown(String id) throws Exception {
        // The request is stamped two seconds in the past and names REQ0 as the previous request,
        // so it counts as a new one.
        request(id, "REQ0", System.currentTimeMillis() - 2000);
        MainActivity home = (MainActivity) launch(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return home;
    }

    @Test
    public void acceptLoadsTheRideAndDrawsTheRoute() throws Exception {
        MainActivity home = requestShown("REQ1");
        // Drains the services started so far, so the check after the click sees only what
        // accepting starts.
        startedServices();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.accept).performClick();
        idle();
        assertEquals("1", fb("customerRequest/REQ1/C1/ConfirmDriverId"));
        assertTrue(startedServices().contains(CheckRideStatusService.class.getName()));
        assertNull("request fields cleared", fb("Users/Drivers/1/CustomerRequestId"));

        // The ride record for an accepted request is written only here, after the request fields
        // have been cleared; the route polyline then shows once MainActivity loads it.
        customer("500");
        put("Ongoing/R1", ride(null, "Cash"));
        put("Users/Drivers/1/ongoing/Rideid", "R1");
        final GoogleMap map = map(home);
        waitFor(() -> !map.getPolylines().isEmpty());

        assertEquals("R1", Utility.getOnGoingData(app, Constants.KeyOngingRide).get(0).getRide_id());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llCustmer).getVisibility());
        List<String> seen = texts(home.findViewById(R.id.llCustmer));
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Anita Sharma", "Pickup : Andheri East",
                "Drop : Bandra West")));
        // The first marker is expected at the pickup point.
        assertEquals(Arrays.asList(PICK_LAT, PICK_LNG), Arrays.asList(
                map.getMarkers().get(0).getPosition().latitude, map.getMarkers().get(0).getPosition().longitude));
    }

    /**
     * An accepted request that gets no ride within 25 s, the next one left unanswered till its
     * countdown ends, and a rejected one: each is cancelled on the driver node.
     */
    @Test
    public void unassignedTimedOutOrRejectedRequestsAreCancelled() throws Exception {
        requestShown("REQ1");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.accept).performClick();
        idle();
        // 26 s of looper time passes 25 s with no ride assigned, so the accepted request is
        // cancelled and the stored customer id is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertNull(fb("Users/Drivers/1/CustomerRequestId"));
        assertEquals("", Utility.getPreferences(app, Constants.customerId));

        requestShown("REQ2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("REQ2", fb("Users/Drivers/1/CustomerRequestId"));
        // 31 s runs out the dialog's countdown without an answer, so the dialog closes, the
        // request is cleared and no driver is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(dialog.isShowing());
        assertNull(fb("Users/Drivers/1/CustomerRequestId"));
        assertNull(fb("customerRequest/REQ2/C1/ConfirmDriverId"));

        requestShown("REQ3");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(fb("Users/Drivers/1/CustomerRequestId"));
    }
}
