package siddharth.com.schooldriverapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * text such as "4.2 km" (the reply's value, in metres, is not read).
 */
public class Distance {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
