/*
 * Lists the tasks of the host TaskplanActivity's task plan and lets a user with checklist write
 * permission open a task's checklist. Tapping a row chains two web calls. First the task's asset
 * is searched by its server OId, and AssetSearchListener then searches the checklist by the task's
 * server OId. ChecklistSearchListener then starts ChecklistActivity with the checklist, asset,
 * task and fill mode, and finishes the host activity. If the task's next execution lies outside
 * its execution window, the user must first confirm in a dialog. The bottom toolbar holds a single
 * refresh action that reloads the host WorkareaActivity.
 */
package com.selrolix.itouchbase.activities.daily.task;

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
import com.selrolix.itouchbase.activities.taskplan.TaskplanActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.DailyTask;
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

public class DailyTaskDetailFragment extends WorkareaDetailFragment<DailyTask> {

    private static final String LAYOUT = "workarea_standard_summaries";

    private static final String TASKPLAN_DETAIL_LIST = "summaries_list";

    private static final String TODAY_TASK_DETAIL_LIST_ROW = "today_task_detail_list_row";

    @Override
    protected void showObject() {
        // Dividers are removed so the row layout alone sets the spacing between tasks.
        ListView list = (ListView)ResourcesLib.findViewByName(getActivity(), TASKPLAN_DETAIL_LIST);
        list.setDivider(null);
        list.setDividerHeight(0);
        final int rowLayoutId = ResourcesLib.findLayoutIdByName(getActivity(), TODAY_TASK_DETAIL_LIST_ROW);


        // The task plan comes from the host activity, so this fragment only works inside a
        // TaskplanActivity; any other host fails on the cast.
        Taskplan taskplan = ((TaskplanActivity)getActivity()).getContentData();
        TaskInPlanViewUpdater updater = new TaskInPlanViewUpdater(taskplan);
        // Tasks still to execute take priority; suspended tasks are listed only when the
        // to-execute list is null or empty.
        final List<Task> tasksToExecute = (taskplan.getToExecuteTasks() != null && taskplan.getToExecuteTasks().size() > 0) ? taskplan.getToExecuteTasks() : taskplan.getSuspendedTasks();

        // With nothing left to run, no adapter or click listener is set and the user only sees a
        // toast saying the plan is fully executed.
        if (tasksToExecute.size() == 0) {
            ViewLib.showLongToast(getResources().getString(R.string.taskplan_full_executed));
            return;
        }
        list.setAdapter(new DetailRowArrayAdapter(list.getContext(), 0, 0, tasksToExecute, rowLayoutId, updater));

        // Users without checklist write permission still see the rows. However, no click listener
        // is attached, and the empty StateListDrawable removes the pressed highlight so rows don't
        // look tappable.
        if(!LoginManager.checkCurrentUserPermission(TypePermission.Checklist, ObjectPermission.Write)) {
            list.setSelector(new StateListDrawable());
            return;
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Task selectedTask = (Task)parent.getItemAtPosition(position);
                AssetSearchListener listener = new AssetSearchListener(DailyTaskDetailFragment.this, selectedTask);
                String search_asset = getString(R.string.wait);
                String loading = getString(R.string.search_asset_request);
                BaseWebApiRequest request = new BaseWebApiRequest();
                // The task's asset server OId is the only extra argument, so it reaches
                // makeWebAPICall as args[0]. The two strings are passed positionally as the task's
                // waiting and loading texts.
                new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Asset>>((BaseActivity) getActivity(),
                        listener,
                        SearchResponseInstance.class,
                        null,
                        search_asset, loading, tasksToExecute.get(position).getAssetServerOId()) {
                    @Override
                    public Call<SearchResponseInstance<Asset>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] args)
                    {
                        // -1 is sent as the user OId when nobody is logged in, so the request is
                        // still made.
                        Long userOId = (long)-1;
                        if (LoginManager.getCurrentUser() != null)
                            userOId = LoginManager.getCurrentUser().serverOId;

                        return service.SearchAssetByServerOId(request.getAuthInfo(), (Long) args[0], userOId);
                    }
                }.execute(request);
            }
        });
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The refresh action lives on the activity's bottom toolbar rather than on the fragment
        // menu passed in.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_bottom);


        // Clearing first keeps repeated menu creation from stacking duplicate refresh items.
        toolbar.getMenu().clear();
        toolbar.setVisibility(View.VISIBLE);
        // Item id 1 is the key that the click switch below matches on.
        MenuItem refresh = toolbar.getMenu().add(Menu.NONE, 1, 1  , R.string.menu_standard_summaries_refresh);
        refresh.setIcon(R.drawable.ic_action_refresh);
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId())
                {
                    case 1:   //Refresh
                        ((WorkareaActivity)getActivity()).refresh();
                }

                // Every toolbar item is reported as handled, including ids other than refresh.
                return true;
            }
        });
    }


    @Override
    protected String getLayoutName() {
        return LAYOUT;
    }

    @Override
    protected String getName() {
        return "taskplan";
    }

    @Override
    protected List<String> getTabs() {
        return null;
    }

    /**
     * The listener is static and holds the fragment and the tapped task explicitly. It runs only
     * after the asset search returns, and on success it starts the second, checklist search.
     */
    private static class AssetSearchListener implements IWebApiTaskListener<SearchResponseInstance<Asset>> {

        private final DailyTaskDetailFragment taskplanDetailFragment;
        private final Task task;

        public AssetSearchListener(DailyTaskDetailFragment taskplanDetailFragment, Task task) {
            this.taskplanDetailFragment = taskplanDetailFragment;
            this.task = task;
        }

        @Override
        public void onResult(SearchResponseInstance<Asset> responseOfAsset) {
            if(responseOfAsset.isSuccess()){
                ChecklistSearchListener listener = new ChecklistSearchListener(responseOfAsset);
                String wait = App.getInstance().getString(R.string.wait);
                String checklist_searching = App.getInstance().getString(R.string.loading);
                BaseWebApiRequest request = new BaseWebApiRequest();
                // The host activity is read when the asset result arrives, not when the row was
                // tapped.
                new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>>((BaseActivity) taskplanDetailFragment.getActivity(),
                        listener,
                        SearchResponseInstance.class,
                        null,
                        wait, checklist_searching, task.getServerOId()) {
                    @Override
                    public Call<SearchResponseInstance<Checklist>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] args) {
                        return service.SearchCheckListByTaskOId(request.getAuthInfo(), (Long) args[0]);
                    }
                }.execute(request);

            }else{
                // On a failed asset search the chain stops here and the checklist is never
                // requested.
                ViewLib.showLongToast(responseOfAsset.exitCodeMessage);
            }
        }
        /**
         * This is an inner class of AssetSearchListener, so it reads the outer listener's task and
         * fragment. It keeps the asset response so that both results can go into one Intent.
         */
        private class ChecklistSearchListener implements IWebApiTaskListener<SearchResponseInstance<Checklist>>
        {
            private final SearchResponseInstance<Asset> responseOfAsset;

            public ChecklistSearchListener(SearchResponseInstance<Asset> responseOfAsset) {
                this.responseOfAsset = responseOfAsset;
            }

            @Override
            public void onResult(SearchResponseInstance<Checklist> responseOfChecklist) {

                if(responseOfChecklist.isSuccess()){
                    // The Intent is built before the timing check so that both the direct path and
                    // the dialog's OK path launch the same one.
                    final Intent intent = new Intent(App.getInstance(), ChecklistActivity.class);
                    intent.putExtra("CHECKLIST_INFO", responseOfChecklist.result);
                    intent.putExtra("REFERRED_ASSET", responseOfAsset.result);
                    intent.putExtra("SELECTED_TASK", task);
                    intent.putExtra("FILL_MODE", ChecklistActivity.FillMode.TASK);

                    // Two bounds are derived from the current time with DateLib.add, using the
                    // task's unit range value and its execution range once forward and once
                    // negated. Together they form a window around now.
                    Date oldExecutionDate = DateLib.add(new Date(), task.getUnitRange().getValue(), task.getExecutionRange());
                    Date oldExecutionDateMinusRange = DateLib.add(new Date(), task.getUnitRange().getValue(), -task.getExecutionRange());
                    // A task with no next execution counts as in time. Otherwise the next
                    // execution must fall strictly between the two bounds; a date equal to either
                    // bound counts as out of range.
                    boolean isInTime = task.getNextExecution() == null || (oldExecutionDate.after(task.getNextExecution()) && oldExecutionDateMinusRange.before(task.getNextExecution()));

                    if(isInTime) {
                        // Finishing the host after starting the checklist removes the task plan
                        // screen from the back stack.
                        taskplanDetailFragment.startActivity(intent);
                        taskplanDetailFragment.getActivity().finish();
                    } else {
                        // Only an OK listener is set, so dismissing the dialog any other way
                        // leaves the user on the task plan without opening the checklist.
                        ConfirmExecuteTaskOutOfRangeActionDialog dialog = new ConfirmExecuteTaskOutOfRangeActionDialog();
                        dialog.setOkListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                taskplanDetailFragment.startActivity(intent);
                                taskplanDetailFragment.getActivity().finish();
                            }
                        });

                        dialog.show(taskplanDetailFragment.getActivity().getSupportFragmentManager(), "");
                    }
                }else {
                    ViewLib.showErrorToast(responseOfChecklist.exitCodeMessage);
                }
            }
        }
    }








}
