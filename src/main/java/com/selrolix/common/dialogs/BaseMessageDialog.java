/*
 * Alert dialog that shows a message text with the configured buttons. The message is resolved by
 * name, id or literal text like the other entries. The positive button records a flag in the
 * arguments and then calls the onClick hook. The negative button, when enabled, only closes the
 * dialog.
 */
package com.selrolix.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

@SuppressWarnings("deprecation")
public abstract class BaseMessageDialog extends BaseAlertDialog {

	private static final String MESSAGE = "message";

	private static final String POSITIVE_BUTTON_PRESSED = "positiveButtonPressed";

	public BaseMessageDialog(DialogConfig dialogConfig) {
		super(dialogConfig);
	}

	public final void setMessageByName(String resourceName) {
		setResourceByName(MESSAGE, resourceName);
	}

	public final void setMessageById(int resourceId) {
		setResourceById(MESSAGE, resourceId);
	}

	public final void setMessageAsString(String message) {
		getSafeArguments().putString(MESSAGE, message);
	}

	protected final String getMessage() {
		return getResourceAsString(MESSAGE);
	}

	@Override
	protected final AlertDialog.Builder getAlertDialogBuilder() {
		AlertDialog.Builder builder = super.getAlertDialogBuilder();
		// Appends a line break after the resolved message text.
		builder.setMessage(getMessage() + "\r\n");

		builder.setPositiveButton(getPositiveButton(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseMessageDialog.this.performAction();
					}
				});
		if (isNegativeButtonEnabled()) {
			builder.setNegativeButton(getNegativeButton(), null);
		}
		return builder;
	}

	/**
	 * The flag is set before the hook runs, so onClick and any later reader see
	 * isPositiveButtonPressed as true; it stays in the arguments.
	 */
	void performAction() {
		getSafeArguments().putBoolean(POSITIVE_BUTTON_PRESSED, true);
		onClick(getActivity());
	}

	protected final boolean isPositiveButtonPressed() {
		return getSafeArguments().getBoolean(POSITIVE_BUTTON_PRESSED);
	}

	/**
	 * Empty by default; subclasses override it to act on the positive button.
	 */
	protected void onClick(Activity activity) {

	}
}
