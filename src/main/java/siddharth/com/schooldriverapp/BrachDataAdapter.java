/*
 * Shows branches in a RecyclerView and returns the tapped one to the screen that opened the list.
 * The adapter reads the caller's list directly, inflates the given row layout for each holder, and
 * binds the branch name and city. Each row's click listener builds the result intent and closes
 * the hosting activity. The result therefore only reaches a caller that started that activity for
 * a result.
 */
package siddharth.com.schooldriverapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import siddharth.com.schooldriverapp.model.app_model.ResponseBranchData;

/**
 * Lists branches with the given row layout (tv_name, tv_sub_name). A tap hands the branch back to
 * the activity that opened the list: RESULT_OK with the extras "branch_id" and "branch_name",
 * then the list activity finishes.
 */
public class BrachDataAdapter extends RecyclerView.Adapter<BrachDataAdapter.MyViewHolder> {

    private ArrayList<ResponseBranchData> dataItem;
    private int layout;
    /**
     * The activity that gets the result and is finished on a tap; the adapter holds it for as long
     * as the adapter lives.
     */
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, tv_sub_name;

        public MyViewHolder(View view) {
            super(view);
            // Looked up once per holder and reused when rows are recycled. Both ids must exist in
            // the layout given to the constructor, or setText fails with a NullPointerException.
            name = (TextView) view.findViewById(R.id.tv_name);
            tv_sub_name = (TextView) view.findViewById(R.id.tv_sub_name);
        }
    }

    /**
     * The list is kept by reference, so the caller's filtering shows after notifyDataSetChanged.
     * The int and boolean arguments are not used.
     */
    public BrachDataAdapter(ArrayList<ResponseBranchData> dataItem, int type, int layout, boolean flag, Activity activity) {
        this.dataItem = dataItem;
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the row layout's own LayoutParams apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured as final so the listener below returns this row's branch. Each later bind of
        // the holder replaces the listener with one for the new row.
        final ResponseBranchData c = dataItem.get(position);
        holder.name.setText(c.getBranch_name());
        holder.tv_sub_name.setText(c.getCity());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("branch_id", c.getId());
                intent.putExtra("branch_name", c.getBranch_name());
                // setResult comes before finish so the result goes out with the closing activity.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataItem.size();
    }
}
