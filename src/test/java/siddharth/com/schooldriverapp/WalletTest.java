/*
 * Seeds driver 1's wallet log in Firebase, opens WalletActivity and reads both ViewPager tabs row
 * by row. It checks the order, the month headers, the labels and the amounts, then checks that the
 * bank button starts ActivityBankDetails. allRows scrolls a list to its end so later pages load,
 * then binds every position to read its texts. The second test writes no log and expects a dialog
 * and no adapter.
 */
package siddharth.com.schooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import siddharth.com.schooldriverapp.activity.ActivityBankDetails;
import siddharth.com.schooldriverapp.activity.WalletActivity;

/** Wallet: both tabs list Users/Drivers/<uid>/wallet/all newest first, month headers, pages of 10. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppHost {

    /** Writes entries k01..k12 as the app writes them: k01-k05 in May 2024 (k01 a credit), the rest in June. */
    private void writeLog() {
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> e = new HashMap<>();
            e.put("amount", 10 * i);
            // Example: i = 3 gives 13-05-2024, i = 6 gives 11-06-2024 and i = 12 gives 17-06-2024,
            // so May holds the 11th to 15th and June the 11th to 17th.
            e.put("datetime", (i <= 5 ? "1" + i + "-05-2024" : "1" + (i - 5) + "-06-2024") + " 10:00:00 AM");
            e.put("transaction_id", "t" + i);
            e.put("transaction_type", i == 1 ? "credit" : "debit");
            // %02d keeps the keys in write order when they are sorted as strings: k02 comes before
            // k10, whereas an unpadded k10 would sort before k2.
            FirebaseDatabase.getInstance().getReference("Users/Drivers/1/wallet/all/" + String.format("k%02d", i)).setValue(e);
        }
    }

    /** Scrolls to the end as a person would, letting the next page load, and returns every row's texts. */
    private static List<String> allRows(RecyclerView rv) {
        // Five rounds leave room for several further pages. Each scroll to the last row lets the
        // list ask for the next page, and the idles around it let that load finish before the
        // count is read again.
        for (int n = 0; n < 5; n++) {
            idle();
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            idle();
        }
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding a fresh holder for each position also reads rows that are off screen, which
            // the RecyclerView itself may never have laid out.
            RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            out.add(String.join(" | ", texts(h.itemView)));
        }
        return out;
    }

    @Test
    public void bothTabsListTheLogWithMonthHeadersAndPaging() throws Exception {
        loggedInAsDriver1();
        // The log is written before launching, so it is already in place when WalletActivity first
        // reads it.
        writeLog();
        Activity screen = launch(new Intent(app, WalletActivity.class));
        ViewPager pager = screen.findViewById(R.id.viewpager);
        RecyclerView all = pager.getChildAt(0).findViewById(R.id.wallethistory_recyclerview);
        // The newest 10 entries, k12 to k03, span both months, so the first page shows as 12 rows
        // with its two headers. k02 and k01 arrive while allRows scrolls, making 14.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() >= 12);
        List<String> rows = allRows(all);
        // Rows 0 and 8 are the headers. Rows 1 to 7 are k12 down to k06 and rows 9 to 13 are k05
        // down to k01, so row 12 is k02 (₹20) and the credit k01 comes last.
        assertEquals(14, rows.size());
        assertEquals("June, 2024", rows.get(0));
        assertEquals("Metro Rides | 17-06-2024 10:00:00 AM | \u20B9120", rows.get(1));
        assertEquals("May, 2024", rows.get(8));
        assertEquals("Metro Rides | 15-05-2024 10:00:00 AM | \u20B950", rows.get(9));
        assertEquals("Metro Rides | 12-05-2024 10:00:00 AM | \u20B920", rows.get(12));
        assertEquals("Added to Wallet | 11-05-2024 10:00:00 AM | \u20B910", rows.get(13));

        // The second tab lists the same log. Its debit rows carry a different label, while the
        // credit keeps "Added to Wallet".
        RecyclerView received = pager.getChildAt(1).findViewById(R.id.wallethistory_recyclerview);
        waitFor(() -> received.getAdapter() != null && received.getAdapter().getItemCount() >= 12);
        List<String> receivedRows = allRows(received);
        assertEquals(14, receivedRows.size());
        assertEquals("Zentro Rides | 17-06-2024 10:00:00 AM | \u20B9120", receivedRows.get(1));
        assertEquals("Added to Wallet | 11-05-2024 10:00:00 AM | \u20B910", receivedRows.get(13));

        screen.findViewById(R.id.bt_bank).performClick();
        assertEquals(ActivityBankDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyWalletSaysSo() throws Exception {
        loggedInAsDriver1();
        Activity screen = launch(new Intent(app, WalletActivity.class));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Sorry no history found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // With no history the dialog is shown and the first tab's list is never given an adapter.
        assertEquals(null, ((RecyclerView) pager.getChildAt(0).findViewById(R.id.wallethistory_recyclerview)).getAdapter());
    }
}
