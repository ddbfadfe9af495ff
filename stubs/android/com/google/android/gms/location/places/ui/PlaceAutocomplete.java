// Stand-in for Google Places' PlaceAutocomplete (play-services-places): the Intent it builds asks
// for a place (action ACTION_PICK_PLACE); whoever answers puts the place in the result Intent as
// the EXTRA_* extras below, which getPlace reads back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;

    /** Stand-in additions: the request's action and the result's extras. */
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_PLACE_ADDRESS = "place_address";
    public static final String EXTRA_PLACE_LAT = "place_lat";
    public static final String EXTRA_PLACE_LNG = "place_lng";

    protected PlaceAutocomplete() {
    }

    public static class IntentBuilder {
        /**
         * The mode is ignored here, whereas the real builder chooses a fullscreen or overlay UI
         * from it.
         */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here, whereas the real build throws these when Play services is missing
            // or needs repair.
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    /** The place in a result Intent. */
    public static Place getPlace(Context context, Intent intent) {
        final String address = intent.getStringExtra(EXTRA_PLACE_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LAT, 0), intent.getDoubleExtra(EXTRA_PLACE_LNG, 0));
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
