/*
 * Runs the asset screen of the work area. On start it picks one of four paths: it builds a new
 * asset around an unrecognized tag UID, shows an asset passed in the intent, fetches an asset by
 * server OId, or opens an empty search form. Each server action is a WebApiTask subclass paired
 * with a listener that handles the response, and several successful responses relaunch this
 * activity with the updated asset and finish the current instance. NFC results arrive through
 * onSearchTagResult and onWriteTagResult, and child screens report back through onActivityResult,
 * keyed by request code. Between onPause and onResume the asset is serialized to a private file
 * named by a random UUID and contentData is set to null; getContentData and restoreContentData
 * read it back from that file.
 */
package com.selrolix.itouchbase.activities.asset;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.common.nfc.write.IWriteTagListener;
import com.selrolix.common.nfc.write.WriteTagResult;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.summary.AssetInnerDetailFragment;
import com.selrolix.itouchbase.activities.asset.summary.ConfirmTagActionDialog;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.sequence.SequenceActivity;
import com.selrolix.itouchbase.activities.ticket.TicketInnerDetailFragment;
import com.selrolix.itouchbase.database.DbLiteActivity;
import com.selrolix.itouchbase.database.DbLiteActivityDao;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.enums.AssetStatus;
import com.selrolix.itouchbase.database.enums.FileType;
import com.selrolix.itouchbase.database.enums.TagOrientation;
import com.selrolix.itouchbase.formsObjects.GpsLocation;
import com.selrolix.itouchbase.formsObjects.NavigationTag;
import com.selrolix.itouchbase.formsObjects.SearchableByTag;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.checklists.OperatorActivity;
import com.selrolix.itouchbase.formsObjects.sequences.TaskPlanSequenced;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.tag.YouTouchTagLib;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.pojo.JSDbAttachment;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.LinkAssetToPhotoRequest;
import com.selrolix.itouchbase.webapi.request.SaveLocationRequest;
import com.selrolix.itouchbase.webapi.request.SavePositionRequest;
import com.selrolix.itouchbase.webapi.request.SearchAssetRequest;
import com.selrolix.itouchbase.webapi.request.TaskOperatorActionRequest;
import com.selrolix.itouchbase.webapi.response.ExitCodes;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;

/**
 * The type arguments bind the generic work area to Asset items with SearchAssetRequest as the
 * search bean, and the two tag listener interfaces route NFC read and write results for TagActions
 * to this activity.
 */
