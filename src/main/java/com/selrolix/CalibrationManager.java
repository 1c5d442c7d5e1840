package com.selrolix;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/**
 * The calibration manager guides the calibration procedure, stores the collected calibration
 * data and sends it to the server.
 */
public class CalibrationManager {
    /** Full calibration */
    public final static byte CALIBRATION_TYPE_FULL = 1;
    
    /** Fast calibration */
    public final static byte CALIBRATION_TYPE_FAST = 2;
    
    /** Leveled calibration with automatic timeout */
    public final static byte CALIBRATION_TYPE_LEVELED = 3;
    
    /** Static calibration with automatic timeout */
    public final static byte CALIBRATION_TYPE_STATIC = 4;

    /** armed callback */
    ProgressCallback callback;
    /** CalibrationManager is inactive */
    boolean inactive;
    /** progress status, depends on the calibration type */
    int progress;
    /** type of calibration */
    byte type;
    /** recorder of the sensor samples */
    TraceRecorder sampler;
    
    /** angle and orientation buffers */
    ScanState state;
    
    /** time of the last countdown step */
    long startTime;

    /** sensor and location listener */
    private CalibrationListener listener;

    /** synchronization in progress, if any */
    Mapper.SyncState pendingSync;

    final class CalibrationListener implements LocationListener, SensorHub.SensorListener {
        final public void onLocationChanged(Location l) {
            if (l == null)
                return;

            onLocation(l);

            // Only one fix is wanted, so the listener detaches after the first non-null location.
            LocalizationSdk.positionLog.removeLocationListener(this);
        }

        final public void onStatusChanged(String provider, int status, Bundle extras) {}
        final public void onProviderEnabled(String provider) {}

        final public void onProviderDisabled(final String provider) {
            if (callback != null) {
                if (LocalizationSdk.positionLog.isProviderUsable(provider))
                    callback.onError(new SelroLixError(SelroLixError.LOCATION_PROVIDER_DISABLED));
            }
        }

        final public void onVector(int ispeed, int type, float[] values) {
        }

