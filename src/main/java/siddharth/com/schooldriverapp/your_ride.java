/*
 * Shows the signed-in driver's rides in a RecyclerView: up to five ongoing rides, then history in
 * pages of about ten, all read from Firebase Realtime Database. onCreate shows a loading dialog
 * and calls getHistory. getHistory reads the ride keys under Users/Drivers/<id>/ongoing and
 * .../history, then fetches each ride's details from the top-level Ongoing node by key and appends
 * them to the rides list that backs the adapter. The callbacks are nested, so when ongoing rides
 * exist their lookups all answer before the first history page is requested. Later pages come from
 * the adapter's load-more callback, and the field i tells each batch when all of its lookups have
 * answered.
 */
package siddharth.com.schooldriverapp;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import siddharth.com.schooldriverapp.adapters.yourrideAdapter;
import siddharth.com.schooldriverapp.adapters.yourrideObject;

/**
 * Keeps the rides list, the adapter and the counters as fields because the nested anonymous
 * Firebase listeners read and change them long after getHistory has returned.
 */
public class your_ride extends AppCompatActivity {

    /**
     * Backing list handed to the adapter: ongoing rides first, then history, with a trailing null
     * while a page is loading. Rides are appended in the order their detail lookups answer, which
     * need not match key order.
     */
    List<yourrideObject> rides;
    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RecyclerView yourriderecyclerview;
    /**
     * Built inside the history count callback, so it is null until that read answers; every notify
     * call on it in this class sits in callbacks started after that point.
     */
    yourrideAdapter adp;
    /**
     * Shared counter of details lookups that came back, with data or without. Each batch resets it
     * to 0 before issuing its lookups and compares it against its own child count.
     */
    int i;
    /**
     * ongoingchilds comes from the first ongoing read, capped at 5 by limitToFirst; historychilds
     * comes from the unlimited history read. Their sum is the total handed to the adapter, e.g. 3
     * ongoing and 27 history give 30.
     */
    long ongoingchilds=0,historychilds=0;
    private Dialog progress_spinner;

