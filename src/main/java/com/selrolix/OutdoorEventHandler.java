/*
 * Answers native outdoor callbacks. Tile requests are checked against the on-disk cache and the
 * server, then handed back to native code through jniSetTile, while positions and messages go to
 * the OutdoorLocalizer.Listener. All server traffic uses the shared LocalizationSdk.session inside
 * connectAsync callbacks: a command byte, a sequence and arguments are written, then the reply is
 * awaited by command and sequence. pendingTiles, errorReported and tileHandle carry state from one
 * tile download to the next, and onMessage resets the first two. Tile responses are dropped while
 * active is false.
 */
package com.selrolix;

import java.io.File;

final class OutdoorEventHandler implements SelroLixCore.OutdoorListener
{
    private OutdoorLocalizer.Listener listener;
    private ProgressCallback progress;
    /**
     * Checked in each tile callback; while it is false the response is ignored and jniSetTile is
     * not called.
     */
    boolean active;
    private boolean errorReported;
    /**
     * Goes up with each tile request and down only when a download throws; onMessage sets it back
     * to zero.
     */
    private int pendingTiles = 0;
    /**
     * Each downloadFile call returns this value, and it is passed into the next call.
     */
    private int tileHandle = 0;

    OutdoorEventHandler(OutdoorLocalizer.Listener listener, ProgressCallback progress)
    {
        this.listener = listener;
        this.progress = progress;
        active = false;
        errorReported = false;
    }

