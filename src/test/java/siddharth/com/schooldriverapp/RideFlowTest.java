/*
 * Tests the ride from the driver's home screen onward, against ride R1 seeded by RideHost. Marking
 * reached opens RideOtpVerifyActivity. A correct OTP starts the trip and hands navigation to the
 * drop point. Cancelling from home or from the OTP screen records the reason and moves the ride
 * into the driver's history. Steps are driven by clicks, and activity results are delivered by
 * hand with receiveResult. The helpers read the home field, so homeWithRide or home() must set it
 * first.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.activity.RideOtpVerifyActivity;

/** Reached, OTP, cancel with a reason, call and navigate. */
@RunWith(RobolectricTestRunner.class)
public class RideFlowTest extends RideHost {

    /**
     * The MainActivity the current test works on; reached, otpScreen and the nextStarted calls all
     * read it.
     */
    private MainActivity home;

    /** Home with ride R1 on its way to pickup (no status yet), as the customer app wrote it. */
    private void homeWithRide(boolean dropKnown) {
        seedRide(null, "Cash");
        // Drop fields are blanked to empty strings rather than removed, to model a booking with no
        // drop place.
        if (!dropKnown) {
            put("Ongoing/R1/destinationnamestring", "");
            put("Ongoing/R1/destinationlat", "");
            put("Ongoing/R1/destinationlon", "");
        }
        home = home();
        // The customer name loads asynchronously; waiting for it ensures the ride has been read
        // before any click.
        waitFor(() -> ((TextView) home.findViewById(R.id.customer_name)).getText().toString().equals("Anita Sharma"));
    }

    private Button reached() {
        return home.findViewById(R.id.reached);
    }

