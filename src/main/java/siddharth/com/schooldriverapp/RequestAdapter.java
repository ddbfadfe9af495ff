/*
 * Binds each ResponseRequestData row to an item_request view and lets the driver accept or reject
 * a request, or dial the requester. The accept and cancel buttons send status "2" or "3" for the
 * row's id through VolleyApi, with this adapter as listener. The reply reaches _onNext, which
 * toasts each message and calls RequestActivity.iniData to refetch the list. mContext must
 * therefore be a RequestActivity, since changeStatus and _onNext cast it.
 */
package siddharth.com.schooldriverapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import siddharth.com.schooldriverapp.model.app_model.ResponseRequestData;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder>
        implements VolleyApi.ResponseListener {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<ResponseRequestData> dataItem;

    /**
     * Looks up the row's views once; the panel holding accept and cancel starts hidden, and
     * onBindViewHolder decides whether to show it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView drop, pickup, name, waiting;
        public ImageView call, pic;
        public LinearLayout action;
        public Button cancel, accept;

        public MyViewHolder(View view) {

            super(view);
            drop = (TextView) view.findViewById(R.id.drop);
            pickup = (TextView) view.findViewById(R.id.pickup);
            name = (TextView) view.findViewById(R.id.name);
            call = (ImageView) view.findViewById(R.id.call);
            cancel = (Button) view.findViewById(R.id.btCancel);
            accept = (Button) view.findViewById(R.id.btAccept);
            pic = (ImageView) view.findViewById(R.id.photo);
            action = (LinearLayout) view.findViewById(R.id.action);
            waiting = (TextView) view.findViewById(R.id.tvWaiting);

            action.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so RequestActivity's clears and refills
     * show up in getItemCount.
     */
    public RequestAdapter(Context context, ArrayList<ResponseRequestData> dataItem) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.dataItem = dataItem;

    }

    @Override
    public void _onResponseError(Throwable e) {

    }

    @Override
    public void _onNext(String obj) {

        try {
            JSONObject reply = new JSONObject(obj);

            // Here "msg" is an array of entries, each carrying its own status and message text.
            JSONArray jArray = reply.getJSONArray("msg");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                // Both branches toast the entry's msg and reload the list; only the order differs,
                // with status "200" toasting first. A reply with several entries triggers one
                // reload per entry.
                if (json_data.getString("status").equalsIgnoreCase("200")) {
                    Utility.showToast(((RequestActivity) mContext), json_data.getString("msg"));

                    ((RequestActivity) mContext).iniData();

                } else {
                    ((RequestActivity) mContext).iniData();
                    Utility.showToast(((RequestActivity) mContext), json_data.getString("msg"));
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ResponseRequestData c = dataItem.get(position);

        holder.drop.setText("" + c.getSchool_name());
        holder.pickup.setText("");
        holder.name.setText(c.getName());
        // Status "Accept" or "Reject", in any case, hides the buttons and shows a fixed note; any
        // other status shows the buttons. Every branch sets both visibilities, so a recycled view
        // never keeps the state of its previous row.
        if (c.getStatus().equalsIgnoreCase("Accept")) {
            holder.waiting.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.GONE);
            holder.waiting.setText("Waiting For Student Details");
        } else if (c.getStatus().equalsIgnoreCase("Reject")) {
            holder.waiting.setVisibility(View.VISIBLE);
            holder.action.setVisibility(View.GONE);
            holder.waiting.setText("You Rejected");
        } else {
            holder.action.setVisibility(View.VISIBLE);
            holder.waiting.setVisibility(View.GONE);
        }


        // Listeners are set on every bind and capture this row's item c, replacing those left from
        // the view's previous row.
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = v.getContext();
                Utility.openDialerPaidWithNumber(context, c.getMobile());
            }
        });

        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeStatus(c.getId(), "2");
            }
        });
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeStatus(c.getId(), "3");
            }
        });

    }

    /**
     * Casts mContext to RequestActivity for the call and passes this adapter as listener, so the
     * reply lands in _onNext.
     */
    private void changeStatus(String id, String satus) {

        VolleyApi.getInstance().changeStatus(((RequestActivity) mContext), this, id, satus);

    }

    @Override
    public int getItemCount() {
        return dataItem.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, while attachToRoot is false because RecyclerView adds
        // the view itself.
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request,
                        parent, false);
        return new MyViewHolder(v);
    }
}
