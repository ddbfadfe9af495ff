/*
 * Holds one ride record as nine strings: the route ends, start time, vehicle, the crn value,
 * driver name and photo, ride id and amount. It has a getter and setter for each field and no
 * logic.
 */
package siddharth.com.schooldriverapp.model;

public class yourrideObject {
    private String source;
    private String destination;
    private String start_time;
    private String vehicle;
    private String crn;
    private String driver;
    private String rideid;
    private String driverphoto;
    private String rideamount;

    /**
     * Every parameter is a String, so the compiler cannot catch swapped arguments; callers must
     * pass them in exactly this order, with driverphoto and rideamount last.
     */
    public yourrideObject(String source, String destination, String start_time, String vehicle, String crn, String driver, String rideid,String driverphoto,String rideamount) {
        this.source = source;
        this.destination = destination;
        this.start_time = start_time;
        this.vehicle = vehicle;
        this.crn = crn;
        this.driver = driver;
        this.rideid = rideid;
        this.driverphoto = driverphoto;
        this.rideamount = rideamount;
    }

    /**
     * The amount is kept as text, so any arithmetic on it needs parsing first.
     */
    public String getRideamount() {
        return rideamount;
    }

    public void setRideamount(String rideamount) {
        this.rideamount = rideamount;
    }

    public String getDriverphoto() {
        return driverphoto;
    }

    public void setDriverphoto(String driverphoto) {
        this.driverphoto = driverphoto;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getCrn() {
        return crn;
    }

    public void setCrn(String crn) {
        this.crn = crn;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getRideid() {
        return rideid;
    }

    public void setRideid(String rideid) {
        this.rideid = rideid;
    }
}
