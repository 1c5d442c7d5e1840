/*
 * Starts an NFC tag search by showing a SearchTagProgressDialog with this handler stored in its
 * arguments. The request code is kept here so the dialog can return it with the result. The UID it
 * reports is the tag id in hex.
 */
package com.selrolix.common.nfc.search;

import android.nfc.NdefMessage;
import android.nfc.Tag;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.nfc.NfcLib;

import java.io.Serializable;

public class StandardNfcSearchTagHandler<T> implements ISearchTagHandler {

	private Serializable returnCode;
	private String tagProgressLabel = "";

	public void searchTag(BaseActivity caller, Serializable requestCode, String label) {
		// Set before delegating, because the two-argument overload copies the label into the
		// dialog.
		tagProgressLabel = label;
		searchTag(caller, requestCode);
	}

	@Override
	public void searchTag( BaseActivity caller, Serializable requestCode) {
		// The caller must be the listener that receives the result.
		if(!(caller instanceof ISearchTagListener)) {
			throw new RuntimeException("Activity is not an ISearchTagListener");
		}
		returnCode = requestCode;
		SearchTagProgressDialog dialog = new SearchTagProgressDialog();
		dialog.setTagProgressLabel(tagProgressLabel);
		dialog.getSafeArguments().putSerializable(SearchTagProgressDialog.TAG_HANDLER_INSTANCE, this);
		dialog.show(caller.getSupportFragmentManager(), "nfcDialog");
	}

	@Override
	public Serializable getReturnCode() {
	  return returnCode;
	}

	@Override
	public String getTagUid(Tag tag, NdefMessage[] ndefMessages) {
		// Two hex characters per id byte, with no separator.
		return NfcLib.getUid(tag.getId());
	}
}
