/*
 * Receives the result of the shared building-or-floor lookup and posts it to the main thread as a
 * FloorLookupDelivery for the type check.
 */
package com.selrolix;

final class FloorLookupResponse implements ServerConnection.ResponseCallback
{
    final BuildingManager.FloorCallback callback;
    
    FloorLookupResponse(final BuildingManager manager, final BuildingManager.FloorCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(final int errorCode, final Object resource) {
        LocalizationSdk.runOnMainThread(new FloorLookupDelivery(this, errorCode, resource));
    }
}
