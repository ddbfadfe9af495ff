/*
 * Feeds a RecyclerView with wallet log rows mixed with title rows and asks for more data as the
 * user scrolls to the end. The constructor stores the list in a static field used by all binding
 * and attaches a scroll listener that calls the OnLoadMoreListener and sets isLoading. The caller
 * must append rows and call setLoaded before another load can fire.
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
import siddharth.com.schooldriverapp.fragment.wallet_history_all;

public class walletlogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_TITLE = 1;
    boolean isLoading;
    private int visibleThreshold = 10;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    /**
     * Static, so it is shared by every instance: constructing a second adapter replaces the list
     * the first one binds and counts from.
     */
    public static List<walletlogObject> dataItem;
    private LayoutInflater inflater;
    private Context mContext;

    public walletlogAdapter(RecyclerView walletRecyclerView, Context mContext, final List<walletlogObject> dataItem, final long totalrecords) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        walletlogAdapter.dataItem = dataItem;
        // The RecyclerView must already have a LinearLayoutManager (or subclass) set; another
        // manager type makes this cast throw.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) walletRecyclerView.getLayoutManager();

        walletRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                Log.e("totalItemCount", "" + totalItemCount);

                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Loads only when idle, when the last visible position is the last loaded index,
                // and when that index is not the final one, totalrecords-1 plus
                // wallet_history_all.monyearcount. With totalrecords 25 and monyearcount 3 the end
                // is 27: 20 rows with last visible 19 fires a load, 28 rows with last visible 27
                // does not. This reads the list passed to the constructor, not the static field.
                if (!isLoading && lastVisibleItem == dataItem.size() - 1 && lastVisibleItem !=(totalrecords-1+wallet_history_all.monyearcount)) {
                    Log.e("total",""+totalrecords);
                    Log.e("Dataitem size",""+dataItem.size());
                    Log.e("Last visible",""+lastVisibleItem);
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so without a later setLoaded call no
                    // further loads fire.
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
        Log.e("walletadapter", "testok");
        if (holder instanceof walletlogViewHolders) {
            Log.e("walletadapter", "testok");
            walletlogViewHolders recyclerViewHolder = (walletlogViewHolders) holder;
            walletlogObject wobj = dataItem.get(position);
            // Credit and debit rows differ only in label and icon; date and amount are filled the
            // same way below.
            if (wobj.isIs_credit()) {
                recyclerViewHolder.msg1.setText("Added to Wallet");
                recyclerViewHolder.type.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.caba_wallet));
            } else {
                recyclerViewHolder.msg1.setText("Metro Rides");
                recyclerViewHolder.type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_cabmoney));
            }

            recyclerViewHolder.msg2.setText(wobj.getDatetime());
            recyclerViewHolder.cost.setText(mContext.getResources().getString(R.string.currency) + wobj.getAmount());
        } else {
            // Any holder that is not a walletlogViewHolders is treated as a title, and its text
            // comes from the entry's amount field.
            TitleViewHolder recyclerViewHolder = (TitleViewHolder) holder;
            final walletlogObject obj = dataItem.get(position);
            recyclerViewHolder.title.setText(obj.getAmount());
        }
    }


    @Override
    public int getItemCount() {
        return dataItem.size();
    }

    /**
     * The type chosen here decides which holder onCreateViewHolder builds, and onBindViewHolder
     * branches on that holder's class, so a null datetime sends a row down the title path at both
     * steps.
     */
    @Override
    public int getItemViewType(int position) {
        walletlogObject obj = dataItem.get(position);
        // entries without a date are section titles
        return obj.getDatetime()==null ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e("justtest", "justtest");
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_walletlog, parent, false);
            holder = new walletlogViewHolders(v, this, dataItem);
        } else if (viewType == VIEW_TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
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
