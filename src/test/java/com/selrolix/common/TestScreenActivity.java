package com.selrolix.common;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.os.Bundle;

import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.write.IWriteTagListener;
import com.selrolix.common.nfc.write.WriteTagResult;
import com.selrolix.itouchbase.R;

import java.io.Serializable;

/** A BaseActivity screen for the tests: it takes tags (both listeners) and keeps what reaches it. */
public class TestScreenActivity extends BaseActivity implements ISearchTagListener<Serializable>, IWriteTagListener<Serializable> {

    public String readUid;
    public Tag readTag;
    public NdefMessage[] readMessages;
    public Serializable requestCode;
    public WriteTagResult writeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onTagRead(Tag tag, NdefMessage[] messages) {
        readTag = tag;
        readMessages = messages;
        readUid = getTagUid(tag, messages);
    }

    @Override
    public void onSearchTagResult(String tagUid, Tag tag, Serializable requestCode) {
        readUid = tagUid;
        readTag = tag;
        this.requestCode = requestCode;
    }

    @Override
    public void onWriteTagResult(Tag tag, Serializable returnCode, NdefMessage[] msgs, WriteTagResult result) {
        writeResult = result;
    }

    @Override
    public void updateUI() {
    }
}
