/*
 * Lists the tasks of the plan held by TaskplanActivity and, on a row click, chains two requests
 * before opening a checklist. The row's asset is fetched first, then its listener fetches the
 * checklist for the task. The nested checklist listener packs the checklist, the asset and the
 * task into an Intent for ChecklistActivity. That intent starts at once when the task's next
 * execution falls inside its execution range around now; otherwise it starts only after the user
 * confirms a ConfirmExecuteTaskOutOfRangeActionDialog. A bottom toolbar refresh button sends the
 * activity back through its refresh logic.
 */
package com.selrolix.itouchbase.activities.taskplan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.WorkareaDetailFragment;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.libs.DateLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.tasks.ConfirmExecuteTaskOutOfRangeActionDialog;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.Taskplan;
import com.selrolix.itouchbase.layout.taskplan.TaskInPlanViewUpdater;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class TaskplanDetailFragment extends WorkareaDetailFragment<Taskplan> {
    /**
     * The layout and its list reuse the standard summaries names, while rows use the task plan
     * detail row layout.
     */
    private static final String LAYOUT = "workarea_standard_summaries";
    private static final String TASKPLAN_DETAIL_LIST = "summaries_list";
    private static final String TASKPLAN_DETAIL_LIST_ROW_LAYOUT = "taskplan_detail_list_row";

    @Override
    protected void showObject() {
        ListView lvTasks = (ListView) ResourcesLib.findViewByName(getActivity(),
                TASKPLAN_DETAIL_LIST);
        lvTasks.setDivider(null); // serve a evitare uno spazio tra due
        // righe
        lvTasks.setDividerHeight(0);
        int rowLayout = ResourcesLib.findLayoutIdByName(getActivity(),
                TASKPLAN_DETAIL_LIST_ROW_LAYOUT);
        // The plan is the activity's contentData, which loadTasksByTaskPlan sets just before the
        // detail fragment is shown.
        Taskplan taskplan = ((TaskplanActivity) getActivity()).getContentData();
        TaskInPlanViewUpdater rowViewUpdater = new TaskInPlanViewUpdater(
                taskplan);

        List<Task> data;
        // Tasks still to execute take priority; suspended tasks are listed only when none are left
        // to execute.
        if(taskplan.getToExecuteTasks() != null && taskplan.getToExecuteTasks().size() > 0)
            data = taskplan.getToExecuteTasks();
        else
            data = taskplan.getSuspendedTasks();


        // With an empty list only the toast is shown, and no adapter or click listener is
        // attached.
        if(data.size() == 0){
            ViewLib.showLongToast(getResources().getString(R.string.taskplan_full_executed));
            return;
        }

        DetailRowArrayAdapter rowAdapter = new DetailRowArrayAdapter(
                lvTasks.getContext(), 0, 0, data, rowLayout,
                rowViewUpdater);
        lvTasks.setAdapter(rowAdapter);
        // Rows are clickable only for users with write permission on checklists. Others get an
        // empty StateListDrawable selector, so rows show no pressed highlight.
        if (LoginManager.checkCurrentUserPermission(
                TypePermission.Checklist, ObjectPermission.Write)) {
            lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Task task = (Task) parent
                            .getItemAtPosition(position);
                    // The listener keeps the clicked task so that, once the asset arrives, it can
                    // request that task's checklist.
                    SearchResponseInstanceIWebApiTaskListener l = new SearchResponseInstanceIWebApiTaskListener(
                            TaskplanDetailFragment.this, task);
                    String wait = getString(R.string.wait);
                    String loading = getString(R.string.search_asset_request);
                    BaseWebApiRequest params = new BaseWebApiRequest();
                    Object[] reqParams = new Object[1];
                    // The asset OId is read from the captured data list at the clicked position.
                    reqParams[0] = data.get(position).getAssetServerOId();
                    WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>> assetRequest = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>>(
                            (BaseActivity) getActivity(), l,
                            SearchResponseInstance.class, null,
                            wait, loading, reqParams) {
                        @Override
                        public Call<SearchResponseInstance<Asset>> makeWebAPICall(
                                WebApiService webApi, BaseWebApiRequest searchBean,
                                Object[] args) {
                            // Without a logged-in user, the asset is requested for user OId -1.
                            Long uOId = new Long(-1);
                            if (LoginManager.getCurrentUser() != null)
                                uOId = LoginManager.getCurrentUser().serverOId;
                            return webApi.SearchAssetByServerOId(
                                    searchBean.getAuthInfo(),
                                    (Long) args[0], uOId);
                        }
                    };
                    assetRequest.execute(params);

                }
            });
        } else
            lvTasks.setSelector(new StateListDrawable());
    }

    @Override
    protected String getLayoutName() {
        return LAYOUT;
    }

    @Override
    protected String getName() {
        return TaskplanActivity.NAME;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The bottom toolbar's menu is cleared first so repeated calls do not stack items, leaving
        // one refresh item with id 1.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);
        toolbar.getMenu().clear();
        toolbar.setVisibility(Toolbar.VISIBLE);
        MenuItem refreshSearchMenu = toolbar.getMenu().add(Menu.NONE, 1, 1, R.string.menu_standard_summaries_refresh);
        refreshSearchMenu.setIcon(R.drawable.ic_action_refresh);
        refreshSearchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only id 1 triggers refresh, which in the activity lowers the nesting level and
                // reloads. Every click is reported as handled.
                if (menuItem.getItemId() == 1) {
                    ((WorkareaActivity<Taskplan, ?>)getActivity()).refresh();
                }
                return true;
            }
        });

    }

    @Override
    protected List<String> getTabs() {
        return null;
    }

    /**
     * Holds explicit fragment and task references. A successful asset lookup requests the
     * checklist for the task's server OId; a failed one only shows the response message in a long
     * toast, and nothing is finished.
     */
    private static class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {

        private final Task task;
        private final TaskplanDetailFragment taskplanDetailFragment;

        public SearchResponseInstanceIWebApiTaskListener(TaskplanDetailFragment taskplanDetailFragment, Task task) {

            this.taskplanDetailFragment = taskplanDetailFragment;
            this.task = task;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> responseOfAsset) {
            if (responseOfAsset.isSuccess()) {
                String wait = App.getInstance().getString(R.string.wait);
                String loading = App.getInstance().getString(R.string.loading);
                BaseWebApiRequest checklistParams = new BaseWebApiRequest();
                Object[] checklistReqParams = new Object[1];
                checklistReqParams[0] = task.getServerOId();
                IWebApiTaskListener<SearchResponseInstance<Checklist>> listener =
                        new SearchResponseInstanceChecklistIWebApiTaskListener(responseOfAsset);
                WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>> searchChecklistRequest =
                        new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>>(
                                (BaseActivity) taskplanDetailFragment.getActivity(),
                                listener,
                                SearchResponseInstance.class, null,
                                wait, loading, checklistReqParams) {
                            @Override
                            public Call<SearchResponseInstance<Checklist>> makeWebAPICall(
                                    WebApiService webApi,
                                    BaseWebApiRequest searchBean,
                                    Object[] args) {
                                return webApi
                                        .SearchCheckListByTaskOId(
                                                searchBean.getAuthInfo(),
                                                (Long) args[0]);
                            }
                        };
                searchChecklistRequest.execute(checklistParams);

            } else
                ViewLib.showLongToast(responseOfAsset.exitCodeMessage);
        }

        /**
         * A non-static inner class, so it reads task and taskplanDetailFragment from the enclosing
         * listener instance.
         */
        private class SearchResponseInstanceChecklistIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Checklist>> {
            private final SearchResponseInstance<Asset> responseOfAsset;

            public SearchResponseInstanceChecklistIWebApiTaskListener(SearchResponseInstance<Asset> responseOfAsset) {

                this.responseOfAsset = responseOfAsset;
            }

            @Override
            public void onResult(SearchResponseInstance<Checklist> responseOfChecklist) {
                if (responseOfChecklist.isSuccess()) {
                    Intent i = new Intent(App.getInstance(),
                            ChecklistActivity.class);
                    // ChecklistActivity receives the checklist, the asset, the task and TASK fill
                    // mode under these extra keys.
                    i.putExtra("CHECKLIST_INFO", responseOfChecklist.result);
                    i.putExtra("REFERRED_ASSET", responseOfAsset.result);
                    i.putExtra("SELECTED_TASK", task);
                    i.putExtra("FILL_MODE", ChecklistActivity.FillMode.TASK);

                    Date now = new Date();
                    // DateLib.add moves now forward and back by the task's execution range in its
                    // range unit to give the two bounds. The checklist opens directly when no next
                    // execution is set, or when it lies strictly between the bounds. With bounds
                    // of now plus and minus two days, a next execution tomorrow opens at once,
                    // while one three days away or exactly on a bound asks for confirmation.
                    Date nextExecutionPlus = DateLib.add(now, task.getUnitRange().getValue(), task.getExecutionRange());
                    Date nextExecutionMinus = DateLib.add(now, task.getUnitRange().getValue(), -task.getExecutionRange());
                    if(task.getNextExecution() == null || (nextExecutionPlus.after(task.getNextExecution()) && nextExecutionMinus.before(task.getNextExecution()))){
                        // Starting the checklist also finishes the hosting activity, so it leaves
                        // the back stack.
                        taskplanDetailFragment.startActivity(i);
                        taskplanDetailFragment.getActivity().finish();
                    } else {
                        // The dialog's OK listener does the same start-and-finish; only OK is
                        // wired here.
                        ConfirmExecuteTaskOutOfRangeActionDialog confirmExecuteTaskDialog = new ConfirmExecuteTaskOutOfRangeActionDialog();
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                taskplanDetailFragment.startActivity(i);
                                taskplanDetailFragment.getActivity().finish();
                            }
                        };
                        confirmExecuteTaskDialog.setOkListener(onClickListener);
                        confirmExecuteTaskDialog.show(taskplanDetailFragment.getActivity().getSupportFragmentManager(), "");
                    }


                } else
                    ViewLib.showErrorToast(responseOfChecklist.exitCodeMessage);
            }

        }
    }
}
