package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps OnMapReadyCallback (see SupportMapFragment).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
