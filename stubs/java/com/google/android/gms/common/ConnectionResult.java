package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (see GoogleApiAvailability).
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
