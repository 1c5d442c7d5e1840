/*
 * Progress dialog whose cancel, besides cancelling any linked task in BaseDialog, stops the
 * location updates registered with the host activity as the listener; the host must be a
 * BaseActivity.
 */
package com.selrolix.common.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import com.selrolix.common.BaseActivity;

public class GPSProgressDialog extends BaseProgressDialog {

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates((BaseActivity) getActivity());
	}
}
