/*
 * Gson model of a distance. A key missing from the JSON leaves text null and value 0.
 */
package siddharth.com.schooldriverapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * text such as "4.2 km" (or "850 m" on a short route), and value, the same distance in metres.
 */
public class Distance {
    @SerializedName("text")
    private String text;
    @SerializedName("value")
    private long value;

    public String getText() {
        return text;
    }

    public long getValue() {
        return value;
    }
}
