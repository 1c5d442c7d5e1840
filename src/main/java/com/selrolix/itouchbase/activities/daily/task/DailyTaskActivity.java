/*
 * Shows the logged-in user's daily tasks as a drill-down list. A first search fetches the top
 * list. A click at level 1 loads the daily tasks of that task type or location, depending on a
 * stored preference. A click at level 2 fetches that task's checklist and opens ChecklistActivity.
 * The inherited viewNestingLevel and contentData fields tie these steps together: onItemClick,
 * refresh and onBackPressed all branch on the level and reuse the last clicked item. Every list
 * query reports through DailyTaskSearchListener, which either feeds the summaries or closes the
 * screen on failure.
 */
package com.selrolix.itouchbase.activities.daily.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.DailyTask;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.Enums;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.util.List;

import retrofit2.Call;

public class DailyTaskActivity extends WorkareaActivity<DailyTask, BaseWebApiRequest> {
    public static final String NAME = "today_task";
    /**
     * The only request code onActivityResult reacts to; other codes are ignored.
     */
    public static final int EXEC_TASK = 1013;
    /**
     * Set in init from preferences; it decides whether clicks at level 1, refresh and back reload
     * by task type or by location.
     */
    public Enums.DailyTaskSearchType dailyTaskSearchType;

    /**
     * Becomes true after the first EXEC_TASK result and is never reset in this class; while it is
     * true, refresh drops one extra level after reloading.
     */
    public boolean activityResult = false;

