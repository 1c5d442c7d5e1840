/*
 * Posted to the main thread to report a failed resource-URL request by mapping the stored code
 * through the session and passing it to the callback.
 */
package com.selrolix;

final class BuildingResourceUrlError implements Runnable
{
    private BuildingResourceUrlRequest parent;
    private int errorCode;
    
    BuildingResourceUrlError(final BuildingResourceUrlRequest parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