        final public synchronized void onSensor(int type, int ispeed, float[] values) {
            if (LocalizationSdk.state != LocalizationSdk.Mode.CALIBRATING)
                return;

            if (type != 0 &&
                type != 1 &&
                type != 2)
                return;

            //record the sample
            sampler.writeSensorSample(type, ispeed, values);

            //manage timeout auto stop
            if (CalibrationManager.this.type >= CALIBRATION_TYPE_LEVELED) {
                // Leveled and static calibrations end on a countdown instead of coverage: each
                // time ispeed advances 1000 past startTime one step is taken off progress.
                // Starting from 30, about 30 such steps reach 0 and end the calibration.
                if ((ispeed - startTime) >= 1000) {
                    startTime = ispeed;
                    
                    progress--;
                    
                    if (progress == 0) {
                        endCalibration();
                    } else {
                        LocalizationSdk.runOnMainThread(new Runnable() {
                            public void run() {
                                callback.onProgress(progress);
                            }
                        });
                    }
                }
                // Countdown types never reach the orientation coverage below.
                return;
            }

            if (type != 2)
                return;

            ScanState state = CalibrationManager.this.state;
            AngleMath accumulator = state.accumulator;

            //integrate the gyroscope rates into the orientation angles
            if (accumulator.count < 0) {
                // The first gyroscope sample only seeds the timestamp. The -1 set in
                // beginCalibration marks that no sample has been seen yet.
                accumulator.count = ispeed;
            } else {
                double wx = values[0];
                double wy = values[1];
                double wz = values[2];

                double cfi = Math.cos(accumulator.xValue); //x axis (roll)
                double sfi = Math.sin(accumulator.xValue);
                double cth = Math.cos(accumulator.yValue); //y axis (pitch)
                double sth = Math.sin(accumulator.yValue); //y axis (pitch)

                //skip the update when the pitch is close to vertical
                if (Math.abs(cth) < 0.0001) {
                    //do nothing
                } else {
                    double tth = sth / cth;
                    // ispeed difference in seconds, e.g. 20 -> 0.02.
                    double dt = (ispeed - accumulator.count) / 1000.0;

                    accumulator.count = ispeed;

                    accumulator.xValue = AngleMath.normalizeAngle(accumulator.xValue + (wx +
                                         wz*cfi*tth + tth*(wy*sfi))*dt);
                    accumulator.yValue = AngleMath.normalizeAngle(accumulator.yValue + (wy*cfi -
                                         wz*sfi)*dt);
                    accumulator.zValue = AngleMath.normalizeAngle(accumulator.zValue + (wz*cfi/cth +
                                         wy*sfi/cth)*dt);
                }
            }

            //locate the angle on the circle
            //this is a 24x24 matrix
            //first dimension indicates the angle around z axis
            //second dimension indicates the angle from the pole
            accumulator = state.accumulator;
            final double w[] = ScanState.weights; //axis weights

            double cphy = Math.cos(accumulator.xValue); //x axis (roll)
            double sphy = Math.sin(accumulator.xValue); //x axis (roll)
            double ctht = Math.cos(accumulator.yValue); //y axis (pitch)
            double stht = Math.sin(accumulator.yValue); //y axis (pitch)
            double cpsi = Math.cos(accumulator.zValue); //z axis (yaw)
            double spsi = Math.sin(accumulator.zValue); //z axis (yaw)

            /* weighted rotation, 24 cells per full turn */
            final int angleIndex = (int)(AngleMath.normalizeAngle(Math.atan2(
                    w[1]*(spsi*stht*sphy + cpsi*cphy) + w[0]*(ctht*spsi) + w[2]*(spsi*stht*cphy - cpsi*sphy),
                    w[0]*(cpsi*ctht) + w[1]*(cpsi*stht*sphy - spsi*cphy) + w[2]*(cpsi*stht*cphy + spsi*sphy)))
                    * 3.819718634205488);

            /* rotation along x and y axis */
            accumulator = state.accumulator;
            cphy = Math.cos(accumulator.xValue); //x axis (roll)
            sphy = Math.sin(accumulator.xValue); //x axis (roll)
            ctht = Math.cos(accumulator.yValue); //y axis (pitch)
            stht = Math.sin(accumulator.yValue); //y axis (pitch)

            //dot product for computing angle
            double w_norm = Math.sqrt(w[0]*w[0] + w[1]*w[1] + w[2]*w[2]);
            double dot = w[0]*-stht + w[1]*(sphy*ctht) + w[2]*(ctht*cphy);
            // acos spans 0..PI, and 2*24/(2*PI) = 24/PI spreads that over 24 cells. For example,
            // PI/2 gives cell 12.
            final int angleIndex2 = (int)(AngleMath.normalizeAngle(Math.acos(dot / w_norm)) * 2.0 * 3.819718634205488);

            // Row-major cell index in the 576-entry grid.
            final int index = angleIndex*24 + angleIndex2; //fast from dimension to bidimensional index

            // Each cell is counted once, so count equals the number of distinct cells visited.
            if (state.visited[index] == false) {
                state.visited[index] = true;
                state.count++;
            }

            //returning percentage
            final int percentage = (int)(state.count / 576.0 * 100.0);

            if (percentage >= 100) {
                endCalibration();
            } else if (percentage != progress) {
                progress = percentage;
                
                LocalizationSdk.runOnMainThread(new Runnable() {
                    public void run() {
                        callback.onProgress(progress);
                    }
                });
            }
        }

        final public void onScan(int ispeed, Beacon[] scan) {}
        final public void onScanBatch(int ispeed, Beacon[] scanBatch) {}
        final public void onTick(final int ispeed, final int nchanges) {}

        final public void onError2(final SelroLixError error) {
            if (LocalizationSdk.state == LocalizationSdk.Mode.CALIBRATING) {
                // A sensor error while calibrating stops recording before the user is told.
                cancelIfActive();

                LocalizationSdk.runOnMainThread(new Runnable() {
                    public void run() {
                        if (callback != null)
                            callback.onError(error);
                    }
                });
            }
        }
    };

    private CalibrationManager() {}

    CalibrationManager(Context context) {
        inactive = true;
        listener = new CalibrationListener();
    }

