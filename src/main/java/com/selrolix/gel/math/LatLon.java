/*
 * Plain latitude/longitude pair in degrees, which LTP reads through the getters for its origin,
 * inputs and results.
 */
package com.selrolix.gel.math;

public class LatLon {
    double latitude;
    double longitude;

    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
