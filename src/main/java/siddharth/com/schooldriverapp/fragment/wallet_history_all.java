/*
 * Shows the driver's wallet transactions newest first, grouped under month headers, and loads
 * further pages when the adapter requests them. get_log counts the children of the driver's
 * wallet/all node. With none, it alerts; otherwise it creates the adapter, registers a load-more
 * callback and fetches the newest ten keys. Every page is handled the same way: records are
 * collected into walletlogslisttemp, reversed, and merged into walletlogslist. A header row is
 * inserted whenever the month and year differ from monyeartemp. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package siddharth.com.schooldriverapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.OnLoadMoreListener;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.model.app_model.walletlogAdapter;
import siddharth.com.schooldriverapp.model.app_model.walletlogObject;

/**
 * Activities that contain this fragment must implement the
 * {@link wallet_history_all.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class wallet_history_all extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String uid;
    private String mParam1;
    private String mParam2;
    String key;
    RecyclerView history_log;
    walletlogAdapter walletadp;
    /**
     * walletlogslist is what the adapter shows, with headers and transactions mixed.
     * walletlogslisttemp is a scratch list for one fetched page and is cleared after every merge.
     */
    List<walletlogObject> walletlogslist,walletlogslisttemp;
    /**
     * The total number of transactions under wallet/all, counted once in get_log and passed to the
     * adapter.
     */
    long walletlogchilds;
    /**
     * A shared slot reused for each transaction or header row before it is added to a list.
     */
    walletlogObject wobject = null;
    /**
     * Holds the month-plus-year key of the last header added. It carries over between pages, so a
     * page that continues the same month adds no second header.
     */
    String monyeartemp;
    private Dialog progress_spinner;
    /**
     * Static, so the header count is shared by every instance of this fragment. It is only ever
     * incremented and never reset.
     */
    public static int monyearcount =0;
    private OnFragmentInteractionListener mListener;

    public wallet_history_all() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment wallet_history_all.
     */
    public static wallet_history_all newInstance(String param1, String param2) {
        // Storing the values as arguments lets onCreate read them back, even when the system
        // recreates the fragment.
        wallet_history_all fragment = new wallet_history_all();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, so both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_wallet_history_all, container, false);
        // The driver's Firebase user id from preferences forms every wallet query path, so it must
        // be set before get_log runs.
        uid= Utility.getPreferences(getActivity().getApplicationContext(), Constants.keyUseFireBaserId);
        history_log = (RecyclerView) v.findViewById(R.id.wallethistory_recyclerview);
        walletlogslist = new ArrayList<walletlogObject>();
        walletlogslisttemp = new ArrayList<walletlogObject>();
        // A new list starts with no month seen yet, so its first entry gets a header.
        monyeartemp = null;
        // The spinner is dismissed when the first page merges, when the count or first-page read
        // is cancelled, or when no history is found.
        progress_spinner = Utility.LoadingSpinner(getContext());
        progress_spinner.show();
        // A NullPointerException raised while get_log sets up its query is caught, so the view is
        // still returned. Exceptions inside the later callbacks are outside this try.
        try {
            get_log();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return v;
    }
    /**
     * A first read counts all wallet entries and decides between the empty-history alert and the
     * paged list. The queries inside it use the lists and adapter set up in onCreateView.
     */
    private void get_log(){
        Query q = FirebaseDatabase.getInstance()
                .getReference("Users")
                .child("Drivers")
                .child(uid)
                .child("wallet")
                .child("all");
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                walletlogchilds = dataSnapshot.getChildrenCount();
                if(walletlogchilds>0)
                {
                    // The adapter receives the RecyclerView, the shared display list and the total
                    // count.
                    walletadp = new walletlogAdapter(history_log,getContext(),walletlogslist,walletlogchilds);
                    history_log.setAdapter(walletadp);
                    walletadp.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // The key of the current last entry in walletlogslist sets the bound
                            // of the next page.
                            walletlogObject wobj = walletlogslist.get(walletlogslist.size()-1);
                            // Keys sort ascending, so endAt(last key) with limitToLast(11) returns
                            // that key plus up to ten older ones. With keys k1 to k30 and k21
                            // shown last, the query returns k11 through k21.
                            Query walletlog = FirebaseDatabase.getInstance().getReference("Users").child("Drivers").child(uid).child("wallet").child("all").orderByKey().endAt(wobj.getTransaction_key()).limitToLast(11);
                            walletlog.addListenerForSingleValueEvent(
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                            // The boundary entry read in onLoadMore is removed
                                            // here because it comes back as the newest record of
                                            // this page. That keeps it from being listed twice.
                                            // monyeartemp still holds its month, so re-adding it
                                            // creates no extra header.
                                            walletlogslist.remove(walletlogslist.size() - 1);
                                            walletadp.notifyItemRemoved(walletlogslist.size());
                                            // An empty result skips the merge, setLoaded and the
                                            // spinner dismissal.
                                            if(dataSnapshot.exists())
                                            {
                                                for(DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                                    key = postSnapshot.getKey();
                                                    if(postSnapshot.exists()){
                                                        // A transaction_type of "credit", in any letter
                                                        // case, sets the flag to true; every other value
                                                        // sets it to false.
                                                        if(postSnapshot.child("transaction_type").getValue().toString().equalsIgnoreCase("credit"))
                                                        {
                                                            wobject = new walletlogObject(postSnapshot.child("amount").getValue().toString(),postSnapshot.child("datetime").getValue().toString(),postSnapshot.child("transaction_id").getValue().toString(),key,true);
                                                        }
                                                        else {
                                                            wobject = new walletlogObject(postSnapshot.child("amount").getValue().toString(),postSnapshot.child("datetime").getValue().toString(),postSnapshot.child("transaction_id").getValue().toString(),key,false);
                                                        }
                                                        walletlogslisttemp.add(wobject);
                                                    }
                                                }
                                                // Firebase returns keys oldest first, and reversing
                                                // puts the page newest first, matching the list's
                                                // top-to-bottom order.
                                                Collections.reverse(walletlogslisttemp);
                                                // Insert a month header whenever the month/year changes
                                                for (int i = 0; i < walletlogslisttemp.size(); i++) {

                                                    walletlogObject wobj = walletlogslisttemp.get(i);
                                                    // The date is taken as the part before the first
                                                    // space, split on hyphens. For "DD-MM-YYYY time",
                                                    // monyear is MM followed by YYYY, and dateparts[2]
                                                    // is the year used in the header text.
                                                    String datetimeparts[] = wobj.getDatetime().split(" ");
                                                    String dateparts[] = datetimeparts[0].split("-");
                                                    String monyear = dateparts[1] + dateparts[2];
                                                    Log.e("wallet mnyear", monyear);
                                                    if (!monyear.equalsIgnoreCase(monyeartemp)) {
                                                        // A header row carries its label in the first
                                                        // constructor slot, null in the next three, and true
                                                        // for the flag.
                                                        wobject = new walletlogObject(Utility.getMonthName(datetimeparts[0])+", "+dateparts[2],null,null,null,true);
                                                        walletlogslist.add(wobject);
                                                        walletadp.notifyDataSetChanged();
                                                        monyeartemp = monyear;
                                                        monyearcount++;
                                                    }
                                                    // Each transaction is appended after any header it
                                                    // triggered, so a header always comes just before
                                                    // the first entry of its month.
                                                    walletlogslist.add(walletlogslisttemp.get(i));
                                                }
                                                // Clearing the scratch list stops this page's
                                                // entries from being merged again with the next
                                                // page.
                                                walletlogslisttemp.clear();
                                                walletadp.notifyDataSetChanged();
                                                walletadp.setLoaded();
                                                progress_spinner.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            // setLoaded is called here as well, so a failed page
                                            // is treated as finished just like a merged one.
                                            walletadp.setLoaded();
                                        }
                                    }
                            );

                        }
                    });
                    // The first page holds the ten highest keys, which are the newest ten entries.
                    Query walletlog = FirebaseDatabase.getInstance().getReference("Users").child("Drivers").child(uid).child("wallet").child("all").orderByKey().limitToLast(10);
                    walletlog.addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    if(dataSnapshot.exists())
                                    {
                                        for(DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                            key = postSnapshot.getKey();
                                            if(postSnapshot.exists()){
                                                if(postSnapshot.child("transaction_type").getValue().toString().equalsIgnoreCase("credit"))
                                                {
                                                    wobject = new walletlogObject(postSnapshot.child("amount").getValue().toString(),postSnapshot.child("datetime").getValue().toString(),postSnapshot.child("transaction_id").getValue().toString(),key,true);
                                                }
                                                else {
                                                    wobject = new walletlogObject(postSnapshot.child("amount").getValue().toString(),postSnapshot.child("datetime").getValue().toString(),postSnapshot.child("transaction_id").getValue().toString(),key,false);
                                                }
                                                // The first page builds rows exactly as load-more
                                                // does and fills the same scratch list.
                                                walletlogslisttemp.add(wobject);
                                            }
                                        }
                                        Collections.reverse(walletlogslisttemp);
                                        // Insert a month header whenever the month/year changes
                                        for (int i = 0; i < walletlogslisttemp.size(); i++) {

                                            walletlogObject wobj = walletlogslisttemp.get(i);
                                            String datetimeparts[] = wobj.getDatetime().split(" ");
                                            String dateparts[] = datetimeparts[0].split("-");
                                            String monyear = dateparts[1] + dateparts[2];
                                            if (!monyear.equalsIgnoreCase(monyeartemp)) {
                                                wobject = new walletlogObject(Utility.getMonthName(datetimeparts[0])+", "+dateparts[2],null,null,null,true);
                                                walletlogslist.add(wobject);
                                                walletadp.notifyDataSetChanged();
                                                monyeartemp = monyear;
                                                monyearcount++;
                                            }
                                            walletlogslist.add(walletlogslisttemp.get(i));
                                        }
                                        walletlogslisttemp.clear();
                                        walletadp.notifyDataSetChanged();
                                        walletadp.setLoaded();
                                        progress_spinner.dismiss();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // A failed first-page read only dismisses the spinner and
                                    // leaves the adapter empty.
                                    progress_spinner.dismiss();
                                }
                            }

                    );
                }else {
                    // Reached when wallet/all has no children. No adapter is set, so the list
                    // stays blank behind the alert.
                    Utility.alert(getActivity(), "Sorry no history found.");
                    progress_spinner.dismiss();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progress_spinner.dismiss();
            }
        });
    }



    /**
     * Forwards the uri only while attached, because mListener is null before onAttach and after
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // Keeps the host activity as the callback target that onButtonPressed uses.
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means the fragment no longer points at the activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
