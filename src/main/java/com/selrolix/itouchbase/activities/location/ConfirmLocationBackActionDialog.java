/*
 * Asks the user to confirm leaving the location definition process, using OK and Cancel buttons
 * set up through the base dialog config. OK hands control back to the hosting
 * LocationPointActivity through doOnBackPressed. Cancel only dismisses the dialog.
 */
package com.selrolix.itouchbase.activities.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.itouchbase.R;

/**
 * The dialog asked to confirm to leave location definition process
 */

public class ConfirmLocationBackActionDialog extends BaseAlertDialog {

    public ConfirmLocationBackActionDialog() {
        super(DialogConfig.OK_CANCEL_BUTTONS);
        setTitleById(R.string.confirm_location_back_action);
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder dialog = super.getAlertDialogBuilder();

        // The cast requires the host to be a LocationPointActivity; any other host activity would
        // throw ClassCastException when OK is pressed.
        dialog.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                ((LocationPointActivity) getActivity()).doOnBackPressed();
            }
        });

        dialog.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
