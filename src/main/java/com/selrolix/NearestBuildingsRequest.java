/*
 * Sends the nearest-buildings query for one position once the session connects. The manager's
 * deliverBuildings parses the reply and calls the callback on the connection thread.
 */
package com.selrolix;

final class NearestBuildingsRequest implements ServerConnection.ResponseCallback
{
    private BuildingManager manager;
    private double latitude;
    private double longitude;
    private BuildingManager.BuildingListCallback callback;
    
    NearestBuildingsRequest(final BuildingManager manager, final double latitude, final double longitude, final BuildingManager.BuildingListCallback callback) {
        this.manager = manager;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(int errorCode, final Object o) {
        try {
            LocalizationSdk.checkCode(errorCode);
            LocalizationSdk.session.outputStream.writeByte(134);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            // Coordinates are scaled by 1e7 and truncated to int, the same encoding the
            // bounding-box request uses.
            LocalizationSdk.session.outputStream.writeInt((int)(this.latitude * 1E7));
            LocalizationSdk.session.outputStream.writeInt((int)(this.longitude * 1E7));
            
            errorCode = LocalizationSdk.session.awaitResponse(134, LocalizationSdk.session.getSequence());
            // deliverBuildings checks the reply code itself and catches its own parse errors.
            this.manager.deliverBuildings(errorCode, this.callback);
        }
        catch (Exception ex) {
            // On failure the session is stopped before the error is mapped and reported. The
            // report is on this thread, not posted to the main thread.
            LocalizationSdk.stopSession();
            this.callback.onError(LocalizationSdk.session.mapErrorCode(errorCode));
        }
    }
}
