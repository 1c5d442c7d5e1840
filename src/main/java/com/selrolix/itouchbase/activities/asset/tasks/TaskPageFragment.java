/*
 * Shows an asset's tasks in up to four lists on one screen: tasks to execute, suspended tasks,
 * performed tasks and task types with no schedule. updateUI rebuilds these lists from
 * referredAsset on every resume and every range-toggle change. It finds the views in the host
 * activity's layout by resource name through ResourcesLib. Clicking a row first checks checklist
 * read permission. It then either hands the task to the host AssetActivity, or starts a WebApiTask
 * that fetches a checklist and shows it in an extra detail fragment or in ChecklistActivity. The
 * host is cast to AssetActivity throughout; it holds the only-in-range flag that filteredTask
 * applies, and the asset is kept across recreation in the saved-instance bundle.
 */
package com.selrolix.itouchbase.activities.asset.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrolix.common.BaseActivity;
import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.DateLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.asset.AssetDetailFragment;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.TaskType;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;
import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseInstance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import retrofit2.Call;

public class TaskPageFragment extends Fragment {
    /**
     * These constants are resource names, not ids; ResourcesLib resolves them at runtime, so
     * renaming a layout or view is not caught by the compiler.
     */
    public static final String TASK_LIST_ROW_LAYOUT = "asset_task_list_row";
    public static final String TASK_LIST_ROW_LAYOUT_EXECUTED = "asset_task_list_row_labelExecuted";
    public static final String CONTAINER_ASSET_DETAIL_LL_NOT_SCHEDULED_TASK = "container_asset_detail_LL_not_scheduled_task";
    private static final String TASK_PERFORMED_LIST_ROW_LAYOUT = "asset_task_performed_list_row";
    private static final String TASK_SUSPENDED_LIST_ROW_LAYOUT = "asset_task_suspended_list_row";
    private static final String TASK_PERFORMED_LIST_CONTAINER = "task_performed_list_container";
    private static final String TASK_SUSPENDED_LIST_CONTAINER = "task_suspended_list_container";
    private static final String EXPANDABLE_LAYOUT_TASK_NOT_SCHEDULED = "el__not_scheduled_task";
    private static final String TASK_PERFORMED_LIST = "task_performed_list";
    private static final String TASK_SUSPENDED_LIST = "task_suspended_list";
    private static final String NOT_SCHEDULED_TASK = "not_scheduled_task_menu_list";
    /**
     * Bundle key shared by onSaveInstanceState, which writes the asset, and onCreate, which reads
     * it back.
     */
    private static final String SELECTED_ASSET = "SELECTED_ASSET";
    private static final String TASK_LIST = "task_executable_menu_list";
    private static final String TASK_LIST_EMPTY = "task_executable_menu_list_empty";
    private static final String TASK_LIST_EMPTY_NO_CONTRACT = "task_executable_menu_list_empty_contracts";
    private static final String TASK_NOT_SCHEDULE_LIST_ROW_LAYOUT = "task_type_summary_row";
    /**
     * Asset whose task lists are shown. It is set through setReferredAsset or restored from saved
     * state. While it is null, updateUI only sets the empty view and leaves every list unfilled.
     */
    protected Asset referredAsset;
    /**
     * Kept from onCreateOptionsMenu so updateUI can rebuild the range toggle later; while it is
     * null, updateUI skips all menu work.
     */
    private Menu menu;

    public Asset getReferredAsset() {
        return referredAsset;
    }

