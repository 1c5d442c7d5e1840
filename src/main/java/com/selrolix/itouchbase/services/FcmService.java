/*
 * Turns incoming Firebase messages into a system notification that opens a ticket or shift
 * recovery screen. onMessageReceived builds the notification, reads a numeric notification_type
 * from the data payload, and picks createTicketIntent or createShiftIntent. getTaskStackIntent
 * then wraps the chosen intent in a back stack, and on Android O and later createChannel registers
 * the channel before the notification is posted. The NotificationManager is fetched once in the
 * constructor from the App singleton and reused. A message produces a notification only when it
 * carries both a notification payload and a type that maps to one of the handled cases.
 */
package com.selrolix.itouchbase.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.mainActivity.MainActivity;
import com.selrolix.itouchbase.activities.recoverSession.RecoverSessionShiftActivity;
import com.selrolix.itouchbase.activities.recoverSession.RecoverSessionTicketActivity;
import com.selrolix.itouchbase.webapi.Enums;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

    /**
     * Same literal as the channel id in LocationService and SessionExpiredService, so all three
     * post into one channel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "a2w_channel_id";

    private NotificationManager notificationManager;
    private static final String NOTIFICATION_MESSAGE_ICON = "ic_stat_gcm_msg";

    public FcmService() {
        notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Notification.Builder b = new Notification.Builder(getApplicationContext());
        b.setSmallIcon(ResourcesLib.findDrawableIdByName(App.getInstance(), NOTIFICATION_MESSAGE_ICON));

        // Data-only messages have no notification part, so they skip the whole block and nothing
        // is shown.
        RemoteMessage.Notification messageNotification = remoteMessage.getNotification();
        if (messageNotification != null) {
            b.setContentTitle(messageNotification.getTitle());
            b.setContentText(messageNotification.getBody());

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (soundUri != null) {
                b.setSound(soundUri);
            }

            // Green ARGB light, on for 1200 ms and off for 400 ms; on O and later the channel's
            // settings apply instead.
            b.setLights(0x0000FF00, 1200, 400);

            //setup activity to start on notification click
            App.getInstance().setLastActivityClass(MainActivity.class);

            // This runs after the last activity class has already been set, so even a message that
            // returns early below changes App's stored class. A missing key gives null, and a
            // non-numeric value makes Integer.valueOf throw NumberFormatException out of this
            // method.
            String notificationTypeValue = remoteMessage.getData().get("notification_type");
            Enums.NotificationType notificationType = notificationTypeValue == null ? null
                    : Enums.NotificationType.forValue(Integer.valueOf(notificationTypeValue));
            // A missing key, or a number that forValue maps to null, ends here without posting
            // anything.
            if (notificationType == null) {
                return;
            }
            Intent intent = null;
            // Any type not listed leaves intent null, so the builder is filled in but the
            // notification is never posted.
            switch (notificationType) {
                case CloseTicket:
                case AssignTicket:
                case CheckAssignment:
                    intent = createTicketIntent(remoteMessage);
                    break;
                case CheckShift:
                    intent = createShiftIntent(remoteMessage);
                    break;
            }
            if (intent != null) {
                // The parent stack comes from App's last activity class, which this method set to
                // MainActivity above.
                PendingIntent contentIntent = getTaskStackIntent(App.getInstance().getLastActivityClass(), intent);
                b.setContentIntent(contentIntent);
                b.setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createChannel(notificationManager);
                    b.setChannelId(NOTIFICATION_CHANNEL_ID);
                }
                Notification notification = b.build();
                // The id is fixed at 10, so each posted message replaces the previous one if it is
                // still in the tray.
                notificationManager.notify(10, notification);
            }
        }
    }

    /**
     * The extra holds null when the data payload lacks the shiftOId key.
     */
    private Intent createShiftIntent(RemoteMessage remoteMessage) {
        String shiftOId = remoteMessage.getData().get("shiftOId");
        Intent intent = new Intent(App.getInstance(), RecoverSessionShiftActivity.class);
        intent.putExtra("shiftOId", shiftOId);
        return intent;
    }

    /**
     * Works like createShiftIntent but uses the ticketOId key and the ticket activity; the extra
     * is null if the key is absent.
     */
    private Intent createTicketIntent(RemoteMessage remoteMessage) {
        String ticketOId = remoteMessage.getData().get("ticketOId");
        Intent intent = new Intent(App.getInstance(), RecoverSessionTicketActivity.class);
        intent.putExtra("ticketOId", ticketOId);
        return intent;
    }

    /**
     * Called before every post on O and later; registering an id that already exists does not
     * fail.
     */
    private void createChannel(NotificationManager notificationManager) {
        String name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Build a pending intent the way that when user presses backwards he will always go to app root
     */
    private PendingIntent getTaskStackIntent(Class<?> lastActivityClass, Intent intent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the parents declared for lastActivityClass first, then the target intent on top of
        // them.
        stackBuilder.addParentStack(lastActivityClass);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras with this intent's.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

}
