/*
 * Tests the main screen after a stored login: the drawer header and vehicle fields, the online
 * switch for an approved and an unapproved driver, the drawer entries' target screens, and logout.
 * Service starts are read from the application's queue, where every entry must be
 * LocationUpdateService and only the last action counts. Refusals show up as alert dialogs, and
 * ShadowAlertDialog is reset between the launch-time check and the switch check so the second
 * dialog is seen on its own.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Switch;
import android.widget.TextView;


import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import siddharth.com.schooldriverapp.activity.FillDetailsActivity;
import siddharth.com.schooldriverapp.activity.LoginActivity;
import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.activity.MyRideActivity;
import siddharth.com.schooldriverapp.activity.UploadDocumentActivity;
import siddharth.com.schooldriverapp.activity.WalletActivity;
import siddharth.com.schooldriverapp.service.LocationUpdateService;

/** Home screen, going online/offline, drawer items and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHost {

    /**
     * Header views live in the NavigationView's header, not in the activity's own tree, so
     * findViewById on the activity would miss them.
     */
    private static TextView header(Activity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    /**
     * Consumes every service start queued so far and returns the last one's action, or null if
     * there is none. Because earlier starts are discarded, tests call this once before acting.
     */
    private static String nextServiceAction(Activity main) {
        Intent i;
        String last = null;
        while ((i = shadowOf(main.getApplication()).getNextStartedService()) != null) {
            assertEquals(LocationUpdateService.class.getName(), i.getComponent().getClassName());
            last = i.getAction();
        }
        return last;
    }

    @Test
    public void homeShowsProfileWalletAndVehicle() throws Exception {
        loggedInAsDriver1();
        // The balance is stored as a Long, so the header and the keyDriverWallet pref must turn
        // the number into "250".
        put("Users/Drivers/1/wallet_balance", 250L);
        Activity main = launch(new Intent(app, MainActivity.class));
        waitFor(() -> header(main, R.id.amount).getText().toString().equals("Wallet Balance : 250"));
        assertEquals("Ramesh Kumar", header(main, R.id.nav_header_tv_driver_name).getText().toString());
        assertEquals("9876543210", header(main, R.id.nav_header_tv_driver_mobile).getText().toString());
        assertEquals("ramesh.kumar@example.com", header(main, R.id.nav_header_tv_driver_email).getText().toString());
        assertEquals("MarutiEeco", ((TextView) main.findViewById(R.id.vehicleName)).getText().toString());
        assertEquals("MH01AB1234", ((TextView) main.findViewById(R.id.vehicleNo)).getText().toString());
        assertEquals("Ramesh Kumar", ((TextView) main.findViewById(R.id.name)).getText().toString());
        // A fresh session starts offline.
        assertEquals("Unavailable", ((TextView) main.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("250", Utility.getPreferences(app, Constants.keyDriverWallet));
    }

    @Test
    public void approvedDriverGoesOnlineAndOffline() throws Exception {
        loggedInAsDriver1();
        Activity main = launch(new Intent(app, MainActivity.class));
        TextView status = main.findViewById(R.id.tvStatus);
        Switch online = main.findViewById(R.id.online_offiline);
        // Drops the service starts made during launch, so only the switch's effect is read
        // afterwards.
        nextServiceAction(main);

        online.setChecked(true);
        // Going online completes asynchronously, so the test polls until the flag pref turns "1".
        waitFor(() -> "1".equals(Utility.getPreferences(app, Constants.keyOnlineFlag)));
        assertEquals("Available", status.getText().toString());
        assertTrue(online.isChecked());
        assertEquals("siddharth.com.schooldriverapp.action.startforeground", nextServiceAction(main));

        // Going offline needs only one idle before the status, the flag and the stop action are
        // checked.
        online.setChecked(false);
        idle();
        assertEquals("Unavailable", status.getText().toString());
        assertEquals("0", Utility.getPreferences(app, Constants.keyOnlineFlag));
        assertEquals("siddharth.com.schooldriverapp.action.stopforeground", nextServiceAction(main));
    }

    @Test
    public void unapprovedDriverIsRefusedAndSwitchedBackOff() throws Exception {
        loggedInAsDriver1();
        // These keys switch the session to driver 2, who is not approved.
        Utility.addPreferences(app, Constants.keyUserId, "2");
        Utility.addPreferences(app, Constants.keyUseFireBaserId, "2");
        Utility.addPreferences(app, Constants.keyUserMobileNo, "9876500000");
        Utility.addPreferences(app, Constants.keyVehicleNumber, "MH02CD5678");
        Activity main = launch(new Intent(app, MainActivity.class));
        // the launch-time check already refuses the driver
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clears the launch-time dialog so the next wait only sees the dialog the switch causes.
        ShadowAlertDialog.reset();
        nextServiceAction(main);
        Switch online = main.findViewById(R.id.online_offiline);

        online.setChecked(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Verification is incompleted please wait or contact to customer care",
                shadowOf(alert).getMessage().toString());
        // The switch is turned back off, the status reads Unverified, the flag is not "1" and no
        // start action is sent.
        assertFalse(online.isChecked());
        assertEquals("Unverified", ((TextView) main.findViewById(R.id.tvStatus)).getText().toString());
        assertFalse("1".equals(Utility.getPreferences(app, Constants.keyOnlineFlag)));
        assertFalse("siddharth.com.schooldriverapp.action.startforeground".equals(nextServiceAction(main)));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        loggedInAsDriver1();
        Activity main = launch(new Intent(app, MainActivity.class));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each pair is a menu id and the activity class that tapping it must start.
        Object[][] items = {{R.id.nav_vehicle, RequestActivity.class}, {R.id.nav_profile, FillDetailsActivity.class},
                {R.id.caba_wallet, WalletActivity.class}, {R.id.nav_document, UploadDocumentActivity.class},
                {R.id.nav_trip, MyRideActivity.class}};
        for (Object[] item : items) {
            // performIdentifierAction runs the navigation handler as a tap would. Each started
            // intent is consumed in turn, so the pairs must match the order of the starts.
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void logoutRemovesAvailabilityClearsPrefsAndOpensLogin() throws Exception {
        loggedInAsDriver1();
        Map<String, Object> geo = new HashMap<>();
        geo.put("g", "te7ud2");
        geo.put("l", Arrays.asList(19.11, 72.84));
        // An availability entry for driver 1 with g and l keys, which logout must delete.
        put("DriverAvailable/1/1", geo);
        Activity main = launch(new Intent(app, MainActivity.class));
        // Launching alone must not remove the entry.
        assertNotNull(fb("DriverAvailable/1/1"));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        idle();
        assertNull(fb("DriverAvailable/1/1"));
        // Cleared prefs read back as the empty string.
        assertEquals("", Utility.getPreferences(app, Constants.keyLoginCheck));
        assertEquals("", Utility.getPreferences(app, Constants.keyUserId));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
