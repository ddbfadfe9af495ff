/*
 * Lists the driver's ongoing rides in a RecyclerView, reusing the your-ride layout with its
 * calendar hidden. findViewById gives the adapter the responseOngoingData list before getData
 * runs. getData then fills that same list asynchronously: it reads the keys under the driver's
 * "ongoing" node and fetches each key's record from the top-level "Ongoing" node. It appends one
 * yourrideObject per record and notifies the adapter after each append. The list is the only state
 * the fetch and the display share.
 */
package siddharth.com.schooldriverapp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.adapters.MyRidesAdapter;
import siddharth.com.schooldriverapp.model.yourrideObject;

public class UpcomingRide extends Fragment implements View.OnClickListener {
    View view;
    RecyclerView yourrides_recyclerview;
    CalendarView calender;
    /**
     * This is the backing list passed to the adapter in findViewById; getData clears it and
     * appends to it.
     */
    ArrayList<yourrideObject> responseOngoingData = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_your_ride, container, false);
        findViewById();
        getData();
        return view;
    }

    /**
     * Clearing first keeps rows from an earlier call from being listed twice. Each child key of
     * the driver's ongoing node is treated as a ride id and starts its own one-shot read. With
     * three keys, three reads run independently, and each row is appended when its own result
     * arrives.
     */
    private void getData() {
        responseOngoingData.clear();
        final DatabaseReference getRequestID = FirebaseDatabase
                .getInstance()
                .getReference()
                .child("Users")
                .child("Drivers")
                .child(Utility.getPreferences(getActivity(), Constants.keyUseFireBaserId))
                .child("ongoing");

        getRequestID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // An empty or missing ongoing node adds no rows, and the list stays empty.
                if (dataSnapshot.exists()){
                    if (dataSnapshot.exists()) {
                        for (final DataSnapshot dS : dataSnapshot.getChildren()) {

                            // The key is captured by the inner callback, which logs it and stores
                            // it as the row's ride key.
                            String key = dS.getKey();

                            final DatabaseReference getOngoingData = FirebaseDatabase
                                    .getInstance()
                                    .getReference()
                                    .child("Ongoing")
                                    .child(key);

                            getOngoingData.addListenerForSingleValueEvent(new ValueEventListener() {

                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshoOngoing) {
                                    // A key with no matching Ongoing record is skipped and adds no
                                    // row.
                                    if (dataSnapshoOngoing.exists()) {
                                        // Only ride_amount is checked for existence below. The
                                        // other fields are converted directly, so each record is
                                        // expected to carry them all.
                                        Log.d("customer :", dataSnapshoOngoing.child("customer").getValue().toString());
                                        Log.d("destinationlat :", dataSnapshoOngoing.child("destinationlat").getValue().toString());
                                        Log.d("destinationlon :", dataSnapshoOngoing.child("destinationlon").getValue().toString());
                                        Log.d("customerlat :", dataSnapshoOngoing.child("customerlat").getValue().toString());
                                        Log.d("customerlon :", dataSnapshoOngoing.child("customerlon").getValue().toString());
                                        Log.d("status :", dataSnapshoOngoing.child("status").getValue().toString());
                                        Log.d("sourcenamestring :", dataSnapshoOngoing.child("sourcenamestring").getValue().toString());
                                        Log.d("destinationnamestring :", dataSnapshoOngoing.child("destinationnamestring").getValue().toString());
                                        Log.d("key :", key);

                                        // Values go in this positional order: source, destination,
                                        // start time, vehicle, crn, driver, ride key, photo,
                                        // amount. A ride still under way has no ride_amount yet:
                                        // its amount is left empty.
                                        responseOngoingData.add(new yourrideObject(dataSnapshoOngoing.child("sourcenamestring").getValue().toString(),
                                                dataSnapshoOngoing.child("destinationnamestring").getValue().toString(),
                                                dataSnapshoOngoing.child("start_time").getValue().toString(),
                                                dataSnapshoOngoing.child("vehicle").getValue().toString(),
                                                dataSnapshoOngoing.child("crn").getValue().toString(),
                                                dataSnapshoOngoing.child("driver").getValue().toString(),
                                                key,
                                                dataSnapshoOngoing.child("user_photo").getValue().toString(),
                                                dataSnapshoOngoing.child("ride_amount").exists() ? dataSnapshoOngoing.child("ride_amount").getValue().toString() : ""
                                        ));
                                        // Redraws the whole list after every appended row, so n
                                        // ride keys lead to n full refreshes.
                                        yourrides_recyclerview.getAdapter().notifyDataSetChanged();


                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void findViewById() {

        calender = view.findViewById(R.id.calender);
        // The shared layout's calendar is hidden because this screen lists rides instead of
        // picking a date.
        calender.setVisibility(View.GONE);
        yourrides_recyclerview = view.findViewById(R.id.yourrides_recyclerview);
        // The adapter gets the list before any fetch starts. The list begins empty and grows as
        // getData's callbacks run.
        yourrides_recyclerview.setAdapter(new MyRidesAdapter(getActivity(), responseOngoingData));


    }





    @Override
    public void onClick(View view) {
        switch (view.getId()) {


        }
    }


}
