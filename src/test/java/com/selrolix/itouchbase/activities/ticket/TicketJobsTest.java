package com.selrolix.itouchbase.activities.ticket;

import static com.selrolix.itouchbase.activities.checklist.Screens.asset;
import static com.selrolix.itouchbase.activities.checklist.Screens.back;
import static com.selrolix.itouchbase.activities.checklist.Screens.click;
import static com.selrolix.itouchbase.activities.checklist.Screens.list;
import static com.selrolix.itouchbase.activities.checklist.Screens.next;
import static com.selrolix.itouchbase.activities.checklist.Screens.ok;
import static com.selrolix.itouchbase.activities.checklist.Screens.row;
import static com.selrolix.itouchbase.activities.checklist.Screens.shown;
import static com.selrolix.itouchbase.activities.checklist.Screens.tag;
import static com.selrolix.itouchbase.activities.checklist.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.common.forms.attachment.AddPictureDialog;
import com.selrolix.common.nfc.search.SearchTagProgressDialog;
import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.activities.asset.AssetActivity;
import com.selrolix.itouchbase.activities.checklist.ChecklistActivity;
import com.selrolix.itouchbase.activities.location.LocationPointActivity;
import com.selrolix.itouchbase.activities.sparepart.SpareActivity;
import com.selrolix.itouchbase.activities.sparepart.SpareDetailFragment;
import com.selrolix.itouchbase.activities.sparepart.SpareSearchFragment;
import com.selrolix.itouchbase.activities.sparepart.used.UsedSparePartActivity;
import com.selrolix.itouchbase.activities.ticket.activityplanning.ActivityPlanningWDH;
import com.selrolix.itouchbase.activities.ticket.activityplanning.SuspendOrCloseTicketDialog;
import com.selrolix.itouchbase.database.DbLocation;
import com.selrolix.itouchbase.database.DbLocationDefinition;
import com.selrolix.itouchbase.formsObjects.assets.Asset;
import com.selrolix.itouchbase.formsObjects.spareparts.SparePart;
import com.selrolix.itouchbase.formsObjects.tickets.Ticket;
import com.selrolix.itouchbase.webapi.Enums;

