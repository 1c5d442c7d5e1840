/*
 * Downloads the global reference tables from the web API and writes them into the local greenDAO
 * database: location definitions, locations, navigation tags, asset types and assets. Each sync
 * method sends the last synchronization date and stops with an exception on an unsuccessful
 * response. It then does all its writes inside one SQLite transaction, which commits only if every
 * row is saved. With clearTables set, the affected tables are emptied first, inside that same
 * transaction. Server records are matched by server OId and kept in maps keyed by that OId. Links
 * that need local row ids are filled in a second pass, after all rows exist. Navigation tags and
 * assets resolve their locations from the local table, so syncLocations has to run before them.
 */
package com.selrolix.itouchbase.managers.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbAsset;
import com.selrolix.itouchbase.database.DbAssetDao;
import com.selrolix.itouchbase.database.DbAssetType;
import com.selrolix.itouchbase.database.DbAssetTypeDao;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDao;
import com.selrolix.itouchbase.database.DbLocationDefinition;
import com.selrolix.itouchbase.database.DbLocationDefinitionDao;
import com.selrolix.itouchbase.database.DbNavigationTagDao;
import com.selrolix.itouchbase.database.DbTaskDao;
import com.selrolix.itouchbase.database.DbTicketDao;
import com.selrolix.itouchbase.database.code.DbAssetEx;
import com.selrolix.itouchbase.database.code.DbAssetTypeEx;
import com.selrolix.itouchbase.database.code.DbLocationDefinitionEx;
import com.selrolix.itouchbase.database.code.DbLocationEx;
import com.selrolix.itouchbase.database.code.DbNavigationTagEx;
import com.selrolix.itouchbase.exceptions.WebApiResponseException;
import com.selrolix.itouchbase.managers.webApi.WebApiManager;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbAsset;
import com.selrolix.itouchbase.webapi.pojo.JSDbAssetType;
import com.selrolix.itouchbase.webapi.pojo.JSDbLocation;
import com.selrolix.itouchbase.webapi.pojo.JSDbLocationDefinition;
import com.selrolix.itouchbase.webapi.pojo.JSDbNavigationTag;
import com.selrolix.itouchbase.webapi.request.SyncAssetsAndTagsRequest;
import com.selrolix.itouchbase.webapi.request.SyncLocationsRequest;
import com.selrolix.itouchbase.webapi.request.SyncNavigationTagRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.webapi.response.SyncAssetsAndTagsResponse;
import com.selrolix.itouchbase.webapi.response.SyncLocationsResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;

