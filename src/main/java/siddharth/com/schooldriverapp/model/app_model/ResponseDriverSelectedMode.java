/*
 * Holds the list of ResponseDriverSelectedModeData entries from one response; the list stays null
 * until setData stores one.
 */
package siddharth.com.schooldriverapp.model.app_model;

import java.util.ArrayList;

public class ResponseDriverSelectedMode {
    ArrayList<ResponseDriverSelectedModeData> data;


    public ArrayList<ResponseDriverSelectedModeData> getData() {
        return data;
    }

    public void setData(ArrayList<ResponseDriverSelectedModeData> data) {
        this.data = data;
    }
}
