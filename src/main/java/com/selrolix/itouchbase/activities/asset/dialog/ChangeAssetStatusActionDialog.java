/*
 * OK/Cancel confirmation dialog for moving an asset to the status held in target. OK asks the
 * hosting AssetActivity to change the status, passing an empty string as the second argument;
 * Cancel only closes the dialog. target is written to the saved-instance bundle and read back in
 * onCreate so the choice survives recreation.
 */
package com.selrolix.itouchbase.activities.asset.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.database.enums.AssetStatus;

    public class ChangeAssetStatusActionDialog extends BaseAlertDialog{
        /**
         * Status to apply on OK, set through setTarget before showing or restored in onCreate.
         */
        AssetStatus target;
        public ChangeAssetStatusActionDialog() {
            super(DialogConfig.OK_CANCEL_BUTTONS);
        }

        public AssetStatus getTarget() {
            return target;
        }

        public void setTarget(AssetStatus target) {
            this.target = target;
        }

        @Override
        protected AlertDialog.Builder getAlertDialogBuilder() {
            AlertDialog.Builder b = super.getAlertDialogBuilder();
            b.setPositiveButton(getPositiveButton(),  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The cast requires an AssetActivity host; any other host fails with a
                    // ClassCastException when OK is pressed.
                    AssetActivity activity = (AssetActivity) getActivity();
                    activity.changeAssetStatus(target,"");
                }
            });
            b.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            });
            return b;
        }


        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable("target", target);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A target already set through setTarget wins over the saved one, which is read from
            // the bundle only while target is still null.
            if (savedInstanceState != null && target == null) {
                target = (AssetStatus) savedInstanceState.getSerializable("target");
            }
        }
    }
