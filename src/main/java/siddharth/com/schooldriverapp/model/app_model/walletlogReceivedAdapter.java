/*
 * Shows a list of wallet log entries mixed with title rows in a RecyclerView and asks for more
 * data when the user scrolls to the end. getItemViewType picks the row kind from each entry,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. A scroll listener
 * added in the constructor calls the OnLoadMoreListener once and then waits until setLoaded clears
 * isLoading. The list is held in a static field, so all adapter instances and their view holders
 * share it.
 */
package siddharth.com.schooldriverapp.model.app_model;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import siddharth.com.schooldriverapp.OnLoadMoreListener;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.fragment.wallet_history_received;

public class walletlogReceivedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so each new adapter replaces the list every earlier instance reads; the constructor
     * must run before any other member is used.
     */
    public static List<walletlogObject> dataItem;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_TITLE = 1;
    boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    private Context mContext;
    private LayoutInflater inflater;
    private int lastVisibleItem, totalItemCount;
    private int visibleThreshold = 10;

    public walletlogReceivedAdapter(RecyclerView walletRecyclerView, Context mContext, List<walletlogObject> dataItem, final long totalrecords) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        walletlogReceivedAdapter.dataItem = dataItem;
        // The cast requires the RecyclerView to already have a LinearLayoutManager set.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) walletRecyclerView.getLayoutManager();
        walletRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                Log.e("totalItemCount", String.valueOf(totalItemCount));
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads more only when the last visible row is the final row of the list and that
                // row is not the stop index. With totalrecords 20 and
                // wallet_history_received.monyearcount 3, the stop index is 22, so once 23 rows
                // are loaded and shown, scrolling requests nothing.
                if (!isLoading && lastVisibleItem == dataItem.size() -1 && lastVisibleItem!=(totalrecords-1)+ wallet_history_received.monyearcount) {
                    Log.e("total", String.valueOf(totalrecords));
                    Log.e("Dataitem size", String.valueOf(dataItem.size()));
                    Log.e("Last visible", String.valueOf(lastVisibleItem));
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so no later request fires until the
                    // caller calls setLoaded after appending the new rows.
                    isLoading = true;
                }
            }
        });

    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("walletadapter","testok");
        // Entry rows get a walletlogViewHolders; any other holder here is a title row.
        if (holder instanceof walletlogViewHolders) {
            Log.e("walletadapter","testok");
            final walletlogViewHolders recyclerViewHolder = (walletlogViewHolders) holder;
            walletlogObject wobj = dataItem.get(position);
            // Credit entries and debit entries differ only in their first line of text and their
            // icon.
            if(wobj.isIs_credit()){
                recyclerViewHolder.msg1.setText("Added to Wallet");
                recyclerViewHolder.type.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.caba_money));
            }else{
                recyclerViewHolder.msg1.setText("Zentro Rides");
                recyclerViewHolder.type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_cabmoney));
            }
            recyclerViewHolder.msg2.setText(wobj.getDatetime());
            // The currency string is prefixed to the amount as stored, with no number formatting.
            recyclerViewHolder.cost.setText(mContext.getResources().getString(R.string.currency)+wobj.getAmount());

        } else {

            // Title rows show the amount field as their text, since their datetime is null.
            final TitleViewHolder recyclerViewHolder = (TitleViewHolder) holder;
            walletlogObject obj = dataItem.get(position);
            recyclerViewHolder.title.setText(obj.getAmount());
        }
    }

    @Override
    public int getItemCount() {
        return dataItem.size();
    }

    @Override
    public int getItemViewType(int position) {
       // A null datetime gives VIEW_TYPE_TITLE, otherwise VIEW_TYPE_ITEM, the constants that
       // onCreateViewHolder checks.
       walletlogObject obj = dataItem.get(position);
        return obj.getDatetime() == null ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("justtest","justtest");
        RecyclerView.ViewHolder holder=null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_walletlog, parent, false);
            // The holder gets the same shared list so its click handler can look entries up by
            // position.
            holder = new walletlogViewHolders(v, this, dataItem);
        } else if (viewType == VIEW_TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_title, parent, false);
            holder = new TitleViewHolder(view);
        }
        return holder;
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
