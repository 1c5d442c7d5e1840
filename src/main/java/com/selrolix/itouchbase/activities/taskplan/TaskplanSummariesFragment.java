/*
 * Fills each task-plan summary row with a completion bar sized to the executed share of planned
 * tasks, and shows the location label only at nesting level 2.
 */
package com.selrolix.itouchbase.activities.taskplan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrolix.common.forms.WorkareaActivity;
import com.selrolix.common.forms.fragments.WorkareaSummariesFragment;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.itouchbase.formsObjects.tasks.Taskplan;

public class TaskplanSummariesFragment extends WorkareaSummariesFragment<Taskplan> {

    private static final String TASKPLAN_PERCENT_VALUE_VIEW = "taskplan_summary_percentValue";
    private static final String TASKPLAN_PERCENT_BAR_VIEW = "taskplan_summary_percentBar";
    public static final String TASKPLAN_SUMMARY_LOCATION_LABEL = "taskplan_summary_location_label";

    @Override
    protected String getName() {
        return TaskplanActivity.NAME;
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        // Clicks go to TaskplanActivity.onItemClick, which picks the next request by nesting
        // level.
        return (TaskplanActivity) getActivity();
    }

    @Override
    public void customizeSummaryView(View view, Taskplan v) {
        super.customizeSummaryView(view, v);
        // Uses integer percentage, left at 0 when nothing is planned so there is no division by
        // zero. For example, 3 executed of 8 planned gives 300 / 8 = 37.
        int completePercent = 0;
        int total = v.getTotalExecutedTasks();
        int planned = v.getTotalPlannedTasks();
        if (planned != 0)
            completePercent = total * 100 / planned;
        TextView tvPerc = (TextView) ResourcesLib.findViewByName(view, TASKPLAN_PERCENT_VALUE_VIEW);
        // The bar's full width is the layout width of the percentage text view.
        int sizePercIndicator = tvPerc.getLayoutParams().width;
        View tvPercBar = ResourcesLib.findViewByName(view, TASKPLAN_PERCENT_BAR_VIEW);

        final View taskplanSummaryLocationLabel = ResourcesLib.findViewByName(view, TASKPLAN_SUMMARY_LOCATION_LABEL);
        if (((WorkareaActivity) getActivity()).getViewNestingLevel() == 2) {
            taskplanSummaryLocationLabel.setVisibility(View.VISIBLE);
        } else {
            taskplanSummaryLocationLabel.setVisibility(View.GONE);
        }
        // Bar width is that width scaled by the percentage, with WRAP_CONTENT (-2) height. At 37%
        // and a 120 px width the bar is 120 * 37 / 100 = 44 px.
        tvPercBar.setLayoutParams(new RelativeLayout.LayoutParams(sizePercIndicator * completePercent / 100, -2));


    }


}
