/*
 * Posted to the main thread to report a failed foreign-id translation by mapping the stored code
 * and passing it to the callback.
 */
package com.selrolix;

final class ForeignBuildingIdError implements Runnable
{
    private ForeignBuildingIdRequest parent;
    private int errorCode;
    
    ForeignBuildingIdError(final ForeignBuildingIdRequest parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
