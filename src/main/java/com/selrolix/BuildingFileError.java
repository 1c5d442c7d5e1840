/*
 * Posted to the main thread to report a failed building-file download by mapping the stored code
 * through the session and passing it to the request's callback.
 */
package com.selrolix;

final class BuildingFileError implements Runnable
{
    private BuildingFileRequest parent;
    private int errorCode;
    
    BuildingFileError(final BuildingFileRequest parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
