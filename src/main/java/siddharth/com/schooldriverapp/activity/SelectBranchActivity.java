/*
 * Shows a searchable list of branches fetched through VolleyApi. onCreate wires up the search box
 * and starts the request. _onNext parses the reply into responseBranchData, builds the adapter
 * over the separate list searchedData, and reruns the filter so that text typed while loading
 * takes effect. Each edit refills searchedData in place from the full list and tells the adapter
 * to redraw.
 */
package siddharth.com.schooldriverapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import siddharth.com.schooldriverapp.BrachDataAdapter;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.VolleyApi;
import siddharth.com.schooldriverapp.model.app_model.ResponseBranchData;

public class SelectBranchActivity extends AppCompatActivity implements TextWatcher,VolleyApi.ResponseListener {
    RecyclerView rvServices;
    EditText etSearch;
    ArrayList<ResponseBranchData> responseBranchData = new ArrayList<>();
    BrachDataAdapter brachDataAdapter;
    /**
     * The list handed to the adapter; it is changed in place rather than replaced, so the adapter
     * sees each new filter result.
     */
    ArrayList<ResponseBranchData> searchedData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pop);
        findViewById();
        VolleyApi.getInstance().getBranch(this,this);
    }

    private void findViewById() {
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        rvServices = (RecyclerView) findViewById(R.id.rv_services);
    }

    private void initUi() {
        searchedData = new ArrayList<>();
        searchedData.addAll(responseBranchData);
        brachDataAdapter = new BrachDataAdapter(searchedData, 0, R.layout.item_vehicle_name, false,this);
        rvServices.setAdapter(brachDataAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (brachDataAdapter == null) return; // list not loaded yet; _onNext applies the text
        searchedData.clear();
        // Matching is a case-insensitive substring test on branch_name, so "nor" matches "North
        // Campus"; empty text shows every branch.
        if(editable.toString().length()>0) {
            for (ResponseBranchData branch : responseBranchData) {
                if (branch.getBranch_name().toLowerCase().contains(editable.toString().toLowerCase())) {
                    searchedData.add(branch);
                }
            }
        }
        else
        {
            searchedData.addAll(responseBranchData);
        }
        brachDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void _onResponseError(Throwable e) {

    }

    @Override
    public void _onNext(String obj) {
        try {
            JSONObject jObject = new JSONObject(obj);
            // Expects an object whose "branch" array holds items with id, branch_name, city, state
            // and country. A missing key throws JSONException, which stops parsing and skips
            // initUi.
            JSONArray jArray = jObject.getJSONArray("branch");
            responseBranchData.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                responseBranchData.add(new ResponseBranchData("" + json_data.getString("id"),
                        "" + json_data.getString("branch_name"),
                        "" + json_data.getString("city"),
                        "" + json_data.getString("state"),
                        "" + json_data.getString("country"))
                );
            }
            // initUi builds a new adapter over a fresh copy of the full list on every response,
            // and the filter call after it narrows that copy to the current search text.
            initUi();
            afterTextChanged(etSearch.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
