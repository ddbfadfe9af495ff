/*
 * Tests of the app's start and login. The launcher path goes from SplashActivity, which starts
 * LocationService, to MainActivity, which sends a driver who is not logged in to LoginActivity.
 * Login looks up the mobile number: a registered number stores the profile in preferences and goes
 * to MainActivity, or to AddVehicle if the driver has no vehicle or documents yet. An empty or
 * unregistered number sets an error on the field and stores nothing. The preference checks use ""
 * for a value that was never set.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import siddharth.com.schooldriverapp.activity.AddVehicle;
import siddharth.com.schooldriverapp.activity.LoginActivity;
import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.activity.SplashActivity;
import siddharth.com.schooldriverapp.service.LocationService;

/** Start from the launcher, login by mobile number. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppHost {

    @Test
    public void launcherLeadsToLoginWhenNotLoggedIn() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // The first service started from the launcher must be LocationService.
        assertEquals(LocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = launch(next);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void knownNumberLogsInStoresProfileAndGoesHomeOrToAddVehicle() throws Exception {
        Activity login = launch(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_mobile)).setText("9876543210");
        login.findViewById(R.id.bt_login).performClick();
        // The lookup finishes asynchronously, so the test waits until the activity finishes before
        // reading the next started activity.
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored profile holds the login flag, the Firebase and user ids, name, mobile, email,
        // branch and vehicle details.
        assertEquals("1", Utility.getPreferences(app, Constants.keyLoginCheck));
        assertEquals("1", Utility.getPreferences(app, Constants.keyUseFireBaserId));
        assertEquals("1", Utility.getPreferences(app, Constants.keyUserId));
        assertEquals("Ramesh Kumar", Utility.getPreferences(app, Constants.keyUserName));
        assertEquals("9876543210", Utility.getPreferences(app, Constants.keyUserMobileNo));
        assertEquals("ramesh.kumar@example.com", Utility.getPreferences(app, Constants.keyUserEmail));
        assertEquals("1", Utility.getPreferences(app, Constants.keyBranch));
        assertEquals("MH01AB1234", Utility.getPreferences(app, Constants.keyVehicleNumber));
        assertEquals("MarutiEeco", Utility.getPreferences(app, Constants.keyVehicleName));

        // a driver with no vehicle or documents yet goes on to add them
        Activity second = launch(new Intent(app, LoginActivity.class));
        ((EditText) second.findViewById(R.id.et_mobile)).setText("9876511111");
        second.findViewById(R.id.bt_login).performClick();
        waitFor(second::isFinishing);
        assertEquals(AddVehicle.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Utility.getPreferences(app, Constants.keyLoginCheck));
        assertEquals("3", Utility.getPreferences(app, Constants.keyUserId));
    }

    @Test
    public void unknownOrEmptyNumberShowsErrorAndStaysOnLogin() throws Exception {
        Activity login = launch(new Intent(app, LoginActivity.class));
        EditText mobile = login.findViewById(R.id.et_mobile);
        // Clicking with an empty field fails at once and synchronously with the error; only a
        // non-empty number is looked up.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("Enter mobile number", String.valueOf(mobile.getError()));

        mobile.setText("9000000000");
        login.findViewById(R.id.bt_login).performClick();
        // For an unregistered number the error shows only once the lookup returns, so the test
        // waits for it; afterwards no activity is started and no login data is stored.
        waitFor(() -> "Mobile number not registered".equals(String.valueOf(mobile.getError())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Utility.getPreferences(app, Constants.keyLoginCheck));
        assertEquals("", Utility.getPreferences(app, Constants.keyUserId));
    }
}
