/*
 * Holds the full state of one ride as Strings: customer identity, pickup and destination
 * coordinates and names, OTP, status, timestamps, fare parts, distances, ratings, feedback,
 * vehicle, cancellation details and wallet balances. Every field starts as the empty string, so a
 * freshly built object returns "" from each getter rather than null until a setter stores
 * something else. The class declares no constructor, so it is built with the implicit empty one
 * and filled through setters. toString renders all forty-five fields for logging or inspection.
 */
package siddharth.com.schooldriverapp.model.app_model;

public class ResponseOngoingData {
    /**
     * The empty-string defaults let string operations run on unset fields without a null check,
     * but numeric parsing does not: Double.parseDouble("") throws NumberFormatException, so
     * callers parsing coordinates or amounts must test for empty first.
     */
    private String customer = "";
    /**
     * Customer fields are set independently through separate setters; nothing in this class ties
     * customerName, customerProfile or customer_mobile to the customer value.
     */
    private String customerName = "";
    private String customerProfile = "";
    /**
     * Coordinates are text; for example a destinationlat of "12.97" must go through
     * Double.parseDouble before any distance math.
     */
    private String destinationlat = "";
    private String destinationlon = "";
    /**
     * The OTP is a String, so leading zeros such as "0427" survive, which they would not as an
     * int.
     */
    private String otp = "";
    private String customerlat = "";
    private String customerlon = "";
    /**
     * Place names for pickup and destination are stored apart from their coordinates; setting one
     * does not update the other.
     */
    private String sourcenamestring = "";
    private String destinationnamestring = "";
    /**
     * Status is free text with no enum or check here, so any test against it is an exact string
     * comparison done by the caller.
     */
    private String status = "";
    /**
     * Times are kept as unparsed Strings; their format is whatever the setter receives, and this
     * class never converts or compares them.
     */
    private String start_time = "";
    private String end_time = "";
    /**
     * Fare parts (base fare, per-km and per-minute charges, tax, ride amount) are separate
     * Strings, and nothing here sums them or checks them against ride_amount.
     */
    private String base_fare = "";
    private String booking_time = "";
    private String crn = "";
    /**
     * Ratings are strings too; an unset rating reads as "", not 0.
     */
    private String customer_rating = "";
    /**
     * distance and estimate_distance are separate fields, so setting distance leaves
     * estimate_distance unchanged.
     */
    private String distance = "";
    private String driver = "";
    private String driver_feedback = "";
    private String driver_photo = "";
    private String driver_rating = "";
    private String estimate_distance = "";
    private String estimate_time = "";
    private String feedback = "";
    /**
     * is_personal is a String, not a boolean, so a caller deciding on it compares text.
     */
    private String is_personal = "";
    /**
     * moneymode and ridemode are unvalidated text; this class accepts any value for them.
     */
    private String moneymode = "";
    private String per_km_charge = "";
    private String per_min_charge = "";
    private String reached_time = "";
    /**
     * This field is reached only through getRide_amoun and setRide_amoun, so the bean property
     * name seen by reflection-based mappers is ride_amoun, and toString labels it the same way.
     */
    private String ride_amount = "";
    private String ridemode = "";
    private String tax = "";
    private String total_time = "";
    private String user_photo = "";
    /**
     * vehicle and vehicle_model are independent strings; photos (driver_photo, user_photo,
     * customerProfile) are likewise held only as text.
     */
    private String vehicle = "";
    private String vehicle_model = "";
    /**
     * equals is not overridden, so two instances carrying the same ride_id are still different
     * objects to equals and to hash-based collections.
     */
    private String ride_id = "";
    /**
     * Cancellation details (reason, who cancelled, when) stay "" for any ride whose cancellation
     * setters were never called.
     */
    private String reason = "";
    private String cancelby = "";
    /**
     * Wallet balances for both sides are text; a value like "150.50" keeps its exact digits
     * because no floating-point conversion happens in this class.
     */
    private String customer_wallet_balance = "";
    private String cancel_time = "";
    private String driver_wallet_balance = "";
    private String customer_mobile = "";
    private String customer_total_ride = "";

