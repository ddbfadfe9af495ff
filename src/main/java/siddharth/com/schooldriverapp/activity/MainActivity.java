/*
 * Runs the driver's home screen: a map, an availability switch, a navigation drawer and a panel
 * for the ride in progress. Ride state is kept in two places. One is the Firebase tree
 * (Users/Drivers/<id>/ongoing, Ongoing/<rideId>, customerRequest). The other is a locally saved
 * ResponseOngoingData list whose first element is the current ride. setUI and setUIfromDialog read
 * Firebase, setcustomerData copies the ride into the local list, and checkDriverAppState rebuilds
 * the panel, button and route from that list alone. Going online needs a server check whose reply
 * arrives in _onNext; flag2 and flag3 tell that method how to read the reply and whether to start
 * the location service.
 */
package siddharth.com.schooldriverapp.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.accountkit.AccountKit;
import com.firebase.geofire.GeoFire;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.SquareCap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import siddharth.com.schooldriverapp.ApiInterface;
import siddharth.com.schooldriverapp.BroadcastReceiver.ConnectivityReciver;
import siddharth.com.schooldriverapp.BroadcastReceiver.NetworkReciver;
import siddharth.com.schooldriverapp.Constants;
import siddharth.com.schooldriverapp.MyApplication;
import siddharth.com.schooldriverapp.R;
import siddharth.com.schooldriverapp.RequestActivity;
import siddharth.com.schooldriverapp.ReponseVehicleType;
import siddharth.com.schooldriverapp.Utility;
import siddharth.com.schooldriverapp.VolleyApi;
import siddharth.com.schooldriverapp.model.Result;
import siddharth.com.schooldriverapp.model.Route;
import siddharth.com.schooldriverapp.model.app_model.ResponseOngoingData;
import siddharth.com.schooldriverapp.service.CheckRideStatusService;
import siddharth.com.schooldriverapp.service.LocationUpdateService;

