// Stand-in for Google Maps' Marker (play-services-maps): a marker kept by a GoogleMap stand-in;
// nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final LatLng position;

    /** Made by GoogleMap.addMarker; owner is the map's list, which remove() takes it out of. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }
}
