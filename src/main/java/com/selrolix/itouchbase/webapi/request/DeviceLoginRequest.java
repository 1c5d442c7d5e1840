/*
 * Carries a device id and PIN for device login; these are assigned after the inherited constructor
 * has already built the AuthInfo.
 */
package com.selrolix.itouchbase.webapi.request;

public class DeviceLoginRequest extends BaseWebApiRequest {
    public String deviceId;
    public String devicePin;

    public DeviceLoginRequest(String deviceId, String devicePin) {
        this.deviceId = deviceId;
        this.devicePin = devicePin;
    }
}
