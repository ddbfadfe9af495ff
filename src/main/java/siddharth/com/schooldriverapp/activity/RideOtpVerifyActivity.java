/*
 * Screen where the driver starts a ride by entering the customer's four-digit code, or cancels the
 * ride with a reason. It works on the ride list cached under KeyOngingRide, always using the first
 * entry. It reports back to the calling activity with RESULT_OK when the ride starts or
 * RESULT_CANCELED when it is cancelled. If the ride has no drop place yet, a correct code first
 * opens the place picker, and the chosen place is confirmed in a dialog and stored on the ride.
 * That place and the pickup point then go to a directions request made through the Retrofit client
 * built in onCreate, and the returned distance and time are saved before the ride starts.
 */
package siddharth.com.schooldriverapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import siddharth.com.schooldriverapp.ApiInterface;
import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.model.Leg;
import siddharth.com.schooldriverapp.model.Result;
import siddharth.com.schooldriverapp.model.Route;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;
import siddharth.com.schooldriverapp.service.CheckRideStatusService;

public class RideOtpVerifyActivity extends AppCompatActivity implements View.OnClickListener
{
    Button verify, cancel;
    EditText otp;
    TextView customerName;
    ArrayList<ResponseOngoingData> responseOngoingData = new ArrayList<>();
    /**
     * Reason picked in the cancel dialog; it is reset to the first choice each time the dialog
     * opens.
     */
    String reasion = "";
    Button btCall;
    ApiInterface apiInterface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ride_otp_verify);
        // Converts JSON with Gson and returns RxJava 2 types, so getestimation can choose its
        // threads; the base URL comes from the directions_url string resource.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(getString(R.string.directions_url))
                .build();
        apiInterface = retrofit.create(ApiInterface.class);
        // The launching intent must carry extras, because getExtras() returns null otherwise and
        // the "name" lookup in findViewById would throw.
        findViewById();
        // The ride list is loaded after the views are set up, but nothing reads it until a button
        // is tapped.
        responseOngoingData = Utility.getOnGoingData(this, Constants.KeyOngingRide);
    }

    private void findViewById()
    {
        customerName = (TextView) findViewById(R.id.name);
        customerName.setText(getIntent().getExtras().getString("name"));
        otp = (EditText) findViewById(R.id.etOtp);
        verify = (Button) findViewById(R.id.btVerify);
        cancel = (Button) findViewById(R.id.cancel);
        btCall = (Button) findViewById(R.id.btCall);
        verify.setOnClickListener(this);
        cancel.setOnClickListener(this);
        btCall.setOnClickListener(this);
    }

    public ArrayList<ResponseOngoingData> getRideOnGoingData(final Context context) {
        final ArrayList<ResponseOngoingData> responseOngoingData = new ArrayList<>();
        DatabaseReference getRequestID = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").
                child(Utility.getPreferences(context, Constants.keyUseFireBaserId)).child("ongoing");
        getRequestID.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists())
                {
                    DatabaseReference getOngoingData = FirebaseDatabase.getInstance().getReference().child("Ongoing").
                            child(dataSnapshot.child("Rideid").getValue().toString());
                    getOngoingData.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                Log.d("ttttrt", dataSnapshot.child("customer").getValue().toString());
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
        return responseOngoingData;
    }

    private void cancelReasionDiglog()
    {
        final String[] singleChoiceItems = getResources().getStringArray(R.array.dialog_choice_reasion_array);
        // setSingleChoiceItems below preselects index 0, and its listener fires only on a tap, so
        // this assignment is what makes the first reason the default.
        reasion = singleChoiceItems[0];
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_dialog_single_choice))
                .setSingleChoiceItems(singleChoiceItems, 0, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        reasion = singleChoiceItems[i];
                    }
                })
                .setPositiveButton("Cancel Ride", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Reloads the stored list instead of using the field, so the cancel acts
                        // on whatever is currently saved.
                        responseOngoingData = Utility.getOnGoingData(RideOtpVerifyActivity.this, Constants.KeyOngingRide);
                        responseOngoingData.get(0).setStatus("4");
                        responseOngoingData.get(0).setCancelby("Driver");
                        responseOngoingData.get(0).setReason(reasion);
                        responseOngoingData.get(0).setCancel_time(Utility.getCurrentDate("dd-MMM-yyyy hh:mm:ss aa"));
                        // The ride is saved with its cancel fields, then removed from the list and
                        // saved again, so the stored list ends up without this ride.
                        Utility.saveOngoingData(RideOtpVerifyActivity.this, responseOngoingData, Constants.KeyOngingRide);
                        responseOngoingData.remove(0);
                        Utility.saveOngoingData(RideOtpVerifyActivity.this, responseOngoingData, Constants.KeyOngingRide);
                        // Status "4" and the chosen reason go to updateRideStatus, the same helper
                        // the start path calls with "2".
                        Utility.updateRideStatus(RideOtpVerifyActivity.this, "4",reasion);
                        dialogInterface.dismiss();
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED,intent);
                        finish();
                        // finish() only schedules the close, so this call still runs and stops
                        // CheckRideStatusService for the cancelled ride.
                        stopService(new Intent(RideOtpVerifyActivity.this, CheckRideStatusService.class));
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.btCall:
                // Opens the dialer through Utility with the customer's stored mobile number.
                Utility.openDialerPaidWithNumber(RideOtpVerifyActivity.this,responseOngoingData.get(0).getCustomer_mobile());
                break;
            case R.id.btVerify:
                // Input that is not exactly four characters after trimming is ignored, with no
                // message.
                if (otp.getText().toString().trim().length() == 4) {
                    // The entered code is compared, ignoring case, with the otp saved on the ride.
                    if (responseOngoingData.get(0).getOtp().equalsIgnoreCase(otp.getText().toString().trim())) {
                        // A ride that already has a non-empty drop place starts at once: status
                        // "2", start time stamped, saved locally, sent through updateRideStatus,
                        // and keyOngingDrop set to "1".
                        if (responseOngoingData.get(0).getDestinationnamestring() != null && !responseOngoingData.get(0).getDestinationnamestring().equalsIgnoreCase("")) {
                            responseOngoingData.get(0).setStatus("2");
                            responseOngoingData.get(0).setStart_time(Utility.getCurrentDate("dd-MMM-yyyy hh:mm:ss aa"));
                            Utility.saveOngoingData(RideOtpVerifyActivity.this, responseOngoingData, Constants.KeyOngingRide);
                            Utility.updateRideStatus(RideOtpVerifyActivity.this, "2","");
                            Utility.addPreferences(this, Constants.keyOngingDrop, "1");
                            Intent intent = new Intent();
                            setResult(RESULT_OK,intent);
                            finish();
                        } else {
                            // No drop place yet: let the driver pick one
                            getPlace();
                        }
                    } else {
                        otp.setError("Wrong Otp");
                    }
                }
                break;
            case R.id.cancel:
                cancelReasionDiglog();
                break;
        }
    }

    /**
     * Opens the full-screen place search. If Play services is missing or needs repair, the
     * exception is only printed, the intent stays null and nothing opens. Request code 100 is the
     * value onActivityResult checks.
     */
    private void getPlace() {
        Intent intent = null;
        try {
            intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(RideOtpVerifyActivity.this);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        if (intent != null)
            startActivityForResult(intent, 100);
    }

    /**
     * Asks the driver to confirm the picked address: "Yes" stores it on the ride and requests the
     * route, and "Cancel" reopens the search so another place can be chosen.
     */
    private void  alert(final Place place)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Alert");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder
                .setMessage("Your drop place is " + place.getAddress())
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        // The destination is saved before the route request. If that request
                        // fails, a later Verify tap finds a drop place and takes the direct start
                        // path, which sets no estimates.
                        responseOngoingData.get(0).setDestinationnamestring(place.getAddress().toString());
                        responseOngoingData.get(0).setDestinationlon(String.valueOf(place.getLatLng().longitude));
                        responseOngoingData.get(0).setDestinationlat(String.valueOf(place.getLatLng().latitude));
                        Utility.saveOngoingData(RideOtpVerifyActivity.this, responseOngoingData, Constants.KeyOngingRide);
                        // The drop point goes in as the destination, and the customer's stored
                        // pickup coordinates, parsed from text, go in as the origin.
                        getestimation(place.getLatLng().latitude, place.getLatLng().longitude,Double.parseDouble(responseOngoingData.get(0).getCustomerlat()),Double.parseDouble(responseOngoingData.get(0).getCustomerlon()));
                    }
                  })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                       getPlace();
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as leaving the search without choosing, does nothing and leaves
        // the driver on this screen.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                alert(place);
            }
        }
    }

    /**
     * Requests a driving route from pickup to drop point. On success it stores the estimates and
     * starts the ride as the direct path does, but pushes the whole ride with updateOnfOngoing
     * instead of updateRideStatus.
     */
    public void getestimation(double destinationlat, double destinationlon,double customerlat, double customerlon)
    {
        try
        {
            // Each point is sent as "lat,lon" text built from the double values.
            apiInterface.getDirections("driving", "less_driving", customerlat+","+customerlon,
                    destinationlat+","+destinationlon, getResources().getString(R.string.google_maps_key))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Result>()
                    {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                        @Override
                        public void onSuccess(Result result) {
                            List<Route> routeList = result.getRoutes();
                            // If the response holds no routes, the loop body never runs and the
                            // screen stays open.
                            for (Route route : routeList) {
                                Leg leg = route.getLegs().get(0);
                                // Divides by 100, rounds, then divides by 10, which keeps one
                                // decimal of value / 1000; e.g. 12345 gives 123.45, which rounds
                                // to 123 and becomes 12.3.
                                double distance_value = Math.round(leg.getDistance().getValue() / 100.0) / 10.0;
                                // Rounds value / 60 to a whole number; e.g. 1530 gives 25.5, which
                                // rounds to 26 and is stored as "26.0" because the long from
                                // Math.round is widened to double.
                                double estimate_time_value = Math.round(leg.getDuration().getValue() / 60.0);
                                responseOngoingData.get(0).setEstimate_distance(distance_value + "");
                                responseOngoingData.get(0).setEstimate_time(estimate_time_value + "");
                                responseOngoingData.get(0).setStatus("2");
                                responseOngoingData.get(0).setStart_time(Utility.getCurrentDate("dd-MMM-yyyy hh:mm:ss aa"));
                                Utility.saveOngoingData(RideOtpVerifyActivity.this, responseOngoingData, Constants.KeyOngingRide);
                                Utility.updateOnfOngoing(RideOtpVerifyActivity.this,responseOngoingData);
                                Utility.addPreferences(RideOtpVerifyActivity.this, Constants.keyOngingDrop, "1");
                                Intent intent = new Intent();
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            // On failure the ride keeps its drop place but is not started, and the
                            // driver stays here to try again.
                            e.printStackTrace();
                            Utility.showToast(RideOtpVerifyActivity.this, "Could not get the route, please try again");
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
