// Stand-in for Google Maps' CameraUpdate (play-services-maps): a change of camera position, made
// by CameraUpdateFactory; the map stand-in draws nothing, so it holds nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
