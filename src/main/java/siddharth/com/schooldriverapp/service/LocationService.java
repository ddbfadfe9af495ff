/*
 * Keeps a fused-location client running and publishes each new position in static fields.
 * onStartCommand builds the client once and connects it; onConnected reads the last cached fix and
 * then requests high-accuracy updates about once a second. Every update overwrites lastLatLng and
 * sets locationupdate. onDestroy removes the update listener and disconnects the client.
 */
package siddharth.com.schooldriverapp.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import siddharth.com.schooldriverapp.Utility;

/**
 * Started, sticky service that keeps the latest device position in static lastLatLng for other classes.
 * locationupdate turns true at the first live fix.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static so other classes can read it without a reference to the service; null until a cached
     * or live fix arrives.
     */
    public static LatLng lastLatLng;
    public static boolean locationupdate=false;
    public GoogleApiClient googleApiClient;
    private Location lastLocation;
    private LocationRequest locationRequest;
    private LocationListener locationListener;
    /**
     * Both intervals are in milliseconds, the unit LocationRequest uses.
     */
    private final int UPDATE_INTERVAL = 1000;
    private final int FASTEST_INTERVAL = 900;

    public LocationService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Create an instance of GoogleAPIClient.
            createGoogleApi();
        // Connecting is asynchronous; work continues in onConnected or stops at
        // onConnectionFailed. A repeated start calls connect on the same client, which does
        // nothing when it is already connected or connecting.
        googleApiClient.connect();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationListener != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
        // Disconnect follows listener removal because removeLocationUpdates needs the client still
        // connected.
        googleApiClient.disconnect();
    }

    private void createGoogleApi() {
        // Reuses the client across start commands so a restart does not build a second one.
        if (googleApiClient == null) {
            Log.d("APICLIENT", "createGoogleApi()");
            try {
                googleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }catch (Exception e){Log.e("hello",e.getMessage());}
        }
    }
    /**
     * Runs only once the client is connected. lastLatLng is set from the cached fix if there is one.
     */
    private void getLastKnownLocation() {
        Log.d("Location", "getLastKnownLocation()");
        try {
            // Without permission nothing is read or requested and lastLatLng keeps its previous
            // value.
            if (Utility.checkPermission(this)) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (lastLocation != null) {
                    Log.i("Location", "LasKnown location. " +
                            "Long: " + lastLocation.getLongitude() +
                            " | Lat: " + lastLocation.getLatitude());
                    lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    // Updates start whether or not a cached fix exists.
                    startLocationUpdates();
                } else {
                    Log.w("Location", "No location retrieved yet");
                    startLocationUpdates();
                }
            }
        }catch (Error e){}
    }

    private void startLocationUpdates() {
        Log.i("Location", "startLocationUpdates()");
        // The request is rebuilt on each call from the constant intervals, so changing them takes
        // effect at the next connection.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        if (Utility.checkPermission(this)) {
            // Each call registers a new anonymous listener in place of the previous connection's;
            // onDestroy removes it.
            if (locationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    lastLocation=location;
                    // Set only by a live update, never by the cached fix, so readers can tell a
                    // fresh position from a stale one.
                    locationupdate=true;
                    Log.e("lchanged", "Location changed");
                }
            });
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("Message", "onConnected()");
        // FusedLocationApi calls need a connected client, so the location work is started only
        // from this callback.
        getLastKnownLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.w("Message", "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.w("Message", "onConnectionFailed()");
    }
}
