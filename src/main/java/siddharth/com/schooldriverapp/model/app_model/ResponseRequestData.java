/*
 * Carries one ride request as plain strings: the vehicle and its position, the request status and
 * update time, the school, and the requester's name and mobile. Every field is set once by the
 * constructor and never changed. Only the id, status, school name, name and mobile can be read
 * back, so the vehicle and position values travel with the object without being exposed.
 */
package siddharth.com.schooldriverapp.model.app_model;

/**
 * One entry of the backend's "request" list, as RequestActivity builds it. The id is the request's
 * id, which RequestAdapter sends back with changeStatus.
 */
public class ResponseRequestData {

    private String vehicle_id;
    private String latitude;
    private String longitude;
    private String status;
    private String update_time;
    private String vehicle_no;
    private String vehicle_type;
    private String vehicle_capacity;
    private String vehicle_assured_by;
    private String vehicle_color;
    private String vehicle_name;
    private String school_name;
    private String school_id;
    private String id;
    private String name;
    private String mobile;

    /**
     * All sixteen parameters are Strings, so swapping two of them, for example latitude and
     * longitude, still compiles. Callers must pass the values in exactly this declaration order,
     * and latitude and longitude stay unparsed text.
     */
    public ResponseRequestData(String vehicle_id, String latitude, String longitude, String status,
                               String update_time, String vehicle_no, String vehicle_type,
                               String vehicle_capacity, String vehicle_assured_by, String vehicle_color,
                               String vehicle_name, String school_name, String school_id,
                               String id, String name, String mobile) {
        this.vehicle_id = vehicle_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.status = status;
        this.update_time = update_time;
        this.vehicle_no = vehicle_no;
        this.vehicle_type = vehicle_type;
        this.vehicle_capacity = vehicle_capacity;
        this.vehicle_assured_by = vehicle_assured_by;
        this.vehicle_color = vehicle_color;
        this.vehicle_name = vehicle_name;
        this.school_name = school_name;
        this.school_id = school_id;
        this.id = id;
        this.name = name;
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
