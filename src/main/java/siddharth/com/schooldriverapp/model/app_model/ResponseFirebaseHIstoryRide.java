/*
 * Plain record of one ride entry: customer, driver, status, OTP, start, end and reached times,
 * customer coordinates, and source and destination names and coordinates, each kept as a String.
 * Instances are built empty through the no-argument constructor and filled field by field through
 * the setters, so any field never set stays null. Being Serializable, the whole object can be
 * passed as one unit wherever a Serializable is accepted.
 */
package siddharth.com.schooldriverapp.model.app_model;

import java.io.Serializable;

public class ResponseFirebaseHIstoryRide implements Serializable {

    private String customer;
    private String driver;
    private String status;
    private String otp;
    private String start_time;
    private String end_time;
    /**
     * Latitude and longitude are text, not numbers; a caller that needs coordinates must parse
     * them and handle null when they are unset.
     */
    private String customerlat;
    private String customerlon;
    private String sourcenamestring;
    private String destinationnamestring;
    private String destinationlat;
    private String destinationlon;
    private String reached_time;

    /**
     * The only constructor, so every instance starts with all thirteen fields null.
     */
    public ResponseFirebaseHIstoryRide() {
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * Accessor names keep the underscores of their fields, so the bean property names derived from
     * them are start_time, end_time and reached_time.
     */
    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCustomerlat() {
        return customerlat;
    }

    public void setCustomerlat(String customerlat) {
        this.customerlat = customerlat;
    }

    public String getCustomerlon() {
        return customerlon;
    }

    public void setCustomerlon(String customerlon) {
        this.customerlon = customerlon;
    }

    public String getSourcenamestring() {
        return sourcenamestring;
    }

    public void setSourcenamestring(String sourcenamestring) {
        this.sourcenamestring = sourcenamestring;
    }

    public String getDestinationnamestring() {
        return destinationnamestring;
    }

    public void setDestinationnamestring(String destinationnamestring) {
        this.destinationnamestring = destinationnamestring;
    }

    public String getDestinationlat() {
        return destinationlat;
    }

    public void setDestinationlat(String destinationlat) {
        this.destinationlat = destinationlat;
    }

    public String getDestinationlon() {
        return destinationlon;
    }

    public void setDestinationlon(String destinationlon) {
        this.destinationlon = destinationlon;
    }

    public String getReached_time() {
        return reached_time;
    }

    public void setReached_time(String reached_time) {
        this.reached_time = reached_time;
    }
}
