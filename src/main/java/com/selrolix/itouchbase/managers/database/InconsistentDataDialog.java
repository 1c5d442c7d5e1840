/*
 * A non-cancellable OK/Cancel dialog that tells the user the local data is inconsistent and offers
 * to reset it. Confirming marks synchronization as needed, keeps the current domain record,
 * rebuilds the database, reinserts that domain, clears the last device PIN and exits the
 * application. Cancelling only exits. The domain is read before recreateDatabase and inserted
 * after it, so the order of those calls matters.
 */
package com.selrolix.itouchbase.managers.database;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.services.synchro.SynchroService;

public class InconsistentDataDialog extends BaseAlertDialog {

    public InconsistentDataDialog() {
        super(DialogConfig.OK_CANCEL_BUTTONS);
        // The dialog is not cancellable, so it is left only through one of its two buttons.
        setCancelable(false);
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder = super.getAlertDialogBuilder();

        // The shared custom-text layout is reused as the title, with its edit field hidden so that
        // only the message label shows.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_text_dialog, null);
        View editText = dialogView.findViewById(R.id.dialog_custom_text_edittext);
        editText.setVisibility(View.GONE);

        TextView txtView = (TextView) dialogView.findViewById(R.id.dialog_custom_text_label);
        txtView.setText(getActivity().getResources().getString(R.string.inconsistentDataError));

        builder.setCustomTitle(dialogView);

        builder.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The synchro flag is set before the rebuild, so a synchronization is requested
                // for the fresh tables.
                SynchroService.markSynchroNeeded(true);
                DbDomain currentDomain = DomainManager.getDomain();
                App.getInstance().recreateDatabase();
                // The domain read before the rebuild is inserted through the DAO session obtained
                // after it.
                App.getInstance().getDaoSession().getDbDomainDao().insert(currentDomain);
                DomainManager.setLastDevicePIN(null);
                BaseActivity.exitApplication(getActivity());
            }
        });

        builder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling changes no data and only exits.
                BaseActivity.exitApplication(getActivity());
            }
        });

        return builder;
    }
}
