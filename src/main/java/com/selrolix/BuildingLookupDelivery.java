/*
 * Posted to the main thread for a building lookup. It passes the object to onBuildingReceived only
 * when the code is 85 and the object is a Building.
 */
package com.selrolix;

final class BuildingLookupDelivery implements Runnable
{
    private BuildingLookupResponse parent;
    private int errorCode;
    private Object resource;
    
    BuildingLookupDelivery(final BuildingLookupResponse parent, final int errorCode, final Object resource) {
        this.parent = parent;
        this.errorCode = errorCode;
        this.resource = resource;
    }
    
    @Override
    public final void run() {
        if (this.errorCode == 85) {
            // With code 85, an object of another type, or null, is reported as OBJECT_TYPE_ERROR.
            if (Building.class.isInstance(this.resource)) {
                this.parent.callback.onBuildingReceived((Building)this.resource);
                return;
            }
            this.parent.callback.onError(new SelroLixError(SelroLixError.OBJECT_TYPE_ERROR));
        } else {
            // Any other code is mapped through the session and reported as an error.
            this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
        }
    }
}
