/*
 * Shows the receipt for one past ride. onCreate reads the ride id, CRN, date and cancel flag from
 * the intent extras, sets up the toolbar and the cancelled or billed layout, shows a spinner and
 * starts getRideDtails. That method does a single read of the ride under Ongoing and loads the
 * route screenshot and driver photo. It then starts a second read for the driver's name while it
 * fills the vehicle, fare, time, place, tax and payment views. Fields absent from the record leave
 * their views as onCreate or the layout set them.
 */
package siddharth.com.schooldriverapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

public class your_ridedetails extends AppCompatActivity {
    /**
     * View handles bound by findViewById(), which onCreate must call before anything reads them.
     */
    ImageView fare_img, map_image, driverpic, vehiclepic, cancled;
    TextView amount, km, duration, starttime, endtime, pickup, drop, drivername, rate, vehicle_name, modename, modeamount;
    TextView tvminiFare, taxe,totalFare, payableAmount;
    private Dialog progress_spinner;
    /**
     * Values from the intent extras; rideid keys both the database read and the screenshot path.
     */
    String rideid,is_canceled,date,crn;
    LinearLayout ll_bill;
    RelativeLayout rl_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_ridedetails);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById();
        // getExtras() and each of these strings must be non-null, since is_canceled is compared
        // directly just below.
        rideid=getIntent().getExtras().getString("rideid");
        crn=getIntent().getExtras().getString("crn");
        date=getIntent().getExtras().getString("ridedate");
        is_canceled=getIntent().getExtras().getString("is_canceled");
        // A cancelled ride ("1") shows zero amount, distance and duration and hides the bill and
        // payment sections; otherwise the cancelled marker is hidden. The later read still
        // overwrites the zeros if the record holds ride_amount, distance or total_time.
        if(is_canceled.equalsIgnoreCase("1")) {
            amount.setText(getString(R.string.currency)+"0");
            km.setText("0 km");
            duration.setText("0 min");
            ll_bill.setVisibility(View.GONE);
            rl_payment.setVisibility(View.GONE);
        }
        else {
            cancled.setVisibility(View.GONE);
        }
        getSupportActionBar().setTitle(date);
        getSupportActionBar().setSubtitle("CRN "+crn);
        // The spinner is dismissed once the ride read comes back, with or without a record, or
        // is cancelled.
        progress_spinner = Utility.LoadingSpinner(this);
        progress_spinner.show();
        getRideDtails();
    }

    /**
     * Binds every view field; it shares its name with the Activity method but takes no arguments,
     * so the calls inside resolve to the framework's findViewById(int).
     */
    void findViewById() {
        map_image = findViewById(R.id.image_scrolling_top);
        driverpic = findViewById(R.id.driverpic);
        drivername = findViewById(R.id.drivername);
        rate = findViewById(R.id.rate);
        vehiclepic = findViewById(R.id.vehicle_pic);
        vehicle_name = findViewById(R.id.vehicle_name);
        fare_img = findViewById(R.id.fare_img);
        amount = findViewById(R.id.amount);
        km = findViewById(R.id.km);
        duration = findViewById(R.id.duration);
        starttime = findViewById(R.id.starttime);
        pickup = findViewById(R.id.pickup);
        endtime = findViewById(R.id.endtime);
        drop = findViewById(R.id.drop);
        tvminiFare = findViewById(R.id.tvminiFare);
        taxe = findViewById(R.id.taxe);
        totalFare = findViewById(R.id.totalFare);
        payableAmount = findViewById(R.id.payableAmount);
        modename = findViewById(R.id.modename);
        modeamount = findViewById(R.id.modeamount);
        cancled=findViewById(R.id.cancled);
        ll_bill=findViewById(R.id.ll_bill);
        rl_payment=findViewById(R.id.rl_payment);
    }

    /**
     * Reads Ongoing/<rideid> once; no listener stays attached, so later changes to the ride are
     * not shown.
     */
    void getRideDtails(){
        DatabaseReference ongoing= FirebaseDatabase.getInstance().getReference().child("Ongoing").child(rideid);
        ongoing.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    // The screenshot is expected at ridescreenshot/<rideid> in storage and is
                    // loaded into the top image.
                    StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                            .child("ridescreenshot/").child(rideid);
                    Glide.with(getApplicationContext())
                            .load(storageReference)
                            .into(map_image);
                    if (dataSnapshot.child("driver_photo").getValue() != null) {
                        Picasso.get().load("http://vanservice.example/school_van_webservice/" + dataSnapshot.child("driver_photo").getValue().toString()).into(driverpic);
                    }
                    if (dataSnapshot.child("driver").getValue() != null) {
                        // A second, nested single read fetches the name from the driver's user
                        // record; it finishes on its own, so the name can appear after the spinner
                        // is gone.
                        DatabaseReference user= FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(dataSnapshot.child("driver").getValue().toString());
                        user.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if(dataSnapshot.exists()) {
                                    drivername.setText(dataSnapshot.child("driver_name").getValue().toString());
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }
                    if(dataSnapshot.child("vehicle").getValue()!=null) {
                        // Only "Micro" (any case) gets the micro image; "Mini" and every other
                        // value fall back to the mini image.
                        if (dataSnapshot.child("vehicle").getValue().toString().equalsIgnoreCase("Mini")) {
                            Picasso.get().load("http://vanservice.example/school_van_webservice/application/photo/mini.png").into(vehiclepic);
                        } else if (dataSnapshot.child("vehicle").getValue().toString().equalsIgnoreCase("Micro")) {
                            Picasso.get().load("http://vanservice.example/school_van_webservice/application/photo/micro.png").into(vehiclepic);
                        } else {
                            Picasso.get().load("http://vanservice.example/school_van_webservice/application/photo/mini.png").into(vehiclepic);
                        }
                    }
                    // Shown as vehicle and model joined by a dot, e.g. "Mini" and "X1" give
                    // "Mini.X1"; vehicle_model is read whenever vehicle is present.
                    if(dataSnapshot.child("vehicle").getValue()!=null){
                        vehicle_name.setText(dataSnapshot.child("vehicle").getValue().toString()+"."+dataSnapshot.child("vehicle_model").getValue().toString());
                    }
                    // The fare icon is set only when the ride record exists.
                    fare_img.setImageResource(R.mipmap.ic_fare_img);
                    if(dataSnapshot.child("ride_amount").getValue()!=null){
                        amount.setText(getString(R.string.currency)+dataSnapshot.child("ride_amount").getValue().toString());
                    }
                    if(dataSnapshot.child("distance").getValue()!=null){
                        km.setText(dataSnapshot.child("distance").getValue().toString()+" km");
                    }
                    if(dataSnapshot.child("total_time").getValue()!=null){
                        duration.setText(dataSnapshot.child("total_time").getValue().toString()+" min");
                    }
                    if(dataSnapshot.child("start_time").getValue()!=null){
                        // Takes the second and third space-separated tokens, so a value like "day
                        // 10:30 AM" shows "10:30 AM"; the stored text needs at least three tokens.
                        String[] arr=dataSnapshot.child("start_time").getValue().toString().split(" ");
                        starttime.setText(arr[1]+" "+arr[2]);
                    }
                    if(dataSnapshot.child("end_time").getValue()!=null){
                        String[] arr=dataSnapshot.child("end_time").getValue().toString().split(" ");
                        endtime.setText(arr[1]+" "+arr[2]);
                    }
                    if(dataSnapshot.child("sourcenamestring").getValue()!=null){
                        pickup.setText(dataSnapshot.child("sourcenamestring").getValue().toString());
                    }
                    if(dataSnapshot.child("destinationnamestring").getValue()!=null){
                        drop.setText(dataSnapshot.child("destinationnamestring").getValue().toString());
                    }
                    if(dataSnapshot.child("base_fare").getValue()!=null){
                        tvminiFare.setText(getString(R.string.currency)+dataSnapshot.child("base_fare").getValue().toString());

                    }

                    // Truncation to int drops any fraction before taxing: "125.75" also becomes
                    // 125 and gives 22.5.
                    if(dataSnapshot.child("ride_amount").getValue()!=null){
                        // 18% tax on the ride amount, computed in whole units (the amount is stored
                        // as a decimal, e.g. "125.0")
                        int rideAmount=(int) Double.parseDouble(dataSnapshot.child("ride_amount").getValue().toString());
                        // Divided as a double, so 125 gives 2250 / 100 = 22.5.
                        double tax=(rideAmount * 18) / 100.0;
                        taxe.setText(getString(R.string.currency)+(String.valueOf(tax)));
                        // Total and payable both show the raw ride_amount, not the amount plus the
                        // computed tax.
                        totalFare.setText(getString(R.string.currency)+dataSnapshot.child("ride_amount").getValue().toString());
                        payableAmount.setText(getString(R.string.currency)+dataSnapshot.child("ride_amount").getValue().toString());
                    }
                    // moneymode is shown as stored; its amount line below repeats ride_amount.
                    if(dataSnapshot.child("moneymode").getValue()!=null) {
                        modename.setText(dataSnapshot.child("moneymode").getValue().toString());
                    }
                    if(dataSnapshot.child("ride_amount").getValue()!=null){
                        modeamount.setText(getString(R.string.currency)+dataSnapshot.child("ride_amount").getValue().toString());
                    }

                }
                progress_spinner.dismiss();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed or denied read leaves the views as onCreate set them and only removes
                // the spinner.
                progress_spinner.dismiss();
            }


        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key; the call to super still runs
        // afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
