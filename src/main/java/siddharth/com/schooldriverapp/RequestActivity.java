/*
 * Shows the driver a list of requests fetched from the server, with a menu entry that opens
 * AddVehicle. onCreate binds the RecyclerView and calls iniData only when Utility reports a
 * connection. iniData clears the shared list and asks VolleyApi for requests with the argument
 * "2", passing this activity as context and listener. The reply reaches _onNext, which parses its
 * "request" array into ResponseRequestData rows and attaches a new RequestAdapter over the same
 * list. RequestAdapter calls iniData again after a status change, so the list is refetched the
 * same way.
 */
package siddharth.com.schooldriverapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import siddharth.com.schooldriverapp.activity.AddVehicle;
import siddharth.com.schooldriverapp.model.app_model.ResponseRequestData;

public class RequestActivity extends AppCompatActivity implements View.OnClickListener, VolleyApi.ResponseListener {

    RecyclerView rv_vehicle;
    RequestAdapter requestAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vehicle);

        // The up arrow's press arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv_vehicle = (RecyclerView) findViewById(R.id.rv_vehicle);
        // Without a connection no request is made, and rv_vehicle is left with no adapter.
        if (Utility.isInternetConnected(this)) {
            iniData();
        }

    }


    /**
     * The same list object is handed to RequestAdapter, so clearing or filling it here changes
     * what that adapter reports.
     */
    ArrayList<ResponseRequestData> responseRequestData = new ArrayList<>();

    public void iniData() {
        responseRequestData.clear();
        VolleyApi.getInstance().getRequest(this, this, "2");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, AddVehicle.class).putExtra("isEdit", false));
        } else if (id == android.R.id.home) {
            finish();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void _onResponseError(Throwable e) {

    }

    @Override
    public void _onNext(String obj) {

        try {


            responseRequestData.clear();
            JSONObject reply = new JSONObject(obj);

            // getJSONArray throws if "request" is missing or not an array; the catch then drops
            // the reply and the list stays empty.
            JSONArray jArray = reply.getJSONArray("request");

            responseRequestData.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);

                // Each getString throws if its key is missing, so one incomplete entry ends the
                // loop and no adapter is set for that reply. Two fields are joined: vehicle_name
                // "A" with company "B" gives "A ( B )", and first_name "A" with last_name "B"
                // gives "A B".
                ResponseRequestData data = new ResponseRequestData(
                        "" + json_data.getString("vehicle_id"),
                        "" + json_data.getString("latitude"),
                        "" + json_data.getString("longitude"),
                        "" + json_data.getString("status"),
                        "" + json_data.getString("update_time"),
                        "" + json_data.getString("vehicle_no"),
                        "" + json_data.getString("vehicle_type"),
                        "" + json_data.getString("vehicle_capacity"),
                        "" + json_data.getString("vehicle_assured_by"),
                        "" + json_data.getString("vehicle_color"),
                        "" + json_data.getString("vehicle_name") + " ( " + json_data.getString("company") + " )",
                        "" + json_data.getString("school_name"),
                        "" + json_data.getString("school_id"),
                        "" + json_data.getString("request_id"),
                        "" + json_data.getString("first_name") + " " + json_data.getString("last_name"),
                        "" + json_data.getString("mobile")
                );
                responseRequestData.add(data);
            }
            // Set after the loop, so an empty reply clears the rows shown.
            requestAdapter = new RequestAdapter(this, responseRequestData);
            rv_vehicle.setAdapter(requestAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
