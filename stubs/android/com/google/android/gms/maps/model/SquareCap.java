// Stand-in for Google Maps' SquareCap (play-services-maps).
package com.google.android.gms.maps.model;

public final class SquareCap extends Cap {
    public SquareCap() {
    }
}
