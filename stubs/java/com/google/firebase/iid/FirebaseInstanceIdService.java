/*
 * Plain stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid; no served
 * build has it any more, and the push server can't be had). A service started with an intent
 * (action com.google.firebase.INSTANCE_ID_EVENT, as the manifest declares) calls onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
