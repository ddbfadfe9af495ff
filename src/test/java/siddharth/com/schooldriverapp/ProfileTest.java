/*
 * Drives profile editing through the UI. The drawer opens the profile screen, which opens
 * SelectBranchActivity for a searchable branch list, and each result is handed back to its caller
 * with receiveResult, because Robolectric does not deliver results between activities on its own.
 * The saved change must then appear in the drawer header, in the home name and in the stored
 * branch. The other tests check that an empty name blocks saving and that a search typed before
 * the list loads still filters it.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import siddharth.com.schooldriverapp.activity.FillDetailsActivity;
import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.activity.SelectBranchActivity;

/** Profile edit from the drawer back to the home header, branch search. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHost {

    /**
     * Reads tv_name from each row currently attached to the RecyclerView, after idling so that
     * pending adapter work is bound. Rows that are not laid out are not counted.
     */
    private static List<String> branchNames(RecyclerView rv) {
        idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void editProfileWithBranchUpdatesHomeHeader() throws Exception {
        loggedInAsDriver1();
        Activity main = launch(new Intent(app, MainActivity.class));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // The profile screen is started for a result. Its intent is kept and passed back later
        // when the result is delivered to main.
        ShadowActivity.IntentForResult toProfile = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(103, toProfile.requestCode);
        Activity profile = launch(toProfile.intent);
        EditText name = profile.findViewById(R.id.et_name);
        // The fields come prefilled from logged-in driver 1's record.
        assertEquals("Ramesh Kumar", name.getText().toString());
        assertEquals("9876543210", ((EditText) profile.findViewById(R.id.et_mobile)).getText().toString());
        name.setText("Ramesh K");

        profile.findViewById(R.id.et_branch).performClick();
        ShadowActivity.IntentForResult toBranch = shadowOf(profile).getNextStartedActivityForResult();
        Activity branches = launch(toBranch.intent);
        RecyclerView rv = branches.findViewById(R.id.rv_services);
        // The branch list loads asynchronously, so the test waits until both branches are shown
        // before searching.
        waitFor(() -> branchNames(rv).size() == 2);
        ((EditText) branches.findViewById(R.id.et_search)).setText("KORA");
        assertEquals(1, branchNames(rv).size());
        // Picking a row sets the branch result and finishes the branch screen at once.
        rv.getChildAt(0).performClick();
        assertTrue(branches.isFinishing());
        shadowOf(profile).receiveResult(toBranch.intent, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
        assertEquals("Koramangala", ((EditText) profile.findViewById(R.id.et_branch)).getText().toString());

        profile.findViewById(R.id.bt_save).performClick();
        // Saving is asynchronous, so the test waits for the screen to finish before reading its
        // result.
        waitFor(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        shadowOf(main).receiveResult(toProfile.intent, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        TextView headerName = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.nav_header_tv_driver_name);
        // The header updates only after main handles the delivered result, which again happens
        // asynchronously.
        waitFor(() -> headerName.getText().toString().equals("Ramesh K"));
        assertEquals("Ramesh K", ((TextView) main.findViewById(R.id.name)).getText().toString());
        // The preference stores the picked branch's id, not its name.
        assertEquals("2", Utility.getPreferences(app, Constants.keyBranch));
    }

    @Test
    public void emptyNameIsNotSaved() throws Exception {
        loggedInAsDriver1();
        // isEdit opens the profile screen straight in edit mode, skipping the drawer.
        Activity profile = launch(new Intent(app, FillDetailsActivity.class).putExtra("isEdit", true));
        EditText name = profile.findViewById(R.id.et_name);
        name.setText("");
        profile.findViewById(R.id.bt_save).performClick();
        // String.valueOf turns a missing error into "null", so the assertion fails with a message
        // instead of a NullPointerException.
        assertEquals("Enter name", String.valueOf(name.getError()));
        // Idling lets any finish that was posted run before the check.
        idle();
        assertTrue(!profile.isFinishing());
    }

    @Test
    public void branchSearchTypedBeforeTheListArrivesFiltersIt() throws Exception {
        // Only create() runs before the search text is set, and start, resume and visible follow
        // after it, so the text is in place before the list arrives.
        ActivityController<SelectBranchActivity> controller = Robolectric.buildActivity(SelectBranchActivity.class).create();
        RecyclerView rv = controller.get().findViewById(R.id.rv_services);
        ((EditText) controller.get().findViewById(R.id.et_search)).setText("and");
        controller.start().resume().visible();
        waitFor(() -> rv.getAdapter() != null);
        // Lower-case "and" matches Andheri alone.
        assertEquals("[Andheri]", branchNames(rv).toString());
    }
}