public class GlobalTablesMethods {
    /**
     * Returns true only when the transaction commits. An unsuccessful response throws before the
     * transaction starts. Any exception inside the transaction is rethrown after the transaction
     * is rolled back.
     */
    public static boolean syncAssets(Date lastSynchronization, boolean clearTables) throws WebApiResponseException {
        boolean result = false;
        App application = App.getInstance();
        Context context = application.getBaseContext();
        WebApiService webApiService = WebApiManager.getApiService(context);
        SyncAssetsAndTagsRequest request = new SyncAssetsAndTagsRequest();
        request.setLastSynchronization(lastSynchronization);
        SyncAssetsAndTagsResponse response = WebApiManager.webApiCall(webApiService.SynchAssetsAndTags(request), SyncAssetsAndTagsResponse.class);

        // An unsuccessful response is turned into a WebApiResponseException before any table is
        // touched.
        if (!response.isSuccess()) {
            throw new WebApiResponseException(response.exitCodeMessage);
        }
        if (response.isSuccess()) {
            final long initialTime = System.currentTimeMillis();
            LOG.setLogLevel(LOG.INFO);
            LOG.i("syncAssets", "SynchroService:resetAssetAndTag received " + response.getAssets().size() + " records.");
            SQLiteDatabase db = application.getDatabase();

            DbAssetDao dbAssetDao = application.getDaoSession().getDbAssetDao();
            DbAssetTypeDao dbAssetTypeDao = application.getDaoSession().getDbAssetTypeDao();
            DbTaskDao dbTaskDao = application.getDaoSession().getDbTaskDao();
            DbTicketDao dbTicketDao = application.getDaoSession().getDbTicketDao();
            DbLocationDao dbLocationDao = application.getDaoSession().getDbLocationDao();


            try {

                db.beginTransaction();

                // A full reset empties tasks and tickets along with assets and asset types.
                // Locations are left alone here, because syncLocations manages them.
                if (clearTables) {
                    dbAssetDao.deleteAll();
                    dbTaskDao.deleteAll();
                    dbTicketDao.deleteAll();
                    dbAssetTypeDao.deleteAll();
                }

                //map <Server OId, DbModel>
                HashMap<Long, DbAssetType> assetTypeMap = new HashMap<>();
                if (response.getAssetTypes() != null && response.getAssetTypes().size() > 0) {
                    for (JSDbAssetType assetType : response.getAssetTypes()) {
                        DbAssetType savedAssetType = DbAssetTypeEx.getInstance().insertOrReplace(assetType);
                        assetTypeMap.put(assetType.serverOId, savedAssetType);
                    }
                }

                if (response.getAssets() != null && response.getAssets().size() > 0) {
                    //first save asset to db, then rescan the table to set the child/parent relationships
                    HashMap<Long, DbLocation> assetLocationMap = new HashMap<>();
                    HashMap<Long, DbAsset> assetMap = new HashMap<>();

                    int recordCount = 0;
                    for (JSDbAsset serverAsset : response.getAssets()) {

                        // Populate DbLocationFK property and save
                        DbAssetType dbAssetType = null;
                        if (serverAsset.assetTypeServerOId > 0) {
                            dbAssetType = assetTypeMap.get(serverAsset.assetTypeServerOId);
                        }

                        DbLocation dbLocation = null;
                        // Locations are not part of this response, so each one is read from the
                        // local table once and then cached by server OId. A location that is not
                        // found locally is not cached: it is queried again for the next asset that
                        // names it, and the asset gets a null location id.
                        if (serverAsset.locationServerOId > 0) {
                            if (assetLocationMap.containsKey(serverAsset.locationServerOId)) {
                                dbLocation = assetLocationMap.get(serverAsset.locationServerOId);
                            } else {
                                dbLocation = dbLocationDao.queryBuilder().where(DbLocationDao.Properties.ServerOId.eq(serverAsset.locationServerOId)).unique();
                                if (dbLocation != null) {
                                    assetLocationMap.put(dbLocation.getServerOId(), dbLocation);
                                }
                            }
                        }

                        // assetId is always passed as null from this loop.
                        Long assetTypeId = null, locationId = null, assetId = null;

                        if (dbAssetType != null) assetTypeId = dbAssetType.getId();
                        if (dbLocation != null) locationId = dbLocation.getId();

                        DbAsset dbAsset = DbAssetEx.getInstance().insertOrReplace(serverAsset, assetTypeId, locationId, assetId);

                        // The map is keyed by the saved row's server OId. The parent pass below
                        // looks entries up by the JSON serverOId.
                        assetMap.put(dbAsset.getServerOId(), dbAsset);

                        recordCount++;

                        // Progress is logged every 1000 assets, with elapsed whole seconds from
                        // integer division. For example, 2500 assets produce log lines at 1000 and
                        // 2000.
                        if (recordCount % 1000 == 0) {
                            LOG.i("syncAssets", "SynchroService:resetAssetAndTag saved on db " + recordCount + " records, elapsed secs: " + (System.currentTimeMillis() - initialTime) / 1000);
                        }
                    }

                    int count = 0;
                    // This is a second pass over the same list. A parent may come after its child
                    // in the response, so parents are linked only once every asset has a local id.
                    for (JSDbAsset serverAsset : response.getAssets()) {

                        // Populate DbAssetFK parent property and save
                        DbAsset parentDbAsset = null;
                        if (serverAsset.parentAssetServerOId > 0) {
                            parentDbAsset = assetMap.get(serverAsset.parentAssetServerOId);
                            DbAsset currentDbAsset = assetMap.get(serverAsset.serverOId);
                            // A parent that is not in this response is not searched for in the
                            // local table, so this pass leaves that child as it is.
                            if (parentDbAsset != null) {
                                currentDbAsset.setParentIdFK(parentDbAsset.getId());
                                // The entity, now carrying the parent id, is written back through
                                // the DAO over the row saved in the first pass.
                                DbAssetEx.getInstance().getDao().insertOrReplace(currentDbAsset);
                            }
                        }

                        count++;

                        if (count % 1000 == 0) {
                            LOG.i("syncAssets", "SynchroService:rescanning asset to link parent/child " + count + " records, elapsed secs: " + (System.currentTimeMillis() - initialTime) / 1000);
                        }

                    }
                }

                // Reached only when every write succeeded. endTransaction in the finally block
                // then commits. An exception skips this line, so endTransaction rolls back every
                // delete and insert.
                db.setTransactionSuccessful();
                result = true;
                LOG.i("syncAssets", "SynchroService:resetAssetAndTag complete, elapsed secs " + (System.currentTimeMillis() - initialTime) / 1000);
            } catch (Exception e) {
                // String.valueOf turns a null exception message into text, so the logging call
                // itself cannot fail.
                Log.e("checkAssetAndTag: ", String.valueOf(e.getMessage()));
                throw e;
            } finally {
                db.endTransaction();
            }

        }

        return result;
    }

