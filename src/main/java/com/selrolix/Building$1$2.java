package com.selrolix;

/**
 * Reports a failed resource URL request to its callback with the mapped code.
 */
final class Building$1$2 implements Runnable
{
    private Building$1 parent;
    private int errorCode;
    
    Building$1$2(final Building$1 parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
