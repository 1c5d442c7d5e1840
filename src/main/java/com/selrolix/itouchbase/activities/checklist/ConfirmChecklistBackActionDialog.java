/*
 * Dialog with OK and Cancel buttons that asks a ChecklistActivity host to confirm a back action.
 * OK tells the host the back press is confirmed and then clears its started-fill flag. Cancel only
 * closes the dialog. The caller can also hand in an asset, a tag string and an NFC Tag, which are
 * written to the saved-state bundle and restored in onCreate when the dialog is recreated.
 */
package com.selrolix.itouchbase.activities.checklist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.nfc.Tag;
import android.os.Bundle;

import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.assets.Asset;

public class ConfirmChecklistBackActionDialog extends BaseAlertDialog {
    /**
     * Bundle keys, which must match between onSaveInstanceState and onCreate.
     */
    private static final String ASSET_TARGET = "ASSET_TARGET";
    private static final String NEW_TAG = "NEW_TAG";
    private static final String TAG_READ = "TAG_READ";
    /**
     * Caller-supplied values that are kept only so they survive recreation; the dialog's own
     * buttons never read them.
     */
    Asset target = null;
    String newTag = null;
    Tag tagRead = null;

    public ConfirmChecklistBackActionDialog() {
        super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);
        setTitleById(R.string.confirm_checlist_back_action);
    }

    public Asset getTarget() {
        return target;
    }

    public void setTarget(Asset target) {
        this.target = target;
    }

    public String getNewTag() {
        return newTag;
    }

    public void setNewTag(String newTag) {
        this.newTag = newTag;
    }

    public Tag getTagRead() {
        return tagRead;
    }

    public void setTagRead(Tag tagRead) {
        this.tagRead = tagRead;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means this is a first creation, so the values set through the setters are
        // kept; otherwise the bundle values replace them.
        if(savedInstanceState != null){
            target = (Asset) savedInstanceState.getSerializable(ASSET_TARGET);
            newTag = (String) savedInstanceState.getSerializable(NEW_TAG);
            // The Tag is stored as a Parcelable, unlike the two Serializable entries, and comes
            // back null if null was saved.
            tagRead = (Tag) savedInstanceState.getParcelable(TAG_READ);
        }
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder alertDialogBuilder = super.getAlertDialogBuilder();
        // The host activity must be a ChecklistActivity or the casts throw ClassCastException;
        // backPressConfirmed runs before the started-fill flag is reset.
        alertDialogBuilder.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((ChecklistActivity) getActivity()).backPressConfirmed();
                ((ChecklistActivity) getActivity()).setStartedFill(false);
            }});
            // The empty listener still makes the button appear; AlertDialog dismisses itself after
            // any button click.
            alertDialogBuilder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }});
        return alertDialogBuilder;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Null values are written as they are and are restored as null.
        savedInstanceState.putSerializable(ASSET_TARGET, target);
        savedInstanceState.putSerializable(NEW_TAG, newTag);
        savedInstanceState.putParcelable(TAG_READ, tagRead);
    }
}
