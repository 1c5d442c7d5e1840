/*
 * Runs after a session connect: it sends the SDK's language and a tag, awaits the matching reply,
 * and reads a building id and a floor id, each a long shown as hex, followed by a feature. All
 * three are handed to onFeatureReceived on the main thread. Any failure posts a FeatureByTagError.
 */
package com.selrolix;

final class FeatureByTagRequest implements ServerConnection.ResponseCallback
{
    private String tag;
    final BuildingManager.FeatureCallback callback;
    
    FeatureByTagRequest(final BuildingManager manager, final String tag, final BuildingManager.FeatureCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(int errorCode, final Object o) {
        try
        {
            LocalizationSdk.checkCode(errorCode);
            LocalizationSdk.session.outputStream.writeByte(166);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            // Language is written before the tag; this order has to match what the reply handler
            // expects.
            LocalizationSdk.session.outputStream.writeUTF(LocalizationSdk.language);
            LocalizationSdk.session.outputStream.writeUTF(tag);
            
            errorCode = LocalizationSdk.session.awaitResponse(166, LocalizationSdk.session.getSequence());
            LocalizationSdk.checkCode(errorCode);
            
            final String buildingId = LocalizationSdk.toHex16(LocalizationSdk.session.inputStream.readLong());
            final String floorId = LocalizationSdk.toHex16(LocalizationSdk.session.inputStream.readLong());
            // The feature is read after both ids, so the read order here must follow the reply
            // layout.
            final Feature feature = Floor.readFeature();
            
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    callback.onFeatureReceived(buildingId, floorId, feature);
                }
            });
        }
        catch (Exception ex) {
            LocalizationSdk.runOnMainThread(new FeatureByTagError(this, errorCode));
        }
    }
}
