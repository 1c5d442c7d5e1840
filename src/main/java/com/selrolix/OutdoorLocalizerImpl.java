/*
 * Runs outdoor localization by feeding the native core motion, location and, when the locator
 * allows, NMEA data. Start passes activation, locator and calibration checks, then under this
 * object's monitor sets core parameter 6, starts the core with gnssSource, registers sensorHandler
 * on the sensor and position logs, and sets state 1. Stop waits out a pending start and then
 * removes what start registered, including the NMEA listener only when it was added. Core writes
 * take SelroLix.coreListener, nested inside this object's monitor where both are held.
 */
package com.selrolix;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;

import com.selrolix.ServerConnection.ResponseCallback;

/**
 * Outdoor localizer with the same 0/1/2 state protocol as the indoor one. Stop runs through
 * ensureActivated instead of its own thread.
 */
class OutdoorLocalizerImpl extends OutdoorLocalizer {
                /**
                 * Forwards only errors to internalListener and ignores progress and completion;
                 * gnssSource reports its errors through it.
                 */
                private ProgressCallback errorForwarder;
                SensorEventForwarder sensorHandler;
                /**
                 * Recorded at start so stop removes the NMEA listener only if start added it.
                 */
                boolean nmeaEnabled;
                /**
                 * Given to the core at start; its active flag is set true when start reaches state
                 * 1 and false when stop tears down.
                 */
                OutdoorEventHandler gnssSource;


                OutdoorLocalizerImpl(Context context) {
                    super(context);
                    final OutdoorLocalizerImpl self = this;
                    errorForwarder = new ProgressCallback() {
                        @Override
                        public final void onError(SelroLixError error) {
                            self.internalListener.onLocationError(error);
                        }

                        @Override
                        public final void onProgress(int p) {
                        }

                        @Override
                        public final void onCompleted() {
                        }
                    };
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
                    nmeaEnabled = false;
                    gnssSource = new OutdoorEventHandler(internalListener, errorForwarder);
                }

                @Override
                void startLocalization() {
                    final OutdoorLocalizerImpl self = this;
                    SelroLix.ensureActivated(new ResponseCallback() {
                        @Override
                        public final void onResponse(final int code, final Object result) {
                            // Each early failure wakes any stop call blocked in wait(); since the
                            // state is not 1, that stop then does nothing.
                            if (result != null) {
                                self.internalListener.onLocationError((SelroLixError) result);
                                synchronized (self) { self.notifyAll(); }
                                return;
                            }

                            final SensorBase sensor = LocalizationSdk.getInfoManager();
                            // sessionCounter is passed to the locator, whose code becomes the
                            // sensor mask and carries the NMEA bit.
                            final SensorBase.Result data = sensor.locateOutdoor(sessionCounter);
                            if (data.payload != null) {
                                self.internalListener.onLocationError(data.payload);
                                synchronized (self) { self.notifyAll(); }
                                return;
                            }

                            self.sensorHandler.applySettings(LocalizationSdk.sensorLog.settings.snapshot());

                            final int err = SelroLixCore.jniCheckCalibration();
                            if (err > 0) {
                                LocalizationSdk.cancelStart();
                                self.internalListener.onLocationError(CalibrationManager.errorFor(err));
                                synchronized (self) { self.notifyAll(); }
                                return;
                            }

                            synchronized (self) {
                                // Parameter 6 is set to 1 before the core starts.
                                SelroLixCore.jniSetParameter((short) 6, 1);
                                SelroLixCore.jniStartOutdoorLocalization(gnssSource);
                                LocalizationSdk.sensorLog.addListener(sensorHandler, data.code);
                                LocalizationSdk.positionLog.addLocationListener((LocationListener) sensorHandler);
                                // Bit 0x200 of the locator code enables NMEA: a code of 0x201 adds
                                // the NMEA listener, while 0x001 does not.
                                nmeaEnabled = (data.code & 0x200) != 0;
                                if (nmeaEnabled)
                                    LocalizationSdk.positionLog.addNmeaListener((GpsStatus.NmeaListener) sensorHandler);

                                state = 1;
                                gnssSource.active = true;
                                // notifyAll wakes every stop call waiting for state 1.
                                self.notifyAll();
                                // Seeds the core with a known or last-known position as soon as
                                // the state is 1.
                                onKnownPositionChanged();
                            }
                            // After the session connects, the info manager's extra work starts
                            // regardless of the connect result.
                            LocalizationSdk.session.connectAsync(true, new ResponseCallback() {
                                @Override
                                public void onResponse(final int code, final Object result) {
                                    sensor.startExtra();
                                }
                            });
                        }
                    });
                }

                @Override
                void stopLocalization() {
                    final OutdoorLocalizerImpl self = this;
                    SelroLix.ensureActivated(new ResponseCallback() {
                        @Override
                        public final void onResponse(final int code, final Object result) {
                            synchronized (self) {
                                if (self.state == 2) return;
                                try {
                                    if (self.state == 0) {
                                        self.wait();
                                    }
                                } catch (Exception e) {
                                } finally {
                                    // Teardown happens only when start reached state 1, and
                                    // setting 2 first makes later stop calls return immediately.
                                    if (self.state == 1) {
                                        self.state = 2;
                                        gnssSource.active = false;
                                        LocalizationSdk.sensorLog.removeListener(sensorHandler);
                                        LocalizationSdk.positionLog.removeLocationListener(sensorHandler);
                                        if (nmeaEnabled)
                                            LocalizationSdk.positionLog.removeNmeaListener((GpsStatus.NmeaListener) sensorHandler);
                                        // A core stop failure is swallowed, so the session is
                                        // still ended and tracking stopped.
                                        try {
                                            SelroLixCore.jniStopOutdoorLocalization();
                                        } catch (SelroLixCoreException ex) {

                                        }
                                        TrackWriter.endSession();
                                        SensorBase sensor = LocalizationSdk.getInfoManager();
                                        sensor.stopTracking();
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                final void onKnownPositionChanged() {
                    // Prefers a position set by the app, which is written once and then cleared.
                    // Otherwise it falls back to the position log's last location and writes
                    // nothing if none exists. Both writes use tag 16 with zeroed extras.
                    synchronized (SelroLix.coreListener) {
                        if (!isLocalizing()) return;
                        if (positionKnown) {
                            positionKnown = false;
                            SelroLixCore.jniWriteLocation(LocalizationSdk.sensorLog.elapsedTime, 16, knownLatitude, knownLongitude, 0F, 0F, 0F, 0F);
                        } else if (LocalizationSdk.positionLog != null) {
                            final Location location = LocalizationSdk.positionLog.locationHub.getLastLocation();
                            if (location != null)
                                SelroLixCore.jniWriteLocation(LocalizationSdk.sensorLog.elapsedTime, 16, location.getLatitude(), location.getLongitude(), 0F, 0F, 0F, 0F);
                        }
                    }
                }

                @Override
                public synchronized void resetMessages() {
                    // Locks this object and then coreListener, the same order start uses when
                    // seeding the position.
                    synchronized (SelroLix.coreListener) {
                        SelroLixCore.jniResetMessage(0);
                    }
                }
            }
