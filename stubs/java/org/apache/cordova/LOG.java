package org.apache.cordova;

import android.util.Log;

/**
 * Stand-in for Apache Cordova's LOG (see CordovaActivity): android.util.Log behind a level.
 */
public class LOG {

    public static final int INFO = Log.INFO;

    /** Messages below this level are dropped; errors only until setLogLevel. */
    public static int LOGLEVEL = Log.ERROR;

    public static void setLogLevel(int logLevel) {
        LOGLEVEL = logLevel;
    }

    public static void i(String tag, String s) {
        if (LOGLEVEL <= INFO) {
            Log.i(tag, s);
        }
    }
}
