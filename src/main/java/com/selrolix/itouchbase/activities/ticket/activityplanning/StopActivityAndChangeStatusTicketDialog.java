/*
 * Confirmation dialog that asks the user to stop running activities and suspend the ticket before
 * a state change goes ahead. Pressing OK shows the ChangeTicketStateActionDialog held by this
 * dialog, and Cancel only closes it. The held dialog is written to the saved state and read back
 * in onCreate, so a recreated instance still has it. It must be set through the setter before OK
 * is pressed.
 */
package com.selrolix.itouchbase.activities.ticket.activityplanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.ticket.ChangeTicketStateActionDialog;

public class StopActivityAndChangeStatusTicketDialog extends BaseAlertDialog {

    /**
     * Bundle key under which the follow-up dialog is saved and restored.
     */
    private static final String TARGET_DIALOG = "TARGET_DIALOG";
    private ChangeTicketStateActionDialog changeTicketStateActionDialog;


    public ChangeTicketStateActionDialog getChangeTicketStateActionDialog() {
        return changeTicketStateActionDialog;
    }

    public void setChangeTicketStateActionDialog(ChangeTicketStateActionDialog changeTicketStateActionDialog) {
        this.changeTicketStateActionDialog = changeTicketStateActionDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and the value passed to the setter is kept. After
        // recreation it is replaced by the saved copy.
        if (savedInstanceState != null) {
            changeTicketStateActionDialog = (ChangeTicketStateActionDialog) savedInstanceState.getSerializable(TARGET_DIALOG);
        }
    }

    public StopActivityAndChangeStatusTicketDialog() {
        // Not cancelable, so back or an outside touch cannot dismiss it and the user must pick OK
        // or Cancel.
        super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);
        setCancelable(false);

    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder alertDialogBuilder = super.getAlertDialogBuilder();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_custom_text_dialog, null);
        dialogView.findViewById(R.id.dialog_custom_text_edittext).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.dialog_custom_text_label)).setText(getActivity().getResources().getString(R.string.stop_activities_suspend_Ticket));
        alertDialogBuilder.setCustomTitle(dialogView);
        alertDialogBuilder.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Relies on changeTicketStateActionDialog having been set or restored, and it is
                // shown with an empty tag.
                changeTicketStateActionDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });
        alertDialogBuilder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return alertDialogBuilder;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the follow-up dialog as a Serializable so onCreate can restore it after
        // recreation.
        outState.putSerializable(TARGET_DIALOG, changeTicketStateActionDialog);
    }
}
