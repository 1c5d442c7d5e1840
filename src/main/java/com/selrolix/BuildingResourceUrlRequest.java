package com.selrolix;

import java.math.BigInteger;

/**
 * Runs after a session connect: it sends the building id as a hex-parsed long plus a resource
 * path, waits for the matching reply and reads a single string. That string is passed to the
 * callback's onResource on the main thread. Any failure posts a BuildingResourceUrlError with the
 * last code assigned.
 */
final class BuildingResourceUrlRequest implements ServerConnection.ResponseCallback
{
    private Building building;
    private String bxmPath;
    final Building.ResourceCallback callback;
    
    BuildingResourceUrlRequest(final Building building, final String bxmPath, final Building.ResourceCallback callback) {
        this.building = building;
        this.bxmPath = bxmPath;
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(int errorCode, final Object o) {
        try {
            LocalizationSdk.checkCode(errorCode);
            LocalizationSdk.session.outputStream.writeByte(167);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            LocalizationSdk.session.outputStream.writeLong(new BigInteger(this.building.buildingId, 16).longValue());
            LocalizationSdk.session.outputStream.writeUTF(this.bxmPath);
            
            // The reply code replaces the connect code, so errors after this point report it.
            errorCode = LocalizationSdk.session.awaitResponse(167, LocalizationSdk.session.getSequence());
            LocalizationSdk.checkCode(errorCode);
            
            // The URL string is read on the connection thread; only the callback call runs on the
            // main thread.
            final String resourceUrl = LocalizationSdk.session.inputStream.readUTF();
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    callback.onResource(resourceUrl);
                }
            });
        }
        catch (Exception ex) {
            LocalizationSdk.runOnMainThread(new BuildingResourceUrlError(this, errorCode));
        }
    }
}