    /**
     * Definitions are saved before locations because each location's definition is resolved
     * through the definition map built here. Returns true only when the transaction commits.
     */
    public static boolean syncLocations(Date lastSynchronization, boolean clearTables) throws Exception {
        boolean result = false;

        WebApiService webApiService = WebApiManager.getApiService(App.getInstance());
        SyncLocationsRequest request = new SyncLocationsRequest();
        request.setLastSynch(lastSynchronization);
        SyncLocationsResponse response = WebApiManager.webApiCall(webApiService.SyncLocationAndDefinitions(request), SyncLocationsResponse.class);

        if (!response.isSuccess()) {
            throw new WebApiResponseException(response.exitCodeMessage);
        }
        if (response.isSuccess()) {
            SQLiteDatabase db = App.getInstance().getDatabase();

            DbLocationDefinitionDao dbLocationDefinitionDao = App.getInstance().getDaoSession().getDbLocationDefinitionDao();
            DbLocationDao dbLocationDao = App.getInstance().getDaoSession().getDbLocationDao();

            //map <Server OId, DbModel>
            Map<Long, DbLocationDefinition> dbLocationDefinitionMap = new HashMap<>();
            Map<Long, DbLocation> dbLocationMap = new HashMap<>();

            try {
                db.beginTransaction();

                if(clearTables){
                    dbLocationDefinitionDao.deleteAll();
                    dbLocationDao.deleteAll();
                }

                if (response.getDefinitions() != null && response.getDefinitions().size() > 0) {
                    // Save first the parent definitions
                    for (JSDbLocationDefinition serverDbLocationDefinition : response.getDefinitions()) {
                        // The parent's server OId is passed in here. The second loop below uses
                        // getParentLocationDefinitionIdFK as a key into this server-OId map.
                        DbLocationDefinition savedLocationDefinition = DbLocationDefinitionEx.getInstance().insertOrReplace(serverDbLocationDefinition, serverDbLocationDefinition.parentServerOId);
                        dbLocationDefinitionMap.put(savedLocationDefinition.getServerOId(), savedLocationDefinition);
                    }

                    //Now save the parent-child relationship
                    for (DbLocationDefinition locationDefinition : dbLocationDefinitionMap.values()) {
                        // Definitions without a positive server OId are skipped. A definition
                        // whose parent is missing from this response gets a null parent from the
                        // map.
                        if (locationDefinition.getServerOId() == null || locationDefinition.getServerOId() <= 0)
                            continue;
                        if (locationDefinition.getParentLocationDefinitionIdFK() != null) {
                            locationDefinition.setParentLocationDefinition(dbLocationDefinitionMap.get(locationDefinition.getParentLocationDefinitionIdFK()));
                            DbLocationDefinitionEx.getInstance().insertOrReplace(locationDefinition);
                        }
                    }
                }

                if (response.getLocations() != null && response.getLocations().size() > 0) {
                    //Save the locations first using the map, so we can set the parent in a second step
                    for (JSDbLocation serverLocation : response.getLocations()) {
                        // Each location is saved without a parent, IPS floor or definition, so
                        // every location has a local id before the second pass links them.
                        DbLocation savedLocation = DbLocationEx.getInstance().insertOrReplace(serverLocation, null, null, null);
                        dbLocationMap.put(savedLocation.getServerOId(), savedLocation);
                    }

                    //second pass: set parent
                    for (JSDbLocation serverLocation : response.getLocations()) {
                        // The map is keyed by server OId. Parents and definitions not in this
                        // response are looked up in the local tables.
                        DbLocation dbLocation = dbLocationMap.get(serverLocation.serverOId);
                        // If the parent is neither in this response nor in the local table,
                        // setParentLocation receives null.
                        if (serverLocation.parentServerOId != null && serverLocation.parentServerOId > 0) {
                            DbLocation dbParentLocation = dbLocationMap.get(serverLocation.parentServerOId);
                            if (dbParentLocation == null) {
                                dbParentLocation = DbLocationEx.getInstance().getByServerOId(serverLocation.parentServerOId);
                            }
                            dbLocation.setParentLocation(dbParentLocation);
                        }
                        if (serverLocation.parentIPSFloorServerOId != null && serverLocation.parentIPSFloorServerOId > 0) {
                            DbLocation dbParentIpsFloor = dbLocationMap.get(serverLocation.parentIPSFloorServerOId);
                            if (dbParentIpsFloor == null) {
                                dbParentIpsFloor = DbLocationEx.getInstance().getByServerOId(serverLocation.parentIPSFloorServerOId);
                            }
                            // A missing IPS floor leaves parentIPSFloorId as it was, whereas a
                            // missing parent is set to null.
                            if (dbParentIpsFloor != null) {
                                dbLocation.setParentIPSFloorId(dbParentIpsFloor.getId());
                            }
                        }

                        // Populate DbLocationDefinitionFK property and save
                        if (serverLocation.locationDefinitionServerOId != null && serverLocation.locationDefinitionServerOId > 0) {
                            // The definition is taken from the map first, then from the local
                            // table. unique() gives null when no row matches, and that null is
                            // stored as the definition; it throws if more than one row matches.
                            DbLocationDefinition dbLocationDefinition = dbLocationDefinitionMap.get(serverLocation.locationDefinitionServerOId);
                            if (dbLocationDefinition == null) {
                                dbLocationDefinition = dbLocationDefinitionDao.queryBuilder().where(DbLocationDefinitionDao.Properties.ServerOId.eq(serverLocation.locationDefinitionServerOId)).unique();
                            }
                            dbLocation.setLocationDefinition(dbLocationDefinition);
                        }
                        // Each location is written once more, now with all of its links resolved.
                        DbLocationEx.getInstance().insertOrReplace(dbLocation);
                    }
                }

                db.setTransactionSuccessful();
                result = true;
            } catch (Exception ex) {
                Log.e("SynchronizeLocations", String.valueOf(ex.getMessage()));
                throw ex;
            } finally {
                db.endTransaction();
            }

        }

        return result;
    }

