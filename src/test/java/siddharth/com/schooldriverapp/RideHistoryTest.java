/*
 * Robolectric tests of the driver's ride history, covering the day view (past_ride_history), the
 * all-rides list (your_ride) and the ride details screen. Each test logs in as driver 1 and writes
 * rides the way the customer and driver apps would: book() creates the record under Ongoing,
 * ride() ends it through Utility, and filedWithoutRecord() files a key that has no record. Lists
 * load ten keys per page. row() forces layout so that scrolling to the last row loads the next
 * page before rows are read.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import siddharth.com.schooldriverapp.activity.past_ride_history;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;

/** Day history, all rides, ride details. */
@RunWith(RobolectricTestRunner.class)
public class RideHistoryTest extends AppHost {

    /**
     * One reference to the database root, shared by the helpers and tests in this class; every
     * path below is built from it.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    /** The customer app's booking record under Ongoing/<ride>. */
    private String book(int n) {
        // push() gives a fresh key, and later pushes sort after earlier ones, so rides booked
        // later are newer in key order.
        String id = root.child("Ongoing").push().getKey();
        Map<String, Object> r = new HashMap<>();
        // Flat key, value pairs, read two at a time by the loop below; n makes the source,
        // destination and crn of each ride distinct so rows can be told apart.
        String[] kv = {"customer", "c1", "customerlat", "19.07", "customerlon", "72.87", "destinationlat", "19.1",
                "destinationlon", "72.9", "sourcenamestring", "From" + n, "destinationnamestring", "To" + n,
                "status", "0", "booking_time", "05-Jan-2019 10:00:00 AM", "crn", "CRN" + n, "driver", "1",
                "driver_photo", "photo/1.png", "vehicle", "Mini", "vehicle_model", "Eeco", "user_photo", "p.png",
                "moneymode", "cash", "base_fare", "40"};
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        root.child("Ongoing").child(id).setValue(r);
        return id;
    }

    /** The driver app ending the ride: amount collected (status 2, 5, 3, then the bill) or, amount null, cancelled (4). */
    private String ride(int n, String amount) {
        // The ride first gets a record, then is cached as the driver's ongoing ride, because
        // updateRideStatus works on the cached entry under KeyOngingRide.
        String id = book(n);
        ResponseOngoingData ride = new ResponseOngoingData();
        ride.setRide_id(id);
        ride.setStart_time("05-Jan-2019 10:05:00 AM");
        ride.setEnd_time("05-Jan-2019 10:35:00 AM");
        ArrayList<ResponseOngoingData> list = new ArrayList<>();
        list.add(ride);
        Utility.saveOngoingData(app, list, Constants.KeyOngingRide);
        // A null amount takes the cancel path (status 4 with a reason); any other value runs the
        // finishing statuses in order and then writes the bill.
        if (amount == null) {
            Utility.updateRideStatus(app, "4", "Customer not found");
        } else {
            Utility.updateRideStatus(app, "2", "");
            Utility.updateRideStatus(app, "5", "");
            Utility.updateRideStatus(app, "3", "");
            Map<String, Object> bill = new HashMap<>();
            bill.put("total_time", "30");
            bill.put("distance", "12");
            bill.put("ride_amount", amount);
            // The bill fields are merged into the existing record with updateChildren, so the
            // booking fields written by book() are kept.
            root.child("Ongoing").child(id).updateChildren(bill);
        }
        return id;
    }

    /** A ride filed under the driver's history and today's date whose record is gone from Ongoing. */
    private void filedWithoutRecord() {
        // The key comes from push() and is never written under Ongoing, so the driver has a
        // history entry that resolves to no record.
        Utility.removeRideFromDriver(app, root.child("Ongoing").push().getKey());
    }

    /**
     * Returns the texts of the row at position after it has been laid out. The holder for that
     * position must exist once layout is done, otherwise findViewHolderForAdapterPosition returns
     * null.
     */
    private static List<String> row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Two passes are needed: the first lays out the scroll, and that can trigger the next page
        // load; the second lays out the rows that page added.
        for (int pass = 0; pass < 2; pass++) { // the scroll, then the page it loads
            list.requestLayout();
            // The list is re-measured at its own current size with EXACTLY, so layout keeps its
            // bounds and only the child rows change.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            idle();
        }
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Turns a dd-MM-yyyy date into year-month-day without leading zeros, the form the "date" extra
     * takes; parseInt drops the zeros, so day 05 becomes 5 and month 01 becomes 1.
     */
    private static String dayExtra(String ddMMyyyy) {
        String[] p = ddMMyyyy.split("-");
        return Integer.parseInt(p[2]) + "-" + Integer.parseInt(p[1]) + "-" + Integer.parseInt(p[0]);
    }

