/*
 * Carries one vehicle's details (ids, number, document flag, capacity, name, color, company,
 * booked seats, name id and year) plus its list of ResponseMode entries, and can be packed into an
 * Android Parcel. writeToParcel writes the twelve strings and then the list. The protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The public constructor
 * builds a vehicle directly from values.
 */
package siddharth.com.schooldriverapp.model.app_model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResponseMyVehicle implements Parcelable {

    private String driver_id;
    private String vehicle_id;

    private String vehicle_no;
    private String is_document;
    private String vehicle_capacity;
    private String vehicle_assured_by;
    private String vehicle_name;
    private String vehicle_color;
    private String company;
    private String total_Booked_seat;
    private String vehicle_name_id;
    private String year;
    /**
     * The field shares its name with the ResponseMode class; in type positions, such as the cast
     * when reading the parcel, the name still means the class.
     */
    private ArrayList<ResponseMode> ResponseMode;


    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getVehicle_name_id() {
        return vehicle_name_id;
    }

    public void setVehicle_name_id(String vehicle_name_id) {
        this.vehicle_name_id = vehicle_name_id;
    }

    /**
     * Reads fields strictly in the order writeToParcel wrote them; adding, removing or reordering
     * a field on one side without the other shifts every later value into the wrong field.
     */
    protected ResponseMyVehicle(Parcel in) {
        driver_id = in.readString();
        vehicle_id = in.readString();
        vehicle_no = in.readString();
        is_document = in.readString();
        vehicle_capacity = in.readString();
        vehicle_assured_by = in.readString();
        vehicle_name = in.readString();
        vehicle_color = in.readString();
        company = in.readString();
        total_Booked_seat = in.readString();
        vehicle_name_id = in.readString();
        year = in.readString();
        // The list travels as one Serializable, which works because ResponseMode is Serializable;
        // the cast to ArrayList is unchecked for its element type.
        ResponseMode = (ArrayList<ResponseMode>) in.readSerializable();
    }

    public ArrayList<ResponseMode> getResponseMode() {
        return ResponseMode;
    }

    public void setResponseMode(ArrayList<ResponseMode> responseMode) {
        ResponseMode = responseMode;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; newArray returns an
     * array of the given size with every slot null.
     */
    public static final Creator<ResponseMyVehicle> CREATOR = new Creator<ResponseMyVehicle>() {
        @Override
        public ResponseMyVehicle createFromParcel(Parcel in) {
            return new ResponseMyVehicle(in);
        }

        @Override
        public ResponseMyVehicle[] newArray(int size) {
            return new ResponseMyVehicle[size];
        }
    };

    public static Creator<ResponseMyVehicle> getCREATOR() {
        return CREATOR;
    }

    /**
     * Parameter order differs from the parcel order: year comes first and vehicle_name_id second,
     * then driver_id through total_Booked_seat, then the list, so positional calls must follow
     * this signature.
     */
    public ResponseMyVehicle(String year,String vehicle_name_id, String driver_id, String vehicle_id, String vehicle_no, String is_document, String vehicle_capacity, String vehicle_assured_by, String vehicle_name, String vehicle_color, String company, String total_Booked_seat, ArrayList<ResponseMode> responseMode) {

        this.vehicle_name_id = vehicle_name_id;
        this.driver_id = driver_id;
        this.vehicle_id = vehicle_id;
        this.vehicle_no = vehicle_no;
        this.is_document = is_document;
        this.vehicle_capacity = vehicle_capacity;
        this.vehicle_assured_by = vehicle_assured_by;
        this.vehicle_name = vehicle_name;
        this.vehicle_color = vehicle_color;
        this.company = company;
        this.total_Booked_seat = total_Booked_seat;
        this.year = year;
        // The list is stored as passed, not copied, so later changes to the caller's list show
        // through getResponseMode.
        ResponseMode = responseMode;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(String vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public String getVehicle_no() {
        return vehicle_no;
    }

    public void setVehicle_no(String vehicle_no) {
        this.vehicle_no = vehicle_no;
    }

    public String getIs_document() {
        return is_document;
    }

    public void setIs_document(String is_document) {
        this.is_document = is_document;
    }

    public String getVehicle_capacity() {
        return vehicle_capacity;
    }

    public void setVehicle_capacity(String vehicle_capacity) {
        this.vehicle_capacity = vehicle_capacity;
    }

    public String getVehicle_assured_by() {
        return vehicle_assured_by;
    }

    public void setVehicle_assured_by(String vehicle_assured_by) {
        this.vehicle_assured_by = vehicle_assured_by;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getVehicle_color() {
        return vehicle_color;
    }

    public void setVehicle_color(String vehicle_color) {
        this.vehicle_color = vehicle_color;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTotal_Booked_seat() {
        return total_Booked_seat;
    }

    public void setTotal_Booked_seat(String total_Booked_seat) {
        this.total_Booked_seat = total_Booked_seat;
    }

    /**
     * Returns 0 because the parcel carries only strings and a Serializable, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(driver_id);
        parcel.writeString(vehicle_id);
        parcel.writeString(vehicle_no);
        parcel.writeString(is_document);
        parcel.writeString(vehicle_capacity);
        parcel.writeString(vehicle_assured_by);
        parcel.writeString(vehicle_name);
        parcel.writeString(vehicle_color);
        parcel.writeString(company);
        parcel.writeString(total_Booked_seat);
        parcel.writeString(vehicle_name_id);
        parcel.writeString(year);
        // Written last, after year, to match the final read in the Parcel constructor.
        parcel.writeSerializable(ResponseMode);
    }
}