public final class AssetActivity extends WorkareaActivity<Asset, SearchAssetRequest>
        implements Serializable, IWriteTagListener<TagActions>, ISearchTagListener<TagActions> {

    public static final String NAME = "asset";
    /**
     * Intent extra key carrying a full Asset: init shows it directly, and the response listeners
     * use it when they relaunch this activity with a fresh asset.
     */
    public static final String ASSET_TO_DETAIL = "ASSET_TO_DETAIL";
    /**
     * Intent extra key carrying only a server OId (Long); init then fetches the asset
     * asynchronously before showing its detail.
     */
    public static final String ID_ASSET_TO_DETAIL = "ID_ASSET_TO_DETAIL";
    /**
     * Result extra holding the updated asset, read for request codes 1021, 2408 and TASKLIST_CODE.
     */
    public static final String UPDATED_OBJECT = "UPDATED_OBJECT";
    public static final String UPDATED_OBJECT_OID = "UPDATED_OBJECT_OID";
    /**
     * Bundle key under which currentTask is written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String CURRENT_TASK = "CURRENT_TASK";

    /**
     * Asset OId that onWriteTagResult links on the server once a tag write succeeds; it must be
     * set before the write result arrives, otherwise no link request is sent.
     */
    private Long linkAssetServerOId;
    /**
     * Tag code sent with linkAssetServerOId in the link request; it has the same precondition as
     * that field.
     */
    private String linkTagCode;
    /**
     * Request code whose result carries a chosen asset under SELECTED_OBJECT, which becomes the
     * target of a ConfirmTagActionDialog.
     */
    public static final int REQUEST_CODE_TAG_ASSET = 1018;
    /**
     * Request code used to start ChecklistActivity from createItemListenerTask; on RESULT_OK the
     * returned asset replaces the content data.
     */
    public static final int TASKLIST_CODE = 1019;

    /**
     * Extra key for the NavigationTag that goes with an UNRECOGNIZED_TAG UID; when it is absent,
     * init builds a tag holding just the UID.
     */
    public static final String NAVIGATION_TAG = "NAVIGATION_TAG";
    /**
     * Extra key for a tag UID that has no asset yet; init gives it precedence over every other
     * start extra and builds an Uninitialized asset around it.
     */
    public static final String UNRECOGNIZED_TAG = "UNRECOGNIZED_TAG";
    /**
     * Result extra holding the Ticket returned under request code 1050.
     */
    public static final String UPDATED_TICKET = "UPDATED_TICKET";

    /**
     * Set to true when the search by OId succeeds with the ContractNotFound exit code; read back
     * through isNoContractOperator.
     */
    private boolean noContractOperator = false;
    private boolean onlyInRangeTask = true;
    private boolean onlyInRangeSequence = true;
    /**
     * Task the operator is starting or stopping; onSearchTagResult passes it on when a tag read is
     * for starting or stopping an activity, so it must be set before that read, and it survives
     * recreation through CURRENT_TASK.
     */
    private Task currentTask;

    ///////////////////////////////////////////////////////////////////START INNER CLASSES

    public boolean isOnlyInRangeTask() {
        return onlyInRangeTask;
    }

    public void setOnlyInRangeTask(boolean onlyInRangeTask) {
        this.onlyInRangeTask = onlyInRangeTask;
    }

    public boolean isOnlyInRangeSequence() {
        return onlyInRangeSequence;
    }

    public void setOnlyInRangeSequence(boolean onlyInRangeSequence) {
        this.onlyInRangeSequence = onlyInRangeSequence;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(Task currentTask) {
        this.currentTask = currentTask;
    }

    @Override
    public Asset getContentData() {
        // onPause serializes the asset and clears the field, so a null here means the asset may
        // still be waiting in the temporary file; it is read back before returning. The method can
        // still return null if no file is pending.
        if (super.getContentData() == null) {
            restoreContentData();
        }
        return super.getContentData();
    }

    /**
     * Fetches one asset by its server OId. extraData[0] must be a Long, and the operator sent is
     * the logged-in user's server OId.
     */
    public static class BaseWebApiSearchAssetByOIdWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>> {
        public BaseWebApiSearchAssetByOIdWebApiTask(BaseActivity context, IWebApiTaskListener<SearchResponseInstance<Asset>> callback, String message, String requestKey, Object[] mExtraData) {
            super(context, callback, SearchResponseInstance.class, null, message, requestKey, mExtraData);
        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService service, BaseWebApiRequest parameter, Object[] extraData) {
            // When nobody is logged in, -1 is sent as the operator OId.
            Long operatorServerOId = LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : new Long(-1);
            Call<SearchResponseInstance<Asset>> call = service.SearchAssetByServerOId(parameter.getAuthInfo(), (Long) extraData[0], //get the assetServerOId
                    operatorServerOId);

            return call;
        }
    }

    /**
     * Declared non-static because it calls getWorkareaDetailFragment, getContentData and
     * startActivityForResult on the enclosing activity. It is shared by the task-plan and task
     * sequence lookups.
     */
    private class SearchSequenceTaskPlanResponseListener implements IWebApiTaskListener<SearchResponseInstance<TaskPlanSequenced>> {
        private final Task currentItem;

        public SearchSequenceTaskPlanResponseListener(Task currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        public void onResult(SearchResponseInstance<TaskPlanSequenced> searchResponse) {
            if (searchResponse.isSuccess()) {

                // The cast expects the detail fragment to be an AssetDetailFragment; the current
                // pager item is set again before another activity is started on top.
                AssetDetailFragment assetDetailFragment = (AssetDetailFragment) getWorkareaDetailFragment();
                assetDetailFragment.setCurrentViewPagerItem(assetDetailFragment.getCurrentViewPagerItem());

                Intent sequence = new Intent(App.getInstance(), SequenceActivity.class);
                TaskPlanSequenced result = searchResponse.result;
                // A positive current task from the server replaces the OId of the selected task,
                // so SELECTED_TASK_SEQUENCE carries that task. A value of zero or below leaves the
                // task the user picked unchanged.
                long currentTaskSequence = result.getCurrentTaskSequence();
                if (currentTaskSequence > 0)
                    currentItem.setServerOId(currentTaskSequence);

                sequence.putExtra("TASK_SEQUENCE_TYPE", result);
                sequence.putExtra("SELECTED_TASK_SEQUENCE", currentItem);
                sequence.putExtra("CALLING_ASSET_OID", getContentData().getServerOId());


                // Request code 1021 returns to onActivityResult, where the asset under
                // UPDATED_OBJECT replaces the content data.
                startActivityForResult(sequence, 1021);
            } else ViewLib.showErrorToast(searchResponse.exitCodeMessage);
        }
    }

    /**
     * Links a stored picture to an asset. The operator OId is written into the request object
     * rather than passed as a separate call argument, and it is -1 when nobody is logged in.
     */
    private static class BaseWebApiLinkAssetToPhotoResponseInstanceWebApiTask
            extends WebApiTask<LinkAssetToPhotoRequest, SearchResponseInstance<Asset>> {

        public BaseWebApiLinkAssetToPhotoResponseInstanceWebApiTask(AssetActivity context, IWebApiTaskListener<SearchResponseInstance<Asset>> callback, String message, String requestKey) {
            super(context, callback, SearchResponseInstance.class, null, message, requestKey);
        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService service, LinkAssetToPhotoRequest parameter, Object[] extraData) {
            Long operatorServerOId = LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : new Long(-1);
            parameter.setOperatorServerOId(operatorServerOId);

            Call<SearchResponseInstance<Asset>> call = service.LinkAssetToPhoto(parameter);

            return call;
        }
    }

    /**
     * Hands a successful asset search to the base class's summaries handling; on failure it shows
     * the server's exit message as an error toast.
     */
    private static class SearchResponseListIWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<Asset>> {
        private final AssetActivity assetActivity;

        public SearchResponseListIWebApiTaskListener(AssetActivity assetActivity) {
            this.assetActivity = assetActivity;
        }

        @Override
        public void onResult(SearchResponseList<Asset> searchResponse) {
            if (searchResponse.isSuccess()) {
                // The wrapper exposes the response's results list through the
                // SearchSummariesResult interface that onSearchSummariesResult expects.
                assetActivity.onSearchSummariesResult(new AssetSearchSummariesResult(searchResponse));
            } else {
                ViewLib.showErrorToast(searchResponse.exitCodeMessage);
            }
        }
    }

    /**
     * extraData holds, in order, the asset OId (Long), the new AssetStatus and the notes String;
     * changeAssetStatus builds it in that order.
     */
    private static class ChangeAssetStatusWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>> {
        public ChangeAssetStatusWebApiTask(final AssetActivity context, IWebApiTaskListener<SearchResponseInstance<Asset>> callback, String message, String requestKey, Object[] mExtraData) {
            super(context, callback, SearchResponseInstance.class, null, message, requestKey, mExtraData);
        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService service, BaseWebApiRequest parameter, Object[] extraData) {
            Long operatorServerOId = LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : new Long(-1);
            Call<SearchResponseInstance<Asset>> call = service.ChangeAssetStatus(parameter.getAuthInfo(), //authInfo
                    (Long) extraData[0], //assetServerOId
                    operatorServerOId, //operator
                    (AssetStatus) extraData[1], //status
                    (String) extraData[2]); //notes
            return call;
        }
    }

    /**
     * On success it relaunches this activity with the updated asset and finishes the current one.
     * A NotExistingRecord failure shows the server message as an error toast, and any other
     * failure shows it as a long toast.
     */
    private static class ChangeAssetStatusWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {

        private final AssetActivity assetActivity;

        public ChangeAssetStatusWebApiTaskListener(AssetActivity assetActivity) {
            this.assetActivity = assetActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> searchResponse) {
            if (searchResponse.isSuccess()) {
                // A new instance is started rather than the content being updated in place, so
                // that instance's init shows the returned asset through ASSET_TO_DETAIL.
                Intent intent = new Intent(App.getInstance(), AssetActivity.class);
                intent.putExtra(ASSET_TO_DETAIL, searchResponse.result);
                ViewLib.showInfoToast(assetActivity.getString(R.string.operation_done));
                assetActivity.startActivity(intent);
                assetActivity.finish();
            } else if (searchResponse.exitCode.equals(ExitCodes.NotExistingRecord)) ViewLib.showErrorToast(searchResponse.exitCodeMessage);
            else ViewLib.showLongToast(searchResponse.exitCodeMessage);
        }
    }

    /**
     * Result handler for the asset-by-OId search started from init and onItemClick; it stores the
     * asset and shows the detail fragment.
     */
    public static class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {

        private final AssetActivity assetActivity;

        public SearchResponseInstanceIWebApiTaskListener(AssetActivity assetActivity) {
            this.assetActivity = assetActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> searchResponse) {
            if (searchResponse.isSuccess()) {

                assetActivity.invalidateOptionsMenu();

                Asset asset = searchResponse.result;
                assetActivity.setContentData(asset);

                assetActivity.showDetailFragment();
                // This check only runs after isSuccess has passed, so a ContractNotFound exit code
                // still counts as success here; it only marks the operator as having no contract.
                if (searchResponse.exitCode == ExitCodes.ContractNotFound)
                    assetActivity.setNoContractOperator(true);

                // Any additional info message from the server is shown as an info toast after the
                // detail is already displayed.
                if (searchResponse.isSuccessWithAdditionalInfoMessage()) {
                    ViewLib.showInfoToast(searchResponse.exitCodeMessage);
                }
            }else
                ViewLib.showErrorToast(searchResponse.exitCodeMessage);

        }
    }

    /**
     * Saves a chosen location on a navigation tag. onActivityResult uses it for request code 1020
     * when the asset is still Uninitialized; the request is passed through unchanged.
     */
    protected static class LocationTagWebApiResponseWebApiTask extends WebApiTask<SaveLocationRequest, SearchResponseInstance<NavigationTag>> {

        final BaseActivity activity;

        public LocationTagWebApiResponseWebApiTask(BaseActivity context, IWebApiTaskListener<SearchResponseInstance<NavigationTag>> pCallback, String message, String requestKey, Object[] mExtraData) {
            super(context, pCallback, SearchResponseInstance.class, null, message, requestKey, mExtraData);
            activity = context;

        }

        @Override
        public Call<SearchResponseInstance<NavigationTag>> makeWebAPICall(WebApiService service, SaveLocationRequest parameter, Object[] extraData) {
            Call<SearchResponseInstance<NavigationTag>> call = service.AssignLocationToTag(parameter);

            return call;
        }

    }

    /**
     * On success it relaunches with UNRECOGNIZED_TAG and the saved NavigationTag, so init of the
     * new instance rebuilds the Uninitialized asset around the tag, now with its location.
     */
    protected static class SavePositionTagResponseTaskListener implements IWebApiTaskListener<SearchResponseInstance<NavigationTag>> {

        AssetActivity activity;

        public SavePositionTagResponseTaskListener(AssetActivity actyvity) {
            activity = actyvity;
        }

        @Override
        public void onResult(SearchResponseInstance<NavigationTag> searchResponse) {
            if (searchResponse.isSuccess()) {

                Toast.makeText(activity, activity.getResources().getString(R.string.location_saved_message), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(App.getInstance(), AssetActivity.class);
                intent.putExtra(UNRECOGNIZED_TAG, searchResponse.result.getTagUUID());
                intent.putExtra(NAVIGATION_TAG, searchResponse.result);
                activity.startActivity(intent);
                activity.finish();

            } else
                ViewLib.showErrorToast(searchResponse.exitCodeMessage);
        }
    }

    /**
     * Saves a chosen location on an existing asset identified by server OId; it is the
     * non-Uninitialized branch of request code 1020.
     */
    protected static class LocationWebApiResponseWebApiTask extends WebApiTask<SaveLocationRequest, SearchResponseInstance<Asset>> {

        final BaseActivity activity;

        public LocationWebApiResponseWebApiTask(BaseActivity context, IWebApiTaskListener<SearchResponseInstance<Asset>> pCallback, String message, String requestKey, Object[] mExtraData) {
            super(context, pCallback, SearchResponseInstance.class, null, message, requestKey, mExtraData);
            activity = context;

        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService service, SaveLocationRequest parameter, Object[] extraData) {
            Call<SearchResponseInstance<Asset>> call = service.AssignLocationToAsset(parameter);

            return call;
        }

    }

    /**
     * On success it relaunches with the updated asset, which carries the saved location, and
     * finishes the current instance.
     */
    protected static class SavePositionResponseTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {

        AssetActivity activity;

        public SavePositionResponseTaskListener(AssetActivity actyvity) {
            activity = actyvity;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> searchResponse) {
            if (searchResponse.isSuccess()) {

                Toast.makeText(activity, activity.getResources().getString(R.string.location_saved_message), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(App.getInstance(), AssetActivity.class);
                intent.putExtra(ASSET_TO_DETAIL, searchResponse.result);
                activity.startActivity(intent);
                activity.finish();

            } else
                ViewLib.showErrorToast(searchResponse.exitCodeMessage);
        }

    }

    /**
     * extraData holds the asset OId (Long) and the tag code (String), in that order, as built by
     * onWriteTagResult.
     */
    private static class BaseWebApiLinkTagToAssetResponseInstanceWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>> {
        public BaseWebApiLinkTagToAssetResponseInstanceWebApiTask(AssetActivity context, IWebApiTaskListener<SearchResponseInstance<Asset>> callback, String message, String requestKey, Object[] mExtraData) {
            super(context, callback, SearchResponseInstance.class, null, message, requestKey, mExtraData);
        }

        @Override
        public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService service, BaseWebApiRequest parameter, Object[] extraData) {
            Long operatorServerOId = LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : new Long(-1);
            Call<SearchResponseInstance<Asset>> call = service.LinkAssetToTagcode(parameter.getAuthInfo(), (Long) extraData[0], (String) extraData[1], operatorServerOId);
            return call;
        }
    }

    /**
     * Keeps the written Tag so the success toast can say whether the tag is locked.
     */
    private static class SearchResponseLinkAssetIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {

        private final AssetActivity assetActivity;
        Tag tag;

        public SearchResponseLinkAssetIWebApiTaskListener(AssetActivity assetActivity, Tag tag) {
            this.assetActivity = assetActivity;
            this.tag = tag;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> searchResponse) {
            // ExistingRecord is treated like success: the tag already linked to this asset still
            // relaunches the detail with the returned asset.
            if (searchResponse.isSuccess() || searchResponse.exitCode.equals(ExitCodes.ExistingRecord)) {

                Intent intent = new Intent(App.getInstance(), AssetActivity.class);
                intent.putExtra(ASSET_TO_DETAIL, searchResponse.result);
                if (YouTouchTagLib.isTagLocked(tag)) {
                    Toast.makeText(assetActivity, assetActivity.getResources().getString(R.string.associated_with_locked_tag), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(assetActivity, R.string.linkTagOK, Toast.LENGTH_LONG).show();
                }
                assetActivity.startActivity(intent);
                assetActivity.finish();

            } else {
                // A NotExistingRecord failure shows the server's message; any other failure shows
                // a generic asset request error.
                if (searchResponse.exitCode.equals(ExitCodes.NotExistingRecord))
                    ViewLib.showErrorToast(searchResponse.exitCodeMessage);
                else {
                    ViewLib.showLongToast(assetActivity.getString(R.string.error_asset_request));
                }
            }
        }
    }

    /**
     * Handles the photo link response the same way the tag link response is handled: success or
     * ExistingRecord relaunches the detail.
     */
    private static class SearchResponseLinkAssetToPhotoIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {

        private final AssetActivity assetActivity;

        public SearchResponseLinkAssetToPhotoIWebApiTaskListener(AssetActivity assetActivity) {
            this.assetActivity = assetActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> searchResponse) {
            if (searchResponse.isSuccess() || searchResponse.exitCode.equals(ExitCodes.ExistingRecord)) {

                Intent intent = new Intent(App.getInstance(), AssetActivity.class);
                intent.putExtra(ASSET_TO_DETAIL, searchResponse.result);

                assetActivity.startActivity(intent);
                // The toast is shown after the new instance is started and before this one
                // finishes, so the toast comes from the closing activity.
                Toast.makeText(assetActivity, R.string.linkPhotoOK, Toast.LENGTH_LONG).show();
                assetActivity.finish();
            } else {
                if (searchResponse.exitCode.equals(ExitCodes.NotExistingRecord))
                    ViewLib.showErrorToast(searchResponse.exitCodeMessage);
                else
                    ViewLib.showLongToast(assetActivity.getString(R.string.error_photo_request));
            }
        }

    }

    /**
     * extraData holds the operator OId, read UID and task OId. The task plan, asset and task type
     * OIds are read only when the array has more than three entries, and then all three positions,
     * 3 to 5, must be present.
     */
    static class BaseWebApiStartOperatorWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseList<OperatorActivity>> {

        public BaseWebApiStartOperatorWebApiTask(AssetActivity context, IWebApiTaskListener<SearchResponseList<OperatorActivity>> callback, String message, String requestKey, Object[] mExtraData) {
            super(context, callback, SearchResponseList.class, null, message, requestKey, mExtraData);
        }

        @Override
        public Call<SearchResponseList<OperatorActivity>> makeWebAPICall(WebApiService service, BaseWebApiRequest parameter, Object[] extraData) {

            TaskOperatorActionRequest taskAction = new TaskOperatorActionRequest();
            // A null operator becomes 0, but callers in this class pass -1 when nobody is logged
            // in, so that -1 reaches the request unchanged.
            taskAction.setOperatorOId(extraData[0] != null ? (Long) extraData[0] : 0);
            taskAction.setReadUid(extraData[1] != null ? (String) extraData[1] : null);
            taskAction.setTaskOId((Long) extraData[2]);

            if (extraData.length > 3) {
                taskAction.setTaskPlanOId((Long) extraData[3]);
                taskAction.setAssetOId((Long) extraData[4]);
                taskAction.setTaskTypeOId((Long) extraData[5]);
            }

            Call<SearchResponseList<OperatorActivity>> call = service.TaskStartOperator(taskAction);

            return call;
        }
    }

    /**
     * Same request shape as the start task, but only the first three extraData entries are read;
     * it expects the server to answer with a Boolean.
     */
    static class BaseWebApiStopOperatorWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Boolean>> {

        public BaseWebApiStopOperatorWebApiTask(AssetActivity context, IWebApiTaskListener<SearchResponseInstance<Boolean>> callback, String message, String requestKey, Object[] mExtraData) {
            super(context, callback, SearchResponseInstance.class, null, message, requestKey, mExtraData);
        }

        @Override
        public Call<SearchResponseInstance<Boolean>> makeWebAPICall(WebApiService service, BaseWebApiRequest parameter, Object[] extraData) {

            TaskOperatorActionRequest taskAction = new TaskOperatorActionRequest();

            taskAction.setOperatorOId(extraData[0] != null ? (Long) extraData[0] : 0);
            taskAction.setReadUid(extraData[1] != null ? (String) extraData[1] : null);
            taskAction.setTaskOId((Long) extraData[2]);

            Call<SearchResponseInstance<Boolean>> call = service.TaskStopOperator(taskAction);

            return call;
        }
    }


    /**
     * Adapter that lets the base work area read the asset list from a search response.
     */
    private static class AssetSearchSummariesResult implements SearchSummariesResult<Asset> {
        private final SearchResponseList<Asset> response;

        public AssetSearchSummariesResult(SearchResponseList<Asset> response) {
            this.response = response;
        }

        @Override
        public List<Asset> getSummaries() {
            return response.results;
        }
    }

    /**
     * On success it inserts or replaces the local DbLiteActivity row and closes the screen. That
     * row is what stopActivityWithoutChecklist later finds by operator OId.
     */
    static class StartOperatorIWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<OperatorActivity>> {
        final AssetActivity assetActivity;
        DbLiteActivity liteActivity;

        public StartOperatorIWebApiTaskListener(AssetActivity assetActivity, DbLiteActivity liteActivity) {
            this.assetActivity = assetActivity;
            this.liteActivity = liteActivity;
        }

        @Override
        public void onResult(SearchResponseList<OperatorActivity> searchResponse) {
            if (searchResponse.isSuccess()) {
                //save activity object to database
                App.getInstance().getDaoSession().getDbLiteActivityDao().insertOrReplace(liteActivity);
                assetActivity.finish();
            } else {
                Toast.makeText(assetActivity, searchResponse.exitCodeMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * On success it deletes the local row found when the stop began. That row is null when no row
     * matched, in which case only the screen is closed.
     */
    static class StopOperatorIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Boolean>> {
        final AssetActivity assetActivity;
        DbLiteActivity liteActivity;

        public StopOperatorIWebApiTaskListener(AssetActivity assetActivity, DbLiteActivity liteActivity) {
            this.assetActivity = assetActivity;
            this.liteActivity = liteActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Boolean> searchResponse) {
            if (searchResponse.isSuccess()) {
                //delete activity object from database
                if (liteActivity != null)
                    App.getInstance().getDaoSession().getDbLiteActivityDao().delete(liteActivity);
                assetActivity.finish();
            } else {
                Toast.makeText(assetActivity, searchResponse.exitCodeMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks whether a freshly read tag is free before offering to associate it with the current
     * asset.
     */
    private static class SearchResponseSearchTagIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<SearchableByTag>> {
        private final AssetActivity assetActivity;
        Tag tag;
        String uid;

        public SearchResponseSearchTagIWebApiTaskListener(AssetActivity assetActivity, Tag tag, String uid) {
            this.assetActivity = assetActivity;
            this.tag = tag;
            this.uid = uid;
        }

        @Override
        public void onResult(SearchResponseInstance<SearchableByTag> searchResponse) {
            if (searchResponse.isSuccess()) {
                //no result for the tag, or the tag is not bound to an asset
                if ((searchResponse.exitCode != null && searchResponse.exitCode.equals(ExitCodes.SearchReturnedNoResults)) || searchResponse.result.getAsset() == null) {
                    assetActivity.getIntent().putExtra("TAG_READ", tag);
                    Asset currentAsset = assetActivity.getContentData();

                    // The dialog receives the read tag, the current asset as target and the new
                    // UID.
                    ConfirmTagActionDialog alert = new ConfirmTagActionDialog();
                    alert.setTagRead(tag);
                    alert.setTarget(currentAsset);
                    alert.setNewTag(uid);
                    alert.show(assetActivity.getSupportFragmentManager(), "");
                } else ViewLib.showLongToast(assetActivity.getResources().getString(R.string.already_associated_tag));
            } else ViewLib.showErrorToast(searchResponse.exitCodeMessage);
        }
    }

    ///////////////////////////////////////////////////////////////////END INNER CLASSES


    @Override
    protected void init() {
        // The order of the checks sets their precedence: UNRECOGNIZED_TAG, then ASSET_TO_DETAIL,
        // then ID_ASSET_TO_DETAIL, and with none of them the search form opens.
        String uid = null;
        NavigationTag location = null;
        if (getIntent().getSerializableExtra(UNRECOGNIZED_TAG) != null) {

            uid = (String) getIntent().getSerializableExtra(UNRECOGNIZED_TAG);
            location = (NavigationTag) getIntent().getSerializableExtra(NAVIGATION_TAG);

            // This placeholder asset has only a tag code and the Uninitialized status. Request
            // code 1020 uses that status to save a picked location on the tag instead of on an
            // asset.
            Asset asset = new Asset();
            asset.setTagCode(uid);
            asset.setStatus(AssetStatus.Uninitialized);

            // A fresh NavigationTag carries only the UID, which request code 1020 sends when the
            // tag has no server OId.
            if (location == null) {
                location = new NavigationTag();
                location.setTagUUID(uid);
            }
            asset.setNavigationTag(location);

            setContentData(asset);
            showDetailFragment();
        } else if (getIntent().getSerializableExtra(ASSET_TO_DETAIL) != null) {
            setContentData((Asset) getIntent().getSerializableExtra(ASSET_TO_DETAIL));
            showDetailFragment();
        } else if (getIntent().getSerializableExtra(ID_ASSET_TO_DETAIL) != null) {
            // The fetch is asynchronous; the detail fragment is shown later by
            // SearchResponseInstanceIWebApiTaskListener.
            Long serverOId = (Long) getIntent().getSerializableExtra(ID_ASSET_TO_DETAIL);
            IWebApiTaskListener<SearchResponseInstance<Asset>> callback = new SearchResponseInstanceIWebApiTaskListener(this);
            BaseWebApiSearchAssetByOIdWebApiTask assetBOiDTask = new BaseWebApiSearchAssetByOIdWebApiTask(
                    this,
                    callback,
                    getString(R.string.wait),
                    getString(R.string.search_asset_request),
                    new Object[]{serverOId});

            assetBOiDTask.execute(new BaseWebApiRequest());
        } else {
            // An empty Asset seeds the search form.
            prepareToSearch(new Asset());
        }
    }

    @Override
    protected WorkareaSearchFragment<SearchAssetRequest> getWorkareaSearchFragmentInstance() {
        return new AssetSearchFragment();
    }

    @Override
    protected WorkareaSummariesFragment<Asset> getWorkareaSummariesFragmentInstance() {
        return new AssetSummariesFragment();
    }

    @Override
    protected WorkareaDetailFragment<Asset> getWorkareaDetailFragmentInstance() {
        // The OBJECT_SELECTABLE extra selects the inner detail fragment with selection enabled, so
        // the asset can be picked; otherwise the full AssetDetailFragment is used.
        boolean calledByTicket = Boolean.valueOf(getIntent().getBooleanExtra("OBJECT_SELECTABLE", false));
        if (calledByTicket) {
            AssetInnerDetailFragment detailFragment = new AssetInnerDetailFragment();
            detailFragment.setObjectSelectable(true);
            return detailFragment;
        } else {
            return new AssetDetailFragment();
        }
    }

    @Override
    public void onBackPressed() {

        // The visible AssetDetailFragment gets the first chance to consume the back press. Next, a
        // TicketInnerDetailFragment in the container may close its hidden containers. Default back
        // runs only if neither consumes it.
        if (getSupportFragmentManager().findFragmentByTag("detailFragment") != null &&
                (getSupportFragmentManager().findFragmentByTag("detailFragment") instanceof AssetDetailFragment)) {
            AssetDetailFragment detailFragment = (AssetDetailFragment) getSupportFragmentManager().findFragmentByTag("detailFragment");
            if (detailFragment != null && detailFragment.isVisible()) {
                if (detailFragment.onBackPressed()) {
                    return;
                }
            }

            //hide hidden layouts if back pressed
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.workarea_fragment_container);
            // This ticket check is only reached when the detail fragment tag holds an
            // AssetDetailFragment.
            if (currentFragment != null && currentFragment instanceof TicketInnerDetailFragment) {
                if (((TicketInnerDetailFragment) currentFragment).hideHiddenContainers())
                    return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void search() {
        // The search bean comes from the base search form, and the operator OId is added only when
        // a user is logged in. Results go through SearchResponseListIWebApiTaskListener.
        SearchAssetRequest request = getSearchBean();

        LoginManager.User user = LoginManager.getCurrentUser();
        if (user != null) {
            request.setOperatorServerOId(user.serverOId);
        }

        IWebApiTaskListener<SearchResponseList<Asset>> pCallback = new SearchResponseListIWebApiTaskListener(this);
        WebApiTask<SearchAssetRequest, SearchResponseList<Asset>> webApiTask = new WebApiTask<SearchAssetRequest, SearchResponseList<Asset>>(this, pCallback, SearchResponseList.class, null,
                getString(R.string.wait),
                getString(R.string.loading)) {
            @Override
            public Call<SearchResponseList<Asset>> makeWebAPICall(WebApiService service, SearchAssetRequest parameter, Object[] extraData) {
                Call<SearchResponseList<Asset>> call = service.SearchAssets(parameter);
                return call;
            }
        };

        webApiTask.execute(request);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked asset is not shown directly; it is fetched again by its server OId, and the
        // detail appears when the response arrives.
        IWebApiTaskListener<SearchResponseInstance<Asset>> callback = new SearchResponseInstanceIWebApiTaskListener(this);
        Asset asset = (Asset) parent.getItemAtPosition(position);
        BaseWebApiSearchAssetByOIdWebApiTask task = new BaseWebApiSearchAssetByOIdWebApiTask(
                this,
                callback,
                getString(R.string.wait),
                getString(R.string.search_asset_request),
                new Object[]{asset.getServerOId()});
        task.execute(new BaseWebApiRequest());
    }

    @Override
    public void onWriteTagResult(Tag tag, TagActions activity, NdefMessage[] ndefMessages, WriteTagResult result) {
        //if tag write success send request to web to link tag with asset
        if (result.getResult() == 0 && getLinkAssetServerOId() != null && getLinkTagCode() != null) {
            IWebApiTaskListener<SearchResponseInstance<Asset>> callback = new SearchResponseLinkAssetIWebApiTaskListener(this, tag);
            BaseWebApiLinkTagToAssetResponseInstanceWebApiTask task = new BaseWebApiLinkTagToAssetResponseInstanceWebApiTask(
                    this,
                    callback,
                    getString(R.string.wait),
                    getString(R.string.link_asset_request),
                    new Object[]{getLinkAssetServerOId(), getLinkTagCode()});
            task.execute(new BaseWebApiRequest());
        } else Toast.makeText(this, R.string.linkTagKO, Toast.LENGTH_LONG).show();
    }


    public Long getLinkAssetServerOId() {
        return linkAssetServerOId;
    }

    public String getLinkTagCode() {
        return linkTagCode;
    }

    public void setLinkAssetServerOId(Long linkAssetServerOId) {
        this.linkAssetServerOId = linkAssetServerOId;
    }

    public void setLinkTagCode(String linkTagCode) {
        this.linkTagCode = linkTagCode;
    }

    public boolean isNoContractOperator() {
        return noContractOperator;
    }

    public void setNoContractOperator(boolean noContractOperator) {
        this.noContractOperator = noContractOperator;
    }


    /**
     * Builds a local DbLiteActivity described as "task description - asset code", for example
     * "Check pump - A12", with the operator and start time. It then sends a start request with all
     * six extraData entries. The row is saved only after the server confirms.
     */
    public void startActivityWithoutChecklist(Task currentTask, String readUid) {
        DbLiteActivity liteActivity = new DbLiteActivity();
        liteActivity.setDescription(currentTask.getDescription() + " - " + getContentData().getCode());
        if (LoginManager.getCurrentUser() != null)
            liteActivity.setOperatorServerOId(LoginManager.getCurrentUser().serverOId);

        liteActivity.setStartTimestamp(new Date());
        IWebApiTaskListener<SearchResponseList<OperatorActivity>> callback = new StartOperatorIWebApiTaskListener(this, liteActivity);
        BaseWebApiStartOperatorWebApiTask task = new BaseWebApiStartOperatorWebApiTask(
                this,
                callback,
                getString(R.string.wait),
                getString(R.string.loading),
                new Object[]{
                        LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : new Long(-1),
                        readUid,
                        currentTask.getServerOId(),
                        currentTask.getTaskPlanServerOId(),
                        currentTask.getAssetServerOId(),
                        currentTask.getTaskTypeServerOId()
                });
        task.execute(new BaseWebApiRequest());
    }

    public void stopActivityWithoutChecklist(Task currentTask, String readUid) {
        // The local lookup uses operator 0 when nobody is logged in, while the request below sends
        // -1.
        long operatorServerOId = LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : 0;
        //look up the activity started by this operator, if any
        DbLiteActivity liteActivity = App.getInstance().getDaoSession().getDbLiteActivityDao().queryBuilder().
                where(DbLiteActivityDao.Properties.OperatorServerOId.eq(operatorServerOId))
                .unique();

        IWebApiTaskListener<SearchResponseInstance<Boolean>> callback = new StopOperatorIWebApiTaskListener(this, liteActivity);
        BaseWebApiStopOperatorWebApiTask task = new BaseWebApiStopOperatorWebApiTask(
                this,
                callback,
                getString(R.string.wait),
                getString(R.string.loading),
                new Object[]{
                        LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : new Long(-1),
                        readUid,
                        currentTask.getServerOId()
                });
        task.execute(new BaseWebApiRequest());
    }

    @Override
    public void onSearchTagResult(String uid, Tag tag, TagActions action) {
        // TagActions values that are not listed leave the read without effect.
        switch (action) {
            // Association first asks the server what the read UID is bound to; the listener then
            // opens the confirmation dialog or reports that the tag is already in use.
            case AssetActivity_AssociateAssetToTag: {
                IWebApiTaskListener<SearchResponseInstance<SearchableByTag>> callback = new SearchResponseSearchTagIWebApiTaskListener(this, tag, uid);
                WebApiTask<BaseWebApiRequest, SearchResponseInstance<SearchableByTag>> task = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<SearchableByTag>>(
                        this,
                        callback,
                        SearchResponseInstance.class,
                        null,
                        getString(R.string.wait),
                        getString(R.string.search_asset_request),
                        new Object[]{uid}) {
                    @Override
                    public Call<SearchResponseInstance<SearchableByTag>> makeWebAPICall(WebApiService service, BaseWebApiRequest parameter, Object[] extraData) {
                        Long operatorServerOId = LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : new Long(-1);
                        return service.SearchAssetByTagcode(parameter.getAuthInfo(), (String) extraData[0], operatorServerOId);
                    }
                };
                task.execute(new BaseWebApiRequest());
                break;
            }
            // Both start and stop use currentTask, which must be set before the tag read is
            // requested.
            case CheckListActivity_ReadTagForStartingActivity:
                startActivityWithoutChecklist(currentTask, uid);
                break;
            case CheckListActivity_ReadTagForStoppingActivity:
                stopActivityWithoutChecklist(currentTask, uid);
                break;
        }
    }

    public void changeAssetStatus(AssetStatus status, String notes) {
        IWebApiTaskListener<SearchResponseInstance<Asset>> callback = new ChangeAssetStatusWebApiTaskListener(this);
        // Reads the contentData field directly rather than through getContentData, so it needs the
        // asset to be loaded, not parked in the temporary file.
        ChangeAssetStatusWebApiTask statusWebApiTask = new ChangeAssetStatusWebApiTask(this, callback, getString(R.string.wait), getString(R.string.loading), new Object[]{contentData.getServerOId(), status, notes});
        statusWebApiTask.execute(new BaseWebApiRequest());
    }

    @Override
    protected void defineSaveGPSParam(SavePositionRequest saveParam) {
        // Marks a GPS save as belonging to an asset and targets the current asset's OId.
        saveParam.setTypeObj(Enums.DataType.Asset);
        saveParam.setServerOId(getContentData().getServerOId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // onActivityResult is delivered before onResume, so the asset parked by onPause is read
        // back here first. Otherwise the switch below would find contentData null.
        super.onActivityResult(requestCode, resultCode, data);

        //restore content if needed and not been restored before
        if (uuidFile != null) {
            FileInputStream fis = null;
            ObjectInputStream is = null;
            try {
                fis = openFileInput(uuidFile);
                is = new ObjectInputStream(fis);
                // The file is deleted after reading it. If reading throws, the name is still
                // cleared, so no later restore retries it.
                contentData = (Asset) is.readObject();
                //delete file
                File dir = getFilesDir();
                File file = new File(dir, uuidFile);
                file.delete();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            uuidFile = null;
        }

        switch (requestCode) {

            // a position was picked for the asset or its tag
            case 1020:
                if (resultCode == RESULT_OK) {

                    String tagUUID = "";

                    IWebApiTaskListener<SearchResponseInstance<NavigationTag>> callbackTag = new SavePositionTagResponseTaskListener(AssetActivity.this);
                    IWebApiTaskListener<SearchResponseInstance<Asset>> callback = new SavePositionResponseTaskListener(AssetActivity.this);

                    String message = getString(R.string.wait);
                    String requestKey = getString(R.string.send_location_dialog_message);

                    SaveLocationRequest saveParam = new SaveLocationRequest();


                    if (LoginManager.getCurrentUser() != null)
                        saveParam.setOperatorOId(LoginManager.getCurrentUser().serverOId);

                    DbLocation locationToSaveInTag = (DbLocation) data.getSerializableExtra("UPDATED_LOCATION");
                    if (locationToSaveInTag != null) {
                        saveParam.setLocationOId(locationToSaveInTag.getServerOId());
                    }
                    GpsLocation gpsLocation = (GpsLocation) data.getSerializableExtra("UPDATED_GPS_LOCATION");
                    saveParam.setGpsLocation(gpsLocation);

                    Serializable orientationData = data.getSerializableExtra("orientation");

                    // An Uninitialized asset exists only as a tag, so the location is saved on its
                    // navigation tag. The tag is identified by UID until it has a server OId, and
                    // by that OId afterwards.
                    if (contentData.getStatus() == AssetStatus.Uninitialized) {

                        if (contentData.getNavigationTag().getServerOId() == null) {
                            tagUUID = getContentData().getNavigationTag().getTagUUID();

                            saveParam.setTagUUID(tagUUID);
                        } else {
                            saveParam.setServerOId(getContentData().getNavigationTag().getServerOId());
                        }

                        // Orientation is required only for the tag branch. When it is missing or
                        // NotAvailable, break leaves the switch without sending a request and
                        // without redisplaying the detail.
                        if (orientationData == null || orientationData == TagOrientation.NotAvailable) {
                            ViewLib.showCustomToast(getString(R.string.tag_orientation_required), ViewLib.ToastType.Error, 5);
                            break;
                        }
                        saveParam.setOrientation((TagOrientation) orientationData);


                        LocationTagWebApiResponseWebApiTask locationTagWebApiResponseTask = new LocationTagWebApiResponseWebApiTask(this, callbackTag, message, requestKey, null);

                        locationTagWebApiResponseTask.execute(saveParam);

                    } else {
                        // For an existing asset, the location goes to the asset by OId and no
                        // orientation is sent.
                        saveParam.setServerOId(getContentData().getServerOId());


                        LocationWebApiResponseWebApiTask locationWebApiResponseTask = new LocationWebApiResponseWebApiTask(this, callback, message, requestKey, null);
                        locationWebApiResponseTask.execute(saveParam);

                    }


                    // The detail is redisplayed at once, before the save response arrives; the
                    // listener then relaunches the activity with the saved result.
                    showDetailFragment();
                }
                break;

            // returning with an updated asset
            case 1021:
            // 1021 comes back from SequenceActivity, and 2408 is handled the same way: the
            // returned asset replaces the content.
            case 2408:
                if (resultCode == RESULT_OK) {
                    setContentData((Asset) data.getSerializableExtra(UPDATED_OBJECT));
                }
                break;

            // returning with an updated ticket
            case 1050:
                // The returned ticket replaces every ticket with the same server OId at the same
                // index, so order and size stay fixed. For example, with tickets 7, 9 and 12 and a
                // returned ticket 9, the entry at index 1 is swapped and the list stays 7, 9, 12.
                if (resultCode == RESULT_OK) {
                    Ticket ticket = (Ticket) data.getSerializableExtra(UPDATED_TICKET);
                    Asset assetOld = getContentData();

                    for (int i = 0; i < assetOld.getTickets().size(); i++) {
                        if (assetOld.getTickets().get(i).getServerOId().equals(ticket.getServerOId())) {
                            assetOld.getTickets().remove(i);
                            assetOld.getTickets().add(i, ticket);
                        }
                    }

                    setContentData(assetOld);
                }
                break;

            case TASKLIST_CODE:
                if (resultCode == RESULT_OK) {
                    //update content data before request
                    setContentData((Asset) data.getSerializableExtra(AssetActivity.UPDATED_OBJECT));
                }
                break;

            case REQUEST_CODE_TAG_ASSET:
                // TAG_READ was stored on the intent when the tag was found to be free. The new tag
                // code is taken from the current asset, and the asset chosen in the picker becomes
                // the dialog's target.
                if (resultCode == RESULT_OK) {
                    Asset selectedAsset = (Asset) data.getSerializableExtra(WorkareaDetailFragment.SELECTED_OBJECT);
                    ConfirmTagActionDialog alert = new ConfirmTagActionDialog();
                    alert.setTagRead((Tag) getIntent().getParcelableExtra("TAG_READ"));
                    alert.setTarget(selectedAsset);
                    alert.setNewTag(getContentData().getTagCode());
                    alert.show(getSupportFragmentManager(), "");
                }
                break;

        }
    }

    @Override
    public void saveAddedPicture(String code, String description) {
        // The base class stores the picture first; its code then becomes the reference of an image
        // attachment linked to the current asset.
        super.saveAddedPicture(code, description);
        IWebApiTaskListener<SearchResponseInstance<Asset>> callback = new SearchResponseLinkAssetToPhotoIWebApiTaskListener(this);
        BaseWebApiLinkAssetToPhotoResponseInstanceWebApiTask task = new BaseWebApiLinkAssetToPhotoResponseInstanceWebApiTask(
                this,
                callback,
                getString(R.string.wait),
                getString(R.string.link_photo_request)
        );
        LinkAssetToPhotoRequest request = new LinkAssetToPhotoRequest();
        request.setAssetServerOId(getLinkAssetServerOId());
        JSDbAttachment linkedAttachment = new JSDbAttachment();
        linkedAttachment.setAttachmentReference(code);
        linkedAttachment.setDescription(description);
        linkedAttachment.setType(FileType.Image);
        request.setAttachment(linkedAttachment);
        // The asset OId is set last from contentData, so the request carries the current asset's
        // OId.
        request.setAssetServerOId(contentData.getServerOId());
        task.execute(request);
    }


    /**
     * @param currentItem: the item selected to be translated in checklist
     */
    public void createItemListenerTask(final Task currentItem) {
        // On success it opens ChecklistActivity in TASK mode with the checklist, the current asset
        // and the task, and expects the result under TASKLIST_CODE.
        IWebApiTaskListener<SearchResponseInstance<Checklist>> callbackTask = new IWebApiTaskListener<SearchResponseInstance<Checklist>>() {
            @Override
            public void onResult(SearchResponseInstance<Checklist> searchResponse) {
                if (searchResponse.isSuccess()) {
                    Intent intent = new Intent(App.getInstance(), ChecklistActivity.class);
                    intent.putExtra("CHECKLIST_INFO", (Checklist) searchResponse.result);
                    intent.putExtra("REFERRED_ASSET", (Serializable) contentData);
                    intent.putExtra("SELECTED_TASK", currentItem);
                    intent.putExtra("FILL_MODE", ChecklistActivity.FillMode.TASK);
                    AssetDetailFragment mCurrentFragment = (AssetDetailFragment) getWorkareaDetailFragment();
                    // The null check guards against no detail fragment being present; the pager
                    // item is set again before leaving.
                    if (mCurrentFragment != null) {
                        mCurrentFragment.setCurrentViewPagerItem(mCurrentFragment.getCurrentViewPagerItem());
                    }
                    startActivityForResult(intent, TASKLIST_CODE);
                } else ViewLib.showErrorToast(searchResponse.exitCodeMessage);
            }
        };

        WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>> task = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>>(this, callbackTask, SearchResponseInstance.class, null,
                getString(R.string.wait),
                getString(R.string.loading),
                new Object[]{currentItem.getServerOId()}
        ) {
            @Override
            public Call<SearchResponseInstance<Checklist>> makeWebAPICall(WebApiService service, BaseWebApiRequest parameter, Object[] extraData) {
                // Looks up the checklist by the task's server OId, the single extraData entry.
                Call<SearchResponseInstance<Checklist>> call = service.SearchCheckListByTaskOId(parameter.getAuthInfo(), (Long) extraData[0]);

                return call;
            }
        };

        task.execute(new BaseWebApiRequest());
    }

    /**
     * @param currentItem: the item selected to be translated in sequence activity
     */
    public void createItemListenerTaskPlanSequence(final Task currentItem) {
        // Looks up the sequence by the task's task plan OId. The response opens SequenceActivity
        // under request code 1021.
        SearchSequenceTaskPlanResponseListener searchChecklistResponseTaskListener = new SearchSequenceTaskPlanResponseListener(currentItem);

        WebApiTask<BaseWebApiRequest, SearchResponseInstance<TaskPlanSequenced>> task = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<TaskPlanSequenced>>(this, searchChecklistResponseTaskListener, SearchResponseInstance.class, null,
                getString(R.string.wait),
                getString(R.string.loading),
                new Object[]{currentItem.getTaskPlanServerOId()}
        ) {
            @Override
            public Call<SearchResponseInstance<TaskPlanSequenced>> makeWebAPICall(WebApiService service, BaseWebApiRequest
                    parameter, Object[] extraData) {
                // This call reads the current user's OId without the null fallback used elsewhere,
                // so it expects a logged-in user.
                return service.SearchTaskPlanSequencedByOId(parameter.getAuthInfo(), (Long) extraData[0], LoginManager.getCurrentUser().serverOId);
            }
        };
        task.execute(new BaseWebApiRequest());
    }

    /**
     * @param currentItem: the item selected to be translated in sequence activity
     */
    public void createItemListenerTaskSequence(final Task currentItem) {
        // Same flow as the task-plan lookup, but it queries by the task's own server OId; both
        // share SearchSequenceTaskPlanResponseListener.
        SearchSequenceTaskPlanResponseListener searchChecklistResponseTaskListener = new SearchSequenceTaskPlanResponseListener(currentItem);

        WebApiTask<BaseWebApiRequest, SearchResponseInstance<TaskPlanSequenced>> task = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<TaskPlanSequenced>>(this, searchChecklistResponseTaskListener, SearchResponseInstance.class, null,
                getString(R.string.wait),
                getString(R.string.loading),
                new Object[]{currentItem.getServerOId()}
        ) {
            @Override
            public Call<SearchResponseInstance<TaskPlanSequenced>> makeWebAPICall(WebApiService service,
                                                                                     BaseWebApiRequest parameter,
                                                                                     Object[] extraData) {
                // Like the task-plan call, this reads the current user directly and expects
                // someone to be logged in.
                return service.SearchTaskSequencedByOId(parameter.getAuthInfo(), (Long) extraData[0], LoginManager.getCurrentUser().serverOId);
            }
        };
        task.execute(new BaseWebApiRequest());
    }

    ///////////////////////////////////////////////////////////Override methods and its outer methods

    private String uuidFile;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only currentTask goes into the bundle; the asset is kept through the temporary file
        // instead.
        outState.putSerializable(CURRENT_TASK, currentTask);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A file still pending when the activity is destroyed is read and deleted here, so it does
        // not remain in the app's files directory.
        super.onDestroy();

        //restore content if needed and not been restored before
        if (uuidFile != null) {
            FileInputStream fis = null;
            ObjectInputStream is = null;
            try {
                fis = openFileInput(uuidFile);
                is = new ObjectInputStream(fis);
                contentData = (Asset) is.readObject();
                //delete file
                File dir = getFilesDir();
                File file = new File(dir, uuidFile);
                file.delete();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            uuidFile = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is cleared after restoring, whether or not the read worked, so the next onPause
        // writes a new file.
        restoreContentData();
        uuidFile = null;
    }

    protected void restoreContentData() {
        // Reads the parked asset and deletes its file, but leaves uuidFile set; onResume clears it
        // after calling this method.
        if (uuidFile != null) {
            FileInputStream fis = null;
            ObjectInputStream is = null;
            try {
                fis = openFileInput(uuidFile);
                is = new ObjectInputStream(fis);

                contentData = (Asset) is.readObject();
                //delete file
                File dir = getFilesDir();
                File file = new File(dir, uuidFile);
                file.delete();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause writes to a new random file name, so files from earlier pauses are never
        // overwritten.
        uuidFile = UUID.randomUUID().toString();

        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            fos = openFileOutput(uuidFile, MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(contentData);

            // contentData is cleared only after the write succeeds; if serialization throws, the
            // asset stays in memory and the file name still points at a partial or empty file.
            contentData = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // currentTask is restored before super.onCreate, so it is already set while the base
        // class's onCreate runs.
        if (savedInstanceState != null) setCurrentTask((Task)savedInstanceState.getSerializable(CURRENT_TASK));
        super.onCreate(savedInstanceState);
    }
}
