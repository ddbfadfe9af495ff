/*
 * Logs a driver in from a mobile number. A button click sends getStatus, and _onNext reads the
 * first "verify" object. An unregistered number only marks the field. Otherwise the driver's ids,
 * contact details, branch and company are stored and the online and login flags are set. The
 * driver then goes on to MainActivity or AddVehicle, depending on the vehicle and document flags.
 * The number is kept in a field between the click and the reply, so the stored value is the one
 * that was sent.
 */
package siddharth.com.schooldriverapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.ReponseVehicleType;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.VolleyApi;

/**
 * Logs a registered driver in by mobile number: the "verify" reply of getStatus is stored the
 * same way MainActivity stores it after a profile edit, then MainActivity opens, or AddVehicle for
 * a driver whose vehicle or documents are missing.
 */
public class LoginActivity extends AppCompatActivity implements VolleyApi.ResponseListener {

    EditText etMobile;
    Button btLogin;
    /**
     * Captured at click time, so _onNext stores the number actually sent even if the field is
     * edited while the request runs.
     */
    String mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById();
    }

    private void findViewById() {
        etMobile = (EditText) findViewById(R.id.et_mobile);
        btLogin = (Button) findViewById(R.id.bt_login);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = etMobile.getText().toString().trim();
                if (mobile.equals("")) {
                    etMobile.setError("Enter mobile number");
                } else {
                    VolleyApi.getInstance().getStatus(LoginActivity.this, LoginActivity.this, mobile);
                }
            }
        });
    }

    @Override
    public void _onNext(String obj) {
        try {
            JSONObject json_data = new JSONObject(obj).getJSONArray("verify").getJSONObject(0);
            // When "user" is false, nothing is stored and the screen stays open.
            if (!json_data.getBoolean("user")) {
                etMobile.setError("Mobile number not registered");
                return;
            }
            // The saved mode list is reset to empty before the new driver's details are stored.
            Utility.saveSelectedMode(this, new ArrayList<ReponseVehicleType>(), Constants.keySelectedMode);
            Utility.addPreferences(this, Constants.keyUserId, json_data.getString("driver_id"));
            // The same driver_id is stored under both the user id key and the Firebase id key.
            Utility.addPreferences(this, Constants.keyUseFireBaserId, json_data.getString("driver_id"));
            Utility.addPreferences(this, Constants.keyUserMobileNo, mobile);
            Utility.addPreferences(this, Constants.keyUserEmail, json_data.getString("drive_email"));
            Utility.addPreferences(this, Constants.keyUserName, json_data.getString("driver_name"));
            Utility.addPreferences(this, Constants.keyUserPhoto, json_data.getString("photo"));
            Utility.addPreferences(this, Constants.keyBranch, json_data.getString("branch"));
            Utility.addPreferences(this, Constants.company, json_data.getString("company"));
            Utility.addPreferences(this, Constants.keyOnlineFlag, "1");
            Utility.addPreferences(this, Constants.keyLoginCheck, "1");
            // All three flags, vehicle, front and back, must be true for the vehicle details to be
            // stored and MainActivity to open. Any false one leads to AddVehicle without storing
            // them.
            if (json_data.getBoolean("vehicle") && json_data.getBoolean("front") && json_data.getBoolean("back")) {
                Utility.addPreferences(this, Constants.keyVehicleColor, json_data.getString("vehicle_color") + "");
                // Make and model are joined with no separator, so "Tata" and "Winger" are stored
                // as "TataWinger".
                Utility.addPreferences(this, Constants.keyVehicleName, json_data.getString("make") + json_data.getString("model"));
                Utility.addPreferences(this, Constants.keyVehicleNumber, json_data.getString("vehicle_no") + "");
                Utility.addPreferences(this, Constants.keyAlternateNumber, json_data.getString("driver_alternate_mobile_no") + "");
                Utility.addPreferences(this, Constants.keyUserAadhar, json_data.getString("driver_aadhar_no") + "");
                Utility.addPreferences(this, Constants.driver_gender, json_data.getString("driver_gender") + "");
                // Asks for the modes of this vehicle_id, with this activity as the listener, just
                // before the activity finishes.
                VolleyApi.getInstance().getDriverSelectedMode(this, this, json_data.getString("vehicle_id"));
                Utility.updateDriverDetailsFirebase(this);
                startActivity(new Intent(this, MainActivity.class));
            } else {
                // As MainActivity's own status check: the vehicle and documents come first.
                startActivity(new Intent(this, AddVehicle.class));
            }
            // Runs on both paths, so Back from the next screen does not return to login.
            finish();
        } catch (JSONException e) {
            // A missing key throws here after the earlier preferences are written, so the values
            // stored before that key stay stored.
            e.printStackTrace();
            etMobile.setError(getString(R.string.somethingError));
        }
    }

    @Override
    public void _onResponseError(Throwable e) {
        etMobile.setError(getString(R.string.somethingError));
    }
}
