/*
 * The field names equal the JSON keys, so Gson sets id, type and mode_name by reflection without a
 * constructor or setters.
 */
package siddharth.com.schooldriverapp.model.app_model;

/**
 * One entry of the "data" list of a driver's selected modes; filled by Gson.
 */
public class ResponseDriverSelectedModeData {

    private String id;
    private String type;
    private String mode_name;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMode_name() {
        return mode_name;
    }
}
