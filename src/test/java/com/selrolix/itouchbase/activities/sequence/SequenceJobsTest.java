package com.selrolix.itouchbase.activities.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.selrolix.common.dialogs.GoToLocationSettingMandatoryDialog;
import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.asset.tasks.ConfirmExecuteTaskOutOfRangeActionDialog;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.daily.sequence.DailySequencesActivity;
import com.selrolix.itouchbase.activities.ticket.TicketActivity;
import com.selrolix.itouchbase.activities.ticket.TicketCreateActivity;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.sequences.SequencedChecklist;
import com.selrolix.itouchbase.formsObjects.sequences.TaskPlanSequenced;
import com.selrolix.itouchbase.formsObjects.tasks.Task;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Task sequences, from the main screen against the replacement server's seed: Anna's
 * "Morning fire-safety round" runs on EXT-01 today (1305) and in three days (1309); its step 1
 * (EXT-01) is mandatory and blocks steps 2 and 3 until done; ticket 1606 was opened during 1305.
 */
@RunWith(RobolectricTestRunner.class)
public class SequenceJobsTest {

    static final String ANNA = "04A3B2C1D0E1F2", EXT_01 = "040150A1B2C303";
    static final String STEP_1 = "Extinguisher monthly check - EXT-01";

    /** The next activity the given one starts (for a result or not), brought up. */
    static <T extends Activity> ActivityController<T> next(AppRun run, Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        run.until(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, started[0]).setup();
        AppRun.idle();
        return c;
    }

    static <T extends Fragment> T shown(AppRun run, FragmentActivity a, Class<T> type) {
        run.until(type.getSimpleName(), () -> find(a, type) != null);
        return find(a, type);
    }

