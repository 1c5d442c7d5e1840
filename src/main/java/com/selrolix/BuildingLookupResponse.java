/*
 * Receives the result of a shared building-or-floor lookup and posts it to the main thread as a
 * BuildingLookupDelivery, which does the type check.
 */
package com.selrolix;

final class BuildingLookupResponse implements ServerConnection.ResponseCallback
{
    final BuildingManager.BuildingCallback callback;
    
    BuildingLookupResponse(final BuildingManager manager, final BuildingManager.BuildingCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(final int errorCode, final Object resource) {
        LocalizationSdk.runOnMainThread(new BuildingLookupDelivery(this, errorCode, resource));
    }
}
