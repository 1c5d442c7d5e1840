package com.selrolix;

/**
 * Receives the device's identifier, see SelroLix.getDeviceID.
 */
public interface DeviceIDCallback {
    public void onDeviceID(String deviceID);
}
