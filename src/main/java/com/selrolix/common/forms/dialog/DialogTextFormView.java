/*
 * Checklist field for free text entered in a dialog. The current text lives in selection, which
 * starts from the stored result. Each dialog prefills its EditText from selection. OK copies the
 * edited text back into selection, into the result, and into the row's value view.
 */
package com.selrolix.common.forms.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;

public class DialogTextFormView extends DialogRelatedView {

	private static final String FORMVIEW_DIALOG_TEXT_LAYOUT = "dialog_text_view";

	private static final String FORMVIEW_INPUT_EDITTEXT = "edittext";

	/**
	 * Stays empty when the stored result has no value.
	 */
	protected String selection = "";

	public DialogTextFormView(DynamicPropertyTemplate entry,
			DynamicPropertyInstance res) {
		super(entry, res);
		if (res.getValue() != null)
			selection = res.getValue();
	}

	@Override
	protected AlertDialog buildDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The title comes from the base class, so a related value, if one was set, appears as a
		// red second line.
		setDialogTitle(builder);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourcesLib.findLayoutIdByName(getContext(),
				FORMVIEW_DIALOG_TEXT_LAYOUT), null);
        EditText editText = (EditText) ResourcesLib.findViewByName(view, FORMVIEW_INPUT_EDITTEXT);
        editText.setText(selection);
		builder.setView(view);

		builder.setPositiveButton(
				getContext().getString(R.string.dialog_ok_button_label),
				null);

		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open as the dialog is built. It is hidden again when the input
        // leaves the window.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        hideKeyboardOnDetach(editText);
		return builder.create();
	}

	/**
	 * The value must be a String or the cast fails. The text is written through to the result
	 * object this field shares.
	 */
	@Override
	public void setValues(Object value) {
		this.selection = (String) value;
		this.results.setValue(this.selection);
	}

	@Override
	protected String getValueSummary() {
		return this.selection;
	}
	
	@Override
	protected OnClickListener getOnClickListener(final Dialog dialog) {
		return new OkAndCheckClickListener(this) {
			
			@Override
			void realClick() {
				Dialog _dialog = dialog;
				// The EditText is looked up through the dialog because buildDialog does not keep
				// the inflated layout; its id is resolved from the same name used there.
				EditText editText = (EditText) _dialog.findViewById(ResourcesLib
						.findViewIdByName(_dialog.getContext(), FORMVIEW_INPUT_EDITTEXT));
				String selectedValue = editText.getText().toString();
                DialogTextFormView.this.setValues((String) selectedValue);
                DialogTextFormView.this.valueView
						.setText(DialogTextFormView.this.getValueSummary());
                // The keyboard is hidden here as well as on detach, so it closes before the dialog
                // is dismissed.
                InputMethodManager imm = (InputMethodManager) DialogTextFormView.this
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				dialog.dismiss();
			}
		};
	}

}
