/*
 * Plain stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging),
 * which has no build that links beside the support library and whose push server can't be had.
 * Only the members the app calls. A message is read from the extras of the intent that delivers it,
 * as the FCM client does: "gcm.notification.title"/"gcm.notification.body" make the notification
 * part, every other extra is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String NOTIFICATION_TITLE = "gcm.notification.title";
    private static final String NOTIFICATION_BODY = "gcm.notification.body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (NOTIFICATION_TITLE.equals(key)) {
                    title = value != null ? value.toString() : null;
                } else if (NOTIFICATION_BODY.equals(key)) {
                    body = value != null ? value.toString() : null;
                } else if (!key.startsWith("gcm.") && !key.startsWith("google.")) {
                    data.put(key, value != null ? value.toString() : null);
                }
            }
        }
        notification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
