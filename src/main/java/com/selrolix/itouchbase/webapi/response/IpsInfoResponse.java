/*
 * Response carrying two locations, one for the building map and one for the floor map, read and
 * written through getters and setters.
 */
package com.selrolix.itouchbase.webapi.response;

import com.selrolix.itouchbase.webapi.pojo.JSDbLocation;

public class IpsInfoResponse extends BaseWebApiResponse{

    private JSDbLocation locationBuildingMap;

    private JSDbLocation locationFloorMap;

    /**
     * Leaves both maps null, for callers or deserializers that fill them through the setters
     * afterwards.
     */
    public IpsInfoResponse() {
    }

    public IpsInfoResponse(JSDbLocation locationBuildingMap, JSDbLocation locationFloorMap) {
        this.locationBuildingMap = locationBuildingMap;
        this.locationFloorMap = locationFloorMap;
    }

    public JSDbLocation getLocationBuildingMap() {
        return locationBuildingMap;
    }

    public void setLocationBuildingMap(JSDbLocation locationBuildingMap) {
        this.locationBuildingMap = locationBuildingMap;
    }

    public JSDbLocation getLocationFloorMap() {
        return locationFloorMap;
    }

    public void setLocationFloorMap(JSDbLocation locationFloorMap) {
        this.locationFloorMap = locationFloorMap;
    }
}
