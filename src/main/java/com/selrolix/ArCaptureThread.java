package com.selrolix;

import android.content.Context;

/**
 * Camera pose capture through ARCore. ARCore is not part of this build, so arcoreStatus stays 0
 * (unavailable): SensorBase refuses flag 0x800 with error 34 and no frame is ever delivered.
 */
final class ArCaptureThread implements Runnable {
    interface FrameListener {
        void onTrackingStateChanged(int state);

        void onPoseUpdated(int frame, float[] values);
    }

    static int arcoreStatus = 0;

    boolean running, tracking;
    Thread thread;
    private FrameListener listener;

    ArCaptureThread(Context context, FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // no ARCore session: the capture ends at once
        running = false;
    }
}