    @Override
    protected void init() {
        final Context c = this;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // A missing preference defaults to grouping by task type; the stored int is the enum's
        // value.
        int intDailyTaskSearchType = prefs.getInt("pref_daily_task_search_type", Enums.DailyTaskSearchType.TaskType.getValue());

        this.dailyTaskSearchType = Enums.DailyTaskSearchType.forValue(intDailyTaskSearchType);

        setSearchBean(new BaseWebApiRequest());
        search();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected WorkareaDetailFragment<DailyTask> getWorkareaDetailFragmentInstance() {
        return new DailyTaskDetailFragment();
    }

    @Override
    protected WorkareaSummariesFragment<DailyTask> getWorkareaSummariesFragmentInstance() {
        return new DailyTaskSummariesFragment();
    }

    @Override
    protected WorkareaSearchFragment<BaseWebApiRequest> getWorkareaSearchFragmentInstance() {
        return null;
    }

    @Override
    public void search() {
        final BaseWebApiRequest searchBean = getSearchBean();

        final IWebApiTaskListener<SearchResponseList<DailyTask>> listener = new DailyTaskSearchListener(this);
        final String waitMessage = getString(R.string.wait);
        final String loadingMessage = getString(R.string.loading);

        // Falls back to 0 when nobody is logged in
        LoginManager.User currentUser = LoginManager.getCurrentUser();
        // Slot 0 must hold a Long, because makeWebAPICall unboxes it.
        Object[] searchParams = {0L};
        if (currentUser != null) {
            searchParams[0] = currentUser.serverOId;
        }

        new WebApiTask<BaseWebApiRequest, SearchResponseList<DailyTask>>(this, listener, SearchResponseList.class, null, waitMessage, loadingMessage, searchParams) {
            @Override
            public Call<SearchResponseList<DailyTask>> makeWebAPICall(final WebApiService webApiService, BaseWebApiRequest bean, Object[] params) {
                long userOId = (Long) params[0];
                // dailyTaskSearchType is read when the call is built, so init must have set it
                // first.
                return webApiService.SearchDailyTask(bean.getAuthInfo(), userOId, dailyTaskSearchType);
            }
        }.execute(searchBean);
    }

    @Override
    public void refresh() {
        // Steps back one level and reloads what that level shows, reusing contentData, the last
        // clicked item.
        viewNestingLevel--;

        // Example: from level 2 it drops to 1 and reloads that item's group list; from level 3 it
        // drops to 2, takes the default branch and reopens the checklist for contentData.
        switch (viewNestingLevel) {
            case 0:
                search();
                break;
            case 1:
                if(dailyTaskSearchType == Enums.DailyTaskSearchType.TaskType) {
                    loadDailyTaskByTaskType(contentData);
                } else {
                    loadDailyTasksByLocation(contentData);
                }
                // After an EXEC_TASK result the level is lowered once more, so a refresh that
                // starts at level 2 ends at 0.
                if(activityResult){
                    viewNestingLevel--;
                }
                break;
            default:
                loadTasksByDailyTask(contentData);
                if(activityResult){
                    viewNestingLevel--;
                }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View item, int position, long id) {

        // Rows at level 1 are group entries and rows at level 2 are daily tasks; clicks at any
        // other level do nothing.
        switch (getViewNestingLevel()) {
            case 1:
                // Stored in the inherited field so refresh and onBackPressed can reload this group
                // later.
                contentData = (DailyTask) list.getItemAtPosition(position);
                if(dailyTaskSearchType == Enums.DailyTaskSearchType.TaskType) {
                    loadDailyTaskByTaskType(contentData);
                } else {
                    loadDailyTasksByLocation(contentData);
                }
                break;
            case 2:
                contentData = (DailyTask) list.getItemAtPosition(position);
                loadTasksByDailyTask(contentData);
                break;
        }
    }

    /**
     * Fetches the checklist of the given daily task and opens it in TASK fill mode; the listener
     * uses this parameter, which shadows the contentData field.
     */
    private void loadTasksByDailyTask(DailyTask contentData) {

        final IWebApiTaskListener<SearchResponseInstance<Checklist>> listener = new IWebApiTaskListener<SearchResponseInstance<Checklist>>() {

            @Override
            public void onResult(final SearchResponseInstance<Checklist> result) {
                if (result.isSuccess()) {
                    final Intent intent = new Intent(App.getInstance(), ChecklistActivity.class);
                    intent.putExtra("CHECKLIST_INFO", result.result);

                    // The asset and task come from the clicked daily task, not from the response.
                    intent.putExtra("REFERRED_ASSET", contentData.getRelatedAsset());
                    intent.putExtra("SELECTED_TASK", contentData.getTask());
                    intent.putExtra("FILL_MODE", ChecklistActivity.FillMode.TASK);
                    startActivity(intent);
                } else {
                    ViewLib.showErrorToast(result.exitCodeMessage);
                }
                // Runs on success and on failure alike, so this screen closes after the lookup
                // either way; the qualified call goes straight to the inherited finish.
                DailyTaskActivity.super.finish();
            }
        };
        final String waitMessage = getString(R.string.wait);
        final String loadingMessage = getString(R.string.loading);
        final BaseWebApiRequest searchBean = new BaseWebApiRequest();

        // A daily task without a task sends id 0 in the query.
        Long taskOId = 0L;
        if(contentData.getTask() != null) {
            taskOId = contentData.getTask().getServerOId();
        }

        new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>>(this, listener, SearchResponseInstance.class, null, waitMessage, loadingMessage, taskOId) {
            @Override
            public Call<SearchResponseInstance<Checklist>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
                Long taskOId = (Long) params[0];
                return webApiService.SearchCheckListByTaskOId(request.getAuthInfo(), taskOId);
            }
        }.execute(searchBean);
    }

    private void loadDailyTasksByLocation(DailyTask task) {

        // Results replace the list through the same listener as the top-level search, so a failure
        // here also closes the screen.
        final IWebApiTaskListener<SearchResponseList<DailyTask>> listener = new DailyTaskSearchListener(this);
        final String waitMessage = getString(R.string.wait);
        final String loadingMessage = getString(R.string.loading);
        final BaseWebApiRequest searchBean = getSearchBean();

        // The location id travels in params, while the user id is read from LoginManager when the
        // call is built.
        Long locationOId = task.getLocation().getLocationServerOId();
        // Without a logged-in user, no request is sent and the current list stays as it is.
        if (LoginManager.getCurrentUser() != null) {
        new WebApiTask<BaseWebApiRequest, SearchResponseList<DailyTask>>(this, listener, SearchResponseList.class, null, waitMessage, loadingMessage, locationOId) {
            @Override
            public Call<SearchResponseList<DailyTask>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest bean, Object[] params) {
                Long locationOId = (Long) params[0];

                return webApiService.SearchDailyTasksByTaskLocationOId(bean.getAuthInfo(), LoginManager.getCurrentUser().serverOId, locationOId);
            }
        }.execute(searchBean);
        }else{
            ViewLib.showErrorToast(getString(R.string.not_logged));
        }
    }

