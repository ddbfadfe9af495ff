/*
 * Central string keys under which the app's state is saved in one preference file. It also holds
 * two mutable static fields shared by the request timer and the request dialog, and fixed values
 * for the currency sign, commission, tax and wallet date format. Everything is static, and nothing
 * here reads or writes preferences itself.
 */
package siddharth.com.schooldriverapp;

/**
 * Preference keys and a few shared values. Every key* / Key* name is a key in the one preference
 * file that Utility.addPreferences and Utility.getPreferences use.
 */
public class Constants {

    // Driver profile, as stored after login or a status check
    public static final String keyUserId = "key_user_id";
    /**
     * Firebase user id. Utility uses it as the child under Users/Drivers and as this driver's
     * GeoFire key in DriverWorking.
     */
    public static final String keyUseFireBaserId = "key_firebase_user_id";
    public static final String keyUserName = "key_user_name";
    public static final String keyUserEmail = "key_user_email";
    public static final String keyUserMobileNo = "key_user_mobile_no";
    public static final String keyUserPhoto = "key_user_photo";
    public static final String keyUserAadhar = "key_user_aadhar";
    public static final String keyAlternateNumber = "key_alternate_number";
    public static final String driver_gender = "key_driver_gender";
    /**
     * Branch. Utility.removeRideFromDriver uses it as the child of DriverWorking that holds this
     * driver's GeoFire location.
     */
    public static final String keyBranch = "key_branch";
    public static final String company = "key_company";
    public static final String keyDriverWallet = "key_driver_wallet";

    // Vehicle
    public static final String keyVehicleName = "key_vehicle_name";
    public static final String keyVehicleNumber = "key_vehicle_number";
    public static final String keyVehicleColor = "key_vehicle_color";
    /**
     * Holds the JSON list written by Utility.saveSelectedMode; each reply to
     * VolleyApi.getDriverSelectedMode overwrites it.
     */
    public static final String keySelectedMode = "key_selected_mode";

    // App state: "1" means logged in / online / trip started / drop known
    public static final String keyLoginCheck = "key_login_check";
    public static final String keyOnlineFlag = "key_online_flag";
    public static final String KeyRideStartOn = "key_ride_start_on";
    public static final String keyOngingDrop = "key_ongoing_drop";

    // Incoming request
    public static final String customerId = "key_customer_id";
    /**
     * Id of the latest request. When its timer ends, Utility.countDown only cancels a request
     * whose id still matches this value.
     */
    public static final String lastRequestId = "key_last_request_id";

    // Ride caches (JSON lists of ResponseOngoingData). KeyOngingRide holds the current ride at
    // index 0; KeyAfterOngingRide holds finished rides still to be written to Firebase.
    public static final String KeyOngingRide = "key_ongoing_ride";
    /**
     * Read back through Utility.getOnGoingData, which gives null when nothing was ever saved here
     * and an empty list after an empty save.
     */
    public static final String KeyAfterOngingRide = "key_after_ongoing_ride";
    /**
     * The last ride saved at index 0 of KeyOngingRide (JSON of one ResponseOngoingData). It is
     * kept when the cache is emptied, so Utility.updateRideStatus still knows which ride a
     * cancel belongs to.
     */
    public static final String keyLastOngoingRide = "key_last_ongoing_ride";

    /**
     * Seconds already gone from the 30-second request window when the request dialog opens.
     */
    public static long counterTime = 0;
    /**
     * 1 once the shown request was accepted, 0 otherwise.
     */
    public static int checkRequestAccept = 0;

    /**
     * The rupee sign as a Unicode escape, so the source needs no non-ASCII characters.
     */
    public static final String rupeeSymb = "\u20B9";
    /**
     * Share of a ride's fare taken from the driver's wallet, as text for Double.parseDouble:
     * 0.10 is 10 %.
     */
    public static final String keyRideCommission = "0.10";
    /**
     * Tax in percent shown when the price chart has none.
     */
    public static final String taxes = "5";
    /**
     * Date and time of wallet log entries. The part before the space is dd-MM-yyyy, which the
     * wallet lists split on "-" for their month headers.
     */
    public static final String insertDateFormat = "dd-MM-yyyy hh:mm:ss aa";
}
