/*
 * Cancelable prompt asking the user to enable location, built on the text dialog with its edit
 * text hidden. OK or the Go action opens the system location settings, and Cancel only closes the
 * prompt.
 */
package com.selrolix.common.dialogs;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.R;

public class GoToLocationSettingDialog extends BaseTextDialog {

	public GoToLocationSettingDialog() {
		super(DialogConfig.OK_CANCEL_BUTTONS);

		setTitleById(R.string.gps_confirm_dialog_title);
		setLabelById(R.string.gps_enable_confirm_dialog_message);
		setShowKeyboard(false);
		setImeOptions(EditorInfo.IME_ACTION_GO);
		// Overrides the non-cancelable default of the OK/Cancel preset, so back or an outside tap
		// may close it.
		setCancelable(true);
	}

	@Override
	protected void configureEditText(EditText editText) {
		super.configureEditText(editText);
		// Hidden rather than removed, because BaseTextDialog requires the view to exist.
		editText.setVisibility(View.GONE);
	}

	@Override
	protected void onClick(BaseActivity activity, String text, View view) {
		activity.startActivity(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
