// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): names a marker image (a
// resource id, or 0 for the default marker); nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return resourceId == 0 ? "BitmapDescriptor{default marker}" : "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
    }
}
