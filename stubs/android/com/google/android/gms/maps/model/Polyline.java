// Stand-in for Google Maps' Polyline (play-services-maps): a line kept by a GoogleMap stand-in;
// nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only points are kept; the real Polyline's colour and width setters are absent.
 */
public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;

    /** Made by GoogleMap.addPolyline; owner is the map's list, which remove() takes it out of. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
