/*
 * Paging RecyclerView adapter for ride rows, with a second row type, a progress row, for null
 * entries. The constructor puts a scroll listener on the RecyclerView. Once the last list entry is
 * visible and fewer than totalrecords rows are shown, the listener calls the load-more listener
 * once. isLoading then blocks further calls until the caller invokes setLoaded. The caller owns
 * the list, adds and removes the null placeholder, and notifies the adapter.
 */
package siddharth.com.schooldriverapp.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.util.List;

import siddharth.com.schooldriverapp.OnLoadMoreListener;
import siddharth.com.schooldriverapp.R;

/**
 * Row data comes from dataItem; ride rows also load a vehicle icon and a driver photo with
 * Picasso.
 */
public class yourrideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;
    boolean isLoading;
    /**
     * Static, so each new adapter replaces the list that every instance reads.
     */
    public static List<yourrideObject> dataItem;
    private OnLoadMoreListener onLoadMoreListener;
    private Context mContext;
    private LayoutInflater inflater;

    public yourrideAdapter(final RecyclerView yourriderecyclerview, Context c, List<yourrideObject> dataItem, final long totalrecords) {
        this.mContext = c;
        inflater = LayoutInflater.from(c);
        this.dataItem = dataItem;

        // The RecyclerView must already have a LinearLayoutManager set before this adapter is
        // created.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) yourriderecyclerview.getLayoutManager();
        yourriderecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                Log.e("totalItemCount", String.valueOf(totalItemCount));
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Load more once the last loaded item is visible and not all records are shown yet
                if (!isLoading && (lastVisibleItem == dataItem.size() - 1)) {
                    // For example, with totalrecords 25 and the first 10 rows at positions 0-9,
                    // position 9 is visible, 9 != 24, and a load starts; once position 24 shows,
                    // paging stops.
                    if (lastVisibleItem != totalrecords - 1) {
                        Log.e("total", String.valueOf(totalrecords));
                        Log.e("Dataitem size", String.valueOf(dataItem.size()));
                        Log.e("Last visible", String.valueOf(lastVisibleItem));
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set after the listener returns, so scrolling during the load does not
                        // trigger a second request.
                        isLoading = true;
                    }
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
        if (holder instanceof yourridesViewHolders) {
            yourrideObject c = dataItem.get(position);

            yourridesViewHolders holder1 = (yourridesViewHolders) holder;

            // Micro rides get the micro icon; Mini and any other vehicle get the mini icon. The
            // vehicle must not be null.
            if (c.getVehicle().equalsIgnoreCase("Mini")) {
                Picasso.get().load("http://schoolvan.example/school_van_webservice/application/photo/mini.png").into(holder1.type);
            }else if (c.getVehicle().equalsIgnoreCase("Micro")) {
                Picasso.get().load("http://schoolvan.example/school_van_webservice/application/photo/micro.png").into(holder1.type);
            } else {
                Picasso.get().load("http://schoolvan.example/school_van_webservice/application/photo/mini.png").into(holder1.type);
            }
            holder1.datetime.setText(c.getStart_time());
            holder1.crn.setText(c.getVehicle()+" . CRN "+c.getCrn());
            holder1.pickup.setText(c.getSource());
            holder1.drop.setText(c.getDestination());
            // Ongoing rides show "Ongoing"; otherwise an empty amount shows "Canceled" and any
            // other amount gets a rupee sign.
            if(c.isOngoing()){
                holder1.cost.setText("Ongoing");
            }else{
                if (c.getRideamount().equalsIgnoreCase("")) {
                    holder1.cost.setText("Canceled");
                } else {
                    holder1.cost.setText("\u20b9 " + c.getRideamount());
                }
            }
            // The stored photo path is appended to the web service's base address.
            Picasso.get().load("http://schoolvan.example/school_van_webservice/" + c.getDriverphoto()).into(holder1.driverpic);


        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return dataItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder the activity adds while a page loads.
        return dataItem.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other view type; getItemViewType only returns 0 or 1.
        RecyclerView.ViewHolder holder = null;
        View v;
        Log.e("justtest", "justtest");
        if (viewType == VIEW_TYPE_ITEM) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yourrides, parent, false);
            // The holder gets the same list, so a tap reads the ride at its current position.
            holder = new yourridesViewHolders(v, this, dataItem);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    /**
     * Row holding only an indeterminate progress bar.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
