package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric SDK (not served any more): starting it does nothing.
 */
public class Fabric {

    public static void with(Context context, Crashlytics kit) {
    }
}
