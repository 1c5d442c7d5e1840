/*
 * Fills a task-list row from a TaskSequence. getValues builds a map with the title, description,
 * formatted last and next execution dates, and a range label; the base class uses this map. update
 * then applies the base fill and colors the executed label by the last schedule status, or clears
 * its background when the sequence has never run.
 */
package com.selrolix.itouchbase.activities.asset.sequences;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.DateLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.sequences.TaskSequence;

import java.util.HashMap;
import java.util.Map;

public class TaskSequenceRowViewUpdater extends RowViewUpdaterSupport<TaskSequence> {
    private static final String DESCRIPTION = "description";
    private static final String PLUS_MINUS = "+/- ";
    private static final String TITLE = "title";
    private static final String DATE_EXECUTION = "dateExecution";
    private static final String DATE_NEXT = "nextDate";
    public static final String EXECUTION_DATE_RANGE = "dateRange";
    /**
     * Prefixed to the last schedule status value to form the color name passed to
     * ViewLib.setBackgroundColor.
     */
    private static final String TASKPLAN_STATUS_COLOR_PREFIX = "task_schedule_status_";

    public TaskSequenceRowViewUpdater() {
        super("asset_task_list_row_");
    }

    @Override
    protected Map<String, Object> getValues(TaskSequence taskSequence) {
        Map<String, Object> values = new HashMap<>();
        values.put(TITLE, taskSequence.getTitle());
        values.put(DESCRIPTION, taskSequence.getDescription());

        values.put(DATE_EXECUTION, DateLib.format(taskSequence.getLastExecution()));
        values.put(DATE_NEXT, DateLib.format(taskSequence.getNextExecution()));
        // Stays empty for any unit other than day, hour or minute, so the label then ends with a
        // bare space.
        String unit = "";
        // A null unit range means the range key is not put in the map at all.
        if (taskSequence.getUnitRange() != null) {
            switch (taskSequence.getUnitRange()) {
                case DAY:
                    unit = App.getInstance().getString(R.string.task_unit_range_char_day);
                    break;
                case HOUR:
                    unit = App.getInstance().getString(R.string.task_unit_range_char_hour);
                    break;
                case MINUTE:
                    unit = App.getInstance().getString(R.string.task_unit_range_char_minute);
                    break;
            }


            // For example, range 2 in hours gives "+/- 2 " followed by the hour character. A null
            // range leaves the label empty.
            values.put(EXECUTION_DATE_RANGE, taskSequence.getExecutionRange() != null ? PLUS_MINUS + taskSequence.getExecutionRange() + " " + unit : null);
        }
        return values;
    }

    @Override
    public void update(ListView listView, int position, View view, TaskSequence taskSequence) {
        super.update(listView, position, view, taskSequence);
        TextView t = (TextView) ResourcesLib.findViewByName(view, "asset_task_list_row_labelExecuted");
        // Only a sequence that has run gets a status color; otherwise any background left on the
        // label by an earlier bound item is removed.
        if (taskSequence.getLastExecution() != null) {
            ViewLib.setBackgroundColor(t, TASKPLAN_STATUS_COLOR_PREFIX + taskSequence.getLastScheduleStatus().getValue());

        } else {
            t.setBackgroundResource(0);
        }


    }
}
