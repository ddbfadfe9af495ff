// Stand-in for Google Play services' LocationServices (play-services-location): the API for
// GoogleApiClient.Builder.addApi and a fused provider that forwards the device's GPS fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    private LocationServices() {
    }

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new GpsForwarder();

    private static final class GpsForwarder implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // This works before connect() here, whereas the real FusedLocationApi throws
            // IllegalStateException for a client that is not connected.
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            forwards.put(listener, forward);
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, forward, Looper.getMainLooper());
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = forwards.remove(listener);
            if (forward != null) manager(client).removeUpdates(forward);
        }
    }
}
