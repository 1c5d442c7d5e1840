/*
 * Edits an integer form property as free text in a dialog with a phone-pad keyboard. buildDialog
 * inflates the shared text layout and fills it with selection, and the OK handling in
 * getOnClickListener copies the typed text into selection and results through setValues, refreshes
 * the summary, hides the keyboard and closes the dialog.
 */
package com.selrolix.common.forms.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;

public class DialogNumericIntTextFormView extends DialogRelatedView {
    private static final String FORMVIEW_DIALOG_TEXT_LAYOUT = "dialog_text_view";
    private static final String FORMVIEW_INPUT_EDITTEXT = "edittext";
    /**
     * Starts as the stored value, or the empty string when there is none.
     */
    protected String selection = "";

    public DialogNumericIntTextFormView(DynamicPropertyTemplate entryTemplate, DynamicPropertyInstance entry) {
        super(entryTemplate, entry);
        if (entry.getValue() != null)
            selection = entry.getValue();
    }

    @Override
    protected AlertDialog buildDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        setDialogTitle(b);
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        final View numView = factory.inflate(
                ResourcesLib.findLayoutIdByName(getContext(), FORMVIEW_DIALOG_TEXT_LAYOUT), null);
        final EditText numTxt = (EditText) ResourcesLib.findViewByName(numView, FORMVIEW_INPUT_EDITTEXT);
        // setInputType installs the number input handling; the raw type below then changes only
        // the type reported to the keyboard, so digit filtering stays while a phone pad is shown.
        numTxt.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Phone pad keyboard for the numeric input
        numTxt.setRawInputType(InputType.TYPE_CLASS_PHONE);
        numTxt.setText(selection);
        b.setView(numView);
        b.setPositiveButton(getContext().getString(R.string.dialog_ok_button_label), null);

        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open; it is hidden again when the input leaves the window.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        hideKeyboardOnDetach(numTxt);

        return b.create();
    }

    @Override
    public void setValues(Object value) {
        // selection and results always receive the same string.
        selection = (String) value;
        results.setValue(selection);
    }

    @Override
    protected String getValueSummary() {
        return selection;
    }

    @Override
    protected View.OnClickListener getOnClickListener(final Dialog dialog) {
        return new OkAndCheckClickListener(this) {
            @Override
            void realClick() {
                EditText numericText = (EditText) dialog.findViewById(ResourcesLib.findViewIdByName(dialog.getContext(), FORMVIEW_INPUT_EDITTEXT));
                String viewText = numericText.getText().toString();
                // The typed text is taken as is, with no parse step, so an empty field stores an
                // empty string.
                selection = viewText;
                setValues(selection);
                valueView.setText(getValueSummary());
                InputMethodManager imm = (InputMethodManager) DialogNumericIntTextFormView.this
                        .getContext().getSystemService(Service.INPUT_METHOD_SERVICE);

                // Hide the soft keyboard.
                imm.hideSoftInputFromWindow(numericText.getWindowToken(), 0);
                // Dismissed only after the value and summary are updated and the keyboard is
                // hidden.
                dialog.dismiss();
            }
        };
    }
}
