/*
 * Base class for the ride-flow tests. It seeds the Firebase records that a customer app would
 * write (the ride R1, customer C1 and a request on the driver node) and caches rides in
 * preferences the way MainActivity does. It also opens MainActivity and its map and feeds GPS
 * fixes and service starts through Robolectric shadows. Helpers that need a logged-in driver call
 * loggedInAsDriver1 themselves; the rest only write data and expect the caller to set up the state
 * they rely on.
 */
package siddharth.com.schooldriverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.service.LocationUpdateService;

/** Shared setup of the ride-flow tests: the data a customer app writes, Firebase reads, device fixes. */
abstract class RideHost extends AppHost {

    /** Pickup (Andheri) and drop (Bandra) of the seeded ride. */
    static final double PICK_LAT = 19.1197, PICK_LNG = 72.8468, DROP_LAT = 19.0596, DROP_LNG = 72.8295;

    /** A ride R1 for customer C1 as the customer app writes it; status null leaves it out. */
    static Map<String, Object> ride(String status, String moneymode) {
        // Built from a table of pairs, so adding a field means adding one pair; the coordinates
        // are stored as strings, as in the other fields.
        Map<String, Object> r = new HashMap<>();
        String[][] f = {{"customer", "C1"}, {"base_fare", "50"}, {"booking_time", "01-Mar-2019 09:00:00 AM"},
                {"crn", "CRN1"}, {"customerlat", "" + PICK_LAT}, {"customerlon", "" + PICK_LNG},
                {"destinationlat", "" + DROP_LAT}, {"destinationlon", "" + DROP_LNG},
                {"destinationnamestring", "Bandra West"}, {"sourcenamestring", "Andheri East"}, {"driver", "1"},
                {"driver_photo", ""}, {"estimate_distance", "8"}, {"estimate_time", "20"}, {"is_personal", "0"},
                {"moneymode", moneymode}, {"otp", "4321"}, {"per_km_charge", "10"}, {"per_min_charge", "2"},
                {"ridemode", "Daily"}, {"tax", "5"}, {"vehicle", "Van"}, {"vehicle_model", "Eeco"}};
        for (String[] kv : f) {
            r.put(kv[0], kv[1]);
        }
        // Leaving status out, rather than writing a null, means the record has no status key at
        // all.
        if (status != null) {
            r.put("status", status);
        }
        return r;
    }

    /**
     * The wallet balance is a string like every other field; the customer record is written whole
     * under Users/Customers/C1.
     */
    static void customer(String wallet) {
        Map<String, Object> c = new HashMap<>();
        c.put("name", "Anita Sharma");
        c.put("phone", "9123456780");
        c.put("wallet_balance", wallet);
        c.put("total_ride", "3");
        c.put("average_rating", "4");
        put("Users/Customers/C1", c);
    }

    /** Ride R1 assigned to driver 1 (status as given), the driver online with a known position. */
    void seedRide(String status, String moneymode) {
        // The online flag is set and the ride is linked to the driver in the Rideid form, so
        // MainActivity finds a ride to show; lastLatLng gives the driver a position before any GPS
        // fix arrives.
        loggedInAsDriver1();
        Utility.addPreferences(app, Constants.keyOnlineFlag, "1");
        customer("500");
        put("Ongoing/R1", ride(status, moneymode));
        put("Users/Drivers/1/ongoing/Rideid", "R1");
        LocationUpdateService.lastLatLng = new LatLng(19.1000, 72.8500);
    }

    /** Ride R1 as MainActivity caches it (KeyOngingRide), with the extra fields given as key, value. */
    static void cacheRide(String key, String moneymode, String... extra) {
        // The base record has status 5, and the extras are put after it, so an extra such as
        // "status", "1" replaces that value. Extras go in key, value order, and an odd count would
        // index past the end of the array.
        Map<String, Object> r = ride("5", moneymode);
        r.put("ride_id", "R1");
        for (int i = 0; i < extra.length; i += 2) {
            r.put(extra[i], extra[i + 1]);
        }
        // The cache holds a JSON list, so the single ride is wrapped in a one-element list.
        Utility.addPreferences(RuntimeEnvironment.getApplication(), key,
                new com.google.gson.Gson().toJson(java.util.Collections.singletonList(r)));
    }

    /** MainActivity as the launcher opens it. */
    MainActivity home() {
        // setup() runs the whole create, start and resume sequence; the idle that follows lets the
        // work those calls posted finish before the test reads the screen.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        idle();
        return a;
    }

    static GoogleMap map(Activity a) {
        // A one-element array lets the anonymous callback hand the map back. The result is null if
        // the map was not ready after the idle.
        final GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        m[0] = googleMap;
                    }
                });
        idle();
        return m[0];
    }

    void gpsFix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time, and the shadow LocationManager delivers it to
        // the registered listeners; the idle then runs whatever they posted.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** Driver 1 online with LocationUpdateService started by its start action. */
    void driverOnline() {
        loggedInAsDriver1();
        Utility.addPreferences(app, Constants.keyOnlineFlag, "1");
        // The service is started with its start-foreground action and a start id of 1, as a real
        // start would.
        Robolectric.buildService(LocationUpdateService.class, new Intent(app, LocationUpdateService.class)
                .setAction("siddharth.com.schooldriverapp.action.startforeground")).create().startCommand(0, 1);
        idle();
    }

    /** A customer's request on the driver node, booked at time (ms). */
    static void request(String id, String last, long time) {
        Map<String, Object> m = new HashMap<>();
        m.put("CustomerRequestId", id);
        m.put("CustomerId", "C1");
        m.put("last_ride_requestId", last);
        m.put("RequestTimeStamp", time);
        m.put("sourcenamestring", "Andheri East");
        m.put("destinationnamestring", "Bandra West");
        // updateChildren merges these fields into the existing driver node, so the driver's other
        // fields stay. The two idles let the listener run and then run the work it posts.
        FirebaseDatabase.getInstance().getReference("Users/Drivers/1").updateChildren(m);
        idle();
        idle();
    }

    /** Class names of the services the app started since the last call. */
    java.util.List<String> startedServices() {
        java.util.List<String> out = new java.util.ArrayList<>();
        Intent i;
        // Draining the queue means a second call returns only services started after the first.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            out.add(i.getComponent().getClassName());
        }
        return out;
    }

    static Intent nextStarted(Activity a) {
        idle();
        return shadowOf(a).getNextStartedActivity();
    }
}
