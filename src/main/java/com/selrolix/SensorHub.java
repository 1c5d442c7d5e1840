/*
 * Turns Android motion, pressure, temperature and humidity sensors into millisecond-stamped
 * samples and delivers them to SensorListener objects, each registered with a flag bitmask that
 * picks what it receives. addListener and removeListener keep one user count per sensor, register
 * it with SensorManager on the first user and unregister it on the last; the first listener starts
 * sensing and removing the last one stops it. Sensor events and posted results run on the
 * "gipsensors" HandlerThread, and listener dispatch synchronizes on this instance. While running,
 * a task repeats every two seconds, reporting motion sensors that sent nothing and Wi-Fi or
 * Bluetooth being off to listeners whose flags ask for them.
 */
package com.selrolix;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;

class SensorHub implements SensorEventListener, ArCaptureThread.FrameListener, WifiScanner.ScanListener, BleScanner.Listener {

    /**
     * Minimum gap in milliseconds between dispatched samples of one motion sensor; a sample passes
     * only when more than 14 ms have elapsed since the last dispatched one.
     */
    final static int RESULT_INTERVAL = 14;
    /**
     * Passed to registerListener as the sampling period in microseconds, so 20 ms between
     * requested events.
     */
    final static int SENSOR_INTERVAL = 20000;

