/*
 * Covers the end of a ride: closing the trip from home, the fare screen's charge built from base,
 * distance, minutes and tax, and the wallet effects of the three payment cases, checked by reading
 * Firebase paths. The ride setup helpers come from RideHost. The fare needs a route from the stub
 * backend, so each check first waits for collectScreen's readiness signal. The last test stops the
 * backend to reach the reload dialog.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import siddharth.com.schooldriverapp.activity.ActivityCollectMoney;
import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.activity.RatingActivity;
import siddharth.com.schooldriverapp.activity.RideOtpVerifyActivity;

/** End trip and collecting the fare, with the fare rules (cash, wallet enough, wallet short, tax). */
@RunWith(RobolectricTestRunner.class)
public class CollectMoneyTest extends RideHost {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The total field shows a rupee amount only after the fare is computed, so that prefix marks
     * the screen as ready.
     */
    private static Activity collectScreen() throws Exception {
        Activity bill = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityCollectMoney.class));
        waitFor(() -> text(bill, R.id.totalFare).startsWith(Constants.rupeeSymb));
        return bill;
    }

    /**
     * Firebase values may come back as Long, Double or String, and parsing toString accepts all
     * three. A missing path throws NullPointerException.
     */
    private static double num(String path) {
        return Double.parseDouble(fb(path).toString());
    }

    /** The only wallet log entry under path (a push key). */
    private static Map<?, ?> log(String path) {
        // Log entries sit under generated push keys, so the single entry is taken by value. A
        // second entry fails the size check.
        Map<?, ?> all = (Map<?, ?>) fb(path);
        assertEquals(1, all.size());
        return (Map<?, ?>) all.values().iterator().next();
    }

    @Test
    public void endTripCollectCashThenRating() throws Exception {
        seedRide(null, "Cash");
        put("Users/Drivers/1/wallet_balance", "1000");
        // The customer id pref is what rating later receives as uid, and collecting the fare must
        // empty it.
        Utility.addPreferences(app, Constants.customerId, "C1");
        // Working-location entry for driver 1; it must be gone once the fare is collected.
        put("DriverWorking/1/1/l", java.util.Arrays.asList(19.1, 72.85));
        MainActivity home = home();
        waitFor(() -> ((TextView) home.findViewById(R.id.customer_name)).getText().toString().equals("Anita Sharma"));
        home.findViewById(R.id.reached).performClick();
        Activity otp = launch(nextStarted(home));
        ((EditText) otp.findViewById(R.id.etOtp)).setText("4321");
        otp.findViewById(R.id.btVerify).performClick();
        // Robolectric never returns the OTP screen's result, so it is fed to home by hand. The
        // nextStarted that follows consumes the intent this result triggers.
        shadowOf(home).receiveResult(new Intent(home, RideOtpVerifyActivity.class), Activity.RESULT_OK, new Intent());
        nextStarted(home);

        // The second press of the same button ends the trip: status becomes "5" and end_time must
        // parse through Utility.GetItemDate.
        home.findViewById(R.id.reached).performClick();
        assertEquals("5", fb("Ongoing/R1/status"));
        assertNotNull(Utility.GetItemDate((String) fb("Ongoing/R1/end_time")));
        Intent collect = nextStarted(home);
        assertEquals(ActivityCollectMoney.class.getName(), collect.getComponent().getClassName());

        Activity bill = collectScreen();
        // 50 base + 8 km x 10 + 0 min = 130, tax 5 % = 6.5, total rounded 137
        assertEquals(Constants.rupeeSymb + " 137.0", text(bill, R.id.totalFare));
        assertEquals(Constants.rupeeSymb + " 6.5", text(bill, R.id.taxe));
        assertEquals(Constants.rupeeSymb + " 137.0", text(bill, R.id.payableAmount));
        // Collected closes the ride. The status becomes "3", ride_amount becomes 137, the driver's
        // ongoing link and working entry are removed, the customer pref is emptied and RESULT_OK
        // is set.
        bill.findViewById(R.id.collected).performClick();
        idle();
        Map<?, ?> ride = (Map<?, ?>) fb("Ongoing/R1");
        assertEquals("3", ride.get("status"));
        assertEquals(137.0, ((Number) ride.get("ride_amount")).doubleValue(), 0);
        assertNull(fb("Users/Drivers/1/ongoing"));
        assertEquals("driver free again", "", Utility.getPreferences(app, Constants.customerId));
        assertNull(fb("DriverWorking/1/1"));
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());

        // Handing the collect screen's result back to home is what starts rating, with the ride id
        // and the customer id.
        shadowOf(home).receiveResult(collect, Activity.RESULT_OK, new Intent());
        Intent rating = nextStarted(home);
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("R1", rating.getStringExtra("rideid"));
        assertEquals("C1", rating.getStringExtra("uid"));
    }

    /** Home reopened after End Trip reloads the ride from Firebase and keeps its start and end for the bill. */
    @Test
    public void reloadedTripKeepsItsStartAndEnd() throws Exception {
        seedRide("5", "Cash");
        // The trip lasts ten minutes, so "10 min" on the bill shows that the screen used these
        // reloaded times.
        put("Ongoing/R1/start_time", "01-Mar-2019 09:00:00 AM");
        put("Ongoing/R1/end_time", "01-Mar-2019 09:10:00 AM");
        MainActivity home = home();
        // The cached ongoing ride appears only after home has read the ride from Firebase.
        waitFor(() -> Utility.getOnGoingData(app, Constants.KeyOngingRide) != null);
        assertEquals("01-Mar-2019 09:00:00 AM", Utility.getOnGoingData(app, Constants.KeyOngingRide).get(0).getStart_time());
        assertEquals("01-Mar-2019 09:10:00 AM", fb("Ongoing/R1/end_time"));
        assertEquals(ActivityCollectMoney.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("10 min", text(collectScreen(), R.id.time));
    }

    /**
     * 50 base + 8 km x 10 + 10 min x 2 = 150, tax 5 % = 7.5, total 158. Cash: the driver's wallet
     * pays 10 % commission; wallet enough: the customer's wallet pays all; wallet short: the
     * wallet is emptied, the rest is paid in cash, commission on that rest. On a phone whose
     * numbers take a decimal comma.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void fareRules() throws Exception {
        loggedInAsDriver1();
        // across 1 pm: the 12-hour times read with their AM/PM
        String[] times = {"start_time", "01-Mar-2019 12:55:00 PM", "end_time", "01-Mar-2019 01:05:00 PM"};
        // Each row holds the payment type, the customer's wallet, the expected payable amount, and
        // the expected customer and driver wallets afterwards. Wallet with 500 gives 500 - 158 =
        // 342 with nothing payable and the driver untouched at 1000. Wallet with 100 empties it
        // and leaves 158 - 100 = 58 payable in cash.
        String[][] cases = {{"Cash", "500", "158.0", "500", "984"}, {"Wallet", "500", "0.0", "342.0", "1000"},
                {"Wallet", "100", "58.0", "0.0", "994"}};
        for (String[] c : cases) {
            // Both wallet logs and the driver balance are reset each round, so every case starts
            // from 1000 and the single-entry log check holds.
            customer(c[1]);
            put("Users/Drivers/1/wallet", null);
            put("Users/Customers/C1/wallet", null);
            put("Users/Drivers/1/wallet_balance", "1000");
            Utility.addPreferences(app, Constants.keyDriverWallet, "1000");
            cacheRide(Constants.KeyOngingRide, c[0], times);

            Activity bill = collectScreen();
            // The expected strings use a decimal point even under the de-DE qualifier, so the
            // amounts must not follow the locale's comma.
            assertEquals(c[0], Constants.rupeeSymb + " 158.0", text(bill, R.id.totalFare));
            assertEquals(Constants.rupeeSymb + " 7.5", text(bill, R.id.taxe));
            assertEquals("10 min", text(bill, R.id.time));
            assertEquals(c[0] + c[1], Constants.rupeeSymb + " " + c[2], text(bill, R.id.payableAmount));
            // Idling lets the wallet writes posted by the screen reach the store before the
            // balances are read.
            idle();
            assertEquals(c[0] + c[1], c[3], fb("Users/Customers/C1/wallet_balance"));
            assertEquals(c[0] + c[1], c[4], fb("Users/Drivers/1/wallet_balance"));
            // A driver balance other than 1000 means a commission was debited. That debit is 15.8
            // for cash and 6.0 for the wallet-short case.
            if (!c[4].equals("1000")) {
                Map<?, ?> d = log("Users/Drivers/1/wallet/all");
                assertEquals("debit", d.get("transaction_type"));
                assertEquals(c[0].equals("Cash") ? 15.8 : 6.0, ((Number) d.get("amount")).doubleValue(), 1e-9);
            }
            // Every wallet payment logs one customer entry for what the wallet paid: the full 158,
            // or the 100 it held.
            if (!c[0].equals("Cash")) {
                assertEquals(c[1].equals("500") ? 158.0 : 100.0,
                        ((Number) log("Users/Customers/C1/wallet/all").get("amount")).doubleValue(), 1e-9);
            }
        }
    }

    /** No route from Directions: the wait ends, Collected waits for a fare and Re-load brings one. */
    @Test
    public void directionsFailureOffersReload() throws Exception {
        loggedInAsDriver1();
        cacheRide(Constants.KeyOngingRide, "Cash", "start_time", "01-Mar-2019 09:00:00 AM", "end_time", "01-Mar-2019 09:10:00 AM");
        // Stopping the backend before launch makes the first fare request fail.
        server.stop();
        Activity bill = launch(new Intent(app, ActivityCollectMoney.class));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The first dialog shown is the wait indicator, and it must be closed once the error
        // dialog is up.
        assertFalse("wait ended", ShadowDialog.getShownDialogs().get(0).isShowing());
        assertFalse(bill.findViewById(R.id.collected).isEnabled());

        // The positive button is Re-load. With the backend running again the fare arrives and
        // Collected becomes enabled.
        serverUp();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(bill, R.id.totalFare).startsWith(Constants.rupeeSymb));
        assertTrue(bill.findViewById(R.id.collected).isEnabled());
    }
}
