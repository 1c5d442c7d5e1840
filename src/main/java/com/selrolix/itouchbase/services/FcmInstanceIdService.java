/*
 * Handles an instance ID token refresh by fetching the new token and then discarding it, without
 * storing or sending it anywhere.
 */
package com.selrolix.itouchbase.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIdService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {


        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
    }

}