    /**
     * Declares no checked exceptions. An unsuccessful response raises a RuntimeException, and
     * exceptions inside the transaction are rethrown after logging and rollback.
     */
    public static boolean syncNavigationTag(Date lastSynchronization, boolean clearTables) {
        boolean result = false;

        App application = App.getInstance();
        Context context = application.getBaseContext();
        WebApiService webApiService = WebApiManager.getApiService(context);

        SyncNavigationTagRequest request = new SyncNavigationTagRequest();
        request.setLastSynch(lastSynchronization);
        SearchResponseList response = WebApiManager.webApiCall(webApiService.SynchNavigationTag(request), SearchResponseList.class);

        if (!response.isSuccess()) {
            throw new RuntimeException(response.exitCodeMessage);
        }
        if (response.isSuccess()) {
            // results is a raw List, and each element is cast to JSDbNavigationTag. An element of
            // another type ends the loop with a ClassCastException, which rolls back the whole
            // transaction.
            List results = response.results;

            SQLiteDatabase db = application.getDatabase();

            DbNavigationTagDao dbNavigationTagDao = application.getDaoSession().getDbNavigationTagDao();

            try {

                db.beginTransaction();

                if (clearTables) {
                    dbNavigationTagDao.deleteAll();
                }

                if (results != null && results.size() > 0) {

                    for (Object tag : results) {
                        JSDbNavigationTag navigationTag = (JSDbNavigationTag) tag;
                        // Each tag's location is read from the local table, so locations must
                        // already be stored. A tag whose location is absent is saved with a null
                        // location FK.
                        DbLocation dbLocation = DbLocationEx.getInstance().getByServerOId(navigationTag.locationServerOId);
                        Long locationFK = null;
                        if(dbLocation != null){
                            locationFK = dbLocation.getId();
                        }
                        DbNavigationTagEx.getInstance().insertOrReplace(navigationTag, locationFK);
                    }
                }

                db.setTransactionSuccessful();
                result = true;

            } catch (Exception ex) {
                Log.e("resetNavigationTag: ", String.valueOf(ex.getMessage()));
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }
}
