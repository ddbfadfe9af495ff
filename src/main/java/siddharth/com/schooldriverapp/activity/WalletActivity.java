/*
 * Shows wallet history as two tabs, All and Received, in a ViewPager linked to a TabLayout, plus a
 * button to the bank details screen. A fragment lifecycle callback is registered on the support
 * FragmentManager before the adapter is set. It calls get_log on the received tab whenever that
 * tab's view is created. The fragment interaction callback is accepted but does nothing.
 */
package siddharth.com.schooldriverapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.fragment.wallet_history_all;
import siddharth.com.schooldriverapp.fragment.wallet_history_received;

/**
 * Wallet history in two tabs, all and received, with a link to the bank details. The received
 * tab loads nothing by itself: get_log is called here once its view exists.
 */
public class WalletActivity extends AppCompatActivity implements wallet_history_all.OnFragmentInteractionListener,
        wallet_history_received.OnFragmentInteractionListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    Button btBank;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById();

        // This is registered before the adapter is set, so the callback is in place when the first
        // page views are created. Passing false limits it to fragments of this manager and leaves
        // out nested child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                // The check fires on every view creation of the received tab, including after the
                // view is recreated, so get_log runs again each time.
                if (f instanceof wallet_history_received) {
                    ((wallet_history_received) f).get_log();
                }
            }
        }, false);

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the All tab, and every other position gives Received. The count
                // of 2 keeps it to positions 0 and 1.
                if (position == 0) {
                    return new wallet_history_all();
                }
                return new wallet_history_received();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "All" : "Received";
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    private void findViewById() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        btBank = (Button) findViewById(R.id.bt_bank);

        btBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WalletActivity.this, ActivityBankDetails.class));
            }
        });
    }

    /**
     * Neither tab's interaction leads to anything here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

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
