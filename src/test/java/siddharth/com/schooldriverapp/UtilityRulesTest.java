package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;

/** Utility's helpers the ride, fare, route and wallet jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

    @Test
    public void dates() {
        // A ride time written with getCurrentDate reads back as now (to the second).
        String now = Utility.getCurrentDate("dd-MMM-yyyy hh:mm:ss aa");
        assertTrue(now, Math.abs(Utility.GetItemDate(now).getTime() - System.currentTimeMillis()) < 2000);
        Date start = Utility.GetItemDate("05-Jan-2019 11:50:00 AM");
        assertEquals(30, Utility.minutesDiff(start, Utility.GetItemDate("05-Jan-2019 12:20:30 PM")));
        assertEquals(75, Utility.minutesDiff(start, Utility.GetItemDate("05-Jan-2019 01:05:00 PM")));
        assertNull(Utility.GetItemDate("2019-01-05 11:50"));
        // past_ride_history: the calendar's "yyyy-M-d" to the day key and to the title.
        assertEquals("05-01-2019", Utility.formatDateForDisplay("2019-1-5", "yyyy-MM-dd", "dd-MM-yyyy"));
        assertEquals("Dec-25-2019", Utility.formatDateForDisplay("2019-12-25", "yyyy-MM-dd", "MMM-dd-yyyy"));
        // Wallet month headers: the date part of a Constants.insertDateFormat time.
        assertEquals("March", Utility.getMonthName("05-03-2019"));
        assertEquals("December", Utility.getMonthName("31-12-2019"));
        assertEquals(new DateFormatSymbols(Locale.ENGLISH).getMonths()[Calendar.getInstance().get(Calendar.MONTH)],
                Utility.getMonthName(Utility.getCurrentDate(Constants.insertDateFormat).split(" ")[0]));
    }

    @Test
    public void decodesGooglesDocumentedPolyline() {
        List<LatLng> points = Utility.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(3, points.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
        }
    }

    @Test
    public void priceIsBasePlusTimeAndDistance() {
        // base 40, 2 per minute, 10 per km, 12 km, 30 minutes
        assertEquals(220.0, Utility.getPrice(40, 2, 10, 12, 30), 1e-9);
        assertEquals(40.0, Utility.getPrice(40, 2, 10, 0, 0), 1e-9);
    }

    @Test
    public void prefsDefaults() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals("", Utility.getPreferences(c, Constants.keyUserId));
        assertNull(Utility.getOnGoingData(c, Constants.KeyOngingRide));
        ArrayList<ResponseOngoingData> list = new ArrayList<>();
        list.add(new ResponseOngoingData());
        list.get(0).setRide_id("R1");
        Utility.saveOngoingData(c, list, Constants.KeyOngingRide);
        assertEquals("R1", Utility.getOnGoingData(c, Constants.KeyOngingRide).get(0).getRide_id());
        Utility.clearPreferenceData(c);
        assertNull(Utility.getOnGoingData(c, Constants.KeyOngingRide));
    }
}
