/*
 * Lists the shifts the logged-in operator may check, opens one only while it is running, and
 * verifies an operator against that shift by NFC tag or by username and password. init builds an
 * empty request and calls search, whose task asks the server for shifts to check;
 * SearchResponseListShift hands the list on as summaries or closes the activity on failure. Tag
 * reads and credentials passed to verifyOperatorByCredentials fill a CheckShiftOperatorRequest
 * with the selected shift's server id and send it through a web API task whose
 * CheckShiftOperatorListener replaces the shown shift. A successful check also clears
 * targetOperatorOid and marks the summaries for reload on the next back press.
 */
package com.selrolix.itouchbase.activities.shift;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.view.View;
import android.widget.AdapterView;

import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.common.nfc.search.ISearchTagListener;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.shift.Shift;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.CheckShiftOperatorRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;
import com.selrolix.itouchbase.youtouch.TagActions;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class ShiftActivity extends WorkareaActivity<Shift, BaseWebApiRequest> implements Serializable, ISearchTagListener<TagActions> {
    public static final String NAME = "shift";

    /**
     * Set by a successful operator check so that leaving the detail view reloads the summaries;
     * onBackPressed clears it before calling refresh.
     */
    private boolean toRefresh = false;

    /**
     * Server id of the operator to be checked, sent with tag-context and credential checks; 0
     * means none is set, and it returns to 0 after each successful check.
     */
    private long targetOperatorOid = 0L;

    public long getTargetOperatorOid() {
        return targetOperatorOid;
    }

    public void setTargetOperatorOid(long targetOperatorOid) {
        this.targetOperatorOid = targetOperatorOid;
    }

    @Override
    protected void init() {
        // The search bean must exist before search runs, because search reads it and passes it to
        // the task, and the verification tasks also execute with searchBean.
        setSearchBean(new BaseWebApiRequest());

        search();
    }

    @Override
    protected WorkareaSummariesFragment<Shift> getWorkareaSummariesFragmentInstance() {
        return new ShiftSummariesFragment();
    }

    @Override
    protected WorkareaDetailFragment<Shift> getWorkareaDetailFragmentInstance() {
        return new ShiftDetailFragment();
    }

    @Override
    protected WorkareaSearchFragment<BaseWebApiRequest> getWorkareaSearchFragmentInstance() {
        //This activity doesn't have the search fragment
        return null;
    }

    @Override
    public void onBackPressed() {
        // Reloads at most once per successful check: the flag is reset before refresh so a second
        // back press does not reload again, and the base back handling runs in both cases.
        if (toRefresh) {
            toRefresh = false;
            refresh();
        }

        super.onBackPressed();
    }

    @Override
    public void search() {
        BaseWebApiRequest searchBean = getSearchBean();

        // Get the logged operator, 0 if none
        LoginManager.User currentUser = LoginManager.getCurrentUser();
        // The server id travels as a boxed long in additionalInfo[0], which makeWebAPICall
        // unboxes; with no logged operator the search is sent with 0.
        Object[] additionalInfo = {0L};
        if (currentUser != null) {
            additionalInfo[0] = currentUser.serverOId;
        }

        // Start asynchronous requests to the server
        new BaseWebApiRequestSearchResponseListWebApiTask(new SearchResponseListShift(this), getString(R.string.wait), getString(R.string.loading), additionalInfo).execute(searchBean);
    }

    @Override
    public void onSearchTagResult(String contentCode, Tag tag, TagActions tagContext) {
        // Only tags read for the check-operator action are handled; any other tag context is
        // ignored.
        if (tagContext == TagActions.ShiftActivity_CheckOperatorTag) {
            // Get the logged operator
            LoginManager.User currentUser = LoginManager.getCurrentUser();
            // if no operator is found just ignore the tag
            if(currentUser != null){
                CheckShiftOperatorRequest shiftOperatorRequest = new CheckShiftOperatorRequest();
                shiftOperatorRequest.setCheckOperatorOId(currentUser.serverOId);
                // contentData is the shift chosen in onItemClick, so this path expects a shift to
                // have been selected first.
                shiftOperatorRequest.setShiftOId(contentData.getServerOId());
                shiftOperatorRequest.setTargetOperatorOId(targetOperatorOid);
                shiftOperatorRequest.setCheckByTag(true);
                shiftOperatorRequest.setTagCodeOperator(contentCode);

                verifyShiftOperator(shiftOperatorRequest);
            }
        }
    }

    public void verifyOperatorByCredentials(String username, String password) {

        // Get the logged operator
        LoginManager.User currentUser = LoginManager.getCurrentUser();
        // if no operator is found just ignore the credential
        if (currentUser != null) {
            CheckShiftOperatorRequest shiftOperatorRequest = new CheckShiftOperatorRequest();
            shiftOperatorRequest.setCheckOperatorOId(currentUser.serverOId);
            shiftOperatorRequest.setShiftOId(contentData.getServerOId());
            shiftOperatorRequest.setTargetOperatorOId(targetOperatorOid);
            // Credential checks mark the request as not tag based and carry username and password
            // instead of a tag code.
            shiftOperatorRequest.setCheckByTag(false);
            shiftOperatorRequest.setUsernameOperator(username);
            shiftOperatorRequest.setPaswordOperator(password);

            verifyShiftOperator(shiftOperatorRequest);
        }

    }

    /**
     * Shared by tag-context and credential checks: the request rides in additionalInfo, and
     * CheckShiftOperatorWebApiTask copies the auth info of the executed searchBean onto it before
     * calling CheckShiftOperator.
     */
    private void verifyShiftOperator(CheckShiftOperatorRequest shiftOperatorRequest) {
        // Start asynchronous requests to the server
        new CheckShiftOperatorWebApiTask(new CheckShiftOperatorListener(this), getString(R.string.wait), getString(R.string.loading), new Object[]{shiftOperatorRequest}).execute(searchBean);
    }


    @Override
    protected void onTagRead(Tag tag, NdefMessage[] ndefMessages) {
        // Nothing is done if the layout is the main which shows summaries
        if (viewNestingLevel != 2) {
            return;
        }

        // A null uid ends the handling without any request.
        String uid = getTagUid(tag, ndefMessages);

        if (uid == null) {
            return;
        }

        // Get the logged operator
        LoginManager.User currentUser = LoginManager.getCurrentUser();
        // if no operator is found just ignore the tag
        if(currentUser != null){
            // Unlike onSearchTagResult, this request carries no target operator id and goes to
            // SearchShiftOperator, though its result reaches the same CheckShiftOperatorListener.
            CheckShiftOperatorRequest shiftOperatorRequest = new CheckShiftOperatorRequest();
            shiftOperatorRequest.setCheckOperatorOId(currentUser.serverOId);
            shiftOperatorRequest.setShiftOId(contentData.getServerOId());
            shiftOperatorRequest.setCheckByTag(true);
            shiftOperatorRequest.setTagCodeOperator(uid);
            // Start asynchronous requests to the server
            new SearchShiftOperatorWebApiTask(new CheckShiftOperatorListener(this), getString(R.string.wait), getString(R.string.loading), new Object[]{shiftOperatorRequest}).execute(searchBean);

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing is done if the layout is not the main which shows summaries
        if (getViewNestingLevel() != 1) {
            return;
        }

        // Update the selected instance
        contentData = (Shift) parent.getItemAtPosition(position);
        setContentData(contentData);

        // Show detail information
        Date now = new Date();
        // Date.compareTo returns -1, 0 or 1, so the detail opens only while now lies strictly
        // between start and end; for a shift from 08:00 to 16:00 it opens at 10:00, while 07:59 or
        // exactly 16:00 shows the not-started toast instead.
        if (contentData.getStart().compareTo(now) == -1 && contentData.getEnd().compareTo(now) == 1) {
            showDetailFragment();
        } else {
            ViewLib.showLongToast(getString(R.string.shift_not_started));
        }
    }

    //Response listening
    private class SearchResponseListShift implements IWebApiTaskListener<SearchResponseList<Shift>> {

        private ShiftActivity shiftActivity;

        public SearchResponseListShift(ShiftActivity shiftActivity) {
            this.shiftActivity = shiftActivity;
        }

        @Override
        public void onResult(SearchResponseList<Shift> searchResponseList) {
            // A failed search shows the server's exit message and closes the activity, leaving no
            // empty list on screen.
            if (searchResponseList.isSuccess()) {
                shiftActivity.onSearchSummariesResult(new ShiftSearchSummariesResult(searchResponseList));
            } else {
                ViewLib.showErrorToast(searchResponseList.exitCodeMessage);
                shiftActivity.finish();
            }
        }
    }

    //response handler
    private class ShiftSearchSummariesResult implements SearchSummariesResult<Shift> {

        private final SearchResponseList<Shift> response;

        public ShiftSearchSummariesResult(SearchResponseList<Shift> response) {
            this.response = response;
        }

        @Override
        public List<Shift> getSummaries() {
            // Hands the server's results list on unchanged as the summaries.
            return response.results;
        }
    }

    private class BaseWebApiRequestSearchResponseListWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseList<Shift>> {

        public BaseWebApiRequestSearchResponseListWebApiTask(IWebApiTaskListener<SearchResponseList<Shift>> responseListener, String title, String message, Object[] additionalInfo) {
            // Passes the raw SearchResponseList class for response typing together with this
            // activity, the listener, the wait texts and the operator id array.
            super(ShiftActivity.this, responseListener, SearchResponseList.class, null, title,
                    message, additionalInfo);
        }

        @Override
        public Call<SearchResponseList<Shift>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest pageRequest, Object[] additionalInfo) {
            // Expects additionalInfo[0] to be a Long, as search supplies; the cast would fail on
            // any other type.
            long targetshiftOperatorOid = (Long) additionalInfo[0];
            return webApiService.SearchShiftsToCheck(pageRequest.getAuthInfo(), targetshiftOperatorOid);
        }

    }

    private class CheckShiftOperatorWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Shift>> {

        public CheckShiftOperatorWebApiTask(IWebApiTaskListener<SearchResponseInstance<Shift>> responseListener, String title, String message, Object[] additionalInfo) {
            super(ShiftActivity.this, responseListener, SearchResponseInstance.class, null, title,
                    message, additionalInfo);
        }

        @Override
        public Call<SearchResponseInstance<Shift>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest pageRequest, Object[] additionalInfo) {
            CheckShiftOperatorRequest checkShiftOperatorRequest = (CheckShiftOperatorRequest) additionalInfo[0];

            // The check request is built without auth info, so it takes the auth info of the
            // executed search bean here, just before the call.
            checkShiftOperatorRequest.setAuthInfo(pageRequest.getAuthInfo());

            return webApiService.CheckShiftOperator(checkShiftOperatorRequest);
        }

    }


    /**
     * Applies a check result to the activity it was given, which is this ShiftActivity in every
     * call shown.
     */
    private class CheckShiftOperatorListener implements IWebApiTaskListener<SearchResponseInstance<Shift>> {

        ShiftActivity shiftActivity;

        public CheckShiftOperatorListener(ShiftActivity shiftActivity) {
            this.shiftActivity = shiftActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Shift> shiftSearchResponseInstance) {
            if (shiftSearchResponseInstance.isSuccess()) {

                // Success resets the target operator so the next check sends 0 unless it is set
                // again.
                shiftActivity.targetOperatorOid = 0L;

                // Marks the summaries as stale; onBackPressed reloads them.
                shiftActivity.toRefresh = true;

                // Requests a rebuild of the options menu before the shift returned by the server
                // becomes the content and the detail fragment is redrawn.
                shiftActivity.invalidateOptionsMenu();

                shiftActivity.setContentData(shiftSearchResponseInstance.result);

                shiftActivity.refreshDetailFragment();

                // Some successful responses carry an extra message, shown as a long toast after
                // the detail is refreshed.
                if (shiftSearchResponseInstance.isSuccessWithAdditionalInfoMessage()) {
                    ViewLib.showLongToast(shiftSearchResponseInstance.exitCodeMessage);
                }
            } else {
                // A failure leaves the shown shift, target operator and refresh flag unchanged and
                // only shows the error message.
                ViewLib.showErrorToast(shiftSearchResponseInstance.exitCodeMessage);
            }
        }

    }

    private class SearchShiftOperatorWebApiTask extends WebApiTask<BaseWebApiRequest, SearchResponseInstance<Shift>> {

        public SearchShiftOperatorWebApiTask(IWebApiTaskListener<SearchResponseInstance<Shift>> responseListener, String title, String message, Object[] additionalInfo) {
            super(ShiftActivity.this, responseListener, SearchResponseInstance.class, null, title,
                    message, additionalInfo);
        }

        @Override
        public Call<SearchResponseInstance<Shift>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest pageRequest, Object[] additionalInfo) {
            CheckShiftOperatorRequest checkShiftOperatorRequest = (CheckShiftOperatorRequest) additionalInfo[0];

            // Same auth copy as the check task, but the request goes to SearchShiftOperator.
            checkShiftOperatorRequest.setAuthInfo(pageRequest.getAuthInfo());

            return webApiService.SearchShiftOperator(checkShiftOperatorRequest);
        }

    }

}
