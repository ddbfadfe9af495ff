// Stand-in for Google Maps' UiSettings (play-services-maps): takes the settings; there is no map
// UI for them to change.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
