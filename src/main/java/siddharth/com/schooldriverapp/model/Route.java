/*
 * Gson binds one route of a Directions reply, its overview_polyline object and its legs array, and
 * the getters return them as read, null for an absent key.
 */
package siddharth.com.schooldriverapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Route {
    @SerializedName("overview_polyline")
    private OverviewPolyline overviewPolyline;
    @SerializedName("legs")
    private List<Leg> legs;

    public OverviewPolyline getOverviewPolyline() {
        return overviewPolyline;
    }

    public List<Leg> getLegs() {
        return legs;
    }
}
