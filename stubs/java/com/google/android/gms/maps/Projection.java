package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps Projection (see SupportMapFragment): Web Mercator, the camera
 * target in the middle of the view, 256 dp for the whole world at zoom 0.
 */
public final class Projection {

    private final double[] target;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.target = world(target);
        this.worldSize = 256 * density * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double[] p = world(location);
        return new Point((int) Math.round((p[0] - target[0]) * worldSize + width / 2.0),
                (int) Math.round((p[1] - target[1]) * worldSize + height / 2.0));
    }

    /**
     * The point on the unit world square: x from the west, y from the north.
     */
    static double[] world(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[]{(location.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }
}
