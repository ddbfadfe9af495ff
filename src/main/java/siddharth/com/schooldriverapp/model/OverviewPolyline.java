/*
 * Gson fills the single points field from the overview_polyline object of a Directions reply, and
 * getPoints returns it as read.
 */
package siddharth.com.schooldriverapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The route as a Google-encoded polyline string.
 */
public class OverviewPolyline {
    @SerializedName("points")
    private String points;

    public String getPoints() {
        return points;
    }
}
