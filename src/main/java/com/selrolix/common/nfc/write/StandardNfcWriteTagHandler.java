package com.selrolix.common.nfc.write;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.util.Log;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.nfc.NfcLib;
import com.selrolix.common.nfc.WriteNdefMessageException;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.tag.AnalyzeTagResult;
import com.selrolix.itouchbase.tag.YouTouchTagLib;

import java.io.Serializable;

/**
 * Shows the tag writing dialog and writes the organization data onto NFC tags
 */
public class StandardNfcWriteTagHandler<T> implements IWriteTagHandler {
    /**
     * An empty label makes the dialog hide its progress text.
     */
    private String tagProgressLabel = "";
    private Serializable returnCode;

    /**
     * Default constructor
     */
    public StandardNfcWriteTagHandler() {
    }

    /**
     * The label is stored before opening so the dialog shows it; it is also kept for later calls
     * that pass no label.
     */
    public void writeTagDialog(BaseActivity activity, Serializable returnCode, String tagProgressLabel) {
        this.tagProgressLabel = tagProgressLabel;
        writeTagDialog(activity, returnCode);
    }

    /*
     * Creates the dialog able to write a tag
     */
    public void writeTagDialog(BaseActivity activity, Serializable returnCode) {
        // The activity must be the listener that receives the result.
        if (!(activity instanceof IWriteTagListener)) {
            throw new RuntimeException("Activity is not an IWriteTagListener");
        }

        this.returnCode = returnCode;

        WriteTagProgressDialog dialog = new WriteTagProgressDialog();
        dialog.setTagProgressLabel(this.tagProgressLabel);
        // The handler itself goes into the arguments, so the dialog can call writeTag even after
        // it is recreated.
        dialog.getSafeArguments().putSerializable(WriteTagProgressDialog.WRITE_TAG_HANDLER_INSTANCE, this);

        dialog.show(activity.getSupportFragmentManager(), "nfcDialog");
    }

    /**
     * Writes the organization data onto the tag, falling back to the short
     * format when the message is too large
     */
    public WriteTagResult writeTag(Tag tag, NdefMessage[] msgs) {
        // MIFARE Classic tags are not written; they are reported as SUCCESS with no analysis.
        if(NfcLib.verifyTechs(tag, NfcLib.TECH_MIFARE_CLASSIC))
            return new WriteTagResult(WriteTagResult.SUCCESS, null);

        // Retrieve basic information about the organization associated to the domain.
        DbDomain dbDomain = DomainManager.getDomain();

        // Unique code associated to this organization
        String organizationGuid = dbDomain.getOrganizationGuid();

        // Tag UID
        String sQrCode = NfcLib.getUid(tag.getId());

        // Read tag locking mode
        boolean lockingMode = App.getInstance().getMetaData().getBoolean("tag_LockingMode", dbDomain.getTagLockingMode());

        AnalyzeTagResult writeTagResult;
        try {
            writeTagResult = YouTouchTagLib.writeTag(tag, organizationGuid, null, sQrCode, null, lockingMode, null);
        } catch (WriteNdefMessageException e) {
            Log.e("A2W", e.getMessage(), e);

            // Only an error whose message contains "large" triggers a retry in the short format,
            // which uses the organization code instead of the GUID. Any other error, or a failed
            // retry, returns FAILURE with no analysis.
            if (e.getMessage().contains("large")) {
                try {
                    writeTagResult = YouTouchTagLib.writeShortTag(tag, dbDomain.getOrganizationCode(), null, sQrCode, null, lockingMode, null);
                } catch (WriteNdefMessageException w) {
                    Log.e("A2W", w.getMessage(), w);
                    return new WriteTagResult(WriteTagResult.FAILURE, null);
                }
            } else
                return new WriteTagResult(WriteTagResult.FAILURE, null);
        }

        return new WriteTagResult(WriteTagResult.SUCCESS, writeTagResult);
    }

    public Serializable getReturnCode() {
        return returnCode;
    }
}