    @Override
    public final void onTileRequest(final int tileX, final int tileY, final int tileZ)
    {
        pendingTiles = pendingTiles + 1;
        // Cache file name, e.g. tile (3, 7, 12) becomes dataDir + "3-7x12.tile".
        final String path = LocalizationSdk.dataDir + tileX + "-" + tileY + "x" + tileZ + ".tile";
        final OutdoorEventHandler o = this;
        LocalizationSdk.session.connectAsync(true, new ServerConnection.ResponseCallback()
        {
            @Override
            public final void onResponse(final int code, final Object response)
            {
                if(o.active)
                {
                    boolean cacheUpdate = false;
                    final File tileFile = new File(path);
                    int currentVersion = 0;
                    // A cached version is read only for an existing file for which
                    // deleteIfZipExists returned false. Otherwise currentVersion stays 0 and the
                    // tile is downloaded.
                    if(!LocalizationSdk.deleteIfZipExists(tileFile) && tileFile.exists())
                    {
                        synchronized(SelroLix.coreListener)
                        {
                            currentVersion = SelroLixCore.jniGetTileVersion(path);
                        }
                    }

                    if(currentVersion == 0)
                    {
                        cacheUpdate = o.downloadTile(path, tileX, tileY, tileZ, code);
                    }
                    else
                    {
                        // A server version of 0 deletes the cached file and passes null to native
                        // code. -1 (the query failed) or a matching version keeps the cache, and
                        // any other value downloads the tile again.
                        int serverVersion = queryTileVersion(tileX, tileY, tileZ, code);
                        if(serverVersion == 0)
                        {
                            tileFile.delete();
                        }
                        else if(serverVersion == -1 || serverVersion == currentVersion)
                        {
                            cacheUpdate = true;
                        }
                        else if(serverVersion != currentVersion)
                        {
                            cacheUpdate = o.downloadTile(path, tileX, tileY, tileZ, code);
                        }

                    }

                    // A null path tells jniSetTile that this tile has no usable file.
                    final String tilePath = (cacheUpdate ? path : null);
                    // Native tile calls are serialised on SelroLix.coreListener.
                    synchronized(SelroLix.coreListener)
                    {
                        SelroLixCore.jniSetTile(tilePath, tileX, tileY, tileZ);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public final void onMessage(int type, int messageId, String message)
    {

        // A message starts a new error-reporting cycle for tile downloads.
        errorReported = false;
        pendingTiles = 0;
        listener.onMessage(type, messageId, message);
    }

    @Override
    public final void onPosition(int utcTime, final double latitude, final double longitude, final byte accuracy, final float altitude, final int speed)
    {
        TrackWriter.track(latitude, longitude, null, null, null);
        listener.onLocationUpdate(new OutdoorLocation(latitude, longitude, altitude, speed, accuracy, utcTime));

        final SensorBase sensors;
        sensors = LocalizationSdk.getInfoManager();
        // Bit 4 of extraFlags, filled by startExtra, turns on streaming of outdoor fixes to the
        // server.
        if((sensors.extraFlags & 4) != 0)
        {
            LocalizationSdk.session.connectAsync(false, new ServerConnection.ResponseCallback()
            {

                @Override
                public final void onResponse(int n, Object object)
                {
                    try
                    {
                        LocalizationSdk.session.outputStream.writeByte(0x67);
                        // Degrees are sent as fixed-point ints scaled by 10^7, e.g. 48.1234567
                        // becomes 481234567; altitude follows in tenths as a short.
                        LocalizationSdk.session.outputStream.writeInt((int)(latitude * 10000000.0D));
                        LocalizationSdk.session.outputStream.writeInt((int)(longitude * 10000000.0D));
                        LocalizationSdk.session.outputStream.writeFloat(0.0f);
                        LocalizationSdk.session.outputStream.writeShort((short)(altitude * 10.0f));
                        LocalizationSdk.session.outputStream.writeByte(accuracy);
                    }
                    catch(Exception e)
                    {}
                }
            });
        }
    }

    @Override
    public final void onReady()
    {
        listener.onRegistrationComplete();
    }

    /**
     * responseCode is the connection result and is checked before anything is written. The method
     * sends request 0xAB with a sequence and the tile coordinates, checks the reply code, then
     * downloads into tilePath. It returns true only when downloadFile yields a positive handle.
     */
    final boolean downloadTile(String tilePath, int tileX, int tileY, int tileZ, int responseCode)
    {
        boolean updated = false;
        try
        {
            LocalizationSdk.checkCode(responseCode);
            LocalizationSdk.session.outputStream.writeByte(0xAB);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            LocalizationSdk.session.outputStream.writeByte(tileX);
            LocalizationSdk.session.outputStream.writeInt(tileY);
            LocalizationSdk.session.outputStream.writeInt(tileZ);
            responseCode = LocalizationSdk.session.awaitResponse(0xAB, LocalizationSdk.session.getSequence() );
            LocalizationSdk.checkCode(responseCode);

            // The second argument is pendingTiles shifted left by three, e.g. 3 pending tiles give
            // 24.
            tileHandle = LocalizationSdk.downloadFile(tilePath, pendingTiles << 3, tileHandle, true, this.progress );
            if( tileHandle > 0 )
            {
                updated = true;
                return updated;
            }
        }
        catch(Exception e)
        {
            // When an exception is thrown, the pending count drops, and errorReported latches once
            // any failure in the cycle had a response code other than 1.
            pendingTiles--;
            boolean otherError = responseCode != 1;
            errorReported = ( errorReported | otherError );
            // Error 0x04 goes to progress only when the last pending tile has failed and every
            // failure in this cycle had response code 1.
            if(pendingTiles == 0  &&  !errorReported  )
            {
                progress.onError( new SelroLixError( 0x04 ) );
            }
        }

        return updated;
    }

    /**
     * requestOffset is the connection result code and is checked first. The method returns the
     * version int that follows the reply to request 0xAC, or -1 on any exception, which
     * onTileRequest treats as keeping the cached tile.
     */
    static int queryTileVersion(int tileX, int tileY, int tileZ, int requestOffset)
    {
        try
        {
            LocalizationSdk.checkCode(requestOffset);
            LocalizationSdk.session.outputStream.writeByte(0xAC);
            LocalizationSdk.session.outputStream.writeInt(LocalizationSdk.session.getSequence());
            LocalizationSdk.session.outputStream.writeByte(tileX);
            LocalizationSdk.session.outputStream.writeInt(tileY);
            LocalizationSdk.session.outputStream.writeInt(tileZ);
            int n = LocalizationSdk.session.awaitResponse(0xAC, LocalizationSdk.session.getSequence());
            LocalizationSdk.checkCode(n);
            return LocalizationSdk.session.inputStream.readInt();
        }
        catch(Exception e)
        {}
        return -1;
    }
}
