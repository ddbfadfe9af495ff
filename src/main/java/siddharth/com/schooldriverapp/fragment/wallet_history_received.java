/*
 * Shows a driver's wallet transactions as a paged list with a header row before each run of
 * entries from the same month. onCreateView loads the driver id from preferences and creates the
 * view list and both data lists, so get_log can only run after it. get_log counts all
 * transactions, builds the adapter with that count, loads the newest ten by key, and registers a
 * load-more callback that fetches older pages ending at the last shown key. Both loaders fill a
 * scratch list, reverse it and copy it into the shown list, adding month headers through the
 * shared monyeartemp. The host activity must implement the interaction listener or attaching
 * fails.
 */
package siddharth.com.schooldriverapp.fragment;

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
import siddharth.com.schooldriverapp.model.app_model.walletlogObject;
import siddharth.com.schooldriverapp.model.app_model.walletlogReceivedAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link wallet_history_received.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link wallet_history_received#newInstance} factory method to
 * create an instance of this fragment.
 */
public class wallet_history_received extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two arguments for onCreate to read back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity cast in onAttach and cleared in onDetach, so it is non-null only while
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    RecyclerView history_log;
    walletlogReceivedAdapter walletadp;
    String uid;
    /**
     * walletlogslist backs the adapter and holds headers and transactions; walletlogslisttemp is a
     * per-page scratch list that is cleared after each copy.
     */
    List<walletlogObject> walletlogslist,walletlogslisttemp;
    String key;
    walletlogObject wobject=null;
    /**
     * Static, so the count of month headers added is shared by every instance of this fragment;
     * the first-page load resets it to zero.
     */
    public static int monyearcount=0;
    /**
     * Total number of transactions under the wallet node, passed to the adapter when it is built.
     */
    long walletlogchilds;
    /**
     * Month-and-year key of the most recent header; a new header is added only when an entry's key
     * differs from it.
     */
    String monyeartemp;

    public wallet_history_received() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment wallet_history_received.
     */
    public static wallet_history_received newInstance(String param1, String param2) {
        // Arguments go into a Bundle rather than fields, because the framework keeps fragment
        // arguments when it recreates the fragment.
        wallet_history_received fragment = new wallet_history_received();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_wallet_history_received, container, false);
        // The driver id read here is the node under Users/Drivers that every query in get_log
        // reads from.
        uid = Utility.getPreferences(getActivity().getApplicationContext(), Constants.keyUseFireBaserId);
        history_log=(RecyclerView)v.findViewById(R.id.wallethistory_recyclerview);
        walletlogslist=new ArrayList<>();
        walletlogslisttemp=new ArrayList<>();
        return v;
    }
    /**
     * Needs onCreateView to have run first, because it uses uid, history_log and both lists
     * without null checks.
     */
    public void get_log(){
        Query q= FirebaseDatabase.getInstance()
                .getReference("Users")
                .child("Drivers")
                .child(uid)
                .child("wallet")
                .child("all");
        q.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // The count is read before any page is fetched, so the adapter knows the full
                // total from the start.
                walletlogchilds=dataSnapshot.getChildrenCount();
                walletadp=new walletlogReceivedAdapter(history_log,getContext(),walletlogslist,walletlogchilds);
                history_log.setAdapter(walletadp);

                // Registered before the first page is requested, so scrolling can trigger older
                // pages once that page has loaded.
                walletadp.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // The last shown entry supplies the key that anchors the next, older page.
                        walletlogObject wobj=walletlogslist.get(walletlogslist.size() - 1);

                        Query walletlog= FirebaseDatabase.getInstance()
                                .getReference("Users")
                                .child("Drivers")
                                .child(uid)
                                .child("wallet")
                                .child("all").orderByKey().endAt(wobj.getTransaction_key()).limitToLast(11);
                        walletlog.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The current last entry is dropped before the new page is
                                // appended, and the adapter is told about the removal at its old
                                // position.
                                walletlogslist.remove(walletlogslist.size() - 1);
                                walletadp.notifyItemRemoved(walletlogslist.size());

                                if(dataSnapshot.exists()){

                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        key = postSnapshot.getKey();
                                        if(postSnapshot.exists())
                                        {
                                            // Each child is read with getValue().toString(), so
                                            // every transaction needs transaction_type, amount,
                                            // datetime and transaction_id; any type other than
                                            // credit, compared without case, builds the entry with
                                            // false.
                                            if(postSnapshot.child("transaction_type").getValue().toString().equalsIgnoreCase("credit")) {
                                                wobject = new walletlogObject(postSnapshot.child("amount").getValue().toString(), postSnapshot.child("datetime").getValue().toString(), postSnapshot.child("transaction_id").getValue().toString(), key, true);
                                            }
                                            else
                                            {
                                                wobject = new walletlogObject(postSnapshot.child("amount").getValue().toString(), postSnapshot.child("datetime").getValue().toString(), postSnapshot.child("transaction_id").getValue().toString(), key, false);
                                            }


                                            walletlogslisttemp.add(wobject);

                                        }
                                    }
                                    // Children arrive in ascending key order, so reversing puts
                                    // the highest key first, which matches the first page.
                                    Collections.reverse(walletlogslisttemp);
                                    //Display to Recyler, with a month header whenever the month changes
                                    for(int i=0;i<walletlogslisttemp.size();i++)
                                    {
                                        walletlogObject wobj=walletlogslisttemp.get(i);
                                        String[] datetimeparts = wobj.getDatetime().split(" ");
                                        String[] dateparts = datetimeparts[0].split("-");
                                        // For a date part "aa-bb-cccc", the key is "bb" plus
                                        // "cccc", so two entries share a header only when both the
                                        // second and third fields match.
                                        String monyear = dateparts[1]+dateparts[2];
                                        Log.e("wallet mnyear",monyear);
                                        // monyeartemp is not reset here, so a page that continues
                                        // the month of the previous page gets no duplicate header.
                                        if (!monyear.equalsIgnoreCase(monyeartemp)) {
                                            // A header row carries the month name and year as its
                                            // first field, null datetime, id and key, and the flag
                                            // true.
                                            wobject = new walletlogObject(Utility.getMonthName(datetimeparts[0])+", "+dateparts[2], null, null, null, true);
                                            walletlogslist.add(wobject);
                                            walletadp.notifyDataSetChanged();
                                            monyeartemp=monyear;
                                            monyearcount++;
                                        }
                                        walletlogslist.add(walletlogslisttemp.get(i));

                                    }
                                    walletlogslisttemp.clear();
                                    walletadp.notifyDataSetChanged();
                                    // setLoaded lets the adapter fire onLoadMore again; it is also
                                    // called on cancellation so paging is not left blocked.
                                    walletadp.setLoaded();

                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                walletadp.setLoaded();
                            }
                        });
                    }
                });
                Query walletlog= FirebaseDatabase.getInstance()
                        .getReference("Users")
                        .child("Drivers")
                        .child(uid)
                        .child("wallet")
                        .child("all").orderByKey().limitToLast(10);
                walletlog.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // The shown list, scratch list and header state are reset only when
                            // data exists; an empty node leaves the adapter with the empty list it
                            // was built on.
                            walletlogslist.clear();
                            walletlogslisttemp.clear();
                            monyearcount=0;
                            // This zeroes the stored total, but the adapter already received the
                            // count when it was built above.
                            walletlogchilds=0;
                            // An empty key guarantees the first entry always gets a header.
                            monyeartemp="";

                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                key = postSnapshot.getKey();
                                if(postSnapshot.exists())
                                {
                                    if(postSnapshot.child("transaction_type").getValue().toString().equalsIgnoreCase("credit")) {
                                        wobject = new walletlogObject(postSnapshot.child("amount").getValue().toString(), postSnapshot.child("datetime").getValue().toString(), postSnapshot.child("transaction_id").getValue().toString(), key, true);
                                    }
                                    else
                                    {
                                        wobject = new walletlogObject(postSnapshot.child("amount").getValue().toString(), postSnapshot.child("datetime").getValue().toString(), postSnapshot.child("transaction_id").getValue().toString(), key, false);
                                    }


                                    walletlogslisttemp.add(wobject);

                                }
                            }
                            // Same reversal and header pass as the paging callback, so both paths
                            // give the same layout.
                            Collections.reverse(walletlogslisttemp);
                            //Display to Recyler, with a month header whenever the month changes
                            for(int i=0;i<walletlogslisttemp.size();i++)
                            {
                                walletlogObject wobj=walletlogslisttemp.get(i);
                                String[] datetimeparts = wobj.getDatetime().split(" ");
                                String[] dateparts = datetimeparts[0].split("-");
                                String monyear = dateparts[1]+dateparts[2];
                                if (!monyear.equalsIgnoreCase(monyeartemp)) {
                                    wobject = new walletlogObject(Utility.getMonthName(datetimeparts[0])+", "+dateparts[2], null, null, null, true);
                                    walletlogslist.add(wobject);
                                    walletadp.notifyDataSetChanged();
                                    monyeartemp=monyear;
                                    monyearcount++;
                                }
                                walletlogslist.add(walletlogslisttemp.get(i));

                            }
                            walletlogslisttemp.clear();
                            walletadp.notifyDataSetChanged();
                            walletadp.setLoaded();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Forwards the uri to the host only while it is attached; when detached, the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here makes a host that lacks the interface fail as soon as it attaches, not
        // later on a button press.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
