package com.selrolix;

/**
 * Orientation coverage of a calibration: the integrated angles and the 24x24 grid of visited
 * orientations.
 */
final class ScanState {
    /** weights of the x, y and z axes in the direction followed over the grid */
    static double[] weights = {1.0, 1.0, 1.0};

    AngleMath accumulator = new AngleMath();
    boolean[] visited = new boolean[576];
    int count;
}
