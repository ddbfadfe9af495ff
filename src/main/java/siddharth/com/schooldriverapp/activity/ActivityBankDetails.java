/*
 * Loads the driver's saved bank account through VolleyApi and shows it in a read-only card, or
 * shows an entry form when no record can be read. The user fills in or edits the account number,
 * IFSC and recipient name and submits them. The fetch and the save report back to the same
 * listener methods, so the flag field records which request was sent last and _onNext parses the
 * reply to match. Tapping edit copies the fetched values into the form and switches the save to
 * update mode with the stored id. After a successful save the activity starts a new copy of
 * itself, which fetches the record again.
 */
package siddharth.com.schooldriverapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.VolleyApi;

public class ActivityBankDetails extends AppCompatActivity implements VolleyApi.ResponseListener {


    EditText etAccountNo, etReAccountNo, etIFSC, etName;
    /**
     * 0 means _onNext reads a bank-details fetch reply, and 1 means it reads the result of a save
     * sent by insert().
     */
    int flag = 0;
    LinearLayout getDetailLayout;
    CardView details;
    TextView submit, name, account, ifsc, status;
    ImageView edit;
    /**
     * Only setData sets this to true; insert() then sends mode 1 with the fetched id instead of
     * mode 0 with an empty id.
     */
    boolean isEdit;
    /**
     * These hold the last record parsed in _onNext case 0; id stays empty when no record was
     * parsed.
     */
    String strIfsc, strAccount, strName, id = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById();
        // The reply to this fetch is parsed in _onNext under flag 0.
        VolleyApi.getInstance().getBankDetails(ActivityBankDetails.this, ActivityBankDetails.this);
        flag = 0;
    }

    private void findViewById() {
        etAccountNo = (EditText) findViewById(R.id.etAccountNo);
        details = (CardView) findViewById(R.id.details);
        etReAccountNo = (EditText) findViewById(R.id.etReAccountNo);
        etIFSC = (EditText) findViewById(R.id.etIFSC);
        etName = (EditText) findViewById(R.id.etName);
        status = (TextView) findViewById(R.id.tvStatus);
        submit = (TextView) findViewById(R.id.tv_save);
        name = (TextView) findViewById(R.id.tvName);
        account = (TextView) findViewById(R.id.tvAccountNo);
        ifsc = (TextView) findViewById(R.id.tvIfsc);
        getDetailLayout = (LinearLayout) findViewById(R.id.getDetailLayout);
        edit = (ImageView) findViewById(R.id.edit);

        // Hides the card and shows the form, prefilled from the fetched record and set to update
        // mode.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                details.setVisibility(View.GONE);
                getDetailLayout.setVisibility(View.VISIBLE);
                setData();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A save is sent only when all four fields pass validation and both account
                // numbers match after trimming, ignoring case; on a mismatch the error appears on
                // the first account field and nothing is sent.
                if (checkValidation()) {
                    if (etAccountNo.getText().toString().trim().equalsIgnoreCase(etReAccountNo.getText().toString().trim()))
                        insert();
                    else
                        etAccountNo.setError("Re-Account No Not Match");
                }
            }
        });
    }

    /**
     * strAccount goes into both account fields, so the match check passes unless the user changes
     * one of them.
     */
    private void setData() {
        etAccountNo.setText(strAccount);
        etReAccountNo.setText(strAccount);
        etIFSC.setText(strIfsc);
        etName.setText(strName);
        submit.setText("Update");
        isEdit = true;
    }

    private void insert() {
        // Setting flag before the request makes the reply parse as a save result, and disabling
        // submit stops a second save while this one is pending.
        flag = 1;
        submit.setEnabled(false);
        // With isEdit set, mode 1 and the fetched id go with the form values; otherwise mode 0 and
        // an empty id are sent.
        if (isEdit)
            VolleyApi.getInstance().insertBankdetailsApi(ActivityBankDetails.this,
                    ActivityBankDetails.this,
                    "" + etAccountNo.getText().toString().trim(),
                    "" + etIFSC.getText().toString().trim(),
                    "" + Utility.getPreferences(ActivityBankDetails.this, Constants.keyUserId),
                    "" + etName.getText().toString().trim(),
                    1, ""+id);
        else
            VolleyApi.getInstance().insertBankdetailsApi(ActivityBankDetails.this,
                    ActivityBankDetails.this,
                    ""+etAccountNo.getText().toString().trim(),
                    ""+etIFSC.getText().toString().trim(),
                    ""+Utility.getPreferences(ActivityBankDetails.this,Constants.keyUserId),
                    ""+etName.getText().toString().trim(),
                    0, "");
    }

    /**
     * Each of the four fields is checked, and the result is false if any one of them fails
     * Utility.hasText.
     */
    boolean checkValidation() {
        boolean ret = true;
        if (!Utility.hasText(etAccountNo)) ret = false;
        if (!Utility.hasText(etReAccountNo)) ret = false;
        if (!Utility.hasText(etIFSC)) ret = false;
        if (!Utility.hasText(etName)) ret = false;
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOp;
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            isOp = true;
        } else {
            isOp = super.onOptionsItemSelected(item);
        }
        return isOp;
    }

    @Override
    public void _onResponseError(Throwable e) {
        Utility.showToast(ActivityBankDetails.this, getResources().getString(R.string.somethingError));
        // A request error turns submit back on so the user can try the save again.
        submit.setEnabled(true);
    }

    @Override
    public void _onNext(String obj) {

        switch (flag) {
            case 0:
                try {
                    // A missing "bank" key or malformed JSON throws and jumps to the catch, which
                    // hides the card and shows an empty form for a new entry.
                    JSONArray jArray = new JSONObject(obj).getJSONArray("bank");
                    details.setVisibility(View.VISIBLE);
                    // With several entries, each one overwrites the fields and texts, so the last
                    // entry is shown and its id is used for an update.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        id = json_data.getString("id");
                        strIfsc = json_data.getString("ifsc");
                        strAccount = json_data.getString("account_number");
                        strName = json_data.getString("recipent_name");
                        name.setText("Recipent Name : " + strName);
                        account.setText("Account No. : " + strAccount);
                        ifsc.setText("IFSC : " + strIfsc);
                        // An active value of "0" shows red Pending and "1" shows green Approved;
                        // any other value leaves the status text unchanged.
                        if (json_data.getString("active").equalsIgnoreCase("0")) {
                            status.setText("Pending");
                            status.setTextColor(getResources().getColor(R.color.colorRed));
                        } else if (json_data.getString("active").equalsIgnoreCase("1")) {
                            status.setText("Approved");
                            status.setTextColor(getResources().getColor(R.color.colorGreen));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    details.setVisibility(View.GONE);
                    getDetailLayout.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                try {
                    // The save reply is expected as a "msg" array whose objects carry a status
                    // code and a message.
                    JSONArray jArray = new JSONObject(obj).getJSONArray("msg");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        // On status "200" the screen starts a fresh copy of itself and finishes
                        // this one, so the new copy fetches and shows the saved record.
                        if (json_data.getString("status").equalsIgnoreCase("200")) {
                            Utility.showToast(ActivityBankDetails.this, json_data.getString("msg"));
                            startActivity(new Intent(ActivityBankDetails.this, ActivityBankDetails.class));
                            finish();
                        } else {
                            Utility.showToast(ActivityBankDetails.this, json_data.getString("msg"));
                            // Submit stays disabled from insert() until a failed status, a parse
                            // error or a request error turns it back on.
                            submit.setEnabled(true);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed shows a generic error and turns submit back
                    // on.
                    Utility.showToast(ActivityBankDetails.this, getResources().getString(R.string.somethingError));
                    submit.setEnabled(true);
                }
                break;

        }
    }
}
