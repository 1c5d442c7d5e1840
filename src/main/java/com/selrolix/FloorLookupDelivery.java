/*
 * Posted to the main thread for a floor lookup. It passes the object to onFloorReceived only when
 * the code is 85 and the object is a Floor.
 */
package com.selrolix;

final class FloorLookupDelivery implements Runnable
{
    private FloorLookupResponse parent;
    private int errorCode;
    private Object resource;
    
    FloorLookupDelivery(final FloorLookupResponse parent, final int errorCode, final Object resource) {
        this.parent = parent;
        this.errorCode = errorCode;
        this.resource = resource;
    }
    
    @Override
    public final void run() {
        if (this.errorCode == 85) {
            // With code 85, a Building or a null object is reported as OBJECT_TYPE_ERROR.
            if (Floor.class.isInstance(this.resource)) {
                this.parent.callback.onFloorReceived((Floor)this.resource);
                return;
            }
            this.parent.callback.onError(new SelroLixError(SelroLixError.OBJECT_TYPE_ERROR));
        } else {
            // Any other code is mapped through the session and reported as an error.
            this.parent.callback.onError(LocalizationSdk.session.mapErrorCode(this.errorCode));
        }
    }
}
