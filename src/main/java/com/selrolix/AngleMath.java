/*
 * Wraps radian angles into one turn by taking the remainder when above a full turn or by adding a
 * full turn when negative.
 */
package com.selrolix;

final class AngleMath {
    int count = 0;
    double xValue;
    double yValue;
    double zValue;

    final static double M_PI = Math.PI;

    // Brings an angle in radians into the range [0, 2*PI].
    static double normalizeAngle(double angle) {
        if (angle > M_PI*2) {
            return angle % (M_PI*2);
        } else {
            if (angle < 0.0d) {
                if (angle < -(M_PI*2)) {
                    // Below minus one turn, e.g. -7.0 gives 6.283 - (7.0 % 6.283) ≈ 5.566.
                    return M_PI*2 - ((-angle) % (M_PI*2));
                }
                angle += M_PI*2;
            }
            return angle;
        }
    }
}
