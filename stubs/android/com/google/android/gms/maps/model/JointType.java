// Stand-in for Google Maps' JointType constants (play-services-maps).
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int ROUND = 2;

    private JointType() {
    }
}
