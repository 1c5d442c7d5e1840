/*
 * Contract for a serializable tag writer: it shows a write dialog, writes NDEF messages onto a tag
 * and returns the caller's code.
 */
package com.selrolix.common.nfc.write;

import android.nfc.NdefMessage;
import android.nfc.Tag;

import com.selrolix.common.BaseActivity;

import java.io.Serializable;

public interface IWriteTagHandler extends Serializable {
    public void writeTagDialog(BaseActivity activity, Serializable returnCode);

    public WriteTagResult writeTag(Tag nfcTag, NdefMessage[] messages);

    public Serializable getReturnCode();
}
