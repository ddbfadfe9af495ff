/*
 * Plain holder for one ride row's values, all set by the constructor and exposed through getters
 * and setters. rideid is the chronological_history key, used as the paging anchor and passed on
 * when a row is tapped. An empty rideamount is read elsewhere as a canceled ride.
 */
package siddharth.com.schooldriverapp.adapters;

public class yourrideObject {
    private String source;
    private String destination;
    private String start_time;
    private String vehicle;
    private String crn;
    private String driver;
    /**
     * The history key of the ride; the load-more query ends at the last row's rideid.
     */
    private String rideid;
    private String driverphoto;

    public String getRideamount() {
        return rideamount;
    }

    public void setRideamount(String rideamount) {
        this.rideamount = rideamount;
    }

    /**
     * "" when the ride has no ride_amount; the adapter then shows Canceled and a tap sends
     * is_canceled "1".
     */
    private String rideamount;
    /**
     * True shows "Ongoing" in place of the cost; the history screen always passes false.
     */
    private boolean ongoing;

    public String getDriverphoto() {
        return driverphoto;
    }

    public void setDriverphoto(String driverphoto) {
        this.driverphoto = driverphoto;
    }

    /**
     * Stores every value as given, with no checks, so nulls pass through to the getters.
     */
    public yourrideObject(String source, String destination, String start_time, String vehicle, String crn, String driver, String rideid, String driverphoto, String rideamount, boolean ongoing) {
        this.source = source;
        this.destination = destination;
        this.start_time = start_time;
        this.vehicle = vehicle;
        this.crn = crn;
        this.driver = driver;
        this.rideid = rideid;
        this.driverphoto = driverphoto;
        this.rideamount = rideamount;
        this.ongoing = ongoing;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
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
