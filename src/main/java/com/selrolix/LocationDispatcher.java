/*
 * Multiplexes Android location and NMEA callbacks to SDK-internal listeners through two hubs:
 * locationHub relays fixes from the network and GPS providers, and nmeaHub relays NMEA sentences
 * and its own GPS fixes. Adding the first listener to a hub registers it with LocationManager, and
 * removing the last one unregisters it. The registration is posted to the main thread, and
 * callbacks are delivered on the sensor thread's looper. nmeaRefCount counts the GPS registrations
 * held on nmeaHub, so that subscription is dropped only when the count returns to zero. The
 * list-changing methods and the posted runnables all lock the dispatcher.
 */
package com.selrolix;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
class LocationDispatcher {

    /**
     * Serves as the single platform-facing listener for one subscription. Fixes and provider or
     * status events go to locationListeners, and NMEA sentences go to nmeaListeners.
     */
    class LocationListenerHub implements LocationListener, GpsStatus.NmeaListener {

        ArrayList<LocationListener> locationListeners;
        ArrayList<GpsStatus.NmeaListener> nmeaListeners;
        private Location lastLocation;

        LocationListenerHub() {
            locationListeners = new ArrayList<>();
            nmeaListeners = new ArrayList<>();
        }

        final Location getLastLocation() {
            return lastLocation;
        }

        public synchronized void onLocationChanged(Location location) {
            // A fix is dropped when nobody listens or its accuracy is not positive.
            // Location.getAccuracy returns 0.0 when no accuracy is set, so a fix with accuracy 0.0
            // is ignored and lastLocation keeps its previous value.
            if (locationListeners != null && !locationListeners.isEmpty() && location != null && location.getAccuracy() > 0.0f) {
                lastLocation = location;
                getLastLocation();

                // A copy: a listener may leave on its fix (the calibration's does).
                for (LocationListener listener : new ArrayList<>(locationListeners)) {
                    listener.onLocationChanged(lastLocation);
                }
            }
        }

        public synchronized void onProviderDisabled(String str) {
            if (locationListeners != null) {
                for (LocationListener listener : locationListeners) {
                    listener.onProviderDisabled(str);
                }
            }
        }

        public synchronized void onProviderEnabled(String str) {
            if (locationListeners != null) {
                for (LocationListener listener : locationListeners) {
                    listener.onProviderEnabled(str);
                }
            }
        }

        public synchronized void onStatusChanged(String str, int i, Bundle bundle) {
            if (locationListeners != null) {
                for (LocationListener listener : locationListeners) {
                    listener.onStatusChanged(str, i, bundle);
                }
            }
        }

        public synchronized void onNmeaReceived(long timestamp, String str) {
            if (nmeaListeners != null) {
                for (GpsStatus.NmeaListener listener : nmeaListeners) {
                    listener.onNmeaReceived(timestamp, str);
                }
            }
        }
    }

    LocationManager locationManager;
    LocationListenerHub locationHub;
    LocationListenerHub nmeaHub;
    /**
     * Shared by startGpsUpdates and startNmeaUpdates. Only the step from 0 to 1 requests GPS
     * updates on nmeaHub, and only the return to 0 removes them. For example, with one NMEA and
     * one GPS registration (count 2), a single stop leaves GPS running.
     */
    int nmeaRefCount;
    /**
     * isProviderUsable accepts this name, and addNmeaListener relays it through onProviderDisabled
     * when GPS is off.
     */
    private static String providerTag = "selrolix";
    static String secondLabel = "";
    static String label = "";

    LocationDispatcher(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationHub = new LocationListenerHub();
        nmeaHub = new LocationListenerHub();
        nmeaRefCount = 0;
    }

