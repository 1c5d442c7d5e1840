/*
 * Turns a Task into a map of display values for one list row, then adjusts some row views
 * directly. getValues looks up the task's asset in the asset map of the Taskplan given at
 * construction, and fills asset, location, execution date and tolerance entries. update runs the
 * base update, then tints the executed label by the task's last schedule status. updateView runs
 * the base handling for each key, then sets visibility for the tagged flag and a localized,
 * colored text for the asset status.
 */
package com.selrolix.itouchbase.layout.taskplan;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.forms.widget.RowViewUpdaterSupport;
import com.selrolix.common.libs.DateLib;
import com.selrolix.common.libs.ResourcesLib;
import com.selrolix.common.libs.ViewLib;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.Taskplan;

import java.util.HashMap;
import java.util.Map;

public class TaskInPlanViewUpdater extends RowViewUpdaterSupport<Task> {

    private static final String LAYOUT_PREFIX = "taskplan_detail_list_";
    private static final String TITLE = "title";
    public static final String EXECUTION_DATE_RANGE = "dateRange";
    private static final String ASSET_CODE = "assetCode";
    private static final String ASSET_TYPE = "assetType";
    private static final String TAGGED = "tagged";
    private static final String ASSET_STATUS = "assetStatus";
    private static final String LOCATION = "location";
    private static final String DESCRIPTION = "description";
    private static final String DATE_EXECUTION = "dateExecution";
    private static final String DATE_NEXT = "nextDate";
    private static final String EXECUTED_LABEL = LAYOUT_PREFIX+"executedLabel";
    private static final String TASKPLAN_DETAIL_LIST_ROW_LAYOUT_LABEL = "taskplan_detail_list_rowtaskplan_summary_location_label";
    private static final String TASKPLAN_STATUS_COLOR_PREFIX = "task_schedule_status_";
    private static final String PLUS_MINUS = "+/- ";
    /**
     * Taskplan whose getTasksAssets map supplies the Asset for each task row; it is read on every
     * getValues call, so rows show the map's contents at that moment.
     */
    Taskplan father;

    public TaskInPlanViewUpdater(Taskplan father) {
        super(LAYOUT_PREFIX);
        this.father = father;
    }

    @Override
    protected Map<String, Object> getValues(Task source) {
        final Map<String, Object> values = new HashMap<>();
        final Map<?, ?> assets = father.getTasksAssets();

        // With a null or empty asset map the returned map stays empty, so no entry is produced at
        // all, not even location, dates or range, which do not depend on the asset.
        if (assets != null && assets.size() > 0) {
            // The map is keyed by the task's asset server id; the calls on asset below expect an
            // entry to exist for that id.
            final Asset asset = (Asset) assets.get(source.getAssetServerOId());
            values.put(ASSET_CODE, asset.getCode());
            values.put(ASSET_TYPE, asset.getAssetType().getDescription());
            // An empty tag code counts the same as a missing one, so a code of "" yields false and
            // updateView hides the tagged view.
            values.put(TAGGED, asset.getTagCode() != null && !"".equals(asset.getTagCode()));
            values.put(ASSET_STATUS, asset.getStatus().getValue());
            values.put(LOCATION, source.getLocationPoint() != null ? source.getLocationPoint().getDescription() : "");
            values.put(DATE_EXECUTION, DateLib.format(source.getLastExecution()));
            values.put(DATE_NEXT, DateLib.format(source.getNextExecution()));
            // Stays empty for any unit range other than DAY, HOUR or MINUTE, so the range text
            // then ends after the number and a space.
            String range="";
            switch (source.getUnitRange()) {
                case DAY:
                    range = App.getInstance().getString(R.string.task_unit_range_char_day);
                    break;
                case HOUR:
                    range = App.getInstance().getString(R.string.task_unit_range_char_hour);
                    break;
                case MINUTE:
                    range = App.getInstance().getString(R.string.task_unit_range_char_minute);
                    break;
            }
            // For an execution range of 2 with unit HOUR this stores "+/- 2 " followed by the hour
            // unit string; with no execution range the entry is null rather than absent.
            values.put(EXECUTION_DATE_RANGE, source.getExecutionRange() != null ? PLUS_MINUS+source.getExecutionRange()+" "+range : null);
        }

        return values;
    }

    @Override
    public void update(ListView view, int pos, View target, Task bean) {
        // The base update runs first; the tint below is applied afterwards to the view found by
        // its full resource name.
        super.update(view, pos, target, bean);

        // EXECUTED_LABEL already carries the layout prefix, so the name is used as is for the
        // lookup.
        final TextView status = (TextView) ResourcesLib.findViewByName(target, EXECUTED_LABEL);
        if(bean.getLastScheduleStatus()!=null) {
            // The color is named from the status prefix plus the status value; without a last
            // schedule status the background is left as it was.
            ViewLib.setBackgroundColor(status, TASKPLAN_STATUS_COLOR_PREFIX + bean.getLastScheduleStatus().getValue());
        }
    }

    @Override
    protected void updateView(ListView view, int pos, View target, View component, String key, Object value, Task bean) {
        super.updateView(view, pos, target, component, key, value, bean);


        if(TAGGED.equals(key)) {
            // The value is the Boolean put by getValues; VISIBLE shows the view, while GONE also
            // frees its space in the row.
            if ((Boolean) value) {
                component.setVisibility(View.VISIBLE);
            } else {
                component.setVisibility(View.GONE);
            }
        }

        if(ASSET_STATUS.equals(key)) {
            // The same "asset_status_" plus status value name selects both the localized text and
            // the text color, so the two resources are matched by one name.
            final String statusDescription = ResourcesLib.findStringByName(target.getContext(), "asset_status_" + value.toString());
            ((TextView) component).setText(statusDescription);
            ViewLib.setTextColor((TextView) component, "asset_status_" + value.toString());
        }

    }

}
