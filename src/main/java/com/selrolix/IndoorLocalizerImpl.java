/*
 * Drives indoor localization on the native core, moving an integer state from 0 through 1 to 2
 * under this object's monitor as start and stop run. Selecting a building or floor caches the
 * building, then either switches the running core's floor or installs the building's map. Start
 * runs only after activation, locator and calibration checks pass, and each failure reports
 * through internalListener and wakes any waiting stop. Known location, position and attitude reach
 * the core only while localizing, so start replays them. Routing resolves a building, runs the
 * native search and posts results to the main thread, and an optional timer emits attitude and
 * periodic guidance.
 */
package com.selrolix;

import android.content.Context;
import android.location.Location;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import com.selrolix.ServerConnection.ResponseCallback;

class IndoorLocalizerImpl extends IndoorLocalizer {

    /**
     * Null whenever no attitude rate above zero is set; each rate change cancels it and creates a
     * new one.
     */
    private Timer attitudeTimer = null;
    /**
     * Level of the selected floor, or SelroLixCore.ANY_FLOOR when the cache has no floor for the
     * id; handed to the core at start.
     */
    int currentFloor;
    /**
     * Registered with sensorLog at start and removed at stop, using this same instance so the
     * removal matches.
     */
    SensorEventForwarder sensorHandler;
    /**
     * Passed to the core as the event receiver when indoor localization starts.
     */
    IndoorEventHandler nativeListener;

    IndoorLocalizerImpl(Context context) {
        super(context);
        final IndoorLocalizerImpl self = this;
        // Samples are forwarded only while isLocalizing() is true, and errors from the sensor side
        // reach the app listener as location errors.
        sensorHandler = new SensorEventForwarder(SensorsEventsHandler.Mode.DEFAULT, new SensorsEventsHandler.Callback() {
            @Override
            public final boolean isRunning() {
                return self.isLocalizing();
            }

            @Override
            public final void onError(SelroLixError error) {
                self.internalListener.onLocationError(error);
            }
        });
        nativeListener = new IndoorEventHandler(this);
    }

    /**
     * Caches the building and then applies it. While localizing, only the core's floor is
     * switched; otherwise the building, its floor level and its map become the new selection. Each
     * completion path ends in onCompleted or onError, and a null listener is tolerated.
     */
    private void loadBuilding(final String buildingId, final ProgressCallback listener) {
        final IndoorLocalizerImpl self = this;
        SelroLix.getBuildingManager().requestSaveOnCache(Arrays.asList(buildingId), new ProgressCallback() {
            @Override
            public final void onError(SelroLixError error) {
                if (listener != null)
                    listener.onError(error);
            }

            @Override
            public final void onCompleted() {
                CachedBuildingManager.loadLocalBuildings((Location) null);
                // A building still missing from the cache after a completed download is reported
                // as FLOOR_NOT_AVAILABLE.
                Building building = CachedBuildingManager.buildingsById.get(buildingId);
                if (building == null) {
                    if (listener != null)
                        listener.onError(new SelroLixError(SelroLixError.FLOOR_NOT_AVAILABLE));
                    return;
                }
                // Any exception here, including one from a native call or from a missing floor
                // while localizing, clears the selected building and reports FLOOR_NOT_AVAILABLE.
                try {
                    Floor floor = CachedBuildingManager.floorsById.get(self.buildingId);
                    if (self.isLocalizing()) {
                        // While running, only the floor changes; the building field and the map
                        // already in the core stay as they are.
                        SelroLixCore.jniSwitchFloor(floor.level);
                        self.currentFloor = floor.level;
                    } else {
                        self.building = building;
                        if (floor != null)
                            self.currentFloor = floor.level;
                        else
                            self.currentFloor = SelroLixCore.ANY_FLOOR;
                        // The map is installed only when not localizing, so this path cannot
                        // replace the map mid-session.
                        SelroLixCore.jniSetMap(building.mapData);
                    }
                    if (listener != null)
                        listener.onCompleted();
                } catch (Exception e) {
                    self.building = null;
                    if (listener != null)
                        listener.onError(new SelroLixError(SelroLixError.FLOOR_NOT_AVAILABLE));
                }
            }

            @Override
            public final void onProgress(int p) {
                if (listener != null)
                    listener.onProgress(p);
            }
        });
    }

