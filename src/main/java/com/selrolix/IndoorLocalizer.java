package com.selrolix;

import android.content.Context;

import java.util.ArrayList;

/**
 * The IndoorLocalizer object provides an interface to indoor localization.
 * <p>
 * Registered {@link Listener} objects receive location, attitude, floor and
 * registration events. Localization starts when the first Listener is
 * registered and stops when the last one is unregistered.
 * </p>
 */
public class IndoorLocalizer {

    /* package */final class IndoorListenerForwarder implements Listener {

        /**
         * Every event hops to the main thread and walks a clone of listeners while holding the
         * outer localizer's lock. A listener that registers or unregisters during delivery then
         * changes the live list, not the one being iterated.
         */
        @Override
        public final void onAttitudeUpdate(final Attitude attitude) {
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    // This is the same monitor used by the synchronized public methods, so
                    // delivery cannot interleave with register or unregister calls.
                    synchronized (getOuterLocalizer()) {
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            listener.onAttitudeUpdate(attitude);
                    }
                }
            });
        }

        @Override
        public final void onLocationError(final SelroLixError error) {
            // ignore this message if already stopped
            if (state == 2)
                return;
            // A start that fails before localizing begins (state 0) goes back to idle. The next
            // first registration can then start localization again.
            if (state == 0)
                state = 2;

            // on a connection error while online, drop the selected building
            if (error.getCode() == SelroLixError.CONNECTION_ERROR &&
                    !SelroLix.isOffline())
                building = null;

            // Listeners hear the error first. All of them are removed after the lock is released.
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (getOuterLocalizer()) {
                        // Only a LOCALIZING SDK-wide state is dropped to IDLE. Any other state is
                        // left as it is.
                        if (LocalizationSdk.state == LocalizationSdk.Mode.LOCALIZATION) {
                            LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                        }
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            listener.onLocationError(error);
                    }
                    // Each removal goes through unregisterListener, so removing the last one stops
                    // localization and ends the action.
                    getOuterLocalizer().removeAllListeners();
                }
            });
        }

        @Override
        public final void onLocationUpdate(final IndoorLocation location) {
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (getOuterLocalizer()) {
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            listener.onLocationUpdate(location);
                        // Updated after delivery. While listeners run, currentLocation still holds
                        // the previous fix.
                        currentLocation = location;
                    }
                }
            });
        }

        @Override
        public final void onRegistrationComplete() {
            // The destination hook runs on the calling thread before completion is posted to the
            // main thread.
            synchronized (this) {
                onDestinationChanged();
            }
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

        /**
         * Always accepted here; the floor is selected only if every outer
         * listener returns true.
         */
        @Override
        public final boolean onFloorChanged(final Floor floor) {
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    synchronized (getOuterLocalizer()) {
                        // The SDK-wide state becomes IDLE on a floor change while not localizing,
                        // before any listener answers.
                        if (!isLocalizing())
                            LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
                        // Starts true, so with no listeners registered the floor is always
                        // selected.
                        boolean ok = true;
                        // The &= does not short-circuit. Every listener is told of the change even
                        // after an earlier one refuses it.
                        for (Listener listener : (ArrayList<Listener>) listeners
                                .clone())
                            ok &= listener.onFloorChanged(floor);
                        // Runs under the lock. While localizing, selectFloor requires the floor to
                        // belong to the current building.
                        if (ok)
                            getOuterLocalizer().selectFloor(floor.getId(), null);
                    }
                }
            });
            // Returns before the outer listeners have answered. Their real decision is applied
            // later on the main thread.
            return true;
        }

        /**
         * Lets the anonymous runnables lock and call the enclosing localizer.
         */
        final IndoorLocalizer getOuterLocalizer() {
            return IndoorLocalizer.this;
        }
    }

    /**
     * The Listener interface provides a facility for the receiving end of the
     * localization events. Registering instances of it to the IndoorLocalizer
     * instance is the way to receive localization results.
     */
    public interface Listener {
        /**
         * The <code>onAttitudeUpdate</code>
         * method is triggered when a new Attitude record is available. See
         * {@link IndoorLocalizer#setAttitudeUpdateRate(int)}.
         *
         * @param attitude The orientation of the phone.
         */
        public void onAttitudeUpdate(Attitude attitude);

        /**
         * The <code>onLocationError</code>
         * method is triggered when localization stops because of an error.
         * All listeners are unregistered afterwards.
         *
         * @param error The error; its code can be compared to the values
         *              defined by the SelroLixError class.
         */
        public void onLocationError(SelroLixError error);

        /**
         * The <code>onLocationUpdate</code>
         * method is triggered when a new IndoorLocation fix is available.
         *
         * @param result The indoor localization result.
         */
        public void onLocationUpdate(IndoorLocation result);

        /**
         * The <code>onRegistrationComplete</code>
         * method is triggered once the registration to the selected indoor
         * location area has completed.
         */
        public void onRegistrationComplete();

        /**
         * The <code>onRegistrationUpdate</code> method is triggered when
         * the registration process progresses.
         *
         * @param progress The registration progress.
         */
        public void onRegistrationUpdate(int progress);

        /**
         * The <code>onFloorChanged</code>
         * method is triggered when a fix on a different floor is acquired.
         * If every registered listener returns true the floor is selected
         * internally; otherwise the developer must select it.
         *
         * @param floor The new floor.
         * @return True to let the floor be selected internally, false otherwise.
         */
        public boolean onFloorChanged(Floor floor);
    }

    /**
     * The RouteCallback interface provides a facility for the receiving end of
     * the routing plan events.
     */
    public interface RouteCallback {
        /**
         * The <code>onError</code> method is triggered when the routing
         * process fails.
         *
         * @param error The error occurred during routing process.
         */
        public void onError(SelroLixError error);

        /**
         * The <code>onRouteFound</code> method is triggered once a routing
         * request has been processed.
         *
         * @param plan The result of the routing plan calculation.
         */
        public void onRouteFound(RoutingResult plan);

    }

    /**
     * When nonzero, listeners can be registered without a selected building.
     */
    static int buildingLock = 0;

    /**
     * destinationStatus is reset to 0 both by cancelDestination and when localization starts.
     */
    byte destinationFloor, destinationStatus;

    IndoorLocation currentLocation;

    float destinationX, destinationY, knownX, knownY;
    int floorIndex;
    double knownLongitude, knownLatitude;
    boolean destinationSet, knownPositionSet, knownLocationSet, routeActive;
    boolean started, muted, floorChangePending;
    int attitudeUpdateRate;
    float[] knownAttitude;
    /**
     * Holds no nulls and no duplicates, because registerListener filters both. Events iterate over
     * clones of it.
     */
    ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * Null until a building is loaded. selectBuilding always clears it, and selectFloor clears it
     * when not localizing.
     */
    Building building = null;
    IndoorDirections directions;
    /**
     * Stored lowercased by selectBuilding.
     */
    String buildingId = "";
    Route route;
    // 2 = idle, 0 = started, 1 = localizing
    byte state = 2;
    /**
     * Receives events from the engine and forwards them to the registered listeners on the main
     * thread.
     */
    Listener internalListener = new IndoorListenerForwarder();

    /**
     * Either null or a non-empty array. setDestination turns an empty array into null.
     */
    byte[] destinationData;

    /* package */IndoorLocalizer(Context context) {

        destinationSet = false;
        knownPositionSet = false;
        knownLocationSet = false;
        directions = null;
        route = null;
        attitudeUpdateRate = 0;
        knownAttitude = null;
    }

    /* package */void startLocalization() {
    }

    /**
     * Tracks the geodetic coordinates of a position on a floor.
     *
     * @param building The building containing the floor.
     * @param floor The index of the floor in the building.
     * @param x The x position on the floor.
     * @param y The y position on the floor.
     * @param tag Identifies the type of the tracked action.
     */
    protected final void reportPosition(Building building, int floor, float x, float y, String tag) {
        // floor must be a valid index into building.floors, or an ArrayIndexOutOfBoundsException
        // is thrown. Index 0 of the result is passed as latitude and index 1 as longitude.
        double[] latlng = building.floors[floor].getGeodeticCoordinates(x, y);
        Floor floorI = building.floors[floor];
        // "gips\\" becomes a single backslash. For example, tag "exit" at (1.5, 2.25) gives
        // gips\exit\1.5000000;2.2500000.
        TrackWriter.track(latlng[0], latlng[1], building.getId(), floorI.getId(), String.format("gips\\" + tag + "\\%.7f;%.7f", latlng[0], latlng[1]));
    }

    /* package */void stopLocalization() {
    }

    void onDestinationChanged() {
    }

    /**
     * The <code>cancelDestination</code> method removes the destination
     * previously set and all the available information regarding the
     * routing process.
     */
    public synchronized void cancelDestination() {
        // Keeps the destination coordinates but drops every per-route result. It also drops the
        // last fix until the next update arrives.
        destinationSet = false;
        destinationStatus = 0;
        currentLocation = null;
        directions = null;
        route = null;
        routeActive = false;
    }

    void onKnownPositionChanged() {
    }

    void onKnownLocationChanged() {
    }

    void onKnownAttitudeChanged() {
    }

    /**
     * Only state 1 counts. A localizer that has started (state 0) but is not yet localizing still
     * accepts selectBuilding.
     */
    final boolean isLocalizing() {
        return state == 1;
    }

    /**
     * This method doesn't work
     *
     * @return always 0.
     * @exception AcquisitionNotBeganException is thrown if data acquisition has not been started yet (see {@link AcquisitionNotBeganException});
     * @exception NotAllowedException is thrown if the device is offline or if the session info flag is not set.
     */
    public int getSessionId() {
        // A negative first sample time means acquisition has not begun. This is checked before the
        // offline and flag tests.
        if (LocalizationSdk.sensorLog.firstTimestamp < 0) throw new AcquisitionNotBeganException();
        // bit 0 of the flags allows the session info
        if (SelroLix.isOffline() || (LocalizationSdk.getInfoManager().flags & 1) == 0)
            throw new NotAllowedException();
        LocalizationSdk.getInfoManager();
        return 0;
    }

    /**
     * Returns the actual value of the data acquisition timer that begins when data acquisition starts.
     *
     * @return the timer
     * @exception AcquisitionNotBeganException is thrown if data acquisition has not been started yet (see {@link AcquisitionNotBeganException});
     */
    public int getTimestamp() {
        // Has the same precondition as getSessionId. The timer value is returned as stored.
        if (LocalizationSdk.sensorLog.firstTimestamp < 0) throw new AcquisitionNotBeganException();
        return LocalizationSdk.sensorLog.elapsedTime;
    }

    /* package */final void removeAllListeners() {
        // Iterates over a clone because unregisterListener removes from listeners.
        for (Listener listener : (ArrayList<Listener>) listeners.clone())
            unregisterListener(listener);
    }

    /**
     * Registers a {@link Listener} to receive localization messages.
     * Localization starts when the first one is registered.
     *
     * @param listener The Listener object that will receive messages each time an
     *                 event happens.
     * @exception BuildingNotSelectedException is thrown if no usable building is selected.
     */
    public synchronized void registerListener(Listener listener) {
        // When buildingLock is 0, a building must be selected. Online, the session must also be
        // valid; offline, the session is not checked. This test runs before the null check, so
        // even a null listener throws.
        if (buildingLock == 0 && (building == null || !SelroLix.isOffline() && !LocalizationSdk.session.isHealthy()))
            throw new BuildingNotSelectedException();
        // Null and duplicate listeners are ignored silently.
        if (listener == null || listeners.contains(listener))
            return;
        listeners.add(listener);
        // Localization starts only for the first listener, and only from idle.
        if (listeners.size() == 1 && state == 2) {
            LocalizationSdk.beginAction(LocalizationSdk.Mode.LOCALIZATION);

            // The per-run state is reset after beginAction and before the engine starts.
            LocalizationSdk.sensorLog.setDeviceId(RecordingReplayer.sensorModel, true);
            state = 0;
            // Route results from an earlier run are cleared. The destination itself
            // (destinationSet and its coordinates) is kept.
            destinationStatus = 0;
            currentLocation = null;
            directions = null;
            route = null;
            startLocalization();
        }
    }


    /**
     * Route request on a single floor.
     *
     * @param floor
     *           The floor level of the route.
     * @param srcX
     *           The initial X coordinate of the route.
     * @param srcY
     *           The initial Y coordinate of the route.
     * @param dstX
     *           The destination X coordinate of the route.
     * @param dstY
     *           The destination Y coordinate of the route.
     * @param callback
     *           The callback object to receive the routing process messages.
     */
    public void requestRoute(int floor, float srcX, float srcY, float dstX, float dstY, final RouteCallback callback) {
    }

    /**
     * Route request between two floors.
     *
     * @param srcFloor
     *           The initial floor level of the user route.
     * @param srcX
     *           The initial X coordinate of the user route.
     * @param srcY
     *           The initial Y coordinate of the user route.
     * @param floor
     *           The destination floor level of the user route.
     * @param x
     *           The destination X coordinate of the user route.
     * @param y
     *           The destination Y coordinate of the user route.
     * @param callback
     *           The callback object to receive the routing process messages.
     */
    public void requestRoute(int srcFloor, float srcX, float srcY, int floor, float x, float y, final RouteCallback callback) {
    }

    /**
     * Route request between two floors with extra data.
     *
     * @param srcFloor
     *           The initial floor level of the user route.
     * @param srcX
     *           The initial X coordinate of the user route.
     * @param srcY
     *           The initial Y coordinate of the user route.
     * @param dstFloor
     *           The destination floor level of the user route.
     * @param dstX
     *           The destination X coordinate of the user route.
     * @param dstY
     *           The destination Y coordinate of the user route.
     * @param data
     *           The extra data.
     * @param callback
     *           The callback object to receive the routing process messages.
     */
    public void requestRoute(int srcFloor, float srcX, float srcY, int dstFloor, float dstX, float dstY, byte[] data, final RouteCallback callback) {
    }

    /**
     * Route request for the specified building.
     *
     * @param buildingId
     *           The id of the building selected for the route.
     * @param srcFloor
     *           The initial floor level of the user route.
     * @param srcX
     *           The initial X coordinate of the user route.
     * @param srcY
     *           The initial Y coordinate of the user route.
     * @param floor
     *           The destination floor level of the user route.
     * @param x
     *           The destination X coordinate of the user route.
     * @param y
     *           The destination Y coordinate of the user route.
     * @param callback
     *           The callback object to receive the routing process messages.
     */
    public void requestRoute(final String buildingId, int srcFloor, float srcX, float srcY, int floor, float x, float y, final RouteCallback callback) {
    }


    /**
     * Route request for the specified building with extra data.
     *
     * @param buildingId
     *           The id of the building selected for the route.
     * @param srcFloor
     *           The initial floor level of the user route.
     * @param srcX
     *           The initial X coordinate of the user route.
     * @param srcY
     *           The initial Y coordinate of the user route.
     * @param dstFloor
     *           The destination floor level of the user route.
     * @param dstX
     *           The destination X coordinate of the user route.
     * @param dstY
     *           The destination Y coordinate of the user route.
     * @param destinationData
     *           The extra data.
     * @param callback
     *           The callback object to receive the routing process messages.
     */
    public void requestRoute(final String buildingId, int srcFloor, float srcX, float srcY, int dstFloor, float dstX, float dstY, final byte[] destinationData, final RouteCallback callback) {
    }


    /**
     * This method sets the building to be queried for routing or localization.
     *
     * @param buildingId The id of the building.
     * @param callback Not used.
     * @exception LocalizationRunningException is thrown while localizing.
     */
    public void selectBuilding(String buildingId, ProgressCallback callback) {
        // The id is validated before it is lowercased.
        LocalizationSdk.validateHexKey(buildingId);
        // Lowercased, so the same id given in any case selects the same building.
        buildingId = buildingId.toLowerCase();
        // While localizing, this throws and nothing changes.
        if (isLocalizing())
            throw new LocalizationRunningException();

        // The building is cleared. registerListener fails until one is loaded again, unless
        // buildingLock is nonzero.
        this.building = null;
        this.buildingId = buildingId;
    }

    /**
     * This method sets the floor to be queried for localization.
     * While localizing, the floor must belong to the selected building.
     *
     * @param floorId The id of the floor to observe.
     * @param callback Not used.
     */
    public void selectFloor(String floorId, ProgressCallback callback) {
        LocalizationSdk.validateHexKey(floorId);
        floorId = floorId.toLowerCase();
        // While localizing, the floor must be one of the loaded building's floors. With no
        // building loaded, this always throws.
        if (isLocalizing()) {
            Floor found = null;
            if (building != null) {
                for (Floor floor : building.getFloors()) {
                    if (floor.getId().equals(floorId)) {
                        found = floor;
                        break;
                    }
                }
            }
            if (found == null)
                throw new LocalizationRunningException();
        }
        // Outside localization, the loaded building is dropped.
        if (!isLocalizing())
            building = null;
        this.buildingId = floorId;
    }

    /**
     * This function sets the attitude records update rate, in milliseconds.
     * The value is clamped between 150 ms and 1000 ms.
     *
     * @param millis The new update rate, in milliseconds.
     */
    public void setAttitudeUpdateRate(int millis) {
        // Clamped to 150..1000. For example, 100 gives 150, 500 stays 500 and 2000 gives 1000. The
        // value is 0 until first set.
        attitudeUpdateRate = millis <= 150 ? 150 : millis >= 1000 ? 1000 : millis;
    }

    /**
     * Sets the destination point of the user route.
     *
     * @param floor        The destination floor level of the user route.
     * @param x            The destination X coordinate of the user route.
     * @param y            The destination Y coordinate of the user route.
     */
    public synchronized void setDestination(byte floor, float x, float y) {
        setDestination(floor, x, y, null);
    }

    /**
     * Sets the destination point of the user route with additional data.
     *
     * @param floor        The destination floor level of the user route.
     * @param x            The destination X coordinate of the user route.
     * @param y            The destination Y coordinate of the user route.
     * @param data         The destination additional data; null or empty for none.
     */
    public synchronized void setDestination(byte floor, float x, float y, byte[] data) {
        destinationSet = true;
        destinationFloor = floor;
        destinationX = x;
        destinationY = y;
        // An empty array is stored as null, so null means no data.
        destinationData = data != null && data.length > 0 ? data : null;
        // Results for the old destination are dropped before the hook runs.
        directions = null;
        route = null;
        onDestinationChanged();
    }

    /**
     * Sets the present attitude, if known through some additional means.
     * An attitude whose rounded norm is not positive clears it.
     *
     * @param attitude The attitude record, to be used to enhance indoor localization.
     */
    public synchronized void setKnownAttitude(float[] attitude) {
        // Rounds the norm of the first four components, so the array needs at least four elements.
        // For example, (0.3, 0, 0, 0.3) has norm about 0.42, which rounds to 0 and clears the
        // attitude; a unit quaternion rounds to 1 and is kept.
        float r = Math.round(attitude == null ? 0.0F : (float) Math.sqrt(Math.pow(attitude[0], 2) + Math.pow(attitude[1], 2) + Math.pow(attitude[2], 2) + Math.pow(attitude[3], 2)));

        if (r <= 0) {
            knownAttitude = null;
        } else {
            // The caller's array is stored by reference, not copied.
            knownAttitude = attitude;
        }

        onKnownAttitudeChanged();
    }

    /**
     * The setKnownLocation method sets up the latitude and longitude of
     * the user location, obtained through alternative means.
     *
     * @param latitude  The latitude of the location.
     * @param longitude The longitude of the location.
     */
    public synchronized void setKnownLocation(double latitude, double longitude) {
        // Nothing in this class sets knownLocationSet back to false.
        knownLocationSet = true;
        knownLatitude = latitude;
        knownLongitude = longitude;
        onKnownLocationChanged();
    }

    /**
     * Sets the present x-y coordinates on the map, if known through some
     * external means.
     *
     * @param x The horizontal coordinate of the current location on the map.
     * @param y The vertical coordinate of the current location on the map.
     */
    public synchronized void setKnownPosition(float x, float y) {
        // Nothing in this class sets knownPositionSet back to false.
        knownPositionSet = true;
        knownX = x;
        knownY = y;
        onKnownPositionChanged();
    }


    /**
     * Stops providing location messages to the specified {@link Listener}.
     * Localization stops when all Listeners have been unregistered.
     *
     * @param listener The Listener object to be unregistered.
     */
    public synchronized void unregisterListener(Listener listener) {

        // An empty list returns early, so stopLocalization and endAction are not repeated.
        if (listeners == null || listeners.isEmpty())
            return;
        // Removing an unregistered listener changes nothing. Localization stops only when the list
        // becomes empty.
        listeners.remove(listener);
        if (listeners.size() == 0) {
            // Stops the engine before ending the action, the reverse of the start order.
            stopLocalization();
            LocalizationSdk.endAction(LocalizationSdk.Mode.LOCALIZATION);
        }
    }
}
