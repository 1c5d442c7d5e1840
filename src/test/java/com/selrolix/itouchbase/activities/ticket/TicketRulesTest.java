package com.selrolix.itouchbase.activities.ticket;

import static com.selrolix.itouchbase.activities.checklist.Screens.next;
import static com.selrolix.itouchbase.activities.checklist.Screens.shown;
import static com.selrolix.itouchbase.activities.checklist.Screens.tap;
import static com.selrolix.itouchbase.activities.ticket.TicketJobsTest.ANNA;
import static com.selrolix.itouchbase.activities.ticket.TicketJobsTest.open;
import static com.selrolix.itouchbase.activities.ticket.TicketJobsTest.tickets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.selrolix.itouchbase.AppRun;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.database.DbDomain;
import com.selrolix.itouchbase.managers.domain.DomainManager;
import com.selrolix.itouchbase.webapi.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import replacement.webapi.WebApiServer;

/** The rules the ticket jobs rest on: the create form's checks and the workflows' moves. */
@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {

    private static TicketCreateActivity form(AppRun run) {
        ((NavigationView) run.main.findViewById(R.id.drawer_navigation)).getMenu().findItem(R.id.main_menu_item_tickets).getActionView().performClick();
        TicketCreateActivity form = next(run, run.main, TicketCreateActivity.class).get();
        ((EditText) form.findViewById(R.id.form_description)).setText("Window will not close");
        return form;
    }

    @Test
    public void theCreateFormRefusesAMissingValue() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            run.until("the synchronisation", run::synchronised);
            // neither an asset nor its description
            TicketCreateActivity form = form(run);
            tap(run, form, R.id.ticket_create_menu_toolbar, R.id.menu_create_ticket_save);
            assertEquals(run.app.getString(R.string.fillMandatoryParam), AppRun.lastToast());
            assertFalse(form.isFinishing());

            // an organisation that requires the opening checklist of generic tickets
            DbDomain domain = DomainManager.getDomain();
            domain.setTaskTypeTicketForTicketGenericMandatory(true);
            run.app.getDaoSession().getDbDomainDao().update(domain);
            form = form(run);
            assertEquals(View.VISIBLE, form.findViewById(R.id.form_tasktype_required).getVisibility());
            ((EditText) form.findViewById(R.id.form_assetDescription)).setText("Window, room 102");
            tap(run, form, R.id.ticket_create_menu_toolbar, R.id.menu_create_ticket_save);
            assertEquals(run.app.getString(R.string.fillMandatoryChecklist), AppRun.lastToast());
            assertFalse(form.isFinishing());
        }
    }

    @Test
    public void onlyTheMovesOfTheTicketsWorkflowAreMade() throws Exception {
        try (AppRun run = AppRun.activated()) {
            run.loginByTag(ANNA);
            ActivityController<TicketActivity> c = tickets(run);
            TicketActivity screen = c.get();
            // a trouble ticket to be assigned waits for the office: no button
            open(run, screen, 1606, R.id.checkBox_ticket_status_toBeAssigned);
            for (int button : new int[]{R.id.ticket_workflow_tt_assign, R.id.ticket_workflow_tt_assign_external, R.id.ticket_workflow_tt_cancel,
                    R.id.ticket_workflow_tt_start, R.id.ticket_workflow_tt_end, R.id.ticket_workflow_tt_suspend, R.id.ticket_workflow_tt_tobeclosed, R.id.ticket_workflow_tt_close})
                assertEquals(View.GONE, screen.findViewById(button).getVisibility());
            // nor does the server make it
            ChangeTicketStateActionDialog assign = new ChangeTicketStateActionDialog();
            assign.setTargetStatus(Enums.TicketStatus.Assigned);
            assign.show(screen.getSupportFragmentManager(), "");
            AppRun.press(shown(run, screen, ChangeTicketStateActionDialog.class), DialogInterface.BUTTON_POSITIVE);
            run.until("the refusal", () -> "A ticket ToBeAssigned can't become Assigned".equals(AppRun.lastToast()));
            assertEquals(Enums.TicketStatus.ToBeAssigned, screen.getContentData().getStatus());

            // a server out of reach: its failure, not a generic error, reaches the user
            WebApiServer.stop();
            ChangeTicketStateActionDialog again = new ChangeTicketStateActionDialog();
            again.setTargetStatus(Enums.TicketStatus.Assigned);
            again.show(screen.getSupportFragmentManager(), "");
            AppRun.press(shown(run, screen, ChangeTicketStateActionDialog.class), DialogInterface.BUTTON_POSITIVE);
            String system = run.app.getString(R.string.system_error);
            run.until("the failure", () -> AppRun.lastToast() != null && AppRun.lastToast().startsWith(system + ": "));
            assertTrue(AppRun.lastToast().length() > system.length() + 2);
        }
    }
}
