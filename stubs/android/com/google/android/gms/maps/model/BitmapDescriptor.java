// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker image; nothing is
// drawn, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
