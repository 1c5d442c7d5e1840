/*
 * Loads the task types for the current user from the web API and shows them as summaries, with no
 * detail or search fragment. Each resume runs search(), which starts a WebApiTask that calls
 * LoadTaskTypes. The result goes to a static listener that holds the activity. On success the
 * response is wrapped as a SearchSummariesResult and handed to onSearchSummariesResult; on failure
 * an error toast is shown.
 */
package com.selrolix.itouchbase.activities.tasktype;

import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.SearchSummariesResult;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.fragments.WorkareaSearchFragment;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.tasks.TaskType;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.request.SearchTaskRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.util.List;

import retrofit2.Call;

public class TaskTypeActivity extends WorkareaActivity<TaskType, SearchTaskRequest> {
    public static final String NAME = "task_type";

    @Override
    protected void init() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The search runs on every resume, not only the first, so the list is reloaded each time
        // the activity comes back to the foreground.
        search();
    }

    @Override
    protected WorkareaSummariesFragment<TaskType> getWorkareaSummariesFragmentInstance() {
        return new TaskTypeSummariesFragment();
    }

    @Override
    protected WorkareaDetailFragment<TaskType> getWorkareaDetailFragmentInstance() {
        return null;
    }

    @Override
    protected WorkareaSearchFragment<SearchTaskRequest> getWorkareaSearchFragmentInstance() {
        return null;
    }

    @Override
    public void search() {
        // The task gets the listener, the response class and the wait and loading texts; execute
        // passes a new BaseWebApiRequest, which supplies the auth info for the call.
        new WebApiTask<BaseWebApiRequest, SearchResponseList<TaskType>>(this,
                new SearchResponseListIWebApiTaskListener(this), SearchResponseList.class, null,
                getString(R.string.wait), getString(R.string.loading)) {
            @Override
            public Call<SearchResponseList<TaskType>> makeWebAPICall(WebApiService webApiService,
                                                                     BaseWebApiRequest request, Object[] params) {
                // With no logged-in user the owner id falls back to 0, and that 0 is sent to
                // LoadTaskTypes.
                long owneriId = LoginManager.getCurrentUser() != null ? LoginManager.getCurrentUser().serverOId : 0;
                return webApiService.LoadTaskTypes(request.getAuthInfo(), owneriId);
            }
        }.execute(new BaseWebApiRequest());
    }

    /**
     * Forwards a successful response to the held activity; otherwise only shows the response's
     * exitCodeMessage, and the list is left as it was.
     */
    private static class SearchResponseListIWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<TaskType>> {

        private final TaskTypeActivity taskTypeActivity;

        public SearchResponseListIWebApiTaskListener(TaskTypeActivity taskTypeActivity) {
            this.taskTypeActivity = taskTypeActivity;
        }

        @Override
        public void onResult(SearchResponseList<TaskType> response) {
            if (response.isSuccess()) {
                taskTypeActivity.onSearchSummariesResult(new TaskTypeSearchSummariesResult(response));
            } else {
                ViewLib.showErrorToast(response.exitCodeMessage);
            }
        }
    }

    /**
     * Exposes the response's results list as the summaries by returning the same list reference.
     */
    private static class TaskTypeSearchSummariesResult implements SearchSummariesResult<TaskType> {

        private final SearchResponseList<TaskType> response;

        public TaskTypeSearchSummariesResult(SearchResponseList<TaskType> response) {
            this.response = response;
        }

        @Override
        public List<TaskType> getSummaries() {
            return response.results;
        }
    }
}
