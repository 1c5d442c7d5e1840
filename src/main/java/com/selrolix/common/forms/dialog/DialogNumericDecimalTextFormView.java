/*
 * Edits a decimal form property as text in a dialog with a phone-pad keyboard. buildDialog
 * inflates the text layout and fills it with selection. The OK handling in getOnClickListener
 * reads the field back, normalizes separators, parses it as a double and stores a two-decimal,
 * locale-formatted string through setValues. Input that fails to parse shows a toast and leaves
 * the dialog open.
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
import android.widget.Toast;

import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class DialogNumericDecimalTextFormView extends DialogRelatedView {
    private static final String FORMVIEW_DIALOG_TEXT_LAYOUT = "dialog_text_view";
    private static final String FORMVIEW_INPUT_EDITTEXT = "edittext";
    /**
     * Holds the text shown in the summary, starting from the stored value or the empty string.
     */
    protected String selection = "";

    public DialogNumericDecimalTextFormView(DynamicPropertyTemplate entryTemplate, DynamicPropertyInstance entry) {
        super(entryTemplate, entry);
        if (entry.getValue() != null)
            selection = entry.getValue();
    }

    @Override
    protected AlertDialog buildDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        setDialogTitle(b);
        LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The layout and its edit field are looked up through ResourcesLib by name, so the
        // dialog_text_view layout must hold a view named edittext.
        final View numView = factory.inflate(
                ResourcesLib.findLayoutIdByName(getContext(), FORMVIEW_DIALOG_TEXT_LAYOUT), null);
        final EditText numTxt = (EditText) ResourcesLib.findViewByName(numView, FORMVIEW_INPUT_EDITTEXT);

        // Phone pad keyboard for digits and decimal separators
        numTxt.setRawInputType(InputType.TYPE_CLASS_PHONE);
        numTxt.setText(selection);

        b.setView(numView);

        // The button gets no listener here; this class's OK handling is realClick in
        // getOnClickListener.
        b.setPositiveButton(getContext().getString(R.string.dialog_ok_button_label), null);
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open while the dialog is built; it is hidden again when the
        // input leaves the window.
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        hideKeyboardOnDetach(numTxt);
        return b.create();

    }

    @Override
    public void setValues(Object value) {
        selection = (String) value;
        // Writes the same string into results, so selection and the stored value stay equal.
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

                try {
                    // The locale's grouping separators are dropped when they all come before its
                    // decimal mark, so the formatted value below parses again. A comma then becomes
                    // a dot, so "3,5" parses as 3.5; mixed marks such as "1.234.5" are rejected.
                    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                    // With no decimal mark indexOf returns -1, so grouping separators are never
                    // dropped then: in a comma-grouping locale "1,234" keeps its comma and then
                    // parses as 1.234.
                    if (viewText.lastIndexOf(symbols.getGroupingSeparator()) < viewText.indexOf(symbols.getDecimalSeparator()))
                        viewText = viewText.replace(String.valueOf(symbols.getGroupingSeparator()), "");
                    viewText = viewText.replace(',', '.');
                    // An empty or non-numeric field throws NumberFormatException here, which the
                    // catch turns into a toast without dismissing the dialog.
                    Double d = Double.parseDouble(viewText);

                    // The pattern groups by threes and always shows two decimals, so 1234.5
                    // becomes "1,234.50" with comma grouping and a dot decimal mark.
                    DecimalFormat format = new DecimalFormat("#,###,##0.00", DecimalFormatSymbols.getInstance());
                    viewText = format.format(d);

                    selection = viewText;
                    setValues(selection);
                    valueView.setText(getValueSummary());
                    InputMethodManager imm = (InputMethodManager) DialogNumericDecimalTextFormView.this
                            .getContext().getSystemService(
                                    Service.INPUT_METHOD_SERVICE);

                    // Hide the soft keyboard.
                    imm.hideSoftInputFromWindow(numericText.getWindowToken(), 0);
                    dialog.dismiss();
                } catch (NumberFormatException ex) {
                    Toast.makeText(dialog.getContext(),
                            R.string.decimal_format_not_matched, Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
