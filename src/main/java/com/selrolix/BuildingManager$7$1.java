package com.selrolix;

final class BuildingManager$7$1 implements Runnable
{
    private BuildingManager$7 parent;
    private int errorCode;
    private Object resource;
    
    BuildingManager$7$1(final BuildingManager$7 parent, final int errorCode, final Object resource) {
        this.parent = parent;
        this.errorCode = errorCode;
        this.resource = resource;
    }
    
    @Override
    public final void run() {
        // Only code 85 delivers a resource. If the resource is then not a Floor, including null,
        // error 12 is reported.
        if (this.errorCode == 85) {
            if (Floor.class.isInstance(this.resource)) {
                this.parent.callback.onFloorReceived((Floor)this.resource);
                return;
            }
            this.parent.callback.onError(new SelroLixError(12));
        } else {
            this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
        }
    }
}
