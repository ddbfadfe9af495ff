/*
 * Shows a calendar that stops at the current moment. When the user picks a day, it starts the
 * past-ride history screen and passes that day as the "date" extra. onCreateView inflates the
 * layout and then calls findViewById, so the date listener is in place before the view is
 * returned.
 */
package siddharth.com.schooldriverapp.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;

import java.util.List;

import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.activity.past_ride_history;
import siddharth.com.schooldriverapp.adapters.MyRidesAdapter;
import siddharth.com.schooldriverapp.adapters.yourrideAdapter;
import siddharth.com.schooldriverapp.adapters.yourrideObject;

public class PastRide extends Fragment implements View.OnClickListener {
    View view;

    RecyclerView yourrides_recyclerview;
    yourrideAdapter adp;
    Button tvCalender;
    CalendarView calender;
    String tempDate;

    MyRidesAdapter MyRidesAdapter;
    List<yourrideObject> rides;
    int i;
    long ongoingchilds=0,historychilds=0;
    private Dialog progress_spinner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_your_ride, container, false);
        findViewById();
        return view;
    }

    private void findViewById() {

        calender = (CalendarView) view.findViewById(R.id.calender);

// Setting the maximum date to now makes future days unselectable, so only days up to today can
// reach the history screen.
calender.setMaxDate(System.currentTimeMillis());

// Picking a day opens the ride history for that date
calender.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
    @Override
    public void onSelectedDayChange(@NonNull CalendarView calendarView, int i, int i1, int i2) {

        // CalendarView reports the month zero-based, so one is added: year Y, month index 2 and
        // day 5 give "Y-3-5". Neither month nor day is zero-padded.
        tempDate = i+"-"+(i1+1)+"-"+i2;
        Log.d("tempdatesid : ",tempDate);
        startActivity(new Intent(getActivity(),past_ride_history.class)
        .putExtra("date",tempDate));

    }
});
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {


        }
    }


}
