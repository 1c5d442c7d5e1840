/*
 * Runs after a session connect: it sends a foreign building id as a string, awaits the matching
 * reply and reads back a long. The long is turned into a hex string with toHex16 and passed to
 * onResource on the main thread. Any failure posts a ForeignBuildingIdError.
 */
package com.selrolix;

final class ForeignBuildingIdRequest implements ServerConnection.ResponseCallback
{
    private String foreignId;
    final Building.ResourceCallback callback;
    
    ForeignBuildingIdRequest(final BuildingManager manager, final String foreignId, final Building.ResourceCallback callback) {
        this.foreignId = foreignId;
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(int errorCode, final Object o) {
        try {
            LocalizationSdk.checkCode(errorCode);
            LocalizationSdk.session.outputStream.writeByte(174);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            // The foreign id is sent as given; unlike the hex ids elsewhere it is not validated or
            // parsed.
            LocalizationSdk.session.outputStream.writeUTF(this.foreignId);
            
            errorCode = LocalizationSdk.session.awaitResponse(174, LocalizationSdk.session.getSequence());
            LocalizationSdk.checkCode(errorCode);
            
            final String gipsId = LocalizationSdk.toHex16(LocalizationSdk.session.inputStream.readLong());
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    callback.onResource(gipsId);
                }
            });
        }
        catch (Exception ex) {
            LocalizationSdk.runOnMainThread(new ForeignBuildingIdError(this, errorCode));
        }
    }
}
