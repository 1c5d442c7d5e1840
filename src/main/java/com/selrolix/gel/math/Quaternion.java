/*
 * Holds a rotation quaternion in w, x, y, z order, built from separate components or from a
 * four-element array with w first, and derives a heading in radians from it. getHeading picks one
 * of two atan2 formulas depending on how large y and z are. It brings the result into (-π, π]
 * through wrapPi and returns it negated, so headings fall in [-π, π).
 */
package com.selrolix.gel.math;

public class Quaternion {
    double w;
    double x;
    double y;
    double z;
    public Quaternion(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Quaternion(double[] rotationVector) {
        w = rotationVector[0];
        x = rotationVector[1];
        y = rotationVector[2];
        z = rotationVector[3];
    }

    public Quaternion(float[] rotationVector) {
        w = rotationVector[0];
        x = rotationVector[1];
        y = rotationVector[2];
        z = rotationVector[3];
    }

    /**
     * Only angles beyond ±2π are reduced, and their sign is kept; for example 7 becomes about
     * 0.717, while exactly 2π comes back unchanged.
     */
    private double wrapTwoPi(double angle) {
        if (angle > Math.PI * 2) {
            return angle % (Math.PI * 2);
        } else if (angle < -(Math.PI * 2)) {
            return -(-angle % (Math.PI * 2));
        }
        return angle;
    }

    private double wrapPi(double angle) {
        angle = wrapTwoPi(angle);
        if (angle > Math.PI) {
            return angle - Math.PI * 2;
        } else if (angle <= -Math.PI) {
            return angle + Math.PI * 2;
        }
        return angle;
    }

    public double getHeading() {
        double heading;

        if (Math.abs(y) < 0.4 && Math.abs(z) < 0.4) {
            double shift = Math.atan2(w * x + y * z, z * z + w * w - 0.5);
            heading = wrapPi(shift - Math.PI);
        } else {
            heading = wrapPi(2 * Math.atan2(y, z));
        }
        return -heading;
    }

    public float[] toFloatArray() {
        return new float[]{(float)w, (float)x, (float)y, (float)z};
    }
}
