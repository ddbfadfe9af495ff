/*
 * RecyclerView adapter that binds a list of model-package ride objects into item_yourrides rows,
 * with pickup, drop, cost, CRN and time text. The holder looks up the row's views once, and
 * onBindViewHolder fills them by position.
 */
package siddharth.com.schooldriverapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import siddharth.com.schooldriverapp.R;

public class MyRidesAdapter extends RecyclerView.Adapter<MyRidesAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<siddharth.com.schooldriverapp.model.yourrideObject> dataItem;
    /**
     * Caches the row's views so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, pickup,drop,dateTime,crn,cost;
        public ImageView photo,type;
        public LinearLayout linearLayout;


        public MyViewHolder(View view) {
            super(view);

            pickup=(TextView) view.findViewById(R.id.pickup);
            drop=(TextView) view.findViewById(R.id.drop);
            dateTime=(TextView)view.findViewById(R.id.dateTime);
            crn=(TextView)view.findViewById(R.id.crn);
            cost=(TextView)view.findViewById(R.id.cost);
            photo=(ImageView)view.findViewById(R.id.driverpic);
            type=(ImageView)view.findViewById(R.id.type);
        }
    }

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    public MyRidesAdapter(Context c,ArrayList<siddharth.com.schooldriverapp.model.yourrideObject> dataItem) {
        this.mContext = c;
        inflater = LayoutInflater.from(c);
        this.dataItem=dataItem;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        siddharth.com.schooldriverapp.model.yourrideObject c = dataItem.get(position);
        holder.pickup.setText("Pickup : "+c.getSource());
        holder.drop.setText("Drop : "+c.getDestination());
        // Concatenating with an empty string turns the amount into text whatever its type.
        holder.cost.setText(""+c.getRideamount());
        holder.crn.setText("CRN "+c.getCrn());
        holder.dateTime.setText(c.getStart_time());
    }

    @Override
    public int getItemCount() {
        return dataItem.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated from the parent's context with attachToRoot false, because
        // RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_yourrides, parent, false);

        return new MyViewHolder(v);
    }
}
