/*
 * Callback that receives the tag, the caller's return code, the messages and the write result.
 */
package com.selrolix.common.nfc.write;

import android.nfc.NdefMessage;
import android.nfc.Tag;

public interface IWriteTagListener<ReturnCode>{
	public void onWriteTagResult(Tag tag, ReturnCode returnCode, NdefMessage[] msgs, WriteTagResult result);
}
