package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps UiSettings (see SupportMapFragment). The stand-in map has no zoom
 * buttons and no map toolbar; of the gestures it has only dragging, while gestures are enabled.
 */
public final class UiSettings {

    private boolean allGesturesEnabled = true;
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    boolean areGesturesEnabled() {
        return allGesturesEnabled;
    }
}
