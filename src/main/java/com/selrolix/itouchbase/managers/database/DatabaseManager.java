/*
 * Runs the local-database synchronization steps in a fixed order and hands operator-specific
 * download, upload and clearing to OperatorRelatedTablesMethods. The global sync does locations
 * first, then navigation tags, then assets, because tags and assets look up locations already
 * stored locally by their server OId. The operator calls need a logged-in user from LoginManager,
 * and every failure is logged and then rethrown to the caller.
 */
package com.selrolix.itouchbase.managers.database;

import android.util.Log;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.exceptions.WebApiResponseException;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.WebApiManager;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.SyncOperatorDataRequest;
import com.selrolix.itouchbase.webapi.response.SyncOperatorDataResponse;

import java.util.Date;

public class DatabaseManager {

    /**
     * Each sync runs and commits its own transaction. If a later step throws, the steps before it
     * stay committed and the remaining steps are skipped.
     */
    public static void performGlobalTableSynchronization(Date lastSynchronization, boolean clearTables) throws Exception {
        GlobalTablesMethods.syncLocations(lastSynchronization, clearTables);
        GlobalTablesMethods.syncNavigationTag(lastSynchronization,clearTables);
        GlobalTablesMethods.syncAssets(lastSynchronization, clearTables);
        // Operator data is cleared only on a full reset, and only after all three global syncs
        // have succeeded.
        if (clearTables) {
            clearOperatorData();
        }
    }

    public static void clearOperatorData() {
        OperatorRelatedTablesMethods.clearOperatorData();
    }

    /**
     * lastSynchronization is in epoch milliseconds and is wrapped into a Date for the request. A
     * response that is not successful becomes a WebApiResponseException carrying the server's exit
     * message, and nothing is saved.
     */
    public static void syncOperatorData(long lastSynchronization) throws Exception {
        try {
            SyncOperatorDataRequest request = new SyncOperatorDataRequest();

            if (LoginManager.getCurrentUser() == null) {
                throw new Exception("You must be logged on to perform task synchro");
            }

            request.setOperatorOId(LoginManager.getCurrentUser().serverOId);
            request.setLastSynchronization(new Date(lastSynchronization));

            WebApiService webApiService = WebApiManager.getApiService(App.getInstance().getBaseContext());
            SyncOperatorDataResponse response = WebApiManager.webApiCall(webApiService.SyncOperatorData(request), SyncOperatorDataResponse.class);
            if (!response.isSuccess()) {
                throw new WebApiResponseException(response.exitCodeMessage);
            }
            OperatorRelatedTablesMethods.saveOperatorData(response);
        } catch (Exception e) {
            // The exception is logged and then rethrown unchanged, so callers still receive the
            // original exception.
            Log.e("syncOpData", e.getMessage(), e);
            throw e;
        }
    }

    public static void uploadDeviceData() throws Exception {
        try {
            if (LoginManager.getCurrentUser() == null) {
                throw new Exception("The operator must be logged.");
            }
            OperatorRelatedTablesMethods.uploadDeviceData(LoginManager.getCurrentUser().serverOId);
        } catch (Exception e) {
            Log.e("syncOpData", e.getMessage(), e);
            throw e;
        }
    }

    public static void dropAndRecreateTables() {

    }

}