    public void setReferredAsset(Asset referredAsset) {
        this.referredAsset = referredAsset;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The asset is restored only when a state bundle exists; on a first creation it must come
        // from setReferredAsset.
        if (savedInstanceState != null) {
            this.referredAsset = (Asset) savedInstanceState.getSerializable(SELECTED_ASSET);
        }
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned unattached. The lists are later looked up through
        // getActivity(), so they must be in the activity's view hierarchy by the time onResume
        // runs.
        return inflater.inflate(R.layout.asset_task_detail_summary, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateUI reads the asset's task lists afresh each time, so changes made to referredAsset
        // while the fragment was paused show up here.
        updateUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        this.menu = menu;

        // The range toggle is added only when the asset has at least one task to execute, as
        // counted by getTasksToExecuteCount(false).
        if (this.referredAsset != null && this.referredAsset.getTasksToExecuteCount(false) > 0) {


            // Item id 1, in group 0 at order 1. onOptionsItemSelected matches this same id, and
            // updateUI removes and re-adds it.
            MenuItem onlyInRangeTaskItem = menu.add(0, 1, 1, R.string.show_not_in_range_task);
            // Green icon when the only-in-range filter is on, red when it is off; the flag lives
            // on AssetActivity, not on this fragment.
            onlyInRangeTaskItem.setIcon(((AssetActivity) getActivity()).isOnlyInRangeTask() ? R.drawable.ic_calendar_green : R.drawable.ic_calendar_red);
            onlyInRangeTaskItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }

        ((Toolbar) getActivity().findViewById(R.id.toolbar_bottom)).setVisibility(View.GONE);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Id 1 is the range toggle. It flips the flag on the activity, then updateUI re-filters
        // the list and redraws the icon to match.
        switch (item.getItemId()) {
            case 1:
                ((AssetActivity) getActivity()).setOnlyInRangeTask(!((AssetActivity) getActivity()).isOnlyInRangeTask());
                updateUI();
                return true;

        }
        // Any other item id falls through to the default handling.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Refreshes the menu toggle, then fills the four task sections in order: executable,
     * suspended, performed and not scheduled. Each call creates new adapters and click listeners,
     * so it can run repeatedly without stacking listeners on the same views.
     */
    void updateUI() {

        if (this.menu != null) {
            // The item is removed and re-added rather than updated in place, so its presence and
            // icon always match the current task count and flag. Removing an id that is not in the
            // menu does nothing.
            this.menu.removeItem(1);
            if (this.referredAsset != null && this.referredAsset.getTasksToExecuteCount(false) > 0) {
                MenuItem onlyInRangeTaskItem = this.menu.add(0, 1, 1, R.string.show_not_in_range_task);
                onlyInRangeTaskItem.setIcon(((AssetActivity) getActivity()).isOnlyInRangeTask() ? R.drawable.ic_calendar_green : R.drawable.ic_calendar_red);
                onlyInRangeTaskItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }


        ListView listView = (ListView) ResourcesLib.findViewByName(getActivity(), TASK_LIST);
        // If the executable list is not in the layout yet, the method returns here. The suspended,
        // performed and not-scheduled sections are then left untouched as well.
        if (listView == null) {
            return;
        }

        // A no-contract operator sees a different empty message from other users when the list has
        // no rows.
        if (((AssetActivity) getActivity()).isNoContractOperator()) {
            listView.setEmptyView(ResourcesLib.findViewByName(getActivity(), TASK_LIST_EMPTY_NO_CONTRACT));
        } else {
            listView.setEmptyView(ResourcesLib.findViewByName(getActivity(), TASK_LIST_EMPTY));
        }


        if (this.referredAsset != null) {
            int rowLayoutId = ResourcesLib.findLayoutIdByName(getActivity(), TASK_LIST_ROW_LAYOUT);
            TaskRowViewUpdater rowViewUpdater = new TaskRowViewUpdater();
            // The adapter receives a new ArrayList built by filteredTask, so the asset's own task
            // list is never handed to the adapter directly.
            listView.setAdapter(new DetailRowArrayAdapter<Task>(listView.getContext(), 0, 0,
                    filteredTask(this.referredAsset.getTasksToExecute(), ((AssetActivity) getActivity()).isOnlyInRangeTask()),
                    rowLayoutId, rowViewUpdater));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                    // Permission is checked on each click, not when the list is built, so a change
                    // in the user's permissions applies to the next tap.
                    if (LoginManager.checkCurrentUserPermission(TypePermission.Checklist, ObjectPermission.Read)) {

                        final Task currentItem = (Task) parent.getItemAtPosition(position);

                        // A task with no next execution date skips the range check and opens
                        // directly. A task whose date is out of range opens only after the user
                        // confirms the dialog.
                        if (currentItem.getNextExecution() != null && AssetDetailFragment.isTodayOutOfRange(currentItem.getUnitRange(), currentItem.getExecutionRange(), currentItem.getNextExecution())) {

                            ConfirmExecuteTaskOutOfRangeActionDialog confirmExecuteTaskOutOfRangeActionDialog = new ConfirmExecuteTaskOutOfRangeActionDialog();
                            confirmExecuteTaskOutOfRangeActionDialog.setOkListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    ((AssetActivity)getActivity()).createItemListenerTask(currentItem);
                                }
                            });
                            // The dialog is shown with an empty fragment tag.
                            confirmExecuteTaskOutOfRangeActionDialog.show(getActivity().getSupportFragmentManager(), "");

                        } else {

                            ((AssetActivity)getActivity()).createItemListenerTask(currentItem);

                        }
                    } else {
                        ViewLib.showErrorToast(getActivity().getString(R.string.function_not_enabled));

                    }
                }
            });


            //Task Suspended
            if (this.referredAsset.getTasksSuspendedCount() > 0) {
                // The suspended list reuses listView's context and is looked up only when there is
                // at least one suspended task.
                ListView listTaskSuspended = (ListView) ResourcesLib.findViewByName(getActivity(), TASK_SUSPENDED_LIST);
                int rowSuspendedLayoutId = ResourcesLib.findLayoutIdByName(getActivity(), TASK_SUSPENDED_LIST_ROW_LAYOUT);
                SuspendedTaskRowViewUpdater suspendedRowViewUpdater = new SuspendedTaskRowViewUpdater();
                listTaskSuspended.setAdapter(new DetailRowArrayAdapter<Task>(listView.getContext(), 0, 0,
                        this.referredAsset.getTasksSuspended(),
                        rowSuspendedLayoutId, suspendedRowViewUpdater));
                listTaskSuspended.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (LoginManager.checkCurrentUserPermission(TypePermission.Checklist, ObjectPermission.Read)) {

                            // Suspended tasks go to the same createItemListenerTask as executable
                            // ones, but with no out-of-range confirmation.
                            Task itemSelectedSuspended = (Task) parent.getItemAtPosition(position);

                            ((AssetActivity)getActivity()).createItemListenerTask(itemSelectedSuspended);

                        } else {
                            ViewLib.showErrorToast(getActivity().getString(R.string.function_not_enabled));

                        }
                    }
                });
                // The suspended section's container is shown or hidden to match the count, so a
                // section filled on an earlier call disappears once it becomes empty.
                ResourcesLib.findViewByName(getActivity(), TASK_SUSPENDED_LIST_CONTAINER).setVisibility(View.VISIBLE);
            } else {
                ResourcesLib.findViewByName(getActivity(), TASK_SUSPENDED_LIST_CONTAINER).setVisibility(View.GONE);
            }

            //Task Performed
            if (this.referredAsset.getTasksExecutedCount() > 0) {
                ListView listTaskPerformed = (ListView) ResourcesLib.findViewByName(getActivity(), TASK_PERFORMED_LIST);
                int rowPerformedLayoutId = ResourcesLib.findLayoutIdByName(getActivity(), TASK_PERFORMED_LIST_ROW_LAYOUT);
                PerformedTaskRowViewUpdater performedRowViewUpdater = new PerformedTaskRowViewUpdater();
                listTaskPerformed.setAdapter(new DetailRowArrayAdapter<Task>(listView.getContext(), 0, 0,
                        this.referredAsset.getTasksExecuted(),
                        rowPerformedLayoutId, performedRowViewUpdater));
                listTaskPerformed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (LoginManager.checkCurrentUserPermission(TypePermission.Checklist, ObjectPermission.Read)) {

                            Task itemSelectedPerformed = (Task) parent.getItemAtPosition(position);

                            //create a listener for webApi
                            IWebApiTaskListener<SearchResponseInstance<Checklist>> listenerTaskListener = new SearchResponseInstanceIWebApiTaskListener((AssetActivity) getActivity());
                            // A performed task's checklist is fetched from the server, not opened
                            // locally; the wait dialog texts are passed to WebApiTask with the
                            // request.
                            String dialogWaitTitle = getString(R.string.wait);
                            String dialogWaitBody = getString(R.string.loading);
                            BaseWebApiRequest requestContent = new BaseWebApiRequest();
                            // params[0] carries the task's server OId. makeWebAPICall casts it to
                            // Long, so getServerOId must return a value that boxes to Long, or the
                            // cast throws.
                            Object[] param = {itemSelectedPerformed.getServerOId()};

                            // The double cast through the raw Class is needed because
                            // SearchResponseInstance<Checklist>.class cannot be written in Java.
                            WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>> task = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>>(
                                    (BaseActivity) getActivity(),
                                    listenerTaskListener,
                                    (Class<SearchResponseInstance<Checklist>>) (Class) SearchResponseInstance.class,
                                    null, dialogWaitTitle, dialogWaitBody, param
                            ) {
                                @Override
                                public Call<SearchResponseInstance<Checklist>> makeWebAPICall(WebApiService service, BaseWebApiRequest webApiRequestContent, Object[] params) {
                                    // Auth info is taken from the request content passed to
                                    // execute, not from this fragment.
                                    return service.SearchCheckListByTaskOId(webApiRequestContent.getAuthInfo(), (Long) params[0]);
                                }


                            };

                            // On completion, SearchResponseInstanceIWebApiTaskListener receives
                            // the response and shows the checklist in an extra fragment on the
                            // activity.
                            task.execute(requestContent);

                        } else {
                            ViewLib.showErrorToast(getActivity().getString(R.string.function_not_enabled));

                        }
                    }
                });
                ResourcesLib.findViewByName(getActivity(), TASK_PERFORMED_LIST_CONTAINER).setVisibility(View.VISIBLE);
            } else {
                ResourcesLib.findViewByName(getActivity(), TASK_PERFORMED_LIST_CONTAINER).setVisibility(View.GONE);
            }


            //Task Not Scheduled
            if (this.referredAsset.getNotScheduledTaskTypes() != null && this.referredAsset.getNotScheduledTaskTypes().size() > 0) {
                // This section lists TaskType objects, not Task objects, so it uses its own row
                // updater and a DetailRowArrayAdapter typed to TaskType.
                ListView listTaskNotScheduled = (ListView) ResourcesLib.findViewByName(getActivity(), NOT_SCHEDULED_TASK);
                int rowPerformedLayoutId = ResourcesLib.findLayoutIdByName(getActivity(), TASK_NOT_SCHEDULE_LIST_ROW_LAYOUT);
                NotScheduledTaskRowViewUpdater notScheduledRowViewUpdater = new NotScheduledTaskRowViewUpdater();
                listTaskNotScheduled.setAdapter(new DetailRowArrayAdapter<TaskType>(listTaskNotScheduled.getContext(), 0, 0,
                        this.referredAsset.getNotScheduledTaskTypes(),
                        rowPerformedLayoutId, notScheduledRowViewUpdater));
                listTaskNotScheduled.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (LoginManager.checkCurrentUserPermission(TypePermission.Checklist, ObjectPermission.Read)) {

                            final TaskType itemSelectedPerformed = (TaskType) parent.getItemAtPosition(position);


                            // This listener is an anonymous class, unlike the performed-task
                            // listener, because it needs the clicked TaskType to build the Task it
                            // passes on.
                            IWebApiTaskListener<SearchResponseInstance<Checklist>> listenerTaskListener = new IWebApiTaskListener<SearchResponseInstance<Checklist>>() {
                                @Override
                                public void onResult(SearchResponseInstance<Checklist> response) {

                                    // On success the fetched template is opened in
                                    // ChecklistActivity in task fill mode. On failure the server's
                                    // exit message is shown as a toast.
                                    if (response.isSuccess()) {
                                        Intent intent = new Intent(App.getInstance(), ChecklistActivity.class);
                                        Checklist checklist = response.result;
                                        // The template is populated before the checklist is put
                                        // into the intent, so ChecklistActivity receives the
                                        // already populated object.
                                        checklist.populateChecklistTemplate();

                                        intent.putExtra("CHECKLIST_INFO", checklist);
                                        intent.putExtra("REFERRED_ASSET", ((AssetActivity)getActivity()).getContentData());

                                        // No scheduled Task exists for this type, so one is built
                                        // here. The checklist, revision and task-type ids come
                                        // from the fetched checklist and the TaskType, and the
                                        // task's server OId is taken from the TaskType's getId.
                                        Task task = new Task();
                                        task.setCheckListServerOId(checklist.getServerOId());
                                        task.setCheckListRevision(itemSelectedPerformed.getCheckListRevision());
                                        task.setTaskTypeServerOId(itemSelectedPerformed.getServerOId());
                                        task.setServerOId(itemSelectedPerformed.getId());

                                        intent.putExtra("SELECTED_TASK", task);
                                        intent.putExtra("FILL_MODE", ChecklistActivity.FillMode.TASK);
                                        // The task plan OId travels in a separate extra, since the
                                        // synthetic Task built above has no field set for it.
                                        intent.putExtra("TASKPLAN_NOT_SCHEDULED", itemSelectedPerformed.getTaskPlanServerOId());

                                        AssetDetailFragment detailFragment = (AssetDetailFragment) ((WorkareaActivity) getActivity()).getWorkareaDetailFragment();

                                        // Passes the detail fragment's current pager item back to
                                        // its own setter, so the pager is set to the page it
                                        // already shows.
                                        detailFragment.setCurrentViewPagerItem(detailFragment.getCurrentViewPagerItem());

                                        // The activity is started through getActivity(), so its
                                        // result is delivered to the host activity's
                                        // onActivityResult rather than to this fragment.
                                        getActivity().startActivityForResult(intent, 1019);

                                    } else {
                                        ViewLib.showErrorToast(response.exitCodeMessage);

                                    }

                                }
                            };

                            String dialogWaitTitle = getString(R.string.wait);
                            String dialogWaitBody = getString(R.string.loading);
                            BaseWebApiRequest requestContent = new BaseWebApiRequest();
                            // Here params[0] is the TaskType's server OId, which selects the
                            // checklist template on the server.
                            Object[] param = {itemSelectedPerformed.getServerOId()};

                            WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>> task = new WebApiTask<BaseWebApiRequest, SearchResponseInstance<Checklist>>(
                                    (BaseActivity) getActivity(),
                                    listenerTaskListener,
                                    (Class<SearchResponseInstance<Checklist>>) (Class) SearchResponseInstance.class,
                                    null, dialogWaitTitle, dialogWaitBody, param
                            ) {
                                @Override
                                public Call<SearchResponseInstance<Checklist>> makeWebAPICall(WebApiService service, BaseWebApiRequest webApiRequestContent, Object[] params) {
                                    // Unlike the performed-task call, this one asks for the
                                    // template attached to a task type, not for a filled checklist
                                    // tied to a task.
                                    return service.SearchChecklistTemplateByTaskTypeOId(webApiRequestContent.getAuthInfo(), (Long) params[0]);
                                }
                            };

                            task.execute(requestContent);



                        } else {
                            ViewLib.showErrorToast(getActivity().getString(R.string.function_not_enabled));

                        }
                    }
                });

                ////////////////////Slide panel
                final View containerView = ResourcesLib.findViewByName(getActivity(), CONTAINER_ASSET_DETAIL_LL_NOT_SCHEDULED_TASK);
                // The arrow view is looked up by a literal name, not by one of the constants
                // above.
                final ImageView arrow = (ImageView) ResourcesLib.findViewByName(getActivity(), "detail_not_scheduled_task_arrow");
                final ExpandableLayout expandableLayout = (ExpandableLayout) ResourcesLib.findViewByName(getActivity(), EXPANDABLE_LAYOUT_TASK_NOT_SCHEDULED);

                // Tapping the header container toggles the expandable list between expanded and
                // collapsed.
                containerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (expandableLayout.isExpanded()) {

                            expandableLayout.collapse();

                        } else {

                            expandableLayout.expand();

                        }
                    }
                });

                expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                    @Override
                    public void onExpansionUpdate(float expansionFraction, int state) {
                        // The arrow rotation follows the expansion fraction from 0 to 180 degrees;
                        // for example, halfway through an animation (0.5) it sits at 90 degrees.
                        arrow.setRotation(expansionFraction * 180);
                    }
                });

                //////////////////// End slide panel

                ResourcesLib.findViewByName(getActivity(), CONTAINER_ASSET_DETAIL_LL_NOT_SCHEDULED_TASK).setVisibility(View.VISIBLE);
            } else {
                // The container is hidden when the task-type list is null or empty.
                ResourcesLib.findViewByName(getActivity(), CONTAINER_ASSET_DETAIL_LL_NOT_SCHEDULED_TASK).setVisibility(View.GONE);
            }


            ////////////// end not scheduled task

        }

    }

    /**
     * Returns every task when the filter is off. When it is on, a task is kept only if it has no
     * next execution date or that date falls within its allowed range around the current time.
     */
    private ArrayList<Task> filteredTask(List<Task> tasks, boolean isOnlyInRangeTask) {

        ArrayList<Task> ret = new ArrayList<Task>();

        // now is read once, so every task in a single call is compared against the same instant.
        Date now = new Date();
        for (Task task : tasks) {
            if (isOnlyInRangeTask) {
                if (task.getExecutionRange() == null || task.getExecutionRange() <= 0) { // l'esecuzione può avvenire solo nel gg stesso. Non si può anticipare o posticipare

                    // Formatting as yyyyMMdd compares calendar days in the default time zone, so a
                    // next execution at any hour of today matches.
                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");

                    String today = sdfNow.format(now);

                    // A task with no next execution date is always kept.
                    if (task.getNextExecution() == null || today.equals(sdfNow.format(task.getNextExecution()))) {

                        ret.add(task);

                    }


                } else if (task.getNextExecution() == null || (DateLib.add(now, task.getUnitRange().getValue(), task.getExecutionRange()).after(task.getNextExecution()) && DateLib.add(now, task.getUnitRange().getValue(), -task.getExecutionRange()).before(task.getNextExecution()))) {

                    // Kept when the next execution lies strictly between now minus the range and
                    // now plus the range, in the unit chosen by getUnitRange().getValue(). With a
                    // range of 3, a date 2 units away is kept; one exactly 3 units away is
                    // dropped, because after and before are strict comparisons.
                    ret.add(task);

                }

            } else {

                // With the filter off, tasks keep their original order and none are dropped.
                ret.add(task);
            }
        }

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The asset is written as a Serializable so onCreate can restore it after the fragment is
        // recreated.
        outState.putSerializable(SELECTED_ASSET, this.referredAsset);
    }

    /**
     * Builds the per-row values for performed tasks. The constructor gives the superclass a prefix
     * made of the row layout name plus an underscore.
     */
    static class PerformedTaskRowViewUpdater extends RowViewUpdaterSupport<Task> {

        private static final String TITLE = "title";
        private static final String CONTRACTOR = "contractor";
        private static final String OPERATOR = "operator";
        private static final String START_TIMESTAMP = "startTimestamp";
        private static final String END_TIMESTAMP = "endTimestamp";
        private static final String TASK_TYPE = "taskType";

        public PerformedTaskRowViewUpdater() {
            super(TASK_PERFORMED_LIST_ROW_LAYOUT + "_");
        }

        @Override
        protected Map<String, Object> getValues(Task current) {
            // A new map is built for each row; a null value from Task is stored as null, since
            // HashMap accepts null values.
            Map<String, Object> values = new HashMap<String, Object>();

            values.put(TITLE, current.getTitle());
            values.put(CONTRACTOR, current.getContractor());
            values.put(OPERATOR, current.getOperatorName());
            values.put(START_TIMESTAMP, current.getStartExecutionDate());
            values.put(END_TIMESTAMP, current.getEndExecutionDate());

            return values;
        }

        @Override
        public void update(ListView parent, int position, View row, Task current) {
            super.update(parent, position, row, current);
        }
    }

    /**
     * Row values for suspended tasks, with the suspended row layout name plus an underscore as the
     * prefix.
     */
    static class SuspendedTaskRowViewUpdater extends RowViewUpdaterSupport<Task> {
        private static final String TITLE = "title";
        private static final String OPERATOR = "operator";
        private static final String DESCRIPTION = "description";
        private static final String SUSPENSION_TIMESTAMP = "suspensionTimestamp";

        public SuspendedTaskRowViewUpdater() {
            super(TASK_SUSPENDED_LIST_ROW_LAYOUT + "_");
        }

        @Override
        protected Map<String, Object> getValues(Task current) {
            Map<String, Object> values = new HashMap<String, Object>();

            values.put(TITLE, current.getTitle());
            values.put(DESCRIPTION, current.getDescription());
            values.put(OPERATOR, current.getOperatorName());
            // The suspension timestamp goes in exactly as Task returns it.
            values.put(SUSPENSION_TIMESTAMP, current.getSuspensionTimestamp());

            return values;
        }
    }

    /**
     * Row values for task types with no schedule. Its prefix is the fixed string task_summary_,
     * not derived from the row layout name as the other two updaters' prefixes are.
     */
    static class NotScheduledTaskRowViewUpdater extends RowViewUpdaterSupport<TaskType> {
        private static final String TITLE = "title";
        private static final String VERSION = "version";

        public NotScheduledTaskRowViewUpdater() {
            super("task_summary_");
        }

        @Override
        protected Map<String, Object> getValues(TaskType current) {
            Map<String, Object> values = new HashMap<String, Object>();

            // The title key is filled from the task type's description.
            values.put(TITLE, current.getDescription());
            values.put(VERSION, current.getCheckListRevision());

            return values;
        }
    }

    /**
     * Static listener for the performed-task checklist search. It receives the AssetActivity once,
     * when it is built, and uses that activity instead of the fragment to show the result.
     */
    private static class SearchResponseInstanceIWebApiTaskListener implements IWebApiTaskListener<SearchResponseInstance<Checklist>> {
        AssetActivity assetActivity;

        public SearchResponseInstanceIWebApiTaskListener(AssetActivity assetActivity) {
            this.assetActivity = assetActivity;
        }

        @Override
        public void onResult(SearchResponseInstance<Checklist> searchResponse) {
            // On success the returned checklist is wrapped in a TaskExecutedInnerDetailFragment
            // and shown as an extra fragment; on failure the exit message is shown.
            if (searchResponse.isSuccess()) {
                Checklist selectedChecklist = searchResponse.result;
                TaskExecutedInnerDetailFragment workareaDetail = new TaskExecutedInnerDetailFragment();
                workareaDetail.setData(selectedChecklist);

                AssetDetailFragment detailFragment = (AssetDetailFragment) assetActivity.getWorkareaDetailFragment();

                // The detail fragment may be absent, so the pager reset is skipped when it is
                // null.
                if (detailFragment != null) {
                    detailFragment.setCurrentViewPagerItem(detailFragment.getCurrentViewPagerItem());
                }

                // The detail is shown through the activity, so it appears even if this fragment is
                // no longer in front.
                assetActivity.showExtraFragment(workareaDetail);
            } else {
                // The toast text is the server's exit code message as received.
                ViewLib.showErrorToast(searchResponse.exitCodeMessage);

            }
        }
    }
}
