/*
 * Non-cancelable variant of the location prompt: OK or Go opens the system location settings,
 * while Cancel finishes the host activity. The user therefore either goes to settings or leaves
 * the screen.
 */
package com.selrolix.common.dialogs;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.R;

public class GoToLocationSettingMandatoryDialog extends BaseTextDialog {

	public GoToLocationSettingMandatoryDialog() {
		super(DialogConfig.OK_CANCEL_BUTTONS);

		setTitleById(R.string.gps_confirm_dialog_title);
		setLabelById(R.string.gps_enable_confirm_dialog_message);
		setShowKeyboard(false);
		setImeOptions(EditorInfo.IME_ACTION_GO);
		// Keeps the preset's non-cancelable state, so the back key cannot bypass both choices.
		setCancelable(false);
	}

	@Override
	protected void configureEditText(EditText editText) {
		super.configureEditText(editText);
		// Hidden rather than removed, because BaseTextDialog requires the edit text to exist.
		editText.setVisibility(View.GONE);
	}

	@Override
	protected void onClick(BaseActivity activity, String text, View view) {
		activity.startActivity(new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	@Override
	protected void onClickCancel(BaseActivity activity, View view) {
		// Closing the prompt without enabling location ends the whole screen.
		activity.finish();
	}
}