    private void loadDailyTaskByTaskType(DailyTask task) {

        final IWebApiTaskListener<SearchResponseList<DailyTask>> listener = new DailyTaskSearchListener(this);
        final String waitMessage = getString(R.string.wait);
        final String loadingMessage = getString(R.string.loading);
        final BaseWebApiRequest searchBean = getSearchBean();

        // Follows the same flow as loadDailyTasksByLocation, keyed by the task type's server id
        // instead.
        final Long taskTypeOId = task.getTaskType().getServerOId();
        if (LoginManager.getCurrentUser() != null) {
            new WebApiTask<BaseWebApiRequest, SearchResponseList<DailyTask>>(this, listener, SearchResponseList.class, null, waitMessage, loadingMessage, taskTypeOId) {
                @Override
                public Call<SearchResponseList<DailyTask>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest bean, Object[] params) {
                    Long taskTypeOId = (Long) params[0];

                    return webApiService.SearchDailyTasksByTaskTypeOId(bean.getAuthInfo(), LoginManager.getCurrentUser().serverOId, taskTypeOId);
                }
            }.execute(searchBean);
        }else{
            ViewLib.showErrorToast(getString(R.string.not_logged));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // refresh runs before activityResult is set, so this first refresh takes no extra step
        // back.
        switch (requestCode){
            case EXEC_TASK:
                refresh();
                activityResult = true;
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Back walks the levels down. From level 1 it drops to 0 and leaves through the inherited
        // handler. From level 2 it drops to 0 and reruns the top search. From level 3 it drops to
        // 2, reloads the group list, then also calls the inherited handler. From deeper levels
        // only the inherited handler runs.
        viewNestingLevel--;

        switch (viewNestingLevel) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
                viewNestingLevel--;
                search();
                break;
            default:
                if (viewNestingLevel == 2) {
                    if(dailyTaskSearchType == Enums.DailyTaskSearchType.TaskType) {
                        loadDailyTaskByTaskType(contentData);
                    } else {
                        loadDailyTasksByLocation(contentData);
                    }
                }

                super.onBackPressed();
        }
    }

    /**
     * Shared by the top search and both group loads: success shows the list through the inherited
     * summaries display, and failure shows the server message and finishes the activity.
     */
    private static class DailyTaskSearchListener implements IWebApiTaskListener<SearchResponseList<DailyTask>> {
        private final DailyTaskActivity dailyTaskActivity;

        public DailyTaskSearchListener(final DailyTaskActivity dailyTaskActivity) {
            this.dailyTaskActivity = dailyTaskActivity;
        }

        @Override
        public void onResult(final SearchResponseList<DailyTask> result) {
            if (result.isSuccess()) {
                dailyTaskActivity.onSearchSummariesResult(new DailyTaskSearchSummariesResult(result));
            } else {
                ViewLib.showErrorToast(result.exitCodeMessage);
                dailyTaskActivity.finish();
            }
        }

        /**
         * Exposes the response's results list directly as the summaries.
         */
        private static class DailyTaskSearchSummariesResult implements SearchSummariesResult<DailyTask> {
            private final SearchResponseList<DailyTask> response;

            public DailyTaskSearchSummariesResult(final SearchResponseList<DailyTask> response) {
                this.response = response;
            }

            @Override
            public List<DailyTask> getSummaries() {
                return response.results;
            }
        }
    }

    /**
     * Handles results the same way as DailyTaskSearchListener, with its own nested result wrapper.
     */
    private static class DailyTaskActivityListener implements IWebApiTaskListener<SearchResponseList<DailyTask>> {
        private final DailyTaskActivity dailyTaskActivity;

        public DailyTaskActivityListener(final DailyTaskActivity dailyTaskActivity) {
            this.dailyTaskActivity = dailyTaskActivity;
        }

        @Override
        public void onResult(final SearchResponseList<DailyTask> result) {
            if (result.isSuccess()) {
                dailyTaskActivity.onSearchSummariesResult(new DailyTaskSearchSummariesResult(result));
            } else {
                ViewLib.showErrorToast(result.exitCodeMessage);
                dailyTaskActivity.finish();
            }
        }

        private static class DailyTaskSearchSummariesResult implements SearchSummariesResult<DailyTask> {
            private final SearchResponseList<DailyTask> response;

            public DailyTaskSearchSummariesResult(final SearchResponseList<DailyTask> response) {
                this.response = response;
            }

            @Override
            public List<DailyTask> getSummaries() {
                return response.results;
            }
        }
    }
}
