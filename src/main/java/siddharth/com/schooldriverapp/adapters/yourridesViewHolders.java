/*
 * Holds one ride row's views and opens the ride details screen when the row is tapped. The tapped
 * position is looked up in the same list the adapter binds, and the ride id, CRN, start time and a
 * canceled flag are passed as extras.
 */
package siddharth.com.schooldriverapp.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import siddharth.com.schooldriverapp.MyApplication;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.your_ridedetails;

public class yourridesViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView pickup, drop, crn, datetime, cost;
    public ImageView type, driverpic;
    RecyclerView.Adapter adapter;
    List<yourrideObject> dItem;

    public yourridesViewHolders(View itemView, RecyclerView.Adapter adapter, List<yourrideObject> dItem) {
        super(itemView);
        // The whole row is the tap target.
        itemView.setOnClickListener(this);
        this.adapter = adapter;
        // Shares the adapter's list, so positions match what is on screen.
        this.dItem = dItem;
        type = (ImageView) itemView.findViewById(R.id.type);
        datetime = (TextView) itemView.findViewById(R.id.dateTime);
        cost = (TextView) itemView.findViewById(R.id.cost);
        crn = (TextView) itemView.findViewById(R.id.crn);
        pickup = (TextView) itemView.findViewById(R.id.pickup);
        drop = (TextView) itemView.findViewById(R.id.drop);
        driverpic = (ImageView) itemView.findViewById(R.id.driverpic);
    }

    @Override
    public void onClick(View v) {
        // The row must have a current adapter position; otherwise this is NO_POSITION (-1), which
        // dItem.get does not accept.
        int pos = getAdapterPosition();
        yourrideObject yro = dItem.get(pos);
        Intent intent = new Intent(MyApplication.getContext(), your_ridedetails.class);
        // The activity is started from the application context, not from an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("rideid", yro.getRideid());
        intent.putExtra("crn", yro.getCrn());
        intent.putExtra("ridedate",yro.getStart_time());
        // An empty amount marks the ride as canceled ("1"); any other amount sends "0".
        if(yro.getRideamount().equalsIgnoreCase("")) {
            intent.putExtra("is_canceled", "1");
        }else{
            intent.putExtra("is_canceled", "0");
        }
        MyApplication.getContext().startActivity(intent);
    }
}
