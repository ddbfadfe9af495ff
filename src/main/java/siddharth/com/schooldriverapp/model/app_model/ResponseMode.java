/*
 * Describes one mode entry by name, type, selected id and icon, all as Strings. It is Serializable
 * so that ResponseMyVehicle can write a whole list of these in one writeSerializable call.
 */
package siddharth.com.schooldriverapp.model.app_model;

import java.io.Serializable;

public class ResponseMode implements Serializable {

    private String mode_name;
    private String type;
    private String selected_id;
    private String icon;

    /**
     * The only constructor, so every instance needs all four values up front; there is no empty
     * constructor for building one field by field.
     */
    public ResponseMode(String mode_name, String type, String selected_id,String icon) {
        this.mode_name = mode_name;
        this.type = type;
        this.selected_id = selected_id;
        this.icon = icon;

    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMode_name() {
        return mode_name;
    }

    public void setMode_name(String mode_name) {
        this.mode_name = mode_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSelected_id() {
        return selected_id;
    }

    public void setSelected_id(String selected_id) {
        this.selected_id = selected_id;
    }
}
