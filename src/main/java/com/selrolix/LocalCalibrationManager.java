/*
 * Finishes a local calibration once a location arrives. After activation, it computes the
 * calibration natively from the sampled data and the location's coordinates, saves the compressed
 * samples and reports the result on the main thread. The whole step runs under the manager's lock
 * and is skipped unless the SDK is still calibrating.
 */
package com.selrolix;

import android.content.Context;
import android.location.Location;

final class LocalCalibrationManager extends CalibrationManager {

	LocalCalibrationManager(Context context) {
		super(context);
	}

	@Override
	final void onLocation(final Location location) {
		SelroLix.ensureActivated(new ServerConnection.ResponseCallback() {
			public void onResponse(final int code, final Object error) {
				synchronized (LocalCalibrationManager.this) {
					if (LocalizationSdk.state != LocalizationSdk.Mode.CALIBRATING) {
						return;
					}

					if (error == null) {
						try {
							double lat = 0;
							double lng = 0;

							// Without a location, 0,0 is passed.
							if (location != null) {
								lat = location.getLatitude();
								lng = location.getLongitude();
							}

							if (!SelroLixCore.jniComputeCalibration(type, lat, lng, sampler.toBytes()))
								throw new SelroLixCoreException("cannot compute calibration");

							// The sample is saved only when computeCalibration succeeds.
							final boolean saved = saveSample(location, sampler.compressBuffer());
							LocalizationSdk.runOnMainThread(new Runnable() {
								public void run() {
									if (saved)
										callback.onCompleted();
									else
										callback.onError(new SelroLixError(SelroLixError.CALIBRATION_FAILURE));
								}
							});
						} catch (Exception e) {
							LocalizationSdk.runOnMainThread(new Runnable() {
								public void run() {
									callback.onError(new SelroLixError(SelroLixError.CALIBRATION_FAILURE));
								}
							});
						}
					} else {
						LocalizationSdk.runOnMainThread(new Runnable() {
							public void run() {
								callback.onError((SelroLixError) error);
							}
						});
					}

					// Reached on success and on both error paths, so calibration ends after one
					// attempt.
					LocalizationSdk.state = LocalizationSdk.Mode.IDLE;
				}
			}
		});
	}
}
