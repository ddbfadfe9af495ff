/*
 * Shows the signed-in driver's rides for one day, taken from the "date" extra. onCreate wires the
 * views and calls getHistory. getHistory first counts the day's ride keys under the driver's
 * chronological_history node. If there are any, it creates the paging adapter and adds up
 * ride_amount for every key. It then loads the newest 10 keys and reads each ride's details from
 * Ongoing. When the list scrolls to its end, the load-more listener fetches the next older page.
 * rides is the same list the adapter shows, ridestemp collects a page while its detail reads come
 * back, and detailReads and countRide are shared by all of these callbacks.
 */
package siddharth.com.schooldriverapp.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.OnLoadMoreListener;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.adapters.yourrideAdapter;
import siddharth.com.schooldriverapp.adapters.yourrideObject;

/**
 * Activity for one day's past rides; the only click it handles is the back button.
 */
public class past_ride_history extends AppCompatActivity implements View.OnClickListener {
    /**
     * rides is handed to the adapter by reference, so every add or remove here must be followed by
     * an adapter notify call; ridestemp holds one page's rides until all of its detail reads have
     * returned.
     */
    List<yourrideObject> rides, ridestemp;
    RecyclerView yourrides_recyclerview;
    private Dialog progress_spinner;
    yourrideAdapter adp;
    ImageView back;
    /**
     * Shared by the first-page and load-more callbacks and reset to 0 at the start of each page.
     */
    int detailReads;
    TextView date, amount, totalRide;
    /**
     * Running rupee total of the day; each ride_amount read adds to it as it arrives.
     */
    double countRide = 0;
    /**
     * The day in dd-MM-yyyy form, used as the child key under chronological_history.
     */
    String temDate;
    /**
     * Number of ride keys for the day; the adapter uses it to know when every row is loaded, and
     * it is shown as the total ride count.
     */
    long historychilds = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_ride);
        findViewById();
    }

    private void findViewById() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        date = (TextView) findViewById(R.id.date);
        // The "date" extra arrives as yyyy-MM-dd and is turned into dd-MM-yyyy for the database
        // path.
        temDate = Utility.formatDateForDisplay(getIntent().getStringExtra("date"),
                "yyyy-MM-dd",
                "dd-MM-yyyy");
        // The same extra is shown to the user in MMM-dd-yyyy form.
        date.setText(Utility.formatDateForDisplay(getIntent().getStringExtra("date"),
                "yyyy-MM-dd",
                "MMM-dd-yyyy"));
        amount = (TextView) findViewById(R.id.money);
        totalRide = (TextView) findViewById(R.id.totalRide);
        yourrides_recyclerview = (RecyclerView) findViewById(R.id.yourrides_recyclerview);
        rides = new ArrayList<>();
        ridestemp = new ArrayList<>();
        // A NullPointerException thrown while building the query is only logged, and the spinner
        // below still appears.
        try {
            getHistory(temDate);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        progress_spinner = Utility.LoadingSpinner(this);
        progress_spinner.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    public void getHistory(String temDate) {
        // Reads Users/Drivers/<stored Firebase id>/chronological_history/<temDate> once, ordered
        // by key; each child key is a ride id that is also looked up under Ongoing.
        Query q = FirebaseDatabase.getInstance().getReference("Users").child("Drivers").child(Utility.getPreferences(this, Constants.keyUseFireBaserId)).child("chronological_history").child(temDate).orderByKey();
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A day with no history node gives 0 here, which leads to the "no rides" alert
                // below.
                historychilds = dataSnapshot.getChildrenCount();
                if (historychilds > 0) {
                    adp = new yourrideAdapter(yourrides_recyclerview, past_ride_history.this, rides, historychilds);
                    yourrides_recyclerview.setAdapter(adp);
                    // Runs when the adapter sees the last loaded row scroll into view and the list
                    // is not yet complete.
                    adp.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Pages are reversed before they are appended, so the last row is the
                            // oldest ride shown and its key anchors the next query.
                            yourrideObject rideObject = rides.get(rides.size() - 1);
                            // A null entry makes the adapter show its progress row until the next
                            // page arrives.
                            rides.add(null);
                            adp.notifyItemInserted(rides.size() - 1);
                            // endAt(oldest key).limitToLast(11) returns up to 10 older keys plus
                            // the anchor itself; for example, with keys k11..k20 shown it returns
                            // k1..k11, and k11 is re-added as part of the new page.
                            Query q = FirebaseDatabase.getInstance().getReference("Users").child("Drivers").child(Utility.getPreferences(past_ride_history.this, Constants.keyUseFireBaserId)).child("chronological_history").child(temDate).orderByKey().endAt(rideObject.getRideid()).limitToLast(11);
                            q.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Drop the loading placeholder, then the last ride, which the query returns again
                                    rides.remove(rides.size() - 1);
                                    // After the remove, rides.size() equals the index the removed
                                    // item had.
                                    adp.notifyItemRemoved(rides.size());
                                    rides.remove(rides.size() - 1);
                                    adp.notifyItemRemoved(rides.size());
                                    if (dataSnapshot.exists()) {
                                        // A page whose whole value prints as "true" is skipped,
                                        // and no rows are added for it.
                                        if (!(dataSnapshot.getValue().toString().equalsIgnoreCase("true"))) {
                                            // The number of keys in this page; the page is
                                            // appended once detailReads reaches it.
                                            final long childrencount = dataSnapshot.getChildrenCount();
                                            // detailReads counts detail reads that came back, found
                                            // or not. The page is added to rides when detailReads
                                            // reaches the number of keys in this page.
                                            detailReads = 0;
                                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                                Log.e("children", postSnapshot.getKey());
                                                DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Ongoing").child(postSnapshot.getKey());
                                                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshotinner) {
                                                        detailReads++;
                                                        if (dataSnapshotinner.exists()) {
                                                            // Each of sourcenamestring, destinationnamestring,
                                                            // booking_time, vehicle, crn, driver and
                                                            // driver_photo must be present, or toString throws;
                                                            // ride_amount is optional and stays "" when absent,
                                                            // which the row shows as Canceled.
                                                            Map<String, Object> map = (Map<String, Object>) dataSnapshotinner.getValue();
                                                            Log.e("hello", map.get("sourcenamestring").toString());
                                                            String rideamount = "";

                                                            if (map.get("ride_amount") != null) {
                                                                rideamount = map.get("ride_amount").toString();
                                                            }
                                                            yourrideObject obj = new yourrideObject(
                                                                    map.get("sourcenamestring").toString(),
                                                                    map.get("destinationnamestring").toString(),
                                                                    map.get("booking_time").toString(),
                                                                    map.get("vehicle").toString(),
                                                                    map.get("crn").toString(),
                                                                    map.get("driver").toString(),
                                                                    postSnapshot.getKey(),
                                                                    map.get("driver_photo").toString(),
                                                                    rideamount, false);
                                                            ridestemp.add(obj);
                                                            Log.e("hello", String.valueOf(rides.size()));
                                                        }
                                                        // Keys come back in ascending order, so reversing
                                                        // puts the newest first; setLoaded lets the scroll
                                                        // listener ask for another page.
                                                        if (detailReads == childrencount) {
                                                            Collections.reverse(ridestemp);
                                                            rides.addAll(ridestemp);
                                                            ridestemp.clear();
                                                            adp.notifyDataSetChanged();
                                                            adp.setLoaded();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                                // Runs for each key once its detail read has been
                                                // started, without waiting for the result.
                                                progress_spinner.dismiss();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    });
                    // The day's amount adds up every ride of the day, not only the first page. A
                    // non-numeric ride_amount makes parseDouble throw.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        // Only the ride_amount child of each Ongoing/<key> is read here, for all
                        // of the day's keys.
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Ongoing").child(postSnapshot.getKey()).child("ride_amount");
                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshotinner) {
                                if (dataSnapshotinner.exists()) {
                                    // Every arriving amount updates the label; for example,
                                    // amounts of 120 and 80.5 show 120 and then 200.5.
                                    countRide = countRide + Double.parseDouble(dataSnapshotinner.getValue().toString());
                                    amount.setText(Constants.rupeeSymb + countRide);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                    // First page: the newest 10 keys of the day, in ascending key order.
                    Query q = FirebaseDatabase.getInstance().getReference("Users").child("Drivers").child(Utility.getPreferences(past_ride_history.this, Constants.keyUseFireBaserId)).child("chronological_history").child(temDate).orderByKey().limitToLast(10);
                    q.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                if (!(dataSnapshot.getValue().toString().equalsIgnoreCase("true"))) {
                                    final long childrencount = dataSnapshot.getChildrenCount();
                                    // Starts the shared counter for this page; isLoading is still
                                    // false, so no setLoaded call is needed here.
                                    detailReads = 0;
                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        Log.e("children", postSnapshot.getKey());
                                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Ongoing").child(postSnapshot.getKey());
                                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshotinner) {
                                                detailReads++;
                                                if (dataSnapshotinner.exists()) {
                                                    Map<String, Object> map = (Map<String, Object>) dataSnapshotinner.getValue();
                                                    Log.e("hello", map.get("sourcenamestring").toString());
                                                    String rideamount = "";

                                                    if (map.get("ride_amount") != null) {
                                                        rideamount = map.get("ride_amount").toString();
                                                    }
                                                    yourrideObject obj = new yourrideObject(
                                                            map.get("sourcenamestring").toString(),
                                                            map.get("destinationnamestring").toString(),
                                                            map.get("booking_time").toString(),
                                                            map.get("vehicle").toString(),
                                                            map.get("crn").toString(),
                                                            map.get("driver").toString(),
                                                            postSnapshot.getKey(),
                                                            map.get("driver_photo").toString(),
                                                            rideamount, false);
                                                    ridestemp.add(obj);
                                                    Log.e("hello", String.valueOf(rides.size()));
                                                }
                                                if (detailReads == childrencount) {
                                                    // Shows whatever total has been summed so far; later
                                                    // ride_amount reads keep updating it.
                                                    amount.setText(Constants.rupeeSymb + countRide);
                                                    // Every ride key of the day, not only this page.
                                                    totalRide.setText("Total Ride : " + historychilds);
                                                    Collections.reverse(ridestemp);
                                                    rides.addAll(ridestemp);
                                                    ridestemp.clear();
                                                    adp.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                        progress_spinner.dismiss();
                                    }
                                }
                            } else {
                                // The day's node is empty on this second read, so only the spinner
                                // is closed.
                                progress_spinner.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                } else {
                    // Shown when the day has no ride keys at all; no adapter is created.
                    Utility.alert(past_ride_history.this, "Sorry no rides found.");
                    progress_spinner.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Only a failed day-count read closes the spinner; failures of the other reads
                // leave the screen as it is.
                progress_spinner.dismiss();
            }
        });
    }
}
