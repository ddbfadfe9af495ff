// Stand-in for Google Play services' LocationRequest (play-services-location): takes the settings
// and keeps none; the stand-in fused provider forwards every GPS fix whatever they are.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Any value is accepted here, whereas the real setPriority throws IllegalArgumentException for
     * an unknown priority.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