    /**
     * Prints each field in declaration order as name='value'; with defaults the output starts
     * ResponseOngoingData{customer='', customerName='', and a field set to null prints as 'null'.
     */
    @Override
    public String toString() {
        return "ResponseOngoingData{" +
                "customer='" + customer + '\'' +
                ", customerName='" + customerName + '\'' +
                ", customerProfile='" + customerProfile + '\'' +
                ", destinationlat='" + destinationlat + '\'' +
                ", destinationlon='" + destinationlon + '\'' +
                ", otp='" + otp + '\'' +
                ", customerlat='" + customerlat + '\'' +
                ", customerlon='" + customerlon + '\'' +
                ", sourcenamestring='" + sourcenamestring + '\'' +
                ", destinationnamestring='" + destinationnamestring + '\'' +
                ", status='" + status + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", base_fare='" + base_fare + '\'' +
                ", booking_time='" + booking_time + '\'' +
                ", crn='" + crn + '\'' +
                ", customer_rating='" + customer_rating + '\'' +
                ", distance='" + distance + '\'' +
                ", driver='" + driver + '\'' +
                ", driver_feedback='" + driver_feedback + '\'' +
                ", driver_photo='" + driver_photo + '\'' +
                ", driver_rating='" + driver_rating + '\'' +
                ", estimate_distance='" + estimate_distance + '\'' +
                ", estimate_time='" + estimate_time + '\'' +
                ", feedback='" + feedback + '\'' +
                ", is_personal='" + is_personal + '\'' +
                ", moneymode='" + moneymode + '\'' +
                ", per_km_charge='" + per_km_charge + '\'' +
                ", per_min_charge='" + per_min_charge + '\'' +
                ", reached_time='" + reached_time + '\'' +
                ", ride_amoun='" + ride_amount + '\'' +
                ", ridemode='" + ridemode + '\'' +
                ", tax='" + tax + '\'' +
                ", total_time='" + total_time + '\'' +
                ", user_photo='" + user_photo + '\'' +
                ", vehicle='" + vehicle + '\'' +
                ", vehicle_model='" + vehicle_model + '\'' +
                ", ride_id='" + ride_id + '\'' +
                ", reason='" + reason + '\'' +
                ", cancelby='" + cancelby + '\'' +
                ", customer_wallet_balance='" + customer_wallet_balance + '\'' +
                ", cancel_time='" + cancel_time + '\'' +
                ", driver_wallet_balance='" + driver_wallet_balance + '\'' +
                ", customer_mobile='" + customer_mobile + '\'' +
                ", customer_total_ride='" + customer_total_ride + '\'' +
                '}';
    }

    public String getCustomer() {
        return customer;
    }

    /**
     * Setters store whatever they get, including null, which replaces the "" default and makes the
     * matching getter return null.
     */
    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerProfile() {
        return customerProfile;
    }

    public void setCustomerProfile(String customerProfile) {
        this.customerProfile = customerProfile;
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

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public String getBase_fare() {
        return base_fare;
    }

    public void setBase_fare(String base_fare) {
        this.base_fare = base_fare;
    }

    public String getBooking_time() {
        return booking_time;
    }

    public void setBooking_time(String booking_time) {
        this.booking_time = booking_time;
    }

    public String getCrn() {
        return crn;
    }

    public void setCrn(String crn) {
        this.crn = crn;
    }

    public String getCustomer_rating() {
        return customer_rating;
    }

    public void setCustomer_rating(String customer_rating) {
        this.customer_rating = customer_rating;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getDriver_feedback() {
        return driver_feedback;
    }

    public void setDriver_feedback(String driver_feedback) {
        this.driver_feedback = driver_feedback;
    }

    public String getDriver_photo() {
        return driver_photo;
    }

    public void setDriver_photo(String driver_photo) {
        this.driver_photo = driver_photo;
    }

    public String getDriver_rating() {
        return driver_rating;
    }

    public void setDriver_rating(String driver_rating) {
        this.driver_rating = driver_rating;
    }

    public String getEstimate_distance() {
        return estimate_distance;
    }

    public void setEstimate_distance(String estimate_distance) {
        this.estimate_distance = estimate_distance;
    }

    public String getEstimate_time() {
        return estimate_time;
    }

    public void setEstimate_time(String estimate_time) {
        this.estimate_time = estimate_time;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getIs_personal() {
        return is_personal;
    }

    public void setIs_personal(String is_personal) {
        this.is_personal = is_personal;
    }

    public String getMoneymode() {
        return moneymode;
    }

    public void setMoneymode(String moneymode) {
        this.moneymode = moneymode;
    }

    public String getPer_km_charge() {
        return per_km_charge;
    }

    public void setPer_km_charge(String per_km_charge) {
        this.per_km_charge = per_km_charge;
    }

    public String getPer_min_charge() {
        return per_min_charge;
    }

    public void setPer_min_charge(String per_min_charge) {
        this.per_min_charge = per_min_charge;
    }

    public String getReached_time() {
        return reached_time;
    }

    public void setReached_time(String reached_time) {
        this.reached_time = reached_time;
    }

    public String getRide_amoun() {
        return ride_amount;
    }

    public void setRide_amoun(String ride_amoun) {
        this.ride_amount = ride_amoun;
    }

    public String getRidemode() {
        return ridemode;
    }

    public void setRidemode(String ridemode) {
        this.ridemode = ridemode;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public String getRide_id() {
        return ride_id;
    }

    public void setRide_id(String ride_id) {
        this.ride_id = ride_id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCancelby() {
        return cancelby;
    }

    public void setCancelby(String cancelby) {
        this.cancelby = cancelby;
    }

    public String getCustomer_wallet_balance() {
        return customer_wallet_balance;
    }

    public void setCustomer_wallet_balance(String customer_wallet_balance) {
        this.customer_wallet_balance = customer_wallet_balance;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public String getDriver_wallet_balance() {
        return driver_wallet_balance;
    }

    public void setDriver_wallet_balance(String driver_wallet_balance) {
        this.driver_wallet_balance = driver_wallet_balance;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }

    public void setCustomer_mobile(String customer_mobile) {
        this.customer_mobile = customer_mobile;
    }

    /**
     * customer_total_ride is a count held as a String, so "" means unset and Integer.parseInt
     * would throw on it.
     */
    public String getCustomer_total_ride() {
        return customer_total_ride;
    }

    public void setCustomer_total_ride(String customer_total_ride) {
        this.customer_total_ride = customer_total_ride;
    }
}
