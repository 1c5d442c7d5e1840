package com.selrolix;

/**
 * One radio emitter seen by a scan: a BLE beacon, a Wi-Fi access point or an RTT responder, or
 * an entry of a building's beacon list.
 */
public class Beacon {
    /** hex key of a BLE beacon, or BSSID of an access point */
    String id;
    /** received signal strength in dBm */
    byte rssi;
    /** signal level reported to BeaconsManager listeners */
    float level;
    /** distance in metres, from a beacon list */
    float distance;
    /** RTT distance and its standard deviation in mm */
    int major, minor;

    Beacon() {
    }

    /**
     * The level starts as the received strength.
     */
    Beacon(String id, byte rssi) {
        this.id = id;
        this.rssi = rssi;
        this.level = rssi;
    }

    Beacon(String id, byte rssi, int major, int minor) {
        this(id, rssi);
        this.major = major;
        this.minor = minor;
    }
}
