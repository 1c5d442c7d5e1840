/*
 * Runs a started service, made foreground on Android O and later, that listens to both network and
 * GPS location updates and keeps the most useful fix in a static field. Callers use the static
 * start and stop methods, which are synchronized and guarded by the static started flag. They read
 * the fix through getLastLocation, which works even while the service is stopped. onCreate
 * registers one listener for both providers and, on O and later, promotes the service to the
 * foreground; onDestroy unregisters that listener.
 */
package com.selrolix.itouchbase.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;

public final class LocationService extends Service {

    /**
     * One instance serves both providers; it is kept so onDestroy can pass the same object to
     * removeUpdates.
     */
    private LocationListener networkLocationListener;
    /**
     * Static, so it outlives the service; onDestroy never clears it, and getLastLocation keeps
     * returning the last fix after stop.
     */
    private static Location lastLocation;

    /**
     * Reflects only calls to start and stop, not whether the system has actually created or
     * destroyed the service.
     */
    private static boolean started;

    /**
     * A static nested class, so it writes the outer static lastLocation without holding a
     * reference to the service.
     */
    private static class NetworkLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Age of the stored fix in seconds, e.g. a fix taken 150000 ms ago gives 150.
            long diffSec = lastLocation == null ? 0 : (System.currentTimeMillis() - lastLocation.getTime()) / 1000;

            // Replaces the stored fix when there is none, when the new one is more accurate (a
            // smaller accuracy radius), or when the stored fix is over 120 s old.
            if ((lastLocation == null) || (location.getAccuracy() < lastLocation.getAccuracy()) || (diffSec > 120)) {
                lastLocation = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Returns at once while started is true, so repeated calls send no further start intents.
     */
    public synchronized static void start(Context context) {
        if (started)
            return;
        Intent intent = new Intent(context, LocationService.class);
        // On O and later startForegroundService obliges the service to call startForeground soon
        // after it starts, which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        started = true;
    }

    public synchronized static void stop(Context context) {
        if (!started)
            return;
        Intent intent = new Intent(context, LocationService.class);
        context.stopService(intent);
        started = false;
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        networkLocationListener = new NetworkLocationListener();
        try {
            // minTime is 20 ms and minDistance is 10 m; registration happens on the thread running
            // onCreate, so the callbacks are delivered on that thread's looper.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20, 10, networkLocationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20, 10, networkLocationListener);
        } catch (SecurityException err) {
            throw new RuntimeException("Permission error");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            createChannel(nm);
            Notification notification = new NotificationCompat.Builder(this, "a2w_channel_id")
                    .setContentTitle("")
                    .setSound(null)
                    .setContentText("").build();
            // Foreground notification id 2, with empty title and text, on the shared
            // a2w_channel_id channel.
            startForeground(2, notification);
        }
    }

    private void createChannel(NotificationManager notificationManager) {
        String name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel("a2w_channel_id", name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        notificationManager.createNotificationChannel(mChannel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        try {
            // This must be the same listener object registered in onCreate; the field is cleared
            // only after it has been removed.
            locationManager.removeUpdates(networkLocationListener);
        } catch (SecurityException err) {
            throw new RuntimeException("Permission error");
        }
        networkLocationListener = null;
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
