/*
 * Presents a form property as a multi-choice dialog and keeps the chosen labels in selectedItems.
 * The constructor builds the items, values and selected arrays, either as one done checkbox for
 * Boolean properties or from the template's predefined values, and seeds selectedItems from the
 * stored entry. Each toggle in buildDialog rebuilds that list, hands it to setValues and refreshes
 * the summary, and getValueSummary both returns the joined text and writes the selection into
 * results.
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
import java.util.List;

public class DialogCheckboxesFormView extends DialogRelatedView {
    /**
     * items, values and selected are parallel arrays indexed by dialog position; values holds the
     * PredefinedValue behind each label.
     */
    String[] items;
    PredefinedValue[] values;
    boolean[] selected;
    protected ArrayList<String> selectedItems = new ArrayList<String>();

    public DialogCheckboxesFormView(DynamicPropertyTemplate entryTemplate, DynamicPropertyInstance entry) {
        super(entryTemplate, entry);

        if (entryTemplate.getType().equals(DynamicPropertyType.Boolean)) {
            items = new String[1];
            items[0] = App.getInstance().getString(R.string.task_done);
            values = new PredefinedValue[1];
            selected = new boolean[1];
            // A Boolean entry counts as checked only when its stored text, lowercased, equals
            // "true", so "TRUE" checks the box while "yes" or a null value leave it clear.
            if (entry.getValue() != null)
                if (new Boolean(true).toString().equals(entry.getValue().toLowerCase())) {
                    selectedItems.add(App.getInstance().getString(R.string.task_done));
                    selected[0] = true;
                }
        }
        else {
            Object[] valuesAsArray = entryTemplate.getMultipleValues().toArray();
            values = new PredefinedValue[valuesAsArray.length];
            items = new String[valuesAsArray.length];
            selected = new boolean[valuesAsArray.length];

            for (int i = 0; i < valuesAsArray.length; i++) {
                PredefinedValue val = (PredefinedValue) valuesAsArray[i];
                values[i] = val;
                items[i] = val.getValue();
            }
            // Selection is kept by label text, so two predefined values with the same text are
            // both treated as selected.
            for (PredefinedValue val : entry.getMultipleValues())
                selectedItems.add(val.getValue());
        }
    }

    @Override
    protected AlertDialog buildDialog() {
        final String[] finalItems = items;
        final boolean[] finalSelections = new boolean[items.length];
        for (int i = 0; i < items.length; i++)
            if (selectedItems.contains(items[i]))
                finalSelections[i] = true;

        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
        setDialogTitle(b);
        b.setPositiveButton(getContext().getString(R.string.dialog_ok_button_label), null);

        b.setMultiChoiceItems(finalItems, finalSelections, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Rebuild the selection from the previous one plus the toggled item
                List<String> selectedItems = new ArrayList<String>();
                ArrayList<String> oldItems = DialogCheckboxesFormView.this.selectedItems;
                // Walks the items in dialog order, so the new list follows item order, not click
                // order: with items A, B, C and an old selection of [C], checking B gives [B, C].
                for (int j = 0; j < finalItems.length; j++) {
                    if (j != which) {
                        if (oldItems != null && oldItems.contains(finalItems[j])) {
                            selectedItems.add(finalItems[j]);
                            selected = finalSelections;
                        }
                    }
                    else {
                        if (isChecked)
                            selectedItems.add(finalItems[j]);
                        selected[j] = isChecked;
                    }
                }
                // setValues swaps in the new list and getValueSummary then copies it into results,
                // so both calls are needed for a toggle to reach results.
                setValues(selectedItems);
                valueView.setText(getValueSummary());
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
        selectedItems = (ArrayList<String>) value;
    }

    @Override
    protected String getValueSummary() {
        String res = "";
        List<PredefinedValue> predefinedSelected = new ArrayList<PredefinedValue>();
        // Joins the labels with " , ", so [A, C] gives "A , C", and collects every PredefinedValue
        // whose text matches a selected label; an empty selection gives "" and an empty list.
        for (int i = 0; i < selectedItems.size(); i++) {

            if (i > 0)
                res += " , ";
            res += selectedItems.get(i);

            if (values != null) {
                for (PredefinedValue val : values)
                    if (val != null && selectedItems.get(i).equals(val.getValue()))
                        predefinedSelected.add(val);
            }
        }
        // results is created once, copying identity fields from entry, and every later call reuses
        // it.
        if (results == null) {
            results = new DynamicPropertyInstance();
            results.setTemplateServerOId(entry.getServerOId());
            results.setCaption(entry.getCaption());
            results.setType(entry.getType());
            results.setValuesObjectType(entry.getValuesObjectType());
            results.setObjectTypeValueOId(entry.getObjectTypeValueOId());
        }
        // For Boolean properties the stored value comes from selected[0], not from selectedItems,
        // and is written as "true" or "false".
        if (entry.getType().equals(DynamicPropertyType.Boolean)) {
            Boolean bl =  new Boolean(selected[0]);
            results.setValue(bl.toString());
        }
        results.setMultipleValues(predefinedSelected);
        return res;
    }

}
