/*
 * Shows the bill for the driver's current ride and settles it. On creation the first saved
 * ongoing-ride record is loaded. For non-cash rides the customer's wallet balance is read from
 * Firebase first; then a directions request is made and the fare is worked out from the record's
 * rates and distance, the ride's elapsed minutes and tax. setPayableAmount then shows what the
 * driver must collect and writes the wallet changes. Pressing the collect button marks the ride
 * done, moves the record to the after-ongoing key, sends the fare breakdown to Firebase and
 * returns RESULT_OK. The fare fields are shared state, filled by the estimation callback and read
 * by the later steps.
 */
package siddharth.com.schooldriverapp.activity;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import siddharth.com.schooldriverapp.ApiInterface;
import siddharth.com.schooldriverapp.BroadcastReceiver.ConnectivityReciver;
import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.model.Leg;
import siddharth.com.schooldriverapp.model.Result;
import siddharth.com.schooldriverapp.model.Route;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;

public class ActivityCollectMoney extends AppCompatActivity implements View.OnClickListener, ConnectivityReciver.ConnectivityReceiverListener {


    TextView ic_rupee;
    TextView paymentType;
    TextView time;
    TextView distance;
    TextView taxe;
    TextView tvTotalFare;
    TextView tvminiFare;
    TextView payableAmount;
    TextView tvDate;
    TextView tv_distcount;
    TextView tvTax;
    TextView tvVehicle;
    Button collected;
    /**
     * Saved ongoing rides; every step uses only element 0 as the current ride, so an empty list
     * makes those steps throw, and the try blocks absorb the error.
     */
    ArrayList<ResponseOngoingData> responseOngoingData;
    /**
     * Filled by the estimation callback and read by setPayableAmount and setAmountFirebase;
     * estimate is the rounded total fare including tax, and wallet_bal stays 0 when the customer
     * has no readable wallet_balance.
     */
    double wallet_bal, base_fare, distance_rate, distance_value, estimate;
    double time_rate;
    /**
     * Customer wallet minus fare for non-cash rides; a negative value is the shortfall the driver
     * collects.
     */
    double payable_amount;
    double estimate_time_value;
    String rideId;
    /**
     * Minutes between the ride's start and end times, set in iniData and used as the time
     * component of the fare.
     */
    int total_time;
    String rideMode,rideType;
    private ProgressDialog mProgressDialog;
    ApiInterface apiInterface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // The dialog stays up until setPayableAmount or the directions error handler dismisses it,
        // covering the chained asynchronous loads.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.show();

