/*
 * Tests the list of requests for the driver's vehicle and the screen for adding a vehicle. The
 * first test loads three requests in RequestActivity and checks each row's status text, the dial
 * intent, accepting a request, and the menu entry to AddVehicle. The other tests fill in
 * AddVehicle's form and check its validation. A fresh login then confirms that the new vehicle and
 * its modes were stored. The tall h2000dp qualifier lets every row be laid out at once, so that
 * reading attached children sees them all.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import siddharth.com.schooldriverapp.activity.AddVehicle;
import siddharth.com.schooldriverapp.activity.LoginActivity;

/** Requests for the driver's vehicle, adding a vehicle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RequestsTest extends AppHost {

    /** The rows the list shows, each as its visible texts. */
    private static List<List<String>> rows(RecyclerView rv) {
        // Idles first so pending adapter updates are bound before children are read.
        idle();
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(texts(rv.getChildAt(i)));
        }
        return out;
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out. The
        // tall screen keeps every position here bound.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void requestsListAcceptRejectCallAndAddVehicleMenu() throws Exception {
        loggedInAsDriver1();
        Activity screen = launch(new Intent(app, RequestActivity.class));
        RecyclerView rv = screen.findViewById(R.id.rv_vehicle);
        // The list loads asynchronously, so the test waits until the adapter is set and holds all
        // three requests.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        List<List<String>> shown = rows(rv);
        assertTrue(shown.get(0).containsAll(Arrays.asList("Aarav Sharma", "St. Xavier's High School")));
        assertTrue(shown.get(1).contains("Waiting For Student Details"));
        assertTrue(shown.get(2).contains("You Rejected"));
        // Only the pending first request shows its action buttons.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.action).getVisibility());

        row(rv, 0).findViewById(R.id.call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        assertEquals("tel:9820011111", dial.getDataString());

        row(rv, 0).findViewById(R.id.btAccept).performClick();
        // After accepting, the list reloads with three rows, and the first row now reads "Waiting
        // For Student Details" with its actions hidden.
        waitFor(() -> rows(rv).size() == 3 && rows(rv).get(0).contains("Waiting For Student Details"));
        assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.action).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.action_settings);
        assertEquals(AddVehicle.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addVehicleWithPickedModesShowsInStatus() throws Exception {
        loggedInAsDriver1();
        // the driver's current modes (Van Monthly, Van Daily) start checked
        Utility.saveSelectedMode(app, new ArrayList<>(Arrays.asList(new ReponseVehicleType("1", "Van", "Monthly"),
                new ReponseVehicleType("2", "Van", "Daily"))), Constants.keySelectedMode);
        Activity screen = launch(new Intent(app, AddVehicle.class));
        RecyclerView rv = screen.findViewById(R.id.rv_vehicle_type);
        waitFor(() -> rows(rv).size() == 3);
        assertEquals(Arrays.asList("Bus", "Monthly"), rows(rv).get(2).subList(0, 2));
        CheckBox daily = row(rv, 1).findViewById(R.id.cb_select);
        CheckBox bus = row(rv, 2).findViewById(R.id.cb_select);
        assertTrue(((CheckBox) row(rv, 0).findViewById(R.id.cb_select)).isChecked());
        assertTrue(daily.isChecked());
        assertFalse(bus.isChecked());

        screen.findViewById(R.id.bt_submit).performClick();
        // Validation stops at the empty vehicle number before anything is sent.
        assertEquals("Enter vehicle number", String.valueOf(((EditText) screen.findViewById(R.id.et_vehicle_no)).getError()));

        type(screen, R.id.et_vehicle_no, "MH03EF9999");
        type(screen, R.id.et_make, "Force");
        type(screen, R.id.et_model, "Traveller");
        type(screen, R.id.et_color, "Blue");
        type(screen, R.id.et_capacity, "14");
        // Clicks toggle the boxes: Daily is unchecked and Bus is checked. That leaves Van Monthly
        // and Bus Monthly, which the login check later sees as ids 1 and 3.
        daily.performClick();
        bus.performClick();
        screen.findViewById(R.id.bt_submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Vehicle added", ShadowToast.getTextOfLatestToast());

        // logging in again brings the new vehicle and its modes
        Activity login = launch(new Intent(app, LoginActivity.class));
        type(login, R.id.et_mobile, "9876543210");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        // Login finishing is not enough, because the modes are stored afterwards; the test waits
        // for both of them.
        waitFor(() -> Utility.getSelectedMode(app, Constants.keySelectedMode).size() == 2);
        assertEquals("MH03EF9999", Utility.getPreferences(app, Constants.keyVehicleNumber));
        // The stored vehicle name is make and model joined with no separator.
        assertEquals("ForceTraveller", Utility.getPreferences(app, Constants.keyVehicleName));
        List<ReponseVehicleType> modes = Utility.getSelectedMode(app, Constants.keySelectedMode);
        assertEquals("1", modes.get(0).getId());
        assertEquals("3", modes.get(1).getId());
    }

    @Test
    public void addVehicleWithoutModeIsNotSent() throws Exception {
        loggedInAsDriver1();
        Activity screen = launch(new Intent(app, AddVehicle.class));
        RecyclerView rv = screen.findViewById(R.id.rv_vehicle_type);
        waitFor(() -> rows(rv).size() == 3);
        type(screen, R.id.et_vehicle_no, "MH03EF9999");
        // With no mode checked, submit must stop with a toast instead of finishing.
        screen.findViewById(R.id.bt_submit).performClick();
        assertEquals("Select a vehicle type", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