    static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded() && (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()))
                return type.cast(f);
        return null;
    }

    /** Anna opens EXT-01 from the drawer (asset search by its code) and goes to its sequences page. */
    static ListView sequencesOfExt01(AppRun run, ActivityController<AssetActivity>[] opened) {
        run.loginByTag(ANNA);
        run.until("the synchronisation", run::synchronised);
        assertTrue(((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(R.id.main_menu_item_asset, 0));
        AssetActivity asset = (opened[0] = next(run, run.main, AssetActivity.class)).get();
        run.until("the asset search", () -> asset.findViewById(R.id.asset_search_code) != null);
        ((TextView) asset.findViewById(R.id.asset_search_code)).setText("EXT-01");
        shadowOf(asset).clickMenuItem(R.id.workarea_standard_search);
        run.until("the asset found", () -> asset.findViewById(R.id.summaries_list) != null && ((ListView) asset.findViewById(R.id.summaries_list)).getAdapter() != null);
        shadowOf((ListView) asset.findViewById(R.id.summaries_list)).performItemClick(0);
        run.until("the asset's pages", () -> asset.findViewById(R.id.asset_detail_viewPager) != null);
        ((ViewPager) asset.findViewById(R.id.asset_detail_viewPager)).setCurrentItem(2);
        run.until("the sequences to do", () -> asset.findViewById(R.id.sequence_executable_menu_list) != null
                && ((ListView) asset.findViewById(R.id.sequence_executable_menu_list)).getAdapter() != null);
        return asset.findViewById(R.id.sequence_executable_menu_list);
    }

    /** Anna opens today's sequences from the drawer and taps today's run. */
    static ActivityController<SequenceActivity> todays(AppRun run, DailySequencesActivity daily) {
        run.until("today's sequences", () -> daily.findViewById(R.id.summaries_list) != null
                && ((ListView) daily.findViewById(R.id.summaries_list)).getAdapter() != null);
        ListView list = daily.findViewById(R.id.summaries_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        return next(run, daily, SequenceActivity.class);
    }

    static DailySequencesActivity daily(AppRun run) {
        run.loginByTag(ANNA);
        run.until("the synchronisation", run::synchronised);
        assertTrue(((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(R.id.main_menu_item_daily_sequences, 0));
        return next(run, run.main, DailySequencesActivity.class).get();
    }

    /** The steps the spinner offers (after its "select" entry), once the map is ready. */
    static List<String> steps(AppRun run, SequenceActivity sequence) {
        Spinner spinner = sequence.findViewById(R.id.next_task_spinner);
        run.until("the steps", () -> spinner.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < spinner.getAdapter().getCount(); i++)
            titles.add(((SequencedChecklist) spinner.getAdapter().getItem(i)).getChecklistTitle());
        return titles;
    }

    /** Taps an item of the sequence screen's toolbar. */
    static void menu(SequenceActivity sequence, int item) {
        Toolbar toolbar = sequence.findViewById(R.id.sequence_menu_toolbar);
        assertTrue(toolbar.getMenu().findItem(item) != null);
        toolbar.getMenu().performIdentifierAction(item, 0);
        AppRun.idle();
    }

    /** The child finishes and its result goes to the parent, as the system does. */
    static void result(AppRun run, Activity parent, Activity child) {
        run.until(child.getClass().getSimpleName() + " finished", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.idle();
    }

    /**
     * Step 1: chosen in the spinner, started by reading EXT-01's tag, its checklist filled and
     * saved; the sequence screen gets the result back and shows the steps refreshed.
     */
    static void doStep1(AppRun run, ActivityController<SequenceActivity> sequence) {
        assertEquals(Arrays.asList(STEP_1), steps(run, sequence.get()));
        ((Spinner) sequence.get().findViewById(R.id.next_task_spinner)).setSelection(1);
        AppRun.idle();
        menu(sequence.get(), R.id.sequence_step_start);
        shown(run, sequence.get(), SearchTagProgressDialog.class);
        sequence.newIntent(AppRun.tagIntent(EXT_01));
        ChecklistActivity checklist = next(run, sequence.get(), ChecklistActivity.class).get();
        assertEquals(ChecklistActivity.FillMode.TASK_SEQUENCE, checklist.getIntent().getSerializableExtra("FILL_MODE"));
        ListView rows = checklist.findViewById(R.id.checklist_titles_list);
        run.until("the checklist started", () -> rows.getAdapter() != null && rows.getAdapter().getView(0, null, rows).isEnabled());
        rows.getAdapter().getView(0, null, rows).performClick(); // Pressure gauge: OK
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Toolbar) checklist.findViewById(R.id.checklist_menu_toolbar)).getMenu().performIdentifierAction(R.id.checklist_save, 0);
        result(run, sequence.get(), checklist);
        run.until("the steps after step 1", () -> steps(run, sequence.get()).size() == 3);
    }

    /**
     * Taps the pin of the selected step's asset (the only marker: the camera is on it, in the
     * middle of the map), then the button of the info window that opens above it.
     */
    static void markerButton(SequenceActivity sequence) throws Exception {
        ViewGroup wrapper = sequence.findViewById(R.id.map_wrapper_layout);
        View map = ((SupportMapFragment) sequence.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        touch(wrapper, x, y - SequenceActivity.getPixelsFromDp(sequence, 29));
        // drawn, the map lays the window out above the pin; touches there go to the window's views
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Field field = SequenceActivity.class.getDeclaredField("infoMarkerWindow");
        field.setAccessible(true);
        View window = (View) field.get(sequence), button = window.findViewById(R.id.button);
        touch(wrapper, x - window.getWidth() / 2f + button.getLeft() + button.getWidth() / 2f,
                y - window.getHeight() - SequenceActivity.getPixelsFromDp(sequence, 39 + 20) + button.getTop() + button.getHeight() / 2f);
    }

    static void touch(View v, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        AppRun.idle();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void startFromAnAssetsSequencesPage() throws Exception {
        try (AppRun run = AppRun.activated()) {
            ActivityController<AssetActivity>[] asset = new ActivityController[1];
            ListView list = sequencesOfExt01(run, asset);

            // only the run in range is listed, until the filter is turned off
            assertEquals(1, list.getAdapter().getCount());
            shadowOf(asset[0].get()).clickMenuItem(1);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals(1309L, (long) ((Task) list.getAdapter().getItem(1)).getServerOId());

            // off the schedule: the sequence with Anna's run of today
            shadowOf((ListView) asset[0].get().findViewById(R.id.not_scheduled_sequence_menu_list)).performItemClick(0);
            SequenceActivity unscheduled = next(run, asset[0].get(), SequenceActivity.class).get();
            assertEquals(1305L, (long) unscheduled.getTaskSequence().getServerOId());
            assertEquals(Arrays.asList(STEP_1), steps(run, unscheduled));

            // the run out of range asks first
            shadowOf(list).performItemClick(1);
            AppRun.press(shown(run, asset[0].get(), ConfirmExecuteTaskOutOfRangeActionDialog.class), DialogInterface.BUTTON_POSITIVE);
            ActivityController<SequenceActivity> sequence = next(run, asset[0].get(), SequenceActivity.class);
            assertEquals(1309L, (long) sequence.get().getTaskSequence().getServerOId());
            assertEquals(405L, sequence.getIntent().getLongExtra(SequenceActivity.CALLING_ASSET_OID, 0));
            // step 1 blocks the others until it is done
            assertEquals(Arrays.asList(STEP_1), steps(run, sequence.get()));
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void workASequenceAndReturnTheRefreshedAsset() throws Exception {
        try (AppRun run = AppRun.activated()) {
            ActivityController<AssetActivity>[] asset = new ActivityController[1];
            shadowOf(sequencesOfExt01(run, asset)).performItemClick(0);
            ActivityController<SequenceActivity> c = next(run, asset[0].get(), SequenceActivity.class);
            SequenceActivity sequence = c.get();
            menu(sequence, R.id.sequence_open_ticket);
            assertEquals(run.app.getString(R.string.noStep), AppRun.lastToast());

            doStep1(run, c);
            assertEquals(Arrays.asList(STEP_1, "Extinguisher monthly check - EXT-02", "AHU quarterly maintenance - AHU-01"), steps(run, sequence));

            // tickets: a new one (its asset by tag), the run's list, a new one on the marker's asset
            menu(sequence, R.id.sequence_open_ticket);
            Intent create = shadowOf(sequence).getNextStartedActivity();
            assertEquals(TicketCreateActivity.class.getName(), create.getComponent().getClassName());
            assertTrue(create.getBooleanExtra(TicketCreateActivity.ENABLE_TAG_SEARCH, false));
            menu(sequence, R.id.sequence_list_ticket);
            run.until("the run's tickets", () -> shadowOf(sequence).peekNextStartedActivity() != null);
            Intent listed = shadowOf(sequence).getNextStartedActivity();
            assertEquals(TicketActivity.class.getName(), listed.getComponent().getClassName());
            List<Ticket> tickets = (List<Ticket>) listed.getSerializableExtra("LIST_TICKETS");
            assertEquals("Extinguisher cabinet door jammed", tickets.get(0).getDescription());
            markerButton(sequence);
            run.until("the ticket on the marker's asset", () -> shadowOf(sequence).peekNextStartedActivity() != null);
            create = shadowOf(sequence).getNextStartedActivity();
            assertEquals("EXT-01", ((Asset) create.getSerializableExtra(TicketCreateActivity.TICKET_ON_ASSET)).getCode());
            assertEquals(1305L, create.getLongExtra(TicketCreateActivity.SEQUENCE_REFERRED, 0));

            // saved: the asset screen gets EXT-01 back with the run done
            menu(sequence, R.id.sequence_save);
            result(run, asset[0].get(), sequence);
            Asset ext01 = asset[0].get().getContentData();
            assertEquals(1305L, (long) ext01.getTaskSequencesExecuted().get(0).getServerOId());
            assertEquals(1309L, (long) ext01.getTaskSequencesToExecute().get(0).getServerOId());
            assertEquals(1, ext01.getTaskSequencesToExecute().size());
            // no run of today left: off the schedule the sequence opens a run of its own from the start
            shadowOf((ListView) asset[0].get().findViewById(R.id.not_scheduled_sequence_menu_list)).performItemClick(0);
            long opened = next(run, asset[0].get(), SequenceActivity.class).get().getTaskSequence().getServerOId();
            assertTrue(opened > 0 && opened != 1305L);
        }
    }

    @Test
    public void todaysSequencesFromTheDrawerOpenOnTheRunsStep() throws Exception {
        try (AppRun run = AppRun.activated()) {
            DailySequencesActivity daily = daily(run);
            ActivityController<SequenceActivity> sequence = todays(run, daily);
            assertEquals(1305L, (long) sequence.get().getTaskSequence().getServerOId());
            // the run's plan, asked by its task plan (SearchTaskPlanSequencedByOId), is of that run
            assertEquals(1305L, ((TaskPlanSequenced) sequence.getIntent().getSerializableExtra(SequenceActivity.TASK_SEQUENCE_TYPE)).getCurrentTaskSequence());
            doStep1(run, sequence);

            // back to the list, the run opens again where it was: all three steps to choose
            sequence.get().onBackPressed();
            result(run, daily, sequence.get());
            assertEquals(3, steps(run, todays(run, daily).get()).size());
        }
    }

    static Location fix(int i) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.4642 + i * 0.0001);
        fix.setLongitude(9.1902);
        fix.setTime(System.currentTimeMillis() + i * 2000);
        return fix;
    }

    @Test
    public void gpsTrackingOfASequence() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream server = new ByteArrayOutputStream();
        try (AppRun run = AppRun.activated()) {
            LocationManager gps = run.app.getSystemService(LocationManager.class);
            DailySequencesActivity daily = daily(run);

            // GPS off: the sequence can't be worked without it
            shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            SequenceActivity sequence = todays(run, daily).get();
            AppRun.press(shown(run, sequence, GoToLocationSettingMandatoryDialog.class), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(sequence.isFinishing());

            // GPS on: the first fix starts the tracking, which sends each fix for the run
            shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            SequenceActivity tracked = todays(run, daily).get();
            System.setOut(new PrintStream(server, true));
            shadowOf(gps).simulateLocation(fix(0));
            AppRun.idle();
            run.until("the tracking started", () -> shadowOf(run.app).peekNextStartedService() == null);
            shadowOf(gps).simulateLocation(fix(1));
            run.until("the position saved", () -> server.toString().contains("webapi Location/SavePosition -> 200 outcome 0 exitCode 0"));
            tracked.onBackPressed();
            run.until("the sequence left", tracked::isFinishing);
        } finally {
            System.setOut(out);
        }
    }
}
