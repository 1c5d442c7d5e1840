package com.selrolix;

/**
 * Reports a failed feature lookup to its callback with the mapped code.
 */
final class BuildingManager$5$2 implements Runnable
{
    private BuildingManager$5 parent;
    private int errorCode;
    
    BuildingManager$5$2(final BuildingManager$5 parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
