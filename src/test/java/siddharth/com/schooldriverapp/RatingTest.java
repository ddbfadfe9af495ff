/*
 * Tests RatingActivity's submit after a finished ride. With no star chosen, nothing is written and
 * a toast asks for a rating. With five stars and feedback, the rating and feedback are saved on
 * the ride, the customer's ride count grows by one, the average is recomputed, and the screen
 * returns RESULT_OK. The customer, the ride record and the cached finished ride are all seeded
 * first.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import siddharth.com.schooldriverapp.activity.RatingActivity;

/** Rating the customer after a finished ride. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest extends RideHost {

    @Test
    public void starsAndFeedbackUpdateRideAndCustomer() throws Exception {
        loggedInAsDriver1();
        customer("500");
        put("Ongoing/R1", ride("3", "Cash"));
        // the finished ride as ActivityCollectMoney leaves it; the customer had 3 rides rated 4 on average
        cacheRide(Constants.KeyAfterOngingRide, "Cash", "status", "3", "customer_total_ride", "3",
                "customer_rating", "4");
        // An empty JSON list under the ongoing-ride key means no ride is still cached as ongoing.
        Utility.addPreferences(app, Constants.KeyOngingRide, "[]");

        Activity rating = launch(new Intent(app, RatingActivity.class).putExtra("rideid", "R1").putExtra("uid", "C1"));
        rating.findViewById(R.id.submit).performClick();
        idle();
        // This first check runs before any star is chosen.
        assertEquals("no star, nothing sent", null, fb("Ongoing/R1/customer_rating"));
        assertEquals("Please select a rating", ShadowToast.getTextOfLatestToast());
        rating.findViewById(R.id.satr5).performClick();
        ((EditText) rating.findViewById(R.id.feedback)).setText("Ready on time");
        rating.findViewById(R.id.submit).performClick();
        idle();

        // The rating is stored as the string "5.0".
        assertEquals("5.0", fb("Ongoing/R1/customer_rating"));
        assertEquals("Ready on time", fb("Ongoing/R1/feedback"));
        // The three earlier rides plus this one give 4.
        assertEquals(4.0, Double.parseDouble(fb("Users/Customers/C1/total_ride").toString()), 0);
        // The new average is (3 × 4 + 5) / 4 = 17 / 4 = 4.25, built from the count and average
        // cached on the ride.
        assertEquals(4.25, Double.parseDouble(fb("Users/Customers/C1/average_rating").toString()), 1e-9);
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
    }
}