import com.selrolix.itouchbase.managers.webApi.IWebApiTaskListener;
import com.selrolix.itouchbase.managers.webApi.WebApiTask;
import com.selrolix.itouchbase.webapi.WebApiService;
import com.selrolix.itouchbase.webapi.request.BaseWebApiRequest;
import com.selrolix.itouchbase.webapi.response.SearchResponseList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ticket jobs, each from the main screen against the replacement server and its seed. */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {

    static final String ANNA = "04A3B2C1D0E1F2", MARCO = "04B7C6D5E4F3A2", EXT_01 = "040150A1B2C303", AHU_01 = "040150A1B2C301";

    /** The tickets screen from the drawer, its search form up. */
    static ActivityController<TicketActivity> tickets(AppRun run) {
        run.until("the synchronisation", run::synchronised);
        assertTrue(((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().performIdentifierAction(R.id.main_menu_item_tickets, 0));
        ActivityController<TicketActivity> c = next(run, run.main, TicketActivity.class);
        shown(run, c.get(), TicketSearchFragment.class);
        return c;
    }

    /** Searches with the form (the status boxes ticked) and opens the ticket of this code from the rows. */
    static TicketInnerDetailFragment open(AppRun run, TicketActivity screen, long code, int... statusBoxes) {
        for (int box : statusBoxes)
            ((CheckBox) screen.findViewById(box)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.workarea_standard_search);
        ListView rows = list(run, screen, R.id.summaries_list);
        click(run, rows, row(rows, t -> ((Ticket) t).getServerOId() == code));
        TicketInnerDetailFragment detail = shown(run, screen, TicketInnerDetailFragment.class);
        run.until("the ticket " + code, () -> detail.getWorkflowDescriptor() != null && screen.getContentData().getServerOId() == code);
        return detail;
    }

    /** Types the text into the field of the checklist (in template order) and confirms it. */
    static void type(AppRun run, ActivityController<ChecklistActivity> c, int field, String text) {
        ListView fields = c.get().findViewById(R.id.checklist_titles_list);
        run.until("the checklist started", () -> fields.getAdapter() != null && c.get().isStartedFill());
        fields.getAdapter().getView(field, null, fields).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText(text);
        ok(run, d);
    }

    /** Fills the first field of the checklist the screen opened and saves it: the screen gets it back. */
    static void checklist(AppRun run, ActivityController<? extends Activity> from, String text) {
        ActivityController<ChecklistActivity> checklist = next(run, from, ChecklistActivity.class);
        type(run, checklist, 0, text);
        tap(run, checklist.get(), R.id.checklist_menu_toolbar, R.id.checklist_save);
        back(run, from, checklist);
    }

    static void choose(AppRun run, Spinner spinner, String item) {
        run.until("the choice " + item, () -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getCount(); i++) {
            Object o = spinner.getItemAtPosition(i);
            String text = o instanceof DbLocation ? ((DbLocation) o).getDescription() : o instanceof DbLocationDefinition ? ((DbLocationDefinition) o).getDescription() : String.valueOf(o);
            if (item.equals(text)) {
                // as a tap: the spinner tells its listener once laid out (Robolectric's setSelection(int) tells it at once too)
                spinner.setSelection(i, false);
                run.idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " to choose");
    }

    /** Picks the place level by level (definition, location, ...) and saves it. */
    static void place(AppRun run, ActivityController<? extends Activity> from, String... levels) {
        ActivityController<LocationPointActivity> point = next(run, from, LocationPointActivity.class);
        LinearLayout rows = point.get().findViewById(R.id.container_location_point);
        for (int i = 0; i < levels.length; i += 2) {
            int level = i / 2;
            run.until("the row " + level, () -> rows.getChildCount() > level);
            choose(run, rows.getChildAt(level).findViewById(R.id.location_definition_spinner), levels[i]);
            choose(run, rows.getChildAt(level).findViewById(R.id.location_spinner), levels[i + 1]);
        }
        tap(run, point.get(), R.id.location_menu_toolbar, R.id.save_button);
        back(run, from, point);
    }

    /** The device has a camera app. */
    static void camera(AppRun run) {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(run.app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(run.app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The camera the screen asked for takes a picture; the picture is described and sent. */
    static void photo(AppRun run, Activity screen, String description) throws Exception {
        Intent capture = com.selrolix.itouchbase.activities.checklist.Screens.started(run, screen, MediaStore.ACTION_IMAGE_CAPTURE);
        File pictures = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        AddPictureDialog dialog = shown(run, (android.support.v4.app.FragmentActivity) screen, AddPictureDialog.class);
        EditText text = dialog.getDialog().findViewById(R.id.dialog_text_edittext);
        if (text != null)
            text.setText(description);
        AppRun.press(dialog, DialogInterface.BUTTON_POSITIVE);
        run.until("the picture sent", () -> run.app.getString(R.string.add_attachment_success).equals(AppRun.lastToast()));
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills description and message of the ticket form and saves: the ticket screen opens on the new ticket. */
    static Ticket save(AppRun run, ActivityController<TicketCreateActivity> create, String description) {
        ((EditText) create.get().findViewById(R.id.form_description)).setText(description);
        ((EditText) create.get().findViewById(R.id.form_message)).setText("Seen on the morning round");
        tap(run, create.get(), R.id.ticket_create_menu_toolbar, R.id.menu_create_ticket_save);
        ActivityController<TicketActivity> opened = next(run, create.get(), TicketActivity.class);
        assertTrue(create.get().isFinishing());
        shown(run, opened.get(), TicketInnerDetailFragment.class);
        return opened.get().getContentData();
    }

    /** The tag of this UID is read while the screen waits for it; the system pauses the screen to hand it over. */
    static void tagRead(AppRun run, ActivityController<TicketActivity> c, String uid) {
        shown(run, c.get(), SearchTagProgressDialog.class);
        c.pause();
        c.newIntent(AppRun.tagIntent(uid));
        c.resume();
        run.idle();
    }

    /** Presses the workflow button shown on the ticket's detail page. */
    static void press(AppRun run, TicketActivity screen, int button) {
        run.until("the button " + screen.getResources().getResourceEntryName(button), () -> screen.findViewById(button) != null && screen.findViewById(button).isShown() && screen.findViewById(button).isEnabled());
        screen.findViewById(button).performClick();
        run.idle();
    }

    /** The state-change dialog: the spinner's entry chosen (if any), OK; waits for the ticket in the status. */
    static void change(AppRun run, TicketActivity screen, String choice, Enums.TicketStatus status) {
        ChangeTicketStateActionDialog dialog = shown(run, screen, ChangeTicketStateActionDialog.class);
        if (choice != null)
            choose(run, dialog.getDialog().findViewById(R.id.ticket_data_spinner), choice);
        AppRun.press(dialog, DialogInterface.BUTTON_POSITIVE);
        if (status != null)
            run.until("the ticket " + status, () -> screen.getContentData().getStatus() == status);
    }

    /** The close dialog once it knows the ticket's closing checklist: OK, the checklist filled, the ticket closed (no error toast). */
    static Ticket close(AppRun run, ActivityController<TicketActivity> c, String work) {
        ChangeTicketStateActionDialog dialog = shown(run, c.get(), ChangeTicketStateActionDialog.class);
        run.until("the closing checklist", () -> c.get().getContentData().getClosingTicketTaskType() != null);
        AppRun.press(dialog, DialogInterface.BUTTON_POSITIVE);
        int toasts = ShadowToast.shownToastCount();
        checklist(run, c, work);
        run.until("the ticket closed", () -> c.get().getContentData().getStatus() == Enums.TicketStatus.Closed);
        assertEquals("no toast: the closing checklist's save is taken too", toasts, ShadowToast.shownToastCount());
        return c.get().getContentData();
    }

    @Test
    public void searchTicketsAndOpenOne() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            TicketActivity screen = tickets(run).get();
            ((TextView) screen.findViewById(R.id.ticket_search_freeText)).setText("ahu");
            TicketInnerDetailFragment detail = open(run, screen, 1600, R.id.checkBox_ticket_status_assigned, R.id.checkBox_ticket_status_closed);
            Ticket ticket = screen.getContentData();
            assertEquals(Enums.TicketStatus.Assigned, ticket.getStatus());
            assertEquals("AHU-01", ticket.getAsset().getCode());
            assertEquals("Anna Bianchi", ticket.getAssignee());
            assertEquals(2, ticket.getStatusHistory().size());
            assertTrue(detail.getWorkflowDescriptor() instanceof com.selrolix.itouchbase.activities.ticket.troubleticket.TroubleTicketWDH);
        }
    }

    @Test
    public void createATicketFromTheDrawer() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            camera(run);
            run.until("the synchronisation", run::synchronised);
            ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().findItem(R.id.main_menu_item_tickets).getActionView().performClick();
            ActivityController<TicketCreateActivity> create = next(run, run.main, TicketCreateActivity.class);
            TicketCreateActivity form = create.get();
            // the asset by its tag: the tag icon at the end of the asset field
            EditText asset = form.findViewById(R.id.form_assetDescription);
            asset.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, asset.getRight(), 1, 0));
            tag(run, create, SearchTagProgressDialog.class, EXT_01);
            run.until("EXT-01 found", () -> "EXT-01".equals(text(form, R.id.view_assetDescription)));
            // the opening task type: its checklist is filled at once
            choose(run, form.findViewById(R.id.form_tasktype), "Fault report");
            checklist(run, create, "Cabinet door will not open");
            tap(run, form, R.id.ticket_create_menu_toolbar, R.id.menu_create_ticket_search_gps);
            place(run, create, "Site", "Headquarters site", "Building", "Building A", "Floor", "Building A, floor 1", "Room", "Room 102");
            tap(run, form, R.id.ticket_create_menu_toolbar, R.id.menu_create_ticket_add_image);
            photo(run, form, "The cabinet");
            // the description is required
            tap(run, form, R.id.ticket_create_menu_toolbar, R.id.menu_create_ticket_save);
            assertEquals(run.app.getString(R.string.fillMandatoryParam), AppRun.lastToast());
            assertFalse(form.isFinishing());

            Ticket ticket = save(run, create, "Cabinet door jammed");
            assertEquals(Enums.TicketStatus.ToBeAssigned, ticket.getStatus());
            assertEquals("EXT-01", ticket.getAsset().getCode());
            assertEquals("Room 102", ticket.getLocationDescription());
            assertEquals("The cabinet", ticket.getAttachments().get(0).getDescription());
            assertEquals("Cabinet door will not open", ticket.getOpeningTicketCheckList().getValues().get(907L).getValue());
            assertEquals("Anna Bianchi", ticket.getReportedBy());
        }
    }

    /**
     * A ticket on the asset of a sequence's step (SequenceActivity's marker) keeps both; the form
     * offers the asset type's task type to close it.
     */
    @Test
    public void createATicketFromASequenceStep() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            Asset ahu01 = asset(run, "AHU-01").get().getContentData();
            Intent fromMarker = new Intent(run.app, TicketCreateActivity.class).putExtra(TicketCreateActivity.TICKET_ON_ASSET, ahu01)
                    .putExtra(TicketCreateActivity.SEQUENCE_REFERRED, 1305L);
            ActivityController<TicketCreateActivity> create = org.robolectric.Robolectric.buildActivity(TicketCreateActivity.class, fromMarker).setup();
            assertEquals("AHU-01", text(create.get(), R.id.view_assetDescription));
            Spinner closing = create.get().findViewById(R.id.form_tasktype_to_close);
            assertEquals("Repair report", closing.getItemAtPosition(closing.getCount() - 1).toString());
            Ticket ticket = save(run, create, "Fan guard of AHU-01 loose");
            assertEquals("AHU-01", ticket.getAsset().getCode());
            // the run lists it among its tickets
            List<SearchResponseList<Ticket>> answer = new ArrayList<>();
            IWebApiTaskListener<SearchResponseList<Ticket>> listener = answer::add;
            new WebApiTask<BaseWebApiRequest, SearchResponseList<Ticket>>(create.get(), listener, SearchResponseList.class, null, null, null) {
                @Override
                public Call<SearchResponseList<Ticket>> makeWebAPICall(WebApiService service, BaseWebApiRequest request, Object[] params) {
                    return service.SearchSequenceTicket(request.getAuthInfo(), 1305, 100);
                }
            }.execute(new BaseWebApiRequest());
            run.until("the run's tickets", () -> !answer.isEmpty());
            assertTrue(answer.get(0).results.stream().anyMatch(t -> t.getServerOId().equals(ticket.getServerOId())));
        }
    }

    /** A13: a ticket task type of the asset's type, its checklist filled on the asset, opens a ticket on it with the task saved. */
    @Test
    public void openATicketFromAnAssetTypeTemplate() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<AssetActivity> ahu = asset(run, "AHU-01");
            int before = ahu.get().getContentData().getTickets().size();
            ListView templates = list(run, ahu.get(), R.id.lite_ticket_list);
            click(run, templates, 0);
            checklist(run, ahu, "Drain pan cleaned");
            Asset updated = ahu.get().getContentData();
            assertEquals(before + 1, updated.getTickets().size());
            assertTrue(updated.getTickets().stream().anyMatch(t -> "Repair report".equals(t.getDescription()) && t.getStatus() == Enums.TicketStatus.ToBeAssigned));
            TicketActivity screen = tickets(run).get();
            open(run, screen, updated.getTickets().stream().filter(t -> "Repair report".equals(t.getDescription())).findFirst().get().getServerOId(),
                    R.id.checkBox_ticket_status_toBeAssigned);
            assertEquals("Repair report AHU-01", screen.getContentData().getTicketTasks().get(0).getTitle());
        }
    }

    /** A20, A21: an asset's tickets page lists its tickets and opens one; its menu creates a ticket on it. */
    @Test
    public void fromAnAssetListItsTicketsAndCreateOne() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<AssetActivity> ext = asset(run, "EXT-01");
            ext.get().findViewById(R.id.container_asset_detail_LL_tickets).performClick();
            run.idle();
            ListView rows = list(run, ext.get(), R.id.summaries_list);
            int row = row(rows, t -> ((Ticket) t).getServerOId() == 1601);
            assertEquals("CO2 extinguisher 5 kg, room 101", text(rows.getAdapter().getView(row, null, rows), R.id.ticket_summary_asset_description));
            click(run, rows, row);
            ActivityController<TicketActivity> opened = next(run, ext, TicketActivity.class);
            shown(run, opened.get(), TicketInnerDetailFragment.class);
            assertEquals("Extinguisher pressure low", opened.get().getContentData().getDescription());
            assertEquals(Enums.TicketWorkflowType.TroubleTicket, opened.get().getContentData().getWorkflowType());
            opened.get().onBackPressed();
            back(run, ext, opened);

            shadowOf(ext.get()).clickMenuItem(Menu.FIRST);
            ActivityController<TicketCreateActivity> create = next(run, ext, TicketCreateActivity.class);
            assertTrue(ext.get().isFinishing());
            Ticket ticket = save(run, create, "Safety pin missing");
            assertEquals("EXT-01", ticket.getAsset().getCode());
            assertEquals("Room 101", ticket.getLocationDescription());
        }
    }

    /** Activity planning (1607, from the seed): assigned, taken, started; a second operator joins and leaves; closed with its checklist. */
    @Test
    public void workAnActivityPlanningTicket() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<TicketActivity> c = tickets(run);
            TicketActivity screen = c.get();
            assertTrue(open(run, screen, 1607, R.id.checkBox_ticket_status_toBeAssigned).getWorkflowDescriptor() instanceof ActivityPlanningWDH);
            press(run, screen, R.id.ticket_workflow_button_assign);
            change(run, screen, "HVAC service", Enums.TicketStatus.Assigned);
            assertEquals("HVAC service", screen.getContentData().getContractDescription());
            press(run, screen, R.id.ticket_workflow_button_take);
            change(run, screen, null, Enums.TicketStatus.TakingCharge);
            press(run, screen, R.id.ticket_workflow_button_start);
            change(run, screen, "Other", Enums.TicketStatus.ActivityStarted);
            assertEquals("Other", screen.getContentData().getFailure().getDescription());
            // Marco joins by his tag (Anna already works on it), then leaves by his tag
            press(run, screen, R.id.ticket_workflow_button_start_operator);
            tagRead(run, c, MARCO);
            run.until("Marco at work", () -> screen.getContentData().getOperatorActivitiesInProgress().size() == 2);
            press(run, screen, R.id.ticket_workflow_button_end);
            tagRead(run, c, MARCO);
            run.until("Marco gone", () -> screen.getContentData().getOperatorActivitiesInProgress().size() == 1);
            // Anna ends hers: nobody works on it any more, so it is suspended or closed
            press(run, screen, R.id.ticket_workflow_button_end);
            SuspendOrCloseTicketDialog ask = shown(run, screen, SuspendOrCloseTicketDialog.class);
            AppRun.press(ask, DialogInterface.BUTTON_NEGATIVE);
            Ticket closed = close(run, c, "Washer replaced");
            assertEquals("Generic repair report", closed.getClosingTicketTaskType().getDescription());
            assertEquals("Washer replaced", closed.getClosingTicketCheckList().getValues().get(908L).getValue());
            assertEquals(2, closed.getOperatorActivities().size());
            assertTrue(closed.getOperatorActivitiesInProgress().isEmpty());
        }
    }

    /** Trouble ticket (1600 on AHU-01): reassigned within the contractor, assigned external, worked at the asset's tag, closed with its checklist. */
    @Test
    public void workATroubleTicket() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<TicketActivity> c = tickets(run);
            TicketActivity screen = c.get();
            open(run, screen, 1600);
            press(run, screen, R.id.ticket_workflow_tt_assign);
            change(run, screen, "Building maintenance", null);
            run.until("the new contract", () -> "Building maintenance".equals(screen.getContentData().getContractDescription()));
            press(run, screen, R.id.ticket_workflow_tt_assign_external);
            change(run, screen, "Electrical systems", Enums.TicketStatus.AssignedExternal);
            assertEquals("Delta Electric Ltd", screen.getContentData().getContractor());
            press(run, screen, R.id.ticket_workflow_tt_start);
            tagRead(run, c, AHU_01);
            change(run, screen, null, Enums.TicketStatus.ActivityStartedExternal);
            press(run, screen, R.id.ticket_workflow_tt_end);
            tagRead(run, c, AHU_01);
            change(run, screen, null, Enums.TicketStatus.ToBeClosed);
            press(run, screen, R.id.ticket_workflow_tt_tobeclosed);
            tagRead(run, c, AHU_01);
            assertEquals("Drain unblocked", close(run, c, "Drain unblocked").getClosingTicketCheckList().getValues().get(908L).getValue());
        }
    }

    /** A picture, the position and the spare parts used, added to a ticket from its detail page's menu. */
    @Test
    public void addAPictureThePositionAndSparePartsToATicket() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            camera(run);
            ActivityController<TicketActivity> c = tickets(run);
            TicketActivity screen = c.get();
            open(run, screen, 1601, R.id.checkBoxticket_status_takingCharge);
            shadowOf(screen).clickMenuItem(R.id.ticket_detail_add_photo);
            photo(run, screen, "Gauge in the red");
            run.until("the attachment", () -> screen.getContentData().getAttachments().size() == 1);

            LocationManager gps = run.app.getSystemService(LocationManager.class);
            shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(screen).clickMenuItem(R.id.ticket_detail_gps);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(45.46412);
            here.setLongitude(9.19027);
            here.setTime(System.currentTimeMillis());
            shadowOf(gps).simulateLocation(here);
            run.until("the position saved", () -> run.app.getString(R.string.gps_location_saved_message).equals(ShadowToast.getTextOfLatestToast()));

            shadowOf(screen).clickMenuItem(R.id.ticket_detail_spare_parts);
            ActivityController<UsedSparePartActivity> used = next(run, c, UsedSparePartActivity.class);
            tap(run, used.get(), R.id.sparepart_using_toolbar, R.id.menu_sparepart_using_add);
            ActivityController<SpareActivity> parts = next(run, used, SpareActivity.class);
            shown(run, parts.get(), SpareSearchFragment.class);
            shadowOf(parts.get()).clickMenuItem(R.id.workarea_standard_search);
            ListView rows = list(run, parts.get(), R.id.summaries_list);
            click(run, rows, row(rows, p -> "SP-CO2-2".equals(((SparePart) p).getCode())));
            shown(run, parts.get(), SpareDetailFragment.class);
            tap(run, parts.get(), R.id.toolbar_bottom, R.id.workarea_detail_select);
            back(run, used, parts);
            tap(run, used.get(), R.id.sparepart_using_toolbar, R.id.menu_sparepart_using_save);
            back(run, c, used);
            run.until("the spare parts saved", () -> run.app.getString(R.string.operation_done).equals(AppRun.lastToast()));
            Ticket ticket = screen.getContentData();
            assertEquals("SP-CO2-2", ticket.getSparePartReferences().get(0).getCode());
            assertEquals(45.46412, ticket.getSpatialCoordinate().getLatitude(), 1e-9);
            assertEquals("Gauge in the red", ticket.getAttachments().get(0).getDescription());
        }
    }
}