    @Test
    public void dayHistoryListsNewestFirstWithTotalPagesOnAndAlertsOnEmptyDay() throws Exception {
        // Rides 0 and 1 are cancelled; rides 2 to 11 collect n*10, so the day total is
        // 10*(2+3+…+11) = 650.0 and the newest ride (11) shows 110.0.
        loggedInAsDriver1();
        for (int n = 0; n < 12; n++) {
            ride(n, n < 2 ? null : n * 10 + ".0");
        }
        String today = Utility.getCurrentDate("dd-MM-yyyy");
        Activity day = launch(new Intent(app, past_ride_history.class).putExtra("date", dayExtra(today)));
        assertEquals(Constants.rupeeSymb + "650.0", ((TextView) day.findViewById(R.id.money)).getText().toString());
        RecyclerView list = day.findViewById(R.id.yourrides_recyclerview);
        // Only the first page of ten is shown until the list is scrolled to its end.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).contains("\u20b9 110.0"));
        // Scrolling to the end of the page brings the older rides, the cancelled ones last.
        row(list, 9);
        // Scrolling to row 9 loads the remaining two rides, the oldest, which are the two
        // cancelled ones; ride 0 therefore lands on row 11.
        assertEquals(12, list.getAdapter().getItemCount());
        List<String> last = row(list, 11);
        assertTrue(last.toString(), last.contains("From0") && last.contains("Canceled"));

        // A day with no rides shows an alert and leaves the list without child views.
        Activity empty = launch(new Intent(app, past_ride_history.class).putExtra("date", "2019-1-5"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Sorry no rides found."));
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.yourrides_recyclerview)).getChildCount());
    }

    @Test
    public void allRidesListOngoingThenHistoryAndRowOpensDetails() throws Exception {
        loggedInAsDriver1();
        // Rides 0 to 10 are filed first (0 cancelled, 1 to 10 collecting n*10), then book(99) is
        // marked under the driver's ongoing node using the key-to-true form.
        Utility.updateDriverDetailsFirebase(app); // as the login does
        ride(0, null);
        for (int n = 1; n < 11; n++) {
            ride(n, n * 10 + ".0");
        }
        String current = book(99);
        root.child("Users").child("Drivers").child("1").child("ongoing").child(current).setValue(true);

        Activity rides = launch(new Intent(app, your_ride.class));
        RecyclerView list = rides.findViewById(R.id.yourrides_recyclerview);
        // The count is the ongoing row plus a first page of ten history rides. History here runs
        // oldest first, so From0 is row 1, and row 11, loaded by the scroll, is From10.
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).contains("Ongoing"));
        List<String> first = row(list, 1);
        assertTrue(first.toString(), first.contains("From0") && first.contains("Canceled"));
        row(list, 10);
        assertEquals(12, list.getAdapter().getItemCount());
        List<String> last = row(list, 11);
        assertTrue(last.toString(), last.contains("From10") && last.contains("\u20b9 100.0"));

        // A collected ride's bill and times.
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        // The details screen for ride 10 is expected to show the bill (100.0, 12 km, 30 min), the
        // start and end times, the base fare and the driver's name from the stored profile.
        Activity details = launch(shadowOf(app).getNextStartedActivity());
        List<String> shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("\u20b9100.0", "12 km", "30 min",
                "10:05:00 AM", "10:35:00 AM", "From10", "To10", "\u20b940", "\u20b918.0", "cash", "Ramesh Kumar")));
        // A cancelled ride: no bill, zero amount.
        row(list, 1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        details = launch(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, details.findViewById(R.id.ll_bill).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.cancled).getVisibility());
        shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("\u20b90") && shown.contains("From0"));
    }

    @Test
    public void dayTotalsCoverEveryRideAndRidesWithoutRecordsKeepPaging() throws Exception {
        // Money comes only from records: 5.0 plus nine rides at 10.0 gives 95.0. The ride total
        // counts every filed key, ten rides plus two without records, which gives 12.
        loggedInAsDriver1();
        ride(0, "5.0");
        // Filed right after ride 0, this key shares the older page with ride 0; the one filed last
        // sits on the newest page.
        filedWithoutRecord(); // second page
        for (int n = 1; n < 10; n++) {
            ride(n, "10.0");
        }
        filedWithoutRecord(); // first page
        Activity day = launch(new Intent(app, past_ride_history.class)
                .putExtra("date", dayExtra(Utility.getCurrentDate("dd-MM-yyyy"))));
        assertEquals(Constants.rupeeSymb + "95.0", ((TextView) day.findViewById(R.id.money)).getText().toString());
        assertEquals("Total Ride : 12", ((TextView) day.findViewById(R.id.totalRide)).getText().toString());
        RecyclerView list = day.findViewById(R.id.yourrides_recyclerview);
        // The first page holds ten keys, newest first, and one of them has no record, so it shows
        // 9 rows; the second page adds ride 0 and skips the other missing key, which gives 10.
        assertEquals(9, list.getAdapter().getItemCount());
        row(list, 8);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(row(list, 9).contains("From0"));
    }

    @Test
    public void allRidesGoPastKeysWithoutRecordsAndAnEmptyListDropsTheSpinner() throws Exception {
        loggedInAsDriver1();
        launch(new Intent(app, your_ride.class));
        // With no rides at all, the progress dialog has to be closed rather than left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 21 keys in all: rides 1 to 10, a key without a record, then rides 11 to 20. In
        // oldest-first pages of ten keys that gives 10 rows, then 19 (one key skipped), then 20,
        // with From20 last.
        for (int n = 1; n <= 20; n++) {
            ride(n, n + ".0");
            if (n == 10) {
                filedWithoutRecord(); // second page
            }
        }
        // The ongoing node here holds the Rideid form rather than ride keys, and the counts below
        // expect no ongoing row to be added for it.
        put("Users/Drivers/1/ongoing/Rideid", "R9"); // the form MainActivity reads
        RecyclerView list = launch(new Intent(app, your_ride.class)).findViewById(R.id.yourrides_recyclerview);
        assertEquals(10, list.getAdapter().getItemCount());
        row(list, 9);
        assertEquals(19, list.getAdapter().getItemCount());
        row(list, 18);
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(row(list, 19).contains("From20"));
    }
}
