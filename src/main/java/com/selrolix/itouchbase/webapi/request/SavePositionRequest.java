/*
 * Wraps a position update as a nullable server id, a GPS location and an Enums.DataType value in
 * typeObj. All three start null and are plain get/set pairs.
 */
package com.selrolix.itouchbase.webapi.request;

import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.webapi.Enums;

import java.io.Serializable;

public class SavePositionRequest extends BaseWebApiRequest implements Serializable {
    /**
     * Boxed, so a missing id is null rather than 0.
     */
    private Long serverOId;
    private GpsLocation gpsLocation;
    private Enums.DataType typeObj;

    public Long getServerOId() {
        return serverOId;
    }

    public void setServerOId(Long serverOId) {
        this.serverOId = serverOId;
    }

    public GpsLocation getGpsLocation() {
        return gpsLocation;
    }

    public void setGpsLocation(GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public Enums.DataType getTypeObj() {
        return typeObj;
    }

    public void setTypeObj(Enums.DataType typeObj) {
        this.typeObj = typeObj;
    }
}
