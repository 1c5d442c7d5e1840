/*
 * Sends the user-buildings query with two zero ints once the session connects. deliverBuildings
 * parses the reply list for the callback.
 */
package com.selrolix;

final class UserBuildingsRequest implements ServerConnection.ResponseCallback
{
    private BuildingManager manager;
    private BuildingManager.BuildingListCallback callback;
    
    UserBuildingsRequest(final BuildingManager manager, final BuildingManager.BuildingListCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(int errorCode, final Object o) {
        try {
            LocalizationSdk.checkCode(errorCode);
            LocalizationSdk.session.outputStream.writeByte(135);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            // Two zero ints follow the sequence number as fixed arguments.
            LocalizationSdk.session.outputStream.writeInt(0);
            LocalizationSdk.session.outputStream.writeInt(0);
            
            errorCode = LocalizationSdk.session.awaitResponse(135, LocalizationSdk.session.getSequence());
            this.manager.deliverBuildings(errorCode, this.callback);
        }
        catch (Exception ex) {
            // Stops the session and reports the last assigned code directly on the connection
            // thread.
            LocalizationSdk.stopSession();
            this.callback.onError(LocalizationSdk.session.mapErrorCode(errorCode));
        }
    }
}
