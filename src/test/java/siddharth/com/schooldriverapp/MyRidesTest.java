/*
 * Exercises MyRideActivity's pending, past and upcoming tabs against rides written straight into
 * Firebase, the way the customer and driver apps would write them. book writes a booking under a
 * push key. start caches that ride as the ongoing one and sets status 2 through Utility. The test
 * finishes one ride with status 3 and an amount, then starts a second and marks it as current. It
 * checks the pending card, the history of a day picked in the calendar, and the upcoming list. The
 * order of calls matters because updateRideStatus takes no ride id and acts on the ride start
 * cached last.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CalendarView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import siddharth.com.schooldriverapp.activity.MyRideActivity;
import siddharth.com.schooldriverapp.activity.past_ride_history;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;

/** The Trips screen's three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyRidesTest extends AppHost {

    /**
     * FirebaseDatabase.getInstance() returns the default app's shared database, so writes through
     * this root are what the screens read.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    /** The customer app's booking record under Ongoing/<ride>. */
    private String book(String from, String to, String crn) {
        // push() makes a unique key on the client; the booking is stored under it and the key is
        // returned as the ride id.
        String id = root.child("Ongoing").push().getKey();
        Map<String, Object> r = new HashMap<>();
        // Keys and values alternate in one flat array. The loop steps by two, so the array must
        // keep an even length or kv[i + 1] runs past its end. Every value is stored as a string,
        // coordinates and status included.
        String[] kv = {"customer", "c1", "customerlat", "19.07", "customerlon", "72.87", "destinationlat", "19.1",
                "destinationlon", "72.9", "sourcenamestring", from, "destinationnamestring", to, "status", "0",
                "booking_time", "05-Jan-2019 10:00:00 AM", "crn", crn, "driver", "1", "driver_photo", "photo/1.png",
                "vehicle", "Mini", "vehicle_model", "Eeco", "user_photo", "photo/c1.png", "moneymode", "cash"};
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        root.child("Ongoing").child(id).setValue(r);
        return id;
    }

    /** The driver app starting the ride (status "2"), as RideOtpVerifyActivity does. */
    private void start(String id) {
        // Only the ride id and start time are set. The list is saved under the ongoing-ride key
        // because updateRideStatus, which has no id parameter, works on the ride cached there.
        ResponseOngoingData ride = new ResponseOngoingData();
        ride.setRide_id(id);
        ride.setStart_time("05-Jan-2019 10:05:00 AM");
        ArrayList<ResponseOngoingData> list = new ArrayList<>();
        list.add(ride);
        Utility.saveOngoingData(app, list, Constants.KeyOngingRide);
        Utility.updateRideStatus(app, "2", "");
    }

    @Test
    public void tripsTabsShowPastDayCurrentRideAndRidesUnderOngoing() throws Exception {
        loggedInAsDriver1();
        String done = book("Andheri", "Bandra", "CRN100");
        start(done);
        // This runs while done is still the cached ride, so status 3 lands on done and not on
        // current.
        Utility.updateRideStatus(app, "3", "");
        // The amount is stored as the double 150.0, and the history shows it as "₹ 150" without
        // the fraction.
        root.child("Ongoing").child(done).child("ride_amount").setValue(150.0);
        String current = book("Dadar", "Worli", "CRN200");
        start(current);
        DatabaseReference ongoing = root.child("Users").child("Drivers").child("1").child("ongoing");
        // Rideid under the driver's ongoing node selects the ride the pending card shows.
        ongoing.child("Rideid").setValue(current);

        Activity trips = launch(new Intent(app, MyRideActivity.class));
        // Pending: the current ride's card.
        View card = trips.findViewById(R.id.cv);
        assertEquals(View.VISIBLE, card.getVisibility());
        List<String> pending = texts(card);
        assertTrue(pending.toString(), pending.contains("CRN200") && pending.contains("Dadar")
                && pending.contains("Worli") && pending.contains("05-Jan-2019 10:00:00 AM"));

        // Past: picking today in the calendar opens that day's history, where the finished ride is.
        CalendarView calendar = trips.findViewById(R.id.calender);
        Calendar now = Calendar.getInstance();
        // CalendarView has no public way to fire its date-change listener, so the listener is read
        // by reflection from the framework's private delegate fields. Calendar.MONTH is
        // zero-based, the same convention the callback uses, so it is passed unchanged.
        CalendarView.OnDateChangeListener pick = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        pick.onSelectedDayChange(calendar, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        Intent day = shadowOf(trips).getNextStartedActivity();
        assertEquals(past_ride_history.class.getName(), day.getComponent().getClassName());
        Activity history = launch(day);
        List<String> past = texts(history.findViewById(R.id.yourrides_recyclerview));
        assertTrue(past.toString(), past.contains("Andheri") && past.contains("\u20b9 150"));

        // Upcoming: every ride id under the driver's ongoing node, listed.
        ongoing.child(current).setValue(true);
        ((TabLayout) trips.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // reaches the third page's fragment without a handle on the adapter.
        View upcoming = ((AppCompatActivity) trips).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
        List<String> rows = texts(upcoming);
        // The upcoming row shows the start time 10:05 that start() set, not the 10:00 booking
        // time.
        assertTrue(rows.toString(), rows.contains("Pickup : Dadar") && rows.contains("Drop : Worli")
                && rows.contains("CRN CRN200") && rows.contains("05-Jan-2019 10:05:00 AM"));
    }
}
