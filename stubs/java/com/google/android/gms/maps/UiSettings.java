package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps UiSettings (see SupportMapFragment). The stand-in map has no zoom
 * buttons, no map toolbar and no gestures but the tap on a pin, so the settings change nothing.
 */
public final class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
