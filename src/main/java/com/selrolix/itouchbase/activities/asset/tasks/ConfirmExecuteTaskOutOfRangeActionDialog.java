/*
 * Shows a confirm dialog telling the user a task is out of range, as a bold label with OK and
 * Cancel buttons and no visible text input. Both buttons start with do-nothing listeners; callers
 * replace them through the setters, and getAlertDialogBuilder attaches whichever listeners are set
 * when the dialog is built, so the setters must be called before that. The base text dialog's
 * onClick hook also forwards to the OK listener.
 */
package com.selrolix.itouchbase.activities.asset.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.dialogs.BaseTextDialog;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.R;

public class ConfirmExecuteTaskOutOfRangeActionDialog  extends BaseTextDialog {
    private static final String TASK_TARGET = "TASK_TARGET";
    private static final String CONFIRM_TASK_DIALOG_LAYOUT = "confirm_exec_task_dialog";
    private static final String LAYOUT = "layout";

    /**
     * Defaults to a no-op so OK works even if no caller sets a listener.
     */
    DialogInterface.OnClickListener okListener;
    DialogInterface.OnClickListener cancelListener;

    public ConfirmExecuteTaskOutOfRangeActionDialog() {
        super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);

        setTitleById(R.string.execute_activity_label);
        setLabelById(R.string.task_out_of_range);
        setShowKeyboard(false);
        setImeOptions(EditorInfo.IME_ACTION_GO);

        setCancelable(true);

        okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
    }

    @Override
    protected void configureEditText(EditText editText) {
        super.configureEditText(editText);
        // The inherited text field stays in the layout but is hidden, so the dialog shows only its
        // label.
        editText.setVisibility(View.GONE);
    }

    @Override
    protected void configureView(View newView) {
        super.configureView(newView);

        // The label is found by its resource name inside the inflated dialog view and enlarged to
        // 18sp bold so it stands out as the message.
        TextView labelView = (TextView) ResourcesLib.findViewByName(newView, "dialog_text_label");
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        labelView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    public DialogInterface.OnClickListener getOkListener() {
        return okListener;
    }

    public void setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public DialogInterface.OnClickListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder = super.getAlertDialogBuilder();
        builder.setPositiveButton(getPositiveButton(), okListener);
        builder.setNegativeButton(getNegativeButton(), cancelListener);

        return builder;
    }

    @Override
    protected void onClick(BaseActivity baseActivity, String s, View view) {
        // Forwards to the OK listener with a null dialog and a which of 0, so a listener set here
        // must not rely on either argument.
        okListener.onClick(null, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Neither listener is saved here, so a recreated dialog gets the no-op listeners from its
        // constructor.
        super.onSaveInstanceState(outState);
    }
}
