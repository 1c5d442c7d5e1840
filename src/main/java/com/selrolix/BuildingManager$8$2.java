package com.selrolix;

/**
 * Reports a failed foreign id translation to its callback with the mapped code.
 */
final class BuildingManager$8$2 implements Runnable
{
    private BuildingManager$8 parent;
    private int errorCode;
    
    BuildingManager$8$2(final BuildingManager$8 parent, final int errorCode) {
        this.parent = parent;
        this.errorCode = errorCode;
    }
    
    @Override
    public final void run() {
        this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
    }
}
