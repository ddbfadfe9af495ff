/*
 * Runs as a started foreground service that connects a Google API client after a start intent,
 * takes high-accuracy location fixes about once a second and, while the driver's online flag
 * preference is "1", writes each fix with GeoFire under DriverAvailable or DriverWorking for the
 * driver's branch. Calls run in this order: onStartCommand, connect, onConnected, then
 * getLastKnownLocation, which starts both the location updates and a listener on the driver's node
 * under Users/Drivers. When that node gains a CustomerRequestId and a CustomerId, location writes
 * pause and the driver is removed from DriverAvailable. The callable getTime function then
 * supplies server time, and a new request under 30 seconds old is saved to preferences and opens
 * MainActivity. An older request is cleared, and the driver is removed from DriverWorking.
 */
package siddharth.com.schooldriverapp.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Map;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.MyApplication;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.activity.MainActivity;

/**
 * Implements the connection callbacks so the Google API client reports connect, suspend and
 * failure events to this service itself.
 */
public class LocationUpdateService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set on each start intent from the online flag preference: true when the flag equals "1"
     * ignoring case, false otherwise.
     */
    public static boolean check;
    /**
     * Set to true by every delivered fix; nothing in this class sets it back to false.
     */
    public static boolean locationupdate;
    /**
     * Seeded from the last known location on connect, then replaced by every fix, whether the
     * driver is online or not.
     */
    public static LatLng lastLatLng;
    private static final String LOG_TAG = "ForegroundService";
    /**
     * Customer of the current request, copied from the driver node; reset to "" when the request
     * is found to be too old.
     */
    public static String customerId = "";
    public GoogleApiClient googleApiClient;
    /**
     * Holds the cached fix read on connect, then the latest fix written to GeoFire while the
     * online flag is "1".
     */
    private Location lastLocation;
    private double latitude;
    private double longitude;
    /**
     * Both intervals are in milliseconds: fixes are requested every 1000 ms and accepted no faster
     * than every 900 ms.
     */
    private final int UPDATE_INTERVAL = 1000;
    private final int FASTEST_INTERVAL = 900;
    private LocationRequest locationRequest;
    /**
     * Kept so the same listener can be removed on a reconnect and in onDestroy.
     */
    private LocationListener locationListener;
    /**
     * Holds the listener on the driver node so a reconnect or onDestroy can detach it.
     */
    ValueEventListener driverNodeListener = null;
    /**
     * Driver's Firebase id, read on each start intent; used as the GeoFire key when the driver is
     * removed from DriverAvailable or DriverWorking.
     */
    String uid;
    String userid;
    /**
     * The request id from the driver node; a request counts as new only when it differs from
     * last_ride_requestId.
     */
    String customerRequestId = "";
    String last_ride_requestId = "";
    /**
     * Gates GeoFire writes. It becomes false when a CustomerRequestId appears and true again once
     * server time settles the request or the getTime call fails.
     */
    private boolean publishLocation = true;
    DatabaseReference assignedCustomerRef;
    /**
     * timestamp comes from the getTime callable and booking_time from RequestTimeStamp; their
     * difference is divided by 1000 to give seconds.
     */
    long timestamp, booking_time;
    String requesttimestamp;

    public LocationUpdateService() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Every path returns START_STICKY, so the system recreates the service after killing it. Such
     * a restart delivers a null intent, which the first check turns away.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers no intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }
        if (intent.getAction().equals("siddharth.com.schooldriverapp.action.startforeground")) {
            Log.i("Log Tag", "Received Start Foreground Intent");
            // Starts foreground with notification id 101, so the service runs with a visible
            // notification while it tracks the driver.
            Notification notification = Utility.generate_notificationforegroung();
            startForeground(101,notification);
            // uid is read here, so removals that use it depend on a start intent having arrived
            // first.
            uid = Utility.getPreferences(this,Constants.keyUseFireBaserId);

            String check_flag = Utility.getPreferences(this,Constants.keyOnlineFlag);

            // Only "1" means online. For example, a flag of "0" makes check false.
            if(check_flag.equalsIgnoreCase("1"))
            {
                this.check = true;
            }
            else
            {
                this.check = false;
            }

            // The client is built once per service instance; later start intents reuse it and call
            // connect again.
            if (googleApiClient == null) {
                Log.d("APICLIENT", "createGoogleApi()");
                try {
                    googleApiClient = new GoogleApiClient.Builder(this)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();
                } catch (Exception ex) {
                    Log.e("hello", ex.getMessage());
                }
            }
            // Connecting is asynchronous; onConnected continues the setup once the client is
            // ready.
            googleApiClient.connect();

        } else if (intent.getAction().equals(
                "siddharth.com.schooldriverapp.action.stopforeground")) {
            Log.i("LOG_TAG", "Received Stop Foreground Intent");
            // Removes the notification and stops the service, which leads to onDestroy and its
            // cleanup.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    private void rideRequestReject() {

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "In onDestroy");
        removeAvailbaleDriver();
        // Stop the device fixes and the driver-node listener, and close the client.
        if (locationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
        if (driverNodeListener != null) {
            assignedCustomerRef.removeEventListener(driverNodeListener);
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Removes the uid key from the GeoFire index under DriverAvailable for the stored branch and
     * ignores the completion result. A NullPointerException thrown while building the reference or
     * removing the key is caught and printed, so callers such as onDestroy carry on.
     */
    private void removeAvailbaleDriver()
    {
        try
        {

            final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("DriverAvailable").child(Utility.getPreferences(MyApplication.getContext(),Constants.keyBranch));
            GeoFire geoFire = new GeoFire(ref);
            geoFire.removeLocation(uid, new GeoFire.CompletionListener()
            {
                @Override
                public void onComplete(String key, DatabaseError error)
                {
                }
            });
        }
        catch (NullPointerException localNullPointerException)
        {
            localNullPointerException.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        getLastKnownLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Location updates and the driver-node listener start whether or not a last location exists.
     * The last location only seeds lastLatLng.
     */
    private void getLastKnownLocation() {
        try {
            Log.d("Location", "getLastKnownLocation()");
            // Without location permission neither the updates nor the driver-node listener start.
            if (Utility.checkPermission(this)) {
                // Returns null when the client has no cached fix yet, which the else branch below
                // handles.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                if (lastLocation != null) {
                    Log.i("Location", "LasKnown location. " +
                            "Long: " + lastLocation.getLongitude() +
                            " | Lat: " + lastLocation.getLatitude());
                    lastLatLng = new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude());
                    startLocationUpdates();
                    getAssignedCustomer();

                } else {
                    Log.w("Location", "No location retrieved yet");
                    startLocationUpdates();
                    getAssignedCustomer();
                }
            }
        }
        catch (Error e)
        {
            Log.d("Service Error :: ", e.getMessage());
        }
    }

    private void startLocationUpdates() {
        Log.i("Location", "startLocationUpdates()");
        // A fresh request is built on every call with high accuracy and the intervals above.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        if (Utility.checkPermission(this)) {
            // A reconnect replaces the listener of the previous connection.
            if (locationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
            }
            // The new listener is stored in locationListener in the same statement that registers
            // it, so the stored reference is always the registered one.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    if (check == true)
                    {

                    }
                    else
                    {


                    }
                    String check_flag = Utility.getPreferences(getApplicationContext(),Constants.keyOnlineFlag);

                    if(check_flag.equalsIgnoreCase("0"))
                    {
                    }
                    // Every fix updates the static position, the locationupdate flag and the
                    // latitude and longitude fields, whatever the online flag says.
                    lastLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                    locationupdate = true;
                    setLatitude(location.getLatitude());
                    setLongitude(location.getLongitude());

                    Log.e("flag_tes",Utility.getPreferences(LocationUpdateService.this,Constants.keyOnlineFlag));
                    // Only the value "1" leads to a GeoFire write; any other flag value, including
                    // "0", ends the fix here.
                    switch (Utility.getPreferences(LocationUpdateService.this,Constants.keyOnlineFlag))
                    {
                        case "1":
                            lastLocation = location;
                            // The id and both branch references are built again for each fix, so
                            // changed preferences take effect on the next fix.
                            userid = Utility.getPreferences(getApplicationContext(),Constants.keyUseFireBaserId);
                            final DatabaseReference ref = FirebaseDatabase.getInstance().getReference("DriverAvailable").child(Utility.getPreferences(MyApplication.getContext(),Constants.keyBranch));
                            final DatabaseReference refWorking = FirebaseDatabase.getInstance().getReference("DriverWorking").child(Utility.getPreferences(MyApplication.getContext(),Constants.keyBranch));
                            GeoFire geoFire = new GeoFire(ref);
                            GeoFire geoFireworking = new GeoFire(refWorking);

                            // Positions are written only while publishLocation is true. An
                            // empty customer id preference means the driver is free and is listed
                            // under DriverAvailable; any other value lists the driver under
                            // DriverWorking. Both paths are keyed by branch and by the driver's
                            // Firebase id.
                            if (publishLocation)
                            {
                                String customerIdpref = Utility.getPreferences(getApplicationContext(), Constants.customerId);
                                switch (customerIdpref) {
                                    case "":
                                        // Writes the fix under the driver's id in DriverAvailable
                                        // and ignores the completion result. Any DriverWorking
                                        // entry is removed elsewhere, when a request expires.
                                        geoFire.setLocation(userid, new GeoLocation(lastLocation.getLatitude(), lastLocation.getLongitude()
                                        ), new GeoFire.CompletionListener() {
                                            @Override
                                            public void onComplete(String key, DatabaseError error) {

                                            }
                                        });

                                        break;

                                    default:
                                        // Writes the fix under the driver's id in DriverWorking
                                        // and ignores the result. The DriverAvailable entry was
                                        // already removed when the driver-node listener saw the
                                        // request.
                                        geoFireworking.setLocation(userid, new GeoLocation(lastLocation.getLatitude(), lastLocation.getLongitude()
                                        ), new GeoFire.CompletionListener() {
                                            @Override
                                            public void onComplete(String key, DatabaseError error) {

                                            }
                                        });

                                        break;
                                }

                            }

                            break;
                    }

                    Log.e("lchanged", "Location changed");
                }

            });
        }
    }
    /**
     * Watches Users/Drivers/<Firebase id> and turns a newly assigned request into either an opened
     * MainActivity or a cleared assignment, using server time to judge the request's age.
     */
    private void getAssignedCustomer() {
        Log.e("driver Id ::  ", uid);
        // The path uses the same preference key as uid, read fresh here.
        assignedCustomerRef = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(Utility.getPreferences(LocationUpdateService.this,Constants.keyUseFireBaserId));
        // A reconnect replaces the listener of the previous connection.
        if (driverNodeListener != null) {
            assignedCustomerRef.removeEventListener(driverNodeListener);
        }
        // The listener is kept in driverNodeListener, and every later change to the driver node
        // re-runs the request checks.
        driverNodeListener = assignedCustomerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Skips a missing node and a node whose whole value reads as "true". Any other
                // value is treated as a map of the driver's fields.
                if (dataSnapshot.exists() && !dataSnapshot.getValue().toString().equalsIgnoreCase("true")) {
                    Map<String, Object> driverMap = (Map<String, Object>) dataSnapshot.getValue();

                    // A CustomerRequestId alone pauses writes and removes the driver from
                    // DriverAvailable. If CustomerId is still missing, writes stay paused until a
                    // later change supplies it.
                    if (driverMap.get("CustomerRequestId") != null) {

                        publishLocation = false;
                        removeAvailbaleDriver();


                        if (driverMap.get("CustomerRequestId") != null && driverMap.get("CustomerId") != null) {
                            customerRequestId = driverMap.get("CustomerRequestId").toString();
                            // last_ride_requestId and RequestTimeStamp are read without a null
                            // check, so they must be present whenever CustomerRequestId and
                            // CustomerId are.
                            last_ride_requestId = driverMap.get("last_ride_requestId").toString();
                            requesttimestamp = driverMap.get("RequestTimeStamp").toString();
                            customerId = driverMap.get("CustomerId").toString();
                            Log.d("CustomerIdnew",customerId);
                            // Source and destination names are copied into static Utility fields
                            // only when present; otherwise earlier values remain.
                            if (driverMap.get("destinationnamestring")!=null)
                                Utility.des = driverMap.get("destinationnamestring").toString();
                            if (driverMap.get("sourcenamestring")!=null)
                                Utility.source = driverMap.get("sourcenamestring").toString();
                            if (driverMap.get("RequestTimeStamp")!=null)
                                booking_time   = Long.parseLong(driverMap.get("RequestTimeStamp").toString());

                            Log.e("currentlast",customerRequestId);
                            Log.e("currentlast",last_ride_requestId);
                             // The request's age is measured against server time from the getTime
                             // function, not the device clock.
                             FirebaseFunctions.getInstance()
                                             .getHttpsCallable("getTime")
                                             .call()
                                             .addOnSuccessListener(new OnSuccessListener<HttpsCallableResult>() {
                                                 @Override
                                                 public void onSuccess(HttpsCallableResult httpsCallableResult) {
                                                     timestamp = (long) httpsCallableResult.getData();
                                                     Log.e("timestamp",String.valueOf(timestamp));
                                                     // A request id equal to last_ride_requestId is
                                                     // treated as already handled, and writes simply
                                                     // resume.
                                                     if (!customerRequestId.equalsIgnoreCase(last_ride_requestId))
                                                     {
                                                         // Seconds: the millisecond difference divided by
                                                         // 1000 and truncated. For
                                                         // example, server time 1,000,025,000 and booking
                                                         // time 1,000,000,000 give 25, which is inside the
                                                         // window.
                                                         long time_seconds = ((timestamp - booking_time)/1000);
                                                         long time_remains_from_booking = (Math.round(time_seconds));
                                                         Log.e("timeremains",String.valueOf(time_remains_from_booking));
                                                         // Open the request only while it is less than 30 seconds old
                                                         if (time_remains_from_booking>= 0  && time_remains_from_booking<30) {
                                                             // Saving the customer id makes later online fixes go
                                                             // to DriverWorking, and saving the request id
                                                             // records it as the last one handled.
                                                             Utility.addPreferences(LocationUpdateService.this, Constants.lastRequestId, customerRequestId);
                                                             Utility.addPreferences(LocationUpdateService.this, Constants.customerId, customerId);
                                                             publishLocation = true;

                                                             // The elapsed seconds go into Constants.counterTime;
                                                             // for example, a request 25 seconds old stores 25.
                                                             Constants.counterTime = time_remains_from_booking;
                                                             Intent startIntent = new Intent(getApplicationContext(), MainActivity.class);
                                                             startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                             // FLAG_ACTIVITY_NEW_TASK is required because the
                                                             // activity is started from a service context, not
                                                             // from an activity.
                                                             startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                             // MainActivity receives the flag "true", the
                                                             // customer id and the request id as extras.
                                                             startIntent.putExtra("flag","true").putExtra("customerId", customerId)
                                                                     .putExtra("customerRequestId",customerRequestId);
                                                             startActivity(startIntent);
                                                         }
                                                         else
                                                         {
                                                             // The request is too old or not yet valid. Clearing
                                                             // the customer id preference sends later writes back
                                                             // to DriverAvailable.
                                                             Constants.counterTime = 0;
                                                             Utility.addPreferences(LocationUpdateService.this, Constants.customerId, "");
                                                             customerId = "";
                                                             // Removes the customer from the driver's record and
                                                             // deletes the driver's DriverWorking entry under the
                                                             // uid key.
                                                             Utility.removeCustomerFromDriver(LocationUpdateService.this);
                                                             final DatabaseReference refWorking = FirebaseDatabase.getInstance().getReference("DriverWorking").child(Utility.getPreferences(LocationUpdateService.this,Constants.keyBranch));
                                                             GeoFire geoFireworking = new GeoFire(refWorking);
                                                             geoFireworking.removeLocation(uid, new GeoFire.CompletionListener()
                                                             {
                                                                 @Override
                                                                 public void onComplete(String key, DatabaseError error)
                                                                 {
                                                                 }
                                                             });
                                                             // Writes resume; with the customer id cleared, the
                                                             // next online fix goes to DriverAvailable.
                                                             publishLocation = true;
                                                         }
                                                     }
                                                     else
                                                     {
                                                         Log.e("currentlast","matched");
                                                         // Writes resume for a request that was already
                                                         // handled.
                                                         publishLocation = true;
                                                     }
                                                 }
                                             })
                                             .addOnFailureListener(new OnFailureListener() {
                                                 @Override
                                                 public void onFailure(@NonNull Exception e) {
                                                     // No server time: resume location writes.
                                                     publishLocation = true;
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

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        removeAvailbaleDriver();
    }
}
