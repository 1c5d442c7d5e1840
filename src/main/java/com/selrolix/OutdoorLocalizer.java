package com.selrolix;

import android.content.Context;

import java.util.ArrayList;

/**
 * The OutdoorLocalizer object provides an interface to outdoor localization.
 * Registered {@link Listener} objects receive location, message and
 * registration events. Localization starts when the first Listener is
 * registered and stops when the last one is unregistered.
 */
public class OutdoorLocalizer {

    /**
     * The Listener interface provides a facility for the receiving end of the
     * localization events. Registering instances of it to the
     * OutdoorLocalizer instance is the way to receive localization results.
     */
    public interface Listener {
        /**
         * The <code>onLocationError</code>
         * method is triggered when the localization process is interrupted
         * because of an error. All listeners are unregistered afterwards.
         *
         * @param error The data relative to the occurred error.
         */
        public void onLocationError(SelroLixError error);

        /**
         * The <code>onLocationUpdate</code>
         * method is triggered every time a new estimation is available.
         *
         * @param result The outdoor localization result.
         */
        public void onLocationUpdate(OutdoorLocation result);

        /**
         * The <code>onMessage</code>
         * method forwards internal messages of the SDK.
         *
         * @param error   The field that identifies the internal error.
         * @param payload Additional information about the message.
         * @param message The message text, if any.
         */
        public void onMessage(int error, int payload, String message);

        /**
         * The <code>onRegistrationComplete</code>
         * method is triggered when the registration has completed.
         */
        public void onRegistrationComplete();


        /**
         * The <code>onRegistrationUpdate</code>
         * method is triggered when the registration process progresses.
         *
         * @param progress The registration progress.
         */
        public void onRegistrationUpdate(int progress);
    }


    static int sessionCounter = 0;

    /**
     * Set by setKnownPosition. Nothing in this class clears it.
     */
    boolean positionKnown;
    double knownLatitude, knownLongitude;

    // 2 = idle, 0 = started, 1 = localizing
    byte state;

    ArrayList<Listener> listeners;

    Listener internalListener;

    /**
     * Leaves listeners and internalListener null and state at 0.
     */
    private OutdoorLocalizer() {
    }

    /**
     * Creates the localizer; nothing is recorded until a Listener is
     * registered.
     *
     * @param context The android context.
     */
    OutdoorLocalizer(Context context) {
        // Starts idle, so the first registerListener starts localization.
        state = 2;
        listeners = new ArrayList<Listener>();
        internalListener = new OutdoorListenerForwarder();
    	// The result is discarded. A null context fails here with a NullPointerException.
    	context.getSystemService(Context.LOCATION_SERVICE);
    }

    /* package */void startLocalization() {
    }

    /* package */ void stopLocalization() {
    }

    void onKnownPositionChanged() {
    }

    /* package */final boolean isLocalizing() {
        return state == 1;
    }

    /* package */final void removeAllListeners() {
        // Iterates over a clone because unregisterListener removes from listeners.
        for (Listener listener : (ArrayList<Listener>) listeners.clone())
            unregisterListener(listener);
    }

    /**
     * Registers a {@link Listener} to receive location and error messages.
     * Localization starts when the first one is registered.
     *
     * @param listener The Listener object that will receive messages each time an
     *                 event happens.
     */
    public synchronized void registerListener(Listener listener) {
        // Unlike the indoor localizer, no building is required. Null and duplicate listeners are
        // ignored silently.
        if (listener == null || listeners.contains(listener))
            return;
        listeners.add(listener);
        // Localization starts only for the first listener, and only from idle.
        if (listeners.size() == 1 && state == 2) {
            LocalizationSdk.beginAction(LocalizationSdk.Mode.LOCALIZATION);
            LocalizationSdk.sensorLog.setDeviceId(RecordingReplayer.sensorModel, true);
            state = 0;

            startLocalization();
        }
    }

    /**
     * Does nothing.
     */
    public synchronized void resetMessages() {
        return;
    }

    /**
     * Sets the present latitude and longitude of the user location, obtained
     * through alternative means.
     *
     * @param latitude  The estimated latitude of the user position.
     * @param longitude The estimated longitude of the user position.
     */
    public synchronized void setKnownPosition(double latitude, double longitude) {
        positionKnown = true;
        knownLatitude = latitude;
        knownLongitude = longitude;
        onKnownPositionChanged();
    }

    /**
     * Stops providing location messages to the specified {@link Listener}.
     * Localization stops when all Listeners have been unregistered.
     *
     * @param listener The Listener object to be unregistered.
     */
    public synchronized void unregisterListener(Listener listener) {
        // A null or empty list returns early, so stopLocalization and endAction are not repeated.
        if (listeners == null || listeners.isEmpty())
            return;
        listeners.remove(listener);
        if (listeners.size() == 0) {
            // Stops the engine before ending the action, the reverse of the start order.
            stopLocalization();
            LocalizationSdk.endAction(LocalizationSdk.Mode.LOCALIZATION);
        }
    }

    /* package */final class OutdoorListenerForwarder implements Listener {
        /**
         * Errors are ignored when idle. A start that fails from state 0 goes back to idle, so the
         * next registration can start again.
         */
        @Override
        public final void onLocationError(final SelroLixError error) {
            if (state == 2)
                return;
            if (state == 0)
                state = 2;
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (getOuterLocalizer()) {
                        // Unlike the indoor forwarder, this sets IDLE whatever the current
                        // SDK-wide state is.
                        LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            listener.onLocationError(error);
                    }
                    // Removal happens after listeners have been told and the lock has been
                    // released. The last removal stops localization.
                    getOuterLocalizer().removeAllListeners();
                }
            });
        }

        /**
         * Delivered on the main thread over a clone of listeners, under the localizer's lock.
         */
        @Override
        public final void onLocationUpdate(final OutdoorLocation result) {
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (getOuterLocalizer()) {
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            listener.onLocationUpdate(result);
                    }
                }
            });
        }

        @Override
        public final void onMessage(final int error, final int payload, final String message) {
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (getOuterLocalizer()) {
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            listener.onMessage(error, payload, message);
                    }
                }
            });
        }

        @Override
        public final void onRegistrationComplete() {
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (getOuterLocalizer()) {
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            listener.onRegistrationComplete();
                    }
                }
            });
        }

        @Override
        public final void onRegistrationUpdate(final int progress) {
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (getOuterLocalizer()) {
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            listener.onRegistrationUpdate(progress);
                    }
                }
            });
        }

        /* package */final OutdoorLocalizer getOuterLocalizer() {
            // Lets the anonymous runnables lock and call the enclosing localizer.
            return OutdoorLocalizer.this;
        }
    }
}
