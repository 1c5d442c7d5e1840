package com.selrolix;

/**
 * Moves the building lookup result onto the main thread before the caller's callback runs.
 */
final class BuildingManager$6 implements ServerConnection.ResponseCallback
{
    final BuildingManager.BuildingCallback callback;
    
    BuildingManager$6(final BuildingManager manager, final BuildingManager.BuildingCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(final int errorCode, final Object resource) {
        LocalizationSdk.runOnMainThread(new BuildingManager$6$1(this, errorCode, resource));
    }
}
