/*
 * Posted to the main thread to report a failed beacon-list request: it maps the stored numeric
 * code through the session and passes the result to the request's callback.
 */
package com.selrolix;

final class BeaconsListError implements Runnable
{
    private BeaconsListRequest parent;
    private int errorCode;
    
    BeaconsListError(final BeaconsListRequest parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
