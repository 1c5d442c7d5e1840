/*
 * Forwards core callbacks into the SDK. Emitter registrations and removals go straight to
 * LocalizationSdk's emitter table. Sensor error codes become SelroLixError objects, which are
 * handed to the error listeners of the indoor, outdoor and seamless localizers.
 */
package com.selrolix;

/**
 * Passes callbacks from SelroLixCore on to the SDK's emitter values and localizer listeners.
 */
final class CoreEventBridge implements SelroLixCore.CoreListener {

    public final void onRegisterEmitter(int emitterType, String id, int tagType) {
        LocalizationSdk.setEmitterValue(emitterType, id, tagType);
    }

    public final void onSensorError(int errorCode) {
        SelroLixError e;

        // Code 11 yields MISSING_BEACONS and goes only to the indoor side: the indoor localizer
        // and the seamless localizer's indoor listener. Any other code is treated as a hardware
        // failure and reaches all four listeners.
        switch (errorCode) {
            case 11:
                e = new SelroLixError(SelroLixError.MISSING_BEACONS);
                SelroLix.getIndoorLocalizer().internalListener.onLocationError(e);
                SelroLix.getSeamlessLocalizer().indoorListener.onLocationError(e);
                return;
            default:
                e = new SelroLixError(SelroLixError.SENSORS_HARDWARE_FAILURE);
                SelroLix.getIndoorLocalizer().internalListener.onLocationError(e);
                SelroLix.getOutdoorLocalizer().internalListener.onLocationError(e);
                SelroLix.getSeamlessLocalizer().indoorListener.onLocationError(e);
                SelroLix.getSeamlessLocalizer().outdoorListener.onLocationError(e);
                return;
        }
    }

    public final void onUnregisterEmitter(int emitterType, String id) {
        LocalizationSdk.removeEmitterValue(emitterType, id);
    }
}
