/*
 * Shows an asset's task sequences in three lists: sequences to execute, sequences already
 * executed, and not-scheduled sequences in a collapsible section. The asset comes from
 * setReferredAsset or from the saved-instance bundle. updateUI rebuilds every list each time the
 * fragment resumes or the in-range filter is toggled. Views are found by resource name through the
 * host activity, which is cast to AssetActivity because it holds the filter flag and starts
 * sequence execution. The options menu is kept from onCreateOptionsMenu so that updateUI can
 * rebuild the filter item with an icon that matches the flag.
 */
package com.selrolix.itouchbase.activities.asset.sequences;

import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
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

import com.selrolix.common.forms.widget.DetailRowArrayAdapter;
import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.DateLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.asset.AssetDetailFragment;
import com.selrolix.itouchbase.activities.asset.tasks.ConfirmExecuteTaskOutOfRangeActionDialog;
import com.selrolix.itouchbase.activities.asset.tasks.TaskRowViewUpdater;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.sequences.TaskSequence;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.managers.login.LoginManager;
import com.selrolix.itouchbase.managers.login.ObjectPermission;
import com.selrolix.itouchbase.managers.login.TypePermission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

public class SequencesPageFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the asset and onCreate reads it back.
     */
    private static final String SELECTED_ASSET = "SELECTED_ASSET";
    /**
     * View and layout names resolved at runtime through ResourcesLib rather than through generated
     * R ids.
     */
    private static final String SEQUENCE_LIST = "sequence_executable_menu_list";
    private static final String SEQUENCE_LIST_EMPTY = "sequence_executable_menu_list_empty";
    private static final String SEQUENCE_LIST_EMPTY_NO_CONTRACT = "sequence_executable_menu_list_empty_contracts";
    private static final String SEQUENCE_LIST_ROW_LAYOUT = "asset_task_list_row";


    /**
     * The asset must be set or restored before the options menu is created, because
     * onCreateOptionsMenu reads it without a null check.
     */
    public void setReferredAsset(Asset referredAsset) {
        this.referredAsset = referredAsset;
    }

    protected Asset referredAsset;
    private static final String SEQUENCE_PERFORMED_LIST_CONTAINER = "sequence_performed_list_container";
    private static final String SEQUENCE_PERFORMED_LIST = "sequence_performed_list";
    private static final String SEQUENCE_PERFORMED_LIST_ROW_LAYOUT = "asset_task_performed_list_row";
    private static final String NOT_SCHEDULED_SEQUENCE = "not_scheduled_sequence_menu_list";
    public static final String CONTAINER_ASSET_DETAIL_LL_NOT_SCHEDULED_SEQUENCE = "container_asset_detail_LL_not_scheduled_sequence";
    private static final String EXPANDABLE_LAYOUT_SEQUENCE_NOT_SCHEDULED = "el__not_scheduled_sequence";

    /**
     * Stays null until onCreateOptionsMenu runs, so updateUI skips the menu rebuild before that
     * point.
     */
    private Menu menu;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the asset saved by onSaveInstanceState is read back here; on a first
        // creation the value passed to setReferredAsset is kept.
        if (savedInstanceState != null) {
            referredAsset = (Asset) savedInstanceState.getSerializable(SELECTED_ASSET);
        }
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.asset_sequence_detail_summary, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    /*
     * Adds the in-range filter item to the options menu when there are sequences to execute
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // Item id 1 is the id that onOptionsItemSelected matches and that updateUI removes and
        // re-adds.
        if (referredAsset.getSequencesToExecuteCount(false) > 0) {
            MenuItem itemCalendarFilter = menu.add(Menu.NONE, 1, 1, R.string.show_not_in_range_sequence);
            itemCalendarFilter.setIcon((((AssetActivity) getActivity()).isOnlyInRangeSequence()) ? R.drawable.ic_calendar_green : R.drawable.ic_calendar_red);
            itemCalendarFilter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        ((Toolbar) getActivity().findViewById(R.id.toolbar_bottom)).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The flag lives in the activity rather than in this fragment; after it flips,
            // updateUI redraws both the icon and the to-execute list.
            case 1:
                ((AssetActivity) getActivity()).setOnlyInRangeSequence(!((AssetActivity) getActivity()).isOnlyInRangeSequence());
                updateUI();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void updateUI() {

        // The filter item is removed and re-added so the icon follows the flag: green when only
        // in-range sequences are shown, red otherwise.
        if (menu!=null){
            menu.removeItem(1);
            if (referredAsset != null && referredAsset.getSequencesToExecuteCount(false) > 0) {
                MenuItem itemCalendarFilter = menu.add(Menu.NONE, 1, 1, R.string.show_not_in_range_sequence);
                itemCalendarFilter.setIcon((((AssetActivity) getActivity()).isOnlyInRangeSequence()) ? R.drawable.ic_calendar_green : R.drawable.ic_calendar_red);
                itemCalendarFilter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        // Returns early if the layout holding the list has not been inflated into the activity
        // yet.
        final ListView listView = (ListView) ResourcesLib.findViewByName(getActivity(), SEQUENCE_LIST);
        if (listView == null) {
            return;
        }

        // Operators without a contract get a different empty-list message from other users.
        if (((AssetActivity) getActivity()).isNoContractOperator()) {
            listView.setEmptyView(ResourcesLib.findViewByName(getActivity(), SEQUENCE_LIST_EMPTY_NO_CONTRACT));
        } else {
            listView.setEmptyView(ResourcesLib.findViewByName(getActivity(), SEQUENCE_LIST_EMPTY));
        }
        if (referredAsset != null) {
            int itemLayout = ResourcesLib.findLayoutIdByName(getActivity(), SEQUENCE_LIST_ROW_LAYOUT);
            TaskRowViewUpdater rowViewUpdater = new TaskRowViewUpdater();
            // A new adapter is built from a fresh filtered copy on every call, so toggling the
            // filter replaces the list contents instead of editing them.
            DetailRowArrayAdapter<Task> taskArrayAdapter = new DetailRowArrayAdapter<Task>(listView.getContext(), 0, 0, filteredSequences(referredAsset.getTaskSequencesToExecute(), ((AssetActivity) getActivity()).isOnlyInRangeSequence()), itemLayout, rowViewUpdater);
            listView.setAdapter(taskArrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Starting an execution requires write permission on checklists; without it
                    // the user only sees an error toast.
                    if (LoginManager.checkCurrentUserPermission(TypePermission.Checklist, ObjectPermission.Write)) {

                        final Task currentItem = (Task) parent.getItemAtPosition(position);
                        // When a next execution date exists and today falls outside its allowed
                        // range, the user must confirm in a dialog first; otherwise execution
                        // starts at once.
                        if (currentItem.getNextExecution() != null && AssetDetailFragment.isTodayOutOfRange(currentItem.getUnitRange(), currentItem.getExecutionRange(), currentItem.getNextExecution())) {
                            ConfirmExecuteTaskOutOfRangeActionDialog dialog = new ConfirmExecuteTaskOutOfRangeActionDialog();
                            dialog.setOkListener(new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    ((AssetActivity) getActivity()).createItemListenerTaskSequence(currentItem);
                                }
                            });
                            dialog.show(getActivity().getSupportFragmentManager(), "");
                        } else {
                            ((AssetActivity) getActivity()).createItemListenerTaskSequence(currentItem);
                        }
                    } else {
                        ViewLib.showErrorToast(getActivity().getString(R.string.function_not_enabled));
                    }
                }
            });

            // The executed-sequences container is shown only when the asset has at least one
            // executed sequence.
            if (referredAsset.getTaskSequencesExecuted().size() > 0) {
                final ListView listViewPerformed = (ListView) ResourcesLib.findViewByName(getActivity(), SEQUENCE_PERFORMED_LIST);
                int itemLayoutPerformedList = ResourcesLib.findLayoutIdByName(getActivity(), SEQUENCE_PERFORMED_LIST_ROW_LAYOUT);
                PerformedTaskRowViewUpdater rowPerformedTaskViewUpdater = new PerformedTaskRowViewUpdater();
                DetailRowArrayAdapter<TaskSequence> taskPerformedArrayAdapter = new DetailRowArrayAdapter<TaskSequence>(listView.getContext(), 0, 0, referredAsset.getTaskSequencesExecuted(), itemLayoutPerformedList, rowPerformedTaskViewUpdater);
                listViewPerformed.setAdapter(taskPerformedArrayAdapter);
                // A StateListDrawable with no states draws nothing, so rows in the executed list
                // show no press highlight.
                listViewPerformed.setSelector(new StateListDrawable());
                ResourcesLib.findViewByName(getActivity(), SEQUENCE_PERFORMED_LIST_CONTAINER).setVisibility(View.VISIBLE);
            } else {
                ResourcesLib.findViewByName(getActivity(), SEQUENCE_PERFORMED_LIST_CONTAINER).setVisibility(View.GONE);
            }

            // A null or empty not-scheduled list hides the whole collapsible section.
            if (referredAsset.getNotScheduledtasksSequences() != null && referredAsset.getNotScheduledtasksSequences().size() > 0) {
                final ListView listViewNotScheduled = (ListView) ResourcesLib.findViewByName(getActivity(), NOT_SCHEDULED_SEQUENCE);
                int itemLayoutNotScheduleList = ResourcesLib.findLayoutIdByName(getActivity(), SEQUENCE_LIST_ROW_LAYOUT);
                NotScheduledTaskRowViewUpdater rowNotScheduledTaskViewUpdater = new NotScheduledTaskRowViewUpdater();
                DetailRowArrayAdapter<TaskSequence> taskNotScheduledArrayAdapter = new DetailRowArrayAdapter<TaskSequence>(listViewNotScheduled.getContext(), 0, 0, referredAsset.getNotScheduledtasksSequences(), itemLayoutNotScheduleList, rowNotScheduledTaskViewUpdater);
                listViewNotScheduled.setAdapter(taskNotScheduledArrayAdapter);
                listViewNotScheduled.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Unlike the to-execute list, opening a not-scheduled plan needs only read
                        // permission on checklists.
                        if (LoginManager.checkCurrentUserPermission(TypePermission.Checklist, ObjectPermission.Read)) {

                            // The adapter holds TaskSequence items, which this cast treats as
                            // Task.
                            final Task currentItem = (Task) parent.getItemAtPosition(position);
                            ((AssetActivity) getActivity()).createItemListenerTaskPlanSequence(currentItem);
                        } else {
                            ViewLib.showErrorToast(getActivity().getString(R.string.function_not_enabled));
                        }
                    }
                });

                final View containerNotScheduledSequence = ResourcesLib.findViewByName(getActivity(), CONTAINER_ASSET_DETAIL_LL_NOT_SCHEDULED_SEQUENCE);

                final ImageView arrowNotScheduledSequence = (ImageView) ResourcesLib.findViewByName(getActivity(), "detail_not_scheduled_sequence_arrow");

                final ExpandableLayout expandableLayout = (ExpandableLayout) ResourcesLib.findViewByName(getActivity(), EXPANDABLE_LAYOUT_SEQUENCE_NOT_SCHEDULED);

                // Each updateUI call sets a fresh listener, replacing the previous one, so clicks
                // toggle the expandable layout exactly once.
                containerNotScheduledSequence.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                        // The arrow turns with the animation, from 0 degrees when collapsed to 180
                        // degrees when expanded; a fraction of 0.5 gives 90 degrees.
                        arrowNotScheduledSequence.setRotation(expansionFraction * 180);
                    }
                });


                ResourcesLib.findViewByName(getActivity(), CONTAINER_ASSET_DETAIL_LL_NOT_SCHEDULED_SEQUENCE).setVisibility(View.VISIBLE);

            } else {
                ResourcesLib.findViewByName(getActivity(), CONTAINER_ASSET_DETAIL_LL_NOT_SCHEDULED_SEQUENCE).setVisibility(View.GONE);

            }
        }
    }


    /**
     * With the filter off, every sequence is kept, and a sequence with no next execution is always
     * kept. With a positive range, the next execution must fall strictly between now minus the
     * range and now plus the range, in the sequence's unit. For example, with 2 hours and now at
     * 10:00, 11:30 is kept and 12:00 is dropped. With a null or non-positive range, the next
     * execution must fall on today's date.
     */
    private ArrayList<Task> filteredSequences(List<TaskSequence> taskSequences, boolean onlyInRangeSequence) {
        ArrayList<Task> filteredTaskSequences = new ArrayList<>();
        Date now = new Date();
        for (TaskSequence taskSequence : taskSequences) {
            if (onlyInRangeSequence && taskSequence.getNextExecution() != null) {
                if (taskSequence.getExecutionRange() != null && taskSequence.getExecutionRange() > 0) {
                    Date rangePositive = DateLib.add(now, taskSequence.getUnitRange().getValue(), taskSequence.getExecutionRange());
                    Date rangeNegative = DateLib.add(now, taskSequence.getUnitRange().getValue(), -taskSequence.getExecutionRange());
                    if (rangePositive.after(taskSequence.getNextExecution()) && rangeNegative.before(taskSequence.getNextExecution())) {
                        filteredTaskSequences.add(taskSequence);
                    }
                } else {
                    // Comparing yyyyMMdd strings matches on the calendar day in the default time
                    // zone and ignores the time of day.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    if (dateFormat.format(now).equals(dateFormat.format(taskSequence.getNextExecution()))) {
                        filteredTaskSequences.add(taskSequence);
                    }
                }
            } else {
                filteredTaskSequences.add(taskSequence);
            }
        }
        return filteredTaskSequences;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the asset so that onCreate can restore it after the fragment is recreated.
        outState.putSerializable(SELECTED_ASSET, referredAsset);
    }


    /**
     * Fills rows in the executed list with the title, contractor, operator name, and start and end
     * execution dates, using keys that the base class reads from getValues.
     */
    static class PerformedTaskRowViewUpdater extends RowViewUpdaterSupport<TaskSequence> {

        private static final String TITLE = "title";
        private static final String CONTRACTOR = "contractor";
        private static final String OPERATOR = "operator";
        private static final String START_TIMESTAMP = "startTimestamp";
        private static final String END_TIMESTAMP = "endTimestamp";


        public PerformedTaskRowViewUpdater() {
            super("asset_task_performed_list_row_");
        }

        @Override
        protected Map<String, Object> getValues(TaskSequence taskSequence) {
            Map<String, Object> values = new HashMap<>();
            values.put(TITLE, taskSequence.getTitle());
            values.put(CONTRACTOR, taskSequence.getContractor());
            values.put(OPERATOR, taskSequence.getOperatorName());
            values.put(START_TIMESTAMP, taskSequence.getStartExecutionDate());
            values.put(END_TIMESTAMP, taskSequence.getEndExecutionDate());
            return values;
        }

        @Override
        public void update(ListView listView, int position, View view, TaskSequence taskSequence) {
            super.update(listView, position, view, taskSequence);
        }
    }

    /**
     * Reuses the to-execute row layout for not-scheduled sequences, showing only the title and
     * description.
     */
    static class NotScheduledTaskRowViewUpdater extends RowViewUpdaterSupport<TaskSequence> {

        private static final String TITLE = "title";
        private static final String DESCRIPTION = "description";

        public NotScheduledTaskRowViewUpdater() {
            super("asset_task_list_row_");
        }

        @Override
        protected Map<String, Object> getValues(TaskSequence taskSequence) {
            Map<String, Object> values = new HashMap<>();
            values.put(TITLE, taskSequence.getTitle());
            values.put(DESCRIPTION, taskSequence.getDescription());
            return values;
        }

        @Override
        public void update(ListView listView, int position, View view, TaskSequence taskSequence) {
            super.update(listView, position, view, taskSequence);
            // Runs after the base update and hides that row view in every row of this list.
            view.findViewById(R.id.asset_task_list_row).setVisibility(View.GONE);
        }
    }
}
