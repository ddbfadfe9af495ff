/*
 * Static helpers with no state of their own beyond the two request strings. All preference access
 * goes through addPreferences and getPreferences on one file, and the ride, mode and driver
 * helpers build on them. Ride status updates read the cached current ride and write its fields to
 * Ongoing/<ride> in Firebase. Once the ride ends, they clear the driver's node and GeoFire entry.
 * Notification helpers take MyApplication's context, so they work from services but need the
 * Application to have started.
 */
package siddharth.com.schooldriverapp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import siddharth.com.schooldriverapp.activity.MainActivity;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;
import siddharth.com.schooldriverapp.service.LocationUpdateService;

/**
 * Shared helpers: preferences and the ride caches kept in them, dates, fares, permissions,
 * dialogs, notifications and the Firebase writes for the driver and the current ride.
 */
public class Utility {

    /**
     * Every Constants key lives in this one file. clearPreferenceData therefore wipes the profile,
     * the login flags and both ride caches together, keyLastOngoingRide included.
     */
    private static final String PREF_NAME = "school_driver_app";
    /**
     * Shared by GetItemDate and orNow, so the times that updateRideStatus writes to Firebase parse
     * back with GetItemDate. Changing the pattern stops times already stored from parsing.
     */
    private static final String RIDE_DATE_FORMAT = "dd-MMM-yyyy hh:mm:ss aa";
    /**
     * Channel ids are fixed once created on Android 8 and later; changing the importance later for
     * the same id has no effect on installed apps.
     */
    private static final String CHANNEL_RIDE = "ride_updates";
    private static final String CHANNEL_LOCATION = "location_updates";

    /**
     * Drop and pick-up names of the latest incoming request, set by LocationUpdateService and
     * shown by the request dialog.
     */
    public static String des = "";
    public static String source = "";

    // ---------------------------------------------------------------- preferences

    public static void addPreferences(Context context, String key, String value) {
        // apply writes to disk in the background but updates the in-memory copy at once, so a
        // getPreferences call right after sees the new value.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public static String getPreferences(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void clearPreferenceData(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Stores the list as JSON under key. For Constants.KeyOngingRide a non-empty list's first ride
     * is also kept under Constants.keyLastOngoingRide, which survives the list being emptied.
     */
    public static void saveOngoingData(Context context, ArrayList<ResponseOngoingData> list, String key) {
        Gson gson = new Gson();
        // A null list is stored as the text "null", which getOnGoingData parses back to null. An
        // empty list is stored as "[]" and comes back as an empty list, not null.
        addPreferences(context, key, gson.toJson(list));
        // Only the ongoing-ride key feeds the fallback. Saving an empty or null list leaves the
        // earlier last ride in place, and currentRide relies on that after a cancel.
        if (key.equals(Constants.KeyOngingRide) && list != null && !list.isEmpty()) {
            addPreferences(context, Constants.keyLastOngoingRide, gson.toJson(list.get(0)));
        }
    }

    /**
     * Returns null when nothing was saved under key.
     */
    public static ArrayList<ResponseOngoingData> getOnGoingData(Context context, String key) {
        String json = getPreferences(context, key);
        if (json.equals("")) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ResponseOngoingData objects instead of maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<ResponseOngoingData>>() {
        }.getType());
    }

    public static void saveSelectedMode(Context context, ArrayList<ReponseVehicleType> list, String key) {
        addPreferences(context, key, new Gson().toJson(list));
    }

