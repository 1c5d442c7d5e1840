package com.selrolix;

/**
 * An indoor localization result: the position on the floor, its geodetic coordinates and accuracy,
 * and the guidance directions attached to it, if any.
 */
public class IndoorLocation {
    float x, y;
    byte status;
    float accuracy;
    int source;
    IndoorDirections directions;
    int floorIndex;
    /** latitude and longitude */
    double[] coordinates;
    Floor floor;

    IndoorLocation() {
    }

    public IndoorDirections getDirections() {
        return directions;
    }

    public double getLatitude() {
        return coordinates[0];
    }

    public double getLongitude() {
        return coordinates[1];
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return accuracy;
    }

    public Floor getFloor() {
        return floor;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** Step count reported by the core with the fix. */
    public int getSteps() {
        return source;
    }
}
