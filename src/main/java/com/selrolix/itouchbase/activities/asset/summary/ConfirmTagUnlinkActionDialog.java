/*
 * Asks the user to confirm unlinking an asset from its tag code and, on OK, sends that request to
 * the web API through a WebApiTask. The asset is handed in with setTarget before the dialog is
 * shown and is kept across recreation through the saved-instance bundle. The positive button
 * builds a result listener and a task, both bound to the hosting AssetActivity, and runs the task
 * with an empty BaseWebApiRequest. On a successful reply the listener reopens AssetActivity on the
 * returned asset; otherwise it shows the server's exit message as an error toast.
 */
package com.selrolix.itouchbase.activities.asset.summary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.selrolix.common.dialogs.BaseAlertDialog;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import retrofit2.Call;

public class ConfirmTagUnlinkActionDialog extends BaseAlertDialog {
    /**
     * Bundle key under which the target asset is saved and restored.
     */
    private static final String ASSET_TARGET = "ASSET_TARGET";

    /**
     * Asset whose server id is sent in the unlink call; it must be set before the OK button is
     * pressed.
     */
    Asset target;

    public ConfirmTagUnlinkActionDialog(){
        super(BaseAlertDialog.DialogConfig.OK_CANCEL_BUTTONS);

        setTitleById(R.string.confirm_tag_unlink_action);
    }

    public Asset getTarget() {
        return target;
    }

    public void setTarget(Asset target) {
        this.target = target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the target saved in onSaveInstanceState, since a recreated fragment is
            // built through the empty constructor and would otherwise have no target.
            target = (Asset) savedInstanceState.getSerializable(ASSET_TARGET);
        }
    }

    @Override
    protected AlertDialog.Builder getAlertDialogBuilder() {
        AlertDialog.Builder builder = super.getAlertDialogBuilder();
        builder.setPositiveButton(getPositiveButton(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the listener and the task cast the host activity to AssetActivity,
                        // so this dialog only works when shown from that activity.
                        SearchResponseInstanceIWebApiTaskListener webApiAsyncResult =
                                new SearchResponseInstanceIWebApiTaskListener((AssetActivity) getActivity());
                        Asset objId = target;

                        // The target's server id becomes params[0], which makeWebAPICall reads
                        // back as the asset id; the two strings are passed on as the progress and
                        // cancel messages.
                        BaseWebApiUnlinkAssetToTagcodeWebApiTask task = new BaseWebApiUnlinkAssetToTagcodeWebApiTask((AssetActivity) getActivity(),
                                webApiAsyncResult, getString(R.string.wait),
                                        getString(R.string.search_asset_request), new Object[] {objId.getServerOId()});

                        BaseWebApiRequest request = new BaseWebApiRequest();
                        task.execute(request);
                    }
                }
        );
        // The Cancel listener does nothing; the dialog closes on its own when the button is
        // pressed.
        builder.setNegativeButton(getNegativeButton(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ASSET_TARGET, target);
    }

    private class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {
        private final AssetActivity assetActivity;

        public SearchResponseInstanceIWebApiTaskListener(AssetActivity assetActivity) {
            this.assetActivity = assetActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> result) {
            if (result.isSuccess()) {
                Intent intent = new Intent(App.getInstance(), AssetActivity.class);
                // Passes the asset returned by the unlink call under the ASSET_TO_DETAIL extra,
                // then finishes this activity so the screen showing the asset before the unlink is
                // closed.
                intent.putExtra("ASSET_TO_DETAIL", result.result);

                assetActivity.startActivity(intent);
                assetActivity.finish();
            }
            else {
                ViewLib.showErrorToast(result.exitCodeMessage);
            }
        }
    }

    private class BaseWebApiUnlinkAssetToTagcodeWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>> {
        public BaseWebApiUnlinkAssetToTagcodeWebApiTask(AssetActivity assetActivity,
                                                      IWebApiTaskListener<SearchResponseInstance<Asset>> webApiTaskListener, String message,
                                                      String cancelMessage, Object[] params)
        {
            // Declares SearchResponseInstance as the reply type and forwards the messages and
            // params to WebApiTask.
            super(assetActivity, webApiTaskListener, SearchResponseInstance.class, null, message, cancelMessage, params);
        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params)
        {
            Long tagCodeId = new Long(-1);
            // When nobody is logged in, -1 is sent as the user id instead of a real server id.
            Long loggedInUserId = LoginManager.getCurrentUser() != null ? Long.valueOf(LoginManager.getCurrentUser().serverOId) : tagCodeId;

            return webApiService.UnlinkAssetToTagcode(request.getAuthInfo(), (Long) params[0], loggedInUserId);
        }
    }
}
