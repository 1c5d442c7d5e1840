/*
 * Adapts sensor, scan, location and NMEA callbacks into writes on the native core. Every write
 * holds SelroLix.coreListener and happens only while callback.isRunning() is true, so data
 * arriving outside a session is dropped. Scan encoding happens before the lock is taken, and each
 * kind of write uses its own numeric tag.
 */
package com.selrolix;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.selrolix.SensorHub.SensorListener;

final class SensorEventForwarder extends SensorsEventsHandler implements GpsStatus.NmeaListener, SensorListener, LocationListener {
                public SensorEventForwarder(int localizationType, Callback listener) {
                    super(localizationType, listener);
                }

                @Override
                public final void onTick(int timestamp, int sensorsMask) {
                    synchronized (SelroLix.coreListener) {
                        if (callback.isRunning())
                            SelroLixCore.jniWritePose(timestamp, 15, sensorsMask, new float[]{Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN});
                    }
                }

                @Override
                public final void onSensor(int type, int timestamp, float[] values) {
                    synchronized (SelroLix.coreListener) {
                        if (!callback.isRunning()) return;

                        float x, y, z, temperature;
                        // Types 0 to 2 carry three axes and types 3 to 5 a single value; any other
                        // type is ignored.
                        switch (type) {
                            case 0:
                            case 1:
                            case 2:
                                x = values[0];
                                y = values[1];
                                z = values[2];
                                SelroLixCore.jniWriteInertialSensorData(timestamp, type, x, y, z);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                temperature = values[0];
                                SelroLixCore.jniWriteEnvironmentalSensorData(timestamp, type, temperature);
                                break;
                        }
                    }
                }

                @Override
                public final void onScan(int timestamp, final Beacon[] devices) {
                    // Encoded outside the lock with the single-scan filter and cache; a null
                    // result or one of at most one byte is not sent.
                    byte[] result = encodeScan(devices, scanFilter, scanCache);
                    if (result == null || result.length <= 1) return;
                    synchronized (SelroLix.coreListener) {
                        if (callback.isRunning()) {
                            SelroLixCore.jniWriteRadioSensorData(timestamp, 10, result);
                        }
                    }
                }

                @Override
                public final void onError2(SelroLixError error) {
                    callback.onError(error);
                }

                @Override
                public final void onVector(int timestamp, int sensorType, float[] vector) {
                    synchronized (SelroLix.coreListener) {
                        if (callback.isRunning())
                            SelroLixCore.jniWritePose(timestamp, 15, sensorType, vector);
                    }
                }

                @Override
                public final void onScanBatch(int timestamp, final Beacon[] devices) {
                    // Batch scans use their own filter and cache and tag 11, against tag 10 for
                    // single scans.
                    byte[] result = encodeScan(devices, batchScanFilter, batchScanCache);
                    if (result == null || result.length <= 1) return;

                    synchronized (SelroLix.coreListener) {
                        if (callback.isRunning()) {
                            SelroLixCore.jniWriteRadioSensorData(timestamp, 11, result);
                        }
                    }
                }

                @Override
                public final void onNmeaReceived(long timestamp, String nmea) {
                    synchronized (SelroLix.coreListener) {
                        if (callback.isRunning()) {
                            // The supplied timestamp is ignored in favour of the sensor log's
                            // elapsed time cast to int, and core write failures are swallowed.
                            final int t = (int) LocalizationSdk.sensorLog.elapsedTime;
                            try {
                                SelroLixCore.jniWriteNMEA(t, nmea);
                            } catch (Exception ex) {

                            }
                        }
                    }
                }

                @Override
                public final void onLocationChanged(Location location) {
                    // Null locations are ignored, and altitude is narrowed to float for the tag 12
                    // write.
                    if (location == null) return;
                    synchronized (SelroLix.coreListener) {
                        if (callback.isRunning()) {
                            SelroLixCore.jniWriteLocation(LocalizationSdk.sensorLog.elapsedTime, 12, location.getLatitude(), location.getLongitude(), (float) location.getAltitude(), location.getBearing(), location.getSpeed(), location.getAccuracy());
                        }
                    }
                }

                @Override
                public final void onProviderEnabled(String provider) {
                }

                @Override
                public final void onProviderDisabled(String provider) {
                    // Reports a disabled provider only when the position log says that provider is
                    // usable.
                    if (callback != null && LocalizationSdk.positionLog.isProviderUsable(provider))
                        callback.onError(new SelroLixError(SelroLixError.LOCATION_PROVIDER_DISABLED));

                }

                @Override
                public final void onStatusChanged(String provider, int status, Bundle extras) {
                }

            }
