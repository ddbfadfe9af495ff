/*
 * Shows the driver's trips as three swipeable tabs in a ViewPager, linked to a TabLayout. The
 * anonymous adapter maps positions 0, 1 and 2 to the past, pending and upcoming fragments, with
 * matching titles. getCount, getItem and getPageTitle must stay in step: every position below 3
 * falls into the default branch as Upcoming.
 */
package siddharth.com.schooldriverapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.fragment.PastRide;
import siddharth.com.schooldriverapp.fragment.PendingRide;
import siddharth.com.schooldriverapp.fragment.UpcomingRide;

/**
 * The driver's trips in three tabs: past (calendar), pending (current ride) and upcoming.
 */
public class MyRideActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ride);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById();

        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, and
        // keeps those fragment instances afterwards. Each tab is therefore created once, not on
        // every swipe.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new PastRide();
                    case 1:
                        return new PendingRide();
                    default:
                        return new UpcomingRide();
                }
            }

            @Override
            public int getCount() {
                // Position 2 is reached only through the default branches of both switches, so
                // raising this count without adding cases would show more Upcoming tabs.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "Past";
                    case 1:
                        return "Pending";
                    default:
                        return "Upcoming";
                }
            }
        });
        // Builds one tab per page from the adapter's getPageTitle, so it comes after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void findViewById() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
