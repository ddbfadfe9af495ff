// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location): there is
// no fused provider here; the device's GPS (android.location.LocationManager) gives the fixes.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** The device's last known GPS fix, or null. */
    Location getLastLocation(GoogleApiClient client);

    /** Every GPS fix of the device reaches the listener on the main looper. */
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    /** The listener gets no more fixes. */
    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
