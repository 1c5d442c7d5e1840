/*
 * Holds the inputs and outputs of one floor map request. The caller sets the activity, location,
 * callback and progress dialog. MapHandler then fills in the zip and descriptor paths before
 * calling the callback with this same object.
 */
package com.selrolix.localization.map;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseProgressDialog;
import com.selrolix.itouchbase.database.DbLocation;

public class MapHandlerHelper {

    private BaseActivity caller;
    /**
     * Set through the constructor. MapHandler calls it once the paths are ready.
     */
    private MapHandler.MapProcessCallBack callBack;
    private DbLocation locationWithIPSFloorMap;
    /**
     * Dismissed by MapHandler on download errors, so it must not be null when a download can
     * happen.
     */
    private BaseProgressDialog callbackPD;
    /**
     * Null when the location has no map, and otherwise the local .zip path.
     */
    private String mapZipFilePath;
    /**
     * Null when there is no map, and otherwise MapDescriptor.json inside the extracted folder.
     */
    private String mapDescriptorPath;

    public MapHandlerHelper(MapHandler.MapProcessCallBack callBack) {
        this.callBack = callBack;
    }

    public BaseProgressDialog getCallbackPD() {
        return callbackPD;
    }

    public void setCallbackPD(BaseProgressDialog callbackPD) {
        this.callbackPD = callbackPD;
    }

    public DbLocation getLocationWithIPSFloorMap() {
        return locationWithIPSFloorMap;
    }

    public void setLocationWithIPSFloorMap(DbLocation locationWithIPSFloorMap) {
        this.locationWithIPSFloorMap = locationWithIPSFloorMap;
    }

    public BaseActivity getCaller() {
        return caller;
    }

    public void setCaller(BaseActivity caller) {
        this.caller = caller;
    }

    public MapHandler.MapProcessCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(MapHandler.MapProcessCallBack callBack) {
        this.callBack = callBack;
    }

    public String getMapZipFilePath() {
        return mapZipFilePath;
    }

    public void setMapZipFilePath(String mapZipFilePath) {
        this.mapZipFilePath = mapZipFilePath;
    }

    public String getMapDescriptorPath() {
        return mapDescriptorPath;
    }

    public void setMapDescriptorPath(String mapDescriptorPath) {
        this.mapDescriptorPath = mapDescriptorPath;
    }

}
