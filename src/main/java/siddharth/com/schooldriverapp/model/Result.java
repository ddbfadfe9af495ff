/*
 * Gson maps the reply's top-level routes array into Route objects; the list stays null if the
 * reply has no routes key.
 */
package siddharth.com.schooldriverapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Directions reply: the routes found (empty when the request failed).
 */
public class Result {
    @SerializedName("routes")
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }
}
