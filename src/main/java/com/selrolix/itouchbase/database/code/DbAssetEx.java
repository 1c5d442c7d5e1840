/*
 * Converts assets between the web API form and local rows. An incoming JSDbAsset, together with
 * the local ids of its asset type, location and last spatial coordinate, goes through build and
 * buildCore to the base insertOrReplace, which matches an existing row by server id. The reverse
 * build reads the linked asset type and location to send their server ids. A single instance is
 * created on first use and kept in a static field.
 */
package com.selrolix.itouchbase.database.code;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbAsset;
import com.selrolix.itouchbase.database.DbAssetDao;
import com.selrolix.itouchbase.webapi.pojo.JSDbAsset;

import java.util.Date;

public class DbAssetEx extends BaseEx<DbAsset, DbAssetDao> {

    private static DbAssetEx instance = null;

    public static DbAssetEx getInstance() {
        if (instance == null) {
            instance = new DbAssetEx();
        }
        return instance;
    }

    public DbAssetEx() {
        super(App.getInstance(),  DbAssetDao.Properties.ServerOId, DbAsset.class);
    }

    /**
     * The three ids are passed positionally, and buildCore reads them as params[0], params[1] and
     * params[2] in this order.
     */
    public DbAsset build(JSDbAsset object, Long id, Long assetTypeId, Long locationId, Long lastSpatialCoordinateId) {
        return buildCore(object, id, assetTypeId, locationId, lastSpatialCoordinateId);
    }
    public DbAsset insertOrReplace(JSDbAsset jsdbasset, Long assetTypeId, Long locationId, Long lastSpatialCoordinateId)
    {
        // The id is null, so the base insertOrReplace reuses the local id of any row with the same
        // server id.
        return insertOrReplace(build(jsdbasset, null, assetTypeId, locationId, lastSpatialCoordinateId));
    }

    public JSDbAsset build(DbAsset dbasset ) {
        JSDbAsset ret = new JSDbAsset();
        ret.code = dbasset.getCode();
        ret.description = dbasset.getDescription();
        ret.tagUUID = dbasset.getTagUUID();
        ret.serialNumber = dbasset.getSerialNumber();
        ret.serverOId = dbasset.getServerOId();

        // The asset type and location must both be linked, since their server ids are read without
        // a null check.
        ret.assetTypeServerOId = dbasset.getAssetType().getServerOId();
        ret.locationServerOId = dbasset.getLocation().getServerOId();
        // The outgoing object never carries a spatial coordinate server id.
        ret.lastSpatialCoordinateServerOId = null;
        ret.hasValidLatLon = false;
        ret.status = dbasset.getStatus();
        // Coordinates are sent only when a timestamp exists; otherwise hasValidLatLon stays false
        // and the coordinate fields keep their defaults.
        if (dbasset.getLatLonTimestamp() != null)
        {
            ret.hasValidLatLon = true;
            ret.latitude = dbasset.getLatitude();
            ret.longitude = dbasset.getLongitude();
            ret.latLonTimestamp = dbasset.getLatLonTimestamp();
        }

        return ret;
    }

    @Override
    protected DbAsset buildCore(IJSDbDeserialized jsobject, Long id, Object... params) {
        JSDbAsset o = (JSDbAsset)jsobject;

        Double latitude = null, longitude = null;
        Date latLonTimestamp = null;
        // Coordinates are taken only when hasValidLatLon is set; otherwise all three stay null
        // even if the JSON held values.
        if (o.hasValidLatLon) {
            latitude = o.latitude;
            longitude = o.longitude;
            latLonTimestamp = o.latLonTimestamp;
        }

        return new DbAsset(
                id,
                o.code,
                o.description,
                o.tagUUID,
                o.serialNumber,
                o.serverOId,
                latitude,
                longitude,
                latLonTimestamp,
                o.status,
                (Long)params[0],
                (Long)params[1],
                (Long)params[2]);
    }
}
