package siddharth.com.schooldriverapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * text such as "9 mins" (the reply's value, in seconds, is not read).
 */
public class Duration {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
