/*
 * Lists today's task sequences for the logged-in user and opens a chosen one in SequenceActivity.
 * init stores an empty request and runs search, which asks the web API for the user's daily
 * sequences and hands them to the inherited summaries display through
 * SearchResponseListIWebApiTaskListener. A row click stores the sequence as content data and
 * fetches its sequenced task plan; on success it starts SequenceActivity for a result. Whenever a
 * launched activity returns, onActivityResult refreshes the list. A failed list search closes the
 * screen, while a failed plan lookup only shows a toast.
 */
package com.selrolix.itouchbase.activities.daily.sequence;

import android.content.Intent;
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
import com.selrolix.itouchbase.activities.sequence.SequenceActivity;
import com.selrolix.itouchbase.formsObjects.sequences.TaskPlanSequenced;
import com.selrolix.itouchbase.formsObjects.sequences.TaskSequence;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.util.List;

import retrofit2.Call;

public class DailySequencesActivity extends WorkareaActivity<TaskSequence, BaseWebApiRequest> {
    /**
     * Also the prefix the summaries fragment uses to find its row layout,
     * today_sequence_summary_row.
     */
    public static final String NAME = "today_sequence";

    @Override
    protected void init() {
        // The search bean must be set before search runs, because search reads it for the auth
        // info sent with the call.
        setSearchBean(new BaseWebApiRequest());
        search();
    }

    /**
     * Only a summaries list is supplied; this screen has no detail or search fragment.
     */
    @Override
    protected WorkareaDetailFragment<TaskSequence> getWorkareaDetailFragmentInstance() {
        return null;
    }

    @Override
    protected WorkareaSummariesFragment<TaskSequence> getWorkareaSummariesFragmentInstance() {
        return new DailySequencesSummariesFragment();
    }

    @Override
    protected WorkareaSearchFragment<BaseWebApiRequest> getWorkareaSearchFragmentInstance() {
        return null;
    }

    @Override
    public void search() {
        final BaseWebApiRequest searchBean = getSearchBean();

        final IWebApiTaskListener<SearchResponseList<TaskSequence>> listener = new SearchResponseListIWebApiTaskListener(this);
        final String waitMessage = getString(R.string.wait);
        final String loadingMessage = getString(R.string.loading);

        // Falls back to 0 when nobody is logged in
        LoginManager.User currentUser = LoginManager.getCurrentUser();
        // The user id reaches makeWebAPICall through the params array and is unboxed there, so
        // slot 0 must hold a Long.
        Object[] searchParams = {0L};
        if (currentUser != null) {
            searchParams[0] = currentUser.serverOId;
        }

        // Only the raw SearchResponseList class can be passed, because Java erases the element
        // type.
        new WebApiTask<BaseWebApiRequest, SearchResponseList<TaskSequence>>(this, listener, SearchResponseList.class, null, waitMessage, loadingMessage, searchParams) {
            @Override
            public Call<SearchResponseList<TaskSequence>> makeWebAPICall(final WebApiService webApiService, BaseWebApiRequest bean, Object[] params) {
                long userOId = (Long) params[0];
                return webApiService.SearchDailySequences(bean.getAuthInfo(), userOId);
            }
        }.execute(searchBean);
    }

    @Override
    public void onItemClick(AdapterView<?> list, View item, int position, long id) {
        // The adapter item at the clicked position is cast to TaskSequence; the row id argument is
        // not used.
        TaskSequence contentData = (TaskSequence)list.getItemAtPosition(position);
        setContentData(contentData);

        createItemListenerTaskSequence(contentData);
    }

    /**
     * Takes any Task, so it works with any Task that carries a task plan id. The lookup result and
     * the task itself are handed to SequenceActivity.
     */
    public void createItemListenerTaskSequence(final Task currentItem){
        final IWebApiTaskListener<SearchResponseInstance<TaskPlanSequenced>> listener = new IWebApiTaskListener<SearchResponseInstance<TaskPlanSequenced>>() {

            @Override
            public void onResult(final SearchResponseInstance<TaskPlanSequenced> result) {
                if (result.isSuccess()) {
                    final Intent intent = new Intent(App.getInstance(), SequenceActivity.class);
                    TaskPlanSequenced data = result.result;
                    // The plan and the clicked task are both passed as extras, so SequenceActivity
                    // receives both.
                    intent.putExtra("TASK_SEQUENCE_TYPE", data );

                    intent.putExtra("SELECTED_TASK_SEQUENCE", currentItem);
                    // Request code 1021 is not checked on return; onActivityResult refreshes for
                    // any code.
                    startActivityForResult(intent, 1021);
                } else {
                    ViewLib.showErrorToast(result.exitCodeMessage);
                }
            }
        };

        final String waitMessage = getString(R.string.wait);
        final String loadingMessage = getString(R.string.loading);
        // A fresh request is used, so the plan lookup does not touch the stored search bean.
        final BaseWebApiRequest searchBean = new BaseWebApiRequest();

        new WebApiTask<BaseWebApiRequest, SearchResponseInstance<TaskPlanSequenced>>(this, listener, SearchResponseInstance.class, null, waitMessage, loadingMessage, currentItem.getTaskPlanServerOId()) {
            @Override
            public Call<SearchResponseInstance<TaskPlanSequenced>> makeWebAPICall(WebApiService webApiService, BaseWebApiRequest request, Object[] params) {
                Long taskPlanServerOId = (Long)params[0];
                // The user id is read from LoginManager when the call is built, instead of being
                // passed in params as search does.
                return webApiService.SearchTaskPlanSequencedByOId(request.getAuthInfo(), taskPlanServerOId, LoginManager.getCurrentUser().serverOId);
            }
        }.execute(searchBean);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list after any returning activity, whatever its result code.
        refresh();
    }

    /**
     * On success, the list goes to the inherited summaries display; on failure, the server message
     * is shown and the screen finishes.
     */
    private static class SearchResponseListIWebApiTaskListener implements IWebApiTaskListener<SearchResponseList<TaskSequence>> {
        private final DailySequencesActivity dailySequencesActivity;

        public SearchResponseListIWebApiTaskListener(final DailySequencesActivity dailySequencesActivity) {
            this.dailySequencesActivity = dailySequencesActivity;
        }

        @Override
        public void onResult(final SearchResponseList<TaskSequence> result) {
            if (result.isSuccess()) {
                dailySequencesActivity.onSearchSummariesResult(new DailyTaskSearchSummariesResult(result));
            } else {
                ViewLib.showErrorToast(result.exitCodeMessage);
                dailySequencesActivity.finish();
            }
        }
    }

    /**
     * Adapts a response to SearchSummariesResult by returning its results list directly, without
     * copying it.
     */
    private static class DailyTaskSearchSummariesResult implements SearchSummariesResult<TaskSequence> {
        private final SearchResponseList<TaskSequence> response;

        public DailyTaskSearchSummariesResult(final SearchResponseList<TaskSequence> response) {
            this.response = response;
        }

        @Override
        public List<TaskSequence> getSummaries() {
            return response.results;
        }
    }
}
