/*
 * Asks the user to confirm leaving the app with a cancelable OK/Cancel dialog whose text sits in a
 * custom title built from a shared text layout. OK shows a waiting progress dialog and then asks
 * the hosting MainActivity to exit the application. Cancel closes the dialog and does nothing
 * else.
 */
package com.selrolix.itouchbase.activities.mainActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.dialogs.BaseProgressDialog;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.ticket.ChangeTicketStateActionDialog;

public class ExitAppDialog extends BaseAlertDialog {

    /**
     * Initializes an instance of ExitAppDialog.
     */
    public ExitAppDialog() {
        super(DialogConfig.OK_CANCEL_BUTTONS);
        setCancelable(true);
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder = super.getAlertDialogBuilder();

        View ll = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_text_dialog, null);
        // The shared layout also holds an edit field; hiding it with GONE leaves only the label,
        // so the layout serves as a plain message.
        ll.findViewById(R.id.dialog_custom_text_edittext).setVisibility(View.GONE);
        TextView labelTextView = (TextView) ll.findViewById(R.id.dialog_custom_text_label);
        labelTextView.setText(getActivity().getResources().getString(R.string.main_exitApp));

        builder.setCustomTitle(ll);

        final ChangeTicketStateActionDialog changeTicketStateActionDialog = new ChangeTicketStateActionDialog();

        // set the listeners to the new buttons
        builder.setPositiveButton(getPositiveButton(), (dialog, which) -> {
            // The progress dialog is shown before exitApplication is called, so a waiting message
            // is on screen while the exit runs; it is added with an empty tag.
            BaseProgressDialog baseProgressDialog = new BaseProgressDialog();
            baseProgressDialog.setIconByName("ic_sync");
            baseProgressDialog.setTitle(getString(R.string.wait));
            baseProgressDialog.setMessage(getString(R.string.main_exiting));
            baseProgressDialog.show(getFragmentManager(), "");

            ((MainActivity) getActivity()).exitApplication(getContext());
        });
        builder.setNegativeButton(getNegativeButton(), (dialog, which) -> {
        });

        return builder;
    }


}
