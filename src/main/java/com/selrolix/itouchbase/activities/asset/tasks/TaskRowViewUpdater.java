/*
 * Turns a Task into the values shown in one row of the asset's task list, then adjusts colours and
 * visibility on the row view. getValues builds a keyed map of the title, description, last and
 * next execution dates and an optional "+/- range unit" text. update lets the base class fill the
 * row first, then colours the executed label by the last schedule status, highlights a started
 * TaskSequence in yellow, and hides the date views when the execution range is negative.
 */
package com.selrolix.itouchbase.activities.asset.tasks;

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
import com.selrolix.itouchbase.formsObjects.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TaskRowViewUpdater extends RowViewUpdaterSupport<Task> {
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String DATE_EXECUTION = "dateExecution";
    private static final String DATE_NEXT = "nextDate";
    private static final String PLUS_MINUS = "+/- ";
    private static final String TASKPLAN_STATUS_COLOR_PREFIX = "task_schedule_status_";
    public static final String EXECUTION_DATE_RANGE = "dateRange";

    public TaskRowViewUpdater() {
        super("asset_task_list_row_");
    }

    @Override
    protected Map<String, Object> getValues(Task src) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(TITLE, src.getTitle());
        result.put(DESCRIPTION, src.getDescription());
        // A negative execution range with a known last execution shows that execution as full day
        // and time (dd/MM/yyyy HH:mm); every other case goes through DateLib.format.
        if (src.getExecutionRange() != null && src.getExecutionRange() < 0 && src.getLastExecution() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            result.put(DATE_EXECUTION, sdf.format(src.getLastExecution()));
        } else
            result.put(DATE_EXECUTION, DateLib.format(src.getLastExecution()));
        result.put(DATE_NEXT, DateLib.format(src.getNextExecution()));
        // When the unit range is null the range key is not added to the map at all.
        if (src.getUnitRange() != null) {
            String unit = "";
            if (src.getUnitRange() != null) {
                // Units other than DAY, HOUR and MINUTE leave the unit text empty.
                switch (src.getUnitRange()) {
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
            }
            // For example, a range of 2 with DAY gives "+/- 2 " followed by the day character; a
            // null range stores null under the key.
            result.put(EXECUTION_DATE_RANGE, src.getExecutionRange() != null ? PLUS_MINUS + src.getExecutionRange() + " " + unit : null);
        }
        return result;
    }

    @Override
    public void update(ListView listView, int position, View rowView, Task item) {
        // The base class fills the row first, so the colour and visibility changes below overwrite
        // it.
        super.update(listView, position, rowView, item);
        TextView textView = (TextView)ResourcesLib.findViewByName(rowView, "asset_task_list_row_labelExecuted");
        // The colour name is built from the status value, so status value 3 selects
        // "task_schedule_status_3"; a non-null last execution is expected to come with a non-null
        // schedule status.
        if (item.getLastExecution() != null) {
            ViewLib.setBackgroundColor(textView, TASKPLAN_STATUS_COLOR_PREFIX + item.getLastScheduleStatus().getValue());
        } else {
            // Resource 0 clears the background, so a reused ListView row keeps no colour from an
            // earlier item.
            textView.setBackgroundResource(0);
        }

        if (item instanceof TaskSequence) {
            if (item.getStartExecutionDate() != null)
                rowView.findViewById(R.id.asset_task_list_row_background).setBackgroundColor(rowView.getContext().getResources().getColor(R.color.yellow));
        }

        // A negative range hides the row body, the range text and the executed label.
        if (item.getExecutionRange() != null && item.getExecutionRange() < 0) {
            rowView.findViewById(R.id.asset_task_list_row).setVisibility(View.GONE);
            rowView.findViewById(R.id.asset_task_list_row_Range).setVisibility(View.GONE);
            rowView.findViewById(R.id.asset_task_list_row_labelExecuted).setVisibility(View.GONE);
        }

    }
}
