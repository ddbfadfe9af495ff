/*
 * Adds a vehicle: it shows vehicle types from the server as a checkable list and, on submit, sends
 * the typed vehicle fields with the ids of the checked types. onCreate binds the adapter to the
 * shared vehicleTypes list before asking for the types. The later reply refills that same list in
 * place. Both server replies arrive at the single _onNext, which tells them apart by the presence
 * of the "vehicle_type" key.
 */
package siddharth.com.schooldriverapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.ReponseVehicleType;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.VehicleTypeAdapter;
import siddharth.com.schooldriverapp.VolleyApi;

/**
 * Adds a vehicle with the modes checked in the vehicle type list. _onNext gets both the
 * "vehicle_type" list and the "msg" reply of addVehicle.
 */
public class AddVehicle extends AppCompatActivity implements VolleyApi.ResponseListener {

    EditText etVehicleNo, etMake, etModel, etColor, etCapacity;
    RecyclerView rvVehicleType;
    Button btSubmit;
    VehicleTypeAdapter vehicleTypeAdapter;
    /**
     * The adapter is built over this exact list instance, so _onNext must clear and refill it
     * rather than assign a new list, or the adapter would keep showing the old one.
     */
    ArrayList<ReponseVehicleType> vehicleTypes = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById();
        rvVehicleType.setLayoutManager(new LinearLayoutManager(this));
        vehicleTypeAdapter = new VehicleTypeAdapter(this, vehicleTypes);
        rvVehicleType.setAdapter(vehicleTypeAdapter);

        // The type list stays empty until this reply arrives, so a submit before then finds no
        // selection and shows the "Select a vehicle type" toast.
        VolleyApi.getInstance().getVehicleType(this, this);
    }

    private void findViewById() {
        etVehicleNo = (EditText) findViewById(R.id.et_vehicle_no);
        etMake = (EditText) findViewById(R.id.et_make);
        etModel = (EditText) findViewById(R.id.et_model);
        etColor = (EditText) findViewById(R.id.et_color);
        etCapacity = (EditText) findViewById(R.id.et_capacity);
        rvVehicleType = (RecyclerView) findViewById(R.id.rv_vehicle_type);
        btSubmit = (Button) findViewById(R.id.bt_submit);

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the checked ids with commas. For example, checked ids "2" and "5" give "2"
                // after the first pass and "2,5" after the second. The empty check keeps a leading
                // comma out.
                String modeIds = "";
                for (ReponseVehicleType type : vehicleTypeAdapter.getSelectedVehicleType()) {
                    modeIds = modeIds.equals("") ? type.getId() : modeIds + "," + type.getId();
                }
                // The vehicle number is checked first, and an empty selection is reported only
                // once a number is present. Make, model, colour and capacity are not required and
                // may be sent as empty strings.
                if (etVehicleNo.getText().toString().trim().equals("")) {
                    etVehicleNo.setError("Enter vehicle number");
                } else if (modeIds.equals("")) {
                    Utility.showToast(AddVehicle.this, "Select a vehicle type");
                } else {
                    VolleyApi.getInstance().addVehicle(AddVehicle.this, AddVehicle.this,
                            etVehicleNo.getText().toString().trim(),
                            etMake.getText().toString().trim(),
                            etModel.getText().toString().trim(),
                            etColor.getText().toString().trim(),
                            etCapacity.getText().toString().trim(),
                            modeIds);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void _onNext(String obj) {
        try {
            JSONObject jObject = new JSONObject(obj);
            // A reply that has "vehicle_type" is the type list. Any other reply is treated as the
            // addVehicle result.
            if (jObject.has("vehicle_type")) {
                JSONArray jArray = jObject.getJSONArray("vehicle_type");
                // Clearing first means a repeated reply replaces the entries instead of appending
                // duplicates.
                vehicleTypes.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    // getString throws if "id", "type" or "mode_name" is missing, which jumps to
                    // the catch below.
                    vehicleTypes.add(new ReponseVehicleType(json_data.getString("id"),
                            json_data.getString("type"), json_data.getString("mode_name")));
                }
                vehicleTypeAdapter.notifyDataSetChanged();
            } else {
                // The result is the first object of the "msg" array. Its status is compared as the
                // string "200", and any other status keeps the form open for another try.
                JSONObject msg = jObject.getJSONArray("msg").getJSONObject(0);
                Utility.showToast(this, msg.optString("msg"));
                if (msg.getString("status").equals("200")) {
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utility.showToast(this, getString(R.string.somethingError));
        }
    }

    @Override
    public void _onResponseError(Throwable e) {
        // A failed request only shows the generic error, and the form keeps its input.
        Utility.showToast(this, getString(R.string.somethingError));
    }
}