    void startLocationUpdates() {
        final LocationDispatcher me = this;

        // The runnable runs later under the dispatcher lock and rechecks the list. If every
        // listener was removed in the meantime, nothing is requested. Both providers use a 1000 ms
        // minimum interval and a 0 m distance.
        LocalizationSdk.runOnMainThread(new Runnable() {
            public final void run() {
                synchronized (me) {
                    if (me.locationHub.locationListeners.isEmpty()) {
                        return;
                    }
                    me.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0.0f, me.locationHub, LocalizationSdk.sensorLog.sensorThread.getLooper());
                    me.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, me.locationHub, LocalizationSdk.sensorLog.sensorThread.getLooper());
                }
            }
        });
    }

    /**
     * Null and duplicates are ignored. Only the first NMEA listener starts updates. When GPS is
     * already off, nmeaHub relays onProviderDisabled with providerTag at once.
     */
    final synchronized void addNmeaListener(GpsStatus.NmeaListener listener) {
        if (listener != null) {
            if (!nmeaHub.nmeaListeners.contains(listener)) {
                nmeaHub.nmeaListeners.add(listener);
                if (nmeaHub.nmeaListeners.size() == 1) {
                    startNmeaUpdates();
                }

                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    nmeaHub.onProviderDisabled(providerTag);
                }
            }
        }
    }

    /**
     * Only the step from zero to one listener starts updates, so later listeners share the
     * existing subscription.
     */
    final synchronized void addLocationListener(LocationListener listener) {
        if (listener != null) {
            if (!locationHub.locationListeners.contains(listener)) {
                locationHub.locationListeners.add(listener);

                if (locationHub.locationListeners.size() == 1) {
                    startLocationUpdates();
                }
            }
        }
    }

    // true for the SDK's own provider tag, or when neither network nor GPS is enabled
    final boolean isProviderUsable(String provider) {
        return provider.equals(providerTag) || (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    /**
     * Removing the updates and clearing the list means a still-pending startLocationUpdates
     * runnable finds the list empty and requests nothing.
     */
    synchronized void stopLocationUpdates() {
        locationManager.removeUpdates(locationHub);
        locationHub.locationListeners.clear();
    }

    /**
     * An empty list is left alone. A removal that leaves the list empty releases both the NMEA and
     * GPS subscriptions through stopNmeaUpdates.
     */
    final synchronized void removeNmeaListener(GpsStatus.NmeaListener listener) {
        if (!nmeaHub.nmeaListeners.isEmpty()) {
            nmeaHub.nmeaListeners.remove(listener);
            if (nmeaHub.nmeaListeners.size() == 0) {
                stopNmeaUpdates();
            }
        }
    }

    final synchronized void removeLocationListener(LocationListener listener) throws ListenerNotFoundException {
        if (!locationHub.locationListeners.isEmpty()) {
            locationHub.locationListeners.remove(listener);
            if (locationHub.locationListeners.size() == 0) {
                stopLocationUpdates();
            }
        }
    }

    /**
     * The count changes inside the posted runnable, after this call returns. GPS is requested with
     * 0 ms and 0 m, and only when no other registration already holds it.
     */
    void startGpsUpdates() {
        final LocationDispatcher me = this;

        LocalizationSdk.runOnMainThread(new Runnable() {
            public final void run() {
                synchronized (me) {
                    me.nmeaRefCount++;
                    if (me.nmeaRefCount == 1) {
                        me.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, me.nmeaHub, LocalizationSdk.sensorLog.sensorThread.getLooper());
                    }
                }
            }
        });
    }

    final synchronized void removeGpsListener(LocationListener listener) throws ListenerNotFoundException {
        if (!nmeaHub.locationListeners.isEmpty()) {
            nmeaHub.locationListeners.remove(listener);
            if (nmeaHub.locationListeners.size() == 0) {
                stopGpsUpdates();
            }
        }
    }

    /**
     * The count never drops below zero. The location list is cleared even when other registrations
     * keep GPS running.
     */
    synchronized void stopGpsUpdates() {
        if (nmeaRefCount > 0) {
            nmeaRefCount--;
        }

        if (nmeaRefCount == 0) {
            locationManager.removeUpdates(nmeaHub);
        }

        nmeaHub.locationListeners.clear();
    }

    /**
     * Unlike startGpsUpdates, this returns early when the NMEA listeners are gone by the time it
     * runs. It also adds nmeaHub as the platform NMEA listener.
     */
    void startNmeaUpdates() {
        final LocationDispatcher me = this;
        LocalizationSdk.runOnMainThread(new Runnable() {
            public final void run() {
                synchronized (me) {
                    if (me.nmeaHub.nmeaListeners.isEmpty()) {
                        return;
                    }
                    me.nmeaRefCount++;
                    if (me.nmeaRefCount == 1) {
                        me.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, me.nmeaHub, LocalizationSdk.sensorLog.sensorThread.getLooper());
                    }
                    me.locationManager.addNmeaListener(me.nmeaHub);
                }
            }
        });
    }

    /**
     * Runs under the lock held by its caller, removeNmeaListener. It always detaches the NMEA
     * listener, whatever the count.
     */
    void stopNmeaUpdates() {
        if (nmeaRefCount > 0)
            nmeaRefCount--;
        if (nmeaRefCount == 0)
            locationManager.removeUpdates(nmeaHub);

        locationManager.removeNmeaListener(nmeaHub);
    }
}
