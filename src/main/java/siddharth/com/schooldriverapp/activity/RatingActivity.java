/*
 * Collects a one-to-five star rating and optional feedback for the ride just finished, then folds
 * the rating into the customer's running average. onCreate reads the cached ride list stored under
 * KeyAfterOngingRide and keeps the ride id and customer uid of its first entry. Star taps only set
 * rate and redraw the stars. Submit writes the rating and feedback to the ride's Ongoing node and
 * reads the customer's Users/Customers record once. It then hands the new totals to updateRating,
 * which saves them locally and remotely and closes the screen with RESULT_OK.
 */
package siddharth.com.schooldriverapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;

public class RatingActivity extends AppCompatActivity implements View.OnClickListener
{
    Button submit;
    ImageView star1;
    ImageView star2;
    ImageView star3;
    ImageView star4;
    ImageView star5;
    EditText feedback;
    /**
     * Stays zero until a star is tapped, which is how onClick tells that no rating was chosen;
     * afterwards it always holds a whole number from 1 to 5.
     */
    double rate;
    String rideId;
    String uid;
    /**
     * total_ride, averageRating and updateAvgRating are scratch values for the average worked out
     * in submitReview's listener and are not read anywhere else.
     */
    double total_ride;
    double averageRating;
    double updateAvgRating;
    ArrayList<ResponseOngoingData> responseOngoingData;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating);
        try
        {
            // The first entry of this cached list is taken as the ride being rated, and every
            // later step uses index 0.
            responseOngoingData = Utility.getOnGoingData(this, Constants.KeyAfterOngingRide);
            rideId = responseOngoingData.get(0).getRide_id();
            uid = responseOngoingData.get(0).getCustomer();
            findViewById();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void findViewById()
    {
        feedback = (EditText)findViewById(R.id.feedback);
        submit = (Button)findViewById(R.id.submit);
        star1 = (ImageView)findViewById(R.id.satr1);
        star2 = (ImageView)findViewById(R.id.satr2);
        star3 = (ImageView)findViewById(R.id.satr3);
        star4 = (ImageView)findViewById(R.id.satr4);
        star5 = (ImageView)findViewById(R.id.satr5);
        submit.setOnClickListener(this);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Each star case fills the stars up to the tapped one and empties the rest, so the
            // picture always matches rate; e.g. tapping the third star shows three filled and two
            // white stars and sets rate to 3.
            case R.id.satr1:
                star1.setImageResource(R.mipmap.ic_star);
                star2.setImageResource(R.mipmap.ic_whitestar);
                star3.setImageResource(R.mipmap.ic_whitestar);
                star4.setImageResource(R.mipmap.ic_whitestar);
                star5.setImageResource(R.mipmap.ic_whitestar);
                rate = 1;
                break;
            case R.id.satr2:
                star1.setImageResource(R.mipmap.ic_star);
                star2.setImageResource(R.mipmap.ic_star);
                star3.setImageResource(R.mipmap.ic_whitestar);
                star4.setImageResource(R.mipmap.ic_whitestar);
                star5.setImageResource(R.mipmap.ic_whitestar);
                rate = 2;
                break;
            case R.id.satr3:
                star1.setImageResource(R.mipmap.ic_star);
                star2.setImageResource(R.mipmap.ic_star);
                star3.setImageResource(R.mipmap.ic_star);
                star4.setImageResource(R.mipmap.ic_whitestar);
                star5.setImageResource(R.mipmap.ic_whitestar);
                rate = 3;
                break;
            case R.id.satr4:
                star1.setImageResource(R.mipmap.ic_star);
                star2.setImageResource(R.mipmap.ic_star);
                star3.setImageResource(R.mipmap.ic_star);
                star4.setImageResource(R.mipmap.ic_star);
                star5.setImageResource(R.mipmap.ic_whitestar);
                rate = 4;
                break;
            case R.id.satr5:
                star1.setImageResource(R.mipmap.ic_star);
                star2.setImageResource(R.mipmap.ic_star);
                star3.setImageResource(R.mipmap.ic_star);
                star4.setImageResource(R.mipmap.ic_star);
                star5.setImageResource(R.mipmap.ic_star);
                rate = 5;
                break;
            case R.id.submit:
                // Submitting without a star leaves rate at its default 0, so only a toast is shown
                // and nothing is written.
                if (rate == 0)
                    Utility.showToast(this, "Please select a rating");
                else
                    submitReview();
                break;
        }
    }

    /**
     * Receives the customer's new ride count and average as text, records them on the cached ride
     * and writes them to the customer's Firebase record before returning to the caller.
     */
    private void updateRating(String totalRide, String avgRating)
    {
        try
        {
            responseOngoingData.get(0).setCustomer_total_ride(totalRide);
            responseOngoingData.get(0).setCustomer_rating(avgRating);
            // The feedback set in submitReview is saved here too, because it was put on this same
            // cached object.
            Utility.saveOngoingData(this, responseOngoingData, Constants.KeyAfterOngingRide);
            // The active-ride list stored under KeyOngingRide is emptied and saved back, so once
            // the rating is in, no ride is left stored as ongoing.
            ArrayList<ResponseOngoingData> ongoingRides =  Utility.getOnGoingData(this, Constants.KeyOngingRide);
            ongoingRides.clear();
            Utility.saveOngoingData(this, ongoingRides, Constants.KeyOngingRide);
            DatabaseReference userUpdate = FirebaseDatabase.getInstance().getReference().child("Users").
                    child("Customers").child(uid);
            HashMap<String, Object> map = new HashMap<>();
            map.put("total_ride", totalRide);
            map.put("average_rating",avgRating);
            // updateChildren replaces only the two listed keys and leaves the rest of the customer
            // record as it is; the write is not awaited before the screen finishes.
            userUpdate.updateChildren(map);
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
            finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the ride's rating first and then reads the customer's totals once. The average is
     * updated later, in the listener, so the screen stays open until that read returns.
     */
    private void submitReview()
    {
        try
        {
            String strFeedback = feedback.getText().toString().trim();
            responseOngoingData.get(0).setFeedback(strFeedback);
            DatabaseReference getOngoingData = FirebaseDatabase.getInstance().getReference().child("Ongoing").child(rideId);
            HashMap map = new HashMap();
            // rate is a double, so the stored text looks like "4.0", not "4".
            map.put("customer_rating",rate + "");
            map.put("feedback",strFeedback);
            getOngoingData.updateChildren(map);
            DatabaseReference userref = FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(uid);
            userref.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot)
                {
                    // Rebuilds the sum of past ratings as average times count, adds this rating
                    // and divides by the new count; e.g. total_ride 4 and average 4.5 give 18, a
                    // rate of 3 makes it 21, and 21 / 5 = 4.2, sent as "5.0" and "4.2".
                    if (dataSnapshot.child("total_ride").exists())
                    {
                        total_ride = 0.0;
                        averageRating = 0.0;
                        updateAvgRating = 0.0;
                        total_ride = Double.parseDouble(dataSnapshot.child("total_ride").getValue().toString());
                        averageRating = Double.parseDouble(dataSnapshot.child("average_rating").getValue().toString());
                        averageRating = averageRating * total_ride;
                        averageRating = averageRating + rate;
                        total_ride =  total_ride + 1;
                        updateAvgRating = averageRating / total_ride;
                        updateRating(total_ride + "",updateAvgRating + "");
                    }
                    else
                    {
                        // A customer with no total_ride yet gets this rating as the average and a
                        // count of "1".
                        updateRating("1", rate + "");
                    }
                }

                // If the read is cancelled, nothing more is written and the screen stays open.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError)
                {

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
