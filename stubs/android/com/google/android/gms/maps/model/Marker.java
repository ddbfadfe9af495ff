// Stand-in for Google Maps' Marker (play-services-maps): a marker kept by a GoogleMap stand-in;
// nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; owner is the map's list, which remove() takes it out of. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        if (options.getPosition() == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", icon=" + icon + "}";
    }
}
