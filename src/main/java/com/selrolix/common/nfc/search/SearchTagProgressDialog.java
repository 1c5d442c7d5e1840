/*
 * Cancelable full-screen dialog shown while the user brings an NFC tag near the device. It shows
 * an optional label that is kept across recreation through the saved instance state. When a tag is
 * read, onTagRead takes the search handler stored in the dialog's arguments, asks it for the tag
 * UID and the return code, and passes both to the listener with the tag. On dismiss it tells the
 * hosting BaseActivity to hide its NFC dialogs.
 */
package com.selrolix.common.nfc.search;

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

public class SearchTagProgressDialog extends BaseFullScreenDialog {
	private static final String SEARCH_NFC_TAG_DIALOG = "dialog_search_nfc_tag";

	/**
	 * The handler must be stored under this key before the dialog is shown, because onTagRead
	 * reads it back from here.
	 */
	public static final String TAG_HANDLER_INSTANCE = "tagHandlerClass";
	/**
	 * An empty string hides the label. The setter must not receive null, because onCreateDialog
	 * calls equals on this value.
	 */
	private String tagProgressLabel = "";
	private static final String TAG_PROGRESS_LABEL = "tagProgressLabel";

	public SearchTagProgressDialog() {
		setCancelable(true);
		setLayoutByName(SEARCH_NFC_TAG_DIALOG);
	}

	public String getTagProgressLabel() {
		return tagProgressLabel;
	}

	public void setTagProgressLabel(String tagProgressLabel) {
		this.tagProgressLabel = tagProgressLabel;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TAG_PROGRESS_LABEL, tagProgressLabel);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if(savedInstanceState != null) {
			// Restores the label after recreation. If the key is missing, the current value is
			// kept as the default.
			tagProgressLabel = savedInstanceState.getString(TAG_PROGRESS_LABEL, tagProgressLabel);
		}
		TextView textView = (TextView)dialog.findViewById(R.id.nfc_read_info);
		if(!tagProgressLabel.equals("")) {
			textView.setText(tagProgressLabel);
			textView.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE hides the text but keeps its space in the layout.
			textView.setVisibility(View.INVISIBLE);
		}
		return dialog;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTagRead(@SuppressWarnings("rawtypes") ISearchTagListener responder, Tag tag, NdefMessage[] messages) {
		ISearchTagHandler tagHandler = (ISearchTagHandler)getSafeArguments().getSerializable(SearchTagProgressDialog.TAG_HANDLER_INSTANCE);
		responder.onSearchTagResult(tagHandler.getTagUid(tag, messages), tag, tagHandler.getReturnCode());
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// getActivity can return null once the dialog is detached. In that case the callback is
		// skipped.
		BaseActivity activity = (BaseActivity)getActivity();
		if(activity != null) {
			activity.onHideNfcDialogs();
		}
	}
}
