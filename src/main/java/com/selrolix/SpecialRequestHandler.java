package com.selrolix;

/**
 * Applies the server's special request (handshake status 90). "tracking-on:" configures and
 * starts the track recorder; "redirect:" is handled by ServerConnection itself.
 */
final class SpecialRequestHandler {
    static void processSpecialRequest(String request) {
        TrackWriter.applyConfig(request);
        if (TrackWriter.enabled)
            TrackWriter.start2();
    }

    /**
     * A plain handshake: an invalid configuration returns to the defaults and recording stops.
     */
    static void resetSpecialRequest() {
        TrackWriter.resetConfig();
        if (!TrackWriter.enabled)
            TrackWriter.stop();
    }
}
