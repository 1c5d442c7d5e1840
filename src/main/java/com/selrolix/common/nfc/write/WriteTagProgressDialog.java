/*
 * Full-screen, cancelable dialog shown while waiting for a tag to write. It takes the write
 * handler that was serialized into its arguments under WRITE_TAG_HANDLER_INSTANCE, runs the write,
 * and passes the outcome to the calling activity. A handler must be stored in the arguments before
 * onWriteTag is called. The progress label survives recreation through the saved instance state,
 * and dismissing the dialog tells the activity to hide its NFC dialogs.
 */
package com.selrolix.common.nfc.write;

import android.app.Dialog;
import android.content.DialogInterface;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.dialogs.BaseFullScreenDialog;
import com.selrolix.itouchbase.R;

public class WriteTagProgressDialog extends BaseFullScreenDialog {
    public final static String WRITE_TAG_HANDLER_INSTANCE = "writeTagHandlerClass";
    private static final String SEARCH_NFC_TAG_DIALOG = "dialog_search_nfc_tag";
    private String tagProgressLabel = "";
    private static final String TAG_PROGRESS_LABEL = "tagProgressLabel";

    /**
     * Constructor
     */
    public WriteTagProgressDialog() {
        setCancelable(true);
        setLayoutByName(SEARCH_NFC_TAG_DIALOG);
    }

    public String getTagProgressLabel() {
		return tagProgressLabel;
	}
	public void setTagProgressLabel(String tagProgressLabel) {
		this.tagProgressLabel = tagProgressLabel;
	}

	/*
    * Creates the dialog able to write a tag
    */
    @SuppressWarnings("unchecked")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the field is back to its initial empty value, so the saved label is
            // restored here, with the current value as the fallback.
            this.tagProgressLabel = savedInstanceState.getString(TAG_PROGRESS_LABEL, this.tagProgressLabel);
        }

		//	Shows the progress label, if any
		TextView nfcReadInfo = (TextView)dialog.findViewById(R.id.nfc_read_info);
		// An empty label hides the info text but keeps its space, because it uses INVISIBLE rather
		// than GONE.
		if(!this.tagProgressLabel.equals("")) {
			nfcReadInfo.setText(this.tagProgressLabel);
			nfcReadInfo.setVisibility(View.VISIBLE);
		}
		else{
			nfcReadInfo.setVisibility(View.INVISIBLE);
		}

        return dialog;
    }

    public void onWriteTag(IWriteTagListener callerActivity, Tag tag, NdefMessage[] msgs) {
        IWriteTagHandler writeTagHandlerClass = (IWriteTagHandler) getSafeArguments().getSerializable(WRITE_TAG_HANDLER_INSTANCE);
        WriteTagResult result = writeTagHandlerClass.writeTag(tag, msgs);
        // The handler's stored return code is echoed back with the result, so the listener gets
        // the same code it passed to writeTagDialog.
        callerActivity.onWriteTagResult(tag, writeTagHandlerClass.getReturnCode(), msgs, result);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TAG_PROGRESS_LABEL, this.tagProgressLabel);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    	// getActivity returns null once the fragment is detached, so the callback is guarded.
    	BaseActivity activity = (BaseActivity) getActivity();
    	if(activity != null)
    		activity.onHideNfcDialogs();
    }
}
