/*
 * Runs in the background and watches the signed-in driver's Firebase data for a ride cancelled by
 * the customer. Each start posts a message to a handler on a private thread; the handler attaches
 * a listener to the driver's ongoing node, sleeps five seconds and then stops that start. When the
 * ongoing node names a ride, a second listener watches that ride under Ongoing. A customer cancel
 * (status 4) shows a toast, posts a notification, detaches the ride from the driver and moves the
 * stored ongoing ride into the after-ride store; status 3 just ends the watch. The listeners and
 * ride id are static and shared across service instances and starts.
 */
package siddharth.com.schooldriverapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.MyApplication;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;

public class CheckRideStatusService extends Service{

    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * requestId is written by the driver listener and later read to detach ongoingListener from
     * the ride it was attached to.
     */
    private static String requestId;static ValueEventListener rideListener,ongoingListener;
    @Override
    public void onCreate() {
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work doesn't disrupt our UI.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
                // Each start queues one message carrying its startId, so starts are handled one
                // after another on the background thread.
                Message msg = mServiceHandler.obtainMessage();
                msg.arg1 = startId;
                mServiceHandler.sendMessage(msg);
        // Asks the system to recreate the service if it is killed after this start.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
            Log.d("onDestroy","onDestroy Status Service");
            // Ends the background thread's loop; messages still queued are dropped.
            mServiceLooper.quit();
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The listeners attached here stay registered after this call returns and after
                // the sleep, until the branches below or the next start detach them.
                getStatusUpdates();
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Restore interrupt status.
                Thread.currentThread().interrupt();
            }
            // Stops the service only if no newer start has arrived since this one.
            stopSelf(msg.arg1);
        }
        private void getStatusUpdates(){
            // The driver node is chosen by the Firebase user id stored in preferences under
            // Constants.keyUseFireBaserId.
            DatabaseReference driverOngoingRef = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(Utility.getPreferences(MyApplication.getContext(), Constants.keyUseFireBaserId)).child("ongoing");
            // A start replaces the watch an earlier start left.
            if (rideListener != null) {
                driverOngoingRef.removeEventListener(rideListener);
            }
            if (ongoingListener != null) {
                FirebaseDatabase.getInstance().getReference().child("Ongoing").child(requestId).removeEventListener(ongoingListener);
            }
            rideListener = driverOngoingRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // An ongoing value of "true" is taken as no ride yet; any other existing value
                    // is expected to have a Rideid child.
                    if(dataSnapshot.exists() && !dataSnapshot.getValue().toString().equalsIgnoreCase("true")){
                        requestId=dataSnapshot.child("Rideid").getValue().toString();
                        // Detached after the first ride id is read, so later changes to the
                        // driver's ongoing node are not seen until the next start.
                        driverOngoingRef.removeEventListener(this);
                        DatabaseReference ongoingref = FirebaseDatabase.getInstance().getReference().child("Ongoing").child(dataSnapshot.child("Rideid").getValue().toString());
                        ongoingListener= ongoingref.addValueEventListener(new ValueEventListener(){
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists() && !dataSnapshot.getValue().toString().equalsIgnoreCase("true")) {
                                    Map<String, Object> mapfb = (Map<String, Object>) dataSnapshot.getValue();
                                    if (mapfb.get("status") != null) {
                                        String status = mapfb.get("status").toString();
                                        // Only a status of "4" with cancelby "customer" triggers
                                        // the cancel handling; a customer cancel also stops the
                                        // watch.
                                        if (status.equalsIgnoreCase("4") && mapfb.get("cancelby").toString().equalsIgnoreCase("customer")) {
                                            Toast.makeText(getApplicationContext(),"Ride Cancelled by user.",Toast.LENGTH_LONG).show();
                                            Utility.generate_notification("Ride Canceled", "Your ride has been canceled by user.", 1, requestId);
                                            Utility.removeRideFromDriver(getApplicationContext(), requestId);
                                            // Example: a stored list [A, B] becomes [A with status
                                            // 4 and a cancel time, B] under KeyAfterOngingRide and
                                            // [B] under KeyOngingRide.
                                            ArrayList<ResponseOngoingData> responseOngoingData = Utility.getOnGoingData(MyApplication.getContext(), Constants.KeyOngingRide);
                                            responseOngoingData.get(0).setStatus("4");
                                            responseOngoingData.get(0).setCancel_time(Utility.getCurrentDate("dd-MM-yyyy HH:mm:ss"));
                                            Utility.saveOngoingData(MyApplication.getContext(), responseOngoingData, Constants.KeyAfterOngingRide);
                                            responseOngoingData.remove(0);
                                            Utility.saveOngoingData(MyApplication.getContext(), responseOngoingData, Constants.KeyOngingRide);
                                            ongoingref.removeEventListener(this);
                                        }
                                        // Status "3" only ends the watch, with nothing saved.
                                        if(status.equalsIgnoreCase("3")){
                                            ongoingref.removeEventListener(this);
                                        }
                                    }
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
