/*
 * Posted to the main thread to report a failed feature-by-tag lookup by mapping the stored code
 * and passing it to the callback.
 */
package com.selrolix;

final class FeatureByTagError implements Runnable
{
    private FeatureByTagRequest parent;
    private int errorCode;
    
    FeatureByTagError(final FeatureByTagRequest parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
