/*
 * Alert dialog that inflates a layout holding an optional label and an edit text, each found by
 * view name. Label, default text, IME action and the keyboard flag all come from the arguments.
 * The builder fills the views, lets subclasses adjust them through configureEditText and
 * configureView, and wires the positive button, negative button and optional keyboard action.
 * Those route to performAction or performActionNegative, which hide the keyboard and pass the text
 * and view to onClick or onClickCancel.
 */
package com.selrolix.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.StringLib;

@SuppressWarnings("deprecation")
public abstract class BaseTextDialog extends BaseAlertDialog {

	private static final String IME_OPTIONS = "imeOptions";

	private static final String LAYOUT = "layout";

	/**
	 * View names looked up inside the inflated layout: the label view is optional, but the edit
	 * text must exist.
	 */
	protected static final String LYT_LABEL = "dialog_text_label";

	private static final String LYT_TEXT = "dialog_text_edittext";

	/**
	 * Stored by the constructor as a layout name. Because a stored name is resolved before an id,
	 * only setLayoutByName replaces it; setLayoutById alone does not.
	 */
	private static final String LYT_DEFAULT = "dialog_base_text_dialog";

	private static final String LABEL = "label";

	private static final String DEFAULT_VALUE = "defaultValue";

	private static final String SHOW_KEYBOARD = "showKeyboard";

	public BaseTextDialog(DialogConfig dialogConfig) {
		super(dialogConfig);
		setLayoutByName(LYT_DEFAULT);
	}

	public final void setLayoutByName(String resourceName) {
		setResourceByName(LAYOUT, resourceName);
	}

	public final void setLayoutById(int resourceId) {
		setResourceById(LAYOUT, resourceId);
	}

	protected final int getLayoutId() {
		return getResourceAsLayoutId(LAYOUT);
	}

	public final void setLabelByName(String resourceName) {
		setResourceByName(LABEL, resourceName);
	}

	public final void setLabelById(int resourceId) {
		setResourceById(LABEL, resourceId);
	}

	public final void setLabelAsString(String label) {
		getSafeArguments().putString(LABEL, label);
	}

	protected final String getLabel() {
		return getResourceAsString(LABEL);
	}

	public final void setDefaultValue(String defaultValue) {
		getSafeArguments().putString(DEFAULT_VALUE, defaultValue);
	}

	protected final String getDefaultValue() {
		return getSafeArguments().getString(DEFAULT_VALUE);
	}

	public final void setShowKeyboard(boolean show) {
		getSafeArguments().putBoolean(SHOW_KEYBOARD, show);
	}

	protected final boolean isShowKeyboard() {
		return getSafeArguments().getBoolean(SHOW_KEYBOARD);
	}

	public final void setImeOptions(int imeOptions) {
		getSafeArguments().putInt(IME_OPTIONS, imeOptions);
	}

	protected final int getImeOptions() {
		// 0 means no IME action is configured.
		return getSafeArguments().getInt(IME_OPTIONS, 0);
	}

	@Override
	protected AlertDialog.Builder getAlertDialogBuilder() {
		AlertDialog.Builder builder = super.getAlertDialogBuilder();
		Activity activity = getActivity();
		final View view = activity.getLayoutInflater().inflate(getLayoutId(),
				null);
		builder.setView(view);
		TextView label = (TextView) ResourcesLib.findViewByName(view,
				LYT_LABEL);
		// The label view is optional; its text passes through StringLib.safe before display.
		if (label != null) {
			label.setText(StringLib.safe(getLabel()));
		}

		// Not null-checked, so every layout used must contain this view.
		final EditText editText = (EditText) ResourcesLib.findViewByName(view,
				LYT_TEXT);

		final int imeOptions = getImeOptions();
		// With IME_ACTION_GO, pressing Go runs the same action as the positive button and then
		// dismisses explicitly, since the keyboard action bypasses the dialog buttons. Any other
		// action returns false and keeps the default handling.
		if (imeOptions != 0) {
			editText.setImeOptions(imeOptions);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == imeOptions) {
						BaseTextDialog.this.performAction(editText, view);
						BaseTextDialog.this.dismiss();
						return true;
					}
					return false;
				}
			});
		}

		String defaultValue = getDefaultValue();
		// A blank default leaves the field untouched; configureEditText runs afterwards and can
		// still overwrite it.
		if (!StringLib.isBlank(defaultValue)) {
			editText.setText(defaultValue);
		}

		// Hooks run after the defaults above, so their settings take precedence.
		configureEditText(editText);
		configureView(view);
		builder.setPositiveButton(getPositiveButton(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseTextDialog.this.performAction(editText, view);
					}
				});
		if (isNegativeButtonEnabled()) {
			builder.setNegativeButton(getNegativeButton(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BaseTextDialog.this.performActionNegative(editText,
									view);
						}
					});
		}
		// Forces the soft keyboard while the builder is being built, before the dialog is shown.
		if (isShowKeyboard()) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		return builder;
	}

	/**
	 * Hides the keyboard before reading the text; the cast requires the host to be a BaseActivity.
	 */
	final void performAction(EditText editText, View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		String text = editText.getText().toString();
		onClick((BaseActivity) getActivity(), text, view);
	}

	/**
	 * Same as performAction but passes no text, routing to onClickCancel.
	 */
	final void performActionNegative(EditText editText, View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		onClickCancel((BaseActivity) getActivity(), view);
	}

	/**
	 * Empty hooks for subclasses to adjust the edit text or the whole inflated view.
	 */
	protected void configureEditText(EditText editText) {

	}

	protected void configureView(View view) {

	}

	protected abstract void onClick(BaseActivity activity, String text,
			View view);

	/**
	 * Empty by default; called only when the negative button is enabled and pressed.
	 */
	protected void onClickCancel(BaseActivity activity, View view) {

	}
}
