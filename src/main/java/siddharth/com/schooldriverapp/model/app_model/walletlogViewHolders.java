/*
 * Holds the views of one wallet log entry row so the adapter can fill cost, the two message lines
 * and the type icon. The whole row is its own click listener, and a click fetches the entry at the
 * holder's adapter position from the list the adapter passed in.
 */
package siddharth.com.schooldriverapp.model.app_model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import siddharth.com.schooldriverapp.R;

public class walletlogViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView cost,msg1,msg2;
    public View mView;
    public ImageView type;
    RecyclerView.Adapter adapter;
    LinearLayout yourridesll1;
    List<walletlogObject> dItem;
    public walletlogViewHolders(View itemView, RecyclerView.Adapter adapter, List<walletlogObject> dItem){
        super(itemView);
        // Registering here makes any tap on the row call onClick below.
        itemView.setOnClickListener(this);
        this.adapter=adapter;
        this.dItem=dItem;
        mView = itemView;
        yourridesll1 = (LinearLayout) itemView.findViewById(R.id.yourridesll1);
        type = (ImageView) itemView.findViewById(R.id.type);
        cost = (TextView) itemView.findViewById(R.id.cost);
        msg1 = (TextView) itemView.findViewById(R.id.msg1);
        msg2 = (TextView) itemView.findViewById(R.id.msg2);

    }

    @Override
    public void onClick(View v) {
        // The position comes from the adapter at click time, so it follows later inserts and
        // removals in the shared list.
        int pos = getAdapterPosition();
        walletlogObject object=dItem.get(pos);
    }
}
