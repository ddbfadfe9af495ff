/*
 * Displays the driver's current ride on one card that stays hidden until a ride is found. getData
 * reads the ride id stored under the driver's "ongoing" node, using the driver key held in
 * preferences. It then reads that ride under the top-level "Ongoing" node and fills the card's
 * image and text views. Both reads are one-shot, so the card does not follow later changes to the
 * ride. findViewById must run before getData because the callbacks write into the views it looks
 * up.
 */
package siddharth.com.schooldriverapp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;

public class PendingRide extends Fragment implements View.OnClickListener {
    View view;
ImageView ivVehicle,driverpic;
TextView dateTime,cost,crn,pickup,drop;
CardView cv;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pending_ride_activity, container, false);
        findViewById();

        getData();
        return view;
    }

    /**
     * Chains two single-value reads. The second path is built from the "Rideid" child of the first
     * result, so it can only be created inside the first callback. If either node is missing,
     * nothing is changed and the card stays hidden. Both onCancelled bodies are empty, so a failed
     * read leaves the card hidden as well.
     */
    private void getData() {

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
                if (dataSnapshot.exists()){

                    // The ride record is looked up by the id that the driver's ongoing node holds,
                    // not by the driver's own key.
                    final DatabaseReference getOngoingData = FirebaseDatabase
                            .getInstance()
                            .getReference()
                            .child("Ongoing")
                            .child(dataSnapshot.child("Rideid").getValue().toString());

                    getOngoingData.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()){
                                // The card becomes visible only here, once the ride record exists,
                                // undoing the GONE set in findViewById.
                                cv.setVisibility(View.VISIBLE);
                                // The vehicle picture is chosen ignoring letter case: "micro"
                                // loads the micro image, while "Mini" and any other value load the
                                // mini image.
                                if (dataSnapshot.child("vehicle").getValue().toString().equalsIgnoreCase("Mini"))
                                {
                                    Picasso.get()
                                            .load("http://schoolvan.example/school_van_webservice/application/photo/mini.png")
                                            .into(ivVehicle);
                                }else  if (dataSnapshot.child("vehicle").getValue().toString().equalsIgnoreCase("Micro"))
                                {
                                    Picasso.get()
                                            .load("http://schoolvan.example/school_van_webservice/application/photo/micro.png")
                                            .into(ivVehicle);
                                }else {
                                    Picasso.get()
                                            .load("http://schoolvan.example/school_van_webservice/application/photo/mini.png")
                                            .into(ivVehicle);
                                }

                               // The text comes straight from the record's booking_time, crn,
                               // sourcenamestring and destinationnamestring children. Each is
                               // converted with toString, so the record is expected to hold all of
                               // them.
                               dateTime.setText(dataSnapshot.child("booking_time").getValue().toString());
                                // Cost is set to an empty string rather than read from the ride
                                // record.
                                cost.setText("");
                                crn.setText(dataSnapshot.child("crn").getValue().toString());
                                pickup.setText(dataSnapshot.child("sourcenamestring").getValue().toString());
                                drop.setText(dataSnapshot.child("destinationnamestring").getValue().toString());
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

    private void findViewById() {
        ivVehicle=view.findViewById(R.id.type);
        dateTime=view.findViewById(R.id.dateTime);
        cost=view.findViewById(R.id.cost);
        crn=view.findViewById(R.id.crn);
        pickup=view.findViewById(R.id.pickup);
        drop=view.findViewById(R.id.drop);
        driverpic=view.findViewById(R.id.driverpic);
        cv=view.findViewById(R.id.cv);
        // Starts hidden so a driver with no ongoing ride sees no card at all.
        cv.setVisibility(View.GONE);
    }





    @Override
    public void onClick(View view) {
        switch (view.getId()) {


        }
    }


}
