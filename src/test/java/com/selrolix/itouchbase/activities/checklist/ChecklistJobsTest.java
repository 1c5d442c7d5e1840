package com.selrolix.itouchbase.activities.checklist;

import static com.selrolix.itouchbase.activities.checklist.Screens.asset;
import static com.selrolix.itouchbase.activities.checklist.Screens.back;
import static com.selrolix.itouchbase.activities.checklist.Screens.click;
import static com.selrolix.itouchbase.activities.checklist.Screens.list;
import static com.selrolix.itouchbase.activities.checklist.Screens.next;
import static com.selrolix.itouchbase.activities.checklist.Screens.open;
import static com.selrolix.itouchbase.activities.checklist.Screens.row;
import static com.selrolix.itouchbase.activities.checklist.Screens.tag;
import static com.selrolix.itouchbase.activities.checklist.Screens.tap;
import static com.selrolix.itouchbase.activities.checklist.Screens.tasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.forms.LabelValue;
import com.selrolix.common.forms.attachment.AddPictureDialog;
import com.selrolix.common.forms.dialog.task.SwitchInBomActivity;
import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.asset.tasks.ConfirmExecuteTaskOutOfRangeActionDialog;
import com.selrolix.itouchbase.activities.asset.tasks.TaskExecutedInnerDetailFragment;
import com.selrolix.itouchbase.database.DbLiteActivity;
import com.selrolix.itouchbase.database.DbLiteActivityDao;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tasks.TaskType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tasks and checklists of an asset (PMP-01 in the seed), opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistJobsTest {

    static final String ANNA = "04A3B2C1D0E1F2", MARCO = "04B7C6D5E4F3A2";
    static final String PMP_01 = "040150A1B2C305", MOT_01 = "040150A1B2C306", MOT_02 = "040150A1B2C307";
    static final int TOOLBAR = R.id.checklist_menu_toolbar;

    /** Opens a task out of its execution range: confirmed first. */
    static ActivityController<ChecklistActivity> outOfRange(AppRun run, ActivityController<AssetActivity> asset, String title) {
        ListView tasks = asset.get().findViewById(R.id.task_executable_menu_list);
        click(run, tasks, row(tasks, t -> ((Task) t).getTitle().equals(title)));
        run.press(Screens.shown(run, asset.get(), ConfirmExecuteTaskOutOfRangeActionDialog.class), DialogInterface.BUTTON_POSITIVE);
        return next(run, asset, ChecklistActivity.class);
    }

    /** Taps the field of the checklist (in template order): its dialog. */
    static AlertDialog field(ActivityController<ChecklistActivity> c, int i) {
        ListView fields = c.get().findViewById(R.id.checklist_titles_list);
        fields.getAdapter().getView(i, null, fields).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(AppRun run, ActivityController<ChecklistActivity> c, int i, String text) {
        AlertDialog d = field(c, i);
        ((EditText) d.findViewById(R.id.edittext)).setText(text);
        Screens.ok(run, d);
    }

    static void choose(AppRun run, ActivityController<ChecklistActivity> c, int i, int... items) {
        AlertDialog d = field(c, i);
        for (int item : items)
            shadowOf(d).clickOnItem(item);
        Screens.ok(run, d);
    }

    static DynamicPropertyInstance value(ActivityController<ChecklistActivity> c, long template) {
        return c.get().getChecklist().getValues().get(template);
    }

    static List<String> choices(ActivityController<ChecklistActivity> c, long template) {
        List<String> values = new ArrayList<>();
        for (PredefinedValue v : value(c, template).getMultipleValues())
            values.add(v.getValue());
        return values;
    }

    @Test
    public void quickStartAndStopOfATaskWithoutChecklist() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            DbLiteActivityDao lite = run.app.getDaoSession().getDbLiteActivityDao();
            // started, stopped (done), and a new one started: the row of the running one is kept on the device
            for (String step : new String[]{"start", "end", "start"}) {
                ActivityController<AssetActivity> asset = asset(run, "PMP-01");
                ListView tasks = (ListView) asset.get().findViewById(R.id.lite_task_list);
                run.until("the quick tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
                Task task = (Task) tasks.getAdapter().getItem(0);
                assertEquals("Pump run log", task.getDescription());
                assertEquals(step.equals("end"), task.getStartExecutionDate() != null);
                click(run, tasks, 0);
                tag(run, asset, SearchTagProgressDialog.class, PMP_01);
                run.until("the task " + step, asset.get()::isFinishing);
                DbLiteActivity running = lite.queryBuilder().where(DbLiteActivityDao.Properties.OperatorServerOId.eq(100L)).unique();
                if (step.equals("start"))
                    assertEquals("Pump run log - PMP-01", running.getDescription());
                else
                    assertNull(running);
            }
        }
    }

    @Test
    public void scheduledTaskIsFilledSuspendedThenCompleted() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
            shadowOf(run.app.getPackageManager()).addActivityIfNotPresent(camera);
            IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(run.app.getPackageManager()).addIntentFilterForActivity(camera, capture);
            shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
            shadowOf(run.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
            ActivityController<AssetActivity> asset = asset(run, "PMP-01");
            ActivityController<ChecklistActivity> checklist = open(run, asset, R.id.task_executable_menu_list, "PMP-01 overhaul");

            // started with the asset's tag: every kind of field is filled
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_start);
            tag(run, checklist, SearchTagProgressDialog.class, PMP_01);
            run.until("the start", checklist.get()::isStartedFill);
            type(run, checklist, 0, "1250");
            type(run, checklist, 1, "12,5");
            type(run, checklist, 2, "Seal replaced");
            DatePickerDialog date = (DatePickerDialog) field(checklist, 3);
            date.updateDate(2031, 4, 20);
            Screens.ok(run, date);
            choose(run, checklist, 4, 0);
            choose(run, checklist, 5, 1);
            choose(run, checklist, 6, 0, 2);
            assertEquals("1250", value(checklist, 911).getValue());
            assertEquals(String.format("%.2f", 12.5), value(checklist, 912).getValue());
            assertEquals("Seal replaced", value(checklist, 913).getValue());
            assertEquals("05/20/2031", value(checklist, 914).getValue());
            assertEquals("true", value(checklist, 915).getValue());
            assertEquals(List.of("Worn"), choices(checklist, 916));
            assertEquals(List.of("Impeller", "Check valve"), choices(checklist, 917));
            ListView fields = checklist.get().findViewById(R.id.checklist_titles_list);
            assertEquals("Impeller,Check valve", ((TextView) fields.getAdapter().getView(6, null, fields).findViewById(R.id.checklist_item_value)).getText().toString());

            // the motor still to replace: a required field left empty is refused
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_save);
            assertEquals(run.app.getString(R.string.fillMandatoryParam), ShadowToast.getTextOfLatestToast());
            assertFalse(checklist.get().isFinishing());
            Screens.ok(run, field(checklist, 7));
            ActivityController<SwitchInBomActivity> swap = next(run, checklist, SwitchInBomActivity.class);
            tag(run, swap, SearchTagProgressDialog.class, MOT_01);
            run.until("the old motor", () -> "MOT-01".equals(((TextView) swap.get().findViewById(R.id.asset_from_detail_asset_code)).getText().toString()));
            swap.get().findViewById(R.id.asset_to_LL).performClick();
            tag(run, swap, SearchTagProgressDialog.class, MOT_02);
            run.until("the new motor", () -> "MOT-02".equals(((TextView) swap.get().findViewById(R.id.asset_to_detail_asset_code)).getText().toString()));
            tap(run, swap.get(), R.id.switch_in_bom_toolbar, R.id.workarea_detail_select);
            back(run, checklist, swap);
            assertEquals(3, value(checklist, 918).getMultipleValues().size());

            // suspended (the tag read again): the task waits among the suspended ones
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_suspend);
            tag(run, checklist, SearchTagProgressDialog.class, PMP_01);
            back(run, asset, checklist);
            assertTrue(asset.get().getContentData().getTasksToExecute().stream().noneMatch(t -> t.getTitle().equals("PMP-01 overhaul")));
            checklist = open(run, asset, R.id.task_suspended_list, "PMP-01 overhaul");
            assertEquals("1250", value(checklist, 911).getValue());
            assertEquals(List.of("Impeller", "Check valve"), choices(checklist, 917));
            assertEquals(3, value(checklist, 918).getMultipleValues().size());
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_start);
            tag(run, checklist, SearchTagProgressDialog.class, PMP_01);
            run.until("the start", checklist.get()::isStartedFill);

            // a photo, the position and a second operator by tag
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_add_photo);
            Intent photo = Screens.started(run, checklist.get(), MediaStore.ACTION_IMAGE_CAPTURE);
            File pictures = checklist.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, ((Uri) photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
            shadowOf(checklist.get()).receiveResult(photo, Activity.RESULT_OK, new Intent());
            run.press(Screens.shown(run, checklist.get(), AddPictureDialog.class), DialogInterface.BUTTON_POSITIVE);
            run.until("the photo", () -> run.app.getString(R.string.add_attachment_success).equals(ShadowToast.getTextOfLatestToast()));
            LocationManager locations = run.app.getSystemService(LocationManager.class);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_gps);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(45.4641);
            here.setLongitude(9.1905);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);
            run.until("the position", () -> run.app.getString(R.string.gps_location_saved_message).equals(ShadowToast.getTextOfLatestToast()));
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_operators);
            tag(run, checklist, SearchTagProgressDialog.class, MARCO);
            ActivityController<ChecklistActivity> filled = checklist;
            run.until("the second operator", () -> filled.get().getChecklist().getActivities().stream().anyMatch(a -> "Marco Verdi".equals(a.getOperatorIdentifier())));

            // saved complete: done, and the motor replaced in the pump's bill of materials
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_save);
            tag(run, checklist, SearchTagProgressDialog.class, PMP_01);
            back(run, asset, checklist);
            Asset pump = asset.get().getContentData();
            assertTrue(pump.getTasksSuspended().isEmpty());
            assertEquals(2, pump.getTasksExecuted().size());
            assertEquals("Anna Bianchi", pump.getTasksExecuted().get(0).getOperatorName());
            assertEquals("MOT-02", pump.getBOMChilds().get(0).getCode());
            assertEquals(1, pump.getBOMChilds().size());
            // the executed checklist shows the swap made
            click(run, list(run, asset.get(), R.id.task_performed_list), 0);
            Screens.shown(run, asset.get(), TaskExecutedInnerDetailFragment.class);
            ListView rows = list(run, asset.get(), R.id.detail_list);
            LabelValue swapped = (LabelValue) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
            assertEquals("Replace the motor=MOT-01 -> MOT-02", swapped.getLabel() + "=" + swapped.getValue());
        }
    }

    @Test
    public void backOnAStartedChecklistUndoesItsStart() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<AssetActivity> asset = asset(run, "PMP-01");
            tasks(run, asset, R.id.task_executable_menu_list);
            shadowOf(asset.get()).clickMenuItem(1);
            ActivityController<ChecklistActivity> checklist = outOfRange(run, asset, "PMP-01 seal check");
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_start);
            tag(run, checklist, SearchTagProgressDialog.class, PMP_01);
            run.until("the start", checklist.get()::isStartedFill);
            assertEquals(1, checklist.get().getChecklist().getActivities().size());

            checklist.get().onBackPressed();
            run.press(Screens.shown(run, checklist.get(), ConfirmChecklistBackActionDialog.class), DialogInterface.BUTTON_POSITIVE);
            back(run, asset, checklist);
            ActivityController<ChecklistActivity> again = outOfRange(run, asset, "PMP-01 seal check");
            assertTrue("nobody works on it any more", again.get().getChecklist().getActivities().isEmpty());
        }
    }

    @Test
    public void notScheduledTaskTypeIsExecutedFromItsTemplate() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<AssetActivity> asset = asset(run, "EXT-01");
            tasks(run, asset, R.id.task_performed_list);
            asset.get().findViewById(R.id.container_asset_detail_LL_not_scheduled_task).performClick();
            ListView types = list(run, asset.get(), R.id.not_scheduled_task_menu_list);
            click(run, types, row(types, t -> ((TaskType) t).getDescription().equals("Extinguisher monthly check")));
            ActivityController<ChecklistActivity> checklist = next(run, asset, ChecklistActivity.class);
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_start);
            assertTrue("no task to start on the server: filling starts at once", checklist.get().isStartedFill());
            choose(run, checklist, 0, 0);
            assertEquals("true", value(checklist, 905).getValue());
            tap(run, checklist.get(), TOOLBAR, R.id.checklist_save);
            back(run, asset, checklist);
            List<Task> done = asset.get().getContentData().getTasksExecuted();
            assertEquals(2, done.size());
            assertEquals("Extinguisher monthly check EXT-01", done.get(0).getTitle());
        }
    }

    @Test
    public void executedChecklistIsViewedAndTheInRangeFilterToggles() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<AssetActivity> asset = asset(run, "PMP-01");
            ListView toExecute = tasks(run, asset, R.id.task_executable_menu_list);
            assertEquals("only the task due now", 1, toExecute.getAdapter().getCount());
            shadowOf(asset.get()).clickMenuItem(1);
            assertEquals(2, ((ListView) asset.get().findViewById(R.id.task_executable_menu_list)).getAdapter().getCount());
            shadowOf(asset.get()).clickMenuItem(1);
            assertEquals(1, ((ListView) asset.get().findViewById(R.id.task_executable_menu_list)).getAdapter().getCount());

            ListView performed = list(run, asset.get(), R.id.task_performed_list);
            click(run, performed, 0);
            Screens.shown(run, asset.get(), TaskExecutedInnerDetailFragment.class);
            ListView rows = list(run, asset.get(), R.id.detail_list);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                LabelValue lv = (LabelValue) rows.getAdapter().getItem(i);
                shown.add(lv.getLabel() + "=" + lv.getValue());
            }
            assertEquals(List.of("Running hours=1200", "Motor current (A)=", "Work notes=", "Next overhaul=",
                    "Seal leak-free=" + run.app.getString(R.string.task_done), "Bearing condition=Worn",
                    "Parts cleaned=Impeller,Strainer", "Replace the motor=MOT-00 -> MOT-01"), shown);
        }
    }
}
