/*
 * Non-cancelable spinner dialog showing an optional icon and title plus a message, all read from
 * the arguments when the dialog is created. Its dismiss falls back to a dismissal that allows
 * state loss.
 */
package com.selrolix.common.dialogs;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class BaseProgressDialog extends BaseIconTitleDialog {

	private static final String MESSAGE = "message";

	public BaseProgressDialog() {
		setCancelable(false);
	}

	public final void setMessageByName(String resourceName) {
		setResourceByName(MESSAGE, resourceName);
	}

	public final void setMessageById(int resourceId) {
		setResourceById(MESSAGE, resourceId);
	}

	public final void setMessage(String message) {
		getSafeArguments().putString(MESSAGE, message);
	}

	protected final String getMessage() {
		return getResourceAsString(MESSAGE);
	}

	@Override
	public ProgressDialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		ProgressDialog dialog = new ProgressDialog(this.getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		Drawable icon = getIcon();
		if (icon != null) {
			dialog.setIcon(icon);
		}
		String title = getTitle();
		if (title != null) {
			dialog.setTitle(title);
		}

		// Set unconditionally, so the message is null when none was stored.
		dialog.setMessage(getMessage());
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void dismiss() {
		// DialogFragment.dismiss commits a fragment transaction, which throws after the activity
		// state is saved. In that case it retries allowing state loss so the caller is not
		// interrupted.
		try {
			super.dismiss();
		} catch (Exception ex) {
			super.dismissAllowingStateLoss();
		}
	}
}
