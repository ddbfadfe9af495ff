/*
 * Drives the bank-details screen against the stub backend. A driver with saved details sees them,
 * edits the IFSC, gets an error toast while the backend is down, and sees the change once the
 * backend is back. A driver without details is stopped by per-field validation and by a mismatched
 * re-entered account number before the save goes through. A successful save finishes the screen
 * and starts a new one, which submitAndReopen launches and waits on until its details block is
 * visible.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import siddharth.com.schooldriverapp.activity.ActivityBankDetails;

/** Bank details: show, edit, add; validation and matching account numbers. */
@RunWith(RobolectricTestRunner.class)
public class BankDetailsTest extends AppHost {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Submits, waits for the screen to reopen itself and returns the new one once its details show. */
    private static Activity submitAndReopen(Activity screen) throws Exception {
        // Robolectric only records the intent that a finishing screen starts, so it is launched
        // here by hand. The wait then covers the new screen's own fetch of the details.
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(screen::isFinishing);
        Activity again = launch(shadowOf(screen).getNextStartedActivity());
        waitFor(() -> again.findViewById(R.id.details).getVisibility() == View.VISIBLE);
        return again;
    }

    @Test
    public void savedDetailsShowAndCanBeEdited() throws Exception {
        loggedInAsDriver1();
        Activity screen = launch(new Intent(app, ActivityBankDetails.class));
        waitFor(() -> screen.findViewById(R.id.details).getVisibility() == View.VISIBLE);
        // The expected strings are the seed values for driver 1 and the exact labels the screen
        // prints.
        assertEquals("Recipent Name : Ramesh Kumar", text(screen, R.id.tvName));
        assertEquals("Account No. : 50100123456789", text(screen, R.id.tvAccountNo));
        assertEquals("IFSC : HDFC0000123", text(screen, R.id.tvIfsc));
        assertEquals("Approved", text(screen, R.id.tvStatus));

        // Edit shows the form prefilled from the saved details and turns the button label to
        // Update.
        screen.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.getDetailLayout).getVisibility());
        assertEquals("50100123456789", text(screen, R.id.etReAccountNo));
        assertEquals("Update", text(screen, R.id.tv_save));
        type(screen, R.id.etIFSC, "ICIC0000999");
        // the backend can't be reached: the driver is told and can send again
        server.stop();
        // Waiting for the button to be enabled again marks the end of the failed attempt, after
        // which the error toast is checked.
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(() -> screen.findViewById(R.id.tv_save).isEnabled());
        assertEquals(app.getString(R.string.somethingError), ShadowToast.getTextOfLatestToast());
        // The restart replaces server, so hostDown stops this new instance.
        serverUp();
        Activity again = submitAndReopen(screen);
        assertEquals("Bank details updated", ShadowToast.getTextOfLatestToast());
        assertEquals("IFSC : ICIC0000999", text(again, R.id.tvIfsc));
        // The account number is unchanged because only the IFSC field was edited.
        assertEquals("Account No. : 50100123456789", text(again, R.id.tvAccountNo));
    }

    @Test
    public void driverWithoutDetailsAddsThemAfterValidation() throws Exception {
        loggedInAsDriver1();
        // User id 2 has no saved bank details, so the add form shows instead of the details block.
        Utility.addPreferences(app, Constants.keyUserId, "2");
        Activity screen = launch(new Intent(app, ActivityBankDetails.class));
        waitFor(() -> screen.findViewById(R.id.getDetailLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.details).getVisibility());

        // An empty submit sets the error "Required" on all four fields.
        screen.findViewById(R.id.tv_save).performClick();
        for (int id : new int[]{R.id.etName, R.id.etAccountNo, R.id.etReAccountNo, R.id.etIFSC}) {
            assertEquals("Required", String.valueOf(((EditText) screen.findViewById(id)).getError()));
        }
        type(screen, R.id.etName, "Suresh Patil");
        type(screen, R.id.etAccountNo, "11112222");
        type(screen, R.id.etReAccountNo, "11112223");
        type(screen, R.id.etIFSC, "SBIN0000456");
        screen.findViewById(R.id.tv_save).performClick();
        // The mismatch error is set on the first account field, not on the re-entry field. Nothing
        // is sent, so no toast appears and the button stays enabled.
        assertEquals("Re-Account No Not Match", String.valueOf(((EditText) screen.findViewById(R.id.etAccountNo)).getError()));
        // Idling lets any posted work run before the test checks that the button is still enabled
        // and that no toast appeared.
        idle();
        assertTrue(screen.findViewById(R.id.tv_save).isEnabled());
        assertNull(ShadowToast.getLatestToast());

        type(screen, R.id.etReAccountNo, "11112222");
        Activity again = submitAndReopen(screen);
        assertEquals("Bank details saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Account No. : 11112222", text(again, R.id.tvAccountNo));
        assertEquals("Recipent Name : Suresh Patil", text(again, R.id.tvName));
        // Newly added details show Pending, while the seeded details of driver 1 show Approved.
        assertEquals("Pending", text(again, R.id.tvStatus));
    }
}