        // The base URL comes from the directions_url string resource; Gson parses responses and
        // the RxJava2 adapter lets getDirections return a Single.
        Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl(getString(R.string.directions_url)).build();
        try {
            apiInterface = retrofit.create(ApiInterface.class);//creating retrofitobject
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById();

        responseOngoingData = Utility.getOnGoingData(ActivityCollectMoney.this, Constants.KeyOngingRide);
        try {
            // With no saved ride the exception is only logged and rideId stays null.
            rideId = responseOngoingData.get(0).getRide_id();
        }catch(IndexOutOfBoundsException e){
            Log.e("Outofbound",e.getMessage());
        }
        // The billing chain starts only when a connection exists; otherwise an alert is shown and
        // the screen waits for the connectivity callback or its Re-load button.
        if (Utility.isInternetConnected(ActivityCollectMoney.this)) {
            iniData();
        } else {
            Utility.alert(this, "Loading fail due to Internet Connectivity. Please wait.");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity in ConnectivityReciver's static listener field so network
        // changes reach onNetworkConnectionChanged; it replaces whatever listener was set before.
        ConnectivityReciver.connectivityReceiverListener = this;
    }

    /**
     * Fills the static labels, parses the destination and pickup coordinates from the record's
     * strings, and starts the directions request; a non-numeric coordinate throws
     * NumberFormatException here.
     */
    private void setData() {
        tv_distcount.setText("No Discount");
        tvVehicle.setText(responseOngoingData.get(0).getVehicle());
        tvDate.setText(responseOngoingData.get(0).getBooking_time());
        if (responseOngoingData != null) {
            double desLat = Double.parseDouble(responseOngoingData.get(0).getDestinationlat());
            double desLong = Double.parseDouble(responseOngoingData.get(0).getDestinationlon());
            double custLat = Double.parseDouble(responseOngoingData.get(0).getCustomerlat());
            double custLong = Double.parseDouble(responseOngoingData.get(0).getCustomerlon());

            // Destination is passed first, and getestimation sends the customer point as the route
            // origin.
            getestimation(desLat, desLong, custLat, custLong);
        }
    }

    private void iniData() {
        try {
            // Elapsed ride minutes are derived from the record's start and end time strings; any
            // parse failure drops into the outer catch and stops the whole chain.
            total_time = Utility.minutesDiff(Utility.GetItemDate(responseOngoingData.get(0).getStart_time()), Utility.GetItemDate(responseOngoingData.get(0).getEnd_time()));
            rideMode = responseOngoingData.get(0).getRidemode();
            rideType = responseOngoingData.get(0).getVehicle();

            paymentType.setText(responseOngoingData.get(0).getMoneymode());
            // Only non-cash rides need the customer's balance, so only they wait for the single
            // Firebase read before setData runs.
            if (!responseOngoingData.get(0).getMoneymode().equalsIgnoreCase("cash")) {
                DatabaseReference getCusomerWallert = FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(responseOngoingData.get(0).getCustomer());
                getCusomerWallert.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child("wallet_balance").exists()) {
                            try {
                                // A stored value that does not parse as a number leaves wallet_bal
                                // at its previous value, so the bill treats the wallet as empty on
                                // a first load.
                                wallet_bal = Double.parseDouble(dataSnapshot.child("wallet_balance").getValue().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // setData runs even when wallet_balance is missing, so the bill still
                        // appears with a zero wallet.
                        setData();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            } else {
                setData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every label and the collect button; onCreate calls this before any data step because
     * later steps write to these views.
     */
    private void findViewById() {
        ic_rupee = (TextView) findViewById(R.id.rupee);
        tvVehicle = (TextView) findViewById(R.id.tvVehicle);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tv_distcount = (TextView) findViewById(R.id.tv_distcount);
        tvminiFare = (TextView) findViewById(R.id.tvminiFare);
        tvTax = (TextView) findViewById(R.id.tvTax);
        distance = (TextView) findViewById(R.id.distance);
        time = (TextView) findViewById(R.id.time);
        tvTotalFare = (TextView) findViewById(R.id.totalFare);
        paymentType = (TextView) findViewById(R.id.paymentType);
        taxe = (TextView) findViewById(R.id.taxe);
        payableAmount = (TextView) findViewById(R.id.payableAmount);
        collected = (Button) findViewById(R.id.collected);
        collected.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.collected:
                if (Utility.isInternetConnected(this)) {
                    try {
                        // Disabled before any writes so a second tap cannot finish the ride twice.
                        collected.setEnabled(false);

                        // Status "3" is set both remotely and on the stored record before it is
                        // archived.
                        Utility.updateRideStatus(this, "3", "");
                        responseOngoingData.get(0).setStatus("3");
                        responseOngoingData.get(0).setTotal_time("" + total_time);

                        // The finished record is saved under the after-ongoing key before it is
                        // removed, so its status and total time are kept; the shortened list then
                        // replaces the ongoing one.
                        Utility.saveOngoingData(ActivityCollectMoney.this, responseOngoingData, Constants.KeyAfterOngingRide);
                        responseOngoingData.remove(0);
                        Utility.saveOngoingData(this, responseOngoingData, Constants.KeyOngingRide);

                        //Update ongoing ride in fire base
                        setAmountFirebase();
                        // setAmountFirebase reads rideId and the fare fields rather than the list,
                        // so it still works after the record is removed.
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utility.showSnackBar(this, "Please connect your internet");
                }
                break;


        }
    }

    /**
     * Stores the new customer balance on the local record and in Firebase, then logs a debit entry
     * of amt under the customer's wallet/all. A zero amt writes only the balance, for example when
     * a shortfall ride starts with an empty wallet.
     */
    private void updateUserWalletbalance(String balance, double amt) {
        try {
            responseOngoingData.get(0).setCustomer_wallet_balance(balance);
            Utility.saveOngoingData(ActivityCollectMoney.this, responseOngoingData, Constants.KeyOngingRide);
            DatabaseReference updateUserWallet = FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(responseOngoingData.get(0).getCustomer());
            HashMap<String, Object> map = new HashMap<>();
            map.put("wallet_balance", balance);
            // updateChildren changes only wallet_balance and leaves the customer's other fields as
            // they are.
            updateUserWallet.updateChildren(map);

            if (amt != 0) {
                DatabaseReference updateWallet = FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(responseOngoingData.get(0).getCustomer()).child("wallet").child("all");
                // push() creates a unique, time-ordered key, so each debit is a new entry and
                // never overwrites an earlier one.
                String entryKey = updateWallet.push().getKey();
                HashMap walletEntry = new HashMap();
                walletEntry.put("amount", amt);
                walletEntry.put("datetime", Utility.getCurrentDate(Constants.insertDateFormat));
                walletEntry.put("transaction_id", "123456");
                walletEntry.put("transaction_type", "debit");
                updateWallet.child(entryKey).setValue(walletEntry);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Merges the fare breakdown into the ride's node under Ongoing; other keys on that node are
     * left as they are.
     */
    public void setAmountFirebase() {
        try {
            DatabaseReference getOngoingData = FirebaseDatabase.getInstance().getReference().child("Ongoing").child(rideId);
            HashMap<String, Object> map = new HashMap<>();
            map.put("ride_amount",estimate);
            map.put("base_fare",base_fare);
            map.put("distance",distance_value);
            map.put("per_km_charge",distance_rate);
            map.put("per_min_charge",time_rate);
            map.put("total_time",total_time);
            getOngoingData.updateChildren(map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void getestimation(double destinationlat, double destinationlon, double customerlat, double customerlon) {
        try {
            // Requests driving directions from the customer point to the destination; the call
            // runs on the IO scheduler and its result is delivered on the main thread so the views
            // can be updated.
            apiInterface.getDirections("driving", "less_driving", customerlat + "," + customerlon, destinationlat + "," + destinationlon,
                    getResources().getString(R.string.google_maps_key)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Result>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Result result) {

                    List<Route> routeList = result.getRoutes();
                    for (Route route : routeList) {
                        Leg leg = route.getLegs().get(0);
                        distance_value = Double.parseDouble(leg.getDistance().getText().replaceAll("[^0-9\\\\.]+", ""));
                        estimate_time_value = Integer.parseInt(leg.getDuration().getText().replaceAll("\\D+", ""));

                        // The fare uses the estimate distance, base fare and per-km and per-minute
                        // rates stored on the ride record, all parsed from strings.
                        distance_value = Double.parseDouble(responseOngoingData.get(0).getEstimate_distance());
                        estimate_time_value = Double.parseDouble(responseOngoingData.get(0).getEstimate_time());
                        base_fare = Double.parseDouble(responseOngoingData.get(0).getBase_fare());
                        distance_rate = Double.parseDouble(responseOngoingData.get(0).getPer_km_charge());
                        time_rate = Double.parseDouble(responseOngoingData.get(0).getPer_min_charge());

                        tvTax.setText("Taxes (" + responseOngoingData.get(0).getTax() + ")");
                        // Tax is added after the base fare is rounded, then the total is rounded
                        // again. Example: getPrice 123.4 gives 123; tax "5" adds 6.15;
                        // round(129.15) shows 129.
                        estimate = Math.round(Utility.getPrice(base_fare, time_rate, distance_rate, distance_value, total_time));
                        double tempTax = estimate * ((Double.parseDouble(responseOngoingData.get(0).getTax())) / 100);
                        Log.e("estimate", String.valueOf(estimate));
                        estimate = Math.round(estimate + tempTax);

                        tvTotalFare.setText(Constants.rupeeSymb + " " + estimate);
                        tvminiFare.setText(Constants.rupeeSymb + " " + base_fare);
                        // Locale.US keeps "." as the decimal separator so Double.parseDouble can
                        // read the output; "##.##" cuts the tax to at most two decimals, so 6.1534
                        // shows as 6.15.
                        DecimalFormat df2 = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
                        double tax = Double.parseDouble(df2.format(tempTax));
                        taxe.setText(Constants.rupeeSymb + " " + tax);
                        distance.setText(distance_value + " KM ");
                        time.setText(total_time + " min");
                        // The computed time, distance and amount are written back to the in-memory
                        // record; they are saved when setPayableAmount or the collect action
                        // stores the list.
                        responseOngoingData.get(0).setTotal_time("" + total_time);
                        responseOngoingData.get(0).setDistance("" + distance_value);
                        responseOngoingData.get(0).setRide_amoun("" + estimate);
                        setPayableAmount();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // On a failed request the progress dialog is closed and the same reload dialog
                    // used for lost connectivity is shown.
                    mProgressDialog.dismiss();
                    onNetworkConnectionChanged(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getPriceChart() {
        DatabaseReference getPriceChart = FirebaseDatabase.getInstance().getReference().child("pricing").child(Utility.getPreferences(ActivityCollectMoney.this, Constants.keyBranch)).child(rideMode).child(rideType);
        getPriceChart.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    base_fare = Double.parseDouble(dataSnapshot.child("base_fare").getValue().toString());
                    distance_rate = Double.parseDouble(dataSnapshot.child("per_km_charge").getValue().toString());
                    time_rate = Double.parseDouble(dataSnapshot.child("per_min_charge").getValue().toString());
                    estimate = Math.round(Utility.getPrice(base_fare, time_rate, distance_rate, distance_value, total_time));
                    Log.e("estimate", String.valueOf(estimate));
                    tvTotalFare.setText("Rs " + estimate);
                    tvminiFare.setText("Rs " + base_fare);
                    if (dataSnapshot.child("tax") != null) {
                        taxe.setText("tax" + dataSnapshot.child("tax").getValue().toString() + " %");
                    } else {
                        taxe.setText(Constants.taxes + "%");
                    }
                    distance.setText(distance_value + " KM ");
                    time.setText(total_time + " min");
                    setPayableAmount();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Takes amount off the driver's wallet in two places. Locally, both branches lower the stored
     * preference by the size of amount, so 1000 with either 50 or -50 becomes 950. Remotely, the
     * Firebase wallet_balance is read once, amount is subtracted, the result is rounded and saved,
     * and a debit entry is logged.
     */
    private void getWalletBalance(double amount) {
        try {

            double balance = 0.0;
            // The saved driver wallet preference must parse as a number; otherwise the outer catch
            // skips every wallet update.
            double driverWallet = Double.parseDouble(Utility.getPreferences(ActivityCollectMoney.this, Constants.keyDriverWallet));
            if (amount < 0) {
                balance = (driverWallet + amount);
            } else {
                balance = (driverWallet - amount);
            }
            // The new balance is copied onto the ride record and into preferences before the
            // remote update, so the local copies change even if the Firebase read never returns.
            responseOngoingData.get(0).setDriver_wallet_balance("" + balance);
            Utility.addPreferences(ActivityCollectMoney.this, Constants.keyDriverWallet, "" + balance);
            Utility.saveOngoingData(ActivityCollectMoney.this, responseOngoingData, Constants.KeyOngingRide);

            DatabaseReference userref = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(Utility.getPreferences(ActivityCollectMoney.this, Constants.keyUseFireBaserId));
            userref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // No remote entry is written when the driver node has no wallet_balance.
                    if (dataSnapshot.child("wallet_balance").exists()) {
                        double walletBalance = Double.parseDouble(dataSnapshot.child("wallet_balance").getValue().toString());
                        double newBalance = walletBalance - amount;
                        Utility.updateDriverWalletbalance(ActivityCollectMoney.this, "" + Math.round(newBalance), "false");
                        DatabaseReference userwallet = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(Utility.getPreferences(ActivityCollectMoney.this, Constants.keyUseFireBaserId)).child("wallet").child("all");
                        String entryKey = userwallet.push().getKey();
                        HashMap walletEntry = new HashMap();
                        walletEntry.put("amount", amount);
                        walletEntry.put("datetime", Utility.getCurrentDate(Constants.insertDateFormat));
                        walletEntry.put("transaction_id", "123456");
                        walletEntry.put("transaction_type", "debit");
                        userwallet.child(entryKey).setValue(walletEntry);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides what the driver collects and settles the wallets. Cash rides show the full fare and
     * take a commission from the driver's wallet. Non-cash rides take the fare from the customer's
     * wallet; if that is not enough, the driver collects the rest and pays commission on that part
     * only.
     */
    private void setPayableAmount() {
        try {
            tvminiFare.setText(Constants.rupeeSymb + " " + base_fare);
            distance.setText(distance_value + " KM ");
            time.setText(total_time + " min");

            if (responseOngoingData.get(0).getMoneymode().equalsIgnoreCase("Cash")) {
                ic_rupee.setText("" + estimate);
                payableAmount.setText(Constants.rupeeSymb + " " + estimate);

                // The commission rate is a numeric string constant, so the commission is fare
                // times rate and is not rounded on this path.
                double commission = estimate * Double.parseDouble(Constants.keyRideCommission);
                getWalletBalance(commission);

            } else {
                // Example: wallet 100 and fare 150 give -50, so the driver collects 50, the wallet
                // goes to 0.0 with a debit of 100, and commission is 50 times the rate, rounded.
                payable_amount = wallet_bal - estimate;
                if (payable_amount < 0) {
                    double postNum = Math.abs(payable_amount);
                    ic_rupee.setText("" + postNum);
                    payableAmount.setText(Constants.rupeeSymb + " " + postNum);
                    updateUserWalletbalance("0.0", wallet_bal);

                    double commission = postNum * Double.parseDouble(Constants.keyRideCommission);
                    getWalletBalance(Math.round(commission));
                } else {
                    ic_rupee.setText("0.0");
                    payableAmount.setText(Constants.rupeeSymb + " 0.0");
                    // Example: wallet 200 and fare 150 leave 50 in the wallet and log a debit of
                    // 150; nothing is collected in cash.
                    double tempAmount = Math.round(wallet_bal - estimate);
                    updateUserWalletbalance("" + tempAmount, estimate);
                }
            }
            mProgressDialog.dismiss();
            // The button is enabled only after the bill is fully computed, and only while a
            // connection exists.
            collected.setEnabled(Utility.isInternetConnected(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            collected.setEnabled(true);

        } else {
            collected.setEnabled(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Internet Connection Fail");
            builder.setInverseBackgroundForced(true);
            builder.setNeutralButton("cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                        }
                    });
            builder.setPositiveButton("Re-load",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Re-load starts the whole billing chain again from iniData, including
                            // the wallet reads and writes.
                            iniData();
                        }
                    });
            builder.show();

        }

    }
}
