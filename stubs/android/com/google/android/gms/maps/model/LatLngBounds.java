// Stand-in for Google Maps' LatLngBounds (play-services-maps): the box around some points; the
// Builder refuses to build a box around no points. Nothing reads the box, so it holds nothing.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    private LatLngBounds() {
    }

    public static final class Builder {
        private boolean empty = true;

        public Builder include(LatLng point) {
            empty = false;
            return this;
        }

        public LatLngBounds build() {
            if (empty) throw new IllegalStateException("no included points");
            return new LatLngBounds();
        }
    }
}
