/*
 * Edits the stored driver profile. The form is filled from preferences, a branch may be picked in
 * SelectBranchActivity, and the form is sent through updateProfile. The branch travels separately
 * from the text shown in its field: branchId is what gets sent, and etBranch only displays. A
 * "200" reply saves the mobile number, reports RESULT_OK and closes the screen. Any other reply
 * shows the server message and keeps the form.
 */
package siddharth.com.schooldriverapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.VolleyApi;

/**
 * Edits the stored driver profile. The branch is picked in SelectBranchActivity. A saved profile
 * returns RESULT_OK, after which MainActivity reads the status again (request 103).
 */
public class FillDetailsActivity extends AppCompatActivity implements View.OnClickListener, VolleyApi.ResponseListener {

    EditText etName, etEmail, etMobile, etAlternate, etAadhar, etGender, etBranch;
    Button btSave;
    /**
     * This holds the branch value sent by updateProfile. It starts as the stored keyBranch value
     * and is replaced by the "branch_id" extra when a branch is picked.
     */
    String branchId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById();
    }

    private void findViewById() {
        etName = (EditText) findViewById(R.id.et_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etAlternate = (EditText) findViewById(R.id.et_alternate);
        etAadhar = (EditText) findViewById(R.id.et_aadhar);
        etGender = (EditText) findViewById(R.id.et_gender);
        etBranch = (EditText) findViewById(R.id.et_branch);
        btSave = (Button) findViewById(R.id.bt_save);
        etBranch.setOnClickListener(this);
        btSave.setOnClickListener(this);

        etName.setText(Utility.getPreferences(this, Constants.keyUserName));
        etEmail.setText(Utility.getPreferences(this, Constants.keyUserEmail));
        etMobile.setText(Utility.getPreferences(this, Constants.keyUserMobileNo));
        etAlternate.setText(Utility.getPreferences(this, Constants.keyAlternateNumber));
        etAadhar.setText(Utility.getPreferences(this, Constants.keyUserAadhar));
        etGender.setText(Utility.getPreferences(this, Constants.driver_gender));
        branchId = Utility.getPreferences(this, Constants.keyBranch);
        // Until a branch is picked, the field shows the stored value itself. After a pick, it
        // shows the branch name while branchId holds the id.
        etBranch.setText(branchId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_branch:
                // Request code 1 is matched in onActivityResult below. A tap on the branch field
                // opens the picker instead of editing text.
                startActivityForResult(new Intent(FillDetailsActivity.this, SelectBranchActivity.class), 1);
                break;
            case R.id.bt_save:
                // Only name and mobile are required. Name is checked first, so an empty name hides
                // a missing mobile until the name is filled.
                if (etName.getText().toString().trim().equals("")) {
                    etName.setError("Enter name");
                } else if (etMobile.getText().toString().trim().equals("")) {
                    etMobile.setError("Enter mobile number");
                } else {
                    VolleyApi.getInstance().updateProfile(FillDetailsActivity.this, FillDetailsActivity.this,
                            etName.getText().toString().trim(),
                            etEmail.getText().toString().trim(),
                            etMobile.getText().toString().trim(),
                            etAlternate.getText().toString().trim(),
                            etAadhar.getText().toString().trim(),
                            etGender.getText().toString().trim(),
                            branchId);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data keeps the previous branchId and text.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            branchId = data.getStringExtra("branch_id");
            etBranch.setText(data.getStringExtra("branch_name"));
        }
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
            // The reply's first "msg" object carries the status, compared as the string "200".
            JSONObject msg = new JSONObject(obj).getJSONArray("msg").getJSONObject(0);
            if (msg.getString("status").equals("200")) {
                // MainActivity reads the status again with the stored mobile number.
                Utility.addPreferences(this, Constants.keyUserMobileNo, etMobile.getText().toString().trim());
                // Only the mobile number is written back to preferences here. The other fields
                // stay as stored until something else refreshes them.
                setResult(RESULT_OK);
                finish();
            } else {
                // On a non-200 status the form stays open with the server message, so the driver
                // can correct it and save again.
                Utility.showToast(this, msg.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utility.showToast(this, getString(R.string.somethingError));
        }
    }

    @Override
    public void _onResponseError(Throwable e) {
        Utility.showToast(this, getString(R.string.somethingError));
    }
}
