package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps BitmapDescriptorFactory (see maps/SupportMapFragment).
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    /**
     * @param hue degrees on the colour wheel, taken modulo 360
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(((hue % 360f) + 360f) % 360f);
    }
}
