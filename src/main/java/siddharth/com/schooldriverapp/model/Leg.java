/*
 * Gson model of one route leg. Its distance or duration stays null when that key is absent.
 */
package siddharth.com.schooldriverapp.model;

import com.google.gson.annotations.SerializedName;

public class Leg {
    @SerializedName("distance")
    private Distance distance;
    @SerializedName("duration")
    private Duration duration;

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }
}