    /** Reached, then the OTP screen the app opens. */
    private Activity otpScreen() throws Exception {
        // Clicking reached also writes status 1 and reached_time, which reachedOtpAndTripStart
        // checks afterwards.
        reached().performClick();
        Intent otp = nextStarted(home);
        assertEquals(RideOtpVerifyActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("Anita Sharma", otp.getStringExtra("name"));
        return launch(otp);
    }

    private static void enterOtp(Activity otp, String code) {
        ((EditText) otp.findViewById(R.id.etOtp)).setText(code);
        otp.findViewById(R.id.btVerify).performClick();
        idle();
    }

    /** Picks reason number item in the app's cancel dialog (0: leaves the pre-selected one) and confirms. */
    private static void cancelWith(Activity screen, int item) {
        screen.findViewById(R.id.cancel).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        if (item > 0) {
            // performItemClick needs the row's view, so the adapter builds one for that position
            // instead of relying on the ListView having laid it out.
            lv.performItemClick(lv.getAdapter().getView(item, null, lv), item, item);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertCancelled(String reason) {
        Map<?, ?> ride = (Map<?, ?>) fb("Ongoing/R1");
        // A cancelled ride carries status 4, names Driver as the canceller, and stores the reason
        // text chosen in the dialog.
        assertEquals("4", ride.get("status"));
        assertEquals("Driver", ride.get("cancelby"));
        assertEquals(reason, ride.get("reason"));
        // A cancel time that GetItemDate cannot parse returns null and fails here.
        assertNotNull(Utility.GetItemDate((String) ride.get("cancel_time")));
        // On cancel the driver's ongoing node is removed and the ride is flagged true under
        // history.
        assertNull(fb("Users/Drivers/1/ongoing"));
        assertEquals(Boolean.TRUE, fb("Users/Drivers/1/history/R1"));
    }

    @Test
    public void reachedOtpAndTripStart() throws Exception {
        homeWithRide(true);
        Activity otp = otpScreen();
        assertEquals("1", fb("Ongoing/R1/status"));
        assertNotNull(Utility.GetItemDate((String) fb("Ongoing/R1/reached_time")));

        enterOtp(otp, "1234");
        // A wrong code sets an error on the field and leaves the status at 1; 4321, accepted
        // below, is the ride's code.
        assertEquals("Wrong Otp", ((TextView) otp.findViewById(R.id.etOtp)).getError().toString());
        assertEquals("1", fb("Ongoing/R1/status"));

        enterOtp(otp, "4321");
        assertTrue(otp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertEquals("2", fb("Ongoing/R1/status"));
        assertNotNull(Utility.GetItemDate((String) fb("Ongoing/R1/start_time")));

        // The OTP result is delivered by hand. Home then starts turn-by-turn navigation to the
        // drop point and relabels the button End Trip.
        shadowOf(home).receiveResult(new Intent(home, RideOtpVerifyActivity.class), Activity.RESULT_OK, new Intent());
        Intent nav = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("google.navigation:q=" + DROP_LAT + "," + DROP_LNG, nav.getData().toString());
        assertEquals("End Trip", reached().getText().toString());
    }

    @Test
    public void otpWithoutDropPlaceAsksForIt() throws Exception {
        homeWithRide(false);
        Activity otp = otpScreen();
        enterOtp(otp, "4321");
        // With no drop place, a correct code opens the Places autocomplete picker instead of
        // finishing.
        Intent picker = nextStarted(otp);
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, picker.getAction());

        // The picker's result is faked with address and coordinate extras, and the screen then
        // asks for confirmation.
        shadowOf(otp).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_ADDRESS, "Bandra West, Mumbai")
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LAT, DROP_LAT).putExtra(PlaceAutocomplete.EXTRA_PLACE_LNG, DROP_LNG));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Your drop place is Bandra West, Mumbai"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(otp::isFinishing);

        Map<?, ?> ride = (Map<?, ?>) fb("Ongoing/R1");
        assertEquals("2", ride.get("status"));
        assertEquals("Bandra West, Mumbai", ride.get("destinationnamestring"));
        // Coordinates are stored as strings, hence the "" + DROP_LAT.
        assertEquals("" + DROP_LAT, ride.get("destinationlat"));
        // The estimates are only checked to be positive, since they come from a calculation
        // between pickup and drop.
        assertTrue(Double.parseDouble((String) ride.get("estimate_distance")) > 0);
        assertTrue(Double.parseDouble((String) ride.get("estimate_time")) > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
    }

    /** A personal ride shows and calls the rider named on the ride, not the account holder. */
    @Test
    public void callNavigateAndCancelFromHome() throws Exception {
        seedRide(null, "Cash");
        put("Ongoing/R1/is_personal", "1");
        put("Ongoing/R1/personal_name", "Ravi Sharma");
        put("Ongoing/R1/phone", "9000000001");
        home = home();
        // The test waits for the ongoing ride to be cached; by then the personal name should be on
        // screen.
        waitFor(() -> Utility.getOnGoingData(app, Constants.KeyOngingRide) != null);
        assertEquals("Ravi Sharma", ((TextView) home.findViewById(R.id.customer_name)).getText().toString());
        home.findViewById(R.id.customer_call).performClick();
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getData().toString());
        home.findViewById(R.id.navigation).performClick();
        // Before the driver reaches pickup, navigation points at the pickup coordinates.
        assertEquals("google.navigation:q=" + PICK_LAT + "," + PICK_LNG, nextStarted(home).getData().toString());

        // Item 0 keeps the pre-selected reason, "Customer not at pickup point".
        cancelWith(home, 0);
        assertCancelled("Customer not at pickup point");
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.llDriver).getVisibility());
    }

    @Test
    public void callAndCancelFromOtpScreen() throws Exception {
        homeWithRide(true);
        Activity otp = otpScreen();
        otp.findViewById(R.id.btCall).performClick();
        assertEquals("tel:9123456780", nextStarted(otp).getData().toString());

        // Item 1 is "Customer asked to cancel".
        cancelWith(otp, 1);
        assertCancelled("Customer asked to cancel");
        // Cancelling from the OTP screen finishes it with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otp).getResultCode());
        assertTrue(otp.isFinishing());
    }

    /**
     * Reopened at pickup (status 1) with a new customer who has no rides or rating yet: the OTP
     * screen opens; backing out of it reloads the ride, which keeps the customer to call and the
     * pickup to navigate to.
     */
    @Test
    public void reopenedAtPickupKeepsCustomerCallAndNavigation() throws Exception {
        seedRide("1", "Cash");
        // Removing total_ride and average_rating models a customer with no history; loading the
        // ride must still succeed.
        put("Users/Customers/C1/total_ride", null);
        put("Users/Customers/C1/average_rating", null);
        home = home();
        // With status 1, home opens the OTP screen by itself with no click, so the test waits for
        // that start.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent otp = nextStarted(home);
        assertEquals(RideOtpVerifyActivity.class.getName(), otp.getComponent().getClassName());

        // Backing out reaches home as RESULT_CANCELED, which makes it reload the ride and open the
        // OTP screen again.
        shadowOf(home).receiveResult(otp, Activity.RESULT_CANCELED, new Intent());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("reloaded, OTP again", otp.getComponent(), nextStarted(home).getComponent());
        // After the reload, the customer name, the call number and pickup navigation must all
        // remain.
        assertEquals("Anita Sharma", ((TextView) home.findViewById(R.id.customer_name)).getText().toString());
        home.findViewById(R.id.customer_call).performClick();
        assertEquals("tel:9123456780", nextStarted(home).getData().toString());
        home.findViewById(R.id.navigation).performClick();
        assertEquals("google.navigation:q=" + PICK_LAT + "," + PICK_LNG, nextStarted(home).getData().toString());
    }
}
