package com.selrolix;

/**
 * An OutdoorLocation object represents a geographical place given with (latitude, longitude) pair coordinates.
 */
public class OutdoorLocation {

    private double latitude;
    private double longitude;
    private float radius;
    private int steps;
    private byte strength;
    /**
     * Package-private, so code in the package can set it after construction.
     */
    int timestamp;


    /**
     * Leaves every field at zero.
     */
    OutdoorLocation() {

    }

    /**
     * Values are stored as given, without range checks.
     */
    OutdoorLocation(double latitude, double longitude, float radius, int steps, byte strength, int timestamp) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.steps = steps;
        this.strength = strength;
        this.timestamp = timestamp;
    }

    /**
     * Gets the latitude, in degrees.
     *
     * @return The latitude associated with the outdoor location result.
     */
    public double getLatitude() {
        // Degrees, as passed to the constructor.
        return latitude;
    }

    /**
     * Gets the longitude, in degrees.
     *
     * @return The longitude associated with the outdoor location result.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Gets the estimated radius.
     *
     * @return The estimated outdoor localization radius.
     */
    public float getRadius() {
        return radius;
    }

    /**
     * Gets the steps of the estimation.
     *
     * @return The steps of the outdoor estimation.
     */
    public int getSteps() {
        return steps;
    }

    /**
     * Gets the strength of the estimation.
     *
     * @return The strength of the emitted outdoor location result.
     */
    public byte getStrength() {
        return strength;
    }

    /**
     * Gets the timestamp associated with the outdoor location
     *
     * @return The timestamp of the outdoor location
     */
    public int getTimestamp() {
        return timestamp;
    }
}
