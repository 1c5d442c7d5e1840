/*
 * Non-cancelable dialog that lets the user either suspend or close the current ticket. Both
 * buttons follow the same path. Each builds a forced ChangeTicketStateActionDialog with the chosen
 * target status and wraps it in a LoadFailuresListener. It then starts a LoadFailuresWebApiTask
 * for the ticket shown in the hosting TicketActivity. The host must be a TicketActivity that
 * extends BaseActivity, because both handlers cast getActivity() to those types.
 */
package com.selrolix.itouchbase.activities.ticket.activityplanning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.ticket.ChangeTicketStateActionDialog;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;

public class SuspendOrCloseTicketDialog extends BaseAlertDialog {

    public SuspendOrCloseTicketDialog() {
        setCancelable(false);
        // The buttons are labelled by resource-name keys: positive means suspend and negative
        // means close.
        setPositiveButtonByName(TICKET_WORKFLOW_LABEL_SUSPEND);
        setNegativeButtonByName(TICKET_WORKFLOW_LABEL_CLOSE);
        // The negative button is enabled explicitly, so both choices are offered.
        setNegativeButtonEnabled(true);
    }

    public static final String TICKET_WORKFLOW_LABEL_SUSPEND = "ticket_workflow_label_suspend";
    public static final String TICKET_WORKFLOW_LABEL_CLOSE = "ticket_workflow_label_close";

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder = super.getAlertDialogBuilder();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_custom_text_dialog, null);
        dialogView.findViewById(R.id.dialog_custom_text_edittext).setVisibility(View.GONE);

        ((TextView) dialogView.findViewById(R.id.dialog_custom_text_label)).setText(getActivity().getResources().getString(R.string.suspend_Close_Ticket));
        builder.setCustomTitle(dialogView);
        builder.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Suspend path: a new state-change dialog is created and forced into the Suspended
                // status.
                ChangeTicketStateActionDialog changeTicketStateActionDialog = new ChangeTicketStateActionDialog();
                changeTicketStateActionDialog.setForced(true);
                changeTicketStateActionDialog.setTargetStatus(Enums.TicketStatus.Suspended);
                ActivityPlanningWDH.LoadFailuresListener listener = new ActivityPlanningWDH.LoadFailuresListener(getActivity(), changeTicketStateActionDialog, false);
                BaseWebApiRequest request = new BaseWebApiRequest();
                String wait = getActivity().getString(R.string.wait);
                String loadingMsg = getActivity().getString(R.string.loading);
                // The task params are, in this order, the ticket's server OId and the current
                // user's server OId. The user OId is null when nobody is logged in.
                TicketActivity.LoadFailuresWebApiTask task = new TicketActivity.LoadFailuresWebApiTask((BaseActivity) getActivity(), listener, wait, loadingMsg, new Object[]{((TicketActivity) getActivity()).getContentData().getServerOId(), (LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : null)});
                task.execute(request);
            }
        });

        builder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close path: unlike suspend, the dialog comes from the ActivityPlanningWDH helper
                // for the activity and is then forced to Closed.
                ChangeTicketStateActionDialog dial = ActivityPlanningWDH.getTicketClosedStateActionDialog((TicketActivity) getActivity());
                dial.setForced(true);
                dial.setTargetStatus(Enums.TicketStatus.Closed);
                // Uses the same false flag and the same request and params as the suspend path, so
                // the two paths differ only in the dialog and its target status.
                ActivityPlanningWDH.LoadFailuresListener listener = new ActivityPlanningWDH.LoadFailuresListener(getActivity(), dial, false);
                BaseWebApiRequest request = new BaseWebApiRequest();
                String wait = getActivity().getString(R.string.wait);
                String loadingMsg = getActivity().getString(R.string.loading);
                TicketActivity.LoadFailuresWebApiTask task = new TicketActivity.LoadFailuresWebApiTask((BaseActivity) getActivity(), listener, wait, loadingMsg, new Object[]{((TicketActivity) getActivity()).getContentData().getServerOId(), (LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : null)});
                task.execute(request);
            }
        });
        return builder;
    }
}
