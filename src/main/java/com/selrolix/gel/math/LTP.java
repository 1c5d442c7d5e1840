/*
 * Converts between latitude/longitude in degrees and local east/north offsets in meters around a
 * fixed origin, using a flat linear approximation. The constructor computes two meters-per-degree
 * factors once from the origin's latitude. toEastNord multiplies degree differences by them and
 * toLatLon divides by them, so each undoes the other, and the convert overloads only unpack their
 * argument.
 */
package com.selrolix.gel.math;

public class LTP {
    LatLon origin;

    double northScale;
    double eastScale;

    public LTP(LatLon origin) {
        this.origin = origin;
        // At the equator cosLat and ro are both 1, so eastScale is 6378137 * π/180, about 111,319
        // meters per degree of longitude.
        double lat = toRadians(origin.getLatitude());
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        // 1 - e^2 * sin^2(lat), with the WGS84 eccentricity squared
        double ro = 1 - 0.0066943799901413165 * sinLat * sinLat;
        // WGS84 equatorial radius in meters
        eastScale = toRadians(6.378137E06 * cosLat / Math.sqrt(ro));
        // equatorial radius * (1 - e^2)
        northScale = toRadians(6.3354393272928195E06 / Math.pow(ro, 1.5));
    }

    private static double toRadians(double degree) {
        return degree * Math.PI / 180;
    }

    public LatLon convert(Vector2D position) {
        return toLatLon(position.getX(), position.getY());
    }

    public Vector2D convert(LatLon position) {
        return toEastNord(position.getLatitude(), position.getLongitude());
    }

    public Vector2D toEastNord(double lat, double lon) {
        double east = (lon - origin.getLongitude()) * eastScale;
        double north = (lat - origin.getLatitude()) * northScale;
        return new Vector2D(east, north);
    }

    public LatLon toLatLon(double east, double north) {
        double lat = origin.getLatitude() + north / northScale;
        double lon = origin.getLongitude() + east / eastScale;
        return new LatLon(lat, lon);
    }
}
