/*
 * Presents a form property as a single-choice dialog, keeping the chosen label in selection and
 * its index in selectedIndex. For Boolean properties the constructor builds true and false values
 * with done and undone labels; otherwise the choices are the template's predefined values.
 * buildDialog refreshes the labels, preselects the item matching the stored value, and writes each
 * choice into results as a one-element list, plus the true or false text for Boolean properties.
 * Pressing OK with nothing chosen clears the summary and results.
 */
package com.selrolix.common.forms.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.enums.DynamicPropertyType;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;

import java.util.ArrayList;

public class DialogRadioButtonsFormView extends DialogRelatedView {
    String[] items;
    PredefinedValue[] values;
    protected String selection = "";
    /**
     * -1 means no choice; it is passed to setSingleChoiceItems, where it leaves every radio button
     * clear.
     */
    protected int selectedIndex = -1;

    public DialogRadioButtonsFormView(DynamicPropertyTemplate entryTemplate, DynamicPropertyInstance entry) {
        super(entryTemplate, entry);
        Object[] valuesAsArray;

        if (entryTemplate.getType().equals(DynamicPropertyType.Boolean)) {
            items = new String[2];
            items[0] = App.getInstance().getString(R.string.task_done);
            items[1] = App.getInstance().getString(R.string.task_undone);
            valuesAsArray = new Object[2];
            PredefinedValue trueValue = new PredefinedValue();
            trueValue.setValue((new Boolean(true)).toString());
            valuesAsArray[0] = trueValue;

            PredefinedValue falseValue = new PredefinedValue();
            falseValue.setValue((new Boolean(false)).toString());
            valuesAsArray[1] = falseValue;

            values = new PredefinedValue[2];
            values[0] = trueValue;
            values[1] = falseValue;

            if (entry.getValue() != null && !"".equals(entry.getValue())) {
                int valIdx = 1;
                // new Boolean(String) is true only for "true" in any letter case, so any other
                // non-empty value selects the undone item.
                if (new Boolean(entry.getValue().toLowerCase())) {
                    selection = App.getInstance().getString(R.string.task_done);
                    valIdx = 0;
                }
                else {
                    selection = App.getInstance().getString(R.string.task_undone);
                }
                ArrayList<PredefinedValue> index = new ArrayList<PredefinedValue>();
                index.add(values[valIdx]);
                // The matching value is written into the entry's own multiple values, not into
                // results.
                entry.setMultipleValues(index);
            }
        }
        else {
            valuesAsArray = entryTemplate.getMultipleValues().toArray();
            values = new PredefinedValue[valuesAsArray.length];
            items = new String[valuesAsArray.length];
        }

        // For Boolean properties this overwrites the done and undone labels with the raw "true"
        // and "false" texts; buildDialog maps them back to labels before showing them.
        for (int i = 0; i < valuesAsArray.length; i++) {
            PredefinedValue val = (PredefinedValue) valuesAsArray[i];
            values[i] = val;
            items[i] = val.getValue();
        }
    }

    @Override
    protected AlertDialog buildDialog() {
        // Labels are recomputed on each build: predefined values show their own text, and Boolean
        // values show done for "true" and undone for anything else.
        for (int i = 0; i < items.length; i++) {
            if (!entry.getType().equals(DynamicPropertyType.Boolean)) {
                items[i] = values[i].getValue();
            }
            else {
                items[i] = ((new Boolean(true)).toString().equals(values[i].getValue())) ? App.getInstance().getString(R.string.task_done) :
                        App.getInstance().getString(R.string.task_undone);
            }
        }

        if (entry.getValue() != null) {
            for (int i = 0; i < items.length; i++) {
                // Only the first item whose label equals the stored value is preselected; its
                // value then goes into results just as it would on a click.
                if (items[i].equals(entry.getValue())) {
                    selectedIndex = i;
                    selection = entry.getValue();
                    setValues(items[selectedIndex]);
                    valueView.setText(getValueSummary());

                    ArrayList<PredefinedValue> index = new ArrayList<PredefinedValue>();
                    index.add(values[selectedIndex]);
                    this.results.setMultipleValues(index);

                    if (entry.getType().equals(DynamicPropertyType.Boolean)) {
                        results.setValue(values[selectedIndex].getValue());
                    }
                    break;
                }
            }
        }
        else {
            selectedIndex = -1;
            selection = "";
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        setDialogTitle(b);

        b.setPositiveButton(getContext().getString(R.string.dialog_ok_button_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK with no item chosen empties the summary and clears both the value and the
                // multiple values in results.
                if (selectedIndex == -1) {
                    valueView.setText("");
                    results.setMultipleValues(null);
                    results.setValue(null);
                }
            }
        });

        b.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                selectedIndex = item;

                setValues(items[selectedIndex]);
                valueView.setText(getValueSummary());

                ArrayList<PredefinedValue> index = new ArrayList<PredefinedValue>();
                index.add(values[selectedIndex]);
                // Each click replaces the multiple values with a one-element list holding the
                // clicked item's value.
                results.setMultipleValues(index);
                if (entry.getType().equals(DynamicPropertyType.Boolean)) {
                    results.setValue(values[selectedIndex].getValue());
                }
            }
        });
        return b.create();

    }

    @Override
    protected View.OnClickListener getOnClickListener(final Dialog dialog) {
        return new OkAndCheckClickListener(this) {
            @Override
            void realClick() {
                dialog.dismiss();
            }
        };
    }

    @Override
    public void setValues(Object value) {
        // Stores only the label; results is updated by the callers that pick a value, not here.
        selection = (String) value;

    }

    @Override
    protected String getValueSummary() {
        return selection;
    }
}
