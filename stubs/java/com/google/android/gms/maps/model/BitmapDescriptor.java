package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps BitmapDescriptor (see maps/SupportMapFragment): a marker is drawn
 * as a pin of this hue.
 */
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    float getHue() {
        return hue;
    }
}