    @Override
    void startLocalization() {
        final IndoorLocalizerImpl self = this;
        SelroLix.ensureActivated(new ResponseCallback() {
            @Override
            public final void onResponse(final int code, final Object result) {
                // Every early return calls notifyAll under this monitor, so a stop thread blocked
                // in wait() wakes, finds the state still not 1, and exits without tearing anything
                // down.
                if (result != null) {
                    internalListener.onLocationError((SelroLixError) result);
                    synchronized (self) { self.notifyAll(); }
                    return;
                }

                final SensorBase sensor = LocalizationSdk.getInfoManager();
                // The locator returns either an error payload or a code that becomes the sensor
                // mask passed to addListener below.
                final SensorBase.Result data = sensor.locateIndoor(buildingLock);
                if (data.payload != null) {
                    internalListener.onLocationError(data.payload);
                    synchronized (self) { self.notifyAll(); }
                    return;
                }

                sensorHandler.applySettings(LocalizationSdk.sensorLog.settings.snapshot());

                // A positive result is a calibration error code; the start is cancelled and the
                // code is turned into an app error.
                final int err = SelroLixCore.jniCheckCalibration();
                if (err > 0) {
                    LocalizationSdk.cancelStart();
                    internalListener.onLocationError(CalibrationManager.errorFor(err));
                    synchronized (self) { self.notifyAll(); }
                    return;
                }
                // Native start, listener registration and the switch to state 1 happen under one
                // lock, so a stop thread cannot tear down a half-started session.
                synchronized (self) {
                    muted = false;
                    floorIndex = currentFloor;
                    SelroLixCore.jniStartIndoorLocalization(nativeListener, currentFloor);

                    LocalizationSdk.sensorLog.addListener(sensorHandler, data.code);
                    state = 1;
                    self.notifyAll();
                    // The onKnown methods return early while not localizing; calling them here
                    // pushes any values still flagged as set before start.
                    onKnownLocationChanged();
                    onKnownPositionChanged();
                    onKnownAttitudeChanged();
                }
                // Once the session connect answers, whatever its result, the info manager's flags
                // are cleared and it receives the building id through setFloorId.
                LocalizationSdk.session.connectAsync(true, new ResponseCallback() {
                    @Override
                    public final void onResponse(int code, Object result) {
                        sensor.flags = 0;
                        sensor.setFloorId(buildingId);
                    }
                });
            }
        });
    }

