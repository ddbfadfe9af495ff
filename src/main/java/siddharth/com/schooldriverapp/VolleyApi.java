/*
 * Singleton wrapper over one Volley queue for the app's backend. Each public method packs its
 * arguments into form fields with params, often adding the stored driver id, and passes them with
 * an action name to post. post builds and starts the queue on first use, sends the POST and
 * forwards the reply body or the error to the caller's ResponseListener. Only
 * getDriverSelectedMode handles its own reply instead.
 */
package siddharth.com.schooldriverapp;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import siddharth.com.schooldriverapp.model.app_model.ResponseDriverSelectedMode;
import siddharth.com.schooldriverapp.model.app_model.ResponseDriverSelectedModeData;

/**
 * Backend calls: each one POSTs form params to backend_url + action and hands the reply body to
 * the listener on the main thread.
 */
public class VolleyApi {

    /**
     * Created on the first getInstance and kept for the life of the process; the queue inside is
     * built only on the first post.
     */
    private static VolleyApi instance;
    private RequestQueue queue;

    public interface ResponseListener {
        /**
         * Receives the raw response body; any parsing is left to the caller.
         */
        void _onNext(String obj);

        /**
         * Receives the VolleyError for timeouts, network failures and replies with a non-2xx
         * status.
         */
        void _onResponseError(Throwable e);
    }

    /**
     * Synchronized so two threads calling at the same moment still get the same instance.
     */
    public static synchronized VolleyApi getInstance() {
        if (instance == null) instance = new VolleyApi();
        return instance;
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments are key, value pairs, so their count must be even, and a null value is sent as
        // an empty field. For example, params("mobile", null) gives {mobile=}.
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        return map;
    }

    private void post(Context context, String action, final Map<String, String> params, final ResponseListener listener) {
        // With NoCache, replies are never cached, so every call reaches the server.
        if (queue == null) {
            // Built on HurlStack directly: Volley.newRequestQueue also links the Apache HTTP client.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // Without start the dispatcher threads never run, and requests would sit in the queue
            // unsent.
            queue.start();
        }
        // The action is appended to backend_url with no separator added.
        StringRequest request = new StringRequest(Request.Method.POST, context.getString(R.string.backend_url) + action,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener._onNext(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener._onResponseError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the request body.
                return params;
            }
        };
        queue.add(request);
    }

    private static String driverId(Context context) {
        // The logged-in driver's id. Before login nothing is stored, so driver_id is sent as an
        // empty string.
        return Utility.getPreferences(context, Constants.keyUserId);
    }

    public void userCheck(Context context, ResponseListener listener, String mobile, String vehicleNo) {
        // Identifies the driver by mobile and vehicle number alone; no stored driver id is sent.
        post(context, "userCheck", params("mobile", mobile, "vehicle_no", vehicleNo), listener);
    }

    public void getStatus(Context context, ResponseListener listener, String mobile) {
        post(context, "getStatus", params("mobile", mobile), listener);
    }

    /**
     * Saves the vehicle's modes under Constants.keySelectedMode. The listener is not called, so the
     * reply never reaches the caller's _onNext.
     */
    public void getDriverSelectedMode(final Context context, ResponseListener listener, String vehicleId) {
        post(context, "getDriverSelectedMode", params("vehicle_id", vehicleId), new ResponseListener() {
            @Override
            public void _onNext(String obj) {
                // Gson returns null for an empty body, hence the null checks; a reply with no data
                // leaves an empty list.
                ResponseDriverSelectedMode reply = new Gson().fromJson(obj, ResponseDriverSelectedMode.class);
                ArrayList<ReponseVehicleType> list = new ArrayList<>();
                if (reply != null && reply.getData() != null) {
                    for (ResponseDriverSelectedModeData d : reply.getData())
                        list.add(new ReponseVehicleType(d.getId(), d.getType(), d.getMode_name()));
                }
                // Saved even when empty, which replaces any modes stored before.
                Utility.saveSelectedMode(context, list, Constants.keySelectedMode);
            }

            @Override
            public void _onResponseError(Throwable e) {
                Log.e("VolleyApi", "getDriverSelectedMode", e);
            }
        });
    }

    public void getRequest(Context context, ResponseListener listener, String type) {
        post(context, "getRequest", params("driver_id", driverId(context), "type", type), listener);
    }

    public void changeStatus(Context context, ResponseListener listener, String id, String status) {
        post(context, "changeStatus", params("request_id", id, "status", status), listener);
    }

    public void getBranch(Context context, ResponseListener listener) {
        // Has no fields, so the POST goes out with an empty form body.
        post(context, "getBranch", params(), listener);
    }

    public void getBankDetails(Context context, ResponseListener listener) {
        post(context, "getBankDetails", params("driver_id", driverId(context)), listener);
    }

    public void insertBankdetailsApi(Context context, ResponseListener listener, String accountNo, String ifsc,
                                     String driverId, String name, int mode, String id) {
        // mode is sent as its decimal text, so 1 becomes "1". The driver id here comes from the
        // caller, not from preferences.
        post(context, "insertBankdetailsApi", params("account_number", accountNo, "ifsc", ifsc, "driver_id", driverId,
                "recipent_name", name, "mode", "" + mode, "id", id), listener);
    }

    public void getVehicleType(Context context, ResponseListener listener) {
        post(context, "getVehicleType", params(), listener);
    }

    public void addVehicle(Context context, ResponseListener listener, String vehicleNo, String make, String model,
                           String color, String capacity, String modeIds) {
        // modeIds is sent as a single field exactly as given.
        post(context, "addVehicle", params("driver_id", driverId(context), "vehicle_no", vehicleNo, "make", make,
                "model", model, "vehicle_color", color, "vehicle_capacity", capacity, "mode_ids", modeIds), listener);
    }

    public void updateProfile(Context context, ResponseListener listener, String name, String email, String mobile,
                              String alternateMobile, String aadhar, String gender, String branch) {
        post(context, "updateProfile", params("driver_id", driverId(context), "driver_name", name, "drive_email", email,
                "mobile", mobile, "driver_alternate_mobile_no", alternateMobile, "driver_aadhar_no", aadhar,
                "driver_gender", gender, "branch", branch), listener);
    }

    public void uploadDocument(Context context, ResponseListener listener, String front, String back) {
        post(context, "uploadDocument", params("driver_id", driverId(context), "front", front, "back", back), listener);
    }
}
