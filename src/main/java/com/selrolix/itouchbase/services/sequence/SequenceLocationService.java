/*
 * Runs a foreground service that, while a task sequence is open, turns each location fix into a
 * position upload for that sequence. The static start and stop methods launch and end the service
 * and keep the class-wide isStarted flag. onCreate posts the notification and registers the
 * listener, and onStartCommand stores the sequence passed as an intent extra. The listener checks
 * the flag and connectivity, builds a SavePositionRequest and hands it to SaveGpsTask, which makes
 * the web call off the main thread and logs a failed result.
 */
package com.selrolix.itouchbase.services.sequence;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selrolix.common.libs.InternetLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.sequence.SequenceActivity;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.sequences.TaskSequence;
import com.selrolix.itouchbase.managers.webApi.WebApiManager;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.request.SavePositionRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import java.util.Date;

public class SequenceLocationService extends Service {

    /**
     * Returned from onBind, so a bound client can reach this running instance through getService.
     */
    private final LocationServiceBinder binder = new LocationServiceBinder();

    public class LocationServiceBinder extends Binder {
        public SequenceLocationService getService() {
            return SequenceLocationService.this;
        }
    }

    private final String TAG = "SequenceLocationService";
    /**
     * Static so that start and stop, which run without an instance, share one flag with the
     * listener for the whole process; it is set only after the start call succeeded.
     */
    private static boolean isStarted = false;
    private static boolean isPaused = true;
    private final int LOCATION_INTERVAL = 1000; //milliseconds
    private final int LOCATION_DISTANCE = 3; // meters
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private TaskSequence taskSequence;

    /**
     * Synchronized on the class so two concurrent calls can't both pass the isStarted check. A
     * second call while started does nothing, and a failed start returns before the flags change,
     * so a later call can retry.
     */
    public static synchronized void start(SequenceActivity activity) {
        if (isStarted)
            return;
        Intent serviceIntent = new Intent(activity, SequenceLocationService.class);
        // The sequence travels as a Serializable extra and is read back in onStartCommand.
        serviceIntent.putExtra("SELECTED_TASK_SEQUENCE", activity.getTaskSequence());
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                activity.startForegroundService(serviceIntent);
            } else {
                activity.startService(serviceIntent);
            }
        } catch (Exception ex) {
            Log.e("A2W", ex.getMessage(), ex);
            return;
        }
        isStarted = true;
        isPaused = false;
    }

    /**
     * Clears the flags as soon as the stop is requested; the listener itself is removed later, in
     * onDestroy.
     */
    public static synchronized void stop(SequenceActivity activity) {
        if (!isStarted)
            return;
        Intent intent = new Intent(activity, SequenceLocationService.class);
        activity.stopService(intent);
        isStarted = false;
        isPaused = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system calls onCreate before the first onStartCommand, so tracking is already
        // registered when the sequence is stored here.
        this.taskSequence = (TaskSequence) intent.getSerializableExtra("SELECTED_TASK_SEQUENCE");
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // another explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // API 26 and later require startForeground soon after startForegroundService, so it comes
        // before tracking starts.
        startForeground(12345678, getNotification());
        startTracking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is null when startTracking never ran; a failing removeUpdates is logged and
        // ignored so shutdown continues.
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception ex) {
                Log.i(TAG, "fail to remove location listners, ignore", ex);
            }
        }
    }

    private void initializeLocationManager() {
        // Fetched once and kept, so later startTracking calls reuse the same manager.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void startTracking() {
        initializeLocationManager();
        // One listener serves both providers, so the single removeUpdates call in onDestroy
        // cancels both. Fixes come at most every 1000 ms and only after 3 m of movement. Each
        // provider is requested on its own, so a missing or refused GPS still leaves the network.
        mLocationListener = new LocationListener();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                mLocationManager.requestLocationUpdates(provider, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListener);
            } catch (java.lang.SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, provider + " provider does not exist " + ex.getMessage());
            }
        }
    }

    public void stopTracking() {
        // Reuses onDestroy's cleanup to remove the listener; the service itself is not stopped by
        // this call.
        onDestroy();
    }

    private Notification getNotification() {

        Notification notification;

        // Channels exist from API 26 (O), and the channel must be registered before a notification
        // can use it. Registering the same id on a later start does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel =
                    new NotificationChannel("a2w_channel_id", name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

            notification = new NotificationCompat.Builder(this, "a2w_channel_id")
                    .setContentTitle("")
                    .setSound(null)
                    .setContentText("").build();

        } else {

            // Below API 26 the builder ignores the channel id, so no channel is created here.
            notification = new NotificationCompat.Builder(this, "a2w_channel_id")
                    .setContentTitle("")
                    .setContentText("").build();
        }

        return notification;
    }

    private class LocationListener implements android.location.LocationListener {

        private final String TAG = "LocationListener";

        @Override
        public void onLocationChanged(Location location) {
            // Fixes delivered after stop() are dropped, because the listener is removed only
            // later, in onDestroy. Fixes delivered offline are dropped too, as the server can't
            // take them.
            if (!SequenceLocationService.isStarted || !InternetLib.isConnected(getBaseContext()))
                return;
            // The request takes the fix's own time, not the upload time, and is typed as a
            // TaskSequence position for the sequence's server id.
            SavePositionRequest savePositionRequest = new SavePositionRequest();
            GpsLocation gpsLocation = new GpsLocation();
            gpsLocation.setLatitude(location.getLatitude());
            gpsLocation.setLongitude(location.getLongitude());
            gpsLocation.setTimestamp(new Date(location.getTime()));
            savePositionRequest.setGpsLocation(gpsLocation);
            savePositionRequest.setTypeObj(Enums.DataType.TaskSequence);
            savePositionRequest.setServerOId(taskSequence.getServerOId());
            // A new task for each fix, because an AsyncTask instance can be executed only once.
            new SaveGpsTask().execute(savePositionRequest);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + status);
        }
    }

    /**
     * doInBackground runs the web call on a worker thread, and onPostExecute runs back on the main
     * thread. A failed upload is only logged and is not retried.
     */
    class SaveGpsTask extends AsyncTask<SavePositionRequest, Void, SearchResponseInstance<Boolean>> {

        @Override
        protected SearchResponseInstance<Boolean> doInBackground(SavePositionRequest... apiRequests) {
            return WebApiManager.webApiCall(WebApiManager.getApiService(getBaseContext()).SavePosition(apiRequests[0]), SearchResponseInstance.class);
        }

        @Override
        protected void onPostExecute(SearchResponseInstance<Boolean> result) {
            if (!result.isSuccess())
                Log.e(TAG, "Error on webapi call: " + result.exitCode + " - " + result.exitCodeMessage);
        }
    }

}
