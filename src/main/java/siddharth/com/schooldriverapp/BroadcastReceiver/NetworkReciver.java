/*
 * Replays ride results that were saved while the device was offline, once a broadcast finds the
 * network connected. onReceive stores the context and loads the saved list under
 * Constants.KeyAfterOngingRide into fields. UpdateFirebase then reads only the first entry and
 * writes the customer's wallet balance, the driver's wallet balance and the ride record. The entry
 * is removed and the shortened list saved back once the ride write completes, so each broadcast
 * sends at most one saved ride and later entries wait for further broadcasts.
 */
package siddharth.com.schooldriverapp.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;

public class NetworkReciver extends BroadcastReceiver {

    Context mContext;
    /**
     * Kept as a field so that the completion callback in UpdateFirebase removes from and saves
     * this same list.
     */
    ArrayList<ResponseOngoingData> responseOngoingData ;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        try {
            if (isOnline(context)) {
                Toast.makeText(context, "Online Connect Intenet", Toast.LENGTH_SHORT).show();
                Log.e("keshav", "Online Connect Intenet ");
                responseOngoingData = Utility.getOnGoingData(context, Constants.KeyAfterOngingRide);
                // If the loaded list is null, size() throws NullPointerException, which the catch
                // below absorbs along with any other such failure in this block.
                if(responseOngoingData.size()!=0){
                    UpdateFirebase();
                }
            }
            else {
                Toast.makeText(context, " Connect Intenet Failure", Toast.LENGTH_SHORT).show();
                Log.e("keshav", "Conectivity Failure !!! ");
            }

        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stricter than ConnectivityReciver: a network that is only connecting counts as offline here.
     */
    private boolean isOnline(Context context) {
        boolean isOnline = false;
        try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                isOnline =  netInfo != null && netInfo.isConnected();
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
        return isOnline;
    }

    void UpdateFirebase(){
        // After come online, customer wallet blance
        DatabaseReference customerRef=FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(responseOngoingData.get(0).getCustomer());
        HashMap map2=new HashMap();
        map2.put("wallet_balance",responseOngoingData.get(0).getCustomer_wallet_balance());
        customerRef.updateChildren(map2);

        // After come online, driver wallet blance
        Utility.updateDriverWalletbalance(mContext,""+responseOngoingData.get(0).getDriver_wallet_balance(),"false");

        //After come online Ride details
        DatabaseReference rideRef= FirebaseDatabase.getInstance().getReference().child("Ongoing").child(responseOngoingData.get(0).getRide_id());
        HashMap map=new HashMap();
        Utility.removeRideFromDriver(mContext,responseOngoingData.get(0).getRide_id());
        map.put("status", responseOngoingData.get(0).getStatus());
        // Status "4" is written with cancelby and cancel_time only; any other status carries the
        // start and end times, rating, feedback, total time, distance and amount instead.
        if (responseOngoingData.get(0).getStatus().equalsIgnoreCase("4")){
            map.put("cancelby", "driver");
            map.put("cancel_time", responseOngoingData.get(0).getCancel_time());
        }else {
            map.put("start_time", responseOngoingData.get(0).getStart_time());
            map.put("end_time", responseOngoingData.get(0).getEnd_time());
            map.put("driver_rating", responseOngoingData.get(0).getDriver_rating());
            map.put("driver_feedback", responseOngoingData.get(0).getDriver_feedback());
            map.put("total_time", responseOngoingData.get(0).getTotal_time());
            map.put("distance", responseOngoingData.get(0).getDistance());
            map.put("ride_amount", responseOngoingData.get(0).getRide_amoun());
        }
        // reached_time is added for either status, but only when it was saved; since
        // updateChildren touches only the keys given, a missing value leaves the stored one as it
        // is.
        if (responseOngoingData.get(0).getReached_time() != null) {
            map.put("reached_time", responseOngoingData.get(0).getReached_time());
        }
        // onComplete fires whether the write succeeded or failed; in either case entry 0 is
        // removed and the rest saved, leaving the next entry for a later broadcast.
        rideRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                responseOngoingData.remove(0);
                Utility.saveOngoingData(mContext,responseOngoingData, Constants.KeyAfterOngingRide);
            }
        });


    }
}
