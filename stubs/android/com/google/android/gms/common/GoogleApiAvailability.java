// Stand-in for Google Play services' GoogleApiAvailability (play-services-base): there is no Play
// services app to check here; the stand-ins in this build are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Always false here, whereas the real method is true for codes such as SERVICE_MISSING.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** No error the user could resolve ever occurs, so there is no dialog. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
