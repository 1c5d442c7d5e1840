package com.selrolix;

/**
 * Reports a failed building file request to its callback with the mapped code.
 */
final class Building$2$3 implements Runnable
{
    private Building$2 parent;
    private int errorCode;
    
    Building$2$3(final Building$2 parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