    /**
     * send one calibration sample to the server
     * @return 0 on success, 2 when the server answers with code 1, 1 on failure
     */
    private int sendSample(int speed, Location location, int timestamp, byte[] messages, byte type) {
        // Stays 85 if the exchange fails before a response arrives. That value is then what gets
        // mapped to the reported error.
        int code = 85;

        try {
            LocalizationSdk.checkCode(85);

            final double lat = location.getLatitude();
            final double lon = location.getLongitude();

            //send the data to the server
            LocalizationSdk.session.outputStream.writeByte(139);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());

            //push the type of the calibration
            LocalizationSdk.session.outputStream.writeByte(type);
            // Degrees are sent as fixed point with 1E-7 resolution, e.g. 45.1234567 -> 451234567.
            LocalizationSdk.session.outputStream.writeInt((int)(lat*1E7));
            LocalizationSdk.session.outputStream.writeInt((int)(lon*1E7));
            
            LocalizationSdk.session.outputStream.writeInt(timestamp);
            // The length covers the 2-byte short written next plus the message bytes.
            LocalizationSdk.session.outputStream.writeInt(messages.length + 2);
            LocalizationSdk.session.outputStream.writeShort(4);
            LocalizationSdk.session.outputStream.write(messages);

            code = LocalizationSdk.session.awaitResponse(
                        139, LocalizationSdk.session.getSequence());
            
            // Code 1 returns 2. processFiles then deletes the file and records its date instead of
            // retrying it.
            if (code == 1) {
                return 2;
            }
            
            LocalizationSdk.checkCode(code);

            LocalizationSdk.runOnMainThread(new Runnable() {
                public void run() {
                    //notify the success
                    if (CalibrationManager.this.callback != null) {
                        CalibrationManager.this.callback.onCompleted();
                    }
                }
            });

            return 0;
        } catch (Exception ignore) {
            // Any failure stops the session and returns 1, which leaves the file queued for a
            // later run.
            LocalizationSdk.stopSession();

            //notify to the user
            final int errorCode = code;

            LocalizationSdk.runOnMainThread(new Runnable() {
                public void run() {
                    if (CalibrationManager.this.callback != null) {
                        CalibrationManager.this.callback.onError(LocalizationSdk.session.mapErrorCode(errorCode));
                    }
                }
            });

            //failure
            return 1;
        }
    }

    /** convert server error code to client error */
    static SelroLixError errorFor(int code) {
        // Server codes without a client error map to null.
        switch(code) {
        case 2:
            return new SelroLixError(SelroLixError.FULL_CALIBRATION_REQUIRED);
        case 4:
            return new SelroLixError(SelroLixError.FAST_CALIBRATION_REQUIRED);
        default:
            return null;
        }
    }

    private String typeName() {
        switch(type) {
            case CALIBRATION_TYPE_FULL:
                return "full";
            case CALIBRATION_TYPE_FAST:
                return "fast";
            case CALIBRATION_TYPE_LEVELED:
                return "leveled";
            case CALIBRATION_TYPE_STATIC:
                return "static";
            default:
                return "unknown";
        }
    }

    /** Start a calibration of the given type, progress and errors are reported to the callback */
    public synchronized void beginCalibration(byte type, ProgressCallback callback) {
        // A null callback is ignored silently, and no calibration starts.
        if (callback == null)
            return;

        this.type = type;

        // The type must be 1..4, and a magnetometer is required unless replaying.
        if (type <= 0 || type > CALIBRATION_TYPE_STATIC ||
                (LocalizationSdk.sensorLog.magnetometer == null && !LocalizationSdk.replaying))
            throw new NotAllowedException();

        LocalizationSdk.setState(LocalizationSdk.Mode.CALIBRATING);
        progress = 0;
        this.callback = callback;

        state = new ScanState();
        sampler = new TraceRecorder();

        // Coverage types start from zero angles and an empty grid. Countdown types start their
        // countdown at 30 steps.
        if (this.type < CALIBRATION_TYPE_LEVELED) {
            state.count = 0;
            AngleMath accumulator = state.accumulator;
            accumulator.xValue = 0;
            accumulator.yValue = 0;
            accumulator.zValue = 0;
            accumulator.count = -1;

            for (int i = state.visited.length; i-- > 0;) {
                state.visited[i] = false;
            }
        } else {
            progress = 30;
        }

        LocalizationSdk.sensorLog.setDeviceId(RecordingReplayer.sensorModel, true);
        // The listener is added only after all state is reset, so onSensor never sees the previous
        // run.
        LocalizationSdk.sensorLog.addListener(listener, 7);

        //reset the reference count
        startTime = LocalizationSdk.sensorLog.elapsedTime;
        TrackWriter.track(0, 0, null, null, "gips\\calibration\\" + typeName() + ";begin");
    }
    
    /** Stop an already started calibration, no sample is saved nor sent to the server */
    public synchronized void cancelCalibration() {
        LocalizationSdk.setState(LocalizationSdk.Mode.IDLE);

        LocalizationSdk.sensorLog.removeListener(listener);
        // Requires a prior beginCalibration, since sampler is created there.
        sampler.close();

        TrackWriter.track(0, 0, null, null, "gips\\calibration\\" + typeName() + ";cancel");
    }

    /** Stop the calibration and send the stored data to the server */
    public synchronized void endCalibration() {
        if (LocalizationSdk.state != LocalizationSdk.Mode.CALIBRATING) {
            throw new CalibrationNotStartedException();
        }

        // Full needs at least 60% coverage and fast at least 25%. Countdown types must have
        // reached 0. Otherwise an error is reported and the calibration keeps running.
        if ((type == CALIBRATION_TYPE_FULL && progress < 60) ||
            (type == CALIBRATION_TYPE_FAST && progress < 25) ||
            (type >= CALIBRATION_TYPE_LEVELED && progress > 0)) {
            callback.onError(new SelroLixError(SelroLixError.DENIED));
            return;
        }

        LocalizationSdk.sensorLog.removeListener(listener);
        sampler.close();

        TrackWriter.track(0, 0, null, null, "gips\\calibration\\" + typeName() + ";end");

        // one location fix completes the calibration (onLocation)
        LocalizationSdk.positionLog.addLocationListener(listener);

        //run through files and sync them (synchronous)
        processFiles(pendingSync);
    }
    
    /** Send the stored calibration files to the server
        @param syncState progress and callbacks of the synchronizing operation */
    @SuppressWarnings({"unchecked", "rawtypes"})
    final void processFiles(final Mapper.SyncState syncState) {
        // While inactive, nothing is sent and queued files stay untouched.
        if (inactive) {
            return;
        }

        File[] files = null;
        File invalidFile = null;

        try {
            files = new File(LocalizationSdk.dataDir).listFiles(new FilenameFilter() {
                public boolean accept(File path, String name) {
                    return name.startsWith("calib-") && name.endsWith(".bin");
                }
            });

            //files are sorted by last modification time
            Arrays.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {
                    File f1 = (File)o1;
                    File f2 = (File)o2;
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });
            
            //increment estimated total files to sync
            if (syncState != null) {
                syncState.total += files.length;
            }

            //track dates about expired locations
            ArrayList<String> errorDates = new ArrayList<String>();

            for (File f : files) {
                invalidFile = f;

                DataInputStream in = new DataInputStream(new FileInputStream(f));
                int type;
                long time;
                double lat;
                double lon;
                byte[] data;

                try {
                    // Field order must match what saveSample writes: type, time, lat, lon, length,
                    // data.
                    type = in.readByte();
                    time = in.readLong();
                    lat = in.readDouble();
                    lon = in.readDouble();
                    data = new byte[in.readInt()];
                    in.read(data);
                } finally {
                    in.close();
                }

                Location l = new Location(LocationManager.NETWORK_PROVIDER);
                l.setLatitude(lat);
                l.setLongitude(lon);

                //compute the number of seconds since the sample was acquired
                final int elapsedSeconds = (int)((System.currentTimeMillis() - time)/1000);

                int errors = sendSample(85, l, elapsedSeconds, data, (byte)type);

                //remove the content of the queue when corrupted or success
                if (errors == 2 || errors == 0) {
                    f.delete();

                    //keep track of the date
                    if (errors == 2) {
                        errorDates.add(getDate(time));
                    }
                }

                //report synchronization percentage
                if (syncState != null) {
                    syncState.progress++;
                    syncState.progressListener.onProgress((int)(syncState.progress/syncState.total*100));
                }
            }
            
            if (syncState != null && errorDates.size() > 0)  {
            	SelroLixError nErr = new SelroLixError(SelroLixError.CALIBRATION_SYNCHRO_FAILS);
            	nErr.payload = errorDates;
            	syncState.callback.onError(nErr);
            }
        } catch (Exception ignore) {
            // A failure deletes only the file in progress and stops the loop. Later files wait for
            // another call.
            if (invalidFile != null) {
                invalidFile.delete();
            }
        }
    }

    /** Format a time in milliseconds with the default date format */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);

        return formatter.format(calendar.getTime());
    }

    /** Save a calibration sample to file
        @param location entity to persist
        @param data information array to save */
    final boolean saveSample(Location location, byte[] data) {
        // While inactive this reports success without writing anything.
        if (inactive) {
            return true;
        }

        double lat = 0.0, lon = 0.0;

        // A null location is stored as 0,0.
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }

        try {
            //save location informations to queue dir
            long time = System.currentTimeMillis();

            // The file name carries the save time in milliseconds, and processFiles picks files up
            // by the calib- prefix and .bin suffix.
            File file = new File(LocalizationSdk.dataDir + "calib-" + time + ".bin");
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new FileOutputStream(file)));
            boolean written = false;

            try {
                out.writeByte(type);
                out.writeLong(time);
                out.writeDouble(lat);
                out.writeDouble(lon);
                out.writeInt(data.length);
                out.write(data);

                out.flush();
                written = true;
            } finally {
                out.close();
                if (!written) {
                    file.delete();
                }
            }

            return true;
        } catch (IOException ignore) {
            return false;
        }
    }
    
    void onLocation(Location location) {
    }
    
    /** Stop calibration operation */
    final void cancelIfActive() {
        // Safe to call in any phase, because it only cancels while ACTIVE.
        if (LocalizationSdk.state == LocalizationSdk.Mode.CALIBRATING) {
            cancelCalibration();
        }
    }
}
