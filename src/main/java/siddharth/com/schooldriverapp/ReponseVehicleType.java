/*
 * Immutable holder of three strings. Gson reads and writes its private fields directly, so the
 * field names are the stored JSON keys, and renaming them breaks mode lists already saved.
 */
package siddharth.com.schooldriverapp;

/**
 * One vehicle mode: id, vehicle type and mode name. Stored as JSON under
 * Constants.keySelectedMode by Utility.saveSelectedMode.
 */
public class ReponseVehicleType {

    private String id;
    private String type;
    private String mode_name;

    public ReponseVehicleType(String id, String type, String mode_name) {
        this.id = id;
        this.type = type;
        this.mode_name = mode_name;
    }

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
