/*
 * Entry screen with no layout. It starts LocationService, opens MainActivity and finishes at once,
 * so Back from MainActivity does not return here.
 */
package siddharth.com.schooldriverapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import siddharth.com.schooldriverapp.service.LocationService;

/**
 * Launcher: starts LocationService and hands over to MainActivity, which sends a driver who is
 * not logged in on to LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, LocationService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
