/*
 * A text-entry dialog that sets the asset in the hosting asset screen to out of service. The typed
 * note is passed along as the reason for the status change.
 */
package com.selrolix.common.dialogs;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selrolix.common.BaseActivity;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.database.enums.AssetStatus;

public class OutOfOrderNoteDialog extends BaseTextDialog {

	public OutOfOrderNoteDialog() {
		super(BaseAlertDialog.DialogConfig.OK_BUTTON);
		setTitleById(R.string.outoforder_asset);
		setLabelById(R.string.confirm_outoforder_asset);
		setShowKeyboard(true);
		setImeOptions(EditorInfo.IME_ACTION_GO);
		setCancelable(true);
	}

	@Override
	protected void configureEditText(EditText et) {
		et.setInputType(InputType.TYPE_CLASS_TEXT);
		// Multi-line text is allowed, so the note can span several lines even though the IME
		// action is Go.
		et.setSingleLine(false);
	}

	@Override
	protected void onClick(BaseActivity activity, String value, View buttonView) {
		// A null or empty note falls back to the outoforder_asset_note string, so a status change
		// is made on both branches. The host activity is cast to AssetActivity.
		if (value != null && !value.equals("")){
			((AssetActivity)getActivity()).changeAssetStatus(AssetStatus.OutOfService, value);
		} else {
			((AssetActivity)getActivity()).changeAssetStatus(AssetStatus.OutOfService, activity.getString(R.string.outoforder_asset_note));
		}
	}
}
