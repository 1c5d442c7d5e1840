package com.selrolix;

/**
 * Moves the floor lookup result onto the main thread before the caller's callback runs.
 */
final class BuildingManager$7 implements ServerConnection.ResponseCallback
{
    final BuildingManager.FloorCallback callback;
    
    BuildingManager$7(final BuildingManager manager, final BuildingManager.FloorCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(final int errorCode, final Object resource) {
        LocalizationSdk.runOnMainThread(new BuildingManager$7$1(this, errorCode, resource));
    }
}