    @Override
    void stopLocalization() {
        final IndoorLocalizerImpl self = this;
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                synchronized (self) {
                    if (state == 2) return;
                    try {
                        if (state == 0) {
                            // A single wait(); after waking, teardown happens only if the start
                            // actually reached state 1.
                            self.wait();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (state == 1) {
                            // Set to 2 before teardown so a second stop that later gets the lock
                            // returns at the state check.
                            state = 2;
                            try {
                                LocalizationSdk.sensorLog.removeListener(sensorHandler);
                                SelroLixCore.jniStopIndoorLocalization();
                                TrackWriter.endSession();
                                SensorBase sensor = LocalizationSdk.getInfoManager();
                                // Teardown failures are swallowed; the state is already 2, so the
                                // session counts as stopped even if a step throws.
                                sensor.awaitAck();
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        })).start();
    }

    @Override
    final void onDestinationChanged() {
        // A destination is consumed once: destinationSet is cleared after the attempt, and
        // routeActive becomes true even when the core rejects it.
        if (!isLocalizing() || !destinationSet) return;
        // On rejection, any directions on the current location are dropped; on success, the
        // destination is reported with the tag "guide".
        if (!SelroLixCore.jniSetDestination(destinationFloor, destinationX, destinationY, destinationData)) {
            if (currentLocation != null)
                currentLocation.directions = null;
        } else
            reportPosition(building, destinationFloor, destinationX, destinationY, "guide");

        destinationSet = false;
        routeActive = true;
    }

    @Override
    public void cancelDestination() {
        // Only an active route is cancelled, and the native cancel runs under the same lock as the
        // core calls made by start and routing.
        if (isLocalizing()) {
            if (routeActive) {
                super.cancelDestination();
                synchronized (this) {
                    SelroLixCore.jniCancelDestination();
                }
            }
        }
    }

    @Override
    final void onKnownPositionChanged() {
        if (!isLocalizing() || !knownPositionSet) return;
        // The flag is cleared before the write, so each stored position is sent once, with tag 14
        // and zero as the last value.
        knownPositionSet = false;
        SelroLixCore.jniWritePosition(LocalizationSdk.sensorLog.elapsedTime, 14, knownX, knownY, 0F);
    }

    @Override
    final void onKnownLocationChanged() {
        if (!isLocalizing() || !knownLocationSet) return;
        // Uses the same one-shot pattern as position, written with tag 16 and zeroed extras.
        knownLocationSet = false;
        SelroLixCore.jniWriteLocation(LocalizationSdk.sensorLog.elapsedTime, 16, knownLatitude, knownLongitude, 0F, 0F, 0F, 0F);
    }

    @Override
    final void onKnownAttitudeChanged() {
        if (!isLocalizing()) return;
        // Nulling knownAttitude after the write makes each stored attitude a one-shot value.
        if (knownAttitude != null) {
            SelroLixCore.jniWriteAttitude(LocalizationSdk.sensorLog.elapsedTime, 17, knownAttitude[0], knownAttitude[1], knownAttitude[2], knownAttitude[3]);
            knownAttitude = null;
        }
    }

    /**
     * Runs the native route search after activation and delivers the outcome on the main thread.
     * dataPath is null when requestRoute routes within the selected building, and otherwise holds
     * the cached map file path. An activation error is forwarded unchanged, and any exception
     * becomes ROUTING_FAILURE.
     */
    final void findRoute(final String dataPath, final byte[] symbols, final int startFloor, final float startX, final float startY, final int endFloor, final float endX, final float endY, final RouteCallback callback) {
        SelroLix.ensureActivated((new ResponseCallback() {
            @Override
            public final void onResponse(int code, Object result) {
                if (result == null) {
                    try {
                        final RouteResultBuilder routeResult = new RouteResultBuilder();
                        // The native search holds this object's lock, so it cannot overlap start,
                        // cancelDestination or another search.
                        synchronized (IndoorLocalizerImpl.this) {
                            SelroLixCore.jniFindRoute(routeResult, dataPath, startFloor, startX, startY, endFloor, endX, endY, symbols);
                        }
                        // For example, a search that fills availableRoutes but no invalid ids
                        // succeeds, while one that fills neither is treated as a failure.
                        if (routeResult.result.invalidPointsIDs.isEmpty() && routeResult.result.availableRoutes.isEmpty())
                            throw new LocalizerException();
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onRouteFound(routeResult.result);
                            }
                        });
                    } catch (Exception e) {
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onError(new SelroLixError(SelroLixError.ROUTING_FAILURE));
                            }
                        });
                    }
                } else {
                    LocalizationSdk.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onError((SelroLixError) result);
                        }
                    });
                }
            }
        }));
    }

    @Override
    public void requestRoute(int startFloor, float startX, float startY, float endX, float endY, RouteCallback callback) {
        // Single-floor variant: startFloor is reused as endFloor.
        requestRoute(startFloor, startX, startY, startFloor, endX, endY, callback);
    }

    @Override
    public void requestRoute(int startFloor, float startX, float startY, int endFloor, float endX, float endY, RouteCallback callback) {
        // A null building id routes within the selected building, and null symbols passes no
        // symbol data.
        requestRoute(null, startFloor, startX, startY, endFloor, endX, endY, null, callback);
    }

    @Override
    public void requestRoute(int startFloor, float startX, float startY, int endFloor, float endX, float endY, byte[] symbols, RouteCallback callback) {
        requestRoute(null, startFloor, startX, startY, endFloor, endX, endY, symbols, callback);
    }

    @Override
    public void requestRoute(String buildingId, int startFloor, float startX, float startY, int endFloor, float endX, float endY, RouteCallback callback) {
        requestRoute(buildingId, startFloor, startX, startY, endFloor, endX, endY, null, callback);
    }

    @Override
    public synchronized void requestRoute(final String buildingId, final int startFloor, final float startX, final float startY, final int endFloor, final float endX, final float endY, final byte[] symbols, final RouteCallback callback) {
        if (callback == null)
            return;
        if (buildingId == null && building == null)
            throw new BuildingNotSelectedException();
        // An empty id is treated like null and uses the selected building.
        if (buildingId == null || buildingId.equals("")) {
            if (building == null || startFloor < 0 || endFloor < 0 || startFloor >= building.getFloors().length || endFloor >= building.getFloors().length) {
                LocalizationSdk.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onError(new SelroLixError(SelroLixError.ROUTING_FAILURE));
                    }
                });
            } else {
                // The destination is reported with the tag "route" before the search, whether or
                // not the search later succeeds.
                reportPosition(building, endFloor, endX, endY, "route");
                findRoute(null, symbols, startFloor, startX, startY, endFloor, endX, endY, callback);
            }
        } else {
            // Ids are lowercased for both the cache key and the map file name, so "Mall" uses the
            // key "mall" and the file Map_mall.gips under dataDir.
            final String lowerName = buildingId.toLowerCase();
            SelroLix.getBuildingManager().requestSaveOnCache(Arrays.asList(lowerName), new ProgressCallback() {
                @Override
                public final void onError(SelroLixError error) {
                    // Download errors reach the callback directly, not posted through
                    // runOnMainThread like the other errors.
                    callback.onError(error);
                }

                @Override
                public final void onProgress(int progress) {
                }

                @Override
                public final void onCompleted() {
                    Building building = CachedBuildingManager.buildingsById.get(lowerName);
                    if (building == null || startFloor < 0 || endFloor < 0 || startFloor >= building.getFloors().length || endFloor >= building.getFloors().length) {
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onError(new SelroLixError(SelroLixError.ROUTING_FAILURE));
                            }
                        });
                    } else {
                        reportPosition(building, endFloor, endX, endY, "route");
                        final String mapPath = LocalizationSdk.dataDir + "Map_" + lowerName + ".gips";
                        findRoute(mapPath, symbols, startFloor, startX, startY, endFloor, endX, endY, callback);
                    }
                }
            });
        }
    }

    @Override
    public void selectBuilding(String buildingId, ProgressCallback listener) {
        // Loads whatever buildingId the superclass call leaves in the field, not the argument
        // itself.
        super.selectBuilding(buildingId, listener);
        loadBuilding(this.buildingId, listener);
    }

    @Override
    public void selectFloor(String floorId, ProgressCallback listener) {
        super.selectFloor(floorId, listener);
        // Floor selection reloads the whole building; while localizing, loadBuilding only switches
        // the core's floor.
        loadBuilding(this.buildingId, listener);
    }

    @Override
    public void setAttitudeUpdateRate(int ms) {
        // The timer period comes from attitudeUpdateRate as the superclass leaves it, while ms
        // only decides whether a timer runs.
        super.setAttitudeUpdateRate(ms);

        // The old timer is cancelled first so at most one AttitudeTask runs, and an ms of zero or
        // less leaves none running.
        if (attitudeTimer != null) {
            attitudeTimer.cancel();
            attitudeTimer = null;
        }

        if (ms > 0) {
            attitudeTimer = new Timer();
            attitudeTimer.scheduleAtFixedRate(new AttitudeTask(), attitudeUpdateRate, attitudeUpdateRate);
        }
    }

    /**
     * Runs on the Timer thread under the localizer's lock: each period it reads attitude from the
     * core and sends it to internalListener, and on a subset of ticks it also refreshes guidance.
     */
    final class AttitudeTask extends TimerTask {
        private IndoorLocalizerImpl owner = IndoorLocalizerImpl.this;

        @Override
        public final void run() {
            synchronized (owner) {
                if (owner.isLocalizing()) {
                    // destinationStatus counts ticks modulo 1000 / attitudeUpdateRate; at 200 ms
                    // that is 5, so guidance runs on every fifth tick, about once per second.
                    owner.destinationStatus = (byte) ((owner.destinationStatus + 1) % (1000 / owner.attitudeUpdateRate));
                    // Guidance is refreshed only when there is a current location with directions
                    // and an active route; the core call takes coreListener inside this lock.
                    if (owner.destinationStatus == 0 && owner.currentLocation != null && owner.currentLocation.getDirections() != null && owner.routeActive) {
                        synchronized (SelroLix.coreListener) {
                            SelroLixCore.jniUpdateGuidance();
                        }
                        owner.internalListener.onLocationUpdate(owner.currentLocation);
                    }
                    float[] quaternion = new float[4];
                    float[] angles = new float[1];
                    float t = SelroLixCore.jniReadAttitude(quaternion, angles);
                    // The core fills the quaternion and one angle and returns a time value, and
                    // the angle is negated before the Attitude is built.
                    Attitude a = new Attitude(quaternion, -angles[0], t);
                    owner.internalListener.onAttitudeUpdate(a);
                }
            }
        }
    }
}
