/*
 * Keeps a foreground service alive that periodically checks whether the login session has expired.
 * Once it has, the service notifies the user, logs the operator out and stops itself. onCreate
 * goes foreground and schedules the first one-shot check on a Timer. Each check runs serviceJob on
 * the timer's background thread, which either ends the session or schedules the next check. stop
 * or stopSelf leads to onDestroy, which cancels the timer so no further checks start. The interval
 * is read from the app's metadata every time a check is scheduled.
 */
package com.selrolix.itouchbase.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.managers.login.LoginManager;

import java.util.Timer;
import java.util.TimerTask;

public final class SessionExpiredService extends Service {

    private static final String NOTIFICATION_SESSION_EXPIRED_ICON = "ic_stat_session_expired";
    /**
     * One Timer serves the service's whole life; each task is one-shot and serviceJob schedules
     * the next, so at most one check is pending at a time.
     */
    private final Timer timer = new Timer();

    /**
     * There is no started guard here, so every call delivers another onStartCommand to the running
     * service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SessionExpiredService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, SessionExpiredService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created only on O and later; on older versions the builder's channel id
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("a2w_channel_id",
                    "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }
        Notification notification = new NotificationCompat.Builder(this, "a2w_channel_id")
                .setContentTitle("")
                .setContentText("")
                .build();
        // Id 3 is the foreground notification, so that it does not replace the "session saved"
        // notification (id 1) that BaseActivity.onAppExit posted just before starting this service.
        startForeground(3, notification);
        scheduleJob();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeats the foreground promotion on each start command, because each
        // startForegroundService call on O and later expects startForeground to follow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("a2w_channel_id",
                    "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            Notification notification = new NotificationCompat.Builder(this, "a2w_channel_id")
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            startForeground(3, notification);
        }
        // The superclass return value decides whether the system restarts the service after
        // killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleJob() {
        // positive values are minutes, negative values are seconds
        int sessionExpiredCheckInterval = App.getInstance().getMetaData().getInt("sessionExpiredCheckInterval", 1);
        // For example, 5 gives 5*60*1000 = 300000 ms, -30 gives 30*1000 = 30000 ms, the default 1
        // gives 60000 ms, and 0 gives 0 ms, so the check runs at once. A minute value of 35792
        // overflows int to a negative delay, which Timer.schedule rejects with
        // IllegalArgumentException.
        int checkIntervalMillis = (sessionExpiredCheckInterval > 0 ? sessionExpiredCheckInterval * 60 : -sessionExpiredCheckInterval) * 1000;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                serviceJob();
            }
        }, checkIntervalMillis);
    }

    /**
     * Runs on the Timer's thread, not the main thread.
     */
    void serviceJob() {
        App app = App.getInstance();
        if (LoginManager.isSessionExpired()) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(ResourcesLib.findDrawableIdByName(this, NOTIFICATION_SESSION_EXPIRED_ICON));
            builder.setContentTitle(App.getInstance().getString(R.string.notification_session_expired_title));
            builder.setContentText(App.getInstance().getString(R.string.notification_session_expired_text));
            builder.setTicker(App.getInstance().getString(R.string.notification_session_expired_ticker));
            // Tapping the notification opens App's main activity class through a PendingIntent
            // with request code 0 and no flags.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, app.getMainActivityClass()), 0);
            builder.setContentIntent(contentIntent);
            builder.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(notificationManager);
                builder.setChannelId("a2w_channel_id");
            }
            Notification notification = builder.build();
            // The tag session_expired together with id 2 identifies this notification, so it stays
            // separate from LocationService's untagged foreground notification that also uses id
            // 2.
            notificationManager.notify("session_expired", 2, notification);
            // Posts the expiry notice as id 2, then removes the "session saved" notification id 1.
            notificationManager.cancel(1);
            // On this path no new check is scheduled; stopSelf leads to onDestroy, which cancels
            // the timer.
            LoginManager.operatorLogout(null);
            stopSelf();
        } else {
            try {
                scheduleJob();
            } catch (IllegalStateException e) {
                // Timer already cancelled in onDestroy; the service is stopping.
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
        if (timer != null) {
            // Discards any check that has not started yet, so serviceJob does not begin after the
            // service is destroyed.
            timer.cancel();
        }
    }
}
