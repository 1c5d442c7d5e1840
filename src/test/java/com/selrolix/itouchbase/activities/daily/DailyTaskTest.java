package com.selrolix.itouchbase.activities.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.daily.task.DailyTaskActivity;
import com.selrolix.itouchbase.formsObjects.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Today's tasks from the drawer, grouped by task type or by location; a task opens its checklist or its asset. */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskTest {

    /** The texts of one view of each row the list shows now. */
    public static List<String> column(ListView list, int viewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString());
        return texts;
    }

    @Test
    public void todaysTasksByTypeOrLocationOpenTheirChecklistAndAsset() throws Exception {
        try (AppRun run = AppRun.activated()) {
            // tag navigation keeps its distance under a key of its own: the grouping mode is not read from it
            PreferenceManager.getDefaultSharedPreferences(run.app).edit().putFloat("pref_min_distance", 3.5f).commit();
            run.loginByTag("04A3B2C1D0E1F2");
            ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(R.id.main_menu_item_daily_task, 0);
            Intent started = shadowOf(run.main).getNextStartedActivity();
            DailyTaskActivity daily = Robolectric.buildActivity(DailyTaskActivity.class, started).setup().get();
            run.until("today's task types", () -> daily.getViewNestingLevel() == 1);
            ListView list = daily.findViewById(R.id.summaries_list);

            // groups by task type, then by location when the switch is on
            assertEquals(Arrays.asList("AHU quarterly maintenance", "Extinguisher monthly check"), column(list, R.id.task_summary));
            ((Switch) daily.findViewById(R.id.groupSwitch)).setChecked(true);
            run.until("today's locations", () -> daily.getViewNestingLevel() == 1 && column(list, R.id.task_summary).get(0).contains("\\"));
            assertEquals(Arrays.asList("Headquarters site\\Building A\\Building A, floor 1\\Technical room",
                    "Headquarters site\\Building A\\Building A, floor 1\\Room 101"), column(list, R.id.task_summary));

            // Room 101: the extinguisher's check
            shadowOf(list).performItemClick(1);
            run.until("the tasks in Room 101", () -> daily.getViewNestingLevel() == 2);
            assertEquals(Arrays.asList("EXT-01"), column(list, R.id.task_detail_list_assetCode));
            View row = list.getAdapter().getView(0, null, list);
            while (shadowOf(daily).getNextStartedActivityForResult() != null) ;

            row.findViewById(R.id.task_label_checklist).performClick();
            run.until("the checklist", () -> shadowOf(daily).peekNextStartedActivityForResult() != null);
            Intent checklist = shadowOf(daily).getNextStartedActivityForResult().intent;
            assertEquals(ChecklistActivity.class.getName(), checklist.getComponent().getClassName());
            assertEquals(ChecklistActivity.FillMode.TASK, checklist.getSerializableExtra("FILL_MODE"));
            assertEquals(1302L, (long) ((Task) checklist.getSerializableExtra("SELECTED_TASK")).getServerOId());

            row.findViewById(R.id.task_label_asset).performClick();
            run.until("the asset", () -> shadowOf(daily).peekNextStartedActivityForResult() != null);
            Intent asset = shadowOf(daily).getNextStartedActivityForResult().intent;
            assertEquals(AssetActivity.class.getName(), asset.getComponent().getClassName());
            assertEquals(405L, asset.getLongExtra("ID_ASSET_TO_DETAIL", 0));
            assertTrue(!daily.isFinishing());
        }
    }
}
