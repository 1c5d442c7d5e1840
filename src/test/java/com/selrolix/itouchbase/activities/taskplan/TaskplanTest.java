package com.selrolix.itouchbase.activities.taskplan;

import static com.selrolix.itouchbase.activities.daily.DailyTaskTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.tasks.ConfirmExecuteTaskOutOfRangeActionDialog;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.tasktype.TaskTypeActivity;
import com.selrolix.itouchbase.formsObjects.tasks.Task;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The task plans from the drawer, down to a planned task executed through its checklist; the executable task types. */
@RunWith(RobolectricTestRunner.class)
public class TaskplanTest {

    @Test
    public void plannedTaskOutOfRangeRunsItsChecklistOnceConfirmed() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag("04A3B2C1D0E1F2");
            ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(R.id.main_menu_item_task_plans, 0);
            TaskplanActivity plans = Robolectric.buildActivity(TaskplanActivity.class, shadowOf(run.main).getNextStartedActivity()).setup().get();
            run.until("the task plans", () -> plans.getViewNestingLevel() == 1);
            ListView list = plans.findViewById(R.id.summaries_list);
            assertEquals(Arrays.asList("AHU maintenance plan", "Fire safety checks", "On-demand inspections"), column(list, R.id.taskplan_summary_taskType).subList(0, 3));
            assertEquals(Arrays.asList("0", "1", "0"), column(list, R.id.taskplan_summary_doneTask).subList(0, 3));
            assertEquals(Arrays.asList("2", "3", "0"), column(list, R.id.taskplan_summary_plannedTask).subList(0, 3));

            // the completion bar: 1 done of 3 planned is 33% of the indicator's width; none planned, none
            View fire = list.getAdapter().getView(1, null, list);
            int indicator = fire.findViewById(R.id.taskplan_summary_percentValue).getLayoutParams().width;
            assertEquals(indicator * 33 / 100, fire.findViewById(R.id.taskplan_summary_percentBar).getLayoutParams().width);
            assertEquals(0, list.getAdapter().getView(2, null, list).findViewById(R.id.taskplan_summary_percentBar).getLayoutParams().width);

            // the AHU plan by the location of its assets, then the tasks in Room 102
            shadowOf(list).performItemClick(0);
            run.until("the plan's locations", () -> plans.getViewNestingLevel() == 2);
            assertEquals(Arrays.asList("Headquarters site\\Building A\\Building A, floor 1\\Technical room",
                    "Headquarters site\\Building A\\Building A, floor 1\\Room 102"), column(list, R.id.taskplan_summary_location));
            shadowOf(list).performItemClick(1);
            run.until("the tasks in Room 102", () -> plans.getViewNestingLevel() == 3);
            ListView tasks = plans.findViewById(R.id.summaries_list);
            assertEquals(Arrays.asList("AHU-02"), column(tasks, R.id.taskplan_detail_list_assetCode));

            // tomorrow's task is out of its range today: the checklist opens once confirmed
            shadowOf(tasks).performItemClick(0);
            run.until("the out-of-range confirmation", () -> find(plans, ConfirmExecuteTaskOutOfRangeActionDialog.class) != null);
            assertTrue(shadowOf(plans).peekNextStartedActivity() == null && !plans.isFinishing());
            run.press(find(plans, ConfirmExecuteTaskOutOfRangeActionDialog.class), DialogInterface.BUTTON_POSITIVE);
            Intent checklist = shadowOf(plans).getNextStartedActivity();
            assertEquals(ChecklistActivity.class.getName(), checklist.getComponent().getClassName());
            assertEquals(ChecklistActivity.FillMode.TASK, checklist.getSerializableExtra("FILL_MODE"));
            assertEquals(1301L, (long) ((Task) checklist.getSerializableExtra("SELECTED_TASK")).getServerOId());
            assertTrue(plans.isFinishing());
        }
    }

    @Test
    public void executableTaskTypesFromTheOptionsMenu() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag("04A3B2C1D0E1F2");
            run.options(R.id.menu_main_executable_tasks);
            TaskTypeActivity types = Robolectric.buildActivity(TaskTypeActivity.class, shadowOf(run.main).getNextStartedActivity()).setup().get();
            run.until("the task types", () -> types.getViewNestingLevel() == 1);
            ListView list = types.findViewById(R.id.summaries_list);
            // the task types of Anna's plans; not those that open tickets
            List<String> titles = column(list, R.id.task_summary_title);
            assertEquals(Arrays.asList("AHU quarterly maintenance", "Extinguisher monthly check", "Panel inspection", "Fan run log"), titles.subList(0, 4));
            assertFalse(titles.contains("Fault report") || titles.contains("Repair report"));
            assertEquals(Arrays.asList("3", "1", "1", "0"), column(list, R.id.task_summary_version).subList(0, 4));
        }
    }

    static <T extends Fragment> T find(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded())
                return type.cast(f);
        return null;
    }
}
