// Stand-in for GeoFire's GeoLocation: a latitude/longitude pair.
package com.firebase.geofire;

public final class GeoLocation {
    public final double latitude;
    public final double longitude;

    /**
     * No range check here, whereas the real GeoLocation throws IllegalArgumentException for an
     * invalid latitude or longitude.
     */
    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
