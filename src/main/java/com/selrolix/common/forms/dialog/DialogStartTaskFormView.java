/*
 * Checklist field that, when OK is pressed, launches the operator task named by the template's
 * value. The dialog shows a fixed explanatory text with OK and Cancel buttons. Only OK is
 * replaced, by an OkAndCheckClickListener that marks the row and then runs the task. The field
 * holds no value of its own, so its summary is empty and setValues does nothing.
 */
package com.selrolix.common.forms.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.selrolix.common.forms.dialog.task.SwitchInBomActivity;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.webapi.Enums;

public class DialogStartTaskFormView extends DialogRelatedView {

    private static final String FORMVIEW_DIALOG_TEXT_LAYOUT = "dialog_show_text_view";

    private static final String FORMVIEW_TEXT = "operationText";

    /**
     * Supplies the strings and the referred asset, and starts the task activity for a result.
     */
    private ChecklistActivity activity;

    public DialogStartTaskFormView(DynamicPropertyTemplate entry,
                                   DynamicPropertyInstance res, ChecklistActivity checklistActivity) {
        super(entry, res);
        this.activity = checklistActivity;
    }

    @Override
    protected AlertDialog buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        this.setDialogTitle(builder);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resId = ResourcesLib.findLayoutIdByName(getContext(),
                FORMVIEW_DIALOG_TEXT_LAYOUT);

        View view = inflater.inflate(resId, null);
        TextView tv = (TextView) ResourcesLib.findViewByName(view,
                FORMVIEW_TEXT);
        tv.setText(getContext().getString(
                R.string.dialog_operator_task));
        builder.setView(view);

        // Both listeners are null. Cancel keeps the default close, and OK is replaced after show
        // by the listener from getOnClickListener.
        builder.setPositiveButton(
                getContext().getString(R.string.dialog_ok_button_label),
                null);
        builder.setNegativeButton(
                getContext().getString(R.string.dialog_cancel_button_label),
                null);

        return builder.create();
    }

    @Override
    protected OnClickListener getOnClickListener(final Dialog dialog) {
        return new OkAndCheckClickListener(this) {

            @Override
            void realClick() {
                // The template's value must be the exact name of an Enums.ChecklistTask constant.
                // An unknown name is logged, shown as a task_not_permitted toast, and closes the
                // dialog without starting anything.
                Enums.ChecklistTask task = null;
                try {
                    task = Enums.ChecklistTask.valueOf(entry.getValue());
                } catch (IllegalArgumentException e) {
                    Log.e("A2W", e.getMessage(), e);
                    ViewLib.showErrorToast(activity
                            .getString(R.string.task_not_permitted));
                    dialog.dismiss();
                    return;
                }
                // Only SwitchInBom starts an activity; any other task just closes the dialog. The
                // checklist activity gets the result under request code 1106, with the parent
                // asset and this field's result passed as extras.
                switch (task) {
                    case SwitchInBom:
                        Intent it = new Intent(App.getInstance(),
                                SwitchInBomActivity.class);
                        it.putExtra("PARENT_ASSET", activity.getReferredAsset());
                        it.putExtra("DYNAMIC_PROPERTY", results);
                        activity.startActivityForResult(it,
                                1106);
                        break;
                }
                dialog.dismiss();
            }
        };
    }

    @Override
    protected String getValueSummary() {
        return "";
    }

    @Override
    public void setValues(Object value) {

    }

}
