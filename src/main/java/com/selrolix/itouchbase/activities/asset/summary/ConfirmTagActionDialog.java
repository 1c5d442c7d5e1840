/*
 * Confirmation dialog shown before linking an NFC tag to an asset. The caller sets the target
 * asset, the new tag code and the tag that was read, and all three are saved and restored across
 * recreation. On OK, the asset id and tag code are stored on the AssetActivity. Then either an NFC
 * write dialog is started or, if the read tag is locked, the activity's write-result callback is
 * called directly without writing.
 */
package com.selrolix.itouchbase.activities.asset.summary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.nfc.Tag;
import android.os.Bundle;

import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.nfc.write.StandardNfcWriteTagHandler;
import com.selrolix.common.nfc.write.WriteTagResult;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.tag.YouTouchTagLib;
import com.selrolix.itouchbase.youtouch.TagActions;

public class ConfirmTagActionDialog extends BaseAlertDialog {

    private static final String ASSET_TARGET = "ASSET_TARGET";
    private static final String NEW_TAG = "NEW_TAG";
    private static final String TAG_READ = "TAG_READ";


    /**
     * Set by the caller before the dialog is shown; the OK handler reads all three.
     */
    Asset target;
    String newTag;
    Tag tagRead;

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

    public ConfirmTagActionDialog() {
        super(DialogConfig.OK_CANCEL_BUTTONS);

        setTitleById(R.string.confirm_tag_action);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            target = (Asset) savedInstanceState.getSerializable(ASSET_TARGET);
            // The tag code is stored with putSerializable, so it is read back the same way and
            // cast to String.
            newTag = (String)savedInstanceState.getSerializable(NEW_TAG);
            tagRead = (Tag)savedInstanceState.getParcelable(TAG_READ);

        }
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder alertDialogBuilder = super.getAlertDialogBuilder();

        alertDialogBuilder.setPositiveButton(getPositiveButton(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The link target is stored on the activity before either branch runs, so both the
                // write path and the direct callback can read it; the lock state picks the branch.
                boolean tagLocked = YouTouchTagLib.isTagLocked(tagRead);

                ((AssetActivity)getActivity()).setLinkAssetServerOId((Long)target.getServerOId());
                ((AssetActivity)getActivity()).setLinkTagCode((String)newTag);


                // For an unlocked tag a new write dialog is opened on the activity with the
                // associate action. For a locked tag, onWriteTagResult receives the read tag and a
                // WriteTagResult built here.
                if (!tagLocked) {
                    StandardNfcWriteTagHandler<AssetActivity> nfcWriteTagHandler = new StandardNfcWriteTagHandler<>();
                    nfcWriteTagHandler.writeTagDialog((AssetActivity)getActivity(), TagActions.AssetActivity_AssociateTagToAsset);
                }
                else{


                    ((AssetActivity)getActivity()).onWriteTagResult(tagRead, null, null,new WriteTagResult(0,null));
                }


            }
        });

        // Cancel does nothing beyond the dialog's own dismissal.
        alertDialogBuilder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });




        return alertDialogBuilder;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Tag is stored as a Parcelable, next to the two serializable fields.
        outState.putSerializable(ASSET_TARGET, target);
        outState.putSerializable(NEW_TAG, newTag);
        outState.putParcelable(TAG_READ, tagRead);

    }

}
