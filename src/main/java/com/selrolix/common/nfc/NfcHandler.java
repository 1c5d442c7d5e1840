/*
 * Keeps NFC foreground dispatch in step with one Activity's lifecycle. Three flags drive it:
 * nfcSearching records that dispatch was requested, activityRunning is true between onResume and
 * onPause, and nfcForegroundDispatchEnabled tracks whether dispatch is on.
 * enableForegroundDispatch is called only when both of the first two hold. The host calls onCreate
 * first to build the PendingIntent, then forwards onResume, onPause and the instance-state
 * callbacks. start/stopForegroundDispatch take effect at once if the activity is running,
 * otherwise at the next onResume.
 */
package com.selrolix.common.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Arrays;

public final class NfcHandler {
    
    private boolean nfcForegroundDispatchEnabled;
    private PendingIntent nfcPendingIntent;
    private IntentFilter[] nfcIntentFilters;
    private String[][] nfcTechLists;
    private boolean nfcSearching;
    private boolean activityRunning;
    
    public static boolean isNfcSupported(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }
    
    /**
     * getDefaultAdapter returns null on devices without NFC, so call isNfcSupported first or this
     * throws NullPointerException.
     */
    public static boolean isNfcEnabled(Context context) {
        return NfcAdapter.getDefaultAdapter(context).isEnabled();
    }
    
    public void onCreate(Activity activity) {
        nfcForegroundDispatchEnabled = false;
        // The intent reopens this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a scanned
        // tag goes to the existing instance instead of a new one.
        nfcPendingIntent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        activityRunning = false;
        nfcSearching = false;
    }
    
    public void startForegroundDispatch(Activity activity) {
        // Null filters and tech lists make enableForegroundDispatch deliver every tag to this
        // activity.
        startForegroundDispatch(activity, null, (String[][]) null);
    }
    
    public void startForegroundDispatch(Activity activity, IntentFilter[] nfcIntentFilters, String[][] nfcTechLists) {
        nfcSearching = true;
        this.nfcIntentFilters = nfcIntentFilters;
        this.nfcTechLists = nfcTechLists;
        if (activityRunning) {
            startListening(activity);
        }
    }
    
    public void stopForegroundDispatch(Activity activity) {
        nfcSearching = false;
        nfcIntentFilters = null;
        nfcTechLists = null;
        if (activityRunning && nfcForegroundDispatchEnabled) {
            stopListening(activity);
        }
    }
    
    public void onPause(Activity activity) {
        activityRunning = false;
        if (nfcForegroundDispatchEnabled) {
            stopListening(activity);
        }
    }
    
    public void onResume(Activity activity) {
        activityRunning = true;
        if (nfcSearching) {
            startListening(activity);
        }
    }
    
    private void startListening(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // Disabling first lets filters passed in a later start call replace the ones already
        // registered.
        if (nfcForegroundDispatchEnabled) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
        nfcForegroundDispatchEnabled = true;
        nfcAdapter.enableForegroundDispatch(activity, nfcPendingIntent, nfcIntentFilters, nfcTechLists);
    }
    
    private void stopListening(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        nfcForegroundDispatchEnabled = false;
        nfcAdapter.disableForegroundDispatch(activity);
    }
    
    /**
     * activityRunning and the enabled flag are not saved. A new instance starts with both false,
     * and onResume re-enables dispatch if nfcSearching was restored as true.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("nfcSearching", nfcSearching);
        outState.putParcelable("nfcPendingIntent", nfcPendingIntent);
        outState.putParcelableArray("nfcIntentFilters", nfcIntentFilters);
        outState.putSerializable("nfcTechLists", nfcTechLists);
    }
    
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        nfcSearching = savedInstanceState.getBoolean("nfcSearching");
        nfcPendingIntent = savedInstanceState.getParcelable("nfcPendingIntent");
        Parcelable[] savedFilters = savedInstanceState.getParcelableArray("nfcIntentFilters");
        // getParcelableArray returns a Parcelable[] that cannot be cast to IntentFilter[], so its
        // elements are copied into a new array of that type.
        nfcIntentFilters = savedFilters == null ? null : Arrays.copyOf(savedFilters, savedFilters.length, IntentFilter[].class);
        nfcTechLists = (String[][]) savedInstanceState.getSerializable("nfcTechLists");
    }
    
}
