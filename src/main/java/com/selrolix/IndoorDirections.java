package com.selrolix;

/**
 * Guidance towards the destination, as the core reports it with a position.
 */
public class IndoorDirections {
    byte status;
    int ramp;
    float x, y, iconX, iconY, nodeX, nodeY;
    Route route;

    IndoorDirections(byte status, int ramp, float x, float y, float iconX, float iconY, float nodeX, float nodeY, Route route) {
        this.status = status;
        this.ramp = ramp;
        this.x = x;
        this.y = y;
        this.iconX = iconX;
        this.iconY = iconY;
        this.nodeX = nodeX;
        this.nodeY = nodeY;
        this.route = route;
    }
}