    static String sensorVersion = "";
    static String sensorModel = "";
    static String deviceId = "";
    static int instanceCount = 0;
    BleScanner cellScanner;
    /**
     * Maps each listener to its flag bitmask: 1 accelerometer, 2 magnetometer, 4 gyroscope, 8
     * temperature, 16 pressure, 0x40 or 0x400 Wi-Fi scans, 0x80 Bluetooth batches, 0x800
     * capture-thread ticks and poses; higher bits gate the Wi-Fi and Bluetooth error reports.
     */
    HashMap<SensorListener, Integer> listeners =
            new HashMap<SensorListener, Integer>();
    BluetoothAdapter bluetoothAdapter;
    WifiScanner locationSource;
    WifiManager wifiManager;
    Sensor accelerometer;
    Sensor gyroscope;
    private Context context;
    private SensorManager sensorManager;
    private float[] accelValues = new float[3];
    Sensor magnetometer;
    private ArCaptureThread logger;
    /**
     * Milliseconds between the first sample's timestamp and the latest one.
     */
    int elapsedTime = 0;
    /**
     * Negative until the first sample arrives; resetState sets it back to -1.
     */
    long firstTimestamp = -1;
    private int lastAccelTime = 0;
    private int lastMagTime = 0;
    private int lastGyroTime = 0;
    private long startTime;
    HandlerThread sensorThread;
    Handler sensorHandler;
    private int cellUsers;
    private int locationUsers;
    private int accelUsers;
    private int magUsers;
    private int gyroUsers;
    private int pressureUsers;
    private int temperatureUsers;
    private int loggerUsers;
    Sensor pressureSensor;
    Sensor temperatureSensor;
    private Handler faultHandler;
    /**
     * Bits 1, 2 and 4 mark the accelerometer, magnetometer and gyroscope as registered;
     * currentTime uses sensor time only while any bit is set.
     */
    private byte registeredSensors;
    long lastSampleTime;
    /**
     * Becomes true once the 500 ms warm-up after the first event has passed.
     */
    boolean sampleStarted;
    Sensor humiditySensor;
    boolean running;
    /**
     * Bits 1, 2 and 4 record which motion sensors produced a sample since the last fault check.
     */
    int sensorsSeen = 0;
    final SelroLixError wifiOffError = new SelroLixError(SelroLixError.WIFI_DISABLED);
    final SelroLixError bluetoothOffError = new SelroLixError(SelroLixError.BLUETOOTH_DISABLED);
    /** emitters the core registered, handed to the localizers' handlers at start */
    final SensorsEventsHandler.Emitters settings = new SensorsEventsHandler.Emitters();
    // Reports missing motion sensors and disabled radios to the listeners that need them, then reschedules itself.
    private Runnable faultCheckTask =
            new Runnable() {
                @Override
                public final void run() {
                    synchronized (SensorHub.this) {
                        if (SensorHub.this.running) {
                            for (SensorListener l : SensorHub.this.listeners.keySet()) {
                                int flags = SensorHub.this.listeners.get(l).intValue();
                                // A listener gets a hardware failure only if it asked for a motion
                                // sensor whose bit stayed clear during the last two seconds; the
                                // logged text lists every missing motion sensor, not only the ones
                                // it asked for.
                                if (((flags & 1) != 0 && (SensorHub.this.sensorsSeen & 1) == 0) || ((flags & 2) != 0 && (SensorHub.this.sensorsSeen & 2) == 0) || ((flags & 4) != 0 && (SensorHub.this.sensorsSeen & 4) == 0)) {
                                    String missing = "";
                                    if ((SensorHub.this.sensorsSeen & 1) == 0) {
                                        missing = missing + "miss the accelerometer; ";
                                    }
                                    if ((SensorHub.this.sensorsSeen & 2) == 0) {
                                        missing = missing + "miss the magnetometer; ";
                                    }
                                    if ((SensorHub.this.sensorsSeen & 4) == 0) {
                                        missing = missing + "miss the gyroscope; ";
                                    }
                                    Log.i("SensorsManager", "sensors fault: " + missing);
                                    l.onError2(new SelroLixError(SelroLixError.SENSORS_HARDWARE_FAILURE));
                                }
                            }
                        }
                        // Clearing here makes the next check look only at samples from the coming
                        // interval.
                        SensorHub.this.sensorsSeen = 0;
                        if (!SensorHub.this.wifiManager.isWifiEnabled()) {
                            for (SensorListener l : SensorHub.this.listeners.keySet()) {
                                int flags = SensorHub.this.listeners.get(l).intValue();
                                // Wi-Fi off is reported to listeners asking for Wi-Fi scans
                                // together with 0x400000, or to any listener with 0x4000000.
                                if ((((flags & 0x40) != 0 || (flags & 0x400) != 0) && (flags & 0x400000) != 0) || (flags & 0x4000000) != 0) {
                                    l.onError2(SensorHub.this.wifiOffError);
                                }
                            }
                        }
                        // A null adapter means the device has no Bluetooth, so no Bluetooth error
                        // is sent.
                        if (SensorHub.this.bluetoothAdapter != null && !SensorHub.this.bluetoothAdapter.isEnabled()) {
                            for (SensorListener l : SensorHub.this.listeners.keySet()) {
                                int flags = SensorHub.this.listeners.get(l).intValue();
                                if ((flags & 0x80) != 0 && (flags & 0x800000) != 0) {
                                    l.onError2(SensorHub.this.bluetoothOffError);
                                }
                            }
                        }
                    }
                    // Runs outside the lock; scheduleFaultCheck stops the loop once running is
                    // false.
                    scheduleFaultCheck();
                }
            };

    /**
     * Looks up default sensors by Android type constant: 4 gyroscope, 1 accelerometer, 14
     * uncalibrated magnetic field with 2 magnetic field as fallback, 6 pressure, 13 ambient
     * temperature, 12 relative humidity; any of these may be null on a device lacking it.
     */
    SensorHub(Context iContext) {
        context = iContext;
        wifiManager = (WifiManager) context.getSystemService("wifi");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        sensorManager = (SensorManager) context.getSystemService("sensor");
        gyroscope = sensorManager.getDefaultSensor(4);
        accelerometer = sensorManager.getDefaultSensor(1);

        magnetometer = sensorManager.getDefaultSensor(14);
        if (magnetometer == null) {
            magnetometer = sensorManager.getDefaultSensor(2);
        }
        pressureSensor = sensorManager.getDefaultSensor(6);
        temperatureSensor = sensorManager.getDefaultSensor(13);
        humiditySensor = sensorManager.getDefaultSensor(12);
        sensorThread = new HandlerThread("gipsensors");
        sensorThread.start();
        // Both handlers share the sensor thread's looper, so sensor callbacks, posted results and
        // fault checks run one at a time on that thread.
        sensorHandler = new Handler(sensorThread.getLooper());
        faultHandler = new Handler(sensorThread.getLooper());
        locationSource = new WifiScanner(context, this);
        logger = new ArCaptureThread(context, this);
        cellUsers = 0;
        locationUsers = 0;
        accelUsers = 0;
        magUsers = 0;
        gyroUsers = 0;
        pressureUsers = 0;
        temperatureUsers = 0;
        loggerUsers = 0;
        registeredSensors = 0;
    }