    /**
     * Creates the empty list and finds the RecyclerView before getHistory runs, because the
     * callbacks started there append to rides and attach the adapter to this view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_your_ride);

        rides = new ArrayList<yourrideObject>();
        yourriderecyclerview =  findViewById(R.id.yourrides_recyclerview);

        progress_spinner = Utility.LoadingSpinner(this);
        // Shown before any query starts; getHistory's callbacks dismiss it once key lists arrive,
        // when history is missing, or when the top-level history read is cancelled.
        progress_spinner.show();

        getHistory();

    }



    /**
     * Starts two independent reads at once: an ongoing key count and the full history key list.
     * The history callback then builds the adapter, registers paging, and only after that reads
     * ongoing details and the first history page, so every list change has an adapter to notify.
     */
    public void getHistory() {

        // This ongoing query only records a count in ongoingchilds; ride details are fetched by
        // the second, identical query inside the history callback.
        Query qongoing = FirebaseDatabase.getInstance().getReference("Users").child("Drivers")
                .child(Utility.getPreferences(this, Constants.keyUseFireBaserId)).
                        child("ongoing").orderByKey().limitToFirst(5);

        // Single-value listeners fire once and are then removed, so later changes in the database
        // do not refresh this screen.
        qongoing.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing ongoing node leaves ongoingchilds at its initial 0.
                if(dataSnapshot.exists())
                {
                    ongoingchilds=dataSnapshot.getChildrenCount();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // No limit here: the whole history node is downloaded only to count its children; no
        // details are fetched from this snapshot.
        Query q = FirebaseDatabase.getInstance().getReference("Users").child("Drivers")
                .child(Utility.getPreferences(this, Constants.keyUseFireBaserId)).
                        child("history").orderByKey();

        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // getChildrenCount is 0 for a missing node, so this branch needs no exists check.
                historychilds=dataSnapshot.getChildrenCount();

                // The total is the sum of both counts, e.g. 4 + 20 = 24; ongoingchilds holds
                // whatever value the first query has stored when this callback runs.
                adp = new yourrideAdapter(yourriderecyclerview,your_ride.this,rides,ongoingchilds+historychilds);
                yourriderecyclerview.setAdapter(adp);

                // Runs when the adapter asks for more history. rides must be non-empty here,
                // because its last element is read as the page anchor.
                adp.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {

                        // The anchor is read before the null placeholder is appended, so it is a
                        // real ride whose key starts the next page.
                        final yourrideObject rideObject = rides.get(rides.size()-1);

                        rides.add(null);
                        // size()-1 is the index of the null just appended.
                        adp.notifyItemInserted(rides.size()-1);
                        // startAt is inclusive, so the next page begins with the last ride already shown
                        Query q = FirebaseDatabase.getInstance().getReference("Users").child("Drivers")
                                .child(Utility.getPreferences(your_ride.this, Constants.keyUseFireBaserId)).
                                        child("history").orderByKey().startAt(rideObject.getRideid()).limitToFirst(11);

                        q.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                // drop the loading placeholder
                                rides.remove(rides.size()-1);
                                // After the removal, size() equals the removed index, so this
                                // position is correct; e.g. with 14 entries, removing index 13
                                // leaves size 13 and notifies position 13.
                                adp.notifyItemRemoved(rides.size());

                                // drop the last ride, it comes back as the first item of this page
                                rides.remove(rides.size()-1);
                                adp.notifyItemRemoved(rides.size());

                                // Worked example: 3 ongoing plus 10 history gives 13 entries, the
                                // null makes 14, and both removals leave 12. limitToFirst(11) then
                                // returns the anchor plus 10 new keys, and 11 found lookups bring
                                // rides to 23.
                                if(dataSnapshot.exists())
                                {
                                    // A node stored as the plain value true, rather than a map of
                                    // ride keys, is treated as having no rides, and nothing more
                                    // is added.
                                    if(!dataSnapshot.getValue().toString().equalsIgnoreCase("true"))
                                    {
                                        // Captured as final so each inner callback compares the
                                        // shared counter against this page's own size.
                                        final long childrencount=dataSnapshot.getChildrenCount();
                                        // A later page is counted separately from earlier batches.
                                        // setLoaded runs once every key in this page has been
                                        // looked up.
                                        i=0;

                                        for(final DataSnapshot postSnapshot:dataSnapshot.getChildren())
                                        {
                                            Log.e("children",postSnapshot.getKey());
                                            // History rides also take their details from the
                                            // top-level Ongoing node, keyed by the ride id from
                                            // the driver's list.
                                            DatabaseReference ref=FirebaseDatabase.getInstance().getReference("Ongoing").child(postSnapshot.getKey());
                                            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshotinner) {
                                                    // Counted before the exists check, so a missing
                                                    // detail node still counts toward childrencount and
                                                    // the batch can still reach its notify step.
                                                    i++;
                                                    if(dataSnapshotinner.exists())
                                                    {
                                                        Map<String,Object> ridesmap = (Map<String, Object>) dataSnapshotinner.getValue();
                                                        // This log and the constructor call below call
                                                        // toString on each required field, so
                                                        // sourcenamestring, destinationnamestring,
                                                        // booking_time, vehicle, crn, driver and
                                                        // driver_photo must all be present.
                                                        Log.e("hello",ridesmap.get("sourcenamestring").toString());
                                                        String rideamount= "";
                                                        // ride_amount is optional; when it is absent the
                                                        // ride gets an empty string instead.
                                                        if(ridesmap.get("ride_amount")!=null)
                                                        {
                                                            rideamount= ridesmap.get("ride_amount").toString();
                                                        }   yourrideObject obj =new yourrideObject(ridesmap.get("sourcenamestring").toString(),ridesmap.get("destinationnamestring").toString(),ridesmap.get("booking_time").toString(),ridesmap.get("vehicle").toString(),ridesmap.get("crn").toString(),ridesmap.get("driver").toString(),postSnapshot.getKey().toString(),ridesmap.get("driver_photo").toString(),rideamount,false);
                                                        // The object built above passes false as its last
                                                        // argument, as every history entry does; ongoing
                                                        // entries pass true.
                                                        rides.add(obj);
                                                        Log.e("hello", String.valueOf(rides.size()));
                                                    }
                                                    // Callbacks can finish in any order, so notifying
                                                    // waits until the count of lookups matches the
                                                    // number of keys requested.
                                                    if(i==childrencount)
                                                    {
                                                        adp.notifyDataSetChanged();
                                                        // setLoaded is called only on this paging path; the
                                                        // first history page only calls
                                                        // notifyDataSetChanged.
                                                        adp.setLoaded();
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                            // Runs once per child, right after that child's lookup
                                            // is issued and before any lookup answers, so the
                                            // spinner closes when the page's keys arrive rather
                                            // than when the details do.
                                            progress_spinner.dismiss();
                                        }
                                    }
                                }


                            }

                            // On cancel nothing is removed, so the null placeholder and the
                            // dropped anchor stay as they were.
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });

                    }
                });


                // This is the ongoing read that fetches details. It starts only after the adapter
                // exists, so its adds and notifies have a target.
                Query qongoing = FirebaseDatabase.getInstance().getReference("Users").child("Drivers")
                        .child(Utility.getPreferences(your_ride.this, Constants.keyUseFireBaserId)).
                                child("ongoing").orderByKey().limitToFirst(5);
                qongoing.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // When the ongoing node is missing, the else branch below loads the
                            // first history page directly.
                            if(dataSnapshot.exists())
                            {
                                if(!dataSnapshot.getValue().toString().equalsIgnoreCase("true"))
                                {

                                    final long childrencount=dataSnapshot.getChildrenCount();
                                    // This reset makes the counter count only ongoing lookups, so
                                    // history cannot start before every ongoing ride has been
                                    // looked up.
                                    i=0;

                                    for(final DataSnapshot postSnapshot:dataSnapshot.getChildren())
                                    {

                                        Log.e("children",postSnapshot.getKey());
                                        // Each ongoing key is looked up in the top-level Ongoing
                                        // node for its details.
                                        DatabaseReference ref=FirebaseDatabase.getInstance().getReference("Ongoing").child(postSnapshot.getKey());
                                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshotinner) {

                                                // Counted before the exists check, for the same
                                                // reason as in the paging path: a missing detail
                                                // node must still let i reach childrencount.
                                                i++;
                                                if(dataSnapshotinner.exists())
                                                {
                                                    Map<String,Object> ridesmap = (Map<String, Object>) dataSnapshotinner.getValue();
                                                    Log.e("hello",ridesmap.get("sourcenamestring").toString());
                                                    String rideamount= "";
                                                    if(ridesmap.get("ride_amount")!=null)
                                                    {
                                                        rideamount= ridesmap.get("ride_amount").toString();
                                                    }   yourrideObject obj =new yourrideObject(ridesmap.get("sourcenamestring").toString(),ridesmap.get("destinationnamestring").toString(),ridesmap.get("booking_time").toString(),ridesmap.get("vehicle").toString(),ridesmap.get("crn").toString(),ridesmap.get("driver").toString(),postSnapshot.getKey().toString(),ridesmap.get("driver_photo").toString(),rideamount,true);
                                                    // Ongoing rides are built with true as the last
                                                    // constructor argument.
                                                    rides.add(obj);
                                                }
                                                // once all ongoing rides are in, load the first page of history
                                                if(i==childrencount)
                                                {

                                                    // First history page: the first 10 keys in key
                                                    // order. The load-more anchor later continues from
                                                    // the last of these.
                                                    Query q = FirebaseDatabase.getInstance().getReference("Users").child("Drivers")
                                                            .child(Utility.getPreferences(your_ride.this, Constants.keyUseFireBaserId)).
                                                                    child("history").orderByKey().limitToFirst(10);

                                                    q.addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                            if(dataSnapshot.exists())
                                                            {


                                                                if(!dataSnapshot.getValue().toString().equalsIgnoreCase("true"))
                                                                {
                                                                    final long childrencount=dataSnapshot.getChildrenCount();
                                                                    // This runs only after i matched the ongoing count,
                                                                    // so the ongoing batch is complete and the counter
                                                                    // can be reused for history.
                                                                    i=0;

                                                                    for(final DataSnapshot postSnapshot:dataSnapshot.getChildren())
                                                                    {
                                                                        Log.e("children",postSnapshot.getKey());
                                                                        DatabaseReference ref=FirebaseDatabase.getInstance().getReference("Ongoing").child(postSnapshot.getKey());
                                                                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(@NonNull DataSnapshot dataSnapshotinner) {
                                                                                // Incremented on every answer, found or not, so the
                                                                                // batch finishes even when a history key has no
                                                                                // detail node.
                                                                                i++;
                                                                                if(dataSnapshotinner.exists())
                                                                                {

                                                                                    Map<String,Object> ridesmap = (Map<String, Object>) dataSnapshotinner.getValue();
                                                                                    Log.e("hello",ridesmap.get("sourcenamestring").toString());
                                                                                    String rideamount= "";
                                                                                    if(ridesmap.get("ride_amount")!=null)
                                                                                    {
                                                                                        rideamount= ridesmap.get("ride_amount").toString();
                                                                                    }   yourrideObject obj =new yourrideObject(ridesmap.get("sourcenamestring").toString(),ridesmap.get("destinationnamestring").toString(),ridesmap.get("booking_time").toString(),ridesmap.get("vehicle").toString(),ridesmap.get("crn").toString(),ridesmap.get("driver").toString(),postSnapshot.getKey().toString(),ridesmap.get("driver_photo").toString(),rideamount,false);
                                                                                    rides.add(obj);
                                                                                    Log.e("hello", String.valueOf(rides.size()));

                                                                                }
                                                                                if(i==childrencount)
                                                                                {
                                                                                    // This notifies once for the whole first page;
                                                                                    // setLoaded is left to the paging path.
                                                                                    adp.notifyDataSetChanged();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                                                            }
                                                                        });
                                                                        // Dismissed once per child as soon as the lookups
                                                                        // are issued, before any detail arrives.
                                                                        progress_spinner.dismiss();
                                                                    }
                                                                }
                                                            }
                                                            else
                                                            {
                                                                // History is missing but ongoing rides were loaded;
                                                                // no loop runs, so the spinner is dismissed here.
                                                                progress_spinner.dismiss();
                                                            }


                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });

                                    }
                                }
                            }
                            else
                            {
                                // No ongoing rides: the same first-page steps as the nested
                                // branch, without waiting on any ongoing lookups.
                                Query q = FirebaseDatabase.getInstance().getReference("Users").child("Drivers")
                                        .child(Utility.getPreferences(your_ride.this, Constants.keyUseFireBaserId)).
                                                child("history").orderByKey().limitToFirst(10);

                                q.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {

                                            if (!dataSnapshot.getValue().toString().equalsIgnoreCase("true")) {
                                                final long childrencount = dataSnapshot.getChildrenCount();
                                                // Starts the history batch count from zero; with no
                                                // ongoing node, no ongoing lookups share the
                                                // counter.
                                                i = 0;

                                                for (final DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                                    Log.e("children", postSnapshot.getKey());
                                                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("Ongoing").child(postSnapshot.getKey());
                                                    ref.addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot dataSnapshotinner) {
                                                            // Counted whether or not the detail node exists, so
                                                            // childrencount is always reachable once every
                                                            // lookup has answered.
                                                            i++;
                                                            if (dataSnapshotinner.exists()) {
                                                                Map<String, Object> ridesmap = (Map<String, Object>) dataSnapshotinner.getValue();
                                                                Log.e("hello", ridesmap.get("sourcenamestring").toString());
                                                                String rideamount= "";
                                                                if(ridesmap.get("ride_amount")!=null)
                                                                {
                                                                    rideamount= ridesmap.get("ride_amount").toString();
                                                                }   yourrideObject obj =new yourrideObject(ridesmap.get("sourcenamestring").toString(),ridesmap.get("destinationnamestring").toString(),ridesmap.get("booking_time").toString(),ridesmap.get("vehicle").toString(),ridesmap.get("crn").toString(),ridesmap.get("driver").toString(),postSnapshot.getKey().toString(),ridesmap.get("driver_photo").toString(),rideamount,false);
                                                                rides.add(obj);
                                                                Log.e("hello", String.valueOf(rides.size()));
                                                            }
                                                            if (i == childrencount) {
                                                                // Runs once, when the last lookup of this page
                                                                // answers.
                                                                adp.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                                        }
                                                    });
                                                    // Same as above: the spinner is dismissed once per
                                                    // child.
                                                    progress_spinner.dismiss();
                                                }
                                            }
                                        } else {
                                            // Neither ongoing nor history exists, so this is the
                                            // only place the spinner closes on this path.
                                            progress_spinner.dismiss();
                                        }


                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });
                            }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Among all the cancel handlers in this class, only this top-level one dismisses
                // the spinner; the nested handlers leave it as it is.
                progress_spinner.dismiss();
            }
        });

    }



    /**
     * Forwards the URI to mListener when one is set; with a null listener the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }




    /**
     * Contract for a receiver of the URIs that onButtonPressed forwards.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
