package com.selrolix.gel.math;

/**
 * A plane vector, east and north in metres as LTP uses it.
 */
public class Vector2D {
    double x;
    double y;

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public Vector2D sub(double x, double y) {
        return new Vector2D(this.x - x, this.y - y);
    }

    /** Length of the vector. */
    public double module() {
        return Math.sqrt(x * x + y * y);
    }

    /** Angle from the x axis, in radians. */
    public double phase() {
        return Math.atan2(y, x);
    }
}
