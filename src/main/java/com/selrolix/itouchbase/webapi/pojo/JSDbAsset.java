/*
 * Holds one asset record from the web API in public fields that a deserializer can fill directly,
 * and getServerOId exposes its server id through IJSDbDeserialized. Latitude, longitude and their
 * timestamp are boxed values that can be null, while hasValidLatLon is a separate primitive flag
 * that defaults to false.
 */
package com.selrolix.itouchbase.webapi.pojo;

import com.selrolix.itouchbase.database.code.IJSDbDeserialized;
import com.selrolix.itouchbase.database.enums.AssetStatus;

import java.util.Date;

public class JSDbAsset implements IJSDbDeserialized {
    public Long serverOId;
    public String code;
    public Long assetTypeServerOId;
    public String description;
    public Long parentAssetServerOId;
    public Long locationServerOId;
    public Long lastSpatialCoordinateServerOId;
    public Double latitude;
    public Double longitude;
    public Date latLonTimestamp;
    public boolean hasValidLatLon;
    public String serialNumber;
    public String tagUUID;
    public AssetStatus status;

    @Override
    public Long getServerOId() {
        return serverOId;
    }
}
