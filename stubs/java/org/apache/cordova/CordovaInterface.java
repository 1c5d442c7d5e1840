package org.apache.cordova;

import android.app.Activity;

/**
 * Stand-in for Apache Cordova's CordovaInterface (see CordovaActivity): what a plug-in sees of
 * its host.
 */
public interface CordovaInterface {

    Activity getActivity();
}
