package com.selrolix;

/**
 * Localization switching between the indoor and the outdoor localizer. The core's sensor errors
 * reach it through these listeners.
 */
public class SeamlessLocalizer {
    IndoorLocalizer.Listener indoorListener;
    OutdoorLocalizer.Listener outdoorListener;

    SeamlessLocalizer() {
    }
}
