package com.selrolix.common.nfc.write;

import android.nfc.NdefMessage;
import android.nfc.Tag;

import com.selrolix.common.BaseActivity;

import java.io.Serializable;

/**
 * Extends Serializable because the handler is stored in the dialog's arguments bundle and read
 * back from there.
 */
public interface IWriteTagHandler<ReturnCode, callerActivity extends BaseActivity & IWriteTagListener<ReturnCode>> extends Serializable {
    public void writeTagDialog(callerActivity activity, ReturnCode returnCode);

    public WriteTagResult writeTag(Tag nfcTag, NdefMessage[] messages);

    public ReturnCode getReturnCode();
}
