/*
 * Gson model of a duration. A key missing from the JSON leaves text null and value 0.
 */
package siddharth.com.schooldriverapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * text such as "9 mins", and value, the same time in seconds.
 */
public class Duration {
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
