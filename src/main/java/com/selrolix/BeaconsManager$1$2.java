package com.selrolix;

/**
 * Reports a failed beacon list request to its callback, with the raw code mapped to an error.
 */
final class BeaconsManager$1$2 implements Runnable
{
    private BeaconsManager$1 parent;
    private int errorCode;
    
    BeaconsManager$1$2(final BeaconsManager$1 parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
