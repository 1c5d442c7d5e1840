package com.selrolix.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.selrolix.SelroLixError;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.checklist.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Fast and full calibration. The plug-in opens them for the localizer's error codes 0
 * and 30, which come only after the licence check: here they are opened as the plug-in opens them.
 * Each run ends at the SDK's licence refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationJobsTest {

    private static final String ANNA = "04A3B2C1D0E1F2";

    /** The app on a device with an accelerometer, a magnetometer and a gyroscope; the SDK starts at the login. */
    public static AppRun device() throws Exception {
        AppRun run = AppRun.activated();
        try {
            SensorManager sensors = run.app.getSystemService(SensorManager.class);
            for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, Sensor.TYPE_GYROSCOPE})
                shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
            run.loginByTag(ANNA);
            return run;
        } catch (Throwable t) {
            run.close();
            throw t;
        }
    }

    private static long clock;

    /**
     * The device held still, or turned every way, for this many seconds (50 samples a second of
     * each sensor), after the half second the SDK lets pass when it starts listening.
     */
    public static void move(AppRun run, int seconds, boolean turning) throws InterruptedException {
        SensorManager manager = run.app.getSystemService(SensorManager.class);
        ShadowSensorManager sensors = shadowOf(manager);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        Sensor gyroscope = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        send(sensors, accelerometer, 0, 0, 9.81f);
        Thread.sleep(550);
        for (int i = 1; i <= seconds * 50; i++) {
            clock += 20_000_000L;
            double t = i / 50.0;
            send(sensors, accelerometer, 0, 0, 9.81f);
            send(sensors, magnetometer, 20, 0, -40);
            if (turning)
                send(sensors, gyroscope, (float) (4 * Math.sin(0.7 * t)), (float) (2 * Math.cos(0.31 * t)), 1);
            else
                send(sensors, gyroscope, 0, 0, 0);
        }
        run.idle();
    }

    private static void send(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(clock).setValues(new float[]{x, y, z}).build());
    }

    /** The position fix the SDK waits for once a calibration has ended. */
    public static void fix(AppRun run) {
        run.idle();
        LocationManager locations = run.app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.46421);
        here.setLongitude(9.19011);
        here.setAccuracy(8);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    /** The screen ends with RESULT_CANCELED and the error code of the licence refusal. */
    public static void refused(AppRun run, Activity screen) {
        run.until("the licence refusal", screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(SelroLixError.ACTIVATION_REQUIRED, shadowOf(screen).getResultIntent().getIntExtra("error_code", -1));
        // the fix was handed over without harm to the SDK's sensor thread
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("gipsensors")));
    }

    @Test
    public void fastCalibrationStopsAtTheLicence() throws Exception {
        try (AppRun run = device()) {
            FastCalibrationActivity fast = Robolectric.buildActivity(FastCalibrationActivity.class, new Intent(run.app, FastCalibrationActivity.class)).setup().get();
            move(run, 15, true);
            // at 25 % of the orientations the screen ends the calibration, which waits for a fix
            assertTrue(fast.isEnded);
            fix(run);
            refused(run, fast);
        }
    }

    @Test
    public void fullCalibrationFromTheFastOneStopsAtTheLicence() throws Exception {
        try (AppRun run = device()) {
            ActivityController<FastCalibrationActivity> fast = Robolectric.buildActivity(FastCalibrationActivity.class, new Intent(run.app, FastCalibrationActivity.class)).setup();
            fast.get().findViewById(R.id.full_cal_btn).performClick();
            ActivityController<FullCalibrationActivity> full = Screens.next(run, fast, FullCalibrationActivity.class);
            View button = full.get().findViewById(R.id.btnCalibration);
            button.performClick();
            assertEquals(View.INVISIBLE, button.getVisibility());
            move(run, 40, true);
            // from 60 % the user may stop it
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            fix(run);
            refused(run, full.get());
            // the fast calibration stays open, its run ended
            Screens.back(run, fast, full);
            assertFalse(fast.get().isFinishing());
        }
    }
}
