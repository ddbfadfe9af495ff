// Stand-in for Google Maps' Cap (play-services-maps): the shape of a polyline's end.
package com.google.android.gms.maps.model;

public class Cap {
    protected Cap() {
    }
}
