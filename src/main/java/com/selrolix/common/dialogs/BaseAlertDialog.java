/*
 * Builds AlertDialog-based dialog fragments whose button labels, icon and title are stored in the
 * fragment's arguments bundle rather than in fields. A preset passed to the constructor writes
 * those entries, and subclasses extend getAlertDialogBuilder, which onCreateDialog turns into a
 * dialog that ignores touches outside it. Labels are resolved through BaseDialog's lookup only
 * when the builder runs. Setters can therefore be called before the fragment is attached, while
 * building needs an attached activity.
 */
package com.selrolix.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

@SuppressWarnings("deprecation")
public abstract class BaseAlertDialog extends BaseIconTitleDialog {

	/**
	 * Key prefixes only; BaseDialog appends a suffix to tell a stored resource name from a stored
	 * resource id.
	 */
	private static final String POSITIVE_BUTTON = "positiveButton";
	private static final String NEGATIVE_BUTTON_ENABLED = "negativeButtonEnabled";
	private static final String NEGATIVE_BUTTON = "negativeButton";

	public enum DialogConfig {
		NONE, OK_CANCEL_BUTTONS, OK_CANCEL_BUTTONS_WITH_CANCEL_DISABLED, OK_BUTTON
	}

	/**
	 * Empty constructor for the framework's re-creation of the fragment; the configuration then
	 * comes back through the saved arguments, so no preset runs here.
	 */
	public BaseAlertDialog() {
	}

	/**
	 * Labels are stored as resource names and looked up at display time. Every preset, NONE
	 * included, makes the dialog non-cancelable. OK_BUTTON leaves the negative label unset and the
	 * button disabled.
	 */
	public BaseAlertDialog(DialogConfig dialogConfig) {
		this.setCancelable(false);
		switch (dialogConfig) {
		case OK_CANCEL_BUTTONS:
			setPositiveButtonByName("dialog_ok_button_label");
			setNegativeButtonByName("dialog_cancel_button_label");
			setNegativeButtonEnabled(true);
			break;
		case OK_CANCEL_BUTTONS_WITH_CANCEL_DISABLED:
			setPositiveButtonByName("dialog_ok_button_label");
			setNegativeButtonByName("dialog_cancel_button_label");
			setNegativeButtonEnabled(false);
			break;
		case OK_BUTTON:
			setPositiveButtonByName("dialog_ok_button_label");
			setNegativeButtonEnabled(false);
			break;
		case NONE:
		default:
			break;
		}
	}

	public final void setPositiveButtonByName(String resourceName) {
		setResourceByName(POSITIVE_BUTTON, resourceName);
	}

	public final void setPositiveButtonById(int resourceId) {
		setResourceById(POSITIVE_BUTTON, resourceId);
	}

	protected final String getPositiveButton() {
		return getResourceAsString(POSITIVE_BUTTON);
	}

	/**
	 * A missing key reads as false, so the negative button appears only after it has been
	 * explicitly enabled.
	 */
	public final void setNegativeButtonEnabled(boolean enabled) {
		getSafeArguments().putBoolean(NEGATIVE_BUTTON_ENABLED, enabled);
	}

	protected final boolean isNegativeButtonEnabled() {
		return getSafeArguments().getBoolean(NEGATIVE_BUTTON_ENABLED);
	}

	public final void setNegativeButtonByName(String resourceName) {
		setResourceByName(NEGATIVE_BUTTON, resourceName);
	}

	public final void setNegativeButtonById(int resourceId) {
		setResourceById(NEGATIVE_BUTTON, resourceId);
	}

	protected final String getNegativeButton() {
		return getResourceAsString(NEGATIVE_BUTTON);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog returned by super is discarded; only the builder's result is used.
		super.onCreateDialog(savedInstanceState);
		Dialog dialog = getAlertDialogBuilder().create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A null icon or title is skipped, leaving the builder's default instead of an empty header.
	 */
	protected AlertDialog.Builder getAlertDialogBuilder() {
		FragmentActivity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Drawable icon = getIcon();
		if (icon != null) {
			builder.setIcon(icon);
		}
		String title = getTitle();
		if (title != null) {
			builder.setTitle(title);
		}
		return builder;
	}

}
