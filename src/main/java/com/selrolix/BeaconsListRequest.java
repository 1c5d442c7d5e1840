/*
 * Runs when a session connect attempt finishes. It writes a beacon-list request for one building
 * id, blocks until the matching reply arrives, and reads a count followed by that many beacons,
 * each an id, a level and a distance. The finished list is handed to the caller's callback on the
 * main thread. A failure at any step, including a bad connect code, is posted as a
 * BeaconsListError.
 */
package com.selrolix;

import java.math.BigInteger;
import java.util.ArrayList;

final class BeaconsListRequest implements ServerConnection.ResponseCallback
{
    private String id;
    final BeaconsManager.BeaconsListCallback callback;
    
    BeaconsListRequest(final BeaconsManager manager, final String id, final BeaconsManager.BeaconsListCallback callback) {
        this.id = id;
        this.callback = callback;
    }
    
    @Override
    public final void onResponse(int errorCode, final Object o) {
        try
        {
            LocalizationSdk.checkCode(errorCode);
            LocalizationSdk.session.outputStream.writeByte(153);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            // The id is parsed as base 16 and sent as a long; longValue keeps only the low 64
            // bits, so an id longer than 16 hex digits loses its high digits.
            LocalizationSdk.session.outputStream.writeLong(new BigInteger(this.id, 16).longValue());
            
            // errorCode is reassigned here, so a later failure reports the reply code instead of
            // the connect code.
            errorCode = LocalizationSdk.session.awaitResponse(153, LocalizationSdk.session.getSequence());
            LocalizationSdk.checkCode(errorCode);
            
            // The list is built in full before delivery, so a read error partway through delivers
            // no beacons at all.
            int numBeacons = LocalizationSdk.session.inputStream.readInt();
            final ArrayList<Beacon> list = new ArrayList<Beacon>();
            
            for (int i = 0; i < numBeacons; ++i) {
                final Beacon beacon = new Beacon();
                beacon.id = LocalizationSdk.session.inputStream.readUTF().toLowerCase();
                beacon.level =  LocalizationSdk.session.inputStream.readFloat();
                beacon.distance =  LocalizationSdk.session.inputStream.readFloat();
                list.add(beacon);
            }
            
            LocalizationSdk.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    callback.onBeaconsList(list);
                }
            });
        }
        catch (Exception ex) {
            // errorCode holds whichever code was last assigned, the connect code or the reply
            // code.
            LocalizationSdk.runOnMainThread(new BeaconsListError(this, errorCode));
        }
    }
}