    /**
     * Queues the fault check two seconds ahead and clears sensorsSeen so that window starts empty.
     */
    private void scheduleFaultCheck() {
        if (!running) {
            return;
        } else {
            sensorsSeen = 0;
            faultHandler.postDelayed(faultCheckTask, 2000L);
        }
    }

    void registerAccelerometer() {
        // The bit is set only when registration succeeds, keeping currentTime on wall-clock time
        // if the sensor is absent.
        if (sensorManager.registerListener(this, accelerometer, SENSOR_INTERVAL, sensorHandler)) {
            registeredSensors |= 1;
        }
    }

    @Override
    public final void onTrackingStateChanged(int state) {
        if (!running) {
        } else {
            // Reposted to the sensor thread so listeners are called on the same thread as sensor
            // samples.
            sensorHandler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (SensorHub.this) {
                        int elapsedTime = SensorHub.this.currentTime();
                        for (SensorListener sensorListener : SensorHub.this.listeners.keySet()) {
                            if ((SensorHub.this.listeners.get(sensorListener) & 0x800) != 0) {
                                sensorListener.onTick(elapsedTime, 0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps internal type to required flag: 0 accelerometer needs 1, 1 magnetometer needs 2, 2
     * gyroscope needs 4, 3 temperature needs 8, 4 pressure needs 0x10.
     */
    synchronized void dispatchSensor(int type, int elapsedTime, float values[]) {
        for (SensorListener sensorListener : SensorHub.this.listeners.keySet()) {
            int sensorType = SensorHub.this.listeners.get(sensorListener);
            if (((sensorType & 1) != 0 && type == 0) || (sensorType & 2) != 0 && type == 1
                    || (sensorType & 4) != 0 && type == 2
                    || (sensorType & 0x10) != 0 && type == 4
                    || ((sensorType & 8) != 0 && type == 3)
                   ) {
                sensorListener.onSensor(type, elapsedTime, values);

            }
        }
    }

    /**
     * Takes an Android sensor type and a millisecond timestamp; e.g. a first sample at 1000 sets
     * elapsedTime 0 and one at 1035 sets 35, while a sample stamped before the first is dropped.
     */
    public final void onSensorSample(int type, long timestamp, float values[], boolean isCompensated) {
        synchronized (this) {
            if (firstTimestamp < 0L) {
                elapsedTime = 0;
                firstTimestamp = timestamp;
            } else if (timestamp < firstTimestamp) {
                return;
            } else {
                elapsedTime = (int) (timestamp - firstTimestamp);
            }
        }
        if (type != 1) {
            if (type != 2 && type != 14) {
                if (type == 4) {
                    sensorsSeen |= 4;
                    // A zero last time lets the first sample through; e.g. last at 20, a sample at
                    // 34 (gap 14) is dropped and one at 35 passes.
                    if ((lastGyroTime == 0)
                            || ((lastGyroTime > 0) && ((elapsedTime - lastGyroTime) > RESULT_INTERVAL))) {
                        dispatchSensor(2, elapsedTime, values);
                        lastGyroTime = elapsedTime;
                    }
                    return;
                }
                if (type == 6) {
                    dispatchSensor(4, elapsedTime, values);
                } else {
                    if (type == 13) {
                        dispatchSensor(3, elapsedTime, values);
                        return;
                    }
                    if (type != 12) {
                        return;
                    } else {
                        dispatchSensor(5, elapsedTime, values);
                    }
                }
                return;
            }
            // Reached for both magnetometer types, 2 and 14, which share one throttle and one seen
            // bit.
            sensorsSeen |= 2;
            if ((lastMagTime == 0)
                    || ((lastMagTime > 0) && ((elapsedTime - lastMagTime) > RESULT_INTERVAL))) {
                dispatchSensor(1, elapsedTime, values);
                lastMagTime = elapsedTime;
                return;
            }
        } else {
            // When set, the values are divided by 9.81, converting m/s² to g; onSensorChanged
            // always passes true.
            if (isCompensated) {
                float[] fArr = accelValues;
                fArr[0] = values[0] / 9.81f;
                fArr[1] = values[1] / 9.81f;
                fArr[2] = values[2] / 9.81f;
            } else {
                float[] fArr2 = accelValues;
                fArr2[0] = values[0];
                fArr2[1] = values[1];
                fArr2[2] = values[2];
            }
            sensorsSeen |= 1;
            if ((lastAccelTime == 0)
                    || ((lastAccelTime > 0) && ((elapsedTime - lastAccelTime) > RESULT_INTERVAL))) {
                // accelValues is one reused buffer, so listeners receive the same array each time
                // and it is overwritten by the next sample.
                dispatchSensor(0, elapsedTime, accelValues);
                lastAccelTime = elapsedTime;
            }
        }
    }

    @Override
    public final void onPoseUpdated(int frameNumber, final float[] resultValues) {
        if (!running) {
            return;
        }
        sensorHandler.post(new Runnable() {
            @Override
            public final void run() {
                synchronized (SensorHub.this) {
                    int elapsedTime = SensorHub.this.currentTime();
                    for (SensorListener sensorListener : SensorHub.this.listeners.keySet()) {
                        if ((SensorHub.this.listeners.get(sensorListener) & 0x800) != 0) {
                            sensorListener.onVector(elapsedTime, 0, resultValues);
                        }
                    }
                }
            }
        });
    }

    /**
     * Decrements the user count for each sensor bit the listener held and unregisters a sensor or
     * stops the capture thread when its count reaches zero; an unknown listener is still removed
     * as a no-op, and an empty map afterwards stops sensing.
     */
    final synchronized void removeListener(SensorListener sensorListener) {
        if (!listeners.isEmpty()) {
            int sensorFlags = 0;
            Integer flags = listeners.get(sensorListener);
            listeners.remove(sensorListener);
            if (flags != null) {
                sensorFlags = flags;
                if (((sensorFlags & 1) != 0) && (accelUsers > 0)) {
                    accelUsers--;
                    if (accelUsers == 0) {
                        unregisterAccelerometer();
                    }
                }
                if (((sensorFlags & 2) != 0) && (magUsers > 0)) {
                    magUsers--;
                    if (magUsers == 0) {
                        unregisterMagnetometer();
                    }
                }
                if (((sensorFlags & 4) != 0) && (gyroUsers > 0)) {
                    gyroUsers--;
                    if (gyroUsers == 0) {
                        unregisterGyroscope();
                    }
                }
                if (((sensorFlags & 16) != 0) && (pressureUsers > 0)) {
                    pressureUsers--;
                    if (pressureUsers == 0) {
                        unregisterPressure();
                    }
                }
                if (((sensorFlags & 8) != 0) && (temperatureUsers > 0)) {
                    temperatureUsers--;
                    if (temperatureUsers == 0) {
                        unregisterTemperature();
                    }
                }
                if (((sensorFlags & 2048) != 0) && (loggerUsers > 0)) {
                    loggerUsers--;
                    if (loggerUsers == 0) {
                        stopLogger();
                    }
                }
            }
            if (listeners.isEmpty()) {
                stopSensing();
            }
        }
    }

    /**
     * Null and already present listeners are ignored, so duplicates never inflate the counts.
     * Sensors are registered after startSensing because its resetState clears registeredSensors.
     */
    final synchronized void addListener(SensorListener sensorListener, int sensorFlags) {
        if (sensorListener != null) {
            if (!listeners.containsKey(sensorListener)) {
                if (listeners.isEmpty()) {
                    listeners.put(sensorListener, sensorFlags);
                    startSensing();
                } else {
                    listeners.put(sensorListener, sensorFlags);
                }
                if ((sensorFlags & 1) != 0) {
                    accelUsers++;
                    if (accelUsers == 1) {
                        registerAccelerometer();
                    }
                }
                if ((sensorFlags & 2) != 0) {
                    magUsers++;
                    if (magUsers == 1) {
                        registerMagnetometer();
                    }
                }
                if ((sensorFlags & 4) != 0) {
                    gyroUsers++;
                    if (gyroUsers == 1) {
                        registerGyroscope();
                    }
                }
                if ((sensorFlags & 16) != 0) {
                    pressureUsers++;
                    if (pressureUsers == 1) {
                        registerPressure();
                    }
                }
                if ((sensorFlags & 8) != 0) {
                    temperatureUsers++;
                    if (temperatureUsers == 1) {
                        registerTemperature();
                    }
                }
                if ((sensorFlags & 2048) != 0) {
                    loggerUsers++;
                    if (loggerUsers == 1) {
                        startLogger();
                    }
                }
            }
        }
    }

    /**
     * Stores the id in the static field shared by every instance; updateOnServer is not read here.
     */
    synchronized void setDeviceId(String id, boolean updateOnServer) {
        deviceId = id;
    }

    /**
     * Bluetooth batches are posted to the sensor thread and delivered to listeners with flag 0x80.
     */
    @Override
    public void onResults(final Beacon[] devices) {
        if (!running) {
            return;
        }
        sensorHandler.post(new Runnable() {
            @Override
            public final void run() {
                synchronized (SensorHub.this) {
                    int elapsedTime = SensorHub.this.currentTime();
                    for (SensorListener sensorListener : SensorHub.this.listeners.keySet()) {
                        if ((SensorHub.this.listeners.get(sensorListener) & 0x80) != 0) {
                            sensorListener.onScanBatch(elapsedTime, devices);
                        }
                    }
                }
            }
        });
    }

    void registerMagnetometer() {
        if (sensorManager.registerListener(this, magnetometer, SENSOR_INTERVAL, sensorHandler)) {
            registeredSensors |= 2;
        }
    }

    /**
     * Unlike onResults, runs on the caller's thread and delivers Wi-Fi results to listeners with
     * 0x40 or 0x400.
     */
    @Override
    public synchronized void onResults2(Beacon[] devices) {
        int elapsedTime = currentTime();
        for (SensorListener sensorListener : listeners.keySet()) {
            int flags = listeners.get(sensorListener);
            if (((flags & 64) != 0) || ((flags & 1024) != 0)) {
                sensorListener.onScan(elapsedTime, devices);
            }
        }
    }

    void registerGyroscope() {
        if (sensorManager.registerListener(this, gyroscope, SENSOR_INTERVAL, sensorHandler)) {
            registeredSensors |= 4;
        }
    }

    void unregisterAccelerometer() {
        sensorManager.unregisterListener(this, accelerometer);
        // -2 is all ones except bit 1, so only the accelerometer bit is cleared; -3 and -5 below
        // clear bits 2 and 4.
        registeredSensors &= -2;
    }

    void unregisterMagnetometer() {
        sensorManager.unregisterListener(this, magnetometer);
        registeredSensors &= -3;
    }

    void unregisterGyroscope() {
        sensorManager.unregisterListener(this, gyroscope);
        registeredSensors &= -5;
    }

    /**
     * Resets timing state and the warm-up before setting running, which scheduleFaultCheck needs
     * in order to queue the first check.
     */
    void startSensing() {
        resetState();
        lastSampleTime = -1;
        sampleStarted = false;
        running = true;
        scheduleFaultCheck();
    }

    void stopSensing() {
        // Clearing running first also stops a check already executing from rescheduling.
        running = false;
        faultHandler.removeCallbacks(faultCheckTask);
    }

    void registerPressure() {
        Sensor pressureSensor = this.pressureSensor;
        if (pressureSensor != null) {
            // Rate 3 is SENSOR_DELAY_NORMAL; the result is not recorded in registeredSensors, so
            // these sensors never switch currentTime to sensor time.
            sensorManager.registerListener(this, pressureSensor, 3, sensorHandler);
        }
    }

    void registerTemperature() {
        Sensor temperatureSensor = this.temperatureSensor;
        if (temperatureSensor != null) {
            sensorManager.registerListener(this, temperatureSensor, 3, sensorHandler);
        }
    }

    /**
     * Starts a new thread only while the capture object is not marked running, so repeated calls
     * do not start a second one.
     */
    void startLogger() {
        ArCaptureThread logger = this.logger;
        if (!logger.running) {
            logger.running = true;
            logger.thread = new Thread(logger);
            logger.thread.start();
        }
    }

    void unregisterPressure() {
        Sensor pressureSensor = this.pressureSensor;
        if (pressureSensor != null) {
            sensorManager.unregisterListener(this, pressureSensor);
        }
    }

    void unregisterTemperature() {
        Sensor temperatureSensor = this.temperatureSensor;
        if (temperatureSensor != null) {
            sensorManager.unregisterListener(this, temperatureSensor);
        }
    }

    /**
     * The scanner is created lazily; the user count rises even if creation returns null, and
     * scanning starts only for the first user.
     */
    void acquireCell() {
        if (cellScanner == null) {
            cellScanner = BleScanner.create(context, this);
        }
        cellUsers++;
        if (cellScanner != null && cellUsers == 1) {
            cellScanner.start();
        }
    }

    void releaseCell() {
        if (!(cellUsers <= 0)) {
            // The local keeps the value before the decrement, so 1 here means the count has just
            // reached zero.
            int cellUsers = this.cellUsers;
            this.cellUsers = cellUsers - 1;
            if (cellUsers == 1) {
                BleScanner scanner = cellScanner;
                if (scanner != null) {
                    scanner.stop();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The first event ever, or after startSensing, stamps the start of the 500 ms warm-up.
        if (lastSampleTime < 0) {
            lastSampleTime = System.currentTimeMillis();
        }
        // Samples from the first 500 ms after the first event are discarded.
        if (!sampleStarted) {
            if ((System.currentTimeMillis() - lastSampleTime) >= 500L) {
                sampleStarted = false;
            } else {
                return;
            }
        }
        sampleStarted = true;
        // SensorEvent timestamps are nanoseconds; dividing by 1,000,000 gives the milliseconds
        // onSensorSample expects.
        onSensorSample(sensorEvent.sensor.getType(), sensorEvent.timestamp / 1000000, sensorEvent.values, true);
    }

    /**
     * Wi-Fi scanning starts on the first user and stops when releaseLocation brings the count back
     * to zero.
     */
    void acquireLocation() {
        locationUsers++;
        if (locationSource != null && locationUsers == 1) {
            locationSource.startScanning();
        }
    }

    void releaseLocation() {
        if (locationUsers > 0) {
            locationUsers--;
            if (locationUsers == 0) {
                WifiScanner locationService = locationSource;
                if (locationService != null) {
                    locationService.stopScanning();
                }
            }
        }
    }

    /**
     * Waits at most 500 ms for the capture thread to end; an interrupt cuts the wait short and is
     * ignored.
     */
    void stopLogger() {
        ArCaptureThread logger = this.logger;
        logger.running = false;
        logger.tracking = true;
        try {
            logger.thread.join(500);
        } catch (InterruptedException e) {
        }
    }

    final void resetState() {
        elapsedTime = 0;
        firstTimestamp = -1;
        lastGyroTime = 0;
        lastMagTime = 0;
        lastAccelTime = 0;
        registeredSensors = 0;
        // Wall-clock base for currentTime when no motion sensor is registered.
        startTime = System.currentTimeMillis();
    }

    /**
     * E.g. with no motion sensor registered, startTime 10000 and now 10250, returns 250; otherwise
     * returns the last sample's elapsedTime.
     */
    final int currentTime() {
        int registered = registeredSensors;
        if (registered > 0) {
            return elapsedTime;
        }
        return (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Callbacks that SensorHub invokes on registered listeners; which ones a listener receives
     * depends on its flag bits.
     */
    interface SensorListener {
        void onError2(SelroLixError selroLixError);

        void onScanBatch(int time, Beacon[] beacons);

        void onSensor(int sensorType, int time, float[] values);

        void onTick(int time, int value);

        void onVector(int time, int value, float[] values);

        void onScan(int time, Beacon[] beacons);
    }
}