/**
 * Receives drawer item taps, Google API client callbacks, clicks on the ride panel, the map-ready
 * callback, VolleyApi replies (_onNext and _onResponseError) and connectivity changes. All of them
 * run against the shared fields declared below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnClickListener
        , OnMapReadyCallback, VolleyApi.ResponseListener, ConnectivityReciver.ConnectivityReceiverListener {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long GEO_DURATION = 60 * 60 * 1000;
    /**
     * One second in milliseconds, with FASTEST_INTERVAL just under it at 900 ms.
     */
    private final int UPDATE_INTERVAL = 1000;

    private final int FASTEST_INTERVAL = 900;
    View mapView;
    View navHeader;
    /**
     * Firebase id of the signed-in driver, read from preferences in onCreate. It is the key
     * removed from the GeoFire nodes in cancelRequest and stopLocation, and the value written as
     * ConfirmDriverId when a request is accepted. Being static, it outlives this activity
     * instance.
     */
    public static String uid = "";
    public GoogleApiClient googleApiClient;
    Button startNAvigation;
    TextView txtName, balanceAmount;
    TextView email;
    ImageView profile, photo;
    Switch mSwitch;
    TextView txtViewProfile, tvStatus, tvName, vehicleNo, vehicleName;
    ImageView ivCustomer, ivCall, ivCancel;
    CardView driver;
    Button btReached;
    RelativeLayout custumer;
    LinearLayout navigation;
    boolean checkAvilable;
    boolean result;
    boolean checkCollectMoney = true;
    TextView customer_name, pickupAddress, dropAddress;
    Marker markerstart;
    /**
     * customerId and customerRequestId come from the launching intent for a new request, and
     * customerId is later overwritten by setcustomerData. reasion holds the cancel reason picked
     * in cancelReasionDiglog.
     */
    String customerId = "", customerRequestId = "", reasion = "";
    int flag_online = 0, checkRequest = 0, checkWorking = 0;
    AlertDialog requestDialog;
    Geocoder geocoder;
    SupportMapFragment mapFragment;
    /**
     * In-memory copy of the saved ride list. Only index 0 is read, as the current ride. Several
     * methods reload it from storage under Constants.KeyOngingRide before changing it, then save
     * it back.
     */
    ArrayList<ResponseOngoingData> responseOngoingData;
    String status;
    private ApiInterface apiInterface;
    ValueEventListener vel = null, velStatus = null;
    private GoogleMap mMap;
    /**
     * Route points decoded from the last directions reply. drawMap replaces it and
     * drawPolyLineAndAnimateCar reads it.
     */
    private List<LatLng> polyLineList;
    private PolylineOptions polylineOptions, blackPolylineOptions;
    /**
     * The grey line holds the full route and the black line grows over it during the draw
     * animation. Both are removed, together with markerstart, whenever a route is cleared or
     * redrawn.
     */
    private Polyline greyPolyLine, blackPolyline;
    private Location lastLocation;
    private LocationRequest locationRequest;
    private Marker marker;
    private LatLng carstartpos;
    Toolbar toolbar;
    /**
     * checkRideGoingon is set to "false" when no ride is stored. customerMobilen holds the phone
     * number loaded by setcustomerData.
     */
    String checkRideGoingon, customerMobilen = "";
    /**
     * Id of the current ride. It is taken from the driver's ongoing/Rideid node or from the stored
     * ride, and it is the key setcustomerData reads under Ongoing.
     */
    String rideID;
    /**
     * getcheck holds the driver node watched by the live listener in setUIfromDialog, so the
     * listener can be removed from the same reference later.
     */
    DatabaseReference assignedCustomerRef, rideId, getcheck, ongoingref;
    /**
     * customerLatLng is the target for directions and for the navigation button. It is the pickup
     * point until the stored status is "2", and the destination from then on.
     */
    LatLng driverLatLng, customerLatLng;
    /**
     * Listener returned by addValueEventListener in setUIfromDialog. It is kept so the timer,
     * setUI or the listener itself can detach it.
     */
    ValueEventListener setGuiEvent;
    /**
     * flag becomes 1 once the OTP screen is opened from the Reached button, so checkDriverAppState
     * does not open it again for status "1". flag2 picks how _onNext parses a reply. flag3 is 1
     * only while a switch-on is waiting for approval. rideIdSeen becomes 1 once a ride id is seen, which
     * stops the 25-second timer from cancelling.
     */
    int flag = 0, flag2 = 0, is_personal_flg = 0, rideIdSeen = 0, flag3 = 0;

    /**
     * Counts down on a button in one-second ticks, writing minutes and seconds through FORMAT.
     * When it ends it leaves the text "REACHED", which onClick then treats as the reached step.
     */
    public static void countDown(int millisFutre, final Button tvCount, final String FORMAT) {
        new CountDownTimer(millisFutre, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes are the whole minutes left over after whole hours, and seconds are left
                // over after whole minutes. For example, 4,000 ms gives 0 − 0 = 0 minutes and 4 −
                // 0 = 4 seconds, so "%02d:%02d" shows "00:04".
                tvCount.setText("" + String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            @Override
            public void onFinish() {
                tvCount.setText("REACHED");
            }
        }.start();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {

            // Created here because onStart, which runs after onCreate, registers this receiver.
            mNetworkReceiver = new NetworkReciver();
            // Loaded before any Firebase path is built, since cancelRequest and stopLocation use
            // uid as the GeoFire key.
            uid = Utility.getPreferences(this, Constants.keyUseFireBaserId);
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Navigation view header
            navHeader = navigationView.getHeaderView(0);
            // Must run after navHeader is assigned, because several views are looked up inside the
            // header rather than in the activity layout.
            findViewById();
            loadNavheader();
            // Asynchronous. The wallet label is overwritten when the Firebase read returns, which
            // may be after loadNavheader has set it from preferences.
            getWalletBalance();

            // Gson parses the directions JSON and the RxJava2 adapter lets
            // ApiInterface.getDirections return the Single that drawMap subscribes to. The base
            // URL comes from a string resource.
            Retrofit retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(getString(R.string.directions_url))
                    .build();

            apiInterface = retrofit.create(ApiInterface.class);
            polyLineList = new ArrayList<>();
            // "1" in keyLoginCheck means the driver is logged in, and an approval check is sent at
            // once. Any other value opens LoginActivity and finishes this screen, but the
            // statements after this block still run in the current call.
            if (Utility.getPreferences(this, Constants.keyLoginCheck).equalsIgnoreCase("1")) {
                checkUser();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }

            // A "flag" extra equal to "true" means the activity was opened for an incoming ride
            // request. The request ids are taken from the extras and the request dialog is shown.
            // Any other case restores the switch from the saved online flag.
            if (getIntent().hasExtra("flag")) {
                if (getIntent().getExtras().getString("flag").equalsIgnoreCase("true")) {
                    customerId = getIntent().getExtras().getString("customerId");
                    customerRequestId = getIntent().getExtras().getString("customerRequestId");
                    showDialog();

                    android.util.Log.e("test", "showdialog");
                } else {
                    if (Utility.getPreferences(this, Constants.keyOnlineFlag).equalsIgnoreCase("1")) {
                        tvStatus.setText("Available");
                        tvStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                        // When the switch listener is registered and this call changes the switch
                        // state, the listener fires: it sets flag3 and runs checkUser, so the
                        // saved online state is checked again with the server.
                        mSwitch.setChecked(true);
                        // Both branches start the location service if it is not running, whether
                        // the driver is online or not.
                        checkServices();
                    } else {
                        tvStatus.setText("Unavailable");
                        tvStatus.setTextColor(getResources().getColor(R.color.colorRed));
                        mSwitch.setChecked(false);
                        checkServices();
                    }
                }
            } else {
                if (Utility.getPreferences(this, Constants.keyOnlineFlag).equalsIgnoreCase("1")) {
                    tvStatus.setText("Available");
                    tvStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                    mSwitch.setChecked(true);
                    checkServices();
                } else {
                    mSwitch.setChecked(false);
                    checkServices();
                    tvStatus.setText("Unavailable");
                    tvStatus.setTextColor(getResources().getColor(R.color.colorRed));
                }

            }
            // Runs after the views and switch are set up. It may call finish if Play Services are
            // missing, but the map fragment is still requested.
            iniMap();

            // With a connection the panel is rebuilt from Firebase. Without one it is rebuilt from
            // the ride saved on the device.
            if (Utility.isInternetConnected(this)) {
                setUI();
            } else {
                checkDriverAppState();
            }

        } catch (Exception e) {
            // Any exception in onCreate is only printed, leaving the screen in whatever state it
            // had reached.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the ride panel from the saved ride list alone. An empty or missing list clears the
     * route and shows the driver card. Otherwise the first ride's status picks the button and the
     * route target.
     */
    private void checkDriverAppState() {
        responseOngoingData = Utility.getOnGoingData(this, Constants.KeyOngingRide);

        if (responseOngoingData == null || responseOngoingData.size() == 0) {


            // The route lines and the pickup marker are added together in
            // drawPolyLineAndAnimateCar, so checking the two lines is enough to remove all three.
            if (blackPolyline != null && greyPolyLine != null) {

                blackPolyline.remove();
                greyPolyLine.remove();
                markerstart.remove();
            }

            checkRideGoingon = "false";
            custumer.setVisibility(View.GONE);
            navigation.setVisibility(View.GONE);
            driver.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);

        } else {
            Log.d("insert ::", responseOngoingData.toString());
            rideID = responseOngoingData.get(0).getRide_id();
            custumer.setVisibility(View.VISIBLE);
            navigation.setVisibility(View.VISIBLE);
            driver.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);

            customer_name.setText(responseOngoingData.get(0).getCustomerName());
            pickupAddress.setText("Pickup : " + responseOngoingData.get(0).getSourcenamestring());
            dropAddress.setText("Drop : " + responseOngoingData.get(0).getDestinationnamestring());
            // A null or empty status means the ride is accepted but the driver has not reached the
            // pickup. That case is handled in the else branch at the end, which shows REACHED and
            // a route to the pickup.
            if (responseOngoingData.get(0).getStatus() != null && !responseOngoingData.get(0).getStatus().equals("")) {
                android.util.Log.e("statustest", responseOngoingData.get(0).getStatus());
                switch (responseOngoingData.get(0).getStatus()) {
                    // Status "1" means the driver has reached the pickup. The OTP screen opens
                    // with request code 100 unless the REACHED tap has already opened it and set
                    // flag to 1.
                    case "1":
                        try {
                            // A missing or non-numeric coordinate throws here and is caught below,
                            // so the OTP screen is not opened in that case.
                            customerLatLng = new LatLng(Double.parseDouble(responseOngoingData.get(0).getCustomerlat()), Double.parseDouble(responseOngoingData.get(0).getCustomerlon()));
                            if (flag == 0) {

                                startActivityForResult(new Intent(this, RideOtpVerifyActivity.class).putExtra("name", customer_name.getText().toString()), 100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Status "2" shows a red End Trip button and draws the route from the driver's
                    // last location to the destination.
                    case "2":
                        try {
                            btReached.setText("End Trip");
                            btReached.setBackgroundColor(getResources().getColor(R.color.colorRed));
                            double locationlat = Double.parseDouble(responseOngoingData.get(0).getDestinationlat());
                            double locationlon = Double.parseDouble(responseOngoingData.get(0).getDestinationlon());
                            customerLatLng = new LatLng(locationlat, locationlon);
                            drawMap();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Status "5" means the trip has ended. The start and drop preferences are
                    // reset to "0" and the collect-money screen opens with code 101. That code has
                    // no case in onActivityResult, so only a non-OK result refreshes the screen
                    // there.
                    case "5":
                        try {
                            Utility.updateRideStatus(this, "5", "");
                            Utility.showToast(this, "Ride Ending...." );
                            Utility.addPreferences(this, Constants.KeyRideStartOn, "0");
                            Utility.addPreferences(this, Constants.keyOngingDrop, "0");
                            startActivityForResult(new Intent(this, ActivityCollectMoney.class), 101);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    // Any other stored status, such as "4", leaves the panel as the branch above
                    // set it.
                    default:
                        break;
                }
            } else {
                try {
                    // The text must match one of the strings onClick compares, or the reached
                    // button does nothing but save the ride.
                    btReached.setText("REACHED");
                    btReached.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    double locationlat = Double.parseDouble(responseOngoingData.get(0).getCustomerlat());
                    double locationlon = Double.parseDouble(responseOngoingData.get(0).getCustomerlon());
                    customerLatLng = new LatLng(locationlat, locationlon);

                    drawMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }

    }

    /**
     * After accepting, waits for the driver node to get ongoing/Rideid. If none has arrived after
     * 25 s (rideIdSeen still 0), the listener is removed and the request is cancelled.
     */
    public void setUIfromDialog() {
        try {
            // Reset before the timer starts, so a ride id seen for an earlier request cannot stop
            // this timer from cancelling.
            rideIdSeen = 0;
            // Cancels the request if no ride gets assigned in time
            new CountDownTimer(25000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (rideIdSeen == 0) {
                        // The live listener is detached before cancelling, so a later change under
                        // the driver node cannot reopen the ride panel for the dropped request.
                        getcheck.removeEventListener(setGuiEvent);
                        cancelRequest();
                    }

                }
            }.start();


            getcheck = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(Utility.getPreferences(this, Constants.keyUseFireBaserId));
            // A live listener: it fires once with the node's current data and again on every
            // change, until one of the removeEventListener calls detaches it.
            setGuiEvent = getcheck.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {


                    if (dataSnapshot.hasChild("ongoing")) {

                        // The ongoing child is read as a map, so it must be an object node for the
                        // Rideid lookup to work.
                        Map<String, Object> map = (Map<String, Object>) dataSnapshot.child("ongoing").getValue();

                        if (map.get("Rideid") != null) {
                            rideIdSeen = 1;
                            // Only the first ride id drives the panel. Detaching here stops later
                            // changes under the driver node from running setcustomerData again.
                            if (getcheck != null && setGuiEvent != null)
                                getcheck.removeEventListener(setGuiEvent);


                            rideID = map.get("Rideid").toString();
                            custumer.setVisibility(View.VISIBLE);
                            navigation.setVisibility(View.VISIBLE);
                            driver.setVisibility(View.GONE);

                            toolbar.setVisibility(View.GONE);
                            // setcustomerData loads the ride and the customer, saves them locally
                            // and then calls checkDriverAppState.
                            setcustomerData();
                            // For about five seconds the reached button shows a countdown such as
                            // "00:04". While it does, its text matches neither the REACHED branch
                            // nor the End Trip branch in onClick. When it ends, it sets "REACHED".
                            countDown(5000, btReached, "%02d:%02d");

                        }
                    } else {
                        // While ongoing is missing, the driver card stays visible. The listener
                        // stays attached until a ride id arrives or the 25-second timer removes
                        // it.
                        custumer.setVisibility(View.GONE);
                        navigation.setVisibility(View.GONE);
                        driver.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time read of the driver node. It shows the ride panel if a ride id is present, and
     * otherwise clears the route and shows the driver card. Unlike setUIfromDialog it starts no
     * timer and no countdown.
     */
    public void setUI() {

        try {
            DatabaseReference dbgetCheck = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(Utility.getPreferences(this, Constants.keyUseFireBaserId));
            dbgetCheck.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {


                    if (dataSnapshot.hasChild("ongoing")) {

                        Map<String, Object> map = (Map<String, Object>) dataSnapshot.child("ongoing").getValue();

                        if (map.get("Rideid") != null) {
                            // Also ends any pending wait from setUIfromDialog. The 25-second timer
                            // sees rideIdSeen as 1 and does not cancel, and the live listener is
                            // detached.
                            rideIdSeen = 1;
                            if (getcheck != null && setGuiEvent != null)
                                getcheck.removeEventListener(setGuiEvent);

                            rideID = map.get("Rideid").toString();
                            custumer.setVisibility(View.VISIBLE);
                            navigation.setVisibility(View.VISIBLE);
                            driver.setVisibility(View.GONE);
                            toolbar.setVisibility(View.GONE);
                            setcustomerData();

                        }
                    } else {
                        if (blackPolyline != null && greyPolyLine != null) {

                            blackPolyline.remove();
                            greyPolyLine.remove();
                            markerstart.remove();
                        }
                        custumer.setVisibility(View.GONE);
                        navigation.setVisibility(View.GONE);
                        driver.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // On API 23 and above, the location-permission check runs before the my-location layer is
        // enabled. The layer, map type, traffic and compass settings are applied only on those
        // versions.
        if (Build.VERSION.SDK_INT >= 23) {
            Utility.checkLocationPermission(this);

            mMap.setMyLocationEnabled(true);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setCompassEnabled(true);
            // Move the my-location button to the bottom of the map
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();

            // Replaces the button's top rule with a bottom rule. The margins then set 30 px on the
            // right and 200 px at the bottom.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, 30, 200);

        }

        // Position kept as a static field by LocationUpdateService. It is null until that service
        // has stored one, and then the camera is not moved.
        if (LocationUpdateService.lastLatLng != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LocationUpdateService.lastLatLng, 15.0f));
        }


        if (customerLatLng != null && LocationUpdateService.lastLatLng != null) {
            if (Utility.getPreferences(this, Constants.KeyRideStartOn).equalsIgnoreCase("1")) {

            }
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. For an error the user can resolve, an
     * error dialog is shown. Every other result returns false without a dialog, and exceptions
     * while showing the dialog are ignored.
     */
    private boolean CheckGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                try {
                    if (googleAPI.getErrorDialog(this,
                            result, 0) != null) {
                        googleAPI.getErrorDialog(this, result,
                                0).show();
                    } else {
                        googleAPI.getErrorDialog(this, result,
                                0).dismiss();
                        System.out.println("ERRRRRRRRRRRRRRR");
                    }
                } catch (Exception e) {
                }
            }
            return false;
        }
        return true;
    }

    private void iniMap() {

        // When Play Services are missing the activity finishes, but the map fragment below is
        // still set up in this call.
        if (!CheckGooglePlayServices()) {
            Log.d("onCreate", "Finishing test case since Google Play Services are not available");
            finish();
        } else {
            Log.d("onCreate", "Google Play Services available.");
        }


        // The map fragment comes from the layout. Its view is kept in mapView so onMapReady can
        // find the my-location button inside it, and getMapAsync later calls onMapReady on this
        // activity.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.setRetainInstance(false);
        mapView = mapFragment.getView();
        mapFragment.getMapAsync(this);


    }

    /**
     * Fills the drawer header only from saved preferences. It is called again after the profile,
     * wallet and verification flows update those values.
     */
    private void loadNavheader() {
        txtName.setText(Utility.getPreferences(this, Constants.keyUserName));
        txtViewProfile.setText(Utility.getPreferences(this, Constants.keyUserMobileNo));
        email.setText(Utility.getPreferences(this, Constants.keyUserEmail));
        // The stored photo value is a path appended to the fixed server base.
        Picasso.get().load("http://backend.example/school_van_webservice/" + Utility.getPreferences(this, Constants.keyUserPhoto)).into(profile);
        balanceAmount.setText("Wallet Amount : " + Utility.getPreferences(this, Constants.keyDriverWallet));
    }

    private void findViewById() {

        mSwitch = (Switch) findViewById(R.id.online_offiline);
        // These views belong to the drawer header, so they are looked up in navHeader instead of
        // the activity layout.
        txtName = (TextView) navHeader.findViewById(R.id.nav_header_tv_driver_name);
        balanceAmount = (TextView) navHeader.findViewById(R.id.amount);
        email = (TextView) navHeader.findViewById(R.id.nav_header_tv_driver_email);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvName = (TextView) findViewById(R.id.name);
        vehicleNo = (TextView) findViewById(R.id.vehicleNo);
        vehicleName = (TextView) findViewById(R.id.vehicleName);
        driver = (CardView) findViewById(R.id.llDriver);
        custumer = (RelativeLayout) findViewById(R.id.llCustmer);
        navigation = (LinearLayout) findViewById(R.id.navigation_ll);
        startNAvigation = (Button) findViewById(R.id.navigation);
        btReached = (Button) findViewById(R.id.reached);
        txtViewProfile = (TextView) navHeader.findViewById(R.id.nav_header_tv_driver_mobile);
        profile = (ImageView) navHeader.findViewById(R.id.profileImg);
        photo = (ImageView) findViewById(R.id.photo);
        ivCustomer = (ImageView) findViewById(R.id.custmerPhoto);
        ivCancel = (ImageView) findViewById(R.id.cancel);
        customer_name = (TextView) findViewById(R.id.customer_name);
        pickupAddress = (TextView) findViewById(R.id.customer_address);
        dropAddress = (TextView) findViewById(R.id.customer_drop);

        // The reached, navigation, call and cancel views all send their clicks to onClick, which
        // tells them apart by view id.
        btReached.setOnClickListener(this);
        startNAvigation.setOnClickListener(this);
        ivCall = (ImageView) findViewById(R.id.customer_call);
        ivCall.setOnClickListener(this);
        ivCancel.setOnClickListener(this);

        vehicleName.setText(Utility.getPreferences(this, Constants.keyVehicleName));
        vehicleNo.setText(Utility.getPreferences(this, Constants.keyVehicleNumber));
        tvName.setText(Utility.getPreferences(this, Constants.keyUserName));
        Picasso.get().load("http://backend.example/school_van_webservice/" + Utility.getPreferences(this, Constants.keyUserPhoto)).into(photo);
        // The switch listener is registered only when a vehicle number is stored. Without one,
        // toggling the switch changes nothing else.
        if (!Utility.getPreferences(this, Constants.keyVehicleNumber).equalsIgnoreCase("")) {
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Going online is not immediate. flag3 marks that a switch-on is waiting, and
                    // only an approving reply in _onNext starts the location service.
                    if (b) {
                        flag3 = 1;
                        checkUser();
                    } else {
                        // Going offline is immediate and needs no server check. The saved flag
                        // becomes "0" and the stop action is sent to LocationUpdateService.
                        try {
                            tvStatus.setText("Unavailable");
                            tvStatus.setTextColor(getResources().getColor(R.color.colorRed));
                            LocationUpdateService.check = false;
                            Utility.addPreferences(MainActivity.this, Constants.keyOnlineFlag, "0");
                            Intent stopIntent = new Intent(MyApplication.getContext(), LocationUpdateService.class);
                            stopIntent.setAction("siddharth.com.schooldriverapp.action.stopforeground");
                            startService(stopIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Sends the mobile and vehicle numbers to the approval check. The reply arrives in _onNext,
     * which reads it as an approval only while flag2 is 0, or in _onResponseError. Offline, the
     * switch is turned off.
     */
    private void checkUser() {
        if (Utility.isInternetConnected(this)) {
            VolleyApi.getInstance().userCheck(this, this, Utility.getPreferences(this, Constants.keyUserMobileNo), Utility.getPreferences(this, Constants.keyVehicleNumber));
        } else {
            mSwitch.setChecked(false);
        }

    }

    /**
     * Starts the location service only when it is not already running.
     */
    private void checkServices() {
        if (Utility.isServiceRunning(this, LocationUpdateService.class)) {
            Log.e("service", "running siddharth");
        }
        if (!Utility.isServiceRunning(this, LocationUpdateService.class)) {
            startLocationService();
        }

    }

    public void stopLocationService(String msg) {

    }

    /**
     * Starts the service in foreground mode only when both permission checks pass. Otherwise
     * nothing happens.
     */
    public void startLocationService() {
        if (Utility.checkPermission(this) && (Utility.checkCameraPermission(this))) {
            Intent obj = new Intent(MyApplication.getContext(), LocationUpdateService.class);
            obj.setAction("siddharth.com.schooldriverapp.action.startforeground");
            startService(obj);
        }
    }

    public void dismisDialog() {
        // Resetting the accept flag comes first, so it happens even if the dismiss below throws,
        // for example when no dialog has been created yet.
        Constants.checkRequestAccept = 0;
        try {
            requestDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the incoming-request dialog. It saves the request id, starts the alarm and starts a
     * countdown for the time left. Accept writes this driver into the request; cancel drops it.
     * Both buttons act only with a connection, and otherwise the dialog stays open.
     */
    public void showDialog() {
        Utility.addPreferences(this, Constants.lastRequestId, customerRequestId);
        // A new request is not accepted yet, whatever the last one was.
        Constants.checkRequestAccept = 0;
        playSound();
        final View requestPop = LayoutInflater.from(getApplicationContext()).inflate(R.layout.coming_request_activity, null);
        requestDialog = new AlertDialog.Builder(this).create();
        requestDialog.setView(requestPop);
        final Button cancel = (Button) requestPop.findViewById(R.id.cancel);
        final TextView source = (TextView) requestPop.findViewById(R.id.source);
        final TextView des = (TextView) requestPop.findViewById(R.id.des);
        final Button accept = (Button) requestPop.findViewById(R.id.accept);


        des.setText("Drop : " + Utility.des);
        source.setText("Pick-Up : " + Utility.source);
        TextView tvCount = (TextView) requestPop.findViewById(R.id.countDown);
        // Remaining seconds are 30 minus the seconds already counted in Constants.counterTime. For
        // example, a counter of 12 gives 18, so the countdown runs for 18,000 ms. The request and
        // customer ids are passed along with it.
        long tot = 30L - Constants.counterTime;
        Utility.countDown(this, 1000 * tot, tvCount, "%02d:%02d", customerRequestId, customerId);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isInternetConnected(MainActivity.this)) {
                    // Marked as accepted before anything else in the handler, so code that reads
                    // checkRequestAccept sees the acceptance right away.
                    Constants.checkRequestAccept = 1;

                    stopSound();
                    Utility.stopRingSound(MainActivity.this);
                    try {
                        // A failure while writing the confirmation is only printed, and the dialog
                        // is still dismissed.
                        updateConfirmDriverId(uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestDialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.checkRequestAccept = 0;
                if (Utility.isInternetConnected(MainActivity.this)) {
                    stopSound();
                    cancelRequest();
                    requestDialog.dismiss();
                }
            }
        });
        requestDialog.show();
    }


    /**
     * Writes this driver's id as ConfirmDriverId under customerRequest/<requestId>/<customerId>.
     * It then reads the pickup point with flag 1. The read does not wait for the write to finish.
     */
    private void updateConfirmDriverId(String id) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("customerRequest").child(customerRequestId).child(customerId);
        HashMap<String, Object> map = new HashMap<>();
        map.put("ConfirmDriverId", id);
        ref.updateChildren(map);
        getAssignedCustomerPickupLocation(1);
    }

    /**
     * Drops the current request. It clears the stored customer id and the copy in
     * LocationUpdateService, detaches the customer from the driver, and removes this driver from
     * the GeoFire DriverWorking node of its branch. Errors are only printed.
     */
    public void cancelRequest() {
        try {
            Utility.addPreferences(this, Constants.customerId, "");
            LocationUpdateService.customerId = "";
            Utility.removeCustomerFromDriver(this);
            DatabaseReference refWorking = FirebaseDatabase.getInstance().getReference("DriverWorking").child(Utility.getPreferences(this, Constants.keyBranch));
            GeoFire geoFireworking = new GeoFire(refWorking);
            geoFireworking.removeLocation(uid, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {
                }
            });
            Utility.getPreferences(this, Constants.keyUseFireBaserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the request's "l" list, which holds latitude then longitude, as GeoFire stores
     * locations. If the node exists, it starts the ride-status service, starts the 25-second wait
     * in setUIfromDialog and draws the route to the pickup. If the node is absent, none of this
     * happens.
     */
    public void getAssignedCustomerPickupLocation(final int flag) {
        try {
            DatabaseReference assignedCustomerPickupLocationRef = FirebaseDatabase.getInstance().getReference().child("customerRequest").child(customerRequestId).child(customerId).child("l");
            assignedCustomerPickupLocationRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        List<Object> map = (List<Object>) dataSnapshot.getValue();

                        // A null entry leaves its coordinate at 0.0. For example, [12.9, null]
                        // gives the point (12.9, 0.0).
                        double locationlat = 0.0;
                        double locationlon = 0.0;
                        if (map.get(0) != null) {
                            locationlat = Double.parseDouble(map.get(0).toString());
                        }
                        if (map.get(1) != null) {
                            locationlon = Double.parseDouble(map.get(1).toString());
                        }
                        customerLatLng = new LatLng(locationlat, locationlon);
                        startService(new Intent(MainActivity.this, CheckRideStatusService.class));

                        if (flag == 1) {
                            Utility.removeCustomerFromDriver(MainActivity.this);
                        }
                        setUIfromDialog();
                        drawMap();

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered each time the activity resumes, so connectivity changes reach
        // onNetworkConnectionChanged on this instance.
        ConnectivityReciver.connectivityReceiverListener = this;

    }

    /**
     * Makes a local copy of the current ride in two reads. The first reads Ongoing/<rideID> into a
     * ResponseOngoingData. The second reads the customer's profile. It then saves a list holding
     * only this ride and calls checkDriverAppState.
     */
    private void setcustomerData() {
        try {
            final ResponseOngoingData ride = new ResponseOngoingData();

            DatabaseReference getCustomerId = FirebaseDatabase.getInstance().getReference().child("Ongoing").child(rideID);
            getCustomerId.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Reset for each ride. It becomes 1 below when the ride carries its own
                    // passenger name and phone.
                    is_personal_flg = 0;
                    try {
                        // Read first because the nested customer read needs it. If this child is
                        // missing, the exception below leaves customerId at its earlier value.
                        customerId = dataSnapshot.child("customer").getValue().toString();
                        ride.setRide_id(rideID);
                        ride.setBase_fare(dataSnapshot.child("base_fare").getValue().toString());
                        ride.setBooking_time(dataSnapshot.child("booking_time").getValue().toString());
                        ride.setCrn(dataSnapshot.child("crn").getValue().toString());
                        ride.setCustomer(dataSnapshot.child("customer").getValue().toString());
                        ride.setCustomerlat(dataSnapshot.child("customerlat").getValue().toString());
                        ride.setCustomerlon(dataSnapshot.child("customerlon").getValue().toString());
                        ride.setDestinationlat(dataSnapshot.child("destinationlat").getValue().toString());
                        ride.setDestinationlon(dataSnapshot.child("destinationlon").getValue().toString());
                        ride.setDestinationnamestring(dataSnapshot.child("destinationnamestring").getValue().toString());
                        ride.setDriver(dataSnapshot.child("driver").getValue().toString());
                        ride.setDriver_photo(dataSnapshot.child("driver_photo").getValue().toString());
                        ride.setEstimate_distance(dataSnapshot.child("estimate_distance").getValue().toString());
                        ride.setEstimate_time(dataSnapshot.child("estimate_time").getValue().toString());
                        ride.setIs_personal(dataSnapshot.child("is_personal").getValue().toString());
                        ride.setMoneymode(dataSnapshot.child("moneymode").getValue().toString());
                        ride.setOtp(dataSnapshot.child("otp").getValue().toString());
                        ride.setPer_km_charge(dataSnapshot.child("per_km_charge").getValue().toString());
                        ride.setPer_min_charge(dataSnapshot.child("per_min_charge").getValue().toString());
                        ride.setRidemode(dataSnapshot.child("ridemode").getValue().toString());
                        ride.setSourcenamestring(dataSnapshot.child("sourcenamestring").getValue().toString());
                        // A new ride has no status yet.
                        if (dataSnapshot.child("status").exists()) ride.setStatus(dataSnapshot.child("status").getValue().toString());
                        ride.setTax(dataSnapshot.child("tax").getValue().toString());
                        ride.setVehicle(dataSnapshot.child("vehicle").getValue().toString());
                        ride.setVehicle_model(dataSnapshot.child("vehicle_model").getValue().toString());
                        // A trip under way or ended keeps its start and end, which the fare's minutes are counted from.
                        if (dataSnapshot.child("start_time").exists()) ride.setStart_time(dataSnapshot.child("start_time").getValue().toString());
                        if (dataSnapshot.child("end_time").exists()) ride.setEnd_time(dataSnapshot.child("end_time").getValue().toString());

                        // When is_personal is "1", the name and phone come from the ride itself,
                        // and the flag keeps the customer profile read from overwriting them.
                        if (dataSnapshot.child("is_personal").getValue().toString().equals("1")) {

                            ride.setCustomerName(dataSnapshot.child("personal_name").getValue().toString());
                            ride.setCustomer_mobile(dataSnapshot.child("phone").getValue().toString());
                            customer_name.setText("" + dataSnapshot.child("personal_name").getValue().toString());
                            customerMobilen = dataSnapshot.child("phone").getValue().toString();
                            is_personal_flg = 1;

                        }

                    } catch (NullPointerException e) {
                        Log.e("NullPointerException", e.getMessage());
                    }
                    DatabaseReference getCustomerData = FirebaseDatabase.getInstance().getReference().child("Users").child("Customers").child(customerId);
                    getCustomerData.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            try {
                                if (is_personal_flg == 0) {
                                    ride.setCustomerName(dataSnapshot.child("name").getValue().toString());
                                    ride.setCustomer_mobile(dataSnapshot.child("phone").getValue().toString());
                                    customer_name.setText("" + dataSnapshot.child("name").getValue().toString());
                                    customerMobilen = dataSnapshot.child("phone").getValue().toString();
                                }
                                // A new customer has no balance, ride count or rating yet.
                                if (dataSnapshot.child("wallet_balance").exists()) ride.setCustomer_wallet_balance(dataSnapshot.child("wallet_balance").getValue().toString());
                                if (dataSnapshot.child("total_ride").exists()) ride.setCustomer_total_ride(dataSnapshot.child("total_ride").getValue().toString());
                                if (dataSnapshot.child("average_rating").exists()) ride.setCustomer_rating(dataSnapshot.child("average_rating").getValue().toString());

                                // A fresh list with this ride at index 0 replaces whatever ride
                                // list was stored before.
                                responseOngoingData = new ArrayList<>();
                                responseOngoingData.clear();
                                responseOngoingData.add(0, ride);

                                Log.d("Data3 :: ", responseOngoingData.toString());

                                Utility.saveOngoingData(MainActivity.this, responseOngoingData, Constants.KeyOngingRide);
                                is_personal_flg = 1;
                                // Runs only after the save, so checkDriverAppState reads the ride
                                // just stored.
                                checkDriverAppState();

                            } catch (NullPointerException e) {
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

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only closes the activity when the drawer is shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (item.getItemId()) {
            case R.id.nav_vehicle:
                // Each drawer item acts only with a connection. Offline, the tap just closes the
                // drawer.
                if (Utility.isInternetConnected(this)) {
                    startActivity(new Intent(this, RequestActivity.class));
                }

                break;

            case R.id.nav_profile:
                if (Utility.isInternetConnected(this)) {
                    // Request code 103 makes onActivityResult fetch the driver's status again and
                    // parse it as a verification reply.
                    startActivityForResult(new Intent(this, FillDetailsActivity.class)
                            .putExtra("isEdit", true), 103);
                }
                break;

            case R.id.caba_wallet:
                if (Utility.isInternetConnected(this)) {
                    // Request code 203 reloads the drawer header, which shows the wallet amount,
                    // when the wallet screen returns OK.
                    startActivityForResult(new Intent(this, WalletActivity.class), 203);
                }

                break;

            case R.id.nav_document:
                if (Utility.isInternetConnected(this)) {
                    startActivity(new Intent(this, UploadDocumentActivity.class));
                }
                break;

            case R.id.nav_trip:
                if (Utility.isInternetConnected(this)) {
                    startActivity(new Intent(this, MyRideActivity.class));
                }

                break;

            case R.id.nav_logout:
                if (Utility.isInternetConnected(this)) {
                    // Must run before the preferences are cleared, because stopLocation reads the
                    // branch from them when it builds the GeoFire reference. The removal itself
                    // completes later, with the toast and the AccountKit logout.
                    stopLocation();
                    Utility.clearPreferenceData(this);
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }

                break;

            default:
                break;
        }

        // Reached for every item, so the drawer always closes and the tap is always reported as
        // handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.customer_call:
                // Uses the in-memory ride list, so a ride must have been loaded or saved before
                // the call button is tapped.
                Utility.openDialerPaidWithNumber(this, responseOngoingData.get(0).getCustomer_mobile());
                break;

            case R.id.cancel:
                cancelReasionDiglog();


                break;
            case R.id.navigation:
                // Navigates to customerLatLng, which is the pickup before the trip starts and the
                // destination after.
                Utility.startNavigation(this, customerLatLng.latitude + "", customerLatLng.longitude + "");
                break;
            case R.id.reached:
                try {

                    // The button's text drives the step. "REACHED" marks arrival, "End Trip" ends
                    // the trip, and any other text, such as a running countdown, only re-saves the
                    // list.
                    if (btReached.getText().equals("Reached") || btReached.getText().equals("REACHED")) {

                        // Reloaded from storage so the status change is applied to the saved ride,
                        // not to a stale copy.
                        responseOngoingData = Utility.getOnGoingData(this, Constants.KeyOngingRide);

                        responseOngoingData.get(0).setStatus("1");
                        responseOngoingData.get(0).setReached_time(Utility.getCurrentDate("dd-MMM-yyyy hh:mm:ss aa"));

                        Utility.saveOngoingData(this, responseOngoingData, Constants.KeyOngingRide);


                        Log.d("Update Array ::", Utility.getOnGoingData(this, Constants.KeyOngingRide).toString());


                        Utility.updateRideStatus(this, "1", "");


                        startActivityForResult(new Intent(this, RideOtpVerifyActivity.class).putExtra("name", customer_name.getText().toString()), 100);
                        // Set after the OTP screen opens, so checkDriverAppState does not open it
                        // a second time for status "1".
                        flag = 1;

                    } else if (btReached.getText().equals("End Trip") || btReached.getText().equals("End Trip")) {
                        if (Utility.isInternetConnected(this)) {

                            // Changes the in-memory list without reloading it first, so the ride
                            // loaded most recently is the one ended.
                            responseOngoingData.get(0).setStatus("5");
                            responseOngoingData.get(0).setEnd_time(Utility.getCurrentDate("dd-MMM-yyyy hh:mm:ss aa"));


                            Utility.updateRideStatus(this, "5", "");
                            Utility.addPreferences(this, Constants.KeyRideStartOn, "0");
                            Utility.addPreferences(this, Constants.keyOngingDrop, "0");
                            Utility.saveOngoingData(this, responseOngoingData, Constants.KeyOngingRide);
                            Log.d("Update Array ::", Utility.getOnGoingData(this, Constants.KeyOngingRide).toString());
                            // The ride-status service started on accept is stopped before the
                            // collect-money screen opens with code 501.
                            stopService(new Intent(this, CheckRideStatusService.class));

                            startActivityForResult(new Intent(this, ActivityCollectMoney.class), 501);

                        } else {
                            Utility.showSnackBar(this, "No internet");
                        }


                    }

                    // Runs after every branch, so the in-memory list is written back even when the
                    // text matched neither branch.
                    Utility.saveOngoingData(this, responseOngoingData, Constants.KeyOngingRide);


                    Log.d("Update Array ::", Utility.getOnGoingData(this, Constants.KeyOngingRide).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver is registered only while the
        // activity is visible.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mNetworkReceiver);


    }

    /**
     * Draws the route in polyLineList and animates it. The camera fits all points, a grey line
     * shows the full route, a black line grows over it, and a marker goes on the route's last
     * point. The point list must not be empty, because LatLngBounds.Builder.build fails with no
     * points.
     */
    private void drawPolyLineAndAnimateCar() {
        // A redraw for the same ride replaces the earlier route.
        if (blackPolyline != null && greyPolyLine != null) {
            blackPolyline.remove();
            greyPolyLine.remove();
            markerstart.remove();
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : polyLineList) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        // Fits the route into view with 2 px of padding.
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 2);
        mMap.animateCamera(mCameraUpdate);


        polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.GRAY);
        polylineOptions.width(5);
        polylineOptions.startCap(new SquareCap());
        polylineOptions.endCap(new SquareCap());
        polylineOptions.jointType(JointType.ROUND);
        polylineOptions.addAll(polyLineList);

        greyPolyLine = mMap.addPolyline(polylineOptions);


        blackPolylineOptions = new PolylineOptions();
        blackPolylineOptions.width(5);
        blackPolylineOptions.color(Color.BLACK);
        blackPolylineOptions.startCap(new SquareCap());
        blackPolylineOptions.endCap(new SquareCap());
        blackPolylineOptions.jointType(JointType.ROUND);
        // Starts with no points. The animator below fills it from the grey line.
        blackPolyline = mMap.addPolyline(blackPolylineOptions);


        // The last decoded point is the route's end, which is the pickup or destination held in
        // customerLatLng.
        markerstart = mMap.addMarker(new MarkerOptions().position(polyLineList.get(polyLineList.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pickup)));


        // Runs from 0 to 100 percent over 2,000 ms at a constant speed. Each frame copies the
        // first part of the grey route into the black line.
        ValueAnimator polylineAnimator = ValueAnimator.ofInt(0, 100);
        polylineAnimator.setDuration(2000);
        polylineAnimator.setInterpolator(new LinearInterpolator());
        polylineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                List<LatLng> points = greyPolyLine.getPoints();
                int percentValue = (int) valueAnimator.getAnimatedValue();
                int size = points.size();
                // Rounds down. For example, 57 points at 50 percent gives (int)(57 × 0.5) = 28, so
                // the black line holds points 0 to 27.
                int newPoints = (int) (size * (percentValue / 100.0f));
                List<LatLng> p = points.subList(0, newPoints);
                blackPolyline.setPoints(p);
            }
        });
        polylineAnimator.start();


    }

    /**
     * Removes this driver from the GeoFire DriverAvailable node of its branch. The toast and the
     * AccountKit logout run only in the completion callback, after the removal returns.
     */
    public void stopLocation() {
        try {

            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("DriverAvailable").child(Utility.getPreferences(this, Constants.keyBranch));
            GeoFire geoFire = new GeoFire(ref);

            geoFire.removeLocation(uid, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {

                    Utility.showToast(MainActivity.this, "Offline");
                    AccountKit.logOut();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a cancel reason and, with a connection, cancels the ride. It marks the stored ride
     * as status "4" with the reason and the time, saves it, then removes it and saves the empty
     * list. Offline, the dialog closes and nothing changes.
     */
    private void cancelReasionDiglog() {

        final String[] singleChoiceItems = getResources().getStringArray(R.array.dialog_choice_reasion_array);
        // Index 0 is pre-selected, so it is the reason until another item is tapped.
        int itemSelected = 0;
        // Set before the dialog opens, so confirming without tapping an item sends the first
        // reason in the array.
        reasion = singleChoiceItems[itemSelected];
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.main_dialog_single_choice))
                .setSingleChoiceItems(singleChoiceItems, itemSelected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                reasion = singleChoiceItems[i];
                            }
                        })
                .setPositiveButton("Cancel Ride", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (Utility.isInternetConnected(MainActivity.this)) {


                            responseOngoingData = Utility.getOnGoingData(MainActivity.this, Constants.KeyOngingRide);

                            responseOngoingData.get(0).setStatus("4");
                            responseOngoingData.get(0).setCancelby("Driver");
                            responseOngoingData.get(0).setReason(reasion);
                            responseOngoingData.get(0).setCancel_time(Utility.getCurrentDate("dd-MMM-yyyy hh:mm:ss aa"));

                            // The cancelled state is saved first, and the ride is removed and
                            // saved again right after. The stored list ends up without the ride.
                            Utility.saveOngoingData(MainActivity.this, responseOngoingData, Constants.KeyOngingRide);

                            responseOngoingData.remove(0);
                            Utility.saveOngoingData(MainActivity.this, responseOngoingData, Constants.KeyOngingRide);
                            Log.d("Update Array ::", Utility.getOnGoingData(MainActivity.this, Constants.KeyOngingRide).toString());
                            Utility.updateRideStatus(MainActivity.this, "4", reasion);
                            dialogInterface.dismiss();
                            stopService(new Intent(MainActivity.this, CheckRideStatusService.class));
                            // The stored list is now empty, so checkDriverAppState clears the
                            // route and shows the driver card again.
                            checkDriverAppState();

                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();

    }

    /**
     * Reads the driver's wallet_balance from Firebase. It stores the value in preferences and
     * shows it; a missing value shows 0.0 and leaves the stored value unchanged.
     */
    private void getWalletBalance() {
        try {
            DatabaseReference userref = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(Utility.getPreferences(this, Constants.keyUseFireBaserId));
            userref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.child("wallet_balance").exists()) {
                        Utility.addPreferences(MainActivity.this, Constants.keyDriverWallet, dataSnapshot.child("wallet_balance").getValue().toString());
                        balanceAmount.setText("Wallet Balance : " + dataSnapshot.child("wallet_balance").getValue().toString());
                    } else {
                        balanceAmount.setText("Wallet Balance : 0.0");
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Connectivity receiver registered in onStart and unregistered in onStop.
     */
    NetworkReciver mNetworkReceiver;

    @Override
    public void _onResponseError(Throwable e) {
        mSwitch.setChecked(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the request alarm whenever the activity leaves the foreground.
        stopSound();
    }

    @Override
    public void _onNext(String obj) {
        try {
            JSONObject jObject = new JSONObject(obj);
            if (flag2 == 0) {
                // optBoolean returns false when the key is missing, so a reply without user_aprove
                // counts as not approved. A missing "check" object throws and ends in the catch.
                if (jObject.getJSONObject("check").optBoolean("user_aprove")) {
                    Log.e("utest", "uutest");
                    // Only a switch-on that is waiting starts the service. The approval check sent
                    // from onCreate, with flag3 at 0, leaves the state unchanged.
                    if (flag3 == 1) {
                        Intent locationUpdate = new Intent(MyApplication.getContext(), LocationUpdateService.class);
                        locationUpdate.setAction("siddharth.com.schooldriverapp.action.startforeground");
                        startService(locationUpdate);
                        Intent broadcastIntent = new Intent("siddharth.com.schooldriverapp.BroadcastReceiver.GpsServiceReciver");
                        // Restricting the broadcast to this package means only this app's
                        // receivers get it.
                        broadcastIntent.setPackage(getPackageName());
                        sendBroadcast(broadcastIntent);
                        Utility.addPreferences(MainActivity.this, Constants.keyOnlineFlag, "1");
                        LocationUpdateService.check = true;
                        flag3 = 0;
                        tvStatus.setText("Available");
                        tvStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                    }

                } else {
                    Log.e("utest", "utest");
                    mSwitch.setChecked(false);
                    tvStatus.setText("Unverified");
                    tvStatus.setTextColor(getResources().getColor(R.color.colorBlack));
                    Utility.alert(this, "Verification is incompleted please wait or contact to customer care");
                }


            } else if (flag2 == 1) {
                JSONArray jArray = jObject.getJSONArray("verify");
                ArrayList<ReponseVehicleType> selectedModeData = new ArrayList<>();
                // An empty list is saved first, clearing any earlier selected modes before the
                // vehicle's modes are requested again.
                Utility.saveSelectedMode(this, selectedModeData, Constants.keySelectedMode);
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject json_data = jArray.getJSONObject(i);

                    // Only entries whose "user" is true are stored. The others are skipped.
                    if (json_data.getBoolean("user")) {

                        Utility.addPreferences(this, Constants.keyUserId, json_data.getString("driver_id"));
                        Utility.addPreferences(this, Constants.keyUserMobileNo, Utility.getPreferences(this, Constants.keyUserMobileNo));
                        Utility.addPreferences(this, Constants.keyUserEmail, json_data.getString("drive_email"));
                        Utility.addPreferences(this, Constants.keyUserName, json_data.getString("driver_name"));
                        Utility.addPreferences(this, Constants.keyUserPhoto, json_data.getString("photo"));
                        Utility.addPreferences(this, Constants.keyBranch, json_data.getString("branch"));
                        Utility.addPreferences(this, Constants.company, json_data.getString("company"));
                        Utility.addPreferences(this, Constants.keyOnlineFlag, "1");
                        // Vehicle details are stored only when the vehicle and both front and back
                        // entries are true. Otherwise the driver is sent to AddVehicle.
                        // Either way flag2 goes back to 0 for the next approval check.
                        if (json_data.getBoolean("vehicle") && json_data.getBoolean("front") && json_data.getBoolean("back")) {

                            Utility.addPreferences(this, Constants.keyVehicleColor, json_data.getString("vehicle_color") + "");
                            Utility.addPreferences(this, Constants.keyVehicleName, json_data.getString("make") + json_data.getString("model"));
                            Utility.addPreferences(this, Constants.keyVehicleNumber, json_data.getString("vehicle_no") + "");
                            Utility.addPreferences(this, Constants.keyAlternateNumber, json_data.getString("driver_alternate_mobile_no") + "");
                            Utility.addPreferences(this, Constants.keyUserAadhar, json_data.getString("driver_aadhar_no") + "");
                            Utility.addPreferences(this, Constants.driver_gender, json_data.getString("driver_gender") + "");
                            Utility.addPreferences(this, Constants.keyLoginCheck, "1");
                            // Requests the selected modes for this vehicle by its id, so the list
                            // cleared above can be filled again.
                            VolleyApi.getInstance().getDriverSelectedMode(this, this, json_data.getString("vehicle_id"));
                            Utility.updateDriverDetailsFirebase(this);
                            loadNavheader();
                            vehicleName.setText(Utility.getPreferences(this, Constants.keyVehicleName));
                            vehicleNo.setText(Utility.getPreferences(this, Constants.keyVehicleNumber));
                            tvName.setText(Utility.getPreferences(this, Constants.keyUserName));
                            Picasso.get().load("http://backend.example/school_van_webservice/" + Utility.getPreferences(this, Constants.keyUserPhoto)).into(photo);
                            flag2 = 0;

                        } else {
                            Utility.addPreferences(this, Constants.keyLoginCheck, "1");
                            startActivity(new Intent(this, AddVehicle.class));
                            flag2 = 0;
                        }


                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            mSwitch.setChecked(false);
        }


    }

    /**
     * Refreshes only the stored wallet preference from Firebase and leaves the label alone. A
     * missing value changes nothing.
     */
    private void getWalletBalance(final double amount) {

        DatabaseReference userref = FirebaseDatabase.getInstance().getReference().child("Users").child("Drivers").child(Utility.getPreferences(this, Constants.keyUseFireBaserId));
        userref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("wallet_balance").exists()) {
                    Utility.addPreferences(MainActivity.this, Constants.keyDriverWallet, dataSnapshot.child("wallet_balance").getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Requests driving directions from the service's last driver position to customerLatLng. The
     * call runs on a new thread and the reply is handled on the main thread. Both positions must
     * be set, since the request string reads them directly.
     */
    public void drawMap() {
        apiInterface.getDirections("driving", "less_driving", "" + LocationUpdateService.lastLatLng.latitude + ", " + LocationUpdateService.lastLatLng.longitude, "" + customerLatLng.latitude + ", " + customerLatLng.longitude, getResources().getString(R.string.google_maps_key)).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Result>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Result result) {

                List<Route> routeList = result.getRoutes();
                // Each route is decoded and drawn, and each draw removes the one before, so with
                // several routes only the last stays on the map. An empty route list draws
                // nothing.
                for (Route route : routeList) {
                    String polyLine = route.getOverviewPolyline().getPoints();
                    polyLineList = Utility.decodePoly(polyLine);
                    drawPolyLineAndAnimateCar();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request is only printed, and any route already on the map stays.
                e.printStackTrace();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results reach the request-code switch. Any other result reloads the header and
        // rebuilds the ride panel from Firebase or from local storage.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Code 100 is the OTP screen. After it returns, navigation starts toward the
                // stored ride's destination and the panel is rebuilt from storage.
                case 100: {
                    ArrayList<ResponseOngoingData> responseOngoingDatatemp = Utility.getOnGoingData(this, Constants.KeyOngingRide);
                    Utility.startNavigation(this, responseOngoingDatatemp.get(0).getDestinationlat() + "", responseOngoingDatatemp.get(0).getDestinationlon() + "");
                    checkDriverAppState();
                    break;
                }
                case 103: {
                    // Set before the request, so the getStatus reply is parsed as the "verify"
                    // array in _onNext.
                    flag2 = 1;
                    VolleyApi.getInstance().getStatus(this, this, "" + Utility.getPreferences(this, Constants.keyUserMobileNo));
                    break;

                }
                case 203: {
                    loadNavheader();
                    break;

                }

                // Code 501 follows End Trip. The panel is rebuilt and the map cleared, then the
                // rating screen opens for the first ride saved under KeyAfterOngingRide.
                case 501: {
                    checkDriverAppState();
                    mMap.clear();
                    ArrayList<ResponseOngoingData> responseOngoingDatatemp = Utility.getOnGoingData(this, Constants.KeyAfterOngingRide);
                    startActivity(new Intent(MainActivity.this, RatingActivity.class)
                            .putExtra("rideid", responseOngoingDatatemp.get(0).getRide_id())
                            .putExtra("uid", responseOngoingDatatemp.get(0).getCustomer()));
                    break;
                }
            }
        } else {
            loadNavheader();
            if (Utility.isInternetConnected(this)) {
                setUI();
            } else {
                checkDriverAppState();
            }
        }
    }


    /**
     * The single alarm player. playSound replaces it, and stopSound stops it without releasing it.
     */
    MediaPlayer ring;

    void playSound() {
        // The earlier player is stopped and released before a new one is made, so two request
        // alarms never play together.
        if (ring != null) {
            ring.stop();
            ring.release();
        }
        ring = MediaPlayer.create(this, (R.raw.alarm_buzzer));
        ring.start();
    }

    public void stopSound() {
        if (ring != null) {
            ring.stop();
        }

    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        if (isConnected) {

            // On reconnect the button is enabled, REACHED as well as End Trip. Losing the
            // connection changes nothing here.
            btReached.setEnabled(true);

        }

    }
}