    /**
     * Returns an empty list when nothing was saved under key.
     */
    public static ArrayList<ReponseVehicleType> getSelectedMode(Context context, String key) {
        ArrayList<ReponseVehicleType> list = null;
        String json = getPreferences(context, key);
        if (!json.equals("")) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<ReponseVehicleType>>() {
            }.getType());
        }
        // Also covers a stored "null", so callers can iterate without a null check.
        return list == null ? new ArrayList<ReponseVehicleType>() : list;
    }

    // ---------------------------------------------------------------- dates and fares

    public static String getCurrentDate(String format) {
        // A new formatter on each call avoids sharing one SimpleDateFormat across threads. The
        // English locale keeps month names and AM/PM the same on every device.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    /**
     * Parses a ride time written as "dd-MMM-yyyy hh:mm:ss aa"; null when it does not parse.
     */
    public static Date GetItemDate(String date) {
        try {
            // Parsing is lenient by default, so out-of-range fields are accepted: day 31 of
            // February in a non-leap year rolls over into March instead of failing.
            return new SimpleDateFormat(RIDE_DATE_FORMAT, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whole minutes from start to end.
     */
    public static int minutesDiff(Date start, Date end) {
        // toMinutes truncates toward zero. A 2 min 59 s span gives 2, and an end before the start
        // gives a negative count; both dates must be non-null.
        return (int) TimeUnit.MILLISECONDS.toMinutes(end.getTime() - start.getTime());
    }

    /**
     * Rewrites date from inputFormat to outputFormat, e.g. "2019-1-5", "yyyy-MM-dd", "dd-MM-yyyy"
     * gives "05-01-2019". A date that does not parse is returned unchanged.
     */
    public static String formatDateForDisplay(String date, String inputFormat, String outputFormat) {
        try {
            // Numeric fields accept fewer digits than the pattern shows, which is why a
            // single-digit month and day parse under MM and dd.
            Date d = new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Month name of a dd-MM-yyyy date ("05-03-2019" gives "March"); a bare month number ("03")
     * works too.
     */
    public static String getMonthName(String date) {
        String[] parts = date.split("-");
        // With no "-" in the string, the whole string is taken as the month number.
        String month = parts.length > 1 ? parts[1] : parts[0];
        // Month numbers start at 1, so "03" picks index 2 of the English month names. "00" gives
        // index -1 and throws ArrayIndexOutOfBoundsException; a non-numeric part throws
        // NumberFormatException.
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[Integer.parseInt(month.trim()) - 1];
    }

    /**
     * base + perMinute * minutes + perKm * km.
     */
    public static double getPrice(double baseFare, double perMinute, double perKm, double km, double minutes) {
        // Note that km comes before minutes in the argument list. Example: base 40, 1 per minute
        // for 12 minutes and 10 per km for 5 km gives 40 + 12 + 50 = 102. No tax or commission is
        // applied here.
        return baseFare + perMinute * minutes + perKm * km;
    }

    /**
     * Decodes a Google encoded polyline into its points.
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        // Each pass reads one latitude delta and then one longitude delta. A string that ends
        // between the two throws StringIndexOutOfBoundsException.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // After 63 is subtracted, each character carries 5 data bits. Bit 0x20 set means
                // another chunk follows, and chunks are joined least significant first.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit is the sign: when it is set the value is negative and stored inverted.
            // The decoded value is a delta added to the running latitude.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // Values are held in units of 1e-5 degrees, so a running total of 3850000 becomes
            // 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }

    // ---------------------------------------------------------------- request countdown

    /**
     * Shows the time left on tv as minutes and seconds. When it runs out and the request was not
     * accepted, the alarm stops and the request is ended on the screen: dialog dismissed and
     * request cancelled. A timer whose request was replaced by a newer one (stored under
     * Constants.lastRequestId) leaves the newer one alone. customerId is not used.
     */
    public static void countDown(final MainActivity activity, long millis, final TextView tv, final String format,
                                 final String requestId, final String customerId) {
        // CountDownTimer posts to the Handler of the thread that creates it, so this must run on a
        // Looper thread such as the main thread. No reference is kept, so the timer cannot be
        // cancelled and runs to onFinish.
        new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With a format such as "%02d:%02d", 25000 ms left shows "00:25"; minutes wrap at
                // 60.
                tv.setText(String.format(format,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
            }

            @Override
            public void onFinish() {
                tv.setText(String.format(format, 0, 0));
                // Both checks are needed: an accepted request must not be cancelled, and a timer
                // left over from an earlier request must not end the one now shown.
                if (Constants.checkRequestAccept != 1
                        && getPreferences(activity, Constants.lastRequestId).equals(requestId)) {
                    stopRingSound(activity);
                    activity.dismisDialog();
                    activity.cancelRequest();
                }
            }
        }.start();
    }

    /**
     * The request alarm is MainActivity's own player; this stops it.
     */
    public static void stopRingSound(Context context) {
        // Any other context, such as a service, leaves the alarm alone.
        if (context instanceof MainActivity) {
            ((MainActivity) context).stopSound();
        }
    }

    // ---------------------------------------------------------------- permissions and system

    /**
     * Fine location granted. When context is an Activity a missing permission is requested.
     */
    public static boolean checkPermission(Context context) {
        // Request code 1 is the code the activity's onRequestPermissionsResult receives for this
        // location request.
        return checkAndRequest(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    public static boolean checkLocationPermission(Activity activity) {
        return checkPermission(activity);
    }

    public static boolean checkCameraPermission(Context context) {
        // Request code 2 tells this camera request apart from the location request in the result
        // callback.
        return checkAndRequest(context, new String[]{Manifest.permission.CAMERA}, 2);
    }

    /**
     * Only the first permission decides the result; the others are asked for with it.
     */
    private static boolean checkAndRequest(Context context, String[] permissions, int requestCode) {
        // For the location pair, fine location decides, so a user who grants only coarse location
        // still gets false.
        if (ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            // The request is asynchronous, and false is returned at once even if the user then
            // grants. Callers must act again from the permission result.
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
        return false;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, for example in airplane mode.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On Android 8 and later this lists only the app's own services, which is enough for the
        // app's own service classes.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- messages and dialogs

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(Activity activity, String msg) {
        // android.R.id.content is the activity's root content view, so the activity must have set
        // its layout first.
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    public static void alert(Context context, String msg) {
        // context must be an Activity, because a dialog needs a window token that the application
        // context lacks.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A progress dialog, not yet shown; callers show and dismiss it.
     */
    public static Dialog LoadingSpinner(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please Wait...");
        return dialog;
    }

    /**
     * False, with an error on the field, when it holds nothing but spaces.
     */
    public static boolean hasText(EditText editText) {
        // Whitespace counts as empty: "  " trims to length 0.
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Required");
            return false;
        }
        // Clearing the error removes a message left over from an earlier failed check.
        editText.setError(null);
        return true;
    }

    // ---------------------------------------------------------------- other apps

    public static void openDialerPaidWithNumber(Context context, String number) {
        // ACTION_DIAL only puts the number into the dialer, so no call permission is needed and
        // the user places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    public static void startNavigation(Context context, String lat, String lng) {
        // The google.navigation URI asks a navigation app that handles it to start turn-by-turn
        // directions to lat,lng.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Posts a notification under tag requestId and the given id.
     */
    public static void generate_notification(String title, String text, int id, String requestId) {
        Context context = MyApplication.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later the channel must exist before posting, or the notification is
        // dropped. Creating an existing channel again changes nothing.
        createChannel(manager, CHANNEL_RIDE, "Ride updates", NotificationManager.IMPORTANCE_HIGH);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_RIDE)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        // The tag and id together identify the notification. Posting again with the same requestId
        // and id replaces it, while a different requestId adds a new one.
        manager.notify(requestId, id, notification);
    }

    /**
     * The notification LocationUpdateService shows while it runs in the foreground.
     */
    public static Notification generate_notificationforegroung() {
        Context context = MyApplication.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance shows the notice without sound, since it stays up for the whole time the
        // service runs.
        createChannel(manager, CHANNEL_LOCATION, "Location updates", NotificationManager.IMPORTANCE_LOW);
        // Marked ongoing so the user cannot swipe it away while the service runs.
        return new NotificationCompat.Builder(context, CHANNEL_LOCATION)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Sharing your location")
                .setOngoing(true)
                .build();
    }

    private static void createChannel(NotificationManager manager, String id, String name, int importance) {
        // Channels do not exist before Android 8, and there the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }

    // ---------------------------------------------------------------- Firebase

    private static DatabaseReference driverRef(Context context) {
        // Every driver write goes under Users/Drivers/<firebase id>, using the id saved under
        // keyUseFireBaserId.
        return FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers")
                .child(getPreferences(context, Constants.keyUseFireBaserId));
    }

    /**
     * The ride at index 0 of Constants.KeyOngingRide or, when that list is empty or missing (a
     * cancel empties it before calling updateRideStatus), the last ride that was saved there.
     */
    private static ResponseOngoingData currentRide(Context context) {
        ArrayList<ResponseOngoingData> list = getOnGoingData(context, Constants.KeyOngingRide);
        if (list != null && !list.isEmpty()) {
            // The cached list keeps the current ride first, so only index 0 is read.
            return list.get(0);
        }
        String json = getPreferences(context, Constants.keyLastOngoingRide);
        if (json.equals("")) {
            return null;
        }
        // Gson reads a single object here, unlike the list stored under KeyOngingRide.
        return new Gson().fromJson(json, ResponseOngoingData.class);
    }

    private static String orNow(String time) {
        // A time already cached on the ride is sent again rather than replaced, so the first
        // recorded moment stays. Only a missing time is taken from the clock.
        return time == null || time.equals("") ? getCurrentDate(RIDE_DATE_FORMAT) : time;
    }

    /**
     * Writes status to Ongoing/<ride> for the cached ride with the fields that go with it:
     * "1" reached_time, "2" start_time, "5" end_time (the cached time, or now when none is cached
     * yet), "4" cancelby, reason and cancel_time ("3" writes the status only: the collect screen
     * writes the amounts). "3" and "4" end the ride, so it is then moved off the driver
     * (removeRideFromDriver).
     */
    public static void updateRideStatus(Context context, String status, String reason) {
        ResponseOngoingData ride = currentRide(context);
        if (ride == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // updateChildren merges: only the keys in this map change, and every other field of the
        // ride node stays.
        map.put("status", status);
        switch (status) {
            case "1":
                map.put("reached_time", orNow(ride.getReached_time()));
                break;
            case "2":
                map.put("start_time", orNow(ride.getStart_time()));
                break;
            case "4":
                // A cancel with no recorded canceller is written as the driver's.
                map.put("cancelby", ride.getCancelby() == null || ride.getCancelby().equals("") ? "Driver" : ride.getCancelby());
                map.put("reason", reason);
                map.put("cancel_time", orNow(ride.getCancel_time()));
                break;
            case "5":
                map.put("end_time", orNow(ride.getEnd_time()));
                break;
            // Codes not listed above send the status alone.
            default:
                break;
        }
        // The write is not awaited. The Firebase client queues it and sends it when online, so the
        // code below runs straight away.
        FirebaseDatabase.getInstance().getReference().child("Ongoing").child(ride.getRide_id()).updateChildren(map);
        // Only these two codes release the driver; "1", "2" and "5" keep the ride attached.
        if (status.equals("3") || status.equals("4")) {
            removeRideFromDriver(context, ride.getRide_id());
        }
    }

    /**
     * Writes the drop place, the estimate and the trip start of the list's first ride to
     * Ongoing/<ride>.
     */
    public static void updateOnfOngoing(Context context, ArrayList<ResponseOngoingData> list) {
        // The list must hold at least one ride; an empty list throws IndexOutOfBoundsException.
        ResponseOngoingData ride = list.get(0);
        HashMap<String, Object> map = new HashMap<>();
        // A null value in updateChildren deletes that child. So a ride with no start time, for
        // example, removes start_time from Firebase.
        map.put("destinationnamestring", ride.getDestinationnamestring());
        map.put("destinationlat", ride.getDestinationlat());
        map.put("destinationlon", ride.getDestinationlon());
        map.put("estimate_distance", ride.getEstimate_distance());
        map.put("estimate_time", ride.getEstimate_time());
        map.put("status", ride.getStatus());
        map.put("start_time", ride.getStart_time());
        FirebaseDatabase.getInstance().getReference().child("Ongoing").child(ride.getRide_id()).updateChildren(map);
    }

    /**
     * Sets Users/Drivers/<uid>/wallet_balance to amount. Both callers pass the new balance itself
     * with flag "false".
     */
    public static void updateDriverWalletbalance(Context context, String amount, String flag) {
        HashMap<String, Object> map = new HashMap<>();
        // The amount text replaces the stored balance; no arithmetic is done here.
        map.put("wallet_balance", amount);
        driverRef(context).updateChildren(map);
    }

    /**
     * Copies the stored driver profile to Users/Drivers/<uid>.
     */
    public static void updateDriverDetailsFirebase(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        // Keys that were never stored are written as empty strings, not left out.
        map.put("driver_id", getPreferences(context, Constants.keyUserId));
        map.put("driver_name", getPreferences(context, Constants.keyUserName));
        map.put("driver_email", getPreferences(context, Constants.keyUserEmail));
        map.put("driver_mobile", getPreferences(context, Constants.keyUserMobileNo));
        map.put("driver_photo", getPreferences(context, Constants.keyUserPhoto));
        map.put("driver_gender", getPreferences(context, Constants.driver_gender));
        map.put("branch", getPreferences(context, Constants.keyBranch));
        map.put("company", getPreferences(context, Constants.company));
        map.put("vehicle_name", getPreferences(context, Constants.keyVehicleName));
        map.put("vehicle_no", getPreferences(context, Constants.keyVehicleNumber));
        map.put("vehicle_color", getPreferences(context, Constants.keyVehicleColor));
        driverRef(context).updateChildren(map);
    }

    /**
     * Removes, in one update, the fields a customer's request writes on Users/Drivers/<uid>.
     */
    public static void removeCustomerFromDriver(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        // Null values in updateChildren delete those children, and all six are removed in one
        // atomic update.
        map.put("CustomerRequestId", null);
        map.put("CustomerId", null);
        map.put("last_ride_requestId", null);
        map.put("RequestTimeStamp", null);
        map.put("sourcenamestring", null);
        map.put("destinationnamestring", null);
        driverRef(context).updateChildren(map);
    }

    /**
     * In one update on Users/Drivers/<uid>: files the ride under history/<ride> and
     * chronological_history/<today as dd-MM-yyyy>/<ride> (value true; the ride lists read the keys
     * and look the ride up in Ongoing/<ride>) and drops the ongoing node. The driver is then free
     * again, as MainActivity.cancelRequest leaves it: no customer, no request fields, out of
     * DriverWorking.
     */
    public static void removeRideFromDriver(Context context, String rideId) {
        HashMap<String, Object> map = new HashMap<>();
        // Slash-separated keys write deep paths in the same update, so history and
        // chronological_history are set and ongoing is deleted together.
        map.put("history/" + rideId, true);
        // The date is the device's date when the ride ends, in dd-MM-yyyy, not the date the ride
        // started.
        map.put("chronological_history/" + getCurrentDate("dd-MM-yyyy") + "/" + rideId, true);
        map.put("ongoing", null);
        driverRef(context).updateChildren(map);
        // Both the stored and the in-memory customer id are cleared, so neither is read as the
        // current customer afterwards.
        addPreferences(context, Constants.customerId, "");
        LocationUpdateService.customerId = "";
        removeCustomerFromDriver(context);
        // Removing the GeoFire entry under DriverWorking/<branch> takes the driver out of that
        // location set. The null listener means no completion is reported.
        new GeoFire(FirebaseDatabase.getInstance().getReference("DriverWorking").child(getPreferences(context, Constants.keyBranch)))
                .removeLocation(getPreferences(context, Constants.keyUseFireBaserId), null);
    }
}
