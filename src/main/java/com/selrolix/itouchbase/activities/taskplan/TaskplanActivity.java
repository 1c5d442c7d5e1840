/*
 * Drives a three-level task-plan browser. init starts a search for the current user's plans. A
 * click at level 1 asks the server for the clicked plan grouped by asset location. A click at
 * level 2 fetches the plan with its tasks and shows the detail fragment. Each request is a
 * WebApiTask whose makeWebAPICall picks the WebApiService endpoint; its listener passes list
 * results to onSearchSummariesResult or a single plan to setContentData. onItemClick, refresh and
 * onBackPressed share the inherited viewNestingLevel and contentData, and use the level to choose
 * the next request.
 */
package com.selrolix.itouchbase.activities.taskplan;

import android.view.View;
import android.widget.AdapterView;

import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.tasks.Taskplan;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.util.List;

import retrofit2.Call;

public class TaskplanActivity extends WorkareaActivity<Taskplan, BaseWebApiRequest> {

    public static final String NAME = "taskplan";


    @Override
    protected void init() {
        // The bean must be set before search(), because search and both load methods read it back
        // through getSearchBean and send its getAuthInfo to the endpoint.
        setSearchBean(new BaseWebApiRequest());
        // carica immediatamente i dati
        search();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected WorkareaSummariesFragment<Taskplan> getWorkareaSummariesFragmentInstance() {
        return new TaskplanSummariesFragment();
    }

    @Override
    protected WorkareaDetailFragment<Taskplan> getWorkareaDetailFragmentInstance() {
        return new TaskplanDetailFragment();
    }

    @Override
    public void search() {
        BaseWebApiRequest searchBean = getSearchBean();
        IWebApiTaskListener<SearchResponseList<Taskplan>> listener = new SearchResponseListIWebApiTaskListener(this);
        String wait = getString(R.string.wait);
        String loading = getString(R.string.loading);
        LoginManager.User currentUser = LoginManager.getCurrentUser();
        // Without a logged-in user, plans are requested for server OId 0. The value travels in the
        // args array and is cast back to Long in makeWebAPICall.
        WebApiTask<BaseWebApiRequest, SearchResponseList<Taskplan>> webApiTask = new WebApiTask<BaseWebApiRequest, SearchResponseList<Taskplan>>(this, listener, SearchResponseList.class, null, wait, loading, new Object[]{currentUser != null ? currentUser.serverOId : 0L}) {

            @Override
            public Call<SearchResponseList<Taskplan>> makeWebAPICall(WebApiService webApi, BaseWebApiRequest searchBean, Object[] args) {
                return webApi.SearchTaskPlans(searchBean.getAuthInfo(),
                        (Long) args[0]);
            }

        };
        webApiTask.execute(searchBean);
    }

    @Override
    public void refresh() {
        // Lowers the level first, then reloads the view for the lowered value: 0 reruns the top
        // search, 1 reloads contentData grouped by location, and anything higher reloads its
        // tasks. For example, refreshing at level 2 gives 1 and reloads the location grouping of
        // the last clicked plan.
        viewNestingLevel--;
        switch (viewNestingLevel) {
            case 0:
                search();
                break;
            case 1:
                loadTaskPlanByLocation(contentData);
                break;
            default:
                loadTasksByTaskPlan(contentData);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The local copy comes from getViewNestingLevel and shadows the inherited field. Level 1
        // asks for the plan grouped by asset location, level 2 asks for its tasks, and clicks at
        // any other level are ignored.
        int viewNestingLevel = getViewNestingLevel();
        if (viewNestingLevel == 1) {
            contentData = (Taskplan) parent.getItemAtPosition(position);
            loadTaskPlanByLocation(contentData);
        } else if (viewNestingLevel == 2) {
            contentData = (Taskplan) parent.getItemAtPosition(position);
            // A plan with no tasks left to execute only raises a toast, so a fully executed plan
            // never reaches loadTasksByTaskPlan from a click.
            if(contentData.getToExecuteTasksCount() > 0)
                loadTasksByTaskPlan(contentData);
            else
                ViewLib.showLongToast(getResources().getString(R.string.taskplan_full_executed));
        }
    }

    private void loadTasksByTaskPlan(Taskplan contentData) {
        IWebApiTaskListener<SearchResponseInstance<Taskplan>> listener = new IWebApiTaskListener<SearchResponseInstance<Taskplan>>() {
            @Override
            public void onResult(SearchResponseInstance<Taskplan> responseInstance) {
                // On success the menu is invalidated before the returned plan replaces contentData
                // and the detail fragment is shown. On failure an error toast appears and the
                // whole activity is finished.
                if (responseInstance.isSuccess()) {
                    TaskplanActivity.super.invalidateOptionsMenu();
                    TaskplanActivity.super.setContentData(responseInstance.result);
                    showDetailFragment();
                } else {
                    ViewLib.showErrorToast(responseInstance.exitCodeMessage);
                    TaskplanActivity.super.finish();
                }
            }
        };
        String wait = getString(R.string.wait);
        String loading = getString(R.string.loading);
        BaseWebApiRequest searchBean = getSearchBean();
        Object[] params = new Object[2];
        params[0] = contentData.getServerOId();
        // The cast makes the default box to Long rather than Integer, which the (Long) cast in
        // makeWebAPICall needs. Plans without an asset group location point are requested with
        // location 0.
        params[1] = (long) 0;
        if (contentData.getAssetGroupLocationPoint() != null)
            params[1] = contentData.getAssetGroupLocationPoint().getLocationServerOId();

        WebApiTask<BaseWebApiRequest, SearchResponseInstance<Taskplan>> tasks = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Taskplan>>(this, listener, SearchResponseInstance.class, null, wait, loading, params) {
            @Override
            public Call<SearchResponseInstance<Taskplan>> makeWebAPICall(WebApiService webApi, BaseWebApiRequest searchBean, Object[] args) {
                return webApi.SearchTaskPlanByOId(searchBean.getAuthInfo(),
                        (Long) args[0], (Long) args[1]);
            }
        };
        tasks.execute(searchBean);
    }

    /**
     * Sends the clicked plan's server OId to the grouped-by-asset-location endpoint. The result
     * goes through the same list listener as search, so it reaches onSearchSummariesResult the
     * same way.
     */
    private void loadTaskPlanByLocation(final Taskplan taskplan) {
        IWebApiTaskListener<SearchResponseList<Taskplan>> listener = new SearchResponseListIWebApiTaskListener(this);
        String wait = getString(R.string.wait);
        String loading = getString(R.string.loading);
        BaseWebApiRequest searchBean = getSearchBean();

        Object[] params = new Object[1];
        params[0] = taskplan.getServerOId();

        WebApiTask<BaseWebApiRequest, SearchResponseList<Taskplan>> assetBytime = new WebApiTask<BaseWebApiRequest, SearchResponseList<Taskplan>>(this, listener, SearchResponseList.class, null, wait, loading, params) {
            @Override
            public Call<SearchResponseList<Taskplan>> makeWebAPICall(WebApiService webApi, BaseWebApiRequest searchBean, Object[] args) {
                return webApi.SearchTaskPlanGroupedByAssetLocation(searchBean.getAuthInfo(), (Long) args[0]);
            }
        };
        assetBytime.execute(searchBean);
    }


    @Override
    public void onBackPressed() {
        // Back lowers the level by one before choosing. From 1 the base back handling runs. From 2
        // the level is lowered again to 0 and the top search reruns. From 3 the location grouping
        // of contentData is reloaded and then the base handling runs. From any other level only
        // the base handling runs.
        viewNestingLevel--;
        switch (viewNestingLevel) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                viewNestingLevel--;
                search();
                break;
            case 2:
                loadTaskPlanByLocation(contentData);
                super.onBackPressed();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected WorkareaSearchFragment<BaseWebApiRequest> getWorkareaSearchFragmentInstance() {
        // No search fragment is supplied for this screen; the list is loaded straight from init
        // with the empty search bean.
        return null;
    }


    /**
     * Holds an explicit activity reference. On success the list is wrapped for
     * onSearchSummariesResult; on failure an error toast is shown and the activity is finished.
     */
    private static class SearchResponseListIWebApiTaskListener implements
            IWebApiTaskListener<SearchResponseList<Taskplan>> {
        private final TaskplanActivity taskplanActivity;

        public SearchResponseListIWebApiTaskListener(TaskplanActivity activity) {
            taskplanActivity = activity;
        }

        @Override
        public void onResult(SearchResponseList<Taskplan> responseList) {
            if (responseList.isSuccess())
                taskplanActivity
                        .onSearchSummariesResult(new TaskplanSearchSummariesResult(responseList));
            else {
                ViewLib.showErrorToast(responseList.exitCodeMessage);
                taskplanActivity.finish();
            }
        }

        /**
         * Adapts the response to SearchSummariesResult by returning its results list as it is.
         */
        private static class TaskplanSearchSummariesResult implements
                SearchSummariesResult<Taskplan> {
            private final SearchResponseList<Taskplan> response;

            public TaskplanSearchSummariesResult(
                    SearchResponseList<Taskplan> response) {
                this.response = response;
            }

            @Override
            public List<Taskplan> getSummaries() {
                return response.results;
            }
        }

    }

}
