package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Marker (see maps/SupportMapFragment): a marker added to a map,
 * whose info window the map shows.
 */
public final class Marker {

    /** The map side of a marker, for the stand-in renderer. */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final MarkerOptions options;
    private final InfoWindowHost host;

    public Marker(MarkerOptions options, InfoWindowHost host) {
        this.options = options;
        this.host = host;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** For the stand-in renderer: the pin's hue. */
    public float getHue() {
        return options.getIcon().getHue();
    }

    /**
     * Shows this marker's window, or draws it again from the adapter when it is already shown.
     */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
